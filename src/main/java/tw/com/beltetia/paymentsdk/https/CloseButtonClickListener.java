/*
 * Reports a cancelled payment with no data through setPayResult and closes the page; PayTest shows
 * the game then hearing payFailed with an empty message.
 */
package tw.com.beltetia.paymentsdk.https;

import android.app.Activity;
import android.view.View;

/**
 * Closing the page cancels the payment.
 */
public class CloseButtonClickListener implements View.OnClickListener {
    private WebViewActivity activity;

    public CloseButtonClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setPayResult(Activity.RESULT_CANCELED, null);
        activity.finish();
    }
}
