/*
 * Loads one category of the user's orders page by page from the server and shows them in a
 * pull-to-refresh list whose rows offer status actions. newInstance stores the category in the
 * arguments, onCreate reads it, and onCreateView's init starts the first onRefresh. onRefresh and
 * onLoadMore share the isReflash guard and pageNo; getData's callbacks call loadComplete to lift
 * the guard, then replace or append listData and enable load-more by comparing against the server
 * total. Row buttons end in updateOrderState, whose success reloads this list and flags the
 * hosting MyOrderActivity.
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

import com.base.NoDoubleClickListener;
import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableFragment;
import com.util.Dialog;
import com.util.JsonUtil;
import com.util.Utils;
import com.view.IXListViewListener;
import com.view.XPullView;
import com.velmerex.R;
import com.velmerex.login.UserLoginState;
import com.velmerex.mine.UIEva;
import com.velmerex.order.bean.Order;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderFragment extends SkinableFragment implements IXListViewListener {
    private XPullView xPullView;
    private ListView listView;
    private View emptyView;
    private List<Order> listData;
    private MyAdapter myAdapter;
    /**
     * Row views kept per list position behind soft references, so getView reuses the row built for
     * that exact position instead of the passed convertView; a cleared reference makes the row be
     * inflated again.
     */
    protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
    /**
     * True while a request from onRefresh or onLoadMore is pending; it blocks a second request
     * until loadComplete resets it.
     */
    boolean isReflash = false;
    private int orderState;
    /**
     * One-based page number sent as e.offset: reset to 1 by onRefresh and raised by onLoadMore.
     */
    private int pageNo = 1;

    /**
     * The type is kept in the arguments Bundle rather than a field, so onCreate can read it when
     * the framework re-creates the fragment.
     */
    public static MyOrderFragment newInstance(int type) {
        MyOrderFragment newFragment = new MyOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("orderState", type);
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
    protected void changeSkin() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yb_order_fragment, null);
        init(view);
        return view;
    }

    private void init(View v) {
        xPullView = (XPullView) v.findViewById(R.id.base_listview_xpullView);
        // Load-more stays off until a response shows the server holds more rows than are loaded.
        xPullView.setPullLoadEnable(false);
        xPullView.setIXListViewListener(this);
        emptyView = v.findViewById(R.id.base_listview_emptyLayout);
        emptyView.setVisibility(View.GONE);
        listData = new ArrayList<Order>();
        listView = (ListView) v.findViewById(R.id.base_listview_listviewId);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        // The first load starts as soon as the view is built.
        onRefresh();
    }

    private void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Pages hold 15 orders; for example pageNo 2 sends offset 2 with size 15.
        map.put("e.pageSize", 15);
        map.put("e.offset", pageNo);
        map.put("e.type", orderState);
        // A logged-in user's info is needed here, since its shopId and id are read directly.
        map.put("e.shopId", UserLoginState.getUserInfo().shopId);
        map.put("e.accountId", UserLoginState.getUserInfo().id);
        RequestEntity requestEntity = new RequestEntity(URLUtils.SHOW_ALL_ORDER, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

            @Override
            public void onRequestPrepared() {
                super.onRequestPrepared();

            }

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                loadComplete();
                // Page 1 replaces the list, so a refresh drops old rows; later pages append to it.
                if (pageNo == 1 && listData != null) {
                    listData.clear();
                }
                String orderData = JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(result, "data"), "list");
                // The total must be numeric text, because Integer.parseInt throws on anything
                // else.
                int totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(result, "data"), "total"));
                if (orderData != null && !"".equals(orderData) && !"[]".equals(orderData)) {
                    listData.addAll(JsonUtil.toObjectList(orderData, Order.class));
                }
                if (listData != null) {
                    // Example: total 40 with 30 rows loaded enables load-more; after the third
                    // page brings 40 rows it is disabled.
                    if (listData.size() < totalcount) {
                        xPullView.setPullLoadEnable(true);
                    } else {
                        xPullView.setPullLoadEnable(false);
                    }
                    if (!listData.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        // setOrderDetail is called on every loaded order, including those kept
                        // from earlier pages.
                        for (Order order : listData) {
                            order.setOrderDetail();
                        }
                    } else
                        emptyView.setVisibility(View.VISIBLE);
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
                // The empty view follows whatever rows remain after the failure, so a failed
                // load-more keeps the loaded list on screen.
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
     * 修改订单状态
     */
    private void updateOrderState(String orderId, int status) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("e.id", orderId);
        map.put("e.status", status);
        RequestEntity requestEntity = new RequestEntity(URLUtils.UPDATE_ORDER_STATE, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

            @Override
            public void onRequestPrepared() {
                super.onRequestPrepared();

            }

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                // Success reloads page 1 of this tab; the cast requires the host to be
                // MyOrderActivity, or it throws ClassCastException.
                onRefresh();
                ((MyOrderActivity) getActivity()).isrefresh = true;
            }
        });
        apiCaller.call(requestEntity, context);
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A cached row for this position is reused; otherwise a new row is inflated and cached
            // under the same position.
            if (cacheSparse.get(position) == null) {
                convertView = null;
            } else {
                convertView = cacheSparse.get(position).get();
            }
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.yb_order_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                cacheSparse.put(position, new SoftReference<View>(convertView));
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.orderNumTv.setText("订单号：" + listData.get(position).orderNo);
            holder.orderTimeTv.setText(listData.get(position).createdate);
            holder.orderTotalPayTv.setText("实付：￥" + listData.get(position).amount);

            // The cancel button is first set for unpaid orders in state 0; the switch below may
            // hide or relabel it.
            if ((Integer.parseInt(listData.get(position).status) == 0) && listData.get(position).paystatus.equals("n")) {
                holder.cancelBtn.setVisibility(View.VISIBLE);
            } else {
                holder.cancelBtn.setVisibility(View.GONE);
            }

            // Statuses with no case, such as 3, leave the state text and orderBtn as they were on
            // this cached row.
            switch (Integer.parseInt(listData.get(position).status)) {
            case 0:// 待支付
                // 已经支付
                if (listData.get(position).paystatus.equals("y")) {
                    holder.orderStateTv.setText("待发货");
                    holder.cancelBtn.setVisibility(View.GONE);
                    holder.orderBtn.setText("退单");
                    holder.orderBtn.setVisibility(View.VISIBLE);
                } else {
                    // 代表货到付款
                    if(listData.get(position).payType.equals("0")){
                        holder.orderStateTv.setText("【货到付款】待发货");
                        holder.orderBtn.setVisibility(View.GONE);
                    }else {
                        holder.orderStateTv.setText("待支付");
                        holder.orderBtn.setText("支付");
                        holder.orderBtn.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:// 待评论
                holder.orderStateTv.setText("已签收");
                holder.orderBtn.setText("评论");
                holder.orderBtn.setVisibility(View.VISIBLE);
                // In the signed state an isRefund of "1" turns cancelBtn into a return button,
                // which its click listener sends to returnOrder.
                if ("1".equals(listData.get(position).isRefund)) {
                    holder.cancelBtn.setText("退单");
                    holder.cancelBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.cancelBtn.setVisibility(View.GONE);
                }
                break;
            case 2:// 交易完成
                holder.orderStateTv.setText("交易完成");
                if ("1".equals(listData.get(position).isRefund)) {
                    holder.orderBtn.setText("退单");
                    holder.orderBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.orderBtn.setVisibility(View.GONE);
                }
                break;
            case 4:// 交易关闭
                holder.orderStateTv.setText("交易关闭");
                holder.orderBtn.setVisibility(View.GONE);
                break;
            case 5:// 已发货
                holder.orderStateTv.setText("已发货");
                holder.orderBtn.setText("签收");
                holder.orderBtn.setVisibility(View.VISIBLE);
                break;
            case 6:// 退单中
                holder.orderStateTv.setText("退单中");
                holder.orderBtn.setVisibility(View.GONE);
                break;
            case 7:// 已退单
                holder.orderStateTv.setText("已退单");
                holder.orderBtn.setVisibility(View.GONE);
                break;
            }
            // 获取产品的信息
            if (listData.get(position).orderProducts != null) {
                // The cached row may still hold icons from an earlier bind, so they are cleared
                // before adding.
                holder.productIcoLayout.removeAllViews();
                int i = listData.get(position).orderProducts.size();
                // Example: 8 products give 5 icons followed by one arrow; exactly 5 give 5 icons
                // and no arrow.
                if (i > 5) { // 显示前5个
                    i = 5;
                }
                for (int n = 0; n < i; n++) {
                    holder.productIcoLayout.addView(getImageView(n, listData.get(position).orderProducts.get(n).picture));
                }

                if (listData.get(position).orderProducts.size() > 5) {
                    holder.productIcoLayout.addView(getArrowImageView());
                }
            }

            holder.cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With isRefund "1" the button asks for a return (status 6); otherwise it
                    // confirms and cancels (status 4).
                    if (("1").equals(listData.get(position).isRefund)) {
                        returnOrder(position);
                    } else {
                        Dialog.showTopicDialogsCustom("确定取消订单？", context, new Dialog.DialogClickBack() {

                            @Override
                            public void define() {
                                updateOrderState(listData.get(position).id, 4);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                    }
                }
            });

            holder.orderBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The action is picked from the order's status at click time, matching the
                    // labels set by the switch above.
                    switch (Integer.parseInt(listData.get(position).status)) {
                    case 0:// 待支付
                        // Only unpaid orders not paid on delivery go to payment; paid or
                        // pay-on-delivery orders in state 0 go to the return dialog.
                        if (!listData.get(position).paystatus.equals("y") && !listData.get(position).payType.equals("0")) {
                            Intent intent = new Intent(context, OrderPayActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("orderId", listData.get(position).id);
                            intent.putExtra("orderNo", listData.get(position).orderNo);
                            intent.putExtra("amount", listData.get(position).amount);
                            intent.putExtra("payType", Integer.parseInt(listData.get(position).payType));
                            intent.putExtra("sendTime", listData.get(position).distributionTime);
                            // Request code 11 makes onActivityResult refresh the list whatever the
                            // result.
                            startActivityForResult(intent, 11);
                        } else {
                            returnOrder(position);
                        }

                        break;
                    case 1:// 待评论
                        Intent intent = new Intent(context, UIEva.class);
                        intent.putExtra("orderId", listData.get(position).id);
                        intent.putExtra("orderDetail", listData.get(position).orderdetail);
                        startActivityForResult(intent, 11);
                        break;
                    case 2:// 交易完成
                        returnOrder(position);
                        break;
                    case 4:// 交易关闭
                        seeOrderDetail(position);
                        break;
                    case 5:// 已发货
                        Dialog.showTopicDialogsCustom("请确认已收到货后再签收！", context, new Dialog.DialogClickBack() {

                            @Override
                            public void define() {
                                updateOrderState(listData.get(position).id, 1);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        break;
                    }
                }
            });
            // Tapping the row or its icon strip opens the order detail; NoDoubleClickListener is
            // used for both.
            convertView.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    seeOrderDetail(position);
                }
            });

            holder.productIcoLayout.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    seeOrderDetail(position);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView orderNumTv;
            TextView orderTimeTv;
            TextView orderTotalPayTv;
            TextView orderStateTv;
            TextView orderBtn;
            TextView cancelBtn;
            LinearLayout productIcoLayout;

            public ViewHolder(View v) {
                orderNumTv = (TextView) v.findViewById(R.id.order_item_number);
                orderTimeTv = (TextView) v.findViewById(R.id.order_item_orderTime);
                orderTotalPayTv = (TextView) v.findViewById(R.id.order_item_order_totalPrice);
                orderStateTv = (TextView) v.findViewById(R.id.order_item_orderState);
                orderBtn = (TextView) v.findViewById(R.id.order_item_order_btn);
                cancelBtn = (TextView) v.findViewById(R.id.order_item_order_btn2);
                productIcoLayout = (LinearLayout) v.findViewById(R.id.order_item_product_ico_Layout);
            }
        }

        /**
         * 根据图片地址缓存加载图片
         * 
         * @param index
         *            是图片的位置下标，-1时按屏幕宽度加载
         * @param imgUrl
         *            图片地址
         */
        private View getImageView(int index, String imgUrl) {
            ImageView imageView = new ImageView(context);
            // The icon size is 60 density-independent pixels in real pixels; at density 2 that is
            // 120 px.
            int width = (int) (60 * Utils.getDensity(context));
            // Index -1 loads the image at the display width; list rows pass indices 0 to 4 and
            // take the fixed-size branch.
            if (index == -1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mImageFetcher.loadImage(imgUrl, imageView, params, Utils.getDisplayWidth(context));
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                // Each icon gets a 5 dp left margin so icons sit apart in the horizontal strip.
                params.setMargins((int) (5 * Utils.getDensity(context)), 0, 0, 0);
                imageView.setLayoutParams(params);
                mImageFetcher.loadImage(imgUrl, imageView, 60, 60);
            }

            return imageView;
        }

        /**
         * 箭头
         */
        private View getArrowImageView() {
            ImageView imageView = new ImageView(context);
            int width = (int) (60 * Utils.getDensity(context));
            // The arrow is a third of the icon width at full height; at density 2 that is 40 by
            // 120 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 3, width);
            params.setMargins((int) (5 * Utils.getDensity(context)), 0, 0, 0);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.right_arrow);

            return imageView;
        }
    }

    /**
     * 退单
     */
    private void returnOrder(final int position) {
        // The return request is sent only after the user confirms the dialog; cancel does nothing.
        Dialog.showTopicDialogsCustom("您确认要申请退单吗！", context, new Dialog.DialogClickBack() {

            @Override
            public void define() {
                updateOrderState(listData.get(position).id, 6);

            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * 查看订单详情
     */
    private void seeOrderDetail(int position) {
        // Request code 12 reloads the list only if the detail screen returns result code 11.
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderId", listData.get(position).id);
        startActivityForResult(intent, 12);
    }

    @Override
    public void onRefresh() {
        // While a request is pending the call is ignored, so pageNo is not reset mid-load.
        if (!isReflash) {
            isReflash = true;
            pageNo = 1;
            getData();
        }
    }

    @Override
    public void onLoadMore() {
        if (!isReflash) {
            isReflash = true;
            // The page is raised before the request; the failure callback lowers it again.
            pageNo++;
            getData();
        }
    }

    /**
     * Called from both response callbacks so the guard is lifted whether the request succeeds or
     * fails.
     */
    protected void loadComplete() {
        isReflash = false;
        if (listView != null) {
            xPullView.stopRefresh();
            xPullView.stopLoadMore();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 comes from the payment and review screens and always refreshes; code 12 from the
        // detail screen refreshes only on result 11.
        if (requestCode == 11) {
            onRefresh();
        }
        if (requestCode == 12) {
            if (resultCode == 11) {
                onRefresh();
            }
        }
    }
}
