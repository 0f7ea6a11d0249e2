/*
 * Carries a member's profile between screens as a Parcelable and turns two of its values into the
 * forms the web service wants. The public constructor fills the twelve register fields;
 * OldPassword, the notice phones and the two blood-sugar flags can only be set through setters,
 * starting at "" and 0. getAreaID maps the area name to its section code by its position in AREAS,
 * and getBirDayforWS reshapes the birthday. The Parcel constructor and writeToParcel copy all
 * seventeen fields in one shared order.
 */
package com.zendarel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member's profile as the register and account screens send it to MemberRegister.asmx:
 * account, password, name, nickname, gender ("true" = male), birthday "yyyy/MM/dd", phone,
 * e-mail, area (a name of getAreaArray()), profile image, agreement ("true"/"false") and the
 * serial number. The concern list adds two notice phones and the two blood-sugar notice flags
 * (1 = on).
 */
public class MemberData implements Parcelable {

	/** Area section codes start at this number; code - AREA_CODE_BASE indexes getAreaArray(). */
	public static final int AREA_CODE_BASE = 1400;

	/**
	 * Position in this array is the section code minus AREA_CODE_BASE, so reordering or inserting
	 * names changes the code for every area after that point. New areas keep existing codes only
	 * when appended at the end.
	 */
	private static final String[] AREAS = { "Taipei City", "New Taipei City", "Keelung City",
			"Taoyuan City", "Hsinchu City", "Hsinchu County", "Miaoli County", "Taichung City",
			"Changhua County", "Nantou County", "Yunlin County", "Chiayi City", "Chiayi County",
			"Tainan City", "Kaohsiung City", "Pingtung County", "Yilan County", "Hualien County",
			"Taitung County", "Penghu County", "Kinmen County", "Lienchiang County", "Overseas" };

	/**
	 * String fields default to "", so getters give an empty string rather than null unless a null
	 * is passed to a setter or comes back from a Parcel.
	 */
	private String Account = "";
	private String Password = "";
	private String Name = "";
	private String Nickname = "";
	private String Gender = "";
	private String BirDay = "";
	private String Phone = "";
	private String Email = "";
	private String Area = "";
	private String ProfileImg = "";
	private String Agreement = "";
	private String SerialNumber = "";
	private String OldPassword = "";
	private String NoticePhone_1 = "";
	private String NoticePhone_2 = "";
	private int BsHighFlag;
	private int BsMeasureFlag;

	public MemberData(String account, String password, String name, String nickname,
			String gender, String birDay, String phone, String email,
			String area, String profileImg, String agreement, String serialNumber) {
		this.Account = account;
		this.Password = password;
		this.Name = name;
		this.Nickname = nickname;
		this.Gender = gender;
		this.BirDay = birDay;
		this.Phone = phone;
		this.Email = email;
		this.Area = area;
		this.ProfileImg = profileImg;
		this.Agreement = agreement;
		this.SerialNumber = serialNumber;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: fifteen strings, then the two int flags.
	 * The two methods must change together.
	 */
	protected MemberData(Parcel in) {
		Account = in.readString();
		Password = in.readString();
		Name = in.readString();
		Nickname = in.readString();
		Gender = in.readString();
		BirDay = in.readString();
		Phone = in.readString();
		Email = in.readString();
		Area = in.readString();
		ProfileImg = in.readString();
		Agreement = in.readString();
		SerialNumber = in.readString();
		OldPassword = in.readString();
		NoticePhone_1 = in.readString();
		NoticePhone_2 = in.readString();
		BsHighFlag = in.readInt();
		BsMeasureFlag = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Account);
		dest.writeString(Password);
		dest.writeString(Name);
		dest.writeString(Nickname);
		dest.writeString(Gender);
		dest.writeString(BirDay);
		dest.writeString(Phone);
		dest.writeString(Email);
		dest.writeString(Area);
		dest.writeString(ProfileImg);
		dest.writeString(Agreement);
		dest.writeString(SerialNumber);
		dest.writeString(OldPassword);
		dest.writeString(NoticePhone_1);
		dest.writeString(NoticePhone_2);
		dest.writeInt(BsHighFlag);
		dest.writeInt(BsMeasureFlag);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<MemberData> CREATOR = new Parcelable.Creator<MemberData>() {
		public MemberData createFromParcel(Parcel in) {
			return new MemberData(in);
		}

		public MemberData[] newArray(int size) {
			return new MemberData[size];
		}
	};

	/** Area names, indexed by section code - 1400. */
	public static String[] getAreaArray() {
		// Returns a copy, so a caller that edits the array cannot change the codes getAreaID
		// computes.
		return AREAS.clone();
	}

	/** Section code of the area ("1400" and up), or "" when the area is not in the list. */
	public String getAreaID() {
		// Linear, case-sensitive match on the whole name. "Taoyuan City" sits at index 3 and
		// yields "1403", while "taoyuan city" or a null Area matches nothing and gives "".
		for (int i = 0; i < AREAS.length; i++) {
			if (AREAS[i].equals(Area)) {
				return String.valueOf(AREA_CODE_BASE + i);
			}
		}
		return "";
	}

	/** Birthday as the web service takes it, "yyyy-MM-ddT00:00:00", or "" when unknown. */
	public String getBirDayforWS() {
		// Needs at least ten characters and uses only the first ten, so a value like "yyyy/MM/dd
		// HH:mm:ss" loses its time and the result always ends at midnight. Slashes become dashes;
		// a value already written with dashes passes through unchanged.
		if (BirDay == null || BirDay.length() < 10) {
			return "";
		}
		return BirDay.substring(0, 10).replace('/', '-') + "T00:00:00";
	}

	public String getAccount() {
		return Account;
	}

	public void setAccount(String account) {
		this.Account = account;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		this.Password = password;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getNickname() {
		return Nickname;
	}

	public void setNickname(String nickname) {
		this.Nickname = nickname;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		this.Gender = gender;
	}

	public String getBirDay() {
		return BirDay;
	}

	public void setBirDay(String birDay) {
		this.BirDay = birDay;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		this.Phone = phone;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		this.Email = email;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		this.Area = area;
	}

	public String getProfileImg() {
		return ProfileImg;
	}

	public void setProfileImg(String profileImg) {
		this.ProfileImg = profileImg;
	}

	public String getAgreement() {
		return Agreement;
	}

	public void setAgreement(String agreement) {
		this.Agreement = agreement;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.SerialNumber = serialNumber;
	}

	public String getOldPassword() {
		return OldPassword;
	}

	/**
	 * No constructor takes this value, so it stays "" until set here.
	 */
	public void setOldPassword(String oldPassword) {
		this.OldPassword = oldPassword;
	}

	public String getNoticePhone_1() {
		return NoticePhone_1;
	}

	public void setNoticePhone_1(String noticePhone_1) {
		this.NoticePhone_1 = noticePhone_1;
	}

	public String getNoticePhone_2() {
		return NoticePhone_2;
	}

	public void setNoticePhone_2(String noticePhone_2) {
		this.NoticePhone_2 = noticePhone_2;
	}

	public int getBsHighFlag() {
		return BsHighFlag;
	}

	/**
	 * Stored as given; the class comment treats 1 as on, but nothing limits the value to 0 or 1.
	 */
	public void setBsHighFlag(int bsHighFlag) {
		this.BsHighFlag = bsHighFlag;
	}

	public int getBsMeasureFlag() {
		return BsMeasureFlag;
	}

	public void setBsMeasureFlag(int bsMeasureFlag) {
		this.BsMeasureFlag = bsMeasureFlag;
	}
}
