/*
 * Describes an ad's rectangle: x and y can be moved after creation, while width and height stay
 * fixed.
 */
package com.braneria.sdk.core.mraid;

import java.util.Map;

/**
 * Where an ad is: its left, top, width and height.
 */
public class AdPosition {
	private int x;
	private int y;
	private final int width;
	private final int height;

	public AdPosition(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Map<String, Object> toMap() {
		// Starts from AdDimension's map and adds x and y, giving four keys, for example {x=0,
		// y=10, width=320, height=50}.
		Map<String, Object> map = new AdDimension(width, height).toMap();
		map.put("x", x);
		map.put("y", y);
		return map;
	}
}
