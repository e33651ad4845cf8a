package com.calrotia.wojiaomt2.utils;

import java.io.File;

/**
 * A file to upload as one part of a multipart form: the file, its form field name and its content type.
 */
public class FormFile {

	private File file;
	private String name;
	private String contentType;

	public FormFile(File file, String name, String contentType) {
		this.file = file;
		this.name = name;
		this.contentType = contentType;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	public String getContentType() {
		return contentType;
	}
}
