/*
 * Fetches the news list for the signed-in user from a SOAP web service and broadcasts it.
 * callService sends the credentials and a language tag, adds the service's jsonNews text to the
 * outgoing intent and returns the result code. onHandleIntent attaches that code as "result". Any
 * failure before the code is read leaves it as "".
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetNewsListService extends MainService {

	public Handler mHandler;
	public String strMessage;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Intent i = new Intent();
		i.setAction("iCare_GETNEWSLISTSERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// callService adds "jsonNews" to i while this extra is being built.
		i.putExtra("result", callService(i));

		sendBroadcast(i);
	}

	public String callService(Intent intent) {

		String strResult = "";
		try {

			/*取得服務資訊*/
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetNewsList");

			// Property which holds input parameters
			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);
			String strlang = "en-us";
			// The tag is chosen by country alone: TW gives "zh-tw", CN gives "zh-cn", and every
			// other country, including none, gives "en-us".
			if (this.getResources().getConfiguration().locale.getCountry().equals("TW"))
				strlang = "zh-tw";
			else if (this.getResources().getConfiguration().locale.getCountry().equals("CN"))
				strlang = "zh-cn";
			PropertyInfo language = new PropertyInfo();
			language.setName("language");
			language.setValue(strlang);
			request.addProperty(language);
			// end of get webservice value

			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			soapEnvelope.bodyOut = request;
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(request);
			Marshal dateMarshal = new MarshalDate();
			dateMarshal.register(soapEnvelope);

			HttpTransportGolden ht = new HttpTransportGolden("https://webservice.example/WebService/Home.asmx");
        	ht.debug = false;
			ht.call("http://tempuri.org/" + request.getName(), soapEnvelope);
			SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;

			/*取得服務資訊*/
			strResult = resultsRequestSOAP.getProperty("GetNewsListResult")
					.toString();
			String jsonData="";
			jsonData=resultsRequestSOAP.getProperty("jsonNews").toString();
			intent.putExtra("jsonNews",jsonData);
		} catch (Exception e) {
		}
		return strResult;
	}
}
