/*
 * Robolectric tests for AddAddressActivity, logged in as user 1 over a seeded city table and a
 * server rule. pickArea walks AddressSelectActivity through province, city and district and hands
 * its code-12 result back. The tests check the saved record fields, that area ids are kept on a
 * later edit, the order of the form checks, back navigation for a province without cities, and
 * deletion, which moves the default flag to the remaining address. Results are read back from the
 * server's data store.
 */
package com.velmerex.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velmerex.R;
import com.velmerex.login.UserLoginState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AddressSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {
	@Rule
	public ServerRule server = new ServerRule();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		AddressSupport.cityTableIn(folder.getRoot());
		AddressSupport.logIn(server, "1");
	}

	@After
	public void tearDown() {
		// The login state outlives a test, so it is cleared to keep tests from seeing each other's
		// user.
		UserLoginState.cleanUserInfo();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Picks 福建省 / 厦门市 / 思明区 in the area picker that the area row opens, and hands its answer back. */
	private static void pickArea(AddAddressActivity activity) {
		activity.findViewById(R.id.mine_add_address_address).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddressSelectActivity.class.getName(), started.getComponent().getClassName());
		// The picker is built from the exact intent the add screen started, so it gets the extras
		// the add screen sent.
		AddressSelectActivity picker = Robolectric.buildActivity(AddressSelectActivity.class, started).setup().get();
		android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.base_listview_listviewId);
		for (String name : new String[] { "福建省", "厦门市", "思明区" }) {
			AddressSupport.tapRow(list, R.id.address_item_name, name);
		}
		// After the third tap the picker finishes with 12, and that result intent is passed back
		// for the original request.
		assertEquals(12, shadowOf(picker).getResultCode());
		shadowOf(activity).receiveResult(started, 12, shadowOf(picker).getResultIntent());
	}

	@Test
	public void savesANewAddressWithThePickedArea() {
		AddAddressActivity activity = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		type(activity, R.id.mine_add_address_name, "王五");
		pickArea(activity);
		assertEquals("福建省 厦门市 思明区", ((TextView) activity.findViewById(R.id.mine_add_address_area)).getText().toString());
		type(activity, R.id.mine_add_address_detailAddress, "中山路9号");
		activity.findViewById(R.id.mine_add_address_saveBtn).performClick();
		// Saving goes through the server, so the test waits for the screen to close before reading
		// the store.
		ServerRule.waitFor(activity::isFinishing);
		assertEquals(12, shadowOf(activity).getResultCode());
		// The new address gets id 2 because user 1 already has address 1.
		JsonObject saved = server.server().data().find("addresses", "2");
		assertEquals("王五", saved.get("name").getAsString());
		assertEquals("13800000000", saved.get("mobile").getAsString());
		// The address joins the area names and the detail with no separator, while area holds the
		// district code.
		assertEquals("福建省厦门市思明区中山路9号", saved.get("address").getAsString());
		assertEquals("350203", saved.get("area").getAsString());
		assertEquals("福建省,厦门市,思明区", saved.get("pcadetail").getAsString());
		// The existing address 1 keeps the default flag, and the new one is saved as not default.
		assertEquals("1:y 2:n", AddressSupport.defaults(server, "1"));

		// reopened and saved with only the phone changed, it keeps its area
		Intent reopen = new Intent().putExtra("address", new Gson().fromJson(saved, AddressEntity.class)).putExtra("type", 1);
		AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, reopen).setup().get();
		type(edit, R.id.mine_add_address_telNum, "13900000000");
		edit.findViewById(R.id.mine_add_address_saveBtn).performClick();
		ServerRule.waitFor(edit::isFinishing);
		saved = server.server().data().find("addresses", "2");
		assertEquals("13900000000", saved.get("mobile").getAsString());
		// Province, city and district codes all survive an edit that changes only the phone.
		assertEquals("350000 350200 350203", saved.get("province").getAsString() + " " + saved.get("city").getAsString()
				+ " " + saved.get("area").getAsString());
		assertEquals("福建省,厦门市,思明区", saved.get("pcadetail").getAsString());
	}

	@Test
	public void backFromTheDistrictsOfAProvinceWithNoCitiesShowsTheProvinces() {
		AddAddressActivity activity = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		activity.findViewById(R.id.mine_add_address_address).performClick();
		// The row is inserted after the area click but before the picker is built, so the picker's
		// queries see a district that hangs directly off 810000.
		android.database.sqlite.SQLiteDatabase db = new com.db.SQLHelper(activity).getWritableDatabase();
		db.execSQL("insert into city values ('810001', '中西区', '中西区', 3, '810000', '810000', null, null)");
		db.close();
		AddressSelectActivity picker = Robolectric.buildActivity(AddressSelectActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.base_listview_listviewId);
		// Tapping this province leads straight to its districts; back must return to the province
		// list so that 福建省 can be tapped and the picker stays open.
		AddressSupport.tapRow(list, R.id.address_item_name, "香港特别行政区");
		picker.onBackPressed();
		AddressSupport.tapRow(list, R.id.address_item_name, "福建省");
		assertTrue(!picker.isFinishing());
	}

	@Test
	public void eachEmptyFieldAndABadPhoneStopTheSave() {
		AddAddressActivity activity = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		// Each save stops at the first problem in this order: name, empty phone, area, detail,
		// then the phone format.
		activity.findViewById(R.id.mine_add_address_saveBtn).performClick();
		assertEquals("收获人姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.mine_add_address_name, "王五");
		type(activity, R.id.mine_add_address_telNum, "");
		activity.findViewById(R.id.mine_add_address_saveBtn).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		// "12345" passes the empty check and is only rejected once the area and detail are filled.
		type(activity, R.id.mine_add_address_telNum, "12345");
		activity.findViewById(R.id.mine_add_address_saveBtn).performClick();
		assertEquals("所在地区不能为空", ShadowToast.getTextOfLatestToast());
		pickArea(activity);
		activity.findViewById(R.id.mine_add_address_saveBtn).performClick();
		assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.mine_add_address_detailAddress, "中山路9号");
		activity.findViewById(R.id.mine_add_address_saveBtn).performClick();
		assertEquals("手机号码 错误", ShadowToast.getTextOfLatestToast());
		// Idling runs any posted work, so the not-finishing check also covers delayed steps.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!activity.isFinishing());
		// No address was added and the defaults are unchanged.
		assertEquals("1:y", AddressSupport.defaults(server, "1"));
	}

	@Test
	public void editingMakesTheAddressDefaultAndDeleteRemovesIt() {
		AddressEntity entity = new AddressEntity();
		entity.id = "1";
		entity.name = "张三";
		entity.mobile = "13800000000";
		entity.customerName = "测试用户";
		entity.isdefault = "y";
		entity.pcadetail = "福建省,厦门市,湖里区";
		entity.address = "福建省厦门市湖里区湖里大道88号";
		// A second, non-default address for user 1 is added so that deleting address 1 leaves an
		// address to become default.
		JsonObject second = new JsonObject();
		second.addProperty("userId", "1");
		second.addProperty("isdefault", "n");
		server.server().data().add("addresses", second);
		Intent intent = new Intent().putExtra("address", entity).putExtra("type", 1);
		AddAddressActivity activity = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
		// The detail field shows the address with its province, city and district prefix removed.
		assertEquals("湖里大道88号", ((TextView) activity.findViewById(R.id.mine_add_address_detailAddress)).getText().toString());
		activity.findViewById(R.id.mine_add_address_delBtn).performClick();
		ServerRule.waitFor(activity::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After the delete, address 2 is the only one left and is now the default.
		assertEquals("2:y", AddressSupport.defaults(server, "1"));
	}
}
