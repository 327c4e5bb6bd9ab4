/*
 * Runs a three-character tile-map game on a full-screen MIDP canvas, where paint both advances and
 * draws whichever screen the state byte selects. The thread started by startGame calls repaint and
 * serviceRepaints about every 46 ms, so every update happens inside paint. The key handlers only
 * set static flags, and paint reads them on the next frame. The flow goes splash and setup (0),
 * sound prompt (1), loading (7), pause menu (2), an optional continue prompt (8), then level load
 * (3) and play (4), with help (5) and the end screen (9) off the menu. In play, map cells above 32
 * add Monster objects to a list as they first scroll into view; each frame updates and draws
 * those, the three balls, the Actor list and the Effect list, then the status frame, any dialog
 * panel and the screen transition.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost all state is static and shared by the static helpers (drawPanel, drawWrappedText,
 * updateCamera, loadMap). The handlers change flags such as keyFire or softLeftDown only, and
 * paint consumes them, often latching them (fireLatched, keyHeldPrev, the Released flags) so that
 * one press acts once.
 */
public final class TriballsCanvas extends FullCanvas
        implements Runnable, CommandListener
{
    /**
     * Created in state 0. playSound ignores requests while it is not idle, so a second sound in
     * the same moment is dropped.
     */
    private static MidiPlayer sound;
    /**
     * Slot 0 holds the current dialog line from /rpg, replaced by each showDialog. Slots 1 to 14
     * are read from /loc in state 0: 1 to 5 are pause-menu labels, 10 the help text, 11 the
     * continue prompt, 12 the sound prompt, 13 the loading caption and 14 the end text.
     */
    private static StringBuffer[] texts = new StringBuffer[20];
    private static Font font;
    /**
     * Reused by several screens for the result of drawWrappedText: the start of the next page on
     * the help and end screens, or -1 once the text is finished.
     */
    private int sliderValue;
    /**
     * Index into texts shown by the help screen; set to 10 when help opens from the menu.
     */
    private int sliderMax;
    /**
     * Start character of the page shown on the sound prompt, continue prompt and end screen; reset
     * to 0 before each of them.
     */
    private int sliderPos;
    /**
     * Highlighted pause-menu row, kept between 0 and menuCount by the up and down handling.
     */
    private int menuIndex;
    /**
     * Highest valid menu index; showPauseMenu sets 3, giving four rows.
     */
    private int menuCount;
    static Startup midlet;

    private static Graphics graphics = null;
    /**
     * loadStep counts the loading frames of state 7 up to loadTotal; the end screen reuses it as a
     * flag for its final extra press.
     */
    private static int loadStep = 0;
    private static int loadTotal = 0;
    private static Thread thread;
    private static boolean running = false;
    private static ImageLoader resources;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Screens other than play draw their static content only while this is set and clear it
     * afterwards, so a menu is not redrawn every frame.
     */
    private static boolean redraw;
    private static boolean keyLeft = false;
    private static boolean keyRight = false;
    private static boolean keyUp = false;
    private static boolean keyFire = false;
    private static boolean keyDown = false;
    /**
     * A Down flag is set while a soft key, '*' or '#' is held. Its Released flag marks a press
     * already used, such as one that closed a dialog, so play does not also open the pause menu
     * with it. Any key release clears all four.
     */
    private static boolean softLeftDown = false;
    private static boolean softRightDown = false;
    private static boolean softLeftReleased = false;
    private static boolean softRightReleased = false;
    /**
     * Edge flags for the menu: set when up or down has moved the highlight, cleared when the key
     * is no longer held, giving one step per press.
     */
    private static boolean keyUpEdge = false;
    private static boolean keyDownEdge = false;
    private static boolean[] keyHeld = new boolean[10]; //held state of number keys 0-9
    /**
     * Set once a held number key has been acted on; key 0 uses it so one press switches ball once.
     * keyReleased clears it.
     */
    private static boolean[] keyHeldPrev = new boolean[10];
    /**
     * Set when a fire press has been consumed, and cleared only when fire is released, so holding
     * fire never repeats an action.
     */
    private static boolean fireLatched = false;
    /**
     * Written by run around each paint; state 0 compares frameEnd with startTime to keep the
     * splash up for two seconds.
     */
    private static long frameStart;
    private static long frameEnd;
    private static long startTime;
    private static long lastFpsTime;
    private static int fpsCounter;
    /**
     * Screen selector read by paint: 0 splash and setup, 1 sound prompt, 2 pause menu, 3 level
     * load, 4 play, 5 help, 7 loading, 8 continue prompt, 9 end screen.
     */
    private static byte state;
    /**
     * True once a level has been loaded; menu entry 0 then returns to play instead of starting a
     * new game. The end of the last world clears it.
     */
    private static boolean inGame;
    static Random random;
    private static Image titleImage;
    private static Image numberImage;
    private static Image frameImage;
    /**
     * Frame counter; play wraps it after 100, and its parity drives the flashing of the selected
     * ball. The pause menu counts it down from 400 instead.
     */
    static int tick;
    /**
     * transOffset shifts the frame-image grid in 32 px steps. transOut runs it down from 96 past 0
     * to reveal a loaded level; transIn runs it up from 0 past 96 and, with transPending set, then
     * advances the level.
     */
    private static int transOffset;
    private static int transDelay;
    private static boolean transOut;
    private static boolean transIn;
    private static boolean transPending;
    public static int[] tiles; //32x32 tile map of the current level
    private static int textX;
    /**
     * Result of the last dialog page: the index where the next page starts, or -1 once the line
     * has been shown.
     */
    private static int textEnd;
    /**
     * Start character of the dialog page being drawn; fire sets it to textEnd to show the next
     * page.
     */
    private static int choice;
    /**
     * Index of the /rpg line on screen; an auto-advancing line moves on to choiceIndex + 1.
     */
    private static int choiceIndex;
    /**
     * Set for a line ending in '?'; a soft key then closes the dialog, and fire does nothing to
     * it.
     */
    private static boolean dialogMode;
    /**
     * While true, the play update stops moving monsters, actors, particles and balls, though all
     * are still drawn; the dialog panel takes fire and the soft keys instead.
     */
    static boolean busy;
    /**
     * Set for a line ending in '$'; fire after its last page opens the next /rpg line instead of
     * closing the dialog.
     */
    private static boolean autoAdvance;
    private static int[] panelRect; //0-3 target x,y,w,h - 4-7 current x,y,w,h
    /**
     * Per-frame easing speeds of the panel edges, used only while panelSettled is false.
     */
    private static int panelVelX;
    private static int panelVelY;
    /**
     * True once the panel rect has reached its target; text is drawn inside the panel only when it
     * is true.
     */
    private static boolean panelSettled;
    private static int panelColor; //0 gry 1 red 2 yel 3 pur 4 grn
    /**
     * Filled in state 0 with 100 colour triples at indices 3 to 302; indices 0 to 2 and those
     * above 302 keep 0.
     */
    private static int[] colorTable; //colours
    /**
     * Working colour channels for filling colorTable, each lowered by 3 per entry and held at 0.
     */
    private static int colorR;
    private static int colorG;
    private static int colorB;
    /**
     * Scratch cell coordinates and value shared by the tile pass in paint and by loadMap.
     */
    private static int tileX;
    private static int tileY;
    private static int tileValue;
    /**
     * Frames the selected ball keeps flashing; set to 16 on each ball switch or speaker change,
     * counted down once per play frame.
     */
    private static int highlightTimer;
    /**
     * Index 0 to 2 of the ball under control; each assignment in this file also sets selectedBall
     * to balls[selected].
     */
    public static int selected;
    /**
     * While positive, no input reaches the controlled ball; it counts down each frame, and
     * reaching 1 reloads the level through state 3.
     */
    public static int switchDelay;
    public static Hero selectedBall;
    /**
     * Four Heroes. 0 to 2 are the playable balls; 3 is given kind 4 on a new game and is moved
     * onto a kind 18 object while that object is idle, but this file never draws it.
     */
    public static Hero[] balls;
    /**
     * While positive, updateCamera adds a random 0 to 7 px jitter to the view; the object pass
     * counts it down once per frame.
     */
    public static int shakeTimer;
    /**
     * Top-left tile of the drawn view, set by updateCamera and kept inside the 32x32 map.
     */
    private static int camTileY;
    private static int camTileX;
    /**
     * World pixel the camera follows; it is normally the selected ball, and showDialog moves it to
     * the speaking ball.
     */
    public static int focusX;
    public static int focusY;
    /**
     * Screen-shake offset added to tile positions and subtracted from pixelX and pixelY, so tiles
     * and objects shake together.
     */
    private static int jitter;
    /**
     * Sub-tile offset of the tile grid, 0 to -15 while following; updateCamera uses fixed values
     * at the right and bottom map edges.
     */
    private static int scrollX;
    private static int scrollY;
    /**
     * Tiles drawn per row and column: the screen size plus 16, divided by 16, plus one. A 176x208
     * screen gives 13 by 15, which covers partial tiles at both edges.
     */
    private static int viewTilesW;
    private static int viewTilesH;
    /**
     * World pixel at the screen's top-left corner; monsters, balls, actors and particles are drawn
     * at world position minus these.
     */
    private static int pixelX;
    private static int pixelY;
    /**
     * Set in state 3 from the screen size; see the worked value there.
     */
    private static int scrollLimitX;
    private static int scrollLimitY;
    /**
     * Background tile drawn every 64 px behind the map; loaded per world from /p<world>.
     */
    private static Image bgImage;
    /**
     * 24 16x16 tiles, cut in state 3 from the world's three strips; map values 1 to 24 draw from
     * here.
     */
    private static Image[] tileImages;
    /**
     * Sheets indexed by number throughout paint: 0 is a temporary strip, later the end image; 3 is
     * the world's fourth tile strip; 4 to 6 are balls 0 to 2; 8 is the actors and icons; 13 the
     * panel border; 14 the text icons; 16 the status frame. Monsters and particles pick their
     * sheet by mode and layer.
     */
    private static Image[] spriteImages;

    static ObjectList effects; //for effect actor
    private static ObjectList objects; //for monster list
    static ObjectList particles; //for effect
    /**
     * Runs from 1 to 3. After level 7 the world advances, and past world 3 play ends at the end
     * screen with world reset to 1.
     */
    static int world;
    private static int level;
    /**
     * Set when the world changes; state 3 then reloads the tile strips, sheet 3 and the background
     * before the map.
     */
    private static boolean needLoad;
    private static boolean soundOn = true;
    /**
     * Persisted progress: saveProgress writes savedWorld and savedLevel as two ints, startGame
     * reads them back, and the continue prompt offers them.
     */
    private static int savedWorld;
    private static int savedLevel;
    /**
     * Key codes compared in keyPressed for the left and right soft keys; '*' and '#' also count as
     * left and right.
     */
    private static int leftSoftKey = -6;
    private static int rightSoftKey = -7;



    /**
     * Only sets the starting state. The screen size, images, lists and Heroes are created later,
     * in startGame and in the state 0 setup.
     */
    public TriballsCanvas() throws IOException
    {
        // inGame false makes menu entry 0 start a new game rather than resume.
        inGame = false; //to stop repaint from initing a game
        state = 0; //to start the loading screen
        redraw = true;


        // One time stamp seeds the Random used for screen shake and starts the two-second splash
        // clock.
        long l = System.currentTimeMillis();
        startTime = l;
        random = new Random(l);

        // Entries 0 to 3 are the easing targets and 4 to 7 the rect that drawPanel(boolean,
        // boolean) draws.
        panelRect = new int[8];
        graphics = null;
        thread = null;
    }

    /** PAINT **/
    public final void paint(Graphics g)
    {
        // Update and drawing share this call. run calls repaint then serviceRepaints each frame,
        // so all game logic runs here with the current Graphics stored for the static helpers.
        graphics = g;
        if (state == 4) //Update and Paint main game
        {
            tick++; //animation timer or also slows down some game aspects
            if (tick > 100)
                tick = 0;
            if (dialogMode == false) //if not in dialog accept user input to pause
            {
                // A held soft key opens the pause menu during play unless its Released flag shows
                // the same press already closed a dialog.
                if (softLeftDown && !softLeftReleased)
                    showPauseMenu();
                if (softRightDown && !softRightReleased)
                    showPauseMenu();
            }
            if (busy == false) //if not in dialog etc..
            //allow player and simulation to run
            {
                // Key 0 cycles the controlled ball 0, 1, 2, 0 once per press. keyHeldPrev blocks
                // repeats until the key is released.
                if (keyHeld[0] && !keyHeldPrev[0]) //switch ACTIVE Character
                {
                    keyHeldPrev[0] = true;
                    selected++;
                    if (selected > 2)
                        selected = 0;
                    selectedBall = balls[selected];
                    highlightTimer = 16; //ball flash timer
                    scrollX = -(selectedBall.posX & 0xf); //scroll to match most recently
                    scrollY = -(selectedBall.posY & 0xf); //selected character
                } //end toggle target ball
                else if (!keyHeld[0])
                    keyHeldPrev[0] = false;
                // Directions are copied to the controlled ball only while switchDelay is 0; the
                // other two balls' input fields are not changed here.
                if (switchDelay == 0) //game-play
                {
                    selectedBall.inputUp = keyUp;
                    selectedBall.inputDown = keyDown;
                    selectedBall.inputLeft = keyLeft;
                    selectedBall.inputRight = keyRight;
                    // Fire becomes one inputAction per press. fireLatched stays set until
                    // keyReleased clears it, and the ball's own code handles inputAction after
                    // that.
                    if (keyFire)
                    {
                        if (fireLatched == false)
                            selectedBall.inputAction = true;
                        fireLatched = true;
                    } //enddef keyfire
                } //enddef switchdelay = 0
                // Counting down to 1 switches to state 3, which reloads the current level and its
                // markers; the switch happens a frame before switchDelay reaches 0.
                if (switchDelay > 0)
                    switchDelay--;
                if (switchDelay == 1)
                    state = 3;
                // The camera follows the selected ball only while not busy, so the speaker focus
                // set by showDialog holds during a dialog.
                focusX = selectedBall.posX;
                focusY = selectedBall.posY;
            } //endif busy ..inputs enabled
            //NOW update
            updateCamera();
            // The clip is reset to the full screen, since the last draw of the previous frame may
            // have narrowed it.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            //BACKGROUND
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // The background is tiled every 64 px. A 176 px wide screen gives (176>>6)+1 = 3
            // columns at x 0, 64 and 128, and rows are chosen the same way.
            int j15 = (screenWidth >> 6) + 1;
            while (--j15 >= 0) //background display
            {
                int i11 = (screenHeight >> 6) + 1;
                while (--i11 >= 0)
                    graphics.drawImage(bgImage, j15 << 6, i11 << 6, 20);
            }
            //DRAW TILES in view around camera
            try
            {
                // j11 starts one row below the view and drops 16 before each row, so row i15 is
                // drawn at scrollY + i15*16 + jitter. Rows run bottom-up and columns right to
                // left, and columns use j16 the same way.
                int j11 = scrollY + (viewTilesH << 4) + jitter;
                int i15 = viewTilesH;
                while (--i15 >= 0) //rows
                {
                    tileY = i15 + camTileY;
                    j11 -= 16;
                    int j16 = scrollX + (viewTilesW << 4) + jitter;
                    int k16 = viewTilesW;
                    while (--k16 >= 0) //cols
                    {
                        j16 -= 16;
                        tileX = k16 + camTileX;
                        // Cell (x, y) is tiles[x + (y << 5)], 32 cells per row. Cells outside the
                        // map are skipped when the view overhangs an edge.
                        if (tileX < 32 && tileY < 32 && tileX >= 0 && tileY >= 0) //within range
                        {
                            tileValue = tiles[tileX + (tileY << 5)];
                            //EDITS
                            if (tileValue > 32)
                            {
                                // 42 to 46 are only hidden from drawing here; the map keeps them,
                                // and kind 2 walkers read 42 and 45 from it.
                                if (tileValue > 41 && tileValue < 47)
                                {
                                    tileValue = 255;
                                } else
                                {
                                    // Each marker value picks one Monster constructor call with
                                    // fixed arguments. A value above 32 with no branch, such as 33
                                    // or 38, is cleared to 255 by the check below without
                                    // spawning.
                                    if (tileValue == 34)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)7, 9));
                                    if (tileValue == 35)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)8, 9));
                                    if (tileValue == 36)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)18, 15));
                                    if (tileValue == 37)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)19, 11));
                                    if (tileValue == 47)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)14, 0));
                                    if (tileValue == 48)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)15, 7));
                                    if (tileValue == 49)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)2, 11));
                                    if (tileValue == 50)
                                        objects.add(new Monster(tileX, tileY, 0, 1, 0, (byte)16, 10));
                                    if (tileValue == 51)
                                        objects.add(new Monster(tileX, tileY, 0, -1, 0, (byte)16, 10));
                                    if (tileValue == 52)
                                    {
                                        objects.add(new Monster(tileX, tileY, 0, -1, 0, (byte)17, 0));
                                        // 52 to 54 also copy the cell to their right into their
                                        // own cell, so the check below leaves that copied value in
                                        // place and it is drawn.
                                        tiles[tileX + (tileY << 5)] = tiles[(tileX + 1) + (tileY << 5)];
                                    }
                                    if (tileValue == 53)
                                    {
                                        objects.add(new Monster(tileX, tileY, 0, -1, 0, (byte)17, 1));
                                        tiles[tileX + (tileY << 5)] = tiles[(tileX + 1) + (tileY << 5)];
                                    }
                                    if (tileValue == 54)
                                    {
                                        objects.add(new Monster(tileX, tileY, 0, -1, 0, (byte)17, 2));
                                        tiles[tileX + (tileY << 5)] = tiles[(tileX + 1) + (tileY << 5)];
                                    }
                                    if (tileValue == 55)
                                        objects.add(new Monster(tileX, tileY, 0, -1, 0, (byte)11, 12));
                                    if (tileValue == 56)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)12, 0));
                                    if (tileValue == 57)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)14, 1));
                                    if (tileValue == 58)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)14, 2));
                                    if (tileValue == 59)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)14, 3));
                                    if (tileValue == 61)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)5, 2));
                                    if (tileValue == 62)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)5, -2));
                                    if (tileValue == 63)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)4, 2));
                                    // 65 to 68 pass 1 to 4 as the last argument, one constructor
                                    // call covering four markers.
                                    if (tileValue > 64 && tileValue < 69)
                                        objects.add(new Monster(tileX, tileY, 0, 0, 0, (byte)13, tileValue - 64));
                                    // Only a cell still holding its marker becomes empty (255); 52
                                    // to 54 already hold their neighbour's value.
                                    if (tiles[tileX + (tileY << 5)] == tileValue)
                                        tiles[tileX + (tileY << 5)] = 255;
                                    // The rewritten value is what gets drawn this frame; 255 fails
                                    // the drawing test below.
                                    tileValue = tiles[tileX + (tileY << 5)];
                                }
                            }
                            //BALLS
                            if (tileValue != 0 && tileValue < 33) //dont make it at all
                            {
                                if (tileValue > 100)
                                    tileValue -= 100; //alternate ent val here
                                // After the decrement, 0 to 23 index tileImages and 24 to 31 come
                                // from sheet 3. For example, value 26 becomes 25, which reads
                                // sheet 25>>3 = 3 at source x (25&7)*16 = 16.
                                tileValue--;
                                if (tileValue > 23) //sprites they start at 24
                                {
                                    // Each tile is clipped to its own 16x16 cell, so only one
                                    // frame of the strip shows.
                                    graphics.setClip(j16, j11, 16, 16);
                                    graphics.drawImage(spriteImages[tileValue >> 3],
                                            j16 - ((tileValue & 7) << 4), j11, 20);
                                } else
                                {
                                    graphics.setClip(j16, j11, 16, 16);
                                    graphics.drawImage(tileImages[tileValue], j16, j11, 20);
                                }
                            }
                        }
                    }

                }

                //CHARACTERS
                if (shakeTimer > 0)
                    shakeTimer--;
                // climbing is cleared on the selected ball each frame before the monster pass and
                // the ball updates; ball 2's extra drawing below reads its own flag.
                selectedBall.climbing = false;
                // Monsters are simulated only inside the view plus a 16 px margin, measured from
                // the camera's tile origin; kinds 7 and 3 run even off screen.
                int cxmin = (camTileX << 4);
                int cymin = (camTileY << 4);
                int cxmax = cxmin + screenWidth;
                int cymax = cymin + screenHeight;
                cxmax += 16;
                cymax += 16;
                cxmin -= 16;
                cymin -= 16;
                // Walked from the last index down; the current entry may be removed at the end of
                // its own iteration.
                int j19 = objects.count;
                while (--j19 >= 0) //enemy characters behave
                {
                    Monster monster = (Monster)objects.get(j19);
                    // Empty slots are skipped.
                    if (monster == null)
                        continue;
                    int sleep = 1;
                    //monsters on screen only
                    //allow specials and ROCK to bounce
                    if (monster.pixelX > cxmin - monster.width &&
                            monster.pixelY > cymin - monster.height &&
                            monster.pixelX < cxmax &&
                            monster.pixelY < cymax)
                        sleep = 0;
                    if (monster.kind == 7)
                        sleep = 0;
                    if (monster.kind == 3)
                        sleep = 0;
                    if (sleep != 0)
                        continue;
                    // While busy, a monster is not moved or tested, only drawn.
                    if (!busy)
                    {
                        // The tile under the monster's centre, looking one step ahead vertically
                        // by dy; kind 2 tests the cells beside and below this one.
                        int column = monster.pixelX + 8 >> 4; //tile column
                        int row = monster.pixelY + monster.dy + 8 >> 4; //tile row
                        boolean touch0 = false; //touches ball 0
                        boolean touch1 = false; //touches ball 1
                        boolean touch2 = false; //touches ball 2
                        boolean near0 = false; //ball 0 near
                        boolean near1 = false; //ball 1 near
                        boolean near2 = false; //ball 2 near
                        // centerX and centerY are overwritten for each ball in turn, 2 then 1 then
                        // 0, so after the loop they hold ball 0's position. Kinds 2, 4 and 5 below
                        // test against that position.
                        int centerY = selectedBall.posY;
                        int centerX = selectedBall.posX;
                        for (int ballIndex = 3; --ballIndex >= 0;)
                        //for each character except ghost (0-2)
                        {
                            centerX = balls[ballIndex].posX;
                            centerY = balls[ballIndex].posY;
                            //ACTUAL MONSTER COLLISION CHECK
                            if (monster.kind == 6 && monster.state == 0)
                            //sword: extend the hit box while checking
                            {
                                // The hit box grows 15 px toward the facing side for this test
                                // only. Facing 0 reaches up and is narrowed by 4 px on each side;
                                // facing 1 falls through, so it both moves left and widens; facing
                                // 2 only widens to the right.
                                switch (monster.facing)
                                {
                                    case 0: // '\0'
                                        monster.pixelY -= 15;
                                        monster.height += 15;
                                        monster.pixelX += 4;
                                        monster.width -= 8;
                                        break;

                                    case 1: // '\001'
                                        monster.pixelX -= 15;
                                    case 2: // '\002'
                                        monster.width += 15;
                                        // fall through

                                    default:
                                        break;
                                }
                                // Kind 6 uses a 16 px ball box and yLimit for its vertical reach,
                                // and it does not skip respawning balls.
                                if (centerY + 16 >= monster.pixelY &&
                                        centerY <= monster.pixelY + monster.yLimit &&
                                        centerX + 16 >= monster.pixelX &&
                                        centerX <= monster.pixelX + monster.width)
                                {
                                    if (ballIndex == 0)
                                        touch0 = true;
                                    else if (ballIndex == 1)
                                        touch1 = true;
                                    else if (ballIndex == 2)
                                        touch2 = true;
                                }
                                // The same changes are undone in the same way, so the stored box
                                // is unchanged after the test.
                                switch (monster.facing)
                                {
                                    case 0: // '\0'
                                        monster.pixelY += 15;
                                        monster.height -= 15;
                                        monster.pixelX -= 4;
                                        monster.width += 8;
                                        break;

                                    case 1: // '\001'
                                        monster.pixelX += 15;
                                    case 2: // '\002'
                                        monster.width -= 15;
                                        // fall through

                                    default:
                                        break;
                                }
                                // A resting blade skips the near test below, so near0-near2 stay
                                // false for it.
                                continue;
                            } //end sword
                            else
                            {
                                //character not hidden and in collide range
                                if (!balls[ballIndex].respawning && centerY + 24 >= monster.pixelY &&
                                        centerY <= monster.pixelY + monster.yLimit &&
                                        centerX + 24 >= monster.pixelX &&
                                        centerX <= monster.pixelX + monster.width)
                                {
                                    if (ballIndex == 0)
                                        touch0 = true;
                                    else if (ballIndex == 1)
                                        touch1 = true;
                                    else if (ballIndex == 2)
                                        touch2 = true;
                                } //end hidden CHECK
                            } //end if monster
                            //non special collision are for rolling cover kill
                            if (centerY + 48 >= monster.pixelY &&
                                    centerY - 24 <= monster.pixelY + monster.yLimit &&
                                    centerX + 48 >= monster.pixelX &&
                                    centerX - 24 <= monster.pixelX + monster.width)
                            {
                                // near uses a box 24 px larger than touch on every side and still
                                // counts respawning balls; kind 2 and kind 14 act on it.
                                if (ballIndex == 0)
                                    near0 = true;
                                else if (ballIndex == 1)
                                    near1 = true;
                                else if (ballIndex == 2)
                                    near2 = true;
                            }
                        }//end for each character

                        //MONSTER AI AND BEHAVIOR
                        if (monster.ticks > 0)
                            monster.ticks--;
                        else
                        {
                            // The counter reloads from phase, so animStart moves by animOffset
                            // once every phase+1 frames and turns at the limits. With from 0, to
                            // 24 and offset 16 it runs 0, 16, 24 (clamped, turn), 8, 0 (clamped,
                            // turn), 16.
                            monster.ticks = monster.phase;
                            monster.animStart += monster.animOffset;
                            if (monster.animStart >= monster.animTo)
                            {
                                monster.animOffset = -monster.animOffset;
                                monster.animStart = monster.animTo;
                            } else if (monster.animStart <= monster.animFrom)
                            {
                                monster.animOffset = -monster.animOffset;
                                monster.animStart = monster.animFrom;
                            }
                        }
                        // The label lets kind 7 states leave the whole kind switch directly, which
                        // skips the dx = 2 at the end of that case.
                        behaviour:
                        switch (monster.kind)
                        {
                            default:
                                break;

                            case 1: // '\001'
                                // Kind 1 is removed on contact, and each ball touching it gets a
                                // delay of 3.
                                if (touch0 || touch1 || touch2)
                                {
                                    monster.hit = true; //remove from list
                                    if (touch0)
                                        balls[0].delay = 3;
                                    if (touch1)
                                        balls[1].delay = 3;
                                    if (touch2)
                                        balls[2].delay = 3;
                                }
                                break;

                            case 2: // '\002'
                                switch (monster.state)
                                {
                                    // State 0 is the patrol. Balls 0 and 1 are respawned on
                                    // contact.
                                    case 0: // '\0'
                                        if (touch0)
                                            balls[0].respawn();
                                        if (touch1)
                                            balls[1].respawn();
                                        // Ball 2 survives only with travel 0 while not facing the
                                        // way the monster moves (a 0 on either side also passes).
                                        // The monster then turns and is placed past ball 2: 24 px
                                        // to its right or the monster's width to its left, plus
                                        // ball 2's speedX.
                                        if (touch2)
                                            if (balls[2].travel == 0 &&
                                                    (monster.dx <= 0 || balls[2].facing <= 0) &&
                                                    (monster.dx >= 0 || balls[2].facing >= 0))
                                            {
                                                monster.dx = -monster.dx;
                                                if (monster.dx > 0)
                                                    monster.pixelX = balls[2].posX + 24 + balls[2].speedX;
                                                else
                                                    monster.pixelX = (balls[2].posX - monster.width) + balls[2].speedX;
                                            } else
                                            {
                                                balls[2].respawn();
                                            }
                                        // The walker turns at the map edge (column below 1 or
                                        // above 30), at a cell of 13 or lower ahead, at a cell
                                        // above 22 diagonally below ahead, or at marker 45 moving
                                        // left or 42 moving right.
                                        if (monster.dx < 0)
                                        {
                                            if (column < 1)
                                                monster.dx = -monster.dx;
                                            else
                                            {
                                                int ahead;
                                                if ((ahead = tiles[(column - 1) + (row << 5)]) <= 13)
                                                    monster.dx = -monster.dx;
                                                else if (tiles[(column - 1) + ((row + 1) << 5)] > 22)
                                                    monster.dx = -monster.dx;
                                                else if (ahead == 45)
                                                    monster.dx = -monster.dx;
                                            }
                                        } else if (monster.dx > 0)
                                        {
                                            if (column > 30)
                                                monster.dx = -monster.dx;
                                            else
                                            {
                                                int ahead;
                                                if ((ahead = tiles[column + 1 + (row << 5)]) <= 13)
                                                    monster.dx = -monster.dx;
                                                else if (tiles[(column + 1) + ((row + 1) << 5)] > 22)
                                                    monster.dx = -monster.dx;
                                                else if (ahead == 42)
                                                    monster.dx = -monster.dx;
                                            }
                                        }
                                        // offsetX is the source y of the sprite: 0 while moving
                                        // right, one height down otherwise.
                                        if (monster.dx > 0)
                                            monster.offsetX = 0;
                                        else
                                            monster.offsetX = monster.height;
                                        // count is a cooldown after each shot; while it runs, the
                                        // monster only patrols.
                                        if (monster.count > 0)
                                        {
                                            monster.count--;
                                            break;
                                        }
                                        // Only facing 1 shoots, and only when some ball is near
                                        // and ball 0 is ahead of it in its direction of travel.
                                        if (monster.facing == 1 &&
                                                (near0 || near1 || near2) &&
                                                ((monster.dx < 0 && centerX < monster.pixelX) || (monster.dx > 0 && centerX > monster.pixelX)))
                                        {
                                            // It stops (dx 0) for 16 frames in state 2; offsetX
                                            // still holds its direction for resuming.
                                            monster.state = 2;
                                            effects.add(new Actor(1, (byte)4, monster.pixelX, monster.pixelY + 4, monster.dx, 0));
                                            monster.count = 16;
                                            monster.active = true;
                                            monster.dx = 0;
                                        }
                                        break;

                                    case 1: // '\001'
                                        // State 1 removes the object on the next removal check in
                                        // this frame.
                                        monster.hit = true;
                                        break;

                                    case 2: // '\002'
                                        // While paused it holds frame 24, then resumes the way
                                        // offsetX faced with a 48-frame cooldown before the next
                                        // shot.
                                        monster.animStart = 24;
                                        if (monster.count > 0)
                                            monster.count--;
                                        else
                                        {
                                            monster.state = 0;
                                            monster.count = 48;
                                            monster.active = false;
                                            if (monster.offsetX == 0)
                                                monster.dx = 1;
                                            else
                                                monster.dx = -1;
                                        }
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            case 3: // '\003'
                                // Kind 3 harms balls only in state 1 and is removed once pixelX
                                // leaves -24 to 512, 512 being the 32-tile map width.
                                if (monster.state == 1)
                                {
                                    if (touch0)
                                        balls[0].respawn();
                                    if (touch1)
                                        balls[1].respawn();
                                    if (touch2)
                                        balls[2].respawn();
                                    if (monster.pixelX < -24 || monster.pixelX > 512)
                                        monster.hit = true;
                                }
                                break;

                            case 4: // '\004'
                                // Unless in state 1, it acts only when ball 0 is from 32 px left
                                // to 8 px right of its box and from 56 px above to 32 px below it;
                                // then it adds an Actor every frame.
                                if (monster.state != 1)
                                    if (centerX + 32 < monster.pixelX ||
                                            centerX - 8 > monster.pixelX + monster.width ||
                                            centerY + 56 < monster.pixelY ||
                                            centerY - 32 > monster.pixelY + monster.height)
                                        break;
                                effects.add(new Actor(1, (byte)3, monster.pixelX + 4, monster.pixelY, 0, 16));
                                break;

                            case 5: // '\005'
                                // After its cooldown it fires while in state 1, or while ball 0 is
                                // from 88 px left to 64 px right and from 40 px above to 16 px
                                // below its box. The shot starts 16 px right or 8 px left by dir,
                                // and count 40 makes one shot every 41 frames.
                                if (monster.count > 0)
                                    monster.count--;
                                else
                                if (monster.state == 1 ||
                                        centerY + 40 >= monster.pixelY &&
                                        centerY - 16 <= monster.pixelY + monster.height &&
                                        centerX + 88 >= monster.pixelX &&
                                        centerX - 64 <= monster.pixelX + monster.width)
                                {
                                    if (monster.dir > 0)
                                        effects.add(new Actor(1, (byte)4, monster.pixelX + 16, monster.pixelY + 4, monster.dir, 0));
                                    else
                                        effects.add(new Actor(1, (byte)4, monster.pixelX - 8, monster.pixelY + 4, monster.dir, 0));
                                    monster.count = 40;
                                }
                                break;

                            case 6: // '\006'
                                // Kind 6 respawns any ball whose touch flag is set. In state 0,
                                // only a touch by ball 0 sets it off.
                                if (touch0)
                                    balls[0].respawn();
                                if (touch1)
                                    balls[1].respawn();
                                if (touch2)
                                    balls[2].respawn();
                                switch (monster.state)
                                {
                                    case 0: // '\0'
                                        if (touch0)
                                        {
                                            // Setting it off extends the box for good, by the same
                                            // 15 px as the test. Facing 2 also moves animStart
                                            // back 15 and pins the animation there.
                                            switch (monster.facing)
                                            {
                                                case 0: // '\0'
                                                    monster.pixelY -= 15;
                                                    monster.height += 15;
                                                    break;

                                                case 1: // '\001'
                                                    monster.pixelX -= 15;
                                                    monster.width += 15;
                                                    break;

                                                case 2: // '\002'
                                                    monster.width += 15;
                                                    monster.animStart -= 15;
                                                    monster.animFrom = monster.animStart;
                                                    monster.animTo = monster.animFrom;
                                                    break;

                                                default:
                                                    break;
                                            }
                                            monster.state = 1;
                                            monster.count = 32;
                                        }
                                        break;

                                    // State 1 keeps the extended box for 32 frames.
                                    case 1: // '\001'
                                        if (monster.count > 0)
                                        {
                                            monster.count--;
                                            break;
                                        }
                                        monster.state = 2;
                                        break;

                                    case 2: // '\002'
                                        // State 2 retracts one pixel per frame until pixelY
                                        // reaches tileY (facing 0), pixelX reaches tileX (facing
                                        // 1) or width falls to 1 (facing 2), then returns to state
                                        // 0.
                                        switch (monster.facing)
                                        {
                                            case 0: // '\0'
                                                if (monster.pixelY < monster.tileY)
                                                {
                                                    monster.pixelY++;
                                                    monster.height--;
                                                } else
                                                {
                                                    monster.state = 0;
                                                }
                                                break;

                                            case 1: // '\001'
                                                if (monster.pixelX < monster.tileX)
                                                {
                                                    monster.pixelX++;
                                                    monster.width--;
                                                } else
                                                {
                                                    monster.state = 0;
                                                }
                                                break;

                                            case 2: // '\002'
                                                if (monster.width > 1)
                                                {
                                                    monster.animStart++;
                                                    monster.animFrom = monster.animStart;
                                                    monster.animTo = monster.animFrom;
                                                    monster.width--;
                                                } else
                                                {
                                                    monster.state = 0;
                                                }
                                                break;

                                            default:
                                                break;
                                        }
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            case 7: // '\007'
                                // A ball lands on the lift only while falling or still, with its
                                // top at least 13 px above the lift. It is put 20 px above,
                                // including this frame's dy, and carried by dx. riding is set, and
                                // the states below test it together with inputUp and inputDown.
                                if (touch0 && balls[0].speedY >= 0)
                                if (balls[0].posY < monster.pixelY - 12)
                                {
                                    balls[0].posY = (monster.pixelY - 20 + monster.dy);
                                    balls[0].posX += monster.dx;
                                    balls[0].speedY = 0;
                                    balls[0].grounded = true;
                                    balls[0].riding = true;
                                    if (balls[0].speedX == 0)
                                        balls[0].frame = 0;
                                }
                                if (touch1 && balls[1].speedY >= 0)
                                if (balls[1].posY < monster.pixelY - 12)
                                {
                                    balls[1].posY = (monster.pixelY - 20 + monster.dy);
                                    balls[1].posX += monster.dx;
                                    balls[1].speedY = 0;
                                    balls[1].grounded = true;
                                    balls[1].riding = true;
                                    if (balls[1].speedX == 0)
                                        balls[1].frame = 0;
                                }
                                if (touch2 && balls[2].speedY >= 0)
                                if (balls[2].posY < monster.pixelY - 12)
                                {
                                    balls[2].posY = (monster.pixelY - 20 + monster.dy);
                                    balls[2].posX += monster.dx;
                                    balls[2].speedY = 0;
                                    balls[2].grounded = true;
                                    balls[2].riding = true;
                                    if (balls[2].speedX == 0)
                                        balls[2].frame = 0;
                                }
                                // In state 0 the lift stands still. A riding ball pressing up
                                // sends it to state 1 and one pressing down sends it to state 2,
                                // and because the down test comes second it wins if both hold.
                                switch (monster.state)
                                {
                                    case 0: // '\0'
                                        monster.dy = 0;
                                        monster.dx = 0;
                                        if (touch0 && balls[0].riding &&
                                                balls[0].inputUp)
                                            monster.state = 1;
                                        else if (touch1 && balls[1].riding &&
                                                balls[1].inputUp)
                                            monster.state = 1;
                                        else if (touch2 && balls[2].riding &&
                                                balls[2].inputUp)
                                            monster.state = 1;
                                        if (touch0 && balls[0].riding &&
                                                balls[0].inputDown)
                                            monster.state = 2;
                                        else if (touch1 && balls[1].riding &&
                                                balls[1].inputDown)
                                            monster.state = 2;
                                        else if (touch2 && balls[2].riding &&
                                                balls[2].inputDown)
                                            monster.state = 2;
                                        // With no ball touching and pixelY different from facing,
                                        // it waits out count, then moves up if facing is above and
                                        // down if it is below.
                                        if (!touch0 && !touch1 && !touch2 && monster.pixelY != monster.facing)
                                        {
                                            if (monster.count > 0)
                                                monster.count--;
                                            else if (monster.facing < monster.pixelY)
                                                monster.state = 1;
                                            else if (monster.facing > monster.pixelY)
                                                monster.state = 2;
                                        }
                                        break behaviour;

                                    case 1: // '\001'
                                        // State 1 rises 2 px per frame until tileY, where it snaps
                                        // to tileY, stops and waits 24 frames; a rider pressing
                                        // down turns it back at once.
                                        if (monster.pixelY <= monster.tileY)
                                        {
                                            monster.state = 0;
                                            monster.count = 24;
                                            monster.dy = 0;
                                            monster.pixelY = monster.tileY;
                                        } else
                                        {
                                            monster.dy = -2;
                                        }
                                        if (touch0 && balls[0].riding &&
                                                balls[0].inputDown)
                                            monster.state = 2;
                                        else if (touch1 && balls[1].riding &&
                                                balls[1].inputDown)
                                            monster.state = 2;
                                        else if (touch2 && balls[2].riding &&
                                                balls[2].inputDown)
                                            monster.state = 2;
                                        break behaviour;

                                    case 2: // '\002'
                                        // State 2 mirrors state 1 downward and stops at targetY; a
                                        // rider pressing up turns it back.
                                        if (monster.pixelY >= monster.targetY)
                                        {
                                            monster.dy = 0;
                                            monster.state = 0;
                                            monster.count = 24;
                                            monster.pixelY = monster.targetY;
                                        } else
                                        {
                                            monster.dy = 2;
                                        }
                                        if (touch0 && balls[0].riding &&
                                                balls[0].inputUp)
                                            monster.state = 1;
                                        else if (touch1 && balls[1].riding &&
                                                balls[1].inputUp)
                                            monster.state = 1;
                                        else if (touch2 && balls[2].riding &&
                                                balls[2].inputUp)
                                            monster.state = 1;
                                        break behaviour;

                                    // States 4 to 7 move it sideways. 4 waits out count; 5 goes
                                    // left at 2 px while the cell at (pixelX>>4, tileY) holds 24;
                                    // 6 waits 24 frames; 7 goes right while that cell holds 24.
                                    case 4: // '\004'
                                        monster.dx = 0;
                                        if (monster.count > 0)
                                            monster.count--;
                                        else
                                            monster.state = 5;
                                        break behaviour;

                                    case 5: // '\005'
                                        if (tiles[(monster.pixelX >> 4) + (monster.tileY << 5)] != 24)
                                        {
                                            monster.state = 6;
                                            monster.count = 24;
                                            // This plain break leaves only the inner switch, so
                                            // the dx = 2 below still runs on the frame that state
                                            // 6 begins.
                                            break;
                                        }
                                        monster.dx = -2;
                                        break behaviour;

                                    case 6: // '\006'
                                        monster.dx = 0;
                                        if (monster.count > 0)
                                            monster.count--;
                                        else
                                            monster.state = 7;
                                        break behaviour;

                                    case 7: // '\007'
                                        if (tiles[(monster.pixelX >> 4) + (monster.tileY << 5)] != 24)
                                        {
                                            monster.dx = -2;
                                            monster.state = 4;
                                            monster.count = 24;
                                            break behaviour;
                                        }
                                        // This also reaches dx = 2, which moves the lift right
                                        // while the cell still holds 24.
                                        break;

                                    default:
                                        break behaviour;
                                }
                                monster.dx = 2;
                                break;

                            case 8: // '\b'
                                if (monster.count > 0)
                                    monster.count--;
                                else
                                if (touch0 && balls[0].inputAction ||
                                    touch1 && balls[1].inputAction ||
                                    !touch2 || !balls[2].inputAction)
                                {
                                }
                                break;

                            case 9: // '\t'
                                if (touch0 || touch1 || touch2)
                                {
                                    // onHit runs before the object is flagged for removal,
                                    // so it gets exactly one event.
                                    monster.onHit(0, 0);
                                    monster.hit = true;
                                }
                                break;

                            case 10: // '\n'
                                // Kind 10 harms only ball 0, and only in state 1.
                                if (touch0 && monster.state == 1)
                                    balls[0].respawn();
                                // While counting, an active object (state 1) with a non-zero dir
                                // steps offsetX through 0, 8, 16, 24 and back to 0 on each frame
                                // where ticks is 1.
                                if (monster.count > 0)
                                {
                                    monster.count--;
                                    if (monster.state == 1 && monster.dir != 0 && monster.ticks == 1)
                                    {
                                        monster.offsetX += 8;
                                        if (monster.offsetX > 24)
                                            monster.offsetX = 0;
                                    }
                                    break;
                                }
                                // Each time count runs out, the state flips. State 0 sets a 16x8
                                // box (dir set) or an 8x16 box (dir 0, chosen by the sign of
                                // speed) with its animation, and becomes state 1 for 16 frames.
                                // State 1 shrinks the box to 0x0 for 30 frames.
                                switch (monster.state)
                                {
                                    case 0: // '\0'
                                        if (monster.dir < 0)
                                        {
                                            monster.offsetX = 0;
                                            monster.animStart = 75;
                                            monster.animTo = 75;
                                            monster.animOffset = 0;
                                            monster.width = 16;
                                            monster.height = 8;
                                        } else if (monster.dir > 0)
                                        {
                                            monster.offsetX = 0;
                                            monster.animStart = 91;
                                            monster.animTo = 91;
                                            monster.animOffset = 0;
                                            monster.width = 16;
                                            monster.height = 8;
                                        } else if (monster.speed < 0)
                                        {
                                            monster.offsetX = 32;
                                            monster.animStart = 0;
                                            monster.animOffset = 16;
                                            monster.animTo = 24;
                                            monster.width = 8;
                                            monster.height = 16;
                                        } else
                                        {
                                            monster.offsetX = 32;
                                            monster.animStart = 32;
                                            monster.animOffset = 16;
                                            monster.animTo = 56;
                                            monster.width = 8;
                                            monster.height = 16;
                                        }
                                        monster.count = 16;
                                        monster.state = 1;
                                        monster.animFrom = monster.animStart;
                                        monster.ticks = 3;
                                        break;

                                    case 1: // '\001'
                                        monster.width = 0;
                                        monster.height = 0;
                                        monster.count = 30;
                                        monster.state = 0;
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            case 12: // '\f'
                                // Kind 12 passes the index of each ball touching it to
                                // updateOther.
                                if (touch0)
                                    monster.updateOther(0);
                                if (touch1)
                                    monster.updateOther(1);
                                if (touch2)
                                    monster.updateOther(2);
                                break;

                            case 13: // '\r'
                                // A touched kind 13 object is flagged here, and its removal below
                                // opens a dialog chosen by world, level and state.
                                if ((touch0 || touch1 || touch2) && !busy)
                                    monster.hit = true;
                                break;

                            case 14: // '\016'
                                // Facing 0 opens whenever a ball is near, unless it is already in
                                // state 3. Facings 1, 2 and 3 open once a near ball holds ready,
                                // wallHit or active, and that flag is then cleared on all three
                                // balls.
                                if (monster.facing == 0 && monster.state < 3)
                                {
                                    if (near0 || near1 || near2)
                                        monster.state = 1;
                                } else if (monster.facing == 1 && monster.state == 0)
                                //POWER OF THREE STONE
                                {
                                    if (near0 && balls[0].ready ||
                                            near1 && balls[1].ready ||
                                            near2 && balls[2].ready)
                                    {
                                        monster.state = 1;
                                        particles.add(new Effect(selectedBall.posX, selectedBall.posY, (byte)7, 0));
                                        particles.add(new Effect(monster.pixelX, monster.pixelY, (byte)8, 0));
                                        balls[0].ready = false;
                                        balls[1].ready = false;
                                        balls[2].ready = false;
                                    }
                                } else if (monster.facing == 2 && monster.state == 0) //wall stone
                                {
                                    if (near0 && balls[0].wallHit ||
                                            near1 && balls[1].wallHit ||
                                            near2 && balls[2].wallHit)
                                    {
                                        monster.state = 1;
                                        particles.add(new Effect(selectedBall.posX, selectedBall.posY, (byte)7, 1));
                                        particles.add(new Effect(monster.pixelX, monster.pixelY, (byte)8, 0));
                                        balls[0].wallHit = false;
                                        balls[1].wallHit = false;
                                        balls[2].wallHit = false;
                                    }
                                } else if (monster.facing == 3 && monster.state == 0 &&
                                        (near0 && balls[0].active ||
                                         near1 && balls[1].active ||
                                         near2 && balls[2].active))
                                {
                                    monster.state = 1;
                                    particles.add(new Effect(selectedBall.posX, selectedBall.posY, (byte)7, 2));
                                    particles.add(new Effect(monster.pixelX, monster.pixelY, (byte)8, 0));
                                    balls[0].active = false;
                                    balls[1].active = false;
                                    balls[2].active = false;
                                }
                                // Opening (state 1) shrinks the height 2 px per frame while
                                // offsetX moves the source down with it. At height 2, facing 0
                                // goes to state 2 to close and the others go to state 3, which no
                                // case here changes, so they stay open.
                                switch (monster.state)
                                {
                                    case 1: // '\001'
                                        if (monster.height > 2)
                                        {
                                            monster.height -= 2;
                                            monster.offsetX += 2;
                                        } else
                                        {
                                            monster.height = 2;
                                            if (monster.facing == 0) //POWER OF ONE
                                                monster.state = 2;
                                            else
                                                monster.state = 3;
                                        }
                                        // While opening it writes 25 to its cell and 255 to the
                                        // cell below; closing writes 0 to both.
                                        tiles[monster.tileX + (monster.tileY << 5)] = 25;
                                        tiles[monster.tileX + ((monster.tileY + 1) << 5)] = 255;
                                        break;

                                    case 2: // '\002'
                                        if (monster.height < 16)
                                        {
                                            monster.height += 2;
                                            monster.offsetX -= 2;
                                        } else
                                        {
                                            monster.height = 16;
                                            monster.state = 0;
                                        }
                                        tiles[monster.tileX + (monster.tileY << 5)] = 0;
                                        tiles[monster.tileX + ((monster.tileY + 1) << 5)] = 0;
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            case 15: // '\017'
                                // Kind 15 adds a particle every 31 frames and is removed only when
                                // all three balls touch it in the same frame; its removal starts
                                // the level-ending transition.
                                if (monster.count > 0)
                                    monster.count--;
                                else
                                {
                                    monster.count = 30;
                                    particles.add(new Effect(monster.pixelX + 5, monster.pixelY + 24, (byte)1, 0));
                                }
                                if (touch0 && touch1 && touch2)
                                    monster.hit = true;
                                break;

                            case 16: // '\020'
                                // Kind 16 in state 0 adds an Actor every 65 frames, passing tileX,
                                // tileY, facing and targetY.
                                switch (monster.state)
                                {
                                    case 0: // '\0'
                                        if (monster.count > 0)
                                        {
                                            monster.count--;
                                            break;
                                        }
                                        monster.count = 64;
                                        effects.add(new Actor(1, (byte)4, monster.tileX, monster.tileY, monster.facing, monster.targetY));
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            case 17: // '\021'
                                // A touching ball gains the flag chosen by state (0 ready, 1
                                // wallHit, 2 active), sound 4 plays and the object is removed. The
                                // status icons show these flags, and kind 14 facings 1 to 3
                                // consume them.
                                if (touch0)
                                {
                                    switch (monster.state)
                                    {
                                        case 0: // '\0'
                                            balls[0].ready = true;
                                            break;

                                        case 1: // '\001'
                                            balls[0].wallHit = true;
                                            break;

                                        case 2: // '\002'
                                            balls[0].active = true;
                                            break;

                                        default:
                                            break;
                                    }
                                    playSound(4);
                                    particles.add(new Effect(balls[0].posX, balls[0].posY, (byte)7, monster.state));
                                    monster.hit = true;
                                }
                                if (touch1)
                                {
                                    switch (monster.state)
                                    {
                                        case 0: // '\0'
                                            balls[1].ready = true;
                                            break;

                                        case 1: // '\001'
                                            balls[1].wallHit = true;
                                            break;

                                        case 2: // '\002'
                                            balls[1].active = true;
                                            break;

                                        default:
                                            break;
                                    }
                                    playSound(4);
                                    particles.add(new Effect(balls[1].posX, balls[1].posY, (byte)7, monster.state));
                                    monster.hit = true;
                                }
                                if (touch2)
                                {
                                    switch (monster.state)
                                    {
                                        case 0: // '\0'
                                            balls[2].ready = true;
                                            break;

                                        case 1: // '\001'
                                            balls[2].wallHit = true;
                                            break;

                                        case 2: // '\002'
                                            balls[2].active = true;
                                            break;

                                        default:
                                            break;
                                    }
                                    playSound(4);
                                    particles.add(new Effect(balls[2].posX, balls[2].posY, (byte)7, monster.state));
                                    monster.hit = true;
                                }
                                break;

                            case 18: // '\022'
                                // delay cycles from 64 down to 0. Each multiple of 8 adds a kind
                                // 11 particle, which is nine per 65-frame cycle.
                                if (monster.delay > 0)
                                    monster.delay--;
                                else
                                    monster.delay = 64;
                                if (monster.delay % 8 == 0)
                                    particles.add(new Effect(monster.pixelX, monster.pixelY, (byte)11, 0));
                                switch (monster.state)
                                {
                                    // While idle, a ball touching it that is not rising is paused
                                    // and captured. If several touch, the highest index wins, and
                                    // count holds that index. balls[3] is kept on the object
                                    // meanwhile.
                                    case 0: // '\0'
                                        if (touch0 && balls[0].speedY >= 0)
                                        {
                                            balls[0].paused = true;
                                            monster.state = 1;
                                            monster.count = 0;
                                        }
                                        if (touch1 && balls[1].speedY >= 0)
                                        {
                                            balls[1].paused = true;
                                            monster.state = 1;
                                            monster.count = 1;
                                        }
                                        if (touch2 && balls[2].speedY >= 0)
                                        {
                                            balls[2].paused = true;
                                            monster.state = 1;
                                            monster.count = 2;
                                            monster.dy = 2;
                                        }
                                        balls[3].posX = monster.pixelX;
                                        balls[3].posY = monster.pixelY;
                                        break;

                                    // While captured, the held ball's inputs steer it 2 px per
                                    // axis. A step whose target cell is not 15 or 16 is taken back
                                    // and one more, leaving it one step the other way.
                                    case 1: // '\001'
                                        if (balls[monster.count].inputLeft)
                                            monster.dx = -2;
                                        if (balls[monster.count].inputRight)
                                            monster.dx = 2;
                                        if (balls[monster.count].inputUp)
                                            monster.dy = -2;
                                        if (balls[monster.count].inputDown)
                                            monster.dy = 2;
                                        if (monster.dx < 0)
                                            monster.offsetX = 0;
                                        else
                                        if (monster.dx > 0)
                                            monster.offsetX = 24;
                                        int j27 = ((monster.pixelX + monster.dx) + 8) >> 4;
                                        int j28 = ((monster.pixelY + monster.dy) + 16) >> 4;
                                        if (tiles[j27 + (j28 << 5)] != 15 &&
                                                tiles[j27 + (j28 << 5)] != 16)
                                        {
                                            monster.pixelX -= monster.dx;
                                            monster.pixelY -= monster.dy;
                                            monster.dx = 0;
                                            monster.dy = 0;
                                        }
                                        monster.pixelX += monster.dx;
                                        monster.pixelY += monster.dy;
                                        // Fire launches the held ball up (speedY -12) and 6 px
                                        // sideways toward the side offsetX faces, then starts
                                        // state 2, which ignores touches for 10 frames.
                                        if (balls[monster.count].inputAction)
                                        {
                                            balls[monster.count].speedY = -12;
                                            if (monster.offsetX == 24)
                                                balls[monster.count].speedX = 6;
                                            else
                                                balls[monster.count].speedX = -6;
                                            balls[monster.count].posY = monster.pixelY - 24;
                                            balls[monster.count].paused = false;
                                            balls[monster.count].action = 0;
                                            monster.state = 2;
                                        }
                                        // The held ball's inputs are cleared each frame and it is
                                        // pinned to the object. dx and dy end at 0, so the move
                                        // after the switch adds nothing.
                                        balls[monster.count].inputUp = false;
                                        balls[monster.count].inputLeft = false;
                                        balls[monster.count].inputRight = false;
                                        balls[monster.count].inputDown = false;
                                        balls[monster.count].inputAction = false;
                                        balls[monster.count].posX = monster.pixelX;
                                        balls[monster.count].posY = monster.pixelY;
                                        if (monster.state == 2)
                                            monster.count = 10;
                                        monster.dx = 0;
                                        monster.dy = 0;
                                        break;

                                    case 2: // '\002'
                                        if (monster.count > 0)
                                        {
                                            monster.count--;
                                            break;
                                        }
                                        monster.state = 0;
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            // Kind 19 respawns balls on contact. It moves vertically by dy and
                            // turns when the cell above (going up) or below (going down) is 13 or
                            // lower; tileX and tileY are recomputed from its pixels every frame.
                            case 19: // '\023'
                                if (touch0)
                                    balls[0].respawn();
                                if (touch1)
                                    balls[1].respawn();
                                if (touch2)
                                    balls[2].respawn();
                                monster.tileX = monster.pixelX >> 4;
                                monster.tileY = monster.pixelY + 12 >> 4;
                                if (monster.dy < 0)
                                {
                                    if (tiles[monster.tileX + ((monster.tileY - 1) << 5)] <= 13)
                                        monster.dy = -monster.dy;
                                } else
                                if (monster.dy > 0 && tiles[monster.tileX + ((monster.tileY + 1) << 5)] <= 13)
                                    monster.dy = -monster.dy;
                                break;
                        }
                        // Each monster's dx and dy are applied once here, after its behaviour; the
                        // lift already placed its riders using this dy.
                        monster.pixelX += monster.dx;
                        monster.pixelY += monster.dy;
                    }
                    //display here
                    int j4 = monster.pixelX - pixelX;
                    // Screen position is world position minus the camera origin, which already
                    // includes the shake jitter.
                    int l7 = monster.pixelY - pixelY;
                    // A flagged object is removed after its side effects: kind 15 starts transIn
                    // with transPending set, and kind 13 stops the balls' sideways motion and
                    // input before opening its dialog.
                    if (monster.hit)
                    {
                        if (monster.kind == 15)
                        {
                            transIn = true;
                            transOffset = 0;
                            transDelay = 3;
                            transPending = true;
                        }
                        if (monster.kind == 13) //dialogue
                        {
                            balls[0].speedX = 0;
                            balls[1].speedX = 0;
                            balls[2].speedX = 0;
                            balls[0].inputRight = false;
                            balls[1].inputRight = false;
                            balls[2].inputRight = false;
                            balls[0].inputLeft = false;
                            balls[1].inputLeft = false;
                            balls[2].inputLeft = false;
                            // The dialog index is chosen by world, level and state; a combination
                            // not listed opens none, and the object is still removed.
                            switch (world)
                            {
                                case 1:
                                    switch (level)
                                    {
                                        case 0:
                                            switch (monster.state)
                                            {
                                                case 1:
                                                    showDialog(1);
                                                    break;
                                                case 2:
                                                    showDialog(8);
                                                    break;
                                                case 3:
                                                    showDialog(10);
                                                    break;
                                                case 4:
                                                    showDialog(9);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 1:
                                            switch (monster.state)
                                            {
                                                case 1:
                                                    showDialog(17);
                                                    break;
                                                case 2:
                                                    showDialog(16);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;

                                        case 4:
                                            switch (monster.state)
                                            {
                                                case 1:
                                                    showDialog(18);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 5:
                                            switch (monster.state)
                                            {
                                                case 1:
                                                    showDialog(11);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 6:
                                            switch (monster.state)
                                            {
                                                case 1:
                                                    showDialog(19);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (level)
                                    {
                                        case 0:
                                            switch (monster.state)
                                            {
                                                case 1:
                                                    showDialog(12);
                                                    break;
                                                case 2:
                                                    showDialog(15);
                                                    break;
                                                case 3:
                                                    showDialog(20);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (level)
                                    {
                                        case 0:
                                            switch (monster.state)
                                            {
                                                case 1:
                                                    showDialog(21);
                                                    break;
                                                case 2:
                                                    showDialog(34);
                                                    break;
                                                case 3:
                                                    showDialog(19);
                                                    break;
                                                case 4:
                                                    showDialog(35);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } //end dialogue
                        // Removal comes last, after any dialog has been started.
                        objects.remove(j19);
                    } else if (l7 >= -24 && l7 < screenHeight && monster.mode > 0)
                    {
                        // Only objects with mode above 0 are drawn, and only the vertical range is
                        // checked. Each is clipped to its box and drawn from sheet mode, with
                        // animStart as the source x and offsetX as the source y.
                        graphics.setClip(j4, l7, monster.width, monster.height);
                        graphics.drawImage(spriteImages[monster.mode],
                                j4 - monster.animStart,
                                l7 - monster.offsetX, 20);
                        // Kind 14 draws a second part below, moved down by 16 plus the height lost
                        // so far, using the same shrinking clip.
                        if (monster.kind == 14)
                        {
                            l7 += 16 + (16 - monster.height);
                            graphics.setClip(j4, l7, monster.width, monster.height);
                            graphics.drawImage(spriteImages[monster.mode],
                                    j4 - monster.animStart,
                                    l7 - 16, 20);
                        }
                        if (monster.kind == 18 && monster.state == 1) //cyclone
                        {
                            if (monster.offsetX == 24)
                                j4 += 6;
                            else
                                j4++;
                            l7 += 7;
                            graphics.setClip(j4, l7, 17, 16);
                            graphics.drawImage(spriteImages[monster.mode], j4, l7 - 48, 20);
                        }
                    }
                    //end display
                }//end for each game object

                //CHARACTERS
                if (!busy)
                    balls[0].update();
                // All three balls update each frame that is not busy, after the monsters, so lift
                // riding and captures from this frame are already set.
                if (!busy)
                    balls[1].update();
                if (!busy)
                    balls[2].update();
                // A ball is drawn only when hurt is 0 and it is not paused. The selected one is
                // skipped on odd ticks while highlightTimer runs, so it flashes.
                if (balls[0].hurt == 0 && balls[0].paused == false)
                {
                    if (selected != 0 || highlightTimer == 0 || tick % 2 == 0)
                    {
                        int j29 = balls[0].posX - pixelX;
                        int l7 = balls[0].posY - pixelY;
                        graphics.setClip(j29, l7, 24, 20);
                        // frame is the x offset into the ball's strip and pose the y offset.
                        // Each ball has its own sheet, 4 to 6.
                        graphics.drawImage(spriteImages[4], j29 - balls[0].frame,
                                l7 - balls[0].pose, 20);
                    }
                    // riding is cleared after drawing, so a lift must set it again each frame; its
                    // state checks read it after setting it earlier in the same frame.
                    balls[0].riding = false;
                }
                if (balls[1].hurt == 0 && balls[1].paused == false)
                {
                    if (selected != 1 || highlightTimer == 0 || tick % 2 == 0)
                    {
                        int j30 = balls[1].posX - pixelX;
                        int j31 = balls[1].posY - pixelY;
                        graphics.setClip(j30, j31, 24, 20);
                        graphics.drawImage(spriteImages[5], j30 - balls[1].frame,
                                j31 - balls[1].pose, 20);
                    }
                    balls[1].riding = false;
                }
                if (balls[2].hurt == 0 && balls[2].paused == false)
                {
                    int j32 = balls[2].posX - pixelX;
                    int j33 = balls[2].posY - pixelY;

                    if (selected != 2 || highlightTimer == 0 || tick % 2 == 0)
                    {
                        graphics.setClip(j32, j33, 24, 20);
                        graphics.drawImage(spriteImages[6], j32 - balls[2].frame,
                                j33 - balls[2].pose, 20);

                    }
                    // Unless climbing, ball 2 gets an extra piece from its sheet. With travel 0 it
                    // is a 13x20 part on the side it faces; otherwise it is a 20x9 part on top,
                    // with the source row chosen by facing.
                    if (!balls[2].climbing)
                        if (balls[2].travel == 0)
                        {
                            if (balls[2].facing > 0) //MUG WITH FEET
                            {
                                j32 += 14;
                                graphics.setClip(j32, j33, 13, 20);
                                graphics.drawImage(spriteImages[6], j32, j33 - 40, 20);
                            } else
                            {
                                j32 -= 3;
                                graphics.setClip(j32, j33, 13, 20);
                                graphics.drawImage(spriteImages[6], j32 - 13, j33 - 40, 20);
                            }
                        } else
                        {
                            if (balls[2].facing > 0) //SHALLOW MUG
                            {
                                j32 += 2;
                                graphics.setClip(j32, j33, 20, 9);
                                graphics.drawImage(spriteImages[6], j32 - 26, j33 - 40, 20);
                            } else
                            {
                                j32 += 2;
                                graphics.setClip(j32, j33, 20, 9);
                                graphics.drawImage(spriteImages[6], j32 - 26, j33 - 49, 20);
                            }
                            // While ball 2's travel is not 0 and it is not riding, balls 0 and 1
                            // falling onto it land 20 px above it, the same offset the lift uses.
                            if (!balls[2].riding)
                            {
                                if (balls[0].speedY > 0 && balls[2].overlaps(balls[0].posX, balls[0].posY))//z floor
                                {
                                    balls[0].posY = (balls[2].posY - 20);
                                    balls[0].speedY = 0;
                                    if (!balls[0].grounded && !balls[0].riding)
                                        balls[0].frame = 0;
                                    balls[0].grounded = true;
                                }
                                if (balls[1].speedY > 0 && balls[2].overlaps(balls[1].posX, balls[1].posY))
                                {
                                    balls[1].posY = (balls[2].posY - 20);
                                    balls[1].speedY = 0;
                                    if (!balls[1].grounded && !balls[1].riding)
                                        balls[1].frame = 0;
                                    balls[1].grounded = true;
                                }
                            } //end riding
                        }
                    balls[2].riding = false;
                } //end ghost

                //PROJECTILES, EFFECTS LISTS
                if (highlightTimer > 0)
                    highlightTimer--;
                // Each actor is moved, tested against the balls and then every monster, and
                // finally removed or drawn.
                int k34 = effects.count;
                while (--k34 >= 0) //PROJECTILES, effect objects
                {
                    Actor actor = (Actor)effects.get(k34);
                    if (actor == null)
                        continue;
                    if (!busy)
                    {
                        // The cell tested is the one ahead in the direction of travel: one column
                        // further right when extra is positive, one row further down when speed is
                        // positive.
                        int column = actor.posX >> 4;
                        int row = actor.posY >> 4;
                        if (actor.extra > 0)
                            column++;
                        if (actor.speed > 0)
                            row++;
                        // An actor lives while life is positive. At 0, or when its cell leaves the
                        // 32x32 map, it is marked active and removed below.
                        if (actor.life > 0)
                        {
                            actor.life--;
                            if (row <= 31 && column >= 0 && column <= 31 && row >= 0)
                                switch (actor.type)
                                {
                                    default:
                                        break;

                                    case 0: // '\0'
                                        // Type 0 stops at a cell of 13 or lower with a particle;
                                        // otherwise it moves by extra, whose size grows by 1 per
                                        // frame up to 8, and by speed.
                                        if (tiles[column + (row << 5)] <= 13)
                                        {
                                            actor.active = true;
                                            particles.add(new Effect(actor.posX, actor.posY, (byte)2, 0));
                                        }
                                        actor.posX += actor.extra;
                                        if (actor.extra > 0 && actor.extra < 8)
                                            actor.extra++;
                                        else if (actor.extra < 0 && actor.extra > -8)
                                            actor.extra--;
                                        actor.posY += actor.speed;
                                        break;

                                    case 1: // '\001'
                                        // Type 1 steps its frame by 12 every 12 frames. After
                                        // passing 24 it becomes a type 2 area of 64x32, moved 32
                                        // left and 24 up, that lasts 4 frames and is never drawn.
                                        if (actor.life == 1)
                                        {
                                            actor.life = 12;
                                            actor.offsetX += 12;
                                            if (actor.offsetX > 24)
                                            {
                                                actor.offsetX = -200;
                                                actor.offsetY = -200;
                                                actor.width = 64;
                                                actor.height = 32;
                                                actor.posX -= 32;
                                                actor.posY -= 24;
                                                actor.life = 4;
                                                actor.type = 2;
                                                actor.owner = 1;
                                            }
                                        }
                                        // It falls 2 px a frame while the cell below is above 13;
                                        // otherwise it sits on top of its own row, so row 5 gives
                                        // ((5+1)<<4)-16 = 80.
                                        if (tiles[column + ((row + 1) << 5)] > 13)
                                            actor.posY += 2;
                                        else
                                            actor.posY = ((row + 1) << 4) - 16;
                                        break;

                                    case 3: // '\003'
                                        // Type 3 moves vertically by speed and stops at a cell of
                                        // 13 or lower once it is more than 4 px into it.
                                        if (tiles[column + (row << 5)] <= 13 && actor.posY % 16 > 4)
                                        {
                                            particles.add(new Effect(actor.posX, actor.posY, (byte)0, 0));
                                            actor.active = true;
                                        }
                                        actor.posY += actor.speed;
                                        break;

                                    case 4: // '\004'
                                        // Type 4 moves sideways by extra and stops at a cell of 13
                                        // or lower with a particle.
                                        if (tiles[column + (row << 5)] <= 13)
                                        {
                                            particles.add(new Effect(actor.posX, actor.posY, (byte)2, 0));
                                            actor.active = true;
                                        }
                                        actor.posX += actor.extra;
                                        break;
                                }
                            else
                                actor.active = true;
                        } else
                        {
                            actor.active = true;
                        }
                    }
                    // Only the first ball hit is handled, checked in the order 2, 0, 1. Ball 2
                    // respawns if a falling actor hits it with travel 0, a sideways one hits it
                    // with travel 1, or one moving the way it faces hits it; otherwise the actor
                    // breaks on ball 2.
                    if (actor.collides(balls[2].posX, balls[2].posY, 24, 24, 1))
                    {
                        if (actor.speed > 0 && balls[2].travel == 0)
                            balls[2].respawn();
                        else
                        if (actor.extra != 0 && balls[2].travel == 1)
                            balls[2].respawn();
                        else
                        if (actor.extra > 0 && balls[2].facing > 0)
                            balls[2].respawn();
                        else
                        if (actor.extra < 0 && balls[2].facing < 0)
                            balls[2].respawn();
                        else
                        {
                            actor.active = true;
                            particles.add(new Effect(actor.posX, actor.posY, (byte)0, 0));
                        }
                    } else
                    if (actor.collides(balls[0].posX, balls[0].posY, 24, 24, 1))
                        balls[0].respawn();
                    else
                    if (actor.collides(balls[1].posX, balls[1].posY, 24, 24, 1))
                        balls[1].respawn();
                    int l37 = objects.count;
                    while (--l37 >= 0) //then against all objects
                    {
                        Monster objectTarget = (Monster)objects.get(l37);
                        // Every object the actor overlaps gets onHit. A true return consumes
                        // the actor, unless it is a type-2 blast, which lasts its full 4 frames.
                        if (objectTarget != null &&
                                actor.collides(objectTarget.pixelX, objectTarget.pixelY, objectTarget.width, objectTarget.height, 0) &&
                                objectTarget.onHit(actor.extra, actor.type) &&
                                actor.type != 2)
                            actor.active = true;
                    }
                    // Marked actors are removed without drawing. Type 2 areas are never drawn, and
                    // the rest come from sheet 8 with offsetX and offsetY as the source position.
                    if (actor.active)
                        effects.remove(k34);
                    else
                    if (actor.type != 2) //not hidden
                    {
                        int screenX = actor.posX - pixelX;
                        int screenY = actor.posY - pixelY;
                        graphics.setClip(screenX, screenY, actor.width, actor.height);
                        graphics.drawImage(spriteImages[8], screenX - actor.offsetX, screenY - actor.offsetY, 20);
                    }
                }

                //Particles - update and display
                int i38 = particles.count;
                // A particle takes a step each time speed counts down to 0: speed reloads from
                // delay and offset grows by size. Each kind ends past its own offset, except 5, 7,
                // 9 and 11, which end at their first step.
                while (--i38 >= 0)
                {
                    Effect particle = (Effect)particles.get(i38);
                    if (particle == null)
                        continue;
                    if (!busy)
                    {
                        //for updating
                        particle.speed--;
                        if (particle.speed == 0)
                        {
                            particle.speed = particle.delay;
                            particle.offset += particle.size;
                            switch (particle.kind)
                            {
                                case 0:
                                    if (particle.offset > 20)
                                        particle.done = true;
                                    break;
                                case 1:
                                    if (particle.offset > 64)
                                        particle.done = true;
                                    break;
                                case 2:
                                    if (particle.offset > 40)
                                        particle.done = true;
                                    break;
                                case 3:
                                    if (particle.offset > 32)
                                        particle.done = true;
                                    break;
                                case 4:
                                    // Kind 4 grows 4 px taller and 4 px higher per step until
                                    // height 20, then sets speed 64 to hold. The following step
                                    // ends it, unless delay is also 64. From height 0 that is 4,
                                    // 8, 12, 16, 20.
                                    if (particle.hitHeight < 20)
                                    {
                                        particle.hitHeight += 4;
                                        particle.pixelY -= 4;
                                        if (particle.hitHeight >= 20)
                                        {
                                            particle.pixelY -= particle.hitHeight - 20;
                                            particle.hitHeight -= particle.hitHeight - 20;
                                            particle.speed = 64;
                                        }
                                    }
                                    if (particle.hitHeight >= 20 && particle.speed != 64)
                                        particle.done = true;
                                    break;
                                case 5:
                                    particle.done = true;
                                    break;
                                case 6:
                                    if (particle.offset > 32) //spread to neighbouring tiles of value 13
                                        if (tiles[particle.tileX + ((particle.tileY - 1) << 5)] == 13)
                                            particles.add(new Effect(particle.tileX, particle.tileY - 1, (byte)6, 0));
                                        else if (tiles[particle.tileX + ((particle.tileY + 1) << 5)] == 13)
                                            particles.add(new Effect(particle.tileX, particle.tileY + 1, (byte)6, 0));
                                        else if (tiles[particle.tileX + 1 + (particle.tileY << 5)] == 13)
                                            particles.add(new Effect(particle.tileX + 1, particle.tileY, (byte)6, 0));
                                        else if (tiles[particle.tileX - 1 + (particle.tileY << 5)] == 13)
                                            particles.add(new Effect(particle.tileX - 1, particle.tileY, (byte)6, 0));
                                    if (particle.offset > 64)
                                        particle.done = true;
                                    break;
                                case 7:
                                    particle.done = true;
                                    break;
                                case 8:
                                    if (particle.offset > 48)
                                        particle.done = true;
                                    break;
                                case 9:
                                    particle.done = true;
                                    break;
                                case 10:
                                    if (particle.offset > 76)
                                        particle.done = true;
                                    break;
                                case 11:
                                    particle.done = true;
                                // fall through

                                default:
                                    break;
                            }
                        }
                        // Kind 11 sways: timer moves by velocity between -3 and 3 and turns once
                        // past 2 either way. Every kind then moves each frame by timer
                        // horizontally and flag vertically.
                        if (particle.kind == 11)
                        {
                            particle.timer += particle.velocity;
                            if (particle.timer < -2 && particle.velocity < 0)
                                particle.velocity = 1;
                            else
                            if (particle.timer > 2 && particle.velocity > 0)
                                particle.velocity = -1;
                        }
                        particle.pixelX += particle.timer;
                        particle.pixelY += particle.flag;
                    } //end not busy IF TEST
                    //on to display
                    if (particle.done)
                    {
                        // A finished particle is removed at once and not drawn; the rest are drawn
                        // from sheet layer, with offset and frame as the source position, when
                        // vertically on screen.
                        particles.remove(i38); //remove individual particle
                        continue;
                    }
                    int j4 = particle.pixelX - pixelX;
                    int l7;
                    if ((l7 = particle.pixelY - pixelY) >= -24 && l7 < screenHeight)
                    {
                        graphics.setClip(j4, l7, particle.hitWidth, particle.hitHeight);
                        graphics.drawImage(spriteImages[particle.layer],
                                j4 - particle.offset,
                                l7 - particle.frame, 20);
                    }
                    //end of display individual
                }
                //END PARTICLES
            }
            catch (Exception ex)
            {
                // An exception anywhere in the world pass is printed, and the frame goes on to
                // draw the status frame and any panel.
                System.out.println(ex);
            }

            //END MAIN GAME DISPLAY SECTION
            //MENU ITEMS VISIBLE ALWAYS
            // The status frame and the three ball icons always show. The selected ball's icon is
            // taken 20 px further left in its sheet.
            graphics.setClip(4, 2, 48, 37);
            graphics.drawImage(spriteImages[16], 4, 2, 20);
            graphics.setClip(6, 15 + 2, 20, 19);
            if (selected == 0)
                graphics.drawImage(spriteImages[4], -90, -23, 20);
            else
                graphics.drawImage(spriteImages[4], -110, -23, 20);
            graphics.setClip(19, 2 + 2, 20, 19);
            if (selected == 1)
                graphics.drawImage(spriteImages[5], -77, -36, 20);
            else
                graphics.drawImage(spriteImages[5], -97, -36, 20);
            graphics.setClip(30, 15 + 2, 20, 19);
            if (selected == 2)
                graphics.drawImage(spriteImages[6], -66, -23, 20);
            else
                graphics.drawImage(spriteImages[6], -86, -23, 20);
            //power up icons of the selected ball
            int iconX = 28;
            // Power-up icons of the selected ball are laid left to right from x 28, 16 px each.
            // ready, wallHit and active read source x 0, 16 and 32 of sheet 8 at source y 20.
            if (selectedBall.ready)
            {
                graphics.setClip(iconX, 26, 16, 16);
                graphics.drawImage(spriteImages[8], iconX, 6, 20);
                iconX += 16;
            }
            if (selectedBall.wallHit)
            {
                graphics.setClip(iconX, 26, 16, 16);
                graphics.drawImage(spriteImages[8], iconX - 16, 6, 20);
                iconX += 16;
            }
            if (selectedBall.active)
            {
                graphics.setClip(iconX, 26, 16, 16);
                graphics.drawImage(spriteImages[8], iconX - 32, 6, 20);
            }
            // While busy, the dialog panel is drawn over the game unless transOut is running. The
            // 'more' mark shows for ordinary lines and the soft-key labels for questions.
            if (busy && !transOut)
            {
                drawPanel(!dialogMode, dialogMode);
                if (panelSettled)
                {
                    graphics.setColor(255,255,255);
                    // Text starts 4 px inside the panel; textEnd shows whether a further page
                    // exists.
                    textEnd = drawWrappedText(
                            panelRect[4] + 4, panelRect[5] + 4, 0, panelRect[6] - 8,
                            panelRect[7] - 12, choice);
                }
                if (panelSettled)
                {
                    if (dialogMode)
                    {
                        // A question closes on either soft key. Its Released flag keeps that same
                        // press from opening the pause menu on the next frame.
                        if (softLeftDown)
                        {
                            softLeftReleased = true;
                            dialogMode = false;
                            busy = false;
                        }
                        if (softRightDown)
                        {
                            softRightReleased = true;
                            dialogMode = false;
                            busy = false;
                        }
                    } else
                    if (keyFire && !fireLatched)
                    {
                        // Fire shows the next page. After the last page it opens the next /rpg
                        // line for an auto-advancing dialog, or otherwise closes the dialog.
                        fireLatched = true;
                        if (textEnd >= 0) //continue with the rest of the text
                            choice = textEnd;
                        else if (autoAdvance) //fire for auto advance
                        {
                            choiceIndex++;
                            showDialog(choiceIndex);
                        } else //fire to exit if chat over and don't advance
                            busy = false;
                    }
                }
            } //end busy
            // The transition covers the screen with 32 px cells of frameImage shifted left by
            // transOffset. The first step comes after 4 frames and the next every 3 frames;
            // transOut goes 96, 64, 32, 0 and ends at -32, while transIn ends when it passes 96.
            if (transOut || transIn)
            {
                int i5 = (screenWidth >> 5) + 1;
                while (--i5 >= 0)
                {
                    int j6 = (screenHeight >> 5) + 1;
                    while (--j6 >= 0)
                    {
                        graphics.setClip(i5 << 5, j6 << 5, 32, 32);
                        graphics.drawImage(frameImage, (i5 << 5) - transOffset, j6 << 5, 20);
                    }
                }
                if (transDelay > 0)
                    transDelay--;
                else
                {
                    transDelay = 2;
                    if (transOut)
                    {
                        transOffset -= 32;
                        if (transOffset < 0)
                            transOut = false;
                    }
                    if (transIn)
                    {
                        transOffset += 32;
                        if (transOffset > 96)
                        {
                            transIn = false;
                            if (transPending)
                            {
                                // A finished transIn with transPending advances the level. Past
                                // level 7 the world advances and needLoad is set; past world 3 the
                                // end screen (state 9) follows with world reset to 1. The
                                // resulting world and level are saved either way.
                                playSound(3);
                                level++;
                                state = 3;
                                if (level > 7)
                                {
                                    level = 0;
                                    world++;
                                    if (world > 3)
                                    {
                                        world = 1;
                                        inGame = false;
                                        state = 9;
                                        spriteImages[0] = resources.loadImage("/end");
                                        loadStep = 0;
                                        sliderValue = 0;
                                        sliderPos = 0;

                                        // Places the end screen's text panel before state 9 first
                                        // draws.
                                        drawPanel(4, 4, screenWidth - 8, 64, 0);
                                    }
                                    needLoad = true;
                                }
                                savedWorld = world;
                                savedLevel = level;
                                saveProgress();
                            }
                        }
                    }
                }
            }
            return;
        } //end state 4
        // Screens other than play; each case draws and handles its own keys.
        switch (state)
        {
            default:
                break;

            case 0: // splash screen and initial loading
                // The screen size is read on every splash frame; startGame has also read it.
                screenWidth = getWidth();
                screenHeight = getHeight();
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0, 0, 0);
                try
                {
                    // The logo is reloaded each frame and drawn 50 px left of and 22 px above the
                    // screen centre; a missing image is ignored.
                    Image c = Image.createImage("/lg");
                    graphics.drawImage(c, (screenWidth >> 1) - 50, (screenHeight >> 1) - 22, 20);
                }
                catch(IOException ioe){}
                // After 2 s, judged by run's frameEnd, the shared objects and first images are
                // created in one frame, and the sound prompt follows.
                if (frameEnd - startTime > 2000L)
                {
                    autoAdvance = false;
                    loadStep = 0;
                    // loadTotal 5 makes state 7 run six frames, loadStep 0 to 5, though only steps
                    // 0 to 3 load sheets.
                    loadTotal = 5;
                    balls = new Hero[4];
                    balls[0] = new Hero();
                    balls[1] = new Hero();
                    balls[2] = new Hero();
                    balls[3] = new Hero();
                    spriteImages = new Image[17];
                    tileImages = new Image[24];
                    titleImage = resources.loadImage("/tit");
                    numberImage = resources.loadImage("/nrs");
                    spriteImages[13] = resources.loadImage("/brdr");
                    frameImage = resources.loadImage("/fr");
                    tiles = new int[1024];
                    colorTable = new int[364];
                    colorR = 100;
                    colorG = 220;
                    colorB = 255;
                    // Fills 100 triples downward from index 300. Entry 100 (index 300) gets 100,
                    // 220, 255 and entry 99 gets 97, 217, 252; each channel stops at 0.
                    for (int j25 = 100; j25 > 0; j25--)
                    {
                        colorTable[j25 * 3] = colorR;
                        colorTable[j25 * 3 + 1] = colorG;
                        colorTable[j25 * 3 + 2] = colorB;
                        if (colorB > 3)
                            colorB -= 3;
                        else
                            colorB = 0;
                        if (colorG > 3)
                            colorG -= 3;
                        else
                            colorG = 0;
                        if (colorR > 3)
                            colorR -= 3;
                        else
                            colorR = 0;
                    }
                    keyHeld = new boolean[10];
                    keyHeldPrev = new boolean[10];
                    for (int k25 = 9; k25 >= 0; k25--)
                    {
                        keyHeld[k25] = false;
                        keyHeldPrev[k25] = false;
                    }
                    sound = new MidiPlayer();
                    font = Font.getDefaultFont();
                    effects = new ObjectList();
                    objects = new ObjectList();
                    particles = new ObjectList();
                    //load texts
                    for (int k28 = 1; k28 < 15; k28++)
                        texts[k28] = new StringBuffer(readText("/loc", k28));
                    //loading screen
                    drawPanel(0, screenHeight - 48, screenWidth, 32, 0);
                    // Texts 1 to 14 of /loc are now read, and the panel rect is set along the
                    // bottom, where the sound prompt draws it.
                    state = 1;
                    return;
                }
                break;

            case 1: // '\001'Start Menu stats and Sound Toggle
                int i9 = screenWidth >> 1;
                // Redraws only while the panel is moving or on request: the title, the panel with
                // soft-key labels, and text 12 from sliderPos.
                if (!panelSettled || redraw)
                {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    clearScreen();
                    graphics.drawImage(titleImage, i9 - 64, 0, 20);
                    drawPanel(false, true);
                    if (panelSettled)
                    {
                        graphics.setColor(255,255,255);
                        sliderPos = drawWrappedText(panelRect[4] + 2, panelRect[5] + 2, 12, panelRect[4] + panelRect[6] - 4, panelRect[5] + panelRect[7] - 4, sliderPos);
                    }
                    redraw = false;
                }
                // The left soft key turns sound on and the right turns it off; either one goes on
                // to loading.
                if (softLeftDown)
                {
                    soundOn = true;
                    state = 7;
                }
                if (softRightDown)
                {
                    soundOn = false;
                    state = 7;
                }
                break;

            case 2: // '\002'Pause Menu
                int j12 = screenWidth >> 1;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // Drawn once per redraw. The highlight bar sits at 68 + font height times
                // menuIndex, followed by the rows: text 1, text 2, text 4 (sound on) or 5 (off),
                // and text 3.
                if (redraw)
                {
                    clearScreen();
                    graphics.drawImage(titleImage, j12 - 64, 0, 20);
                    drawPanel(false, false);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    int k12 = (screenWidth >> 1) - 58;
                    int l13 = 64 + 4 + font.getHeight() * menuIndex;
                    graphics.setColor(255, 64, 0);
                    graphics.fillRect(k12, l13, 115, font.getHeight());
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(k12, l13, 115, font.getHeight());
                    graphics.setColor(255, 255, 255);
                    textX = 8;
                    drawCentered(texts[1].toString(), -1, 64 + 4);
                    textX += 8;
                    drawCentered(texts[2].toString(), -1, (64 + 4) + font.getHeight());
                    textX += 8;
                    if (soundOn)
                        drawCentered(texts[4].toString(), -1, (64 + 4) + font.getHeight() +
                                font.getHeight());
                    else
                        drawCentered(texts[5].toString(), -1, ((64 + 4) + font.getHeight()) +
                                font.getHeight());
                    textX += 8;
                    drawCentered(texts[3].toString(), -1, (64 + 4) + (font.getHeight() << 1) +
                            font.getHeight());
                    textX += 8;
                    redraw = false;
                } //end redrawing main menu
                // tick counts down and reloads at 400 while the menu shows; nothing else on this
                // screen reads it.
                if (tick > 0)
                    tick--;
                else
                    tick = 400;
                // Up and down move the highlight once per press, kept within 0 to menuCount, and
                // request a redraw.
                if (keyUp && !keyUpEdge)
                {
                    keyUpEdge = true;
                    menuIndex--;
                    if (menuIndex < 0)
                        menuIndex = 0;
                    redraw = true;
                } else if (!keyUp)
                    keyUpEdge = false;
                if (keyDown && !keyDownEdge)
                {
                    keyDownEdge = true;
                    menuIndex++;
                    if (menuIndex > menuCount)
                        menuIndex = menuCount;
                    redraw = true;
                } else if (!keyDown)
                    keyDownEdge = false;
                if (keyFire && !fireLatched)
                {
                    fireLatched = true;
                    // Row 0 starts or resumes play, row 1 opens help, row 2 toggles sound and
                    // saves, and row 3 saves and exits.
                    switch (menuIndex)
                    {
                        case 0: // '\0'
                            // A new game gives the four Heroes kinds 1 to 4 and sets world 1,
                            // level 0. If the save is past that start, state 8 asks whether to
                            // continue first.
                            if (!inGame) //from menu
                            {
                                world = 1;
                                level = 0;
                                state = 3;
                                needLoad = true;
                                balls[0].setKind(1);
                                balls[1].setKind(2);
                                balls[2].setKind(3);
                                balls[3].setKind(4);

                                state = 3;
                                if (savedLevel > 0 || savedWorld > 1)
                                {
                                    drawPanel(0, screenHeight - 48, screenWidth, 32, 0);
                                    redraw = true;
                                    sliderPos = 0;
                                    state = 8;
                                } else
                                {
                                    state = 3;
                                }
                            } else
                            {
                                // Resuming returns straight to play with the current level and
                                // objects.
                                textX = 0;
                                state = 4;
                            }
                            redraw = true;
                            return;

                        case 1: // '\001'
                            // Help shows texts[10] from its first character in a tall panel.
                            sliderValue = 0;
                            sliderMax = 10;
                            drawPanel(4, (screenHeight >> 1) - 64, screenWidth - 8, 128, 0);
                            state = 5;
                            redraw = true;
                            return;

                        case 2: // '\002'
                            // Turning sound off also stops the player.
                            soundOn = !soundOn;
                            if (!soundOn)
                                sound.stop();
                            redraw = true;
                            saveProgress();
                            return;

                        case 3: // '\003'
                            // Progress is saved, then destroyApp is called before notifyDestroyed.
                            saveProgress();
                            midlet.destroyApp(true);
                            midlet.notifyDestroyed();
                            break;

                        default:
                            break;
                    }
                    return;
                }
                break;

            case 3: // '\003'in-game screen clear and level load
                // All object lists are emptied. Monsters come back from the map's markers as the
                // new map scrolls into view.
                clearObjects();
                System.gc();
                inGame = true;
                busy = false;
                if (needLoad)
                {
                    int l17 = 0;
                    // The three strips /t<world>1 to /t<world>3 give 8 tiles of 16x16 each, copied
                    // into tileImages 0 to 23; world 2's strip 3 fills 16 to 23. The mutable
                    // images are created once and drawn over on later loads.
                    for (int i18 = 1; i18 < 4; i18++)
                    {
                        spriteImages[0] = resources.loadImage(new StringBuffer().append("/t").append(world).append("").append(i18).toString());
                        for (int k18 = 0; k18 < 8; k18++)
                        {
                            if (tileImages[l17] == null)
                                tileImages[l17] = Image.createImage(16, 16);
                            tileImages[l17].getGraphics().drawImage(spriteImages[0], -(k18 << 4), 0, 20);
                            l17++;
                        }
                    }
                    // Sheet 0 only held the strip being cut. Sheet 3 is the world's fourth strip,
                    // used for map values 25 to 32.
                    spriteImages[0] = null;
                    spriteImages[3] = resources.loadImage(new StringBuffer().append("/t").append(world).append("4").toString());
                    bgImage = resources.loadImage(new StringBuffer().append("/p").append(world).toString());
                }
                // loadMap runs on every entry, so a restart restores the level's markers and ball
                // start positions even when the images are kept.
                loadMap();
                state = 4;
                needLoad = false;
                camTileX = 0;
                camTileY = 0;
                viewTilesW = (screenWidth + 16 >> 4) + 1;
                viewTilesH = (screenHeight + 16 >> 4) + 1;
                // This is 512 minus half the screen minus twice the pixels past whole tiles, and
                // when the size is a multiple of 16, minus that result & 15. A width of 176 gives
                // 424, and 424 & 15 = 8, so 416.
                scrollLimitX = 512 - (screenWidth >> 1) - (((screenWidth - ((screenWidth >> 4) << 4)) << 1));
                if ((screenWidth & 0xf) == 0)
                    scrollLimitX -= 512 - (screenWidth >> 1) & 0xf;
                scrollLimitY = 512 - (screenHeight >> 1) - (((screenHeight - ((screenHeight >> 4) << 4)) << 1));
                if ((screenHeight & 0xf) == 0)
                    scrollLimitY -= 512 - (screenHeight >> 1) & 0xf;
                // Every level starts with ball 1 under control and is revealed by transOut from
                // 96.
                selected = 1;
                selectedBall = balls[selected]; //CHANGE START CHAR
                highlightTimer = 16;
                switchDelay = 0;
                scrollX = -(selectedBall.posX & 0xf);
                scrollY = -(selectedBall.posY & 0xf);
                redraw = true;
                // Progress is saved at each level start, including a restart.
                saveProgress();
                transOut = true;
                transOffset = 96;
                transDelay = 3;
                transPending = false;
                return;

            // Help screen: each fire shows the next page of texts[sliderMax], and after the last
            // page the pause menu returns.
            case 5: // '\005'
                if (redraw)
                {
                    int l20 = (screenHeight >> 1) - 60;
                    drawPanel(true, false);
                    graphics.setColor(255, 255, 255);
                    // The text runs from x 36 to screenWidth - 8 and from (screenHeight>>1) - 60
                    // downward within 112 px plus 4.
                    sliderValue = drawWrappedText(36, l20, sliderMax, screenWidth - 44, 112, sliderValue);
                    redraw = false;
                }
                if (keyFire && !fireLatched)
                {
                    fireLatched = true;
                    if (sliderValue >= 0) //fire
                        redraw = true;
                    else
                    {
                        sliderValue = 0;
                        showPauseMenu();
                    }
                    return;
                }
                break;

            // Loading screen: each frame loads up to three sheets while a 64 px bar under the
            // caption grows.
            case 7: // '\007'
                graphics.setClip(0, 0, screenWidth, screenHeight);
                clearScreen();
                int i13 = (screenWidth >> 1) - 32;
                int l15 = screenHeight - 18;
                graphics.drawImage(titleImage, (screenWidth >> 1) - 64, 0, 20);
                graphics.setColor(255, 255, 255);
                drawCentered(texts[13].toString(), -1, 100);
                int i19 = 0;
                try
                {
                    // With loadTotal 5 the inner term is loadStep*20. Step 1 gives 20, 100/20 = 5
                    // and 64/5 = 12 px; step 2 gives 32 px; steps 3 to 5 give 64. Step 0 divides
                    // by zero, and the catch leaves 0.
                    i19 = 64 / (100 / (loadStep * 1000 / (loadTotal * 10)));
                }
                catch (Exception exception1)
                {
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 128, 0);
                graphics.fillRect(i13, l15 + 1, i19, 3);
                graphics.setColor(215, 78, 0);
                graphics.fillRect(i13, l15 + 1 + 2, i19, 3);
                graphics.setColor(0, 0, 0);
                graphics.drawRect(i13, l15, 64, 6);
                switch (loadStep)
                {
                    default:
                        break;

                    case 0: // '\0'
                        spriteImages[4] = resources.loadImage("/black");
                        spriteImages[5] = resources.loadImage("/yellow");
                        spriteImages[6] = resources.loadImage("/purple");
                        break;

                    case 1: // '\001'
                        spriteImages[7] = resources.loadImage("/fx");
                        spriteImages[8] = resources.loadImage("/a01");
                        spriteImages[9] = resources.loadImage("/a02");
                        break;

                    case 2: // '\002'
                        spriteImages[10] = resources.loadImage("/a03");
                        spriteImages[11] = resources.loadImage("/a04");
                        spriteImages[12] = resources.loadImage("/a05");
                        break;

                    case 3: // '\003'
                        spriteImages[14] = resources.loadImage("/mnu");
                        spriteImages[15] = resources.loadImage("/a06");
                        spriteImages[16] = resources.loadImage("/stats");
                        break;
                }
                // After step 5 the pause menu opens, with fire latched if it is still held so it
                // does not pick a row.
                if (++loadStep > loadTotal)
                {
                    sliderPos = 0;
                    redraw = true;
                    if (keyFire)
                        fireLatched = true;
                    else
                        fireLatched = false;
                    showPauseMenu();
                    return;
                }
                break;

            case 8: // '\b'
                // Continue prompt with text 11. The left soft key loads the saved world and level,
                // with a world above 3 restarting at world 1 level 0; the right starts over. Both
                // keys act only once the panel is settled.
                if (!panelSettled || redraw)
                {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    clearScreen();
                    i9 = screenWidth >> 1;
                    graphics.drawImage(titleImage, i9 - 64, 0, 20);
                    drawPanel(false, true);
                    if (panelSettled)
                    {
                        graphics.setColor(255,255,255);
                        drawWrappedText(panelRect[4] + 2, panelRect[5] + 2, 11, panelRect[4] + panelRect[6] - 4, panelRect[5] + panelRect[7] - 4, sliderPos);
                    }
                    redraw = false;
                }
                if (panelSettled && softLeftDown)
                {
                    level = savedLevel;
                    world = savedWorld;
                    if (world > 3)
                    {
                        world = 1;
                        level = 0;
                    }
                    state = 3;
                    // The Released flags keep the held soft key from opening the pause menu once
                    // play starts.
                    softLeftReleased = true;
                }
                if (panelSettled && softRightDown)
                {
                    level = 0;
                    world = 1;
                    state = 3;
                    softRightReleased = true;
                    return;
                }
                break;

            // End screen: the /end image with text 14 shown in pages. Fire moves through the
            // pages, one further press shows the image alone, and the press after that opens the
            // pause menu.
            case 9: // '\t'
                if(redraw)
                {
                    System.out.println("endscreen");
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(23,37,53);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    int l19 = (screenWidth >> 1) - 63;
                    int i21 = (screenHeight >> 1) - 62;
                    graphics.drawImage(spriteImages[0], l19, i21, 20);
                    if (sliderValue > -1)
                    {
                        drawPanel(sliderValue >= 0, false);
                        if (panelSettled)
                        {
                            graphics.setColor(255,255,255);
                            sliderValue = drawWrappedText(panelRect[4] + 4, panelRect[5] + 2, 14, panelRect[6] - 8, panelRect[7] - 12, sliderPos);
                        }
                    }

                    redraw = false;
                } //end redraw

                if (keyFire && !fireLatched)
                {
                    fireLatched = true;
                    sliderPos = sliderValue;
                    redraw = true;
                    if (sliderPos > -1)
                       redraw = true;
                    else if (loadStep == 0)
                    {
                        loadStep = 1;
                    }
                    else
                    {
                        redraw=true;
                        showPauseMenu();
                        return;
                    }
                }

                break;
        } //end switch
    }

    /**
     * Reads or creates the two-int save record, then starts the frame thread; later calls leave
     * the existing thread alone.
     */
    final synchronized void startGame()
    {
        screenWidth = getWidth();
        screenHeight = getHeight();
        resources = new ImageLoader("/pal");
        // When no record loads, one is written with world 1, level 0. Any exception leaves
        // savedWorld and savedLevel as they were before it.
        SaveStore store = new SaveStore("triballs");
        try
        {
            if (store.load())
            {
                savedWorld = store.in.readInt();
                savedLevel = store.in.readInt();
            } else
            {
                //store a copy of savedWorld and savedLevel
                savedWorld = 1;
                savedLevel = 0;
                store.out.writeInt(savedWorld);
                store.out.writeInt(savedLevel);
                store.save();
            }
        } catch (Exception ex)
        {
        }
        // thread stays set after stopGame, so the loop is started only once per canvas.
        if (thread == null)
        {
            thread = new Thread(this);
            running = true;
            redraw = true;
            thread.start();
        }
    }

    /**
     * Frame loop: each pass paints through serviceRepaints, which returns only after paint has
     * run, then sleeps so a frame takes about 46 ms.
     */
    public final void run()
    {
        lastFpsTime = System.currentTimeMillis();
        while (running)
        {
            frameStart = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            frameEnd = System.currentTimeMillis();
            // fpsCounter counts frames within the current second and is reset each second.
            if (frameEnd - lastFpsTime > 1000L)
            {
                lastFpsTime = System.currentTimeMillis();
                fpsCounter = 0;
            } else
                fpsCounter++;
            int wait;
            // A 10 ms paint sleeps 46 - 10 = 36 ms; a paint of 44 ms or more still sleeps 2 ms.
            if (frameEnd - frameStart < 44L)
                wait = 46 - (int)(frameEnd - frameStart);
            else
                wait = 2;
            try
            {
                Thread.sleep(wait);
            }
            catch (InterruptedException interruptedexception)
            {
            }
        }
    }

    /**
     * Empties the object lists and ends run's loop after its current pass.
     */
    public static void stopGame()
    {
        clearObjects();
        System.gc(); //drop unwanted variables etc
        running = false;
    }

    /**
     * Only sets flags; paint acts on them on the next frame. Codes 48 to 57 are the digits '0' to
     * '9': 2, 4, 6 and 8 move, 1, 3, 7 and 9 move diagonally, 5 fires and 0 switches ball. 42
     * ('*') and 35 ('#') also act as the left and right soft keys.
     */
    protected final void keyPressed(int i)
{
    if (leftSoftKey != 0 && (i == leftSoftKey || i == 42))
        softLeftDown = true;

    if (rightSoftKey != 0 && (i == rightSoftKey || i == 35))
        softRightDown = true;
    //number keys
    if (i == 48)
        keyHeld[0] = true;
    if (i == 49)
    {
        keyLeft = true;
        keyUp = true;
        keyHeld[1] = true;
    }
    if (i == 50)
    {
        keyUp = true;
        keyHeld[2] = true;
    }
    if (i == 51)
    {
        keyRight = true;
        keyUp = true;
        keyHeld[3] = true;
    }
    if (i == 52)
    {
        keyLeft = true;
            keyHeld[4] = true;
    }
    if (i == 53)
    {
        keyFire = true;
        keyHeld[5] = true;
    }
    if (i == 54)
    {
        keyRight = true;
        keyHeld[6] = true;
    }
    if (i == 55)
    {
        keyLeft = true;
        keyDown = true;
                keyHeld[7] = true;
    }
    if (i == 56)
    {
        keyDown = true;
                keyHeld[8] = true;
    }
    if (i == 57)
    {
        keyRight = true;
        keyDown = true;
                keyHeld[9] = true;
    }
        //game actions for the direction keys
    switch (super.getGameAction(i))
    {
        // Game actions 1, 2, 5, 6 and 8 are the MIDP Canvas UP, LEFT, RIGHT, DOWN and FIRE values,
        // so the direction keys act like the digits.
        case 1: // '\001'
            keyUp = true;
            return;
        case 2: // '\002'
            keyLeft = true;
            return;
        case 5: // '\005'
            keyRight = true;
            return;
        case 6: // '\006'
            keyDown = true;
            return;
        case 8: // '\b'
            keyFire = true;
            return;
        default:
            break;
    }
    return;
  }

  /**
   * Releasing '*' during play opens the pause menu. Any release clears all soft-key flags. Each
   * digit clears its own held state and its directions, so releasing 1 also clears up while 2 may
   * still be held.
   */
  protected final void keyReleased(int i)
  {
    if (i == 42 && state == 4)
        showPauseMenu();
    softLeftDown = false;
    softLeftReleased = false;
    softRightDown = false;
    softRightReleased = false;

    if (i == 48)
    {
        keyHeld[0] = false;
        keyHeldPrev[0] = false;
    }
    if (i == 49)
    {
        keyLeft = false;
        keyUp = false;
        keyHeldPrev[1] = false;
        keyHeld[1] = false;
    }
    if (i == 50)
    {
        keyUp = false;
        keyHeldPrev[2] = false;
        keyHeld[2] = false;
    }
    if (i == 51)
    {
        keyRight = false;
        keyUp = false;
        keyHeldPrev[3] = false;
        keyHeld[3] = false;
    }
    if (i == 52)
    {
        keyLeft = false;
        keyHeldPrev[4] = false;
        keyHeld[4] = false;
    }
    if (i == 53)
    {
        // Releasing fire also unlatches it, so the next press can act.
        keyFire = false;
        fireLatched = false;
        keyHeldPrev[5] = false;
        keyHeld[5] = false;
    }
    if (i == 54)
    {
        keyRight = false;
        keyHeldPrev[6] = false;
        keyHeld[6] = false;
    }
    if (i == 55)
    {
        keyLeft = false;
        keyDown = false;
        keyHeldPrev[7] = false;
        keyHeld[7] = false;
    }
    if (i == 56)
    {
        keyDown = false;
        keyHeldPrev[8] = false;
        keyHeld[8] = false;
    }
    if (i == 57)
    {
        keyRight = false;
        keyDown = false;
        keyHeldPrev[9] = false;
        keyHeld[9] = false;
    }

    switch (super.getGameAction(i))
    {
        case 1: // '\001'
            keyUp = false;
            return;
        case 2: // '\002'
            keyLeft = false;
            return;
        case 5: // '\005'
            keyRight = false;
            return;
        case 6: // '\006'
            keyDown = false;
            return;
        case 8: // '\b'
            keyFire = false;
            fireLatched = false;
            return;
        default:
            break;
    }

    return;
  }

  public final void commandAction(Command command, Displayable displayable)
  {
  }

  protected final void hideNotify()
  {
  }

  protected final void showNotify()
  {
  }

  /**
   * Resuming during play opens the pause menu, and a fire key still down is latched so it does not
   * choose a row.
   */
  public final void resume()
  {
        redraw = true;
    if (state == 4)
    {
        showPauseMenu();
        if (keyFire)
            fireLatched = true;
    }
  }

  /**
   * Empties the three object lists used by play.
   */
  private static void clearObjects()
  {
    particles.clear();
    effects.clear();
    objects.clear();
    System.gc();
  }

  /**
   * Centres s horizontally on the screen; x is not used, and y is the top of the text.
   */
  private static void drawCentered(String s, int x, int y)
  {
    int j1 = font.stringWidth(s);
    int left = (screenWidth >> 1) - (j1 >> 1);
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.drawString(s, left, y, 20);
  }

  /**
   * Writes savedWorld and savedLevel as two ints to the save record; failures are ignored.
   */
  private static void saveProgress()
  {
    SaveStore store = new SaveStore("triballs");
    try
    {
        store.out.writeInt(savedWorld);
        store.out.writeInt(savedLevel);
        store.save();
    }
    catch (Exception ex) {}
  }

  /**
   * Enters the pause menu with four rows. The panel height is font height times 4 plus 8, at least
   * 64, so a 12 px font gives 56, which is raised to 64.
   */
  private void showPauseMenu()
  {
    System.gc();
    tick = 300;
    state = 2;
    System.gc();
    menuIndex = 0;
    menuCount = 3;
    int panelHeight = font.getHeight() * (menuCount + 1) + 8;
    if (panelHeight < 64)
            panelHeight = 64;
    drawPanel((screenWidth >> 1) - 62, 64, 124, panelHeight, 0);
    redraw = true;
  }

    /**
     * Does nothing while sound is off or a clip is playing. Otherwise it loads clip i (0 to 6),
     * waits until the player is idle and plays it; an unknown i loads nothing but still calls
     * play.
     */
    public final static void playSound(int i)
    {
        if (!soundOn || !sound.isIdle())
            return;
        switch (i)
        {
            case 0: // '\0'
                sound.load("/die", (byte)0);
                break;
            case 1: // '\001'
                sound.load("/speech", (byte)0);
                break;
            case 2: // '\002'
                sound.load("/switch", (byte)0);
                break;
            case 3: // '\003'
                sound.load("/next", (byte)0);
                break;
            case 4: // '\004'
                sound.load("/key", (byte)0);
                break;
            case 5: // '\005'
                sound.load("/dizzy", (byte)0);
                break;
            case 6: // '\006'
                sound.load("/mdie", (byte)0);
                break;
            default:
                break;
        }
        while (!sound.isIdle()) ;
        sound.play(1);
        return;
  }


  /**
   * Each word from startChar is drawn along the line, wrapping when it would pass x + w and
   * stopping when a line would pass the first y + 4 + h. A word that does not fit gives a result
   * one before its start; '%' gives the index after it.
   */
  private static int drawWrappedText(int x, int y, int stringIndex, int w, int h, int startChar)
  {
        //draws word-wrapped text with control codes ';' newline, '%' page end, '#n' icon
        //returns -1 when the text is finished, else the index to continue from
        int height = font.getHeight();
        int i = y + 4; //base of the bottom limit
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int i3 = x;
        int j3 = texts[stringIndex].length() - 1;
        char[] ac = new char[32];
        int k = startChar;
        int i1 = startChar;
        boolean flag = false;
        while (!flag)
        {
            // Scans to the next space, ';' (59) or '%' (37), stopping at the last index j3.
            for (; k < j3 && texts[stringIndex].charAt(k) != ' '
                    && texts[stringIndex].charAt(k) != 59 && texts[stringIndex].charAt(k) != 37;
                    k++);
            // A trailing space stays with its word, while ';' and '%' are left for the checks
            // below.
            if (texts[stringIndex].charAt(k) != 59 && texts[stringIndex].charAt(k) != 37
                    && k <= j3)
                k++;
            // ac receives the word, up to its 32 characters.
            texts[stringIndex].getChars(i1, k, ac, 0);
            if (ac[0] == '#') //print a 24x24 image
            {
                // The digit picks a 24x24 cell of sheet 14, four to a row: '#5' is column 1, row
                // 1. The icon is drawn just left of the current x.
                int k4 = ac[1] - 48; //subtract 0 char
                graphics.setClip(i3 - 24, y, 24, 24);
                graphics.drawImage(spriteImages[14],
                        (i3 - 24) - ((k4 & 3) * 24),
                        y - ((k4 >> 2) * 24), 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
            } else
            {
                // A word that would pass x + w starts the next line.
                if (i3 + font.charsWidth(ac, 0, k - i1) > x + w)
                {
                    y += height;
                    i3 = x;
                }
                // If the line would pass the bottom, the word is not drawn and is left for the
                // next call.
                if (y + height > i + h)
                {
                    k = i1 - 1;
                    flag = true;
                } else
                {
                    graphics.drawChars(ac, 0, k - i1, i3, y, 0x14);
                    i3 += font.charsWidth(ac, 0, k - i1);
                }
            }
            // ';' forces a line break and is skipped.
            if (k < j3 && texts[stringIndex].charAt(k) == ';')
            {
                i3 = x;
                y += height;
                if (k < j3)
                    k++;
            }
            // '%' ends the page after itself, so the next call starts past it.
            if (k < j3 && texts[stringIndex].charAt(k) == '%')
            {
               if (k < j3)
                    k++;
               flag = true;
            }
            // The loop stops at the bottom limit or at the end of the text.
            if (y + height > i + h || k >= j3)
                flag = true;
            i1 = k;
        }
        // -1 means the whole string has been shown.
        if (k >= j3)
            return -1;
        else
            return k;

  }

  /**
   * Fills the screen with the menu backdrop colour.
   */
  private static void clearScreen()
  {
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(24, 38, 54);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
  }

  private static void loadMap() //reads the 32 columns of the current level from the world map
  {
      int l = 0;
      int i1 = 0;
      // /m<world>.map holds rows of 256 bytes, and level picks 32 of those columns. Level 2 keeps
      // columns 64 to 95 of each row and writes them to row i1 of tiles.
      int k = (level << 5);
      int j = 0;
        try
        {
            String s = new String();
            InputStream inputstream = s.getClass().getResourceAsStream(new StringBuffer().append("/m").append(world).append(".map").toString());
            int l1;
        //i1 is what row is being read
        //k is the start column offset
        //l is current column read
        //j is current column written
            while ((l1 = inputstream.read()) >= 0)
            {
                if (l >= k && l < (k + 32))
                {
                    tiles[j + (i1 << 5)] = (byte)l1;
                    // Value 0 becomes 255, the empty value that drawing skips.
                    if (tiles[j + (i1 << 5)] == 0)
                        tiles[j + (i1 << 5)] = 255;
                    j++;
                    if (j == 32)
                        j = 0;
                }
                l++;
                if (l == 256)
                {
                    l = 0;
                    i1++;
                }
            }
            inputstream.close();
        }
        catch (IOException ioexception)
        {
            System.out.println(ioexception);
        }
        // Second pass over all 32x32 cells: zeros become 255 again, and the start markers 39, 40
        // and 41 place balls 0, 1 and 2 at their cell, which is then cleared.
        for (byte byte0 = 32; --byte0 >= 0;)
        {
            for (int j1 = 32; --j1 >= 0;)
            {
                if (tiles[j1 + (byte0 << 5)] == 0)
                    tiles[j1 + (byte0 << 5)] = 255; //space
                tileValue = tiles[j1 + (byte0<< 5)];
                if (tileValue == 39) //39 to 41 are the start positions of the three balls
                {
                    balls[0].spawn(j1, byte0);
                    tiles[j1 + (byte0<< 5)] = 255;
                }
                if (tileValue == 40)
                {
                    balls[1].spawn(j1, byte0);
                    tiles[j1 + (byte0<< 5)] = 255;
                }
                if (tileValue == 41)
                {
                    balls[2].spawn(j1, byte0);
                    tiles[j1 + (byte0<< 5)] = 255;
                }
            }
        }
        // tick restarts at 0 for each level.
        tick = 0;
  }

   private void showDialog(int i) //i is index in the dialogue text file
      {
        // Reads line i of /rpg into texts[0]. A leading '#n' moves focus to ball n-1 (n from 1 to
        // 3), or with 0 centres the panel near the top; without it the selected ball speaks.
        choiceIndex = i;
        texts[0] = null;
        texts[0] = new StringBuffer(readText("/rpg", i));
        // autoAdvance still holds the previous line's flag here, so a line reached by auto-advance
        // plays no speech sound.
        if (!autoAdvance)
            playSound(1);
        int k;
        if (texts[0].charAt(0) == '#')
        {
            //leading #n selects the speaking ball, 0 for none
            texts[0].deleteCharAt(0);
            k = texts[0].charAt(0) - 48;
            texts[0].deleteCharAt(0);
            if (k > 0)
            {
                selectedBall = balls[k - 1];
                //draw ball with flash for highlightTimer
                selected = k - 1;
                highlightTimer = 16;
                focusX = balls[k - 1].posX;
                focusY = balls[k - 1].posY;
            }
        } else
        {
            k = selected + 1;
        }
        // Paging restarts at character 0, and the camera moves to the speaker before the panel is
        // placed relative to it.
        choice = 0;
        textEnd = 0;
        updateCamera();
        //panel dimensions from length
        int panelWidth;
        int panelHeight;
        // Size by length: under 16 characters gives 72 px and two lines, under 32 gives 108 px and
        // three lines, and anything longer takes the screen width less 8 and three lines plus 8.
        if (texts[0].length() < 16)
        {
            panelWidth = 72;
            panelHeight = font.getHeight() << 1;
        } else if (texts[0].length() < 32)
        {
            panelWidth = 108;
            panelHeight = font.getHeight() * 3;
        } else
        {
            panelWidth = screenWidth - 4 - 4;
            panelHeight = (font.getHeight() * 3) + 8;
        }
        //panel position from camera
        int panelX;
        int panelY;
        switch(k)
        {
            case 0: // '\0'
                panelX = (screenWidth >> 1) - (panelWidth >> 1);
                panelY = 14;
                break;

            default:
                // A speaker's panel sits above the ball by its height plus 8 and is kept inside
                // the screen. drawPanel then uses k as the tint and points the arrow at
                // balls[k-1], which is selectedBall here.
                panelX = selectedBall.posX - pixelX;
                panelY = (selectedBall.posY - pixelY) - (panelHeight + 8);
                if(panelY<0)
                    panelY=0;
                else if(panelY+panelHeight>screenHeight)
                    panelY=screenHeight-panelHeight;
                if(panelX<0)
                    panelX=0;
                else if(panelX+panelWidth>screenWidth)
                    panelX=screenWidth-panelWidth;
                break;
        }
        drawPanel(panelX, panelY, panelWidth, panelHeight, k);


        busy = true;
        autoAdvance = false;
        // The '?' test runs before a trailing '$' is removed, so a line ending in '$' is never a
        // question.
        if (texts[0].charAt(texts[0].length() - 1) == '?')
            dialogMode = true;
        else
            dialogMode = false;
        if (texts[0].charAt(texts[0].length() - 1) == '$')
        {
            autoAdvance = true;
            texts[0].deleteCharAt(texts[0].length() - 1);
        }
        }

  /**
   * Places the panel rect at once and marks it settled; drawPanel(boolean, boolean) then draws
   * into this rect on each redraw.
   */
  private static void drawPanel(int destX, int destY, int destW, int destH, int destColor)
  {
    panelSettled = false;
    panelRect[4] = destX;
    panelRect[5] = destY;
    panelRect[6] = destW;
    panelRect[7] = destH;
    panelSettled = true;
    panelColor=destColor;
  }


  /**
   * Draws the panel in the current rect: gradient body, tiled border and corners from sheet 13,
   * then the arrow for a non-zero colour, the 'more' marker (showMore) and the soft-key labels
   * (showSoftKeys). While unsettled, it first eases toward the target rect, reversing and halving
   * velocity at each overshoot.
   */
  private static void drawPanel(boolean showMore, boolean showSoftKeys)
  {
    //INTERPOLATE FROM SRC TO DEST
    if (panelSettled == false)
    {
        // Horizontal easing moves x by the velocity and shrinks the width by twice that, which
        // keeps the centre fixed. Past the target the velocity reverses and halves.
        panelRect[4] += panelVelX; //apply velocity
        panelRect[6] -= panelVelX << 1; //then change differences as well
        if (panelRect[4] > panelRect[0] && panelVelX > 0)
        {
            if ((panelVelX = -panelVelX) < -1)
                panelVelX >>= 1;
        }
        else if (panelRect[4] < panelRect[0] && panelVelX < 0)
        {
            // Coming from below the target, the reversal adds 2 before halving, so -6 becomes 8
            // and then 4.
            if ((panelVelX = -(panelVelX - 2)) > 1)
                panelVelX >>= 1;
        }
        else if (panelRect[4] == panelRect[0] && panelVelX < 2 && panelVelX > -2)
            panelVelX = 0;
        panelRect[5] += panelVelY;
        panelRect[7] -= panelVelY << 1;
        if (panelRect[5] > panelRect[1] && panelVelY > 0)
        {
            // Vertically the velocity halves on reversal, and halves again if its size is still
            // above 1: 8 becomes -4, then -2.
            if ((panelVelY = -(panelVelY >> 1)) < -1)
                panelVelY >>= 1;
        }
        else if (panelRect[5] < panelRect[1] && panelVelY < 0)
        {
            if ((panelVelY = -(panelVelY >> 1)) > 1)
                panelVelY >>= 1;
        }
        else if (panelRect[5] == panelRect[1] && panelVelY < 2 && panelVelY > -2)
            panelVelY = 0;
        // The panel settles once both velocities reach 0.
        if (panelVelX == 0 && panelVelY == 0)
            panelSettled = true;
    }
    // The body is filled in 8 px bands from the bottom up. Each band's colour grows with k2 in the
    // panelColor tint, so the top band is the brightest.
    graphics.setClip(panelRect[4] + 2, panelRect[5] + 2, panelRect[6] - 4, panelRect[7] - 4);
    int y = panelRect[5] + panelRect[7] - 10;
    for (int k2 = ((panelRect[7] - 2) >> 3) + 1; --k2 >= 0;)
    {
    //solid panel gradient
    switch (panelColor)
    {
        default:
            break;

        case 0: // '\0'
            graphics.setColor(32 + (k2 << 1), 32 + (k2 << 1), 32 + (k2 << 3));
            break;

        case 1: // '\001'
            graphics.setColor(64 + (k2 << 3), 0 + (k2 << 1), 32 + (k2 << 1));
            break;

        case 2: // '\002'
            graphics.setColor(208 + (k2 << 2), 64 + (k2 << 3), 0 + (k2 << 2));
            break;

        case 3: // '\003'
            graphics.setColor(128 + (k2 << 1), (0 + (k2 << 1)), 132 + (k2 << 3));
            break;

        case 4: // '\004'
            graphics.setColor(0 + (k2 << 1), (132 + (k2 << 1)), 128 + (k2 << 3));
            break;
    }
        graphics.fillRect(panelRect[4] + 2, y - (k2 << 3), panelRect[6] - 4, 8);
        }
    //end fill
        int y2 = panelRect[5] + panelRect[7] - 4;
    // Top and bottom edges are 4 px strips of sheet 13 drawn every 8 px; the last one is clipped
    // to stop 6 px before the right edge.
    int x2 = panelRect[4] + 8;
    int j3;
    for (j3 = (panelRect[6] >> 3) - 1; --j3 >= 0;)
    {
        int k3 = 8;
        if (x2 + 8 > (panelRect[4] + panelRect[6]) - 6)
            k3 = (panelRect[4] + panelRect[6]) - (x2+6);
        graphics.setClip(x2, panelRect[5], k3, 4);
        graphics.drawImage(spriteImages[13], x2, panelRect[5], 20);
        graphics.setClip(x2, y2, k3, 4);
        graphics.drawImage(spriteImages[13], x2, y2, 20);
        x2 += 8;
    }

    // Left and right edges are 4 px columns of sheet 13 at source x 8, drawn every 8 px; the last
    // one is clipped 6 px above the bottom.
    x2 = (panelRect[4] + panelRect[6]) - 4;
    y2 = panelRect[5] + 8;
    j3 = (panelRect[7] >> 3) - 1;
    while (--j3 >= 0)
    {
        int i4 = 8;
        if (y2 + 8 > (panelRect[5] + panelRect[7]) - 6)
            i4 = (panelRect[5] + panelRect[7]) - (y2 + 6);
        graphics.setClip(panelRect[4], y2, 4, i4);
        graphics.drawImage(spriteImages[13], panelRect[4] - 8, y2, 20);
        graphics.setClip(x2, y2, 4, i4);
        graphics.drawImage(spriteImages[13], x2 - 8, y2, 20);
        y2 += 8;
    }
    // The four 8x8 corners come from sheet 13 at source x 12, 20, 28 and 36.
    graphics.setClip(panelRect[4], panelRect[5], 8, 8);
    graphics.drawImage(spriteImages[13], panelRect[4] - 12, panelRect[5], 20);
    graphics.setClip(panelRect[4] + panelRect[6] - 8, panelRect[5], 8, 8);
    graphics.drawImage(spriteImages[13], (panelRect[4] + panelRect[6]) - 28, panelRect[5], 20);
    graphics.setClip(panelRect[4], panelRect[5] + panelRect[7] - 8, 8, 8);
    graphics.drawImage(spriteImages[13], panelRect[4] - 28,
                (panelRect[5] + panelRect[7]) - 8, 20);
    graphics.setClip(panelRect[4] + panelRect[6] - 8, panelRect[5] + panelRect[7] - 8, 8, 8);
    graphics.drawImage(spriteImages[13], (panelRect[4] + panelRect[6]) - 44,
                (panelRect[5] + panelRect[7]) - 8, 20);
    if(panelColor != 0) //bottom arrow pointing at the speaking ball
    {
        // The arrow's x follows the speaking ball on screen, kept at least 16 px inside the
        // panel's left and moved to 26 px inside its right when it passes right - 16.
        int k4 = balls[panelColor-1].posX - pixelX;
        if (k4 > (panelRect[4] + panelRect[6]) - 16)
            k4 =(panelRect[4] + panelRect[6]) - 26;
        if (k4 < panelRect[4] + 16)
            k4 = panelRect[4] + 16;
        int l3 = panelRect[5] + panelRect[7] - 1;
        graphics.setClip(k4, l3, 6, 5);
        graphics.drawImage(spriteImages[13], k4, (l3 - 4),20);
    }
    // The 'more' mark is two 8x8 cells of sheet 13, at source x 44 and 52, stacked 14 and 22 px up
    // from the bottom-right corner.
    if (showMore)
    {
        int i5 = ((panelRect[4] + panelRect[6]) - 14);
        int j5 = ((panelRect[5] + panelRect[7]) - 14);
        graphics.setClip(i5, j5, 8, 8);
        graphics.drawImage(spriteImages[13], i5 - 44,j5,  20);
        j5 -= 8;
        graphics.setClip(i5, j5, 8, 8);
        graphics.drawImage(spriteImages[13], i5 - 52,j5,  20);
    }
        //soft key labels
    if(showSoftKeys)
    {
        // The soft-key labels come from numberImage: 16x8 from source (32, 10) on the left and
        // 13x8 from (48, 10) on the right, both 10 px above the panel bottom.
        int k4 = 10;
        int l3 = ((panelRect[5] + panelRect[7]) - k4);
        int i5 = (panelRect[4] + 6);
        graphics.setClip(i5, l3, 16, 8);
        graphics.drawImage(numberImage, i5 - 32,l3-10,  20);

        i5 = ((panelRect[4] + panelRect[6]) - 16);
        graphics.setClip(i5, l3, 13, 8);
        graphics.drawImage(numberImage, i5 - 48,l3-10,  20);
    }
  }

  /**
   * Centres the view on focus with whole tiles plus a sub-tile scroll. On a 128 px screen (10
   * tiles wide), focusX 200 gives camTileX 12 - 5 + 2 = 9, scrollX -8 and pixelX 152, so that
   * point is drawn at x 48.
   */
  private static void updateCamera()
  {
    camTileX = (focusX >> 4) - (viewTilesW >> 1) + 2;
    camTileY = (focusY >> 4) - (viewTilesH >> 1) + 1;
    // At the left or top the tile is held at 0 and scroll keeps its previous value. At the right,
    // camTileX is pinned to 32 - viewTilesW with a fixed scroll; the bottom uses 33 in the same
    // way.
    if (camTileX < 0)
        camTileX = 0;
    else if ((32 - camTileX) < viewTilesW)
    {
        camTileX = 32 - viewTilesW;
        scrollX = -16 + (screenWidth - ((screenWidth >> 4) << 4));
    } else
    {
        scrollX = -(focusX & 0xf);
    }
    if (camTileY < 0)
        camTileY = 0;
    else if ((33 - camTileY) < viewTilesH)
    {
        camTileY = 33 - viewTilesH;
        scrollY = -16 + (screenHeight - ((screenHeight >> 4) << 4));
    } else
    {
        scrollY = -(focusY & 0xf);
    }
    jitter = 0;
    // Jitter is 0 to 7: the shift pair clears the sign bit, so % 8 is never negative.
    if (shakeTimer > 0)
        jitter = ((random.nextInt() << 1) >>> 1) % 8;
    // Subtracting jitter here while the tile pass adds it keeps objects aligned with the shaking
    // tiles.
    pixelX = ((camTileX << 4) - scrollX) - jitter;
    pixelY = ((camTileY << 4) - scrollY) - jitter;
  }

  /**
   * Returns record i (counting from 1) of resource s. Records are separated by a newline or '|',
   * and carriage returns and NUL characters are dropped. For i = 3, the second separator starts
   * collecting and the third ends it.
   */
  private String readText(String s, int i)
  {
    StringBuffer stringbuffer = null;
    boolean flag = false;
    boolean flag1 = false;
    int j = 1;
    try
    {
        InputStream inputstream = getClass().getResourceAsStream(s);
        if (inputstream == null)
        {
                throw new Exception("File Does Not Exist");
        }
        InputStreamReader inputstreamreader;
            try
            {
                // The encoding names are tried in turn, ending with the platform default.
                inputstreamreader = new InputStreamReader(inputstream, "UTF8");
            }
            catch (Exception exception)
            {
                try
                {
                    inputstreamreader = new InputStreamReader(inputstream, "UTF-8");
                }
                catch (Exception exception2)
                {
                    try
                    {
                        inputstreamreader = new InputStreamReader(inputstream, "utf-8");
                    }
                    catch (Exception exception3)
                    {
                        try
                        {
                            inputstreamreader = new InputStreamReader(inputstream, "utf8");
                        }
                        catch (Exception exception4)
                        {
                            inputstreamreader = new InputStreamReader(inputstream);
                        }
                    }
                }
            }

        stringbuffer = new StringBuffer();
        // Record 1 is collected from the first character; otherwise collection begins after
        // separator i-1 of the original i.
        if(--i==0)
            flag1=true;
            int ch;
        while ((ch=inputstreamreader.read())>-1 && !flag)
        {
            char c = (char)ch;
            if(c != '\n' && ch != 124)
            {
                if(flag1)
                {
                    if(c != '\n')
                    {
                        if(ch != 124)
                        {
                            if(ch != 10)
                            {
                                if(ch != 13)
                                {
                                    if(ch != 0)
                                    {
                                        stringbuffer.append(c);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // A separator ends collection once it has started; otherwise it is counted in j
                // until the wanted record begins.
                if(flag1) flag=true;
                else if(j==i) flag1=true;
                j++;
            }
        }
        inputstreamreader.close();
    }
    catch (Exception exception1)
    {
        System.out.println(exception1);
    }
    return stringbuffer.toString();
  }

}
