/*
 * Lets a worker thread wait for web verification. verify posts a VerifyTask to the UI thread,
 * which launches WebVerifyPage, and then waits on a shared lock. The page's callback records the
 * outcome under the same lock and notifies the waiter, so verify returns the result or throws.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.AlerterType;
import com.netease.mpay.oversea.ApiException2;
import com.netease.mpay.oversea.ErrorCodes;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.Logger3;

public class WebVerifier {
    private Activity activity;
    private AlertInfo error;
    /**
     * This monitor is shared by verify and the callbacks. new Boolean creates a distinct object,
     * so the lock is not the shared Boolean.TRUE instance.
     */
    private final Boolean lock;
    private boolean verified;
    private String verifyResult;

    public interface VerifyCallback {
        void onSuccess(String verifyResult);
        void onCancel();
        void onError(AlertInfo error);
    }

    public WebVerifier(AlertInfo error, Activity activity) {
        this.activity = activity;
        this.lock = new Boolean(true);
        this.verified = false;
        this.verifyResult = null;
        this.error = error;
    }

    /**
     * 在后台线程阻塞，直到网页验证结束
     * @param url 验证页地址，为空时抛出 NullPointerException
     * @return 可空
     * @throws ApiException2 验证被取消或失败时抛出
     */
    public String verify(String url) throws ApiException2 {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException();
        }

        activity.runOnUiThread(new VerifyTask(url));

        synchronized (lock) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
                Logger3.logException(e);
            }
        }
        // A cancel leaves verified false, so it ends like an error. The stored AlertInfo is the
        // constructor's unless onError replaced it, and it is thrown in ErrorCodes with its
        // alerter set to NO_ALERTER.
        if (verified) {
            return verifyResult;
        } else {
            this.error.alerter = AlerterType.NO_ALERTER;
            throw new ErrorCodes(this.error);
        }
    }

    /**
     * Runs on the UI thread; text is the verification URL handed to the page together with the
     * callbacks that wake verify.
     */
    private class VerifyTask implements Runnable {
        private String text;

        public VerifyTask(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(text, LoginScene.DYNAMIC_WEB, new VerifyCallback() {
                @Override
                public void onSuccess(String verifyResult) {
                    synchronized (lock) {
                        verified = true;
                        WebVerifier.this.verifyResult = verifyResult;
                        lock.notify();
                    }
                }

                @Override
                public void onCancel() {
                    synchronized (lock) {
                        lock.notify();
                    }
                }

                @Override
                public void onError(AlertInfo error) {
                    synchronized (lock) {
                        verified = false;
                        WebVerifier.this.error = error;
                        lock.notify();
                    }
                }
            }));
        }
    }
}
