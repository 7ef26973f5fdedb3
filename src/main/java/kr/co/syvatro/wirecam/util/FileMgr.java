/*
 * Finds the external storage root, stores its path plus a "/Netweencam" subfolder in a static
 * field, and creates that folder, reporting TRUE, FALSE or NO_SDCARD. The static getters only read
 * that field. They return paths beginning with "null" until createCaptureDir has run through
 * isSdCardExist.
 */
package kr.co.syvatro.wirecam.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileMgr {

	public final static int FALSE = 0;
	public final static int TRUE = 1;
	public final static int NO_SDCARD = -1;


	// SD 카드의 경로값을 저장하는 변수
	static private String msSaveDirPath;

	private Context mContext;
	public FileMgr(Context context) {
		mContext = context;

	}

	public static String getSaveDirPath(){
		return msSaveDirPath + "/";
	}

	public static String getSaveDirPath(String filename){
		return msSaveDirPath + "/" + filename;
	}

	/**
	 * 현재 SD 카드 위치의 경로값이 저장되어 있다.
	 *
	 * @return SD 카드 경로
	 */
	public static String getSdCardPath() {
		return msSaveDirPath;
	}

	/**
	 * Returns true when the external storage directory exists, and only in that case appends the
	 * subfolder to the stored path. On false, the field keeps the bare storage path.
	 */
	private boolean isSdCardExist() {
		String ext_storage_state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(ext_storage_state)) {

		}

		File dir = Environment.getExternalStorageDirectory();
		msSaveDirPath = dir.getAbsolutePath();
		dir = new File(msSaveDirPath);
		if (dir.exists() == true) {
			msSaveDirPath = msSaveDirPath + "/Netweencam";
			return true;
		}
		return false;
	}

	/**
	 * Returns TRUE when the folder already exists or mkdirs succeeds, FALSE when mkdirs fails or
	 * throws, and NO_SDCARD when isSdCardExist returns false.
	 */
	public int createCaptureDir() {
		int nRet = FALSE;
		File fileNew = null;

		if (isSdCardExist() == true) {
			try {
				fileNew = new File(msSaveDirPath);
				if (!fileNew.exists()) {
					if (fileNew.mkdirs()) {
						nRet = TRUE;
					}

				} else
					nRet = TRUE;

			} catch (Exception e) {
			}
		} else
			nRet = NO_SDCARD;
		return nRet;
	}
}
