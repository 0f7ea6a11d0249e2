/*
 * Wraps a sport category's id, name and order, and maps its id to a localized label through two
 * parallel static tables. classID holds the ids, and nameR holds the string resource ids at the
 * same positions.
 */
package com.zendarel.entity;

import android.content.Context;

import tw.com.wgh3h_SEE.R;

public class SportClass 
{
	String _classId;
	String _className;
	int _classOrder;
	public SportClass(String classid,String classname,int classorder )
	{		
		this._classId=classid;
		this._className=classname;
		this._classOrder=classorder;
	}
	public String getClassId() {
		return _classId;
	}
	public void setClassId(String classid) {
		this._classId = classid;
	}
	public String getClassName() {
		return _className;
	}
	public void setClassName(String classname) {
		this._className = classname;
	}
	public int getClassOrder() {
		return _classOrder;
	}
	public void setClassOrder(int classorder) {
		this._classOrder = classorder;
	}
	
	String _sportClassId;
	public static String classID[] = {"700","703","706","707","704","701","702","708"};
	public static int nameR[] = {R.string.water_exercise,R.string.ball_exercise
								,R.string.indoor_exercise,R.string.home_work
								,R.string.dance_gymnastic,R.string.outdoor_exercise
								,R.string.gym_exercise,R.string.stepmeter};
	// Unknown class ids fall back to the first entry
	public String getRealClassName(Context ctx)
	{
		int index=0;
		// Linear search, so classID and nameR must keep the same length and order. For example, id
		// "704" sits at index 4 and yields R.string.dance_gymnastic. A null _classId throws here.
		for(int i=0; i<classID.length;i++)
		{
			if(_classId.equals(classID[i]))
			{
				index=i;
				break;
			}
		}
		return ctx.getResources().getString(nameR[index]);
	}
	
}
