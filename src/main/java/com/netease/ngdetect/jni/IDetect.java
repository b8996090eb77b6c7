package com.netease.ngdetect.jni;

import com.netease.ngdetect.jni.listener.SetLogHookCallback;
import com.netease.ngdetect.jni.listener.UploadDataCallback;

/**
 * DetectProxy binds these methods to the native library; NgDetectProxy wraps it and catches every
 * Throwable, so callers of that class never see an exception.
 */
public interface IDetect {

    /**
     * 网络诊断初始化
     */
    void detectInit(String game, String invokeResult, boolean noOverseasCn);

    /**
     * 反初始化
     */
    void detectUnInit();

    /**
     * 设置属性
     *
     * @param key   参数名称
     * @param value 参数值
     */
    void setPropStr(String key, String value);

    /**
     * 获取属性
     */
    String getPropStr(String key);

    /**
     * 执行网络诊断
     *
     * @param scene  出问题时的场景
     * @param method 出问题时的环节
     */
    void diagnose(int scene, String method);

    /**
     * 获取版本号
     */
    String getVersion();
    /**
     * 设置日志钩子回调
     *
     * @param callback  日志回调
     */
    void setLogHook(SetLogHookCallback callback);

    /**
     * 设置自定义上传策略的回调
     *
     * @param callback 上传策略回调
     */
    void setUploadCallback(UploadDataCallback callback);

}
