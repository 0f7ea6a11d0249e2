/*
 * Part of the web-service replacement (see WebServiceReplacement): Authenticate.asmx.
 * LoginByCustomerV3(id, password, CustomerID) → LoginByCustomerV3Result:
 * 5 no such account, 2 wrong password, 4 not activated, 6 the account belongs to another customer's app,
 * 3 logged in without a running plan, 0 logged in.
 */
package webservice;

class Authenticate extends Asmx {

	Authenticate(Store store) {
		super("Authenticate", store);
		method("LoginByCustomerV3", (in, out) -> out.result(login(in.get("id"), in.get("password"), in.get("CustomerID"))));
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
