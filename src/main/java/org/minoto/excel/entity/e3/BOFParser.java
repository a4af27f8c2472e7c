package org.minoto.excel.entity.e3;

import org.minoto.excel.entity.e3.enums.StreamTypeEnum;

/**
 * Parse BOF, the first record of a sub-stream
 */
public class BOFParser {
    /**
     * Reads a BOF after its identifier
     */
    public static BOF get(Block block) {
        block.ready();
        BOF bof = new BOF();
        bof.version = block.nextShort();
        bof.type = StreamTypeEnum.of(block.nextUnsignedShort());
        block.commit();
        return bof;
    }

    public static class BOF {
        public short version;
        public StreamTypeEnum type;

        @Override
        public String toString() {
            return "Version: " + Integer.toHexString(version) + " Type: " + type;
        }
    }
}
