/*
 * onHandleIntent walks the pending meal rows and calls upload for each one, stopping at the first
 * answer that is not "0". upload builds each request from fixed column positions of the row and
 * updates that row itself on success. The broadcast count comes from a new query made after the
 * loop.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

/**
 * Diet.asmx UploadMealV4: uploads the user's meals not uploaded yet, one call each, and keeps the
 * DietId that the server gives. Out: broadcast iCare_UPLOAD_MEAL_RECORD_SERVICE with result (of the
 * last call; "0" when nothing was left) and count (how many are still not uploaded).
 */
public class UploadMealRecordService extends MainService {

	private static final String TAG = "UploadMealRecordService";

	@Override
	protected void onHandleIntent(Intent intent) {
		// Starts at "0", so an empty list reports success without any call.
		String strResult = "0";
		List<String[]> meals = dbHelper.getMealRecords(userinfo.getUserName(), true);
		for (String[] meal : meals) {
			strResult = upload(meal);
			// Stops at the first failure: with three meals where the second answers "2", the third
			// is not tried and the result is "2".
			if (!strResult.equals("0")) {
				break;
			}
		}
		Intent i = new Intent();
		i.setAction("iCare_UPLOAD_MEAL_RECORD_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", strResult);
		// The count is taken from a new query after the uploads, not from meals.
		i.putExtra("count", dbHelper.getMealRecords(userinfo.getUserName(), true).size());
		sendBroadcast(i);
	}

	/** meal: { _id, DietId, MealType, RecordTime "yyyy/MM/dd HH:mm", Content, Note, … }. */
	private String upload(String[] meal) {
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject("http://tempuri.org/", par.DIET_UPLOADMEALRECORD_METHOD);
			String[][] fields = { { "id", userinfo.getUserName() }, { "password", userinfo.getUserPwd() },
					{ "mealType", meal[2] }, { "content", meal[4] }, { "note", meal[5] } };
			for (String[] field : fields) {
				PropertyInfo pi = new PropertyInfo();
				pi.setName(field[0]);
				pi.setValue(field[1]);
				request.addProperty(pi);
			}
			PropertyInfo pi = new PropertyInfo();
			pi.setName("mealTime");
			// The time is parsed with the default locale; text not in the "yyyy/MM/dd HH:mm" form
			// throws ParseException, and the row then yields "-1".
			pi.setValue(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(meal[3]));
			request.addProperty(pi);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// Needed because mealTime is a java.util.Date, which the envelope cannot write without
			// MarshalDate.
			new MarshalDate().register(envelope);

			HttpTransportGolden ht = new HttpTransportGolden(par.DIET_URL);
			ht.call(par.DIET_UPLOADMEALRECORD, envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;
			String strResult = result.getProperty("UploadMealV4Result").toString();
			if (strResult.equals("0")) {
				// meal[0] is the local row id; dietId comes back as a separate property of the
				// answer.
				dbHelper.updateMealRecordUploaded(meal[0], result.getProperty("dietId").toString());
			}
			return strResult;
		} catch (Exception e) {
			Log.d(TAG, "UploadMealV4 : " + e);
			// "-1" marks an exception here, so the loop above stops.
			return "-1";
		}
	}
}
