/*
 * Asks the user to confirm saving an image, using localized title, cancel and confirm labels. The
 * base class's showOfConfirmAndCancelDialog inflates the layout once. Each button is a TextView
 * whose touch listener dims the text while pressed and fires the given listener on release. The
 * window size comes from fixed dimension resources.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LauangeUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;

public class SaveImageConfirmDialog extends BaseDialog {

    /**
     * Released text is opaque white; the pressed color is the same white with alpha 0x80, about
     * half opacity.
     */
    private final int mTextColor = Color.parseColor("#ffffff");
    private final int mPressTextColor = Color.parseColor("#80ffffff");


    public SaveImageConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected View initDialogView() {
        NgWebviewLog.d("SaveImageConfirmDialog: ", "initDialogView");
        // Only showOfConfirmAndCancelDialog gives this dialog any content.
        return null;
    }
    @Override
    protected View initDialogViewOfOnClickListener(View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        NgWebviewLog.d("SaveImageConfirmDialog: ", "initDialogViewOfOnClickListener");

        View view = LayoutInflater.from(mContext).inflate(R.layout.unisdk_webview_confirm_dialog, null);


        TextView confirm1Text = view.findViewById(R.id.confirm1_tv);
        TextView confirm2Text = view.findViewById(R.id.confirm2_tv);
        TextView cancelText = view.findViewById(R.id.cancel_tv);
        TextView sureText = view.findViewById(R.id.sure_tv);

        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        confirm1Text.setVisibility(View.INVISIBLE);

        confirm2Text.setText(LauangeUtil.saveImageTittle);
        cancelText.setText(LauangeUtil.saveImageCancel);
        sureText.setText(LauangeUtil.saveImageSure);

        // These names resolve to cancel_tv and sure_tv, the same views whose labels were set
        // above.
        setOnclickListener(view, RES_ID_CANCEL, cancelListener);

        setOnclickListener(view, RES_ID_SURE, confirmListener);

        return view;

    }

    private static final String RES_ID_CANCEL = "cancel";
    private static final String RES_ID_SURE = "sure";


    private void setOnclickListener(View dialogView, String resIdName, View.OnClickListener onClickListener) {
        // Resolved by name through ResIdReader instead of through R.id.
        final TextView textView = dialogView.findViewById(ResIdReader.getId(mContext, resIdName + "_tv"));
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    // Returning true on DOWN is what lets the view receive the later MOVE and UP
                    // events.
                    case MotionEvent.ACTION_DOWN:
                        textView.setTextColor(mPressTextColor);
                        break;
                    // The listener fires on every UP wherever the finger is released, and it
                    // receives the TextView as its view.
                    case MotionEvent.ACTION_UP:
                        textView.setTextColor(mTextColor);
                        onClickListener.onClick(textView);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    // Other actions, such as cancel, are not consumed and leave the text color
                    // unchanged.
                    default:
                        return false;
                }

                return true;
            }
        });
    }


    @Override
    protected int getDialogWidth() {
        // Reads the dimension resource converted to whole pixels.
        return mContext.getResources().getDimensionPixelSize(R.dimen.uni_wv_f_confirm_dialog_width);
    }

    @Override
    protected int getDialogHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.uni_wv_f_confirm_dialog_height);
    }

}
