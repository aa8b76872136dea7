package com.brilarix.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the attached devices a driver serves: the default prober takes every device with a CDC-ACM
 * interface, a prober made with a {@link ProbeTable} takes the devices the table lists.
 */
public class UsbSerialProber {

	private final ProbeTable mProbeTable;

	public UsbSerialProber(ProbeTable probeTable) {
		mProbeTable = probeTable;
	}

	public static UsbSerialProber getDefaultProber() {
		return new UsbSerialProber(null);
	}

	public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
		List<UsbSerialDriver> result = new ArrayList<UsbSerialDriver>();
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			UsbSerialDriver driver = probeDevice(device);
			if (driver != null) {
				result.add(driver);
			}
		}
		return result;
	}

	private UsbSerialDriver probeDevice(UsbDevice device) {
		Class<? extends UsbSerialDriver> driverClass;
		if (mProbeTable != null) {
			driverClass = mProbeTable.findDriver(device);
		} else {
			driverClass = CdcAcmSerialDriver.isCdcAcm(device) ? CdcAcmSerialDriver.class : null;
		}
		if (driverClass == null) {
			return null;
		}
		try {
			return driverClass.getConstructor(UsbDevice.class).newInstance(device);
		} catch (ReflectiveOperationException e) {
			throw new UsbSerialRuntimeException(e);
		}
	}
}
