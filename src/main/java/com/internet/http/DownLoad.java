/*
 * Downloads a URL into a file on a new thread created for each starDownLoad call. load streams the
 * response into the file and reports each change in whole percent. The worker posts every callback
 * through a handler on the main looper, so listeners run on the main thread. Success reports the
 * path. Any IOException, including an incomplete body, deletes the file and reports the failure
 * message instead.
 */
package com.internet.http;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on a background thread and reports to the callback on the main thread: the
 * progress in percent, then the saved file's path, or a message when it failed (a partial file is
 * deleted).
 */
public class DownLoad {

	public interface DownLoadCallBack {
		void processUpate(Integer percent);

		void onLoadSuccess(String path);

		void onLoadFail(String message);
	}

	private DownLoadCallBack callBack;
	private Handler handler;

	public DownLoad(DownLoadCallBack callBack, Context context) {
		this.callBack = callBack;
		// The handler is bound to the main looper, so posts from the worker thread run on the UI
		// thread.
		this.handler = new Handler(context.getMainLooper());
	}

	/** Saves url to the file path; name is what the failure message calls the download. */
	public void starDownLoad(final String url, final String path, final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(path);
				try {
					load(url, file);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoadSuccess(path);
						}
					});
				} catch (IOException e) {
					// The partly written file is removed, so a failed download leaves nothing at
					// path.
					file.delete();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoadFail(name + "下载失败，请稍后重试");
						}
					});
				}
			}
		}, "DownLoad").start();
	}

	private void load(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			// This is -1 when the server sends no length. In that case no progress is reported and
			// the final size check is skipped.
			long total = connection.getContentLengthLong();
			File dir = file.getParentFile();
			// Missing parent directories are created. A directory that cannot be created fails the
			// download.
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long loaded = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					loaded += n;
					if (total > 0) {
						// Example: with 4096 of 8192 bytes loaded the value is 50. A post happens
						// only when the integer changes, so there are at most 101 progress posts.
						final int percent = (int) (loaded * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							handler.post(new Runnable() {
								@Override
								public void run() {
									callBack.processUpate(percent);
								}
							});
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A stream that ends early with a known length is turned into a failure, and the
			// caller then deletes the file.
			if (total > 0 && file.length() != total) {
				throw new IOException("incomplete download");
			}
		} finally {
			// The connection is released both on success and on every thrown IOException.
			connection.disconnect();
		}
	}
}
