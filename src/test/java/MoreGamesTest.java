/*
 * Starts with sound declined and checks that the music stays off. Then it picks menu slot 1, which
 * ends the MIDlet and makes the host show a single message with the requested address.
 */
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MoreGamesTest extends GameHarness {
    @Test
    public void opensThePortalAddressThenEnds() {
        List<String> requests = hostMessages();
        // Right soft on the sound prompt leaves the music off.
        startGame(RIGHT_SOFT);
        assertFalse(GameMidlet.soundAllowed);
        frames(10);
        assertTrue(game.musicPlayer.getState() != Player.STARTED);

        select(1);
        action(Canvas.FIRE);
        // Choosing the slot ends the frame thread at once, with no prompt in between.
        waitFor("the MIDlet to end", () -> !GameMidlet.gameThread.isAlive());
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
        waitFor("the address request", () -> !requests.isEmpty());
        assertTrue(requests.get(0), requests.get(0).endsWith(" http://portal.example/gamecms/go/jpgd"));
        // A single message shows the address was requested only once.
        assertEquals(1, requests.size());
    }
}
