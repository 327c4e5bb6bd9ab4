/**
 * Models one map object built from a tile position and a kind. Its constructor sets a hit box,
 * animation range and state for that kind and, for many kinds, rewrites cells of the shared
 * 32-wide TriballsCanvas.tiles grid. onHit is then called with a direction and a cause, and
 * depending on the kind it may activate, launch or toggle the object, spawn Effect or Actor
 * objects, play a sound or rewrite a row of tiles. updateOther applies the object to one ball of
 * TriballsCanvas.balls, either landing it on top or setting it climbing. Several fields are reused
 * by kind, so tileX, tileY, facing and targetY hold tile rows, pixel positions or other values
 * depending on the kind.
 */
public final class Monster {
    int pixelX, pixelY;
    int height, width;
    /**
     * Copied from height at the end of the constructor unless the kind set its own value; only
     * kind 15 does, with 32.
     */
    int yLimit;
    /**
     * In onHit's default branch, this counts the hits an inactive object takes before it launches:
     * each hit decrements it, and the launch happens once it drops below 1.
     */
    int delay;
    int dx, dy;
    int dir;
    int offsetX;
    int state;
    int count;
    boolean hit;
    boolean active;
    int kind;
    int phase;
    int ticks;
    int animStart;
    int animFrom;
    int animTo;
    int animOffset;
    int animFrames;
    /**
     * These start as the spawn tile, but kinds 6, 7, 8, 9, 16 and 18 overwrite one or both with
     * pixel values.
     */
    int tileX, tileY;
    int facing;
    int targetY;
    int mode;
    int speed;

    /**
     * Takes tile coordinates; each kind then sets its own box, animation and state. For most kinds
     * the spawn cell in TriballsCanvas.tiles is rewritten, so building a Monster changes the map.
     */
    public Monster(int tx, int ty, int reserved, int direction, int spare, byte type, int variant) {
        kind = type;
        mode = variant;
        active = false;
        tileX = tx;
        tileY = ty;
        facing = direction;
        targetY = 0;
        // The pixel origin is the tile times 16, so tile (3, 2) starts at (48, 32).
        pixelX = tx << 4;
        pixelY = ty << 4;
        delay = 0;
        phase = 3;
        ticks = 0;
        state = 0;
        hit = false;
        yLimit = -1;
        // The tile map is 32 tiles wide, so a tile index is x + (y << 5).
        switch(kind) {
            case 1: {
                animStart = 0;
                animFrom = 0;
                animTo = 0;
                animOffset = 0;
                pixelY -= 8;
                pixelX -= 8;
                width = 24;
                height = 24;
                break;
            }
            case 2: {
                animFrom = 0;
                animTo = 40;
                animOffset = 20;
                // pixelX is a multiple of 16 here, so the product is 0 and animStart equals
                // animFrom.
                animStart = animFrom + (pixelX % 2) * 24;
                dx = -2;
                pixelY -= 4;
                width = 20;
                height = 20;
                delay = 1;
                facing = 0;
                break;
            }
            case 3: {
                animStart = 24;
                animFrom = 24;
                animTo = 24;
                width = 24;
                height = 24;
                pixelY -= 8;
                // Clears the spawn cell to 0; onHit later writes 25 or 255 there when the object
                // is released.
                TriballsCanvas.tiles[tileX + (tileY << 5)] = 0;
                break;
            }
            case 4: {
                width = 16;
                height = 16;
                count = 0;
                // offsetX is +12 for variants 1 and 2 and -12 for every other variant, including
                // 0.
                if(variant == 1 || variant == 2) {
                    offsetX = 12;
                } else {
                    offsetX = -12;
                }
                // A variant of ±2 starts in state 1 and lowers the spawn cell by 44. Any other
                // variant gives state 0 and lowers it by 40, so a cell of 50 becomes 6 or 10.
                if(variant == 2 || variant == -2) {
                    state = 1;
                    TriballsCanvas.tiles[tileX + (tileY << 5)] -= 44;
                } else {
                    state = 0;
                    TriballsCanvas.tiles[tileX + (tileY << 5)] -= 40;
                }
                mode = 0;
                active = true;
                break;
            }
            case 5: {
                width = 16;
                height = 16;
                count = 0;
                if(variant > 0) {
                    dir = 1;
                } else {
                    dir = -1;
                }
                if(variant == 2 || variant == -2) {
                    state = 1;
                    TriballsCanvas.tiles[tileX + (tileY << 5)] -= 44;
                } else {
                    state = 0;
                    TriballsCanvas.tiles[tileX + (tileY << 5)] -= 40;
                }
                mode = 0;
                active = true;
                break;
            }
            case 6: {
                // Picks a side by the first open neighbour (value 13 or less), checked below, then
                // right, then left, and shrinks the box to a 1-pixel strip on that side. Below
                // gives a 16x1 strip on the cell's bottom pixel row (facing 0), right gives a 1x16
                // strip at its right edge (facing 1), and left gives a 1x16 strip at its left edge
                // (facing 2) and writes 25 into the spawn cell. If none is open, width and height
                // stay 0 and facing keeps the direction argument.
                if(TriballsCanvas.tiles[tileX + ((tileY + 1) << 5)] <= 13) {
                    width = 16;
                    height = 1;
                    pixelY += 15;
                    tileY = pixelY;
                    state = 0;
                    animStart = 24;
                    animFrom = 24;
                    animTo = 24;
                    facing = 0;
                } else if(TriballsCanvas.tiles[tileX + 1 + (tileY << 5)] <= 13) {
                    height = 16;
                    width = 1;
                    pixelX += 15;
                    tileX = pixelX;
                    state = 0;
                    animStart = 36;
                    animFrom = 36;
                    animTo = 36;
                    animFrames = 16;
                    facing = 1;
                } else if(TriballsCanvas.tiles[tileX - 1 + (tileY << 5)] <= 13) {
                    TriballsCanvas.tiles[tileX + (tileY << 5)] = 25;
                    height = 16;
                    tileX = pixelX;
                    state = 0;
                    animStart = 52;
                    animFrames = 16;
                    width = 1;
                    animStart += 15;
                    animFrom = animStart;
                    animTo = animFrom;
                    facing = 2;
                }
                // A negative variant widens the strip back over the whole cell and starts in state
                // 3. For facing 0, pixelY drops by 15 and height grows from 1 to 16; for facing 2,
                // animStart returns from 67 to 52.
                if(mode < 0) {
                    mode = -mode;
                    switch(facing) {
                        case 0: {
                            pixelY -= 15;
                            height += 15;
                            break;
                        }
                        case 1: {
                            pixelX -= 15;
                            width += 15;
                            break;
                        }
                        case 2: {
                            width += 15;
                            animStart -= 15;
                            animFrom = animStart;
                            animTo = animFrom;
                            break;
                        }
                    }
                    state = 3;
                }
                active = true;
                break;
            }
            case 7: {
                width = 32;
                height = 16;
                pixelX -= 8;
                animStart = 0;
                animFrom = 0;
                animTo = 0;
                animFrames = 32;
                state = 0;
                count = 48;
                active = true;
                // Takes the shaft branch only when neither horizontal neighbour is 24; otherwise
                // the object starts in state 4 and marks its own cell 24.
                if(TriballsCanvas.tiles[tileX + 1 + (tileY << 5)] != 24 && TriballsCanvas.tiles[tileX - 1 + (tileY << 5)] != 24) {
                    state = 0;
                    facing = pixelY;
                    // facing keeps the spawn pixel row, and the spawn cell is marked 23 so that
                    // both scans below start inside a run of 23 cells.
                    TriballsCanvas.tiles[tileX + (tileY << 5)] = 23;
                    targetY = tileY;
                    // tileY walks up to the first row that is not 23 (or to row 0), and targetY
                    // walks down to the first row that is not 23.
                    while(TriballsCanvas.tiles[tileX + (tileY << 5)] == 23 && tileY > 0) {
                        tileY--;
                    }
                    while(TriballsCanvas.tiles[tileX + (targetY << 5)] == 23 && targetY > 0) {
                        targetY++;
                    }
                    // Converts the upper stop row to a pixel y one tile below it, so stopping at
                    // row 3 gives 64.
                    tileY <<= 4;
                    tileY += 16;
                    // The lower bound sits 6 pixels above the stop row when that cell is above 22,
                    // and 16 pixels above it otherwise, so stop row 10 gives 154 or 144.
                    if(TriballsCanvas.tiles[tileX + (targetY << 5)] > 22) {
                        targetY <<= 4;
                        targetY -= 6;
                    } else {
                        targetY <<= 4;
                        targetY -= 16;
                    }
                } else {
                    state = 4;
                    TriballsCanvas.tiles[tileX + (tileY << 5)] = 24;
                }
                break;
            }
            case 8: {
                width = 12;
                pixelX += 2;
                height = 16;
                TriballsCanvas.tiles[tileX + (tileY << 5)] = TriballsCanvas.tiles[tileX + ((tileY - 1) << 5)];
                animStart = 32;
                animFrom = 32;
                animTo = 32;
                animFrames = 32;
                // tileX and tileY end as the pixel corner of a point 4 rows above the spawn,
                // clamped at row 0. Spawn row 10 gives tileY 96, and spawn row 2 gives 0.
                tileY -= 4;
                targetY = ty + 4;
                if(tileY < 0) {
                    tileY = 0;
                }
                if(targetY > 31) {
                    targetY = 31;
                }
                tileX <<= 4;
                tileY <<= 4;
                facing = 128;
                targetY = 128;
                state = 0;
                break;
            }
            case 9: {
                width = 16;
                height = 16;
                // The corner is 4 tiles up and left of the spawn, in pixels and clamped at 0, so
                // spawn (10, 2) gives (96, 0). These values, with facing and targetY of 128, are
                // what onHit passes to the Actor it creates.
                tileX = tx - 4;
                tileX <<= 4;
                tileY = ty - 4;
                tileY <<= 4;
                if(tileX < 0) {
                    tileX = 0;
                }
                if(tileY < 0) {
                    tileY = 0;
                }
                facing = 128;
                targetY = 128;
                state = 0;
                break;
            }
            case 11: {
                animFrom = 0;
                animTo = 48;
                animOffset = 24;
                animStart = animFrom + (pixelX % 2) * 24;
                dx = -1;
                pixelY -= 8;
                width = 24;
                height = 24;
                delay = 2;
                facing = 1;
                // Stored as kind 2, so onHit treats it as kind 2. Its delay of 2 means the default
                // branch needs two hits to launch it, where kind 2 needs one.
                kind = 2;
                break;
            }
            case 10: {
                dir = direction;
                offsetX = 0;
                // The spawn cell becomes 25 if the cell above or the cell to the left is 25. No
                // box is set, so width, height and yLimit stay 0.
                if(TriballsCanvas.tiles[tileX + ((tileY - 1) << 5)] == 25) {
                    TriballsCanvas.tiles[tileX + (tileY << 5)] = 25;
                }
                if(TriballsCanvas.tiles[tileX - 1 + (tileY << 5)] == 25) {
                    TriballsCanvas.tiles[tileX + (tileY << 5)] = 25;
                }
                active = true;
                count = 30;
                state = 0;
                break;
            }
            case 12: {
                width = 8;
                height = 16;
                pixelX += 4;
                // Copies the cell below into the spawn cell, then walks down from the row below,
                // counting rows with that same value. Each match adds 16 to height, and targetY
                // ends at the first row that differs. The first row always matches, so with two
                // matching rows height becomes 16 + 32 - 12 = 36.
                TriballsCanvas.tiles[tileX + (tileY << 5)] = TriballsCanvas.tiles[tileX + ((tileY + 1) << 5)];
                targetY = tileY + 1;
                while(TriballsCanvas.tiles[tileX + (targetY << 5)] == TriballsCanvas.tiles[tileX + (tileY << 5)]) {
                    targetY++;
                    height += 16;
                }
                height -= 12;
                active = true;
                break;
            }
            case 13: {
                pixelX -= 4;
                pixelY -= 4;
                width = 20;
                height = 20;
                state = variant;
                mode = 0;
                // The 20-pixel box starts 4 pixels up and left of the cell, and the spawn cell
                // takes its right neighbour's value.
                TriballsCanvas.tiles[tileX + (tileY << 5)] = TriballsCanvas.tiles[tileX + 1 + (tileY << 5)];
                break;
            }
            case 14: {
                width = 16;
                height = 16;
                state = 0;
                active = true;
                // Each variant step moves the animation start by 16, so variant 3 gives 48. The
                // spawn cell and the cell below are both cleared to 0.
                animStart = (variant << 4);
                animFrom = animStart;
                animTo = animStart;
                animOffset = 0;
                phase = 1;
                mode = 9;
                facing = variant;
                TriballsCanvas.tiles[tileX + (tileY << 5)] = 0;
                TriballsCanvas.tiles[tileX + ((tileY + 1) << 5)] = 0;
                break;
            }
            case 15: {
                width = 26;
                height = 10;
                animStart = 30;
                animFrom = 30;
                animTo = 30;
                active = true;
                count = 4;
                yLimit = 32;
                break;
            }
            case 16: {
                width = 24;
                height = 20;
                pixelY -= 4;
                pixelX -= 2;
                // tileY keeps the original pixel row. tileX holds the box's left edge when
                // direction is negative and a point 22 pixels right of it otherwise, with
                // animFrames set to 24 or 0 to match.
                tileY = pixelY + 4;
                if(direction < 0) {
                    animFrames = 24;
                    tileX = pixelX;
                } else {
                    animFrames = 0;
                    tileX = pixelX + 22;
                }
                animStart = 0;
                animFrom = 0;
                animTo = 0;
                state = 0;
                count = 30;
                active = true;
                break;
            }
            case 17: {
                width = 16;
                height = 15;
                mode = 8;
                animFrames = 20;
                animStart = (variant << 4);
                animFrom = animStart;
                animTo = animStart;
                state = variant;
                active = true;
                break;
            }
            case 18: {
                width = 24;
                height = 24;
                animFrames = 0;
                animStart = 0;
                animOffset = 24;
                animTo = 48;
                animFrom = animStart;
                state = 0;
                // Marks the spawn cell 15 and keeps the raised pixel position in tileX and tileY.
                TriballsCanvas.tiles[tileX + (tileY << 5)] = 15;
                active = true;
                pixelY -= 12;
                tileX = pixelX;
                tileY = pixelY;
                break;
            }
            case 19: {
                width = 24;
                height = 24;
                // Marks the spawn cell 16; the dy of -2 is what updateOther adds to a landing
                // ball's posY.
                TriballsCanvas.tiles[tileX + (tileY << 5)] = 16;
                animFrames = 0;
                animStart = 60;
                animOffset = 0;
                animTo = 60;
                animFrom = 60;
                state = 0;
                dy = -2;
            }
        }
        if(yLimit == -1) {
            yLimit = height;
        }
    }

    /**
     * Handles a hit only when the object is inactive or the cause is 2; otherwise it returns false
     * at once. Each kind branch decides its own result, and every branch returns true except kind
     * 16 with cause 2 and kind 9 after its first hit.
     */
    public final boolean onHit(int direction, int cause) {
        if(!active || cause == 2) {
            switch(kind) {
                case 12: {
                    return true;
                }
                case 16: {
                    if(cause == 2) {
                        // Cause 2 flips state between 0 and 1, spawns a kind-5 Effect at the
                        // object and returns false.
                        state = 1 - state;
                        TriballsCanvas.particles.add(new Effect(pixelX, pixelY, (byte) 5, 0));
                        return false;
                    }
                    return true;
                }
                case 9: {
                    if(state != 0) {
                        return false;
                    }
                    // The first hit passes the corner stored by the constructor and the two 128
                    // values to a new type-2 Actor. State 1 then makes later hits return false.
                    TriballsCanvas.effects.add(new Actor(0, (byte) 2, tileX, tileY, facing, targetY));
                    state = 1;
                    return true;
                }
                case 7: {
                    return true;
                }
                case 3: {
                    // Only cause 2 releases this object, and only once. The spawn cell becomes 25
                    // when its left neighbour is 13 or less, and 255 otherwise. dx is set to 6 in
                    // the direction of the first ball's x, or +6 when the x values are equal.
                    // State 1 turns further hits into no-ops that still return true.
                    if(cause != 2) {
                        return true;
                    }
                    if(state != 1) {
                        if(TriballsCanvas.tiles[tileX - 1 + (tileY << 5)] <= 13) {
                            TriballsCanvas.tiles[tileX + (tileY << 5)] = 25;
                        } else {
                            TriballsCanvas.tiles[tileX + (tileY << 5)] = 255;
                        }
                        active = true;
                        if(TriballsCanvas.balls[0].posX < pixelX) {
                            dx = -6;
                        } else {
                            dx = 6;
                        }
                        state = 1;
                        return true;
                    }
                    return true;
                }
                case 8: {
                    tileX = pixelX >> 4;
                    tileY = pixelY >> 4;
                    count = 0;
                    // When the left neighbour is 42, walks left along the row down to column 1,
                    // toggling cells. A 46 becomes 12 when it is first in a run and 10 after that,
                    // and from the third one on its right neighbour becomes 11, so a run of three
                    // 46 cells ends as 10, 11, 12 from left to right. A 10, 11 or 12 becomes 46,
                    // and any other value resets count. Each change also flips the cell below and
                    // to the right between 255 and 25.
                    if(TriballsCanvas.tiles[tileX - 1 + (tileY << 5)] == 42) {
                        tileX--;
                        while(tileX > 0) {
                            if(TriballsCanvas.tiles[tileX + (tileY << 5)] == 46) {
                                TriballsCanvas.particles.add(new Effect(tileX << 4, tileY << 4, (byte) 1, 0));
                                if(count == 0) {
                                    TriballsCanvas.tiles[tileX + (tileY << 5)] = 12;
                                    if(TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] == 255) {
                                        TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] = 25;
                                    }
                                } else {
                                    TriballsCanvas.tiles[tileX + (tileY << 5)] = 10;
                                    if(TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] == 255) {
                                        TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] = 25;
                                    }
                                }
                                if(count > 1) {
                                    TriballsCanvas.tiles[tileX + 1 + (tileY << 5)] = 11;
                                    if(TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] == 255) {
                                        TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] = 25;
                                    }
                                }
                                count++;
                            } else {
                                if(TriballsCanvas.tiles[tileX + (tileY << 5)] > 9 && TriballsCanvas.tiles[tileX + (tileY << 5)] < 13) {
                                    TriballsCanvas.particles.add(new Effect(tileX << 4, tileY << 4, (byte) 1, 0));
                                    TriballsCanvas.tiles[tileX + (tileY << 5)] = 46;
                                    if(TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] == 25) {
                                        TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] = 255;
                                    }
                                } else {
                                    count = 0;
                                }
                            }
                            tileX--;
                        }
                    }
                    // Mirror walk to the right, up to column 30, when the right neighbour is 45.
                    // Here a 46 becomes 10 first and 12 after that, and from the third one on its
                    // left neighbour becomes 11, so three 46 cells again end as 10, 11, 12.
                    if(TriballsCanvas.tiles[tileX + 1 + (tileY << 5)] == 45) {
                        tileX++;
                        while(tileX < 31) {
                            if(TriballsCanvas.tiles[tileX + (tileY << 5)] == 46) {
                                TriballsCanvas.particles.add(new Effect(tileX << 4, tileY << 4, (byte) 1, 0));
                                if(count == 0) {
                                    TriballsCanvas.tiles[tileX + (tileY << 5)] = 10;
                                    if(TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] == 255) {
                                        TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] = 25;
                                    }
                                } else {
                                    TriballsCanvas.tiles[tileX + (tileY << 5)] = 12;
                                    if(TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] == 255) {
                                        TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] = 25;
                                    }
                                }
                                if(count > 1) {
                                    TriballsCanvas.tiles[tileX - 1 + (tileY << 5)] = 11;
                                    if(TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] == 255) {
                                        TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] = 25;
                                    }
                                }
                                count++;
                            } else {
                                if(TriballsCanvas.tiles[tileX + (tileY << 5)] > 9 && TriballsCanvas.tiles[tileX + (tileY << 5)] < 13) {
                                    TriballsCanvas.particles.add(new Effect(tileX << 4, tileY << 4, (byte) 1, 0));
                                    TriballsCanvas.tiles[tileX + (tileY << 5)] = 46;
                                    if(TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] == 25) {
                                        TriballsCanvas.tiles[tileX + 1 + ((tileY + 1) << 5)] = 255;
                                    }
                                } else {
                                    count = 0;
                                }
                            }
                            tileX++;
                        }
                    }
                    // Every kind-8 hit ends with a kind-5 Effect and sound 2, whether or not any
                    // tile changed.
                    TriballsCanvas.particles.add(new Effect(pixelX, pixelY, (byte) 5, 0));
                    TriballsCanvas.playSound(2);
                    return true;
                }
                case 13: {
                    return true;
                }
                default: {
                    if(active) {
                        hit = true;
                        return true;
                    }
                    // Each hit on an inactive object counts delay down. When it falls below 1, the
                    // object launches upward (dy -6) and sideways by 6 in the sign of direction,
                    // with direction 0 going left. Kind 1 starts at delay 0 and kind 2 at 1, so
                    // both launch on the first hit.
                    delay--;
                    if(delay < 1) {
                        active = true;
                        state = 1;
                        dy = -6;
                        animStart = 72;
                        animFrom = 72;
                        animTo = 72;
                        animOffset = 0;
                        animFrames = 0;
                        if(direction > 0) {
                            dx = 6;
                        } else {
                            dx = -6;
                        }
                        // A kind-3 Effect is placed at the object and a kind-4 Effect at the
                        // bottom of its box.
                        TriballsCanvas.particles.add(new Effect(pixelX, pixelY, (byte) 3, 0));
                        TriballsCanvas.particles.add(new Effect(pixelX, pixelY + height, (byte) 4, 0));
                        TriballsCanvas.playSound(6);
                        return true;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies this column to one ball: a ball pressing up or down climbs it, otherwise a ball coming
     * down from above lands on it.
     */
    public final void updateOther(int ballIndex) {
        if(!TriballsCanvas.balls[ballIndex].inputUp && !TriballsCanvas.balls[ballIndex].inputDown) {
            // wasClimbing is checked before landing, so a ball that climbed last frame keeps
            // climbing and never lands.
            if(TriballsCanvas.balls[ballIndex].wasClimbing) {
                TriballsCanvas.balls[ballIndex].climbing = true;
                return;
            }
            // A ball above pixelY - 12 that is not rising lands on top: its posY becomes pixelY -
            // 24 + dy and posX moves by dx, so it rides along with the object. With pixelY 100 and
            // dy -2, posY becomes 74.
            if(TriballsCanvas.balls[ballIndex].posY < pixelY - 12 && TriballsCanvas.balls[ballIndex].speedY >= 0) {
                TriballsCanvas.balls[ballIndex].posY = pixelY - 24 + dy;
                TriballsCanvas.balls[ballIndex].posX += dx;
                TriballsCanvas.balls[ballIndex].speedY = 0;
                TriballsCanvas.balls[ballIndex].grounded = true;
            }
            return;
        }
        // wasClimbing is set so that later calls keep the ball climbing once up and down are
        // released.
        TriballsCanvas.balls[ballIndex].grounded = true;
        TriballsCanvas.balls[ballIndex].climbing = true;
        TriballsCanvas.balls[ballIndex].wasClimbing = true;
        TriballsCanvas.balls[ballIndex].attack = 14;
    }
}
