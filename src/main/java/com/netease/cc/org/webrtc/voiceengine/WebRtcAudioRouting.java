/*
 * Watches the device's audio-related state and forwards each change as an (event, arg) pair to a
 * native instance through nativeSendEvent: wired headset plugs, Bluetooth headset connections and
 * adapter power, audio output devices added or removed, phone call state, app background changes
 * and default network changes. init starts a dedicated looper thread, and initInThread does all
 * registration there, so the Handler used for delayed Bluetooth events belongs to that thread. The
 * speakerphone is turned off whenever a wired headset, an A2DP or BLE output, or an SCO headset
 * while SCO is wanted is present. It is recomputed at startup, after headset plug events and after
 * each delayed Bluetooth event. mRoutingEnabled gates native forwarding and SCO start or stop, and
 * dispose unregisters the receivers and listeners and then stops the thread.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.netease.cc.org.webrtc.Logging;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class WebRtcAudioRouting {
    /**
     * Arg values sent with EVENT_HEADSET_PLUGIN and EVENT_BLUETOOTH_PLUGIN.
     */
    private static final int OFF = 0;
    private static final int ON = 1;

    /**
     * Arg codes for EVENT_SYSTEM_NETWORK: onAvailable picks NET_WWAN, NET_WIFI or NET_UNKNOWN, and
     * onLost always sends NET_UNREACH.
     */
    private static final int NET_UNKNOWN = 0;
    private static final int NET_UNREACH = 1;
    private static final int NET_WIFI = 2;
    private static final int NET_WWAN = 3;


    public static final String TAG = "AudioRoute";

    /**
     * Opaque handle handed back unchanged on every nativeSendEvent call; the Java side never reads
     * it.
     */
    private long mNativeInstance;
    /**
     * Held weakly, so each init step and dispose re-reads it and skips its context work once it
     * has been cleared.
     */
    private WeakReference<Context> mContext;
    private AudioRoutingThread mThread;
    /**
     * Fetched once in the constructor and used directly by updateSpeaker and the SCO methods.
     */
    private final AudioManager audioManager;

    /**
     * When false, events are still logged but not passed to native code and SCO is left alone; set
     * through disableAudioRouting.
     */
    private boolean mRoutingEnabled = true;
    /**
     * Created in initInThread on the routing thread, so delayed posts run on that thread's looper;
     * until then it is null and sendEventDelay drops events.
     */
    private Handler mEventHandler;

    /**
     * Caller's request from enableSco; mScoStarted records that startBtSco ran, so stopBtSco only
     * undoes an SCO session this object started.
     */
    private boolean mNeedSco = false;
    private boolean mScoStarted = false;
    private BluetoothAdapter mBTAdapter;
    /**
     * Set and cleared by the profile service listener as the HEADSET proxy connects or
     * disconnects.
     */
    private BluetoothHeadset mBTHeadset;
    private BluetoothProfile.ServiceListener mBTHeadsetListener;

    private BTHeadsetBroadcastReceiver mBTHeadsetReceiver;
    private CCHeadsetReceiver ccHeadsetReceiver;

    /**
     * Checked by dispose so it only unregisters receivers that the init steps marked as
     * registered.
     */
    private boolean mIsHeadSetRegistered = false;
    private boolean mIsBTHeadSetRegistered = false;

    private PhoneStateListener phonelistener = null;
    private Timer fdTimer;

    private AudioDeviceCallback audioDeviceCallback;

    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Event codes passed as the event argument of nativeSendEvent; the native side gives them
     * meaning.
     */
    private static final int EVENT_HEADSET_PLUGIN = 1;
    private static final int EVENT_BLUETOOTH_PLUGIN = 2;
    private static final int EVENT_BLUETOOTH_SCO_CHANGED = 3;
    private static final int EVENT_PHONE_CALL = 4;
    private static final int EVENT_GO_BACKGROUND = 5;
    private static final int EVENT_SYSTEM_NETWORK = 6;

    /**
     * Milliseconds between a Bluetooth plug signal and its forwarding plus speaker update, so the
     * device queries in updateSpeaker run 800 ms after the signal.
     */
    private static final int BLUETOOTH_NOTIFY_DELAY = 800;

    /**
     * Static, so shared by every instance; read once in initInThread, and when false no phone
     * state listener is installed.
     */
    public static boolean phoneStatePermission = true;

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so this fires once with the current state as soon
     * as it is registered. A state extra of 1 sends ON, 0 (also the default when the extra is
     * missing) sends OFF, and any other value is ignored. Registered without a Handler, it runs on
     * the main thread and sends immediately rather than through the routing thread's delay.
     */
    class CCHeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                int v = intent.getIntExtra("state", 0);
                if (v == 1) {
                    Logging.d(TAG, "EVENT_HEADSET_PLUGIN, ON");
                    sendEvent(EVENT_HEADSET_PLUGIN, ON);
                    updateSpeaker();
                }
                else if (v == 0) {
                    Logging.d(TAG, "EVENT_HEADSET_PLUGIN, OFF");
                    sendEvent(EVENT_HEADSET_PLUGIN, OFF);
                    updateSpeaker();
                }
            }
        }
    }

    /**
     * Handles headset connection changes, SCO audio state and adapter power;
     * ACTION_AUDIO_STATE_CHANGED is in the filter but matches no branch, so it is ignored.
     */
    private class BTHeadsetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // On M and newer, AudioDeviceCallback reports the same connection changes, so
                // handling them here too would send a second event for each change.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // -99 is only the fallback for a missing extra; it matches neither case, so
                    // nothing is sent.
                    int status = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -99);
                    switch (status) {
                        case BluetoothHeadset.STATE_CONNECTED:
                            Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, connected ");
                            sendEventDelay(EVENT_BLUETOOTH_PLUGIN, ON, BLUETOOTH_NOTIFY_DELAY);
                            break;
                        case BluetoothHeadset.STATE_DISCONNECTED:
                            Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, disconnected");
                            sendEventDelay(EVENT_BLUETOOTH_PLUGIN, OFF, BLUETOOTH_NOTIFY_DELAY);
                            break;
                    }
                }

            }
            else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                // SCO state changes are only logged, never forwarded.
                int prev = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -99);
                int status = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -99);
                Logging.d(TAG, "BT ACTION_SCO_AUDIO_STATE_UPDATED prev " + prev + ", new " + status);
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -99);
                switch (status) {
                    case BluetoothAdapter.STATE_ON:
                        Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, bluetooth turn on");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, bluetooth turn off");
                        sendEventDelay(EVENT_BLUETOOTH_PLUGIN, OFF, BLUETOOTH_NOTIFY_DELAY);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Looper thread on which all setup in initInThread and every delayed Bluetooth event runs.
     */
    private class AudioRoutingThread extends Thread {
        /**
         * Volatile because run writes it and joinThread reads it from another thread.
         */
        private volatile Looper mLooper;

        /**
         * Repeats until the thread dies: quits the looper and joins. Until run has published the
         * looper, this spins and re-checks, and interrupts are swallowed so the wait continues.
         */
        public void joinThread() {
            while (isAlive()) {
                try {
                    Looper looper = mLooper;
                    if (looper != null) {
                        looper.quit();
                        join();
                    }
                } catch (InterruptedException e) {
                }
            }
        }

        @Override
        public void run() {
            // Must come before initInThread, which creates a Handler bound to the current thread's
            // looper.
            Looper.prepare();
            Logging.d(TAG, "AudioRoutingThread begin");
            initInThread();

            // Published only after initInThread returns, so joinThread cannot quit the loop before
            // setup has finished.
            mLooper = Looper.myLooper();
            Looper.loop();
            Logging.d(TAG, "AudioRoutingThread exit");
        }
    }

    /**
     * Only stores its inputs; nothing is registered until init.
     */
    WebRtcAudioRouting(Context context, long nativeInstance) {
        mNativeInstance = nativeInstance;
        mContext = new WeakReference<Context>(context);

        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Returns at once; registration happens asynchronously on the new thread, so events may start
     * shortly after this call.
     */
    public void init() {
        mThread = new AudioRoutingThread();
        mThread.start();
    }

    /**
     * Cancels the fd timer, unregisters both broadcast receivers, detaches from
     * WebRtcAudioInitializer, waits for the routing thread to exit, then stops the telephony
     * listener and network callback. Unregister failures are logged and the flags are cleared
     * anyway.
     */
    public void dispose() {
        Logging.d(TAG, "AudioRouting dispose");
        if (mBTAdapter != null) {
            mBTAdapter = null;
        }

        if (mBTHeadsetListener != null) {
            mBTHeadsetListener = null;
        }

        if (fdTimer != null) {
            fdTimer.cancel();
            fdTimer = null;
        }

        // If the context has been collected, receiver unregistration and the initializer detach
        // are skipped.
        Context context = mContext.get();
        if (context != null) {
            if (ccHeadsetReceiver != null && mIsHeadSetRegistered) {
                try {
                    context.unregisterReceiver(ccHeadsetReceiver);
                } catch (Exception e) {
                    Logging.d(TAG, "unable to unregisterReceiver ccHeadsetReceiver" + e.getMessage());
                }
                mIsHeadSetRegistered = false;
            }
            if (mBTHeadsetReceiver != null && mIsBTHeadSetRegistered) {
                try {
                    context.unregisterReceiver(mBTHeadsetReceiver);
                } catch (Exception e) {
                    Logging.d(TAG, "unable to unregisterReceiver mBTHeadsetReceiver" + e.getMessage());
                }
                mIsBTHeadSetRegistered = false;
            }

            // Undoes the setRouting(this) done by initBackgroundListener.
            WebRtcAudioInitializer.getInstance(context).setRouting(null);
        }
        ccHeadsetReceiver = null;
        mBTHeadsetReceiver = null;

        if (mThread != null) {
            // Blocks the caller until the routing thread's loop has quit.
            mThread.joinThread();
        }

        // LISTEN_NONE stops all callbacks to this listener.
        if (context != null && phonelistener != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phonelistener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
                Logging.d(TAG, "unable to stop listening phone state " + e);
            }
            phonelistener = null;
        }

        if (context != null && networkCallback != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Logging.d(TAG, "unable to unregisterNetworkCallback " + e);
            }
            networkCallback = null;
        }
    }

    /**
     * True only when the calling or current process holds the permission.
     */
    private boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Creates the profile service listener once; then, only with BLUETOOTH permission and an
     * adapter, it asks for the HEADSET proxy and registers the Bluetooth receiver.
     */
    private void initBluetooth() {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        if (mBTHeadsetListener != null) {
            Logging.d(TAG, "Bluetooth service Listener already been initialized");
        } else {
            // attach listener
            try {
                mBTHeadsetListener = new BluetoothProfile.ServiceListener() {
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        Logging.d(TAG, "onServiceConnected " + profile + " =? headset(1)");
                        // The proxy arrives asynchronously after getProfileProxy; only the HEADSET
                        // profile is kept.
                        if (profile == BluetoothProfile.HEADSET) {
                            mBTHeadset = (BluetoothHeadset) proxy;
                        }
                    }

                    public void onServiceDisconnected(int profile) {
                        Logging.d(TAG, "onServiceDisconnected " + profile + " =? headset(1)");
                        if (profile == BluetoothProfile.HEADSET) {
                            mBTHeadset = null;
                        }
                    }
                };
            } catch (Exception e) {
                Logging.d(TAG,
                        "initialize failed: unable to create BluetoothProfile.ServiceListener, err=" + e.getMessage());
            }
        }

        // Without this permission no Bluetooth broadcasts are received; on M and newer, plug
        // changes still arrive through the audio device callback.
        if (!hasPermission(context, Manifest.permission.BLUETOOTH)) {
            Logging.w(TAG, "lacks BLUETOOTH permission");
        } else {
            try {
                // create receiver
                mBTHeadsetReceiver = new BTHeadsetBroadcastReceiver();
            } catch (Exception e) {
                Logging.d(TAG, "unable to create BluetoothHeadsetBroadcastReceiver, err:" + e.getMessage());
            }

            mBTAdapter = BluetoothAdapter.getDefaultAdapter();
            // Returning here also skips registering the receiver, so mIsBTHeadSetRegistered stays
            // false and dispose will not unregister it.
            if (mBTAdapter == null || mBTHeadsetListener == null) {
                Logging.d(TAG, "initialize: failed to get bluetooth adapter!!");
                return;
            }

            // query already connected devices
            try {
                // Asynchronous: the result comes later through
                // mBTHeadsetListener.onServiceConnected.
                mBTAdapter.getProfileProxy(context, mBTHeadsetListener, BluetoothProfile.HEADSET);
            } catch (Exception e) {
                Logging.d(TAG, "mBTAdapter.getProfileProxy err:" + e.getMessage());
            }

            // register intent filter
            IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            try {
                context.registerReceiver(mBTHeadsetReceiver, filter);
            } catch (Exception e) {
                Logging.d(TAG, "registerReceiver mBTHeadsetReceiver error: " + e);
            }
            mIsBTHeadSetRegistered = true;
        }
    }

    /**
     * Reuses an existing receiver, and registering delivers the sticky plug state at once, which
     * sends an initial headset event.
     */
    private void initHeadSet() {
        if (ccHeadsetReceiver == null) {
            ccHeadsetReceiver = new CCHeadsetReceiver();
        }

        Context context = mContext.get();
        if (context != null) {
            try {
                context.registerReceiver(ccHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            } catch (Exception e) {
                Logging.d(TAG, "registerReceiver ccHeadsetReceiver error: " + e);
            }
            mIsHeadSetRegistered = true;
        }
    }

    /**
     * Hands this instance to the WebRtcAudioInitializer for the context; dispose sets it back to
     * null.
     */
    private void initBackgroundListener() {
        Context context = mContext.get();
        if (context != null) {
            WebRtcAudioInitializer.getInstance(context).setRouting(this);
        }
    }

    // 在anroid 6.0 以上可用的代码
    private void initDeviceChangeCallBack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && audioManager != null) {
            // anroid 6.0 以上才支持
            audioDeviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    // Only the first entry is checked; if a Bluetooth device is second in the
                    // array, no event is sent.
                    if (addedDevices.length > 0) {
                        AudioDeviceInfo addedDevice = addedDevices[0];
                        if (addedDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                                || addedDevice.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET
                                || addedDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                            Logging.d(TAG, "BT Device Added: " + addedDevice.getProductName() + ", Type: " + addedDevice.getType());
                            sendEventDelay(EVENT_BLUETOOTH_PLUGIN, ON, BLUETOOTH_NOTIFY_DELAY);
                        }
                    }
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    if (removedDevices.length > 0) {
                        AudioDeviceInfo removedDevice = removedDevices[0];
                        if (removedDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                                || removedDevice.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET
                                || removedDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                            Logging.d(TAG, "BT Device Removed: " + removedDevice.getProductName() + ", Type: " + removedDevice.getType());
                            sendEventDelay(EVENT_BLUETOOTH_PLUGIN, OFF, BLUETOOTH_NOTIFY_DELAY);
                        }
                    }
                }
            };

            audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
        }

    }

    /**
     * Reports the call state once at startup if a call is active, then on every change. Both track
     * and record are flagged as busy for any non-idle state.
     */
    private void initPhoneStateListener()
    {
        Context context = mContext.get();
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phonelistener = new PhoneStateListener() {
                @Override
                protected void finalize() throws Throwable {
                    Logging.d(TAG, "PhoneStateListener finalize");
                    super.finalize();
                }

                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    Logging.d(TAG, "onCallStateChanged " + state);
                    // Ringing and off-hook both count as in a call; only CALL_STATE_IDLE clears
                    // it.
                    WebRtcAudioTrack.setPhoneState(state != TelephonyManager.CALL_STATE_IDLE);
                    WebRtcAudioRecord.setPhoneState(state != TelephonyManager.CALL_STATE_IDLE);
                    // The raw TelephonyManager state is the event arg.
                    sendEvent(EVENT_PHONE_CALL, state);
                    super.onCallStateChanged(state, incomingNumber);
                }
            };

            // check current phone call state
            try {
                // The idle state is not sent here, only ringing or off-hook, so with no call
                // active the native side hears nothing until the first change.
                int curPhoneState = telephonyManager.getCallState();
                if (curPhoneState == TelephonyManager.CALL_STATE_RINGING
                        || curPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Logging.d(TAG, "onCallStateInitialized " + curPhoneState);
                    WebRtcAudioTrack.setPhoneState(true);
                    WebRtcAudioRecord.setPhoneState(true);
                    sendEvent(EVENT_PHONE_CALL, curPhoneState);
                }
            } catch (Exception e) {
                Logging.d(TAG, "initialize phone state error " + e);
            }

            try {
                telephonyManager.listen(phonelistener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                Logging.d(TAG, "listen phone state error " + e);
            }
        }
    }

    /**
     * Interval in seconds from online config; the default 0 disables it. For example, 30 logs once
     * immediately and then every 30000 ms on the Timer's own thread. The product is an int, so
     * intervals above 2147483 seconds overflow.
     */
    private void initFdCount() {
        int timerInterval = WebRtcAudioOnlineConfig.GetOnlineConfigInt("fd_count_interval", 0);
        if (timerInterval > 0) {
            fdTimer = new Timer();
            fdTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    printFdCount();
                }
            }, 0, timerInterval * 1000);
        }
    }

    /**
     * The Handler is created first so events raised by the receivers and callbacks registered
     * below can be posted. updateSpeaker runs after all listeners are in place, to set the initial
     * speaker state from current devices.
     */
    private void initInThread() {
        mEventHandler = new Handler();

        initHeadSet();
        initBluetooth();

        initDeviceChangeCallBack();
        if (phoneStatePermission) {
            initPhoneStateListener();
        }

        initBackgroundListener();

        initNetworkListener();
        updateSpeaker();

        initFdCount();
    }

    @SuppressLint("MissingPermission")
    private void initNetworkListener() {
        Context context = mContext.get();
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && WebRtcAudioUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        int netType = NET_UNKNOWN;
                        // Capabilities can be null, for example if the network is already gone;
                        // then NET_UNKNOWN is sent. Cellular is tested first, so a network with
                        // both transports is reported as NET_WWAN.
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                        if (networkCapabilities != null) {
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                Logging.d(TAG, "network onAvailable cellular");
                                netType = NET_WWAN;
                            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                Logging.d(TAG, "network onAvailable wifi");
                                netType = NET_WIFI;
                            } else {
                                Logging.d(TAG, "network onAvailable other");
                            }
                        } else {
                            Logging.d(TAG, "network onAvailable");
                        }

                        sendEvent(EVENT_SYSTEM_NETWORK, netType);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                        if (networkCapabilities != null) {
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                Logging.d(TAG, "network onLost cellular");
                            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                Logging.d(TAG, "network onLost wifi");
                            } else {
                                Logging.d(TAG, "network onLost other");
                            }
                        } else {
                            Logging.d(TAG, "network onLost");
                        }

                        // Always NET_UNREACH; the transport checks above only choose the log text.
                        sendEvent(EVENT_SYSTEM_NETWORK, NET_UNREACH);
                    }
                };
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } catch (Exception e) {
                Logging.d(TAG, "initNetworkListener addObserver error: " + e);
            }
        }
    }

    public void disableAudioRouting(boolean disable) {
        // Takes effect on the next event, including delayed events already posted, since they read
        // this flag when they run.
        mRoutingEnabled = !disable;
    }

    public boolean wiredHeadsetPlugged() {
        // False when no AudioManager was obtained.
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }

    /**
     * On M and newer, scans current output devices: A2DP matches A2DP or BLE headset outputs,
     * HEADSET matches SCO outputs, and any other profile always gives false. Below M, it asks the
     * default adapter for the profile's connection state. No adapter or an exception gives false.
     */
    private boolean getBtConnectState(int profile) {
        if (audioManager == null) return false;
        boolean btConnected = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                if (profile == BluetoothProfile.A2DP) {
                    if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || device.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET) {
                        btConnected = true;
                        break;
                    }
                } else if (profile == BluetoothProfile.HEADSET) {
                    if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        btConnected = true;
                        break;
                    }
                }
            }
        } else {
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.getProfileConnectionState(profile) == BluetoothProfile.STATE_CONNECTED) {
                    btConnected = true;
                }
            } catch (Exception e) {
                Logging.d(TAG, "getBtConnectState error: " + e.getMessage());
            }
        }

        return btConnected;
    }

    public boolean btHeadsetPlugged() {
        return getBtConnectState(BluetoothProfile.HEADSET);
    }

    public boolean btA2DPPlugged() { return getBtConnectState(BluetoothProfile.A2DP); }

    /**
     * Sends synchronously on the caller's thread, which may be the main thread or a system
     * callback thread.
     */
    private void sendEvent(int event, int arg) {
        Logging.d(TAG, "sendEvent:" + event + " arg:" + arg);
        if (mRoutingEnabled) {
            nativeSendEvent(mNativeInstance, event, arg);
        }
    }

    /**
     * Posts to the routing thread's Handler. mRoutingEnabled is read when the post runs, not when
     * it is queued. The speaker is recomputed for Bluetooth events even when routing is disabled.
     */
    private void sendEventDelay(final int event, final int arg, final int millis) {
        Logging.d(TAG, "sendEventDelay:" + event + " arg:" + arg + " millis:" + millis);
        if (mEventHandler != null) {
            mEventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRoutingEnabled) {
                        nativeSendEvent(mNativeInstance, event, arg);
                    }
                    if (event == EVENT_BLUETOOTH_PLUGIN) {
                        updateSpeaker();
                    }
                }
            }, millis);
        }
    }

    private void updateBtSco() {
        // When routing is disabled, a later enableSco change is remembered in mNeedSco but SCO is
        // not touched until the next enableSco call.
        if (mRoutingEnabled) {
            if (mNeedSco) {
                startBtSco();
            } else {
                stopBtSco();
            }
        }
    }

    /**
     * Does not recompute the speaker; the SCO term in updateSpeaker only changes the speaker state
     * on the next headset or Bluetooth event.
     */
    public void enableSco(boolean enabled) {
        mNeedSco = enabled;
        updateBtSco();
    }

    private void updateSpeaker() {
        // Example: no wired headset and no A2DP output, with an SCO headset present. If mNeedSco
        // is false, the speaker turns on; if it is true, the speaker turns off.
        boolean enableSpeaker = !(wiredHeadsetPlugged()
                                  || (mNeedSco && btHeadsetPlugged())
                                  || btA2DPPlugged());
        Logging.d(TAG, "setSpeakerOn " + enableSpeaker);
        audioManager.setSpeakerphoneOn(enableSpeaker);
    }

    /**
     * The flag is set before the AudioManager calls, so stopBtSco will undo this even if starting
     * SCO did not succeed.
     */
    private void startBtSco() {
        mScoStarted = true;
        Logging.d(TAG, "startBtSco");
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();
    }

    private void stopBtSco() {
        Logging.d(TAG, "stopBtSco");
        // A no-op unless startBtSco ran since the last stop, so repeated stops do not touch the
        // AudioManager.
        if (mScoStarted) {
            mScoStarted = false;
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    /**
     * Called from outside this class with a status passed unchanged as the arg of
     * EVENT_GO_BACKGROUND.
     */
    public void onBackgroundChange(int status) {
        Logging.d(TAG, "onBackgroundChange status " + status);
        sendEvent(EVENT_GO_BACKGROUND, status);
    }

    private native void nativeSendEvent(long nativeInstance, int event, int arg);
    private native void nativeCallStateChanged(int state);

    /**
     * Counts the entries in /proc/self/fd, one per open descriptor of this process. If the
     * directory can't be listed, listFiles returns null and 0 is logged.
     */
    private void printFdCount() {
        int fdCount = 0;
        try {
            File fdFile = new File("/proc/self/fd");
            File[] flist = fdFile.listFiles();
            if (flist != null) {
                fdCount = flist.length;
            }
            Logging.d(TAG, "fd count:" + fdCount);
        } catch (Exception e) {
            Logging.e(TAG, "get fd count error:" + e.getMessage());
        }
    }
}
