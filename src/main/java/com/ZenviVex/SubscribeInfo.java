/*
 * Keeps the subscribed groups as a list without repeats. Groups are added from a JSON array or
 * removed by one, and the list can be turned back into a JSON array.
 */
package com.ZenviVex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

//当前订阅的群组，重连后用于重新订阅
public class SubscribeInfo
{
    public List<Object> mSubList = new ArrayList<>();
    public int context = 0;

    public JSONArray toJSONArray()
    {
        return new JSONArray(mSubList);
    }

    public void appendFromJSONArray(JSONArray groups)
    {
        for (int i = 0; i < groups.length(); i++)
        {
            Object group = groups.opt(i);
            // contains compares with equals, so a group that is already listed, or repeated within
            // groups, is added only once.
            if (!mSubList.contains(group))
            {
                mSubList.add(group);
            }
        }
    }

    public void removeFromJSONArray(JSONArray groups)
    {
        for (int i = 0; i < groups.length(); i++)
        {
            // remove(Object) drops only the first equal entry; lists built only through
            // appendFromJSONArray hold each group at most once.
            mSubList.remove(groups.opt(i));
        }
    }
}
