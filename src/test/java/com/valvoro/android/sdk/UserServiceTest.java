/*
 * Exercises UserService's static calls against an AccountServer started before each test, whose
 * URL is written into the static Constant.PP_SERVER_URL so every call goes there. Each test reads
 * the answer maps through objs and code. It also reads server.served, the names of the requests
 * the server handled in order, to prove which calls reached the server and which were settled
 * without it. Stopping the server mid-test shows how calls behave when nothing answers: most give
 * null, while purchases are queued to a retry file.
 */
package com.valvoro.android.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.normeza.stub.AccountServer;
import com.valvoro.android.common.Constant;
import com.valvoro.android.utils.ReadAndWriteFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** UserService against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	/**
	 * One device id is used throughout, so repeated calls in a test refer to the same device.
	 */
	private static final String UDID = "00:00:5e:00:53:01";

	private AccountServer server;

	@Before
	public void startServer() throws IOException {
		server = new AccountServer(0);
		// PP_SERVER_URL is static, so it is set again for every new server; any call made before
		// this line would still go to the previous address.
		Constant.PP_SERVER_URL = server.url();
	}

	@After
	public void stopServer() {
		// Runs after every test, including those that stopped the server themselves partway
		// through.
		server.stop();
	}

	/**
	 * The cast is unchecked: a non-string value in the map fails only where it is read as a
	 * String.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> objs(Map<String, Object> answer) {
		return (Map<String, String>) answer.get(Constant.RETURN_OBJS);
	}

	/**
	 * Across these tests "0" follows a check that passes or a change that is accepted, and "1" one
	 * that does not.
	 */
	private static Object code(Map<String, Object> answer) {
		return answer.get(Constant.RETURN_CODE);
	}

	/**
	 * Fixes every payNewOrderCommon argument except the channel, so tests vary only that.
	 */
	private static Map<String, Object> commonOrder(String channel) {
		return UserService.payNewOrderCommon("1", channel, "m-1", "merchant", "1.99", "USD", "en", UDID,
				"http://127.0.0.1/notify", "token", "1", "android", "KNIGHT", "gems", "127.0.0.1");
	}

	@Test
	public void startGameActivatesThenLogsInWithAKeyTheServerChecks() throws Exception {
		// On a device not seen yet, the served list shows two requests, and the answer's source
		// carries the device id.
		Map<String, Object> first = UserService.startGameJson(UDID, "KNIGHT", "android", "chs");
		assertEquals(asList("startGameJson", "checkUserActivedWithUdidJson"), server.served);
		assertEquals(UDID, objs(first).get(Constant.RETURN_SOURCE));
		// A second call for the same device makes one more request, three in all, and returns
		// login data including the game server address.
		Map<String, String> login = objs(UserService.startGameJson(UDID, "KNIGHT", "android", "chs"));
		assertEquals(3, server.served.size());
		assertEquals("127.0.0.1", login.get(Constant.RETURN_GS_IP));

		String key = login.get(Constant.RETURN_KEY);
		String timestamp = login.get(Constant.RETURN_TIMESTAMP);
		// loginGame takes the JSON text of a whole answer, so the login map is wrapped back under
		// RETURN_OBJS before conversion.
		Map<String, Object> answer = new HashMap<>();
		answer.put(Constant.RETURN_OBJS, login);
		// The expected URL places the login's timestamp, uid and key between fixed parts, with the
		// device id as nickname and min=false.
		assertEquals("http://127.0.0.1:8080/olympicscheduler/LOGin.htm?timestamp=" + timestamp + "&nickname=" + UDID
				+ "&uid=" + login.get(Constant.RETURN_U_ID) + "&key=" + key + "&min=false&lang=chs",
				UserService.loginGame(new JSONObject(answer).toString()));
		// The key is accepted as given and refused once a digit is appended, so the answer depends
		// on the key rather than always being success.
		assertEquals("true", UserService.validateLoginKey(UDID, timestamp, "KNIGHT", key).get(Constant.RETURN_RESULT));
		assertEquals("false", UserService.validateLoginKey(UDID, timestamp, "KNIGHT", key + "0").get(Constant.RETURN_RESULT));

		server.stop();
		// With the server gone, startGameJson gives null instead of throwing.
		assertNull(UserService.startGameJson(UDID, "KNIGHT", "android", "chs"));
	}

	@Test
	public void activeGameActivatesThenLogsInTheUser() {
		// Before activation the check gives "1"; after activeGame it gives "0" for the same game
		// name but still "1" for another one.
		assertEquals("1", code(UserService.checkGameActivatedByUdid(UDID, "KNIGHT", "alice")));
		Map<String, Object> first = UserService.activeGame(UDID, "KNIGHT", "alice", "pw", "android", "chs");
		assertEquals(asList("checkGameActivatedByUdid", "activeGame", "checkUserActived"), server.served);
		assertEquals("alice", objs(first).get(Constant.RETURN_SOURCE));
		// Activating again costs one request instead of two and keeps the same user id.
		Map<String, Object> again = UserService.activeGame(UDID, "KNIGHT", "alice", "pw", "android", "chs");
		assertEquals(4, server.served.size());
		assertEquals(objs(first).get(Constant.RETURN_U_ID), objs(again).get(Constant.RETURN_U_ID));
		assertEquals("0", code(UserService.checkGameActivatedByUdid(UDID, "KNIGHT", "alice")));
		assertEquals("1", code(UserService.checkGameActivatedByUdid(UDID, "OTHER", "alice")));

		server.stop();
		assertNull(UserService.activeGame(UDID, "KNIGHT", "alice", "pw", "android", "chs"));
	}

	@Test
	public void changesUserNameAndPassword() {
		// The existence check gives "1" before changeUserNameAndPwd takes the name and "0" after.
		assertEquals("1", code(UserService.checkUserExistJson("bob")));
		assertEquals("0", code(UserService.changeUserNameAndPwd(UDID, "bob", "pw1", "android", "chs")));
		assertEquals("0", code(UserService.checkUserExistJson("bob")));
		// A wrong old password is refused; the right one changes it once, after which the former
		// password is refused too.
		assertEquals("1", code(UserService.changePwd("bob", UDID, "wrong", "pw2", "android", "chs")));
		assertEquals("0", code(UserService.changePwd("bob", UDID, "pw1", "pw2", "android", "chs")));
		assertEquals("1", code(UserService.changePwd("bob", UDID, "pw1", "pw3", "android", "chs")));
	}

	@Test
	public void bindsTheEmailThatForgetPwdSendsTo() {
		UserService.changeUserNameAndPwd(UDID, "carol", "pw", "android", "chs");
		// With no e-mail bound, both the e-mail check and forgetPwd give "1".
		assertEquals("1", code(UserService.checkEmailIsExists("carol")));
		assertEquals("1", code(UserService.forgetPwd("carol", UDID, "KNIGHT", "android", "chs")));
		// bindEmail needs the account's password; once the address is bound, checkEmailIsExists
		// returns it in RETURN_MSG.
		assertEquals("1", code(UserService.bindEmail(UDID, "carol", "wrong", "KNIGHT", "chs", "c@example.com")));
		assertEquals("0", code(UserService.bindEmail(UDID, "carol", "pw", "KNIGHT", "chs", "c@example.com")));
		assertEquals("c@example.com", UserService.checkEmailIsExists("carol").get(Constant.RETURN_MSG));
		// bindEmailJson rebinds without a password, and forgetPwd then reports sending to the
		// newer address.
		assertEquals("0", code(UserService.bindEmailJson("carol", UDID, "KNIGHT", "63961", "chs", "n@example.com")));
		assertEquals("password sent to n@example.com",
				UserService.forgetPwd("carol", UDID, "KNIGHT", "android", "chs").get(Constant.RETURN_MSG));
	}

	@Test
	public void newOrdersAreMadeOnlyForKnownChannels() {
		// An unknown channel or a null first argument is rejected before any request, as the empty
		// served list confirms.
		assertNull(UserService.payNewOrder("1", "VISA", UDID, "dave", "KNIGHT", "p100", "63961", "android", "chs"));
		assertNull(UserService.payNewOrder(null, "KRKT", UDID, "dave", "KNIGHT", "p100", "63961", "android", "chs"));
		assertNull(commonOrder("VISA"));
		assertTrue(server.served.isEmpty());

		// For a known channel the first step answers with step "1", the channel and the
		// transaction, app and prop ids, but with no RETURN_PAY_ID entry.
		Map<String, String> kt = objs(UserService.payNewOrder("1", "KRKT", UDID, "dave", "KNIGHT", "p100", "63961", "android", "chs"));
		assertEquals("1", kt.get(Constant.RETURN_PAY_STEP));
		assertEquals("KRKT", kt.get(Constant.RETURN_PAY_CHANNEL));
		assertNotNull(kt.get(Constant.RETURN_TRANSACTION_ID));
		assertNotNull(kt.get(Constant.RETURN_APP_ID));
		assertNotNull(kt.get(Constant.RETURN_PROP_ID));
		assertFalse(kt.containsKey(Constant.RETURN_PAY_ID));
		// An order through commonOrder also carries a nonce.
		Map<String, String> google = objs(commonOrder("GOOGLE_IAP"));
		assertEquals("GOOGLE_IAP", google.get(Constant.RETURN_PAY_CHANNEL));
		assertNotNull(google.get(Constant.RETURN_NONCE));
		assertNotEquals(kt.get(Constant.RETURN_PAYID), google.get(Constant.RETURN_PAYID));
		// Only the two accepted orders reached the server.
		assertEquals(asList("pay", "payCommon"), server.served);
	}

	@Test
	public void commitsRedirectOnlyForWebChannels() {
		// The commit map is built by hand from step "2" and the pay id of a freshly made order.
		Map<String, Object> commit = new HashMap<>();
		commit.put(Constant.PAY_STEP, "2");
		commit.put(Constant.PAY_ID, objs(UserService.payNewOrder("1", "MYCARD_WEB", UDID, "dave", "KNIGHT", "p100",
				"63961", "android", "chs")).get(Constant.RETURN_PAYID));
		Map<String, String> web = objs(UserService.payCommit(commit));
		// A web channel's commit asks for a redirect to a URL on the same server the orders went
		// to.
		assertEquals("Y", web.get(Constant.RETURN_IS_REDIRECT));
		assertEquals(commit.get(Constant.PAY_ID), web.get(Constant.RETURN_PAY_ID));
		assertTrue(web.get(Constant.RETURN_REDIRECT_URL).startsWith(server.url()));

		// The same map, now holding an in-app order's pay id, goes through payCommitCommon and
		// gets no redirect URL.
		commit.put(Constant.PAY_ID, objs(commonOrder("GOOGLE_IAP")).get(Constant.RETURN_PAYID));
		Map<String, String> iap = objs(UserService.payCommitCommon(commit));
		assertEquals("N", iap.get(Constant.RETURN_IS_REDIRECT));
		assertFalse(iap.containsKey(Constant.RETURN_REDIRECT_URL));
		// Each order and each commit makes exactly one request.
		assertEquals(asList("pay", "pay", "payCommon", "payCommon"), server.served);
	}

	@Test
	public void cardAndSktOrdersGetPayIds() {
		String yeepay = objs(UserService.yeepayJson(UDID, "63961", "dave", "KNIGHT", "p100", "1", "chs", "android",
				"100", "card-no", "card-pwd", "YEEPAY_WEB")).get(Constant.RETURN_PAY_ID);
		String mycard = objs(UserService.mycardJson("dave", UDID, "KNIGHT", "p100", "63961", "mc-id", "mc-pwd",
				"chs", "android")).get(Constant.RETURN_PAY_ID);
		String skt = objs(UserService.createSKTPayIdJson(UDID, "63961", "dave", "KNIGHT", "p100", "KRW", "ko"))
				.get(Constant.RETURN_PAY_ID);
		// The set size proves the three pay ids differ; the next line proves none is empty.
		assertEquals(3, new HashSet<>(asList(yeepay, mycard, skt)).size());
		assertFalse(yeepay.isEmpty() || mycard.isEmpty() || skt.isEmpty());
		assertEquals(asList("yeepayJson", "mycardJson", "createSKTPayIdJson"), server.served);
	}

	@Test
	public void webPaymentsBuildTheirUrls() {
		// In each expected URL, locale and client appear in the same order as the call's
		// arguments: paypalJson takes locale first, the other two take client first.
		String query = Constant.PP_SERVER_URL + "?udid=u&gameRoleId=r&userName=n&gameName=g&productId=p";
		assertEquals(query + "&locale=chs&client=android&payment_channel=PAYPAL_EC",
				UserService.paypalJson("u", "r", "n", "g", "p", "chs", "android", "PAYPAL_EC"));
		assertEquals(query + "&client=android&locale=chs&payment_channel=ALIPAY_WEB",
				UserService.alipayJson("u", "r", "n", "g", "p", "android", "chs", "ALIPAY_WEB"));
		assertEquals(query + "&client=android&locale=chs&payment_channel=TENPAY_WEB",
				UserService.tenpayJson("u", "r", "n", "g", "p", "android", "chs", "TENPAY_WEB"));
	}

	@Test
	public void purchasesWaitInTheRetryFileWhileTheServerIsDown() throws IOException {
		// obtainFile needs mounted external storage; when storage is unmounted it gives null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File queue = ReadAndWriteFileUtils.obtainFile(Constant.FILE_NAME);
		// With the server down, both purchases give an empty map, and the retry file then holds
		// two records separated by ";".
		server.stop();
		assertTrue(UserService.inGooglePurchaseJson(UDID, "63961", "dave", "KNIGHT", "p100", "USD", "en", "n-1",
				"note-1", "GPA.1", "com.normeza", "1700000000000", "0", "token", "payload", "sig", "key",
				"android").isEmpty());
		assertTrue(UserService.inSKTPurchaseJson(UDID, "63961", "dave", "KNIGHT", "skt-1", "app", "key", "ko",
				"android").isEmpty());
		assertEquals(2, ReadAndWriteFileUtils.readFromFile(queue, "UTF-8").split(";").length);

		// The new server has a new address, so PP_SERVER_URL has to be set again.
		server = new AccountServer(0);
		Constant.PP_SERVER_URL = server.url();
		// This purchase reaches the server after the two queued ones, in the order they were
		// queued, and the retry file is gone afterwards.
		Map<String, Object> kt = UserService.inKTPurchaseJson(UDID, "63961", "dave", "KNIGHT", "p100", "KRW", "ko",
				"app", "1001", "tx-1", "key", "android");
		assertEquals(asList("inGooglePurchaseJson", "inSKTPurchaseJson", "inKTPurchaseJson"), server.served);
		assertNotNull(objs(kt).get(Constant.RETURN_PAY_ID));
		assertFalse(queue.exists());
		// Sending the SKT purchase again returns its own id as the pay id and leaves no retry file
		// behind.
		assertEquals("skt-1", objs(UserService.inSKTPurchaseJson(UDID, "63961", "dave", "KNIGHT", "skt-1", "app",
				"key", "ko", "android")).get(Constant.RETURN_PAY_ID));
		assertFalse(queue.exists());
	}
}
