/*
 * Wraps one M3G Transform that callers reset, overwrite with a 16-float matrix, or extend with
 * translations and X- or Y-axis rotations in degrees, then pass to rendering through getTransform.
 * Each step post-multiplies, so calls act in the current local frame and their order matters.
 */
import javax.microedition.m3g.Transform;

public final class TransformHolder {
    Transform transform;

    public TransformHolder() {
        transform = new Transform();
    }

    public final Object getTransform() {
        return transform;
    }

    public final void applyTransform(final float[] vectors) {
        transform.transform(vectors);
    }

    public final void translate(final float x, final float y, final float z) {
        transform.postTranslate(x, y, z);
    }

    public final void rotateX(final float angle) {
        transform.postRotate(angle, 1.0f, 0.0f, 0.0f);
    }

    public final void rotateY(final float angle) {
        transform.postRotate(angle, 0.0f, 1.0f, 0.0f);
    }

    public final void reset() {
        transform.setIdentity();
    }

    public final void setMatrix(final float[] matrix) {
        transform.set(matrix);
    }
}
