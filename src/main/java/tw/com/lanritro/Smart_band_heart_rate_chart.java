package tw.com.lanritro;

import android.widget.TextView;

import com.zendarel.utility.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Chart of the wristband's heart rates by day, week or month (the wristband issue gives it its
 * screen). getLinesVales fills the chart fields for a mode from the records between strStartDate
 * and strEndDate; subclasses may plot the values differently.
 */
public class Smart_band_heart_rate_chart extends MainActivity {

	public enum ActionMode {
		DAY_MODE, WEEK_MODE, MONTH_MODE
	}

	// chart fields, filled by getLinesVales
	protected String title = "";
	protected String xAxisName = "";
	protected String color = "";
	protected String linesValue = "";
	protected String xLabel = "";
	protected String yLabel = "";
	protected int maxValue = 180;
	protected int minValue = 60;
	protected int angle = 0;

	// the period shown: "yyyy/MM/dd" dates, and the calendar that walks through it
	protected String strStartDate = "";
	protected String strEndDate = "";
	protected Calendar resultCalendar = Calendar.getInstance();
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	protected TextView dateTv;

	public void getLinesVales(ActionMode mode) {
	}

	public void back() {
		finish();
	}

	public void back(String msg) {
		finish();
	}
}
