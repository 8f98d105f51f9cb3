/*
 * Blocking HTTP POST helpers for the statistics. Each public post builds a body and a content type
 * and hands them to send, which writes the body and reads the whole reply as UTF-8 text.
 */
package com.telmerex.statistics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POSTs of the statistics. Uses HttpURLConnection, so the JVM's http.proxyHost/http.proxyPort apply.
 */
public final class HttpClientUtils {
	/**
	 * Used for both connecting and reading, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	public static String post(String url, byte[] body) throws Exception {
		return send(url, "application/octet-stream", body);
	}

	/** The params go in the query string, the body as it is. */
	public static String post(String url, Map<String, String> params, byte[] body) throws Exception {
		// With empty params the URL still ends in a bare "?".
		return send(url + "?" + encode(params), "application/octet-stream", body);
	}

	/** A form POST. */
	public static String post(String url, Map<String, String> params) throws Exception {
		return send(url, "application/x-www-form-urlencoded", encode(params).getBytes("UTF-8"));
	}

	/**
	 * Keys and values are URL-encoded as UTF-8 and joined in the map's iteration order, so {a="x
	 * y"} gives "a=x+y"; a null value becomes the text "null".
	 */
	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	private static String send(String url, String type, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", type);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Replies with a status of 400 or above are read from the error stream and returned
			// like any other reply rather than thrown; connection failures and timeouts do throw.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// getErrorStream can return null, and then the result is an empty string.
			while (in != null && (n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			// Disconnect runs even when writing or reading throws.
			conn.disconnect();
		}
	}
}
