// Stands in for the AMap location SDK (com.amap.api.location), which no registry serves.
// The device's position is not worked out here: it reports the last position that Android's
// LocationManager knows, on the main thread, or error code 12 when there is none.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private Context context;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(lastLocation());
			}
			if (!option.onceLocation) {
				handler.postDelayed(this, option.interval);
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		handler.removeCallbacks(locate);
		handler.post(locate);
	}

	public void stopLocation() {
		handler.removeCallbacks(locate);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation lastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return new AMapLocation(location);
				}
			}
		} catch (SecurityException e) {
			// 没有定位权限
		}
		AMapLocation failed = new AMapLocation("");
		failed.setErrorCode(12);
		failed.setErrorInfo("无法获取位置");
		return failed;
	}
}
