// Stand-in for the USB camera helper library, which no registry serves, and for the camera
// itself: it opens the devices that UsbManager lists, and its preview hands out blank NV21 frames
// of the current size, which pictures and recordings are made of. It has no microphone.
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class UVCCameraHelper {
    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    private static final long FRAME_INTERVAL_MS = 100;
    private static UVCCameraHelper sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Preview sizes are a fixed list of three, with the first one as the starting size, whatever
     * device is open; the library asks the open camera for its sizes.
     */
    private final List<Size> mSizes = Arrays.asList(new Size(640, 480), new Size(1280, 720), new Size(320, 240));
    private USBMonitor mUSBMonitor;
    private CameraViewInterface mCameraView;
    private OnMyDevConnectListener mListener;
    private AbstractUVCCameraHandler.OnPreViewResultListener mPreviewListener;
    private UsbDevice mDevice;
    private Size mSize = mSizes.get(0);
    private int mFrameFormat;
    private boolean mPreviewing;
    private RecordParams mRecordParams;
    private AbstractUVCCameraHandler.OnEncodeResultListener mEncodeListener;
    private OutputStream mRecordStream;

    private final Runnable mFrameTask = new Runnable() {
        @Override
        public void run() {
            // Each frame is a zero-filled buffer of width*height*3/2 bytes, for example 460800 for
            // 640x480. Frames are sent every 100 ms on the main thread, whereas the library
            // delivers the camera's own frames.
            deliverFrame(new byte[mSize.width * mSize.height * 3 / 2]);
            mHandler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public static synchronized UVCCameraHelper getInstance() {
        if (sInstance == null) sInstance = new UVCCameraHelper();
        return sInstance;
    }

    public void setDefaultFrameFormat(int format) {
        mFrameFormat = format;
    }

    public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
        mListener = listener;
        mCameraView = cameraView;
        mUSBMonitor = new USBMonitor(activity, new USBMonitor.OnDeviceListener() {
            @Override
            public void onAttach(UsbDevice device) {
                mListener.onAttachDev(device);
            }

            @Override
            public void onDettach(UsbDevice device) {
                mListener.onDettachDev(device);
            }
        });
        mUSBMonitor.register();
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        mPreviewListener = listener;
    }

    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }

    public void registerUSB() {
        if (mUSBMonitor != null) mUSBMonitor.register();
    }

    public void unregisterUSB() {
        if (mUSBMonitor != null) mUSBMonitor.unregister();
    }

    public int getUsbDeviceCount() {
        return mUSBMonitor == null ? 0 : mUSBMonitor.getDeviceList().size();
    }

    public void requestPermission(int index) {
        List<UsbDevice> devices = mUSBMonitor.getDeviceList();
        if (index < 0 || index >= devices.size()) return;
        UsbDevice device = devices.get(index);
        if (!mUSBMonitor.hasPermission(device)) {
            mListener.onConnectDev(device, false);
            return;
        }
        mDevice = device;
        startPreview(mCameraView);
        mListener.onConnectDev(device, true);
    }

    public synchronized boolean isCameraOpened() {
        return mDevice != null;
    }

    public void closeCamera() {
        UsbDevice device = mDevice;
        if (device == null) return;
        stopPusher();
        stopPreview();
        synchronized (this) {
            mDevice = null;
        }
        mListener.onDisConnectDev(device);
    }

    public void release() {
        unregisterUSB();
        closeCamera();
        synchronized (UVCCameraHelper.class) {
            if (sInstance == this) sInstance = null;
        }
    }

    public List<Size> getSupportedPreviewSizes() {
        return mSizes;
    }

    public synchronized int getPreviewWidth() {
        return mSize.width;
    }

    public synchronized int getPreviewHeight() {
        return mSize.height;
    }

    public void updateResolution(int width, int height) {
        stopPreview();
        synchronized (this) {
            mSize = new Size(width, height);
        }
        startPreview(mCameraView);
    }

    public synchronized void startPreview(CameraViewInterface cameraView) {
        if (mDevice == null || mPreviewing) return;
        mPreviewing = true;
        mHandler.postDelayed(mFrameTask, FRAME_INTERVAL_MS);
    }

    public synchronized void stopPreview() {
        mPreviewing = false;
        mHandler.removeCallbacks(mFrameTask);
    }

    private synchronized void deliverFrame(byte[] nv21) {
        if (mPreviewListener != null) mPreviewListener.onPreviewResult(nv21);
        if (mRecordStream == null) return;
        try {
            mRecordStream.write(nv21);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mEncodeListener.onEncodeResult(nv21, 0, nv21.length, SystemClock.uptimeMillis() * 1000, 1);
    }

    public void capturePicture(String path, AbstractUVCCameraHandler.OnCaptureListener listener) {
        // The picture is a black PNG written on the caller's thread before the listener is called,
        // whereas the library takes the picture from the camera's preview.
        Bitmap bitmap = Bitmap.createBitmap(getPreviewWidth(), getPreviewHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        listener.onCaptureResult(path);
    }

    public synchronized void startPusher(RecordParams params, AbstractUVCCameraHandler.OnEncodeResultListener listener) {
        if (mRecordStream != null) return;
        try {
            // Recording writes the raw NV21 frames straight to this path, whereas the library
            // writes encoded video.
            mRecordStream = new FileOutputStream(params.getRecordPath());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mRecordParams = params;
        mEncodeListener = listener;
    }

    public synchronized boolean isPushing() {
        return mRecordStream != null;
    }

    public void stopPusher() {
        AbstractUVCCameraHandler.OnEncodeResultListener listener;
        String path;
        synchronized (this) {
            if (mRecordStream == null) return;
            try {
                mRecordStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordStream = null;
            listener = mEncodeListener;
            path = mRecordParams.getRecordPath();
        }
        listener.onRecordResult(path);
    }
}
