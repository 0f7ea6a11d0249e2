package com.zendarel.service;

import android.content.Intent;

import com.zendarel.utility.MainService;

/**
 * HistoryRecord.asmx GetDietCalorieDetail. In: dietId (int); writes the row that
 * DatabaseHelper.getMealCalorieData reads. Out: broadcast iCare_GET_DIET_CALORIE_DETAILSERVICE
 * (exactly so, no underscore before SERVICE) with result.
 * Declaration only for now; the meals issue gives it its web call.
 */
public class GetDietCalorieDetailService extends MainService {

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
