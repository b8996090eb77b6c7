/*
 * Runs a subclass's requestData off the main thread and delivers an ApiResult to a ResultCallback2
 * on the UI thread. startLogin uses a plain background runnable in guest mode and a ThreadUtils
 * task otherwise; both paths call doLogin, then clearSession and deliverResult. doLogin adds the
 * stored iso code and birthday to a LoginContext kept across calls. On ApiException2 it fills a
 * missing message, clears or invalidates stored login or device data depending on the error code,
 * and returns the error. deliverResult may open an age page for code 10015 and restart the login
 * once that page returns.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.ui.TransmissionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class BaseRequestTask<Data> {
    /**
     * Maps low numeric error codes to string resource ids; built once per instance by
     * initErrorMessages.
     */
    private HashMap<Integer, Integer> errorMessages;

    protected Activity activity;
    protected String appId;
    protected ResultCallback2<Data> callback;
    protected Callback2 loadingView;
    /**
     * Set through enableUnbind; with it, a code-100 guest error no longer logs the user out and
     * instead rewrites the alert code to 10001.
     */
    protected boolean unbindEnabled;
    /**
     * Set by bindSkip or enableBindSkip; with it, a code-2002 device logout error keeps the device
     * data and rewrites the alert code to 10001.
     */
    protected boolean bindSkipEnabled;
    /**
     * Makes startLogin choose LoginRunnable over LoginTask.
     */
    protected boolean guestEnabled;
    /**
     * Uid whose stored login is the only one resetUser logs out; when empty, that reset does
     * nothing.
     */
    private String targetAccount;
    /**
     * When false, deliverResult skips the 10015 page and reports the error the normal way.
     */
    protected boolean dialogEnabled;

    /**
     * Created by the first doLogin and reused afterwards, so userParams and the cached device
     * bundle persist between retries.
     */
    private LoginContext loginContext;

    protected BaseRequestTask(Activity activity, String appId, String targetAccount, ResultCallback2<Data> callback) {
        this.activity = activity;
        this.appId = appId;
        this.callback = callback;
        this.loadingView = null;
        this.guestEnabled = false;
        this.targetAccount = targetAccount;
        this.dialogEnabled = true;
        initErrorMessages();
    }

    /**
     * Appends iso_code and birthday from the shared policy stats to the context's params, skipping
     * empty values.
     */
    private void fillUserInfo(){
        if (loginContext == null){
            loginContext = new LoginContext(activity, appId);
        }
        String isoCode = SdkContext.getPolicy().getStats().isoCode;
        String date = SdkContext.getPolicy().getStats().birthday;

        if (!TextUtils.isEmpty(isoCode))
            loginContext.userParams.add(new NamedValue("iso_code", isoCode));
        if (!TextUtils.isEmpty(date))
            loginContext.userParams.add(new NamedValue("birthday", date));
    }

    /**
     * The guest path runs doLogin directly on a background thread and skips LoginTask's
     * pre-execute step, so hideLoading and onFinish are not called there.
     */
    public void startLogin() {
        if (guestEnabled) {
            ThreadUtils.runInBackground(new LoginRunnable());
        } else {
            new LoginTask().execute();
        }
    }

    // the tasks' callers start them under these names too
    public void execute() {
        startLogin();
    }

    public void start() {
        startLogin();
    }

    /**
     * Synchronized so that overlapping runs on one task instance take turns with loginContext. An
     * ApiException2 becomes an error result carrying e.errorCode, not info.code; other exceptions
     * propagate.
     */
    synchronized protected ApiResult<Data> doLogin() {
        fillUserInfo();
        try {
            Data data = requestData(loginContext);
            return new ApiResult<Data>().withData(data);
        } catch (ApiException2 e) {
            AlertInfo info = fillErrorMessage(e.getError());
            // The guest and device checks require the exception to also be an ErrorCodes instance;
            // the 2007 check below does not.
            boolean isGuestLogin = e instanceof ErrorCodes && ErrorCodes.isErrorCode100(e.errorCode);
            boolean isDeviceLogout = e instanceof ErrorCodes && ErrorCodes.isErrorCode2002(e.errorCode);
            boolean isUnbindSkip = unbindEnabled && isGuestLogin;
            boolean isBindSkip = bindSkipEnabled && isDeviceLogout;
            // A code-100 error whose alert carries tags takes precedence over every other branch,
            // including the skip flags; handleLogout has no case for GUEST_HAS_BOUND, so stored
            // data is left as it is.
            boolean isGuestHasBound = isGuestLogin && info.tags != null && info.tags.size() > 0;
            if (isGuestHasBound) {
                handleLogout(loginContext, ResetAction.GUEST_HAS_BOUND);
            } else {
                // Example: with bindSkipEnabled and code 2002, info.code becomes 10001 and
                // logoutDevice is skipped, while the returned result still carries 2002.
                if (isBindSkip || isUnbindSkip) {
                    info.code = 10001;
                } else if (isGuestLogin) {
                    handleLogout(loginContext, ResetAction.LOGOUT_USER);
                } else if (isDeviceLogout) {
                    handleLogout(loginContext, ResetAction.LOGOUT_DEVICE);
                } else if (ErrorCodes.isErrorCode2007(e.errorCode)){
                    LoginUser user = new ServiceFactory(activity,appId).getLoginService().getCurrentLogin();
                    if (user != null) {
                        user.valid = false;
                        new ServiceFactory(activity,appId).getLoginService().saveLogin(user);
                    }
                }
            }
            // Code 10004 resets the SDK context only when the network is connected, so offline
            // failures keep the existing state.
            if (info.isCode10004() && CommonUtils.NetworkUtil.isNetworkConnected(activity)){
                SdkContext.getInstance().reset(activity);
            }
            // Subclass hook that runs on the worker thread, before the result is delivered.
            onLoginError(info, loginContext);
            return new ApiResult<Data>().withError(e.errorCode, info);
        }
    }

    protected void bindSkip() {
        bindSkipEnabled = true;
    }

    protected void enableUnbind() {
        unbindEnabled = true;
    }

    protected void enableBindSkip() {
        bindSkipEnabled = true;
    }

    protected void enableGuest() {
        guestEnabled = true;
    }

    protected void hideLoading() {
        if (loadingView != null && !activity.isFinishing()) {
            loadingView.execute();
        }
    }

    protected BaseRequestTask setLoadingView(Callback2 loadingView) {
        this.loadingView = loadingView;
        return this;
    }

    private enum ResetAction {
        LOGOUT_USER,
        LOGOUT_ACCOUNT_NOT_EXIST,
        LOGOUT_DEVICE,
        GUEST_HAS_BOUND
    }

    /**
     * Saves the current login back only when it belongs to targetAccount.
     */
    private void restoreAccount(LoginContext context) {
        // 恢复账户到登录状态
        if (!TextUtils.isEmpty(targetAccount)) {
            LoginUser userInfo = context.storage.getLoginService().getCurrentLogin();
            if (userInfo != null && TextUtils.equals(userInfo.uid, targetAccount)) {
                context.storage.getLoginService().saveLogin(userInfo);
            }
        }
    }

    /**
     * 清除目标账号的登录信息
     */
    private void resetUser(LoginContext loginContext) {
        // Logs out only when the current login matches targetAccount, so a different account that
        // has since become current stays signed in.
        if (!TextUtils.isEmpty(targetAccount)) {
            LoginUser userInfo = loginContext.storage.getLoginService().getCurrentLogin();
            if (userInfo != null && TextUtils.equals(userInfo.uid, targetAccount)) {
                Logger3.logDebug("reset: logout:LOGOUT_USER");
                loginContext.storage.getLoginService().logout();
            }
        }
    }

    /**
     * GUEST_HAS_BOUND falls into the default branch and changes nothing.
     */
    private void handleLogout(LoginContext loginContext, ResetAction action) {
        switch (action) {
            case LOGOUT_USER:
                resetUser(loginContext);
                break;
            case LOGOUT_ACCOUNT_NOT_EXIST:
                restoreAccount(loginContext);
                break;
            case LOGOUT_DEVICE:
                logoutDevice(loginContext);
                break;
            default:
                break;
        }
    }

    private void logoutDevice(LoginContext context) {
        Logger3.logDebug("reset: logout:device");
        context.storage.getDeviceService().wipeDevice();
        context.storage.getLoginService().logout();
    }

    /**
     * Guarded by a lock on RequestExecutor.class; the null check makes later calls return at once.
     * Codes 1 to 5, 7 and 9 share the generic network error message, while 6 and 8 map to
     * certificate messages.
     */
    protected void initErrorMessages() {
        synchronized (RequestExecutor.class) {
            if (errorMessages != null) {
                return;
            }

            errorMessages = new HashMap<Integer, Integer>();
            errorMessages.put(4,
                    R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessages.put(5,
                    R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessages.put(2,
                    R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessages.put(3,
                    R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessages.put(1,
                    R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessages.put(6,
                    R.string.netease_mpay_oversea__login_network_err_no_perr_certificate);
            errorMessages.put(8,
                    R.string.netease_mpay_oversea__login_network_err_no_perr_certificate_date_error);
            errorMessages.put(7,
                    R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessages.put(9,
                    R.string.netease_mpay_oversea__login_fetch_config_network_error);
        }
    }

    /**
     * Unmapped codes fall back to the generic network error. For example, 8 yields the certificate
     * date message and 42 yields the generic one.
     */
    protected Integer getErrorMessage(int code) {
        Integer messageId = errorMessages.get(code);
        return messageId == null ? R.string.netease_mpay_oversea__login_fetch_config_network_error : messageId;
    }

    /**
     * Fills the message only when it is empty, so server-supplied text is kept; a null info is
     * returned unchanged.
     */
    protected AlertInfo fillErrorMessage(AlertInfo info) {
        if (info != null && TextUtils.isEmpty(info.message)) {
            info.message = getErrorText(info.getCode());
        }
        return info;
    }

    /**
     * The session is closed only for tasks that set a loading view.
     */
    protected void clearSession() {
        if (loadingView != null) {
            SessionManager3.getInstance().closeSession();
        }
    }

    /**
     * Runs on the UI thread. A null callback drops the result, including any 10015 page.
     */
    protected void deliverResult(ApiResult<Data> result, ResultCallback2<Data> callback) {
        if (callback == null) {
            return;
        }

        if (result.success) {
            callback.onSuccess(result.data);
        } else {
            boolean handled = false;
            AlertInfo error = result.error;
            // Code 10015, when dialogs are enabled, opens page 300 in the LOGIN_REGISTER_LVU
            // scene. On success the page stores the birthdate and iso code in the policy stats and
            // calls startLogin again, and fillUserInfo then sends those values.
            if (error != null && error.isCode10015() && dialogEnabled) {
                // Account switching is allowed on that page when there is no login context yet or
                // on first open.
                MpayLauncher.openFlowType33(activity, PageFactory.getPageName(300), new TransmissionData.LoginData(LoginScene.LOGIN_REGISTER_LVU, new LoginCallbackAdapter() {
                    @Override
                    public void onResult(String birthdate, String isoCode, MinorStatusInfo accountInfo) {
                        super.onResult(birthdate, isoCode, accountInfo);
                        SdkContext.getPolicy().getStats().isoCode = isoCode;
                        SdkContext.getPolicy().getStats().birthday = birthdate;
                        startLogin();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, int loginStatus) {
                        // Failure reports the original result code together with the page's own
                        // code and message.
                        callback.onFailed(result.code, new AlertInfo(errorCode, errorMessage));
                    }
                }).setAllowAccountSwitch(loginContext == null || loginContext.firstOpen));
                handled = true;
                // The subclass hook is told the code only on this page path.
                onErrorCode(error.getCode());
            }

            // Subclasses take over an error by returning true from handleCustomError; otherwise
            // onFailed receives the raw result.
            if (!handled && !handleCustomError(result.code, result.error, callback)) {
                callback.onFailed(result.code, result.error);
            }
        }
    }

    protected boolean handleCustomError(int code, AlertInfo info, ResultCallback2<Data> callback) {
        return false;
    }

    protected void onErrorCode(int code) {}

    protected void onFinish(){}

    protected String getErrorText(int code) {
        return ResourceUtil.getString(activity, getErrorMessage(code));
    }

    /**
     * Called under doLogin's lock on a worker thread; throwing ApiException2 produces an error
     * result.
     */
    protected abstract Data requestData(LoginContext loginContext) throws ApiException2;

    protected void onLoginError(AlertInfo errorInfo, LoginContext loginContext){}

    /**
     * onPreExecute runs before the background work, so hideLoading and onFinish fire as the
     * request starts, not when it ends.
     */
    private class LoginTask extends ThreadUtils<Void, Void, ApiResult<Data>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideLoading();
            onFinish();
        }

        @Override
        protected ApiResult<Data> doInBackground(Void... params) {
            return doLogin();
        }

        @Override
        protected void onPostExecute(ApiResult<Data> result) {
            super.onPostExecute(result);
            // Results for a missing or finishing activity are dropped without calling
            // clearSession.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            clearSession();
            deliverResult(result, callback);
        }
    }

    private class LoginRunnable implements Runnable {
        @Override
        public void run() {
            final ApiResult<Data> result = doLogin();
            // Without an activity, the result is dropped and no callback runs.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearSession();
                        deliverResult(result, callback);
                    }
                });
            }
        }
    }

    /**
     * Per-task request state: extra user params, storage services and a cached device bundle.
     */
    public static class LoginContext {
        public ArrayList<NameValue> userParams;
        public ServiceFactory storage;
        protected Activity activity;
        protected String appId;
        private SerializedBundle cachedDevice;
        /**
         * Read by deliverResult to allow account switching; it starts as true.
         */
        public boolean firstOpen = true;

        protected LoginContext(Activity activity, String appId) {
            this.activity = activity;
            this.appId = appId;
            userParams = new ArrayList<NameValue>();

            storage = new ServiceFactory(this.activity, this.appId);
        }

        /**
         * Returns the cached bundle while it has a session id and a payload. Otherwise it reloads
         * from storage and may fill the gaps over the network, all under a lock on
         * LoginContext.class so that contexts do not request at the same time.
         */
        public SerializedBundle fetchDevice() throws ApiException2 {
            synchronized (LoginContext.class) {
                if (cachedDevice == null || TextUtils.isEmpty(cachedDevice.sessionId) || !cachedDevice.hasPayload()) {
                    SerializedBundle bundle = storage.getDeviceService().getDevice();
                    if (bundle == null) {
                        bundle = new SerializedBundle();
                    }
                    Logger3.logDebug("fetchDevice--> local devid:"+bundle.sessionId+",isFirstOpen:"+SdkContext.getSettings().isFirstOpenChecked());
                    // shouldUpdate is false only when the first-open check is done and policy data
                    // is not ready. In that case gaps stay unfilled, and because an incomplete
                    // bundle fails the check above, the next call tries again.
                    boolean shouldUpdate = !(SdkContext.getSettings().isFirstOpenChecked()&& !SdkContext.getPolicy().isDataReady());
                    if (TextUtils.isEmpty(bundle.sessionId) && shouldUpdate) {
                        // A failed device id request propagates as ApiException2, and nothing is
                        // cached.
                        NamedData data = new RequestExecutor<NamedData>(activity, appId, this).execute(new DeviceIdRequest());
                        Logger3.logDebug("fetchDevice--> network devid:" + bundle.sessionId);
                        bundle.sessionId = data.name;
                        bundle.payload = data.data;
                        storage.getDeviceService().saveDevice(bundle);
                    } else if (!bundle.hasPayload() && shouldUpdate) {
                        // A failed key request is only logged; the bundle without a payload is
                        // still cached and retried on the next call.
                        try {
                            RawPayload data = new RequestExecutor<RawPayload>(activity, appId, this).execute(new EncKeyRequest(bundle.sessionId));
                            Logger3.logDebug("fetchDevice--> network enckey:" + Arrays.toString(bundle.payload));
                            bundle.payload = data.data;
                            storage.getDeviceService().saveDevice(bundle);
                        } catch (ApiException2 ee) {
                            Logger3.logException(ee);
                        }
                    }
                    cachedDevice = bundle;
                }
            }
            Logger3.logDebug("fetchDevice--> devid:"+cachedDevice.sessionId);

            return cachedDevice;
        }
    }
}
