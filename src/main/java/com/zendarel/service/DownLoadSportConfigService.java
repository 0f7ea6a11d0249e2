/*
 * Fetches the step target and reminder settings with the session's credentials. When the server
 * reports success and sends a numeric target, it replaces the user's one local settings row. The
 * broadcast is sent on every path, and its result is -1 when no answer arrived.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.SportConfig;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

/**
 * Downloads the user's sport settings (the daily step target) from HistoryRecord.asmx
 * GetSportConfigRecord into the local database, then broadcasts iCare_DOWN_LOAD_SPORT_CONFIG_SERVICE
 * with the String extra "result" ("0" = done; the server keeps no settings when its fields are empty).
 */
public class DownLoadSportConfigService extends MainService {

	private static final String TAG = "DownLoadSportConfigService";

	@Override
	protected void onHandleIntent(Intent intent) {
		// Stays -1 when the call throws, so receivers can tell "no answer" apart from the server's
		// codes.
		String strResult = "-1";
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject("http://tempuri.org/", par.HIS_GETSPORTCONFIG_METHOD);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());
			request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(userinfo.getUserPwd());
			request.addProperty(pi);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden ht = new HttpTransportGolden(par.HIS_URL);
			// The URL and SOAP action both come from SoHappyParameter; the action has to match the
			// method name used for the request above.
			ht.call(par.HIS_GETSPORTCONFIG, envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;
			strResult = result.getProperty("GetSportConfigRecordResult").toString();
			String target = result.getProperty("targetFootSteps").toString();
			// An empty target fails the digit check, so the local settings stay untouched when the
			// server holds none, even though result still reports "0".
			if (strResult.equals("0") && target.matches("\\d+")) {
				int userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
				// Deleting before adding keeps at most one settings row per user id.
				dbHelper.deleteSportConfigByUserId(userId);
				dbHelper.addSportConfig(new SportConfig(userId, Integer.parseInt(target),
						Integer.parseInt(result.getProperty("remindInterval").toString()),
						result.getProperty("remindStartTime").toString(), result.getProperty("remindEndTime").toString(),
						result.getProperty("remindLEDStatus").toString(), result.getProperty("remindShockStatus").toString(),
						result.getProperty("continuousMeasureStatus").toString(),
						result.getProperty("configTime").toString()));
			}
		} catch (Exception e) {
			Log.d(TAG, "GetSportConfigRecord : " + e);
		}
		Intent i = new Intent();
		i.setAction("iCare_DOWN_LOAD_SPORT_CONFIG_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", strResult);
		sendBroadcast(i);
	}
}
