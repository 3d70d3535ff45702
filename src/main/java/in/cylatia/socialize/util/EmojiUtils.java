/*
 * Converts dp to whole pixels at the system density, rounding up; 2.5 dp at density 1.5 gives 4.
 */
package in.cylatia.socialize.util;

import android.content.res.Resources;

public class EmojiUtils {

    public static int dp(float value) {
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }
}
