/*
 * Robolectric tests of how the game updates its client files to a server's version at start-up,
 * and of its APK version check. Each test points GameRun at a server folder and then checks the
 * files under GameRun.CLIENT, GameActivity.localVer, the temporary download folder and the URLs
 * the WebView loaded. The server folder is either stubs/update, which the tests expect to offer
 * 1.0.1, or an empty temporary folder that serve and copyUpdate fill. clean resets GameRun and
 * makes that temporary folder before each test, and stop ends the last run and deletes the folder
 * afterwards. A test calls restart several times to act out successive launches, and each call
 * stops the run before it.
 */
package com.valvoro.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.normeza.GameRun;
import com.normeza.RecordingWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class UpdateTest {

	/**
	 * Server folder with a newer client; copyUpdate copies three of its files into the empty
	 * server so that server offers the same update.
	 */
	private static final File UPDATE = new File("stubs/update");

	private File server;
	private GameRun run;

	@Before
	public void clean() throws Exception {
		GameRun.clean();
		server = Files.createTempDirectory("server").toFile();
	}

	@After
	public void stop() {
		if (run != null) {
			run.stop();
		}
		GameRun.delete(server);
	}

	/** Starts the game again, as a later start does after the last one stops. */
	private GameRun restart(File serverFolder) throws Exception {
		if (run != null) {
			run.stop();
		}
		com.normeza.GameActivity.wv = null;
		run = GameRun.start(serverFolder);
		return run;
	}

	/**
	 * Reads a client file as the running game sees it; the tests expect null for a file that does
	 * not exist, as for md5ver.dat after an update.
	 */
	private static String client(String name) {
		return Utils.readFileData(GameRun.CLIENT + name);
	}

	/**
	 * Writes text as UTF-8 under folder and makes any missing parent folders, so a test can put
	 * any file on its server.
	 */
	private static void serve(File folder, String name, String text) throws Exception {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Copies filesign.dz, md5ver.dat and etc/boot.js from UPDATE, replacing any copy already
	 * there; the tests then expect the server to offer 1.0.1.
	 */
	private static void copyUpdate(File folder) throws Exception {
		for (String name : new String[] {"client/filesign.dz", "client/md5ver.dat", "client/etc/boot.js"}) {
			Path dest = new File(folder, name).toPath();
			dest.toFile().getParentFile().mkdirs();
			Files.copy(new File(UPDATE, name).toPath(), dest, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Test
	public void aFirstStartTakesANewerServerVersionBeforeThePageLoads() throws Exception {
		// Read before the start, so the last check can show that the update replaced the app's own
		// boot.js.
		String baseScript = Utils.readFileData("src/main/assets/client/etc/boot.js");
		restart(UPDATE);

		assertEquals(Utils.readFileData("stubs/update/client/etc/boot.js"), client("etc/boot.js"));
		assertEquals("1.0.1", GameActivity.localVer);
		// The server's md5ver.dat must end up as the client's md5.dat and not stay under its own
		// name, and the temporary copy of boot.js must be gone.
		assertEquals(Utils.readFileData("stubs/update/client/md5ver.dat"), client("md5.dat"));
		assertNull(client("md5ver.dat"));
		assertFalse(new File(Utils.TEMP_PATH, "etc/boot.js").exists());
		assertTrue(RecordingWebView.urls(run.webView()).contains(GameRun.GAME_PAGE));
		assertFalse(baseScript.equals(client("etc/boot.js")));
	}

	@Test
	public void aServerThatIsNotNewerOrUnreachableChangesNothing() throws Exception {
		// The first start from an empty server gives the 1.0.0 baseline; its md5.dat is kept for
		// comparison.
		restart(server);
		String md5 = client("md5.dat");
		// Serving the client's own filesign.dz offers the version already installed, which must
		// change neither the version nor md5.dat and must leave no temporary folder.
		serve(server, "client/filesign.dz", client("filesign.dz"));
		restart(server);
		assertEquals("1.0.0", GameActivity.localVer);
		assertEquals(md5, client("md5.dat"));
		assertFalse(new File(Utils.TEMP_PATH).exists());

		// The run is stopped straight after launch and only then waits for the game page; although
		// UPDATE offers 1.0.1, the version must stay 1.0.0 and no temporary folder may appear.
		run.stop();
		com.normeza.GameActivity.wv = null;
		run = GameRun.launch(UPDATE);
		run.stop();
		run.waitForGamePage();
		assertEquals("1.0.0", GameActivity.localVer);
		assertFalse(new File(Utils.TEMP_PATH).exists());
	}

	@Test
	public void aNewerBaseVersionInTheAppIsCopiedOverAnEqualOneIsNot() throws Exception {
		restart(server);
		// An edited client file survives a restart while the app's base version is not newer than
		// the client's.
		serve(new File(GameRun.CLIENT), "index.html", "changed");
		restart(server);
		assertEquals("changed", client("index.html"));

		// A shell of 1.0 and a filesign.dz holding 0.9.0 make the client older than the app, so
		// the next start must copy the app's files over it: index.html loses the edit and shell
		// reads 1.1.
		serve(new File(GameRun.CLIENT), "shell", "1.0");
		serve(new File(GameRun.CLIENT), "filesign.dz", Base64.encodeToString("0.9.0,0.9.0,0".getBytes("UTF-8"), Base64.NO_WRAP));
		restart(server);
		assertFalse("changed".equals(client("index.html")));
		assertEquals("1.1", client("shell"));
	}

	/**
	 * Idles until the activity has started another one and returns that intent; the one-element
	 * array carries the value out of the lambda, which cannot assign a local.
	 */
	private Intent nextLaunch() throws Exception {
		Intent[] started = new Intent[1];
		GameRun.idleUntil(() -> (started[0] = shadowOf(run.activity).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void thePageRestartsTheGameWithOrWithoutAnUpdate() throws Exception {
		restart(server);
		restart(server);

		// With nothing newer on the server, reLoadGame must relaunch com.normeza.GameActivity with
		// FLAG_ACTIVITY_CLEAR_TOP and keep 1.0.0.
		run.shell("reLoadGame", "[]");
		Intent launch = nextLaunch();
		assertEquals("com.normeza.GameActivity", launch.getComponent().getClassName());
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("1.0.0", GameActivity.localVer);

		// Once the server offers the update, startUpdate must apply it and relaunch the same
		// activity.
		copyUpdate(server);
		run.shell("startUpdate", "[]");
		assertEquals("com.normeza.GameActivity", nextLaunch().getComponent().getClassName());
		assertEquals("1.0.1", GameActivity.localVer);
		assertEquals(Utils.readFileData("stubs/update/client/etc/boot.js"), client("etc/boot.js"));
	}

	@Test
	public void anUpdateReportsWhetherItWasApplied() throws Exception {
		restart(server);
		// update() answers false while the server offers nothing newer, and true after it applies
		// the copied update.
		assertFalse(run.activity.mUpdate.update());
		copyUpdate(server);
		assertTrue(run.activity.mUpdate.update());
		assertEquals("1.0.1", GameActivity.localVer);
	}

	/**
	 * True when the "Cookie Update Info" tag has a line exactly equal to message; the test clears
	 * the log between starts so older lines cannot match.
	 */
	private static boolean logged(String message) {
		return ShadowLog.getLogsForTag("Cookie Update Info").stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void theApkCheckTakesOnlyANewerVersionAndInstallsNoForeignPackage() throws Exception {
		// The APK is saved to external storage, so that storage is mounted first; the server
		// offers a file that is not a real package.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "Normeza.apk");
		serve(server, "apk/Normeza.apk", "not a package");
		// Neither 11 nor a version that is not a number may lead to a dialog or a saved file; each
		// start must log that the install was cancelled.
		for (String version : new String[] {"11", "eleven"}) {
			serve(server, "apk/version.txt", version);
			restart(server);
			GameRun.idleUntil(() -> logged("downloading failed, install canceled"));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertFalse(apk.exists());
			ShadowLog.clear();
		}

		serve(server, "apk/version.txt", "12");
		restart(server);
		GameRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update", shadowOf(dialog).getTitle().toString());
		assertEquals("not a package", Utils.readFileData(apk.getPath()));
		assertEquals("12", Utils.readFileData(GameRun.FILES + "tmp/version.txt"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("package signature mismatch, install canceled"));
		assertNull(shadowOf(run.activity).getNextStartedActivity());

		// With the APK gone from the server, 13 (with a trailing newline) fails to download, shows
		// no dialog and leaves the stored 12 in place.
		new File(server, "apk/Normeza.apk").delete();
		serve(server, "apk/version.txt", "13\n");
		ShadowAlertDialog.reset();
		ShadowLog.clear();
		restart(server);
		GameRun.idleUntil(() -> logged("downloading failed, install canceled"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("12", Utils.readFileData(GameRun.FILES + "tmp/version.txt"));

		// With the stored version deleted and a new package served, two starts in turn must log
		// starting downloading and then starting install, and each must show the dialog.
		new File(GameRun.FILES + "tmp/version.txt").delete();
		serve(server, "apk/Normeza.apk", "package 13");
		for (String check : new String[] {"starting downloading", "starting install"}) {
			ShadowAlertDialog.reset();
			ShadowLog.clear();
			restart(server);
			GameRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertTrue(logged("version compared, " + check));
			assertEquals("package 13", Utils.readFileData(apk.getPath()));
		}
	}
}
