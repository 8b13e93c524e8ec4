/*
 * Uploads one file plus optional text fields as a multipart POST through Volley and reports upload
 * progress. The constructor builds the multipart entity once. getBody serialises it through
 * ProgressOutputStream, which counts bytes against the file size and calls ProgressListener at 5
 * percent steps. The server reply is returned as a string, getHeaders returns the caller's
 * headers, and the retry policy is fixed.
 */
package com.zenrano.guestlist.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.zenrano.guestlist.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MultipartUploadRequest extends Request<String> {

	/** The listener to send the response to */
	private final Response.Listener<String> listener;
	/** The file to be uploaded */
	private final File file;

	private final Map<String, String> textParams;
	/**
	 * The builder is used only while constructing. The entity built from it must stay the same
	 * object, because its boundary has to match the Content-Type returned by getBodyContentType.
	 */
	private org.apache.http.entity.mime.MultipartEntityBuilder										multipartBuilder					= org.apache.http.entity.mime.MultipartEntityBuilder.create();

	private org.apache.http.HttpEntity											entity;

	private String										partName					= "files";
	private long										totalBytes = 0L;
	private Map<String, String>	headers;
	private final ProgressListener	progressListener;

	public MultipartUploadRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, File file, Map<String, String> textParams,
			Map<String, String> headers, String partName, ProgressListener progressListener) {
		super(Method.POST, url, errorListener);

		this.listener = listener;
		this.file = file;
		// Progress is measured against the file length only, while the body also holds boundaries
		// and text parts; e.g. 1200 bytes written for a 1000-byte file computes 120.
		totalBytes = file.length();
		this.textParams = textParams;
		this.headers = headers;
		this.partName = partName;
		this.progressListener = progressListener;

		multipartBuilder.setMode(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			// If the UTF-8 lookup throws, the builder keeps its default charset and construction
			// continues.
			multipartBuilder.setCharset(org.apache.http.util.CharsetUtils.get("UTF-8"));
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}

		// Parts must be added before build() below, because anything added later would not be in
		// the entity.
		addParts();

		entity = multipartBuilder.build();
	}

	private void addParts() {
		// The file part is always labelled image/jpeg with the file's own name, whatever its
		// actual content.
		multipartBuilder.addPart(partName, new org.apache.http.entity.mime.content.FileBody(file, org.apache.http.entity.ContentType.create("image/jpeg"), file.getName()));
		Logger.log("Adding part in variable : ", partName + "");

		if (textParams != null) {
			for (Map.Entry<String, String> item : textParams.entrySet()) {
				multipartBuilder.addTextBody(item.getKey(), item.getValue());
			}
		}

	}

	@Override
	public String getBodyContentType() {
		// This multipart type carries the boundary, and the HTTP stack sends it as the request's
		// Content-Type.
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try {
			// The whole body is buffered in memory, so progress tracks copying into that buffer.
			// Each call to getBody writes the entity again and reports progress again.
			entity.writeTo(new ProgressOutputStream(outputStream, totalBytes, progressListener));
		} catch (IOException e) {
			// After an IOException, the request fails instead of sending a partial body.
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
			throw new RuntimeException(e);
		}

		return outputStream.toByteArray();
	}

	/**
	 * @param response
	 *            The network response
	 * @return The parsed response.
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> result;
		try {
			// The reply is decoded as UTF-8 whatever the headers say, with the platform default
			// charset as the fallback.
			String utf8String = new String(response.data, "UTF-8");
			// Uses the request's own cache entry rather than one parsed from the response headers.
			result = Response.success(utf8String, getCacheEntry());
		} catch (UnsupportedEncodingException e) {
			// log error
			e.printStackTrace();
			String utf8String = new String(response.data);
			result = Response.success(utf8String, getCacheEntry());
		}
		
		return result;
	}

	@Override
	protected void deliverResponse(String response) {
		notifyResponse(response);
	}

	protected void notifyResponse(String response) {
		/** Once the background thread is complete, notify our listener. **/
		listener.onResponse(response);
	}

	@Override
	public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
		// Ignores the argument, so every upload uses an 8000 ms timeout, one retry and no backoff
		// growth.
		return super.setRetryPolicy(createRetryPolicy());
	}

	private RetryPolicy createRetryPolicy() {
		return new DefaultRetryPolicy(8000, 1, 1.0f);
	}

	@Override
	public Map<String, String> getHeaders() {
		// The returned map is the field itself, so headers a caller adds to it are the ones sent.
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		return headers;
	}

	public interface ProgressListener {

		void onProgress(long transferredBytes, int progress);

	}

	/**
	 * Counts the bytes passing to the wrapped stream and turns them into an integer percentage of
	 * total.
	 */
	public static class ProgressOutputStream extends FilterOutputStream {

		private long			total;
		private long			written;
		private final ProgressListener	listener;
		private int								lastPercent	= 0;

		public ProgressOutputStream(OutputStream out, long total, ProgressListener listener) {
			super(out);
			this.total = total;
			this.listener = listener;
			this.written = 0L;
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			// Writes the whole range in one call, because FilterOutputStream's inherited version
			// would pass it on byte by byte.
			out.write(buffer, offset, length);
			if (listener != null) {
				written += length;
				// A total of 0, as for an empty or missing file, pins the percentage at 0 instead
				// of dividing by zero; e.g. 250 of 1000 bytes gives 25.
				int percent = total > 0 ? (int) ((written * 100) / total) : 0;

				notifyProgress(written, percent);
			}
		}

		// Reports progress only on every 5 percent step
		private void notifyProgress(long written2, int percent) {
			// Only exact multiples of 5 fire, once each; e.g. a jump from 4 to 7 reports nothing.
			// Because lastPercent starts at 0, 0 percent is never reported.
			if (percent % 5 == 0 && lastPercent != percent) {
				listener.onProgress(written, percent);
				lastPercent = percent;
			}
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			if (listener != null) {
				written++;
				int percent = total > 0 ? (int) ((written * 100) / total) : 0;

				notifyProgress(written, percent);

			}
		}
	}
}
