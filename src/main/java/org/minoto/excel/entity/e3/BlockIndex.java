package org.minoto.excel.entity.e3;

/**
 * BlockIndex create by {@linkplain Block#createBlockIndex()} and co-work with {@linkplain Block#loadWithIndex(BlockIndex)}.
 */
public class BlockIndex {
    public final Class<?> clazz;
    public final int secId;
    /**
     * Bytes consumed within sector secId, added to the sector start on restore.
     */
    public final int position; // unit: byte
    /**
     * Null when no bytes were staged.
     */
    public final byte[] remainingBuffer;

    public BlockIndex(Class<?> clazz, int secId, int position, byte[] remainingBuffer) {
        this.clazz = clazz;
        this.secId = secId;
        this.position = position;
        this.remainingBuffer = remainingBuffer;
    }
}
