/*
 * Keeps one WebSocket session to a message server: it registers a client, manages group
 * subscriptions, sends heartbeats, reconnects after drops and caches server messages for callers
 * to poll. Caller commands from control become Handler messages, and the WebSocket callbacks post
 * messages too, so session state changes on one LooperThread in the order the messages arrive.
 * Addresses come from AddressManager; its listener restarts registration once addresses arrive,
 * and registration opens the socket. fetchUnreadMsgs drains a bounded cache holding raw server
 * messages plus notify records for disconnects, errors and reconnect attempts.
 */
package com.ZenviVex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

//外部使用时真正建立的通信模块
//采用Handler通信，即将外部操作转化为消息，由内部handler模块顺序处理
public class CCMsgController
{

    /**
     * Sent only in regist envelopes, see sendData.
     */
    private static final String VERSION = "2";
    /**
     * Cap of the unread cache; beyond it the oldest entry is dropped.
     */
    private static final int MAX_CACHE_COUNT = 100;

    /**
     * Message codes handled in createHandler; 1 to 4 are posted by the WebSocket callbacks, the
     * rest by caller commands, the address listener and this class's own steps.
     */
    private static final int EVENT_WEB_SOCKET_CONNECTED = 1;
    private static final int EVENT_WEB_SOCKET_DISCONNECTED = 2;
    private static final int EVENT_WEB_SOCKET_ERROR = 3;
    private static final int EVENT_WEB_SOCKET_RECV_MSG = 4;
    //不适用EVENT代表http地址查询结束的消息
    private static final int EVENT_REGIST = 5;
    private static final int EVENT_SUB = 6;
    private static final int EVENT_UNSUB = 7;
    private static final int EVENT_RECONNECT = 8;

    /**
     * Reconnect attempts allowed after a drop before CONNECT_FAIL is reported and retries stop;
     * the count resets on each successful open.
     */
    private static final int MAX_REJOIN_TIMES = 5;

    private WebSocketClient mClient;
    private boolean mConnected;
    /**
     * When false, a drop schedules no reconnect; it is cleared once every group is unsubscribed or
     * a registration is rejected, and set again on each open.
     */
    private boolean mNeedRejoin;
    private int mRejoinTimes;
    private Handler mRejoinHandler;
    private Runnable mRejoinRunnable;

    private Handler mHeartBeatHandler;
    private Runnable mHeartBeatRunnable;

    /**
     * Last registration info and context, reused to re-register after each open and to start a new
     * connection.
     */
    private RegistInfo mRegistInfo = new RegistInfo();
    /**
     * Groups currently wanted; they are resent after a successful registration.
     */
    private SubscribeInfo mSubInfo = new SubscribeInfo();
    private List<String> mCacheMessageList;

    private AddressManager mAddressManager = new AddressManager();

    private Handler mHandler;
    private LooperThread mThread;

    /**
     * A command received before the handler existed, held until handleStockedControlJobs replays
     * it.
     */
    private class ControlJob
    {
        public JSONObject obj;
        public int context;
    }
    private List<ControlJob> mStockJobsList;

    //外部控制
    public synchronized void control(JSONObject obj, int context)
    {
        // Until LooperThread has created mHandler, commands are stored rather than dispatched,
        // because regist, subscribe and unsubscribe post to mHandler. Exceptions thrown by a
        // command are printed and swallowed.
        if (mHandler == null)
        {
            ControlJob job = new ControlJob();
            job.obj = obj;
            job.context = context;
            mStockJobsList.add(job);
            return;
        }

        try
        {
            handleConrolMessage(obj, context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replays stored commands in arrival order on the looper thread right after the handler
     * exists; holding the same lock as control keeps a concurrent control call from adding to the
     * list while it is being walked.
     */
    private synchronized void handleStockedControlJobs()
    {
        for (ControlJob job : mStockJobsList)
        {
            try
            {
                handleConrolMessage(job.obj, job.context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        mStockJobsList.clear();
    }

    /**
     * Dispatches by cmd: regist needs info, sub and unsub need groups, config-http stores the HTTP
     * URL used on the next address query, and close unsubscribes every current group. Unknown
     * commands and commands with missing fields are ignored.
     */
    private void handleConrolMessage(JSONObject obj, int context)
    {
        String cmd = obj.optString("cmd");
        if (cmd.equals("regist") && obj.opt("info") != null)
        {
            regist(obj.optJSONObject("info"), context);
        }
        else if (cmd.equals("sub") && obj.opt("groups") != null)
        {
            subscribe(obj.optJSONArray("groups"), context);
        }
        else if (cmd.equals("unsub") && obj.opt("groups") != null)
        {
            unsubscribe(obj.optJSONArray("groups"), context);
        }
        else if (cmd.equals("config-http") && obj.opt("address") != null)
        {
            mAddressManager.setConfigUrl(obj.optString("address"));
        }
        else if (cmd.equals("close"))
        {
            unsubscribeAll(context);
        }
    }

    /**
     * Posts instead of acting directly, so registration always runs on the looper thread, even
     * when called from the address listener on the AsyncTask thread.
     */
    public void regist(JSONObject info, int context)
    {
        Log.i("[ZenviVex]", "regist");
        Message msg = mHandler.obtainMessage(EVENT_REGIST);
        msg.obj = info;
        msg.arg1 = context;
        mHandler.sendMessage(msg);
    }

    public void subscribe(JSONArray groups, int context)
    {
        Log.i("[ZenviVex]", "subscribe");
        Message msg = mHandler.obtainMessage(EVENT_SUB);
        msg.obj = groups;
        msg.arg1 = context;
        mHandler.sendMessage(msg);
    }

    public void unsubscribe(JSONArray groups, int context)
    {
        Log.i("[ZenviVex]", "unsubscribe");
        Message msg = mHandler.obtainMessage(EVENT_UNSUB);
        msg.obj = groups;
        msg.arg1 = context;
        mHandler.sendMessage(msg);
    }

    /**
     * With no group subscribed, nothing is sent.
     */
    private void unsubscribeAll(int context)
    {
        Log.i("[ZenviVex]", "unsubscribeAll");
        if (mSubInfo.mSubList.size() > 0)
        {
            unsubscribe(mSubInfo.toJSONArray(), context);
        }
    }

    /**
     * Returns a copy and empties the cache under the same lock addCacheMessage uses, since the
     * looper thread adds entries while callers read them.
     */
    public synchronized List<String> fetchUnreadMsgs()
    {
        List<String> msgs = new ArrayList<>();
        //copy
        for (String s : mCacheMessageList)
        {
            msgs.add(s);
        }
        mCacheMessageList.clear();
        return msgs;
    }

    public CCMsgController()
    {
        // Runs on the AsyncTask worker thread, and both branches only post to mHandler. On
        // success, with no connection and saved info, re-registering opens a socket to a fresh
        // address; on failure a reconnect with reason http_error is scheduled.
        mAddressManager.setAddressListener(new AddressManager.AddressListener()
        {
            @Override
            public void onGetAddress(boolean success)
            {
                Log.i("[ZenviVex]", "onGetAddress");
                if (success)
                {
                    if (!mConnected && mRegistInfo.mInfo != null)
                    {
                        regist(mRegistInfo.mInfo, mRegistInfo.context);
                    }
                }
                else
                {
                    Message msg = mHandler.obtainMessage(EVENT_RECONNECT);
                    msg.obj = "http_error";
                    mHandler.sendMessage(msg);
                }
            }
        });
        mConnected = false;
        mNeedRejoin = true;
        mRejoinTimes = 0;
        mCacheMessageList = new ArrayList<>();
        mStockJobsList = new ArrayList<>();

        // The thread creates mHandler; until then control stores commands.
        mThread = new LooperThread();
        mThread.start();
    }

    /**
     * Called on LooperThread after Looper.prepare, so the no-argument Handler binds to that
     * thread's looper and every case below runs there.
     */
    private void createHandler()
    {
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case EVENT_WEB_SOCKET_CONNECTED:
                    {
                        // A successful open resets the retry count and re-enables reconnects, then
                        // registers again with the saved info and starts the 30 s heartbeat.
                        mConnected = true;
                        mRejoinTimes = 0;
                        mNeedRejoin = true;
                        //连接成功后重新注册
                        if (mRegistInfo.mInfo != null)
                        {
                            regist(mRegistInfo.mInfo, mRegistInfo.context);
                        }
                        startHearBeat(true);
                        break;
                    }
                    case EVENT_WEB_SOCKET_DISCONNECTED:
                    case EVENT_WEB_SOCKET_ERROR:
                    {
                        String reason = (String)msg.obj;
                        // Records a notify entry with code DISCONNECT or CONNECT_ERROR for the
                        // caller before tearing the session down.
                        pushErrorMessage((msg.what == EVENT_WEB_SOCKET_DISCONNECTED) ? "DISCONNECT" : "CONNECT_ERROR", reason);
                        mConnected = false;
                        mClient = null;
                        startHearBeat(false);
                        // If rejoin is wanted, a delayed retry is scheduled; otherwise remaining
                        // groups are resubscribed, which while offline goes through regist and so
                        // reconnects.
                        if (mNeedRejoin)
                        {
                            reconnectInRandomInterval(reason);
                        }
                        else
                        {
                            //退群了，但是被断开连接了，需要重新订阅
                            if (mSubInfo.mSubList.size() > 0)
                                subscribe(mSubInfo.toJSONArray(), mSubInfo.context);
                        }
                        break;
                    }
                    case EVENT_WEB_SOCKET_RECV_MSG:
                    {
                        String content = (String) msg.obj;
                        try
                        {
                            // Parse errors are handled inside; other exceptions are logged so the
                            // looper keeps running.
                            handleServerMessage(content);
                        }
                        catch (Exception e)
                        {
                            Log.e("[ZenviVex]", "handleServerMessage exception" + e.toString());
                        }
                        break;
                    }
                    case EVENT_REGIST:
                    {
                        JSONObject info = (JSONObject)msg.obj;
                        int context = msg.arg1;
                        // Stored before the connection check so that the open handler and the
                        // address listener can repeat this registration.
                        mRegistInfo.mInfo = info;
                        mRegistInfo.context = context;

                        if (mConnected)
                        {
                            sendData("regist", context, info);
                        }
                        else
                        {
                            // With no addresses, the query's listener calls regist again on
                            // success; with addresses, the socket opens and the CONNECTED case
                            // sends the registration.
                            if (mAddressManager.addressListEmpty())
                                mAddressManager.queryAddressList();
                            else
                                createWebSocketClient();
                        }
                        break;
                    }
                    case EVENT_SUB:
                    {
                        JSONArray groups = (JSONArray)msg.obj;
                        int context = msg.arg1;
                        // The saved set grows even when offline, so the whole set is sent after
                        // the next successful registration; when connected, only the new groups
                        // are sent.
                        mSubInfo.appendFromJSONArray(groups);
                        mSubInfo.context = context;

                        if (mConnected)
                        {
                            JSONObject data = new JSONObject();
                            try
                            {
                                data.put("groups", groups);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                break;
                            }
                            sendData("sub", context, data);
                        }
                        else
                        {
                            //检查是否需要重新加群
                            if (mRegistInfo.mInfo != null)
                            {
                                regist(mRegistInfo.mInfo, mRegistInfo.context);
                            }
                        }
                        break;
                    }
                    case EVENT_UNSUB:
                    {
                        // With nothing subscribed there is nothing to send; otherwise the groups
                        // are removed locally first, and the send is dropped if the socket is
                        // down.
                        if (mSubInfo.mSubList.size() == 0)
                        {
                            break;
                        }
                        JSONArray groups = (JSONArray)msg.obj;
                        int context = msg.arg1;

                        mSubInfo.removeFromJSONArray(groups);
                        JSONObject data = new JSONObject();
                        try
                        {
                            data.put("groups", groups);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            break;
                        }
                        sendData("unsub", context, data);

                        if (mSubInfo.mSubList.size() == 0)
                        {
                            //没有订阅任何内容了，不需要再加群了
                            mNeedRejoin = false;
                        }
                        break;
                    }
                    case EVENT_RECONNECT:
                    {
                        String reason = (String)msg.obj;
                        reconnectInRandomInterval(reason);
                        break;
                    }
                    default: {}
                }
            }
        };
    }

    /**
     * Keeps at most 100 entries: adding the 101st removes the oldest one at index 0.
     */
    private synchronized void addCacheMessage(String s)
    {
        mCacheMessageList.add(s);
        if (mCacheMessageList.size() > MAX_CACHE_COUNT)
        {
            mCacheMessageList.remove(0);
        }
    }

    private void handleServerMessage(String content)
    {
        // Every server message is cached before parsing, including ones that fail to parse.
        addCacheMessage(content);
        String cmd = "";
        String code = "";
        try
        {
            JSONObject obj = new JSONObject(content);
            cmd = obj.optString("cmd");
            code = obj.optString("code");
        }
        catch (Exception e)
        {
            Log.i("[ZenviVex]", String.format("server message error, %s", content));
            e.printStackTrace();
            return;
        }

        // A regist reply of OK resubscribes the whole saved set; any other code closes the socket,
        // stops rejoining and forgets the info, so later sub commands no longer re-register.
        if (cmd.equals("regist"))
        {
            Log.i("[ZenviVex]", String.format("handleServerMessage %s", content));
            if (code.equals("OK"))
            {
                //成功注册成功了
                if (mSubInfo.mSubList.size() > 0)
                    subscribe(mSubInfo.toJSONArray(), mSubInfo.context);
            }
            else
            {
                //注册失败，就不要再尝试了
                closeConnection();
                mNeedRejoin = false;
                mRegistInfo.mInfo = null;
            }
        }
        else if (cmd.equals("kick"))
        {
            //被踢下线，关闭连接
            closeConnection();
            // mNeedRejoin is left unchanged here, so the disconnect that follows is handled by the
            // DISCONNECTED case like any other drop.
            Log.i("[ZenviVex]", String.format("handleServerMessage %s", content));
        }
        else if (cmd.equals("unsub"))
        {
            Log.i("[ZenviVex]", String.format("handleServerMessage %s", content));
            // When no group is left, the server's unsubscribe reply closes the connection.
            if (mSubInfo.mSubList.size() == 0)
            {
                //已经没有订阅内容了，关闭连接
                closeConnection();
            }
        }
    }

    /**
     * Only closes the socket; the client's onClose callback then posts DISCONNECTED, which updates
     * mConnected and decides whether to reconnect.
     */
    private void closeConnection()
    {
        if (mClient != null)
        {
            try
            {
                mClient.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            mClient = null;
        }
    }

    private void createWebSocketClient()
    {
        // Taken before the mClient check, so a call that finds a client already present still
        // advances the rotation.
        String address = mAddressManager.getWebSocketAddress();
        if (address == null) return;

        String url = "";
        if (address.contains("ws:") || address.contains("wss:"))
        {
            url = String.format("%s/websocket", address);
        }
        else
        {
            url = String.format("ws://%s/websocket", address);
        }
        Log.i("[ZenviVex]", String.format("connect to %s", url));

        if (mClient != null) return;

        try
        {
            // The callbacks run on the WebSocket library's own threads, so each one only posts a
            // message for the looper thread to handle.
            WebSocketClient client = new WebSocketClient(new URI(url))
            {
                @Override
                public void onOpen(ServerHandshake handshake)
                {
                    Log.i("[ZenviVex]", "onOpen");
                    mHandler.sendEmptyMessage(EVENT_WEB_SOCKET_CONNECTED);
                }

                @Override
                public void onMessage(String message)
                {
                    Message msg = mHandler.obtainMessage(EVENT_WEB_SOCKET_RECV_MSG);
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onClose(int code, String reason, boolean remote)
                {
                    Log.i("[ZenviVex]", "onClose");
                    Message msg = mHandler.obtainMessage(EVENT_WEB_SOCKET_DISCONNECTED);
                    msg.obj = String.format("code %d, reason %s", code, reason);
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onError(Exception ex)
                {
                    Log.e("[ZenviVex]", "onError");
                    Message msg = mHandler.obtainMessage(EVENT_WEB_SOCKET_ERROR);
                    msg.obj = ex.toString();
                    mHandler.sendMessage(msg);
                }
            };
            // Set before connect so that a second call returns early instead of opening another
            // client.
            mClient = client;
            client.connect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the envelope with context only when positive and version only for regist; for
     * example, sendData("sub", 3, data) sends an object with context 3, cmd sub and the groups
     * under data.
     */
    private void sendData(String cmdType, int context, JSONObject data)
    {
        JSONObject obj = new JSONObject();
        String contentStr = "";
        try
        {
            if (context > 0)
                obj.put("context", context);
            if (cmdType.equals("regist"))
                obj.put("version", VERSION);
            obj.put("cmd", cmdType);
            obj.put("data", data);
            contentStr = obj.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        Log.i("[ZenviVex]", String.format("send msg: %s", contentStr));

        sendWebSocketMessage(contentStr);
    }

    /**
     * While no open client exists, messages are dropped without retry.
     */
    private void sendWebSocketMessage(String contentStr)
    {
        if (mConnected && mClient != null)
        {
            try
            {
                mClient.send(contentStr);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Errors reach the caller as cached notify entries, read through fetchUnreadMsgs like server
     * messages.
     */
    private void pushErrorMessage(String errorType, String reason)
    {
        Log.i("[ZenviVex]", String.format("pushErrorMessage: %s--%s", errorType, reason));
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "notify");
            obj.put("code", errorType);
            obj.put("reason", reason);
            addCacheMessage(obj.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //heatbeat
    private void startHearBeat(boolean start)
    {
        // Both Handlers here and in reconnectInRandomInterval are created with no argument and
        // bind to the looper thread, since these methods are only called from it. Each run sends a
        // heartbeat, then schedules itself again after 30000 ms; stopping removes the pending run
        // and drops both objects, so the next start builds new ones.
        if (start)
        {
            if (mHeartBeatHandler == null)
            {
                mHeartBeatHandler = new Handler();
            }
            if (mHeartBeatRunnable == null)
            {
                mHeartBeatRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        JSONObject obj = new JSONObject();
                        try
                        {
                            obj.put("cmd", "heartbeat");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            return;
                        }
                        sendWebSocketMessage(obj.toString());
                        startHearBeat(true);
                    }
                };
            }
            mHeartBeatHandler.postDelayed(mHeartBeatRunnable, 30000);
        }
        else
        {
            if (mHeartBeatHandler != null && mHeartBeatRunnable != null)
            {
                mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
                mHeartBeatRunnable = null;
                mHeartBeatHandler = null;
            }
        }
    }

    private void reconnectInRandomInterval(String reason)
    {
        // Once connected, no retry is scheduled.
        if (mConnected)
        {
            return;
        }

        //随机延时重新连接
        mRejoinTimes++;
        // The delay is abs(nextInt) % 100 * 100 ms; for example 12345 gives 45 * 100 = 4500 ms, so
        // delays fall in steps of 100 ms up to 9900.
        int timerInterval = Math.abs((new Random()).nextInt())%100 * 100;

        pushErrorMessage("RECONNECT", String.format("%s, reconnect in %d ms", reason, timerInterval));

        Log.i("[ZenviVex]", String.format("reconnect: %dth, %s", mRejoinTimes, reason));
        // The RECONNECT notify has already been cached, so the sixth call since the last open
        // records both it and CONNECT_FAIL and schedules nothing. Earlier calls rerun the address
        // query after the delay, and the query's listener then registers and reconnects.
        if (mRejoinTimes > MAX_REJOIN_TIMES)
        {
            pushErrorMessage("CONNECT_FAIL", reason);
            return;
        }

        if (mRejoinHandler == null)
        {
            mRejoinHandler = new Handler();
        }
        if (mRejoinRunnable == null)
        {
            mRejoinRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    mAddressManager.queryAddressList();
                }
            };
        }
        mRejoinHandler.postDelayed(mRejoinRunnable, timerInterval);
    }

    /**
     * Thread whose looper runs mHandler, the heartbeat and the reconnect timers.
     */
    class LooperThread extends Thread
    {

        @Override
        public void run()
        {
            //新开的线程也需要准备一个Looper
            Looper.prepare();
            // The handler must exist before the stored jobs run, since they post to it.
            createHandler();
            handleStockedControlJobs();
            //开始Looper事件循环
            Looper.loop();
        }
    }
}
