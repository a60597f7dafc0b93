package com.drarolin.robot.sdk.voice.audiodata;

/**
 * Receives the beam-formed raw audio after startBeamFormingListen.
 */
public interface RawDataListener {
    /**
     * Called once for each block handed over; dataLength is its byte count.
     */
    void onRawData(byte[] data, int dataLength);
}
