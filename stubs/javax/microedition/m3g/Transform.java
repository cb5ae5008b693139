// Stand-in for the M3G (JSR 184) Transform, which no served package implements: a row-major 4x4
// matrix with the calls the game makes, doing the real math.
package javax.microedition.m3g;

public class Transform {
    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void postTranslate(float tx, float ty, float tz) {
        postMultiply(new float[] {1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1});
    }

    /** Rotates by angle degrees about the axis (ax, ay, az), which need not be unit length. */
    public void postRotate(float angle, float ax, float ay, float az) {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero axis returns silently here; M3G throws unless the angle is zero.
        if (len == 0.0f) {
            return;
        }
        float x = ax / len, y = ay / len, z = az / len;
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1.0f - c;
        postMultiply(new float[] {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
            0, 0, 0, 1});
    }

    /** Multiplies each x,y,z,w quadruple of the array by this matrix, in place. */
    public void transform(float[] vectors) {
        // A leftover partial quadruple is skipped; M3G throws on such lengths.
        for (int v = 0; v + 3 < vectors.length; v += 4) {
            float[] in = {vectors[v], vectors[v + 1], vectors[v + 2], vectors[v + 3]};
            for (int row = 0; row < 4; row++) {
                vectors[v + row] = m[row * 4] * in[0] + m[row * 4 + 1] * in[1]
                        + m[row * 4 + 2] * in[2] + m[row * 4 + 3] * in[3];
            }
        }
    }

    private void postMultiply(float[] b) {
        float[] a = new float[16];
        System.arraycopy(m, 0, a, 0, 16);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                m[row * 4 + col] = a[row * 4] * b[col] + a[row * 4 + 1] * b[4 + col]
                        + a[row * 4 + 2] * b[8 + col] + a[row * 4 + 3] * b[12 + col];
            }
        }
    }
}
