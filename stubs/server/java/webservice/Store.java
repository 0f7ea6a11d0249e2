/*
 * Part of the web-service replacement (see WebServiceReplacement): what the web service knows. It starts
 * from the seed file (stubs/server/accounts.properties, described at its top) and keeps in memory what
 * the app sends (push tokens, activation mails asked for; later areas add their records here), so every
 * answer is computed from stored data. Access is synchronized: requests arrive on several threads.
 */
package webservice;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Store {

	/** One account: its seed values (password, plan.*, begin.*, …) and what the app sent for it. */
	public static final class Account {
		private static final Map<String, String> DEFAULT_MEAL_WINDOWS = Map.of("forbidden", "21:00-05:00",
				"breakfast", "05:00-10:00", "lunch", "11:00-14:00", "dinner", "17:00-20:00");

		public final String name;
		private final Map<String, String> values = new LinkedHashMap<>();
		private final Map<String, Set<String>> tokens = new LinkedHashMap<>();
		/** The steps that the app uploaded, by upload (a band record's time, a sport record's id): { day, steps }. */
		private final Map<String, String[]> uploadedSteps = new LinkedHashMap<>();
		private int mailsSent;

		Account(String name) {
			this.name = name;
		}

		/** The seed value, "" when the seed has none. */
		public String get(String key) {
			String value = values.get(key);
			return value == null ? "" : value;
		}

		public boolean activated() {
			return Boolean.parseBoolean(get("activated"));
		}

		/**
		 * The plan's window "HH:mm-HH:mm" of a meal (breakfast, lunch, dinner; forbidden: no meals), the same
		 * for Plan.asmx and Diet.asmx; a plan without one has the app's default (DatabaseHelper.resetMealLimit).
		 */
		public String mealWindow(String meal) {
			String window = get("plan." + meal);
			return window.length() > 0 ? window : DEFAULT_MEAL_WINDOWS.get(meal);
		}

		/** Whether the account has a plan whose end day has not passed. */
		public boolean hasRunningPlan() {
			return get("plan.id").length() > 0 && !LocalDate.parse(get("plan.end")).isBefore(LocalDate.now());
		}

		/** The push tokens of one kind ("gcm", "androidpn") that the app uploaded and did not delete. */
		public synchronized Set<String> tokens(String kind) {
			return new LinkedHashSet<>(tokens.computeIfAbsent(kind, k -> new LinkedHashSet<>()));
		}

		synchronized void addToken(String kind, String token) {
			tokens.computeIfAbsent(kind, k -> new LinkedHashSet<>()).add(token);
		}

		synchronized void removeToken(String kind, String token) {
			tokens.computeIfAbsent(kind, k -> new LinkedHashSet<>()).remove(token);
		}

		/** How many activation mails were asked for. */
		public synchronized int mailsSent() {
			return mailsSent;
		}

		synchronized void mailSent() {
			mailsSent++;
		}

		/** Keeps the steps of an upload on the day of its time ("yyyy-MM-dd…"); the same upload again replaces them. */
		synchronized void stepsUploaded(String upload, String time, String steps) {
			uploadedSteps.put(upload, new String[] { time.substring(0, 10), steps });
		}

		/** The steps uploaded for that day. */
		public synchronized int uploadedSteps(LocalDate day) {
			int sum = 0;
			for (String[] upload : uploadedSteps.values()) {
				sum += upload[0].equals(day.toString()) ? Integer.parseInt(upload[1]) : 0;
			}
			return sum;
		}

		/** Forgets the uploaded steps (a test starts from the seed's). */
		public synchronized void forgetUploadedSteps() {
			uploadedSteps.clear();
		}

		/** Sets a value as the app sent it (registration, profile changes, measuring targets). */
		synchronized void set(String key, String value) {
			values.put(key, value == null ? "" : value);
		}
	}

	private final Properties seed;
	private final Map<String, Account> accounts = new LinkedHashMap<>();

	Store(Properties seed) {
		this.seed = seed;
		for (String key : seed.stringPropertyNames()) {
			int dot = key.indexOf('.', "account.".length());
			if (key.startsWith("account.") && dot > 0) {
				String name = key.substring("account.".length(), dot).toLowerCase(Locale.ROOT);
				accounts.computeIfAbsent(name, Account::new).values.put(key.substring(dot + 1), seed.getProperty(key));
			}
		}
	}

	/** Reads the seed file: system property webservice.seed, else stubs/server/accounts.properties. */
	static Store load() throws IOException {
		Path file = Paths.get(System.getProperty("webservice.seed", "stubs/server/accounts.properties"));
		Properties seed = new Properties();
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			seed.load(in);
		}
		return new Store(seed);
	}

	/** A seed setting outside the accounts (shop.url, group.<id>.name, …), "" when absent. */
	public synchronized String setting(String key) {
		return seed.getProperty(key, "").trim();
	}

	/** The account of that login name (any case), or null. */
	public synchronized Account account(String name) {
		return name == null ? null : accounts.get(name.toLowerCase(Locale.ROOT));
	}

	/** Every account, in no set order (the cheering groups list their members from it). */
	public synchronized List<Account> accounts() {
		return new ArrayList<>(accounts.values());
	}

	/** The account when name and password match it, else null: the check of every id/password method. */
	public synchronized Account check(String name, String password) {
		Account account = account(name);
		return account != null && account.get("password").equals(password) ? account : null;
	}

	/** Adds an account that the app registered; null when the name is taken. */
	synchronized Account add(String name) {
		String key = name.toLowerCase(Locale.ROOT);
		if (accounts.containsKey(key)) {
			return null;
		}
		Account account = new Account(key);
		accounts.put(key, account);
		return account;
	}

	/** The account that has this e-mail address (any case), or null. */
	public synchronized Account accountByMail(String mail) {
		for (Account account : accounts.values()) {
			if (mail != null && mail.trim().length() > 0 && account.get("mail").equalsIgnoreCase(mail.trim())) {
				return account;
			}
		}
		return null;
	}
}
