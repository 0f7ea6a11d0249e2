/*
 * Records glucose readings from the glucose page and checks where each one goes: the local
 * database, the BloodSugar server records, the result dialog and a text message to a contact.
 * Offline, a reading is only stored and counted; once back online, the next upload carries every
 * record not yet sent, in order. A last test walks the too high limit of each period.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.wheelSelector.picker.DateTimePicker;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.service.AddBloodGlucoseRecordService;
import com.zendarel.service.DownLoadBGRecordService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;
import webservice.BloodSugar;
import webservice.WebServiceReplacement;

/** Glucose job 1: a new record is saved, uploaded (BloodSugar.asmx AddRecord) and told to the contacts. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseRecordTest {

	@Test
	public void newRecordIsSavedUploadedAndTold() {
		WebServiceReplacement.ensureStarted();
		NewOrEditBloodglucose page = GlucosePages.openFromMainPage();
		DatabaseHelper db = new DatabaseHelper(page);
		// A contact row with BsHighFlag set to 1 is what makes a too high reading send the text
		// message checked at the end.
		db.getWritableDatabase().execSQL("INSERT INTO ConcernList (UserName, NoticePhone1, BsHighFlag) VALUES ('amy', '0912345678', 1)");

		// Yesterday 07:05, before a meal, 120 mg/dL, with a note.
		String day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
		page.findViewById(R.id.tv_bpAddHeader).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DateTimePicker) shadowOf(dialog).getView()).setDateTime(day + " 7:5");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling applies the picked time to the page before the reading is entered.
		shadowOf(Looper.getMainLooper()).idle();
		GlucosePages.pick(page, 1, 120);
		((TextView) page.findViewById(R.id.GLUremark)).setText("after a walk");
		page.findViewById(R.id.btnTitle).performClick();
		// 120 before a meal is at least 100, so the page warns too high before the upload has run.
		assertEquals(page.getString(R.string.GLU_too_high), GlucosePages.text(page, R.id.tx_gluWarningMessage));

		StartedServices.run(AddBloodGlucoseRecordService.class);
		BloodSugar.Record sent = null;
		// The uploaded record is found by its note; if notes repeat, the last match wins.
		for (BloodSugar.Record r : BloodSugar.of("amy")) {
			if (r.memo.equals("after a walk")) {
				sent = r;
			}
		}
		assertEquals("120", sent.consistency);
		assertEquals("14", sent.typeId);
		assertTrue(sent.recordTime, sent.recordTime.startsWith(day.replace('/', '-') + "T07:05:"));
		BloodGlucoseData stored = db.getGLRecordNewest("amy");
		// The local record keeps the server id the upload returned, and nothing is left waiting to
		// upload.
		assertEquals(sent.serverId, stored.getServerId());
		assertEquals(0, db.getNotUploadGLURecordCountByUserName("amy"));
		assertEquals(page.getString(R.string.GLURecord_upload),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvMessage)).getText().toString());

		SmsManager sms = SmsManager.getDefault();
		assertEquals("0912345678", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(shadowOf(sms).getLastSentTextMessageParams().getText().contains(page.getString(R.string.GLUhigh)));
	}

	/** Offline a record is kept and counted; the next upload sends only the records not uploaded yet. */
	@Test
	public void offlineRecordWaitsAndOnlyUnsentRecordsGoUp() {
		WebServiceReplacement.ensureStarted();
		NewOrEditBloodglucose page = GlucosePages.openFromMainPage();
		// Downloading first makes the page prefill from a server record, which is why the offline
		// record's server id is checked below.
		StartedServices.run(DownLoadBGRecordService.class);	// amy's records on the server come down
		DatabaseHelper db = new DatabaseHelper(page);
		BloodGlucoseData downloaded = null;	// the seed record 92 mg/dL, which no test changes
		for (BloodGlucoseData r : db.getgluRecordArrayByUserName("amy")) {
			if (r.getGLU().equals("92")) {
				downloaded = r;
			}
		}
		assertEquals(0, downloaded.getUpdateFlag());
		int before = BloodSugar.of("amy").size();

		GlucosePages.online(false);
		GlucosePages.pick(page, 0, 88);
		page.findViewById(R.id.btnTitle).performClick();
		// Offline, no service is started at all, so the reading stays in the database.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(page.getString(R.string.no_internet_now),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvMessage)).getText().toString());
		// The header counts the records waiting to upload, here 1.
		assertEquals(page.getString(R.string.GLURecord_) + "1" + page.getString(R.string.how_many_not_uploaded),
				GlucosePages.text(page, R.id.tvHeader));
		BloodGlucoseData offline = db.getNotUploadGLURecordByUserName("amy", null)[0];
		assertEquals("88", offline.getGLU());
		assertEquals(0, offline.getServerId());	// not the server id of the record it was prefilled from

		GlucosePages.online(true);
		GlucosePages.pick(page, 2, 135);
		page.findViewById(R.id.btnTitle).performClick();
		// The upload intent carries both readings in the order they were recorded: first the
		// offline 88, then 135.
		Intent upload = StartedServices.run(AddBloodGlucoseRecordService.class);
		Parcelable[] sent = upload.getParcelableArrayExtra("GLUDatas");
		assertEquals(2, sent.length);
		assertEquals("88", ((BloodGlucoseData) sent[0]).getGLU());
		assertEquals("135", ((BloodGlucoseData) sent[1]).getGLU());
		assertEquals(before + 2, BloodSugar.of("amy").size());
		assertEquals(0, db.getNotUploadGLURecordCountByUserName("amy"));
		// The upload changed no downloaded record: the 92 one still reads 92.
		assertEquals("92", db.getGLURecordByServerId("amy", downloaded.getServerId()).getGLU());
	}

	/** Too high is 100 mg/dL or more on an empty stomach or before a meal, 140 or more after a meal. */
	@Test
	public void tooHighLimitsPerPeriod() {
		NewOrEditBloodglucose page = GlucosePages.openFromMainPage();
		// Offline no upload is started, so each save only updates the warning text.
		GlucosePages.online(false);
		// Each case is period, value and expected result (1 for too high, 0 for normal). For
		// example, {2, 139, 0} is normal after a meal and {2, 140, 1} is too high.
		int[][] cases = { { 0, 99, 0 }, { 0, 100, 1 }, { 1, 100, 1 }, { 2, 139, 0 }, { 2, 140, 1 } };
		for (int[] c : cases) {
			GlucosePages.pick(page, c[0], c[1]);
			page.findViewById(R.id.btnTitle).performClick();
			// A failure is labelled period/value, such as "2/140".
			assertEquals(c[0] + "/" + c[1], page.getString(c[2] == 1 ? R.string.GLU_too_high : R.string.GLU_normal),
					GlucosePages.text(page, R.id.tx_gluWarningMessage));
		}
	}
}
