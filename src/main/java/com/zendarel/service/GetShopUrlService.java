package com.zendarel.service;

import android.content.Intent;

import com.zendarel.utility.MainService;

/**
 * Shop.asmx GetShopUrl. Out: broadcast iCare_GetShopUrlService with result and ShopUrl.
 * Declaration only for now; the service providers issue gives it its web call.
 */
public class GetShopUrlService extends MainService {

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
