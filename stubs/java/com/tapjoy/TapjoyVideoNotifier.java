/*
 * Stand-in for the Tapjoy ad SDK's video callbacks.
 */
package com.tapjoy;

public interface TapjoyVideoNotifier {

	public void videoReady();

	public void videoError(int statusCode);

	public void videoComplete();
}
