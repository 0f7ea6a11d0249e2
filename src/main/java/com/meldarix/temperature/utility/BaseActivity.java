/*
 * Base screen class that adds shared helpers on top of the permission flow it inherits. It sends
 * the hardware back key to an overridable backActivity and wires a title bar whose left button
 * jumps to a given screen. It also looks up layouts, views, strings, drawables and colours by name
 * through RHelper. Every name-based helper reads mContext, so mContext must hold a Context before
 * any of them runs. The date helpers format the current clock time, and isToday compares a string
 * against today's yyyy/MM/dd form.
 */
package com.meldarix.temperature.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.helper.RHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BaseActivity extends RequestPermissionActivity {
    private static final String TAG = "BaseActivity";

    /**
     * Shared by every screen through static access and not final, so any class can replace them.
     */
    public static TemperatureBox mTemperature;
    public static TemperatureStartup mTemperatureStartup;
    public static String FROM_ACTIVITY = "from_activity";
    public static String ID = "id";
    public static String PASSWORD = "password";
    public static String RECORD_ID = "record_id";
    public static String START_DATE = "start_date";
    public static String END_DATE = "end_date";
    public static String SERVER_ID = "server_id";
    public static String VERSION = "version";
    public static String COST = "cost";
    public static String COUNT = "count";
    public static String TEMPERATURE_ENTITY = "temperature_entity";
    public static String TEMPERATURE_ENTITY_LIST = "temperature_entity_list";

    public static float MAX_VALUE = 43.00f;
    public static float MIN_VALUE = 34.00f;

    public static String PREF_TEMPERATURE_ROW_VERSION_FLAG = "PREF_TEMPERATURE_ROW_VERSION_FLAG";

    protected ProgressDialog progressDialog;
    protected boolean mCustomTitleSupported;

    protected Context mContext;

    /**
     * Builds a fresh data source on every call rather than caching one; each is bound to mContext.
     */
    protected TemperatureRecordDataSource dbHelper() {
        return new TemperatureRecordDataSource(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and passed to backActivity, so subclasses change back
        // behaviour by overriding that method; returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void backActivity() {
        finish();
    }

    /**
     * Resolves the layout id from its name through RHelper, then defers to the int overload.
     */
    protected void setContentView(String layoutName) {
        setContentView(RHelper.getIdByName(mContext, "layout", layoutName));
    }

    /**
     * The left button opens backClass from packageContext and then finishes this screen, which
     * removes it from the back stack. If action_btn_left is absent, the found view is null and
     * setOnClickListener throws; the catch logs the error and the title is never set. A missing
     * title view on its own is skipped by its null check.
     */
    protected void setupNormalTitle(final Context packageContext,
                                    final Class<?> backClass, int resourceID) {
        try {
            ImageView action_left = (ImageView) this.findViewById(RHelper
                    .getIdByName(mContext, "id", "action_btn_left"));
            TextView action_title = (TextView) this.findViewById(RHelper
                    .getIdByName(mContext, "id", "action_title"));

            action_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(packageContext, backClass);
                    startActivity(intent);
                    finish();
                }
            });

            if (action_title != null) {
                action_title.setText(resourceID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    /***
     * 取得今天日期字串
     *
     * @return 今天日期字串 (yyyy/MM/dd)
     */
    protected static String getNowWithoutHHmm() {
        // Uses the device's default time zone and locale, which is the form that isToday compares
        // against.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date();
        return df.format(date);
    }

    /***
     * 取得現在時間字串
     *
     * @return 目前時間字串
     */
    protected String getNow() {
        return getNow("yyyy/MM/dd HH:mm:ss");
    }

    /***
     * 取得現在時間字串
     *
     * @return 目前時間字串
     */
    protected String getNow(String format) {
        // The pattern comes from the caller; an invalid one makes the SimpleDateFormat constructor
        // throw IllegalArgumentException.
        SimpleDateFormat FORMAT = new SimpleDateFormat(format);
        Date now = new Date();
        return FORMAT.format(now);
    }

    /***
     * 取的檔名取得圖檔資源id
     *
     * @param name     檔名，不包括副檔名
     * @return resource id
     */
    protected int getDrawableId(String name) {
        return RHelper.getDrawableId(mContext, name);
    }

    /***
     * 取的string.xml的字串資源id
     *
     * @param name     字串名稱
     * @return resource id
     */
    protected int getStringId(String name) {
        return RHelper.getStringId(mContext, name);
    }

    /***
     * 依顏色名稱取得顏色值
     *
     * @param name     顏色名稱
     * @return 顏色值
     */
    protected int getColorByName(String name) {
        // From API 23 the colour is read through ContextCompat; older versions fall back to
        // Resources.getColor(int).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return ContextCompat.getColor(mContext, RHelper.getColorId(mContext, name));
        else
            return mContext.getResources().getColor(
                    RHelper.getColorId(mContext, name));
    }

    /**
     * @param name     元件名稱
     * @return resource id
     */
    protected int getId(String name) {
        return RHelper.getId(mContext, name);
    }

    /**
     * @param name     元件名稱
     * @return 元件
     */
    protected View findViewByName(String name) {
        return findViewById(getId(name));
    }

    /**
     * 取得分鐘數
     *
     * @param seconds  全部秒數
     * @return 分
     */
    protected int getMinutes(int seconds) {
        // Integer division drops the remainder, so 125 seconds gives 2. Java truncates toward
        // zero, so -61 gives -1.
        return seconds / 60;
    }

    /**
     * 取得秒數的秒數部分
     *
     * @param seconds  全部秒數
     * @return 秒
     */
    protected int getSeconds(int seconds) {
        // Pairs with getMinutes: 125 seconds leaves 5. A negative input keeps its sign, so -61
        // gives -1.
        return seconds % 60;
    }

    /**
     * 判斷日期字串 (yyyy/MM/dd) 是否為今天
     */
    protected boolean isToday(String datetime) {
        // This is a plain string comparison, so the input must use exactly yyyy/MM/dd with zero
        // padding. Any time part or other separator gives false, and so does null.
        String strToday = getNowWithoutHHmm();
        return strToday.equals(datetime);
    }

    /**
     * 取得目前系統的時間
     */
    protected String getNowSystemTimeZone() {
        SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        // Calendar.getInstance() uses the default time zone, so this sets the same zone the
        // formatter already had.
        TimeZone tz = cal.getTimeZone();
        FORMAT.setTimeZone(tz);

        Date now = new Date();
        return FORMAT.format(now);
    }
}
