/*
 * Chooses which day offsets get an x-axis label in BloodSugarChartGenerator's drawXLabels.
 */
package tw.org.pribeno.www.android.threeheight.views;

/**
 * How the x axis of a chart is labelled: every day (NextDay, for 14 days), once a week (Week,
 * for a month) or once a month (Month, for 3 and 6 months).
 */
public enum LabelMode
{
	NextDay, Week, Month
}
