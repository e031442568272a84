/*
 * Checks that JsonUtil maps JSON to an Order and reads single values by key, including the
 * missing-key and bad-input cases.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velmerex.order.bean.Order;

import org.junit.Test;

public class JsonUtilTest {

	/** A nested list sent for a String field arrives as its JSON text, as Order.setOrderDetail reads it. */
	@Test
	public void nestedListInAStringFieldIsKeptAsJson() {
		Order order = JsonUtil.toObject("{\"id\":7,\"orderdetail\":[{\"productName\":\"香蕉\"},{\"productName\":\"挂面\"}]}", Order.class);
		order.setOrderDetail();
		// The numeric JSON id 7 arrives in the String field as the text "7".
		assertEquals("7", order.id);
		assertEquals(2, order.orderProducts.size());
		assertEquals("挂面", order.orderProducts.get(1).productName);
	}

	@Test
	public void valuesByKey() {
		String answer = "{\"resultCode\":0,\"data\":{\"total\":12,\"list\":[]}}";
		assertEquals("0", JsonUtil.getJsonValueByKey(answer, "resultCode"));
		// A nested object comes back as JSON text, so it can be passed to the same lookup again.
		assertEquals("12", JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(answer, "data"), "total"));
		// A key that is absent gives null when no default is passed.
		assertNull(JsonUtil.getJsonValueByKey(answer, "message"));
		// Input that is not JSON gives the default passed as the third argument.
		assertEquals("", JsonUtil.getJsonValueByKey("not json", "data", ""));
	}
}
