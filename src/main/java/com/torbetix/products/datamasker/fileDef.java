/*
 * Groups the settings for one output file record: record and file names, the column list,
 * delimiter, line terminator, header and trailer text, null marker, per-type quoting flags, record
 * type selector, sort column and column header. The constructor overwrites every field it takes,
 * so initialisers such as the comma delimiter and the "null" marker matter only for fields it
 * skips.
 */
package com.torbetix.products.datamasker;

import java.util.Vector;

public class fileDef
{

    /**
     * This field is filled from a raw Vector in the constructor, so callers must put only fixedCol
     * objects in it, or a later typed read throws ClassCastException.
     */
    Vector<fixedCol> columns;
    String          recordname          = "";
    String          filename            = "";
    String          delimitter          = ",";
    String          lineterm            = "";
    String          header              = "";
    String          trailer             = "";
    boolean         datequoted          = false;
    boolean         charquoted          = false;
    boolean         numquoted           = false;
    String          recordTypeField     = "";
    /**
     * Start, end and field number are not constructor arguments, so they keep 0, 0 and -1 unless
     * set directly.
     */
    int             recordTypeFieldStart = 0;
    int             recordTypeFieldEnd = 0;
    int             recordTypeFieldNo   = -1;
    String          recordTypeValue     = "";
    String          NULLIND             = "null";
    String sortCol          = "";
    String columnHeader = "";
    
    public fileDef(String rname, String fname, Vector cols, String delim, String head, String trail, String ind,
            boolean dateq, boolean charq, boolean numq, String LINETERM, String recTypeField,
            String recTypeValue, String sort, String colheader)
    {
        recordname = rname;
        filename = fname;
        columns = cols;
        delimitter = delim;
        header = head;
        trailer = trail;
        NULLIND = ind;
        datequoted = dateq;
        charquoted = charq;
        numquoted = numq;
        lineterm = LINETERM;
        recordTypeField = recTypeField;
        recordTypeValue = recTypeValue;
        sortCol = sort;
        columnHeader = colheader;
    }
}
