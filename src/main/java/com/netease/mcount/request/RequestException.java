/*
 * Checked exception holding a reason text, empty by default and returned by getReason.
 */
package com.netease.mcount.request;

public final class RequestException extends Exception {

	private String reason;

	public RequestException() {
		reason = "";
	}

	public RequestException(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}

}
