/*
 * Starts the game through GameRun and checks what reaches its page from native input. That input
 * is the back key, the quit dialog opened through the androidInterface JavaScript interface, and
 * two-finger pinches on the WebView's touch listener. It also covers the nativeCall contact
 * picker, answered by ContactsProvider registered under the contacts authority. Results are read
 * from run.lastUrl() or from the URL list RecordingWebView keeps. Each test cleans and starts a
 * fresh run and stops it afterwards.
 */
package com.valvoro.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.webkit.WebView;

import com.normeza.GameRun;
import com.normeza.RecordingWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the game page gets from keys, touches, its JavaScript interfaces and the contact picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PageCallsTest {

	private GameRun run;

	@Before
	public void start() throws Exception {
		GameRun.clean();
		run = GameRun.start(new File("stubs/update"));
	}

	@After
	public void stop() {
		run.stop();
	}

	/** Two fingers on one line, the given distance apart. */
	private static MotionEvent pinch(int action, float apart) {
		// Pointer 0 keeps the default id 0 and pointer 1 gets id 1; both sit at y 200, so their
		// distance is just the x gap.
		PointerProperties[] fingers = { new PointerProperties(), new PointerProperties() };
		fingers[1].id = 1;
		PointerCoords[] at = { new PointerCoords(), new PointerCoords() };
		at[0].x = 100;
		at[1].x = 100 + apart;
		at[0].y = at[1].y = 200;
		// A two-pointer event with down and event time 0, no meta or button state, precision 1,
		// and zero device, edge flags, source and flags.
		return MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void backKeyQuitDialogAndPinchReachThePage() throws Exception {
		WebView wv = run.webView();
		// The true return means the back key is consumed and goes to the page's return handler
		// instead of leaving the activity.
		assertTrue(run.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript: Game.mainFrame.droidGameReturn();", run.lastUrl());

		Object page = shadowOf(wv).getJavascriptInterface("androidInterface");
		// The interface is reached only through its object, so sureToQuitGame is looked up and
		// called reflectively.
		Method quit = page.getClass().getMethod("sureToQuitGame");
		quit.setAccessible(true);
		quit.invoke(page);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Are you sure you want to exit the game?", shadowOf(dialog).getMessage().toString());
		// The negative button dismisses the dialog; idling the looper lets the dismissal run
		// before isShowing is checked.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		View.OnTouchListener touch = shadowOf(wv).getOnTouchListener();
		// The second finger going down 300 apart sets the starting distance; moving in to 270
		// sends mapScale=1, and moving back out to 300 sends mapScale=-1.
		touch.onTouch(wv, pinch(MotionEvent.ACTION_POINTER_2_DOWN, 300));
		touch.onTouch(wv, pinch(MotionEvent.ACTION_MOVE, 270));
		assertEquals("javascript:mapScale=1;", run.lastUrl());
		touch.onTouch(wv, pinch(MotionEvent.ACTION_MOVE, 300));
		assertEquals("javascript:mapScale=-1;", run.lastUrl());

		List<String> urls = RecordingWebView.urls(wv);
		int before = urls.size();
		// After a fresh start at 300, ten moves inward in steps of 10 give only three mapScale=1
		// loads, so not every move sends one.
		touch.onTouch(wv, pinch(MotionEvent.ACTION_POINTER_2_DOWN, 300));
		for (int apart = 290; apart >= 200; apart -= 10) {
			touch.onTouch(wv, pinch(MotionEvent.ACTION_MOVE, apart));
		}
		assertEquals(Collections.nCopies(3, "javascript:mapScale=1;"), urls.subList(before, urls.size()));
	}

	/** The device's contacts: contact 7, Ann O'Neil, with two e-mails and one number. */
	public static class ContactsProvider extends ContentProvider {
		/**
		 * For contact 7's URI it returns one row with the name and a has-phone flag of "1". Any
		 * other URI gets a one-column cursor, filled only when the selection is exactly the
		 * contact-id clause for 7: e-mails for Email.CONTENT_URI, the single number otherwise.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			if (uri.equals(ContentUris.withAppendedId(Contacts.CONTENT_URI, 7))) {
				MatrixCursor c = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
				c.addRow(new Object[] { 7, "Ann O'Neil", "1" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { Email.DATA }); // the e-mail and the number column alike
			// The selection is compared as a literal string, so the caller must put the id into
			// the string itself rather than into selectionArgs.
			if ((Email.CONTACT_ID + " = 7").equals(selection)) {
				for (String v : uri.equals(Email.CONTENT_URI) ? new String[] { "ann@x.org", "ann@y.org" } : new String[] { "555-0101" }) {
					c.addRow(new Object[] { v });
				}
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Only query is used; the remaining methods return empty results.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void aPickedContactSendsItsEmailsOrItsNumbersAsThePageAsked() throws Exception {
		// Registering under ContactsContract.AUTHORITY routes the activity's contact queries to
		// this provider.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		NativeCall page = (NativeCall) shadowOf(run.webView()).getJavascriptInterface("nativeCall");
		List<String> urls = RecordingWebView.urls(run.webView());
		int from = urls.size();
		for (String type : new String[] { "email", "sms" }) {
			page.pickContact(type);
			// pickContact stores the requested type in params, which later decides whether e-mails
			// or numbers are sent.
			assertEquals(type, page.params);
			IntentForResult pick = shadowOf(run.activity).getNextStartedActivityForResult();
			assertEquals(3, pick.requestCode);
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			assertEquals(Contacts.CONTENT_URI, pick.intent.getData());
			// The picked contact's URI comes back as the result data, the way the picker would
			// return it.
			shadowOf(run.activity).receiveResult(pick.intent, Activity.RESULT_OK,
					new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 7)));
		}
		// The e-mail pick sends one addemail per address and the sms pick one addsms for the
		// number, with the apostrophe in the name escaped for the JavaScript string.
		assertEquals(Arrays.asList("javascript:addemail('Ann O\\'Neil','ann@x.org');",
				"javascript:addemail('Ann O\\'Neil','ann@y.org');", "javascript:addsms('Ann O\\'Neil','555-0101');"),
				urls.subList(from, urls.size()));
		// The closed contact cursor is not left for the activity to requery when it restarts.
		assertTrue(shadowOf(run.activity).getManagedCursors().isEmpty());
	}
}
