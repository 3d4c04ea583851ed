/*
 * Checks the service from the host's side in a WatchHost. It covers what registration reports for
 * three screen sizes and that starting on a size with no control fails. It also checks that
 * SmartWatch 2 keys and menu items reach the control, which logs them under
 * SampleExtensionService.LOG_TAG.
 */
package se.velvodor.bubblewatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import watchhost.WatchHost;

@RunWith(RobolectricTestRunner.class)
public class ExtensionServiceTest {

    @Test
    public void hostGetsNameKeyAndWhetherItsDisplayIsSupported() {
        // 176x220 is 220x176 turned on its side and must not be taken for it.
        int[][] sizes = {{128, 128}, {220, 176}, {176, 220}};
        boolean[] supported = {true, true, false};
        for (int i = 0; i < sizes.length; i++) {
            WatchHost host = new WatchHost(SampleExtensionService.class, sizes[i][0], sizes[i][1]);
            host.register();
            Intent registration = host.received(ExtensionService.REGISTRATION_INTENT).get(0);
            assertEquals("BubbleWatch", registration.getStringExtra(ExtensionService.EXTRA_EXTENSION_NAME));
            assertEquals(SampleExtensionService.EXTENSION_KEY,
                    registration.getStringExtra(ExtensionService.EXTRA_EXTENSION_KEY));
            // Each host here has one display, so a supported one is index 0 and an unsupported one
            // leaves the list empty.
            assertEquals(supported[i] ? List.of(0) : List.of(),
                    registration.getIntegerArrayListExtra(ExtensionService.EXTRA_SUPPORTED_DISPLAYS));
        }
    }

    @Test
    public void startOnAnotherDisplayEndsInError() {
        WatchHost host = new WatchHost(SampleExtensionService.class, 128, 176);
        // 128x176 matches neither control, so starting throws with the host package in the
        // message.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, host::start);
        assertEquals("No control for: " + host.packageName, e.getMessage());
    }

    @Test
    public void smartWatch2KeysAndMenuItemsReachTheControl() {
        WatchHost host = new WatchHost(SampleExtensionService.class, 220, 176);
        host.start();
        host.resume();
        int screens = host.screens.size();
        host.key(Control.Intents.KEY_CODE_BACK);
        host.key(Control.Intents.KEY_CODE_OPTIONS);
        host.menuItem(1);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SampleExtensionService.LOG_TAG)) {
            logged.add(item.msg);
        }
        // Each key logs "onKey()", the back key also logs its own line, and the menu item logs its
        // number. None of these sends a screen.
        assertTrue(logged.toString(), logged.containsAll(List.of("onKey() - back button intercepted.",
                "onMenuItemSelected() - menu item 1")));
        assertEquals(2, logged.stream().filter(m -> m.equals("onKey()")).count());
        assertEquals(screens, host.screens.size());
    }
}
