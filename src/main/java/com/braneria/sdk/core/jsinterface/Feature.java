package com.braneria.sdk.core.jsinterface;

/**
 * The device features a creative can ask about with MRAID's supports().
 */
enum Feature {
	SMS("sms"), TEL("tel"), CALENDAR("calendar"), INLINE_VIDEO("inlineVideo"), STORE_PICTURE("storePicture");

	private final String name;

	Feature(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
