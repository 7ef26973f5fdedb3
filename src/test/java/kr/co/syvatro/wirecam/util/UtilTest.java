/*
 * Robolectric tests for three pieces of support code: the capture directory helper FileMgr, the
 * SimpleAlert dialog helpers and AudioData's copying of audio bytes. Each test works through
 * Robolectric's shadows, which are the external storage root, the latest shown AlertDialog and the
 * main looper. It then checks the visible result: the directory on disk and its path strings,
 * whether a dialog closes or its activity finishes with a result, and the bytes and sizes read
 * back.
 */
package kr.co.syvatro.wirecam.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.serenegiant.media.AudioData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void createCaptureDirMakesNetweencamUnderStorageRoot() {
        FileMgr fileMgr = new FileMgr(RuntimeEnvironment.getApplication());
        assertEquals(FileMgr.TRUE, fileMgr.createCaptureDir());
        File dir = new File(Environment.getExternalStorageDirectory(), "Netweencam");
        assertTrue(dir.isDirectory());
        // The save path is expected to end in a slash, so a file name is appended straight after
        // it, as the a.png case shows.
        assertEquals(dir.getAbsolutePath() + "/", FileMgr.getSaveDirPath());
        assertEquals(dir.getAbsolutePath() + "/a.png", FileMgr.getSaveDirPath("a.png"));
        // A second call, made when the directory already exists, is expected to report TRUE as
        // well.
        assertEquals(FileMgr.TRUE, fileMgr.createCaptureDir());

        // Pointing the storage root at a path that was never created makes the next call expected
        // to report NO_SDCARD rather than create that root.
        ShadowEnvironment.setExternalStorageDirectory(new File(dir, "missing").toPath());
        assertEquals(FileMgr.NO_SDCARD, fileMgr.createCaptureDir());
    }

    /**
     * Reads the last dialog shown, so each check looks at the dialog opened by the step just
     * before it.
     */
    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Button clicks reach the dialog's listener and its dismissal through messages on the main
     * looper, so idling it runs them before the caller asserts.
     */
    private static void click(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void simpleAlertsDismissOrFinish() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleAlert.alert("t", "m", activity);
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(latestDialog().isShowing());
        SimpleAlert.alertWithCancel("t", "m", activity);
        assertEquals("취소", latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(latestDialog().isShowing());
        SimpleAlert.alertwithFinishAndResultOK("t", "m", activity);
        // For the finish-and-OK alert, the negative button is expected only to close the dialog
        // and leave the activity running. The positive button, tried on a new dialog, finishes the
        // activity with RESULT_OK.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertFalse(latestDialog().isShowing());
        SimpleAlert.alertwithFinishAndResultOK("t", "m", activity);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A second activity is needed because the first one is already finishing.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleAlert.alertwithFinish("t", "m", other);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void audioDataCopiesInAndOut() {
        // Capacity 16 is smaller than the 40-byte payload set later, so the second half checks
        // that set still keeps all 40 bytes.
        AudioData data = new AudioData(16);
        data.set(ByteBuffer.wrap(new byte[]{1, 2, 3, 4}), 4, 99);
        assertEquals(4, data.size());
        assertEquals(99, data.presentationTimeUs());
        byte[] out = new byte[32];
        // The 32-byte destination receives only the 4 stored bytes, which is why only those are
        // compared.
        data.get(out);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, java.util.Arrays.copyOf(out, 4));
        ByteBuffer outBuffer = ByteBuffer.allocate(4);
        data.get(outBuffer);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, outBuffer.array());
        // A 3-byte destination is shorter than the 4 bytes stored, so get is expected to throw
        // ArrayIndexOutOfBoundsException.
        try {
            data.get(new byte[3]);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }

        byte[] big = new byte[40];
        // Setting the last byte to 7 makes any copy that stops short of byte 39 fail the
        // comparison.
        big[39] = 7;
        data.set(ByteBuffer.wrap(big), 40, 100);
        byte[] bigOut = new byte[40];
        data.get(bigOut);
        assertArrayEquals(big, bigOut);
        data.clear();
        assertEquals(0, data.size());
    }
}
