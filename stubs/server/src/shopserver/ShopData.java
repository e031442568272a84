package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The server's state: the JSON tree of the data file, kept and changed in memory. Top-level keys
 * hold lists of records ("shops", "areas", "catalogs", "products", "subjects", "questions",
 * "users", ...) or single objects ("about", "version"); record fields are named as the app's
 * entity classes name them, and every record has an "id". Areas may add lists of their own.
 */
public class ShopData {

	private final JsonObject root;

	private ShopData(JsonObject root) {
		this.root = root;
	}

	static ShopData load(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		return new ShopData(JsonParser.parseString(text).getAsJsonObject());
	}

	/** The list under name; created empty when the data has none. */
	public JsonArray list(String name) {
		JsonElement list = root.get(name);
		if (list == null || !list.isJsonArray()) {
			list = new JsonArray();
			root.add(name, list);
		}
		return list.getAsJsonArray();
	}

	/** The object under name; created empty when the data has none. */
	public JsonObject object(String name) {
		JsonElement object = root.get(name);
		if (object == null || !object.isJsonObject()) {
			object = new JsonObject();
			root.add(name, object);
		}
		return object.getAsJsonObject();
	}

	/** The record of list whose field equals value, or null. */
	public JsonObject find(String list, String field, String value) {
		for (JsonElement element : list(list)) {
			JsonObject record = element.getAsJsonObject();
			if (value != null && value.equals(string(record, field))) {
				return record;
			}
		}
		return null;
	}

	/** The record of list with that id, or null. */
	public JsonObject find(String list, String id) {
		return find(list, "id", id);
	}

	/** Adds record to list with the next free numeric id, and returns that id. */
	public String add(String list, JsonObject record) {
		int max = 0;
		for (JsonElement element : list(list)) {
			try {
				max = Math.max(max, Integer.parseInt(string(element.getAsJsonObject(), "id")));
			} catch (NumberFormatException e) {
				// a non-numeric id takes no part in numbering
			}
		}
		String id = String.valueOf(max + 1);
		record.addProperty("id", id);
		list(list).add(record);
		return id;
	}

	/** A field's value as text, or null. */
	public static String string(JsonObject record, String field) {
		JsonElement value = record == null ? null : record.get(field);
		return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}
}
