/*
 * Caches the views of one grid product row and passes clicks to a shared listener. A click on the
 * whole row and a click on the cart icon both reach onClick. onClick passes the clicked view, the
 * product image and the adapter position, so the listener can tell the two cases apart by the view
 * it receives.
 */
package com.velmerex.mine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.view.MyItemClickListener;
import com.velmerex.R;

class HotProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ImageView productIco, shoppingCartIco;
    TextView productNameTv, productPriceTv, productUnitTv, productDescTv;
    private MyItemClickListener mListener;

    public HotProductViewHolder(View v, MyItemClickListener listener) {
        super(v);
        productIco = (ImageView) v.findViewById(R.id.category_content_list_item_ico);
        shoppingCartIco = (ImageView) v.findViewById(R.id.category_content_list_item_shoppingCart);
        productNameTv = (TextView) v.findViewById(R.id.category_content_list_item_name);
        productPriceTv = (TextView) v.findViewById(R.id.category_content_list_item_price);
        productUnitTv = (TextView) v.findViewById(R.id.category_content_list_item_unit);
        productDescTv = (TextView) v.findViewById(R.id.category_content_list_item_desc);
        mListener = listener;
        v.setOnClickListener(this);
        shoppingCartIco.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When no listener was given at construction, taps on the row and on the cart icon are
        // ignored.
        if (mListener != null) {
            mListener.onItemClick(v, productIco, getPosition());
        }
    }
}
