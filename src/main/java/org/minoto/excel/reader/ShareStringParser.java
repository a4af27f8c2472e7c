/*
 * Reads the shared string table record and returns it as a SharedStrings object. After the total
 * and unique counts, each unique string is read in 16-bit form. Up to 1024 unique strings go into
 * a plain array, while larger tables go through an IndexSharedStringTable sized by the context's
 * cache settings, with any IOException rethrown as ExcelReadException. The block is then
 * committed, and a following record with identifier 255 is skipped when exactly two bytes remain.
 */
package org.minoto.excel.reader;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minoto.excel.entity.e3.Block;
import org.minoto.excel.entity.e3.Context;
import org.minoto.excel.entity.e3.IgnoreParser;
import org.minoto.excel.entity.e3.StringParser;

/**
 * Parse Shared String Table
 *
 * @see SharedStrings
 */
public class ShareStringParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(ShareStringParser.class);
    public static SharedStrings get(Block block) {
        // mark current position
        block.ready();

        int ts = block.nextInt(); // total string count
        int nm = block.nextInt(); // unique string count
        LOGGER.debug("SharedString Count: {} Unique: {}", ts, nm);
        if (nm < 0) {
            throw new ExcelReadException("Error. Invalid SharedStringTable unique count: " + nm, null);
        }
        final int page = 0x200;
        SharedStrings sst;
        // page << 1 is 1024, so 1025 or more unique strings use the indexed table.
        if (nm > page << 1) {
            Context context = block.getContext();

            try {
                // Large table: keep the strings in an indexed table
                IndexSharedStringTable isst = new IndexSharedStringTable();
                for (int i = 0; i < nm; i++) {
                    isst.push(StringParser.get16Bit(block));
                }
                sst = new SharedStrings(isst, context.cacheSize, context.hotSize);
            } catch (IOException e) {
                throw new ExcelReadException("Error. Create SharedStringTable failed.", e);
            }
        } else {
            String[] data = new String[nm];
            for (int i = 0; i < nm; i++) {
                data[i] = StringParser.get16Bit(block);
            }
            sst = new SharedStrings(data);
        }

        // Check whether the next record follows and has to be skipped
        if (block.recordRemainingSize() == 2) {
            short id = block.nextIdentifier();
            if (id == 255) {
                block.commit();
                IgnoreParser.get(block);
            } else {
                block.cacheIdentifier();
            }
        } else {
            // finish current block
            block.commit();
        }

        return sst;
    }

    public static short getId() {
        return 252;
    }
}
