/*
 * Drives the debug screen against an FTP server the test starts, which stores uploads under
 * target/bugreport-ftp. It checks both the messages the upload thread shows and the files it
 * leaves. Each report is a pair: a text and a copy of SoHappyDB.db, both named Android_ plus the
 * user and the day. waitForMessage polls the main looper until a message dialog appears.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import bugreport.BugReportFtpServer;
import tw.com.wgh3h_SEE.R;

/**
 * Job 5: the bug report (opened from member settings). The text with its n/200 counter; the title button
 * uploads SoHappyDB.db and a phone-info text by FTPS (explicit TLS) to bugreport.example (the FTP stand-in). The checks:
 * an empty text is asked for, an upload to an unreachable server is told as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class BugReportTest {

	@Before
	public void start() {
		// Starts the server again for each test, since the failure test stops it.
		BugReportFtpServer.ensureStarted();
		// The logged-in user's name goes into the uploaded file names.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertUser("amy", "amy2024", RuntimeEnvironment.getApplication());
	}

	@Test
	public void reportIsUploaded() throws Exception {
		debug screen = Robolectric.buildActivity(debug.class).setup().get();
		screen.findViewById(R.id.btnTitle).performClick();
		// With no text, the title button asks for one instead of uploading.
		assertEquals(screen.getString(R.string.str_please_enter_bug_description), waitForMessage());

		((EditText) screen.findViewById(R.id.etcontent)).setText("The chart stays empty");
		// "The chart stays empty" has 21 characters, hence 21/200.
		assertEquals("21/200", ((TextView) screen.findViewById(R.id.tvWordLimit)).getText().toString());
		screen.findViewById(R.id.btnTitle).performClick();
		assertEquals(screen.getString(R.string.bug_upload_success), waitForMessage());

		// Uses the same yyyyMMdd pattern as the upload, so it names the files of an upload made
		// today.
		String name = "Android_amy_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		Path folder = Paths.get("target/bugreport-ftp/bugreport");
		String text = new String(Files.readAllBytes(folder.resolve(name + ".txt")), StandardCharsets.UTF_8);
		// The phone-info text must end with the description after a CRLF; the whole text serves as
		// the failure message.
		assertTrue(text, text.contains("App Name: tw.com.wgh3h_SEE") && text.endsWith("Bug describe: \r\nThe chart stays empty"));
		// The uploaded database must match the app's file byte for byte.
		assertArrayEquals(Files.readAllBytes(screen.getDatabasePath("SoHappyDB.db").toPath()),
				Files.readAllBytes(folder.resolve(name + ".db")));
	}

	@Test
	public void unreachableServerFails() throws Exception {
		// With nothing listening the connection fails, and the failure dialog adds internet_error
		// in brackets on a new line.
		BugReportFtpServer.stop();
		debug screen = Robolectric.buildActivity(debug.class).setup().get();
		((EditText) screen.findViewById(R.id.etcontent)).setText("Crash");
		screen.findViewById(R.id.btnTitle).performClick();
		assertEquals(screen.getString(R.string.bug_upload_failed) + "\n(" + screen.getString(R.string.internet_error) + ")",
				waitForMessage());
	}

	/** The message of the dialog that the upload thread shows, once it shows one. */
	private static String waitForMessage() throws InterruptedException {
		// Up to 100 rounds of 100 ms, about 10 s, since the upload runs on its own thread.
		for (int i = 0; i < 100; i++) {
			// Runs what the thread posted to the main thread, such as showing the dialog.
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so the progress dialog shown during the upload
			// is skipped.
			if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return shadowOf(dialog).getMessage().toString();
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message");
	}
}
