package com.zendarel.service;

import android.content.Intent;

import com.zendarel.utility.MainService;

/**
 * SP.asmx GetServiceProviders_v2. Out: broadcast iCare_GET_SP_SERVICE with result ("0", "2" session,
 * "4" no plan) and infoxml (GetServiceProviders elements).
 * Declaration only for now; the service providers issue gives it its web call.
 */
public class GetSPService extends MainService {

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
