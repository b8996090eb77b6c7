/*
 * Binds one saved-account row of a RecyclerView: a channel icon, the nickname, server and role
 * texts, and a toggle whose state mirrors the item's mode. The mode decides which view takes
 * clicks. In EDITOR mode only the toggle is clickable, and it reports onItemClick. Otherwise only
 * the content area is clickable, and it reports onItemLongClick. Both paths log an analytics click
 * and do nothing when no listener was given; the editable flag is fixed per holder and only
 * changes which icon createIconInfo returns.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.AccountListAdapter.AccountItem;
import com.netease.mpay.oversea.AccountListAdapter.ItemActionListener;
import com.netease.mpay.oversea.ui.ChannelItem;

public class AccountViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout content;
    private ImageView icon;
    private TextView account;
    private TextView server;
    private TextView role;
    private final ToggleButton control;
    private ItemActionListener listener;
    private boolean editable;
    /**
     * Toggle state the row must show; bind sets it and the change listener restores it, so a tap
     * can never flip the toggle's look by itself.
     */
    private boolean checked = false;

    public AccountViewHolder(View itemView, boolean editable, ItemActionListener listener) {
        super(itemView);
        content = itemView.findViewById(R.id.netease_mpay_oversea__content);
        icon = itemView.findViewById(R.id.netease_mpay_oversea__icon);
        account = itemView.findViewById(R.id.netease_mpay_oversea__account);
        server = itemView.findViewById(R.id.netease_mpay_oversea__server);
        role = itemView.findViewById(R.id.netease_mpay_oversea__role);
        control = itemView.findViewById(R.id.netease_mpay_oversea__control);
        // Starts unchecked; bind sets the real state before the row is shown.
        control.setChecked(false);
        this.listener = listener;
        this.editable = editable;
    }

    void bind(final Context context, int accountCount, final int position, final AccountItem item) {
        final ChannelItem.ChannelDisplay iconInfo = ChannelItem.createIconInfo(context,
                item.accountType, editable);
        icon.setImageDrawable(iconInfo.getIcon());

        final UserSession accountInfo = item.account;
        account.setText(accountInfo.nickName);
        server.setText(accountInfo.serverName);
        role.setText(accountInfo.roleName);
        // True only for EDITOR rows, so the toggle shows on exactly when the row is in edit mode.
        checked = (item.itemMode == AccountListAdapter.ItemMode.EDITOR);
        control.setChecked(checked);
        control.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reverts any change to the bound value, so a tap still reaches the click listener
                // but leaves the toggle unchanged.
                buttonView.setChecked(checked);
            }
        });
        if (item.itemMode == AccountListAdapter.ItemMode.EDITOR) {
            control.setClickable(true);
            content.setClickable(false);
            control.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    // Checks the item's mode again when the click fires and ignores it if the item
                    // is no longer in EDITOR mode.
                    if (item.itemMode != AccountListAdapter.ItemMode.EDITOR) {
                        return;
                    }
                    if (listener == null) {
                        return;
                    }
                    listener.onItemClick(position, item.account);
                    AnalyticsTracker.getInstance().logViewClicked(v.getContext(), "delete");
                }
            }.enableCustomClick());
        } else {
            control.setClickable(false);
            content.setClickable(true);
            content.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    if (item.itemMode == AccountListAdapter.ItemMode.EDITOR) {
                        return;
                    }
                    if (listener == null) {
                        return;
                    }
                    // Outside edit mode a plain tap on the content reports through
                    // onItemLongClick, and the analytics label is the account's sdkUid rather than
                    // a fixed name.
                    listener.onItemLongClick(position, item.account);
                    AnalyticsTracker.getInstance().logViewClicked(v.getContext(), item.account.sdkUid);
                }
            }.enableCustomClick());
        }
    }
}
