package org.minoto.excel.entity.e3;

/**
 * Parse INDEX: the stream positions of the sheet's DBCELL records
 */
public class IndexParser {
    public static int[] get(Block block) {
        int n = (block.ready() - 16) >> 2;
        block.skip(12); // reserved, rwMic, rwMac
        block.nextInt(); // ibXF
        int[] index = new int[Math.max(n, 0)];
        for (int i = 0; i < index.length; i++) index[i] = block.nextInt();
        block.commit();
        return index;
    }
}
