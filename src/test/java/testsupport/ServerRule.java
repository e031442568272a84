package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.example.android.bitmapfun.util.ContentUtils;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Starts the shop server replacement in-process on a free port with a fresh copy of its state
 * (stubs/server/shop-data.json) and points ContentUtils.BASE_URL and BASE_URL_IMAGE at it for
 * the test; puts them back afterwards. Use as {@code @Rule public ServerRule server = new ServerRule();}.
 */
public class ServerRule extends ExternalResource {

	private ShopServer server;
	private String savedUrl;
	private String savedImageUrl;

	@Override
	protected void before() throws Throwable {
		// Robolectric gives each test new app folders, but FileProvider keeps the roots that it
		// read first in a static cache: clear it so that photo picks resolve in this test's folders.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		server = ShopServer.start(0, new File(ShopServer.DEFAULT_DATA));
		savedUrl = ContentUtils.BASE_URL;
		savedImageUrl = ContentUtils.BASE_URL_IMAGE;
		ContentUtils.BASE_URL = url();
		ContentUtils.BASE_URL_IMAGE = url();
	}

	@Override
	protected void after() {
		ContentUtils.BASE_URL = savedUrl;
		ContentUtils.BASE_URL_IMAGE = savedImageUrl;
		server.stop();
	}

	public ShopServer server() {
		return server;
	}

	/** The server's base URL, ending in "/". */
	public String url() {
		return "http://localhost:" + server.port() + "/";
	}

	/**
	 * Runs the paused main looper until condition holds, so answers posted from the network
	 * threads arrive; fails after 10 s.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
