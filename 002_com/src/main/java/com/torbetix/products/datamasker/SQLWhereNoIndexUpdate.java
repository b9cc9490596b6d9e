/*
 * Masks the columns of a table by opening an updatable cursor over it and rewriting each row in
 * place, one column at a time, so no key is needed to find a row again. nonUniqueMasking walks the
 * column maps in order. A WHERE map sets a filter that stays in force for all later maps. The
 * first map of each masked column builds a select, runs that column's chain of masking functions
 * on every fetched row, converts the result to the column's Java type and writes it through the
 * cursor. Commits happen in batches, audit rows and column sequences live in shared Datamasker
 * state, and cut string values are returned as truncateCol records.
 */
package com.torbetix.products.datamasker;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import oracle.sql.CLOB;


/**
 * Holds only the static nonUniqueMasking routine and no fields of its own; it works through static
 * members of Datamasker, genfunctions and randfunctions.
 */
public class SQLWhereNoIndexUpdate
{
   /**
    * Masks table `tablename` column by column and returns a Vector of truncateCol entries, at most
    * one per table and column whose masked string exceeded its size. `maps` must list the
    * functions of one column one after another, with functionno counting from 1 and multifunctions
    * giving the chain length, because the inner loop reads maps p to p+multifunctions-1. Rows are
    * pushed with updateRow only when Datamasker.doDBUpdates is set, and commits also need
    * canCommit. Conversion, date-parse and update errors end the process through System.exit(1).
    */
   public static Vector nonUniqueMasking(Vector maps,String tablename,String dbms,  boolean canCommit, DBUtils db) 
   {
      // Diagnostic logging of the method start happens only when Datamasker.diags is positive.
      if(Datamasker.diags > 0)
         genfunctions.methodNameDiags("start", false);
      
      
      // The select text is rebuilt from "select " for each first-function map, so no column
      // carries over from an earlier map.
      String SQL ="";
      // wheresql is set only by a WHERE map and is never cleared within this call, so its filter
      // applies to the select of every column map after it in `maps`, but to none before it.
      String wheresql="";
      // updatesql holds only the "update <table> set" prefix; it is used solely to build the
      // statement text stored in a truncateCol record, never to run an update here.
      String updatesql="";
      String column="";
      String function="";
      // Working copies of the columnMap fields; the inner function loop reloads them from each
      // map, so after that loop they describe the last map it loaded.
      HashMap seedlist=null;
      String parm1="";
      String parm2="";
      String parm3="";
      String parm4="";
      String dateformat="";
      String keepnulls="";
      String coltype="";
      String xpath="";
      // substrstart is 1-based; 0 means the whole value is masked, otherwise only substrlength
      // characters starting at that position.
      int substrstart=0;
      int substrlength=0;
      // colsize is the length limit for string truncation; it is the substring length while a
      // piece is masked and goes back to the full map.colsize once the piece is written back into
      // the whole value.
      int colsize=0;
      int precision=0;
      int pos=0; 
      ArrayList replacelist=null;
      boolean multipart=false;
      
      // The shared sequence list is emptied at every call, so SEQLOV numbering for this table
      // starts over each time this method runs.
      Datamasker.columnsequences = new Vector();
      
      // seedindex stays -1 for each row until a multi-part RANDLOV step chooses a row of its seed
      // list.
      int seedindex = 0;
      // val carries the masked value from the function chain to the type-specific update code
      // further down.
      Object val=null;
      
      // Collects truncateCol records and is returned at the end; it starts empty, so a run with no
      // cut values returns an empty Vector, not null.
      Vector truncatecolumns = new Vector();
      
      // resultcounter counts every fetched row across all column maps of this call and is never
      // reset, so the trial row limit covers the whole call; it is also the row number given to
      // addToAudit.
      int resultcounter = 0;
      // counter counts rows since the last commit point and returns to 0 after each commit block,
      // including the final one after a column's rows run out.
      int counter = 0;
      // rowcount is only ever added to, so each "updated N rows" message reports a running total
      // across all columns handled in this call, not the rows of the current column.
      int rowcount =0;
      
      // seedIndices maps a seed list name to the random row index chosen for the current row, so
      // steps naming the same multi-part list take matching values; a fresh map is made for each
      // fetched row.
      HashMap seedIndices = null;
      String seedlistName = "";
      
      genfunctions.countMultiFunctions(maps);
      
      // orig holds the value being masked: first the fetched column value, then the substring cut
      // from it, then each earlier step's output in a chain. multiorig keeps the fetched value for
      // restoring after substring work, and substrorig keeps the full value that the masked piece
      // is written back into.
      Object orig=null;
      String origvalue="null";
      Object multiorig = null;
      Object substrorig = null;
      // functionSequence joins the names of the functions run in a chain, e.g. RANDLOV then TRIM
      // on range 2:3 gives "RANDLOVTRIM(2:3) ", and replaces the plain function name in audit
      // records.
      String functionSequence = "";
      String auditfunction = "";
      
      for(int p =0;p < maps.size(); p++)
      {
    	  seedlistName = "";
    	
         columnMap map = (columnMap) maps.elementAt(p);
         int funcno = map.functionno;
         // only the first function of a column starts the processing; the rest are handled in the inner loop
         if(funcno <= 1)
         {
         	 substrstart = map.substrstart;
        	 substrlength = map.substrlength;
        	 // With a substring range the limit is the piece length, e.g. substrlength 4 gives
        	 // colsize 4 whatever map.colsize holds.
        	 if(substrlength>0)
        		 colsize = substrlength;
        	 else
        	 	colsize = map.colsize;
        	 
        	 int multifunc = map.multifunctions;
        	 functionSequence = "";
        	 orig=null;
        	 origvalue="null";
        	 column = map.column;
        	 function = map.function;
             seedlist = map.seedlist;
             parm1 = map.parm1;
             // seedlistName is parm1 up to its first dot, e.g. parm1 "a.b.c" gives "a"; it is the
             // key used in seedIndices.
             seedlistName = parm1;
             if(parm1.indexOf(".") > -1)
                seedlistName = parm1.substring(0,parm1.indexOf("."));
             parm2 = map.parm2;
             parm3 = map.parm3;
             parm4 = map.parm4;
             keepnulls = map.keepnulls;
             dateformat = map.dateformat;
             coltype = map.coltype;
             precision = map.precision;
             xpath = map.xpath;
             replacelist = map.replacelist;
             // A non-empty crossrefdent turns on the getXref lookups below; empty skips them.
             String xrefident = map.crossrefdent;
             
             boolean ignore = false;
             
             // allcols mirrors the select list in order, so getColumnIndex can turn a name back
             // into its position in the result set.
             SQL = "select ";
             Vector allcols = new Vector();
             
             // A WHERE map on Sybase ends the run before any query is built.
             if(function.compareToIgnoreCase("WHERE") ==0 && (dbms.compareToIgnoreCase("sybase")==0))  
             {
                System.out.println("where clauses not supported for Sybase for tables with no unique indexes");
                Datamasker.processErrors("where clauses not supported for Sybase for tables with no unique indexes");
                System.exit(1);
             }
             
             
             
             // DELETE and TRUNCATE maps build no query and make no updates in this method.
             if(function.compareToIgnoreCase("DELETE") ==0 ||
                function.compareToIgnoreCase("TRUNCATE") ==0)
             {
            	continue;
             }
             else if(function.compareToIgnoreCase("WHERE") ==0)
             {
    
                // A WHERE map runs no query of its own; its parm1 text becomes the filter for the
                // maps that follow.
                wheresql = parm1;
             }
             else
             { 
                
    
                // IGNORE only sets this flag, which is handed to getXref; the column is still
                // selected and its value still goes through resolveFunction.
                if(function.compareToIgnoreCase("IGNORE") ==0)
                   ignore = true;
                   
                // SQLFUNCTION puts the expression in parm1 in front of the column, e.g. "select
                // EXPR,COL", and the expression's per-row value later becomes the masked value.
                if(function.compareToIgnoreCase("SQLFUNCTION") == 0)
                {
                   SQL = SQL + parm1 + "," + column + ",";
                   allcols.addElement(parm1);
                }
                else
                if(function.compareToIgnoreCase("CHECKRUT") == 0)
                {
                   if(parm1.length() < 1)
                   {
                      Datamasker.processOutputs("No parm1 value supplied for CHECKRUT function");
                      Datamasker.processErrors("No parm1 value supplied for CHECKRUT function");
                      System.exit(1);
        
                   }
                   
                   // Whatever columnExists returns for this table and column is selected in front
                   // of the masked column, so its row value can be read later.
                   parm1 = Datamasker.columnExists(tablename,column);
        
                   SQL = SQL + parm1 + "," + column + ",";
                   allcols.addElement(parm1);
                   
                }
                else
                {
                   SQL = SQL + column + ",";                
                }
        
        
                // The masked column is always the last entry in allcols, after any SQLFUNCTION or
                // CHECKRUT item.
                allcols.addElement(column);
                
    
                // Progress message: "updating" when updates are applied, "processing" only in
                // modes N and S, and no message in any other mode.
                if(Datamasker.doDBUpdates)
                {
                   if(wheresql.length() > 0)
                      Datamasker.processOutputs("updating table " + tablename + " using function " + function + " on column " + column + " using SQL '" + wheresql + "'" );
                   else
                      Datamasker.processOutputs("updating table " + tablename + " using function " + function + " on column " + column);   
                }
                else
                {
                   if(Datamasker.DBUpdates.compareToIgnoreCase("N")  ==0   || Datamasker.DBUpdates.compareToIgnoreCase("s")==0   )
                   {
                      if(wheresql.length() > 0)   
                         Datamasker.processOutputs("processing table " + tablename + " using function " + function + " on column " + column + " using SQL '" + wheresql + "'");      
                      else
                         Datamasker.processOutputs("processing table " + tablename + " using function " + function + " on column " + column);         
                   }
                
                }
                // Drops the trailing comma, so "select a,b," becomes "select a,b" before the from
                // clause is added.
                SQL = SQL.substring(0,SQL.length()-1);          
                // When Datamasker.defaultschema is set, it prefixes the table name in both the
                // select and the update prefix.
                if(Datamasker.defaultschema != null)
                   SQL = SQL +  " from " + Datamasker.defaultschema + "." + tablename;         
                else
                   SQL = SQL +  " from " + tablename;         
                   
                // e.g. wheresql "x = 1" makes the query "select COL from TAB where x = 1".
                if(wheresql.length() > 0)   
                   SQL = SQL + " where " + wheresql;
                if(Datamasker.defaultschema != null)
                   updatesql = "update " + Datamasker.defaultschema + "." + tablename + " set";
                else
                   updatesql = "update " + tablename + " set";
                // Declared outside the try so the finally block can close them after an error.
                Statement stmt = null;
                ResultSet resultSet = null;
                
                
                
                try
                {
                
                   // A scroll-sensitive, updatable cursor lets each fetched row be changed in
                   // place with updateXxx and updateRow, with no key column needed in an update
                   // statement.
                   stmt = db.connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
                   // Sybase IQ gets a forward-only updatable statement instead; the first
                   // statement is closed before it is replaced.
                   if(db.DBMS.equalsIgnoreCase("SYBASE IQ"))
                   {
                      stmt.close();
                      stmt = db.connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
                   }
                   resultSet = stmt.executeQuery(SQL);
                   // rowcounter and totalrows count only this column's rows; rowcounter is passed
                   // to resolveFunction as the row number.
                   int rowcounter = 0;
                   int totalrows = 0;
                   while (resultSet.next())
                   {
                   	// A new map per row means a multi-part RANDLOV picks a new random seed row for
                   	// every table row.
                   	seedIndices = new HashMap();
                      rowcounter++;
                      totalrows++;
                      
                      seedindex = -1;
                      seedlistName = "";
                      int previousseedlistsize = 0;
                      CLOB rowclob = null;
                      if(function.compareToIgnoreCase("DELETE") ==0 ||
                     	function.compareToIgnoreCase("TRUNCATE") ==0 ||
                         function.compareToIgnoreCase("WHERE") ==0)  
                      	continue;
                      else
                      {
                      
                	      // colindex comes from allcols, so it allows for the item that
                	      // SQLFUNCTION or CHECKRUT selects in front of the column.
                	      int colindex = genfunctions.getColumnIndex(allcols,column);
                	      int q =0;
                	      // the functions of this column follow the first one in the map list
                		  int funccount = p+1;
                		  // e.g. p = 4 with multifunctions 3 gives funccount 7, so q runs over
                		  // maps 4, 5 and 6; with multifunctions 0 or 1 only map p runs.
                		  if(map.multifunctions > 1)
                	      { 
                		      funccount = (funccount + map.multifunctions)-1;
                	      }
                	      for(q =p; q < funccount;q++)
                	      {
                	    	  seedlistName = "";

            	    	  // Each pass reloads the working fields from map q, so the function,
            	    	  // parameters and substring range may differ between steps of the chain.
            	    	  map = (columnMap) maps.elementAt(q);
            	    	  column = map.column;
                         function = map.function;
                         seedlist = map.seedlist;
                         parm1 = map.parm1;
                         seedlistName = parm1;
                         if(parm1.indexOf(".") > -1)
                            seedlistName = parm1.substring(0,parm1.indexOf("."));
                         parm2 = map.parm2;
                         parm3 = map.parm3;
                         parm4 = map.parm4;
                         keepnulls = map.keepnulls;
                         dateformat = map.dateformat;
                         coltype = map.coltype;
                         precision = map.precision;
                         xpath = map.xpath;
                         replacelist = map.replacelist;
                         xrefident = map.crossrefdent; 
                         if(map.substrlength > 0)
                        	 colsize = map.substrlength;
                         else
                        	 colsize = map.colsize;
                         substrstart = map.substrstart;
                    	 substrlength = map.substrlength;
                    	 multifunc = map.multifunctions;
                    	 funcno = map.functionno;
                    	 
                    	 // Only the first step fetches the column value; later steps keep orig as
                    	 // the previous step left it, which is that step's output.
                    	 if(funcno < 2)
                    	 {
                    		 functionSequence = "";
                    		 // The fetched object keeps its JDBC class, which later chooses the
                    		 // update method.
                    		 orig = resultSet.getObject(colindex);
                    		 multiorig = orig;
                    	 }	 
                    	 // substrorig keeps the whole value before the piece is cut out, so the
                    	 // masked piece can be written back into it.
                    	 if(substrstart > 0)
                    		 substrorig = orig;

                    	 
                         if(orig !=null)
                         {
                             origvalue = orig.toString().trim();
                             // Cuts the 1-based range from the trimmed text and pads with spaces
                             // to substrlength: "ABCDEFGH" with start 3 and length 4 gives "CDEF",
                             // "ABCD" gives "CD  ", and "AB", too short to reach the start, gives
                             // four spaces.
                             if(substrstart > 0)
                         	{
                         		int j = substrstart-1;
                         		String tempval = origvalue;
                         		if(tempval.length() > j)
                         		{
                         			int k = j + substrlength;
                         			k = Math.min(k, tempval.length());
                         			tempval = tempval.substring(j, k);
                         		}
                         		else
                         		{
                         			tempval = " ";
                         		}	
                         		while(tempval.length() < substrlength)
                         			tempval = tempval + " ";
                         		orig=tempval;
                         	}
                         	
                         }   
                         // For CHECKRUT, parm1 becomes this row's value of the column named by
                         // map.parm1 in allcols, or null when that value is SQL NULL, before
                         // resolveFunction sees it.
                         if(function.compareToIgnoreCase("CHECKRUT") == 0)
                         {
                 
                             int rutindex = genfunctions.getColumnIndex(allcols,parm1);
                             Object tempobj = resultSet.getObject(rutindex);
                             if(tempobj != null)
                             {
                                parm1 = tempobj.toString();
                             }
                             else
                             {
                                parm1 = null;
                            }
                         }                
    
                         // The first SEQLOV row creates a sequence keyed by table name plus column
                         // name, built from 1 and the seed list size; the loop at the end of each
                         // row wraps its seqnumber back to 1 once it passes seedsize.
                         if(function.compareToIgnoreCase("SEQLOV")==0)
                         {
                            if(!Datamasker.sequenceexists(tablename+column))
                            {
                               intColumnSequence temp = new intColumnSequence(tablename+column,1,seedlist.size());
                               Datamasker.columnsequences.addElement(temp);
                            }
                         }
                         
                         // RANDLOV and SEQLOV count as multi-part when parm1 has two or more dots
                         // with the first not at position 0, e.g. "a.b.c" but not "a.b", or when
                         // parm2 is non-empty.
                         multipart = false;
                         if(function.compareToIgnoreCase("RANDLOV")==0   ||
                                            function.compareToIgnoreCase("SEQLOV")==0)
                         {
                             pos = parm1.lastIndexOf(".");
                             if(pos >0)
                             {
                                String temp = parm1.substring(0,pos);
                                pos = temp.indexOf(".");
                                if(pos > 0)
                                   multipart = true;
                             }
                             if(!multipart)
                             {
                               if(parm2.length()>0)
                                   multipart = true;
                                   
                             }
                         }
                         
                         
                         // SEQLOV takes the seed list entry at the sequence's current number; that
                         // number moves on once per row at the end of the row loop.
                         if(function.compareToIgnoreCase("SEQLOV")==0)
                         {   
                            intColumnSequence temp = Datamasker.getSequence(tablename+column);
                            val = randfunctions.getSeedValue(seedlist,temp.seqnumber,column,keepnulls);
                         }   
                         
                         // Multi-part RANDLOV reuses the index already chosen for this seed list
                         // name in this row, or picks a random one from 0 to size-1 and stores it,
                         // so every step naming the same list reads the same entry of it.
                         if(multipart)
                         {
                            if(function.compareToIgnoreCase("RANDLOV")==0)
                            {
                               // try to get the index for the seedlist
                               if(seedlist != null)
                               {
                                  if(seedIndices.containsKey(seedlistName))
                                  {
                                     seedindex = ((Integer)seedIndices.get(seedlistName)).intValue();
                                  }
                                  else
                                  {
                                     seedindex = randfunctions.getINTRANGE(0,seedlist.size()-1);
                                     seedIndices.put(seedlistName, (Integer)seedindex);
                                  }   
                               }
                               
                              val = randfunctions.getSeedValue(seedlist,seedindex,column,keepnulls);
        
                            }
                         
                         }
                         
                         // Single-part functions other than SEQLOV, SQLFUNCTION and RANDOMBLOB are
                         // computed by resolveFunction; those three take their value from the
                         // sequence, the selected expression or the blob list instead, and
                         // multi-part steps never reach this call.
                         if((!multipart) && function.compareToIgnoreCase("SEQLOV")!=0 && function.compareToIgnoreCase("SQLFUNCTION")!=0
            	                 && function.compareToIgnoreCase("RANDOMBLOB")!=0 )
                         {
                 
                           val = Datamasker.resolveFunction(function, parm1, parm2, parm3, parm4, 
                                                   keepnulls, dateformat, seedlist,  orig,colsize,coltype,dbms,replacelist,precision,
                                                   tablename,column,xpath,rowcounter,
                                                   xrefident,"",null,0,multipart,"","",false, map.substrstart, map.substrlength, null, null, resultSet, null, null);
                         }

                         
                         // substring processing
                         if(substrstart > 0 )
                         {
                    	     // With a cross-reference id and a non-null original, the masked piece
                    	     // is replaced by getXref's result for the original piece before it is
                    	     // written back.
                    	     if(xrefident.length() > 0 && orig != null)
                    	     {
         	                       Object rturnedval = Datamasker.getXref(orig.toString(),val.toString(),xrefident,tablename,keepnulls,dbms,ignore,parm1,"","",false,"");
         	                       val = rturnedval;
         	                  }   

                    		  // The masked piece is written into substrorig at the 1-based range;
                    		  // TRIM instead uses getSubstrFromMaskValueWithTrimSpaces on
                    		  // substrorig alone and ignores val.
                    		  if(!function.equalsIgnoreCase("TRIM"))
                    			{ 
			                  val = genfunctions.isrtSubstrFromMaskValue(substrstart, substrlength, substrorig, val);
                    		}
                    		 else
                    		 {
                    			 val = genfunctions.getSubstrFromMaskValueWithTrimSpaces(substrstart, substrlength, substrorig);

                    		 }
                    		 // After reinsertion val is a full-length value again, so the limit
                    		 // returns to the column size, e.g. a 4-character piece in a
                    		 // 20-character column is checked against 20, not 4.
                    		 if(substrlength > 0)
                    			 colsize = map.colsize;
                         }      

                         
                         // Chain control: a null or empty result skips the rest of the chain by
                         // moving q forward; a non-empty result from a step before the last
                         // becomes orig for the next step and skips the restore below.
                         if(multifunc > 0) //  we have multiple functions
                         {
                        	 functionSequence = functionSequence + function;
                        	 if(substrstart > 0)
                        		 functionSequence = functionSequence + "(" + Integer.toString(substrstart) + ":" + Integer.toString(substrlength) + ") ";
                        	 if(val == null)
                        	 {
                        		 // e.g. multifunc 3 at funcno 1 with q = p gives q = p+2, and q++
                        		 // then reaches funccount, so the other two functions do not run.
                        		 q = (q+multifunc)-funcno;
                        	 }	 
                        	 else if(val.toString().length() < 1)
                        	 {
                        		 q = (q+multifunc)-funcno;
                        	 }	 
                        	 else 
                        	 {
                        		if(multifunc>funcno)
                        		{
                        			orig = val;
                        			continue;
                        		}	
                        	 }	

                         }	 
                         
                         // After substring work orig goes back to the fetched whole value, so the
                         // type check, audit and cross-reference below see the column value rather
                         // than the piece.
                         if(substrstart > 0)
                         {
                        	 orig = multiorig;
                             if(orig !=null)
                                 origvalue = orig.toString();
                         }		 
                      } // end for
                      // The Java class of orig chooses the update method below, e.g.
                      // java.math.BigDecimal leads to updateBigDecimal; when orig is null the type
                      // comes from coltype through getJavaDatatype.
                      String datatype="";
                      if(orig != null)
                         datatype = orig.getClass().getName();
                         
                         
                     
                      // SQLFUNCTION takes the selected expression's value for this row as the
                      // masked value, in place of any chain output.
                      if(function.compareToIgnoreCase("SQLFUNCTION") == 0)
                      {
                       
                         colindex = genfunctions.getColumnIndex(allcols,parm1);
                         val = resultSet.getObject(colindex);
                      }  
                      
                      // RANDOMBLOB draws a random entry from Datamasker.bloblist for every row.
                      if(function.compareToIgnoreCase("RANDOMBLOB")==0)
                      {
                    	  int size = Datamasker.bloblist.size();
                    	  int index = randfunctions.getINTRANGE(0,size-1);
                    	  val = Datamasker.bloblist.elementAt(index);
                      }	 
                      
                      if(datatype.length() < 1)
                        datatype = genfunctions.getJavaDatatype(coltype);
                      
                      // Audit name: the chain's function sequence when there is one, otherwise the
                      // function name with its range, e.g. "RANDLOV(3:4)".
                      if(Datamasker.doAudit)
                      {
                    	 auditfunction = function;
                    	 if(functionSequence.length() > 0)
                        	   auditfunction = functionSequence;
                    	 else if (substrstart > 0)
                         	   auditfunction = auditfunction + "(" + Integer.toString(substrstart) + ":" + Integer.toString(substrlength) + ")";
                      }	 
                       
                      // Date columns: a String value must be in yyyy-MM-dd form and is parsed into
                      // a Timestamp or java.sql.Date to match the fetched type; any other value is
                      // cast directly, so it must already be of that type.
                      if(genfunctions.isdate(coltype) )
                      {   
                          if(datatype.compareToIgnoreCase("java.sql.timestamp") ==0)
                          {
                              if(val == null)
                              {
                                 if(Datamasker.doDBUpdates)
                                    resultSet.updateNull(column);
                              }
                              else
                              {
        
                                  java.sql.Timestamp temp = null;
                                  
                                  // The class name is compared ignoring case, so only
                                  // java.lang.String values are parsed here.
                                  if(val.getClass().getName().compareToIgnoreCase("java.lang.string") ==0)
                                  {
                                     SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd");
        
                                     Date tempdate = null;
                                     
                                     try
                                     {            
                                           tempdate = df.parse(val.toString()); 
                                     }
                                     catch(ParseException e)
                                     { 
                                        Datamasker.processOutputs("Error parsing date value " + val.toString() + " for function " + function);
                                        Datamasker.processOutputs("Date should be in format yyyy-mm-dd");
                                        Datamasker.processErrors("Error parsing date value ");
                                        System.exit(1);
                                    
                                     }
                                     
                                     temp = new Timestamp(tempdate.getTime());
                                    
                                  }
                                  else
                                     temp = (java.sql.Timestamp) val;
        
                                  if(Datamasker.doDBUpdates)
                                  {
                                 
                                       resultSet.updateTimestamp(column, temp);      
                                       
                                    }
                              }
                          }
                          
                          if(datatype.compareToIgnoreCase("java.sql.Date") ==0)
                          {
                             if(val == null)
                             {
                                if(Datamasker.doDBUpdates)
                                   resultSet.updateNull(column);
                             }
                             else
                             {
        
                                 java.sql.Date temp = null;
                           
                                 if(val.getClass().getName().compareToIgnoreCase("java.lang.string") ==0)
                                 {
                                    SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd");
        
                                    Date tempdate = null;
                                    
                                    try
                                    { 
                                          tempdate = df.parse(val.toString()); 
                                    }
                                    catch(ParseException e)
                                    { 
                                        Datamasker.processOutputs("Error parsing date value " + val.toString() + " for function " + function);
                                        Datamasker.processOutputs("Date should be in format yyyy-mm-dd");
                                        Datamasker.processErrors("Error parsing date value ");
                                        System.exit(1);
                                    
                                    }
                                    
                                    
                           
                                    temp= new java.sql.Date(tempdate.getTime());
                                   
                                 }
                                 else
                                    temp = (java.sql.Date) val;
        
                                 if(Datamasker.doDBUpdates)
                                 {
                                    resultSet.updateDate(column, temp);      
                                 }   
                            }
                         }
                         // Date audits record a null result as the text "NULL"; val is changed
                         // only here, after the column update.
                         if(Datamasker.doAudit)
                         {
                       	if(val == null)
                    	  val="NULL";
                        	  
                            if(Datamasker.auditvalues)      
                               Datamasker.addToAudit(tablename, column, auditfunction, orig, val,resultcounter);
                            else
                               Datamasker.addToAudit(tablename, column, auditfunction, "NOT REQUESTED", "NOT REQUESTED",resultcounter);
                         }
                      }     
        
                      // Non-date values: first an optional cross-reference for non-String types
                      // when relaxnonindexvalidation is set, then one branch per Java class.
                      if(!genfunctions.isdate(coltype))
                      {   
                         if(Datamasker.relaxnonindexvalidation)
                         {
                            // Applies only with no xpath, a cross-reference id and no substring
                            // range; a null val is sent as the "<NULL>" marker and turned back
                            // into null when getXref returns that marker.
                            if(datatype.compareToIgnoreCase("java.lang.String") != 0 && xpath.length() <1 &&
                            	xrefident.length() >0 && (substrstart <1) )
                            {
                               String xrefoldvalue="";
                               if(orig != null)
                                  xrefoldvalue = orig.toString();
                               else
                                  xrefoldvalue=null;
                               if(val == null)
                               {
                                 val = Datamasker.getXref(xrefoldvalue,"<NULL>",xrefident,tablename,keepnulls,dbms,true,parm1,"","",false,"");
                                 if(val.toString().compareToIgnoreCase("<NULL>")  ==  0)
                                    val = null;
                               }   
                               else
                                  val = Datamasker.getXref(xrefoldvalue,val.toString(),xrefident,tablename,keepnulls,dbms,ignore,parm1,"","",false,"");
                            }
                         }
                         
                         // processed marks that a type branch handled the value, so the generic
                         // updateObject fallback at the end is skipped.
                         boolean processed=false;
                                  
                         // Numeric branches parse val's text into the column's class, e.g. "12.50"
                         // for a BigDecimal column is written as 12.50; text that does not parse
                         // ends the run.
                         if(datatype.compareToIgnoreCase("java.math.BigDecimal") ==0)
                         {

                            if(val == null)
                            {
                               if(Datamasker.doDBUpdates)
                                  resultSet.updateNull(column);
                            }
                            else
                            {
                               BigDecimal Val=null;
                               try{
                                  Val = new BigDecimal(val.toString());
                               }
                               catch(NumberFormatException n)
                               {
                                  System.out.println("error converting " + val.toString() + " to an decimal");
                                  Datamasker.processErrors("error converting " + val.toString() + " to an decimal");
                                  System.exit(1);              
                               }
                               if(Datamasker.doDBUpdates)
                               {
                                  try
                                  {
                                     resultSet.updateBigDecimal(column,Val);
                                  }
                                  catch (SQLException ex) 
                                  {
                                     Datamasker.processOutputs(ex.getMessage());
                                     Datamasker.processErrors(ex.getMessage());
                                     System.exit(1);              
                                  } 
                               }   
                               if(Datamasker.doAudit)      
                               {
                                  if(Datamasker.auditvalues)
                                     Datamasker.addToAudit(tablename, column, auditfunction, orig, val,resultcounter);
                                  else
                                     Datamasker.addToAudit(tablename, column, auditfunction, "NOT REQUESTED", "NOT REQUESTED",resultcounter);
                               }
                            }   
                            processed = true;
        
                     
                         }
                                      
                         // Double columns use Double's string parsing, so "1e3" is accepted and
                         // written as 1000.0.
                         if(datatype.compareToIgnoreCase("java.lang.Double") ==0)
                         {
                            
                            if(val == null)
                            {
                               if(Datamasker.doDBUpdates)
                                  resultSet.updateNull(column);
                            }
                            else
                            {
                               Double Val=null;
                               try{
                                  Val = new java.lang.Double(val.toString());
                               }
                               catch(NumberFormatException n)
                               {
                                  System.out.println("error converting " + val.toString() + " to an double");
                                  Datamasker.processErrors("error converting " + val.toString() + " to an double");
                                  System.exit(1);              
                               }
                               if(Datamasker.doDBUpdates)
                               {
                                  try
                                  {
                                     resultSet.updateDouble(column,Val.doubleValue());
                                  }
                                  catch (SQLException ex) 
                                  {
                                     Datamasker.processOutputs(ex.getMessage());
                                     Datamasker.processErrors(ex.getMessage());
                                     System.exit(1);              
                                  } 
                               }      
                               if(Datamasker.doAudit)      
                               {
                                  if(Datamasker.auditvalues)
                                     Datamasker.addToAudit(tablename, column, auditfunction, orig, val,resultcounter);
                                  else
                                     Datamasker.addToAudit(tablename, column, auditfunction, "NOT REQUESTED", "NOT REQUESTED",resultcounter);
                               }      
                            }   
                            processed = true;
                         
                     
                         }
                         
                         // Float columns parse into Float, so the value is narrowed to float
                         // precision before updateFloat.
                         if(datatype.compareToIgnoreCase("java.lang.Float") ==0)
                         {
                            
                            if(val == null)
                            {
                               if(Datamasker.doDBUpdates)
                                  resultSet.updateNull(column);
                            }
                            else
                            {
                               Float Val=null;
                               try{
                                  Val = new java.lang.Float(val.toString());
                               }
                               catch(NumberFormatException n)
                               {
                                  System.out.println("error converting " + val.toString() + " to an float");
                                  Datamasker.processErrors("error converting " + val.toString() + " to an float");
                                  System.exit(1);              
                               }
                               if(Datamasker.doDBUpdates)
                               {
                                  try
                                  {
                                     resultSet.updateFloat(column,Val.floatValue());
                                  }
                                  catch (SQLException ex) 
                                  {
                                     Datamasker.processOutputs(ex.getMessage());
                                     Datamasker.processErrors(ex.getMessage());
                                     System.exit(1);              
                                  } 
                               }      
                               if(Datamasker.doAudit)      
                               {
                                  if(Datamasker.auditvalues)
                                     Datamasker.addToAudit(tablename, column, auditfunction, orig, val,resultcounter);
                                  else
                                     Datamasker.addToAudit(tablename, column, auditfunction, "NOT REQUESTED", "NOT REQUESTED",resultcounter);
                               }      
                            }   
                            processed = true;
                         
                     
                         }
                         
                         
                         // Long columns accept only whole numbers in the text, so "12.0" fails the
                         // parse and ends the run.
                         if(datatype.compareToIgnoreCase("java.lang.Long") ==0)
                         {
                                 
                            if(val == null)
                            {
                               if(Datamasker.doDBUpdates)
                                  resultSet.updateNull(column);
                            }
                            else
                            {
                               Long Val=null;
                               try{
                                  Val = new java.lang.Long(val.toString());
                               }
                               catch(NumberFormatException n)
                               {
                                  System.out.println("error converting " + val.toString() + " to an long");
                                  Datamasker.processErrors("error converting " + val.toString() + " to an long");
                                  System.exit(1);              
                               }
                               if(Datamasker.doDBUpdates)
                               {
                                  try
                                  {
                                     resultSet.updateLong(column,Val.longValue());
                                  }
                                  catch (SQLException ex) 
                                  {
                                     Datamasker.processOutputs(ex.getMessage());
                                     Datamasker.processErrors(ex.getMessage());
                                     System.exit(1);              
                                  } 
                               }      
                               if(Datamasker.doAudit)      
                               {
                                  if(Datamasker.auditvalues)
                                     Datamasker.addToAudit(tablename, column, auditfunction, orig, val,resultcounter);
                                  else
                                     Datamasker.addToAudit(tablename, column, auditfunction, "NOT REQUESTED", "NOT REQUESTED",resultcounter);
                               }      
                            }   
                            processed = true;
                         
                     
                         }
                         
                         
                         // Integer columns accept whole numbers within int range; "3000000000"
                         // overflows int and fails with NumberFormatException.
                         if(datatype.compareToIgnoreCase("java.lang.Integer") ==0)
                         {
                            if(val == null)
                            {
                               if(Datamasker.doDBUpdates)
                                  resultSet.updateNull(column);
                            }
                            else
                            {
                               Integer Val=null;
                               try{
                                  Val = new java.lang.Integer(val.toString());
                               }
                               catch(NumberFormatException n)
                               {
                                  Datamasker.processOutputs("error converting " + val.toString() + " to an integer");
                                  Datamasker.processErrors("error converting " + val.toString() + " to an integer");
                                  System.exit(1);              
                               }
                               if(Datamasker.doDBUpdates)
                               {
                                  try
                                  {
                                     resultSet.updateInt(column,Val.intValue());
                                  }
                                  catch (SQLException ex) 
                                  {
                                     Datamasker.processOutputs(ex.getMessage());
                                     Datamasker.processErrors(ex.getMessage());
                                     System.exit(1);              
                                  } 
                               }      
                               if(Datamasker.doAudit)      
                               {
                                  if(Datamasker.auditvalues)
                                     Datamasker.addToAudit(tablename, column, auditfunction, orig, val,resultcounter);
                                  else
                                     Datamasker.addToAudit(tablename, column, auditfunction, "NOT REQUESTED", "NOT REQUESTED",resultcounter);
                               }      
                            }   
                            processed = true;
                         
        
                         }
                         
                         
                         if(datatype.compareToIgnoreCase("java.lang.String") ==0)
                         {
                            // nullxrefdone stops a second getXref call when the null case has
                            // already been cross-referenced.
                            boolean nullxrefdone = false;
                            if(val == null)
                            {
                               if(Datamasker.doDBUpdates)
                                  resultSet.updateNull(column);
                               // A null result is still cross-referenced with the "<NULL>" marker;
                               // if getXref returns a real value, it replaces the null just
                               // written.
                               if(xpath.length() <1 && xrefident.length() >0 && (substrstart <1) )
                               {    
                                  String xrefoldvalue="";
                                  if(orig != null)
                                     xrefoldvalue = orig.toString();
                                  else
                                     xrefoldvalue = null;
                                  val = Datamasker.getXref(xrefoldvalue,"<NULL>",xrefident,tablename,keepnulls,dbms,true,parm1,"","",false,"");
                                  
                                  if(val != null)
                                  {
                                     if(val.toString().compareToIgnoreCase("<NULL>")  ==  0)
                                     val = null;
                                  }
                                  nullxrefdone = true;
                               }   
                            }
                             
                            if(val == null)
                            {
                               if(Datamasker.doDBUpdates)
                                  resultSet.updateNull(column);
                            }
                            else
                            {
                               if(xpath.length() <1 && xrefident.length() >0 && (substrstart <1) &&
                                                                                                 !nullxrefdone)   
                               {
                                  val = Datamasker.getXref(orig == null ? null : orig.toString(),val.toString(),xrefident,tablename,keepnulls,dbms,ignore,parm1,"","",false,"");
                               }   
                               if(val == null)
                               {
                                  if(Datamasker.doDBUpdates)
                                     resultSet.updateNull(column);
                               }      
                               else
                               {
                                  String valuestring = val.toString();
                                  // Values longer than colsize are cut, e.g. colsize 5 turns
                                  // "ABCDEFG" into "ABCDE"; only the first cut per table and
                                  // column is recorded as a truncateCol.
                                  if((valuestring.length() > colsize))
                                  {
                                     if(!Datamasker.truncatesExist(truncatecolumns,tablename,column))
                                     {
                                        String tempvalue = valuestring.substring(0,colsize);
                                        // Single quotes are doubled so the value fits inside the
                                        // quoted literal of tempql, e.g. it's becomes it''s.
                                        tempvalue = randfunctions.replace(tempvalue,"'","''");
                                        String tempql = updatesql + " " + column + " = '" + tempvalue + "'";
                                        truncateCol tcol = new truncateCol(tablename,column,colsize,valuestring,tempql);
                                        truncatecolumns.addElement(tcol);
                                     }
                                     val = valuestring.substring(0,colsize);
         
                                  } 
                                  try
                                  { 
                                     resultSet.updateString(column,val.toString());
                                  }    
                                  catch (SQLException ex) 
                                  {
                                     Datamasker.processOutputs(ex.getMessage());
                                     Datamasker.processErrors(ex.getMessage());
                                     System.exit(1);              
                                  } 
                                  if(Datamasker.doAudit)      
                                  {
                                     if(Datamasker.auditvalues)
                                        Datamasker.addToAudit(tablename, column, auditfunction, orig, val,resultcounter);
                                     else
                                        Datamasker.addToAudit(tablename, column, auditfunction, "NOT REQUESTED", "NOT REQUESTED",resultcounter);
                                  }      
                               }                
                             }
                             processed = true;
                       }
                       
                       // Oracle CLOB: the text goes into a temporary session-duration CLOB made on
                       // Datamasker.db's connection; rowclob keeps it so it can be freed after
                       // updateRow.
                       if(datatype.compareToIgnoreCase("oracle.sql.Clob") ==0)
                       {
                         if(val == null)
                         {
                            if(Datamasker.doDBUpdates)
                               resultSet.updateNull(column);
                         }
                         else
                         {
                            CLOB tempclob = CLOB.createTemporary(Datamasker.db.connection,false,CLOB.DURATION_SESSION);
                            rowclob = tempclob;
                            try
                            { 
                               // CLOB positions start at 1, so the whole text is written from the
                               // beginning.
                               tempclob.setString(1, val.toString());
                            }
                            catch(SQLException ex2)
                            {
                               Datamasker.processOutputs(ex2.getMessage());
                               System.exit(1);
                            }
                            if(Datamasker.doDBUpdates)
                            {
                               try
                               { 
                                  resultSet.updateClob(column, tempclob);
                               }
                               catch (SQLException ex) 
                               {
                                  Datamasker.processOutputs(ex.getMessage());
                                  Datamasker.processErrors(ex.getMessage());
                                  System.exit(1);              
                               }
                            } 
                            if(Datamasker.doAudit)      
                            {
                               if(Datamasker.auditvalues)
                                  Datamasker.addToAudit(tablename, column, auditfunction, orig, val,resultcounter);
                               else
                                  Datamasker.addToAudit(tablename, column, auditfunction, "NOT REQUESTED", "NOT REQUESTED",resultcounter);
                            } 
                         }
                          
                         processed = true;
                         
                      }
                      
                      // java.sql.Clob values are written by column position, and updateRow is
                      // called right away inside this branch.
                      if(datatype.compareToIgnoreCase("java.sql.Clob") ==0)
                      {
                         if(val == null)
                         {
                            if(Datamasker.doDBUpdates)
                               resultSet.updateNull(column);
                         }
                         else
                         {
                            Clob c = (Clob) val;
                            if(Datamasker.doDBUpdates)
                            {
                               try
                               {
                            	  resultSet.updateClob(colindex, c);
                            	  resultSet.updateRow();

                               }
                               catch (SQLException ex) 
                               {
                                  Datamasker.processOutputs(ex.getMessage());
                                  Datamasker.processErrors(ex.getMessage());
                            	  System.exit(1);              
                               }
                            } 
                            if(Datamasker.doAudit)      
                            {
                               if(Datamasker.auditvalues)
                                  Datamasker.addToAudit(tablename, column, auditfunction, orig, val,resultcounter);
                               else
                                  Datamasker.addToAudit(tablename, column, auditfunction, "NOT REQUESTED", "NOT REQUESTED",resultcounter);
                            } 
                         }
                          
                         processed = true;
                                  
                      }
                      
                      
                      
                      // Fallback for any other class: updateObject with the value, or SQL NULL
                      // when the chain gave null, followed by the same audit record.
                      if(!processed)
                      {
                         if(val !=null)
                         {
                            if(Datamasker.doDBUpdates)
                               try 
                               {
                                  resultSet.updateObject(column,val);
                               } 
                               catch (SQLException ex) 
                               {
                                  Datamasker.processOutputs(ex.getMessage());
                                  Datamasker.processErrors(ex.getMessage());
                                  System.exit(1);              
                               } 
                         }
                         else
                            if(Datamasker.doDBUpdates)
                               resultSet.updateNull(column);
                         if(Datamasker.doAudit)      
                         {
                            if(Datamasker.auditvalues)
                               Datamasker.addToAudit(tablename, column, auditfunction, orig, val,resultcounter);
                            else
                               Datamasker.addToAudit(tablename, column, auditfunction, "NOT REQUESTED", "NOT REQUESTED",resultcounter);
                         }      
                      }
                   } // end if   
                   }
                      
                      if(seedlist != null)  
                         previousseedlistsize = seedlist.size();
                         
                         
                      // updateRow sends the changes made to the current row's columns to the
                      // database; without doDBUpdates this call does not send them.
                      if(Datamasker.doDBUpdates)
                         resultSet.updateRow();               
                
                      
                
                      // The temporary CLOB is freed only after updateRow has used it.
                      if(rowclob != null)
                         rowclob.freeTemporary();
                      // check if commit points are needed
                      counter ++;         
                      // In trial mode the row loop stops once resultcounter, counted over the
                      // whole call, exceeds Datamasker.rowlimit.
                      if(Datamasker.isTrial && resultcounter > Datamasker.rowlimit)
                         break;    
                      // e.g. doCommitAt 1000 commits after rows 1000, 2000 and so on, since
                      // counter is compared with doCommitAt-1.
                      if(counter > Datamasker.doCommitAt-1)
                      {
                         if(canCommit && Datamasker.doDBUpdates)
                            db.connection.commit();
                         rowcount += counter;
                         Integer Rowcount = new Integer(rowcount);
                         // dont report if in preview mode.
                         if(Datamasker.doDBUpdates)
                            Datamasker.processOutputs("updated " + Rowcount.toString() + " rows for table " + tablename + " AT " + Datamasker.getdispTime());                           
                         else if(Datamasker.DBUpdates.compareToIgnoreCase("P") != 0)
                            Datamasker.processOutputs("Processed " + Rowcount.toString() + " rows for table " + tablename);
                         counter = 0;
                      }
                      
                      
                      // increment sequenced columns seeds
                      for(int v =0;v < Datamasker.columnsequences.size();v++)
                      {
                          // Every sequence in the shared list moves on once per row and wraps,
                          // e.g. seedsize 3 gives 1, 2, 3, 1, 2.
                          intColumnSequence temp = (intColumnSequence) Datamasker.columnsequences.elementAt(v);
                          temp.seqnumber++;
                          if(temp.seqnumber > temp.seedsize)
                             temp.seqnumber = 1;
                         Datamasker.columnsequences.setElementAt(temp,v);
                    
                      }
                   resultcounter++;
                   } // resultset loop
                   
                   // Sybase IQ's result set and statement are closed right after the rows are
                   // read, before the final commit.
                   if(db.DBMS.equalsIgnoreCase("SYBASE IQ"))
                   {
                      resultSet.close();
                      resultSet = null;
                      stmt.close();
                      stmt = null;
                   }   
    
    
                   // Rows left after the last full batch are committed and reported here, e.g.
                   // 2500 rows with doCommitAt 1000 commit at 1000, 2000 and here for the last
                   // 500.
                   if(counter > 0)
                   {
                      if(canCommit && Datamasker.doDBUpdates)
                         db.connection.commit();
                      rowcount += counter;
                      Integer Rowcount = new Integer(rowcount);
                      // dont report if in preview mode.
                      if(Datamasker.doDBUpdates)
                         Datamasker.processOutputs("updated " + Rowcount.toString() + " rows for table " + tablename + " AT " + Datamasker.getdispTime());                           
                      else if(Datamasker.DBUpdates.compareToIgnoreCase("P") != 0)
                         Datamasker.processOutputs("Processed " + Rowcount.toString() + " rows for table " + tablename);
                      counter = 0;
                   }
                   
                
                   // Closing is repeated in finally; the isClosed checks keep either path from
                   // closing twice.
                   if(null != resultSet  && !(resultSet.isClosed()))
                   		 resultSet.close();
                   if(null != stmt  && !(stmt.isClosed()))
               	     stmt.close();
                   
                	   
                }
                catch (SQLException e)
                {
                   // An SQLException with error code 0 and no SQL state is not reported, and the loop continues
                   // with the next column map.
                   if(e.getErrorCode() != 0 || e.getSQLState() != null)
                   {
                       // Any other SQL error is reported with its chained exception's message when
                       // there is one, otherwise with a duplicate-row hint when the message
                       // mentions a failed row update, and then ends the run.
                       Datamasker.processOutputs("error processing updateable cursor");
                       Datamasker.processOutputs(e.getMessage());
                       if(e.getNextException() != null)
                       {
                          Datamasker.processOutputs(e.getNextException().getMessage());
                       }
                       else if((e.getMessage() != null) && (e.getMessage().toLowerCase().indexOf("row update failed") > 0))
                       {
                           System.out.println("Possible cause duplicate rows in data set");
                       }
                       Datamasker.processErrors(e.getMessage());
                       System.exit(1);
                    }
                
                }
                finally
                {
                   // Closes whatever is still open after an error or a swallowed exception; a
                   // failure while closing is ignored.
                   try
                   {
                      if(null != resultSet  && !(resultSet.isClosed()))
                         resultSet.close();
                      if(null != stmt  && !(stmt.isClosed()))
                         stmt.close();
                   }
                   catch (SQLException e2)
                   {
                   }
                }
             } //else
         } // first function in list
         
      } // for p
      
      
      
      
      // The truncation records are returned after all column maps are done; the cut values have
      // already been written through the cursor.
      return truncatecolumns;
   }
   
}
