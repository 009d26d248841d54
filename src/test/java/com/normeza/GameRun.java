/*
 * Test helper that starts GameActivity under Robolectric against a local update server. The
 * constructor serves a folder, points Constance.SERVER_VALUE at it and brings the activity up;
 * start then runs the main looper until the game page is loaded. Game state lives in static fields
 * shared across runs, so clean must come before a start to make it a first start, and stop shuts
 * the server down.
 */
package com.normeza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.normeza.stub.UpdateServer;
import com.valvoro.webgame.Constance;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as the launcher does, against the update server stand-in. */
public class GameRun {

	public static final String FILES = "/data/data/com.normeza/files/";
	public static final String CLIENT = FILES + "client/";
	/**
	 * The exact URL the game loads; waitForGamePage looks for this string among the recorded
	 * loads.
	 */
	public static final String GAME_PAGE = "file:////data/data/com.normeza/files/client/index.html";

	public final UpdateServer server;
	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;

	private GameRun(File serverFolder) throws Exception {
		// Port 0 is passed and url() is read back afterwards, so the URL comes from the server
		// rather than being fixed here.
		server = new UpdateServer(serverFolder, 0);
		// Must be set before the activity is built, since the start builds its server URL from
		// SERVER_VALUE.
		Constance.SERVER_VALUE = server.url();
		// setup takes the activity through create, start and resume, which begins the game's
		// start.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	/** Starts the game with the given server folder; the start goes on while the looper runs. */
	public static GameRun launch(File serverFolder) throws Exception {
		return new GameRun(serverFolder);
	}

	/** Starts the game with the given server folder and waits until the game page is loaded. */
	public static GameRun start(File serverFolder) throws Exception {
		GameRun run = launch(serverFolder);
		run.waitForGamePage();
		return run;
	}

	public void waitForGamePage() throws InterruptedException {
		// GameActivity.wv is static and keeps an earlier run's WebView unless clean resets it.
		idleUntil(() -> GameActivity.wv != null && RecordingWebView.urls(GameActivity.wv).contains(GAME_PAGE));
	}

	public WebView webView() {
		return GameActivity.wv;
	}

	/** Calls a Shell action from the game page, as its Cordova prompt does. */
	public void shell(String action, String jsonArgs) {
		// Sends the prompt the Cordova bridge sends: the default text is the JSON arguments, and
		// the message is "gap:" plus service, action and the callback id "Shell1"; the result is
		// discarded.
		shadowOf(webView()).getWebChromeClient().onJsPrompt(webView(), GAME_PAGE, jsonArgs,
				"gap:[\"Shell\",\"" + action + "\",\"Shell1\"]", new JsPromptResult(result -> { }));
	}

	/** The last URL or script the game page was given. */
	public String lastUrl() {
		List<String> urls = RecordingWebView.urls(webView());
		// Throws when nothing has been recorded yet.
		return urls.get(urls.size() - 1);
	}

	public void stop() {
		server.stop();
	}

	/** Runs the main looper, with its clock, until done holds (background threads run meanwhile). */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The deadline is 30 s of wall time; each round advances the looper clock by 100 ms and
		// then sleeps 20 ms so background threads, such as the downloads, make progress.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Deletes the app's files, and forgets the versions a start read, so that the next start is a first start. */
	public static void clean() {
		// Reset first so that waitForGamePage cannot pass on a previous run's WebView.
		GameActivity.wv = null;
		delete(new File(FILES));
		try {
			for (String name : new String[] {"localVer", "localVerString", "localVerInfoString", "serverVer", "serverVerString"}) {
				// The version fields are declared on com.valvoro.webgame.GameActivity, not on this
				// package's GameActivity that the run starts, and they are reached by reflection.
				Field field = com.valvoro.webgame.GameActivity.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, "");
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Constance.Version_Name = "";
	}

	/**
	 * Children are deleted before their folder, since File.delete removes only empty folders;
	 * failures are ignored.
	 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
