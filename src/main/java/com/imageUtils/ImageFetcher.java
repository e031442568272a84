/*
 * Loads remote images into ImageViews through three layers: a process-wide LruCache keyed by full
 * url plus requested size, a file per url in the volley cache folder, and an HTTP download on a
 * pool of three threads. load records the latest key per ImageView, serves memory hits at once,
 * and otherwise shows the loading bitmap and queues fetch. The result is posted to the main thread
 * and applied only if that view still wants the key and isOutLine is false.
 */
package com.imageUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.android.bitmapfun.util.ContentUtils;
import com.util.FileUtils;
import com.util.Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程下载（磁盘缓存在外部缓存目录的 volley 文件夹，设置页清缓存即清它），
 * 加载完成前 ImageView 显示 loading 图。相对路径前加 ContentUtils.BASE_URL_IMAGE。
 */
public class ImageFetcher {

	/** 下载线程池，界面销毁时 shutdownNow */
	public ExecutorService executorService = Executors.newFixedThreadPool(3);
	/** 界面已销毁：不再把结果放进 ImageView */
	public boolean isOutLine = false;
	/** 加载中显示的图片 */
	public Bitmap mLoadingBitmap;

	/**
	 * Capacity is an eighth of the max heap in bytes, since sizeOf counts bitmap bytes; a 256 MB
	 * heap allows 32 MB. Being static, it is shared by every fetcher.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Context mContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后一次请求的地址，复用的 view 只接收最新请求的图 */
	private final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageFetcher(Context context) {
		mContext = context;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	/** 按屏幕宽度压缩加载 */
	public void loadImage(String url, ImageView imageView) {
		int w = Utils.getDisplayWidth(mContext);
		load(url, imageView, w, w, null, 0, null, 0);
	}

	/** 按 width x height (dp) 压缩加载 */
	public void loadImage(String url, ImageView imageView, int width, int height) {
		float d = Utils.getDensity(mContext);
		// dp to px: 100 x 50 dp at density 3 requests 300 x 150 px.
		load(url, imageView, (int) (width * d), (int) (height * d), null, 0, null, 0);
	}

	/** 宽度为 width (px)，高度按图片比例，写入 params 后设给 imageView */
	public void loadImage(String url, ImageView imageView, ViewGroup.LayoutParams params, int width) {
		load(url, imageView, width, width, params, width, null, 0);
	}

	/** 原图加载，结果交给 callBack(bitmap, p) */
	public void loadImageNoCompress(String url, ImageView imageView, ImageCallBack callBack, int p) {
		// Zero sizes skip the bounds pass in fetch, so the image decodes at full size.
		load(url, imageView, 0, 0, null, 0, callBack, p);
	}

	/** 把已有图片缩到不超过 width x height (px) 后显示 */
	public void setBsetBitmap(Bitmap bitmap, ImageView imageView, int width, int height, ImageCallBack callBack,
			int p) {
		if (bitmap == null) {
			return;
		}
		// Scale is capped at 1 so images only shrink: 2000x1000 into 500x500 gives min(0.25, 0.5)
		// = 0.25, i.e. 500x250; Math.max(1, …) keeps a side from rounding to zero.
		float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
		Bitmap bmp = scale < 1 ? Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true) : bitmap;
		imageView.setImageBitmap(bmp);
		if (callBack != null) {
			callBack.onSuccessCallBack(bmp, p);
		}
	}

	private void load(String url, final ImageView imageView, final int reqWidth, final int reqHeight,
			final ViewGroup.LayoutParams params, final int fitWidth, final ImageCallBack callBack, final int p) {
		if (url == null || url.trim().equals("")) {
			// Dropping the view's entry makes any result still in flight for its earlier url fail
			// the key check when it arrives.
			requests.remove(imageView);
			imageView.setImageBitmap(mLoadingBitmap);
			if (callBack != null) {
				callBack.onFailCallBack(url);
			}
			return;
		}
		final String fullUrl = url.startsWith("http") ? url : ContentUtils.BASE_URL_IMAGE + url;
		// Size is part of the key, so one url loaded at two sizes is cached twice; full-size loads
		// use "#0x0".
		final String key = fullUrl + "#" + reqWidth + "x" + reqHeight;
		// Recorded before the cache check so an older pending download for this view is discarded
		// when it lands.
		requests.put(imageView, key);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			show(imageView, cached, params, fitWidth, callBack, p);
			return;
		}
		imageView.setImageBitmap(mLoadingBitmap);
		// After shutdownNow, execute would reject the task; returning here leaves the loading
		// image showing.
		if (executorService.isShutdown()) {
			return;
		}
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(fullUrl, reqWidth, reqHeight);
				if (bitmap != null) {
					// Cached even if the view has moved on, so the next request for this key is a
					// memory hit.
					memoryCache.put(key, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A result for a view that has since asked for another key, or one
						// arriving after isOutLine is set, is dropped without calling the
						// callback.
						if (isOutLine || !key.equals(requests.get(imageView))) {
							return;
						}
						if (bitmap != null) {
							show(imageView, bitmap, params, fitWidth, callBack, p);
						} else if (callBack != null) {
							callBack.onFailCallBack(fullUrl);
						}
					}
				});
			}
		});
	}

	private void show(ImageView imageView, Bitmap bitmap, ViewGroup.LayoutParams params, int fitWidth,
			ImageCallBack callBack, int p) {
		if (params != null) {
			params.width = fitWidth;
			// Height follows the bitmap's ratio: fitWidth 600 and a 1200x800 bitmap give 600 * 800
			// / 1200 = 400.
			params.height = fitWidth * bitmap.getHeight() / bitmap.getWidth();
			imageView.setLayoutParams(params);
		}
		imageView.setImageBitmap(bitmap);
		if (callBack != null) {
			callBack.onSuccessCallBack(bitmap, p);
		}
	}

	/** 磁盘缓存中没有时下载，再按要求的大小解码；失败返回 null */
	private Bitmap fetch(String url, int reqWidth, int reqHeight) {
		try {
			File dir = new File(Utils.getExternalCacheDir(mContext), "volley");
			dir.mkdirs();
			File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
			if (!file.isFile()) {
				// Downloading into a .tmp file and renaming afterwards keeps an interrupted
				// download from sitting under the cache name that isFile accepts.
				File tmp = new File(dir, file.getName() + ".tmp");
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					FileUtils.copy(conn.getInputStream(), tmp);
				} finally {
					conn.disconnect();
				}
				tmp.renameTo(file);
			}
			byte[] data = readFile(file);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			if (reqWidth > 0 && reqHeight > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// The sample doubles while one more halving keeps both sides at or above the
				// request: 4000x3000 for 1080x1080 gets sample 2 (2000x1500), since 4 would give
				// 1000x750.
				while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
						&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
					options.inSampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap == null) {
				// A cached file that will not decode is deleted, so the next request downloads it
				// again instead of failing from disk.
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] readFile(File file) throws java.io.IOException {
		byte[] data = new byte[(int) file.length()];
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}
}
