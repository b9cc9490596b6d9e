/*
 * Describes one foreign key: its name, the name of the referenced key, the key column lists on
 * both sides, and the table and schema of each side.
 */
package com.torbetix.products.datamasker;

import java.util.Vector;

public class fkdata
{
    public String   keyname        = null;
    public String   pkeyname       = null;
    public Vector   pkcols         = null;
    public Vector   fkcols         = null;
    public String   table          = null;
    public String   pktable        = null;
    public String   pktable_schema = null;
    public String   fktable_schema = null;

    /**
     * The column Vectors are stored as given, so later changes the caller makes to them show
     * through here.
     */
    fkdata(String i, String pkey, Vector p, Vector f, String t, String pk, String pkschema,
            String fkschema)
    {
        keyname = i;
        pkeyname = pkey;
        pkcols = p;
        fkcols = f;
        table = t;
        pktable = pk;
        pktable_schema = pkschema;
        fktable_schema = fkschema;
    }
}
