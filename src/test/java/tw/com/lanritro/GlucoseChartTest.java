/*
 * Seeds amy's glucose records relative to today and checks which of them each chart shows. The
 * empty stomach chart comes up first. The period dialog then switches to the before meal chart,
 * and the 14 day, 1 month and 6 month buttons change its range. Each chart is read back as the
 * HTML its WebView last loaded.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.BloodGlucoseData;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.com.wgh3h_SEE.R;

/** Glucose job 4: the charts per period over 14 days, 1, 3 and 6 months, the last day included. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseChartTest {

	@Test
	public void chartsShowThePeriodsRecordsOfTheRange() {
		NewOrEditBloodglucose page = GlucosePages.openFromMainPage();
		DatabaseHelper db = new DatabaseHelper(page);
		// Period "13" goes to the empty stomach chart, which is the first one shown. Period "15"
		// (150) must never reach the before meal chart.
		add(db, 0, "23:59:00", "13", "91");	// today, late: the last day counts
		add(db, 0, "08:00:00", "14", "131");
		// Day -13 is the oldest day that falls within 14 days. Day -20 (120) only shows from 1
		// month on, and day -100 (170) only shows at 6 months.
		add(db, -13, "08:00:00", "14", "113");	// the first day of the 14 days
		add(db, -20, "08:00:00", "14", "120");
		add(db, -100, "08:00:00", "14", "170");
		add(db, -1, "08:00:00", "15", "150");

		page.findViewById(R.id.btn_chart).performClick();
		GLU_chart chart = GlucosePages.open(GLU_chart.class, GlucosePages.next(page, GLU_chart.class));
		// One second of main looper time lets the chart page's posted work load the first chart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(chart.getString(R.string.stomach_empty), GlucosePages.text(chart, R.id.textView1));
		assertTrue(shown(chart, R.id.wvEmptyChart).contains(" 91 mg/dL"));

		chart.findViewById(R.id.btnTitle).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		choose.findViewById(R.id.btn_before).performClick();
		String fortnight = shown(chart, R.id.wvBeforeChart);
		assertTrue(fortnight.contains(" 131 mg/dL") && fortnight.contains(" 113 mg/dL"));
		// The leading space keeps a value from matching inside a longer number, so " 91 mg/dL"
		// does not match "191 mg/dL".
		assertFalse(fortnight.contains(" 120 mg/dL") || fortnight.contains(" 150 mg/dL") || fortnight.contains(" 91 mg/dL"));

		chart.findViewById(R.id.btn1m).performClick();
		String month = shown(chart, R.id.wvBeforeChart);
		assertTrue(month.contains(" 120 mg/dL"));
		assertFalse(month.contains(" 170 mg/dL"));
		chart.findViewById(R.id.btn6m).performClick();
		assertTrue(shown(chart, R.id.wvBeforeChart).contains(" 170 mg/dL"));
	}

	private static void add(DatabaseHelper db, int days, String time, String period, String glu) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		// The date is formatted as yyyy/MM/dd followed by the time, for example "2024/03/05
		// 08:00:00", built from today moved by days.
		String date = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(day.getTime()) + " " + time;
		db.addBloodGlucose(new BloodGlucoseData("amy", date, period, glu, "", 0, 0, 0));
	}

	private static String shown(GLU_chart chart, int id) {
		WebView view = (WebView) chart.findViewById(id);
		assertTrue(view.isShown());
		// The chart must be on screen. Its content is the data of the last loadDataWithBaseURL
		// call.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}
}
