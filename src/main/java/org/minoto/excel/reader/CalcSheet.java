package org.minoto.excel.reader;

/**
 * A sheet whose formula cells are read through their cached results
 */
public interface CalcSheet extends Sheet { }
