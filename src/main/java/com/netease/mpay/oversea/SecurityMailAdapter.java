/*
 * Shows LoginResult3 entries as clickable rows in a RecyclerView. Each new holder inflates the row
 * layout. Binding sets the row's title text and icon from the entry and attaches a click handler
 * that first runs the entry's own listener, if it has one, and then logs the click under the
 * entry's key. The adapter keeps the list it was given and reads it for its count and items.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SecurityMailAdapter extends RecyclerView.Adapter<SecurityMailAdapter.EntryViewHolder> {
    private ArrayList<LoginResult3> items;
    private Context context;

    public SecurityMailAdapter(Context context, ArrayList<LoginResult3> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Casts context to Activity to get its inflater, so the adapter must be built with an
        // Activity as its context.
        View rootView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.netease_mpay_oversea__security_mail_entry_item, parent, false);
        return new EntryViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public static class EntryViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView icon;
        View enterArrow;
        TextView title;

        public EntryViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.icon = (ImageView) rootView.findViewById(R.id.netease_mpay_oversea__icon);
            this.enterArrow = rootView.findViewById(R.id.netease_mpay_oversea__enter);
            this.title = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__title);
            // Passes the row's existing background drawable, with the ripple colour, to
            // setRippleBackground.
            Drawable rippleSelectableDrawable = rootView.getBackground();
            UiUtils.setRippleBackground(rippleSelectableDrawable, this.rootView, this.rootView.getContext().getResources().getColor(R.color.netease_mpay_oversea__usercenter_entry_ripple));
        }

        public void bind(final LoginResult3 item) {
            // Enabled again on every bind, because holders are reused across positions.
            this.rootView.setEnabled(true);
            this.title.setText(item.text);
            item.icon.bind(this.icon, 0, 0);
            // A new listener replaces the old one on every bind, so a reused row never runs an
            // earlier item's action. The click is logged even when the item has no listener.
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.clickListener != null) {
                        item.clickListener.onClick(v);
                    }
                    AnalyticsTracker.getInstance().logViewClicked(rootView.getContext(), item.key);
                }
            });
        }
    }
}
