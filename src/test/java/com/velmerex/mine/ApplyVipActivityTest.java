/*
 * Tests the VIP application form of ApplyVipActivity as user 1. The upload test picks a picture
 * through the album result and then the crop result, fills the form and saves. It then finds the
 * stored application on the server by userId. The other test taps save with one field empty or
 * wrong at a time, and checks that nothing was stored.
 */
package com.velmerex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.getImageUtil.ChoosePhoto;
import com.google.gson.JsonObject;
import com.velmerex.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import testsupport.MineSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ApplyVipActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	private ApplyVipActivity activity;

	@Before
	public void open() {
		// Logs in before the activity is built; the nickname in the stored application comes from
		// this user, since the test never types one.
		MineSupport.login(server, "1");
		activity = Robolectric.buildActivity(ApplyVipActivity.class, new Intent()).setup().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void uploadsApplicationWithPicture() throws Exception {
		// The picture: album (request 1) -> crop (request 3) -> the cropped bitmap.
		activity.findViewById(R.id.apply_vip_headIco).performClick();
		// Chooses the album entry in the photo dialog; the screen then starts AlbumActivity for a
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.edit_photoId).performClick();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
		assertEquals(ChoosePhoto.AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		// AlbumActivity hands back copies in the cache directory.
		File picked = new File(com.util.Utils.createFile(activity, "album_1.png"));
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picked);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The album result carries the path under the data extra, as a CharSequence list.
		ArrayList<CharSequence> paths = new ArrayList<CharSequence>();
		paths.add(picked.getPath());
		shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().putCharSequenceArrayListExtra("data", paths));
		// Accepting the album result makes the screen start the crop action, which is answered
		// with the bitmap itself under data.
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));

		type(R.id.mine_add_address_shopName, "湖里小店");
		type(R.id.mine_add_address_telNum, "13900000000");
		type(R.id.mine_add_address_detailAddress, "厦门市湖里区湖里大道9号");
		type(R.id.mine_add_address_mailBox, "shop@example.com");
		activity.findViewById(R.id.mine_add_address_saveBtn).performClick();
		// The test takes the screen finishing as the point where the application is stored and can
		// be read.
		ServerRule.waitFor(() -> activity.isFinishing());

		JsonObject application = server.server().data().find("vipApplications", "userId", "1");
		assertEquals("测试用户", application.get("nickname").getAsString());
		assertEquals("厦门市湖里区湖里大道9号", application.get("address").getAsString());
		assertEquals("湖里小店", application.get("shopName").getAsString());
		assertEquals("13900000000", application.get("tel").getAsString());
		// Sex is never set in the test, yet the stored value must be 3.
		assertEquals("3", application.get("sex").getAsString());
		// Only the prefix of the stored image path is fixed; the rest depends on the upload.
		assertTrue(application.get("image").getAsString().startsWith("images/upload/"));
		assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checksBeforeSending() {
		// With every field empty, the toast names the detail address, so the checks run in a fixed
		// order.
		activity.findViewById(R.id.mine_add_address_saveBtn).performClick();
		assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
		type(R.id.mine_add_address_detailAddress, "厦门市湖里区");
		// The number 12345 is too short to pass the phone check.
		type(R.id.mine_add_address_telNum, "12345");
		activity.findViewById(R.id.mine_add_address_saveBtn).performClick();
		assertEquals("手机号码 错误", ShadowToast.getTextOfLatestToast());
		type(R.id.mine_add_address_telNum, "13800000000");
		// A mail address with no @ fails the mail check, which comes after the phone check.
		type(R.id.mine_add_address_mailBox, "no-mail");
		activity.findViewById(R.id.mine_add_address_saveBtn).performClick();
		assertEquals("邮箱地址不准确，请重新填写！", ShadowToast.getTextOfLatestToast());
		// None of the three failed saves stored an application.
		assertNull(server.server().data().find("vipApplications", "userId", "1"));
	}
}
