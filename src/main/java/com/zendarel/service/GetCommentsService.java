package com.zendarel.service;

import android.content.Intent;

import com.zendarel.utility.MainService;

/**
 * HistoryRecord.asmx GetComments. In: commentId (int). Out: broadcast iCare_GET_COMMENTS_SERVICE with
 * result and comments (XML with Comments/Comment).
 * Declaration only for now; the meals issue gives it its web call.
 */
public class GetCommentsService extends MainService {

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
