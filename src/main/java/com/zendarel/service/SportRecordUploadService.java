/*
 * Uploads locally stored sport records to a SOAP web service and reports the outcome to the sender
 * by broadcast. onHandleIntent takes the records from the intent and hands them to uploadData. For
 * each record, uploadData loads its nine pictures from dbHelper and sends an add or an update
 * request, chosen by whether the record already has a server id. It then writes the returned id
 * and a cleared update flag back to the database. After the loop, if the last decisive response
 * was a success, getSportPhotoUrl asks for a photo URL for the newest server id and stores it.
 * dbHelper and userinfo are used here without being declared in this class.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.SportRecord;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import java.io.IOException;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;
import org.xmlpull.v1.XmlPullParserException;

import tw.com.lanritro.NewOrEditSportRecord;
import tw.com.lanritro.SportCalendar;
import tw.com.lanritro.ViewSportRecord;

public class SportRecordUploadService extends MainService {
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The sender identifies itself by the toString() of its activity class, which is "class "
        // followed by the full class name, so the comparisons below must use that same form.
        String strFromActivity = intent.getStringExtra("FromActivity");

        Parcelable[] sptdatas = intent.getParcelableArrayExtra("SptDatas");


        // All three recognised senders get the same action; a sender that matches none of them
        // leaves the action unset.
        Intent intentBroadcast = new Intent();
        if (strFromActivity.equals(NewOrEditSportRecord.class.toString())) {
            intentBroadcast.setAction("iCare_UPLOAD_SPORT_RECORD_SERVICE");
        } else if (strFromActivity.equals(SportCalendar.class.toString())) {
            intentBroadcast.setAction("iCare_UPLOAD_SPORT_RECORD_SERVICE");
        } else if (strFromActivity.equals(ViewSportRecord.class.toString())) {
            intentBroadcast.setAction("iCare_UPLOAD_SPORT_RECORD_SERVICE");
        }

        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // uploadData runs to completion before the broadcast, so the boolean "result" extra is
        // final when receivers see it, and it is false whenever an exception escaped the upload.
        intentBroadcast.putExtra("result", uploadData(sptdatas));

        sendBroadcast(intentBroadcast);
    }


    /**
     * Returns true only when three things hold: the loop finished without an exception, the last
     * record that got a 0 or 1 result code got 0, and getSportPhotoUrl returned normally. Records
     * handled before a failure keep their database updates, and records after it are not
     * attempted. An empty array leaves success false, so no request is sent and false is returned.
     */
    public boolean uploadData(Parcelable[] sport) {
        boolean uploaded = false;

        try {
            // success is overwritten per record: code 0 sets it, code 1 clears it, and any other
            // code leaves the value from the previous record.
            boolean success = false;
            for (int i = 0; i < sport.length; i++) {
                //get data
                SportRecord mySpt = (SportRecord) sport[i];

                byte[][] tempImg;
                byte[] img;

                // Each Part call yields an array whose first three slots are the next three
                // pictures, so the three calls fill pictures 1 to 9 in order; a null slot later
                // just means that img property is left out.
                tempImg = dbHelper.getSportPicturesBySportRecordIdPart1(mySpt.getSportRecordId());
                img = tempImg[0];
                mySpt.setBtImg1(img);
                img = tempImg[1];
                mySpt.setBtImg2(img);
                img = tempImg[2];
                mySpt.setBtImg3(img);


                tempImg = dbHelper.getSportPicturesBySportRecordIdPart2(mySpt.getSportRecordId());
                img = tempImg[0];
                mySpt.setBtImg4(img);
                img = tempImg[1];
                mySpt.setBtImg5(img);
                img = tempImg[2];
                mySpt.setBtImg6(img);


                tempImg = dbHelper.getSportPicturesBySportRecordIdPart3(mySpt.getSportRecordId());
                img = tempImg[0];
                mySpt.setBtImg7(img);
                img = tempImg[1];
                mySpt.setBtImg8(img);
                img = tempImg[2];
                mySpt.setBtImg9(img);
                //end get data

                int sportType = Integer.valueOf(mySpt.getSportType());
                int sportMinutes = mySpt.getRunMinutes();
                // Slashes become dashes so the date part matches the dash-separated form the
                // request uses before the seconds check below.
                String recordTime = mySpt.getRecordTime().replace("/", "-");

                //check seconds; append the current second when the time has none
                String[] datetime = recordTime.split(":");
                // Splitting on colons counts the time fields, since the date part has none.
                // "08:30" yields two parts, so ":" plus the current second from GetDateTimeUtil is
                // appended. "08:30:15" yields three and is kept as is. Either way the space
                // between date and time becomes "T".
                if (datetime.length < 3) {
                    GetDateTimeUtil getdatetime = new GetDateTimeUtil();
                    recordTime = recordTime.replace(" ", "T") + ":" + getdatetime.getSecond();
                } else {
                    recordTime = recordTime.replace(" ", "T");
                }

                String distance = mySpt.getdistance();
                int footSteps = mySpt.getfootsteps();
                // If getCalorie returns a fractional value, the cast drops the fraction, so 152.9
                // is sent as 152.
                int calorie = (int) mySpt.getCalorie();
                String autoMeasure = mySpt.getautomeasure();
                String memo = mySpt.getTextRemark();
                // A server id of 0 marks a record the service has not yet accepted. The same test
                // picks the method name here, the SOAP action and the result property name below,
                // so all three must stay in step.
                int sportId = mySpt.getServerId();

                SoapObject request;

                if (sportId == 0) {
                    request = new SoapObject("http://tempuri.org/", "AddRecord");

                } else {
                    request = new SoapObject("http://tempuri.org/", "UpdateRecord");
                }

                // The userinfo credentials go with every request; properties are serialised in the
                // order of the addProperty calls.
                PropertyInfo piId = new PropertyInfo();
                piId.setName("id");
                piId.setValue(userinfo.getUserName());
                request.addProperty(piId);

                PropertyInfo piPassword = new PropertyInfo();
                piPassword.setName("password");
                piPassword.setValue(userinfo.getUserPwd());
                request.addProperty(piPassword);

                PropertyInfo piSportType = new PropertyInfo();
                piSportType.setName("sportType");
                piSportType.setValue(sportType);
                request.addProperty(piSportType);

                PropertyInfo piSportMinutes = new PropertyInfo();
                piSportMinutes.setName("sportMinutes");
                piSportMinutes.setValue(sportMinutes);
                request.addProperty(piSportMinutes);

                PropertyInfo piRecordTime = new PropertyInfo();
                piRecordTime.setName("recordTime");
                piRecordTime.setValue(recordTime);
                request.addProperty(piRecordTime);

                PropertyInfo piDistance = new PropertyInfo();
                piDistance.setName("distance");
                // A missing distance is sent as the string "0" rather than left out of the
                // request.
                if(distance== null){
                	distance = "0";
                }
                piDistance.setValue(distance);
                request.addProperty(piDistance);

                PropertyInfo piFootSteps = new PropertyInfo();
                piFootSteps.setName("footSteps");
                piFootSteps.setValue(footSteps);
                request.addProperty(piFootSteps);

                PropertyInfo piCalorie = new PropertyInfo();
                piCalorie.setName("calorie");
                piCalorie.setValue(calorie);
                request.addProperty(piCalorie);

                PropertyInfo piAutoMeasure = new PropertyInfo();
                piAutoMeasure.setName("autoMeasure");
                piAutoMeasure.setValue(autoMeasure);
                request.addProperty(piAutoMeasure);

                PropertyInfo piMemo = new PropertyInfo();
                piMemo.setName("memo");
                piMemo.setValue(memo);
                request.addProperty(piMemo);

                // Only updates carry sportId, which names the stored record on the service side.
                if(sportId != 0){
                	PropertyInfo piSportId = new PropertyInfo();
                	piSportId.setName("sportId");
                	piSportId.setValue(sportId);
                	request.addProperty(piSportId);
                }
                byte[] testImg;

                // Pictures travel as Base64 text in properties img1 to img9. Empty slots are
                // skipped, so the service may receive any subset, with gaps in the numbering.
                if (mySpt.getBtImg1() != null) {
                    testImg = mySpt.getBtImg1();
                    request.addProperty("img1", Base64.encode(testImg));
                }

                if (mySpt.getBtImg2() != null) {
                    testImg = mySpt.getBtImg2();
                    request.addProperty("img2", Base64.encode(testImg));
                }
                if (mySpt.getBtImg3() != null) {
                    testImg = mySpt.getBtImg3();
                    request.addProperty("img3", Base64.encode(testImg));
                }

                if (mySpt.getBtImg4() != null) {
                    testImg = mySpt.getBtImg4();
                    request.addProperty("img4", Base64.encode(testImg));
                }
                if (mySpt.getBtImg5() != null) {
                    testImg = mySpt.getBtImg5();
                    request.addProperty("img5", Base64.encode(testImg));
                }
                if (mySpt.getBtImg6() != null) {
                    testImg = mySpt.getBtImg6();
                    request.addProperty("img6", Base64.encode(testImg));
                }

                if (mySpt.getBtImg7() != null) {
                    testImg = mySpt.getBtImg7();
                    request.addProperty("img7", Base64.encode(testImg));
                }
                if (mySpt.getBtImg8() != null) {
                    testImg = mySpt.getBtImg8();
                    request.addProperty("img8", Base64.encode(testImg));
                }
                if (mySpt.getBtImg9() != null) {
                    testImg = mySpt.getBtImg9();
                    request.addProperty("img9", Base64.encode(testImg));
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.bodyOut = request;
                // dotNet makes ksoap2 serialise the parameters in the form ASP.NET services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                MarshalDate md = new MarshalDate();
                md.register(envelope);

                HttpTransportGolden ht = new HttpTransportGolden("https://service.example/WebService/Sport.asmx");
                // With debug off, the transport keeps no request or response dumps.
                ht.debug = false;

                int result;
                if (sportId == 0) {
                    ht.call("http://tempuri.org/AddRecord", envelope);
                } else {
                    ht.call("http://tempuri.org/UpdateRecord", envelope);
                }

                // bodyIn holds the parsed response. The cast or Integer.valueOf throws if a fault
                // or a non-numeric code comes back, and the outer catch then ends the whole loop.
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                if (sportId == 0){
                    result = Integer.valueOf(resultsRequestSOAP.getProperty("AddRecordResult").toString());
                    
                } else {
                    result = Integer.valueOf(resultsRequestSOAP.getProperty("UpdateRecordResult").toString());
                    
                }                
                
                Log.i("SportRecordUploadService", String.valueOf(result));

                // Code 0 means accepted. For an add, the response also carries serverId, which is
                // stored on the record so a later upload of it takes the UpdateRecord branch.
                if (result == 0) {
                    if (sportId == 0){
                       //get add response
                       int serverid = Integer.valueOf(resultsRequestSOAP.getProperty("serverId").toString());
                       mySpt.setServerId(serverid);
                       
                    }

                    // Clearing the flag and saving through updateSportRecord is what records the
                    // sync locally; without the save, the new server id would exist only on this
                    // in-memory object.
                    mySpt.setUpdateFlag(0);

                    dbHelper.updateSportRecord(mySpt);

                    success = true;
                } else if (result == 1) {
                    success = false;
                }
            }


            // The photo URL is requested once, for dbHelper.getLatestServerId(), and not once per
            // uploaded record.
            if (success) {
            	
            	getSportPhotoUrl(dbHelper.getLatestServerId());
               
                uploaded = true;
            } else {
                uploaded = false;
            }
        } catch (Exception e) {
        }

        return uploaded;
    }
    
    /**
     * Asks the service for the photo URL of one server record and saves it with dbHelper.setImgUrl
     * when the result code is 0. Network and XML parse errors from the call are logged here, not
     * thrown. A failure while reading the response propagates to uploadData, which then returns
     * false.
     */
    public void getSportPhotoUrl(int serverId){
    	
    	SoapObject request = new SoapObject("http://tempuri.org/", "GetSportPhotoUrl");
	       
	    PropertyInfo piId = new PropertyInfo();
	    piId.setName("id");        
	    piId.setValue(userinfo.getUserName());
	    request.addProperty(piId);
	    
	    PropertyInfo piPassword = new PropertyInfo();
	    piPassword.setName("password");
	    piPassword.setValue(userinfo.getUserPwd());
	    request.addProperty(piPassword);
	    
	    PropertyInfo piSportRecordId = new PropertyInfo();
	    piSportRecordId.setName("sportRecordId");
	    // The id is sent as a decimal string, so 42 becomes "42".
	    piSportRecordId.setValue(Integer.valueOf(serverId).toString());
	    request.addProperty(piSportRecordId);
		       
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);	
		
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		MarshalDate md = new MarshalDate() ;
		md.register(envelope);		
		

		HttpTransportGolden ht = new HttpTransportGolden("https://service.example/WebService/Sport.asmx");
		ht.debug = false;
		
		try {
			ht.call("http://tempuri.org/GetSportPhotoUrl", envelope);
		} catch (IOException e) {
			Log.i("SPORT_GETSPORTPHOTOURL IOException", "error msg is " + e.toString());
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Log.i("SPORT_GETSPORTPHOTOURL XmlPullParserException", "error msg is " + e.toString());
			e.printStackTrace();
		}
				 
		SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;		 		
		int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetSportPhotoUrlResult").toString());
		 		
		
		if(result == 0){
			String photoUrl = resultsRequestSOAP.getProperty("url").toString();
			Log.i("GetSportPhotoUrl", "photoUrl is " + photoUrl);
			
			// Only the URL is passed on; no record id goes with it.
			dbHelper.setImgUrl(photoUrl);
		}
    }

    /**
     * Runnable that shows mText as a short toast. mHandler, created in onCreate, is bound to the
     * thread that ran onCreate, so posting this Runnable to it shows the toast from that thread.
     */
    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        @Override
        public void run() {
            Toast.makeText(SportRecordUploadService.this, mText, Toast.LENGTH_SHORT).show();
        }
    }
}
