package tw.com.lanritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.BloodPressureData;
import com.zendarel.service.UpdateBloodPressureRecordService;
import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * Blood pressure record list, newest first. Uploads the records that are not uploaded yet through
 * UpdateBloodPressureRecordService ("BPDatas", FromActivity = BP_list.class.toString()) and listens
 * for iCare_UPLOAD_BP_RECORD_SERVICE. A record opens in NewOrEditBloodPressure for editing.
 */
public class BP_list extends MainActivity
{
	private BloodPressureData[] records;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.measure_list);
		if (customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		((TextView) findViewById(R.id.textView1)).setText(R.string.strBPList);
		((Button) findViewById(R.id.btnTitle)).setText(R.string.record_new);

		((ListView) findViewById(R.id.lvRecords)).setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(BP_list.this, NewOrEditBloodPressure.class);
				intent.putExtra("NewOrEdit", false);
				intent.putExtra("BPData", records[position]);
				startActivity(intent);
				finish();
			}
		});
		MeasureScreens.register(this, onUploadResult, "iCare_UPLOAD_BP_RECORD_SERVICE");
		BloodPressureData[] notUploaded = showRecords();
		if (notUploaded.length > 0 && commonfun.haveInternet(this, false))
		{
			Intent intent = new Intent(this, UpdateBloodPressureRecordService.class);
			intent.putExtra("BPDatas", notUploaded);
			intent.putExtra("FromActivity", BP_list.class.toString());
			startService(intent);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(onUploadResult);
	}

	/** Lists the stored records and returns those not uploaded yet. */
	private BloodPressureData[] showRecords()
	{
		records = dbHelper.getbpRecordArrayByUserName(userinfo.getUserName(), false);
		String[] rows = new String[records.length];
		for (int i = 0; i < records.length; i++)
		{
			BloodPressureData bp = records[i];
			rows[i] = getString(R.string.bp_row, bp.getDate().substring(0, 16), bp.getSBP(), bp.getDBP(), bp.getPulse(),
					bp.getIRPDFlag() == 1 ? getString(R.string.bp_row_irregular) : "");
		}
		((ListView) findViewById(R.id.lvRecords)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		BloodPressureData[] notUploaded = dbHelper.getbpRecordArrayByUserName(userinfo.getUserName(), true);
		((TextView) findViewById(R.id.tvHeader)).setText(getString(R.string.not_uploaded) + notUploaded.length);
		return notUploaded;
	}

	private BroadcastReceiver onUploadResult = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Toast.makeText(BP_list.this, "0".equals(intent.getStringExtra("result")) ? R.string.BPRecord_upload
					: R.string.BPRecord_upload_failed, Toast.LENGTH_SHORT).show();
			showRecords();
		}
	};

	/** New record. */
	public void onClickTitleBarButton(View v)
	{
		startActivity(new Intent(this, NewOrEditBloodPressure.class));
		finish();
	}

	@Override
	public void onBackPressed()
	{
		startActivity(new Intent(this, MyMainPage.class));
		finish();
	}
}
