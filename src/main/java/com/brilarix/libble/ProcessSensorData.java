/*
 * Turns raw Bluetooth LE sensor packets into broadcasts of
 * com.brilarix.libble.ACTION_DATA_AVAILABLE, limited to the app's own package, with a 'sensor'
 * extra naming the device. Thermometer and pulse-oximeter packets are decoded here byte by byte.
 * Blood-pressure and ECG packets go through the native CallProcessDataLibrary; its xmlContent or
 * errorOccured is read back, and errors are stored on the BluetoothLeService passed in. readFile
 * separately loads a stored file, via CryptoUtils.decrypt, into numbered byte frames. All state
 * sits in static fields shared by every caller, so one call's results are overwritten by the next.
 */
package com.brilarix.libble;

import android.content.Context;
import android.content.Intent;

import com.neurosynaptic.jni.CallProcessDataLibrary;
import com.brilarix.util.CryptoException;
import com.brilarix.util.CryptoUtils;
import com.brilarix.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TreeMap;

public class ProcessSensorData {
	private final static String TAG = ProcessSensorData.class.getSimpleName();
	/**
	 * Reused by every readFile call: it is cleared first and the same map object is returned, so a
	 * map returned earlier is emptied by the next call.
	 */
	private static TreeMap<Integer, byte[]> allFrames = new TreeMap<Integer, byte[]>();
	/**
	 * Last blood-pressure strings parsed by sendBPDataToLib; they are kept between calls.
	 */
	private static String service_systolic = "";
    private static String service_diastolic = "";
    private static String service_pulserate = "";
    private static int Spo2 = 0, spo2_pulserate = 0;
    private static String KEY = "YOUR-AES-KEY-16B";
    private static int pressure=0;
    /**
     * Overwritten in place by each 20-byte pulse-oximeter packet and then put into that packet's
     * broadcast.
     */
    private static short [] spo2_array = new short[10];
	
	/**
	 * Passes fileName to CryptoUtils.decrypt with the name 'sample', then reads files-dir/sample.
	 * Each line holds space-separated decimal bytes: '12 -3 127' becomes {12, -3, 127}, stored
	 * under keys 0, 1, 2 in line order. A CryptoException is rethrown as IOException, and a value
	 * outside -128 to 127 throws NumberFormatException. Once the stream is open, the reader is
	 * closed and the sample file deleted even if parsing fails.
	 */
	public static TreeMap<Integer, byte[]> readFile(File fileName, Context mContext) throws IOException {
		File file1 = new File(mContext.getFilesDir().getAbsolutePath() + File.separator
                + "sample");
		String line;
		allFrames.clear();
		int i = 0;
		try {
			CryptoUtils.decrypt(KEY, fileName, "sample", mContext);
		} catch (CryptoException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw new IOException(e.getMessage(), e);
		}
		FileInputStream fstream = new FileInputStream(file1);
		BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
		try {
		while ((line = br.readLine()) != null) {
			// Code for reading lines
			String[] frame = line.split(" ");
			byte[] frameBytes = new byte[frame.length];
			for (int j = 0; j < frame.length; j++) {
				frameBytes[j] = Byte.valueOf(frame[j]);
			}
			allFrames.put(i, frameBytes);
			i++;
		}
		} finally {
		br.close();
		if (file1.exists())
			Logger.d(TAG, "Delete " + file1.delete());
		}
		return allFrames;
	}
	
	/**
	 * Only a non-null 13-byte packet produces a broadcast; other lengths are dropped with no
	 * broadcast.
	 */
	public static void sendThermometerDataToLib(Context context, byte[] readPacket) {
		Intent intent = new Intent("com.brilarix.libble.ACTION_DATA_AVAILABLE");
		intent.setPackage(context.getPackageName());
		if(readPacket!=null)
		{
	    if(readPacket.length==13)
	    {
	    if((readPacket[6] & 0xFF)<14)
	    	{
	    		// Bytes 7 and 8 are joined as signed decimals before the point and byte 9 after
	    		// it, so 3, 6, 5 gives '36.5'.
	    		intent.putExtra("com.brilarix.libble.EXTRA_DATA",readPacket[7]+""+readPacket[8]+"."+readPacket[9]);
	    		intent.putExtra("sensor","Thermometer");
	    	}
	    	else
	    	{
	    		intent.putExtra("com.brilarix.libble.EXTRA_DATA",readPacket[7]+""+readPacket[8]+"."+readPacket[9]);
	    		intent.putExtra("sensor","Thermometer");
	    	}
	    	context.sendBroadcast(intent);
	    }
	  }
      }
	
	
	/**
	 * Only non-null 20-byte packets are broadcast.
	 */
	public static void sendPulseOximeterDataToLib(Context context, byte[] readPacket) {
		Intent intent=new Intent("com.brilarix.libble.ACTION_DATA_AVAILABLE");
		intent.setPackage(context.getPackageName());
		if(readPacket!=null)
		{   
			short spo2 = 0;
            short pulseRate_High = 0;
            short pulseRate_Low = 0;

            if (readPacket.length == 20) {
                spo2 = (short) (readPacket[3] & 0xFF);//since java supports only signed but device supports unsigned values
                pulseRate_High = readPacket[4];
                pulseRate_Low = readPacket[5];
                for (int i = 0; i < 10; i++) {
                    // Bytes 8 to 17 become unsigned values 0 to 255, so a byte of -56 is stored as
                    // 200.
                    if (readPacket[8 + i] >= 0) {
                        spo2_array[i] = (short) readPacket[8 + i];
                    } else {
                        spo2_array[i] = (short) (readPacket[8 + i] + 256);
                    }
                }
                // Pulse rate is big-endian over bytes 4 and 5, with the low byte masked to
                // unsigned: 0x00 and 0x8C (-116) give 140.
                spo2_pulserate = (pulseRate_High << 8) | (pulseRate_Low & 0xff);
                Spo2 = spo2;
                intent.putExtra("sensor", "Pulse Oximeter");
	    	    intent.putExtra("pulse_rate", spo2_pulserate);
	    	    intent.putExtra("spo2", Spo2);
	    	    intent.putExtra("spo2_array", spo2_array);
	    	    context.sendBroadcast(intent);
	    	
	    	
	      	  
		  }
	    	
	    }
	
		
	}

	/**
	 * Each non-null packet goes to the native wrapper. A non-empty xmlContent yields a result
	 * broadcast. Otherwise a non-empty errorOccured is stored on bluetoothLeService, and a
	 * broadcast carrying only the 'calculating' and sensor extras is sent. calculatePressureValue
	 * then always sends a separate pressure broadcast, so one packet can produce two broadcasts.
	 */
	public static void sendBPDataToLib(Context context, byte[] readPacket, int receiverFlags, BluetoothLeService bluetoothLeService) {
		Intent intent=new Intent("com.brilarix.libble.ACTION_DATA_AVAILABLE");
		intent.setPackage(context.getPackageName());
		
	      
		if(readPacket!=null)  {
			CallProcessDataLibrary callProcessDataLib = new CallProcessDataLibrary();
			callProcessDataLib.processDataBPWrapper(readPacket, receiverFlags);
			
			if ((callProcessDataLib.xmlContent != null) && (callProcessDataLib.xmlContent.trim().length() != 0)) {
				StringBuilder BPResult= new StringBuilder();
				BPResult.append(callProcessDataLib.xmlContent);
				// Takes the 17 characters that end 7 before the end of xmlContent. Within them,
				// positions 2-4, 8-10 and 14-16 hold systolic, diastolic and pulse rate.
				String temp_bp = BPResult.toString().substring(BPResult.toString().length()-24, BPResult.toString().length()-7);
                if (temp_bp != null) {
                    // A leading '1' keeps all three characters; otherwise the first is dropped, so
                    // '120' stays '120' and '085' becomes '85'.
                    if (temp_bp.charAt(2) == '1') {
                        service_systolic = temp_bp.substring(2, 5);
                        Logger.d("systolic", ""+temp_bp.substring(2, 5));
                    } else {
                        service_systolic = temp_bp.substring(3, 5);
                        Logger.d("systolic", ""+temp_bp.substring(3, 5));
                    }
                    if (temp_bp.charAt(8) == '1') {
                        service_diastolic = temp_bp.substring(8, 11);
                        Logger.d("diastolic", ""+temp_bp.substring(8, 11));
                    } else {
                        service_diastolic = temp_bp.substring(9, 11);
                        Logger.d("diastolic", ""+temp_bp.substring(9, 11));
                    }
                    if (temp_bp.charAt(14) == '1') {
                        service_pulserate = temp_bp.substring(14, 17);
                        Logger.d("pulrate", ""+temp_bp.substring(14, 17));

                    } else {
                        service_pulserate = temp_bp.substring(15, 17);
                        Logger.d("pulserate", ""+temp_bp.substring(15, 17));

                    }
                
                    intent.putExtra("calculating", false);
                    intent.putExtra("systolic", service_systolic);
  	    	        intent.putExtra("diastolic", service_diastolic);
  	    	        intent.putExtra("pulse_rate", service_pulserate);
	    	        intent.putExtra("sensor", "Blood Pressure");
  	    	        context.sendBroadcast(intent);
                }
				callProcessDataLib.xmlContent = "";
				
			}
			
			else if (callProcessDataLib.errorOccured != null && callProcessDataLib.errorOccured.length() != 0) {
				Logger.d("callProcessDataLib.errorOccured ::::::",callProcessDataLib.errorOccured);
				bluetoothLeService.service_error=callProcessDataLib.errorOccured;
				callProcessDataLib.errorOccured="";
			    intent.putExtra("calculating", false);
	    	    intent.putExtra("sensor", "Blood Pressure");
	    	    context.sendBroadcast(intent);	    
			}
			calculatePressureValue( context, readPacket);
		}
		
	}
	 /**
	  * Bytes 7 (high) and 8 (low) form an unsigned 16-bit raw value, which is scaled by 0.1057 and
	  * offset by -15.453. The int cast truncates toward zero, so 0x03E8 = 1000 gives 90.247, which
	  * becomes 90.
	  */
	 public static void calculatePressureValue(Context context, byte[] readPacket) {
		Intent intent=new Intent("com.brilarix.libble.ACTION_DATA_AVAILABLE");
		intent.setPackage(context.getPackageName());
		if(readPacket!=null)
		{
			int xx = ((int) (readPacket[8] & 0xFF) | ((int) (readPacket[7] & 0xFF) << 8));
	        xx = (int) ((xx * 0.1057f) - 15.453f);
		    pressure=xx;
		    intent.putExtra("pressure", pressure);
   	        intent.putExtra("sensor", "Blood Pressure");
		    context.sendBroadcast(intent);
		}    
     
	    }
	
	/**
	 * Byte 6 and byte 3 are only logged. The missing-leads flag on bluetoothLeService is set when
	 * byte 7 is not 192 and bytes 8 and 9 are both nonzero, and nothing here clears it. After the
	 * native wrapper runs, a non-empty xmlContent is broadcast as EXTRA_DATA. A non-empty
	 * errorOccured is then stored and broadcast on the same intent, so that second broadcast also
	 * carries any XML already added.
	 */
	public static void sendECGDataToLib(Context context, byte[] readPacket, int optionValue, int orientation, BluetoothLeService bluetoothLeService) {
		if (readPacket == null)
			return;
		int i = (readPacket[6] & 0xFF);
		int packNumber=(readPacket[3] & 0xFF);
		 int xx = (readPacket[7] & 0xFF);
		
		Logger.d(TAG, "index " + i + " Wrap " + packNumber);
		Intent intent=new Intent("com.brilarix.libble.ACTION_DATA_AVAILABLE");
		intent.setPackage(context.getPackageName());
		if (readPacket != null) {
			if (xx != 192 && readPacket[8] != 0 && readPacket[9] != 0) {
				Logger.d("this in Ecg", " leads are not connected");
				bluetoothLeService.leads_missing = "miss";
			}
			CallProcessDataLibrary callProcessDataLib = new CallProcessDataLibrary();
			callProcessDataLib.processDataECGWrapper(readPacket, optionValue, orientation);
			Logger.d("callProcessDataLib.errorOccured ::::::",
					callProcessDataLib.errorOccured);
			Logger.d("callProcessDataLib.xmlcontent ::::::",
					callProcessDataLib.xmlContent);
			Logger.d(TAG, "callProcessDataLib " + callProcessDataLib.xmlContent.length());
			
			if(callProcessDataLib.xmlContent != null && callProcessDataLib.xmlContent.length() != 0)
			{
				
				intent.putExtra("com.brilarix.libble.EXTRA_DATA",callProcessDataLib.xmlContent);
				intent.putExtra("sensor","ECG Sensor");
				  callProcessDataLib.xmlContent="";
				  callProcessDataLib.xmlContent="";
				  
			    Logger.d("callProcessDataLib.result ::::::","i am in if condistion"+callProcessDataLib.xmlContent.length());
			    context.sendBroadcast(intent);
		    }
		
			if (callProcessDataLib.errorOccured != null
					&& callProcessDataLib.errorOccured.length() != 0) {
				Logger.d("callProcessDataLib.errorOccured ::::::",
						callProcessDataLib.errorOccured);
				bluetoothLeService.service_error=callProcessDataLib.errorOccured;
				callProcessDataLib.errorOccured="";
				intent.putExtra("sensor", "ECG Sensor");
				context.sendBroadcast(intent);
			}
			   
		}
	}
	}
