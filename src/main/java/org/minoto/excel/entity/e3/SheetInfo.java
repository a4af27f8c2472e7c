package org.minoto.excel.entity.e3;

/**
 * A BoundSheet8 record: a sheet's name, type, state and BOF position in the Workbook stream
 */
public class SheetInfo {
    int lbPlyPos;
    int status;
    int type;
    String name;

    public String getName() {
        return name;
    }

    /**
     * @return the sheet type (dt), 0 for a worksheet
     */
    public int getType() {
        return type;
    }

    /**
     * @return the hidden state (hsState), 1 for hidden
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the position of the sheet's BOF in the Workbook stream
     */
    public int getLbPlyPos() {
        return lbPlyPos;
    }

    @Override
    public String toString() {
        return "Name: " + name + " Type: " + type + " Status: " + status + " Position: " + lbPlyPos;
    }
}
