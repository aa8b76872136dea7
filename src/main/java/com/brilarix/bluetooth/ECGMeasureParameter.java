/*
 * Runs an ECG measurement from a Bluetooth serial sensor, or replays frames from a sample file on
 * a timer. In sensor mode, the constructor either asks the user to enable Bluetooth or builds a
 * BluetoothService that reports to mHandler. onActivityResult then starts discovery, and the
 * broadcast receiver connects to a device whose name contains sensorName. Each MESSAGE_READ buffer
 * is trimmed, checked against fixed header and trailer bytes, logged as hex text to a timestamped
 * file and passed to the native library by sendECGDataToLib. When the library returns XML content,
 * ECGProcessData computes the result and the stop command is sent. disconnect releases the
 * receiver, timer, log file and service.
 */
package com.brilarix.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.neurosynaptic.jni.CallProcessDataLibrary;
import com.brilarix.libble.BLEMeasureParameter;
import com.brilarix.libble.ECGProcessData;
import com.brilarix.libble.ProcessSensorData;
import com.brilarix.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class ECGMeasureParameter {

	/**
	 * Callbacks to the host activity; in sensor mode the constructor casts the context to this
	 * interface, so the activity must implement it.
	 */
	public interface BluetoothConnectionStatus {

		void onConnecting();

		void onConnected(String deviceName);

		void onNotConnected(String message);

	}

	private BluetoothAdapter mBluetoothAdapter = null;

	// Message types sent from the BluetoothService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * MESSAGE_READ and MESSAGE_WRITE carry a byte[] in obj, while MESSAGE_DEVICE_NAME and
	 * MESSAGE_TOAST carry strings in their bundle under DEVICE_NAME and TOAST.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_FHR = 6;
	// Key names received from the BluetoothService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 2;
	private static final int REQUEST_ENABLE_BT = 3;
	public static final int FREQ = 4000;
	// Names of the connected device
	private String mConnectedDeviceName = null;
	// Member object for the BluetoothService service
	private BluetoothService mService;
	private static final String TAG = ECGMeasureParameter.class.getSimpleName();
	private TreeMap<Integer, byte[]> zeroSetFrames = new TreeMap<Integer, byte[]>();
	private TreeMap<Integer, byte[]> firstSetFrames = new TreeMap<Integer, byte[]>();
	private TreeMap<Integer, byte[]> secondSetFrames = new TreeMap<Integer, byte[]>();
	private Context context;
	private Activity act;
	private String service_error = "";
	private String leads_missing = "";
	public static final String sensorName = "Dual-SPP";
	private String leads_not_connected = "";
	private BLEMeasureParameter.OnECGReadingListener ecgListener;
	private CallProcessDataLibrary callProcessDataLib = new CallProcessDataLibrary();
	private String ecg_data = "";
	private BluetoothConnectionStatus connectionStatus;
	/**
	 * Directory under the external storage root where writeToFile creates the hex log named by
	 * fileName.
	 */
	public static final String folderNameECG = Environment.getExternalStorageDirectory().toString() + File.separator + "Remedi" + File.separator + "ecg" + File.separator;
	public static final String EXTRA_DATA = "com.brilarix.libble.EXTRA_DATA";
	public static final String SENSOR = "sensor";
	public static final String ECG_SENSOR = "ECG Sensor";
	private int counter;
	private int ECG_FRAME_COUNT = 625;
	private int FRAMES_COUNT = 256;
	private int FRAMES_SECOND_COUNT = 113;
	private int frameIndex;
	/**
	 * Frames loaded from the sample file; the replay timer looks them up by frameIndex, starting
	 * from 0.
	 */
	private TreeMap<Integer, byte[]> allFrames;
	private int value = 0;
	private Timer timerTask = new Timer();
	public static boolean isDataReceived = false;
	private String fileName;
	private boolean useSensor = true;
	private String deviceInfoModelNumberString;
	private String deviceInfoSerialNumberString;
	private String deviceInfoFirmwareRevisionString;
	private String deviceInfoHardwareRevisionString;
	private String deviceInfoManufacturerNameString;
	private String deviceInfoSoftwareRevisionString;
	public static final String KEY_MODEL_NUMBER_STRING = "model_number";
	public static final String KEY_SERIAL_NUMBER_STRING = "serial_number";
	public static final String KEY_FIRMWARE_REVISION_STRING = "firmware";
	public static final String KEY_HARDWARE_REVISION_STRING = "hardware";
	public static final String KEY_MANUFACTURER_NAME_STRING = "manufacturer_name";
	public static final String KEY_SOFTWARE_REVISION_STRING = "software";
	/**
	 * Opened on the first accepted frame and kept open until disconnect closes it.
	 */
	private PrintWriter out_e = null;
	private File file_e = null;
	/**
	 * Guards unregisterReceiver, which throws if the receiver was never registered, as happens
	 * when discovery never started.
	 */
	private boolean receiverRegistered = false;

	/**
	 * The context must be an Activity that implements OnECGReadingListener, and in sensor mode
	 * BluetoothConnectionStatus as well. Without an adapter it shows a toast, finishes the
	 * activity and returns early.
	 */
	public ECGMeasureParameter(Context context, boolean useSensor) {
		this.context = context;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		act = (Activity) context;
		this.useSensor = useSensor;
		this.ecgListener = (BLEMeasureParameter.OnECGReadingListener) context;
		if (useSensor) {
			if (mBluetoothAdapter == null) {
				Toast.makeText(context, "Bluetooth is not available",
						Toast.LENGTH_LONG).show();
				act.finish();
				return;
			}

			// fileName has to be set before the first frame reaches writeToFile, which uses it to
			// build the log path.
			onStart();
			fileName = createFileNameByTimeStamp();
			this.connectionStatus = (BluetoothConnectionStatus) context;
		} else {
			// File mode replays from frame 0 and never touches the Bluetooth adapter or service.
			frameIndex = 0;
			readDataFromFile();
		}
	}

	/**
	 * If Bluetooth is off, setup continues in onActivityResult once the user answers. If it is on,
	 * the service is created here and no discovery is started.
	 */
	private void onStart() {
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			act.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// Otherwise, setup the session
		} else {
			mService = new BluetoothService(context, mHandler);
			mService.setECGListener(ecgListener);
		}
	}

	/**
	 * Receives the service's messages on the looper of the thread that created this instance, so
	 * the callbacks and file writes run there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			
			switch (msg.what) {
			case ECGMeasureParameter.MESSAGE_STATE_CHANGE:
				// Only state 3 (connected) and state 2 (connecting) reach the activity; other
				// states are ignored.
				switch (msg.arg1) {
				// connected
				case 3:
					connectionStatus.onConnected(mConnectedDeviceName);
					break;
				// connecting
				case 2:
					connectionStatus.onConnecting();
					break;
				}
				break;
			case MESSAGE_WRITE:

				byte[] writeBuf = (byte[]) msg.obj;
				// construct a string from the buffer
				String writeMessage = byteArrayToHexString(writeBuf);

				Logger.d(TAG, "writeMessage " + writeMessage + " " + writeMessage.length());
				// byteArrayToHexString puts a space after every byte, so this matches only the
				// exact two-byte write 0x5f 0x5e. The start command (0x4f 0x4e) and the stop
				// command (0x3f 0x3e) are only logged.
				if(writeMessage.equalsIgnoreCase("5f 5e ")){
					mService.startThreadDataToLib();
				}

				break;
			case MESSAGE_READ:
				byte[] tempReadBuf = (byte[]) msg.obj;

				if (tempReadBuf == null) {
					break;
				}

				// Dropping trailing zero padding makes the last three indices point at the real
				// error code and checksum bytes.
				byte[] readBuf = trim(tempReadBuf);

				// a frame carries at least the header up to the index byte
				if (readBuf.length < 7) {
					break;
				}

				// Layout read here: byte 0 is the device id, bytes 2 and 3 are the length, and
				// byte 6 is the frame index. The last three bytes are the error code and two
				// checksum bytes.
				int deviceId = readBuf[0] & 0xFF;
				byte commandId = readBuf[1];
				int lengthH = readBuf[2] & 0xFF;
				int lengthL = readBuf[3] & 0xFF;
				int indexH = readBuf[6] & 0xFF;
				byte errorCode = readBuf[readBuf.length - 3];
				int checkSumH = readBuf[readBuf.length - 2] & 0xFF;
				int checkSumL = readBuf[readBuf.length - 1] & 0xFF;
				String readMessage = byteArrayToHexString(readBuf);
				// Frames are accepted by comparing fixed values, not by computing a checksum:
				// device id 83, length high byte 218, and final bytes 69 and 70. Any other frame
				// is dropped silently. counter counts accepted frames and is reset once a result
				// is produced.
				if (deviceId == 83 && lengthH == 218 && checkSumH == 69
						&& checkSumL == 70) {
					counter++;
					Logger.d(TAG, "wrap " + lengthL + " index " + indexH + " counter "+ counter);
					writeToFile(readMessage);
					sendECGDataToLib(readBuf, readBuf.length);
				}

				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
			
				break;
			case MESSAGE_TOAST:
				// doDiscovery also posts its "Please wait" text as MESSAGE_TOAST, so that text
				// reaches onNotConnected as well.
				connectionStatus.onNotConnected(msg.getData().getString("toast"));
				break;

			}
		}

	};

	// strips trailing zero bytes
	private byte[] trim(byte[] bytes) {
		// Example: {1,2,0,0} stops at i=1 and copies 2 bytes, giving {1,2}. An all-zero buffer
		// gives an empty array, which the length check then drops.
		int i = bytes.length - 1;
		while (i >= 0 && bytes[i] == 0) {
			--i;
		}

		return Arrays.copyOf(bytes, i + 1);
	}

	private Handler handler = new Handler();

	/**
	 * The Runnable is posted with no delay, so the write runs after the current message on the
	 * handler's looper. Only sensor mode sends it, and mService must already exist.
	 */
	public void startCommand() {
		
		if(useSensor){
		handler.postDelayed(
				new Runnable() {
					public void run() {
				mService.write(convertingTobyteArray("0x4f 0x4e"));
					}
				}, 0 * 1000);
		}
	}

	public void stopCommand() {
		if(useSensor){
			mService.write(convertingTobyteArray("0x3f 0x3e"));
		}
	}

	/**
	 * Splits on whitespace and parses the text after 'x' in each token as hex, so "0x4f 0x4e"
	 * gives {0x4f, 0x4e}. Tokens of two characters or fewer leave their byte at 0. Non-hex text
	 * throws NumberFormatException.
	 */
	public static byte[] convertingTobyteArray(String mybytestring) {

		String[] arr;
		byte[] myByte = null;
		arr = mybytestring.split("\\s+");
		myByte = new byte[arr.length];
		for (int l = 0; l < arr.length; l++) {
			if (arr[l].length() > 2) {
				String myStringByte = arr[l].split("x")[1];
				myByte[l] = (byte) convertstringtobyte(myStringByte);
			}
		}
		return myByte;
	}

	private static int convertstringtobyte(String stringbyte) {
		int j = Integer.parseInt(stringbyte, 16);
		return j;
	}

	// method to convert array of bytes(ECG data) to string
	private String byteArrayToString(byte[] str) {
		int str_Length = str.length;
		String str_Bytes = new String();
		for (int j = 0; j < str_Length; j++) {
			str_Bytes += str[j] + " ";
		}
		return str_Bytes;
	}

	/**
	 * Writes each byte as two lowercase hex digits plus a space, so {0x5f, (byte)0xAF} gives "5f
	 * af ". The 0x0F masks discard the sign extension of negative bytes.
	 */
	private String byteArrayToHexString(byte[] bytes) {
		int bytes_length = bytes.length;
		String hexString = new String();
		for (int i = 0; i < bytes_length; i++) {
			hexString += Integer.toHexString((bytes[i] >> 4) & 0x0F);
			hexString += Integer.toHexString(bytes[i] & 0x0F) + " ";
		}
		return hexString;
	}

	/**
	 * Passes one frame to the native library, then reads the results back from its public
	 * xmlContent and errorOccured fields. In file mode this runs on the Timer thread, and
	 * stopCommand does nothing there.
	 */
	private void sendECGDataToLib(byte[] receivedBuffer, int len) {
		Intent intent = new Intent("com.brilarix.libble.ACTION_DATA_AVAILABLE");
		if (receivedBuffer != null) {
			try {
				callProcessDataLib.processDataECGWrapper(receivedBuffer, len,
						500);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Logger.d("callProcessDataLib.errorOccured ::::::",
					callProcessDataLib.errorOccured);
			Logger.d("callProcessDataLib.xmlcontent ::::::",
					callProcessDataLib.xmlContent);

			if (callProcessDataLib.xmlContent != null
					&& callProcessDataLib.xmlContent.length() != 0) {
				Log.d(TAG, leads_not_connected);
				ecg_data = callProcessDataLib.xmlContent;
				Log.d(TAG, "ecg data " + ecg_data);
				ECGProcessData ecgProcessData = new ECGProcessData(context,
						ecgListener, ecg_data,
						callProcessDataLib.errorOccured, leads_missing);
				ecgProcessData.calculateECGData();
				// Removing the handler's callbacks also cancels a startCommand post that has not
				// run yet.
				stopCommand();
				handler.removeCallbacksAndMessages(null);
				counter = 0;
				ecg_data = "";
				// Clearing xmlContent keeps the next frame from handing the same result to
				// ECGProcessData again.
				callProcessDataLib.xmlContent = "";
				Logger.d("callProcessDataLib.result ::::::",
						"i am in if condistion" + callProcessDataLib.xmlContent.length());
			}

			if (callProcessDataLib.errorOccured != null
					&& callProcessDataLib.errorOccured.length() != 0) {
				Logger.d("callProcessDataLib.errorOccured ::::::",
						callProcessDataLib.errorOccured);
				// The error is kept in service_error and cleared on the library, so each error is
				// logged once.
				service_error = callProcessDataLib.errorOccured;
				callProcessDataLib.errorOccured = "";
			}

		}

	}
	
	
	/**
	 * Uses the pattern yyyy-MM-dd_HH-mm-ss.txt, computed once per instance, so each session writes
	 * one log file.
	 */
	private String createFileNameByTimeStamp() {
	    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	    final Date date = new Date();

	    return sdf.format(date)+".txt";
	}
	
	/**
	 * On the first call it creates the folder, deletes any file with the same name and opens a
	 * writer in overwrite mode. Later calls append one line and flush it. If opening fails, out_e
	 * stays null and the next call repeats the whole setup.
	 */
	private void writeToFile(String val) {
		if(out_e==null)
		{
			file_e = new File(folderNameECG);
			File fileStr = new File(file_e, fileName);
			if (!fileStr.exists()) {
				try {
					file_e.mkdirs();
					fileStr.createNewFile();

				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {

				fileStr.delete();

				try {
					file_e.mkdirs();
					fileStr.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				out_e = new PrintWriter(new BufferedWriter(new FileWriter(fileStr,
						false)));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		if (out_e == null) {
			return;
		}
		out_e.println(val);
		out_e.flush();

		
	}

	/**
	 * Starts the service only from state 0 (none), so repeated calls do nothing. mService is null
	 * until Bluetooth is enabled.
	 */
	public synchronized void startReading() {
		if (mService != null) {
			// state 0: none
			if (mService.getState() == 0) {
				mService.start();
			}
		}
	}

	/**
	 * Handles only REQUEST_ENABLE_BT. On RESULT_OK it builds the service and starts discovery;
	 * otherwise it only logs.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so setup BT
				mService = new BluetoothService(context, mHandler);
				scanAndConnect();
			} else {
				Logger.d(TAG, "BT not enabled");
			}
		}
	}

	public void connectDevice(String address) {
		if(useSensor){
				// Get the BLuetoothDevice object
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				// Attempt to connect to the device
				mService.connect(device);
				if (mBluetoothAdapter != null)
					mBluetoothAdapter.cancelDiscovery();
		}
	}

	/**
	 * Pending handler messages are removed before the service stops, so frames already queued are
	 * not processed. A cancelled Timer cannot be rescheduled, and the adapter is set to null, so a
	 * new instance is needed to measure again.
	 */
	public void disconnect() {
		if (receiverRegistered) {
			context.unregisterReceiver(mReceiver);
			receiverRegistered = false;
		}
		timerTask.cancel();
		if (out_e != null) {
			out_e.close();
			out_e = null;
		}
		// Stop the Bluetooth services
		if (mService != null) {
			mHandler.removeCallbacksAndMessages(null);
			mService.stop();
			mService = null;
		}
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter = null;
		}
	}

	private void scanAndConnect() {
		if(useSensor){
			doDiscovery();
		}
	}

	/**
	 * The receiver is registered before the scan starts, so ACTION_FOUND broadcasts from this scan
	 * are not missed.
	 */
	private void doDiscovery() {
		IntentFilter filter = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(mReceiver, filter);
		receiverRegistered = true;
		mBluetoothAdapter.getBondedDevices();
		Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(TOAST, "Please wait while it connect to device");
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		scanDevice();
	}

	/**
	 * Cancels a discovery that is already running so the new startDiscovery begins a fresh scan.
	 */
	private void scanDevice() {
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		mBluetoothAdapter.startDiscovery();

	}

	/**
	 * Asks the user to make this device discoverable for 300 seconds, unless it already is.
	 */
	private void ensureDiscoverable() {
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			act.startActivity(discoverableIntent);
		}
	}

	// Listens for discovered devices and connects to the sensor
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// A bonded device matching sensorName first causes the service to be stopped and restarted
		// before connecting; an unbonded match is connected directly. Every found device is
		// logged.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {

						if (device.getName() != null
								&& device.getName().contains(sensorName)) {
							mService.stop();
							mService.start();
							connectDevice(device.getAddress());
						}
						Log.d(TAG,
								"device name else " + device.getName() + " "
										+ device.getAddress());
					}
					else {
						if (device.getName() != null
								&& device.getName().contains(sensorName)) {
							connectDevice(device.getAddress());
						}
						Log.d(TAG,
								"device name " + device.getName() + " "
										+ device.getAddress());
					}

				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
					// Reported every time discovery finishes, whether or not a matching device was
					// found.
					connectionStatus.onNotConnected("No devices found");
			}
		}
	};

	
   
/**
 * Reads ecg_sample from the external storage root on a background thread, then sends one frame
 * every 30 ms starting at once. If reading fails, the thread returns without starting the timer.
 * If the file is missing, the toast runs on the constructor's thread.
 */
private void readDataFromFile() {
	final File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "ecg_sample");
	if(file.exists()){
		Logger.d(TAG, "FILE Found");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					allFrames = ProcessSensorData.readFile(file,context);
					Logger.d(TAG, "allFrames "+allFrames.size());
				} catch (IOException e1) {
					e1.printStackTrace();
					return;
				}

				timerTask.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						// Only keys 0 through size()-1 are requested. A missing key is skipped but
						// still advances frameIndex, and when the index reaches the end the timer
						// cancels itself.
						if (frameIndex < allFrames.size()){
							byte[] receivedBuffer = allFrames.get(frameIndex);
							if(receivedBuffer!=null)
							sendECGDataToLib(receivedBuffer, receivedBuffer.length);
							frameIndex++;
						} else {
							timerTask.cancel();
						}
							

					}
				}, 0, 30);
			}
		}).start();
	}else{
		Toast.makeText(context, "File not found", Toast.LENGTH_LONG).show();
	}
	
}
	
	
}
