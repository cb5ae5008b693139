/**
 * Computes float and 12-bit fixed-point (value times 4096) arctangent, arcsine, arccosine and
 * inverse square root, and holds sine and cosine tables for each whole degree. initTables fills
 * atanTable using the slower atanApprox, and atanFixed, atan2Fixed, atanFromTable, asin and acos
 * all read that table, so initTables must run before them and again after any clearTables. Each
 * arctangent variant folds its argument into [0, 1] by recording sign and reciprocal in bit flags,
 * looks up or approximates the value there, then unfolds the result.
 */
public final class FixedMath {
    static int[] atanTable;
    static float[] sinTable;
    static int[] sinFixed;
    static float[] cosTable;
    static int[] cosFixed;

    static float acos(float x) {
        return 1.5707964F - asin(x);
    }

    private static float atanApprox(float x) {
        // Bit 1 of codes marks a negated argument and bit 2 a reciprocal one; they are undone in
        // reverse order, so atan(-2) becomes atan(2) = pi/2 - atan(0.5), which is then negated.
        int codes = 0;
        if (x < 0.0F) {
            x = -x;
            codes = 1;
        }

        if (x > 1.0F) {
            x = 1.0F / x;
            codes |= 2;
        }

        int n = 0;

        // reduce the argument by 30 degree steps
        while (x > 0.2617994F) {
            ++n;
            // Each pass applies tan(a - 30 degrees) = (x*sqrt3 - 1)/(x + sqrt3), and the loop
            // below adds 0.5235988 (30 degrees in radians) back once per pass.
            x = (x * 1.7320508F - 1.0F) * (1.0F / (x + 1.7320508F));
        }

        float x2 = x * x;
        // Rational approximation of arctangent, used only on the small reduced argument.
        float res = (0.5591371F / (x2 + 1.4087812F) + 0.6031058F - 0.05160454F * x2) * x;

        while (n > 0) {
            res += 0.5235988F;
            --n;
        }

        if ((codes & 2) != 0) {
            res = 1.5707964F - res;
        }

        if ((codes & 1) != 0) {
            res = -res;
        }

        return res;
    }

    private static int atanFixed(int x) {
        int codes = 0;
        if (x < 0) {
            x = -x;
            codes = 1;
        }

        // Arguments above 1.0 (4096) become their fixed-point reciprocal 4096*4096/x; x = 8192
        // (2.0) gives 2048, index 128 + 256 = 384, about atan(0.5)*4096 = 1899, and 6433 - 1899 =
        // 4534, about atan(2).
        if (x > 4096) {
            x = (int)(16777216L / x);
            codes |= 2;
        }

        // x is now 0..4096, so x >> 4 is 0..256; adding 256 skips the table half that holds
        // negative arguments.
        int res = atanTable[(x >> 4) + 256];
        if ((codes & 2) != 0) {
            res = 6433 - res;
        }

        if ((codes & 1) != 0) {
            res = -res;
        }

        return res;
    }

    public static int atan2Fixed(int y, int x) {
        if (x == 0 && y == 0) {
            return 0;
        }
        int atan;
        if (Math.abs(x) > Math.abs(y)) {
            // Dividing by the larger magnitude keeps the quotient within plus or minus 4096, so
            // atanFixed never needs its reciprocal path here.
            atan = atanFixed((int)(((long)y << 12) / x));
        } else {
            // For x = 0, y = 4096 the quotient is 0, the table gives 0 and the result is 6433, a
            // quarter turn.
            atan = atanFixed((int)(((long)x << 12) / y));
            // The sign of x/y picks the side, since a quotient of 0 (x = 0) has no sign of its own.
            if ((x ^ y) < 0) {
                atan = -6433 - atan;
            } else {
                atan = 6433 - atan;
            }
        }

        // For x < 0 the result is shifted by 12867 (pi) into the left half-plane; x = -4096, y = 0
        // gives table value 0 and then 12867.
        if (x < 0) {
            if (y < 0) {
                atan -= 12867;
            } else {
                atan += 12867;
            }
        }

        return atan;
    }

    private static float atanFromTable(float x) {
        int codes = 0;
        if (x < 0.0F) {
            x = -x;
            codes = 1;
        }

        if (x > 1.0F) {
            x = 1.0F / x;
            codes |= 2;
        }

        // Truncating x * 256 picks the entry at or below x in 1/256 steps, and the factor
        // 0.00024414062 (1/4096) turns the fixed value back into radians.
        float res = (float)atanTable[(int)(x * 256.0F) + 256] * 0.00024414062F;
        if ((codes & 2) != 0) {
            res = 1.5707964F - res;
        }

        if ((codes & 1) != 0) {
            res = -res;
        }

        return res;
    }

    private static float asin(float x) {
        if (x < -1.0F) {
            return -1.5707964F;
        } else if (x == -1.0F) {
            return -1.5707964F;
        } else if (x > 1.0F) {
            return 1.5707964F;
        } else {
            // Uses asin(x) = atan(x / sqrt(1 - x*x)); the endpoints return directly because 1 -
            // x*x is zero there.
            return x == 1.0F ? 1.5707964F : atanFromTable(x * fastInvSqrt(1.0F - x * x));
        }
    }

    static final int invSqrtFixedLong(long fixed) {
        // The fixed input is scaled down by 4096, inverted as a float and scaled back, so 16384
        // (4.0) gives about 2048 (0.5).
        float x = (float)fixed * 0.00024414062F;
        float xhalf = x * 0.5F;
        int i = Float.floatToIntBits(x);
        i = 1597462997 - (i >> 1);
        x = Float.intBitsToFloat(i);
        x *= 1.5F - xhalf * x * x;
        return (int)(x * 4096.0F);
    }

    static final int invSqrtFixed(int fixed) {
        float x = (float)fixed * 0.00024414062F;
        float xhalf = x * 0.5F;
        int i = Float.floatToIntBits(x);
        i = 1597462997 - (i >> 1);
        x = Float.intBitsToFloat(i);
        x *= 1.5F - xhalf * x * x;
        return (int)(x * 4096.0F);
    }

    // inverse square root from the bit trick plus one Newton step
    static final float fastInvSqrt(float x) {
        float xhalf = 0.5F * x;
        int i = Float.floatToIntBits(x);
        i = 1597462997 - (i >> 1);
        x = Float.intBitsToFloat(i);
        x *= 1.5F - xhalf * x * x;
        return x;
    }

    public static final void clearTables() {
        atanTable = null;
        sinTable = null;
        sinFixed = null;
        cosTable = null;
        cosFixed = null;
    }

    public static void initTables() {
        // 513 entries cover arguments -1 to 1 in 1/256 steps, with index 256 at zero; each holds
        // atanApprox times 4096, truncated.
        atanTable = new int[513];
        float x = 0.00390625F;

        for(int i = 0; i < atanTable.length; ++i) {
            atanTable[i] = (int)(atanApprox(x * (float)(i - 256)) * 4096.0F);
        }

        sinFixed = new int[361];
        cosFixed = new int[361];
        sinTable = new float[361];
        cosTable = new float[361];
        // Degrees-to-radians factor; the 361 entries span 0 to 360 degrees inclusive, and the
        // fixed tables hold each float value times 4096, truncated.
        float coef = 0.017453292F;

        for(int i = 0; i < sinFixed.length; ++i) {
            sinTable[i] = (float)Math.sin((double)(coef * (float)i));
            cosTable[i] = (float)Math.cos((double)(coef * (float)i));
            sinFixed[i] = (int)(sinTable[i] * 4096.0F);
            cosFixed[i] = (int)(cosTable[i] * 4096.0F);
        }

    }
}
