/*
 * Collects invoice settings: a title typed by the user, a type (1 or 2) and a content kind (1 or
 * 2), each picked from a pair of rows. Each pair is shown by toggling the selected state of its
 * text and icon views together, while invoiceType and invoiceContent hold the choice as numbers.
 * Confirm packs the three values into one "title" extra joined by "&&" and returns result code 12.
 * The "no" button returns code 12 with an empty intent.
 */
package com.velmerex.order;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeza.SkinableActivity;
import com.util.ToastUtil;
import com.velmerex.R;

public class InvoiceActivity extends SkinableActivity implements View.OnClickListener {
	/**
	 * Both start at 1 to match the rows marked selected in initView. Changing a default means
	 * changing those setSelected calls as well.
	 */
	private int invoiceContent = 1;
	private int invoiceType = 1;
	private EditText titleEdit;
	private TextView invoiceType1;
	private TextView invoiceType2;
	private TextView invoiceContent1;
	private TextView invoiceContent2;
	private ImageView invoiceTypeico1;
	private ImageView invoiceTypeico2;
	private ImageView invoiceContentico1;
	private ImageView invoiceContentico2;

	@Override
	protected void changeSkin() {

	}

	@Override
	public void setView() {
		setContentView(R.layout.yb_mine_order_invoice);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_name)).setText("发票设置");
		titleEdit=(EditText) findViewById(R.id.order_detail_invoice_title);
		invoiceType1=(TextView) findViewById(R.id.order_detail_invoiceType1_tv);
		invoiceType2=(TextView) findViewById(R.id.order_detail_invoiceType2_tv);
		invoiceContent1=(TextView) findViewById(R.id.order_detail_invoiceContent1_tv);
		invoiceContent2=(TextView) findViewById(R.id.order_detail_invoiceContent2_tv);
		invoiceTypeico1=(ImageView) findViewById(R.id.order_detail_invoiceType1_ico);
		invoiceTypeico2=(ImageView) findViewById(R.id.order_detail_invoiceType2_ico);
		invoiceContentico1=(ImageView) findViewById(R.id.order_detail_invoiceContent1_ico);
		invoiceContentico2=(ImageView) findViewById(R.id.order_detail_invoiceContent2_ico);
		// The first option of each pair starts selected, and its text and icon views are set
		// together.
		invoiceTypeico1.setSelected(true);
		invoiceType1.setSelected(true);
		invoiceTypeico2.setSelected(false);
		invoiceType2.setSelected(false);
		invoiceContent1.setSelected(true);
		invoiceContentico1.setSelected(true);
		invoiceContentico2.setSelected(false);
		invoiceContent2.setSelected(false);

	}

	@Override
	public void setListener() {
		findViewById(R.id.order_detail_invoiceType1).setOnClickListener(this);
		findViewById(R.id.order_detail_invoiceType2).setOnClickListener(this);
		findViewById(R.id.order_detail_invoiceContent1).setOnClickListener(this);
		findViewById(R.id.order_detail_invoiceContent2).setOnClickListener(this);
		findViewById(R.id.order_detail_invoice_btn_define).setOnClickListener(this);
		findViewById(R.id.order_detail_invoice_btn_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case selects one row of a pair and clears the other, then records the number, so
		// exactly one option per pair is marked.
		case R.id.order_detail_invoiceType1:
			invoiceTypeico1.setSelected(true);
			invoiceType1.setSelected(true);
			invoiceTypeico2.setSelected(false);
			invoiceType2.setSelected(false);
			invoiceType=1;
			break;
		case R.id.order_detail_invoiceType2:
			invoiceTypeico1.setSelected(false);
			invoiceType1.setSelected(false);
			invoiceTypeico2.setSelected(true);
			invoiceType2.setSelected(true);
			invoiceType=2;
			break;
		case R.id.order_detail_invoiceContent1:
			invoiceContent1.setSelected(true);
			invoiceContentico1.setSelected(true);
			invoiceContentico2.setSelected(false);
			invoiceContent2.setSelected(false);
			invoiceContent=1;
			break;
		case R.id.order_detail_invoiceContent2:
			invoiceContent1.setSelected(false);
			invoiceContentico1.setSelected(false);
			invoiceContentico2.setSelected(true);
			invoiceContent2.setSelected(true);
			invoiceContent=2;
			break;
		case R.id.order_detail_invoice_btn_define:
			String title=titleEdit.getText().toString().trim();
			// Because of the trim, a title made only of spaces is refused and the screen stays
			// open. The break leaves the switch without setting a result.
			if(title.equals("")){
				ToastUtil.showToast(context, "发票抬头不能为空");
				break;
			}
			// For example, title "ABC" with type 2 and content 1 gives "ABC&&2&&1".
			title=title+"&&"+invoiceType+"&&"+invoiceContent;
			Intent intent=new Intent();
			intent.putExtra("title", title);
			setResult(12, intent);
			finish();
			break;
		case R.id.order_detail_invoice_btn_no:
			// The caller gets the same code 12 as on confirm, but without a "title" extra, which
			// is how the two cases can be told apart.
			setResult(12, new Intent());
			finish();
			break;

		default:
			break;
		}
	}

}
