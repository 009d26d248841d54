/*
 * Declares the contract every payment channel plugin implements. Paycenter forwards platform and
 * lifecycle calls to each registered plugin, and PayPluginManager launches plugins by getChannelId
 * and marks getNativeSupportBitPos in its support string.
 */
package com.welteno;

import android.content.Context;
import android.content.Intent;

/**
 * 
 * This interface is used for defining the basic function of every payment plugin.
 * When you want to develop a new plugin, it needs to implements this interface.
 */
public interface IPayPlugin {
	
	public void startPlatform(Context ctx, IPayPluginCallback callback, int orient);
	public void onActivityResult(int requestCode, int resultCode, Intent data);	
	public void initPayPlugin(String params);
	public void launch(String params);	
	public String getChannelId();	
	public int getNativeSupportBitPos();
	public void finishPlatform();
	public void onResume();
    public void onPause();
}
