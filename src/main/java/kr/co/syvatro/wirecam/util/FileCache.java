/*
 * Maps each name to a file in the app cache directory, named by the decimal hash code of the name,
 * and can delete the files in that directory.
 */
package kr.co.syvatro.wirecam.util;

import android.content.Context;

import java.io.File;

public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {

		//Find the dir top save cached imgs
		cacheDir = context.getCacheDir();
		if(cacheDir != null && !cacheDir.exists())
			cacheDir.mkdirs();
	}

	public File getFile(String filename) {
		if (cacheDir == null) {
			return null;
		}
		// Two names with equal hash codes map to the same file.
		String fileName = String.valueOf(filename.hashCode());
		return new File(cacheDir,fileName);
	}

	public void clear() {
		if (cacheDir == null) {
			return;
		}
		File[] files = cacheDir.listFiles();
		// Each file is deleted independently; a failed delete is not reported.
		for(File f : files) {
			f.delete();
		}
	}

}
