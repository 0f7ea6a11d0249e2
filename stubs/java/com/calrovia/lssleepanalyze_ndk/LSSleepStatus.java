/*
 * Stand-in for the sleep analyser of the wristband SDK (com.calrovia.lssleepanalyze_ndk, a native
 * library, libLSSleepAnalyze, with a Java face), which no registry serves. The state of one stretch of a night; the app reads it by ordinal (1 awake,
 * 2 light, 3 deep).
 */
package com.calrovia.lssleepanalyze_ndk;

public enum LSSleepStatus {
	NONE,
	AWAKE,
	LIGHT,
	DEEP
}
