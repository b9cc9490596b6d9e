/*
 * Turns a masking-map CSV, read from a file or already in memory, into a Vector of rows with a
 * fixed column layout. csvParse reads the file through readFileAsString, which decodes it as UTF-8
 * and strips a byte order mark, then passes the text to doParse; csvParseData calls doParse
 * directly. doParse splits the text into cells with MyExcelCSVParser and gets each header label's
 * position from genfunctions.labelCSVCols. It then fills every output row in one fixed order by
 * looking up each column by its label. readSeedData is separate and only counts the non-empty
 * lines of a text file.
 */
package com.torbetix.products.datamasker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

public class CSVParser1 {

    randfunctions functions;

    public CSVParser1() {
        // Each parser builds its own randfunctions instance when it is constructed.
        functions = new randfunctions();
    }

    /**
     * Counts only non-empty lines, so blank lines do not add to the count.
     */
    public int readSeedData(String textfile) throws IOException {
        // Starting line at "" rather than null lets the while condition pass on the first check.
        String line = "";
        int     counter = 0;

        // FileReader decodes with the platform default charset, unlike readFileAsString, which
        // always decodes as UTF-8.
        BufferedReader breader = new BufferedReader ( new FileReader ( textfile ) );
        if ( breader != null ) {
            while ( line != null ) {
                try {
                    // If a read fails, the reader is closed before the IOException goes on to the
                    // caller.
                    line = breader.readLine();
                } catch(IOException e)
                { breader.close(); throw e; }
                if ( line == null ){
                    // end of file reached
                    break;
                }
                // A line made only of spaces has a length above zero, so it still counts; "  "
                // adds 1, while "" adds nothing.
                if ( line.length() > 0 ) {
                    counter++;
                }
            }
        }
        breader.close();
        return(counter);
    }

    /**
     * The file is decoded as UTF-8 in 1024-char chunks, and any leading byte order mark is removed
     * before parsing.
     */
    String readFileAsString(String filePath) throws IOException {
        // The initial capacity of 1000 is only a starting size, and the buffer grows as chunks are
        // appended.
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(filePath),"UTF-8"));
        char[] buf = new char[1024];
        int numRead=0;

        // read returns -1 at end of stream, and each pass appends only numRead characters; a
        // 1500-character file arrives as chunks of 1024 and 476.
        while((numRead=reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
            buf = new char[1024];
        }
        reader.close();
        // The BOM is stripped after the whole file is joined, so only a mark at the very start of
        // the file is removed.
        return removeByteOrderMark(fileData.toString());
    }
    private String removeByteOrderMark(String data){
        // These are the raw BOM byte values, compared one per char in the fallback branch, for
        // text where each byte became its own char.
        int[]  UTF8_ByteOrderMark     = new int[]{0xEF,0xBB,0xBF};
        String UTF8_ByteOrderMark_Unicode = "\uFEFF";
        // The flag starts true and is cleared at the first position that does not match.
        boolean hasByteOrderMark = true;
        // A null input skips both checks and is returned as null.
        if ( data != null ){
           // UTF-8 decoding turns the three BOM bytes into the single character U+FEFF, so this
           // branch is the one that matches text read by readFileAsString.
           if ( data.startsWith(UTF8_ByteOrderMark_Unicode)){
               data = data.substring(1); // strip the decoded BOM character
           }else if ( data.length() > UTF8_ByteOrderMark.length ){
               for ( int i=0; i< UTF8_ByteOrderMark.length ; i++){
                   if ( data.charAt(i) != UTF8_ByteOrderMark[i] ) {
                       hasByteOrderMark = false;
                       break;
                   }
               }
               if (hasByteOrderMark ) {
                   data = data.substring(UTF8_ByteOrderMark.length);
               }
           }
        }
        return data;
    }
    /**
     * A read failure writes the message to both output and error streams, then calls FDMExit(1).
     */
    public Vector  csvParse(String mapcsv) {
        Vector rowsSorted = new Vector();
        HashMap<String,Integer> colNos = new HashMap<String,Integer>();
        String data ="";

        try{
            data = readFileAsString(mapcsv);
        }catch(IOException e) {
            // The same message key is formatted for both the output and the error stream.
            Datamasker.processOutputs(Datamasker.formatMessage("m0001-ReadError", mapcsv));
            Datamasker.processErrors(Datamasker.formatMessage("m0001-ReadError", mapcsv));

            Datamasker.FDMExit(1);
        }
        // Parsing sits outside the try, so only failures while reading the file reach the
        // read-error handler.
        rowsSorted = doParse(data);

        return rowsSorted;
    }
    /**
     * Same parsing as csvParse, but works on text already in memory.
     */
    public Vector  csvParseData(String data) {
        Vector rowsSorted = new Vector();
        // The empty Vector made just above is replaced by the result of doParse.
        rowsSorted = doParse(data);

        return rowsSorted;
    }
    /**
     * Output row 0 is the fixed header below. Each data row gets one cell per known column, in the
     * order the cells are appended further down. A column missing from the input header gives an
     * empty string.
     */
    public Vector  doParse(String data) {
        // rows holds the raw cells of every input line in input order, and rowsSorted holds the
        // reshaped output that is returned.
        Vector rows = new Vector();
        Vector headerRow = new Vector();
        Vector rowsSorted = new Vector();
        Vector rowsSortedHeaderRow    = new Vector();
        int    rowindex=0;
        HashMap<String,Integer> colNos = new HashMap<String,Integer>();

    String values[][] = MyExcelCSVParser.parse(data, false);
    // A null result from the parser ends the run with exit code 1.
    if (values == null)
        Datamasker.FDMExit(1);
        // Each array row is copied into a Vector so the loop further down can read cells with
        // elementAt; if the parser returns zero rows, reading the header row from rows then throws
        // ArrayIndexOutOfBoundsException.
        for(int i=0; i<(int)values.length; i++) {
            Vector  thisrow = new Vector();
            for(int j=0; j<(int)values[i].length; j++) {
                thisrow.addElement((Object)values[i][j]);
            }
            rows.addElement(thisrow);
        }

        // row 0 is the header; map each column label to its position

        headerRow = (Vector)rows.elementAt(0);
        // Column positions are looked up by label below, so the input columns may come in any
        // order.
        colNos = genfunctions.labelCSVCols(headerRow);

        // These 22 labels must stay in the same order as the appends in the data loop, because
        // each data row gets exactly 22 cells, one under each label.
        rowsSortedHeaderRow.addElement("table");
        rowsSortedHeaderRow.addElement("column");
        rowsSortedHeaderRow.addElement("function");
        rowsSortedHeaderRow.addElement("parm1");
        rowsSortedHeaderRow.addElement("parm2");
        rowsSortedHeaderRow.addElement("parm3");
        rowsSortedHeaderRow.addElement("parm4");
        rowsSortedHeaderRow.addElement("keepnulls");
        rowsSortedHeaderRow.addElement("dateformat");
        rowsSortedHeaderRow.addElement("cross reference");
        rowsSortedHeaderRow.addElement("notes");
        rowsSortedHeaderRow.addElement("unique columns");
        rowsSortedHeaderRow.addElement("override sql");
        rowsSortedHeaderRow.addElement("xpath element");
        rowsSortedHeaderRow.addElement("substr start");
        rowsSortedHeaderRow.addElement("substr length");
        rowsSortedHeaderRow.addElement("preformat");
        rowsSortedHeaderRow.addElement("update");
        rowsSortedHeaderRow.addElement("use masked values");
        rowsSortedHeaderRow.addElement("restart column");
        
        // These two header labels are capitalised, but the data loop looks their values up under
        // lowercase keys.
        rowsSortedHeaderRow.addElement("From Occurance");
        rowsSortedHeaderRow.addElement("To Occurance");
        
        rowsSorted.addElement(rowsSortedHeaderRow);

        // Start at 1 because row 0 of the input is the header.
        for(int i=1; i<rows.size(); i++) {
            // The empty Vector here is replaced at once by the input row at index i.
            Vector  row = new Vector();
            Vector  rowSorted = new Vector();
            row = (Vector)rows.elementAt(i);
            // Rows with fewer than 4 cells, such as blank or short lines, are dropped and produce
            // no output row.
            if ( row.size() < 4 ) continue;

            // table, column and function are stored with toString(). The later columns are stored
            // as the parsed cell objects.
            if ( colNos.containsKey("table") == true){
                // These three lookups have no bounds check; since every kept row has at least 4
                // cells, indices 0 to 3 work, but a header index of 4 or more on a 4-cell row
                // throws ArrayIndexOutOfBoundsException.
                rowSorted.addElement(row.elementAt(colNos.get("table").intValue()).toString());
            }else{
                rowSorted.addElement("");
            }
            if ( colNos.containsKey("column") == true){
                rowSorted.addElement(row.elementAt((int)colNos.get("column").intValue()).toString());
            }else{
                rowSorted.addElement("");
            }
            if ( colNos.containsKey("function") == true){
                rowSorted.addElement(row.elementAt((int)colNos.get("function").intValue()).toString());
            }else{
                rowSorted.addElement("");
            }
            // From here on, a column index past the end of a short row yields "". Trailing cells
            // may therefore be left out of a line.
            if ( colNos.containsKey("parm1") == true){
                // For example, if parm1 is at index 5 and a row has only 5 cells (indices 0 to 4),
                // the check fails and "" is stored.
                rowindex = (int)colNos.get("parm1").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
                rowSorted.addElement("");
            }
            if ( colNos.containsKey("parm2") == true){
                rowindex = (int)colNos.get("parm2").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
                rowSorted.addElement("");
            }
            if ( colNos.containsKey("parm3") == true){
                rowindex = (int)colNos.get("parm3").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
                rowSorted.addElement("");
            }
            if ( colNos.containsKey("parm4") == true){
                rowindex = (int)colNos.get("parm4").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
                rowSorted.addElement("");
            }
            // Two header spellings are accepted, tried in order: "keepnulls" first, then "keep
            // nulls"; if both are present, only the first is used.
            if ( colNos.containsKey("keepnulls") == true){
                rowindex = (int)colNos.get("keepnulls").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else if ( colNos.containsKey("keep nulls") == true){
                rowindex = (int)colNos.get("keep nulls").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
                rowSorted.addElement("");
            }
            // As with keepnulls, "dateformat" is tried before "date format", and the first label
            // found decides the column.
            if ( colNos.containsKey("dateformat") == true){
                rowindex = (int)colNos.get("dateformat").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else if ( colNos.containsKey("date format") == true){
                rowindex = (int)colNos.get("date format").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
                rowSorted.addElement("");
            }
            if ( colNos.containsKey("cross reference") == true){
                rowindex = (int)colNos.get("cross reference").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
                rowSorted.addElement("");
            }
            // notes goes directly after cross reference in each data row.
            if ( colNos.containsKey("notes") == true){
                rowindex = (int)colNos.get("notes").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
             rowSorted.addElement("");
            }

            // Each remaining column follows the same rule: an unknown label or an index past the
            // end of the row stores "", and otherwise the parsed cell object is stored.
            if ( colNos.containsKey("unique columns") == true){
                rowindex = (int)colNos.get("unique columns").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
                rowSorted.addElement("");
            }
            if ( colNos.containsKey("override sql") == true){
                rowindex = (int)colNos.get("override sql").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
                rowSorted.addElement("");
            }
            if ( colNos.containsKey("xpath element") == true){
                rowindex = (int)colNos.get("xpath element").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
                rowSorted.addElement("");
            }
            if ( colNos.containsKey("substr start") == true){
                rowindex = (int)colNos.get("substr start").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
                rowSorted.addElement("");
            }
            if ( colNos.containsKey("substr length") == true){
                rowindex = (int)colNos.get("substr length").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
                rowSorted.addElement("");
            }
            if ( colNos.containsKey("preformat") == true){
                rowindex = (int)colNos.get("preformat").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
             rowSorted.addElement("");
            }
            // The update cell lands at position 17 of each output row, matching the "update" label
            // in the fixed header.
            if ( colNos.containsKey("update") == true){
                rowindex = (int)colNos.get("update").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
            rowSorted.addElement("");
            }
            if ( colNos.containsKey("use masked values") == true){
                rowindex = (int)colNos.get("use masked values").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
            rowSorted.addElement("");
            }
            
            // restart column sits at position 19, right before the two occurrence columns that
            // close the row.
            if ( colNos.containsKey("restart column") == true){
                rowindex = (int)colNos.get("restart column").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
            rowSorted.addElement("");
            }
              // The lookup keys use the "occurance" spelling, so the input header must spell these
              // columns the same way.
              if ( colNos.containsKey("from occurance") == true){
                rowindex = (int)colNos.get("from occurance").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
            rowSorted.addElement("");
            }
             if ( colNos.containsKey("to occurance") == true){
                rowindex = (int)colNos.get("to occurance").intValue();
                if ( rowindex < row.size() ){
                    rowSorted.addElement(row.elementAt(rowindex));
                }else{
                    rowSorted.addElement("");
                }
            }else{
            rowSorted.addElement("");
            }

            // Only rows that passed the four-cell check reach this point, so output row k does not
            // always match input line k.
            rowsSorted.addElement(rowSorted);
        }


        // If the input holds only a header line, or every data row is dropped as too short, the
        // result is just the fixed header row.
        return rowsSorted;
    }

}
