/*
 * Checks for a newer app version when the activity starts, as long as external storage is mounted.
 * A background task reads the server's version code and compares it with the installed one. If the
 * server's is higher, the task either reuses an APK already on external storage whose recorded
 * version is current, or downloads the APK and then its version record. Back on the UI thread, a
 * successful result shows a dialog. Its confirm button checks the APK's package name and
 * signatures against the installed app before handing the file to the system installer.
 */
package com.normeza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;

import com.valvoro.webgame.Constance;
import com.valvoro.webgame.Utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class GameActivity extends com.valvoro.webgame.GameActivity{

	public static WebView wv = null;
	/**
	 * Set in onCreate to the newest instance; onDestroy clears it only while it still points at
	 * that same instance.
	 */
	public static Activity activity = null;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		
		// The check is skipped without mounted storage because the APK is written to the external
		// storage root.
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			checkupdate();
		}
	}
	     
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// A newer start may already have set its own activity and WebView.
    	if(activity == this){
    		activity = null;
    		wv = null;
    	}
    }
    
    private void checkupdate() {
		GameUpdateAsyncTask guat = new GameUpdateAsyncTask();
		// The string argument is never read by doInBackground.
		guat.execute(new String());
	}
    
    /**
     * Returns the installed versionName, or null if the package info lookup fails.
     */
    private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = (packInfo != null ? packInfo.versionName : null);
		return version;
	}
    
	/**
	 * Returns true only when the archive parses, names this app's package, and carries a non-empty
	 * signature array equal to the installed package's; a failed lookup gives false.
	 */
	private boolean matchesInstalledSignature(String apkPath) {
		PackageManager packageManager = getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals also compares order and length, so the same signatures in a different
			// order do not match.
			return archiveInfo.signatures != null && installedInfo.signatures != null
					&& archiveInfo.signatures.length > 0
					&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns 0 when the lookup fails, so any positive server code then counts as newer; it also
	 * stores versionName in Constance.Version_Name.
	 */
	private int getVersionCode() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int code = 0;
		if (packInfo != null) {
			Constance.Version_Name = packInfo.versionName;
			code = packInfo.versionCode;
		}
		return code;
	}
	
	class GameUpdateAsyncTask extends AsyncTask<String, Integer, String>{
		
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		boolean downloadSuccess = false;
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("Cookie Update Info","starting install");
			// No newer version, a bad server answer or a failed download all leave this false, so
			// only a log line follows.
			if(downloadSuccess){
				Dialog dialog = new AlertDialog.Builder(GameActivity.this)
			    .setTitle("Update")
			    .setMessage("New Version Update Prepared")
			    .setPositiveButton("Confirm",new DialogInterface.OnClickListener() {
			    	
			    	@Override
			    	public void onClick(DialogInterface dialog, int which) {
			    		File apk = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Normeza.apk");
			    		// The same path the background task wrote to; a package or signature
			    		// mismatch stops the install before the installer opens.
			    		if(!matchesInstalledSignature(apk.getAbsolutePath())){
			    			Log.e("Cookie Update Info","package signature mismatch, install canceled");
			    			return;
			    		}
			    		// The package-archive MIME type routes the file to the system installer.
			    		Intent intent = new Intent(Intent.ACTION_VIEW);
			    		intent.setDataAndType(Uri.fromFile(apk),
			    		                                "application/vnd.android.package-archive");
			    		startActivity(intent);
			    	}
			    }).create();
			    
				dialog.show();
			}else	
				Log.e("Cookie Update Info","downloading failed, install canceled");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("Cookie Update Info","doInBackground");
		}

		@Override
		protected String doInBackground(String... params) {
			// The server file holds a plain integer version code; an empty answer skips the whole
			// check.
			String answer = Utils.readServerFile(Constance.SERVER_VALUE + Constance.VERSION_DOWNLOAD_URL + "version.txt");
			if(!answer.equals("")){
				int serverVersionCode = 0;
				try {
					// A non-numeric answer ends the task with downloadSuccess still false.
					serverVersionCode = Integer.valueOf(answer);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				
				int localVersionCode = getVersionCode();
				// Example: server 12 and installed 11 proceeds; server 11 and installed 11 does
				// nothing.
				if(serverVersionCode > localVersionCode){
					Log.e("Cookie Update Info","version compared, preparing");
					File tmpAPK = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Normeza.apk");
					if(tmpAPK.exists()){
						// version of the APK that was downloaded earlier
						String versionStr = Utils.readFileData("/data/data/com.normeza/files/tmp/" + "version.txt");
						// A missing record (the app's data was cleared) counts as an older
						// version, so the APK is fetched again.
						int versionInt = versionStr == null ? 0 : Integer.valueOf(versionStr);
						// Example: a record of 11 with server 12 means the stored APK is stale, so
						// both files are fetched again; a record of 12 reuses it.
						if(versionInt < serverVersionCode){
							Log.e("Cookie Update Info","version compared, starting downloading");
							try {
								// The APK is fetched before its version file, which is
								// recorded only when the APK came.
								downloadSuccess = Utils.downloadFile(new URL(Constance.SERVER_VALUE + Constance.VERSION_DOWNLOAD_URL + "Normeza.apk"), new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Normeza.apk"), false);
								downloadSuccess = downloadSuccess && Utils.downloadFile(new URL(Constance.SERVER_VALUE + Constance.VERSION_DOWNLOAD_URL + "version.txt"), new File("/data/data/com.normeza/files/tmp/" + "version.txt"), false);
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
						}else{
							Log.e("Cookie Update Info","version compared, starting install");
							// The stored APK already matches the server version, so the dialog is
							// offered without downloading.
							downloadSuccess = true;
						}
					}else{
						// With no APK on storage, both files are fetched in the same order as
						// above.
						Log.e("Cookie Update Info","version compared, starting downloading");
						try {
							downloadSuccess = Utils.downloadFile(new URL(Constance.SERVER_VALUE + Constance.VERSION_DOWNLOAD_URL + "Normeza.apk"), new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Normeza.apk"), false);
							downloadSuccess = downloadSuccess && Utils.downloadFile(new URL(Constance.SERVER_VALUE + Constance.VERSION_DOWNLOAD_URL + "version.txt"), new File("/data/data/com.normeza/files/tmp/" + "version.txt"), false);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// The return value is unused; onPostExecute reads downloadSuccess instead.
			return null;
		}
	}
}
