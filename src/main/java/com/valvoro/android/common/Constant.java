/*
 * Holds the string keys that the client and the account and payment server agree on. A request is
 * a JSON object whose callPara object carries the request fields and whose serviceName names the
 * call. An answer carries returnCode, returnMsg and a returnObjs object, and the RETURN_ names are
 * the keys read from it. Changing a value here changes the wire format, so each value must match
 * what the server reads and writes.
 */
package com.valvoro.android.common;

/**
 * Names shared with the account and payment server: the JSON keys of the requests UserService
 * sends and of the answers it reads, and the client's settings.
 */
public class Constant {

	/** The account and payment server. A run points it at its own server. */
	public static String PP_SERVER_URL = "http://127.0.0.1:8090/pp/service";

	/** Requests that could not be sent yet, kept on external storage. */
	public static final String FILE_NAME = "pp_pay_retry.txt";

	/**
	 * A language value rather than a key, kept here with the other shared strings.
	 */
	public static final String LANGUAGE_CHS = "chs";

	// Request: {"callPara":{...},"serviceName":"..."}
	public static final String CALL_PARA = "callPara";
	/**
	 * Sits beside callPara at the top level of the request, not inside it.
	 */
	public static final String SERVICE_NAME = "serviceName";

	/**
	 * The keys from here to the answer section name fields inside callPara.
	 */
	public static final String UDID = "udid";
	public static final String GAME_NAME = "gameName";
	public static final String CLIENT_TYPE = "clientType";
	public static final String LOCALE = "locale";
	public static final String USER_NAME = "userName";
	public static final String USER_PASSWORD = "userPassword";
	public static final String NEW_USER_NAME = "newUserName";
	public static final String NEW_PASSWORD = "newPassword";
	public static final String NEW_EMAIL = "newEmail";
	public static final String GAME_ROLE_ID = "gameRoleId";
	public static final String TIMESTAMP = "timestamp";
	/**
	 * Same string as RETURN_KEY, and TIMESTAMP matches RETURN_TIMESTAMP, so either constant finds
	 * the field.
	 */
	public static final String KEY = "key";
	public static final String PRODUCT_ID = "productId";
	public static final String PRODUCT_NAME = "productName";
	public static final String CURRENCY = "currency";
	public static final String QUANTITY = "quantity";
	public static final String NONCE = "nonce";
	public static final String NOTIFICATION_ID = "notificationId";
	public static final String ORDER_ID = "orderId";
	public static final String PACKEAGE_NAME = "packageName";
	public static final String PURCHASE_TIME = "purchaseTime";
	public static final String PURCHASE_STATE = "purchaseState";
	public static final String PURCHASE_TOKEN = "purchaseToken";
	public static final String DEVELOPER_PAYLOAD = "developerPayload";
	public static final String SIGNATURE = "signature";
	public static final String MYCARD_ID = "myCardId";
	public static final String MYCARD_PWD = "myCardPwd";
	public static final String PA7CARDAMT = "pa7CardAmt";
	public static final String PA8CARDNO = "pa8CardNo";
	public static final String PA9CARDPWD = "pa9CardPwd";
	/**
	 * PAYCHANNEL and PAY_CHANNEL hold the same value, so either reads or writes the same field;
	 * the value put there is a PayChannel constant's name.
	 */
	public static final String PAYCHANNEL = "payChannel";
	public static final String PAY_CHANNEL = "payChannel";
	public static final String PAY_STEP = "payStep";
	public static final String PAY_ID = "payId";
	public static final String APP_ID = "appId";
	public static final String PROP_ID = "propId";
	public static final String TRANSACTION_ID = "transactionId";
	public static final String MERCHANT_ORDER_ID = "merchantOrderId";
	public static final String MEMCHANT_ID = "merchantId";
	public static final String MERCHANT_NOTIFY_URL = "merchantNotifyUrl";
	public static final String PAY_MONEY = "payMoney";
	public static final String VERIFY_TOKEN = "verifyToken";
	public static final String PLATFORM = "platform";
	public static final String CLIENT_IP = "clientIp";

	// Answer: {"returnCode":"0","returnMsg":"...","returnObjs":{...}}
	public static final String RETURN_CODE = "returnCode";
	public static final String RETURN_MSG = "returnMsg";
	public static final String RETURN_OBJS = "returnObjs";
	public static final String RETURN_RESULT = "result";

	/**
	 * Many answer keys share their request twin's string, as RETURN_KEY does with KEY, so a value
	 * read from an answer can be sent back under the same name.
	 */
	public static final String RETURN_KEY = "key";
	public static final String RETURN_TIMESTAMP = "timestamp";
	public static final String RETURN_SOURCE = "source";
	/**
	 * The gs_ and u_/g_ keys are in snake case, unlike the camel-case keys around them, so a
	 * lookup must use these exact strings.
	 */
	public static final String RETURN_GS_IP = "gs_ip";
	public static final String RETURN_GS_PORT = "gs_port";
	public static final String RETURN_U_ID = "u_id";
	public static final String RETURN_G_TYPE = "g_type";
	public static final String RETURN_GS_NAME = "gs_name";
	public static final String RETURN_GS_CHAT_IP = "gs_chat_ip";
	public static final String RETURN_GS_CHAT_PORT = "gs_chat_port";
	public static final String RETURN_GS_DESC = "gs_desc";

	/**
	 * The payment id has two spellings: RETURN_PAY_ID is "pay_id" and RETURN_PAYID is "payId".
	 * Reading an answer with the wrong one finds nothing.
	 */
	public static final String RETURN_PAY_ID = "pay_id";
	public static final String RETURN_PAYID = "payId";
	public static final String RETURN_PAY_STEP = "payStep";
	public static final String RETURN_PAY_CHANNEL = "payChannel";
	public static final String RETURN_SUCCESS_URL = "successUrl";
	public static final String RETURN_NONCE = "nonce";
	public static final String RETURN_NOTIFICATION_ID = "notificationId";
	public static final String RETURN_ORDER_ID = "orderId";
	public static final String RETURN_PACKAGE_NAME = "packageName";
	public static final String RETURN_PURCHASE_TIME = "purchaseTime";
	public static final String RETURN_PURCHASE_STATE = "purchaseState";
	public static final String RETURN_PURCAHSE_TOKEN = "purchaseToken";
	public static final String RETURN_SIGNATURE = "signature";
	public static final String RETURN_MYCARD_ID = "myCardId";
	public static final String RETURN_MYCARD_PWD = "myCardPwd";
	public static final String RETURN_TRANSACTION_ID = "transactionId";
	public static final String RETURN_APP_ID = "appId";
	public static final String RETURN_PROP_ID = "propId";
	public static final String RETURN_ALIPAY_CALCAEL_URL = "alipayCancelUrl";
	public static final String RETURN_ALIPAY_SUCCESS_URL = "alipaySuccessUrl";
	public static final String RETURN_CLIENT_TYPE = "clientType";
	public static final String RETURN_IS_REDIRECT = "isRedirect";
	public static final String RETURN_REDIRECT_URL = "redirectUrl";
}
