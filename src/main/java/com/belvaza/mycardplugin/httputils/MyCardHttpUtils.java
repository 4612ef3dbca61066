/*
 * Wraps OkHttp to send signed GET and form-POST requests and to report their results to an
 * HttpCallback on the main thread. Callers use the static get2 and post2. Both go through one
 * lazily created instance, which holds a shared client with 7-second connect, read and write
 * timeouts. Each request adds appId, timestamp and nonce to the caller's map, signs the map with
 * ApiSecurityUtils and sends the signature along with a "token" header. OkHttp delivers results on
 * its own threads, so notifySuccess and notifyFailure repost the work to mainHandler, and both
 * call onFinished before the outcome callback.
 */
package com.belvaza.mycardplugin.httputils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belvaza.payjar.tools.ApiSecurityUtils;
import com.belvaza.payjar.tools.BelvaZaPluginUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 基于okHttp3封装的request请求工具
 */
public class MyCardHttpUtils {
    /**
     * Created on first use by getInstance. client is static but is assigned in the constructor, so
     * it exists only after that first call.
     */
    private static volatile MyCardHttpUtils instance;
    private Handler mainHandler;
    private static OkHttpClient client;
    final String clientTag = "myCardPlugin_okhttp";
    /**
     * Only the constructor reads this value, so changing it afterwards does not affect the client
     * that was already built.
     */
    private int timeoutSeconds = 7;
    private boolean loading;
    /**
     * When the parsed "errorCode" equals this value, notifySuccess calls onTokenInvalid instead of
     * onSuccess.
     */
    private final int tokenInvalidCode = 50011;

    private MyCardHttpUtils() {
        client = new OkHttpClient.
                Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();//设置写入超时时间
        // Bound to the main looper so that callback work from OkHttp threads runs on the UI
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * post表单请求
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param token        used token
     * @param callback callback
     */
    private void postForm(String url, Map<String, Object> params, String token, final HttpCallback callback) {
        // A null map is replaced by an empty one. A non-null map belongs to the caller and is
        // changed in place by the puts below.
        if (params == null) {
            params = new HashMap<>();
        }
        // These three fields are added before signing so the signature covers them. A caller key
        // with the same name is overwritten.
        params.put("appId", BelvaZaPluginUtils.getAppId());
        params.put("timestamp", BelvaZaPluginUtils.getTimeStamp());
        params.put("nonce", BelvaZaPluginUtils.getRandomString());

        FormBody.Builder builder = new FormBody.Builder();
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            // Null values are sent as empty strings, e.g. {orderNo=null} posts "orderNo=".
            builder.add(next.getKey(), next.getValue() == null ? "" : next.getValue().toString());
        }
        // The signature is computed over params as it stands now and is added only to the form,
        // not to the map.
        builder.add(ApiSecurityUtils.KEY_SIGNATURE, ApiSecurityUtils.signParam(params, ApiSecurityUtils.KEY_SIGN_TYPE));
        FormBody formBody = builder.build();
        Request request = new Request.Builder().url(url).post(formBody).addHeader("token", token).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("MyCardHttpUtils", "onFailure: " + e.getMessage());
                // A SocketTimeoutException, e.g. no data read within 7 seconds, gets the timeout
                // message. Any other IOException gets the generic connection message.
                if (e instanceof SocketTimeoutException) {
                    //判断超时异常
                    notifyFailure("鏈接超時，請重試！", e, callback);
                } else {
                    notifyFailure("鏈接異常，請重試", e, callback);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    response.networkResponse().request().headers();
                    // string() reads the whole body on the OkHttp thread and closes it, so only
                    // the resulting String is handed to the main thread.
                    String s = response.body().string();
                    notifySuccess(s, callback);
                } else {
                    // Non-2xx responses are closed without reading the body. The IOException
                    // message is the Response's toString, which includes the status code and the
                    // URL.
                    response.close();
                    notifyFailure("鏈接異常，請重試", new IOException(response + ""), callback);
                }
            }
        });
    }

    /**
     * Static entry points. Each call builds a new Request on the shared client.
     */
    public static void get2(String url, Map<String, Object> params, String token, final HttpCallback callback) {
        getInstance().get(url, params, token, callback);
    }

    public static void post2(String url, Map<String, Object> params, String token, final HttpCallback callback) {
        getInstance().postForm(url, params, token, callback);
    }

    private static MyCardHttpUtils getInstance() {
        if (instance == null) {
            instance = new MyCardHttpUtils();
        }
        return instance;
    }

    /**
     * onFinished fires first on the main thread, followed by onSuccess, onTokenInvalid or onError.
     * If onSuccess throws, onError follows it.
     */
    public interface HttpCallback {
        void onSuccess(String response) throws Exception;

        void onError(String error, IOException e);

        void onNoConnect(String error, String message);

        void onTokenInvalid();

        void onFinished();
    }

    /**
     * get请求
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param token        used token
     * @param callback callback
     */
    public void get(String url, Map<String, Object> params, String token, final HttpCallback callback) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("appId", BelvaZaPluginUtils.getAppId());
        params.put("timestamp", BelvaZaPluginUtils.getTimeStamp());
        params.put("nonce", BelvaZaPluginUtils.getRandomString());
        // Unlike postForm, this puts the signature into params, so buildUrl appends it as a query
        // parameter along with the rest.
        params.put(ApiSecurityUtils.KEY_SIGNATURE, ApiSecurityUtils.signParam(params, ApiSecurityUtils.KEY_SIGN_TYPE));

        //拼装请求url
        String paramUrl = buildUrl(url, params);
        Request request = new Request.Builder().url(paramUrl).addHeader("token", token).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (e instanceof SocketTimeoutException) {
                    //判断超时异常
                    notifyFailure("鏈接超時，請重試！", e, callback);
                } else {
                    notifyFailure("鏈接異常，請重試", e, callback);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    notifySuccess(s, callback);
                } else {
                    response.close();
                    notifyFailure("鏈接異常，請重試", new IOException(response + ""), callback);
                }
            }
        });
    }

    private Request buildJsonRequest(String url, String paramJsonData) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final RequestBody requestBody = RequestBody.create(JSON, paramJsonData);
        return new Request.Builder().url(url).post(requestBody).build();
    }


    /**
     * 请求异常
     *
     * @param error    错误信息
     * @param e        异常
     * @param callback callback
     */
    private void notifyFailure(final String error, final IOException e, final HttpCallback callback) {
        // Runs later on the main thread and calls onFinished before onError. Exceptions from
        // onError are caught and printed; exceptions from onFinished are not.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinished();
                    try {
                        callback.onError(error, e);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 请求成功
     *
     * @param response 响应数据
     * @param callback callback
     */
    private void notifySuccess(final String response, final HttpCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        // onFinished runs before the body is parsed, so it fires even when parsing
                        // then fails.
                        callback.onFinished();
                        JSONObject object = new JSONObject(response);
                        // Example: {"errorCode":50011} leads to onTokenInvalid, and
                        // {"errorCode":0,...} leads to onSuccess with the raw string. getInt
                        // throws when the key is missing or not numeric.
                        int errorCode = object.getInt("errorCode");
                        if (errorCode == tokenInvalidCode) {
                            callback.onTokenInvalid();
                        } else {
                            callback.onSuccess(response);
                        }
                    } catch (Exception e) {
                        // This also catches exceptions thrown by onSuccess. Either way the caller
                        // gets onError("數據異常，請重試", null).
                        e.printStackTrace();
                        callback.onError("數據異常，請重試", null);
                    }
                }
            }
        });
    }


    /**
     * 拼装url
     */
    private static String buildUrl(String url, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url);
        boolean bFirst = true;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (bFirst && !url.contains("?")) {
                sb.append("?");
                bFirst = false;
            } else {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            // Only values are percent-encoded by Uri.encode. Keys are appended as they are.
            sb.append(entry.getValue() == null ? "" : Uri.encode(entry.getValue().toString()));
        }
        return sb.toString();
    }


}
