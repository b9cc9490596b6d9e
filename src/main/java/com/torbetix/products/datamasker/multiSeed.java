/*
 * Links a table name to a file name and a line size, set once by the constructor.
 */
package com.torbetix.products.datamasker;

public class multiSeed
{

    String tablename;
    String filename;
    int linesize;

    public multiSeed(String Tablename, String Filename, int Linesize)
    {
        tablename = Tablename;
        filename = Filename;
        linesize = Linesize;
    }

}
