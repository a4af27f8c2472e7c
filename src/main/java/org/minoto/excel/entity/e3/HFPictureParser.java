package org.minoto.excel.entity.e3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minoto.excel.reader.ExcelReadException;

/**
 * [OfficeArtContent]: OfficeArtContent field. This field MUST be present, and it MUST be located
 * starting at "0" byte offset from the end of the "f" field. Each of the subfields is defined
 * as follows:
 * <br>
 * * [OfficeArtDggContainer]: OfficeArtDggContainer field. This field MUST be present.
 * * [OfficeArtDgContainer]: OfficeArtDgContainer field. This field MUST be present.
 */
public class HFPictureParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(HFPictureParser.class);

    public static void get(Block _block) {
        _block.ready();
        FrtHeader frtHeader = FrtHeaderParser.get(_block);
        // The FrtHeader must name this record's own identifier. Any other value aborts reading.
        if (frtHeader.rt != getId()) throw new ExcelReadException("[HFPicture] the frtHeader.rt field MUST be 0x0866.");
        // Bit 0 selects which container is logged. Bit 2 is only logged.
        Option o = Option.of(_block.nextInt());
        // default OfficeArtDggContainer: 0x0000
        if (o.get(0) == 0) LOGGER.debug("[OfficeArtDggContainer] record");
        else LOGGER.debug("[OfficeArtDgContainer] record");
        // Together with the check below, this accepts only options where bit 0 and bit 1 differ.
        if (o.get(1) == 0 && o.get(0) == 0) throw new ExcelReadException("rgDrawing is an OfficeArtDgContainer " +
                "record and fIsDrawing MUST be 1.");
        if (o.get(1) == 1 && o.get(0) == 1) throw new ExcelReadException("rgDrawing is an OfficeArtDggContainer " +
                "record and fIsDrawing MUST be 0.");
        LOGGER.debug("fContinue: {}", o.get(2));
        _block.commit();
    }

    public static short getId() {
        return 0x0866;
    }

}
