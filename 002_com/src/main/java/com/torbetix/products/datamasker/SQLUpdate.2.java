package com.torbetix.products.datamasker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import oracle.sql.CLOB;
import oracle.xdb.XMLType;

import org.apache.commons.codec.binary.Base64;

/**
 * Binds masked values to prepared statement parameters, choosing the setter from the Java class
 * name of the data. Fatal problems end the whole process with exit code 1.
 */
public class SQLUpdate implements Runnable {

    /**
     * One instance is shared by every SQLUpdate.
     */
    static genfunctions    genFunctions = new genfunctions();

    Vector                 maps;
    String                 dbms;

    DBUtils                db;

    /**
     * Passed with messages so output can be tied to this update.
     */
    String                 ID       = "";


    //-----------------------------------------------------------------------------------------------
    boolean isLinked(String colname, Vector maps) {
        //returns true if column is part of a linked column set.
        String dataCategory = "";
        String colno        = "";
        int foundindex = -1;
        for (int x = 0; x < maps.size(); x++) {
            columnMap map = (columnMap) maps.get(x);
            // An empty maps list or a null colname gives false.
            if (colname == null) {
                return false;
            }
            // The first match wins, and foundindex lets the scans below skip that entry.
            if (map.column.compareToIgnoreCase(colname) == 0) {
                dataCategory = map.parm1;
                colno        = map.parm2;
                foundindex   = x;
                break;
            }
        }
        //if this is linked...
        if (dataCategory.length() > 0) {
            //parm1 now contains the Datacategory to check.
            //eg: OE.100.size or CUSTOMER.100.column
            //now check all the maps for any other columns with same category
            int pos1 = dataCategory.indexOf(".");
            // For "OE.100.size", file1 is "OE" and fileNumber1 is "100". Another map is linked if
            // it has the same first part and a different number, such as "OE.200.size".
            if (pos1 > 0) {
                String file1 = dataCategory.substring(0, pos1);
                int pos2 = dataCategory.indexOf(".", pos1+1);
                // A category with only one dot, such as "OE.100", is never linked.
                if (pos2 < 0) return false;
                String fileNumber1 = dataCategory.substring(pos1+1, pos2);

                for (int x = 0; x < maps.size(); x++) {
                    columnMap map = (columnMap) maps.get(x);
                    int pos3 = map.parm1.indexOf(".");
                    if (pos3 > 0) {
                        String file2 = map.parm1.substring(0, pos3);
                        int pos4 = map.parm1.indexOf(".", pos3+1);
                        if (pos4 > 0) {
                            String fileNumber2 = map.parm1.substring(pos3+1, pos4);
                            //dont want to look at itself
                            if (x != foundindex) {
                                if ((file1.compareToIgnoreCase(file2) == 0) && (fileNumber1.compareToIgnoreCase(fileNumber2) != 0)) {
                                    return true;
                                }
                            }
                        }
                    }
                }

            } else {
                //parm1 now contains the Datacategory to check.
                //eg: CUSTOMERID.100.column
                for (int x = 0; x < maps.size(); x++) {
                    columnMap map = (columnMap) maps.get(x);
                    //dont want to look at itself
                    if (x != foundindex) {
                        // This branch is reached when parm1 has no dot or starts with one. A link
                        // then needs an identical parm1 with a different parm2.
                        if ((map.parm1.compareToIgnoreCase(dataCategory) == 0) && (map.parm2.compareToIgnoreCase(colno) != 0)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    //-----------------------------------------------------------------------------------------------
    void runSQLfunctionStep(String SQL) {
        //runs each ;-separated statement, exiting on the first failure
        String[] sqls = SQL.split(";");
        // Every ";" splits the text, including one inside a quoted literal. Blank pieces are
        // skipped.
        for (int x = 0; x < sqls.length; x++) {
            String sql = sqls[x];
            if (sql.trim().length() >= 1) {
                Datamasker.processOutputs("Exectuting SQLFUNCTION update sql...");
                Datamasker.processOutputs("SQL:" + sql);
                if (db.Update(sql, false) < 0) {
                    Datamasker.processOutputs(Datamasker.formatMessage("m0198-SQLErr", sql));
                    Datamasker.processErrors(Datamasker.formatMessage("m0198-SQLErr", sql));
                    // One failed statement ends the whole process, and later statements never run.
                    System.exit(1);
                }

            }
        }

    }
    //-----------------------------------------------------------------------------------------------
    Vector<String> getSQLFunctionColumns(Vector maps, String parm1, coldata[] cols) {
        //scan all the columns on a table and see what is referenced in the parm1 of the SQLFUNCTION 
        Vector<String> columns = new Vector<String>();

        int pos = 0;
        parm1 = randfunctions.expandSpecialChars(parm1);
        //loop over the columns
        //if it is in the SQLFUNCTION Parm1 and also not already in the maps then add add it to the list.
        for (int c = 0; c<cols.length; c++) {
            coldata col = cols[c];
            String colname = col.colname;
            String coltype = col.typename;
            // A name must have a single space on each side, and case is ignored. In "set a = b +
            // 1" column "b" is found, but a name at the start or end of the text, or next to a
            // comma or bracket, is not.
            String test = " " + colname + " ";
            pos = parm1.toLowerCase().indexOf(test.toLowerCase());
            if (pos > -1) {
                //check if it is already a map, if not addelement
                //we dont want to mess with SQL Function columns that have been specified as columns in MAP
                if (! isInMap(colname, maps)) {
                    columns.addElement(colname);
                }
            }
        }
        return columns;
    }
    //-----------------------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    void setupdate(PreparedStatement updatestmt, String dataname, String valasstring, Object val, Object ValObject, int precision, int colsize, String column, String function, int updateindex, String coltype, String xrefident, Object orig, String notes, String dateformat)  throws SQLException  {
        int pos = 0;

        boolean dataIsSet = false;
        // When database updates are off, no parameter is bound at all.
        if (Datamasker.doDBUpdates) {


            if (dataname.compareToIgnoreCase("java.math.BigDecimal") == 0) {

                BigDecimal temp = null;

                if (val != null) {
                    //an exponent in the value is expanded back to plain decimal form
                    //if exponent negative the move decimal left side exponent spots
                    //if exponent positive then move decimal right side exponent spots
                    int posE      = valasstring.indexOf("E");
                    if (posE > 0) {
                        String exponent = valasstring.substring(posE+1);
                        int exp = 0;
                        if (exponent.length() > 0) {
                            exp = Integer.parseInt(exponent);
                        }

                        valasstring = valasstring.substring(0, posE);
                        pos = valasstring.indexOf(".");
                        if (pos> 0) {
                            String left  = valasstring.substring(0, pos);
                            String right = valasstring.substring(pos+1);

                            if (exp < 0) {
                                //pad left side with zeros
                                while (left.length() < (-1 * exp)) {
                                    left = "0" + left;
                                }    
                            }
                            while (right.length() < exp) {
                                right = right + "0";
                            }
                            if (exp > 0) {
                                valasstring = left;
                                int j = 0;
                                for (j = 0; j < exp; j++) {
                                    //move value from right to left
                                    valasstring = valasstring + right.substring(j, j+1);
                                }    
                                if (j < right.length()) {
                                    valasstring = valasstring + "." + right.substring(j);
                                }
                            } else {
                                valasstring = "0." + left + right;
                            }    
                        }
                    }
                    // The expanded text reaches val only through these two precision steps. If the
                    // result has no ".", val stays as it was.
                    if (precision <1) {
                        //test if contains . 
                        pos = valasstring.indexOf(".");
                        if (pos > 0) {
                            val = valasstring.substring(0, pos);
                        }
                    }
                    // Extra fraction digits are cut, not rounded, so "3.14159" with precision 2
                    // becomes "3.14".
                    if (precision > 0) {
                        //test if contains . 
                        pos = valasstring.indexOf(".");
                        if (pos > 0) {
                            String left  = valasstring.substring(0, pos+1);
                            String right = valasstring.substring(pos+1, valasstring.length());
                            if (right.length() > precision ) {
                                right = right.substring(0, precision);
                            }
                            val = left + right;
                        }
                    }
                    String numvalue = "";
                    if (val != null) {
                        numvalue = val.toString();
                    }
                    // Only the integer part, with any minus sign, is checked against colsize.
                    // "-123.45" counts as 4 characters, and anything wider ends the process.
                    pos = numvalue.indexOf(".");
                    if (pos > -1 ) {
                        numvalue = numvalue.substring(0, pos);
                    }
                    if (numvalue.toString().length() > colsize) {
                        Datamasker.processOutputs(Datamasker.formatMessage("m0339-wide"), ID);
                        Datamasker.processErrors(Datamasker.formatMessage("m0339-wide"), ID);

                        Datamasker.processOutputs(Datamasker.formatMessage("m0340-MaskVal", val.toString()), ID);
                        Datamasker.processErrors(Datamasker.formatMessage("m0340-MaskVal", val.toString()), ID);

                        Datamasker.processErrors(Datamasker.formatMessage("m0075-ColumnHeader", column), ID);
                        Datamasker.processErrors(Datamasker.formatMessage("m0076-FunctionHeader", function), ID);
                        Integer SIZE = new Integer(colsize);
                        Datamasker.processErrors(Datamasker.formatMessage("m0133-ColWidth", SIZE.toString()), ID);
                        System.exit(1);
                    }

                    try {
                        // A value that BigDecimal rejects ends the process.
                        temp = new BigDecimal(val.toString());
                        updatestmt.setBigDecimal(updateindex, temp);
                    } catch (Exception ex) {
                        Datamasker.processOutputs(Datamasker.formatMessage("m0416-ValNotNumeric", val.toString(), column));
                        Datamasker.processErrors(Datamasker.formatMessage("m0416-ValNotNumeric", val.toString(), column));

                        Datamasker.processOutputs(Datamasker.formatMessage("m0340-MaskVal",val.toString()));
                        Datamasker.processErrors(Datamasker.formatMessage("m0340-MaskVal",val.toString()));
                        System.exit(1);
                    }
                } else {
                    try {
                        // A failed null bind is only logged, and the value still counts as set.
                        updatestmt.setNull(updateindex, java.sql.Types.NUMERIC);
                    } catch (SQLException s) {
                        Datamasker.processOutputs(Datamasker.formatMessage("m0341-SetNULL", column), ID);
                        Datamasker.processOutputs(s.getMessage(), ID);
                    }
                }
                dataIsSet = true;
            }    

            if ((dataname.compareToIgnoreCase("java.lang.Long") == 0) || (dataname.compareToIgnoreCase("java.math.BigInteger") == 0)) {

                Long temp = null;


                if (val != null) {


                    String longvalue = val.toString();

                    //drop any decimal part
                    int intpos = longvalue.indexOf(".");
                    if (intpos > 0 ) {
                        longvalue = longvalue.substring(0, intpos);
                    }

                    // BigInteger values also go through setLong. Text that is not a whole number,
                    // or that lies outside the long range, throws NumberFormatException, which
                    // this method does not catch.
                    Long longval =  new Long(longvalue);
                    updatestmt.setLong(updateindex, longval);		
                    dataIsSet = true;
                } else {
                    updatestmt.setNull(updateindex, java.sql.Types.BIGINT);
                    dataIsSet = true;
                }
            }		

            if (dataname.compareToIgnoreCase("java.lang.Integer") == 0) {

                Integer temp = null;


                if (val != null) {


                    String intvalue = val.toString();

                    //drop any decimal part
                    int intpos = intvalue.indexOf(".");
                    if (intpos > 0 ) {
                        intvalue = intvalue.substring(0, intpos);
                    }
                    // The value is parsed as a Long first, so values above the int range can be
                    // clamped instead of failing. Only the upper bound is clamped.
                    Long testlong = new Long(intvalue);
                    //clamp to the largest int
                    if (testlong > 2147483647) {
                        //assume value meaningless anyway
                        intvalue = "2147483647";
                    }
                    if (coltype. compareToIgnoreCase("smallint") == 0) {
                        if (testlong > 32767) {
                            //assume value meaningless anyway
                            intvalue = "32767";
                        }
                        Integer integerval =  new Integer(intvalue);
                        short s = integerval.shortValue();

                        updatestmt.setShort(updateindex, s);                
                    } else {
                        Integer integerval =  new Integer(intvalue);
                        updatestmt.setInt(updateindex, integerval);
                    }
                } else {
                    updatestmt.setNull(updateindex, java.sql.Types.INTEGER);
                }
                dataIsSet = true;
            }	

            if (dataname.compareToIgnoreCase("oracle.sql.Clob") == 0) {
                if (ValObject == null ) {
                    updatestmt.setNull(updateindex, java.sql.Types.CLOB);
                } else {
                    CLOB tempclob = CLOB.createTemporary(updatestmt.getConnection(), false, CLOB.DURATION_SESSION);
                    String clobstring = "";
                    String valClass = ValObject.getClass().getName();
                    // Class names are compared ignoring case. Anything that is not a String must
                    // be a java.sql.Clob, or the cast fails.
                    if (valClass.compareToIgnoreCase("java.lang.string")==0) {
                        clobstring = ValObject.toString();
                    } else {
                        clobstring = genFunctions.clobToString((java.sql.Clob)ValObject);
                    }
                    if (coltype.compareToIgnoreCase("xmltype")==0) {
                        XMLType xt=null;
                        xt= XMLType.createXML(db.connection , clobstring);
                        try {
                            updatestmt.setObject(updateindex, xt);
                        } catch (SQLException ex) {
                            Datamasker.processOutputs(ex.getMessage(), ID);
                            System.exit(1);
                        }
                    } else {
                        try {
                            tempclob.setString(1, clobstring);
                        } catch (SQLException ex) {
                            Datamasker.processOutputs(ex.getMessage(), ID);
                            System.exit(1);
                        }    

                        updatestmt.setClob(updateindex, tempclob);
                    }
                    // This is left false when ValObject is null, so the branch below also matches
                    // this class name and binds the CLOB null again.
                    dataIsSet = true;
                }    
            }        

            // Any class name containing "clob" after its first character qualifies here, including
            // the Oracle and jTDS ones.
            if (!dataIsSet && ((dataname.compareToIgnoreCase("java.sql.Clob") == 0) || 
                               (dataname.toLowerCase().indexOf("clob") > 0) || 
                               (dataname.compareToIgnoreCase("com.ibm.db2.jcc.b.dc") == 0))) {
                if (ValObject != null) {
                    if (orig != null) {
                        Clob c = (Clob)orig;
                        boolean processed = false;
                        String className = ValObject.getClass().getName();
                        //jTDS clobs are passed straight through
                        if  (dataname.compareToIgnoreCase("net.sourceforge.jtds.jdbc.ClobImpl") == 0) {
                            updatestmt.setObject(updateindex, ValObject);
                            processed = true;
                        }
                        if ((processed == false) && (className.compareToIgnoreCase("java.lang.string")== 0) && 
                           (dbms.compareToIgnoreCase("db2400") != 0) && (dbms.compareToIgnoreCase("db2") != 0)) {
                            c.setString(1, ValObject.toString());
                            processed = true;
                        }
                        // On DB2 the raw object is always bound, even if an earlier check already
                        // handled it.
                        if ((dbms.compareToIgnoreCase("db2400") == 0) || (dbms.compareToIgnoreCase("db2") == 0)) {
                            updatestmt.setObject(updateindex, ValObject);
                            processed = true;
                        }
                        if (processed == false) {
                            c = (Clob)ValObject;                    
                            updatestmt.setClob(updateindex, c);
                        }    
                    } else {
                        //no original clob, so set the value directly
                        updatestmt.setObject(updateindex, ValObject);
                    }    
                } else {
                    updatestmt.setNull(updateindex, java.sql.Types.CLOB);
                }
                dataIsSet = true;
            }        


            if (dataname.compareToIgnoreCase("java.lang.String") == 0) {
                if (val != null) {
                    String valstring = val.toString();
                    //special test
                    if (notes.trim().compareToIgnoreCase("base64") == 0 ) {
                        valstring = Base64.encodeBase64String(valstring.getBytes());
                    }
                    if (colsize > 0) {
                        //truncate to the column size in UTF-8 bytes unless the column is a clob
                        int test =0;
                        try {
                            test = valstring.getBytes("UTF8").length;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // colsize counts UTF-8 bytes, so "héllo" (6 bytes) with colsize 5 becomes
                        // "héll". CLOB columns, and a colsize of zero or less, are never cut.
                        if ((test > colsize) && (coltype.toLowerCase().indexOf("clob")<=-1)) {
                            try {
                                valstring = new String(valstring.getBytes("UTF8"), 0, colsize, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    updatestmt.setString(updateindex, valstring);
                } else {
                    updatestmt.setNull(updateindex, java.sql.Types.VARCHAR);        
                }
                dataIsSet = true;
            }
            String parseformat = "yyyy-MM-dd";
            // dateformat is dereferenced here for every data type, so callers must pass an empty
            // string rather than null.
            if (dateformat.length() > 0) {
                parseformat = dateformat;
               	//normalise mixed case pattern letters
                parseformat = randfunctions.replace (parseformat, "Y", "y");
                parseformat = randfunctions.replace (parseformat, "m", "M");
                parseformat = randfunctions.replace (parseformat, "D", "d");
                parseformat = randfunctions.replace (parseformat, "h", "H");
                parseformat = randfunctions.replace (parseformat, ":MM", ":mm");
                parseformat = randfunctions.replace (parseformat, "S", "s");

            }
            // A "fixed" function skips the normalisation above. It uses dateformat as given, or
            // "yyyyMMdd" when dateformat is empty.
            if (function.compareToIgnoreCase("fixed") == 0 ) {
                parseformat="yyyyMMdd";
                if (dateformat!=null) {
                    if (dateformat.length() > 0 ) {
                        parseformat = dateformat;
                    }
                }
            }
            if (dataname.compareToIgnoreCase("java.sql.Timestamp") == 0) {
                if (function.compareToIgnoreCase("fixed") == 0) {
                    //no time is passed
                    if (val != null) {
                        // An 8-character "fixed" value in yyyyMMdd form gets " 00:00:00" added, so
                        // it matches the time suffix added below.
                        if (val.toString().length() < 11) {
                            val = val+" "+"00:00:00";
                        }
                    }    
                }        

                if (val != null) {

                    // Any value longer than 10 characters is parsed with " hh:mm:ss" appended,
                    // which uses the 12-hour field.
                    if (val.toString().length() > 10)  {
                        parseformat = parseformat + " hh:mm:ss";
                    }
                    Timestamp temp = null;
                    // ValObject must be non-null whenever val is, since its class decides how val
                    // is read.
                    if (ValObject.getClass().getName().compareToIgnoreCase("java.lang.string")==0) {
                        SimpleDateFormat df = new SimpleDateFormat(parseformat);	


                        Date tempdate = null;
                        try {
                            tempdate = df.parse(val.toString());
                        } catch (ParseException e) {
                            Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function), ID);
                            Datamasker.processOutputs(Datamasker.formatMessage("m0342-Dateformat", parseformat), ID);
                            Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function), ID);
                            System.exit(1);
                        } 
                        temp = new Timestamp(tempdate.getTime());
                    } else {
                        if (xrefident.length() > 0) {
                            // With a cross-reference, the text "<NULL>" stands for a SQL null.
                            if (val.toString().compareToIgnoreCase("<NULL>") == 0) {
                                updatestmt.setNull(updateindex, java.sql.Types.TIMESTAMP);
                            } else {    
                                SimpleDateFormat df = new SimpleDateFormat(parseformat);
                                Date tempdate = null;
                                try {
                                    tempdate = df.parse(val.toString());
                                } catch (ParseException e) {
                                    Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function), ID);
                                    Datamasker.processOutputs(Datamasker.formatMessage("m0342-Dateformat", parseformat), ID);
                                    Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function), ID);
                                    System.exit(1);
                                } 

                                temp = new Timestamp(tempdate.getTime());
                            }    
                        } else {    
                            if (ValObject.getClass().getName().compareToIgnoreCase("java.sql.Date")==0) {

                                Date tempdate = null;
                                tempdate = (java.sql.Date) ValObject;
                                temp = new Timestamp(tempdate.getTime());
                            } else {    
                                temp = (Timestamp)ValObject;

                            }    
                        }   
                    }    
                    updatestmt.setTimestamp(updateindex, temp);
                    dataIsSet = true;
                } else {
                    updatestmt.setNull(updateindex, java.sql.Types.TIMESTAMP); 
                    dataIsSet = true;
                }
            }

            if (dataname.compareToIgnoreCase("java.sql.Date") == 0) {

                java.sql.Date temp = null;

                if (val != null) {
                    //timestamps are handled through their string form
                    if (val.getClass().getName().compareToIgnoreCase("java.sql.timestamp")==0) {
                        String tempstring = val.toString();
                        val = tempstring;
                    }

                    if (val.getClass().getName().compareToIgnoreCase("java.lang.string")==0) {
	
                        if (function.compareToIgnoreCase("fixed") == 0) {
                            SimpleDateFormat df = new SimpleDateFormat(parseformat);
                            Date tempdate = null;
                            try {
                                tempdate = df.parse(val.toString());
                            } catch (ParseException e) {
                                Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function), ID);
                                Datamasker.processOutputs(Datamasker.formatMessage("m0342-Dateformat", parseformat), ID);
                                Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function), ID);
                                System.exit(1);
                            } 
                            temp = new java.sql.Date(tempdate.getTime());
                        } else {
                            temp = (java.sql.Date)ValObject;
                        }    
                    } else {
                       	temp = (java.sql.Date)ValObject;
                    }    
                    // A "year" column is bound as the integer year only.
                    if (coltype.compareToIgnoreCase("year") == 0) {
                       	Calendar calendar = Calendar.getInstance();
                       	calendar.setTime(temp);
                       	updatestmt.setInt(updateindex, calendar.get(Calendar.YEAR));
                    } else {
                       	updatestmt.setDate(updateindex, temp);
                    }
                    dataIsSet = true;
                } else {
                    updatestmt.setNull(updateindex, java.sql.Types.DATE);        
                    dataIsSet = true;
                }
            }
            if ((dataname.compareToIgnoreCase("java.sql.Blob") == 0) || (dataname.equalsIgnoreCase("[B"))) {
                // Only SQL Server binds here, and val must then be a File whose contents are
                // streamed. On other DBMSs these types fall through to setObject.
                if (db.DBMS.compareToIgnoreCase("sqlserver") == 0) {
                    File f = (File)val;

                    FileInputStream inStream = null;
                    try {
                        inStream = new FileInputStream(f);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    updatestmt.setBinaryStream(updateindex, inStream);
                    dataIsSet       = true;
                }
            }
            // This is the fallback for any data type not handled above.
            if (dataIsSet == false ) {
                //floats need a typed null
                if (val != null) {
                    updatestmt.setObject(updateindex, val);
                } else {
                    if ( dataname.compareToIgnoreCase("java.lang.float") == 0 ) {
                        updatestmt.setNull(updateindex, java.sql.Types.FLOAT);
                    } else {
                        updatestmt.setNull(updateindex, java.sql.Types.OTHER);            
                    }
                }    
            }
        }
    }



    //-----------------------------------------------------------------------------------------------
    public String readInputStream(InputStream es) {
        InputStreamReader is   = new InputStreamReader(es);
        StringBuilder     sb   = new StringBuilder();
        BufferedReader    br   = new BufferedReader(is);
        String            read = null;

        try {
            read = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Line terminators are dropped, so "a\nb" is returned as "ab".
        while(read != null) {
            sb.append(read);
            try {
                read = br.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }   
    //-----------------------------------------------------------------------------------------------
    private static String getTableColType(String column, coldata[] cols) {
        //returns the type name of the named column, or an empty string if not found
        for (int x = 0; x < cols.length; x++) {
            coldata col = cols[x];
            if (col.colname.compareToIgnoreCase(column) == 0) {
                return col.typename;
            }
        }
        return "";
    }
    boolean partOfCombined(Vector<columnMap> maps, columnMap current) {
        boolean combined = false;
        // Once a COMBINEVALS entry is seen, it and every later entry count. With [A, COMBINEVALS
        // B, C], B and C give true and A gives false. Entries are compared with columnMap.equals.
        for (int x = 0; x < maps.size(); x++) {
            columnMap map = maps.elementAt(x);
            if (map.function.compareToIgnoreCase("COMBINEVALS") == 0) {
                combined = true;
            }
            if (combined == true) {
                if (map.equals(current) == true) {
                    return true;
                }
            }
        }
        return false;
    } 
}
