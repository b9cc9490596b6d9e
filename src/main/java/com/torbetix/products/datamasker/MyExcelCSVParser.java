package com.torbetix.products.datamasker;

import com.opencsv.CSVParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * isCSV and separatorused are static, so they are shared by all callers and hold the state of the
 * last parse(data, separator) or parse(data, hascarriagereturn) call.
 */
public class MyExcelCSVParser 
{
	static boolean isCSV=true;
	static char separatorused;
	
	//This parses a number of lines, if the no of lines is greater than 1,
	//otherwise the parser simply parses a single csv line
	
	public static String[][] parse(String data,char separator)
	{
		CSVParser parser = null;
		boolean processed=false;
		if(separator==',')
		{
			parser = new CSVParser(',', '"', '\0', false);
			isCSV = true;
			processed = true;

			
		}
		else
		{
			separatorused = separator;
			isCSV = false;
		}



		if (!processed) 
		{
			// The separator and the quote character must differ, so a '"' separator uses ' for
			// quoting.
			if (separator == '"') 
			{
				parser = new CSVParser(separator, '\'', '\0', false);
			} else 
			{
				parser = new CSVParser(separator, '"', '\0', false);
			}
		}

		
		return parse(data, parser, false);

	}
	/**
	 * Always parses comma-separated text and sets isCSV, so the fallback retries with a comma.
	 */
	public static String[][] parse(String data,boolean hascarriagereturn)
	{
		CSVParser parser = new CSVParser(',', '"', '\0', false);
		isCSV = true;
		return parse(data,parser,hascarriagereturn);
	}
	/**
	 * Counts lines as readLine sees them, e.g. "a\nb\n" gives 2 and "a\r\nb" gives 2.
	 */
	public static int getLineCount(String Data)
	{
		BufferedReader reader = new BufferedReader(new StringReader(Data));
		int lines=0;
		try 
		{
			while (reader.readLine() != null) 
			{
				lines++;
			}
		} 
		catch (IOException e) 
		{
			
			e.printStackTrace();
		}
		try 
		{
			reader.close();
		} 
		catch (IOException e) 
		{
			
			e.printStackTrace();
		}
		
		return lines;
	}
	/**
	 * Returns null for null or blank data. The single-line fallback uses isCSV and separatorused
	 * as left by the previous parse(data, separator) or parse(data, hascarriagereturn) call, not the passed parser.
	 */
	public static String[][] parse(String data,CSVParser parser,boolean hascarriagereturn)
	{
		
		if(data==null)
		{
			return null;
		}
		
		if(data.trim().length()<1)
			return null;


		String[][] values=null;
		String nextLine=null;
		String[] linedata=null;
        boolean processed=false;
        long linecount=getLineCount(data);
        

        if(linecount<1)
        {
			Datamasker.processOutputs("Error Parsing Data");
			return null;

        }
        
        // Forces the whole text, line breaks included, to be parsed as one record.
        if(hascarriagereturn)
        	linecount=1;
		

		int rows=safeLongToInt(linecount);
		values=new String[rows][];
		//need to process the data line by line.
		if(linecount==1)
		{
			if(!hascarriagereturn)
				data = data.replaceAll("[\\r\\n]+$", "");
			try
			{
				linedata=parser.parseLine(data);
			}
			catch(IOException io)
			{
				Datamasker.processOutputs("Error Parsing Data");
				Datamasker.processOutputs(io.getMessage());
				Datamasker.processOutputs("LINE: "+ data);
				
			}
			catch(NoClassDefFoundError ef)
			{
			  //ignored
			}

			// On failure, parsing is retried once with ' as the quote character. If the retry
			// also fails, null is returned.
			if(linedata==null)
			{
				
				if(!isCSV)
				{
					parser = new CSVParser(separatorused, '\'', '\0', false);
					try
					{
						linedata=parser.parseLine(data);
					}
					catch(IOException io)
					{
						//ignored
					}
					catch(NoClassDefFoundError ef)
					{
						//ignored
					}
					
					if(linedata==null)
					{
						//could not be parsed, pass back null and let the caller report the error.
						return null;
					}

				}
				else
				{
						//retry with inverted commas as the quote character
						parser = new CSVParser(',', '\'', '\0', false);
						try
						{
							linedata=parser.parseLine(data);
						}
						catch(IOException io)
						{
							io.printStackTrace();
						}
						if(linedata==null)
							return null;
				}

				
			}
			
			values= new String[1][];
			values[0]=linedata;
			return values;
			
		}
		else
		{
			BufferedReader reader = new BufferedReader(new StringReader(data));
			

			
			int lineindex=0;
			try 
			{
				// Each line is parsed independently, with no quote-character retry. Any
				// IOException discards all rows and returns null.
				while ((nextLine = reader.readLine()) != null) 
				{
					linedata=parser.parseLine(nextLine);
					values[lineindex]=linedata;
					lineindex++;
				}

				return values;
			} 
			catch (IOException e) 
			{
				Datamasker.processOutputs("Error Parsing Data");
				Datamasker.processOutputs(e.getMessage());
				Datamasker.processOutputs("Character separated data that is being parsed " + data );

				Datamasker.processOutputs("please make sure there are no carriage returns within column data and try again");
			}
		}
		
		return null;
		
	}
	  /**
	   * Throws IllegalArgumentException rather than silently truncating, e.g. 2147483648L.
	   */
	  public static int safeLongToInt(long l) 
	  {
		    if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) 
		    {
		        throw new IllegalArgumentException
		            (l + " cannot be cast to int without changing its value.");
		    }
		    return (int)l;
	  }

	  
	  
}
