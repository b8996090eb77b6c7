/*
 * Bridges a native game library to Android device services: it loads the library, declares native
 * callbacks, and offers getters and actions on a shared instance. The constructor registers five
 * broadcast receivers. Their handlers push network, battery, volume-silence and audio-route
 * changes into native code. The constructor also seeds battery and silence state, so the getters
 * work before the first broadcast arrives. A hidden text-input dialog is built once in the
 * constructor and opened by showInputView. It is closed by inputFinish, closeInputView or cancel,
 * and each path reports keyboard height and text back to native. The expected order is: construct
 * with an activity whose window exists, call initialize to publish the instance, and call
 * onDestroy to unregister the receivers.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class Platform {
    /**
     * Set only by initialize, so getInstance returns null until then.
     */
    public static Platform instance;
    /**
     * Static so the static receivers below can reach the activity; every construction replaces it.
     */
    private static Activity m_activity;
    /**
     * Filled once by initCountryCode from the constructor; getCountryCode uses it to turn an
     * uppercase two-letter region code into a calling-code string.
     */
    Map<String, String> country_code = new HashMap<String, String>();

    /**
     * The inflated input layout; its orientation is fixed at construction from the screen shape at
     * that moment.
     */
    private View mView;
    private EditText editText;
    private Button okBtn;
    private Button cancelBtn;
    /**
     * Regex for the current input type. The InputFilter reads this field at each edit rather than
     * a copy, so it applies the pattern of the latest showInputView call. Empty means no
     * filtering.
     */
    private String filter_parten = "";
    /**
     * Built once in initInputView and reused by every showInputView; cancelling hides it but never
     * rebuilds it.
     */
    private AlertDialog mInputViewDialog = null;
    private View.OnClickListener okBtnListener = null;
    private View.OnClickListener cancelBtnListener = null;

    /**
     * Runs on the UI thread and delays the video start by a further 500 ms through a Handler; used
     * when playback is requested too soon after the splash was removed.
     */
    public class VideoLauncher implements Runnable {
        public VideoLauncher(String videoPath, int scaleMode, int controlMode, int audioIndex) {
            _videoPath = videoPath;
            _scalemode = scaleMode;
            _controlmode = controlMode;
            _audioIndex = audioIndex;
        }
        public void run() {
            // new Handler() binds to the current thread's looper. This works because
            // playFullScreenVideo posts this runnable with runOnUiThread; run from a thread
            // without a looper it would throw.
            new Handler().postDelayed( new VideoRunnable(_videoPath, _scalemode, _controlmode, _audioIndex), 500);
        }
        private String _videoPath;
        private int _scalemode;
        private int _controlmode;
        private int _audioIndex;
    };

    /**
     * Builds the player intent with the same extras as the immediate path in playFullScreenVideo,
     * so both launch paths must be changed together.
     */
    public class VideoRunnable implements Runnable {
        public VideoRunnable(String videoPath, int scaleMode, int controlMode, int audioIndex) {
            _videoPath = videoPath;
            _scalemode = scaleMode;
            _controlmode = controlMode;
            _audioIndex = audioIndex;
        }
        public void run() {
            Intent intent = new Intent(m_activity, VideoPlayer.class);
            intent.putExtra("videoPath", _videoPath);
            intent.putExtra("videoScaleMode", _scalemode);
            intent.putExtra("videoControlMode", _controlmode);
            // A negative audio index leaves the soundIdx extra out entirely, so the player sees no
            // value at all rather than -1.
            if(_audioIndex >= 0) {
                intent.putExtra("soundIdx", _audioIndex);
            }
            m_activity.startActivity(intent);
        }
        private String _videoPath;
        private int _scalemode;
        private int _controlmode;
        private int _audioIndex;
    }

    static {
        // Runs on first use of the class, before any native method below can be called; if the
        // library is missing, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("Game");
    }

    /**
     * Native callbacks implemented in the game library; the Java side calls them from the
     * receivers, the input dialog paths and the video flow.
     */
    public native static void OnVideoPlayEnd(String strVideo);
    public native static void OnInputFinish(String text, boolean cancelled);
    public native static void OnTextChanged(String text);
    public native static void OnHeightChanged(float diff, boolean hidden);

    public native static void SetNetworkType(int type);
    public native static void SetBatteryInfo(float rate, boolean charing);
    public native static void SetAudioSessionRouteStatus(int routeStatus);
    public native static void Exit();
    public native static void NativeRegisterClass();

    public native static void SetScreenOrientation(int orientation);
    public native static void OnFileUnzipped(String target, boolean succ);
    public native static void OnPatcherRepair();
    public native static void OnPatcherAlert(int pt);

    public native static void OnRequestPermissionsResult(String permissions, int grantResult);
    public native static void OnSystemSilentChanged(boolean silent);

    /**
     * Raw battery values shared by the receiver and getters; -1 means unknown and makes the
     * percentage fall back to 50.
     */
    private static int mBatteryLevel = -1;
    private static int mBatteryScale = -1;
    private static int mBatteryStatus = -1;
    /**
     * Reports the active network type to native on every connectivity broadcast: the
     * ConnectivityManager type constant, or -1 when no network is active.
     */
    private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) m_activity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // Null when no network is active, hence the -1 default.
                NetworkInfo info = manager.getActiveNetworkInfo();
                int connectType = -1;
                if (info != null) {
                    connectType = info.getType();
                }
                Log.d("SetNetworkType", String.format("Network type: %d", connectType));
                SetNetworkType(connectType);
            }
        }
    };

    /**
     * Stores the latest battery extras in the static fields shared with getBatteryLevel and
     * isBatteryCharging, then pushes the percentage and charging flag to native.
     */
    private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                mBatteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // 50 is the fallback when level or scale is missing. For example, level 45 with
                // scale 100 gives 45/100*100 = 45.0, while a scale of 0 keeps 50.
                float level = 50.0f;
                if (mBatteryLevel >= 0 && mBatteryScale > 0) {
                    // The float cast comes before the division; integer division would give 0 for
                    // any level below the scale.
                    level = (float) mBatteryLevel / mBatteryScale * 100.0f;
                }
                // Only the CHARGING status counts; a full battery or any other status reports
                // false.
                boolean isCharging = (mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING);
                SetBatteryInfo(level, isCharging);
            }
        }
    };

    private ClipboardManager mClipboard = null;
    private long splashTimeStamp = 0;

    /**
     * Last keyboard height sent to native. The layout listener compares against it to skip
     * repeated reports, and every close path resets it to 0.
     */
    private static int mInputViewHeight = 0;

    /**
     * Last silent state, seeded by isSystemSilent in the constructor so the volume receiver only
     * reports real transitions.
     */
    private static boolean mIsSilent = false;
    /**
     * Listens for volume changes and calls native only when the silent state flips. For example, a
     * change from volume 3 to 2 sends nothing, while 1 to 0 sends true.
     */
    private static BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                    // Defaults to 0 when the extra is absent, which counts as silent.
                    int curVolume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                    // The stream type of the broadcast is not checked, so a change on any stream
                    // can flip the flag.
                    boolean isSilent = (curVolume <= 0);
                    if (mIsSilent != isSilent) {
                        Log.d("volumeReceiver", String.format("curVolume: %d", curVolume));

                        mIsSilent = isSilent;
                        //callback
                        OnSystemSilentChanged(mIsSilent);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * On headset plug or unplug, it re-checks whether any wired, A2DP or SCO output is active and
     * switches routing. Route 1 means headset with speakerphone off; route 2 means normal mode
     * with speakerphone on. The same block appears in bluetoothReceiver and
     * getAudioSessionRouteStatus and must stay in step with them.
     */
    private static BroadcastReceiver routeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                Log.d("routeReceiver", String.format("state: %d", state));
                // Other state values, such as the -1 default for a missing extra, are ignored.
                if (state == 0 || state == 1) {
                    AudioManager audioManager = (AudioManager) m_activity.getSystemService(m_activity.AUDIO_SERVICE);
                    boolean headsetOn = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
                    if (headsetOn) {
                        int routeStatus = 1;
                        audioManager.setSpeakerphoneOn(false);
                        SetAudioSessionRouteStatus(routeStatus);
                    } else {
                        int routeStatus = 2;
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        SetAudioSessionRouteStatus(routeStatus);
                    }
                }
            }
        }
    };

    /**
     * Handles two actions registered on one filter: adapter on/off, and SCO audio
     * connect/disconnect. Intermediate states such as turning on are skipped. Each handled state
     * re-runs the same route check as routeReceiver.
     */
    private static BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                Log.d("bluetoothReceiver", String.format("state: %d", state));
                if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
                    AudioManager audioManager = (AudioManager) m_activity.getSystemService(m_activity.AUDIO_SERVICE);
                    boolean headsetOn = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
                    if (headsetOn) {
                        int routeStatus = 1;
                        audioManager.setSpeakerphoneOn(false);
                        SetAudioSessionRouteStatus(routeStatus);
                    } else {
                        int routeStatus = 2;
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        SetAudioSessionRouteStatus(routeStatus);
                    }
                }
            }
            else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state || state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    AudioManager audioManager = (AudioManager) m_activity.getSystemService(m_activity.AUDIO_SERVICE);
                    boolean headsetOn = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
                    if (headsetOn) {
                        int routeStatus = 1;
                        audioManager.setSpeakerphoneOn(false);
                        SetAudioSessionRouteStatus(routeStatus);
                    } else {
                        int routeStatus = 2;
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        SetAudioSessionRouteStatus(routeStatus);
                    }
                }
            }
        }
    };

    /**
     * Must run on the UI thread, after the activity window has a decor view, because initInputView
     * reads peekDecorView and attaches a layout listener to it.
     */
    public Platform(Activity activity) {
        m_activity = activity;
        //register networkchange receiver by code
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_activity.registerReceiver(networkReceiver, filter);

        //register batterychange receiver by code
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registration returns the last broadcast; reading it
        // here seeds the battery fields before any new broadcast arrives.
        Intent batteryStatus = m_activity.registerReceiver(batteryReceiver, ifilter);
        if (batteryStatus != null) {
            mBatteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            mBatteryScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            mBatteryStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }

        // Kept for setClipboardText and getClipboardText.
        mClipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);

        IntentFilter intentVolumeFilter = new IntentFilter();
        intentVolumeFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        m_activity.registerReceiver(volumeReceiver, intentVolumeFilter);

        IntentFilter intentRouteFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        m_activity.registerReceiver(routeReceiver, intentRouteFilter);

        IntentFilter intentBTFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentBTFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        m_activity.registerReceiver(bluetoothReceiver, intentBTFilter);

        // The input dialog and the country map must both exist before any showInputView or
        // getCountryCode call.
        initInputView();
        initCountryCode();
        // Only logs the current route here; the return value is discarded.
        getAudioSessionRouteStatus();
        // Seeds mIsSilent so the volume receiver's change check starts from the real state.
        isSystemSilent();
    }

    /**
     * Returns null, after logging, until initialize has been called.
     */
    public static Platform getInstance() {
        Log.d("Messiah Platform", "getInstance");
        if(instance == null)
            Log.d("Messiah Platform", "instance is null");
        return instance;
    }

    /**
     * Unregisters all five receivers registered by the constructor; calling it twice makes
     * unregisterReceiver throw IllegalArgumentException.
     */
    public void onDestroy() {
        m_activity.unregisterReceiver(networkReceiver);
        m_activity.unregisterReceiver(batteryReceiver);
        m_activity.unregisterReceiver(volumeReceiver);
        m_activity.unregisterReceiver(routeReceiver);
        m_activity.unregisterReceiver(bluetoothReceiver);
    }

    public void gotoUrl(final String url) {
        // Any failure, such as no app being able to open the URI, is swallowed and the call does
        // nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            m_activity.startActivity(intent);
        }
        catch (Exception e) {
        }
    }

    /**
     * If at least 500 ms have passed since removeEngineSplash, the player starts at once;
     * otherwise the start goes through VideoLauncher. splashTimeStamp starts at 0, so before any
     * splash removal the check always passes. For example, if the splash is removed at time T and
     * play is requested at T+200 ms, the player starts at about T+700 ms. The delay is a fixed 500
     * ms, not the remaining 300.
     */
    public void playFullScreenVideo(String videoPath, int scaleMode, int controlMode, int audioIndex) {
        Log.d("MediaPlayer", "playFullScreenVideo -----");
        if(System.currentTimeMillis() - splashTimeStamp >= 500){
            Intent intent = new Intent(m_activity, com.netease.messiah.VideoPlayer.class);
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("videoScaleMode", scaleMode);
            intent.putExtra("videoControlMode", controlMode);
            if (audioIndex >= 0) {
                intent.putExtra("soundIdx", audioIndex);
            }
            m_activity.startActivity(intent);
        }
        else{
            m_activity.runOnUiThread(new VideoLauncher(videoPath, scaleMode, controlMode, audioIndex));
        }
    }

    /**
     * Records the removal time that playFullScreenVideo compares against.
     */
    public void removeEngineSplash() {
        splashTimeStamp = System.currentTimeMillis();
        SplashDialog.removeSplash();
    }

    /**
     * Keys are uppercase two-letter region codes, matching what getCountryCode produces after
     * uppercasing. Values are strings so that multi-digit codes keep their exact form. A key put
     * twice keeps its last value.
     */
    private void initCountryCode() {
        country_code.put("AF", "93");
        country_code.put("AL", "355");
        country_code.put("DZ", "213");
        country_code.put("AS", "1");
        country_code.put("AD", "376");
        country_code.put("AO", "244");
        country_code.put("AI", "1264");
        country_code.put("AG", "1268");
        country_code.put("AR", "54");
        country_code.put("AM", "374");
        country_code.put("AW", "297");
        country_code.put("AU", "61");
        country_code.put("AT", "43");
        country_code.put("AZ", "994");
        country_code.put("BS", "1242");
        country_code.put("BH", "973");
        country_code.put("BD", "880");
        country_code.put("BB", "1246");
        country_code.put("BY", "375");
        country_code.put("BE", "32");
        country_code.put("BZ", "501");
        country_code.put("BJ", "229");
        country_code.put("BM", "1441");
        country_code.put("BT", "975");
        country_code.put("BA", "387");
        country_code.put("BW", "267");
        country_code.put("BR", "55");
        country_code.put("IO", "246");
        country_code.put("BG", "359");
        country_code.put("BF", "226");
        country_code.put("BI", "257");
        country_code.put("KH", "855");
        country_code.put("CM", "237");
        country_code.put("CA", "1");
        country_code.put("CV", "238");
        country_code.put("KY", "345");
        country_code.put("CF", "236");
        country_code.put("TD", "235");
        country_code.put("CL", "56");
        country_code.put("CN", "86");
        country_code.put("CX", "61");
        country_code.put("CO", "57");
        country_code.put("KM", "269");
        country_code.put("CG", "242");
        country_code.put("CK", "682");
        country_code.put("CR", "506");
        country_code.put("HR", "385");
        country_code.put("CU", "53");
        country_code.put("CY", "357");
        country_code.put("CZ", "420");
        country_code.put("DK", "45");
        country_code.put("DJ", "253");
        country_code.put("DM", "1");
        country_code.put("DO", "1890");
        country_code.put("EC", "593");
        country_code.put("EG", "20");
        country_code.put("SV", "503");
        country_code.put("GQ", "240");
        country_code.put("ER", "291");
        country_code.put("EE", "372");
        country_code.put("ET", "251");
        country_code.put("FO", "298");
        country_code.put("FJ", "679");
        country_code.put("FI", "358");
        country_code.put("FR", "33");
        country_code.put("GF", "594");
        country_code.put("PF", "689");
        country_code.put("GA", "241");
        country_code.put("GM", "220");
        country_code.put("GE", "995");
        country_code.put("DE", "49");
        country_code.put("GH", "233");
        country_code.put("GI", "350");
        country_code.put("GR", "30");
        country_code.put("GL", "299");
        country_code.put("GD", "1809");
        country_code.put("GP", "590");
        country_code.put("GU", "1671");
        country_code.put("GT", "502");
        country_code.put("GN", "224");
        country_code.put("GW", "245");
        country_code.put("GY", "595");
        country_code.put("HT", "509");
        country_code.put("HN", "504");
        country_code.put("HU", "36");
        country_code.put("IS", "354");
        country_code.put("IN", "91");
        country_code.put("ID", "62");
        country_code.put("IQ", "964");
        country_code.put("IE", "353");
        country_code.put("IL", "972");
        country_code.put("IT", "39");
        country_code.put("JM", "1876");
        country_code.put("JP", "81");
        country_code.put("JO", "962");
        country_code.put("KZ", "77");
        country_code.put("KE", "254");
        country_code.put("KI", "686");
        country_code.put("KW", "965");
        country_code.put("KG", "996");
        country_code.put("LV", "371");
        country_code.put("LB", "961");
        country_code.put("LS", "266");
        country_code.put("LR", "231");
        country_code.put("LI", "423");
        country_code.put("LT", "370");
        country_code.put("LU", "352");
        country_code.put("MG", "261");
        country_code.put("MW", "265");
        country_code.put("MY", "60");
        country_code.put("MV", "960");
        country_code.put("ML", "223");
        country_code.put("MT", "356");
        country_code.put("MH", "692");
        country_code.put("MQ", "596");
        country_code.put("MR", "222");
        country_code.put("MU", "230");
        country_code.put("YT", "262");
        country_code.put("MX", "52");
        country_code.put("MC", "377");
        country_code.put("MN", "976");
        country_code.put("ME", "382");
        country_code.put("MS", "1664");
        country_code.put("MA", "212");
        country_code.put("MM", "95");
        country_code.put("NA", "264");
        country_code.put("NR", "674");
        country_code.put("NP", "977");
        country_code.put("NL", "31");
        country_code.put("AN", "599");
        country_code.put("NC", "687");
        country_code.put("NZ", "64");
        country_code.put("NI", "505");
        country_code.put("NE", "227");
        country_code.put("NG", "234");
        country_code.put("NU", "683");
        country_code.put("NF", "672");
        country_code.put("MP", "1");
        country_code.put("NO", "47");
        country_code.put("OM", "968");
        country_code.put("PK", "92");
        country_code.put("PW", "680");
        country_code.put("PA", "507");
        country_code.put("PG", "675");
        country_code.put("PY", "595");
        country_code.put("PE", "51");
        country_code.put("PH", "63");
        country_code.put("PL", "48");
        country_code.put("PT", "351");
        country_code.put("PR", "1787");
        country_code.put("QA", "974");
        country_code.put("RO", "40");
        country_code.put("RW", "250");
        country_code.put("WS", "685");
        country_code.put("SM", "378");
        country_code.put("SA", "966");
        country_code.put("SN", "221");
        country_code.put("RS", "381");
        country_code.put("SC", "248");
        country_code.put("SL", "232");
        country_code.put("SG", "65");
        country_code.put("SK", "421");
        country_code.put("SI", "386");
        country_code.put("SB", "677");
        country_code.put("ZA", "27");
        country_code.put("GS", "500");
        country_code.put("ES", "34");
        country_code.put("LK", "94");
        country_code.put("SD", "249");
        country_code.put("SR", "597");
        country_code.put("SZ", "268");
        country_code.put("SE", "46");
        country_code.put("CH", "41");
        country_code.put("TJ", "992");
        country_code.put("TH", "66");
        country_code.put("TG", "228");
        country_code.put("TK", "690");
        country_code.put("TO", "676");
        country_code.put("TT", "1809");
        country_code.put("TN", "216");
        country_code.put("TR", "90");
        country_code.put("TM", "993");
        country_code.put("TC", "1");
        country_code.put("TV", "688");
        country_code.put("UG", "256");
        country_code.put("UA", "380");
        country_code.put("AE", "971");
        country_code.put("GB", "44");
        country_code.put("US", "1");
        country_code.put("UY", "598");
        country_code.put("UZ", "998");
        country_code.put("VU", "678");
        country_code.put("WF", "681");
        country_code.put("YE", "967");
        country_code.put("ZM", "260");
        country_code.put("ZW", "263");
        country_code.put("BO", "591");
        country_code.put("BN", "673");
        country_code.put("CC", "61");
        country_code.put("CD", "243");
        country_code.put("CI", "225");
        country_code.put("FK", "500");
        country_code.put("GG", "44");
        country_code.put("VA", "379");
        country_code.put("HK", "852");
        country_code.put("IR", "98");
        country_code.put("IM", "44");
        country_code.put("JE", "44");
        country_code.put("KP", "850");
        country_code.put("KR", "82");
        country_code.put("LA", "856");
        country_code.put("LY", "218");
        country_code.put("MO", "853");
        country_code.put("MK", "389");
        country_code.put("FM", "691");
        country_code.put("MD", "373");
        country_code.put("MZ", "258");
        country_code.put("PS", "970");
        country_code.put("PN", "872");
        country_code.put("RE", "262");
        country_code.put("RU", "7");
        country_code.put("BL", "590");
        country_code.put("SH", "290");
        country_code.put("KN", "1");
        country_code.put("LC", "1758");
        country_code.put("MF", "590");
        country_code.put("PM", "508");
        country_code.put("VC", "1784");
        country_code.put("ST", "239");
        country_code.put("SO", "252");
        country_code.put("SJ", "47");
        country_code.put("SY", "963");
        country_code.put("TW", "886");
        country_code.put("TZ", "255");
        country_code.put("TL", "670");
        country_code.put("VE", "58");
        country_code.put("VN", "84");
        country_code.put("VG", "1");
        country_code.put("VI", "1");
        country_code.put("AQ", "672");
        country_code.put("AX", "358");
        country_code.put("BV", "47");
        country_code.put("BQ", "599");
        country_code.put("CW", "599");
        country_code.put("TF", "689");
        country_code.put("SX", "1");
        country_code.put("SS", "211");
        country_code.put("EH", "212");
        country_code.put("IL", "972");
        country_code.put("UK", "44");
    }

    /**
     * Builds the input dialog once. It picks a landscape or portrait layout and installs a global
     * layout listener that turns visible-frame changes into keyboard-height reports. It then wires
     * the editor-action, text-change and button listeners and configures the dialog.
     */
    private void initInputView(){
        LayoutInflater inflater = LayoutInflater.from(m_activity);
        DisplayMetrics metrics = new DisplayMetrics();
        m_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Orientation is judged only here; rotating later keeps the layout picked now.
        if (metrics.widthPixels > metrics.heightPixels) {
            mView = inflater.inflate(R.layout.inputview, null);
        }
        else {
            mView = inflater.inflate(R.layout.inputview2, null);
        }

        // peekDecorView returns null if the window has no decor yet, which would throw here; this
        // is why the constructor has its window precondition.
        final View activityRootView = m_activity.getWindow().peekDecorView().getRootView();
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                activityRootView.getWindowVisibleDisplayFrame(r);
                Log.e("initInputView", String.format("Rect: t-%d b-%d", r.top, r.bottom));
                // A nonzero top is skipped entirely, so heights are measured only when the visible
                // frame starts at 0.
                if (r.top != 0) {
                    return;
                }

                int h = activityRootView.getRootView().getHeight();
                // The height hidden below the visible frame is taken as the keyboard height. For
                // example, root height 1080 with a visible frame of 0..700 gives 1080 - 700 = 380.
                int hd = h - (r.bottom - r.top);

                Log.e("initInputView", String.format("heightDiff: h-%d hd-%d lh-%d", h, hd, mInputViewHeight));
                // Skipping equal values keeps native from receiving the same height on every
                // layout pass.
                if (hd == mInputViewHeight) {        //heightDiff equal
                    return;
                }

                if (hd < 0) {
                    return;
                }

                // An hd of 0 while the dialog exists means the keyboard went away, so native is
                // told it is hidden and the dialog is cancelled. Any other new height is reported
                // as visible.
                if (hd == 0 && mInputViewDialog != null) {
                    OnHeightChanged(hd, true);
                    mInputViewDialog.cancel();
                }
                else {
                    OnHeightChanged(hd, false);
                }
                // Stored after reporting so the next pass can detect duplicates.
                mInputViewHeight = hd;
            }
        });

        editText = (EditText) mView.findViewById(R.id.edit_text);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                Log.d("initInputView", String.format("actionId: %d", actionId));
                // These four actions cover every option that showInputView sets through
                // returnType, so whichever return key is configured finishes input.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_NONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        ) {
                    inputFinish();
                    return true;
                }
                // Returning false leaves other actions to the default handling.
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Sends the whole current text after every edit, not just the change; this
                // includes edits made by setText in showInputView.
                OnTextChanged(editText.getText().toString());
            }
        });

        okBtn = (Button) mView.findViewById(R.id.ok_button);
        okBtnListener =  new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputFinish();
            }
        };
        okBtn.setOnClickListener(okBtnListener);
        cancelBtn = (Button) mView.findViewById(R.id.cancel_button);
        cancelBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports hidden and resets the height before cancelling; the dialog's cancel
                // listener then reports the same reset a second time.
                OnHeightChanged(0, true);
                mInputViewHeight = 0;
                mInputViewDialog.cancel();
            }
        };
        cancelBtn.setOnClickListener(cancelBtnListener);
        // This cancel listener runs for every cancel path: the back key, an outside touch, the
        // cancel button, inputFinish and closeInputView.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, R.style.MessiahAlertDialogStyle)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        OnHeightChanged(0, true);
                        mInputViewHeight = 0;

                        // Hides the soft keyboard 10 ms later on a Timer thread, using the window
                        // token of the activity's decor view.
                        new Timer().schedule(new TimerTask() {
                            @Override public void run() {
                                View view = m_activity.getWindow().peekDecorView();
                                InputMethodManager imm = (InputMethodManager)m_activity.getSystemService(m_activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }, 10);
                    }
                });
        // Together with setCanceledOnTouchOutside below, this lets the back key and outside taps
        // close the dialog through the same cancel listener.
        builder.setCancelable(true);
        mInputViewDialog = builder.create();
        mInputViewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Asks for the keyboard twice: once for the edit field, and once as a forced
                // toggle on the dialog view's window.
                InputMethodManager inputMgr = (InputMethodManager)m_activity.getSystemService(m_activity.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(editText, 0);

                View curView = m_activity.getWindow().peekDecorView();
                inputMgr.toggleSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        // Zero spacing, so the inflated layout fills the dialog without extra padding.
        mInputViewDialog.setView(mView, 0, 0, 0, 0);
        mInputViewDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Confirm path shared by the OK button and the editor actions. It sends the text with
     * cancelled=false, reports height 0 as hidden, then cancels the dialog. The dialog's listener
     * then reports the hidden height once more and hides the keyboard.
     */
    private void inputFinish() {
        OnInputFinish(editText.getText().toString(), false);
        OnHeightChanged(0, true);
        mInputViewHeight = 0;
        mInputViewDialog.cancel();
    }

    /**
     * Returns true at once; the dialog work is posted to the UI thread and happens later. text is
     * the initial content, or the hint when isHint is set. type selects an input filter from the
     * TYPE_ constants. When show is false, the window sits far above the screen. returnType picks
     * the IME action.
     */
    public boolean showInputView(final String text, final int type, final boolean isHint, final boolean show, final int returnType) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasNotchInScreen()){
                    // 100 px horizontal padding keeps the field clear of a cutout. It is never
                    // reset, so once applied it stays for later calls.
                    mView.setPadding(100, 0, 100, 0);
                }

                Window window = mInputViewDialog.getWindow();
                // The soft input mode is set before show so the keyboard is requested as the
                // window appears.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                // Attributes are changed after show, and the parameters below are applied to the
                // already shown window.
                mInputViewDialog.show();

                WindowManager.LayoutParams attr = window.getAttributes();
                attr.gravity = Gravity.TOP;
                attr.x = 0;
                // When show is false, the dialog is placed 10000 px above the top edge. The window
                // is still shown and the keyboard is still requested.
                attr.y = show ? 0 : -10000;//not show(offscreen)
                // The dim flag is added below, but with amount 0 nothing behind the dialog
                // darkens.
                attr.dimAmount = 0;
                attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attr.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attr);

                // 1 = send, 2 = none, 3 = go, anything else = done. The NO_EXTRACT_UI and
                // NO_FULLSCREEN flags keep the keyboard from opening its own fullscreen editor.
                if(returnType == 1)
                {
                    editText.setImeOptions(EditorInfo.IME_ACTION_SEND|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                }
                else if(returnType == 2)
                {
                    editText.setImeOptions(EditorInfo.IME_ACTION_NONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                }
                else if(returnType == 3)
                {
                    editText.setImeOptions(EditorInfo.IME_ACTION_GO|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                }
                else
                {
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
                }

                // With isHint, the old text is cleared and text becomes the placeholder. Otherwise
                // text is loaded and the caret placed at its end; for example, "abc" puts the
                // caret at index 3.
                if(isHint) {
                    editText.setText("");
                    editText.setHint(text);
                }
                else {
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
                // Always the plain text class; filtering by type is done by the InputFilter below,
                // not by the input type.
                editText.setInputType(m_vk_type);
                editText.requestFocus();

                // This runs after setText, and filters only check later input, so the initial text
                // is never filtered.
                filter_parten = getMatchPatern(type);
                if (filter_parten.length() != 0) {
                    InputFilter filter = new InputFilter() {
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // Deletions arrive as an empty source and are always allowed.
                            if (source.equals("")) { // for backspace
                                return source;
                            }
                            // The whole inserted chunk must match the pattern, or all of it is
                            // rejected. For example, with TYPE_NUMBER, typing "5" passes but
                            // pasting "12a" inserts nothing.
                            if (source.toString().matches(filter_parten)) {
                                return source;
                            }

                            return "";
                        }
                    };
                    editText.setFilters(new InputFilter[]{filter});
                } else {
                    // An empty filter array removes any filter left from a previous call.
                    editText.setFilters(new InputFilter[0]);
                }
            }
        });
        return true;
    }

    /**
     * Closes the dialog from code, on the caller's thread. It reports height 0 with hidden=false
     * and captures the text before cancelling, then sends that text with cancelled=true. The
     * cancel listener still fires and reports height 0 as hidden.
     */
    public boolean closeInputView() {
        OnHeightChanged(0, false);
        mInputViewHeight = 0;
        String text = editText.getText().toString();
        mInputViewDialog.cancel();
        OnInputFinish(text, true);
        return true;
    }


    /**
     * Publishes this object to getInstance before registering with native, so the instance is
     * already available while registration runs.
     */
    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    /**
     * Same formula as batteryReceiver. For example, level 80 with scale 200 gives 40.0, and
     * unknown values return 50.
     */
    public float getBatteryLevel() {
        float level = 50.0f;
        if (mBatteryLevel >= 0 && mBatteryScale > 0) {
            level = (float) mBatteryLevel / mBatteryScale * 100.0f;
        }
        return level;
    }

    /**
     * An unknown status of -1 reads as not charging.
     */
    public boolean isBatteryCharging() {
        return (mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING);
    }

    /**
     * Polls the system rather than using the broadcast; returns the ConnectivityManager type
     * constant, or -1 when no network is active.
     */
    public int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) m_activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null)
            return info.getType();
        return -1;
    }

    /**
     * Returns 1 when a wired, A2DP or SCO output is active, else 2. Unlike the receivers, it only
     * reads the state and changes neither speakerphone nor mode.
     */
    public int getAudioSessionRouteStatus() {
        AudioManager audioManager = (AudioManager) m_activity.getSystemService(m_activity.AUDIO_SERVICE);
        boolean headsetOn = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
        if (headsetOn) {
            int routeStatus = 1;
            Log.d("getAudioSessionRouteStatus", String.format("routeStatus: %d", routeStatus));
            return routeStatus;
        } else {
            int routeStatus = 2;
            Log.d("getAudioSessionRouteStatus", String.format("routeStatus: %d", routeStatus));
            return routeStatus;
        }
    }

    /**
     * Reads the music stream volume, updates the shared mIsSilent and returns it. If an exception
     * is thrown, the previous value is returned unchanged.
     */
    public boolean isSystemSilent() {
        try {
            AudioManager mAudioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
            int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.d("volumeReceiver", String.format("curVolume: %d", curVolume));

            mIsSilent = (curVolume <= 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return mIsSilent;
    }

    /**
     * A negative window brightness means the window follows the system setting. In that case the
     * system value (0 to 255) is read and scaled to 0..1; for example, 128 gives about 0.502. If
     * that read fails, the negative value is returned as is.
     */
    public float getBrightness() {
        WindowManager.LayoutParams lp = m_activity.getWindow().getAttributes();
        float brightness = lp.screenBrightness;
        if (brightness < 0) {
            try {
                int rawBrightness = Settings.System.getInt(m_activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                if (rawBrightness != -1) {
                    brightness = ((float) rawBrightness) / 255f;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("getBrightness", String.format("%f", brightness));
        return brightness;
    }

    public void setBrightness(final float brightness) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("setBrightness", String.format("%f", brightness));
                    WindowManager.LayoutParams layoutParams = m_activity.getWindow().getAttributes();
                    // Values of 0 or below become -1, which hands control back to the system
                    // setting. For example, 0.5 sets half brightness, while 0 restores system
                    // brightness.
                    layoutParams.screenBrightness = brightness <= 0 ? -1 : brightness;
                    m_activity.getWindow().setAttributes(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds whatever setIlluminance last stored, 0 until then; no sensor is read in this class.
     */
    private float illuminance = 0;
    public float getIlluminance() {
        Log.d("getIlluminance", String.format("%f", illuminance));
        return illuminance;
    }

    /**
     * Returns the raw music stream volume index, not a 0..1 fraction, so its range depends on the
     * device maximum.
     */
    public float getSystemVolume() {
        AudioManager audioManager = (AudioManager) m_activity.getSystemService(m_activity.AUDIO_SERVICE);
        return (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setIlluminance(float value) {
        this.illuminance = value;
    }

    /**
     * Builds "manufacturer#model#cpuinfo#cores#maxfreq#" and leaves a field empty when its read
     * throws a caught exception. Every field is followed by '#', so the separator count stays
     * fixed for parsing.
     */
    public String getDeviceInfo() {
        String deviceInfo = "";
        deviceInfo += Build.MANUFACTURER + "#";
        deviceInfo += Build.MODEL + "#";


        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String line = br.readLine();
            br.close();
            // Only the first line of /proc/cpuinfo is used, keeping the text after the first colon
            // and its spaces; for example, "model name : X" yields "X". A line without a colon
            // adds nothing.
            String info[] = line.split(":\\s+", 2);
            if(info.length>=2){
                deviceInfo += info[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        deviceInfo += "#";

        try {
            // Matches whole names only, so entries such as cpufreq are excluded; only cpu0 through
            // cpu9 can match, so cpu10 and higher are not counted.
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    //Check if filename is "cpu", followed by a single digit number
                    if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // listFiles returns null if the directory cannot be read; the resulting exception is
            // caught and the field stays empty.
            deviceInfo += String.format("%d", files.length);
        } catch(Exception e) {
            e.printStackTrace();
        }
        deviceInfo += "#";

        try {
            String data = "";
            ProcessBuilder cmd;
            // Reads the first core's maximum frequency through a child cat process and appends the
            // first line exactly as printed.
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            data = reader.readLine();

            deviceInfo += data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        deviceInfo += "#";
        Log.d("getDeviceInfo", "DeviceInfo: " + deviceInfo);
        return deviceInfo;
    }

    /**
     * Returns "ip,mask,mac". On a connected mobile network, ip is the first non-loopback IPv4
     * address of the first interface that has one, and the mask is fixed to all ones. Otherwise
     * the Wi-Fi address and DHCP netmask are used. Any exception stops the build and returns the
     * partial string.
     */
    public String getIpInfo() {
        String ipinfo = "";
        try{
            ConnectivityManager manager = (ConnectivityManager)m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if(info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) {
                    NetworkInterface networkInterface = en.nextElement();
                    boolean got_it = false;
                    for (Enumeration<InetAddress> enAddress = networkInterface.getInetAddresses();enAddress.hasMoreElements();) {
                        InetAddress inetAddress = enAddress.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress instanceof Inet4Address) {
                                got_it = true;
                                ipinfo += inetAddress.getHostAddress();
                                break;
                            }
                        }
                    }
                    // got_it ends the outer loop once an address is found, so at most one address
                    // is appended.
                    if (got_it) {
                        break;
                    }
                }
                ipinfo += ",255.255.255.255,";
            } else {
                WifiManager wm = (WifiManager) m_activity.getSystemService(Context.WIFI_SERVICE);
                int ip = wm.getConnectionInfo().getIpAddress();
                // WifiManager packs the address with the first octet in the low byte, so it is
                // unpacked low byte first; for example, 0x0101A8C0 becomes 192.168.1.1. A value of
                // 0 gives 0.0.0.0.
                String ip_addr = String.format(Locale.US, "%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));

                if (ip_addr != null) {
                    ipinfo += ip_addr;
                }
                ipinfo += ",";

                DhcpInfo d = wm.getDhcpInfo();
                // The netmask uses the same low-byte-first order; for example, 0x00FFFFFF becomes
                // 255.255.255.0.
                String ip_mask_addr = String.format(Locale.US, "%d.%d.%d.%d", (d.netmask  & 0xff), (d.netmask  >> 8 & 0xff), (d.netmask  >> 16 & 0xff), (d.netmask  >> 24 & 0xff));
                if (ip_mask_addr != null) {
                    ipinfo += ip_mask_addr;
                }
                ipinfo += ",";
            }

            // The MAC part is read from Wi-Fi on both branches, including the mobile one.
            WifiManager wm = (WifiManager) m_activity.getSystemService(Context.WIFI_SERVICE);
            String mac_addr = wm.getConnectionInfo().getMacAddress();
            if (mac_addr != null) {
                // When this fixed value comes back, the code reads the hardware address of the
                // interface named wlan0 instead. It is formatted as uppercase hex pairs joined by
                // colons.
                if(mac_addr.equals("02:00:00:00:00:00")) {
                    List<NetworkInterface> alln = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface ni : alln) {
                        if (!ni.getName().equals("wlan0"))
                            continue;
                        byte[] macBytes = ni.getHardwareAddress();
                        if (macBytes == null || macBytes.length == 0)
                            continue;
                        StringBuilder res = new StringBuilder();
                        for (byte b : macBytes) {
                            res.append(String.format("%02X:", b));
                        }
                        if (res.length() > 0) {
                            // Drops the trailing colon left by the loop, e.g. "AA:BB:" becomes
                            // "AA:BB".
                            res.deleteCharAt(res.length() - 1);
                        }
                        mac_addr = res.toString();
                        break;
                    }
                }
                ipinfo += mac_addr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getIpInfo", ipinfo);
        return ipinfo;
    }

    /**
     * Prefers the SIM country, falling back to the default locale's country when the SIM gives an
     * empty string. It then uppercases the code and maps it through country_code; for example,
     * "us" becomes "US", then "1". A code missing from the map is returned as the uppercase region
     * code itself.
     */
    public String getCountryCode() {
        TelephonyManager tm = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        if (countryCode.equals("")) {
            Log.d("getCountryCode", "Cannot find TELEPHONY and will use locale.");
            Locale cur_locale = Locale.getDefault();
            countryCode = cur_locale.getCountry();
        }
        countryCode = countryCode.toUpperCase(Locale.US);
        if(country_code.containsKey(countryCode))
        {
            countryCode = country_code.get(countryCode);
        }
        Log.d("getCountryCode", countryCode);
        return countryCode;
    }

    public String getIspInfo() {
        String ispInfo = "Unknown ISP Info";
        TelephonyManager tm = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String MNC_MCC = tm.getSubscriberId();
            // Keeps the first five characters of the subscriber ID. A shorter, empty or null ID,
            // or a thrown exception, leaves the fallback text.
            if (MNC_MCC != null && !MNC_MCC.equals("") && MNC_MCC.length() >= 5) {
                ispInfo = MNC_MCC.substring(0, 5);
            }
            Log.d("getIspInfo", ispInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ispInfo;
    }

    /**
     * Joins process names with ';', e.g. "a;b;c". The list must hold more than one entry, so a
     * single visible process, a null list or any failure returns "".
     */
    public String getRunningProcess() {
        String processName = "";
        try {
            ActivityManager activityManager = (ActivityManager) m_activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> serviceList = activityManager.getRunningAppProcesses();
            if (serviceList != null && serviceList.size() > 1) {
                for (RunningAppProcessInfo ap: serviceList) {
                    processName += String.format("%s;", ap.processName);
                }
                if (processName.length() > 0) {
                    processName = processName.substring(0, processName.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    public String getOsVersion() {
        String osVersion = android.os.Build.VERSION.RELEASE;
        Log.d("getOsVersion", osVersion);
        return osVersion;
    }

    /**
     * True only on API level 8 or lower.
     */
    public boolean isUseAudioTrack() {
        if (android.os.Build.VERSION.SDK_INT <= 8) {
            return true;
        }
        return false;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID; the result stays "" if the lookup throws.
     */
    public String getUDID() {
        String udid = "";
        try {
            udid = Settings.Secure.getString(m_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getUDID", udid);
        return udid;
    }

    /**
     * Replaces the device's primary clip with a new plain-text clip.
     */
    public void setClipboardText(String str){
        ClipData clip = ClipData.newPlainText("com.netease.@MESSIAH_ANDROID_CLIENT@", str);
        mClipboard.setPrimaryClip(clip);
    }

    /**
     * Returns null when there is no primary clip or its first item has no text; otherwise returns
     * that item coerced to text.
     */
    public String getClipboardText(){
        String textStr = null;
        if(mClipboard.hasPrimaryClip()){
            ClipData data = mClipboard.getPrimaryClip();
            if(data != null){
                ClipData.Item item = data.getItemAt(0);
                if(item != null && item.getText() != null){
                    textStr = item.coerceToText(m_activity).toString();
                }
            }
        }
        return textStr;
    }

    /**
     * getCallingPackage is non-null only when the activity was started for a result; otherwise it
     * returns null.
     */
    public String getCallingPackageName() {
        String packageName = m_activity.getCallingPackage();
        return packageName;
    }

    /**
     * Returns the application label for the given package, or null when the package is null or the
     * lookup fails. Failures are printed, not thrown.
     */
    public String getCallingApplicationName(String packageName) {
        String applicationName = null;
        try {
            final PackageManager pm = m_activity.getBaseContext().getPackageManager();
            if (packageName != null && packageName != "") {
                applicationName = (String) pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
            }
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println(e.getMessage());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return applicationName;
    }

    public String getLaunchInfo() {
        String packageName = getCallingPackageName();
        String applicationName = getCallingApplicationName(packageName);
        // Produces "package@label"; string concatenation writes a null part as the text null.
        return packageName + "@" + applicationName;
    }

    /**
     * Maps a TYPE_ value to the regex the input filter applies. TYPE_NORMAL, TYPE_NONE and unknown
     * values give "", which disables filtering.
     */
    private String getMatchPatern(int type)
    {
        String result = "";
        switch(type)
        {
            case TYPE_NORMAL:
            {
                result = "";
            }break;
            case TYPE_NUMBER:
            {
                result = "[0-9]*";
            }break;
            case TYPE_ALPHABET:
            {
                result = "[a-zA-Z]*";
            }break;
            case TYPE_ALPHANUMERIC:
            {
                result = "[0-9a-zA-Z]*";
            }break;
            case TYPE_EMAILADDRESS:
            {
                // A single character class allowing letters, digits, dot, underscore, hyphen and
                // @; it does not check the structure of an address.
                result = "[a-zA-Z0-9._\\-@]*";
            }break;
            case TYPE_NONE:
            {
                result = "";
            }break;
        }
        return result;
    }
    /**
     * Values accepted as the type argument of showInputView and translated by getMatchPatern.
     */
    static final int TYPE_NORMAL = 0x0000;
    static final int TYPE_NUMBER = 0x0001;
    static final int TYPE_ALPHABET = 0x0002;
    static final int TYPE_ALPHANUMERIC = 0x0003;
    static final int TYPE_EMAILADDRESS = 0x0004;
    static final int TYPE_NONE = 0x0005;

    /**
     * Input class applied to the edit field on every showInputView.
     */
    private int m_vk_type = InputType.TYPE_CLASS_TEXT;

    /**
     * On API 28 and later, returns true when the display cutout has at least one bounding rect.
     * Older versions try three reflection probes in turn: a static utility method, a system
     * property read as an int, and a static boolean field. Each finally block returns early once a
     * probe reports true, and the last one returns the result whatever happened.
     */
    public boolean hasNotchInScreen(){
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            // Needs the decor view to be attached, since getRootWindowInsets returns null before
            // that.
            DisplayCutout cutout = m_activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (cutout == null) {
                return false;
            } else {
                List<Rect> rects = cutout.getBoundingRects();
                if (rects == null || rects.size() == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            boolean ret = false;
            try {
                ClassLoader cl = m_activity.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // For a static method, invoke ignores the target, so passing the class object
                // works.
                ret = (boolean) get.invoke(HwNotchSizeUtil);
            } catch (ClassNotFoundException e) {
                Log.e("Messiah Platform", "hasNotchInScreen ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Messiah Platform", "hasNotchInScreen NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Messiah Platform", "hasNotchInScreen Exception");
            } finally {
                if (ret) {
                    return ret;
                }
            }

            try {
                Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                //noinspection unchecked
                Method method = SystemProperties.getDeclaredMethod(
                    "getInt",
                    String.class,
                    Integer.class);
                //参数
                Object[] parameters = new Object[]{
                    "ro.miui.notch",
                    Integer.valueOf(0)};
                //读取
                int result = (int) method.invoke(null, parameters);
                // The property read defaults to 0, so only an explicit 1 counts as a notch.
                ret = (result == 1);
            } catch (ClassNotFoundException e) {
                Log.e("Messiah Platform", "SystemProperties ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Messiah Platform", "SystemProperties.getInt NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Messiah Platform", "SystemProperties.getInt Exception");
            } finally {
                if (ret) {
                    return ret;
                }
            }

            try {
                Class flymeFeature = Class.forName("flyme.config.FlymeFeature");
                ret = (boolean)flymeFeature.getDeclaredField("IS_FRINGE_DEVICE").get(null);
            } catch (Exception e) {
                Log.e("Messiah Platform", "get flyme.config.FlymeFeature Exception");
            } finally {
                // Returning from finally makes ret the result even when the lookup threw.
                return ret;
            }
        }
    }

    /**
     * Looks up the framework's status_bar_height dimension by name and returns it in pixels, or 0
     * when the identifier is not found.
     */
    public int getStatusBarHeight(){
      int result = 0;
      int resourceId = m_activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
        result = m_activity.getResources().getDimensionPixelSize(resourceId);
      }
      return result;
    }

    /**
     * On API 28 and later with a cutout, writes each bounding rect as "bound:l,t,r,b#", then "safe
     * area:left,top,right,bottom". For example, one rect gives "bound:400,0,680,80#safe
     * area:0,80,0,0". Older versions, or a screen with no cutout, return "".
     */
    public String getDisplayCutout(){
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            DisplayCutout cutout = m_activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (cutout == null) {
                ;
            } else {
                StringBuilder sb = new StringBuilder();
                List<Rect> rects = cutout.getBoundingRects();
                for(Rect r : rects){
                    sb.append("bound:");
                    sb.append(r.left).append(",").append(r.top)
                            .append(",").append(r.right).append(",").append(r.bottom).append("#");
                }

                sb.append("safe area:");
                sb.append(cutout.getSafeInsetLeft())
                   .append(",").append(cutout.getSafeInsetTop())
                   .append(",").append(cutout.getSafeInsetRight())
                   .append(",").append(cutout.getSafeInsetBottom());

                return sb.toString();
            }
        }
        return "";
    }
}
