/*
 * Unchecked exception type whose four constructors hand any message and cause straight to
 * RuntimeException, so throwing methods need not declare it.
 */
package com.brilarix.usb;

public class UsbSerialRuntimeException extends RuntimeException {
    public UsbSerialRuntimeException() {
        super();
    }

    public UsbSerialRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UsbSerialRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public UsbSerialRuntimeException(Throwable throwable) {
        super(throwable);
    }
}
