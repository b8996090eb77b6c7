/*
 * Serves two extension calls. One reports every network interface with its IPv4 and IPv6 addresses
 * and a type guessed from the interface name. The other turns network-state monitoring on or off.
 * Monitoring keeps a static state string ("wlan", "wwan" or "unknown"), set first from a one-off
 * "getNetworkType" query to the deviceInfo module and later from the callback registered with
 * ModulesManager. Each update is pushed through the SdkExtend given to setSdkExtend, so
 * setSdkExtend must run before registerReceiver; otherwise the callback handed over is still null
 * and updates are only logged.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.SdkExtend;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkCardInfo implements ExtendFuncManager.ExtendFuncInterface {
    /**
     * Singleton holder; volatile so the double-checked locking in getInstance publishes a fully
     * built object.
     */
    private static volatile NetworkCardInfo networkCardInfo = null;

    private static final String NETWORK_CARD_PREFIX_MOBILE1 = "rmnet";
    private static final String NETWORK_CARD_PREFIX_MOBILE2 = "ccmni";
    private static final String NETWORK_CARD_PREFIX_MOBILE3 = "seth";
    private static final String NETWORK_CARD_PREFIX_WIFI = "wlan";

    private static final String TAG = "NetworkCardInfo";
    /**
     * Static, so every instance and the module callback read and write one shared value, which
     * starts as "unknown".
     */
    private static volatile String networkState = "unknown";
    /**
     * Gates both registration and event handling. unregisterReceiver only clears this flag; the
     * module callback stays added, but it ignores events while the flag is false.
     */
    private static volatile boolean isRegister = false;

    private ModulesCallback callback;
    private SdkExtend sdkExtend = null;

    /**
     * Returned by getMethodIds; extendFunc matches incoming names against these
     * case-insensitively.
     */
    private static final String[] METHODIS = new String[]{
            "monitorNetworkState",//监听网络状态
            "networkInterfacesInfo"   //获取打印网络信息
    };

    /**
     * Keeps the first non-null extend; later calls leave sdkExtend unchanged but still build a
     * fresh callback, replacing the previous one in this field.
     */
    public void setSdkExtend(SdkExtend extend) {
        if (this.sdkExtend == null)
            this.sdkExtend = extend;
        callback = new ModulesCallback() {
            @Override
            public void extendFuncCallback(String extend, String what, String data) {
                try {
                    UniSdkUtils.d(TAG, "extendFuncCallback");
                    // Events that arrive while monitoring is off are dropped without parsing.
                    if (isRegister) {
                        JSONObject ret = new JSONObject(data);
                        UniSdkUtils.d(TAG, ret.toString());
                        // Only "getNetworkInfoJson" events change state. getType is compared with
                        // the ConnectivityManager constants; a missing getType yields -1 and falls
                        // to "unknown".
                        if (ret.optString("methodId", "").equals("getNetworkInfoJson")) {
                            switch (ret.optInt("getType", -1)) {
                                case ConnectivityManager.TYPE_WIFI:
                                    networkState =  "wlan";
                                    UniSdkUtils.i(TAG, "monitorNetworkState extendFuncCallback: wlan");
                                    break;
                                case ConnectivityManager.TYPE_MOBILE:
                                    networkState = "wwan";
                                    UniSdkUtils.i(TAG, "monitorNetworkState extendFuncCallback: wwan");
                                    break;
                                default:
                                    networkState = "unknown";
                                    UniSdkUtils.i(TAG, "monitorNetworkState extendFuncCallback: unknown");
                                    break;
                            }
                            // Pushed on every matching event, even when the state did not change.
                            callbackNetworkState();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * The outer null check avoids locking once the instance exists; the inner check stops two
     * racing threads from each creating one.
     */
    public static NetworkCardInfo getInstance() {
        if (networkCardInfo == null) {
            synchronized (NetworkCardInfo.class) {
                if (networkCardInfo == null) {
                    networkCardInfo = new NetworkCardInfo();
                }
            }
        }
        return networkCardInfo;
    }

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    /**
     * 扩展接口
     *
     * @param extendType 请求方法名
     * @param data       请求参数
     * @param instance   实例对象
     */
    @Override
    public void extendFunc(String extendType, final JSONObject data, final SdkBase instance, Context context) {
        // Any exception is swallowed, and an unrecognised extendType gets no reply at all.
        try {
            //获取网络信息和打印
            if ("networkInterfacesInfo".equalsIgnoreCase(extendType)) {
                callNetworkInterfacesInfo(data, instance);
            }
            //注册监听网络接口
            else if ("monitorNetworkState".equalsIgnoreCase(extendType)) {
                callMonitorNetworkState(data, instance, context);
            }
        } catch (Exception ignored) {
        }
    }

    private void callNetworkInterfacesInfo(JSONObject data, SdkBase instance) {
        try {
            UniSdkUtils.i("NetworkCardInfo", "extendFunc: " + data.toString());
            UniSdkUtils.i("NetworkCardInfo", "networkInterfacesInfo");
            JSONObject resJson = new JSONObject();
            resJson.putOpt("methodId", "networkInterfacesInfo");
            JSONObject infoJson = new JSONObject();
            // One JSON object per interface name, each holding its type and both address lists.
            for (Map.Entry<String, NetworkCardItem> entry : getAllNetInterface().entrySet()) {
                String name = entry.getKey();
                NetworkCardItem netInfo = entry.getValue();
                JSONObject info = new JSONObject();
                info.putOpt("type", netInfo.getType());
                info.putOpt("addr_v4", new JSONArray(netInfo.getIpv4()));
                info.putOpt("addr_v6", new JSONArray(netInfo.getIpv6()));
                // An interface with no IPv4 address is reported as "unknown" even if its name
                // matched a prefix. For example, "wlan0" holding only an IPv6 link-local address
                // is reported as unknown.
                if (netInfo.getIpv4().size() == 0) {
                    info.putOpt("type", "unknown");
                }
                infoJson.put(name, info);
            }
            resJson.putOpt("interfacesInfo", infoJson);
            UniSdkUtils.i("NetworkCardInfo", "extendFuncCall: " + resJson);
            // Marks the response with ExtendCode.SUCCESS before it is sent back through the
            // calling instance.
            ExtendCode.formatResult(resJson, ExtendCode.SUCCESS);
            instance.extendFuncCall(resJson.toString());
        } catch (Exception e) {
            UniSdkUtils.d("NetworkCardInfo", "Exception: " + e);
        }
    }

    private void callMonitorNetworkState(final JSONObject data, final SdkBase instance, Context context) {
        try {
            UniSdkUtils.i("NetworkCardInfo", "extendFunc: " + data.toString());
            UniSdkUtils.i("NetworkCardInfo", "monitorNetworkState");
            // Read as a string, so a numeric 1 or 0 in the request also matches. A missing key
            // defaults to "-1" and, like any other value, gets the request data echoed back with
            // PARAM_ERROR. The on and off paths send no direct reply; the state arrives later
            // through callbackNetworkState.
            String switchValue = data.optString("switch", "-1");
            if (switchValue.equals("1")) {
                // Goes through the singleton, so its callback and sdkExtend are the ones used, not
                // this object's.
                getInstance().registerReceiver(context);
            } else if (switchValue.equals("0")) {
                getInstance().unregisterReceiver(context);
            } else {
                ExtendCode.formatResult(data, ExtendCode.PARAM_ERROR);
                instance.extendFuncCall(data.toString());
            }
        } catch (Exception e) {
            UniSdkUtils.d("NetworkCardInfo", "Exception: " + e);
        }
    }

    /**
     * Sends {"methodId":"monitorNetworkState","state":...} with the current shared state, or only
     * logs it when no SdkExtend was set.
     */
    private void callbackNetworkState() {
        try {
            JSONObject data = new JSONObject();
            data.putOpt("methodId", "monitorNetworkState");
            data.putOpt("state", networkState);
            if (sdkExtend != null) {
                ExtendCode.formatResult(data, ExtendCode.SUCCESS);
                sdkExtend.extendFuncCall(data.toString());
                UniSdkUtils.i("NetworkCardInfo", "extendFuncCall: " + data);
            } else {
                UniSdkUtils.i("NetworkCardInfo", "sdkBaseInstance is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void registerReceiver(Context context) {
        try {
            UniSdkUtils.i("NetworkCardInfo", "start register networkCardInfoReceiver");
            // Prevents a second registration from adding the callback again. The flag is set
            // before the query, so callback events are accepted from the moment the callback is
            // added.
            if (!isRegister) {
                isRegister = true;
                JSONObject data = new JSONObject();
                data.put("methodId", "getNetworkType");
                // The synchronous reply from deviceInfo gives the initial state, which is pushed
                // at once instead of waiting for the first change event.
                sendNetworkState(ModulesManager.getInst().extendFunc("extend", "deviceInfo", data.toString()));
                ModulesManager.getInst().addModuleCallback("extend", true, "deviceInfo", callback);
                UniSdkUtils.i("NetworkCardInfo", "register networkCardInfoReceiver success");
            } else {
                UniSdkUtils.i("NetworkCardInfo", "networkCardInfoReceiver already registered");
            }
        } catch (Exception e) {
            UniSdkUtils.d("NetworkCardInfo", "register networkCardInfoReceiver throw Exception: " + e.getMessage());
        }
    }

    public void unregisterReceiver(Context context) {
        try {
            UniSdkUtils.d("NetworkCardInfo", "start unregister networkCardInfoReceiver");
            if (isRegister) {
                isRegister = false;
                UniSdkUtils.i("NetworkCardInfo", "unregister networkCardInfoReceiver success");
            } else {
                UniSdkUtils.i("NetworkCardInfo", "networkCardInfoReceiver already unregistered");
            }
        } catch (Exception e) {
            UniSdkUtils.d("NetworkCardInfo", "unregister networkCardInfoReceiver throw Exception: " + e.getMessage());
        }
    }

    /**
     * @return 网络参数信息
     */
    public HashMap<String, NetworkCardItem> getAllNetInterface() {
        // Keyed by interface name. Interfaces with no addresses never enter the map because
        // entries are created inside the address loop.
        HashMap<String, NetworkCardItem> result = new HashMap<>();

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface netIf = en.nextElement();
                for (Enumeration<InetAddress> addresses = netIf.getInetAddresses(); addresses.hasMoreElements(); ) {
                    InetAddress address = addresses.nextElement();
                    String name = netIf.getName();

                    NetworkCardItem item = null;
                    // An interface with several addresses is merged into one item, with each
                    // address appended to its v4 or v6 list.
                    if (result.containsKey(name)) {
                        item = result.get(name);
                    }

                    if (item == null) {
                        item = new NetworkCardItem();
                    }

                    // Recomputed for each address of the same interface, but it depends only on
                    // the name, so the result is the same each time.
                    String type = getNetworkCardType(name);
                    item.setType(type);
                    if (address instanceof Inet6Address) {
                        item.getIpv6().add(address.getHostAddress());
                    } else {
                        item.getIpv4().add(address.getHostAddress());
                    }

                    result.put(name, item);
                }
            }
        } catch (SocketException e) {
            // If enumeration throws, whatever was collected so far is still returned.
            UniSdkUtils.d(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Classifies by name prefix. For example, "rmnet_data0" or "ccmni1" gives "wwan", "wlan0"
     * gives "wlan", and "eth0" or "lo" gives "unknown".
     */
    private String getNetworkCardType(String name) {
        if (name.startsWith(NETWORK_CARD_PREFIX_MOBILE1) || name.startsWith(NETWORK_CARD_PREFIX_MOBILE2) || name.startsWith(NETWORK_CARD_PREFIX_MOBILE3)) {
            return "wwan";
        } else if (name.startsWith(NETWORK_CARD_PREFIX_WIFI)) {
            return "wlan";
        } else {
            return "unknown";
        }
    }

    /**
     * Maps the deviceInfo reply "wifi" to "wlan", "mobile" to "wwan" and "unknown" to "unknown".
     * Any other string keeps the previous state, which is still pushed to the listener.
     */
    private void sendNetworkState(final String state) {
        switch (state) {
            case "wifi":
                networkState = "wlan";
                UniSdkUtils.i(TAG, "sendNetworkState sendNetworkState: wlan");
                break;
            case "mobile":
                networkState = "wwan";
                UniSdkUtils.i(TAG, "sendNetworkState sendNetworkState: wwan");
                break;
            case "unknown":
                networkState = "unknown";
                UniSdkUtils.i(TAG, "sendNetworkState sendNetworkState: unknown");
                break;
            default:
                break;
        }
        callbackNetworkState();
    }

    /**
     * The varargs overload does nothing; only the four-argument extendFunc dispatches calls.
     */
    @Override
    public void extendFunc(String extendType, JSONObject data, SdkBase instance, Context context, Object... args) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent, SdkBase instance, Context context) {
    }

    @Override
    public void onResume(SdkBase instance, Context context) {
    }

    /**
     * Holds a name and type given at construction. ipv4 and ipv6 are final fields initialised to
     * "", so their getters always return an empty string.
     */
    @SuppressWarnings("unused")
    private static class NetworkInfoItem {
        private final String name;
        private final String type;
        private final String ipv4 = "";
        private final String ipv6 = "";

        private NetworkInfoItem(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getIpv4() {
            return ipv4;
        }

        public String getIpv6() {
            return ipv6;
        }
    }
}
