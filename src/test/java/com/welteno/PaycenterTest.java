/*
 * Robolectric tests of the pay center that the game page opens through run.shell, and of its
 * Alipay channel and HTTP helpers. openPayCenter logs in with initAppStore, takes the intent that
 * showPayCenter starts and builds a PaycenterActivity from it. jsCall then follows a link on that
 * activity's page and returns only the URLs the game page received in the meantime.
 * installSecurePay makes the Alipay service package appear installed, which a payment needs before
 * it reaches the stub payer. Paycenter and PayPluginManager keep their state in statics, so clean
 * clears that state before each test.
 */
package com.welteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.normeza.GameActivity;
import com.normeza.GameRun;
import com.normeza.RecordingWebView;
import com.sun.net.httpserver.HttpServer;
import com.valvoro.webgame.Constance;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The pay center as the game page reaches it through Shell, and its Alipay channel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PaycenterTest {

	/**
	 * The Alipay link that the pay center's page follows, for price 5.
	 */
	public static final String PAYMENT = "js-call:payment?channel_id=ALIPAY_NATIVE&price_id=5";
	/**
	 * The two URLs, in this order, that the game page must get after a paid payment; FAILED is the
	 * matching pair for a failed one.
	 */
	public static final List<String> PAID = Arrays.asList(
			"javascript:resyncUserInfo();showInfo('Payment succeeded');setTimeout(function(){resyncUserInfo();}, 5000);",
			"javascript:onPaycenterCallback({'event':'pay','result':'sucess'})");
	public static final List<String> FAILED = Arrays.asList(
			"javascript:showInfo('Payment failed');",
			"javascript:onPaycenterCallback({'event':'pay','result':'fail'})");

	private GameRun run;

	@Before
	public void clean() {
		// Statics live as long as this class's sandbox: every test starts with no pay center.
		Paycenter._paycenter = null;
		PayPluginManager.plugins.clear();
		PayPluginManager.mCallback = null;
		GameRun.clean();
	}

	@After
	public void stop() {
		if (run != null) {
			run.stop();
		}
	}

	/** Logs in to the pay center and opens it from the game page. */
	public static PaycenterActivity openPayCenter(GameRun run) {
		// A first argument of 1 logs in, and the next five become the product, user id, user name,
		// language and user code, as the first test checks.
		run.shell("initAppStore", "[\"1\",\"p1\",\"u1\",\"Name\",\"en\",\"c1\"]");
		run.shell("showPayCenter", "[]");
		// showPayCenter only records the intent; setup then takes the activity through create,
		// start and resume, which loads its page.
		Intent intent = shadowOf(run.activity).getNextStartedActivity();
		return Robolectric.buildActivity(PaycenterActivity.class, intent).setup().get();
	}

	public static void installSecurePay(GameRun run) {
		PackageInfo info = new PackageInfo();
		// The package MobileSecurePayHelper looks up; without it the payment link closes the pay
		// center without calling the page back.
		info.packageName = "com.alipay.android.app";
		shadowOf(run.activity.getPackageManager()).installPackage(info);
	}

	/** Follows a link on the pay center's page; answers what the game page was given meanwhile. */
	public static List<String> jsCall(PaycenterActivity pay, String url) {
		List<String> page = RecordingWebView.urls(GameActivity.wv);
		// Taken before the link is followed, so only URLs added after it are returned; the copy
		// detaches them from the live list.
		int before = page.size();
		// Calls the page's client as a clicked link would, then runs the main looper so queued
		// handler messages, such as the stub payer's result, are handled before the list is read.
		shadowOf(pay.appView).getWebViewClient().shouldOverrideUrlLoading(pay.appView, url);
		shadowOf(Looper.getMainLooper()).idle();
		return new ArrayList<>(page.subList(before, page.size()));
	}

	@Test
	public void initAppStoreKeepsTheKrPaymentInfoOrLogsInToThePayCenter() throws Exception {
		run = GameRun.start(new File("stubs/update"));
		// A first argument of 0 with a seventh argument stores that argument in
		// Constance.KR_PAYMENT_INFO and logs in to nothing, so no callback is set.
		run.shell("initAppStore", "[\"0\",\"\",\"\",\"\",\"\",\"\",\"{'kr_pay_url':'k'}\"]");
		assertEquals("{'kr_pay_url':'k'}", Constance.KR_PAYMENT_INFO);
		assertNull(PayPluginManager.mCallback);

		run.shell("initAppStore", "[\"1\",\"p1\",\"u1\",\"Name\",\"en\",\"c1\"]");
		assertSame(run.activity, PayPluginManager.mCallback);
		assertEquals(Arrays.asList("p1", "u1", "Name", "en", "c1"), Arrays.asList(Paycenter.getProductId(),
				Paycenter.getUserId(), Paycenter.getUserName(), Paycenter.getLng(), Paycenter.getUserCode()));
	}

	@Test
	public void showPayCenterLoadsTheNavigationPageForTheUser() throws Exception {
		run = GameRun.start(new File("stubs/update"));
		PaycenterActivity pay = openPayCenter(run);
		// The pay center opens with empty params, and its page URL carries the login values plus
		// sdk_version=2 and n_supports=1001.
		assertEquals("", pay.getIntent().getStringExtra(Paycenter.KEY_PARAMS));
		assertEquals(Arrays.asList(Paycenter.KEY_URL + Paycenter.KEY_WEB + "?product_id=p1&user_id=u1&user_name=Name"
				+ "&lng=en&sdk_version=2&n_supports=1001&navcode=c1"), RecordingWebView.urls(pay.appView));
	}

	@Test
	public void alipayPaymentFailsWhenUnpaidAndOtherLinksAreIgnoredOrClose() throws Exception {
		run = GameRun.start(new File("stubs/update"));
		PaycenterActivity pay = openPayCenter(run);
		// Without the Alipay package the link closes the pay center silently: the page gets no
		// call and no toast appears.
		assertEquals(Arrays.asList(), jsCall(pay, PAYMENT));
		assertTrue(pay.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());

		installSecurePay(run);
		pay = openPayCenter(run);
		// The stub payer answers unpaid, so the page gets FAILED; params joins the link's query
		// with the login values.
		assertEquals(FAILED, jsCall(pay, PAYMENT));
		assertEquals("channel_id=ALIPAY_NATIVE&price_id=5&product_id=p1&user_id=u1&user_name=Name&lng=en&navcode=c1",
				pay.params);
		assertTrue(pay.isFinishing());

		pay = openPayCenter(run);
		// Once the pay center's view has loaded another page, the payment link is ignored and the
		// pay center stays open.
		pay.appView.loadUrl("http://elsewhere.example/");
		assertEquals(Arrays.asList(), jsCall(pay, PAYMENT));
		assertFalse(pay.isFinishing());
		pay = openPayCenter(run);
		// An unknown js-call action gives the page nothing but still closes the pay center.
		assertEquals(Arrays.asList(), jsCall(pay, "js-call:refund?x=1"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void closeCallsBackSuccessOrFailAndCloses() throws Exception {
		run = GameRun.start(new File("stubs/update"));
		PaycenterActivity pay = openPayCenter(run);
		// close?paysuccess and close?payfailed send PAID and FAILED to the game page, a bare close
		// sends nothing, and every close finishes the activity.
		assertEquals(PAID, jsCall(pay, "js-call:close?paysuccess"));
		assertTrue(pay.isFinishing());
		pay = openPayCenter(run);
		assertEquals(FAILED, jsCall(pay, "js-call:close?payfailed"));
		assertTrue(pay.isFinishing());
		pay = openPayCenter(run);
		assertEquals(Arrays.asList(), jsCall(pay, "js-call:close"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void httpCallsAnswerA200BodyAndNativeSupportsMarkThePluginBits() throws Exception {
		// Port 0 takes any free port; the handler echoes the method, the raw query and the body,
		// and answers 500 for /fail and 200 for any other path.
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = ("got " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body)
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		echo.start();
		String url = "http://127.0.0.1:" + echo.getAddress().getPort();
		List<NameValuePair> form = Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y"));
		try {
			assertEquals("got GET a=1 ", Paycenter.httpGet(url + "/ok?a=1"));
			// The POST has no query, so that part reads null, and the form arrives URL-encoded
			// with its space as +.
			assertEquals("got POST null a=1&b=x+y", Paycenter.httpPost(url + "/ok", form));
			// Any answer other than 200 makes httpGet return an empty string and httpPost return
			// FAILED,.
			assertEquals("", Paycenter.httpGet(url + "/fail"));
			assertEquals("FAILED,", Paycenter.httpPost(url + "/fail", form));
		} finally {
			echo.stop(0);
		}
		// With the server stopped the calls cannot connect, and they return the same values as
		// they do for a 500.
		assertEquals("", Paycenter.httpGet(url + "/ok"));
		assertEquals("FAILED,", Paycenter.httpPost(url + "/ok", form));

		// The native support string is 1 until Paycenter.getInstance has run and 1001 afterwards,
		// which matches n_supports in the page URL.
		assertEquals("1", PayPluginManager.getNativeSupportString());
		Paycenter.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("1001", PayPluginManager.getNativeSupportString());
	}
}
