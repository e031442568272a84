/*
 * Builds a two-tab pager screen whose tabs each hold a ReturnGoodsFragment loading orders of one
 * type. initView runs the base setup first, then creates both fragments, and only then fills the
 * base title and fragment lists and hands them to initData, so each tab title and page line up by
 * index. isSwipe is cleared before the base setSwipe runs.
 */
package com.velmerex.order;

import android.view.View;
import android.widget.TextView;

import com.base.BaseViewPagerActivity;
import com.util.ToastUtil;
import com.velmerex.R;

/**
 * 退换货申请
 */
public class ReturnGoodsActivity extends BaseViewPagerActivity implements View.OnClickListener {
    private ReturnGoodsFragment returnGoodsFragment, historyFragment;     //可退换货订单、历史换货订单的专用变量

    @Override
    public void setSwipe() {
        // Set before calling the base method so that whatever the base does with isSwipe sees
        // false.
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
        // The fragment sends this number as its e.type request parameter.
        returnGoodsFragment = ReturnGoodsFragment.newInstance(6);  //可退换货订单fragement实例化
        historyFragment = ReturnGoodsFragment.newInstance(8);  //历史换货订单fragement实例化
        setContent();
    }


    private void setContent() {
        horizontalTabView.setCursor(R.drawable.yb_order_cursor);
        horizontalTabView
                .setTextColor(getResources().getColor(R.color.bar_text_normal), getResources().getColor(R.color.bar_text_checked));
        ((TextView) findViewById(R.id.title_name)).setText("退换货申请");
        // Clearing first keeps titles and fragments one-to-one by index even if setContent runs
        // again; the order of the adds decides the tab order.
        baseFragments.clear();
        baseTitles.clear();
        baseTitles.add("可退换货订单");
        baseTitles.add("历史换货订单");
        baseFragments.add(returnGoodsFragment);
        baseFragments.add(historyFragment);
        initData(baseTitles, baseFragments);
        // A limit equal to the tab count (2) keeps the other page's view alive, so returning to a
        // tab does not re-create its view, which would reset it to page 1 and reload.
        baseViewPager.setOffscreenPageLimit(baseTitles.size());
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_text:
                ToastUtil.showToast(context, "退换货");
                break;

            default:
                break;
        }
    }

}
