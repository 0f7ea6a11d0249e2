package tw.com.lanritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.WeightRecord;
import com.zendarel.service.WeightRecordUploadService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.WgtListAdapter;

import tw.com.wgh3h_SEE.R;

/**
 * Weight record list (rows by WgtListAdapter), newest first. Uploads the records that are not
 * uploaded yet through WeightRecordUploadService ("WgtDatas", FromActivity = wgt_list.class.toString())
 * and listens for iCare_UPLOAD_WEIGHT_RECORD_SERVICE. A record opens its body composition page
 * (BodyInfoActivity); a long press opens it in wgt_add for editing.
 */
public class wgt_list extends MainActivity
{
	private WeightRecord[] records;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.measure_list);
		if (customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		((TextView) findViewById(R.id.textView1)).setText(R.string.strWgtList);
		((Button) findViewById(R.id.btnTitle)).setText(R.string.record_new);

		ListView list = (ListView) findViewById(R.id.lvRecords);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				startActivity(MeasureScreens.bodyInfo(wgt_list.this, BodyInfoActivity.class, records[position]));
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(wgt_list.this, wgt_add.class);
				intent.putExtra("NewOrEdit", false);
				intent.putExtra("WgtData", records[position]);
				startActivity(intent);
				finish();
				return true;
			}
		});
		MeasureScreens.register(this, onUploadResult, "iCare_UPLOAD_WEIGHT_RECORD_SERVICE");
		WeightRecord[] notUploaded = showRecords();
		if (notUploaded.length > 0 && commonfun.haveInternet(this, false))
		{
			Intent intent = new Intent(this, WeightRecordUploadService.class);
			intent.putExtra("WgtDatas", notUploaded);
			intent.putExtra("FromActivity", wgt_list.class.toString());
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
	private WeightRecord[] showRecords()
	{
		records = dbHelper.getWeightRecordArrayByUserName(userinfo.getUserName(), false);
		((ListView) findViewById(R.id.lvRecords)).setAdapter(new WgtListAdapter(this, userinfo.getUserName(), records));
		WeightRecord[] notUploaded = dbHelper.getWeightRecordArrayByUserName(userinfo.getUserName(), true);
		((TextView) findViewById(R.id.tvHeader)).setText(getString(R.string.not_uploaded) + notUploaded.length);
		return notUploaded;
	}

	private BroadcastReceiver onUploadResult = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Toast.makeText(wgt_list.this, "0".equals(intent.getStringExtra("result")) ? R.string.WgtRecord_upload
					: R.string.WgtRecord_upload_failed, Toast.LENGTH_SHORT).show();
			showRecords();
		}
	};

	/** New record. */
	public void onClickTitleBarButton(View v)
	{
		startActivity(new Intent(this, wgt_add.class));
		finish();
	}

	@Override
	public void onBackPressed()
	{
		startActivity(new Intent(this, MyMainPage.class));
		finish();
	}
}
