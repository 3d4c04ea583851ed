/*
 * Replays the moves on one host in the order given. A move's output is whatever the host received
 * after it, found from the size of host.received before the move. A move that throws is printed as
 * an error, and the run goes on with the next one.
 */
package se.velvodor.bubblewatch;

import android.content.Intent;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import watchhost.WatchHost;

/**
 * The start: plays the watch host app under Robolectric for a watch of the size -Dwatch gives
 * (128x128 by default) and the user's moves in -Dmoves (by default register,start,resume):
 * register, start, resume, pause, stop, tap, up, down, left, right, back, options, menuN.
 * Each screen the extension sends is written to target/watch/NN.png, and each move prints a line
 * with what came back. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchExample {

    /**
     * Numbers the PNG files across the whole run, so the first screen is 01.png.
     */
    private int mScreens;

    @Test
    public void play() throws IOException {
        // Standard error is silenced so that only the move lines appear.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        // "220x176" splits into "220" and "176"; a value without an x, or with non-digits, fails
        // before any move.
        String[] size = System.getProperty("watch", "128x128").split("x");
        WatchHost host = new WatchHost(SampleExtensionService.class,
                Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        // The folder must exist before describe writes into it.
        new File("target/watch").mkdirs();
        for (String move : System.getProperty("moves", "register,start,resume").split(",")) {
            int before = host.received.size();
            StringBuilder line = new StringBuilder(move + ":");
            try {
                move(host, move);
                for (Intent intent : host.received.subList(before, host.received.size())) {
                    line.append(' ').append(describe(intent)).append(';');
                }
            } catch (RuntimeException e) {
                line.append(" error: ").append(e.getMessage());
            }
            System.out.println(line);
        }
    }

    private static void move(WatchHost host, String move) {
        switch (move) {
            case "register": host.register(); break;
            case "start": host.start(); break;
            case "resume": host.resume(); break;
            case "pause": host.pause(); break;
            case "stop": host.stop(); break;
            case "tap": host.tap(); break;
            case "up": host.swipe(Control.Intents.SLIDE_DIRECTION_UP); break;
            case "down": host.swipe(Control.Intents.SLIDE_DIRECTION_DOWN); break;
            case "left": host.swipe(Control.Intents.SLIDE_DIRECTION_LEFT); break;
            case "right": host.swipe(Control.Intents.SLIDE_DIRECTION_RIGHT); break;
            case "back": host.key(Control.Intents.KEY_CODE_BACK); break;
            case "options": host.key(Control.Intents.KEY_CODE_OPTIONS); break;
            default:
                if (!move.startsWith("menu")) {
                    throw new IllegalArgumentException("unknown move " + move);
                }
                // "menu3" selects item 3. "menu" alone or "menux" throws NumberFormatException,
                // which play prints as an error.
                host.menuItem(Integer.parseInt(move.substring(4)));
        }
    }

    private String describe(Intent intent) throws IOException {
        switch (intent.getAction()) {
            case ExtensionService.REGISTRATION_INTENT:
                return "registration " + intent.getStringExtra(ExtensionService.EXTRA_EXTENSION_NAME)
                        + ", key " + intent.getStringExtra(ExtensionService.EXTRA_EXTENSION_KEY)
                        + ", supported displays "
                        + intent.getIntegerArrayListExtra(ExtensionService.EXTRA_SUPPORTED_DISPLAYS);
            case Control.Intents.CONTROL_DISPLAY_DATA_INTENT:
                // The counter is raised before formatting, and %02d pads to two digits, so the
                // 100th file is 100.png.
                File file = new File(String.format("target/watch/%02d.png", ++mScreens));
                Files.write(file.toPath(), intent.getByteArrayExtra(Control.Intents.EXTRA_DATA));
                return "screen " + file;
            case Control.Intents.CONTROL_VIBRATE_INTENT:
                return "vibration " + intent.getIntExtra(Control.Intents.EXTRA_ON_DURATION, 0) + " ms on, "
                        + intent.getIntExtra(Control.Intents.EXTRA_OFF_DURATION, 0) + " ms off, x"
                        + intent.getIntExtra(Control.Intents.EXTRA_REPEATS, 0);
            case Control.Intents.CONTROL_SET_SCREEN_STATE_INTENT:
                return "screen state " + intent.getIntExtra(Control.Intents.EXTRA_SCREEN_STATE, 0);
            default:
                // Every action not named above is printed as a stop request.
                return "stop request";
        }
    }
}
