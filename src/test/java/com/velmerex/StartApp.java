package com.velmerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velmerex.base.LoadingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.ServerRule;
import testsupport.StartSupport;

/**
 * The start command (README): starts the shop server replacement, launches LoadingActivity as
 * the launcher does, lets the splash end, shows the activity it opens, prints the texts on that
 * screen and saves it as target/start/screen.png. Run: mvn -q test -Dtest=StartApp
 * (left out of the normal test run by the pom).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void start() throws Exception {
		File dir = new File("target/start");
		dir.mkdirs();
		// The device path of the city table can't be opened on the host.
		com.config.ContentUtils.databasepath = new File(dir, "database").getAbsolutePath();
		System.out.println("shop server: " + server.url());

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		Intent[] next = new Intent[1];
		ServerRule.waitFor(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, next[0]).setup().get();
		// Lets the server's answers and the images arrive.
		long end = System.currentTimeMillis() + 3000;
		StartSupport.settle(() -> System.currentTimeMillis() > end);

		View root = activity.getWindow().getDecorView();
		System.out.println("screen: " + screen.getSimpleName());
		for (String text : StartSupport.texts(root)) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(dir, "screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}
}
