package com.braneria.sdk.core.mraid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The creative's MRAID resizeProperties: the size of the resized ad and its offsets, in dips.
 */
public class JsResizeProperty {
	public static final String JS_ATTRIBUTE_NAME = "resizeProperties";

	private int offsetX;
	private int offsetY;
	private int width;
	private int height;

	public JsResizeProperty(int offsetX, int offsetY, int width, int height) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** Where the resized ad of that dimension goes, before the offsets are added. */
	public AdPosition getAdPosition(AdDimension dimension) {
		return new AdPosition(0, 0, dimension.getWidth(), dimension.getHeight());
	}

	public static class Parser {
		public JsResizeProperty parse(JSONObject json) throws JSONException {
			return new JsResizeProperty(json.getInt("offsetX"), json.getInt("offsetY"), json.getInt("width"), json.getInt("height"));
		}
	}
}
