package com.calrotia.wojiaomt2.model;

/**
 * Holds a comment saved on this device for a guide.
 */
public class GuideCommentModel {

	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
