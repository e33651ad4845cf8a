package com.calrotia.wojiaomt2.model;

/**
 * Holds a drawer entry: its title and the category it lists.
 */
public class ListCategoryModel {

	private String content;
	private String cat_id;
	private String app_id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
}
