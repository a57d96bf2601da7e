/*
 * Holds one promoted app's listing as an immutable value: a numeric id, a title and slogan, a
 * package name, an icon path and a featured flag, all fixed by the constructor and exposed only
 * through getters.
 */
package com.ixnotro.utils;

/** A promoted app, as the ad server lists it. */
public class App {
	private final int id;
	private final String title;
	private final String slogan;
	private final String packageName;
	private final String iconPath;
	private final boolean featured;

	/**
	 * No argument is checked, so null strings are stored as given and handed back by the getters.
	 */
	public App(int id, String title, String slogan, String packageName, String iconPath, boolean featured) {
		this.id = id;
		this.title = title;
		this.slogan = slogan;
		this.packageName = packageName;
		this.iconPath = iconPath;
		this.featured = featured;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSlogan() {
		return slogan;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public boolean isFeatured() {
		return featured;
	}
}
