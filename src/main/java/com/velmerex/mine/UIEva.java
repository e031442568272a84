/*
 * Collects a star rating and an optional text review for each product of one order and submits
 * them together. initView parses the "orderDetail" extra into orderProducts and builds a parallel
 * evaList. MyAdapter renders one row per product, and each row's listeners write its rating and
 * text back into evaList at that row's position. doSubmit turns evaList into a single delimited
 * string and sends it with the user, order and shop ids as a multipart form. On success the
 * activity returns result code 13 and closes.
 */
package com.velmerex.mine;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.MultipartFormEntity;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.view.MyRatingBarEva;
import com.velmerex.R;
import com.velmerex.login.UserLoginState;
import com.velmerex.order.bean.Eva;
import com.velmerex.order.bean.OrderProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIEva extends SkinableActivity implements View.OnClickListener {
    private ListView listView;
    private EditText evaConnentEdit;
    private MyAdapter myAdapter;
    /**
     * Index of the row whose text box was last tapped; getView uses it to decide which rebuilt row
     * takes focus, and starting at 0 gives the first row focus initially.
     */
    private int touchedPosition = 0;
    private List<OrderProduct> orderProducts;
    /**
     * Initialised here so that evaList is an empty list rather than null when initView returns
     * early.
     */
    private List<Eva> evaList = new ArrayList<Eva>();

    @Override
    protected void changeSkin() {

    }

    @Override
    public void setView() {
        setContentView(R.layout.sun_eva);
    }

    @Override
    public void setListener() {
        findViewById(R.id.eva_sumitBtn).setOnClickListener(this);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("评价");
        listView = (ListView) findViewById(R.id.eva_listview);
        evaConnentEdit = (EditText) findViewById(R.id.eva_edit);
        String orderDetail = getIntent().getStringExtra("orderDetail");
        orderProducts = JsonUtil.toObjectList(orderDetail, OrderProduct.class);
        // When the extra cannot be parsed, no adapter is set and evaList stays empty, so the
        // screen shows no rows.
        if (orderProducts == null) {
            return;
        }

        // One Eva per product, in the same order. Position i in evaList and orderProducts
        // always refers to the same product.
        evaList = new ArrayList<Eva>();
        for (OrderProduct e : orderProducts) {
            Eva eva = new Eva();
            eva.productId = e.productID;
            eva.productName = e.productName;
            evaList.add(eva);
        }
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eva_sumitBtn:
                doSubmit();
                break;

            default:
                break;
        }
    }

    private void doSubmit() {
        String comment = "";
        for (Eva e : evaList) {
            if (e.evaContent.equals("")) {
                e.evaContent = " ";
            }
            // Each product adds "productId@@@content@@@rating>>>"; for example id 7 with no text
            // and 4 stars gives "7@@@ @@@4>>>", because blank content was replaced by a single
            // space just above.
            comment += e.productId + "@@@" + e.evaContent + "@@@" + e.evaLeve + ">>>";

            // The segment is appended before this check, but returning discards the whole string,
            // so nothing is sent until every product has a nonzero rating; the toast names the
            // first unrated product.
            if (e.evaLeve == 0) {
                ToastUtil.showToast(context, "请给 " + e.productName + " 评分");
                return;
            }
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // No files are added; the empty map is still set on the entity.
        Map<String, List<String>> fileList=new HashMap<String, List<String>>();

        map.put("e.userId", UserLoginState.getUserInfo().id);
        map.put("e.commentStr",comment);
        map.put("e.orderId",getIntent().getStringExtra("orderId"));
        map.put("e.shopId", UserLoginState.getUserInfo().shopId);

        MultipartFormEntity multipartFormEntity = new MultipartFormEntity(
                URLUtils.ADD_PRODUCT_COMMENT);
        multipartFormEntity.setTextFields(map);
        multipartFormEntity.setFileList(fileList);
        upLoad(multipartFormEntity);
    }

    public void upLoad(MultipartFormEntity multipartFormEntity) {
        multipartFormEntity.setMode(3);
        multipartFormEntity.setOnHttpListener(new DefaultHttpCallback(context) {
            @Override
            public void onRequestPrepared() {
                super.onRequestPrepared("正在保存...");
            }

            @Override
            public void onResponseSuccess(String resultStr) {
                super.onResponseSuccess(resultStr);
                ToastUtil.showToast(UIEva.this.context, "评论成功");
                // Result code 13 is handed back to the caller before the screen closes.
                setResult(13);
                finish();
            }

            @Override
            public void onResponseFailed(String resultStr) {
                super.onResponseFailed(resultStr);
            }
        });
        // The callback is read back from the entity's mOnHttpListener field, so setOnHttpListener
        // must run before this line.
        ApiCaller apiCaller = new ApiCaller(multipartFormEntity.mOnHttpListener);
        apiCaller.call(multipartFormEntity, context);
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // orderProducts and evaList have the same size, so a position from this adapter is a
            // valid index into both lists.
            return orderProducts.size();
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
            // A new row is inflated on every call and convertView is ignored, so listeners never
            // pile up on a recycled view and no row shows another product's state.
            convertView = LayoutInflater.from(context).inflate(R.layout.sun_eva_item, null);
            TextView productName = (TextView) convertView.findViewById(R.id.eva_productName);
            final EditText evaContentEdit = (EditText) convertView.findViewById(R.id.eva_edit);
            MyRatingBarEva myRatingBarEva=(MyRatingBarEva)convertView.findViewById(R.id.eva_ratingbarId);
            myRatingBarEva.setStarDrawable(R.drawable.v3_icon_star_off, R.drawable.yb_eva_front_bg);
            myRatingBarEva.setStarAttribute(5, 25, 5);
            // Saved state is restored before the listeners are attached, so these calls do not
            // write back into evaList.
            myRatingBarEva.setStar(evaList.get(position).evaLeve);
            evaContentEdit.setText(evaList.get(position).evaContent);
            productName.setText(orderProducts.get(position).productName);

            evaContentEdit.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The position is recorded when the finger lifts, and onTouch returns
                        // false so the EditText still handles the touch itself.
                        touchedPosition = position;
                    }
                    return false;
                }
            });

            // Rows are rebuilt on every layout pass, so this gives focus back to the box the user
            // last tapped instead of leaving it on another row.
            if (touchedPosition==position){
                evaContentEdit.requestFocus();
            }else {
                evaContentEdit.clearFocus();
            }

            myRatingBarEva.setRatingListener(new MyRatingBarEva.RatingListener() {
                @Override
                public void ratingBack(int rating) {
                    evaList.get(position).evaLeve = rating;
                }
            });
            evaContentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit is stored at once, so the text survives the row being rebuilt when
                    // it scrolls out of view and back.
                    evaList.get(position).evaContent = s.toString();
                }
            });

            return convertView;
        }
    }
}
