import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends GameHarness {
    @Test
    public void opensOnTheSoundPromptThenPlaysTheIntroLogosAndLoadingIntoTheMenu() {
        launch();
        assertEquals(0, GameMidlet.gameState);
        waitFor("the sound prompt", () -> !game.splashShowing && game.askSoundShowing);
        press(LEFT_SOFT);
        waitFor("the intro and its tune", () -> game.sceneIndex > 0 && game.soundPlayer != null
                && game.soundPlayer.getState() == Player.STARTED);
        assertTrue(game.soundEnabled);
        waitFor("the main menu", () -> GameMidlet.gameState == 4);
        int logos = statesSeen.indexOf(-1);
        assertTrue(statesSeen.toString(), logos > 0 && statesSeen.indexOf(1) > logos);
        waitFor("the menu music", () -> musicPlaying(0));
    }
}
