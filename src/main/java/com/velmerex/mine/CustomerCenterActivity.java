/*
 * Customer-service screen with a header of three actions above a list of question titles. The
 * header dials the support number, opens the feedback screen, or opens the return-goods rules with
 * type 1. The question list is fetched once at offset 1, and on success a synthetic "更多" entry is
 * appended after the parsed questions. Tapping a row opens CommonProblemActivity with that
 * question's index so it opens expanded there, while "更多" passes -1 so no group opens.
 */
package com.velmerex.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.Utils;
import com.velmerex.R;
import com.velmerex.mine.entity.Question;
import com.velmerex.mine.setting.ContactUsActivity;
import com.velmerex.order.ReturnGoodsRuleActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客服中心
 */
public class CustomerCenterActivity extends SkinableActivity implements View.OnClickListener{

	private ListView dcListview;

	private MyAdapter myAdapter;
	private Intent intent;

	/**
	 * Null until the first response; once loaded it holds the questions plus the trailing "更多"
	 * entry.
	 */
	private List<Question> problems;
	@Override
	protected void changeSkin() {
		
	}

	@Override
	public void setView() {
		setContentView(R.layout.yb_mine_customer_center);
	}

	@Override
	public void initView() {
		((TextView)findViewById(R.id.title_name)).setText("客服中心");
		dcListview=(ListView)findViewById(R.id.customer_center_qusetionList);
		View headView=LayoutInflater.from(context).inflate(R.layout.yb_mine_customer_center_head, null);
		dcListview.addHeaderView(headView);
		myAdapter=new MyAdapter();
		dcListview.setAdapter(myAdapter);
		headView.findViewById(R.id.mine_setting_custome).setOnClickListener(this);
		headView.findViewById(R.id.mine_customer_return_goods).setOnClickListener(this);
		headView.findViewById(R.id.mine_setting_feedBack).setOnClickListener(this);
		getQuestionList();
	}
	
	private void getQuestionList(){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("e.offset", 1);
		RequestEntity requestEntity=new RequestEntity(URLUtils.GET_QUESTION_LIST, map);
		ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {}
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Here "data" itself is parsed as the question list.
				String res=JsonUtil.getJsonValueByKey(result, "data", "");
				problems=JsonUtil.toObjectList(res,Question.class);
				// If parsing yields null, no "更多" row is added and the adapter reports zero rows.
				if(problems!=null){
					Question question=new Question();
					question.title="更多";
					problems.add(question);
				}
				myAdapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, context);
	}
	
	@Override
	public void setListener() {
		dcListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The trailing "更多" row sits at list position problems.size(), after the header.
				if(position==problems.size()){
					// Example: with 3 questions, problems.size() is 4, the header is at 0, the
					// questions are at 1 to 3 and "更多" is at 4. Mapping 4 to 0 makes the extra -1.
					position=0;
				}
				Intent intent=new Intent(context, CommonProblemActivity.class);
				// Subtracting 1 removes the header row, so list position 2 sends index 1, the
				// second question.
				intent.putExtra("position", position-1);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_setting_custome:
			Utils.callDial(context, getResources().getString(R.string.customer_tel));
			break;
		case R.id.mine_setting_feedBack:
			intent =new Intent(this,ContactUsActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_customer_return_goods:
			intent =new Intent(this,ReturnGoodsRuleActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		default:
			break;
		}
	}
	
	/**
	 * Row count includes the appended "更多" entry.
	 */
	private class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return problems==null?0:problems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			view=LayoutInflater.from(context).inflate(R.layout.yb_mine_customer_center_item, null);
			TextView problenTv=(TextView) view.findViewById(R.id.mine_customer_center_tv);
			problenTv.setText(problems.get(position).title);
			return view;
		}
		
	}
}
