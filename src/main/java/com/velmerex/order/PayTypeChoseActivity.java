/*
 * Lets the user choose one of three payment options and returns the choice only as the activity
 * result code: 1, 2 or 3, one for each option view. No data intent is attached, so the caller
 * turns the code into its own payment type.
 */
package com.velmerex.order;

import android.view.View;
import android.widget.TextView;

import com.obmeza.SkinableActivity;
import com.velmerex.R;

public class PayTypeChoseActivity extends SkinableActivity implements View.OnClickListener {

    @Override
    protected void changeSkin() {
        
    }

    @Override
    public void setView() {
        setContentView(R.layout.yb_pay_type_layout);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("选择支付方式");
    }

    @Override
    public void setListener() {
        findViewById(R.id.pay_type_zhifubao).setOnClickListener(this);
        findViewById(R.id.pay_type_weixin).setOnClickListener(this);
        findViewById(R.id.pay_type_huodaofukuang).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_type_zhifubao:
                setResult(1);
                break;
            case R.id.pay_type_weixin:
                setResult(2);
                break;
            case R.id.pay_type_huodaofukuang:
                setResult(3);
                break;
        }
        finish();
    }

}
