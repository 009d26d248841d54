/*
 * Stand-in for Cordova's PluginResult: a status and a message, sent to the page as JSON.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {

	public enum Status {
		/**
		 * Cordova has more statuses: its JSON_EXCEPTION is 8, here 3.
		 */
		NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, JSON_EXCEPTION
	}

	private final Status status;
	private final String message;

	public PluginResult(Status status) {
		this(status, status.name());
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public String getJSONString() {
		return "{\"status\":" + status.ordinal() + ",\"message\":" + JSONObject.quote(message) + "}";
	}
}
