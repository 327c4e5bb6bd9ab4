/*
 * Saves at world 2 level 5 on the file-backed record store, exits from the pause menu, then starts
 * a second MIDlet on the same store. The new MIDlet must read savedWorld 2 and savedLevel 5 and
 * show the continue prompt. user.home is set to a fresh temporary directory first.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

/** Saved progress survives a restart of the MIDlet on the same (file) record store. */
public class RestartTest
{
    @Test
    public void progressSavedOnALevelSurvivesARestart() throws Exception
    {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        Game g = new Game("file");
        g.toMenu(false);
        g.enter(2, 5);
        g.release(Game.STAR);
        assertTrue(Game.await(2, () -> g.num("state") == 2));
        for (int i = 0; i < 3; i++)
            g.tap('8');
        g.tap('5');
        assertTrue(Game.await(2, () -> g.get("running") == Boolean.FALSE));

        Game h = new Game("file");
        try
        {
            h.toMenu(false);
            assertEquals(2, h.num("savedWorld"));
            assertEquals(5, h.num("savedLevel"));
            h.tap('5');
            assertTrue(Game.await(5, () -> h.num("state") == 8));
        }
        finally
        {
            // h is not held in any field that an @After method stops, so it is stopped here.
            h.stop();
        }
    }
}
