/*
 * Feeds a RecyclerView with quick-login rows, one per QuickLoginItem, and reports taps through
 * Listener2. onCreateViewHolder inflates a row and gives each holder the adapter's listener;
 * onBindViewHolder passes the item and position to bind, which sets icon, nickname, server and
 * role text and attaches click handlers for select and delete. The list is kept by reference, so
 * callers must notify the adapter after changing it.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.ChannelItem;

import java.util.ArrayList;

public class QuickLoginAdapter extends RecyclerView.Adapter<QuickLoginAdapter.ItemViewHolder> {
    /**
     * Both callbacks get the position captured at bind time together with the row's session.
     */
    public interface Listener2 {
        void onSelect(int position, UserSession accountSession);

        void onDelete(int position, UserSession accountSession);
    }
    private Activity activity;
    private Listener2 listener;
    /**
     * Shared with the caller; a null list shows zero rows.
     */
    private ArrayList<QuickLoginItem> items;
    public QuickLoginAdapter(Activity activity, ArrayList<QuickLoginItem> items,Listener2 listener) {
        this.activity = activity;
        this.listener = listener;
        this.items=items;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView accountText;
        private TextView roleText;
        private TextView serverText;
        private ImageView deleteButton;
        private ImageView avatarView;
        Listener2 listener;


        public ItemViewHolder(View itemView, Listener2 emailLoginListener) {
            super(itemView);
            listener = emailLoginListener;
            accountText = itemView.findViewById(R.id.netease_mpay_oversea__account);
            serverText = itemView.findViewById(R.id.netease_mpay_oversea__server);
            roleText = itemView.findViewById(R.id.netease_mpay_oversea__role);
            avatarView = itemView.findViewById(R.id.netease_mpay__login_user_avatar);
            deleteButton = itemView.findViewById(R.id.netease_mpay_oversea__delete);
            // When the login flags turn remember off, server and role lines are hidden once here
            // and stay hidden for every item this holder later binds, since bind never changes
            // visibility.
            LoginSessionState.LoginFlags conf = SdkContext.getPolicy().getLoginFlags();
            if (!conf.remember) {
                serverText.setVisibility(View.GONE);
                roleText.setVisibility(View.GONE);
            }
        }


        void bind(Context context, int position, QuickLoginItem item) {
            // The avatar shows the channel icon for the item's login type, not a picture of the
            // user.
            ChannelItem.ChannelDisplay channelDisplay = ChannelItem.createIconInfo(context, item.loginType, true);

            avatarView.setImageDrawable(channelDisplay.getIcon());

            UserSession accountSession = item.account;
            accountText.setText(accountSession.nickName);
            // Server and role lines are filled only for unchecked items, each as its label, a
            // colon, two spaces and the value.
            if (!item.checked) {
                String serverString = ResourceUtil.getString(context, R.string.netease_mpay_oversea__quick_login_server);
                String roleString = ResourceUtil.getString(context, R.string.netease_mpay_oversea__quick_login_role);
                serverText.setText(serverString+":  "+accountSession.serverName);
                roleText.setText(roleString+":  "+accountSession.roleName);

            }
            // Handlers are rebuilt on each bind so a click reports the item and position of the
            // latest bind, not of an earlier one in a recycled holder.
            deleteButton.setOnClickListener(new UiUtils.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // With no listener the click is ignored and nothing is logged.
                    if (listener == null) return;
                    listener.onDelete(position, item.account);
                    AnalyticsTracker.getInstance().logViewClicked(v.getContext(), "delete");

                }
            });
            itemView.setOnClickListener(new UiUtils.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (listener == null) return;
                    listener.onSelect(position, item.account);
                    // Selecting logs the click under the session's sdkUid, while deleting logs it
                    // under a fixed label.
                    AnalyticsTracker.getInstance().logViewClicked(v.getContext(), item.account.sdkUid);

                }
            });
        }

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.netease_mpay_oversea__passport_quick_login_item, parent, false);
        return new ItemViewHolder(view, listener);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // RecyclerView only asks for positions below getItemCount, which is 0 for a null list, so
        // items is non-null here.
        QuickLoginItem item = items.get(position);

        holder.bind(activity, position, item);
    }

    /**
     * Row model: the session shown, its login type for the icon, and a checked flag that
     * suppresses filling server and role text.
     */
    public static class QuickLoginItem {
        public UserSession account;
        public boolean checked = false;
        public AccountListAdapter.ItemMode status = AccountListAdapter.ItemMode.NORMAL;
        public boolean pinned = false;
        public LoginType loginType;
    }
}
