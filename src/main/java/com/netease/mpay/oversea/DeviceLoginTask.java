/*
 * Gets the device identity for an app. It reuses the stored device record and requests a new one
 * from the server only when none is stored or its session id is empty. The new record is saved
 * with the app id as its token, then fed to analytics. Both fields are returned as a NamedData.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;

import java.util.HashMap;

public class DeviceLoginTask extends BaseRequestTask<NamedData> {
    protected DeviceLoginTask(Activity activity, String app, ResultCallback2<NamedData> callback) {
        super(activity, app, null, callback);
    }

    /**
     * Sends a single "init_device" client log entry; called only after a new device record was
     * created.
     */
    private void reportInitDevice() {
        HashMap<String, Object> params = new HashMap<>();

        params.put("step", "init_device");

        ClientLogAgent.getInst().saveClientLog(activity, params);
    }

    @Override
    protected NamedData requestData(LoginContext context) throws ApiException2 {
        ServiceFactory factory = new ServiceFactory(activity, appId);

        SerializedBundle deviceData = factory.getDeviceService().getDevice();

        factory.getLoginService();

        boolean updated = false;

        // This is the first-run case: the server's name becomes the session id and its data
        // becomes the payload.
        if (deviceData == null || TextUtils.isEmpty(deviceData.sessionId)) {
            NamedData pair = new RequestExecutor<NamedData>(activity, appId, context).call(new DeviceIdRequest());

            deviceData = new SerializedBundle();
            deviceData.token = appId;
            deviceData.sessionId = pair.name;
            deviceData.payload = pair.data;

            factory.getDeviceService().saveDevice(deviceData);

            updated = true;
        }

        // Runs on every call, so analytics gets the unique id even when the stored record is
        // reused.
        AnalyticsTracker.getInstance().updateAppUniqueId(deviceData.sessionId);

        if (updated) {
            reportInitDevice();
        }

        return new NamedData(deviceData.sessionId, deviceData.payload);
    }
}
