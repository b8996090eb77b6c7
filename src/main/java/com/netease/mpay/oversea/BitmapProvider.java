/*
 * Supplies a Bitmap through a single method and leaves how it is obtained to implementations.
 */
package com.netease.mpay.oversea;

import android.graphics.Bitmap;

public interface BitmapProvider {

    Bitmap getBitmap();
}
