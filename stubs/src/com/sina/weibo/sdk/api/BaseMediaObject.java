// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which cannot be had here.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public byte[] thumbData;
	public String dataUrl;
	public int duration;
}
