/*
 * Unchecked exception that carries only a message string.
 */
package com.dalverix.mvms.exception;

public final class DeviceConnectException extends RuntimeException{
    public DeviceConnectException(String message) {
        super(message);
    }
}
