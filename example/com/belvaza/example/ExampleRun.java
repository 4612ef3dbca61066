/*
 * Drives one purchase end to end under Robolectric. startGame builds a GameActivity from a server
 * address and a token. pay has that activity buy an order and pumps the main looper until a
 * callback arrives or a payment activity has been started. ActivityRelay then runs that activity
 * chain, applying the page action to the topmost activity, until GameActivity.outcome is set;
 * outcome is the only state read to tell that a purchase has ended.
 */
package com.belvaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belvaza.stubs.ActivityRelay;
import com.belvaza.stubs.GameServerStub;
import com.belvaza.stubs.MyCardPageStub;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.com.beltetia.paymentsdk.PSDKActivity;
import tw.com.beltetia.paymentsdk.baseLib.Config;
import tw.com.beltetia.paymentsdk.https.WebViewActivity;

/**
 * Runs the example host under Robolectric against the stand-ins in stubs/:
 * mvn -q test -Dtest=ExampleRun -Dorder=ORDER_NO
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        // With no order property set, the order number is the empty string, which PayTest shows
        // the game server refusing.
        String orderNo = System.getProperty("order", "");
        GameServerStub server = new GameServerStub("player-token");
        try {
            GameActivity game = startGame(server.baseUrl(), "player-token");
            System.out.println("pay for order \"" + orderNo + "\" at " + server.baseUrl());
            pay(game, orderNo, top -> {
                System.out.println("page loaded: " + PSDKActivity.url);
                String returnUrl = MyCardPageStub.answer((WebViewActivity) top);
                System.out.println("page result: " + Uri.parse(returnUrl).getQueryParameter("result"));
            });
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Stops the local server even when paying throws.
            server.stop();
        }
    }

    public static GameActivity startGame(String serverUrl, String token) {
        Intent intent = new Intent()
                .putExtra(GameActivity.EXTRA_SERVER_URL, serverUrl)
                .putExtra(GameActivity.EXTRA_TOKEN, token);
        // setup() takes the activity through create, start and resume, so onCreate has already run
        // init and initQuery when this returns.
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /**
     * The game buys the order; once prepay has started MyCard's page, page acts on it, and the
     * result goes back to the game. Returns when the game has heard a callback.
     */
    public static void pay(GameActivity game, String orderNo, Consumer<Activity> page) throws Exception {
        game.buy(orderNo);
        // Stops waiting at whichever comes first: a callback fired before any page (no network,
        // refused token, refused prepay) or a started payment activity; peek leaves that start
        // queued for follow to take.
        ActivityRelay.idleUntil(() -> game.outcome != null || shadowOf(game).peekNextStartedActivityForResult() != null);
        if (game.outcome == null) {
            System.out.println("prepay authCode: "
                    + shadowOf(game).peekNextStartedActivityForResult().intent.getStringExtra(Config.AuthCode));
            ActivityRelay.follow(game, page);
            ActivityRelay.idleUntil(() -> game.outcome != null);
        }
    }
}
