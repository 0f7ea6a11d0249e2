/*
 * Part of the web-service replacement (see WebServiceReplacement): the wristband's web methods, on the
 * four .asmx services the band screen calls (SP, HistoryRecord, Sleep, Sport; other areas add their own
 * methods to the same names). It keeps, per account, the bound band and what the app uploaded.
 * Seed: wristband.<serial number>=<MAC>,<firmware> names the bands that a serial number binds to.
 * SP:            AddUserKeyByUser / AddUserKeyByUserA2 / DeleteUserKeyByUser (bands bound by serial or
 *                pairing), AddWristbandInfoV2 / UpdateWristbandInfoV2 / DeleteWristbandInfo (bands
 *                bound by QR code; a MAC bound to another account is refused by Add, taken over by Update)
 * HistoryRecord: GetNewUserKeyByUserV2, GetWristbandInfoV2 (the bound band, as JSON)
 * Sleep:         AddOriginalSleepRecords (→ serverId), DeleteOriginalSleepRecords (csv of serverIds),
 *                GetOriginalSleepRecords, AddSleepRecordsJson
 * Sport:         AddSportRecordsJson, AddHeartRateRecordsJson (JSON arrays of the band's day records; a
 *                sport record's footSteps count in the member's steps of its day, one record per time)
 * Every method answers 2 for a wrong account or password.
 */
package webservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Wristband {

	/** A bound band: the JSON fields GetNewUserKeyByUserV2 sends. */
	public static final class Band {
		public String deviceId = "", mac = "", serial = "", userKey = "0", firmware = "", type = "", lastUpdated = "";
		public long passwordForApp;
		String owner;

		String json() {
			return "{\"DeviceId\":\"" + deviceId + "\",\"MacAddress\":\"" + mac + "\",\"PasswordForApp\":" + passwordForApp
					+ ",\"DeviceSN\":\"" + serial + "\",\"newLastUpdated\":\"" + lastUpdated + "\",\"FirmwareVersion\":"
					+ quoted(firmware) + ",\"UserKey\":\"" + userKey + "\",\"Type\":" + quoted(type) + "}";
		}
	}

	private static Wristband current;

	private final Store store;
	private final Map<String, Band> bands = new LinkedHashMap<>();
	private final Map<String, List<String>> uploads = new LinkedHashMap<>();
	private int nextServerId = 1;

	Wristband(Store store) {
		this.store = store;
		current = this;
	}

	/** The wristband data of the replacement last started in this JVM (for tests). */
	public static Wristband current() {
		WebServiceReplacement.ensureStarted();
		return current;
	}

	/** Forgets every bound band and upload (a test starts from the seed). */
	public synchronized void reset() {
		bands.clear();
		uploads.clear();
		nextServerId = 1;
	}

	/** The band bound to the account, or null. */
	public synchronized Band band(String account) {
		return bands.get(account);
	}

	/** What the app uploaded for the account, kind "raw", "sport", "heartRate" or "sleep"; raw rows are "serverId,utc,hex". */
	public synchronized List<String> uploads(String account, String kind) {
		return new ArrayList<>(uploads.computeIfAbsent(account + "/" + kind, k -> new ArrayList<>()));
	}

	List<Asmx> services() {
		List<Asmx> list = new ArrayList<>();
		list.add(new Asmx("SP", store) {
			{
				method("AddUserKeyByUser", (in, out) -> addUserKey(in, out));
				method("AddUserKeyByUserA2", (in, out) -> addUserKeyA2(in, out));
				method("DeleteUserKeyByUser", (in, out) -> unbind(in, out, "DeviceId"));
				method("AddWristbandInfoV2", (in, out) -> bindByMac(in, out, false));
				method("UpdateWristbandInfoV2", (in, out) -> bindByMac(in, out, true));
				method("DeleteWristbandInfo", (in, out) -> unbind(in, out, "MacAddress"));
			}
		});
		list.add(new Asmx("HistoryRecord", store) {
			{
				method("GetNewUserKeyByUserV2", (in, out) -> keyData(in, out));
				method("GetWristbandInfoV2", (in, out) -> wristbandInfo(in, out));
			}
		});
		list.add(new Asmx("Sleep", store) {
			{
				method("AddOriginalSleepRecords", (in, out) -> addRaw(in, out));
				method("DeleteOriginalSleepRecords", (in, out) -> deleteRaw(in, out));
				method("GetOriginalSleepRecords", (in, out) -> getRaw(in, out));
				method("AddSleepRecordsJson", (in, out) -> addJson(in, out, "sleep"));
			}
		});
		list.add(new Asmx("Sport", store) {
			{
				method("AddSportRecordsJson", (in, out) -> addJson(in, out, "sport"));
				method("AddHeartRateRecordsJson", (in, out) -> addJson(in, out, "heartRate"));
			}
		});
		return list;
	}

	/** The value of a field of a flat JSON object, as text. */
	private static String value(String json, String field) {
		Matcher m = Pattern.compile("\"" + field + "\":\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	private static String quoted(String s) {
		return s == null || s.isEmpty() ? "null" : "\"" + s + "\"";
	}

	/** The account of the request (userAccount/UserAccount/id with password/Password), or null. */
	private Store.Account account(Map<String, String> in) {
		String name = in.get("userAccount") != null ? in.get("userAccount")
				: in.get("UserAccount") != null ? in.get("UserAccount") : in.get("id");
		return store.check(name, in.get("password") != null ? in.get("password") : in.get("Password"));
	}

	private synchronized void addUserKey(Map<String, String> in, Asmx.Answer out) {
		Store.Account account = account(in);
		String[] made = store.setting("wristband." + in.get("DeviceSN")).split(",");
		if (account == null) {
			out.result(2).put("jsonString", "[]");
		} else if (made.length < 2) {
			out.result(1).put("jsonString", "[]");
		} else {
			Band band = new Band();
			band.mac = made[0];
			band.firmware = made[1];
			band.serial = in.get("DeviceSN");
			band.passwordForApp = Long.parseLong(in.get("PasswordForApp"));
			band.lastUpdated = in.get("LastUpdated");
			bind(account, band);
			out.result(0).put("jsonString", "[{\"mac\":\"" + band.mac + "\",\"fw\":\"" + band.firmware + "\"}]");
		}
	}

	private synchronized void addUserKeyA2(Map<String, String> in, Asmx.Answer out) {
		Store.Account account = account(in);
		if (account == null) {
			out.result(2);
			return;
		}
		Band band = new Band();
		band.deviceId = in.get("DeviceId");
		band.serial = in.get("DeviceSN");
		band.userKey = in.get("UserKey");
		band.passwordForApp = Long.parseLong(in.get("PasswordForApp"));
		band.lastUpdated = in.get("LastUpdated");
		bind(account, band);
		out.result(0);
	}

	private void bind(Store.Account account, Band band) {
		bind(account.name, band);
	}

	/** The account has that band bound (as if bound earlier, from another phone). */
	public synchronized void bind(String account, Band band) {
		band.owner = account;
		bands.put(account, band);
	}

	/** Add refuses a MAC that another account has bound (1); Update takes it over. */
	private synchronized void bindByMac(Map<String, String> in, Asmx.Answer out, boolean update) {
		Store.Account account = account(in);
		if (account == null) {
			out.result(2).put("Message", "");
			return;
		}
		String mac = in.get("MacAddress").toUpperCase();
		for (Band other : new ArrayList<>(bands.values())) {
			if (mac.equals(other.mac) && !account.name.equals(other.owner)) {
				if (!update) {
					out.result(1);
					return;
				}
				bands.remove(other.owner);
			}
		}
		Band band = new Band();
		band.deviceId = in.get("DeviceID");
		band.mac = mac;
		band.type = in.get("Type");
		band.firmware = in.get("FirmwareVersion");
		band.lastUpdated = update ? in.get("LastUpdated") : in.get("CreateDate");
		bind(account, band);
		out.result(0).put("Message", "");
	}

	private synchronized void unbind(Map<String, String> in, Asmx.Answer out, String idField) {
		Store.Account account = account(in);
		Band band = account == null ? null : bands.get(account.name);
		if (account == null) {
			out.result(2);
		} else if (band == null || !in.get(idField).equalsIgnoreCase("DeviceId".equals(idField) ? band.deviceId : band.mac)) {
			out.result(1);
		} else {
			bands.remove(account.name);
			out.result(0);
		}
	}

	private synchronized void keyData(Map<String, String> in, Asmx.Answer out) {
		Store.Account account = account(in);
		if (account == null) {
			out.result(2);
			return;
		}
		Band band = bands.get(account.name);
		out.result(0).put("jsonCloudKeyData", band == null ? "[]" : "[" + band.json() + "]");
	}

	private synchronized void wristbandInfo(Map<String, String> in, Asmx.Answer out) {
		Store.Account account = account(in);
		Band band = account == null ? null : bands.get(account.name);
		if (account == null) {
			out.result(2);
		} else if (band == null || band.mac.isEmpty()) {
			out.result(1);
		} else {
			out.result(0).put("jsonWristbandInfo", "[{\"MacAddress\":\"" + band.mac + "\",\"DeviceID\":\"" + band.deviceId
					+ "\",\"Type\":\"" + band.type + "\",\"LastUpdated\":\"" + band.lastUpdated
					+ "\",\"FirmwareVersion\":\"" + band.firmware + "\"}]");
		}
	}

	private List<String> list(Store.Account account, String kind) {
		return uploads.computeIfAbsent(account.name + "/" + kind, k -> new ArrayList<>());
	}

	private synchronized void addRaw(Map<String, String> in, Asmx.Answer out) {
		Store.Account account = account(in);
		if (account == null) {
			out.result(2);
			return;
		}
		int serverId = nextServerId++;
		list(account, "raw").add(serverId + "," + in.get("Utc") + "," + in.get("OriginalSleeps"));
		out.result(0).put("serverId", serverId);
	}

	private synchronized void deleteRaw(Map<String, String> in, Asmx.Answer out) {
		Store.Account account = account(in);
		if (account == null) {
			out.result(2);
			return;
		}
		for (String id : in.get("serverId").split(",")) {
			list(account, "raw").removeIf(row -> row.startsWith(id.trim() + ","));
		}
		out.result(0);
	}

	/** The account's raw sleep, as a JSON array of {serverId, Utc, OriginalSleeps}. */
	private synchronized void getRaw(Map<String, String> in, Asmx.Answer out) {
		Store.Account account = account(in);
		if (account == null) {
			out.result(2);
			return;
		}
		StringBuilder json = new StringBuilder("[");
		for (String row : list(account, "raw")) {
			String[] f = row.split(",", 3);
			json.append(json.length() > 1 ? "," : "").append("{\"serverId\":").append(f[0]).append(",\"Utc\":\"")
					.append(f[1]).append("\",\"OriginalSleeps\":\"").append(f[2]).append("\"}");
		}
		out.result(0).put("jsonOriginalSleeps", json.append("]"));
	}

	/** Keeps each element of the JSON array "records"; answers the server id of the first (the others follow on). */
	private synchronized void addJson(Map<String, String> in, Asmx.Answer out, String kind) {
		Store.Account account = account(in);
		if (account == null) {
			out.result(2);
			return;
		}
		String records = in.get("records").trim();
		int depth = 0, start = -1, firstId = nextServerId;
		for (int i = 0; i < records.length(); i++) {
			char c = records.charAt(i);
			if (c == '{' && depth++ == 0) {
				start = i;
			} else if (c == '}' && --depth == 0) {
				String record = records.substring(start, i + 1);
				list(account, kind).add(record);
				if (kind.equals("sport")) {
					account.stepsUploaded("band " + value(record, "recordTime"), value(record, "recordTime"),
							value(record, "footSteps"));
				}
				nextServerId++;
			}
		}
		out.result(0).put("serverId", firstId);
	}
}
