/*
 * Lists the stores of the area given by the areaid extra and lets the user pick one as the current
 * shop. The base list activity drives paging through getData, and the first load from
 * setListAdapter takes the same path through getStoreList. Page 1 clears dataList and each
 * successful page appends to it. Tapping a row calls selectStore. For a guest it saves the shop
 * locally; for a logged-in user it first updates the account on the server. Either way it then
 * sends a Store_change event and finishes with result 12.
 */
package com.velmerex.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.ListViewBaseActivity;
import com.base.event.BaseEvent;
import com.config.ContentUtils;
import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.util.EventUtil;
import com.util.JsonUtil;
import com.velmerex.R;
import com.velmerex.login.IsLogin;
import com.velmerex.login.UserLoginState;
import com.velmerex.mine.entity.StoreBean;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreListActivity extends ListViewBaseActivity {
    private MyAdapter myAdapter;
    /**
     * Created in setListAdapter before the first request and shared with MyAdapter, which reads
     * rows by position.
     */
    private List<StoreBean> dataList;
    @Override
    protected String getTitleName() {
        return "选择店铺";
    }

    @Override
    protected void getData(int typen, int pageNo) {
        getStoreList(pageNo);
    }
    @Override
    protected void setListAdapter(ListView listView) {
        dataList = new ArrayList<>();
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        // The first page is requested as soon as the adapter is attached.
        getStoreList(1);
    }
    private void getStoreList(final int pageNo) {
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("areas.areaId",getIntent().getStringExtra("areaid"));
        // accountId is sent only for a logged-in user.
        if(IsLogin.isLogin(context))
        map.put("accountId",UserLoginState.getUserInfo().id);
        map.put("e.offset",pageNo);
        RequestEntity requestEntity = new RequestEntity(URLUtils.SHOW_SHOPS,map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                // loadComplete runs before the list is touched, on success and on failure alike.
                loadComplete();
                // Page 1 clears the list so a refresh does not duplicate rows.
                if (pageNo == 1)
                    dataList.clear();
                String res = JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(result, "data", ""), "list");
                dataList.addAll(JsonUtil.toObjectList(res, StoreBean.class));
                myAdapter.notifyDataSetChanged();
                if (dataList != null && !dataList.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                loadComplete();
            }
        });
        apiCaller.call(requestEntity,this);
    }

    private void selectStore(final String storeId) {
        // A guest's choice is stored only on the device, with the city taken from the cityId
        // extra.
        if(!IsLogin.isLogin(context)) {
            ContentUtils.saveShopId(context, storeId, getIntent().getStringExtra("cityId"));
            EventUtil.sendEvent(new BaseEvent(
                    "Store_change", null));
            setResult(12);
            finish();
        }else {
            // For a logged-in user the server is updated first; the reply's data replaces the
            // saved login info, and its cityId is saved with the shop id. The screen closes only
            // on success and otherwise stays open.
            Map<String, Object> map = new HashMap<>();
            map.put("e.id", UserLoginState.getUserInfo().id);
            map.put("e.shopId", storeId);
            RequestEntity requestEntity = new RequestEntity(URLUtils.UPDATE_ACCOUNT_SHOPID, map);
            ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

                @Override
                public void onResponseSuccess(String result) {
                    super.onResponseSuccess(result);
                    String res = JsonUtil.getJsonValueByKey(result, "data");
                    UserLoginState.saveLoginInfo(res);
                    ContentUtils.saveShopId(context, storeId, UserLoginState.getUserInfo().cityId);
                    EventUtil.sendEvent(new BaseEvent(
                            "Store_change", null));
                    setResult(12);
                    finish();
                }
            });
            apiCaller.call(requestEntity, context);
        }
    }


    /**
     * Rows are not recycled through convertView; getViewItem keeps one view per position in
     * cacheSparse behind a soft reference, so a row is inflated again only after the collector
     * frees it.
     */
    private class MyAdapter extends BaseAdapter{
        private int lastPosition = -1;

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View v = getViewItem(position);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id is read from dataList when the row is clicked, using the row's
                    // position.
                    selectStore(dataList.get(position).id);
                }
            });
            return v;
        }

        private View getViewItem(final int position) {
            View view = cacheSparse.get(position) == null ? null
                    : cacheSparse.get(position).get();
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.yb_mine_store, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
                cacheSparse.put(position, new SoftReference<View>(view));
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Text and image are bound on every call, so a cached view still shows the current
            // data for its position after a refresh.
            holder.nameTv.setText(dataList.get(position).shopName);
            holder.descTv.setText(dataList.get(position).shopAddress);
            mImageFetcher.loadImage(dataList.get(position).image,holder.headImageView,90,90);
            return view;
        }

        class ViewHolder {
            TextView nameTv, descTv;
            ImageView headImageView;

            public ViewHolder(View v) {
                descTv = (TextView) v.findViewById(R.id.yb_store_desc);
                nameTv = (TextView) v.findViewById(R.id.yb_store_ico_name);
                headImageView = (ImageView)v.findViewById(R.id.yb_store_ico);
            }
        }
    }
}
