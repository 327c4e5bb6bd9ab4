/*
 * Checks the steps around play through the Game harness: the splash, the sound prompt and the
 * loaded sprite sheets, the menu's help pages, its sound toggle and its exit, a new game or a
 * continued one, and the pause menu reached by releasing * or by pauseApp. The menu cursor moves
 * down with 8 and its entry is chosen with 5. Each step starts from wherever the previous tap left
 * the cursor.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The jobs around the game: start, menu, new game and continue, pause. */
public class MenuTest
{
    private Game g;

    @After
    public void stop()
    {
        if (g != null)
            g.stop();
    }

    @Test
    public void startShowsSplashThenSoundPromptThenLoadsIntoTheMenu() throws Exception
    {
        g = new Game();
        // A fresh Game is still on the splash, state 0. The 5 tap moves it to the sound prompt
        // that toMenu waits for.
        assertEquals(0, g.num("state"));
        g.tap('5');
        g.toMenu(true);
        assertEquals(Boolean.TRUE, g.get("soundOn"));
        Object[] sprites = (Object[])g.get("spriteImages");
        // Sprite sheets 4 to 16 must all be loaded by the time the menu shows.
        for (int i = 4; i <= 16; i++)
            assertNotNull("sheet " + i, sprites[i]);
        // The first MIDlet is stopped here because g is overwritten next, and @After stops only
        // the second one.
        g.stop();

        g = new Game();
        g.toMenu(false);
        assertEquals(Boolean.FALSE, g.get("soundOn"));
    }

    @Test
    public void menuHelpPagesAndReturnsSoundTogglesAndSavesExitSavesAndEnds() throws Exception
    {
        g = new Game();
        g.toMenu(false);
        g.tap('8');
        g.tap('5');
        assertTrue(Game.await(2, () -> g.num("state") == 5));
        int pages = 0;
        // The cap of 10 taps keeps a help screen that never closes from looping forever. Exactly
        // three taps of 5 return to the menu.
        while (g.num("state") == 5 && pages < 10)
        {
            g.frames(4);
            g.tap('5');
            pages++;
        }
        assertEquals(2, g.num("state"));
        assertEquals(3, pages);

        // savedLevel is set just before the sound entry is chosen, so a stored level of 4 proves
        // that toggling sound writes the save.
        g.set("savedLevel", 4);
        g.tap('8');
        g.tap('8');
        g.tap('5');
        assertEquals(Boolean.TRUE, g.get("soundOn"));
        assertEquals(4, Game.storedLevel());
        g.tap('5');
        assertEquals(Boolean.FALSE, g.get("soundOn"));

        g.set("savedLevel", 6);
        // One more 8 moves the cursor from the sound entry to the exit entry.
        g.tap('8');
        g.tap('5');
        assertTrue(Game.await(2, () -> g.get("running") == Boolean.FALSE));
        assertEquals(6, Game.storedLevel());
        // After the exit, MIDletBridge reports a different current MIDlet than the one this Game
        // started.
        assertNotSame(g.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void newGameStartsWorldOneLevelZeroAndASaveCanBeContinued() throws Exception
    {
        g = new Game();
        g.toMenu(false);
        g.enter(1, 0);
        assertEquals(1, g.num("world"));
        assertEquals(0, g.num("level"));
        // A level opens with the balls 16 px apart at x = 32, 48 and 64. Ball 1 rests at y = 444
        // and is the one selected.
        assertEquals(32, g.x(0));
        assertEquals(48, g.x(1));
        assertEquals(64, g.x(2));
        assertEquals(444, g.y(1));
        assertEquals(1, g.num("selected"));
        g.stop();

        g = new Game();
        g.toMenu(false);
        // World 2 level 3 is a saved game, so enter goes through the continue prompt (state 8)
        // before the level opens.
        g.enter(2, 3);
        assertEquals(2, g.num("world"));
        assertEquals(3, g.num("level"));
        assertEquals(32, g.x(0));
    }

    @Test
    public void releasingStarOrPausingTheAppOpensThePauseMenuAndPlayResumes() throws Exception
    {
        g = Game.at(1, 7);
        // Releasing *, with no press before it, is enough to open the pause menu, state 2.
        g.release(Game.STAR);
        assertTrue(Game.await(2, () -> g.num("state") == 2));
        g.tap('5');
        assertTrue(Game.await(2, () -> g.num("state") == 4));
        assertEquals(7, g.num("level"));
        // The check never passes, so right is held for the whole second. Ball 1 moving past its
        // start at 48 shows that play has resumed.
        g.hold('6', 1, () -> false);
        assertTrue(g.x(1) > 48);

        // pauseApp is protected in MIDlet, so it is called through reflection with setAccessible.
        java.lang.reflect.Method pause = g.midlet.getClass().getDeclaredMethod("pauseApp");
        pause.setAccessible(true);
        pause.invoke(g.midlet);
        // The state is read right after the call, with no wait, so pauseApp opens the pause menu
        // before it returns.
        assertEquals(2, g.num("state"));
        g.frames(4);
        g.tap('5');
        assertTrue(Game.await(2, () -> g.num("state") == 4));
        assertEquals(7, g.num("level"));
    }
}
