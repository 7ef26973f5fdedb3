// Stand-in for the USB camera driver library, which no registry serves: the preview view.
package com.serenegiant.usb.widget;

import android.view.Surface;

public interface CameraViewInterface {
    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }

    void setCallback(Callback callback);

    /** -1 lets the view fill its space; otherwise width over height. */
    void setAspectRatio(double aspectRatio);

    double getAspectRatio();
}
