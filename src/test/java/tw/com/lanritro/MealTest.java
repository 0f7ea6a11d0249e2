/*
 * Records meals from the main page and checks their upload, comments and calorie details against
 * the replacement's diet service. Each test starts from a stored account and reaches the meal
 * screen through openMealScreen, then runs the meal-type, meal-limit and meal-main services so the
 * plan's meal windows and the screen data are in place before a meal is typed. Saving either
 * queues UploadMealRecordService, which the test runs and then reads back from the diet service,
 * or, without a network, keeps the meal locally and counts it as not uploaded. The calorie-table
 * test uses the food table screen instead, and small helpers build list rows and read text views.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.GetCommentsService;
import com.zendarel.service.GetDietCalorieDetailService;
import com.zendarel.service.GetMealLimitService;
import com.zendarel.service.GetMealMainService;
import com.zendarel.service.GetMealTypeService;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.LoginService;
import com.zendarel.service.UploadMealRecordService;
import com.zendarel.service.UploadMessageByGroupIdListService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tw.com.wgh3h_SEE.R;
import webservice.Diet;
import webservice.WebServiceReplacement;

/**
 * Meals from the main page: record and upload a meal within the plan's meal windows, the dietitian's
 * comment and calorie detail on it, and the food calorie table.
 */
@RunWith(RobolectricTestRunner.class)
public class MealTest {

	/**
	 * The replacement's diet service, used both to read uploaded meals and to add comments and
	 * calorie details as the server side.
	 */
	private Diet diet;
	private DatabaseHelper db;

	/**
	 * Runs before every test, so each one begins with the same stored account and access to the
	 * diet service.
	 */
	@Before
	public void amyLoggedIn() {
		diet = (Diet) WebServiceReplacement.service("Diet");
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.insertUser("amy", "amy2024", RuntimeEnvironment.getApplication());
	}

	@Test
	public void recordAMealAndSeeItsCommentAndCalories() {
		NewOrEditMealRecord screen = openMealScreen();
		StartedServices.run(GetMealTypeService.class);
		StartedServices.run(GetMealLimitService.class);
		StartedServices.run(GetMealMainService.class);
		// The plan's meal windows replace the defaults: amy's breakfast runs 06:30-09:30.
		assertEquals("1", db.getMealLimitType("06:45"));
		assertEquals("0", db.getMealLimitType("22:00"));

		// 07:30 is in the breakfast window: that type is chosen; save uploads the meal.
		((EditText) screen.findViewById(R.id.etMealTime)).setText("2026/12/14 07:30");
		((EditText) screen.findViewById(R.id.etMealContent)).setText("oatmeal and an apple");
		Spinner type = (Spinner) screen.findViewById(R.id.spMealType);
		// The screen picks the meal type from the typed time: 07:30 falls in the breakfast window,
		// so Breakfast is preselected.
		assertEquals("Breakfast", type.getSelectedItem());
		screen.findViewById(R.id.btnSaveMeal).performClick();
		StartedServices.run(UploadMealRecordService.class);
		List<Diet.Meal> meals = diet.meals("amy");
		Diet.Meal meal = meals.get(meals.size() - 1);
		assertEquals("1", meal.type);
		// The uploaded time uses dashes where the screen's text used slashes.
		assertEquals("2026-12-14 07:30", meal.time);
		assertEquals("oatmeal and an apple", meal.content);
		// Zero meals remain not uploaded once the upload service has run.
		assertEquals(screen.getString(R.string.meal_not_uploaded, 0), text(screen, R.id.tvNotUploaded));
		StartedServices.run(GetMealMainService.class);
		assertTrue(shadowOf((WebView) screen.findViewById(R.id.wvMealInfo)).getLastLoadData().data
				.contains("07:30 Breakfast: oatmeal and an apple"));

		// The dietitian comments on it and counts it; the comment comes down with the screen.
		int commentId = diet.comment("Dietitian Lin", "2026-12-14 10:00:00", "Good start",
				"<p>Add some protein.</p>", meal.dietId);
		// The first argument after the meal id is the comment text and the second the calorie
		// figure that is later stored as _Heat.
		diet.calorieDetail(meal.dietId, "Balanced", "310", "2", "0", "0", "0", "0", "1", "0", "0", "0", "0", "0");
		// This service brings down the dietitian's messages, which gives the first meal row its
		// comment button target.
		StartedServices.run(UploadMessageByGroupIdListService.class);
		View row = row(screen, 0);
		row.findViewById(R.id.btnComment).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		// The comment screen is opened with the server id returned when the comment was added; -1
		// would mean the extra is missing.
		assertEquals(commentId, open.getIntExtra("ServerId", -1));
		CommentDetailActivity comment = Robolectric.buildActivity(CommentDetailActivity.class, open).setup().get();
		assertEquals("Dietitian Lin", text(comment, R.id.tvName));
		assertEquals("2026/12/14", text(comment, R.id.tvDate));
		StartedServices.run(GetCommentsService.class);
		// The comment body arrives only after GetCommentsService runs; index 3 of the stored
		// comment holds that HTML.
		assertEquals("<p>Add some protein.</p>", db.getCommentData(String.valueOf(commentId))[3]);

		row.findViewById(R.id.btnCalorie).performClick();
		CalorieDetailActivity calorie = Robolectric.buildActivity(CalorieDetailActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		StartedServices.run(GetDietCalorieDetailService.class);
		assertEquals("Balanced", text(calorie, R.id.tvComment));
		ListView rows = (ListView) calorie.findViewById(R.id.listView);
		assertEquals(12, rows.getAdapter().getCount());
		assertEquals("310", db.getMealCalorieData(meal.dietId)._Heat);
	}

	@Test
	public void offlineMealIsKeptAndCountedAndAWrongWindowIsTold() {
		NewOrEditMealRecord screen = openMealScreen();
		StartedServices.run(GetMealTypeService.class);
		StartedServices.run(GetMealLimitService.class);
		StartedServices.run(GetMealMainService.class);
		// Clearing the active network makes the app see no connection, so saving must keep the
		// meal locally.
		shadowOf((ConnectivityManager) screen.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		((EditText) screen.findViewById(R.id.etMealTime)).setText("2026/12/14 23:10");
		((EditText) screen.findViewById(R.id.etMealContent)).setText("noodles");
		screen.findViewById(R.id.btnSaveMeal).performClick();
		// 23:10 lies in no eating window of the plan, so saving warns with a toast but still keeps
		// the meal.
		assertTrue(ShadowToast.showedToast(screen.getString(R.string.meal_in_no_eating_time)));
		assertEquals(screen.getString(R.string.meal_not_uploaded, 1), text(screen, R.id.tvNotUploaded));
		// No service of any kind may be started while offline.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// The true flag returns the meals not yet uploaded; the offline meal is the only one.
		assertEquals(1, db.getMealRecords("amy", true).size());
	}

	@Test
	public void planWithoutMealWindowsHasTheDefaultOnes() {
		// eve logs in again on her phone; her plan has no meal windows, so the defaults are stored.
		db.insertUser("eve", "eve2024", RuntimeEnvironment.getApplication());
		login screen = Robolectric.buildActivity(login.class).setup().get();
		((EditText) screen.findViewById(R.id.etUserName)).setText("eve");
		((EditText) screen.findViewById(R.id.etPwd)).setText("eve2024");
		screen.findViewById(R.id.tvLogin).performClick();
		StartedServices.run(LoginService.class);
		StartedServices.run(GetMemberPlanService.class);
		// An empty type, not "0", shows that no window covers 10:30 with the default windows in
		// place.
		assertEquals("", db.getMealLimitType("10:30"));
		NewOrEditMealRecord meal = openMealScreen();
		StartedServices.run(GetMealTypeService.class);
		StartedServices.run(GetMealLimitService.class);

		// 10:30 is in no window: the meal keeps the type eve picks, with no warning.
		((EditText) meal.findViewById(R.id.etMealTime)).setText("2026/12/14 10:30");
		((EditText) meal.findViewById(R.id.etMealContent)).setText("a banana");
		((Spinner) meal.findViewById(R.id.spMealType)).setSelection(1);
		meal.findViewById(R.id.btnSaveMeal).performClick();
		// No warning appears because no window applies, so the user's choice stands.
		assertFalse(ShadowToast.showedToast(meal.getString(R.string.meal_in_no_eating_time)));
		StartedServices.run(UploadMealRecordService.class);
		List<Diet.Meal> meals = diet.meals("eve");
		assertEquals("2", meals.get(meals.size() - 1).type);
	}

	@Test
	public void foodCalorieTable() {
		MyMainPage page = Robolectric.buildActivity(MyMainPage.class).setup().get();
		page.Gofoodkal(null);
		Intent open = shadowOf(page).getNextStartedActivity();
		// Skips screens started before the food table.
		while (!meal_kal.class.getName().equals(open.getComponent().getClassName())) {
			open = shadowOf(page).getNextStartedActivity();
		}
		meal_kal table = Robolectric.buildActivity(meal_kal.class, open).setup().get();
		ListView list = (ListView) table.findViewById(R.id.lvFoodKcal);
		// The table holds eleven food groups; the first is the main-food group at 70 kcal per
		// serving.
		assertEquals(11, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(table.getString(R.string.meal_history_calorie_mainfood), text(first, R.id.tvName));
		assertEquals("70 kcal / serving", text(first, R.id.tvValue));
	}

	/**
	 * Starts the meal screen from the main page and returns it built from the very intent the main
	 * page sent; the NewOrEdit extra must be true for a new meal.
	 */
	private NewOrEditMealRecord openMealScreen() {
		MyMainPage page = Robolectric.buildActivity(MyMainPage.class).setup().get();
		page.GoMeal(null);
		Intent open = shadowOf(page).getNextStartedActivity();
		while (!NewOrEditMealRecord.class.getName().equals(open.getComponent().getClassName())) {
			open = shadowOf(page).getNextStartedActivity();
		}
		assertTrue(open.getBooleanExtra("NewOrEdit", false));
		return Robolectric.buildActivity(NewOrEditMealRecord.class, open).setup().get();
	}

	/**
	 * Builds a fresh view for the given meal row, passing no view to reuse, so the buttons belong
	 * to that row alone.
	 */
	private static View row(NewOrEditMealRecord screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.lvMeals);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Reads the text of a text view on a screen.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the text of a text view inside a row or other view.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
