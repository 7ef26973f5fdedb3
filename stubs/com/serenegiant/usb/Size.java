// Stand-in for the USB camera driver library, which no registry serves: a preview size.
package com.serenegiant.usb;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
