/*
 * Shows one of three server-supplied texts (about us, delivery notes, returns notes) in a single
 * TextView. The text is chosen by the int extra "type" from the caller. initView reads that extra,
 * sets the title and calls AboutUsInfo with a request code. AboutUsInfo posts the request and, on
 * success, copies the "content" field of the response's "data" object into infoTv. infoTv is
 * assigned in initView before the request starts, so the callback can use it.
 */
package com.velmerex.mine.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.BaseActivity;
import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.util.JsonUtil;
import com.velmerex.R;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseActivity {
	private TextView infoTv;

	@Override
	public void setView() {
		setContentView(R.layout.mine_setting_about);
	}

	@Override
	public void setListener() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initView() {
		TextView titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("关于我们");
		infoTv = (TextView) findViewById(R.id.about_us_info);
		// A missing "type" extra defaults to 1, the about page. A value outside 1 to 3 matches no
		// case, so no request is sent and the title keeps the text set above.
		int type = getIntent().getIntExtra("type", 1);
		// The code passed on is not the extra itself: extra 2 passes 3 and extra 3 passes 2, which
		// AboutUsInfo turns into its own request parameters.
		switch (type) {
		case 1:
			titleTv.setText("关于我们");
			AboutUsInfo(1);
			break;
		case 2:
			titleTv.setText("配送说明");
			AboutUsInfo(3);
			break;
		case 3:
			titleTv.setText("退货说明");
			AboutUsInfo(2);
			break;

		default:
			break;
		}
	}

	@Override
	public void goHome(View v) {
		// After the base behaviour, this screen is also finished.
		super.goHome(v);
		finish();
	}

	/**
	 * about us
	 *
	 * @param type
	 */
	private void AboutUsInfo(final int type) {
		// Code 2 (returns) posts type 2 and code 3 (delivery) type 1 to RETURN_GOODS, code 1 posts
		// an empty map to ABOUT_US, and any other code leaves url empty.
		Map<String, Object> map = new HashMap<>();
		String url="";
		if (type == 2){
			url = URLUtils.RETURN_GOODS;
			map.put("type", 2);
		} else if(type == 1){
			url = URLUtils.ABOUT_US;
		} else if(type == 3){
			url = URLUtils.RETURN_GOODS;
			map.put("type", 1);
		}
		RequestEntity requestEntity = new RequestEntity(url, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String data = JsonUtil.getJsonValueByKey(result, "data");
				final String content = JsonUtil.getJsonValueByKey(data, "content");
				// View.post queues the update on the UI thread, so setting the text does not
				// depend on which thread runs this callback.
				infoTv.post(new Runnable() {
					@Override
					public void run() {
						infoTv.setText(content);
					}
				});

			}
		});
		apiCaller.call(requestEntity, this);
	}
}
