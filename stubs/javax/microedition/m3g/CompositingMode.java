// Stand-in for the M3G (JSR 184) CompositingMode, which no served package implements: it keeps
// the blending mode; the depth and alpha switches draw nothing here.
package javax.microedition.m3g;

public class CompositingMode {
    public static final int ALPHA = 64;
    public static final int MODULATE = 66;
    public static final int REPLACE = 68;

    private int blending = REPLACE;

    /**
     * Accepts any int, unlike M3G.
     */
    public void setBlending(int mode) {
        blending = mode;
    }

    public int getBlending() {
        return blending;
    }

    public void setDepthTestEnable(boolean enable) {
    }

    public void setDepthWriteEnable(boolean enable) {
    }

    public void setAlphaWriteEnable(boolean enable) {
    }
}
