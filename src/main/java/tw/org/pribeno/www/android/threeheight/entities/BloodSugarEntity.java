/*
 * A plain holder for one glucose reading, read by BloodSugarChartGenerator; nothing is checked on
 * set.
 */
package tw.org.pribeno.www.android.threeheight.entities;

import tw.org.pribeno.www.android.utils.ItriDateTime;

/**
 * One point of a glucose chart: the day of the record, its value in mg/dL, its measure period
 * type id (13 stomach empty, 14 before meal, 15 after meal) and its memo.
 */
public class BloodSugarEntity
{
	/**
	 * Null until set; the chart skips records whose time is null.
	 */
	private ItriDateTime recordTime;
	private int consistency;
	private int typeId;
	/**
	 * Starts empty, but setMemo accepts null, which the chart's memo check allows for.
	 */
	private String memo = "";

	public BloodSugarEntity()
	{
	}

	public ItriDateTime getRecordTime() { return recordTime; }
	public void setRecordTime(ItriDateTime recordTime) { this.recordTime = recordTime; }

	public int getConsistency() { return consistency; }
	public void setConsistency(int consistency) { this.consistency = consistency; }

	public int getTypeId() { return typeId; }
	public void setTypeId(int typeId) { this.typeId = typeId; }

	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
}
