/*
 * Draws a small flat grey blob from a fixed byte vertex table as a darkening overlay, through
 * Renderer's immediate-mode Graphics3D. buildMesh must run before render, because it creates the
 * mesh and appearance and sets the ready flag. render forces the shadow's state onto whatever
 * appearance is held and draws with the caller's transform or Renderer.defaultTransform. It then
 * puts back texture unit 0. copyAppearance swaps in another object's appearance by reference, and
 * release drops the mesh and the appearance, after which render's failures are swallowed by its
 * handlers.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class BlobShadow {
    /**
     * Set by buildMesh; while true, render forces the shadow's compositing, culling, flat shading
     * and empty texture onto the appearance on every call.
     */
    boolean ready = false;

    int lastCount;

    Mesh mesh;

    Appearance appearance;

    float scale;

    float angle;

    int lastIndex;

    float depth;

    /**
     * Used by render only when GameCanvas.overridePerspective is set; otherwise
     * Renderer.perspectiveCorrection decides.
     */
    boolean perspectiveCorrection = false;

    /**
     * Builds a flat 12-vertex shadow of three 4-vertex strips, scaled by 0.095. It draws
     * modulated without depth test or write, so it always shows over the floor.
     */
    public final void buildMesh() {
        final VertexBuffer vertexBuffer = new VertexBuffer();
        // 12 vertices of 3 one-byte components each, filled from the 36-entry array below.
        final VertexArray vertexArray = new VertexArray(12, 3, 1);
        final byte[] array = new byte[36];
        // Three strips of 4 vertices make 2 triangles each, 6 in all, and together they use all 12
        // vertices.
        final int[] stripLengths = new int[3];
        for (int i = 0; i < 3; ++i) {
            stripLengths[i] = 4;
        }
        for (int i = 0; i < 36; ++i) {
            array[i] = 0;
        }
        final float scale = 0.095f;
        // Component c of vertex k sits at index 3k+c; entries that are never set stay 0 from the
        // clearing loop.
        array[0] = -7;
        array[2] = 12;
        array[3] = -6;
        array[5] = 14;
        array[6] = 7;
        array[8] = 12;
        array[9] = 6;
        array[11] = 14;
        array[12] = -7;
        array[13] = 0;
        array[14] = -12;
        array[15] = -7;
        array[16] = 0;
        array[17] = 12;
        array[18] = 7;
        array[19] = 0;
        array[20] = -12;
        array[21] = 7;
        array[22] = 0;
        array[23] = 12;
        array[24] = -6;
        array[25] = 0;
        array[26] = -14;
        array[27] = -7;
        array[28] = 0;
        array[29] = -12;
        array[30] = 6;
        array[31] = 0;
        array[32] = -14;
        array[33] = 7;
        array[34] = 0;
        array[35] = -12;
        vertexArray.set(0, 12, array);
        // Bytes are multiplied by 0.095 with no bias, so a raw value of 10 becomes 0.95 units.
        vertexBuffer.setPositions(vertexArray, scale, null);
        // opaque grey
        vertexBuffer.setDefaultColor(0xFF888888);
        // Implicit indices start at 0, so the strips take vertices 0-3, 4-7 and 8-11 in order.
        final TriangleStripArray triangleStripArray = new TriangleStripArray(0, stripLengths);
        final Appearance appearance = new Appearance();
        final CompositingMode compositingMode = new CompositingMode();
        compositingMode.setDepthTestEnable(false);
        compositingMode.setDepthWriteEnable(false);
        // MODULATE multiplies the frame buffer colour by the vertex colour, so a channel of 0x88
        // (136/255, about 0.53) leaves what is beneath at roughly half brightness.
        compositingMode.setBlending(CompositingMode.MODULATE);
        appearance.setCompositingMode(compositingMode);
        final PolygonMode polygonMode = new PolygonMode();
        polygonMode.setCulling(PolygonMode.CULL_BACK);
        polygonMode.setShading(PolygonMode.SHADE_FLAT);
        appearance.setPolygonMode(polygonMode);
        appearance.setTexture(0, null);
        this.appearance = appearance;
        mesh = new Mesh(vertexBuffer, triangleStripArray, appearance);
        ready = true;
    }

    public final void render(final TransformHolder transformHolder) {
        Appearance appearance = null;
        Texture2D texture2D = null;
        try {
            appearance = this.appearance;
            // Texture unit 0 is saved here and restored at the end, because the ready branch below
            // clears it for the draw.
            texture2D = appearance.getTexture(0);
            // These filter and blend changes stay on the texture after render; only the texture
            // slot itself is restored.
            if (texture2D != null) {
                texture2D.setBlending(Texture2D.FUNC_REPLACE);
                texture2D.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
            }
            PolygonMode polygonMode = appearance.getPolygonMode();
            // Guarantees a PolygonMode, so the getPolygonMode calls below cannot return null.
            if (polygonMode == null) {
                polygonMode = new PolygonMode();
                polygonMode.setCulling(PolygonMode.CULL_BACK);
                appearance.setPolygonMode(polygonMode);
            }
            if (GameCanvas.overridePerspective) {
                appearance.getPolygonMode().setPerspectiveCorrectionEnable(perspectiveCorrection);
            } else {
                appearance.getPolygonMode().setPerspectiveCorrectionEnable(Renderer.perspectiveCorrection);
            }
            // An appearance with alpha blending is reset to unculled depth-tested state first.
            if (appearance.getCompositingMode().getBlending() == CompositingMode.ALPHA) {
                polygonMode.setCulling(PolygonMode.CULL_NONE);
                appearance.getCompositingMode().setDepthWriteEnable(true);
                appearance.getCompositingMode().setDepthTestEnable(true);
                appearance.getCompositingMode().setBlending(CompositingMode.MODULATE);
                appearance.getCompositingMode().setBlending(CompositingMode.ALPHA);
                appearance.getPolygonMode().setPerspectiveCorrectionEnable(Renderer.perspectiveCorrection);
            }
            // The appearance may be one shared through copyAppearance, so these settings are
            // written into that shared object and stay there after the draw.
            if (ready) {
                final CompositingMode compositingMode = appearance.getCompositingMode();
                compositingMode.setDepthTestEnable(false);
                compositingMode.setDepthWriteEnable(false);
                compositingMode.setBlending(CompositingMode.MODULATE);
                appearance.setCompositingMode(compositingMode);
                polygonMode.setCulling(PolygonMode.CULL_BACK);
                polygonMode.setShading(PolygonMode.SHADE_FLAT);
                appearance.setPolygonMode(polygonMode);
                appearance.setTexture(0, null);
            }
        } catch (Exception ex) {
        }
        try {
            Transform transform;
            // getTransform returns Object, hence the cast; without a holder the shared default
            // transform is used.
            if (transformHolder != null) {
                transform = (Transform) transformHolder.getTransform();
            } else {
                transform = Renderer.defaultTransform;
            }
            // A scope mask of -1 has every bit set, so every light of the Graphics3D may affect
            // the mesh.
            Renderer.graphics3D.render(mesh.getVertexBuffer(), mesh.getIndexBuffer(0), appearance, transform, -1);
        } catch (Exception ex2) {
        }
        try {
            // Runs even if the draw failed, putting back the texture saved above.
            appearance.setTexture(0, texture2D);
        } catch (Exception ex3) {
        }
    }

    public final void release() {
        // After this, render fails inside its try blocks and draws nothing until buildMesh runs
        // again.
        mesh = null;
        appearance = null;
    }

    public final void copyAppearance(final TextureAppearance appearance) {
        // Shares the Appearance by reference rather than copying it, so render's state changes
        // also reach the source TextureAppearance.
        this.appearance = appearance.appearance;
    }
}
