/*
 * A Volley request that sends form parameters and parses the reply body as one JSON object for the
 * caller's listener. Volley encodes getParams into the body, runs parseNetworkResponse on a worker
 * thread, and then calls deliverResponse, which forwards through notifyResponse.
 */
package com.zenrano.guestlist.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenrano.guestlist.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParamsRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject>	listener;
	private Map<String, String>		params;

	public JsonParamsRequest(int method, String url, Map<String, String> params,
			Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = reponseListener;
		this.params = params;
		Logger.log("request", url);
		// params must not be null, because toString is called on it during construction.
		Logger.log("map", params.toString());
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
		// Whatever policy the caller passes is ignored. Every request gets an 8000 ms timeout, one
		// retry and a backoff multiplier of 1.0, so the retry also waits 8000 ms.
		return super.setRetryPolicy(createRetryPolicy());
	}

	private RetryPolicy createRetryPolicy() {
		return new DefaultRetryPolicy(8000, 1, 1.0f);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, and Volley's default is used when
			// none is given. A body that is not a JSON object, such as an array, ends as a
			// ParseError.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}

	}

	protected void notifyResponse(JSONObject response) {
		listener.onResponse(response);
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		notifyResponse(response);
	}
}
