/*
 * Loads the logged-in user's blood glucose records from the local database for a trailing date
 * window ending today, and turns them into BloodSugarEntity objects. The constructor opens a
 * DatabaseHelper and looks up the login user once. Each query steps back from today by an
 * ActionMode to get a start date, formats both bounds as yyyy/MM/dd strings and passes them with
 * the user name to the helper. The get*BloodSugars methods wrap that query and map each record
 * onto a new entity. startDate, endDate and entity are overwritten on every call, so they only
 * reflect the latest query.
 */
package tw.org.pribeno.www.android.threeheight.entities;

import android.content.Context;
import android.util.Log;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.entity.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.org.pribeno.www.android.utils.ItriDateTimeUtil;

/**
 * entities manager to query blood sugar entities.
 */
public class BloodSugarEntityManager {

	/**
	 * Scratch reference for the entity being built; after a load it points at the last one
	 * created.
	 */
	BloodSugarEntity entity;
	/**
	 * Month and day are zero-padded, so both bounds sent to the database are always ten characters
	 * long.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Reassigned by each getLinesValues call rather than fixed at construction.
	 */
	protected Calendar startDate, endDate;

	protected UserInfo userinfo;
	protected DatabaseHelper dbHelper;
	private Context mContext;

	public BloodSugarEntityManager(Context context) {
		mContext = context;
		
		dbHelper = new DatabaseHelper(this.mContext);
		// The user is fetched only here, and every later query reuses this user name.
		userinfo = dbHelper.getLoginUserInfo();
	}

	/**
	 * Starts from the current instant and subtracts a span. DOUBLE_WEEK_MODE goes back 13 days so
	 * the window covers 14 calendar days including today: run on the 20th, it starts on the 7th.
	 * Calendar clamps month arithmetic, so one month back from March 31 lands on the last day of
	 * February.
	 */
	private Calendar getStartDate(ActionMode currentMode) {
		Calendar resultCalendar = Calendar.getInstance();

		switch (currentMode) {
		case DOUBLE_WEEK_MODE:
			resultCalendar.add(Calendar.DATE, -13);
			break;
		case MONTH_MODE:
			resultCalendar.add(Calendar.MONTH, -1);
			break;
		case THREE_MONTH_MODE:
			resultCalendar.add(Calendar.MONTH, -3);
			break;
		case SIX_MONTH_MODE:
			resultCalendar.add(Calendar.MONTH, -6);
			break;
		default:
			break;
		}

		return resultCalendar;
	}

	/**
	 * Only the day part of each bound survives formatting, so the time of day is dropped.
	 */
	public BloodGlucoseData[] getLinesValues(ActionMode currentMode) {
		Log.i("BloodSugarEntityManager", currentMode.toString());
		startDate = getStartDate(currentMode);

		endDate = Calendar.getInstance();

		String strStartDate = dateFormat.format(startDate.getTime());
		String strEndDate = dateFormat.format(endDate.getTime());

		return dbHelper.getGLURecordInTimeIntervalByUserName(
				userinfo.getUserName(), strStartDate, strEndDate);
	}
	
	public List<BloodSugarEntity> get14dBloodSugars() {
		List<BloodSugarEntity> result = new ArrayList<BloodSugarEntity>();
		BloodGlucoseData[] glulist;
		try {
			glulist = getLinesValues(ActionMode.DOUBLE_WEEK_MODE);
			if (glulist != null) {
				for (int i = 0; i < glulist.length; i++) {
		
					entity = new BloodSugarEntity();
					// Keeps the first ten characters, the same length as the yyyy/MM/dd bounds, so
					// the stored date must be at least that long.
					entity.setRecordTime(ItriDateTimeUtil.convertFrom(glulist[i].getDate().substring(0, 10)));
					// The GLU value must be an integer string. A NumberFormatException is not a
					// ParseException, so it escapes this method.
					entity.setConsistency(Integer.valueOf((glulist[i].getGLU())));
					entity.setTypeId(glulist[i].getMeasurePeriodIndex());
					entity.setMemo(glulist[i].getRemark());
					result.add(entity);
				}
			}
			
		} catch (ParseException e) {
			// A ParseException stops the loop, but the entities already added are still returned.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same mapping as get14dBloodSugars over a one-month window.
	 */
	public List<BloodSugarEntity> get1mBloodSugars() {
		List<BloodSugarEntity> result = new ArrayList<BloodSugarEntity>();
		BloodGlucoseData[] glulist;
		try {
			glulist = getLinesValues(ActionMode.MONTH_MODE);
			if (glulist != null) {
				for (int i = 0; i < glulist.length; i++) {
		
					entity = new BloodSugarEntity();
					entity.setRecordTime(ItriDateTimeUtil.convertFrom(glulist[i].getDate().substring(0, 10)));
					entity.setConsistency(Integer.valueOf((glulist[i].getGLU())));
					entity.setTypeId(glulist[i].getMeasurePeriodIndex());
					entity.setMemo(glulist[i].getRemark());
					result.add(entity);
				}
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same mapping over a three-month window.
	 */
	public List<BloodSugarEntity> get3mBloodSugars() {
		List<BloodSugarEntity> result = new ArrayList<BloodSugarEntity>();
		BloodGlucoseData[] glulist;
		try {
			glulist = getLinesValues(ActionMode.THREE_MONTH_MODE);
			if (glulist != null) {
				for (int i = 0; i < glulist.length; i++) {
		
					entity = new BloodSugarEntity();
					entity.setRecordTime(ItriDateTimeUtil.convertFrom(glulist[i].getDate().substring(0, 10)));
					entity.setConsistency(Integer.valueOf((glulist[i].getGLU())));
					entity.setTypeId(glulist[i].getMeasurePeriodIndex());
					entity.setMemo(glulist[i].getRemark());
					result.add(entity);
				}
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same mapping over a six-month window.
	 */
	public List<BloodSugarEntity> get6mBloodSugars() {
		List<BloodSugarEntity> result = new ArrayList<BloodSugarEntity>();
		BloodGlucoseData[] glulist;
		try {
			glulist = getLinesValues(ActionMode.SIX_MONTH_MODE);
			if (glulist != null) {
				for (int i = 0; i < glulist.length; i++) {
		
					entity = new BloodSugarEntity();
					entity.setRecordTime(ItriDateTimeUtil.convertFrom(glulist[i].getDate().substring(0, 10)));
					entity.setConsistency(Integer.valueOf((glulist[i].getGLU())));
					entity.setTypeId(glulist[i].getMeasurePeriodIndex());
					entity.setMemo(glulist[i].getRemark());
					result.add(entity);
				}
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same mapping as the fixed-window methods, but only for records whose measure period matches
	 * typeId.
	 */
	public List<BloodSugarEntity> getDateBloodSugars(ActionMode currentMode, String typeId) {
		List<BloodSugarEntity> result = new ArrayList<BloodSugarEntity>();
		BloodGlucoseData[] glulist;
		try {
			glulist = getLinesValues(currentMode, typeId);
			if (glulist != null) {
				for (int i = 0; i < glulist.length; i++) {
		
					entity = new BloodSugarEntity();
					entity.setRecordTime(ItriDateTimeUtil.convertFrom(glulist[i].getDate().substring(0, 10)));
					entity.setConsistency(Integer.valueOf((glulist[i].getGLU())));
					entity.setTypeId(glulist[i].getMeasurePeriodIndex());
					entity.setMemo(glulist[i].getRemark());
					result.add(entity);
				}
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public BloodGlucoseData[] getLinesValues(ActionMode currentMode, String typeId) {
		Log.i("BloodSugarEntityManager", currentMode.toString());
		startDate = getStartDate(currentMode);

		endDate = Calendar.getInstance();

		String strStartDate = dateFormat.format(startDate.getTime());
		String strEndDate = dateFormat.format(endDate.getTime());

		BloodGlucoseData[] GLUList;
		// The id "13" goes to a separate helper query, and every other id uses the interval query.
		// typeId must not be null, since equals is called on it.
		if(typeId.equals("13")){
			GLUList = dbHelper.getGLURecordStomachEmptyByTypeId(
					userinfo.getUserName(), typeId, strStartDate, strEndDate);
		}
		else{
			GLUList = dbHelper.getGLURecordInTimeIntervalByTypeId(
					userinfo.getUserName(), typeId, strStartDate, strEndDate);
		}
		
		
		
		return GLUList;

	}

	

	/**
	 * Each mode names a window length that getStartDate turns into a start date.
	 */
	public enum ActionMode {
		DOUBLE_WEEK_MODE, MONTH_MODE, THREE_MONTH_MODE, SIX_MONTH_MODE;
	};

}
