/*
 * Shows the user's weight records and wires taps. A tap opens that record's body composition page;
 * a long press reopens the record in wgt_add for editing. showRecords refills the adapter and
 * returns to its caller the array read from dbHelper with the flag true.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.entity.WeightRecord;
import com.zendarel.service.WeightRecordUploadService;
import com.zendarel.utility.WgtListAdapter;

import tw.com.wgh3h_SEE.R;

/**
 * Weight record list (rows by WgtListAdapter), newest first. Uploads the records that are not
 * uploaded yet through WeightRecordUploadService ("WgtDatas", FromActivity = wgt_list.class.toString())
 * and listens for iCare_UPLOAD_WEIGHT_RECORD_SERVICE. A record opens its body composition page
 * (BodyInfoActivity); a long press opens it in wgt_add for editing.
 */
public class wgt_list extends MeasureRecordList
{
	private WeightRecord[] records;

	public wgt_list()
	{
		// Passes the add page and the upload messages to MeasureRecordList.
		super(wgt_add.class, R.string.WgtRecord_upload, R.string.WgtRecord_upload_failed);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setList(R.string.strWgtList, "iCare_UPLOAD_WEIGHT_RECORD_SERVICE", WeightRecordUploadService.class, "WgtDatas");
		list().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// records is the array last given to the adapter, so the position indexes it
				// directly.
				startActivity(MeasureScreens.bodyInfo(wgt_list.this, BodyInfoActivity.class, records[position]));
			}
		});
		list().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(wgt_list.this, wgt_add.class);
				intent.putExtra("NewOrEdit", false);
				intent.putExtra("WgtData", records[position]);
				startActivity(intent);
				// This list is finished, and returning true consumes the press so no click
				// follows.
				finish();
				return true;
			}
		});
	}

	@Override
	protected WeightRecord[] showRecords()
	{
		// records must be replaced together with the adapter, or a tap would open the wrong
		// record.
		records = dbHelper.getWeightRecordArrayByUserName(userinfo.getUserName(), false);
		list().setAdapter(new WgtListAdapter(this, userinfo.getUserName(), records));
		return dbHelper.getWeightRecordArrayByUserName(userinfo.getUserName(), true);
	}
}
