/*
 * A relay activity. On create it builds the page address from the sandbox flag and the authCode,
 * keeps that address in the static url and starts WebViewActivity for a result. When that result
 * returns, it copies the code and data into its own result and finishes.
 */
package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tw.com.beltetia.paymentsdk.baseLib.Config;
import tw.com.beltetia.paymentsdk.https.WebViewActivity;

/**
 * Opens the payment page for the authCode in WebViewActivity and hands its result on unchanged.
 */
public class PSDKActivity extends Activity {
    /** The page address that WebViewActivity loads. */
    public static String url;

    private static final int WEB_VIEW_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing sandbox extra selects production, and a missing authCode appends the text
        // null, as string concatenation does.
        url = (intent.getBooleanExtra(Config.SandboxMode, false) ? Config.SandboxPayUrl : Config.ProductionPayUrl)
                + intent.getStringExtra(Config.AuthCode);
        startActivityForResult(new Intent(this, WebViewActivity.class), WEB_VIEW_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WEB_VIEW_REQUEST_CODE) {
            setResult(resultCode, data);
            finish();
        }
    }
}
