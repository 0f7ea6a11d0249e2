/*
 * Follows one weight record from entry to display. The main page's measure button opens the add
 * page, whose info web view is filled by GetWgtMainService. Its title button saves the entered
 * values and queues WeightRecordUploadService. After the upload the test checks the local record,
 * the values the server received, the list row and the info page again. It then enters an older
 * record to show that the current weight follows the newest record time, not the latest entry,
 * also after a fresh login.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.WeightRecord;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetWgtMainService;
import com.zendarel.service.WeightRecordUploadService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.com.wgh3h_SEE.R;
import webservice.Records;

/**
 * Job 2: a weight and body composition record entered from the main page's measure button is saved
 * and uploaded (AddRecordV4, body fat as the server's fraction), listed with its BMI and change from
 * the begin weight, and the measure info page (GetMeasureInfo) shows it. Only the newest record sets the
 * current weight.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightTest {

	@Test
	public void enterAndListWeight() {
		MyMainPage main = MeasurePages.mainPageAsAmy();
		MeasurePages.click(main, R.string.menu_measure);
		wgt_add page = MeasurePages.open(wgt_add.class);
		// Before any entry the info page shows 68.5 kg, the begin weight the later change is
		// measured from.
		StartedServices.run(GetWgtMainService.class);
		assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_wgtinfo)).getLastLoadDataWithBaseURL().data.contains("68.5 kg"));

		enter(page, R.id.et_weight, "66.3");
		enter(page, R.id.et_bodyFat, "30.5");
		enter(page, R.id.et_waist, "80");
		enter(page, R.id.et_water, "50");
		enter(page, R.id.et_muscle, "45");
		enter(page, R.id.et_bmr, "1300");
		// The title button saves the entered record.
		page.findViewById(R.id.btnTitle).performClick();
		StartedServices.run(WeightRecordUploadService.class);

		assertEquals(page.getString(R.string.WgtRecord_upload), ShadowToast.getTextOfLatestToast());
		WeightRecord saved = new DatabaseHelper(page).getWeightRecordArrayByUserName("amy", false)[0];
		// Flag 0 after the upload shows the server accepted the record.
		assertEquals(0, saved.getUpdateFlag());
		Map<String, String> sent = Records.named("Measurement").of("amy").get(Integer.valueOf(saved.getServerID()));
		assertEquals("66.3", sent.get("weight"));
		// Body fat entered as the percentage 30.5 is sent as the fraction 0.305.
		assertEquals("0.305", sent.get("bodyFat"));
		assertEquals("1300", sent.get("BMR"));
		// A field left empty, such as visceral fat, is sent as "0".
		assertEquals("0", sent.get("VisceralFat"));
		assertEquals("66.3", new DatabaseHelper(page).getUserWeight("amy"));

		wgt_list list = MeasurePages.open(wgt_list.class);
		ListView rows = (ListView) list.findViewById(R.id.lvRecords);
		assertEquals(1, rows.getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("25.3", ((TextView) row.findViewById(R.id.tvBMI)).getText().toString());
		// The change is the entered 66.3 minus the begin weight 68.5, shown in brackets as (-2.2).
		assertEquals("(-2.2)", ((TextView) row.findViewById(R.id.tvDiff)).getText().toString());

		// The list's title button goes back to the add page.
		list.findViewById(R.id.btnTitle).performClick();
		wgt_add again = MeasurePages.open(wgt_add.class);
		StartedServices.run(GetWgtMainService.class);
		assertTrue(shadowOf((WebView) again.findViewById(R.id.wv_wgtinfo)).getLastLoadDataWithBaseURL().data.contains("66.3 kg (-2.2)"));

		// A record dated five days back leaves the current weight at the newest record's, here and at the next login.
		Date fiveDaysAgo = new Date(System.currentTimeMillis() - 5 * 86400000L);
		enter(again, R.id.et_wgtDate, new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(fiveDaysAgo));
		enter(again, R.id.et_weight, "70.1");
		again.findViewById(R.id.btnTitle).performClick();
		StartedServices.run(WeightRecordUploadService.class);
		// The older record is saved and uploaded, yet the current weight stays at the newest
		// record's 66.3.
		assertEquals("66.3", new DatabaseHelper(again).getUserWeight("amy"));
		PushTokenTest.logInAsAmy();
		// Logging in again runs GetMemberPlanService, which must also leave the newest record's
		// weight in place.
		StartedServices.run(GetMemberPlanService.class);
		assertEquals("66.3", new DatabaseHelper(again).getUserWeight("amy"));
	}

	/**
	 * Fills a field of the add page directly; the title button click then saves whatever the
	 * fields hold.
	 */
	private static void enter(wgt_add page, int id, String value) {
		((EditText) page.findViewById(id)).setText(value);
	}
}
