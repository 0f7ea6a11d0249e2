/*
 * Fetches the shop address with the session's credentials and always broadcasts two non-null
 * strings. The answer is normalised so that an empty server value reaches receivers as "" rather
 * than as ksoap2's placeholder text.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

/**
 * Fetches the shop's address for the logged-in user: Shop.asmx GetShopUrl. Out: broadcast
 * iCare_GetShopUrlService (CATEGORY_DEFAULT) with result ("0" ok, another code from the server, ""
 * when it cannot be reached) and ShopUrl ("" unless result is "0"); neither is ever null, as
 * MyMainPage reads their length.
 */
public class GetShopUrlService extends MainService {

	private static final String TAG = "GetShopUrlService";

	@Override
	protected void onHandleIntent(Intent intent) {

		// Both start as "" and are put on every path, which is what keeps them non-null for
		// receivers.
		String strResult = "";
		String strShopUrl = "";
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject(par.NAMESPACE, par.SHOP_GETSHOPURL_METHOD);

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden ht = new HttpTransportGolden(par.SHOP_URL);
			ht.call(par.SHOP_GETSHOPURL, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;

			// Trimmed so that surrounding whitespace cannot break the equals("0") test.
			strResult = result.getProperty(par.SHOP_GETSHOPURL_METHOD + "Result").toString().trim();
			if (strResult.equals("0")) {
				strShopUrl = result.getProperty("ShopUrl").toString().trim();
				// ksoap2 gives an empty element the text anyType{}, so that text is mapped back to
				// "" instead of being passed on as an address.
				if (strShopUrl.equals("anyType{}")) {
					strShopUrl = "";
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "GetShopUrl : " + e);
		}
		Log.i(TAG, "result = " + strResult + ", ShopUrl = " + strShopUrl);

		Intent i = new Intent();
		i.setAction("iCare_GetShopUrlService");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("result", strResult);
		i.putExtra("ShopUrl", strShopUrl);
		sendBroadcast(i);
	}
}
