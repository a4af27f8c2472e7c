package org.minoto.excel.reader;

/**
 * A sheet that copies the value of a merged range into every cell of the range
 */
public interface MergeSheet extends Sheet { }
