/*
 * Holds launch settings and opens the temperature screen. The constructor keeps the first instance
 * in the static instant; start copies the URL and database name into other classes' static fields
 * before launching TemperatureNewActivityV3.
 */
package com.meldarix.temperature.utility;

import android.content.Context;
import android.content.Intent;

import com.meldarix.temperature.database.IHealthSQLiteHelper;
import com.meldarix.temperature.service.TemperatureServiceParamete;
import com.meldarix.temperature.ui.TemperatureNewActivityV3;

public class TemperatureStartup {
    /**
     * Static, so each start call overwrites the values seen through every instance.
     */
    public static String username = "";
    public static String password = "";

    private static Context mContext = null;
    public static TemperatureStartup instant = null;

    public String url = "";
    public String db_path = "";
    public Context mReturnActivity = null;
    public Class<?> returnClass = null;

    public String fileProviderAuthority = "";

    public void setReturnClass(String clsName ){

        // If the class is not found, the stack trace is printed and returnClass keeps its previous
        // value, which is null if it was never set.
        try {
            returnClass = Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    public Class<?> getReturnClass(){
        return returnClass;
    }

    public TemperatureStartup(Context returnActivity){
        // Only the first instance is stored; later ones leave instant unchanged.
        if(instant == null)
            instant = this;

        mReturnActivity = returnActivity;
        mContext = returnActivity;
    }

    public void start(String username, String password,String url,String db_path, String fileProviderAuthority){
        TemperatureStartup.username = username;
        TemperatureStartup.password = password;
        this.url = url;
        this.db_path = db_path;
        this.fileProviderAuthority = fileProviderAuthority;

        // These statics are written before startActivity, so they already hold the new values when
        // the screen launches. FLAG_ACTIVITY_NEW_TASK lets the launch come from a Context that is
        // not an Activity.
        TemperatureServiceParamete.WSServerURL = this.url;
        IHealthSQLiteHelper.DB_NAME = this.db_path;

        Intent intent = new Intent();
        intent.setClass(mReturnActivity, TemperatureNewActivityV3.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mReturnActivity.startActivity(intent);
    }
}
