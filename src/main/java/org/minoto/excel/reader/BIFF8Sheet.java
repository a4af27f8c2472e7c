/*
 * An xls worksheet whose rows are read lazily from its sub-stream. The reader sets name, index and
 * reader, and parseGlobalSetting may also set sheetInfo, hidden and standard_sector. load parses
 * the Globals sub-stream if that is still needed, builds a sub-stream chosen by the reader's
 * option, feeds it the block at the Globals first sid and keeps the reported range. The header and
 * both iterators read from that stream, so load must run before them.
 */
package org.minoto.excel.reader;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minoto.excel.entity.e3.Block;
import org.minoto.excel.entity.e3.SheetInfo;
import org.minoto.excel.entity.e3.SheetSubStream;
import org.minoto.excel.entity.e3.ShortBlock;

/**
 * Implementation of {@code Sheet} in BIFF8 format.
 *
 * @see BIFF8Reader
 */
public class BIFF8Sheet implements Sheet {
    private final Logger LOGGER = LoggerFactory.getLogger(getClass());
    protected String name;
    protected int index;
    protected HeaderRow header;
    protected boolean hidden;
    protected BIFF8Reader reader;
    protected SheetSubStream stream;
    protected SheetInfo sheetInfo;
    protected Dimension dimension;
    /**
     * Defaults to standard sectors. parseGlobalSetting overwrites it with the Workbook stream's
     * layout, and load uses it to choose a Block or a ShortBlock.
     */
    protected boolean standard_sector = true;
    /**
     * Set at the start of load, so any later call returns at once, even if the first call threw.
     */
    protected boolean loaded;

    protected  void setReader(BIFF8Reader reader) {
        this.reader = reader;
    }

    protected void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getIndex() {
        return index;
    }

    /**
     * Same value as getIndex, the sheet's position in the reader's sheet array.
     */
    @Override
    public int getId() {
        return index;
    }

    protected void setIndex(int index) {
        this.index = index;
    }

    @Deprecated
    @Override
    public int getSize() {
        // Counts rows inclusively, so firstRow 0 and lastRow 9 give 10. Returns -1 before load,
        // while dimension is still null.
        return dimension != null ? dimension.lastRow - dimension.firstRow + 1 : -1;
    }

    @Override
    public Dimension getDimension() {
        return dimension;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public Row getHeader() {
        if (header == null) {
            // Takes the stream's first row as the header and links that row back to it.
            BIFF8Row row = stream.firstRow();
            if (row != null) {
                header = row.asHeader();
                row.setHr(header);
            }
        }
        return header;
    }

    @Override
    public Sheet bind(Class<?> clazz) {
        // Binding is skipped when the sheet has no first row. Reflection failures are wrapped in
        // ExcelReadException.
        if (getHeader() != null) {
            try {
                header.setClassOnce(clazz);
            } catch (IllegalAccessException | InstantiationException e) {
                throw new ExcelReadException(e);
            }
        }
        return this;
    }

    @Override
    public BIFF8Sheet load() {
        if (!loaded) {
            loaded = true;
            // Parsing the globals fills this sheet's sheetInfo and standard_sector, which the
            // steps below depend on.
            if (reader.gs == null) {
                reader.gs = reader.parseGlobalSetting();
                if (reader.gs == null) {
                    throw new ExcelReadException("Miss the GlobalSetting. Maybe the file has be corrupted.");
                }
            }
            LOGGER.debug("Loading Worksheet: {}", sheetInfo.toString());
            this.stream = getStream();
            // The supplier lets the stream create its BIFF8Row objects through this sheet's
            // createRow.
            stream.setRowSupplier(this::createRow);
            stream.get( standard_sector ?
                new Block(reader.context, reader.gs.getFirstSid()).init() :
                new ShortBlock(reader.context, reader.gs.getFirstSid()).init() );
            dimension = stream.getRange();
        }
        return this;
    }

    /**
     * Create {@code SheetSubStream} instance depend the current reader's option.
     * @return new instance of SheetSubStream
     */
    protected SheetSubStream getStream() {
        SheetSubStream stream;
        switch(reader.option) {
            // Option 4 adds merged-cell handling. Every other value uses the plain sub-stream.
            case 4:
                stream = new MergedSheetSubStream(reader.gs, sheetInfo);
                break;
            default:
                stream = new SheetSubStream(reader.gs, sheetInfo);
                break;
        }
        return stream;
    }

    @Override
    public Iterator<Row> iterator() {
        return new RowSetIterator(stream::nextRow, false);
    }

    @Override
    public Iterator<Row> dataIterator() {
        // The first row is consumed here, so the returned iterator continues after it. That row
        // becomes the header unless a header already exists.
        Iterator<Row> nIter = new RowSetIterator(stream::nextRow, true);
        if (nIter.hasNext()) {
            Row row = nIter.next();
            // Auto header if provided
            if (header == null) {
                header = row.asHeader();
            }
            row.setHr(header);
        }
        return nIter;
    }

    @Override
    public List<Drawings.Picture> listPictures() {
        // The reader parses the Globals sub-stream first when no sheet is loaded yet
        return reader.listPictures() != null ? reader.drawings.listPictures(this) : null;
    }

    /**
     * Create a new {@code BIFF8Row} instance to process the data
     * that exceed the header.
     *
     * @return a new BIFF8Row
     */
    @Override
    public BIFF8Row createRow() {
        return new BIFF8Row();
    }

    @Override
    public void close() { }

    @Override
    public BIFF8CalcSheet asCalcSheet() {
        // Wraps this sheet in a new calc sheet unless it already is one.
        return !(this instanceof BIFF8CalcSheet) ? new BIFF8CalcSheet(this) : (BIFF8CalcSheet) this;
    }

    @Override
    public BIFF8MergeSheet asMergeSheet() {
        return !(this instanceof BIFF8MergeSheet) ? new BIFF8MergeSheet(this) : (BIFF8MergeSheet) this;
    }

    @Override
    public String toString() {
        return "Sheet name: " + name + " has " + getDimension();
    }
}
