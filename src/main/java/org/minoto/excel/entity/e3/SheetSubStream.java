package org.minoto.excel.entity.e3;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minoto.excel.entity.e3.odraw.ArtSpContainerParser;
import org.minoto.excel.reader.BIFF8Row;
import org.minoto.excel.reader.Dimension;
import org.minoto.excel.reader.ExcelReadException;
import org.minoto.excel.reader.RowBlock;
import org.minoto.excel.reader.RowBlockParser;
import org.minoto.excel.reader.RowParser;

/**
 * The Sheet Sub-stream: the records of one worksheet, from its BOF to its EOF.
 * {@link #get(Block)} reads up to the cell table and parses the first row block,
 * {@link #nextRow()} walks the row blocks after it.
 */
public class SheetSubStream {
    private static final Logger LOGGER = LoggerFactory.getLogger(SheetSubStream.class);
    protected final GlobalsSetting gs;
    protected final SheetInfo sheetInfo;
    /**
     * True when no more rows follow
     */
    protected boolean eof;
    protected BIFF8Row firstRow;
    protected Dimension range;
    /**
     * The stream positions of the DBCELL records (INDEX)
     */
    protected int[] index;
    protected Block block;
    private Supplier<BIFF8Row> rowSupplier;
    private RowBlock rowBlock;
    /**
     * The row returned last, whose header reaches the rows after it
     */
    private BIFF8Row lastRow;
    /**
     * Where the sheet's BOF starts
     */
    private BlockIndex bofIndex;

    public SheetSubStream(GlobalsSetting gs, SheetInfo sheetInfo) {
        this.gs = gs;
        this.sheetInfo = sheetInfo;
    }

    public void setRowSupplier(Supplier<BIFF8Row> rowSupplier) {
        this.rowSupplier = rowSupplier;
    }

    /**
     * Read the sheet from its BOF up to the cell table, then its first row block
     *
     * @param block a block at the start of the Workbook stream
     */
    public void get(Block block) {
        this.block = block;
        block.skip(sheetInfo.lbPlyPos);
        bofIndex = block.createBlockIndex();
        if (block.nextIdentifier() != 0x0809) throw new ExcelReadException("The Sheet Sub-stream must start with a BOF record.");
        BOFParser.BOF bof = BOFParser.get(block);
        LOGGER.debug("The Sheet Sub-stream BOF: {}", bof);
        short id;
        while ((id = block.nextIdentifier()) != EOFParser.getId()) {
            if (parseWhiteListRecord(id, block)) break;
        }
        // No cell table follows the EOF
        if (id == EOFParser.getId()) this.block = null;
        if (beforeParseRowBlock()) {
            rowBlock = RowBlock.create(rowSupplier);
            rowBlock.setGlobalEntry(gs.sst, gs.styles);
            firstRow = RowBlockParser.get(this.block).firstRow();
        } else eof = true;
    }

    /**
     * Parse a record before the cell table
     *
     * @param id    the record identifier
     * @param block the block after the identifier
     * @return true at the first ROW record, which is left for the row block
     */
    protected boolean parseWhiteListRecord(int id, Block block) {
        switch (id) {
            case 0x0208: // Row
                block.cacheIdentifier();
                return true;
            case 0x0200: { // Dimension
                block.ready();
                int fr = block.nextInt() + 1;
                int lr = block.nextInt();
                short fc = (short) (block.nextShort() + 1);
                short lc = block.nextShort();
                range = new Dimension(fr, fc, lr, lc);
                block.commit();
                break;
            }
            case 0x020B: index = IndexParser.get(block);
                break;
            default: IgnoreParser.get(block);
        }
        return false;
    }

    /**
     * @return true if a row block follows
     */
    protected boolean beforeParseRowBlock() {
        return rowFollows();
    }

    private boolean rowFollows() {
        if (block == null) return false;
        short id = block.nextIdentifier();
        block.cacheIdentifier();
        return id == RowParser.getId();
    }

    /**
     * @return the next row, null after the last
     */
    public BIFF8Row nextRow() {
        if (eof) return null;
        if (!rowBlock.hasNext()) {
            if (!rowFollows()) {
                eof = true;
                return null;
            }
            RowBlockParser.get(block);
        }
        BIFF8Row row = rowBlock.next();
        if (lastRow != null && lastRow.hr != null && row.hr != lastRow.hr) rowBlock.setHeaderRow(lastRow.hr);
        return lastRow = row;
    }

    /**
     * @return the used range of the sheet
     */
    public Dimension getRange() {
        return range;
    }

    public BIFF8Row firstRow() {
        return firstRow;
    }

    /**
     * Read the sheet's drawing (its MSODRAWING records) with a block of its own
     *
     * @return the shapes that show a picture, null if none
     */
    public List<ArtSpContainerParser.ArtSpContainer> artDgContainer() {
        Block b = Block.loadWithIndex(bofIndex);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean drawing = false;
        for (short id; (id = b.nextIdentifier()) != EOFParser.getId(); ) {
            // An MSODRAWING record and the CONTINUE records right after it hold the drawing
            if (id == 0x00EC || id == 0x003C && drawing) {
                int size = b.nextUnsignedShort();
                out.write(b.range(size), 0, size);
                drawing = true;
            } else {
                IgnoreParser.get(b);
                drawing = false;
            }
        }
        if (block != null) block.getContext().sectorTable.moveTo(block.currentSecID());
        return out.size() > 0 ? ArtSpContainerParser.get(out.toByteArray()) : null;
    }
}
