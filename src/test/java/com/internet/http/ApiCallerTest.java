/*
 * Runs ApiCaller, MultipartFormEntity and DownLoad against the local server that ServerRule
 * provides, and records their callbacks. nearestShop posts a latitude and longitude to
 * address!getLatelyShop.action. The tests expect shopId and cityId back for one position,
 * resultCode 1 for another, and resultCode -1 when no server listens. Results come after the call
 * returns, so each test polls with ServerRule.waitFor until a callback has fired.
 */
package com.internet.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.example.android.bitmapfun.util.ContentUtils;
import com.util.JsonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shopserver.Reply;
import shopserver.Req;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiCallerTest {

	@Rule
	public ServerRule server = new ServerRule();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Collects what ApiCaller reports. */
	static class Recorder extends DefaultHttpCallback {
		String success;
		String failed;
		List<Integer> progress = new ArrayList<Integer>();

		Recorder(android.content.Context context) {
			super(context);
		}

		@Override
		public void onProgressUpdate(Integer... values) {
			// Only the first value of each progress report is kept.
			progress.add(values[0]);
		}

		@Override
		public void onResponseSuccess(String result) {
			// super still runs, so DefaultHttpCallback's own handling is kept alongside the
			// recording.
			super.onResponseSuccess(result);
			success = result;
		}

		@Override
		public void onResponseFailed(String result) {
			super.onResponseFailed(result);
			failed = result;
		}

		/**
		 * This is the condition waitFor polls: it becomes true once either outcome has been
		 * stored.
		 */
		boolean done() {
			return success != null || failed != null;
		}
	}

	private Recorder nearestShop(android.content.Context context, Object lat, Object lng) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("latitude", lat);
		map.put("longitude", lng);
		final Recorder recorder = new Recorder(context);
		new ApiCaller(recorder).call(new RequestEntity("address!getLatelyShop.action", map), context);
		return recorder;
	}

	@Test
	public void answerReachesOnResponseSuccessWhileTheDialogShows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Recorder recorder = nearestShop(activity, 26.09, 119.30);
		// With an Activity context a dialog shows during the call. It must be showing before the
		// answer arrives and hidden after it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ServerRule.waitFor(recorder::done);
		assertEquals("3", JsonUtil.getJsonValueByKey(recorder.success, "shopId"));
		assertEquals("350100", JsonUtil.getJsonValueByKey(recorder.success, "cityId"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void errorAnswerReachesOnResponseFailed() {
		Recorder recorder = nearestShop(RuntimeEnvironment.getApplication(), 124.5, 118.1);
		ServerRule.waitFor(recorder::done);
		assertEquals("1", JsonUtil.getJsonValueByKey(recorder.failed, "resultCode"));
	}

	@Test
	public void unreachableServerReachesOnResponseFailed() throws Exception {
		// Binding port 0 and then closing the socket gives a port with no listener. BASE_URL is
		// pointed at it so the connection fails and the failure callback gets resultCode -1.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		ContentUtils.BASE_URL = "http://localhost:" + closedPort + "/";
		Recorder recorder = nearestShop(RuntimeEnvironment.getApplication(), 24.5, 118.1);
		ServerRule.waitFor(recorder::done);
		assertEquals("-1", JsonUtil.getJsonValueByKey(recorder.failed, "resultCode"));
	}

	@Test
	public void multipartUploadArrivesWithFieldsAndFile() throws Exception {
		final Req[] received = new Req[1];
		// The handler keeps the parsed request so its field and file can be checked after the
		// call. The test expects this reply to reach the Recorder as resultCode 0.
		server.server().handle("test!upload.action", req -> {
			received[0] = req;
			return Reply.ok(null);
		});
		File image = tmp.newFile("head.jpg");
		byte[] bytes = new byte[20000];
		// The cast wraps i into a repeating 0 to 255 pattern over 20000 bytes, so any dropped or
		// reordered byte fails the array comparison.
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		Files.write(image.toPath(), bytes);
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("e.nickname", "小明");
		Map<String, String> files = new HashMap<String, String>();
		files.put("headImageFile", image.getPath());
		MultipartFormEntity entity = new MultipartFormEntity("test!upload.action");
		entity.setTextFields(fields);
		entity.setFileMap(files);
		Recorder recorder = new Recorder(RuntimeEnvironment.getApplication());
		entity.setOnHttpListener(recorder);
		// The listener is read back from the entity, so ApiCaller reports to the same Recorder
		// that was passed to setOnHttpListener.
		new ApiCaller(entity.mOnHttpListener).call(entity, RuntimeEnvironment.getApplication());
		ServerRule.waitFor(recorder::done);
		assertEquals("0", JsonUtil.getJsonValueByKey(recorder.success, "resultCode"));
		assertEquals("小明", received[0].param("e.nickname"));
		assertEquals("head.jpg", received[0].file("headImageFile").filename);
		assertArrayEquals(bytes, received[0].file("headImageFile").bytes);
		// Upload progress is recorded, and its last reported value must be 100.
		assertEquals(Integer.valueOf(100), recorder.progress.get(recorder.progress.size() - 1));
	}

	@Test
	public void downLoadReportsProgressAndLeavesTheFile() throws Exception {
		final List<Integer> progress = new ArrayList<Integer>();
		final String[] saved = new String[1];
		// The test does not create the update folder, so the download has to produce it for the
		// file to exist there.
		String path = new File(tmp.getRoot(), "update/app.apk").getPath();
		new DownLoad(new DownLoad.DownLoadCallBack() {
			@Override
			public void processUpate(Integer result) {
				progress.add(result);
			}

			@Override
			public void onLoadSuccess(String p) {
				saved[0] = p;
			}

			@Override
			public void onLoadFail(String message) {
				saved[0] = "failed: " + message;
			}
		}, RuntimeEnvironment.getApplication()).starDownLoad(server.url() + "download/velmerex-2.apk", path, "app");
		ServerRule.waitFor(() -> saved[0] != null);
		assertEquals(path, saved[0]);
		// The served file is 262144 bytes (256 KiB). More than two progress values ending at 100
		// show it arrived in steps.
		assertEquals(262144, new File(path).length());
		assertTrue(progress.size() > 2);
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
	}
}
