/*
 * A FrameLayout that inflates a layout holding a pull-to-refresh container wrapped around a
 * staggered grid, and exposes the grid and a few helpers to its host. Refresh and load-more
 * gestures reach this class because it is the container's OnRefreshListener. From here they are
 * forwarded to the XListViewListener the host set with setXListListener. The host supplies data
 * with setAdapter, ends the spinner with stopRefresh, and calls destoryView when finished; after
 * that, only the null-guarded methods still work.
 */
package com.solraria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import yb.lib.R;

public class MyWaterfallView extends FrameLayout implements SwipeRefreshAndLoadLayout.OnRefreshListener
{
	private BaseAdapter myAdapter;
	private SwipeRefreshAndLoadLayout swipeLayout;
	private Context context;
	public StaggeredGridView mListView;
	private XListViewListener xlListViewListener;
	public View loadFaildView;

    public MyWaterfallView(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public MyWaterfallView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MyWaterfallView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init()
    {

        // attachToRoot is true, so the layout's children become children of this view and the
        // lookups below find them.
        View v = LayoutInflater.from(context).inflate(R.layout.mywaterfall_layout, this, true);
        swipeLayout = (SwipeRefreshAndLoadLayout) this.findViewById(R.id.swipe_refresh);
        // This class is registered as the swipe layout's listener, so its gestures arrive at
        // onRefresh and onLoadMore below.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setmMode(SwipeRefreshAndLoadLayout.Mode.BOTH);
        swipeLayout.setColorScheme(
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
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
    	// Calling notifyDataSetChanged right after attaching makes the grid draw the adapter's
    	// current items at once; a null adapter throws here.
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
    	// This clears only the swipe layout's refreshing state; the grid and adapter are left
    	// untouched.
    	if(swipeLayout != null){
    		swipeLayout.setRefreshing(false);
    	}
    }
    
	@Override
	public void onRefresh()
	{
		// Gestures that arrive before setXListListener has been called are dropped.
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
