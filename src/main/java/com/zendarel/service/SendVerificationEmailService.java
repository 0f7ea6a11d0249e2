package com.zendarel.service;

import android.content.Intent;

import com.zendarel.utility.MainService;

/**
 * MemberRegister.asmx SendVerificationEmailV2. In: userAccount. Out: broadcast
 * iCare_SEND_VERIFICATION_EMAIL_SERVICE with result ("0" = sent).
 * Declaration only for now; the login issue gives it its web call.
 */
public class SendVerificationEmailService extends MainService {

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
