package com.torbetix.products.datamasker;

import com.opencsv.CSVParser;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/** This class encapsulates a where clause used in creating the fixed file
 * It supports: <, >, =, <=, >=, <>, LIKE, NOT LIKE, IN, NOT IN*/

public class FileWhereClause 
{
	String tablename;
	String columnname;
	int columnnumber;
	
	

	String comparisonoperator;
	Object comparisonvalue;
	String wheretype;
	String dateformat;

	/**
	 * Parses one comparison such as "AGE >= 18" against the column list in def, storing the column
	 * index, the operator and a typed value (Date, String or Double). Any malformed clause is
	 * reported through processErrors followed by FDMExit(1) rather than by an exception.
	 */
	public FileWhereClause(fileDef def, String _tablename,String _wheresql, String _wheretype)
	{
		tablename=_tablename;

		Vector _columns=def.columns;
		// Only OR, AND and WHERE are accepted, in any case.
		if(_wheretype.compareToIgnoreCase("OR")==0||_wheretype.compareToIgnoreCase("AND")==0||_wheretype.compareToIgnoreCase("WHERE")==0)
		{
			wheretype=_wheretype;
		}
		else
		{
			System.out.println("Internal Error: Where clause type incorrect.");
			Datamasker.processErrors("Internal Error: Where clause type incorrect.");
			Datamasker.FDMExit(1);
		}

		//first step - split the where string - we can only have one comparison operator


		comparisonoperator="";
		// split() takes a regular expression, so these are matched as regex patterns. A later
		// entry that splits the clause into exactly two pieces overwrites an earlier one. For "A
		// <> 5", "<" and ">" both match first, and then "<>" replaces them.
		String[] delimiters=new String[]{"<" , ">" , "<>" , "LIKE" , "NOT LIKE" , "like" , "not like", "IN", "NOT IN"};

		String currentdelim="<";
		String[] tokens=null;
		String[] subtokens = null;
		String[] finaltokens=null;
		boolean filedefcolmatcheswhereclause=false;

		int splitscount=0;
		// A symbol operator that splits the clause into three or more pieces ends the run, e.g. "A
		// < B < C". Word operators are exempt from this check.
		for(int d=0;d<delimiters.length;d++)
		{
			currentdelim=delimiters[d];
			tokens=_wheresql.split(Character.isLetter(currentdelim.charAt(0))?"\\b"+currentdelim+"\\b":currentdelim);
			if(tokens.length==2)
			{
				//we have found the best delimiter.
				comparisonoperator=currentdelim.toString();
				splitscount++;
			}
			else
			{
				//more than one split is only tolerated for the word operators
				if((tokens.length>2||splitscount>1)&&
				(currentdelim.compareToIgnoreCase("LIKE")!=0&&currentdelim.compareToIgnoreCase("NOT LIKE")!=0
					&&currentdelim.compareToIgnoreCase("IN")!=0&&currentdelim.compareToIgnoreCase("NOT IN")!=0))
				{
					System.out.println("Incorrectly formed 'WHERE' clause.");
					System.out.println("Too many '>' or '<' symbols, or clause too long.");
		        	Datamasker.processErrors("Too many '>' or '<' symbols, or clause too long.");
		        	Datamasker.FDMExit(1);
				}
			}

		}
		
		//now we have to split by = - is there more than one equals sign?
		splitscount=0;
		currentdelim="=";
		// tokens holds the pieces from the last delimiter tried, which is usually the whole
		// clause. A single "=" found here is appended to the operator from the first pass: "<"
		// becomes "<=", ">" becomes ">=", and no operator becomes "=".
		for(int e=0;e<tokens.length;e++)
		{
			String subtoken=tokens[e];
		  	subtokens=subtoken.split(currentdelim);
			if(subtokens.length==2)
			{
				//we have found the best delimiter.
				comparisonoperator=comparisonoperator+currentdelim.toString();
				splitscount++;
			}
			else if(subtokens.length>2||splitscount>1)
			{
				System.out.println("Incorrectly formed 'WHERE' clause. Too many '=' symbols, or clause too long.");
				Datamasker.processErrors("Incorrectly formed 'WHERE' clause. Too many '=' symbols, or clause too long.");
				Datamasker.FDMExit(1);
			}
		}

		//check to see value placed in where clause is valid.
		if(comparisonoperator.trim().length()<1)
		{
			System.out.println("Unsupported comparison operator. Currently suported are = , "
				+" < , <= , >= , > , <>, LIKE, NOT LIKE, IN, NOT IN");
          	Datamasker.processErrors("Unsupported comparison operator. Currently suported are = ,  < , <= , >= , > , <>, LIKE, NOT LIKE, IN, NOT IN");
          	Datamasker.FDMExit(1);
		}

		

		// Splitting by the composed operator gives the column name first and the comparison value
		// last.
		finaltokens=_wheresql.split(Character.isLetter(comparisonoperator.charAt(0))?"\\b"+comparisonoperator+"\\b":comparisonoperator);
		if(finaltokens[0].length()==0)
		{
			System.out.println("Column name not supplied in 'WHERE' clause.");
          	Datamasker.processErrors("Column name not supplied in 'WHERE' clause.");
          	Datamasker.FDMExit(1);
		}
		else
		{
			columnname=finaltokens[0];
			columnname=columnname.trim();
		}

		//find the column position for the where clause column.

		for(int x=0;x<_columns.size();x++)
		{
			fixedCol temp=(fixedCol)_columns.get(x);
			String tempcolumn=temp.colname;
			//if this is a fixed file, we need to cut off the format section of the
			//column name
			int commaindex=tempcolumn.indexOf(",");
			if(commaindex>-1)
			{
				tempcolumn=tempcolumn.substring(0,commaindex);

			}

			// Matching is case-insensitive, and the first column whose name matches wins.
			if(columnname.compareToIgnoreCase(tempcolumn)==0)
			{
				columnnumber=x;
				filedefcolmatcheswhereclause=true;
				break;
			}
		}

		if(!filedefcolmatcheswhereclause)
		{
			System.out.println("Column name supplied in 'WHERE' clause is not present in table, or 'WHERE' clause badly formed.");
			Datamasker.processErrors("Column name supplied in 'WHERE' clause is not present in table, or 'WHERE' clause badly formed.");
				Datamasker.FDMExit(1);
		}

		//read any date format supplied for the column in the definition file
		fixedCol f=((fixedCol)def.columns.elementAt(columnnumber));
        // The column's definition line is parsed again to pick up a format. For FIXED files the line
        // looks like "NAME,width,format", and the format may itself contain commas. For other files
        // it looks like "NAME,format".
        int colwidth=f.colwidth;
        String col=f.line;
        String width="";
        String ignorechar="";
        String padchar="";
        boolean isfixedwidth=false;
        int pos=col.indexOf(",");
        String delim=def.delimitter;
        // The translated delimiter is only used here to detect FIXED.
        if(delim.compareToIgnoreCase("<COMMA>")==0)
        	delim=",";
        if(delim.compareToIgnoreCase("<TAB>")==0)
        	delim="\t";
        if(delim.compareToIgnoreCase("FIXED")==0)
          isfixedwidth=true;
        
        if(isfixedwidth)
        {
        	if(pos>0)
        	{
				//therefore this is a fixed format
				width=col.substring(pos+1,col.length());
				col=col.substring(0,pos);
				//now we can split. Column name, column width will be last
				//but we can have a comma in  the format column
				pos=width.indexOf(",");
				if(pos>0)
				{
					dateformat=width.substring(pos+1,width.length());

					dateformat=randfunctions.replace(dateformat,"\"", "");
					width=width.substring(0,pos);
				}
        	}
    	}
    	if(!isfixedwidth)
    	{
    		if(pos>0)
        	{
				//the format string follows the column name
				dateformat=col.substring(pos+1,col.length());
				
				dateformat=randfunctions.replace(dateformat,"\"", "");
				col=col.substring(0,pos);
        	}
    	}

    	//now we need to determine whether the comparison value
    	//is a date.

    	String finaltokenstring=finaltokens[finaltokens.length-1];
    	// For IN and NOT IN this is the bracketed list, e.g. "('A','B')".
    	finaltokenstring=finaltokenstring.trim();


		SimpleDateFormat df=null;
    	boolean dateformatneedschecking=false;
    	if(dateformat!=null)
    		dateformatneedschecking=true;

    	// Only formats longer than 7 characters are treated as dates, e.g. "yyyyMMdd" (8). A
    	// shorter format falls through to the string and number checks.
    	if(dateformatneedschecking&&dateformat.length()>7)
    	{
    		boolean isDateFormat=true;
    		String datefirstchar=dateformat.substring(0,1);
			if(datefirstchar.compareToIgnoreCase("+")==0||datefirstchar.compareToIgnoreCase("-")==0)
			{
					dateformat=dateformat.substring(1,dateformat.length());
			}

			// Normalises to SimpleDateFormat letters, so "YYYYmmDD" becomes "yyyyMMdd". Every
			// lowercase m becomes month, so a format cannot express minutes.
			dateformat=randfunctions.replace(dateformat,"Y","y" );
			dateformat=randfunctions.replace(dateformat,"m","M" );
			dateformat=randfunctions.replace(dateformat,"D","d" );
			try
			{
				df = new SimpleDateFormat(dateformat);
			}
			catch(IllegalArgumentException iae)
				{
					System.out.println("Error: Format supplied for Date in definition file incorrect.\nTry 'yyyyMMdd' or another supported date format.");
					Datamasker.processErrors("Error: Format supplied for Date in definition file incorrect.\nTry 'yyyyMMdd' or another supported date format.");
					Datamasker.FDMExit(1);
					isDateFormat=false;
				}
			if(dateformat.compareToIgnoreCase("+0")==0||dateformat.compareToIgnoreCase("-0")==0)
			{
					isDateFormat=false;
			}

    		Date testdate=null;

    		String dateteststring="";
    		
		
			try
			{
				
				// Inverted commas are dropped before parsing, so '20091224' and 20091224 both give
				// the same Date.
				dateteststring=finaltokenstring.replace("'","");
			    testdate = df.parse(dateteststring);
			}
			catch(ParseException p)
			{
				System.out.println("Error: Problem encountered when creating Date from supplied 'WHERE' clause value.\nCheck the value supplied is a valid date, and matches the format in the definition file, e.g. yyyyMMdd = 20091224.");
				Datamasker.processErrors("Error: Problem encountered when creating Date from supplied 'WHERE' clause value.\nCheck the value supplied is a valid date, and matches the format in the definition file, e.g. yyyyMMdd = 20091224.");
				Datamasker.FDMExit(1);


			}
			if(testdate!=null)
			{
				comparisonvalue=testdate;
			}
    	}
    	else if(finaltokenstring.startsWith("(")&&finaltokenstring.endsWith(")"))
		{
			//a bracketed list - strip the brackets and inverted commas.
			finaltokenstring=finaltokenstring.replace("(","");
			finaltokenstring=finaltokenstring.replace(")","");
			finaltokenstring=finaltokenstring.replace("'","");
			// Stored as a plain comma-separated string, e.g. "('A','B')" becomes "A,B".
			// getInValues splits it again at compare time.
			comparisonvalue=finaltokenstring;

		}
		else if(finaltokenstring.startsWith("'")&&finaltokenstring.endsWith("'"))
		{
			//try treating as string.
			finaltokenstring=finaltokenstring.replace("'","");
			comparisonvalue=finaltokenstring;
		}
		//if a token contains any inverted commas which haven't
		//been processed above, report an error
		else if(finaltokenstring.contains("'"))
		{
			System.out.println("'WHERE' clause contains an inverted comma. If the value in the where clause is a sequence of alphanumeric");
			System.out.println("characters (e.g. a word or sentence), it should be enclosed in inverted commas at both ends, eg WHERE VALUE = 'This'.");
			System.out.println("Either remove the inverted comma if you are comparing another data type (e.g. a number), or make sure the value is enclosed");
			System.out.println("in inverted commas.");
			Datamasker.processErrors("'WHERE' clause contains an inverted comma");
			Datamasker.FDMExit(1);
		}
		else
		{
			//try to convert to a Double - if that fails, exit.
			String errorMessage="Error: Expected numeric value in 'WHERE' clause, actual value supplied could not be converted to a number.\n"
			+" Please modify the 'WHERE' clause and try again.";
			// Any other value must be numeric. Spaces are removed first, so "1 000" becomes
			// 1000.0.
			comparisonvalue=tryParseIntoObject(finaltokenstring,  errorMessage,Double.class);
		}



	}

	/**
	 * Returns whether one field value satisfies the clause. The value is converted to the same
	 * type as comparisonvalue before comparing, and a value that cannot be converted ends the run.
	 */
	public boolean includedByWhereClause(String _element)
	{
		 // '+' is removed before any conversion, e.g. "+12" becomes "12".
		 _element=_element.replace("+","");
		 //true - the comparer passed is either equal to, before, or after the comparison
		 //false - it's not included by the where clause
		 boolean result=false;
		 Object elementobj=_element;
		//now we have to have compare the elements to the where clause
		if(comparisonvalue instanceof java.util.Date)
		{
			 dateformat=randfunctions.replace(dateformat,"Y","y" );
			 dateformat=randfunctions.replace(dateformat,"m","M" );
			 dateformat=randfunctions.replace(dateformat,"D","d" );

			SimpleDateFormat df = new SimpleDateFormat(dateformat);
			Date testdate = null;

			
			try
			{
				String dateteststring=_element.replace("'","");
				// An empty field is not parsed; it stays a String, so only <> includes the row.
				if(dateteststring.trim().length()>0)
			     testdate = df.parse(dateteststring);
			}
			catch(ParseException p)
			{
				System.out.println("Mismatched types: in the 'WHERE' clause, the type of values (Date) in the"
					+" specified column do not match the type of the specified comparison value.");
				Datamasker.processErrors("Mismatched types: in the 'WHERE' clause, the type of values (Date) in the"
					+" specified column do not match the type of the specified comparison value.");
				Datamasker.FDMExit(1);

			}
			if(testdate!=null)
			{
				elementobj=testdate;
			}


		}
		else if(comparisonvalue instanceof Double)
		{
			//need to make sure the value passed is a Double too.
			if(_element.trim().length()>0)
			{
				try
				{
					elementobj=Double.parseDouble(_element);
				}
				catch(Exception ex)
				{
					Datamasker.processOutputs("Mismatched types: in the 'WHERE' clause, the type of values (Number) in the "
					+"specified column do not match the type of the specified comparison value.");
					Datamasker.processOutputs("Value to compare:'"+_element +"'");
					Datamasker.processErrors("Mismatched types: in the 'WHERE' clause, the type of values (Number) in the "
					+"specified column do not match the type of the specified comparison value.");
					Datamasker.FDMExit(1);

				}
			}
			else
			{ //assume the value to be compared to is missing, and use a magic number.
				// -1 here is an int, so it is boxed to Integer and no Double comparison matches
				// it. An empty field gives false for <, <=, =, >= and >, and true for <>.
				elementobj = -1;
			}

		}
		else
		{
			// String values only support equality, LIKE and IN operators. Ordering operators on
			// strings end the run.
			if(comparisonoperator.compareToIgnoreCase("=")!=0
			&&comparisonoperator.compareToIgnoreCase("<>")!=0
			&&comparisonoperator.compareToIgnoreCase("LIKE")!=0
			&&comparisonoperator.compareToIgnoreCase("NOT LIKE")!=0
			&&comparisonoperator.compareToIgnoreCase("IN")!=0
			&&comparisonoperator.compareToIgnoreCase("NOT IN")!=0
			&&comparisonvalue instanceof String)
			{
				System.out.println("There is a problem with the 'WHERE' clause. You can only do '=' or '<>' operations on values of type 'String'."
					+"\nFor example, the where clause \"WHERE COLUMN_NAME <= 'Stephen'\" will cause an error,"
					+"as '<=' is not a valid operator for that type of comparison."
					+"\nUse '=' instead when comparing words and sentences.");
                Datamasker.processErrors("There is a problem with the 'WHERE' clause. You can only do '=' or '<>' operations on values of type 'String'."
                	+"\nFor example, the where clause \"WHERE COLUMN_NAME <= 'Stephen'\" will cause an error,"
					+"as '<=' is not a valid operator for that type of comparison."
					+"\nUse '=' instead when comparing words and sentences.");
				Datamasker.FDMExit(1);
			}


		}

		//now we have to perform the comparison.
		//the comparison returns whether or not the row is included.
		
		
		if(comparisonoperator.compareToIgnoreCase("<")==0)
		{
			// Operators are matched case-insensitively, so "like" takes the LIKE branch. An
			// operator matching no branch leaves the result false.
			result=checkLessThan(elementobj);
		}
		else if(comparisonoperator.compareToIgnoreCase("<=")==0)
		{
			result=checkLessThanEqual(elementobj);
		}
		else if(comparisonoperator.compareToIgnoreCase("=")==0)
		{ 
			result=checkEqual(elementobj);

		}
		else if(comparisonoperator.compareToIgnoreCase(">=")==0)
		{
			result=checkMoreThanEqual(elementobj);	

		}
		else if(comparisonoperator.compareToIgnoreCase(">")==0)
		{
			result=checkMoreThan(elementobj);	

		}
		else if(comparisonoperator.compareToIgnoreCase("<>")==0)
		{
			result=!checkEqual(elementobj);

		}
		else if(comparisonoperator.compareToIgnoreCase("LIKE")==0)
		{
			result=checkLike(elementobj);
		}
		else if(comparisonoperator.compareToIgnoreCase("NOT LIKE")==0)
		{
			result=!checkLike(elementobj);
		}
		else if(comparisonoperator.compareToIgnoreCase("IN")==0)
		{
			result=checkIn(elementobj);
		}
		else if(comparisonoperator.compareToIgnoreCase("NOT IN")==0)
		{
			result=!checkIn(elementobj);
		}



		return result;
	}

	/**
	 * The list items are trimmed, and each is compared case-insensitively with the whole field
	 * value.
	 */
	private boolean checkIn(Object element)
	{
		//actually this is a whereclause containing a csv line - I assume we are comparing strings.
		//first we have to parse into an array.
		String[] values=getInValues();

		for(int x=0;x<values.length;x++)
		{
			String val=values[x].trim();
			if(element.toString().equalsIgnoreCase(val))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns null when there is no comparison value or the line cannot be parsed. The parser
	 * splits on ',' and uses ' as the quote character.
	 */
	String[] getInValues()
	{
		if(comparisonvalue==null)
		{
			return null;
		}
		CSVParser parser = new CSVParser(',', '\'', '\0', false);
		
		try
		{
			String[] values=parser.parseLine(comparisonvalue.toString());

			return values;
		}
		catch(IOException io)
		{
			//supply debugging.
			io.printStackTrace();
		}
		return null;
	}

	/**
	 * Empty or null fields never match, even the pattern "%".
	 */
	private boolean checkLike(Object element)
	{
		//a leading % compares the last characters, a trailing % the first characters
		if(element==null)
		{
			return false;
		}

		String elem=element.toString();

		if(elem.length()<1)
		{
			return false;
		}

		if(comparisonvalue.toString().compareTo("%")==0)
		{
			//the user is telling us to include all
			return true;
		}

		boolean compareOnLastchars=false;
		boolean compareOnFirstchars=false;

		
		if(comparisonvalue.toString().substring(0,1).compareTo("%")==0)
		{
			compareOnLastchars=true;
		}

		// A trailing % makes this a prefix match, so "A%" and "AB%" both match values starting
		// with those characters.
		if(comparisonvalue.toString().length()>1 && comparisonvalue.toString().substring(comparisonvalue.toString().length()-1,
				comparisonvalue.toString().length()).compareToIgnoreCase("%")==0)
		{ //we have first characters check.
			compareOnFirstchars=true;
		}

		// Every % is removed, including inner ones, so "a%b" is compared as "ab".
		String compareval=randfunctions.replace(comparisonvalue.toString(),"%","");

		int comparelen=compareval.length();
		if(compareOnLastchars&&!compareOnFirstchars)
		{
			// Prefix, suffix and contains matches are case-sensitive. Only the exact match (no %)
			// ignores case.
			return elem.endsWith(compareval);
		}
		else if(!compareOnLastchars&&compareOnFirstchars)
		{
			return elem.startsWith(compareval);
		}
		else if(compareOnLastchars&&compareOnFirstchars)
		{
			int idx=elem.indexOf(compareval);
			return (idx>-1);
		}

		else if(!compareOnLastchars&&!compareOnFirstchars)
		{
			return (elem.compareToIgnoreCase(compareval)==0);
		}

		return false;
	}
	/**
	 * Only Double is handled. Any other outputType returns null.
	 */
	private Object tryParseIntoObject(String input,String errorMessage,Class outputType)
	{
		Object outputvalue=null;
		if(outputType==Double.class)
		{
			try
			{
				input=input.replace(" ","");
				outputvalue=Double.parseDouble(input);
			}
			catch(Exception ex)
			{
				System.out.println(errorMessage);
				System.out.println("value used for comparison "+input);
				Datamasker.FDMExit(1);
			}
		}
		return outputvalue;
	}

	/**
	 * True when the element is before or below the comparison value. Mismatched types give false,
	 * and so do the other ordering checks below.
	 */
	private boolean checkLessThan(Object element)
	{
					Date comparisonvaluedate=null;
			Date elementdate=null;
			if(comparisonvalue instanceof Date && element instanceof Date)
			{
				//then do the compare.
				comparisonvaluedate=(Date)comparisonvalue;
				elementdate=(Date)element;

				if(comparisonvaluedate.after(elementdate))
				{
					return true;
				}
			}
			else if(comparisonvalue instanceof Double && element instanceof Double)
			{
				double dubelement=(Double)element;
				double dubcomparisonvalue=(Double)comparisonvalue;
				if(dubelement<dubcomparisonvalue)
				{
					return true;
				}
			}
			return false;
	}

	private boolean checkLessThanEqual(Object element)
	{
		Date comparisonvaluedate=null;
		Date elementdate=null;
		double dubcomparisonvalue=0.0;
			if(comparisonvalue instanceof Date && element instanceof Date)
			{
				//then do the compare.
				comparisonvaluedate=(Date)comparisonvalue;
				elementdate=(Date)element;

				if(comparisonvaluedate.after(elementdate)||comparisonvaluedate.equals(elementdate))
				{
					return true;
				}

			}
			else if(comparisonvalue instanceof Double && element instanceof Double)
			{
				double dubelement=(Double)element;
				dubcomparisonvalue=(Double)comparisonvalue;
				if(dubelement<=dubcomparisonvalue)
				{
					return true;
				}
			}
			return false;
	}

	/**
	 * String equality here is case-sensitive. Double uses Double.equals, so 0.0 and -0.0 differ.
	 */
	private boolean checkEqual(Object element)
	{
		Date comparisonvaluedate=null;
			Date elementdate=null;
			
			if(comparisonvalue instanceof java.util.Date && element instanceof java.util.Date)
			{
				//then do the compare.
				comparisonvaluedate=(Date)comparisonvalue;
				elementdate=(Date)element;

				if(comparisonvaluedate.equals(elementdate))
				{
					return true;
				}

			}
			else if(comparisonvalue instanceof String && element instanceof String)
			{
				String comparisonvaluestring=(String)comparisonvalue;
				String elementstring=(String)element;

				if(comparisonvaluestring.compareTo(elementstring)==0)
				{
					return true;
				}
			}
			else if(comparisonvalue instanceof Double && element instanceof Double)
			{

				if(element.equals(comparisonvalue))
				{
					return true;
				}
			}
			return false;
	}

	private boolean checkMoreThanEqual(Object element)
	{
		Date comparisonvaluedate=null;
			Date elementdate=null;
			double dubcomparisonvalue=0.0;
			if(comparisonvalue instanceof java.util.Date && element instanceof java.util.Date)
			{
				//then do the compare.
				comparisonvaluedate=(Date)comparisonvalue;
				elementdate=(Date)element;

				if(comparisonvaluedate.before(elementdate)||comparisonvaluedate.equals(elementdate))
				{
					return true;
				}
			}
			else if(comparisonvalue instanceof Double && element instanceof Double)
			{
				double dubelement=(Double)element;
				dubcomparisonvalue=(Double)comparisonvalue;

				
				if(dubelement>=dubcomparisonvalue)
				{
					return true;
				}
			}
			return false;
	}

	private boolean checkMoreThan(Object element)
	{
		Date comparisonvaluedate=null;
			Date elementdate=null;
			
			double dubcomparisonvalue=0.0;
			if(comparisonvalue instanceof java.util.Date && element instanceof java.util.Date)
			{
				//then do the compare.
				comparisonvaluedate=(Date)comparisonvalue;
				elementdate=(Date)element;

				if(comparisonvaluedate.before(elementdate))
				{
					return true;
				}
			}
			else if(comparisonvalue instanceof Double && element instanceof Double)
			{
				double dubelement=(Double)element;
				dubcomparisonvalue=(Double)comparisonvalue;
				
				if(dubelement>dubcomparisonvalue)
				{
					return true;
				}
			}
			return false;
	}



}
