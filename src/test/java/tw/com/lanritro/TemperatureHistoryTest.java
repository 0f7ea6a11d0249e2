/*
 * Runs the temperature history screen against the web service replacement: the history opens,
 * fetches the account's records and version, then lists them newest first. A tap edits a row
 * through TemperatureModifyActivityV2 and uploads it; a left swipe shows Delete, whose
 * confirmation deletes on the web service; and a pull down fetches the changes made after the
 * stored version and syncs them. Each step's service runs through StartedServices in the order the
 * screens start them, and the replacement's record list is read directly to see what arrived.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.database.TemperatureVersionDataSource;
import com.meldarix.temperature.service.DeleteTemperatureRecordService;
import com.meldarix.temperature.service.GetTemperatureRecordByDateService;
import com.meldarix.temperature.service.GetTemperatureRecordCountByVersionService;
import com.meldarix.temperature.service.GetTemperatureRecordVersionService;
import com.meldarix.temperature.service.SyncTemperatureRecordService;
import com.meldarix.temperature.service.UpdateTemperatureRecordService;
import com.meldarix.temperature.ui.TemperatureListActivityV2;
import com.meldarix.temperature.ui.TemperatureModifyActivityV2;
import com.meldarix.temperature.ui.TemperatureNewActivityV3;
import com.meldarix.temperature.wheelSelector.picker.TemperatureItemPicker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;
import webservice.Temperature;
import webservice.WebServiceReplacement;

/**
 * Job 3: the history brings the web service's records into the table and lists them; a tap edits a
 * record and uploads it (UpdateRecordV2); swiping a row and tapping Delete deletes it on the web
 * service; pulling the list down syncs what changed after the stored version.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureHistoryTest {

	@Test
	public void historyEditDeleteAndSync() {
		WebServiceReplacement.ensureStarted();
		// The replacement's own list for the account; the later checks read it after the services
		// have run, so they see what the services stored.
		List<Temperature.Record> onServer = Temperature.service().records(WebServiceReplacement.store().account("tom"));
		TemperatureNewActivityV3 screen = TemperatureScreens.open("tom", "tom2024");
		TemperatureScreens.button(screen, screen.getString(R.string.tempsdk_history)).performClick();
		// The controller is kept so the history can be paused and resumed around the edit screen,
		// as a device would.
		ActivityController<TemperatureListActivityV2> historyScreen = TemperatureScreens.controller(screen, TemperatureListActivityV2.class);
		TemperatureListActivityV2 history = historyScreen.get();
		StartedServices.run(GetTemperatureRecordByDateService.class);
		StartedServices.run(GetTemperatureRecordVersionService.class);
		TemperatureVersionDataSource versions = new TemperatureVersionDataSource(history);
		// The version the web service reported is stored as "2".
		assertEquals("2", versions.getLastVersions());

		// Newest first: yesterday's 38.4 on the forehead, then 36.6 in the ear three days ago.
		ListView list = (ListView) history.findViewById(R.id.listView_temperature_history);
		// Idling lets the adapter fill from the table before its rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("38.4°C", rowText(list, 0, R.id.textView_value));
		assertEquals("Forehead", rowText(list, 0, R.id.textView_location));
		assertEquals("36.6°C", rowText(list, 1, R.id.textView_value));

		// A tap edits the record: 37.8, a new memo; saving uploads it.
		int first = list.getHeaderViewsCount();
		// The first row below the headers is tapped with its view, position and id, as a real tap
		// would pass them.
		list.performItemClick(list.getChildAt(first), first, list.getItemIdAtPosition(first));
		historyScreen.pause();
		TemperatureModifyActivityV2 edit = TemperatureScreens.start(history, TemperatureModifyActivityV2.class);
		assertEquals("feverish", ((EditText) edit.findViewById(R.id.editText_memo)).getText().toString());
		((TemperatureItemPicker) edit.findViewById(R.id.picker_temp)).setItem(1, 0, 7, 8);
		((EditText) edit.findViewById(R.id.editText_memo)).setText("better");
		TemperatureScreens.button(edit, edit.getString(R.string.tempsdk_save)).performClick();
		StartedServices.run(UpdateTemperatureRecordService.class);
		assertTrue(edit.isFinishing());
		// The tapped row, yesterday's forehead reading, is the second entry of the server list,
		// whose order is not the display order.
		Temperature.Record edited = onServer.get(1);
		assertEquals("37.8", edited.degrees);
		assertEquals("better", edited.memo);
		// The record comes back marked U after the update.
		assertEquals("U", edited.status);
		// Resuming the history rereads the table, so the edited value shows in the first row.
		historyScreen.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("37.8°C", rowText(list, 0, R.id.textView_value));

		// Swipe the second row to the left, tap Delete, confirm.
		View row = list.getChildAt(first + 1);
		// A swipe from 80% of the row's width, leftward by half its width, opens the row's Delete
		// button.
		swipe(list, row.getLeft() + row.getWidth() * 0.8f, row.getTop() + row.getHeight() / 2f, -row.getWidth() / 2f, 0);
		shadowOf(Looper.getMainLooper()).idle();
		TemperatureScreens.button(history, history.getString(R.string.tempsdk_delete)).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		StartedServices.run(DeleteTemperatureRecordService.class);
		// The record from three days back, entry 0 on the server, is marked D, and one row is left
		// in the list.
		assertEquals("D", onServer.get(0).status);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());

		// Pulling down asks what changed after version 2 (the edit and the delete) and syncs it.
		swipe(list, list.getWidth() / 2f, list.getChildAt(0).getTop() + 5, 0, list.getHeight() / 2f);
		StartedServices.run(GetTemperatureRecordCountByVersionService.class);
		StartedServices.run(SyncTemperatureRecordService.class);
		// The version rises from 2 to 4: one for the edit and one for the delete.
		assertEquals("4", versions.getLastVersions());
		// The record deleted on the web service is gone from the table, not only hidden.
		for (TemperatureRecordDataEntity left : new TemperatureRecordDataSource(history).getNotUploadTemperatureRecord()) {
			throw new AssertionError("not uploaded: " + left.getServerId());
		}
		assertEquals(1, new TemperatureRecordDataSource(history).getAllTemperatureRecord().size());
	}

	private static String rowText(ListView list, int position, int id) {
		// getView builds a fresh row for the position, so rows can be read whether or not they are
		// on screen.
		View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger put down at (x, y) and moved by (dx, dy) in a few steps, then lifted. */
	static void swipe(ViewGroup view, float x, float y, float dx, float dy) {
		// All events share the down time, and each later event adds to the event time, so the
		// gesture is seen as one continuous touch.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves 20 ms apart each advance one fifth of the distance; with dx of −200 the
		// finger passes −40, −80, −120, −160 and −200, then lifts at 120 ms.
		for (int step = 1; step <= 5; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
					x + dx * step / 5, y + dy * step / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}
}
