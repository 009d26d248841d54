/*
 * Checks a first start. With the files folder removed, the game copies its base version from
 * assets into the client folder and shows the logo and progress while starting. It then loads a
 * script that sets the language and device id, and finally the game page.
 */
package com.normeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorvivia.util.R;
import com.valvoro.webgame.Utils;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class GameStartTest {

	private GameRun run;

	@Before
	public void clean() {
		GameRun.clean();
	}

	@After
	public void stop() {
		if (run != null) {
			run.stop();
		}
	}

	@Test
	public void firstStartCopiesBaseVersionAndLoadsTheGamePage() throws Exception {
		// launch rather than start, so the views can be checked before the start finishes.
		run = GameRun.launch(new File("stubs/update"));
		View logo = run.activity.findViewById(R.id.linearlayout_logo);
		View progress = run.activity.findViewById(R.id.text_progress);
		// Right after setup the logo is still hidden, because the looper has not yet run the
		// start.
		assertEquals(View.GONE, logo.getVisibility());
		run.waitForGamePage();

		assertEquals(View.VISIBLE, logo.getVisibility());
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The copied shell file reads "1.1" after trimming, and etc/boot.js shows that nested
		// asset folders were copied too.
		assertEquals("1.1", Utils.readFileData(GameRun.CLIENT + "shell"));
		assertTrue(new File(GameRun.CLIENT + "etc/boot.js").isFile());
		List<String> urls = RecordingWebView.urls(run.webView());
		String uid = Utils.getDeviceId(run.activity);
		// The first load is the javascript: URL with language en and the id that Utils.getDeviceId
		// returns; the game page comes last.
		assertEquals("javascript:window._l='en'; var syscode = '" + uid + "';", urls.get(0));
		assertEquals(GameRun.GAME_PAGE, urls.get(urls.size() - 1));
	}
}
