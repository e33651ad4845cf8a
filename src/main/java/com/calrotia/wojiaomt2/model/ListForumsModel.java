/*
 * Holds one row of the forum's thread list or of a thread's comment list, as filled by
 * MyUtils.getForumsList. Every field but nextPage keeps the server's text as it came. nextPage is
 * the page's has_next value copied into each row, so any row of a page tells whether another page
 * follows.
 */
package com.calrotia.wojiaomt2.model;

/**
 * Holds a forum thread or comment row.
 */
public class ListForumsModel {

	/**
	 * The server's "id" of the thread or comment.
	 */
	private String id;
	/**
	 * From the key "avatar".
	 */
	private String imgUserHead;
	private String tvUserName;
	private String tvReleaseTime;
	private String tvContent;
	/**
	 * imgRelease is the "thumb" picture and imgReleaseFull the full "pic". fullWidth and
	 * fullHeight give the full picture's size, as text.
	 */
	private String imgRelease;
	private String imgReleaseFull;
	/**
	 * Comment count from "comments" for thread rows; comment rows always get "0".
	 */
	private String tvCmt;
	/**
	 * From the key "diggs".
	 */
	private String tvUp;
	private String fullWidth;
	private String fullHeight;
	/**
	 * The same in every row of one page: the page's has_next, or 0 when that key is absent,
	 * because optInt is used.
	 */
	private int nextPage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUserHead() {
		return imgUserHead;
	}

	public void setImgUserHead(String imgUserHead) {
		this.imgUserHead = imgUserHead;
	}

	public String getTvUserName() {
		return tvUserName;
	}

	public void setTvUserName(String tvUserName) {
		this.tvUserName = tvUserName;
	}

	public String getTvReleaseTime() {
		return tvReleaseTime;
	}

	public void setTvReleaseTime(String tvReleaseTime) {
		this.tvReleaseTime = tvReleaseTime;
	}

	public String getTvContent() {
		return tvContent;
	}

	public void setTvContent(String tvContent) {
		this.tvContent = tvContent;
	}

	public String getImgRelease() {
		return imgRelease;
	}

	public void setImgRelease(String imgRelease) {
		this.imgRelease = imgRelease;
	}

	public String getImgReleaseFull() {
		return imgReleaseFull;
	}

	public void setImgReleaseFull(String imgReleaseFull) {
		this.imgReleaseFull = imgReleaseFull;
	}

	public String getTvCmt() {
		return tvCmt;
	}

	public void setTvCmt(String tvCmt) {
		this.tvCmt = tvCmt;
	}

	public String getTvUp() {
		return tvUp;
	}

	public void setTvUp(String tvUp) {
		this.tvUp = tvUp;
	}

	public String getFullWidth() {
		return fullWidth;
	}

	public void setFullWidth(String fullWidth) {
		this.fullWidth = fullWidth;
	}

	public String getFullHeight() {
		return fullHeight;
	}

	public void setFullHeight(String fullHeight) {
		this.fullHeight = fullHeight;
	}

	public int getNextPage() {
		return nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}
}
