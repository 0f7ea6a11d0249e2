/*
 * Holds the name and password that the services read through userinfo and send as the id and
 * password of each web request.
 */
package com.zendarel.entity;

/**
 * The user of a session: account name and password. When nobody is logged in the name is null
 * or "" (never a null UserInfo).
 */
public class UserInfo {

	private String UserName;
	private String UserPwd;

	/**
	 * Starts with empty strings rather than null, so a new object already counts as logged out.
	 */
	public UserInfo() {
		this("", "");
	}

	public UserInfo(String userName, String userPwd) {
		UserName = userName;
		UserPwd = userPwd;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserPwd() {
		return UserPwd;
	}

	public void setUserPwd(String userPwd) {
		UserPwd = userPwd;
	}
}
