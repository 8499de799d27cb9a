package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UVC camera library's USB monitor (a device library, not rebuilt here). It lists
 * the attached UsbManager devices that match the filters, asks for permission and reports
 * attach, detach, connection and refusal to its listener.
 */
public class USBMonitor {
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel();
    }

    /** An open connection to one device. */
    public static class UsbControlBlock {
        final UsbDevice device;
        final UsbDeviceConnection connection;

        UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
            this.device = device;
            this.connection = connection;
        }
    }

    private final Context context;
    private final OnDeviceConnectListener listener;
    private final UsbManager usbManager;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    processConnect(device);
                } else {
                    listener.onCancel();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                listener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                // Here only onDettach is called and onDisconnect never is. The library also closes
                // the device's open control block on detach, which reports onDisconnect.
                listener.onDettach(device);
            }
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.context = context;
        this.listener = listener;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public synchronized void register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            registered = true;
        }
    }

    public synchronized void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public List<UsbDevice> getDeviceList(List<DeviceFilter> filters) {
        List<UsbDevice> result = new ArrayList<UsbDevice>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (DeviceFilter filter : filters) {
                if (filter.matches(device)) {
                    result.add(device);
                    break;
                }
            }
        }
        return result;
    }

    public boolean hasPermission(UsbDevice device) {
        return usbManager.hasPermission(device);
    }

    public void requestPermission(UsbDevice device) {
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
    }

    /** Opens the device and hands the connection to the listener. */
    public void processConnect(UsbDevice device) {
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            listener.onCancel();
        } else {
            // This always passes a new block and true, and calls the listener on the calling
            // thread. The library keeps one block per device, passes false when it reuses that
            // block, and calls the listener from its own worker thread.
            listener.onConnect(device, new UsbControlBlock(device, connection), true);
        }
    }
}
