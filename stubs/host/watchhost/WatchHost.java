/*
 * Stand-in for the phone's watch host app and its watch, for runs under Robolectric. The watch has
 * one display of the size its caller gives. The host makes its watch known to RegistrationAdapter,
 * starts the extension's service as Android would, sends it the host's intents, and keeps what the
 * extension sends back: every intent in order, and each screen decoded.
 */
package watchhost;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.DisplayInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.HostApplicationInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

public class WatchHost {

    /** This host app's package, which the extension addresses what it sends to. */
    public final String packageName;

    /** Every intent the extension sent to this host, in order. */
    public final List<Intent> received = new ArrayList<>();

    /** Every screen the extension sent, decoded. */
    public final List<Bitmap> screens = new ArrayList<>();

    private final Class<? extends ExtensionService> mServiceClass;

    private ServiceController<? extends ExtensionService> mService;

    private int mStartId;

    public WatchHost(Class<? extends ExtensionService> serviceClass, int width, int height) {
        mServiceClass = serviceClass;
        packageName = "watchhost.w" + width + "x" + height;
        RegistrationAdapter.addHostApplication(packageName, new HostApplicationInfo(
                List.of(new DeviceInfo(List.of(new DisplayInfo(width, height))))));
        IntentFilter filter = new IntentFilter(ExtensionService.REGISTRATION_INTENT);
        filter.addAction(Control.Intents.CONTROL_DISPLAY_DATA_INTENT);
        filter.addAction(Control.Intents.CONTROL_VIBRATE_INTENT);
        filter.addAction(Control.Intents.CONTROL_SET_SCREEN_STATE_INTENT);
        filter.addAction(Control.Intents.CONTROL_STOP_REQUEST_INTENT);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!packageName.equals(intent.getPackage())) {
                    return;
                }
                received.add(intent);
                byte[] png = intent.getByteArrayExtra(Control.Intents.EXTRA_DATA);
                if (png != null) {
                    screens.add(BitmapFactory.decodeByteArray(png, 0, png.length));
                }
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    /** What the extension sent with this action, in order. */
    public List<Intent> received(String action) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent : received) {
            if (action.equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    /** The extension's control for this host, or null. */
    public ControlExtension control() {
        return mService == null ? null : mService.get().getControlExtension(packageName);
    }

    public void register() {
        send(new Intent(ExtensionService.REGISTER_REQUEST_INTENT));
    }

    public void start() {
        send(new Intent(Control.Intents.CONTROL_START_INTENT));
    }

    public void resume() {
        send(new Intent(Control.Intents.CONTROL_RESUME_INTENT));
    }

    public void pause() {
        send(new Intent(Control.Intents.CONTROL_PAUSE_INTENT));
    }

    public void stop() {
        send(new Intent(Control.Intents.CONTROL_STOP_INTENT));
    }

    /** A tap: a touch press, then its release. */
    public void tap() {
        touch(Control.Intents.TOUCH_ACTION_PRESS);
        touch(Control.Intents.TOUCH_ACTION_RELEASE);
    }

    /** A swipe: a touch press, the swipe in Control.Intents.SLIDE_DIRECTION_..., then a release. */
    public void swipe(int direction) {
        touch(Control.Intents.TOUCH_ACTION_PRESS);
        send(new Intent(Control.Intents.CONTROL_SWIPE_EVENT_INTENT)
                .putExtra(Control.Intents.EXTRA_SWIPE_DIRECTION, direction));
        touch(Control.Intents.TOUCH_ACTION_RELEASE);
    }

    /** A key (Control.Intents.KEY_CODE_...) released. */
    public void key(int keyCode) {
        send(new Intent(Control.Intents.CONTROL_KEY_EVENT_INTENT)
                .putExtra(Control.Intents.EXTRA_KEY_ACTION, Control.Intents.KEY_ACTION_RELEASE)
                .putExtra(Control.Intents.EXTRA_KEY_CODE, keyCode)
                .putExtra(Control.Intents.EXTRA_TIMESTAMP, System.currentTimeMillis()));
    }

    public void menuItem(int menuItem) {
        send(new Intent(Control.Intents.CONTROL_MENU_ITEM_SELECTED)
                .putExtra(Control.Intents.EXTRA_MENU_ITEM_ID, menuItem));
    }

    /**
     * Only the touch action is sent; a real host's touch intent also carries the time and the x, y
     * position.
     */
    private void touch(int action) {
        send(new Intent(Control.Intents.CONTROL_TOUCH_EVENT_INTENT)
                .putExtra(Control.Intents.EXTRA_TOUCH_ACTION, action));
    }

    /** Starts the service as Android does (again, once it has stopped itself) and hands it the intent. */
    private void send(Intent intent) {
        if (mService == null || shadowOf(mService.get()).isStoppedBySelf()) {
            if (mService != null) {
                mService.destroy();
            }
            mService = Robolectric.buildService(mServiceClass).create();
        }
        intent.putExtra(Control.Intents.EXTRA_AHA_PACKAGE_NAME, packageName);
        // The intent goes straight to onStartCommand, whereas a real host broadcasts it and the
        // extension's receiver starts the service with it.
        mService.withIntent(intent).startCommand(0, ++mStartId);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
