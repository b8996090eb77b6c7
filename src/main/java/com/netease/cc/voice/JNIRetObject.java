/*
 * A mutable holder whose fields keep their defaults until set: empty result, context 0, retVal -1.
 */
package com.netease.cc.voice;

/**
 * 返回给上层的JNI结果：json结果、调用上下文和返回值
 */
public class JNIRetObject
{
    public String result = "";
    public int context = 0;
    public int retVal = -1;

    public JNIRetObject()
    {
    }
}
