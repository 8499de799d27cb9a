package com.serenegiant.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UVC camera library's USB device filter (a device library, not rebuilt here).
 * Reads the usb-device entries of an XML resource; an attribute left out matches any value.
 */
public class DeviceFilter {
    /**
     * Only the ids and classes are kept here. The library's filter also matches on manufacturer,
     * product and serial names and can mark a filter as excluding.
     */
    final int vendorId, productId, deviceClass, deviceSubclass;

    DeviceFilter(int vendorId, int productId, int deviceClass, int deviceSubclass) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceClass = deviceClass;
        this.deviceSubclass = deviceSubclass;
    }

    public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
        List<DeviceFilter> filters = new ArrayList<DeviceFilter>();
        try {
            XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new DeviceFilter(parser.getAttributeIntValue(null, "vendor-id", -1),
                            parser.getAttributeIntValue(null, "product-id", -1),
                            parser.getAttributeIntValue(null, "class", -1),
                            parser.getAttributeIntValue(null, "subclass", -1)));
                }
            }
            parser.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return filters;
    }

    /** Matches the device itself or any of its interfaces. */
    boolean matches(UsbDevice device) {
        if (vendorId != -1 && device.getVendorId() != vendorId || productId != -1 && device.getProductId() != productId) {
            return false;
        }
        if (matchesClass(device.getDeviceClass(), device.getDeviceSubclass())) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (matchesClass(device.getInterface(i).getInterfaceClass(), device.getInterface(i).getInterfaceSubclass())) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesClass(int cls, int subclass) {
        return (deviceClass == -1 || cls == deviceClass) && (deviceSubclass == -1 || subclass == deviceSubclass);
    }
}
