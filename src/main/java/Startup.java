import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Startup
extends MIDlet 
{

  private Display display;
  private TriballsCanvas canvas;

  public Startup()
  {
    try
    {
  	  canvas = new TriballsCanvas();
	  // The canvas reaches this MIDlet through this static field, so it is set only once the
	  // canvas was built without an IOException.
	  TriballsCanvas.midlet = this;
    }
    catch(IOException ioexception) { }
  }

  public void startApp() 
  {
	    // Called by application manager to start midlet; takes care of first showing of app too
        display = Display.getDisplay(this);
        // The canvas is made current before the game starts, so the first frames go to a visible
        // screen.
        display.setCurrent(canvas);
		canvas.startGame();
  }

  public void destroyApp(boolean flag) 
  {
	    // Called by application manager to stop midlet
        TriballsCanvas.stopGame();
  }

  protected void pauseApp() 
  {
	    // Called by application manager to pause midlet
        canvas.resume();
  }

}
