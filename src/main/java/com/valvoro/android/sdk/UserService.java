/*
 * Wraps a set of remote account, login and payment services. Each public method builds a JSON
 * envelope holding a call-parameter object and a service name. It posts the envelope to
 * Constant.PP_SERVER_URL through HttpClientUtils.doPostString and hands the raw reply to a private
 * parser, which turns it into a map of return code, message and, when the reply has one, a nested
 * string map of result fields. The calls share no state except the static TAG, and each creates
 * its own HttpClientUtils and JSON objects. startGameJson and activeGame wait and call a follow-up
 * service when the reply lacks a result object, and the Google, SKT and KT purchase calls go
 * through retry, which keeps each request in a local file until a post is answered.
 */
package com.valvoro.android.sdk;

import com.valvoro.android.common.Constant;
import com.valvoro.android.common.PayChannel;
import com.valvoro.android.utils.HttpClientUtils;
import com.valvoro.android.utils.ReadAndWriteFileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.LOG;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Service Class
 * 
 * Service calls are made with the http POST method.
 */
public class UserService {
	/**
	 * Log tag passed to every LOG call in the class; it is static and shared by all methods, so
	 * every message from this class carries the same tag.
	 */
	private static String TAG = "UserService";
	
	/**
	 * @param String json
	 * @return String url
	 * @throws Exception
	 */
	public static String loginGame(String json) throws Exception {
		// Turns the raw text of a reply that carries a result object into a game-server login URL.
		// getJSONObject and getString throw JSONException when the result object or any of the
		// five fields is missing, and the method lets that propagate to the caller. For example,
		// gs_ip "gs1", timestamp "100", source "nick", u_id "7" and key "k" give host gs1, port
		// 8080, path /olympicscheduler/LOGin.htm and query
		// timestamp=100&nickname=nick&uid=7&key=k&min=false&lang= followed by
		// Constant.LANGUAGE_CHS.
		String url = null;
		JSONObject jsonObject = new JSONObject(json);
		JSONObject retObject = jsonObject.getJSONObject(Constant.RETURN_OBJS);

		if (retObject != null) {
			String key = retObject.getString(Constant.RETURN_KEY);
			String timestamp = retObject.getString(Constant.RETURN_TIMESTAMP);
			String gs_ip = retObject.getString(Constant.RETURN_GS_IP);
			String source = retObject.getString(Constant.RETURN_SOURCE);
			String u_id = retObject.getString(Constant.RETURN_U_ID);
			// Language and the min flag are fixed here rather than read from the reply, so every
			// URL built by this method ends with the same two parameters.
			String lang = Constant.LANGUAGE_CHS;
			String min = "false";
			// The source field is sent as the nickname parameter and u_id as uid; the values are
			// joined as they are, with no encoding step in between.
			url = "http://" + gs_ip
					+ ":8080/olympicscheduler/LOGin.htm?timestamp="
					+ timestamp + "&nickname=" + source + "&uid=" + u_id
					+ "&key=" + key + "&min=" + min + "&lang=" + lang;
		}
		return url;
	}

	/**
	 * Asks the server to start the game for a device. When the reply has no result object, the
	 * method waits and asks a second service whether the device's user is active. It returns null
	 * when no reply arrives, when the reply is not JSON, or when the wait is interrupted.
	 * Otherwise it returns the map built by startGameJsonRet or by
	 * checkUserActivedWithUdidJsonRet; both carry the same eleven result keys.
	 */
	public static Map<String, Object> startGameJson(String udid,
			String gameName, String clientType, String locale) {
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			// putOpt skips null values, so a null argument leaves its key out of the call
			// parameters rather than sending a JSON null.
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.CLIENT_TYPE, clientType);
			callPara.putOpt(Constant.LOCALE, locale);
			// Every request built in this class carries this same fixed version value, added with
			// put because the value is never null.
			callPara.put("version", "1.0.0.6D");
			// The request body is this two-member envelope, call parameters plus service name,
			// serialized once by toString for the post.
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "startGameJson");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			// Only whether a reply arrived is logged here, which keeps the reply text out of the
			// log; several other methods log the full text instead.
			LOG.e(TAG, "ret received:" + (ret != null));
			// A null reply returns null at once, so neither the fallback request nor the parser
			// runs.
			if (ret == null) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(ret);
			// contains first tests the raw reply text; optString then reads the field, yielding ""
			// when the key is absent and "null" when it holds JSON null. For example, a reply
			// whose result field is null takes the fallback, while one with an object goes to
			// startGameJsonRet. A plain string value also goes to the parser, where getJSONObject
			// fails and the result becomes null.
			if (!ret.contains(Constant.RETURN_OBJS) || "null".equals(jsonObject.optString(Constant.RETURN_OBJS).trim())) {
				// Blocks the calling thread for 4000 ms before the follow-up request; an interrupt
				// lands in the InterruptedException handler and the method returns null.
				Thread.sleep(4000);
				map = checkUserActivedWithUdidJson(udid, gameName);
			} else {
				map = startGameJsonRet(ret);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}

	/**
	 * Follow-up call used only by startGameJson; it sends just the device id and the game name.
	 * The reply is not checked for null here: it goes straight to checkUserActivedWithUdidJsonRet,
	 * whose catch-all turns any parse failure into a null result.
	 */
	private static Map<String, Object> checkUserActivedWithUdidJson(
			String udid, String gameName) {
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "checkUserActivedWithUdidJson");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret received:" + (ret != null));
			map = checkUserActivedWithUdidJsonRet(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}

	/**
	 * Sends the device id with a new user name and password; changeUserNameAndPwdRet reduces the
	 * reply to code and message. A null map means the reply was missing or could not be parsed.
	 */
	public static Map<String, Object> changeUserNameAndPwd(String udid,
			String newUserName, String newPassword, String clientType,
			String locale) {
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.NEW_USER_NAME, newUserName);
			callPara.putOpt(Constant.NEW_PASSWORD, newPassword);
			callPara.putOpt(Constant.CLIENT_TYPE, clientType);
			callPara.putOpt(Constant.LOCALE, locale);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "changeUserNameAndPwd");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			// Unlike startGameJson and activeGame, this method writes the whole reply text to the
			// log.
			LOG.e(TAG, "ret:" + ret);
			map = changeUserNameAndPwdRet(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}

	/**
	 * Asks whether a user name exists. The answer comes back only through the code and message of
	 * the returned map, since checkUserExistJsonRet copies nothing else.
	 */
	public static Map<String, Object> checkUserExistJson(String userName) {
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "checkUserExistJson");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret:" + ret);
			map = checkUserExistJsonRet(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}

	/**
	 * Sends device id, game name and user name; checkGameActivatedByUdidRet reduces the reply to
	 * code and message, or null if it cannot be parsed.
	 */
	public static Map<String, Object> checkGameActivatedByUdid(String udid,
			String gameName, String userName) {
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "checkGameActivatedByUdid");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret:" + ret);
			map = checkGameActivatedByUdidRet(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}

	/**
	 * Same shape as startGameJson. A reply without a result object triggers a 4000 ms wait and
	 * then a checkUserActived call with the identical six arguments; otherwise activeGameRet
	 * parses the reply. Null is returned for no reply, a non-JSON reply or an interrupted wait.
	 */
	public static Map<String, Object> activeGame(String udid,
			String gameName, String userName, String userPassword,
			String clientType, String locale) {
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.putOpt(Constant.USER_PASSWORD, userPassword);
			callPara.putOpt(Constant.CLIENT_TYPE, clientType);
			callPara.putOpt(Constant.LOCALE, locale);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "activeGame");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret received:" + (ret != null));
			if (ret == null) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(ret);
			// Same result-object test as in startGameJson: an absent key or a JSON null value
			// selects the fallback path.
			if (!ret.contains(Constant.RETURN_OBJS) || "null".equals(jsonObject.optString(Constant.RETURN_OBJS).trim())) {
				Thread.sleep(4000);
				map = checkUserActived(udid, gameName, userName, userPassword, clientType, locale);
			} else {
				map = activeGameRet(ret);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}

	/**
	 * Follow-up used only by activeGame. It resends all of activeGame's parameters under its own
	 * service name and parses the reply with checkUserActivedRet, which also receives a null reply
	 * unchecked and returns null for it.
	 */
	private static Map<String, Object> checkUserActived(String udid,
			String gameName, String userName, String userPassword,
			String clientType, String locale) {
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.putOpt(Constant.USER_PASSWORD, userPassword);
			callPara.putOpt(Constant.CLIENT_TYPE, clientType);
			callPara.putOpt(Constant.LOCALE, locale);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "checkUserActived");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret received:" + (ret != null));
			map = checkUserActivedRet(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}

	/**
	 * Sends the old and new passwords with the user name and device id; the result holds code and
	 * message only.
	 */
	public static Map<String, Object> changePwd(String userName, String udid,
			String userPassword, String newPassword, String clientType,
			String locale) {
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.USER_PASSWORD, userPassword);
			callPara.putOpt(Constant.NEW_PASSWORD, newPassword);
			callPara.putOpt(Constant.CLIENT_TYPE, clientType);
			callPara.putOpt(Constant.LOCALE, locale);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "changePwd");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret:" + ret);
			map = changePwdRet(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}

	/**
	 * Sends user name, device id and game name; the result holds code and message only, and null
	 * means the reply was missing or unreadable.
	 */
	public static Map<String, Object> forgetPwd(String userName, String udid,
			String gameName, String clientType, String locale) {
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.CLIENT_TYPE, clientType);
			callPara.putOpt(Constant.LOCALE, locale);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "forgetPwd");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret:" + ret);
			map = forgetPwdRet(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}

	/**
	 * Modify User Email Address.
	 * @param userName
	 * @param udid
	 * @param gameName
	 * @param gameRoleId
	 * @param locale
	 * @param newEmail
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> bindEmailJson(String userName,
			String udid, String gameName, String gameRoleId, String locale,
			String newEmail) {
		// Only JSONException is handled in this method; validateLoginKey and most methods after it
		// catch every Exception instead.
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.GAME_ROLE_ID, gameRoleId);
			callPara.putOpt(Constant.LOCALE, locale);
			callPara.putOpt(Constant.NEW_EMAIL, newEmail);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "bindEmailJson");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret:" + ret);
			map = bindEmailJsonRet(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}

	/**
	 * Validate User.
	 * @param userName
	 * @param timestamp
	 * @param gameName
	 * @param key
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> validateLoginKey(String userName,
			String timestamp, String gameName, String key) {
		// The catch below handles every Exception, so any failure in building, posting or parsing
		// returns null. The parser reads only the result field of the reply, not its code and
		// message.
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.putOpt(Constant.TIMESTAMP, timestamp);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.KEY, key);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "validateLoginKey");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret:" + ret);
			map = validateLoginKeyRet(ret);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}

	/**
	 * Check for the existence of mail.
	 * @param userName
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> checkEmailIsExists(String userName) {
		// On failure the log holds e.toString(), which includes the exception class as well as the
		// message.
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "checkEmailIsExists");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret:" + ret);
			map = checkEmailIsExistsRet(ret);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.e(TAG, e.toString());
		}
		return map;
	}

	/**
	 * Complete the order for Google Play.
	 * @param udid
	 * @param orderId
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> inGooglePurchaseJson(String udid,
			String gameRoleId, String userName, String gameName,
			String productId, String currency, String locale, String nonce,
			String notificationId, String orderId, String packageName,
			String purchaseTime, String purchaseState, String purchaseToken,
			String developerPayload, String signature, String key,
			String clientType) {
		// map starts as an empty HashMap rather than null. When retry returns no reply the caller
		// gets that empty map, when parsing fails it gets null, and otherwise it gets the parsed
		// map. Because the request goes through retry, it stays saved in a file until some post of
		// it is answered.
		Map<String, Object> map = new HashMap<String, Object>();
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.GAME_ROLE_ID, gameRoleId);
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.PRODUCT_ID, productId);
			callPara.putOpt(Constant.CURRENCY, currency);
			callPara.putOpt(Constant.LOCALE, locale);
			callPara.putOpt(Constant.NONCE, nonce);
			callPara.putOpt(Constant.NOTIFICATION_ID, notificationId);
			callPara.putOpt(Constant.ORDER_ID, orderId);
			callPara.putOpt(Constant.PACKEAGE_NAME, packageName);			
			callPara.putOpt(Constant.PURCHASE_TIME, purchaseTime);
			callPara.putOpt(Constant.PURCHASE_STATE, purchaseState);
			callPara.putOpt(Constant.PURCHASE_TOKEN, purchaseToken);
			callPara.putOpt(Constant.DEVELOPER_PAYLOAD, developerPayload);
			callPara.putOpt(Constant.SIGNATURE, signature);
			callPara.putOpt(Constant.KEY, key);
			callPara.putOpt(Constant.CLIENT_TYPE, clientType);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "inGooglePurchaseJson");
			// retry writes this envelope to the file before posting it, and may first resend
			// requests saved by earlier unanswered calls; it returns null when the current request
			// was not sent or not answered.
			String ret = retry(httpClient, root);
			if (ret != null) {
				map = inGooglePurchaseJsonRet(ret);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.e(TAG, e.toString());
		}
		return map;
	}

	/**
	 * Modify User Email Address
	 * @param userName
	 * @param userPassword
	 * @param newEmail
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> bindEmail(String udid, String userName,
			String userPassword, String gameName, String locale, String newEmail) {
		// Sends the user's password along with the new email address and the device id; the result
		// holds code and message only.
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.putOpt(Constant.USER_PASSWORD, userPassword);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.LOCALE, locale);
			callPara.putOpt(Constant.NEW_EMAIL, newEmail);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "bindEmail");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret:" + ret);
			map = bindEmailRet(ret);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.e(TAG, e.toString());
		}
		return map;
	}

	/**
	 * MyCard for Web Mode.
	 * @param userName
	 * @param udid
	 * @param gameName
	 * @param productId
	 * @param locale
	 * @param clientType
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> mycardJson(String userName,
			String udid, String gameName, String productId, String gameRoleId, String myCardId, 
			String myCardPwd, String locale, String clientType) {
		// Posts the card id and password with the order details; mycardJsonRet adds a result map
		// holding only the pay id when the reply has a result object.
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.PRODUCT_ID, productId);
			callPara.putOpt(Constant.GAME_ROLE_ID, gameRoleId);
			callPara.putOpt(Constant.MYCARD_ID, myCardId);
			callPara.putOpt(Constant.MYCARD_PWD, myCardPwd);
			callPara.putOpt(Constant.LOCALE, locale);
			callPara.putOpt(Constant.CLIENT_TYPE, clientType);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "mycardJson");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret:" + ret);
			map = mycardJsonRet(ret);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.e(TAG, e.toString());
		}
		return map;
	}	
	
	/**
	 * Paypal Pay.
	 * @param udid
	 * @param gameRoleId
	 * @param userName
	 * @param gameName
	 * @param productId
	 * @param client
	 * @param locale
	 * @param payment_channel
	 * @return String Payment URL.
	 */
	public static String paypalJson(String udid,
			String gameRoleId, String userName, String gameName,
			String productId, String locale, String client, String payment_channel) {
		// No request is made: the method only appends the arguments as query parameters to
		// Constant.PP_SERVER_URL and returns that string. For example, udid "d" and productId "p"
		// give ?udid=d&gameRoleId=…&productId=p&locale=…&client=…&payment_channel=…, and a null
		// argument appears as the text null through string concatenation.
		String url = null;
		try {
			url = Constant.PP_SERVER_URL + "?udid=" + udid + "&gameRoleId="
					+ gameRoleId + "&userName=" + userName + "&gameName="
					+ gameName + "&productId=" + productId + "&locale="
					+ locale + "&client=" + client + "&payment_channel="
					+ payment_channel;
			// The built URL is printed to standard output as well as being returned.
			System.out.println("URL:" + url);
		} catch (Exception e) {
			LOG.e(TAG, e.toString());
		}
		return url;
	}
	
	/**
	 * Alipay Pay
	 * @param udid
	 * @param gameRoleId
	 * @param userName
	 * @param gameName
	 * @param productId
	 * @param client
	 * @param locale
	 * @param payment_channel
	 * @return String Payment URL.
	 */
	public static String alipayJson(String udid,
			String gameRoleId, String userName, String gameName,
			String productId, String client, String locale, String payment_channel) {
		// Builds the same kind of URL as paypalJson without sending anything; here client comes
		// before locale in both the parameter list and the query string.
		String url = null;
		try {
			url = Constant.PP_SERVER_URL + "?udid=" + udid + "&gameRoleId="
					+ gameRoleId + "&userName=" + userName + "&gameName="
					+ gameName + "&productId=" + productId + "&client="
					+ client + "&locale=" + locale + "&payment_channel="
					+ payment_channel;
		} catch (Exception e) {
			LOG.e(TAG, e.toString());
		}
		return url;
	}
	
	/**
	 * Tenpay Pay
	 * @param udid
	 * @param gameRoleId
	 * @param userName
	 * @param gameName
	 * @param productId
	 * @param client
	 * @param locale
	 * @param payment_channel
	 * @return String Payment URL.
	 */
	public static String tenpayJson(String udid,
			String gameRoleId, String userName, String gameName,
			String productId, String client, String locale, String payment_channel) {
		// Produces exactly the string alipayJson would for the same arguments, so the two channels
		// differ only through the payment_channel value the caller passes.
		String url = null;
		try {
			url = Constant.PP_SERVER_URL + "?udid=" + udid + "&gameRoleId="
					+ gameRoleId + "&userName=" + userName + "&gameName="
					+ gameName + "&productId=" + productId + "&client="
					+ client + "&locale=" + locale + "&payment_channel="
					+ payment_channel;
		} catch (Exception e) {
			LOG.e(TAG, e.toString());
		}
		return url;
	}
	
	/**
	 * Yeepay Pay
	 * @param udid
	 * @param gameRoleId
	 * @param userName
	 * @param gameName
	 * @param productId
	 * @param quantity
	 * @param locale
	 * @param clientType
	 * @param pa7CardAmt
	 * @param pa8CardNo
	 * @param pa9CardPwd
	 * @param payChannel
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> yeepayJson(String udid,
			String gameRoleId, String userName, String gameName,
			String productId, String quantity, String locale, 
			String clientType, String pa7CardAmt,
			String pa8CardNo, String pa9CardPwd, String payChannel) {
		// Posts the card amount, number and password along with the order; yeepayJsonRet reduces
		// the reply to code, message and, when present, a map holding the pay id.
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.GAME_ROLE_ID, gameRoleId);
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.PRODUCT_ID, productId);
			callPara.putOpt(Constant.QUANTITY, quantity);
			callPara.putOpt(Constant.LOCALE, locale);
			callPara.putOpt(Constant.CLIENT_TYPE, clientType);
			callPara.putOpt(Constant.PA7CARDAMT, pa7CardAmt);
			callPara.putOpt(Constant.PA8CARDNO, pa8CardNo);
			callPara.putOpt(Constant.PA9CARDPWD, pa9CardPwd);
			callPara.putOpt(Constant.PAYCHANNEL, payChannel);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "yeepayJson");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret:" + ret);
			map = yeepayJsonRet(ret);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.e(TAG, e.toString());
		}
		return map;
	}
	
	/**
	 * Create SKT(Korea) Payment ID.
	 * @param udid
	 * @param gameRoleId
	 * @param userName
	 * @param gameName
	 * @param productId
	 * @param currency
	 * @param locale
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> createSKTPayIdJson(String udid,
			String gameRoleId, String userName, String gameName,
			String productId, String currency, String locale) {
		// Requests a pay id. createSKTPayIdJsonRet returns it inside the result map under
		// Constant.RETURN_PAY_ID, as an empty string when the result object lacks it.
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.GAME_ROLE_ID, gameRoleId);
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.PRODUCT_ID, productId);
			callPara.putOpt(Constant.CURRENCY, currency);
			callPara.putOpt(Constant.LOCALE, locale);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "createSKTPayIdJson");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret:" + ret);
			map = createSKTPayIdJsonRet(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}

	/**
	 * Complete the order for SKT.
	 * @param udid
	 * @param gameRoleId
	 * @param userName
	 * @param gameName
	 * @param pay_id
	 * @param appId
	 * @param key
	 * @param locale
	 * @param clientType
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> inSKTPurchaseJson(String udid,
			String gameRoleId, String userName, String gameName,
			String pay_id, String appId, String key, String locale, String clientType) {
		// Goes through retry like inGooglePurchaseJson. The result is an empty map when no reply
		// was obtained, the parsed map when one was, and null only after a JSONException or a
		// parse failure.
		Map<String, Object> map = new HashMap<String, Object>();
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.GAME_ROLE_ID, gameRoleId);
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.PAY_ID, pay_id);
			callPara.putOpt(Constant.APP_ID, appId);
			callPara.putOpt(Constant.KEY, key);
			callPara.putOpt(Constant.LOCALE, locale);
			callPara.putOpt(Constant.CLIENT_TYPE, clientType);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "inSKTPurchaseJson");
			String ret = retry(httpClient, root);
			LOG.e(TAG, "ret:" + ret);
			if (ret != null) {
				map = inSKTPurchaseJsonRet(ret);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
			// Clearing map here lets a caller tell a JSON failure apart from the empty map left
			// when retry yields nothing.
			map = null;
		}
		return map;
	}
	
	/**
	 * Complete the order for KT.
	 * @param udid
	 * @param gameRoleId
	 * @param userName
	 * @param gameName
	 * @param productId
	 * @param currency
	 * @param locale
	 * @param appId
	 * @param propId
	 * @param transactionId
	 * @param key
	 * @param clientType
	 * @return  Map<String, Object>
	 */
	public static Map<String, Object> inKTPurchaseJson(String udid,
			String gameRoleId, String userName, String gameName, String productId,
			String currency, String locale, String appId, String propId,
			String transactionId, String key, String clientType) {
		// Same contract as inSKTPurchaseJson: an empty map for no reply, null for a JSONException,
		// the parsed map otherwise. The request is kept on file by retry until a post of it is
		// answered.
		Map<String, Object> map = new HashMap<String, Object>();
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			callPara.putOpt(Constant.UDID, udid);
			callPara.putOpt(Constant.GAME_ROLE_ID, gameRoleId);
			callPara.putOpt(Constant.USER_NAME, userName);
			callPara.putOpt(Constant.GAME_NAME, gameName);
			callPara.putOpt(Constant.PRODUCT_ID, productId);
			callPara.putOpt(Constant.CURRENCY, currency);
			callPara.putOpt(Constant.LOCALE, locale);
			callPara.putOpt(Constant.APP_ID, appId);
			callPara.putOpt(Constant.PROP_ID, propId);
			callPara.putOpt(Constant.TRANSACTION_ID, transactionId);
			callPara.putOpt(Constant.KEY, key);
			callPara.putOpt(Constant.CLIENT_TYPE, clientType);
			callPara.put("version", "1.0.0.6D");
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "inKTPurchaseJson");
			String ret = retry(httpClient, root);
			LOG.e(TAG, "ret:" + ret);
			if (ret != null) {
				map = inKTPurchaseJsonRet(ret);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
			map = null;
		}
		return map;	
	}
	
	/**
	 * Create New Order And Pay.
	 * @param payStep
	 * @param payChannel
	 * @param udid
	 * @param userName
	 * @param gameName
	 * @param productId
	 * @param gameRoleId
	 * @param clientType
	 * @param locale
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> payNewOrder(String payStep, String payChannel, String udid, String userName, 
			String gameName, String productId, String gameRoleId, String clientType, String locale) {
		// Creates an order only for a known channel. payStep and payChannel must both be non-null,
		// and payChannel must match the toString of one of fourteen PayChannel constants;
		// otherwise the method logs and returns null without posting. The request goes out under
		// service name pay and is parsed by payNewOrderRet.
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			if (payStep != null && payChannel != null) {
				// equalsIgnoreCase makes the match case-insensitive, so a channel that differs
				// only in letter case matches the same constant. A constant added to PayChannel
				// but not to this list is rejected.
				if (payChannel.equalsIgnoreCase(PayChannel.ADWAYS_NATIVE.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.ALIPAY_NATIVE.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.ALIPAY_WEB.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.APPLE_IAP.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.GOOGLE_IAP.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.KRKT.toString()) || 
					payChannel.equalsIgnoreCase(PayChannel.KRLG.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.KRSKT.toString()) || 
					payChannel.equalsIgnoreCase(PayChannel.LONGQI_NATIVE.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.MYCARD_WEB.toString()) || 
					payChannel.equalsIgnoreCase(PayChannel.PAYPAL_EC.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.TAPJOY.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.TENPAY_WEB.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.YEEPAY_WEB.toString())) {
					callPara.putOpt(Constant.PAY_STEP, payStep);
					callPara.putOpt(Constant.PAY_CHANNEL, payChannel);
					callPara.putOpt(Constant.UDID, udid);
					callPara.putOpt(Constant.USER_NAME, userName);
					callPara.putOpt(Constant.GAME_NAME, gameName);
					callPara.putOpt(Constant.PRODUCT_ID, productId);
					callPara.putOpt(Constant.GAME_ROLE_ID, gameRoleId);
					callPara.putOpt(Constant.CLIENT_TYPE, clientType);
					callPara.putOpt(Constant.LOCALE, locale);
					callPara.put("version", "1.0.0.6D");
					root.putOpt(Constant.CALL_PARA, callPara);
					root.putOpt(Constant.SERVICE_NAME, "pay");
					String ret = httpClient.doPostString(Constant.PP_SERVER_URL, root.toString());
					LOG.e(TAG, "ret received:" + (ret != null));
					// The reply is passed on even when null; payNewOrderRet then fails to parse it
					// and returns null.
					map = payNewOrderRet(ret);
				} else {
					LOG.e(TAG, "payChannel does not exists...");
					map = null;
				}
			} else {
				LOG.e(TAG, "payStep or payChannel is empty...");
				map = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}
	
	/**
	 * Create New Order And Pay.
	 * @param payStep
	 * @param payChannel
	 * @param merchantOrderId
	 * @param merchantId
	 * @param payMoney
	 * @param currency
	 * @param locale
	 * @param udid
	 * @param merchantNotifyUrl
	 * @param verifyToken
	 * @param quantity
	 * @param platform
	 * @param gameName
	 * @param productName
	 * @param clientIp
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> payNewOrderCommon(String payStep, String payChannel, String merchantOrderId, 
			String merchantId, String payMoney, String currency, String locale, String udid, String merchantNotifyUrl,
		String verifyToken, String quantity, String platform, String gameName, String productName, String clientIp) {
		// Uses the same channel check as payNewOrder but sends merchant, amount, notify and client
		// fields under service name payCommon. The reply goes to the same parser, payNewOrderRet.
		Map<String, Object> map = null;
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			if (payStep != null && payChannel != null) {
				if (payChannel.equalsIgnoreCase(PayChannel.ADWAYS_NATIVE.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.ALIPAY_NATIVE.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.ALIPAY_WEB.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.APPLE_IAP.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.GOOGLE_IAP.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.KRKT.toString()) || 
					payChannel.equalsIgnoreCase(PayChannel.KRLG.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.KRSKT.toString()) || 
					payChannel.equalsIgnoreCase(PayChannel.LONGQI_NATIVE.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.MYCARD_WEB.toString()) || 
					payChannel.equalsIgnoreCase(PayChannel.PAYPAL_EC.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.TAPJOY.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.TENPAY_WEB.toString()) ||
					payChannel.equalsIgnoreCase(PayChannel.YEEPAY_WEB.toString())) {
					callPara.putOpt(Constant.PAY_STEP, payStep);
					callPara.putOpt(Constant.PAY_CHANNEL, payChannel);
					callPara.putOpt(Constant.MERCHANT_ORDER_ID, merchantOrderId);
					// The merchant id goes under Constant.MEMCHANT_ID, while the order id uses
					// Constant.MERCHANT_ORDER_ID.
					callPara.putOpt(Constant.MEMCHANT_ID, merchantId);
					callPara.putOpt(Constant.PAY_MONEY, payMoney);
					callPara.putOpt(Constant.CURRENCY, currency);
					callPara.putOpt(Constant.LOCALE, locale);
					callPara.putOpt(Constant.UDID, udid);
					callPara.putOpt(Constant.MERCHANT_NOTIFY_URL, merchantNotifyUrl);
					callPara.putOpt(Constant.VERIFY_TOKEN, verifyToken);
					callPara.putOpt(Constant.QUANTITY, quantity);
					callPara.putOpt(Constant.PLATFORM, platform);
					callPara.putOpt(Constant.GAME_NAME, gameName);
					callPara.putOpt(Constant.PRODUCT_NAME, productName);
					callPara.putOpt(Constant.CLIENT_IP, clientIp);
					callPara.put("version", "1.0.0.6D");
					root.putOpt(Constant.CALL_PARA, callPara);
					root.putOpt(Constant.SERVICE_NAME, "payCommon");
					String ret = httpClient.doPostString(Constant.PP_SERVER_URL, root.toString());
					LOG.e(TAG, "ret received:" + (ret != null));
					map = payNewOrderRet(ret);
				} else {
					LOG.e(TAG, "payChannel does not exists...");
					map = null;
				}
			} else {
				LOG.e(TAG, "payStep or payChannel is empty...");
				map = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return map;
	}
	
	/**
	 * Complete the order.
	 * @param map call parameters, sent as they are
	 * @return Map<String, Object> map
	 */
	public static Map<String, Object> payCommit (Map<String, Object> map) {
		// Sends the caller's map, entry by entry, as the call parameters under service name pay,
		// the same name payNewOrder uses. No version value is added unless the map has one, and
		// entries with null values are dropped by putOpt. A null map throws NullPointerException
		// out of the method, since only JSONException is caught.
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			for (String key : map.keySet()) {
				callPara.putOpt(key, map.get(key));
			}
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "pay");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL, root.toString());
			LOG.e(TAG, "ret:" + ret);
			// The parsed result is returned from inside the try, so the null at the end is reached
			// only after a JSONException.
			return payCommitRet(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return null;
	}
	
	/**
	 * Pay Complete Order Common.
	 * @param map call parameters, sent as they are
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> payCommitCommon(Map<String, Object> map) {
		// Same as payCommit but under service name payCommon; both share payCommitRet to read the
		// reply.
		HttpClientUtils httpClient = new HttpClientUtils();
		JSONObject root = new JSONObject();
		JSONObject callPara = new JSONObject();
		try {
			for (String key : map.keySet()) {
				callPara.putOpt(key, map.get(key));
			}
			root.putOpt(Constant.CALL_PARA, callPara);
			root.putOpt(Constant.SERVICE_NAME, "payCommon");
			String ret = httpClient.doPostString(Constant.PP_SERVER_URL,
					root.toString());
			LOG.e(TAG, "ret:" + ret);
			return payCommitRet(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		}
		return null;
	}
	
	/**
	 * Parses a reply into code, message and, when the result is an object, a map holding only the
	 * pay id. optString yields empty strings for a missing code or message. Any exception,
	 * including a null reply or a result field that is not an object, discards everything and
	 * returns null.
	 */
	private static Map<String, Object> yeepayJsonRet(String json) {
		Map<String, String> retObjectMap = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);

			// The empty branch is the no-result case: the key text is missing from the reply or
			// its value is JSON null, so the returned map ends up without RETURN_OBJS.
			if (!json.contains(Constant.RETURN_OBJS) 
					|| "null".equals(jsonObject.optString(Constant.RETURN_OBJS).trim())) {
			} else {
				JSONObject retObject = jsonObject.getJSONObject(Constant.RETURN_OBJS);
				if (retObject != null) {
					retObjectMap = new HashMap<String, String>();
					String pay_id = retObject.optString(Constant.RETURN_PAY_ID);
					retObjectMap.put(Constant.RETURN_PAY_ID, pay_id);
				}
			}
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
			if (retObjectMap != null) {
				returnMap.put(Constant.RETURN_OBJS, retObjectMap);
			}
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}

	/**
	 * Copies eleven server and session fields from the result object into a string map. Each
	 * missing field becomes an empty string through optString, so once a result object exists the
	 * map always has all eleven keys. Without a result object the returned map holds only code and
	 * message.
	 */
	private static Map<String, Object> startGameJsonRet(String json) {
		Map<String, String> retObjectMap = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);

			if (!json.contains(Constant.RETURN_OBJS) || "null".equals(jsonObject.optString(Constant.RETURN_OBJS).trim())) {
			} else {
				JSONObject retObject = jsonObject.getJSONObject(Constant.RETURN_OBJS);
				if (retObject != null) {
					retObjectMap = new HashMap<String, String>();
					String key = retObject.optString(Constant.RETURN_KEY);
					retObjectMap.put(Constant.RETURN_KEY, key);
					String timestamp = retObject.optString(Constant.RETURN_TIMESTAMP);
					retObjectMap.put(Constant.RETURN_TIMESTAMP, timestamp);
					String source = retObject.optString(Constant.RETURN_SOURCE);
					retObjectMap.put(Constant.RETURN_SOURCE, source);
					String gs_ip = retObject.optString(Constant.RETURN_GS_IP);
					retObjectMap.put(Constant.RETURN_GS_IP, gs_ip);
					String gs_port = retObject.optString(Constant.RETURN_GS_PORT);
					retObjectMap.put(Constant.RETURN_GS_PORT, gs_port);
					String u_id = retObject.optString(Constant.RETURN_U_ID);
					retObjectMap.put(Constant.RETURN_U_ID, u_id);
					String g_type = retObject.optString(Constant.RETURN_G_TYPE);
					retObjectMap.put(Constant.RETURN_G_TYPE, g_type);
					String gs_name = retObject.optString(Constant.RETURN_GS_NAME);
					retObjectMap.put(Constant.RETURN_GS_NAME, gs_name);
					String gs_chat_ip = retObject.optString(Constant.RETURN_GS_CHAT_IP);
					retObjectMap.put(Constant.RETURN_GS_CHAT_IP, gs_chat_ip);
					String gs_chat_port = retObject.optString(Constant.RETURN_GS_CHAT_PORT);
					retObjectMap.put(Constant.RETURN_GS_CHAT_PORT, gs_chat_port);
					String gs_desc = retObject.optString(Constant.RETURN_GS_DESC);
					retObjectMap.put(Constant.RETURN_GS_DESC, gs_desc);
				}
			}
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
			if (retObjectMap != null) {
				returnMap.put(Constant.RETURN_OBJS, retObjectMap);
			}
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}

	/**
	 * Reads the same eleven fields as startGameJsonRet, so both paths of startGameJson return maps
	 * of the same shape.
	 */
	private static Map<String, Object> checkUserActivedWithUdidJsonRet(String json) {
		Map<String, String> retObjectMap = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);

			if (!json.contains(Constant.RETURN_OBJS) || "null".equals(jsonObject.optString(Constant.RETURN_OBJS).trim())) {
			} else {
				JSONObject retObject = jsonObject.getJSONObject(Constant.RETURN_OBJS);
				if (retObject != null) {
					retObjectMap = new HashMap<String, String>();
					String key = retObject.optString(Constant.RETURN_KEY);
					retObjectMap.put(Constant.RETURN_KEY, key);
					String timestamp = retObject.optString(Constant.RETURN_TIMESTAMP);
					retObjectMap.put(Constant.RETURN_TIMESTAMP, timestamp);
					String source = retObject.optString(Constant.RETURN_SOURCE);
					retObjectMap.put(Constant.RETURN_SOURCE, source);
					String gs_ip = retObject.optString(Constant.RETURN_GS_IP);
					retObjectMap.put(Constant.RETURN_GS_IP, gs_ip);
					String gs_port = retObject.optString(Constant.RETURN_GS_PORT);
					retObjectMap.put(Constant.RETURN_GS_PORT, gs_port);
					String u_id = retObject.optString(Constant.RETURN_U_ID);
					retObjectMap.put(Constant.RETURN_U_ID, u_id);
					String g_type = retObject.optString(Constant.RETURN_G_TYPE);
					retObjectMap.put(Constant.RETURN_G_TYPE, g_type);
					String gs_name = retObject.optString(Constant.RETURN_GS_NAME);
					retObjectMap.put(Constant.RETURN_GS_NAME, gs_name);
					String gs_chat_ip = retObject.optString(Constant.RETURN_GS_CHAT_IP);
					retObjectMap.put(Constant.RETURN_GS_CHAT_IP, gs_chat_ip);
					String gs_chat_port = retObject.optString(Constant.RETURN_GS_CHAT_PORT);
					retObjectMap.put(Constant.RETURN_GS_CHAT_PORT, gs_chat_port);
					String gs_desc = retObject.optString(Constant.RETURN_GS_DESC);
					retObjectMap.put(Constant.RETURN_GS_DESC, gs_desc);
				}
			}
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
			// This parser always puts RETURN_OBJS, with a null value when no result object was
			// read, so a caller testing containsKey sees true here even when there are no results.
			returnMap.put(Constant.RETURN_OBJS, retObjectMap);
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}

	/**
	 * Keeps only code and message, ignoring any result object in the reply; a null or non-JSON
	 * reply returns null.
	 */
	private static Map<String, Object> changeUserNameAndPwdRet(String json) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}

	/**
	 * Same reduction to code and message as changeUserNameAndPwdRet; a missing code or message
	 * becomes an empty string.
	 */
	private static Map<String, Object> checkUserExistJsonRet(String json) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}

	/**
	 * Copies code and message only; a parse failure is logged and gives null.
	 */
	private static Map<String, Object> checkGameActivatedByUdidRet(String json) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}

	/**
	 * Reads the same eleven fields as startGameJsonRet. Together with checkUserActivedRet, this
	 * gives activeGame the same map shape whichever path it took.
	 */
	private static Map<String, Object> activeGameRet(String json) {
		Map<String, String> retObjectMap = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);

			if (!json.contains(Constant.RETURN_OBJS) || "null".equals(jsonObject.optString(Constant.RETURN_OBJS).trim())) {
			} else {
				JSONObject retObject = jsonObject.getJSONObject(Constant.RETURN_OBJS);
				if (retObject != null) {
					retObjectMap = new HashMap<String, String>();
					String key = retObject.optString(Constant.RETURN_KEY);
					retObjectMap.put(Constant.RETURN_KEY, key);
					String timestamp = retObject.optString(Constant.RETURN_TIMESTAMP);
					retObjectMap.put(Constant.RETURN_TIMESTAMP, timestamp);
					String source = retObject.optString(Constant.RETURN_SOURCE);
					retObjectMap.put(Constant.RETURN_SOURCE, source);
					String gs_ip = retObject.optString(Constant.RETURN_GS_IP);
					retObjectMap.put(Constant.RETURN_GS_IP, gs_ip);
					String gs_port = retObject.optString(Constant.RETURN_GS_PORT);
					retObjectMap.put(Constant.RETURN_GS_PORT, gs_port);
					String u_id = retObject.optString(Constant.RETURN_U_ID);
					retObjectMap.put(Constant.RETURN_U_ID, u_id);
					String g_type = retObject.optString(Constant.RETURN_G_TYPE);
					retObjectMap.put(Constant.RETURN_G_TYPE, g_type);
					String gs_name = retObject.optString(Constant.RETURN_GS_NAME);
					retObjectMap.put(Constant.RETURN_GS_NAME, gs_name);
					String gs_chat_ip = retObject.optString(Constant.RETURN_GS_CHAT_IP);
					retObjectMap.put(Constant.RETURN_GS_CHAT_IP, gs_chat_ip);
					String gs_chat_port = retObject.optString(Constant.RETURN_GS_CHAT_PORT);
					retObjectMap.put(Constant.RETURN_GS_CHAT_PORT, gs_chat_port);
					String gs_desc = retObject.optString(Constant.RETURN_GS_DESC);
					retObjectMap.put(Constant.RETURN_GS_DESC, gs_desc);
				}
			}
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
			if (retObjectMap != null) {
				returnMap.put(Constant.RETURN_OBJS, retObjectMap);
			}
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}

	/**
	 * Puts RETURN_OBJS only when a result object was read, unlike checkUserActivedWithUdidJsonRet,
	 * which always puts it.
	 */
	private static Map<String, Object> checkUserActivedRet(String json) {
		Map<String, String> retObjectMap = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);

			if (!json.contains(Constant.RETURN_OBJS) || "null".equals(jsonObject.optString(Constant.RETURN_OBJS).trim())) {
			} else {
				JSONObject retObject = jsonObject.getJSONObject(Constant.RETURN_OBJS);
				if (retObject != null) {
					retObjectMap = new HashMap<String, String>();
					String key = retObject.optString(Constant.RETURN_KEY);
					retObjectMap.put(Constant.RETURN_KEY, key);
					String timestamp = retObject.optString(Constant.RETURN_TIMESTAMP);
					retObjectMap.put(Constant.RETURN_TIMESTAMP, timestamp);
					String source = retObject.optString(Constant.RETURN_SOURCE);
					retObjectMap.put(Constant.RETURN_SOURCE, source);
					String gs_ip = retObject.optString(Constant.RETURN_GS_IP);
					retObjectMap.put(Constant.RETURN_GS_IP, gs_ip);
					String gs_port = retObject.optString(Constant.RETURN_GS_PORT);
					retObjectMap.put(Constant.RETURN_GS_PORT, gs_port);
					String u_id = retObject.optString(Constant.RETURN_U_ID);
					retObjectMap.put(Constant.RETURN_U_ID, u_id);
					String g_type = retObject.optString(Constant.RETURN_G_TYPE);
					retObjectMap.put(Constant.RETURN_G_TYPE, g_type);
					String gs_name = retObject.optString(Constant.RETURN_GS_NAME);
					retObjectMap.put(Constant.RETURN_GS_NAME, gs_name);
					String gs_chat_ip = retObject.optString(Constant.RETURN_GS_CHAT_IP);
					retObjectMap.put(Constant.RETURN_GS_CHAT_IP, gs_chat_ip);
					String gs_chat_port = retObject.optString(Constant.RETURN_GS_CHAT_PORT);
					retObjectMap.put(Constant.RETURN_GS_CHAT_PORT, gs_chat_port);
					String gs_desc = retObject.optString(Constant.RETURN_GS_DESC);
					retObjectMap.put(Constant.RETURN_GS_DESC, gs_desc);
				}
			}
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
			if (retObjectMap != null) {
				returnMap.put(Constant.RETURN_OBJS, retObjectMap);
			}
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}

	/**
	 * Code and message only; a null reply fails in the JSONObject constructor and returns null.
	 */
	private static Map<String, Object> changePwdRet(String json) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}

	/**
	 * Code and message only, each an empty string when absent from the reply.
	 */
	private static Map<String, Object> forgetPwdRet(String json) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}

	/**
	 * Reduces the reply to code and message; any exception gives null.
	 */
	private static Map<String, Object> bindEmailJsonRet(String json) {
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}

	/**
	 * Reads the reply only for the result field; code and message are not copied, and a missing
	 * result field becomes an empty string.
	 */
	private static Map<String, Object> validateLoginKeyRet(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String result = jsonObject.optString(Constant.RETURN_RESULT);
			map.put(Constant.RETURN_RESULT, result);
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			map = null;
		}
		return map;
	}

	/**
	 * Same two fields as the other simple parsers, put in the order message then code; the order
	 * has no effect on lookups in a HashMap.
	 */
	private static Map<String, Object> checkEmailIsExistsRet(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);
			map.put(Constant.RETURN_MSG, returnMsg);
			map.put(Constant.RETURN_CODE, returnCode);
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			map = null;
		}
		return map;
	}	
	
	/**
	 * The test here is written the positive way and compares the untrimmed optString with "null".
	 * For a result object, a missing key or a JSON null it selects the same cases as the sibling
	 * parsers.
	 */
	private static Map<String, Object> inGooglePurchaseJsonRet(String json) {
		Map<String, String> retObjectMap = null;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);
			if (json.contains(Constant.RETURN_OBJS) 
					&& !"null".equals(jsonObject.optString(Constant.RETURN_OBJS).toString())) {
				JSONObject retObject = jsonObject.getJSONObject(Constant.RETURN_OBJS);
				if (retObject != null) {
					retObjectMap = new HashMap<String, String>();
					String pay_id = retObject.optString(Constant.RETURN_PAY_ID);
					retObjectMap.put(Constant.RETURN_PAY_ID, pay_id);
				}
			}
			map.put(Constant.RETURN_CODE, returnCode);
			map.put(Constant.RETURN_MSG, returnMsg);
			if (retObjectMap != null) {
				map.put(Constant.RETURN_OBJS, retObjectMap);
			}
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			map = null;
		}
		return map;
	}	
	
	/**
	 * Code and message only; any exception yields null.
	 */
	private static Map<String, Object> bindEmailRet(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);
			map.put(Constant.RETURN_CODE, returnCode);
			map.put(Constant.RETURN_MSG, returnMsg);
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			map = null;
		}
		return map;
	}
	
	/**
	 * Result map holds only the pay id, an empty string when the result object lacks it.
	 */
	private static Map<String, Object> mycardJsonRet(String json) {
		Map<String, String> retObjectMap = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);

			if (!json.contains(Constant.RETURN_OBJS) 
					|| "null".equals(jsonObject.optString(Constant.RETURN_OBJS).trim())) {
			} else {
				JSONObject retObject = jsonObject.getJSONObject(Constant.RETURN_OBJS);
				if (retObject != null) {
					retObjectMap = new HashMap<String, String>();
					String pay_id = retObject.optString(Constant.RETURN_PAY_ID);
					retObjectMap.put(Constant.RETURN_PAY_ID, pay_id);
				}
			}
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
			if (retObjectMap != null) {
				returnMap.put(Constant.RETURN_OBJS, retObjectMap);
			}
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}
	
	/**
	 * Same layout as mycardJsonRet: code, message and, with a result object, a map with just the
	 * pay id.
	 */
	private static Map<String, Object> createSKTPayIdJsonRet(String json) {
		Map<String, String> retObjectMap = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);

			if (!json.contains(Constant.RETURN_OBJS) 
					|| "null".equals(jsonObject.optString(Constant.RETURN_OBJS).trim())) {
			} else {
				JSONObject retObject = jsonObject.getJSONObject(Constant.RETURN_OBJS);
				if (retObject != null) {
					retObjectMap = new HashMap<String, String>();
					String pay_id = retObject.optString(Constant.RETURN_PAY_ID);
					retObjectMap.put(Constant.RETURN_PAY_ID, pay_id);
				}
			}
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
			if (retObjectMap != null) {
				returnMap.put(Constant.RETURN_OBJS, retObjectMap);
			}
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}	
	
	/**
	 * Pay id only in the result map; a result field that is not an object makes getJSONObject
	 * throw and the whole result null.
	 */
	private static Map<String, Object> inSKTPurchaseJsonRet(String json) {
		Map<String, String> retObjectMap = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);

			if (!json.contains(Constant.RETURN_OBJS) 
					|| "null".equals(jsonObject.optString(Constant.RETURN_OBJS).trim())) {
			} else {
				JSONObject retObject = jsonObject.getJSONObject(Constant.RETURN_OBJS);
				if (retObject != null) {
					retObjectMap = new HashMap<String, String>();
					String pay_id = retObject.optString(Constant.RETURN_PAY_ID);
					retObjectMap.put(Constant.RETURN_PAY_ID, pay_id);
				}
			}
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
			if (retObjectMap != null) {
				returnMap.put(Constant.RETURN_OBJS, retObjectMap);
			}
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}
	
	/**
	 * Same as inSKTPurchaseJsonRet, so callers of inKTPurchaseJson read the pay id with the same
	 * key.
	 */
	private static Map<String, Object> inKTPurchaseJsonRet(String json) {
		Map<String, String> retObjectMap = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);

			if (!json.contains(Constant.RETURN_OBJS) 
					|| "null".equals(jsonObject.optString(Constant.RETURN_OBJS).trim())) {
			} else {
				JSONObject retObject = jsonObject.getJSONObject(Constant.RETURN_OBJS);
				if (retObject != null) {
					retObjectMap = new HashMap<String, String>();
					String pay_id = retObject.optString(Constant.RETURN_PAY_ID);
					retObjectMap.put(Constant.RETURN_PAY_ID, pay_id);
				}
			}
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
			if (retObjectMap != null) {
				returnMap.put(Constant.RETURN_OBJS, retObjectMap);
			}
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}
	
	/**
	 * Parses the new order response; optional fields are copied when present.
	 * @param json
	 * @return Map<String, Object>
	 */
	private static Map<String, Object> payNewOrderRet(String json) {
		Map<String, String> retObjectMap = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);

			if (!json.contains(Constant.RETURN_OBJS) 
					|| "null".equals(jsonObject.optString(Constant.RETURN_OBJS).trim())) {
			} else {
				JSONObject retObject = jsonObject.getJSONObject(Constant.RETURN_OBJS);
				if (retObject != null) {
					retObjectMap = new HashMap<String, String>();
					// payId, payStep and payChannel are read unconditionally and stored after the
					// optional fields, so they are always present in the result map, empty when
					// absent.
					String payId = retObject.optString(Constant.RETURN_PAYID);
					String payStep = retObject.optString(Constant.RETURN_PAY_STEP);
					String payChannel = retObject.optString(Constant.RETURN_PAY_CHANNEL);
					// Each optional field is copied only when its key text appears in the
					// serialized result object. This is a substring test, so it also passes when
					// that text occurs inside another key or a value, and optString then stores an
					// empty string.
					if (retObject.toString().contains(Constant.RETURN_SUCCESS_URL)) {
						String successUrl = retObject.optString(Constant.RETURN_SUCCESS_URL);
						retObjectMap.put(Constant.RETURN_SUCCESS_URL, successUrl);
					}
					if (retObject.toString().contains(Constant.RETURN_NONCE)) {
						String nonce = retObject.optString(Constant.RETURN_NONCE);
						retObjectMap.put(Constant.RETURN_NONCE, nonce);
					}
					if (retObject.toString().contains(Constant.RETURN_NOTIFICATION_ID)) {
						String notificationId = retObject.optString(Constant.RETURN_NOTIFICATION_ID);
						retObjectMap.put(Constant.RETURN_NOTIFICATION_ID, notificationId);
					}
					if (retObject.toString().contains(Constant.RETURN_ORDER_ID)) {
						String orderId = retObject.optString(Constant.RETURN_ORDER_ID);
						retObjectMap.put(Constant.RETURN_ORDER_ID, orderId);
					}
					if (retObject.toString().contains(Constant.RETURN_PACKAGE_NAME)) {
						String packageName = retObject.optString(Constant.RETURN_PACKAGE_NAME);
						// The package name is read under Constant.RETURN_PACKAGE_NAME but stored
						// under Constant.PACKEAGE_NAME, so callers find it with the latter key.
						retObjectMap.put(Constant.PACKEAGE_NAME, packageName);
					}
					if (retObject.toString().contains(Constant.RETURN_PURCHASE_TIME)) {
						String purchaseTime = retObject.optString(Constant.RETURN_PURCHASE_TIME);
						retObjectMap.put(Constant.RETURN_PURCHASE_TIME, purchaseTime);
					}
					if (retObject.toString().contains(Constant.RETURN_PURCHASE_STATE)) {
						String purchaseState = retObject.optString(Constant.RETURN_PURCHASE_STATE);
						retObjectMap.put(Constant.RETURN_PURCHASE_STATE, purchaseState);
					}
					if (retObject.toString().contains(Constant.RETURN_PURCAHSE_TOKEN)) {
						String purchaseToken = retObject.optString(Constant.RETURN_PURCAHSE_TOKEN);
						retObjectMap.put(Constant.RETURN_PURCAHSE_TOKEN, purchaseToken);
					}
					if (retObject.toString().contains(Constant.RETURN_SIGNATURE)) {
						String signature = retObject.optString(Constant.RETURN_SIGNATURE);
						retObjectMap.put(Constant.RETURN_SIGNATURE, signature);
					}
					if (retObject.toString().contains(Constant.RETURN_KEY)) {
						String key = retObject.optString(Constant.RETURN_KEY);
						retObjectMap.put(Constant.RETURN_KEY, key);
					}
					if (retObject.toString().contains(Constant.RETURN_MYCARD_ID)) {
						String myCardId = retObject.optString(Constant.RETURN_MYCARD_ID);
						retObjectMap.put(Constant.RETURN_MYCARD_ID, myCardId);
					}
					if (retObject.toString().contains(Constant.RETURN_MYCARD_PWD)) {
						String myCardPwd = retObject.optString(Constant.RETURN_MYCARD_PWD);
						retObjectMap.put(Constant.RETURN_MYCARD_PWD, myCardPwd);
					}
					if (retObject.toString().contains(Constant.RETURN_TRANSACTION_ID)) {
						String transactionId = retObject.optString(Constant.RETURN_TRANSACTION_ID);
						retObjectMap.put(Constant.RETURN_TRANSACTION_ID, transactionId);
					}
					if (retObject.toString().contains(Constant.RETURN_APP_ID)) {
						String appId = retObject.optString(Constant.RETURN_APP_ID);
						retObjectMap.put(Constant.RETURN_APP_ID, appId);
					}
					if (retObject.toString().contains(Constant.RETURN_PROP_ID)) {
						String propId = retObject.optString(Constant.RETURN_PROP_ID);
						retObjectMap.put(Constant.RETURN_PROP_ID, propId);
					}
					if (retObject.toString().contains(Constant.RETURN_ALIPAY_CALCAEL_URL)) {
						String aliPayCancelUrl = retObject.optString(Constant.RETURN_ALIPAY_CALCAEL_URL);
						retObjectMap.put(Constant.RETURN_ALIPAY_CALCAEL_URL, aliPayCancelUrl);
					}
					if (retObject.toString().contains(Constant.RETURN_ALIPAY_SUCCESS_URL)) {
						String aliPaySuccessUrl = retObject.optString(Constant.RETURN_ALIPAY_SUCCESS_URL);
						retObjectMap.put(Constant.RETURN_ALIPAY_SUCCESS_URL, aliPaySuccessUrl);
					}
					if (retObject.toString().contains(Constant.RETURN_CLIENT_TYPE)) {
						String clientType = retObject.optString(Constant.RETURN_CLIENT_TYPE);
						retObjectMap.put(Constant.RETURN_CLIENT_TYPE, clientType);
					}
					retObjectMap.put(Constant.RETURN_PAYID, payId);
					retObjectMap.put(Constant.RETURN_PAY_STEP, payStep);
					retObjectMap.put(Constant.RETURN_PAY_CHANNEL, payChannel);
				}
			}
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
			if (retObjectMap != null) {
				returnMap.put(Constant.RETURN_OBJS, retObjectMap);
			}
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}
	
	/**
	 * @param String json
	 * @return Map<String, Object> map{
	 *	Constant.RETURN_CODE;
	 *	Constant.RETURN_MSG;
	 *	Constant.RETURN_IS_REDIRECT;
	 *	Constant.RETURN_PAY_ID;
	 *	Constant.RETURN_REDIRECT_URL;
	 *	}
	 */
	private static Map<String, Object> payCommitRet(String json) {
		Map<String, String> retObjectMap = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String returnCode = jsonObject.optString(Constant.RETURN_CODE);
			String returnMsg = jsonObject.optString(Constant.RETURN_MSG);
			if (!json.contains(Constant.RETURN_OBJS)
					|| "null".equals(jsonObject.optString(Constant.RETURN_OBJS).trim())) {
			} else {
				JSONObject retObject = jsonObject.getJSONObject(Constant.RETURN_OBJS);
				if (retObject != null) {
					retObjectMap = new HashMap<String, String>();
					// optString returns an empty string, not null, for a missing field, so the
					// checks below always pass and both pay id and redirect flag are stored, empty
					// when absent.
					String isRedirect = retObject.optString(Constant.RETURN_IS_REDIRECT);
					String payId = retObject.optString(Constant.RETURN_PAY_ID);
					if (payId != null) {
						retObjectMap.put(Constant.RETURN_PAY_ID, payId);
					}
					if (isRedirect !=null) {
						retObjectMap.put(Constant.RETURN_IS_REDIRECT, isRedirect);
						// Only the exact, case-sensitive value Y adds the redirect URL; a flag of
						// y or an empty flag leaves RETURN_REDIRECT_URL out of the map.
						if (isRedirect.equals("Y")) {
							String redirectUrl = retObject.optString(Constant.RETURN_REDIRECT_URL);
							retObjectMap.put(Constant.RETURN_REDIRECT_URL, redirectUrl);
						}
					}
				}
			}
			returnMap.put(Constant.RETURN_CODE, returnCode);
			returnMap.put(Constant.RETURN_MSG, returnMsg);
			if (retObjectMap != null) {
				returnMap.put(Constant.RETURN_OBJS, retObjectMap);
			}
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			returnMap = null;
		}
		return returnMap;
	}
	
	/**
	 * Sends a request in a way that survives an unanswered post. The envelope is written to the
	 * file from obtainFile(Constant.FILE_NAME) before posting, and the file is deleted once a
	 * reply arrives. Requests left in the file by earlier unanswered calls, joined by ';', are
	 * posted first. Returns the reply to the current request, or null when it was not sent or not
	 * answered.
	 */
	private static String retry (final HttpClientUtils httpClient, final JSONObject root) {
		String writeRet = null;
		String readRet = null;
		String ret = null;
		// Every caller of retry uses this one file name, so Google, SKT and KT purchase requests
		// share a single pending list.
		File file = ReadAndWriteFileUtils.obtainFile(Constant.FILE_NAME);		
		if (file.exists()) {
			// readFromFile is called again for each use below, so the file is read up to three
			// times. A null read is handled like a missing file in the else branch further down.
			if (ReadAndWriteFileUtils.readFromFile(file, "UTF-8") != null) {
				// Saved requests are separated by ';', so the split relies on no serialized
				// request containing that character; text without ';' is posted as a single
				// request.
				if (ReadAndWriteFileUtils.readFromFile(file, "UTF-8").indexOf(";") != -1) {
					String[] readStrings = ReadAndWriteFileUtils.readFromFile(file, "UTF-8").split(";");
					// Every saved request is posted, but readRet keeps only the last reply. For
					// example, with file A;B and current request C, A and B are posted; if B is
					// answered the file is deleted and C is written and posted. If B gets no
					// reply, the file becomes A;B;C and null is returned, even if A was answered.
					for (int i = 0; i < readStrings.length; i++) {
						readRet = httpClient.doPostString(Constant.PP_SERVER_URL, readStrings[i]);
					}
				} else {
					readRet = httpClient.doPostString(Constant.PP_SERVER_URL, ReadAndWriteFileUtils.readFromFile(file, "UTF-8"));
				}
				if (readRet != null) {
					// The pending list is deleted before the current request is written, so the
					// new file holds only this request.
					if (file.delete()) {
						LOG.i(TAG, "删除文件成功.");
						// obtainFile is called again for the same name because the old File was
						// deleted. The current envelope is saved before posting, so it stays on
						// disk if the post gets no reply.
						File newFile = ReadAndWriteFileUtils.obtainFile(Constant.FILE_NAME);
						ReadAndWriteFileUtils.writeToFile(root.toString(), newFile);
						writeRet = httpClient.doPostString(Constant.PP_SERVER_URL, root.toString());
						if (writeRet != null) {
							if (newFile.delete()) {
								LOG.i(TAG, "删除文件成功.");
							} else {
								LOG.i(TAG, "删除文件失败.");								
							}
							// Only a reply to the current request becomes the result. When
							// writeRet is null, the new file keeps the request for the next call
							// and null is returned.
							ret = writeRet;
						}
					} else {
						// When the pending file cannot be deleted, the current request is neither
						// saved nor sent, and null is returned.
						LOG.i(TAG, "删除文件失败.");
						Thread thread = new Thread(new Runnable() {
							public void run() {
								file.delete();
							}
						});
						try {
							// 24 * 60 * 60 * 1000 is 86,400,000 ms, so the calling thread sleeps
							// one day before starting the thread that deletes the file, and retry
							// does not return before then.
							Thread.sleep(24 * 60 * 60 * 1000);
							thread.start();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					// No reply to the saved requests: the saved text, a ';' and the current
					// envelope are written to the file obtained for the same name, and the current
					// request is not posted on this call.
					File newFile = ReadAndWriteFileUtils.obtainFile(Constant.FILE_NAME);
					ReadAndWriteFileUtils.writeToFile(ReadAndWriteFileUtils.readFromFile(file, "UTF-8") + ";" + root.toString(), newFile);
				}
			} else {
				// The file exists but reads as null, so it is handled like a missing file: the
				// envelope is written into it before posting.
				ReadAndWriteFileUtils.writeToFile(root.toString(), file);
				writeRet = httpClient.doPostString(Constant.PP_SERVER_URL, root.toString());
				if (writeRet != null) {
					if (file.delete()) {
						LOG.i(TAG, "删除文件成功.");
					} else {
						LOG.i(TAG, "删除文件失败.");
						Thread thread = new Thread(new Runnable() {
							public void run() {
								file.delete();
							}
						});
						try {
							// Same one-day wait as above; retry returns writeRet only after it
							// ends.
							Thread.sleep(24 * 60 * 60 * 1000);
							thread.start();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					ret = writeRet;
				}
			}
		} else {
			// No pending file: save the envelope, post it, and delete the file once a reply
			// arrives; with no reply the saved envelope is resent by the next call to retry.
			ReadAndWriteFileUtils.writeToFile(root.toString(), file);
			writeRet = httpClient.doPostString(Constant.PP_SERVER_URL, root.toString());
			if (writeRet != null) {
				if (file.delete()) {
					LOG.i(TAG, "删除文件成功.");
				} else {
					LOG.i(TAG, "删除文件失败.");
					Thread thread = new Thread(new Runnable() {
						public void run() {
							file.delete();
						}
					});
					try {
						// Again 86,400,000 ms of blocking before the deleting thread starts.
						Thread.sleep(24 * 60 * 60 * 1000);
						thread.start();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The reply is returned even when the file could not be deleted right away, so the
				// caller still sees the success.
				ret = writeRet;
			}
		}
		return ret;
	}
}
