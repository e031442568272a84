/*
 * Lets the user drill down from province to city to district in one list, reading each level from
 * the local city database and returning the chosen names and ids to the caller. setListAdapter
 * loads the provinces. Each row click in MyAdapter loads the children of the tapped item, advances
 * level, resets count and refreshes the same adapter. level selects which list getView reads, and
 * count must match that list's size. When a level has no children, or a district is tapped,
 * setResutl hands back the joined address text and the ids with result code 12 and finishes.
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
import com.config.ContentUtils;
import com.db.oper.Area;
import com.db.oper.City;
import com.db.oper.CityOper;
import com.velmerex.R;

import java.util.List;

/**
 * 选择省市
 */
public class AddressSelectActivity extends ListViewBaseActivity {
	/**
	 * Built up as names are tapped, each followed by a space except the district: "A " after a
	 * province, "A B " after a city, "A B C" after a district.
	 */
	private String selectAddress = "";
	private List<City> provinceList;
	private List<Area> cityList;
	private List<Area> areaList;
	
	private MyAdapter myAdapter;
	/**
	 * Row count the adapter reports; it is reassigned whenever level changes so it matches the
	 * list getView reads.
	 */
	private int count;
	private CityOper  cityOper;
	/**
	 * 1 = provinces, 2 = cities, 3 = districts; it decides both the text shown and what a click
	 * does.
	 */
	private int level = 1;
	
	/**
	 * Ids stay "0" for levels the user never reached; a province with no cities returns cityId and
	 * areaId as "0".
	 */
	private String provinceId = "0";
	private String cityId = "0";
	private String areaId = "0";
	@Override
	protected String getTitleName() {
		return "选择地址";
	}
	
	@Override
	public void initView() {
		super.initView();
		hideUpBtn();
		// The list is filled from the local database in one go, so pull-to-refresh and load-more
		// are turned off.
		xPullView.setPullLoadEnable(false);
		xPullView.setPullEnable(false);
	}
	
	@Override
	protected void getData(int typen, int pageNo) {
	}

	@Override
	protected void setListAdapter(ListView listView) {
		cityOper = new CityOper(context, ContentUtils.databasepath);
		provinceList = cityOper.findByLevel("1");
		count = provinceList.size();
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
	}

	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return count;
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
			switch (level) {
			case 1:
				name.setText(provinceList.get(position).getFullname());
				break;
			case 2:
				name.setText(cityList.get(position).name);
				break;
			case 3:
				name.setText(areaList.get(position).name);
				break;

			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(level == 1){
						level = 2;
						cityList = cityOper.findByProvinceCode(provinceList.get(position).getId());
						provinceId = provinceList.get(position).getId();
						count = cityList.size();
						selectAddress = provinceList.get(position).getFullname()+" ";
						// A province without cities ends selection here instead of showing an
						// empty list.
						if(count == 0){
							setResutl();
							return;
						}
					} else if(level==2){
						level = 3;
						areaList = cityOper.findByCityCode(cityList.get(position).id);
						cityId = cityList.get(position).id;
						count = areaList.size();
						selectAddress = selectAddress + cityList.get(position).name +" ";
						if(count == 0){
							setResutl();
							return;
						}
					} else if(level == 3){
						selectAddress = selectAddress + areaList.get(position).name;
						areaId = areaList.get(position).id;
						setResutl();
					}
					myAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}
	}
	
	private void setResutl(){
		Intent intent = new Intent();
		intent.putExtra("address", selectAddress);
		intent.putExtra("provinceId", provinceId);
		intent.putExtra("cityId", cityId);
		intent.putExtra("areaId", areaId);
		// Result code 12 carries the address text and the province, city and district ids back to
		// the caller.
		setResult(12, intent);
		finish();
	}
}
