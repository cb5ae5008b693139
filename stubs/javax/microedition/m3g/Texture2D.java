// Stand-in for the M3G (JSR 184) Texture2D, which no served package implements: a texture that
// draws nothing here.
package javax.microedition.m3g;

public class Texture2D {
    public static final int FILTER_BASE_LEVEL = 208;
    public static final int FILTER_NEAREST = 210;
    public static final int FUNC_REPLACE = 228;

    /**
     * No checks, unlike M3G.
     */
    public Texture2D(Image2D image) {
    }

    public void setBlending(int func) {
    }

    public void setFiltering(int levelFilter, int imageFilter) {
    }
}
