/*
 * Loads a CSV mapping file and turns its rows into records with a fixed layout. csvParse reads the
 * file through readFileAsString, which strips a UTF-8 byte order mark; csvParseData takes text
 * already in memory, and both hand the text to doParse. doParse splits the text with
 * MyExcelCSVParser and uses the first row as a header to find where each known column sits. It
 * then rebuilds every later row of at least four fields as twenty fields in one fixed order, under
 * a new header row. readSeedData stands apart and only counts the non-empty lines of a file.
 */
package com.torbetix.products.datamasker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

public class CSVParser1 
{		
	randfunctions functions = new randfunctions();

	/**
	 * Counts lines with at least one character, so an empty line is skipped but a line of only
	 * spaces counts; for example, the lines "a", "" and " " give 2.
	 */
	public int readSeedData(String textfile)
		throws java.io.IOException {
		String line = "";
		BufferedReader breader;
		int counter = 0;
			breader = new BufferedReader(new FileReader(textfile));
		   if (breader != null) {
		    while (line != null) {
			try { line = breader.readLine(); }
		    catch (java.io.IOException exception) { }
			      if (line == null) break;
		        if (line.length() > 0) counter++;
		    	}
		   }
		breader.close();
		return counter;
	  }

   /**
    * Reads the whole file, decoded as UTF-8, into one string in chunks of up to 1024 characters.
    */
   String readFileAsString(String filePath)
     throws java.io.IOException{
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(filePath),"UTF-8"));
        char[] buf = new char[1024];
        int numRead=0;
        while((numRead=reader.read(buf)) != -1){
            // Only the first numRead characters are valid, since a read can fill just part of the
            // buffer.
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
            buf = new char[1024];
        }
        reader.close();
        
        /**
         * Removes the UTF-8 Unicode Byte Order Mark, if it is part of the file contents
         * Handles both the Unicode character and byte integer representation of the mark
         */
        return removeByteOrderMark(fileData.toString());
    }
   
   /**
    * Returns data without a leading byte order mark in either of two forms; null comes back as
    * null, and text without a mark comes back unchanged.
    */
   private String removeByteOrderMark(String data){
	   final int[] UTF8_ByteOrderMark = new int[] {239,187,191};
	   final String UTF8_ByteOrderMark_Unicode = "\uFEFF";
	   boolean hasByteOrderMark = true;
	   
	   if (data != null){
		   // When the text was decoded as UTF-8, the mark is the single character U+FEFF, so one
		   // character is dropped.
		   if (data.startsWith(UTF8_ByteOrderMark_Unicode)) 
			   {
			   data = data.substring(1);
			   }
		   else if (data.length() > UTF8_ByteOrderMark.length){
			   for (int i = 0; i < UTF8_ByteOrderMark.length; i++) {
				   if (data.charAt(i) != UTF8_ByteOrderMark[i]){
					   hasByteOrderMark = false;
					   break;
				   }
			   }
			   if(hasByteOrderMark){
				   data = data.substring(UTF8_ByteOrderMark.length);   
			   }
		   }
		   return data;
	   }
	   else{
		   return data;
	   }
   }
	
	/**
	 * Reads the mapping file and parses it. A read failure is reported through Datamasker's output
	 * and error channels and ends the process with status 1, so this method returns only on
	 * success.
	 */
	public Vector csvParse(String mapcsv) {
		Vector rowsSorted = new Vector();
		String data = "";
		
		try {
			data = readFileAsString(mapcsv);
		} 
		catch (IOException e) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0001-ReadError",mapcsv));
  		    Datamasker.processErrors(Datamasker.formatMessage("m0001-ReadError",mapcsv));
  			System.exit(1);
		}
		rowsSorted = doParse(data);
		return rowsSorted;
	}
	
	/**
	 * Parses CSV text already in memory; unlike csvParse, it strips no byte order mark.
	 */
	public Vector csvParseData(String data) {
		Vector rowsSorted = new Vector();
		rowsSorted = doParse(data);
		return rowsSorted;
		
	}
		
	/**
	 * Returns a Vector whose first element is the fixed header row; each later element is a Vector
	 * of twenty fields for one accepted data row, in input order.
	 */
	public Vector doParse(String data) {
		Vector rows = new Vector();
		Vector row;
		Vector headerRow = new Vector();
		Vector rowSorted;
		Vector rowsSorted = new Vector();
		Vector rowsSortedHeaderRow = new Vector();
		int rowindex = 0;
		
		HashMap colNos = new HashMap();

		// A null result from the splitter ends the process with status 1.
		String[][] values = MyExcelCSVParser.parse(data, false);
		if (values == null) System.exit(1);
		// Copies the two-dimensional array into a Vector of Vectors, so each row keeps its own
		// field count.
		for (int i = 0; i < values.length; i++) {
		     row = new Vector();
		     for (int j = 0; j < values[i].length; j++) {
		           row.addElement(values[i][j]);
		         }
		     rows.addElement(row);
		    }
		
		// The first input row is taken as the header, and its labels decide which input column
		// feeds each output field.
		headerRow = (Vector) rows.elementAt(0);
		
		// colNos maps a header label to its column index, read back below as an Integer; an output
		// field whose label is absent becomes an empty string.
		colNos = genfunctions.labelCSVCols(headerRow);
		
		// These twenty labels fix the output order. Each block in the loop below must add exactly
		// one element per label, in this same order, or the fields shift for every caller.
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
		
		rowsSorted.addElement(rowsSortedHeaderRow);
		
		// Starts at 1 to skip the header row.
		for (int i=1; i < rows.size(); i++) {
			row = new Vector();
			rowSorted = new Vector();
			row = (Vector)rows.elementAt(i);
			
			//check row has valid number of columns (Table, Column, Function, parm1)
			if (row.size() >= 4) {
				// Rows with fewer than four fields are dropped entirely. Table, column and
				// function are converted with toString, while the later fields are added as the
				// parsed objects themselves.
				if (colNos.containsKey("table"))
					rowSorted.addElement(row.elementAt(((Integer) colNos.get("table")).intValue()).toString());
				else
					rowSorted.addElement("");
				
				if (colNos.containsKey("column"))
					rowSorted.addElement(row.elementAt(((Integer) colNos.get("column")).intValue()).toString());
				else
					rowSorted.addElement("");
				
				if (colNos.containsKey("function"))
					rowSorted.addElement(row.elementAt(((Integer) colNos.get("function")).intValue()).toString());
				else
					rowSorted.addElement("");
	
				// From parm1 onward, a mapped column past the end of a short row gives an empty
				// string. Example: if colNos maps column to 0, table to 1, function to 2 and parm1
				// to 3, the row NAME,CUST,Rand,x becomes CUST, NAME, Rand, x followed by sixteen
				// empty strings.
				if (colNos.containsKey("parm1")) {
					rowindex = ((Integer) colNos.get("parm1")).intValue();
					if (rowindex < row.size())
						rowSorted.addElement(row.elementAt(rowindex));
					else
						rowSorted.addElement("");
				} else
					rowSorted.addElement("");					
					
				if (colNos.containsKey("parm2")) {
					rowindex = ((Integer) colNos.get("parm2")).intValue();
					if (rowindex < row.size())
						rowSorted.addElement(row.elementAt(rowindex));
					else
						rowSorted.addElement("");
				} else
					rowSorted.addElement("");

				if (colNos.containsKey("parm3")) {
					rowindex = ((Integer) colNos.get("parm3")).intValue();
					if (rowindex < row.size())
						rowSorted.addElement(row.elementAt(rowindex));
					else
						rowSorted.addElement("");
				} else
					rowSorted.addElement("");
				
				if (colNos.containsKey("parm4")) {
					rowindex = ((Integer) colNos.get("parm4")).intValue();
					if (rowindex < row.size())
						rowSorted.addElement(row.elementAt(rowindex));
					else
						rowSorted.addElement("");					
				} else
					rowSorted.addElement("");
				
				// Accepts either keepnulls or keep nulls as the label; keepnulls wins when both
				// are present.
				if (colNos.containsKey("keepnulls")) {
					rowindex = ((Integer) colNos.get("keepnulls")).intValue();
					if (rowindex < row.size())
						rowSorted.addElement(row.elementAt(rowindex));
					else
						rowSorted.addElement("");
				} else if (colNos.containsKey("keep nulls")) {
					rowindex = ((Integer) colNos.get("keep nulls")).intValue();
					if (rowindex < row.size())
						rowSorted.addElement(row.elementAt(rowindex));
					else
						rowSorted.addElement("");
				} else
					rowSorted.addElement("");
					
				
				// Accepts either dateformat or date format as the label; dateformat wins when both
				// are present.
				if (colNos.containsKey("dateformat")) {
					rowindex = ((Integer) colNos.get("dateformat")).intValue();
					if (rowindex < row.size())
						rowSorted.addElement(row.elementAt(rowindex));
					else
						rowSorted.addElement("");
				} else if (colNos.containsKey("date format")) {
					rowindex = ((Integer) colNos.get("date format")).intValue();
					if (rowindex < row.size())
						rowSorted.addElement(row.elementAt(rowindex));
					else
						rowSorted.addElement("");
				} else
					rowSorted.addElement("");
				
				
				
	            if (colNos.containsKey("cross reference")) {
	                rowindex = ((Integer) colNos.get("cross reference")).intValue();
	                if (rowindex < row.size())
	                    rowSorted.addElement(row.elementAt(rowindex));
	                else
	                    rowSorted.addElement("");
	            } else
	                rowSorted.addElement("");

	            if (colNos.containsKey("notes")) {
	                rowindex = ((Integer) colNos.get("notes")).intValue();
	                if (rowindex < row.size())
	                    rowSorted.addElement(row.elementAt(rowindex));
	                else
	                    rowSorted.addElement("");
	            } else
	                rowSorted.addElement("");

	            if (colNos.containsKey("unique columns")) {
	                rowindex = ((Integer) colNos.get("unique columns")).intValue();
	                if (rowindex < row.size())
	                    rowSorted.addElement(row.elementAt(rowindex));
	                else
	                    rowSorted.addElement("");
	            } else
	                rowSorted.addElement("");				
				

				if (colNos.containsKey("override sql")) {
					rowindex = ((Integer) colNos.get("override sql")).intValue();
					if (rowindex < row.size())
						rowSorted.addElement(row.elementAt(rowindex));
					else
						rowSorted.addElement("");
				} else
					rowSorted.addElement("");

				
	           if (colNos.containsKey("xpath element")) {
	                    rowindex = ((Integer) colNos.get("xpath element")).intValue();
	                    if (rowindex < row.size())
	                        rowSorted.addElement(row.elementAt(rowindex));
	                    else
	                        rowSorted.addElement("");
	           } else
	                rowSorted.addElement("");

               if (colNos.containsKey("substr start")) {
                   rowindex = ((Integer) colNos.get("substr start")).intValue();
                      if (rowindex < row.size())
                           rowSorted.addElement(row.elementAt(rowindex));
                      else
                          rowSorted.addElement("");
               } else
	        	   rowSorted.addElement("");
		
               if (colNos.containsKey("substr length")) {
                   rowindex = ((Integer) colNos.get("substr length")).intValue();
                      if (rowindex < row.size())
                           rowSorted.addElement(row.elementAt(rowindex));
                      else
                          rowSorted.addElement("");
               } else
	        	   rowSorted.addElement("");
        
               if (colNos.containsKey("preformat")) {
                   rowindex = ((Integer) colNos.get("preformat")).intValue();
                      if (rowindex < row.size())
                           rowSorted.addElement(row.elementAt(rowindex));
                      else
                          rowSorted.addElement("");
               } else
                   rowSorted.addElement("");
		
               if (colNos.containsKey("update")) {
                   rowindex = ((Integer) colNos.get("update")).intValue();
                      if (rowindex < row.size())
                           rowSorted.addElement(row.elementAt(rowindex));
                      else
                          rowSorted.addElement("");
               } else
                   rowSorted.addElement("");

  	          if (colNos.containsKey("use masked values")) {
  	               rowindex = ((Integer) colNos.get("use masked values")).intValue();
  	               if (rowindex < row.size())
  	                   rowSorted.addElement(row.elementAt(rowindex));
  	               else
  	                   rowSorted.addElement("");
  	        } else
  	               rowSorted.addElement("");

            if (colNos.containsKey("restart column")) {
                rowindex = ((Integer) colNos.get("restart column")).intValue();
                if (rowindex < row.size())
                    rowSorted.addElement(row.elementAt(rowindex));
                else
                    rowSorted.addElement("");
            } else
                rowSorted.addElement("");

            
				// Only rows that passed the four-field check are added, so a row's position in the
				// output can differ from its line in the input.
				rowsSorted.addElement(rowSorted);
		      }
			}
		return rowsSorted;  
	}
}
