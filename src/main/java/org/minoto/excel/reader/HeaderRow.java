package org.minoto.excel.reader;

import java.lang.reflect.Field;

/**
 * The header of a sheet: a copy of the first row's texts, since the row objects are reused.
 */
public class HeaderRow extends Row {
    Class<?> clazz;
    /**
     * The field bound to each column, null where no field has the header's name
     */
    Field[] fields;
    /**
     * The one instance that {@link Row#get()} fills for every data row
     */
    Object instance;

    HeaderRow(Row row) {
        index = row.index;
        fc = row.fc;
        lc = row.lc;
        cells = new Cell[lc];
        for (int c = fc; c < lc; c++) {
            cells[c] = new Cell((short) (c + 1));
            cells[c].setSv(row.getString(c));
        }
    }

    /**
     * Bind each header text to the field of that name in {@code clazz} and make the instance to fill
     *
     * @param clazz the class to bind
     * @throws IllegalAccessException if the class or its constructor is not accessible
     * @throws InstantiationException if the class can't be instantiated
     */
    public void setClassOnce(Class<?> clazz) throws IllegalAccessException, InstantiationException {
        if (this.clazz == clazz) return;
        fields = new Field[lc];
        for (int c = fc; c < lc; c++) {
            String name = cells[c].sv;
            if (name == null) continue;
            try {
                fields[c] = clazz.getDeclaredField(name.trim());
                fields[c].setAccessible(true);
            } catch (NoSuchFieldException e) {
                // no field for this column
            }
        }
        instance = clazz.newInstance();
        this.clazz = clazz;
    }
}
