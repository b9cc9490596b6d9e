/*
 * Pairs a key name with a short position and a column name, stored in public fields by a
 * package-private constructor.
 */
package com.torbetix.products.datamasker;

public class primdata
{
    public String   primname         = null;
    public short    pos            = 0;
    public String   colname             = null;

    primdata(String pk, short p, String c)
    {
        primname = pk;
        pos = p;
        colname = c;
    }

}
