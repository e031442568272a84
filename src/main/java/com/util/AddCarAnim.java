package com.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入购物车动画：商品图的缩小副本从商品图处飞向购物车按钮，飞到后移除
 */
public class AddCarAnim {

	private static final int DURATION = 600;
	private final Context context;
	private final View cartView;
	private final ViewGroup animLayout;
	/** 还在飞的图 */
	private final List<View> flyers = new ArrayList<View>();

	/**
	 * @param cartView 购物车按钮
	 * @param animLayout 铺满界面的动画层
	 */
	public AddCarAnim(Context context, View cartView, ViewGroup animLayout) {
		this.context = context;
		this.cartView = cartView;
		this.animLayout = animLayout;
	}

	/** 从 imageView 所在位置起飞 */
	public void doAnim(ImageView imageView) {
		int[] start = new int[2];
		imageView.getLocationOnScreen(start);
		doAnim(imageView, start);
	}

	/** 从屏幕坐标 startLocation 起飞 */
	public void doAnim(ImageView imageView, int[] startLocation) {
		Drawable drawable = imageView.getDrawable();
		if (animLayout == null || drawable == null || drawable.getConstantState() == null) {
			return;
		}
		int size = (int) (40 * Utils.getDensity(context));
		final ImageView flyer = new ImageView(context);
		flyer.setImageDrawable(drawable.getConstantState().newDrawable());
		flyer.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int[] layoutLocation = new int[2];
		animLayout.getLocationOnScreen(layoutLocation);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		params.leftMargin = startLocation[0] - layoutLocation[0];
		params.topMargin = startLocation[1] - layoutLocation[1];
		flyer.setLayoutParams(params);
		animLayout.addView(flyer);
		flyers.add(flyer);

		int[] end = new int[2];
		cartView.getLocationOnScreen(end);
		int dx = end[0] + cartView.getWidth() / 2 - startLocation[0] - size / 2;
		int dy = end[1] + cartView.getHeight() / 2 - startLocation[1] - size / 2;
		TranslateAnimation moveX = new TranslateAnimation(0, dx, 0, 0);
		moveX.setInterpolator(new LinearInterpolator());
		TranslateAnimation moveY = new TranslateAnimation(0, 0, 0, dy);
		moveY.setInterpolator(new AccelerateInterpolator());
		ScaleAnimation scale = new ScaleAnimation(1f, 0.3f, 1f, 0.3f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(scale);
		set.addAnimation(moveX);
		set.addAnimation(moveY);
		set.setDuration(DURATION);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				flyer.post(new Runnable() {
					@Override
					public void run() {
						animLayout.removeView(flyer);
						flyers.remove(flyer);
					}
				});
			}
		});
		flyer.startAnimation(set);
	}

	/** 内存不足时清掉还没飞完的图 */
	public void onLowMemory() {
		for (View flyer : flyers) {
			flyer.clearAnimation();
			animLayout.removeView(flyer);
		}
		flyers.clear();
	}
}
