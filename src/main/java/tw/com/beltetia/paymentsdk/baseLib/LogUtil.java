/*
 * Logs the messages, joined with no separator, under the class's simple name.
 */
package tw.com.beltetia.paymentsdk.baseLib;

import android.util.Log;

public class LogUtil {
    public static void log(Class<?> cls, String... messages) {
        Log.d(cls.getSimpleName(), String.join("", messages));
    }
}
