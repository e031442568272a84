// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which cannot be had here.
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
}
