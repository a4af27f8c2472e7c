package org.minoto.excel.entity.e3.oleps;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minoto.excel.reader.ExcelReadException;
import org.minoto.excel.util.BIFF8DateUtil;

/**
 * Parses one property set ([MS-OLEPS] 2.20): the property table and the typed property values.
 */
public class OlepParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(OlepParser.class);
    static final int VT_I2 = 0x02, VT_I4 = 0x03, VT_BOOL = 0x0B, VT_VARIANT = 0x0C, VT_LPSTR = 0x1E,
        VT_LPWSTR = 0x1F, VT_FILETIME = 0x40, VT_VECTOR = 0x1000;
    /**
     * Returned for types whose values are passed over
     */
    private static final Object UNSUPPORTED = new Object();

    /**
     * A property set: its format id, code page and properties
     */
    public static class PropertySet {
        public UUID fmtid;
        public int codePage;
        public PropertyIdentifierAndOffset[] idAndOffset;
    }

    /**
     * A property: its identifier, offset and type, and the value in the field matching the type
     */
    public static class PropertyIdentifierAndOffset {
        public int id;
        public int offset;
        public int type;
        public String vString;
        public int vInt;
        public Date vTimestamp;
        public List<Object> vVector;
    }

    /**
     * Parse a property set.
     *
     * @param fmtid the FMTID of the set
     * @param section the whole set starting with its Size field, so property offsets index it directly
     * @return {@linkplain PropertySet}
     */
    public static PropertySet parse(UUID fmtid, byte[] section) {
        ByteBuffer b = ByteBuffer.wrap(section).order(ByteOrder.LITTLE_ENDIAN);
        int n = b.getInt(4);
        if (n < 0 || n > (section.length - 8) >> 3) throw new ExcelReadException("Broken property set, properties: " + n);
        PropertySet ps = new PropertySet();
        ps.fmtid = fmtid;
        ps.idAndOffset = new PropertyIdentifierAndOffset[n];
        for (int i = 0; i < n; i++) {
            PropertyIdentifierAndOffset p = ps.idAndOffset[i] = new PropertyIdentifierAndOffset();
            p.id = b.getInt(8 + (i << 3));
            p.offset = b.getInt(12 + (i << 3));
            // The dictionary (0) has no type; a bad offset leaves the type VT_EMPTY
            if (p.id != 0 && p.offset >= 8 && p.offset <= section.length - 8) p.type = b.getShort(p.offset) & 0xFFFF;
            // The code page is needed before any VT_LPSTR is decoded
            if (p.id == 1 && p.type == VT_I2) ps.codePage = b.getShort(p.offset + 4) & 0xFFFF;
        }
        Charset charset = charset(ps.codePage);
        for (PropertyIdentifierAndOffset p : ps.idAndOffset) {
            if (p.type == 0) continue;
            try {
                b.position(p.offset + 4);
                set(p, read(b, p.type, charset));
            } catch (BufferUnderflowException | IllegalArgumentException | DateTimeException e) {
                LOGGER.warn("Broken property {} of type 0x{}", p.id, Integer.toHexString(p.type));
            }
        }
        return ps;
    }

    /**
     * Read a value of the given type: Integer, String, Date (null for a zero FILETIME), List or {@link #UNSUPPORTED}
     */
    private static Object read(ByteBuffer b, int type, Charset charset) {
        switch (type) {
            case VT_I2: return (int) (short) b.getInt(); // 2-byte value and 2 bytes padding
            case VT_I4: return b.getInt();
            case VT_BOOL: return (short) b.getInt() != 0 ? 1 : 0;
            case VT_LPSTR: return string(b, b.getInt(), 1, charset);
            case VT_LPWSTR: return string(b, b.getInt(), 2, StandardCharsets.UTF_16LE);
            case VT_FILETIME:
                long ft = b.getLong();
                return ft <= 0 ? null : Date.from(BIFF8DateUtil.toLocalDateTime(ft).toInstant(ZoneOffset.UTC));
            case VT_VARIANT: return read(b, b.getInt() & 0xFFFF, charset); // Type(2) Padding(2) Value
            case VT_VECTOR | VT_LPSTR: case VT_VECTOR | VT_LPWSTR: case VT_VECTOR | VT_VARIANT:
                int n = b.getInt();
                if (n < 0 || n > b.remaining() >> 2) throw new BufferUnderflowException();
                List<Object> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    Object v = read(b, type & ~VT_VECTOR, charset);
                    if (v == UNSUPPORTED) return v; // the element size is unknown
                    list.add(v);
                }
                return list;
            default: return UNSUPPORTED;
        }
    }

    /**
     * Decode {@code count} characters of {@code width} bytes, trim trailing NULs and skip the zero
     * padding up to a multiple of 4 bytes (stopping at a non-zero byte for writers that do not pad)
     */
    private static String string(ByteBuffer b, int count, int width, Charset charset) {
        if (count < 0 || count > b.remaining() / width) throw new BufferUnderflowException();
        byte[] bytes = new byte[count * width];
        b.get(bytes);
        while ((b.position() & 3) != 0 && b.hasRemaining() && b.get(b.position()) == 0) b.get();
        String s = new String(bytes, charset);
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == 0) end--;
        return s.substring(0, end);
    }

    @SuppressWarnings("unchecked")
    private static void set(PropertyIdentifierAndOffset p, Object v) {
        if (v instanceof String) p.vString = (String) v;
        else if (v instanceof Integer) p.vInt = (Integer) v;
        else if (v instanceof Date) p.vTimestamp = (Date) v;
        else if (v instanceof List) p.vVector = (List<Object>) v;
    }

    /**
     * Charset of a code page: 1200 UTF-16LE, 65001 UTF-8, otherwise "cp"+n or "windows-"+n, falling back to windows-1252
     */
    static Charset charset(int codePage) {
        if (codePage == 1200) return StandardCharsets.UTF_16LE;
        if (codePage == 65001) return StandardCharsets.UTF_8;
        for (String name : new String[] { "cp" + codePage, "windows-" + codePage }) {
            if (Charset.isSupported(name)) return Charset.forName(name);
        }
        return Charset.forName("windows-1252");
    }
}
