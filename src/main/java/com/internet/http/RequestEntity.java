package com.internet.http;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to the shop's server: a path relative to ContentUtils.BASE_URL (URLUtils) and the
 * parameters sent with it as form fields (a null value is left out).
 */
public class RequestEntity {

	private String url;
	private Map<String, Object> params;

	public RequestEntity(String url) {
		this(url, new HashMap<String, Object>());
	}

	public RequestEntity(String url, Map<String, Object> params) {
		this.url = url;
		this.params = params == null ? new HashMap<String, Object>() : params;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
