/*
 * Keeps a classic Bluetooth RFCOMM link to one sensor and reports its progress through a Handler.
 * connect() tears down any running threads and starts a ConnectThread; when that thread succeeds
 * it calls connected(), which creates a ConnectedThread to read the socket and post each chunk as
 * MESSAGE_READ. State changes reach the handler as MESSAGE_STATE_CHANGE, and failures arrive as
 * MESSAGE_TOAST. mState and the two thread fields are shared between callers and the worker
 * threads and are changed under the instance lock, so each connect(), start() or stop() first
 * cancels whatever was running.
 */
package com.brilarix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brilarix.libble.BLEMeasureParameter;
import com.brilarix.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Serial Port Profile link to a classic Bluetooth sensor for ECGMeasureParameter. One thread
 * connects the socket, another reads it; everything is reported to the handler with
 * ECGMeasureParameter's MESSAGE_* codes.
 */
public class BluetoothService {
	private static final String TAG = BluetoothService.class.getSimpleName();

	// Serial Port Profile
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Connection states, sent to the handler as arg1 of MESSAGE_STATE_CHANGE
	public static final int STATE_NONE = 0; // nothing started
	public static final int STATE_READY = 1; // started, waiting for connect()
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/**
	 * Used only to cancel discovery before a connection attempt.
	 */
	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;
	/**
	 * Told on the handler's thread when an established link drops; while it is null, a lost link
	 * only produces the state change and the toast.
	 */
	private BLEMeasureParameter.OnECGReadingListener ecgListener;

	public BluetoothService(Context context, Handler handler) {
		mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		mState = STATE_NONE;
		mHandler = handler;
	}

	public void setECGListener(BLEMeasureParameter.OnECGReadingListener ecgListener) {
		this.ecgListener = ecgListener;
	}

	/**
	 * Posts a message on every call, even when the state does not change, so the handler sees each
	 * transition.
	 */
	private synchronized void setState(int state) {
		Logger.d(TAG, "setState() " + mState + " -> " + state);
		mState = state;
		mHandler.obtainMessage(ECGMeasureParameter.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Drops any connection or attempt and waits for connect().
	 */
	public synchronized void start() {
		cancelThreads();
		setState(STATE_READY);
	}

	/**
	 * Holds the lock until setState(STATE_CONNECTING) returns, and the new thread needs the same
	 * lock to call connected(), so CONNECTED can never be posted before CONNECTING.
	 */
	public synchronized void connect(BluetoothDevice device) {
		Logger.d(TAG, "connect to: " + device);
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Runs from ConnectThread with the lock held. The reader starts before the device name and
	 * CONNECTED messages are posted, so the handler can receive MESSAGE_READ ahead of them.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		startThreadDataToLib();

		Message msg = mHandler.obtainMessage(ECGMeasureParameter.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(ECGMeasureParameter.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Callers hold the lock. Closing a socket unblocks a thread waiting in connect() or read(),
	 * and the cancelled flag set first keeps that thread from reporting failure or loss.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/**
	 * Starts the thread that reads the sensor and hands its data on as MESSAGE_READ; connected()
	 * starts it for each new link, so later calls find it running.
	 */
	public synchronized void startThreadDataToLib() {
		// A Thread can be started only once; the NEW check makes later calls do nothing instead of
		// throwing IllegalThreadStateException.
		if (mConnectedThread != null && mConnectedThread.getState() == Thread.State.NEW) {
			mConnectedThread.start();
		}
	}

	/**
	 * Takes the thread reference under the lock but writes outside it, so a slow write does not
	 * block connect() or stop(). Data is dropped without notice unless the state is CONNECTED.
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED || mConnectedThread == null) {
				return;
			}
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void sendToast(String text) {
		Message msg = mHandler.obtainMessage(ECGMeasureParameter.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(ECGMeasureParameter.TOAST, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Reached only for an attempt that was not cancelled; it returns the service to STATE_NONE.
	 */
	private void connectionFailed() {
		synchronized (this) {
			mConnectThread = null;
		}
		setState(STATE_NONE);
		sendToast("Unable to connect device");
	}

	private void connectionLost(ConnectedThread thread) {
		synchronized (this) {
			// The identity check keeps a reader that is ending from clearing a newer
			// ConnectedThread stored in the field.
			if (mConnectedThread == thread) {
				mConnectedThread = null;
			}
		}
		setState(STATE_NONE);
		sendToast("Device connection was lost");
		if (ecgListener != null) {
			// The listener runs on the handler's thread rather than on the reading thread that
			// found the loss.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ecgListener.onError("Device connection was lost");
				}
			});
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;
		private volatile boolean mmCancelled = false;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		public void run() {
			// discovery slows the connection down
			mAdapter.cancelDiscovery();
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
			} catch (IOException e) {
				Logger.e(TAG, "connect failed: " + e.getMessage());
				try {
					if (mmSocket != null) {
						mmSocket.close();
					}
				} catch (IOException e2) {
					Logger.e(TAG, "close() of connect socket failed: " + e2.getMessage());
				}
				// cancel() closes the socket, which makes connect() throw; the flag stops that
				// expected error from being reported as a failure.
				if (!mmCancelled) {
					connectionFailed();
				}
				return;
			}
			// Holding the service lock makes the cancel check and the hand-over atomic with
			// cancelThreads(). Either a cancel came first and the socket is closed here, or
			// connected() takes ownership of the socket before any later cancel.
			synchronized (BluetoothService.this) {
				if (mmCancelled) {
					try {
						mmSocket.close();
					} catch (IOException e) {
						Logger.e(TAG, "close() of connect socket failed: " + e.getMessage());
					}
					return;
				}
				connected(mmSocket, mmDevice);
			}
		}

		/**
		 * May run while run() is blocked in connect(). If run() has not created the socket yet,
		 * the flag alone stops the hand-over.
		 */
		void cancel() {
			mmCancelled = true;
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
				Logger.e(TAG, "close() of connect socket failed: " + e.getMessage());
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private InputStream mmInStream;
		private OutputStream mmOutStream;
		private volatile boolean mmCancelled = false;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			try {
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
				// Only logged; the streams stay unset.
				Logger.e(TAG, "socket streams not created: " + e.getMessage());
			}
		}

		public void run() {
			// One buffer is reused across reads, and each message carries a copy of just the bytes
			// read. For example, a 20-byte read posts a new 20-byte array with arg1 = 20, so later
			// reads cannot overwrite what the handler holds.
			byte[] buffer = new byte[1024];
			while (true) {
				try {
					int bytes = mmInStream.read(buffer);
					// read() returns -1 at end of stream; throwing sends that case down the same
					// loss path as an I/O error.
					if (bytes < 0) {
						throw new IOException("end of stream");
					}
					mHandler.obtainMessage(ECGMeasureParameter.MESSAGE_READ, bytes, -1,
							Arrays.copyOf(buffer, bytes)).sendToTarget();
				} catch (IOException e) {
					// A cancel closes the socket and makes read() throw; the flag separates that
					// case from a real loss.
					if (!mmCancelled) {
						Logger.e(TAG, "disconnected: " + e.getMessage());
						connectionLost(this);
					}
					break;
				}
			}
		}

		/**
		 * After the flush, the caller's own array is posted as MESSAGE_WRITE. A failed write is
		 * only logged and leaves the state unchanged.
		 */
		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mmOutStream.flush();
				mHandler.obtainMessage(ECGMeasureParameter.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Logger.e(TAG, "Exception during write: " + e.getMessage());
			}
		}

		void cancel() {
			mmCancelled = true;
			try {
				mmSocket.close();
			} catch (IOException e) {
				Logger.e(TAG, "close() of connected socket failed: " + e.getMessage());
			}
		}
	}
}
