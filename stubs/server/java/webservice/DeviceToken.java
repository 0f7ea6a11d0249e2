/*
 * Part of the web-service replacement (see WebServiceReplacement): the push-token services,
 * AndroidDeviceToken.asmx (GCM tokens) and aNDROIDpndEVICEtOKEN.asmx (androidpn tokens), one instance each.
 * UpdateToken(id, password, token) → UpdateTokenResult: 0 the token is kept for the account, 1 no token,
 * 2 wrong account or password. DeleteToken(id, password, token) → DeleteTokenResult: 0 the account no
 * longer has that token, 2 wrong account or password.
 */
package webservice;

class DeviceToken extends Asmx {

	DeviceToken(String name, final String kind, Store store) {
		super(name, store);
		method("UpdateToken", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			String token = in.get("token") == null ? "" : in.get("token").trim();
			if (account == null) {
				out.result(2);
			} else if (token.length() == 0) {
				out.result(1);
			} else {
				account.addToken(kind, token);
				out.result(0);
			}
		});
		method("DeleteToken", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			if (account == null) {
				out.result(2);
			} else {
				account.removeToken(kind, in.get("token") == null ? "" : in.get("token").trim());
				out.result(0);
			}
		});
	}
}
