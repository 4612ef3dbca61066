/*
 * Runs one payment through a prepay request, the MyCardSDK payment activity and a server
 * notification, and resends notifications left over from earlier runs. pay creates the
 * LoadingDialog and hands off to startPay, which stores the callback, server URL, token and order
 * number in fields and asks the server for an authCode. onActivityResult later reads those same
 * fields, so it works only after a startPay whose prepay succeeded. A paid order is written to
 * OrderStore before the server is notified and deleted once the notification succeeds. initQuery
 * replays every row still stored, so a notification that failed or never finished is sent again
 * later.
 */
package com.belvaza.mycardplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.belvaza.mycardplugin.httputils.MyCardPayApi;
import com.belvaza.payjar.BelvaZaPluginApi;
import com.belvaza.payjar.baseinterface.BelvaZaIPay;
import com.belvaza.payjar.baseinterface.BelvaZaIPayCallBack;
import com.belvaza.payjar.baseinterface.BelvaZaPluginHttpRequestCallBack;
import com.belvaza.payjar.baseinterface.BelvaZaProductListQueryListener;
import com.belvaza.payjar.baseinterface.BelvaZaProductQueryListener;
import com.belvaza.payjar.tools.BelvaZaPluginUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.beltetia.paymentsdk.MyCardSDK;
import tw.com.beltetia.paymentsdk.baseLib.Config;
import tw.com.beltetia.paymentsdk.https.CustomHttpURLConnection;

public class BelvaZaMyCardUtils implements BelvaZaIPay {
    /**
     * Set by startPay and reused by onActivityResult as the URL for the payment notification.
     */
    private String serverUrl;

    private String token;
    private LoadingDialog loadingDialog;
    private BelvaZaIPayCallBack callback;
    /**
     * Comes from the prepay response. It is passed to MyCardSDK, used as the voucher key in
     * OrderStore and sent in the notification.
     */
    private String authCode;

    /**
     * The order number from startPay, stored next to the voucher when a payment succeeds.
     */
    private String orderInfo;

    /**
     * Sends one notification per stored order, using the url and token given here rather than the
     * fields set by startPay. A success removes the row. A failure raises its failure count, and
     * OrderStore deletes the row once that count would reach 21. With no rows it only closes the
     * database.
     */
    @Override
    public void initQuery(Activity activity, String url, String token) {
        List<OrderRecord> records = OrderStore.getInstance().getOrders();
        if (records.size() > 0) {
            for (final OrderRecord order : records) {
                MyCardPayApi.notifyPayResult(
                        url,
                        order.getVoucher(),
                        token,
                        new BelvaZaPluginHttpRequestCallBack() {
                            @Override
                            public void netOrServerError(String e) {

                            }

                            @Override
                            public void onFailed(String failed) {
                                OrderStore.getInstance().updateFailedTimes(order.getVoucher());
                            }

                            @Override
                            public void onSuccess(String response) {
                                OrderStore.getInstance().deleteByVoucher(order.getVoucher());
                            }

                            @Override
                            public void onDialogCancel() {

                            }

                            // Uses the callback stored by the last startPay, if there was one.
                            @Override
                            public void onTokenInvalid() {
                                // Uses the callback stored by the last startPay, if there was one.
                                if (callback != null)
                                    callback.onTokenInvalid();
                            }
                        });
            }
        } else {
            OrderStore.getInstance().closeDatabase();
        }
    }


    /**
     * Only results carrying Config.PaySDK_RequestCode are handled. A result code other than
     * RESULT_OK is reported as payFailed with an empty message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Config.PaySDK_RequestCode) {
            if (Activity.RESULT_OK == resultCode) {
                try {
                    JSONObject json = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
                    final String result = data.getStringExtra(Config.PaySDK_Result);//回傳結果物件原始字串
                    // Only returnCode 1 together with payResult 3 counts as paid. Any other pair
                    // shows returnMsg and reports it through payFailed.
                    if (json.optInt("returnCode") == 1 && json.optInt("payResult") == 3) {
                        String time = BelvaZaPluginUtils.getTime(System.currentTimeMillis());
                        // The row is saved with zero failures before the notification is sent. If
                        // the request fails or the process ends, initQuery can resend it later
                        // with the same authCode.
                        OrderStore.getInstance()
                                .saveOrder(time, orderInfo, authCode, 0);
                        loadingDialog.showTip(BelvaZaPluginUtils.getResourceStr(R.string.ys4FungMyCardPluginPayTip2));
                        MyCardPayApi.notifyPayResult(
                                serverUrl,
                                authCode,
                                token,
                                new BelvaZaPluginHttpRequestCallBack() {
                                    @Override
                                    public void netOrServerError(String e) {
                                        callback.payFailed(e);
                                    }

                                    @Override
                                    public void onDialogCancel() {
                                        loadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onFailed(String failed) {
                                        callback.payFailed(failed);
                                        OrderStore.getInstance().updateFailedTimes(authCode);
                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        // The callback receives the raw SDK result string, not the
                                        // server response.
                                        callback.paySuccess(result);
                                        OrderStore.getInstance().deleteByVoucher(authCode);
                                        OrderStore.getInstance().closeDatabase();
                                    }

                                    @Override
                                    public void onTokenInvalid() {
                                        callback.onTokenInvalid();
                                    }
                                });


                    } else {
                        showToast(json.optString("returnMsg"));
                        Log.e("Ys4FunMyCardUtils", "交易失败: " + json.optString("returnMsg"));
                        callback.payFailed(json.optString("returnMsg"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is printed and the database is closed. This path calls no
                    // callback method.
                    e.printStackTrace();
                    OrderStore.getInstance().closeDatabase();
                }
            } else {
                //交易取消
                callback.payFailed("");
            }
        }
    }

    /**
     * Creates the LoadingDialog that startPay depends on, so pay must run before any direct call
     * to startPay.
     */
    @Override
    public void pay(Activity activity, String url, String orderNo, String serverCode, String token, boolean isForTest, BelvaZaIPayCallBack callback) {
        loadingDialog = new LoadingDialog(activity);
        startPay(activity, url, orderNo, token, callback);
    }

    /**
     * Reports success at once with the given payType and userId, without any lookup.
     */
    @Override
    public void queryProduct(Activity activity, String productId, int payType, String userId, BelvaZaProductQueryListener callback) {
        callback.productQuerySuccess(payType, userId);
    }

    @Override
    public void queryProductList(Activity activity, List<String> productIdList, BelvaZaProductListQueryListener callback) {
        // Product lists are always reported as unsupported.
        callback.isNonSupport();
    }

    /**
     * Needs loadingDialog to be set already, which pay does. It shows the first tip and asks the
     * server for an authCode. On success it launches the SDK activity, whose result comes back
     * through onActivityResult.
     */
    public void startPay(Activity activity, String url, String orderNo, String token, BelvaZaIPayCallBack callback) {
        this.callback = callback;
        this.serverUrl = url;
        this.token = token;
        this.orderInfo = orderNo;

        if (callback == null)
            throw new IllegalStateException("BelvaZaIPayCallBack is null");


        loadingDialog.showTip(BelvaZaPluginUtils.getResourceStr(R.string.ys4FungMyCardPluginPayTip1));
        MyCardPayApi.prepay(url, orderNo, token, new BelvaZaPluginHttpRequestCallBack() {
            @Override
            public void netOrServerError(String e) {

            }

            @Override
            public void onDialogCancel() {
                loadingDialog.dismiss();
            }

            @Override
            public void onFailed(String failed) {
                showToast(failed);
                // Qualified with the outer class, so the stored field is called rather than the
                // startPay parameter.
                BelvaZaMyCardUtils.this.callback.payFailed(failed);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // errorCode is compared as a string against "0". A missing key throws
                    // JSONException and lands in the catch below.
                    if (jsonObject.getString("errorCode").equals("0")) {
                        JSONObject dataJO = jsonObject.getJSONObject("data");
                        JSONObject payReqInfo = dataJO.getJSONObject("payReqInfo");
                        authCode = payReqInfo.getString("authCode");
                        // sandboxMode is taken from the server response and passed to the SDK
                        // along with the authCode.
                        boolean sandboxMode = payReqInfo.getBoolean("sandboxMode");
                        // Connectivity is checked just before launching. An offline device gets a
                        // toast and payFailed instead of the SDK screen.
                        if (CustomHttpURLConnection.isThereInternet(activity)) {
                            MyCardSDK myCardSDK = new MyCardSDK(activity);
                            myCardSDK.StartPayActivityForResult(sandboxMode, authCode);
                        } else {
                            showToast("目前無網路連線!");
                            BelvaZaMyCardUtils.this.callback.payFailed("目前無網路連線!");
                        }
                    } else {
                        showToast("購買失敗，請重試");
                        BelvaZaMyCardUtils.this.callback.payFailed("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("數據異常，請重試");
                    BelvaZaMyCardUtils.this.callback.payFailed("");
                }
            }

            @Override
            public void onTokenInvalid() {
                BelvaZaMyCardUtils.this.callback.onTokenInvalid();
            }
        });
    }


    /**
     * Uses the context held by BelvaZaPluginApi, so no Activity reference is needed.
     */
    private void showToast(String err) {
        Toast.makeText(BelvaZaPluginApi.getInstance().getContext(), err, Toast.LENGTH_SHORT).show();
    }
}
