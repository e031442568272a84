/*
 * Lays out a row of MyRatingBar stars and keeps an integer rating that taps or setRating turn into
 * full or empty stars, calling the listener on taps only. No stars exist until setStarAttribute or
 * setStarDrawable runs initView, and the star loops read children by index, so one of them must be
 * called first.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.util.Utils;

import yb.lib.R;

/**
 * <pre>
 * 1.作用：绘制评价星星的类
 * 2.进行以下设置：可以设置星星的个数、大小和间距(setStarAttribute(int numStars, int size, int margginRight))，
 * 可以设置星星图片(setStarDrawable(int emptyRes, int fullRes))，可以设置当前星星的个数(setRating(int rating))，
 * 可以获取当前星星的个数(getRating())，可以设置星星是否可以点击(setEnabled(boolean enabled))，
 * 可以监听当前星星的个数的变化(setRatingListener(RatingListener))
 * </pre>
 * */
public class MyRatingBarEva extends LinearLayout {

	private int numStars = 5;
	private int size = 25, margginRight = 12;
	private int emptyStarRes = R.drawable.eva_star1;// 空的图片
	private int fullStarRes = R.drawable.eva_star2;// 满的图片
	private int rating = 0;
	private boolean enabled = true;
	private Context context;
	private RatingListener ratingListener;

	private LayoutParams params;

	public MyRatingBarEva(Context context) {
		this(context, null);
	}

	public MyRatingBarEva(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyRatingBarEva(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * size:dip，margginRight:dip
	 */
	public void setStarAttribute(int numStars, int size, int margginRight) {
		this.numStars = numStars;
		this.size = size;
		this.margginRight = margginRight;

		initView();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setStarDrawable(int emptyRes, int fullRes) {
		this.emptyStarRes = emptyRes;
		this.fullStarRes = fullRes;

		initView();
	}

	public void setRating(int rating) {
		this.rating = rating;

		setStar(rating);
	}

	public int getRating() {
		return rating;
	}

	public void setRatingListener(RatingListener ratingListener) {
		this.ratingListener = ratingListener;
	}

	public interface RatingListener {
		/**
		 * 监听评价个数后的回调
		 * 
		 * @param rating
		 *            返回的评价个数
		 */
		void ratingBack(int rating);
	}

	private void initView() {
		// Converts dp to px; size 25 and margin 12 at density 2 give 50 px and 24 px.
		int pxSize = (int) (size * Utils.getDensity(context));
		int pxMargginRight = (int) (margginRight * Utils.getDensity(context));
		params = new LayoutParams(pxSize, pxSize);
		params.setMargins(0, 0, pxMargginRight, 0);

		// Clears old stars so each call rebuilds the row; the new stars start empty until a rating
		// is set again.
		removeAllViews();

		for (int i = 1; i <= numStars; i++) {
			addView(getStar(i));
		}
	}

	private View getStar(final int index) {
		// Each star uses the current empty and full resources as its back and front images.
		MyRatingBar star = new MyRatingBar(context, emptyStarRes, fullStarRes);
		star.setLayoutParams(params);
		star.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (enabled) {
					// index is 1-based, so tapping the third star sets rating 3 and fills stars 1
					// to 3.
					rating = index;
					setStar(index);
					if (ratingListener != null) {
						ratingListener.ratingBack(rating);
					}
				}

			}
		});
		return star;
	}

	private void setStar(int count) {
		for (int i = 0; i < numStars; i++) {
			MyRatingBar star = (MyRatingBar) getChildAt(i);
			// i is 0-based, so count 2 fills children 0 and 1.
			if (i < count) {
				// 5 matches MyRatingBar's default maximum, so the star is drawn full.
				star.setProgress(5);
			} else {
				star.setProgress(0);
			}
		}
	}

	public void setStar(float count) {
		// Example: 3.4 gives scale 0.4; stars 1 to 3 are full, star 4 gets progress 2.0 (level
		// 4000) and star 5 is empty. The rating field is not changed.
		float scale = count - (int) count;
		for (int i = 1; i <= numStars; i++) {
			MyRatingBar star = (MyRatingBar) getChildAt(i - 1);
			if (i <= count) {
				star.setProgress(5);
			} else if (i == (int) count + 1) {
				star.setProgress(5 * scale);
			} else {
				star.setProgress(0);
			}
		}
	}
}
