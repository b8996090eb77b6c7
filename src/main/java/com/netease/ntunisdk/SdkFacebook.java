/*
 * Connects a game-facing SDK base class to the Facebook Android SDK for login, account and friend
 * queries, sharing to Facebook, Messenger and Instagram, live-stream setup and consent-driven
 * event logging. Many entry points go through checkSession, which either reuses the current access
 * token when it holds the required permissions or starts a Facebook login, then runs a
 * SessionCallback that issues asynchronous Graph requests. Results come back through base-class
 * completion hooks such as loginDone, shareFinished and the query finish methods, or as JSON
 * strings passed to extendFuncCall. init creates the CallbackManager that login and dialog
 * callbacks are registered on, and sdkOnActivityResult must receive activity results for those
 * callbacks and the request-code handlers to fire. State is shared through string properties on
 * this instance and on the SdkMgr singleton.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel implementation reported as "facebook_sdk". Every asynchronous path ends in exactly one
 * base-class hook or extendFuncCall reply when it completes normally, so callers can wait on those
 * hooks.
 */
public class SdkFacebook extends SdkBase {

    /**
     * sdk version
     */
    private static final String SDK_VERSION = "15.1.0";

    /**
     * log tag
     */
    private static final String TAG = "UniSDK SdkFacebook";

    /**
     * request code of share to facebook messenger
     */
    private final static int REQUEST_CODE_SHARE_TO_MESSENGER = Math.abs(TAG.hashCode()) % 65535;
    /**
     * The three request codes are consecutive. The hash of the fixed tag reduced modulo 65535
     * gives a value from 0 to 65534 for Messenger sharing, plus one for page-like and link
     * intents, plus two for the direct Facebook share intent. sdkOnActivityResult matches results
     * against these exact values.
     */
    private final static int REQUEST_CODE_LIKE = REQUEST_CODE_SHARE_TO_MESSENGER + 1;

    /**
     * request code of share to facebook through intent
     */
    private final static int REQUEST_CODE_SHARE_TO_FB_INTENT = REQUEST_CODE_LIKE + 1;

    /**
     * Reuses the code InstagramShare starts its activity with, so share2InstagramCallback can
     * recognise that result here.
     */
    private final static int REQUEST_CODE_SHARE_INSTAGRAM_STORY = InstagramShare.CODE;

    /**
     * Method identifiers accepted by extendFunc. getUserInfo also echoes the first one as
     * "methodId" in its reply.
     */
    private static final String METHOD_GET_USERINFO = "getFacebookUserInfo";
    private static final String METHOD_GET_SET_STREAM_TITLE = "setFBStreamTitle";

    /**
     * Consent-related method identifiers. extendFunc compares them case-sensitively, unlike the
     * two identifiers above.
     */
    private static final String CMP_ON_UPDATE_CONSENT = "cmpOnUpdateConsent";
    private static final String ON_PROTOCOL_LIST_CHANGED_CB = "onProtocolListChangedCallback";

    /**
     * callback of facebook
     */
    private AccessTokenTracker accessTokenTracker;
    /**
     * Created in init with an empty handler and stopped in exit. Only its lifecycle matters here.
     */
    private ProfileTracker profileTracker;
    /**
     * Created in init. Every LoginManager, ShareDialog, MessageDialog and GameRequestDialog
     * callback in this class is registered on it, and those callbacks fire only after
     * sdkOnActivityResult forwards the matching result to it.
     */
    private CallbackManager callbackManager;
    /**
     * Set to true by extendFunc just before queryMyAccount or queryFriendListInGame, so the finish
     * overrides reply through extendFuncCall instead of the base hooks. Each finish resets it to
     * false. Because one flag serves both queries, the first finish to arrive also clears it for
     * the other.
     */
    private boolean frdApiFromExtFunc = false;
    /**
     * fbCallback is used for ShareDialog results and mgCallback for MessageDialog results. They
     * differ only in the toast text shown on errors.
     */
    private final FbCallback fbCallback = new FbCallback();
    private final MgCallback mgCallback = new MgCallback();
    /**
     * constructor of Sdk
     */
    public SdkFacebook(final Context context) {
        // The stored context is later cast to Activity by login, dialog and intent paths, so those
        // paths need an Activity here.
        super(context);
        UniSdkUtils.i(TAG, "SdkFacebook constructed");
    }

    /**
     * Graph permission names passed to checkSession. BASIC is used for login and profile reads,
     * USER_FRDS for friend queries, USER_LIKES for the likes query, and PUBLISH_VIDEO for the
     * publish login before creating a live video.
     */
    private static final class Permission {
        static final String PUBLISH_VIDEO = "publish_video";
        static final String USER_FRDS = "user_friends";
        static final String USER_LIKES = "user_likes";

        static final String[] BASIC = new String[]{"public_profile"};
    }

    public void setFloatBtnVisible(boolean bShow) {
    }

    /**
     * 检查是否拥有了某个权限
     * @param accessToken
     * @param perms
     * @return
     */
    private boolean permissionEnough(AccessToken accessToken, String... perms) {
        // A null token means no one is logged in, so the method returns false and checkSession
        // goes on to start a login.
        if (accessToken == null) {
            return false;
        }
        // When GLOBAL_BOUND_IDS is set, the cached token must belong to one of the listed ids, or
        // the session is logged out and treated as insufficient, which forces a fresh login. The
        // check is a substring test on the whole property string.
        String boundChannelPros = SdkMgr.getInst().getPropStr("GLOBAL_BOUND_IDS", null);
        if (!TextUtils.isEmpty(boundChannelPros) && !boundChannelPros.contains(accessToken.getUserId())) {
            LoginManager.getInstance().logOut();
            return false;
        }
        // With no permissions requested, any non-null token that passes the bound-id check is
        // accepted.
        if (perms == null || perms.length == 0) {
            return true;
        }
        Set<String> owning = accessToken.getPermissions();
        UniSdkUtils.i(TAG, "permissionEnough: " + Arrays.toString(perms));
        UniSdkUtils.i(TAG, "owning: " + owning);
        boolean enough = true;
        // Once one permission is missing the result stays false. For example, requesting
        // {public_profile, user_friends} while owning {public_profile} goes true, then false.
        for (String t : perms) {
            enough = enough ? owning.contains(t) : false;
        }
        return enough;
    }

    /**
     * 当登录成功时在内部处理相关操作的地方，如缓存用户session
     * @param accessToken
     */
    private void dealOnSuccess(AccessToken accessToken) {
        // A null token, for instance one reported by the token tracker on logout, leaves every
        // property untouched.
        if (accessToken != null) {
            String fbid = accessToken.getUserId();
            UniSdkUtils.d(TAG, "fbid=" + fbid);
            // The user id is written both to this instance and to SdkMgr, so code reading either
            // store sees the same uid under FB_UID and CHANNEL_UID.
            setPropStr("FB_UID", fbid);
            setPropStr("CHANNEL_UID", fbid);

            SdkMgr.getInst().setPropStr("FB_UID", fbid);
            SdkMgr.getInst().setPropStr("CHANNEL_UID", fbid);
            // The raw access token goes only to the global store, and getMyInfo writes it there
            // again after the profile request.
            SdkMgr.getInst().setPropStr("FB_SESSION", accessToken.getToken());
        }
    }

    /**
     * interaction with the user
     *
     * @param cb
     * @param bRead
     * @param perms
     */
    private void checkSession(final SessionCallback cb, final boolean bRead, final String... perms) {
        // Either completes synchronously with a LoginResult built from the cached token, or
        // registers a login callback and opens the Facebook login UI, so the callback may run now
        // or after an activity result.
        UniSdkUtils.i(TAG, "checkSession, bRead=" + bRead);

        // Reapplied here so a change to ENABLE_LDU takes effect before each login attempt.
        setLDU();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        UniSdkUtils.i(TAG, "getCurrentAccessToken: " + accessToken);
        /**
         * 暂时未登录的情况也走到这边来弹框
         */
        if (!permissionEnough(accessToken, perms)) {
        } else {
            // The token already satisfies the request, so no UI is shown. FB_UID is filled only
            // when it is still empty, which covers a restored token whose uid was never recorded.
            UniSdkUtils.i(TAG, "no more auth");
            if (TextUtils.isEmpty(getPropStr("FB_UID", null))) {
                dealOnSuccess(accessToken);
            }

            // A LoginResult is rebuilt from the cached token, so callbacks always receive the same
            // shape whether or not a login happened.
            cb.call(new LoginResult(accessToken, accessToken.getPermissions(), accessToken.getDeclinedPermissions()));
            return;
        }

        // Registered on the shared callbackManager each time a login is needed. Cancel and error
        // report through loginDone (code 1 for cancel, 10 for error) after logging out and
        // clearing common properties, even when the caller was a share or friend query.
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        UniSdkUtils.d(TAG, "checkSession onSuccess, result=" + loginResult);

                        AccessToken accessToken = loginResult.getAccessToken();
                        // The uid and session are recorded before the caller's callback runs, so
                        // the callback can read FB_UID and FB_SESSION.
                        dealOnSuccess(accessToken);

                        cb.call(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        UniSdkUtils.d(TAG, "on login callback, login cancelled");

                        LoginManager.getInstance().logOut();
                        resetCommonProp();

                        loginDone(1);
                    }

                    @Override
                    public void onError(FacebookException e) {

                        UniSdkUtils.d(TAG, "on login callback, login failed, errorMsg=" + e.getMessage());

                        LoginManager.getInstance().logOut();
                        resetCommonProp();

                        loginDone(10);
                    }
                });
        // perms is the varargs array from the callers, all of which pass at least one permission.
        List<String> permList = Arrays.asList(perms);
        // bRead chooses between read and publish login. Only getRtmp passes false, to request
        // publish_video.
        if (bRead) {
            // user_friends etc.
            LoginManager.getInstance().logInWithReadPermissions((Activity) myCtx, permList);
        } else {
            // publish_video etc.
            LoginManager.getInstance().logInWithPublishPermissions((Activity) myCtx, permList);
        }
    }

    /**
     * init sdk
     */
    @Override
    public void init(OnFinishInitListener listener) {
        // Completes immediately. The features are advertised to the base class, Facebook SDK
        // initialisation is ensured, and the callback manager and trackers are set up before
        // finishInit is reported.
        UniSdkUtils.i(TAG, "init");

        setPropInt("FEATURE_HAS_SHARE", 1);
        setPropInt("FEATURE_HAS_FRIEND", 1);
        setPropInt("FEATURE_HAS_LOGOUT", 1);
        // Enables the Instagram branch that share selects for channel 307.
        setFeature("SHARE_WITH_307", true);
        setLDU();

        // Initialises the Facebook SDK with the application context only when it is not already
        // initialised, so repeated init calls do not reinitialise it.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(myCtx.getApplicationContext());
        }
        // create callback manager
        callbackManager = CallbackManager.Factory.create();

        // Any token change, including ones made by the Facebook SDK itself, refreshes FB_UID,
        // CHANNEL_UID and FB_SESSION through dealOnSuccess.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                dealOnSuccess(currentAccessToken);
            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };

        // Reported synchronously with code 0. Nothing in init waits on the network.
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    /**
     * ENABLE_LDU defaults to 1, so the "LDU" data-processing option stays on unless the global
     * property is set to 0. Any nonzero value enables it, and an empty options array turns it off.
     */
    private void setLDU() {
        boolean ENABLE_LDU = SdkMgr.getInst().getPropInt("ENABLE_LDU", 1) != 0;
        if (ENABLE_LDU) {
            UniSdkUtils.i(TAG, "ENABLE_LDU：true");
            FacebookSdk.setDataProcessingOptions(new String[] { "LDU" }, 0 , 0);
        } else {
            UniSdkUtils.i(TAG, "ENABLE_LDU：false");
            FacebookSdk.setDataProcessingOptions(new String[] {});
        }
    }
    @Override
    protected String specialShareChannel(ShareInfo shareInfo) {
        final int channel = shareInfo.getShareChannel();
        if (channel == 108
                || channel == 307
                || channel == 115
                || channel == 116) {
            // fb share
            return getChannel();
        }

        return super.specialShareChannel(shareInfo);
    }

    /**
     * login
     */
    @Override
    public void login() {
        // Passes true so the profile request finishes with loginDone(0) instead of a callback.
        UniSdkUtils.i(TAG, "login");
        getMyInfo(true, null);
    }

    private interface MyInfoCallback {
        void done(Object obj);
    }

    /**
     * Logs in with BASIC read permission if needed, then fetches /me. It ends either in
     * loginDone(0) or in call.done with the response JSON, never both, because of the else-if
     * below.
     */
    private void getMyInfo(boolean loginDoneOnFinish, final MyInfoCallback call) {
        checkSession(new SessionCallback() {
            @Override
            public void call(LoginResult loginResult) {
                // get the user info
                GraphRequest graphRequest = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse response) {

                                UniSdkUtils.d(TAG, "on login callback, login successfully: " + jsonObject);
                                UniSdkUtils.d(TAG, "on login callback, login successfully: " + response);

                                // Profile fields are optional. optString yields "" for a missing
                                // email or name, and hometown is read only when present.
                                if (response != null) {
                                    JSONObject jsonObject2 = response.getJSONObject();
                                    if (jsonObject2 != null) {
                                        UniSdkUtils.i(TAG, "UEMAIL=" + jsonObject2.optString("email") + ", USR_NAME=" + jsonObject2.optString("name"));

                                        SdkMgr.getInst().setPropStr("UEMAIL", jsonObject2.optString("email"));
                                        SdkMgr.getInst().setPropStr("USR_NAME", jsonObject2.optString("name"));

                                        // 没有填地址，会报空指针
                                        if (jsonObject2.optJSONObject("hometown") != null){
                                            JSONObject jsonObject3 = jsonObject2.optJSONObject("hometown");
                                            SdkMgr.getInst().setPropStr("UHOMETOWN", jsonObject3.optString("name"));
                                            UniSdkUtils.i(TAG, "UHOMETOWN=" + jsonObject3.optString("name"));
                                        }
                                    }
                                }

                                // UIN and SESSION come from the token whatever the Graph response
                                // held, so login still succeeds when the profile request fails.
                                AccessToken accessToken = loginResult.getAccessToken();

                                setPropStr("UIN", accessToken.getUserId());
                                setPropStr("SESSION", accessToken.getToken());

                                SdkMgr.getInst().setPropStr("FB_SESSION", accessToken.getToken());

                                // The login state is set before loginDone or the callback, so both
                                // see the user as logged in.
                                setLoginStat(1);
                                if (loginDoneOnFinish) {
                                    loginDone(0);
                                } else if (call != null)
                                    call.done(response == null ? null : response.getJSONObject());
                            }
                        }
                );
                Bundle bundle = new Bundle();
                // The picture is requested at 200 by 200, and queryMyAccount reads its URL from
                // picture.data.url.
                bundle.putString("fields", "id,name,email,hometown,likes,picture.height(200).width(200)");
                graphRequest.setParameters(bundle);
                graphRequest.executeAsync();
            }
        }, true, Permission.BASIC);
    }

    private void getUserInfo() {
        // The current token is cleared right after the refresh request, so the following
        // checkSession finds no token and always goes through a Facebook login.
        AccessToken.refreshCurrentAccessTokenAsync();
        AccessToken accessToken  = AccessToken.getCurrentAccessToken();
        UniSdkUtils.i(TAG, "getCurrentAccessToken: " + accessToken);
        if (accessToken != null) {
            AccessToken.setCurrentAccessToken(null);
        }

        checkSession(new SessionCallback() {
            @Override
            public void call(LoginResult loginResult) {
                // The fresh token is published as FACEBOOK_TOKEN before the user lookup, so it is
                // available even if the lookup fails.
                SdkMgr.getInst().setPropStr("FACEBOOK_TOKEN", loginResult.getAccessToken().getToken());
                UniSdkUtils.i(TAG, "/FACEBOOK_TOKEN updated");


                // GET on "/<userId>/" with no fields parameter. Only id, name and picture are read
                // from the reply.
                GraphRequest meRequest = new GraphRequest(loginResult.getAccessToken(), "/" + loginResult.getAccessToken().getUserId() + "/", null, HttpMethod.GET, new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        UniSdkUtils.i(TAG, "/user info: " + response);
                        try {
                            if (response != null) {
                                JSONObject jsonObject = response.getJSONObject();
                                UniSdkUtils.i(TAG, "/jsonObject: " + jsonObject.toString());
                                if (jsonObject != null) {
                                    // The values are kept in the id, name and picture fields and
                                    // returned as JSON with methodId getFacebookUserInfo and
                                    // respCode 0. Any exception is only printed, so no reply is
                                    // sent in that case.
                                    id = jsonObject.optString("id");
                                    name = jsonObject.optString("name");
                                    picture = jsonObject.optString("picture");

                                    JSONObject res = new JSONObject();
                                    res.putOpt("methodId", METHOD_GET_USERINFO);
                                    res.putOpt("respCode", 0);
                                    res.putOpt("respMsg", "");
                                    res.putOpt("id", id);
                                    res.putOpt("name", name);
                                    res.putOpt("picture", picture);

                                    extendFuncCall(res.toString());

                                    UniSdkUtils.i(TAG, "/live_user_info: " + res.toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                meRequest.executeAsync();

            }
        }, true, Permission.BASIC);
    }
    /**
     * Set by the setFBStreamTitle extend method. When non-empty it takes priority over ShareInfo's
     * title in getRtmp.
     */
    private String live_title = "";
    /**
     * Hold the last successful getUserInfo result. They are also echoed in that reply.
     */
    private String id = "";
    private String name = "";
    private String picture = "";
    /**
     * get login session
     */
    @Override
    public String getLoginSession() {
        // Returns the literal "not_login" instead of null when no one is logged in.
        if (hasLogin()) {
            return getPropStr("SESSION");
        }
        return "not_login";
    }

    /**
     * get login uid
     */
    public String getLoginUid() {
        // Returns an empty string when logged out, otherwise the uid stored by getMyInfo.
        if (!hasLogin()) {
            return "";
        }
        return getPropStr("UIN");
    }

    /**
     * check order
     */
    @Override
    public void checkOrder(OrderInfo orderInfo) {
        // Only logs and sends no completion for the order.
        UniSdkUtils.i(TAG, "no function for " + "checkOrder");
    }

    /**
     * exit
     */
    @Override
    public void exit() {

        // The trackers are stopped before the base exit so they no longer write uid properties.
        UniSdkUtils.i(TAG, "exit");

        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }

        if (profileTracker != null) {
            profileTracker.stopTracking();
        }

        super.exit();
    }

    /**
     * sdk on pause
     */
    @Override
    public void sdkOnPause() {

    }

    /**
     * sdk on resume
     */
    @Override
    public void sdkOnResume() {

    }

    /**
     * open manager
     * this is an empty func
     */
    @Override
    public void openManager() {

    }

    /**
     * this is an empty func
     */
    @Override
    public void upLoadUserInfo() {

    }

    /**
     * on activity result
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Sends the result to the Facebook callback manager first, then lets each share helper
        // check for its own request code.
        UniSdkUtils.i(TAG, "sdkOnActivityResult");

        UniSdkUtils.d(TAG, "requestCode=" + requestCode);
        UniSdkUtils.d(TAG, "resultCode=" + resultCode);

        // callback manager
        if (callbackManager != null) {
            // Login, share-dialog, Messenger-dialog and game-request callbacks are delivered from
            // here, so skipping this call leaves those flows without completion.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        share2FbLikeCallback(requestCode, resultCode);
        share2FbMessengerCallback(requestCode);
        share2FbIntentCallback(requestCode);
        share2InstagramCallback(requestCode);
    }

    /**
     * share to third party
     *
     * @param shareInfo
     */
    @Override
    public void share(final ShareInfo shareInfo) {

        UniSdkUtils.i(TAG, "share");
        UniSdkUtils.d(TAG, "shareInfo=" + shareInfo);
        setLDU();
        // A missing ShareInfo is reported as a failed share at once.
        if (shareInfo == null) {
            UniSdkUtils.i(TAG, "shareInfo is null");
            shareFinished(false);
            return;
        }

        final int shareChannel = shareInfo.getShareChannel();


        // Channel 115 goes to Messenger, 116 to the page-like flow, 307 to Instagram, and every
        // other channel to the Facebook share path.
        if (115 == shareChannel) {
            share2FacebookMessenger(shareInfo);
            return;
        } else if (116 == shareChannel) {
            share2FbLikeNew(shareInfo);
            return;
        } else if (307 == shareChannel) {
            // InstagramShare receives this object for reporting. Its activity result comes back
            // through share2InstagramCallback.
            InstagramShare.share((Activity) myCtx, shareInfo, this);
            return;
        }

        share2Facebook(shareInfo);
    }


    private void share2Facebook(final ShareInfo shareInfo) {
        UniSdkUtils.i(TAG, "share2Facebook");

        String type = shareInfo.getType();

        // Computed once before the type branches, although only the plain share branches use it.
        boolean hasInstallApp = hasInstallApp("com.facebook.katana");


        // Invites are served as game requests, so both types end in gameReq.
        if("TYPE_INVITE".equals(type)) {
            UniSdkUtils.w(TAG, "TYPE_INVITE is no longer supported in FACEBOOK, use TYPE_GAME_REQUEST instead. Any AppInvite will lead to GameRequest");
            gameReq(shareInfo);
        }
        else if("TYPE_GAME_REQUEST".equals(type)) {
            gameReq(shareInfo);
        }
        else if("TYPE_GET_RTMP".equals(type)) {
            getRtmp(shareInfo);
        }
        else if ("TYPE_CLEAR_TOKEN".equals(type)) {
            clearToken();
        }
        else if (hasInstallApp) {
            doShareActions(shareInfo);
        } else {
            checkSession(new SessionCallback() {
                @Override
                public void call(LoginResult loginResult) {
                    doShareActions(shareInfo);
                }
            }, true, Permission.BASIC);
        }
    }

    private void share2FacebookThroughIntent(final ShareInfo shareInfo) {
        UniSdkUtils.i(TAG, "share2FacebookThroughIntent");

        // 获取请求类型
        String type = shareInfo.getType();
        // 准备分享
        Intent share_intent = new Intent();
        // Builds an ACTION_SEND aimed at the Facebook app's share component, with title and
        // subject from ShareInfo.
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.putExtra(Intent.EXTRA_TITLE, shareInfo.getTitle());
        share_intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getDesc());
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 指定页面
        ComponentName mComponentName = new ComponentName("com.facebook.katana",
                "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
        share_intent.setComponent(mComponentName);

        // 根据类型来分享对应的类容分享
        if ("TYPE_LINK".equalsIgnoreCase(type)) {
            share_intent.putExtra(Intent.EXTRA_TEXT, "" + shareInfo.getLink());
            share_intent.setType("text/plain");
        } else if ("TYPE_IMAGE".equalsIgnoreCase(type)) {
            final String imageUrl = shareInfo.getImage();
            if (TextUtils.isEmpty(imageUrl)) {
                UniSdkUtils.e(TAG, "use ShareInfo.setImage(path) to set your image path to share");
                return;
            }

            Uri uri = getUriForFile(imageUrl);
            share_intent.putExtra(Intent.EXTRA_STREAM, uri);
            share_intent.setType("image/*");

            myCtx.grantUriPermission("com.facebook.katana",uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if ("TYPE_VIDEO".equalsIgnoreCase(type)) {
            Uri uri = getUriForFile(shareInfo.getVideoUrl());
            share_intent.putExtra(Intent.EXTRA_STREAM, uri);
            share_intent.setType("video/*");

            myCtx.grantUriPermission("com.facebook.katana",uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        boolean mustChooser = false;
        try {
            ((Activity) myCtx).startActivityForResult(share_intent, REQUEST_CODE_SHARE_TO_FB_INTENT);
        } catch (Throwable e) {
            mustChooser = true;
        }
        // If the direct start threw, the intent is retried through a chooser limited to the
        // Facebook package. The result code is the same either way.
        if (mustChooser) {
            // 说明当前没有自动分享页面，分享可能失败
            share_intent.setPackage("com.facebook.katana");
            ((Activity) myCtx).startActivityForResult(Intent.createChooser(share_intent, "Share to"), REQUEST_CODE_SHARE_TO_FB_INTENT);
        }
    }

    @Override
    public void shareFinished(boolean succ) {
        // Records whether the Facebook app is installed each time a share completes, so the
        // property reflects the state at the end of the last share.
        SdkMgr.getInst().setPropInt("UNISDK_IS_FB_APP_INSTALLED", hasPlatform("facebook") ? 1 : 0);
        super.shareFinished(succ);
    }

    /**
     * Records a failure message for the game: an empty string on success, "onCancel" on cancel,
     * and the exception message on error.
     */
    private class FbCallback implements FacebookCallback<Sharer.Result> {

        @Override
        public void onSuccess(Sharer.Result result) {
            UniSdkUtils.d(TAG, "share success");

            SdkMgr.getInst().setPropStr("UNISDK_FB_SHARE_FAILURE_MESSAGE", "");
            shareFinished(true);
        }

        @Override
        public void onCancel() {
            UniSdkUtils.d(TAG, "share cancelled");

            SdkMgr.getInst().setPropStr("UNISDK_FB_SHARE_FAILURE_MESSAGE", "onCancel");
            shareFinished(false);
        }

        @Override
        public void onError(FacebookException error) {
            UniSdkUtils.d(TAG, "share failed, errorMsg=" + error.getMessage());

            SdkMgr.getInst().setPropStr("UNISDK_FB_SHARE_FAILURE_MESSAGE", error.getMessage());

            // isMistake only decides whether a hint toast is shown. Both branches report failure.
            if (isMistake(error)) {
                Toast.makeText(myCtx, "Fail to start up Facebook. Try open facebook app manually, then go back to game and try again.", Toast.LENGTH_LONG).show();
                shareFinished(false);
            } else {
                shareFinished(false);
            }
        }

        /**
         * True only when the Facebook app is installed and the message contains all of "API",
         * "14", "via", "web" and "app", in any order.
         */
        boolean isMistake(FacebookException exception) {
            if (exception == null) {
                return false;
            }
            boolean facebookInstalled = hasInstallApp("com.facebook.katana");
            String errorMsg = exception.getMessage();

            boolean mistake = facebookInstalled
                    && !TextUtils.isEmpty(errorMsg)
                    && errorMsg.contains("API") && errorMsg.contains("14") && errorMsg.contains("via") && errorMsg.contains("web") && errorMsg.contains("app");
            return mistake;
        }
    }

    /**
     * Overrides only onError to change the toast text. Success and cancel behave as in FbCallback.
     */
    private class MgCallback extends FbCallback {
        @Override
        public void onError(FacebookException error) {
            UniSdkUtils.d(TAG, "share failed, errorMsg=" + error.getMessage());

            SdkMgr.getInst().setPropStr("UNISDK_FB_SHARE_FAILURE_MESSAGE", error.getMessage());

            if (isMistake(error)) {
                Toast.makeText(myCtx, "Fail to start up Messenger. Try open messenger app manually, then go back to game and try again.", Toast.LENGTH_LONG).show();
                shareFinished(false);
            } else {
                shareFinished(false);
            }
        }
    }

    /**
     * Guesses a type when none is set. With no image path and no bitmap, a link gives TYPE_LINK,
     * otherwise a video URL gives TYPE_VIDEO, otherwise the type stays empty and fails below. Any
     * image or bitmap gives TYPE_IMAGE, so a link plus an image shares the image.
     */
    private void doShareActions(final ShareInfo shareInfo) {
        String type = shareInfo.getType();
        if (TextUtils.isEmpty(type)) {
            if (TextUtils.isEmpty(shareInfo.getImage()) && shareInfo.getShareBitmap() == null) {
                if (!TextUtils.isEmpty(shareInfo.getLink())) {
                    type = "TYPE_LINK";
                } else if (!TextUtils.isEmpty(shareInfo.getVideoUrl())) {
                    type = "TYPE_VIDEO";
                }
            } else {
                type = "TYPE_IMAGE";
            }
        }

        /**
         * note: share with facebook commonly
         */
        ShareDialog dialog = new ShareDialog((Activity) myCtx);
        // A new dialog is built for each share, and its result arrives through callbackManager and
        // fbCallback.
        dialog.registerCallback(callbackManager, fbCallback);

        if ("TYPE_LINK".equals(type)) {
            // share link
            UniSdkUtils.i(TAG, "share link callback");

            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareInfo.getLink()));

            // A non-empty description is attached as the link quote.
            String desc = shareInfo.getDesc();
            if (!TextUtils.isEmpty(desc)) {
                builder.setQuote(desc);
            }


            dialog.show(builder.build());
        } else if ("TYPE_IMAGE".equals(type)) {
            // share image
            UniSdkUtils.i(TAG, "share image callback");

            SharePhoto.Builder builder = new SharePhoto.Builder();
            // A bitmap takes precedence over an image path when both are set.
            if (shareInfo.getShareBitmap() != null) {
                UniSdkUtils.i(TAG, "found share bitmap");
                builder.setBitmap(shareInfo.getShareBitmap());
            } else {
                if (TextUtils.isEmpty(shareInfo.getImage())) {
                    UniSdkUtils.e(TAG, "not found share bitmap or image uri");
                    shareFinished(false);
                    return;
                } else {
                    UniSdkUtils.i(TAG, "not found share bitmap, but found a image uri");
                    final String imageUrl = shareInfo.getImage();
                    // Remote images, including https ones since they also start with "http", are
                    // downloaded first. Then share is called again with the local path, so channel
                    // dispatch and type detection run a second time.
                    if (!TextUtils.isEmpty(imageUrl) && (imageUrl.startsWith("http") || imageUrl.startsWith("ftp"))) {
                        UniSdkUtils.i(TAG, "download it firstly");

                        DownloadImageFileAsyncTask.download(myCtx, imageUrl, new FbMediaProcessCallback() {
                            @Override
                            public void done(boolean success, String imageFile) {
                                if (success) {
                                    shareInfo.setImage(imageFile);
                                    share(shareInfo);
                                } else {
                                    UniSdkUtils.e(TAG, "[" + imageUrl + "] download failed");
                                    shareFinished(false);
                                }
                            }
                        });
                        return;
                    } else {
                        // Other URI schemes are passed as they are. A plain path must exist on
                        // disk and is turned into a FileProvider URI.
                        if (imageUrl.contains("://")) {
                            builder.setImageUrl(Uri.parse(imageUrl));
                        } else {
                            File imageFile = new File(imageUrl);
                            if (!imageFile.exists()) {
                                UniSdkUtils.e(TAG, "[" + imageUrl + "] not exist");
                                shareFinished(false);
                                return;
                            }
                            builder.setImageUrl(getUriForFile(imageUrl));
                        }
                    }
                }
            }

            String desc = shareInfo.getDesc();
            if (!TextUtils.isEmpty(desc)) {
                builder.setCaption(desc);
            }

            // The caption is set only when a description exists. The photo is shared as
            // single-photo content.
            SharePhoto photo = builder.build();

            dialog.show(
                    new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build()
            );
        } else if ("TYPE_VIDEO".equals(type)) {
            // share video
            UniSdkUtils.i(TAG, "share video callback");

            String videoUrl = shareInfo.getVideoUrl();
            if (TextUtils.isEmpty(videoUrl)) {
                UniSdkUtils.e(TAG, "video uri is null");
                shareFinished(false);
                return;
            } else if (videoUrl.startsWith("http") || videoUrl.startsWith("ftp")) {

                FbMediaProcessCallback cb = new FbMediaProcessCallback() {
                    @Override
                    public void done(boolean success, String aFile) {
                        if (success) {
                            shareInfo.setVideoUrl(aFile);
                            share(shareInfo);
                        } else {
                            UniSdkUtils.e(TAG, "[" + shareInfo.getVideoUrl() + "] not exist");
                            shareFinished(false);
                        }
                    }
                };
                DownloadVideoAsyncTask.downloadVideo(myCtx, "", videoUrl, cb);
                return;
            }
            Uri videoFileUri = null;
            // Content and file URIs are used as given. Plain paths must exist and go through
            // FileProvider, as for images.
            if (videoUrl.contains("://")) {
                videoFileUri = Uri.parse(videoUrl);
            } else {
                File imageFile = new File(videoUrl);
                if (!imageFile.exists()) {
                    UniSdkUtils.e(TAG, "[" + videoUrl + "] not exist");
                    shareFinished(false);
                    return;
                }
                videoFileUri = getUriForFile(videoUrl);
            }

            ShareVideo shareVideo = new ShareVideo.Builder()
                    .setLocalUrl(videoFileUri)
                    .build();

            // Title and description come straight from ShareInfo with no emptiness checks.
            dialog.show(
                    new ShareVideoContent.Builder()
                            .setVideo(shareVideo)
                            .setContentDescription(shareInfo.getDesc())
                            .setContentTitle(shareInfo.getTitle())
                            .build()
            );
        } else {
            UniSdkUtils.e(TAG, "no share type was set");
            shareFinished(false);
        }
    }

    private void share2FacebookMessenger(final ShareInfo shareInfo) {
        // Audio and video need a local path in the video URL field. GIFs need a local image path.
        // Images may also come from a bitmap or a remote URL, which are saved or downloaded and
        // then shared again. Links go through MessageDialog.
        UniSdkUtils.d(TAG, "share2FacebookMessenger shareInfo:" + shareInfo.toString());

        Uri file = null;

        String mimeTypeGif = "image/gif";
        String mimeTypeJpeg = "image/jpeg";
        String mimeTypeMp4 = "video/mp4";
        String mimeTypeMp3 = "audio/mpeg";

        boolean touched = false;
        String mimeType = null;
        if ("TYPE_AUDIO".equals(shareInfo.getType()) || "TYPE_VIDEO".equals(shareInfo.getType())) {

            // The MIME type follows the type: MP3 for audio, MP4 for video, GIF for TYPE_GIF and
            // JPEG for TYPE_IMAGE.
            mimeType = "TYPE_AUDIO".equals(shareInfo.getType()) ? mimeTypeMp3 : mimeTypeMp4;
            if (!TextUtils.isEmpty(shareInfo.getVideoUrl())
                    && !shareInfo.getVideoUrl().startsWith("http")
                    && !shareInfo.getVideoUrl().startsWith("ftp")) {
                file = getUriForFile(shareInfo.getVideoUrl());
            } else {
                UniSdkUtils.e(TAG, "TYPE_AUDIO".equals(shareInfo.getType()) ? "please share a local audio file, use ShareInfo#setVideoUrl(localAudioFilePath)" : "please share a local video file, use ShareInfo#setVideoUrl(localVideoFilePath)");
                shareFinished(false);
                return;
            }
            touched = true;
        } else if ("TYPE_GIF".equals(shareInfo.getType()) || "TYPE_IMAGE".equals(shareInfo.getType())) {
            mimeType = "TYPE_GIF".equals(shareInfo.getType()) ? mimeTypeGif : mimeTypeJpeg;

            // After a bitmap is saved or a file downloaded, the local path replaces the image and
            // this method runs again, this time reaching the local-file branch.
            FbMediaProcessCallback callback = new FbMediaProcessCallback() {
                @Override
                public void done(boolean success, String imageFile) {
                    if (success) {
                        shareInfo.setImage(imageFile);
                        share2FacebookMessenger(shareInfo);
                    } else {
                        shareFinished(false);
                    }
                }
            };

            // GIFs cannot come from a bitmap, so an empty path fails at once. Only TYPE_IMAGE
            // falls back to saving the bitmap.
            if ("TYPE_GIF".equals(shareInfo.getType()) && TextUtils.isEmpty(shareInfo.getImage())) {
                UniSdkUtils.e(TAG, "please share a local gif file, use ShareInfo#setImage(localGifFilePath)");
                shareFinished(false);
                return;
            }

            if ("TYPE_IMAGE".equals(shareInfo.getType()) && TextUtils.isEmpty(shareInfo.getImage())
                    && shareInfo.getShareBitmap() != null) {
                SaveBitmapAsyncTask.save(myCtx, shareInfo, callback);
                return;
            }

            if (TextUtils.isEmpty(shareInfo.getImage())) {
                UniSdkUtils.e(TAG, "not found share bitmap or image uri");
                shareFinished(false);
                return;
            }

            // Remote image paths are downloaded before sharing. Messenger is given only local
            // FileProvider URIs.
            if (shareInfo.getImage().startsWith("http") || shareInfo.getImage().startsWith("ftp")) {
                DownloadImageFileAsyncTask.download(myCtx, shareInfo.getImage(), callback);
                return;
            }

            file = getUriForFile(shareInfo.getImage());
            touched = true;
        } else if ("TYPE_LINK".equals(shareInfo.getType())){
            // Link sharing needs the Messenger app. Without it the store page for Messenger is
            // opened.
            if(hasInstallApp("com.facebook.orca")) {
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareInfo.getLink()))
                        .build();

                MessageDialog messageDialog = new MessageDialog((Activity) myCtx);
                messageDialog.registerCallback(callbackManager, mgCallback);

                messageDialog.show(shareLinkContent);
            } else {
                UniSdkUtils.e(TAG, "messenger not installed");
                openInPlayStore(myCtx, "com.facebook.orca");
            }

            return;
        }

        // touched is still false only for types none of the branches above recognised.
        if (!touched) {
            UniSdkUtils.e(TAG, "no share type was set");
            shareFinished(false);
            return;
        }

        // Messenger receives read access to the FileProvider URI before the share starts. The
        // result comes back under the Messenger request code and is reported as success.
        myCtx.grantUriPermission("com.facebook.orca", file, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(file, mimeType).build();

        MessengerUtils.shareToMessenger(
                (Activity) myCtx,
                REQUEST_CODE_SHARE_TO_MESSENGER,
                shareToMessengerParams
        );
    }

    /**
     * Maps a local path to a content URI under the "<package>.fb.fileprovider" authority.
     * FileProvider throws IllegalArgumentException for files outside the configured provider
     * paths.
     */
    Uri getUriForFile(String shareInfo) {
        Uri uri = FileProvider.getUriForFile(myCtx, myCtx.getPackageName() + ".fb.fileprovider", new File(shareInfo));
        UniSdkUtils.i(TAG, shareInfo + " : " + uri);
        return uri;
    }

    /**
     * Tries the store app's market scheme first and falls back to the web store page when no
     * activity handles it.
     */
    private static void openInPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Throwable e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void share2FbLikeNew(final ShareInfo shareInfo) {
        UniSdkUtils.i(TAG, "share2FbLikeNew:" + shareInfo.toString());
        String id = shareInfo.getToUser();
        if (TextUtils.isEmpty(id)) {
            id = shareInfo.getTitle();
        }
        boolean openPageOk = true;
        long lid = 0;
        try {
            lid = Long.parseLong(id);
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.e(TAG, "invalid facebook id : " + id);
        }
        boolean hasFacebook = hasInstallApp("com.facebook.katana");

        if (hasFacebook && lid != 0) {
            String url = "fb://page/" + id;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                ((Activity) myCtx).startActivityForResult(intent, REQUEST_CODE_LIKE);
            } catch (Throwable e) {
                e.printStackTrace();
                openPageOk = false;
            }
        } else {
            openPageOk = false;
        }

        // 用上面的方式没成功，尝试用下面的方式
        if (!openPageOk) {
            String link = shareInfo.getLink();
            // An empty link is only logged.
            if (TextUtils.isEmpty(link)) {
                UniSdkUtils.e(TAG, "invalid link");
            } else {
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    ((Activity) myCtx).startActivityForResult(linkIntent, REQUEST_CODE_LIKE);
                } catch (Throwable e) {
                    e.printStackTrace();
                    shareFinished(false);
                }
            }
        }
    }

    private void share2FbLikeCallback(int requestCode, int resultCode) {
        if (REQUEST_CODE_LIKE == requestCode) {
            // A page visit counts as success only when the activity returned RESULT_OK.
            shareFinished(Activity.RESULT_OK == resultCode);
        }
    }

    private void share2FbMessengerCallback(int requestCode) {
        if (REQUEST_CODE_SHARE_TO_MESSENGER == requestCode) {
            // Messenger shares are reported as successful whatever result code came back.
            shareFinished(true);
        }
    }

    private void share2FbIntentCallback(int requestCode) {
        if (REQUEST_CODE_SHARE_TO_FB_INTENT == requestCode) {
            // Direct intent shares are likewise reported as successful for any result code.
            shareFinished(true);
        }
    }


    private void share2InstagramCallback(int requestCode) {
        if (REQUEST_CODE_SHARE_INSTAGRAM_STORY == requestCode) {
            // Instagram story shares are reported as successful for any result code.
            shareFinished(true);
        }
    }

    /**
     * logout
     */
    @Override
    public void logout() {
        UniSdkUtils.d(TAG, "logout...");

        // Logs out of the Facebook SDK and clears common properties before reporting success with
        // code 0.
        LoginManager.getInstance().logOut();

        resetCommonProp();

        logoutDone(0);
    }

    /**
     * query my account
     */
    @Override
    public void queryMyAccount() {
        // Passing false stops loginDone from firing. The AccountInfo is built from FB_UID and
        // USR_NAME, which the login path has just written, plus the raw profile JSON as remark and
        // the picture URL as icon.
        getMyInfo(false, new MyInfoCallback() {
            @Override
            public void done(Object obj) {
                AccountInfo info = new AccountInfo();
                info.setAccountId(SdkMgr.getInst().getPropStr("FB_UID"));
                info.setNickname(SdkMgr.getInst().getPropStr("USR_NAME"));

                info.setRemark(obj == null ? null : obj.toString());
                if (obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;
                    JSONObject tmpObj = jsonObject.optJSONObject("picture");
                    info.setIcon(tmpObj.optJSONObject("data").optString("url"));
                }

                queryMyAccountFinished(info);
            }
        });
    }

    /**
     * query success friend
     */
    private List<AccountInfo> availFriList;

    /**
     * The list is replaced on every reply. A JSON error partway through keeps the entries parsed
     * so far, and the finish hook is always called, with an empty list when nothing parsed.
     */
    @Override
    public void queryAvailablesInvitees() {
        UniSdkUtils.i(TAG, "queryAvailablesInvitees");

        final GraphRequest.Callback cb = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                UniSdkUtils.i(TAG, "queryAvailablesInvitees onCompleted: " + response);
                availFriList = new ArrayList<AccountInfo>();

                if (response != null) {
                    JSONObject json = response.getJSONObject();
                    if (json != null && json.length() > 0) {
                        try {
                            JSONArray data = json.getJSONArray("data");
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    AccountInfo info = new AccountInfo();
                                    info.setAccountId(object.getString("id"));
                                    info.setNickname(object.getString("name"));
                                    info.setInGame(false);
                                    JSONObject picJson = object.getJSONObject("picture");
                                    if (picJson != null) {
                                        JSONObject dataJson = picJson.getJSONObject("data");
                                        if (dataJson != null) {
                                            info.setIcon(dataJson.getString("url"));
                                        }
                                    }
                                    availFriList.add(info);
                                }
                                UniSdkUtils.i(TAG, "queryAvailablesInvitees, count=" + data.length());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                queryAvailablesInviteesFinished(availFriList);
            }
        };

        checkSession(new SessionCallback() {
            @Override
            public void call(LoginResult loginResult) {
                UniSdkUtils.i(TAG, "queryAvailablesInvitees callback");

                Bundle bundle = new Bundle();
                // Up to 5000 entries are requested in one page. No further pages are fetched.
                bundle.putInt("limit", 5000);

                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/invitable_friends",
                        bundle,
                        HttpMethod.GET,
                        cb
                ).executeAsync();

            }
        }, true, Permission.USER_FRDS);
    }

    /**
     * query friend list
     */
    private List<AccountInfo> friList;


    @Override
    public void queryFriendList() {
        UniSdkUtils.i(TAG, "queryFriendList");

        final GraphRequest.Callback cb = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                UniSdkUtils.i(TAG, "queryFriendList onCompleted(1): " + response);

                friList = new ArrayList<AccountInfo>();

                if (response != null) {
                    JSONObject json = response.getJSONObject();
                    if (json != null && json.length() > 0) {
                        try {
                            JSONArray data = json.getJSONArray("data");
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    AccountInfo info = new AccountInfo();
                                    info.setAccountId(object.getString("id"));
                                    info.setNickname(object.getString("name"));
                                    info.setInGame(true);
                                    // Icons for friends are built from the user id instead of the
                                    // returned picture object.
                                    info.setIcon("http://graph.facebook.com/" + object.getString("id") + "/picture");
                                    friList.add(info);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                final GraphRequest.Callback cb2 = new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        UniSdkUtils.i(TAG, "queryFriendList onCompleted(2): " + response);

                        if (response != null) {
                            JSONObject json = response.getJSONObject();
                            if (json != null && json.length() > 0) {
                                try {
                                    JSONArray data = json.getJSONArray("data");
                                    if (data != null && data.length() > 0) {
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject object = data.getJSONObject(i);
                                            AccountInfo info = new AccountInfo();
                                            info.setAccountId(object.getString("id"));
                                            info.setNickname(object.getString("name"));
                                            info.setInGame(false);
                                            JSONObject picJson = object.getJSONObject("picture");
                                            if (picJson != null) {
                                                JSONObject dataJson = picJson.getJSONObject("data");
                                                if (dataJson != null) {
                                                    info.setIcon(dataJson.getString("url"));
                                                }
                                            }
                                            friList.add(info);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The combined list from both stages is reported here, including whatever
                        // the first stage parsed before any JSON error.
                        queryFriendListFinished(friList);
                    }
                };

                checkSession(new SessionCallback() {
                    @Override
                    public void call(LoginResult loginResult) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("limit", 5000);

                        new GraphRequest(
                                AccessToken.getCurrentAccessToken(),
                                "/me/invitable_friends",
                                bundle,
                                HttpMethod.GET,
                                cb2
                        ).executeAsync();

                    }
                }, true, Permission.USER_FRDS);

            }
        };

        checkSession(new SessionCallback() {
            @Override
            public void call(LoginResult loginResult) {
                UniSdkUtils.i(TAG, "queryFriendList callback");

                Bundle bundle = new Bundle();
                bundle.putInt("limit", 5000);
                bundle.putString("fields", "id,name,picture.height(200).width(200)");

                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/friends",
                        bundle,
                        HttpMethod.GET,
                        cb
                ).executeAsync();

            }
        }, true, Permission.USER_FRDS);
    }

    /**
     * query firends in game list
     */
    private List<AccountInfo> friInGameList;

    @Override
    public void queryFriendListInGame() {
        UniSdkUtils.i(TAG, "queryFriendListInGame");

        final GraphRequest.Callback cb = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                UniSdkUtils.i(TAG, "queryFriendListInGame onCompleted: " + response);
                friInGameList = new ArrayList<AccountInfo>();

                if (response != null) {
                    JSONObject json = response.getJSONObject();
                    if (json != null && json.length() > 0) {
                        try {
                            JSONArray data = json.getJSONArray("data");
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    AccountInfo info = new AccountInfo();
                                    info.setAccountId(object.getString("id"));
                                    info.setNickname(object.getString("name"));
                                    info.setInGame(true);
                                    JSONObject picJson = object.getJSONObject("picture");
                                    if (picJson != null) {
                                        JSONObject dataJson = picJson.getJSONObject("data");
                                        if (dataJson != null) {
                                            info.setIcon(dataJson.getString("url"));
                                        }
                                    }
                                    friInGameList.add(info);
                                }
                                UniSdkUtils.i(TAG, "queryFriendListInGame, count=" + data.length());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                queryFriendListInGameFinished(friInGameList);
            }
        };

        checkSession(new SessionCallback() {
            @Override
            public void call(LoginResult loginResult) {
                UniSdkUtils.i(TAG, "queryFriendListInGame callback");

                Bundle bundle = new Bundle();
                bundle.putString("fields", "id,name,picture.height(200).width(200)");
                bundle.putInt("limit", 5000);

                // 如果设置了属性QUERY_FB_UID，则使用该值为fb uid
                // 否则使用默认的/me/friends
                String switchyId = SdkMgr.getInst().getPropStr("QUERY_FB_UID");

                GraphRequest req = null;
                if (TextUtils.isEmpty(switchyId)) {
                    req = new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            "/me/friends",
                            bundle,
                            HttpMethod.GET,
                            cb
                    );
                } else {
                    req = new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            "/" + switchyId + "/friends",
                            bundle,
                            HttpMethod.GET,
                            cb
                    );
                }

                req.executeAsync();

            }
        }, true, Permission.USER_FRDS);

    }

    @Override
    public void queryMyAccountFinished(AccountInfo info) {
        // In the extend-function flow the account is sent as JSON with methodId
        // queryMyAccountFinished, channel "facebook", and a result object holding accountId, icon
        // and nickname.
        if (frdApiFromExtFunc) {
            try {

                JSONObject res = new JSONObject();
                res.putOpt("methodId", "queryMyAccountFinished");
                res.putOpt("channel", "facebook");

                JSONObject resultJson = new JSONObject();
                resultJson.putOpt("accountId", info.getAccountId());
                resultJson.putOpt("icon", info.getIcon());
                resultJson.putOpt("nickname", info.getNickname());

                res.putOpt("result", resultJson);
                extendFuncCall(res.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.queryMyAccountFinished(info);
        }
        frdApiFromExtFunc = false;
    }

    @Override
    public void queryFriendListInGameFinished(List<AccountInfo> availableFriends) {
        // In the extend-function flow each friend becomes an object with accountId, icon and
        // nickname inside a "results" array. The reply uses methodId
        // queryFriendListInGameFinished.
        if (frdApiFromExtFunc) {
            try {

                JSONObject res = new JSONObject();
                res.putOpt("methodId", "queryFriendListInGameFinished");
                res.putOpt("channel", "facebook");

                JSONArray resultsJsonArr = new JSONArray();
                for (AccountInfo info: availableFriends) {
                    JSONObject resultJson = new JSONObject();
                    resultJson.putOpt("accountId", info.getAccountId());
                    resultJson.putOpt("icon", info.getIcon());
                    resultJson.putOpt("nickname", info.getNickname());
                    resultsJsonArr.put(resultJson);
                }
                res.putOpt("results", resultsJsonArr);
                extendFuncCall(res.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.queryFriendListInGameFinished(availableFriends);
        }
        frdApiFromExtFunc = false;
    }

    /**
     * 获取rtmp直播流地址
     *
     * @param shareInfo
     */
    private void getRtmp(final ShareInfo shareInfo) {
        // Logs in with publish permission, then creates a live video on the user's node. The
        // stream URLs are stored in global properties, and the result is reported through
        // shareFinished.
        checkSession(new SessionCallback() {

            @Override
            public void call(final LoginResult loginResult) {
                SdkMgr.getInst().setPropStr("FACEBOOK_TOKEN", loginResult.getAccessToken().getToken());
                Bundle bundle = new Bundle();
                // The description comes from ShareInfo's desc, or else its text. The assignment
                // inside the condition reuses desc for the second value.
                String desc = shareInfo.getDesc();
                if (!TextUtils.isEmpty(desc)) {
                    bundle.putString("description", desc);
                } else if (!TextUtils.isEmpty(desc = shareInfo.getText())) {
                    bundle.putString("description", desc);
                }

                String title = shareInfo.getTitle();
                // A title set earlier through setFBStreamTitle takes priority over ShareInfo's
                // title.
                if(!TextUtils.isEmpty(live_title)){
                    bundle.putString("title", live_title);
                }else  if (!TextUtils.isEmpty(title)) {
                    bundle.putString("title", title);
                }
                // Privacy is sent as a JSON string making the video visible to everyone.
                bundle.putString("privacy", "{\"value\":\"EVERYONE\"}");
                /**
                 * description: string - 直播视频描述
                 * title:       string - 直播视频标题
                 * */
                GraphRequest postReq = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/" + loginResult.getAccessToken().getUserId() + "/live_videos",
                        bundle,
                        HttpMethod.POST,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                UniSdkUtils.i(TAG, "/live_videos: " + response);
                                String stream_url = null;
                                String secure_stream_url = null;
                                if (response != null) {
                                    JSONObject json = response.getJSONObject();
                                    if (json != null) {
                                        stream_url = json.optString("stream_url");
                                        secure_stream_url = json.optString("secure_stream_url");
                                        SdkMgr.getInst().setPropStr("FACEBOOK_STREAM_URL", stream_url);
                                        SdkMgr.getInst().setPropStr("FACEBOOK_SECURE_STREAM_URL", secure_stream_url);
                                    }
                                }
                                // Success requires both the plain and the secure stream URL to be
                                // non-empty.
                                shareFinished(!TextUtils.isEmpty(stream_url) && !TextUtils.isEmpty(secure_stream_url));
                            }
                        }
                );
                postReq.executeAsync();
            }
        }, false, Permission.PUBLISH_VIDEO);
    }

    private void clearToken() {
        // Logs out and clears the token and both stream URLs, then reports the operation as a
        // successful share.
        LoginManager.getInstance().logOut();
        SdkMgr.getInst().setPropStr("FACEBOOK_TOKEN", null);
        SdkMgr.getInst().setPropStr("FACEBOOK_STREAM_URL", null);
        SdkMgr.getInst().setPropStr("FACEBOOK_SECURE_STREAM_URL", null);

        shareFinished(true);
    }



    /**
     * 向好友发送跟游戏邀请
     *
     * @param shareInfo
     */
    private void gameReq(ShareInfo shareInfo) {
        // Sends a game request through GameRequestDialog, with its result delivered through
        // callbackManager.
        UniSdkUtils.d(TAG, "gameReq");

        GameRequestDialog dialog = new GameRequestDialog((Activity) myCtx);
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>(){

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                UniSdkUtils.d(TAG, "gameReq - onSuccess: " + result);
                shareFinished(true);
            }

            @Override
            public void onCancel() {
                UniSdkUtils.d(TAG, "gameReq - onCancel");
                shareFinished(false);
            }

            @Override
            public void onError(FacebookException error) {
                UniSdkUtils.d(TAG, "gameReq - onError: " + error);
                shareFinished(false);
            }
        });

        String title = shareInfo.getTitle();
        String text = shareInfo.getText();
        // The message falls back from text to desc to title, and the title is required. For
        // example, title "Join" with empty text and desc sends the message "Join"; an empty title
        // fails even when text is set.
        if (TextUtils.isEmpty(text)) {
            text = shareInfo.getDesc();
        }
        if (TextUtils.isEmpty(text)) {
            UniSdkUtils.w(TAG, "invalid text or invalid desc");
            text = shareInfo.getTitle();
        }

        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(title)) {
            UniSdkUtils.e(TAG, "invalid title(please do shareInfo.setTitle()), share finished as error");
            shareFinished(false);
            return;
        }

        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(text)
                .build();

        dialog.show(content);
    }

    /**
     * Run by checkSession once a token with the requested permissions exists, either immediately
     * or after a login.
     */
    private interface SessionCallback {
        void call(LoginResult loginResult);
    }

    /**
     * Needs user_likes. The /me/likes data array is returned with the caller's methodId echoed. A
     * missing response or data array is only printed, and no reply is sent.
     */
    private void getUserLikes(final String methodId) {
        checkSession(new SessionCallback() {


            @Override
            public void call(LoginResult loginResult) {

                GraphRequest likeReq = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/likes",
                        null,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                UniSdkUtils.i("TAG", "/me/likes response: " + response);
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.putOpt("methodId", methodId);
                                    jsonObject.putOpt("data", response.getJSONObject().getJSONArray("data"));
                                    extendFuncCall(jsonObject.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
                likeReq.executeAsync();
            }
        }, true, Permission.USER_LIKES);
    }


    /**
     * extend
     *
     * @param json
     */
    @Override
    public void extendFunc(String json) {
        // Dispatches on methodId. The likes methods match case-insensitively for any channel. With
        // channel "facebook", the two friend methods are checked independently. The user-info and
        // stream-title methods are case-insensitive, and the consent methods match exactly.
        UniSdkUtils.i(TAG, "extend: " + json);

        try {
            JSONObject jsonObject = new JSONObject(json);

            String methodId = jsonObject.optString("methodId");
            String channel = jsonObject.optString("channel");

            if ("getFacebookLike".equalsIgnoreCase(methodId) || "getFacebookLikes".equalsIgnoreCase(methodId)) {
                getUserLikes(methodId);
            } else if("facebook".equals(channel)) {
                if ("queryMyAccount".equals(methodId)) {
                    frdApiFromExtFunc = true;
                    queryMyAccount();
                }
                if ("queryFriendListInGame".equals(methodId)) {
                    frdApiFromExtFunc = true;
                    queryFriendListInGame();
                }
            }else if (METHOD_GET_USERINFO.equalsIgnoreCase(methodId)) {
                getUserInfo();
                return;
            }else if (METHOD_GET_SET_STREAM_TITLE.equalsIgnoreCase(methodId)) {
                // A missing live_title key yields "", which clears the title override used by
                // getRtmp.
                live_title = jsonObject.optString("live_title");
                JSONObject result = new JSONObject();
                result.putOpt("methodId", methodId);
                result.putOpt("respCode", 0);
                result.putOpt("respMsg", "");
                result.putOpt("title", live_title);

                // The new title is echoed back with respCode 0 so the caller can confirm it.
                extendFuncCall(result.toString());
                return;
            } else if (CMP_ON_UPDATE_CONSENT.equals(methodId)) {
                cmpOnUpdateConsent(jsonObject);
            } else if (ON_PROTOCOL_LIST_CHANGED_CB.equals(methodId)) {
                onProtocolListChangedCallback(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Automatic app-event logging is turned on when notInEEA is true. Otherwise it depends on
     * NT_CMP_CONSENT_VENDOR_LIST: an empty list turns it off, and a list containing "s7" turns it
     * on.
     */
    private void cmpOnUpdateConsent(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "calling cmpOnUpdateConsent...");
        if (jsonObject.optBoolean("notInEEA")) {
            UniSdkUtils.d(TAG, "calling setAutoLogAppEventsEnabled(true)...");
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            return;
        }

        String NT_CMP_CONSENT_VENDOR_LIST = SdkMgr.getInst().getPropStr("NT_CMP_CONSENT_VENDOR_LIST");
        if (TextUtils.isEmpty(NT_CMP_CONSENT_VENDOR_LIST)) {
            UniSdkUtils.d(TAG, "calling setAutoLogAppEventsEnabled(false)...");
            FacebookSdk.setAutoLogAppEventsEnabled(false);
            return;
        }

        if (NT_CMP_CONSENT_VENDOR_LIST.contains("s7")) {
            UniSdkUtils.d(TAG, "calling setAutoLogAppEventsEnabled(true)...");
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } else {
            UniSdkUtils.d(TAG, "calling setAutoLogAppEventsEnabled(false)...");
            FacebookSdk.setAutoLogAppEventsEnabled(false);
        }
    }

    private void onProtocolListChangedCallback(JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "calling onProtocolListChangedCallback...");
        // Automatic event logging is turned off whenever DISAGREED_PROTOCOLS contains
        // "event_promotion", and turned on otherwise.
        if (SdkMgr.getInst().getPropStr("DISAGREED_PROTOCOLS").contains("event_promotion")) {
            UniSdkUtils.d(TAG, "disagree event_promotion, calling setAutoLogAppEventsEnabled(false)...");
            FacebookSdk.setAutoLogAppEventsEnabled(false);
        } else {
            UniSdkUtils.d(TAG, "agree event_promotion, calling setAutoLogAppEventsEnabled(true)...");
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }
    }

    /**
     * 是否安装了某个包名的app
     *
     * @param name
     * @return
     */
    private boolean hasInstallApp(String name) {
        // getPackageInfo throws for packages that are absent or hidden by Android's
        // package-visibility rules, and both cases return false here.
        PackageManager pm = myCtx.getPackageManager();
        try {
            pm.getPackageInfo(name, 0);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 是否实现了某个平台
     *
     * @param plat
     * @return
     */
    @Override
    public boolean hasPlatform(String plat) {
        UniSdkUtils.i(TAG, "hasPlatform: " + plat);
        // The name is lower-cased first. "messenger", "instagram" or "ins", and "facebook" each
        // check the matching app package, and any other name gives false.
        if (TextUtils.isEmpty(plat)) {
            return false;
        }
        plat = plat.toLowerCase();
        if (plat.equals("messenger")) {
            return hasInstallApp("com.facebook.orca");
        } else if (plat.equalsIgnoreCase("instagram") || plat.equalsIgnoreCase("ins")) {
            return hasInstallApp("com.instagram.android");
        } else if (plat.equals("facebook")) {
            return hasInstallApp("com.facebook.katana");
        }
        return false;
    }

    /**
     * Also returned from specialShareChannel for the channels this class handles.
     */
    @Override
    public String getChannel() {
        /**
         * need be maintained
         */
        return "facebook_sdk";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    protected String getUniSDKVersion() {
        // Appends a fixed build suffix, giving "15.1.0(2)".
        return SDK_VERSION + "(" + 2 + ")";
    }

}
