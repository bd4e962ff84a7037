/*
 * Provides static hash-combining steps, each computing seed times 31 plus the value's hash, meant
 * to be chained field by field.
 */
package de.quavatra.realtime.app.util;

/**
 * Builds hash codes field by field: each call folds one value into the running seed.
 */
public final class HashUtils {

    private static final int PRIME = 31;

    private HashUtils() {
    }

    public static int calcHashCode(int seed, String value) {
        return PRIME * seed + (value == null ? 0 : value.hashCode());
    }

    public static int calcHashCode(int seed, double value) {
        // Hashes the bit pattern, so doubles that Double.equals finds equal give equal codes.
        return calcHashCode(seed, Double.doubleToLongBits(value));
    }

    public static int calcHashCode(int seed, long value) {
        // Folds the high 32 bits into the low ones: seed 1 with value 1L<<32 folds to 1 and gives
        // 31 + 1 = 32.
        return PRIME * seed + (int) (value ^ (value >>> 32));
    }

    public static int calcHashCode(int seed, int value) {
        return PRIME * seed + value;
    }

    public static int calcHashCode(int seed, short value) {
        return PRIME * seed + value;
    }
}
