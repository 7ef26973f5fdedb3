/*
 * Builds capture destinations in a "netweencam" folder under public external storage: either a
 * time-stamped file for a given directory type and extension, or the folder under DCIM itself.
 * Both methods log the path through Logging, whose methods do nothing. Both create the folder with
 * mkdirs without checking the result.
 */
package kr.co.syvatro.wirecam.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class capture {
	private static final String TAG = "capture";
	private static final String DIR_NAME = "netweencam";
	/** フォーマット済みの日時文字列を取得するためのSimpleDateFormat */
	private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.KOREA);

	/**
	 * Returns null when the folder is not writable. Otherwise it returns a file, not yet created,
	 * named by the current second plus ext.
	 */
	public static final File getCaptureFile(String type, String ext) {
		final File dir = new File(Environment.getExternalStoragePublicDirectory(type), DIR_NAME);
		Logging.d("path="+dir.toString());
		dir.mkdirs();
		if (dir.canWrite()) {
			return new File(dir, getDateTimeString() + ext);
		}
		return null;
	}

	/**
	 * Returns the folder even when mkdirs fails, so callers get no check that it exists.
	 */
	public static final File getCaptureFolder() {
		final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), DIR_NAME);
		Logging.d("path="+dir.toString());
		dir.mkdirs();
		return dir;
	}


	/**
	 * 日時文字列を生成する
	 * @return 日時文字列
	 */
	private static final String getDateTimeString() {
		final GregorianCalendar now = new GregorianCalendar();
		return mDateTimeFormat.format(now.getTime());
	}

}
