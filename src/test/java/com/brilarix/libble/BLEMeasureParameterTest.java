/*
 * Drives BLEMeasureParameter under Robolectric, either against a shadow Bluetooth device or
 * against an encrypted sample file. For a live sensor, startReading binds BluetoothLeService,
 * opens a GATT on the shadow device and gives it three notify-only services, plus Device
 * Information when a test set one up. It then simulates the connection and starts the reading.
 * sensorSends pushes a frame through the app's GATT callback on whichever characteristic the
 * library subscribed to. Listener callbacks land in SensorActivity fields, and idle() must run
 * after each step so work posted to the main looper reaches them before the assertions.
 */
package com.brilarix.libble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.brilarix.remedi_mobile.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * BLEMeasureParameter with a real sensor: BluetoothLeService talks GATT to a stand-in sensor made
 * of Robolectric's Bluetooth shadows, which sends its readings as notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEMeasureParameterTest {

    /**
     * Used both to create the remote device and as the constructor's address, so the library
     * connects to the same shadow device whose GATT the test drives; the replay tests pass a
     * sensor name in its place.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    /**
     * Every sensor characteristic gets this descriptor; comparing its value with
     * ENABLE_NOTIFICATION_VALUE or DISABLE_NOTIFICATION_VALUE shows which characteristic the
     * library subscribed to and whether it later turned notifications off.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The measuring screen: keeps what the library reports. */
    public static class SensorActivity extends Activity implements BLEMeasureParameter.OnSensorDiscovered,
            BLEMeasureParameter.OnTemperatureReadingListener, BLEMeasureParameter.OnPulseOximeterReadingListener,
            BLEMeasureParameter.OnBPReadingListener, BLEMeasureParameter.OnECGReadingListener,
            BLEMeasureParameter.OnNotificationStopTimer {
        /**
         * Each field holds only the last value its callback delivered, except bpReadings, which
         * keeps every blood pressure callback in order; the tests read them after idling the
         * looper.
         */
        boolean sensorReady;
        boolean timerStopped;
        String temperature;
        int pulseRate;
        int spo2;
        short[] spo2Array;
        final List<String> bpReadings = new ArrayList<>();
        short ecgPulse;
        short[] leadI;
        short[] leadII;
        short[] leadV6;
        String error;
        List<String> deviceInfo;

        @Override public void onSensorReady() { sensorReady = true; }
        @Override public void onTemperatureReadingReceived(String value) { temperature = value; }
        @Override public void onPulseOximeterReadingReceived(int pulseRate, int spo2Reading, int status, short[] spo2Array) {
            this.pulseRate = pulseRate;
            this.spo2 = spo2Reading;
            // Copied so a later change to the array the library passed cannot alter what the test
            // compares.
            this.spo2Array = spo2Array.clone();
        }
        @Override public void onBPReadingReceived(String systolic, String diastolic, String pulseRate, int pressure,
                boolean bpCalculating) {
            // Kept as systolic/diastolic/pulse@pressure; string concatenation turns a null value
            // into the text null, so a pressure-only callback at 100 mmHg reads null/null/null@100
            // and a result reads like 120/80/72@0.
            bpReadings.add(systolic + "/" + diastolic + "/" + pulseRate + "@" + pressure);
        }
        @Override public void onECGReadingReceived(short status, short[] l1, short[] l2, short[] l3, short[] l4,
                short[] l5, short[] l6, short[] l7, short[] l8, short[] l9, short[] l10, short[] l11, short[] l12) {
            // The status argument is what the ECG tests compare with EcgSignal.PULSE.
            ecgPulse = status;
            // Only leads I, II and the twelfth lead are kept, by reference, since those are all
            // the assertions use.
            leadI = l1;
            leadII = l2;
            leadV6 = l12;
        }
        @Override public void onDeviceInfoReceived(String modelNumber, String serialNumber, String swRevision,
                String hwRevision, String fwRevision, String manufacturer) {
            // The list follows the parameter order, with software revision before hardware and
            // firmware, which is the order the device information test expects.
            deviceInfo = Arrays.asList(modelNumber, serialNumber, swRevision, hwRevision, fwRevision, manufacturer);
        }
        @Override public void onSetECGSamplingRate() { }
        @Override public void onError(String msg) { error = msg; }
        @Override public void onTimerStop() { timerStopped = true; }
    }

    /**
     * Set by startReading and read by subscribed and sensorSends; gatt is the first GATT client
     * the library opened on the shadow device.
     */
    private SensorActivity activity;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    /** The sensor's Device Information service, if it has one. */
    private BluetoothGattService deviceInformation;

    /** Binds the service, connects to the sensor named sensorName and starts the reading. */
    private BLEMeasureParameter startReading(String sensorName, Consumer<BLEMeasureParameter> listen) {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the service, and the next line registers its binder so a bindService call for
        // BluetoothLeService gets this instance.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The device name is set to the sensor constant or name the test passes in.
        shadowOf(device).setName(sensorName);
        activity = Robolectric.buildActivity(SensorActivity.class).setup().get();

        // true here for a live device; the replay tests pass false with a sensor name instead of
        // an address.
        BLEMeasureParameter ble = new BLEMeasureParameter(activity, ADDRESS, true);
        // The listener is registered before connectSensor so it is in place before any connection
        // callback.
        listen.accept(ble);
        ble.connectSensor();
        // Lets the connection request run so the shadow device has recorded a GATT client before
        // get(0), which throws if none was opened.
        idle();

        gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Three primary services 0000fff0 to 0000fff2, each with one notify-only characteristic
        // 0000ffe0 to 0000ffe2 and a writable CCC descriptor; the test does not pick which one the
        // library uses, subscribed() finds it afterwards.
        for (int i = 0; i < 3; i++) {
            BluetoothGattService gattService = new BluetoothGattService(
                    UUID.fromString("0000fff" + i + "-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                    UUID.fromString("0000ffe" + i + "-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            gattService.addCharacteristic(characteristic);
            shadowOf(gatt).addDiscoverableService(gattService);
        }
        // Added only when a test filled deviceInformation before calling startReading.
        if (deviceInformation != null) {
            shadowOf(gatt).addDiscoverableService(deviceInformation);
        }
        // Services are added before the connection change so that a discovery started from it
        // finds them.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // the shadow keeps the services in a HashSet; a sensor lists them in a fixed order (Device Information first)
        ReflectionHelpers.<List<BluetoothGattService>>getField(shadowOf(gatt), "services")
                .sort(Comparator.comparing(BluetoothGattService::getUuid));
        // Runs discovery and the ready callback, which the next assertion requires.
        idle();
        assertTrue(activity.sensorReady);

        // Followed by an idle so whatever startReading posts has run before the test sends frames.
        ble.startReading();
        idle();
        return ble;
    }

    /** The characteristic whose notifications the app switched on. */
    private BluetoothGattCharacteristic subscribed() {
        // Walks the services in their sorted order and returns the first characteristic whose CCC
        // value equals ENABLE_NOTIFICATION_VALUE; if none matches, the test fails.
        for (BluetoothGattService s : gatt.getServices()) {
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                if (c.getDescriptor(CCC) != null
                        && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, c.getDescriptor(CCC).getValue())) {
                    return c;
                }
            }
        }
        fail("no notifications switched on");
        // fail throws AssertionError, so this return only satisfies the compiler.
        return null;
    }

    /** The sensor sends value as a notification. */
    private void sensorSends(byte[] value) {
        BluetoothGattCharacteristic characteristic = subscribed();
        // Setting the value and calling the app's onCharacteristicChanged directly delivers the
        // notification on the test thread, so callers still idle the looper for work it posts.
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    private static void idle() {
        // Runs every task due now on the main looper without moving its clock; delayed work such
        // as the 25-second stop needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thermometerReadingArrivesAsText() {
        startReading(BLEMeasureParameter.THERMOMETER, ble -> ble.setTemperatureListener(activity));

        // Bytes 7 to 9 carry the digits 3, 6 and 8 and the expected text is 36.8; byte 6 is 1 and
        // the other bytes stay 0.
        byte[] frame = new byte[13];
        frame[6] = 1;
        frame[7] = 3;
        frame[8] = 6;
        frame[9] = 8;
        sensorSends(frame);
        idle();

        assertEquals("36.8", activity.temperature);
    }

    @Test
    public void pulseOximeterReadingThenNotificationsStopAfter25Seconds() {
        startReading(BLEMeasureParameter.PULSE_OXIMETER, ble -> ble.setPulseOxiMeterListener(activity));

        // Byte 3 carries SpO2 97 and byte 5 the pulse rate 72, as the assertions below show; bytes
        // 8 to 17 carry ten waveform samples.
        byte[] frame = new byte[20];
        frame[3] = 97;
        frame[4] = 0;
        frame[5] = 72;
        for (int i = 0; i < 10; i++) {
            // Values 130 to 210 exceed 127 and are stored as negative bytes (130 becomes -126), so
            // the expected shorts 130 to 210 show the samples are read as unsigned.
            frame[8 + i] = (byte) (120 + 10 * i);
        }
        sensorSends(frame);
        idle();

        assertEquals(72, activity.pulseRate);
        assertEquals(97, activity.spo2);
        assertArrayEquals(new short[] {120, 130, 140, 150, 160, 170, 180, 190, 200, 210}, activity.spo2Array);
        assertFalse(activity.timerStopped);

        // Captured before the timer runs, because afterwards no CCC descriptor is enabled and
        // subscribed() would fail.
        BluetoothGattCharacteristic characteristic = subscribed();
        // Advances the looper clock by 25 seconds so the library's delayed stop runs, after which
        // the descriptor must read DISABLE_NOTIFICATION_VALUE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertTrue(activity.timerStopped);
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE,
                characteristic.getDescriptor(CCC).getValue());
    }

    /** A blood pressure frame: cuff pressure at 7-8, then systolic, diastolic and pulse from byte 10. */
    private static byte[] bpFrame(int cuff, int systolic, int diastolic, int pulse) {
        // Systolic, diastolic and pulse are truncated to one byte each, while cuff is split
        // big-endian: 1093 is 0x0445, giving bytes 0x04 and 0x45, and 147 gives 0x00 and 0x93; 'E'
        // 'F' end the frame.
        byte[] frame = new byte[19];
        frame[7] = (byte) (cuff >> 8);
        frame[8] = (byte) cuff;
        frame[11] = (byte) systolic;
        frame[13] = (byte) diastolic;
        frame[15] = (byte) pulse;
        frame[17] = 'E';
        frame[18] = 'F';
        return frame;
    }

    @Test
    public void bloodPressureCuffPressureThenResult() {
        startReading(BLEMeasureParameter.BLOOD_PRESSURE, ble -> ble.setBPListener(activity));

        // raw cuff value 1093 is 100 mmHg, 147 is 0 mmHg
        sensorSends(bpFrame(1093, 0, 0, 0));
        idle();
        sensorSends(bpFrame(147, 120, 80, 72));
        idle();

        // The first frame yields one pressure-only callback at 100 mmHg; the second yields the
        // result at 0 mmHg followed by another pressure-only callback at 0, three entries in all.
        assertEquals(Arrays.asList("null/null/null@100", "120/80/72@0", "null/null/null@0"), activity.bpReadings);
        assertNull(activity.error);
    }

    @Test
    public void bloodPressureReadingComesWithTheSensorsDeviceInformation() {
        // Set before startReading, which adds it to the GATT only when this field is non-null.
        deviceInformation = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // model number, serial number, firmware, hardware, software, manufacturer name (0x2A24-0x2A29)
        List<String> info = Arrays.asList("BP-7 Pro", "SN-40817", "FW 2.3.1", "HW rev C", "SW 5.0", "Kestrel Medical");
        for (int i = 0; i < info.size(); i++) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                    UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", 0x2A24 + i)),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            // The characteristic holds the string's bytes as its readable value.
            characteristic.setValue(info.get(i));
            deviceInformation.addCharacteristic(characteristic);
        }
        startReading(BLEMeasureParameter.BLOOD_PRESSURE, ble -> ble.setBPListener(activity));

        sensorSends(bpFrame(147, 120, 80, 72));
        idle();

        assertEquals("120/80/72@0", activity.bpReadings.get(0));
        // the listener takes software, hardware and firmware revisions in that order
        assertEquals(Arrays.asList("BP-7 Pro", "SN-40817", "SW 5.0", "HW rev C", "FW 2.3.1", "Kestrel Medical"),
                activity.deviceInfo);
    }

    /** The sample file: one frame a line, its bytes in decimal, encrypted as ProcessSensorData.readFile decrypts it. */
    private static void sample(String name, List<byte[]> frames) throws Exception {
        StringBuilder lines = new StringBuilder();
        for (byte[] frame : frames) {
            for (int i = 0; i < frame.length; i++) {
                lines.append(frame[i]).append(i < frame.length - 1 ? " " : "\n");
            }
        }
        // With only the algorithm name, the standard provider applies its default
        // AES/ECB/PKCS5Padding transformation, and the whole text is encrypted in one doFinal.
        Cipher aes = Cipher.getInstance("AES");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR-AES-KEY-16B".getBytes(StandardCharsets.UTF_8), "AES"));
        File sample = new File(Environment.getExternalStorageDirectory(), name);
        // Creates the directory if it is missing, since Files.write does not create parent
        // directories.
        sample.getParentFile().mkdirs();
        Files.write(sample.toPath(), aes.doFinal(lines.toString().getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void bloodPressureSampleIsReplayedWithoutASensor() throws Exception {
        // The same two frames as the live blood pressure test, with a different result so the
        // replay can be told apart.
        sample("bp_sample", Arrays.asList(bpFrame(1093, 0, 0, 0), bpFrame(147, 118, 76, 64)));
        activity = Robolectric.buildActivity(SensorActivity.class).setup().get();
        // No Bluetooth setup here: false selects replay, and the second argument is the sensor
        // name instead of an address.
        BLEMeasureParameter ble = new BLEMeasureParameter(activity, BLEMeasureParameter.BLOOD_PRESSURE, false);
        ble.setBPListener(activity);
        ble.connectSensor();
        // Checked straight after connectSensor with no looper idle, so in this mode the ready
        // callback comes synchronously.
        assertTrue(activity.sensorReady);
        ble.startReading();
        // Waits up to 60 seconds, idling the looper in 100 ms steps, for all three callbacks.
        AppRun.idleUntil(() -> activity.bpReadings.size() == 3);
        // Stops the replay before the assertions.
        ble.disconnectSensor();

        assertEquals(Arrays.asList("null/null/null@100", "118/76/64@0", "null/null/null@0"), activity.bpReadings);
    }

    @Test
    public void ecgSampleIsReplayedWithoutASensor() throws Exception {
        EcgSignal signal = new EcgSignal();
        // 1000 samples a frame: 12 leads of 1250 samples is 15000, so 15 frames of 2013 bytes each
        // (10 header, 2000 sample bytes, 3 trailer).
        sample("ecg_sample", signal.frames(1000));
        activity = Robolectric.buildActivity(SensorActivity.class).setup().get();
        BLEMeasureParameter ble = new BLEMeasureParameter(activity, BLEMeasureParameter.ECG, false);
        ble.setECGListener(activity);
        ble.connectSensor();
        ble.startReading();
        // Waits for the first ECG callback; the array comparison below expects it to carry the
        // whole 1250-sample lead.
        AppRun.idleUntil(() -> activity.leadI != null);
        ble.disconnectSensor();

        assertEquals(EcgSignal.PULSE, activity.ecgPulse);
        assertArrayEquals(signal.leads[0], activity.leadI);
    }

    @Test
    public void ecgReadingComesBackAsTwelveLeadsWithPulse() {
        // A sensor name that is not one of the BLEMeasureParameter constants.
        startReading("ECG Sensor", ble -> ble.setECGListener(activity));

        EcgSignal signal = new EcgSignal();
        // 100 samples a frame gives 150 frames, all sent before a single idle.
        for (byte[] frame : signal.frames(100)) {
            sensorSends(frame);
        }
        idle();

        assertEquals(EcgSignal.PULSE, activity.ecgPulse);
        assertArrayEquals(signal.leads[0], activity.leadI);
        // the last sample of the reading reaches the last lead too
        assertArrayEquals(signal.leads[11], activity.leadV6);
        // Lead II is 1000 where t % 400 == 100: sample 500 gives 500 % 400 = 100, so 1000, while
        // 501 gives 101, so 0.
        assertEquals(1000, activity.leadII[500]);
        assertEquals(0, activity.leadII[501]);
    }

    @Test
    public void lostConnectionIsReportedAsAnError() {
        startReading(BLEMeasureParameter.BLOOD_PRESSURE, ble -> ble.setBPListener(activity));

        // 8: the link supervision timed out
        shadowOf(device).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
        idle();

        // The disconnect with a non-success status reaches onError with this text.
        assertEquals("Connection to the sensor was lost", activity.error);
    }
}
