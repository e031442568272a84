package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.velmerex.login.UserLoginState;

import java.time.Duration;

import shopserver.ShopData;

/** Shared steps of the catalogue and product tests: signing in, seeding products, list rows. */
public class ProductSupport {

	/** Signs the seed user in the way the login screen saves it; null signs out. */
	public static void login(ServerRule server, String userId) {
		UserLoginState.cleanUserInfo();
		if (userId != null) {
			UserLoginState.saveLoginInfo(server.server().data().find("users", userId).toString());
		}
	}

	/** Adds n products "name 1".."name n" to a catalogue. */
	public static void addProducts(ServerRule server, String catalogId, String name, int n) {
		for (int i = 1; i <= n; i++) {
			JsonObject p = new JsonObject();
			p.addProperty("name", name + " " + i);
			p.addProperty("price", String.valueOf(i));
			p.addProperty("vipPrice", String.valueOf(i));
			p.addProperty("unit", "份");
			p.addProperty("catalogID", catalogId);
			p.addProperty("picture", "images/x.png");
			server.server().data().add("products", p);
		}
	}

	/** The cart lines of a user. */
	public static int cartCount(ServerRule server, String userId, String productId) {
		for (com.google.gson.JsonElement e : server.server().data().list("carts")) {
			JsonObject c = e.getAsJsonObject();
			if (userId.equals(ShopData.string(c, "userId")) && productId.equals(ShopData.string(c, "productId"))) {
				return c.get("count").getAsInt();
			}
		}
		return 0;
	}

	/** A finger drag upwards over most of the view's height, then the clock moves on. */
	public static void dragUp(View view) {
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() * 0.8f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			y -= view.getHeight() * 0.06f;
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The row view of position, made and bound by the list's adapter as the list would. */
	@SuppressWarnings("unchecked")
	public static View row(RecyclerView list, int position) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}
}
