/*
 * Fetches the signed-in user's plan from a SOAP web service, turns its XML into a MemberPlan and
 * broadcasts a status code together with the plan. onHandleIntent resets the shared mp field and
 * then calls getMemberPlan, which sends the credentials and maps the service's integer reply to a
 * status string. On success, setData parses the plan XML, writes birthday, gender and a weight
 * record through the inherited dbHelper, and then fills mp. The "result" extra is "0" (plan read),
 * "1" (plan unreadable), "2", "4" (no plan, from service code 1 or 4) or "" (call failed or
 * unknown code).
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MemberPlan;
import com.zendarel.utility.MainService;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMemberPlanService extends MainService {

	/**
	 * Created in onCreate and used to post DisplayToast runnables from the request and parsing
	 * code.
	 */
	public Handler mHandler;
    /**
     * Filled by setData and sent as the "data" extra; onHandleIntent replaces it with a blank plan
     * at the start of every request, so a failed request sends zeros and empty strings.
     */
    public MemberPlan mp;
    
    @Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
    
	@Override
    protected void onHandleIntent(Intent intent) {

    	mp = new MemberPlan(0,"","",0,"","",0,0,0,0,0,0,0,0,0,0,0,0,0,"","","","","","","","","","");
    	
        final Intent i = new Intent();
        i.setAction("iCare_GET_MEMBER_PLAN_SERVICE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // getMemberPlan runs while this extra is being built, so mp already holds the parsed plan
        // by the time it is attached on the next line.
        i.putExtra("result", getMemberPlan());
        i.putExtra("data", mp);
    	sendBroadcast(i);
    }

    public String getMemberPlan() {
    	String strResult = "";
    	try {

			/*取得服務資訊*/
			SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberPlan");

			// Property which holds input parameters
			PropertyInfo id = new PropertyInfo();
			id.setName("userAccount");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);
			
			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);

			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			soapEnvelope.bodyOut = request;
			// dotNet makes ksoap2 encode the parameters the way an ASP.NET service expects; the
			// SOAP action passed to call below is the namespace plus the method name.
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(request);
	        // Registers MarshalDate so that date values in this envelope can be serialized and
	        // read back.
	        Marshal dateMarshal = new MarshalDate();
	        dateMarshal.register(soapEnvelope);

			HttpTransportGolden ht = new HttpTransportGolden("https://webservice.example/WebService/Plan.asmx");
        	ht.debug = false;
			ht.call("http://tempuri.org/" + request.getName(), soapEnvelope);
			SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;

	        // A missing or non-numeric result throws here and lands in the outer catch, which
	        // leaves strResult as "".
	        int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetMemberPlanResult").toString());
	        
			Log.i("GetMemberPlanService", "result =" + result);
			
	        switch (result) {
			case 0:
				// success only once the whole plan was read: a plan that cannot be read is 1, which
				// the callers already take as a failure
				try {
					setData(resultsRequestSOAP.getProperty("memberPlan").toString());
					strResult = "0";
				} catch (Exception e) {
					// Reached by what setData does not catch itself, such as a missing element
					// (element() returns null, so getText throws) or a number that does not parse.
					Log.i("GetMemberPlanService", "memberPlan : " + e);
					mHandler.post(new DisplayToast(e.toString()));
					strResult = "1";
				}
				
				break;
			case 1:
			case 4:
				Log.i("GetMemberPlanService", "no memberPlan");
				/*尚未建立形體管理計畫*/
				strResult = "4";
				
				break;
			case 2:
				strResult = "2";
				
				break;
			// Any other code keeps strResult as "", the same value a failed call gives.
			default:
				break;
			}
		} catch (Exception e) {
		}
    	return strResult;
    }
    
	/**
	 * Parses every Table0 row and overwrites mp with each one, so with several rows the last one
	 * wins and each row adds its own weight record. An empty string skips parsing and returns mp
	 * unchanged.
	 */
	private MemberPlan setData(String str) {
    	Document doc;
    	
		try {
			if (!str.equals("")) {
				doc = DocumentHelper.parseText(str);
	
				// 二、直接获得根节点
				Element rootElm = doc.getRootElement();
	
				List<Element> nodes = rootElm.elements("Table0");
				for (Element elm : nodes) {
					String Age = elm.element("Age").getText();
					// an empty age (or its placeholder) leaves the stored birthday
					if(Age.length() > 0 && !Age.equals("anyType{}"))
						dbHelper.updateBirthdayInUserTable(userinfo.getUserName(), CommonFunction.ageToBirthday(Age));
					
					String Gender = elm.element("Gender").getText();
					if(Gender.length() > 0)
						dbHelper.updateGenderInUserTable(userinfo.getUserName(), Gender);
				    
				    String Height = elm.element("Height").getText();
				    String MemberPlanId = GetString(elm.element("MemberPlanId").getText());
				    String StartDate = elm.element("StartDate").getText();
				    String EndDate = elm.element("EndDate").getText();
				    String SportCount = GetString(elm.element("SportCount").getText());
				    String SportOneMin = GetString(elm.element("SportOneMin").getText());
				    String Activity = GetString(elm.element("Activity").getText());
				    String ReducingCalorie = GetString(elm.element("ReducingCalorie").getText());
				    String BreakfastST = elm.element("BreakfristST").getText();
				    String BreakfastET = elm.element("BreakfristET").getText();
				    String LunchST =  elm.element("LunchST").getText();
				    String LunchET = elm.element("LunchET").getText();
				    String DinnerST = elm.element("DinnerST").getText();
				    String DinnerET = elm.element("DinnerET").getText();     
				    String FtWeight = GetString(elm.element("FtWeight").getText());
				    String TgWeight = GetString(elm.element("TgWeight").getText());
				    // Body fat arrives as a fraction and is scaled to percent: "0.25" becomes
				    // "25.0", while a blank or "anyType{}" becomes "0" and then "0.0".
				    String FtBodyFat = String.valueOf(Float.parseFloat(GetString(elm.element("FtBodyFat").getText())) * 100);
				    String TgBodyFat = String.valueOf(Float.parseFloat(GetString(elm.element("TgBodyFat").getText())) * 100);
				    String FtWaistline = GetString(elm.element("FtWaistline").getText());
				    String TgWaistline = GetString(elm.element("TgWaistline").getText());
				    String FtButtocks = GetString(elm.element("FtButtocks").getText());
				    String TgButtocks = GetString(elm.element("TgButtocks").getText());
				    String ForbiddenST = elm.element("ForbiddenST").getText();
				    String ForbiddenET = elm.element("ForbiddenET").getText();
				    String CurWeight = GetString(elm.element("CurWeight").getText());
				    String CurBodyFat = String.valueOf(Float.parseFloat(GetString(elm.element("CurBodyFat").getText())) * 100);
				    String CurWaistline = GetString(elm.element("CurWaistline").getText());
				    String CurButtocks = GetString(elm.element("CurButtocks").getText());
				    
					// 建立體重單日紀錄
				    dbHelper.addBasicWeightRecord(userinfo.getUserName(),CurWeight,CurBodyFat,CurWaistline,CurButtocks,"N");
					    
				    // The database writes for this row are already done at this point, so a parse
				    // failure in the setters below still leaves them stored. Age goes through
				    // GetString here, so a blank or "anyType{}" age becomes 0.
				    mp.setAge(Integer.valueOf(GetString(Age)));
				    mp.setGender(Gender);
				    mp.setHeight(Height);
				    mp.setMemberPlanId(Integer.valueOf(MemberPlanId));
				    mp.setStartDate(StartDate);
				    mp.setEndDate(EndDate);
				    mp.setSportCount(Integer.valueOf(SportCount));
				    mp.setSportOneMin(Integer.valueOf(SportOneMin));
				    mp.setActivity(Integer.valueOf(Activity));
				    mp.setReducingCalorie(Integer.valueOf(ReducingCalorie));
				    mp.setBreakfastST(BreakfastST);
				    mp.setBreakfastET(BreakfastET);
				    mp.setLunchST(LunchST);
				    mp.setLunchET(LunchET);
				    mp.setDinnerST(DinnerST);
				    mp.setDinnerET(DinnerET);
				    // The float values have already passed through GetString, so an empty value
				    // becomes 0 rather than an exception; Height and the meal and forbidden times
				    // are kept as raw text.
				    mp.setFtWeight(Float.parseFloat(FtWeight));
				    mp.setTgWeight(Float.parseFloat(TgWeight));
				    mp.setCurWeight(Float.parseFloat(CurWeight));
				    mp.setFtBodyFat(Float.parseFloat(FtBodyFat));
				    mp.setTgBodyFat(Float.parseFloat(TgBodyFat));
				    mp.setFtWaistline(Float.parseFloat(FtWaistline));
				    mp.setTgWaistline(Float.parseFloat(TgWaistline));
				    mp.setFtButtocks(Float.parseFloat(FtButtocks));
				    mp.setTgButtocks(Float.parseFloat(TgButtocks));
				    mp.setForbiddenST1(ForbiddenST);
				    mp.setForbiddenET2(ForbiddenET);
				}
			}
		} catch (DocumentException e) {
			mHandler.post(new DisplayToast(e.toString()));
		}
	    return mp;
	}
    
    /**
     * Maps the "anyType{}" placeholder and blank or whitespace-only text to "0" so the numeric
     * parses receive a number; any other text is returned unchanged, e.g. "72.5" stays "72.5".
     */
    public String GetString(String str)
   {
	   	if(str.equals("anyType{}") || str.trim().length() == 0)
	   		return "0";
	   	else
	   		return str;
   }
    
    /**
     * Shows its text, suffixed with the service name, as a toast; it is posted through mHandler
     * instead of being shown directly from the request code.
     */
    private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text + " GetMemberPlanService";
		}

		public void run() {
			Toast toast = Toast.makeText(GetMemberPlanService.this, mText,
					2000);
			toast.show();
		}
	}

}
