package com.calrotia.wojiaomt2.model;

/**
 * Holds the answer of create_a_user.php, read by Gson.
 */
public class RegInfosModel {

	private int status;
	private String nickname;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
