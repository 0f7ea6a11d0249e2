/*
 * Part of the web-service replacement (see WebServiceReplacement): SP.asmx, the service providers.
 * The providers and their weekly comments come from the seed (sp.<n>.*, spcomment.<n>.*, numbered from 1);
 * which provider each account is with starts from its seed value account.<name>.sp and is kept here as
 * the app applies and cancels. Status 1201 = the account is with that provider, 1200 = it is not.
 * GetServiceProviders_v2(id, password) → GetServiceProviders_v2Result (2 wrong account or password, 4 no
 *   running plan, 0) and serviceProviders: <NewDataSet> with one <GetServiceProviders> (SPID, SPName,
 *   SPServiceLevel, SPDescription, Phone, CustomerID, Status, ProfileImgUrl, OpenReg, Url) per provider of
 *   the account's customer, the account's own provider first.
 * checkSPPermission(username, password) → checkSPPermissionResult: 0 may apply, 1 is already with a
 *   provider (cancel first), 2 wrong account or password.
 * AddSPCustomer(id, password, CustomerID, SPID) → AddSPCustomerResult: 0 the account is now with that
 *   provider; 1 refused (unknown provider, another customer, closed to new members, or already with one).
 * RejectSP(id, password, CustomerID, SPID) → RejectSPResult: 0 the account left it; 1 it was not with it.
 * GetWeekComments(id, password) → GetWeekCommentsResult (2, 4, 0) and comments: <NewDataSet> with one
 *   <GetWeekComments> per comment written to the account, newest first; Abstract is the comment's first
 *   sentence.
 * The providers' pictures (ProfileImgUrl) are the files of stubs/server/pictures, answered to a GET of
 * .../Pictures/<file> by picture(path).
 */
package webservice;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SP extends Asmx {

	static final int MEMBER = 1201;
	static final int NOT_MEMBER = 1200;

	/** Account name → id of the provider it is with ("" none), once the app has touched it. */
	private final Map<String, String> providers = new HashMap<>();

	SP(Store store) {
		super("SP", store);
		method("GetServiceProviders_v2", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			if (session(account, out)) {
				out.result(0).put("serviceProviders", serviceProviders(account));
			}
		});
		method("checkSPPermission", (in, out) -> {
			Store.Account account = store.check(in.get("username"), in.get("password"));
			out.result(account == null ? 2 : provider(account.name).length() > 0 ? 1 : 0);
		});
		method("AddSPCustomer", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			String sp = in.get("SPID");
			if (account == null) {
				out.result(2);
			} else if (setting(sp, "name").length() == 0 || !account.get("customer").equals(setting(sp, "customer"))
					|| !account.get("customer").equals(in.get("CustomerID")) || !Boolean.parseBoolean(setting(sp, "openReg"))
					|| provider(account.name).length() > 0) {
				out.result(1);
			} else {
				join(account.name, sp);
				out.result(0);
			}
		});
		method("RejectSP", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			if (account == null) {
				out.result(2);
			} else if (!provider(account.name).equals(in.get("SPID"))) {
				out.result(1);
			} else {
				join(account.name, "");
				out.result(0);
			}
		});
		method("GetWeekComments", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			if (session(account, out)) {
				out.result(0).put("comments", weekComments(account));
			}
		});
	}

	/** The id of the provider the account is with, "" when none. */
	public synchronized String provider(String account) {
		return providers.computeIfAbsent(account, a -> store.account(a).get("sp"));
	}

	private synchronized void join(String account, String sp) {
		providers.put(account, sp);
	}

	/** Answers 2 or 4 when the account may not be served; true when it may. */
	private static boolean session(Store.Account account, Answer out) {
		if (account == null) {
			out.result(2);
		} else if (!account.hasRunningPlan()) {
			out.result(4);
		}
		return out.result() == null;
	}

	private String setting(String sp, String key) {
		return store.setting("sp." + sp + "." + key);
	}

	private String serviceProviders(Store.Account account) {
		String own = provider(account.name);
		List<String> rows = new ArrayList<>();
		for (int n = 1; setting(String.valueOf(n), "name").length() > 0; n++) {
			String sp = String.valueOf(n);
			if (!account.get("customer").equals(setting(sp, "customer"))) {
				continue;
			}
			StringBuilder row = new StringBuilder("<GetServiceProviders>");
			field(row, "SPID", sp);
			field(row, "SPName", setting(sp, "name"));
			field(row, "SPServiceLevel", setting(sp, "level"));
			field(row, "SPDescription", setting(sp, "description"));
			field(row, "Phone", setting(sp, "phone"));
			field(row, "CustomerID", account.get("customer"));
			field(row, "Status", String.valueOf(sp.equals(own) ? MEMBER : NOT_MEMBER));
			field(row, "ProfileImgUrl", setting(sp, "picture"));
			field(row, "OpenReg", String.valueOf(Boolean.parseBoolean(setting(sp, "openReg"))));
			field(row, "Url", setting(sp, "url"));
			rows.add(sp.equals(own) ? 0 : rows.size(), row.append("</GetServiceProviders>").toString());
		}
		return "<NewDataSet>" + String.join("", rows) + "</NewDataSet>";
	}

	private String weekComments(Store.Account account) {
		List<String[]> comments = new ArrayList<>();
		for (int n = 1; store.setting("spcomment." + n + ".comment").length() > 0; n++) {
			if (account.name.equals(store.setting("spcomment." + n + ".account"))) {
				comments.add(new String[] { store.setting("spcomment." + n + ".date"), String.valueOf(n) });
			}
		}
		comments.sort((a, b) -> b[0].compareTo(a[0]));
		StringBuilder xml = new StringBuilder("<NewDataSet>");
		for (String[] c : comments) {
			String key = "spcomment." + c[1] + ".";
			String sp = store.setting(key + "sp");
			String text = store.setting(key + "comment");
			int end = text.indexOf(". ");
			xml.append("<GetWeekComments>");
			field(xml, "DisplayName", setting(sp, "name"));
			field(xml, "TxDate", store.setting(key + "txDate"));
			field(xml, "CommentDate", c[0]);
			field(xml, "ProfileImgUrl", setting(sp, "picture"));
			field(xml, "Comment", text);
			field(xml, "Abstract", end < 0 ? text : text.substring(0, end + 1));
			field(xml, "Phone", setting(sp, "phone"));
			field(xml, "CommentId", c[1]);
			field(xml, "isNews", flag(key + "isNews"));
			field(xml, "isQA", flag(key + "isQA"));
			field(xml, "NeedFeed", flag(key + "needFeed"));
			xml.append("</GetWeekComments>");
		}
		return xml.append("</NewDataSet>").toString();
	}

	private String flag(String key) {
		return store.setting(key).length() == 0 ? "0" : store.setting(key);
	}

	private static void field(StringBuilder xml, String name, String value) {
		xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	/** The bytes of a provider picture for a GET of .../Pictures/<file>, null for any other path. */
	static byte[] picture(String path) throws IOException {
		if (!path.contains("/Pictures/")) {
			return null;
		}
		Path file = Paths.get("stubs/server/pictures", path.substring(path.lastIndexOf('/') + 1));
		return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}
}
