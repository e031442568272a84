/*
 * Blocking POST helpers that return the response text. post URL-encodes a map into a form body.
 * postMultipart builds the whole multipart body in memory: text fields first, then the file map,
 * then the file lists, then the closing boundary. Both hand the finished bytes to send. send
 * streams them in 8 KB chunks and reports percent, rejects any status outside 200–299, and decodes
 * the answer with the given charset.
 */
package com.internet.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the main thread. A non-2xx status throws an IOException.
 */
public class HttpHelper {

	private static final int DEFAULT_TIMEOUT = 15000;

	/** Reports how much of a body has been sent, in percent. */
	interface Progress {
		void onProgress(int percent);
	}

	/**
	 * POSTs params as application/x-www-form-urlencoded and returns the answer's text. timeout is
	 * in milliseconds (0: 15 s), charset encodes the fields and the answer (null: UTF-8).
	 */
	public static String post(String url, Map<String, Object> params, int timeout, String charset) throws IOException {
		if (charset == null) {
			charset = "UTF-8";
		}
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Null values are skipped, and '&' goes only between pairs that are actually
				// written. Example: {a=1, b=null, c="x y"} gives "a=1&c=x+y", in the map's
				// iteration order.
				if (entry.getValue() == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
			}
		}
		return send(url, "application/x-www-form-urlencoded; charset=" + charset, form.toString().getBytes(charset),
				timeout, charset, null);
	}

	/** POSTs the entity's text fields and files as multipart/form-data (UTF-8). */
	static String postMultipart(String url, MultipartFormEntity entity, Progress progress) throws IOException {
		// The boundary is built from the current time in milliseconds. Field values are written as
		// they are, without escaping.
		String boundary = "----velmerex" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> entry : entity.getParams().entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		// Files named in the map come before the lists. Each path in a list becomes its own part
		// under the same field name, and writeFile skips null paths.
		for (Map.Entry<String, String> entry : entity.getFileMap().entrySet()) {
			writeFile(body, boundary, entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, List<String>> entry : entity.getFileList().entrySet()) {
			if (entry.getValue() != null) {
				for (String path : entry.getValue()) {
					writeFile(body, boundary, entry.getKey(), path);
				}
			}
		}
		// The final boundary carries a trailing "--", which marks the end of the multipart body.
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return send(url, "multipart/form-data; boundary=" + boundary, body.toByteArray(), 0, "UTF-8", progress);
	}

	private static void writeFile(ByteArrayOutputStream body, String boundary, String name, String path)
			throws IOException {
		if (path == null) {
			return;
		}
		File file = new File(path);
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		// The whole file is copied into the in-memory body, so large uploads cost their full size
		// in memory.
		InputStream in = new FileInputStream(file);
		try {
			copy(in, body);
		} finally {
			in.close();
		}
		body.write("\r\n".getBytes("UTF-8"));
	}

	private static String send(String url, String contentType, byte[] body, int timeout, String charset,
			Progress progress) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// A timeout of 0 uses 15 s to connect and 30 s to read. A positive timeout is used for
			// both.
			connection.setConnectTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
			connection.setReadTimeout(timeout > 0 ? timeout : 2 * DEFAULT_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			// Fixed-length streaming requires exactly body.length bytes to be written before the
			// output stream closes.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			int sent = 0;
			int lastPercent = -1;
			while (sent < body.length) {
				int n = Math.min(8192, body.length - sent);
				out.write(body, sent, n);
				sent += n;
				// Example: for 20000 bytes the chunks are 8192, 8192 and 3616, which report 40, 81
				// and 100. The 100L keeps the multiplication in long.
				int percent = (int) (sent * 100L / body.length);
				if (progress != null && percent != lastPercent) {
					progress.onProgress(percent);
					lastPercent = percent;
				}
			}
			out.close();
			int status = connection.getResponseCode();
			// Any status outside 2xx throws. The caller then sees a failure rather than an error
			// page.
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try {
				copy(in, answer);
			} finally {
				in.close();
			}
			return answer.toString(charset);
		} finally {
			connection.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
