/*
 * Part of the web-service replacement (see WebServiceReplacement): HistoryRecord.asmx, the dietitian's
 * answers on the meals that Diet.asmx keeps.
 * GetDietComment(userAccount, password, strId "dietId,dietId") → GetDietCommentResult and jsonDietComment:
 * [{CommentId, CommentDate, DisplayName, Comment, DetailDietIdList}] of the comments on those of the
 * member's meals. GetComments(userAccount, password, commentId) → GetCommentsResult (1 no such comment)
 * and comments: <NewDataSet><Comments><Comment>html</Comment></Comments></NewDataSet>.
 * GetDietCalorieDetail(userAccount, password, dietId) → GetDietCalorieDetailResult (1 not counted yet)
 * and the fields Feedback, Heat, MainFood, … MilkSkim.
 */
package webservice;

class HistoryRecord extends Asmx {

	static final String[] CALORIE_FIELDS = { "Feedback", "Heat", "MainFood", "ProteinLow", "ProteinMid",
			"ProteinHigh", "Sugar", "Fruits", "Vegetables", "Oil", "MilkLow", "MilkFull", "MilkSkim" };

	HistoryRecord(Store store, Diet diet) {
		super("HistoryRecord", store);
		method("GetDietComment", (in, out) -> {
			Store.Account account = store.check(in.get("userAccount"), in.get("password"));
			if (account == null) {
				out.result(2).put("jsonDietComment", "[]");
				return;
			}
			StringBuilder json = new StringBuilder("[");
			synchronized (diet) {
				for (java.util.Map.Entry<Integer, String[]> c : diet.comments.entrySet()) {
					StringBuilder ids = new StringBuilder();
					for (String id : in.get("strId").split(",")) {
						Diet.Meal meal = diet.meal(Integer.parseInt(id.trim()));
						if (meal != null && meal.member.equals(account.name)
								&& String.valueOf(c.getKey()).equals(meal.commentId)) {
							ids.append(ids.length() > 0 ? "," : "").append(meal.dietId);
						}
					}
					if (ids.length() > 0) {
						String[] v = c.getValue();
						json.append(json.length() > 1 ? "," : "").append("{\"CommentId\":\"").append(c.getKey())
								.append("\",\"CommentDate\":\"").append(json(v[1])).append("\",\"DisplayName\":\"")
								.append(json(v[0])).append("\",\"Comment\":\"").append(json(v[2]))
								.append("\",\"DetailDietIdList\":\"").append(ids).append("\"}");
					}
				}
			}
			out.result(0).put("jsonDietComment", json.append("]"));
		});
		method("GetComments", (in, out) -> {
			String[] comment;
			synchronized (diet) {
				comment = diet.comments.get(Integer.valueOf(in.get("commentId")));
			}
			if (store.check(in.get("userAccount"), in.get("password")) == null) {
				out.result(2).put("comments", "");
			} else if (comment == null) {
				out.result(1).put("comments", "");
			} else {
				out.result(0).put("comments", "<NewDataSet><Comments><Comment>" + escape(comment[3])
						+ "</Comment></Comments></NewDataSet>");
			}
		});
		method("GetDietCalorieDetail", (in, out) -> {
			String[] fields;
			synchronized (diet) {
				fields = diet.calorieDetails.get(Integer.valueOf(in.get("dietId")));
			}
			if (store.check(in.get("userAccount"), in.get("password")) == null) {
				out.result(2);
			} else if (fields == null) {
				out.result(1);
			} else {
				out.result(0);
				for (int i = 0; i < CALORIE_FIELDS.length; i++) {
					out.put(CALORIE_FIELDS[i], fields[i]);
				}
			}
		});
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
