/*
 * Part of the web-service replacement (see WebServiceReplacement): MemberRegister.asmx.
 * SendVerificationEmailV2(userAccount) → SendVerificationEmailV2Result: 0 the activation mail is sent
 * again (counted on the account; no mail leaves this machine), 1 the account is already activated,
 * 5 no such account.
 */
package webservice;

class MemberRegister extends Asmx {

	MemberRegister(Store store) {
		super("MemberRegister", store);
		method("SendVerificationEmailV2", (in, out) -> {
			Store.Account account = store.account(in.get("userAccount"));
			if (account == null) {
				out.result(5);
			} else if (account.activated()) {
				out.result(1);
			} else {
				account.mailSent();
				out.result(0);
			}
		});
	}
}
