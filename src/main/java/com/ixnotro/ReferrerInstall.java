/*
 * Callback with a single no-argument method for reporting a successful install.
 */
package com.ixnotro;

public interface ReferrerInstall {
	public void onInstallSuccess();
}
