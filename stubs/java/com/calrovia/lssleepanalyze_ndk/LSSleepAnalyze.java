/*
 * Stand-in for the sleep analyser of the wristband SDK (com.calrovia.lssleepanalyze_ndk, a native
 * library, libLSSleepAnalyze, with a Java face), which no registry serves. Finds the nights in a
 * band's raw sleep values: each value is the wearer's movement in one interval, 0xFF where the band
 * has none. Up to DEEP_MAX counts as deep sleep, up to LIGHT_MAX as light, more as awake. A night
 * runs from the first sleeping value to the last one before an awake or empty stretch longer than
 * half an hour, and counts when it holds at least half an hour of sleep. Both versions analyse alike.
 */
package com.calrovia.lssleepanalyze_ndk;

import java.util.ArrayList;

public class LSSleepAnalyze {
	static final int DEEP_MAX = 2;
	static final int LIGHT_MAX = 10;
	private static final int HALF_HOUR = 1800;

	/**
	 * hexData holds two hex digits per value, one value per utcOffset seconds from headUtc on;
	 * timeZoneSeconds is the wearer's offset from UTC. Never null.
	 */
	public static ArrayList<LSSleepAnalyzeResult> dataAnalysis(String hexData, long headUtc, int utcOffset,
			int timeZoneSeconds, LSSleepAnalyzeVersion version) {
		ArrayList<LSSleepAnalyzeResult> nights = new ArrayList<LSSleepAnalyzeResult>();
		int count = hexData.length() / 2;
		int maxGap = HALF_HOUR / utcOffset;
		int i = 0;
		while (i < count) {
			if (state(hexData, i) == LSSleepStatus.AWAKE || state(hexData, i) == LSSleepStatus.NONE) {
				i++;
				continue;
			}
			// a night from i: extend while sleep comes back within maxGap values
			int end = i;
			int j = i + 1;
			while (j < count && j - end <= maxGap) {
				LSSleepStatus s = state(hexData, j);
				if (s == LSSleepStatus.LIGHT || s == LSSleepStatus.DEEP) {
					end = j;
				}
				j++;
			}
			LSSleepAnalyzeResult night = night(hexData, headUtc, utcOffset, i, end);
			if ((night.lightSleepTime + night.deepSleepTime) * 60 >= HALF_HOUR) {
				nights.add(night);
			}
			i = end + 1;
		}
		return nights;
	}

	/** The state of value i; NONE for 0xFF. */
	private static LSSleepStatus state(String hexData, int i) {
		int value = Integer.parseInt(hexData.substring(2 * i, 2 * i + 2), 16);
		if (value == 0xFF) {
			return LSSleepStatus.NONE;
		}
		return value <= DEEP_MAX ? LSSleepStatus.DEEP : value <= LIGHT_MAX ? LSSleepStatus.LIGHT : LSSleepStatus.AWAKE;
	}

	/** The night of values first..last, as stretches of one state each. */
	private static LSSleepAnalyzeResult night(String hexData, long headUtc, int utcOffset, int first, int last) {
		LSSleepAnalyzeResult night = new LSSleepAnalyzeResult();
		night.sleepTimeUTC = headUtc + (long) first * utcOffset;
		night.getupTimeUTC = headUtc + (long) (last + 1) * utcOffset;
		LSSleepStatusData stretch = null;
		for (int i = first; i <= last; i++) {
			LSSleepStatus s = state(hexData, i) == LSSleepStatus.NONE ? LSSleepStatus.AWAKE : state(hexData, i);
			if (stretch == null || stretch.status != s) {
				stretch = new LSSleepStatusData();
				stretch.status = s;
				stretch.startTime = headUtc + (long) i * utcOffset;
				night.sleepStatus.add(stretch);
				if (s == LSSleepStatus.AWAKE) {
					night.awakeCount++;
				}
			}
			stretch.endTime = headUtc + (long) (i + 1) * utcOffset;
			stretch.duration = (int) (stretch.endTime - stretch.startTime) / 60;
			int minutes = utcOffset / 60;
			if (s == LSSleepStatus.AWAKE) {
				night.awakeSleepTime += minutes;
			} else if (s == LSSleepStatus.LIGHT) {
				night.lightSleepTime += minutes;
			} else {
				night.deepSleepTime += minutes;
			}
		}
		return night;
	}
}
