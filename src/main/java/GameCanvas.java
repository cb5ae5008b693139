import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen: starts the parts that the game runs on and repaints on its own thread until
 * the program shuts down.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	static boolean overridePerspective = false;
	static boolean opaqueImages = false;
	static int menuMusicIndex;

	static final String TRACK = "track";
	// key code of the right soft key
	static final int SOFT_RIGHT = -7;

	static BitmapFont font;
	static TrackPath track;
	static BlobShadow shadow;
	static TransformHolder shadowTransform;

	public final void start()
	{
		font = BitmapFont.create();
		track = new TrackPath();
		track.loadPath(TRACK);
		track.loadTriangles(TRACK);
		// Static call that fills TrackPath.totalLength and cornerCount, which paint reads.
		TrackPath.loadPathLength(TRACK);
		shadow = new BlobShadow();
		shadow.buildMesh();
		shadowTransform = new TransformHolder();
		// Track coordinates are fixed point with 4096 = 1.0, so the shadow starts on the first
		// path point; a stored 81920 becomes 20.0.
		shadowTransform.translate(track.path[0][0] / 4096.0f, 0.0f, track.path[1][0] / 4096.0f);
		// full screen, so that the soft keys reach keyPressed
		setFullScreenMode(true);
		Display.getDisplay(NET_Lizard.instance).setCurrent(this);
		MusicPlayer.requestTrack(menuMusicIndex);
		new Thread(this).start();
	}

	public final void run()
	{
		// The loop ends once shutdown clears NET_Lizard.instance.
		while (NET_Lizard.instance != null)
		{
			repaint();
			try
			{
				// About 20 frames a second; an interrupted sleep just starts the next frame early.
				Thread.sleep(50);
			}
			catch (Exception e)
			{
			}
		}
	}

	protected final void paint(Graphics g)
	{
		g.setColor(0x00000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		Renderer.graphics3D.bindTarget(g);
		shadow.render(shadowTransform);
		Renderer.graphics3D.releaseTarget();
		// The shift drops the fixed-point fraction, so a loop of 80.0 shows LENGTH 80.
		font.drawString(g, "LENGTH " + (TrackPath.totalLength >> 12) + " CORNERS " + TrackPath.cornerCount, 2, 2, Graphics.LEFT | Graphics.TOP);
	}

	protected final void keyPressed(int keyCode)
	{
		if (keyCode == SOFT_RIGHT)
			NET_Lizard.shutdown();
	}
}
