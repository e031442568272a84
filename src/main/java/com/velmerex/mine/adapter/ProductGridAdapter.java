/*
 * Binds a list of products into a grid of HotProductViewHolder rows. Callers supply data through
 * notifyDataSetChanged(List), which replaces the list and redraws it. The click listener must be
 * set before rows are created, because onCreateViewHolder gives each new holder the listener
 * current at that moment. Each bind chooses the VIP or regular price from the login state and asks
 * the ImageFetcher for a square image of a precomputed size.
 */
package com.velmerex.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.imageUtils.ImageFetcher;
import com.util.Utils;
import com.view.MyItemClickListener;
import com.velmerex.R;
import com.velmerex.login.IsLogin;
import com.velmerex.login.UserLoginState;
import com.velmerex.product.Bean.Product;

import java.util.List;

public class ProductGridAdapter<T> extends RecyclerView.Adapter<HotProductViewHolder> {

    public List<Product> mDatas;
    public ImageFetcher mImageFetcher;
    /**
     * Side length of the square image request, computed once in the constructor and used for every
     * row.
     */
    private int width;
    private MyItemClickListener mItemClickListener;
    private Context context;

    public ProductGridAdapter(ImageFetcher imageFetcher, Context context) {
        this.mImageFetcher = imageFetcher;
        this.context = context;
        int screenPadding = 30;
        float density = Utils.getDensity(context);
        // Screen width in density-independent units, minus 30, truncated to int and then halved
        // for two columns; for example, 1080 px at density 3 gives (360 - 30) / 2 = 165.
        width = (int) (Utils.getDisplayWidth(context) / density - screenPadding) / 2;
    }

    /**
     * Only holders created after this call get the new listener; holders that already exist keep
     * the one they were built with.
     */
    public void setOnItemClickListener(MyItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void notifyDataSetChanged(List<Product> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public HotProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = View.inflate(viewGroup.getContext(),
                R.layout.yb_product_item2, null);
        return new HotProductViewHolder(v, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(HotProductViewHolder mHolder, int i) {
        mHolder.productNameTv.setText(mDatas.get(i).name);
        mHolder.productDescTv.setText(mDatas.get(i).introduce);
        // When unit is null, the view is emptied so a recycled row shows no earlier unit.
        if (mDatas.get(i).unit != null) {
            mHolder.productUnitTv.setText("元/" + mDatas.get(i).unit);
        } else {
            mHolder.productUnitTv.setText("");
        }
        // The VIP price is used only when the user is logged in and the stored user info's isVip
        // equals "1"; otherwise the regular price is shown.
        if(IsLogin.isLogin(context)&&UserLoginState.getUserInfo().isVip.equals("1")){
            mHolder.productPriceTv.setText("￥"+mDatas.get(i).vipPrice);
        }else {
            mHolder.productPriceTv.setText("￥"+mDatas.get(i).price);
        }
        mImageFetcher.loadImage(mDatas.get(i).picture, mHolder.productIco, width, width);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return mDatas == null ? 0 : mDatas.size();
    }

}
