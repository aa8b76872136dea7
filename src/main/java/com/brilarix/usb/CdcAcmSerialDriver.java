/*
 * Exposes a USB CDC-ACM device as one serial port. The driver builds that port at construction,
 * and getPorts hands back the same object each time. open must succeed first, because read, write
 * and setParameters throw until it does; close releases what open claimed so the port can be
 * opened again. isCdcAcm only inspects interface descriptors, so it works before any connection
 * exists.
 */
package com.brilarix.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.brilarix.util.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Driver for USB CDC-ACM serial devices (USB communications device class, abstract control model).
 * Data goes over the bulk endpoints of the data interface; the line settings go to the
 * communication interface as a SET_LINE_CODING control request.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver {

	private static final String TAG = CdcAcmSerialDriver.class.getSimpleName();

	// USB CDC PSTN subclass: abstract control model
	private static final int SUBCLASS_ACM = 2;

	private final UsbDevice mDevice;
	private final UsbSerialPort mPort;

	public CdcAcmSerialDriver(UsbDevice device) {
		mDevice = device;
		mPort = new CdcAcmSerialPort();
	}

	/**
	 * Whether the device has a communication interface of the abstract control model.
	 */
	public static boolean isCdcAcm(UsbDevice device) {
		// Matches on both the class and the ACM subclass of any interface, whereas open looks only
		// at the class and at bulk endpoints.
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface intf = device.getInterface(i);
			if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM
					&& intf.getInterfaceSubclass() == SUBCLASS_ACM) {
				return true;
			}
		}
		return false;
	}

	@Override
	public UsbDevice getDevice() {
		return mDevice;
	}

	@Override
	public List<UsbSerialPort> getPorts() {
		return Collections.singletonList(mPort);
	}

	private class CdcAcmSerialPort implements UsbSerialPort {

		// class request to an interface, host to device
		private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | 0x01;
		/**
		 * The only request this port sends; its timeout applies to control transfers alone, while
		 * reads and writes take theirs from the caller.
		 */
		private static final int SET_LINE_CODING = 0x20;
		private static final int CONTROL_TIMEOUT_MILLIS = 5000;

		private UsbDeviceConnection mConnection;
		private UsbInterface mControlInterface;
		private UsbInterface mDataInterface;
		private UsbEndpoint mReadEndpoint;
		private UsbEndpoint mWriteEndpoint;

		@Override
		public UsbSerialDriver getDriver() {
			return CdcAcmSerialDriver.this;
		}

		@Override
		public void open(UsbDeviceConnection connection) throws IOException {
			// A second open throws instead of replacing the connection, so close must come first.
			if (mConnection != null) {
				throw new IOException("Already open");
			}
			// The data interface is the one with a bulk endpoint each way; the communication
			// interface, where there is one, takes the control requests.
			for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
				UsbInterface intf = mDevice.getInterface(i);
				// The first interface of the communication class becomes the control interface,
				// whatever its subclass.
				if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && mControlInterface == null) {
					mControlInterface = intf;
				}
				UsbEndpoint in = null;
				UsbEndpoint out = null;
				// Non-bulk endpoints are skipped; if an interface lists several bulk endpoints in
				// one direction, the last one listed is kept.
				for (int j = 0; j < intf.getEndpointCount(); j++) {
					UsbEndpoint ep = intf.getEndpoint(j);
					if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
						continue;
					}
					if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
						in = ep;
					} else {
						out = ep;
					}
				}
				if (in != null && out != null && mDataInterface == null) {
					mDataInterface = intf;
					mReadEndpoint = in;
					mWriteEndpoint = out;
				}
			}
			if (mDataInterface == null) {
				throw new IOException("No interface with bulk endpoints in and out");
			}
			// Claiming with force detaches any kernel driver. The control interface is claimed
			// first and released again if the data claim fails, so a failed open leaves nothing
			// claimed.
			if (mControlInterface != null && !connection.claimInterface(mControlInterface, true)) {
				throw new IOException("Could not claim control interface");
			}
			if (!connection.claimInterface(mDataInterface, true)) {
				if (mControlInterface != null) {
					connection.releaseInterface(mControlInterface);
				}
				throw new IOException("Could not claim data interface");
			}
			mConnection = connection;
			Logger.d(TAG, "data interface " + mDataInterface.getId() + " in " + mReadEndpoint.getAddress()
					+ " out " + mWriteEndpoint.getAddress());
		}

		@Override
		public void close() throws IOException {
			if (mConnection == null) {
				return;
			}
			// The endpoints stay set, but read, write and setParameters all check mConnection
			// first, so those endpoints are unreachable until the next open.
			mConnection.releaseInterface(mDataInterface);
			if (mControlInterface != null) {
				mConnection.releaseInterface(mControlInterface);
			}
			mConnection.close();
			mConnection = null;
			mControlInterface = null;
			mDataInterface = null;
		}

		@Override
		public int read(byte[] dest, int timeoutMillis) throws IOException {
			if (mConnection == null) {
				throw new IOException("Port not open");
			}
			// One bulk transfer reads at most dest.length bytes, so a longer message may need
			// several calls.
			int numBytesRead = mConnection.bulkTransfer(mReadEndpoint, dest, dest.length, timeoutMillis);
			// a negative count is a timeout with nothing read
			return numBytesRead < 0 ? 0 : numBytesRead;
		}

		@Override
		public int write(byte[] src, int timeoutMillis) throws IOException {
			if (mConnection == null) {
				throw new IOException("Port not open");
			}
			int offset = 0;
			// bulkTransfer may send less than asked, so the loop resumes at the offset: for 100
			// bytes of which 64 go first, the next call sends 36 starting at 64. A zero or
			// negative count throws, and success returns src.length.
			while (offset < src.length) {
				int written = mConnection.bulkTransfer(mWriteEndpoint, src, offset, src.length - offset,
						timeoutMillis);
				if (written <= 0) {
					throw new IOException("Error writing " + (src.length - offset) + " bytes at offset "
							+ offset);
				}
				offset += written;
			}
			return offset;
		}

		@Override
		public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
			if (mConnection == null) {
				throw new IOException("Port not open");
			}
			// line coding: dwDTERate (little endian), bCharFormat, bParityType, bDataBits
			byte[] lineCoding = {
					(byte) (baudRate & 0xff),
					(byte) ((baudRate >> 8) & 0xff),
					(byte) ((baudRate >> 16) & 0xff),
					(byte) ((baudRate >> 24) & 0xff),
					(byte) stopBits,
					(byte) parity,
					(byte) dataBits };
			// The baud rate is packed low byte first, so 9600 (hex 2580) gives 80 25 00 00. Stop
			// bits, parity and data bits are written unchanged, so callers must pass them in the
			// line coding's own codes. Without a control interface, the request goes to interface
			// 0.
			int index = mControlInterface != null ? mControlInterface.getId() : 0;
			int result = mConnection.controlTransfer(USB_RT_ACM, SET_LINE_CODING, 0, index, lineCoding,
					lineCoding.length, CONTROL_TIMEOUT_MILLIS);
			// Only a negative result counts as failure; any other count is accepted without
			// checking that all seven bytes were sent.
			if (result < 0) {
				throw new IOException("SET_LINE_CODING failed: " + result);
			}
		}
	}
}
