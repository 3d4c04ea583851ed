/*
 * Stand-in for the control part of Sony's SmartExtension API, which no registry here serves:
 * only the constants that the project and the stubs use.
 */
package com.sonyericsson.extras.liveware.aef.control;

public interface Control {

    interface Intents {
        // Host to extension; each carries the host's package in EXTRA_AHA_PACKAGE_NAME.
        String CONTROL_START_INTENT = "com.sonyericsson.extras.aef.control.START";
        String CONTROL_RESUME_INTENT = "com.sonyericsson.extras.aef.control.RESUME";
        String CONTROL_PAUSE_INTENT = "com.sonyericsson.extras.aef.control.PAUSE";
        String CONTROL_STOP_INTENT = "com.sonyericsson.extras.aef.control.STOP";
        String CONTROL_TOUCH_EVENT_INTENT = "com.sonyericsson.extras.aef.control.TOUCH_EVENT";
        String CONTROL_SWIPE_EVENT_INTENT = "com.sonyericsson.extras.aef.control.SWIPE_EVENT";
        String CONTROL_KEY_EVENT_INTENT = "com.sonyericsson.extras.aef.control.KEY_EVENT";
        String CONTROL_MENU_ITEM_SELECTED = "com.sonyericsson.extras.aef.control.MENU_ITEM_SELECTED";

        // Extension to host.
        String CONTROL_SET_SCREEN_STATE_INTENT = "com.sonyericsson.extras.aef.control.SET_SCREEN_STATE";
        String CONTROL_DISPLAY_DATA_INTENT = "com.sonyericsson.extras.aef.control.DISPLAY_DATA";
        String CONTROL_VIBRATE_INTENT = "com.sonyericsson.extras.aef.control.VIBRATE";
        String CONTROL_STOP_REQUEST_INTENT = "com.sonyericsson.extras.aef.control.STOP_REQUEST";

        String EXTRA_AHA_PACKAGE_NAME = "aha_package_name";
        String EXTRA_SCREEN_STATE = "screen_state";
        String EXTRA_DATA = "data";
        String EXTRA_ON_DURATION = "on_duration";
        String EXTRA_OFF_DURATION = "off_duration";
        String EXTRA_REPEATS = "repeats";
        String EXTRA_TOUCH_ACTION = "action";
        String EXTRA_SWIPE_DIRECTION = "direction";
        String EXTRA_KEY_ACTION = "key_action";
        String EXTRA_KEY_CODE = "key_code";
        String EXTRA_TIMESTAMP = "timestamp";
        String EXTRA_MENU_ITEM_ID = "menu_item_id";

        int SCREEN_STATE_ON = 2;
        int SCREEN_STATE_AUTO = 3;

        int TOUCH_ACTION_PRESS = 0;
        int TOUCH_ACTION_RELEASE = 2;

        int SLIDE_DIRECTION_UP = 0;
        int SLIDE_DIRECTION_DOWN = 1;
        int SLIDE_DIRECTION_LEFT = 2;
        int SLIDE_DIRECTION_RIGHT = 3;

        int KEY_ACTION_RELEASE = 1;
        int KEY_CODE_BACK = 7;
        int KEY_CODE_OPTIONS = 8;
    }
}
