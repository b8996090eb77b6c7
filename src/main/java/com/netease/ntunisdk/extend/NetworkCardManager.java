/*
 * Serves two extension calls from the SDK dispatcher: watching whether cellular and Wi-Fi networks
 * are available, and binding a socket file descriptor supplied by the caller to one of them.
 * Monitoring registers two ConnectivityManager network requests. Their callbacks keep the current
 * Network objects in shared volatile fields and push a state JSON with "wwan" and "wlan" booleans
 * through SdkBase.extendFuncCall. Binding uses those stored networks while monitoring is
 * registered. When neither monitoring callback exists, it issues a one-shot request and binds from
 * that request's callback instead. Replies reuse the request JSON, adding a "result" value and a
 * response code set by ExtendCode.formatResult.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.FileDescriptor;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkCardManager implements ExtendFuncManager.ExtendFuncInterface {
    private final static String TAG = "NetworkCardManager";

    /**
     * Method ids this manager answers; extendFunc matches them case-insensitively.
     */
    private final static String[] METHODIS = {
            "monitorNetworkCardState",
            "bindNetworkCard"
    };

    //Network Ins
    private volatile Network mobileNetwork = null;
    /**
     * Each field is written from network callbacks and read by bind and state calls, hence
     * volatile. Null means the network is not currently available or monitoring is off.
     */
    private volatile Network wifiNetwork = null;

    //Network Callback
    private ConnectivityManager.NetworkCallback mobileRequestCallback;
    /**
     * Non-null only while monitoring is registered. Their nullness serves as the "initialized"
     * test in startNetworkCardStateListener, readNetworkCardState and startBindNetworkCard.
     */
    private ConnectivityManager.NetworkCallback wifiRequestCallback;

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    /**
     * Routes by methodId. For monitorNetworkCardState, "switch" wins over "action": "1" opens
     * monitoring, "0" closes it, and only then does action "readState" read state. For example,
     * {"switch":"1","action":"readState"} opens the listener and does not read. Opening and
     * closing send no immediate reply; state arrives later from the network callbacks. An
     * exception thrown during dispatch ends here with no reply.
     */
    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase sdkBase, Context context) {
        try {
            if("monitorNetworkCardState".equalsIgnoreCase(methodId)){
                // Missing keys default to "", which matches no branch and falls through to the
                // PARAM_ERROR reply.
                String switchString = jsonObject.optString("switch", "");
                String actionString = jsonObject.optString("action", "");
                if (switchString.equals("1")) {
                    //Open Listener
                    openNetworkCardStateListener(jsonObject, sdkBase, context);
                } else if (switchString.equals("0")) {
                    //Close Listener
                    closeNetworkCardListener(jsonObject, context);;
                } else if (actionString.equals("readState")) {
                    //Read State
                    readNetworkCardState(sdkBase, jsonObject);
                } else {
                    //参数异常
                    ExtendCode.formatResult(jsonObject, ExtendCode.PARAM_ERROR);
                    sdkBase.extendFuncCall(jsonObject.toString());
                }
            } else if("bindNetworkCard".equalsIgnoreCase(methodId)){
                //Bind Network
                bindNetworkCard(jsonObject, sdkBase, context);
            }
        } catch (Exception exception) {

        }
    }

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase sdkBase, Context activity, Object... objects) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase p, Context context) {

    }

    @Override
    public void onResume(SdkBase p, Context context) {

    }

    /**
     * Only logs and delegates. Registration itself needs API 23, so on API 21–22 the call does
     * nothing and no reply follows.
     */
    private void openNetworkCardStateListener(JSONObject jsonObject, SdkBase sdkBase, Context context) {
        try {
            UniSdkUtils.i (TAG, "openNetworkCardStateListener extendFunc: " + jsonObject.toString());
            if (Build.VERSION.SDK_INT >= 21) {
                startNetworkCardStateListener(context, sdkBase);
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "openNetworkCardStateListener Exception: " + e.getMessage());
        }

    }

    /**
     * Maps "wwan" to MOBILE and "wlan" to WIFI; any other non-empty type stays DEFAULT and passes
     * validation. The fd defaults to -1, so a missing fd fails the check. Example:
     * {"type":"wlan","fd":57} goes on as WIFI with fd 57, while {"type":"wlan"} gets fd -1 and a
     * PARAM_ERROR reply.
     */
    private void bindNetworkCard(JSONObject jsonObject, SdkBase sdkBase, Context context) {
        try {

            UniSdkUtils.i (TAG, "bindNetworkCard extendFunc: " + jsonObject.toString());
            String networkType = jsonObject.optString("type", "");
            int fd = jsonObject.optInt("fd", -1);
            NetworkType standardType = NetworkType.DEFAULT;
            if(networkType.equals("wwan")){
                standardType = NetworkType.MOBILE;
            } else if (networkType.equals("wlan")){
                standardType = NetworkType.WIFI;
            }
            if (TextUtils.isEmpty(networkType) || fd < 0) {
                ExtendCode.formatResult(jsonObject, ExtendCode.PARAM_ERROR);
                sdkBase.extendFuncCall(jsonObject.toString());
                return;
            }
            if (Build.VERSION.SDK_INT >= 21) {
                startBindNetworkCard(standardType, fd, jsonObject, sdkBase, context);
            }
        } catch (Exception e) {
            // Failure reply: result false with UNKNOWN_ERROR, so the caller still gets an answer
            // when binding throws.
            try {
                jsonObject.put("result", false);
                UniSdkUtils.i(TAG, "bindNetworkCard return: " + jsonObject);
                ExtendCode.formatResult(jsonObject, ExtendCode.UNKNOWN_ERROR);
                sdkBase.extendFuncCall(jsonObject.toString());
            } catch (JSONException jsonException) {
                UniSdkUtils.d(TAG, "bindNetworkCard extendFuncCall Exception: " + jsonException.getMessage());
            }
            UniSdkUtils.d(TAG, "bindNetworkCard Exception: " + e.getMessage());
        }
    }

    /**
     * Registers only when both callbacks are null, so a repeated open does not register a second
     * pair; otherwise it just logs. The requests are built only on API 23 and above.
     */
    private void startNetworkCardStateListener(Context context, SdkBase sdkBase) {
        try {
            if (mobileRequestCallback == null && wifiRequestCallback == null) {
                if (Build.VERSION.SDK_INT >= 23) {
                    ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Matches networks with internet capability that are neither a VPN nor
                    // restricted, on cellular transport with Wi-Fi removed. The Wi-Fi request
                    // below mirrors this with the transports swapped.
                    NetworkRequest requestCellular = new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                            .removeTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                            .build();
                    NetworkRequest requestWifi = new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                            .removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .build();
                    // Each event updates the stored network and then pushes the full state,
                    // passing null so callbackNetworkCardState builds a fresh object. onLosing
                    // also clears the field, so a network that is about to disconnect already
                    // reports false.
                    mobileRequestCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            mobileNetwork = network;
                            UniSdkUtils.i(TAG, "MobileNetwork: onAvailable");
                            callbackNetworkCardState(sdkBase, null);
                        }

                        @Override
                        public void onLosing(Network network, int maxMsToLive) {
                            super.onLosing(network, maxMsToLive);
                            mobileNetwork = null;
                            UniSdkUtils.i(TAG, "MobileNetwork: onLosing");
                            callbackNetworkCardState(sdkBase, null);
                        }

                        @Override
                        public void onLost(Network network) {
                            super.onLost(network);
                            mobileNetwork = null;
                            UniSdkUtils.i(TAG, "MobileNetwork: onLost");
                            callbackNetworkCardState(sdkBase, null);
                        }

                    };
                    // requestNetwork, unlike a passive listener, asks the system to satisfy the
                    // request. The callback stays registered until closeNetworkCardListener
                    // unregisters it.
                    connManager.requestNetwork(requestCellular, mobileRequestCallback);
                    wifiRequestCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            wifiNetwork = network;
                            UniSdkUtils.i(TAG, "WifiNetwork: onAvailable");
                            callbackNetworkCardState(sdkBase, null);
                        }
                        @Override
                        public void onLosing(Network network, int maxMsToLive) {
                            super.onLosing(network, maxMsToLive);
                            wifiNetwork = null;
                            UniSdkUtils.i(TAG, "WifiNetwork: onLosing");
                            callbackNetworkCardState(sdkBase, null);
                        }
                        @Override
                        public void onLost(Network network) {
                            super.onLost(network);
                            wifiNetwork = null;
                            UniSdkUtils.i(TAG, "WifiNetwork: onLost");
                            callbackNetworkCardState(sdkBase, null);
                        }
                    };
                    connManager.requestNetwork(requestWifi, wifiRequestCallback);
                }
            } else {
                UniSdkUtils.i(TAG, "startNetworkCardStateListener: Initialized");
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "startNetworkCardStateListener Exception: " + e.getMessage());
        }
    }

    /**
     * Reports "result" as "success" when both monitoring callbacks are registered and "failed"
     * otherwise. Either way it includes the current wwan/wlan flags and uses the SUCCESS code;
     * after a close, both flags read false.
     */
    private void readNetworkCardState(SdkBase sdkBase, JSONObject jsonObject) {
        try {
            if (mobileRequestCallback != null && wifiRequestCallback != null) {
                jsonObject.put("result", "success");
                callbackNetworkCardState(sdkBase, jsonObject);
                UniSdkUtils.i(TAG, "readNetworkCardState: Initialized");
            } else {
                jsonObject.put("result", "failed");
                callbackNetworkCardState(sdkBase, jsonObject);
                UniSdkUtils.i(TAG, "readNetworkCardState: Not Initialized");
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "readNetworkCardState Exception: " + e.getMessage());
        }
    }

    /**
     * Builds the state reply. A null json means a spontaneous network event, so a new object is
     * created. methodId is always set to monitorNetworkCardState, so pushed events look like
     * answers to that call. With a null sdkBase nothing is sent.
     */
    private void callbackNetworkCardState(SdkBase sdkBase, JSONObject jsonObject) {
        try {
            UniSdkUtils.d(TAG, "callbackNetworkCardState, json: " + jsonObject);
            if (null == jsonObject) {
                jsonObject = new JSONObject();
            }
            jsonObject.put("methodId", "monitorNetworkCardState");
            jsonObject.put("wwan", mobileNetwork != null);
            jsonObject.put("wlan", wifiNetwork != null);
            UniSdkUtils.d(TAG, "callbackNetworkCardState return: " + jsonObject);
            if (sdkBase != null) {
                ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                sdkBase.extendFuncCall(jsonObject.toString());
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "callbackNetworkCardState Exception: " + e.getMessage());
        }
    }

    /**
     * Works only on API 23 and above; below that no reply is sent. It has three outcomes. With a
     * stored network, it binds directly. With no monitoring registered, it binds through a
     * one-shot request, and a DEFAULT type does nothing there and sends no reply. With monitoring
     * active but the chosen network absent, it replies result false with the SUCCESS code, so
     * callers must read "result", not the code, to learn whether the bind happened.
     */
    private void startBindNetworkCard(NetworkType networkType, int fd, JSONObject jsonObject, SdkBase sdkBase, Context context) {
        UniSdkUtils.d(TAG, "startBindNetworkCard: networkType " + networkType.name() + " fd: " + fd);
        if (Build.VERSION.SDK_INT >= 23) {
            Network bindNetwork = null;
            try {
                // DEFAULT leaves both realNetworkType and bindNetwork at their defaults, so it
                // never binds through a stored network.
                NetworkType realNetworkType = NetworkType.DEFAULT;
                switch (networkType) {
                    case MOBILE: {
                        realNetworkType = NetworkType.MOBILE;
                        bindNetwork = mobileNetwork;
                        break;
                    }
                    case WIFI: {
                        realNetworkType = NetworkType.WIFI;
                        bindNetwork = wifiNetwork;
                        break;
                    }
                    case DEFAULT:
                    default: {
                        break;
                    }
                }
                if (bindNetwork != null) {
                    handleBindNetworkCard(fd, bindNetwork, sdkBase, jsonObject);
                } else if (mobileRequestCallback == null && wifiRequestCallback == null) {
                    //Is not initialized
                    UniSdkUtils.d(TAG, "startBindNetworkCard: not init, force bind");
                    if (realNetworkType == NetworkType.MOBILE) {
                        directBindMobileNetworkCard(fd, sdkBase, jsonObject, context);
                    } else if (realNetworkType == NetworkType.WIFI) {
                        directBindWifiNetworkCard(fd, sdkBase, jsonObject, context);
                    }
                } else {
                    UniSdkUtils.d(TAG, "startBindNetworkCard: network is null");
                    jsonObject.putOpt("result", false);
                    UniSdkUtils.d(TAG, "startBindNetworkCard return: " + jsonObject);
                    ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                    sdkBase.extendFuncCall(jsonObject.toString());
                }
            } catch (Exception e) {
                try {
                    jsonObject.putOpt("result", false);
                    UniSdkUtils.i(TAG, "startBindNetworkCard return: " + jsonObject);
                    ExtendCode.formatResult(jsonObject, ExtendCode.UNKNOWN_ERROR);
                    sdkBase.extendFuncCall(jsonObject.toString());
                } catch (JSONException jsonException) {
                    UniSdkUtils.d(TAG, "startBindNetworkCard Exception: " + jsonException.getMessage());
                }
                UniSdkUtils.d(TAG, "startBindNetworkCard Exception: " + e.getMessage());
            }
        }
    }

    /**
     * bindSocket needs a FileDescriptor object, while the caller passes a plain int. The int is
     * set on a new FileDescriptor, and the socket behind it is then routed through bindNetwork.
     * This object is never closed here, so the descriptor stays with the caller. A failure at any
     * step, whether reflection or bindSocket, replies result false with UNKNOWN_ERROR; success
     * replies result true.
     */
    private void handleBindNetworkCard(int fd, Network bindNetwork, SdkBase sdkBase, JSONObject jsonObject) {
        try {
            UniSdkUtils.d(TAG, "handleBindNetworkCard: network is not null. start bind , json: " + jsonObject.toString());
            // Wrap the raw fd in a FileDescriptor through the hidden setInt$ method
            FileDescriptor fileDescriptor = new FileDescriptor();
            java.lang.Integer integerObject = fd;
            Method setIntMethod = java.io.FileDescriptor.class.getDeclaredMethod("setInt$", Integer.TYPE);
            // The setter is not public, so access must be forced before invoke.
            setIntMethod.setAccessible(true);
            setIntMethod.invoke(fileDescriptor, integerObject);
            bindNetwork.bindSocket(fileDescriptor);
            jsonObject.putOpt("result", true);
            UniSdkUtils.i(TAG, "handleBindNetworkCard return: " + jsonObject);
            ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
            sdkBase.extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            try {
                jsonObject.putOpt("result", false);
                UniSdkUtils.i(TAG, "handleBindNetworkCard return: " + jsonObject);
                ExtendCode.formatResult(jsonObject, ExtendCode.UNKNOWN_ERROR);
                sdkBase.extendFuncCall(jsonObject.toString());
            } catch (Exception jsonException) {
                UniSdkUtils.d(TAG, "handleBindNetworkCard extendFuncCall Exception: " + jsonException.getMessage());
            }
            UniSdkUtils.d(TAG, "handleBindNetworkCard Exception: " + e.getMessage());
        }

    }

    /**
     * Unregisters each registered callback, then nulls it and its stored network. Afterwards
     * startNetworkCardStateListener's both-null test passes again, so monitoring can be reopened.
     * No reply is sent.
     */
    private void closeNetworkCardListener(JSONObject jsonObject, Context context) {
        try {
            UniSdkUtils.i (TAG, "closeNetworkCardListener extendFunc: " + jsonObject.toString());
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= 21) {
                if (mobileRequestCallback != null) {
                    connManager.unregisterNetworkCallback(mobileRequestCallback);
                    mobileRequestCallback = null;
                    if (mobileNetwork != null) {
                        mobileNetwork = null;
                    }
                }
                if (wifiRequestCallback != null) {
                    connManager.unregisterNetworkCallback(wifiRequestCallback);
                    wifiRequestCallback = null;
                    if (wifiNetwork != null) {
                        wifiNetwork = null;
                    }
                }
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "closeNetworkCardListener Exception: " + e.getMessage());
        }
    }

    // Requests the cellular network once and binds the fd on the first callback
    private void directBindMobileNetworkCard(int fd, SdkBase sdkBase, JSONObject jsonObject, Context context) {
        // Runs when monitoring is off. Whichever of onAvailable, onLosing or onLost fires first
        // binds using the Network it receives, then unregisters the callback, giving one reply per
        // call. No timeout is set, so the reply waits until one of these events arrives. fd,
        // sdkBase and jsonObject are captured by the anonymous callback.
        ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest requestCellular = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .removeTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        ConnectivityManager.NetworkCallback requestCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                UniSdkUtils.i(TAG, "direct MobileNetwork: onAvailable");
                handleBindNetworkCard(fd, network, sdkBase, jsonObject);
                // Unregistering after the bind releases this one-shot request, so later network
                // changes do not rebind or send extra replies.
                connManager.unregisterNetworkCallback(this);
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                UniSdkUtils.i(TAG, "direct MobileNetwork: onLosing");
                handleBindNetworkCard(fd, network, sdkBase, jsonObject);
                connManager.unregisterNetworkCallback(this);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                UniSdkUtils.i(TAG, "direct MobileNetwork: onLost");
                handleBindNetworkCard(fd, network, sdkBase, jsonObject);
                connManager.unregisterNetworkCallback(this);
            }

        };
        connManager.requestNetwork(requestCellular, requestCallback);
    }

    // Requests the Wi-Fi network once and binds the fd on the first callback
    private void directBindWifiNetworkCard(int fd, SdkBase sdkBase, JSONObject jsonObject, Context context) {
        // Wi-Fi counterpart of directBindMobileNetworkCard, with the same first-event binding and
        // self-unregistering.
        ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest requestWifi = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        ConnectivityManager.NetworkCallback requestCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                UniSdkUtils.i(TAG, "direct WifiNetwork: onAvailable");
                handleBindNetworkCard(fd, network, sdkBase, jsonObject);
                connManager.unregisterNetworkCallback(this);
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                UniSdkUtils.i(TAG, "direct WifiNetwork: onLosing");
                handleBindNetworkCard(fd, network, sdkBase, jsonObject);
                connManager.unregisterNetworkCallback(this);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                UniSdkUtils.i(TAG, "direct WifiNetwork: onLost");
                handleBindNetworkCard(fd, network, sdkBase, jsonObject);
                connManager.unregisterNetworkCallback(this);
            }

        };
        connManager.requestNetwork(requestWifi, requestCallback);
    }

    /**
     * Request type after parsing; DEFAULT stands for any "type" other than "wwan" or "wlan".
     */
    enum NetworkType {
        DEFAULT,
        MOBILE,
        WIFI
    }
}
