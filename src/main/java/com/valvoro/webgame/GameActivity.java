/*
 * Runs a WebView game inside a Cordova activity. It starts on a splash layout, fills the shared
 * signature arrays, loads config, starts logging and the payment platform, then posts a delayed
 * startup message to a ViewController. initWebView sets up the WebView found in mainView,
 * registers two JavaScript bridges and loads the game page. Native events are sent back to the
 * page as javascript: URLs that call named page functions: Back presses, contact picks, payment
 * activity results and Paycenter callbacks. Version text is kept in static fields shared by all
 * instances and in verInfo, which updateInfoVer rewrites.
 */
package com.valvoro.webgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvivia.util.LogTrack;
import com.dorvivia.util.R;
import com.dorvivia.util.config;
import com.valvoro.phonegapplugin.Shell;
import com.welteno.IPayPluginCallback;
import com.welteno.Paycenter;
import com.kt.olleh.protection.ProtectionService;
import com.tapjoy.TapjoyVideoNotifier;

import java.lang.reflect.Field;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.DroidGap;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends DroidGap implements TapjoyVideoNotifier,IPayPluginCallback{
	
	/**
	 * Receives the startup state messages. It is also stored in Constance.viewController, so code
	 * elsewhere reaches this same instance.
	 */
	protected ViewController handlerFlash ;
	
	protected NativeCall mNativeCall;
	
	protected Update mUpdate;
	
	protected Context mContext;
	
	static String localVer = "";
	static String serverVer = "";
	/**
	 * Read by updateInfoVer as the new version suffix. A null value is concatenated as the text
	 * "null".
	 */
	static String localVerInfoString ="";
	static String localVerString = "";
	static String serverVerString="";
	
	static String serverURL="";
	static StringBuffer versionInfo = new StringBuffer();
	

	/**
	 * Starts as Constance.VER_INFO. updateInfoVer keeps the part before the first '-' and replaces
	 * the rest.
	 */
	public String verInfo = Constance.VER_INFO;

	/**
	 * Suffix used instead of localVerInfoString when that string is "0".
	 */
	String oldVersion = "0";
	
	public static final boolean DEBUG = false;
	public static final String LOG_TAG = "GameActivity";
	protected Handler handler = new Handler();
	protected Dialog dialog = null;
	protected Shell shell;
	/**
	 * Request codes that onActivityResult dispatches on. SPLASH_ACTIVITY_REQUESTCODE has no branch
	 * there, so its results are ignored.
	 */
	public static final int CONTACT_ACTIVITY_REQUESTCODE = 3;
	public static final int PAYMENT_ACTIVITY_REQUESTCODE = 4;
	public static final int SPLASH_ACTIVITY_REQUESTCODE = 5;
	public static final int KR_PAYMENT_REQUESTCODE = 10;
	
    public static Handler mHandler;
    
    public Paycenter mPaycenter;
    
    /**
     * initWebView and loadWebView both look up views in this field, so it must be set before
     * either runs.
     */
    public View mainView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash layout shows until the controller moves to later states.
        setContentView(R.layout.splash);
        
        // Stores this instance in a static field of another class, so that code can reach it
        // without being passed a reference.
        com.normeza.GameActivity.activity = this;
        initGameActivity();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		LogTrack.onResume();
		
		// Guards against getInstance having returned null, in which case resume is not forwarded.
		if(mPaycenter!=null){
			mPaycenter.onResume();
		}
	}
    
    /**
     * buildSign runs first, so the signature arrays are filled before config, logging or payment
     * code starts. mContext is set before Update and ViewController are built, so getContext
     * returns this activity from then on.
     */
    public void initGameActivity(){
    	buildSign();

    	mContext = this;
    	config.loadConfig(this);
    	initLogSystem();
    	initPaycenter();
    	mUpdate  = new Update(this);
    	handlerFlash =  new ViewController(this);
		Constance.viewController = handlerFlash;
    	
    	// After 100 ms the main-thread handler sends STATE_LOGO_ISP to the controller, once the
    	// splash layout is in place.
    	handler.postDelayed(new Runnable() {
    		public void run() {
				Message message = new Message();
    			message.what = ViewController.STATE_LOGO_ISP;
    			handlerFlash.sendMessage(message);
    		}
    	},100);
    }
    

	/**
	 * Returns false for every key without calling super, so no key-up is consumed here.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

    /**
     * Only a Back key down is taken over. All other keys and actions go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
    		if(keyCode == KeyEvent.KEYCODE_BACK) {
    			return ingameReturnKey();
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
	public boolean ingameReturnKey() {
    	if(appView != null)	{
	    	appView.loadUrl("javascript: Game.mainFrame.droidGameReturn();");
	    }
    	return true;
    }

	@SuppressLint("NewApi")
	public void initWebView() {
    	// The database path is a private app directory named "database". Zoom starts disabled and
    	// is turned back on only for the device cases below.
    	WebView wv = (WebView) (mainView.findViewById(R.id.wv1));
    	WebSettings ws = wv.getSettings();
    	ws.setJavaScriptEnabled(true);
    	ws.setDomStorageEnabled(true);
    	ws.setLoadsImagesAutomatically(true);
    	ws.setLightTouchEnabled(false);
        ws.setDatabaseEnabled(true);
        String databasePath=getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        ws.setDatabasePath(databasePath);
    	ws.setSupportZoom(false);
    	ws.setBuiltInZoomControls(false);
    	wv.requestFocus(View.FOCUS_DOWN);
    	// On any manufacturer string containing HTC, zoom and its built-in controls are enabled
    	// again.
    	if(Build.MANUFACTURER.contains("HTC")) {
    		ws.setSupportZoom(true);
    		ws.setBuiltInZoomControls(true);
    	}
    	wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    	wv.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
		    		if(keyCode == KeyEvent.KEYCODE_BACK) {
		    			return ingameReturnKey();
		    		}
		    	}
				return false;
			}
    		
    	});
    	// Returning true consumes every long press, so the WebView gets no default long-press
    	// handling.
    	wv.setOnLongClickListener(new View.OnLongClickListener() {
    		@Override
    		public boolean onLongClick(View v) {
    			return true;
    		}
    	});
    	wv.requestFocusFromTouch();
    	// Pinch gestures are forwarded to the page as map zoom steps
    	wv.setOnTouchListener(new View.OnTouchListener() {
    		// Finger positions from the last step sent or from the second pointer going down. -1
    		// is used to mark that no pinch is active.
    		private float OldX1;
    		private float OldY1;
    		private float OldX2;
    		private float OldY2;
    		private float NewX1;
    		private float NewY1;
    		private float NewX2;
    		private float NewY2;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// A step is only computed with exactly two pointers and a saved pair, meaning
					// OldX1 or OldX2 is not -1.
					if (event.getPointerCount() == 2
							&& (OldX1 != -1.0F || OldX2 != -1.0F)) {
						NewX1 = event.getX(0);
						NewY1 = event.getY(0);
						NewX2 = event.getX(1);
						NewY2 = event.getY(1);
						float disOld = (float) Math.sqrt(Math.pow(OldX2 - OldX1, 2) + 
												Math.pow(OldY2 - OldY1,2));
						float disNew = (float) Math.sqrt(Math.pow(NewX2 - NewX1, 2) + 
												Math.pow(NewY2 - NewY1,2));
						Log.e("onTouch", "disOld="+disOld+"|disNew="+disNew);
						// Each move is compared with the pair of the last step sent, so every
						// 25 px since then sends one step. For example, 300 px apart moving to
						// 200 px in 10 px moves gives mapScale=1 at 270, 240 and 210 px. A move
						// of under 25 px in all sends nothing and keeps the pair.
						if (disOld - disNew >= 25.0F) {
							wv.loadUrl("javascript:mapScale=1;");
                            Log.e("onTouch", "zoomOut");
						} else if (disNew - disOld >= 25.0F) {
							wv.loadUrl("javascript:mapScale=-1;");
                            Log.e("onTouch", "zoomIn");
						} else {
							break;
						}
						OldX1 = NewX1;
						OldX2 = NewX2;
						OldY1 = NewY1;
						OldY2 = NewY2;
					}
					break;
				// The second finger going down seeds the saved pair that later moves are measured
				// against.
				case MotionEvent.ACTION_POINTER_2_DOWN:
					if(event.getPointerCount() ==2 ) {
						OldX1 = event.getX(0);
						OldY1 = event.getY(0);
						OldX2 = event.getX(1);
						OldY2 = event.getY(1);
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				// Clears the saved pair. A later two-finger move then sends nothing until a new
				// second-pointer down seeds it again.
				case MotionEvent.ACTION_UP:
					if(event.getPointerCount() <2 ) {
						OldX1 = -1;
						OldY1 = -1;
						OldX2 = -1;
						OldY2 = -1;
					}
					break;
				default:
					break;
				}
				// Always false, so the WebView still gets every touch event for its own handling.
				return false;
			}
		});
    	DisplayMetrics metric = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(metric);
    	// On API 16 and above, when both screen dimensions are below 960x640, zoom is enabled as
    	// well.
    	if(Build.VERSION.SDK_INT > 15 && metric.widthPixels < 960 && metric.heightPixels < 640) {
    		ws.setSupportZoom(true);
    		ws.setBuiltInZoomControls(true);
    	}
    	int orient = this.getRequestedOrientation();
    	// The design size is 480x320, swapped when the requested orientation is portrait, then
    	// doubled to 960x640 or 640x960.
    	float width = 480;
    	float height = 320;
    	if( orient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
    		width = 320;
    		height = 480;
    	}
    	width = width * 2;
    	height = height * 2;
    	final float scale;
    	// A screen taller than 768 px, or wider than 960 px and at most 768 px tall, uses scale 1.
    	// Otherwise the design size is fitted, for example 800x480 landscape: min(800/960,
    	// 480/640) = 0.75.
    	if( metric.heightPixels > 768 ) {
    		scale = 1.0f;
    	} else if(metric.widthPixels > 960 && metric.heightPixels < 769){
    		scale = 1.0f;
    	} else {
    		scale = Math.min(metric.widthPixels/ width, metric.heightPixels / height);
    	}
    	int web_scale;
    	// The initial scale is a percentage. With scale 0.75 this gives 75, or 72 when the product
    	// name is "blaze".
    	if(Build.PRODUCT.equals("blaze")) {
    		web_scale = (int) (96 * scale);
    	} else {
    		web_scale = (int) (100 * scale);
    	}
    	wv.setInitialScale(web_scale);
    	// Forces the WebView's private default scale through reflection
    	wv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// First writes the scale to a field on WebView itself. If that field lookup fails,
				// it writes the same-named field inside the mZoomManager object instead. Both
				// failures only print stack traces. This runs on every focus change, whether focus
				// is gained or lost.
				try {
					Field defaultScale = WebView.class.getDeclaredField("mDefaultScale");
					defaultScale.setAccessible(true);
					defaultScale.getFloat(wv);
					defaultScale.setFloat(wv, scale);
					wv.getScale();
				} catch (Exception e) {
					e.printStackTrace();
                    try {
                        Field defaultZoom = WebView.class.getDeclaredField("mZoomManager");
                        defaultZoom.setAccessible(true);
                        Field defaultScale =defaultZoom.getType().getDeclaredField("mDefaultScale");
                        defaultScale.setAccessible(true);
                        defaultScale.setFloat(defaultZoom.get(wv), scale);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
				}
			}
		});
    	
    	
    	// Exposed to the page as window.androidInterface.
    	wv.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void sureToQuitGame() {
				// The dialog is built once and kept in the field, so later calls show the same
				// instance.
				if(dialog == null) {
					dialog = new AlertDialog.Builder(GameActivity.this)
					.setTitle(getString(R.string.quit_title))
					.setMessage(getString(R.string.sure_to_exit_game))
					.setPositiveButton(getString(R.string.exit_game_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// finish is followed by System.exit, so the whole process ends,
								// not just this activity.
								GameActivity.this.finish();
								System.runFinalizersOnExit(true);
								System.exit(0);
							}
						}
					)
					.setNegativeButton(getString(R.string.exit_game_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// cancel only hides the dialog; the stored instance is reused on
								// the next call.
								dialog.cancel();
							}
						}
					).create();
				}
				dialog.show();
			}
    	}, "androidInterface");
    	// Its params field is read later in onActivityResult to choose between the sms and email
    	// contact paths.
    	mNativeCall = new NativeCall(this);
    	wv.addJavascriptInterface(mNativeCall, "nativeCall");


    	// On API levels above 10 the WebView fills its parent and is centered.
    	if (android.os.Build.VERSION.SDK_INT>10) {
    		LinearLayout.LayoutParams lp =
  	          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);    		
    		lp.gravity=Gravity.CENTER;
    		wv.setLayoutParams(lp);
    		
    		if (orient ==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
    			// Centers the scaled design height vertically. For example, 360x640 portrait gives
    			// scale min(360/640, 640/960) = 0.5625 and content height 540, so the top margin
    			// is (640-540)/2 = 50. A result of 0 or less leaves the layout unchanged.
    			int yp= (int) ((metric.heightPixels - scale*height)/2);
        		if (yp>0) {
        			FrameLayout.LayoutParams flp =
        	   				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                	flp.topMargin=yp;
                	RelativeLayout rl=(RelativeLayout)(mainView.findViewById(R.id.greewidget_RelativeLayout));
            		rl.setLayoutParams(flp);
        		}
			}
    		
    	}
    	
        // The device id and language become page globals (syscode and window._l) before the game
        // page is loaded.
        String uid = Utils.getDeviceId(GameActivity.this);
        updateInfoVer();
        
        wv.loadUrl("javascript:window._l='"+Constance.LANGUAGE+"';"+" var syscode = '"+uid+"';");
        com.normeza.GameActivity.wv = wv;
        loadWebView(wv);
    }
    
    public boolean onTouchEvent(MotionEvent event) {
    	return super.onTouchEvent( event);
    }

    
    /**
     * Clears the RelativeLayout's children if it exists, then hands the WebView to the Cordova
     * init with this activity's client classes.
     */
    public void loadWebView(WebView wv) {
   	 	RelativeLayout ll =(RelativeLayout)(mainView.findViewById(R.id.greewidget_RelativeLayout));
    	if(ll!=null)
    		ll.removeAllViews();
        init(wv, new IfreeWebViewClient(GameActivity.this),
        		new CordovaChromeClient(mContext));
        
        // If RUN_PARAMS fails to parse or has no Mode, mode stays 0 and the packaged index.html is
        // loaded.
        int mode =0;
        try {
			mode = new JSONObject(Constance.RUN_PARAMS).getInt("Mode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        if(mode<2)
        	 loadUrl("file:////data/data/com.normeza/files/client/index.html");
        else{
        	String sInitFile = Utils.getEncodeFileContent(Constance.INIT_FILE_NAME);
        	// Each match runs from initial-scale up to the next double quote. For example,
        	// content="width=device-width, initial-scale=1.0, user-scalable=no" becomes
        	// content="width=device-width,
        	// initial-scale=0.5,minimum-scale=0.1,maximum-scale=3.0,user-scalable=yes".
        	sInitFile = sInitFile.replaceAll("initial-scale.*?\"","initial-scale=0.5,minimum-scale=0.1,maximum-scale=3.0,user-scalable=yes\"");
	        loadUrlWithString("file:////data/data/com.normeza/files/client//"+Constance.INIT_FILE_NAME, sInitFile);
        }
    }
    
	@Override
	public void onStart() {
		super.onStart();
		LogTrack.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogTrack.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LogTrack.onStop();
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * These video notifier callbacks do nothing.
	 */
	public void videoReady() {
	}
	
	public void videoError(int statusCode) {
	}
	
	public void videoComplete() {
	}

	/**
	 * Builds verInfo from its own text before the first '-'. For example, "1.2-5" with
	 * localVerInfoString "7" gives "1.2-7", and with "0" gives "1.2-" plus oldVersion. A verInfo
	 * without '-' is kept whole before the new suffix.
	 */
	void updateInfoVer() {
		String newVersion = "" + localVerInfoString;
		String[] vInfo = verInfo.split("-");
		if(newVersion!=null && vInfo!=null) {
			if(newVersion.equals("0")){
				verInfo = vInfo[0] + "-" + oldVersion;
			} else{
				verInfo = vInfo[0] + "-" + newVersion;
			}
		} else{
			verInfo = Constance.VER_INFO;
		}
	}
	
    /**
     * Utils.compVersion decides whether an update is attempted. On the path to STATE_MENU, verInfo
     * and the config info are refreshed before the message is sent.
     */
    void checkAndUpdate() {
		boolean comp = Utils.compVersion();
		if (comp) {
			boolean update = mUpdate.update();
			if (update) {
                Message message = new Message();
                // The controller receives STATE_LOGO_ICP after an update and STATE_MENU when no
                // update was applied.
                message.what = ViewController.STATE_LOGO_ICP;
                handlerFlash.sendMessage(message);
			} else {
				updateInfoVer();
				Utils.getConfigCfgInfo();
                Message message1 = new Message();
                message1.what = ViewController.STATE_MENU;
                handlerFlash.sendMessage(message1);
			}
		} else {
			updateInfoVer();
			Utils.getConfigCfgInfo();
            Message message1 = new Message();
            message1.what = ViewController.STATE_MENU;
            handlerFlash.sendMessage(message1);
		}
    }
	/**
	 * The result of update is ignored, and the game restarts whether or not an update was needed
	 * or applied.
	 */
	void updateAndRestart() {
		boolean comp = Utils.compVersion();
		if (comp) {
			mUpdate.update();
			updateInfoVer();
			Utils.getConfigCfgInfo();
		}
        restartGame();
	}
	void restartGame(){
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        // CLEAR_TOP relaunches the package's launch activity. This activity is not finished here.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
	}

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first; otherwise the backslashes added before quotes would be
		// doubled too. For example, a'b\c becomes a\'b\\c. A null value stays null, and
		// String.format then writes the text "null".
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For a picked contact, every row of the returned cursor is handled. mNativeCall.params
		// equal to "sms" sends phone numbers through addsms; any other value sends email addresses
		// through addemail.
		if(requestCode == CONTACT_ACTIVITY_REQUESTCODE) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				try {
					Uri contactData = data.getData();
					// Closed below, so it is not a managed cursor that a restart would requery.
					Cursor c = getContentResolver().query(contactData, null, null, null, null);
					while (c.moveToNext()) {
						String contactId = c.getString(c
								.getColumnIndex(ContactsContract.Contacts._ID));
						boolean hasPhone;
						String name = c
								.getString(c
										.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
						Cursor emailCur = getContentResolver().query(
								ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID
										+ " = " + contactId, null, null);
						if(!"sms".equals(mNativeCall.params)){

							while (emailCur.moveToNext()) {
								String email = emailCur
										.getString(emailCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								appView.loadUrl(String.format(
										"javascript:addemail('%1$s','%2$s');", escapeJs(name),
										escapeJs(email)));
							}
						}else{
							// HAS_PHONE_NUMBER is compared with "1", ignoring case. The phone
							// query runs only when that matches.
							hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1");
							if (hasPhone) { 
								Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,null, null); 
								
								while(phones.moveToNext()){
									String phno = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									appView.loadUrl(String.format(
											"javascript:addsms('%1$s','%2$s');", escapeJs(name),
											escapeJs(phno)));
								}
								phones.close(); 
							}
								
						}
						// The email cursor is queried in both branches, so it is closed in both.
						emailCur.close();
					}
					c.close();
				} catch (Exception e) {
					// Any exception while reading contacts, including a null data intent, is shown
					// as a long toast of its text.
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG)
					.show();
				}
				break;
			default:
				break;
			}
		}else if(requestCode == PAYMENT_ACTIVITY_REQUESTCODE) {
			WebView wv = appView;
			switch (resultCode) {
			// Result 2 means success and resyncs the user, 1 shows the failure text, and 3 or any
			// other code only resyncs.
			case 2:
				wv.loadUrl("javascript:resyncUserInfo();showInfo('" + getString(R.string.pp_payment_success) + "');");
				break;
			case 1:
				wv.loadUrl("javascript:showInfo('" + getString(R.string.pp_payment_failed) + "');");
				break;
			case 3:
			default:
				wv.loadUrl("javascript:resyncUserInfo();");
				break;
			}
		}else if( requestCode ==KR_PAYMENT_REQUESTCODE){
			// Result 1 is success. Results 3, 4 and every other code show the same failure text.
			WebView wv = appView;
			switch (resultCode) {
			case 1:
				wv.loadUrl("javascript:resyncUserInfo();showInfo('" + getString(R.string.pp_payment_success) + "');");
				break;
			case 3:
			case 4:
				wv.loadUrl("javascript:showInfo('" + getString(R.string.pp_payment_failed) + "');");
				break;
			default:
				wv.loadUrl("javascript:showInfo('" + getString(R.string.pp_payment_failed) + "');");
				break;
			}
		}
	}
	/**
	 * Returns null until initGameActivity has run.
	 */
	@Override
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Any Exception or Error from the protection call is turned into -5, the same code as an
	 * unknown result.
	 */
	private int verifyApp(Context context) {
		int ret = -5;
		ProtectionService protectionService = ProtectionService.getProtection();
		try {
			ret = protectionService.verifyApp(this);
		} catch (Exception e) {
			e.printStackTrace();
			ret = -5;
		} catch (Throwable e) {
			e.printStackTrace();
			ret = -5;
		}
		return ret;
	}
	
	/**
	 * The OK button only kills the process when ret is -1. Every other result just closes the
	 * dialog.
	 */
	private void showDlg(final int ret) {
		String message = getResultText(ret);
		Log.d("KT Protection Test", "결과값 : " + ret + "\n메시지 : " + message);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("KT Protection");
		builder.setMessage("결과값 : " + ret + "\n메시지 : " + message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// -1: illegal copy detected, so the process is killed
				if (-1 == ret) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
		AlertDialog alertDlg = builder.create();
		alertDlg.show();
	}
	
	/**
	 * Gives fixed text for codes 0 through -5, and an empty string for any other code.
	 */
	private String getResultText(int ret) {
		String text = "";
		switch(ret) {
		case 0 : text = "정상"; 					break;
		case -1: text = "불법 복제 앱"; 			break;
		case -2: text = "잘못된 Context"; 			break;
		case -3: text = "올레 마켓 설치 안됨"; 		break;
		case -4: text = "불법 복제 기능 초기화 중"; 	break;
		case -5: text = "알 수 없는 오류"; 			break;
		default: break;
		}
		return text;
	}
	
	/**
	 * Fills signText and filesign from the two lookup tables in a fixed order, and sets index 32
	 * of each to 0, so both arrays need at least 33 slots. It must run before anything reads these
	 * arrays.
	 */
	public void buildSign() {
		Constance.signText[0] = Constance.signNumLookup[1];
		Constance.signText[1] = Constance.signNumLookup[4];
		Constance.signText[2] = Constance.signLookup[5];
		Constance.signText[3] = Constance.signLookup[3];
		Constance.signText[4] = Constance.signNumLookup[7];
		Constance.signText[5] = Constance.signLookup[4];
		Constance.signText[6] = Constance.signNumLookup[2];
		Constance.signText[7] = Constance.signLookup[2];
		Constance.signText[8] = Constance.signNumLookup[2];
		Constance.signText[9] = Constance.signNumLookup[8];
		Constance.signText[10] = Constance.signNumLookup[2];
		Constance.signText[11] = Constance.signNumLookup[6];
		Constance.signText[12] = Constance.signNumLookup[8];
		Constance.signText[13] = Constance.signNumLookup[1];
		Constance.signText[14] = Constance.signNumLookup[1];
		Constance.signText[15] = Constance.signNumLookup[8];
		Constance.signText[16] = Constance.signLookup[1];
		Constance.signText[17] = Constance.signLookup[3];
		Constance.signText[18] = Constance.signNumLookup[8];
		Constance.signText[19] = Constance.signNumLookup[8];
		Constance.signText[20] = Constance.signLookup[2];
		Constance.signText[21] = Constance.signNumLookup[2];
		Constance.signText[22] = Constance.signNumLookup[8];
		Constance.signText[23] = Constance.signNumLookup[5];
		Constance.signText[24] = Constance.signNumLookup[1];
		Constance.signText[25] = Constance.signNumLookup[7];
		Constance.signText[26] = Constance.signLookup[5];
		Constance.signText[27] = Constance.signLookup[3];
		Constance.signText[28] = Constance.signLookup[1];
		Constance.signText[29] = Constance.signNumLookup[7];
		Constance.signText[30] = Constance.signLookup[3];
		Constance.signText[31] = Constance.signNumLookup[0];
		Constance.signText[32] = 0;
		
		Constance.filesign[0] = Constance.signLookup[5];
		Constance.filesign[1] = Constance.signNumLookup[2];
		Constance.filesign[2] = Constance.signNumLookup[2];
		Constance.filesign[3] = Constance.signNumLookup[1];
		Constance.filesign[4] = Constance.signLookup[3];
		Constance.filesign[5] = Constance.signNumLookup[9];
		Constance.filesign[6] = Constance.signLookup[4];
		Constance.filesign[7] = Constance.signNumLookup[9];
		Constance.filesign[8] = Constance.signNumLookup[8];
		Constance.filesign[9] = Constance.signNumLookup[2];
		Constance.filesign[10] = Constance.signLookup[2];
		Constance.filesign[11] = Constance.signNumLookup[7];
		Constance.filesign[12] = Constance.signLookup[0];
		Constance.filesign[13] = Constance.signNumLookup[6];
		Constance.filesign[14] = Constance.signNumLookup[7];
		Constance.filesign[15] = Constance.signNumLookup[4];
		Constance.filesign[16] = Constance.signNumLookup[9];
		Constance.filesign[17] = Constance.signNumLookup[3];
		Constance.filesign[18] = Constance.signNumLookup[9];
		Constance.filesign[19] = Constance.signNumLookup[9];
		Constance.filesign[20] = Constance.signLookup[3];
		Constance.filesign[21] = Constance.signNumLookup[2];
		Constance.filesign[22] = Constance.signNumLookup[0];
		Constance.filesign[23] = Constance.signLookup[0];
		Constance.filesign[24] = Constance.signLookup[3];
		Constance.filesign[25] = Constance.signLookup[0];
		Constance.filesign[26] = Constance.signLookup[1];
		Constance.filesign[27] = Constance.signNumLookup[6];
		Constance.filesign[28] = Constance.signLookup[0];
		Constance.filesign[29] = Constance.signNumLookup[6];
		Constance.filesign[30] = Constance.signNumLookup[6];
		Constance.filesign[31] = Constance.signNumLookup[4];
		
		Constance.filesign[32] = 0;
	}

	/**
	 * Both event and result must be present; a missing key throws and skips both page updates.
	 * Matching ignores case, and the success value must equal "sucess" as spelled in the code.
	 */
	@Override
	public void onPaycenterCallback(String params) {
		try {
			JSONObject jsonObject = new JSONObject(params);
			String event = jsonObject.getString("event");
			String result = jsonObject.getString("result");
			
			if(event.equalsIgnoreCase("pay") && result.equalsIgnoreCase("sucess")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(appView!=null){
							// After a success the user info is resynced at once and again 5000 ms
							// later through setTimeout.
							appView.loadUrl("javascript:resyncUserInfo();showInfo('" + getString(R.string.pp_payment_success) + "');setTimeout(function(){resyncUserInfo();}, 5000);");
						}
					}
				});
			} else if(event.equalsIgnoreCase("pay") && result.equalsIgnoreCase("fail")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(appView!=null){
							appView.loadUrl("javascript:showInfo('" + getString(R.string.pp_payment_failed) + "');");
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// params is placed into the script as written and is not quoted. This runs for every
		// callback, including ones whose JSON failed to parse.
		runJSOnMainThread("javascript:onPaycenterCallback("+ params +")");
	}
	
	/**
	 * appView is read when the runnable runs on the UI thread, not when it is posted, and the
	 * script is skipped if it is null then.
	 */
	public void runJSOnMainThread(final String params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView wv = appView;
                if (wv != null) {
                    wv.loadUrl(params);
                }
            }
        });
    }

	/**
	 * getInstance is called before startLogTrack; the lifecycle methods above then report to
	 * LogTrack.
	 */
	private void initLogSystem() {
		LogTrack.getInstance(this);
        LogTrack.startLogTrack();
	}
	
    /**
     * This activity is passed as both the host and the callback, along with the orientation
     * requested at this point.
     */
    public void initPaycenter() {
    	mPaycenter = Paycenter.getInstance(this);
    	mPaycenter.startPlatform(this, this, this.getRequestedOrientation());
    }
}
