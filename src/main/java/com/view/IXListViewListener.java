package com.view;

/**
 * Receives the gestures of an XPullView: a pull down past the header asks for a refresh, a pull up
 * at the end of the list (or a tap on the footer) asks for the next page.
 */
public interface IXListViewListener
{
	public void onRefresh();

	public void onLoadMore();
}
