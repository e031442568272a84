/*
 * Relays connectivity broadcasts to a callback. The constructor registers the receiver on the
 * given Context, onReceive passes the currently active NetworkInfo to Ischange, and
 * destoryBroadcast unregisters it. destoryBroadcast should be called exactly once, before that
 * Context goes away.
 */
package com.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听网络连接变化
 * 
 */
public class NetWorkChangeListener extends BroadcastReceiver {

	private NetWorkChangeListenering netWorkChangeListenering;

	private Context context;

	public NetWorkChangeListener(Context context,
			NetWorkChangeListenering netWorkChangeListenering) {
		this.context = context;
		this.netWorkChangeListenering = netWorkChangeListenering;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registration happens here, so callbacks can arrive as soon as the object exists.
		context.registerReceiver(this, filter);

	}

	public interface NetWorkChangeListenering {
		void Ischange(NetworkInfo info);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// This is null when no network is active, and it is passed on as null.
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			netWorkChangeListenering.Ischange(netInfo);
		}
	}

	public void destoryBroadcast() {
		context.unregisterReceiver(this);
	}

}
