/*
 * Fetches award information HTML for the signed-in user from a SOAP web service, stores it in the
 * database and broadcasts it. onHandleIntent first checks that a user name and password are both
 * set. getNewAwardInfo then fills the outgoing intent with "infohtml" and "result" before it is
 * broadcast. With no credentials, nothing is broadcast at all.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetNewAwardInfoService extends MainService {

	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {
			/*檢查帳號與密碼是否有輸入*/
			if (userinfo.getUserName() != null
					&& userinfo.getUserPwd() != null
					&& userinfo.getUserName().length() > 0
					&& userinfo.getUserPwd().length() > 0) {

				/*建立服務廣播接收端點用的*/
				final Intent i = new Intent();
				i.setAction("iCare_GET_NEWAWARD_INFO");
				i.addCategory(Intent.CATEGORY_DEFAULT);

				// get new info message
				getNewAwardInfo(i,intent.getStringExtra("ORIENTATION"));

				/*發出廣播至主程式*/
				sendBroadcast(i);
			}
		} catch (Exception ex) {
			String err = ex.getMessage();
		}
	}

	public void getNewAwardInfo(Intent i,String ori) {
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapSerializationEnvelope envelope;
			//設定請求地址
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetNewAwardInfo_v2");

			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);

			//密碼
			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			PropertyInfo language = new PropertyInfo();
			language.setName("language");
			// The language tag comes from the default locale: zh-TW gives "zh-tw", zh-CN gives
			// "zh-cn" and any English locale gives "en-us"; for any other locale the property is
			// added with no value set.
			if ( Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")){
				language.setValue("zh-tw");
			}
			else if ( Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")){
				language.setValue("zh-cn");
			}
			else if(Locale.getDefault().getLanguage().equals("en")){
				language.setValue("en-us");
			}
			request.addProperty(language);
			PropertyInfo version = new PropertyInfo();
			// An ORIENTATION of "PORTRAIT" sends version "a1.2", and any other value sends
			// "smarttv".
			if (ori.equals("PORTRAIT")) {
				version.setName("version");
				version.setValue("a1.2");
				request.addProperty(version);
			}
			else{
				version.setName("version");
				version.setValue("smarttv");
				request.addProperty(version);
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportGolden ht = new HttpTransportGolden("https://webservice.example/WebService/Home.asmx");
			ht.call("http://tempuri.org/" + request.getName(), envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			/*接收網站回傳結果*/
			String infohtml = "";
			String notifyResult = resultsRequestSOAP.getProperty("GetNewAwardInfo_v2Result").toString();
			Log.i("GetNewAwardInfoService", "result =" + notifyResult);
			// infoHtml is read only when the result is "0"; otherwise infohtml stays "" and the
			// code is still sent.
			if (notifyResult.equals("0")) {
				infohtml =  resultsRequestSOAP.getProperty("infoHtml").toString();

				// save info html into user table
				if(infohtml != null && !infohtml.equals("anyType{}") && infohtml.length()>0)
				{
					dbHelper.UpdateHtml(userinfo.getUserName(), "ol_MeAwardHtml", infohtml);
				}
			}
			i.putExtra("infohtml", infohtml);
			i.putExtra("result", notifyResult);
		} catch (Exception e) {
		}
	}

}
