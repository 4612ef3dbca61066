/*
 * Converts dp to pixels, rounding half up: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package tw.com.beltetia.paymentsdk.baseLib;

import android.content.Context;

public class DisplayUtil {
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
