/*
 * Builds paths for bundled HTML assets and for app files under a cached home directory, and reads
 * or writes whole files as text or bytes. getFilePath resolves the home directory once per
 * process. It uses external storage under nordaria/quickpower when the SD card is mounted and the
 * app's internal files directory otherwise, and keeps that choice even if the mount state later
 * changes.
 */
package com.nordaria.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class FileUtils {

	private static final String TAG = "FileUtils";

	private static final String FAMILY_DIR_NAME = "nordaria";
	private static final String APP_DIR_NAME = "quickpower";
	private static final String SUB_LOG_DIR_NAME = "log";
	private static final String SUB_CACHE_DIR_NAME = "cache";
	private static final String SUB_TMP_DIR_NAME = "tmp";

	private static String homeDir = null;

	public static String getHtmlFilePath(String name) {
		String path = "file:///android_asset/";

		AndroidUtils.LocalLanguage lang = AndroidUtils.getLocalLanguage();
		switch (lang) {
			case CN: {
				path += "html/cn";
				break;
			}
			case TW: {
				path += "html/tw";
				break;
			}
			case ENG: {
				path += "html/eng";
				break;
			}
			default: {
				path += "html/eng";
				break;
			}
		}

		path += (File.separator + name);

		return path;
	}

	public static String getFilePath(Context context, String subDirName, String fileName) {
		String path = null;
		// A null context returns null. An empty subDirName or fileName is skipped, so
		// getCacheFilePath(ctx, "a.json") gives homeDir/cache/a.json.
		if(context == null) {
		} else {
			if(TextUtils.isEmpty(homeDir)) {
				if(MemoryUtils.isSDCardMounted()) {
					homeDir = Environment.getExternalStorageDirectory().getPath()
                            + File.separator
                            + FAMILY_DIR_NAME
                            + File.separator
                            + APP_DIR_NAME;
				} else {
					homeDir = context.getFilesDir().getPath();
				}
			}

			path = homeDir;
			if(!TextUtils.isEmpty(subDirName)) {
				if(!path.endsWith(File.separator)) {
					path += File.separator;
				}
				path += subDirName;
			}

			if(!TextUtils.isEmpty(fileName)) {
				if(!path.endsWith(File.separator)) {
					path += File.separator;
				}
				path += fileName;
			}
		}
		return path;
	}

	public static String getCacheFilePath(Context context, String fileName) {
		return getFilePath(context, SUB_CACHE_DIR_NAME, fileName);
	}

	public static String getLogFilePath(Context context, String fileName) {
		return getFilePath(context, SUB_LOG_DIR_NAME, fileName);
	}

	public static String getTmpFilePath(Context context, String fileName) {
		return getFilePath(context, SUB_TMP_DIR_NAME, fileName);
	}

	public static boolean writeFile(String fileName, byte[] buffer) {
		boolean suc = false;
		if(TextUtils.isEmpty(fileName)) {
		} else {
			File file = new File(fileName);
			// Parent directories are created before the buffer check, so a null buffer still
			// creates them while returning false.
			if(file.getParentFile() != null) {
				if(!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
			}
			
			if(buffer == null) {
			} else {
				FileOutputStream fos = null;
				try {
					// Opens without append, replacing any previous contents.
					fos = new FileOutputStream(fileName);
					fos.write(buffer);
					fos.flush();
					fos.close();
					suc = true;
				} catch (FileNotFoundException e) {
					LogUtils.w(TAG, "write failed path:" + fileName, e);
				} catch (IOException e) {
					LogUtils.w(TAG, "write failed path:" + fileName, e);
				} finally {
					CloserUtils.close(fos);
				}
			}
		}
		return suc;
	}
	
	public static String readFile(String path) {
		String ret = null;
		if(TextUtils.isEmpty(path)) {
		} else {
			StringBuilder text = new StringBuilder();
			InputStream fin = null;
			Scanner scanner = null;
			try {
				// A missing or unreadable file is caught here, so the method returns an empty
				// string; null comes only from an empty path.
				fin = new FileInputStream(path);
				scanner = new Scanner(fin);
				while(scanner.hasNextLine()) {
					// Lines are joined with a newline and their line endings are stripped, so a
					// trailing newline in the file is lost.
					if(text.length() > 0) {
						text.append("\n");
					}
					text.append(scanner.nextLine());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			CloserUtils.close(fin);
			ret = text.toString();
		}
		
		return ret;
	}
}
