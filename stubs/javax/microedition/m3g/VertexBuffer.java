// Stand-in for the M3G (JSR 184) VertexBuffer, which no served package implements: vertex data
// that draws nothing here.
package javax.microedition.m3g;

public class VertexBuffer {
    /**
     * Stores nothing, unlike M3G.
     */
    public void setPositions(VertexArray positions, float scale, float[] bias) {
    }

    public void setDefaultColor(int argb) {
    }
}
