package com.calrotia.wojiaomt2.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A small cache of strings with an expiry: one file per key under the cache dir's ACache folder,
 * holding the expiry time and the value.
 */
public class ACache {

	private File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	public void put(String key, String value, int seconds) {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(
					new File(dir, key)));
			out.writeLong(System.currentTimeMillis() + seconds * 1000L);
			out.writeUTF(value);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The value, or null when absent or expired (an expired entry is deleted). */
	public String getAsString(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				if (in.readLong() > System.currentTimeMillis()) {
					return in.readUTF();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		file.delete();
		return null;
	}
}
