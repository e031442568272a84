/*
 * Robolectric checks of small helpers: the date picker dialog, SoundUtil playback,
 * NetWorkChangeListener delivery until it is unregistered, GetPhoneInfo on a device without a
 * mobile network, and the random data of com.Test.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ReusableUtilsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void datePickerKeepsTheFirstDateAsEarliestAndAnswersMonthsFromOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> picked = new ArrayList<>();
		AlertDialog dialog = new YbDateTimePickDialogUtil().dateTimePickDialog(activity, new YbDateTimePickDialogUtil.DateSet() {
			public void dateSet(DatePicker view, int y, int month, int day) {
				picked.addAll(Arrays.asList(y, month, day));
			}
		}, "送货日期", "2030-03-15");
		DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();

		// "2030-03-15" is the earliest date, so an earlier date is pulled up to it; DatePicker
		// months count from 0, so March reads as 2.
		picker.updateDate(2029, 0, 1);
		assertEquals(Arrays.asList(2030, 2, 15), Arrays.asList(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));

		// Picker month 5 must reach the callback as 6, since the callback counts months from 1.
		picker.updateDate(2030, 5, 20);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's callback runs on the main looper, so the looper is idled before picked is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(2030, 6, 20), picked);
	}

	@Test
	public void soundUtilPlaysTheShakeSound() throws Exception {
		// The raw sound must be readable before SoundUtil loads it; otherwise the played-resource
		// check would prove nothing.
		assertTrue(app.getResources().openRawResource(SoundUtil.SHAKE_SOUND).read() >= 0);
		SoundUtil sound = new SoundUtil(app, 1, SoundUtil.SHAKE_SOUND);
		sound.playSound(0);
		// soundPool is private, so it is read by reflection to ask its shadow what was played.
		Field pool = SoundUtil.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(sound)).wasResourcePlayed(SoundUtil.SHAKE_SOUND));
	}

	@Test
	public void networkChangesReachTheListenerUntilItIsDestroyed() {
		final List<NetworkInfo> seen = new ArrayList<>();
		NetWorkChangeListener listener = new NetWorkChangeListener(app, new NetWorkChangeListener.NetWorkChangeListenering() {
			public void Ischange(NetworkInfo info) {
				seen.add(info);
			}
		});
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// After the active network is cleared, the next broadcast must hand the listener null.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(online, null), seen);

		// Once unregistered, a further broadcast must add nothing, so the list stays at two
		// entries.
		listener.destoryBroadcast();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, seen.size());
	}

	@Test
	public void phoneInfoIsReadOnADeviceWithoutAMobileRadio() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// packagename is cleared first so the assertion proves that getNumFromTel set it.
		GetPhoneInfo.packagename = "";
		GetPhoneInfo.getNumFromTel(activity, "Velmerex");
		assertEquals(app.getPackageName(), GetPhoneInfo.packagename);
	}

	@Test
	public void testDataFillsScreensWithListEntries() {
		Set<Boolean> flags = new HashSet<>();
		// A hundred rounds give both boolean values and repeated range checks of getIntRandom2
		// with bounds 10 and 5, both included.
		for (int i = 0; i < 100; i++) {
			assertTrue(com.Test.getTitle().trim().length() > 0);
			assertTrue(com.Test.getflood().length() > 0);
			assertTrue(com.Test.getTestNickname().length() > 0);
			assertTrue(com.Test.getUrl().startsWith("http://"));
			int n = com.Test.getIntRandom2(10, 5);
			assertTrue(n >= 5 && n <= 10);
			flags.add(com.Test.getBooleanRandom());
		}
		assertEquals(2, flags.size());
		assertEquals(com.Test.getUrl(0), com.Test.getUrl(99));
	}
}
