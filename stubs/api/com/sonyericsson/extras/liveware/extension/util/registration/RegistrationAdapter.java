/*
 * Stand-in for the registration look-up of Sony's SmartExtension utilities: host apps make their
 * watches known here, and an extension looks a host app up by its package.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RegistrationAdapter {

    private static final Map<String, HostApplicationInfo> sHostApplications = new HashMap<>();

    public static void addHostApplication(String hostAppPackageName, HostApplicationInfo host) {
        sHostApplications.put(hostAppPackageName, host);
    }

    /**
     * The context is ignored and hosts come from the static map; the library reads its
     * registration database through the context.
     */
    public static HostApplicationInfo getHostApplication(Context context, String hostAppPackageName) {
        return sHostApplications.get(hostAppPackageName);
    }
}
