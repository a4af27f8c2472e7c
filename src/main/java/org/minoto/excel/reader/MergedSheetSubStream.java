/*
 * Reads a worksheet sub-stream and applies merged-cell ranges to its rows. During the record scan
 * it collects MergeCells ranges and saves a copy of the block at the first Row record. Before rows
 * are parsed, it builds a Grid from those ranges and rewinds to the saved copy. Each returned row,
 * the first row included, then passes every cell from fc up to lc through the grid.
 */
package org.minoto.excel.reader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.minoto.excel.entity.e3.Block;
import org.minoto.excel.entity.e3.GlobalsSetting;
import org.minoto.excel.entity.e3.IgnoreParser;
import org.minoto.excel.entity.e3.MergedCellsParser;
import org.minoto.excel.entity.e3.SheetInfo;
import org.minoto.excel.entity.e3.SheetSubStream;

/**
 * A Sub Stream of Sheet with merged cells.
 *
 * @see org.minoto.excel.entity.e3.MergedCellsParser
 * @see Grid
 * @see Dimension
 */
public class MergedSheetSubStream extends SheetSubStream {
    /**
     * Stays null, with hasMergedCell false, when the sheet has no MergeCells record.
     */
    private Grid mergeCells;
    private List<Dimension> list = new ArrayList<>();
    private Block privateBlock;
    private boolean hasMergedCell;

    /**
     * Constructor
     *
     * @param gs subs-stream of Globals Setting
     * @param sheet the info of sheet
     */
    public MergedSheetSubStream(GlobalsSetting gs, SheetInfo sheet) {
        super(gs, sheet);
    }

    @Override
    public void get(Block block) {
        super.get(block);
        // super.get may leave a first row, and that row is merged here as well.
        if (!super.eof && hasMergedCell && firstRow != null) {
            for (int i = firstRow.fc; i < firstRow.lc; i++) {
                mergeCells.merge(firstRow.index, firstRow.cells[i]);
            }
        }
    }

    @Override
    protected boolean parseWhiteListRecord(int id, Block block) {
        switch (id) {
            case 229: { // 0x00e5, MergeCells
                list.addAll(Arrays.asList( MergedCellsParser.get(block) ));
                break;
            }
            case 512: // 0x0200, Dimension
            case 523: // 0x020B, Index
                return super.parseWhiteListRecord(id, block);
            case 520: {  // 0x0208, Row
                if (privateBlock == null) {
                    // Only the first Row record is cloned, so row parsing can restart there after
                    // the later records have been scanned.
                    privateBlock = block.deepClone();
                    privateBlock.cacheIdentifier();
                }
                IgnoreParser.get(block);
                break;
            }
            default: IgnoreParser.get(block);
        }
        return false;
    }

    @Override
    protected boolean beforeParseRowBlock() {
        if (!list.isEmpty()) {
            // The ranges are turned into a grid once, and the list is then dropped.
            mergeCells = GridFactory.create(list);
            hasMergedCell = true;

            // Help gc
            list = null;
        }
        block = privateBlock;
        // Moves the shared sector table back to the saved block's sector, because the scan has
        // moved it on.
        if (block != null)
            block.getContext().sectorTable.moveTo(block.currentSecID());
        return super.beforeParseRowBlock();
    }

    @Override
    public BIFF8Row nextRow() {
        BIFF8Row row = super.nextRow();
        if (hasMergedCell && row != null) {
            for (int i = row.fc; i < row.lc; i++) {
                mergeCells.merge(row.index, row.cells[i]);
            }
        }
        return row;
    }
}
