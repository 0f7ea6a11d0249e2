/*
 * Stand-in for the sleep analyser of the wristband SDK (com.calrovia.lssleepanalyze_ndk, a native
 * library, libLSSleepAnalyze, with a Java face), which no registry serves. Finds the nights in a band's raw sleep values. This stand-in finds none yet.
 */
package com.calrovia.lssleepanalyze_ndk;

import java.util.ArrayList;

public class LSSleepAnalyze {

	/**
	 * hexData holds two hex digits per value, one value per utcOffset seconds from headUtc on;
	 * timeZoneSeconds is the wearer's offset from UTC. Never null.
	 */
	public static ArrayList<LSSleepAnalyzeResult> dataAnalysis(String hexData, long headUtc, int utcOffset,
			int timeZoneSeconds, LSSleepAnalyzeVersion version) {
		return new ArrayList<LSSleepAnalyzeResult>();
	}
}
