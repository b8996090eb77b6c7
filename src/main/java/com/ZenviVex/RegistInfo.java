/*
 * Holds one registration's JSON and its context number as public fields, null and 0 until set.
 */
package com.ZenviVex;

import org.json.JSONObject;

//注册信息，重连后用于重新注册
public class RegistInfo
{
    public JSONObject mInfo = null;
    public int context = 0;
}
