/*
 * Most tests build Hero and ObjectList directly on the static TriballsCanvas.tiles map and step
 * update by hand, with no emulator running. One test starts the game to call readText by
 * reflection and sample two sprite sheets. Map index is column + 32 × row, tiles are 16 px, and a
 * ball on a floor whose top row is 29 rests at posY = 29 × 16 − 20 = 444.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the jobs rest on: tile collision, list removal, text records, palette images. */
public class RulesTest
{
    /** A 32x32 map, empty but for a floor at row 29. */
    private static Hero onFloor(int kind, int x)
    {
        // Index 29 × 32 = 928 is the first cell of row 29. Rows 29 to 31 become tile 1 and every
        // other cell is 255.
        TriballsCanvas.tiles = new int[1024];
        for (int i = 0; i < 1024; i++)
            TriballsCanvas.tiles[i] = i >= 29 * 32 ? 1 : 255;
        Hero hero = new Hero();
        hero.setKind(kind);
        // The ball is spawned in row 28, just above the floor, and five updates let it settle onto
        // it.
        hero.spawn(x, 28);
        for (int i = 0; i < 5; i++)
            hero.update();
        return hero;
    }

    private static void roll(Hero hero, int frames)
    {
        for (int i = 0; i < frames; i++)
        {
            hero.inputRight = true;
            hero.update();
        }
    }

    @Test
    public void wallsAndIceStopARollingBallButBridgesDoNot()
    {
        Hero hero = onFloor(1, 2);
        assertEquals(444, hero.posY);
        assertTrue(hero.grounded);
        // Cell 6 + 28 × 32 = 902 sits in the ball's own row. A ball held by tile 1 or tile 13 ends
        // with posX below 96, the left edge of column 6.
        TriballsCanvas.tiles[6 + 28 * 32] = 1;
        roll(hero, 40);
        assertTrue(hero.posX < 6 * 16 && hero.posX > 4 * 16);

        hero = onFloor(1, 2);
        TriballsCanvas.tiles[6 + 28 * 32] = 13;
        roll(hero, 40);
        assertTrue(hero.posX < 6 * 16);

        hero = onFloor(1, 2);
        TriballsCanvas.tiles[6 + 28 * 32] = 11;
        roll(hero, 40);
        // Tile 11 in the same cell lets the ball roll past x = 128 (column 8) without leaving y =
        // 444.
        assertTrue(hero.posX > 8 * 16);
        assertEquals(444, hero.posY);
    }

    @Test
    public void bridgeLetsAJumpPassUpwardAndHoldsTheBallFromAbove()
    {
        Hero hero = onFloor(2, 4);
        for (int c = 0; c < 32; c++)
            TriballsCanvas.tiles[c + 27 * 32] = 10;
        hero.inputUp = true;
        for (int i = 0; i < 40; i++)
            hero.update();
        // After 40 frames with up held, the ball is grounded on top of row 27 at 27 × 16 − 20 =
        // 412, having jumped up through it.
        assertEquals(16 * 27 - 20, hero.posY);
        assertTrue(hero.grounded);
    }

    @Test
    public void gapOfOneTileIsRolledOverAndAWiderGapIsFallenInto()
    {
        Hero hero = onFloor(1, 2);
        // A single missing floor tile at column 6 leaves posY at 444 throughout the roll.
        TriballsCanvas.tiles[6 + 29 * 32] = 255;
        roll(hero, 30);
        assertEquals(444, hero.posY);

        hero = onFloor(1, 2);
        for (int c = 6; c < 9; c++)
        {
            TriballsCanvas.tiles[c + 29 * 32] = 255;
            TriballsCanvas.tiles[c + 30 * 32] = 255;
        }
        // With columns 6 to 8 open in rows 29 and 30, the ball rolls one frame at a time until
        // posY leaves 444. The cap of 40 frames stops a ball that never drops.
        for (int i = 0; i < 40 && hero.posY == 444; i++)
            roll(hero, 1);
        assertTrue(hero.posY > 444);
    }

    @Test
    public void removingWhileWalkingDownKeepsTheOtherEntriesInOrder()
    {
        ObjectList list = new ObjectList();
        for (String s : new String[] {"a", "b", "c", "d", "e"})
            list.add(s);
        StringBuilder seen = new StringBuilder();
        int i = list.count;
        // Worked trace: at 4, e is read and removed (a b c d); at 3, d is removed (a b c); at 2, c
        // stays; at 1, b is removed (a c); at 0, a is read. That gives edcba, with a and c left in
        // order.
        while (--i >= 0)
        {
            seen.append(list.get(i));
            if (i == 1 || i == 3 || i == 4)
                list.remove(i);
        }
        assertEquals("edcba", seen.toString());
        assertEquals(2, list.count);
        assertEquals("a", list.get(0));
        assertEquals("c", list.get(1));
        list.clear();
        assertEquals(0, list.count);
    }

    @Test
    public void textRecordsAreSelectedByIndexAndImagesTakeTheSharedPalette() throws Exception
    {
        Game g = new Game();
        try
        {
            g.toMenu(false);
            Method readText = g.canvasClass.getDeclaredMethod("readText", String.class, int.class);
            readText.setAccessible(true);
            // The second argument picks a record by its index within the resource. Index 40 of
            // /rpg yields the empty string.
            assertEquals("Play", readText.invoke(g.canvas, "/loc", 1));
            assertEquals("Loading", readText.invoke(g.canvas, "/loc", 13));
            assertEquals("#3Shall we go?", readText.invoke(g.canvas, "/rpg", 3));
            assertEquals("#1There is the exit.", readText.invoke(g.canvas, "/rpg", 35));
            assertEquals("", readText.invoke(g.canvas, "/rpg", 40));

            Image black = (Image)((Object[])g.get("spriteImages"))[4];
            assertEquals(144, black.getWidth());
            assertEquals(60, black.getHeight());
            int[] rgb = new int[1];
            // getRGB copies one pixel at (10, 10) with scan length 1. The mask drops alpha before
            // the colour is compared.
            black.getRGB(rgb, 0, 1, 10, 10, 1, 1);
            assertEquals(0x141414, rgb[0] & 0xffffff);
            // The pixel at the same point in sheet 5 must read 0xf0d21e.
            Image yellow = (Image)((Object[])g.get("spriteImages"))[5];
            yellow.getRGB(rgb, 0, 1, 10, 10, 1, 1);
            assertEquals(0xf0d21e, rgb[0] & 0xffffff);
        }
        finally
        {
            g.stop();
        }
    }
}
