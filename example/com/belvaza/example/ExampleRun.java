package com.belvaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.belvaza.stubs.ActivityRelay;
import com.belvaza.stubs.GameServerStub;
import com.belvaza.stubs.MyCardPageStub;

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
        String orderNo = System.getProperty("order", "");
        GameServerStub server = new GameServerStub("player-token");
        try {
            Intent intent = new Intent()
                    .putExtra(GameActivity.EXTRA_SERVER_URL, server.baseUrl())
                    .putExtra(GameActivity.EXTRA_TOKEN, "player-token");
            GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
            System.out.println("pay for order \"" + orderNo + "\" at " + server.baseUrl());
            game.buy(orderNo);
            ActivityRelay.idleUntil(() -> game.outcome != null || shadowOf(game).peekNextStartedActivityForResult() != null);
            if (game.outcome == null) {
                System.out.println("prepay authCode: "
                        + shadowOf(game).peekNextStartedActivityForResult().intent.getStringExtra(Config.AuthCode));
                ActivityRelay.follow(game, top -> {
                    System.out.println("page loaded: " + PSDKActivity.url);
                    try {
                        String returnUrl = MyCardPageStub.answer((WebViewActivity) top);
                        System.out.println("page result: " + Uri.parse(returnUrl).getQueryParameter("result"));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
                ActivityRelay.idleUntil(() -> game.outcome != null);
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop();
        }
    }
}
