/*
 * Stores and queries readings in the TemperatureRecord table through the database field inherited
 * from IHealthDataSource. Each public method calls super.open() before touching database and
 * super.close() in its finally block, so callers need no set-up beyond construction. Readers map
 * each cursor row by column name into a TemperatureRecordDataEntity. Most readers skip rows whose
 * Stasue is 'D', treating them as deleted, while the Id and ServerId lookups do not. ServerId and
 * UpdateState drive the upload bookkeeping shared by getNotUploadTemperatureRecord and
 * updateTemperatureRecordServerID. Exceptions are printed and swallowed: list readers then return
 * null and the other methods return a default or do nothing.
 */
package com.meldarix.temperature.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class TemperatureRecordDataSource extends IHealthDataSource{
	private Context mContext;

	/**
	 * Columns every full-row reader asks for. The mapping code finds each one by name with
	 * getColumnIndex, so reordering this array is harmless, but a name dropped here makes
	 * getColumnIndex return -1 for it.
	 */
	private String[] allColumns = {
			"Id", "RecordTime", "Value",
			"Location", "Unit", 
			"MacAddress", "DeviceType", "AutoMeasure",
			"Memo", "ServerId", "UpdateState",
			"Stasue", "LastUpdate"};

	/**
	 * Aliases the day prefix and the daily mean back to RecordTime and Value, so
	 * getTemperatureRecordByWeekly can read them with the same names as a full row.
	 */
	private String[] avgColumns = {
			"substr(RecordTime,1,10) as RecordTime",
			"avg(Value)  as Value"};
	
	/**
	 * The context goes to IHealthDataSource, whose open() and close() every method here relies on.
	 */
	public TemperatureRecordDataSource(Context context) {
		super(context);
		mContext = context;
	}

	//獲取最後新增一筆體溫記錄
	public TemperatureRecordDataEntity getLastTemperatureRecordByDate(){
		Cursor cursor = null;
		TemperatureRecordDataEntity data = null;
		try{
			super.open();
			// Descending RecordTime with a limit of "1" yields the single latest row not marked
			// 'D'. RecordTime is ordered as stored, so this is the newest reading only if its
			// stored form sorts in time order.
			cursor = database.query("TemperatureRecord", allColumns, "Stasue != 'D' OR Stasue IS NULL", null, null, null, "RecordTime desc","1");

			cursor.moveToFirst();
			// On an empty result isAfterLast() is already true after moveToFirst(), so data stays
			// null. The caller gets the same null as on an exception.
			if(!cursor.isAfterLast()){
				data = new TemperatureRecordDataEntity();
				data.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                data.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
                data.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
                data.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));
                data.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));
                data.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
                data.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
                data.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));
                data.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
                data.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
                data.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
                data.setStatus(cursor.getString(cursor.getColumnIndex("Stasue")));
                data.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
			return data;
		}finally{
			// finally runs on both the normal return and the return inside catch, so the cursor
			// and then the database are released on either path.
			cursor.close();
			super.close();
		}

		return data;
	}
	
	//取得所有體溫記錄
	public ArrayList<TemperatureRecordDataEntity> getAllTemperatureRecord(){
		ArrayList<TemperatureRecordDataEntity> recordList = null;
		Cursor cursor = null;
		
		try{
			super.open();
			// The list is created only after open() succeeds. An empty table gives an empty list,
			// while any failure gives null, so callers must check for both.
			recordList = new ArrayList<TemperatureRecordDataEntity>();
			// There is no limit, so every non-deleted row, newest first, is loaded into memory at
			// once.
			cursor = database.query("TemperatureRecord", allColumns, "Stasue != 'D' OR Stasue IS NULL", null, null, null, "RecordTime desc");
			
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				TemperatureRecordDataEntity data = new TemperatureRecordDataEntity();
				data.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				data.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
				data.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
				data.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));
				data.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));
				data.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				data.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
				data.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));
				data.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
				data.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
				data.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				data.setStatus(cursor.getString(cursor.getColumnIndex("Stasue")));
				data.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
				
				recordList.add(data);
				
				cursor.moveToNext();
				
	        }
			return recordList;
		}catch(Exception e){
			e.printStackTrace();
			recordList = null;
			return recordList;
		}finally{
			cursor.close();
			super.close();
		}
	}
	
	//取得記錄資料
	public TemperatureRecordDataEntity getTemperatureRecordByRecordId(int record_id){
		// data is created up front, so a missing Id or a failed query hands back a blank entity
		// rather than null, unlike getLastTemperatureRecordByDate.
		TemperatureRecordDataEntity data = new TemperatureRecordDataEntity();
		Cursor cursor = null;
		
		try{
			super.open();
            String selection = "Id = ?";
			// Id is the only condition, so a row marked 'D' is still returned by this lookup.
			cursor = database.query("TemperatureRecord", allColumns, selection, new String[] { String.valueOf(record_id) }, null, null, "RecordTime desc","1");

			cursor.moveToFirst();
			if(!cursor.isAfterLast()){
                data.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                data.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
                data.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
                data.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));
                data.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));
                data.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
                data.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
                data.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));
                data.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
                data.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
                data.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
                data.setStatus(cursor.getString(cursor.getColumnIndex("Stasue")));
                data.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
	        }
		}
		catch(Exception e){
			e.printStackTrace();
			return data;
		}finally{
			cursor.close();
			super.close();
		}

		return data;
	}
	
	//取得記錄資料
	public ArrayList<TemperatureRecordDataEntity> getTemperatureRecordByDay(String day,int location){
		ArrayList<TemperatureRecordDataEntity> recordList = null;
		Cursor cursor = null;
		
		try{
			super.open();
			recordList = new ArrayList<TemperatureRecordDataEntity>();
            // substr(RecordTime,1,10) keeps only the first ten characters, so day must match
            // exactly that leading part of RecordTime. The parentheses stop the OR from bypassing
            // the day and Location tests.
            String selection = "substr(RecordTime,1,10) = ? AND Location = ? AND (Stasue != 'D' OR Stasue IS NULL)";
			
			// location is bound as text alongside day. Rows come back newest first within that
			// day.
			cursor = database.query("TemperatureRecord", allColumns, selection, new String[] { day,String.valueOf(location) }, null, null, "RecordTime desc");
			
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				TemperatureRecordDataEntity data = new TemperatureRecordDataEntity();
				data.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                data.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
                data.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
                data.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));
                data.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));
                data.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
                data.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
                data.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));
                data.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
                data.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
                data.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
                data.setStatus(cursor.getString(cursor.getColumnIndex("Stasue")));
                data.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
                
                recordList.add(data);
				
				cursor.moveToNext();
				
	        }
		}
		catch(Exception e){
			e.printStackTrace();
			recordList = null;
			return recordList;
		}finally{
			cursor.close();
			super.close();
		}

		return recordList;
	}
		
	//取得記錄資料
	public ArrayList<TemperatureRecordDataEntity> getTemperatureRecordByDate(String start,String end){
		ArrayList<TemperatureRecordDataEntity> recordList = null;
		Cursor cursor = null;
		
		try{
			super.open();
			recordList = new ArrayList<TemperatureRecordDataEntity>();

			// between is inclusive at both ends and compares ten-character prefixes as text, so
			// start and end must use the same layout as RecordTime's prefix for the range to mean
			// whole days.
			String selection = "substr(RecordTime,1,10) between  ? and ?"
					+" and (Stasue != 'D' OR Stasue IS NULL)";


			String[] selectionArgs= {start,end};

			// Unlike the other readers, this builds a raw SELECT *, which returns every table
			// column. It has no ORDER BY, so rows arrive in whatever order SQLite yields.
			selection = "SELECT * FROM TemperatureRecord WHERE "+selection;

			cursor = database.rawQuery(selection,selectionArgs);

			// The getCount() test only skips the loop. An empty match still returns the empty
			// list, not null.
			if(cursor.getCount()>0) {

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TemperatureRecordDataEntity data = new TemperatureRecordDataEntity();
					data.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					data.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
					data.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
					data.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));
					data.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));
					data.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
					data.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
					data.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));
					data.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
					data.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
					data.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
					data.setStatus(cursor.getString(cursor.getColumnIndex("Stasue")));
					data.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));

					recordList.add(data);

					cursor.moveToNext();
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			recordList = null;
			return recordList;
		}finally{
			cursor.close();
			super.close();
		}

		return recordList;
	}

	//取得每日平均記錄資料
	public ArrayList<TemperatureRecordDataEntity> getTemperatureRecordByWeekly(String start,String end,int location){
		ArrayList<TemperatureRecordDataEntity> recordList = null;
		Cursor cursor = null;
		
		try{
			super.open();
			recordList = new ArrayList<TemperatureRecordDataEntity>();
            // This uses the same inclusive day-prefix range as getTemperatureRecordByDate,
            // narrowed to one Location and excluding rows marked 'D'.
            String selection = "substr(RecordTime,1,10) between  ? and ?"
            		+" AND Location = ?"
            		+" AND (Stasue != 'D' OR Stasue IS NULL)";
			
            // Grouping by the day prefix turns each day's readings into one row carrying
            // avg(Value). For example, readings of 36.5, 36.7 and 36.9 on one day become one row
            // with Value 36.7.
            String groupby = "substr(RecordTime,1,10) ";
            
			// ORDER BY RecordTime resolves to the day alias from avgColumns, so the days come back
			// newest first.
			cursor = database.query("TemperatureRecord", avgColumns, selection, new String[] { start,end,String.valueOf(location) }, groupby, null, "RecordTime desc");
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				 TemperatureRecordDataEntity data = new  TemperatureRecordDataEntity();
				 
					// Only RecordTime and Value are filled; every other field keeps the entity's
					// defaults. " 00:00:00" is appended to the day prefix so the time reads as
					// midnight. getFloat narrows the averaged value to a float.
					data.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime"))+" 00:00:00");
					data.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
	                recordList.add(data);
				cursor.moveToNext();
				
            }
		}
		catch(Exception e){
			e.printStackTrace();
			recordList = null;
			return recordList;
		}finally{
			cursor.close();
			super.close();
		}

		return recordList;
	}
	
	//新增體溫記錄
	public void insertTemperatureRecord(TemperatureRecordDataEntity data){
        
	      try{
	    	  	super.open();
		        ContentValues record = new ContentValues();
		        
		        // Id is not put, so the new row's Id does not come from data. Every other column,
		        // ServerId and UpdateState included, is written exactly as the caller set it.
		        record.put("RecordTime",	data.getRecordTime());
		        record.put("Value",			data.getValue());
		        record.put("Location",		data.getLocation());
		        record.put("Unit",			data.getUnit());
		        record.put("MacAddress",	data.getMacAddress());
		        record.put("DeviceType",	data.getDeviceType());
		        record.put("AutoMeasure",	data.getAuto());
		        record.put("Memo",			data.getMemo());
		        record.put("ServerId",		data.getServerId());
		        record.put("UpdateState",	data.getUpdate());
		        record.put("Stasue",		data.getStatus());
		        record.put("LastUpdate",	data.getLastUpdate());
		        
		        database.insert("TemperatureRecord", null, record);
			}
			catch(Exception e){
				e.printStackTrace();
				return;
			}finally{
				super.close();
			}
	}
	
	
	//取得需要上傳資料
	public ArrayList<TemperatureRecordDataEntity> getNotUploadTemperatureRecord(){
		ArrayList<TemperatureRecordDataEntity> recordList = null;
		Cursor cursor = null;
		
		try{
			super.open();
			recordList = new ArrayList<TemperatureRecordDataEntity>();
            String selection = "(ServerId = ? OR UpdateState = ?) AND (Stasue != 'D' OR Stasue IS NULL)";
			
			// A row matches when its ServerId is -1 or its UpdateState is 1, unless it is marked
			// deleted: such a row is never sent again.
			cursor = database.query("TemperatureRecord", allColumns, selection, new String[] { "-1","1" }, null, null, "RecordTime desc");
			
			// Each matching row is mapped with every column, the same way getAllTemperatureRecord
			// maps its rows.
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				TemperatureRecordDataEntity data = new TemperatureRecordDataEntity();
				data.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                data.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));
                data.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));
                data.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));
                data.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));
                data.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
                data.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
                data.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));
                data.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
                data.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
                data.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
                data.setStatus(cursor.getString(cursor.getColumnIndex("Stasue")));
                data.setLastUpdate(cursor.getString(cursor.getColumnIndex("LastUpdate")));
                
                recordList.add(data);
				
				cursor.moveToNext();
				
	        }
		}
		catch(Exception e){
			e.printStackTrace();
			recordList = null;
			return recordList;
		}finally{
			cursor.close();
			super.close();
		}

		return recordList;
	}
	
	//檢查server id是否存在資料庫
	public boolean checkServerExists(int server_id){
		boolean isExist = false;
		Cursor cursor = null;
		try{
			super.open();
			String selection = "ServerId = ?";
			// No Stasue filter is applied, so a row marked 'D' with this ServerId still counts.
			// Only the row count matters here, not the columns or the ordering.
			cursor = database.query("TemperatureRecord", allColumns, selection, new String[] { ""+server_id }, null, null, "RecordTime desc");
			
			if(cursor.getCount()>0){
				isExist = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			// A failed query also reports false, the same answer as no match.
			return isExist;
		}finally{
			cursor.close();
			super.close();
		}
		
		return isExist;
	}

	//更新體溫資料
	public void updateTemperatureRecordById(TemperatureRecordDataEntity data){
	      try{
	    	  	super.open();
		        ContentValues record = new ContentValues();
                
                // The int Id is joined into the where clause as text, giving e.g. "Id=7". Every
                // other column is overwritten, so data should carry a full record, such as one
                // read by getTemperatureRecordByRecordId.
                String strFilter = "Id=" + data.getId();
                
                record.put("RecordTime",		data.getRecordTime());
                record.put("Value",				data.getValue());
                record.put("Location",			data.getLocation());
                record.put("Unit",				data.getUnit());
                record.put("MacAddress",		data.getMacAddress());
                record.put("DeviceType",		data.getDeviceType());
                record.put("AutoMeasure",		data.getAuto());
                record.put("Memo",				data.getMemo());
                record.put("ServerId",			data.getServerId());
                record.put("UpdateState",		data.getUpdate());
                record.put("Stasue",			data.getStatus());
                record.put("LastUpdate",		data.getLastUpdate());
                
		       database.update("TemperatureRecord", record, strFilter, null);
		        
			}
			catch(Exception e){
				e.printStackTrace();
				return;
			}finally{
				super.close();
			}
			
	}
	
	//更新體溫資料

	public void updateTemperatureRecordByServerId(TemperatureRecordDataEntity data){
	      try{
	    	  	super.open();
		        ContentValues record = new ContentValues();
                
                // ServerId is the match key and is left out of the values, so it stays as it is.
                // Every local row sharing that ServerId receives the same new values.
                String strFilter = "ServerId=" + data.getServerId();
                
                record.put("RecordTime",		data.getRecordTime());
                record.put("Value",				data.getValue());
                record.put("Location",			data.getLocation());
                record.put("Unit",				data.getUnit());
                record.put("MacAddress",		data.getMacAddress());
                record.put("DeviceType",		data.getDeviceType());
                record.put("AutoMeasure",		data.getAuto());
                record.put("Memo",				data.getMemo());
                record.put("UpdateState",		data.getUpdate());
                record.put("Stasue",			data.getStatus());
                record.put("LastUpdate",		data.getLastUpdate());
                
		       database.update("TemperatureRecord", record, strFilter, null);
		        
			}
			catch(Exception e){
				e.printStackTrace();
				return;
			}finally{
				super.close();
			}
			
	}
		
	//刪除資料
	public void deleteTemperatureRecordByServerId(int server_id){
	      try{
	    	  	super.open();
        
                String table = "TemperatureRecord";
                // This removes the rows outright, unlike the 'D' mark in Stasue that readers
                // filter out. A ServerId with no matching row deletes nothing.
                String whereClause = "ServerId = " +server_id;
                
                database.delete(table, whereClause, null);
		        
			}
			catch(Exception e){
				e.printStackTrace();
				return;
			}finally{
				super.close();
			}
	}
	
	//Update server id
	public void updateTemperatureRecordServerID(int recordId,int server_id,int update_state) {
        try {
            super.open();
            ContentValues record = new ContentValues();
            
            // Only ServerId and UpdateState change on the row whose Id is recordId. Once ServerId
            // is no longer -1 and UpdateState is not 1, getNotUploadTemperatureRecord stops
            // returning that row.
            record.put("ServerId",		server_id);
            record.put("UpdateState",		update_state);
            
            String strFilter = "Id=" + recordId;
            
            database.update("TemperatureRecord", record, strFilter, null);
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	super.close();
        }
    }
    
    //刪除所有資料表資料
    public void deleteAllData(){
    	
    	try{
    		super.open();
    		
	        // The two deletes run one after the other with no transaction here. If the second
	        // fails, the records stay deleted while TemperatureVersion keeps its rows.
	        database.execSQL("DELETE FROM TemperatureRecord");
	        database.execSQL("DELETE FROM TemperatureVersion");
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		super.close();
    	}
    }

	
}
