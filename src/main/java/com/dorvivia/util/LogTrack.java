/*
 * Collects the tracker plugins listed in the logtrack XML resource and fans log and pay events out
 * to them. The first getInstance call needs a non-null context; it builds the singleton and fills
 * the static tracker list by reflection. After that, the static log methods, the lifecycle
 * forwards and trackPay all iterate over that list. Verbose, info and debug messages reach the
 * Android log only when DEBUG is set, while warnings and errors also become show and error events
 * for every tracker.
 */
package com.dorvivia.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LogTrack {
	
	public static final String LOG_TAG = "LogTrack";
	
	/**
	 * Copied from config.DEBUG once, when this class is first initialized, so config.loadConfig
	 * must run before then for a loaded value to take effect here.
	 */
	public static boolean DEBUG = config.DEBUG;
	
	private static LogTrack logTrack = null;
	
	public static ArrayList<LogTrackImpl> logTrackList = new ArrayList<LogTrackImpl>();
	
	private static Context mContext = null;
	

	enum LogLevel
	{
		v, // Got a verbose message
		i, // Got an informative message
		d, // Got a debug message
		w, // Got a warning message
		e, // Got an error
	}

	public enum EnumEvent
	{
		pay,
		location,
		error,
		show
	};

	private static final String key_item = "item";
	private static final String key_value = "value";
	private static final String key_quantity = "quantity";

	public static void trackLog(LogLevel lev, String tag, String params)
	{
		// A null message is dropped before the level is checked, so neither the log nor any
		// tracker receives it.
		if(params == null)
			return;
		switch (lev) {
		case v:
			if( DEBUG )
				Log.v(tag, params);
			break;

		case i:
			if( DEBUG )
				Log.i(tag, params);
			break;

		case d:
			if( DEBUG )
				Log.d(tag, params);
			break;

		case w:
			if( DEBUG )
				Log.w(tag, params);
			for(LogTrackImpl ltImpl : logTrackList)
				ltImpl.trackAction(EnumEvent.show, ToMap(tag, params, null));
			break;

		case e:
			if( DEBUG )
				Log.e(tag, params);
			for (LogTrackImpl ltImpl : logTrackList)
				ltImpl.trackAction(EnumEvent.error, ToMap(tag, params, null));
			break;

		default:
			break;
		}
	}

	public static LogTrack getInstance(Context context)
	{
		if(logTrack == null){
			logTrack = new LogTrack(context);
		}
		// A later non-null context replaces the one that startLogTrack passes to the trackers, but
		// it never rebuilds the tracker list.
		if(context != null){
			mContext = context;
		}
		return logTrack;
	}
	
	private LogTrack(Context ctx) {

		int id = ctx.getResources().getIdentifier("logtrack",
				"xml", ctx.getPackageName());
		if (id == 0) {
			Log.i("init ERROR", "config.xml missing. Ignoring...");
			return;
		}
		XmlResourceParser xml = ctx.getResources().getXml(id);
		int eventType = -1;
		while (eventType != XmlResourceParser.END_DOCUMENT) {
			try {
				eventType = xml.next();
				if (eventType == XmlResourceParser.START_TAG) {
					String strNode = xml.getName();
					// Each <string name="logtrack" value="class name" params="..."> tag creates
					// one tracker through its no-arg constructor, and the tracker is added to the
					// list before initLogTrack receives the params; a bad tag only prints its
					// exception and parsing continues.
					if (strNode.equals("string")) {
						String name = xml.getAttributeValue(null, "name");
						String value = xml.getAttributeValue(null, "value");
						String params = xml.getAttributeValue(null, "params");
						if (name.equals("logtrack")) {
							@SuppressWarnings("unchecked")
							Class<LogTrackImpl> implClass = (Class<LogTrackImpl>)Class.forName(value);
							LogTrackImpl ltImpl = implClass.newInstance();
							logTrackList.add(ltImpl);
							ltImpl.initLogTrack(params);
						}
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		xml.close();
	}

	public static void startLogTrack(){
		for (LogTrackImpl ltImpl : logTrackList)
			ltImpl.startLogTrack(mContext);
	}
	
	public static void onResume() {
		for (LogTrackImpl ltImpl : logTrackList)
			ltImpl.onResume();
	}

	public static void onPause() {
		for (LogTrackImpl ltImpl : logTrackList)
			ltImpl.onPause();
	}

	public static void onStart() {
		for (LogTrackImpl ltImpl : logTrackList)
			ltImpl.onStart();
	}

	public static void onStop() {
		for (LogTrackImpl ltImpl : logTrackList)
			ltImpl.onStop();
	}

	public void onDestroy() {
		logTrack = null;
		// The next instance reads logtrack.xml again and adds its trackers anew.
		logTrackList.clear();
	}

	public static void trackPay(String item, String value, String quantity) {
		for (LogTrackImpl ltImpl : logTrackList)
			ltImpl.trackAction(EnumEvent.pay, ToMap(item, value, quantity));
	}

	public static void trackLocation() {
	}

	/**
	 * Keys appear only for non-null arguments, so ToMap("net", "timeout", null) gives {item=net,
	 * value=timeout}.
	 */
	private static Map<String, String> ToMap(String item, String value, String quantity) {
		Map<String, String> map = new HashMap<String, String>();
		if (item != null)
			map.put(key_item, item);
		if (value != null)
			map.put(key_value, value);
		if (quantity != null)
			map.put(key_quantity, quantity);
		return map;
	}

	public static void v(String tag, String params) { trackLog(LogLevel.v, tag, params); }
	/**
	 * The one-argument forms log with an empty tag.
	 */
	public static void v(String params) { trackLog(LogLevel.v, "", params); }	
	public static void i(String tag, String params) { trackLog(LogLevel.i, tag, params); }
	public static void i(String params) { trackLog(LogLevel.i, "", params); }	
	public static void d(String tag, String params) { trackLog(LogLevel.d, tag, params); }
	public static void d(String params) { trackLog(LogLevel.d, "", params); }
	public static void w(String tag, String params) { trackLog(LogLevel.w, tag, params); }
	public static void w(String params) { trackLog(LogLevel.w, "", params); }	
	public static void e(String tag, String params) { trackLog(LogLevel.e, tag, params); }
	public static void e(String params) { trackLog(LogLevel.e, "", params); }
}
