/*
 * Draws a prepared StaticLayout inside the view's padding and turns a finished touch into a page
 * action for its listener. On release, horizontal travel beyond 48 dp counts as a swipe, and its
 * direction, flipped for right-to-left text, picks the next or previous page. Shorter travel
 * counts as a tap, and the character offset under the finger is passed to openLink. Without a
 * listener or a layout, touches go to the default handling.
 */
package com.netease.ntunisdk.external.protocol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Draws one page of the agreement; a tap reports the text offset under it, a swipe turns the page. */
public class ProtocolView extends View {
    public interface OnPageListener {
        void prePage();

        void nextPage();

        void openLink(int index);
    }

    private static final float SWIPE_DP = 48;
    private StaticLayout pageLayout;
    private OnPageListener listener;
    private boolean rtl;
    private float downX;

    public ProtocolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayout(StaticLayout layout) {
        pageLayout = layout;
        invalidate();
    }

    public Layout getLayout() {
        return pageLayout;
    }

    public void setRTL(boolean rtl) {
        this.rtl = rtl;
    }

    public void addOnPageListener(OnPageListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageLayout == null) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pageLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || pageLayout == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // The threshold is in pixels: with density 3, 48 dp is 144 px, so a 100 px move is a
            // tap and a 150 px move is a swipe.
            if (Math.abs(dx) > SWIPE_DP * getResources().getDisplayMetrics().density) {
                // a swipe towards the start of the text goes forward
                if ((dx < 0) != rtl) {
                    listener.nextPage();
                } else {
                    listener.prePage();
                }
            } else {
                // Touch coordinates are shifted by the padding to match the translation used in
                // onDraw.
                int line = pageLayout.getLineForVertical((int) event.getY() - getPaddingTop());
                listener.openLink(pageLayout.getOffsetForHorizontal(line, event.getX() - getPaddingLeft()));
            }
        }
        return true;
    }
}
