/*
 * Stand-in for the fingerprint reader SDK's JSGFPLib (SecuGen, a USB device; not served by any
 * registry). Here: the stand-in knows no reader, so it finds none. Init and OpenDevice answer
 * 55, the code the app's own table (Utilss.getErrorDesc) names "Device not found";
 * GetUsbDevice answers null. The other calls answer the same code and fill nothing.
 */
package SecuGen.FDxSDKPro;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class JSGFPLib {

    private static final long ERROR_DEVICE_NOT_FOUND = 55L;

    private final UsbManager usbManager;

    public JSGFPLib(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    public long Init(long deviceName) {
        return ERROR_DEVICE_NOT_FOUND;
    }

    public UsbDevice GetUsbDevice() {
        return null;
    }

    public UsbManager GetUsbManager() {
        return usbManager;
    }

    public long OpenDevice(long devId) {
        return ERROR_DEVICE_NOT_FOUND;
    }

    public long GetDeviceInfo(SGDeviceInfoParam info) {
        return ERROR_DEVICE_NOT_FOUND;
    }

    public long SetLedOn(boolean on) {
        return ERROR_DEVICE_NOT_FOUND;
    }

    public long GetImageEx(byte[] buffer, long timeout, long quality) {
        return ERROR_DEVICE_NOT_FOUND;
    }

    public long SetTemplateFormat(short format) {
        return ERROR_DEVICE_NOT_FOUND;
    }

    public long GetMaxTemplateSize(int[] size) {
        return ERROR_DEVICE_NOT_FOUND;
    }

    public long CreateTemplate(SGFingerInfo fingerInfo, byte[] image, byte[] template) {
        return ERROR_DEVICE_NOT_FOUND;
    }

    public long GetTemplateSize(byte[] template, int[] size) {
        return ERROR_DEVICE_NOT_FOUND;
    }
}
