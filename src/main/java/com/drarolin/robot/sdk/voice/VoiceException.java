package com.drarolin.robot.sdk.voice;

/**
 * Thrown when a call to the voice service cannot be made or fails.
 */
public class VoiceException extends Exception {

    public VoiceException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public VoiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
