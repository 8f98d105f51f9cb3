package com.brilezo.cube.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

final class LogWriter implements Runnable {
	LogWriter() {
	}

	@Override
	public final void run() {
		try {
			Vector<String> logList = new Vector<String>();

			String fileName;
			// The queue is drained under the same lock used for adding, so entries added later go
			// to the next file; the file name is taken under it too.
			synchronized (LogUtil.logLock) {
				logList.addAll(LogUtil.pendingLogs);
				LogUtil.pendingLogs.clear();
				// The timestamp is the calendar time set once at class load, and the counter tells
				// the files apart, as in "Throw_05_14_3_9 2.txt".
				fileName = "Throw_" + LogUtil.fileNameFormat.format(LogUtil.calendar.getTime()) + " " + ++LogUtil.logCounter + ".txt";
			}
			// The directory is relative to the external storage root.
			File dir = AppUtil.getOrCreateDir("/AndroidCube/Log/");
			File file = new File(dir, fileName);
			OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			BufferedWriter br = new BufferedWriter(fw);

			for (String log : logList) {
				br.write(log);
			}

			logList.clear();
			br.close();
			fw.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
