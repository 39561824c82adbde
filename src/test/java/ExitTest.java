/*
 * Walks the exit path through GameHarness. Right soft on the main menu opens the exit prompt
 * (state 23), and the music stops there. From the prompt, left soft goes back to the menu (state
 * 4), where the menu track starts again. Right soft twice more leads through the farewell screen
 * (24) to the end of the frame thread.
 */
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class ExitTest extends GameHarness {
    @Test
    public void exitPromptGoesBackOrOnToTheFarewellScreenWhichEnds() {
        List<String> requests = hostMessages();
        startGame(LEFT_SOFT);
        press(RIGHT_SOFT);
        waitFor("the exit prompt", () -> GameMidlet.gameState == 23);
        waitFor("the music to stop", () -> game.musicPlayer.getState() != Player.STARTED);
        press(LEFT_SOFT);
        waitFor("the main menu", () -> GameMidlet.gameState == 4);
        waitFor("the menu music", () -> musicPlaying(0));

        press(RIGHT_SOFT);
        waitFor("the exit prompt", () -> GameMidlet.gameState == 23);
        press(RIGHT_SOFT);
        waitFor("the farewell screen", () -> GameMidlet.gameState == 24);
        press(RIGHT_SOFT);
        waitFor("the MIDlet to end", () -> !GameMidlet.gameThread.isAlive());
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
        // Host messages would carry any platform request, so an empty list shows that exiting
        // opened no address.
        assertTrue(requests.toString(), requests.isEmpty());
    }
}
