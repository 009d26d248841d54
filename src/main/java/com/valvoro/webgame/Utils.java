/*
 * Manages the web client's files on the device. It copies the base version from assets, reads the
 * local and server version files and compares them, and lists changed files, which are downloaded
 * into a temp folder and then moved over the client folder. compVersion and getMD5FileList need
 * getServerURL to have set GameActivity.serverURL first, and updateJsInfomation finds md5ver.dat
 * only after cutTempToBuild has moved it out of the temp folder.
 */
package com.valvoro.webgame;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.dorvivia.util.config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Utils {
	
	/**
	 * Both paths are fixed to the com.normeza data folder instead of being taken from a Context.
	 */
	public static final String CLIENT_PATH = "/data/data/com.normeza/files/client/";
	public static final String TEMP_PATH = "/data/data/com.normeza/files/" + config.PATH_LOCAL_TEMP;

	/**
	 * Returns the file's text, trimmed, or null when it cannot be read.
	 */
	public static String readFileData(String path) {
		try {
			// A missing file throws FileNotFoundException, an IOException, so it gives null;
			// trimming drops a trailing newline before callers split the text.
			return new String(readAll(new FileInputStream(path)), config.ENCODE_UTF).trim();
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Takes ownership of the stream: it reads until read returns 0 or -1, and closes the stream
	 * even when a read fails.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
	
	private static void writeData(File file, byte[] data, boolean append) throws IOException {
		// Creates missing parent folders first so a file deep in a new tree can be written; append
		// false replaces an existing file.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file, append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
	
	/**
	 * Returns the trimmed body of a GET, or "" on any failure.
	 */
	public static String readServerFile(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status but 200, such as a 404 for a missing file, yields "", which callers then
			// see as empty content.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return new String(readAll(conn.getInputStream()), config.ENCODE_UTF).trim();
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Returns true only when a 200 body was written whole into the file.
	 */
	public static boolean downloadFile(URL url, File file, boolean append) {
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			byte[] data = readAll(conn.getInputStream());
			// getContentLength is -1 when no length was sent, so the size check runs only for a
			// declared length; a body of 900 bytes against a declared 1000 returns false and
			// writes nothing.
			if (conn.getContentLength() >= 0 && conn.getContentLength() != data.length) {
				return false;
			}
			// The whole body is in memory before writing, so a failed download leaves the target
			// file as it was.
			writeData(file, data, append);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Encoded client files hold Base64 of UTF-8 text.
	 */
	public static String decodeString(String text) {
		try {
			// Only an unknown charset name reaches the catch, since UnsupportedEncodingException
			// is an IOException.
			return new String(Base64.decode(text, Base64.DEFAULT), config.ENCODE_UTF);
		} catch (IOException e) {
			return null;
		}
	}
	
	public static String getEncodeFileContent(String name) {
		String data = readFileData(CLIENT_PATH + name);
		// A missing file passes on as null instead of being decoded.
		return data == null ? null : decodeString(data);
	}
	
	/**
	 * The version file holds "version,versionString[,infoString]".
	 */
	public static void getLocalVersion(String path) {
		String data = readFileData(path);
		if (data == null) {
			return;
		}
		// Example: a decoded "12,1.2" sets localVer to "12" and localVerString to "1.2" and leaves
		// localVerInfoString as it was; a third part would set it too.
		String[] s = decodeString(data).split(",");
		GameActivity.localVer = s[0];
		GameActivity.localVerString = s[1];
		if (s.length > 2) {
			GameActivity.localVerInfoString = s[2];
		}
	}
	
	/**
	 * Walks an asset folder: a name whose own listing is non-empty is copied recursively as a
	 * folder, anything else byte for byte. destFolder must end with "/". An IOException stops the
	 * whole copy, keeping the files written so far.
	 */
	public static void copyBaseVersion(Activity activity, String destFolder, String assetFolder) {
		AssetManager assets = activity.getAssets();
		try {
			for (String name : assets.list(assetFolder)) {
				String asset = assetFolder + "/" + name;
				if (assets.list(asset).length > 0) {
					copyBaseVersion(activity, destFolder + name + "/", asset);
				} else {
					writeData(new File(destFolder + name), readAll(assets.open(asset)), false);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void getServerURL(Activity activity) {
		// The client files sit under "client/" on the update server, which relies on SERVER_VALUE
		// ending with "/".
		GameActivity.serverURL = Constance.SERVER_VALUE + "client/";
	}
	
	/**
	 * Returns true when the server's version is above the local one, false on any failure.
	 */
	public static boolean compVersion() {
		try {
			// Example: a filesign.dz decoding to "1.2,x" sets serverVer to "1.2"; the dots are
			// removed, so 12 beats a local "1.1" read as 11. An empty body splits into one part,
			// s[1] throws and the result is false.
			String[] s = decodeString(readServerFile(GameActivity.serverURL + "filesign.dz")).split(",");
			GameActivity.serverVer = s[0];
			GameActivity.serverVerString = s[1];
			return Integer.parseInt(s[0].replaceAll("[.]", ""))
					> Integer.parseInt(GameActivity.localVer.replaceAll("[.]", ""));
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Parses lines of "name,md5" into a map. A line without exactly two parts is skipped, a
	 * repeated name keeps its last value, and null gives an empty map, so a missing local list
	 * makes every server file count as changed.
	 */
	private static Map<String, String> md5List(String text) {
		Map<String, String> list = new HashMap<String, String>();
		if (text != null) {
			for (String line : text.split("\n")) {
				String[] s = line.trim().split(",");
				if (s.length == 2) {
					list.put(s[0], s[1]);
				}
			}
		}
		return list;
	}
	
	/**
	 * Maps the server URL of each changed or new file, and of md5ver.dat, to its temp file.
	 */
	public static Map<URL, File> getMD5FileList() {
		Map<URL, File> files = new HashMap<URL, File>();
		Map<String, String> local = md5List(readFileData(CLIENT_PATH + config.PATH_LOCAL_MD5_VER));
		Map<String, String> server = md5List(readServerFile(GameActivity.serverURL + config.PATH_LOCAL_SERVER_VER));
		// split drops trailing empty strings, so no parsed entry can hold "". md5ver.dat therefore
		// always counts as changed and is downloaded with the other files.
		server.put(config.PATH_LOCAL_SERVER_VER, "");
		try {
			for (Map.Entry<String, String> entry : server.entrySet()) {
				// A file missing from the local list gives null here and counts as changed; files
				// only in the local list are never removed.
				if (!entry.getValue().equals(local.get(entry.getKey()))) {
					files.put(new URL(GameActivity.serverURL + entry.getKey()), new File(TEMP_PATH + entry.getKey()));
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return files;
	}
	
	/**
	 * Moves every file from the temp tree into the client folder under the same relative path.
	 */
	public static void cutTempToBuild() {
		moveFiles(new File(TEMP_PATH), CLIENT_PATH);
	}
	
	private static void moveFiles(File folder, String destFolder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			File dest = new File(destFolder + file.getName());
			if (file.isDirectory()) {
				moveFiles(file, dest.getPath() + "/");
			} else {
				dest.getParentFile().mkdirs();
				// The old file is deleted first so the rename does not meet an existing target.
				dest.delete();
				file.renameTo(dest);
			}
		}
	}
	
	/**
	 * The downloaded md5ver.dat becomes the local md5.dat.
	 */
	public static void updateJsInfomation() {
		// Only present after cutTempToBuild moved it from the temp folder; once it is renamed, the
		// next getMD5FileList compares against this new list.
		File downloaded = new File(CLIENT_PATH + config.PATH_LOCAL_SERVER_VER);
		if (downloaded.exists()) {
			File local = new File(CLIENT_PATH + config.PATH_LOCAL_MD5_VER);
			local.delete();
			downloaded.renameTo(local);
		}
	}
	
	public static void getConfigCfgInfo() {
		// A missing config.cfg leaves both fields unchanged.
		String cfg = getEncodeFileContent("config.cfg");
		if (cfg != null) {
			Constance.globalCfg = cfg;
			Constance.RUN_PARAMS = cfg;
		}
	}
	
	/**
	 * The device id is the Wi-Fi MAC address.
	 */
	public static String getDeviceId(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Also stored in Constance.currentUUID, so other code sees the value from the latest call.
		Constance.currentUUID = wifi.getConnectionInfo().getMacAddress();
		return Constance.currentUUID;
	}
}
