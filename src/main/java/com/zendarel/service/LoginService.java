package com.zendarel.service;

import android.content.Intent;

import com.zendarel.utility.MainService;

/**
 * Authenticate.asmx login. In: name, pwd, optional isRegister. Out: broadcast iCare_GET_LOGIN_SERVICE
 * (CATEGORY_DEFAULT) with result (always a number), name, pwd, isRegister.
 * Declaration only for now; the login issue gives it its web call.
 */
public class LoginService extends MainService {

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
