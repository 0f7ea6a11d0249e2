/*
 * Binds an array of weight records to list rows, each showing the date, BMI, weight and
 * body-composition figures plus the change from a baseline weight. The constructor loads the
 * user's height once from DatabaseHelper. getView queries the same helper for the baseline every
 * time it binds a row. Rows are recycled through a ViewHolder kept in the view tag. setBackground
 * picks a single, top, middle or bottom background from the row's position and the item count.
 */
package com.zendarel.utility;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.WeightRecord;

import java.text.DecimalFormat;

import tw.com.wgh3h_SEE.R;

public class WgtListAdapter extends BaseAdapter {
	private Context mContext;
	private CommonFunction commonfun=new CommonFunction();
	private WeightRecord[] WeightRecordArray;
	private String strNowHeight;
	private String username;
	private DatabaseHelper dbHelper;

	/**
	 * The height is read only here, so a height change made after construction shows up only in a
	 * new adapter.
	 */
	public WgtListAdapter(Context mContext, String userName, WeightRecord[] weightRecordArray) {
		super();
		this.username = userName;
		this.mContext = mContext;
		dbHelper = new DatabaseHelper(mContext);
		this.WeightRecordArray = weightRecordArray;
		 this.strNowHeight = dbHelper.getUserHeight(userName);
	}

	@Override
	public int getCount() {
		return WeightRecordArray.length;
	}

	@Override
	public Object getItem(int position) {
		return WeightRecordArray[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Inflates the row and looks up its child views only for a new row; a recycled row reuses
		// the holder stored in its tag and skips the findViewById calls.
		if (convertView == null) {
			//初始化要用的View
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.wgt_rl_content, null);
			holder = new ViewHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvBMI = (TextView) convertView.findViewById(R.id.tvBMI);
			holder.tvWeight = (TextView) convertView.findViewById(R.id.tvWeight);
			holder.tvBodyFat = (TextView) convertView.findViewById(R.id.tvBodyFat);
			holder.tvDiff = (TextView) convertView.findViewById(R.id.tvDiff);
			holder.rl_wgt_content = (RelativeLayout)convertView.findViewById(R.id.rl_wgt_content);
			holder.tvWater = (TextView) convertView.findViewById(R.id.tvWater);
			holder.tvMuscle = (TextView) convertView.findViewById(R.id.tvMuscle);
			holder.tvBone = (TextView) convertView.findViewById(R.id.tvBone);
			holder.tvBMR = (TextView) convertView.findViewById(R.id.tvBMR);
			holder.tvVisceralFat = (TextView) convertView.findViewById(R.id.tvVfat);
			holder.tvProtein = (TextView) convertView.findViewById(R.id.tvProtein);
			holder.tvFatMass = (TextView) convertView.findViewById(R.id.tvFatMass);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//設置內容
		WeightRecord weightRecord = WeightRecordArray[position];
		// Keeps the text before the second colon, which drops the seconds: a time ending in
		// hh:mm:ss shows as hh:mm, while text with at most one colon is shown unchanged.
		if (weightRecord.getDate().split(":").length>2)	holder.tvDate.setText(weightRecord.getDate().split(":")[0]+":"+weightRecord.getDate().split(":")[1]);
		else	holder.tvDate.setText(weightRecord.getDate());
		// A stored height of "0" blanks the BMI cell instead of computing it.
		if(strNowHeight.equals("0")){
			holder.tvBMI.setText("");
		}else {
			holder.tvBMI.setText(String.format("%3.1f", commonfun.getBMI(strNowHeight,weightRecord.getWeight()))); 
		}

		holder.tvWeight.setText(String.format("%3.1f", Float.parseFloat(weightRecord.getWeight())));
		holder.tvBodyFat.setText(String.format("%3.1f", Float.parseFloat(weightRecord.getBodyFat())));

		String strWeight="";
		String strDiffTemp="";

		strWeight = weightRecord.getWeight();
		// Index 0 of the "B" record is the baseline weight that every row's difference is measured
		// against.
		String[] WeightBegin = dbHelper.getBasicWeightRecord(username, "B");
		DecimalFormat df = new DecimalFormat("#.#");   //設定如要保留一位請使用0.0
		// "#.#" drops a trailing zero, so 70.0 minus 68.0 gives "2", which the next line turns
		// into "2.0"; a small negative difference such as -0.04 formats as "-0" and becomes
		// "-0.0", which is why both zero spellings are checked below.
		strDiffTemp = df.format(Float.valueOf(strWeight) - Float.valueOf(WeightBegin[0])); //運算結果以指定格式顯示
		String strTemp;
		if (strDiffTemp.indexOf('.')==-1) strDiffTemp=strDiffTemp+".0";
		
		// If index 0 of the "T" record is "0", the difference cell stays empty. Otherwise, a
		// weight of "0" gets a not-measured label, a zero change shows in blue, a gain shows in
		// red with a plus sign, and a loss shows in blue.
		if (!dbHelper.getBasicWeightRecord(username, "T")[0].equals("0")  ) {
			if (strWeight.equals("0")) strTemp ="<font color='#4169E1'>未測量</font>";
			else if (strDiffTemp.equals("0.0") || strDiffTemp.equals("-0.0")) { //若差異為0者
				strTemp ="<font color='#4169E1'>(0)</font>";
			}else if (Float.valueOf(strWeight) - Float.valueOf(WeightBegin[0]) >=0){ //若差異為0以上者
				strTemp ="<font color='#ff4241'>(+"+strDiffTemp+")</font>";
			}else{
				strTemp ="<font color='#4169E1'>("+strDiffTemp+")</font>";
			}
				
		}else{ //若沒有資料可參照
			strTemp ="";
		}
		//顯示體重差異
		holder.tvDiff.setText(Html.fromHtml(strTemp), TextView.BufferType.SPANNABLE);

		//設定layout方塊狀態
		setBackground(getCount(),holder.rl_wgt_content,position);				

		//設定layout
		holder.tvWater.setText(String.format("%3.1f", Float.parseFloat(weightRecord.getWater())));
		holder.tvMuscle.setText(String.format("%3.1f", Float.parseFloat(weightRecord.getMuscle())));
		holder.tvBone.setText(String.format("%3.1f", Float.parseFloat(weightRecord.getBone())));
		holder.tvBMR.setText(weightRecord.getBasalMetabolism());
		holder.tvVisceralFat.setText(weightRecord.getVisceralFatLevel());
		float tweight = Float.parseFloat(weightRecord.getWeight());
		float tmuscle = Float.parseFloat(weightRecord.getMuscle());
		float twater = Float.parseFloat(weightRecord.getWater());
		// Protein percent is muscle minus weight times water over 100, divided by weight. For
		// example, weight 70, muscle 50 and water 55 give 50 minus 38.5, which is 11.5; divided by
		// 70 and times 100, that is about 16.4.
		float protein = ((tmuscle- tweight*(twater/100))/tweight)*100;
		holder.tvProtein.setText(String.format("%3.1f", protein));
		// Fat mass is weight times body-fat percent over 100, so 70 and 20 give 14.0.
		float fatMass = (tweight*Float.parseFloat(weightRecord.getBodyFat()))/100; 
		holder.tvFatMass.setText(String.format("%3.1f", fatMass));
		
		return convertView;
	}
	
	//自定義View,定義每個Item的View
	static class ViewHolder{
		TextView tvDate;
		TextView tvBMI;
		TextView tvWeight;
		TextView tvBodyFat;
		TextView tvDiff;
		RelativeLayout rl_wgt_content;
		TextView tvWater; 
		TextView tvMuscle; 
		TextView tvBone; 
		TextView tvBMR; 
		TextView tvVisceralFat; 
		TextView tvProtein;
		TextView tvFatMass;		
	}
    /**
     * Chooses the row background from its position among count rows. One row gets bg_list, the
     * first of several gets bg_list_top, the last gets bg_list_down and any rows between get
     * bg_list_middle. A count of zero or less sets nothing.
     */
    private void setBackground(int count, RelativeLayout rlInnerBg, int position)
    {
        if (count == 1)
        {
            rlInnerBg.setBackgroundResource(R.drawable.bg_list);
        }
        else if (count == 2)
        {
            if (position == 0)
            {
            	rlInnerBg.setBackgroundResource(R.drawable.bg_list_top);
            }
            else
            {
            	rlInnerBg.setBackgroundResource(R.drawable.bg_list_down);
            }
        }
        else if (count > 2)
        {
            if (position == 0)
            {
            	rlInnerBg.setBackgroundResource(R.drawable.bg_list_top);
            }
            else if (position == count - 1)
            {
            	rlInnerBg.setBackgroundResource(R.drawable.bg_list_down);
            }
            else
            {
            	rlInnerBg.setBackgroundResource(R.drawable.bg_list_middle);
            }
        }

    }
}
