/*
 * Stand-in for the control base class of Sony's SmartExtension utilities. The lifecycle and
 * event methods do nothing unless a control overrides them; what a control sends goes to the
 * host app's package as a broadcast.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sonyericsson.extras.liveware.aef.control.Control;

import java.io.ByteArrayOutputStream;

public abstract class ControlExtension {

    protected final Context mContext;

    protected final String mHostAppPackageName;

    public ControlExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onTouch(ControlTouchEvent event) {
    }

    public void onSwipe(int direction) {
    }

    public void onKey(int action, int keyCode, long timeStamp) {
    }

    public void onMenuItemSelected(int menuItem) {
    }

    /** Sends the bitmap to the watch screen as PNG bytes. */
    protected void showBitmap(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(Control.Intents.CONTROL_DISPLAY_DATA_INTENT);
        intent.putExtra(Control.Intents.EXTRA_DATA, png.toByteArray());
        sendToHostApp(intent);
    }

    protected void startVibrator(int onDuration, int offDuration, int repeats) {
        Intent intent = new Intent(Control.Intents.CONTROL_VIBRATE_INTENT);
        intent.putExtra(Control.Intents.EXTRA_ON_DURATION, onDuration);
        intent.putExtra(Control.Intents.EXTRA_OFF_DURATION, offDuration);
        intent.putExtra(Control.Intents.EXTRA_REPEATS, repeats);
        sendToHostApp(intent);
    }

    /** Asks the host to stop this control. */
    protected void stopRequest() {
        sendToHostApp(new Intent(Control.Intents.CONTROL_STOP_REQUEST_INTENT));
    }

    protected void setScreenState(int screenState) {
        Intent intent = new Intent(Control.Intents.CONTROL_SET_SCREEN_STATE_INTENT);
        intent.putExtra(Control.Intents.EXTRA_SCREEN_STATE, screenState);
        sendToHostApp(intent);
    }

    protected void sendToHostApp(Intent intent) {
        intent.setPackage(mHostAppPackageName);
        // In this stub the broadcast carries no sender package and needs no permission. Sony's
        // utilities add the extension's own package and send with the host-app permission.
        mContext.sendBroadcast(intent);
    }
}
