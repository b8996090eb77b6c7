/*
 * Spaces the items of a grid RecyclerView so that every column gets the same total horizontal
 * inset and adjacent columns are spacing apart. Rows are separated by bottomSpacing, with none
 * under the last row, and in RTL the left and right insets swap.
 */
package com.netease.mpay.oversea;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int bottomSpacing;
    private int innerOffset;
    private int spanCount;

	public GridSpacingDecoration(int spanCount, int space, int bottomSpace) {
        this.spacing = space;
        this.bottomSpacing = bottomSpace;
        this.spanCount = spanCount;
        if (spanCount > 1) {
            // Per-item horizontal inset, using integer division; e.g. spanCount 3 and spacing 30
            // give 20.
            this.innerOffset = spacing * (spanCount - 1) / spanCount;
        } else {
            this.innerOffset = 0;
        }
	}

    private boolean isLastRow(int itemCount, int spanCount, int position) {
        int count = itemCount % spanCount;
        count = count > 0 ? count : spanCount;
        // The last row holds itemCount % spanCount items, or a full row when that is 0; with 7
        // items and 3 spans, positions 6 and up are last.
        return position >= (itemCount - count);
    }

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int itemCount = parent.getAdapter().getItemCount();
        if (itemCount <= 0 || spanCount <= 0) {
                return;
        }

        int position = parent.getChildAdapterPosition(view);
        int left, right;
        if (SdkContext.getSettings().isRtlOrForced()) {
            right = (position % spanCount * (spacing - innerOffset));
            left = innerOffset - right;
        } else {
            // 大于0列的item, 以首列为基准调整左偏移
            left = (position % spanCount * (spacing - innerOffset));
            right = innerOffset - left;
        }
        outRect.set(left, 0, right, (isLastRow(itemCount, spanCount, position) ? 0 : bottomSpacing));
	}
}
