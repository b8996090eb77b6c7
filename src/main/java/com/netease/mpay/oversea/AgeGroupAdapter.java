/*
 * RecyclerView adapter that shows age stages as text rows and reports a tapped stage to one shared
 * callback. Each holder keeps the stage it was last bound to, so a recycled row reports its
 * current item rather than the one it first showed.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AgeGroupAdapter extends RecyclerView.Adapter<AgeGroupAdapter.ItemViewHolder> {
    private ArrayList<RegionConfig.AgeStage> items;
    private final SuccessCallback<RegionConfig.AgeStage> listener;
    private final Context context;

    /**
     * Only swaps the list reference and sends no change notification, so the visible rows change
     * only on a refresh the caller triggers.
     */
    public void setItems(ArrayList<RegionConfig.AgeStage> items) {
        this.items = items;
    }

    public AgeGroupAdapter(Context context, ArrayList<RegionConfig.AgeStage> items, SuccessCallback<RegionConfig.AgeStage> listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows appear before items are set.
        return items == null ? 0 : items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is cast to Activity to reach its inflater, so the adapter must be built with
        // an Activity.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.netease_mpay_oversea__lvu_age_group_item, parent, false);
        return new ItemViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {


        private RegionConfig.AgeStage item;
        private SuccessCallback<RegionConfig.AgeStage> listener;
        private final TextView label;


        public ItemViewHolder(View itemView, SuccessCallback<RegionConfig.AgeStage> listener) {
            super(itemView);
            this.listener = listener;
            label = (TextView) itemView.findViewById(R.id.netease_mpay_oversea__content);
        }

        void bind(RegionConfig.AgeStage item) {
            this.item = item;
            label.setText(item.text);
            // Each bind sets a new debounced listener, replacing the previous one; it reads the
            // holder's item field at click time.
            label.setOnClickListener(new UiUtils.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    ItemViewHolder.this.listener.onSuccess(ItemViewHolder.this.item);
                }
            });
        }
    }
}
