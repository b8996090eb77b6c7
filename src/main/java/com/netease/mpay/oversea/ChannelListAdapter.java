/*
 * Turns a list of login channels into clickable tiles, either through RecyclerView or by building
 * each tile straight into a plain container with buildView. Every tile shows the channel's icon as
 * its background, its title sized by TextHelper to fit, and its text colour. A click reports the
 * item's LoginType to the shared OnChannelSelectListener.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.ChannelItem;

import java.util.ArrayList;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {
    private ArrayList<ChannelItem<ChannelItem.ChannelTip>> channels;
    private Context context;
    private OnChannelSelectListener listener;
    private int layoutResId;

    public ChannelListAdapter(Context context, int layoutResId, ArrayList<ChannelItem<ChannelItem.ChannelTip>> channels, OnChannelSelectListener listener) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.channels = channels;
        this.listener = listener;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Casts the context to Activity to use its inflater, so any other Context type fails here.
        View view = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        return new ChannelViewHolder(context, view);
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the channel list must be non-null.
        return channels.size();
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder viewHolder, int position) {
        viewHolder.bind(channels.get(position),listener);
    }
    /** Adds the channel at position to a plain container, offset pixels below the one before. */
    public void buildView(int position, ViewGroup container, int offset, int count) {
        // Reuses the RecyclerView holder creation and binding outside any RecyclerView, so the
        // tile looks and behaves the same as a list row.
        ChannelViewHolder holder = onCreateViewHolder(container, 0);
        onBindViewHolder(holder, position);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only positions strictly between 0 and count get the gap. With count 3 and offset 8,
        // position 0 gets 0, positions 1 and 2 get 8, and a position of 3 or more gets 0.
        params.topMargin = position > 0 && position < count ? offset : 0;
        container.addView(holder.itemView, params);
    }

    public interface OnChannelSelectListener {
        void onChannelSelected(LoginType channel);
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private View itemView;
        private ImageView background;
        private TextView label;

        public ChannelViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
            this.background = (ImageView) itemView.findViewById(R.id.netease_mpay_oversea__channel_background);
            label = (TextView) itemView.findViewById(R.id.netease_mpay_oversea__channel_text);
        }
        void bind(final ChannelItem<ChannelItem.ChannelTip> item, final OnChannelSelectListener listener) {
            UiUtils.setButtonBackground(item.channel, item.data.display.getIcon(), background);
            String text = item.data.display.getTitle();
            label.setText(text);
            TextHelper.fitTextToChannelSize(context, text, label);
            label.setTextColor(item.data.display.getTextColor());
            // enableCustomClick is called on the listener before it is attached. The select
            // listener is null-checked at click time, so a tile can be bound without one.
            itemView.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    if (listener != null) {
                        listener.onChannelSelected(item.channel);
                    }
                }
            }.enableCustomClick());
        }
    }
}
