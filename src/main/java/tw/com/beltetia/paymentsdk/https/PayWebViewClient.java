/*
 * Watches the payment WebView's navigation for WebViewActivity. Each finished page load dismisses
 * the progress dialog. A return address is sent back into the activity instead of being loaded.
 */
package tw.com.beltetia.paymentsdk.https;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hides the progress dialog once a page is loaded, and hands MyCard's return address, the one that
 * carries a result parameter, to WebViewActivity's onNewIntent.
 */
public class PayWebViewClient extends WebViewClient {
    private WebViewActivity activity;

    public PayWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // isHierarchical guards getQueryParameter, which throws on an opaque URI such as mailto:x;
        // any result value, even an empty one, counts.
        if (uri.isHierarchical() && uri.getQueryParameter("result") != null) {
            activity.startActivity(new Intent(activity, WebViewActivity.class)
                    .setData(uri)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            // Returning true stops the WebView from loading the return address itself.
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.dismissProgressDialog();
    }
}
