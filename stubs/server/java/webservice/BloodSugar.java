/*
 * Part of the web-service replacement (see WebServiceReplacement): BloodSugar.asmx, the accounts'
 * blood glucose records. Each account starts with its seed records (account.<name>.glucose.<n> =
 * recordTime,consistency,typeId,memo) and keeps what the app sends. Every method answers
 * <Method>Result 2 for a wrong account or password.
 * AddRecord(id, password, [serverId,] recordTime, consistency, typeId, memo) → AddRecordResult 0 and
 *   serverId, the new record's id (a serverId sent with it is not used).
 * UpdateRecord(id, password, serverId, recordTime, consistency, typeId, memo) → UpdateRecordResult 0,
 *   or 1 when the account has no record of that serverId.
 * GetRecords(id, password) → GetRecordsResult 0 and recordList, the account's records as
 *   <Records><Record><serverId/><recordTime/><consistency/><typeId/><memo/></Record>…</Records>.
 */
package webservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BloodSugar extends Asmx {

	/** One stored record, as the app sent it (recordTime "yyyy-MM-ddTHH:mm:ss", consistency in mg/dL). */
	public static final class Record {
		public final int serverId;
		public String recordTime, consistency, typeId, memo;

		Record(int serverId, Map<String, String> in) {
			this.serverId = serverId;
			recordTime = in.get("recordTime");
			consistency = String.valueOf(Integer.parseInt(in.get("consistency")));
			typeId = String.valueOf(Integer.parseInt(in.get("typeId")));
			memo = in.get("memo") == null ? "" : in.get("memo");
		}
	}

	private static BloodSugar running;
	private final Map<String, List<Record>> records = new LinkedHashMap<>();
	private int lastServerId = 1000;

	BloodSugar(Store store) {
		super("BloodSugar", store);
		running = this;
		method("AddRecord", (in, out) -> {
			List<Record> list = records(in);
			if (list == null) {
				out.result(2);
				return;
			}
			Record record = add(list, in);
			out.result(0).put("serverId", record.serverId);
		});
		method("UpdateRecord", (in, out) -> {
			List<Record> list = records(in);
			if (list == null) {
				out.result(2);
				return;
			}
			synchronized (this) {
				int serverId = Integer.parseInt(in.get("serverId"));
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).serverId == serverId) {
						list.set(i, new Record(serverId, in));
						out.result(0);
						return;
					}
				}
			}
			out.result(1);
		});
		method("GetRecords", (in, out) -> {
			List<Record> list = records(in);
			if (list == null) {
				out.result(2);
				return;
			}
			StringBuilder xml = new StringBuilder("<Records>");
			for (Record r : records(list)) {
				xml.append("<Record><serverId>").append(r.serverId).append("</serverId><recordTime>").append(r.recordTime)
						.append("</recordTime><consistency>").append(r.consistency).append("</consistency><typeId>")
						.append(r.typeId).append("</typeId><memo>").append(escape(r.memo)).append("</memo></Record>");
			}
			out.result(0).put("recordList", xml.append("</Records>"));
		});
	}

	/** The records of the checked account (its seed records first), or null for a wrong account or password. */
	private synchronized List<Record> records(Map<String, String> in) {
		Store.Account account = store.check(in.get("id"), in.get("password"));
		if (account == null) {
			return null;
		}
		List<Record> list = records.get(account.name);
		if (list == null) {
			list = new ArrayList<>();
			records.put(account.name, list);
			for (int n = 1; account.get("glucose." + n).length() > 0; n++) {
				String[] f = account.get("glucose." + n).split(",", 4);
				Map<String, String> seed = new LinkedHashMap<>();
				seed.put("recordTime", f[0]);
				seed.put("consistency", f[1]);
				seed.put("typeId", f[2]);
				seed.put("memo", f.length > 3 ? f[3] : "");
				add(list, seed);
			}
		}
		return list;
	}

	private synchronized Record add(List<Record> list, Map<String, String> in) {
		Record record = new Record(++lastServerId, in);
		list.add(record);
		return record;
	}

	private synchronized List<Record> records(List<Record> list) {
		return new ArrayList<>(list);
	}

	/** What the replacement of this JVM keeps for that account (seed records first), for tests to check. */
	public static List<Record> of(String account) {
		WebServiceReplacement.ensureStarted();
		Map<String, String> in = new LinkedHashMap<>();
		in.put("id", account);
		in.put("password", running.store.account(account).get("password"));
		return running.records(running.records(in));
	}
}
