/*
 * Holds an MRAID width and height; the nested Parser reads them from JSON, and toMap writes them
 * back under the keys width and height.
 */
package com.braneria.sdk.core.mraid;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A width and a height, as MRAID gives them.
 */
public class AdDimension {
	private final int width;
	private final int height;

	public AdDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Each call returns a new mutable HashMap, which AdPosition.toMap extends with x and y.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("width", width);
		map.put("height", height);
		return map;
	}

	public static class Parser {
		public AdDimension parse(JSONObject json) throws JSONException {
			// getInt throws JSONException when either key is missing or its value is not a number.
			return new AdDimension(json.getInt("width"), json.getInt("height"));
		}
	}
}
