/*
 * Builds the strings for a heart-rate line chart from stored records and fills the chart fields it
 * inherits: axis labels, series values, a title with average, maximum and minimum, and the y-axis
 * bounds. Day mode plots up to 288 raw samples from the first record. Week and month mode plot one
 * rounded average per calendar day, walking the shared resultCalendar forward and leaving it
 * moved. Missing data becomes "null" (a gap), while zero readings are kept as 0 and pull the
 * minimum to 0. Both back methods relaunch this same class.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import com.zendarel.entity.HeartRateRecord;

import tw.com.wgh3h_SEE.R;

/**
 * Overrides only getLinesValues and the two back methods.
 */
public class Smart_band_heart_rate_chart_draw_zero extends
	Smart_band_heart_rate_chart {
	private String TAG = "Smart_band_heart_rate_chart_draw_zero";

	@Override
	public void getLinesValues(ActionMode mode) {
		// Every output field is reset first, so when no record is found the title stays empty and
		// the 60 to 180 default range is kept.
		title = "";
		// 設定最大值和最小值來補足x軸線與y軸線中間的空白
		maxValue = 180;
		minValue = 60;
		xAxisName = "";
		color = "'#4291F1'";
		String xData = "";
		linesValue = "";
		// Day mode counts single samples in count and total; week and month mode reuse them per
		// day and count days with an average in dateCount and dateTotal.
		int dateCount = 0;
		int dateTotal = 0;
		int total = 0;
		int min = 0, max = 0;
		int count = 0;
		int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
		// Each record has a date and one comma-separated string of readings, fetched for this user
		// between strStartDate and strEndDate.
		HeartRateRecord[] hr = dbHelper
			.getHeartRateDataInTimeIntervalByUserId(String.valueOf(userid),
				strStartDate, strEndDate, "", true);
		switch (mode) {
		case DAY_MODE: {
			angle = 0;
			xLabel = this.getResources().getString(R.string.hour_label);
			yLabel = this.getResources().getString(R.string.heart_rate);
			// 288 samples per day (one every 5 minutes), label every 3 hours
			for (int i = 0; i < 288; i++) {
				// Every 36th slot gets an hour label, i / 12: slot 36 shows '3' and slot 72 shows
				// '6'; all other slots get a blank label.
				if (i % 36 == 0) {
					xAxisName = xAxisName + "'" + String.valueOf(i / 12) + "',";
				} else {
					xAxisName = xAxisName + "' ',";
				}
				// Only the first record is read in day mode.
				if (hr.length > 0) {
					if (!hr[0].getHeartRateValueArray().equals("")) {
						String value[] = hr[0].getHeartRateValueArray()
							.split(",");
						// A shorter value array leaves the remaining slots null, and so does a blank sample.
						if (value.length > i && !value[i].equals("")) {
							// A reading of 0 or -1 is not a valid sample and is kept out of the
							// count, total, maximum and minimum.
							if (Integer.valueOf(value[i]) != 0
								&& Integer.valueOf(value[i]) != -1) {
								xData = xData + value[i] + ",";
								count = count + 1;
								total = total + Integer.valueOf(value[i]);
								// The first valid sample sets both max and min; min stays 0 after a 0 sample.
								if (count == 1) {
									max = Integer.valueOf(value[i]);
									min = ("," + xData).contains(",0,") ? 0 : Integer.valueOf(value[i]);
								} else {
									if (Integer.valueOf(value[i]) > max) {
										max = Integer.valueOf(value[i]);
									}

									if (Integer.valueOf(value[i]) < min) {
										min = Integer.valueOf(value[i]);
									}
								}
							} else if (Integer.valueOf(value[i]) == 0) {
								xData = xData + "0,";
								min = 0;
							} else {
								xData = xData + "null,";
							}
						} else {
							xData = xData + "null,";
						}
					} else {
						xData = xData + "null,";
					}
				} else {
					xData = xData + "null,";
				}
			}

			// Each entry was appended with a trailing comma, so the last one is cut off.
			if (xAxisName.length() > 1) {
				xAxisName = xAxisName
					.substring(0, xAxisName.length() - 1);
			}
			if (xData.length() > 1) {
				linesValue = xData.substring(0, xData.length() - 1);
			}

			if (hr.length > 0) {
				if (!hr[0].getHeartRateValueArray().equals("")) {
					// If no sample was valid, (float) 0 / 0 is NaN and Math.round gives 0.
					title = this.getResources().getString(
						R.string.heart_rate_average)
						+ "="
						+ Math.round((float) total / count)
						+ ", "
						+ this.getResources().getString(
							R.string.heart_rate_maxmum)
						+ "="
						+ max
						+ ", "
						+ this.getResources().getString(
							R.string.heart_rate_minimum) + "=" + min;

					// The range sits 10% beyond the data, with the span rounded down to a multiple
					// of 5: min 62 and max 140 give minValue 55, then (154 - 55) / 5 * 5 = 95, so
					// maxValue is 150.
					minValue = (int) (min * 0.9);
					maxValue = minValue
						+ (((int) (max * 1.1) - minValue) / 5) * 5;
				}
			}
			Log.d(TAG, "DAY_MODE linesValue=" + linesValue + "\nxAxisName="
				+ xAxisName);
			break;
		}
		case WEEK_MODE: {
			angle = -60;
			xLabel = this.getResources().getString(R.string.date);
			yLabel = this.getResources().getString(R.string.heart_rate);
			// 計算出星期一應該要抓幾號的資料
			resultCalendar.add(Calendar.WEEK_OF_YEAR, -1);
			resultCalendar.add(Calendar.DAY_OF_YEAR, 1);
			String startDateInMonday = dateFormat.format(resultCalendar
				.getTime());
			dateTv.setText(startDateInMonday + "~" + strEndDate);
			for (int i = 0; i < 7; i++) {
				String checkDate = dateFormat.format(resultCalendar.getTime());
				Log.d(TAG, "checkDate=" + checkDate);
				// The label uses the second and third '/'-separated parts of the formatted date.
				xAxisName = xAxisName
					+ "'"
					+ checkDate.split("/")[1]
					+ "/"
					+ checkDate.split("/")[2] + "',";
				boolean checkFlag = false;
				// 確認該日期資料是否存在
				for (HeartRateRecord hrRecord : hr) {
					if (hrRecord.getHeartRateDate().equals(checkDate)
						&& !hrRecord.getHeartRateValueArray().equals("")) {
						checkFlag = true;
						String value[] = hrRecord.getHeartRateValueArray()
							.split(",");
						count = 0;
						total = 0;
						Log.d(TAG, "value.length=" + value.length);
						// A day's value is the rounded mean of its readings that are not blank, 0
						// or -1.
						for (int j = 0; j < value.length; j++) {
							if (!value[j].equals("")
								&& Integer.valueOf(value[j]) != 0
								&& Integer.valueOf(value[j]) != -1) {
								count = count + 1;
								total = total + Integer.valueOf(value[j]);
							}
						}
						// If a day has only zeros or -1 readings, total stays 0, so the day is
						// drawn as 0 and the minimum drops to 0.
						if (total > 0) {
							dateCount = dateCount + 1;
							xData = xData
								+ String.valueOf(Math.round((float) total
								/ count)) + ",";
							dateTotal = dateTotal
								+ Math.round((float) total / count);
							if (dateCount == 1) {
								max = Math.round((float) total / count);
								min = ("," + xData).contains(",0,") ? 0 : Math.round((float) total / count);
							} else {
								if (Math.round((float) total / count) > max) {
									max = Math.round((float) total / count);
								}

								if (Math.round((float) total / count) < min) {
									min = Math.round((float) total / count);
								}
							}
						} else {
							xData = xData + "0,";
							min = 0;
						}
						break;
					}
				}
				if (checkFlag == false) {
					xData = xData + "null,";
				}
				resultCalendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			if (xAxisName.length() > 1) {
				xAxisName = xAxisName
					.substring(0, xAxisName.length() - 1);
			}
			if (xData.length() > 1) {
				linesValue = xData.substring(0, xData.length() - 1);
			}

			// Unlike day mode, the title only needs a fetched record; if no day had an average,
			// dateTotal / dateCount is NaN and rounds to 0.
			if (hr.length > 0) {
				title = this.getResources().getString(
					R.string.heart_rate_average)
					+ "="
					+ Math.round((float) dateTotal / dateCount)
					+ ", "
					+ this.getResources().getString(
						R.string.heart_rate_maxmum)
					+ "="
					+ max
					+ ", "
					+ this.getResources().getString(
						R.string.heart_rate_minimum) + "=" + min;
				minValue = (int) (min * 0.9);
				maxValue = minValue
					+ (((int) (max * 1.1) - minValue) / 5) * 5;
			}
			Log.d(TAG, "WEEK_MODE xAxisName=" + xAxisName + "\nlinesValue="
				+ linesValue);
			break;
		}
		case MONTH_MODE: {
			angle = 0;
			xLabel = this.getResources().getString(R.string.date);
			yLabel = this.getResources().getString(R.string.heart_rate);
			// 找出這個月的所有日期
			int daysInMonth = resultCalendar
				.getActualMaximum(Calendar.DAY_OF_MONTH);
			// The array is read only for its length.
			int[] dataArray = new int[daysInMonth];
			// 從日期1開始
			resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
			// 確認資料是否存在並且顯示日期
			for (int i = 0; i < dataArray.length; i++) {
				String checkDate = dateFormat.format(resultCalendar
					.getTime());
				Log.d(TAG, "checkDate=" + checkDate);
				// Only day 1 and multiples of 5 get labels, with the leading zero stripped: "05"
				// becomes '5' and "10" stays '10'.
				if (Integer.valueOf(checkDate.split("/")[2]) % 5 != 0) {
					if (Integer.valueOf(checkDate.split("/")[2]) == 1) {
						xAxisName = xAxisName
							+ "'"
							+ checkDate.split("/")[2].replaceAll("^0", "")
							+ "',";
					} else {
						xAxisName = xAxisName + "' ',";
					}
				} else {
					xAxisName = xAxisName
						+ "'"
						+ checkDate.split("/")[2].replaceAll("^0", "")
						+ "',";
				}
				boolean checkFlag = false;
				// 確認該日期資料是否存在
				for (HeartRateRecord hrRecord : hr) {
					if (hrRecord.getHeartRateDate().equals(checkDate)
						&& !hrRecord.getHeartRateValueArray().equals("")) {
						checkFlag = true;
						String value[] = hrRecord.getHeartRateValueArray()
							.split(",");
						// The averaging is the same as in week mode, with count and total reset
						// for each matched day.
						count = 0;
						total = 0;
						for (int j = 0; j < value.length; j++) {
							if (!value[j].equals("")
								&& Integer.valueOf(value[j]) != 0
								&& Integer.valueOf(value[j]) != -1) {
								count = count + 1;
								total = total + Integer.valueOf(value[j]);
							}
						}

						if (total > 0) {
							dateCount = dateCount + 1;
							xData = xData
								+ String.valueOf(Math.round((float) total
								/ count)) + ",";
							dateTotal = dateTotal
								+ Math.round((float) total / count);

							if (dateCount == 1) {
								max = Math.round((float) total / count);
								min = ("," + xData).contains(",0,") ? 0 : Math.round((float) total / count);
							} else {
								if (Math.round((float) total / count) > max) {
									max = Math.round((float) total / count);
								}

								if (Math.round((float) total / count) < min) {
									min = Math.round((float) total / count);
								}
							}
						} else {
							xData = xData + "0,";
							min = 0;
						}
						break;
					}
				}
				if (checkFlag == false) {
					xData = xData + "null,";
				}
				// After the loop the calendar is on the first day of the next month.
				resultCalendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			if (xAxisName.length() > 1) {
				xAxisName = xAxisName
					.substring(0, xAxisName.length() - 1);
			}
			if (xData.length() > 1) {
				linesValue = xData.substring(0, xData.length() - 1);
			}

			if (hr.length > 0) {
				title = this.getResources().getString(
					R.string.heart_rate_average)
					+ "="
					+ Math.round((float) dateTotal / dateCount)
					+ ", "
					+ this.getResources().getString(
						R.string.heart_rate_maxmum)
					+ "="
					+ max
					+ ", "
					+ this.getResources().getString(
						R.string.heart_rate_minimum) + "=" + min;
				// The bounds use the same formula as day mode, applied to daily averages.
				minValue = (int) (min * 0.9);
				maxValue = minValue
					+ (((int) (max * 1.1) - minValue) / 5) * 5;
			}
			Log.d(TAG, "MONTH_MODE xAxisName=" + xAxisName + "\nlinesValue="
				+ linesValue);
			break;
		}

		}
	}

	@Override
	public void back() {
		// Going back starts a new instance of this same chart class and finishes the current one.
		Intent intent = new Intent();
		intent.setClass(this, Smart_band_heart_rate_chart_draw_zero.class);
		this.startActivity(intent);
		finish();
	}

	@Override
	public void back(String msg) {
		// Same as back(), and also passes msg as the "upload_msg" extra.
		Intent i = new Intent();
		i.setClass(this, Smart_band_heart_rate_chart_draw_zero.class);
		i.putExtra("upload_msg", msg);
		this.startActivity(i);
		finish();
	}
}
