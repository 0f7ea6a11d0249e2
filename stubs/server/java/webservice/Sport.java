/*
 * Part of the web-service replacement (see WebServiceReplacement): Sport.asmx, the sport records and
 * sport settings that the app uploads, kept per account.
 * AddRecord(id, password, sportType, sportMinutes, recordTime, distance, footSteps, calorie, autoMeasure,
 * memo, img1..img9 when present) → AddRecordResult 0 and serverId, the new record's number;
 * UpdateRecord(the same and sportId) → UpdateRecordResult 0, or 1 when the account has no such record.
 * A record's footSteps count in the member's steps of its day (Cheering.asmx).
 * GetSportPhotoUrl(id, password, sportRecordId) → GetSportPhotoUrlResult 0 and url (sport.photoUrl of the
 * seed, then <serverId>/<n>.jpg of the record's first photo), or 1 when the record has no photo.
 * UploadAutoSportConfigRecord(id, password, targetFootSteps, remindInterval, remindStartTime,
 * remindEndTime, remindLEDStatus, remindShockStatus, continuousMeasureStatus, configTime)
 * → UploadAutoSportConfigRecordResult 0, or 3 when targetFootSteps is not a whole number of 0-120000.
 * HistoryRecord.asmx GetSportConfigRecord(id, password) (history()) → GetSportConfigRecordResult 0 and
 * the fields that UploadAutoSportConfigRecord kept, empty when it kept none.
 * Every method answers 2 for a wrong account or password.
 */
package webservice;

import java.util.LinkedHashMap;
import java.util.Map;

public class Sport extends Asmx {

	/** The sport settings that UploadAutoSportConfigRecord keeps and GetSportConfigRecord gives back. */
	private static final String[] CONFIG_FIELDS = { "targetFootSteps", "remindInterval", "remindStartTime",
			"remindEndTime", "remindLEDStatus", "remindShockStatus", "continuousMeasureStatus", "configTime" };

	/** The fields of a sport record that AddRecord and UpdateRecord keep. */
	private static final String[] RECORD_FIELDS = { "sportType", "sportMinutes", "recordTime", "distance", "footSteps",
			"calorie", "autoMeasure", "memo", "img1", "img2", "img3", "img4", "img5", "img6", "img7", "img8", "img9" };

	private final Map<Integer, Map<String, String>> records = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> configs = new LinkedHashMap<>();
	private int lastServerId = 5000;
	private static Sport started;

	Sport(Store store) {
		super("Sport", store);
		started = this;
		signedIn("AddRecord", (account, in, out) -> {
			synchronized (this) {
				Map<String, String> record = record(in);
				record.put("account", account.name);
				records.put(++lastServerId, record);
				account.stepsUploaded("sport " + lastServerId, in.get("recordTime"), in.get("footSteps"));
				out.result(0).put("serverId", lastServerId);
			}
		});
		signedIn("UpdateRecord", (account, in, out) -> {
			synchronized (this) {
				Integer serverId = Integer.valueOf(in.get("sportId"));
				Map<String, String> old = records.get(serverId);
				if (old == null || !old.get("account").equals(account.name)) {
					out.result(1);
					return;
				}
				Map<String, String> record = record(in);
				record.put("account", account.name);
				records.put(serverId, record);
				account.stepsUploaded("sport " + serverId, in.get("recordTime"), in.get("footSteps"));
				out.result(0);
			}
		});
		signedIn("GetSportPhotoUrl", (account, in, out) -> {
			Map<String, String> record = record(account, Integer.parseInt(in.get("sportRecordId")));
			for (int n = 1; record != null && n <= 9; n++) {
				if (record.get("img" + n) != null) {
					out.result(0).put("url", store.setting("sport.photoUrl") + in.get("sportRecordId") + "/" + n + ".jpg");
					return;
				}
			}
			out.result(1);
		});
		signedIn("UploadAutoSportConfigRecord", (account, in, out) -> {
			String target = in.get("targetFootSteps");
			if (target == null || !target.matches("\\d{1,6}") || Integer.parseInt(target) > 120000) {
				out.result(3);
				return;
			}
			synchronized (this) {
				configs.put(account.name, new LinkedHashMap<>(in));
			}
			out.result(0);
		});
	}

	/** HistoryRecord.asmx's method of these settings. */
	Asmx history() {
		return new Asmx("HistoryRecord", store) {
			{
				method("GetSportConfigRecord", (in, out) -> {
					Store.Account account = store.check(in.get("id"), in.get("password"));
					if (account == null) {
						out.result(2);
						return;
					}
					Map<String, String> config = config(account.name);
					out.result(0);
					for (String field : CONFIG_FIELDS) {
						out.put(field, config == null ? "" : config.get(field));
					}
				});
			}
		};
	}

	interface SignedInMethod {
		void answer(Store.Account account, Map<String, String> in, Answer out);
	}

	/** A method of id and password: 2 for a wrong account or password, else the method answers. */
	private void signedIn(String name, SignedInMethod method) {
		method(name, (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			if (account == null) {
				out.result(2);
			} else {
				method.answer(account, in, out);
			}
		});
	}

	private static Map<String, String> record(Map<String, String> in) {
		Map<String, String> record = new LinkedHashMap<>();
		for (String field : RECORD_FIELDS) {
			record.put(field, in.get(field));
		}
		return record;
	}

	/** The Sport.asmx of the replacement started last (for tests to see what the app sent). */
	public static Sport started() {
		return started;
	}

	/** The record of that server number when it belongs to the account, else null. */
	public synchronized Map<String, String> record(Store.Account account, int serverId) {
		Map<String, String> record = records.get(serverId);
		return record != null && record.get("account").equals(account.name) ? new LinkedHashMap<>(record) : null;
	}

	/** The sport settings the account uploaded last (the request's fields), or null. */
	public synchronized Map<String, String> config(String accountName) {
		Map<String, String> config = configs.get(accountName);
		return config == null ? null : new LinkedHashMap<>(config);
	}
}
