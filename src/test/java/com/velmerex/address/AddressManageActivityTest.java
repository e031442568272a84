/*
 * Robolectric tests of the address management screen, run against the local test server from
 * ServerRule. Each test seeds or edits the server's "addresses" records, builds
 * AddressManageActivity, and waits for the list adapter to fill. It then checks the row texts, the
 * default-flag icons, the server's stored flags, or the intents and results the screen produces.
 * Before each test, setUp places the city table in a temporary folder and logs in user "1".
 * tearDown clears that login so the next test starts without a user.
 */
package com.velmerex.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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

import testsupport.AddressSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class AddressManageActivityTest {
	@Rule
	public ServerRule server = new ServerRule();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		// The city table goes into the rule's temporary folder, which JUnit deletes after each
		// test.
		AddressSupport.cityTableIn(folder.getRoot());
		// Logs in as user "1", the same userId the addresses added by these tests carry.
		AddressSupport.logIn(server, "1");
	}

	@After
	public void tearDown() {
		// Clears the user held by UserLoginState so it cannot leak into the next test.
		UserLoginState.cleanUserInfo();
	}

	/**
	 * The addresses arrive asynchronously from the server, so this waits until the adapter has at
	 * least one row. It then measures the list and lays it out in a 480x2000 box, so its rows
	 * exist as child views and getChildAt can return them.
	 */
	private ListView open(AddressManageActivity activity) {
		final ListView list = (ListView) activity.findViewById(R.id.mine_address_manage_listviewId);
		ServerRule.waitFor(() -> list.getAdapter().getCount() > 0);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	@Test
	public void listsTheUsersAddresses() {
		AddressManageActivity activity = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		ListView list = open(activity);
		// The server's seeded data holds exactly one address for user 1, named 张三.
		assertEquals(1, list.getAdapter().getCount());
		TextView name = (TextView) list.getChildAt(0).findViewById(R.id.mine_address_item_nameid);
		assertEquals("张三", name.getText().toString());
		TextView tel = (TextView) list.getChildAt(0).findViewById(R.id.mine_address_item_telNumid);
		// The phone field shows a fixed label before the number, not the bare number.
		assertEquals("联系电话：13800000000", tel.getText().toString());
	}

	/**
	 * Adds a second, non-default address for user 1, then taps the default icon in its row.
	 */
	@Test
	public void tappingAnotherAddressesIconMakesItTheOnlyDefault() {
		com.google.gson.JsonObject second = new com.google.gson.JsonObject();
		second.addProperty("userId", "1");
		second.addProperty("name", "李四");
		second.addProperty("mobile", "13900000000");
		second.addProperty("address", "福建省厦门市思明区中山路9号");
		second.addProperty("isdefault", "n");
		server.server().data().add("addresses", second);
		AddressManageActivity activity = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		ListView list = open(activity);
		list.getChildAt(1).findViewById(R.id.mine_address_item_address_defaultIco).performClick();
		// defaults renders each of user 1's addresses as id:flag, so "1:n 2:y" means the server
		// moved the default flag from address 1 to the new address.
		ServerRule.waitFor(() -> AddressSupport.defaults(server, "1").equals("1:n 2:y"));
		// The icon is read again after each relayout, since the rows only change once the server
		// has answered and the list has refreshed.
		ServerRule.waitFor(() -> !activity.isFinishing() && rowIcon(list, 1) == R.drawable.address_v3_default);
		assertEquals(R.drawable.address_v3_set_default, rowIcon(list, 0));
	}

	/**
	 * Lays the list out again so the rows match the adapter, then returns the resource id the row
	 * icon's drawable was created from, read through Robolectric's drawable shadow.
	 */
	private static int rowIcon(ListView list, int row) {
		list.layout(0, 0, 480, 2000);
		return shadowOf(((android.widget.ImageView) list.getChildAt(row)
				.findViewById(R.id.mine_address_item_address_defaultIco)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The only address is set to "n"; merely starting the screen must turn its server flag back to
	 * "y".
	 */
	@Test
	public void anOnlyAddressThatIsNotDefaultIsMadeDefault() {
		server.server().data().find("addresses", "1").addProperty("isdefault", "n");
		Robolectric.buildActivity(AddressManageActivity.class).setup();
		ServerRule.waitFor(() -> AddressSupport.defaults(server, "1").equals("1:y"));
	}

	/**
	 * First, an address with no isdefault property at all is made default by the start, ending as
	 * "1:y". Then a second address without the flag or a mobile must still list and open for
	 * editing.
	 */
	@Test
	public void addressesWithNoDefaultFlagAreListedAndOpen() {
		server.server().data().find("addresses", "1").remove("isdefault");
		Robolectric.buildActivity(AddressManageActivity.class).setup();
		ServerRule.waitFor(() -> AddressSupport.defaults(server, "1").equals("1:y"));

		com.google.gson.JsonObject second = new com.google.gson.JsonObject();
		second.addProperty("userId", "1");
		second.addProperty("name", "李四");
		second.addProperty("pcadetail", "福建省,厦门市,思明区");
		second.addProperty("address", "福建省厦门市思明区中山路9号");
		server.server().data().add("addresses", second);
		AddressManageActivity activity = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		ListView list = open(activity);
		// A row without a default flag shows the set-default icon, not the default one.
		assertEquals(R.drawable.address_v3_set_default, rowIcon(list, 1));
		list.performItemClick(list.getChildAt(1), 1, 0);
		AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// The edit screen drops the province, city and district given in pcadetail from the front
		// of the address, so 福建省厦门市思明区中山路9号 becomes 中山路9号.
		assertEquals("中山路9号", ((TextView) edit.findViewById(R.id.mine_add_address_detailAddress)).getText().toString());
	}

	/**
	 * Started with no extras, a tap opens AddAddressActivity with type 1 and the tapped entity.
	 * Started with type 1, the screen instead returns the entity as its result with code 12.
	 */
	@Test
	public void tappingAnAddressOpensItForEditingOrReturnsItWhenPicking() {
		AddressManageActivity activity = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		ListView list = open(activity);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddAddressActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("type", 0));
		assertEquals("1", ((AddressEntity) edit.getSerializableExtra("address")).id);

		Intent pick = new Intent().putExtra("type", 1);
		AddressManageActivity picker = Robolectric.buildActivity(AddressManageActivity.class, pick).setup().get();
		ListView pickList = open(picker);
		pickList.performItemClick(pickList.getChildAt(0), 0, 0);
		assertEquals(12, shadowOf(picker).getResultCode());
		assertEquals("张三", ((AddressEntity) shadowOf(picker).getResultIntent().getSerializableExtra("address")).name);
	}
}
