/*
 * Holds the masking settings for one column as plain package-visible fields that other classes
 * read directly. These cover the masking function and its four parameters, null handling, date and
 * preformat details, seed, unique and replacement lists, type and size, and position details for
 * substring, XML or file columns. Two constructors fill it. The first also takes notes, update,
 * use_masked_values and a restart column name. The second takes a fileDef for file columns. No
 * methods act on the data; the object is only a record carried by its users.
 */
package com.torbetix.products.datamasker;

import java.util.ArrayList;
import java.util.HashMap;

public class columnMap
{
  
  String column;
  String function;
  String parm1;
  String parm2;
  String parm3;
  String parm4;
  String keepnulls;
  String dateformat;
  HashMap<Integer,String> seedlist;
  ArrayList uniquecols;
  String coltype;
  ArrayList replacelist;
  String crossrefdent;
  /**
   * Field initializers run before either constructor body. Both constructors then overwrite
   * overidesql and xpath with whatever is passed, so these "" defaults matter only for fields a
   * constructor leaves alone.
   */
  String overidesql = "";
  String xpath = "";  // if XML we point to the location in the document for this column
  int substrstart;   // position to start a substring
  int substrlength;
  int colsize;
  int precision;
  /**
   * multifunctions and functionno start at 0 in both constructors; nothing in this class changes
   * them afterwards.
   */
  int multifunctions;
  int functionno;
  boolean isShuffle = false;    // true if column is SHUFFLE type
  fileDef def = null;    // if file column this is the fileDef with the data and location
  String preformat = "";
  String notes = "";
  String update = "";
  String use_masked_values = "";
  String restart_col = "";   // alternate column name for restart processing
  
  public columnMap(String Column,String Function,String Parm1,String Parm2,String Parm3,String Parm4,
                   String Keepnulls,String Dateformat,HashMap<Integer,String> Seedlist,ArrayList Uniquecols,
                   String Coltype, int Colsize,ArrayList Replacelist,String Crossrefdent,String Overidesql,String XPATH,
                   int Precision, int Substrstart, int Substrlength, String Preformat,String Notes,String Update,String Use_masked_values,
                   String restart)
  {
    column = Column;
    function = Function;
    parm1 = Parm1;
    parm2 = Parm2;
    parm3 = Parm3;
    parm4 = Parm4;
    keepnulls = Keepnulls;
    dateformat = Dateformat;
    seedlist = Seedlist;
    uniquecols = Uniquecols;
    coltype = Coltype;
    colsize = Colsize;
    replacelist = Replacelist;
    crossrefdent = Crossrefdent;
    precision = Precision;
    overidesql = Overidesql;
    xpath = XPATH;
    substrstart = Substrstart;
    substrlength = Substrlength;
    multifunctions = 0;
    functionno = 0;
    preformat = Preformat;
    notes = Notes;
    update = Update;
    use_masked_values = Use_masked_values;
    restart_col = restart;
  }
  
  /**
   * Variant for file columns that stores fDef in def. It leaves preformat, notes, update and
   * restart_col at their "" initializers and isShuffle at false.
   */
  public columnMap(String Column,String Function,String Parm1,String Parm2,String Parm3,String Parm4,
           String Keepnulls,String Dateformat,HashMap<Integer,String> Seedlist,ArrayList Uniquecols,
           String Coltype, int Colsize,ArrayList Replacelist,String Crossrefdent,String Overidesql,String XPATH,
           int Precision, int Substrstart,int Substrlength,fileDef fDef,String Use_masked_values)
  {
    column = Column;
    function = Function;
    parm1 = Parm1;
    parm2 = Parm2;
    parm3 = Parm3;
    parm4 = Parm4;
    keepnulls = Keepnulls;
    dateformat = Dateformat;
    seedlist = Seedlist;
    uniquecols = Uniquecols;
    coltype = Coltype;
    colsize = Colsize;
    replacelist = Replacelist;
    crossrefdent = Crossrefdent;
    precision = Precision;
    overidesql = Overidesql;
    xpath = XPATH;
    substrstart = Substrstart;
    substrlength = Substrlength;
    multifunctions = 0;
    functionno = 0;
    def = fDef;
    use_masked_values = Use_masked_values;
  }

}
