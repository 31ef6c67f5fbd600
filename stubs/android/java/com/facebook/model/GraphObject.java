// Stand-in for the Facebook Android SDK's com.facebook.model.GraphObject, not the real one.
// One JSON-backed class serves every graph type the app asks for.
package com.facebook.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface GraphObject {

	Object getProperty(String name);

	class Json implements GraphUser, GraphMultiResult {
		private final JSONObject json;

		public Json(JSONObject json) {
			this.json = json;
		}

		public Object getProperty(String name) {
			Object value = json.opt(name);
			return value == JSONObject.NULL ? null : value;
		}

		public String getId() {
			return json.optString("id", null);
		}

		public String getName() {
			return json.optString("name", null);
		}

		public Items getData() {
			JSONArray data = json.optJSONArray("data");
			return new Items(data == null ? new JSONArray() : data);
		}
	}

	// a JSON array of graph objects
	class Items {
		private final JSONArray array;

		Items(JSONArray array) {
			this.array = array;
		}

		public <T extends GraphObject> List<T> castToListOf(Class<T> type) {
			List<T> list = new ArrayList<T>(array.length());
			for (int i = 0; i < array.length(); i++) {
				list.add(type.cast(new Json(array.optJSONObject(i))));
			}
			return list;
		}
	}
}
