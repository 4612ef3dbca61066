/*
 * Checks initQuery, OrderStore and the product queries against a local game server. Each test
 * seeds the shared OrderStore, makes the plug-in call on the Robolectric main thread, and pumps
 * the looper with ActivityRelay.idleUntil until the store reaches the awaited state. setUp
 * initialises the plug-in with a fresh activity and a GameServerStub that accepts TOKEN.
 */
package com.belvaza.mycardplugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.belvaza.payjar.BelvaZaPluginApi;
import com.belvaza.stubs.ActivityRelay;
import com.belvaza.stubs.GameServerStub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * initQuery's resend of stored vouchers, OrderStore's rules, and the two product queries.
 */
@RunWith(RobolectricTestRunner.class)
public class InitQueryTest {
    private static final String TOKEN = "player-token";
    private GameServerStub server;
    private Activity activity;
    private final BelvaZaMyCardUtils myCard = new BelvaZaMyCardUtils();

    @Before
    public void setUp() throws Exception {
        server = new GameServerStub(TOKEN);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BelvaZaPluginApi.init(activity, "sandbox");
    }

    @After
    public void tearDown() {
        // OrderStore is a static that outlives the test's application.
        for (OrderRecord order : OrderStore.getInstance().getOrders()) {
            OrderStore.getInstance().deleteByVoucher(order.getVoucher());
        }
        server.stop();
    }

    @Test
    public void resendDeletesConfirmedAndCountsRefused() throws Exception {
        // A real prepay makes the stub issue an authCode, so the first voucher stored is one the
        // server knows and confirms.
        String prepay = new OkHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + "auth/order/pay/prepay?orderNo=A1").header("token", TOKEN).build())
                .execute().body().string();
        String issued = new JSONObject(prepay).getJSONObject("data").getJSONObject("payReqInfo").getString("authCode");
        OrderStore store = OrderStore.getInstance();
        // The assertions show that a confirmed voucher and one already refused 20 times both leave
        // the store, while a first refusal of A2 only raises its count from 0 to 1.
        store.saveOrder("2026-12-16 10:00:00", "A1", issued, 0);
        store.saveOrder("2026-12-16 10:00:01", "A2", "MC-never-issued", 0);
        store.saveOrder("2026-12-16 10:00:02", "A3", "MC-refused-20-times", 20);

        myCard.initQuery(activity, server.baseUrl(), TOKEN);
        // Waits on the end state rather than a fixed time, since the resends' answers reach the
        // store only as the looper runs what OkHttp's thread posts.
        ActivityRelay.idleUntil(() -> store.getOrders().size() == 1 && store.getOrders().get(0).getFailedTimes() == 1);

        List<OrderRecord> orders = store.getOrders();
        assertEquals(1, orders.size());
        // The surviving voucher keeps its time and order info; only its count changed.
        assertEquals("MC-never-issued", orders.get(0).getVoucher());
        assertEquals("A2", orders.get(0).getOrderInfo());
        assertEquals("2026-12-16 10:00:01", orders.get(0).getTime());
        assertEquals(1, orders.get(0).getFailedTimes());
    }

    @Test
    public void refusedTokenBeforeAnyPayKeepsTheVoucher() throws Exception {
        // The dispatcher answers by authCode, so the two vouchers get different replies in a fixed
        // order.
        MockWebServer gameServer = new MockWebServer();
        gameServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // MC-2's later answer lets MC-1's refusal be handled first.
                return "MC-1".equals(request.getRequestUrl().queryParameter("authCode"))
                        ? new MockResponse().setBody("{\"errorCode\":50011}")
                        : new MockResponse().setBody("{\"errorCode\":\"0\",\"data\":true}").setBodyDelay(300, TimeUnit.MILLISECONDS);
            }
        });
        gameServer.start();
        OrderStore store = OrderStore.getInstance();
        store.saveOrder("2026-12-16 10:00:00", "A1", "MC-1", 0);
        store.saveOrder("2026-12-16 10:00:01", "A2", "MC-2", 0);
        try {
            // The dispatcher ignores the token: MC-1 gets the body that MyCardHttpUtilsTest shows
            // reaching onTokenInvalid, and MC-2 gets a success that arrives 300 ms later.
            myCard.initQuery(activity, gameServer.url("/").toString(), "expired-token");
            ActivityRelay.idleUntil(() -> store.getOrders().size() == 1);
        } finally {
            gameServer.shutdown();
        }

        assertEquals("MC-1", store.getOrders().get(0).getVoucher());
        // A token refusal keeps the voucher with its count still 0, unlike the ordinary refusal in
        // the first test.
        assertEquals(0, store.getOrders().get(0).getFailedTimes());
        assertEquals(List.of(), ShadowLog.getLogsForTag("mycard校验"));
    }

    @Test
    public void savingAVoucherTwiceKeepsOneRowAndItsCount() {
        OrderStore store = OrderStore.getInstance();
        store.saveOrder("2026-12-16 10:00:00", "A1", "MC-1", 3);
        // Saving the same voucher again with a later time and count 0 must neither add a row nor
        // reset the stored count of 3.
        store.saveOrder("2026-12-16 10:05:00", "A1", "MC-1", 0);

        List<OrderRecord> orders = store.getOrders();
        assertEquals(1, orders.size());
        assertEquals(3, orders.get(0).getFailedTimes());
    }

    @Test
    public void productQueriesAnswerWithoutLookup() {
        List<String> heard = new ArrayList<>();
        // Nothing pumps the looper before the assertion, so both listeners must fire during the
        // calls, passing back the pay type and user id they were given.
        myCard.queryProduct(activity, "sku-1", 2, "user-9",
                (payType, userId) -> heard.add(payType + "/" + userId));
        myCard.queryProductList(activity, Collections.singletonList("sku-1"), () -> heard.add("nonSupport"));

        assertEquals(List.of("2/user-9", "nonSupport"), heard);
    }
}
