/*
 * Single shared entry point: it parses a JSON command string, hands it with a context number to
 * CCMsgController, and returns the controller's unread messages.
 */
package com.ZenviVex;

import android.util.Log;

import java.util.List;

import org.json.JSONObject;

//对外接口：把json命令交给CCMsgController，取回未读消息
public class ZenviVex
{
    private static ZenviVex sInstance = null;

    private CCMsgController mController = new CCMsgController();

    public static synchronized ZenviVex shareInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ZenviVex();
        }
        return sInstance;
    }

    public int control(String json, int context)
    {
        try
        {
            // Returns 0 only when parsing and the controller call both finish; any exception,
            // malformed JSON included, is logged with the raw string and gives -1.
            mController.control(new JSONObject(json), context);
            return 0;
        }
        catch (Exception e)
        {
            Log.e("[ZenviVex]", String.format("control error, %s", json));
            return -1;
        }
    }

    public List<String> fetchMessage()
    {
        return mController.fetchUnreadMsgs();
    }
}
