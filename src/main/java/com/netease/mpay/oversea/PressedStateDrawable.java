/*
 * Wraps one drawable in a single-layer LayerDrawable that darkens it with a translucent black
 * SRC_ATOP filter while pressed and clears the filter otherwise.
 */
package com.netease.mpay.oversea;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class PressedStateDrawable extends LayerDrawable {
    protected ColorFilter pressedFilter = new PorterDuffColorFilter(0x44000000, PorterDuff.Mode.SRC_ATOP);


    public PressedStateDrawable(Drawable d) {
        super(new Drawable[]{d});
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean isPressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                isPressed = true;
            }
        }

        // mutate keeps the color filter from reaching other drawables that share this one's
        // constant state.
        mutate();
        if (isPressed) {
            setColorFilter(pressedFilter);
        } else {
            setColorFilter(null);
        }
        invalidateSelf();
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Must be true, or views never pass state changes to onStateChange.
        return true;
    }
}
