/*
 * Runs the app under Robolectric for use by hand. game starts it against the folder named by the
 * update.folder property, by default stubs/update, and prints every URL the WebView loaded.
 * readAndWriteFileUtils runs that class's main.
 */
package com.normeza;

import com.valvoro.android.utils.ReadAndWriteFileUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's commands: runs the app, or a command of its own, under Robolectric and prints what
 * it shows. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class Launch {

	/** Starts the game against the update server stand-in serving stubs/update. */
	@Test
	public void game() throws Exception {
		// Passing -Dupdate.folder picks another folder for the server to serve.
		GameRun run = GameRun.start(new File(System.getProperty("update.folder", "stubs/update")));
		System.out.println("update server: " + run.server.url());
		for (String url : RecordingWebView.urls(run.webView())) {
			System.out.println("game WebView loaded: " + url);
		}
		// Shuts down the update server once the URLs are printed.
		run.stop();
	}

	/** Runs main with an "E:" folder in the working directory, the drive its path "E://test.txt" names. */
	@Test
	public void readAndWriteFileUtils() {
		// mkdirs does nothing when the folder already exists, so repeated runs work.
		new File("E:").mkdirs();
		ReadAndWriteFileUtils.main(new String[0]);
	}
}
