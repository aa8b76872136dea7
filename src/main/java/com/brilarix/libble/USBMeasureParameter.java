/*
 * Connects an Android app to a few USB measuring meters and turns their serial replies into
 * numbers. scanUSBDevice asks permission for each attached device whose vendor/product pair
 * matches one of three known pairs. A granted permission triggers a background driver probe, opens
 * the first port found with a baud rate chosen by the device's IDs, calls onUSBDeviceReady and
 * starts a SerialInputOutputManager on a single-thread executor. Incoming bytes move to the UI
 * thread, are hex-encoded into the shared output buffer and parsed according to the status string
 * the command methods set before writing.
 */
package com.brilarix.libble;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.brilarix.usb.CdcAcmSerialDriver;
import com.brilarix.usb.ProbeTable;
import com.brilarix.usb.USBRequestPackets;
import com.brilarix.usb.UsbSerialDriver;
import com.brilarix.usb.UsbSerialPort;
import com.brilarix.usb.UsbSerialProber;
import com.brilarix.util.Logger;
import com.brilarix.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Create one instance per Context and call onDestroy when done, because the constructor registers
 * a broadcast receiver that only onDestroy unregisters.
 */
public class USBMeasureParameter {

	private static final String ACTION_USB_PERMISSION = "com.neurosynaptic.usb.USB_PERMISSION";

	protected static final String TAG = USBMeasureParameter.class
			.getSimpleName();

	/**
	 * These codes go through the same float dataReceived callback as measured values, so the
	 * listener tells them apart only by value.
	 */
	private static final int FAILURE = -1;
	public static final int SUCCESS_START = 1000;
	public static final int SUCCESS_BATCH = 1001;
	public static final int SUCCESS_STRIP_DETECTED = 1002;
	public static final int SUCCESS_BLOOD_DETECTED = 1003;
	public static final int SUCCESS_STOP = 1004;

	/**
	 * Vendor/product pairs accepted by filterDevice; openUsbDevice gives this pair and the SD pair
	 * 38400 baud and the hemoglobin pair 19200.
	 */
	private int mProductID = 8963;
	private int mVendorID = 1659;

	private int mSDCodeFreeGlucoProductID = 60000;
	private int mSDCodeFreeGlucoVendorID = 4292;

	private int mHemoglobinProductID = 0x5740;
	private int mHemoglobinVendorID = 0x0483;

	private UsbManager mUsbManager;

	/**
	 * Refilled on the UI thread by onPostExecute; openUsbDevice only ever opens the first entry.
	 */
	private List<UsbSerialPort> mEntries = new ArrayList<UsbSerialPort>();
	private UsbSerialPort sPort = null;
	private SerialInputOutputManager mSerialIoManager;
	/**
	 * A single thread means at most one queued reader runs at a time; stopIoManager stops the old
	 * reader before a new one is submitted.
	 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private PendingIntent mPermissionIntent;
	private Context context;
	/**
	 * Holds the received bytes as lowercase hex text, two characters per byte, across chunks until
	 * a reply is recognised; the command methods clear it before each write.
	 */
	private StringBuffer output = new StringBuffer();
	/**
	 * Selects which branch of updateReceivedData parses non-frame replies.
	 */
	private String status = "";
	private OnUSBDataReceived usbDataReceived;

	/**
	 * Makes the SD glucometer branch report only the first complete 44-character reading;
	 * openUsbDevice resets it when that device is opened.
	 */
	private boolean mFirstReading = false;

	public interface OnUSBDataReceived {
		public void dataReceived(float i);

		public void onUSBDeviceReady();
	}

	/**
	 * The context must implement OnUSBDataReceived or this cast throws, and mListener later casts
	 * it to Activity to reach the UI thread.
	 */
	public USBMeasureParameter(Context context) {
		this.context = context;
		usbDataReceived = (OnUSBDataReceived) context;
		mUsbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		createPendingInetent();
	}

	private void createPendingInetent() {
		// The system sends this broadcast back after requestPermission, carrying EXTRA_DEVICE and
		// EXTRA_PERMISSION_GRANTED for mUsbReceiver.
		mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				ACTION_USB_PERMISSION), 0);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		context.registerReceiver(mUsbReceiver, filter);
	}

	/**
	 * The reader is stopped before the port is closed, so it does not keep reading from a closed
	 * port.
	 */
	public void onDestroy() {
		context.unregisterReceiver(mUsbReceiver);
		stopIoManager();
		mExecutor.shutdown();
		if (sPort != null) {
			try {
				sPort.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sPort = null;
		}
	}

	/**
	 * Each matching device gets its own permission request, and each grant reprobes and reopens
	 * the first probed port, replacing any port opened before.
	 */
	public void scanUSBDevice() {

		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values()
				.iterator();
		UsbDevice device = null;
		while (deviceIterator.hasNext()) {

			device = deviceIterator.next();
			if (filterDevice(device) != null) {
				mUsbManager.requestPermission(device, mPermissionIntent);
			}
		}
	}

	/**
	 * Returns the same device on a match and null otherwise; the interface count is only logged.
	 */
	private UsbDevice filterDevice(UsbDevice device) {

		Logger.d(TAG, "device " + device);
		int count = device.getInterfaceCount();
		int productID = device.getProductId();
		int vendorID = device.getVendorId();

		Logger.d(TAG, "count " + count);
		Logger.d(TAG, "product id " + productID);
		Logger.d(TAG, "vendor id " + vendorID);

		if (productID == mProductID && vendorID == mVendorID) {
			return device;
		} else if (productID == mHemoglobinProductID && vendorID == mHemoglobinVendorID) {
			return device;
		} else if (productID == mSDCodeFreeGlucoProductID && vendorID == mSDCodeFreeGlucoVendorID) {
			return device;
		}
		return null;
	}

	/**
	 * Clearing output first makes the reply parse from an empty buffer; timedelay is the write
	 * timeout, and the write is skipped when no port is open.
	 */
	public void sendData(byte[] data, int timedelay) {

		try {
			if (sPort != null) {
				output.setLength(0);
				sPort.write(data, timedelay);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getConnectedUsbDevice() {

		new AsyncTask<Void, Void, List<UsbSerialPort>>() {
			@Override
			protected List<UsbSerialPort> doInBackground(Void... params) {
				Logger.d(TAG, "Refreshing device list ...");
				// Runs off the UI thread, so the one-second pause before probing does not block
				// the interface.
				SystemClock.sleep(1000);

				List<UsbSerialDriver> drivers = UsbSerialProber
						.getDefaultProber().findAllDrivers(mUsbManager);

				// If the default prober finds nothing, a custom table binds the hemoglobin pair to
				// the CDC ACM driver and probing is repeated.
				if (drivers.isEmpty()) {
					// for usb devices with no standard serial communication
					// class
					ProbeTable customTable = new ProbeTable();
					customTable
							.addProduct(mHemoglobinVendorID,
									mHemoglobinProductID,
									CdcAcmSerialDriver.class);
					drivers = new UsbSerialProber(customTable)
							.findAllDrivers(mUsbManager);
				}

				final List<UsbSerialPort> result = new ArrayList<UsbSerialPort>();
				for (final UsbSerialDriver driver : drivers) {
					final List<UsbSerialPort> ports = driver.getPorts();
					Logger.d(
							TAG,
							"Driver found "
									+ String.format("+ %s: %s port%s", driver,
											Integer.valueOf(ports.size()),
											ports.size() == 1 ? "" : "s"));
					result.addAll(ports);
				}
				return result;
			}

			@Override
			protected void onPostExecute(final List<UsbSerialPort> result) {
				// onPostExecute runs on the UI thread, so mEntries is only changed there.
				mEntries.clear();
				mEntries.addAll(result);
				Logger.d(TAG,
						"Done refreshing, " + mEntries.size()
								+ " entries found.");
				openUsbDevice();
			}

		}.execute((Void) null);
	}

	private void openUsbDevice() {

		// Any previous reader and port are released before the first probed port is taken.
		stopIoManager();
		if (sPort != null) {
			try {
				sPort.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sPort = null;
		}

		sPort = mEntries.isEmpty() ? null : (UsbSerialPort) mEntries.get(0);

		if (null == sPort) {
			Logger.d(TAG, "No serial device.");
		} else {

			UsbDevice device = sPort.getDriver().getDevice();

			final UsbDeviceConnection connection = mUsbManager
					.openDevice(device);
			// openDevice gives null when the device cannot be opened, and the method then returns
			// with no port and no reader.
			if (connection == null) {
				Logger.d(TAG, "Opening device failed");
				sPort = null;
				return;
			}

			try {
				sPort.open(connection);
				// A device matching none of the three pairs is opened without a setParameters
				// call.
				if (device.getProductId() == mProductID
						&& device.getVendorId() == mVendorID) {
					sPort.setParameters(38400, 8, UsbSerialPort.STOPBITS_1,
							UsbSerialPort.PARITY_NONE);

				} else if (device.getProductId() == mHemoglobinProductID
						&& device.getVendorId() == mHemoglobinVendorID) {

					sPort.setParameters(19200, 8, UsbSerialPort.STOPBITS_1,
							UsbSerialPort.PARITY_NONE);

				} else if (device.getProductId() == mSDCodeFreeGlucoProductID
						&& device.getVendorId() == mSDCodeFreeGlucoVendorID) {

					sPort.setParameters(38400, 8, UsbSerialPort.STOPBITS_1,
							UsbSerialPort.PARITY_NONE);

					// Only the SD pair presets the parse status here; the hemoglobin commands set
					// it when they are sent.
					status = "SD_CODEFREE_GLUCOMETER";
					mFirstReading = false;

				}
				// The ready callback fires before onDeviceStateChange starts the reader at the end
				// of the method.
				usbDataReceived.onUSBDeviceReady();
			} catch (IOException e) {
				Logger.e(TAG, "Error setting up device: " + e.getMessage());
				Logger.d(TAG, "Error opening device: " + e.getMessage());

				// On failure the port is dropped and the method returns before any reader starts.
				try {
					sPort.close();
				} catch (IOException e1) {
					e.printStackTrace();
				}
				sPort = null;
				return;
			}
		}
		onDeviceStateChange();
	}

	private void stopIoManager() {
		if (mSerialIoManager != null) {
			Logger.i(TAG, "Stopping io manager ..");
			mSerialIoManager.stop();
			mSerialIoManager = null;
		}
	}

	private void startIoManager() {
		if (sPort != null) {
			Logger.i(TAG, "Starting io manager ..");
			// The manager reads sPort on the executor thread and reports each chunk or error
			// through mListener.
			mSerialIoManager = new SerialInputOutputManager(sPort, mListener);
			mExecutor.submit(mSerialIoManager);
		}
	}

	private void onDeviceStateChange() {
		stopIoManager();
		startIoManager();
	}

	/**
	 * On Receive Data
	 */
	private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {

		@Override
		public void onRunError(Exception e) {
			Logger.d(TAG, "Runner stopped.");
		}

		// Called on the executor thread; posting to the UI thread keeps all access to output and
		// status on one thread.
		@Override
		public void onNewData(final byte[] data) {
			((Activity) (context)).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateReceivedData(data);
				}
			});

		}
	};

	private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A granted permission starts the probe-and-open sequence; a denial is only logged.
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice device = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					if (intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {

							// call method to set up device communication
							getConnectedUsbDevice();

						}
					} else {
						Logger.d("TAG",
								"permission denied for the device "
										+ device);
					}
				}
			}
		}
	};

	/**
	 * Update Recieved Data
	 */

	private void updateReceivedData(byte[] data) {
		// message is the hex form used for buffering, and trueHbResponse is the same chunk as text
		// for the word replies.
		final String message = byteArrayToHexString(data);
		String trueHbResponse = new String(data);
		output = output.append(message);
		Logger.d(TAG, " output " + output + " length " + output.length());

		// A frame is at least 40 hex characters (20 bytes) starting with this prefix, checked
		// whatever the status; bytes 17 and 18 form a little-endian value, for example LSB "2c"
		// and MSB "01" give 0x012c = 300.
		if (output.length() >= 40
				&& output.substring(0, 6).equals("245043")) {
			String LSB = output.substring(34, 36);
			String MSB = output.substring(36, 38);
			Logger.d(TAG,
					output.substring(0, 38) + " LSB  :  " + LSB + "  MSB :  "
							+ MSB);

			int msbVal = Integer.parseInt(MSB, 16);
			int msb = (int) (msbVal << 8) & 0xFF00;

			int lsbVal = Integer.parseInt(LSB, 16);
			int lsb = lsbVal & 0xFF;

			int finalValue = msb | lsb;
			usbDataReceived.dataReceived(finalValue);
			Logger.d(TAG, " finalValue " + finalValue);
			output.setLength(0);

		} else {

			// Word replies are compared against the current chunk alone, so a reply split across
			// two chunks does not match.
			String hbValues = trueHbResponse;
			
			if (status.equals("START")) {
				if (hbValues.equalsIgnoreCase("ON")) {
					usbDataReceived.dataReceived(SUCCESS_START);
				} else {
					usbDataReceived.dataReceived(FAILURE);
				}
			} else if (status.equals("BATCH")) {
				if (hbValues.equalsIgnoreCase("BATCH SAVED")) {
					usbDataReceived.dataReceived(SUCCESS_BATCH);
				} else {
					usbDataReceived.dataReceived(FAILURE);
				}
			} else if (status.equals("TEST")) {

				Logger.d(TAG, "output " + output + " len " + output.length()
						+ " trueHbResponse " + trueHbResponse);
				if (hbValues.equalsIgnoreCase("STRIP INSERTED")) {
					output.setLength(0);
					usbDataReceived.dataReceived(SUCCESS_STRIP_DETECTED);
				} else if (hbValues.equalsIgnoreCase("BLOOD DETECTED")) {
					output.setLength(0);
					usbDataReceived.dataReceived(SUCCESS_BLOOD_DETECTED);
				} else if (output.length() == 12) {

					Logger.d(TAG, "output else " + output.substring(0, 10));

					int r1 = 30;
					int r2 = 30;
					int r3 = 30;
					int r4 = 30;
					int r5 = 30;

					try {
					r1 = Integer.parseInt(output.substring(2, 4));
					r2 = Integer.parseInt(output.substring(4, 6));
					
					r3 = Integer.parseInt(output.substring(6, 8));
					r4 = Integer.parseInt(output.substring(8, 10));
					r5 = Integer.parseInt((output.substring(10, 12)));

					r1 = r1 - 30;
					r2 = r2 - 30;
					r3 = r3 - 30;
					r4 = r4 - 30;
					r5 = r5 - 30;

					String finalValue = String.valueOf(r1) + String.valueOf(r2)
							+ String.valueOf(r3) + "." + String.valueOf(r4) +String.valueOf(r5); 

					Logger.d(TAG, "output finalValue " + finalValue);

					float hgValue = Float.parseFloat(finalValue);
					Logger.d(TAG, "output hgValue " + hgValue);
					usbDataReceived.dataReceived(hgValue);
					} catch (NumberFormatException e) {
						Logger.d(TAG, "Invalid reading " + output);
					}

				}
			}else if (status.equals("SD_CODEFREE_GLUCOMETER")) {
				// The SD handshake: the first marker reports SUCCESS_START and sends the search
				// command, the second is acknowledged, and the exact stop packet reports
				// SUCCESS_STOP.
				if (output.toString().contains("532004103020aa")) {
					Logger.d(TAG, "output 1 " + output.toString());
					usbDataReceived.dataReceived(SUCCESS_START);
					output.setLength(0);
					sendSDCodefreeGlucometerCommand();
				} else if (output.toString().contains("53201830")) {
					Logger.d(TAG, "output 2 " + output.toString());
					sendSDCodefreeReceivedCommand();
				} else if(output.toString().equalsIgnoreCase("532004107060aa")) {
					Logger.d(TAG, "output 3 " + output.toString());
					usbDataReceived.dataReceived(SUCCESS_STOP);
				} else {
					Logger.d(TAG, "output 4 " + output.toString());
					// Returning keeps the partial packet in output so the next chunk is appended
					// to it.
					if (output.length() < 44) {
						return;
					}
					// Only a buffer of exactly 44 characters is decoded, but any buffer of 44 or
					// more is acknowledged, which also clears it.
					if(output.toString().length() == 44) {
						if(!mFirstReading){
							usbDataReceived.dataReceived(getSDCodeFreeGlucoResult(output.toString()));
							mFirstReading = true;
						}
					}
					sendSDCodefreeReceivedCommand();
				}
			}
		}

	}


	/**
	 * Convert bytes to a hex string
	 */

	private String byteArrayToHexString(byte[] data) {
		// Masking each nibble drops sign extension, so the byte 0xA5 (stored as -91) becomes "a5".
		int len = data.length;
		String str = new String();
		for (int i = 0; i < len; i++) {
			str += Integer.toHexString((data[i] >> 4) & 0xf);
			str += Integer.toHexString(data[i] & 0xf);
		}
		return str;
	}

	/**
	 * Hex characters 20 to 23 are bytes 10 and 11, read big-endian; for example "00" and "7b" give
	 * 123.
	 */
	private int getSDCodeFreeGlucoResult(String s) {
	
		String MSB = s.substring(20, 22);
		String LSB = s.substring(22, 24);

		int msb = Integer.parseInt(MSB, 16);
		int lsb = Integer.parseInt(LSB, 16);

		return (msb << 8) | lsb;
	}

	/**
	 * Send START command to the hemoglobin meter
	 */
	public void hemoglobinStart() {
		try {
			if (sPort != null) {
				output.setLength(0);
				// The status is set before writing so the reply is parsed by the START branch;
				// 50000 is the write timeout.
				status = "START";
				sPort.write("START".getBytes(), 50000);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send BATCH command to the hemoglobin meter
	 */
	public void hemoglobinBatch(String merchantCode) {
		try {
			if (sPort != null) {

				output.setLength(0);
				status = "BATCH";
				// The merchant code is sent directly after the command word, with nothing between
				// them.
				String finalDataString = "BATCH" + merchantCode;

				sPort.write(finalDataString.getBytes(), 50000);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send TEST command to the hemoglobin meter
	 */
	public void hemoglobinTest() {
		try {
			if (sPort != null) {
				output.setLength(0);
				status = "TEST";

				// The command is written twice back to back with the same timeout.
				sPort.write("TEST".getBytes(), 50000);
				sPort.write("TEST".getBytes(), 50000);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send TURNOFF command to the hemoglobin meter
	 */
	public void hemoglobinTurnOff() {
		try {
			if (sPort != null) {
				output.setLength(0);
				// No parse branch checks this status, so replies after it are reported only if
				// they form a 40-character frame.
				status = "TURNOFF";

				sPort.write("TURNOFF".getBytes(), 50000);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send On Command To Glucometer
	 */
	public void sendGlucometerCommand() {
		try {
			if (sPort != null) {
				output.setLength(0);
				// The status is left as it was, so the reply is parsed by the frame check or by
				// whichever branch the last status selects.
				sPort.write(USBRequestPackets.readGlucoReading(), 50000);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send On Command To SD Code Free Glucometer ON
	 */
	private void sendSDCodefreeGlucometerCommand() {
		try {
			if (sPort != null) {
				output.setLength(0);
				// Called from the parser during the SD handshake; it keeps the SD status so the
				// next reply reaches the same branch.
				status = "SD_CODEFREE_GLUCOMETER";
				sPort.write(USBRequestPackets.sDCodefreeGlucoSearched(),
						50000);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send received acknowledgement to SD Code Free Glucometer
	 */
	private void sendSDCodefreeReceivedCommand() {
		try {
			if (sPort != null) {
				// Clearing output here is what empties the buffer after each acknowledged SD
				// packet.
				output.setLength(0);
				status = "SD_CODEFREE_GLUCOMETER";
				sPort.write(
						USBRequestPackets.sDCodefreeGlucoReceived(),
						50000);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send On Command To Cholesterol Analyzer
	 */
	public void sendCholesterolCommand() {
		try {
			if (sPort != null) {
				output.setLength(0);
				// Like the glucometer command, this leaves the status unchanged and relies on the
				// frame check for the reply.
				sPort.write(USBRequestPackets.readCholReading(), 50000);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
