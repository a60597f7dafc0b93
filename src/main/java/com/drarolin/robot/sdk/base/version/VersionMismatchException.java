package com.drarolin.robot.sdk.base.version;

/**
 * Thrown when a client and a service do not accept each other's version.
 */
public class VersionMismatchException extends Exception {

    /**
     * Version.check builds the message, naming both versions and their mins.
     */
    public VersionMismatchException(String message) {
        super(message);
    }
}
