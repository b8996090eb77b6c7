/* Stand-in for Play Games v2's PlayGamesSdk (not served on Maven Central). */
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
