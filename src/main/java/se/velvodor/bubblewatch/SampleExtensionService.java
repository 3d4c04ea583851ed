/*
 * Registers the extension under its key and, when a host app asks for a control, builds one that
 * fits one of that host's displays. createControlExtension reads the pixel sizes of both supported
 * layouts, then walks every display of every device the host reports. It returns a version 1
 * control for the first layout's size or a version 2 control for the second.
 */
package se.velvodor.bubblewatch;

import android.os.Handler;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.DisplayInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.List;

public class SampleExtensionService extends ExtensionService {

    public static final String EXTENSION_KEY = "se.velvodor.bubblewatch.key";

    public static final String LOG_TAG = "SampleControlExtension";

    public SampleExtensionService() {
        super(EXTENSION_KEY);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "SampleControlService: onCreate");
    }

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new SampleRegistrationInformation(this);
    }

    @Override
    protected boolean keepRunningWhenConnected() {
        return false;
    }

    @Override
    public ControlExtension createControlExtension(String hostAppPackageName) {
    	
    	// The sizes are read from dimension resources through each control class's static helpers,
    	// so no control has to exist first.
    	final int controlSWWidth = SampleControlSmartWatch.getSupportedControlWidth(this);
        final int controlSWHeight = SampleControlSmartWatch.getSupportedControlHeight(this);
        final int controlSWWidthV2 = SampleControlSmartWatch2.getSupportedControlWidthV2(this);
        final int controlSWHeightV2 = SampleControlSmartWatch2.getSupportedControlHeightV2(this);
        
        final List<DeviceInfo> devices =
            RegistrationAdapter.getHostApplication(this, hostAppPackageName).getDevices();
        // The first display that matches either size decides; a display matching both sizes gets
        // the version 1 control, because that test comes first.
        for (DeviceInfo device : devices) {
            List<DisplayInfo> displays = device.getDisplays();
            for (DisplayInfo display : displays) {
                if (display.sizeEquals(controlSWWidth, controlSWHeight)) {
                    return new SampleControlSmartWatch(hostAppPackageName, this, new Handler(), 1);
                } else if (display.sizeEquals(controlSWWidthV2, controlSWHeightV2)) {
                    return new
                            SampleControlSmartWatch2(hostAppPackageName, this, new Handler(), 2);
                }
            }
        }
        // Reached only when no display of the host matches either size.
        throw new IllegalArgumentException("No control for: " + hostAppPackageName);
    }
}
