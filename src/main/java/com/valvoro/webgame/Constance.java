/*
 * Holds the web game's shared settings as static fields that other classes read and overwrite at
 * run time. Utils fills the device id and the config strings, and a run sets SERVER_VALUE; only
 * the download folder, VER_INFO and the start page are fixed here.
 */
package com.valvoro.webgame;

import com.dorvivia.util.config;

public class Constance {
	
	// update server; a run points it at its own server
	public static String SERVER_VALUE = "http://127.0.0.1:8080/";
	/**
	 * A path below SERVER_VALUE; SERVER_VALUE keeps its trailing slash so paths can be appended
	 * directly, as Utils.getServerURL does with "client/".
	 */
	public static final String VERSION_DOWNLOAD_URL = "apk/";
	public static final String VER_INFO = config.VER_INFO;
	public static String LANGUAGE = "en";
	public static final String INIT_FILE_NAME = "index.html";
	
	public static String Version_Name = "";
	/**
	 * Set by Utils.getDeviceId to the Wi-Fi MAC address each time it is called.
	 */
	public static String currentUUID = "";
	/**
	 * Utils.getConfigCfgInfo sets both globalCfg and RUN_PARAMS to the decoded config.cfg, and
	 * leaves them at "" when that file cannot be read.
	 */
	public static String globalCfg = "";
	public static String RUN_PARAMS = "";
	
	public static String KR_ISP = "";
	public static String KR_PAYMENT_INFO = "";
	public static String Kr_Payment_Order_Url = "";
	public static String Kr_Payment_Pay_Url = "";
	public static String Store_AppID_KT = "";
	public static String Store_AppID_SKT = "";
	public static String PaypalUrl = "";
	public static String greeShop = "";
	
	public static ViewController viewController = null;
	
	public static char[] signText = new char[33];
	public static char[] filesign = new char[33];
	public static char[] signNumLookup = new char[10];
	public static char[] signLookup = new char[6];
}
