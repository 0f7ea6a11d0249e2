/*
 * Part of the web-service replacement (see WebServiceReplacement): Plan.asmx.
 * GetMemberPlan(userAccount, password) → GetMemberPlanResult: 2 wrong account or password, 1 no plan,
 * 4 the plan has ended, 0 with memberPlan: the XML text <NewDataSet><Table0>…</Table0></NewDataSet>
 * whose fields GetMemberPlanService reads (times as yyyy-MM-ddTHH:mm:ss, body fat as a fraction).
 * The Cur* fields are the newest weight record that Measurement.asmx keeps (its cur.*), the begin values
 * while there is none.
 */
package webservice;

class Plan extends Asmx {

	Plan(Store store) {
		super("Plan", store);
		method("GetMemberPlan", (in, out) -> {
			Store.Account account = store.check(in.get("userAccount"), in.get("password"));
			if (account == null) {
				out.result(2);
			} else if (account.get("plan.id").length() == 0) {
				out.result(1);
			} else if (!account.hasRunningPlan()) {
				out.result(4);
			} else {
				out.result(0).put("memberPlan", memberPlan(account));
			}
		});
	}

	private static String memberPlan(Store.Account a) {
		String day = a.get("plan.start");
		String[] breakfast = a.mealWindow("breakfast").split("-");
		String[] lunch = a.mealWindow("lunch").split("-");
		String[] dinner = a.mealWindow("dinner").split("-");
		String[] forbidden = a.mealWindow("forbidden").split("-");
		StringBuilder xml = new StringBuilder("<NewDataSet><Table0>");
		field(xml, "Age", number(a, "age"));
		field(xml, "Gender", a.get("gender"));
		field(xml, "Height", number(a, "height"));
		field(xml, "MemberPlanId", number(a, "plan.id"));
		field(xml, "StartDate", day + "T00:00:00");
		field(xml, "EndDate", a.get("plan.end") + "T00:00:00");
		field(xml, "SportCount", number(a, "plan.sportCount"));
		field(xml, "SportOneMin", number(a, "plan.sportMinutes"));
		field(xml, "Activity", number(a, "plan.activity"));
		field(xml, "ReducingCalorie", number(a, "plan.reducingCalorie"));
		field(xml, "BreakfristST", time(day, breakfast, 0));
		field(xml, "BreakfristET", time(day, breakfast, 1));
		field(xml, "LunchST", time(day, lunch, 0));
		field(xml, "LunchET", time(day, lunch, 1));
		field(xml, "DinnerST", time(day, dinner, 0));
		field(xml, "DinnerET", time(day, dinner, 1));
		field(xml, "ForbiddenST", time(day, forbidden, 0));
		field(xml, "ForbiddenET", time(day, forbidden, 1));
		for (String kind : new String[] { "Ft", "Tg", "Cur" }) {
			String from = kind.equals("Tg") ? "target."
					: kind.equals("Cur") && a.get("cur.weight").length() > 0 ? "cur." : "begin.";
			field(xml, kind + "Weight", number(a, from + "weight"));
			field(xml, kind + "BodyFat", number(a, from + "bodyFat"));
			field(xml, kind + "Waistline", number(a, from + "waistline"));
			field(xml, kind + "Buttocks", number(a, from + "buttocks"));
		}
		return xml.append("</Table0></NewDataSet>").toString();
	}

	private static String number(Store.Account a, String key) {
		return a.get(key).length() == 0 ? "0" : a.get(key);
	}

	/** "HH:mm" of the seed window, as a time on the plan's first day. */
	private static String time(String day, String[] window, int i) {
		return day + "T" + (window.length == 2 ? window[i].trim() : "00:00") + ":00";
	}

	private static void field(StringBuilder xml, String name, String value) {
		xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}
}
