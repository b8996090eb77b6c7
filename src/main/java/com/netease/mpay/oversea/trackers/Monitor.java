/*
 * Forwards events from the main login and token flows to a single registered callback. A lazily
 * created singleton holds that callback, and each traceXxx helper builds a TraceEvent subtype and
 * hands it to trace. trace logs the event's JSON at debug level and then dispatches it by the
 * event's type. Type 1 goes to onTrace with its status, and every other type goes to
 * onTraceUserAction. With no callback registered, events are only logged.
 */
package com.netease.mpay.oversea.trackers;

import com.netease.mpay.oversea.Logger3;

import org.json.JSONObject;

/**
 * 流程监听，仅提供主要流程监控
 */

public class Monitor {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_CANCEL = 1;
    public static final int STATUS_FAILED = 10;

    public void init(){

    }

    public interface Callback {

        /**
         * 流程事件的回调
         * @param event 事件名称
         * @param status 状态
         * @param maps 事件数据
         */
        void onTrace(String event, int status, JSONObject maps);

        void onTraceUserAction(String event, JSONObject maps);
    }

    /**
     * Only one callback is kept: each addTraceCallback call replaces the previous one, and passing
     * null turns off dispatch while logging continues.
     */
    private Callback callback;

    private static Monitor core;

    private Monitor() {
    }

    /**
     * Builds the instance on first use; the second null check inside the lock stops two threads
     * that both passed the first check from creating two instances.
     */
    public static Monitor getInstance() {
        if(core == null) {
            synchronized (Monitor.class) {
                if (core == null) {
                    core = new Monitor();
                }
            }
        }

        return core;
    }

    /**
     * Returns this so registration can be chained onto getInstance().
     */
    public Monitor addTraceCallback(Callback callback){
        this.callback = callback;
        return this;
    }

    /**
     * A null event is dropped before logging; toJson is called once for the log line and again for
     * whichever callback method is chosen.
     */
    public void trace(TraceEvent event) {
        if (event == null) {
            return;
        }
        Logger3.logDebug("trace:" + event.toJson());

        if (callback != null) {
            // type 为 1 的事件带状态回调，其余按用户行为回调
            if (event.type == 1) {
                callback.onTrace(event.name, event.status, event.toJson());
            }else {
                callback.onTraceUserAction(event.name, event.toJson());
            }
        }
    }

    public void traceLoginStart(String mode){
        trace(new TraceEvent.LoginStartEvent(mode));
    }

    public void traceLoginDone(String mode,String account_id,String loginType,int status,int reason){
        trace(new TraceEvent.LoginDoneEvent(mode,status).setLoginResult(account_id,reason));
    }

    public void traceSpecLoginStart(String mode,String loginType){
        trace(new TraceEvent.SpecLoginStartEvent(mode).setSpecLoginType(loginType));
    }

    public void traceSpecLoginDone(String mode,String loginType,int status,int reason){
        trace(new TraceEvent.SpecLoginDoneEvent(mode,status).setSpecLoginResult(loginType,reason));
    }

    public void traceGetTokenStart(String mode, String account_id, boolean restore){
        trace(new TraceEvent.GetTokenStartEvent(mode).setTokenRequest(account_id, restore));
    }

    public void traceGetTokenDone(String mode,String account_id,String loginType,int status,int reason,boolean restore){
        trace(new TraceEvent.GetTokenDoneEvent(mode,status).setTokenResult(account_id,reason,restore));
    }

    public void traceTokenVerifyStart(String mode){
        trace(new TraceEvent.TokenVerifyStartEvent(mode));
    }

    /**
     * The same status value goes both into the event's constructor and into setVerifyResult.
     */
    public void traceTokenVerifyDone(String mode,String loginType,int status){
        trace(new TraceEvent.TokenVerifyDoneEvent(mode,status).setVerifyResult(loginType,status));
    }

    public void traceUserAction(String mode,String page){
        // The page is recorded as the action with a fixed second argument of 0.
        trace(new TraceEvent.UserActionEvent(mode).setAction(page,0));
    }


}
