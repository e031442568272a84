/*
 * Shows the shop's recommended products with pull-to-refresh, paging and three sort tabs, in a
 * linear list or a two-column grid chosen by the title-bar button. Refresh, load-more and tab
 * clicks all go through getdata. It asks for page pageNo of 15 items with the current orderBy,
 * priceOrder and shop id, then replaces or extends the shared data list and hands it to both
 * adapters. isReflash is set before each request and cleared in loadComplete, so only one request
 * runs at a time. A scroll listener hides the sort tabs and bottom bar after steady scrolling
 * toward later items and brings them back after steady scrolling toward the top. Item clicks
 * either add the product to the cart or open its detail page.
 */
package com.velmerex.mine;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.config.ContentUtils;
import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.AddCarAnim;
import com.util.JsonUtil;
import com.view.MyItemClickListener;
import com.view.recycleView.listener.OnBothRefreshListener;
import com.view.recycleView.view.RefreshRecycleView;
import com.velmerex.R;
import com.velmerex.mine.adapter.ProductGridAdapter;
import com.velmerex.mine.adapter.ProductLinearAdapter;
import com.velmerex.order.ShoppingCarActivity;
import com.velmerex.product.AddShoppingCart;
import com.velmerex.product.Bean.Product;
import com.velmerex.product.ProductDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the tabs, the bottom bar and the title button, as the refresh
 * and load-more listener of the list, and as the item listener of both adapters.
 */
public class RecommLocalListActivity extends SkinableActivity implements
        View.OnClickListener,OnBothRefreshListener,MyItemClickListener{
    private RefreshRecycleView contentListView;
    private ProductLinearAdapter contentAdapter;
    private ProductGridAdapter contentGridAdapter;
    private View emptyView;
    /**
     * The one product list shared by both adapters; null until the first page succeeds, replaced
     * on page 1, appended to on later pages, and indexed by position in onItemClick.
     */
    private List<Product> data;
    private AddShoppingCart addShoppingCart;
    private TextView ShoppingCartTotalTv;
    private ImageView rightView;
    private View headView,bottomLayout;
    //1为线性显示，2为网格显示
    private int showType = 1;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    //排序方式,5为价格排序
    private int orderBy = 0;
    /**
     * Sent as e.isDesc; toggled between empty and "1" only by a repeat tap on the price tab, with
     * "1" shown by the down arrow.
     */
    private String priceOrder = "";
    private View tabLayout,tab1,tab2,tab3;
    private TextView tab1Tv,tab2Tv,tab3Tv;
    private ImageView tab2Arrow;
    private AddCarAnim addCarAnim;
    private Animation animationUp,animationDown,animationUp2,animationDown2;
    /**
     * True while a list request is in flight; onRefresh and onLoadMore do nothing while it is set,
     * and loadComplete clears it on success or failure.
     */
    boolean isReflash = false;
    /**
     * pageNo is the page asked for next, sent as e.offset; flag counts consecutive same-direction
     * scroll events for the scroll listener.
     */
    private int pageNo = 1,flag;
    @Override
    protected void changeSkin() {


    }

    @Override
    public void setSwipe() {
        isSwipe = false;
    }

    @Override
    public void setView() {
        setContentView(R.layout.yb_mine_recomment_product);
        // push_up_out and push_up_in hide and show the tab layout and header; push_down_in and
        // push_down_out show and hide the bottom bar.
        animationUp = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
        animationDown = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
        animationUp2 = AnimationUtils.loadAnimation(context, R.anim.push_down_in);
        animationDown2 = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
    }

    /**
     * Builds the query from the current paging and sort fields and sends it; the callback updates
     * data, the has-more flag, the empty view and both adapters, and calls loadComplete on success
     * and on failure.
     */
    private void getdata(final int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("e.offset", pageNo);
        map.put("e.pageSize", 15);
        map.put("type",2);
        map.put("e.isDesc", priceOrder);
        map.put("e.orderBy", orderBy);
        map.put("e.shopId", ContentUtils.getShopId(context));
        RequestEntity requestEntity = new RequestEntity(
                URLUtils.QUERY_RECOMED_PRODUCT_LIST, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
                context) {

            @Override
            public void onRequestPrepared() {
            }

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                // The page's items sit under data.list and the overall count under data.total.
                String res = JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(result, "data"), "list");
                // Page 1 replaces the list, so a refresh or a new sort starts from scratch; later
                // pages append to what is already loaded.
                if (pageNo == 1) {
                    data = JsonUtil.toObjectList(res, Product.class);
                } else {
                    data.addAll(JsonUtil.toObjectList(res, Product.class));
                }
                int totalCount = Integer.parseInt(JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(result, "data"), "total"));
                // Load-more is switched off once the loaded count reaches the server total; e.g.
                // with total 40, pages of 15, 15 and 10 bring the list to 40 after page 3.
                if (data != null && data.size() >= totalCount)
                    contentListView.setIsHasMore(false);
                else
                    contentListView.setIsHasMore(true);
                if (data != null && !data.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Both adapters get the same list, so switching between linear and grid shows it
                // without a new request.
                contentGridAdapter.notifyDataSetChanged(data);
                contentAdapter.notifyDataSetChanged(data);
                loadComplete();
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                loadComplete();
                // A failed page is asked for again by the next load-more; page 1 while no list
                // has loaded.
                if (pageNo > 1 || data == null) {
                    pageNo--;
                }
                // Earlier pages stay on screen after a failed load-more; the empty view appears
                // only when nothing has loaded.
                if (data != null && !data.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                contentAdapter.notifyDataSetChanged(data);
                contentGridAdapter.notifyDataSetChanged(data);
            }
        });
        apiCaller.call(requestEntity, context);
    }

    @Override
    public void initView() {
        ShoppingCartTotalTv = (TextView) findViewById(R.id.home_cart_totalPay);
        ShoppingCartTotalTv.setVisibility(View.GONE);
        rightView = (ImageView) findViewById(R.id.right_image);
        rightView.setVisibility(View.VISIBLE);
        rightView.setImageResource(R.drawable.goodlist_v3_show_type);
        rightView.setOnClickListener(this);
        ((TextView)findViewById(R.id.title_name)).setText("本地推荐");
        // The header is added above the list; the scroll listener hides and shows it together with
        // the tab layout.
        headView = LayoutInflater.from(context).inflate(R.layout.yb_category_listview_head, null);
        tabLayout = findViewById(R.id.catory_tab_layout);
        bottomLayout = findViewById(R.id.home_bottom_bar);
        tab1 = findViewById(R.id.category_content_tab1);
        tab2 = findViewById(R.id.category_content_tab2);
        tab3 = findViewById(R.id.category_content_tab3);
        tab2Arrow = (ImageView) findViewById(R.id.category_content_tab2_arrow);
        tab1Tv = (TextView) findViewById(R.id.category_content_tab1_tv);
        tab2Tv = (TextView) findViewById(R.id.category_content_tab2_tv);
        tab3Tv = (TextView) findViewById(R.id.category_content_tab3_tv);
        // Starts on the default sort tab, orderBy 0, with the price arrow hidden until the price
        // tab is chosen.
        tab1Tv.setSelected(true);
        tab1.setVisibility(View.VISIBLE);
        tab2Arrow.setVisibility(View.INVISIBLE);
        tab2.setVisibility(View.GONE);
        tab3.setVisibility(View.GONE);
        contentListView = (RefreshRecycleView) findViewById(R.id.base_listview_xpullView);
        contentListView.setOnBothRefreshListener(this);
        contentListView.AddTopView(headView);
        contentAdapter = new ProductLinearAdapter(mImageFetcher, context);
        contentGridAdapter = new ProductGridAdapter(mImageFetcher, context);
        contentGridAdapter.setOnItemClickListener(this);
        contentAdapter.setOnItemClickListener(this);
        // Both layout managers and both adapters are built once and swapped by the title button;
        // the linear pair is shown first, matching showType 1.
        gridLayoutManager = new GridLayoutManager(this, 2);
        linearLayoutManager = new LinearLayoutManager(context);
        contentListView.setLayoutManager(linearLayoutManager, contentAdapter);
        contentListView.setPullEnable(true);
        contentListView.setPullLoadEnable(true);
        emptyView =findViewById(R.id.base_listview_emptyLayout);
        emptyView.setVisibility(View.GONE);
        View cart_btn = findViewById(R.id.home_rdbt4);
        FrameLayout animation_viewGroup = (FrameLayout) findViewById(R.id.animationLayout);
        addCarAnim = new AddCarAnim(context, cart_btn, animation_viewGroup);
        // Called directly, not through onRefresh, under the same guard; pageNo is already 1.
        isReflash = true;
        getdata(1);
        AddShoppingCart.setShoppingCartTotalPay(ShoppingCartTotalTv, context);
    }

    @Override
    public void setListener() {
        findViewById(R.id.category_content_tab1_layout).setOnClickListener(this);
        findViewById(R.id.category_content_tab2_layout).setOnClickListener(this);
        findViewById(R.id.category_content_tab3_layout).setOnClickListener(this);

        // Bottom-bar entries; onClick maps each to the result code it returns or to the cart
        // screen.
        findViewById(R.id.home_1_layout1).setOnClickListener(this);
        findViewById(R.id.home_1_layout2).setOnClickListener(this);
        findViewById(R.id.home_1_layout3).setOnClickListener(this);
        findViewById(R.id.home_1_layout4).setOnClickListener(this);
        findViewById(R.id.home_1_layout5).setOnClickListener(this);
        contentListView.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView,dx,dy);
                // Near the top of the list, the header comes back if the tabs are showing but the
                // header was hidden.
                if ((contentListView.recyclerView.getFirstVisiblePosition() ==
                        0 || contentListView.recyclerView
                        .getFirstVisiblePosition() == 1)
                        && tabLayout.getVisibility() == View.VISIBLE && headView.getVisibility() == View.GONE){
                    headView.startAnimation(animationDown);
                    headView.setVisibility(View.VISIBLE);
                }
                // flag rises by one for each event moving the same way as the previous one, capped
                // at 5, and falls by one otherwise, including when either dy is 0. From flag 0 and
                // lastY 0, the first event drops flag to -1 and the seventh same-way event reaches
                // 5.
                if ((lastY < 0 && dy < 0) || (lastY > 0 && dy > 0)) {
                    flag++;
                    if (flag > 5)
                        flag = 5;
                } else
                    --flag;
                lastY = dy;
                // Acting only after a steady run keeps small jitters from toggling the bars, and
                // flag restarts at 0 after each action. A run that reaches 5 has a nonzero dy with
                // the same sign as lastY, so the else branch is a steady scroll back toward the
                // top.
                if (flag >= 5) {
                    flag = 0;
                    if (dy > 0) {
                        // Bars are hidden only once the list has moved past its first item, so
                        // they stay visible at the top of the list.
                        if ((contentListView.recyclerView
                                .getFirstVisiblePosition() > 0)) {
                            if (tabLayout.getVisibility() == View.VISIBLE) {
                                tabLayout.startAnimation(animationUp);
                                tabLayout.setVisibility(View.GONE);
                                headView.startAnimation(animationUp);
                                headView.setVisibility(View.GONE);
                            }
                            if (bottomLayout.getVisibility() == View.VISIBLE) {
                                bottomLayout.startAnimation(animationDown2);
                                bottomLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {

                        if(tabLayout.getVisibility() == View.GONE) {
                            tabLayout.startAnimation(animationDown);
                            tabLayout.setVisibility(View.VISIBLE);
                        }
                        if(bottomLayout.getVisibility() == View.GONE) {
                            bottomLayout.setVisibility(View.VISIBLE);
                            bottomLayout.startAnimation(animationUp2);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Bottom-bar entries other than the cart close this screen with result 0, 1, 2 or 4
            // for the caller to act on; the cart entry opens the cart on top and leaves this
            // screen in place.
            case R.id.home_1_layout1:
                setResult(0);
                finish();
                break;
            case R.id.home_1_layout2:
                setResult(1);
                finish();
                break;
            case  R.id.home_1_layout3:
                setResult(2);
                finish();
                break;
            case  R.id.home_1_layout4: {
                Intent intent = new Intent(context, ShoppingCarActivity.class);
                startActivity(intent);
            }
                break;
            case  R.id.home_1_layout5:
                setResult(4);
                finish();
                break;
            case R.id.right_image:
                // Swaps the layout manager together with its matching adapter; no reload is needed
                // because both adapters hold the same list.
                if (showType == 1) {
                    showType = 2;
                    rightView.setImageResource(R.drawable.goodlist_v3_show_type_list);
                    contentListView.setLayoutManager(gridLayoutManager, contentGridAdapter);
                } else {
                    showType = 1;
                    rightView.setImageResource(R.drawable.goodlist_v3_show_type);
                    contentListView.setLayoutManager(linearLayoutManager, contentAdapter);
                }
                break;
            case R.id.category_content_tab1_layout:
                tab1.setVisibility(View.VISIBLE);
                tab2.setVisibility(View.GONE);
                tab3.setVisibility(View.GONE);
                // Each tab sets its orderBy and asks for page 1 through onRefresh; if a request is
                // already in flight, onRefresh does nothing and the new order is used only by the
                // next request.
                orderBy = 0;
                tab1Tv.setSelected(true);
                tab2Tv.setSelected(false);
                tab3Tv.setSelected(false);
                tab2Arrow.setVisibility(View.INVISIBLE);
                onRefresh();
                break;
            case R.id.category_content_tab2_layout:
                orderBy = 5;
                // The direction flips only when the price tab was already selected, shown by its
                // visible arrow; the first tap keeps the previous direction. An empty priceOrder
                // goes with the up arrow and "1" with the down arrow.
                if (tab2Arrow.getVisibility() == View.VISIBLE) {
                    if (priceOrder.equals("")) {
                        priceOrder = "1";
                        tab2Arrow.setImageResource(R.drawable.icon_arrow_green_down);
                    } else {
                        priceOrder = "";
                        tab2Arrow.setImageResource(R.drawable.icon_arrow_green_up);
                    }
                }
                tab1.setVisibility(View.GONE);
                tab2Arrow.setVisibility(View.VISIBLE);
                tab2.setVisibility(View.VISIBLE);
                tab3.setVisibility(View.GONE);
                tab1Tv.setSelected(false);
                tab2Tv.setSelected(true);
                tab3Tv.setSelected(false);
                onRefresh();
                break;
            case R.id.category_content_tab3_layout:
                orderBy = 6;
                tab2Arrow.setVisibility(View.INVISIBLE);
                tab1.setVisibility(View.GONE);
                tab2.setVisibility(View.GONE);
                tab3.setVisibility(View.VISIBLE);
                tab1Tv.setSelected(false);
                tab2Tv.setSelected(false);
                tab3Tv.setSelected(true);
                onRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Resets to page 1 only when no request is running.
     */
    @Override
    public void onRefresh() {
        if (!isReflash) {
            isReflash = true;
            pageNo = 1;
            getdata(1);
        }
    }

    @Override
    public void onLoadMore() {
        if (!isReflash) {
            isReflash = true;
            // pageNo is advanced before the request; a failed request rolls it back.
            pageNo++;
            getdata(2);
        }
    }

    /**
     * Releases the request guard and stops both indicators, since either a refresh or a load-more
     * may have been running.
     */
    protected void loadComplete() {
        isReflash = false;
        contentListView.stopRefresh();
        contentListView.stopLoadMore();
    }

    @Override
    public void goHome(View v) {
        // Leaving through home or back returns result 0, the same code as the first bottom-bar
        // entry.
        setResult(0);
        super.goHome(v);
    }

    @Override
    public void onBackPressed() {
        setResult(0);
        super.onBackPressed();
    }
    @Override
    public void onLowMemory() {
        addCarAnim.onLowMemory();
        super.onLowMemory();
    }
    /**
     * dy of the previous scroll event, compared with the current dy to build flag.
     */
    private int lastY;
    @Override
    public void onItemClick(View v, ImageView imgview, int position) {
        // position is used directly as an index into data.
        if (v.getId() == R.id.category_content_list_item_shoppingCart) {
            // Brings back the bottom bar first if scrolling had hidden it.
            if(bottomLayout.getVisibility() == View.GONE) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.startAnimation(animationUp2);
            }
            addCarAnim.doAnim(imgview);
            // The cart helper is created on first use and kept for later taps.
            if (addShoppingCart == null) {
                addShoppingCart = new AddShoppingCart();
            }
            // Adds this product by id, with the bottom-bar total view passed along to the helper.
            addShoppingCart.AddCart(ShoppingCartTotalTv, context,
                    data.get(position).id, 1, 1);
        } else {
            // Any other click on the item opens its detail page with the product and catalog ids.
            Intent intent = new Intent(context,ProductDetailActivity.class);
            intent.putExtra("productId", data.get(position).id);
            intent.putExtra("catalogID", data.get(position).catalogID);
            context.startActivity(intent);
        }
    }
}
