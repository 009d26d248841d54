/*
 * Keeps the static list of registered payment plugins and the callback they report to. It launches
 * plugins by channel id and builds the bit string of natively supported channels. The list is only
 * ever added to, so a plugin registered twice is launched twice.
 */
package com.welteno;

import java.util.ArrayList;

public class PayPluginManager {
    public static ArrayList<IPayPlugin> plugins= new ArrayList<IPayPlugin>();
    public static IPayPluginCallback mCallback;
    
    public void init(IPayPluginCallback callback){
    	mCallback = callback;
    }
	
	public static void register(IPayPlugin channel){
		plugins.add(channel);
	}
	
	public void launchChannel(String channelId, String params){		

		// Every plugin whose id equals channelId is launched; a null channelId launches none.
		for (IPayPlugin pc : plugins) {
			if (channelId != null && channelId.equals(pc.getChannelId())) {
				pc.launch(params);
			}
		}
	}
	
	/**
	 * Example: plugins at positions 2 and 4 give a maximum of 4, so the string starts as "10000"
	 * and becomes "10101". Position 0 is always "1", and with no plugins the result is "1".
	 */
	public static String getNativeSupportString(){
		String n_supports = "1";
		// Create empty bitstring
		for (int i = 1; i <= getMaxNativeSupportNumber(); i++)
			n_supports += "0";
		
		// Change positions
		for (IPayPlugin pc : plugins) {
			int n_pos = pc.getNativeSupportBitPos();
			if (n_pos < n_supports.length())
			{
				StringBuffer sb = new StringBuffer(n_supports);
				sb.setCharAt(n_pos, '1');
				n_supports = sb.toString();
			}
		}
		
		return n_supports;		
	}
	
	private static int getMaxNativeSupportNumber(){
		int result = 0;
		
		for (IPayPlugin pc : plugins) {
			if (result < pc.getNativeSupportBitPos())
			{
				result = pc.getNativeSupportBitPos();
			}
		}
		
		return result;
	}
	
	// Called when the hosting activity is destroyed
	protected void onDestroy() {
	}

	// Called when the hosting activity is created
	protected void onCreate() {
	}

	// Called when the hosting activity is started
	protected void onStart() {
	}

	// Called when the hosting activity is resumed
	protected void onResume() {
	}

	// Called when the hosting activity is paused
	protected void onPause() {

	}

	// Called when the hosting activity is stopped
	protected void onStop() {
	}
}
