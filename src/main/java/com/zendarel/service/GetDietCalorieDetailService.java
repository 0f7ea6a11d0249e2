/*
 * Fetches the calorie breakdown for one diet entry and stores it locally under that dietId. The
 * column list in DatabaseHelper drives both the names of the response properties that are read and
 * the order of the stored values. The broadcast always follows, with -1 when no answer arrived.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

/**
 * HistoryRecord.asmx GetDietCalorieDetail. In: dietId (int); writes the row that
 * DatabaseHelper.getMealCalorieData reads. Out: broadcast iCare_GET_DIET_CALORIE_DETAILSERVICE
 * (exactly so, no underscore before SERVICE) with result.
 */
public class GetDietCalorieDetailService extends MainService {

	private static final String TAG = "GetDietCalorieDetailService";

	@Override
	protected void onHandleIntent(Intent intent) {
		// Read before the try because it serves both as a request parameter and as the database
		// key.
		int dietId = intent.getIntExtra("dietId", -1);
		String strResult = "-1";
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject("http://tempuri.org/", par.HIS_GETDIETCALORIEDETAIL_METHOD);

			PropertyInfo pi = new PropertyInfo();
			pi.setName("userAccount");
			pi.setValue(userinfo.getUserName());
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(userinfo.getUserPwd());
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("dietId");
			pi.setValue(dietId);
			request.addProperty(pi);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden ht = new HttpTransportGolden(par.HIS_URL);
			ht.call(par.HIS_GETDIETCALORIEDETAIL, envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;
			strResult = result.getProperty("GetDietCalorieDetailResult").toString();
			if (strResult.equals("0")) {
				// One value per name in MEAL_CALORIE_COLUMNS, read from the response property of
				// the same name, so the array lines up index by index with that column list.
				String[] values = new String[DatabaseHelper.MEAL_CALORIE_COLUMNS.length];
				for (int j = 0; j < values.length; j++) {
					values[j] = result.getProperty(DatabaseHelper.MEAL_CALORIE_COLUMNS[j]).toString();
				}
				// A property that cannot be read throws before this call, so either every column
				// is stored or none is.
				dbHelper.addMealCalorieData(dietId, values);
			}
		} catch (Exception e) {
			Log.d(TAG, "GetDietCalorieDetail : " + e);
		}
		Intent i = new Intent();
		// Joined, the action reads iCare_GET_DIET_CALORIE_DETAILSERVICE, and receivers have to
		// match that exact string.
		i.setAction("iCare_GET_DIET_CALORIE_DETAIL" + "SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", strResult);
		sendBroadcast(i);
	}
}
