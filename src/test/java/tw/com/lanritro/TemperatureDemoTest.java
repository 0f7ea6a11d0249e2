/*
 * Runs the temperature module's demo launcher end to end: it types an account, password and URL,
 * starts the new-reading screen, saves and shares a reading, then returns with back to save a copy
 * of the database and log out. The share's stream URI must carry the demo's FileProvider
 * authority, the copy must land in CrashLog at the size of temperatureDB.db, and log out must
 * leave the record table empty.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.ui.TemperatureNewActivityV3;
import com.meldarix.temperature.ui.main;
import com.meldarix.temperature.utility.TemperatureStartup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tw.com.gsh.temperature.R;
import webservice.WebServiceReplacement;

/**
 * Job 6: the module's demo launcher starts the temperature screens with the account and URL typed in,
 * whose share goes through the demo's FileProvider, saves a copy of the database, and its log out clears
 * the records.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureDemoTest {

	@Test
	public void demoStartsSavesAndLogsOut() {
		WebServiceReplacement.ensureStarted();
		// The demo is the first launcher of the process: its FileProvider authority is the one the screens use.
		TemperatureStartup.instant = null;
		// Saving the database writes to external storage, so the permission is granted before the
		// demo opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main demo = Robolectric.buildActivity(main.class).setup().get();
		assertTrue(((TextView) demo.findViewById(R.id.textView_version)).getText().toString().startsWith("V"));
		((TextView) demo.findViewById(R.id.textView_id)).setText("amy");
		((TextView) demo.findViewById(R.id.textView_password)).setText("amy2024");
		((TextView) demo.findViewById(R.id.textView_url)).setText("http://cloud.example");
		// The start button opens the new-reading screen with the typed values, which start
		// consumes.
		TemperatureScreens.button(demo, demo.getString(R.string.tempsdk_demo_start)).performClick();
		TemperatureNewActivityV3 screen = TemperatureScreens.start(demo, TemperatureNewActivityV3.class);
		// Saving with the picker's current values adds exactly one record.
		TemperatureScreens.button(screen, screen.getString(R.string.tempsdk_save)).performClick();
		assertEquals(1, new TemperatureRecordDataSource(screen).getAllTemperatureRecord().size());
		TemperatureScreens.button(screen, screen.getString(R.string.tempsdk_share)).performClick();
		// Share starts a chooser, whose EXTRA_INTENT holds the send intent with the file's URI.
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("tw.com.gsh.temperature.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

		// Back returns to the demo, which saves the database and logs out.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main again = TemperatureScreens.start(screen, main.class);
		TemperatureScreens.button(again, again.getString(R.string.tempsdk_demo_save_db)).performClick();
		// listFiles returns null if the folder was not created, which fails here before the count
		// check.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "CrashLog").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("Temp_2_"));
		// Equal length with the live database file shows a full copy was written.
		assertEquals(again.getDatabasePath("temperatureDB.db").length(), saved[0].length());

		TemperatureScreens.button(again, again.getString(R.string.tempsdk_demo_logout)).performClick();
		assertEquals("DB Delete", ShadowToast.getTextOfLatestToast());
		// A fresh data source reads the table after log out and finds no records.
		assertEquals(0, new TemperatureRecordDataSource(again).getAllTemperatureRecord().size());
	}
}
