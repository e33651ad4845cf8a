/*
 * Holds a user's nickname and head picture as two strings, each null until its setter is called.
 */
package com.calrotia.wojiaomt2.model;

/**
 * Holds the user that a_user.php answers.
 */
public class PdtContentModel {

	private String nickName;
	private String userHead;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}
}
