import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

    private Player player;
    private boolean muted = false;
    private boolean playable = true;
    private VolumeControl volumeControl;
	private int volume;
	
	/**
     * Constructor for class MidiPlayer
     */
	public MidiPlayer()
	{	
		volume = 80;	
	}
	
    //-------------------------------------------------------------------------------
    /**
    * Release the previous player, then load, prefetch and handle music errors
    */
    public final void load(String resource, byte loop)
    {
		// Only one player is held at a time, so the previous one is stopped and closed before a
		// new one is created.
		if (player != null)
		{
			stop();
			// wait until the previous player has stopped before closing it
			while (player.getState() == Player.STARTED) {}
			player.close();
			player = null;
		}
		try
		{
			volume = 80;
	        // Any failure from here on sets playable to false, and play and stop then return at
	        // once; this class never sets it back to true.
	        player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), "audio/midi");
            player.realize();
            player.prefetch();
            // VolumeControl can be absent, and play checks for null before using it.
            volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
		}
		catch (Exception err)
		{
			System.out.println(err);
			playable = false;
		}
    }

    //-------------------------------------------------------------------------------
    /**
    * Is the sound ready and not playing?
    */
    public final boolean isIdle()
    {
		// A player that was never loaded, or that closed itself when its sound ended, also counts
		// as idle.
		if (player == null || player.getState() == Player.PREFETCHED || player.getState() == Player.CLOSED)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
	
	//-------------------------------------------------------------------------------
    /**
    * Start sound.
    */
    public final void play(int volume)
    {
		if (!playable || player == null) {return;}
        try
        {
			if (volumeControl != null)
			{
			    // The level is taken from the field, which load resets to 80.
			    volumeControl.setLevel(this.volume);
			}
            // Playback starts only from PREFETCHED, so a call while the sound is already playing
            // does nothing.
            if (player.getState() == Player.PREFETCHED)
            {
                player.setLoopCount(1);
                player.start();
            }
        }
        catch (Exception err)
        {
			System.out.println(err);
		}
    }

    //-------------------------------------------------------------------------------
    /**
    *  Stop sound.
    */
    public final void stop()
    {
		if (!playable || player == null) {return;}
        if (player.getState() == Player.STARTED)
        {
            try
            {
				player.stop();
            }
            catch (Exception err) {}
        }
    }

}
