/*
 * Fetches the signed-in user's profile from a remote SOAP service using the inherited userinfo
 * credentials, copies it into a MemberData and broadcasts it with a status string. onHandleIntent
 * creates the md field, getUserInfo fills it, and onHandleIntent then attaches it. On success,
 * getUserInfo also stores the normalized birthday through the inherited dbHelper. Service codes 0,
 * 2 and 4 pass through as strings; any other code, or an exception thrown before a code is set,
 * gives an empty result.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.MemberData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetUserInfoService extends MainService {

	public Handler mHandler;
	public MemberData md;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		md = new MemberData("", "", "", "",  "", "", "", "", "", "", "", "");

		Intent i = new Intent();
		i.setAction("iCare_GET_USER_INFO_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// getUserInfo runs before the next line attaches md, so the broadcast object already
		// carries whatever the response supplied.
		i.putExtra("result", getUserInfo());
		i.putExtra("data", md);

		sendBroadcast(i);
	}

	public String getUserInfo () {
		String strResult = "";
		try {
			SoapObject rpc = new SoapObject("http://tempuri.org/", "GetUserInfo");
			PropertyInfo userAccount = new PropertyInfo();
			userAccount.setName("userAccount");
			userAccount.setValue(userinfo.getUserName());		
			rpc.addProperty(userAccount);

			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			rpc.addProperty(password);			

			SoapSerializationEnvelope envelope = 
					new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.bodyOut = rpc;
			envelope.dotNet = true;	
			envelope.setOutputSoapObject(rpc);

			Marshal dateMarshal = new MarshalDate();
			dateMarshal.register(envelope);

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.webservice.example/WebService/MemberRegister.asmx");				
		
			androidHttpTransport.debug = false;
			
			androidHttpTransport.call("http://tempuri.org/GetUserInfo", envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			// Status 0 fills the full profile, 4 copies only the birthday and 2 copies nothing; a
			// non-numeric status throws and the result stays empty.
			int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetUserInfoResult").toString());
			Log.i("getUserInfoservice", "result =" + result);
			if (result == 0) {
				strResult = "0";
				// The database birthday is written before any member fields, so a later failure in
				// this block still leaves the stored birthday updated and the result at "0".
				dbHelper.updateBirthdayInUserTable(userinfo.getUserName(), BirthdayNormalType(resultsRequestSOAP.getProperty("birthday").toString()));
				md.setAccount(resultsRequestSOAP.getProperty("Username").toString());
				md.setName(resultsRequestSOAP.getPrimitivePropertySafelyAsString("FirstName"));
				md.setNickname(resultsRequestSOAP.getPrimitivePropertySafelyAsString("DisplayName"));
				md.setGender(resultsRequestSOAP.getProperty("isMale").toString());
				// Phone and mail are read in their own try, so a failure here skips only these two
				// fields, and the birthday, area and image below are still filled.
				try {
					md.setPhone(resultsRequestSOAP.getPrimitivePropertySafelyAsString("Cell"));
					md.setEmail(resultsRequestSOAP.getPrimitivePropertySafelyAsString("Mail"));
				} catch (Exception e) {
					
				}
				md.setBirDay(BirthdayNormalType(resultsRequestSOAP.getProperty("birthday").toString()));
				// area section codes start at 1400
				md.setArea(MemberData.getAreaArray()[Integer.parseInt(resultsRequestSOAP.getProperty("add_secCode").toString()) - 1400 ]);
				// The image location is imgProfileUrl followed directly by imgProfileFile, with no
				// separator added.
				String url = resultsRequestSOAP.getProperty("imgProfileUrl").toString();
				url += resultsRequestSOAP.getProperty("imgProfileFile").toString();
				md.setProfileImg(url);
				Log.i("getUserInfoservice", "birthday =" + resultsRequestSOAP.getProperty("birthday").toString());
			}
			else if (result == 4) {
				// Under status 4 only the birthday is copied; if converting it throws, strResult
				// has not yet been set and the result stays empty.
				md.setBirDay(BirthdayNormalType(resultsRequestSOAP.getProperty("birthday").toString()));
				strResult = "4";
			}
			else if (result == 2) {
				strResult = "2";
			}
		} catch (Exception ex) {
			Log.i("getUserInfoservice", "exception =" + ex.toString());
		}	
		return strResult;
	}

	/**
	 * Keeps characters 0-3, 5-6 and 8-9 of the input and joins them with slashes, so
	 * "1985-03-07T00:00:00" becomes "1985/03/07". Input shorter than 10 characters throws
	 * StringIndexOutOfBoundsException, which is caught inside getUserInfo's try.
	 */
	private String BirthdayNormalType(String daytime) {
		String BDType = "";
		BDType += daytime.substring(0, 4);
		BDType += "/";
		BDType += daytime.substring(5, 7);
		BDType += "/";
		BDType += daytime.substring(8, 10);
		
		return BDType;
	}
	
	/**
	 * A Runnable that carries a message and shows it as a toast when posted to a Handler.
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		@Override
		public void run() {
			Toast.makeText(GetUserInfoService.this, mText, 2000).show();
		}
	}
}
