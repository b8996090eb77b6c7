/*
 * Holds the color and underline flag that NtSdkTagParser paints on each tagged span. from builds
 * the default from the app's privacy-highlight color resource and always underlines.
 */
package com.netease.mpay.oversea.widget;

import android.content.Context;

import com.netease.mpay.oversea.R;

/** How the tapped spans of a tagged text look. */
public class NtSdkTagStyle {
    public final int linkColor;
    public final boolean underline;

    public NtSdkTagStyle(int linkColor, boolean underline) {
        this.linkColor = linkColor;
        this.underline = underline;
    }

    public static NtSdkTagStyle from(Context context) {
        return new NtSdkTagStyle(context.getResources().getColor(R.color.netease_mpay_oversea__login_privacy_highlight), true);
    }
}
