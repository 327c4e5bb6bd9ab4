/*
 * Checks each level object against the balls by opening world 1 at the level that holds it,
 * rolling a ball up to it and reading the resulting ball, object or tile fields. Objects are found
 * with Game.object by their kind number. Tiles are read at column x and row y, index x + 32 * y. A
 * death shows as switchDelay going above 0, and the restart that follows as switchDelay back at 0
 * with ball 1 back at x = 48.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Each object of the levels reacts to the balls as its code says. */
public class ObjectsTest
{
    private Game g;

    @After
    public void stop()
    {
        if (g != null)
            g.stop();
    }

    @Test
    public void walkerKillsARollingBallAndDiesToTheLaser() throws Exception
    {
        g = Game.at(1, 1);
        g.roll(1, '6', 110);
        // Right stays held past x = 110 until the walker kills ball 1.
        assertTrue(g.hold('6', 5, () -> g.num("switchDelay") > 0));
        assertTrue(Game.await(6, () -> g.num("switchDelay") == 0 && g.x(1) == 48));
        // After the restart, ball 0 is brought to x = 100 and fires up to five times, 6 frames
        // apart, until no kind 2 object is left.
        g.roll(0, '6', 100);
        assertNotNull(g.object(2));
        for (int i = 0; i < 5 && g.object(2) != null; i++)
        {
            g.tap('5');
            g.frames(6);
        }
        assertNull(g.object(2));
    }

    @Test
    public void liftCarriesARiderUpWhileUpIsHeld() throws Exception
    {
        g = Game.at(1, 4);
        g.roll(1, '6', 236);
        Object lift = g.object(7);
        g.tap('2');
        // Ball 1 must first be grounded at y = 429 ± 1, on the lift, before up is held again to
        // raise it.
        assertTrue(Game.await(2, () -> (Boolean)Game.of(g.ball(1), "grounded") && Math.abs(g.y(1) - 429) <= 1));
        g.hold('2', 5, () -> Game.numOf(lift, "pixelY") == 320);
        assertEquals(320, Game.numOf(lift, "pixelY"));
        // The rider ends 20 px above the lift's pixelY: 320 − 20 = 300. This is the same gap as
        // between a ball at 444 and a floor top at 29 × 16 = 464.
        assertEquals(300, g.y(1), 1);
    }

    @Test
    public void laserOnTheSwitchLaysTheBridgeAndASecondShotTakesItAway() throws Exception
    {
        g = Game.at(1, 2);
        g.roll(0, '6', 100);
        g.tap('5');
        // One shot fills row 28 from column 11 to 16: tile 10 at the left end, 11 at column 12,
        // and 12 at the right end.
        assertTrue(Game.await(2, () -> g.tile(11, 28) == 10));
        assertEquals(11, g.tile(12, 28));
        assertEquals(12, g.tile(16, 28));
        // The 10-frame pause comes before the second shot, which turns the same tiles back to 46.
        g.frames(10);
        g.tap('5');
        assertTrue(Game.await(2, () -> g.tile(11, 28) == 46));
        assertEquals(46, g.tile(16, 28));
    }

    @Test
    public void keyOpensItsStoneOnlyForTheBallThatCarriesIt() throws Exception
    {
        g = Game.at(1, 3);
        g.roll(0, '6', 110);
        assertEquals(Boolean.TRUE, Game.of(g.ball(0), "ready"));
        // Ball 0 holds the key (ready is true) when it reaches x = 110. Tile (12, 28) is 0 at this
        // point.
        assertEquals(0, g.tile(12, 28));
        g.roll(1, '6', 160);
        g.frames(10);
        // Ball 1 reaching x = 160 leaves the tile at 0. Only ball 0, which carries the key,
        // changes it.
        assertEquals(0, g.tile(12, 28));
        g.roll(0, '6', 160);
        assertTrue(Game.await(2, () -> g.tile(12, 28) == 255));
        assertEquals(25, g.tile(12, 27));
        // The opening also sets (12, 27) to 25 and uses up the key, so ready turns false.
        assertEquals(Boolean.FALSE, Game.of(g.ball(0), "ready"));
    }

    @Test
    public void cyclonePicksUpABallAndFireLaunchesItUpward() throws Exception
    {
        g = Game.at(1, 7);
        g.roll(1, '6', 190);
        assertTrue(Game.await(2, () -> (Boolean)Game.of(g.ball(1), "paused")));
        Object cyclone = g.object(18);
        // The paused ball sits exactly at the cyclone's x.
        assertEquals(Game.numOf(cyclone, "pixelX"), g.x(1));
        // Right is pressed before the fire tap and kept down through the flight, so the ball rises
        // below y = 380, lands grounded at 364 and ends at x ≥ 240 once released.
        g.press('6');
        g.frames(4);
        g.tap('5');
        assertTrue(Game.await(1, () -> g.y(1) < 380));
        assertTrue(Game.await(3, () -> g.y(1) == 364 && (Boolean)Game.of(g.ball(1), "grounded")));
        g.release('6');
        assertEquals(Boolean.FALSE, Game.of(g.ball(1), "paused"));
        assertTrue(g.x(1) >= 240);
    }

    @Test
    public void columnIsClimbedWhileUpIsHeldAndHeldOnto() throws Exception
    {
        g = Game.at(1, 5);
        g.roll(1, '6', 260);
        // Up is held for up to 2 s, until ball 1 climbs above y = 380 on the column.
        g.hold('2', 2, () -> g.y(1) < 380);
        assertTrue(g.y(1) < 380);
        int y = g.y(1);
        g.frames(10);
        // With no key down for 10 frames the ball stays within 2 px of where it stopped, so it is
        // still holding on.
        assertEquals(y, g.y(1), 2);
        g.hold('3', 3, () -> g.x(1) > 280);
        // Up-right (3) carries it off past x = 280, and it then settles at y = 332.
        assertTrue(Game.await(2, () -> g.y(1) == 332));
    }

    @Test
    public void turretFiresAlongItsRowAndKillsABallThere() throws Exception
    {
        g = Game.at(1, 6);
        // In level 6 just holding left is enough for ball 1 to die. Hurt reads 80 at the moment
        // switchDelay rises.
        assertTrue(g.hold('4', 8, () -> g.num("switchDelay") > 0));
        assertEquals(80, Game.numOf(g.ball(1), "hurt"));
    }
}
