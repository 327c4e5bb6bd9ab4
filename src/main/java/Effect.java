/**
 * Holds the state of one short-lived visual object. The constructor starts from shared defaults:
 * draw layer 7, delay 3, speed 3, size 16, and zero velocity and timer. It then overrides frame,
 * offset, size, velocity and hit box for each kind, and a kind with no case keeps the defaults
 * with a zero frame, offset and hit box. Kind 6 alone takes tile coordinates and also writes one
 * cell of TriballsCanvas.tiles, so building one changes the shared map. Monster.onHit builds kinds
 * 1, 3, 4 and 5 and adds them to TriballsCanvas.particles.
 */
public final class Effect {
    public int tileX;
    public int tileY;
    public int pixelX;
    public int pixelY;
    public int timer;
    public int velocity;
    public int hitWidth;
    public int hitHeight;
    public int speed;
    public int delay;
    public int offset;
    public int size;
    public int frame;
    public boolean done;
    public int flag;
    /**
     * Kind 7 is the only kind that changes this, to 8.
     */
    public int layer = 7;
    public int kind;

    public Effect(int x, int y, byte type, int variant) {
        super();
        pixelX = x;
        pixelY = y;
        // The byte is widened to int, so a negative type stays negative and matches no case below.
        kind = type;
        velocity = 0;
        timer = 0;
        // These are defaults that each case may override: kind 0 lowers delay to 2, and kinds 5,
        // 7, 9 and 11 raise speed.
        delay = 3;
        speed = 3;
        size = 16;
        switch(kind) {
            case 1: {
                frame = 10;
                size = 16;
                offset = 0;
                velocity = -1;
                hitWidth = 16;
                hitHeight = 16;
                break;
            }
            case 2: {
                frame = 26;
                size = 10;
                offset = 0;
                velocity = 0;
                hitWidth = 10;
                hitHeight = 10;
                break;
            }
            case 10: {
                hitWidth = 10;
                hitHeight = 10;
                frame = 0;
                size = 10;
                offset = 56;
                velocity = -1;
                break;
            }
            case 11: {
                hitWidth = 7;
                hitHeight = 7;
                frame = 11;
                offset = 80;
                size = 0;
                velocity = -1;
                timer = -1;
                flag = 1;
                speed = 16;
                break;
            }
            case 3: {
                frame = 36;
                size = 16;
                offset = 0;
                velocity = -1;
                hitWidth = 16;
                hitHeight = 16;
                break;
            }
            case 8: {
                hitWidth = 16;
                hitHeight = 16;
                frame = 52;
                size = 16;
                offset = 0;
                break;
            }
            case 7: {
                layer = 8;
                hitWidth = 16;
                hitHeight = 15;
                velocity = -1;
                frame = 20;
                // Each variant step moves offset by 16, so variant 2 gives 32.
                offset = variant << 4;
                size = 0;
                speed = 14;
                break;
            }
            case 9: {
                hitWidth = 23;
                hitHeight = 13;
                frame = 52;
                size = 0;
                offset = 64;
                speed = 12;
                velocity = -2;
                break;
            }
            case 4: {
                frame = 32;
                size = 0;
                offset = 64;
                hitWidth = 16;
                hitHeight = 0;
                break;
            }
            case 5: {
                hitWidth = 10;
                hitHeight = 10;
                frame = 25;
                offset = 50;
                speed = 16;
                velocity = -1;
                break;
            }
            case 0: {
                frame = 0;
                size = 10;
                offset = 0;
                delay = 2;
                hitWidth = 10;
                hitHeight = 10;
                break;
            }
            case 6: {
                // Here x and y are tile coordinates rather than pixels.
                frame = 10;
                size = 16;
                offset = 0;
                velocity = -1;
                tileX = x;
                tileY = y;
                pixelX = (x << 4);
                pixelY = (y << 4);
                hitWidth = 16;
                hitHeight = 16;
                // Checks the cell one row up and the cell up and to the left. Only if both are
                // below 13 does the cell itself become 25; otherwise it becomes 255. With x = 3
                // and y = 2, the cells read are 35 and 34 and the cell written is 67.
                if(TriballsCanvas.tiles[x + ((y - 1) << 5)] < 13 && TriballsCanvas.tiles[x - 1 + ((y - 1) << 5)] < 13) {
                    TriballsCanvas.tiles[x + (y << 5)] = 25;
                } else {
                    TriballsCanvas.tiles[x + (y << 5)] = 255;
                }
            }
        }
        done = false;
    }
}
