// Stand-in for the USB camera driver library, which no registry serves: watches UsbManager's
// devices and its attach and detach broadcasts.
package com.serenegiant.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class USBMonitor {
    /**
     * Only attach and detach are reported here, whereas the library's listener also has connect,
     * disconnect and cancel callbacks.
     */
    public interface OnDeviceListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceListener mListener;
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                mListener.onAttach(device);
            } else {
                mListener.onDettach(device);
            }
        }
    };

    public USBMonitor(Context context, OnDeviceListener listener) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    /** Starts watching and reports each device already attached. */
    public synchronized void register() {
        if (mRegistered) return;
        mRegistered = true;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mReceiver, filter);
        for (UsbDevice device : getDeviceList()) {
            mListener.onAttach(device);
        }
    }

    public synchronized void unregister() {
        if (!mRegistered) return;
        mRegistered = false;
        mContext.unregisterReceiver(mReceiver);
    }

    public List<UsbDevice> getDeviceList() {
        return new ArrayList<>(mUsbManager.getDeviceList().values());
    }

    public boolean hasPermission(UsbDevice device) {
        return mUsbManager.hasPermission(device);
    }
}
