/*
 * Shows the user-center navigation bar as a RecyclerView of LoginResult3 items, vertical in
 * landscape and horizontal in portrait. accept takes a PageState and rebuilds the item list from
 * the controller's permission keys in order, attaching an ItemListener to each item. When a row is
 * clicked, NavAdapter first asks that listener, which sends the item through pendingTask and
 * activates the row, and then the adapter clears the previously selected item. The close button
 * sends a FlagData through pendingTask and logs the click.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class UcNavigationPage extends BasePage {
    private RecyclerView navBar;
    private ArrayList<LoginResult3> items;
    private NavAdapter adapter;
    /**
     * Key of the page shown now; it is set from the PageState and updated when an item is picked.
     */
    private String selectedKey;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.netease_mpay_oversea__uc_navigation_layout, container, false);
        TextView closeButton = rootView.findViewById(R.id.netease_mpay_oversea__close);
        closeButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View view) {
                pendingTask.send(new FlagData());
                AnalyticsTracker.getInstance().logViewClicked(activity, "close");
            }
        }.enableCustomClick());
        navBar = rootView.findViewById(R.id.netease_mpay_oversea__uc_navigation_bar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        navBar.setLayoutManager(layoutManager);

        // The adapter holds this same list, so updateItems refills it in place and only has to
        // notify the adapter.
        items = new ArrayList<>();
        adapter = new NavAdapter(items);
        navBar.setAdapter(adapter);

        return rootView;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean accept(SecurityVerifyCallback callback, JsonModel data) {
        if (data instanceof PageState) {
            PageState state = (PageState) data;
            updateItems(state);
            return true;
        }
        return super.accept(callback, data);
    }

    private void updateItems(PageState data) {
        // navBar is looked up again if accept runs before it is set, so rootView must already be
        // inflated by then.
        if (navBar == null) {
            navBar = rootView.findViewById(R.id.netease_mpay_oversea__uc_navigation_bar);
        }
        // A disabled state hides the bar with INVISIBLE, which keeps its space, and leaves the old
        // items in place.
        navBar.setVisibility(data.isEnabled() ? View.VISIBLE : View.INVISIBLE);
        if (!data.isEnabled()) {
            return;
        }

        items.clear();
        selectedKey = data.getPageName();
        // Order follows the permission keys; "loading" and keys with no page are skipped, and
        // disabled items are dropped after being given a listener.
        for (String key : data.getController().permissions) {
            if ("loading".equals(key)) {
                continue;
            }
            LoginResult3 item = data.getPages().get(key);
            if (item == null) {
                continue;
            }
            // The listener captures this item and key, so each row reports its own page and makes
            // its key the new selectedKey.
            item.itemListener = new LoginResult3.ItemListener() {
                @Override
                public boolean onItemSelected(int position) {
                    pendingTask.send(new ServiceWrapper(item));
                    NavItemHolder holder = (NavItemHolder) navBar.findViewHolderForAdapterPosition(position);
                    holder.setActivated(true);
                    selectedKey = key;
                    return true;
                }

                @Override
                public void onItemDeselected(int position) {
                    NavItemHolder holder = (NavItemHolder) navBar.findViewHolderForAdapterPosition(position);
                    if (holder != null) {
                        holder.setActivated(false);
                    }
                }
            };
            // selected is only raised here; the adapter clears it when another item is clicked.
            if (selectedKey.equals(item.key)) {
                item.selected = true;
            }
            if (item.enabled) {
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static class NavAdapter extends RecyclerView.Adapter<NavItemHolder> {

        /**
         * Position of the last selected item, updated on bind and on click; it starts at 0.
         */
        private int selectedPosition = 0;

        private ArrayList<LoginResult3> items;

        NavAdapter(ArrayList<LoginResult3> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public NavItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = ((Activity) parent.getContext()).getLayoutInflater();
            View v = inflater.inflate(R.layout.netease_mpay_oversea__uc_navigation_item, parent, false);
            return new NavItemHolder(v);
        }

        @Override
        public void onBindViewHolder(NavItemHolder holder, int position) {
            // The click listener captures the position at bind time, and that value is what
            // reaches notifyItemSelected and becomes selectedPosition.
            final int adapterPosition = holder.getAdapterPosition();
            final LoginResult3 item = this.items.get(adapterPosition);
            int px40 = holder.label.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_45);
            int px24 = holder.label.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_45);
            item.icon.bind(holder.label, px24, px40);
            holder.label.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View view) {
                    // A false result from the item's listener, including when no listener is set,
                    // cancels the click without changing selection or logging.
                    if (!item.notifyItemSelected(adapterPosition)) {
                        return;
                    }
                    item.selected = true;
                    // For example, with selectedPosition 0 and a click on 2, item 0 is cleared and
                    // told to deselect at 0, then selectedPosition becomes 2; clicking the same
                    // item again skips this step.
                    if (adapterPosition != selectedPosition) {
                        LoginResult3 last = items.get(selectedPosition);
                        last.selected = false;
                        last.notifyItemDeselected(selectedPosition);
                    }
                    selectedPosition = adapterPosition;
                    String key = item.key;
                    // Two keys are renamed for analytics; any other key is logged unchanged.
                    switch (key) {
                        case "new_game":
                            key = "create_new_guest";
                            break;
                        case "switch":
                            key = "switch_account";
                            break;
                    }
                    AnalyticsTracker.getInstance().logViewClicked(holder.label.getContext(), key);
                }
            }.enableCustomClick());

            holder.label.setEnabled(item.icon.enabled);
            holder.label.setActivated(item.selected);
            // Binding a selected item moves selectedPosition to it, so the adapter follows a
            // selection that came from the PageState.
            if (item.selected) {
                selectedPosition = position;
            }
        }
    }

    static class NavItemHolder extends RecyclerView.ViewHolder {
        TextView label;

        public NavItemHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.netease_mpay_oversea__nav_item);
        }

        public void setActivated(boolean activated) {
            label.setActivated(activated);
        }
    }
}
