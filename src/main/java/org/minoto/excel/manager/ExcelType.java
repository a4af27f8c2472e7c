package org.minoto.excel.manager;

/**
 * The types of workbook files
 */
public enum ExcelType {
    /**
     * Excel 97-2003, BIFF8
     */
    XLS
}
