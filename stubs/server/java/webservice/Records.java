/*
 * Part of the web-service replacement (see WebServiceReplacement): the measure records that the app
 * uploaded (blood pressure, weight), per account, each under the server id that the add gave it. Ids
 * count up from 1 per kind of record. Access is synchronized: requests arrive on several threads.
 * Tests read what the app sent with Records.named(".asmx name").of(account).
 */
package webservice;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Records {

	private static final Map<String, Records> NAMED = new LinkedHashMap<>();

	private final Map<String, Map<Integer, Map<String, String>>> byAccount = new LinkedHashMap<>();
	private int lastId;

	Records(String name) {
		synchronized (NAMED) {
			NAMED.put(name, this);
		}
	}

	/** The records of that .asmx (e.g. "BloodPreasure") of the replacement started last. */
	public static Records named(String name) {
		WebServiceReplacement.ensureStarted();
		synchronized (NAMED) {
			return NAMED.get(name);
		}
	}

	/** Keeps a new record of the account and returns its server id. */
	synchronized int add(Store.Account account, Map<String, String> fields) {
		lastId++;
		byAccount.computeIfAbsent(account.name, a -> new LinkedHashMap<>()).put(lastId, new LinkedHashMap<>(fields));
		return lastId;
	}

	/** Writes the fields over the account's record of that server id; false when the account has none. */
	synchronized boolean update(Store.Account account, String serverId, Map<String, String> fields) {
		Map<String, String> record = null;
		try {
			record = of(account.name).get(Integer.valueOf(serverId.trim()));
		} catch (RuntimeException e) {
			return false;
		}
		if (record == null) {
			return false;
		}
		record.putAll(fields);
		return true;
	}

	/** The records of the account (lower-case name) by server id, in the order they were added. */
	public synchronized Map<Integer, Map<String, String>> of(String account) {
		return byAccount.computeIfAbsent(account, a -> new LinkedHashMap<>());
	}

	/** The fields of the request that a record keeps (those that were sent). */
	static Map<String, String> fields(Map<String, String> in, String... names) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String name : names) {
			if (in.containsKey(name)) {
				fields.put(name, in.get(name));
			}
		}
		return fields;
	}

	/** Whether every one of the values is a number (a missing one is not). */
	static boolean numbers(Map<String, String> in, String... names) {
		for (String name : names) {
			try {
				Double.parseDouble(in.get(name).trim());
			} catch (RuntimeException e) {
				return false;
			}
		}
		return true;
	}
}
