package org.minoto.excel.entity.e3.odraw;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.minoto.excel.reader.Dimension;

/**
 * Parses the OfficeArtDgContainer (0xF002) of a worksheet, given as the joined bodies of its
 * MsoDrawing (0x00EC) records, and lists the shapes (OfficeArtSpContainer, 0xF004) that show a
 * picture, that is the shapes whose OfficeArtFOPT (0xF00B) has a {@code pib} (0x0104) property.
 *
 * @see <a target="_blank" href="https://learn.microsoft.com/en-us/openspecs/office_file_formats/ms-odraw">[MS-ODRAW]</a>
 */
public class ArtSpContainerParser {
    private ArtSpContainerParser() { }

    /**
     * A picture shape: its BStore reference and the cells it is anchored to
     */
    public static class ArtSpContainer {
        /**
         * The {@code pib} property
         */
        public Fopte fopte;
        /**
         * The 1-based cell range of the OfficeArtClientAnchorSheet; a shape inside a group shape
         * takes the anchor of the top group, null when no anchor is found
         */
        public Dimension dimension;
    }

    /**
     * One OfficeArtFOPTE property
     */
    public static class Fopte {
        /**
         * The property value; for {@code pib} the 1-based index into the BStore
         */
        public int op;
    }

    /**
     * Lists the picture shapes of a worksheet drawing, in drawing order.
     *
     * @param data the joined bodies of all MsoDrawing records of one sheet
     * @return the picture shapes, null when there are none
     */
    public static List<ArtSpContainer> get(byte[] data) {
        if (data == null) return null;
        List<ArtSpContainer> list = new ArrayList<>();
        walk(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN), 0, data.length, false, null, list);
        return list.isEmpty() ? null : list;
    }

    /**
     * Walks the records in [from, to). Only the OfficeArtDgContainer and OfficeArtSpgrContainer
     * hold shapes; the first shape of a group is the group shape and its anchor covers the others.
     */
    private static void walk(ByteBuffer buf, int from, int to, boolean group, Dimension anchor, List<ArtSpContainer> list) {
        for (int pos = from, end; pos + 8 <= to; pos = end) {
            int type = buf.getShort(pos + 2) & 0xFFFF, len = buf.getInt(pos + 4), body = pos + 8;
            end = len < 0 || len > to - body ? to : body + len;
            if (type == 0xF002 || type == 0xF003) walk(buf, body, end, type == 0xF003, anchor, list);
            else if (type == 0xF004) {
                ArtSpContainer sp = shape(buf, body, end);
                if (sp.dimension == null) sp.dimension = anchor;
                if (group) {
                    anchor = sp.dimension;
                    group = false;
                }
                if (sp.fopte != null) list.add(sp);
            }
        }
    }

    /**
     * Reads the {@code pib} property and the client anchor of one OfficeArtSpContainer.
     */
    private static ArtSpContainer shape(ByteBuffer buf, int from, int to) {
        ArtSpContainer sp = new ArtSpContainer();
        for (int pos = from, end; pos + 8 <= to; pos = end) {
            int verInst = buf.getShort(pos) & 0xFFFF, type = buf.getShort(pos + 2) & 0xFFFF;
            int len = buf.getInt(pos + 4), body = pos + 8;
            end = len < 0 || len > to - body ? to : body + len;
            if (type == 0xF00B) {
                // recInstance properties of 6 bytes each, complex data after them
                for (int i = verInst >>> 4, p = body; i > 0 && p + 6 <= end; i--, p += 6) {
                    int opid = buf.getShort(p) & 0xFFFF;
                    if ((opid & 0x3FFF) == 0x0104 && (opid & 0x8000) == 0 && buf.getInt(p + 2) > 0) {
                        sp.fopte = new Fopte();
                        sp.fopte.op = buf.getInt(p + 2);
                    }
                }
            } else if (type == 0xF010 && end - body >= 18) {
                // flags, colL, dxL, rwT, dyT, colR, dxR, rwB, dyB
                sp.dimension = new Dimension((buf.getShort(body + 6) & 0xFFFF) + 1, (short) ((buf.getShort(body + 2) & 0xFFFF) + 1),
                    (buf.getShort(body + 14) & 0xFFFF) + 1, (short) ((buf.getShort(body + 10) & 0xFFFF) + 1));
            }
        }
        return sp;
    }
}
