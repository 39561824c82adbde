/*
 * Launches the MIDlet and checks its opening order: left soft on the sound prompt turns sound on,
 * starts the intro scene with its tune, and goes on to the menu through the states that statesSeen
 * records.
 */
import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends GameHarness {
    @Test
    public void opensOnTheSoundPromptThenPlaysTheIntroLogosAndLoadingIntoTheMenu() {
        launch();
        waitFor("the sound prompt", () -> GameMidlet.gameState == 0 && !game.splashShowing
                && game.askSoundShowing);
        // Clearing here drops the states seen before the prompt, so the list starts at the press.
        statesSeen.clear();
        press(LEFT_SOFT);
        waitFor("the intro and its tune", () -> {
            Player tune = game.soundPlayer;
            return game.sceneIndex > 0 && tune != null && tune.getState() == Player.STARTED;
        });
        assertTrue(game.soundEnabled);
        waitFor("the main menu", () -> GameMidlet.gameState == 4);
        // The intro (state 0), the logo frames (-1), then the loading screen (1).
        assertEquals(Arrays.asList(0, -1, 1), statesSeen.subList(0, 3));
        waitFor("the menu music", () -> musicPlaying(0));
    }
}
