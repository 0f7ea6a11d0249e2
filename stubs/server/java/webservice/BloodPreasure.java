/*
 * Part of the web-service replacement (see WebServiceReplacement): BloodPreasure.asmx (sic, the path the
 * app calls), the blood pressure records the app uploads (kept in `records`).
 * AddRecordV2(id, password, [serverId], recordTime, systolic, diastolic, pulse, typeID, memo,
 * irregularPulseDetectionFlag) → AddRecordV2Result, serverId: the new record's id. UpdateRecord(id,
 * password, serverId, recordTime, systolic, diastolic, pulse, typeID, memo, [irregularPulseDetectionFlag])
 * → UpdateRecordResult: writes over the account's record of that serverId.
 * Results: 0 done, 1 a time or value that is not a date or a whole number, 2 wrong account or password,
 * 3 no record of that serverId.
 */
package webservice;

import java.time.LocalDateTime;
import java.util.Map;

class BloodPreasure extends Asmx {

	private static final String[] FIELDS = { "recordTime", "systolic", "diastolic", "pulse", "typeID", "memo",
			"irregularPulseDetectionFlag" };

	private final Records records = new Records("BloodPreasure");

	BloodPreasure(Store store) {
		super("BloodPreasure", store);
		method("AddRecordV2", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			int result = check(account, in);
			out.result(result).put("serverId", result == 0 ? records.add(account, Records.fields(in, FIELDS)) : 0);
		});
		method("UpdateRecord", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			int result = check(account, in);
			if (result == 0 && !records.update(account, in.get("serverId"), Records.fields(in, FIELDS))) {
				result = 3;
			}
			out.result(result);
		});
	}

	private static int check(Store.Account account, Map<String, String> in) {
		if (account == null) {
			return 2;
		}
		try {
			LocalDateTime.parse(in.get("recordTime"));
			for (String name : new String[] { "systolic", "diastolic", "pulse" }) {
				Integer.parseInt(in.get(name));
			}
		} catch (RuntimeException e) {
			return 1;
		}
		return 0;
	}
}
