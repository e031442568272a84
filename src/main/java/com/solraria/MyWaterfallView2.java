/*
 * A FrameLayout that wraps a swipe container around a staggered grid, built from a second layout
 * and without a colour scheme. It is declared as both IXListViewListener and the swipe layout's
 * OnRefreshListener. Its onRefresh and onLoadMore forward to the host's XListViewListener. Besides
 * the swipe layout it keeps an XPullView reference; stopRefresh and setPullLoadEnable act on that
 * reference only when it is non-null.
 */
package com.solraria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.view.IXListViewListener;
import com.view.XPullView;

import yb.lib.R;

public class MyWaterfallView2 extends FrameLayout implements IXListViewListener, SwipeRefreshAndLoadLayout2.OnRefreshListener
{
	private Context context;
	public StaggeredGridView mListView;
	private SwipeRefreshAndLoadLayout2 swipeLayout;
    private XPullView xPullView;
	private XListViewListener xlListViewListener;
	public View loadFaildView;

    public MyWaterfallView2(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public MyWaterfallView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MyWaterfallView2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init()
    {

        // attachToRoot is true, which adds the inflated views under this frame so findViewById on
        // this finds the swipe layout.
        View v = LayoutInflater.from(context).inflate(R.layout.mywaterfall_layout2, this, true);
        swipeLayout = (SwipeRefreshAndLoadLayout2) this.findViewById(R.id.swipe_refresh);
        // Registering here routes the swipe layout's refresh and load-more gestures into onRefresh
        // and onLoadMore below.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setmMode(SwipeRefreshAndLoadLayout2.Mode.BOTH);
        mListView = (StaggeredGridView) v.findViewById(R.id.StaggeredGridViewId);
        mListView.setFastScrollEnabled(false);
    }
    
    public void setColumnCount(int count){
    	// This check is needed because destoryView sets mListView to null.
    	if(mListView != null){
    		mListView.setColumnCount(count);
    	}
    }
    
	public void setXListListener(XListViewListener xListViewListener)
	{
		xlListViewListener = xListViewListener;
	}
      
    public void loadFailed(){
    	loadFaildView.setVisibility(View.VISIBLE);
    }
    
    public void loadSuccess(){
    	loadFaildView.setVisibility(View.GONE);
    }
    
    
    public void setAdapter(BaseAdapter adapter){
    	// Notifying right after attaching makes the grid draw the adapter's current items at once;
    	// a null adapter throws here.
    	mListView.setAdapter(adapter);
    	adapter.notifyDataSetChanged();
    }
    
    public void notifyDataSetChanged(BaseAdapter adapter){
    	if(adapter != null){
    		adapter.notifyDataSetChanged();
    	}
    }
    
    public void destoryView()
    {
    	mListView.destroyDrawingCache();
    	mListView = null;
    }
    
    public void stopRefresh(){
    	// Both indicators are reset independently, and each null check turns the call into a no-op
    	// for a reference that is not set.
    	if(xPullView != null){
    		xPullView.stopRefresh();
    	}
    	if(swipeLayout != null){
    		swipeLayout.setRefreshing(false);
    	}
    }
    
    public void setPullLoadEnable(boolean isEnable){
    	// This only forwards to the pull view; the swipe layout's mode set in init is left
    	// unchanged.
    	if(xPullView != null){
    		xPullView.setPullLoadEnable(isEnable);
    	}
    }
    
	@Override
	public void onRefresh()
	{
		// Nothing happens until setXListListener has supplied a listener.
		if(xlListViewListener != null){
			xlListViewListener.onRefresh();
		}
	}
	@Override
	public void onLoadMore()
	{
		if(xlListViewListener != null){
			xlListViewListener.onLoadMore();
		}
	}
	public interface XListViewListener
	{
		public void onRefresh();
		public void onLoadMore();
	}
}
