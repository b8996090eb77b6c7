/*
 * Shows a long, centred toast with the system close/cancel icon placed before the message; a null
 * or empty message shows nothing.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

class QrcodeToastUtil {

    static void showErrorToast(Context context, String msg) {
        if(TextUtils.isEmpty(msg)) {
            return;
        }

        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // This relies on the toast's default view being a LinearLayout that holds the message
        // text.
        LinearLayout toastView = (LinearLayout) toast.getView();
        ImageView imageView = new ImageView(context.getApplicationContext());
        // 系统图标为@android:drawable/ic_menu_close_clear_cancel
        imageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Index 0 puts the icon before the message text.
        toastView.addView(imageView, 0);
        toast.show();
    }
}
