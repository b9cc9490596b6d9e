/*
 * Masks the columns of a table that has no unique index by opening an updatable cursor for each
 * column map and rewriting every row the SELECT returns in place through updateRow. The maps are
 * walked in order: WHERE entries set a filter used by the maps after them, DELETE and TRUNCATE
 * entries are passed over, and each first-in-chain map gets its own SELECT and one pass over the
 * rows. Within a row, the chained functions for that column run in sequence, each taking the
 * previous output, with optional substring splicing, cross-reference lookups and seed list or
 * sequence lookups. The final value is converted to the Java type of the original column value
 * before it is written and audited. Commits happen every Datamasker.doCommitAt rows when allowed
 * and once at the end of each pass, while SEQLOV sequences kept in the static
 * Datamasker.columnsequences advance once per row and wrap.
 */
package com.torbetix.products.datamasker;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds no fields of its own; all shared state lives in static Datamasker members and in the
 * column maps passed in.
 */
public class SQLWhereNoIndexUpdate {

    /**
     * 
     * This method processes non-unique substitution updates through an updatable cursor.
     * Returns the columns whose masked values had to be truncated.
     * 
     * 
     */
    public static Vector  nonUniqueMasking(Vector maps,    // vector of columnMaps;
                                  String tablename,        // Table to use
                                  String dbms,             // DBMS used
                                  boolean canCommit,       // flag saying whether a commit should be done every n rows
                                  DBUtils db)             // dbutils
    
    {
            
    if (Datamasker.diags > 0) genfunctions.methodNameDiags("start",false);  
    String SQL="";                         // select statement for the updatable cursor
    String wheresql ="";                    // where clause for select statement
    String updatesql ="";                   // for truncate processing only
    String column="";                       // Name of column to be masked
    String function="";                     // masking function to apply
    HashMap<Integer, String> seedlist = null;  // List of "seeds" loaded from LOV file
    String parm1 = "";                      // Function Parameters
    String parm2 = "";           
    String parm3 = "";
    String parm4 = "";
    String dateformat = "";                 // Date format to use
    String keepnulls = "";                  // keep as null if input is null
    String coltype="";                      // data type of column to be masked
    String xpath="";                        // xpath expression (for xml functions only)
    int substrstart = 0;                    // starting position of string if substring used
    int substrlength = 0;                   // length of string if substring used
    int colsize = 0;                        // size of column to be processed
    int precision = 0;                      // decimal precision
    int pos = 0;                            // position value
    ArrayList replacelist = null;           // list of replacement variables (combine function only)
    boolean  multipart=false;               // flag showing if this is a multipart column
                                            // multipart columns consist of a "distribute column" and either one 
                                            // or more "random seed columns" or, a "sequence number"
    Datamasker.columnsequences = new Vector();  // holds sequence positions for SEQLOV columns.
    int seedindex= 0;                       // relative location in current seed list
    Object val = null;                      // value to use for update processing
    Vector truncatecolumns = new Vector();  // columns to update due to truncation.
    // Never reset between maps, so it counts rows over every pass of this call; it is the row
    // number given to the audit and the value checked against the trial row limit.
    int resultcounter = 0;                  // current rowcounter in result set (total rows processed)
    int counter = 0;                        // rows processed since last commit
    // Also never reset between maps, so progress messages report a running total over all passes
    // on this table rather than the rows of the current pass.
    int rowcount = 0;                       // current number of rows processed for current table
    // Recreated for every fetched row, so a seed index chosen in one row is never reused in the
    // next row.
    HashMap<String, Integer> seedIndices = null; // location in current seedlist for each seedlist name
    String seedlistName = "";
    
    // Runs before the loop because the loop reads functionno and multifunctions from each map to
    // tell the first function on a column from the ones chained after it.
    genfunctions.countMultiFunctions(maps);
    Object orig = null;
    String origvalue = "null";
    Object multiorig = null;
    Object substrorig = null;
    String auditfunction = "";
    for (int p=0;p<maps.size();p++)
    {
       seedlistName = "";
       columnMap map = (columnMap) maps.get(p);
       int funcno = map.functionno;
       // Only a map with functionno 0 or 1 opens a cursor; the maps chained after it are applied
       // inside that map's row loop below, starting at index p.
       if (funcno > 1)  // skip column function > 1 as have already processed them in first pass.
          continue; 
            
       String functionSequence = "";

        // the following fields are override by substring values if supplied
        orig = null;
        origvalue = "null";
        substrstart = map.substrstart;
        substrlength = map.substrlength;
        // When a substring is masked, the masked width is the substring length, not the column
        // width; for example substrlength 4 on a 20-wide column gives colsize 4.
        if (substrlength >0)
            colsize = substrlength;
        else
            colsize = map.colsize;
        int multifunc = map.multifunctions;
       column=map.column;                       // column to update
       function=map.function;                   // function to use
       seedlist=map.seedlist;                   // seedlist to use
       parm1 = map.parm1;
       seedlistName = parm1;
       // The seed list name is the part of parm1 before the first dot, so "names.first" gives
       // "names"; a parm1 without a dot is used whole.
       if (parm1.indexOf(".") > -1)
          seedlistName = parm1.substring(0,parm1.indexOf("."));
       parm2=map.parm2;
       parm3=map.parm3;
       parm4=map.parm4;
       keepnulls=map.keepnulls;
       dateformat=map.dateformat;
       coltype=map.coltype;
       precision=map.precision;
       xpath=map.xpath;
       replacelist=map.replacelist;
       String xrefident = map.crossrefdent;
       // Handed to getXref so the cross-reference lookup can treat IGNORE maps differently.
       boolean ignore = false;
       SQL = "select ";             // initialize.
       Vector allcols = new Vector();
        // A WHERE map is refused for Sybase before anything else is done, and the run ends through
        // FDMExit.
        if (function.compareToIgnoreCase("WHERE") == 0 && dbms.compareToIgnoreCase("sybase") == 0)
        {
            System.out.println("where clauses not supported for Sybase for tables with no unique indexes");
            Datamasker.processErrors("where clauses not supported for Sybase for tables with no unique indexes");
            Datamasker.FDMExit(1);
        }
        // These maps open no cursor here, so they produce no SELECT and no row updates in this
        // method.
        if (function.compareToIgnoreCase("DELETE") == 0 ||
            function.compareToIgnoreCase("TRUNCATE") == 0 )
            continue;
       if (function.compareToIgnoreCase("WHERE") == 0)   // check for where clause
       {
          // The clause is kept and used by every later map in the vector, because wheresql is
          // never cleared inside this method; the WHERE map itself opens no cursor.
          wheresql = parm1;
          continue;
       }
       else if (function.compareToIgnoreCase("IGNORE") == 0)
       {
          ignore = true;
       }
       
        // For SQLFUNCTION the expression in parm1 is selected ahead of the column, so
        // "upper(name)" on column NAME gives "select upper(name),NAME," and allcols holds both in
        // the same order as the result set columns.
        if (function.compareToIgnoreCase("SQLFUNCTION") == 0)
        {
            SQL = SQL + parm1 + "," + column + ",";
            allcols.addElement(parm1);
        }
        else if (function.compareToIgnoreCase("CHECKRUT") == 0)
        {
            if (parm1.length() < 1)
            {
                Datamasker.processOutputs("No parm1 value supplied for CHECKRUT function");
                Datamasker.processErrors("No parm1 value supplied for CHECKRUT function");
                Datamasker.FDMExit(1);
            }
            // The CHECKRUT parameter is replaced by the value columnExists returns for this table
            // and column, and that value is selected ahead of the masked column and later read
            // back from the first result set column.
            parm1 = Datamasker.columnExists(tablename,column);
            SQL = SQL + parm1 + "," + column + ",";
            allcols.addElement(parm1);
        }
        else
            SQL = SQL + column + ",";
        // Every branch adds the masked column itself, so allcols always ends with it and
        // getColumnIndex can find its position in the select list.
        allcols.addElement(column);
        // Only a message is written here; whether rows are really changed is decided later, where
        // each update call is guarded by doDBUpdates.
        if (Datamasker.doDBUpdates)
        {
           if (wheresql.length() > 0)
               Datamasker.processOutputs("updating table " + tablename + " using function " +
               function + " on column "  + column + " using SQL '" +
                wheresql + "'");
           else
               Datamasker.processOutputs("updating table " + tablename + " using function " +
               function + " on column "  + column);
        }
        else if (Datamasker.DBUpdates.compareToIgnoreCase("N") == 0 ||
                 Datamasker.DBUpdates.compareToIgnoreCase("s") == 0)
        {
            if (wheresql.length() > 0)
               Datamasker.processOutputs("processing table " + tablename + " using function " +
               function + " on column "  + column + " using SQL '" +
                wheresql + "'");
           else
               Datamasker.processOutputs("processing table " + tablename + " using function " +
               function + " on column "  + column);
        }   
        // goback and remove the trailing comma.
        SQL = SQL.substring(0,SQL.length()-1);
        // The trailing comma has already been removed, so "select NAME," has become "select NAME";
        // the schema prefix is added only when a default schema is set.
        if (Datamasker.defaultschema != null)
            SQL = SQL + " from " +Datamasker.defaultschema + "." + tablename;
        else    
            SQL = SQL + " from " + tablename;
        if (wheresql.length() > 0)
                SQL = SQL + " where " + wheresql;
        // Only used to build the truncation statements stored in truncateCol records; the cursor
        // updates do not use it.
        if (Datamasker.defaultschema != null)
            updatesql = "update " + Datamasker.defaultschema + "." + tablename + " set";
        else
            updatesql = "update " + tablename + " set";
        Statement stmt = null;
        ResultSet resultSet = null;
        try
        {
          // Updatable concurrency is needed for the updateXxx and updateRow calls on the current
          // row. Sybase IQ instead gets a forward-only updatable statement, and the first
          // statement is closed before it is replaced.
          stmt = db.connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
          if (db.DBMS.equalsIgnoreCase("SYBASE IQ"))
          {
                stmt.close();
                stmt = db.connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
          }
          resultSet = stmt.executeQuery(SQL);
          // Counts rows of this pass only, starting at 1 for the first fetched row, and is passed
          // to resolveFunction.
          int rowcounter = 0;
          int totalrows = 0;
          while (resultSet.next()) 
        {
           seedIndices = new HashMap<String,Integer>();
           rowcounter++;
           totalrows++;
           seedindex = -1;
           seedlistName = "";
           int previousseedlistsize = 0;
           if (function.compareToIgnoreCase("DELETE") == 0 ||
               function.compareToIgnoreCase("TRUNCATE") == 0 ||
               function.compareToIgnoreCase("WHERE") == 0)
                continue;
           // get the column value
          int colindex = genfunctions.getColumnIndex(allcols,column);
          
          int q=0;
          // The chain runs from index p to funccount minus one; for p 4 with multifunctions 3,
          // funccount is 5 plus 2, which is 7, so maps 4, 5 and 6 are applied.
          int funccount = p+1;
          if (map.multifunctions > 1)
              funccount = funccount + map.multifunctions -1;
          for (q=p;q<funccount;q++)
          {
              seedlistName = "";
              // Every chained step reloads all map settings, so parameters, substring limits and
              // column size can differ from step to step.
              map = (columnMap) maps.get(q);
              column=map.column;                // column to mask
              function=map.function;             // function to use
              seedlist=map.seedlist;             // seedlist to use
              parm1 = map.parm1;
              seedlistName = parm1;
              if (parm1.indexOf(".") > -1)
                  seedlistName = parm1.substring(0,parm1.indexOf("."));
              parm2=map.parm2;
              parm3=map.parm3;
              parm4=map.parm4;
              keepnulls=map.keepnulls;
              dateformat=map.dateformat;
              coltype=map.coltype;
              precision=map.precision;
              xpath=map.xpath;
              replacelist=map.replacelist;
              xrefident = map.crossrefdent;
              if (map.substrlength > 0)
                  colsize = map.substrlength;
              else
                  colsize = map.colsize;
              substrstart = map.substrstart;
              substrlength = map.substrlength;
              multifunc = map.multifunctions;
              funcno = map.functionno;
              if (funcno < 2)
              {
                  functionSequence = "";
                  orig = resultSet.getObject(colindex);
                  multiorig = orig;
              }
              // The whole original value is kept in substrorig so the masked piece can later be
              // put back into it.
              if (substrstart > 0)
                  substrorig = orig;
              // if orig is longer than substr length, truncate
              if (orig != null)
              {
                 // The substring is taken from the trimmed text, so leading blanks in the stored
                 // value do not shift the start position.
                 origvalue = orig.toString().trim();
                 if (substrstart > 0)
                 {
                     // Start is 1-based; for "ABCDEFG" with substrstart 3 and substrlength 4, j is
                     // 2 and k is 6, giving "CDEF". If the start lies past the end, a single blank
                     // is used, and either way the result is padded with blanks to substrlength.
                     int j = substrstart-1;
                     String tempval = origvalue;
                     if (tempval.length() > j)
                     {
                         int k = j +substrlength;
                         k = Math.min(k,tempval.length());
                         tempval = tempval.substring(j,k);
                     }
                     else
                        tempval = " ";
                     while (tempval.length() < substrlength)
                         tempval = tempval  + " ";
                     orig = tempval;
                 }
              }
              if (function.compareToIgnoreCase("CHECKRUT") == 0)
              {
                // The CHECKRUT parameter becomes the current row's value of the first selected
                // column, or null if that value is null.
                int rutindex = genfunctions.getColumnIndex(allcols,allcols.elementAt(0).toString());
                Object tempobj = resultSet.getObject(rutindex);
                if (tempobj != null)
                    parm1 = tempobj.toString();
                else
                    parm1 = null;
            }
            // A sequence is created the first time its name is missing, starting at 1 with a size
            // equal to the seed list length; it is checked on every row but added only once.
            if (function.compareToIgnoreCase("SEQLOV") == 0 && 
                !Datamasker.sequenceexists(Datamasker.sequenceName(tablename + column, parm1, parm4)))
              {
                  intColumnSequence temp = 
                          new intColumnSequence(Datamasker.sequenceName(tablename + column, parm1, parm4),1,seedlist.size());
                  Datamasker.columnsequences.addElement(temp);
              }
            // If we are using the SEQLOV function, and the "column" is already known we must use the "seed value" from the
            // seed list associated with that column
            multipart = false;
            
            // A list function is multipart when parm1 has at least two dots, such as "a.b.c": the
            // part before the last dot is "a.b", which still has a dot. "a.b" alone is multipart
            // only if parm2 is not empty.
            if (function.compareToIgnoreCase("RANDLOV") == 0 || 
                    function.compareToIgnoreCase("SEQLOV") == 0)
               {
                  pos = parm1.lastIndexOf(".");
                  if (pos > 0)
                  {
                     String temp = parm1.substring(0, pos);
                     pos = temp.indexOf(".");
                     if (pos > 0)
                        multipart = true;
                  }
                  if (!multipart)
                  {

                     if (parm2.length() > 0)
                        multipart = true;
                  }
               }
            if (function.compareToIgnoreCase("SEQLOV") == 0)
            {
                // For sequence functions, it is by row 
                intColumnSequence temp = Datamasker.getSequence(Datamasker.sequenceName(tablename + column, parm1, parm4));
                // The value comes from the seed list at the sequence's current number, and that
                // number moves on by one after each row, so successive rows take positions 1, 2
                // and so on up to the seed size before going back to 1.
                val = randfunctions.getSeedValue(seedlist,temp.seqnumber,column,keepnulls);
            }
            // Multipart RANDLOV steps in the same row that name the same seed list share one
            // random index, so the first such step picks a position from 0 to size minus 1 and
            // later ones reuse it.
            if (multipart && function.compareToIgnoreCase("RANDLOV") == 0)
            {
                // get the seedindex that was used for the key column.
                // used that to get the right entry from the seedlist.
                if (seedlist != null)
                {
                    if (seedIndices.containsKey(seedlistName))
                     {
                         seedindex = seedIndices.get(seedlistName).intValue();
                     }
                    else
                    {
                        seedindex = randfunctions.getINTRANGE(0,seedlist.size() - 1);
                        seedIndices.put(seedlistName, seedindex);
                    }
                    
                }
                val = randfunctions.getSeedValue(seedlist,seedindex,column,keepnulls);
            }
            // Resolve all other functions for non-multipart columns
            if ((!multipart && function.compareToIgnoreCase("SEQLOV") != 0) && 
                  function.compareToIgnoreCase("SQLFUNCTION") != 0 && 
                  function.compareToIgnoreCase("RANDOMBLOB") != 0   )
                   val = Datamasker.resolveFunction(function,parm1,parm2,parm3,parm4,keepnulls,dateformat,seedlist,orig,colsize, 
                    coltype,dbms,replacelist,precision,tablename,column,xpath,
                    rowcounter,xrefident,"",null,0,multipart,"","",false,
                    map.substrstart, map.substrlength, null,null,resultSet,null,null);
            // If substr supplied, move value into correct position in field.
            if (substrstart > 0)
            {
                // With a substring, the cross-reference lookup is done here on the piece; the
                // later lookups for whole values all require substrstart below 1.
                if (xrefident.length() > 0 && orig != null && val != null)
                  val = Datamasker.getXref(orig.toString(), val.toString(),xrefident,tablename,
                           keepnulls,dbms,ignore,parm1,"","",false,"");
                // TRIM takes a separate helper that is not passed val, so its result comes from
                // substrorig and the substring limits alone.
                if (!function.equalsIgnoreCase("TRIM") )
                    val = genfunctions.isrtSubstrFromMaskValue(substrstart,substrlength,substrorig,val);
                else
                    val = genfunctions.getSubstrFromMaskValueWithTrimSpaces(substrstart,substrlength,substrorig);
                // reset colsize
                if (substrlength >0)
                    colsize = map.colsize;
            }
            // Inside a chain, a null or empty result skips the remaining steps: with multifunc 3
            // at funcno 1, q rises by 2 and then by 1 more, reaching funccount. A non-empty result
            // before the last step becomes the next step's input.
            if (multifunc > 0)
            {
                // Builds the label recorded in the audit, such as "SUBSTR(2:3) UPPER" for two
                // chained steps.
                functionSequence = functionSequence + function;
                if (substrstart > 0)
                    functionSequence = functionSequence + "(" + Integer.toString(substrstart) + 
                        ":" + Integer.toString(substrlength) + ") ";
                if (val == null)
                    q = q + multifunc - funcno;
                else
                {    
                    if (val.toString().length() < 1)
                      q =  q + multifunc - funcno;
                    else if (multifunc > funcno)
                    {
                        orig = val;
                        // Skipping the restore below keeps the masked value as input for the next
                        // step.
                        continue;
                    }
                }
            }
            // After a substring step, orig goes back to the full fetched value so the next row or
            // audit sees the original.
            if (substrstart > 0)
            {
                orig = multiorig;
                if (orig != null)
                     origvalue = orig.toString();
            }
          }
          // From here on, orig is the value as fetched, and function, column and the other
          // settings are those of the last chain step that ran.
          orig = multiorig;
          // class type of original value
          String datatype = "";
          oracle.sql.CLOB tempclob = null;
          // The Java class of the fetched value chooses the update branch below; for a null
          // database value the type is looked up from coltype instead.
          if (orig != null) 
              datatype = orig.getClass().getName();
          // for SQLFUNCTION get the value from the resultset.
          if (function.compareToIgnoreCase("SQLFUNCTION") == 0)
          {
              // For SQLFUNCTION the masked value is whatever the database computed for the parm1
              // expression in this row.
              colindex = genfunctions.getColumnIndex(allcols,parm1);
              val =  resultSet.getObject(colindex);
          }
          // For RANDOMBLOB we pick a value from the bloblist. 
          if (function.compareToIgnoreCase("RANDOMBLOB") == 0)
          {
              // Picks a random entry from Datamasker.bloblist with an index drawn by getINTRANGE
              // between 0 and size minus 1.
              int size = Datamasker.bloblist.size();
              int index = randfunctions.getINTRANGE(0,size - 1);
              val = Datamasker.bloblist.elementAt(index);
          }
          if (datatype.length() < 1)
            datatype = genfunctions.getJavaDatatype(coltype);
          // The audit label is the chain sequence when one was built, otherwise the function name
          // with "(start:length)" appended when a substring was masked.
          if (Datamasker.doAudit)
          {
              auditfunction = function;
              if (functionSequence.length() > 0)
                  auditfunction = functionSequence;
              else if(substrstart > 0)
                auditfunction = auditfunction + "(" + Integer.toString(substrstart) + 
                        ":" + Integer.toString(substrlength)+ ")";
          }
          // For date columns only Timestamp and Date values are written; a value of any other
          // class is audited but not updated here.
          if (genfunctions.isdate(coltype) )
          {
            // A String value must be in yyyy-MM-dd form and is parsed at midnight of that day;
            // anything else is cast to Timestamp, so a value of another class would raise a
            // ClassCastException.
            if(datatype.compareToIgnoreCase("java.sql.timestamp") == 0)
            {    
                if (val == null)
                {
                    if (Datamasker.doDBUpdates)
                        resultSet.updateNull(column); 
                }
                else
                {
                    java.sql.Timestamp temp = null;
                    if (val.getClass().getName().compareToIgnoreCase("java.lang.string") == 0)
                    {
                        java.text.SimpleDateFormat df = new  java.text.SimpleDateFormat("yyyy-MM-dd");
                        java.util.Date tempdate = null;
                        try
                        {
                            tempdate = df.parse(val.toString());
                        }
                        catch (java.text.ParseException e)
                        {
                            Datamasker.processOutputs("Error parsing date value " + val.toString() + " for function " + function);
                            Datamasker.processOutputs("Date should be in format yyyy-mm-dd");
                            Datamasker.processErrors("Error parsing date value ");
                            Datamasker.FDMExit(1);
                        }
                        temp = new java.sql.Timestamp(tempdate.getTime());
                    }
                    else
                        temp = (java.sql.Timestamp) val;
                    if (Datamasker.doDBUpdates)
                        resultSet.updateTimestamp(column,temp); 
                }
               }
            // Same handling as the Timestamp branch but producing a java.sql.Date; a parse failure
            // ends the run through FDMExit.
            if(datatype.compareToIgnoreCase("java.sql.Date") == 0)
              {
                if (val == null)
                {
                    if (Datamasker.doDBUpdates)
                        resultSet.updateNull(column); 
                }
                else
                {
                    java.sql.Date temp = null;
                    if (val.getClass().getName().compareToIgnoreCase("java.lang.string") == 0)
                    {
                        java.text.SimpleDateFormat df = new  java.text.SimpleDateFormat("yyyy-MM-dd");
                        java.util.Date tempdate = null;
                        try
                        {
                            tempdate = df.parse(val.toString());
                        }
                        catch (java.text.ParseException e)
                        {
                            Datamasker.processOutputs("Error parsing date value " + val.toString() + " for function " + function);
                            Datamasker.processOutputs("Date should be in format yyyy-mm-dd");
                            Datamasker.processErrors("Error parsing date value ");
                            Datamasker.FDMExit(1);
                        }
                        temp = new java.sql.Date(tempdate.getTime());
                    }
                    else
                        temp = (java.sql.Date) val;
                    if (Datamasker.doDBUpdates)
                        resultSet.updateDate(column,temp);
                }
              }
            // One audit entry covers both date branches, and a null value is recorded as the text
            // "NULL".
            if (Datamasker.doAudit)
            {
                if (val == null)
                    val = "NULL";
                if (Datamasker.auditvalues)
                    Datamasker.addToAudit(tablename, column, auditfunction, orig,val,resultcounter);
                else
                    Datamasker.addToAudit(tablename, column, auditfunction,"NOT REQUESTED","NOT REQUESTED",resultcounter);
            }
          }
          if (!genfunctions.isdate(coltype) )
          {
              // When relaxed validation is on, non-String values that have a cross-reference are
              // mapped through getXref, but only when no xpath and no substring are used.
              if (Datamasker.relaxnonindexvalidation == true && datatype.compareToIgnoreCase("java.lang.String") 
                               != 0 && xpath.length() < 1 && xrefident.length() > 0 &&
                               substrstart < 1)
             {
                 
                 // check if xref file is populated. If not can resolve, default to a new value
                 String xrefoldvalue = "";
                 if (orig != null)
                     xrefoldvalue = orig.toString();
                 else
                     xrefoldvalue = null;
                 if (val == null)
                      {
                            // A null value is sent as the marker "<NULL>" with the ignore flag
                            // set, and a "<NULL>" reply is turned back into null, so null can be
                            // cross-referenced too.
                            val = Datamasker.getXref(xrefoldvalue, "<NULL>",
                                  xrefident,tablename,keepnulls,dbms,true,parm1,"","",false,"");
                            if (val.toString().compareToIgnoreCase("<NULL>") == 0)
                                val = null;
                      }
                 else
                      {
                            val = Datamasker.getXref(xrefoldvalue, val.toString(),
                                  xrefident,tablename,keepnulls,dbms,ignore,parm1,"","",false,"");
                      }
               }
              // Tracks whether a typed branch handled the value; if none did, updateObject is used
              // further down.
              boolean processed = false;
            // Each numeric branch parses val.toString() into its own type and ends the run on a
            // value that does not parse; a null value is written as NULL without an audit entry.
            if(datatype.compareToIgnoreCase("java.math.BigDecimal") == 0)
            { 
               if (val == null)
               {
                    if (Datamasker.doDBUpdates)
                        resultSet.updateNull(column);
               }
               else
                {
                    BigDecimal Val = null;
                         try
                         {
                        Val = new BigDecimal(val.toString());
                         }
                         catch (NumberFormatException n)
                         {
                             System.out.println("error converting " + val.toString() + " to an decimal");
                             Datamasker.processErrors("error converting " + val.toString() + " to an decimal");
                         Datamasker.FDMExit(1);
                         }
                    if (Datamasker.doDBUpdates)
                        try
                        {  
                            resultSet.updateBigDecimal(column,Val);
                        }
                        catch (SQLException ex)
                        {
                            Datamasker.processOutputs(ex.getMessage());
                            Datamasker.processErrors(ex.getMessage());
                            Datamasker.FDMExit(1);
                        }
                    if (Datamasker.doAudit)
                    {
                        if (Datamasker.auditvalues)
                            Datamasker.addToAudit(tablename,column, auditfunction, orig,val,resultcounter);
                        else
                            Datamasker.addToAudit(tablename,column, auditfunction,"NOT REQUESTED","NOT REQUESTED",resultcounter);
                       
                    }
                }
               processed = true;
               }   
            // Same steps as the BigDecimal branch, parsing the value as a Double and writing it
            // with updateDouble.
            if(datatype.compareToIgnoreCase("java.lang.Double") == 0)
            { 
               if (val == null)
               {
                    if (Datamasker.doDBUpdates)
                        resultSet.updateNull(column);
               }
               else
                {
                    Double Val = null;
                         try
                         {
                        Val = new Double(val.toString());
                         }
                         catch (NumberFormatException n)
                         {
                             System.out.println("error converting " + val.toString() + " to an double");
                             Datamasker.processErrors("error converting " + val.toString() + " to an double");
                         Datamasker.FDMExit(1);
                         }
                    if (Datamasker.doDBUpdates)
                        try
                        {
                            resultSet.updateDouble(column,Val.doubleValue());
                        }
                        catch (SQLException ex)
                        {
                            Datamasker.processOutputs(ex.getMessage());
                            Datamasker.processErrors(ex.getMessage());
                            Datamasker.FDMExit(1);
                        }
                    if (Datamasker.doAudit)
                        if (Datamasker.auditvalues)
                            Datamasker.addToAudit(tablename,column, auditfunction, orig,val,resultcounter);
                        else
                            Datamasker.addToAudit(tablename,column, auditfunction,"NOT REQUESTED","NOT REQUESTED",resultcounter);
                }
               processed = true;
               }
            // Same steps as the BigDecimal branch, parsing the value as a Float and writing it
            // with updateFloat.
            if(datatype.compareToIgnoreCase("java.lang.Float") == 0)
            { 
               if (val == null)
               {
                    if (Datamasker.doDBUpdates)
                        resultSet.updateNull(column);
               }
               else
                {
                    Float Val = null;
                         try
                         {
                            Val = new Float(val.toString());
                         }
                         catch (NumberFormatException n)
                         {
                             System.out.println("error converting " + val.toString() + " to an float");
                             Datamasker.processErrors("error converting " + val.toString() + " to an float");
                            Datamasker.FDMExit(1);
                         }
                    if (Datamasker.doDBUpdates)
                        try
                        {
                            resultSet.updateFloat(column,Val.floatValue());
                        }
                        catch (SQLException ex)
                        {
                            Datamasker.processOutputs(ex.getMessage());
                            Datamasker.processErrors(ex.getMessage());
                            Datamasker.FDMExit(1);
                        }
                    if (Datamasker.doAudit)
                        if (Datamasker.auditvalues)
                            Datamasker.addToAudit(tablename,column, auditfunction, orig,val,resultcounter);
                        else
                            Datamasker.addToAudit(tablename,column, auditfunction,"NOT REQUESTED","NOT REQUESTED",resultcounter);
                }
               processed = true;
               }
            // Same steps as the BigDecimal branch, parsing the value as a Long and writing it with
            // updateLong.
            if(datatype.compareToIgnoreCase("java.lang.Long") == 0)
            { 
               if (val == null)
               {
                    if (Datamasker.doDBUpdates)
                        resultSet.updateNull(column);
               }
               else
                {
                    Long Val = null;
                         try
                         {
                            Val = new Long(val.toString());
                         }
                         catch (NumberFormatException n)
                         {
                             System.out.println("error converting " + val.toString() + " to an long");
                             Datamasker.processErrors("error converting " + val.toString() + " to an long");
                         Datamasker.FDMExit(1);
                         }
                    if (Datamasker.doDBUpdates)
                        try
                        {
                            resultSet.updateLong(column,Val.longValue());
                        }
                        catch (SQLException ex)
                        {
                            Datamasker.processOutputs(ex.getMessage());
                            Datamasker.processErrors(ex.getMessage());
                            Datamasker.FDMExit(1);
                        }
                    if (Datamasker.doAudit)
                        if (Datamasker.auditvalues)
                            Datamasker.addToAudit(tablename,column, auditfunction, orig,val,resultcounter);
                        else
                            Datamasker.addToAudit(tablename,column, auditfunction,"NOT REQUESTED","NOT REQUESTED",resultcounter);
                }
               processed = true;
               }
              // Same steps as the BigDecimal branch, parsing the value as an Integer and writing
              // it with updateInt; a parse failure is reported through processOutputs instead of
              // standard output.
              if(datatype.compareToIgnoreCase("java.lang.Integer") == 0)
                {
                if (val == null)
                {
                    if (Datamasker.doDBUpdates)
                        resultSet.updateNull(column);
                }
                else
                {
                        Integer Val = null;
                        try
                        {
                            Val = new Integer(val.toString());
                        }
                         catch (NumberFormatException n)
                         {
                             Datamasker.processOutputs("error converting " + val.toString() + " to an integer");
                             Datamasker.processErrors("error converting " + val.toString() + " to an integer");
                         Datamasker.FDMExit(1);
                         }
                        if (Datamasker.doDBUpdates)
                            try
                            {
                                resultSet.updateInt(column,Val.intValue());
                            }
                            catch (SQLException ex)
                            {
                                Datamasker.processOutputs(ex.getMessage());
                                Datamasker.processErrors(ex.getMessage());
                                Datamasker.FDMExit(1);
                            }
                        if (Datamasker.doAudit)
                            if (Datamasker.auditvalues)
                                Datamasker.addToAudit(tablename,column, auditfunction, orig,val,resultcounter);
                            else
                                Datamasker.addToAudit(tablename,column, auditfunction,"NOT REQUESTED","NOT REQUESTED",resultcounter);
                }
                processed = true;
               }
             if(datatype.compareToIgnoreCase("java.lang.String") == 0)
              {
                  // Set once a null value has gone through the cross-reference, so the non-null
                  // path does not look it up a second time.
                  boolean nullxrefdone = false;
                  if (val == null)
                  {
                    if (Datamasker.doDBUpdates)
                        resultSet.updateNull(column);
                      // if Null entry in xrefs processed here
                      if (xpath.length() < 1 && xrefident.length() > 0 
                                && substrstart < 1)
                           {
                                 // check if xref file is populated. If not can resolve, default to a new value
                                 String xrefoldvalue = "";
                                 if (orig != null)
                                     xrefoldvalue = orig.toString();
                                 else
                                     xrefoldvalue = null;
                                 // A null value is sent as the marker "<NULL>"; if the
                                 // cross-reference holds a real value for the old value, that
                                 // value replaces the NULL already set on the row.
                                 val = Datamasker.getXref(xrefoldvalue, "<NULL>",
                                       xrefident,tablename,keepnulls,dbms,true,parm1,"","",false,"");
                                if (val != null && val.toString().compareToIgnoreCase("<NULL>") == 0)
                                     val = null;
                                nullxrefdone = true; 
                           }
                  }
                  if (val == null)
                       {
                            if (Datamasker.doDBUpdates)
                                 resultSet.updateNull(column);
                       }
                  else
                     {
                              if (xpath.length() < 1 && xrefident.length() > 0 
                                && substrstart < 1 && !nullxrefdone)
                           {
                                 // A non-null value is mapped through the cross-reference keyed by
                                 // the original value, and a null original is passed as null.
                                 val = Datamasker.getXref(orig != null ? orig.toString() : null, val.toString(),
                                       xrefident,tablename,keepnulls,dbms,ignore,parm1,"","",false,"");
                           }
                      if (val == null)
                      {
                          if (Datamasker.doDBUpdates)
                              resultSet.updateNull(column);
                      }
                      else
                      {  
                                String valuestring = val.toString();
                                // truncate if the maskvalue is longer than permitted for the column
                               if (valuestring.length() > colsize) 
                               {
                                   // A truncation record is added only when truncatesExist finds
                                   // none yet for this table and column. It carries an update
                                   // statement with the cut value, for example colsize 5 and
                                   // "O'Brien" give "O'Bri", written as 'O''Bri' with the quote
                                   // doubled.
                                   if (!Datamasker.truncatesExist(truncatecolumns, tablename, column ))
                                   {
                                       String tempvalue =  valuestring.substring(0,colsize);
                                       tempvalue =
                                       randfunctions.replace(tempvalue, "'", "''");
                                       String tempql = updatesql + " " +  column + " = '" + tempvalue + "'";  
                                       truncateCol tcol = new truncateCol(tablename,column,colsize,valuestring,tempql);
                                       truncatecolumns.addElement(tcol);
                                   }
                                   // The value written to the cursor is cut to the column width,
                                   // for example "Jonathan" to "Jonat" when colsize is 5.
                                   val = valuestring.substring(0,colsize);
                               }
                                try
                                {
                                      // This String update call has no doDBUpdates check around
                                      // it.
                                      resultSet.updateString(column,val.toString()); 
                                }
                                catch (SQLException ex)
                                {
                                     Datamasker.processOutputs(ex.getMessage());
                                     Datamasker.processErrors(ex.getMessage());
                                     Datamasker.FDMExit(1);
                                }
                                if (Datamasker.doAudit)
                                {
                                    if (Datamasker.auditvalues)
                                        Datamasker.addToAudit(tablename,column, auditfunction, orig,val,resultcounter); 
                                    else
                                        Datamasker.addToAudit(tablename,column, auditfunction,"NOT REQUESTED","NOT REQUESTED",resultcounter);         
                                }
                      }
                   
                   }
                processed = true;
              }
              // clobs need to be converted to oracle clobs
              if (datatype.compareToIgnoreCase("oracle.sql.Clob") == 0)
              {
                if (val == null)
                {
                    if (Datamasker.doDBUpdates)
                        resultSet.updateNull(column);
                }
                else
                {
                    // Oracle CLOB values are copied into a temporary CLOB with session duration,
                    // made on Datamasker.db's connection rather than the db argument, and freed
                    // after updateRow.
                    tempclob = oracle.sql.CLOB.createTemporary(Datamasker.db.connection, false,oracle.sql.CLOB.DURATION_SESSION);
                    try {tempclob.setString(1, val.toString());}
                    catch (SQLException ex2)
                    {
                        Datamasker.processOutputs(ex2.getMessage());
                        Datamasker.FDMExit(1);
                    }
                    if (Datamasker.doDBUpdates)   
                    {
                        try
                        {
                            resultSet.updateClob(column,tempclob);
                        }
                        catch (SQLException ex)
                            {
                                Datamasker.processOutputs(ex.getMessage());
                                Datamasker.processErrors(ex.getMessage());
                                Datamasker.FDMExit(1);
                            }
                    }
                    if (Datamasker.doAudit)
                    {
                        if (Datamasker.auditvalues)
                            Datamasker.addToAudit(tablename,column, auditfunction, orig,val,resultcounter);
                        else
                            Datamasker.addToAudit(tablename,column, auditfunction,"NOT REQUESTED","NOT REQUESTED",resultcounter);
                    }
                 }
                  processed = true;
              }
              if (datatype.compareToIgnoreCase("java.sql.Clob") == 0)
              {
                if (val == null)
                {
                    if (Datamasker.doDBUpdates)
                        resultSet.updateNull(column);
                }
                else
                {
                    // The masked value must already be a java.sql.Clob; it is written by column
                    // position and the row is updated at once, and updated again after the type
                    // branches.
                    java.sql.Clob c = (java.sql.Clob) val;
                    if (Datamasker.doDBUpdates)   
                    {
                        try
                        { 
                            resultSet.updateClob(colindex,c);
                            resultSet.updateRow(); 
                        }
                        catch (SQLException ex)
                            {
                                Datamasker.processOutputs(ex.getMessage());
                                Datamasker.processErrors(ex.getMessage());
                                Datamasker.FDMExit(1);
                            }
                    }
                    if (Datamasker.doAudit)
                    {
                        if (Datamasker.auditvalues)
                            Datamasker.addToAudit(tablename,column, auditfunction, orig,val,resultcounter);
                        else
                            Datamasker.addToAudit(tablename,column, auditfunction,"NOT REQUESTED","NOT REQUESTED",resultcounter);
                    }
                 }
                  processed = true;
              }
              // Values of any other Java class are passed to updateObject as they are, and a null
              // is written as NULL; unlike the typed branches, this one audits null values too.
              if(processed == false)
                {  
                   
                    if(val != null)
                    {
                        if (Datamasker.doDBUpdates)
                        try
                        {
                            resultSet.updateObject(column,val);
                        }
                        catch (SQLException ex)
                            {
                                Datamasker.processOutputs(ex.getMessage());
                                Datamasker.processErrors(ex.getMessage());
                                Datamasker.FDMExit(1);
                            }
                    }
                    else
                    {
                        if (Datamasker.doDBUpdates)
                            resultSet.updateNull(column);
                         
                    }
                    if (Datamasker.doAudit)
                    {
                        if (Datamasker.auditvalues)
                            Datamasker.addToAudit(tablename, column,auditfunction, orig,val, resultcounter);
                        else
                            Datamasker.addToAudit(tablename, column,auditfunction, "NOT REQUESTED","NOT REQUESTED", resultcounter);
                    }
                }           
             }
          if (seedlist != null)
            previousseedlistsize = seedlist.size();
            // All column updates made for this row are sent in one updateRow call.
            if (Datamasker.doDBUpdates)   
                resultSet.updateRow(); 
            if (tempclob != null)
                tempclob.freeTemporary();
            
           
          counter ++;
          // The trial check follows counter++, so the final commit below still covers this row. As
          // resultcounter carries over between maps, once the limit is passed each later pass
          // stops after its first row.
          if (Datamasker.isTrial && resultcounter > Datamasker.rowlimit)
            break;
          // Commits once counter reaches doCommitAt, so with 500 it commits after rows 500, 1000
          // and so on of the pass; a doCommitAt of 0 or less commits every row.
          if (counter >  Datamasker.doCommitAt-1)
          {
             if (canCommit && Datamasker.doDBUpdates)
                 db.connection.commit();
             rowcount = rowcount + counter;
             Integer Rowcount = new Integer(rowcount);
             Datamasker.getProgressNotifier().add("rowsMasked",counter);
             if (Datamasker.doDBUpdates)
                Datamasker.processOutputs("updated " + Rowcount.toString() + " rows for table " 
                    + tablename + " AT " + Datamasker.getdispTime());
             else if (Datamasker.DBUpdates.compareToIgnoreCase("P") != 0)
                Datamasker.processOutputs("Processed " + Rowcount.toString() + " rows for table " 
                    + tablename);
             counter = 0;
          }
          // Loop thru any sequences being tracked for this table
          for (int v=0;v<Datamasker.columnsequences.size();v++)
          {
              // Every sequence in the list moves on one step per row, including sequences made for
              // earlier maps in this call; with seedsize 3 the numbers run 1, 2, 3, 1.
              intColumnSequence temp = (intColumnSequence) Datamasker.columnsequences.elementAt(v);
              temp.seqnumber++;
              if (temp.seqnumber > temp.seedsize)
                  temp.seqnumber=1;
              Datamasker.columnsequences.setElementAt(temp,v);
          }
          resultcounter ++;
      }          
         // For Sybase IQ the cursor and statement are closed before the final commit of the pass.
         if (db.DBMS.equalsIgnoreCase("SYBASE IQ")) 
         {
             resultSet.close();
             resultSet = null;
             stmt.close();
             stmt = null;
         }
         // Rows left since the last commit are committed here whenever doDBUpdates is set, whether
         // or not canCommit is.
         if (counter > 0)
         {
             if (Datamasker.doDBUpdates)
                 db.connection.commit();
             rowcount = rowcount + counter;
             Integer Rowcount = new Integer(rowcount);
             Datamasker.getProgressNotifier().add("rowsMasked",counter);
             if (Datamasker.doDBUpdates)
                Datamasker.processOutputs("updated " + Rowcount.toString() + " rows for table " 
                    + tablename + " AT " + Datamasker.getdispTime());
             else if (Datamasker.DBUpdates.compareToIgnoreCase("P") != 0)
                Datamasker.processOutputs("Processed " + Rowcount.toString() + " rows for table " 
                    + tablename );
             counter = 0;
          }
             
          
          // The checks on isClosed keep the Sybase IQ path, where both have already been closed
          // and set to null, from closing them twice.
          if (resultSet != null)
          {
            if (!resultSet.isClosed())
                resultSet.close();
          }
          if (stmt != null)
          {
              if (!stmt.isClosed())
                  stmt.close();
          }
        }
        catch (SQLException e)
        {
            // SQL errors with vendor code 0 and no SQL state are ignored and processing goes on with
            // the next map.
            // Any other code is reported and ends the run. The "row update failed" text is taken
            // as a hint of duplicate rows.
            if (e.getErrorCode() != 0 || e.getSQLState() != null)
            {
                Datamasker.processOutputs("error processing updateable cursor");
                Datamasker.processOutputs(e.getMessage());
                // A chained exception is shown when present; otherwise the message text is checked
                // for the duplicate-row hint.
                if (e.getNextException() != null)
                    Datamasker.processOutputs(e.getNextException().getMessage());
                else if (e.getMessage() != null && e.getMessage().toLowerCase().indexOf("row update failed") >= 0)
                    System.out.println("Possible cause duplicate rows in data set");
                Datamasker.processErrors(e.getMessage());
                Datamasker.FDMExit(1);
            }
        }
        finally
        {
            // Runs after the normal closes as well; under JDBC, closing a ResultSet or Statement
            // that is already closed has no effect.
            try
            {
                if (resultSet != null)
                    resultSet.close();
                if (stmt != null)
                    stmt.close();
            }
            catch (SQLException ex)
            {
                Datamasker.processOutputs(ex.getMessage());
            }
        }
   }
   // Holds the truncateCol records made across all maps and passes in this call, and is empty when
   // no value exceeded its column width.
   return truncatecolumns;
}
}
