package org.minoto.excel.reader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minoto.excel.entity.e3.AdjacentShortBlock;
import org.minoto.excel.entity.e3.Block;
import org.minoto.excel.entity.e3.Context;
import org.minoto.excel.entity.e3.ContextHandler;
import org.minoto.excel.entity.e3.Directory;
import org.minoto.excel.entity.e3.EndOfChainException;
import org.minoto.excel.entity.e3.GlobalsSetting;
import org.minoto.excel.entity.e3.GlobalsSubStream;
import org.minoto.excel.entity.e3.OlepShortBlock;
import org.minoto.excel.entity.e3.SectorAllocationTable;
import org.minoto.excel.entity.e3.SectorAllocationTableFactory;
import org.minoto.excel.entity.e3.SheetInfo;
import org.minoto.excel.entity.e3.ShortBlock;
import org.minoto.excel.entity.e3.enums.DirTypeEnum;
import org.minoto.excel.entity.e3.enums.RedBlackEnum;
import org.minoto.excel.entity.e3.enums.ShortStreamEnum;
import org.minoto.excel.entity.e3.oleps.OlepParser;
import org.minoto.excel.entity.e3.oleps.PropertySetStreamParser;
import org.minoto.excel.manager.E3Const;
import org.minoto.excel.manager.ExcelType;
import org.minoto.excel.manager.docProps.App;
import org.minoto.excel.manager.docProps.Core;
import org.minoto.excel.util.FileUtil;

/**
 * BIFF8 implementation of the ExcelReader.
 *
 * @see BIFF8Sheet
 */
public class BIFF8Reader extends ExcelReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(BIFF8Reader.class);
    protected Context context;
    protected Directory[] rootEntities;
    protected App app;
    protected Core core;
    protected String category;
    protected GlobalsSetting gs;
    // Share buffer to read data. Make sure read completely before use it for other file stream.
    protected ByteBuffer buffer;
    // The temp copy of an InputStream, deleted on close
    protected Path tmpPath;

    /**
     * Create a new reader with path.
     * @param path location
     * @throws IOException if the file not found
     */
    public BIFF8Reader(Path path) throws IOException {
        this(path, 0, 0, 0);
    }

    /**
     * Create a new reader with path and file reading policy define by option.
     * @param path file location
     * @param option policy
     * @throws IOException if the file not found
     */
    public BIFF8Reader(Path path, int option) throws IOException {
        this(path, 0, 0, option);
    }

    /**
     * Create a new reader with path, hot cache factor, cached file size factor and file reading policy define by option.
     * @param path file location
     * @param cacheSize cached size, set the size of data that will be placed in memory when reading the sector
     * @param hotSize hot size, hot size is only related to sector size, set the size of all hot-cached data, set to 0 to do not cache the sector data
     * @param option policy
     * @throws IOException if the file not found
     */
    public BIFF8Reader(Path path, int cacheSize, int hotSize, int option) throws IOException {
        if (Files.size(path) < 1024) throw new ExcelReadException("File has been corrupted");
        this.option = option;
        context = new Context();
        context.cacheSize = cacheSize;
        context.hotSize = hotSize;
        context.channel = Files.newByteChannel(path, StandardOpenOption.READ);
        try {
            init();
        } catch (IOException | RuntimeException e) {
            close();
            throw e;
        }
    }

    /**
     * Create a new reader with InputStream.<br>
     * Warn: this method will copy file to temp directory.
     *
     * @param is file stream
     * @throws IOException if the file not found
     */
    public BIFF8Reader(InputStream is) throws IOException {
        this(is, 0, 0, 0);
    }

    /**
     * Create a new reader with InputStream and file reading policy define by option.
     *
     * @param is file stream
     * @param option policy
     * @throws IOException if the file not found
     */
    public BIFF8Reader(InputStream is, int option) throws IOException {
        this(is, 0, 0, option);
    }

    /**
     * Create a new reader with InputStream, hot cache factor, cached file size factor and file reading policy define by option.<br>
     * Warn: this method will copy file to temp directory.
     *
     * @param is file stream
     * @param cacheSize cached size, set the size of data that will be placed in memory when reading the sector
     * @param hotSize hot size, hot size is only related to sector size, set the size of all hot-cached data, set to 0 to do not cache the sector data
     * @param option policy
     * @throws IOException if the file not found or create temp directory failure
     */
    public BIFF8Reader(InputStream is, int cacheSize, int hotSize, int option) throws IOException {
        tmpPath = FileUtil.mktmp(E3Const.BIFF_PREFIX);
        if (tmpPath == null) throw new IOException("Create temp directory error. Please check your permission");
        FileUtil.cp(is, tmpPath);
        if (Files.size(tmpPath) < 1024) throw new ExcelReadException("File has been corrupted");
        this.option = option;
        context = new Context();
        context.cacheSize = cacheSize;
        context.hotSize = hotSize;
        context.channel = Files.newByteChannel(tmpPath, StandardOpenOption.READ);
        try {
            init();
        } catch (IOException | RuntimeException e) {
            close();
            throw e;
        }
    }

    private void init() throws IOException {
        buffer = ByteBuffer.allocate(512);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        context.channel.read(buffer);

        buffer.flip();
        buffer.position(24);// Skip signature and GUID value
        parseHeader(buffer);
        if (context.byteOrder == org.minoto.excel.entity.e3.enums.ByteOrder.BigEndian) throw new IOException("Not support byte order: Big-Endian.");

        // The sector counts can never exceed the number of sectors in the file
        long fileSize = context.channel.size();
        if (context.ssz < 2 || context.ssz > 30 || context.count_ssat < 0
            || context.count_sat > fileSize >> context.ssz || context.count_ssat > fileSize >> context.ssz)
            throw new ExcelReadException("File has been corrupted");

        ContextHandler.hook(context);

        // Initialize the primary SAT
        if (context.count_sat << 7 > 2048)
            context.sectorTable = SectorAllocationTableFactory.create(context.count_sat << 7);

        // Parse the primary SAT from MSAT
        parseMasterSAT(context.msat, context.msat.length);

        // Parse the extended SAT form one or more chains from MSAT
        if (context.count_msat > 0) attachMasterSAT();

        // Initialize SSAT(short sector allocation table), a header value & chains
        context.ssat = shortSector();
        LOGGER.debug("Context: {}", context.toString());
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Short-Sector Allocation Table: {}", Arrays.toString(context.ssat));
            LOGGER.trace("Sector Allocation Table: {}", context.sectorTable);
        }

        // Release the memory
        context.msat = null;

        // Initialize the directory space
        rootEntities = acceptDir(context.dir_sid);

        context.split = 5;

        // Parse the important information of the file, include sub stream of sheets, company, multi media etc.
        parseDocSummaryInformation();

        // Release the memory
        buffer = null;
    }

    private void parseHeader(ByteBuffer buffer) {
        context.excelType = ExcelType.XLS;
        context.mv = buffer.getShort(); // 24, 2
        context.v = buffer.getShort(); // 26, 2
        context.byteOrder = org.minoto.excel.entity.e3.enums.ByteOrder.of(buffer.getShort()); // 28
        context.ssz = buffer.getShort(); // 30
        context.sectorSize = 1 << context.ssz;
        context.sssz = buffer.getShort(); // 32
        buffer.position(buffer.position() + 10); // 34 - 10 reserve(6) + csat(4)
        context.count_sat = buffer.getInt(); // 44
        context.dir_sid = buffer.getInt(); // 48
        buffer.position(buffer.position() + 4);
        // 52 - 4: transaction signature(4)
        context.standard_size = buffer.getInt(); // 56
        context.first_ssat_sid = buffer.getInt(); // 60
        context.count_ssat = buffer.getInt(); // 64
        context.first_msat_sid = buffer.getInt(); // 68
        context.count_msat = buffer.getInt(); // 72
        if (context.count_sat < 0) throw new ExcelReadException("File has been corrupted");
        context.msat = SectorAllocationTable.parse(buffer, (int) Math.min((long) context.count_sat << 2, buffer.remaining()));
    }

    private int[] shortSector() {
        int sid = context.first_ssat_sid;
        if (sid == -2) return null;
        context.sectorTable.moveTo(sid);
        int n = context.count_ssat;
        // SectorSize / 4
        int[] blocks = new int[n << (context.ssz - 2)];
        for (int idx = 0; sid != -1 && sid != -2; sid = context.sectorTable.nextSecID()) {
            int[] ssat = SectorAllocationTable.parse(context.read(sid, buffer), 1 << context.ssz);
            System.arraycopy(ssat, 0, blocks, idx, ssat.length);
            idx += ssat.length;

            // Only read @n blocks chain, Ignore if the blocks more than n
            if (--n <= 0) break;
        }
        n = SectorAllocationTable.sizeOfSat(blocks);
        return n < blocks.length ? Arrays.copyOf(blocks, n) : blocks;
    }

    private void parseMasterSAT(int[] msat, int size) throws IOException {
        for (int i = 0; i < size; i++) {
            int msid = msat[i];
            if (msid == -1 || msid == -2) break;
            context.sectorTable.push( context.read(msid, buffer) );
        }
    }

    private void attachMasterSAT() throws IOException {
        int n = context.count_msat;
        int msid = context.first_msat_sid;
        int count_sat = context.count_sat - context.msat.length;
        while (msid != -1 && msid != -2) {
            int[] msat = SectorAllocationTable.parse(context.read(msid, buffer),
                Math.min(1 << context.ssz, count_sat << 2) );
            // The last id of a MSAT sector points to the next one, so all remaining SAT ids are in
            // this sector only if fewer than a sector's ids remain
            boolean last = count_sat < 1 << context.ssz - 2;
            parseMasterSAT(msat, last ? count_sat : msat.length - 1);

            // Only read @n chains, Ignore if the chains more than n
            if (--n <= 0) break;

            // All remaining SAT ids are in this sector, there is no next pointer
            if (last) break;

            msid = msat[msat.length - 1];
            count_sat -= (msat.length - 1);
        }
    }

    // Directory summary
    private Directory[] acceptDir(int sid) {
        // 128 Bytes a directory
        Directory[] dirs = new Directory[8];
        int index = 0;
        Block block = new Block(context, sid).init();
        final short dbSize = 128;
        short id = 0;
        for (byte[] bytes; ; ) {
            try {
                bytes = block.range(dbSize >> 1);
            } catch (EndOfChainException e) {
                break;
            }
            Directory dir = new Directory();
            dir.did = id++;
            int name_length = block.nextUnsignedShort();
            if (name_length <= 2) break;

            int start = bytes[0] < 0x20 ? 2 : 0;
            if (start == 2) { // Flag
                dir.h = bytes[0] & 0xFF;
            }
            dir.name = toString(start, name_length - start, bytes);
            if ("Book".equals(dir.name)) {
                // dir.name.equals("Book") when un-support BIFF5
                LOGGER.error("Un-support version BIFF5.");
                throw new ExcelReadException("Not support BIFF5 or belows version.");
            }
            dir.type = DirTypeEnum.of(block.nextByte());
            dir.redBlack = RedBlackEnum.of(block.nextByte());
            dir.left_did = block.nextInt();
            dir.right_did = block.nextInt();
            dir.root_did = block.nextInt();
            block.skip(24 + 8 + 4); // 16(ClassId) + 4(UserFlags) + 16(Timestamps)
            dir.sid = block.nextInt();
            dir.size = block.nextInt();
            if (index == dirs.length) dirs = Arrays.copyOf(dirs, index << 1);
            dirs[index++] = dir;
            block.skip(4); // skip for blank 4 bytes (hi for size if v4)
            LOGGER.debug("Directory info: {}", dir.toString());
            // Process Root Entry
            if (dir.type == DirTypeEnum.RootStorage) {
                context.first_short_sector = dir.sid;
            }
        }
        // Trim
        return index == dirs.length ? dirs : Arrays.copyOf(dirs, index);
    }

    private static String toString(int offset, int size, byte[] bytes) {
        // trim the final zero
        return new String(bytes, offset, size - 2, StandardCharsets.UTF_16LE);
    }

    @Override
    public void close() throws IOException {
        if (gs != null) gs.close();
        if (context != null) {
            context.sectorTable.close();
            if (context.channel != null) context.channel.close();
        }
        if (drawings != null) ((BIFF8Drawings) drawings).close();
        super.close();
        FileUtil.rm(tmpPath);
    }

    protected AppInfo getGeneralInfo(Path path) {
        if (core == null) {
            core = new Core();
            core.setCategory(category);
            // The book may have no DocumentSummaryInformation
            if (app == null) app = new App();
            // Other info
            for (Directory re : rootEntities) {
                if (!ShortStreamEnum.SummaryInformation.name().equals(re.name)) {
                    continue;
                }
                OlepParser.PropertySet[] propertySets = new PropertySetStreamParser().get(propertySetBlock(re));

                for (OlepParser.PropertyIdentifierAndOffset iao : propertySets[0].idAndOffset) { // todo the second property set
                    switch (iao.id) {
                        case 18: // Application
                            app.setApplication(iao.vString);
                            break;
                        case 2: // Title
                            core.setTitle( iao.vString );
                            break;
                        case 4: // Creator
                            core.setCreator(iao.vString);
                            break;
                        case 12: // Created
                            core.setCreated(iao.vTimestamp);
                            break;
                        case 8: // Last modified by
                            core.setLastModifiedBy(iao.vString);
                            break;
                        case 13: // Modified
                            core.setModified(iao.vTimestamp);
                            break;
                        case 3: // Subject
                            core.setSubject(iao.vString);
                            break;
                        case 5: // Keywords
                            core.setKeywords(iao.vString);
                            break;
                        case 9: // Revision
                            core.setRevision(iao.vString);
                            break;
                        case 19: // Doc security
                            app.setDocSecurity(iao.vInt);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
        }
        return new AppInfo(app, core);
    }

    /**
     * Create a block at the first byte of a property set stream. Only streams smaller than
     * the header's standard size are stored in the short-stream container, larger ones
     * (a SummaryInformation with a thumbnail, for example) in standard sectors.
     */
    private Block propertySetBlock(Directory re) {
        Block block = re.size >= context.standard_size ? new Block(context, re.sid)
            : context.isAdjacentShortBlock(re.sid) ? new AdjacentShortBlock(context, re.sid) : new OlepShortBlock(context, re.sid);
        return block.init(); // make cache
    }

    private void parseDocSummaryInformation() {
        for (Directory re : rootEntities) {
            if (!ShortStreamEnum.DocumentSummaryInformation.name().equals(re.name)) {
                continue;
            }
            OlepParser.PropertySet[] propertySets = new PropertySetStreamParser().get(propertySetBlock(re));
            List<Object> sheetName = null, headingPairs = null;

            // The category is parsed in the last
            if (app == null) app = new App();

            for (OlepParser.PropertyIdentifierAndOffset iao : propertySets[0].idAndOffset) {
                switch (iao.id) {
                    // Heading pairs: the name and the number of titles of each group
                    case 12: headingPairs = iao.vVector; break;
                    // Titles of parts
                    case 13: sheetName = iao.vVector; break;
                    // Category moved to core
                    case 2: category = iao.vString; break;
                    // Company
                    case 15: app.setCompany(iao.vString); break;
                    default: break;
                }
            }
            // The worksheets are the first group of the titles, named ranges may follow
            if (sheetName != null && headingPairs != null && headingPairs.size() > 1 && headingPairs.get(1) instanceof Integer) {
                int n = (Integer) headingPairs.get(1);
                if (n > 0 && n < sheetName.size()) sheetName = sheetName.subList(0, n);
            }
            // Top sheets
            if (sheetName != null) {
                BIFF8Sheet[] sheets = new BIFF8Sheet[sheetName.size()];
                int sheetIndex = 0;
                for (Object o : sheetName) {
                    sheets[sheetIndex] = (BIFF8Sheet) sheetFactory(option);
                    sheets[sheetIndex].setName(o.toString());
                    sheets[sheetIndex].setReader(this);
                    sheets[sheetIndex].setIndex(sheetIndex++);
                }
                this.sheets = sheets;
            }
            break;
        }
        if (this.sheets == null) {
            gs = parseGlobalSetting();
            if (gs == null) {
                throw new ExcelReadException("Miss the GlobalSetting, maybe the file has be corrupted.");
            }
        }
    }

    GlobalsSetting parseGlobalSetting() {
        for (Directory re : rootEntities) {
            if (!ShortStreamEnum.Workbook.name().equals(re.name)) {
                continue;
            }
            // Goto the @re.sid section
            boolean standard_sector = re.sid < context.sectorTable.size() && context.recordBoundCheck(re.sid, re.size, context.ssz);
            Block block = standard_sector ?
                new Block(context, re.sid).init() : // make cache
                new ShortBlock(context, re.sid).init(); // make cache

            GlobalsSetting setting = GlobalsSubStream.get( block );
            SheetInfo[] si = setting.getSheets();
            if (this.sheets != null) {
                BIFF8Sheet[] sheets = (BIFF8Sheet[]) this.sheets;
                for (BIFF8Sheet sheet : sheets) {
                    String name = sheet.getName();
                    for (SheetInfo s : si) {
                        if (s.getName().equals(name) && s.getType() == ShortStreamEnum.Workbook.getHex()) {
                            sheet.hidden = s.getStatus() == 1;
                            sheet.sheetInfo = s;
                        }
                        sheet.standard_sector = standard_sector; // global inject standard sector flag
                    }
                }
            } else {
                BIFF8Sheet[] sheets = new BIFF8Sheet[si.length];
                int sheetIndex = 0;
                for (SheetInfo s : si) {
                    if (s.getType() == ShortStreamEnum.Workbook.getHex()) {
                        sheets[sheetIndex] = (BIFF8Sheet) sheetFactory(option);
                        sheets[sheetIndex].setName(s.getName());
                        sheets[sheetIndex].setReader(this);
                        sheets[sheetIndex].setIndex(sheetIndex);
                        sheets[sheetIndex].hidden = s.getStatus() == 1;
                        sheets[sheetIndex].sheetInfo = s;
                        sheets[sheetIndex].standard_sector = standard_sector;
                        sheetIndex++;
                    }
                }
                // trim
                if (sheetIndex != sheets.length) {
                    BIFF8Sheet[] trimmedSheets = new BIFF8Sheet[sheetIndex];
                    System.arraycopy(sheets, 0, trimmedSheets, 0, sheetIndex);
                    sheets = trimmedSheets;
                }
                this.sheets = sheets;
            }
            return setting;
        }
        return null;
    }

    @Override
    public ExcelReader parseFormula() {
        return this;
    }

    @Override
    public List<Drawings.Picture> listPictures() {
        if (gs == null) {
            gs = parseGlobalSetting();
        }
        if (drawings == null && gs.getMsoDrawingGroupBlockIndex() != null) {
            drawings = new BIFF8Drawings(Block.loadWithIndex(gs.getMsoDrawingGroupBlockIndex()), sheets);
        }
        return drawings != null ? drawings.listPictures() : null;
    }

    /**
     * Create a new {@link Sheet} instance depend on option.
     *
     * @param option file reading option
     * @return a new sheet instance
     */
    @Override
    protected Sheet sheetFactory(int option) {
        BIFF8Sheet sheet;
        switch(option) {
            case 2:
                sheet = new BIFF8Sheet().asCalcSheet();
                break;
            case 4:
                sheet = new BIFF8Sheet().asMergeSheet();
                break;
            default:
                sheet = new BIFF8Sheet();
        }
        return sheet;
    }
}
