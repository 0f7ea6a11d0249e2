/*
 * Uploads locally stored temperature records to a SOAP web service and marks each accepted record
 * as uploaded in the local database. onHandleIntent reads the user id, password and a list of
 * records from the incoming intent. It passes them to the list form of uploadData and broadcasts
 * the returned result code under the action the caller supplied. Each record becomes one
 * AddRecordV2 call when its server id is -1 and one UpdateRecordV2 call otherwise. A server result
 * of "0" is what triggers the local database update, and both uploadData forms return "1" when any
 * step throws.
 */
package com.meldarix.temperature.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class UpdateTemperatureRecordService extends TemperatureService {

    private static final String TAG = "UpdateTemperatureRecordService";
    public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The FROM_ACTIVITY extra becomes the broadcast action, so the reply reaches whichever
        // receiver registered for that action.
        String action = intent.getStringExtra(BaseActivity.FROM_ACTIVITY);
        String id = intent.getStringExtra(BaseActivity.ID);
        String password = intent.getStringExtra(BaseActivity.PASSWORD);
        ArrayList<TemperatureRecordDataEntity> synchArrayList = intent.getParcelableArrayListExtra(BaseActivity.TEMPERATURE_ENTITY_LIST);
        intent.getIntExtra(BaseActivity.RECORD_ID, 0);

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(action);
        // Once the intent carries a category, only receivers whose filter declares
        // CATEGORY_DEFAULT will match it.
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The upload runs inside this call, so the broadcast goes out only after every record has
        // been sent or an exception has ended the loop. The extra holds the last record's result
        // code, an empty string for an empty list, or "1" on failure.
        broadcastIntent.putExtra("result", uploadData(id, password, synchArrayList));
        sendBroadcast(broadcastIntent);
    }


    /**
     * Uploads the one stored record with the given local record id and returns the server's result
     * code as text, where "0" means accepted. The record is read from the local database first,
     * not taken from the caller.
     */
    public String uploadData(String customer_id, String customer_password, int id_record) {
        try {
            String resultsResult;

            TemperatureRecordDataSource dataSource = new TemperatureRecordDataSource(getApplicationContext());
            TemperatureRecordDataEntity entity = dataSource.getTemperatureRecordByRecordId(id_record);

            // Add new record, -1 means record have not uploaded before
            String METHOD_NAME;
            SoapObject request;
            // For AddRecordV2 this method sends empty MacAddress and DeviceType values, while the
            // list form sends the entity's own values.
            if (entity.getServerId() == -1) {
                request = new SoapObject("http://tempuri.org/", METHOD_NAME = "AddRecordV2");

                PropertyInfo macAddress = new PropertyInfo();
                macAddress.setName("MacAddress");
                macAddress.setValue("");
                request.addProperty(macAddress);

                PropertyInfo deviceType = new PropertyInfo();
                deviceType.setName("DeviceType");
                deviceType.setValue("");
                request.addProperty(deviceType);
            } else { // update existing record
                request = new SoapObject("http://tempuri.org/", METHOD_NAME = "UpdateRecordV2");

                // put server id to request
                PropertyInfo serverId = new PropertyInfo();
                serverId.setName("serverId");
                serverId.setValue(String.valueOf(entity.getServerId()));
                request.addProperty(serverId);
            }

            PropertyInfo id = new PropertyInfo();
            id.setName("id");
            id.setValue(customer_id);
            request.addProperty(id); //store ID

            PropertyInfo passWord = new PropertyInfo();
            passWord.setName("password");
            passWord.setValue(customer_password);
            request.addProperty(passWord); //store password

            PropertyInfo recordTime = new PropertyInfo();
            recordTime.setName("recordTime");
            // Every space becomes T and every slash a dash, so a stored time shaped yyyy/MM/dd
            // HH:mm:ss is sent as yyyy-MM-ddTHH:mm:ss.
            recordTime.setValue(entity.getRecordTime().replace(" ", "T").replace("/", "-"));
            request.addProperty(recordTime); //store Time

            PropertyInfo degrees = new PropertyInfo();
            degrees.setName("Degrees");
            // The value is sent with one decimal place and a point in any locale, so 36.5 stays
            // "36.5" and 37 becomes "37.0".
            degrees.setValue(String.format(Locale.US, "%2.1f", Float.valueOf(entity.getValue())));
            request.addProperty(degrees);

            PropertyInfo measureType = new PropertyInfo();
            measureType.setName("MeasureType");
            measureType.setValue(String.valueOf(entity.getLocation()));
            request.addProperty(measureType);

            PropertyInfo measureUnit = new PropertyInfo();
            measureUnit.setName("MeasureUnit");
            measureUnit.setValue(String.valueOf(entity.getUnit()));
            request.addProperty(measureUnit);

            PropertyInfo autoMeasure = new PropertyInfo();
            autoMeasure.setName("autoMeasure");
            // Records uploaded through this method are always flagged "N", whether added or
            // updated.
            autoMeasure.setValue("N");
            request.addProperty(autoMeasure);

            PropertyInfo memo = new PropertyInfo();
            memo.setName("memo");
            memo.setValue(entity.getMemo());
            request.addProperty(memo);

            // The request is wrapped in a SOAP 1.1 envelope with the dotNet flag set, and
            // MarshalDate is registered so that date values can be serialised.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            Marshal date = new MarshalDate();
            date.register(envelope);

            Temperature_HttpTransportGolden androidhttpTransport = new Temperature_HttpTransportGolden(pars.TEMPERATURE_URL);
            androidhttpTransport.debug = false; // need this only while developing

            // The SOAP action and the method name come from the same server id test, so the action
            // always names the method built above.
            if (entity.getServerId() == -1)
                androidhttpTransport.call("http://tempuri.org/AddRecordV2", envelope);
            else
                androidhttpTransport.call("http://tempuri.org/UpdateRecordV2", envelope);

            final SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            // The response property is named after the method, for example AddRecordV2Result,
            // which is why METHOD_NAME is assigned in both branches.
            resultsResult = resultsRequestSOAP.getProperty(METHOD_NAME + "Result").toString();

            // get the server id
            int serverId;
            if (entity.getServerId() == -1) {
                // A new record's server id comes back in the serverId property. If it is not an
                // integer, parseInt throws before the database is touched and the method returns
                // "1".
                serverId = Integer.parseInt(resultsRequestSOAP.getProperty("serverId").toString());
                // set record's status to A if we add record
                entity.setStatus("A");
            } else {
                serverId = entity.getServerId();
                // set record's status to U if we update
                entity.setStatus("U");
            }

            // see if upload worked
            if (resultsResult.equals("0")) {
                // set uploaded state in local db
                TemperatureRecordDataSource tempDs = new TemperatureRecordDataSource(getApplicationContext());
                // This is reached only for result "0". It passes the local id, the server id found
                // above and 0 to the local data source.
                tempDs.updateTemperatureRecordServerID(entity.getId(), serverId, 0);
            }

            return resultsResult;
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        // Reached only when an exception was caught, and the caller cannot tell this "1" from a
        // "1" sent by the server.
        return "1";
    }


    /**
     * Sends each record in the list, in order, as its own SOAP call and returns the result code of
     * the last one; an empty list returns an empty string. The entities are used as passed in, not
     * reloaded from the database, and unlike the single-record form their status is not changed.
     */
    public String uploadData(String customer_id, String customer_password, ArrayList<TemperatureRecordDataEntity> synchArrayList) {
        try {
            // This value is reassigned in both branches for every record, so no server id carries
            // over from one record to the next.
            int serverId = -1;
            String resultsResult = "";
            for (int i = 0; i < synchArrayList.size(); i++) {
                TemperatureRecordDataEntity entity = synchArrayList.get(i);

                // Add new record, -1 means record have not uploaded before
                String METHOD_NAME;
                SoapObject request;
                // New records send the entity's own MacAddress, DeviceType and auto flag, while
                // updates always send autoMeasure "N".
                if (entity.getServerId() == -1) {
                    request = new SoapObject("http://tempuri.org/", METHOD_NAME = "AddRecordV2");

                    PropertyInfo macAddress = new PropertyInfo();
                    macAddress.setName("MacAddress");
                    macAddress.setValue(entity.getMacAddress());
                    request.addProperty(macAddress);

                    PropertyInfo deviceType = new PropertyInfo();
                    deviceType.setName("DeviceType");
                    deviceType.setValue(entity.getDeviceType());
                    request.addProperty(deviceType);

                    PropertyInfo autoMeasure = new PropertyInfo();
                    autoMeasure.setName("autoMeasure");
                    autoMeasure.setValue(entity.getAuto());
                    request.addProperty(autoMeasure);
                } else { // update existing record
                    request = new SoapObject("http://tempuri.org/", METHOD_NAME = "UpdateRecordV2");

                    // put server id to request
                    PropertyInfo serverIdPro = new PropertyInfo();
                    serverIdPro.setName("serverId");
                    serverIdPro.setValue(String.valueOf(entity.getServerId()));
                    request.addProperty(serverIdPro);

                    PropertyInfo autoMeasure = new PropertyInfo();
                    autoMeasure.setName("autoMeasure");
                    autoMeasure.setValue("N");
                    request.addProperty(autoMeasure);
                }

                PropertyInfo id = new PropertyInfo();
                id.setName("id");
                id.setValue(customer_id);
                request.addProperty(id); //store ID

                PropertyInfo passWord = new PropertyInfo();
                passWord.setName("password");
                passWord.setValue(customer_password);
                request.addProperty(passWord); //store password

                PropertyInfo recordTime = new PropertyInfo();
                recordTime.setName("recordTime");
                recordTime.setValue(entity.getRecordTime().replace(" ", "T").replace("/", "-"));
                request.addProperty(recordTime); //store Time

                PropertyInfo degrees = new PropertyInfo();
                degrees.setName("Degrees");
                // This uses the same fixed one-decimal, US-locale format as the single-record
                // form, so 37 is sent as "37.0".
                degrees.setValue(String.format(Locale.US, "%2.1f", Float.valueOf(entity.getValue())));
                request.addProperty(degrees);

                PropertyInfo measureType = new PropertyInfo();
                measureType.setName("MeasureType");
                measureType.setValue(String.valueOf(entity.getLocation()));
                request.addProperty(measureType);

                PropertyInfo measureUnit = new PropertyInfo();
                measureUnit.setName("MeasureUnit");
                measureUnit.setValue(String.valueOf(entity.getUnit()));
                request.addProperty(measureUnit);

                PropertyInfo memo = new PropertyInfo();
                memo.setName("memo");
                memo.setValue(entity.getMemo());
                request.addProperty(memo);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                Marshal date = new MarshalDate();
                date.register(envelope);

                Temperature_HttpTransportGolden androidhttpTransport = new Temperature_HttpTransportGolden(pars.TEMPERATURE_URL);
                androidhttpTransport.debug = false; // need this only while developing

                if (entity.getServerId() == -1)
                    androidhttpTransport.call("http://tempuri.org/AddRecordV2", envelope);
                else
                    androidhttpTransport.call("http://tempuri.org/UpdateRecordV2", envelope);

                final SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                // The result is overwritten for every record, so an earlier failure code is lost
                // if a later record succeeds.
                resultsResult = resultsRequestSOAP.getProperty(METHOD_NAME + "Result").toString();

                // get the server id
                if (entity.getServerId() == -1) {
                    serverId = Integer.parseInt(resultsRequestSOAP.getProperty("serverId").toString());
                } else {
                    serverId = entity.getServerId();
                }

                // see if upload worked
                if (resultsResult.equals("0")) {
                    // set uploaded state in local db
                    TemperatureRecordDataSource tempDs = new TemperatureRecordDataSource(getApplicationContext());
                    // Success is recorded per record as soon as its call returns "0", so earlier
                    // records stay marked even if a later one fails.
                    tempDs.updateTemperatureRecordServerID(entity.getId(), serverId, 0);
                }
            }
            return resultsResult;
        } catch (Exception e) {
            // An exception stops the loop at the failing record, and the records after it are not
            // sent. Records sent before it keep their local updates, and the method returns "1".
            e.printStackTrace();
        }
        return "1";
    }
}
