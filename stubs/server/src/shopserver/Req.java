package shopserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request: its path, its parameters (query string and form body) and its uploaded files. */
public class Req {

	/** A file part of a multipart/form-data body. */
	public static class Upload {
		public final String filename;
		public final byte[] bytes;

		Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** Files by field name; a field may carry several. */
	public final Map<String, List<Upload>> files = new HashMap<String, List<Upload>>();
	private String base;

	Req(String path, String base) {
		this.path = path;
		this.base = base;
	}

	/** The absolute URL of this server as the client addressed it, ending in "/". */
	public String base() {
		return base;
	}

	/** The parameter's value, or null. */
	public String param(String name) {
		return params.get(name);
	}

	/** The parameter's value; a missing or empty one fails with resultCode 1. */
	public String require(String name) {
		String value = params.get(name);
		if (value == null || value.trim().isEmpty()) {
			throw new Fail(1, "缺少参数 " + name);
		}
		return value.trim();
	}

	/** The parameter as an int, or def when it is missing; a value that is no number fails. */
	public int intParam(String name, int def) {
		String value = params.get(name);
		if (value == null || value.trim().isEmpty()) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new Fail(1, "参数 " + name + " 不是数字");
		}
	}

	/** The parameter as a double; a missing one or one that is no number fails. */
	public double doubleParam(String name) {
		String value = require(name);
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new Fail(1, "参数 " + name + " 不是数字");
		}
	}

	/** The first file of a field, or null. */
	public Upload file(String name) {
		List<Upload> list = files.get(name);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	static Req read(HttpExchange exchange, String path) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "localhost:" + exchange.getLocalAddress().getPort();
		}
		Req req = new Req(path, "http://" + host + "/");
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			req.parseForm(query);
		}
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			req.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (body.length > 0) {
			req.parseForm(new String(body, StandardCharsets.UTF_8));
		}
		return req;
	}

	private void parseForm(String form) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			if (partStart + 2 > body.length || (body[partStart] == '-' && body[partStart + 1] == '-')) {
				break;
			}
			partStart += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, partStart);
			int headersEnd = indexOf(body, headerEnd, partStart);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
			int contentStart = headersEnd + headerEnd.length;
			int contentEnd = next - 2; // CRLF before the next delimiter
			byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
			System.arraycopy(body, contentStart, content, 0, content.length);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (filename != null) {
				List<Upload> list = files.get(name);
				if (list == null) {
					list = new ArrayList<Upload>();
					files.put(name, list);
				}
				list.add(new Upload(filename, content));
			} else if (name != null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		String key = " " + name + "=\"";
		int at = headers.indexOf(key);
		if (at < 0) {
			key = ";" + name + "=\"";
			at = headers.indexOf(key);
		}
		if (at < 0) {
			return null;
		}
		int from = at + key.length();
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
