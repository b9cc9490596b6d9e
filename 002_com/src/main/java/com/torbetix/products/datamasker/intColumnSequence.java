/*
 * Holds a column name with a sequence number and a seed size, as fields set once by the
 * constructor.
 */
package com.torbetix.products.datamasker;

public class intColumnSequence
{
    String colname;
    int seqnumber;
    int seedsize;

    public intColumnSequence(String Colname, int Seqnumber, int Size)
    {
        colname = Colname;
        seqnumber = Seqnumber;
        seedsize = Size;
    }
}
