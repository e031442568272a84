/*
 * Tests the checkout flow: the cart screen submits to OrderSumitActivity, which collects a
 * delivery time from DataTimePicker, an invoice from InvoiceActivity and a payment type from
 * PayTypeChoseActivity, then posts the order and opens OrderPayActivity. choose runs each started
 * chooser in Robolectric, lets the test act on it, and feeds its result back into the caller, so
 * the caller's result handling runs as on a device. The final assertions read the created order
 * back from the server, check that each choice reached it, and check that the cart was emptied.
 */
package com.velmerex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.velmerex.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.CartOrderSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class OrderSumitActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void login() {
		CartOrderSupport.login(server);
	}

	private static Intent next(Activity activity) {
		Intent[] next = new Intent[1];
		// Stores the polled intent through the array and waits, because the next screen starts
		// only after a server reply.
		ServerRule.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the screen that caller started, lets act choose, and hands its result back to caller. */
	private static <T extends Activity> void choose(Activity caller, Class<T> cls, java.util.function.Consumer<T> act) {
		// Each call takes the next started activity, so choose must follow the click that starts
		// cls, with no other start in between.
		Intent started = shadowOf(caller).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, started).setup().get();
		act.accept(screen);
		// The chooser must have finished itself; its result code and intent are then replayed into
		// caller.
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * Turns the wheel as a person does, through the next hour to the given one: the picker opens
	 * at the clock's hour, and only a change runs its listener.
	 */
	private static void turnTo(TimePicker picker, int hour) {
		picker.setCurrentHour(hour + 1);
		picker.setCurrentHour(hour);
	}

	@Test
	public void deliveryHoursKeepTheEndAfterTheStart() {
		DataTimePicker picker = Robolectric.buildActivity(DataTimePicker.class).setup().get();
		TimePicker start = picker.findViewById(R.id.tpPicker);
		TimePicker end = picker.findViewById(R.id.tpPicker2);
		// an end before the start left at its opening hour goes past it (at 23 both stay on 23)
		int hour = start.getCurrentHour();
		// Math.max keeps the target at 0 when the clock reads 0, and Math.min caps the expected
		// end at 23: opening at 14, turning end to 13 moves it to 15.
		turnTo(end, Math.max(hour - 1, 0));
		assertEquals(Math.min(hour + 1, 23), (int) end.getCurrentHour());
		// an end before a chosen start goes one hour past it
		turnTo(start, 10);
		turnTo(end, 5);
		picker.findViewById(R.id.data_picker_btn).performClick();
		// With start at 10 and end turned to 5, end becomes 11, and confirming returns
		// "10:00-11:00" in the time extra.
		assertEquals("10:00-11:00", shadowOf(picker).getResultIntent().getStringExtra("time"));
	}

	@Test
	public void submitsTheOrderFromTheCartAndOpensPayment() {
		// Product 101 twice and product 106 once total 94.60, which the summary, the created order
		// and the pay intent must all show.
		CartOrderSupport.cartLine(server, "101", 2);
		CartOrderSupport.cartLine(server, "106", 1);
		CartOrderSupport.defaultAddress(server);
		ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		ListView cartList = cart.findViewById(R.id.base_listview_listviewId);
		ServerRule.waitFor(() -> cartList.getAdapter().getCount() == 2);
		cart.findViewById(R.id.mine_order_shoppingcar_sumitBtn).performClick();

		OrderSumitActivity activity = Robolectric.buildActivity(OrderSumitActivity.class, next(cart)).setup().get();
		ListView list = activity.findViewById(R.id.base_listview_listviewId);
		View head = list.getAdapter().getView(0, null, list);
		assertEquals(3, list.getAdapter().getCount()); // the form and two lines
		assertTrue(((TextView) activity.findViewById(R.id.mine_order_shoppingcar_totalCount)).getText().toString().contains("94.60"));
		// The default address loads after setup, so the header's address block is waited on before
		// the name is read.
		ServerRule.waitFor(() -> head.findViewById(R.id.sumit_order_address_Layout).getVisibility() == View.VISIBLE);
		assertEquals("张三", ((TextView) head.findViewById(R.id.sumit_order_address_name)).getText().toString());
		activity.findViewById(R.id.right_image).performClick(); // cards
		View card = list.getAdapter().getView(1, null, list);
		assertEquals("红富士苹果", ((TextView) card.findViewById(R.id.mine_order_shoppingcar_prodectName)).getText().toString());

		head.findViewById(R.id.order_detail_orderTime).performClick();
		choose(activity, DataTimePicker.class, picker -> {
			// Start 9 and end 11 give a send time ending in " 09:00-11:00"; the part before it is
			// not checked.
			turnTo(picker.findViewById(R.id.tpPicker), 9);
			turnTo(picker.findViewById(R.id.tpPicker2), 11);
			picker.findViewById(R.id.data_picker_btn).performClick();
		});
		String sendTime = ((TextView) head.findViewById(R.id.order_detail_orderTimeTv)).getText().toString();
		assertTrue(sendTime, sendTime.endsWith(" 09:00-11:00"));
		head.findViewById(R.id.order_detail_invoiceLayout).performClick();
		choose(activity, InvoiceActivity.class, invoice -> {
			((EditText) invoice.findViewById(R.id.order_detail_invoice_title)).setText("厦门某公司");
			invoice.findViewById(R.id.order_detail_invoiceContent2).performClick();
			invoice.findViewById(R.id.order_detail_invoice_btn_define).performClick();
		});
		head.findViewById(R.id.order_detail_payType).performClick();
		// Choosing WeChat is stored on the order as payType "1", and the second invoice-content
		// option as "2".
		choose(activity, PayTypeChoseActivity.class, payType -> payType.findViewById(R.id.pay_type_weixin).performClick());
		activity.findViewById(R.id.mine_order_shoppingcar_sumitOrder).performClick();

		Intent pay = next(activity);
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		JsonObject order = server.server().data().find("orders", pay.getStringExtra("orderId"));
		assertEquals(pay.getStringExtra("orderNo"), order.get("orderNo").getAsString());
		assertEquals("n", order.get("paystatus").getAsString());
		assertEquals("0", order.get("status").getAsString());
		assertEquals("94.60", order.get("amount").getAsString());
		assertEquals("1", order.get("payType").getAsString());
		assertEquals("厦门某公司", order.get("invoiceHeader").getAsString());
		assertEquals("2", order.get("invoiceContent").getAsString());
		assertEquals(2, order.getAsJsonArray("orderdetail").size());
		// The distribution time saved in ordership must equal the text the form showed.
		assertEquals(sendTime, order.getAsJsonObject("ordership").get("distributionTime").getAsString());
		assertEquals(CartOrderSupport.USER_ID, order.get("userId").getAsString());
		// Submitting empties the server cart and sets result code 12 for the caller.
		assertEquals(0, CartOrderSupport.cartSize(server));
		assertEquals("94.60", pay.getStringExtra("amount"));
		assertEquals(12, shadowOf(activity).getResultCode());
	}
}
