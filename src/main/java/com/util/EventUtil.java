package com.util;

import de.greenrobot.event.EventBus;

/**
 * 事件总线：onEvent 在发送线程，onEventMainThread 在主线程，onEventAsync 在后台线程收到事件
 */
public class EventUtil {

	public static void register(Object subscriber) {
		if (!EventBus.getDefault().isRegistered(subscriber)) {
			EventBus.getDefault().register(subscriber);
		}
	}

	public static void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	public static void sendEvent(Object event) {
		EventBus.getDefault().post(event);
	}
}
