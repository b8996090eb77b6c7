/*
 * Paints a divider drawable across the RecyclerView's padded width, directly below each attached
 * child. getItemOffsets is not overridden, so no space is reserved and the divider overlaps
 * whatever lies under each child's bottom margin.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    /**
     * Draws the given divider drawable below each child of the RecyclerView.
     */
    public DividerItemDecoration(Context context, int resId) {
        // The id is resolved through ResourceUtil.getResourceId first. A null drawable makes
        // onDraw return without drawing.
        divider = ContextCompat.getDrawable(context, ResourceUtil.getResourceId(resId));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        if (divider == null) {
            return;
        }

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // Example: a child bottom of 200, a bottomMargin of 8 and a drawable 2px high give a
            // divider from y=208 to y=210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
