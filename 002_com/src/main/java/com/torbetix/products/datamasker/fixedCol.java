/*
 * Holds the definition of one fixed-width column: trimmed name and line, width, type and format
 * text. Only for date columns is the format rewritten and compiled into a SimpleDateFormat. Other
 * types leave both formatters null, and the constructor never fills decimalFormat.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class fixedCol
{
    String          colname;
    String          line;
    int             colwidth;
    String          coltype;
    String          format;
    DecimalFormat   decimalFormat;
    SimpleDateFormat simpleDateFormat;

    public fixedCol(String Colname, String Line, int Colwidth, String Coltype, String Format)
    {
        colname = Colname.trim();
        line = Line.trim();
        colwidth = Colwidth;
        coltype = Coltype;
        format = Format;
        decimalFormat = null;
        simpleDateFormat = null;
        // The type match ignores case, so DATE and Date both count.
        if (coltype.compareToIgnoreCase("date") == 0)
        {
            // Y, m and D are mapped to SimpleDateFormat's y, M and d, so the configured format
            // writes month as m. An invalid pattern prints the stack trace and exits with status
            // 1.
            format = randfunctions.replace(format, "Y", "y");
            format = randfunctions.replace(format, "m", "M");
            format = randfunctions.replace(format, "D", "d");
            try
            {
                simpleDateFormat = new SimpleDateFormat(format);
            }
            catch (IllegalArgumentException iae)
            {
                iae.printStackTrace();
                System.exit(1);
            }
        }
    }
}
