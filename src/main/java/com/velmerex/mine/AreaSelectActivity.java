/*
 * Shows the open areas of one city, fetched from the server, and opens the store list for the
 * tapped area. setListAdapter attaches an empty adapter, then getAreaList resolves the city from
 * the local database (by name from the intent, else by id) and requests SHOW_OPEN_AREAS for it.
 * The response fills hotCityList, toggles the empty view and refreshes the adapter, whose rows
 * show each area's name looked up locally by areaId. Tapping a row starts StoreListActivity with
 * request code 11. If that returns result 12, this screen also returns 12 and finishes, so the
 * result reaches its own caller.
 */
package com.velmerex.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.ListViewBaseActivity;
import com.synenia.HotCity;
import com.config.ContentUtils;
import com.config.URLUtils;
import com.db.oper.Area;
import com.db.oper.City;
import com.db.oper.CityOper;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.util.JsonUtil;
import com.velmerex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动地址（根据店铺选择活动）
 *
 */
public class AreaSelectActivity extends ListViewBaseActivity{
	private String selectAddress = "";
	private List<HotCity> hotCityList;
	private List<Area> cityList;
	private List<Area> areaList;
	private MyAdapter myAdapter;
	private int count;
	private CityOper  cityOper;
	private int level = 0;
	/**
	 * Set from the resolved city and forwarded to StoreListActivity; it stays "0" if the city is
	 * not found.
	 */
	private String selectCityId = "0";
	 
	@Override
	protected String getTitleName() {
		return "选择地区";
	}
	
	@Override
	public void initView() {
		super.initView();
		hideUpBtn();
		xPullView.setPullLoadEnable(false);
		xPullView.setPullEnable(false);
	}
	
	@Override
	protected void getData(int typen, int pageNo) {
	}
	
	@Override
	protected void setListAdapter(ListView listView) {
		areaList = new ArrayList<Area>();
		level = 1;
		selectAddress ="";
		cityOper = new CityOper(context, ContentUtils.databasepath);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		getAreaList(getIntent().getStringExtra("cityId"),getIntent().getStringExtra("cityName"));
	}
	
	private void getAreaList(String id, String cityName) {
		City city = null;
		// The name wins over the id when both are given. A name lacking 市 gets it appended, so "X"
		// is looked up as "X市".
		if(cityName != null && !cityName.equals("")){
			if(!cityName.contains("市")){
				cityName = cityName+"市";
			}
			city = cityOper.findByFullName(cityName);
		}else{
			city = cityOper.findById(id);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// An unknown city still triggers the request, with cityId 0.
		if(city == null){
			map.put("areas.cityId", 0);
		}else{
			map.put("areas.cityId", city.getId());
			selectCityId = city.getId();
		}
		RequestEntity requestEntity = new RequestEntity(URLUtils.SHOW_OPEN_AREAS, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String list = JsonUtil.getJsonValueByKey(result, "data");
				hotCityList = JsonUtil.toObjectList(list, HotCity.class);
				// A null or empty list shows the empty view; the adapter then reports 0 rows.
				if(hotCityList == null || hotCityList.isEmpty()){
					emptyView.setVisibility(View.VISIBLE);
				}else{
					emptyView.setVisibility(View.GONE);
				}
				myAdapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// hotCityList is null until the first response arrives, so the list starts empty.
			return hotCityList == null ? 0 :hotCityList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.mine_addres_area_item,  null);
			TextView name = (TextView) view.findViewById(R.id.address_item_name);
			// Server rows carry only areaId; the display name comes from the local database.
			name.setText(cityOper.findById(hotCityList.get(position).areaId).getName());

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openStoreList(hotCityList.get(position).areaId);
				}
			});
			return view;
		}
	}

	/** 选择地区--查看附近种子店---活动 */
	private void selectArea(String id,String cityName) {
		level = 3;
		City city = null;
		if(cityName != null && !cityName.equals("")){
			if(!cityName.contains("市")){
				cityName = cityName+"市";
			}
			city = cityOper.findByFullName(cityName);
		}else{
			city = cityOper.findById(id);
		}
		if(city != null){
			areaList = cityOper.findByCityCode(city.getId());
		}
		count = areaList.size();
		if(count == 0){
			openStoreList(id);
			return;
		}
		myAdapter.notifyDataSetChanged();
	}

	private void openStoreList(String areaid){
		Intent intent = new Intent(this,StoreListActivity.class);
		intent.putExtra("areaid", areaid);
		intent.putExtra("cityId", selectCityId);
		// cityName is forwarded as this screen received it, without the 市 that getAreaList may
		// append.
		intent.putExtra("cityName", getIntent().getStringExtra("cityName"));
		startActivityForResult(intent, 11);
		overridePendingTransition(R.anim.push_right_in, R.anim.normal);
	}
	
	
	@Override
	public void goHome(View v) {
		super.goHome(v);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes StoreListActivity's result code 12 up to the caller; other results leave this
		// screen open.
		if(resultCode == 12){
			setResult(12);
			finish();
		}
	}
}
