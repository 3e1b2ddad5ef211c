/*
 * Saves and loads one object per file with Java serialization under the static dir. Any error is
 * printed and swallowed, so a write reports nothing and a read returns null.
 */
package com.torbedor.shejianmall.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serialized object per file name directly under the app's private folder.
 */
public class SerializableIOUtil {
	/** The app's private folder, set by App.onCreate. */
	public static File dir;

	/**
	 * Replaces any earlier object saved under the same name; the object and everything it
	 * references must be Serializable.
	 */
	public static void writeObjectToFile(Object obj, String fileName) {
		File file = new File(dir, fileName);
		ObjectOutputStream out = null;
		try {
			// Also creates the folders named inside fileName, such as those of "a/b".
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
		File file = new File(dir, fileName);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// The caller casts the result back to the type it wrote.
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
