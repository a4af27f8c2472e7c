package org.minoto.excel.entity.e3;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Path;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minoto.excel.entity.e3.enums.ByteOrder;
import org.minoto.excel.manager.ExcelType;
import org.minoto.excel.reader.ExcelReadException;

/**
 * Some parameters were shared between each block.
 */
public final class Context {
    private final Logger LOGGER = LoggerFactory.getLogger(getClass());

    // 1. Public parameter
    public Path root;
    public SeekableByteChannel channel;
    public ExcelType excelType;
    public short mv;                    // the Minor and Major Version: [major version ]:
                                        // Major version: .xls:03,04 / .xlsx: 12, 14
                                        // Minor version: .xls:00,00 / .xlsx: 03,03
    public short v;                     // .xls:256 / .xlsx: 2048

    // 2. Header parameter
    public ByteOrder byteOrder;         // Byte Order: Little-Endian or Big-Endian
    public int ssz;                     // Sector Size: should be 2^n bytes
    public int sssz;                    // Short Sector Size:
                                        //  The size of a short-sector in the short-stream
                                        //  container stream. Should be 2^n bytes. Must be
                                        //  less than or equal to the size of a sector in the
                                        //  Sector Allocation Table.
                                        // ssz >= sssz
    public int count_sat;               // The number of sectors used for the sector allocation table
    public int dir_sid;                 // The SID of the first sector of the directory stream
    public int standard_size;           // Specifies an upper limit on the size of a user-defined
                                        // data-stream.
                                        // Because it is possible that sector aligned integral
                                        // numbers of sectors might contain less data than an
                                        // exact multiple of the sectors, being this the filesize
                                        // of the decompressed and reassembled user-stream, the
                                        // exact size may be known. Any user-stream with a defined
                                        // size less than standard_size must be physically stored
                                        // in the short-stream container stream. User-streams with
                                        // a defined stream size equal to or greater than
                                        // standard_size must be physically stored using sectors
                                        // in the Sector Allocation Table.
    public int first_ssat_sid;          // The SID of the first sector of the short-sector
                                        // allocation table, or -2 (END_OF_CHAIN) if not
                                        // extant.
    public int count_ssat;              // The number of sectors used for the short-sector allocation table.
    public int first_msat_sid;          // The SID of the first sector of the master sector allocation table,
                                        // or -2 (END_OF_CHAIN) if no additional sectors used.
    public int count_msat;              // The number of sectors use for the master sector allocation table.
    public int[] msat;                  // The master sector allocation table

    public int[] ssat;                  // The short-sector allocation table, by following its SID_Chain
                                        // to construct ssat.

    // 3. Terminology
    public int split;                   // "ssz = 512" => "split = 1"; "ssz = 4096" => "split = 3";

    public int sectorSize;

    public int first_short_sector;

    public int cacheSize;

    public int hotSize;

    // 4. Cache Data
    public SectorAllocationTable sectorTable = new SectorAllocationTable.SmallSectorTable();


    /**
     * Reads the sector for sid into buffer and returns it flipped, so it is ready to read from
     * position 0.
     */
    public ByteBuffer read(int sid, ByteBuffer buffer) {
        // position = ((sid >> split) << (ssz + split)) + 512
        final long position = ((long) sid >> split << ssz + split) + 512L;
        buffer.clear();
        try {
            // Seeks only when the channel is not already at the target, so sequential sector reads
            // need no repositioning.
            if (channel.position() != position) {
                LOGGER.debug("Sector id: {}, Position: {}, Channel position: {}", sid, position, channel.position());
                channel.position(position);
            }
            channel.read(buffer);
        } catch (IOException e) {
            // Wraps the checked IOException so callers need no throws clause.
            throw new ExcelReadException(e);
        }
        // Sets the limit to the bytes actually read, so a short read yields a short buffer.
        buffer.flip();
        return buffer;
    }

    /**
     * Does the specified short_block in the Short-Stream disk
     * usage in sequence.
     *
     * @param sid sector index order
     * @return 是否连续
     */
    public boolean isAdjacentShortBlock(int sid) {
        // Returns true when there is no short sector (-2), the ssat is empty, or sid lies past the
        // end of the ssat.
        return first_short_sector == -2 || ssat.length == 0 || sid >= ssat.length;
    }

    /**
     * Does the record-data start at given block and
     * in adjacent when encouters EndOfChain?
     *
     * @param from     file block order
     * @param size     total size of record-data,
     *                 it maybe equals to record-size, or be greater than record-size
     *                 if record is continue.
     * @param s_size   block size where stores in short-stream
     * @return false if the chain ends before all blocks of the record-data are reached
     */
    public boolean recordBoundCheck(int from, int size, int s_size) {
        // Counts the blocks of 2^s_size bytes needed to hold size, rounded up. Example: size 200
        // with s_size 6 gives 200 >> 6 = 3, and 3 << 6 = 192 < 200, so n = 4. A size smaller than
        // one block returns true at once.
        int n = size >> s_size;
        if (n == 0) return true;
        if (n << s_size < size) n++;
        sectorTable.moveTo(from);
        // The first block is `from` itself, so only n - 1 links are followed. An exact fit of one
        // block follows none.
        while (--n > 0) {
            int next_sid = sectorTable.nextSecID();
            // A negative SID means the chain ended before all blocks of the record were reached.
            if (next_sid < 0) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "{Root: " + root +
                ", Type: " + excelType +
                ", Revision: " + mv +
                ", Version: " + v +
                ", ByteOrder: " + byteOrder +
                ", ssz: " + ssz +
                ", sssz: " + sssz +
                ", count_sat: " + count_sat +
                ", dir_sid: " + dir_sid +
                ", standard_size: " + standard_size +
                ", first_ssat_sid: " + first_ssat_sid +
                ", count_ssat: " + count_ssat +
                ", first_msat_sid: " + first_msat_sid +
                ", count_msat: " + count_msat +
                ", msat: " + Arrays.toString(msat) +
                ", ssat: " + Arrays.toString(ssat) +
                ", first_short_sector: " + first_short_sector +
                '}';
    }
}
