package org.minoto.excel.entity.e3;

/**
 * A {@link ShortBlock} over a property set stream (SummaryInformation, DocumentSummaryInformation)
 */
public class OlepShortBlock extends ShortBlock {
    private static final long serialVersionUID = 1L;

    public OlepShortBlock(Context context, int sid) {
        super(context, sid);
    }
}
