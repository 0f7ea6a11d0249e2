/*
 * A plain mutable holder for one ranking row. It can be made empty and filled through setters, or
 * built in one call. It has no behaviour beyond the getters and setters.
 */
package com.zendarel.entity;

/**
 * One row of a cheering group's step ranking (Cheering.GetStepRank, jsonRank):
 * the member's user name, an avatar URL (the web method sends none, so callers pass ""),
 * the member's steps in the asked period and the member's join state in the group.
 */
public class StepRank {

	/**
	 * Defaults are empty Strings and 0, so a row built by the no-arg constructor never returns
	 * null. The four-argument constructor, however, stores whatever it is given, including null.
	 */
	private String Username = "";
	private String ProfileImgUrl = "";
	private int Steps = 0;
	private String JoinState = "";

	public StepRank() {
	}

	/**
	 * Steps is an int, so the caller must convert the value from the ranking data before passing
	 * it in.
	 */
	public StepRank(String username, String profileImgUrl, int steps, String joinState) {
		this.Username = username;
		this.ProfileImgUrl = profileImgUrl;
		this.Steps = steps;
		this.JoinState = joinState;
	}

	public String getUsername() {
		return Username;
	}

	public void setUsername(String username) {
		Username = username;
	}

	public String getProfileImgUrl() {
		return ProfileImgUrl;
	}

	public void setProfileImgUrl(String profileImgUrl) {
		ProfileImgUrl = profileImgUrl;
	}

	public int getSteps() {
		return Steps;
	}

	public void setSteps(int steps) {
		Steps = steps;
	}

	public String getJoinState() {
		return JoinState;
	}

	public void setJoinState(String joinState) {
		JoinState = joinState;
	}
}
