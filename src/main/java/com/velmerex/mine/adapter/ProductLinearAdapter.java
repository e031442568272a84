/*
 * Binds products into a vertical list of ProductViewHolder rows and supports an edit mode for
 * selection. Data arrives through notifyDataSetChanged(List). setEdit switches every row between
 * showing a checkbox and showing the cart icon, then redraws the list. Each bind chooses the VIP
 * or regular price from the login state, writes it into both the unit description and the price
 * view, and loads the product image at the fetcher's default size.
 */
package com.velmerex.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.imageUtils.ImageFetcher;
import com.view.MyItemClickListener;
import com.velmerex.R;
import com.velmerex.login.IsLogin;
import com.velmerex.login.UserLoginState;
import com.velmerex.product.Bean.Product;

import java.util.List;

public class ProductLinearAdapter<T> extends RecyclerView.Adapter<ProductViewHolder> {

    public List<Product> mDatas;
    public ImageFetcher mImageFetcher;
    private MyItemClickListener mItemClickListener;
    private Context context;
    /**
     * When true, rows show a checkbox that reflects each product's isCheck value in place of the
     * cart icon.
     */
    private boolean isEdit;

    public ProductLinearAdapter(ImageFetcher imageFetcher, Context context) {
        this.mImageFetcher = imageFetcher;
        this.context = context;
    }

    public void notifyDataSetChanged(List<Product> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Set this before rows are created, because each holder keeps the listener it was given at
     * creation.
     */
    public void setOnItemClickListener(MyItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = View.inflate(viewGroup.getContext(),
                R.layout.yb_product_item, null);
        return new ProductViewHolder(v, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder mHolder, int i) {
        mHolder.productNameTv.setText(mDatas.get(i).name);
        mHolder.productDescTv.setText(mDatas.get(i).introduce);
        if (IsLogin.isLogin(context) && UserLoginState.getUserInfo().isVip.equals("1")) {
            mHolder.unitDescTv.setText("每" + mDatas.get(i).unit + mDatas.get(i).vipPrice + "元");
            // An HTML font tag renders the unit suffix in a separate colour: darker (#363636) in
            // the VIP branch and lighter (#787878) in the regular branch.
            mHolder.productPriceTv.setText(Html.fromHtml("￥" + mDatas.get(i).vipPrice + " <font color=\"#363636\">元/" + (mDatas.get(i).unit) + "</font>"));
        } else {
            mHolder.unitDescTv.setText("每" + mDatas.get(i).unit + mDatas.get(i).price + "元");
            mHolder.productPriceTv.setText(Html.fromHtml("￥" + mDatas.get(i).price + " <font color=\"#787878\">元/" + (mDatas.get(i).unit) + "</font>"));
        }
        if(isEdit){
            mHolder.checkBox.setVisibility(View.VISIBLE);
            mHolder.shoppingCartIco.setVisibility(View.GONE);
            // The checked state is rewritten on every bind in edit mode, because a recycled row
            // may still carry another product's state; only "1" counts as checked.
            if(mDatas.get(i).isCheck.equals("1")){
                mHolder.checkBox.setChecked(true);
            }else{
                mHolder.checkBox.setChecked(false);
            }
        }else{
            // Outside edit mode the checkbox is hidden, so any stale checked state on a recycled
            // row stays out of sight.
            mHolder.checkBox.setVisibility(View.GONE);
            mHolder.shoppingCartIco.setVisibility(View.VISIBLE);
        }


        mImageFetcher.loadImage(mDatas.get(i).picture, mHolder.productIco);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return mDatas == null ? 0 : mDatas.size();
    }

}
