package com.internet.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.android.bitmapfun.util.ContentUtils;
import com.google.gson.JsonObject;
import com.util.JsonUtil;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends a RequestEntity to ContentUtils.BASE_URL + its path on a background thread and hands the
 * answer to the callback on the main thread.
 * <p>
 * Wire format: a POST with the parameters as form fields (application/x-www-form-urlencoded, or
 * multipart/form-data for a MultipartFormEntity). The answer is a JSON object with "resultCode"
 * (0 for success, another number for a failure the callers tell apart), "message" (text to show)
 * and usually "data" (the payload); some paths add keys of their own beside them. resultCode 0
 * goes to onResponseSuccess, anything else to onResponseFailed with the answer as it came. When
 * no answer comes (no connection, an HTTP error, no JSON), onResponseFailed gets
 * {"resultCode":-1,"message":...}.
 */
public class ApiCaller {

	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ApiCaller");
			thread.setDaemon(true);
			return thread;
		}
	});

	private DefaultHttpCallback callback;

	public ApiCaller(DefaultHttpCallback callback) {
		this.callback = callback;
	}

	public void call(final RequestEntity requestEntity, Context context) {
		callback.onRequestPrepared();
		final String url = ContentUtils.BASE_URL + requestEntity.getUrl();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String answer;
				try {
					if (requestEntity instanceof MultipartFormEntity) {
						answer = HttpHelper.postMultipart(url, (MultipartFormEntity) requestEntity, new HttpHelper.Progress() {
							@Override
							public void onProgress(final int percent) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										callback.onProgressUpdate(percent);
									}
								});
							}
						});
					} else {
						answer = HttpHelper.post(url, requestEntity.getParams(), 0, null);
					}
				} catch (IOException e) {
					answer = failure("网络连接失败，请稍后重试");
				}
				String resultCode = JsonUtil.getJsonValueByKey(answer, "resultCode");
				if (resultCode == null) {
					answer = failure("服务器返回的数据有误");
				}
				final String result = answer;
				final boolean success = "0".equals(resultCode);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							callback.onResponseSuccess(result);
						} else {
							callback.onResponseFailed(result);
						}
					}
				});
			}
		});
	}

	private static String failure(String message) {
		JsonObject json = new JsonObject();
		json.addProperty("resultCode", -1);
		json.addProperty("message", message);
		return json.toString();
	}
}
