/*
 * Part of the web-service replacement (see WebServiceReplacement): Diet.asmx, and the meals it keeps.
 * GetMealLimit(id, password) → GetMealLimitResult (2 wrong account or password, 1 no plan, 0) and
 * mealLimits: <NewDataSet> with five <GetMealLimit> rows {Column1 type, Column2 begin, Column3 end}: the
 * forbidden window (type 0, split at midnight: 00:00-end, start-23:59), then breakfast (1), lunch (2) and
 * dinner (3) of the member's plan (Store.Account.mealWindow: a plan without them has the default windows).
 * GetMealType(id, password, clientDataDate) → mealTypes:
 * <MealTypes><MealType><Id/><Name/></MealType>…</MealTypes>. UploadMealV4(id, password, mealType, content,
 * note, mealTime) → UploadMealV4Result and dietId, the meal's number here. GetMealInfo(id, password) →
 * GetMealInfoResult and mealInfo: an html list of the member's meals of the day of the latest one.
 * The dietitian's side (comments, calorie details) is public, for runs that play it; HistoryRecord.asmx
 * answers it to the app.
 */
package webservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Diet extends Asmx {

	/** One uploaded meal. */
	public static final class Meal {
		public final int dietId;
		public final String member;
		public final String type;
		public final String time;
		public final String content;
		public final String note;
		String commentId;

		Meal(int dietId, String member, String type, String time, String content, String note) {
			this.dietId = dietId;
			this.member = member;
			this.type = type;
			this.time = time;
			this.content = content;
			this.note = note;
		}
	}

	static final String[][] MEAL_TYPES = { { "1", "Breakfast" }, { "2", "Lunch" }, { "3", "Dinner" } };

	private final List<Meal> meals = new ArrayList<>();
	/** Comment id → { display name, date, short comment, html content }. */
	final Map<Integer, String[]> comments = new LinkedHashMap<>();
	/** Diet id → the calorie detail fields, in HistoryRecord.CALORIE_FIELDS order. */
	final Map<Integer, String[]> calorieDetails = new LinkedHashMap<>();

	Diet(Store store) {
		super("Diet", store);
		method("GetMealLimit", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			if (account == null) {
				out.result(2);
			} else if (account.get("plan.id").length() == 0) {
				out.result(1);
			} else {
				out.result(0).put("mealLimits", mealLimits(account));
			}
		});
		method("GetMealType", (in, out) -> {
			StringBuilder xml = new StringBuilder("<MealTypes>");
			for (String[] type : MEAL_TYPES) {
				xml.append("<MealType><Id>").append(type[0]).append("</Id><Name>").append(type[1])
						.append("</Name></MealType>");
			}
			out.result(store.check(in.get("id"), in.get("password")) == null ? 2 : 0)
					.put("mealTypes", xml.append("</MealTypes>"));
		});
		method("UploadMealV4", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			if (account == null) {
				out.result(2);
				return;
			}
			synchronized (this) {
				Meal meal = new Meal(meals.size() + 1, account.name, in.get("mealType"),
						in.get("mealTime").substring(0, 16).replace('T', ' '), in.get("content"), in.get("note"));
				meals.add(meal);
				out.result(0).put("dietId", meal.dietId);
			}
		});
		method("GetMealInfo", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			if (account == null) {
				out.result(2);
				return;
			}
			List<Meal> mine = meals(account.name);
			String day = mine.isEmpty() ? "" : mine.get(mine.size() - 1).time.substring(0, 10);
			StringBuilder html = new StringBuilder("<html><body><ul>");
			for (Meal meal : mine) {
				if (meal.time.startsWith(day)) {
					html.append("<li>").append(meal.time.substring(11)).append(' ').append(typeName(meal.type))
							.append(": ").append(meal.content).append("</li>");
				}
			}
			out.result(0).put("mealInfo", html.append("</ul></body></html>"));
		});
	}

	private static String mealLimits(Store.Account a) {
		String[] forbidden = a.mealWindow("forbidden").split("-");
		String[][] rows = { { "0", "00:00", forbidden[1] }, { "0", forbidden[0], "23:59" },
				("1-" + a.mealWindow("breakfast")).split("-"), ("2-" + a.mealWindow("lunch")).split("-"),
				("3-" + a.mealWindow("dinner")).split("-") };
		StringBuilder xml = new StringBuilder("<NewDataSet>");
		for (String[] row : rows) {
			xml.append("<GetMealLimit><Column1>").append(row[0]).append("</Column1><Column2>").append(row[1])
					.append("</Column2><Column3>").append(row[2]).append("</Column3></GetMealLimit>");
		}
		return xml.append("</NewDataSet>").toString();
	}

	private static String typeName(String id) {
		for (String[] type : MEAL_TYPES) {
			if (type[0].equals(id)) {
				return type[1];
			}
		}
		return id;
	}

	/** The meals that the member uploaded, in upload order. */
	public synchronized List<Meal> meals(String member) {
		List<Meal> mine = new ArrayList<>();
		for (Meal meal : meals) {
			if (meal.member.equals(member)) {
				mine.add(meal);
			}
		}
		return mine;
	}

	synchronized Meal meal(int dietId) {
		return dietId >= 1 && dietId <= meals.size() ? meals.get(dietId - 1) : null;
	}

	/** The dietitian comments on some meals: a short comment, and the html content that GetComments gives. */
	public synchronized int comment(String dietitian, String date, String comment, String content, int... dietIds) {
		int commentId = comments.size() + 1;
		comments.put(commentId, new String[] { dietitian, date, comment, content });
		for (int dietId : dietIds) {
			meal(dietId).commentId = String.valueOf(commentId);
		}
		return commentId;
	}

	/** The dietitian counts a meal: feedback, calories and the servings of each food group. */
	public synchronized void calorieDetail(int dietId, String... fields) {
		calorieDetails.put(dietId, fields);
	}
}
