/*
 * Plays whole games on both watch sizes, once per parameter row. Each test starts
 * SampleExtensionService in a WatchHost, forces a known board into the running control through
 * reflection, and sends taps, swipes and lifecycle steps through the host. Results are read in
 * three ways: the control's public fields, the intents the host received, and the pixels of the
 * last bitmap it was sent. Every test must call play() first, because board, get, set and call all
 * work on the control it stores.
 */
package se.velvodor.bubblewatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import watchhost.WatchHost;

/** The game on each watch, played through SampleExtensionService and the host stand-in. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BubbleWatchTest {

    /**
     * Black marks an empty cell: a tap on it selects nothing, and removed cells leave it at the
     * top. It is also the background colour that boxed compares with.
     */
    private static final int B = Color.BLUE, Y = Color.YELLOW, R = Color.RED, K = Color.BLACK;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}x{1}")
    public static List<Object[]> watches() {
        // Each row holds the width, the height, the control class the service should pick for that
        // size, and the board's column count. The board always has 8 rows.
        return List.of(new Object[] {128, 128, SampleControlSmartWatch.class, 9},
                new Object[] {220, 176, SampleControlSmartWatch2.class, 11});
    }

    private final int width;
    private final int height;
    private final Class<?> controlClass;
    private final int columns;
    private final int cell;
    private WatchHost host;
    private ControlExtension control;

    public BubbleWatchTest(int width, int height, Class<?> controlClass, int columns) {
        this.width = width;
        this.height = height;
        this.controlClass = controlClass;
        this.columns = columns;
        // This is the cell side in pixels. 15 pixels at the top are left for the score, and 8 rows
        // share the rest. So 128 gives (128 - 15) / 8 = 14 and 176 gives 20, which makes 9 columns
        // 126 pixels wide and 11 columns exactly 220.
        cell = (height - 15) / 8;
    }

    @Test
    public void startDealsNewBoardWithStoredHighscore() {
        // Written before play, so the control finds it when it starts; it shows zero-padded to
        // seven digits below.
        highscores().edit().putInt("BubbleHighscore", 1234).commit();
        play();
        assertSame(controlClass, control.getClass());
        // By the time the board is showing, exactly one screen-state intent has gone out, and it
        // turns the screen on.
        assertEquals(List.of(Control.Intents.SCREEN_STATE_ON), screenStates());
        Bitmap screen = screen();
        assertEquals(width, screen.getWidth());
        assertEquals(height, screen.getHeight());
        int[][] board = get("gameCellORG");
        assertEquals(columns, board.length);
        for (int i = 0; i < columns; i++) {
            assertEquals(8, board[i].length);
            for (int y = 0; y < 8; y++) {
                // Each square is sampled at its centre. On the 128 watch, column 2, row 3 is read
                // at (2*14+7, 15+3*14+7) = (35, 64).
                assertEquals(board[i][y], screen.getPixel(i * cell + cell / 2, 15 + y * cell + cell / 2));
            }
        }
        // Seven digits, left aligned at x 2 with baseline 12 in 14-point bold, inside the 15-pixel
        // strip above the board.
        assertShows("0001234", 2, 12, 14, Paint.Align.LEFT);
    }

    @Test
    public void swipesMoveTheCursorWithinTheBoardAndSelectNothing() {
        play();
        // With every cell red, the cursor sits on a group at every step, so a selection after a
        // swipe could not go unnoticed.
        board(allRed());
        // Each row is {direction, expected column, expected row}, and each move starts where the
        // last one ended. The first move ends on row 4, so the cursor starts there. Twelve swipes
        // are more than 11 columns or 8 rows, so the cursor must stop at the edge.
        int[][] moves = {{Control.Intents.SLIDE_DIRECTION_RIGHT, columns - 1, 4},
            {Control.Intents.SLIDE_DIRECTION_DOWN, columns - 1, 7},
            {Control.Intents.SLIDE_DIRECTION_LEFT, 0, 7}, {Control.Intents.SLIDE_DIRECTION_UP, 0, 0}};
        for (int[] move : moves) {
            int screens = host.screens.size();
            for (int n = 0; n < 12; n++) {
                host.swipe(move[0]);
            }
            // Every swipe sends exactly one new screen, even one that cannot move the cursor.
            assertEquals(screens + 12, host.screens.size());
            assertEquals(move[1], (int) get("CellX"));
            assertEquals(move[2], (int) get("CellY"));
            assertFalse(get("isSelected"));
            assertTrue(boxed(move[1], move[2]));
        }
    }

    @Test
    public void tapSelectsTheGroupAtTheCursorButNotALoneOrEmptyCell() {
        play();
        // With nothing added, the board alternates, so the cursor's cell at (4,4) has no
        // same-coloured neighbour. Next, that cell and the one above it are made black, an empty
        // pair. Neither tap may select anything or send a screen.
        board();
        int screens = host.screens.size();
        host.tap();
        board(new int[] {4, 3, K}, new int[] {4, 4, K});
        host.tap();
        assertFalse(get("isSelected"));
        assertEquals(screens, host.screens.size());

        // The cursor is still at (4,4), so this tap finds the red pair. The boxes must cover both
        // cells and stop before (6,4).
        board(new int[] {4, 4, R}, new int[] {5, 4, R});
        host.tap();
        assertTrue(get("isSelected"));
        assertTrue(boxed(4, 4));
        assertTrue(boxed(5, 4));
        assertFalse(boxed(6, 4));
    }

    @Test
    public void secondTapRemovesTheGroupScoresVibratesAndDropsTheCellsAbove() {
        play();
        // Three red cells lie in row 4 under the cursor. The first tap selects them and the second
        // removes them, which scores 2^3 = 8 and asks for one 200 ms on, 500 ms off vibration.
        int[][] before = board(new int[] {3, 4, R}, new int[] {4, 4, R}, new int[] {5, 4, R});
        host.tap();
        host.tap();
        assertEquals(8, (int) get("activeScore"));
        Intent vibration = host.received(Control.Intents.CONTROL_VIBRATE_INTENT).get(0);
        assertEquals(200, vibration.getIntExtra(Control.Intents.EXTRA_ON_DURATION, 0));
        assertEquals(500, vibration.getIntExtra(Control.Intents.EXTRA_OFF_DURATION, 0));
        assertEquals(1, vibration.getIntExtra(Control.Intents.EXTRA_REPEATS, 0));
        int[][] after = get("gameCellORG");
        // In each emptied column, the cell from row 3 falls to row 4 and the top row becomes
        // empty. Row 5, below the hole, does not move.
        for (int i = 3; i <= 5; i++) {
            assertEquals(K, after[i][0]);
            assertEquals(before[i][3], after[i][4]);
            assertEquals(before[i][5], after[i][5]);
        }
        assertFalse(get("isSelected"));
        assertShows("0000008", 2, 12, 14, Paint.Align.LEFT);
    }

    @Test
    public void gameOverSavesTheRecordAndTheNextTapDealsABoardShowingIt() {
        play();
        // A vertical red pair lies under the cursor. Removing it scores 4, and the alternating
        // rest has no pair left, so the game ends at once and 4 is saved as the record.
        board(new int[] {4, 4, R}, new int[] {4, 5, R});
        host.tap();
        host.tap();
        assertTrue(get("isGameOver"));
        assertEquals(4, highscores().getInt("BubbleHighscore", 0));
        // Both words are centred 20-point text, with baselines 6 pixels above and 14 pixels below
        // the middle of the screen.
        assertShows("Game", width / 2, height / 2 - 6, 20, Paint.Align.CENTER);
        assertShows("Over", width / 2, height / 2 + 14, 20, Paint.Align.CENTER);

        // After game over, a tap deals a new board, and the score line now shows the record just
        // saved.
        host.tap();
        assertFalse(get("isGameOver"));
        assertShows("0000004", 2, 12, 14, Paint.Align.LEFT);
    }

    @Test
    public void aLowerScoreKeepsTheStoredRecord() {
        // A stored 1000 beats the 4 this game ends with, so the record is left alone.
        highscores().edit().putInt("BubbleHighscore", 1000).commit();
        play();
        board(new int[] {4, 4, R}, new int[] {4, 5, R});
        host.tap();
        host.tap();
        assertEquals(1000, highscores().getInt("BubbleHighscore", 0));
    }

    @Test
    public void pauseKeepsTheBoardAndResumeRedrawsIt() {
        play();
        // Moving the cursor first makes the shown screen differ from a fresh deal, so a resume
        // that dealt again would fail the comparison.
        host.swipe(Control.Intents.SLIDE_DIRECTION_RIGHT);
        Bitmap shown = screen();
        int[][] board = copy(get("gameCellORG"));
        host.pause();
        // Index 0 is the ON sent at the first resume; pausing sends AUTO, and resuming sends ON
        // again.
        assertEquals(Control.Intents.SCREEN_STATE_AUTO, (int) screenStates().get(1));
        host.resume();
        assertEquals(Control.Intents.SCREEN_STATE_ON, (int) screenStates().get(2));
        assertTrue(shown.sameAs(screen()));
        assertArrayEquals(board, get("gameCellORG"));
        assertTrue(host.received(Control.Intents.CONTROL_STOP_REQUEST_INTENT).isEmpty());

        // A selection made before the pause must survive it too. The resume must send exactly one
        // screen, and it must match the one shown before.
        board(new int[] {5, 4, R}, new int[] {6, 4, R});
        host.tap();
        shown = screen();
        int screens = host.screens.size();
        host.pause();
        host.resume();
        assertEquals(screens + 1, host.screens.size());
        assertTrue(shown.sameAs(screen()));
        assertTrue(get("isSelected"));
    }

    @Test
    public void stopDestroysTheControlAndAsksToStopOnlyWhenStillVisible() {
        // The first stop comes after a pause and must not send a stop request. The second comes
        // while the control is showing and must send exactly one. Both remove the control from the
        // host.
        play();
        host.pause();
        host.stop();
        assertNull(host.control());
        assertTrue(host.received(Control.Intents.CONTROL_STOP_REQUEST_INTENT).isEmpty());
        host.start();
        host.resume();
        host.stop();
        assertNull(host.control());
        assertEquals(1, host.received(Control.Intents.CONTROL_STOP_REQUEST_INTENT).size());
    }

    @Test
    public void scoreIsTwoToTheNUpToFiveCellsThen32ForEachCellOverFour() {
        play();
        // Points are indexed by group size. Only sizes 5 and 6 are played, and they should score
        // 32 and 64.
        int[] points = {0, 0, 0, 0, 0, 32, 64};
        for (int n = 5; n <= 6; n++) {
            int[][] red = new int[n][];
            for (int i = 0; i < n; i++) {
                // The red cells run from column 0 along row 4, so the cursor at (4,4) lies inside
                // both the 5-cell and the 6-cell group.
                red[i] = new int[] {i, 4, R};
            }
            set("isGameOver", false);
            board(red);
            // activeScore keeps what earlier rounds scored, so only the difference is compared.
            int score = get("activeScore");
            host.tap();
            host.tap();
            assertEquals("cells " + n, points[n], (int) get("activeScore") - score);
        }
    }

    @Test
    public void anEmptiedColumnShiftsLeftAndIsRefilled() {
        play();
        int[][] red = new int[8][];
        for (int y = 0; y < 8; y++) {
            red[y] = new int[] {4, y, R};
        }
        int[][] before = board(red);
        host.tap();
        host.tap();
        int[][] after = get("gameCellORG");
        for (int i = 0; i < columns; i++) {
            for (int y = 0; y < 8; y++) {
                if (i == 0) {
                    assertTrue(List.of(Color.MAGENTA, B, Y, R, Color.WHITE).contains(after[0][y]));
                } else {
                    // Column 4 is emptied. The columns to its left each move one place right, so
                    // after[1..4] equal before[0..3], and the columns to its right stay put.
                    // Column 0 is dealt fresh from the five colours.
                    assertEquals(before[i <= 4 ? i - 1 : i][y], after[i][y]);
                }
            }
        }
        assertArrayEquals(after, get("gameCell"));
    }

    @Test
    public void groupSearchFollowsSameColouredSidesOnly() throws Exception {
        play();
        board(new int[] {4, 4, R}, new int[] {5, 4, R}, new int[] {5, 5, R}, new int[] {5, 6, R},
            new int[] {6, 7, R}, new int[] {0, 0, R});
        // Called by reflection with an empty start string, a colour, a column and a row. The
        // result lists cells as "column-row" joined by ";" and is sorted before comparing. (6,7)
        // touches (5,6) only at a corner, so it stays out.
        String found = call("getAllCells", "", R, 4, 4);
        assertEquals(List.of("4-4", "5-4", "5-5", "5-6"), List.of(found.split(";")).stream().sorted().toList());
        // A cell with no same-coloured side gives an empty string, not a group of one.
        assertEquals("", call("getAllCells", "", R, 0, 0));
    }

    @Test
    public void gameIsOverOnlyWhenNoColouredCellHasASameColouredSide() throws Exception {
        play();
        // A black pair does not count as a move, so the rest of the alternating board leaves the
        // game over.
        board(new int[] {2, 2, K}, new int[] {2, 3, K});
        call("checkGameOver");
        assertTrue(get("isGameOver"));
        set("isGameOver", false);
        board(new int[] {0, 7, R}, new int[] {1, 7, R});
        call("checkGameOver");
        assertFalse(get("isGameOver"));
    }

    private void play() {
        // A new host for each test, so screens and received intents never carry over from another
        // test.
        host = new WatchHost(SampleExtensionService.class, width, height);
        host.start();
        host.resume();
        control = host.control();
    }

    private static SharedPreferences highscores() {
        // The control keeps the record under "BubbleHighscore" in the application's default shared
        // preferences.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Lays blue and yellow alternately (no group anywhere), then the given {column, row, colour}s. */
    private int[][] board(int[]... cells) {
        int[][] board = new int[columns][8];
        for (int i = 0; i < columns; i++) {
            for (int y = 0; y < 8; y++) {
                // (i + y) % 2 gives a checkerboard, so no two side-by-side cells match.
                board[i][y] = (i + y) % 2 == 0 ? B : Y;
            }
        }
        for (int[] c : cells) {
            board[c[0]][c[1]] = c[2];
        }
        set("gameCellORG", copy(board));
        set("gameCell", copy(board));
        return board;
    }

    private int[][] allRed() {
        int[][] cells = new int[columns * 8][];
        for (int i = 0; i < cells.length; i++) {
            // Cell i lies in column i / 8, row i % 8, so all columns * 8 cells are covered.
            cells[i] = new int[] {i / 8, i % 8, R};
        }
        return cells;
    }

    private static int[][] copy(int[][] board) {
        int[][] copy = new int[board.length][];
        for (int i = 0; i < board.length; i++) {
            // clone() on the outer array alone would share the rows, so each row is cloned.
            copy[i] = board[i].clone();
        }
        return copy;
    }

    private Bitmap screen() {
        // host.screens keeps every bitmap sent so far, in order; the last one is what the watch
        // shows.
        return host.screens.get(host.screens.size() - 1);
    }

    /** Whether the last screen has a box drawn around the cell: its corner is not background. */
    private boolean boxed(int column, int row) {
        // Samples the top-left pixel of the cell's square. On the 128 watch, cell (4,4) is read at
        // (56, 71).
        return screen().getPixel(column * cell, 15 + row * cell) != Color.BLACK;
    }

    private List<Integer> screenStates() {
        return host.received(Control.Intents.CONTROL_SET_SCREEN_STATE_INTENT).stream()
                .map(i -> i.getIntExtra(Control.Intents.EXTRA_SCREEN_STATE, 0)).toList();
    }

    /** Every pixel that the text fully covers is white on the last screen. */
    private void assertShows(String text, int x, int y, int size, Paint.Align align) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.setTextAlign(align);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Path path = new Path();
        paint.getTextPath(text, 0, text.length(), x, y, path);
        new Canvas(mask).drawPath(path, paint);
        Bitmap screen = screen();
        int covered = 0;
        for (int px = 0; px < width; px++) {
            for (int py = 0; py < height; py++) {
                // Only fully opaque mask pixels are checked, so anti-aliased edges, which may
                // blend on the screen, are skipped.
                if (Color.alpha(mask.getPixel(px, py)) == 255) {
                    covered++;
                    assertEquals(text + " at " + px + "," + py, Color.WHITE, screen.getPixel(px, py));
                }
            }
        }
        // At least 21 pixels must be checked, so text that drew nothing cannot pass.
        assertTrue(covered > 20);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String field) {
        try {
            // getField finds public fields only, so the state read here must be public on the
            // control class. Any failure becomes an AssertionError that fails the test.
            return (T) controlClass.getField(field).get(control);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void set(String field, Object value) {
        try {
            controlClass.getField(field).set(control, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T call(String method, Object... args) throws Exception {
        // The first public method with that name is invoked, whatever its parameter types; wrong
        // arguments make invoke throw.
        for (java.lang.reflect.Method m : controlClass.getMethods()) {
            if (m.getName().equals(method)) {
                return (T) m.invoke(control, args);
            }
        }
        throw new NoSuchMethodException(method);
    }
}
