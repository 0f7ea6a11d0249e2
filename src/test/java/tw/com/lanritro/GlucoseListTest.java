/*
 * Downloads amy's server glucose records and adds one old record that was never uploaded. It then
 * checks the list holds them all newest first, that the list's upload clears the not uploaded
 * mark, and that editing one row changes it both on the server and in the database. The list's
 * rows are plain strings whose first 19 characters are the record time.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.wheelSelector.picker.FourItemPicker;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.service.DownLoadBGRecordService;
import com.zendarel.service.UpdateBloodGlucoseRecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.wgh3h_SEE.R;
import webservice.BloodSugar;
import webservice.WebServiceReplacement;

/** Glucose job 3: the list shows the records newest first, opens one for editing, and uploads what is left. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseListTest {

	@Test
	public void listEditsAndUploads() {
		WebServiceReplacement.ensureStarted();
		NewOrEditBloodglucose page = GlucosePages.openFromMainPage();
		StartedServices.run(DownLoadBGRecordService.class);
		DatabaseHelper db = new DatabaseHelper(page);
		// The year 2000 date makes this the oldest record, so it must be the last row. Its flags
		// mark it as not uploaded.
		db.addBloodGlucose(new BloodGlucoseData("amy", "2000/01/01 08:00:00", "14", "97", "kept offline", 0, 1, 0));

		page.findViewById(R.id.btn_list).performClick();
		GLU_list list = GlucosePages.open(GLU_list.class, GlucosePages.next(page, GLU_list.class));
		ListView rows = (ListView) list.findViewById(R.id.lvGLU);
		int count = rows.getAdapter().getCount();
		assertEquals(BloodSugar.of("amy").size() + 1, count);	// all of amy's server records, and the offline one
		int after = -1;
		for (int i = 0; i < count; i++) {
			String row = (String) rows.getAdapter().getItem(i);
			// The first 19 characters are "yyyy/MM/dd HH:mm:ss". At that fixed, zero padded width,
			// string order is time order, so each row may not be later than the one above it.
			assertTrue(row, i == 0 || row.substring(0, 19).compareTo(((String) rows.getAdapter().getItem(i - 1)).substring(0, 19)) <= 0);
			// after keeps the index of the last row showing 151. The edit further down taps that
			// row.
			if (row.contains(" 151 mg/dL")) {
				after = i;
			}
		}
		assertTrue(((String) rows.getAdapter().getItem(count - 1)).contains(list.getString(R.string.glu_not_uploaded)));

		// The list uploads the record not uploaded yet.
		list.findViewById(R.id.btnTitle).performClick();
		Intent upload = StartedServices.run(UpdateBloodGlucoseRecordService.class);
		// FromActivity names the screen that asked for the upload; it is checked again after the
		// edit.
		assertEquals(GLU_list.class.toString(), upload.getStringExtra("FromActivity"));
		assertEquals(0, db.getNotUploadGLURecordCountByUserName("amy"));
		// The adapter is read again after the upload: the same last row has lost its mark.
		assertFalse(((String) rows.getAdapter().getItem(count - 1)).contains(list.getString(R.string.glu_not_uploaded)));

		// A tap edits the after-meal record: 151 becomes 145; the period is left as it was.
		shadowOf(rows).performItemClick(after);
		Intent edit = GlucosePages.next(list, NewOrEditBloodglucose.class);
		assertFalse(edit.getBooleanExtra("NewOrEdit", true));
		NewOrEditBloodglucose editPage = GlucosePages.open(NewOrEditBloodglucose.class, edit);
		int serverId = ((BloodGlucoseData) edit.getParcelableExtra("date")).getServerId();
		// The period index is kept as it is and only the value wheels change. pick splits 145 into
		// 1, 4 and 5.
		GlucosePages.pick(editPage, ((FourItemPicker) editPage.findViewById(R.id.DatePicker_glu)).getONEIdx(), 145);
		editPage.findViewById(R.id.btnTitle).performClick();
		assertEquals(NewOrEditBloodglucose.class.toString(),
				StartedServices.run(UpdateBloodGlucoseRecordService.class).getStringExtra("FromActivity"));
		BloodSugar.Record onServer = null;
		// The server copy is found by the server id the edit page was given; if ids repeat, the
		// last match wins.
		for (BloodSugar.Record r : BloodSugar.of("amy")) {
			if (r.serverId == serverId) {
				onServer = r;
			}
		}
		assertEquals("145", onServer.consistency);
		assertEquals("15", onServer.typeId);
		assertEquals("145", db.getGLURecordByServerId("amy", serverId).getGLU());
		Intent back = GlucosePages.next(editPage, GLU_list.class);
		// The edit page goes back to the list carrying the upload message in upload_msg.
		assertEquals(editPage.getString(R.string.GLURecord_upload), back.getStringExtra("upload_msg"));
	}
}
