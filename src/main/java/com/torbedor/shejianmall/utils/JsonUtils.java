/*
 * Reads and writes text files named after the given name plus ".json" in the external storage
 * root. readJson returns an empty string when the file is missing or unreadable. writeJson saves
 * the object's toString output and replaces any earlier content.
 */
package com.torbedor.shejianmall.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class JsonUtils {

	/**
	 * Resolved once when the class loads, and that root is used for every later call.
	 */
	static String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	public static String readJson(String fileName) {
		BufferedReader reader = null;
		File file = new File(path + "/" + fileName + ".json");
		StringBuffer data = new StringBuffer();
		System.out.println("read" + file);
		Log.i("readJson", "fileName" + fileName);
		try {
			reader = new BufferedReader(new FileReader(file));
			String temp = null;
			// readLine drops line endings, so multi-line content comes back joined on one line.
			while ((temp = reader.readLine()) != null) {
				data.append(temp);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data.toString();
	}

	public static void writeJson(Object object, String fileName) {
		BufferedWriter writer = null;
		File file = new File(path + "/" + fileName + ".json");
		Log.i("readJson", "fileName" + fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// FileWriter without an append flag truncates the file before writing.
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(object.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
