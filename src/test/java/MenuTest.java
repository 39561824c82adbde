/*
 * Drives the main menu through emulated keys. The cursor moves in a two-by-two grid of slots 0 to
 * 3 that wraps at each edge. Slot 2 opens the sound options (state 5) and slot 3 opens help (state
 * 6); both lead back to state 4 with the cursor on the slot that opened them. The MIDlet is
 * started once for the whole class, so each case has to end on the menu for the next one.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main menu and the two screens it opens that come back to it; each case ends on the menu. */
public class MenuTest extends GameHarness {
    @BeforeClass
    public static void start() {
        startGame(LEFT_SOFT);
    }

    @Test
    public void directionsWrapTheCursorInTheGridAndLeftSoftOpensTheSlot() {
        select(0);
        // Up from slot 0 wraps to slot 2; the presses after it go right to 3, down to 1, left to
        // 0, left again wrapping to 1, then down to 3.
        expectCursor(Canvas.UP, 2);
        expectCursor(Canvas.RIGHT, 3);
        expectCursor(Canvas.DOWN, 1);
        expectCursor(Canvas.LEFT, 0);
        expectCursor(Canvas.LEFT, 1);
        expectCursor(Canvas.DOWN, 3);
        // Left soft opens the slot under the cursor, here 3, without fire.
        press(LEFT_SOFT);
        waitFor("the help screen", () -> GameMidlet.gameState == 6);
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> GameMidlet.gameState == 4);
    }

    private static void toggleMusicInSoundOptions() {
        select(2);
        action(Canvas.FIRE);
        waitFor("the sound options", () -> GameMidlet.gameState == 5);
        // The old value is kept so the wait sees a change in either direction, letting one helper
        // turn music both off and on.
        final boolean wasAllowed = GameMidlet.soundAllowed;
        action(Canvas.FIRE);
        waitFor("the music setting to change", () -> GameMidlet.soundAllowed != wasAllowed);
        action(Canvas.DOWN);
        waitFor("the back item", () -> BattleGame.menuSelection == 1);
        action(Canvas.FIRE);
        waitFor("the main menu", () -> GameMidlet.gameState == 4);
        assertEquals(2, BattleGame.menuSelection);
    }

    @Test
    public void soundOptionsTurnTheMenuMusicOffAndOn() {
        toggleMusicInSoundOptions();
        assertTrue(!GameMidlet.soundAllowed);
        // Music is off, so there is no event to wait for; ten frames give the player time to stop.
        frames(10);
        assertTrue(game.musicPlayer.getState() != Player.STARTED);
        toggleMusicInSoundOptions();
        assertTrue(GameMidlet.soundAllowed);
        waitFor("the menu music", () -> musicPlaying(0));
    }

    private static int helpScroll() {
        return (Integer) field("helpScroll");
    }

    @Test
    public void helpTurnsItsTwoPagesAndScrollsWithinItsImage() {
        select(3);
        action(Canvas.FIRE);
        waitFor("the help screen", () -> GameMidlet.gameState == 6);
        assertNotNull(field("helpImage"));
        assertEquals(0, BattleGame.menuSelection);
        expectCursor(Canvas.RIGHT, 1);
        expectCursor(Canvas.LEFT, 0);
        expectCursor(Canvas.RIGHT, 1);

        // 160 is the deepest scroll: a further press stays there, just as up stops at 0.
        hold(Canvas.DOWN, "the bottom of the help image", () -> helpScroll() == 160);
        action(Canvas.DOWN);
        frames(5);
        assertEquals(160, helpScroll());
        hold(Canvas.UP, "the top of the help image", () -> helpScroll() == 0);
        action(Canvas.UP);
        frames(5);
        assertEquals(0, helpScroll());

        action(Canvas.FIRE);
        waitFor("the main menu", () -> GameMidlet.gameState == 4);
        assertEquals(3, BattleGame.menuSelection);
        // Leaving help releases its image, so the field is null once the menu is back.
        assertNull(field("helpImage"));
    }
}
