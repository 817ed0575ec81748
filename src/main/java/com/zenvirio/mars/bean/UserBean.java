/*
 * JSON model of the user/login answer. token is the value the API expects back in the "token"
 * header, and guideProjectId and guideAdUrl matter only when loginType is 2.
 */
package com.zenvirio.mars.bean;

/**
 * The user a login answers with. loginType: 1 logged in, 2 just registered (then guideProjectId
 * and guideAdUrl lead to the novice offer); loginedApp tells whether the user used the app before.
 */
public class UserBean {
	public long userId;
	public String phone;
	public String realName;
	public String token;
	public int loginType;
	public String loginTypeTip;
	public boolean loginedApp;
	public long guideProjectId;
	public String guideAdUrl;

	public boolean isLoginedApp() {
		return loginedApp;
	}

	public int getLoginType() {
		return loginType;
	}

	public long getGuideProjectId() {
		return guideProjectId;
	}

	public String getGuideAdUrl() {
		return guideAdUrl;
	}
}
