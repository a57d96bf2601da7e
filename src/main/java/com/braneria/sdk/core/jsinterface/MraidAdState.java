package com.braneria.sdk.core.jsinterface;

/**
 * The MRAID states an ad moves between.
 */
enum MraidAdState {
	/**
	 * Close brings EXPANDED or RESIZED back to DEFAULT, as the stateChange events show.
	 */
	DEFAULT, EXPANDED, RESIZED
}
