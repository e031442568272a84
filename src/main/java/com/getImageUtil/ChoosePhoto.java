/*
 * Launches the camera, the album picker or the system crop screen for a result, and provides
 * helpers to decode, rotate and compress images. Camera and crop get FileProvider content URIs
 * under the package's ".fileprovider" authority with URI grants. AlbumActivity sits between caller
 * and system picker: it copies each picked image into an app file and returns the paths. decode is
 * shared by pictureTurn and CommpressAndsaveBitmap and subsamples by powers of two.
 */
package com.getImageUtil;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.util.FileUtils;
import com.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 拍照、相册选图、裁剪与压缩。结果的 requestCode：1 相册（"data" 为图片路径列表），
 * 2 拍照（图片在 imageFile），3 裁剪（"data" 为 Bitmap）。
 */
public class ChoosePhoto {

	public static final int REQUEST_ALBUM = 1;
	public static final int REQUEST_CAMERA = 2;
	public static final int REQUEST_ZOOM = 3;

	/** 拍照图片的路径 */
	public static String imageFile = "";

	/** 拍照，结果存到 imageFile */
	public static void onCamera(Activity activity) {
		// imageFile is static, so a second onCamera before the first result arrives replaces the
		// path the caller will read.
		imageFile = Utils.createFile(activity, "camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri(activity, new File(imageFile)));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** 从相册选最多 count 张 */
	public static void MyAlbums(Activity activity, int count) {
		Intent intent = new Intent(activity, AlbumActivity.class);
		intent.putExtra("count", count);
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	/** 裁剪为 width x height，结果以 "data" Bitmap 返回 */
	public static void pictureZoom(Uri uri, Activity activity, int width, int height) {
		activity.startActivityForResult(zoomIntent(activity, uri, width, height), REQUEST_ZOOM);
	}

	public static void pictureZoom(Uri uri, Fragment fragment, int width, int height) {
		fragment.startActivityForResult(zoomIntent(fragment.getActivity(), uri, width, height), REQUEST_ZOOM);
	}

	private static Intent zoomIntent(Context context, Uri uri, int width, int height) {
		// A file URI is rewritten through FileProvider so the read grant below covers it; other
		// schemes pass through unchanged.
		if ("file".equals(uri.getScheme())) {
			uri = contentUri(context, new File(uri.getPath()));
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		// return-data puts the cropped Bitmap in the result's "data" extra rather than writing it
		// to a file.
		intent.putExtra("return-data", true);
		return intent;
	}

	private static Uri contentUri(Context context, File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/**
	 * 读出图片（缩到不超过屏幕宽度）并按拍摄方向转正；读不出时返回 null
	 */
	public static Bitmap pictureTurn(String path, Activity activity) {
		Bitmap bitmap = decode(path, Utils.getDisplayWidth(activity));
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		try {
			// Any other orientation, or EXIF that cannot be read, leaves degree 0 and returns the
			// bitmap unrotated.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把 srcPath 的图片压成不超过 maxKb KB 的 JPEG 存到 newPath（长边先缩到 1280 以内）
	 */
	public static void CommpressAndsaveBitmap(String srcPath, String newPath, int maxKb) {
		// decode keeps the long side at or above 1280: a 4000-pixel long side decodes at 2000,
		// since sample 4 would drop it to 1000.
		Bitmap bitmap = decode(srcPath, 1280);
		if (bitmap == null) {
			return;
		}
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			int quality = 90;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
			// Quality steps down 90, 80, … and stops at 10 even if still too large; sizes are
			// compared in whole KB, so with maxKb 100 anything up to 103,423 bytes passes.
			while (bytes.size() / 1024 > maxKb && quality > 10) {
				quality -= 10;
				bytes.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
			}
			OutputStream out = new FileOutputStream(newPath);
			try {
				bytes.writeTo(out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 解码，长边不小于 maxSide 的前提下按 2 的倍数缩小 */
	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only bounds are read here; an unreadable file leaves outWidth and outHeight at -1, the
		// loop never runs and the second decode returns null.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// The sample doubles while one more halving keeps the long side at or above maxSide: 3000
		// px with maxSide 1080 gives sample 2 (1500), since 4 would give 750.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 用系统的选图界面选图，拷到缓存目录后以 "data"（路径列表）返回，最多 "count" 张
	 */
	public static class AlbumActivity extends Activity {
		private int count;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			count = getIntent().getIntExtra("count", 1);
			// The picker is launched only on a fresh start; after recreation its pending result
			// still arrives in onActivityResult.
			if (savedInstanceState == null) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
				startActivityForResult(intent, REQUEST_ALBUM);
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			ArrayList<CharSequence> paths = new ArrayList<CharSequence>();
			if (resultCode == RESULT_OK && data != null) {
				ClipData clip = data.getClipData();
				if (clip != null) {
					// Items past count are skipped, and a failed copy adds no path, so a later
					// item can still take its place.
					for (int i = 0; i < clip.getItemCount() && paths.size() < count; i++) {
						copy(clip.getItemAt(i).getUri(), paths);
					}
				} else if (data.getData() != null) {
					copy(data.getData(), paths);
				}
			}
			// Cancelling, picking nothing or every copy failing all report RESULT_CANCELED.
			if (paths.isEmpty()) {
				setResult(RESULT_CANCELED);
			} else {
				setResult(RESULT_OK, new Intent().putCharSequenceArrayListExtra("data", paths));
			}
			finish();
		}

		private void copy(Uri uri, ArrayList<CharSequence> paths) {
			// The paths.size() index keeps names apart when several copies fall in the same
			// millisecond.
			String path = Utils.createFile(this, "album_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
			try {
				FileUtils.copy(getContentResolver().openInputStream(uri), new File(path));
				paths.add(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
