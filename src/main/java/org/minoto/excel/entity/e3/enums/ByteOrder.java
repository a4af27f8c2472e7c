/*
 * Maps the byte order mark of a compound file header to the matching java.nio byte order.
 */
package org.minoto.excel.entity.e3.enums;

/**
 * The byte order mark of a compound file header
 */
public enum ByteOrder {
    LittleEndian((short) 0xFFFE, java.nio.ByteOrder.LITTLE_ENDIAN),
    BigEndian((short) 0xFEFF, java.nio.ByteOrder.BIG_ENDIAN);

    private final short value;
    private final java.nio.ByteOrder byteOrder;

    ByteOrder(short value, java.nio.ByteOrder byteOrder) {
        this.value = value;
        this.byteOrder = byteOrder;
    }

    public java.nio.ByteOrder getByteOrder() {
        return byteOrder;
    }

    public static ByteOrder of(short value) {
        // Only the big-endian mark 0xFEFF gives BigEndian; any other value, including an unknown
        // one, falls back to LittleEndian.
        return value == BigEndian.value ? BigEndian : LittleEndian;
    }
}
