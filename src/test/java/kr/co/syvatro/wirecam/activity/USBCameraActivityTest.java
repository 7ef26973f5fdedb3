/*
 * Robolectric tests that drive USBCameraActivity through its buttons, USB broadcasts, dialogs and
 * lifecycle. setUp fakes a UsbDevice with a fixed device name and reports 1000 MB free. start
 * launches the activity and answers its intro request with RESULT_OK so the main screen proceeds.
 * Recording runs a count-down thread on real time, so runFor sleeps and idles the main looper in
 * turns. tearDown stops any recording before destroying the activity. Most checks read toasts,
 * button drawables, the public flags the activity exposes and files under DCIM/netweencam.
 */
package kr.co.syvatro.wirecam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.serenegiant.usb.encoder.RecordParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import kr.co.syvatro.wirecam.R;
import kr.co.syvatro.wirecam.SecondaryVolumeShadow;
import kr.co.syvatro.wirecam.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class USBCameraActivityTest {
    /**
     * Bytes in one megabyte, used to turn megabytes into 4096-byte blocks.
     */
    private static final int MB = 1024 * 1024;
    private Context app;
    private UsbManager usbManager;
    private UsbDevice camera;
    private ActivityController<USBCameraActivity> controller;
    private USBCameraActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        camera = Shadow.newInstanceOf(UsbDevice.class);
        // The name set here is what the detach toast reports, as checked in the detach test.
        ReflectionHelpers.setField(camera, "mName", "/dev/bus/usb/001/002");
        // 1000 MB is enough for recording to start without the low-space dialog.
        setFreeSpace(1000);
    }

    @After
    public void tearDown() {
        // Tests that never built the activity have nothing to tear down.
        if (controller == null) return;
        // Ends the count-down thread of a recording, so that it reaches no later test.
        if (activity.isRecording()) pressRecord();
        controller.pause().stop().destroy();
    }

    static void setFreeSpace(int megabytes) {
        // The division assumes 4096-byte blocks, so each megabyte is 256 blocks. 1000 MB becomes
        // 256000 free and available blocks out of 1048576.
        int blocks = megabytes * (MB / 4096);
        // Only the data directory's stats change, so this controls the free space for recordings
        // there.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024 * 1024, blocks, blocks);
    }

    private void startWithCamera() {
        // true grants permission, so the helper can open the camera once start answers the intro.
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, true);
        start();
    }

    private void start() {
        // setup() runs onCreate through onResume, which starts IntroActivity for a result before
        // the camera work continues.
        controller = Robolectric.buildActivity(USBCameraActivity.class).setup();
        activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // Answers the pending intro request with RESULT_OK, the result IntroActivity always sets.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass for the count-down thread while the main looper runs what it posts. */
    private static void runFor(long millis) throws InterruptedException {
        // Real time must pass because the count-down thread measures wall-clock time. Idling the
        // looper also runs what that thread posts to the UI, such as the elapsed-time text.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted before the test checks the outcome.
        idle();
    }

    private void pressRecord() {
        // Clearing the last press time gets past the 2 s guard, so every call is taken as a fresh
        // press.
        activity.lastButtonInputTime = 0;
        click(R.id.record_button);
    }

    private int imageOf(int id) {
        // Compares by drawable resource id, which is how the tests read a button's state image.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static File captureDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "netweencam");
    }

    private static File[] captures(String ext) {
        // A missing folder gives null, which is turned into an empty array so counts read 0.
        File[] files = captureDir().listFiles((dir, name) -> name.endsWith(ext));
        return files == null ? new File[0] : files;
    }

    @Test
    public void startOpensIntroThenOpensAttachedCamera() {
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, true);
        controller = Robolectric.buildActivity(USBCameraActivity.class).setup();
        activity = controller.get();
        // The first launch goes to IntroActivity with request code 1. The camera opens only after
        // the result is received.
        ShadowActivity.IntentForResult intro = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IntroActivity.class.getName(), intro.intent.getComponent().getClassName());
        assertEquals(1, intro.requestCode);

        shadowOf(activity).receiveResult(intro.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(activity.isCameraOpened());
        // Opening the attached camera is expected to show this toast.
        assertEquals("connecting", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.record_button).isEnabled());
        assertTrue(activity.findViewById(R.id.still_button).isEnabled());
        // Prints the preview size for the record. The size must be read after the camera opens.
        System.out.println("Main screen up: camera open, preview " + UVCCameraHelper.getInstance().getPreviewWidth()
                + "x" + UVCCameraHelper.getInstance().getPreviewHeight() + ", buttons enabled");
    }

    @Test
    public void cameraWithoutPermissionDoesNotOpen() {
        // The device is listed but not permitted, so opening must fail with the resolution-params
        // toast.
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, false);
        start();
        assertFalse(activity.isCameraOpened());
        assertEquals("fail to connect,please check resolution params", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attachWithNoListedCameraSaysSo() {
        start();
        // The attach broadcast names the camera, but the UsbManager does not list it, so the
        // activity reports no camera.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        idle();
        assertEquals("check no usb camera", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isCameraOpened());
    }

    @Test
    public void attachThenDetachOpensAndClosesTheCamera() {
        start();
        // Adding the device before the broadcast makes it visible to the attach handling.
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        idle();
        assertTrue(activity.isCameraOpened());
        pressRecord();
        assertTrue(activity.isRecording());

        // Removing the device while recording must close the camera, reset the record button to
        // its waiting image, disable it and hide the elapsed time.
        shadowOf(usbManager).removeUsbDevice(camera);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        idle();
        assertFalse(activity.isCameraOpened());
        assertEquals("/dev/bus/usb/001/002 is out", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.filmingwating, imageOf(R.id.record_button));
        assertFalse(activity.findViewById(R.id.record_button).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.tvRecordingTime).getVisibility());
    }

    @Test
    public void stillPictureIsSavedAsPngOfThePreviewSize() {
        startWithCamera();
        click(R.id.still_button);
        File[] pictures = captures(".png");
        assertEquals(1, pictures.length);
        // Saved names follow year-month-day-hour-minute-second digits with a .png suffix.
        assertTrue(pictures[0].getName().matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}\\.png"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pictures[0].getPath(), options);
        // 640x480 is the default preview size, so the still has the preview's dimensions.
        assertEquals(640, options.outWidth);
        assertEquals(480, options.outHeight);
    }

    @Test
    public void stillAndRecordWithoutCameraFail() {
        start();
        click(R.id.still_button);
        assertEquals("sorry,camera open failed", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        pressRecord();
        assertEquals("sorry,camera open failed", ShadowToast.getTextOfLatestToast());
        // A failed still or record must leave no file behind in the capture folder.
        assertEquals(0, captures(".png").length);
        assertEquals(0, captures(".mp4").length);
    }

    @Test
    public void recordWritesFilesCountsTimeAndStops() throws Exception {
        startWithCamera();
        pressRecord();
        assertTrue(activity.isRecording());
        // While recording, the record button shows its stop image and the gallery button is
        // hidden.
        assertEquals(R.drawable.filmingstop, imageOf(R.id.record_button));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gallary_button).getVisibility());
        runFor(1300);
        File[] movies = captures(".mp4");
        assertEquals(1, movies.length);
        long size = movies[0].length();
        assertTrue(size > 0);
        // After about 1.3 s the elapsed time must read between 00:00.01 and 00:00.03, allowing for
        // scheduling jitter.
        assertTrue(((TextView) activity.findViewById(R.id.tvRecordingTime)).getText().toString().matches("00:00\\.0[1-3]"));
        runFor(300);
        // The file keeps growing while recording continues.
        assertTrue(movies[0].length() > size);

        // The guard ignores a second press within 2 s of the first.
        click(R.id.record_button);
        assertTrue(activity.isRecording());
        pressRecord();
        assertFalse(activity.isRecording());
        assertEquals("stop record...", ShadowToast.getTextOfLatestToast());
        // Stopping also leaves a non-empty raw h264 file under the library's root path. The mp4 is
        // kept.
        assertTrue(new File(FileUtils.ROOT_PATH + "test666.h264").length() > 0);
        assertTrue(movies[0].exists());
        assertEquals(R.drawable.filmingwating, imageOf(R.id.record_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallary_button).getVisibility());
    }

    @Test
    public void storageCheckRefusesAsksOrStarts() {
        startWithCamera();
        // 99 MB is below the level that refuses recording outright with the memory warning.
        setFreeSpace(99);
        pressRecord();
        assertFalse(activity.isRecording());
        assertEquals(app.getString(R.string.internalmemorywarning), ShadowToast.getTextOfLatestToast());

        // 300 MB is below the comfortable level but above the refusal, so a confirmation dialog
        // appears. Negative cancels and positive starts.
        setFreeSpace(300);
        pressRecord();
        assertFalse(activity.isRecording());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isRecording());
        pressRecord();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isRecording());
    }

    @Test
    public void lowStorageWhileRecordingStopsWithWarning() throws Exception {
        startWithCamera();
        pressRecord();
        assertTrue(activity.isRecording());
        // Dropping to 50 MB during recording must stop it within about 600 ms. The file written so
        // far is kept.
        setFreeSpace(50);
        runFor(600);
        assertFalse(activity.isRecording());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.internalmemorywarning)));
        assertEquals(1, captures(".mp4").length);
    }

    @Test
    public void splitRecordingStartsANewFileAtTheBoundary() throws Exception {
        // Splitting every 10 minutes. The mic is switched off before recording to check the choice
        // survives the split.
        Preferences.SaveSplitRecording(app, true);
        Preferences.SaveSplitRecordingTime(app, 10);
        startWithCamera();
        click(R.id.buttonMic);
        pressRecord();
        runFor(1100);
        assertEquals(1, captures(".mp4").length);
        // Ten minutes into the recording.
        activity.RecordingStartTime -= 600 * 1000 - 1000;
        runFor(1500);
        assertTrue(activity.isRecording());
        File[] movies = captures(".mp4");
        // A second mp4 appears and recording continues without a stop.
        assertEquals(2, movies.length);
        runFor(300);
        assertTrue(movies[0].length() > 0 && movies[1].length() > 0);
        // The displayed time keeps counting from the first segment's start instead of resetting.
        // It reads 00:10.0x after the split.
        assertTrue(((TextView) activity.findViewById(R.id.tvRecordingTime)).getText().toString().startsWith("00:10.0"));
        // The new segment keeps the mic's choice.
        RecordParams params = ReflectionHelpers.getField(UVCCameraHelper.getInstance(), "mRecordParams");
        // The new segment's record parameters still have the voice closed.
        assertTrue(params.isVoiceClose());
    }

    @Test
    public void micOffClosesTheRecordingsVoiceAndIsIgnoredWhileRecording() {
        startWithCamera();
        // Turning the mic off before recording shows the ban image and the notice toast.
        click(R.id.buttonMic);
        assertFalse(activity.isMicOn);
        assertEquals(R.drawable.mic_ban, imageOf(R.id.buttonMic));
        assertEquals("동영상 저장시 음성 녹음을 하지 않습니다.", ShadowToast.getTextOfLatestToast());

        pressRecord();
        RecordParams params = ReflectionHelpers.getField(UVCCameraHelper.getInstance(), "mRecordParams");
        // A recording started with the mic off is set up with voice closed.
        assertTrue(params.isVoiceClose());
        click(R.id.buttonMic);
        // The mic button is ignored while recording, so the flag stays off.
        assertFalse(activity.isMicOn);

        pressRecord();
        // Once recording stops, the mic button works again and turns it back on.
        click(R.id.buttonMic);
        assertTrue(activity.isMicOn);
        assertEquals(R.drawable.mic, imageOf(R.id.buttonMic));
    }

    @Test
    public void resolutionDialogListsSizesAndSwitchesPreview() {
        startWithCamera();
        // Clears the resolution button's own press guard so this click is taken.
        activity.lastVgaButtonInputTime = 0;
        click(R.id.btnHD);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog);
        // The fake camera reports three sizes, and index 1 is 1280x720.
        assertEquals(3, list.getCount());
        assertEquals("1280x720", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);
        idle();
        UVCCameraHelper helper = UVCCameraHelper.getInstance();
        assertEquals(1280, helper.getPreviewWidth());
        assertEquals(720, helper.getPreviewHeight());
        // Picking a size switches the preview to it and closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A camera that reports no sizes gets an empty list.
        ReflectionHelpers.setField(helper, "mSizes", Collections.emptyList());
        activity.lastVgaButtonInputTime = 0;
        click(R.id.btnHD);
        assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog)).getCount());
    }

    @Test
    public void fullscreenTogglesAspectRatio() {
        startWithCamera();
        // -1 is the ratio before the first toggle. The first press sets the preview's 640/480.
        assertEquals(-1, activity.mTextureView.getAspectRatio(), 0);
        activity.lastFullScreenButtonInputTime = 0;
        click(R.id.btnFullscreen);
        assertEquals(640.0 / 480, activity.mTextureView.getAspectRatio(), 0.001);
        assertEquals(R.drawable.fullscreen, imageOf(R.id.btnFullscreen));
        // Ignored within 5 s of the last press.
        click(R.id.btnFullscreen);
        assertEquals(640.0 / 480, activity.mTextureView.getAspectRatio(), 0.001);
        activity.lastFullScreenButtonInputTime = 0;
        // After the guard is cleared, the second accepted press goes back to -1 and shows the
        // other image.
        click(R.id.btnFullscreen);
        assertEquals(-1, activity.mTextureView.getAspectRatio(), 0);
        assertEquals(R.drawable.balancescreen, imageOf(R.id.btnFullscreen));
    }

    @Test
    public void lockHoldsTheAppAndIgnoresOtherButtons() {
        startWithCamera();
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        click(R.id.imageButtonLock);
        // Locking starts lock task mode, disables the keyguard lock, tints the button and shows
        // the locked image.
        assertTrue(shadowOf(activity).isLockTask());
        assertFalse(shadowOf(km.newKeyguardLock("test")).isEnabled());
        assertNotNull(((ImageButton) activity.findViewById(R.id.imageButtonLock)).getColorFilter());
        assertEquals(R.drawable.lock7, imageOf(R.id.imageButtonLock));

        ShadowToast.reset();
        // Both guards are cleared so any ignored press is due to the lock, not a press guard.
        activity.lastVgaButtonInputTime = 0;
        activity.lastFullScreenButtonInputTime = 0;
        pressRecord();
        click(R.id.still_button);
        click(R.id.gallary_button);
        click(R.id.buttonMic);
        click(R.id.btnHD);
        click(R.id.btnFullscreen);
        activity.onBackPressed();
        assertFalse(activity.isRecording());
        assertTrue(activity.isMicOn);
        assertEquals(0, captures(".png").length);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(-1, activity.mTextureView.getAspectRatio(), 0);
        assertFalse(activity.isFinishing());
        // No button and no back press may take effect or show a toast while locked.
        assertEquals(0, ShadowToast.shownToastCount());

        // Unlocking reverses lock task mode and the keyguard, after which the still button saves a
        // picture again.
        click(R.id.imageButtonLock);
        assertFalse(shadowOf(activity).isLockTask());
        assertTrue(shadowOf(km.newKeyguardLock("test")).isEnabled());
        assertEquals(R.drawable.unlock7, imageOf(R.id.imageButtonLock));
        click(R.id.still_button);
        assertEquals(1, captures(".png").length);
    }

    @Test
    public void settingsStoreEachChoiceAtOnce() {
        start();
        click(R.id.imageButtonSetting);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no split stored, None is checked. Without a secondary volume, the external SD
        // option is hidden.
        assertTrue(((CompoundButton) dialog.findViewById(R.id.radioButtonNone)).isChecked());
        assertEquals(View.GONE, dialog.findViewById(R.id.checkBoxUseExtsd).getVisibility());
        // Each choice is saved the moment it is clicked, with no confirm step. 30 minutes saves
        // split on with time 30.
        dialog.findViewById(R.id.radioButton30Min).performClick();
        assertTrue(Preferences.getSplitRecording(app));
        assertEquals(30, Preferences.getSplitRecordingTime(app));
        dialog.findViewById(R.id.radioButtonNone).performClick();
        assertFalse(Preferences.getSplitRecording(app));
        // None saves split off and time -1.
        assertEquals(-1, Preferences.getSplitRecordingTime(app));

        Preferences.SaveSplitRecording(app, true);
        Preferences.SaveSplitRecordingTime(app, 60);
        click(R.id.imageButtonSetting);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reopening the dialog reflects the stored 60-minute choice.
        assertTrue(((CompoundButton) dialog.findViewById(R.id.radioButton60Min)).isChecked());
        assertFalse(((CompoundButton) dialog.findViewById(R.id.radioButtonNone)).isChecked());
    }

    @Test
    @Config(shadows = SecondaryVolumeShadow.class)
    public void secondaryVolumeOffersExternalSdAndRecordsThere() {
        startWithCamera();
        String sd = Preferences.getExternalSd(app);
        assertEquals(SecondaryVolumeShadow.secondaryDir().getAbsolutePath(), sd);
        // About 781 MB free (200000 blocks of 4096 bytes) on the SD folder, so recording there is
        // not refused.
        ShadowStatFs.registerStats(sd, 1024 * 1024, 200000, 200000);
        click(R.id.imageButtonSetting);
        CheckBox useExtsd = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkBoxUseExtsd);
        assertEquals(View.VISIBLE, useExtsd.getVisibility());
        useExtsd.performClick();
        assertTrue(Preferences.getUseExternalSd(app));

        pressRecord();
        assertTrue(activity.isRecording());
        assertEquals(1, new File(sd).listFiles((dir, name) -> name.endsWith(".mp4")).length);
        assertTrue(new File(sd, "test666.h264").exists());
        // With external SD chosen, both the mp4 and the raw h264 file go to the SD folder and none
        // to DCIM.
        assertEquals(0, captures(".mp4").length);
    }

    @Test
    public void galleryButtonOpensPictureAlbum() {
        start();
        click(R.id.gallary_button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(albumActivity.class.getName(), intent.getComponent().getClassName());
        // The gallery button opens the picture album directly, with MOVIE false.
        assertFalse(intent.getBooleanExtra("MOVIE", true));
    }

    @Test
    public void backTwiceWithinTwoSecondsQuitsButNotWhileRecording() {
        startWithCamera();
        // A zero time places the first back press outside the 2 s window.
        ReflectionHelpers.setField(activity, "backPressedTime", 0L);
        pressRecord();
        activity.onBackPressed();
        activity.onBackPressed();
        // Back presses are ignored during recording.
        assertFalse(activity.isFinishing());
        pressRecord();

        activity.onBackPressed();
        // After the recording stops, one press shows the quit toast and the second within 2 s
        // finishes.
        assertEquals(app.getString(R.string.back_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuOpensGallery() {
        start();
        // The activity's toolbar sits at the support library's action bar id. The gallery item
        // must open GalleryActivity.
        Toolbar toolbar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_gallery));
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
