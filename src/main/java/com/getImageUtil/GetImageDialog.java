/*
 * Shows a full-width dialog along the bottom edge with camera, album and cancel buttons and
 * returns it. Each button dismisses it first. Camera then calls ChoosePhoto.onCamera and album
 * calls MyAlbums with count, both on the given Activity, so results reach that Activity's
 * onActivityResult as REQUEST_CAMERA or REQUEST_ALBUM.
 */
package com.getImageUtil;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmerex.R;

/**
 * 选择图片来源的对话框：拍照或相册
 */
public class GetImageDialog {

	/**
	 * @param count 相册最多选几张
	 * @param btnBg 拍照、相册两个按钮的背景
	 */
	public static Dialog PicDialog(final Activity activity, final int count, int btnBg) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		View v = LayoutInflater.from(activity).inflate(R.layout.dialog_choose, null);
		View camera = v.findViewById(R.id.edit_cameraId);
		View album = v.findViewById(R.id.edit_photoId);
		// Both source buttons get the same caller-supplied background; the cancel button keeps its
		// layout styling.
		camera.setBackgroundResource(btnBg);
		album.setBackgroundResource(btnBg);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				ChoosePhoto.onCamera(activity);
			}
		});
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				ChoosePhoto.MyAlbums(activity, count);
			}
		});
		v.findViewById(R.id.cancel_btnId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(v);
		// Gravity and a match-parent width are set on the dialog's window after setContentView so
		// the content spans the bottom of the screen.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}
}
