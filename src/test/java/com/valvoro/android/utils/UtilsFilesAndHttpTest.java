/*
 * Checks that each HttpClientUtils POST method returns the answer only for a 200 reply, and null
 * for a 500 or when nothing is listening. Also checks that ReadAndWriteFileUtils writes replace
 * the whole file on shadowed external storage and that reads give null for a file that is absent.
 */
package com.valvoro.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** HttpClientUtils against a server that answers "got " + the body, URL-encoded; ReadAndWriteFileUtils. */
@RunWith(RobolectricTestRunner.class)
public class UtilsFilesAndHttpTest {

	@Test
	public void postsGiveTheAnswerOfA200Only() throws IOException {
		// Port 0 binds a free port; the port actually used is read back from getAddress.
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The encoded reply tells the methods apart: doPost and doPostString return it
			// decoded, while doUrlPost returns the raw encoded text, as the "got+x%3D1"
			// expectation shows.
			byte[] out = URLEncoder.encode("got " + body, "UTF-8").getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		echo.start();
		String url = "http://127.0.0.1:" + echo.getAddress().getPort();
		HttpClientUtils http = new HttpClientUtils();
		// LinkedHashMap keeps insertion order, so the form body is "name=a+b&lang=chs", with the
		// space sent as "+".
		Map<String, String> form = new LinkedHashMap<>();
		form.put("name", "a b");
		form.put("lang", "chs");
		try {
			assertEquals("got name=a+b&lang=chs", http.doPost(url + "/ok", form, "UTF-8"));
			assertEquals("got {\"a\":1}", http.doPostString(url + "/ok", "{\"a\":1}"));
			assertEquals("got+x%3D1", http.doUrlPost(url + "/ok", "x=1"));
			assertNull(http.doPost(url + "/fail", form, "UTF-8"));
			assertNull(http.doPostString(url + "/fail", "x=1"));
			assertNull(http.doUrlPost(url + "/fail", "x=1"));
		} finally {
			// Stopping in finally releases the port even if an assertion fails; the three calls
			// after it then hit a closed port and must give null.
			echo.stop(0);
		}
		assertNull(http.doPost(url + "/ok", form, "UTF-8"));
		assertNull(http.doPostString(url + "/ok", "x=1"));
		assertNull(http.doUrlPost(url + "/ok", "x=1"));
	}

	@Test
	public void filesOnExternalStorageAreReplacedAndReadWhole() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File f = ReadAndWriteFileUtils.obtainFile("queue.txt");
		// The file lies directly under the external storage directory; readFromFile gives null
		// while it does not exist yet.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "queue.txt"), f);
		assertNull(ReadAndWriteFileUtils.readFromFile(f, "UTF-8"));
		ReadAndWriteFileUtils.writeToFile("first;record", f);
		// The second write replaces the first instead of appending, and writing an empty string
		// leaves an empty file rather than no file.
		ReadAndWriteFileUtils.writeToFile("second", f);
		assertEquals("second", ReadAndWriteFileUtils.readFromFile(f, "UTF-8"));
		ReadAndWriteFileUtils.writeToFile("", f);
		assertEquals("", ReadAndWriteFileUtils.readFromFile(f, "UTF-8"));

		// With storage unmounted, obtainFile gives null instead of a path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(ReadAndWriteFileUtils.obtainFile("queue.txt"));
	}
}
