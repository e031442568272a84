/*
 * Walks the user down a province, city and district hierarchy read from a local database through
 * CityOper, then returns the chosen names and ids to the caller. One list and one adapter serve
 * every level: the level field picks which of provinceList, cityList or areaList getView reads,
 * and count holds that list's size. setListAdapter starts at provinces, and each row tap calls
 * selectArea. selectArea loads the next level, appends the picked name to selectAddress and shows
 * it above the list. When a level has no children or a district is picked, setResutl returns
 * result code 12 and closes.
 */
package com.velmerex.address;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class AddressSelectActivity extends ListViewBaseActivity {
	private CityOper cityOper;
	private TextView selectAddressTv;
	private String selectAddress="";
    private int count;
    private List<City>provinceList;
    private List<Area>cityList;
    private List<Area>areaList;
    private MyAdapter myAdapter;
    //controll the address list show
    private int level=0;
    //当前列表级别:1==省,2==市,3==县区
    private int proviceid;
    private int cityid;
    private int areaId;
    /**
     * initView chains the out-animation into the in-animation, so each level change slides the
     * list out and back in.
     */
    private Animation rightInAnimation;
	private Animation rightOutAnimation;
	@Override
	public void setView() {
		setContentView(R.layout.yb_address_select_area_xplistview);
	}

	@Override
	protected String getTitleName() {
		
		return "选择地区";
	}

	@Override
	public void initView() {
		rightInAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		rightOutAnimation=AnimationUtils.loadAnimation(context, R.anim.push_right_out);
		super.initView();
		selectAddressTv=(TextView) findViewById(R.id.address_select);
		selectAddressTv.setVisibility(View.GONE);
		hideUpBtn();
		xPullView.setPullLoadEnable(false);
		xPullView.setPullEnable(false);
		rightOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				listView.startAnimation(rightInAnimation);
			}
		});
	}
	/**
	 * Nothing is fetched here; every level is loaded from the local database in setListAdapter and
	 * selectArea.
	 */
	@Override
	protected void getData(int type, int pageNo) {

	}

	@Override
	protected void setListAdapter(ListView listView) {
		// Starts at provinces with an empty path label.
		level=1;
		selectAddress="";
		cityOper=new CityOper(context, ContentUtils.databasepath);
		provinceList=cityOper.findByLevel("1");
		count=provinceList.size();
		myAdapter=new MyAdapter();
		listView.setAdapter(myAdapter);
		listView.startAnimation(rightInAnimation);
	}
	/**
	 * Moves one level deeper from the current value of level. Position -1 means the stored index
	 * is reused, which is how going back rebuilds a level.
	 */
	private void selectArea(int position) {
		listView.startAnimation(rightOutAnimation);
		if (level == 0) {
			level=1;
			selectAddress="";
			provinceList = cityOper.findByLevel("1");
			count = provinceList.size();
		}
		 else if (level == 1) {
			level=2;
			if(position!=-1)
			proviceid=position;
			cityList = cityOper.findByProvinceCode(provinceList.get(proviceid).getId());
			count = cityList.size();
			selectAddress=provinceList.get(proviceid).getFullname()+" ";
			// A province with no cities skips straight to level 3, looking up districts by the
			// province id with the extra argument 3; cityList stays empty, which the back handlers
			// test, and if no districts exist either the province alone is returned.
			if(count==0){
				level=3;
				if(position!=-1)
				proviceid=position;
				areaList = cityOper.findByCityCode(provinceList.get(proviceid).getId(), 3);
				count = areaList.size();
				if(count==0){
					setResutl();
					return;
				}
			}
		}
		else if(level==2){
			level=3;
			if(position!=-1)
			cityid=position;
			areaList = cityOper.findByCityCode(cityList.get(cityid).id);
			count = areaList.size();
			// The city name is appended unless the whole path so far already equals that name plus
			// a space, e.g. a path of "X " stays "X " when the picked city is X.
			if(!selectAddress.equals(cityList.get(cityid).name+" "))
				selectAddress+=cityList.get(cityid).name+" ";
			if(count==0){
				setResutl();
	        	return;
			}
		}
		else if(level==3){
			if(position!=-1)
			areaId=position;
			// Picking a district finishes the walk: its name completes the path and the result is
			// sent at once.
			level=4;
			selectAddress+=areaList.get(areaId).name;
			setResutl();
		}
		myAdapter.notifyDataSetChanged();
		// The label shows the path built so far and hides again once the path is empty, as after
		// going back to provinces.
		if(!selectAddress.equals("")){
			selectAddressTv.setText(selectAddress);
			selectAddressTv.setVisibility(View.VISIBLE);
			if(selectAddressTv.getVisibility()==View.GONE){
				selectAddressTv.startAnimation(rightInAnimation);
				selectAddressTv.setVisibility(View.VISIBLE);
			}
		}
		else{
			selectAddressTv.setText("");
			selectAddressTv.setVisibility(View.GONE);
		}
		
	}
	private void setResutl(){
		Intent intent=new Intent();
		intent.putExtra("address", selectAddress);
		// Extras are added only for levels that were loaded, so "cityid" is absent when the
		// province had no cities and "areaid" when no districts were listed.
		if(provinceList!=null)
		intent.putExtra("proviceid", provinceList.get(proviceid).getId());
		if(cityList!=null&&!cityList.isEmpty())
		intent.putExtra("cityid", cityList.get(cityid).id);
		if(areaList!=null&&!areaList.isEmpty())
			intent.putExtra("areaid", areaList.get(areaId).id);
		setResult(12, intent);
		finish();
	}
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// count always matches the size of the list for the current level, which is what
			// getView indexes.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; the tapped position becomes the stored index
			// for the current level inside selectArea.
			View view = LayoutInflater.from(context).inflate(
					R.layout.mine_addres_area_item, null);
			TextView nameTv=(TextView) view.findViewById(R.id.address_item_name);
			switch(level){
			case 1:
				 nameTv.setText(provinceList.get(position).getFullname());
				break;
			case 2:
				nameTv.setText(cityList.get(position).name);
				break;
			case 3:
				nameTv.setText(areaList.get(position).name);
				break;
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectArea(position);
				}
			});
			return view;
		}
	}
	//返回上一级选择
	@Override
	public void goHome(View view) {
		// Back steps two levels down and selectArea steps one up, so the net move is one level
		// back. From cities (2) this gives 0, which reloads provinces. From districts (3) it gives
		// 1, which rebuilds the city list for the stored province, or 0 when that province has no
		// cities and its districts were shown straight away. From provinces (1) it gives -1 and
		// leaves the screen.
		level=level-2;
		if(level==1&&cityList.isEmpty())
			level=0;
		if(level==-1){
			super.goHome(view);
		}
		else{
			selectArea(-1);
		}
		
	}
	@Override
	public void onBackPressed() {
		// Same stepping as goHome, so the hardware back key moves through levels before leaving
		// the screen.
		level=level-2;
		if(level==1&&cityList.isEmpty())
			level=0;
		if(level==-1){
			super.onBackPressed();
		}
		else{
			selectArea(-1);
		}
	}
	
}
