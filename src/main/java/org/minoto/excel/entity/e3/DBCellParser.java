package org.minoto.excel.entity.e3;

import org.minoto.excel.reader.RowBlock;

/**
 * The DBCELL record stores the offsets between rows and
 * the first row cell values.
 * For BIFF8, this record is also written at the end of each block if the
 * sheet contains cell records.
 *
 * The record start position compare with other record:
 * <p>1. &lt; ROW
 * <p>2. &lt; UNCALCED
 * <p>3. &gt; DIMENSIONS
 *
 */
public class DBCellParser {
    public static DBCell get(Block block, RowBlock rb) {
        block.skip(2); // Skip the `SIZE` field
        // Reuses rb.dbCell, so each call overwrites the previous result. firstCellOffsets must
        // already hold at least rb.nm entries.
        DBCell dbCell = rb.dbCell;
        dbCell.firstRowOffset = block.nextInt();
        for (int i = 0; i < rb.nm; i++) {
            dbCell.firstCellOffsets[i] = block.nextShort();
        }
        return dbCell;
    }

    public static short getId() {
        return 0xd7;
    }
}
