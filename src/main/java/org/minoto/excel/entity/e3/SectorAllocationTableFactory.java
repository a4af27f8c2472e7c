package org.minoto.excel.entity.e3;

/**
 * Makes the sector allocation table of a large file
 */
public class SectorAllocationTableFactory {
    private SectorAllocationTableFactory() { }

    /**
     * @param size the number of entries
     * @return a table that holds {@code size} entries
     */
    public static SectorAllocationTable create(int size) {
        return new SectorAllocationTable(size);
    }
}
