package org.minoto.excel.entity.e3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.SeekableByteChannel;
import java.util.Map;
import java.util.WeakHashMap;

import org.minoto.excel.reader.ExcelReadException;

/**
 * A Block over the short-stream container: its mini sectors of {@code 1 << sssz} bytes are read
 * through a context of their own, whose sectors are the mini sectors and whose sector table is
 * the short-sector allocation table (SSAT).
 */
public class ShortBlock extends Block {
    private static final long serialVersionUID = 1L;
    /**
     * The short-stream container of each file, read once
     */
    private static final Map<Context, byte[]> CONTAINERS = new WeakHashMap<>();

    public ShortBlock(Context context, int sid) {
        super(shortContext(context, context.ssat), sid);
    }

    /**
     * @param context the file's context
     * @param chain   the next mini sector of each mini sector
     * @return a context that reads the mini sectors of the short-stream container
     */
    static Context shortContext(Context context, int[] chain) {
        Context c = new Context();
        c.byteOrder = context.byteOrder;
        c.ssz = c.sssz = context.sssz;
        c.sectorSize = 1 << c.ssz;
        c.split = context.split;
        c.cacheSize = context.cacheSize;
        c.hotSize = context.hotSize;
        c.channel = new ByteArrayChannel(container(context));
        ByteBuffer ids = ByteBuffer.allocate(chain.length << 2).order(ByteOrder.LITTLE_ENDIAN);
        ids.asIntBuffer().put(chain);
        c.sectorTable.push(ids);
        return c;
    }

    /**
     * @return the number of mini sectors in the short-stream container
     */
    static int shortSectors(Context context) {
        return (container(context).length - 512) >> context.sssz;
    }

    /**
     * Read the sectors of the root entry's stream, behind a 512-byte gap in place of the file header
     */
    private static byte[] container(Context context) {
        synchronized (CONTAINERS) {
            byte[] bytes = CONTAINERS.get(context);
            if (bytes != null) return bytes;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[512], 0, 512);
            ByteBuffer buffer = ByteBuffer.allocate(context.sectorSize);
            context.sectorTable.moveTo(context.first_short_sector);
            try {
                for (int sid = context.first_short_sector; sid >= 0; sid = context.sectorTable.nextSecID()) {
                    buffer.clear();
                    context.channel.position(512L + ((long) sid << context.ssz));
                    context.channel.read(buffer);
                    out.write(buffer.array(), 0, buffer.position());
                }
            } catch (IOException e) {
                throw new ExcelReadException(e);
            }
            CONTAINERS.put(context, bytes = out.toByteArray());
            return bytes;
        }
    }

    /**
     * A read-only channel over the bytes of the short-stream container
     */
    private static class ByteArrayChannel implements SeekableByteChannel {
        private final byte[] data;
        private int position;

        ByteArrayChannel(byte[] data) {
            this.data = data;
        }

        @Override
        public int read(ByteBuffer dst) {
            if (position >= data.length) return -1;
            int n = Math.min(dst.remaining(), data.length - position);
            dst.put(data, position, n);
            position += n;
            return n;
        }

        @Override
        public int write(ByteBuffer src) {
            throw new NonWritableChannelException();
        }

        @Override
        public long position() {
            return position;
        }

        @Override
        public SeekableByteChannel position(long newPosition) {
            position = (int) newPosition;
            return this;
        }

        @Override
        public long size() {
            return data.length;
        }

        @Override
        public SeekableByteChannel truncate(long size) {
            throw new NonWritableChannelException();
        }

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public void close() { }
    }
}
