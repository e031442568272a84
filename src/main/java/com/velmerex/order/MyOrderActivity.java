/*
 * Shows the user's orders as four tabs with swiping turned off, each tab a MyOrderFragment built
 * with a different order-type code (0, 3, 4, 5) that the fragment sends to the server. initView
 * creates the fragments, and setContent hands titles and fragments to the base pager's initData in
 * matching order. The public isrefresh flag is set by a fragment after it changes an order's
 * status; the next page change reloads the completed tab once and clears the flag.
 */
package com.velmerex.order;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.base.BaseViewPagerActivity;
import com.base.OnChangePageListener;
import com.velmerex.R;

/**
 * @ClassName: MyOrderActivity
 * @Description: 我的订单
 */
public class MyOrderActivity extends BaseViewPagerActivity implements View.OnClickListener, OnChangePageListener {
    private MyOrderFragment ongoingFragment; // 进行中
    private MyOrderFragment completedFragment; // 已完成
    private MyOrderFragment cancelledFragment; // 已取消
    private MyOrderFragment returnedFragment; // 退单
    /**
     * Written by MyOrderFragment after a successful status update and read in onChnagePage.
     */
    public boolean isrefresh;

    @Override
    public void setSwipe() {
        // The flag is set before the base method runs, so the base setup sees swiping as disabled.
        isSwipe = false;
        super.setSwipe();
    }

    @Override
    public void setView() {
        setContentView(R.layout.base_viewpager_layout);
        super.setView();
    }

    @Override
    public void initView() {
        super.initView();
        baseInit();
        // The integer becomes the fragment's orderState, sent as e.type in its list request.
        ongoingFragment = MyOrderFragment.newInstance(0);
        completedFragment = MyOrderFragment.newInstance(3);
        cancelledFragment = MyOrderFragment.newInstance(4);
        returnedFragment = MyOrderFragment.newInstance(5);
        setContent();
    }

    @SuppressWarnings("deprecation")
    private void setContent() {
        horizontalTabView.setCursor(R.drawable.yb_order_cursor);
        horizontalTabView.setTextColor(getResources().getColor(R.color.bar_text_normal), getResources().getColor(R.color.bar_text_checked));
        ((TextView) findViewById(R.id.title_name)).setText("我的订单");

        // Both lists are cleared first so a repeated call does not append a second set; index i of
        // baseTitles names the fragment at index i of baseFragments.
        baseFragments.clear();
        baseTitles.clear();
        baseTitles.add("进行中");
        baseTitles.add("已完成");
        baseTitles.add("已取消");
        baseTitles.add("退单");

        baseFragments.add(ongoingFragment);
        baseFragments.add(completedFragment);
        baseFragments.add(cancelledFragment);
        baseFragments.add(returnedFragment);
        this.setOnChangePageListener(this);
        initData(baseTitles, baseFragments);
        // The limit equals the tab count (4), so no tab's fragment is torn down when another is
        // shown, and each keeps its loaded list.
        baseViewPager.setOffscreenPageLimit(baseTitles.size());
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.right_text:// 申请退货
            // 跳转至申请退货界面
            Intent intent = new Intent(this, ReturnGoodsActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onChnagePage(int position) {
        // Only the completed tab is reloaded, whichever page is selected, and only once per status
        // change because the flag is reset right after.
        if (isrefresh) {
            completedFragment.onRefresh();
            isrefresh = false;
        }
    }

}
