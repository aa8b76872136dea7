/*
 * Connects a host Activity to one of four measuring sensors and hands readings to listener
 * interfaces that the Activity itself implements, since the constructor and setters cast the
 * passed Context. With useSensor true it binds BluetoothLeService, and the registered receiver
 * turns the service's broadcasts into listener calls: service discovery fills the characteristic
 * table and fires onSensorReady, after which startReading turns on reads or notifications. With
 * useSensor false the device address names a sensor instead, and startReading replays a sample
 * file from external storage frame by frame on a Timer. The calls fit together as construct, set
 * listeners, connectSensor, startReading, then onPausedState and disconnectSensor.
 */
package com.brilarix.libble;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.brilarix.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class BLEMeasureParameter {
	protected static final String TAG = BLEMeasureParameter.class.getSimpleName();
	/**
	 * Sensor names used as the sensor extra of data broadcasts and, in replay mode, as
	 * mDeviceAddress; ECG data broadcasts are matched on "ECG Sensor" instead.
	 */
	public static final String ECG = "ECG";
	public static final String PULSE_OXIMETER ="Pulse Oximeter";
	public static final String THERMOMETER = "Thermometer";
	public static final String BLOOD_PRESSURE = "Blood Pressure";
	/**
	 * The characteristic whose notifications are on; startReading sets it, and startDataTransfer
	 * and stopDataTransfer do nothing while it is null.
	 */
	public BluetoothGattCharacteristic mNotifyCharacteristic;
	public OnSensorDiscovered sensor;
	private Context context;
	private String mDeviceAddress;
	/**
	 * Characteristics grouped by GATT service, filled on ACTION_GATT_SERVICES_DISCOVERED; while it
	 * is empty, startReading does nothing with a real sensor.
	 */
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	/**
	 * True talks to a device through BluetoothLeService; false replays recorded sample files, and
	 * mDeviceAddress then holds a sensor name rather than an address.
	 */
	private boolean useSensor = false;
	
	
	/**
	 * Replay frames read from the sample file and looked up by frameIndex; the loader thread
	 * writes it and the Timer thread reads it.
	 */
	private TreeMap<Integer, byte[]> allFrames;
	/**
	 * A cancelled Timer cannot be scheduled again, so disconnectSensor replaces it with a new one.
	 */
	private Timer timerTask = new Timer();
	/**
	 * Next frame to replay; only disconnectSensor resets it to 0. Calling startReading again
	 * before disconnectSensor adds a second task to the same Timer, and both tasks advance this
	 * shared index.
	 */
	private int frameIndex = 0;
	
	public interface OnSensorDiscovered {
		// should be implemented in all the classes which has to connect with
		// sensor
		public void onSensorReady();
	}

	public OnTemperatureReadingListener temperatureListener;
	public OnPulseOximeterReadingListener pulseOximeterListener;
	public OnBPReadingListener bpListener;
	public OnECGReadingListener ecgListener;
	public OnNotificationStopTimer stopTimerNotification;
	/**
	 * Messages handed to onError when the service raises one of its flags.
	 */
	private String bpLowBattery = "Low battery on BP sensor";
	private String spo2LowBattery = "Low battery on SPO2";
	private String errorOccured = "Error occured";
	private String takeReadingAgain =  "Please take the reading again";
	private String leadsNotConected = "Leads are not connected";
	public interface OnTemperatureReadingListener {
		public void onTemperatureReadingReceived(String value);
		public void onDeviceInfoReceived(String modelNumber, String serialNumber,
				String swRevision, String hwRevision, String fwRevision,
				String manufacturer);
	}

	public interface OnPulseOximeterReadingListener {
		public void onPulseOximeterReadingReceived(int pulseRate, int spo2Reading,
				int status, short[] spo2Array);
		public void onDeviceInfoReceived(String modelNumber, String serialNumber,
				String swRevision, String hwRevision, String fwRevision,
				String manufacturer);
		public void onError(String msg);
	
	}

	public interface OnBPReadingListener {
		public void onBPReadingReceived(String systolic, String diastolic,
				String pulseRate, int pressure, boolean bpCalculating);
		public void onDeviceInfoReceived(String modelNumber, String serialNumber,
				String swRevision, String hwRevision, String fwRevision,
				String manufacturer);
		public void onError(String msg);
	}

	public interface OnECGReadingListener {
		public void onECGReadingReceived(short status, short[] ecg_lead1,
				short[] ecg_lead2, short[] ecg_lead3, short[] ecg_lead4,
				short[] ecg_lead5, short[] ecg_lead6, short[] ecg_lead7,
				short[] ecg_lead8, short[] ecg_lead9, short[] ecg_lead10,
				short[] ecg_lead11, short[] ecg_lead12);
		public void onDeviceInfoReceived(String modelNumber, String serialNumber,
				String swRevision, String hwRevision, String fwRevision,
				String manufacturer);
		public void onSetECGSamplingRate();
		public void onError(String msg);
		
	}

	public BLEMeasureParameter(Context context, String mDeviceAddress, boolean useSensor) {
		this.context = context;
		this.useSensor = useSensor;
		this.mDeviceAddress = mDeviceAddress;
		// Throws ClassCastException unless the Context implements OnSensorDiscovered. Binding
		// starts here for a real sensor, but broadcasts are only seen after connectSensor
		// registers the receiver.
		sensor = (OnSensorDiscovered) context;
		if(useSensor) {
			startBleService(context);
		}
	}

	private void startBleService(Context context) {
		Intent gattServiceIntent = new Intent(context,BluetoothLeService.class);
		// BIND_AUTO_CREATE starts the service if needed; onServiceConnected then initialises it
		// and connects to mDeviceAddress.
		context.bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}
	public void setTemperatureListener(Context context){
		try {
			// The casts run in order inside the try, so a Context that implements the reading
			// listener but not OnNotificationStopTimer keeps the reading listener and leaves
			// stopTimerNotification unset; the exception is only printed.
			temperatureListener = (OnTemperatureReadingListener) context;
			stopTimerNotification = (OnNotificationStopTimer) context;
		} catch (Exception e) {
			e.printStackTrace();
		}
     
	}
	
	public void setPulseOxiMeterListener(Context context){
		try {
			pulseOximeterListener = (OnPulseOximeterReadingListener) context;
			stopTimerNotification = (OnNotificationStopTimer) context;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setBPListener(Context context) {
		// No exception is caught here, so a Context without the interface throws
		// ClassCastException to the caller; no stop-timer listener is set.
		bpListener = (OnBPReadingListener) context;
	}

	public void setECGListener(Context context) {
		ecgListener = (OnECGReadingListener) context;

	}

	/**
	 * Manages the service lifecycle for a chosen device.
	 */
	private BluetoothLeService mBluetoothLeService;
	public void connectSensor() {
		// From Android 13 a runtime-registered receiver must say whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		}
		// Replay mode has no service discovery to wait for, so the sensor is reported ready at
		// once.
		if((!useSensor)) {
			sensor.onSensorReady();
		}
	}
	
	public void onPausedState(){
		// Must follow connectSensor; Android throws IllegalArgumentException when unregistering a
		// receiver that is not registered.
		context.unregisterReceiver(mGattUpdateReceiver);
	}

	
	public void disconnectSensor(){
		// startBleService is called only from the constructor, so after unbinding here a real
		// sensor needs a new BLEMeasureParameter. Replay mode instead stops every scheduled frame
		// task and rewinds to frame 0.
		if(useSensor) {
		context.unbindService(mServiceConnection);
		mBluetoothLeService = null;
		}else{
			timerTask.cancel();
			timerTask = new Timer();
			frameIndex = 0;
		}
	}
	/**
	 * Code to manage Service lifecycle.
	 */

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			// If the binder yields no service or Bluetooth cannot be initialised, the hosting
			// Activity is closed; the cast requires the Context to be an Activity.
			if (mBluetoothLeService == null || !mBluetoothLeService.initialize()) {
				Logger.e(TAG, "Unable to initialize Bluetooth");
				((Activity) context).finish();
				return;
			}
			// The ECG listener can set its sampling rate here, while the service is bound and
			// before the connection starts, so setECGSamplingRate reaches it.
			if (ecgListener!=null) {
				ecgListener.onSetECGSamplingRate();
			
			}
			// Automatically connects to the device upon successful start-up
			// initialization.
			mBluetoothLeService.connect(mDeviceAddress);
			Logger.d("TAG", "mDeviceAddress "+mDeviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Android calls this when the service's process is lost, not on unbindService;
			// clearing the field makes the receiver's null checks skip service flags.
			mBluetoothLeService = null;
			Logger.d("TAG", "onServiceDisconnected ");
		}
	};

	

	
	// Handles various events fired by the Service.
		// ACTION_GATT_CONNECTED: connected to a GATT server.
		// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
		// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
		// ACTION_DATA_AVAILABLE: received data from the device.
		// This can be a result of read or notification operations.

	
	
	private  final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		// Runs on the main thread for each action in makeGattUpdateIntentFilter;
		// ACTION_GATT_CONNECTED is received but ignored.
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			//if sensor is connected
			if ("com.brilarix.libble.ACTION_GATT_CONNECTED".equals(action)) {
				
			} 
			//if sensor is disconnected
			else if ("com.brilarix.libble.ACTION_GATT_DISCONNECTED".equals(action)) {
				String msg = intent.getStringExtra("error_msg");
				// A disconnect is reported only when the service attached error_msg; the ECG
				// listener takes it if set, otherwise the BP listener, and no other listener sees
				// it.
				if(msg != null) {
					if(ecgListener != null) {
						ecgListener.onError(msg);
					} else if(bpListener != null) {
						bpListener.onError(msg);
					}
				}
			} 
			//if all gatt services of sensor are discovered
			else if ("com.brilarix.libble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				// Needs the bound service; the grouped characteristics stored here are what
				// startReading indexes.
				mGattCharacteristics = mBluetoothLeService
						.displayGattServices(mBluetoothLeService
								.getSupportedGattServices());
				sensor.onSensorReady();
			} 
			//if data is received from sensor
			else if ("com.brilarix.libble.ACTION_DATA_AVAILABLE".equals(action)) {
				String sensorName = intent.getStringExtra("sensor");
				// The sensor extra chooses the listener; a broadcast without it is dropped.
				if(sensorName == null)
					return;
				if(sensorName.equals(THERMOMETER)) {
					if(temperatureListener != null) {
						temperatureListener.onDeviceInfoReceived(
								intent.getStringExtra("model_number"),
								intent.getStringExtra("serial_number"),
								intent.getStringExtra("software"),
								intent.getStringExtra("hardware"),
								intent.getStringExtra("firmware"),
								intent.getStringExtra("manufacturer_name"));
						temperatureListener.onTemperatureReadingReceived(intent
								.getStringExtra("com.brilarix.libble.EXTRA_DATA"));
					}
					
				} else if(sensorName.equals(PULSE_OXIMETER)) {
					// Missing integer extras read as 0; device info is passed before the reading
					// on every broadcast.
					int pulse_rate = intent.getIntExtra("pulse_rate", 0);
					int spo2 = intent.getIntExtra("spo2", 0);
					int status = intent.getIntExtra("status", 0);
					short[] spo2Array = intent.getShortArrayExtra("spo2_array");
					if(pulseOximeterListener != null) {
						pulseOximeterListener.onDeviceInfoReceived(
								intent.getStringExtra("model_number"),
								intent.getStringExtra("serial_number"),
								intent.getStringExtra("software"),
								intent.getStringExtra("hardware"),
								intent.getStringExtra("firmware"),
								intent.getStringExtra("manufacturer_name"));
						pulseOximeterListener.onPulseOximeterReadingReceived(pulse_rate, spo2, status, spo2Array);
					}
					
					//CHECK FOR ERROR
					if(mBluetoothLeService!=null){
					// Flags are read after the reading is delivered and reset to 0 here, so each
					// raised flag gives one onError call.
					if(mBluetoothLeService.battery_indicator==1){
						pulseOximeterListener.onError(spo2LowBattery);
						mBluetoothLeService.battery_indicator = 0;
					}
					if(mBluetoothLeService.alarm_indicator==1){
						pulseOximeterListener.onError(errorOccured);
						mBluetoothLeService.alarm_indicator = 0;
					}
					}
				} else if(sensorName.equals(BLOOD_PRESSURE)) {
					String systolic = intent.getStringExtra("systolic");
					String diastolic = intent.getStringExtra("diastolic");
					String pulseRate = intent.getStringExtra("pulse_rate");
					int pressure = intent.getIntExtra("pressure", 0);
					boolean calculating = intent.getBooleanExtra("calculating", false);
					if(bpListener != null) {
						bpListener.onDeviceInfoReceived(
								intent.getStringExtra("model_number"),
								intent.getStringExtra("serial_number"),
								intent.getStringExtra("software"),
								intent.getStringExtra("hardware"),
								intent.getStringExtra("firmware"),
								intent.getStringExtra("manufacturer_name"));
						bpListener.onBPReadingReceived(systolic,diastolic, pulseRate, pressure, calculating);
						
					}
					
					if(mBluetoothLeService!=null){
					// The error flag "e" is cleared after being reported, but battery_indicator is
					// not reset here, so the low battery message repeats on each BP broadcast
					// while the service keeps it at 1.
					if(mBluetoothLeService.service_error.equals("e")){
						bpListener.onError(takeReadingAgain);
						mBluetoothLeService.service_error="";
					}
					if(mBluetoothLeService.battery_indicator==1){
						bpListener.onError(bpLowBattery);
					}
					}
						

				} else if(sensorName.equals("ECG Sensor")) {
					// setECGListener must have run before ECG data arrives, as the listener is
					// called here without a null check.
					ecgListener.onDeviceInfoReceived(
							intent.getStringExtra("model_number"),
							intent.getStringExtra("serial_number"),
							intent.getStringExtra("software"),
							intent.getStringExtra("hardware"),
							intent.getStringExtra("firmware"),
							intent.getStringExtra("manufacturer_name"));
					//save the byte array received and send it for further processing
					new ECGProcessData(context, ecgListener, intent.getStringExtra("com.brilarix.libble.EXTRA_DATA"),mBluetoothLeService == null ? "" : mBluetoothLeService.service_error,mBluetoothLeService == null ? "" : mBluetoothLeService.leads_missing).calculateECGData();
					if(mBluetoothLeService!=null){
					if(mBluetoothLeService.service_error.equals("e")){
						ecgListener.onError(takeReadingAgain);
						mBluetoothLeService.service_error="";
					}
					// "miss" marks absent leads; the message shown comes from the service, and
					// clearing the flag limits it to one report.
					if(mBluetoothLeService.leads_missing.equals("miss")){
						ecgListener.onError(mBluetoothLeService.leads_not_connected);
						mBluetoothLeService.leads_missing="";
					}
					}
					
				}
				
			}else if("com.brilarix.libble.ACTION_STOP_NOTIFICATION".equals(action)){
				// Only the temperature and pulse oximeter setters assign stopTimerNotification, so
				// this action needs one of them to have run.
				stopTimerNotification.onTimerStop();
			}
		}
	};


	public void startReading() {
		if(useSensor) {
			if (!mGattCharacteristics.isEmpty()) {
				BluetoothGattCharacteristic characteristic;
				if (temperatureListener != null) {
					// Both branches pick the first characteristic of the third group, so the table
					// must hold at least three groups.
					characteristic = mGattCharacteristics.get(2).get(0);
				} else {
					characteristic = mGattCharacteristics.get(2).get(0);
				}
				if (characteristic == null)
					return;
				// Clears the previous measurement kept in the service before a new one: BP values
				// for the BP listener, otherwise ECG data for the ECG listener.
				if (bpListener != null) {
					mBluetoothLeService.pressure = 0;
					mBluetoothLeService.service_systolic = "";
					mBluetoothLeService.service_diastolic = "";
					mBluetoothLeService.service_pulserate = "";
				} else if (ecgListener != null) {
					mBluetoothLeService.ecg_data = "";
				}
				Logger.d(TAG, "list value is:" + characteristic);
				final int charaProp = characteristic.getProperties();
				// A characteristic that is both readable and notifying is read once and also has
				// notifications turned on.
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
					// If there is an active notification on a characteristic,
					// clear
					// it first so it doesn't update the data field on the user
					// interface.
					if (mNotifyCharacteristic != null) {
						// Notifications on the earlier characteristic are turned off before the
						// read so its updates stop.
						stopDataTransfer();
						mNotifyCharacteristic = null;
					}
					mBluetoothLeService.readCharacteristic(characteristic);
				}
				if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					mNotifyCharacteristic = characteristic;
					startDataTransfer();
				}
				if (pulseOximeterListener != null) {
					mBluetoothLeService.startHandler(25000);
				}

			}
		}else{	
			// In replay mode the address, compared without case, picks the sample file under
			// external storage, the sender and the frame period.
			if(mDeviceAddress.equalsIgnoreCase(THERMOMETER)){
				final File file = new File(Environment.getExternalStorageDirectory().toString()+File
					     .separator
					      + "thermometer_sample");
				if(file.exists()){
					Logger.d(TAG, "FILE Found");
					// The file is read on its own thread, off the caller's thread; the Timer is
					// scheduled only after loading succeeds, and a read failure ends the thread
					// with nothing scheduled.
					Thread theard = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
							allFrames = ProcessSensorData.readFile(file,context);
							Logger.d(TAG, "allFrames " + allFrames.size());
						}
						catch (IOException e) {
						e.printStackTrace();
						return;
						}
						// Delivers one frame every 620 ms starting at once, so a 100-frame file
						// plays in about 62 seconds; after the last frame the task keeps running
						// but sends nothing until disconnectSensor cancels it.
						timerTask.scheduleAtFixedRate(new TimerTask() {
							
							@Override
							public void run() {
								// Frames are looked up by a key equal to the index; a key with no
								// frame yields null, is skipped, and the index still advances.
								if(frameIndex < allFrames.size()){
									 byte[] nextFrame = allFrames.get(frameIndex);
									 if(nextFrame != null) {
										 ProcessSensorData.sendThermometerDataToLib(context,nextFrame);
									 }
									 frameIndex++;
								 }
								
							}
						}, 0L, 620L);
					}
				});
					theard.start();
				}else{
					Toast.makeText(context,"File not found",Toast.LENGTH_LONG).show();
				}
			}else if(mDeviceAddress.equalsIgnoreCase(PULSE_OXIMETER)){
				
				final File file = new File(Environment.getExternalStorageDirectory().toString()+File
					     .separator
					      + "spo2_sample");
				if(file.exists()){
					Logger.d(TAG, "FILE Found");
					Thread theard = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
							allFrames = ProcessSensorData.readFile(file,context);
							Logger.d(TAG, "allFrames " + allFrames.size());
						}
						catch (IOException e) {
						e.printStackTrace();
						return;
						}
						// 200 ms per frame, so 50 frames take about 10 seconds.
						timerTask.scheduleAtFixedRate(new TimerTask() {
							
							@Override
							public void run() {
								if(frameIndex < allFrames.size()){
									 byte[] nextFrame = allFrames.get(frameIndex);
									 if(nextFrame != null) {
										 ProcessSensorData.sendPulseOximeterDataToLib(context,nextFrame);
									 }
									 frameIndex++;
								 }
							}
						}, 0L, 200L);
					}
				});
					theard.start();
				}else{
					Toast.makeText(context,"File not found",Toast.LENGTH_LONG).show();
				}
			}else if(mDeviceAddress.equalsIgnoreCase(BLOOD_PRESSURE)){
				
				final File file = new File(Environment.getExternalStorageDirectory().toString()+File
					     .separator
					      + "bp_sample");
				if(file.exists()){
					Logger.d(TAG, "FILE Found");
					Thread theard = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
							allFrames = ProcessSensorData.readFile(file,context);
							Logger.d(TAG, "allFrames " + allFrames.size());
						}
						catch (IOException e) {
						e.printStackTrace();
						return;
						}
						// 100 ms per frame; the service is only bound when useSensor is true, so
						// in replay mode the BP sender receives null.
						timerTask.scheduleAtFixedRate(new TimerTask() {
							
							@Override
							public void run() {
								if(frameIndex < allFrames.size()){
									 byte[] nextFrame = allFrames.get(frameIndex);
									 if(nextFrame != null) {
										 ProcessSensorData.sendBPDataToLib(context,nextFrame,nextFrame.length, mBluetoothLeService);
									 }
									 frameIndex++;
								 }
								
							}
						}, 0L, 100L);
					}
				});
					theard.start();
				}else{
					Toast.makeText(context,"File not found",Toast.LENGTH_LONG).show();
				}
			}else if(mDeviceAddress.equalsIgnoreCase(ECG)){
				
				final File file = new File(Environment.getExternalStorageDirectory().toString()+File
					     .separator
					      + "ecg_sample");
				if(file.exists()){
					Logger.d(TAG, "FILE Found");
					Thread theard = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
							allFrames = ProcessSensorData.readFile(file,context);
							Logger.d(TAG, "allFrames " + allFrames.size());
						}
						catch (IOException e) {
						e.printStackTrace();
						return;
						}
						// 30 ms per frame, the fastest replay: 1000 frames take about 30 seconds.
						timerTask.scheduleAtFixedRate(new TimerTask() {
							
							@Override
							public void run() {
								if(frameIndex < allFrames.size()){
									 byte[] nextFrame = allFrames.get(frameIndex);
									 if(nextFrame != null) {
										 // Without a bound service the replay uses the service's default rate, 500.
										 ProcessSensorData.sendECGDataToLib(context,nextFrame,nextFrame.length,mBluetoothLeService == null ? 500 : mBluetoothLeService.samplingRate ,mBluetoothLeService);
									 }
									 frameIndex++;
								 }
							}
						}, 0L, 30L);
					}
				});
					theard.start();
				}else{
					Toast.makeText(context,"File not found",Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public void startDataTransfer() {
		// Needs a bound service; does nothing until startReading has chosen a notify
		// characteristic.
		if (mNotifyCharacteristic != null) {
			mBluetoothLeService.setCharacteristicNotification(
					mNotifyCharacteristic, true);
		}
	}

	public void stopDataTransfer() {
		if (mNotifyCharacteristic != null) {
			mBluetoothLeService.setCharacteristicNotification(
					mNotifyCharacteristic, false);
		}
	}

	// Intent filter is created to listen to action from Gatt Service.
	// This filter will give status of all actions performed by GATT server
	// service.
	private static IntentFilter makeGattUpdateIntentFilter() {
		// These five actions must match the strings compared in onReceive; an action left out here
		// never reaches the receiver.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brilarix.libble.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.brilarix.libble.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.brilarix.libble.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.brilarix.libble.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.brilarix.libble.ACTION_STOP_NOTIFICATION");
		return intentFilter;
	}

	// set ECG sampling rate
	public void setECGSamplingRate(int samplingRate) {
		// Forwards to the bound service, so it only works between onServiceConnected and
		// disconnectSensor, for example from the onSetECGSamplingRate callback.
		mBluetoothLeService.setECGSamplingRateBLEService(samplingRate);
	}

	public interface OnNotificationStopTimer{
		public void onTimerStop();
	}

}
