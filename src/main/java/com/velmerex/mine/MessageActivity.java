/*
 * Message list screen that gives HorizontalSlideDeleteListViewBaseActivity a title, a data request
 * and a list adapter. getData posts a request with the page number and a page size of 15, and on
 * either response only calls loadComplete. Rows are filled from Test values, and the adapter
 * always reports 15 of them. Each row sits in a horizontal scroll view with a delete button.
 * Tapping the button shows a toast with the row's position, plays the delete animation and then
 * calls remove with that position, which does nothing here.
 */
package com.velmerex.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Test;
import com.base.HorizontalSlideDeleteListViewBaseActivity;
import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.view.HorizontalSlideAdapter;
import com.velmerex.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**消息页面 */
public class MessageActivity extends HorizontalSlideDeleteListViewBaseActivity {

	private MyAdapter myAdapter;

	@Override
	protected String getTitleName() {
		return "我的消息";
	}

	@Override
	protected void getData(int dir, int pageNo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("queenCircleBean.issueTwoLevelType", 0);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		RequestEntity requsetEntity = new RequestEntity(
				URLUtils.ADD_PRODUCT_COMMENT, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
			}

		});
		apiCaller.call(requsetEntity, context);
	}

	@Override
	protected void setListAdapter(ListView listView) {
		// Image shown in each row's icon while mImageFetcher loads the real one.
		mImageFetcher.setLoadingImage(R.drawable.head);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
	}

	public class MyAdapter extends HorizontalSlideAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each position keeps its own view through a SoftReference in cacheSparse instead of
			// using convertView. Once the reference has been cleared, the row is inflated again.
			View view = cacheSparse.get(position) == null ? null : cacheSparse
					.get(position).get();
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.mine_message_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.scrollView.setOnTouchListener(mScrollImpl);

			// == 加载数据
			holder.titleTv.setText(Test.getTestNickname());
			holder.contentTv.setText(Test.getTitle());
			holder.timeTv.setText("08-23");
			mImageFetcher.loadImage(Test.getUrl(), holder.imageViewIco, 60, 60);
			Test.getBooleanRandom();
			holder.position = position;
			// The holder is tagged on the button so the shared click handler can find the row's
			// position and scroll view.
			holder.deleteButton.setTag(holder);
			// 重置ScrollView的位置
			holder.scrollView.scrollTo(0, 0);
			return view;
		}

		@Override
		public void setItemOnClick() {

		}

		@Override
		public void remove(int position) {

		}

		class ViewHolder {

			private int position;

			View contentLayout;
			HorizontalScrollView scrollView;

			ImageView imageViewIco;
			TextView titleTv, contentTv, timeTv;

			private TextView deleteButton;

			public ViewHolder(View v) {
				contentLayout = v.findViewById(R.id.message_item_content_layout);
				scrollView = (HorizontalScrollView) v.findViewById(R.id.message_item_scrollview);

				imageViewIco = (ImageView) v.findViewById(R.id.message_item_ico);
				titleTv = (TextView) v.findViewById(R.id.message_item_title);
				contentTv = (TextView) v.findViewById(R.id.message_item_content);
				timeTv = (TextView) v.findViewById(R.id.message_item_time);

				deleteButton = (TextView) v.findViewById(R.id.item_delete);
				// mParams comes from the base class and sizes the visible content area of the row.
				contentLayout.setLayoutParams(mParams);
				deleteButton.setOnClickListener(mDelOnclickImpl);
			}

		}

		private class DeleteButtonOnclickImpl implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				final ViewHolder holder = (ViewHolder) v.getTag();
				Toast.makeText(context, "删除第" + holder.position + "项",
						Toast.LENGTH_SHORT).show();
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.anim_item_delete);

				holder.scrollView.startAnimation(animation);

				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// getItem returns the boxed position, so toString and parseInt give back
						// holder.position.
						remove(Integer.parseInt(getItem(holder.position)
								.toString()));
					}
				});
			}
		}

		/**
		 * One listener instance serves every delete button because each button's tag identifies
		 * its row. Holders are only built in getView, after this field is set.
		 */
		private DeleteButtonOnclickImpl mDelOnclickImpl = new DeleteButtonOnclickImpl();

		@Override
		public int getCount() {
			// Always 15 rows, whatever the request returns.
			return 15;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

}
