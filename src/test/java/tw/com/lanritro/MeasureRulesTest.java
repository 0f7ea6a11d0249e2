/*
 * Checks the rules the measure screens rely on: offline saving, BMI and weight change in the
 * weight list, the choice of body-fat table, and how the lists upload records. The screen tests go
 * through MeasurePages to reach the main page as a seeded account and open the started screens;
 * the rule tests build adapters or activities directly and read their outputs. Upload checks run
 * the services the lists start and compare the local not-uploaded records with the replacement's
 * server records, whose maps also reflect what earlier tests in the same run sent.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.BloodPressureData;
import com.zendarel.entity.WeightRecord;
import com.zendarel.service.AddBloodPressureRecordService;
import com.zendarel.service.UpdateBloodPressureRecordService;
import com.zendarel.service.WeightRecordUploadService;
import com.zendarel.utility.WgtListAdapter;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tw.com.wgh3h_SEE.R;
import webservice.Records;

/** The rules the measure jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MeasureRulesTest {

	/** Without internet a reading is kept on the phone, not uploaded, and the list shows it. */
	@Test
	public void offlineReadingIsKeptForLater() {
		MyMainPage main = MeasurePages.mainPageAsAmy();
		// Clearing the active network makes the app treat the phone as offline.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MeasurePages.click(main, R.string.menu_blood_pressure);
		NewOrEditBloodPressure page = MeasurePages.open(NewOrEditBloodPressure.class);
		((EditText) page.findViewById(R.id.et_sbp)).setText("140");
		((EditText) page.findViewById(R.id.et_dbp)).setText("90");
		((EditText) page.findViewById(R.id.et_pulse)).setText("75");
		// The title button saves the reading; offline it shows the no-internet toast instead of
		// uploading.
		page.findViewById(R.id.btnTitle).performClick();
		assertEquals(page.getString(R.string.no_internet_now), ShadowToast.getTextOfLatestToast());
		// Drains every started service and checks none is the add-record upload.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			assertNotEquals(AddBloodPressureRecordService.class.getName(), started.getComponent().getClassName());
		}
		assertEquals(1, new DatabaseHelper(page).getbpRecordArrayByUserName("amy", true).length);
		BP_list list = MeasurePages.open(BP_list.class);
		// The list header is the not-uploaded label followed directly by the count, here 1.
		assertEquals(page.getString(R.string.not_uploaded) + 1, ((TextView) list.findViewById(R.id.tvHeader)).getText().toString());
	}

	/** BMI from the stored height; the change from the begin weight, shown only when there is a target weight. */
	@Test
	public void bmiAndChangeFromBeginWeight() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.insertUser("amy", "amy2024", RuntimeEnvironment.getApplication());
		db.updateUserHeight("amy", "170");
		db.addBasicWeightRecord("amy", "70", "0", "0", "0", "B");
		// Each record differs only in weight so each list row shows one case of the change.
		WeightRecord[] records = { weight("72"), weight("70.0"), weight("68.04"), weight("0") };
		// With a begin weight but no target weight the change column is empty.
		assertEquals("", row(records[0])[1]);	// no target weight: no change shown
		db.addBasicWeightRecord("amy", "65", "0", "0", "0", "T");
		// Height 170 and weight 72 give 72 / 1.7² ≈ 24.91, shown as 24.9, and 72 against the begin
		// weight 70 gives +2.0.
		assertEquals("24.9 (+2.0)", String.join(" ", row(records[0])));
		// An equal weight shows "(0)" with no decimal, and 68.04 minus 70 is -1.96, which rounds
		// to -2.0.
		assertEquals("(0)", row(records[1])[1]);
		assertEquals("(-2.0)", row(records[2])[1]);
		// A weight of "0" shows this placeholder text instead of a change.
		assertEquals("未測量", row(records[3])[1]);
		db.updateUserHeight("amy", "0");
		// A height of "0" leaves the BMI column empty.
		assertEquals("", row(records[0])[0]);	// no height: no BMI
	}

	private static WeightRecord weight(String kg) {
		// Builds a weight record with the given weight and otherwise fixed values, for the account
		// used across these tests.
		return new WeightRecord("amy", "2020/03/02 07:30:00", "", kg, "20", "0", "0", "0", "0", "0", null, null, "0", "", "N", 1, 0);
	}

	/** BMI and change of the record as a weight list row shows them. */
	private static String[] row(WeightRecord record) {
		// One-record adapter whose single row is built fresh, with no view to reuse.
		View row = new WgtListAdapter(RuntimeEnvironment.getApplication(), "amy", new WeightRecord[] { record })
				.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
		return new String[] { ((TextView) row.findViewById(R.id.tvBMI)).getText().toString(),
				((TextView) row.findViewById(R.id.tvDiff)).getText().toString() };
	}

	/** The body-fat table: the app's own by gender and age under or from 30, the scale's by under 40, 40-59, 60 on. */
	@Test
	public void bodyFatTablesByAgeAndGender() {
		// The two activities are created only to call setBodyFat, which sets table2Id from age and
		// gender.
		BodyInfoActivity scale = new BodyInfoActivity();
		BodyInfoActivity own = new iCareBodyInfoActivity();
		int[] ages = { 29, 30, 39, 40, 59, 60 };
		StringBuilder tables = new StringBuilder();
		for (String gender : new String[] { "1", "0" }) {
			for (int age : ages) {
				own.setBodyFat(age, gender);
				scale.setBodyFat(age, gender);
				// Each pair is the app's own table, then the scale's, for one gender and age.
				tables.append(own.table2Id).append('/').append(scale.table2Id).append(' ');
			}
		}
		// For gender "1" the own table goes from 2_1_1 at 29 to 2_2_1 from 30, while the scale's
		// goes 2_1_2 under 40, 2_2_2 for 40-59 and 2_3_2 at 60; gender "0" gives 2_3_1 and 2_4_1,
		// and 2_4_2, 2_5_2 and 2_6_2.
		assertEquals("2_1_1/2_1_2 2_2_1/2_1_2 2_2_1/2_1_2 2_2_1/2_2_2 2_2_1/2_2_2 2_2_1/2_3_2 "
				+ "2_3_1/2_4_2 2_4_1/2_4_2 2_4_1/2_4_2 2_4_1/2_5_2 2_4_1/2_5_2 2_4_1/2_6_2 ", tables.toString());
	}

	/**
	 * The lists upload what is not uploaded yet: a record without a server id is added, one with a
	 * server id updates that record; an update the server cannot place stays not uploaded.
	 */
	@Test
	public void listsAddOrUpdateByServerId() {
		MyMainPage main = MeasurePages.mainPageAsAmy();
		DatabaseHelper db = new DatabaseHelper(main);
		Map<Integer, Map<String, String>> onServer = Records.named("BloodPreasure").of("amy");
		Map<Integer, Map<String, String>> weights = Records.named("Measurement").of("amy");
		// The server maps are shared with other tests of this run, so counts are compared with
		// their sizes at this point.
		int bpBefore = onServer.size(), weightsBefore = weights.size();	// what other tests of this run sent
		BloodPressureData first = new BloodPressureData("amy", "2020/03/01 08:00:00", "120", "80", "66", "", 0, 0, 1, 0);
		db.addBloodPressure(first);
		// Building the list starts the blood-pressure upload service, which is then run to send
		// the record.
		Robolectric.buildActivity(BP_list.class).setup();
		StartedServices.run(UpdateBloodPressureRecordService.class);
		// With false the first stored record is read back with the server id the upload gave it.
		int serverId = db.getbpRecordArrayByUserName("amy", false)[0].getServerId();
		assertEquals("120", onServer.get(serverId).get("systolic"));

		first.setServerId(serverId);
		first.setSBP("125");
		// The record keeps its server id, so the next upload updates it rather than adding a new
		// one.
		db.updatebpRecord(first, first.getDate(), first.getRecordId());	// edited offline: UpdateFlag 1
		db.addBloodPressure(new BloodPressureData("amy", "2020/03/02 08:00:00", "118", "79", "64", "", 0, 0, 1, 0));
		Robolectric.buildActivity(BP_list.class).setup();
		StartedServices.run(UpdateBloodPressureRecordService.class);
		// Only the second record adds a server entry; the edited one replaces the first, giving
		// two more than before.
		assertEquals(bpBefore + 2, onServer.size());
		assertEquals("125", onServer.get(serverId).get("systolic"));
		assertEquals(0, db.getbpRecordArrayByUserName("amy", true).length);

		// A server id the replacement has no record for cannot be updated.
		first.setServerId(serverId + 100);	// a record the server does not have
		db.updatebpRecord(first, first.getDate(), first.getRecordId());
		Robolectric.buildActivity(BP_list.class).setup();
		StartedServices.run(UpdateBloodPressureRecordService.class);
		assertEquals(main.getString(R.string.BPRecord_upload_failed), ShadowToast.getTextOfLatestToast());
		// The failed update stays in the not-uploaded list with the flag true.
		assertEquals(1, db.getbpRecordArrayByUserName("amy", true).length);

		WeightRecord kept = weight("67");
		db.addWeightRecord(kept);
		Robolectric.buildActivity(wgt_list.class).setup();
		StartedServices.run(WeightRecordUploadService.class);
		kept = db.getWeightRecordArrayByUserName("amy", false)[0];
		kept.setWeight("66.5");
		// Setting the update flag marks the uploaded weight as changed, so the next upload sends
		// it as an update by its server id.
		kept.setUpdateFlag(1);
		db.updateWeightRecord(kept, kept.getServerID());
		WeightRecord added = weight("66");
		// A different time gives the second weight its own record instead of matching the first.
		added.setDate("2020/03/03 07:30:00");
		db.addWeightRecord(added);
		Robolectric.buildActivity(wgt_list.class).setup();
		StartedServices.run(WeightRecordUploadService.class);
		assertEquals(weightsBefore + 2, weights.size());
		// The server entry under the kept record's id now holds the edited weight.
		assertEquals("66.5", weights.get(Integer.valueOf(kept.getServerID())).get("weight"));
		assertEquals(0, db.getWeightRecordArrayByUserName("amy", true).length);
	}
}
