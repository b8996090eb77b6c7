/*
 * Queues HTTP GET and POST requests per named channel and runs them on a background executor, with
 * a persistent resend list kept in SharedPreferences. Callers build a QueueItem through post, get
 * or NewQueueItem plus addItem; each item is queued as a QueueItemRunnable, and send stores it as
 * JSON, performs it with HTTPDo and asks the callback whether to resend. handleResponse then
 * either deletes the stored JSON or puts the item's id on the "resend" list. checkResend, which
 * init runs on the first init call, reads that list back and re-queues the items. close stores
 * items still waiting in the queue so the next checkResend can send them.
 */
package com.netease.ntunisdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

public class HTTPQueue {
    public static final String HTTPQUEUE_COMMON = "UniSDK";
    public static final String HTTPQUEUE_PAY = "PAY";

    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";

    /**
     * The queue name is appended in the constructor, so each instance logs with its own tag.
     */
    private String TAG = "UniSDK HTTPQ_";
    /**
     * Registry of one HTTPQueue per name, such as HTTPQUEUE_COMMON or HTTPQUEUE_PAY; getInstance
     * reads and fills it while holding s_lock.
     */
    private static Map<String, HTTPQueue> s_instances = new TreeMap<>();
    private static ReentrantLock s_lock = new ReentrantLock();

    private Context m_context;
    private String m_name;
    private HTTPCallback m_callback;

    /**
     * One request plus its retry state; marshal and unmarshal round-trip every field except
     * callback, so an item rebuilt from storage falls back to the queue's m_callback.
     */
    public static class QueueItem {
        private static final String TAG = "UniSDK_QueueItem";
        public HTTPCallback callback;
        public Boolean bSync = true;
        public String method = "";
        public String url = "";
        private Map<String, String> headers = new TreeMap<>();
        private String bodyStr = "";
        private Map<String, String> bodyPairs = new TreeMap<>();
        public String keyRSA = "";
        public String strResp = "";
        public String transParam = "";
        public int connectionTimeout = CONNECTION_TIMEOUT;
        public int soTimeout = SO_TIMEOUT;
        public String id = "";
        /**
         * Remaining resend budget, lowered by handleResponse each time the callback asks for a
         * resend; it is stored with the item, so the count carries over between checkResend runs.
         */
        public int leftRetry = 5;

        /**
         * Merges into the existing headers instead of replacing them, so a Content-type set
         * earlier by setBody stays unless the caller's map has the same key.
         */
        public void setHeaders(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    this.headers.put(entry.getKey(), entry.getValue());
                }
            }
        }
        /**
         * Form pairs are only sent by HTTPDo when bodyStr is empty; the map is kept as given, not
         * copied.
         */
        public void setBody(Map<String, String> bodyPairs) {
            this.bodyPairs = bodyPairs;
            this.headers.put("Content-type", "application/x-www-form-urlencoded");
        }
        /**
         * In HTTPDo a non-empty bodyStr takes precedence over bodyPairs, so this JSON body wins if
         * both setters are used.
         */
        public void setBody(String bodyStr) {
            this.bodyStr = bodyStr;
            this.headers.put("Content-type", "application/json");
        }

        /**
         * Private so items come from NewQueueItem; each construction advances the shared s_index
         * counter, even for items whose id unmarshal later overwrites.
         */
        private QueueItem() {
            if (++s_index >= 10000) {
                s_index = 1;
            }
            // s_index runs from 1 to 9999: at 9999 the next increment reaches 10000 and resets to
            // 1, so an id looks like "<millis>_42", unique as long as fewer than 9999 items are
            // made in one millisecond.
            id = String.valueOf(System.currentTimeMillis()) + "_" + String.format(Locale.US,"%d", s_index);
            if (SdkMgr.getInst() != null) {
                // Both timeouts come from the same property, each defaulting to 15000 ms when it
                // is absent.
                connectionTimeout = SdkMgr.getInst().getPropInt("UNISDK_JF_TIMEOUT", CONNECTION_TIMEOUT);
                soTimeout = SdkMgr.getInst().getPropInt("UNISDK_JF_TIMEOUT", SO_TIMEOUT);
            }
        }

        private static int s_index;

        /**
         * Serialized form stored under "item_"+id; empty header or pair maps are left out, and
         * unmarshal then keeps the values the constructor set.
         */
        public String marshal() throws JSONException {
            Map<String, Object> map = new TreeMap<>();
            map.put("id", this.id);
            map.put("bSync", this.bSync);
            map.put("method", this.method);
            map.put("url", this.url);
            map.put("bodyStr", this.bodyStr);
            map.put("keyRSA", this.keyRSA);
            map.put("transParam", this.transParam);
            map.put("connectionTimeout", this.connectionTimeout);
            map.put("soTimeout", this.soTimeout);
            map.put("leftRetry", this.leftRetry);
            if (this.headers != null && headers.size() > 0) {
                map.put("headers", this.headers);
            }
            if (this.bodyPairs != null && bodyPairs.size() > 0) {
                map.put("bodyPairs", this.bodyPairs);
            }

            return StrUtil.mapToJson(map).toString();
        }

        /**
         * Keys missing from the JSON keep the current values; the casts assume jsonToMapSet yields
         * String, Boolean, Integer and TreeMap values here, and any other type throws
         * ClassCastException, which checkResend catches and skips that item.
         */
        public void unmarshal(String strJson) throws JSONException {
            Map<?, ?> map = StrUtil.jsonToMapSet(strJson);
            UniSdkUtils.d(TAG, "unmarshal strJson=" + strJson);
            UniSdkUtils.d(TAG, "unmarshal map=" + map);
            if (map.containsKey("id")) { this.id = (String) map.get("id"); }
            if (map.containsKey("bSync")) { this.bSync = (Boolean) map.get("bSync"); }
            if (map.containsKey("method")) { this.method = (String) map.get("method"); }
            if (map.containsKey("url")) { this.url = (String) map.get("url"); }
            if (map.containsKey("bodyStr")) { this.bodyStr = (String) map.get("bodyStr"); }
            if (map.containsKey("keyRSA")) { this.keyRSA = (String) map.get("keyRSA"); }
            if (map.containsKey("transParam")) { this.transParam = (String) map.get("transParam"); }
            if (map.containsKey("connectionTimeout")) { this.connectionTimeout = (int) map.get("connectionTimeout"); }
            if (map.containsKey("soTimeout")) { this.soTimeout = (int) map.get("soTimeout"); }
            if (map.containsKey("leftRetry")) { this.leftRetry = (int) map.get("leftRetry"); }
            if (map.containsKey("headers")) { this.headers = (TreeMap<String,String>) map.get("headers"); }
            if (map.containsKey("bodyPairs")) { this.bodyPairs = (TreeMap<String,String>) map.get("bodyPairs"); }
        }

        @Override
        public String toString() {
            String desc = "";
            desc += String.format("id=%s\n", this.id);
            desc += String.format("bSync=%s\n", this.bSync);
            desc += String.format("method=%s\n", this.method);
            desc += String.format("url=%s\n", this.url);
            desc += String.format("headers=%s\n", this.headers);
            desc += String.format("bodyStr=%s\n", this.bodyStr);
            desc += String.format("bodyPairs=%s\n", this.bodyPairs);
            desc += String.format("keyRSA=%s\n", this.keyRSA);
            desc += String.format("transParam=%s\n", this.transParam);
            desc += String.format("connectionTimeout=%s\n", this.connectionTimeout);
            desc += String.format("soTimeout=%s\n", this.soTimeout);
            desc += String.format("leftRetry=%s\n", this.leftRetry);

            return desc;
        }
    }

    /**
     * Only way to create items from outside, so every id goes through the counter in the
     * constructor.
     */
    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    /**
     * Inner class so run can call this queue's send; close casts queued Runnables back to it to
     * get at mItem.
     */
    class QueueItemRunnable implements Runnable {
        public QueueItem mItem;
        public QueueItemRunnable(QueueItem item) {
            this.mItem = item;
        }
        public void run() {
            send(this.mItem);
        }
    }

    /**
     * SharedPreferences key for the comma-separated ids waiting to be resent; each id's JSON sits
     * under KEY_QUEUE_ITEM_PREFIX + id.
     */
    private final static String KEY_QUEUE_RESEND = "resend";
    private final static String KEY_QUEUE_ITEM_PREFIX = "item_";
    private final static int MAX_RETRY = 5;
    /**
     * addItem drops new items once more than this many runnables are waiting.
     */
    private final static int CAPACITY = 100;
    public final static int CONNECTION_TIMEOUT = 15000;
    public final static int SO_TIMEOUT = 15000;
    private ExecutorService m_executorService;
    private LinkedBlockingQueue<Runnable> linkedQueue;

    /**
     * The executor and its queue are created here; the context and callback arrive later through
     * init.
     */
    public HTTPQueue(String name, int capacity) {
        TAG += name;
        this.m_name = name;

        linkedQueue = new LinkedBlockingQueue<>();
        // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor only creates threads up to the
        // core size of 1, so items run one at a time in the order they were queued.
        m_executorService = new ThreadPoolExecutor(1, 2, 5000, TimeUnit.MILLISECONDS,
                linkedQueue);
    }

    /**
     * Returns the shared instance for name, creating it on first use; it also recreates the lock
     * and registry after clear() has set them to null.
     */
    public static HTTPQueue getInstance(String name) {
        if (s_lock == null) {
            s_lock = new ReentrantLock();
        }
        s_lock.lock();

        if (s_instances == null) {
            s_instances = new TreeMap<>();
        }

        HTTPQueue httpq = null;

        if (s_instances.containsKey(name)) {
            httpq = s_instances.get(name);
        }

        if (null == httpq) {
            httpq = new HTTPQueue(name, 0);
            s_instances.put(name, httpq);
        }

        s_lock.unlock();
        return httpq;
    }

    /**
     * Only the first call stores the callback and triggers checkResend; later calls just swap the
     * context and keep the original callback.
     */
    public void init(Context ctx, HTTPCallback callback) {
        UniSdkUtils.i(TAG, "init, ctx=" + ctx);

        if (m_context != null) {
            m_context = ctx;
            UniSdkUtils.w(TAG, "set context again");
            return;
        }

        m_context = ctx;
        m_callback = callback;
        checkResend();
    }

    /**
     * Runnables already taken by the worker are not in linkedQueue, so only items not yet started
     * are stored here; shutdownNow then interrupts any running request.
     */
    public void close() {
        UniSdkUtils.i(TAG, "close");
        try {
            // save the items left in the queue to resend next time
            if (linkedQueue != null && !linkedQueue.isEmpty()) {
                Iterator<Runnable> iter = linkedQueue.iterator();
                String strLeftItems = "";
                while (iter.hasNext()) {
                    // Each item is stored as JSON first, then its id is added to the list below,
                    // matching the layout checkResend reads.
                    QueueItem item = ((QueueItemRunnable) iter.next()).mItem;
                    if (!TextUtils.isEmpty(strLeftItems)) {
                        strLeftItems += ",";
                    }
                    strLeftItems += item.id;
                    try {
                        if (m_context != null) {
                            getSharedPref().edit().putString(KEY_QUEUE_ITEM_PREFIX + item.id, item.marshal()).commit();
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.d(TAG, "item.marshal()：" + e.getMessage());
                    }
                }
                // Appends to any ids already on the resend list rather than overwriting them, e.g.
                // existing "a_1" plus new "b_2,c_3" gives "a_1,b_2,c_3".
                if (!TextUtils.isEmpty(strLeftItems) && m_context != null) {
                    String strResend = getSharedPref().getString(KEY_QUEUE_RESEND, "");

                    if (!TextUtils.isEmpty(strResend)) {
                        strResend += ",";
                    }
                    strResend += strLeftItems;
                    getSharedPref().edit().putString(KEY_QUEUE_RESEND, strResend).commit();
                }

                linkedQueue.clear();
            }

            if (m_executorService != null) {
                m_executorService.shutdownNow();
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "close exception：" + e.getMessage());
        }
    }

    /**
     * Drops the registry and lock without closing the instances; the next getInstance recreates
     * both and builds new queues.
     */
    public static void clear() {
        if (s_instances != null) {
            s_instances.clear();
            s_instances = null;
        }
        if (s_lock != null) {
            s_lock = null;
        }
    }

    /**
     * Does nothing until init has supplied a context, since all storage goes through
     * getSharedPref.
     */
    public void checkResend() {
        UniSdkUtils.i(TAG, "checkResend");
        if (m_context == null) {
            return;
        }
        String strResend = getSharedPref().getString(KEY_QUEUE_RESEND, "");
        // The list is cleared before the items are re-queued; any id that needs another try is
        // added back by handleResponse after its send.
        getSharedPref().edit().putString(KEY_QUEUE_RESEND, "").commit();

        if (!TextUtils.isEmpty(strResend)) {
            // The reload itself runs on the executor, so it is queued ahead of any items added
            // after init returns.
            m_executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Ids with no stored JSON, for example ones already deleted by handleResponse,
                    // are skipped.
                    for (String id : strResend.split(",")) {
                        String strItem = getSharedPref().getString(KEY_QUEUE_ITEM_PREFIX + id, "");
                        if (TextUtils.isEmpty(strItem)) {
                            continue;
                        }

                        // The new item's generated id is replaced by the stored one, so send and
                        // handleResponse keep using the same "item_" key.
                        QueueItem item = NewQueueItem();
                        try {
                            item.unmarshal(strItem);
                            // Items stored without a method are skipped, and their stored JSON is
                            // left in place.
                            if (TextUtils.isEmpty(item.method)) {
                                UniSdkUtils.d(TAG, "checkResend, item.method empty, ship");
                                continue;
                            }
                            // A POST with neither a JSON body nor form pairs has nothing to send,
                            // so its stored entry is deleted instead of being re-queued.
                            if (HTTPQueue.METHOD_POST.equalsIgnoreCase(item.method)
                                    && TextUtils.isEmpty(item.bodyStr)
                                && (item.bodyPairs == null || item.bodyPairs.isEmpty()) ) {
                                UniSdkUtils.d(TAG, "checkResend, item null, ship");
                                getSharedPref().edit().remove(KEY_QUEUE_ITEM_PREFIX + item.id).commit();
                                continue;
                            }
                            UniSdkUtils.d(TAG, "checkResend, itemId=" + item.id);
                            addItem(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                }
            });
        }
    }

    /**
     * One preferences file per queue name, e.g. "HTTPQ_PAY", so queues do not see each other's
     * resend lists.
     */
    private SharedPreferences getSharedPref() {
        return m_context.getSharedPreferences("HTTPQ_" + this.m_name, Context.MODE_PRIVATE);
    }

    /**
     * JSON body: setBody adds Content-type application/json before the caller's headers are merged
     * in.
     */
    public void post(String url, String body, Boolean bSync, Map<String, String> headers) {
        UniSdkUtils.i(TAG, String.format("post, url=%s, bodyStr=%s", url, body));
        QueueItem item = NewQueueItem();
        item.method = METHOD_POST;
        item.url = url;
        item.setBody(body);
        item.bSync = bSync;
        item.setHeaders(headers);
        addItem(item);
    }

    /**
     * Form body: setBody sets a URL-encoded Content-type, and HTTPDo encodes the pairs when it
     * sends.
     */
    public void post(String url, Map<String, String> postParam, Boolean bSync, Map<String, String> headers) {
        UniSdkUtils.i(TAG, String.format("post, url=%s, bodyPairs=%s", url, postParam));
        QueueItem item = NewQueueItem();
        item.method = METHOD_POST;
        item.url = url;
        item.setBody(postParam);
        item.bSync = bSync;
        item.setHeaders(headers);
        addItem(item);
    }

    public void get(String url, Boolean bSync, Map<String, String> headers) {
        UniSdkUtils.i(TAG, "get, url=" + url);
        QueueItem item = NewQueueItem();
        item.method = METHOD_GET;
        item.url = url;
        item.bSync = bSync;
        item.setHeaders(headers);
        addItem(item);
    }

    public void get(String url, Map<String, String> getParam, Boolean bSync, Map<String, String> headers) {
        UniSdkUtils.i(TAG, String.format("get, url=%s, params=%s", url, getParam));
        QueueItem item = NewQueueItem();
        item.method = METHOD_GET;
        item.url = url + (url.endsWith("?") ? "" : "?") + StrUtil.createLinkString(getParam, true, true);
        item.bSync = bSync;
        item.setHeaders(headers);
        addItem(item);
    }

    /**
     * Rejected items are only logged, so callers get no signal when the queue is over capacity or
     * the executor has shut down.
     */
    public void addItem(QueueItem item) {
        UniSdkUtils.d(TAG, "addItem, item=" + item);
        if (linkedQueue == null || linkedQueue.size() > CAPACITY) {
            UniSdkUtils.d(TAG, "linkedQueue full");
            return;
        }
        if (m_executorService != null) {
            if (m_executorService.isShutdown() || m_executorService.isTerminated()) {
                UniSdkUtils.e(TAG, "ExecutorService have shutdown");
            } else {
                try {
                    m_executorService.execute(new QueueItemRunnable(item));
                } catch (Exception e) {
                    UniSdkUtils.e(TAG, "ExecutorService.execute exception:" + e.getMessage());
                }
            }
        } else {
            UniSdkUtils.e(TAG, "ExecutorService null");
        }
    }

    /**
     * Runs on the executor thread; the item is stored before the request, so handleResponse can
     * update or delete that entry afterwards.
     */
    private void send(QueueItem item) {
        UniSdkUtils.d(TAG, "send itemId:" + item.id);

        // save
        String strItem = "";
        try {
            strItem = item.marshal();
            if (!TextUtils.isEmpty(strItem) && m_context != null) {
                getSharedPref().edit().putString(KEY_QUEUE_ITEM_PREFIX + item.id, strItem).commit();
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "item.marshal()：" + e.getMessage());
        }

        // send
        String strResp = HTTPDo(item);

        // Without a callback bResend stays false, so the stored item is deleted and never retried.
        boolean bResend = false;
        HTTPCallback callback = item.callback;
        if (callback == null) {
            callback = m_callback;
        }
        if (callback != null) {
            // The callback's return value decides retrying: true asks for a resend; it receives ""
            // when the request failed or gave no readable body.
            bResend = callback.processResult(strResp, item.transParam);
        }

        handleResponse(item, bResend);
    }

    /**
     * Keeps the "item_" entry and puts the id on the resend list only when a resend is requested
     * and retries remain; otherwise the stored entry is removed.
     */
    private void handleResponse(QueueItem item, boolean bResend) {
        UniSdkUtils.d(TAG, String.format("handleResponse, item.id=%s, bResend=%s", item.id, bResend));
        // With leftRetry 1 and a resend request the item is stored with 0; when it next fails it
        // takes the else branch and is given up, so an item starting at 5 is sent at most six
        // times.
        if (bResend && item.leftRetry > 0) {
            item.leftRetry--;
            String strJson = "";
            try {
                strJson = item.marshal();
                UniSdkUtils.d(TAG, "item to resend:" + strJson);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (m_context != null) {
                if (!TextUtils.isEmpty(strJson)) {
                    String strResend = getSharedPref().getString(KEY_QUEUE_RESEND, "");
                    if (!TextUtils.isEmpty(strResend)) {
                        strResend += ",";
                    }
                    strResend += item.id;
                    getSharedPref().edit().putString(KEY_QUEUE_RESEND, strResend).commit();
                    getSharedPref().edit().putString(KEY_QUEUE_ITEM_PREFIX + item.id, strJson).commit();
                } else {
                    // If marshal failed the item cannot be restored, so its stale stored copy is
                    // removed instead of being listed for resend.
                    getSharedPref().edit().remove(KEY_QUEUE_ITEM_PREFIX + item.id).commit();
                }
            }
        } else {
            // Reached both on success and on an exhausted retry budget; either way the stored copy
            // is deleted.
            if (bResend && item.leftRetry <= 0) {
                UniSdkUtils.e(TAG, "reach max retry limit, give up");
            }

            if (m_context != null) {
                getSharedPref().edit().remove(KEY_QUEUE_ITEM_PREFIX + item.id).commit();
            }
        }
    }

    /**
     * Performs one request and returns the body as a UTF-8 string; any exception is logged and
     * yields "", which send passes on to the callback like a normal response.
     */
    private String HTTPDo(QueueItem item) {
        UniSdkUtils.i(TAG, "HTTPDo");
        String strResp = "";

        HttpURLConnection conn = null;

        try {

            URL http_url = new URL(item.url);

            // The scheme is checked on the trimmed URL; the cast to HttpsURLConnection matches
            // what URL.openConnection returns for https URLs.
            if (item.url.trim().startsWith("https")) {
                conn = (HttpsURLConnection) http_url.openConnection();
            } else {
                conn = (HttpURLConnection) http_url.openConnection();
            }

            conn.setReadTimeout(item.soTimeout);
            conn.setConnectTimeout(item.connectionTimeout);

            // Methods other than POST, including a lowercase "post", are compared
            // case-insensitively; anything that is not POST is sent as GET.
            if (HTTPQueue.METHOD_POST.equalsIgnoreCase(item.method)) {
                conn.setRequestMethod(HTTPQueue.METHOD_POST);
                conn.setDoOutput(true);
            } else {
                conn.setRequestMethod(HTTPQueue.METHOD_GET);
                conn.setUseCaches(false);
            }

            if (item.headers != null && !item.headers.isEmpty()) {
                for (Map.Entry<String, String> entry : item.headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (HTTPQueue.METHOD_POST.equalsIgnoreCase(item.method)) {

                OutputStream os;

                // A POST whose bodyStr and bodyPairs are both empty writes no body at all.
                if (!TextUtils.isEmpty(item.bodyStr)) {

                    os = conn.getOutputStream();
                    os.write(item.bodyStr.getBytes("UTF-8"));
                    os.flush();
                    os.close();

                } else if (item.bodyPairs != null && item.bodyPairs.size() > 0) {

                    // Pairs come out in TreeMap key order and are URL-encoded, e.g. {b="x y",
                    // a=""} gives "a=&b=x+y"; an empty or null value leaves only "key=".
                    StringBuilder bodyContent = new StringBuilder();
                    for (Map.Entry<String, String> entry : item.bodyPairs.entrySet()) {
                        if (bodyContent.length() > 0) {
                            bodyContent.append("&");
                        }
                        bodyContent.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                        bodyContent.append("=");
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            bodyContent.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                    }

                    String bodyForPost = bodyContent.toString();
                    // Only the form-encoded body is RSA-encrypted; a JSON bodyStr is always sent
                    // as is, even when keyRSA is set.
                    if (!TextUtils.isEmpty(item.keyRSA)) {
                        bodyForPost = Crypto.rsaEncrypt(bodyForPost.getBytes("UTF-8"), item.keyRSA);
                        conn.setRequestProperty("Encryption", "rsa");
                    }

                    os = conn.getOutputStream();
                    os.write(bodyForPost.getBytes("UTF-8"));
                    os.flush();
                    os.close();

                }
            }

            // Getting the response code is what actually sends the request and waits for the
            // reply.
            int code = conn.getResponseCode();

            InputStream is;
            UniSdkUtils.d(TAG, "httRequst code:" + code);
            // For HTTPCallbackExt callbacks the status code is recorded, and when getInputStream
            // throws, as HttpURLConnection does for error statuses, the error body is read
            // instead; other callbacks get "" in that case through the outer catch.
            if (item.callback instanceof HTTPCallbackExt) {
                ((HTTPCallbackExt) item.callback).responseCode = code;
                try {
                    is = conn.getInputStream();
                } catch (Exception e) {
                    // fall back to the error stream so the callback still gets the response body
                    UniSdkUtils.i(TAG, "input stream invalid, get error stream instead");
                    is = conn.getErrorStream();
                }
            } else {
                is = conn.getInputStream();
            }

            // getErrorStream may return null when there is no error body, so strResp then stays
            // "".
            if (null != is) {
                strResp = readHttpResponse(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "httPost exception:" + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Reached on both success and failure; conn has already been disconnected by the finally
        // block.
        UniSdkUtils.d(TAG, String.format("HTTPDo, strResp=%s, item=%s", strResp, item));
        return strResp;
    }

    /**
     * Reads the stream fully and decodes it as UTF-8; an IOException part-way through returns ""
     * rather than a partial body.
     */
    private String readHttpResponse(InputStream is) {
        String strResp = "";
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int n;
            // read returns -1 at end of stream; each chunk of up to 2048 bytes is copied before
            // the next read.
            while (-1 != (n = is.read(buffer, 0, buffer.length))) {
                output.write(buffer, 0, n);
            }
            output.flush();
            strResp = output.toString("UTF-8");

            is.close();
            output.close();

        } catch (IOException e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "readHttpResponse exception:" + e.getMessage());
        }

        return strResp;
    }

    public void setCapacity(int capacity) {

    }

    public void onNetworkConnected() {

    }

}
