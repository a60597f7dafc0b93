/*
 * Stand-in for the robot's voice service, which runs on the robot itself (a device). It holds what
 * both of its services share, and installs a service under Robolectric, the Android host here.
 */
package com.drarolin.robot.coreservice.voiceservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.drarolin.robot.sdk.base.version.Version;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public abstract class VoiceServiceStandIn extends Service {

    /** Reported by getVersion(); a test may set one that the client does not accept. */
    public Version version = new Version("STABLE", "0.5.32", 500032, 500000);
    /** Reported by getLanguage(). */
    public int language = 0;
    /** The packages that registered a watcher and have not unregistered it. */
    public final Set<String> watchers = new HashSet<>();

    /**
     * Creates the service and registers its binder for its component, as the host would. As on
     * Android, a client's own unbindService does not call its onServiceDisconnected.
     */
    static <T extends Service> T install(Class<T> type) {
        T service = Robolectric.setupService(type);
        ComponentName component = new ComponentName(type.getPackage().getName(), type.getName());
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        host.setUnbindServiceCallsOnServiceDisconnected(false);
        host.setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, service.onBind(null));
        return service;
    }
}
