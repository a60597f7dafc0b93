package com.drarolin.robot.sdk.base.bind;

import android.content.Context;

import com.drarolin.robot.sdk.base.version.Version;

/**
 * A client-side binding to one of the robot's services.
 */
public interface ServiceBinder {

    /**
     * Reports the state of the binding to the caller of bindService.
     */
    interface BindStateListener {
        void onBind();

        void onUnbind(String reason);
    }

    /**
     * The listener hears onBind once the service is connected and accepted, and onUnbind when the
     * binding is refused or lost.
     */
    boolean bindService(Context context, BindStateListener listener);

    void unbindService();

    boolean isBind();

    BindStateListener getBindStateListener();

    /**
     * The version of this client, checked against the service's.
     */
    Version getVersion();
}
