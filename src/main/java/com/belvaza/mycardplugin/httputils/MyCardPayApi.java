/*
 * Builds the two MyCard order requests, payment verification and prepay, on top of
 * MyCardHttpUtils.get2, and translates its HttpCallback events into
 * BelvaZaPluginHttpRequestCallBack calls. Because MyCardHttpUtils calls onFinished first,
 * onDialogCancel reaches the caller before the success or error result does.
 */
package com.belvaza.mycardplugin.httputils;

import android.util.Log;

import com.belvaza.payjar.baseinterface.BelvaZaPluginHttpRequestCallBack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyCardPayApi {

    //支付校验
    private static final String NOTIFY_PATH = "auth/order/pay/mycard/notify";

    public static void notifyPayResult(String baseUrl,
                                       String authCode,
                                       String token,
                                       final BelvaZaPluginHttpRequestCallBack callback
    ) {
        String fullUrl = baseUrl + NOTIFY_PATH;
        Map<String, Object> map = new HashMap<>();
        map.put("authCode", authCode);

        MyCardHttpUtils.get2(fullUrl, map, token, new MyCardHttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String s) throws Exception {
                logResponse("校验",s);
                // Verification succeeds only when errorCode reads as "0" and data is true. For
                // example, {"errorCode":0,"data":false} calls onFailed(""). A missing "data" key
                // makes getBoolean throw, and MyCardHttpUtils turns that into onError and so
                // netOrServerError.
                JSONObject object = new JSONObject(s);
                String errorCode = object.getString("errorCode");
                boolean data = object.getBoolean("data");
                if (errorCode.equals("0") && data)
                    callback.onSuccess("");
                else
                    callback.onFailed("");
            }

            @Override
            public void onTokenInvalid() {
                callback.onTokenInvalid();
            }

            @Override
            public void onError(String error, IOException e) {
                Log.e("mycard校验", "requestFailure " + error);
                // Transport and parse failures are reported as netOrServerError here, whereas
                // prepay reports them through onFailed.
                callback.netOrServerError(error);

            }

            @Override
            public void onNoConnect(String error, String message) {
                Log.e("mycard校验", "requestNoConnect " + error);
                callback.netOrServerError(error);
            }

            @Override
            public void onFinished() {
                callback.onDialogCancel();
            }
        });
    }

    //预支付
    private static final String PREPAY_PATH = "auth/order/pay/prepay";

    public static void prepay(String baseUrl,
                              String orderNo,
                              String token,
                              final BelvaZaPluginHttpRequestCallBack callback
    ) {
        String fullUrl = baseUrl + PREPAY_PATH;
        Map<String, Object> map = new HashMap<>();
        map.put("orderNo", orderNo);
        map.put("platform", "mycard");
        map.put("tradeType", "APP");

        MyCardHttpUtils.get2(fullUrl, map, token, new MyCardHttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String s) {
                logResponse("预支付",s);
                // The raw response JSON is passed through unparsed, and the caller reads the
                // prepay fields itself.
                callback.onSuccess(s);
            }

            @Override
            public void onTokenInvalid() {
                callback.onTokenInvalid();
            }

            @Override
            public void onError(String error, IOException e) {
                Log.e("mycard预支付信息", "requestFailure " + error);
                callback.onFailed(error);
            }

            @Override
            public void onNoConnect(String error, String message) {
                Log.e("mycard预支付信息", "requestNoConnect " + error);
                callback.onFailed(error);
            }

            @Override
            public void onFinished() {
                callback.onDialogCancel();
            }
        });
    }

    private static void logResponse(String msg,String response){
    }
}
