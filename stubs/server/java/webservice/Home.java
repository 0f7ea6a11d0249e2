/*
 * Part of the web-service replacement (see WebServiceReplacement): Home.asmx, the "me" page.
 * GetNewHomeInfo_v4(id, password, language, version) → infoHtml (the member's page: nickname, plan
 * days, begin and target weight; empty on a wrong account), GetNewHomeInfo_v4Result 0 or 2.
 * GetAwardInfo(id, password) → n1…n8: the account's trophy counts (seed account.<name>.awards, eight
 * numbers separated by commas; all empty on a wrong account).
 * GetNewAwardInfo_v2(id, password, language, version) → GetNewAwardInfo_v2Result 0 with infoHtml (the
 * trophies as a table), 2 wrong account or password.
 * GetNewsList(id, password, language) → GetNewsListResult 0 with jsonNews, the seed's news.<n>.title,
 * .url and .date as [{"NewsID":"n","Title":…,"NewsURL":…,"Date":…}]; 2 wrong account or password.
 */
package webservice;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

class Home extends Asmx {

	Home(Store store) {
		super("Home", store);
		method("GetNewHomeInfo_v4", (in, out) -> {
			Store.Account a = store.check(in.get("id"), in.get("password"));
			out.put("infoHtml", a == null ? "" : "<html><body><h2>" + Asmx.escape(a.get("nickname").length() > 0 ? a.get("nickname") : a.name)
					+ "</h2><p>Plan day " + planDay(a) + "</p><p>Weight " + a.get("begin.weight") + " kg, target "
					+ a.get("target.weight") + " kg</p></body></html>");
			out.result(a == null ? 2 : 0);
		});
		method("GetAwardInfo", (in, out) -> {
			Store.Account a = store.check(in.get("id"), in.get("password"));
			String[] awards = awards(a);
			for (int n = 1; n <= 8; n++) {
				out.put("n" + n, a == null ? "" : awards[n - 1]);
			}
		});
		method("GetNewAwardInfo_v2", (in, out) -> {
			Store.Account a = store.check(in.get("id"), in.get("password"));
			if (a == null) {
				out.result(2);
				return;
			}
			StringBuilder html = new StringBuilder("<html><body><table>");
			String[] awards = awards(a);
			for (int n = 1; n <= 8; n++) {
				html.append("<tr><td>Trophy ").append(n).append("</td><td>").append(awards[n - 1]).append("</td></tr>");
			}
			out.result(0).put("infoHtml", html.append("</table></body></html>"));
		});
		method("GetNewsList", (in, out) -> {
			if (store.check(in.get("id"), in.get("password")) == null) {
				out.result(2).put("jsonNews", "");
				return;
			}
			StringBuilder json = new StringBuilder("[");
			for (int n = 1; store.setting("news." + n + ".title").length() > 0; n++) {
				json.append(n > 1 ? "," : "").append("{\"NewsID\":\"").append(n).append("\",\"Title\":\"")
						.append(store.setting("news." + n + ".title")).append("\",\"NewsURL\":\"")
						.append(store.setting("news." + n + ".url")).append("\",\"Date\":\"")
						.append(store.setting("news." + n + ".date")).append("\"}");
			}
			out.result(0).put("jsonNews", json.append("]"));
		});
	}

	/** Days since the plan started (1 on its first day), "" without a plan. */
	private static String planDay(Store.Account a) {
		return a.get("plan.start").length() == 0 ? ""
				: String.valueOf(ChronoUnit.DAYS.between(LocalDate.parse(a.get("plan.start")), LocalDate.now()) + 1);
	}

	private static String[] awards(Store.Account a) {
		String[] awards = { "0", "0", "0", "0", "0", "0", "0", "0" };
		String[] seed = a == null ? new String[0] : a.get("awards").split(",");
		for (int n = 0; n < seed.length && n < 8; n++) {
			if (seed[n].trim().length() > 0) {
				awards[n] = seed[n].trim();
			}
		}
		return awards;
	}
}
