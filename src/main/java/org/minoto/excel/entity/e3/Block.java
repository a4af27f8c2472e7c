package org.minoto.excel.entity.e3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minoto.excel.reader.ExcelReadException;
import org.minoto.excel.util.HexUtil;

/**
 * The SectorBlock wrap all sector blocks(which are normal sector or short sector), return an InputStream
 * for any Record use
 */
public class Block implements Serializable {
    /**
     * Logger
     */
    final Logger LOGGER = LoggerFactory.getLogger(getClass());
    /**
     * Transient fields (buffer, context, transaction) are not serialized; deepClone re-attaches
     * them through mergeProperties.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Buffer holding the data of several consecutive sectors
     */
    protected transient ByteBuffer buffer;
    /**
     * The size of data
     */
    private int size;
    /**
     * Current heading of the stream
     */
    int offset;
    /**
     * Excel context
     */
    protected transient Context context;
    /**
     * Current sector id
     */
    protected int sid;
    /**
     * Record the start of the current sid
     */
    private int hsid;
    /**
     * Keep the bytes of the overflow
     */
    protected byte[] remainingBuffer;
    /**
     * Record the number of overflow bytes in `remainingBuffer`
     */
    protected int remainingSize;
    /**
     * The end location of the current buffer
     */
    private int eof;
    /**
     * Transaction to read the record,
     *  -- when product &lt; packetSize, all bytes between them record should save to memory
     *    (for save memory to read a error record)
     */
    transient LinkedList<Mark> transaction;
    /**
     * The size of the record, when ready method invoke for update packetSize
     */
    int packetSize;
    /**
     * This record the last Short value read
     */
    private short preRecord;
    /**
     * If true, the nextIdentifier method call will give {@code preRecord}
     */
    private boolean usePre;
    /**
     * Whether the last read crossed the end of the current record
     */
    protected boolean overflow;

    /**
     * New a Sector Block object
     *
     * @param context {@linkplain Context}
     * @param sid the sector id
     */
    public Block(Context context, int sid) {
        this.context = context;
        this.sid = sid;
        // Positions the shared sector table on sid so the following nextSecID calls walk the chain
        // from here.
        this.context.sectorTable.moveTo(sid);
        // The buffer holds a group of 2^split slots of 2^ssz bytes; with split 3 and ssz 9 that is
        // 8 slots, 4096 bytes.
        block_size = 1 << (context.split + context.ssz);
    }

    private int block_size;
    /**
     * Load data to current buffer
     *
     * @return Block
     */
    public Block init() {
        buffer = ByteBuffer.allocate(block_size);
        buffer.order(context.byteOrder.getByteOrder());
        remainingBuffer = new byte[10]; // Enlarge when really range a full sector
        transaction = new LinkedList<>();
        load();
        return this;
    }

    /**
     * Load data from sid, Overwrite for optimize performance
     */
    protected void load() {
        context.read(sid, buffer);
        // hsid is sid rounded down to a multiple of 2^split and offset is sid's slot inside the
        // group; sid 13 with split 3 and ssz 9 gives hsid 8 and offset 2560.
        int n = sid >> context.split;
        hsid = n << context.split;
        offset = (sid - hsid) << context.ssz;
        buffer.position(offset);
        // Readable limit
        eof = offset + context.sectorSize;
    }

    /**
     * Check if the buffer is out of range after reading the {@code length} bytes,
     * if yes, load the next secID.
     *
     * @param length read length
     * @return true if the buffer is in range of {@code length} bytes, otherwise false
     */
    protected boolean rangeCheck(int length) {
        // Counts the read against the open record and clamps it at the record end, setting
        // overflow if the read goes past it.
        int n = product(length);
        // short record if product >= packetSize ignore the remaining bytes
        int originalN = n;
        // The record ended exactly before this read, so the CONTINUE header is stepped over first
        // and the read is counted against the new record.
        if (n == 0 && overflow) {
            remainingSize = 0;
            // for sub interface implements
            whenOverflow();
            n = product(length);
        }
        int lastSize = lastSize();
        // for optimize performance: big n in one sector
        if (lastSize >= n) {
            if (overflow) {
                // The part belonging to the old record is moved into remainingBuffer before the
                // CONTINUE header is consumed; the caller then takes the rest from the buffer.
                remainingSize = originalN;
                remaining();
                /* Keep remaining in buffer, if invoke product and overflow, we have to set remainingBuffer again */
                int tmp_remainingSize = remainingSize;
                // remainingSize is zeroed around whenOverflow because nextShortIgnoreCursorMove
                // takes remainingBuffer[0] as the low byte whenever remainingSize is nonzero.
                remainingSize = 0;
                whenOverflow();
                remainingSize = tmp_remainingSize; // reset remainingSize
            } else remainingSize &= 0; // = 0
            // True only when nothing was staged, so the caller may read every byte straight from
            // the buffer.
            return remainingSize == 0;
        }
        // The tail of this sector becomes the head of the value.
        remainingSize = lastSize;
        // The value spans more than one further sector, so every byte is gathered into
        // remainingBuffer, growing it per sector. With lastSize 100, n 1100 and 512-byte sectors
        // the chunks are 100, 512 and 488.
        if (n > remainingSize + sectorSize()) { // the data spans more than one further sector
            // keep the remaining
            remaining();
            int copiedSize = remainingSize; // copied to remainingBuffer
            remainingSize = 0; // clean the remaining
            do {
                int chunkSize = Math.min(n - copiedSize, sectorSize());
                testShouldLoad(availableNextSecID()); // switch to next sector
                remainingBuffer = Arrays.copyOf(remainingBuffer, copiedSize + chunkSize);
                buffer.get(remainingBuffer, copiedSize, chunkSize);
                copiedSize += chunkSize;
            }
            while (n > copiedSize);
            remainingSize = copiedSize;
        }
        else {
            // switch to the next sector, keeping the remaining bytes
            testShouldLoad(availableNextSecID());
        }

        // The staged bytes are completed up to n from the new sector so the old record's part is
        // whole before the CONTINUE header is consumed.
        if (overflow) {
            if (remainingSize < n) {
                if (remainingBuffer.length < n)
                    remainingBuffer = Arrays.copyOf(remainingBuffer, n);
                buffer.get(remainingBuffer, remainingSize, n - remainingSize);
                remainingSize = n;
            }
            /* Keep remaining in buffer, if invoke product and overflow, we have to set remainingBuffer again */
            int tmp_remainingSize = remainingSize;
            remainingSize = 0;
            whenOverflow();
            remainingSize = tmp_remainingSize; // reset remainingSize
        }
        // False means the first remainingSize bytes are in remainingBuffer and the rest follow in
        // the buffer.
        return remainingSize == 0;
    }

    /**
     * Check {@code next_sid} and load data to buffer
     *
     * @param next_sid next sector id
     */
    protected void testShouldLoad(int next_sid) {
        // same sector
        if (sid == next_sid) {
            // Same sector: rewind to its start.
            buffer.position(offset);
            afterReset();
            return;
        }
        int p = sid;
        SectorAllocationTable sectorTable = context.sectorTable;
        sid = next_sid;
        sectorTable.moveTo(sid);
        // The next sector should be immediately after the previous sector
        if (next_sid - p == 1
                && buffer.remaining() >= context.sectorSize) { // Have enough buffer to hold the sector
            // An adjacent sector that still fits in the buffer is read in place: eof moves one
            // sector further and leftover bytes stay in the buffer, so remainingSize is cleared
            // once the hook has seen it.
            offset = eof; //  = offset + sectorSize
            eof = offset + context.sectorSize;
            afterReset(remainingSize);
            remainingSize &= 0;
            return;
        }
        /* bytes may be remaining in the buffer, and keep them */
        remaining();
        // The sector has been read yet
        int c = next_sid - hsid;
        // The target lies in the group already loaded, so only the position moves; a negative
        // next_sid leaves the buffer untouched and any other sid loads its own group.
        if (c >= 0 && c < (size >> context.ssz)) {
            offset = c << context.ssz;
            buffer.position(offset);
            eof = offset + context.sectorSize;
            afterReset();
        } else if (next_sid >= 0) {
            /* Read it otherwise */
            load();
        }
    }

    /**
     * Hook invoked after the buffer moved to another sector
     */
    protected void afterReset() {
        afterReset(0);
    }

    /**
     * Hook invoked after the buffer moved to another sector
     *
     * @param recoup the number of remaining bytes
     */
    protected void afterReset(int recoup) { }

    /**
     * Read bytes to get a 2-bytes integer indicates the identifier to instantiate a record.
     * Move to next sector block when read over the current block.
     *
     * @return 2-bytes value
     */
    public short nextIdentifier() {
        // After cacheIdentifier the next call returns the last identifier again without reading;
        // only one value is held.
        if (usePre) {
            usePre = false;
            return preRecord;
        }
        return preRecord = nextShort();
    }

    /**
     * Save the identifier of record, will return the {@code preRecord} object in the next nextIdentifier method invoke
     */
    public void cacheIdentifier() { usePre = true; }

    /**
     * Read a byte from the current sector, move to next sector block if read over the current block.
     *
     * @return byte value
     */
    public byte nextByte() {
        rangeCheck(1);
        return buffer.get();
    }

    /**
     * Read 2-bytes object from the buffer (little-endian order), move to next sector block if read over the current
     * block.
     *
     * @return 2-bytes value
     */
    public short nextShort() {
        return (short) nextUnsignedShort();
    }

    /**
     * Read 2-bytes positive value object from the buffer (little-endian order), move to next sector block if
     * read over the current block.
     *
     * @return 2-bytes unsigned value
     */
    public int nextUnsignedShort() {
        // Assembled little-endian by hand regardless of the buffer's byte order; a false
        // rangeCheck means the low byte waits in remainingBuffer[0] and the high byte comes from
        // the buffer.
        int n = rangeCheck(2) ? buffer.get() & 0xFF | (buffer.get() & 0xFF) <<8
                : remainingBuffer[0] & 0xFF | (buffer.get() & 0xFF) <<8;
        remainingSize = 0;
        // The record is full and a CONTINUE(0x3C) record follows
        if (checkIfFull() && n == 60) {
            LOGGER.debug("CONTINUE >> SecID: {}, Position: {}", sid, buffer.position() - offset);
            Mark mark = transaction.peek();
            // nextShortIgnoreCursorMove will update remainingBuffer
            packetSize  = nextShortIgnoreCursorMove();
            if (mark != null) {
                mark.CONTINUE(sid, buffer.position(), packetSize);
                // The continued record counts from zero.
                mark.product = 0;
            }
            // The real value follows the CONTINUE header.
            n = (rangeCheck(2) ? buffer.get() & 0xFF | (buffer.get() & 0xFF) <<8
                    : remainingBuffer[0] & 0xFF | (buffer.get() & 0xFF) <<8);
        }
        return n;
    }

    /**
     * Read a char(2 bytes) from the current sector, move to next sector block if read over the current block.
     *
     * @return char value
     */
    public char nextChar() {
        return (char) nextShort();
    }

    /**
     * Compression format
     *
     * @return char
     */
    public char nextComprChar() {
        return (char) nextByte();
    }

    /**
     * Read 4-bytes signed value object from the buffer (little-endian order), move to next sector block if read over
     * the current block.
     *
     * @return 4-bytes value
     */
    public int nextInt() {
        // Split value: the low remainingSize bytes come from remainingBuffer and the rest from the
        // buffer; with remainingSize 3 the fourth byte is shifted by 24. The fast path uses the
        // buffer's configured byte order.
        if (!rangeCheck(4)) {
            int value = 0;
            int i = 0;
            while (i < remainingSize) {
                value |= ((remainingBuffer[i] & 0xFF) << (i++ << 3));
            }
            remainingSize = 0;
            while ((4 - i) > 0) {
                value |= ((buffer.get() & 0xFF) << (i++ << 3));
            }
            return value;
        }
        return buffer.getInt();
    }

    public long nextLong() {
        return nextLong(8);
    }

    /**
     * Reads length bytes little-endian into the low end of a long; bytes 34 12 with length 2 give
     * 0x1234. A length above 8 is not rejected here.
     */
    public long nextLong(int length) {
        long value = 0L;
        int i = 0;
        if (!rangeCheck(length)) {
            while (i < remainingSize) {
                value |= (((long) remainingBuffer[i] & 0xFF) << (i++ << 3));
            }
            remainingSize = 0;
        }
        while (length - i > 0) {
            value |= (((long) buffer.get() & 0xFF) << (i++ << 3));
        }
        return value;
    }

    public float nextFloat() {
        return Float.intBitsToFloat(nextInt());
    }

    public double nextDouble() {
        return Double.longBitsToDouble(nextLong());
    }

    public double nextDouble(int size) {
        if (size > 8) throw new ExcelReadException("Overly large size, max 8, current " + size);
        long l = nextLong(size);
        // Four or fewer bytes become the high half of the double with the low 32 bits zero; sizes
        // 5 to 7 stay in the low bits.
        if (size <= 4) l <<= 32;
        return Double.longBitsToDouble(l);
    }

    /**
     * Read a UUID(GUID) object from the buffer, move to next sector block if read over the current block
     *
     * @return UUID
     */
    public UUID nextGUID() {
        // GUID layout: the first 4, 2 and 2 bytes are little-endian fields packed into the high 64
        // bits, and the last 8 bytes are taken in stored order, byte 0 most significant.
        long msb = nextLong(4);
        msb <<= 16;
        msb |= nextLong(2);
        msb <<= 16;
        msb |= nextLong(2);
        long lsb = 0L;
        byte[] range = range(8);
        for (int i = 0, j = 7; i < 8; i++) {
            lsb |= (((long) range[j--] & 0xFF) << (i << 3));
        }
        remainingSize = 0;
        return new UUID(msb, lsb);
    }

    /**
     * Create a new String with utf charset, move to next sector block when read over the {@code length} bytes
     *
     * @param size string length
     * @param option Option option
     * @return String
     */
    public String utf(int size, Option option) {
        String result;
        Charset charset;
        // Bit 0 of the option selects UTF-16LE and doubles size from chars to bytes; otherwise one
        // byte per char is decoded as US-ASCII.
        if (option.isOn(0)) {
            size <<= 1;
            charset = StandardCharsets.UTF_16LE;
        }
        else charset = StandardCharsets.US_ASCII;

        /* read one-off
         * [turn off]: the first byte is High-bit but remaining byte chars is ASCII yet
         * [turn on ]: the first byte and remaining byte high bit are both yet
         */
        if (!rangeCheck(size) && overflow) {
            // The string crosses into a CONTINUE record: the head decodes with the current charset
            // and the tail may use another one.
            String headStr = new String(remainingBuffer, 0, remainingSize, charset);
            // remaining bytes
            int m_size = size - remainingSize;
            // m_size is counted in bytes of the old encoding and converted to chars before the new
            // option byte picks the tail's encoding. With 10 UTF-16 chars (20 bytes) and 8 head
            // bytes, 6 chars remain; if the new option is off they read as 6 ASCII bytes.
            if (m_size > 0) {
                // convert back to the number of chars
                if (option.isOn(0)) m_size >>= 1;
                // the continued part starts with its own option flags byte
                option = Option.of(nextByte());
                // decode with new charset
                if (option.isOn(0)) {
                    m_size <<= 1;
                    charset = StandardCharsets.UTF_16LE;
                }
                else {
                    charset = StandardCharsets.US_ASCII;
                }
                byte[] tailBytes = range(m_size);
                String tailStr = new String(tailBytes, 0, m_size, charset);
                result = headStr + tailStr;
            }
            else result = headStr;
            remainingSize = 0;
        }
        else if (remainingSize >= size) {
            // Every byte was already gathered into remainingBuffer.
            result = new String(remainingBuffer, 0, size, charset);
        }
        else if (remainingBuffer.length >= size) {
            // remainingBuffer is reused when it is large enough.
            buffer.get(remainingBuffer, remainingSize, size - remainingSize);
            result = new String(remainingBuffer, 0, size, charset);
        }
        else if (size <= 1 << context.sssz) {
            // enlarge to a short sector
            remainingBuffer = Arrays.copyOf(remainingBuffer, 1 << context.sssz);
            buffer.get(remainingBuffer, remainingSize, size - remainingSize);
            result = new String(remainingBuffer, 0, size, charset);
        }
        else {
            // Too large to keep: a one-off array is used and remainingBuffer keeps its size.
            byte[] data = Arrays.copyOf(remainingBuffer, size);
            buffer.get(data, remainingSize, size - remainingSize);
            result = new String(data, 0, size, charset);
        }
        return result;
    }

    /**
     * Create a new String with the charset decoded from the current sector, move to next sector block even if read
     * till last byte of the block.
     *
     * @param size length
     * @param charset the charset to decode
     * @return String
     */
    public String nextString(int size, Charset charset) {
        // range returns the shared remainingBuffer, so decoding happens before any further read
        // reuses it.
        byte[] data = range(size);
        int n = trim(data, charset);
        return charset.decode(ByteBuffer.wrap(data, 0, n)).toString();
    }

    /**
     * Length up to the first NUL: for UTF-16LE only a zero pair at an even offset counts, so 41 00
     * 00 00 gives 2; other charsets stop at the first zero byte. Without a NUL the whole array is
     * kept.
     */
    private int trim(byte[] bytes, Charset charset) {
        int n = bytes.length;
        if (charset.equals(StandardCharsets.UTF_16LE)) {
            for (int i = 0; i < bytes.length - 1; i += 2) {
                if (bytes[i] == 0 && bytes[i + 1] == 0) {
                    n = i;
                    break;
                }
            }
        }
        else {
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == 0) {
                    n = i;
                    break;
                }
            }
        }
        return n;
    }

    /**
     * The number of bytes left to read in the current sector
     *
     * @return remaining buffer size
     */
    public int lastSize() {
        // Can exceed one sector after testShouldLoad moved eof over an adjacent sector while
        // leftover bytes stayed in the buffer.
        return eof - buffer.position();
    }

    /**
     * Reset the buffer's position to offset
     */
    public void reset() {
        // Rewinds to the start of the open record's body, reloading if it began in another sector;
        // without an open record, rewinds to the current sector's start. Staged bytes are dropped.
        Mark mark = transaction.peek();
        if (mark != null) {
            if (sid != mark.sid) {
                sid = mark.sid;
                context.sectorTable.moveTo(sid);
                load();
            }
            buffer.position(mark.offset);
            mark.product = 0;
        }
        else buffer.position(offset);
        remainingSize = 0;
    }

    /**
     * Skip {@code n} bytes from the current position, skip encounter one or more sectors
     *
     * @param size the number of bytes to skip
     */
    public void skip(int size) {
        // Count the skipped bytes against the current record; counted stays for the CONTINUE part
        int n = size > 0 ? product(size) : size, counted = n;
        /*
         * If n &lt; lastSize, move position of buffer directly
         */
        int lastSize = lastSize();
        // A backwards skip only moves the position inside the buffer and is limited to one sector
        // length; otherwise it throws.
        if (n < 0) {
            if (sectorSize() >= -n
                && (sectorSize() - lastSize <= -n
                    || context.sectorTable.preSecID() == sid - 1)) {
                buffer.position(buffer.position() + n);
                return;
            }
            throw new IllegalArgumentException("Skip a negative sector. SecID: " + sid + " Position: " + (buffer.position() - offset));
        }
        // Crossing sectors: this sector's tail is consumed, then one hop per 2^ssz bytes leaves at
        // most one sector to skip in place. With lastSize 100, n 1300 and 512-byte sectors: 1200
        // left, three hops, then 176 bytes into the third sector.
        if (lastSize < n) {
            buffer.position(buffer.position() + lastSize);
            n -= lastSize;
            context.sectorTable.moveTo(sid); // revert to the original sec
            int next_sid = availableNextSecID();
            int sectorBytes = 1 << context.ssz;
            while (n > sectorBytes) {
                n -= sectorBytes;
                next_sid = availableNextSecID();
            }
            testShouldLoad(next_sid);
        }
        buffer.position(buffer.position() + n);
        // The skip crossed the record end: the CONTINUE header is stepped over and the rest is
        // skipped in the continued record.
        if (overflow) {
            whenOverflow();
            skip(size - counted);
        }
    }

    /**
     * Read a range of bytes from the buffer, please use the return {@link #remainingBuffer}
     *
     * @param length range length
     * @return byte array
     */
    public byte[] range(int length) {
        // The result is remainingBuffer itself: it may be longer than length, only the first
        // length bytes belong to this read, and the next read reuses it.
        if (remainingBuffer.length < length)
            remainingBuffer = new byte[length];
        rangeCheck(length);
        buffer.get(remainingBuffer, remainingSize, length- remainingSize);
        remainingSize = 0;
        return remainingBuffer;
    }

    /**
     * Return the current sector id
     *
     * @return the current sector id
     */
    public int currentSecID() {
        return sid;
    }

    /**
     * Return the number of bytes which and offset or last sector
     *
     * @return number of bytes
     */
    public int positionInSec() {
        // Bytes consumed in the current sector.
        return sectorSize() - lastSize();
    }

    /**
     * Read the size of the next record and open a transaction for it
     *
     * @return the size of the next record, 0 if there is no next record
     */
    public int ready() {
        // 0 means no further record and opens no transaction.
        packetSize = nextShort();
        if (packetSize == 0) { // No next record
            return packetSize;
        }
        // Marks nest as a stack: the newest record is at the head and every read counts against
        // it.
        transaction.push(Mark.of(sid, buffer.position()));
        return packetSize;
    }

    /**
     * Commit current data, reset the {@code product} with 0 and skip to next record
     */
    public void commit() {
        Mark mark = transaction.peek();
        if (mark == null) return;
        // Unread bytes of the record are skipped so the next read starts at the following record.
        int endOffset = mark.product;
        if (packetSize > endOffset) {
            skip(packetSize - endOffset);
        }
        transaction.pop();
        Mark nextMark;
        if ((nextMark = transaction.peek()) != null) {
            // The enclosing record is charged with the bytes of the inner one.
            nextMark.product(mark.product);
        }
        // With packetSize 0, product no longer clamps reads.
        packetSize = 0;
    }

    /**
     * Return the position relative to the beginning of the {@code ready}
     *
     * @return the current position
     */
    public int position() {
        Mark mark = transaction.peek();
        if (mark != null) {
            // The record began in another sector: the chain is walked from mark.sid to count the
            // sectors in between, which moves the shared sector table cursor.
            if (mark.sid != sid) {
                int n = 0;
                context.sectorTable.moveTo(mark.sid); // revert to the original sec
                int fst = mark.sid;
                while (fst != sid) {
                    fst = availableNextSecID();
                    n ++;
                }
                if (lastSize() == 0) {
                    n ++;
                }
                return (((n - 1) << context.ssz) + sectorSize() - mark.offset + buffer.position());
            }
            return buffer.position() - mark.offset;
        }
        // -1 when no record is open.
        return -1;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Get a deep copy of this object
     *
     * @return {@linkplain Block} a new object
     */
    public Block deepClone() {
        try {
            // Serialization copies the non-transient fields and mergeProperties restores the
            // transient ones; any failure falls back to a field-by-field copy.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            oos.flush();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return mergeProperties( (Block) ois.readObject());
        } catch (IOException | ClassNotFoundException e) {
            return whenCopyFailed();
        }
    }

    /**
     * Copy the context, transaction and buffer into the given object
     *
     * @param cp the target object
     * @return {@linkplain Block}
     */
    protected Block mergeProperties(Block cp) {
        cp.context = getContext();
        LinkedList<Mark> clonedTransaction = new LinkedList<Mark>();
        for (Mark mark : transaction) {
            Mark clonedMark = new Mark(mark.sid, mark.ssid, mark.hssid, mark.offset);
            clonedMark.product = mark.product;
            clonedTransaction.add(clonedMark);
        }
        cp.transaction = clonedTransaction;
        cp.buffer = ByteBuffer.allocate(block_size);
        cp.buffer.order(buffer.order());
        // The whole buffer up to its limit is copied and both positions restored, so the copy
        // reads from the same place without moving the original.
        int pos = buffer.position();
        buffer.position(0);
        cp.buffer.put(buffer);
        cp.buffer.flip();
        cp.buffer.position(pos);
        buffer.position(pos);
        return cp;
    }

    /**
     * Create a copy by hand when serialization copy failed
     *
     * @return {@linkplain Block}
     */
    protected Block whenCopyFailed() {
        // The constructor moves the shared sector table to sid.
        return copyProperties(new Block(context, sid));
    }

    /**
     * Copy all status fields into the given object
     *
     * @param cp the target object
     * @return {@linkplain Block}
     */
    protected Block copyProperties(Block cp) {
        mergeProperties(cp);
        cp.offset = offset;
        cp.size = size;
        cp.hsid = hsid;
        cp.packetSize = packetSize;
        cp.eof = eof;
        cp.block_size = block_size;
        cp.usePre = usePre;
        cp.preRecord = preRecord;
        // The copy gets its own remainingBuffer so later reads on either object don't overwrite
        // the other's staged bytes.
        cp.remainingBuffer = Arrays.copyOf(remainingBuffer, remainingBuffer.length);
        cp.remainingSize = remainingSize;
        return cp;
    }

    /**
     * Convert an int value to the float under IEEE-754 32bit representation
     *
     * @param i an encoded float point value
     * @return float a float point number
     */
    public static float IEEE754SinglePrecision(int i) {
        return Float.intBitsToFloat(i);
    }

    /**
     * Convert a long value to the double under IEEE-754 64bit representation
     *
     * @param i an encoded float point value
     * @return double a float point number
     */
    public static double IEEE754DoublePrecision(long i) {
        return Double.longBitsToDouble(i);
    }

    /**
     * Get the current {@linkplain Context#sectorSize}
     *
     * @return the sector size of current {@linkplain Context}
     */
    public int sectorSize() {
        return context.sectorSize;
    }

    protected int nextSecID() {
        return context.sectorTable.nextSecID();
    }

    protected int availableNextSecID() {
        int next_sid = nextSecID();
        // -2 marks the end of a sector chain
        if (next_sid == -2) {
            throw new EndOfChainException("End Of Chain SecID. sid: " + sid + ", next_sid: " + next_sid);
        }
        return next_sid;
    }

    protected void remaining() {
        // Moves the next remainingSize bytes of the buffer to the front of remainingBuffer,
        // advancing the position; called before leaving a sector so its tail survives.
        if (remainingSize <= 0) return;
        if (remainingBuffer.length < remainingSize)
            remainingBuffer = new byte[remainingSize];
        buffer.get(remainingBuffer, 0, remainingSize);
    }

    protected int product(int size) {
        Mark mark = transaction.peek();
        int originalSize = size;
        if (mark != null) {
            // With packetSize 100, product 98 and size 4 the result is 2, product becomes 100 and
            // overflow is set. Overflow is only cleared by a read that stays strictly inside the
            // record; with no open record size passes unchanged.
            if (packetSize > 0 && mark.product + size >= packetSize) { // out of range
                size = packetSize - mark.product;
                // If cross the record, mark 'overflow' a flag to record an overflow
                overflow |= mark.product + originalSize > packetSize;
            }
            else {
                // If not overflow, reset overflow flag
                overflow = false;
            }
            mark.product(size);
        }
        return size;
    }

    /**
     * Move into the following CONTINUE record when the current record is full
     */
    protected void whenOverflow() {
        Mark mark = transaction.peek();
        // The record is used up, so the next two bytes must be a CONTINUE header (60); anything
        // else throws after dumping the buffer at trace level.
        if (mark != null && mark.product >= packetSize) {
            LOGGER.debug("CONTINUE >> SecID: {}, Position: {}", sid, buffer.position() - offset);
            // nextShortIgnoreCursorMove will update remainingBuffer
            short id = nextShortIgnoreCursorMove();
            if (id != 60) {
                if (LOGGER.isTraceEnabled()) {
                    printBuffer();
                }
                throw new ExcelReadException("There has a error block(SecID: " + sid + " Position: " + (buffer.position() - offset) + "). Expected to be " + HexUtil.toHexString((short) 60) + " but " + HexUtil.toHexString(id));
            }
             // The new size becomes the current record length and its count restarts.
             packetSize  = nextShortIgnoreCursorMove();
            mark.CONTINUE(sid, buffer.position(), packetSize);
            mark.product = 0;
        }
    }

    /**
     * Reads a header value little-endian without counting it against the record; with fewer than 2
     * bytes left, the odd byte is carried as remainingBuffer[0], or read in place when the next
     * sector is adjacent.
     */
    private short nextShortIgnoreCursorMove() {
        if (lastSize() < 2) {
            remainingSize = lastSize();
            testShouldLoad(availableNextSecID());
        }
        short v = (short) (
            remainingSize == 0 ? buffer.get() & 0xFF | (buffer.get() & 0xFF) <<8
            : remainingBuffer[0] & 0xFF | (buffer.get() & 0xFF) <<8);
        remainingSize = 0;
        return v;
    }
    /**
     * Check if the cursor is at the end of the current record
     * @return true if the current record is fully read
     */
    protected boolean checkIfFull() {
        Mark mark = transaction.peek();
        return mark != null && mark.product >= packetSize;
    }

    /**
     * Return the remaining record size, -1 if no record is being read.
     *
     * @return remaining record size
     */
    public int recordRemainingSize() {
        Mark mark = transaction.peek();
        if (mark == null) return -1;
        return packetSize - mark.product;
    }

    /**
     * Transfers the content of the record to channel, jump over the CONTINUE headers and handle bad record.
     *
     * @param sbc the channel into which the bytes are to be written
     * @param len the number of bytes to transfer;
     * @throws IOException any I/O error
     */
    public void transfer(SeekableByteChannel sbc, int len) throws IOException {
        int remaining = len;
        Mark mark = transaction.peek();
        // Needs an open record.
        if (mark == null) throw new IOException("TODO maybe ...");
        // Handle bytes remaining in the packet
        if (remainingSize > 0) {
            // Staged bytes are written first and counted against the record.
            sbc.write(ByteBuffer.wrap(remainingBuffer, 0, remainingSize));
            mark.product(remainingSize);
            remaining -= remainingSize;
            remainingSize = 0;
        }

        // One piece at a time, each inside the current sector and the current record, so the chain
        // is followed wherever it jumps.
        while (remaining > 0) {
            // The record part is exhausted: the next header must be 235 or 60, and its size starts
            // a new count.
            if (packetSize <= mark.product) { // new packet
                LOGGER.debug("CONTINUE >> SecID: {}, Position: {}", sid, buffer.position() - offset);
                short id = nextShortIgnoreCursorMove();
                if (id != 235 && id != 60) {
                    if (LOGGER.isTraceEnabled()) {
                        printBuffer();
                    }
                    throw new ExcelReadException("There has a error block(SecID: " + sid + " Position: " + (buffer.position() - offset) + "). Expected to be " + HexUtil.toHexString((short) 235) + " or " + HexUtil.toHexString((short) 60) + " but " + HexUtil.toHexString(id));
                }
                packetSize  = nextShortIgnoreCursorMove();
                mark.CONTINUE(sid, buffer.position(), packetSize);
                mark.product = 0;
            }
            if (lastSize() == 0) testShouldLoad(availableNextSecID());
            int p = min(lastSize(), packetSize - mark.product, remaining), limit = buffer.limit();
            buffer.limit(buffer.position() + p);
            sbc.write(buffer);
            buffer.limit(limit);
            mark.product(p);
            remaining -= p;
        }
    }

    /**
     * Create a Block index object to save current status
     * @return {@linkplain BlockIndex}
     */
    public BlockIndex createBlockIndex() {
        // Snapshot of the class, the sector and the position inside it, plus a copy of staged
        // bytes; open record state is not saved.
        return new BlockIndex(getClass(), currentSecID(), positionInSec(), remainingSize > 0 ? Arrays.copyOf(remainingBuffer, remainingSize) : null);
    }

    /**
     * Load block data from {@linkplain BlockIndex}
     * @param blockIndex BlockIndex object to recover status
     * @return {@linkplain Block}
     */
    public static Block loadWithIndex(BlockIndex blockIndex) {
        try {
            // Init fields
            Constructor<?> constructor = blockIndex.clazz.getDeclaredConstructor(Context.class, int.class);
            Block block = (Block) constructor.newInstance(ContextHandler.get(), blockIndex.secId);
            block.init();

            // inner status fix
            block.remainingSize = blockIndex.remainingBuffer != null ? blockIndex.remainingBuffer.length : 0;
            if (block.remainingSize > 0) {
                if (block.remainingSize <= block.remainingBuffer.length) {
                    System.arraycopy(blockIndex.remainingBuffer, 0, block.remainingBuffer, 0, block.remainingSize);
                }
                else {
                    block.remainingBuffer = blockIndex.remainingBuffer;
                }
            }
            // init leaves the position at the sector's start, so the saved offset is added.
            if (blockIndex.position > 0) {
                block.buffer.position(block.buffer.position() + blockIndex.position);
            }
            return block;
        } catch (NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
            throw new ExcelReadException("Load Block error.", e);
        }
    }

    /**
     * Needs at least one argument.
     */
    static int min(int ...n) {
        int i = n[0];
        for (int j = 1; j < n.length; j++) {
            if (i > n[j]) {
                i = n[j];
            }
        }
        return i;
    }

    Block(Context context, byte[] bytes) {
        this.context = context;
        // A whole byte array acts as a single buffer and a single record: packetSize equals its
        // length and no sector table is moved.
        buffer = ByteBuffer.wrap(bytes);
        buffer.order(context.byteOrder.getByteOrder());
        remainingBuffer = new byte[10];
        this.size = this.eof = (short) bytes.length;
        this.block_size = bytes.length;
        this.offset = 0;
        this.hsid = 0;
        this.sid = 0;
        this.packetSize = size;
        transaction = new LinkedList<>();
    }

    /**
     * Temporary object to record some info before each time read record
     */
    static class Mark {
        /**
         * One per open record; offset is the buffer position where the body starts and product the
         * bytes counted so far, clamped at packetSize.
         */
        int sid;
        int ssid, hssid;
        int offset; // 开头在cache中的偏移量
        int product; // 实际产生长度(含本次)

        private Mark(int sid, int offset) {
            this(sid, -1, -1, offset);
        }
        private Mark(int sid, int ssid, int hssid, int offset) {
            this.sid = sid;
            this.ssid = ssid;
            this.hssid = hssid;
            this.offset = offset;
        }

        static Mark of(int sid, int offset) {
            return new Mark(sid, offset);
        }

        static Mark of(int sid, int ssid, int hssid, int offset) {
            return new Mark(sid, ssid, hssid, offset);
        }

        void product(int n) { product += n; }

        void CONTINUE(int sid, int position, int packageSize) { }
    }

    /**
     * Save the data of read OVERFLOW.
     */
    private static class Continue {
        // id应在哪一个sid中继续读
        int sid;
        int position;
        int product;
        int pendingProduct;

        Continue(int sid, int position, int product) {
            this.sid = sid;
            this.position = position;
            this.product = product;
        }
    }

    private void printBuffer() {
        // Dumps the whole loaded group to standard output as hex, 64 values per line with a header
        // every 512 bytes; called only at trace level.
        byte[] bytes = new byte[sectorSize() << context.split];
        int pos = buffer.position();
        int i = 1, ii = (sid >> 5) << 5;
        buffer.position(0);
        buffer.get(bytes);
        buffer.position(pos);
        int n = bytes.length;
        System.out.println(">>>" + ii ++);
        for (int j = 0; j < n; j++) {
            System.out.print(Integer.toHexString(bytes[j] & 0xFF));
            System.out.print(' ');
            if ( (i & 0b111111) == 0) {
                System.out.println();
            }
            if ( (i & 0b111111111) == 0) {
                System.out.println();
                System.out.println(">>>" + ii ++);
            }
            i ++;
        }
    }
}
