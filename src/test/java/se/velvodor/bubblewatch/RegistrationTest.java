package se.velvodor.bubblewatch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import watchhost.WatchHost;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void hostGetsNameKeyAndWhetherItsDisplayIsSupported() {
        int[][] sizes = {{128, 128}, {220, 176}, {176, 220}};
        boolean[] supported = {true, true, false};
        for (int i = 0; i < sizes.length; i++) {
            WatchHost host = new WatchHost(SampleExtensionService.class, sizes[i][0], sizes[i][1]);
            host.register();
            Intent registration = host.received(ExtensionService.REGISTRATION_INTENT).get(0);
            assertEquals("BubbleWatch", registration.getStringExtra(ExtensionService.EXTRA_EXTENSION_NAME));
            assertEquals(SampleExtensionService.EXTENSION_KEY,
                    registration.getStringExtra(ExtensionService.EXTRA_EXTENSION_KEY));
            assertEquals(supported[i] ? List.of(0) : List.of(),
                    registration.getIntegerArrayListExtra(ExtensionService.EXTRA_SUPPORTED_DISPLAYS));
        }
    }
}
