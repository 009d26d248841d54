/*
 * Payment events from the pay center and its plugins arrive through its one method as a single
 * params string.
 */
package com.welteno;

/**
 * The pay center and its plugins report payment events through this interface.
 */
public interface IPayPluginCallback {
	
	public void onPaycenterCallback(String params);
}
