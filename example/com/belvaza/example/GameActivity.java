/*
 * A host Activity that pays through one BelvaZaMyCardUtils instance. onCreate initialises the
 * plug-in and starts the query of stored vouchers. buy starts a payment with the server address
 * and token from the activity's own intent, and every activity result is passed to that same
 * instance. All three callbacks end in heard, which keeps only the latest one in outcome.
 */
package com.belvaza.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvaza.mycardplugin.BelvaZaMyCardUtils;
import com.belvaza.mycardplugin.OrderStore;
import com.belvaza.payjar.BelvaZaPluginApi;
import com.belvaza.payjar.baseinterface.BelvaZaIPayCallBack;

/**
 * Example host: a game's activity that pays through the plug-in. Its intent carries the game
 * server's address and the player's token.
 */
public class GameActivity extends Activity implements BelvaZaIPayCallBack {
    public static final String EXTRA_SERVER_URL = "serverUrl";
    public static final String EXTRA_TOKEN = "token";

    private final BelvaZaMyCardUtils myCard = new BelvaZaMyCardUtils();
    /** The last callback heard, or null. */
    public String outcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before initQuery; BelvaZaPluginUtils reads its context through
        // BelvaZaPluginApi.getInstance().
        BelvaZaPluginApi.init(this, "sandbox");
        System.out.println("vouchers waiting: " + OrderStore.getInstance().getOrders().size());
        myCard.initQuery(this, getIntent().getStringExtra(EXTRA_SERVER_URL), getIntent().getStringExtra(EXTRA_TOKEN));
    }

    public void buy(String orderNo) {
        // Cleared so that ExampleRun.pay's wait reacts only to a callback from this purchase.
        outcome = null;
        myCard.pay(this, getIntent().getStringExtra(EXTRA_SERVER_URL), orderNo, "1",
                getIntent().getStringExtra(EXTRA_TOKEN), true, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code.
        myCard.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void paySuccess(String result) {
        heard("paySuccess(" + result + ")");
    }

    @Override
    public void payFailed(String error) {
        heard("payFailed(\"" + error + "\")");
    }

    @Override
    public void onTokenInvalid() {
        heard("onTokenInvalid()");
    }

    private void heard(String callback) {
        outcome = callback;
        System.out.println("callback: " + callback);
    }
}
