/*
 * Appends text to log files, keeping one open FileOutputStream per path in a concurrent map so
 * repeated writes skip reopening. An empty path selects a default file named from the time the
 * manager was created, so each new manager instance writes its own file. The four-argument write
 * formats a line and forwards it to the two-argument write; stop closes the cached streams, and
 * start closes them and begins with a fresh map.
 */
package com.nordaria.lib.mgr;

import android.text.TextUtils;

import com.nordaria.lib.utils.CloserUtils;
import com.nordaria.lib.utils.FileUtils;
import com.nordaria.lib.utils.TimeUtils;
import com.nordaria.powermaster.XjjApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogFileManager extends IManager {
	private static final String LOG_FILE_NAME_FORMAT = "log_%s.txt";

	private static LogFileManager _instance;
	public static synchronized LogFileManager get() {
		if (_instance == null) {
			_instance = new LogFileManager();
		}

		return _instance;
	}

	private ConcurrentHashMap<String, FileOutputStream> mOutFileMap = null;
	private String mDefLogPath = null;

	private LogFileManager() {
		// The seconds-resolution timestamp goes into the log_%s.txt pattern, and
		// FileUtils.getLogFilePath turns that name into the full path.
		mDefLogPath = FileUtils.getLogFilePath(XjjApp.self(), String.format(LOG_FILE_NAME_FORMAT, TimeUtils.getTimeFormat(new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"))));
		mOutFileMap = new ConcurrentHashMap<String, FileOutputStream>();
	}

	/**
	 * Builds one line as the current time, a tab, loggerType/tag, a colon and space, then the
	 * message and a newline; for type D, tag Net and message ok that is the time, a tab and D/Net:
	 * ok.
	 */
	public boolean write(String filePath, String loggerType, String tag, String msg) {
		StringBuffer sb = new StringBuffer();
		sb.append(TimeUtils.getTimeFormat()).append("\t")
				.append(loggerType).append("/")
				.append(tag)
				.append(": ")
				.append(msg)
				.append("\n");
		return write(filePath, sb.toString());
	}

	/**
	 * Returns true only when the bytes reach the stream; an empty msg, a parent directory that
	 * cannot be created or a file that cannot be opened all return false with nothing written.
	 */
	public boolean write(String filePath, String msg) {
		boolean written = false;
		FileOutputStream fos = null;

		if (TextUtils.isEmpty(filePath)) {
			if (mDefLogPath == null) {
				mDefLogPath = FileUtils.getLogFilePath(XjjApp.self(), String.format(LOG_FILE_NAME_FORMAT, TimeUtils.getTimeFormat(new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"))));
			}
			filePath = mDefLogPath;
		}

		if (!TextUtils.isEmpty(msg)) {
			if (mOutFileMap == null) {
				mOutFileMap = new ConcurrentHashMap<String, FileOutputStream>();
			}

			File f = new File(filePath);
			File fParent = f.getParentFile();
			if (fParent != null) {
				if(!fParent.exists()) {
					if(!fParent.mkdirs()){
						return written;
					}
				}
			}

			fos = mOutFileMap.get(filePath);
			if (fos == null) {
				try {
					// Opened in append mode, so entries already in the file are kept; later
					// writes go to the same open stream.
					fos = new FileOutputStream(filePath, true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return written;
				}
				// Another thread may have opened the path meanwhile: its stream is kept.
				FileOutputStream prev = mOutFileMap.putIfAbsent(filePath, fos);
				if (prev != null) {
					CloserUtils.close(fos);
					fos = prev;
				}
			}

			try {
				// getBytes uses the platform default charset; the stream is neither flushed nor
				// closed here and stays in the map for later writes.
				fos.write(msg.getBytes());
				written = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return written;
	}

	/**
	 * Closes any streams still open before replacing the map.
	 */
	@Override
	public void start() {
		stop();
		mOutFileMap = new ConcurrentHashMap<String, FileOutputStream>();
	}

	@Override
	public void stop() {
		// Closes each cached stream but leaves its entry in the map.
		if (mOutFileMap != null) {
			Iterator<Map.Entry<String, FileOutputStream>> iter = mOutFileMap.entrySet().iterator();
			Map.Entry<String, FileOutputStream> entry = null;

			do {
				if (iter != null && iter.hasNext()) {
					entry = iter.next();
				} else {
					entry = null;
				}

				if (entry != null) {
					FileOutputStream value = entry.getValue();

					CloserUtils.close(value);
				} else {
					break;
				}
			} while (true);
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
}
