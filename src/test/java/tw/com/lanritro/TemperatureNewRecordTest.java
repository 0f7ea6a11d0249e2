/*
 * Drives the new-record screen the way a user does. It opens the screen for a logged-in account,
 * sets location and value on the wheel picker, picks a date two days back in the time dialog, adds
 * a memo and saves. It then runs the upload service that the save queued, and checks both the
 * local row and the record on the web service replacement, matched by the row's server id. Last,
 * it drops the active network and saves again, showing that an offline save is kept and counted
 * and starts no service. The find helper is shared with the other temperature tests.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.service.UpdateTemperatureRecordService;
import com.meldarix.temperature.ui.TemperatureNewActivityV3;
import com.meldarix.temperature.wheelSelector.picker.TemperatureDateTimePicker;
import com.meldarix.temperature.wheelSelector.picker.TemperatureItemPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.wgh3h_SEE.R;
import webservice.Temperature;
import webservice.WebServiceReplacement;

/**
 * Job 1: a temperature entered by hand (location and value on the wheels, time in the time dialog,
 * a memo) is stored and uploaded with AddRecordV2; offline it is kept and counted as not uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureNewRecordTest {

	@Test
	public void manualEntryIsStoredAndUploaded() {
		// Started first, so the upload run later in this test has a web service to reach.
		WebServiceReplacement.ensureStarted();
		TemperatureNewActivityV3 screen = TemperatureScreens.open("amy", "amy2024");
		assertEquals("Not uploaded: 0", TemperatureScreens.text(screen, R.id.textView_unupload_record));

		// Forehead, 37.5, two days ago at 07:05.
		((TemperatureItemPicker) screen.findViewById(R.id.picker_temp)).setItem(1, 0, 7, 5);
		// The day is relative to today, so the expected texts are built from this same Calendar
		// rather than fixed.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -2);
		TemperatureScreens.click(screen, R.id.textView_record_time);
		AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
		TemperatureDateTimePicker wheels = (TemperatureDateTimePicker) shadowOf(timeDialog).getView();
		// The wheels take the date and time without zero padding, so a single-digit month, day,
		// hour or minute is given as one digit; the screen is expected to show them padded, as
		// checked with the yyyy/MM/dd format below.
		wheels.setDateTime(new SimpleDateFormat("yyyy/M/d").format(day.getTime()) + " 7:5");
		timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper tasks queued by the positive button, so the chosen time reaches the
		// record-time text before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String dayText = new SimpleDateFormat("yyyy/MM/dd").format(day.getTime());
		assertEquals(dayText + " 07:05", TemperatureScreens.text(screen, R.id.textView_record_time));
		((EditText) screen.findViewById(R.id.editText_memo)).setText("after a walk");

		// Saving stores the row with its update flag set, so the not-uploaded count rises to 1
		// before any upload runs.
		TemperatureScreens.button(screen, screen.getString(R.string.tempsdk_save)).performClick();
		assertEquals("Not uploaded: 1", TemperatureScreens.text(screen, R.id.textView_unupload_record));
		// The save only queues the upload service. Running it here sends the row, and once it is
		// accepted the count is back to 0 and the success toast shows.
		StartedServices.run(UpdateTemperatureRecordService.class);
		assertEquals("Not uploaded: 0", TemperatureScreens.text(screen, R.id.textView_unupload_record));
		assertEquals(screen.getString(R.string.tempsdk_upload_success), ShadowToast.getTextOfLatestToast());

		TemperatureRecordDataEntity row = new TemperatureRecordDataSource(screen).getLastTemperatureRecordByDate();
		// Only the first 16 characters are compared, because the stored time also carries seconds.
		assertEquals(dayText + " 07:05", row.getRecordTime().substring(0, 16));
		// The web service's records for the account are searched by the server id that the upload
		// wrote back into the local row.
		Temperature.Record sent = find(Temperature.service().records(WebServiceReplacement.store().account("amy")), row.getServerId());
		assertEquals("37.5", sent.degrees);
		// Location index 1 on the wheels is sent as measure type "1", and auto "N" marks a
		// hand-entered record.
		assertEquals("1", sent.measureType);
		assertEquals("after a walk", sent.memo);
		assertEquals("N", sent.auto);
		// The stored slashes become dashes and the service time's 'T' becomes a space, so only the
		// separators differed between the two forms.
		assertEquals(row.getRecordTime().replace('/', '-'), sent.time.toString().replace('T', ' '));

		// Offline the record is kept, counted as not uploaded, and nothing is sent.
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the save keeps the row locally and shows a dialog instead of
		// starting the upload service.
		shadowOf(cm).setActiveNetworkInfo(null);
		TemperatureScreens.button(screen, screen.getString(R.string.tempsdk_save)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.tempsdk_save_success),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Not uploaded: 1", TemperatureScreens.text(screen, R.id.textView_unupload_record));
		// Null means the offline save started no upload service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	/**
	 * Loops over a copy of the given list. When the id is absent it throws an AssertionError
	 * naming that id rather than returning null, so a missing upload fails with a clear message.
	 */
	static Temperature.Record find(List<Temperature.Record> records, int serverId) {
		for (Temperature.Record record : new ArrayList<Temperature.Record>(records)) {
			if (record.id == serverId) {
				return record;
			}
		}
		throw new AssertionError("no record " + serverId + " on the web service");
	}
}
