/*
 * Runs whole purchases through GameActivity with ExampleRun.pay. A GameServerStub that accepts
 * TOKEN plays the game server, and MyCardPageStub plays the payment page, answering paid or unpaid
 * as setPaid last said. Each test then reads GameActivity.outcome and the shared OrderStore.
 */
package com.belvaza.mycardplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;

import com.belvaza.example.ExampleRun;
import com.belvaza.example.GameActivity;
import com.belvaza.stubs.GameServerStub;
import com.belvaza.stubs.MyCardPageStub;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.com.beltetia.paymentsdk.https.WebViewActivity;

/**
 * The pay job, as a game runs it: prepay at the game's server, MyCard's page, the notify.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String TOKEN = "player-token";
    private GameServerStub server;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        server = new GameServerStub(TOKEN);
        game = ExampleRun.startGame(server.baseUrl(), TOKEN);
    }

    @After
    public void tearDown() {
        // OrderStore is a static that outlives the test's application.
        for (OrderRecord order : OrderStore.getInstance().getOrders()) {
            OrderStore.getInstance().deleteByVoucher(order.getVoucher());
        }
        // setPaid is static, so it is reset to unpaid for the next test.
        MyCardPageStub.setPaid(false);
        server.stop();
    }

    @Test
    public void paidPageIsConfirmedAndTheVoucherDeleted() throws Exception {
        MyCardPageStub.setPaid(true);
        // The one-element array lets the lambda hand the return address out.
        String[] returnUrl = new String[1];
        ExampleRun.pay(game, "A1001", top -> returnUrl[0] = MyCardPageStub.answer((WebViewActivity) top));

        String result = Uri.parse(returnUrl[0]).getQueryParameter("result");
        // The success callback carries exactly the result parameter of the page's return address.
        assertEquals("paySuccess(" + result + ")", game.outcome);
        // A confirmed payment leaves no voucher behind.
        assertTrue(OrderStore.getInstance().getOrders().isEmpty());
    }

    @Test
    public void unpaidPageAndCloseButtonFail() throws Exception {
        ExampleRun.pay(game, "A1002", top -> MyCardPageStub.answer((WebViewActivity) top));
        assertEquals("payFailed(\"\")", game.outcome);

        ExampleRun.pay(game, "A1003", top -> {
            // Clicks the close button, reached as the first child of the content view's first
            // child's first child; its cancel shows up as payFailed with an empty message.
            ViewGroup page = (ViewGroup) ((ViewGroup) top.findViewById(android.R.id.content)).getChildAt(0);
            ((ViewGroup) page.getChildAt(0)).getChildAt(0).performClick();
        });
        assertEquals("payFailed(\"\")", game.outcome);
        // Neither the unpaid page nor the closed page leaves a voucher stored.
        assertTrue(OrderStore.getInstance().getOrders().isEmpty());
    }

    @Test
    public void refusedPrepayFailsWithToast() throws Exception {
        // With an empty order number the stub refuses the prepay, so outcome is set before any
        // page starts and the lambda never runs.
        ExampleRun.pay(game, "", top -> { });
        assertEquals("payFailed(\"\")", game.outcome);
        assertEquals("購買失敗，請重試", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherTokenIsInvalid() throws Exception {
        // Builds a game whose token the stub does not accept.
        game = ExampleRun.startGame(server.baseUrl(), "expired-token");
        ExampleRun.pay(game, "A1004", top -> { });
        assertEquals("onTokenInvalid()", game.outcome);
    }

    @Test
    public void noNetworkFailsBeforeThePage() throws Exception {
        // With no active network, the failure arrives before any activity is started for a result.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ExampleRun.pay(game, "A1005", top -> { });
        assertEquals("payFailed(\"目前無網路連線!\")", game.outcome);
        assertEquals(null, shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void refusedNotifyKeepsTheVoucher() throws Exception {
        // The scripted server answers the prepay with authCode AC-1, then answers the notify with
        // data false.
        MockWebServer gameServer = new MockWebServer();
        gameServer.enqueue(new MockResponse().setBody(
                "{\"errorCode\":\"0\",\"data\":{\"payReqInfo\":{\"authCode\":\"AC-1\",\"sandboxMode\":false}}}"));
        gameServer.enqueue(new MockResponse().setBody("{\"errorCode\":\"0\",\"data\":false}"));
        gameServer.start();
        try {
            game = ExampleRun.startGame(gameServer.url("/").toString(), TOKEN);
            // The page reports paid, so only the refused notify stands between this payment and
            // success.
            MyCardPageStub.setPaid(true);
            ExampleRun.pay(game, "A1006", top -> MyCardPageStub.answer((WebViewActivity) top));

            assertEquals("payFailed(\"\")", game.outcome);
            List<OrderRecord> orders = OrderStore.getInstance().getOrders();
            // A refused notify keeps the voucher with its order number and one counted failure,
            // for initQuery to resend later.
            assertEquals(1, orders.size());
            assertEquals("AC-1", orders.get(0).getVoucher());
            assertEquals("A1006", orders.get(0).getOrderInfo());
            assertEquals(1, orders.get(0).getFailedTimes());
            // Skips the prepay request, so the second request taken must be the notify.
            gameServer.takeRequest();
            assertTrue(gameServer.takeRequest().getPath().startsWith("/auth/order/pay/mycard/notify?"));
        } finally {
            gameServer.shutdown();
        }
    }
}
