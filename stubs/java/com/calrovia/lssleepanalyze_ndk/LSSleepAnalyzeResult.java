/*
 * Stand-in for the sleep analyser of the wristband SDK (com.calrovia.lssleepanalyze_ndk, a native
 * library, libLSSleepAnalyze, with a Java face), which no registry serves. One night found in the raw values: when it began and ended, the minutes in
 * each state and the stretches in order.
 */
package com.calrovia.lssleepanalyze_ndk;

import java.util.ArrayList;
import java.util.List;

public class LSSleepAnalyzeResult {
	/** Seconds since 1970 (UTC). */
	public long sleepTimeUTC;
	/** Seconds since 1970 (UTC). */
	public long getupTimeUTC;
	public int awakeCount;
	/** Minutes. */
	public int awakeSleepTime;
	/** Minutes. */
	public int deepSleepTime;
	/** Minutes. */
	public int lightSleepTime;
	public List<LSSleepStatusData> sleepStatus = new ArrayList<LSSleepStatusData>();
}
