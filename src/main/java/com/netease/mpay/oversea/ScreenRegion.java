/*
 * Tracks a rectangle and where it sits on screen, as bit flags relative to a center given by
 * setCenter. update stores the rect and ORs the caller's flags, plus flags computed from the
 * rect's midpoint, into accumulated flags. isLeft, isTop and isCenterHorizontal read those flags.
 */
package com.netease.mpay.oversea;

import android.graphics.Rect;

public class ScreenRegion {
    public Rect bounds;
    public int position;
    // 位标志: 1 左, 4 右, 16 水平居中, 2 上, 8 下, 32 垂直居中
    private int flags;
    private int centerX, centerY;

    public ScreenRegion() {
        bounds = new Rect(0, 0, 0, 0);
        position = -1;
        flags = 0;
        // -1 marks the center as unset; call setCenter before update, or computeFlags compares
        // against -1.
        centerX = centerY = -1;
    }

    public void setCenter(int width, int height) {
        centerX = width / 2;
        centerY = height / 2;
    }

    public boolean isLeft() {
        return (flags & 1) == 1;
    }

    public boolean isTop() {
        return (flags & 2) == 2;
    }

    public void update(int position, int flags, Rect rect) {
        bounds = rect;
        this.position = position;
        applyRect(rect, flags);
    }

    private void applyRect(Rect rect, int flags) {
        if (!rect.isEmpty()) {
            // Flags are only ever ORed in, never cleared, so a region once marked left stays left
            // after later updates. An empty rect changes only bounds and position.
            this.flags |= flags;

            flags = computeFlags(rect);

            this.flags |= flags;
        }
    }

    private int computeFlags(Rect rect) {
        int flags = 0;
        int x = (rect.right + rect.left) / 2;
        int y = (rect.bottom + rect.top) / 2;

        // Example: with centerX 540, a rect from 0 to 200 has x=100, which is 440 away and left of
        // center, giving 1. A midpoint within 99 of the center gives 16, and a midpoint of 0 or
        // less skips this axis.
        if (x > 0) {
            if (Math.abs(centerX - x) < 100) {
                flags |= 16;
            } else if (x < centerX) {
                flags |= 1;
            } else {
                flags |= 4;
            }
        }

        if (y > 0) {
            if (Math.abs(centerY - y) < 100) {
                flags |= 0x20;
            } else if (y < centerY) {
                flags |= 2;
            } else {
                flags |= 8;
            }
        }

        // Reached only when both axes were skipped; 48 is 16|32.
        if (flags == 0) {
            // 默认水平和垂直居中
            flags = 48;
        }

        return flags;
    }

    public boolean isCenterHorizontal() {
        return (flags & 0x10) == 16;
    }
}
