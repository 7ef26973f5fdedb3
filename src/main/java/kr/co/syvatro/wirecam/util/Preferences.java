/*
 * Stores and reads app settings in one private SharedPreferences file: a popup-suppression time,
 * an external SD path, and a flag and minute count for split recording. It also builds
 * time-stamped capture file paths, either in a fixed folder under a public external directory or
 * in the stored SD path. Each save writes with commit, which completes the write before returning,
 * and each read falls back to a default when the key is absent.
 */
package kr.co.syvatro.wirecam.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Preferences {

    /**
     * Created eagerly when the class loads; only the popup methods are instance methods and need
     * this object.
     */
    private static Preferences instance = new Preferences();
    public static Preferences getInstance()
    {
        return instance;
    }

    public static final String DISABLEPOPUPONEDAY = "DISABLEPOPUPONEDAY";
    public static final String PREFERENCE = "NETWEEN_PREFERENCE";



    /**
     * Overwrites any earlier value; the boolean result of commit is ignored.
     */
    public void saveDisablePopupOnedayPreferences(Context context, long setime) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(DISABLEPOPUPONEDAY, setime);
        editor.commit();
    }
    /**
     * Returns 0 when no time has been saved.
     */
    public long loadDisablePopupOnedayPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getLong(DISABLEPOPUPONEDAY, 0);
    }


    //외부SD경로 저장키값: "EXTERNAL_SD_PATH"
    public static final String EXTERNAL_SD_PATH= "EXTERNAL_SD_PATH";

    /**
     * Stores the folder that getCaptureExtsdFile later writes into.
     */
    public static void SaveExternalSd(Context context, String dir){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(EXTERNAL_SD_PATH, dir);
        editor.commit();
    }



    /**
     * Returns an empty string when no path has been saved.
     */
    public static String getExternalSd(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return pref.getString(EXTERNAL_SD_PATH, "");
    }

    //외부SD 사용 여부 저장키값
    public static final String USE_EXTERNAL_SD= "USE_EXTERNAL_SD";

    public static void SaveUseExternalSd(Context context, boolean use){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(USE_EXTERNAL_SD, use);
        editor.commit();
    }



    /**
     * Returns false when the flag has never been saved.
     */
    public static boolean getUseExternalSd(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return pref.getBoolean(USE_EXTERNAL_SD, false);
    }

    //스플릿 녹화 사용 여부
    public static final String SPLIT_RECORDING= "SPLIT_RECORDING";

    public static void SaveSplitRecording(Context context, boolean use){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SPLIT_RECORDING, use);
        editor.commit();
    }

    /**
     * Returns false when the flag has never been saved.
     */
    public static boolean getSplitRecording(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return pref.getBoolean(SPLIT_RECORDING, false);
    }

    //스플릿 녹화 사용 시간(분)
    public static final String SPLIT_RECORDING_TIME= "SPLIT_RECORDING_TIME";

    public static void SaveSplitRecordingTime(Context context, int min){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(SPLIT_RECORDING_TIME, min);
        editor.commit();
    }

    /**
     * Returns -1 when no minute count has been saved, so a stored value of 0 or more can be told
     * apart from an unset one.
     */
    public static int getSplitRecordingTime(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return pref.getInt(SPLIT_RECORDING_TIME, -1);
    }


    private static final String DIR_NAME = "netweencam";
    /**
     * One shared instance formats to whole seconds, so two captures with the same ext in the same
     * second get the same file name.
     */
    private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.KOREA);
    /**
     * Creates a "netweencam" folder under the public directory for type, ignoring the mkdirs
     * result. It returns a file named by the current time plus ext only when the folder is
     * writable, else null. The file itself is not created here.
     */
    public static final File getCaptureFile(String type, String ext) {
        final File dir = new File(Environment.getExternalStoragePublicDirectory(type), DIR_NAME);
        dir.mkdirs();
        if (dir.canWrite()) {
            return new File(dir, getDateTimeString() + ext);
        }
        return null;
    }

    /**
     * Same naming as getCaptureFile, but the folder is the path saved by SaveExternalSd. The
     * method returns null when that folder cannot be written.
     */
    public static final File getCaptureExtsdFile(Context context, String ext) {
        final File dir = new File(getExternalSd(context));
        dir.mkdirs();
        if (dir.canWrite()) {
            return new File(dir, getDateTimeString() + ext);
        }
        return null;
    }

    /**
     * Formats the current local time with the shared pattern.
     */
    private static final String getDateTimeString() {
        final GregorianCalendar now = new GregorianCalendar();
        return mDateTimeFormat.format(now.getTime());
    }

}
