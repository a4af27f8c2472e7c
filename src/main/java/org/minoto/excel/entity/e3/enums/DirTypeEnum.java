package org.minoto.excel.entity.e3.enums;

/**
 * The type of a directory entry
 */
public enum DirTypeEnum {
    Empty, UserStorage, UserStream, LockBytes, Property, RootStorage;

    public static DirTypeEnum of(byte b) {
        return b >= 0 && b < values().length ? values()[b] : Empty;
    }
}
