// Stand-in for the M3G (JSR 184) PolygonMode, which no served package implements: a renderer
// setting that draws nothing here.
package javax.microedition.m3g;

public class PolygonMode {
    public void setCulling(int mode) {
    }

    public void setShading(int mode) {
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
    }
}
