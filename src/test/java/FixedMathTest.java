/*
 * Checks the fixed-point arc tangent, whose angles are radians scaled by 4096 (pi/4 * 4096 is
 * about 3217), in each quadrant and on each axis, then the float arc cosine and the three inverse
 * square roots.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FixedMathTest extends GameTest {
    @Test
    public void atan2FixedCoversEveryQuadrantAndAxis() {
        // The first argument is y: (1, -1) gives 3pi/4 = 9650 and (0, -1) gives pi = 12867.
        assertEquals(3217, FixedMath.atan2Fixed(1, 1), 2);
        assertEquals(9650, FixedMath.atan2Fixed(1, -1), 2);
        assertEquals(-9650, FixedMath.atan2Fixed(-1, -1), 2);
        assertEquals(-3217, FixedMath.atan2Fixed(-1, 1), 2);
        assertEquals(6433, FixedMath.atan2Fixed(1, 0), 2);
        assertEquals(-6433, FixedMath.atan2Fixed(-1, 0), 2);
        assertEquals(0, FixedMath.atan2Fixed(0, 1), 2);
        assertEquals(12867, FixedMath.atan2Fixed(0, -1), 2);
        // steep angles go through the x/y quotient: atan2(2, -1) is about 2.034
        assertEquals(8331, FixedMath.atan2Fixed(2, -1), 8);
        // a zero vector gives 0, and lengths of 128.0 or more in fixed point do not overflow
        assertEquals(0, FixedMath.atan2Fixed(0, 0));
        // atan(0.5) * 4096 is about 1899, and atan(2) * 4096 is about 4535.
        assertEquals(1899, FixedMath.atan2Fixed(200 << 12, 400 << 12), 8);
        assertEquals(4535, FixedMath.atan2Fixed(400 << 12, 200 << 12), 8);
    }

    @Test
    public void acosAndInverseRoots() {
        assertEquals(1.5708f, FixedMath.acos(0.0f), 0.01f);
        assertEquals(1.0472f, FixedMath.acos(0.5f), 0.01f);
        assertEquals(2.0944f, FixedMath.acos(-0.5f), 0.01f);
        // 16384 is 4.0 at scale 4096, so 1/sqrt(4) = 0.5 comes back as 2048.
        assertEquals(2048, FixedMath.invSqrtFixed(16384), 8);
        assertEquals(2048, FixedMath.invSqrtFixedLong(16384L), 8);
        assertEquals(0.5f, FixedMath.fastInvSqrt(4.0f), 0.002f);
    }
}
