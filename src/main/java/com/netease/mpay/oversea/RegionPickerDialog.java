/*
 * Shows a bottom-anchored scrolling list of regions and reports the chosen one on confirm or back.
 * The chosen row is always spanCount rows below the topmost visible row. The constructor pads the
 * caller's list with spanCount blank entries at each end, so padded index = original index +
 * spanCount. That makes the topmost visible adapter position equal to the chosen region's original
 * index. onCreate builds the window and views, and scroll callbacks keep currentPosition,
 * selectedPosition and the caption text in step. RegionAdapter renders every padded entry, blanks
 * included.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RegionPickerDialog extends Dialog {
    /**
     * Shared by all instances and rewritten by each constructor: 2 when the landscape resource
     * flag is true, else 3. It is both the number of blank padding rows at each end and the offset
     * from the top visible row to the selected row.
     */
    private static int spanCount = 2;
    private final ArrayList<KeyValue> regions;
    /**
     * Adapter position of the topmost visible row, which is also the selected region's index in
     * the caller's unpadded list.
     */
    private int currentPosition;
    /**
     * Index of the selected entry in the padded list; the constructor and the scroll callbacks
     * keep it at currentPosition + spanCount.
     */
    private int selectedPosition = spanCount;
    private RecyclerView regionList;
    private TextView selectedText;
    private TextView cancelButton;
    private TextView confirmButton;
    private final OnRegionSelectedListener listener;

    /**
     * selected is an index into the caller's list, whose entries are added to a new padded list.
     * Example: spanCount 3 and selected 5 give 3 blanks + originals + 3 blanks, with
     * currentPosition 5 and selectedPosition 8, which is original region 5.
     */
    public RegionPickerDialog(@NonNull Context context, int selected, ArrayList<KeyValue> regions, OnRegionSelectedListener listener) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        boolean isPad = context.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        spanCount = isPad ? 2 : 3;
        this.listener = listener;
        this.regions = new ArrayList<>();
        // Leading blanks let the first real region (padded index spanCount) be selected while row
        // 0 sits at the top.
        for (int i = 0; i < spanCount; i++){
            this.regions.add(new KeyValue("", ""));
        }
        this.regions.addAll(regions);
        // Trailing blanks let the last real regions scroll up into the selected row spanCount rows
        // below the top.
        for (int i = 0; i < spanCount; i++){
            this.regions.add(new KeyValue("", ""));
        }
        this.currentPosition = selected;
        this.selectedPosition = selected + spanCount;
        Logger3.logDebug("currentPosition:"+currentPosition+", selectedPosition:"+selectedPosition);
    }
    @Override
    public void onBackPressed(){
        // super dismisses the dialog because it is cancelable, but the current choice is still
        // reported, so back acts like confirm rather than cancel.
        super.onBackPressed();
        if (listener != null) {
            listener.onRegionSelected(currentPosition, regions.get(selectedPosition));
        }
        AnalyticsTracker.getInstance().logViewClicked(getContext(), "change_region");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Android requires requestFeature before setContentView, so this block must run before
            // the content is set below.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            UiUtils.setImmersiveLayout(window);
            window.setGravity(Gravity.START | Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__lvu_region_panel_height) - 2);
        }
        // Requires the dialog's context to be a ContextWrapper whose base context is an Activity;
        // any other context throws ClassCastException here.
        Activity activityParam = (Activity) ((ContextWrapper) getContext()).getBaseContext();
        LayoutInflater inflate = activityParam.getLayoutInflater();
        View contentView = inflate.inflate(R.layout.netease_mpay_oversea__lvu_region_picker, null, false);
        if (SdkContext.getSettings().isRtlOrForced()) UiUtils.setRtlDirection(contentView, 4);
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        regionList = contentView.findViewById(R.id.netease_mpay_oversea__lvu_region);
        regionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        confirmButton = contentView.findViewById(R.id.netease_mpay_oversea__lvu_region_confirm);
        cancelButton = contentView.findViewById(R.id.netease_mpay_oversea__lvu_region_cancel);
        selectedText = contentView.findViewById(R.id.netease_mpay_oversea__lvu_region_selected);
        // Shows the initially selected region's value before any scrolling happens.
        selectedText.setText(regions.get(selectedPosition).value);
        cancelButton.setText(ResourceUtil.getString(getContext(), R.string.netease_mpay_oversea__confirm_cancel));
        confirmButton.setText(ResourceUtil.getString(getContext(), R.string.netease_mpay_oversea__confirm_sure));
        RegionAdapter adapter = new RegionAdapter(getContext(), regions);
        regionList.setAdapter(adapter);
        regionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, asks the list to scroll to currentPosition so a partly
                // hidden top row is brought back into place.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    selectedPosition = currentPosition + spanCount;
                    recyclerView.smoothScrollToPosition(currentPosition);
                    Logger3.logDebug("onScrollStateChanged,currentPosition:"+currentPosition+",selectedPosition:"+selectedPosition);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The padded list always has at least 2 * spanCount rows, so a child exists here.
                // Child 0 is the topmost laid-out row, and its adapter position becomes
                // currentPosition.
                View firstVisibleItemView = recyclerView.getChildAt(0);
                int position = ((RecyclerView.LayoutParams) firstVisibleItemView.getLayoutParams()).getViewAdapterPosition();
                Logger3.logDebug("position:"+position+",currentPosition:"+currentPosition);
                // Updates the caption only when the top row changes, not on every scrolled pixel.
                if (position != currentPosition){
                    currentPosition = position;
                    selectedPosition = currentPosition + spanCount;
                    selectedText.setText(regions.get(selectedPosition).value);
                }
            }
        });
        regionList.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                // When a pointer stops hovering, the list is realigned as after a scroll;
                // returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    regionList.smoothScrollToPosition(currentPosition);
                    Logger3.logDebug("smoothScrollToPosition:"+currentPosition);
                }
                return false;
            }
        });
        confirmButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Dismisses first, then gives the listener currentPosition (the unpadded index)
                // and the padded entry at selectedPosition, which is the same region.
                dismiss();
                if (listener != null) {
                    listener.onRegionSelected(currentPosition, regions.get(selectedPosition));
                }
                AnalyticsTracker.getInstance().logViewClicked(getContext(), "change_region");
            }
        });
        cancelButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Cancel reports nothing to the listener.
                dismiss();
                AnalyticsTracker.getInstance().logViewClicked(getContext(), "cancel");
            }
        });
        // Puts adapter position currentPosition at the top, so the initial selection appears
        // spanCount rows below it.
        regionList.scrollToPosition(currentPosition);
    }

    @Override
    public void show() {
        // The no-limits flag is set only around super.show and is cleared after the immersive
        // layout is applied to the shown window.
        UiUtils.addNoLimitsFlag(getWindow());
        super.show();
        UiUtils.setImmersiveLayout(getWindow());
        UiUtils.clearNoLimitsFlag(getWindow());
    }

    public interface OnRegionSelectedListener {
        /**
         * index refers to the caller's unpadded list.
         */
        void onRegionSelected(int index, KeyValue keyValue);
    }

    public static class RegionViewHolder extends RecyclerView.ViewHolder{
        private final TextView titleView;

        public RegionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.netease_mpay_oversea__lvu_pop_title);
        }
        public void bindRegion(KeyValue regionRecord){
            titleView.setText(regionRecord.value);
        }
    }

    /**
     * Holds the dialog's padded list itself, so the blank padding rows render as empty titles.
     */
    public static class RegionAdapter extends RecyclerView.Adapter<RegionViewHolder>{
        private final ArrayList<KeyValue> regions;
        private final Context context;
        public RegionAdapter(Context context, ArrayList<KeyValue> regions){
            this.regions = regions;
            this.context = context;
        }
        @NonNull
        @Override
        public RegionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Same precondition as the dialog: the context's base context must be an Activity.
            Activity activityParam = (Activity) ((ContextWrapper) context).getBaseContext();
            LayoutInflater inflate = activityParam.getLayoutInflater();
            View itemView = inflate.inflate(R.layout.netease_mpay_oversea__lvu_region_item, parent, false);
            RegionViewHolder viewHolder = new RegionViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return regions.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RegionViewHolder holder, int position) {
            // position is a padded index, so the first and last spanCount positions bind blank
            // entries.
            KeyValue keyValue = regions.get(position);
            holder.bindRegion(keyValue);
        }
    }
}
