/*
 * Fragment counterpart of the activity base. onCreate optionally creates an ImageFetcher,
 * registers on the event bus and takes the host activity as context for the skin manager.
 * onDestroy shuts the fetcher down, recycles its placeholder and unregisters. Launches made
 * through this fragment play the slide-in animation on the host activity.
 */
package com.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.base.event.BaseEvent;
import com.imageUtils.ImageFetcher;
import com.obmeza.SkinManager;
import com.util.EventUtil;
import com.velmerex.R;

/**
 *@Description:主项目Fragment
 */
public class BaseFragment extends Fragment {
	/** 上下文对象 */
	public Context context;
	/** 加载本地图片工具 */
	public ImageFetcher mImageFetcher;
	public SkinManager skinManager;
	/**
	 * Checked in onCreate; setting it to false beforehand, or assigning mImageFetcher first, skips
	 * the default fetcher.
	 */
	protected boolean isCreatImageFetcher = true;
	
	public void onEvent(Object event) {
		
	}

	public void onEventMainThread(BaseEvent event) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isCreatImageFetcher && mImageFetcher==null) {
			mImageFetcher = new ImageFetcher(getActivity());
			mImageFetcher.setLoadingImage(R.drawable.nopicture);
		}
		EventUtil.register(this);
		// context is the host activity, so it is only valid while the fragment is attached; it is
		// taken before SkinManager.getInstance uses it.
		context = getActivity();
		skinManager = SkinManager.getInstance(context);
	}
	
	/**
	 * Hides a title_topview inside the given view; a view without one is left unchanged.
	 */
	protected void setTitleStytle(View v){
		View view=v.findViewById(R.id.title_topview);
		if (null!=view) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		if (mImageFetcher != null && mImageFetcher.executorService != null) {
			mImageFetcher.executorService.shutdownNow();
		}
		if (mImageFetcher != null && mImageFetcher.mLoadingBitmap != null) {
			mImageFetcher.mLoadingBitmap.recycle();
			mImageFetcher.mLoadingBitmap = null;
		}
		mImageFetcher = null;
		EventUtil.unregister(this);
		super.onDestroy();
	}

	/**
	 * @Description: 关闭activity动画
	 */
	public void outActivityAnimation() {
		// getActivity must be non-null here, so call this only while the fragment is attached.
		getActivity().overridePendingTransition(R.anim.normal, R.anim.push_right_out);
	}

	/**
	 * @Description: 启动activity动画
	 */
	public void starOtherActivityAnimation() {
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.normal);
	}

	@Override
	public void startActivity(Intent intent) {
		// A null intent is ignored: nothing is launched and no animation plays.
		if (null != intent) {
			super.startActivity(intent);
			starOtherActivityAnimation();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		starOtherActivityAnimation();
	}

}
