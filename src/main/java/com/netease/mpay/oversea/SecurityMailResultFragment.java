/*
 * Shows the result message after a security email action, then sends the user on. Both the tip
 * text and getTitle follow pageData.type. Types 103 and 145 share the setup-success text, 133 uses
 * the unbind text and 115 the edit text; any other type keeps the layout's default tip. On
 * confirm, type 145 answers pendingTask with FlagData(true), while every other type reopens the
 * "security_email" page. Each click is then logged as "confirm".
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class SecurityMailResultFragment extends BasePage {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.netease_mpay_oversea__security_mail_result, container, false);
        TextView titleView = root.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        titleView.setText(loginInfo.text);
        TextView tipText = root.findViewById(R.id.netease_mpay_oversea__tips);
        switch (pageData.type) {
            case 103:
                tipText.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_setting_success));
                break;
            case 133:
                tipText.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_unbind_success));
                break;
            case 115:
                tipText.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_edit_success));
                break;
            case 145:
                tipText.setText(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_setting_success));
                break;
        }
        Button confirmButton = root.findViewById(R.id.netease_mpay_oversea__positive_button);
        confirmButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Only type 145 reports back through pendingTask instead of navigating.
                if (pageData.type == 145) {
                    pendingTask.send(new FlagData(true));
                } else {
                    controller.openPageByName("security_email");
                }
                AnalyticsTracker.getInstance().logViewClicked(confirmButton.getContext(), "confirm");
            }
        });
        return root;
    }

    @Override
    public String getTitle() {
        // Returns null when pageData is missing and an empty string for an unlisted type; 103 and
        // 145 share a name.
        if (pageData == null) {
            return null;
        }
        switch (pageData.type) {
            case 103:
            case 145:
                return "set_backup_email_success";
            case 133:
                return "unbind_backup_email_success";
            case 115:
                return "modify_backup_email_success";
            default:
                return "";
        }
    }
}
