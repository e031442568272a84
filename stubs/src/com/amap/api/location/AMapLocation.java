// Stands in for the AMap location SDK (com.amap.api.location), which no registry serves.
package com.amap.api.location;

/** A located position, or a failure with a non-zero error code. */
public class AMapLocation extends android.location.Location {
	private int errorCode;
	private String errorInfo = "success";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(android.location.Location location) {
		super(location);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
