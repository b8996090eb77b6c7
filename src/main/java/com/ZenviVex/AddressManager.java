/*
 * Fetches a list of WebSocket server addresses over HTTP and hands them out in rotation.
 * queryAddressList resets the state and starts an AsyncTask. Its background step opens a
 * connection to the configured URL, or the built-in default, and reads the whole body.
 * handleHttpResponse then parses that body, fills the list and tells the listener whether any
 * address arrived. getWebSocketAddress cycles through the list, and mQuerying blocks a second
 * query until the background step finishes.
 */
package com.ZenviVex;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//地址管理模块
public class AddressManager
{
    /**
     * Default endpoint; a URL set through setConfigUrl replaces it on every later query.
     */
    private static final String DISTMSG_URL = "https://api.roommsg.example/v1/distroommsg/serviceip";

    /**
     * Callback for the end of a query; it is invoked on the AsyncTask's background thread, not on
     * the thread that started the query.
     */
    public interface AddressListener
    {
        void onGetAddress(boolean success);
    }

    private List<String> mAddressList = new ArrayList<>();
    /**
     * Position of the next address to hand out; it is reset to 0 when it runs past the end of the
     * list.
     */
    private int mLastSelectedIndex = 0;
    private String mConfigUrl = null;
    /**
     * Set when a query starts and cleared in the finally of the background step, after the
     * listener has already been called.
     */
    private boolean mQuerying = false;

    public void setConfigUrl(String url)
    {
        mConfigUrl = url;
    }

    /**
     * Rebuilds the list from a body shaped like {"code":"OK","data":{"addr_list":[...]}}; any
     * other code leaves the list empty. A parse error, or an OK body without data or addr_list, is
     * caught, and the finally still calls the listener, passing true only if at least one address
     * was added.
     */
    private void handleHttpResponse(String response)
    {
        mAddressList.clear();
        try
        {
            JSONObject rsp = new JSONObject(response);
            String code = rsp.optString("code");
            JSONObject data = rsp.optJSONObject("data");

            if (code.equals("OK"))
            {
                JSONArray addrList = data.optJSONArray("addr_list");
                for (int i = 0; i < addrList.length(); i++)
                {
                    String address = addrList.optString(i);
                    mAddressList.add(address);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (mListener != null) mListener.onGetAddress(mAddressList.size() > 0);
        }
    }

    private AddressListener mListener = null;
    public void setAddressListener(AddressListener l)
    {
        mListener = l;
    }

    public void queryAddressList()
    {
        // While a query is already running, this call does nothing and brings no callback of its
        // own.
        if (mQuerying) return;
        Log.i("[ZenviVex]", "queryAddressList");

        mQuerying = true;
        // Clearing here makes addressListEmpty return true while the fetch is in flight.
        mAddressList.clear();
        mLastSelectedIndex = 0;
        (new AnsyTry()).execute();
    }

    public boolean addressListEmpty()
    {
        return mAddressList.size() == 0;
    }

    /**
     * Round-robin: with three addresses, calls return entries 0, 1 and 2; the index then reaches
     * 3, is reset to 0, and entry 0 comes again. Returns null when the list is empty.
     */
    public String getWebSocketAddress()
    {
        if (mLastSelectedIndex >= mAddressList.size())
            mLastSelectedIndex = 0;

        if (mAddressList.size() > 0)
        {
            String address = mAddressList.get(mLastSelectedIndex);
            mLastSelectedIndex += 1;
            return address;
        }

        return null;
    }

    //子线程发消息
    public class AnsyTry extends AsyncTask<String,TextView, Double> {
        @Override
        protected Double doInBackground(String... arg0) {//如果需要向UI（主线程）传递数据，调用publishProgress函数。
            // Runs the whole fetch, the parse and the listener call on the worker thread; the
            // returned 0.0 is only printed in onPostExecute.
            queryAddressListInSubThread();
            return 0.0;
        }


        @Override
        protected void onPostExecute(Double result) {//将处理完成后的数据传递给主线程。
            super.onPostExecute(result);
            System.out.println("postExecute---double---" + result);
        }


        @Override
        protected void onPreExecute() {
            System.out.println("pretExecute------");
            super.onPreExecute();
        }

        //更新UI数据，参数为TextView数组。
        @Override
        protected void onProgressUpdate(TextView... view) {
            //更新页面显示，此函数由调用publishProgress方法触发。
            view[0].setText(view[0].getText()+"1");
            super.onProgressUpdate(view);
        }
    }


    /**
     * A failure to open or read the connection reports false to the listener here; parse failures
     * are reported inside handleHttpResponse instead.
     */
    private void queryAddressListInSubThread()
    {
        HttpURLConnection con = null;
        try
        {
            String url = DISTMSG_URL;
            if (mConfigUrl != null)
            {
                url = mConfigUrl;
            }

            URL httpUrl = new URL(url);
            con = (HttpURLConnection)httpUrl.openConnection();
            con.connect();
            InputStream s = new BufferedInputStream(con.getInputStream());
            String response = inputStream2String(s);
            Log.i("[ZenviVex]", String.format("server response: %s", response));
            //获取成功，处理返回结果
            handleHttpResponse(response);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("[ZenviVex]", e.toString());
            if (mListener != null) mListener.onGetAddress(false);
        }
        finally
        {
            // Cleared even after a failure so that a later queryAddressList can run again.
            mQuerying = false;
            if (con != null) con.disconnect();
        }
    }


    /**
     * Reads the stream in 1024-char chunks with the platform default charset until end of stream,
     * then closes the reader and the stream; a null stream yields an empty string.
     */
    private static String inputStream2String(InputStream is) throws IOException
    {
        if (is == null)
            return "";
        StringBuilder sb = new StringBuilder();
        InputStreamReader isreader = new InputStreamReader(is);
        BufferedReader bfreader = new BufferedReader(isreader);
        char[] chars = new char[1024];
        int len;

        while (-1 != (len = bfreader.read(chars)))
        {
            sb.append(chars, 0,len);
        }

        bfreader.close();
        isreader.close();

        if (is != null) is.close();

        return sb.toString();
    }
}
