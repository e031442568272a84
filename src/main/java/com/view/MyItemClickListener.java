/*
 * Callback for an item click, carrying the view, an image view and the item's position.
 */
package com.view;

import android.view.View;
import android.widget.ImageView;

public interface MyItemClickListener {
	void onItemClick(View view, ImageView imageView,int position);
}
