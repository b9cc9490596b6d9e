/*
 * Pairs a column name with a long sequence number.
 */
package com.torbetix.products.datamasker;

public class columnSequence
{
  String colname;
  long seqnumber;
  
  public columnSequence(String Colname, long Seqnumber)
  {
    colname = Colname;
    seqnumber = Seqnumber;
  }
}
