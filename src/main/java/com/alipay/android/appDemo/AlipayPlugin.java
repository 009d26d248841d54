/*
 * Connects a payment center to a mobile secure pay service. startPlatform stores the context and
 * callback. launch fetches an order string from a server and passes it to MobileSecurePayer.
 * PMHandler later receives the service's result string, parses it and reports a pay event through
 * the callback. Because the context and callback are shared instance state, startPlatform must run
 * before launch, and the context must be an Activity because launch casts it. A progress dialog
 * stays up while the payment runs and closes when the result arrives.
 */
package com.alipay.android.appDemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.welteno.IPayPlugin;
import com.welteno.IPayPluginCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AlipayPlugin implements IPayPlugin{

	public static final String LOG_TAG = "AlipayPlugin";
	/**
	 * Static, so every instance shares it; the handler stores failure text here, while launch
	 * reads its own argument of the same name, which shadows this field.
	 */
	protected static String params = ""; 
	
	private ProgressDialog mProgress = null;

	protected WebView appView;
	
    public Context mContext;	
	public IPayPluginCallback mCallback;

	protected Handler mHandler = new PMHandler();
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
	}
	
	@Override
	public void initPayPlugin(String appid) {
	}

	@Override
	public void startPlatform(Context ctx, IPayPluginCallback oPaycenterCallback, int level) {
		mContext = ctx;
		mCallback = oPaycenterCallback;
	}

	@Override
	public void launch(String params) {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mContext);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		// When the service is not installed the method stops here, after an optional view reload,
		// and never contacts the server.
		if(!isMobile_spExist){			
			// Nothing hands this plugin a view, so there may be none to reload.
			if(appView != null){
				appView.reload();
			}
			return;
		}
		try
		{
			// The query string is the launch argument as given; if httpGet returns an empty
			// string, that empty order string is still decoded and passed on to pay.
			String strUrl = String.format("%s%s?%s", "https://pay.example/", "channels/alipay/pay_msp.php", params);
			String info = httpGet(strUrl);
			info = URLDecoder.decode(info);
			final MobileSecurePayer msp = new MobileSecurePayer();
			boolean bRet = msp.pay(info, mHandler,
					1, (Activity) mContext);
			if(bRet)
			{
				// Closing first means mProgress only ever holds one dialog.
				closeProgress();
				mProgress = BaseHelper.showProgress(mContext, null, "正在支付", false, true);
			}				
		}
		catch (Exception ex)
		{
			// Any failure while fetching, decoding or starting the payment only shows a toast; no
			// callback is made.
			Toast.makeText(mContext,
					R.string.com_alipay_android_appdemo_remote_call_failed,
					Toast.LENGTH_SHORT).show();
		}
				
	}
	
    /**
     * the handler use to receive the result from mspservice
     */
    protected class PMHandler extends Handler 
    {
        @Override
        public void handleMessage(Message msg) 
        {
        	try{
	            // Message 1 carries the pay result as a string in obj; other codes pass straight
	            // to the base handler.
	            String strRet = (String) msg.obj;
	            switch (msg.what) 
	            {
	            case 1: {
	                closeProgress();
	                BaseHelper.log(LOG_TAG, strRet);
	                
	                try 
	                {
	                    String memo     = "memo=";
	                    if(strRet.contains("Exception")){
	                    	strRet = getString(R.string.com_alipay_android_appdemo_remote_call_failed);
	                    }
	                    // The memo runs from just after "memo=" to ";result=", so in
	                    // resultStatus={9000};memo={};result={...} it is "{}"; if either marker is
	                    // missing, substring throws and the catch below reports failure.
	                    int imemoStart  = strRet.indexOf("memo=");
	                    
	                    imemoStart += memo.length();
	                    
                        int imemoEnd   = strRet.indexOf(";result=");
                        memo  = strRet.substring(imemoStart, imemoEnd);
                        ResultChecker resultChecker = new ResultChecker(strRet);
                        int retVal = resultChecker.checkSign();                        
                        // The checks run in order: a checkSign result of 1 fails first, then an
                        // explicit success flag decides, and only after that is the memo used.
                        if (retVal == 1) {
                            params = getString(R.string.com_alipay_android_appdemo_);
                        	mCallback.onPaycenterCallback("{'event':'pay','result':'fail'}");
                        }
                        else if(strRet.contains("&success=\"true\"")){
                        	mCallback.onPaycenterCallback("{'event':'pay','result':'sucess'}");
                        }
                        else if(strRet.contains("&success=\"false\"")){
                        	mCallback.onPaycenterCallback("{'event':'pay','result':'fail'}");
                        }
                        else {
	                        // After the braces are stripped, a non-empty memo is reported as
	                        // failure, while an empty one, such as "{}", produces no callback at
	                        // all.
	                        params = memo.replace("{", "").replace("}", "");
	                        if(!TextUtils.isEmpty(params)){
	                        	mCallback.onPaycenterCallback("{'event':'pay','result':'fail'}");
	                        }
                        }  
	               }
	                catch (Exception e) {
	                	e.printStackTrace();
	                	params = getString(R.string.com_alipay_android_appdemo_remote_call_failed);
                    	mCallback.onPaycenterCallback("{'event':'pay','result':'fail'}");
	                }finally{
	                	finishPlatform();
	                }
	            }
	            break;
	            default:
	                break;
	            }
	            super.handleMessage(msg);
            }
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }
    };

	@Override
	public int getNativeSupportBitPos() {
		
		return 3;
		
	}
	
	/**
	 * Dismissing the dialog and nulling the field makes a repeated call do nothing; errors from
	 * dismiss are only printed.
	 */
	private void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		
	}


	@Override
	public void onResume() {
		
	}

	@Override
	public String getChannelId() {
		return "ALIPAY_NATIVE";
	}
	
	@Override
	public void finishPlatform() {
		
	}
	
	
	/**
	 * Opens a new DefaultHttpClient per call and returns the body decoded as UTF-8 only for status
	 * 200; any other status or an I/O failure yields an empty string instead of an exception.
	 */
	public static String httpGet(String path) {
		String result = "";
		HttpGet http = new HttpGet(path);

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(http);

			// 判断是否请求成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取返回的数据
				result = EntityUtils.toString(response.getEntity(), "UTF-8");

			}
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		}

		return result;

	}

	public String getString(int id) {
		return null;
		
	}
	
}
