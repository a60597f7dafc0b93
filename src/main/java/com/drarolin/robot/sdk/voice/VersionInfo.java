/*
 * Version values this SDK reports when its managers check the voice services.
 */
package com.drarolin.robot.sdk.voice;

interface VersionInfo {
    String version_channel = "STABLE";
    String version_name = "0.5.32";
    int version_code = 500032;
    int version_min = 500000;
}
