/*
 * Binds each UrgePartnerInfo entry to a row inflated from urge_partner_layout. A ViewHolder is
 * kept in the row's tag and refilled on every call. The avatar is set to the default drawable.
 * Pictures with non-default names are loaded on a new thread through DatabaseHelper's saved-name
 * record and CommonFunction's file cache or download. They reach the row through
 * UrgeMessageReplyInfoAdapter.show, which checks the avatar's URL tag first. The content text
 * reports the weight change and reached rate, today's and this week's steps with their optional
 * rates, and blood pressure and blood glucose rates capped at 100%.
 */
package com.zendarel.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UrgePartnerInfo;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import tw.com.wgh3h_SEE.R;

public class UrgePartnerInfoAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * getView casts each element to UrgePartnerInfo, so the list must hold only that type.
	 */
	private List<Parcelable> mListUrgePartnerInfo;
	private DatabaseHelper dbHelper;
	private CommonFunction commonfun = new CommonFunction();

	public UrgePartnerInfoAdapter(Context context,
			List<Parcelable> listUrgePartnerInfo) {
		this.mContext = context;
		this.mListUrgePartnerInfo = listUrgePartnerInfo;
		this.dbHelper = new DatabaseHelper(mContext);
	}

	@Override
	public int getCount() {
		return mListUrgePartnerInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mListUrgePartnerInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The holder rides on the row's tag, but getView still looks up every view and reassigns the
	 * entry on each call.
	 */
	static class ViewHolder {
		UrgePartnerInfo entry;
		ImageView ivAvatar;
		TextView tvName;
		TextView tvLoseWeightDay;
		TextView tvContent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.urge_partner_layout, null);
			holder = new ViewHolder();

			// Storing the holder in the row's tag lets a recycled row hand it back below.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.entry = (UrgePartnerInfo) mListUrgePartnerInfo.get(position);

		holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
		// A recycled row starts from the default avatar, so it never keeps the previous partner's.
		holder.ivAvatar.setImageResource(R.drawable.pic_mug_shot2);
		// The avatar is tagged with its partner's picture, so a picture that arrives after the row
		// was recycled for another partner is not put on it.
		holder.ivAvatar.setTag(holder.entry.getProfileImgUrl());

		String ProfileImgUrl = holder.entry.getProfileImgUrl();
		Log.d("UrgePartnerInfoAdapter","Name:" + holder.entry.getUserName() + " ,ProfileImgUrl:" + ProfileImgUrl );
		String picName = "";
		// A null or empty URL becomes "pic_mug_shot", which the default check below matches, so no
		// thread is started for it.
		if ((ProfileImgUrl != null) && (ProfileImgUrl.isEmpty() != true)){
			// Takes the text after the last slash, e.g. "x/y/p7.png" gives "p7.png". A URL with no
			// slash is used whole.
			picName = ProfileImgUrl.substring(ProfileImgUrl.lastIndexOf("/") + 1, ProfileImgUrl.length());
		}
		else{
			picName = "pic_mug_shot";
		}
		
		// The default bitmap is decoded on every call, even when a picture will be loaded for the
		// row.
		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_mug_shot2);
		Log.d("UrgePartnerInfoAdapter","picName:"+ picName + " " + ProfileImgUrl);

		// Names containing either default marker keep the default avatar, and no thread is
		// started.
		if ((picName.contains("pic_mug_shot")) || (picName.contains("expert_default_image"))){
			// 使用預設頭像
		}
		else {
			final String url = ProfileImgUrl, name = picName;
			final ImageView avatar = holder.ivAvatar;
			// The picture is read or downloaded off the main thread and shown on it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 檢查圖片是否存在
						if (dbHelper.CheckPicExist(name)==false){
							Log.d("UrgePartnerInfoAdapter","pic is not exist");
							// 不存在，開網路下載
							Bitmap bm = commonfun.getBitmapFromURL(url);
							if (bm!=null){
								Log.d("UrgePartnerInfoAdapter","bm != null");
								// Here the name is recorded before the file is saved. The picture
								// is shown only by the shared read-back at the end.
								dbHelper.InsertPic(name);
								commonfun.saveBitmap(mContext, name, bm);
							}
						}
						else{
							Log.d("UrgePartnerInfoAdapter","pic is exist");
							Bitmap bmA = commonfun.loadBitmap(mContext, name, 80);
				
							// The name is recorded but the file can't be read, so the picture is
							// downloaded again and saved over it.
							if(bmA == null) {
								Log.d("UrgePartnerInfoAdapter","bm == null");
								// 開網路讀
								bmA = commonfun.getBitmapFromURL(url);
								if (bmA!=null){
									commonfun.saveBitmap(mContext, name, bmA);
								}						
							}
						}
			
						// Every non-default path ends by reading the picture back from the saved file. If
						// that yields null, the row keeps the default avatar.
						Bitmap loaded = commonfun.loadBitmap(mContext, name, 80);
						if (loaded != null)
							UrgeMessageReplyInfoAdapter.show(avatar, url, loaded);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
		// show posts its work to the main thread, and getView is running there. The default is
		// therefore set here before any posted picture can replace it.
		if (bm != null)
			holder.ivAvatar.setImageBitmap(bm);	

		holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
		holder.tvName.setText(holder.entry.getUserName());

		holder.tvLoseWeightDay = (TextView) convertView.findViewById(R.id.tvLoseWeightDay);
		holder.tvLoseWeightDay.setText("("+ mContext.getResources().getString(R.string.weight_control_which)
				+ String.valueOf(holder.entry.getHaveDays())
				+ mContext.getResources().getString(R.string.day) + ")");

		holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);

		String strMsg = "";

		// A reduction of zero or more reads as weight decreased. Otherwise the else branch reports
		// its absolute value as an increase, and the rest of the text is built the same way. For
		// example, a reduction of 1.26 with a reached rate of 0.456 gives "1.3" and "45.6%".
		if (holder.entry.getReduction() >= 0.0f) {
			strMsg = mContext.getResources().getString(R.string.weight_decreased)
					+ new DecimalFormat("#.#").format(holder.entry.getReduction())
					+ mContext.getResources().getString(R.string.kilo_percentage) 
					+ new DecimalFormat("#.#").format(holder.entry.getReachedRate()*100) +"%\n";

			strMsg += mContext.getResources().getString(R.string.today_steps_count)
					+ holder.entry.getTodaySteps()
					+ mContext.getResources().getString(R.string.step);
			// A rate of -1 means the rate part is left out and only the step count is shown.
			if (holder.entry.getTodayStepsReachedRate() != -1)
				strMsg += " , " + mContext.getResources().getString(R.string.reached_rate) 
						+ new DecimalFormat("#.#").format(holder.entry.getTodayStepsReachedRate()*100) + "%";

			strMsg += "\n" + mContext.getResources().getString(R.string.week_steps_count) 
					+ holder.entry.getWeekSteps() 
					+ mContext.getResources().getString(R.string.step);
			// The weekly step rate is also left out when it is -1.
			if (holder.entry.getWeekStepsReachedRate() != -1)
				strMsg += " , " + mContext.getResources().getString(R.string.average_reached_rate) 
					    + new DecimalFormat("#.#").format(holder.entry.getWeekStepsReachedRate()*100) + "%";
			
			// Rates are fractions scaled to percent. For example, 1.2 becomes 120, which is capped
			// to 100 and printed as "100.0%".
			Float bpReachedRate = holder.entry.getBpReachedRate() * 100;
			if (bpReachedRate > 100) bpReachedRate = 100f; //如果血壓達標率大於 100% 則視成 100%
			
			Float bgReachedRate = holder.entry.getBgReachedRate() * 100;
			if (bgReachedRate > 100) bgReachedRate = 100f; //如果血糖達標率大於 100% 則視成 100%
			
			strMsg += "\n" + mContext.getResources().getString(R.string.bp_achieved) 
					+" "+ String.format("%.1f", bpReachedRate) +"% "
					+ mContext.getResources().getString(R.string.this_week);
			
			strMsg += "\n" + mContext.getResources().getString(R.string.bg_achieved)
					+" "+ String.format("%.1f", bgReachedRate) +"% "
					+ mContext.getResources().getString(R.string.this_week);			
			
		} else {
			// The increase branch prints the magnitude, so -0.8 is shown as "0.8".
			strMsg = mContext.getResources().getString(R.string.weight_increased)
					+ new DecimalFormat("#.#").format(Math.abs(holder.entry.getReduction()))
					+ mContext.getResources().getString(R.string.kilo_percentage)
					+ new DecimalFormat("#.#").format(holder.entry.getReachedRate()*100) + "%\n";

			strMsg += mContext.getResources().getString(R.string.today_steps_count)
					+ holder.entry.getTodaySteps()
					+ mContext.getResources().getString(R.string.step);
			if (holder.entry.getTodayStepsReachedRate() != -1)
				strMsg += " , " + mContext.getResources().getString(R.string.reached_rate)
						+ new DecimalFormat("#.#").format(holder.entry.getTodayStepsReachedRate()*100) + "%";

			strMsg += "\n" + mContext.getResources().getString(R.string.week_steps_count)
					+ holder.entry.getWeekSteps()
					+ mContext.getResources().getString(R.string.step);
			if (holder.entry.getWeekStepsReachedRate() != -1)
				strMsg += " , " + mContext.getResources().getString(R.string.average_reached_rate)
						+ new DecimalFormat("#.#").format(holder.entry.getWeekStepsReachedRate()*100) + "%";

			// Same scaling and 100% cap as in the decrease branch.
			Float bpReachedRate = holder.entry.getBpReachedRate() * 100;
			if (bpReachedRate > 100) bpReachedRate = 100f; //如果血壓達標率大於 100% 則視成 100%
			
			Float bgReachedRate = holder.entry.getBgReachedRate() * 100;
			if (bgReachedRate > 100) bgReachedRate = 100f; //如果血糖達標率大於 100% 則視成 100%
			
			strMsg += "\n" + mContext.getResources().getString(R.string.bp_achieved) 
					+" "+ String.format("%.1f", bpReachedRate) +"% "
					+ mContext.getResources().getString(R.string.this_week);
			
			strMsg += "\n" + mContext.getResources().getString(R.string.bg_achieved)
					+" "+ String.format("%.1f", bgReachedRate) +"% "
					+ mContext.getResources().getString(R.string.this_week);
		}

		// The whole summary replaces any text the recycled row held before.
		holder.tvContent.setText(strMsg);

		return convertView;
	}
}
