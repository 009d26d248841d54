/*
 * Contract for a tracker named in logtrack.xml: LogTrack creates it by reflection, calls
 * initLogTrack with the configured params, then forwards lifecycle calls and events to it.
 */
package com.dorvivia.util;

import android.content.Context;

import java.util.Map;

/*
 * 日志跟踪系统，必须实现该类的接口，系统初始化时会动态注册所有接口，见 logtrack.xml 配置文件。
 */

public interface LogTrackImpl {

	public void initLogTrack(String params);
	public void startLogTrack(Context applicationContext);
	public void onResume();
	public void onPause();
	public void onStart();
	public void onStop();
	public void trackAction(LogTrack.EnumEvent eventType, Map<String, String> params);
}
