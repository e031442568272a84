package com.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's JSON answers with gson. A String field of an entity also takes a nested
 * object or list, as its JSON text (Order.orderdetail, Question.list), to be parsed later.
 */
public class JsonUtil {

	private static final Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new TypeAdapter<String>() {
		@Override
		public void write(JsonWriter out, String value) throws IOException {
			out.value(value);
		}

		@Override
		public String read(JsonReader in) throws IOException {
			JsonToken token = in.peek();
			if (token == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			if (token == JsonToken.BOOLEAN) {
				return String.valueOf(in.nextBoolean());
			}
			if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
				return JsonParser.parseReader(in).toString();
			}
			return in.nextString();
		}
	}).create();

	/**
	 * The value under key in the JSON object json: a string or number as its text, an object or
	 * list as its JSON text. Null when json is no object or has no such key.
	 */
	public static String getJsonValueByKey(String json, String key) {
		return getJsonValueByKey(json, key, null);
	}

	/** As above, with defaultValue in place of null. */
	public static String getJsonValueByKey(String json, String key, String defaultValue) {
		if (json == null || key == null) {
			return defaultValue;
		}
		try {
			JsonElement root = JsonParser.parseString(json);
			if (!root.isJsonObject()) {
				return defaultValue;
			}
			JsonElement value = root.getAsJsonObject().get(key);
			if (value == null || value.isJsonNull()) {
				return defaultValue;
			}
			return value.isJsonPrimitive() ? value.getAsString() : value.toString();
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/** The object in json as a T; null when json is empty or does not parse. */
	public static <T> T toObject(String json, Class<T> cls) {
		if (json == null || json.trim().equals("")) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The list in json as a list of T: empty when json is empty, null when it is no list or does
	 * not parse.
	 */
	public static <T> List<T> toObjectList(String json, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		if (json == null || json.trim().equals("")) {
			return list;
		}
		try {
			JsonElement root = JsonParser.parseString(json);
			if (!root.isJsonArray()) {
				return null;
			}
			for (JsonElement element : root.getAsJsonArray()) {
				list.add(gson.fromJson(element, cls));
			}
			return list;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
