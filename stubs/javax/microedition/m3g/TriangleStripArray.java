// Stand-in for the M3G (JSR 184) TriangleStripArray, which no served package implements: strips
// that draw nothing here.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    /**
     * Checks no lengths, unlike M3G.
     */
    public TriangleStripArray(int firstIndex, int[] stripLengths) {
    }
}
