// Stand-in for the M3G (JSR 184) VertexArray, which no served package implements: vertex data
// that draws nothing here.
package javax.microedition.m3g;

public class VertexArray {
    /**
     * Ranges go unchecked, unlike M3G.
     */
    public VertexArray(int numVertices, int numComponents, int componentSize) {
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
    }
}
