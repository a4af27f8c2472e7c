package org.minoto.excel.entity.e3.oleps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

import org.minoto.excel.entity.e3.Block;
import org.minoto.excel.reader.ExcelReadException;

/**
 * Reads a property set stream ([MS-OLEPS] 2.21) such as SummaryInformation or
 * DocumentSummaryInformation: the header, then every property set it lists.
 */
public class PropertySetStreamParser {

    /**
     * Read all property sets of the stream, the block must stand at the first byte of the stream.
     *
     * @param block {@linkplain Block} of the stream
     * @return the property sets in the order the header lists them
     */
    public OlepParser.PropertySet[] get(Block block) {
        int byteOrder = block.nextUnsignedShort();
        if (byteOrder != 0xFFFE) {
            throw new ExcelReadException("Broken property set stream, byte order: 0x" + Integer.toHexString(byteOrder));
        }
        block.skip(22); // Version(2) SystemIdentifier(4) CLSID(16)
        int n = block.nextInt();
        if (n < 1 || n > 2) throw new ExcelReadException("Broken property set stream, property sets: " + n);
        UUID[] fmtids = new UUID[n];
        int[] offsets = new int[n];
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            fmtids[i] = block.nextGUID();
            offsets[i] = block.nextInt();
            order[i] = i;
        }
        // The block reads forward only, so the sets are visited by offset
        Arrays.sort(order, Comparator.comparingInt(i -> offsets[i]));
        OlepParser.PropertySet[] sets = new OlepParser.PropertySet[n];
        int position = 28 + 20 * n;
        for (int i : order) {
            if (offsets[i] < position) throw new ExcelReadException("Broken property set offset: " + offsets[i]);
            if (offsets[i] > position) block.skip(offsets[i] - position);
            int size = block.nextInt();
            if (size < 8) throw new ExcelReadException("Broken property set size: " + size);
            // Keep the Size field's 4 bytes in front so the property offsets index the array directly
            byte[] section = new byte[size];
            System.arraycopy(block.range(size - 4), 0, section, 4, size - 4);
            sets[i] = OlepParser.parse(fmtids[i], section);
            position = offsets[i] + size;
        }
        return sets;
    }
}
