/*
 * Stands in for Xiaomi's push SDK (com.xiaomi.mipush.sdk.MiPushClient), which no public registry
 * serves. Registering does nothing: no push messages arrive.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static void registerPush(Context context, String appId, String appKey) {
	}
}
