/*
 * Holds a column name with a sequence number, a seed size and a string value, as fields set once
 * by the constructor.
 */
package com.torbetix.products.datamasker;

public class intColumnSequence1
{
    String colname;
    String value;
    int seqnumber;
    int seedsize;

    public intColumnSequence1(String Colname, int Seqnumber, int Size, String Value)
    {
        colname = Colname;
        seqnumber = Seqnumber;
        seedsize = Size;
        value = Value;
    }
}
