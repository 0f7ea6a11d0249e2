/*
 * Binds the profile fields of the host activity's layout and moves data between them and a
 * MemberData: show fills the fields and loads the photo on a background thread, and read writes
 * them back. The host must forward its onActivityResult so that a gallery pick is decoded,
 * re-encoded as JPEG and kept in photo and photoName. Picking a birthday runs onBirthdaySet
 * afterwards, which lets the host react, as registration does with its member lookup.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MemberData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import tw.com.wgh3h_SEE.R;

/**
 * The member's profile fields of layout member_profile, shared by MemberRegister and MySetting:
 * e-mail, name, nickname, gender, birthday (picked, "yyyy/MM/dd"), area (MemberData.getAreaArray),
 * phone, and a profile photo picked from the gallery (kept as JPEG bytes for
 * UploadProfileImageToTempService).
 */
class MemberProfileForm {

	/**
	 * Request code of the gallery pick; onActivityResult uses it to tell this result apart from
	 * the host's own requests.
	 */
	static final int PICK_PHOTO = 1;
	private static final String TAG = "MemberProfileForm";

	private final Activity activity;
	final EditText etEmail;
	final EditText etName;
	final EditText etNickname;
	final RadioButton rbMale;
	final RadioButton rbFemale;
	final TextView tvBirthday;
	final Spinner spArea;
	final EditText etPhone;
	final ImageView ivProfile;
	/** The picked photo, null when none was picked. */
	byte[] photo;
	/**
	 * Set together with photo, from the current time in milliseconds plus ".jpg".
	 */
	String photoName;
	/** Run when the member has picked a birthday. */
	Runnable onBirthdaySet;

	MemberProfileForm(final Activity activity) {
		this.activity = activity;
		etEmail = (EditText) activity.findViewById(R.id.etEmail);
		etName = (EditText) activity.findViewById(R.id.etName);
		etNickname = (EditText) activity.findViewById(R.id.etNickname);
		rbMale = (RadioButton) activity.findViewById(R.id.rbMale);
		rbFemale = (RadioButton) activity.findViewById(R.id.rbFemale);
		tvBirthday = (TextView) activity.findViewById(R.id.tvBirthday);
		spArea = (Spinner) activity.findViewById(R.id.spArea);
		etPhone = (EditText) activity.findViewById(R.id.etPhone);
		ivProfile = (ImageView) activity.findViewById(R.id.ivProfile);

		// The spinner lists MemberData.getAreaArray in order, so setArea can use an index into
		// that same array as the spinner position.
		ArrayAdapter<String> areas = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
				MemberData.getAreaArray());
		areas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spArea.setAdapter(areas);

		tvBirthday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickBirthday();
			}
		});
		ivProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				activity.startActivityForResult(intent, PICK_PHOTO);
			}
		});
	}

	private void pickBirthday() {
		Calendar day = Calendar.getInstance();
		String birthday = tvBirthday.getText().toString();
		// Only a 10-character "yyyy/MM/dd" text seeds the dialog, read from characters 0–4, 5–7
		// and 8–10; the month loses 1 because Calendar months start at 0. Any other text leaves
		// the dialog on today.
		if (birthday.length() == 10) {
			day.set(Integer.parseInt(birthday.substring(0, 4)), Integer.parseInt(birthday.substring(5, 7)) - 1,
					Integer.parseInt(birthday.substring(8, 10)));
		}
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// The dialog's month is 0-based, so 1 is added back; Locale.US keeps ASCII digits,
				// and the zero padding gives the same 10-character form that pickBirthday parses.
				tvBirthday.setText(String.format(Locale.US, "%04d/%02d/%02d", year, month + 1, dayOfMonth));
				if (onBirthdaySet != null) {
					onBirthdaySet.run();
				}
			}
		}, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** Shows the member's data in the fields, and the photo downloaded from its address. */
	void show(MemberData md) {
		etEmail.setText(md.getEmail());
		etName.setText(md.getName());
		etNickname.setText(md.getNickname());
		setGender(md.getGender());
		tvBirthday.setText(md.getBirDay());
		setArea(md.getArea());
		etPhone.setText(md.getPhone());
		final String photoUrl = md.getProfileImg();
		// The download runs off the UI thread because getBitmapFromURL fetches over the network,
		// and the bitmap is posted back with runOnUiThread because views may only be changed on
		// the UI thread. A null bitmap leaves the current image in place.
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = new CommonFunction().getBitmapFromURL(photoUrl);
				if (bitmap != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							ivProfile.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}

	/** gender is "true" for male. */
	void setGender(String gender) {
		// Boolean.parseBoolean is true only for "true" in any case, so null or any other text
		// checks female.
		rbMale.setChecked(Boolean.parseBoolean(gender));
		rbFemale.setChecked(!Boolean.parseBoolean(gender));
	}

	void setArea(String area) {
		int index = Arrays.asList(MemberData.getAreaArray()).indexOf(area);
		// An area that is not in the list, or null, gives -1 and leaves the spinner where it was.
		if (index >= 0) {
			spArea.setSelection(index);
		}
	}

	/** Writes the fields into md (the account, passwords and photo name are the caller's). */
	void read(MemberData md) {
		md.setEmail(etEmail.getText().toString().trim());
		md.setName(etName.getText().toString().trim());
		md.setNickname(etNickname.getText().toString().trim());
		// Gender is written as "true" or "false" from the male button, which is the form setGender
		// reads back.
		md.setGender(String.valueOf(rbMale.isChecked()));
		md.setBirDay(tvBirthday.getText().toString());
		md.setArea((String) spArea.getSelectedItem());
		md.setPhone(etPhone.getText().toString().trim());
	}

	/** Takes the photo that the gallery returned; true when the result was the photo pick. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the host pass other request codes on to its superclass.
		if (requestCode != PICK_PHOTO) {
			return false;
		}
		// A cancelled or empty pick still returns true and keeps any photo picked earlier.
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			try {
				InputStream in = activity.getContentResolver().openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Quality 90 JPEG re-encodes whatever the gallery returned, so the upload always
				// gets JPEG bytes. If the image cannot be decoded, the failure is caught below
				// before photo is assigned, so the earlier photo stays.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				photo = out.toByteArray();
				photoName = System.currentTimeMillis() + ".jpg";
				ivProfile.setImageBitmap(bitmap);
			} catch (Exception e) {
				Log.d(TAG, "photo " + uri + " : " + e);
			}
		}
		return true;
	}
}
