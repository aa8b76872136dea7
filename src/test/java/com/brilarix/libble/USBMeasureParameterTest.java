/*
 * Drives USBMeasureParameter against a device listed by Robolectric's UsbManager shadow, with
 * UsbDeviceConnection replaced by MeterConnection through @Config. setUp publishes a fresh Meter
 * in Meter.current before attach, and each connection the library opens captures it. The library's
 * writes therefore land in that Meter's written buffer, and its reads take the byte arrays the
 * test queues with sends. attach plugs the device in, answers the permission request and waits for
 * onUSBDeviceReady; each test then checks the line coding, the bytes written and the values
 * reported. Shared fields are volatile, synchronized or concurrent, and waitUntil keeps idling the
 * main looper while it polls.
 */
package com.brilarix.libble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.brilarix.usb.USBRequestPackets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * USBMeasureParameter with a meter on the USB port: the device is listed by ShadowUsbManager, and
 * its connection is a stand-in meter that keeps what the app writes and answers with its own bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = USBMeasureParameterTest.MeterConnection.class)
public class USBMeasureParameterTest {

    /** The far end of the cable. */
    static final class Meter {
        /**
         * Read once by each MeterConnection as it is constructed, so setUp must set it before the
         * library opens a connection.
         */
        static volatile Meter current;
        /**
         * Guarded by the Meter's monitor: bulkTransfer writes inside synchronized (meter) and
         * takeWritten is synchronized on the same object.
         */
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        /**
         * Each array queued by sends is handed out whole by one IN transfer.
         */
        final LinkedBlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
        /**
         * The payload of the last set-line-coding request, compared with lineCoding(baud) in the
         * tests.
         */
        volatile byte[] lineCoding;

        void sends(byte[] data) {
            toHost.add(data);
        }

        /**
         * Returns and clears what was written, so each assertion sees only the bytes since the
         * previous call.
         */
        synchronized byte[] takeWritten() {
            byte[] bytes = written.toByteArray();
            written.reset();
            return bytes;
        }
    }

    /** Each connection the app opens goes to the meter of its test. */
    @Implements(UsbDeviceConnection.class)
    public static class MeterConnection {
        /**
         * Captures the test's Meter when the shadow is created.
         */
        private final Meter meter = Meter.current;

        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            // Claiming and releasing always succeed, so the library can open either interface
            // layout.
            return true;
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface intf) {
            return true;
        }

        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
                int timeout) {
            // 0x21 is a host-to-device class request to an interface and 0x20 is the CDC
            // set-line-coding request, whose payload is copied; every control transfer reports its
            // full length as sent.
            if (requestType == 0x21 && request == 0x20) {
                meter.lineCoding = Arrays.copyOf(buffer, length);
            }
            return length;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // The direction comes from bit 0x80 of the endpoint address: 0x02 is OUT and is
            // appended to written, 0x82 is IN and polls the queue.
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                synchronized (meter) {
                    meter.written.write(buffer, offset, length);
                }
                return length;
            }
            try {
                // Waits up to the caller's timeout; an empty queue returns -1, as a failed
                // transfer does.
                byte[] data = meter.toHost.poll(timeout, TimeUnit.MILLISECONDS);
                if (data == null) {
                    return -1;
                }
                // Copies the whole queued array at offset and returns its length.
                System.arraycopy(data, 0, buffer, offset, data.length);
                return data.length;
            } catch (InterruptedException e) {
                // An interrupted wait is also reported as -1.
                return -1;
            }
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // The overload without an offset reads into the start of the buffer.
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }

    /** The measuring screen: keeps the values the library reports. */
    public static class MeterActivity extends Activity implements USBMeasureParameter.OnUSBDataReceived {
        /**
         * A concurrent list and a volatile flag, so values reported on any thread are visible to
         * waitUntil on the test thread.
         */
        final List<Float> values = new CopyOnWriteArrayList<>();
        volatile boolean ready;

        @Override public void dataReceived(float value) { values.add(value); }
        @Override public void onUSBDeviceReady() { ready = true; }
    }

    private Meter meter;
    private MeterActivity activity;
    private USBMeasureParameter usb;

    @Before
    public void setUp() {
        // A fresh Meter for each test, published before attach so the connection the library opens
        // picks it up.
        meter = new Meter();
        Meter.current = meter;
    }

    @After
    public void tearDown() {
        // usb stays null when a test failed before attach, so onDestroy is called only on an
        // instance that exists.
        if (usb != null) {
            usb.onDestroy();
        }
    }

    /**
     * A meter with a bulk endpoint each way: a CDC-ACM device (communication + data interface) or
     * one with a single vendor-specific interface.
     */
    private static UsbDevice usbMeter(int vendorId, int productId, boolean cdcAcm) {
        // Both layouts share one bulk pair with 64-byte packets: 0x82 has the IN bit 0x80 set,
        // 0x02 does not.
        UsbEndpoint in = new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbConfiguration configuration = new UsbConfiguration(1, "meter", 0x80, 50);
        // The CDC-ACM layout puts an interrupt endpoint 0x81 on the communication interface and
        // the bulk pair on the data interface; the other layout has only a vendor-specific
        // interface with the pair.
        if (cdcAcm) {
            UsbInterface control = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1);
            control.setEndpoints(new Parcelable[] {
                    new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 16) });
            UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
            data.setEndpoints(new Parcelable[] {in, out});
            configuration.setInterfaces(new Parcelable[] {control, data});
        } else {
            UsbInterface serial = new UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
            serial.setEndpoints(new Parcelable[] {in, out});
            configuration.setInterfaces(new Parcelable[] {serial});
        }
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "maker", "meter", "1.0",
                new UsbConfiguration[] {configuration}, "0001", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    /** Plugs the meter in, lets the user allow it and waits until the library has opened it. */
    private USBMeasureParameter attach(UsbDevice device) throws InterruptedException {
        UsbManager usbManager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        // true grants permission in the shadow as the device is listed.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        activity = Robolectric.buildActivity(MeterActivity.class).setup().get();
        usb = new USBMeasureParameter(activity);
        // The scan asks for permission; the broadcast below delivers a granted answer for this
        // device, and attach then waits up to 10 seconds for onUSBDeviceReady.
        usb.scanUSBDevice();
        // the system's answer to the permission request
        activity.sendBroadcast(new Intent("com.neurosynaptic.usb.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        waitUntil(() -> activity.ready);
        return usb;
    }

    /**
     * The 7-byte CDC line coding: baud rate little-endian in four bytes (the fourth always 0
     * here), then stop bits 0, parity 0 and 8 data bits; 38400 is 0x9600, giving 0x00 0x96 0x00 0
     * 0 0 8.
     */
    private static byte[] lineCoding(int baudRate) {
        return new byte[] {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), 0, 0, 0, 8};
    }

    /**
     * Keeps the low 8 bits of each int, so 0xaa becomes -86 and ASCII characters pass through
     * unchanged.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /**
     * Idles the main looper, checks the condition, then sleeps 5 ms so other threads can run,
     * failing after 10 seconds.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }

    @Test
    public void glucometerReadingFollowsTheReadCommand() throws Exception {
        attach(usbMeter(1659, 8963, true));
        // By the time the device is ready the library has set 38400 baud.
        assertArrayEquals(lineCoding(38400), meter.lineCoding);

        usb.sendGlucometerCommand();
        // The read command must match USBRequestPackets.readGlucoReading byte for byte.
        assertArrayEquals(USBRequestPackets.readGlucoReading(), meter.takeWritten());

        // "$PCL" reply, value 0x012c low byte first at 17-18
        byte[] reply = new byte[20];
        System.arraycopy(bytes(0x24, 0x50, 0x43, 0x4c, 0x41), 0, reply, 0, 5);
        // 0x2c then 0x01, low byte first, is 0x012c = 300, the value expected below.
        reply[17] = 0x2c;
        reply[18] = 0x01;
        meter.sends(reply);
        waitUntil(() -> activity.values.size() == 1);

        assertEquals(Arrays.asList(300f), activity.values);
    }

    @Test
    public void hemoglobinMeterStartBatchAndTest() throws Exception {
        // no standard class: found through the custom probe table
        attach(usbMeter(0x0483, 0x5740, false));
        // The vendor-specific meter is set to 19200 baud.
        assertArrayEquals(lineCoding(19200), meter.lineCoding);

        usb.hemoglobinStart();
        // Commands go out as plain ASCII: START, BATCH followed by the batch number, and TESTTEST.
        assertEquals("START", new String(meter.takeWritten()));
        // Each status reply is reported as its own code: ON 1000, BATCH SAVED 1001, STRIP INSERTED
        // 1002, BLOOD DETECTED 1003.
        meter.sends("ON".getBytes());
        waitUntil(() -> activity.values.size() == 1);

        usb.hemoglobinBatch("1234");
        assertEquals("BATCH1234", new String(meter.takeWritten()));
        meter.sends("BATCH SAVED".getBytes());
        waitUntil(() -> activity.values.size() == 2);

        usb.hemoglobinTest();
        assertEquals("TESTTEST", new String(meter.takeWritten()));
        meter.sends("STRIP INSERTED".getBytes());
        waitUntil(() -> activity.values.size() == 3);
        meter.sends("BLOOD DETECTED".getBytes());
        waitUntil(() -> activity.values.size() == 4);
        // a lead byte, then the digits of 013.50 g/dL
        meter.sends(bytes(0x02, '0', '1', '3', '5', '0'));
        waitUntil(() -> activity.values.size() == 5);

        // The digits after the lead byte, 0 1 3 5 0, read as 013.50, give 13.5.
        assertEquals(Arrays.asList(1000f, 1001f, 1002f, 1003f, 13.5f), activity.values);
    }

    @Test
    public void codeFreeGlucometerIsAnsweredAndAcknowledged() throws Exception {
        attach(usbMeter(4292, 60000, true));
        assertArrayEquals(lineCoding(38400), meter.lineCoding);

        // A 7-byte frame from 0x53 to 0xaa; the library reports 1000 and answers with
        // sDCodefreeGlucoSearched.
        meter.sends(bytes(0x53, 0x20, 0x04, 0x10, 0x30, 0x20, 0xaa));
        waitUntil(() -> activity.values.size() == 1);
        assertArrayEquals(USBRequestPackets.sDCodefreeGlucoSearched(), meter.takeWritten());

        // 22-byte result frame, value 0x012c (MSB first) at bytes 10-11
        byte[] result = new byte[22];
        System.arraycopy(bytes(0x53, 0x20, 0x14, 0x10, 0x50), 0, result, 0, 5);
        result[10] = 0x01;
        result[11] = 0x2c;
        // 0xaa closes the frame, as in the short frames.
        result[21] = (byte) 0xaa;
        meter.sends(result);
        waitUntil(() -> activity.values.size() == 2);
        // The result is reported as 300 (0x01, 0x2c read high byte first) and acknowledged with
        // sDCodefreeGlucoReceived.
        assertArrayEquals(USBRequestPackets.sDCodefreeGlucoReceived(), meter.takeWritten());

        // This third frame is reported as 1004.
        meter.sends(bytes(0x53, 0x20, 0x04, 0x10, 0x70, 0x60, 0xaa));
        waitUntil(() -> activity.values.size() == 3);

        assertEquals(Arrays.asList(1000f, 300f, 1004f), activity.values);
    }
}
