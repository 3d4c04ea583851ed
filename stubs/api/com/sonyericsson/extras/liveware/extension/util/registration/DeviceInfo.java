/*
 * Stand-in for a watch (device) of a host app, as Sony's SmartExtension utilities describe it.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import java.util.List;

public class DeviceInfo {

    private final List<DisplayInfo> mDisplays;

    public DeviceInfo(List<DisplayInfo> displays) {
        mDisplays = displays;
    }

    public List<DisplayInfo> getDisplays() {
        return mDisplays;
    }
}
