/*
 * Stand-in for a watch display as Sony's SmartExtension utilities describe it: its size in px.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

public class DisplayInfo {

    private final int mWidth;

    private final int mHeight;

    public DisplayInfo(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public boolean sizeEquals(int width, int height) {
        return mWidth == width && mHeight == height;
    }
}
