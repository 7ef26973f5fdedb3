// Stand-in for the USB camera driver library, which no registry serves: the camera picker's parent.
package com.serenegiant.usb;

public class CameraDialog {
    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
