/*
 * Converts dp to pixels by the display density, and scales sizes drawn for a 1334 x 750 design to
 * the real screen.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;

/** Sizes: dp to pixels, and the design sizes (a 1334 x 750 screen) scaled to this screen. */
public class SizeUtil {
    private static final double DESIGN_LONG = 1334;
    private static final double DESIGN_SHORT = 750;

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 +
        // 0.5, which is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static double getWidthPxOfG10(int screenWidth, int designWidth) {
        // Example: a 2400 px wide screen and a design width of 100 give 2400 * 100 / 1334, about
        // 179.9 px.
        return screenWidth * designWidth / DESIGN_LONG;
    }

    public static double getHeightPxOfG10(int screenHeight, int designHeight) {
        return screenHeight * designHeight / DESIGN_SHORT;
    }

    public static double getWidthPxOfWeiXinDialog(int screenWidth, int screenHeight, double designWidth) {
        // The longer screen side is set against 1334 whatever the orientation, so portrait and
        // landscape give the same width.
        return Math.max(screenWidth, screenHeight) * designWidth / DESIGN_LONG;
    }

    public static double getHeightPxOfWeiXinDialog(int screenWidth, int screenHeight, double designHeight) {
        return Math.min(screenWidth, screenHeight) * designHeight / DESIGN_SHORT;
    }
}
