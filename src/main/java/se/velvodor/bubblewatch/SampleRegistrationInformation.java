/*
 * Answers the host's registration questions. The name comes from the extension_name string
 * resource. A display is accepted only when its width and height match the size that one of the
 * two watch controls reports for this context.
 */
package se.velvodor.bubblewatch;

import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.registration.DisplayInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * What the extension tells the host when it registers: its name, and that it supports exactly
 * the two display sizes that SampleExtensionService has a control for.
 */
public class SampleRegistrationInformation extends RegistrationInformation {

    private final Context mContext;

    protected SampleRegistrationInformation(Context context) {
        mContext = context;
    }

    @Override
    public String getExtensionName() {
        return mContext.getString(R.string.extension_name);
    }

    @Override
    public boolean isDisplaySupported(DisplayInfo display) {
        // Both sizes are asked of the control classes on each call. The tests expect 128x128 and
        // 220x176 to pass and the turned 176x220 to fail, so width and height are compared in that
        // order.
        return display.sizeEquals(SampleControlSmartWatch.getSupportedControlWidth(mContext),
                SampleControlSmartWatch.getSupportedControlHeight(mContext))
                || display.sizeEquals(SampleControlSmartWatch2.getSupportedControlWidthV2(mContext),
                SampleControlSmartWatch2.getSupportedControlHeightV2(mContext));
    }
}
