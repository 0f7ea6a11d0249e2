/*
 * Part of the web-service replacement (see WebServiceReplacement): NurseService.asmx.
 * SendQuestion(id, password, question) → SendQuestionResult: 0 the question is kept for the provider the
 * account is with (SP.asmx), 1 the account is with no provider or the question is empty, 2 wrong account or
 * password.
 */
package webservice;

import java.util.ArrayList;
import java.util.List;

public class NurseService extends Asmx {

	private final SP sp;
	/** "<provider id> <account>: <question>", in the order they came. */
	private final List<String> questions = new ArrayList<>();

	NurseService(SP sp, Store store) {
		super("NurseService", store);
		this.sp = sp;
		method("SendQuestion", (in, out) -> {
			Store.Account account = store.check(in.get("id"), in.get("password"));
			String question = in.get("question") == null ? "" : in.get("question").trim();
			if (account == null) {
				out.result(2);
			} else if (sp.provider(account.name).length() == 0 || question.length() == 0) {
				out.result(1);
			} else {
				keep(sp.provider(account.name) + " " + account.name + ": " + question);
				out.result(0);
			}
		});
	}

	private synchronized void keep(String question) {
		questions.add(question);
	}

	/** The questions kept so far, as "<provider id> <account>: <question>". */
	public synchronized List<String> questions() {
		return new ArrayList<>(questions);
	}
}
