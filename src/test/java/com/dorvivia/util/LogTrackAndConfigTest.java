/*
 * Starts the game from a clean files folder, with DEBUG and PRODUCT set to values the start must
 * overwrite, then checks three things. logtrack.xml must yield one FlurryLogTrack whose calls
 * appear, in order, as FlurryAgent log lines. An unloadable or empty logtrack entry must be
 * skipped without stalling the parser. The settings read from config.xml must decide the pay
 * center's orientation and full screen.
 */
package com.dorvivia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.content.pm.ActivityInfo;
import android.util.Xml;
import android.view.WindowManager;

import com.normeza.GameRun;
import com.normeza.RecordingWebView;
import com.welteno.PaycenterActivity;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.xmlpull.v1.XmlPullParser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The game's start loads config.xml and logtrack.xml; the log calls reach Flurry; the pay center follows the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class LogTrackAndConfigTest {

	private GameRun run;

	@Before
	public void start() throws Exception {
		GameRun.clean();
		// These values differ from config.xml's, so the later checks show that the start read the
		// file rather than keeping what was set.
		config.DEBUG = false;
		config.PRODUCT = "PRODUCT_ID";
		run = GameRun.start(new File("stubs/update"));
	}

	@After
	public void stop() {
		// ENABLE_PORTRAIT is static and one test sets it true, so it is reset to keep later tests
		// in landscape.
		config.ENABLE_PORTRAIT = false;
		if (run != null) {
			run.stop();
		}
	}

	/** What the Flurry stand-in was given so far, in order. */
	private static List<String> flurry() {
		List<String> said = new ArrayList<>();
		// Each FlurryAgent call shows up as a log message under the tag "FlurryAgent", in call
		// order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			said.add(item.msg);
		}
		return said;
	}

	@Test
	public void logCallsReachFlurryAsEvents() {
		assertEquals(1, LogTrack.logTrackList.size());
		assertTrue(LogTrack.logTrackList.get(0) instanceof FlurryLogTrack);
		// When the game page is up, only the session start has been logged.
		assertEquals(List.of("onStartSession FLURRY_API_KEY"), flurry());

		LogTrack.trackPay("gem", "6", "2");
		// Index 1 is the pay event right after the session start; the map's order is not fixed, so
		// each pair is checked with contains.
		String pay = flurry().get(1);
		assertTrue(pay, pay.startsWith("logEvent pay {") && pay.contains("item=gem")
				&& pay.contains("value=6") && pay.contains("quantity=2"));
		LogTrack.v("tag", "verbose");
		LogTrack.i("tag", "info");
		LogTrack.d("debug");
		// v, i and d add nothing: there are still two entries.
		assertEquals(2, flurry().size());
		LogTrack.w("tag", "low gold");
		LogTrack.e("tag", "lost");
		// Pausing and then stopping the activity reaches FlurryLogTrack.onStop, which logs the
		// session end.
		run.controller.pause().stop();
		// w becomes a "show" event and e an "error" event, each with the tag as item and the text
		// as value.
		assertEquals(List.of("logEvent show {item=tag, value=low gold}", "logEvent error {item=tag, value=lost}",
				"onEndSession"), flurry().subList(2, flurry().size()));

		LogTrack.getInstance(run.activity).onDestroy();
		LogTrack.getInstance(run.activity);
		// After onDestroy, getInstance loads again; a size of 1 shows the list holds no second
		// copy of the track.
		assertEquals(1, LogTrack.logTrackList.size());
	}

	@Test
	public void badLogtrackEntriesAreSkippedAndTheNextOneLoads() throws Exception {
		XmlPullParser xml = Xml.newPullParser();
		// Three entries: a class that does not exist, one with no value, and a loadable one; only
		// the last should be added.
		xml.setInput(new StringReader("<logtracks><string name=\"logtrack\" value=\"no.such.Track\"/><string name=\"logtrack\"/>"
				+ "<string name=\"logtrack\" value=\"com.dorvivia.util.FlurryLogTrack\"/></logtracks>"));
		// Every parser call except close is counted; more than 100 means the loader keeps
		// re-reading one entry instead of moving on.
		int[] calls = {0};
		XmlResourceParser parser = (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> {
					if (method.getName().equals("close")) {
						return null;
					}
					if (++calls[0] > 100) {
						throw new AssertionError("the same entry is read again and again");
					}
					return method.invoke(xml, args);
				});
		Resources base = run.activity.getResources();
		// getXml returns the proxy for any id, so the loader reads the inline XML instead of the
		// packaged file.
		Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public XmlResourceParser getXml(int id) {
				return parser;
			}
		};
		// The Context constructor is private, so it is called by reflection with a context that
		// hands out the resources above.
		Constructor<LogTrack> load = LogTrack.class.getDeclaredConstructor(Context.class);
		load.setAccessible(true);
		int loaded = LogTrack.logTrackList.size();
		try {
			load.newInstance(new ContextWrapper(run.activity) {
				@Override
				public Resources getResources() {
					return resources;
				}
			});
			assertEquals(loaded + 1, LogTrack.logTrackList.size());
			assertTrue(LogTrack.logTrackList.get(loaded) instanceof FlurryLogTrack);
		} finally {
			// Removes what this test added, so the shared static list is left as the start made
			// it.
			LogTrack.logTrackList.subList(loaded, LogTrack.logTrackList.size()).clear();
		}
	}

	@Test
	public void settingsComeFromConfigXmlAndTurnThePaycenter() {
		// start set each of these otherwise, so these values came from config.xml.
		assertTrue(config.DEBUG);
		assertEquals("normeza", config.PRODUCT);
		assertEquals(false, config.ENABLE_PORTRAIT);

		PaycenterActivity landscape = openPaycenter();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
		// The landscape pay center also hides the status bar.
		assertTrue((landscape.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		config.ENABLE_PORTRAIT = true;
		// The orientation is read when a pay center opens, so flipping the flag affects only pay
		// centers opened afterwards.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openPaycenter().getRequestedOrientation());
	}

	/** Opens the pay center as the page's call does, through Paycenter.show. */
	private PaycenterActivity openPaycenter() {
		run.activity.mPaycenter.show(run.activity, 0, "channel_id=1");
		// The activity is built from the intent that show started, so its onCreate sees the same
		// extras it would on a device.
		Intent shown = shadowOf(run.activity).getNextStartedActivity();
		return Robolectric.buildActivity(PaycenterActivity.class, shown).create().get();
	}
}
