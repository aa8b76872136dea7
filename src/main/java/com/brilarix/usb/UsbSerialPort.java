package com.brilarix.usb;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a {@link UsbSerialDriver}.
 */
public interface UsbSerialPort {

	/** 1 stop bit, as the CDC line coding writes it. */
	public static final int STOPBITS_1 = 0;

	/** No parity, as the CDC line coding writes it. */
	public static final int PARITY_NONE = 0;

	public UsbSerialDriver getDriver();

	/**
	 * Opens the port on a connection from {@link android.hardware.usb.UsbManager#openDevice}.
	 */
	public void open(UsbDeviceConnection connection) throws IOException;

	public void close() throws IOException;

	/**
	 * Reads what the device has sent into dest.
	 *
	 * @return the number of bytes read, 0 when nothing came within timeoutMillis
	 */
	public int read(byte[] dest, int timeoutMillis) throws IOException;

	/**
	 * Writes all of src.
	 *
	 * @return the number of bytes written
	 */
	public int write(byte[] src, int timeoutMillis) throws IOException;

	public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;
}
