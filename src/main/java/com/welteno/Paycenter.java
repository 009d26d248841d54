/*
 * Serves as the payment entry point, kept as a lazily created singleton. Its private constructor
 * reads the paychannel XML resource, creates each listed plugin class by reflection, registers it
 * with PayPluginManager and initialises it with its params. init stores the product and user
 * fields in static fields, which PaycenterActivity reads to build the pay page address, and show
 * starts that activity with the caller's parameters. The other instance methods forward platform
 * and lifecycle calls to every registered plugin in registration order, and two static helpers
 * issue HTTP requests.
 */
package com.welteno;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * This is a major class of Paycenter. It loads the payment channel plugins listed in the
 * "paychannel" xml resource and forwards the platform and lifecycle calls to them.
 */
public class Paycenter
{
	public static final String LOG_TAG = "Paycenter";
	public static final String SDK_VERSION = "2";//SDK Version for navigation page.
	
	public static final String KEY_URL = "http://pay.payhub.example/";
	public static final String KEY_WEB = "web/nav.php";	
	
	public static final boolean DEBUG = false;
	
	public static final String KEY_PAY = "channels/alipay/pay_msp.php";
	public static final String KEY_GWALLET = "channels/google/pay.php";
	public static final String KEY_IAP = "iap";
	
	public static final String KEY_PARAMS = "PARAMS";
	public static final String KEY_SDK_VERSION = "sdk_version";
	public static final String KEY_NATIVE_SUPPORTS = "n_supports";	
	public static final String KEY_PRODUCT_ID = "product_id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_USER_NAME = "user_name";
	public static final String KEY_LNG = "lng";
	public static final String KEY_CHANNEL_ID = "channel_id";
	public static final String KEY_PRICE_ID = "price_id";
	public static final String KEY_CUSTOM = "custom";
	public static final String KEY_USER_CODE = "navcode";
	
	/**
	 * Created once by getInstance; later calls return it whatever Context they pass.
	 */
	public static Paycenter _paycenter;
	
	int lastRequestCode;
	
	/**
	 * These static fields are shared by all callers; init overwrites the user fields and
	 * PaycenterActivity reads them through the getters.
	 */
	static String params = "";
	static String product_id = "";
	static String user_id = "";
	static String user_name = "";
	static String price_id = "";
	static String custom = "";
	static String sdk_version = SDK_VERSION;
	/**
	 * Filled by PaycenterActivity from PayPluginManager just before the pay page address is built.
	 */
	static String n_supports = "";
	static String lng = "";
	static String user_code = "";
	
	public static String getUserName(){
		return Paycenter.user_name;
	}
	
	public static String getUserId(){
		return Paycenter.user_id;
	}
	
	public static String getUserCode(){
		return Paycenter.user_code;
	}
	
	public static String getProductId(){
		return Paycenter.product_id;
	}
	
	public static String getLng(){
		return Paycenter.lng;
	}
	
	public static String getExtraParams(){
		return params;
	}
	
	// Read supported channels and init
	private Paycenter(Context ctx) {
		// getIdentifier returns 0 when the resource is absent, which leaves no plugins registered.
		int id = ctx.getResources().getIdentifier("paychannel", "xml", ctx.getPackageName());
		if(id == 0)
		
		{
			Log.i("init ERROR", "config.xml missing. Ignoring...");
			return;
		}
		
		XmlResourceParser xml = ctx.getResources().getXml(id);
		// Starts at -1 so the loop runs once before the first next() call.
		int eventType = -1;
		
		while (eventType != XmlResourceParser.END_DOCUMENT) 
		{
			// A failure loading or initialising one plugin is printed, and the loop moves on to
			// the next element. A plugin that was registered before its initPayPlugin threw stays
			// registered.
			try{
				if (eventType == XmlResourceParser.START_TAG) 
				{
					String strNode = xml.getName();
					if (strNode.equals("string")) 
					{
						String name = xml.getAttributeValue(null, "name");
						String value = xml.getAttributeValue(null, "value");
						String params = xml.getAttributeValue(null, "params");
						// Only string elements named paychannel count. value must name a class
						// with an accessible no-argument constructor, and params goes to that
						// plugin's initPayPlugin; an element with no name attribute throws and is
						// skipped by the catch.
						if(name.equals("paychannel")){
							@SuppressWarnings("rawtypes")
							Class pluginClass = Class.forName(value);
							IPayPlugin tpImpl =(IPayPlugin)pluginClass.newInstance();
							PayPluginManager.register(tpImpl);				
							tpImpl.initPayPlugin(params);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// An error while advancing the parser ends the scan instead of retrying the same
			// position.
			try{
				eventType = xml.next();
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		xml.close();
	}
	
	/**
	 * Overwrites the shared fields and the plugin callback on each call. PaycenterActivity builds
	 * no page address while product id, user id, user name or language is empty.
	 */
	public void init(IPayPluginCallback callback, String in_product_id, String in_user_id, 
			String in_user_name, String in_lng, String n_code)
	{
		// Initation
		product_id = in_product_id;
		user_id = in_user_id;
		user_name = in_user_name;
		lng = in_lng;
		user_code = n_code;
		
		PayPluginManager.mCallback = callback;
	}
	
	public  void show(Context context, int requestCode, String jscall_params)
	{
		// Save the request code
		lastRequestCode = requestCode;

		// The parameters travel as the KEY_PARAMS extra, which PaycenterActivity appends to the
		// page address.
		Intent intent = new Intent(context, PaycenterActivity.class);
		Bundle bd = new Bundle();
		bd.putCharSequence(KEY_PARAMS, jscall_params);  
		intent.putExtras(bd);
		
		context.startActivity(intent);
	}
	
	public static Paycenter getInstance( Context context )
	{
		// The Context is used only on the first call, to read the channel list.
		if( _paycenter == null )
		{
			_paycenter = new Paycenter(context);
		}
		return _paycenter;
	}
	
	public void startPlatform( Context ctx, IPayPluginCallback callback, int orient )
	{
		for (IPayPlugin pc : PayPluginManager.plugins) {
			pc.startPlatform(ctx, callback, orient );
		}
	}
	
	public void onResume(){
		for (IPayPlugin pc : PayPluginManager.plugins) {
			pc.onResume();
		}		
	}
	
	public void initPayPlugin(String params) 
	{
		for (IPayPlugin pc : PayPluginManager.plugins) {
			pc.initPayPlugin(params);
		}
	}
	
	public void onPause(){
		for (IPayPlugin pc : PayPluginManager.plugins) {
			pc.onPause();
		}
	}
	
	public void finishPlatform(){
		for (IPayPlugin pc : PayPluginManager.plugins) {
			pc.finishPlatform();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		for (IPayPlugin pc : PayPluginManager.plugins) {
			pc.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Returns the response body only for status 200. Any other status, or an encoding or I/O
	 * error, yields the marker "FAILED,".
	 */
	public static String httpPost(String url, List<NameValuePair> params) {
		HttpPost httpPost = new HttpPost(url);
		String resultString=null;
		try {
			// 设置HTTP POST请求参数必须用NameValuePair对象
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 发送HTTP POST请求
			HttpResponse httpResponse = new DefaultHttpClient().execute(
					httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				resultString = EntityUtils
						.toString(httpResponse.getEntity());
				return resultString;
			} 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "FAILED,";
	}
	
	/**
	 * Returns the body decoded as UTF-8 for status 200, and an empty string for any other status
	 * or error, so an empty body and a failure look the same to callers.
	 */
	public static String httpGet(String url)
	{
		HttpGet http = new HttpGet(url);
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(http);
			if( httpResponse.getStatusLine().getStatusCode() == 200 ){
				return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		}
		
		return "";
	}
}
