package org.minoto.excel.entity.e3;

/**
 * Character Formatting Runs
 * Applications that generate BIFF8 files SHOULD consider writing rich-text strings in an optimized
 * form that only identifies font changes as needed instead of: (a) formatting every character of text or
 * (b) redundantly formatting consecutive characters having the same formatting attributes.
 */
public class FormatRun {
    /**
     * Declared as char so the 16-bit character position stays unsigned.
     */
    char firstCharacter;  // ich
    short indexToFont;    // ifnt
}
