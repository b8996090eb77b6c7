/*
 * Abstract span whose taps go through one CustomClickListener per span before reaching
 * onSpanClick, which subclasses implement.
 */
package com.netease.mpay.oversea;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class ClickableLinkSpan extends ClickableSpan {
    private final View.OnClickListener clickListener = new CustomClickListener() {

        @Override
        protected void onCustomClick(View v) {
            onSpanClick(v);
        }
    };

    @Override
    public void onClick(View widget) {
        clickListener.onClick(widget);
    }

    protected abstract void onSpanClick(View v);
}
