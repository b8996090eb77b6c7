/*
 * Runs a single runtime permission request in its own activity and reports the outcome as a
 * boolean to a PermissionCallback. launchWithOption parks the callback in a static map keyed by
 * its hash code and passes that key, the permission and an is_option flag in the launch intent.
 * onCreate takes the callback back out and starts checkPermission. The check either shows a
 * rationale dialog before the system request or, once a request was made before and no rationale
 * is due, goes straight to the denied path. The system result, a return from app settings, or
 * onStop after a retry each report to the callback and finish the activity; is_option picks the
 * messages and whether a denial offers app settings.
 */
package com.netease.mpay.oversea.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.CommonUtils;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.MpayLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.SdkConfigStore;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SessionFlags;
import com.netease.mpay.oversea.UiUtils;
import com.netease.mpay.oversea.widget.DialogHelper;

public class PermissionPage extends BaseUiHandler {


    /**
     * Set when the user accepts the retry dialog; it is saved across recreation under
     * RETRY_SETTING and makes onStop report and finish.
     */
    private boolean retryRequested = false;

    private String retryMessage;
    private String refuseMessage;
    private String rationaleMessage;
    private PermissionCallback callback;
    /**
     * Static so that callbacks outlive the hand-off to the launched activity; entries are keyed by
     * hashCode and removed once read, and two callbacks with equal hash codes share one slot, the
     * later replacing the earlier.
     */
    private static SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<>();
    private String sessionId;
    private boolean isOption = false;
    private String permission;

    public PermissionPage(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            retryRequested = savedInstanceState.getBoolean("RETRY_SETTING", false);
        }
        Intent intent = activity.getIntent();
        // -1 means no callback was registered, because launchWithOption adds extras only for a
        // non-null callback.
        int hashCode = intent.getIntExtra("callback_id", -1);
        if (hashCode != -1) {
            callback = pendingCallbacks.get(hashCode);
            pendingCallbacks.remove(hashCode);
        }
        sessionId = SdkContext.getInstance().getGameId();
        // is_option defaults to true when the extra is absent.
        isOption = intent.getBooleanExtra("is_option", true);
        permission = intent.getStringExtra("permission");
        // With no permission to ask for, the page reports false and closes at once.
        if (TextUtils.isEmpty(permission)) {
            if(callback != null) {
                callback.onResult(false);
            }
            activity.finish();
            return;
        }
        checkPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleRequestResult(requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger3.logDebug("onActivityResult:enter");
        // Any activity result, such as the return from app settings opened with request 102,
        // re-checks the permission itself instead of reading the result code, then reports and
        // finishes.
        boolean ret = CommonUtils.hasPermission(activity, permission);
        if (ret) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            if(isOption) {
                refuseMessage = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__permission_refuse);
            } else {
                refuseMessage = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__permission_album_refuse);
            }
            Toast.makeText(activity, refuseMessage, Toast.LENGTH_LONG).show();
            if (callback != null) {
                callback.onResult(false);
            }
        }
        activity.finish();
    }

    private void checkPermission() {
        boolean showPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        Logger3.logDebug("checkPermission:" + showPermissionRationale + ", hasRequestPermission:" + SdkContext.getSettings().hasRequestPermission);
        // A request has already been made and the system offers no rationale now, so the rationale
        // dialog and the system request are skipped and the denied path runs.
        if(SdkContext.getSettings().hasRequestPermission && !showPermissionRationale) {
            handleDenied();
            return;
        }
        String neg_text;
        // Both branches use the same button text; only the rationale message differs.
        if(isOption) {
            rationaleMessage = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__permission_rationale);
            neg_text = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
        } else {
            rationaleMessage = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__permission_album);
            neg_text = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
        }
        DialogHelper.DialogBuilder.createSingleButtonDialog(activity, rationaleMessage, neg_text, (Dialog, which) -> {
            // Remember that the permission has been requested once
            ServiceFactory accountRepository = new ServiceFactory(activity, sessionId);
            SdkConfigStore sdkConfigStore = accountRepository.getSdkConfigService();
            SessionFlags flags = sdkConfigStore.getConfig();
            // The stored flags get passportEnabled from the first-open setting and guestAllowed
            // set to true. That true is then copied into hasRequestPermission, so the next
            // checkPermission sees a prior request.
            flags.passportEnabled = SdkContext.getSettings().isFirstOpenFlag();
            flags.guestAllowed = true;
            sdkConfigStore.saveConfig(flags);
            SdkContext.getSettings().hasRequestPermission = flags.guestAllowed;
            requestPermission();
        }).show();
    }

    private void requestPermission() {
        // Request code 101 is the one handleRequestResult treats as this request; results with any
        // other code are reported as a denial.
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                101);
    }

    /**
     * Reached only for non-option requests. Confirming opens app settings with request 102, and
     * the answer comes back through onActivityResult; cancelling reports false and closes.
     */
    private void showRefuseDialog() {
        refuseMessage = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__permission_album_refuse);
        String neg_text = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
        String pos_text = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
        DialogHelper.DialogBuilder.createDialog(activity, refuseMessage, pos_text, (Dialog, which) -> {
            UiUtils.openAppSettings(activity, 102);
        }, neg_text, (Dialog, which) -> {
            if (callback != null) {
                callback.onResult(false);
            }
            activity.finish();
        }).show();
    }

    private void handleRequestResult(int requestCode, int[] grantResults) {
        if (requestCode == 101) {
            // Granted only when the first result entry is PERMISSION_GRANTED; a null or empty
            // array counts as denied.
            if (grantResults != null
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (callback != null) {
                    callback.onResult(true);
                }
                activity.finish();
            } else if (!retryRequested && SdkContext.getInstance().isSettingsFlagSet() &&
                    ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            permission)) {
                // This branch offers one retry only when none was offered yet, the settings flag
                // is set and the system would still show a rationale.
                String op_text_cancel;
                String op_text_submit;
                if(isOption) {
                    retryMessage = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__permission_rationale);
                    op_text_cancel = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
                    op_text_submit = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_retry);
                } else {
                    retryMessage = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__permission_album_retry);
                    op_text_cancel = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
                    op_text_submit = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_retry);
                }
                DialogHelper.DialogBuilder.createDialog(activity, retryMessage, op_text_submit, (Dialog, which) -> {
                    requestPermission();
                    // Marks the single retry as used, so a second denial falls through to the
                    // toast branch and onStop will report the current grant state.
                    retryRequested = true;
                }, op_text_cancel, (Dialog, which) -> {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    activity.finish();
                }).show();
            } else {
                // Final denial: a toast with the option or album refusal text, then false is
                // reported.
                if(isOption) {
                    refuseMessage = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__permission_refuse);
                } else {
                    refuseMessage = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__permission_album_refuse);
                }
                Toast.makeText(activity, refuseMessage, Toast.LENGTH_LONG).show();
                if (callback != null) {
                    callback.onResult(false);
                }
                activity.finish();
            }
        } else {
            // Any other request code is reported as a denial.
            if (callback != null) {
                callback.onResult(false);
            }
            activity.finish();
        }
    }

    private void handleDenied() {
        // Option requests end quietly with false; non-option requests get the app-settings offer
        // from showRefuseDialog.
        if(isOption) {
            finishWithResult();
        } else {
            showRefuseDialog();
        }
    }

    private void finishWithResult() {
        if (callback != null) {
            callback.onResult(false);
        }
        activity.finish();
    }

    @Override
    public void onStop() {
        // Only after a retry, and only while the activity is not already finishing, does stopping
        // report the current grant state and close the page; otherwise onStop does nothing.
        if (!retryRequested || activity.isFinishing()) {
            return;
        }
        if (callback != null) {
            callback.onResult(CommonUtils.hasPermission(activity, permission));
        }
        activity.finish();
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        if(outState == null) {
            return;
        }
        // The key matches the one read back in onCreate and onRestoreState.
        outState.putBoolean("RETRY_SETTING", retryRequested);
    }

    @Override
    public void onRestoreState(Bundle inState) {
        super.onRestoreState(inState);
        if(inState == null) {
            return;
        }
        retryRequested = inState.getBoolean("RETRY_SETTING", false);
    }

    public static void launch(Activity activity, final PermissionCallback callback) {
        // The default entry point asks for WRITE_EXTERNAL_STORAGE with the option messages.
        launchWithOption(activity, true, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);
    }

    public static void launchWithOption(Activity activity, boolean isOption, final String permission, final PermissionCallback callback) {
        Intent intent = new Intent();
        // A null callback leaves the intent without extras, so the launched page finds no
        // permission and finishes at once.
        if (callback != null) {
            pendingCallbacks.put(callback.hashCode(), callback);
            intent.putExtra("is_option", isOption);
            intent.putExtra("callback_id", callback.hashCode());
            intent.putExtra("permission", permission);
        }
        MpayLauncher.launchIntentWithType(activity, 20, intent);
    }
    public interface PermissionCallback {
        void onResult(boolean value);
    }
}
