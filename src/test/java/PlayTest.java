/*
 * Checks ball movement and abilities in the running game: rolling and the three jumps move only
 * the selected ball, 0 switches balls, and fire shoots, clears tile 13 and toggles ball 2's travel
 * flag. The third ball's flag turns a walker, and a hazard hurts ball 1 and restarts the level.
 * Positions are read as posX and posY of the balls array. A ball resting on the floor in these
 * levels sits at y = 444.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Moving the balls, their abilities on fire, and dying on a hazard. */
public class PlayTest
{
    private Game g;

    @After
    public void stop()
    {
        if (g != null)
            g.stop();
    }

    @Test
    public void keysRollJumpAndSwitchTheControlledBallOnly() throws Exception
    {
        g = Game.at(1, 7);
        // Right is held for the full half second, since the check never passes. Only ball 1,
        // selected at the start, leaves its place.
        g.hold('6', 0.5, () -> false);
        assertTrue(g.x(1) > 60);
        assertEquals(32, g.x(0));
        assertEquals(64, g.x(2));

        // Waiting for speedX to reach 0 makes the jump start from rest, so its landing x must stay
        // within 4 px.
        assertTrue(Game.await(1, () -> Game.numOf(g.ball(1), "speedX") == 0));
        int x = g.x(1);
        g.press('2');
        assertTrue(Game.await(1, () -> g.y(1) < 430));
        g.release('2');
        assertTrue(Game.await(2, () -> g.y(1) == 444));
        assertEquals(x, g.x(1), 4);

        g.press('3');
        // 3 jumps up and to the right (x gains more than 8 px), and 1 below jumps up and to the
        // left.
        assertTrue(Game.await(1, () -> g.y(1) < 430 && g.x(1) > x + 8));
        g.release('3');
        assertTrue(Game.await(2, () -> g.y(1) == 444));
        int x3 = g.x(1);
        g.press('1');
        assertTrue(Game.await(1, () -> g.y(1) < 430 && g.x(1) < x3 - 8));
        g.release('1');
        assertTrue(Game.await(2, () -> g.y(1) == 444));

        g.tap('0');
        assertEquals(2, g.num("selected"));
        int x1 = g.x(1);
        // After 0 switches to ball 2, left moves only that ball, and ball 1 keeps its exact x.
        g.hold('4', 0.5, () -> false);
        assertTrue(g.x(2) < 64);
        assertEquals(x1, g.x(1));
    }

    @Test
    public void fireShootsDashesThroughIceAndTogglesTheThirdBall() throws Exception
    {
        g = Game.at(1, 3);
        g.roll(1, '6', 360);
        // Tile (24, 28) is 13, the tile that RulesTest shows stops a roll. One shot clears it to
        // 255, and (24, 25) also turns to 255 soon after.
        assertEquals(13, g.tile(24, 28));
        g.tap('5');
        assertTrue(Game.await(2, () -> g.tile(24, 28) == 255));
        assertTrue(Game.await(3, () -> g.tile(24, 25) == 255));
        g.stop();

        g = Game.at(1, 7);
        g.select(0);
        g.press('5');
        assertTrue(Game.await(1, () -> g.list("effects").length > 0));
        // The shot is taken from a snapshot of the effects list. Its fields are read again later
        // on the same object, after release.
        Object shot = g.list("effects")[0];
        g.release('5');
        // The shot belongs to ball 0, and it moves more than 6 px to the right within 3 frames.
        assertEquals(0, Game.numOf(shot, "owner"));
        int from = Game.numOf(shot, "posX");
        g.frames(3);
        assertTrue(Game.numOf(shot, "posX") > from + 6);

        g.select(2);
        assertEquals(1, Game.numOf(g.ball(2), "travel"));
        // Ball 2 is first rolled left to x ≤ 32, under ball 0. Fire flips travel from 1 to 0, and
        // fire again 8 frames later flips it back to 1.
        g.roll(2, '4', 32);
        g.tap('5');
        assertEquals(0, Game.numOf(g.ball(2), "travel"));
        g.frames(8);
        g.tap('5');
        assertEquals(1, Game.numOf(g.ball(2), "travel"));
        g.select(0);
        g.press('2');
        assertTrue(Game.await(1, () -> g.y(0) < 430));
        g.release('2');
        assertTrue(Game.await(2, () -> (Boolean)Game.of(g.ball(0), "grounded")));
        // With travel back at 1, ball 0 jumps and comes down resting on ball 2, 20 px above it.
        assertEquals(g.y(2) - 20, g.y(0));
    }

    @Test
    public void thirdBallAsShieldTurnsAWalker() throws Exception
    {
        g = Game.at(1, 1);
        g.select(2);
        // Fire turns ball 2's travel to 0 before it goes to meet the walker.
        g.tap('5');
        assertEquals(0, Game.numOf(g.ball(2), "travel"));
        g.roll(2, '6', 200);
        Object walker = g.object(2);
        assertNotNull(walker);
        g.frames(20);
        assertEquals(0, g.num("switchDelay"));
        // Twenty frames later no death has started, and the walker stands at least 20 px to the
        // right of ball 2.
        assertTrue(Game.numOf(walker, "pixelX") >= g.x(2) + 20);
    }

    @Test
    public void aHazardHidesTheBallAddsEffectsAndRestartsTheLevel() throws Exception
    {
        g = Game.at(1, 2);
        g.press('6');
        assertTrue(Game.await(5, () -> g.num("switchDelay") > 0));
        g.release('6');
        // Hurt reads 80 as soon as the hazard is hit. At least two particles follow, and after the
        // restart hurt is back to 0 while the level stays at 2.
        assertEquals(80, Game.numOf(g.ball(1), "hurt"));
        assertTrue(Game.await(1, () -> g.list("particles").length >= 2));
        assertTrue(Game.await(6, () -> g.num("switchDelay") == 0 && g.x(1) == 48));
        assertEquals(0, Game.numOf(g.ball(1), "hurt"));
        assertEquals(2, g.num("level"));
    }
}
