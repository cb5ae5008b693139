import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * The 3D renderer shared by everything that draws in 3D.
 */
public final class Renderer
{
	/**
	 * One instance, which GameCanvas.paint binds to each frame's Graphics and then releases.
	 */
	static Graphics3D graphics3D = Graphics3D.getInstance();
	static Transform defaultTransform = new Transform();
	static boolean perspectiveCorrection = false;
}
