/*
 * Runs permission and GPS requests for a screen and reports each outcome through overridable
 * hooks. startRequest builds a PermissionCheck and asks for any missing permissions. On API 23 and
 * later it uses the runtime prompt; below that it shows its own dialog leading to the app's
 * settings page. The answers arrive in onRequestPermissionsResult or onActivityResult, which
 * re-check the permissions and call onRequestResult with SUCCESS or FAILURE. The GPS path runs
 * needGps, then requestForGps, and ends in onGpsEnableResult.
 */
package com.meldarix.temperature.utility;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.meldarix.temperature.helper.RHelper;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionActivity extends FragmentActivity {

    private static final String TAG = "RequestPermission";
    /**
     * The distinct codes let onActivityResult tell a return from the app settings page apart from
     * a return from location settings.
     */
    private static final int REQUEST_PERMISSION = 333;
    private static final int REQUEST_LOCATION_SOURCE = 340;

    /**
     * 成功
     */
    public static final int SUCCESS = 334;

    /**
     * 失敗
     */
    public static final int FAILURE = 335;
    /**
     * Set by startRequest and read again by needGps and onActivityResult, so startRequest must
     * first run with a non-null array.
     */
    private PermissionCheck permissionCheck;

    /**
     * Receives SUCCESS or FAILURE. It is empty by default, so results are dropped unless a
     * subclass overrides it.
     */
    protected void onRequestResult(int resultCode){

    }

    protected void onRequestError(String message){
        Log.d(TAG, message);
    }

    protected void onGpsEnableResult(int resultCode){

    }


    /**
     * A null array reports an error instead of a result. When nothing is missing, SUCCESS is
     * reported at once with no dialog, so callers must handle a callback made during this call.
     */
    public void startRequest(String[] permissionArray){
        if(permissionArray == null){
            onRequestError("no permission to request");
        } else {
            permissionCheck = new PermissionCheck(this);

            permissionCheck.setCheckPermissionArray(permissionArray);

            if (permissionCheck.needRequestPermission()) {
                String[] needRequestPermissionArray = permissionCheck.getNeedRequestPermissionArray();

                if (needRequestPermissionArray != null) {
                    // Below API 23 there is no runtime prompt, so the user is pointed to the app
                    // settings instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        requestPermissionByManual(needRequestPermissionArray);
                    } else {
                        ActivityCompat.requestPermissions(this, needRequestPermissionArray, REQUEST_PERMISSION);
                    }
                } else {
                    onRequestError("check failed");
                }
            } else {
                onRequestResult(SUCCESS);
            }
        }
    }

    private void requestPermissionByManual(String[] needPermissions){
        StringBuilder sb = new StringBuilder();
        String append;
        String strPermission;

        // The message is a header text, then one label per permission, then a closing text;
        // permissions not named in the switch add no label.
        sb.append(getResources().getString(getStringId("open_permission_message")));
        for(String needPermission : needPermissions){
            switch (needPermission){
                case android.Manifest.permission.CAMERA:
                    sb.append(getResources().getString(getStringId("camera")));
                    break;
                case android.Manifest.permission.READ_SMS:
                case android.Manifest.permission.RECEIVE_SMS:
                    // SMS and location each cover two permissions, so their label is added only if
                    // absent. Asking for both fine and coarse location therefore shows the
                    // location label once. The other cases append a label on every match.
                    append = getResources().getString(getStringId("sms"));

                    if(!sb.toString().contains(append)){
                        sb.append(append);
                    }
                    break;
                case android.Manifest.permission.ACCESS_FINE_LOCATION:
                case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                    append = getResources().getString(getStringId("location"));

                    if(!sb.toString().contains(append)){
                        sb.append(append);
                    }
                    break;
                case android.Manifest.permission.READ_CONTACTS:
                    sb.append(getResources().getString(getStringId("contact")));
                    break;
                case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    sb.append(getResources().getString(getStringId("storage")));
                    break;
                case android.Manifest.permission.READ_PHONE_STATE:
                    sb.append(getResources().getString(getStringId("phone")));
                    break;
            }
        }
        strPermission = getResources().getString(getStringId("strPermission"));
        sb.append(strPermission);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(sb);

        // The button takes the string resource id directly. It opens this app's details page with
        // REQUEST_PERMISSION, so onActivityResult re-checks the permissions afterwards.
        builder.setPositiveButton(getStringId("ecg_submit"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Uri uri = Uri.parse("package:"+getPackageName());
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",uri);
                startActivityForResult(intent, REQUEST_PERMISSION);
            }
        });

        builder.setNegativeButton(getStringId("ecg_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRequestResult(RequestPermissionActivity.FAILURE);
            }
        });

        AlertDialog ad = builder.create();
        // Neither back nor a touch outside dismisses the dialog, so the flow ends only through one
        // of the two buttons.
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    private int getStringId(String name){
        return RHelper.getStringId(this, name);
    }

    public boolean needGps(){
        // Always false below API 23 because the check short-circuits. From API 23 it is true when
        // permissionCheck reports GPS off, so permissionCheck must already exist.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionCheck.isGpsEnable();
    }

    public void requestForGps(){
        requestForGpsDialog();
    }

    private void requestForGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(getStringId("remind")));
        builder.setMessage(getResources().getString(getStringId("need_turn_on_gps")));
        // Only a positive button is offered and the dialog cannot be dismissed, so the only way
        // out is the location settings screen.
        builder.setPositiveButton(getStringId("ecg_submit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                startActivityForResult(intent, REQUEST_LOCATION_SOURCE);
            }
        });

        AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(false);//# 控制是否可以自動消失
        ad.setCancelable(false);

        ad.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean isSuccess;
        List<String> permissionError;
        String[] permissionErrorArray;

        isSuccess = true;
        permissionError = new ArrayList<>();

        // Each permission is re-checked with checkSelfPermission rather than read from
        // grantResults. An empty grantResults array ends the method with no callback.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0) {
            for(String permission : permissions){
                if(ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
                    isSuccess = false;
                    // Denied permissions for which shouldShowRequestPermissionRationale is false
                    // are collected for the settings dialog.
                    if(!shouldShowRequestPermissionRationale(permission)){
                        permissionError.add(permission);
                    }
                }
            }
            if(isSuccess) {
                onRequestResult(SUCCESS);
            } else {
                // Example: camera is denied with a rationale still allowed, and location is denied
                // without one. isSuccess is then false, permissionError holds only location, and
                // the settings dialog names location. If every denied permission still allows a
                // rationale, FAILURE is reported.
                if(permissionError.size() > 0){
                    permissionErrorArray = new String[permissionError.size()];
                    permissionErrorArray = permissionError.toArray(permissionErrorArray);

                    requestPermissionByManual(permissionErrorArray);
                } else {
                    onRequestResult(FAILURE);
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_CANCELED is handled. The outcome is re-checked through permissionCheck rather
        // than read from the result.
        if (resultCode == RESULT_CANCELED)
        {
            if (requestCode == REQUEST_PERMISSION) {
                if (permissionCheck.needRequestPermission()) {
                    onRequestResult(FAILURE);
                } else {
                    onRequestResult(SUCCESS);
                }
            } else if(requestCode == REQUEST_LOCATION_SOURCE){
                if(permissionCheck.isGpsEnable()){
                    onGpsEnableResult(SUCCESS);
                } else {
                    onGpsEnableResult(FAILURE);
                }
            }
        }
    }
}
