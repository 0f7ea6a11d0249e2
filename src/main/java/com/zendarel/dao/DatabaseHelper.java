/*
 * Holds the app's local SQLite data: accounts and the login session, meal windows and meals,
 * cached cheering data, weight, blood pressure and glucose records, sport, sleep and heart rate
 * data, and band settings. Public methods reach the shared connection through getReadableDatabase
 * or getWritableDatabase, mostly via queryString, queryInt and execute, which fall back to a
 * default or log instead of throwing. Records waiting for upload carry UpdateFlag 1 and get 0 once
 * the server has them. Band data is first kept in the *Temp tables and then merged or copied into
 * the main ones, keyed by the User row id from getUserIdByUserName.
 */
package com.zendarel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.entity.BloodPressureData;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.MealCalorieData;
import com.zendarel.entity.MealLimit;
import com.zendarel.entity.MemberData;
import com.zendarel.entity.SedentaryRecord;
import com.zendarel.entity.SleepRecord;
import com.zendarel.entity.SportConfig;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.StepRank;
import com.zendarel.entity.UrgeMessageReplyInfo;
import com.zendarel.entity.UrgeRecentlyMsgInfo;
import com.zendarel.entity.UserInfo;
import com.zendarel.entity.WeightRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.com.lanritro.Pedometer_Object;

/**
 * The app's local store, SoHappyDB.db. Every screen and service opens its own instance; each
 * method gets the shared connection from SQLiteOpenHelper and leaves it open, so the aged-row
 * clean-up that MyMainPage runs on a background thread can share it with the UI thread.
 *
 * Tables made here: User (accounts, the logged-in flag and the profile values), C2DM (the push
 * token), MealLimit, BasicWeightRecord, WeightRecord, BloodPressureRecord, Pic, MealRecord, Comment,
 * UrgeRecentlyMsgInfo, UrgeMessageReplyInfo, StepRank, SportRecord (with its photos), SportRecordTemp (records
 * a band sent, not yet moved), SportConfig, SedentaryReminder (single row), UrgeLastUpdated, and the band
 * tables of version 17, CallReminder and AlarmClock, ReminderSetting (per account) of version 18, and the
 * tables of each area next to its members.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";

	public static final String DATABASE_NAME = "SoHappyDB.db";
	/**
	 * Raising it makes SQLiteOpenHelper call onUpgrade on existing installs; that method must then
	 * create whatever the new version adds.
	 */
	public static final int DATABASE_VERSION = 18;

	/** Cached rows older than this many days are removed by the deleteAged* methods. */
	public static final int AGED_DAYS = 90;

	/** The kinds of cheering data whose last download time is kept in UrgeLastUpdated. */
	public enum UrgeDataItem {
		/**
		 * The constant's name, through String.valueOf, is stored as the DataItem key, so renaming
		 * a constant leaves rows saved under the old name unread.
		 */
		UrgePartner, UrgeRecentlyMsg, UrgeMessageReply, UrgeStepRank
	}

	/** The meal windows that resetMealLimit restores (MealLimitId 1-5, as the server sends). */
	private static final String[][] DEFAULT_MEAL_LIMITS = {
		{ "0", "00:00", "05:00" },
		{ "0", "21:00", "23:59" },
		{ "1", "05:00", "10:00" },
		{ "2", "11:00", "14:00" },
		{ "3", "17:00", "20:00" } };

	/** The two html cache columns of the User table that UpdateHtml may write. */
	private static final String[] HTML_COLUMNS = { "ol_MeHtml", "ol_MeAwardHtml" };

	/**
	 * The file is opened, and onCreate or onUpgrade run, only on the first getReadableDatabase or
	 * getWritableDatabase call; every instance with this name reaches the same file.
	 */
	public DatabaseHelper(Context context) {
		// Only stores the context: activities create their helper in a field initializer,
		// before their base context is attached.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the file does not exist yet, so it must build every table of the current
	 * version; onUpgrade's version checks do not run on a fresh install.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate version " + DATABASE_VERSION);
		createTables(db);
		createCallReminderTableV17(db);
		createAlarmClockTableV17(db);
		createReminderSettingTableV18(db);
	}

	/**
	 * createTables can run again because each statement is CREATE TABLE IF NOT EXISTS, so existing
	 * rows stay; for the same reason a column added to an existing table there reaches only fresh
	 * installs. The versioned builders drop and recreate, which is why they run only below the
	 * version that added them. Example: from 16 to 18 both blocks run; from 17 only
	 * ReminderSetting is rebuilt, emptying the stored targets.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
		createTables(db);
		if (oldVersion < 17) {
			createCallReminderTableV17(db);
			createAlarmClockTableV17(db);
		}
		if (oldVersion < 18) {
			createReminderSettingTableV18(db);
		}
	}

	/**
	 * Dates and times are TEXT and compared as strings by the queries below, so the zero-padded
	 * yyyy/MM/dd prefix is what keeps range queries and ORDER BY in time order.
	 */
	private void createTables(SQLiteDatabase db) {
		// UserName is UNIQUE, which insertUser relies on when it updates by name before inserting;
		// LoginTime orders the session queries and stays after logout.
		db.execSQL("CREATE TABLE IF NOT EXISTS User ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserName TEXT NOT NULL UNIQUE, "
				+ "UserPwd TEXT, "
				+ "IsLogin INTEGER NOT NULL DEFAULT 0, "
				+ "LoginTime INTEGER NOT NULL DEFAULT 0, "
				+ "Height TEXT NOT NULL DEFAULT '0', "
				+ "Weight TEXT NOT NULL DEFAULT '0', "
				+ "Birthday TEXT NOT NULL DEFAULT '', "
				+ "Gender TEXT NOT NULL DEFAULT '', "
				+ "HasGroup TEXT NOT NULL DEFAULT 'N', "
				+ "ol_MeHtml TEXT, "
				+ "ol_MeAwardHtml TEXT)");
		// SetC2DMRegId keeps this table at one row by deleting before inserting.
		db.execSQL("CREATE TABLE IF NOT EXISTS C2DM ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "RegId TEXT)");
		// MealLimitId is given by updateMealLimit, not generated, so the server's order 1 to 5 is
		// kept.
		db.execSQL("CREATE TABLE IF NOT EXISTS MealLimit ("
				+ "MealLimitId INTEGER PRIMARY KEY, "
				+ "MealType TEXT, "
				+ "BeginTime TEXT, "
				+ "EndTime TEXT)");
		// UNIQUE (UserName, Type) lets addBasicWeightRecord's INSERT OR REPLACE keep one row per
		// user and type.
		db.execSQL("CREATE TABLE IF NOT EXISTS BasicWeightRecord ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserName TEXT NOT NULL, "
				+ "Type TEXT NOT NULL, "
				+ "Weight TEXT, "
				+ "BodyFat TEXT, "
				+ "Waistline TEXT, "
				+ "Buttocks TEXT, "
				+ "UNIQUE (UserName, Type))");
		// UpdateFlag defaults to 1, so a row inserted without it counts as not uploaded; RecordId
		// is the key updategluRecord addresses.
		db.execSQL("CREATE TABLE IF NOT EXISTS BloodGlucose ("
				+ "RecordId INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserName TEXT NOT NULL, "
				+ "Date TEXT NOT NULL, "
				+ "MeasurePeriod TEXT, "
				+ "GLU TEXT, "
				+ "Remark TEXT, "
				+ "ServerId INTEGER NOT NULL DEFAULT 0, "
				+ "UpdateFlag INTEGER NOT NULL DEFAULT 1)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ConcernList ("
				+ "UserName TEXT PRIMARY KEY, "
				+ "NoticePhone1 TEXT NOT NULL DEFAULT '', "
				+ "NoticePhone2 TEXT NOT NULL DEFAULT '', "
				+ "BsHighFlag INTEGER NOT NULL DEFAULT 0, "
				+ "BsMeasureFlag INTEGER NOT NULL DEFAULT 0)");
		// ServerID is TEXT here while the other tables keep ServerId as INTEGER;
		// updateWeightRecord matches it as a string.
		db.execSQL("CREATE TABLE IF NOT EXISTS WeightRecord ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserName TEXT NOT NULL, "
				+ "RecordTime TEXT NOT NULL, "
				+ "ServerID TEXT NOT NULL DEFAULT '', "
				+ "Weight TEXT, "
				+ "BodyFat TEXT, "
				+ "Waistline TEXT, "
				+ "Buttocks TEXT, "
				+ "Bone TEXT, "
				+ "Muscle TEXT, "
				+ "Water TEXT, "
				+ "BMR TEXT, "
				+ "VisceralFat TEXT, "
				+ "Impedance TEXT, "
				+ "MacAddress TEXT, "
				+ "AutoMeasure TEXT, "
				+ "UpdateFlag INTEGER NOT NULL DEFAULT 1)");
		// IRPDFlag, ServerId and UpdateFlag are read back as ints by getbpRecordArrayByUserName.
		db.execSQL("CREATE TABLE IF NOT EXISTS BloodPressureRecord ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserName TEXT NOT NULL, "
				+ "RecordTime TEXT NOT NULL, "
				+ "SBP TEXT, "
				+ "DBP TEXT, "
				+ "Pulse TEXT, "
				+ "Remark TEXT, "
				+ "IRPDFlag INTEGER NOT NULL DEFAULT 0, "
				+ "ServerId INTEGER NOT NULL DEFAULT 0, "
				+ "UpdateFlag INTEGER NOT NULL DEFAULT 1)");
		// PicName as primary key makes InsertPic's INSERT OR IGNORE do nothing for a name already
		// recorded.
		db.execSQL("CREATE TABLE IF NOT EXISTS Pic ("
				+ "PicName TEXT PRIMARY KEY)");
		// UpdateFlag defaults to 0 here, unlike the other record tables; addMealRecord sets 1
		// explicitly for new meals.
		db.execSQL("CREATE TABLE IF NOT EXISTS MealRecord ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserName TEXT, "
				+ "DietId TEXT, "
				+ "MealType TEXT, "
				+ "RecordTime TEXT, "
				+ "Content TEXT, "
				+ "Note TEXT, "
				+ "CommentId TEXT, "
				+ "UpdateFlag INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS MealCalorie ("
				+ "MealId INTEGER PRIMARY KEY, "
				+ "Feedback TEXT, Heat TEXT, MainFood TEXT, ProteinLow TEXT, ProteinMid TEXT, ProteinHigh TEXT, "
				+ "Sugar TEXT, Fruits TEXT, Vegetables TEXT, Oil TEXT, MilkLow TEXT, MilkFull TEXT, MilkSkim TEXT)");
		// CommentId is given, not generated, so updateCommentData can create a row by id before
		// its fields are written.
		db.execSQL("CREATE TABLE IF NOT EXISTS Comment ("
				+ "CommentId INTEGER PRIMARY KEY, "
				+ "CommentDate TEXT, "
				+ "DisplayName TEXT, "
				+ "Comment TEXT, "
				+ "DetailDietIdList TEXT, "
				+ "Content TEXT)");
		// LastUpdated is kept per row and read back as a MAX by getUrgeRecentlyMsgLastUpdated.
		db.execSQL("CREATE TABLE IF NOT EXISTS UrgeRecentlyMsgInfo ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "GroupIdF TEXT, "
				+ "MessId INTEGER, "
				+ "SenderName TEXT, "
				+ "HaveDays INTEGER, "
				+ "Message TEXT, "
				+ "ProfileImgUrl TEXT, "
				+ "CreateDate TEXT, "
				+ "Flag INTEGER, "
				+ "HaveMark1 INTEGER, "
				+ "HaveMark2 INTEGER, "
				+ "HaveMark3 INTEGER, "
				+ "Mark1Count INTEGER, "
				+ "Mark2Count INTEGER, "
				+ "Mark3Count INTEGER, "
				+ "RelayCount INTEGER, "
				+ "LastUpdated TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS UrgeMessageReplyInfo ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "MessId TEXT, "
				+ "SenderName TEXT, "
				+ "Message TEXT, "
				+ "CreateDate TEXT, "
				+ "ProfileImgUrl TEXT, "
				+ "LastUpdated TEXT)");
		// Rows of one group and period are replaced together by updateUrgeStepRanks.
		db.execSQL("CREATE TABLE IF NOT EXISTS StepRank ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "GroupIdF TEXT, "
				+ "StartDate TEXT, "
				+ "EndDate TEXT, "
				+ "Username TEXT, "
				+ "ProfileImgUrl TEXT, "
				+ "Steps INTEGER, "
				+ "JoinState TEXT, "
				+ "LastUpdated TEXT)");
		// Nine BLOB columns hold photos; readSportRecords never selects them, and getSportPictures
		// reads them three at a time by column number.
		db.execSQL("CREATE TABLE IF NOT EXISTS SportRecord ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserId INTEGER NOT NULL, "
				+ "SportType TEXT, "
				+ "SportName TEXT, "
				+ "TextRemark TEXT, "
				+ "Calorie REAL NOT NULL DEFAULT 0, "
				+ "RunMinutes INTEGER NOT NULL DEFAULT 0, "
				+ "RecordTime TEXT, "
				+ "Distance TEXT, "
				+ "FootSteps INTEGER NOT NULL DEFAULT 0, "
				+ "AutoMeasure TEXT, "
				+ "Img1 BLOB, Img2 BLOB, Img3 BLOB, Img4 BLOB, Img5 BLOB, Img6 BLOB, Img7 BLOB, Img8 BLOB, Img9 BLOB, "
				+ "ImgUrl TEXT, "
				+ "ServerId INTEGER NOT NULL DEFAULT 0, "
				+ "UpdateFlag INTEGER NOT NULL DEFAULT 1)");
		// The same columns as SportRecord without the photos, so readSportRecords can read either
		// table with SPORT_RECORD_COLUMNS.
		db.execSQL("CREATE TABLE IF NOT EXISTS SportRecordTemp ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserId INTEGER NOT NULL, "
				+ "SportType TEXT, "
				+ "SportName TEXT, "
				+ "TextRemark TEXT, "
				+ "Calorie REAL NOT NULL DEFAULT 0, "
				+ "RunMinutes INTEGER NOT NULL DEFAULT 0, "
				+ "RecordTime TEXT, "
				+ "Distance TEXT, "
				+ "FootSteps INTEGER NOT NULL DEFAULT 0, "
				+ "AutoMeasure TEXT, "
				+ "ServerId INTEGER NOT NULL DEFAULT 0, "
				+ "UpdateFlag INTEGER NOT NULL DEFAULT 1)");
		// getAutoSportConfigData returns these rows newest first by _id.
		db.execSQL("CREATE TABLE IF NOT EXISTS SportConfig ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserId INTEGER NOT NULL, "
				+ "TargetFootSteps INTEGER NOT NULL DEFAULT 0, "
				+ "RemindInterval INTEGER NOT NULL DEFAULT 0, "
				+ "RemindStartTime TEXT, "
				+ "RemindEndTime TEXT, "
				+ "RemindLEDStatus TEXT, "
				+ "RemindShockStatus TEXT, "
				+ "ContinuousMeasureStatus TEXT, "
				+ "ConfigTime TEXT)");
		// The column defaults match the record that getSedentaryReminderSetting returns while row
		// 1 is missing.
		db.execSQL("CREATE TABLE IF NOT EXISTS SedentaryReminder ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "IsOpen INTEGER NOT NULL DEFAULT 0, "
				+ "StartTime INTEGER NOT NULL DEFAULT 6, "
				+ "EndTime INTEGER NOT NULL DEFAULT 23, "
				+ "IntervalTime INTEGER NOT NULL DEFAULT 60, "
				+ "ShockTime INTEGER NOT NULL DEFAULT 10, "
				+ "Weeks TEXT NOT NULL DEFAULT '1,2,3,4,5,6,7', "
				+ "Uploaded INTEGER NOT NULL DEFAULT 0)");
		// The four-column key lets updateUrgeLastUpdated's INSERT OR REPLACE keep one time per
		// group, data item and period.
		db.execSQL("CREATE TABLE IF NOT EXISTS UrgeLastUpdated ("
				+ "GroupIdF TEXT NOT NULL, "
				+ "DataItem TEXT NOT NULL, "
				+ "StartDate TEXT NOT NULL, "
				+ "EndDate TEXT NOT NULL, "
				+ "LastUpdated TEXT, "
				+ "PRIMARY KEY (GroupIdF, DataItem, StartDate, EndDate))");
		for (String table : new String[] { "SportRecord", "SportRecordTemp" }) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "UserId INTEGER, "
					+ "SportType TEXT, "
					+ "SportName TEXT, "
					+ "TextRemark TEXT, "
					+ "Calorie REAL, "
					+ "RunMinutes INTEGER, "
					+ "RecordTime TEXT, "
					+ "Distance TEXT, "
					+ "FootSteps INTEGER, "
					+ "AutoMeasure TEXT, "
					+ "ServerId INTEGER NOT NULL DEFAULT 0, "
					+ "UpdateFlag INTEGER NOT NULL DEFAULT 1)");
		}
		// UNIQUE (UserId, HeartRateDate) makes mergeHeartRate's INSERT OR REPLACE keep one row per
		// user and day; a replaced row gets a new _id.
		for (String table : new String[] { "HeartRateRecord", "HeartRateRecordTemp" }) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "UserId INTEGER, "
					+ "HeartRateDate TEXT, "
					+ "HeartRateValueArray TEXT, "
					+ "ServerId INTEGER NOT NULL DEFAULT 0, "
					+ "UpdateFlag INTEGER NOT NULL DEFAULT 1, "
					+ "LastUpdate TEXT, "
					+ "UNIQUE (UserId, HeartRateDate))");
		}
		// UNIQUE (UserId, SleepStartTime) lets addSleepRecord replace a night with the same start.
		db.execSQL("CREATE TABLE IF NOT EXISTS SleepRecord ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserId INTEGER, "
				+ "SleepStartTime TEXT, "
				+ "SleepEndTime TEXT, "
				+ "LightMinutes INTEGER, "
				+ "DeepMinutes INTEGER, "
				+ "AwakeMinutes INTEGER, "
				+ "SleepLevel TEXT, "
				+ "ServerId INTEGER NOT NULL DEFAULT 0, "
				+ "UpdateFlag INTEGER NOT NULL DEFAULT 1, "
				+ "UNIQUE (UserId, SleepStartTime))");
		// Holds samples until deleteSleepRecordTemp removes them;
		// getNotUploadSleepRecordTempByUserName reads them in RecordTime order.
		db.execSQL("CREATE TABLE IF NOT EXISTS SleepRecordTemp ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserId INTEGER, "
				+ "RecordTime TEXT, "
				+ "SleepStatus INTEGER, "
				+ "IntensityLevel INTEGER, "
				+ "WalkSteps INTEGER)");
		// ServerId 0 means the raw array is not on the server yet; UploadFlag holds the analysis
		// state that getA5SleepRecordTemp filters by.
		db.execSQL("CREATE TABLE IF NOT EXISTS A5SleepRecordTemp ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserId INTEGER, "
				+ "SleepUTC TEXT, "
				+ "SleepArray TEXT, "
				+ "ServerId INTEGER NOT NULL DEFAULT 0, "
				+ "UploadFlag INTEGER NOT NULL DEFAULT 1)");
	}

	/**
	 * (Re)creates the band's single-row switch table with every switch at its default. The
	 * wristband screen calls it after unbinding a band.
	 */
	public void createCallReminderTableV17(SQLiteDatabase db) {
		// Dropping first resets every switch to its default, so each call loses the stored row,
		// unlike createTables.
		db.execSQL("DROP TABLE IF EXISTS CallReminder");
		db.execSQL("CREATE TABLE CallReminder ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "CallReminder INTEGER NOT NULL DEFAULT 0, "
				+ "ScreenMode INTEGER NOT NULL DEFAULT 0, "
				+ "MessageReminder INTEGER NOT NULL DEFAULT 0, "
				+ "WearingStyle INTEGER NOT NULL DEFAULT 0, "
				+ "HeartRateEn INTEGER NOT NULL DEFAULT 1)");
		// Row 1 has to exist because getBandSetting and updateBandSetting address only _id 1.
		db.execSQL("INSERT INTO CallReminder (_id) VALUES (1)");
	}

	/** (Re)creates the weekly measuring targets table, empty; version 18 keys it by account as well as Type. */
	private void createReminderSettingTableV18(SQLiteDatabase db) {
		// Dropping loses the targets kept under the older key; onUpgrade calls this only when
		// coming from below 18.
		db.execSQL("DROP TABLE IF EXISTS ReminderSetting");
		db.execSQL("CREATE TABLE ReminderSetting ("
				+ "UserName TEXT NOT NULL, "
				+ "Type TEXT NOT NULL, "
				+ "Times INTEGER NOT NULL DEFAULT 0, "
				+ "UpdateFlag INTEGER NOT NULL DEFAULT 0, "
				+ "PRIMARY KEY (UserName, Type))");
	}

	/** (Re)creates the band's alarm clock table, empty. */
	public void createAlarmClockTableV17(SQLiteDatabase db) {
		// Dropping removes every stored alarm, and AUTOINCREMENT numbering starts again from 1.
		db.execSQL("DROP TABLE IF EXISTS AlarmClock");
		db.execSQL("CREATE TABLE AlarmClock ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "IsOpen INTEGER NOT NULL DEFAULT 0, "
				+ "Hour INTEGER NOT NULL DEFAULT 0, "
				+ "Minute INTEGER NOT NULL DEFAULT 0, "
				+ "Weeks TEXT NOT NULL DEFAULT '0')");
	}

	/* ****************************************************************************************** */
	/* small query helpers                                                                        */
	/* ****************************************************************************************** */

	/** First column of the first row, or def when there is no row, the value is null or it fails. */
	private String queryString(String sql, String[] args, String def) {
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, args);
			// The isNull check turns a NULL value, such as MAX over no rows, into def instead of a
			// null string.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			Log.d(TAG, "queryString " + sql + " : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return def;
	}

	/**
	 * The int form of queryString: def on no row, NULL or any exception, so COUNT queries give 0
	 * on failure and getUserIdByUserName gives -1 for a missing name.
	 */
	private int queryInt(String sql, String[] args, int def) {
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, args);
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			Log.d(TAG, "queryInt " + sql + " : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return def;
	}

	/**
	 * Failures are logged and swallowed, so callers see no error; insertUser, addWeightRecord,
	 * addBloodPressure and addBloodGlucose write to the database directly and let exceptions
	 * through.
	 */
	private void execute(String sql, Object[] args) {
		try {
			getWritableDatabase().execSQL(sql, args);
		} catch (Exception e) {
			Log.d(TAG, "execute " + sql + " : " + e);
		}
	}

	/**
	 * Turns null into "" so string parameters always bind as text; rawQuery throws on a null
	 * selection argument.
	 */
	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** "yyyy/MM/dd" of the day AGED_DAYS ago; dates before it are aged. */
	private static String agedCutoff() {
		Calendar cal = Calendar.getInstance();
		// Example: with AGED_DAYS 90 the cutoff is the day 90 days before now; a row dated on the
		// cutoff day itself stays, because deleteAged compares with <.
		cal.add(Calendar.DAY_OF_MONTH, -AGED_DAYS);
		// Locale.US keeps ASCII digits, which the text comparison in deleteAged needs.
		return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(cal.getTime());
	}

	/** Deletes the rows of table whose date column (yyyy/MM/dd… or yyyy-MM-dd…) is aged. */
	private void deleteAged(String table, String dateColumn, String extraCondition) {
		// The first ten characters are the day; replacing '-' with '/' lets both stored formats
		// compare as text with the yyyy/MM/dd cutoff, so "yyyy-MM-dd HH:mm" becomes "yyyy/MM/dd".
		// Null and empty dates are excluded and never deleted. extraCondition is raw SQL joined
		// with AND; the deleteAged* methods pass only fixed literals.
		String sql = "DELETE FROM " + table + " WHERE " + dateColumn + " IS NOT NULL AND "
				+ dateColumn + " <> '' AND replace(substr(" + dateColumn + ", 1, 10), '-', '/') < ?"
				+ (extraCondition == null ? "" : " AND " + extraCondition);
		try {
			String cutoff = agedCutoff();
			SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
			try {
				statement.bindString(1, cutoff);
				// executeUpdateDelete returns the number of removed rows, used only in the log
				// line.
				int count = statement.executeUpdateDelete();
				Log.d(TAG, "deleteAged " + table + " before " + cutoff + ": " + count + " rows");
			} finally {
				statement.close();
			}
		} catch (Exception e) {
			Log.d(TAG, "deleteAged " + table + " : " + e);
		}
	}

	/* ****************************************************************************************** */
	/* User / session                                                                             */
	/* ****************************************************************************************** */

	/** The logged-in user; never null: name and password are "" when nobody is logged in. */
	public UserInfo getLoginUserInfo() {
		// ORDER BY LoginTime DESC LIMIT 1 picks the newest flagged row; insertUser clears every
		// flag first, so normally only one exists.
		return queryUser("SELECT UserName, UserPwd FROM User WHERE IsLogin = 1 "
				+ "ORDER BY LoginTime DESC LIMIT 1");
	}

	/** The user who logged in last, logged in or not (it stays after logout); never null. */
	public UserInfo getPreLoginUserInfo() {
		// LoginTime > 0 skips accounts that never logged in, whose column keeps its default of 0;
		// logoutUser leaves LoginTime untouched, so the last login is still found.
		return queryUser("SELECT UserName, UserPwd FROM User WHERE LoginTime > 0 "
				+ "ORDER BY LoginTime DESC LIMIT 1");
	}

	/**
	 * Starts from an empty UserInfo and replaces it only when a row is found, so no row and a
	 * failed query both give "" for name and password; nz covers a NULL UserPwd.
	 */
	private UserInfo queryUser(String sql) {
		UserInfo userinfo = new UserInfo("", "");
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				userinfo = new UserInfo(nz(cursor.getString(0)), nz(cursor.getString(1)));
			}
		} catch (Exception e) {
			Log.d(TAG, "queryUser : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userinfo;
	}

	/**
	 * Adds the account (or updates its password) and makes it the only logged-in one. Runs in
	 * one transaction and returns when it is written.
	 */
	public void insertUser(String name, String pwd, Context context) {
		Log.d(TAG, "insertUser " + name);
		SQLiteDatabase db = getWritableDatabase();
		// The clear, update and insert commit together; an exception before
		// setTransactionSuccessful makes endTransaction roll all of them back, leaving the earlier
		// login as it was.
		db.beginTransaction();
		try {
			db.execSQL("UPDATE User SET IsLogin = 0");
			ContentValues values = new ContentValues();
			values.put("UserPwd", pwd);
			values.put("IsLogin", 1);
			values.put("LoginTime", nextLoginTime(db));
			// Updating by name first keeps an existing row with its profile columns; only when no
			// row matched is UserName added and a row inserted. insertOrThrow lets a failed insert
			// reach the caller.
			int rows = db.update("User", values, "UserName = ?", new String[] { name });
			if (rows == 0) {
				values.put("UserName", name);
				db.insertOrThrow("User", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** A login time later than every stored one, even when the clock has not moved. */
	private long nextLoginTime(SQLiteDatabase db) {
		long now = System.currentTimeMillis();
		Cursor cursor = db.rawQuery("SELECT MAX(LoginTime) FROM User", null);
		try {
			// Example: stored maximum 1000 and clock 1000, two logins in the same millisecond,
			// give 1001, so ORDER BY LoginTime DESC still finds the newer login.
			if (cursor.moveToFirst() && !cursor.isNull(0) && cursor.getLong(0) >= now) {
				return cursor.getLong(0) + 1;
			}
		} finally {
			cursor.close();
		}
		return now;
	}

	/** Nobody is logged in afterwards; the accounts stay, so getPreLoginUserInfo still has the last one. */
	public void logoutUser() {
		Log.d(TAG, "logoutUser");
		execute("UPDATE User SET IsLogin = 0", new Object[0]);
	}

	/** The row id of the account, -1 when it is not stored. */
	public int getUserIdByUserName(String userName) {
		// queryInt's default -1 also comes back when the query itself fails, not only for an
		// unknown name.
		return queryInt("SELECT _id FROM User WHERE UserName = ?", new String[] { nz(userName) }, -1);
	}

	/** Height in cm, "0" when unknown. */
	public String getUserHeight(String userName) {
		// Height and Weight are TEXT with default '0', so a row never given a value also returns
		// "0".
		return queryString("SELECT Height FROM User WHERE UserName = ?", new String[] { nz(userName) }, "0");
	}

	public void updateUserHeight(String userName, String height) {
		// No row matches an unknown name, so the update changes nothing; the profile setters never
		// create accounts.
		execute("UPDATE User SET Height = ? WHERE UserName = ?", new Object[] { nz(height), nz(userName) });
	}

	/** Weight in kg, "0" when unknown. */
	public String getUserWeight(String userName) {
		return queryString("SELECT Weight FROM User WHERE UserName = ?", new String[] { nz(userName) }, "0");
	}

	public void updateUserWeight(String userName, String weight) {
		execute("UPDATE User SET Weight = ? WHERE UserName = ?", new Object[] { nz(weight), nz(userName) });
	}

	/** "yyyy/MM/dd", "" when unknown. */
	public String getBirthdayInUserTable(String userName) {
		return queryString("SELECT Birthday FROM User WHERE UserName = ?", new String[] { nz(userName) }, "");
	}

	public void updateBirthdayInUserTable(String userName, String birthday) {
		execute("UPDATE User SET Birthday = ? WHERE UserName = ?", new Object[] { nz(birthday), nz(userName) });
	}

	/** "1" male, "0" female, "" when unknown. */
	public String getGenderInUserTable(String userName) {
		return queryString("SELECT Gender FROM User WHERE UserName = ?", new String[] { nz(userName) }, "");
	}

	public void updateGenderInUserTable(String userName, String gender) {
		execute("UPDATE User SET Gender = ? WHERE UserName = ?", new Object[] { nz(gender), nz(userName) });
	}

	/** "Y" when the user has joined a cheering group, else "N"; never null. */
	public String getHasGroup(String userName) {
		return queryString("SELECT HasGroup FROM User WHERE UserName = ?", new String[] { nz(userName) }, "N");
	}

	public void updateHasGroup(String userName, String hasGroup) {
		execute("UPDATE User SET HasGroup = ? WHERE UserName = ?", new Object[] { nz(hasGroup), nz(userName) });
	}

	/** Stores the html of the "me" pages in column ol_MeHtml or ol_MeAwardHtml of the user. */
	public void UpdateHtml(String userName, String column, String html) {
		// The column name is joined into the SQL text, so it is first checked against
		// HTML_COLUMNS; any other name is logged and ignored.
		boolean known = false;
		for (String c : HTML_COLUMNS) {
			if (c.equals(column)) {
				known = true;
			}
		}
		if (!known) {
			Log.d(TAG, "UpdateHtml unknown column " + column);
			return;
		}
		// html is bound as given, so null stores NULL, which getHtml then reads back as "".
		execute("UPDATE User SET " + column + " = ? WHERE UserName = ?", new Object[] { html, nz(userName) });
	}

	/** The html that UpdateHtml stored in column ol_MeHtml or ol_MeAwardHtml of the user, "" when none. */
	public String getHtml(String userName, String column) {
		// The same check as UpdateHtml: a column outside HTML_COLUMNS never reaches the SQL and
		// gives "".
		for (String c : HTML_COLUMNS) {
			if (c.equals(column)) {
				return queryString("SELECT " + column + " FROM User WHERE UserName = ?", new String[] { nz(userName) }, "");
			}
		}
		return "";
	}

	/** The push (C2DM/GCM or androidpn) registration id, "" when there is none. */
	public String GetC2DMRegId() {
		// ORDER BY _id DESC LIMIT 1 reads the newest row, and "" comes back when the table is
		// empty or the value is NULL.
		return queryString("SELECT RegId FROM C2DM ORDER BY _id DESC LIMIT 1", null, "");
	}

	/** Keeps the registration id that the push service delivered, in place of the one before. */
	public void SetC2DMRegId(String regId) {
		Log.d(TAG, "SetC2DMRegId");
		// Deleting every row first keeps a single id in the table; a null regId is stored as "".
		execute("DELETE FROM C2DM", new Object[0]);
		execute("INSERT INTO C2DM (RegId) VALUES (?)", new Object[] { nz(regId) });
	}

	/* ****************************************************************************************** */
	/* Pictures                                                                                   */
	/* ****************************************************************************************** */

	/** Whether the picture file name was recorded as downloaded. */
	public boolean CheckPicExist(String picName) {
		// queryInt's default 0 makes a failed query report the picture as not recorded.
		return queryInt("SELECT COUNT(*) FROM Pic WHERE PicName = ?", new String[] { nz(picName) }, 0) > 0;
	}

	public void InsertPic(String picName) {
		execute("INSERT OR IGNORE INTO Pic (PicName) VALUES (?)", new Object[] { nz(picName) });
	}

	/* ****************************************************************************************** */
	/* Meal / weight plan                                                                         */
	/* ****************************************************************************************** */

	/** Puts the five meal windows back to their defaults (MealLimitId 1-5). */
	public void resetMealLimit() {
		// Builds MealLimit objects from DEFAULT_MEAL_LIMITS and numbers them by position, then
		// writes them through updateMealLimit, so defaults and server data share one write path.
		MealLimit[] mll = new MealLimit[DEFAULT_MEAL_LIMITS.length];
		for (int i = 0; i < mll.length; i++) {
			mll[i] = new MealLimit(DEFAULT_MEAL_LIMITS[i][0], DEFAULT_MEAL_LIMITS[i][1], DEFAULT_MEAL_LIMITS[i][2]);
			// Example: the second default becomes MealLimitId 2, from 21:00 to 23:59.
			mll[i].setMealLimitId(i + 1);
		}
		updateMealLimit(mll);
	}

	/**
	 * Replaces the meal windows by the given ones. An entry without a MealLimitId (0) takes its
	 * position + 1, as the server's order is 1-5.
	 */
	public void updateMealLimit(MealLimit[] mll) {
		// A null array leaves the table as it is, while an empty array clears every window.
		if (mll == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete sits inside the transaction, so a failing insert rolls back to the old
			// windows instead of leaving the table empty.
			db.execSQL("DELETE FROM MealLimit");
			for (int i = 0; i < mll.length; i++) {
				// A null entry is skipped but still counts for position: with entries A, null, C
				// without ids, C gets id 3.
				if (mll[i] == null) {
					continue;
				}
				int id = mll[i].getMealLimitId() > 0 ? mll[i].getMealLimitId() : i + 1;
				// INSERT OR REPLACE lets a later entry with the same id overwrite an earlier one.
				db.execSQL("INSERT OR REPLACE INTO MealLimit (MealLimitId, MealType, BeginTime, EndTime) VALUES (?, ?, ?, ?)",
						new Object[] { id, mll[i].getMealType(), mll[i].getBeginTime(), mll[i].getEndTime() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The MealType of the first meal window that holds the time "HH:mm", "" when none does. */
	public String getMealLimitType(String time) {
		// BeginTime and EndTime are compared as text, both ends inclusive, so times must be
		// zero-padded "HH:mm"; a window cannot wrap past midnight, which is why the defaults split
		// the night in two. Example: "21:30" matches the second default; with overlapping windows
		// the lowest MealLimitId wins.
		return queryString("SELECT MealType FROM MealLimit WHERE BeginTime <= ? AND EndTime >= ? ORDER BY MealLimitId",
				new String[] { time, time }, "");
	}

	/** Keeps one basic weight record per user and type ("B" begin, "T" target, "N" now). */
	public void addBasicWeightRecord(String userName, String weight, String bodyFat, String waistline,
			String buttocks, String type) {
		// INSERT OR REPLACE on the (UserName, Type) key overwrites the earlier record of that
		// type; every value goes through nz.
		execute("INSERT OR REPLACE INTO BasicWeightRecord (UserName, Type, Weight, BodyFat, Waistline, Buttocks) "
				+ "VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { nz(userName), nz(type), nz(weight), nz(bodyFat), nz(waistline), nz(buttocks) });
	}

	/** { weight, body fat, waistline, buttocks } of the user's record of that type; "0"s when there is none. */
	public String[] getBasicWeightRecord(String userName, String type) {
		String[] result = { "0", "0", "0", "0" };
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(
					"SELECT Weight, BodyFat, Waistline, Buttocks FROM BasicWeightRecord WHERE UserName = ? AND Type = ?",
					new String[] { nz(userName), nz(type) });
			if (cursor.moveToFirst()) {
				for (int i = 0; i < result.length; i++) {
					String value = cursor.getString(i);
					// An empty or NULL stored value also reads as "0", so every entry of the
					// result holds text.
					result[i] = (value == null || value.length() == 0) ? "0" : value;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "getBasicWeightRecord : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/* ****************************************************************************************** */
	/* Aged rows (MyMainPage runs these on a background thread)                                   */
	/* ****************************************************************************************** */

	/** Uploaded meal records older than AGED_DAYS. */
	public void deleteAgedMealRecord() {
		// The UpdateFlag = 0 condition keeps meals that were never uploaded, however old they are.
		deleteAged("MealRecord", "RecordTime", "UpdateFlag = 0");
	}

	public void deleteAgedCommentData() {
		// Comments are aged by CommentDate, whichever of the two date formats it holds.
		deleteAged("Comment", "CommentDate", null);
	}

	public void deleteAgedUrgeRecentlyMsgInfo() {
		deleteAged("UrgeRecentlyMsgInfo", "CreateDate", null);
	}

	public void deleteAgedUrgeMessageReplyInfo() {
		deleteAged("UrgeMessageReplyInfo", "CreateDate", null);
	}

	public void deleteAgedStepRank() {
		// Rankings are aged by the end of their period, so a period that ended within AGED_DAYS
		// stays whole.
		deleteAged("StepRank", "EndDate", null);
	}

	/* ****************************************************************************************** */
	/* Meal comments                                                                              */
	/* ****************************************************************************************** */

	/** The columns of MealCalorie after MealId, in the order of MealCalorieData's fields. */
	public static final String[] MEAL_CALORIE_COLUMNS = { "Feedback", "Heat", "MainFood", "ProteinLow",
			"ProteinMid", "ProteinHigh", "Sugar", "Fruits", "Vegetables", "Oil", "MilkLow", "MilkFull", "MilkSkim" };

	/** The calorie details of a meal (its server DietId), null when none is stored. */
	public MealCalorieData getMealCalorieData(int mealId) {
		Cursor cursor = null;
		try {
			// SELECT * with getColumnIndexOrThrow reads each column by name, so the table's column
			// order does not matter here; a missing column ends in the catch and returns null.
			cursor = getReadableDatabase().rawQuery("SELECT * FROM MealCalorie WHERE MealId = ?",
					new String[] { String.valueOf(mealId) });
			if (!cursor.moveToFirst()) {
				return null;
			}
			MealCalorieData mcd = new MealCalorieData();
			mcd._MealId = mealId;
			mcd._Feedback = cursor.getString(cursor.getColumnIndexOrThrow("Feedback"));
			mcd._Heat = cursor.getString(cursor.getColumnIndexOrThrow("Heat"));
			mcd._MainFood = cursor.getString(cursor.getColumnIndexOrThrow("MainFood"));
			mcd._ProteinLow = cursor.getString(cursor.getColumnIndexOrThrow("ProteinLow"));
			mcd._ProteinMid = cursor.getString(cursor.getColumnIndexOrThrow("ProteinMid"));
			mcd._ProteinHigh = cursor.getString(cursor.getColumnIndexOrThrow("ProteinHigh"));
			mcd._Sugar = cursor.getString(cursor.getColumnIndexOrThrow("Sugar"));
			mcd._Fruits = cursor.getString(cursor.getColumnIndexOrThrow("Fruits"));
			mcd._Vegetables = cursor.getString(cursor.getColumnIndexOrThrow("Vegetables"));
			mcd._Oil = cursor.getString(cursor.getColumnIndexOrThrow("Oil"));
			mcd._MilkLow = cursor.getString(cursor.getColumnIndexOrThrow("MilkLow"));
			mcd._MilkFull = cursor.getString(cursor.getColumnIndexOrThrow("MilkFull"));
			mcd._MilkSkim = cursor.getString(cursor.getColumnIndexOrThrow("MilkSkim"));
			return mcd;
		} catch (Exception e) {
			Log.d(TAG, "getMealCalorieData : " + e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Stores the calorie details of a meal; values in the order of MEAL_CALORIE_COLUMNS. */
	public void addMealCalorieData(int mealId, String[] values) {
		// args holds MealId followed by the values; the insert lists no columns, so they must
		// follow the table's column order, which MEAL_CALORIE_COLUMNS mirrors. A values array
		// shorter than the column list makes arraycopy throw before anything is written.
		Object[] args = new Object[MEAL_CALORIE_COLUMNS.length + 1];
		args[0] = mealId;
		System.arraycopy(values, 0, args, 1, MEAL_CALORIE_COLUMNS.length);
		execute("INSERT OR REPLACE INTO MealCalorie VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
	}

	/** Keeps a new meal of the user, not uploaded yet (UpdateFlag 1). */
	public void addMealRecord(String userName, String mealType, String recordTime, String content, String note) {
		// DietId stays NULL until updateMealRecordUploaded stores the server's one; only the user
		// name passes through nz.
		execute("INSERT INTO MealRecord (UserName, MealType, RecordTime, Content, Note, UpdateFlag) VALUES (?, ?, ?, ?, ?, 1)",
				new Object[] { nz(userName), mealType, recordTime, content, note });
	}

	/** The user's meals, newest first: { _id, DietId, MealType, RecordTime, Content, Note, CommentId, UpdateFlag }. */
	public List<String[]> getMealRecords(String userName, boolean notUploadedOnly) {
		List<String[]> list = new ArrayList<String[]>();
		Cursor cursor = null;
		try {
			// RecordTime DESC sorts by text, so newest first holds for zero-padded times. Each row
			// comes back as strings in the order of the select, UpdateFlag included as text.
			cursor = getReadableDatabase().rawQuery("SELECT _id, DietId, MealType, RecordTime, Content, Note, CommentId, "
					+ "UpdateFlag FROM MealRecord WHERE UserName = ?" + (notUploadedOnly ? " AND UpdateFlag = 1" : "")
					+ " ORDER BY RecordTime DESC", new String[] { nz(userName) });
			while (cursor.moveToNext()) {
				String[] row = new String[8];
				for (int i = 0; i < row.length; i++) {
					row[i] = cursor.getString(i);
				}
				list.add(row);
			}
		} catch (Exception e) {
			Log.d(TAG, "getMealRecords : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** Marks a meal as uploaded, with the DietId that the server gave it. */
	public void updateMealRecordUploaded(String recordId, String dietId) {
		// recordId is the local _id as text, which SQLite matches against the integer key.
		execute("UPDATE MealRecord SET DietId = ?, UpdateFlag = 0 WHERE _id = ?", new Object[] { dietId, recordId });
	}

	/** { DisplayName, CommentDate, Comment, Content } of a comment, null when it is not stored. */
	public String[] getCommentData(String commentId) {
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(
					"SELECT DisplayName, CommentDate, Comment, Content FROM Comment WHERE CommentId = ?",
					new String[] { nz(commentId) });
			// Rows come back as strings in the order named in the comment above, and no row gives
			// null rather than an empty array.
			return cursor.moveToFirst() ? new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3) } : null;
		} catch (Exception e) {
			Log.d(TAG, "getCommentData : " + e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Stores the html of a comment fetched by CommentDetailActivity. */
	public void updateCommentData(int commentId, String content) {
		// Only Content changes, and nothing is written when the comment row is not stored yet.
		execute("UPDATE Comment SET Content = ? WHERE CommentId = ?", new Object[] { content, commentId });
	}

	/** Adds or updates a comment of the group message list (its fetched Content is kept). */
	public void updateCommentData(String commentId, String commentDate, String displayName, String comment,
			String detailDietIdList) {
		// INSERT OR IGNORE creates the row only when the id is new, and the update then sets the
		// list fields. Content is never in that update, so html stored by the other
		// updateCommentData survives a refresh; INSERT OR REPLACE would have dropped it.
		execute("INSERT OR IGNORE INTO Comment (CommentId) VALUES (?)", new Object[] { commentId });
		execute("UPDATE Comment SET CommentDate = ?, DisplayName = ?, Comment = ?, DetailDietIdList = ? WHERE CommentId = ?",
				new Object[] { commentDate, displayName, comment, detailDietIdList, commentId });
	}

	public void updateMealCommentID(String dietId, String commentId) {
		// The given dietId is trimmed before the exact match, and every meal with that DietId gets
		// the comment id.
		execute("UPDATE MealRecord SET CommentId = ? WHERE DietId = ?", new Object[] { commentId, nz(dietId).trim() });
	}

	/* ****************************************************************************************** */
	/* Cheering (Urge)                                                                            */
	/* ****************************************************************************************** */

	/** The LastUpdated of the replies stored for a message, "" when none. */
	public String getUrgeMessageReplyLastUpdated(String messId) {
		// MAX over the reply rows gives the latest LastUpdated; with no rows MAX is NULL and
		// queryString returns "".
		return queryString("SELECT MAX(LastUpdated) FROM UrgeMessageReplyInfo WHERE MessId = ?",
				new String[] { nz(messId) }, "");
	}

	/** Stores one reply of a message (a reply already stored with the same sender and date is replaced). */
	public void updateUrgeMessageReplyInfo(String messId, UrgeMessageReplyInfo info, String lastUpdate) {
		if (info == null) {
			return;
		}
		// Deleting the same sender and CreateDate first stops a downloaded reply from being stored
		// twice; the pair acts as the reply's identity within a message.
		execute("DELETE FROM UrgeMessageReplyInfo WHERE MessId = ? AND SenderName = ? AND CreateDate = ?",
				new Object[] { nz(messId), nz(info.getSenderName()), nz(info.getCreateDate()) });
		execute("INSERT INTO UrgeMessageReplyInfo (MessId, SenderName, Message, CreateDate, ProfileImgUrl, LastUpdated) "
				+ "VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { nz(messId), nz(info.getSenderName()), info.getMessage(), nz(info.getCreateDate()),
						info.getProfileImgUrl(), lastUpdate });
	}

	/** The stored replies of a message, oldest first. */
	public List<UrgeMessageReplyInfo> getUrgeMessageReplyInfos(String messId, String groupIdF) {
		List<UrgeMessageReplyInfo> list = new ArrayList<UrgeMessageReplyInfo>();
		Cursor cursor = null;
		try {
			// Ordering by CreateDate, then _id, keeps replies with equal dates in the order they
			// were stored.
			cursor = getReadableDatabase().rawQuery(
					"SELECT SenderName, Message, CreateDate, ProfileImgUrl FROM UrgeMessageReplyInfo "
							+ "WHERE MessId = ? ORDER BY CreateDate, _id",
					new String[] { nz(messId) });
			while (cursor.moveToNext()) {
				list.add(new UrgeMessageReplyInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3)));
			}
		} catch (Exception e) {
			Log.d(TAG, "getUrgeMessageReplyInfos : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** The LastUpdated of the wall messages stored for a group, "" when none. */
	public String getUrgeRecentlyMsgLastUpdated(String groupIdF) {
		return queryString("SELECT MAX(LastUpdated) FROM UrgeRecentlyMsgInfo WHERE GroupIdF = ?",
				new String[] { nz(groupIdF) }, "");
	}

	/** Stores one message of a group's wall, in place of the stored one with the same id. */
	public void updateUrgeRecentlyMsgInfo(String groupIdF, UrgeRecentlyMsgInfo info, String lastUpdate) {
		// The delete and insert replace a message by its MessId within the group, and the new row
		// gets a new _id.
		execute("DELETE FROM UrgeRecentlyMsgInfo WHERE GroupIdF = ? AND MessId = ?",
				new Object[] { nz(groupIdF), info.getMessId() });
		// Marks are stored as 1 or 0 and read back with == 1 by getUrgeRecentlyMsgInfos.
		execute("INSERT INTO UrgeRecentlyMsgInfo (GroupIdF, MessId, SenderName, HaveDays, Message, ProfileImgUrl, CreateDate, "
				+ "Flag, HaveMark1, HaveMark2, HaveMark3, Mark1Count, Mark2Count, Mark3Count, RelayCount, LastUpdated) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { nz(groupIdF), info.getMessId(), info.getSenderName(), info.getHaveDays(), info.getMessage(),
						info.getProfileImgUrl(), info.getCreateDate(), info.getFlag(), info.getHaveMark1() ? 1 : 0,
						info.getHaveMark2() ? 1 : 0, info.getHaveMark3() ? 1 : 0, info.getMark1Count(), info.getMark2Count(),
						info.getMark3Count(), info.getRelayCount(), lastUpdate });
	}

	/** The stored wall messages of a group, newest first. */
	public List<UrgeRecentlyMsgInfo> getUrgeRecentlyMsgInfos(String groupIdF) {
		List<UrgeRecentlyMsgInfo> list = new ArrayList<UrgeRecentlyMsgInfo>();
		Cursor cursor = null;
		try {
			// Ordering by the integer MessId, descending, is what puts the newest message first.
			cursor = getReadableDatabase().rawQuery(
					"SELECT MessId, SenderName, HaveDays, Message, ProfileImgUrl, CreateDate, Flag, HaveMark1, HaveMark2, "
							+ "HaveMark3, Mark1Count, Mark2Count, Mark3Count, RelayCount FROM UrgeRecentlyMsgInfo "
							+ "WHERE GroupIdF = ? ORDER BY MessId DESC",
					new String[] { nz(groupIdF) });
			while (cursor.moveToNext()) {
				UrgeRecentlyMsgInfo info = new UrgeRecentlyMsgInfo();
				info.setMessId(cursor.getInt(0));
				info.setSenderName(cursor.getString(1));
				info.setHaveDays(cursor.getInt(2));
				info.setMessage(cursor.getString(3));
				info.setProfileImgUrl(cursor.getString(4));
				info.setCreateDate(cursor.getString(5));
				info.setFlag(cursor.getInt(6));
				info.setHaveMark1(cursor.getInt(7) == 1);
				info.setHaveMark2(cursor.getInt(8) == 1);
				info.setHaveMark3(cursor.getInt(9) == 1);
				info.setMark1Count(cursor.getInt(10));
				info.setMark2Count(cursor.getInt(11));
				info.setMark3Count(cursor.getInt(12));
				info.setRelayCount(cursor.getInt(13));
				list.add(info);
			}
		} catch (Exception e) {
			Log.d(TAG, "getUrgeRecentlyMsgInfos : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** Replaces the step ranking of a group for a period. */
	public void updateUrgeStepRanks(String groupIdF, String startDate, String endDate, ArrayList<StepRank> list,
			String lastUpdate) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The period's old ranking is deleted and the new one inserted in one transaction; a
			// null list only empties the period.
			db.execSQL("DELETE FROM StepRank WHERE GroupIdF = ? AND StartDate = ? AND EndDate = ?",
					new Object[] { nz(groupIdF), nz(startDate), nz(endDate) });
			if (list != null) {
				for (StepRank rank : list) {
					db.execSQL("INSERT INTO StepRank (GroupIdF, StartDate, EndDate, Username, ProfileImgUrl, Steps, JoinState, LastUpdated) "
							+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] { nz(groupIdF), nz(startDate), nz(endDate), rank.getUsername(),
									rank.getProfileImgUrl(), rank.getSteps(), rank.getJoinState(), lastUpdate });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The stored step ranking of a group for a period, most steps first. */
	public List<StepRank> getUrgeStepRanks(String groupIdF, String startDate, String endDate) {
		List<StepRank> list = new ArrayList<StepRank>();
		Cursor cursor = null;
		try {
			// Ties in Steps keep the order of insertion through _id.
			cursor = getReadableDatabase().rawQuery(
					"SELECT Username, ProfileImgUrl, Steps, JoinState FROM StepRank WHERE GroupIdF = ? AND StartDate = ? "
							+ "AND EndDate = ? ORDER BY Steps DESC, _id",
					new String[] { nz(groupIdF), nz(startDate), nz(endDate) });
			while (cursor.moveToNext()) {
				list.add(new StepRank(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
			}
		} catch (Exception e) {
			Log.d(TAG, "getUrgeStepRanks : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** When a kind of cheering data of a group and period was last downloaded, "" when never. */
	public String getUrgeLastUpdated(String groupIdF, UrgeDataItem item, String startDate, String endDate) {
		// The enum is matched by its constant name, as updateUrgeLastUpdated stored it.
		return queryString("SELECT LastUpdated FROM UrgeLastUpdated WHERE GroupIdF = ? AND DataItem = ? AND StartDate = ? AND EndDate = ?",
				new String[] { nz(groupIdF), String.valueOf(item), nz(startDate), nz(endDate) }, "");
	}

	/** Records when a kind of cheering data of a group and period was last downloaded. */
	public void updateUrgeLastUpdated(String groupIdF, UrgeDataItem item, String startDate, String endDate,
			String now) {
		// INSERT OR REPLACE on the four-column key overwrites the previous time for that group,
		// item and period.
		execute("INSERT OR REPLACE INTO UrgeLastUpdated (GroupIdF, DataItem, StartDate, EndDate, LastUpdated) "
				+ "VALUES (?, ?, ?, ?, ?)",
				new Object[] { nz(groupIdF), String.valueOf(item), nz(startDate), nz(endDate), now });
	}

	/* ****************************************************************************************** */
	/* Weight / blood pressure / glucose                                                          */
	/* ****************************************************************************************** */

	/** Stores a new weight record of its user and returns its row id (its recordId). */
	public int addWeightRecord(WeightRecord record) {
		// UserName is added here and not in weightValues, because the update methods use it only
		// in their WHERE clause.
		ContentValues values = weightValues(record);
		values.put("UserName", nz(record.getUserName()));
		// insertOrThrow's row id is narrowed to int and written back into the record, and a failed
		// insert throws to the caller.
		int recordId = (int) getWritableDatabase().insertOrThrow("WeightRecord", null, values);
		record.setRecordId(recordId);
		return recordId;
	}

	/**
	 * RecordTime and ServerID go through nz because both columns are NOT NULL; the other values
	 * may be null and are stored as NULL.
	 */
	private static ContentValues weightValues(WeightRecord record) {
		ContentValues values = new ContentValues();
		values.put("RecordTime", nz(record.getDate()));
		values.put("ServerID", nz(record.getServerID()));
		values.put("Weight", record.getWeight());
		values.put("BodyFat", record.getBodyFat());
		values.put("Waistline", record.getWaistLine());
		values.put("Buttocks", record.getButtock());
		values.put("Bone", record.getBone());
		values.put("Muscle", record.getMuscle());
		values.put("Water", record.getWater());
		values.put("BMR", record.getBasalMetabolism());
		values.put("VisceralFat", record.getVisceralFatLevel());
		values.put("Impedance", record.getImpedance());
		values.put("MacAddress", record.getMacAddress());
		values.put("AutoMeasure", record.getAutoMeasure());
		values.put("UpdateFlag", record.getUpdateFlag());
		return values;
	}

	/** The user's weight records, newest first; with notUploadedOnly those whose UpdateFlag is 1. */
	public WeightRecord[] getWeightRecordArrayByUserName(String userName, boolean notUploadedOnly) {
		List<WeightRecord> list = new ArrayList<WeightRecord>();
		Cursor cursor = null;
		try {
			// RecordTime DESC, then _id DESC, puts the newest first and, for equal times, the
			// later insert first. Cursor positions 0 to 16 are passed to the WeightRecord
			// constructor in select order, ending with UpdateFlag and _id as ints.
			cursor = getReadableDatabase().rawQuery("SELECT UserName, RecordTime, ServerID, Weight, BodyFat, Waistline, "
					+ "Buttocks, Bone, Muscle, Water, BMR, VisceralFat, Impedance, MacAddress, AutoMeasure, UpdateFlag, _id "
					+ "FROM WeightRecord WHERE UserName = ?" + (notUploadedOnly ? " AND UpdateFlag = 1" : "")
					+ " ORDER BY RecordTime DESC, _id DESC", new String[] { nz(userName) });
			while (cursor.moveToNext()) {
				list.add(new WeightRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
						cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
						cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14),
						cursor.getInt(15), cursor.getInt(16)));
			}
		} catch (Exception e) {
			Log.d(TAG, "getWeightRecordArrayByUserName : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list.toArray(new WeightRecord[list.size()]);
	}

	/** Writes the record over the user's record that has that server id. */
	public void updateWeightRecord(WeightRecord record, String serverId) {
		// weightValues rewrites ServerID too, with the record's own value; the row is found by the
		// serverId argument.
		getWritableDatabase().update("WeightRecord", weightValues(record), "UserName = ? AND ServerID = ?",
				new String[] { nz(record.getUserName()), nz(serverId) });
	}

	/** Writes the record over the user's record of that date (the one just uploaded, now with its server id). */
	public void updateWeightRecordByDate(WeightRecord record, String date) {
		// Every row of the user with exactly that RecordTime is overwritten.
		getWritableDatabase().update("WeightRecord", weightValues(record), "UserName = ? AND RecordTime = ?",
				new String[] { nz(record.getUserName()), nz(date) });
	}

	/** Stores a new blood pressure record of its user and returns its row id (its recordId). */
	public int addBloodPressure(BloodPressureData record) {
		// The record's getUserId value goes into the UserName column, and RecordTime is set here
		// because bpValues leaves it out.
		ContentValues values = bpValues(record);
		values.put("UserName", nz(record.getUserId()));
		values.put("RecordTime", nz(record.getDate()));
		int recordId = (int) getWritableDatabase().insertOrThrow("BloodPressureRecord", null, values);
		record.setRecordId(recordId);
		return recordId;
	}

	/**
	 * RecordTime is not included, so updatebpRecord can take it from its date argument instead.
	 */
	private static ContentValues bpValues(BloodPressureData record) {
		ContentValues values = new ContentValues();
		values.put("SBP", record.getSBP());
		values.put("DBP", record.getDBP());
		values.put("Pulse", record.getPulse());
		values.put("Remark", record.getRemark());
		values.put("IRPDFlag", record.getIRPDFlag());
		values.put("ServerId", record.getServerId());
		values.put("UpdateFlag", record.getUpdateFlag());
		return values;
	}

	/** Writes the record, with the date given, over the row recordId. */
	public void updatebpRecord(BloodPressureData record, String date, int recordId) {
		ContentValues values = bpValues(record);
		values.put("RecordTime", nz(date));
		// recordId is the local _id from addBloodPressure or the _id read by
		// getbpRecordArrayByUserName.
		getWritableDatabase().update("BloodPressureRecord", values, "_id = ?", new String[] { String.valueOf(recordId) });
	}

	/** The user's blood pressure records, newest first; with notUploadedOnly those whose UpdateFlag is 1. */
	public BloodPressureData[] getbpRecordArrayByUserName(String userName, boolean notUploadedOnly) {
		List<BloodPressureData> list = new ArrayList<BloodPressureData>();
		Cursor cursor = null;
		try {
			// The newest come first; positions 6 to 9 are read as ints for IRPDFlag, ServerId,
			// UpdateFlag and _id.
			cursor = getReadableDatabase().rawQuery("SELECT UserName, RecordTime, SBP, DBP, Pulse, Remark, IRPDFlag, "
					+ "ServerId, UpdateFlag, _id FROM BloodPressureRecord WHERE UserName = ?"
					+ (notUploadedOnly ? " AND UpdateFlag = 1" : "") + " ORDER BY RecordTime DESC, _id DESC",
					new String[] { nz(userName) });
			while (cursor.moveToNext()) {
				list.add(new BloodPressureData(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6),
						cursor.getInt(7), cursor.getInt(8), cursor.getInt(9)));
			}
		} catch (Exception e) {
			Log.d(TAG, "getbpRecordArrayByUserName : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list.toArray(new BloodPressureData[list.size()]);
	}

	/**
	 * queryGlu reads these columns by position 0 to 7, so their order here must match that
	 * reading.
	 */
	private static final String GLU_COLUMNS = "UserName, Date, MeasurePeriod, GLU, Remark, ServerId, UpdateFlag, RecordId";

	/** Stores a new record under a new RecordId; throws when it cannot be written. */
	public void addBloodGlucose(BloodGlucoseData record) {
		// RecordId is generated; insertOrThrow passes a failure to the caller.
		ContentValues values = gluValues(record);
		values.put("UserName", nz(record.getUserId()));
		getWritableDatabase().insertOrThrow("BloodGlucose", null, values);
	}

	/** Rewrites the record of that RecordId (or, without one, the user's record of that date). */
	public void updategluRecord(BloodGlucoseData record, String date, int recordId) {
		ContentValues values = gluValues(record);
		// A recordId of 0 or less falls back to the date match, which rewrites every record of the
		// user with exactly that Date.
		if (recordId > 0) {
			getWritableDatabase().update("BloodGlucose", values, "RecordId = ?", new String[] { String.valueOf(recordId) });
		} else {
			getWritableDatabase().update("BloodGlucose", values, "UserName = ? AND Date = ?",
					new String[] { nz(record.getUserId()), nz(date) });
		}
	}

	private static ContentValues gluValues(BloodGlucoseData record) {
		ContentValues values = new ContentValues();
		// All text fields go through nz; MeasurePeriod holds the stored period, such as the index
		// + 13 form that FourItemPicker's page keeps.
		values.put("Date", nz(record.getDate()));
		values.put("MeasurePeriod", nz(record.getMeasurePeriod()));
		values.put("GLU", nz(record.getGLU()));
		values.put("Remark", nz(record.getRemark()));
		values.put("ServerId", record.getServerId());
		values.put("UpdateFlag", record.getUpdateFlag());
		return values;
	}

	/**
	 * where and order are spliced in as SQL text from the fixed fragments of the methods below,
	 * while their values travel as args.
	 */
	private BloodGlucoseData[] queryGlu(String where, String[] args, String order) {
		List<BloodGlucoseData> list = new ArrayList<BloodGlucoseData>();
		// Date, then RecordId, in the same direction keeps records with equal dates in insertion
		// order.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT " + GLU_COLUMNS + " FROM BloodGlucose WHERE " + where
				+ " ORDER BY Date " + order + ", RecordId " + order, args);
		try {
			while (cursor.moveToNext()) {
				list.add(new BloodGlucoseData(cursor.getString(0), cursor.getString(1), nz(cursor.getString(2)),
						nz(cursor.getString(3)), nz(cursor.getString(4)), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7)));
			}
		} finally {
			cursor.close();
		}
		return list.toArray(new BloodGlucoseData[list.size()]);
	}

	/** The user's record of that server id, or null. */
	public BloodGlucoseData getGLURecordByServerId(String userName, int serverId) {
		BloodGlucoseData[] found = queryGlu("UserName = ? AND ServerId = ?", new String[] { nz(userName), String.valueOf(serverId) }, "DESC");
		return found.length > 0 ? found[0] : null;
	}

	/** The newest glucose record of the user; never null (a 0 mg/dL fasting record now when none). */
	public BloodGlucoseData getGLRecordNewest(String userName) {
		// The newest is the first entry of getgluRecordArrayByUserName's Date DESC list.
		BloodGlucoseData[] all = getgluRecordArrayByUserName(userName);
		if (all.length > 0) {
			return all[0];
		}
		String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
		// The record for now has period "13", GLU "0", no remark and zero ids, and nothing is
		// written to the table.
		return new BloodGlucoseData(userName, now, "13", "0", "", 0, 0, 0);
	}

	/** All the user's records, newest first. */
	public BloodGlucoseData[] getgluRecordArrayByUserName(String userName) {
		return queryGlu("UserName = ?", new String[] { nz(userName) }, "DESC");
	}

	/** The user's records not uploaded yet (of that day "yyyy/MM/dd" when date is given), oldest first. */
	public BloodGlucoseData[] getNotUploadGLURecordByUserName(String userName, String date) {
		if (date != null) {
			// substr(Date, 1, 10) compares the day only, so date must be "yyyy/MM/dd" like the
			// stored prefix.
			return queryGlu("UserName = ? AND UpdateFlag = 1 AND substr(Date, 1, 10) = ?", new String[] { nz(userName), date }, "ASC");
		}
		return queryGlu("UserName = ? AND UpdateFlag = 1", new String[] { nz(userName) }, "ASC");
	}

	public int getNotUploadGLURecordCountByUserName(String userName) {
		return queryInt("SELECT COUNT(*) FROM BloodGlucose WHERE UserName = ? AND UpdateFlag = 1", new String[] { nz(userName) }, 0);
	}

	/** Records from startDate through endDate ("yyyy/MM/dd", both days included). */
	public int getBgCountByDate(String startDate, String endDate, String userName) {
		// BETWEEN includes both ends, so the same start and end day counts that day's records.
		return queryInt("SELECT COUNT(*) FROM BloodGlucose WHERE UserName = ? AND substr(Date, 1, 10) BETWEEN ? AND ?",
				new String[] { nz(userName), nz(startDate), nz(endDate) }, 0);
	}

	/** The logged-in user's weekly measuring target of type "0" (blood pressure) or "1" (glucose); 0 when none is set. */
	public int getReminderSetting(String type) {
		// The account comes from getLoginUserInfo, so with nobody logged in the name is "" and
		// only rows saved under "" match.
		return queryInt("SELECT Times FROM ReminderSetting WHERE UserName = ? AND Type = ?",
				new String[] { getLoginUserInfo().getUserName(), nz(type) }, 0);
	}

	public void addorUpdateReminderSetting(String type, int times, int uploaded) {
		// INSERT OR REPLACE on the (UserName, Type) key keeps one target per account and type;
		// uploaded goes into UpdateFlag as given.
		execute("INSERT OR REPLACE INTO ReminderSetting (UserName, Type, Times, UpdateFlag) VALUES (?, ?, ?, ?)",
				new Object[] { getLoginUserInfo().getUserName(), nz(type), times, uploaded });
	}

	/** Fills the user's notice phones and glucose notice flags into memberData; leaves it as it is when none are set. */
	public void getConcernList(String userName, MemberData memberData) {
		// Only the four fields are set, and only when a row exists; memberData is otherwise left
		// untouched.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT NoticePhone1, NoticePhone2, BsHighFlag, BsMeasureFlag "
				+ "FROM ConcernList WHERE UserName = ?", new String[] { nz(userName) });
		try {
			if (cursor.moveToFirst()) {
				memberData.setNoticePhone_1(nz(cursor.getString(0)));
				memberData.setNoticePhone_2(nz(cursor.getString(1)));
				memberData.setBsHighFlag(cursor.getInt(2));
				memberData.setBsMeasureFlag(cursor.getInt(3));
			}
		} finally {
			cursor.close();
		}
	}

	/** Records from startDate through endDate ("yyyy/MM/dd", both days included), oldest first. */
	public BloodGlucoseData[] getGLURecordInTimeIntervalByUserName(String userName, String startDate, String endDate) {
		return queryGlu("UserName = ? AND substr(Date, 1, 10) BETWEEN ? AND ?", new String[] { nz(userName), nz(startDate), nz(endDate) }, "ASC");
	}

	/** As getGLURecordInTimeIntervalByUserName, of one measure period. */
	public BloodGlucoseData[] getGLURecordInTimeIntervalByTypeId(String userName, String typeId, String startDate,
			String endDate) {
		return queryGlu("UserName = ? AND MeasurePeriod = ? AND substr(Date, 1, 10) BETWEEN ? AND ?",
				new String[] { nz(userName), nz(typeId), nz(startDate), nz(endDate) }, "ASC");
	}

	/** The empty-stomach records (typeId "13", and the older morning period "0"), as getGLURecordInTimeIntervalByTypeId. */
	public BloodGlucoseData[] getGLURecordStomachEmptyByTypeId(String userName, String typeId, String startDate,
			String endDate) {
		// The IN list matches the given typeId and the fixed '0', so records under the older
		// period also count.
		return queryGlu("UserName = ? AND MeasurePeriod IN (?, '0') AND substr(Date, 1, 10) BETWEEN ? AND ?",
				new String[] { nz(userName), nz(typeId), nz(startDate), nz(endDate) }, "ASC");
	}

	/* ****************************************************************************************** */
	/* Sport / sleep / heart rate                                                                 */
	/* ****************************************************************************************** */

	/** The columns of a SportRecord row, in the order readSportRecords reads them. */
	private static final String SPORT_RECORD_COLUMNS = "UserId, SportType, SportName, TextRemark, Calorie, RunMinutes, "
			+ "RecordTime, Distance, FootSteps, AutoMeasure, ServerId, UpdateFlag, _id";

	/**
	 * These twenty values follow the column order of addSportRecord's INSERT and
	 * updateSportRecord's SET; updateSportRecord appends UpdateFlag and _id after them, so adding
	 * a column means changing all three.
	 */
	private static Object[] sportRecordValues(SportRecord record) {
		return new Object[] { record.getUserId(), record.getSportType(), record.getSportName(), record.getTextRemark(),
				record.getCalorie(), record.getRunMinutes(), record.getRecordTime(), record.getdistance(),
				record.getfootsteps(), record.getautomeasure(), record.getBtImg1(), record.getBtImg2(),
				record.getBtImg3(), record.getBtImg4(), record.getBtImg5(), record.getBtImg6(), record.getBtImg7(),
				record.getBtImg8(), record.getBtImg9(), record.getServerId() };
	}

	/**
	 * Stores a new record, not uploaded yet (UpdateFlag 1), and gives it its row id
	 * (setSportRecordId).
	 */
	public void addSportRecord(SportRecord record) {
		SQLiteDatabase db = getWritableDatabase();
		// UpdateFlag is fixed to 1 in the SQL, whatever the record holds.
		db.execSQL("INSERT INTO SportRecord (UserId, SportType, SportName, TextRemark, Calorie, RunMinutes, RecordTime, "
				+ "Distance, FootSteps, AutoMeasure, Img1, Img2, Img3, Img4, Img5, Img6, Img7, Img8, Img9, ServerId, "
				+ "UpdateFlag) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1)",
				sportRecordValues(record));
		// execSQL returns no id, so last_insert_rowid is read on the same connection right after
		// the insert.
		Cursor cursor = db.rawQuery("SELECT last_insert_rowid()", null);
		try {
			if (cursor.moveToFirst()) {
				record.setSportRecordId(cursor.getInt(0));
			}
		} finally {
			cursor.close();
		}
		// The record object is brought in line with the row just written.
		record.setUpdateFlag(1);
		Log.d(TAG, "addSportRecord " + record.getSportRecordId() + " " + record.getRecordTime());
	}

	/** Rewrites the row of record.getSportRecordId() with the record's values and UpdateFlag. */
	public void updateSportRecord(SportRecord record) {
		Object[] values = sportRecordValues(record);
		Object[] args = new Object[values.length + 2];
		System.arraycopy(values, 0, args, 0, values.length);
		// UpdateFlag and then _id fill the last two placeholders, the SET value and the WHERE key.
		args[values.length] = record.getUpdateFlag();
		args[values.length + 1] = record.getSportRecordId();
		getWritableDatabase().execSQL("UPDATE SportRecord SET UserId = ?, SportType = ?, SportName = ?, TextRemark = ?, "
				+ "Calorie = ?, RunMinutes = ?, RecordTime = ?, Distance = ?, FootSteps = ?, AutoMeasure = ?, Img1 = ?, "
				+ "Img2 = ?, Img3 = ?, Img4 = ?, Img5 = ?, Img6 = ?, Img7 = ?, Img8 = ?, Img9 = ?, ServerId = ?, "
				+ "UpdateFlag = ? WHERE _id = ?", args);
		Log.d(TAG, "updateSportRecord " + record.getSportRecordId() + " flag " + record.getUpdateFlag());
	}

	/** The band's record of that user and time gets the record's values, not uploaded again. */
	public void updateAutoSportRecord(SportRecord record) {
		// Only rows with AutoMeasure 'Y' are touched, so a record entered by hand at the same time
		// stays as it is; UpdateFlag 1 queues the new totals for upload.
		execute("UPDATE SportRecord SET Calorie = ?, RunMinutes = ?, Distance = ?, FootSteps = ?, UpdateFlag = 1 "
				+ "WHERE UserId = ? AND RecordTime = ? AND AutoMeasure = 'Y'", new Object[] { record.getCalorie(),
				record.getRunMinutes(), record.getdistance(), record.getfootsteps(), record.getUserId(), record.getRecordTime() });
	}

	/** The records of the query (SPORT_RECORD_COLUMNS), without their pictures. */
	private SportRecord[] readSportRecords(String where, String[] args) {
		return readSportRecords("SportRecord", where, args);
	}

	/** Newest first. */
	private SportRecord[] readSportRecords(String table, String where, String[] args) {
		return readSportRecords(table, where, args, "RecordTime DESC, _id DESC");
	}

	/**
	 * The nine picture arguments are null, which keeps the BLOBs out of the cursor, so records
	 * built here carry no photos.
	 */
	private SportRecord[] readSportRecords(String table, String where, String[] args, String orderBy) {
		List<SportRecord> list = new ArrayList<SportRecord>();
		Cursor cursor = null;
		try {
			// where is raw SQL, while table and orderBy are literals of the callers in this class;
			// values travel as args.
			cursor = getReadableDatabase().rawQuery("SELECT " + SPORT_RECORD_COLUMNS + " FROM " + table + " WHERE " + where
					+ " ORDER BY " + orderBy, args);
			while (cursor.moveToNext()) {
				// Calorie is read as a float and FootSteps as an int, matching the REAL and
				// INTEGER columns.
				SportRecord record = new SportRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getFloat(4), cursor.getInt(5), cursor.getString(6),
						cursor.getString(7), cursor.getInt(8), cursor.getString(9), null, null, null, null, null, null,
						null, null, null, cursor.getInt(10), cursor.getInt(11));
				record.setSportRecordId(cursor.getInt(12));
				list.add(record);
			}
		} catch (Exception e) {
			Log.d(TAG, "readSportRecords " + where + " : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list.toArray(new SportRecord[list.size()]);
	}

	/** The user's records of the last 30 days, newest first. */
	public SportRecord[] getSportRecordByUserName(int userId) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -30);
		// from is a bare "yyyy/MM/dd", and RecordTime >= compares text, so every time on that day
		// 30 days back is included.
		String from = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(cal.getTime());
		return readSportRecords("UserId = ? AND RecordTime >= ?", new String[] { String.valueOf(userId), from });
	}

	/**
	 * The user's records not uploaded yet; date ("yyyy/MM/dd", or null for any day) and auto ("Y"
	 * band, "N" entered, or null for both) narrow them.
	 */
	public SportRecord[] getNotUploadSportRecordByUserName(String userName, String date, String auto) {
		// A null date becomes the pattern "%" for any time, and "yyyy/MM/dd" becomes "yyyy/MM/dd%"
		// for that day; a null auto becomes "%".
		return readSportRecords("UserId = ? AND UpdateFlag = 1 AND RecordTime LIKE ? AND AutoMeasure LIKE ?",
				new String[] { String.valueOf(getUserIdByUserName(userName)), (date == null ? "" : date) + "%",
						auto == null ? "%" : auto });
	}

	/** Marks the records uploaded. */
	public void setSportRecordsUploaded(SportRecord[] records) {
		// One statement per record, each through execute, so a failing update is logged and the
		// rest are still marked.
		for (SportRecord record : records) {
			execute("UPDATE SportRecord SET UpdateFlag = 0 WHERE _id = ?", new Object[] { record.getSportRecordId() });
		}
	}

	public int getNotUploadSportRecordCountByUserName(String userName) {
		return queryInt("SELECT COUNT(*) FROM SportRecord WHERE UserId = ? AND UpdateFlag = 1",
				new String[] { String.valueOf(getUserIdByUserName(userName)) }, 0);
	}

	/** The user's records of one day ("yyyy/MM/dd"), newest first. */
	public SportRecord[] getSportRecordByUserNameAndDay(String userName, String day) {
		return readSportRecords("UserId = ? AND RecordTime LIKE ?",
				new String[] { String.valueOf(getUserIdByUserName(userName)), nz(day) + "%" });
	}

	/** date: a prefix of RecordTime ("yyyy/MM/dd HH:mm"). */
	public int getSportRecordCountByUserNameAndDate(String userName, String date) {
		// date is a LIKE prefix, so "yyyy/MM/dd" counts a day and "yyyy/MM/dd HH" an hour.
		return queryInt("SELECT COUNT(*) FROM SportRecord WHERE UserId = ? AND RecordTime LIKE ?",
				new String[] { String.valueOf(getUserIdByUserName(userName)), nz(date) + "%" }, 0);
	}

	/** The band's records of that day ("yyyy/MM/dd"), in time order: the last one is the latest. */
	public SportRecord[] getAutoSportDataByDate(String userName, String date) {
		// The four-argument overload is used to sort ascending instead of the default newest
		// first.
		return readSportRecords("SportRecord", "UserId = ? AND AutoMeasure = 'Y' AND RecordTime LIKE ?",
				new String[] { String.valueOf(getUserIdByUserName(userName)), nz(date) + "%" }, "RecordTime, _id");
	}


	/** The highest server id of the stored sport records (the one uploaded last), 0 when none. */
	public int getLatestServerId() {
		// MAX over no rows is NULL, which queryInt turns into 0.
		return queryInt("SELECT MAX(ServerId) FROM SportRecord", null, 0);
	}

	/** Keeps the photo URL of the record that was uploaded last (getLatestServerId). */
	public void setImgUrl(String url) {
		// The ServerId > 0 guard keeps the update off rows never uploaded when getLatestServerId
		// returns 0.
		execute("UPDATE SportRecord SET ImgUrl = ? WHERE ServerId = ? AND ServerId > 0",
				new Object[] { url, getLatestServerId() });
	}

	/** Three pictures of a sport record (columns Img<first>..Img<first+2>); null entries when there are none. */
	private byte[][] getSportPictures(int sportRecordId, int first) {
		// first picks the column group, 1, 4 or 7: first 4 selects Img4, Img5 and Img6.
		byte[][] pictures = new byte[3][];
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery("SELECT Img" + first + ", Img" + (first + 1) + ", Img" + (first + 2)
					+ " FROM SportRecord WHERE _id = ?", new String[] { String.valueOf(sportRecordId) });
			if (cursor.moveToFirst()) {
				for (int i = 0; i < 3; i++) {
					// isNull is checked first, so a missing picture stays null instead of an empty
					// array.
					pictures[i] = cursor.isNull(i) ? null : cursor.getBlob(i);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pictures;
	}

	/** Pictures 1-3 of a sport record; null entries when there are none. */
	public byte[][] getSportPicturesBySportRecordIdPart1(int sportRecordId) {
		return getSportPictures(sportRecordId, 1);
	}

	/** Pictures 4-6 of a sport record. */
	public byte[][] getSportPicturesBySportRecordIdPart2(int sportRecordId) {
		return getSportPictures(sportRecordId, 4);
	}

	/** Pictures 7-9 of a sport record. */
	public byte[][] getSportPicturesBySportRecordIdPart3(int sportRecordId) {
		return getSportPictures(sportRecordId, 7);
	}

	/**
	 * The same as sportRecordValues without the nine pictures, matching the eleven placeholders of
	 * addSportRecordTemp.
	 */
	private static Object[] sportRecordTempValues(SportRecord record) {
		return new Object[] { record.getUserId(), record.getSportType(), record.getSportName(), record.getTextRemark(),
				record.getCalorie(), record.getRunMinutes(), record.getRecordTime(), record.getdistance(),
				record.getfootsteps(), record.getautomeasure(), record.getServerId() };
	}

	/** Keeps a record that a band sent, until copySportRecordTempToSportRecord moves it. */
	public void addSportRecordTemp(SportRecord record) {
		execute("INSERT INTO SportRecordTemp (UserId, SportType, SportName, TextRemark, Calorie, RunMinutes, RecordTime, "
				+ "Distance, FootSteps, AutoMeasure, ServerId) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				sportRecordTempValues(record));
	}

	/** As addSportRecordTemp, but a kept record of the same user and time is replaced. */
	public void addOrUpdateSportRecordTemp(SportRecord record) {
		// Deleting by user and RecordTime first keeps one kept record per time, whatever its
		// AutoMeasure.
		execute("DELETE FROM SportRecordTemp WHERE UserId = ? AND RecordTime = ?",
				new Object[] { record.getUserId(), record.getRecordTime() });
		addSportRecordTemp(record);
	}

	public int getSportRecordTempCountByUserName(String userName) {
		return queryInt("SELECT COUNT(*) FROM SportRecordTemp WHERE UserId = ?",
				new String[] { String.valueOf(getUserIdByUserName(userName)) }, 0);
	}

	/**
	 * Moves the user's kept band records into SportRecord, not uploaded: one of the same time and
	 * kind (AutoMeasure) there takes the new values and keeps its server id; the others are added.
	 */
	public void copySportRecordTempToSportRecord(String userName) {
		// Each kept record is matched in SportRecord by user, time and AutoMeasure. New ones go
		// through addSportRecord, which also sets their row id; matched ones take the stored _id
		// and ServerId so updateSportRecord rewrites that row. The kept rows are not removed here;
		// deleteSportRecordTemp does that.
		for (SportRecord temp : readSportRecords("SportRecordTemp", "UserId = ?",
				new String[] { String.valueOf(getUserIdByUserName(userName)) })) {
			SportRecord[] stored = readSportRecords("UserId = ? AND RecordTime = ? AND AutoMeasure = ?",
					new String[] { String.valueOf(temp.getUserId()), nz(temp.getRecordTime()), nz(temp.getautomeasure()) });
			if (stored.length == 0) {
				addSportRecord(temp);
			} else {
				// Taking the stored _id and ServerId makes the update land on that row and keep
				// its server id.
				temp.setSportRecordId(stored[0].getSportRecordId());
				temp.setServerId(stored[0].getServerId());
				temp.setUpdateFlag(1);
				updateSportRecord(temp);
			}
		}
	}

	/** Removes the user's kept band records of that day ("yyyy/MM/dd"), or all of them for "" or null. */
	public void deleteSportRecordTemp(String userName, String date) {
		// A null or empty date gives the pattern "%", which removes all of the user's kept
		// records.
		execute("DELETE FROM SportRecordTemp WHERE UserId = ? AND RecordTime LIKE ?",
				new Object[] { getUserIdByUserName(userName), nz(date) + "%" });
	}

	/** A night, not uploaded; a night of the same start replaces the stored one. */
	public void addSleepRecord(int userId, String startTime, String endTime, long light, long deep, long awake,
			String rawData) {
		// INSERT OR REPLACE on the (UserId, SleepStartTime) key replaces a night with the same
		// start and resets its ServerId to 0 and UpdateFlag to 1, so it is uploaded again.
		execute("INSERT OR REPLACE INTO SleepRecord (UserId, SleepStartTime, SleepEndTime, LightMinutes, DeepMinutes, "
				+ "AwakeMinutes, SleepLevel, ServerId, UpdateFlag) VALUES (?,?,?,?,?,?,?,0,1)",
				new Object[] { userId, startTime, endTime, light, deep, awake, rawData });
	}

	/** Nights starting between the days given ("yyyy/MM/dd", "" for no bound), latest first when desc. */
	public SleepRecord[] getSleepDataInTimeIntervalByUserId(String userId, String startDate, String endDate,
			String type, boolean desc) {
		// The "? = ''" test lets an empty endDate drop the upper bound, which is why endDate is
		// bound twice; comparing the first ten characters makes both bounds whole days.
		return querySleepRecords("UserId = ? AND substr(SleepStartTime, 1, 10) >= ? AND (? = '' OR substr(SleepStartTime, 1, 10) <= ?)",
				new String[] { userId, nz(startDate), nz(endDate), nz(endDate) }, desc);
	}

	public int getNotUploadSleepRecordCountByUserName(String userName) {
		return queryInt("SELECT COUNT(*) FROM SleepRecord WHERE UserId = ? AND UpdateFlag = 1",
				new String[] { String.valueOf(getUserIdByUserName(userName)) }, 0);
	}

	public SleepRecord[] getNotUploadSleepRecordByUserName(String userName) {
		// Oldest first, as desc is false.
		return querySleepRecords("UserId = ? AND UpdateFlag = 1",
				new String[] { String.valueOf(getUserIdByUserName(userName)) }, false);
	}

	/** Marks the night uploaded with the server's id. */
	public void setSleepRecordUploaded(SleepRecord record, int serverId) {
		// The night is found by its local _id, read by querySleepRecords.
		execute("UPDATE SleepRecord SET UpdateFlag = 0, ServerId = ? WHERE _id = ?",
				new Object[] { serverId, record.getSleepRecordId() });
	}

	private SleepRecord[] querySleepRecords(String where, String[] args, boolean desc) {
		List<SleepRecord> list = new ArrayList<SleepRecord>();
		Cursor cursor = null;
		try {
			// SleepStartTime sorts as text, in time order for zero-padded times; desc reverses it.
			cursor = getReadableDatabase().rawQuery("SELECT UserId, SleepStartTime, SleepEndTime, LightMinutes, DeepMinutes, "
					+ "AwakeMinutes, SleepLevel, ServerId, UpdateFlag, _id FROM SleepRecord WHERE " + where
					+ " ORDER BY SleepStartTime" + (desc ? " DESC" : ""), args);
			while (cursor.moveToNext()) {
				SleepRecord record = new SleepRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6), cursor.getInt(7),
						cursor.getInt(8));
				record.setSleepRecordId(cursor.getInt(9));
				list.add(record);
			}
		} catch (Exception e) {
			Log.d(TAG, "querySleepRecords : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list.toArray(new SleepRecord[0]);
	}

	/** A sample of an older band taken while it counted sleep; date "yyyy/MM/dd HH:mm:ss". */
	public void addSleepRecordTemp(int userId, String date, int sleepStatus, int intensityLevel, int walkSteps) {
		// Each sample is a new row; nothing here merges samples with the same time.
		execute("INSERT INTO SleepRecordTemp (UserId, RecordTime, SleepStatus, IntensityLevel, WalkSteps) VALUES (?,?,?,?,?)",
				new Object[] { userId, date, sleepStatus, intensityLevel, walkSteps });
	}

	/** The samples in time order. */
	public List<Pedometer_Object> getNotUploadSleepRecordTempByUserName(String userName) {
		List<Pedometer_Object> list = new ArrayList<Pedometer_Object>();
		Cursor cursor = null;
		try {
			// Samples come back in RecordTime text order and stay until deleteSleepRecordTemp
			// removes them.
			cursor = getReadableDatabase().rawQuery("SELECT RecordTime, SleepStatus, IntensityLevel, WalkSteps FROM "
					+ "SleepRecordTemp WHERE UserId = ? ORDER BY RecordTime",
					new String[] { String.valueOf(getUserIdByUserName(userName)) });
			while (cursor.moveToNext()) {
				Pedometer_Object sample = new Pedometer_Object();
				sample.setDate(cursor.getString(0));
				sample.setSleepStatus(cursor.getInt(1));
				sample.setIntensityLevel(cursor.getInt(2));
				sample.setWalksteps(cursor.getInt(3));
				list.add(sample);
			}
		} catch (Exception e) {
			Log.d(TAG, "getNotUploadSleepRecordTempByUserName : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public void deleteSleepRecordTemp(String userName) {
		execute("DELETE FROM SleepRecordTemp WHERE UserId = ?", new Object[] { getUserIdByUserName(userName) });
	}

	public void addA5SleepRecordTemp(A5SleepRecord record) {
		// The record's own ServerId and UploadFlag are stored as given, so a new raw array needs
		// ServerId 0 to count as not uploaded.
		execute("INSERT INTO A5SleepRecordTemp (UserId, SleepUTC, SleepArray, ServerId, UploadFlag) VALUES (?,?,?,?,?)",
				new Object[] { record.getUserId(), record.getSleepUTC(), record.getSleepArray(), record.getServerId(),
						record.getUploadFlag() });
	}

	/** state 0 = raw not uploaded, 1 = not analysed, 3 = to delete on the server; in time order. */
	public A5SleepRecord[] getA5SleepRecordTemp(int userId, int state) {
		List<A5SleepRecord> list = new ArrayList<A5SleepRecord>();
		Cursor cursor = null;
		try {
			// State 0 selects rows whose ServerId is 0, the raw arrays not on the server yet; any
			// other state is compared with UploadFlag. CAST(SleepUTC AS INTEGER) sorts by number,
			// so "99" comes before "100", which text order would reverse.
			cursor = getReadableDatabase().rawQuery("SELECT UserId, SleepUTC, SleepArray, ServerId, UploadFlag, _id FROM "
					+ "A5SleepRecordTemp WHERE UserId = ? AND " + (state == 0 ? "ServerId" : "UploadFlag") + " = ?"
					+ " ORDER BY CAST(SleepUTC AS INTEGER)", new String[] { String.valueOf(userId), String.valueOf(state) });
			while (cursor.moveToNext()) {
				A5SleepRecord record = new A5SleepRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getInt(3), cursor.getInt(4));
				record.setSleepId(cursor.getInt(5));
				list.add(record);
			}
		} catch (Exception e) {
			Log.d(TAG, "getA5SleepRecordTemp : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list.toArray(new A5SleepRecord[0]);
	}

	/** The raw values of that row are on the server under serverIds (flag "0": raw uploaded). */
	public void updateA5SleepRecordTemp(int userId, int sleepId, String serverIds, String flag) {
		// Only the first id of the comma list is kept as the row's ServerId: "12, 13" stores "12".
		execute("UPDATE A5SleepRecordTemp SET ServerId = ? WHERE UserId = ? AND _id = ?",
				new Object[] { serverIds.split(",")[0].trim(), userId, sleepId });
	}

	/**
	 * Sets the rows' analysis state (sleepIds: a csv, empty entries skipped). Analysed ("2") rows
	 * are not kept: those on the server become "3" (to delete there), the others are deleted.
	 */
	public void updateOrDeleteA5SleepRecordTemp(int userId, String sleepIds, String flag) {
		for (String id : sleepIds.split(",")) {
			// For flag "2" the delete removes a row only if it never reached the server (ServerId
			// 0); the update then finds either nothing or the remaining server-side row and sets
			// it to 3. Other flags are written as given.
			if ("2".equals(flag)) {
				execute("DELETE FROM A5SleepRecordTemp WHERE UserId = ? AND _id = ? AND ServerId = 0", new Object[] { userId, id.trim() });
				execute("UPDATE A5SleepRecordTemp SET UploadFlag = 3 WHERE UserId = ? AND _id = ?", new Object[] { userId, id.trim() });
			} else {
				execute("UPDATE A5SleepRecordTemp SET UploadFlag = ? WHERE UserId = ? AND _id = ?", new Object[] { flag, userId, id.trim() });
			}
		}
	}

	public void deleteA5SleepRecordTempByServerId(int userId, String serverIds) {
		for (String id : serverIds.split(",")) {
			// Each id of the comma list is trimmed and removes the user's rows under that
			// ServerId.
			execute("DELETE FROM A5SleepRecordTemp WHERE UserId = ? AND ServerId = ?", new Object[] { userId, id.trim() });
		}
	}

	/** Keeps one day per user: each of the 288 slots takes the record's value where it has one (above 0). */
	public void addOrUpdateHeartRateRecordTemp(HeartRateRecord record) {
		mergeHeartRate("HeartRateRecordTemp", record);
	}

	private void mergeHeartRate(String table, HeartRateRecord record) {
		// A null default means there is no stored day, which mergeHeartRates takes as nothing to
		// merge.
		String stored = queryString("SELECT HeartRateValueArray FROM " + table + " WHERE UserId = ? AND HeartRateDate = ?",
				new String[] { String.valueOf(record.getUserId()), record.getHeartRateDate() }, null);
		// ServerId, UpdateFlag and LastUpdate come from the record, not the stored row; only the
		// value array is merged.
		execute("INSERT OR REPLACE INTO " + table + " (UserId, HeartRateDate, HeartRateValueArray, ServerId, UpdateFlag, "
				+ "LastUpdate) VALUES (?,?,?,?,?,?)", new Object[] { record.getUserId(), record.getHeartRateDate(),
				mergeHeartRates(stored, record.getHeartRateValueArray()), record.getServerId(), record.getUpdateFlag(),
				record.getLastUpdate() });
	}

	/** Slot by slot, the newer value where it is above 0, else the stored one. */
	static String mergeHeartRates(String stored, String newer) {
		if (stored == null) {
			return newer;
		}
		String[] old = stored.split(",");
		String[] now = newer.split(",");
		StringBuilder merged = new StringBuilder();
		// The longer of the two arrays sets the length, so slots only one side has are kept.
		for (int i = 0; i < Math.max(old.length, now.length); i++) {
			// Example: stored "70,0,65" and newer "0,80" give "70,80,65": slot 0 keeps 70 because
			// 0 is not above 0, slot 1 takes 80, slot 2 keeps 65.
			String value = i < now.length && Integer.parseInt(now[i].trim()) > 0 ? now[i] : i < old.length ? old[i] : now[i];
			merged.append(i > 0 ? "," : "").append(value);
		}
		return merged.toString();
	}

	public int getHeartRateRecordTempCountByUserName(String userName) {
		return queryInt("SELECT COUNT(*) FROM HeartRateRecordTemp WHERE UserId = ?",
				new String[] { String.valueOf(getUserIdByUserName(userName)) }, 0);
	}

	/** The synced days go into the records, merged with what is stored; notUploaded marks them for upload. */
	public void copyHeartRateTempToHeartRateRecord(String userName, boolean notUploaded) {
		// Each kept day is merged into HeartRateRecord the same way as into the temp table, so a
		// stored slot stays unless the synced day has a value above 0 there.
		for (HeartRateRecord record : queryHeartRates("HeartRateRecordTemp", "UserId = ?",
				new String[] { String.valueOf(getUserIdByUserName(userName)) }, false)) {
			// notUploaded sets UpdateFlag 1 to queue the day for upload, otherwise 0.
			record.setUpdateFlag(notUploaded ? 1 : 0);
			mergeHeartRate("HeartRateRecord", record);
		}
	}

	public void deleteHeartRateRecordTemp(String userName) {
		execute("DELETE FROM HeartRateRecordTemp WHERE UserId = ?", new Object[] { getUserIdByUserName(userName) });
	}

	public HeartRateRecord[] getNotUploadHeartRateRecordByUserName(String userName) {
		return queryHeartRates("HeartRateRecord", "UserId = ? AND UpdateFlag = 1",
				new String[] { String.valueOf(getUserIdByUserName(userName)) }, false);
	}

	/** Marks the day uploaded with the server's id. */
	public void setHeartRateRecordUploaded(HeartRateRecord record, int serverId) {
		// The day is found by user and HeartRateDate, the table's unique pair, rather than by _id.
		execute("UPDATE HeartRateRecord SET UpdateFlag = 0, ServerId = ? WHERE UserId = ? AND HeartRateDate = ?",
				new Object[] { serverId, record.getUserId(), record.getHeartRateDate() });
	}

	public int getNotUploadHeartRateRecordCountByUserName(String userName) {
		return queryInt("SELECT COUNT(*) FROM HeartRateRecord WHERE UserId = ? AND UpdateFlag = 1",
				new String[] { String.valueOf(getUserIdByUserName(userName)) }, 0);
	}

	/** Days between the dates given ("yyyy/MM/dd", "" for no bound), latest first when desc. */
	public HeartRateRecord[] getHeartRateDataInTimeIntervalByUserId(String userId, String startDate,
			String endDate, String type, boolean desc) {
		// The "? = ''" test drops the upper bound for an empty endDate; HeartRateDate is compared
		// whole, so the bounds must be in the stored HeartRateDate form.
		return queryHeartRates("HeartRateRecord", "UserId = ? AND HeartRateDate >= ? AND (? = '' OR HeartRateDate <= ?)",
				new String[] { userId, nz(startDate), nz(endDate), nz(endDate) }, desc);
	}

	private HeartRateRecord[] queryHeartRates(String table, String where, String[] args, boolean desc) {
		List<HeartRateRecord> list = new ArrayList<HeartRateRecord>();
		Cursor cursor = null;
		try {
			// Oldest day first unless desc; the _id at position 6 is set on the record afterwards.
			cursor = getReadableDatabase().rawQuery("SELECT UserId, HeartRateDate, HeartRateValueArray, ServerId, UpdateFlag, "
					+ "LastUpdate, _id FROM " + table + " WHERE " + where + " ORDER BY HeartRateDate" + (desc ? " DESC" : ""), args);
			while (cursor.moveToNext()) {
				HeartRateRecord record = new HeartRateRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getInt(3), cursor.getInt(4), cursor.getString(5));
				record.setHeartRateId(cursor.getInt(6));
				list.add(record);
			}
		} catch (Exception e) {
			Log.d(TAG, "queryHeartRates " + table + " : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list.toArray(new HeartRateRecord[0]);
	}

	/** Stores the user's sport settings (SportSet deletes the old ones first). */
	public void addSportConfig(SportConfig config) {
		// Older settings are not removed here; getAutoSportConfigData lists the newest by _id
		// first, so the latest insert is entry [0].
		getWritableDatabase().execSQL("INSERT INTO SportConfig (UserId, TargetFootSteps, RemindInterval, RemindStartTime, "
				+ "RemindEndTime, RemindLEDStatus, RemindShockStatus, ContinuousMeasureStatus, ConfigTime) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { config.getUserId(), config.getTargetFootSteps(), config.getRemindInterval(),
						config.getRemindStartTime(), config.getRemindEndTime(), config.getRemindLEDStatus(),
						config.getRemindShockStatus(), config.getContinuousMeasureStatus(), config.getConfigTime() });
		Log.d(TAG, "addSportConfig user " + config.getUserId() + " target " + config.getTargetFootSteps());
	}

	public void deleteSportConfigByUserId(int userId) {
		getWritableDatabase().execSQL("DELETE FROM SportConfig WHERE UserId = ?", new Object[] { userId });
	}

	/** The stored sport settings of the user (userId as text), newest first; null when none (the band screen reads [0]). */
	public SportConfig[] getAutoSportConfigData(String userId) {
		List<SportConfig> list = new ArrayList<SportConfig>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery("SELECT UserId, TargetFootSteps, RemindInterval, RemindStartTime, "
					+ "RemindEndTime, RemindLEDStatus, RemindShockStatus, ContinuousMeasureStatus, ConfigTime "
					+ "FROM SportConfig WHERE UserId = ? ORDER BY _id DESC", new String[] { nz(userId) });
			while (cursor.moveToNext()) {
				list.add(new SportConfig(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
						cursor.getString(8)));
			}
		} catch (Exception e) {
			Log.d(TAG, "getAutoSportConfigData : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// An empty result is returned as null rather than an empty array.
		return list.isEmpty() ? null : list.toArray(new SportConfig[list.size()]);
	}

	/* ****************************************************************************************** */
	/* Band alarm clocks (AlarmClock of version 17; Weeks: days 1-7 as CSV, "0" for none)         */
	/* ****************************************************************************************** */

	/** The band's alarms in the order they were added; each holds _id, IsOpen, Hour, Minute, Weeks. */
	public List<ContentValues> getAlarmClocks() {
		List<ContentValues> list = new ArrayList<ContentValues>();
		Cursor cursor = null;
		try {
			// Ordering by _id lists alarms in the order they were added.
			cursor = getReadableDatabase().rawQuery("SELECT _id, IsOpen, Hour, Minute, Weeks FROM AlarmClock ORDER BY _id",
					null);
			while (cursor.moveToNext()) {
				ContentValues alarm = new ContentValues();
				alarm.put("_id", cursor.getInt(0));
				alarm.put("IsOpen", cursor.getInt(1));
				alarm.put("Hour", cursor.getInt(2));
				alarm.put("Minute", cursor.getInt(3));
				alarm.put("Weeks", cursor.getString(4));
				list.add(alarm);
			}
		} catch (Exception e) {
			Log.d(TAG, "getAlarmClocks : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** Adds the alarm (id 0) or rewrites the one of that id. */
	public void saveAlarmClock(int id, int isOpen, int hour, int minute, String weeks) {
		// id 0 means a new alarm; AUTOINCREMENT ids start at 1, so 0 never names a stored one.
		if (id == 0) {
			execute("INSERT INTO AlarmClock (IsOpen, Hour, Minute, Weeks) VALUES (?, ?, ?, ?)",
					new Object[] { isOpen, hour, minute, weeks });
		} else {
			execute("UPDATE AlarmClock SET IsOpen = ?, Hour = ?, Minute = ?, Weeks = ? WHERE _id = ?",
					new Object[] { isOpen, hour, minute, weeks, id });
		}
	}

	public void deleteAlarmClock(int id) {
		execute("DELETE FROM AlarmClock WHERE _id = ?", new Object[] { id });
	}

	/* ****************************************************************************************** */
	/* Band settings (single row of CallReminder; 0 = off, 1 = on)                                */
	/* ****************************************************************************************** */

	private int getBandSetting(String column) {
		// The column name is joined into the SQL; only the literal names of the methods below are
		// passed. With no row 1 or on error the switch reads 0.
		return queryInt("SELECT " + column + " FROM CallReminder WHERE _id = 1", null, 0);
	}

	private void updateBandSetting(String column, int value) {
		// Row 1 is created first if it is missing, so the update always has a row to change; a new
		// row takes the column defaults before the one column is set.
		execute("INSERT OR IGNORE INTO CallReminder (_id) VALUES (1)", new Object[0]);
		execute("UPDATE CallReminder SET " + column + " = ? WHERE _id = 1", new Object[] { value });
	}

	public int getCallReminderSetting() {
		return getBandSetting("CallReminder");
	}

	public void updateCallReminderSetting(int value) {
		updateBandSetting("CallReminder", value);
	}

	public int getScreenModeSetting() {
		return getBandSetting("ScreenMode");
	}

	public void updateScreenModeSetting(int value) {
		updateBandSetting("ScreenMode", value);
	}

	public int getMessageReminderSetting() {
		return getBandSetting("MessageReminder");
	}

	public void updateMessageReminderSetting(int value) {
		updateBandSetting("MessageReminder", value);
	}

	public int getWearingStyleSetting() {
		return getBandSetting("WearingStyle");
	}

	public void updateWearingStyleSetting(int value) {
		updateBandSetting("WearingStyle", value);
	}

	public int getHeartRateEnSetting() {
		return getBandSetting("HeartRateEn");
	}

	public void updateHeartRateEnSetting(int value) {
		updateBandSetting("HeartRateEn", value);
	}

	/** The sedentary reminder (single row); the default (off, 06-23 h, every 60 min, 10 s, every day) until saved. */
	public SedentaryRecord getSedentaryReminderSetting() {
		// The values built here mirror SedentaryReminder's column defaults, so a missing row and a
		// fresh row read the same.
		SedentaryRecord record = new SedentaryRecord(0, 6, 23, 60, 10, "1,2,3,4,5,6,7", 0);
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery("SELECT IsOpen, StartTime, EndTime, IntervalTime, ShockTime, Weeks, "
					+ "Uploaded FROM SedentaryReminder WHERE _id = 1", null);
			if (cursor.moveToFirst()) {
				record = new SedentaryRecord(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
						cursor.getInt(4), cursor.getString(5), cursor.getInt(6));
			}
		} catch (Exception e) {
			Log.d(TAG, "getSedentaryReminderSetting : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return record;
	}

	public void updateSedentaryReminderSetting(SedentaryRecord record) {
		// _id fixed at 1 with INSERT OR REPLACE keeps the single row, and every column is written
		// each time.
		execute("INSERT OR REPLACE INTO SedentaryReminder (_id, IsOpen, StartTime, EndTime, IntervalTime, ShockTime, Weeks, "
				+ "Uploaded) VALUES (1, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { record.getIsOpen(), record.getStartTime(), record.getEndTime(), record.getIntervalTime(),
						record.getShockTime(), record.getWeeks(), record.getUploaded() });
	}
}
