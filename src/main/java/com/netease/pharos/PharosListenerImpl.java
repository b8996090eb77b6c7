/*
 * Deprecated callback contract whose five methods each receive one JSON object: policy, server,
 * speed-test, network-change and generic results.
 */
package com.netease.pharos;

import org.json.JSONObject;

@Deprecated
public interface PharosListenerImpl {

    void onPharosPolicy(JSONObject jsonObject);//策略信息

    void onPharosServer(JSONObject jsonObject);//服务器信息

    void onPharosQos(JSONObject jsonObject); //测速结果

    void onNetworkChanged(JSONObject jsonObject); //网络变化结果

    void onResult(JSONObject result);

}
