/*
 * Shows one product detail image on a full-screen surface. It reads the URL from the "detailImage"
 * extra and adds a large-image surface view to the layout. When the URL is non-empty, it loads the
 * bitmap uncompressed and hands it to that view in the success callback.
 */
package com.velmerex.product;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imageUtils.ImageCallBack;
import com.obmeza.SkinableActivity;
import com.util.ShowLog;
import com.view.LargeImageSurfaceView;
import com.view.LargeImgView;
import com.velmerex.R;

public class UIProductDetailImage extends SkinableActivity {
	private LargeImgView largeImageView;
	private LargeImageSurfaceView imageSurfaceView ;
	private String detailImage ;
	
	@Override
	protected void changeSkin() {
		
	}
	
	@Override
	public void setView() {
		setContentView(R.layout.yb_product_detail_img) ;
	}

	@Override
	public void initView() {
		((TextView)findViewById(R.id.title_name)).setText("图文详情");
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout) ;
		
		detailImage = getIntent().getStringExtra("detailImage") ;
		ShowLog.showLog("detailImage="+detailImage);
		if(detailImage==null || detailImage.equals("")){
			if(largeImageView!=null)
				largeImageView.setImageResource(R.drawable.no_data);
		}
		// The surface view is added even when no URL was given.
		imageSurfaceView = new LargeImageSurfaceView(context) ;
		layout.addView(imageSurfaceView) ; 
		if (detailImage != null && !detailImage.equals("")) {
			// A new ImageView is passed only as the loader's target, since the bitmap reaches the
			// surface view through the callback; failures are ignored.
			mImageFetcher.loadImageNoCompress(detailImage, new ImageView(context), new ImageCallBack() {
				@Override
				public void onSuccessCallBack(Bitmap bitmap, int p) {
					imageSurfaceView.setBitmap(bitmap);
				}

				@Override
				public void onFailCallBack(String url) {
				}
			}, 0);
		}
	}

	@Override
	public void setListener() {
		
	}
	
	@Override
	protected void onDestroy() {
		// Releases the view's drawing cache and drops the reference before the base teardown runs.
		if(largeImageView!=null)
			largeImageView.destroyDrawingCache();
		largeImageView = null;
		super.onDestroy();
		
	}
}
