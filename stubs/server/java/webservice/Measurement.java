/*
 * Part of the web-service replacement (see WebServiceReplacement): Measurement.asmx.
 * GetBeginingData / GetTargetData(id, password) → <Method>Result (0, or 2 for a wrong account or
 * password, then no other field), weight, bodyFat (a fraction), waistline, buttocks: the account's
 * begin or target values (empty when it has none).
 */
package webservice;

class Measurement extends Asmx {

	Measurement(Store store) {
		super("Measurement", store);
		method("GetBeginingData", (in, out) -> weights(in.get("id"), in.get("password"), "begin.", out));
		method("GetTargetData", (in, out) -> weights(in.get("id"), in.get("password"), "target.", out));
	}

	private void weights(String id, String password, String kind, Answer out) {
		Store.Account account = store.check(id, password);
		if (account == null) {
			out.result(2);
			return;
		}
		out.result(0).put("weight", account.get(kind + "weight")).put("bodyFat", account.get(kind + "bodyFat"))
				.put("waistline", account.get(kind + "waistline")).put("buttocks", account.get(kind + "buttocks"));
	}
}
