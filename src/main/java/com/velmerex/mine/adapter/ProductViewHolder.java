/*
 * Caches the views of one list product row and passes throttled clicks to a shared listener. A
 * click on the row, and on the cart icon when the layout has one, goes through onClick. onClick
 * drops any click that comes within 500 ms of the last accepted one, then passes the view, the
 * product image and the position to the listener.
 */
package com.velmerex.mine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.view.MyItemClickListener;
import com.velmerex.R;

import java.util.Calendar;

class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ImageView productIco, shoppingCartIco;
    TextView productNameTv, productPriceTv, unitDescTv, productDescTv;
    CheckBox checkBox;
    /**
     * Minimum gap, in milliseconds, between two accepted clicks.
     */
    private final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Row and cart clicks share this timestamp, so a cart tap 300 ms after an accepted row tap is
     * dropped; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;
    private MyItemClickListener mListener;
    public ProductViewHolder(View v, MyItemClickListener listener) {
        super(v);
        productIco = (ImageView) v.findViewById(R.id.category_content_list_item_ico);
        shoppingCartIco = (ImageView) v.findViewById(R.id.category_content_list_item_shoppingCart);
        productNameTv = (TextView) v.findViewById(R.id.category_content_list_item_name);
        productPriceTv = (TextView) v.findViewById(R.id.category_content_list_item_price);
        unitDescTv = (TextView) v.findViewById(R.id.category_content_list_item_unitdesc);
        productDescTv = (TextView) v.findViewById(R.id.category_content_list_item_desc);
        checkBox = (CheckBox) v.findViewById(R.id.product_checkBox);
        mListener = listener;
        v.setOnClickListener(this);
        // The cart icon may be missing from the inflated layout, so its listener is attached only
        // when the view is found.
        if(shoppingCartIco!=null){
            shoppingCartIco.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The comparison is strictly greater, so a click exactly 500 ms later is dropped; the
        // timestamp is updated even when no listener is set.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            if (mListener != null) {
                mListener.onItemClick(v, productIco, getPosition());
            }
        }
    }
}
