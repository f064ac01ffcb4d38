/*
 * Static float and vector rounding helpers plus a two-value maximum; the private constructor keeps
 * the class from being instantiated.
 */
package sneaky.jme.util;

import com.jme3.math.Vector3f;

/**
 * Small math helpers that FastMath lacks.
 */
public class MoreMath {

    private MoreMath() {
    }

    /**
     * Rounds half up to the number of decimals, e.g. round(1.2345f, 2) is 1.23.
     */
    public static float round(float value, int decimals) {
        // A negative decimals count rounds to tens or hundreds: round(1234f, -2) scales by 0.01 to
        // 12.34, rounds to 12 and divides back to 1200.
        final double scale = Math.pow(10, decimals);
        return (float) (Math.round(value * scale) / scale);
    }

    /**
     * A new vector with each component rounded; the given vector is unchanged.
     */
    public static Vector3f round(Vector3f vector, int decimals) {
        return new Vector3f(round(vector.x, decimals), round(vector.y, decimals), round(vector.z, decimals));
    }

    public static float largest(float a, float b) {
        // Returns b when the values are equal or either one is NaN.
        return a > b ? a : b;
    }
}
