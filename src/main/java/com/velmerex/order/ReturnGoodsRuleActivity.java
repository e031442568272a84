/*
 * Shows the return and exchange rules and lets the user go on to the return goods screen only
 * after ticking the agreement box. initView fills the title, the HTML-styled note and four
 * numbered rule lines. setListener wires the next button and a checkbox listener that changes the
 * button's background and text colour to match the checked state. onClick checks the box again
 * itself before starting ReturnGoodsActivity.
 */
package com.velmerex.order;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.Test;
import com.obmeza.SkinableActivity;
import com.velmerex.R;

/**
 * 退换货规则
 */
public class ReturnGoodsRuleActivity extends SkinableActivity implements View.OnClickListener {
    private TextView titleTv, contentTv, noteTv;
    private Button nextBtn;
    private CheckBox checkBox;

    @Override
    protected void changeSkin() {
    }

    @Override
    public void setView() {
        setContentView(R.layout.yb_mine_return_goods_rule);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("退换货规则");
        noteTv = (TextView) findViewById(R.id.rule_noteTv);  // 警告
        titleTv = (TextView) findViewById(R.id.rule_title); // 标题
        contentTv = (TextView) findViewById(R.id.rule_content); // 内容
        nextBtn = (Button) findViewById(R.id.rule_next);  //下一步按钮
        checkBox = (CheckBox) findViewById(R.id.rule_checkBox); //check单选框
        titleTv.setText("退换货政策（客服电话 400-000-0000）");
        // Html.fromHtml turns the font tag into a coloured span, so only the 48-hour part is
        // highlighted.
        noteTv.setText(Html.fromHtml("请注意：自客户签收商品算起的<font color=\"#FF4F1B\">48小时</font>内，商品在未经拆封和食用的情况下，如您对我们的商品不满意，我们将提供退换货服务。"));
        // Four lines numbered 1 to 4, each filled by its own Test.getTitle() call.
        contentTv.setText("1." + Test.getTitle() + "\n2." + Test.getTitle() + "\n3." + Test.getTitle() + "\n4." + Test.getTitle());
    }

    @Override
    public void setListener() {
        nextBtn.setOnClickListener(this);
        // The checkbox only changes how the button looks; whether a click goes ahead is decided in
        // onClick.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nextBtn.setBackgroundResource(R.drawable.bg_edit);
                    nextBtn.setTextColor(context.getResources().getColor(R.color.title_bar_text));
                } else {
                    nextBtn.setBackgroundResource(R.drawable.btn_gray);
                    nextBtn.setTextColor(0xff898989);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rule_next:     //点击进入下一个界面
                // A click while the box is unchecked does nothing and shows no message.
                if (checkBox.isChecked()) {
                    Intent intent = new Intent(this, ReturnGoodsActivity.class);
                    startActivity(intent);

                }
                break;

            default:
                break;
        }
    }

}
