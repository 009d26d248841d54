/*
 * Holds app-wide settings as public static fields with built-in defaults, which loadConfig
 * overwrites by name from the config XML resource through reflection. Each <string>, <boolean> or
 * <int> tag sets the field named by its name attribute. Loading must therefore happen before any
 * code reads a value, such as LogTrack's copy of DEBUG.
 */
package com.dorvivia.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.lang.reflect.Field;

public class config {

	// files
	public static final String PATH_LOCAL_MD5_VER = "md5.dat";
	public static final String PATH_LOCAL_VER = "ver.dat";
	public static final String DIR_BUILD = "build";
	
	// file path
	public static final String ENCODE_UTF = "UTF-8";	
	public static final String DEVICE_CONFIG_FILE = "data/boot.js";
	
    public static final String SERVER_KEY = "%@";
    public static final String MAIN_INDEX = "start";
    
    public static final String OLD_VER = "0";
    public static final String VER_INFO = "20121116-0";
	
	
	///////////////// following constants would be loaded  ///////////////
	public static boolean DEBUG = false;
	public static boolean OLD_GAME_SUPPORT = false;
	public static boolean ENABLE_PAYCENTER = true;
	public static boolean ENABLE_SYSCODE = false;
	public static boolean ENABLE_THIRDPLATFORM = false;
	public static boolean ENABLE_INCESSANTLY = true;
	public static boolean ENABLE_PORTRAIT = false;
	public static boolean ENABLE_FULLSCREEN = true;
	
	public static String ROOT_UPDATE = "/data/data/packegename/files/build/";
	public static String SERVER_VALUE = "http://masterurl";
	public static String PATH_LOCAL_SERVER_VER="md5ver.dat";
	public static String PATH_LOCAL_TEMP = "update_tmp/";
	/**
	 * Built once at class initialization from the default PATH_LOCAL_SERVER_VER, so loading a new
	 * value for that field does not change this one.
	 */
	public static String PATH_DEBUG_SERVER_VER=
			"http://172.16.10.185/update/masturl" + config.PATH_LOCAL_SERVER_VER;
	
	public static String LANGUAGE = "en";
	public static String PRODUCT = "PRODUCT_ID";
	///////////////////////////////////////////////////////////////////////
	
	public static boolean loadConfig(Context ctx)
	{
		// The method returns false when the resource is missing or any tag fails, and true only
		// after the whole document has been read.
		boolean loaded = false;

		int id = ctx.getResources().getIdentifier("config",
				"xml", ctx.getPackageName());
		if (id == 0) {
			Log.e("init ERROR", "config.xml missing. Ignoring...");
			return loaded;
		}
		XmlResourceParser xml = ctx.getResources().getXml(id);
		int eventType = -1;

		
		while (eventType != XmlResourceParser.END_DOCUMENT) {
			try {
				// On the first pass eventType is -1, so the parser only advances; every later pass
				// handles the event that next returned.
				if (eventType == XmlResourceParser.START_TAG) {
					String strNode = xml.getName();
					if (strNode.equals("string")) {					
						String name = xml.getAttributeValue(null, "name");
						String value = xml.getAttributeValue(null, "value");
						// getField finds only public fields, and set fails on a final field or one
						// of the wrong type; such a failure stops parsing and leaves the fields
						// set before it already changed.
						Field sfield = config.class.getField(name);
						sfield.setAccessible(true);
						sfield.set(null, value);
					} else if (strNode.equals("boolean")) {
						String name = xml.getAttributeValue(null, "name");
						String value_str = xml.getAttributeValue(null, "value");
						// Only the exact text "true" gives true, so value="True" or a missing
						// value gives false.
						boolean value = value_str != null && value_str.equals("true");
						Field sfield = config.class.getField(name); 
						sfield.setAccessible(true);
						sfield.set(null, value);
					} else if (strNode.equals("int")) {
						String name = xml.getAttributeValue(null, "name");
						String value_str = xml.getAttributeValue(null, "value");
						// A non-numeric value throws here and ends loading with false.
						int value = Integer.parseInt(value_str);
						Field sfield = config.class.getField(name);
						sfield.setAccessible(true);
						sfield.set(null, value);						
					}
				}
				eventType = xml.next();
			} catch (Exception e) {
				e.printStackTrace();
				xml.close();
				return loaded;
			}
		}		
		xml.close();
		
		return true;
	}	
}
