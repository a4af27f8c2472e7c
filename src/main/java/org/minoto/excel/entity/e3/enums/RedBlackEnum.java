package org.minoto.excel.entity.e3.enums;

/**
 * The colour of a directory entry in the red-black tree
 */
public enum RedBlackEnum {
    Red, Black;

    public static RedBlackEnum of(byte b) {
        return b == 0 ? Red : Black;
    }
}
