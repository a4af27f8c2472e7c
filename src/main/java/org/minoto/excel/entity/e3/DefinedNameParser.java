package org.minoto.excel.entity.e3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefinedNameParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefinedNameParser.class);

    public static void get(Block block) {
        block.ready();
        Option option = Option.of(block.nextShort());
        LOGGER.debug("Option: {}", option);
        //     [------------------F Option 16 bits-----------------------]
        //  0, if fBuiltin is 0, defn refers to a name that the user or application defined;
        //     otherwise, defn refers to a built-in name
        //  1, hidden	fHiddenName	1 bit	Whether the name is hidden; 0 = Not hidden; 1 = Hidden
        //  2, function	fFunc	1 bit	MUST be 0 because the name being defined is not a function
        //  3, vbProc	fOB	1 bit	Whether the macro is stored as a command or function macro; 0 = Function macro; 1 = Command macro
        //  4, proc	fProc	1 bit	Whether the macro is a procedure
        // 5-7, calcExp	fCalcExp	1 bit	Whether the function or command macro is a complex macro; 0 = Simple macro; 1 = Complex macro
        //  8, builtin	fBuiltin	1 bit	Whether the defined name refers to a built-in name; 0 = User-defined name or user-defined function; 1 = Built-in name
        // 9-11, fgrp	fgrp	3 bits	MUST be ignored. SHOULD be zero. Function group for function macro.
        // 12+,  unused		2 bits	MUST be zero; ignored
        block.nextByte(); // default function keyboard accelerator
        // Masks the single-byte length so it stays unsigned, in the range 0 to 255.
        int ln = block.nextByte() & 0xff,    // ln
            sz = block.nextUnsignedShort();        // sz
        block.skip(2); // Skip the `ixals` field
        // Reads itab and discards it, only to advance past it.
        block.nextUnsignedShort(); // itab
        // The four optional text lengths are unsigned bytes read in this fixed order. They decide
        // which texts follow the name.
        int lm = block.nextByte() & 0xff,    // menu text length
            ld = block.nextByte() & 0xff,    // description text length
            lh = block.nextByte() & 0xff,    // help topic text length
            ls = block.nextByte() & 0xff;    // status bar text length
        // Every length counts characters; each text starts with its own option byte, whose bit 0
        // says whether a character takes 2 bytes (UTF-16LE) or 1.
        String name = block.utf(ln, Option.of(block.nextByte()));
        LOGGER.debug("Name: {}", name);
        // sz is passed to range after the name and before the optional texts.
        block.range(sz);
        // Each optional text is read only when its length is positive. They are read in record
        // order: menu, description, help, then status bar. Skipping one would misalign the rest.
        if (lm > 0) {
            String menu = block.utf(lm, Option.of(block.nextByte()));
            LOGGER.debug("Menu text: {}", menu);
        }
        if (ld > 0) {
            String desc = block.utf(ld, Option.of(block.nextByte()));
            LOGGER.debug("Description text: {}", desc);
        }
        if (lh > 0) {
            String topic = block.utf(lh, Option.of(block.nextByte()));
            LOGGER.debug("Help topic text: {}", topic);
        }
        if (ls > 0) {
            String statusBar = block.utf(ls, Option.of(block.nextByte()));
            LOGGER.debug("Status bar text: {}", statusBar);
        }
        block.commit();
    }

    public static short getId() {
        return 0x0018;
    }
}
