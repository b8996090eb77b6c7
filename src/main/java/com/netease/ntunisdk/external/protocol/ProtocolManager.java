/*
 * Fetches the agreement list from the URL configured under Const.PROTOCOL, then the chosen
 * agreement's Base64 HTML text, and shows it in a ContentDialog. Network work runs one job at a
 * time on a single background thread, and each result is posted back to the main thread, so
 * callbacks, dialog creation and listener notification all happen there. At launch an agreement is
 * skipped when its "id:version" key matches the one stored in private preferences on acceptance;
 * outcomes reach the registered ProtocolCallbacks through onFinish, with -1 when the list, the
 * text or the host Activity is unavailable.
 */
package com.netease.ntunisdk.external.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.external.protocol.data.ProtocolInfo;
import com.netease.ntunisdk.external.protocol.data.ProtocolProp;
import com.netease.ntunisdk.external.protocol.utils.L;
import com.netease.ntunisdk.external.protocol.utils.Response;
import com.netease.ntunisdk.external.protocol.utils.UrlConnectImpl;
import com.netease.ntunisdk.external.protocol.view.ContentDialog;
import com.netease.ntunisdk.external.protocol.view.ContentView;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The user agreement: fetched from the protocol server (the config's "protocol" URL), shown at launch until its
 * version is accepted, and shown for reading when the game asks.
 */
public class ProtocolManager {
    private static final String TAG = "ProtocolManager";
    private static final String PREFS = "unisdk_protocol";
    private static final String ACCEPTED = "accepted_launch_protocol";
    public static final int CODE_ACCEPT = 1;
    public static final int CODE_UNAVAILABLE = -1;
    private static final ProtocolManager instance = new ProtocolManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write, so notifying iterates a snapshot and a listener may add or remove listeners
     * from inside onOpen or onFinish.
     */
    private final List<ProtocolCallback> callbacks = new CopyOnWriteArrayList<>();
    private ProtocolProp prop = new ProtocolProp();
    private Activity activity;
    /**
     * The most recently created dialog; isProtocolShowing checks only this one.
     */
    private ContentDialog dialog;

    public static ProtocolManager getInstance() {
        return instance;
    }

    public void setProp(ProtocolProp prop) {
        this.prop = prop != null ? prop : new ProtocolProp();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ProtocolCallback callback) {
        if (callback == null) {
            // Passing null removes every listener; a listener already registered is not added
            // twice.
            callbacks.clear();
        } else if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ProtocolCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isProtocolShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** whether a launch agreement was accepted on this device; false until an Activity is set */
    public boolean hasAcceptLaunchProtocol() {
        // Any stored key counts, whatever its version, so this can be true while a newer version
        // still awaits acceptance at launch.
        return activity != null && !TextUtils.isEmpty(prefs(activity).getString(ACCEPTED, ""));
    }

    /** at launch: the agreement to accept or reject, unless this version is accepted already */
    public void showProtocolWhenLaunch() {
        // The Activity is captured now, so a later setActivity does not change where this dialog
        // opens; a null host ends in -1 from show.
        final Activity host = activity;
        loadProtocol(new Callback<ProtocolInfo>() {
            @Override
            public void onFinish(ProtocolInfo info) {
                if (info == null) {
                    notifyFinish(CODE_UNAVAILABLE);
                } else if (host != null && versionKey(info).equals(prefs(host).getString(ACCEPTED, ""))) {
                    notifyFinish(CODE_ACCEPT);
                } else {
                    show(host, Scene.LAUNCH, info, ContentView.BOTTOM_TWO_BUTTON);
                }
            }
        });
    }

    public void showProtocol(Activity activity) {
        showProtocol(activity, "", "");
    }

    /** for reading: the agreement (or sub-agreement) with this id or alias, else the main one */
    public void showProtocol(final Activity activity, String issuer, final String tag) {
        setActivity(activity);
        loadProtocol(new Callback<ProtocolInfo>() {
            @Override
            public void onFinish(ProtocolInfo info) {
                if (info == null) {
                    notifyFinish(CODE_UNAVAILABLE);
                    return;
                }
                ProtocolInfo tagged = find(info, tag);
                // An empty tag, or one matching no id or alias, falls back to the main agreement.
                show(activity, Scene.VIEW, tagged != null ? tagged : info, ContentView.BOTTOM_ONE_BUTTON);
            }
        });
    }

    /** an agreement's text, fetched and decoded off the main thread and handed over on it; null when it can't be had */
    public void loadText(final ProtocolInfo info, final Callback<Spanned> callback) {
        fetch(info.textUrl, callback, new Parser<Spanned>() {
            @Override
            public Spanned parse(String content) {
                try {
                    // The text body is Base64 of UTF-8 HTML; malformed Base64 gives null, which
                    // show turns into -1.
                    return Html.fromHtml(new String(Base64.decode(content, Base64.DEFAULT), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    L.e(TAG, "the text of " + info.url + " is not base64");
                    return null;
                }
            }
        });
    }

    private void loadProtocol(final Callback<ProtocolInfo> callback) {
        // Uses Const.PROTOCOL_DEFAULT when SdkMgr has no instance; otherwise getPropStr is given
        // the same default.
        final String url = SdkMgr.getInst() == null ? Const.PROTOCOL_DEFAULT : SdkMgr.getInst().getPropStr(Const.PROTOCOL, Const.PROTOCOL_DEFAULT);
        fetch(url, callback, new Parser<ProtocolInfo>() {
            @Override
            public ProtocolInfo parse(String content) {
                try {
                    JSONObject list = new JSONObject(content);
                    // The reply must hold an object under Const.PROTOCOL, or getJSONObject throws
                    // and the list counts as unavailable; the Const.I18N object is optional and
                    // may be passed as null.
                    return ProtocolInfo.parse(list.getJSONObject(Const.PROTOCOL), list.optJSONObject(Const.I18N));
                } catch (Exception e) {
                    L.e(TAG, "bad protocol list from " + url + ": " + e);
                    return null;
                }
            }
        });
    }

    private interface Parser<T> {
        T parse(String content);
    }

    /** GETs the url off the main thread; the parsed answer, or null, goes to the callback on the main thread */
    private <T> void fetch(final String url, final Callback<T> callback, final Parser<T> parser) {
        // The single-thread executor runs fetches one after another in submission order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response = UrlConnectImpl.fetch(url, null);
                // Anything but HTTP 200 with a body skips the parser and delivers null; the parser
                // itself runs here, off the main thread.
                final T result = response.getStatus() == HttpURLConnection.HTTP_OK && response.getContentStr() != null
                        ? parser.parse(response.getContentStr()) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(result);
                    }
                });
            }
        });
    }

    private void show(final Activity host, final Scene scene, final ProtocolInfo info, final int viewStyle) {
        loadText(info, new Callback<Spanned>() {
            @Override
            public void onFinish(Spanned text) {
                // A finishing Activity can no longer host a dialog, so that case also reports -1.
                if (text == null || host == null || host.isFinishing()) {
                    notifyFinish(CODE_UNAVAILABLE);
                    return;
                }
                dialog = new ContentDialog(host, prop, new Callback<Integer>() {
                    @Override
                    public void onFinish(Integer code) {
                        // Only an accept in the launch scene stores the key; accepting while
                        // reading, or rejecting, stores nothing.
                        if (scene == Scene.LAUNCH && code == CODE_ACCEPT) {
                            prefs(host).edit().putString(ACCEPTED, versionKey(info)).apply();
                        }
                        notifyFinish(code);
                    }
                });
                dialog.push(new ContentView(scene, prop, 0, info, false, text, ContentDialog.links(text), null, viewStyle));
                dialog.show();
                // onOpen goes to listeners only after the dialog is shown, in registration order.
                for (ProtocolCallback callback : callbacks) {
                    callback.onOpen();
                }
            }
        });
    }

    private void notifyFinish(int code) {
        for (ProtocolCallback callback : callbacks) {
            callback.onFinish(code);
        }
    }

    private static ProtocolInfo find(ProtocolInfo info, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        // Matches the alias or the id as text, checking this agreement before its sub-agreements
        // depth-first; the first match wins.
        if (tag.equals(info.alias) || tag.equals(String.valueOf(info.id))) {
            return info;
        }
        for (ProtocolInfo sub : info.subProtocols) {
            ProtocolInfo found = find(sub, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String versionKey(ProtocolInfo info) {
        return info.id + ":" + info.version;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
