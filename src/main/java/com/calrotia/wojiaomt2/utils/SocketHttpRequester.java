/*
 * Sends a form by POST and reports success only for HTTP 200. Other statuses give false, while
 * connection and I/O errors surface as exceptions. Each overload builds its body, opens the
 * connection through open, which sets POST, output and the content type, and then writes the body.
 * The multipart overload streams the file's bytes after its part header.
 */
package com.calrotia.wojiaomt2.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts forms to the server: multipart with a file, or url-encoded. Both return true on HTTP 200.
 */
public class SocketHttpRequester {

	/**
	 * Used both in the Content-Type header and between the parts, so the two uses must stay the
	 * same string.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";

	public static boolean post(String path, Map<String, String> params,
			FormFile file) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Each text field becomes one part: a boundary line, a disposition header, a blank
			// line, then the value.
			sb.append("--").append(BOUNDARY).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"")
					.append(entry.getKey()).append("\"\r\n\r\n");
			sb.append(entry.getValue()).append("\r\n");
		}
		// The file part's header ends with a blank line; the raw file bytes follow it directly.
		sb.append("--").append(BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"")
				.append(file.getName()).append("\"; filename=\"")
				.append(file.getFile().getName()).append("\"\r\n");
		sb.append("Content-Type: ").append(file.getContentType())
				.append("\r\n\r\n");

		HttpURLConnection conn = open(path, "multipart/form-data; boundary="
				+ BOUNDARY);
		OutputStream out = conn.getOutputStream();
		out.write(sb.toString().getBytes("UTF-8"));
		InputStream in = new FileInputStream(file.getFile());
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The leading CRLF ends the file data before the closing boundary, which carries the
		// trailing "--".
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		// getResponseCode waits for the server's reply and reads its status.
		return conn.getResponseCode() == 200;
	}

	/**
	 * Url-encoded variant. Keys are written unencoded, values go through URLEncoder with the given
	 * charset (spaces become +), and pairs are joined by &. An empty map sends an empty body.
	 */
	public static boolean post(String path, Map<String, String> params,
			String encoding) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=')
					.append(URLEncoder.encode(entry.getValue(), encoding));
		}
		HttpURLConnection conn = open(path,
				"application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(sb.toString().getBytes(encoding));
		out.close();
		return conn.getResponseCode() == 200;
	}

	private static HttpURLConnection open(String path, String contentType)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
		// Bounds only the connect; no read timeout is set for the response.
		conn.setConnectTimeout(5000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}
}
