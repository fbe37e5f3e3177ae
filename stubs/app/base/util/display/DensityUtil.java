/*
 * Stand-in for the display helper DensityUtil, which no registry reached here serves: converts
 * dp to pixels with the display's density.
 */
package app.base.util.display;

import android.content.Context;

public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
