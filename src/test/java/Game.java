import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

/**
 * Starts the real MIDlet in MicroEmulator's headless host and acts on it as a player does: keys
 * go to the canvas's keyPressed and keyReleased, and the game's static state is read through
 * reflection, since the game's classes live in MicroEmulator's MIDlet class loader.
 */
final class Game
{
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, HASH = 35;

    final MIDlet midlet;
    final Class<?> canvasClass;
    final Object canvas;

    Game() throws Exception
    {
        this("memory");
    }

    Game(String rms) throws Exception
    {
        org.microemu.app.Headless.main(new String[] {"--rms", rms, "Startup"});
        midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        canvasClass = midlet.getClass().getClassLoader().loadClass("TriballsCanvas");
        canvas = field(midlet.getClass(), "canvas").get(midlet);
    }

    static Field field(Class<?> c, String name) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object get(String name) throws Exception
    {
        return field(canvasClass, name).get(null);
    }

    int num(String name) throws Exception
    {
        return ((Number)get(name)).intValue();
    }

    void set(String name, Object value) throws Exception
    {
        field(canvasClass, name).set(null, value);
    }

    Object ball(int i) throws Exception
    {
        return ((Object[])get("balls"))[i];
    }

    static Object of(Object o, String name) throws Exception
    {
        return field(o.getClass(), name).get(o);
    }

    static int numOf(Object o, String name) throws Exception
    {
        return ((Number)of(o, name)).intValue();
    }

    static void put(Object o, String name, Object value) throws Exception
    {
        field(o.getClass(), name).set(o, value);
    }

    int tile(int x, int y) throws Exception
    {
        return ((int[])get("tiles"))[x + (y << 5)];
    }

    void key(String method, int code) throws Exception
    {
        Method m = canvasClass.getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        m.invoke(canvas, code);
    }

    void press(int code) throws Exception
    {
        key("keyPressed", code);
    }

    void release(int code) throws Exception
    {
        key("keyReleased", code);
    }

    /** Presses a key for a few frames, then lets it go. */
    void tap(int code) throws Exception
    {
        press(code);
        frames(3);
        release(code);
        frames(2);
    }

    void frames(int n) throws Exception
    {
        Thread.sleep(50L * n);
    }

    interface Check
    {
        boolean ok() throws Exception;
    }

    /** Waits up to the given seconds for the game to reach a state; false if it never does. */
    static boolean await(double seconds, Check check) throws Exception
    {
        long end = System.currentTimeMillis() + (long)(seconds * 1000);
        while (System.currentTimeMillis() < end)
        {
            if (check.ok())
                return true;
            Thread.sleep(20);
        }
        return check.ok();
    }

    /** From the start: past the splash and the sound prompt to the menu (state 2). */
    void toMenu(boolean sound) throws Exception
    {
        if (!await(10, () -> num("state") == 1))
            throw new AssertionError("no sound prompt");
        frames(2);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        frames(2);
        release(sound ? LEFT_SOFT : RIGHT_SOFT);
        if (!await(10, () -> num("state") == 2))
            throw new AssertionError("no menu");
        frames(2);
    }

    /** A new game past the menu, sound off, playing the given world and level. */
    static Game at(int world, int level) throws Exception
    {
        Game g = new Game();
        g.toMenu(false);
        g.enter(world, level);
        return g;
    }

    /** From the menu: Play, and with a save at that world and level, Continue. */
    void enter(int world, int level) throws Exception
    {
        set("savedWorld", world);
        set("savedLevel", level);
        tap('5');
        if (world > 1 || level > 0)
        {
            if (!await(5, () -> num("state") == 8))
                throw new AssertionError("no continue prompt");
            frames(5);
            tap(LEFT_SOFT);
        }
        if (!await(5, () -> num("state") == 4 && !(Boolean)get("transOut")))
            throw new AssertionError("level did not open");
    }

    Object[] list(String name) throws Exception
    {
        Object list = get(name);
        Object[] items = new Object[numOf(list, "count")];
        try
        {
            for (int i = 0; i < items.length; i++)
                items[i] = list.getClass().getMethod("get", int.class).invoke(list, i);
        }
        catch (java.lang.reflect.InvocationTargetException removedMeanwhile)
        {
            return list(name);
        }
        return items;
    }

    /** The first object of a kind in the level, or null. */
    Object object(int kind) throws Exception
    {
        for (Object o : list("objects"))
            if (numOf(o, "kind") == kind)
                return o;
        return null;
    }

    int x(int i) throws Exception
    {
        return numOf(ball(i), "posX");
    }

    int y(int i) throws Exception
    {
        return numOf(ball(i), "posY");
    }

    /** Closes open dialogue panels: fire pages and chains, a soft key answers a prompt. */
    void dialogs() throws Exception
    {
        for (int n = 0; n < 10 && (Boolean)get("busy"); n++)
        {
            frames(6);
            tap((Boolean)get("dialogMode") ? LEFT_SOFT : '5');
        }
    }

    /** Rolls ball i with a key until it passes x, closing any dialogue on the way. */
    void roll(int i, int code, int x) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        do
        {
            dialogs();
            select(i);
            hold(code, (end - System.currentTimeMillis()) / 1000.0,
                    () -> (Boolean)get("busy") || (code == '4' ? x(i) <= x : x(i) >= x));
        }
        while ((Boolean)get("busy") && System.currentTimeMillis() < end);
    }

    /** Holds a key until the check holds or the time runs out. */
    boolean hold(int code, double seconds, Check check) throws Exception
    {
        press(code);
        try
        {
            return await(seconds, check);
        }
        finally
        {
            release(code);
            frames(1);
        }
    }

    /** Switches with 0 until ball i is the controlled one. */
    void select(int i) throws Exception
    {
        for (int n = 0; n < 4 && num("selected") != i; n++)
            tap('0');
        if (num("selected") != i)
            throw new AssertionError("cannot select ball " + i);
    }

    /** The level in the game's save record (world, then level) in the running host's record store. */
    static int storedLevel() throws Exception
    {
        javax.microedition.rms.RecordStore store =
                org.microemu.MIDletBridge.getRecordStoreManager().openRecordStore("triballs", false);
        java.io.DataInputStream in =
                new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
        in.readInt();
        return in.readInt();
    }

    void stop()
    {
        try
        {
            canvasClass.getMethod("stopGame").invoke(null);
        }
        catch (Exception e)
        {
        }
    }
}
