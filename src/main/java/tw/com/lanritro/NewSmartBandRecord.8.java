package tw.com.lanritro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.SleepRecord;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AddHRMSmartWristbandService;
import com.zendarel.service.DeleteHRMSmartWristbandService;
import com.zendarel.utility.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.wgh3h_SEE.R;

/**
 * Band records shown on three ViewPager pages, with QR pairing, device results and uploads.
 */
@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener {
	private String TAG = NewSmartBandRecord.class.getSimpleName();
    public static final String AddHRMSmartWristbandService = "iCare_ADD_HRM_SMART_WRISTBAND_SERVICE";
    /**
     * Current ViewPager page: 0 sport, 1 sleep, 2 heart rate.
     */
    private int new_point = 0;
    private ViewPager mViewPager;
    private AlertDialog alertDialog;
    public UserInfo userinfo;
    public static final String DeleteHRMSmartWristbandService = "iCare_DELETE_HRM_SMART_WRISTBAND_SERVICE";
    private ProgressDialog progressDialog;
    private boolean bt_or_share;
    private List<Pedometer_Object> PedometerDataArray;
    private int typeMode;
    /**
     * 0 lets setView show the upload-result dialog once. setView then sets it to -1.
     */
    private int uploadResult;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private LsDeviceInfo device_out;

    /**
     * Results are dispatched by request code: 1 carries a scanned MAC, 0 Bluetooth enabling, 2
     * location settings, 3 notification access.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "get requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            if(requestCode==1)
            {
                String MacAddress = data.getExtras().getString("MacAddress");
                String FirmwareVersion = "";
                // A 17-character value is read as "mac,firmware": a 12-character MAC, a comma and
                // a 4-character firmware code, as showQrDialog encodes it (12 + 1 + 4 = 17). Any
                // other length is kept whole as the MAC, with no firmware part.
                if(MacAddress.length() == 17)
                {
                    FirmwareVersion = MacAddress.split(",")[1];
                    MacAddress = MacAddress.split(",")[0];
                }

                // When no firmware code was given, A882 is assumed. The QR dialog label uses the
                // same default.
                if(FirmwareVersion.equals(""))
                    FirmwareVersion = "A882";

                Log.d(TAG, "MacAddress:"+MacAddress+"length:"+MacAddress.length());
                // The network is checked before the MAC is validated. Offline, only a toast is
                // shown and nothing is registered.
                if(commonfun.haveInternet(NewSmartBandRecord.this, false) == true)
                {
                    // Only a 12-character hexadecimal MAC is registered. Values such as
                    // "mac,firmware" of any other length fail here and show the QR error toast.
                    if(MacAddress.length() == 12 && CommonFunction.isHexNumber(MacAddress))
                    {
                        // Any progress dialog still showing is cancelled before a new one replaces
                        // the reference, so only one is on screen.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.cancel();

                        // This dialog is indeterminate and cannot be cancelled by the user.
                        progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "", getResources().getString(R.string.processing), true, false);
                        // Local time without a zone offset, to the second.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date now = new Date();
                        String strnow = sdf.format(now);

                        Intent it = new Intent();
                        it.setClass(NewSmartBandRecord.this, AddHRMSmartWristbandService.class);
                        it.putExtra("MacAddress",MacAddress);
                        it.putExtra("FirmwareVersion", FirmwareVersion);
                        it.putExtra("Type","A5");
                        it.putExtra("CreateDate", strnow);
                        startService(it);

                    }
                    else
                    {
                        Toast.makeText(NewSmartBandRecord.this, "QR Code Error!", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(NewSmartBandRecord.this, R.string.network_not_stable, Toast.LENGTH_LONG).show();
                }
            }

            // Bluetooth was enabled. Only A883, A856 and T061 bands stop the receive service,
            // re-initialise the manager and then ask for permissions, in that order.
            if (requestCode == 0)
            {
                Log.d(TAG, "REQUEST_ENABLE_BT result OK");
                if(device_out != null && device_out.getFirmwareVersion() != null && (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("T061")))
                {
                    mLsBleManager = LsBleManager.getInstance();
                    if (mLsBleManager != null)
                    {
                        Log.d(TAG, "status=" + mLsBleManager.getLsBleManagerStatus());
                        stopBleDataReceiveService();
                        mLsBleManager.initialize(NewSmartBandRecord.this);
                        requestPermission(device_out.getMacAddress(), device_out.getFirmwareVersion(), device_out.getHardwareVersion());
                    }
                }
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            // The notification-access screen is handled on a cancelled result. The setting is
            // taken from the listener's actual state rather than from the result code, then pushed
            // to the band.
            if (requestCode == 3)
            {
                if(commonfun.NotificationListenerIsOpen(this))
                {
                    dbHelper.updateMessageReminderSetting(1);
                }
                else
                {
                    dbHelper.updateMessageReminderSetting(0);
                }

                CommonFunction.setMessageReminder(this, mLsBleManager);
            }
            else if (requestCode == 2)
            {
                LocationManager locationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // Either location provider is enough to restart the receive service for A883, A856
                // and T061 bands.
                if (isGPSEnabled || isNetworkEnabled)
                {
                    if(device_out != null && device_out.getFirmwareVersion() != null && (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("T061")))
                    {
                        mLsBleManager = LsBleManager.getInstance();
                        if (mLsBleManager != null)
                        {
                            Log.d(TAG, "status=" + mLsBleManager.getLsBleManagerStatus());
                            stopBleDataReceiveService();
                            startBleDataReceiveService(device_out.getMacAddress(), device_out.getFirmwareVersion(), device_out.getHardwareVersion());
                        }
                    }
                }
            }
        }
    }

    /**
     * Restarts this same activity and finishes the current instance, which reloads the page.
     */
    public void Back()
    {
        Intent intent = new Intent();
		intent.setClass(NewSmartBandRecord.this, NewSmartBandRecord.class);
		startActivity(intent);
		finish();
    }

    public void Back(String msg)
    {
        // Shown for any firmware except A883 and A856. A dialog that is already open is dismissed
        // first, so only one is shown.
        if(device_out != null && device_out.getFirmwareVersion() != null && (!device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856")))
        {
            if (alertDialog != null && alertDialog.isShowing())
            {
                alertDialog.dismiss();
                alertDialog = null;
            }
            alertDialog = getAlertMessageDialog("", msg);
            alertDialog.show();
        }
    }

    private AlertDialog getAlertMessageDialog(String title,String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        TextView tv = (TextView)msgView.findViewById(R.id.tvMessage);
        tv.setText(message);
        builder.setView(msgView);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        return builder.create();
    }

    /**
     * 偵測返回鍵
     */
    @Override
    public void onBackPressed() {
        // Back always opens MyMainPage and closes this screen instead of returning to the previous
        // one.
        Intent i = new Intent();
        i.setClass(this, MyMainPage.class);
        startActivity(i);
        finish();
    }

    //ViewPager 換頁狀態
    @Override
    public void onPageScrollStateChanged(int arg0) {
        Log.i("onPageScrollStateChanged","point ="+arg0);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        Log.i("onPageSelected","point ="+arg0);
        // A view is rebuilt only when the page really changes. new_point is updated afterwards, so
        // sharing and charts follow the page now shown.
        if(new_point != arg0) {
            switch (arg0) {
                case 0:
                    setSportView(userinfo.getUserName());
                    mViewPager.setCurrentItem(0);
                    break;
                case 1:
                    setSleepView(userinfo.getUserName());
                    mViewPager.setCurrentItem(1);
                    // Sleep analysis starts only if A5 sleep temp rows with flag 1 exist for this
                    // user.
                    A5SleepRecord[] sleepRecord = dbHelper.getA5SleepRecordTemp(dbHelper.getUserIdByUserName(userinfo.getUserName()),1);
                    if(sleepRecord.length > 0)
                    {
                        analyzeSleepThread();
                    }
                    break;
                case 2:
                    setHeartRateView(userinfo.getUserName());
                    mViewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
        new_point = arg0;

    }

    public void onClickSport(View V){
        setSportView(userinfo.getUserName());
        mViewPager.setCurrentItem(0);
    }

    public void onClickSleep(View V){
        setSleepView(userinfo.getUserName());
        mViewPager.setCurrentItem(1);
    }

    public void onClickHeartRate(View V){
        setHeartRateView(userinfo.getUserName());
        mViewPager.setCurrentItem(2);
    }

    public void goToShare(View v)
    {
        bt_or_share = false;
        typeMode = 2;
        String[] requestPermissionArray = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        startRequest(requestPermissionArray);
    }

    private void goShare() {
        View v1 = getWindow().getDecorView().getRootView();
        v1.setDrawingCacheEnabled(true);
        // The cache is copied before it is switched off, because disabling the drawing cache
        // discards the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        //关闭视图的缓存
        v1.setDrawingCacheEnabled(false);

//        目標檔名
        String filename = "Record.png";
//        儲存照片
        File shareFile = CommonFunction.saveBmpToExternal(bitmap, filename);
        // Falls back to app-internal storage when the external save returns null.
        if (shareFile == null) shareFile = CommonFunction.saveBmpToInternal(this, bitmap, filename);

//        取得照片的位置
        Uri fileUri;

//        Android 版本小於 6.0
        if (Build.VERSION.SDK_INT < 23) {
            fileUri = Uri.fromFile(shareFile);
//            Android 版本大於等於 6.0
        } else {
            fileUri = FileProvider.getUriForFile(this, "tw.com.wgh3h_SEE.fileprovider", shareFile);
        }
        String strText = "";
        // The share text depends on the current page. Any other page index gives empty text.
        if (new_point == 0) {
            strText = this.getString(R.string.from)+this.getString(R.string.app_name) + this.getString(R.string.str_share_steps_from)+"\n\n";
        } else if (new_point == 1) {
            strText = this.getString(R.string.from)+this.getString(R.string.app_name) + this.getString(R.string.str_share_sleep_from)+"\n\n";
        } else if (new_point == 2) {
            strText = this.getString(R.string.from)+this.getString(R.string.app_name) + this.getString(R.string.str_share_heart_rate_from)+"\n\n";
        }

        String strLink = "";
        CommonFunction.shareCheckResult(this, strText, strLink, fileUri);
    }

    public void goToChartActivity(View v){
        Intent intent = new Intent();
        if(new_point==0){
            intent.setClass(this, Smart_band_sport_chart.class);
        }else if(new_point==1){
            intent.setClass(this, Smart_band_sleep_chart.class);
        }else if(new_point==2){
            intent.setClass(this, Smart_band_heart_rate_chart.class);
        }
        startActivity(intent);
        // Opening a chart also finishes this activity.
        finish();
    }
    public void onClickTitleBarButton(View v){
    }

    /**
     * 顯示QR code
     */
    private void showQrDialog(){
        if(device_out != null && device_out.getFirmwareVersion() != null)
        {
            try {
                //將我們欲顯示的資料轉成 QR Code
                Bitmap bitmap;
                // These four firmware codes get "mac,firmware" in the QR code so that the scanner
                // side can split them. Every other device encodes the bare MAC and is read back as
                // A882.
                if(device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("A853") || device_out.getFirmwareVersion().equals("T061"))
                {
                    bitmap = encodeAsBitmap(device_out.getMacAddress()+","+device_out.getFirmwareVersion());
                }
                else
                {
                    bitmap = encodeAsBitmap(device_out.getMacAddress());//直接加入mac address
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(NewSmartBandRecord.this);
                final LayoutInflater inflater = LayoutInflater.from(NewSmartBandRecord.this);
                final View view = inflater.inflate(R.layout.image_text_dialog, null);
                ImageView qrImage = (ImageView) view.findViewById(R.id.imageView_qr);
                qrImage.setImageBitmap(bitmap);


                TextView qrTv = (TextView) view.findViewById(R.id.tvMessage);
                // The label always shows a firmware code, with A882 filling in when it is empty.
                if(!device_out.getFirmwareVersion().equals(""))
                    qrTv.setText(device_out.getMacAddress() + "," + device_out.getFirmwareVersion());
                else
                    qrTv.setText(device_out.getMacAddress() + ",A882");

                alert.setView(view);
                alert.setIcon(R.drawable.bt_icon);
                alert.setMessage(R.string.save_bt_devices_mac_address);
                alert.setTitle(R.string.delete_bt_devices);
                // Saving stores the dialog's QR image in DCIM, then, if online, starts the delete
                // service for the band. Offline, the image is still saved, but only a toast is
                // shown.
                alert.setPositiveButton(R.string.strSave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {

                        View v1 = view;
                        v1.setDrawingCacheEnabled(true);
                        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
                        //关闭视图的缓存
                        v1.setDrawingCacheEnabled(false);

                        //////// 目標檔名
                        String filename = "LS405-B6_"+device_out.getMacAddress()+".png";
                        // T061 bands use the LS405-M2 file name prefix. All others use LS405-B6.
                        if(device_out.getFirmwareVersion().equals("T061"))
                            filename = "LS405-M2_"+device_out.getMacAddress()+".png";
                        ////////// 儲存照片
                        CommonFunction.saveBmpToDefaultDCIM(bitmap,filename);



                        if(commonfun.haveInternet(NewSmartBandRecord.this, false) == true){
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.cancel();

                            progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "", getResources().getString(R.string.processing), true, false);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Date now = new Date();
                            String strnow = sdf.format(now);

                            Intent it = new Intent();
                            it.setClass(NewSmartBandRecord.this, DeleteHRMSmartWristbandService.class);
                            // The device to delete is taken from the first entry of the device
                            // list adapter, not from device_out.
                            it.putExtra("MacAddress", mLeDeviceListAdapter.getDevice(0).getMacAddress());
                            it.putExtra("LastUpdated",strnow);
                            startService(it);
                        }else{
                            Toast.makeText(NewSmartBandRecord.this,getResources().getString(R.string.no_internet_connection_right_now),Toast.LENGTH_SHORT).show();
                        }

                    }

                });
                alert.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {
                    }

                });

                alert.show();
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap encodeAsBitmap(String contents) throws WriterException
    {
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;
        final int WIDTH = 500;
        Bitmap bitmap = null;
        BitMatrix result;
        try {
            // A 500 x 500 QR code with no hints. An IllegalArgumentException from the encoder
            // makes this method return null.
            result = new MultiFormatWriter().encode(contents,BarcodeFormat.QR_CODE, WIDTH, WIDTH, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return bitmap;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // One ARGB int per module pixel, so a 500 x 500 result needs 250,000 ints.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
        {
            int offset = y * w;
            for (int x = 0; x < w; x++)
            {
                // Set modules become opaque black, all others opaque white.
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h);
        return bitmap;
    }

    public void goToSportSet(View v){
        Intent intent = new Intent();
        intent.putExtra("SOURCE", "NEW_BAND");
        intent.setClass(this, SportSet.class);
        startActivity(intent);
    }

    private void showProcessingDialog()
    {
        Log.d(TAG, "showProcessingDialog");
        if(device_out != null && device_out.getFirmwareVersion() != null)
        {
            // For A883, A856 and T061 any open dialog is only closed. Other bands get a fresh
            // non-cancellable progress dialog.
            if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("T061"))
            {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
            else
            {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }

                progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "", getResources().getString(R.string.processing), true, false);
            }
        }
    }

    private void setView(boolean showBackResultDialog)
    {
        Log.d(TAG, "setView");
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.cancel();
        }

        // Redraws the current page. Any unknown index falls back to the sport view.
        if (new_point == 0)
            setSportView(userinfo.getUserName());
        else if (new_point == 1)
            setSleepView(userinfo.getUserName());
        else if (new_point == 2)
            setHeartRateView(userinfo.getUserName());
        else
            setSportView(userinfo.getUserName());

        // The upload-result dialog appears only for firmware other than A883, A856 and T061, only
        // when asked for, and only while uploadResult is 0. Setting it to -1 keeps the dialog from
        // being shown again for the same result.
        if(device_out != null && device_out.getFirmwareVersion() != null && (!device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856") && !device_out.getFirmwareVersion().equals("T061")) && showBackResultDialog == true && uploadResult == 0)
        {
            Log.d(TAG, "show back dialog");
            uploadResult = -1;
            Back(getResources().getString(R.string.smart_band_record_upload));
        }
    }

    /**
     * Moves temp tables into the record tables first, then uploads at most one category per call,
     * in this order: raw A5 sleep, sport, one heart-rate record, then one sleep record. The view
     * refresh with the result dialog and the A5 sleep analysis run only once nothing is left to
     * upload.
     */
    private void uploadData()
    {
        Log.d(TAG, "uploadData");
        PedometerDataArray = new ArrayList<>();
        PedometerDataArray.clear();
        PedometerDataArray = dbHelper.getNotUploadSleepRecordTempByUserName(userinfo.getUserName());
        if(PedometerDataArray.size() > 0)
        {
            // The temp sleep rows are deleted only when parsing succeeds, so a failed parse keeps
            // them for the next call.
            if(parserSleepData())
                dbHelper.deleteSleepRecordTemp(userinfo.getUserName());
        }
        if(dbHelper.getHeartRateRecordTempCountByUserName(userinfo.getUserName()) > 0)
        {
            dbHelper.copyHeartRateTempToHeartRateRecord(userinfo.getUserName(),true);
            dbHelper.deleteHeartRateRecordTemp(userinfo.getUserName());
        }
        if(dbHelper.getSportRecordTempCountByUserName(userinfo.getUserName()) > 0)
        {
            dbHelper.copySportRecordTempToSportRecord(userinfo.getUserName());
            dbHelper.deleteSportRecordTemp(userinfo.getUserName(),"");
        }

        if(commonfun.haveInternet(this, false) == true)
        {
            int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
            A5SleepRecord[] uploadRawSlp = dbHelper.getA5SleepRecordTemp(userid,0);
            Log.d(TAG, "uploadRawSlp.length="+uploadRawSlp.length);
            if(uploadRawSlp.length > 0)
            {
                addOriginalSleepRecords(uploadRawSlp);
            }
            else
            {
                SportRecord[] uploadSpt = dbHelper.getNotUploadSportRecordByUserName(userinfo.getUserName(),null,"Y");
                Log.d(TAG, "uploadSpt.length="+uploadSpt.length);
                if(uploadSpt.length > 0)
                {
                    uploadJsonSportRecordService(uploadSpt);
                }
                else
                {
                    HeartRateRecord[] uploadHr = dbHelper.getNotUploadHeartRateRecordByUserName(userinfo.getUserName());
                    Log.d(TAG, "uploadHr.length="+uploadHr.length);
                    if(uploadHr.length > 0)
                    {
                        // Only the first pending heart-rate record is sent. The rest stay pending.
                        HeartRateRecord[] uploadHrOneDay = new HeartRateRecord[1];
                        uploadHrOneDay[0] = uploadHr[0];
                        uploadJsonHeartRateRecordService(uploadHrOneDay);
                    }
                    else
                    {
                        SleepRecord[] uploadSlp = dbHelper.getNotUploadSleepRecordByUserName(userinfo.getUserName());
                        Log.d(TAG, "uploadSlp.length="+uploadSlp.length);
                        if(uploadSlp.length > 0)
                        {
                            // Only the first pending sleep record is sent, the same as for heart
                            // rate.
                            SleepRecord[] uploadSlpOneDay = new SleepRecord[1];
                            uploadSlpOneDay[0] = uploadSlp[0];
                            uploadJsonSleepRecordService(uploadSlpOneDay);
                        }
                        else
                        {
                            setView(true);
                            // The A5 series here means A882, A853 and T061. Sleep is analysed only
                            // for these, and only after every upload is done.
                            if(device_out != null && device_out.getFirmwareVersion() != null && (device_out.getFirmwareVersion().equals("A882") || device_out.getFirmwareVersion().equals("A853") || device_out.getFirmwareVersion().equals("T061")))//針對A5系列，分析睡眠
                            {
                                A5SleepRecord[] sleepRecord = dbHelper.getA5SleepRecordTemp(userid,1);
                                if(sleepRecord.length > 0)
                                {
                                    analyzeSleepThread();
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Offline, the local copy into the record tables still happens, but nothing is
            // uploaded and no result dialog is shown.
            setView(false);
        }
    }
}
