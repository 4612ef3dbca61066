/*
 * Launches PSDKActivity for a result from the activity given at construction, passing the sandbox
 * flag and the authCode as extras. PSDKActivity reads those extras to build the page address.
 */
package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.content.Intent;

import tw.com.beltetia.paymentsdk.baseLib.Config;

/**
 * Starts MyCard's payment page; the outcome comes back to the activity's onActivityResult with
 * Config.PaySDK_RequestCode.
 */
public class MyCardSDK {
    private Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean sandboxMode, String authCode) {
        Intent intent = new Intent(activity, PSDKActivity.class);
        intent.putExtra(Config.SandboxMode, sandboxMode);
        intent.putExtra(Config.AuthCode, authCode);
        activity.startActivityForResult(intent, Config.PaySDK_RequestCode);
    }
}
