/*
 * Adds no behaviour to WebChromeClient's defaults and is constructed with a WebViewActivity.
 */
package tw.com.beltetia.paymentsdk.https;

import android.webkit.WebChromeClient;

public class PayWebChromeClient extends WebChromeClient {
    public PayWebChromeClient(WebViewActivity activity) {
    }
}
