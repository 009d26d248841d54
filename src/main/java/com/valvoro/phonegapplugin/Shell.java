/*
 * Serves as a Cordova plugin that the game's JavaScript calls by action name, turning each call
 * into native work on the shared GameActivity.activity and static Constance settings. Results
 * usually go back by loading "javascript:" URLs into webView, not through the returned
 * PluginResult. Some actions depend on earlier ones: initTapjoy sets up the instance the Tapjoy
 * offer actions use, and initAppStore stores the payment JSON that userPayment reads. Restarts go
 * through messages posted to Constance.viewController.
 */
package com.valvoro.phonegapplugin;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;

import com.flurry.android.FlurryAgent;
import com.valvoro.webgame.BrowActivity;
import com.valvoro.webgame.Constance;
import com.valvoro.webgame.PassportBrowActivity;
import com.valvoro.webgame.Utils;
import com.valvoro.webgame.ViewController;
import com.welteno.IPayPluginCallback;
import com.welteno.Paycenter;
import com.normeza.GameActivity;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyVideoNotifier;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the Tapjoy video notifier in initTapjoy, so the three video callbacks at the
 * end of the class are the ones Tapjoy invokes.
 */
public class Shell extends Plugin implements TapjoyVideoNotifier {

	public String callback;
	/**
	 * Overwritten on every execute call; refreshMemInfo replies to whichever call set it last.
	 */
	public String callbackId;
	/**
	 * Kept between calls, so if userPayment fails before assigning it, the previous carrier value
	 * decides the branch.
	 */
	public String isp = "";
	
    /**
     * Executes the request and returns PluginResult.
     *
     * @param action
     *            The action to execute.
     * @param args
     *            JSONArray of arguments for the plugin.
     * @param callbackId
     *            The callback id used when calling back into JavaScript.
     * @return A PluginResult object with a status and message.
     */
    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        // Every recognised action returns OK with an empty message, because the real answer goes
        // to JavaScript through webView.loadUrl.
        PluginResult.Status status = PluginResult.Status.OK;
        String result = "";
        this.callbackId = callbackId;
        // A missing or mistyped argument makes getString or getInt throw, which becomes a
        // JSON_EXCEPTION result. The blocks are separate ifs, but the action names are distinct,
        // so at most one runs.
        try {
		    if (action.equals("runEncryptFile"))
		    {
		    	String filename = args.getString(0);
		    	String callback = args.getString(1);
		    	String aesname = args.getString(2);
		    	runEncryptFile( filename, callback, aesname);
		    }
		    if (action.equals("showInfo"))
		    {
		    	String info = args.getString(0);
		    	showInfo(info);
		    }
		    if (action.equals("resetBadge"))
		    {
		    	resetBadge();
		    }
		    if (action.equals("makeSign"))
		    {
		    	String funcname = args.getString(0);
		    	String account = args.getString(1);
		    	String password = args.getString(2);
		    	String referer = args.getString(3);
		    	String email = args.getString(4);
		    	makeSign( funcname, account, password, referer, email);
		    }
		    if (action.equals("makeNetKey"))
		    {
		        String id = args.getString(0);
		        String key = args.getString(1);
		        String funcname = args.getString(2);
		        makeNetKey(id, key, funcname);
		    }		    	
		    if (action.equals("browUrl"))
		    {
		    	String url = args.getString(0);
		        String payurl = args.getString(1);
		        browUrl(url, payurl);
		    }
		    if (action.equals("passportkrpayment"))
		    {
			    String id = args.getString(0);
			    String user = args.getString(1);
			    String name = args.getString(2);
			    String money = args.getString(3);
			    String password = args.getString(4);
			    String refcode = args.getString(5);
			    String _lang = args.getString(6);
			    String gamekey = args.getString(7);		    	
		    }
		    if (action.equals("address"))
		    {
		    	address();
		    }
		    if (action.equals("link"))
		    {
		    	link();
		    }
		    if (action.equals("userPayment"))
		    {
		        String id = args.getString(0);
		        String user = args.getString(1);
		        String money = args.getString(2);
		        String refcode = args.getString(3);
			    userPayment( id, user, money, refcode);
		    }
		    if (action.equals("openfeint"))
		    {
		    	openfeint();
		    }
		    if (action.equals("startUpdate"))
		    {
		    	startUpdate();
		    }
		    if (action.equals("reLoadGame"))
		    {
		    	reLoadGame();
		    }
		    if (action.equals("openTapjoy"))
		    {
		    	String user = args.getString(0);
		    	openTapjoy(user);
		    }
		    if (action.equals("droidOpenTapjoy"))
		    {
		    	String udid = args.getString(0);
		    	String account = args.getString(1);
		    	String gameRoleId = args.getString(2);
		    	String gameName = args.getString(3);	    	
		    	droidOpenTapjoy( udid, account, gameRoleId, gameName );
		    }		    
		    if (action.equals("qqLogin"))
		    {
		    	qqLogin();
		    }
		    if (action.equals("closeBrowerView")) {
		    	closeBrowserView();
		    }
		    if (action.equals("refreshMemInfo")) {
		    	String uri = "test refreshMemInfo";
		    	refreshMemInfo(uri);
		    }
		    if(action.equals("greeInit"))
		    {
		    	String greeId = args.getString(0);
		    	greeInit(greeId);
		    }
		    if(action.equals("greeLogin"))
		    {
		    	greeLogin();
		    }
		    if(action.equals("greeLogout"))
		    {
		    	greeLogout();
		    }
		    if(action.equals("greepayment"))
		    {
		        String id = args.getString(0);
		    }
		    if(action.equals("setDroidShop"))
		    {
		    	String shop = args.getString(0);
		    	setDroidShop(shop);
		    }
		    if(action.equals("droidQuitGame")) {
		    	quitGame();
		    }
		    if(action.equals("greeShowWidget"))
		    {
		    	int dir = args.getInt(0);
		    	greeShowWidget(dir);
		    }
		    if (action.equals("setPaypalUrl"))
		    {
		        String paypalUrl = args.getString(0);
		        setPaypalUrl(paypalUrl);
		    }
		    if (action.equals("initTapjoy")) {
		    	String tapjoyKey = args.getString(0);
		    	String secretKey = args.getString(1);
		    	initTapjoy(tapjoyKey, secretKey);
		    }
		    if (action.equals("initFlurry")) {
		    	String flurryKey = args.getString(0);
		    	initFlurry(flurryKey);
		    }
		    if (action.equals("droidShowSoftInput"))
		    {
		    	InputMethodManager imm = (InputMethodManager) GameActivity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	// webView is the Cordova view inherited from Plugin, so the keyboard opens for the
		    	// game page itself.
		    	imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
		    }
		    if (action.equals("showPayCenter"))
		    {
		        showPayCenter();
		    }
			if(action.equals("initAppStore"))
			{
				// Integer.valueOf throws NumberFormatException on non-numeric text, which the
				// JSONException catch does not handle.
				int use_pay_center = Integer.valueOf(args.getString(0));

				if(use_pay_center==1)
				{
					String productId = args.getString(1);
					String userId = args.getString(2);
					String uname = args.getString(3);
					String language = args.getString(4);
					String code = args.getString(5);
					payCenterLogin( productId, userId, uname, language, code);			    	
				}else{
				    String kr_payment_info = args.getString(6);
				    Constance.KR_PAYMENT_INFO = kr_payment_info;
				}
			}
        } catch (JSONException e) {
            return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
        }
        return new PluginResult(status, result);
    }

	public void runEncryptFile( String filename,String callback, String aesname)
	{
		String data = null;
		// Only "1" selects the encoded read; any other number reads plain text from the fixed etc
		// folder, after the name passes the containment check.
		if(Integer.valueOf(aesname)==1)
		{
			data = Utils.getEncodeFileContent(filename);
		}
		else
		{
			String baseDir = "/data/data/com.normeza/files/client/etc/";
			if(isInsideFolder(baseDir, filename))
			{
				data = Utils.readFileData(baseDir+filename);
			}
		}
		
		if(data!=null)
		{
			// keep everything up to and including the last statement terminator
			data = data.substring(0, data.lastIndexOf(";")+1);
			webView.loadUrl("javascript:"+data);
			// The callback runs after the file's script has been loaded, so JavaScript can rely on
			// the file's definitions existing.
			webView.loadUrl( "javascript:" + callback + "('" + filename+"');");
			Log.e("runEncrypt", "Cookie runEcryptFile: " +filename+" - "+callback);
		}else
		{
			webView.loadUrl("javascript: log('runEcryptFile "+filename+" failed');");
		}
	}
	
	/**
	 * Compares canonical paths, so ".." parts and symlinks are resolved first. For example,
	 * "js/a.js" resolves under the base and passes, while "../../x" resolves outside it and fails.
	 * Appending File.separator stops a sibling folder like "etc2" from matching the prefix "etc".
	 */
	private static boolean isInsideFolder(String folder, String name)
	{
		try {
			String basePath = new File(folder).getCanonicalPath();
			String path = new File(folder, name).getCanonicalPath();
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void showInfo(String info)
	{
		// JSONObject.quote escapes quotes and control characters, so the text arrives as a single
		// JavaScript string literal.
		webView.loadUrl("javascript:showInfo(" + JSONObject.quote(info) + ");");
	}
	
	public void resetBadge()
	{
		
	}
	
	public void makeSign( String funname, String account, String password, String referer, String email)
	{
		// Builds deviceHash,account,password,email,referer,signText. Email comes before referer
		// here, unlike the parameter order. trim only strips the ends of the whole string.
		String _tmp = MD5.getMD5(Utils.getDeviceId(GameActivity.activity))+",";
		_tmp += account+",";
		_tmp += password+","+email+","+referer+","+String.valueOf(Constance.signText);
		_tmp = _tmp.trim();
		String _ret = MD5.getMD5(_tmp);
		_ret = _ret.toLowerCase();
		webView.loadUrl( "javascript:" + funname + "('"+_ret +"');");
	}
	
	public void makeNetKey( String id, String key, String funcname)
	{
		try {
			// Constance.globalCfg must be JSON with "_m_" and "_ms_" keys, where "_ms_" looks like
			// "start.length". For example, "3.2" with _m_ "x7k1f2z" takes "1f", which is 31
			// rounds.
			JSONObject cfg = new JSONObject(Constance.globalCfg);
			String pStr = cfg.getString("_m_");
			String[] posArray = cfg.getString("_ms_").split("[.]");
			int startPos = Integer.valueOf(posArray[0]);
			int length = Integer.valueOf(posArray[1]);
			// substring throws StringIndexOutOfBoundsException if start plus length passes the end
			// of _m_. parseInt throws on non-hex text. Neither is caught here.
			String subStr = pStr.substring(startPos, startPos+length);
			// hex slice of the config string gives the number of MD5 rounds
			int num = Integer.parseInt(subStr, 16);
			
			String netkey = pStr;
			for(int i=0; i<num; i++)
			{
				netkey = MD5.getMD5(netkey);
			}
			// After the rounds, key is appended and hashed once more; JavaScript receives id and
			// the result through funcname.
			netkey= MD5.getMD5(netkey.concat(key));
			webView.loadUrl( "javascript:" + funcname + "('"+id+"','"+netkey+"');");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    
	public void browUrl( String url, String payurl)
	{
		Intent intent = new Intent(GameActivity.activity, PassportBrowActivity.class);
		intent.putExtra("PARAMS", url);
		GameActivity.activity.startActivityForResult(intent, GameActivity.PAYMENT_ACTIVITY_REQUESTCODE);
	}

	public void address()
	{
	}

	public void link()
	{
	}
	
	public void userPayment( String id, String user, String money,
			String refcode)
	{
		try {
			// Needs initAppStore to have stored KR_PAYMENT_INFO first. A JSONException skips every
			// remaining assignment, but the browser branch below still runs.
			JSONObject payment = new JSONObject(Constance.KR_PAYMENT_INFO);
			this.isp = payment.getString("isp");
			// isp ends up as Constance.KR_ISP. The earlier read still requires an "isp" key, or
			// the catch is taken.
			this.isp = Constance.KR_ISP;
			// payment must contain the product id as a key, and id needs at least three
			// dot-separated parts or indexing [2] throws ArrayIndexOutOfBoundsException.
			String str = payment.getString(id);
			String shortId = id.split("[.]")[2];
			if (isp.equals("KT")) {
				Constance.Store_AppID_KT = payment.getString("appid");
			} else if (isp.equals("SKT")) {
				Constance.Store_AppID_SKT = payment.getString("appid");
			}
			Constance.Kr_Payment_Order_Url = payment.getString("kr_order_url");
			Constance.Kr_Payment_Pay_Url = payment.getString("kr_pay_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Only carriers other than KT, SKT and LG open the web payment page. For example, refcode
		// "r9", id "a.b.c" and language "en" give PaypalUrl + "?r=r9&t=a.b.c&_l=en".
		if (!isp.equals("KT") && !isp.equals("SKT") && !isp.equals("LG")) {
			Intent intent = new Intent(GameActivity.activity, BrowActivity.class);
			intent.putExtra("PARAMS", Constance.PaypalUrl + "?r=" + refcode + "&t=" + id + "&_l=" + Constance.LANGUAGE);
			GameActivity.activity.startActivityForResult(intent, GameActivity.PAYMENT_ACTIVITY_REQUESTCODE);
		}
	}
	
	public void openfeint()
	{
	}
	
	public void startUpdate()
	{
		if(Constance.viewController!=null){
			// The zero delay still defers the send until the handler's looper runs the posted
			// task. Nothing happens when no controller is set.
			Constance.viewController.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					 Message msg = new Message();
					 msg.what=ViewController.STATE_UPDATE_RESTART;
					 Constance.viewController.sendMessage(msg);		
				}
			}, 0l);
		}		
	}
	
	public void reLoadGame()
	{
		if(Constance.viewController!=null){
			// Same deferred send as startUpdate, but with STATE_RESTART.
			Constance.viewController.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					 Message msg = new Message();
					 msg.what=ViewController.STATE_RESTART;
					 Constance.viewController.sendMessage(msg);
				}
			}, 0l);
		}
	}
	
	public void openTapjoy(String user)
	{
		// Requires initTapjoy to have run so that getTapjoyConnectInstance has an instance. The
		// user id is the current UUID and the game user joined by a comma.
		TapjoyConnect.getTapjoyConnectInstance().setUserID(Constance.currentUUID + "," + user);
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
	
	public void droidOpenTapjoy( String udid, String account, String gameRoleId, String gameName )
	{
		// Joins the four values with '|' instead of a comma, so the two offer actions produce
		// differently shaped user ids.
		TapjoyConnect.getTapjoyConnectInstance().setUserID(udid + "|" + account + "|" + gameRoleId + "|" + gameName);
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
	
	public void qqLogin()
	{
	}
	
	public void closeBrowserView(){
	}

    public void refreshMemInfo(String uri) {
        // Reports back on the stored callbackId, which is the id of this same execute call.
        success(new PluginResult(PluginResult.Status.OK, uri), callbackId);
    }
    
    public void greeInit(String callback)
    {
    	
    }
    
    public void greeLogin()
    {
    	
    }
    
    public void greeLogout()
    {
    	
    }

    
    public void setDroidShop( String shop )
    {
    	Constance.greeShop = shop;
    }
    
    public void quitGame() {
    	// Brings the launcher to the front, then kills this process, so nothing after killProcess
    	// runs.
    	Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_HOME);
    	GameActivity.activity.startActivity(intent);
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public void greeShowWidget( int dir )
    {
    	
    }
    
    public void setPaypalUrl(String url)
    {
    	Constance.PaypalUrl = url;
    }
    
    public void initTapjoy(String tapjoyKey, String secretKey)
    {
    	TapjoyLog.enableLogging(false);
    	TapjoyConnect.requestTapjoyConnect(GameActivity.activity, tapjoyKey, secretKey);
    	// Passing this makes the video callbacks below receive Tapjoy's video events.
    	TapjoyConnect.getTapjoyConnectInstance().initVideoAd(this);
    }
    
    public void initFlurry(String flurryKey)
    {
    	FlurryAgent.setLogEnabled(false);
    	// Starts a session tied to the shared activity under the given key, with library logging
    	// turned off.
    	FlurryAgent.onStartSession(GameActivity.activity, flurryKey);
    }
    
    public void showPayCenter()
    {
    	Paycenter.getInstance(GameActivity.activity).show(GameActivity.activity, 0, "");
    }
    
    public void payCenterLogin(String productId, String userId, String uname, String language, String code)
    {
		// GameActivity.activity must implement IPayPluginCallback, or the cast throws
		// ClassCastException.
		Paycenter.getInstance(GameActivity.activity).init((IPayPluginCallback) GameActivity.activity, productId, userId, uname, language, code);
    }

	@Override
	public void videoReady() {
		
	}

	@Override
	public void videoError(int statusCode) {
		
	}

	@Override
	public void videoComplete() {
		
	}
}
