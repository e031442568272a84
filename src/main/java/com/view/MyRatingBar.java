/*
 * Shows one star as a back image with a front image on top. The front image must be a
 * ClipDrawable, whose level sets how much of it shows. setProgress maps a value between 0 and MAX
 * onto the drawable level range 0 to 10000.
 */
package com.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import yb.lib.R;

public class MyRatingBar extends FrameLayout {
	private float progress = 0.0f;
	/**
	 * Highest Drawable level; a ClipDrawable at this level is drawn in full.
	 */
	private final int MAX_PROGRESS = 10000;
	private float MAX = 5;

	private int backImg = R.drawable.eva_off;
	private int frontImg = R.drawable.myrating_bar;

	private ImageView backView, frontView;

	private ClipDrawable clip;

	public MyRatingBar(Context context) {
		this(context, null);
	}

	public MyRatingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	public MyRatingBar(Context context, int backImg, int frontImg) {
		super(context, null, 0);
		this.backImg = backImg;
		this.frontImg = frontImg;
		Init(context);
	}

	public void Init(Context context) {
		FrameLayout frameLayout = new FrameLayout(context);
		backView = new ImageView(context);
		frontView = new ImageView(context);

		backView.setImageResource(backImg);
		frontView.setImageResource(frontImg);

		frameLayout.addView(backView);
		frameLayout.addView(frontView);

		addView(frameLayout);
		// frontImg must inflate to a ClipDrawable, otherwise this cast throws; its level starts at
		// 0, so the front starts hidden.
		clip = (ClipDrawable) frontView.getDrawable();
	}

	/*
	 * 概念：当前进度与最大值的比例，乘以10000,作为设置的真实值
	 */
	public void setProgress(float progress) {
		if (clip == null) {
			throw new IllegalArgumentException("前景图不能为空，请先调用"
					+ "  setRatingDrawable(Drawable backDarwable,Drawable frontDarwable) 方法");
		}
		this.progress = progress;
		// Example: with MAX 5 and progress 2.5, the level is 0.5 times 10000, which is 5000, so
		// half of the front image shows.
		clip.setLevel((int) ((progress / MAX) * MAX_PROGRESS));
	}

	public void setMaxProgress(float progress) {
		MAX = progress;
	}

	public void setRatingDrawable(Drawable backDarwable, Drawable frontDarwable) {
		backView.setImageDrawable(backDarwable);
		frontView.setImageDrawable(frontDarwable);
		clip.clearColorFilter();
		// Re-reads clip from the new front drawable, which must also be a ClipDrawable.
		clip = (ClipDrawable) frontView.getDrawable();
	}

	public float getProgress() {
		return progress;
	}
}
