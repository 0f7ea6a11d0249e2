/*
 * Looks up a member's gender and area from a remote SOAP service, using the name and birthday of
 * the first MemberData passed in the intent, and broadcasts the outcome. onHandleIntent resets the
 * shared mdfrom101 field, and GetUserInfo fills it from the response. The same object is then
 * attached to the broadcast together with the result code. The result extra is "0" only when the
 * service reports success; every other status, and any thrown exception, yields an empty string.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import com.zendarel.entity.MemberData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetUserInfoBy101GroupMemberService extends MainService {
	public Handler mHandler;
	public MemberData mdfrom101;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("GetUserInfoBy101GroupMemberService", "enter onHandleIntent");
		String actionStr = "iCare_GET_USER_INFO_BY101GROUPMEMBER_SERVICE";
		// A new blank member is made for each intent, so fields from an earlier lookup never reach
		// this broadcast; it must exist before GetUserInfo runs because that method writes into
		// it.
		mdfrom101 = new  MemberData("", "", "", "", "", "", "", "", "","", "", "");
		Parcelable[] memberData =  intent.getParcelableArrayExtra("MemberData");
		
		Intent i = new Intent();
		i.setAction(actionStr);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// GetUserInfo is evaluated here, before the next line attaches mdfrom101, so the attached
		// object already holds any gender and area read from the response.
		i.putExtra("result", GetUserInfo(memberData));
		i.putExtra("data", mdfrom101);

		sendBroadcast(i);
	}

	public String GetUserInfo(Parcelable[] memberData) {
		Log.i("GetUserInfoBy101GroupMemberService", "enter GetUserInfo");
		String strResult = "";
		try {

			// Only the first array element is used; a null or empty array, or an element that is
			// not a MemberData, throws here and the method returns an empty string.
			MemberData me = (MemberData) memberData[0];
			
			SoapObject rpc = new SoapObject("http://tempuri.org/", "GetUserInfoBy101GroupMember");

			PropertyInfo CheckCode = new PropertyInfo();
			CheckCode.setName("CheckCode");
			CheckCode.setValue("YOUR_CHECK_CODE");
			rpc.addProperty(CheckCode);

			PropertyInfo FirstName = new PropertyInfo();
			FirstName.setName("FirstName");
			FirstName.setValue(me.getName());
			rpc.addProperty(FirstName);

			PropertyInfo Birthday = new PropertyInfo();
			Birthday.setName("Birthday");
			Birthday.setValue(me.getBirDayforWS());
			rpc.addProperty(Birthday);

			SoapSerializationEnvelope envelope = 
					new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.bodyOut = rpc;
			envelope.dotNet = true;	
			envelope.setOutputSoapObject(rpc);

			Marshal dateMarshal = new MarshalDate();
			dateMarshal.register(envelope);

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.webservice.example/WebService/MemberRegister.asmx");				
		
			androidHttpTransport.debug = false;
			
			androidHttpTransport.call("http://tempuri.org/GetUserInfoBy101GroupMember", envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			
			// The call's status code; any value other than 0 leaves strResult empty and mdfrom101
			// blank, and a non-numeric value throws with the same effect.
			int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetUserInfoBy101GroupMemberResult").toString());
			Log.i("GetUserInfo", "result =" + result);
			if (result == 0)
			{
				// strResult becomes "0" before the fields are read, so if the area lookup below
				// throws, the broadcast still says "0" with gender set and area left blank.
				strResult = "0";
				mdfrom101.setGender(resultsRequestSOAP.getProperty("isMale").toString());
				Log.i("GetUserInfo", "Gender =" + resultsRequestSOAP.getProperty("isMale").toString());
				// area section codes start at 1400
				mdfrom101.setArea(MemberData.getAreaArray()[Integer.parseInt(resultsRequestSOAP.getProperty("Add_secCode").toString()) - 1400 ]);
				// The area lookup is repeated only for the log; for example, an Add_secCode of
				// 1403 picks index 3 of the area array.
				Log.i("GetUserInfo", "Area =" + MemberData.getAreaArray()[Integer.parseInt(resultsRequestSOAP.getProperty("Add_secCode").toString()) - 1400 ]);	
			}
		
		} catch (Exception ex) {
		}
		return strResult;

	}


}
