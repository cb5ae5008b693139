// Stand-in for the M3G (JSR 184) Mesh, which no served package implements: it keeps its buffers.
package javax.microedition.m3g;

public class Mesh {
    private final VertexBuffer vertices;
    private final IndexBuffer submesh;

    /**
     * Appearance dropped; M3G keeps it.
     */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this.vertices = vertices;
        this.submesh = submesh;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    public IndexBuffer getIndexBuffer(int index) {
        return submesh;
    }
}
