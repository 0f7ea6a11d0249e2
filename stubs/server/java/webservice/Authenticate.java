/*
 * Part of the web-service replacement (see WebServiceReplacement): Authenticate.asmx.
 * LoginByCustomerV3(id, password, CustomerID) → LoginByCustomerV3Result:
 * 5 no such account, 2 wrong password, 4 not activated, 6 the account belongs to another customer's app,
 * 3 logged in without a running plan, 0 logged in.
 * GetAccountAndPasswordByEmail(email) → GetAccountAndPasswordByEmailResult: 0 the account and password
 * of the account with that e-mail are mailed to it (counted on the account; no mail leaves this
 * machine), 5 no account has that e-mail.
 */
package webservice;

class Authenticate extends Asmx {

	Authenticate(Store store) {
		super("Authenticate", store);
		method("LoginByCustomerV3", (in, out) -> out.result(login(in.get("id"), in.get("password"), in.get("CustomerID"))));
		method("GetAccountAndPasswordByEmail", (in, out) -> {
			Store.Account account = store.accountByMail(in.get("email"));
			if (account != null) {
				account.set("recoveryMails", String.valueOf(account.get("recoveryMails").length() > 0
						? Integer.parseInt(account.get("recoveryMails")) + 1 : 1));
			}
			out.result(account == null ? 5 : 0);
		});
	}

	private int login(String id, String password, String customer) {
		Store.Account account = store.account(id);
		if (account == null) {
			return 5;
		} else if (!account.get("password").equals(password)) {
			return 2;
		} else if (!account.activated()) {
			return 4;
		} else if (customer == null || !account.get("customer").equals(customer.trim())) {
			return 6;
		}
		return account.hasRunningPlan() ? 0 : 3;
	}
}
