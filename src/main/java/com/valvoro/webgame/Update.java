/*
 * Checks and applies client resource updates. The constructor reads the installed version record.
 * isClear decides whether the base version shipped in the app's assets should be copied over the
 * installed one. update downloads every file that Utils.getMD5FileList maps to a local
 * destination; only when all downloads succeed does it move the downloaded files into place and
 * reload the version and script information.
 */
package com.valvoro.webgame;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class Update {

	public static int updated = 0;
	public static final String LOG_TAG = "Update";
	public static final boolean DEBUG = false;

	private Context mContext = null;
	
	private ArrayList<String> updateFiles = new ArrayList<String>();
	
	public Update(Context ctx){
		mContext = ctx;
		
		Utils.getLocalVersion("/data/data/com.normeza/files/client/filesign.dz");
	}
	
	public boolean update(){
		boolean result = false;
		
		if( updateToNext() ){
			//拷贝文件
			Utils.cutTempToBuild();
			//重新加载版本号
			Utils.getLocalVersion("/data/data/com.normeza/files/client/filesign.dz");
			Utils.updateJsInfomation();
			result = true;
		}

		return result;
	}

	/*
	 * 版本号 ，版本名
	 * filesign.dz file
	 * pathLocalVer 版本路径
	 */
	public boolean isClear( String pathLocalVer ){
		// Returns true only when the shell file's content differs from Constance.Version_Name and
		// then either the installed version file is missing or the asset version is numerically
		// higher.
		boolean needCopy = false;
		
		String shellVersion = Utils.readFileData("/data/data/com.normeza/files/client/shell");
		if( shellVersion != null &&  shellVersion.equals( Constance.Version_Name )){
			needCopy = false;
		}else{
			File file = new File( pathLocalVer );
			if( !file.exists() ){
				needCopy = true;
			}else{
				String sRemoteVer = "";
				String sRemoteVerString = "";
				Utils.getLocalVersion( pathLocalVer );
				//Get the version shipped in the apk assets.
				try {
					InputStream assets = mContext.getResources().getAssets().open( "client/filesign.dz" );
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    int ch;
					while ((ch = assets.read()) != -1) {
						baos.write(ch);
					}

					byte[] buff = baos.toByteArray();
					baos.close();
					assets.close();

					String result = new String(buff, "UTF-8");
					String s = Utils.decodeString(result);
					// The decoded asset text is split as "number,name"; if reading or splitting
					// fails, both strings stay empty.
					String[] s2 = s.split(",");
					sRemoteVer = s2[0];
				    sRemoteVerString = s2[1]; 
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Equal version names mean no copy. Otherwise dots are removed and the rest is
				// compared as integers, so asset 2.0.1 (201) against installed 1.9.9 (199) sets
				// needCopy.
				if( sRemoteVerString.equals(GameActivity.localVerString) ){
					needCopy = false;
				}else if( Integer.valueOf(sRemoteVer.replaceAll("[.]", "")).intValue() 
						> Integer.valueOf(GameActivity.localVer.replaceAll("[.]", "")).intValue() ){
					needCopy = true;
				}
			}
		}

		return needCopy;
	}

	public boolean updateToNext(){
		boolean result = false;
		// Downloads in the map's iteration order and stops at the first failure; an empty map
		// returns false, so update then does nothing.
		Map<URL, File> fMap = Utils.getMD5FileList( );

		for( Map.Entry<URL, File> entry : fMap.entrySet() ){
			result = Utils.downloadFile( entry.getKey(), entry.getValue(), false);
			if( !result ){
				Log.e( LOG_TAG, "Fail to update to Version." );
				break;
			}
		}

		return result;
	}

	public void clearUpdateFiles( ){
		updateFiles.clear( );
	}
}
