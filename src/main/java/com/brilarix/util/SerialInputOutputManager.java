package com.brilarix.util;

import com.brilarix.usb.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a serial port in a loop on the thread that runs it and hands each chunk of data to the
 * listener, until stop() is called or the port fails.
 */
public class SerialInputOutputManager implements Runnable {

	private static final String TAG = SerialInputOutputManager.class.getSimpleName();
	private static final int READ_WAIT_MILLIS = 200;
	private static final int BUFSIZ = 4096;

	private final UsbSerialPort mPort;
	private final Listener mListener;
	private final byte[] mReadBuffer = new byte[BUFSIZ];
	private volatile boolean mStopped = false;

	public interface Listener {
		/**
		 * Called with the data read from the port, on the thread running the manager.
		 */
		public void onNewData(byte[] data);

		/**
		 * Called when the loop ends because the port failed.
		 */
		public void onRunError(Exception e);
	}

	public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
		mPort = port;
		mListener = listener;
	}

	public void stop() {
		mStopped = true;
	}

	@Override
	public void run() {
		Logger.i(TAG, "Running ..");
		try {
			while (!mStopped) {
				int len = mPort.read(mReadBuffer, READ_WAIT_MILLIS);
				if (len > 0 && !mStopped) {
					mListener.onNewData(Arrays.copyOf(mReadBuffer, len));
				}
			}
		} catch (IOException e) {
			Logger.d(TAG, "Run ending due to exception: " + e.getMessage());
			mListener.onRunError(e);
		}
		Logger.i(TAG, "Stopped.");
	}
}
