/*
 * Stand-in for the sleep analyser of the wristband SDK (com.calrovia.lssleepanalyze_ndk, a native
 * library, libLSSleepAnalyze, with a Java face), which no registry serves. One stretch of a night in one state.
 */
package com.calrovia.lssleepanalyze_ndk;

public class LSSleepStatusData {
	/** Seconds since 1970 (UTC). */
	public long startTime;
	/** Seconds since 1970 (UTC). */
	public long endTime;
	/** Minutes. */
	public int duration;
	public LSSleepStatus status;
}
