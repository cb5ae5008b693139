/*
 * Serves as the MIDlet entry point: the constructor records the instance and creates the
 * GameCanvas, and both start paths run Loader.init before gameHandler.start, with startApp first
 * showing the ads splash screen. shutdown releases the Loader before destroying the MIDlet.
 */
import javax.microedition.midlet.MIDlet;

public final class NET_Lizard extends MIDlet
{
 static NET_Lizard instance;
 static GameCanvas gameHandler;
 
 public final void startApp()
 {	 
		KichHoatMobileAds.displaySplashScreen(this);
		Loader.init();
		gameHandler.start();
 } 
 
 // Starts the game without showing the ads splash screen
 public final void startAppBackupAds(NET_Lizard lizard) 
 { 
		 Loader.init();
		 gameHandler.start(); 
 }

    public NET_Lizard()
    {
    	NET_Lizard.instance = this;
    	gameHandler = new GameCanvas();
    }

    public final void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }

    public final void pauseApp()
    {
        notifyPaused();
    }

    public static void shutdown()
    {
    	Loader.release();
        NET_Lizard.instance.destroyApp(true);
        NET_Lizard.instance.notifyDestroyed();
        NET_Lizard.instance = null;
    }

}
