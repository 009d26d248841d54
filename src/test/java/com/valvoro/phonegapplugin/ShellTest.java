/*
 * Drives the Shell plugin through GameRun, which starts the game and sends each action, with JSON
 * arguments, over the same prompt bridge the page uses. call returns run.lastUrl(), the last URL
 * loaded into the game WebView; RecordingWebView keeps the full list for checks that span several
 * loads. Each test calls GameRun.clean() before starting a run and stops the run afterwards.
 * Results are checked where they land: javascript: loads, started activities, log lines, the input
 * method, static Constance fields and the recorded process kill.
 */
package com.valvoro.phonegapplugin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.dorvivia.util.R;
import com.normeza.GameRun;
import com.normeza.RecordingWebView;
import com.tapjoy.TapjoyConnect;
import com.valvoro.webgame.BrowActivity;
import com.valvoro.webgame.Constance;
import com.valvoro.webgame.PassportBrowActivity;
import com.valvoro.webgame.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The page's calls to the Shell plugin, sent through the Cordova prompt bridge of a started game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ShellTest {

	private GameRun run;

	@Before
	public void start() throws Exception {
		GameRun.clean();
		run = GameRun.start(new File("stubs/update"));
	}

	@After
	public void stop() {
		run.stop();
	}

	/** Prompts as the page does; gives what the page got last. */
	private String call(String action, Object... args) {
		// The arguments are passed as one JSON array string, in the order the action reads them.
		run.shell(action, new JSONArray(Arrays.asList(args)).toString());
		return run.lastUrl();
	}

	@Test
	public void runEncryptFileRunsTheDecodedOrPlainScriptThenCallsBackAndLogsFailures() throws Exception {
		String script = "window.secret = 1;\nwindow.more = 2; // end";
		// The script is written Base64-encoded under the client's etc directory, so it has to go
		// through the decoding path.
		Files.write(Paths.get(GameRun.CLIENT, "etc/secret.js"), Base64.getEncoder().encode(script.getBytes(UTF_8)));
		String boot = Utils.readFileData(GameRun.CLIENT + "etc/boot.js");
		List<String> urls = RecordingWebView.urls(run.webView());
		// Only loads after this index come from the calls below.
		int from = urls.size();
		call("runEncryptFile", "etc/secret.js", "loaded", "1");
		call("runEncryptFile", "boot.js", "booted", "0");
		call("runEncryptFile", "../index.html", "x", "0");
		call("runEncryptFile", "missing.js", "x", "1");
		// Each script is loaded up to its last ';', which drops the trailing comment, and is
		// followed by the named callback with the path; the last argument is "1" for the encoded
		// file and "0" for the plain one. The ".." path and the missing file each give only a log
		// call.
		assertEquals(Arrays.asList("javascript:window.secret = 1;\nwindow.more = 2;", "javascript:loaded('etc/secret.js');",
				"javascript:" + boot.substring(0, boot.lastIndexOf(';') + 1), "javascript:booted('boot.js');",
				"javascript: log('runEcryptFile ../index.html failed');", "javascript: log('runEcryptFile missing.js failed');"),
				urls.subList(from, urls.size()));
	}

	@Test
	public void infoSignNetKeyMemoryShopKeyboardAndQuitReachTheirTargets() throws Exception {
		assertEquals("javascript:showInfo(\"Saved\");", call("showInfo", "Saved"));

		// The signature is the MD5 of the device id's MD5, then user, password, e-mail and
		// referrer joined by commas, then Constance.signText; the page passes the referrer before
		// the e-mail.
		String sign = MD5.getMD5((MD5.getMD5(Utils.getDeviceId(run.activity)) + ",ann,pw,ann@x.org,ref7,"
				+ String.valueOf(Constance.signText)).trim());
		assertEquals("javascript:signed('" + sign + "');", call("makeSign", "signed", "ann", "pw", "ref7", "ann@x.org"));

		// Recomputes the net key: start from _m_, read a hex count from it at the offset and
		// length that _ms_ gives as "offset.length", and hash it that many times. For example, a
		// _ms_ of "3.2" with digits "0a" at index 3 means ten MD5 rounds.
		JSONObject cfg = new JSONObject(Utils.getEncodeFileContent("config.cfg"));
		String netkey = cfg.getString("_m_");
		String[] slice = cfg.getString("_ms_").split("[.]");
		int at = Integer.parseInt(slice[0]);
		for (int i = Integer.parseInt(netkey.substring(at, at + Integer.parseInt(slice[1])), 16); i > 0; i--) {
			netkey = MD5.getMD5(netkey);
		}
		// The callback gets the id, then the MD5 of the final key followed by the page's value.
		assertEquals("javascript:gotKey('7','" + MD5.getMD5(netkey + "k1") + "');", call("makeNetKey", "7", "k1", "gotKey"));

		// refreshMemInfo answers through cordova.callbackSuccess with the plugin callback id
		// Shell1, not through a named page function.
		assertEquals("javascript:cordova.callbackSuccess('Shell1',{\"status\":1,\"message\":\"test refreshMemInfo\"});",
				call("refreshMemInfo"));
		call("setDroidShop", "gems");
		assertEquals("gems", Constance.greeShop);
		call("droidShowSoftInput");
		assertTrue(shadowOf((InputMethodManager) run.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

		// Quitting starts the home screen and kills the app's own process; ShadowProcess records
		// the kill instead of performing it.
		call("droidQuitGame");
		Intent home = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void browserScreensOpenWithTheirUrlAndTheirCloseCodesReachThePage() throws Exception {
		// browUrl opens PassportBrowActivity with the given URL in PARAMS.
		call("browUrl", "http://127.0.0.1/passport", "");
		IntentForResult passport = shadowOf(run.activity).getNextStartedActivityForResult();
		// userPayment reads this static payment info, so it is set before the call; the PARAMS URL
		// shows the referrer, the product id and a locale appended to the address given to
		// setPaypalUrl.
		Constance.KR_PAYMENT_INFO = "{\"isp\":\"US\",\"com.normeza.gem100\":\"100\",\"kr_order_url\":\"o\",\"kr_pay_url\":\"p\"}";
		call("setPaypalUrl", "http://127.0.0.1/paypal");
		call("userPayment", "com.normeza.gem100", "ann", "100", "ref7");
		IntentForResult pay = shadowOf(run.activity).getNextStartedActivityForResult();
		assertEquals(PassportBrowActivity.class.getName(), passport.intent.getComponent().getClassName());
		assertEquals("http://127.0.0.1/passport", passport.intent.getStringExtra("PARAMS"));
		assertEquals(BrowActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals("http://127.0.0.1/paypal?r=ref7&t=com.normeza.gem100&_l=en", pay.intent.getStringExtra("PARAMS"));

		// Each row pairs a screen with the close URL its page loads, the result code that close
		// must give and what the game page then receives; both payment rows reuse the same intent.
		IntentForResult[] opened = { pay, pay, passport };
		String[] closes = { "js-call:close?paysuccess", "js-call:close?payfailed", "js-call:close" };
		int[] codes = { 2, 1, 3 };
		String[] page = { "javascript:resyncUserInfo();showInfo('Payment succeeded');",
				"javascript:showInfo('Payment failed');", "javascript:resyncUserInfo();" };
		for (int i = 0; i < 3; i++) {
			// Both screens are opened with request code 4.
			assertEquals(4, opened[i].requestCode);
			Class<? extends BrowActivity> screen = i < 2 ? BrowActivity.class : PassportBrowActivity.class;
			// setup() takes the screen through create, start and resume, so its WebView has
			// already loaded PARAMS when it is checked.
			BrowActivity brow = Robolectric.buildActivity(screen, opened[i].intent).setup().get();
			WebView bwv = brow.findViewById(R.id.browWebView);
			assertEquals(Arrays.asList(opened[i].intent.getStringExtra("PARAMS")), RecordingWebView.urls(bwv));
			// A true return means the screen handled the close URL itself, and it then finishes
			// with the row's code.
			assertTrue(shadowOf(bwv).getWebViewClient().shouldOverrideUrlLoading(bwv, closes[i]));
			assertTrue(brow.isFinishing());
			assertEquals(codes[i], shadowOf(brow).getResultCode());
			// Delivers that code back to the game activity as the screen's result.
			shadowOf(run.activity).receiveResult(opened[i].intent, codes[i], null);
			assertEquals(page[i], run.lastUrl());
		}

		// For request code 10, result 1 gives the success message and every other code, here 3 and
		// 0, gives the failure message.
		for (int code : new int[] { 1, 3, 0 }) {
			run.activity.onActivityResult(10, code, null);
			assertEquals(code == 1 ? page[0] : page[1], run.lastUrl());
		}
	}

	@Test
	public void tapjoyFailsBeforeItsInitThenTapjoyAndFlurryGetThePageValues() throws Exception {
		Field instance = TapjoyConnect.class.getDeclaredField("instance"); // statics outlive a test
		instance.setAccessible(true);
		// Clearing the instance makes openTapjoy run before any initTapjoy, which the next line
		// expects to throw.
		instance.set(null, null);
		assertThrows(NullPointerException.class, () -> call("openTapjoy", "ann"));

		call("initTapjoy", "tj-app", "tj-secret");
		call("openTapjoy", "ann");
		call("droidOpenTapjoy", "udid1", "ann", "role9", "Normeza");
		// FlurryAgent lines logged before this point are counted, so only those from initFlurry
		// are compared.
		int flurry = logs("FlurryAgent").size();
		call("initFlurry", "fl-key");
		// The expected log has the connect with the app id, then offers for the current UUID and
		// the user, then the four droidOpenTapjoy values joined by '|'.
		assertEquals(Arrays.asList("connect tj-app", "showOffers for " + Constance.currentUUID + ",ann",
				"showOffers for udid1|ann|role9|Normeza"), logs("TapjoyConnect"));
		List<String> flurryLogs = logs("FlurryAgent");
		assertEquals(Arrays.asList("onStartSession fl-key"), flurryLogs.subList(flurry, flurryLogs.size()));
	}

	/**
	 * Gives the messages logged under the tag, in logged order.
	 */
	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}
}
