/*
 * Builds Weibo music and video share objects. Each getter creates its object, and fill sets the
 * fields the two types share, so both carry the same kind of content.
 */
package com.share.weibo;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.VideoObject;

import java.io.ByteArrayOutputStream;

/**
 * 微博多媒体分享内容
 */
public class GetShareContent {

	public static MusicObject getMusicObj(String title, String description, Bitmap thumb, String url) {
		MusicObject musicObject = new MusicObject();
		fill(musicObject, title, description, thumb, url);
		return musicObject;
	}

	public static VideoObject getVideoObj(String title, String description, Bitmap thumb, String url) {
		VideoObject videoObject = new VideoObject();
		fill(videoObject, title, description, thumb, url);
		return videoObject;
	}

	private static void fill(BaseMediaObject mediaObject, String title, String description, Bitmap thumb, String url) {
		// identify is the current time in milliseconds, so objects built in the same millisecond
		// get the same one.
		mediaObject.identify = String.valueOf(System.currentTimeMillis());
		mediaObject.title = title;
		mediaObject.description = description;
		// A null thumb leaves thumbData unset; otherwise the bitmap is stored as JPEG at quality
		// 85.
		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
			mediaObject.thumbData = out.toByteArray();
		}
		mediaObject.actionUrl = url;
		mediaObject.dataUrl = url;
		mediaObject.duration = 10;
	}
}
