package com.base.event;

/**
 * 后台线程处理的事件：EventBus 在后台线程把它交给 onEventAsync(AnsyEvent)
 */
public class AnsyEvent {
}
