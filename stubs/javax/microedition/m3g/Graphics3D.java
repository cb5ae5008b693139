// Stand-in for the M3G (JSR 184) renderer, which no served package implements: one shared
// instance that binds to a target and draws nothing.
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
    }

    public void releaseTarget() {
    }

    /**
     * Draws nothing, unlike M3G.
     */
    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform, int scope) {
    }
}
