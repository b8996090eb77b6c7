/*
 * Feeds a RecyclerView of saved accounts. Each row is inflated from the layout id given at
 * construction and handed to an AccountViewHolder with the shared selectable flag and click
 * listener. The adapter-wide integer mode and the row's AccountItem are passed on every bind. The
 * context must be an Activity because inflation goes through its layout inflater.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AccountListAdapter extends RecyclerView.Adapter<AccountViewHolder> {

    /**
     * Display states an AccountItem can be in; each item carries its own, separate from the
     * adapter's integer mode.
     */
    public enum ItemMode {
        NORMAL,         // 普通模式
        NORMAL_ALL,
        EDITOR,         // 编辑模式
    }

    private Context context;
    private ArrayList<AccountItem> items;
    private ItemActionListener listener;
    private int layoutResId;
    private int mode;
    private boolean selectable;

    public AccountListAdapter(Context context, int layoutResId, int mode, boolean selectable,
                              ArrayList<AccountItem> items, ItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.layoutResId = layoutResId;
        this.mode = mode;
        this.selectable = selectable;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        return new AccountViewHolder(view, selectable, listener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked for a row and items.get
        // is not reached.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(AccountViewHolder viewHolder, int position) {
        viewHolder.bind(context, mode, position, items.get(position));
    }

    public static class AccountItem {
        public UserSession account;
        public LoginType accountType;
        public boolean selected = false; // 是否是选中的状态
        public ItemMode itemMode = ItemMode.NORMAL;
        public boolean checked = false;
    }

    public interface ItemActionListener {
        void onItemClick(int position, UserSession account);
        void onItemLongClick(int position, UserSession account);
    }
}
