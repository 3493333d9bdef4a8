/*
 * Deserializes JSON with Gson from byte arrays or files, and serializes objects or raw bytes to a
 * file. Each read method comes in a Class form and a Type form, the latter for generic targets
 * such as lists. The read methods return null on missing input or JSON syntax errors, printing the
 * stack trace instead of throwing, so callers must cast and null-check the result.
 */
package com.nordaria.lib.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class JsonUtils {

	public static Object readFromJsonData(byte[] buffer, Class claz) {
		Object o = null;
		if(buffer == null) {
		} else {
			String text = null;
			try {
				// Bytes are always decoded as UTF-8; empty text makes Gson return null.
				text = new String(buffer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return o;
			}
			
			Gson gson = new Gson();
			try {
				o = gson.fromJson(text, claz);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

		}
		return o;
	}

	public static Object readFromJsonData(byte[] buffer, Type type) {
		Object o = null;
		if (buffer == null) {
		} else {
			String text = null;
			try {
				text = new String(buffer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return o;
			}

			Gson gson = new Gson();
			try {
				o = gson.fromJson(text, type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

		}
		return o;
	}

	/**
	 * A missing file yields null; the reader is closed before returning.
	 */
	public static Object readFromJsonFile(String fn, Class claz) {
		Object o = null;
		JsonReader reader;
		try{
			// FileReader decodes with the platform default charset, UTF-8 on Android, matching the
			// UTF-8 decoding of the byte-array overloads.
			reader = new JsonReader(new FileReader(fn));	
		} catch(FileNotFoundException e) {
			return o;
		}
		
		Gson gson = new Gson();
		try {
			o = gson.fromJson(reader, claz);
		} catch (JsonIOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} finally {
			CloserUtils.close(reader);
		}
		return o;
	}

	public static Object readFromJsonFile(String fn, Type type) {
		Object o = null;
		JsonReader reader;
		try {
			reader = new JsonReader(new FileReader(fn));
		} catch (FileNotFoundException e) {
			return o;
		}

		Gson gson = new Gson();
		try {
			o = gson.fromJson(reader, type);
		} catch (JsonIOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} finally {
			CloserUtils.close(reader);
		}
		return o;
	}

	public static void saveJson(Object object, String path) {
		if(object != null && !TextUtils.isEmpty(path)) {
			Gson gson = new GsonBuilder().create();
			// getBytes uses the default charset, UTF-8 on Android, so the output reads back
			// through readFromJsonData.
			String json = gson.toJson(object);
			saveJson(json.getBytes(), path);
		}
	}
	
	public static void saveJson(byte[] json, String fn) {
		if(json == null) {
		} else {
			FileOutputStream fos = null;
			try {
				// Unlike FileUtils.writeFile, no parent directories are created, so a missing
				// directory ends in a printed FileNotFoundException; an existing file is
				// overwritten.
				fos = new FileOutputStream(fn);
				fos.write(json);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				CloserUtils.close(fos);
			}
		}
	}
}
