/*
 * Makes blocking HTTP calls. open configures the connection and writes any body, doPost checks the
 * status and buffers the whole answer in memory, and readAll drains and closes a stream.
 * AsyncHttpClient also calls open and readAll directly.
 */
package com.taobao.wireless.tmpcharge.net;

import com.taobao.wireless.tmpcharge.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * IConnector over HttpURLConnection. The whole body is read before returning, so the connection
 * is closed by the time the caller gets the stream.
 */
public class HttpConnector implements IConnector {
	public static final HttpConnector instance = new HttpConnector();

	private HttpConnector() {
	}

	@Override
	public InputStream doPost(String url, String body, Map<String, String> headers)
			throws IOException {
		HttpURLConnection conn = open(url, body, headers);
		try {
			int status = conn.getResponseCode();
			// An answer of 300 or above throws before any body is read, so doPost never returns an
			// error page as data.
			if (status >= 300) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			return new ByteArrayInputStream(readAll(conn.getInputStream()));
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Opens the connection and sends the request: a null body sends a GET, any other a form POST.
	 */
	public static HttpURLConnection open(String url, String body, Map<String, String> headers)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(Constants.SOCKET_TIMEOUT);
		conn.setReadTimeout(Constants.SOCKET_TIMEOUT);
		// Caller headers are set first, and a POST then sets Content-Type, which replaces any the
		// caller gave. All of this must come before getOutputStream, which connects, after which
		// request properties can no longer be changed.
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (body != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		return conn;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// An empty stream gives an empty array, never null.
		return out.toByteArray();
	}
}
