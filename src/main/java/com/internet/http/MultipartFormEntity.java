package com.internet.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request sent as multipart/form-data: the text fields plus files read from local paths. A file
 * map gives one file per field name, a file list several files under one field name. ApiCaller
 * reports the upload's progress in percent to the listener's onProgressUpdate.
 */
public class MultipartFormEntity extends RequestEntity {

	/** The listener that the callers set and then hand to their ApiCaller. */
	public DefaultHttpCallback mOnHttpListener;
	/** How many times the caller has sent this form (MainActivity counts its retries here). */
	public int count;

	private int mode;
	private Map<String, String> fileMap = new HashMap<String, String>();
	private Map<String, List<String>> fileList = new HashMap<String, List<String>>();

	public MultipartFormEntity(String url) {
		super(url);
	}

	public void setTextFields(Map<String, Object> textFields) {
		getParams().clear();
		if (textFields != null) {
			getParams().putAll(textFields);
		}
	}

	public void setFileMap(Map<String, String> fileMap) {
		this.fileMap = fileMap == null ? new HashMap<String, String>() : fileMap;
	}

	public void setFileList(Map<String, List<String>> fileList) {
		this.fileList = fileList == null ? new HashMap<String, List<String>>() : fileList;
	}

	/** Kept as the callers set it; every mode sends the same multipart/form-data body. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setOnHttpListener(DefaultHttpCallback listener) {
		mOnHttpListener = listener;
	}

	public Map<String, String> getFileMap() {
		return fileMap;
	}

	public Map<String, List<String>> getFileList() {
		return fileList;
	}
}
