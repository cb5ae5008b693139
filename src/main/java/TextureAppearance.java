/*
 * Holds one M3G Appearance preset for opaque textured geometry: back faces culled, depth test and
 * write on, alpha writes off and perspective correction off. loadTexture puts an RGB texture built
 * from a named image into unit 0.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;

public final class TextureAppearance {
    Appearance appearance;

    public TextureAppearance() {
        appearance = new Appearance();
        final PolygonMode pm = new PolygonMode();
        pm.setCulling(PolygonMode.CULL_BACK);
        pm.setPerspectiveCorrectionEnable(false);
        appearance.setPolygonMode(pm);
        final CompositingMode cm = new CompositingMode();
        cm.setDepthWriteEnable(true);
        cm.setDepthTestEnable(true);
        cm.setAlphaWriteEnable(false);
        appearance.setCompositingMode(cm);
    }

    public final void loadTexture(final String name) {
        try {
            // A load failure leaves the appearance untextured.
            final Image2D image2D = new Image2D(Image2D.RGB, Loader.loadImage(name));
            final Texture2D texture2D = new Texture2D(image2D);
            appearance.setTexture(0, texture2D);
        } catch (Exception e) {
        }
    }
}
