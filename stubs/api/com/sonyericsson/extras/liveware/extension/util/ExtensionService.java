/*
 * Stand-in for the extension service of Sony's SmartExtension utilities. The host app sends it
 * intents (each with its package in Control.Intents.EXTRA_AHA_PACKAGE_NAME); onStartCommand
 * hands each to the registration or to that host's control.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.DisplayInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class ExtensionService extends Service {

    /** Host to extension: asks the extension to register. */
    public static final String REGISTER_REQUEST_INTENT = "com.sonyericsson.extras.aef.registration.REGISTER_REQUEST";

    /** Extension to host: the registration, with the extras below. */
    public static final String REGISTRATION_INTENT = "com.sonyericsson.extras.aef.registration.REGISTRATION";

    public static final String EXTRA_EXTENSION_NAME = "extension_name";

    public static final String EXTRA_EXTENSION_KEY = "extension_key";

    /** The indexes of the host's displays (its devices' displays in order) that are supported. */
    public static final String EXTRA_SUPPORTED_DISPLAYS = "supported_displays";

    private final String mExtensionKey;

    private final Map<String, ControlExtension> mControls = new HashMap<>();

    public ExtensionService(String extensionKey) {
        mExtensionKey = extensionKey;
    }

    protected abstract RegistrationInformation getRegistrationInformation();

    protected abstract boolean keepRunningWhenConnected();

    public abstract ControlExtension createControlExtension(String hostAppPackageName);

    /** The control running for a host app, or null. */
    public ControlExtension getControlExtension(String hostAppPackageName) {
        return mControls.get(hostAppPackageName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String host = intent.getStringExtra(Control.Intents.EXTRA_AHA_PACKAGE_NAME);
        String action = intent.getAction();
        ControlExtension control = mControls.get(host);
        if (REGISTER_REQUEST_INTENT.equals(action)) {
            register(host);
        } else if (Control.Intents.CONTROL_START_INTENT.equals(action)) {
            control = createControlExtension(host);
            mControls.put(host, control);
            control.onStart();
        } else if (control == null) {
            // Nothing runs for this host.
        } else if (Control.Intents.CONTROL_RESUME_INTENT.equals(action)) {
            control.onResume();
        } else if (Control.Intents.CONTROL_PAUSE_INTENT.equals(action)) {
            control.onPause();
        } else if (Control.Intents.CONTROL_STOP_INTENT.equals(action)) {
            control.onStop();
            control.onDestroy();
            mControls.remove(host);
        } else if (Control.Intents.CONTROL_TOUCH_EVENT_INTENT.equals(action)) {
            // In this stub the event gets only its action, unlike Sony's utilities, where it also
            // carries the time and the x and y of the touch.
            control.onTouch(new ControlTouchEvent(
                    intent.getIntExtra(Control.Intents.EXTRA_TOUCH_ACTION, 0)));
        } else if (Control.Intents.CONTROL_SWIPE_EVENT_INTENT.equals(action)) {
            control.onSwipe(intent.getIntExtra(Control.Intents.EXTRA_SWIPE_DIRECTION, 0));
        } else if (Control.Intents.CONTROL_KEY_EVENT_INTENT.equals(action)) {
            control.onKey(intent.getIntExtra(Control.Intents.EXTRA_KEY_ACTION, 0),
                    intent.getIntExtra(Control.Intents.EXTRA_KEY_CODE, 0),
                    intent.getLongExtra(Control.Intents.EXTRA_TIMESTAMP, 0));
        } else if (Control.Intents.CONTROL_MENU_ITEM_SELECTED.equals(action)) {
            control.onMenuItemSelected(intent.getIntExtra(Control.Intents.EXTRA_MENU_ITEM_ID, 0));
        }
        if (mControls.isEmpty() && !keepRunningWhenConnected()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Tells the host the extension's name and key, and which of its displays it supports. */
    private void register(String hostAppPackageName) {
        RegistrationInformation information = getRegistrationInformation();
        ArrayList<Integer> supported = new ArrayList<>();
        int index = 0;
        for (DeviceInfo device : RegistrationAdapter.getHostApplication(this, hostAppPackageName).getDevices()) {
            for (DisplayInfo display : device.getDisplays()) {
                if (information.isDisplaySupported(display)) {
                    supported.add(index);
                }
                index++;
            }
        }
        Intent intent = new Intent(REGISTRATION_INTENT);
        intent.putExtra(EXTRA_EXTENSION_NAME, information.getExtensionName());
        intent.putExtra(EXTRA_EXTENSION_KEY, mExtensionKey);
        intent.putIntegerArrayListExtra(EXTRA_SUPPORTED_DISPLAYS, supported);
        intent.setPackage(hostAppPackageName);
        // In this stub the registration goes out as one broadcast, whereas Sony's utilities write
        // it to the host's registration content provider.
        sendBroadcast(intent);
    }
}
