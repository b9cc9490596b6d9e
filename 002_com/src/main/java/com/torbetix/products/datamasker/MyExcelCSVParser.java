/*
 * Turns delimited text into a String[][] of rows and fields using opencsv's CSVParser. The two
 * convenience parse methods build a parser for the separator and record in static fields whether
 * the data is comma separated and which other separator was used. They then hand off to the
 * three-argument parse, which parses each physical line as a row, or the whole text as one record
 * when told it holds embedded line breaks. When a single record fails to parse, it is retried with
 * single quote as the quote character, and the separator comes from that static state.
 */
package com.torbetix.products.datamasker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

public class MyExcelCSVParser {
	/**
	 * Static state shared by all callers. The last call to parse(String, char) or parse(String, boolean) sets these values,
	 * and the fallback in the three-argument parse reads them.
	 */
	static boolean isCSV=true;
	static char separatorused;
	/**
	 * A double-quote separator gets single quote as its quote character; other separators use
	 * double quote. separatorused changes only for separators other than comma.
	 */
	public static String[][] parse(String data, char separator)
	{

		com.opencsv.CSVParser parser=null;
		boolean processed=false;
        if ( separator == ',' ) {
        	parser = new com.opencsv.CSVParser(',', '"',com.opencsv.CSVParser.NULL_CHARACTER,false);
        	isCSV=true;
        	processed=true;
        }
        else {
        	separatorused=separator;
        	isCSV=false;
        	
        	
        }
        if (processed==false)
        {
            if (separator =='"')
            {
            	parser = new com.opencsv.CSVParser(separator,'\'',com.opencsv.CSVParser.NULL_CHARACTER,false);
            }   
            else
           	{		
            	parser = new com.opencsv.CSVParser(separator,'"',com.opencsv.CSVParser.NULL_CHARACTER,false);
          
           	}
        	
        }
        
        return parse(data, parser,false);
    }
	
	/**
	 * Passing true makes the whole text one record, so line breaks inside fields stay in the data.
	 */
	public static String[][] parse(String data, boolean hascarriagereturn)	{
		com.opencsv.CSVParser parser = new com.opencsv.CSVParser(',', '"',com.opencsv.CSVParser.NULL_CHARACTER,false);
		isCSV=true;
        return parse(data, parser,hascarriagereturn);
    }
	
	/**
	 * Counts lines as BufferedReader reads them: 'a\nb\n' and 'a\r\nb' both give 2, and an empty
	 * string gives 0.
	 */
	public static int getLineCount(String Data)
    {
		BufferedReader reader = new BufferedReader( new StringReader( Data ) );
		int lines=0;
		try {
			while (reader.readLine()!=null) {
				lines++;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
    }
	
	/**
	 * True when a comma-separated piece starts with a double quote and either has no later double
	 * quote, as in '"a,b"' cut at its comma, or contains a single quote. StringTokenizer never
	 * returns empty pieces, so substring(0,1) always has a character.
	 */
	static boolean dataContainsCommaOrQuote(String data)
	{
		String token = "";
		
		StringTokenizer st = new StringTokenizer(data,",");
		while (st.hasMoreTokens() == true)
		{
			token=st.nextToken();
			if (token.substring(0,1).compareToIgnoreCase("\"")==0 && token.indexOf("\"",1)<0) return true;
			if (token.substring(0,1).compareToIgnoreCase("\"")==0 && token.indexOf("'")>-1) return true;
		}
		return false;
	}
	
    public static String[][] parse(String data, com.opencsv.CSVParser parser,boolean hascarriagereturn)
    {	
		if (data==null)
		{
			return null;
		}
		if (data.trim().length()<1)
		{
			return null;
		}
		String[][] values = null;
		String nextLine = null;
		String[] linedata = null;
		
		boolean processed=false;
		long linecount=getLineCount(data);
		if (linecount < 1)
		{
			Datamasker.processOutputs("Error Parsing Data");
			return null;
		}
		if (hascarriagereturn==true) linecount=1;
		int rows=safeLongToInt(linecount);
		values = new String[rows][];
		if (linecount==1)
		{
			// Trailing CR and LF characters are cut so they do not end up in the last field.
			if (!hascarriagereturn) data = data.replaceAll("[\\r\\n]+$", "");
			
			try {
				linedata = parser.parseLine(data);
			} catch (IOException e) {
				Datamasker.processOutputs("Error Parsing Data");
				Datamasker.processOutputs(e.getMessage());
				Datamasker.processOutputs("LINE: " + data);
			}catch (NoClassDefFoundError e) {}
			// linedata is still null only when parseLine threw. The retry reads isCSV and
			// separatorused from the last public parse call, not from the parser passed in.
			if (linedata==null) 
			{
				if (!isCSV)
				{
					parser = new com.opencsv.CSVParser(separatorused,'\'',com.opencsv.CSVParser.NULL_CHARACTER,false);
					try {
						linedata = parser.parseLine(data);
					} catch (IOException e) {
					} catch (NoClassDefFoundError e) {}
					
					if (linedata==null) 
					{
						return null;
					}
					
				}else{
					parser = new com.opencsv.CSVParser(',','\'',com.opencsv.CSVParser.NULL_CHARACTER,false);
					try {
						linedata = parser.parseLine(data);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (linedata==null) 
					{
						return null;
					}
					
				}
				
			}
			values = new String[1][];
			values[0] = linedata;
			return values;
		}

		// Each physical line becomes one row. The array was sized by getLineCount, which reads
		// lines the same way, so every slot is filled. If parseLine throws on any line, the whole
		// result is null.
		BufferedReader reader = new BufferedReader( new StringReader( data ) );
		int lineindex=0;
		try {
			while((nextLine = reader.readLine()) != null) {
				linedata = parser.parseLine(nextLine);
				
				values[lineindex]=linedata;
				lineindex++;
			}
		
		} catch (IOException e) {
			Datamasker.processOutputs("Error Parsing Data");
			Datamasker.processOutputs(e.getMessage());
			Datamasker.processOutputs("Character seperated data that is being parsed " + data);
			Datamasker.processOutputs("please make sure there are no carriage returns within column data and try again");
			return null;
		}
		return values;
    }  
    /**
     * Throws IllegalArgumentException for values outside the int range instead of truncating them.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }
}
