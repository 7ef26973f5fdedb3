// Stand-in for the USB camera helper library, which no registry serves: one open stream file.
package com.jiangdg.usbcamera.utils;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    private static BufferedOutputStream outputStream;

    public static synchronized void createfile(String path) {
        releaseFile();
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void putFileStream(byte[] data, int offset, int length) {
        if (outputStream == null) return;
        try {
            outputStream.write(data, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void releaseFile() {
        if (outputStream == null) return;
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputStream = null;
    }
}
