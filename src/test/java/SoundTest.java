/*
 * Starts with sound on and lets ball 1 die twice in world 1 level 2 by holding right. After each
 * death the sound object's player must reach Player.STARTED and playable must read true. The wait
 * for the restart, with ball 1 back at x = 48, plus 10 more frames, comes before the second death.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** With the null sound device, a death plays /die, and the next death plays it again. */
public class SoundTest
{
    @Test
    public void aSecondSoundPlaysAfterTheFirstHasEnded() throws Exception
    {
        Game g = new Game();
        try
        {
            g.toMenu(true);
            g.enter(1, 2);
            Object sound = g.get("sound");
            for (int death = 0; death < 2; death++)
            {
                // Right is held for up to 8 s, stopping as soon as switchDelay shows the death has
                // begun.
                g.hold('6', 8, () -> g.num("switchDelay") > 0);
                assertTrue("death " + death, Game.await(2, () -> {
                    // The player field is read again on every poll. It may still be null, so null
                    // counts as not started.
                    Player player = (Player)Game.of(sound, "player");
                    return player != null && player.getState() == Player.STARTED;
                }));
                assertEquals(Boolean.TRUE, Game.of(sound, "playable"));
                assertTrue(Game.await(8, () -> g.num("switchDelay") == 0 && g.x(1) == 48));
                g.frames(10);
            }
        }
        finally
        {
            g.stop();
        }
    }
}
