/*
 * Shows an email form that pre-fills the last saved account and checks that the input is non-empty
 * and a valid address. It then stores the address, writes it into the TransferSession credentials,
 * and starts an AccountLoginTask2 in password-reset mode under the RESTORE_ACCOUNT scene. On
 * success the controller navigates to an email account page built for the session's game id; on
 * failure handleError takes the alert. loginInfo is cast to TransferSession throughout, so these
 * casts throw ClassCastException for any other type.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 邮箱输入页
 * 用户提交邮箱后，以该邮箱发起登录请求
 */
public class EmailPasswordFragment extends BasePage {

    @Override
    public String getTitle() {
        // There is no page title; the visible heading comes from pageData.text in onCreateView.
        return null;
    }

    /**
     * 使用邮箱进行登录
     */
    private void loginWithEmail(String email) {
        // A session is opened before the task starts and closed in both callbacks, so each result
        // path must keep its closeSession call.
        SessionManager3.getInstance().getSession(activity);
        new AccountLoginTask2(activity, email, LoginScene.RESTORE_ACCOUNT, true, new ResultCallback2<TokenData>() {
            @Override
            public void onSuccess(TokenData result) {
                SessionManager3.getInstance().closeSession();
                // The next page is built from pageData.key, the session's game id, the page's
                // login data and the same session object.
                controller.navigate(EmailPageFactory.buildEmailAccountPage(activity, pageData.key, ((TransferSession)loginInfo).getGameId(), pageData.getLoginData(), (TransferSession) loginInfo));
            }

            @Override
            public void onFailed(int i, AlertInfo alertInfo) {
                SessionManager3.getInstance().closeSession();
                handleError(alertInfo);
            }
        }).usePasswordResetMode().execute();

    }

    private void onEmailSubmitted(String email) {
        // 使用邮箱进行登录
        loginWithEmail(email);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.netease_mpay_oversea__hydra_email_password, container, false);
        
        // 设置返回和关闭按钮
        ((TextView)layout.findViewById(R.id.netease_mpay_oversea__back)).setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) { 
                // Back only refreshes the current page.
                controller.refreshPage(); 
            }
        });
        
        ((TextView)layout.findViewById(R.id.netease_mpay_oversea__close)).setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) { 
                // Close opens the page named by the game id, then reports cancellation through the
                // session's callback.
                controller.openPageByName(((TransferSession)loginInfo).getGameId()); 
                ((TransferSession)loginInfo).getCallback().onCancel();
            }
        });

        // 设置标题
        TextView titleView = layout.findViewById(R.id.netease_mpay_oversea__title);
        titleView.setText(pageData.text);

        // 调整布局高度
        ViewGroup container2 = (ViewGroup) layout.findViewById(R.id.netease_mpay_oversea__flex_region);
        // With a Chinese language setting the flex region wraps its content; otherwise it keeps
        // the height from the layout.
        if (TextHelper.isChineseLanguage()) {
            container2.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // 设置邮箱输入框
        EditText emailInput = (EditText)layout.findViewById(R.id.netease_mpay_oversea__hydra_email_text);
        // Pre-fills with the value stored under "account", the same key that submit writes, so the
        // last submitted address reappears.
        emailInput.setText(getStoredString("account"));
        inputFields.add(emailInput);

        // 设置清空按钮
        final ImageView deleteButton = (ImageView) layout.findViewById(R.id.netease_mpay_oversea__email_delete);
        deleteButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this button again.
                emailInput.setText("");
            }
        });
        // The watcher is added after the pre-fill, so a pre-filled address shows no delete button
        // until the text is edited.
        deleteButton.setVisibility(View.GONE);

        // 监听输入变化，显示/隐藏删除按钮
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        });



        // 设置提交按钮
        Button positiveButton = (Button)layout.findViewById(R.id.netease_mpay_oversea__positive_button);
        positiveButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                String email = emailInput.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                    return;
                }

                // 邮箱格式验证
                if (!CommonUtils.isValidEmail(email)) {
                    showToast(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }

                // 保存邮箱
                putStored("account", email);
                ((TransferSession)loginInfo).setCredentials(email, null);
                // The address is saved and set as credentials with a null password before login
                // starts, so it stays stored even if login fails.
                onEmailSubmitted(email);
            }
        });

        return layout;
    }

    @Override
    public boolean onBackPressed() {
        // The system back press is always consumed and acts like the back button.
        controller.refreshPage();
        return true;
    }
}
