// Stand-in for the USB camera driver library, which no registry serves: the camera's callbacks.
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {
    public interface OnCaptureListener {
        void onCaptureResult(String picPath);
    }

    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] nv21Yuv);
    }

    public interface OnEncodeResultListener {
        void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type);

        void onRecordResult(String videoPath);
    }
}
