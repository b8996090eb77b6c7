/*
 * Runs a single third-party sign-in without a page of its own. launch packs the login data and a
 * channel code into an Intent and starts it through MpayLauncher with type 31. onCreate later
 * unpacks both, picks a LoginApiBase for the channel and starts its login. The outcome is relayed
 * to the SyncApiAuthCallback taken from the data, and then the handler finishes through eventBus.
 * onActivityResult forwards results to the chosen API, so sign-in flows that come back through an
 * activity result can complete.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.AuthCallback;
import com.netease.mpay.oversea.GoogleLoginSupport;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.MpayLauncher;
import com.netease.mpay.oversea.PgsLogin;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.thirdapi.FacebookApi;
import com.netease.mpay.oversea.thirdapi.GoogleApi;
import com.netease.mpay.oversea.thirdapi.GoogleLogin;
import com.netease.mpay.oversea.thirdapi.LoginApiBase;
import com.netease.mpay.oversea.thirdapi.LoginResult2;
import com.netease.mpay.oversea.thirdapi.TwitterLoginProvider;
import com.netease.mpay.oversea.thirdapi.VkIdThirdApi;
import com.netease.mpay.oversea.thirdapi.VkThirdApi;

import java.util.Set;

public class ApiLoginActivity extends BaseUiHandler {

    /**
     * Chosen in onCreate from channelType. It is null when the channel has no provider, and then
     * onActivityResult does nothing.
     */
    private LoginApiBase thirdPartyApi;
    private TransmissionData.ApiLoginData apiLoginData;
    private int channelType;
    private SyncApiAuthCallback syncCallback;

    public ApiLoginActivity(Activity activity) {
        super(activity);
    }

    /**
     * The keys written here must match what onCreate reads back: a Bundle under "data" that holds
     * the parcelable under its own "data" key, plus "channel_type".
     */
    public static void launch(Activity activity, int channelType, TransmissionData.ApiLoginData apiLoginData) {
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putParcelable("data", apiLoginData);
        intent.putExtra("data", bd);

        intent.putExtra("channel_type", channelType);
        MpayLauncher.launchIntentForType(activity, 31, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = activity.getIntent();
        // If reading throws, the exception is only logged and any later fields keep their
        // defaults. A channelType of 0 leads to the 205 path, and a null syncCallback means no
        // callback is told anything.
        try {
            Bundle bd = it.getBundleExtra("data");
            apiLoginData = (TransmissionData.ApiLoginData) bd.getParcelable("data");
            channelType = it.getIntExtra("channel_type", 0);
            syncCallback = apiLoginData.getCallback();
        } catch (Exception e) {
            Logger3.logException(e);
        }

        thirdPartyApi = createApiByChannel(channelType);
        if(thirdPartyApi != null){
            // Both outcomes report first and then finish. A failure is always reported as 204,
            // whatever the LoginResult2 holds, while success passes its three values through
            // unchanged.
            thirdPartyApi.loginWithListener(activity, false, new AuthCallback() {
                @Override
                public void onFailure(LoginResult2 loginResult) {
                    if(syncCallback != null){
                        syncCallback.onFailure(204);
                    }
                    eventBus.finish();
                }

                @Override
                public void onSuccess(String s, String s1, Set<String> set) {
                    if(syncCallback != null){
                        syncCallback.onSuccess(s, s1, set);
                    }
                    eventBus.finish();
                }
            });
        }else{
            if(syncCallback != null){
                syncCallback.onFailure(205);
            }
            eventBus.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(thirdPartyApi != null && thirdPartyApi.asLoginContext() != null){
            thirdPartyApi.asLoginContext().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns null for 0 and for any code that matches none of FACEBOOK, TWITTER, VK or GOOGLE. VK
     * uses VkIdThirdApi when GoogleLoginSupport reports it present, and VkThirdApi otherwise.
     * GOOGLE checks the policy in order, so sign-in enabled wins over games enabled, and GoogleApi
     * is the fallback.
     */
    public static LoginApiBase createApiByChannel(int channelType){
        LoginApiBase api = null;
        if(channelType == 0){
            return null;
        }else if(channelType == LoginType.FACEBOOK.getCode()){
            api = new FacebookApi();
        }else if(channelType == LoginType.TWITTER.getCode()){
            api = new TwitterLoginProvider();
        }else if(channelType == LoginType.VK.getCode()){
            if (GoogleLoginSupport.isVkIdPresent()) {
                api = new VkIdThirdApi();
            } else {
                api = new VkThirdApi();
            }
        }else if(channelType == LoginType.GOOGLE.getCode()){
            if(SdkContext.getPolicy().isGoogleSignInEnabled()){
                api = new GoogleLogin();
            }else if(SdkContext.getPolicy().isGoogleGamesEnabled()){
                api = new PgsLogin();
            }else {
                api = new GoogleApi();
            }
        }
        return api;
    }
}
