/*
 * Holds six string values, each read and written only through its own getter and setter, with no
 * checks. Every field stays null until it is set.
 */
package com.calrotia.wojiaomt2.model;

/**
 * Holds the update and promotion that ping.php answers.
 */
public class GameInfosVersionModel {

	/**
	 * Every field is a String, so a numeric value such as ntId is kept as text and must be parsed
	 * by whoever reads it.
	 */
	private String updatePath;
	private String ntTitle;
	private String ntMsg;
	private String picPath;
	private String ntPath;
	private String ntId;

	public String getUpdatePath() {
		return updatePath;
	}

	public void setUpdatePath(String updatePath) {
		this.updatePath = updatePath;
	}

	public String getNtTitle() {
		return ntTitle;
	}

	public void setNtTitle(String ntTitle) {
		this.ntTitle = ntTitle;
	}

	public String getNtMsg() {
		return ntMsg;
	}

	public void setNtMsg(String ntMsg) {
		this.ntMsg = ntMsg;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getNtPath() {
		return ntPath;
	}

	public void setNtPath(String ntPath) {
		this.ntPath = ntPath;
	}

	public String getNtId() {
		return ntId;
	}

	public void setNtId(String ntId) {
		this.ntId = ntId;
	}
}
