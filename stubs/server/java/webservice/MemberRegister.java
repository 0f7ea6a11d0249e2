/*
 * Part of the web-service replacement (see WebServiceReplacement): MemberRegister.asmx.
 * SendVerificationEmailV2(userAccount) → SendVerificationEmailV2Result: 0 the activation mail is sent
 * again (counted on the account; no mail leaves this machine), 1 the account is already activated,
 * 5 no such account.
 * CheckUserExist(Username, FirstName, Birthday, code) → CheckUserExistResult 0 (the name is free) or
 * 50 (taken), Message.
 * UploadProfileImageToTemp(pic base64, fileName) → UploadProfileImageToTempResult: the temporary name
 * under which the picture is kept, for TempPhoto of CreateNewUser / UpdateUser ("" when pic is empty).
 * CreateNewUser(Username, FirstName, DisplayName, isMale, isAgreement, Cell, Mail, Password, TempPhoto,
 * Birthday, Add_secCode, code) → CreateNewUserResult 0 (made, not activated yet, of the app's customer
 * 131), 50 the name is taken, 51 the e-mail belongs to another account; Message.
 * GetUserInfo(userAccount, password) → GetUserInfoResult 0 with birthday, Username, FirstName,
 * DisplayName, isMale, Cell, Mail, add_secCode, imgProfileUrl, imgProfileFile; 2 wrong account or password.
 * A GET of imgProfileUrl + imgProfileFile (…/profile/<temporary name>) answers the photo's bytes (photo).
 * UpdateUser(Username, FirstName, DisplayName, isMale, Cell, Mail, Password, TempPhoto, oldPwd, Birthday,
 * Add_sec) → UpdateUserResult 0, 2 (oldPwd is not the password), 51 (e-mail of another account); Message.
 * GetUserInfoBy101GroupMember(CheckCode, FirstName, Birthday) → 0 with isMale and Add_secCode of the seed's
 * member101.<n>.* entry of that name and birthday, else 1.
 * UPMeasureTimesSET(id, password, bpMeasureTimes, bgMeasureTimes) → 0 (kept as measure.bp / measure.bg),
 * 1 a target that is not a whole number (nothing kept), 2 wrong account or password.
 */
package webservice;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

class MemberRegister extends Asmx {

	static final String PROFILE_URL = "http://www.vendor.example/profile/";

	/** Uploaded pictures by temporary name; an account's photo names one of them. */
	private final Map<String, byte[]> temporary = new LinkedHashMap<>();
	private int uploads;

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
		method("CheckUserExist", (in, out) -> {
			boolean taken = store.account(in.get("Username")) != null;
			out.result(taken ? 50 : 0).put("Message", taken ? "The account " + in.get("Username") + " already exists." : "");
		});
		method("UploadProfileImageToTemp", (in, out) -> out.result(keep(in.get("pic"), in.get("fileName"))));
		method("CreateNewUser", (in, out) -> {
			Store.Account other = store.accountByMail(in.get("Mail"));
			Store.Account account = other == null ? store.add(in.get("Username")) : null;
			if (other != null) {
				out.result(51).put("Message", "The e-mail " + in.get("Mail") + " belongs to another account.");
				return;
			} else if (account == null) {
				out.result(50).put("Message", "The account " + in.get("Username") + " already exists.");
				return;
			}
			account.set("password", in.get("Password"));
			account.set("activated", "false");
			account.set("customer", "131");
			profile(account, in, "Add_secCode");
			out.result(0).put("Message", "");
		});
		method("GetUserInfo", (in, out) -> {
			Store.Account a = store.check(in.get("userAccount"), in.get("password"));
			if (a == null) {
				out.result(2);
				return;
			}
			out.result(0).put("birthday", a.get("birthday").length() > 0 ? a.get("birthday") + "T00:00:00" : "").put("Username", a.name)
					.put("FirstName", a.get("name")).put("DisplayName", a.get("nickname"))
					.put("isMale", String.valueOf("1".equals(a.get("gender")))).put("Cell", a.get("phone"))
					.put("Mail", a.get("mail")).put("add_secCode", a.get("area"))
					.put("imgProfileUrl", a.get("photo").length() > 0 ? PROFILE_URL : "").put("imgProfileFile", a.get("photo"));
		});
		method("UpdateUser", (in, out) -> {
			Store.Account a = store.check(in.get("Username"), in.get("oldPwd"));
			Store.Account other = store.accountByMail(in.get("Mail"));
			if (a == null) {
				out.result(2).put("Message", "The password is not right.");
			} else if (other != null && other != a) {
				out.result(51).put("Message", "The e-mail " + in.get("Mail") + " belongs to another account.");
			} else {
				if (in.get("Password") != null && in.get("Password").length() > 0) {
					a.set("password", in.get("Password"));
				}
				profile(a, in, "Add_sec");
				out.result(0).put("Message", "");
			}
		});
		method("GetUserInfoBy101GroupMember", (in, out) -> {
			String birthday = in.get("Birthday") == null ? "" : in.get("Birthday");
			for (int n = 1; store.setting("member101." + n + ".name").length() > 0; n++) {
				String member = "member101." + n + ".";
				if (store.setting(member + "name").equals(in.get("FirstName"))
						&& birthday.startsWith(store.setting(member + "birthday"))) {
					out.result(0).put("isMale", store.setting(member + "isMale")).put("Add_secCode", store.setting(member + "area"));
					return;
				}
			}
			out.result(1);
		});
		method("UPMeasureTimesSET", (in, out) -> {
			Store.Account a = store.check(in.get("id"), in.get("password"));
			if (a == null) {
				out.result(2);
				return;
			}
			try {
				Integer.parseInt(in.get("bpMeasureTimes"));
				Integer.parseInt(in.get("bgMeasureTimes"));
			} catch (RuntimeException e) {
				out.result(1);
				return;
			}
			a.set("measure.bp", in.get("bpMeasureTimes"));
			a.set("measure.bg", in.get("bgMeasureTimes"));
			out.result(0);
		});
	}

	/** The profile fields that CreateNewUser and UpdateUser send, kept on the account. */
	private void profile(Store.Account a, Map<String, String> in, String areaField) {
		a.set("name", in.get("FirstName"));
		a.set("nickname", in.get("DisplayName"));
		a.set("gender", Boolean.parseBoolean(in.get("isMale")) ? "1" : "0");
		a.set("phone", in.get("Cell"));
		a.set("mail", in.get("Mail"));
		String birthday = in.get("Birthday");
		a.set("birthday", birthday != null && birthday.length() >= 10 ? birthday.substring(0, 10) : "");
		a.set("area", in.get(areaField));
		synchronized (temporary) {
			String photo = in.get("TempPhoto");
			if (photo != null && temporary.containsKey(photo)) {
				a.set("photo", photo);
			}
		}
	}

	/** The bytes of an uploaded photo for a GET of .../profile/<temporary name>, null for any other path. */
	byte[] photo(String path) {
		if (!path.startsWith("/profile/")) {
			return null;
		}
		synchronized (temporary) {
			return temporary.get(path.substring(path.lastIndexOf('/') + 1));
		}
	}

	private String keep(String pic, String fileName) {
		if (pic == null || pic.length() == 0) {
			return "";
		}
		synchronized (temporary) {
			String name = "temp" + (++uploads) + "_" + fileName;
			temporary.put(name, Base64.getMimeDecoder().decode(pic));
			return name;
		}
	}
}
