/*
 * Plain holder for one guide of a wiki server list. MyUtils.addGameInfos fills every field from
 * one JSON object with getString, so each value, counts included, is kept as the text the server
 * sent.
 */
package com.calrotia.wojiaomt2.model;

/**
 * Holds a guide row of the wiki server.
 */
public class GameInfosModel {

	/**
	 * Taken from the JSON key "serial", not "id".
	 */
	private String id;
	private String tvTitle;
	/**
	 * From the key "thu_path".
	 */
	private String picFace;
	/**
	 * Filled from "favorites" despite its name; tvDigg below comes from "likes".
	 */
	private String tvDownloadNum;
	private String tvDigg;
	private String tvTime;
	private String nickName;
	private String avatar;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTvTitle() {
		return tvTitle;
	}

	public void setTvTitle(String tvTitle) {
		this.tvTitle = tvTitle;
	}

	public String getPicFace() {
		return picFace;
	}

	public void setPicFace(String picFace) {
		this.picFace = picFace;
	}

	public String getTvDownloadNum() {
		return tvDownloadNum;
	}

	public void setTvDownloadNum(String tvDownloadNum) {
		this.tvDownloadNum = tvDownloadNum;
	}

	public String getTvDigg() {
		return tvDigg;
	}

	public void setTvDigg(String tvDigg) {
		this.tvDigg = tvDigg;
	}

	public String getTvTime() {
		return tvTime;
	}

	public void setTvTime(String tvTime) {
		this.tvTime = tvTime;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
