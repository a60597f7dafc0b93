/*
 * Checks Version.check in both directions for a client with code 500032 and min 500000.
 */
package com.drarolin.robot.sdk.base.version;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class VersionTest {

    @Test
    public void checkAcceptsOnlyWhenEachCodeReachesTheOtherMin() throws Exception {
        Version client = new Version("STABLE", "0.5.32", 500032, 500000);

        // Both limits are met exactly here. Below, 499999 misses the client's min, and a min of
        // 500033 exceeds the client's code.
        client.check("VersionInfo", new Version("STABLE", "0.5.0", 500000, 500032));
        assertThrows(VersionMismatchException.class,
                () -> client.check("VersionInfo", new Version("STABLE", "0.4.9", 499999, 400000)));
        assertThrows(VersionMismatchException.class,
                () -> client.check("VersionInfo", new Version("STABLE", "0.6.0", 600000, 500033)));
    }
}
