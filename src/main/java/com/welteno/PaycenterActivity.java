/*
 * Hosts the payment center page in a WebView and lets that page call back into native code.
 * onResume rebuilds the page address from Paycenter's shared user fields, the plugin support
 * string and the parameters last stored. A link starting with "js-call:" is split into a method
 * name and a query string, the named no-argument method of this activity (such as payment or
 * close) is invoked by reflection, and then the activity finishes. payment and close read the
 * stored query string to launch a plugin channel or to report a result to the plugin callback.
 * Lifecycle calls are forwarded to a PayPluginManager created in onCreate.
 */
package com.welteno;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvivia.util.config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 *
 * This activity shows the pay center web page and dispatches its "js-call:" links
 * to methods of this activity.
 */
public class PaycenterActivity extends Activity
{
	private static final boolean DEBUG = false;
	public static final String LOG_TAG = "PaycenterActivity";
	protected WebView appView;
	protected RelativeLayout root;
	protected String params = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		if ( config.ENABLE_PORTRAIT )
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    else
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		//Hide the title bar of this activity ; this is before setContentView()
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if(config.ENABLE_FULLSCREEN)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
	        //Turn off the fullscreen
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		// Must run before onResume loads the page, because it creates appView.
		initLayout();
		
		// onStart and the later lifecycle methods use this manager, so it has to be set here.
		mPluginManager = new PayPluginManager();
		mPluginManager.onCreate();
		
		// These are the parameters Paycenter.show placed under KEY_PARAMS; onResume appends them
		// to the page address.
		Bundle bd = this.getIntent().getExtras();
		params = bd.getString(Paycenter.KEY_PARAMS);
	}
	
    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mPluginManager.onStart();
    }
    
	/**
	 * Called when the activity is resumed
	 */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Return payment center ui url with default parameters
        String url = getPaycenterUrl();
        // The page is reloaded on every resume. When a required user field is empty,
        // getPaycenterUrl returns null, and that null is what is passed here.
        appView.loadUrl(url);
        
        mPluginManager.onResume();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		mPluginManager.onPause();
	}
	
    /**
     * The final call you receive before your activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mPluginManager.onStop();
    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPluginManager.onDestroy();
    }
		
	@SuppressLint("SetJavaScriptEnabled") protected void initLayout(){
			    
	    root = new RelativeLayout( this);
	    setContentView(root);
	    
	    Button btn_close = new Button( this );
	    btn_close.setBackgroundResource( R.drawable.com_welteno_close );
	    btn_close.setOnClickListener(new OnClickListener(){
	    	public void onClick(View v) {
	    		PaycenterActivity.this.finish();
	    	}
    	});
	    
	    appView = new WebView( this);
	    appView.getSettings().setJavaScriptEnabled(true);
	    // LOAD_NO_CACHE makes every load fetch the page from the network rather than from the
	    // cache.
	    appView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    appView.setWebViewClient( new PPWebViewClient( ) );
	    
	    // The close button is added after the WebView so that it is drawn on top, aligned to the
	    // right edge.
	    root.addView( appView );
	    root.addView( btn_close );
	    
	    ((RelativeLayout.LayoutParams) btn_close.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    ((RelativeLayout.LayoutParams) appView.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
	    ((RelativeLayout.LayoutParams) appView.getLayoutParams()).height = RelativeLayout.LayoutParams.MATCH_PARENT;
	}
	
	/**
	 * Compares params, which shouldOverrideUrlLoading set to the link's query string:
	 * "js-call:close?payfailed" reports a failure and "js-call:close?paysuccess" a success, while
	 * any other query only finishes. The callback comes from Paycenter.init.
	 */
	public void close(){
		// response to browser
		if( params.equals("payfailed") )
		{
			PayPluginManager.mCallback.onPaycenterCallback("{'event':'pay','result':'fail'}" );
		}
		else if( params.equals("paysuccess") )
		{
			PayPluginManager.mCallback.onPaycenterCallback("{'event':'pay','result':'sucess'}" );
		}
		finish();
	}
	
	/**
	 * Appends the product, user (name URI-encoded), language and code fields to the link's query.
	 * For example, "channel_id=3" becomes "channel_id=3&product_id=…&…"; channel_id 3 is then
	 * parsed out, and the plugin with that id receives the whole string.
	 */
	public void payment(){
		String params = String.format("%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s" , 
				this.params,
				Paycenter.KEY_PRODUCT_ID, Paycenter.getInstance(PaycenterActivity.this).getProductId(), 
				Paycenter.KEY_USER_ID, Paycenter.getInstance(PaycenterActivity.this).getUserId(),
				Paycenter.KEY_USER_NAME, Uri.encode(Paycenter.getInstance(PaycenterActivity.this).getUserName()), 
				Paycenter.KEY_LNG, Paycenter.getInstance(PaycenterActivity.this).getLng(),
				Paycenter.KEY_USER_CODE, Paycenter.getInstance(PaycenterActivity.this).getUserCode()
		);

		this.params = params;
		HashMap<String, String> rparams = getUrlParameters( params );
		
		// Nothing is launched when the query has no non-empty channel_id.
		if( rparams.get(Paycenter.KEY_CHANNEL_ID) != null && rparams.get(Paycenter.KEY_CHANNEL_ID).length()>0 )
		{
			mPluginManager.launchChannel(rparams.get(Paycenter.KEY_CHANNEL_ID), params);
		}
	}
	
	public void registerNativeChannel(IPayPlugin channel)	{
		PayPluginManager.register(channel);
	}
	
	protected String getPaycenterUrl()
	{
		// Product id, user id, user name and language must all be non-empty; the code field may be
		// empty.
		if (TextUtils.isEmpty(Paycenter.getInstance(this).getProductId()) || 
		    TextUtils.isEmpty(Paycenter.getInstance(this).getUserId()) || 
		    TextUtils.isEmpty(Paycenter.getInstance(this).getUserName()) || 
		    TextUtils.isEmpty(Paycenter.getInstance(this).getLng()) )
		    return null;
		
		// Refreshes the shared support string first so that the address reflects the plugins
		// registered at this moment.
		getPluginSupports();		
	    String url = String.format("%s%s?%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s" 
				,Paycenter.KEY_URL, Paycenter.KEY_WEB
				, Paycenter.KEY_PRODUCT_ID, Paycenter.getInstance(this).getProductId() 
				, Paycenter.KEY_USER_ID, Paycenter.getInstance(this).getUserId()
				, Paycenter.KEY_USER_NAME, Uri.encode(Paycenter.getInstance(this).getUserName())
				, Paycenter.KEY_LNG, Paycenter.getInstance(this).getLng()
				, Paycenter.KEY_SDK_VERSION, Paycenter.sdk_version
				, Paycenter.KEY_NATIVE_SUPPORTS, Paycenter.n_supports
				, Paycenter.KEY_USER_CODE, Paycenter.getInstance(this).getUserCode()
		);
	    
	    // The stored parameters are appended unchanged after the fixed fields.
	    if (!TextUtils.isEmpty(params)){
	    	url += "&" + params;
	    }
	    
	    return url;
	}
	
	private void getPluginSupports(){
		Paycenter.n_supports = PayPluginManager.getNativeSupportString();
	}
	
	/**
	 * Splits on '&' and then on '='. A part with no '=' or with an empty key is dropped, only the
	 * text before a second '=' is kept, a later duplicate key replaces an earlier one, and a
	 * decode failure leaves that key or value empty. Example: "a=1&b&a=2&c=x=y" gives a=2 and c=x.
	 */
	HashMap<String, String> getUrlParameters( String url )
	{
		HashMap<String, String> params = new HashMap<String, String>();
		String[] ss = url.split( "&" );
		
		for( String s : ss )
		{
			String[] pair = s.split("=");
			String key = "";
			String value = "";
			try
			{
				key = URLDecoder.decode( pair[0], "UTF-8" );
			}
			catch(Exception e)
			{
			}
			
			if( pair.length>1 && key.length() > 0 )
			{
				try
				{
					value = URLDecoder.decode( pair[1], "UTF-8" );
				}
				catch(Exception e)
				{
				}
				
				params.put(key, value);
			}
		}
		
		return params;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private PayPluginManager mPluginManager;
	
	private class PPWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only links starting with the 8-character prefix "js-call:" are commands; every other
			// link loads in this same WebView.
			if (url.startsWith("js-call:")) {
				// Commands are honoured only while the current page's address begins with
				// Paycenter.KEY_URL; otherwise the link is consumed without effect.
				if (!isPaycenterPage(view.getUrl())) {
					return true;
				}
				// Example: "js-call:payment?channel_id=3" gives command "payment" and params
				// "channel_id=3"; the search starts at index 8, just past the prefix.
				int qpos = url.indexOf("?", 8);
				// A link with no query part calls its command with empty params.
				String command = qpos < 0 ? url.substring(8) : url.substring(8, qpos);
				
				params = qpos < 0 ? "" : url.substring(qpos+1);
				
				// A method that cannot be found or invoked shows a toast. Either way, the activity
				// finishes once the command returns.
				try {
					invokeParentOrSubclassMethod( PaycenterActivity.this, command, null, null );
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "NOT Supported in Current Version", Toast.LENGTH_SHORT).show();
					finish();
				}
				
				finish();
			} else {
				view.loadUrl(url);
			}
			
			// Returning true stops the WebView from also handling the URL itself.
			return true;
		}
		
		private boolean isPaycenterPage(String pageUrl) {
			return pageUrl != null && pageUrl.startsWith(Paycenter.KEY_URL);
		}
	}
	
	/**
	 * First tries a no-argument method declared directly on the object's runtime class, ignoring
	 * parameterTypes and parameters. Only when that class lacks the method does it walk every
	 * superclass below Object. It keeps the last match, which is the one in the highest class, and
	 * calls it with access checks disabled. Errors from that inherited call are printed, not
	 * thrown.
	 */
	public static void invokeParentOrSubclassMethod(Object object, String methodName, Class<?>[] parameterTypes, Object[] parameters)  throws Exception {
		// 获得此对象的类
		try{
			Log.v("wacth method:", methodName);
			Log.v("wacth className:", object.getClass().getName());
			object.getClass().getDeclaredMethod(methodName).invoke(object);	
			Log.v("watch:", "调用子类方法");
	          
	    }catch( NoSuchMethodException e ){
	    	// Only a method this class does not declare is looked for in its superclasses: a
	    	// method that ran and failed is not run again, and its failure reaches the caller.
	    	Method method=null;
	    	try{
	          Class<?> clazzP = object.getClass();
	          while(clazzP != Object.class){// walk up the superclasses looking for the method
	              try{
	            	  method = clazzP.getDeclaredMethod(methodName, parameterTypes);
	            	  Log.v("父类方法名：",method.getName());
	              }catch(Exception e1){
	              	
	              }
	              
	              clazzP = clazzP.getSuperclass();
	          }
              if(method != null) {
                  //设置是否允许访问，不是修改原来的访问权限修饰词。  
                  method.setAccessible(true);
                  try {  
                  	method.invoke(object, parameters);  
                  	Log.v("watch:", "调用父类方法");
                  } catch (IllegalArgumentException e2) {  
                      e2.printStackTrace();  
                  } catch (IllegalAccessException e3) {  
                      e3.printStackTrace();  
                  } catch (InvocationTargetException e3) {  
                      e3.printStackTrace();  
                  }  
              	}

	    	}catch(Exception e1 ){
	    		
	    	}
	    	if(method == null) {
	    		throw e;
	    	}
	          
	        }	
	}

}
