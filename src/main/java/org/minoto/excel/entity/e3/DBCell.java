package org.minoto.excel.entity.e3;

/**
 * The DBCell record is written at least once for every 32 rows in a sheet.
 * This record stores the offsets between rows and the first row cell values.
 * For BIFF8, this record is also written at the end of each block if the
 * sheet contains cell records. Two file offsets are written for every row.
 * The first offset points to the preceding DBCELL record of this block,
 * the second offset points to the first row record of the succeeding
 * block.
 */
public class DBCell {
    /** Distance of the first row record belonging to the block from this DBCELL record */
    public int firstRowOffset;
    /**
     * Distances between all cell record and the close row record; two bytes per 32-row.
     * Distance to all rows bound to this DBCELL record, one entry for each belonging row record.
     */
    public short[] firstCellOffsets;
}
