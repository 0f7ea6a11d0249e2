/*
 * On opening it lists the stored meals and, when online, asks for meal types, meal windows, the
 * day's summary and the dietitian's comments; one receiver turns each result into view updates.
 * Meal types fill the spinner as id and name pairs, and the selection follows the meal window that
 * the typed time falls in, looked up in the local database. Saving stores the meal locally first
 * and then starts the upload, whose result refreshes the list, the summary and the comments in
 * turn.
 */
package tw.com.lanritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.service.GetMealLimitService;
import com.zendarel.service.GetMealMainService;
import com.zendarel.service.GetMealTypeService;
import com.zendarel.service.UploadMealRecordService;
import com.zendarel.service.UploadMessageByGroupIdListService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.com.wgh3h_SEE.R;

/**
 * A new meal (extra NewOrEdit): its type (GetMealTypeService), time, what was eaten and a note. Saving
 * keeps it in MealRecord and uploads every meal not uploaded yet (UploadMealRecordService). The meal
 * windows come with GetMealLimitService, the day's summary with GetMealMainService, and the dietitian's
 * comments on the uploaded meals with UploadMessageByGroupIdListService (HistoryRecord GetDietComment).
 * Each stored meal opens its comment (CommentDetailActivity) and its calorie detail (CalorieDetailActivity).
 */
public class NewOrEditMealRecord extends MainActivity {

	private static final String TAG = "NewOrEditMealRecord";

	private Spinner spMealType;
	private EditText etTime, etContent, etNote;
	private TextView tvNotUploaded;
	private WebView wvMealInfo;
	private ListView lvMeals;
	/** { id, name } of each meal type, in the spinner's order. */
	private final List<String[]> mealTypes = new ArrayList<String[]>();

	BroadcastReceiver onMealService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, action + " result=" + intent.getStringExtra("result"));
			if (action.equals("iCare_GET_MEALTYPE_SERVICE")) {
				showMealTypes(intent.getStringExtra("infoxml"));
			} else if (action.equals("iCare_GET_MEALLIMIT_SERVICE")) {
				// Meal windows are read from the local database, so when they arrive only the
				// spinner choice is redone.
				selectMealType();
			} else if (action.equals("iCare_GET_MEALMAIN_SERVICE")) {
				if ("0".equals(intent.getStringExtra("result"))) {
					wvMealInfo.loadData(intent.getStringExtra("infohtml"), "text/html; charset=UTF-8", null);
				}
			} else if (action.equals("iCare_UPLOAD_MEAL_RECORD_SERVICE")) {
				// A failed upload only shows a toast; the list is refreshed either way because it
				// shows the count of meals not yet uploaded.
				if (!"0".equals(intent.getStringExtra("result"))) {
					Toast.makeText(NewOrEditMealRecord.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
				}
				showMeals();
				startService(new Intent(NewOrEditMealRecord.this, GetMealMainService.class));
				getDietComments();
			} else {
				showMeals();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentWithTitle(R.layout.new_or_edit_meal_record, R.string.meal_record);

		spMealType = (Spinner) findViewById(R.id.spMealType);
		etTime = (EditText) findViewById(R.id.etMealTime);
		etContent = (EditText) findViewById(R.id.etMealContent);
		etNote = (EditText) findViewById(R.id.etMealNote);
		tvNotUploaded = (TextView) findViewById(R.id.tvNotUploaded);
		wvMealInfo = (WebView) findViewById(R.id.wvMealInfo);
		lvMeals = (ListView) findViewById(R.id.lvMeals);
		// The time starts at now, and the watcher below picks the type again after every edit.
		etTime.setText(new GetDateTimeUtil().getDateTime());
		// the meal type follows the meal window that the time falls in
		etTime.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				selectMealType();
			}
		});

		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "iCare_GET_MEALTYPE_SERVICE", "iCare_GET_MEALLIMIT_SERVICE",
				"iCare_GET_MEALMAIN_SERVICE", "iCare_UPLOAD_MEAL_RECORD_SERVICE", "iCare_GET_DIET_COMMENT_SERVICE" }) {
			filter.addAction(action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onMealService, filter);

		// The list is shown before any network call, so stored meals appear even when offline.
		showMeals();
		if (commonfun.haveInternet(this, true)) {
			startService(new Intent(this, GetMealTypeService.class));
			startService(new Intent(this, GetMealLimitService.class));
			startService(new Intent(this, GetMealMainService.class));
			getDietComments();
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(onMealService);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, MyMainPage.class);
		startActivity(intent);
		finish();
	}

	public void onClickTitleBarButton(View view) {
	}

	/** mealTypes: <MealTypes><MealType><Id/><Name/></MealType>…</MealTypes>. */
	private void showMealTypes(String xml) {
		// Cleared first, so a null or unparsable XML leaves an empty spinner. A MealType that
		// lacks Id or Name throws inside the loop; the rows read before it are kept.
		mealTypes.clear();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			NodeList rows = doc.getElementsByTagName("MealType");
			for (int i = 0; i < rows.getLength(); i++) {
				Element row = (Element) rows.item(i);
				mealTypes.add(new String[] { row.getElementsByTagName("Id").item(0).getTextContent(),
						row.getElementsByTagName("Name").item(0).getTextContent() });
			}
		} catch (Exception e) {
			Log.d(TAG, "mealTypes : " + e);
		}
		List<String> names = new ArrayList<String>();
		for (String[] type : mealTypes) {
			names.add(type[1]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMealType.setAdapter(adapter);
		selectMealType();
	}

	/** Selects the type of the meal window that holds the meal's time. */
	private void selectMealType() {
		// Every type whose id matches is selected in turn, so the last match wins; no match leaves
		// the selection as it was. For a time "yyyy/MM/dd 12:30", the lookup is done on "12:30".
		String type = dbHelper.getMealLimitType(mealClock());
		for (int i = 0; i < mealTypes.size(); i++) {
			if (mealTypes.get(i)[0].equals(type)) {
				spMealType.setSelection(i);
			}
		}
	}

	/** "HH:mm" of the meal's time ("yyyy/MM/dd HH:mm"), "" when it has none. */
	private String mealClock() {
		String time = etTime.getText().toString().trim();
		// Characters 11 to 16 of "yyyy/MM/dd HH:mm" are the HH:mm part; a shorter text gives "".
		return time.length() >= 16 ? time.substring(11, 16) : "";
	}

	public void onClickSaveMeal(View view) {
		int position = spMealType.getSelectedItemPosition();
		String content = etContent.getText().toString().trim();
		// The position is -1 while the spinner is empty, so no meal can be saved before the types
		// have loaded.
		if (position < 0 || content.length() == 0 || !etTime.getText().toString().trim()
				.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}")) {
			Toast.makeText(this, R.string.meal_enter_type_time_content, Toast.LENGTH_SHORT).show();
			return;
		}
		// A window type of "0" only warns; the meal is still saved.
		if (dbHelper.getMealLimitType(mealClock()).equals("0")) {
			Toast.makeText(this, R.string.meal_in_no_eating_time, Toast.LENGTH_LONG).show();
		}
		// The type is stored by its id, not its shown name.
		dbHelper.addMealRecord(userinfo.getUserName(), mealTypes.get(position)[0],
				etTime.getText().toString().trim(), content, etNote.getText().toString().trim());
		etContent.setText("");
		etNote.setText("");
		showMeals();
		if (commonfun.haveInternet(this, true)) {
			startService(new Intent(this, UploadMealRecordService.class));
		}
	}

	/** Asks for the dietitian's comments on the uploaded meals. */
	private void getDietComments() {
		StringBuilder ids = new StringBuilder();
		// Column 1 of each stored meal, the same value the calorie button sends as MealId, is
		// joined with commas from the rows that have it, e.g. "12,15"; if none has it, no request
		// is sent.
		for (String[] meal : dbHelper.getMealRecords(userinfo.getUserName(), false)) {
			if (meal[1] != null && meal[1].length() > 0) {
				ids.append(ids.length() > 0 ? "," : "").append(meal[1]);
			}
		}
		if (ids.length() > 0) {
			Intent intent = new Intent(this, UploadMessageByGroupIdListService.class);
			intent.putExtra("strId", ids.toString());
			startService(intent);
		}
	}

	private void showMeals() {
		List<String[]> meals = dbHelper.getMealRecords(userinfo.getUserName(), false);
		int notUploaded = 0;
		for (String[] meal : meals) {
			// A meal whose column 7 is "1" counts as not uploaded.
			notUploaded += "1".equals(meal[7]) ? 1 : 0;
		}
		tvNotUploaded.setText(getString(R.string.meal_not_uploaded, notUploaded));
		lvMeals.setAdapter(new MealAdapter(meals));
	}

	private String mealTypeName(String id) {
		for (String[] type : mealTypes) {
			if (type[0].equals(id)) {
				return type[1];
			}
		}
		// An id not among the loaded types is shown as it is, for example before the types have
		// arrived.
		return id;
	}

	/** A stored meal: its time, type and content, with its comment and calorie buttons. */
	private class MealAdapter extends ArrayAdapter<String[]> {

		MealAdapter(List<String[]> meals) {
			super(NewOrEditMealRecord.this, R.layout.meal_record_item, meals);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every text, visibility and listener is set again on each call
			// and no row keeps the state of the meal it showed before.
			View view = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.meal_record_item, parent, false);
			final String[] meal = getItem(position);
			((TextView) view.findViewById(R.id.tvMeal)).setText(meal[3] + "  " + mealTypeName(meal[2]) + "\n" + meal[4]);
			// Column 6 is the server id used to look up the comment; the button appears only when
			// the database has one, and comment entries 0 to 3 fill the detail page.
			final String[] comment = meal[6] == null ? null : dbHelper.getCommentData(meal[6]);
			Button btnComment = (Button) view.findViewById(R.id.btnComment);
			btnComment.setVisibility(comment != null ? View.VISIBLE : View.GONE);
			btnComment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(NewOrEditMealRecord.this, CommentDetailActivity.class);
					intent.putExtra("ServerId", Integer.parseInt(meal[6]));
					intent.putExtra("DisplayName", comment[0]);
					intent.putExtra("CommentDate", comment[1]);
					intent.putExtra("Comment", comment[2]);
					intent.putExtra("Content", comment[3]);
					startActivity(intent);
				}
			});
			Button btnCalorie = (Button) view.findViewById(R.id.btnCalorie);
			// The calorie button is shown whenever column 1 is not null, and that value is parsed
			// as an integer on click.
			btnCalorie.setVisibility(meal[1] != null ? View.VISIBLE : View.GONE);
			btnCalorie.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(NewOrEditMealRecord.this, CalorieDetailActivity.class);
					intent.putExtra("MealId", Integer.parseInt(meal[1]));
					startActivity(intent);
				}
			});
			return view;
		}
	}
}
