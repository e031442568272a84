/*
 * Shows a looping carousel of images in a ViewPager, with a row of indicator dots and an optional
 * timed auto-advance. Each setAdvertContent method builds one ImageView per page into list, with a
 * copy of the last image added at index 0 and a copy of the first at the end, then attaches the
 * adapter and jumps to the first real page. When a page is selected, the listener works out which
 * real page it stands for, redraws the dots and, if heights were measured from loaded bitmaps,
 * resizes the view. Once scrolling stops, it jumps from a padding page to that real page. A
 * background thread counts seconds in timeCount, which any touch resets, and posts the next page
 * index to handler; destoryBitmap stops it and releases the images.
 */
package com.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ContentUtils;
import com.imageUtils.ImageCallBack;
import com.imageUtils.ImageFetcher;
import com.imageUtils.ZoomImageActivity;
import com.util.Utils;
import com.velmerex.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyViewPagerAdvert2 extends FrameLayout {

	/**
	 * Pages in adapter order; with n images it holds n + 2 views, index 0 showing image n-1 and
	 * index n+1 showing image 0, and with no images a single placeholder.
	 */
	private List<ImageView> list = new ArrayList<ImageView>();
	private PagerAdapter myAdapter;
	public ViewPager mViewPager;
	private View titleLayout;
	private TextView titleTv;
	public LinearLayout ckLayout;
	private Context context;
	private ImageFetcher imageFetcher;
	/**
	 * Pager index of the first real image, because index 0 is the wrap-around copy of the last
	 * one.
	 */
	private final int FIRST_ITEM_INDEX = 1;
	/**
	 * Set on page selection and cleared when the pager goes idle, so the jump from a padding page
	 * to its real page waits for the scroll to end.
	 */
	private boolean mIsChanged;
	/**
	 * Pager index, from 1 to size, of the real page matching the last selected page.
	 */
	private int mCurrentPagePosition;
	private LinearLayout.LayoutParams lp;
	private List<Advert> advertUrlList;
	/**
	 * Count of real images: the list length, capped by maxSize when maxSize is nonzero.
	 */
	private int size;
	private int maxSize;// 最大数量
	private int displayWidth;
	private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	/**
	 * Scaled height per load position reported to imageCallBack, read back on page change to
	 * resize the view.
	 */
	private HashMap<Integer, Integer> bitmapList = new HashMap<Integer, Integer>();
	/**
	 * Cleared by the fixed-size setAdvertContent so later loads and page changes leave the height
	 * alone.
	 */
	public boolean isChangeSize = true;
	
	private ImageCallBack imageCallBack = new ImageCallBack() {

		@Override
		public void onSuccessCallBack(Bitmap bitmap, int p) {
			try {
				// The bitmap size is multiplied by screen density, then the height is scaled to
				// displayWidth keeping the ratio; a 300x150 bitmap at density 2 becomes 600x300,
				// and with displayWidth 1080 the height is 1080/600*300 = 540.
				if (bitmap != null) {

					// 匹配手机终端
					int height = (int) (bitmap.getHeight() * context
							.getResources().getDisplayMetrics().density);
					int width = (int) (bitmap.getWidth() * context
							.getResources().getDisplayMetrics().density);
					height = (int) (((float) displayWidth / width) * height);
					bitmapList.put(p, height);
					// Only position 0 resizes the view at once, so the first load reporting
					// position 0 sets the starting height.
					if (p == 0) {
						params.height = bitmapList.get(p);
						if (isChangeSize)
							setLayoutParams(params);
					}

				}
			} catch (Exception e) {
				Log.e("myVIewPager_error:", e.toString());
			}

		}

		@Override
		public void onFailCallBack(String url) {
			Log.w("image error:", "没有获取到图片" + url);
		}

	};

	public MyViewPagerAdvert2(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Any touch restarts the slideshow countdown, so auto-advance waits a full five seconds after
	 * the last interaction.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		timeCount = 0;
		return super.dispatchTouchEvent(ev);
	}

	public MyViewPagerAdvert2(Context context, AttributeSet defStyleAttr) {
		super(context, defStyleAttr);
		this.context = context;
		init();
	}

	/**
	 * Shared by both constructors: builds dot params of 7 by 7 density units with an 8-unit left
	 * margin, inflates the layout into this frame and registers the page listener.
	 */
	private void init() {
		// Density is truncated, so on a 1.5 density screen d is 1.
		int d = (int) Utils.getDensity(context);

		lp = new LinearLayout.LayoutParams(7 * d, 7 * d);
		lp.setMargins(8 * d, 0, 0, 0);
		imageFetcher = new ImageFetcher(context);
		imageFetcher.setLoadingImage(R.drawable.nopicture);
		View v = LayoutInflater.from(context).inflate(
				R.layout.base_fragment_advet_image, this, true);
		mViewPager = (ViewPager) v
				.findViewById(yb.lib.R.id.fragment_image_viewpager);
		titleLayout = v.findViewById(yb.lib.R.id.fragment_image_title_layout);
		titleTv = (TextView) v.findViewById(yb.lib.R.id.fragment_image_titleId);
		titleLayout.setVisibility(View.GONE);
		ckLayout = (LinearLayout) v.findViewById(yb.lib.R.id.fragment_image_ck_layout);
		myAdapter = new myAdapter();
		event();
	}

	/**
	 * 最大个数
	 * 
	 * @param size
	 */
	public void setMaxSize(int size) {
		this.maxSize = size;
	}

	/**
	 * Maps the pager index back to a data index: index 0 gives item size-1, index size+1 gives
	 * item 0, others give index-1; with 3 images, pager index 4 gives item 0. Relative paths get
	 * ContentUtils.BASE_URL_IMAGE in front; returns null when no adverts are set.
	 */
	public String getCurrentImageUrl() {
		String url = null;
		if (advertUrlList != null && !advertUrlList.isEmpty()) {
			int count = size + 2;
			int currentIndex = mViewPager.getCurrentItem();
			if (currentIndex == 0) {
				url = advertUrlList.get(count - 3).showpic;
			} else if (currentIndex == count - 1) {
				url = advertUrlList.get(0).showpic;
			} else {
				url = advertUrlList.get(currentIndex - 1).showpic;
			}
			if(!url.startsWith("http")){
				url = ContentUtils.BASE_URL_IMAGE+url;
			}
		}
		return url;
	}

	/**
	 * Takes a data index, not a pager index.
	 */
	private void setTitle(int position) {
		if (advertUrlList != null && advertUrlList.get(position) != null
				&& advertUrlList.get(position).advert_desc != null
				&& !advertUrlList.get(position).advert_desc.equals("")
				&& !advertUrlList.get(position).advert_desc.equals("#")) {
			titleLayout.setVisibility(View.GONE);
			titleTv.setText(advertUrlList.get(position).advert_desc);
		} else {
			titleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置广告图片，使用固定的宽高
	 * 
	 * @param urlList
	 */
	public void setAdvertContent(List<Advert> urlList, int width, int height) {
		// Fixes the height from the given value in density units and turns off later resizing by
		// loads or page changes.
		isChangeSize = false;
		params.height = (int) (height * Utils.getDensity(context));
		setLayoutParams(params);
		list.clear();
		if (null != urlList) {
			advertUrlList = urlList;
			if (maxSize == 0) {
				size = urlList.size();
			} else {
				if (maxSize < urlList.size()) {
					size = maxSize;
				} else {
					size = urlList.size();
				}
			}
			if (size == 0) {// 为空默认加载
				ImageView im = new ImageView(context);
				im.setAdjustViewBounds(true);
				im.setScaleType(ScaleType.FIT_XY);
				im.setImageResource(R.drawable.nopicture);
				list.add(im);
			} else {
				// 首尾各多加一页，用于无缝循环
				int count = size + 2;

				// Pager index i shows item i-1, except the two padding pages; each click listener
				// keeps the data index of the image it shows.
				for (int i = 0; i < count; i++) {
					ImageView im = new ImageView(context);
					im.setAdjustViewBounds(true);
					im.setScaleType(ScaleType.FIT_XY);
					if (i == 0) {
						imageFetcher.loadImage(
								urlList.get(size - 1).showpic, im, width,
								height);
						im.setOnClickListener(new AdvertListener(size - 1, urlList));
					} else if (i == count - 1) {
						imageFetcher.loadImage(
								urlList.get(0).showpic, im, width,
								height);
						im.setOnClickListener(new AdvertListener(0,urlList));
					} else {
						imageFetcher.loadImage(
								urlList.get(i - 1).showpic, im, width,
								height);
						im.setOnClickListener(new AdvertListener(i - 1,urlList));
					}
					list.add(im);
				}
			}
			// 生成导航点
			initCkLayout(size);
			mViewPager.setAdapter(myAdapter);

			// With one image the pager stays on index 0, the padding copy of that same image; with
			// two or more it starts on the first real page without animation.
			if (size >= 2) {
				mViewPager.setCurrentItem(FIRST_ITEM_INDEX, false);
				setTitle(0);
			}
		}

	}

	/**
	 * 设置广告图片，高度按图片比例调整
	 * 
	 * @param urlList
	 */
	public void setAdvertContent(List<Advert> urlList, int displaywidth) {
		// Height follows each image's ratio: images load uncompressed and report to imageCallBack,
		// which records their scaled heights.
		displayWidth = displaywidth;
		list.clear();
		if (null != urlList) {
			advertUrlList = urlList;
			if (maxSize == 0) {
				size = urlList.size();
			} else {
				if (maxSize < urlList.size()) {
					size = maxSize;
				} else {
					size = urlList.size();
				}
			}
			if (size == 0) {// 为空默认加载
				ImageView im = new ImageView(context);
				im.setAdjustViewBounds(true);
				im.setScaleType(ScaleType.FIT_XY);
				im.setImageResource(R.drawable.nopicture);
				list.add(im);
			} else {
				// 首尾各多加一页，用于无缝循环
				int count = size + 2;

				for (int i = 0; i < count; i++) {
					ImageView im = new ImageView(context);
					im.setAdjustViewBounds(true);
					im.setScaleType(ScaleType.FIT_XY);
					if (i == 0) {
						// Both padding pages report position 0, so whichever finishes first sets
						// the starting height; real pages report their pager index i, the key
						// onPageSelected looks up.
						imageFetcher.loadImageNoCompress(
								urlList.get(size - 1).showpic, im, imageCallBack,
								0);
						im.setOnClickListener(new AdvertListener(size - 1, urlList));
					} else if (i == count - 1) {
						imageFetcher.loadImageNoCompress(
								urlList.get(0).showpic, im, imageCallBack, 0);
						im.setOnClickListener(new AdvertListener(0,urlList));
					} else {
						imageFetcher.loadImageNoCompress(
								urlList.get(i - 1).showpic, im, imageCallBack, i);
						im.setOnClickListener(new AdvertListener(i - 1,urlList));
					}
					list.add(im);
				}
			}
			// 生成导航点
			initCkLayout(size);
			mViewPager.setAdapter(myAdapter);

			if (size >= 2) {
				mViewPager.setCurrentItem(FIRST_ITEM_INDEX, false);
				setTitle(0);
			}
		}

	}
	
	/**
	 * 设置图片地址列表，点击后打开大图浏览
	 * 
	 * @param urlList
	 */
	public void setAdvertContent2(final List<String> urlList, int displaywidth) {
		// Takes plain image URLs; a tap opens ZoomImageActivity on the first size URLs instead of
		// calling the click listener.
		displayWidth = displaywidth;
		list.clear();
		if (null != urlList) {
			if (maxSize == 0) {
				size = urlList.size();
			} else {
				if (maxSize < urlList.size()) {
					size = maxSize;
				} else {
					size = urlList.size();
				}
			}
			if (size == 0) {// 为空默认加载
				ImageView im = new ImageView(context);
				im.setAdjustViewBounds(true);
				im.setScaleType(ScaleType.FIT_XY);
				im.setImageResource(R.drawable.nopicture);
				list.add(im);
			} else {
				// 首尾各多加一页，用于无缝循环
				int count = size + 2;

				for (int i = 0; i < count; i++) {
					ImageView im = new ImageView(context);
					im.setAdjustViewBounds(true);
					im.setScaleType(ScaleType.FIT_XY);
					if (i == 0) {
						// Here every page, padding included, reports its own pager index.
						imageFetcher.loadImageNoCompress(
								urlList.get(size - 1), im, imageCallBack,
								i);
					} else if (i == count - 1) {
						imageFetcher.loadImageNoCompress(
								urlList.get(0), im, imageCallBack, i);
					} else {
						imageFetcher.loadImageNoCompress(
								urlList.get(i - 1), im, imageCallBack, i);
					}
					list.add(im);
					im.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ZoomImageActivity.class);
							String[] imageData = new String[size];
							for (int i = 0; i < size; i++) {
								imageData[i] = urlList.get(i);
							}
							intent.putExtra("data", imageData);
							// Maps the pager index to the array index; with 3 images, pager index
							// 0 gives -1 and becomes 2, and pager index 4 gives 3 and becomes 0.
							int position = mViewPager.getCurrentItem() - 1;
							if (position < 0) {
								position = imageData.length - 1;
							} else if (position == imageData.length) {
								position = 0;
							}
							intent.putExtra("position", position);
							context.startActivity(intent);
						}
					});
				}
			}
			// 生成导航点
			initCkLayout(size);
			mViewPager.setAdapter(myAdapter);

			if (size >= 2) {
				mViewPager.setCurrentItem(FIRST_ITEM_INDEX, false);
				setTitle(0);
			}
		}

	}
	
	/**
	 * Keeps the data index fixed when built and hands it, with the list, to the registered
	 * listener; does nothing when none is set.
	 */
	private class AdvertListener implements OnClickListener {
		private int position;
		private List<Advert> advertListDate;
		
		public AdvertListener(int position,List<Advert> advertListDate){
			this.position = position;
			this.advertListDate=advertListDate;
		}

		@Override
		public void onClick(View v) {
			if (myViewPagerOnClickListen != null)
				myViewPagerOnClickListen.myViewPagerOnClickListen(position,advertListDate);
		}

	}

	/**
	 * Swaps the pager's private mScroller field by reflection for a FixedSpeedScroller with the
	 * given duration; on failure the error is only printed and the default scroller stays.
	 */
	public void setDuration(int duration) {
		try {
			Field field;
			field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					mViewPager.getContext(), new AccelerateInterpolator());
			scroller.setmDuration(duration);
			field.set(mViewPager, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Next pager index computed on the slideshow thread.
	 */
	private int count;
	public volatile boolean slideShow=false;
	/**
	 * 自动播放幻灯片
	 */
	public void starSlideshow() {
		slideShow = true;
		new Thread(new Runnable() {
			public void run() {
				while (slideShow) {
					if (mViewPager.getChildCount() == 1) {
						slideShow = false;
						break;
					}
					try {
						while (timeCount < 5) {
							Thread.sleep(1000);
							timeCount++;
						}
						timeCount = 0;
						count = mViewPager.getCurrentItem();
						count++;
						handler.sendEmptyMessage(count);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 停止自动播放
			}
		}).start();
	}
	
	
	/**
	 * Shared between the slideshow thread and touch dispatch, hence volatile.
	 */
	private volatile int timeCount = 0;// 计时
	/**
	 * Handler() binds to the looper of the thread that builds the view, so setCurrentItem runs
	 * there and not on the slideshow thread, with the page the message carries. Index 0 is set
	 * without animation; a page sent after the slideshow stopped is dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!slideShow) {
				return;
			}
			if(msg.what == 0){
				mViewPager.setCurrentItem(msg.what,false);
			}else{
				mViewPager.setCurrentItem(msg.what,true);
			}
		}
	};

	/**
	 * 停止幻灯片
	 */
	public void stopSlideshow() {
		// The thread exits after its current countdown, and handler drops any page posted
		// meanwhile.
		slideShow = false;
	}

	/**
	 * One dot per real image, with the first one highlighted.
	 */
	private void initCkLayout(int size) {
		ckLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView im = new ImageView(context);
			im.setLayoutParams(lp);
			if (i == 0) {
				im.setImageResource(yb.lib.R.drawable.app_drag_ic_s);
			} else {
				im.setImageResource(yb.lib.R.drawable.app_drag_ic);
			}
			ckLayout.addView(im);
		}

	}

	/**
	 * Rebuilds every dot rather than switching one; ck is a data index, and a value outside 0 to
	 * size-1 highlights none.
	 */
	private void reflashCkLayout(int ck) {
		ckLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView im = new ImageView(context);
			im.setLayoutParams(lp);
			if (i == ck) {
				im.setImageResource(yb.lib.R.drawable.app_drag_ic_s);
			} else {
				im.setImageResource(yb.lib.R.drawable.app_drag_ic);
			}
			ckLayout.addView(im);
		}

	}

	private void event() {
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mIsChanged = true;
				// 以下为无缝切换
				if (position > size) {
					mCurrentPagePosition = FIRST_ITEM_INDEX;
				} else if (position < FIRST_ITEM_INDEX) {
					mCurrentPagePosition = size;
				} else {
					mCurrentPagePosition = position;
				}
				setTitle(mCurrentPagePosition - 1);
				try {
					reflashCkLayout(mCurrentPagePosition - 1);
					// Heights exist only when images loaded through imageCallBack; a missing entry
					// throws when unboxed and is caught below.
					if (bitmapList != null && !bitmapList.isEmpty()) {
						params.height = bitmapList.get(mCurrentPagePosition);
						if (isChangeSize)
							setLayoutParams(params);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// state == ViewPager.SCROLL_STATE_IDLE:当前静止
				if (state == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
					mIsChanged = false;
					mViewPager.setCurrentItem(mCurrentPagePosition, false);
				}
			}

		});
	}

	/**
	 * 销毁所有图片，释放内存
	 */
	public void destoryBitmap() {
		// Stops the slideshow, shuts down the fetcher's executor, recycles the loading bitmap and
		// each page's bitmap, then clears list and drops list and context. Each page drawable is
		// cast to BitmapDrawable.
		slideShow = false;
		if (null != imageFetcher
				&& null != imageFetcher.executorService) {
			imageFetcher.executorService.shutdownNow();
		}
		if (null != imageFetcher && null != imageFetcher.mLoadingBitmap) {
			imageFetcher.mLoadingBitmap.recycle();
			imageFetcher.mLoadingBitmap = null;
		}
		imageFetcher = null;
		for (int i = 0; i < list.size(); i++) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) list.get(i)
					.getDrawable();
			if (null != bitmapDrawable) {
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
					System.gc();
				}
			}
		}
		list.clear();
		list = null;
		context = null;
		System.gc();
	}

	/**
	 * Returns the view at the pager index, padding pages included; returns null once list is
	 * released or on any error.
	 */
	public ImageView getCurrentImageView() {
		ImageView im = null;
		try {
			if (list != null) {
				im = list.get(mViewPager.getCurrentItem());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return im;
	}

	/**
	 * Each page is the ImageView itself, used as both view and key, so isViewFromObject compares
	 * identity.
	 */
	private class myAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				container.removeView(list.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				container.addView(list.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list.get(position);
		}
	}

	private MyViewPagerOnClickListen myViewPagerOnClickListen;

	public void setMyViewPagerOnClickListen(
			MyViewPagerOnClickListen myViewPagerOnClickListen) {
		this.myViewPagerOnClickListen = myViewPagerOnClickListen;

	}

	public interface MyViewPagerOnClickListen {

		/**
		 * Gets the data index of the tapped image and the full advert list.
		 */
		public void myViewPagerOnClickListen(int position,List<Advert> advertListDate);
	}
}
