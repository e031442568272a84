/*
 * Robolectric tests of the app's start screens, run against the ServerRule test server. They cover
 * the splash and guide in LoadingActivity, and MainActivity with its tabs, shop choice by
 * location, version-check dialog, home sections, search history, back handling and head-image
 * upload. setUp points the app's database path into a per-test temporary folder and clears the
 * login. main() builds MainActivity and waits until the update dialog shows, which marks that the
 * start's requests have been answered. Tests arrange server data, preferences via MyShared, or a
 * simulated position before calling main(), and assert afterwards.
 */
package com.velmerex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.util.MyShared;
import com.velmerex.R;
import com.velmerex.login.LoginActivity;
import com.velmerex.login.UserLoginState;
import com.velmerex.order.ShoppingCarActivity;
import com.velmerex.product.CategoryActicity;
import com.velmerex.search.SearchResultActicity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import shopserver.Fail;
import shopserver.area.HomeArea;
import testsupport.ServerRule;
import testsupport.StartSupport;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
	@Rule
	public ServerRule server = new ServerRule();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		// databasepath is set through the class, so it is shared by every test; each test resets
		// it to its own folder.
		com.config.ContentUtils.databasepath = folder.getRoot() + "/database";
		UserLoginState.cleanUserInfo();
	}

	/**
	 * Polls until the splash starts its next activity. The intent is captured through a
	 * one-element array because a lambda may only write to an effectively final variable. The
	 * splash must have finished itself by then.
	 */
	private Intent splashEnds(Intent launch) {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		Intent[] next = new Intent[1];
		ServerRule.waitFor(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		assertTrue(loading.isFinishing());
		return next[0];
	}

	private MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		// the version check's dialog: the start's requests have been answered
		StartSupport.settle(() -> dialogWith(R.id.normal_update_button) != null);
		return main;
	}

	/**
	 * getShownDialogs can also return dialogs that have since been dismissed, so only those still
	 * showing contribute texts.
	 */
	private static List<String> dialogTexts() {
		List<String> texts = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				texts.addAll(StartSupport.texts(dialog.getWindow().getDecorView()));
			}
		}
		return texts;
	}

	/**
	 * Returns the first showing dialog that contains a view with this id, or null when none does.
	 */
	private static Dialog dialogWith(int id) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		return null;
	}

	private List<String> texts(Activity activity) {
		return StartSupport.texts(activity.getWindow().getDecorView());
	}

	/**
	 * Grants fine-location permission first, then feeds a GPS fix at lat/lng to the shadow
	 * LocationManager. Tests call this before main() so the start sees the position.
	 */
	private void locateAt(double lat, double lng) {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.Location position = new android.location.Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(lat);
		position.setLongitude(lng);
		shadowOf((LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
	}

	/**
	 * Measures wall-clock time: the splash must wait at least 2000 ms before opening MainActivity.
	 */
	@Test
	public void splashClosesAfterTwoSecondsIntoMainActivity() {
		long start = System.currentTimeMillis();
		Intent next = splashEnds(new Intent(Intent.ACTION_MAIN));
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void splashOpensLoginWhenAPasswordIsStored() {
		// Any stored password value sends the splash to LoginActivity instead of MainActivity.
		MyShared.saveData("password", "123456", org.robolectric.RuntimeEnvironment.getApplication());
		assertEquals(LoginActivity.class.getName(), splashEnds(new Intent()).getComponent().getClassName());
	}

	@Test
	public void guideShowsThreePagesWithDotsAndTheStartButtonOnTheLast() {
		// Extra mark 1 opens the three guide pages rather than the timed splash.
		LoadingActivity guide = Robolectric.buildActivity(LoadingActivity.class, new Intent().putExtra("mark", 1))
				.setup().get();
		ViewPager pager = guide.findViewById(R.id.welcome_viewpager);
		View startBtn = guide.findViewById(R.id.welcome_starBtn);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) guide.findViewById(R.id.welcome_ckLayout)).getChildCount());
		// The start button stays hidden until the last page, index 2 of 3.
		assertFalse(startBtn.isShown());
		pager.setCurrentItem(2);
		assertTrue(startBtn.isShown());
		startBtn.performClick();
		// Runs the posted tasks so the click takes effect; the guide then finishes without
		// starting any activity.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void homeTabShowsTheSubjectsTheServerSent() {
		MainActivity main = main();
		ListView list = main.findViewById(R.id.home_newproduct_listid);
		// two subjects for every shop and one of the shop that the fallback position picks
		StartSupport.settle(() -> list.getCount() == 1 + 3);
		List<String> texts = texts(main);
		assertTrue(texts.toString(), texts.contains("限时抢购"));
		assertTrue(texts.toString(), texts.contains("厨房必备"));
		// the countdown runs to the sale's end (22:00 daily), so it shows fewer hours than a day
		// has: 24, or 25 where the clocks go back
		StartSupport.settle(() -> ((TextView) main.findViewById(R.id.home_limit_buy_time3)).getText().length() == 2);
		ZonedDateTime now = ZonedDateTime.now();
		// For example, on an ordinary day the hours field must read below 24.
		assertTrue(Integer.parseInt(((TextView) main.findViewById(R.id.home_limit_buy_time1)).getText().toString())
				< Duration.between(now, now.plusDays(1)).toHours());
	}

	@Test
	public void categoryTabShowsTheFirstLevelCataloguesAndOpensOne() {
		MainActivity main = main();
		// home_1_layout2 switches to the category tab; its first-level names, such as 粮油副食, load
		// from the server.
		main.findViewById(R.id.home_1_layout2).performClick();
		StartSupport.settle(() -> texts(main).contains("粮油副食"));
		assertTrue(texts(main).contains("新鲜水果 时令蔬菜"));
		// The click goes to the name view's grandparent, the whole row. The first row opens
		// CategoryActicity with position 0.
		View row = main.findViewById(R.id.category_name);
		((View) row.getParent().getParent()).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(CategoryActicity.class.getName(), opened.getComponent().getClassName());
		assertEquals(0, opened.getIntExtra("position", -1));
	}

	@Test
	public void findTabShowsHotKeywordsAndSearches() {
		StartSupport.logIn(server);
		MainActivity main = main();
		main.findViewById(R.id.home_1_layout3).performClick();
		StartSupport.settle(() -> texts(main).contains("香蕉"));
		main.findViewById(R.id.home_1_layout3).performClick();
		((TextView) main.findViewById(R.id.search_main_edit)).setText("苹果");
		main.findViewById(R.id.search_main_searchBtn).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchResultActicity.class.getName(), opened.getComponent().getClassName());
		// The typed keyword reaches the result screen as the data extra.
		assertEquals("苹果", opened.getStringExtra("data"));
	}

	/**
	 * A logged-out start shows the login link. After logIn, a second MainActivity is built, and
	 * its mine tab shows the test user's name.
	 */
	@Test
	public void mineTabShowsTheUserOrTheLoginLink() {
		MainActivity main = main();
		main.findViewById(R.id.home_1_layout5).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(texts(main).contains("登录/注册"));
		StartSupport.logIn(server);
		MainActivity second = main();
		second.findViewById(R.id.home_1_layout5).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(texts(second).contains("测试用户"));
	}

	/**
	 * The same activity is used throughout: logged out, the cart tab opens LoginActivity; after
	 * logIn, the same tab opens ShoppingCarActivity.
	 */
	@Test
	public void cartTabOpensTheCartOrLogin() {
		MainActivity main = main();
		main.findViewById(R.id.home_1_layout4).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		StartSupport.logIn(server);
		main.findViewById(R.id.home_1_layout4).performClick();
		assertEquals(ShoppingCarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void locatingSavesTheNearestShop() {
		// From this position the start picks shop 3 as the nearest and also stores its city id,
		// 350100.
		locateAt(26.08, 119.29);
		main();
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		StartSupport.settle(() -> "3".equals(MyShared.getString("shopId", "", app)));
		assertEquals("350100", MyShared.getString("cityId", "", app));
	}

	/** Whether a start with the Shanghai shop, located at lat/lng, offers to switch to switchTo. */
	private boolean shanghaiShopOffersSwitch(double lat, double lng, String switchTo) {
		StartSupport.logIn(server);
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		MyShared.saveData("shopId", "5", app);
		// The city id is taken from shop 5's areaId2, so the preferences agree with the kept shop.
		MyShared.saveData("cityId", server.server().data().find("shops", "5").get("areaId2").getAsString(), app);
		locateAt(lat, lng);
		main();
		// The kept shop id stays 5 either way; a change of city is only offered as a question in a
		// dialog.
		assertEquals("5", MyShared.getString("shopId", "", app));
		return dialogTexts().contains("是否将城市切换到" + switchTo + "?");
	}

	@Test
	public void locatingInAnotherCityOffersToSwitchShop() {
		assertTrue(shanghaiShopOffersSwitch(24.5127, 118.1465, "厦门"));
	}

	@Test
	public void locatingInTheShopsMunicipalityOffersNoSwitch() {
		// A position inside the kept shop's own city must not raise the switch question.
		assertFalse(shanghaiShopOffersSwitch(31.19, 121.44, "上海"));
	}

	/** Keeps the shop id "0" as a string of its own, as the preferences file gives it back. */
	private static void shopIdZeroKept() {
		MyShared.saveData("shopId", new String("0"), org.robolectric.RuntimeEnvironment.getApplication());
	}

	@Test
	public void aKeptShopIdZeroTakesTheNearestShop() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// no position: the fallback position's shop
		shopIdZeroKept();
		main();
		// Shop id "0" with no position is replaced by shop 2.
		StartSupport.settle(() -> "2".equals(MyShared.getString("shopId", "", app)));
		// logged in and located
		StartSupport.logIn(server);
		shopIdZeroKept();
		locateAt(26.08, 119.29);
		main();
		StartSupport.settle(() -> "3".equals(MyShared.getString("shopId", "", app)));
	}

	/**
	 * After recreate, exactly one HomeFragment must exist, not a restored one plus a newly added
	 * one.
	 */
	@Test
	public void aRecreatedMainScreenHoldsOneHomeTab() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		controller.recreate();
		int homes = 0;
		for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
			homes += fragment instanceof HomeFragment ? 1 : 0;
		}
		assertEquals(1, homes);
	}

	/**
	 * Builds a subject with a fixed name, picture, product 101 and shopId "0". Only id, type and
	 * order1 vary, where order1 is the slot the subject fills.
	 */
	private static JsonObject subject(String id, String type, String order1) {
		return JsonParser.parseString("{\"id\": \"" + id + "\", \"pid\": \"0\", \"type\": \"" + type + "\", \"order1\": \""
				+ order1 + "\", \"name\": \"本地特产\", \"picture\": \"images/s10.png\", \"productId\": \"101\", \"shopId\": \"0\"}")
				.getAsJsonObject();
	}

	@Test
	public void homeSectionImagesOpenTheSubjectTheyShowWhenASlotIsEmpty() {
		JsonArray subjects = server.server().data().list("subjects");
		// the middle slots of the limit-time sale (type 2) and of 厨房必备 (type 4) empty, and a
		// type-6 section with slots 1 and 3
		subjects.remove(server.server().data().find("subjects", "5"));
		subjects.remove(server.server().data().find("subjects", "8"));
		subjects.add(subject("20", "6", "1"));
		subjects.add(subject("21", "6", "3"));
		MainActivity main = main();
		LinearLayout sections = main.findViewById(R.id.home_customer_layout);
		// type 2, the type-3 banner, type 4, type 6
		StartSupport.settle(() -> sections.getChildCount() == 4);
		// In the type-2 section, the slot opens a product and passes productId 105.
		sections.getChildAt(0).findViewById(R.id.home_limit_buy3).performClick();
		assertEquals("105", shadowOf(main).getNextStartedActivity().getStringExtra("productId"));
		sections.getChildAt(2).findViewById(R.id.home_czqx_3).performClick();
		// The type-4 section's slot opens subject 9 by id.
		assertEquals("9", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
		sections.getChildAt(3).findViewById(R.id.home_limit_buy3).performClick();
		// In the type-6 section, this slot opens subject 21, the one added with order1 3.
		assertEquals("21", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void aFailedLoadMoreIsAskedForAgain() {
		for (int n = 0; n < 10; n++) {
			// Ten type-7 subjects with order1 from 4 to 13, added to the three already seeded.
			server.server().data().list("subjects").add(subject(String.valueOf(30 + n), "7", String.valueOf(4 + n)));
		}
		MyShared.saveData("shopId", "2", org.robolectric.RuntimeEnvironment.getApplication());
		MainActivity main = main();
		ListView list = main.findViewById(R.id.home_newproduct_listid);
		// 13 products on two pages
		StartSupport.settle(() -> list.getCount() == 1 + 10);
		ViewGroup pull = main.findViewById(R.id.comment_fragment_xpullView);
		// The pull view's last child is its footer; clicking it asks for the next page.
		View footer = pull.getChildAt(pull.getChildCount() - 1);
		// Replaces the type-7 handler with one that throws Fail, so the next page request fails
		// and its message, 加载失败, appears as a toast.
		server.server().handle("subject!showSubjectByType7.action", req -> {
			throw new Fail(1, "加载失败");
		});
		footer.performClick();
		StartSupport.settle(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// Registering HomeArea again restores the normal handlers. A second footer click must
		// request the page again, bringing the count to 1 + 13.
		new HomeArea().register(server.server());
		footer.performClick();
		StartSupport.settle(() -> list.getCount() == 1 + 13);
	}

	@Test
	public void clearedSearchHistoryStaysGoneAndItsFooterRowOpensNothing() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity main = first.get();
		main.findViewById(R.id.home_1_layout3).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((TextView) main.findViewById(R.id.search_main_edit)).setText("苹果");
		main.findViewById(R.id.search_main_searchBtn).performClick();
		assertEquals(SearchResultActicity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the clear button's row, tapped beside the button
		View clean = main.findViewById(R.id.search_history_cleanBtn);
		((ListView) main.findViewById(R.id.search_history_listView)).performItemClick((View) clean.getParent(), 1, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		clean.performClick();
		// The first screen is torn down before a fresh MainActivity is built; its find tab then
		// shows the search box but no history.
		first.pause().stop().destroy();
		MainActivity second = main();
		second.findViewById(R.id.home_1_layout3).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(second.findViewById(R.id.search_main_edit).isShown());
		assertFalse(second.findViewById(R.id.search_history_Layout).isShown());
	}

	@Test
	public void startReportsTheDeviceAndOffersTheNewerVersion() {
		main();
		Dialog dialog = dialogWith(R.id.normal_update_button);
		// update_describe shows the server's description, one line per item, each ending in a
		// newline.
		assertEquals("修复已知问题\n优化首页加载速度\n", ((TextView) dialog.findViewById(R.id.update_describe)).getText().toString());
		// The start registers the device as exactly one client record on the server and sets the
		// first2 preference to 1.
		assertEquals(1, server.server().data().list("clients").size());
		assertEquals(1, MyShared.getInt("first2", 0, org.robolectric.RuntimeEnvironment.getApplication()));
	}

	/**
	 * The first back press only shows a toast; the second one finishes the activity.
	 */
	@Test
	public void backLeavesOnlyWhenPressedTwice() {
		MainActivity main = main();
		main.onBackPressed();
		assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void headImageChosenFromTheAlbumIsUploaded() throws Exception {
		StartSupport.logIn(server);
		MainActivity main = main();
		main.findViewById(R.id.home_1_layout5).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.mine_detail_head_headIco).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.edit_photoId).performClick();
		ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
		File photo = new File(main.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<CharSequence> chosen = new ArrayList<CharSequence>();
		chosen.add(photo.getPath());
		// The album answers with a list of paths under the data extra, pointing to a 40x40 PNG in
		// the cache directory. The screen then asks for a crop, whose data bitmap is uploaded.
		shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putCharSequenceArrayListExtra("data", chosen));
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(25, 25, Bitmap.Config.ARGB_8888)));
		JsonObject user = server.server().data().find("users", "1");
		StartSupport.settle(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server stores the upload under images/upload/, and the locally held user info takes
		// the new path.
		assertTrue(user.get("picture").getAsString().startsWith("images/upload/"));
		assertTrue(UserLoginState.getUserInfo().picture.contains("images/upload/"));
	}
}
