/*
 * Deprecated singleton facade that keeps probe settings from its setters and forwards work to the
 * Pharos singleton. start() packs those settings into a pharosprobe request, registers a
 * network-change callback and starts the harbor probe, while pharosFunc takes a caller-built JSON
 * and routes it by methodId to netlag, netlag cancel or the same harbor start. Each result string
 * is parsed into a JSONObject and handed to whichever listener is held when it arrives. start()
 * reads the context and project id stored by init, and both stay null until init runs.
 */
package com.netease.pharos;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class PharosProxy {
    private final static String TAG = "PharosProxy";
    /**
     * Read inside each callback when it fires, not when it is registered, so a listener set after
     * start() still gets later results; while it is null, results are dropped.
     */
    private PharosListener mPharosListener;
    /**
     * Receives only pharosnetlag results; if it is null when one arrives, that result is dropped.
     */
    private OnNetLagCallback mOnNetLagCallback;
    private Context mContext;
    private String mProjectId;
    private String mUdid;
    private String mNetId;
    private boolean mEB;
    private String mIp;
    private String mPort;
    private JSONArray mPorts;
    private String mHighSpeedUrl;
    private int mOption;
    private int mDecision;
    private String mHarborudp;
    private String mIpv6Verify;
    public String mCallbackPolicy;
    private String mQosIp;
    private JSONArray mQosIps;
    private boolean mIsDebug;
    private boolean mNetworkAware;
    private int mArea;
    private boolean mHasSet;
    private boolean mHasSetTestHost;
    private int mTestLog;
    private String mLagID;
    private String mQosExecIp;
    private int mQosExecDuration;
    private ConnectionChangeReceiver mReceiver;
    private boolean mIsInit;

    private boolean mIsRegistered;

    /**
     * These defaults feed start(): mArea -1 is sent as "-1", mNetworkAware false as "false", and a
     * null mPort or mPorts becomes the text "null" through string concatenation.
     */
    public PharosProxy() {
        mPharosListener = null;
        mContext = null;
        mProjectId = null;
        mUdid = null;
        mNetId = null;
        mEB = false;
        mIp = null;
        mPort = null;
        mPorts = null;
        mHighSpeedUrl = null;
        mOption = 1;
        mDecision = 0;
        mHarborudp = "false";
        mIpv6Verify = "false";
        mCallbackPolicy = "false";
        mQosIp = null;
        mQosIps = null;
        mIsDebug = true;
        mNetworkAware = false;
        mArea = -1;
        mHasSet = false;
        mHasSetTestHost = false;
        mTestLog = 0;
        mLagID = "";
        mQosExecIp = null;
        mQosExecDuration = 0;
        mReceiver = null;
        mIsInit = false;
        mIsRegistered = false;
    }

    /**
     * Created lazily by getInstance and shared by every caller of it.
     */
    private static PharosProxy sInstance;

    public static PharosProxy getInstance() {
         // The unlocked check skips the lock once the instance exists; the check inside the lock
         // stops two threads that both saw null from each creating one.
         if (sInstance == null) {
             synchronized (PharosProxy.class) {
                 if (sInstance == null) {
                     sInstance = new PharosProxy();
                 }
             }
         }
        return sInstance;
    }

    public OnNetLagCallback getOnNetLagCallback() {
        return this.mOnNetLagCallback;
    }

    public void setOnNetLagCallback(OnNetLagCallback onNetLagCallback) {
        this.mOnNetLagCallback = onNetLagCallback;
    }



    /**
     * Stores the context used by start() and pharosFunc and the project id used only by start();
     * Pharos.init receives the context but not the project id.
     */
    public void init(Context context, String projectId) {
        this.mContext = context;
        this.mProjectId = projectId;
        Pharos.getInstance().init(mContext, "");
    }

    public boolean ismEB() {
        return this.mEB;
    }

    public void setmEB(boolean mEB) {
        this.mEB = mEB;

    }



    public boolean isDebug() {
        return this.mIsDebug;
    }

    public void setDebug(boolean isDebug) {
        this.mIsDebug = isDebug;

    }



    /**
     * Alias of setHasSet; both write the same flag.
     */
    public void setmHasSet(boolean hasSet) {
        this.setHasSet(hasSet);

    }

    public void setHasSet(boolean hasSet) {
        this.mHasSet = hasSet;

    }

    public void setmPharosListener(PharosListener listener) {
        this.setPharosListener(listener);
    }

    public void setPharosListener(PharosListener listener) {
       this.mPharosListener = listener;
    }

    public String getmIp() {
        return this.mIp;
    }

    public void setmIp(String paramString) {
        this.mIp = paramString;
    }

    public String getmPort() {
        return this.mPort;
    }

    public void setmPort(String paramString) {
        this.mPort = paramString;
    }

    public JSONArray getmPorts() {
        return this.mPorts;
    }

    public void setmPorts(JSONArray paramJson) {
        this.mPorts = paramJson;
    }

    public String getmHighSpeedUrl() {
        return this.mHighSpeedUrl;
    }

    public void setmHighSpeedUrl(String paramString) {
        this.mHighSpeedUrl = paramString;
    }

    public int getmDecision() {
        return this.mDecision;
    }

    public void setmDecision(int paramInt) {
        this.mDecision = paramInt;
    }

    public String ismHarborudp() {
        return this.mHarborudp;
    }

    public void setmHarborudp(String paramString) {
        this.mHarborudp = paramString;
    }

    /**
     * The request is built from the fields at call time, so setters must run first; setter calls
     * made afterwards do not alter the request already sent.
     */
    public void start() {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("project", this.mProjectId);
            paramJson.put("methodId", "pharosprobe");
            paramJson.put("ip", this.mIp);
            paramJson.put("ipv6_verify", this.mIpv6Verify);
            // Every value is put as a string, so mArea + "" turns -1 into "-1" rather than a
            // number.
            paramJson.put("area", this.mArea + "");
            paramJson.put("port", this.mPort + "");
            // mPorts goes in as its text, not as a nested array: [80,443] becomes the string
            // "[80,443]".
            paramJson.put("ports", this.mPorts + "");
            paramJson.put("netid", "");
            paramJson.put("timeout", "");
            paramJson.put("probe_region", "");
            paramJson.put("network_aware", this.mNetworkAware + "");
            paramJson.put("cache_expire", "30");
            paramJson.put("force", "1");
            paramJson.put("logopen", "");
            paramJson.put("testlog", "");
        } catch (Exception e) {
            ;
        }

        // Registered before the probe starts; the parse is guarded, so text that is not a JSON
        // object is dropped instead of reaching the listener.
        Pharos.getInstance().setNetWorkChangedCallback(new NetworkChangedCallback() {
            public void onChanged(String result) {
                Log.d("Pharos_Java", "onNetworkChanged:" + result);
                if (PharosProxy.this.mPharosListener != null) {
                    try {
                        PharosProxy.this.mPharosListener.onNetworkChanged(new JSONObject(result));
                    } catch (Exception e) {
                        ;
                    }
                }

            }
        });
        // The request travels as JSON text; success is only logged and errMsg is not read, so the
        // listener gets the parsed result whatever the outcome.
        Pharos.getInstance().startHarbor(this.mContext, paramJson.toString(), new HarborCallback() {
            public void onFinish(boolean success, String result, String errMsg) {
                Log.d("Pharos_Java", "onHarbor:" + success + "," + result);
                if (PharosProxy.this.mPharosListener != null) {
                    try {
                        PharosProxy.this.mPharosListener.onPharosServer(new JSONObject(result));
                    } catch (Exception e) {
                        ;
                    }
                }

            }
        });
    }




    /**
     * Synchronized on this proxy, so two dispatches cannot interleave their callback registration
     * and Pharos call; a null argument does nothing.
     */
    public synchronized void pharosFunc(final JSONObject jsonObject) {
        LogUtil.w("PharosProxy", "PharosProxy [pharosFunc] paramJson =" + jsonObject);
        if(jsonObject == null) {
            return;
        } else {

            // optString does not throw on a missing key; any value other than the two checked
            // below, a missing one included, falls to the final start branch, for example
            // {"methodId":"pharosprobe"} or {}.
            String methodId = jsonObject.optString("methodId");

            if("pharosnetlag".equals(methodId)) {
                // Installed before netlag() is called, and its results go to mOnNetLagCallback
                // rather than mPharosListener.
                Pharos.getInstance().setNetlagCallback(new NetLagCallback() {
                    @Override
                    public void onFinish(boolean success, String result) {
                        Log.d("Pharos_Java", "onNetLag:" + success + "," + result);
                        if (PharosProxy.this.mOnNetLagCallback != null) {
                            try {
                                PharosProxy.this.mOnNetLagCallback.onFinish(new JSONObject(result));
                            } catch (Exception e) {

                            }
                        }

                    }
                });
                // The whole object, methodId included, is passed on as text.
                Pharos.getInstance().netlag(jsonObject.toString());

            }  else if("pharosnetlagcancel".equals(methodId)) {
                // Cancel only; no callback is set and nothing is reported back.
                Pharos.getInstance().cancelNetlag();
                return;
            } else {
                //start
                Pharos.getInstance().setNetWorkChangedCallback(new NetworkChangedCallback() {
                    @Override
                    public void onChanged(String result) {
                        Log.d("Pharos_Java", "onNetworkChanged:" + result);
                        if (PharosProxy.this.mPharosListener != null) {
                            try {
                                PharosProxy.this.mPharosListener.onNetworkChanged(new JSONObject(result));
                            } catch (Exception e) {

                            }
                        }

                    }
                });
                // Unlike start(), the caller's object is sent unchanged, so stored fields such as
                // mIp or mArea are not added; only mContext comes from init.
                Pharos.getInstance().startHarbor(mContext, jsonObject.toString(), new HarborCallback() {
                    @Override
                    public void onFinish(boolean success, String result, String errMsg) {
                        Log.d("Pharos_Java", "onHarbor:" + success + "," + result);
                        if (PharosProxy.this.mPharosListener != null) {
                            try {
                                PharosProxy.this.mPharosListener.onPharosServer(new JSONObject(result));
                            } catch (Exception e) {

                            }
                        }

                    }
                });
            }


        }

    }



    /**
     * Delegates to Pharos; this proxy keeps no version of its own.
     */
    public String getVersion() {
        return Pharos.getInstance().getVersion();
    }


    /**
     * Returns a constant and reads no state.
     */
    public String getmLinktestId() {
        return "";
    }

}
