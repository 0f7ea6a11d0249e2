/*
 * Shows the locally stored temperature records in a pull-to-refresh list with a swipe-to-delete
 * action, and keeps them in step with a server through background services that report back by
 * broadcast. onCreate registers six receivers, builds the list from TemperatureRecordDataSource,
 * then either offers to upload unsent records or starts a 90-day download. A finished download
 * chains into a version request whose result is stored in versionDs; later refreshes send that
 * stored version to ask how many newer records exist and, when the count is above zero, sync them
 * and store the returned maximum version. Most receivers end by rebuilding the list through
 * initialView or by showing a toast, and the shared list field must match the adapter because
 * swipe deletes index into it. All six receivers are unregistered in onDestroy.
 */
package com.meldarix.temperature.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.database.TemperatureVersionDataSource;
import com.meldarix.temperature.helper.Helper;
import com.meldarix.temperature.helper.RHelper;
import com.meldarix.temperature.service.DeleteTemperatureRecordService;
import com.meldarix.temperature.service.GetTemperatureRecordByDateService;
import com.meldarix.temperature.service.GetTemperatureRecordCountByVersionService;
import com.meldarix.temperature.service.GetTemperatureRecordVersionService;
import com.meldarix.temperature.service.SyncTemperatureRecordService;
import com.meldarix.temperature.service.UpdateTemperatureRecordService;
import com.meldarix.temperature.swipemenulistview.RefreshSwipeMenuListView;
import com.meldarix.temperature.swipemenulistview.SwipeMenu;
import com.meldarix.temperature.swipemenulistview.SwipeMenuCreator;
import com.meldarix.temperature.swipemenulistview.SwipeMenuItem;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Names such as progressDialog, mContext, FROM_ACTIVITY, VERSION and TEMPERATURE_ENTITY are not
 * declared in this class and come from the superclass chain.
 */
public class TemperatureListActivityV2 extends BaseActivity {

    /**
     * Shared by every Log call in the class, so log lines carry this shorter tag rather than the
     * class name.
     */
    private final static String TAG = "TemperatureListActivity";
    /**
     * Local record store, read by initialView and written directly only by the local-only delete
     * branch.
     */
    private TemperatureRecordDataSource tempDs;
    /**
     * Holds the last server version seen; getLastVersions returning an empty string marks "never
     * synced" and makes refreshes run the full date download instead of the count-by-version
     * check.
     */
    private TemperatureVersionDataSource versionDs;

    private RefreshSwipeMenuListView lv_temperature;
    /**
     * Written only by the version receiver when a version request succeeds.
     */
    private String remoteVersion = "";
    /**
     * Rows bound to the current adapter, replaced on every initialView and null when the data
     * source returns null; swipe positions index into it, so it has to be reloaded whenever the
     * adapter is.
     */
    private ArrayList<TemperatureRecordDataEntity> list;

    /**
     * Opens the edit screen for the tapped record; it is attached only while the entity adapter is
     * in use and cleared for the placeholder adapter.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The cast holds because this listener is set only together with
            // TemperatureListAdapterV2, whose items are record entities.
            TemperatureRecordDataEntity entity = (TemperatureRecordDataEntity) parent
                    .getItemAtPosition(position);
            Intent intent = new Intent();
            intent.setClass(TemperatureListActivityV2.this,
                    TemperatureModifyActivityV2.class);
            // putExtra accepts an object only as Serializable or Parcelable, so the entity type
            // must remain one of these for this hand-off to compile.
            intent.putExtra(TEMPERATURE_ENTITY, entity);
            startActivity(intent);
        }
    };

    /**
     * Builds exactly one red delete button per row, which is why the menu click listener treats
     * index 0 as delete.
     */
    private SwipeMenuCreator list_swipeMenu_Creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem delItem = new SwipeMenuItem(getApplicationContext());
            delItem.setBackground(new ColorDrawable(Color.RED));
            // Width is 75 dp converted to pixels so the button keeps its physical size across
            // densities.
            delItem.setWidth(dp2px(75));
            delItem.setTitle(getResources().getString(
                    RHelper.getStringId(TemperatureListActivityV2.this,
                            "tempsdk_delete")));
            delItem.setTitleSize(20);
            delItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(delItem);
        }
    };

    private RefreshSwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new RefreshSwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Index 0 is the only item the creator adds; any other index is ignored.
            switch (index) {
                case 0:
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            TemperatureListActivityV2.this);
                    builder.setMessage(getResources().getString(
                            RHelper.getStringId(
                                    TemperatureListActivityV2.this,
                                    "tempsdk_delete_confirm")));
                    // AlertDialog.Builder resolves these int arguments as string resource ids.
                    builder.setPositiveButton(
                            RHelper.getStringId(TemperatureListActivityV2.this,
                                    "tempsdk_submit"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    // Connectivity is checked when the user confirms, not when
                                    // they swipe, since the dialog may stay open for a while.
                                    if (Helper.network
                                            .haveInternet(
                                                    TemperatureListActivityV2.this,
                                                    false)) {
                                        // A record with server id -1 is handled purely locally by
                                        // setting its status to "D" and saving it; any other
                                        // server id goes to the delete service, whose broadcast
                                        // later reloads the list.
                                        if (list.get(position).getServerId() == -1) {
                                            list.get(position).setStatus("D");
                                            tempDs.updateTemperatureRecordById(list
                                                    .get(position));
                                            // Reloads at once because no service broadcast follows
                                            // this local branch.
                                            initialView();
                                        } else {
                                            // The entity is passed whole, but only its local id is
                                            // placed in the service intent.
                                            callServiceDeleteTemperatureRecordService(list
                                                    .get(position));
                                        }
                                    } else {
                                        Toast
                                                .makeText(
                                                        TemperatureListActivityV2.this,
                                                        RHelper
                                                                .getStringId(
                                                                        TemperatureListActivityV2.this,
                                                                        "tempsdk_internet_error"),
                                                        Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            });
                    // A null listener lets the button just dismiss the dialog.
                    builder.setNegativeButton(
                            RHelper.getStringId(TemperatureListActivityV2.this,
                                    "tempsdk_cancel"), null);

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pull-to-refresh: with no stored version it runs the full date download, which then fetches a
     * version; otherwise it asks only for the count of records newer than the stored version.
     */
    private RefreshSwipeMenuListView.OnHeaderRefreshListener onHeaderRefreshListener = new RefreshSwipeMenuListView.OnHeaderRefreshListener() {

        @Override
        public void onRefresh() {
            // The receivers of both started services stop the refresh header, so the header is
            // stopped here only on the offline path.
            if (Helper.network.haveInternet(TemperatureListActivityV2.this,
                    false)) {
                if (versionDs.getLastVersions().equals("")) {
                    callServiceGetTemperatureRecordByDateService();
                } else {
                    callServiceGetTemperatureRecordCountByVersionService(versionDs
                            .getLastVersions());
                }
            } else {
                // Stopped immediately because no service is started and no broadcast will arrive
                // to stop it.
                lv_temperature.stopRefresh();
                Toast
                        .makeText(
                                TemperatureListActivityV2.this,
                                RHelper
                                        .getStringId(
                                                TemperatureListActivityV2.this,
                                                "tempsdk_internet_error"),
                                Toast.LENGTH_SHORT).show();
            }
        }
    };

    /* 取得version通知 */
    BroadcastReceiver onGetTemperatureRecordVersionService = new BroadcastReceiver() {
        // On result "0" stores the server version: inserted when none is stored yet, updated
        // otherwise; other results are only logged and no toast is shown.
        public void onReceive(Context context, Intent intent) {

            // Closes the dialog opened by callServiceGetTemperatureRecordVersionService; both
            // checks are needed because the field may be null or the dialog already dismissed.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
            // The sending service must always attach extras with a "result" string, since
            // getExtras and equals are called without null checks.
            String result = intent.getExtras().getString("result");
            Log.d(TAG, "onGetTemperatureRecordVersionService result=" + result);
            if (result.equals("0")) {
                remoteVersion = intent.getExtras().getString(VERSION);
                Log.d(TAG, "remoteVersion=" + remoteVersion
                        + " DB_version=" + versionDs.getLastVersions());
                if (versionDs.getLastVersions().equals("")) {
                    Log.d(TAG, "DB version is empty");
                    versionDs.insert(remoteVersion);
                } else {
                    Log.d(TAG, "update rowversion");
                    versionDs.update(remoteVersion);
                }
            }
        }
    };

    /* 取得version之後, 呼叫API 檢查是否有新的筆數需要下載 */
    BroadcastReceiver onGetTemperatureRecordCountByVersionService = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Stopped before the result is read, so the header ends on success and on failure
            // alike.
            lv_temperature.stopRefresh();
            String result = intent.getExtras().getString("result");
            Log.d(TAG, "onGetTemperatureRecordCountByVersionService result=" + result);
            if (result.equals("0")) {
                // Number of server records newer than the version that was sent.
                int res = intent.getExtras().getInt(COUNT);
                if (intent.getExtras().getDouble(COST) >= 1) {
                    int cost = (int) intent.getExtras().getDouble(COST);
                }
                // Only a positive count starts a sync; a zero count ends the refresh without
                // rebuilding the list.
                if (res > 0) {
                    // Receivers registered without a Handler get onReceive on the main thread, so
                    // this block runs there directly.
                    runOnUiThread(new Runnable() {

                        public void run() {
                            if (Helper.network
                                    .haveInternet(
                                            TemperatureListActivityV2.this,
                                            false)) {
                                // Sends the stored version again so the sync downloads everything
                                // after it.
                                callServiceSyncTemperatureRecordServiceFromList(versionDs
                                        .getLastVersions());
                            } else {
                                Toast
                                        .makeText(
                                                TemperatureListActivityV2.this,
                                                RHelper
                                                        .getStringId(
                                                                TemperatureListActivityV2.this,
                                                                "tempsdk_internet_error"),
                                                Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            } else {
                Toast
                        .makeText(
                                TemperatureListActivityV2.this,
                                RHelper
                                        .getStringId(TemperatureListActivityV2.this,
                                                "tempsdk_internet_error"),
                                Toast.LENGTH_SHORT).show();
            }
        }
    };

    /* 取得筆數後, 呼叫api將該版號後的所有資料下載下來 */
    BroadcastReceiver onSyncTemperatureRecordServiceFromList = new BroadcastReceiver() {
        // On success stores the returned maximum version, then rebuilds the list from the local
        // store.
        public void onReceive(Context context, Intent intent) {
            String result = intent.getExtras().getString("result");
            Log.d(TAG, "onSyncTemperatureRecordServiceFromList result=" + result);
            if (result.equals("0")) {
                String maxVersion = intent.getExtras().getString(VERSION);
                // An empty maximum version leaves the stored version unchanged, so the next count
                // check still uses the old one.
                if (!maxVersion.equals("")) {
                    // Insert on first use, update afterwards, matching how the version receiver
                    // stores its value.
                    if (versionDs.getLastVersions().equals("")) {
                        Log.d(TAG, "insert rowVersion" + maxVersion);
                        versionDs.insert(maxVersion);
                    } else {
                        Log.d(TAG, "update rowVersion" + maxVersion);
                        versionDs.update(maxVersion);
                    }
                }
                // The list is rebuilt even when no new version came back, as the sync itself may
                // have changed local rows.
                runOnUiThread(new Runnable() {

                    public void run() {
                        initialView();
                    }
                });
            } else {
                // Every failure from this chain is reported with the same internet-error text.
                Toast
                        .makeText(
                                TemperatureListActivityV2.this,
                                RHelper
                                        .getStringId(TemperatureListActivityV2.this,
                                                "tempsdk_internet_error"),
                                Toast.LENGTH_SHORT).show();
            }
        }
    };

    /*
     * 取得所有會員體溫資料通知 result=0 代表API回傳成功，否則即為錯誤
     */
    BroadcastReceiver onGetTemperatureRecordByDateServiceFromList = new BroadcastReceiver() {
        // Handles the 90-day download: closes its progress dialog, stops the refresh header, on
        // success chains into the version request, and reloads the list in every case.
        public void onReceive(Context context, Intent intent) {
            // Closes the dialog opened by callServiceGetTemperatureRecordByDateService.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
            lv_temperature.stopRefresh();
            String result = intent.getExtras().getString("result");
            Log.d(TAG, "onGetTemperatureRecordByDateServiceFromList result=" + result);
            if (result.equals("0")) {
                // The version request opens its own progress dialog, which the version receiver
                // closes.
                if (Helper.network.haveInternet(
                        TemperatureListActivityV2.this, false)) {
                    callServiceGetTemperatureRecordVersionService();
                }
            } else {
                Toast
                        .makeText(
                                TemperatureListActivityV2.this,
                                RHelper
                                        .getStringId(TemperatureListActivityV2.this,
                                                "tempsdk_internet_error"),
                                Toast.LENGTH_SHORT).show();
            }
            // Outside the if, so locally stored rows are shown even when the download failed.
            runOnUiThread(new Runnable() {

                public void run() {
                    initialView();
                }
            });
        }
    };

    /* 刪除體溫通知 result=0 代表API回傳成功，否則即為錯誤 */
    BroadcastReceiver onDeleteTemperatureRecordService = new BroadcastReceiver() {
        // Closes the delete progress dialog and reloads the list when the server delete succeeded.
        public void onReceive(Context context, Intent intent) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
            String result = intent.getExtras().getString("result");
            Log.d(TAG, "onDeleteTemperatureRecordService result = " + result);
            // On failure the row stays as it was and only a toast is shown.
            if (result.equals("0")) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        initialView();
                    }
                });
                initialView();
            } else {
                Toast
                        .makeText(
                                TemperatureListActivityV2.this,
                                RHelper
                                        .getStringId(TemperatureListActivityV2.this,
                                                "tempsdk_internet_error"),
                                Toast.LENGTH_SHORT).show();
            }
        }
    };

    /* 上傳體溫記錄通知 */
    BroadcastReceiver onUpdateTemperatureRecordService = new BroadcastReceiver() {
        // Closes the upload progress dialog, then reports the upload result.
        public void onReceive(Context context, Intent intent) {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.cancel();
            }
            String result = intent.getExtras().getString("result");
            if (result.equals("0")) {
                Toast
                        .makeText(
                                TemperatureListActivityV2.this,
                                RHelper
                                        .getStringId(TemperatureListActivityV2.this,
                                                "tempsdk_upload_success"),
                                Toast.LENGTH_SHORT).show();
                // Runs the upload-or-download check again: if no unsent records remain, the 90-day
                // download starts; if some remain, the upload prompt is shown again.
                recordUploadOrDownload();
                initialView();
            } else {
                Toast
                        .makeText(
                                TemperatureListActivityV2.this,
                                RHelper
                                        .getStringId(TemperatureListActivityV2.this,
                                                "tempsdk_upload_fail"),
                                Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Order matters: every receiver is registered before any service is started, and findView must
     * run before initialView because initialView uses lv_temperature.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        // requestWindowFeature has to be called before the content view is set.
        mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("temperature_sdk_list_layout_v2");

        /* 註冊 取得version通知 */
        IntentFilter ifGetTemperatureRecordVersionService = new IntentFilter(
                "GetTemperatureRecordVersionService");
        // Adding DEFAULT to the filter does not restrict delivery, as an intent matches when each
        // of its own categories is in the filter, including an intent with none.
        ifGetTemperatureRecordVersionService
                .addCategory("android.intent.category.DEFAULT");
        // The action must equal the FROM_ACTIVITY value sent in
        // callServiceGetTemperatureRecordVersionService.
        registerAppReceiver(onGetTemperatureRecordVersionService,
                ifGetTemperatureRecordVersionService);

        /* 註冊 取得version之後, 呼叫API */
        IntentFilter ifGetTemperatureRecordCountByVersionService = new IntentFilter(
                "GetTemperatureRecordCountByVersionService");
        ifGetTemperatureRecordCountByVersionService
                .addCategory("android.intent.category.DEFAULT");
        // Its action matches the FROM_ACTIVITY value used in
        // callServiceGetTemperatureRecordCountByVersionService.
        registerAppReceiver(onGetTemperatureRecordCountByVersionService,
                ifGetTemperatureRecordCountByVersionService);

        /* 註冊 取得筆數後, 呼叫api將該版號後的所有資料下載下來 */
        IntentFilter ifSyncTemperatureRecordServiceFromList = new IntentFilter(
                "SyncTemperatureRecordServiceFromList");
        ifSyncTemperatureRecordServiceFromList
                .addCategory("android.intent.category.DEFAULT");
        // Its action matches the FROM_ACTIVITY value used in
        // callServiceSyncTemperatureRecordServiceFromList.
        registerAppReceiver(onSyncTemperatureRecordServiceFromList,
                ifSyncTemperatureRecordServiceFromList);

        /* 註冊 取得所有會員體溫資料通知 */
        IntentFilter ifGetTemperatureRecordByDateServiceFromList = new IntentFilter(
                "GetTemperatureRecordByDateServiceFromList");
        ifGetTemperatureRecordByDateServiceFromList
                .addCategory("android.intent.category.DEFAULT");
        // Its action matches the FROM_ACTIVITY value used in
        // callServiceGetTemperatureRecordByDateService.
        registerAppReceiver(onGetTemperatureRecordByDateServiceFromList,
                ifGetTemperatureRecordByDateServiceFromList);

        /* 註冊 刪除體溫通知 */
        IntentFilter ifDeleteTemperatureRecordService = new IntentFilter(
                "DeleteTemperatureRecordService");
        ifDeleteTemperatureRecordService
                .addCategory("android.intent.category.DEFAULT");
        // Its action matches the FROM_ACTIVITY value used in
        // callServiceDeleteTemperatureRecordService.
        registerAppReceiver(onDeleteTemperatureRecordService,
                ifDeleteTemperatureRecordService);

        /* 註冊 上傳體溫記錄通知 */
        IntentFilter ifUpdateTemperatureRecordService = new IntentFilter(
                "UpdateTemperatureRecordServiceFromList");
        ifUpdateTemperatureRecordService
                .addCategory("android.intent.category.DEFAULT");
        // Its action carries the "FromList" suffix, matching the FROM_ACTIVITY value in
        // callServiceUpdateTemperatureRecord rather than the service class name.
        registerAppReceiver(onUpdateTemperatureRecordService,
                ifUpdateTemperatureRecordService);

        // Both data sources exist before recordUploadOrDownload can start a service, so receivers
        // that use versionDs never see it null.
        tempDs = new TemperatureRecordDataSource(getApplicationContext());
        versionDs = new TemperatureVersionDataSource(getApplicationContext());
        findView();
        initialView();
        // Runs after the first list build, so stored rows are visible while the upload prompt or
        // download is in progress.
        recordUploadOrDownload();
    }

    /**
     * On API 33 and up the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
     * other apps are not delivered to it; older versions use the overload without flags.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void findView() {
        // Wires the swipe menu, the menu click and the refresh listeners once; the item click
        // listener is set in initialView because it depends on which adapter is used.
        lv_temperature = (RefreshSwipeMenuListView) findViewByName("listView_temperature_history");
        lv_temperature.setMenuCreator(list_swipeMenu_Creator);
        lv_temperature.setOnMenuItemClickListener(onMenuItemClickListener);
        lv_temperature.setOnHeaderRefreshListener(onHeaderRefreshListener);
    }

    /**
     * Reads every record from the local store and binds a fresh adapter each call, which also
     * resets the shared list that swipe deletes index into.
     */
    private void initialView() {
        list = tempDs.getAllTemperatureRecord();
        // Divider height 0 removes the gaps between rows.
        lv_temperature.setDividerHeight(0);
        if (list != null) {
            TemperatureListAdapterV2 adapter = new TemperatureListAdapterV2(
                    getApplicationContext(), list);
            lv_temperature.setOnItemClickListener(onItemClick);
            lv_temperature.setAdapter(adapter);
        } else {
            // When the store returns null, a single empty-string row is shown as a placeholder.
            ArrayList<String> content = new ArrayList<String>();
            content.add("");
            int id = android.R.layout.simple_list_item_1;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, id,
                    content);
            // Removed so a tap on the placeholder row never reaches the entity cast in
            // onItemClick.
            lv_temperature.setOnItemClickListener(null);
            lv_temperature.setAdapter(adapter);
        }
    }

    /**
     * Does nothing when offline; otherwise asks to upload unsent records if there are any, or goes
     * straight to the 90-day download.
     */
    private void recordUploadOrDownload() {
        // 確認是否有網路, true即有網路
        if (Helper.network.haveInternet(this, false)) {
            TemperatureRecordDataSource ds = new TemperatureRecordDataSource(
                    getApplicationContext());
            ArrayList<TemperatureRecordDataEntity> list = ds
                    .getNotUploadTemperatureRecord();
            // getNotUploadTemperatureRecord must return a list, possibly empty, as size is called
            // without a null check.
            if (list.size() > 0) {
                // The dialog's buttons decide the next step: submit uploads, cancel downloads.
                AlertDialog dialog = getAlertDialog(0, RHelper.getStringId(
                        this, "tempsdk_upload_confirm"));
                dialog.show();
            } else {
                callServiceGetTemperatureRecordByDateService();
            }
        }
    }

    /**
     * Builds the upload prompt: submit starts the upload, whose receiver runs
     * recordUploadOrDownload again, and cancel starts the download directly, so both paths end in
     * a download once nothing is left to upload.
     */
    private AlertDialog getAlertDialog(int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setMessage with an int treats it as a string resource id.
        builder.setMessage(message);
        builder.setPositiveButton(RHelper.getStringId(
                TemperatureListActivityV2.this, "tempsdk_submit"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        callServiceUpdateTemperatureRecord();
                    }
                });
        builder.setNegativeButton(RHelper.getStringId(
                TemperatureListActivityV2.this, "tempsdk_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Connectivity is checked again because it may have changed while the
                        // dialog was open.
                        if (Helper.network.haveInternet(
                                TemperatureListActivityV2.this, false)) {
                            callServiceGetTemperatureRecordByDateService();
                        }
                    }
                });
        return builder.create();
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates; for example 75 dp
     * at density 1.5 gives 112.5, returned as 112.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Requests records from 90 days ago at 00:00:00 through today at 24:00:00; its progress dialog
     * is closed by onGetTemperatureRecordByDateServiceFromList.
     */
    private void callServiceGetTemperatureRecordByDateService() {
        Log.d(TAG, "callServiceGetTemperatureRecordByDateService");
        progressDialog = ProgressDialog.show(TemperatureListActivityV2.this, "",
                getResources().getString(getStringId("tempsdk_processing")), true);
        String startDate = "";
        String endDate = "";
        // Calendar.add rolls over month and year boundaries, so the 90-day step back is correct
        // near the start of a year.
        Calendar cal = Calendar.getInstance();
        // The end date is formatted before the calendar is moved back, so it is today's date.
        endDate = TemperatureRecordDataEntity.FORMAT_DATE.format(cal.getTime());
        cal.add(Calendar.DATE, -90);
        startDate = TemperatureRecordDataEntity.FORMAT_DATE.format(cal.getTime());
        startDate = startDate + " 00:00:00";
        endDate = endDate + " 24:00:00";
        Intent intent = new Intent();
        intent.setClass(TemperatureListActivityV2.this, GetTemperatureRecordByDateService.class);
        intent.putExtra(FROM_ACTIVITY, "GetTemperatureRecordByDateServiceFromList");
        // Credentials are read from the static fields of TemperatureStartup at call time.
        intent.putExtra(ID, TemperatureStartup.username);
        intent.putExtra(PASSWORD, TemperatureStartup.password);
        intent.putExtra(START_DATE, startDate);
        intent.putExtra(END_DATE, endDate);
        intent.putExtra(SERVER_ID, "");
        startService(intent);
    }

    /**
     * Fetches the current server version; the indeterminate dialog shown here stays until the
     * version receiver cancels it.
     */
    private void callServiceGetTemperatureRecordVersionService() {
        Log.d(TAG, "callServiceGetTemperatureRecordVersionService");
        progressDialog = ProgressDialog.show(TemperatureListActivityV2.this, "",
                getResources().getString(getStringId("tempsdk_processing")), true);
        Intent intent = new Intent();
        intent.setClass(TemperatureListActivityV2.this, GetTemperatureRecordVersionService.class);
        intent.putExtra(FROM_ACTIVITY, "GetTemperatureRecordVersionService");
        intent.putExtra(ID, TemperatureStartup.username);
        intent.putExtra(PASSWORD, TemperatureStartup.password);
        startService(intent);
    }

    /**
     * No progress dialog here: it is started from pull-to-refresh, and the refresh header serves
     * as the indicator until the count receiver stops it.
     */
    private void callServiceGetTemperatureRecordCountByVersionService(String version) {
        Log.d(TAG, "callServiceGetTemperatureRecordCountByVersionService version=" + version);
        Intent intent = new Intent();
        intent.setClass(TemperatureListActivityV2.this, GetTemperatureRecordCountByVersionService.class);
        intent.putExtra(FROM_ACTIVITY, "GetTemperatureRecordCountByVersionService");
        intent.putExtra(ID, TemperatureStartup.username);
        intent.putExtra(PASSWORD, TemperatureStartup.password);
        intent.putExtra(VERSION, version);
        startService(intent);
    }

    /**
     * Started only after a positive count; it shows no dialog because the refresh header was
     * already stopped by the count receiver.
     */
    private void callServiceSyncTemperatureRecordServiceFromList(String version) {
        Log.d(TAG, "callServiceSyncTemperatureRecordServiceFromList version=" + version);
        Intent intent = new Intent();
        intent.setClass(TemperatureListActivityV2.this, SyncTemperatureRecordService.class);
        intent.putExtra(FROM_ACTIVITY, "SyncTemperatureRecordServiceFromList");
        intent.putExtra(ID, TemperatureStartup.username);
        intent.putExtra(PASSWORD, TemperatureStartup.password);
        intent.putExtra(VERSION, version);
        startService(intent);
    }

    /**
     * Shows a progress dialog and asks the service to delete one record, identified by its local
     * id, not its server id.
     */
    private void callServiceDeleteTemperatureRecordService(
            TemperatureRecordDataEntity data) {
        Log.d(TAG, "callServiceDeleteTemperatureRecordService");
        progressDialog = ProgressDialog.show(TemperatureListActivityV2.this, "",
                getResources().getString(getStringId("tempsdk_processing")),
                true);
        Intent intent = new Intent();
        intent.setClass(TemperatureListActivityV2.this,
                DeleteTemperatureRecordService.class);
        intent.putExtra(FROM_ACTIVITY, "DeleteTemperatureRecordService");
        intent.putExtra(ID, TemperatureStartup.username);
        intent.putExtra(PASSWORD, TemperatureStartup.password);
        intent.putExtra(RECORD_ID, data.getId());
        startService(intent);
    }

    // 上傳体温资料的function
    private void callServiceUpdateTemperatureRecord() {
        if (Helper.network.haveInternet(TemperatureListActivityV2.this, false)) {
            progressDialog = ProgressDialog.show(TemperatureListActivityV2.this, "",
                    getResources().getString(getStringId("tempsdk_processing")), true);
            TemperatureRecordDataSource ds = new TemperatureRecordDataSource(
                    getApplicationContext());
            ArrayList<TemperatureRecordDataEntity> list = ds
                    .getNotUploadTemperatureRecord();
            Intent intent = new Intent();
            intent.setClass(TemperatureListActivityV2.this,
                    UpdateTemperatureRecordService.class);
            intent.putExtra(FROM_ACTIVITY, "UpdateTemperatureRecordServiceFromList");
            intent.putExtra(ID, TemperatureStartup.username);
            intent.putExtra(PASSWORD, TemperatureStartup.password);
            // The ArrayList is sent as a Serializable extra, so every entity in it must be
            // serializable for the intent to be delivered.
            intent.putExtra(TEMPERATURE_ENTITY_LIST, list);
            startService(intent);
        } else {
            // When offline no progress dialog is opened and the upload is not started.
            Toast.makeText(TemperatureListActivityV2.this, RHelper.getStringId(
                    TemperatureListActivityV2.this, "tempsdk_internet_error"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns to TemperatureNewActivityV2 and finishes this screen so it does not stay in the back
     * stack; final keeps subclasses from changing this route.
     */
    @Override
    protected final void backActivity() {
        Log.d(TAG, "backActivity()");
        Intent intent = new Intent();
        intent.setClass(TemperatureListActivityV2.this,
                TemperatureNewActivityV2.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs.
     */
    public void onClickLeftBtn(View view) {
        backActivity();
    }

    /**
     * Reloads on each resume so edits made in the modify screen appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        initialView();
    }

    /**
     * Unregisters the same six receivers registered in onCreate; unregisterReceiver throws for a
     * receiver that is not registered, so registrations and these calls must stay paired.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        unregisterReceiver(onGetTemperatureRecordVersionService);
        unregisterReceiver(onGetTemperatureRecordCountByVersionService);
        unregisterReceiver(onSyncTemperatureRecordServiceFromList);
        unregisterReceiver(onGetTemperatureRecordByDateServiceFromList);
        unregisterReceiver(onDeleteTemperatureRecordService);
        unregisterReceiver(onUpdateTemperatureRecordService);
    }
}
