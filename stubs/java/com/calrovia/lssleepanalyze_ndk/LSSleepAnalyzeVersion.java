/*
 * Stand-in for the sleep analyser of the wristband SDK (com.calrovia.lssleepanalyze_ndk, a native
 * library, libLSSleepAnalyze, with a Java face), which no registry serves. Which analysis the band's firmware needs.
 */
package com.calrovia.lssleepanalyze_ndk;

public enum LSSleepAnalyzeVersion {
	LSSleepAnalyzeVersion_V1,
	LSSleepAnalyzeVersion_V3
}
