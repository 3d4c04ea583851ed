/*
 * Stand-in for the touch event of Sony's SmartExtension utilities: the action that the host
 * reports (Control.Intents.TOUCH_ACTION_PRESS or TOUCH_ACTION_RELEASE).
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlTouchEvent {

    private final int mAction;

    /**
     * The library's event also carries the touch's time and x, y position; this one keeps only the
     * action.
     */
    public ControlTouchEvent(int action) {
        mAction = action;
    }

    public int getAction() {
        return mAction;
    }
}
