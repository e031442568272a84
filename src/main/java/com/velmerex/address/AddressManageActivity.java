/*
 * Shows the signed-in account's saved addresses in a pull-to-refresh list and lets the user add,
 * edit or mark one as default through a server API. setView reads the launch mode from the "type"
 * extra before initView builds the list and issues the first query. The adapter reads addressList,
 * which each successful query replaces wholesale. In mode 1 tapping a row returns that address to
 * the caller with result code 12; otherwise it opens AddAddressActivity to edit it. A child result
 * of 12 triggers a fresh query, and setting a default re-queries too, so the default icons follow
 * the server's state.
 */
package com.velmerex.address;

import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.velmerex.login.UserLoginState;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressManageActivity extends SkinableActivity implements View.OnClickListener,IXListViewListener {
	private TextView titleName;
	private List<AddressEntity>addressList;
	private Button addNewAddress;
	protected XPullView xPullView;
	private MyAdapter myAdapter;
	/**
	 * Holds inflated row views keyed by list position through soft references, so a row is rebuilt
	 * whenever memory pressure clears its reference.
	 */
	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
	protected ListView listView;
	/**
	 * Set while a refresh query is in flight so repeated pull gestures do not start a second
	 * query; cleared in loadComplete.
	 */
	boolean isReflash=false;
	/**
	 * 1 when launched as a picker that returns the chosen address, 0 (the default extra value)
	 * when managing addresses.
	 */
	private int type;
	@Override
	public void setView() {
		setContentView(R.layout.mine_address_manage_activity);
		addressList=new ArrayList<AddressEntity>();
		// Read before initView and setListener run, since both the row click handling and the
		// empty-list redirect after the first query depend on it.
		type=getIntent().getIntExtra("type", 0);
	}
	@Override
	protected void changeSkin() {
		
	}
	@Override
	public void initView() {
		titleName=(TextView) findViewById(R.id.title_name);
		titleName.setText("收货地址管理");
	addNewAddress=(Button) findViewById(R.id.mine_address_manage_addNewBtn);
	xPullView = (XPullView) findViewById(R.id.mine_address_manage_xpullView);
	xPullView.setPullLoadEnable(false);
	listView = (ListView) findViewById(R.id.mine_address_manage_listviewId);
	myAdapter=new MyAdapter();
	listView.setAdapter(myAdapter);
	// First load; the adapter reports zero rows until this query returns.
	queryAddress();
	}

	@Override
	public void setListener() {
		addNewAddress.setOnClickListener(this);
		xPullView.setIXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picker mode hands the tapped AddressEntity back and closes, using result code
				// 12.
				if(type==1){
					Intent intent=new Intent();
					intent.putExtra("address",addressList.get(position));
					setResult(12, intent);
					finish();
				}
				else{
					Intent intent=new Intent(context,AddAddressActivity.class);
			intent.putExtra("address", addressList.get(position));
			intent.putExtra("type", 1);
			// Request code 11 is used for every launch from this screen; onActivityResult checks
			// only the result code.
			startActivityForResult(intent, 11);
				}
			}
			
		});
	}
/**
 * Marks addressid as default for the current account; on success the whole list is fetched again
 * rather than updating local entries.
 */
private void setDefaultAddress(String addressid){
	Map<String, Object> map=new HashMap<String, Object>();
	map.put("accountId",UserLoginState.getUserInfo().id);
	map.put("e.id",addressid);
	map.put("e.isdefault","y");
	RequestEntity requsetEntity = new RequestEntity(URLUtils.SET_DEFAULT_ADDRESS,map);
	ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
		@Override
		public void onResponseSuccess(String result) {
			super.onResponseSuccess(result);
			queryAddress();
		}
		});
	apiCaller.call(requsetEntity, context);
}
	private void queryAddress() {
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("accountId", UserLoginState.getUserInfo().id);
		RequestEntity requsetEntity = new RequestEntity(URLUtils.QUERY_CUSTOMER_ADDRESS,map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						// The "data" field of the response is parsed into a new list that replaces
						// addressList, so rows from earlier queries are dropped.
						String addressListStr=JsonUtil.getJsonValueByKey(result, "data");
						addressList=JsonUtil.toObjectList(addressListStr, AddressEntity.class);
						myAdapter.notifyDataSetChanged();
						// Called on both success and failure so the refresh guard is cleared and
						// the pull header stops either way.
						loadComplete();
						// A lone address not flagged "y" is promoted to default automatically;
						// that call re-queries, and the second response sees "y" and goes no
						// further.
						if(addressList!=null&&addressList.size()==1)
							if(!"y".equals(addressList.get(0).isdefault)){
								setDefaultAddress(addressList.get(0).id);
							}
					  // A picker with no addresses opens the add screen at once so there is
					  // something to return.
					  if(type==1&&(addressList==null||addressList.isEmpty())){
						  Intent intent=new Intent(context, AddAddressActivity.class);
							intent.putExtra("type", 1);
							startActivityForResult(intent, 11);
						}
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
	public void onRefresh() {
		if(!isReflash){
			isReflash=true;
			queryAddress();
		}
		
	}

	@Override
	public void onLoadMore() {
		if(!isReflash){
			isReflash=true;
		}
	}
	/**数据加载完成处理*/
	protected void loadComplete() {
		isReflash=false;
		// listView and xPullView are both assigned in initView, so a non-null listView means the
		// pull view exists too.
		if(listView != null){
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mine_address_manage_addNewBtn:
			Intent intent=new Intent(context, AddAddressActivity.class);
			startActivityForResult(intent, 11);
			break;
		}
	}
	
	



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child screen returning 12 reloads the list, whatever the request code.
		if(resultCode==12){
			queryAddress();
		}
	}


	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero rows while addressList is null, for example when parsing yields
			// nothing.
			return addressList == null ? 0 : addressList.size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;

			View cacheView = null;
			// The convertView passed in by the ListView is ignored; a row is reused only if the
			// soft-referenced view for this exact position survives, otherwise a new row is
			// inflated and cached.
			if (cacheSparse.get(position) == null) {
			} else {
				cacheView = cacheSparse.get(position).get();
			}
			if (cacheView == null) {
				view =LayoutInflater.from(context).inflate(
						R.layout.mine_address_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				view = cacheView;
				holder = (ViewHolder) view.getTag();
			}
			holder.nameTv.setText(addressList.get(position).name);
			holder.customerTv.setText("客户名称："+addressList.get(position).customerName);
			holder.telTv.setText("联系电话："+addressList.get(position).mobile);
			holder.addressTv.setText(addressList.get(position).address);
			// Only the value "y" marks the default; any other value, including null, shows the
			// set-default icon.
			if("y".equals(addressList.get(position).isdefault))
				holder.defualtImg.setImageResource(R.drawable.address_v3_default);
			else{
				holder.defualtImg.setImageResource(R.drawable.address_v3_set_default);
			}
			// Rebound on every bind so the captured position matches the row; tapping the icon
			// sends the default request even for the current default.
			holder.defualtImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setDefaultAddress(addressList.get(position).id);

				}
			});
			return view;
		}
		class ViewHolder {
			ImageView defualtImg; 
			TextView nameTv;
			TextView customerTv;
			TextView addressTv;
			TextView telTv;
			public ViewHolder(View v) {
				defualtImg=(ImageView) v.findViewById(R.id.mine_address_item_address_defaultIco);
				nameTv=(TextView) v.findViewById(R.id.mine_address_item_nameid);
				customerTv=(TextView) v.findViewById(R.id.mine_address_item_customnameDesid);
				addressTv=(TextView) v.findViewById(R.id.mine_address_item_addressid);
				telTv=(TextView) v.findViewById(R.id.mine_address_item_telNumid);
			}
		}
	}
}
