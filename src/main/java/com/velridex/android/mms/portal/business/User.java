/*
 * Holds the logged-in user. Login code, staff name, password and company ID are fixed at
 * construction. The vote count, login count and bindImsi flag can be changed later, and the user
 * also carries a list of available apps.
 */
package com.velridex.android.mms.portal.business;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户信息
 */
public class User {
	private String loginCode;
	private String staffName;
	private String password;
	private String companyId;
	private int voteNum;
	private int loginCount;
	private boolean bindImsi;
	/**
	 * Starts empty and has no setter; callers add to the list from getAuthApps, and RankActivity
	 * iterates that same list to build its rows.
	 */
	private List<AuthApp> authApps = new ArrayList<AuthApp>();	// 可用系统

	public User(String loginCode, String staffName, String password,
			String companyId) {
		this.loginCode = loginCode;
		this.staffName = staffName;
		this.password = password;
		this.companyId = companyId;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public String getStaffName() {
		return staffName;
	}

	public String getPassword() {
		return password;
	}

	public String getCompanyId() {
		return companyId;
	}

	public int getVoteNum() {
		return voteNum;
	}

	public void setVoteNum(int voteNum) {
		this.voteNum = voteNum;
	}

	public int getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	public boolean isBindImsi() {
		return bindImsi;
	}

	public void setBindImsi(boolean bindImsi) {
		this.bindImsi = bindImsi;
	}

	public List<AuthApp> getAuthApps() {
		return authApps;
	}

}
