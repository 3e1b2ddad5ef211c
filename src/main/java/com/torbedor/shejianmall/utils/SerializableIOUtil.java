package com.torbedor.shejianmall.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serialized object per file name directly under external storage.
 */
public class SerializableIOUtil {
	public static void writeObjectToFile(Object obj, String fileName) {
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		ObjectOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null when the file is absent or cannot be read.
	 */
	public static Object readObjectFromFile(String fileName) {
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
