/*
 * Configures the shared football downloader with this app's handler name and non-pro mode.
 */
package com.renretia.apps.superliga.free;

public class Downloader extends com.renretia.apps.footballgeneral.Downloader {

	public Downloader() {
		super();
		my = "YOUR_SECRET_KEY";
		handler = "SuperligaHandler";
		pro = false;
	}
}
