package org.minoto.excel.entity.e3;

/**
 * The bit flags of a record field
 */
public class Option {
    private final int value;

    private Option(int value) {
        this.value = value;
    }

    public static Option of(int value) {
        return new Option(value);
    }

    public boolean isOn(int bit) {
        return (value >>> bit & 1) == 1;
    }

    public boolean isOff(int bit) {
        return !isOn(bit);
    }

    /**
     * @param bit the bit
     * @return 0 or 1
     */
    public int get(int bit) {
        return value >>> bit & 1;
    }

    /**
     * @param from the first bit
     * @param to   the last bit, inclusive
     * @return the value of the bits {@code from..to}
     */
    public int range(int from, int to) {
        int n = to - from + 1;
        return n >= 32 ? value >>> from : value >>> from & ((1 << n) - 1);
    }

    @Override
    public String toString() {
        return Integer.toBinaryString(value);
    }
}
