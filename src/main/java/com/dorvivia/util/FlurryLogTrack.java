/*
 * Forwards the log track calls to the Flurry agent: initLogTrack keeps the key, startLogTrack
 * opens a session with it and keeps the context, onStop ends that session, and each tracked action
 * becomes a Flurry event named after its enum constant.
 */
package com.dorvivia.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/*
 * Sends the log track events to Flurry; logtrack.xml gives the Flurry key as params.
 */
public class FlurryLogTrack implements LogTrackImpl {

	/**
	 * Null until initLogTrack runs, so initLogTrack must come before startLogTrack.
	 */
	private String flurryKey;
	private Context mContext;

	public void initLogTrack(String params) {
		flurryKey = params;
	}

	public void startLogTrack(Context applicationContext) {
		mContext = applicationContext;
		FlurryAgent.onStartSession(applicationContext, flurryKey);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStart() {
	}

	public void onStop() {
		// Uses the context that startLogTrack kept, so a session must have been started first.
		FlurryAgent.onEndSession(mContext);
	}

	public void trackAction(LogTrack.EnumEvent eventType, Map<String, String> params) {
		FlurryAgent.logEvent(eventType.name(), params);
	}
}
