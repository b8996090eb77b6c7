/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and passes each response to a
 * NetworkDealer: first the headers and status code through processHeader, then, on success, the
 * body stream through processContent. There are two families of methods. excuteReq and its two
 * workers return an Integer status: 0 for success, 1 for failure, or 4, 11 or 13 for specific
 * errors. excuteSimpleReq and its two workers return whatever processContent produced, or null,
 * and follow 301/302 redirects themselves. Every worker builds a query string or form body from
 * pParams and reads a byte range and a Host override from pHeaders. The status-returning workers
 * also store error-stream text in the TaskHandleOp singleton. The two helpers at the end find the
 * device's local address and read an error stream into text.
 */
package com.netease.download.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.netease.download.downloader.TaskHandleOp;
import com.netease.download.reporter.KeyConst;
import com.netease.download.util.LogUtil;
import com.netease.download.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 网络工具类
 * 
 */
public class NetUtil {
	private static final String TAG = "NetUtil";
	private HashMap<String, String> mLogData = new HashMap<String,String>();
    public NetUtil() {
        super();
    }

    /**
     * 下载通用类
     * @param pUrl 请求url
     * @param pParams 请求参数
     * @param pMethod 请求方法，GET,POST
     * @param pHeaders 请求头部信息
     * @param pDealer 处理类实例，类可以为null实例，多数实现数据解析
     * @return 请求结果状态值，url为空时返回 11
     */
    public static Object excuteReq(String pUrl, Map<String, Object> pParams, String pMethod, Map<String, String> pHeaders, NetworkDealer pDealer)  {
    	LogUtil.i(TAG, "NetUtil [excuteReq] "+"下载通用类");
    	LogUtil.i(TAG, "NetUtil [excuteReq]  pUrl="+pUrl);
    	Object response = 11;
    	if(!TextUtils.isEmpty(pUrl)){
    		//处理https请求类
    		if(pUrl.startsWith("https")){
    			// The https test must come first, because every https URL also matches
    			// startsWith("http").
    			response = excuteHttpsReq(pUrl, pParams, pMethod, pHeaders, pDealer);
    		}else if(pUrl.startsWith("http")){//处理http请求的类
    			response =  excuteHttpReq(pUrl, pParams, pMethod, pHeaders, pDealer);
    		}
    	}else{
    		LogUtil.i(TAG, "NetUtil [excuteReq] pUrl error");
    	}
		return response;

    }

    /**
     * http处理类
     * @param pUrl
     * @param pParams
     * @param pMethod
     * @param pHeaders
     * @param pDealer
     * @return
     */
	public static Object excuteHttpReq(String pUrl, Map<String, Object> pParams, String pMethod, Map<String, String> pHeaders, NetworkDealer pDealer) {
		// Makes one request without following redirects and turns the outcome into an Integer. It
		// returns 0 when the status is 200 or 206 and the dealer, if there is one, accepts the
		// body. It returns 13, 4 or 11 when processContent throws a SocketException, a
		// FileNotFoundException or any other exception. It returns 11 when the URL or the
		// connection cannot be created, and 1 in every other case, including a body stream that
		// cannot be opened.
		LogUtil.i(TAG, "NetUtil [excuteHttpReq]");
		LogUtil.i(TAG, "NetUtil [excuteHttpReq] pUrl="+pUrl);
		String reqUrl = pUrl;
		// Parameters are joined as key=value pairs with '&', in the map's iteration order, using
		// each value's toString. For GET, {a=1, b=2} turns the URL into pUrl?a=1&b=2. For POST,
		// the same string is written later as the request body.
		StringBuilder paramBuilder = new StringBuilder();
		Integer result = 0;
		if(pParams != null){
			LogUtil.i(TAG, "NetUtil [excuteHttpReq] params=" + pParams.toString()+", url="+pUrl);
			for(Map.Entry<String, Object> entry : pParams.entrySet()){
				if(paramBuilder.length() > 0){
				paramBuilder.append("&");
				}
				paramBuilder.append(entry.getKey()).append("=").append(entry.getValue());
				}
				// An empty parameter map leaves the builder empty, so no '?' is added to the URL.
				if("GET".equalsIgnoreCase(pMethod) && paramBuilder.length() > 0){
					reqUrl += "?" + paramBuilder.toString();
			}
		}
		LogUtil.i(TAG, "NetUtil [excuteHttpReq] reqUrl="+reqUrl);
		
		String oversea = TaskHandleOp.getInstance().getTaskHandle().getOverSea();
		LogUtil.i(TAG, "NetUtil [excuteHttpReq] oversea=" + oversea + ", url="+ reqUrl);
		
		URL url = null;
		// A malformed URL is only logged here; the null check below turns it into status 11.
		try {
		url = new URL(reqUrl);
		} catch (MalformedURLException e) {
			LogUtil.i(TAG, "NetUtil [excuteHttpReq] MalformedURLException="+ e.toString()+", url="+reqUrl);
		e.printStackTrace();
		}
		
		if(url == null){
		LogUtil.i(TAG, "NetUtil [excuteHttpReq] url is null, url="+reqUrl);
			return 11;
		}
			
		HttpURLConnection conn = null;
		// An IOException from openConnection leaves conn null, which the check below reports as
		// status 11.
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			LogUtil.i(TAG, "NetUtil [excuteHttpReq] IOException1=" + e.toString() +", url="+reqUrl);
			e.printStackTrace();
		}
		if(conn == null){
			LogUtil.i(TAG, "NetUtil [excuteHttpReq] conn is null, url="+reqUrl);
			return  11;
		}
		
		// Both timeouts default to 30 000 ms. pHeaders is read as a map of control values and is
		// not copied onto the request; only its timeout keys, START/END and Host are used. An
		// unparsable timeout such as "abc" keeps the default, because the parse exception is
		// caught.
		int connectTimeOut = 30000;
		int readTimeOut = 30000;
		if(pHeaders != null){
		if(pHeaders.containsKey("KEY_CONNECT_TIMEOUT_TIME")){//从headers中重新设置连接超时时间
        	try {
        		LogUtil.i(TAG, "NetUtil [excuteHttpReq] 重新设置连接超时时间, url="+reqUrl);
	            connectTimeOut=  Integer.parseInt(pHeaders.get("KEY_CONNECT_TIMEOUT_TIME"));
			} catch (Exception e) {
				LogUtil.w(TAG, "NetUtil [excuteHttpReq] Exception2="+ e.toString() +", url="+reqUrl);
				e.printStackTrace();
			}
        }
			
		if(pHeaders.containsKey("READ_TIMEOUT_TIME")){//从headers中重新设置读写超时时间
        	try {
        		LogUtil.i(TAG, "NetUtil [excuteHttpReq] 重新设置读写超时时间, url="+reqUrl);
	            readTimeOut=  Integer.parseInt(pHeaders.get("READ_TIMEOUT_TIME"));
        	} catch (Exception e) {
				LogUtil.w(TAG, "NetUtil [excuteHttpReq] Exception3="+ e.toString() +", url="+reqUrl);
				e.printStackTrace();
			}
        }
		}
		
		LogUtil.i(TAG, "NetUtil [excuteHttpReq] 链接超时=" + connectTimeOut + ", 读写超时="
		+readTimeOut+", url="+reqUrl);
		// Redirects are not followed. A 301 or 302 therefore reaches the status checks below as a
		// non-2xx code and ends as status 1.
		conn.setInstanceFollowRedirects(false);
		conn.setConnectTimeout(connectTimeOut);
		conn.setReadTimeout(readTimeOut);
		conn.setDoInput(true);
		conn.setDoOutput(false);//需要看具体逻辑，如果是发送请求数据，需要设计为true
		// The default Accept-Encoding request header is replaced with an empty value.
		conn.setRequestProperty("Accept-Encoding", "");
		
		// For POST, the joined parameters are written as a UTF-8 body. The method and the doOutput
		// flag have to be set before getOutputStream is called. Any failure in this block is only
		// logged, and the code goes on to connect.
		try {
		if("POST".equalsIgnoreCase(pMethod)){
		LogUtil.i(TAG, "patch post");
		conn.setRequestMethod("POST");
		conn.setDoInput(true);
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		writer.write(paramBuilder.toString());
		writer.flush();
		writer.close();
		os.close();
		}else{
			conn.setRequestMethod("GET");
		}
		}catch(Exception e){
			LogUtil.i(TAG, "NetUtil [excuteHttpReq]  Exception6="+ e.toString() +", url="+reqUrl);
			e.printStackTrace();
		}
		
		// The START key is what marks a range request. START=100 with END=199 gives
		// "bytes=100-199". With no END it gives "bytes=100-", and a START key mapped to null gives
		// "bytes=0-".
		boolean hasRange = (pHeaders != null && pHeaders.containsKey("START"));
		LogUtil.i(TAG, "NetUtil [excuteHttpReq]  新的头部位置=" + (pHeaders != null && pHeaders.containsKey("START"))+", url="+reqUrl);
		LogUtil.i(TAG, "NetUtil [excuteHttpReq]  hasRange=" + hasRange+", url="+reqUrl);
		if(hasRange){
			String start = pHeaders.get("START");
			String end = pHeaders.get("END");
			
			StringBuilder sb = new StringBuilder();
			sb.append("bytes=").append(start != null ? start : 0).append("-");
			if(end != null){
			sb.append(end);
			}
			LogUtil.i(TAG, "NetUtil [excuteHttpReq]  最后新的头部位置=" + start + ", 新的尾部位置=" + end
					+ ", Range="+sb.toString()+", url="+reqUrl);
			conn.setRequestProperty("Range", sb.toString());
		}

		// Host is overridden only when pHeaders has a Host entry and Util.isIpAddrDomain accepts
		// reqUrl. The system property set first applies to the whole JVM and stays set for later
		// connections.
		boolean hasHost = pHeaders != null && pHeaders.containsKey("Host")&&Util.isIpAddrDomain(reqUrl);
		LogUtil.i(TAG, "NetUtil [excuteHttpReq]  hasHost="+hasHost+", url="+reqUrl);
		if(hasHost){
			String host = pHeaders.get("Host");
			System.setProperty("sun.net.http.allowRestrictedHeaders","true");
			LogUtil.i(TAG, "NetUtil [excuteHttpReq]  设置host="+host+", url="+reqUrl);
			conn.setRequestProperty("Host", host);
		}
		LogUtil.i(TAG,"StrUtil.isIpAddrDomain(reqUrl) ="+Util.isIpAddrDomain(reqUrl));
		
		// Connect failures become pseudo status codes: an UnknownHostException becomes 503, any
		// other IOException becomes 408, and any other exception becomes 400. The
		// UnknownHostException catch has to come before the IOException catch, because it is a
		// subclass.
		int responseCode = 0;
		try{
			LogUtil.i(TAG,"reqUrl="+reqUrl);
		if(pHeaders != null){
			LogUtil.i(TAG, "NetUtil [excuteHttpReq]  最终host="+ pHeaders.get("Host") + ", url="+reqUrl);
			LogUtil.i(TAG,"host="+pHeaders.get("Host"));
		}
		conn.connect();
		responseCode = conn.getResponseCode();
		} catch (UnknownHostException e) {
			LogUtil.w(TAG, "NetUtil [excuteHttpReq]  UnknownHostException="	+ e.toString() + ", url="+reqUrl);
			e.printStackTrace();
			responseCode = 503;
		}
        catch (IOException e) {
        	LogUtil.w(TAG, "NetUtil [excuteHttpReq]  IOException=" + e.toString()+ ", url="+reqUrl);
            e.printStackTrace();
            responseCode = 408;
        }
        catch (Exception e) {
        	LogUtil.w(TAG, "NetUtil [excuteHttpReq]  Exception3="	+ e.toString() + ", url="+reqUrl);
            e.printStackTrace();
            responseCode = 400;
        }
		
		// For any non-2xx status, including the pseudo codes, the error-stream text is handed to
		// TaskHandleOp under KEY_ERROR_LOG.
		if(0 != responseCode && 200 != responseCode && 206 != responseCode){
		    LogUtil.i(TAG, "NetUtil [excuteHttpReq]  不成功 responseCode= "+ responseCode + ", url="+reqUrl);
		    String errorLog = getErrorLog(conn.getErrorStream());
		    TaskHandleOp.getInstance().addDetectDataMap(KeyConst.KEY_ERROR_LOG, errorLog);
        }

		// processHeader runs on every path that gets here, pseudo codes included, so the dealer
		// sees the status before any body is read.
		if(pDealer != null){
		LogUtil.i(TAG, "NetUtil [excuteHttpReq]  processHeader 前, url="+reqUrl);
		pDealer.processHeader(conn.getHeaderFields(), responseCode, reqUrl);
		LogUtil.i(TAG, "NetUtil [excuteHttpReq]  processHeader 后, url="+reqUrl);
		}
		
		boolean suc = false;	
		InputStream is;
			// HttpURLConnection throws when the body of an error status or a failed connection is
			// requested. In that case the connection is closed and 1 is returned at once, and
			// processContent is never called.
			try {
				is = conn.getInputStream();
			} catch (Exception e) {
				LogUtil.w(TAG, "NetUtil [excuteHttpReq]  Exception4="+ e.toString() +", url="+reqUrl);
				e.printStackTrace();
				conn.disconnect();
				result = 1;
				return result;
			}
		
		LogUtil.i(TAG, "NetUtil [excuteHttpReq]  responseCode=" + responseCode + ", hasRange="+hasRange+", url="+reqUrl);
		// Only 200 and 206 count as success. Unlike the simple variants, this method accepts 206
		// without a Range header and 200 with one.
		if(responseCode == 200 || responseCode == 206){
			suc = true;
		}
		
		LogUtil.i(TAG, "NetUtil [excuteHttpReq]  suc="+suc+", url="+reqUrl);
		if(suc){//查看http请求是否正常
			if(pDealer != null){
				try {
					LogUtil.i(TAG, "NetUtil [excuteHttpReq] processContent 之前, url="+reqUrl);
					// processContent must return a Boolean; false drops to status 1 below, and a
					// non-Boolean value throws ClassCastException, which the last catch maps to
					// 11. When processContent throws, suc stays true, so the 13, 4 or 11 set in
					// the catch survives the !suc check.
					suc = (Boolean) pDealer.processContent(is);
					LogUtil.i(TAG, "NetUtil [excuteHttpReq] processContent 之后, url="+reqUrl);
					LogUtil.i(TAG, "NetUtil [excuteHttpReq] processContent suc=" + suc
							+", url="+reqUrl);
					LogUtil.i(TAG, "NetUtil [excuteHttpReq] processContent result="+ suc +", url="+url.toString());
				} catch (SocketException e) {
					result = 13;
					LogUtil.w(TAG, "NetUtil [excuteHttpReq] SocketException="+ e.toString() +", url="+reqUrl);
					e.printStackTrace();
				}
				catch (FileNotFoundException e) {
					result = 4;
					LogUtil.w(TAG, "NetUtil [excuteHttpReq] FileNotFoundException="+ e.toString() +", url="+reqUrl);
					e.printStackTrace();
				} catch (Exception e) {
					LogUtil.w(TAG, "NetUtil [excuteHttpReq] Exception5="	+ e.toString() + ", url="+reqUrl);
					result = 11;
					e.printStackTrace();
				}
			}
		}
		
		// Any unsuccessful path that reaches this point ends as 1, for example a 3xx response, or
		// a 200 whose dealer returned false.
		if(!suc){
			LogUtil.i(TAG, "NetUtil [excuteHttpReq] 最后设置状态值, url="+reqUrl);
			result = 1;
		}

		// The body stream is closed and the connection released on every path that gets this far,
		// whatever the result.
		try {
			is.close();
		} catch (IOException e) {
			LogUtil.i(TAG, "NetUtil [excuteHttpReq]  IOException2="+ e.toString()+", url="+reqUrl);
			e.printStackTrace();
		}
		conn.disconnect();
		LogUtil.i(TAG, "NetUtil [excuteHttpReq] result ="+result+", url="+reqUrl);
		return result;
	}

	/**
	 * https处理类
	 * @param pUrl
	 * @param pParams
	 * @param pMethod
	 * @param pHeaders
	 * @param pDealer
	 * @return
	 */
	public static Object excuteHttpsReq(String pUrl, Map<String, Object> pParams, String pMethod, Map<String, String> pHeaders, NetworkDealer pDealer) {
		// Mirrors excuteHttpReq and returns the same status codes, with two differences. The Host
		// override is applied whenever pHeaders has a Host entry, without the IP-address check.
		// TLS goes through TlsSniSocketFactory, with a hostname verifier that checks the
		// certificate against that Host value.
		LogUtil.i(TAG, "NetUtil [excuteHttpsReq]");
		LogUtil.i(TAG, "NetUtil [excuteHttpsReq] pUrl="+pUrl);
		String reqUrl = pUrl;
		StringBuilder paramBuilder = new StringBuilder();
		Integer result = 0;
		if(pParams != null){
			LogUtil.i(TAG, "NetUtil [excuteHttpsReq] params=" + pParams.toString()+", url="+pUrl);
			for(Map.Entry<String, Object> entry : pParams.entrySet()){
			if(paramBuilder.length() > 0){
			paramBuilder.append("&");
			}
			paramBuilder.append(entry.getKey()).append("=").append(entry.getValue());
			}
			if("GET".equalsIgnoreCase(pMethod) && paramBuilder.length() > 0){
				reqUrl += "?" + paramBuilder.toString();
			}
		}
		LogUtil.i(TAG, "NetUtil [excuteHttpsReq] reqUrl="+reqUrl);
		
		String oversea =  TaskHandleOp.getInstance().getTaskHandle().getOverSea();
		LogUtil.i(TAG, "NetUtil [excuteHttpsReq] oversea="+oversea+", url="+reqUrl);
		
		URL url = null;
		try {
		url = new URL(reqUrl);
		} catch (MalformedURLException e) {
			LogUtil.i(TAG, "NetUtil [excuteHttpsReq]  MalformedURLException="+ e.toString() +", url="+reqUrl);
			e.printStackTrace();
		}
		
		// As in the http worker, a URL that failed to parse ends here as status 11.
		if(url == null){
			LogUtil.i(TAG, "NetUtil [excuteHttpsReq]  url is null, url="+reqUrl);
			return 11;
		}
		
		HttpsURLConnection mHttpsConn = null;
		try {
			// The cast requires an https URL, which excuteReq guarantees; an http URL passed
			// directly would throw ClassCastException, which this catch does not handle.
			mHttpsConn = (HttpsURLConnection) url.openConnection();
		} catch (IOException e) {
			LogUtil.i(TAG, "NetUtil [excuteHttpsReq]  IOException1="+ e.toString()+", url="+reqUrl);
			e.printStackTrace();
		}
		if(mHttpsConn == null){
			LogUtil.i(TAG, "NetUtil [excuteHttpsReq]  conn is null, url="+reqUrl);
			return  11;
		}
		
		// The timeout keys behave as in excuteHttpReq: each defaults to 30 000 ms and ignores
		// unparsable values.
		int connectTimeOut = 30000;
		int readTimeOut = 30000;
		if(pHeaders != null){
		if(pHeaders.containsKey("KEY_CONNECT_TIMEOUT_TIME")){//从headers中重新设置连接超时时间
        	try {
        		LogUtil.i(TAG, "NetUtil [excuteHttpsReq]  重新设置连接超时时间, url="+reqUrl);
	            connectTimeOut=  Integer.parseInt(pHeaders.get("KEY_CONNECT_TIMEOUT_TIME"));
			} catch (Exception e) {
				LogUtil.w(TAG, "NetUtil [excuteHttpsReq]  Exception2="	+ e.toString() + ", url="+reqUrl);
				e.printStackTrace();
			}
        }
		
		if(pHeaders.containsKey("READ_TIMEOUT_TIME")){//从headers中重新设置读写超时时间
        	try {
        		LogUtil.i(TAG, "NetUtil [excuteHttpsReq]  重新设置读写超时时间, url="+reqUrl);
	            readTimeOut=  Integer.parseInt(pHeaders.get("READ_TIMEOUT_TIME"));
        	} catch (Exception e) {
				LogUtil.w(TAG, "NetUtil [excuteHttpsReq]  Exception3="	+ e.toString() + ", url="+reqUrl);
				e.printStackTrace();
			}
        }
		}
		
		LogUtil.i(TAG, "NetUtil [excuteHttpsReq]  链接超时=" + connectTimeOut + ", 读写超时="	+ readTimeOut +", url="+reqUrl);
		// Redirects are not followed, so a 3xx response also ends as status 1 here.
		mHttpsConn.setInstanceFollowRedirects(false);
		mHttpsConn.setConnectTimeout(connectTimeOut);
		mHttpsConn.setReadTimeout(readTimeOut);
		mHttpsConn.setDoInput(true);
		mHttpsConn.setDoOutput(false);//需要看具体逻辑，如果是发送请求数据，需要设计为true
		mHttpsConn.setRequestProperty("Accept-Encoding", "");
		
		try {
		// Same POST handling as the http worker: a UTF-8 form body, with failures only logged.
		if("POST".equalsIgnoreCase(pMethod)){
		LogUtil.i(TAG,"patch post");
		mHttpsConn.setRequestMethod("POST");
		mHttpsConn.setDoInput(true);
		mHttpsConn.setDoOutput(true);
		OutputStream os = mHttpsConn.getOutputStream();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		writer.write(paramBuilder.toString());
		writer.flush();
		writer.close();
		os.close();
		}else{
			mHttpsConn.setRequestMethod("GET");
		}
		}catch(Exception e){
			LogUtil.w(TAG, "NetUtil [excuteHttpsReq] Exception6="+ e.toString() +", url="+reqUrl);
			e.printStackTrace();
		}
		
		// The Range header is built the same way, from START and optional END, e.g. "bytes=0-"
		// when START maps to null.
		boolean hasRange = (pHeaders != null && pHeaders.containsKey("START"));
		LogUtil.i(TAG, "NetUtil [excuteHttpsReq]   新的头部位置=" + (pHeaders != null && pHeaders.containsKey("START"))+", url="+reqUrl);
		LogUtil.i(TAG, "NetUtil [excuteHttpsReq]   hasRange=" + hasRange+", url="+reqUrl);
		if(hasRange){
			String start = pHeaders.get("START");
			String end = pHeaders.get("END");
			
			StringBuilder sb = new StringBuilder();
			sb.append("bytes=").append(start != null ? start : 0).append("-");
			if(end != null){
			sb.append(end);
			}
			LogUtil.i(TAG, "NetUtil [excuteHttpsReq]  最后新的头部位置=" + start + ", 新的尾部位置=" + end
			+ ", Range="+sb.toString()+", url="+reqUrl);
			mHttpsConn.setRequestProperty("Range", sb.toString());
		}

		// host stays null when pHeaders is null or has no Host entry; the request then keeps the
		// Host taken from the URL.
		String host = null;
		boolean hasHost = pHeaders != null && pHeaders.containsKey("Host");
		if(hasHost){
			host = pHeaders.get("Host");
		}else {
		    LogUtil.i(TAG,"NetUtil [excuteHttpsReq]   pHeaders is null");
        }
		LogUtil.i(TAG, "NetUtil [excuteHttpsReq]   hasHost=" + hasHost +", url="+reqUrl+
				", host="+host);
		// The Host value is written as a request header here, and the verifier below reads it back
		// for certificate checking.
		if(hasHost){
			host = pHeaders.get("Host");
			System.setProperty("sun.net.http.allowRestrictedHeaders","true");
			LogUtil.i(TAG, "NetUtil [excuteHttpsReq] 设置host="+host+", url="+reqUrl);
			mHttpsConn.setRequestProperty("Host", host);
		}		
		LogUtil.i(TAG,"StrUtil.isIpAddrDomain(reqUrl) ="+Util.isIpAddrDomain(reqUrl));
		
		// conn is a final alias, so the anonymous verifier can read this same connection's Host
		// request property during the handshake.
		final HttpsURLConnection conn = mHttpsConn;
		// The socket factory is built from this connection and has to be installed before
		// connect(); how it uses the connection is up to TlsSniSocketFactory.
		TlsSniSocketFactory sslSocketFactory = new TlsSniSocketFactory(mHttpsConn); 
		mHttpsConn.setSSLSocketFactory(sslSocketFactory);
		// 以请求头中的Host校验证书，未设置时使用连接的主机名
		mHttpsConn.setHostnameVerifier(new HostnameVerifier() {
			 
            @Override
            public boolean verify(String hostname, SSLSession session) {
            	// Checks the certificate against the Host request property when one is set, so an
            	// IP-address URL that carries a Host header is matched against that name rather
            	// than the IP. With no Host property it checks against the connection's hostname.
            	// If reading the property throws, host stays null and null is passed to the
            	// platform default verifier.
            	LogUtil.i(TAG, "NetUtil [excuteHttpsReq] HostnameVerifier verify");
		        String host = null;
		        try {
		            host = conn.getRequestProperty("Host");
					LogUtil.i(TAG, "NetUtil [excuteHttpsReq] host1="+host+", session="
                    +session.getPeerHost()  + ", hostname="+hostname);
		            if(TextUtils.isEmpty(host)){
						host = hostname;
						LogUtil.i(TAG, "NetUtil [excuteHttpsReq] host2="+host);
                    }
		        } catch (Exception e){
					LogUtil.i(TAG, "NetUtil [excuteHttpsReq] HostnameVerifier verify Exception="+ e.toString());
		            e.printStackTrace();
                }
                boolean result = HttpsURLConnection.getDefaultHostnameVerifier().verify(host,session);
				LogUtil.i(TAG, "NetUtil [excuteHttpsReq] verify result="+result+", host="+host);
		        return result;
            }
        });
		
		// Connect failures map to 503, 408 and 400, exactly as in excuteHttpReq.
		int responseCode = 0;
		try{
			LogUtil.i(TAG,"reqUrl="+reqUrl);
		if(pHeaders != null){
			LogUtil.i(TAG, "NetUtil [excuteHttpsReq] 最终host="+ pHeaders.get("Host")+", url="+reqUrl);
		}
		mHttpsConn.connect();
		responseCode = mHttpsConn.getResponseCode();
		} catch (UnknownHostException e) {
			LogUtil.w(TAG, "NetUtil [excuteHttpsReq] UnknownHostException="+ e.toString() +", url="+reqUrl);
			e.printStackTrace();
			responseCode = 503;
		} catch (IOException e) {
			LogUtil.w(TAG, "NetUtil [excuteHttpsReq]  IOException="	+ e.toString() + ", url="+reqUrl);
			e.printStackTrace();
			responseCode = 408;
		} catch (Exception e) {
			LogUtil.w(TAG, "NetUtil [excuteHttpsReq]  Exception3="	+ e.toString() + ", url="+reqUrl);
			e.printStackTrace();
			responseCode = 400;
		}
		
		// A non-2xx or pseudo status stores the error-stream text under KEY_ERROR_LOG, as in the
		// http worker.
		if(0 != responseCode && 200 != responseCode && 206 != responseCode){
			LogUtil.i(TAG, "NetUtil [excuteHttpsReq]   不成功 responseCode= "+ responseCode + ", url="+reqUrl
            +", host="+host);
		    String errorLog = getErrorLog(mHttpsConn.getErrorStream());
		    TaskHandleOp.getInstance().addDetectDataMap(KeyConst.KEY_ERROR_LOG, errorLog);
        }
		
		// The dealer receives the headers and status on every path, before any body is read.
		if(pDealer != null){
		LogUtil.i(TAG, "NetUtil [excuteHttpsReq]   processHeader 前, url="+reqUrl);
		pDealer.processHeader(mHttpsConn.getHeaderFields(), responseCode, reqUrl);
		LogUtil.i(TAG, "NetUtil [excuteHttpsReq]   processHeader 后, url="+reqUrl);
		}
		
		boolean suc = false;	
		InputStream is;
		// A body stream that cannot be opened, typical for error statuses, disconnects and returns
		// 1 immediately.
		try {
			is = mHttpsConn.getInputStream();
		} catch (Exception e) {
			LogUtil.w(TAG, "NetUtil [excuteHttpsReq]  Exception4="	+ e.toString() + ", url="+reqUrl);
			e.printStackTrace();
			mHttpsConn.disconnect();
			result = 1;
			return result;
		}
		
		LogUtil.i(TAG, "NetUtil [excuteHttpsReq]   responseCode=" + responseCode
		+ ", hasRange="+hasRange+", url="+reqUrl+", host="+host);
		// Success means 200 or 206, whether or not a range was requested.
		if(responseCode == 200 || responseCode == 206){
			suc = true;
		}
		
		LogUtil.i(TAG, "NetUtil [excuteHttpsReq]   suc="+suc+", url="+reqUrl);
		if(suc){//查看http请求是否正常
			if(pDealer != null){
				try {
					LogUtil.i(TAG, "NetUtil [excuteHttpsReq]  processContent 之前, url="+reqUrl);
					// A Boolean result is required. After an exception, suc stays true, so the
					// code set in that catch is what gets returned.
					suc = (Boolean) pDealer.processContent(is);
					LogUtil.i(TAG, "NetUtil [excuteHttpsReq]  processContent 之后, url="+reqUrl);
					LogUtil.i(TAG, "NetUtil [excuteHttpsReq]  processContent suc=" + suc
							+", url="+reqUrl);
				} catch (SocketException e) {
					result = 13;
					LogUtil.w(TAG, "NetUtil [excuteHttpsReq]  SocketException="	+ e.toString() + ", url="+reqUrl);
					e.printStackTrace();
				}
				catch (FileNotFoundException e) {
					result = 4;
					LogUtil.w(TAG, "NetUtil [excuteHttpsReq]  FileNotFoundException="
							+ e.toString() + ", url="+reqUrl);
					e.printStackTrace();
				} catch (Exception e) {
					LogUtil.i(TAG, "NetUtil [excuteHttpsReq] Exception5="	+ e.toString() + ", url="+reqUrl);
					result = 11;
					e.printStackTrace();
				}
			}
		}
		
		// A 3xx response, or a dealer that returned false, ends as status 1.
		if(!suc){
			LogUtil.i(TAG, "NetUtil [excuteHttpsReq]  最后设置状态值, url="+reqUrl);
			result = 1;
		}

		// The stream and connection are released before returning, on every path that reached the
		// body stage.
		try {
			is.close();
		} catch (IOException e) {
			LogUtil.i(TAG, "NetUtil [excuteHttpsReq] IOException2="+ e.toString()+", url="+reqUrl);
			e.printStackTrace();
		}
		mHttpsConn.disconnect();
		LogUtil.i(TAG, "NetUtil [excuteHttpsReq]  result ="+result+", url="+reqUrl+
				", host="+host);
		return result;
	}
	
	/**
     * 下载通用类
     * @param pUrl 请求url
     * @param pParams 请求参数
     * @param pMethod 请求方法，GET,POST
     * @param pHeaders 请求头部信息
     * @param pDealer 处理类实例，类可以为null实例，多数实现数据解析
     * @return 处理类解析的结果，url为空时返回 11
     */
    public static Object excuteSimpleReq(String pUrl, Map<String, Object> pParams, String pMethod, Map<String, String> pHeaders, NetworkDealer pDealer) throws IOException {
    	LogUtil.i(TAG, "NetUtil [excuteSimpleReq] "+"下载通用类");
    	LogUtil.i(TAG, "NetUtil [excuteSimpleReq]  pUrl="+pUrl);
    	// Uses the same prefix dispatch as excuteReq, but the result is whatever the simple worker
    	// returns: processContent's value or null. 11 comes back only for an empty or non-http
    	// URL. IOExceptions from creating the connection or writing a POST body are thrown on to
    	// the caller.
    	Object response = 11;
    	if(!TextUtils.isEmpty(pUrl)){
    		//处理https请求类
    		if(pUrl.startsWith("https")){
    			response = excuteSimpleHttpsReq(pUrl, pParams, pMethod, pHeaders, pDealer);
    		}else if(pUrl.startsWith("http")){//处理http请求的类
    			response =  excuteSimpleHttpReq(pUrl, pParams, pMethod, pHeaders, pDealer);
    		}
    	}else{
    		LogUtil.i(TAG, "NetUtil [excuteSimpleReq] pUrl error");
    	}
		return response;

    }
    
    /**
	 * 精简 http处理类
	 * @param pUrl
	 * @param pParams
	 * @param pMethod
	 * @param pHeaders
	 * @param pDealer
	 * @return
	 * @throws IOException 
	 */
	public static Object excuteSimpleHttpReq(String pUrl, Map<String, Object> pParams, String pMethod,
	        Map<String, String> pHeaders, NetworkDealer pDealer) throws IOException {
		// Returns processContent's result on success. It returns null when the status is not the
		// expected one, pDealer is null, processContent throws, or anything after the header setup
		// fails. URL creation, openConnection and the POST write are outside the try, so their
		// IOExceptions reach the caller instead.
		LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq]");
		String reqUrl = pUrl;
		StringBuilder paramBuilder = new StringBuilder();
		Object result = null;
		if(pParams != null){
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] params=" + pParams.toString());
			for(Map.Entry<String, Object> entry : pParams.entrySet()){
				if(paramBuilder.length() > 0){
				paramBuilder.append("&");
			    }
			paramBuilder.append(entry.getKey()).append("=").append(entry.getValue());
		}
		
		if("GET".equalsIgnoreCase(pMethod) && paramBuilder.length() > 0){
			reqUrl += "?" + paramBuilder.toString();
		}
		}
		
		HttpURLConnection conn = (HttpURLConnection) (new URL(reqUrl).openConnection());
		conn.setInstanceFollowRedirects(false);
		// The timeouts are fixed at 30 000 ms; the timeout keys in pHeaders are not read by the
		// simple variants.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
        conn.setRequestProperty("Accept-Encoding", "");
		conn.setDoInput(true);
		conn.setDoOutput(false);//需要看具体逻辑，如果是发送请求数据，需要设计为true
		
		if("POST".equalsIgnoreCase(pMethod)){
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] method post");
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(paramBuilder.toString());
			writer.flush();
			writer.close();
			os.close();
		}else{
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] method get");
			conn.setRequestMethod("GET");
		}
		
		// Range handling matches the other workers: START=100 with no END sends "bytes=100-".
		boolean hasRange = (pHeaders != null && pHeaders.containsKey("START"));
		if(hasRange){
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] hasRange");
			String start = pHeaders.get("START");
			String end = pHeaders.get("END");
			
			StringBuilder sb = new StringBuilder();
			sb.append("bytes=").append(start != null ? start : 0).append("-");
			if(end != null){
				sb.append(end);
			}
			conn.setRequestProperty("Range", sb.toString());
		}

		// The Host override again requires an IP-address URL. When TaskHandleOp reports oversea as
		// "2", one of two domain suffixes in the Host value is replaced with a third before the
		// header is sent; any other host is sent unchanged.
		boolean hasHost = pHeaders != null && pHeaders.containsKey("Host") && Util.isIpAddrDomain(reqUrl);
		if(hasHost){
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] hasHost");
			String host = pHeaders.get("Host");
            String oversea =  TaskHandleOp.getInstance().getTaskHandle().getOverSea();
            if(!TextUtils.isEmpty(host) && !TextUtils.isEmpty(oversea) && "2".equals(oversea)) {
                if(host.contains("netease.com")) {
                    host = host.replaceAll("netease.com", "easebar.com");
                }else if(host.contains("163.com")){
                    host = host.replaceAll("163.com", "easebar.com");
                }
            }

			System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
			conn.setRequestProperty("Host", host);
		}
		try{
		int responseCode;
		// Any failure to connect or read the status becomes the pseudo code 504, which the dealer
		// then receives through processHeader.
		try{
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] url="+reqUrl);
			if(pHeaders != null){
				LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] host="+ pHeaders.get("Host"));
        }
		conn.connect();
		responseCode = conn.getResponseCode();
		LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] responseCode="+responseCode+", url="+reqUrl);
		} catch (Exception e) {
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] Exception1="+ e.toString());
			e.printStackTrace();
			responseCode = 504;
		}
		// A 301 or 302 is followed by calling this method again with the Location value and the
		// same parameters and headers, so each hop adds one level of recursion. If the Location
		// header is missing, the nested call fails on a null URL and this method's outer catch
		// turns that into null.
		if(HttpURLConnection.HTTP_MOVED_TEMP == responseCode||
				HttpURLConnection.HTTP_MOVED_PERM == responseCode){
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] handle 302");
			String location = conn.getHeaderField("Location");
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] pre url="+reqUrl+", new url="+location);
			return excuteSimpleHttpReq(location, pParams, pMethod, pHeaders, pDealer);
		}else{
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] reqUrl="+reqUrl+", responseCode="+responseCode);
		}
		
		if(pDealer != null){
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] processHeader");
			pDealer.processHeader(conn.getHeaderFields(), responseCode, reqUrl);
		}
		
		boolean suc = false;
		InputStream is = null;
		// && binds tighter than ||, so success needs 200 for a plain request or 206 for a ranged
		// one. A ranged request answered with 200, or a plain one answered with 206, leaves the
		// result null.
		if(responseCode == 200 && !hasRange || responseCode == 206 && hasRange){
			suc = true;
		}

		// The body is opened only on success and only when there is a dealer. Exceptions from
		// getInputStream or processContent are logged and leave the result null.
		if(suc && pDealer != null){
			try {
				is = conn.getInputStream();
				result = pDealer.processContent(is);
				LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] processContent result="+result);
		} catch(SocketException e){
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] SocketException="+e.toString());
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] FileNotFoundException="+e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] Exception2="+e.toString());
			e.printStackTrace();
        } 
        } 
         // The close and disconnect are inside the outer try, so an IOException from close also
         // makes the method return null.
         if (is != null) { 
                     is.close(); 
                } 
         conn.disconnect(); 
         LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] final result="+result);
        return result; 
         } catch (Exception e) { 
             LogUtil.i(TAG, "NetUtil [excuteSimpleHttpReq] Exception3="+ e.toString()); 
             e.printStackTrace(); 
             return null; 
        } 
     } 
    
	/**
	 * https处理类
	 * @param pUrl
	 * @param pParams
	 * @param pMethod
	 * @param pHeaders
	 * @param pDealer
	 * @return
	 * @throws IOException 
	 */
	public static Object excuteSimpleHttpsReq(String pUrl, Map<String, Object> pParams, String pMethod, Map<String, String> pHeaders, NetworkDealer pDealer) throws IOException {
	    // Works like excuteSimpleHttpReq, with two differences. TlsSniSocketFactory and the
	    // Host-based verifier are installed only when a Host override applies. A 301/302 is
	    // followed only when Location starts with "https"; otherwise the redirect status falls
	    // through to processHeader and, being neither 200 nor 206, leaves the result null.
	    LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq]");
        String reqUrl = pUrl;
        StringBuilder paramBuilder = new StringBuilder();
        Object result = null;
        if(pParams != null){
        	LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] params=" + pParams.toString());
            for(Map.Entry<String, Object> entry : pParams.entrySet()){
                if(paramBuilder.length() > 0){
                    paramBuilder.append("&");
                }
                paramBuilder.append(entry.getKey()).append("=").append(entry.getValue());
            }
            if("GET".equalsIgnoreCase(pMethod) && paramBuilder.length() > 0){
                reqUrl += "?" + paramBuilder.toString();
            }
        }

        // The cast requires an https URL; the Location check further down keeps redirect hops on
        // https.
        HttpsURLConnection mSimpleHttpsConn = (HttpsURLConnection) (new URL(reqUrl).openConnection());
        mSimpleHttpsConn.setInstanceFollowRedirects(false);
        mSimpleHttpsConn.setConnectTimeout(30000);
        mSimpleHttpsConn.setReadTimeout(30000);
        mSimpleHttpsConn.setRequestProperty("Accept-Encoding", "");
        mSimpleHttpsConn.setDoInput(true);
        mSimpleHttpsConn.setDoOutput(false);//需要看具体逻辑，如果是发送请求数据，需要设计为true
     
        if("POST".equalsIgnoreCase(pMethod)){
        	LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] method post");
            mSimpleHttpsConn.setRequestMethod("POST");
            mSimpleHttpsConn.setDoInput(true);
            mSimpleHttpsConn.setDoOutput(true);
            OutputStream os = mSimpleHttpsConn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(paramBuilder.toString());
            writer.flush();
            writer.close();
            os.close();
        }else{
        	LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] method get");
            mSimpleHttpsConn.setRequestMethod("GET");
        }

        // The Range header is built from START and END as in the other workers.
        boolean hasRange = (pHeaders != null && pHeaders.containsKey("START"));
        if(hasRange){
        	LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] hasRange");
            String start = pHeaders.get("START");
            String end = pHeaders.get("END");

            StringBuilder sb = new StringBuilder();
            sb.append("bytes=").append(start != null ? start : 0).append("-");
            if(end != null){
                sb.append(end);
            }
            mSimpleHttpsConn.setRequestProperty("Range", sb.toString());
        }
        
        String host = null;
		// Host is overridden only for IP-address URLs, with the same oversea-based suffix swap as
		// the http variant.
		boolean hasHost = pHeaders != null && pHeaders.containsKey("Host") && Util.isIpAddrDomain(reqUrl);
		if(hasHost){
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] hasHost");
			host = pHeaders.get("Host");
            String oversea =  TaskHandleOp.getInstance().getTaskHandle().getOverSea();
            if(!TextUtils.isEmpty(host) && !TextUtils.isEmpty(oversea) && "2".equals(oversea)) {
                if(host.contains("netease.com")) {
                    host = host.replaceAll("netease.com", "easebar.com");
                }else if(host.contains("163.com")){
                    host = host.replaceAll("163.com", "easebar.com");
                }
            }

			System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
			mSimpleHttpsConn.setRequestProperty("Host", host);
			// The socket factory and verifier are installed only inside this branch, so without a
			// Host override the connection uses the default TLS setup.
			final HttpsURLConnection conn = mSimpleHttpsConn;
	        TlsSniSocketFactory sslSocketFactory = new TlsSniSocketFactory(mSimpleHttpsConn); 
	        mSimpleHttpsConn.setSSLSocketFactory(sslSocketFactory);
	        // 以请求头中的Host校验证书，未设置时使用连接的主机名
	        mSimpleHttpsConn.setHostnameVerifier(new HostnameVerifier() {
				 
	            @Override
	            public boolean verify(String hostname, SSLSession session) {
	            	// Matches the certificate against the Host request property, or against the
	            	// connection's hostname when that property is empty. If reading the property
	            	// throws, null is passed on to the default verifier.
	            	LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] verify");
			        String host = null;
			        try {
			            host = conn.getRequestProperty("Host");
			            if(TextUtils.isEmpty(host)){
							host = hostname;
	                    }
			        } catch (Exception e) {
			            LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] verify Exception="+ e.toString());
			            e.printStackTrace();
	                }
	                boolean result = HttpsURLConnection.getDefaultHostnameVerifier().verify(host,session);
			        return result;
	            }
	        });
		}
        try{
        // Connect and status failures become 504 here, as in the simple http variant.
        int responseCode;
        try{
        	LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] url="+reqUrl);
			if(pHeaders != null){
				LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] host="+ pHeaders.get("Host"));
        }
		mSimpleHttpsConn.connect();
		responseCode = mSimpleHttpsConn.getResponseCode();
		LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] responseCode="+responseCode +
				", url="+reqUrl
				+", host="+host);
        } catch (Exception e) {
            LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] Exception1="+ e.toString());
            e.printStackTrace();
            responseCode = 504;
        }
		// Only an https Location is followed. A null Location or an http one is just logged, and
		// processing goes on with the 3xx code.
		if(HttpURLConnection.HTTP_MOVED_TEMP == responseCode||
				HttpURLConnection.HTTP_MOVED_PERM == responseCode){
        	LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] handle 302");
        	String location = mSimpleHttpsConn.getHeaderField("Location");
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] pre url="+reqUrl+", new url="+location);
			if(location != null && location.startsWith("https")){
				return excuteSimpleHttpsReq(location, pParams, pMethod, pHeaders, pDealer);
			}
			LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] redirect not followed, new url="+location);
        }else{
        	LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] reqUrl="+reqUrl+", responseCode="+responseCode);
		}

        // The dealer sees the headers and the status, including 3xx and 504, on every path that
        // reaches this point.
        if(pDealer != null){
        	LogUtil.i(TAG, "processHeader");
            pDealer.processHeader(mSimpleHttpsConn.getHeaderFields(), responseCode, reqUrl);
        }

        boolean suc = false;
        InputStream is = null;
        // Success needs 200 for a plain request or 206 for a ranged one.
        if(responseCode == 200 && !hasRange || responseCode == 206 && hasRange){
            suc = true;
        }

        // Failures while reading the body are logged and leave the result null.
        if(suc && pDealer != null){
            try {
                is = mSimpleHttpsConn.getInputStream();
                result = pDealer.processContent(is);
                LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] processContent result="+result);
            } catch(SocketException e){
            	LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] SocketException="+e.toString());
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] FileNotFoundException="+e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] Exception2="+e.toString());
                e.printStackTrace();
            }
        }
        // The stream is opened only on success, so it is closed only if it was actually opened.
        if (is != null) {
            is.close();
        }
        mSimpleHttpsConn.disconnect();
        LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] final result="+result
        +", url="+reqUrl
				+", host="+host);
        return result;
        } catch (Exception e) {
            LogUtil.i(TAG, "NetUtil [excuteSimpleHttpsReq] Exception3="+ e.toString());
            e.printStackTrace();
            return null; 
        }
    } 

    /**
     * 获取本机的ip地址
     * @param mContext
     * @return
     */
    public static String getLocalIpAddress(Context mContext){
		try{
			WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			if(wifiManager != null && wifiManager.isWifiEnabled()){
			 WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			 int ipAddress = wifiInfo.getIpAddress();
			 return Formatter.formatIpAddress(ipAddress);
			}
		  for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();){
		    NetworkInterface nif = en.nextElement();
		    for(Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements();){
		      InetAddress mInetAddress = enumIpAddr.nextElement();
		      if(!mInetAddress.isLoopbackAddress()){
		        return mInetAddress.getHostAddress();
		      }
		    }
		  }
		 }catch(SocketException ex){
		   ex.printStackTrace();
		 }
		 catch (NullPointerException e){
			 e.printStackTrace();
		 }
		 return "127.0.0.1";
		}
    
    /**
     * 获取错误信息
     * @return
     */
    public static String getErrorLog(InputStream pInputStream) {
    	// Reads the stream to its end in 1024-byte chunks, turning the buffer into a String with
    	// the default charset after each read, and returns the text collected so far. A null
    	// stream fails with an IOException on the first read, so "" is returned. The stream is not
    	// closed here.
    	StringBuilder errorLog = new StringBuilder();
            BufferedInputStream in = new BufferedInputStream(
            		pInputStream);
            byte[] buffer = new byte[1024];
           try {
               while(in.read(buffer) != -1){
            	   errorLog.append(new String(buffer));
               }
             // The same text is returned after the catch, so a read error part-way through still
             // yields the chunks read before it.
             return errorLog.toString();
            } catch (IOException e1) {
                e1.printStackTrace();
                LogUtil.e(TAG,"获取错误信息 异常="+e1);
            }
            return errorLog.toString();
        
    }
}
