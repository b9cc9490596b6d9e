/*
 * Holds one column's data for combining: its name, a Vector of values, type, size, precision, date
 * format, notes, function, the original value, and the start and length of this column within the
 * combined columns. The constructor only copies its arguments.
 */
package com.torbetix.products.datamasker;

import java.util.Vector;

public class combineData 
{
  String colname;
  Vector<Object> datas;
  String dataname;
  int precision;
  int colsize;
  String coltype;
  String xrefident;
  Object orig;
  String notes;
  String dateformat;
  String function;
  int combinedstart;     // combines function : starting position and length from combined columns
  int combinedlength;
  
  public combineData(String c, Vector v, String Dataname,int Precision,int Colsize,String Coltype, String Xrefident, Object Orig,String Notes,String Dateformat,String Function,int start,int len)
  {
    colname = c;
    datas = v;
    dataname = Dataname;
    precision = Precision;
    colsize = Colsize;
    coltype = Coltype;
    xrefident = Xrefident;
    orig = Orig;
    notes = Notes;
    dateformat = Dateformat;
    function = Function;
    combinedstart = start;
    combinedlength = len;
    
  }
}
