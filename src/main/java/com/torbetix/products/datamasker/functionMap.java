/*
 * Bundles what one mask function call needs: function name and four parameters, null-keeping
 * setting, date format, seed and replace lists, the original value, column size, type and
 * precision, the DBMS, table, column, XPath, row number and cross-reference identifier.
 */
package com.torbetix.products.datamasker;

import java.util.ArrayList;

public class functionMap
{

    String Function = "";
    String Parm1 = "";
    String Parm2 = "";
    String Parm3 = "";
    String Parm4 = "";
    String Keepnulls;
    String Dateformat;
    ArrayList Seedlist;
    Object ORIGVALUE = "";
    int Colsize;
    String Coltype;
    String Dbms;
    ArrayList Replacelist;
    int Precision;
    String Table;
    String Column;
    String Xpath;
    int Row;
    String Xrefident;

    /**
     * Every argument is stored as given, so the caller's lists and original value object are
     * shared rather than copied. The field initialisers are always overwritten.
     */
    public functionMap(String function, String parm1, String parm2, String parm3, String parm4,
            String keepnulls, String dateformat, ArrayList seedlist, Object Origvalue,
            int colsize, String coltype, String dbms, ArrayList replacelist,
            int precision, String table, String column,String xpath,
            int row, String xrefident)
    {
        Function = function;
        Parm1 = parm1;
        Parm2 = parm2;
        Parm3 = parm3;
        Parm4 = parm4;
        Keepnulls = keepnulls;
        Dateformat = dateformat;
        Seedlist = seedlist;
        ORIGVALUE = Origvalue;
        Colsize = colsize;
        Coltype = coltype;
        Dbms = dbms;
        Replacelist = replacelist;
        Precision = precision;
        Table = table;
        Column = column;
        Xpath = xpath;
        Row = row;
        Xrefident = xrefident;
    }

}
