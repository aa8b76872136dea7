package com.brilarix.usb;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps USB vendor and product ids to the driver class that serves the device.
 */
public class ProbeTable {

	private final Map<String, Class<? extends UsbSerialDriver>> mProbeTable = new HashMap<String, Class<? extends UsbSerialDriver>>();

	public void addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
		mProbeTable.put(vendorId + ":" + productId, driverClass);
	}

	public Class<? extends UsbSerialDriver> findDriver(UsbDevice device) {
		return mProbeTable.get(device.getVendorId() + ":" + device.getProductId());
	}
}
