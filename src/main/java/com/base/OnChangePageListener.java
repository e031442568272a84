/*
 * Callback that receives the index of a newly selected page.
 */
package com.base;

public interface OnChangePageListener
{
	void onChnagePage(int index);
}
