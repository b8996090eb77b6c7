/*
 * Registers a secondary, non-paying channel named download whose only work goes through
 * DownFileReader. init reports success and then calls DownFileReader.copy with the context.
 * extendFunc opens DownFileReader.show for methodId testOrbitV3. No request ever gets a reply.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.dev.fileread.DownFileReader;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

public class SdkDownload extends SdkBase {

    public SdkDownload(Context context) {
        super(context);
        this.setFeature("INNER_MODE_NO_PAY", true);
        this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    public void login() {

    }

    public void logout() {

    }

    public void upLoadUserInfo() {

    }

    public void openManager() {

    }

    public void checkOrder(OrderInfo orderinfo) {

    }

    /**
     * The listener is notified before the copy runs, and each step is skipped when its argument is
     * null.
     */
    public void init(OnFinishInitListener onfinishinitlistener) {
        if (onfinishinitlistener != null) {
            onfinishinitlistener.finishInit(0);
        }
        if (myCtx != null) {
            DownFileReader.copy(myCtx);
        }
    }

    public String getLoginSession() {
        return null;
    }

    public String getLoginUid() {
        return null;
    }

    public String getChannel() {
        return "download";
    }

    public String getSDKVersion() {
        return "3.11.4";
    }

    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void extendFunc(String call) {
        try {
            JSONObject jo = new JSONObject(call);
            String methodId = jo.optString("methodId");
            // Any other methodId is ignored. Malformed JSON is also ignored, apart from a printed
            // stack trace.
            if (TextUtils.equals(methodId, "testOrbitV3")) {
                DownFileReader.show(myCtx, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
