/*
 * Asks the AddSPCustomer SOAP operation to link a customer id with an SP id for the logged-in
 * user, and broadcasts a boolean ok extra with the outcome. onHandleIntent reads spid and
 * customerid, and applySPService does the round trip. ok is true only when the server code parses
 * to 0; any other code or any exception gives false.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class ApplySPService extends MainService{
	
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();		
		mHandler = new Handler();		
	}	
	@Override
    protected void onHandleIntent(Intent intent) {
		// The intent must carry extras; a missing spid or customerid key reads as 0 from the
		// Bundle.
		int SPID = intent.getExtras().getInt("spid");
		int CustomerID = intent.getExtras().getInt("customerid");
		Intent i = new Intent();
		i.setAction("iCare_Apply_SP_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);			
    	// applySPService takes the customer id first, so the arguments are in the opposite order
    	// from the reads above.
    	i.putExtra("ok", applySPService(CustomerID,SPID));
    	sendBroadcast(i);
	}
	
	public boolean applySPService(int customerid,int spid){
		boolean ok = false;
		try {
	        //得到命名空間NAMESPACE和調用方法的名稱
	        String METHOD_NAME = "AddSPCustomer";
	        String NAMESPACE = "http://tempuri.org/";
	        String SOAP_ACTION =NAMESPACE+METHOD_NAME;
				
	        SoapObject RequestSOAP = new SoapObject(NAMESPACE, METHOD_NAME) ;
			
			PropertyInfo propertyID_c = new PropertyInfo();
			propertyID_c.setName("id");
			propertyID_c.setValue( userinfo.getUserName());  //帳號
			RequestSOAP.addProperty(propertyID_c);	
			
			PropertyInfo propertyPassword_c = new PropertyInfo();
			propertyPassword_c.setName("password");
			propertyPassword_c.setValue( userinfo.getUserPwd());  //密碼
			RequestSOAP.addProperty(propertyPassword_c);
	        
			PropertyInfo propertyCustomerID_c = new PropertyInfo();
			propertyCustomerID_c.setName("CustomerID");
			propertyCustomerID_c.setValue(customerid);
			RequestSOAP.addProperty(propertyCustomerID_c);
			
			PropertyInfo propertySPID_c = new PropertyInfo();
			propertySPID_c.setName("SPID");
			propertySPID_c.setValue(spid);
			RequestSOAP.addProperty(propertySPID_c);						
			
	        SoapSerializationEnvelope envelopeIN = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        
	        envelopeIN.bodyOut = RequestSOAP;
	        // dotNet mode switches ksoap2 to the encoding used by .NET web services.
	        envelopeIN.dotNet = true;
	        envelopeIN.setOutputSoapObject(RequestSOAP);	       
	       
			HttpTransportGolden transport = new HttpTransportGolden("https://service.example/WebService/SP.asmx");
			transport.call(SOAP_ACTION, envelopeIN);
	        SoapObject resultsRequestSOAP = (SoapObject) envelopeIN.bodyIn;
	        // A missing Result property or non-numeric text throws, is caught below and leaves ok
	        // false.
	        int result = Integer.valueOf(resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString());
			if (result == 0){				
				ok = true;
			}else{
				ok = false;
			}					        
		}catch (Exception e) {
		}
		return ok;
	}
	private class DisplayToast implements Runnable
	{
	   String mText;

	   public DisplayToast(String text)
	   {
	      mText = text;
	   }

	   public void run()
	   {
	      Toast.makeText(ApplySPService.this, mText, Toast.LENGTH_SHORT).show();
	   }
	}  
}
