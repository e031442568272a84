package com.view.recycleView.listener;

/**
 * Receives a RefreshRecycleView's pull down (refresh) and its scroll to the end (next page).
 */
public interface OnBothRefreshListener
{
	public void onRefresh();

	public void onLoadMore();
}
