/*
 * Shows server-provided questions in an expandable list where each question is a group with
 * exactly one child holding its HTML-rendered answer. initView builds the list and adapter, reads
 * a "position" extra into lastClick and requests page 1. Pull-to-refresh resets pageNo to 1 and
 * load-more increments it, while isReflash blocks a second request until loadComplete clears it.
 * The success callback replaces or appends to problems, expands the preselected group, enables
 * load-more while fewer than total items are held, and redraws the list. Group clicks collapse the
 * previously clicked group before expanding another.
 */
package com.velmerex.mine;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.view.IXListViewListener;
import com.view.XPullView;
import com.velmerex.R;
import com.velmerex.mine.entity.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

/**
 * 常见问题
 */
public class CommonProblemActivity extends SkinableActivity implements View.OnClickListener,IXListViewListener{

	private MyAdapter myAdapter;
	private ExpandableListView expandableListView;
	private Intent intent;
	/**
	 * Index of the group last clicked or preselected; -1 means none, and it starts as the
	 * "position" extra.
	 */
	private int lastClick=-1;
	private List<Question> problems;
	private XPullView xPullView;
	/**
	 * True while a request is in flight, so refresh and load-more cannot overlap.
	 */
	boolean isReflash=false;
	/**
	 * One-based page number sent to the server as "e.offset".
	 */
	private int pageNo=1;

	@Override
	protected void changeSkin() {
		
	}

	@Override
	public void setView() {
		setContentView(R.layout.yb_mine_common_problem);
	}

	@Override
	public void initView() {
		((TextView)findViewById(R.id.title_name)).setText("常见问题");
		expandableListView=(ExpandableListView)findViewById(R.id.common_problem_ExpandableListView);
		xPullView=(XPullView)findViewById(R.id.listview_xpullView);
		xPullView.setPullLoadEnable(false);
		xPullView.setPullEnable(true);
		xPullView.setIXListViewListener(this);
		problems=new ArrayList<Question>();
		myAdapter=new MyAdapter();
		expandableListView.setAdapter(myAdapter);
		expandableListView.setGroupIndicator(null);
		// The extra is the tapped question's index, or -1 when no group should open.
		lastClick=getIntent().getIntExtra("position", -1);
		getQuestionList();
	}
	
	private void getQuestionList(){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("e.offset", pageNo);
		map.put("flag", 1);
		RequestEntity requestEntity=new RequestEntity(URLUtils.GET_QUESTION_LIST, map);
		ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {}
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Clearing the in-flight flag before parsing means a new pull still works if the
				// parsing below throws.
				loadComplete();
				String res=JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(result, "data", ""), "list");
				// Integer.parseInt throws if "total" is not a decimal integer.
				int total=Integer.parseInt(JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(result, "data", ""), "total"));
				if(problems==null){
					problems=new ArrayList<Question>();
				}
				// Page 1, from the first load or a refresh, replaces the list; later pages append
				// to it.
				if(pageNo==1){
					problems.clear();
				}
				problems.addAll(JsonUtil.toObjectList(res, Question.class));
				// An index past the loaded rows is dropped to -1; for example, with 3 questions
				// and lastClick 5 nothing is expanded. This runs after every page, so a valid
				// lastClick group is expanded again each time.
				if(problems==null||problems==null||lastClick>=problems.size()){
					lastClick=-1;
				}else{
					if(lastClick>=0){
						expandableListView.expandGroup(lastClick);
					}
				}
				// For example, with total 25 and 10 rows loaded, load-more is enabled; at 25 of 25
				// it is turned off.
				if(problems!=null&&problems.size()<total){
					xPullView.setPullLoadEnable(true);
				}else{
					xPullView.setPullLoadEnable(false);
				}
				myAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
				// A failed page is asked for again by the next load-more.
				if(pageNo>1){
					pageNo--;
				}
			}
		});
		apiCaller.call(requestEntity, context);
	}
	
	@Override
	public void setListener() {
		// Trace: with lastClick -1, tapping 2 expands 2; tapping 4 collapses 2 and expands 4;
		// tapping 4 again toggles it. Returning true stops ExpandableListView's own toggle from
		// also running.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if(lastClick==-1){
					expandableListView.expandGroup(groupPosition);
				}
				if(lastClick!=-1&&lastClick!=groupPosition){
						expandableListView.collapseGroup(lastClick);
						expandableListView.expandGroup(groupPosition);
				}else if(lastClick==groupPosition){
					if(expandableListView.isGroupExpanded(groupPosition)){
						expandableListView.collapseGroup(groupPosition);
					}else if(!expandableListView.isGroupExpanded(groupPosition)){
						expandableListView.expandGroup(groupPosition);
					}
				}
				lastClick=groupPosition;
				return true;
			};
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		
		}
	}
	
	/**
	 * Groups and children are read straight from problems by index, so getGroup, getChild and the
	 * ids stay unused.
	 */
	private class MyAdapter extends BaseExpandableListAdapter
	{

		@Override
		public int getGroupCount() {
			return problems==null?0:problems.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int position, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view;
			view=LayoutInflater.from(context).inflate(R.layout.yb_mine_common_problem_group_item, null);
			View lineView=view.findViewById(R.id.common_problem_group_line);
			TextView titleTv=(TextView) view.findViewById(R.id.mine_customer_center_tv);
			ImageView arrowIco=(ImageView) view.findViewById(R.id.mine_customer_center_arrow_ico);
			titleTv.setText(problems.get(position).title);
			// A fresh view is inflated for every call, so the collapsed branch needs no reset of
			// text color or size.
			if(isExpanded){
				titleTv.setTextColor(Color.BLACK);
				titleTv.setTextSize(18);
				arrowIco.setImageResource(R.drawable.icon_arrow_down);
				lineView.setVisibility(View.GONE);
			}else{
				arrowIco.setImageResource(R.drawable.icon_arrow_right);
				lineView.setVisibility(View.VISIBLE);
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view=LayoutInflater.from(context).inflate(R.layout.yb_mine_common_problem_item,null);
			TextView contentTv=(TextView) view.findViewById(R.id.mine_common_problem_tv);
			// The empty TagHandler receives tags that Html does not handle itself and adds nothing
			// for them.
			contentTv.setText(Html.fromHtml(problems.get(groupPosition).content, null, new Html.TagHandler() {
				@Override
				public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
				}
			}));
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}

	@Override
	public void onRefresh() {
		if(!isReflash){
			isReflash=true;
			pageNo=1;
			getQuestionList();
		}
		
	}

	@Override
	public void onLoadMore() {
		if(!isReflash){
			isReflash=true;
			// The page is advanced before the request, and the failure callback steps it back.
			pageNo=pageNo+1;
			getQuestionList();
		}
		
	}
	/**
	 * Stops both the refresh and the load-more indicators, since either one may have started the
	 * request.
	 */
	protected void loadComplete() {
		isReflash=false;
		xPullView.stopRefresh();
		xPullView.stopLoadMore();
	}
}
