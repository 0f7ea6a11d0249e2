/*
 * Follows one blood pressure reading from entry to edit. The main page's menu opens the entry page
 * and saving runs the add upload. The test then checks the stored row and the web service's copy
 * under its server id. The list page opens the same reading for editing, and the update must
 * change that copy without adding a new one. Finally the edit page's info and guide handlers open
 * the colour-meaning page and the meter guide.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.BloodPressureData;
import com.zendarel.service.AddBloodPressureRecordService;
import com.zendarel.service.UpdateBloodPressureRecordService;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.com.wgh3h_SEE.R;
import webservice.Records;

/**
 * Job 1: a blood pressure reading entered from the main page is saved and uploaded (AddRecordV2),
 * listed, edited from the list and uploaded again (UpdateRecord); the colour meaning and the meter
 * guide open from the record page.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureTest {

	@Test
	public void enterListAndEditReading() {
		MyMainPage main = MeasurePages.mainPageAsAmy();
		MeasurePages.click(main, R.string.menu_blood_pressure);
		NewOrEditBloodPressure page = MeasurePages.open(NewOrEditBloodPressure.class);
		// A checked irregular box reaches the web service as irregularPulseDetectionFlag 1; an
		// unchecked one gives 0.
		enter(page, "128", "82", "71", true);
		((EditText) page.findViewById(R.id.et_bpRemark)).setText("after a walk");
		page.findViewById(R.id.btnTitle).performClick();
		// Saving only starts the upload service; running it here sends the reading before the
		// checks below.
		StartedServices.run(AddBloodPressureRecordService.class);

		assertEquals(page.getString(R.string.BPRecord_upload), ShadowToast.getTextOfLatestToast());
		BloodPressureData saved = new DatabaseHelper(page).getbpRecordArrayByUserName("amy", false)[0];
		// The update flag reads 0 once the upload has gone through.
		assertEquals(0, saved.getUpdateFlag());
		Map<String, String> sent = Records.named("BloodPreasure").of("amy").get(saved.getServerId());
		assertEquals("128", sent.get("systolic"));
		assertEquals("1", sent.get("irregularPulseDetectionFlag"));
		assertEquals("after a walk", sent.get("memo"));
		// The recordTime sent is the saved date with each '/' turned into '-' and the space into
		// 'T'.
		assertEquals(saved.getDate().replace('/', '-').replace(' ', 'T'), sent.get("recordTime"));

		BP_list list = MeasurePages.open(BP_list.class);
		ListView rows = (ListView) list.findViewById(R.id.lvRecords);
		assertEquals(1, rows.getCount());
		assertTrue(rows.getItemAtPosition(0).toString().contains("128/82 mmHg"));
		// Clicking the only row opens that reading in the edit page.
		shadowOf(rows).performItemClick(0);

		NewOrEditBloodPressure edit = MeasurePages.open(NewOrEditBloodPressure.class);
		assertEquals("128", ((TextView) edit.findViewById(R.id.et_sbp)).getText().toString());
		// Counted before the edit, so the check below can show that the update added no record.
		int records = Records.named("BloodPreasure").of("amy").size();
		enter(edit, "131", "84", "70", false);
		edit.findViewById(R.id.btnTitle).performClick();
		StartedServices.run(UpdateBloodPressureRecordService.class);
		assertEquals(edit.getString(R.string.BPRecord_upload), ShadowToast.getTextOfLatestToast());
		// sent is the map read after the first upload; these checks expect the update to appear in
		// it, under the same server id.
		assertEquals("131", sent.get("systolic"));
		assertEquals("0", sent.get("irregularPulseDetectionFlag"));
		assertEquals(records, Records.named("BloodPreasure").of("amy").size());	// updated, not added
		// The true query returns nothing once the update upload has run.
		assertEquals(0, new DatabaseHelper(page).getbpRecordArrayByUserName("amy", true).length);

		MeasurePages.started(BP_list.class);
		// The click handlers are called directly, with a null view.
		edit.onClickBPInfo(null);
		BPInfoActivity info = MeasurePages.open(BPInfoActivity.class);
		assertEquals("file:///android_asset/bp_colormean_en.htm",
				shadowOf((WebView) info.findViewById(R.id.wvnews_content)).getLastLoadedUrl());
		edit.onClickBpBtUserGuide(null);
		assertEquals(edit.getString(R.string.btUserGuide),
				((TextView) MeasurePages.open(bpBtUserGuide.class).findViewById(R.id.textView1)).getText().toString());
	}

	/**
	 * Fills the four inputs without saving; the caller presses btnTitle to save.
	 */
	private static void enter(NewOrEditBloodPressure page, String sbp, String dbp, String pulse, boolean irregular) {
		((EditText) page.findViewById(R.id.et_sbp)).setText(sbp);
		((EditText) page.findViewById(R.id.et_dbp)).setText(dbp);
		((EditText) page.findViewById(R.id.et_pulse)).setText(pulse);
		((CheckBox) page.findViewById(R.id.cb_irpd)).setChecked(irregular);
	}
}
