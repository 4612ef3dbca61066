/*
 * Reports whether a connected active network exists; a missing ConnectivityManager or no active
 * network gives false rather than throwing.
 */
package tw.com.beltetia.paymentsdk.https;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CustomHttpURLConnection {
    public static boolean isThereInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
