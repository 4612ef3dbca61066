// Stand-in for MyCard's payment page (a billing service, not rebuilt), for tests and the example only.
package com.belvaza.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.beltetia.paymentsdk.https.WebViewActivity;

/**
 * Stand-in for MyCard's payment page (a billing service, not rebuilt). Under Robolectric a WebView
 * loads nothing; this plays the page in the running WebViewActivity: the page finishes loading,
 * then goes to the game's return address with a result parameter holding returnCode, payResult,
 * returnMsg and the authCode of the loaded address. It answers unpaid unless a test's own call
 * to setPaid(true) says otherwise.
 */
public final class MyCardPageStub {
    public static final String RETURN_URL = "https://game.invalid/mycard/return";

    private static boolean paid;

    private MyCardPageStub() {
    }

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Plays the page shown in the activity and returns the return address that it went to. */
    public static String answer(WebViewActivity activity) {
        WebView webView = findWebView(activity.getWindow().getDecorView());
        String loaded = shadowOf(webView).getLastLoadedUrl();
        JSONObject result = new JSONObject();
        try {
            result.put("returnCode", "1")
                    .put("payResult", paid ? "3" : "0")
                    .put("returnMsg", paid ? "交易成功" : "交易未完成")
                    .put("authCode", Uri.parse(loaded).getQueryParameter("AuthCode"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String returnUrl = RETURN_URL + "?result=" + Uri.encode(result.toString());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, loaded);
        client.shouldOverrideUrlLoading(webView, returnUrl);
        return returnUrl;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
