/*
 * Runs the startup sequence as a Handler: handleMessage passes each known message number to
 * stateSet, which does that state's work. The chain goes from the ISP logo, after a 1200 ms delay,
 * to ICP, which fetches the server address and copies the base version when isClear asks for it,
 * then to update, which runs checkAndUpdate. Each step sends the next one through the activity's
 * handlerFlash. The menu and restart states are not sent from this class. The check, update and
 * restart steps run on new threads, while view changes stay on the handler's thread.
 */
package com.valvoro.webgame;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.util.R;

public class ViewController extends Handler {
	public static final int STATE_LOGO_ISP = 0;
	public static final int STATE_LOGO_ICP = 1;
	public static final int STATE_UPDATE = 2;
	public static final int STATE_MENU = 3;
	public static final int STATE_UPDATE_RESTART=4;//update game and restart game
	public static final int STATE_RESTART = 5;//restart game
	
	GameActivity mActivity;
	
	public ViewController(GameActivity activity){
		mActivity = activity;
	}
	
	@Override  
	public void handleMessage(Message msg) 
	{ 
		super.handleMessage(msg);
		
		// Only the six known states reach stateSet; other message numbers are ignored.
		switch (msg.what) 
		{ 
		case STATE_LOGO_ISP:
			stateSet(STATE_LOGO_ISP);
			break;
		case STATE_LOGO_ICP:
			stateSet(STATE_LOGO_ICP);
			break;
		case STATE_UPDATE:
			stateSet(STATE_UPDATE);
			break;
		case STATE_MENU:
			stateSet(STATE_MENU);
			break;
		case STATE_UPDATE_RESTART:
			stateSet(STATE_UPDATE_RESTART);
			break;
		case STATE_RESTART:
			stateSet(STATE_RESTART);
			break;		
			
		default:
			break;
		}
	}
	
	public void stateSet(int state ){
		switch( state ){
		case STATE_LOGO_ISP:
			mActivity.mainView = LayoutInflater.from(mActivity).inflate(R.layout.main, null);
			
			// After 1200 ms the logo is shown if it is present, and the ICP state is requested
			// whether or not it was found.
			mActivity.handler.postDelayed(new Runnable() {
				@Override  
				public void run() {
					View v = mActivity.findViewById(R.id.linearlayout_logo);
					if (v != null) {
						v.setVisibility(View.VISIBLE);						
					}
					Message msg = new Message(); 
		  			msg.what=STATE_LOGO_ICP; 
		  			mActivity.handlerFlash.sendMessage(msg);
				}  
			}, 1200);
			break;
		case STATE_LOGO_ICP:
			// Runs on its own thread because it fetches the server address and may copy files. It
			// always sends STATE_UPDATE afterwards, whether or not a copy happened.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Utils.getServerURL(mActivity);
					
					// Whether to copy the base version into the client path.
					boolean needCopyVersion = mActivity.mUpdate.isClear("/data/data/com.normeza/files/client/filesign.dz");
					if (needCopyVersion ) {
						Utils.copyBaseVersion(mActivity,
								"/data/data/com.normeza/files/client/", "client" );
						// The local version is now the copied one.
						Utils.getLocalVersion("/data/data/com.normeza/files/client/filesign.dz");
					}
					Message msg = new Message();
					msg.what = ViewController.STATE_UPDATE;
					mActivity.handlerFlash.sendMessage(msg);
				}
			}).start();
			break;
		case STATE_UPDATE:
			// The progress text is made visible on the handler's thread before the update thread
			// starts.
			TextView tProgress = (TextView) mActivity.findViewById( R.id.text_progress );
			if( tProgress != null )
				tProgress.setVisibility(View.VISIBLE);
				
			new Thread(new Runnable( ){
				@Override
				public void run() {
					mActivity.checkAndUpdate();
				}
			}).start();
			break;
		case STATE_MENU:
			// Runs directly on the handler's thread rather than on a new thread.
			mActivity.initWebView();
			break;
		case STATE_UPDATE_RESTART:
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					mActivity.updateAndRestart();
				}
			}).start();
			
			break;
		case STATE_RESTART:
			new Thread(new Runnable() {
				@Override
				public void run() {
					mActivity.restartGame();
				}
			}).start();
			break;
		}
	}
}
