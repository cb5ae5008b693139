// Stand-in for the M3G (JSR 184) Image2D, which no served package implements: a texture image
// that draws nothing here.
package javax.microedition.m3g;

public class Image2D {
    public static final int RGB = 99;

    /**
     * Ignores the image; M3G copies its pixels.
     */
    public Image2D(int format, Object image) {
    }
}
