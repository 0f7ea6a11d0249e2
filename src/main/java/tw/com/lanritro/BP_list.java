/*
 * Fills in MeasureRecordList for blood pressure by passing it the edit page and the upload toasts.
 * It supplies showRecords, which draws one text row per stored record and returns the records
 * still to upload. A tap on a row opens that record in the edit page.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zendarel.entity.BloodPressureData;
import com.zendarel.service.UpdateBloodPressureRecordService;

import tw.com.wgh3h_SEE.R;

/**
 * Blood pressure record list, newest first. Uploads the records that are not uploaded yet through
 * UpdateBloodPressureRecordService ("BPDatas", FromActivity = BP_list.class.toString()) and listens
 * for iCare_UPLOAD_BP_RECORD_SERVICE. A record opens in NewOrEditBloodPressure for editing.
 */
public class BP_list extends MeasureRecordList
{
	private BloodPressureData[] records;

	public BP_list()
	{
		super(NewOrEditBloodPressure.class, R.string.BPRecord_upload, R.string.BPRecord_upload_failed);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setList sets the content view, so it has to run before list() looks up the list view.
		setList(R.string.strBPList, "iCare_UPLOAD_BP_RECORD_SERVICE", UpdateBloodPressureRecordService.class, "BPDatas");
		list().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(BP_list.this, NewOrEditBloodPressure.class);
				intent.putExtra("NewOrEdit", false);
				// records is rebuilt together with the rows in showRecords, so a row's position
				// indexes the same record.
				intent.putExtra("BPData", records[position]);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected BloodPressureData[] showRecords()
	{
		// With false the whole list is read. The same query with true, in the return below, gives
		// the records not uploaded yet, as the base class expects.
		records = dbHelper.getbpRecordArrayByUserName(userinfo.getUserName(), false);
		String[] rows = new String[records.length];
		for (int i = 0; i < records.length; i++)
		{
			BloodPressureData bp = records[i];
			// substring(0, 16) keeps "yyyy/MM/dd HH:mm" of the stored date and drops ":ss", so a
			// date shorter than 16 characters throws here. The irregular marker is added only when
			// the flag is 1.
			rows[i] = getString(R.string.bp_row, bp.getDate().substring(0, 16), bp.getSBP(), bp.getDBP(), bp.getPulse(),
					bp.getIRPDFlag() == 1 ? getString(R.string.bp_row_irregular) : "");
		}
		list().setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		return dbHelper.getbpRecordArrayByUserName(userinfo.getUserName(), true);
	}
}
