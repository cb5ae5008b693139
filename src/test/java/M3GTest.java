/*
 * Exercises the order in which TransformHolder composes its calls, how TextureAppearance loads or
 * fails to load a texture, and BlobShadow's whole life: building its mesh, sharing another
 * appearance, rendering and releasing.
 */
import static org.junit.Assert.*;

import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Texture2D;

import org.junit.Test;

/** TransformHolder, TextureAppearance and BlobShadow over the M3G stand-in. */
public class M3GTest extends GameTest {
    @Test
    public void transformHolderAppliesItsCallsInTheLocalFrame() {
        // Later calls act nearer the point: (1, 0, 0) is first turned 90 degrees about Y to (0, 0,
        // -1), then moved by (1, 2, 3), giving (1, 2, 2).
        TransformHolder holder = new TransformHolder();
        holder.translate(1, 2, 3);
        holder.rotateY(90);
        float[] point = {1, 0, 0, 1};
        holder.applyTransform(point);
        assertArrayEquals(new float[] {1, 2, 2, 1}, point, 0.0001f);
        holder.reset();
        // After reset, a 90 degree turn about X takes (0, 1, 0) to (0, 0, 1).
        holder.rotateX(90);
        point = new float[] {0, 1, 0, 1};
        holder.applyTransform(point);
        assertArrayEquals(new float[] {0, 0, 1, 1}, point, 0.0001f);
        // The matrix is row-major with the translation in the fourth column; the second quadruple
        // has w = 0, so the shift leaves it at (1, 1, 1, 0).
        holder.setMatrix(new float[] {1, 0, 0, 5, 0, 1, 0, 6, 0, 0, 1, 7, 0, 0, 0, 1});
        point = new float[] {0, 0, 0, 1, 1, 1, 1, 0};
        holder.applyTransform(point);
        assertArrayEquals(new float[] {5, 6, 7, 1, 1, 1, 1, 0}, point, 0.0001f);
    }

    @Test
    public void loadTextureSetsTextureZeroOrNone() {
        TextureAppearance textured = new TextureAppearance();
        textured.loadTexture("/fnt.png");
        assertNotNull(textured.appearance.getTexture(0));
        TextureAppearance missing = new TextureAppearance();
        // A missing file leaves texture slot 0 empty but still sets a polygon mode.
        missing.loadTexture("/none.png");
        assertNull(missing.appearance.getTexture(0));
        assertNotNull(missing.appearance.getPolygonMode());
    }

    @Test
    public void blobShadowRendersBlendedAndPutsTheTextureBack() {
        BlobShadow shadow = new BlobShadow();
        shadow.buildMesh();
        assertTrue(shadow.ready);
        assertNotNull(shadow.mesh.getVertexBuffer());
        assertNotNull(shadow.mesh.getIndexBuffer(0));
        assertEquals(CompositingMode.MODULATE, shadow.appearance.getCompositingMode().getBlending());
        TextureAppearance textured = new TextureAppearance();
        textured.loadTexture("/fnt.png");
        Texture2D texture = textured.appearance.getTexture(0);
        // Afterwards the shadow holds the very Appearance object of the textured one, so render
        // changes it in place.
        shadow.copyAppearance(textured);
        assertSame(textured.appearance, shadow.appearance);
        shadow.render(new TransformHolder());
        assertEquals(CompositingMode.MODULATE, textured.appearance.getCompositingMode().getBlending());
        assertSame(texture, textured.appearance.getTexture(0));
        // Blending is switched away on purpose; the next render must set it back to MODULATE, so
        // render sets the blending on every call and takes a null transform.
        textured.appearance.getCompositingMode().setBlending(CompositingMode.ALPHA);
        shadow.render(null);
        assertEquals(CompositingMode.MODULATE, textured.appearance.getCompositingMode().getBlending());
        assertSame(texture, textured.appearance.getTexture(0));
        // Releasing drops the mesh and the shared appearance references.
        shadow.release();
        assertNull(shadow.mesh);
        assertNull(shadow.appearance);
    }
}
