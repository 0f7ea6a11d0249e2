/*
 * Turns glucose records into HTML strings holding one SVG chart: either the values as a line
 * against the type's limit line, or bars of each day's after-meal minus before-meal average. Both
 * charts take their records from getPointsInRange, size the value axis, then draw through a Frame.
 * Frame maps a day offset from start and a value to pixels inside the width and height fixed at
 * construction; page wraps the result. Day offsets come from ItriDateTime.daysUntil, so the time
 * of day never moves a point.
 */
package tw.org.pribeno.www.android.threeheight.businesslogics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import tw.org.pribeno.www.android.threeheight.entities.BloodSugarEntity;
import tw.org.pribeno.www.android.threeheight.views.LabelMode;
import tw.org.pribeno.www.android.utils.ItriDateTime;

/**
 * Builds the glucose charts shown in GLU_chart's WebViews as self-contained HTML pages (inline
 * SVG, no scripts or assets needed). The x axis runs over the whole days from start to end, the y
 * axis is mg/dL. Sizes are in CSS pixels (dp); a size of 0 or less (the view was not measured yet)
 * falls back to the portrait default.
 */
public class BloodSugarChartGenerator
{
	public static final int DEFAULT_HEIGHT = 407;
	public static final int DEFAULT_WIDTH = 280;

	/** Upper normal limit before a meal / on an empty stomach, and after a meal (mg/dL). */
	public static final int LIMIT_FASTING = 100;
	public static final int LIMIT_AFTER_MEAL = 140;

	private static final String COLOR_NORMAL = "#385487";
	private static final String COLOR_HIGH = "#E53935";
	private static final String COLOR_LIMIT = "#FB8C00";
	private static final String COLOR_GRID = "#DDDDDD";
	private static final String COLOR_TEXT = "#333333";

	private final List<BloodSugarEntity> entities;
	private final Context context;
	private final ItriDateTime start, end;
	private final LabelMode labelMode;
	private final int height, width;
	private final String typeId;

	public BloodSugarChartGenerator(List<BloodSugarEntity> entities, Context context, ItriDateTime start,
			ItriDateTime end, LabelMode labelMode, int height, int width, String typeId)
	{
		// Null arguments get defaults: no records, end now, start 13 days before end (14 labelled
		// days), NextDay labels and type "13".
		this.entities = entities != null ? entities : new ArrayList<BloodSugarEntity>();
		this.context = context;
		this.end = end != null ? end : new ItriDateTime();
		this.start = start != null ? start : this.end.addDays(-13);
		this.labelMode = labelMode != null ? labelMode : LabelMode.NextDay;
		this.height = height > 0 ? height : DEFAULT_HEIGHT;
		this.width = width > 0 ? width : DEFAULT_WIDTH;
		this.typeId = typeId != null ? typeId : "13";
	}

	/** The limit line for this chart's type: 140 after a meal ("15"), otherwise 100. */
	public int getLimit()
	{
		// typeId is a string here, while BloodSugarEntity.getTypeId is an int; only "15" gives
		// 140.
		return "15".equals(typeId) ? LIMIT_AFTER_MEAL : LIMIT_FASTING;
	}

	/** The records inside [start, end] (whole days), oldest first. */
	public List<BloodSugarEntity> getPointsInRange()
	{
		List<BloodSugarEntity> result = new ArrayList<BloodSugarEntity>();
		// A record passes when its day offset is 0 to getDayCount inclusive, so both end days
		// count; null records and null times are skipped.
		int days = getDayCount();
		for (BloodSugarEntity e : entities)
		{
			if (e == null || e.getRecordTime() == null)
				continue;
			int d = start.daysUntil(e.getRecordTime());
			if (d >= 0 && d <= days)
				result.add(e);
		}
		// Sorting by full time, not by day, keeps the points within one day in time order;
		// Collections.sort is stable, so equal times keep their list order.
		Collections.sort(result, new Comparator<BloodSugarEntity>()
		{
			public int compare(BloodSugarEntity a, BloodSugarEntity b)
			{
				return a.getRecordTime().compareTo(b.getRecordTime());
			}
		});
		return result;
	}

	/** Line chart of the values over the range, with the type's limit line. */
	public String getHistoryChartScript()
	{
		List<BloodSugarEntity> points = getPointsInRange();
		int limit = getLimit();
		// The axis top is at least 60 above the limit, then is rounded up to a multiple of 50 so
		// the grid ends on it. With limit 100 and no higher reading, 160 becomes 200; a 237
		// reading makes it 250.
		int max = limit + 60;
		for (BloodSugarEntity e : points)
			max = Math.max(max, e.getConsistency());
		max = ((max + 49) / 50) * 50;

		Frame f = new Frame(0, max);
		StringBuilder svg = new StringBuilder();
		f.drawGrid(svg, 50);
		f.drawXLabels(svg);

		int yLimit = f.y(limit);
		// A dashed limit line runs across the plot, with its value right-aligned just above the
		// right end.
		svg.append(String.format(Locale.US,
				"<line x1='%d' y1='%d' x2='%d' y2='%d' stroke='%s' stroke-width='1.5' stroke-dasharray='6,4'/>",
				f.left, yLimit, f.right, yLimit, COLOR_LIMIT));
		svg.append(String.format(Locale.US,
				"<text x='%d' y='%d' font-size='10' fill='%s' text-anchor='end'>%d</text>",
				f.right, yLimit - 3, COLOR_LIMIT, limit));

		if (points.isEmpty())
		{
			svg.append(noData(f));
		}
		else
		{
			StringBuilder line = new StringBuilder();
			StringBuilder dots = new StringBuilder();
			for (BloodSugarEntity e : points)
			{
				// Records on the same day share an x, so the polyline runs vertically between
				// them.
				int x = f.x(start.daysUntil(e.getRecordTime()));
				int y = f.y(e.getConsistency());
				line.append(x).append(',').append(y).append(' ');
				String color = e.getConsistency() >= limit ? COLOR_HIGH : COLOR_NORMAL;
				// The memo is escaped because it is user text placed inside markup; a value equal
				// to the limit is already drawn as high.
				dots.append(String.format(Locale.US,
						"<circle cx='%d' cy='%d' r='3.5' fill='%s'><title>%s %d mg/dL%s</title></circle>",
						x, y, color, e.getRecordTime().format("yyyy/MM/dd"), e.getConsistency(),
						e.getMemo() != null && e.getMemo().length() > 0 ? " " + escape(e.getMemo()) : ""));
			}
			svg.append("<polyline fill='none' stroke='" + COLOR_NORMAL + "' stroke-width='1.5' points='"
					+ line.toString().trim() + "'/>");
			svg.append(dots);
		}
		return page(svg.toString(), "mg/dL");
	}

	/**
	 * Bars of the day's average after-meal value minus its average before-meal value, for the days
	 * that have both.
	 */
	public String getMealBADiffChartScript()
	{
		TreeMap<Integer, int[]> byDay = new TreeMap<Integer, int[]>();	// day -> {sumBefore, nBefore, sumAfter, nAfter}
		// Every in-range record creates its day's entry, but only type 14 (before) and type 15
		// (after) add to the sums.
		for (BloodSugarEntity e : getPointsInRange())
		{
			int day = start.daysUntil(e.getRecordTime());
			int[] acc = byDay.get(day);
			if (acc == null)
			{
				acc = new int[4];
				byDay.put(day, acc);
			}
			if (e.getTypeId() == 14)
			{
				acc[0] += e.getConsistency();
				acc[1]++;
			}
			else if (e.getTypeId() == 15)
			{
				acc[2] += e.getConsistency();
				acc[3]++;
			}
		}
		TreeMap<Integer, Integer> diffs = new TreeMap<Integer, Integer>();
		int maxAbs = 50;
		for (Integer day : byDay.keySet())
		{
			int[] acc = byDay.get(day);
			if (acc[1] > 0 && acc[3] > 0)
			{
				// Averages are taken in float and rounded once, e.g. before readings 100 and 110
				// and an after reading of 150 give 150 - 105 = 45. A day lacking either kind gets
				// no bar.
				int diff = Math.round((float) acc[2] / acc[3] - (float) acc[0] / acc[1]);
				diffs.put(day, diff);
				maxAbs = Math.max(maxAbs, Math.abs(diff));
			}
		}
		// The value is at least 50 and is rounded up to a multiple of 25, so the symmetric grid
		// lands on both ends: 45 gives 50 and 63 gives 75.
		maxAbs = ((maxAbs + 24) / 25) * 25;

		Frame f = new Frame(-maxAbs, maxAbs);
		StringBuilder svg = new StringBuilder();
		f.drawGrid(svg, 25);
		f.drawXLabels(svg);
		int y0 = f.y(0);
		svg.append(String.format(Locale.US, "<line x1='%d' y1='%d' x2='%d' y2='%d' stroke='%s' stroke-width='1'/>",
				f.left, y0, f.right, y0, COLOR_TEXT));
		if (diffs.isEmpty())
		{
			svg.append(noData(f));
		}
		else
		{
			// Each labelled day gets one slot minus a 2 px gap, never thinner than 2 px; at width
			// 280 with 13 days, 236 / 14 - 2 = 14.
			int barW = Math.max(2, (f.right - f.left) / (getDayCount() + 1) - 2);
			for (Integer day : diffs.keySet())
			{
				int diff = diffs.get(day);
				int x = f.x(day);
				int y = f.y(diff);
				// Bars grow up or down from the zero line and are at least 1 px tall, so a zero
				// difference stays visible; a rise of 40 (140 - 100) or more is red.
				svg.append(String.format(Locale.US,
						"<rect x='%d' y='%d' width='%d' height='%d' fill='%s'><title>%s %+d mg/dL</title></rect>",
						x - barW / 2, Math.min(y, y0), barW, Math.max(1, Math.abs(y - y0)),
						diff >= LIMIT_AFTER_MEAL - LIMIT_FASTING ? COLOR_HIGH : COLOR_NORMAL,
						start.addDays(day).format("yyyy/MM/dd"), diff));
			}
		}
		return page(svg.toString(), "mg/dL (after - before)");
	}

	private int getDayCount()
	{
		// The count is at least 1, so Frame.x never divides by zero when end falls on or before
		// start's day.
		return Math.max(1, start.daysUntil(end));
	}

	private String noData(Frame f)
	{
		return String.format(Locale.US,
				"<text x='%d' y='%d' font-size='13' fill='%s' text-anchor='middle'>No records in this period</text>",
				(f.left + f.right) / 2, (f.top + f.bottom) / 2, COLOR_TEXT);
	}

	private String page(String svgBody, String unit)
	{
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset='utf-8'>");
		html.append("<meta name='viewport' content='width=device-width, initial-scale=1'>");
		html.append("<style>body{margin:0;padding:4px;background:#FFFFFF;font-family:sans-serif;}</style>");
		html.append("</head><body>");
		// The SVG size equals its viewBox, so one drawing unit is one CSS pixel; the unit caption
		// sits at the top left.
		html.append(String.format(Locale.US, "<svg xmlns='http://www.w3.org/2000/svg' width='%d' height='%d' viewBox='0 0 %d %d'>",
				width, height, width, height));
		html.append(String.format(Locale.US, "<text x='4' y='12' font-size='10' fill='%s'>%s</text>", COLOR_TEXT, unit));
		html.append(svgBody);
		html.append("</svg></body></html>");
		return html.toString();
	}

	private static String escape(String s)
	{
		// & is replaced first so that the entities added after it are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}

	/** Plot area and value-to-pixel mapping. */
	private class Frame
	{
		/**
		 * The left and bottom margins leave room for the value labels and the rotated day labels.
		 * As an inner class, Frame reads the chart's width, height, start and labelMode.
		 */
		final int left = 34, top = 20, right, bottom;
		final int minValue, maxValue;

		Frame(int minValue, int maxValue)
		{
			// The clamps keep at least 10 px of plot at very small sizes; the defaults 280 x 407
			// give right 270 and bottom 377.
			this.right = Math.max(left + 10, width - 10);
			this.bottom = Math.max(top + 10, height - 30);
			this.minValue = minValue;
			// An empty value range is widened by 1 so y never divides by zero.
			this.maxValue = maxValue > minValue ? maxValue : minValue + 1;
		}

		int x(int day)
		{
			// At default size, day 7 of 13 maps to 34 + round(7 * 236 / 13) = 161.
			return left + Math.round((float) day * (right - left) / getDayCount());
		}

		int y(int value)
		{
			// Larger values sit higher; at default size, 100 on a 0..200 axis maps to 377 -
			// round(178.5) = 198.
			return bottom - Math.round((float) (value - minValue) * (bottom - top) / (maxValue - minValue));
		}

		void drawGrid(StringBuilder svg, int step)
		{
			// The grid starts at minValue, and the callers round the range to a multiple of step,
			// so the last line falls on maxValue.
			for (int v = minValue; v <= maxValue; v += step)
			{
				int y = y(v);
				svg.append(String.format(Locale.US, "<line x1='%d' y1='%d' x2='%d' y2='%d' stroke='%s' stroke-width='1'/>",
						left, y, right, y, COLOR_GRID));
				svg.append(String.format(Locale.US, "<text x='%d' y='%d' font-size='10' fill='%s' text-anchor='end'>%d</text>",
						left - 3, y + 3, COLOR_TEXT, v));
			}
			svg.append(String.format(Locale.US, "<line x1='%d' y1='%d' x2='%d' y2='%d' stroke='%s' stroke-width='1'/>",
					left, top, left, bottom, COLOR_TEXT));
		}

		/** Day labels: every day (every other day past 14 days), every 7 days, or each 1st of a month. */
		void drawXLabels(StringBuilder svg)
		{
			int days = getDayCount();
			for (int d = 0; d <= days; d++)
			{
				ItriDateTime day = start.addDays(d);
				String label = null;
				switch (labelMode)
				{
				case NextDay:
					if (days <= 14 || d % 2 == 0)
						label = day.getMonth() + "/" + day.getDay();
					break;
				case Week:
					if (d % 7 == 0)
						label = day.getMonth() + "/" + day.getDay();
					break;
				case Month:
					// Only days that are the 1st get a label, so a short range inside one month
					// can have none.
					if (day.getDay() == 1)
						label = day.getYear() + "/" + day.getMonth();
					break;
				}
				if (label == null)
					continue;
				int x = x(d);
				svg.append(String.format(Locale.US, "<line x1='%d' y1='%d' x2='%d' y2='%d' stroke='%s' stroke-width='1'/>",
						x, bottom, x, bottom + 4, COLOR_TEXT));
				// Each label ends at its tick and is turned 45 degrees about that point, so long
				// labels fall to the left, below the axis.
				svg.append(String.format(Locale.US,
						"<text x='%d' y='%d' font-size='9' fill='%s' text-anchor='end' transform='rotate(-45 %d %d)'>%s</text>",
						x, bottom + 14, COLOR_TEXT, x, bottom + 14, label));
			}
			svg.append(String.format(Locale.US, "<line x1='%d' y1='%d' x2='%d' y2='%d' stroke='%s' stroke-width='1'/>",
					left, bottom, right, bottom, COLOR_TEXT));
		}
	}
}
