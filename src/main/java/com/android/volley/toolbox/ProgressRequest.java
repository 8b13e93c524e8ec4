/*
 * Runs as a Volley request whose params become the form body. On the network thread,
 * parseNetworkResponse decodes the body through readBody, which reads it in 4096-character blocks
 * and feeds progressListener a percent as it goes. Volley then hands the resulting JSONObject to
 * listener, or the ParseError to the error listener.
 */
package com.android.volley.toolbox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request that sends params as form fields and parses the response body as a JSONObject,
 * telling its ProgressListnere (on Volley's network thread) how many percent of the body have
 * been read.
 */
public class ProgressRequest extends Request<JSONObject> {

    /**
     * Receives the parsed object in deliverResponse, which calls it without a null check, so it
     * must be set whenever a response can arrive.
     */
    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;
    /**
     * May be null; readBody then reports nothing.
     */
    private ProgressListnere progressListener;

    public ProgressRequest(int method, String url, Map<String, String> params,
            Response.Listener<JSONObject> listener, ProgressListnere progressListener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.progressListener = progressListener;
        // Same policy as the app's other form requests: 8000 ms, one retry.
        setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the body for methods that send one; the same map
        // reference given to the constructor is returned.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers. A bad charset name raises
            // UnsupportedEncodingException, which is itself an IOException and so has to be caught
            // first. That error, a read error or malformed JSON each becomes a ParseError.
            String jsonString = readBody(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * Reads the body in blocks and reports the percent read after each block; 100 at the end.
     */
    private String readBody(byte[] data, String charset) throws IOException {
        // Progress is measured in bytes: available() shows how much of data the reader has pulled
        // so far, which can run ahead of the characters appended.
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        InputStreamReader reader = new InputStreamReader(in, charset);
        StringBuilder body = new StringBuilder();
        char[] buffer = new char[4096];
        int lastPercent = -1;
        int read;
        while ((read = reader.read(buffer)) != -1) {
            body.append(buffer, 0, read);
            // Example: 10000 bytes with 5904 still available gives (4096 * 100) / 10000 = 40. The
            // 100L keeps the product in long, so bodies over about 21 million bytes cannot
            // overflow int.
            int percent = (int) ((data.length - in.available()) * 100L / data.length);
            // A percent equal to the last one reported is skipped, so each value is sent once.
            if (progressListener != null && percent != lastPercent) {
                progressListener.onUpdateProgress(percent);
                lastPercent = percent;
            }
        }
        // An empty body never enters the loop, so the division by data.length never runs with
        // zero, and it still reports 100 here.
        if (progressListener != null && lastPercent != 100) {
            progressListener.onUpdateProgress(100);
        }
        return body.toString();
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    public interface ProgressListnere {
        void onUpdateProgress(int percent);
    }
}
