/*
 * Shows a paged list of orders of one type, fetched from the server and drawn through an inner
 * adapter. newInstance stores the type in the arguments, onCreate reads it back, and onCreateView
 * builds the list and requests page 1. onRefresh and onLoadMore share the isReflash flag with
 * loadComplete, so a gesture starts no new request while one is pending. The response callbacks
 * replace or extend listData, turn load-more on or off against the server total, and show or hide
 * the empty view. Tapping a row or its button opens order detail or payment.
 */
package com.velmerex.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableFragment;
import com.util.JsonUtil;
import com.util.Utils;
import com.view.IXListViewListener;
import com.view.XPullView;
import com.velmerex.R;
import com.velmerex.login.UserLoginState;
import com.velmerex.order.bean.Order;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退换货订单列表
 */
public class ReturnGoodsFragment extends SkinableFragment implements IXListViewListener {
    // 数据内容
    private XPullView xPullView;
    private View emptyView;

    private MyAdapter myAdapter; // 订单列表适配器
    /**
     * Rows are cached by list position instead of being recycled through convertView; soft
     * references let the system reclaim them, in which case getView inflates a fresh row.
     */
    protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

    /**
     * Filled by the response callbacks and read by the adapter by position.
     */
    private List<Order> listData; // 数据Data
    private ListView listView;

    // 加载更多
    boolean isReflash = false;
    /**
     * One-based page number sent as e.offset; onLoadMore raises it, refresh and init reset it to
     * 1, and a failed load-more lowers it again.
     */
    private int pageNo = 1;
    private int pagesize = 15;

    /**
     * Read from the arguments in onCreate; it stays 0 if none were set.
     */
    private int orderState; // 哪种状态的订单

    @Override
    protected void changeSkin() {
    }

    /**
     * Passing the type through arguments rather than a constructor lets the framework restore it
     * when it re-creates the fragment.
     */
    public static ReturnGoodsFragment newInstance(int orderState) {
        ReturnGoodsFragment newFragment = new ReturnGoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("orderState", orderState);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderState = bundle.getInt("orderState");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yb_order_fragment, null);
        init(view);
        return view;
    }

    private void init(View view) {
        listData = new ArrayList<Order>();
        xPullView = (XPullView) view.findViewById(R.id.base_listview_xpullView);
        // Load-more is turned on only once a response shows that more rows remain.
        xPullView.setPullLoadEnable(false); // 暂不允许上拉加载
        xPullView.setIXListViewListener(this);
        emptyView = view.findViewById(R.id.base_listview_emptyLayout);
        emptyView.setVisibility(View.GONE);
        listView = (ListView) view.findViewById(R.id.base_listview_listviewId);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        // The empty view stays visible until a response brings rows.
        emptyView.setVisibility(View.VISIBLE);
        // A re-created view starts again from the first page, as its list does.
        pageNo = 1;
        getData();
    }

    /**
     * 发请求获取数据
     */
    private void getData() {

        // Each request carries page size, page number, order type and the logged-in user's shop
        // and account ids, so UserLoginState.getUserInfo() must return a user here.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("e.pageSize", pagesize);
        params.put("e.offset", pageNo);
        params.put("e.type", orderState);
        params.put("e.shopId", UserLoginState.getUserInfo().shopId);
        params.put("e.accountId", UserLoginState.getUserInfo().id);

        RequestEntity requestEntity = new RequestEntity(URLUtils.SHOW_ALL_ORDER, params);

        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

            @Override
            public void onRequestPrepared() {
                super.onRequestPrepared();
            }

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                // Called before any parsing, so the animations stop and isReflash clears even if
                // the parsing below throws.
                loadComplete();
                // Page 1 means a first load or refresh, so old rows are dropped; later pages are
                // appended. With pagesize 15, the second page's 15 rows go after the first 15,
                // giving 30.
                if (pageNo == 1) {
                    if (listData != null) {
                        listData.clear();
                    } else {
                        listData = new ArrayList<Order>();
                    }
                }
                // Both list and total come from the data object; total must parse as an int or
                // parseInt throws.
                String datas = JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(result, "data"), "list");
                int totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(result, "data"), "total"));
                // An empty or [] list adds nothing, leaving listData cleared on page 1 or
                // unchanged on later pages.
                if (datas != null && !"".equals(datas) && !"[]".equals(datas)) {
                    listData.addAll(JsonUtil.toObjectList(datas, Order.class));
                }

                if (listData != null) {
                    // Load-more stays on while fewer rows are held than the server total. With a
                    // total of 40, two pages give 30 < 40, so it stays on; after the third page 40
                    // is not below 40, so it turns off.
                    if (listData.size() < totalcount) {
                        xPullView.setPullLoadEnable(true);
                    } else {
                        xPullView.setPullLoadEnable(false);
                    }
                    if (!listData.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        // setOrderDetail runs on every held order on each response, including rows
                        // from earlier pages.
                        for (Order order : listData) {
                            order.setOrderDetail();
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                myAdapter.notifyDataSetChanged();
            }


            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                loadComplete();
                // A failed load-more gives its page back, so the next one asks for it again.
                if (pageNo > 1) {
                    pageNo--;
                }

                // Rows already shown stay on screen; the empty view appears only if nothing has
                // loaded.
                if (listData == null || listData.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                myAdapter.notifyDataSetChanged();
            }
        });
        apiCaller.call(requestEntity, context);
    }

    /**
     * 查看订单详情
     */
    private void seeOrderDetail(int position) {
        // position indexes listData, so it must still be in range when the click fires.
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderId", listData.get(position).id);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Blocks a new request while one is pending; loadComplete clears the flag when either
        // callback runs.
        if (isReflash == false) {
            isReflash = true;
            pageNo = 1;
            getData();
        }
    }

    @Override
    public void onLoadMore() {
        if (isReflash == false) {
            isReflash = true;
            // The page is advanced before the request; onResponseFailed steps it back if the load
            // fails.
            pageNo = pageNo + 1;
            getData();
        }
    }

    // 停止加载动画
    protected void loadComplete() {
        isReflash = false;
        // listView is assigned in init after xPullView, so a non-null listView means both views
        // exist.
        if (listView != null) {
            xPullView.stopRefresh();
            xPullView.stopLoadMore();
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // listData is null only before init, and then no rows are shown.
            return listData == null ? 0 : listData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses the row cached for this exact position and ignores convertView, then rebinds text,
         * status, product images and click handlers on every call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View cacheView = null;
            if (cacheSparse.get(position) == null) {
                cacheView = null;
            } else {
                cacheView = cacheSparse.get(position).get();
            }
            ViewHolder holder;
            if (cacheView == null) {
                cacheView = LayoutInflater.from(context).inflate(R.layout.yb_order_list_item, null);
                holder = new ViewHolder(cacheView);
                cacheView.setTag(holder);
                cacheSparse.put(position, new SoftReference<View>(cacheView));
            } else {
                holder = (ViewHolder) cacheView.getTag();
            }
            holder.orderNumTv.setText("订单号：" + listData.get(position).id + "");  // 订单号
            holder.orderTimeTv.setText(listData.get(position).createdate); //创建时间
            holder.orderTotalPayTv.setText("实付：￥" + listData.get(position).amount); // 实付款

            // status must be a numeric string. Codes 0 to 4 set a label and button text; any other
            // code leaves whatever the cached row last showed.
            switch (Integer.parseInt(listData.get(position).status)) {
                case 0:
                    holder.orderStateTv.setText("待支付");
                    holder.orderBtn.setText("去支付");
                    break;
                case 1:
                    holder.orderStateTv.setText("待发货");
                    holder.orderBtn.setText("订单跟踪");
                    break;
                case 2:
                    holder.orderStateTv.setText("已发货");
                    holder.orderBtn.setText("订单跟踪");
                    break;
                case 3:
                    holder.orderStateTv.setText("已签收");
                    holder.orderBtn.setText("订单跟踪");
                    break;
                case 4:
                    holder.orderStateTv.setText("已取消");
                    holder.orderBtn.setText("订单跟踪");
                    break;
                default:
                    break;
            }

            if (listData.get(position).orderProducts != null) {
                // The image strip is cleared before re-adding, so a rebind does not duplicate
                // images; if orderProducts is null, the old images stay.
                holder.productIcoLayout.removeAllViews();
                for (int n = 0; n < listData.get(position).orderProducts.size(); n++) {
                    // Index 0 is passed for every image, so none of them gets the left margin.
                    holder.productIcoLayout.addView(getImageView(
                            0, listData.get(position).orderProducts.get(n).picture));

                }
            }

            // The button opens payment for status 0, with id, amount, payType parsed to an int and
            // distribution time as extras, and opens order detail for status 1 to 4.
            holder.orderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (Integer.parseInt(listData.get(position).status)) {
                        case 0:
                            Intent intent = new Intent(context, OrderPayActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("orderId", listData.get(position).id);
                            intent.putExtra("amount", listData.get(position).amount);
                            intent.putExtra("payType", Integer.parseInt(listData.get(position).payType));
                            intent.putExtra("sendTime", listData.get(position).distributionTime);
                            startActivity(intent);
                            break;
                        case 1:
                            seeOrderDetail(position);
                            break;
                        case 2:
                            seeOrderDetail(position);
                            break;
                        case 3:
                            seeOrderDetail(position);
                            break;
                        case 4:
                            seeOrderDetail(position);
                            break;
                        default:
                            break;
                    }
                }
            });

            //查看订单详情
            cacheView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seeOrderDetail(position);
                }
            });

            holder.horizontalScrollView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seeOrderDetail(position);
                }
            });
            return cacheView;
        }

        /**
         * 订单商品图片
         */
        private View getImageView(int index, String imageUrl) {

            ImageView imageView = new ImageView(context);
            // Converts 60 dp to pixels: at density 2.0 this is 120.
            int size = (int) (60 * Utils.getDensity(context)); //图片的大小
            // An index of -1 gives a full-width image sized to the display; 0 gives a square of
            // that size with no margin; any other index also adds a 5 dp left margin.
            if (index == -1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mImageFetcher.loadImage(imageUrl, imageView, params, Utils.getDisplayWidth(context));
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                if (index != 0) {
                    params.setMargins((int) (5 * Utils.getDensity(context)), 0, 0, 0);
                }
                imageView.setLayoutParams(params);
                mImageFetcher.loadImage(imageUrl, imageView, 60, 60);
            }
            return imageView;
        }

        class ViewHolder {
            View horizontalScrollView;
            TextView orderNumTv;
            TextView orderTimeTv;
            TextView orderTotalPayTv;
            TextView orderStateTv;
            TextView orderBtn;
            LinearLayout productIcoLayout;

            /**
             * Looks up the row's views once so that rebinding a cached row skips findViewById;
             * horizontalScrollView and productIcoLayout use the same id, so they are the same
             * view.
             */
            public ViewHolder(View view) {
                horizontalScrollView = view.findViewById(R.id.order_item_product_ico_Layout);
                orderNumTv = (TextView) view.findViewById(R.id.order_item_number);
                orderTimeTv = (TextView) view.findViewById(R.id.order_item_orderTime);
                orderTotalPayTv = (TextView) view.findViewById(R.id.order_item_order_totalPrice);
                orderStateTv = (TextView) view.findViewById(R.id.order_item_orderState);
                orderBtn = (TextView) view.findViewById(R.id.order_item_order_btn);
                productIcoLayout = (LinearLayout) view.findViewById(R.id.order_item_product_ico_Layout); // 商品
            }
        }
    }
}
