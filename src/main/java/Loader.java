import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

/**
 * Starts and releases the shared parts of the game, and reads its packaged resources.
 */
public final class Loader
{
	static Loader instance;

	/**
	 * release undoes these steps in reverse order.
	 */
	public static final void init()
	{
		instance = new Loader();
		ResourceUtil.createInstance();
		FixedMath.initTables();
		MusicPlayer.init(NET_Lizard.gameHandler);
	}

	public static final void release()
	{
		MusicPlayer.stopAll();
		FixedMath.clearTables();
		ResourceUtil.releaseInstance();
		instance = null;
	}

	/**
	 * Reads "/" + name + ".png" through ResourceUtil; a negative size reads the whole resource.
	 */
	public final byte[] readBytes(String name, int size)
	{
		return ResourceUtil.instance.readResourceBytes(name, size);
	}

	public final String readText(String name)
	{
		try
		{
			return new String(readBytes(name, -1), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// Callers get null rather than an exception if the platform lacks UTF-8.
			return null;
		}
	}

	public static final Image loadImage(String path) throws IOException
	{
		return Image.createImage(path);
	}
}
