/*
 * Connects over GATT to one BLE sensor, reads its Device Information strings, and routes every
 * other value it reads or is notified of to ProcessSensorData. The flow is:
 * onConnectionStateChange starts service discovery, onServicesDiscovered queues the
 * device-information reads, onCharacteristicRead stores those strings, and notifications feed
 * sensor data. GATT accepts one request at a time, so reads and the notification descriptor write
 * are serialised through mReadPending, mPendingReads and mPendingDescriptor under the instance
 * lock. The overridden sendBroadcast attaches the stored device information to data broadcasts. A
 * main-looper Handler times the switching-off of notifications.
 */
package com.brilarix.libble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.brilarix.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Bound service holding the GATT connection to one BLE sensor for BLEMeasureParameter.
 * Connection events are broadcast within the app's package under the com.brilarix.libble.ACTION_*
 * names; each value the sensor sends is handed to ProcessSensorData, which broadcasts the reading.
 * The kind of sensor is taken from the device's name, which holds one of BLEMeasureParameter's
 * sensor names (ECG, Pulse Oximeter, Thermometer, Blood Pressure).
 */
public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	public final static String ACTION_GATT_CONNECTED = "com.brilarix.libble.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.brilarix.libble.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.brilarix.libble.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.brilarix.libble.ACTION_DATA_AVAILABLE";
	public final static String ACTION_STOP_NOTIFICATION = "com.brilarix.libble.ACTION_STOP_NOTIFICATION";
	public final static String EXTRA_ERROR_MSG = "error_msg";

	// Client Characteristic Configuration descriptor: switches a characteristic's notifications on and off
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	// Device Information service: its characteristics 0x2A24-0x2A29 and the extras their values go out under
	private final static UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	/**
	 * Filled by the static block counting up from 0x2A24: i = 0 yields
	 * 00002a24-0000-1000-8000-00805f9b34fb → model_number, and i = 5 yields 00002a29-… →
	 * manufacturer_name. The keys decide both which characteristics are read after discovery and
	 * whether a read value is stored as device info or treated as sensor data.
	 */
	private final static Map<UUID, String> DEVICE_INFO_EXTRAS = new HashMap<UUID, String>();
	static {
		String[] extras = { "model_number", "serial_number", "firmware", "hardware", "software", "manufacturer_name" };
		for (int i = 0; i < extras.length; i++) {
			DEVICE_INFO_EXTRAS.put(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", 0x2A24 + i)), extras[i]);
		}
	}

	// Reading state, reset and read by BLEMeasureParameter and filled by ProcessSensorData
	public int battery_indicator = 0;
	public int alarm_indicator = 0;
	public String service_error = "";
	public String leads_missing = "";
	public String leads_not_connected = "Leads are not connected";
	public int pressure = 0;
	public String service_systolic = "";
	public String service_diastolic = "";
	public String service_pulserate = "";
	public String ecg_data = "";
	/**
	 * Passed with each ECG value to ProcessSensorData; it stays 500 until
	 * setECGSamplingRateBLEService changes it.
	 */
	public int samplingRate = 500;

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	// GATT runs one operation at a time: reads and a descriptor write asked for while a read is
	// outstanding wait for the reads to complete
	private boolean mReadPending = false;
	/**
	 * FIFO, so waiting reads go out in the order they were asked for.
	 */
	private final LinkedList<BluetoothGattCharacteristic> mPendingReads = new LinkedList<BluetoothGattCharacteristic>();
	/**
	 * Only one descriptor write can wait; a later request made while a read is outstanding
	 * replaces the earlier one.
	 */
	private BluetoothGattDescriptor mPendingDescriptor;
	// the sensor's device information, put on each ACTION_DATA_AVAILABLE broadcast
	private final Bundle mDeviceInfo = new Bundle();
	/**
	 * Carries only startHandler's timer; close() and each new startHandler() call remove
	 * everything posted on it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding closes the GATT connection and drops queued operations.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Must succeed before connect(), which fails while mBluetoothAdapter is null.
	 */
	public boolean initialize() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) {
			Logger.e(TAG, "Unable to initialize BluetoothManager.");
			return false;
		}
		mBluetoothAdapter = bluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * Returns true once the connection request exists, not once connected. The outcome comes later
	 * as ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED; autoConnect=false makes this a direct
	 * attempt.
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			Logger.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		Logger.d(TAG, "Trying to create a new connection to " + address);
		return mBluetoothGatt != null;
	}

	public void close() {
		// Removing the timer means no ACTION_STOP_NOTIFICATION is sent after close.
		mHandler.removeCallbacksAndMessages(null);
		clearPendingOperations();
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			// Null before connect() or after close().
			return null;
		}
		return mBluetoothGatt.getServices();
	}

	/**
	 * The characteristics of each service, in the order the services were discovered.
	 */
	public ArrayList<ArrayList<BluetoothGattCharacteristic>> displayGattServices(
			List<BluetoothGattService> gattServices) {
		// Returns an empty list rather than null when there are no services. For example, two
		// services with 3 and 1 characteristics give [[c1, c2, c3], [c4]].
		ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
		if (gattServices == null) {
			return characteristics;
		}
		for (BluetoothGattService gattService : gattServices) {
			characteristics.add(new ArrayList<BluetoothGattCharacteristic>(gattService.getCharacteristics()));
		}
		return characteristics;
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt == null) {
			return;
		}
		// Checking and setting the flag together under the lock stops two callers from both
		// issuing a read.
		synchronized (this) {
			if (mReadPending) {
				mPendingReads.add(characteristic);
				return;
			}
			mReadPending = true;
		}
		// If the stack refuses the read, no callback will follow, so readDone runs at once to keep
		// the queue moving.
		if (!mBluetoothGatt.readCharacteristic(characteristic)) {
			readDone(mBluetoothGatt);
		}
	}

	// the connection is gone: no read is outstanding and nothing waits for one
	private synchronized void clearPendingOperations() {
		mReadPending = false;
		mPendingReads.clear();
		mPendingDescriptor = null;
	}

	// the outstanding read is over: the next waiting read, or else the waiting descriptor write, goes out
	private void readDone(BluetoothGatt gatt) {
		BluetoothGattCharacteristic next;
		BluetoothGattDescriptor pending = null;
		synchronized (this) {
			mReadPending = false;
			next = mPendingReads.poll();
			if (next == null) {
				pending = mPendingDescriptor;
				mPendingDescriptor = null;
			}
		}
		if (next != null) {
			readCharacteristic(next);
		} else if (pending != null) {
			// Issued outside the lock, like readCharacteristic's request.
			gatt.writeDescriptor(pending);
		}
	}

	/**
	 * Switches notifications on locally and writes the Client Characteristic Configuration
	 * descriptor. The characteristic is remembered so startHandler can switch it off. Without that
	 * descriptor, only the local switch is set.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		mNotifyCharacteristic = enabled ? characteristic : null;
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor == null) {
			return;
		}
		descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		synchronized (this) {
			// A notification enabled right after discovery waits here until the device-information
			// reads finish.
			if (mReadPending) {
				mPendingDescriptor = descriptor;
				return;
			}
		}
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	/**
	 * After delayMillis the notifications are switched off and ACTION_STOP_NOTIFICATION is sent.
	 */
	public void startHandler(int delayMillis) {
		// Dropping earlier posts makes only the latest delay count. For example,
		// startHandler(30000) followed by startHandler(10000) stops notifications 10 s after the
		// second call.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If notifications were never enabled or are already off, only the broadcast is
				// sent.
				if (mNotifyCharacteristic != null) {
					setCharacteristicNotification(mNotifyCharacteristic, false);
				}
				broadcastUpdate(ACTION_STOP_NOTIFICATION);
			}
		}, delayMillis);
	}

	public void setECGSamplingRateBLEService(int samplingRate) {
		this.samplingRate = samplingRate;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Logger.i(TAG, "Connected to GATT server.");
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Discovery starts right away, so ACTION_GATT_CONNECTED always comes before
				// ACTION_GATT_SERVICES_DISCOVERED.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Logger.i(TAG, "Disconnected from GATT server, status " + status);
				// No callback will arrive for outstanding or waiting requests, so they are
				// cleared.
				clearPendingOperations();
				Intent intent = new Intent(ACTION_GATT_DISCONNECTED);
				// An error message is added only when the disconnect status is not GATT_SUCCESS.
				// The intent is built here rather than in broadcastUpdate so the extra can be
				// added.
				if (status != BluetoothGatt.GATT_SUCCESS) {
					intent.putExtra(EXTRA_ERROR_MSG, "Connection to the sensor was lost");
				}
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattService deviceInfo = gatt.getService(DEVICE_INFORMATION);
				if (deviceInfo != null) {
					for (BluetoothGattCharacteristic characteristic : deviceInfo.getCharacteristics()) {
						if (DEVICE_INFO_EXTRAS.containsKey(characteristic.getUuid())) {
							// Only the first read goes out immediately; the rest wait in
							// mPendingReads.
							readCharacteristic(characteristic);
						}
					}
				}
				// Sent after the reads are queued, so a descriptor write asked for in response
				// waits for them.
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Logger.d(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			String extra = DEVICE_INFO_EXTRAS.get(characteristic.getUuid());
			// A failed read is dropped, but readDone still runs so the queue keeps moving.
			if (status == BluetoothGatt.GATT_SUCCESS && extra != null) {
				mDeviceInfo.putString(extra, characteristic.getStringValue(0));
			} else if (status == BluetoothGatt.GATT_SUCCESS) {
				sendDataToLib(gatt.getDevice(), characteristic.getValue());
			}
			readDone(gatt);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications bypass the read queue and go straight to routing.
			sendDataToLib(gatt.getDevice(), characteristic.getValue());
		}
	};

	@Override
	public void sendBroadcast(Intent intent) {
		// Only data broadcasts sent through this service get the device-information strings read
		// so far as extras.
		if (ACTION_DATA_AVAILABLE.equals(intent.getAction())) {
			intent.putExtras(mDeviceInfo);
		}
		super.sendBroadcast(intent);
	}

	private void broadcastUpdate(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void sendDataToLib(BluetoothDevice device, byte[] data) {
		String name = device.getName();
		// Null or empty values, and devices without a name, are ignored.
		if (data == null || data.length == 0 || name == null) {
			return;
		}
		// The match is a case-insensitive substring test. The first branch that matches wins, so a
		// name containing two sensor names goes to the earlier one, and a name matching none is
		// ignored.
		name = name.toLowerCase();
		if (name.contains(BLEMeasureParameter.THERMOMETER.toLowerCase())) {
			ProcessSensorData.sendThermometerDataToLib(this, data);
		} else if (name.contains(BLEMeasureParameter.PULSE_OXIMETER.toLowerCase())) {
			ProcessSensorData.sendPulseOximeterDataToLib(this, data);
		} else if (name.contains(BLEMeasureParameter.BLOOD_PRESSURE.toLowerCase())) {
			ProcessSensorData.sendBPDataToLib(this, data, data.length, this);
		} else if (name.contains(BLEMeasureParameter.ECG.toLowerCase())) {
			ProcessSensorData.sendECGDataToLib(this, data, data.length, samplingRate, this);
		}
	}
}
