/*
 * Read-only version info: an integer version, a download URL and a required flag.
 */
package com.torbedor.web.modle;

/**
 * The latest app version.
 */
public class Update {

	private int latest;
	private String url;
	private boolean require;

	public int getLatest() {
		return latest;
	}

	public String getUrl() {
		return url;
	}

	public boolean isRequire() {
		return require;
	}
}
