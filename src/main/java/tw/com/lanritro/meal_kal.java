/*
 * Lists the kilocalories of one serving of each food group, one row per group, and sends the back
 * key to MyMainPage. The rows are plain indexes 0..n-1; getView looks up the group name in
 * FOOD_GROUPS and the value in the resource array at that same index.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * Food calorie table (main page menu): the calories of one serving of each food group, the groups
 * in which the dietitian counts a meal's servings (CalorieDetailActivity).
 */
public class meal_kal extends MainActivity {

	/** The food groups, in the order of the array food_kcal_per_serving. */
	private static final int[] FOOD_GROUPS = { R.string.meal_history_calorie_mainfood,
			R.string.meal_history_calorie_proteinlow, R.string.meal_history_calorie_proteinmid,
			R.string.meal_history_calorie_proteinhigh, R.string.meal_history_calorie_sugar,
			R.string.meal_history_calorie_fruits, R.string.meal_history_calorie_vegetables,
			R.string.meal_history_calorie_oil, R.string.meal_history_calorie_milklow,
			R.string.meal_history_calorie_milkfull, R.string.meal_history_calorie_milkskim };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentWithTitle(R.layout.meal_kal, R.string.menu_food_calories);

		// food_kcal_per_serving must hold at least as many entries as FOOD_GROUPS, or getView
		// reads past its end.
		final int[] kcal = getResources().getIntArray(R.array.food_kcal_per_serving);
		Integer[] rows = new Integer[FOOD_GROUPS.length];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = i;
		}
		((ListView) findViewById(R.id.lvFoodKcal)).setAdapter(
				new ArrayAdapter<Integer>(this, R.layout.meal_history_calorie_detail_item, rows) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// Reuses the recycled row when the ListView offers one, otherwise inflates
						// a new row without attaching it.
						View view = convertView != null ? convertView : LayoutInflater.from(getContext())
								.inflate(R.layout.meal_history_calorie_detail_item, parent, false);
						((TextView) view.findViewById(R.id.tvName)).setText(FOOD_GROUPS[position]);
						((TextView) view.findViewById(R.id.tvValue)).setText(getString(R.string.meal_kcal_per_serving,
								kcal[position], getString(R.string.kcal)));
						return view;
					}
				});
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, MyMainPage.class);
		startActivity(intent);
		// Finishing keeps this page from staying below MyMainPage.
		finish();
	}

	public void onClickTitleBarButton(View view) {
	}
}
