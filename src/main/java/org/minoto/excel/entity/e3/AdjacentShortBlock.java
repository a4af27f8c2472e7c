package org.minoto.excel.entity.e3;

/**
 * A Block over the short-stream container that takes the mini sectors in sequence
 */
public class AdjacentShortBlock extends Block {
    private static final long serialVersionUID = 1L;

    public AdjacentShortBlock(Context context, int sid) {
        super(ShortBlock.shortContext(context, sequence(ShortBlock.shortSectors(context))), sid);
    }

    private static int[] sequence(int n) {
        int[] chain = new int[n];
        for (int i = 0; i < n; i++) chain[i] = i + 1 < n ? i + 1 : -2;
        return chain;
    }
}
