/*
 * Part of the web-service replacement (see WebServiceReplacement): Cheering.asmx.
 * GetCurrentGroup(id, password) → GetCurrentGroupResult (0; 2 wrong account or password; 4 no running
 * plan), groupIdF, groupName, Pwd: the account's group (all three empty when it has none or on 2/4).
 */
package webservice;

class Cheering extends Asmx {

	Cheering(Store store) {
		super("Cheering", store);
		method("GetCurrentGroup", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			String group = "";
			if (account == null) {
				out.result(2);
			} else if (!account.hasRunningPlan()) {
				out.result(4);
			} else {
				out.result(0);
				group = account.get("group");
			}
			boolean member = group.length() > 0;
			out.put("groupIdF", group).put("groupName", member ? store.setting("group." + group + ".name") : "")
					.put("Pwd", member ? store.setting("group." + group + ".pwd") : "");
		});
	}
}
