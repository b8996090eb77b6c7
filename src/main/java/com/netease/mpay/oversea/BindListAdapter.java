/*
 * Shows a list of login channels in a RecyclerView, one row per item, each row reading bind,
 * go-unbind or bound. The adapter inflates rows from a layout the caller supplies. Each
 * BindViewHolder fills its icon, title and status from the item's ChannelOption. It also wires a
 * debounced click that reports to the shared BindItemListener as either a bind or an unbind
 * request.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.ChannelItem.ChannelOption;

import java.util.ArrayList;

public class BindListAdapter extends RecyclerView.Adapter<BindListAdapter.BindViewHolder> {

    public interface  BindItemListener {
        void onBindClick(ChannelItem<ChannelOption> item);
        void onUnbindClick(ChannelItem<ChannelOption> item);
    }
    private Context context;
    private int layoutId;
    /**
     * The caller's list is kept by reference, not copied, so the row count and contents follow
     * whatever that list holds when the view asks for them.
     */
    protected ArrayList<ChannelItem<ChannelOption>> items;
    protected BindItemListener listener;
    public BindListAdapter(Context context, int layoutId, ArrayList<ChannelItem<ChannelOption>> items, BindItemListener listener){
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.listener = listener;
    }
    @NonNull
    @Override
    public BindViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The stored context is cast to Activity to get its inflater, so an adapter built with a
        // non-Activity context fails here with a ClassCastException. attachToRoot is false because
        // the RecyclerView adds the row itself.
        View view = ((Activity)context).getLayoutInflater().inflate(layoutId, parent, false);
        return new BindViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BindViewHolder holder, int position) {
        holder.bind(items.get(position), listener);
    }

    public static class BindViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView status;
        View rootView;
        public BindViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            // The inflated layout must contain these three ids; otherwise findViewById returns
            // null and bind fails on the first setter.
            icon = itemView.findViewById(R.id.netease_mpay_oversea__bind_icon);
            title = itemView.findViewById(R.id.netease_mpay_oversea__bind_title);
            status = itemView.findViewById(R.id.netease_mpay_oversea__bind_status);
        }

        public void bind(final ChannelItem<ChannelOption> item, final BindItemListener listener) {
            ChannelOption option = item.data;
            boolean clickable;
            // Options flagged clickable show their bound state. Selected gives the go-unbind label
            // and a tappable row; unselected gives the bound label and a disabled row. For
            // example, clickable=true with selected=false leaves the row inert.
            if (option.clickable) {
                icon.setImageDrawable(option.display.getIcon());
                title.setText(item.data.label);
                TextHelper.fitTextToDefaultBox(item.data.display.getTitle(), title);
                status.setText(item.data.selected ? ResourceUtil.getString(rootView.getContext(), R.string.netease_mpay_oversea__go_unbind) : ResourceUtil.getString(rootView.getContext(), R.string.netease_mpay_oversea__bound));
                clickable = item.data.selected;
            } else {
                // All other options always get a tappable row with the go-bind label and the
                // display's own text colour.
                UiUtils.setButtonBackground(item.channel, option.display.getIcon(), icon);
                title.setText(item.data.display.getTitle());
                title.setTextColor(item.data.display.getTextColor());
                TextHelper.fitTextToDefaultBox(item.data.display.getTitle(), title);
                status.setText(ResourceUtil.getString(rootView.getContext(), R.string.netease_mpay_oversea__go_bind));
                clickable = true;
            }

            // Clickable and enabled are set together so the row's look and its tap handling agree.
            rootView.setClickable(clickable);
            rootView.setEnabled(clickable);
            if (clickable) {
                UiUtils.setButtonBackground(item.channel, rootView.getBackground(), rootView);
                // The click is debounced through enableCustomClick. It is dropped when no listener
                // or no channel is set.
                rootView.setOnClickListener(new CustomClickListener() {
                    @Override
                    protected void onCustomClick(View v) {
                        if (null != listener && item.channel != null) {
                            // a bound channel goes to unbinding only when the policy allows it
                            if (item.data.clickable && SdkContext.getPolicy().isVerifyRequired()) {
                                listener.onUnbindClick(item);
                            } else {
                                listener.onBindClick(item);
                            }
                        }
                    }
                }.enableCustomClick());
            } else {
                // Holders are recycled, so the old listener must be cleared here; otherwise a
                // disabled row would still fire the previous item's click.
                rootView.setOnClickListener(null);
            }
        }
    }

}
