/*
 * Plays levels through the Game harness and checks three things: walking into a trigger opens a
 * chain of dialogue pages that ends in a prompt, all three balls on the exit load the next level
 * and save it, and crossing level 7 leads to the next world or, in world 3, to state 9 and back to
 * the menu. Each test keeps its Game in g, so the @After method stops the MIDlet even when an
 * assertion fails first.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Dialogue triggers, and finishing levels, worlds and the game. */
public class LevelTest
{
    private Game g;

    @After
    public void stop()
    {
        // g is still null when Game.at throws before the assignment, so there is nothing to stop.
        if (g != null)
            g.stop();
    }

    @Test
    public void triggerOpensItsDialogueWhichChainsAndEndsInAPrompt() throws Exception
    {
        g = Game.at(1, 0);
        // Right is held only until busy turns true, so the ball stops rolling as soon as the
        // trigger opens its dialogue.
        g.hold('6', 5, () -> (Boolean)g.get("busy"));
        // Each 12-frame wait, about 600 ms at 50 ms a frame, lets the page show before the 5 tap
        // advances it.
        g.frames(12);
        assertEquals(1, g.num("choiceIndex"));
        assertEquals("Where are we? This cave is deep.", ((Object[])g.get("texts"))[0].toString());
        g.tap('5');
        assertEquals(2, g.num("choiceIndex"));
        // A new level starts with ball 1 selected, so reading 0 here shows that the chain has
        // moved control to ball 0.
        assertEquals(0, g.num("selected"));
        g.frames(12);
        g.tap('5');
        assertEquals(3, g.num("choiceIndex"));
        assertEquals(Boolean.TRUE, g.get("dialogMode"));
        g.frames(12);
        g.tap('5');
        assertEquals(Boolean.TRUE, g.get("busy"));
        // The third page is a prompt: 5 leaves busy true, and only the right soft key closes it.
        // Play then resumes with ball 2 selected.
        g.tap(Game.RIGHT_SOFT);
        assertEquals(Boolean.FALSE, g.get("busy"));
        assertEquals(4, g.num("state"));
        assertEquals(2, g.num("selected"));
    }

    @Test
    public void allThreeBallsOnTheExitLoadTheNextLevelAndSave() throws Exception
    {
        g = Game.at(1, 0);
        // Each ball is rolled past x = 240. Level still reads 0 after two of them, so the exit
        // waits for all three.
        g.roll(0, '6', 240);
        g.roll(1, '6', 240);
        g.frames(10);
        assertEquals(0, g.num("level"));
        g.roll(2, '6', 240);
        assertTrue(Game.await(5, () -> g.num("level") == 1 && g.num("state") == 4));
        // storedLevel reads the second int of record 1, so the save holds level 1 as soon as the
        // level loads.
        assertEquals(1, Game.storedLevel());
    }

    private void crossLevelSeven() throws Exception
    {
        for (int i = 0; i < 3; i++)
        {
            // The lambda below can capture only an effectively final variable, and i changes on
            // each pass.
            final int ball = i;
            g.roll(i, '6', 190);
            // At x = 190 the ball is caught and paused. Holding right and tapping 5 then launches
            // it onto the ledge at y = 364, and the second roll takes it on to 430.
            assertTrue(Game.await(2, () -> (Boolean)Game.of(g.ball(ball), "paused")));
            g.press('6');
            g.frames(4);
            g.tap('5');
            assertTrue(Game.await(3, () -> g.y(ball) == 364));
            g.release('6');
            g.roll(i, '6', 430);
        }
    }

    @Test
    public void lastLevelOfAWorldLeadsToTheNextWorld() throws Exception
    {
        g = Game.at(1, 7);
        crossLevelSeven();
        assertTrue(Game.await(5, () -> g.num("world") == 2 && g.num("state") == 4));
        assertEquals(0, g.num("level"));
        assertEquals(2, g.num("savedWorld"));
    }

    @Test
    public void lastLevelOfTheLastWorldShowsTheEndAndReturnsToTheMenu() throws Exception
    {
        // World 3 is used here, where the same crossing leads to state 9 instead of world 2.
        g = Game.at(3, 7);
        crossLevelSeven();
        assertTrue(Game.await(5, () -> g.num("state") == 9));
        // Up to six taps of 5, with 4 frames between them, page through state 9. A stuck end
        // screen then fails the assertion instead of hanging.
        for (int i = 0; i < 6 && g.num("state") == 9; i++)
        {
            g.frames(4);
            g.tap('5');
        }
        assertEquals(2, g.num("state"));
        assertEquals(Boolean.FALSE, g.get("inGame"));
    }
}
