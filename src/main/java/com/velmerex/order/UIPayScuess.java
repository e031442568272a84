/*
 * Shows the payment result screen with two buttons: one just closes it, and the other opens the
 * order list and then closes this screen, so going back from the order list does not return here.
 */
package com.velmerex.order;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.base.BaseActivity;
import com.velmerex.R;

/**
 * 支付结果界面
 */
public class UIPayScuess extends BaseActivity implements View.OnClickListener {
    @Override
    public void setView() {
        setContentView(R.layout.order_pay_result);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("支付结果");
    }

    @Override
    public void setListener() {
        findViewById(R.id.prder_pay_result_btn1).setOnClickListener(this);
        findViewById(R.id.prder_pay_result_myorderBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prder_pay_result_btn1:
                finish();
                break;
            case R.id.prder_pay_result_myorderBtn:
                Intent intent = new Intent(context, MyOrderActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

}
