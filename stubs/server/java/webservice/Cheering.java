/*
 * Part of the web-service replacement (see WebServiceReplacement): Cheering.asmx, the cheering groups.
 * It keeps the groups and who is in which (seed: group.<id>.name, .pwd and account.<name>.group; a
 * member is in one group at a time), the messages of each group with their replies and marks (seed:
 * cheering.message.<n>), and computes the partners' figures and the step ranking from the seed accounts
 * (plan start, weights, steps, measuring days; see accounts.properties) and the steps uploaded since
 * (Store.Account.uploadedSteps: the band's sport records, Sport.asmx AddRecord / UpdateRecord). Every
 * method checks id and password first and answers 2 when they are wrong. Times are local,
 * "yyyy-MM-ddTHH:mm:ss.SSS".
 *
 * GetCurrentGroup(id, password) → result (0; 4 no running plan), groupIdF, groupName, Pwd (all three
 *   empty without a group, or on 2/4)
 * JoinGroupV2(id, password, groupIdF, groupPwd) → 0 (a group before is left), 3 no such group or wrong password
 * CreateGroupV2(id, password, groupName, groupPwd) → 0 with the new groupIdF (joined), 3 name or password empty
 * QuitGroup(id, password) → 0 left, 1 in no group
 * GetFriends(id, password) → result, replayList <NewDataSet><Friends>…: the members of my group
 *   (ProfileImgUrl: the seed's account.<name>.picture, empty without one)
 * GetMessage(id, password, messId, topN, pageIndex) → result, messageList <NewDataSet><Message>…: my
 *   group's messages, newest first, page pageIndex of topN (messId > 0: that message only)
 * GetMessageListByGroupIdV2(id, password, groupIdF (comma list), messId, topN, pageIndex, LastUpdated)
 *   → result, LastUpdate (the latest change of those groups), messageList: the messages written, replied
 *   to or marked after LastUpdated (all when it is empty)
 * GetMessageReplayV2(id, password, messId, LastUpdated) → result (3 no such message), LastUpdate,
 *   replayList <NewDataSet><MessageReplay>…: the replies written after LastUpdated
 * UploadMessageByGroupIdList(id, password, message, groupIdFList (comma list; empty: my group)),
 *   UploadMessageReplay(id, password, messId, message), UploadCommand(id, password, messId, markType:
 *   40 good, 41 other, 42 bad; once per member and kind) → 0, 3 empty text, unknown message or group
 * GetStepRank(id, password, groupIdF, startDate, endDate (yyyy/MM/dd)) → result, LastUpdate, jsonRank
 *   [{"Username", "Steps" (text), "JoinState" ("Y")}]: the members' steps in that period, most first
 */
package webservice;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Cheering extends Asmx {

	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

	private static final class Reply {
		String sender;
		String text;
		String created;
	}

	private static final class Message {
		int id;
		String group;
		String sender;
		String text;
		String created;
		String changed;
		final Map<String, Set<String>> marks = new LinkedHashMap<>();
		final List<Reply> replies = new ArrayList<>();
	}

	/** Group id → name and password; member → group id. */
	private final Map<String, String[]> groups = new LinkedHashMap<>();
	private final Map<String, String> groupOf = new LinkedHashMap<>();
	private final List<Message> messages = new ArrayList<>();
	private LocalDateTime lastStamp;

	Cheering(Store store) {
		super("Cheering", store);
		for (Store.Account account : store.accounts()) {
			String group = account.get("group");
			if (group.length() > 0) {
				groupOf.put(account.name, group);
				groups.put(group, new String[] { store.setting("group." + group + ".name"), store.setting("group." + group + ".pwd") });
			}
		}
		for (int n = 1; store.setting("cheering.message." + n).length() > 0; n++) {
			String[] seed = store.setting("cheering.message." + n).split("\\|", 4);
			Message m = post(seed[0], seed[1], seed[3]);
			m.created = LocalDateTime.now().minusMinutes(Long.parseLong(seed[2])).format(STAMP);
		}
		method("GetCurrentGroup", (in, out) -> currentGroup(store.check(in.get("id"), in.get("password")), out));
		member("JoinGroupV2", (me, in, out) -> {
			String[] group = groups.get(text(in.get("groupIdF")));
			if (group == null || !group[1].equals(text(in.get("groupPwd")))) {
				out.result(3);
			} else {
				groupOf.put(me.name, text(in.get("groupIdF")));
				out.result(0);
			}
		});
		member("CreateGroupV2", (me, in, out) -> {
			if (text(in.get("groupName")).length() == 0 || text(in.get("groupPwd")).length() == 0) {
				out.result(3);
				return;
			}
			int id = 1;
			for (String g : groups.keySet()) {
				id = Math.max(id, Integer.parseInt(g) + 1);
			}
			groups.put(String.valueOf(id), new String[] { text(in.get("groupName")), text(in.get("groupPwd")) });
			groupOf.put(me.name, String.valueOf(id));
			out.result(0).put("groupIdF", id);
		});
		member("QuitGroup", (me, in, out) -> out.result(groupOf.remove(me.name) != null ? 0 : 1));
		member("GetFriends", (me, in, out) -> {
			StringBuilder xml = new StringBuilder("<NewDataSet>");
			for (Store.Account a : members(group(me.name))) {
				friend(xml, a);
			}
			out.result(0).put("replayList", xml.append("</NewDataSet>").toString());
		});
		member("GetMessage", (me, in, out) -> {
			List<Message> list = new ArrayList<>();
			for (Message m : messages) {
				if (m.group.equals(group(me.name)) && (number(in.get("messId")) <= 0 || m.id == number(in.get("messId")))) {
					list.add(m);
				}
			}
			out.result(0).put("messageList", messageList(me.name, list, in, true));
		});
		member("GetMessageListByGroupIdV2", (me, in, out) -> {
			Set<String> wanted = new LinkedHashSet<>(List.of(text(in.get("groupIdF")).split(",")));
			String since = text(in.get("LastUpdated"));
			String latest = since;
			List<Message> list = new ArrayList<>();
			for (Message m : messages) {
				if (wanted.contains(m.group)) {
					latest = m.changed.compareTo(latest) > 0 ? m.changed : latest;
					if (m.changed.compareTo(since) > 0 && (number(in.get("messId")) <= 0 || m.id == number(in.get("messId")))) {
						list.add(m);
					}
				}
			}
			out.result(0).put("LastUpdate", latest).put("messageList", messageList(me.name, list, in, false));
		});
		member("GetMessageReplayV2", (me, in, out) -> {
			Message m = message(in.get("messId"));
			if (m == null) {
				out.result(3);
				return;
			}
			String since = text(in.get("LastUpdated"));
			String latest = since;
			StringBuilder xml = new StringBuilder("<NewDataSet>");
			for (Reply r : m.replies) {
				if (r.created.compareTo(since) > 0) {
					latest = r.created;
					xml.append("<MessageReplay>");
					field(xml, "SenderName", r.sender);
					field(xml, "Message", r.text);
					field(xml, "CreateDate", r.created);
					xml.append("</MessageReplay>");
				}
			}
			out.result(0).put("LastUpdate", latest).put("replayList", latest.equals(since) ? "" : xml.append("</NewDataSet>").toString());
		});
		member("UploadMessageByGroupIdList", (me, in, out) -> {
			String list = text(in.get("groupIdFList")).length() > 0 ? text(in.get("groupIdFList")) : group(me.name);
			if (text(in.get("message")).trim().length() == 0 || list.length() == 0) {
				out.result(3);
				return;
			}
			for (String group : list.split(",")) {
				if (!groups.containsKey(group.trim())) {
					out.result(3);
					return;
				}
			}
			for (String group : list.split(",")) {
				post(group.trim(), me.name, in.get("message"));
			}
			out.result(0);
		});
		member("UploadMessageReplay", (me, in, out) -> {
			Message m = message(in.get("messId"));
			if (m == null || text(in.get("message")).trim().length() == 0) {
				out.result(3);
				return;
			}
			Reply r = new Reply();
			r.sender = me.name;
			r.text = in.get("message");
			r.created = stamp();
			m.replies.add(r);
			m.changed = r.created;
			out.result(0);
		});
		member("UploadCommand", (me, in, out) -> {
			Message m = message(in.get("messId"));
			String kind = text(in.get("markType"));
			if (m == null || !(kind.equals("40") || kind.equals("41") || kind.equals("42"))) {
				out.result(3);
				return;
			}
			if (m.marks.computeIfAbsent(kind, k -> new LinkedHashSet<>()).add(me.name)) {
				m.changed = stamp();
			}
			out.result(0);
		});
		member("GetStepRank", (me, in, out) -> {
			LocalDate start = day(in.get("startDate"));
			LocalDate end = day(in.get("endDate"));
			List<Store.Account> ranked = members(text(in.get("groupIdF")));
			Map<String, Integer> steps = new LinkedHashMap<>();
			for (Store.Account a : ranked) {
				int sum = 0;
				for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
					sum += steps(a, d);
				}
				steps.put(a.name, sum);
			}
			ranked.sort(Comparator.comparing((Store.Account a) -> -steps.get(a.name)).thenComparing(a -> a.name));
			StringBuilder json = new StringBuilder("[");
			for (Store.Account a : ranked) {
				json.append(json.length() > 1 ? "," : "").append("{\"Username\":\"").append(a.name).append("\",\"Steps\":\"")
						.append(steps.get(a.name)).append("\",\"JoinState\":\"Y\"}");
			}
			out.result(0).put("LastUpdate", stamp()).put("jsonRank", json.append("]").toString());
		});
	}

	/** GetCurrentGroup: the login relies on it too. */
	private synchronized void currentGroup(Store.Account account, Answer out) {
		String group = "";
		if (account == null) {
			out.result(2);
		} else if (!account.hasRunningPlan()) {
			out.result(4);
		} else {
			out.result(0);
			group = group(account.name);
		}
		boolean member = group.length() > 0;
		out.put("groupIdF", group).put("groupName", member ? groups.get(group)[0] : "")
				.put("Pwd", member ? groups.get(group)[1] : "");
	}

	interface MemberMethod {
		void answer(Store.Account me, Map<String, String> in, Answer out);
	}

	/** A method for a checked account (2 otherwise), run with this service's data locked. */
	private void member(String name, MemberMethod body) {
		method(name, (in, out) -> {
			Store.Account me = store.check(in.get("id"), in.get("password"));
			synchronized (this) {
				if (me == null) {
					out.result(2);
				} else {
					body.answer(me, in, out);
				}
			}
		});
	}

	private synchronized String group(String member) {
		String group = groupOf.get(member);
		return group == null ? "" : group;
	}

	private List<Store.Account> members(String group) {
		List<Store.Account> list = new ArrayList<>();
		for (Store.Account a : store.accounts()) {
			if (group.length() > 0 && group.equals(groupOf.get(a.name))) {
				list.add(a);
			}
		}
		list.sort(Comparator.comparing(a -> a.name));
		return list;
	}

	/** A new stamp, later than every one before. */
	private String stamp() {
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS);
		lastStamp = lastStamp != null && !now.isAfter(lastStamp) ? lastStamp.plus(1, ChronoUnit.MILLIS) : now;
		return lastStamp.format(STAMP);
	}

	private Message post(String group, String sender, String text) {
		Message m = new Message();
		m.id = messages.size() + 1;
		m.group = group;
		m.sender = sender;
		m.text = text;
		m.created = stamp();
		m.changed = m.created;
		messages.add(m);
		return m;
	}

	private Message message(String id) {
		int n = number(id);
		return n >= 1 && n <= messages.size() ? messages.get(n - 1) : null;
	}

	/** Newest first, page pageIndex of topN. */
	private String messageList(String me, List<Message> list, Map<String, String> in, boolean withPicture) {
		int topN = number(in.get("topN")) > 0 ? number(in.get("topN")) : list.size();
		int skip = Math.max(number(in.get("pageIndex")) - 1, 0) * topN;
		StringBuilder xml = new StringBuilder("<NewDataSet>");
		for (int i = list.size() - 1 - skip, n = 0; i >= 0 && n < topN; i--, n++) {
			Message m = list.get(i);
			xml.append("<Message>");
			field(xml, "MessId", m.id);
			field(xml, "SenderName", m.sender);
			field(xml, "haveDays", haveDays(store.account(m.sender)));
			field(xml, "Message", m.text);
			if (withPicture) {
				field(xml, "ProfileImgUrl", "");
			}
			field(xml, "CreateDate", m.created);
			field(xml, "Flag", m.sender.equals(me) ? 1 : 0);
			for (int k = 0; k < 3; k++) {
				field(xml, "HaveMark" + (k + 1), m.marks.getOrDefault(String.valueOf(40 + k), Set.of()).contains(me) ? 1 : 0);
			}
			for (int k = 0; k < 3; k++) {
				field(xml, "Mark" + (k + 1) + "Count", m.marks.getOrDefault(String.valueOf(40 + k), Set.of()).size());
			}
			field(xml, "ReplayCount", m.replies.size());
			xml.append("</Message>");
		}
		return list.isEmpty() ? "" : xml.append("</NewDataSet>").toString();
	}

	/** A partner's row: days in the plan, weights, and this week's (Monday on) steps and measuring rates. */
	private static void friend(StringBuilder xml, Store.Account a) {
		LocalDate today = LocalDate.now();
		int weekDays = today.getDayOfWeek().getValue();
		float first = decimal(a.get("begin.weight"));
		float target = decimal(a.get("target.weight"));
		float last = a.get("last.weight").length() > 0 ? decimal(a.get("last.weight")) : first;
		float goal = decimal(a.get("stepGoal"));
		int weekSteps = 0;
		for (int d = 0; d < weekDays; d++) {
			weekSteps += steps(a, today.minusDays(d));
		}
		xml.append("<Friends>");
		field(xml, "UserId", Math.abs(a.name.hashCode() % 100000));
		field(xml, "Username", a.name);
		field(xml, "ProfileImgUrl", a.get("picture"));
		field(xml, "haveDays", haveDays(a));
		field(xml, "FirstWeight", first);
		field(xml, "TargetWeight", target);
		field(xml, "LastWeight", last);
		field(xml, "Reduction", first - last);
		field(xml, "ReachedRate", first != target ? (first - last) / (first - target) : 0f);
		field(xml, "todaySteps", steps(a, today));
		field(xml, "todayStepsReachedRate", goal > 0 ? steps(a, today) / goal : -1f);
		field(xml, "weekSteps", weekSteps);
		field(xml, "weekStepsReachedRate", goal > 0 ? weekSteps / (goal * weekDays) : -1f);
		field(xml, "bpReachedRate", measuredDays(a, "bpDays", weekDays) / (float) weekDays);
		field(xml, "bgReachedRate", measuredDays(a, "bgDays", weekDays) / (float) weekDays);
		xml.append("</Friends>");
	}

	/** Days in the plan: the seed's haveDays as it stands (a test's account may give one the app cannot read), else from plan.start. */
	private static Object haveDays(Store.Account a) {
		if (a != null && a.get("haveDays").length() > 0) {
			return a.get("haveDays");
		}
		return a == null || a.get("plan.start").length() == 0 ? 0
				: ChronoUnit.DAYS.between(LocalDate.parse(a.get("plan.start")), LocalDate.now()) + 1;
	}

	/** The steps of a day: the seed's "days ago:steps" list (uploads made before) and those uploaded since. */
	private static int steps(Store.Account a, LocalDate day) {
		long ago = ChronoUnit.DAYS.between(day, LocalDate.now());
		for (String entry : a.get("steps").split(",")) {
			String[] pair = entry.trim().split(":");
			if (pair.length == 2 && Long.parseLong(pair[0]) == ago) {
				return Integer.parseInt(pair[1]) + a.uploadedSteps(day);
			}
		}
		return a.uploadedSteps(day);
	}

	/** How many of the last `days` days (today included) the seed's "days ago" list names. */
	private static int measuredDays(Store.Account a, String key, int days) {
		int n = 0;
		for (String ago : a.get(key).split(",")) {
			n += ago.trim().length() > 0 && Integer.parseInt(ago.trim()) < days ? 1 : 0;
		}
		return n;
	}

	private static LocalDate day(String text) {
		return LocalDate.parse(text(text).trim().replace('/', '-').substring(0, 10));
	}

	private static void field(StringBuilder xml, String name, Object value) {
		xml.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(text(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static float decimal(String value) {
		return value.length() == 0 ? 0f : Float.parseFloat(value);
	}
}
