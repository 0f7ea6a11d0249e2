/*
 * Binds each reply entry in the list to a row inflated from urge_msgreply_layout: the sender name
 * with a "say" suffix, the create date turned into relative text by GetDateTimeUtil, and the
 * message drawn in blue through Html.fromHtml. The avatar starts as the default drawable. Any
 * other picture is read from a saved file or downloaded on a new thread, using DatabaseHelper's
 * record of saved file names and CommonFunction's download, save and load calls. The static show
 * method hands the result back to the main thread and is also used by UrgePartnerInfoAdapter.
 */
package com.zendarel.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UrgeMessageReplyInfo;

import java.util.List;

import tw.com.wgh3h_SEE.R;

public class UrgeMessageReplyInfoAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * getView casts every element to UrgeMessageReplyInfo; any other type throws, and the outer
	 * catch shows its message as a toast.
	 */
	private List<Parcelable> mListUrgeMessageReplyInfo;
	/**
	 * Background threads started by getView share this helper to check and record which picture
	 * files are saved.
	 */
	private DatabaseHelper dbHelper;
	private CommonFunction commonfun = new CommonFunction();

	public UrgeMessageReplyInfoAdapter(Context context,
			List<Parcelable> listUrgeMessageReplyInfo) {
		this.mContext = context;
		this.mListUrgeMessageReplyInfo = listUrgeMessageReplyInfo;
		this.dbHelper=new DatabaseHelper(mContext);
	}

	@Override
	public int getCount() {
		return mListUrgeMessageReplyInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mListUrgeMessageReplyInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when the list is reordered.
		return position;
	}

	/** Puts the picture on the avatar on the main thread, unless the row shows another entry by then. */
	static void show(final ImageView avatar, final String url, final Bitmap bm) {
		avatar.post(new Runnable() {
			@Override
			public void run() {
				// The tag holds the URL of the entry the row was last bound to, so a stale
				// download is dropped here.
				if (url.equals(avatar.getTag()))
					avatar.setImageBitmap(bm);
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			UrgeMessageReplyInfo entry = (UrgeMessageReplyInfo) mListUrgeMessageReplyInfo
					.get(position);

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater
						.inflate(R.layout.urge_msgreply_layout, null);
			}

			Log.v("position", " loca=other");

			ImageView ivAvatar = (ImageView) convertView
					.findViewById(R.id.ivAvatar);

			ivAvatar.setImageResource(R.drawable.pic_mug_shot2);
			// The avatar is tagged with its entry's picture, so a picture that arrives after the row
			// was recycled for another entry is not put on it.
			ivAvatar.setTag(entry.getProfileImgUrl());

			try {
				String ProfileImgUrl = entry.getProfileImgUrl();
				// Keeps the text after the last slash, e.g. "a/b/c.jpg" gives "c.jpg". A null URL
				// throws here, and the catch below leaves the default avatar while the text fields
				// are still filled.
				String picName = ProfileImgUrl.substring(ProfileImgUrl.lastIndexOf("/") + 1, ProfileImgUrl.length());
				
				
				// Default picture names are decoded at once on the main thread, and no thread is
				// started.
				if (picName.contains("pic_mug_shot")) {
					final Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_mug_shot2);
					ivAvatar.setImageBitmap(bm);	
				}
				else {
					final String url = ProfileImgUrl, name = picName;
					final ImageView avatar = ivAvatar;
					// The picture is read or downloaded off the main thread and shown on it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// 檢查圖片是否存在
								if (dbHelper.CheckPicExist(name)==false){
									// 不存在，開網路下載
									Bitmap bm = commonfun.getBitmapFromURL(url);
									if (bm!=null){
										// A fresh download is saved, recorded, then read back from
										// the file with 80 before it is shown.
										commonfun.saveBitmap(mContext, name, bm);
										dbHelper.InsertPic(name);
										bm = commonfun.loadBitmap(mContext, name, 80);
										show(avatar, url, bm);
									}
								}
								else{
									Bitmap bm = commonfun.loadBitmap(mContext, name, 80);
									
									// The name is recorded but the file can't be loaded, so it is
									// fetched again and saved without a second InsertPic.
									if(bm == null) {
										// 開網路讀
										bm = commonfun.getBitmapFromURL(url);
										if (bm!=null){
											commonfun.saveBitmap(mContext, name, bm);
											bm = commonfun.loadBitmap(mContext, name, 80);
											show(avatar, url, bm);
										}
									}
									else{
										show(avatar, url, bm);
									}
								}
							} catch (Exception e) {
								// Any failure on the thread leaves the default avatar in place.
								e.printStackTrace();
							}
						}
					}).start();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvName.setText(entry.getSenderName() + " "
					+ mContext.getResources().getString(R.string.say) + "：");

			TextView tvMinutesAgo = (TextView) convertView.findViewById(R.id.tvMinutesAgo);
			String strDate = entry.getCreateDate();
			GetDateTimeUtil gdtu = new GetDateTimeUtil();
			strDate = gdtu.compareCurrentTime(strDate, mContext);
			tvMinutesAgo.setText("(" + strDate + ")");

			TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			// The message is put inside a font tag, so HTML markup in the message text is rendered
			// as well.
			tvContent.setText(Html.fromHtml("<font color='#4169E1'>" + entry.getMessage() + "</font>"), TextView.BufferType.SPANNABLE);
			// Lets a long message scroll inside its TextView.
			tvContent.setMovementMethod(new ScrollingMovementMethod());
		} catch (Exception ex) {
			// Any binding error shows its message as a toast. The row is returned as far as it was
			// bound, and it is null if inflation itself failed.
			Toast.makeText(mContext, ex.getMessage(), 2000).show();
		}

		return convertView;

	}
}
