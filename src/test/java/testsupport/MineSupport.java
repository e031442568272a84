package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.velmerex.login.UserLoginState;

/** Shared steps of the "mine" screen tests: signing in, favourites, list rows. */
public class MineSupport {

	/** Signs the seed user in the way the login screen saves it. */
	public static void login(ServerRule server, String userId) {
		UserLoginState.cleanUserInfo();
		UserLoginState.saveLoginInfo(server.server().data().find("users", userId).toString());
	}

	/** Adds a favourite record {userId, productId}. */
	public static void favorite(ServerRule server, String userId, String productId) {
		JsonObject favorite = new JsonObject();
		favorite.addProperty("userId", userId);
		favorite.addProperty("productId", productId);
		server.server().data().add("favorites", favorite);
	}

	/** The laid-out row at position of a RecyclerView. */
	public static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		shadowOf(Looper.getMainLooper()).idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}
}
