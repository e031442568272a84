/*
 * Shows a list of open cities fetched from the server and lets the user pick one, storing the
 * choice in MyShared and returning it to the calling screen. initView starts a location lookup and
 * the list request together; the location result only fills the header text, while the list
 * response fills hotCityList, picks the row to mark and sets the adapter. A row tap and a header
 * tap both go through selectCityBack, which turns a short name into a full city name, stores its
 * id and name, and finishes with result code 9.
 */
package com.synenia;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.base.BaseActivity;
import com.config.ContentUtils;
import com.config.URLUtils;
import com.db.oper.CityOper;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.location.LocateUtil;
import com.location.entity.Location;
import com.util.JsonUtil;
import com.util.MyShared;
import com.util.ToastUtil;
import com.velmerex.R;

import java.util.List;

public class OpenCityListActivity extends BaseActivity{
	private ListView openCityListView;
	private LocateUtil.LocateCallback locateCallback;
	LocateUtil locateUtil;
	private TextView locateCityTv;
	private CityOper cityOper;
	private List<HotCity> hotCityList;
	private int cityOpenState = 0;
	//	0未检测，1已开通，2未开通
	private int currentSelectCity=0;
	@Override
	public void setView() {
		setContentView(R.layout.open_city_list);
		cityOper = new CityOper(context, ContentUtils.databasepath);
		// Until a city is picked, the stored selection is 厦门市, so getData marks that city's row.
		if(MyShared.getString("city_id", "0", context).equals("0")){
			String cityid=cityOper.findByFullName("厦门市").getId();
			MyShared.saveData("city_id", cityid, context);
			MyShared.saveData("city_name", "厦门市", context);
		}
	}
	@Override
	public void setListener() {
		openCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is the row, and rows map one-to-one onto hotCityList, so the same
				// index is used.
				HotCity city = hotCityList.get(position);
				selectCityBack(city.city);
			}
		});
		
		locateCityTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hotCityList is filled only when the list request succeeds; until then header
				// taps are ignored and cityOpenState stays 0, so the check runs on a later tap.
				if(hotCityList==null||hotCityList.isEmpty()){
					return;
				}
				
				// The check runs once: a stored my_city_id found among the open cities sets state
				// 1 and selects that city, otherwise state 2 is kept and later taps only repeat
				// the toast.
				if(cityOpenState==0){
					String cityId = MyShared.getString("my_city_id", "0", context);
					for(HotCity city:hotCityList){
						if(city.cityId.equals(cityId)){
							cityOpenState = 1;
							selectCityBack(MyShared.getString("my_city_name", "厦门", context));
							return ;
						}
					}
					
					cityOpenState = 2;
					ToastUtil.showToast(context, "该城市暂未开通，敬请期待！");
					
				}else if(cityOpenState==2){
					ToastUtil.showToast(context, "该城市暂未开通，敬请期待！");
				}
			}
		});
		
	}

	@Override
	public void initView() {
		((TextView)findViewById(R.id.title_name)).setText("选择城市");
		findViewById(R.id.go_home).setVisibility(View.VISIBLE);
		locateCityTv = (TextView) findViewById(R.id.open_citylist_locateCityId);
		openCityListView = (ListView) findViewById(R.id.open_citylist_listViewid);
		locateCallback = new CityListLocate();
		locateUtil = new LocateUtil(this,locateCallback, true,ContentUtils.databasepath);		
		locateUtil.startLocation(-1);
		locateCityTv.setText("正在定位...");
		getData();
	}
	
	private class CityListLocate implements LocateUtil.LocateCallback {
		@Override
		public void locateSuccess(Location location, AMapLocation aMapLocation) {
			locateCityTv.setText(location.cityName);
		}

		@Override
		public void locateFail(String error) {
			locateCityTv.setText(error);
		}

	}
	
	private void selectCityBack(String cityName){
		// For example "香港岛" becomes "香港特别行政区", "厦门" becomes "厦门市", and "厦门市" is kept, the same
		// form setView looks up.
		try {
			if(cityName.contains("台湾")){
				cityName = "台湾省";
			}else if(cityName.contains("香港")){
				cityName = "香港特别行政区";
			}else if(cityName.contains("澳门")){
				cityName = "澳门特别行政区";
			}else{
				if(!cityName.contains("市")){
					cityName += "市";
				}
			}
			try {
				// If findByFullName returns null, getId throws a NullPointerException; the catch
				// below swallows it, nothing is saved and the activity stays open.
				String cityid=cityOper.findByFullName(cityName).getId();
				MyShared.saveData("city_id", cityid, context);
				MyShared.saveData("city_name", cityName, context);
				Intent intent = new Intent();
				// The name read back is the one just saved, and it reaches the caller as the
				// "data" extra.
				intent.putExtra("data", MyShared.getString("city_name", "厦门", context));
				setResult(9, intent);
				finish();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locateUtil is null only if initView did not run.
		if (locateUtil != null) {
			locateUtil.deactivate();
		}

	}
	
	
	private void getData() {
		// The city list comes from the ADD_COLLECT path; its JSON needs a "list" array whose items
		// map onto HotCity's city and cityId fields.
		RequestEntity requestEntity = new RequestEntity(URLUtils.ADD_COLLECT);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onResponseSuccess(String result) {
				String cityList = JsonUtil.getJsonValueByKey(result, "list");
				hotCityList = JsonUtil.toObjectList(cityList,HotCity.class);
				String cityId = MyShared.getString("city_id", "0", context);
				// If no row's cityId equals city_id, currentSelectCity keeps its earlier value.
				if(!cityId.equals("0") && hotCityList!=null && !hotCityList.isEmpty()){
					for(int i=0;i<hotCityList.size();i++){
						if(hotCityList.get(i).cityId.equals(cityId)){
							currentSelectCity = i;
							break;
						}
					}
				}
				super.onResponseSuccess(result);
				// The adapter is set after hotCityList and currentSelectCity are both updated, so
				// the first draw marks the right row.
				openCityListView.setAdapter(new HotCityAdapter());
			}
		});
		apiCaller.call(requestEntity, context);
	}
	
	private class HotCityAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return hotCityList!=null?hotCityList.size():0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return null and 0 for every row; the click listener reads
			// hotCityList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and the recycled convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.open_citylist_item, null);
			TextView cityName = (TextView)view.findViewById(R.id.open_citylist_citynameId);
			TextView selectBtn = (TextView)view.findViewById(R.id.open_citylist_selectId);
			cityName.setText(hotCityList.get(position).city);
			if(currentSelectCity==position){
				selectBtn.setVisibility(View.VISIBLE);
			}else{
				selectBtn.setVisibility(View.GONE);
			}
			return view;
		}
		
	}
}
