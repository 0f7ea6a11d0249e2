/*
 * Part of the web-service replacement (see WebServiceReplacement): Measurement.asmx.
 * GetBeginingData / GetTargetData(id, password) → <Method>Result (0, or 2 for a wrong account or
 * password, then no other field), weight, bodyFat (a fraction), waistline, buttocks: the account's
 * begin or target values (empty when it has none).
 * AddRecordV4(id, password, measureDate, weight, bodyFat (a fraction), waistline, buttocks, RateOfBone,
 * SoftLeanMass, TotalBodyWater, Impedance, MacAddress, DeviceType, BMR, VisceralFat, PhysicalAge,
 * autoMeasure) → AddRecordV4Result, serverId: the new weight record's id (kept in `records`).
 * UpdateRecordV3(same, with WeightId in place of Impedance, MacAddress, DeviceType) → UpdateRecordV3Result:
 * writes over the account's record WeightId. Results: 0 done, 1 a date that is not one, a weight that is
 * not a number or a bodyFat that is not a fraction, 2 wrong account or password, 3 no record WeightId.
 * After each add or change the newest record's weight, bodyFat, waistline and buttocks are kept on the
 * account as cur.*, which Plan.asmx answers as its Cur* fields.
 * GetMeasureInfo(id, password) → GetMeasureInfoResult (0, 2), measureInfo: an html page of the begin and
 * target weights and the latest record uploaded, with its change from the begin weight.
 */
package webservice;

import java.time.LocalDateTime;
import java.util.Map;

class Measurement extends Asmx {

	private static final String[] FIELDS = { "measureDate", "weight", "bodyFat", "waistline", "buttocks",
			"RateOfBone", "SoftLeanMass", "TotalBodyWater", "Impedance", "MacAddress", "DeviceType", "BMR",
			"VisceralFat", "PhysicalAge", "autoMeasure" };

	private final Records records = new Records("Measurement");

	Measurement(Store store) {
		super("Measurement", store);
		method("GetBeginingData", (in, out) -> weights(in.get("id"), in.get("password"), "begin.", out));
		method("GetTargetData", (in, out) -> weights(in.get("id"), in.get("password"), "target.", out));
		method("AddRecordV4", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			int result = check(account, in);
			out.result(result).put("serverId", result == 0 ? records.add(account, Records.fields(in, FIELDS)) : "");
			if (result == 0) {
				current(account);
			}
		});
		method("UpdateRecordV3", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			int result = check(account, in);
			if (result == 0 && !records.update(account, in.get("WeightId"), Records.fields(in, FIELDS))) {
				result = 3;
			}
			if (result == 0) {
				current(account);
			}
			out.result(result);
		});
		method("GetMeasureInfo", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			if (account == null) {
				out.result(2);
				return;
			}
			out.result(0).put("measureInfo", measureInfo(account));
		});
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

	private static int check(Store.Account account, Map<String, String> in) {
		if (account == null) {
			return 2;
		}
		try {
			LocalDateTime.parse(in.get("measureDate"));
		} catch (RuntimeException e) {
			return 1;
		}
		if (!Records.numbers(in, "weight", "bodyFat") || Double.parseDouble(in.get("bodyFat")) > 1) {
			return 1;
		}
		return 0;
	}

	private String measureInfo(Store.Account account) {
		String begin = account.get("begin.weight");
		StringBuilder html = new StringBuilder("<html><body><table>").append("<tr><td>begin</td><td>").append(begin)
				.append(" kg</td></tr><tr><td>target</td><td>").append(account.get("target.weight")).append(" kg</td></tr>");
		Map<String, String> latest = newest(account);
		if (latest != null) {
			html.append("<tr><td>").append(latest.get("measureDate").substring(0, 10)).append("</td><td>")
					.append(latest.get("weight")).append(" kg");
			if (begin.length() > 0) {
				html.append(String.format(" (%+.1f)", Double.parseDouble(latest.get("weight")) - Double.parseDouble(begin)));
			}
			html.append("</td></tr>");
		}
		return html.append("</table></body></html>").toString();
	}

	/** The account's record of the latest measureDate (the last added of those alike), null when it has none. */
	private Map<String, String> newest(Store.Account account) {
		Map<String, String> latest = null;
		for (Map<String, String> record : records.of(account.name).values()) {
			if (latest == null || record.get("measureDate").compareTo(latest.get("measureDate")) >= 0) {
				latest = record;
			}
		}
		return latest;
	}

	/** Keeps the newest record's values on the account as cur.*. */
	private void current(Store.Account account) {
		Map<String, String> newest = newest(account);
		for (String field : new String[] { "weight", "bodyFat", "waistline", "buttocks" }) {
			account.set("cur." + field, newest.get(field));
		}
	}
}
