/*
 * Sends batches of event records as signed JSON to the alerter host's clientlog_batch endpoint.
 * setEvents stores the list and immediately calls fetch. fetch returns an empty result without any
 * network call unless both the game id and the log key properties are set. Otherwise the body is
 * built from the events and the app config, signed with an HMAC keyed by the log key, and posted
 * with task-id headers. A response counts as success only when the HTTP status passes and the JSON
 * code equals 200.
 */
package com.netease.mcount.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.event.EventRecord;
import com.netease.mcount.clientlog.Alerter;
import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.http.HttpFacade;
import com.netease.mcount.http.RequestParams;
import com.netease.mcount.request.api.BaseRequest;

import java.util.HashMap;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientLogRequest extends BaseRequest {

	private String gameId;
	private String jfLogKey;

	private List<EventRecord> events;

	public ClientLogRequest(Context context, String appKey, String appSecret) {
		super(context, appKey, appSecret);

		// Both properties are read once here, so values set on the agent later are not seen by
		// this instance.
		gameId = ClientLogAgent.getInst().getPropStr("JF_GAMEID");
		jfLogKey = ClientLogAgent.getInst().getPropStr("JF_LOG_KEY");
	}

	private HashMap<String, String> buildHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");

		String transid = ClientLogAgent.getInst().getTransId();
		String uniuuid = ClientLogAgent.getInst().getUniTransactionId();
		// The task header is skipped when there is no transaction id, even if a unified id exists.
		if (!TextUtils.isEmpty(transid)) {
			headers.put("X-TASK-ID", String.format("transid=%s," + "uni_transaction_id=%s", transid, uniuuid));
		}
		return headers;
	}

	@Override
	protected String getPath() {
		return String.format("/%s/sdk/clientlog_batch", "client");
	}

	@Override
	protected int getMethod() {
		// 1 selects the POST branch in fetch, while 0 would send a GET with query parameters.
		return 1;
	}

	public void setEvents(List<EventRecord> events) throws RequestException {
		this.events = events;

		fetch();
	}

	@Override
	protected JSONObject buildBody() {
		JSONObject body = new JSONObject();

		JSONArray eventsArray = EventRecord.toJsonArray(events, appConfig);
		// With no events the body stays empty, without gameid, but fetch still signs and posts it.
		if (eventsArray.length() < 1) {
			return body;
		}

		try {
			CommonUtil.logDebugTagged(appKey, appSecret, "postEvents : size = " + eventsArray.length() + "; events = " + eventsArray);

			body.put("gameid", gameId);
			body.put("data", eventsArray);
		} catch (JSONException e) {
			CommonUtil.logThrowable(e);
		}

		return body;
	}

	@Override
	protected JSONObject fetch() throws RequestException {
		if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(jfLogKey)) {
			CommonUtil.logDebugTagged(appKey, appSecret, "mGameId or mJfLogKey is isEmpty, ignore this request.");
			return new JSONObject();
		}

		String alerterHost = Alerter.getInstance().getHost();
		String url = alerterHost + getPath();
		try {
			HttpFacade.HttpResponse resp;
			if (getMethod() == 0) {
				CommonUtil.logDebugTagged(appKey, appSecret, "fetch: " + url);
				resp = HttpFacade.request(new RequestParams(getMethod(), url, null, getQueryParams()).setRequestTimeout(30000)
						.setReadTimeout(30000));
			} else {
				JSONObject body = buildBody();
				HashMap<String, String> headers = buildHeaders();

				// The signature covers body.toString(), so the body must not change after this
				// point.
				String signature = CommonUtil.signHmac(jfLogKey, body.toString());
				headers.put("Gas3-Clientlog-Signature", signature);

				CommonUtil.logDebugTagged(appKey, appSecret, "fetch: " + url + "\n" + body);
				resp = HttpFacade.postJson(url, headers, body, 30000, 30000);
			}

			CommonUtil.logDebugTagged(appKey, appSecret, "fetch resp: " + new String(resp.content));
			if (!CommonUtil.isSuccessStatus(resp.statusCode)) {
				throw new RequestException();
			}

			JSONObject respJson = new JSONObject(new String(resp.content));
			int code = respJson.getInt("code");
			if (code != 200) {
				String status = respJson.optString("status");
				throw new RequestException(String.format("code:%s, status:%s", code, status));
			}
			return respJson;
		} catch (RequestException e) {
			throw e;
		} catch (HttpFacade.HttpException e) {
			throw new RequestException(e.getDescription());
		} catch (Exception e) {
			throw new RequestException(e.getMessage());
		}
	}

}
