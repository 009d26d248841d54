/*
 * Lists the payment channels. A constant's name(), not its ordinal, is the id sent, so renaming a
 * constant changes what the server receives, while reordering changes nothing on the wire.
 */
package com.valvoro.android.common;

/**
 * The payment channels the server takes; the name is the channel id sent as payChannel.
 */
public enum PayChannel {
	ADWAYS_NATIVE,
	ALIPAY_NATIVE,
	ALIPAY_WEB,
	APPLE_IAP,
	GOOGLE_IAP,
	KRKT,
	KRLG,
	KRSKT,
	LONGQI_NATIVE,
	MYCARD_WEB,
	PAYPAL_EC,
	TAPJOY,
	TENPAY_WEB,
	YEEPAY_WEB
}
