/*
 * Stand-in for a host app as Sony's SmartExtension utilities describe it: its watches.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import java.util.List;

public class HostApplicationInfo {

    private final List<DeviceInfo> mDevices;

    public HostApplicationInfo(List<DeviceInfo> devices) {
        mDevices = devices;
    }

    public List<DeviceInfo> getDevices() {
        return mDevices;
    }
}
