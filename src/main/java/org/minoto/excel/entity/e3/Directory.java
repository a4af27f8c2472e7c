package org.minoto.excel.entity.e3;

import org.minoto.excel.entity.e3.enums.DirTypeEnum;
import org.minoto.excel.entity.e3.enums.RedBlackEnum;

/**
 * At the core, compound files are a file system embedded within a single
 * regular sequential file. The internal file system consists of a Master
 * Sector Allocation Table (MSAT), a single directory structure, and one
 * or more mini streams (i.e. embedded files that are smaller than 4 Kbytes)
 * (Note: Sizes and offsets are in bytes unless otherwise specified)
 */
public class Directory implements Comparable<Directory> {
    public int h;
    public int did;
    public String name;
    public int sid;
    public int size;
    public DirTypeEnum type;
    public RedBlackEnum redBlack;
    public int left_did;
    public int right_did;
    public int root_did;

    @Override
    public String toString() {
        return "did: " + did +
                ", h: " + h +
                ", name: " + name +
                ", sid: " + sid +
                ", size: " + size +
                ", type: " + type +
                ", redBlack: " + redBlack +
                ", left_did: " + left_did +
                ", right_did: " + right_did +
                ", root_did: " + root_did;
    }

    @Override
    public int compareTo(Directory o) {
        int c = name.length() - o.name.length();
        return c != 0 ? c : name.compareTo(o.name);
    }
}
