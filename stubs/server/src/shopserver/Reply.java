package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * An answer: {"resultCode":..,"message":..,"data":..} plus any keys put beside them, or a page of
 * another type (raw).
 */
public class Reply {

	private static final Gson gson = new Gson();

	private final JsonObject json;
	private final String contentType;
	private final byte[] raw;

	private Reply(JsonObject json, String contentType, byte[] raw) {
		this.json = json;
		this.contentType = contentType;
		this.raw = raw;
	}

	/** Success with data (a JsonElement, or any object gson turns into JSON; null: no data). */
	public static Reply ok(Object data) {
		JsonObject json = new JsonObject();
		json.addProperty("resultCode", 0);
		json.addProperty("message", "");
		Reply reply = new Reply(json, "application/json; charset=UTF-8", null);
		if (data != null) {
			reply.put("data", data);
		}
		return reply;
	}

	public static Reply fail(int resultCode, String message) {
		JsonObject json = new JsonObject();
		json.addProperty("resultCode", resultCode);
		json.addProperty("message", message);
		return new Reply(json, "application/json; charset=UTF-8", null);
	}

	/** A page that is no JSON answer, e.g. text/html. */
	public static Reply raw(String contentType, String body) {
		return new Reply(null, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Sets the message shown by the app. */
	public Reply message(String message) {
		json.addProperty("message", message);
		return this;
	}

	/** Puts a key beside resultCode, message and data. */
	public Reply put(String key, Object value) {
		json.add(key, value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
		return this;
	}

	String contentType() {
		return contentType;
	}

	byte[] body(String base) {
		if (raw != null) {
			return raw;
		}
		return absolute(json, base).toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A copy of element with each "images/..." or "download/..." string made absolute. */
	static JsonElement absolute(JsonElement element, String base) {
		if (element.isJsonObject()) {
			JsonObject copy = new JsonObject();
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				copy.add(entry.getKey(), absolute(entry.getValue(), base));
			}
			return copy;
		}
		if (element.isJsonArray()) {
			JsonArray copy = new JsonArray();
			for (JsonElement item : element.getAsJsonArray()) {
				copy.add(absolute(item, base));
			}
			return copy;
		}
		if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			String s = element.getAsString();
			if (s.startsWith("images/") || s.startsWith("download/")) {
				return new JsonPrimitive(base + s);
			}
		}
		return element;
	}
}
