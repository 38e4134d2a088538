/*
 * Parses the platform list in the constructor into two views: indexs keeps each item's index in
 * array order, and platforms maps that index to its id and name.
 */
package com.cyrorel.session.response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The payment platform list, a JSON body:
 * {"platforms":[{"index":"1","platformId":200,"name":"MOL Wallet"}, ...]}, shown in array order.
 * getPlatforms() is null when the body does not parse.
 */
public class PaymentStateResponse {
	private String[] indexs;
	private Map<String, Platform> platforms;

	public PaymentStateResponse(String json) {
		try {
			JSONArray array = new JSONObject(json).getJSONArray("platforms");
			String[] keys = new String[array.length()];
			Map<String, Platform> map = new HashMap<String, Platform>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				keys[i] = item.getString("index");
				// A repeated index overwrites the earlier map entry but stays twice in indexs.
				map.put(keys[i], new Platform(item.getInt("platformId"), item.getString("name")));
			}
			// Both fields are set only after the whole array parses, so one bad item leaves both
			// null rather than half filled.
			indexs = keys;
			platforms = map;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String[] getIndexs() {
		return indexs;
	}

	public Map<String, Platform> getPlatforms() {
		return platforms;
	}

	public static class Platform {
		private int platformId;
		private String name;

		public Platform(int platformId, String name) {
			this.platformId = platformId;
			this.name = name;
		}

		public int getPlatformId() {
			return platformId;
		}

		public String getName() {
			return name;
		}
	}
}
