/*
 * Shows the current account's favorited products, fetched from the server 15 at a time, in either
 * a divided list or a two-column grid that share one product list. initView builds both adapters
 * and asks for page 1. Pull-to-refresh and load-more call getdata only while the isReflash guard
 * is clear, and loadComplete clears it when any response arrives. An edit mode lets the user tick
 * products or select all, then remove the ticked ones from favorites after a confirmation, which
 * triggers a refresh. Bottom-bar taps jump to main-screen tabs or the cart, and item taps open the
 * product or add it to the cart with an animation.
 */
package com.velmerex.mine;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.AddCarAnim;
import com.util.Dialog;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.view.IXListViewListener;
import com.view.MyItemClickListener;
import com.view.XPullView;
import com.view.recycleView.GridSpacingItemDecoration;
import com.view.recycleView.view.LoadMoreRecyclerView;
import com.velmerex.R;
import com.velmerex.base.DividerItemDecoration;
import com.velmerex.base.MainActivity;
import com.velmerex.login.IsLogin;
import com.velmerex.login.LoginActivity;
import com.velmerex.login.UserLoginState;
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
 * Acts as its own click, item-click and pull listener, so view taps arrive in onClick, row taps in
 * onItemClick and pull gestures in onRefresh and onLoadMore.
 */
public class MineCollectionListActivity extends SkinableActivity implements
        View.OnClickListener, MyItemClickListener, IXListViewListener {

    private LoadMoreRecyclerView contentListView;
    private DividerItemDecoration dividerItemDecoration;
    private GridSpacingItemDecoration gridSpacingItemDecoration;

    private ProductLinearAdapter contentAdapter;
    private ProductGridAdapter contentGridAdapter;

    private XPullView xPullView;
    private int lastY;
    private int flag;
    private View emptyView;
    private TextView ShoppingCartTotalTv;

    private ImageView rightView;

    /**
     * 1 means the linear list with dividers and 2 means the two-column grid; it decides which way
     * the next toggle switches.
     */
    private int showType = 1;

    /**
     * Shared by both adapters and by the selection logic; it stays null until the first successful
     * response, and each product's isCheck holds "1" when ticked and "0" otherwise.
     */
    private List<Product> data;
    private AddCarAnim addCarAnim;
    private AddShoppingCart addShoppingCart;


    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    private TextView rightTv;
    private View bottomLayout, editBottomLayout;
    private boolean isEdit;
    private TextView checkAllTv;
    /**
     * True only after "select all" ticked every product; unticking any one product in onItemClick
     * resets it.
     */
    private boolean isCheckAll;

    /**
     * Kept as a field so the dialog callback can read the ids collected when the remove button was
     * tapped.
     */
    private String checkStr = "";

    @Override
    protected void changeSkin() {

    }

    @Override
    public void setSwipe() {
        isSwipe = false;
    }

    @Override
    public void setView() {
        setContentView(R.layout.yb_mine_collection_product);
    }

    @Override
    public void initView() {

        //底部购物车内容总金额

        ShoppingCartTotalTv = (TextView) findViewById(R.id.home_cart_totalPay);
        ShoppingCartTotalTv.setVisibility(View.GONE);
        rightTv = (TextView) findViewById(R.id.right_text);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText("编辑");
        rightTv.setOnClickListener(this);

        ((TextView) findViewById(R.id.title_name)).setText("我的收藏");

        checkAllTv = (TextView) findViewById(R.id.clooect_bottom_layout_edit_select_all);


        bottomLayout = findViewById(R.id.home_bottom_bar);
        editBottomLayout = findViewById(R.id.clooect_bottom_layout_edit);
        bottomLayout.setVisibility(View.VISIBLE);
        editBottomLayout.setVisibility(View.GONE);

        xPullView = (XPullView) findViewById(R.id.base_listview_xpullView);
        // Load-more starts enabled; getdata turns it off once the loaded count reaches the
        // server's total.
        xPullView.setPullLoadEnable(true);
        xPullView.setPullEnable(true);
        xPullView.setIXListViewListener(this);

        // Both decorations are built once so a layout switch can remove the exact instance it
        // added earlier.
        dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        gridSpacingItemDecoration = new GridSpacingItemDecoration(10, 10, true);

        contentListView = (LoadMoreRecyclerView) findViewById(R.id.base_listview_listviewId);
        contentAdapter = new ProductLinearAdapter(this.mImageFetcher, context);
        contentGridAdapter = new ProductGridAdapter(this.mImageFetcher, context);

        // Both adapters report to the same listener, and positions index into data in either
        // layout.
        contentGridAdapter.setOnItemClickListener(this);
        contentAdapter.setOnItemClickListener(this);

        gridLayoutManager = new GridLayoutManager(this, 2);
        linearLayoutManager = new LinearLayoutManager(context);

        // The screen starts in list mode, matching showType's initial value of 1.
        contentListView.addItemDecoration(dividerItemDecoration);
        contentListView.setAdapter(contentAdapter);
        contentListView.setLayoutManager(linearLayoutManager);

        emptyView = findViewById(R.id.base_listview_emptyLayout);
        emptyView.setVisibility(View.GONE);


        View cart_btn = findViewById(R.id.home_rdbt4);
        FrameLayout animation_viewGroup = (FrameLayout) findViewById(R.id.animationLayout);
        addCarAnim = new AddCarAnim(context, cart_btn, animation_viewGroup);
        // The first page is requested as soon as the views are ready, under the same guard as a
        // refresh.
        isReflash = true;
        getdata();
        AddShoppingCart.setShoppingCartTotalPay(ShoppingCartTotalTv, context);
    }

    @Override
    public void setListener() {
        // Bottom navigation bar: four entries reopen the main screen at a tab index, and the
        // fourth opens the cart screen instead.
        findViewById(R.id.home_1_layout1).setOnClickListener(this);
        findViewById(R.id.home_1_layout2).setOnClickListener(this);
        findViewById(R.id.home_1_layout3).setOnClickListener(this);
        findViewById(R.id.home_1_layout4).setOnClickListener(this);
        findViewById(R.id.home_1_layout5).setOnClickListener(this);

        findViewById(R.id.clooect_bottom_layout_cancel_collect).setOnClickListener(this);
        findViewById(R.id.clooect_bottom_layout_edit_select_all).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.home_1_layout1:
                startMainAc(0);
                break;
            case R.id.home_1_layout2:
                startMainAc(1);
                break;
            case R.id.home_1_layout3:
                startMainAc(2);
                break;
            case R.id.home_1_layout4:
                intent = new Intent(context, ShoppingCarActivity.class);
                startActivity(intent);
                break;
            case R.id.home_1_layout5:
                startMainAc(4);
                break;
            // Decoration, adapter and layout manager are swapped together so that neither layout
            // keeps the other's spacing.
            case R.id.right_image:

                if (showType == 1) {
                    showType = 2;
                    rightView.setImageResource(R.drawable.goodlist_v3_show_type_list);

                    contentListView.removeItemDecoration(dividerItemDecoration);
                    contentListView.addItemDecoration(gridSpacingItemDecoration);

                    contentListView.setAdapter(contentGridAdapter);
                    contentListView.setLayoutManager(gridLayoutManager);
                } else {
                    showType = 1;
                    rightView.setImageResource(R.drawable.goodlist_v3_show_type);

                    contentListView.removeItemDecoration(gridSpacingItemDecoration);
                    contentListView.addItemDecoration(dividerItemDecoration);
                    contentListView.setAdapter(contentAdapter);
                    contentListView.setLayoutManager(linearLayoutManager);
                }

                break;
            // Only the linear adapter is told about edit mode, and the normal bottom bar is
            // swapped for the edit bar. Leaving edit mode keeps any ticks already set on the
            // products.
            case R.id.right_text:
                if (isEdit) {
                    isEdit = false;
                    rightTv.setText("编辑");
                    contentAdapter.setEdit(false);
                    bottomLayout.setVisibility(View.VISIBLE);
                    editBottomLayout.setVisibility(View.GONE);
                } else {
                    isEdit = true;
                    rightTv.setText("完成");
                    contentAdapter.setEdit(true);
                    bottomLayout.setVisibility(View.GONE);
                    editBottomLayout.setVisibility(View.VISIBLE);
                }

                break;
            // Does nothing before any list has loaded. Otherwise it sets every loaded product to
            // the same tick state and flips the label, then redraws the linear adapter only.
            case R.id.clooect_bottom_layout_edit_select_all:
                if (data == null) {
                    break;
                }
                if (isCheckAll) {
                    for (Product product : data) {
                        product.isCheck = "0";
                    }
                    isCheckAll = false;
                    checkAllTv.setText("全选");
                } else {
                    for (Product product : data) {
                        product.isCheck = "1";
                    }
                    isCheckAll = true;
                    checkAllTv.setText("取消全选");
                }

                contentAdapter.notifyDataSetChanged(data);

                break;
            case R.id.clooect_bottom_layout_cancel_collect:

                // Collects the ids of ticked products into a comma-separated string. For example,
                // ticked ids 12 and 34 give "12,34,", which the trailing-comma trim below turns
                // into "12,34".
                checkStr = "";
                if (data != null) {
                    for (Product product : data) {
                        if (product.isCheck.equals("1")) {
                            checkStr += product.id + ",";
                        }
                    }
                }

                // With nothing ticked a toast is shown and no request or dialog follows.
                if(checkStr.equals("")){
                    ToastUtil.showToast(context,"请选择要移除的商品");
                }else{
                    if(checkStr.endsWith(",")){
                        checkStr = checkStr.substring(0,checkStr.length()-1);
                    }
                    // Removal runs only if the user confirms; cancelling leaves the selection
                    // unchanged.
                    Dialog.showTopicDialogs("确认要将所选中的商品移除收藏吗?", context, new Dialog.DialogClickBack() {
                        @Override
                        public void define() {
                            cancelFavorite(checkStr);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }

                break;
        }
    }

    /**
     * Finishes this screen after starting the main one, so going back does not return here.
     */
    private void startMainAc(int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("index", index);
        startActivity(intent);
        finish();
    }


    /**
     * Sends the removal only when logged in; otherwise it opens the login screen, and the ticked
     * selection is left for a later attempt.
     */
    private void cancelFavorite(String productIds) {

        if (!IsLogin.isLogin(context)) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            // The comma-separated ids go in one parameter, and isRemove 1 makes the favorite
            // endpoint remove rather than add.
            map.put("e.id", productIds);
            map.put("isRemove", 1);
            map.put("accountId", UserLoginState.getUserInfo().id);

            RequestEntity requestEntity = new RequestEntity(URLUtils.ADD_FAVORITE, map);
            ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
                @Override
                public void onResponseSuccess(String result) {
                    super.onResponseSuccess(result);
                    // Reloads from page 1 after a successful removal. onRefresh skips this reload
                    // if another load is still in flight.
                    onRefresh();
                }
            });
            apiCaller.call(requestEntity, this);
        }
    }

    /**
     * Page number sent as e.offset; it starts at 1, is reset to 1 by refresh, raised by load-more
     * and lowered again by a failed request.
     */
    private int pageNo = 1;

    /**
     * Requests page pageNo with page size 15 for the current account and shop. The response
     * handler replaces or extends data and updates load-more and the empty view.
     */
    private void getdata() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("e.offset", pageNo);
        map.put("e.pageSize", 15);
        map.put("e.accountId", UserLoginState.getUserInfo().id);
        map.put("e.shopId", UserLoginState.getUserInfo().shopId);

        RequestEntity requestEntity = new RequestEntity(URLUtils.SHOW_MY_FAVORITES, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
            @Override
            public void onRequestPrepared() {
                super.onRequestPrepared();
            }

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                // Runs first so the refresh/load guard is cleared before the list is rebuilt.
                loadComplete();
                String dataJsonString = JsonUtil.getJsonValueByKey(result, "data");
                String res = JsonUtil.getJsonValueByKey(dataJsonString, "list");
                // Page 1 replaces the list, so a refresh also drops any ticks; later pages append.
                if (pageNo == 1) {
                    data = JsonUtil.toObjectList(res, Product.class);
                } else {
                    data.addAll(JsonUtil.toObjectList(res, Product.class));
                }

                int totalCount = Integer.parseInt(JsonUtil.getJsonValueByKey(dataJsonString, "total"));

                // For example, with a total of 32, pages 1 and 2 give 15 and 30 items and keep
                // load-more on; page 3 brings 32 and turns it off.
                if (data != null && data.size() >= totalCount) {
                    xPullView.setPullLoadEnable(false);
                } else {
                    xPullView.setPullLoadEnable(true);
                }

                if (data == null || data.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // Both adapters get the new list, so switching layout shows the same products
                // without another request.
                contentAdapter.notifyDataSetChanged(data);
                contentGridAdapter.notifyDataSetChanged(data);
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                loadComplete();
                // A failed page is asked for again by the next load-more; page 1 while no list
                // has loaded.
                if (pageNo > 1 || data == null) {
                    // For example, a failed page 3 sets pageNo back to 2, so the next load-more
                    // asks for page 3 again. A failed first load with no list leaves it at 0, so
                    // the next load-more asks for page 1.
                    pageNo--;
                }
                if (data == null || data.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        apiCaller.call(requestEntity, context);
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is in flight; otherwise it restarts from page 1.
        if (!isReflash) {
            isReflash = true;
            pageNo = 1;
            getdata();
        }
    }

    @Override
    public void onLoadMore() {
        // Ignored while a request is in flight, so two quick pulls cannot skip a page.
        if (!isReflash) {
            isReflash = true;
            // The page number advances before the request is sent, so the response handler sees
            // the page it asked for; page 2 or later appends instead of replacing.
            pageNo++;
            getdata();
        }
    }

    /**
     * True from the moment a request is started until its response, success or failure, reaches
     * loadComplete.
     */
    boolean isReflash = false;

    /**
     * Clears the guard and stops both pull indicators, whichever gesture started the load.
     */
    protected void loadComplete() {
        isReflash = false;
        xPullView.stopRefresh();
        xPullView.stopLoadMore();
    }

    @Override
    public void onLowMemory() {
        addCarAnim.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onItemClick(View v, ImageView imgview, int position) {

        // In edit mode a tap toggles the product's tick. Unticking clears the select-all state,
        // but ticking the last unticked product does not set it.
        if (isEdit) {
            if (!data.get(position).isCheck.equals("1")) {
                data.get(position).isCheck = "1";
            } else {
                data.get(position).isCheck = "0";
                if (isCheckAll) {
                    isCheckAll = false;
                    checkAllTv.setText("全选");
                }
            }

            contentAdapter.notifyDataSetChanged(data);
        } else {
            Intent intent;
            // The cart button inside a row adds that product to the cart and animates its image. A
            // tap anywhere else in the row opens the product detail screen.
            if (v.getId() == R.id.category_content_list_item_shoppingCart) {
                if (addShoppingCart == null)
                    addShoppingCart = new AddShoppingCart();
                addShoppingCart.AddCart(ShoppingCartTotalTv, context,
                        data.get(position).id, 1, 1);
                addCarAnim.doAnim(imgview);
            } else {
                intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("productId", data.get(position).id);
                intent.putExtra("catalogID", data.get(position).catalogID);
                context.startActivity(intent);
            }
        }
    }

}
