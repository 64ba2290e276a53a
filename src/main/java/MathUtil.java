/**
 * Integer math for CLDC, which has no floating point.
 */
public final class MathUtil {

    /**
     * Euclidean length of (dx, dy), truncated: the integer square root of dx*dx + dy*dy. For
     * example (30, 40) gives 50 and (1, 1) gives 1.
     */
    public static int distance(int dx, int dy) {
        int n = dx * dx + dy * dy;
        int root = 0;
        for (int bit = 1 << 30; bit != 0; bit >>= 2) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
        }
        return root;
    }
}
