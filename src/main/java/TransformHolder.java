import javax.microedition.m3g.Transform;

/**
 * Wraps an M3G Transform. The translate and rotate calls post-multiply, so they apply in the local
 * frame in call order.
 */
public final class TransformHolder {
    Transform transform;

    public TransformHolder() {
        transform = new Transform();
    }

    public final Object getTransform() {
        return transform;
    }

    /**
     * Transforms the array in place. Its length must be a multiple of 4 (x,y,z,w).
     */
    public final void applyTransform(final float[] array) {
        transform.transform(array);
    }

    public final void translate(final float n, final float n2, final float n3) {
        transform.postTranslate(n, n2, n3);
    }

    public final void rotateX(final float n) {
        transform.postRotate(n, 1.0f, 0.0f, 0.0f);
    }

    public final void rotateY(final float n) {
        transform.postRotate(n, 0.0f, 1.0f, 0.0f);
    }

    public final void reset() {
        transform.setIdentity();
    }

    /**
     * The array must hold 16 floats in row-major order.
     */
    public final void setMatrix(final float[] array) {
        transform.set(array);
    }
}
