/*
 * Part of the web-service replacement (see WebServiceReplacement): Temperature.asmx, the temperature
 * records of each account. Every change (add, update, delete) gives the record the account's next
 * version number, so a phone can ask what changed after the version it last saw. Records start from
 * the seed (account.<name>.temperature.<n>) and then hold what the app sends.
 * Every method answers <Method>Result 0, or 2 for a wrong account or password (then no other field).
 * AddRecordV2(MacAddress, DeviceType, autoMeasure, id, password, recordTime, Degrees, MeasureType,
 *   MeasureUnit, memo) → serverId of the new record.
 * UpdateRecordV2(serverId, autoMeasure, id, password, recordTime, …, memo): 3 no such live record.
 * DeleteRecordV2(id, password, TServerId): marks the record D; 3 no such live record.
 * GetTRRecordByDate(id, password, StartDate, EndDate, strId) → jsonTR: the records (D ones too) whose
 *   time is within StartDate..EndDate (yyyy-MM-ddTHH:mm:ss).
 * GetTRecordVersion(id, password) → Version: the account's last version ("0" before any record).
 * GetTRecordCountByVersion(id, password, Version) → Count: records changed after Version.
 * SyncTRRecord(userAccount, password, Version) → jsonSyncTR: [{"Maxversion", "jsonTR"}] with the
 *   records changed after Version, none when nothing changed.
 * A record in jsonTR: TRId, MeasureType, MeasureUnit, Degrees, RecordTime (yyyy-MM-dd HH:mm:ss), Memo,
 * autoMeasure, LastUpdate, Status (A, U, D) — all as strings, as the app reads them.
 */
package webservice;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Temperature extends Asmx {

	private static final DateTimeFormatter SERVER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** One stored record. */
	public static final class Record {
		public final int id;
		public LocalDateTime time;
		public String degrees, measureType, measureUnit, memo, auto, macAddress, deviceType, status, lastUpdate;
		public int version;

		Record(int id) {
			this.id = id;
		}

		String json() {
			return "{" + field("TRId", id) + "," + field("MeasureType", measureType) + "," + field("MeasureUnit", measureUnit)
					+ "," + field("Degrees", degrees) + "," + field("RecordTime", time.format(SERVER)) + ","
					+ field("Memo", memo) + "," + field("autoMeasure", auto) + "," + field("LastUpdate", lastUpdate) + ","
					+ field("Status", status) + "}";
		}
	}

	private final Map<String, List<Record>> records = new LinkedHashMap<>();
	private final Map<String, Integer> versions = new LinkedHashMap<>();
	private int lastId = 1000;
	private static Temperature started;

	/** The Temperature.asmx of the replacement that this JVM started, for tests to check what the app sent. */
	public static Temperature service() {
		WebServiceReplacement.ensureStarted();
		return started;
	}

	Temperature(Store store) {
		super("Temperature", store);
		started = this;
		method("AddRecordV2", "id", (account, in, out) -> {
			Record record;
			synchronized (this) {
				List<Record> list = records(account);
				record = new Record(++lastId);
				record.macAddress = text(in.get("MacAddress"));
				record.deviceType = text(in.get("DeviceType"));
				write(record, in);
				changed(account, record, "A");
				list.add(record);
			}
			out.result(0).put("serverId", record.id);
		});
		method("UpdateRecordV2", "id", (account, in, out) -> {
			synchronized (this) {
				Record record = live(account, in.get("serverId"));
				if (record == null) {
					out.result(3);
					return;
				}
				write(record, in);
				changed(account, record, "U");
			}
			out.result(0);
		});
		method("DeleteRecordV2", "id", (account, in, out) -> {
			synchronized (this) {
				Record record = live(account, in.get("TServerId"));
				if (record == null) {
					out.result(3);
					return;
				}
				changed(account, record, "D");
			}
			out.result(0);
		});
		method("GetTRRecordByDate", "id", (account, in, out) -> {
			LocalDateTime start = LocalDateTime.parse(in.get("StartDate"));
			LocalDateTime end = LocalDateTime.parse(in.get("EndDate"));
			List<Record> found = new ArrayList<>();
			synchronized (this) {
				for (Record record : records(account)) {
					if (!record.time.isBefore(start) && !record.time.isAfter(end)) {
						found.add(record);
					}
				}
			}
			out.result(0).put("jsonTR", json(found));
		});
		method("GetTRecordVersion", "id", (account, in, out) -> {
			synchronized (this) {
				records(account);
				out.result(0).put("Version", versions.get(account.name));
			}
		});
		method("GetTRecordCountByVersion", "id", (account, in, out) -> {
			out.result(0).put("Count", changedAfter(account, in.get("Version")).size());
		});
		method("SyncTRRecord", "userAccount", (account, in, out) -> {
			List<Record> changed = changedAfter(account, in.get("Version"));
			StringBuilder sync = new StringBuilder("[");
			if (!changed.isEmpty()) {
				int max = 0;
				for (Record record : changed) {
					max = Math.max(max, record.version);
				}
				sync.append("{").append(field("Maxversion", max)).append(",").append(field("jsonTR", json(changed))).append("}");
			}
			out.result(0).put("jsonSyncTR", sync.append("]").toString());
		});
	}

	interface AccountMethod {
		void answer(Store.Account account, Map<String, String> in, Answer out);
	}

	/** A method whose account (request fields idField and password) must match: else result 2 and nothing else. */
	private void method(String name, String idField, AccountMethod method) {
		method(name, (in, out) -> {
			Store.Account account = store.check(in.get(idField), in.get("password"));
			if (account == null) {
				out.result(2);
			} else {
				method.answer(account, in, out);
			}
		});
	}

	/** The account's records, in the order they were added, read from the seed on first use. */
	public synchronized List<Record> records(Store.Account account) {
		List<Record> list = records.get(account.name);
		if (list == null) {
			list = new ArrayList<>();
			records.put(account.name, list);
			versions.put(account.name, 0);
			// temperature.<n>=<days ago> <HH:mm:ss>,<degrees>,<measure type>,<memo>
			for (int n = 1; account.get("temperature." + n).length() > 0; n++) {
				String[] seed = account.get("temperature." + n).split(",", 4);
				String[] when = seed[0].trim().split(" ");
				Record record = new Record(++lastId);
				record.time = LocalDate.now().minusDays(Integer.parseInt(when[0])).atTime(java.time.LocalTime.parse(when[1]));
				record.degrees = seed[1].trim();
				record.measureType = seed[2].trim();
				record.measureUnit = "0";
				record.memo = seed[3].trim();
				record.auto = "N";
				record.macAddress = "";
				record.deviceType = "";
				changed(account, record, "A");
				list.add(record);
			}
		}
		return list;
	}

	private void write(Record record, Map<String, String> in) {
		record.time = LocalDateTime.parse(in.get("recordTime"));
		record.degrees = text(in.get("Degrees"));
		record.measureType = text(in.get("MeasureType"));
		record.measureUnit = text(in.get("MeasureUnit"));
		record.memo = text(in.get("memo"));
		record.auto = text(in.get("autoMeasure"));
	}

	private void changed(Store.Account account, Record record, String status) {
		int version = versions.get(account.name) + 1;
		versions.put(account.name, version);
		record.version = version;
		record.status = status;
		record.lastUpdate = LocalDateTime.now().withNano(0).format(SERVER);
	}

	/** The record of that server id, unless deleted; null if there is none. */
	private Record live(Store.Account account, String serverId) {
		for (Record record : records(account)) {
			if (String.valueOf(record.id).equals(text(serverId).trim()) && !"D".equals(record.status)) {
				return record;
			}
		}
		return null;
	}

	private synchronized List<Record> changedAfter(Store.Account account, String version) {
		int after = Integer.parseInt(text(version).trim().isEmpty() ? "0" : version.trim());
		List<Record> changed = new ArrayList<>();
		for (Record record : records(account)) {
			if (record.version > after) {
				changed.add(record);
			}
		}
		return changed;
	}

	private static String json(List<Record> list) {
		StringBuilder json = new StringBuilder("[");
		for (Record record : list) {
			json.append(json.length() > 1 ? "," : "").append(record.json());
		}
		return json.append("]").toString();
	}

	private static String field(String name, Object value) {
		String text = String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
		return "\"" + name + "\":\"" + text + "\"";
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
