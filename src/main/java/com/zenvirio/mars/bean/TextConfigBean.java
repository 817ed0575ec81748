/*
 * JSON model of the server-set texts and pictures. Task.loadTextConfig stores the raw JSON under
 * "text_config_key", so this class is the shape of that stored string. Fields absent from the JSON
 * stay null.
 */
package com.zenvirio.mars.bean;

/**
 * Texts and pictures of the app that the server sets (the "text config").
 */
public class TextConfigBean {
	public String inviteFriendDesc;
	public String registerButtonPicture;
	public String bankDesc;
	public String registerPageTipPicture;
	/**
	 * No JSONField names are set, so renaming any field also changes the JSON key it maps to.
	 */
	public String logintPageTip;
	public String registerGiftTip;
	public String noviceProjectTip;
	public String noviceBtnTip;
	public String appInfoText;
	public String appInfoPicture;

	public String getInviteFriendDesc() {
		return inviteFriendDesc;
	}

	public String getRegisterButtonPicture() {
		return registerButtonPicture;
	}

	public String getBankDesc() {
		return bankDesc;
	}

	public String getRegisterPageTipPicture() {
		return registerPageTipPicture;
	}

	public String getLogintPageTip() {
		return logintPageTip;
	}

	public String getRegisterGiftTip() {
		return registerGiftTip;
	}

	public String getNoviceProjectTip() {
		return noviceProjectTip;
	}

	public String getNoviceBtnTip() {
		return noviceBtnTip;
	}

	public String getAppInfoText() {
		return appInfoText;
	}

	public String getAppInfoPicture() {
		return appInfoPicture;
	}
}
