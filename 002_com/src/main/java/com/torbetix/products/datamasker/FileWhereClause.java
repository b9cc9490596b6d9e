/*
 * Parses one filter condition, such as AGE >= 18 or NAME IN ('A','B'), against a fileDef, and then
 * tests field values from that column against it. The constructor finds the operator by splitting
 * the text on each candidate symbol or keyword. It takes the column name from the left side and
 * finds its index in def.columns. It then turns the right side into a Date, a String or a Double,
 * depending on the column's date format and how the value is quoted. includedByWhereClause
 * converts each field to the same type and uses the stored operator to pick one of the check
 * methods. Malformed clauses and values that cannot be converted print a message and end the
 * process with System.exit instead of throwing.
 */
package com.torbetix.products.datamasker;

import com.opencsv.CSVParser;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class FileWhereClause {
	String tablename;
	String columnname;
	/**
	 * Index into def.columns of the first column whose name, up to any comma, matches columnname
	 * when case is ignored.
	 */
	int columnnumber;
	/**
	 * Built in two passes. The first pass gives one of <, >, <>, LIKE, NOT LIKE, IN or NOT IN, and
	 * the second appends '=' when the clause also splits on '='. So '' becomes '=', '<' becomes
	 * '<=' and '>' becomes '>='.
	 */
	String comparisonoperator;
	/**
	 * A Date when the column has a date format longer than seven characters, a String when the
	 * value is quoted or parenthesised, otherwise a Double.
	 */
	Object comparisonvalue;
	/**
	 * Holds OR, AND or WHERE in the case given; any other value exits in the constructor.
	 */
	String wheretype;
	/**
	 * Date pattern taken from the column definition line; it stays null when the line has no
	 * format part.
	 */
	String dateformat;
	
	/**
	 * Parses _wheresql, e.g. "DOB >= '20090101'", into a column, an operator and a typed value.
	 * def supplies the column list and the file delimiter.
	 */
	public FileWhereClause(fileDef def, String _tablename, String _wheresql,String _wheretype)
	{
		tablename=_tablename;
		Vector _columns = def.columns;
		if (_wheretype.compareToIgnoreCase("OR")==0||_wheretype.compareToIgnoreCase("AND")==0||_wheretype.compareToIgnoreCase("WHERE")==0)
			wheretype = _wheretype;
		else
		{
			System.out.println("Internal Error: Where clause type incorrect.");
			Datamasker.processErrors("Internal Error: Where clause type incorrect.");
			System.exit(1);
		}
		comparisonoperator="";
		// When two entries both split the clause in two, the later one wins. For 'a <> b', '<' and
		// then '>' each match, and then '<>' replaces them. In the same way, NOT LIKE replaces
		// LIKE and NOT IN replaces IN. LIKE is listed in both cases because the split is
		// case-sensitive.
		String[] delimiters = {"<",">", "<>", "LIKE", "NOT LIKE","like", "not like", "IN", "NOT IN"};
		String currentdelim = "<";
		String[] tokens=null;
		String[] subtokens=null;
		String[] finaltokens=null;
		boolean filedefcolmatcheswhereclause=false;
		int splitscount=0;
		for (int d = 0;d<delimiters.length;d++)
		{
			currentdelim= delimiters[d];
			// Keyword delimiters are wrapped in word boundaries, so a column named LIKES is not
			// split on LIKE. The symbols carry no regex meaning and are used as they are.
			tokens = _wheresql.split(Character.isLetter(currentdelim.charAt(0)) ? "\\b" + currentdelim + "\\b" : currentdelim);
			// Exactly two parts means this delimiter occurs once.
			if (tokens.length==2)
			{
				comparisonoperator=currentdelim.toString();
				splitscount++;
			}
			else if (tokens.length>2||splitscount>1)
			{

				// Keywords may split into more parts without error. A symbol that splits into more
				// than two parts aborts, and so does any symbol once more than one earlier
				// delimiter has matched. Example 'a < b > c': '<' and '>' each split in two,
				// leaving splitscount at 2. '<>' then leaves the text whole, so the run exits.
				if (currentdelim.compareToIgnoreCase("LIKE")==0||currentdelim.compareToIgnoreCase("NOT LIKE")==0 || currentdelim.compareToIgnoreCase("IN")==0||currentdelim.compareToIgnoreCase("NOT IN")==0)
				{
				
				}
				else
				{
					System.out.println("Incorrectly formed 'WHERE' clause.");
					System.out.println("Too many '>' or '<' symbols, or clause too long.");
					Datamasker.processErrors("Too many '>' or '<' symbols, or clause too long.");
					System.exit(1);					
				}
			}
		}
		// Reset so that occurrences of '=' are counted separately from the first pass.
		splitscount=0;
		currentdelim = "=";
		// tokens still holds the split on the last delimiter tried, NOT IN, so it is the whole
		// text unless the clause uses NOT IN. Example 'AGE >= 18': '>' matched in the first pass,
		// then splitting on '=' gives 'AGE >' and ' 18', so the operator becomes '>='.
		for (int e=0;e<tokens.length;e++)
		{
			String subtoken = tokens[e];
			subtokens = subtoken.split(currentdelim);
			if (subtokens.length==2)
			{
				comparisonoperator+=currentdelim.toString();
				splitscount++;
			}
			else if (subtokens.length>2||splitscount>1)
			{
				System.out.println("Incorrectly formed 'WHERE' clause. Too many '=' symbols, or clause too long.");
				Datamasker.processErrors("Incorrectly formed 'WHERE' clause. Too many '=' symbols, or clause too long.");
				System.exit(1);				
			}
		}
		// Reached when neither pass matched anything, e.g. 'AGE 18'.
		if (comparisonoperator.trim().length()<1) 
		{
			System.out.println("Unsupported comparison operator. Currently suported are = ,  < , <= , >= , > , <>, LIKE, NOT LIKE, IN, NOT IN");
			Datamasker.processErrors("Unsupported comparison operator. Currently suported are = ,  < , <= , >= , > , <>, LIKE, NOT LIKE, IN, NOT IN");
			System.exit(1);
		}
		
		// Splits on the full operator now known, so for '<=' both characters are removed. The
		// first part is the column name and the last part is the value.
		finaltokens = _wheresql.split(Character.isLetter(comparisonoperator.charAt(0)) ? "\\b" + comparisonoperator + "\\b" : comparisonoperator);
		// The first part is empty when the clause starts with the operator, as in '= 5'.
		if (finaltokens[0].length()==0)
		{
			System.out.println("Column name not supplied in 'WHERE' clause.");
			Datamasker.processErrors("Column name not supplied in 'WHERE' clause.");
			System.exit(1);
		}
		else
		{
			columnname = finaltokens[0];
			columnname = columnname.trim();
		}	
		
		// Definition names may carry a suffix after a comma, so only the text before the first
		// comma is compared, ignoring case. The first match wins.
		for (int x=0;x<_columns.size();x++)
		{
			fixedCol temp = (fixedCol) _columns.get(x);	
			String tempcolumn=  temp.colname;	
			int commaindex = tempcolumn.indexOf(",");
			if (commaindex>-1) 
			{
				tempcolumn = tempcolumn.substring(0,commaindex );
			}
			
			if(columnname.compareToIgnoreCase(tempcolumn)==0)
			{
				columnnumber=x;
				filedefcolmatcheswhereclause =true;
				break;
			}
		}
		if (filedefcolmatcheswhereclause==false)
		{
			System.out.println("Column name supplied in 'WHERE' clause is not present in table, or 'WHERE' clause badly formed.");
			Datamasker.processErrors("Column name supplied in 'WHERE' clause is not present in table, or 'WHERE' clause badly formed.");
			System.exit(1);
		}
		
		
		// The definition line of the matched column is split on commas below to find an optional
		// width and date format.
		fixedCol f = def.columns.elementAt(columnnumber);
		int colwidth = f.colwidth;
		String col = f.line;
		String width="";
		String ignorechar="";
		String padchar="";
		boolean isfixedwidth=false;	
		boolean isDateFormat=true;
		int pos = col.indexOf(",");
		String delim = def.delimitter;
		// The delimiter names map to the real characters. FIXED marks a fixed-width file, whose
		// definition lines put a width before the date format.
		if (delim.compareToIgnoreCase("<COMMA>")==0) delim=",";
		if (delim.compareToIgnoreCase("<TAB>")==0) delim="\t";
		if (delim.compareToIgnoreCase("FIXED")==0)
		{
			isfixedwidth=true;
		}	
		
		// Fixed width: 'DOB,8,yyyyMMdd' gives width '8' and dateformat 'yyyyMMdd'. When there is
		// no third part, dateformat stays null.
		if(isfixedwidth==true&&pos>0)
		{
			width=col.substring(pos+1,col.length());
			col = col.substring(0,pos);
			pos = width.indexOf(",");						
			if (pos>0)
			{
				dateformat = width.substring(pos+1,width.length());
				dateformat= randfunctions.replace(dateformat,"\"","");
				width = width.substring(0,pos);				
			}
			
		}
		
		// Delimited: everything after the first comma is the date format, e.g. 'DOB,yyyyMMdd'.
		if(isfixedwidth==false&&pos>0)
		{
			dateformat = col.substring(pos+1,col.length());
			dateformat= randfunctions.replace(dateformat,"\"","");
			col = col.substring(0,pos);					
		}
		
		
		// The last part of the split, trimmed, is the text of the comparison value.
		String finaltokenstring=finaltokens[finaltokens.length-1];
		finaltokenstring=finaltokenstring.trim();
		
		SimpleDateFormat df=null;
		boolean dateformatneedschecking=false;
		if (dateformat!= null) dateformatneedschecking=true;
		// Only a format longer than seven characters makes the value a date. 'yyyyMMdd' (eight
		// characters) qualifies, while 'ddMMyy' (six) falls through to the string and number
		// cases.
		if (dateformatneedschecking==true&&dateformat.length()>7)
		{
			String datefirstchar = dateformat.substring(0,1);
			if (datefirstchar.compareToIgnoreCase("+")==0||datefirstchar.compareToIgnoreCase("-")==0)
			{
				dateformat = dateformat.substring(1,dateformat.length());
			}
			// Y, m and D are rewritten to y, M and d, so 'YYYYmmDD' is read as 'yyyyMMdd'.
			dateformat = randfunctions.replace(dateformat,"Y","y");
			dateformat = randfunctions.replace(dateformat,"m","M");
			dateformat = randfunctions.replace(dateformat,"D","d");
			try
			{
				df = new SimpleDateFormat(dateformat);
			}
			catch(IllegalArgumentException iae)
			{
				System.out.println("Error: Format supplied for Date in definition file incorrect.\nTry 'yyyyMMdd' or another supported date format.");
				Datamasker.processErrors("Error: Format supplied for Date in definition file incorrect.\nTry 'yyyyMMdd' or another supported date format.");
				System.exit(1);
				isDateFormat=false;
			}
			
			if (dateformat.compareToIgnoreCase("+0")==0 || dateformat.compareToIgnoreCase("-0")==0)
			{
				isDateFormat=false;
			}
			
			Date testdate=null;
			try
			{
				// Single quotes are removed, so '20091224' parses. SimpleDateFormat is lenient by
				// default, so '20091332' rolls over to 1 Feb 2010 instead of failing.
				String dateteststring = finaltokenstring.replace("'","");
				testdate = df.parse(dateteststring);
			}
			catch(ParseException p)
			{
				System.out.println("Error: Problem encountered when creating Date from supplied 'WHERE' clause value.\nCheck the value supplied is a valid date, and matches the format in the definition file, e.g. yyyyMMdd = 20091224.");
				Datamasker.processErrors("Error: Problem encountered when creating Date from supplied 'WHERE' clause value.\nCheck the value supplied is a valid date, and matches the format in the definition file, e.g. yyyyMMdd = 20091224.");
				System.exit(1);
			}
			if (testdate!=null)
			{
				comparisonvalue=testdate;
			}
		}
		else if (finaltokenstring.startsWith("(")&&finaltokenstring.endsWith(")"))
		{
			// For IN lists, parentheses and all single quotes are removed: "('A','B')" becomes
			// "A,B", which getInValues later splits on commas.
			finaltokenstring=finaltokenstring.replace("(","");
			finaltokenstring=finaltokenstring.replace(")","");
			finaltokenstring=finaltokenstring.replace("'","");
			comparisonvalue=finaltokenstring;
		}
		else if (finaltokenstring.startsWith("'")&&finaltokenstring.endsWith("'"))
		{
			// Quoted text becomes a String with every single quote removed, so 'O''Brien' becomes
			// OBrien.
			finaltokenstring=finaltokenstring.replace("'","");
			comparisonvalue=finaltokenstring;
		}		
		else if (finaltokenstring.contains("'")==true)
		{
			// A single quote that does not wrap the whole value is rejected.
			System.out.println("'WHERE' clause contains an inverted comma. If the value in the where clause is a sequence of alphanumeric");
			System.out.println("characters (e.g. a word or sentence), it should be enclosed in inverted commas at both ends, eg WHERE VALUE = 'This'.");
			System.out.println("Either remove the inverted comma if you are comparing another data type (e.g. a number), or make sure the value is enclosed");
			System.out.println("in inverted commas.");
			Datamasker.processErrors("'WHERE' clause contains an inverted comma");
			System.exit(1);
		}
		else
		{
			// Anything else must be a number. Spaces are removed first, so '1 000' becomes 1000.0.
			String errorMessage = "Error: Expected numeric value in 'WHERE' clause, actual value supplied could not be converted to a number.\n Please modify the 'WHERE' clause and try again.";
			comparisonvalue = tryParseIntoObject(finaltokenstring, errorMessage, java.lang.Double.class);
		}


		
	}
	
	/**
	 * Returns whether one field value passes the clause. The field is first converted to the type
	 * of comparisonvalue. If the two types differ, checkEqual and the ordered checks return false,
	 * so <> returns true.
	 */
	public boolean includedByWhereClause(String _element)
	{
		// Every plus sign is removed, so '+12.5' compares as 12.5.
		_element = _element.replace("+", "");
		boolean result = false;
		Object elementobj =_element;
		if (comparisonvalue instanceof Date)
		{
			// Repeats the constructor's letter mapping on the stored format, and builds a new
			// formatter on every call.
			dateformat=randfunctions.replace(dateformat,"Y","y");
			dateformat=randfunctions.replace(dateformat,"m","M");
			dateformat=randfunctions.replace(dateformat,"D","d");
			SimpleDateFormat df = new SimpleDateFormat(dateformat);
			Date testdate=null;
			try
			{
				String dateteststring = _element.replace("'","");
				// An empty field is not parsed; it stays a String, so only <> includes the row.
				if (dateteststring.trim().length()>0)
					testdate = df.parse(dateteststring);
			}
			catch(ParseException p)
			{
				System.out.println("Mismatched types: in the 'WHERE' clause, the type of values (Date) in the specified column do not match the type of the specified comparison value.");
				Datamasker.processErrors("Mismatched types: in the 'WHERE' clause, the type of values (Date) in the specified column do not match the type of the specified comparison value.");
				System.exit(1);
			}			
			if (testdate!=null)
			{
				elementobj = testdate;
			}
		}
		else if (comparisonvalue instanceof Double){
			if (_element.trim().length()>0){
				try{
					// Any non-numeric text in a numeric column ends the run.
					elementobj = Double.parseDouble(_element);	
				}catch(Exception ex){
					Datamasker.processOutputs("Mismatched types: in the 'WHERE' clause, the type of values (Number) in the specified column do not match the type of the specified comparison value.");
					Datamasker.processOutputs("Value to compare:'" + _element + "'");
					Datamasker.processErrors("Mismatched types: in the 'WHERE' clause, the type of values (Number) in the specified column do not match the type of the specified comparison value.");
					System.exit(1);					
				}
							
			}else{
				// A blank numeric field becomes Integer -1, not a Double. So <, <=, =, >= and >
				// all return false for it, and <> returns true.
				elementobj = -1;
			}
		}
		else if (comparisonoperator.compareToIgnoreCase("=")!=0 && comparisonoperator.compareToIgnoreCase("<>")!=0
					&& comparisonoperator.compareToIgnoreCase("LIKE")!=0 && comparisonoperator.compareToIgnoreCase("NOT LIKE")!=0
					&& comparisonoperator.compareToIgnoreCase("IN")!=0 && comparisonoperator.compareToIgnoreCase("NOT IN")!=0
					&& comparisonvalue instanceof String)
		{
			// Ordered operators on a String value are rejected here, when the first field is
			// tested, not in the constructor.
			System.out.println("There is a problem with the 'WHERE' clause. You can only do '=' or '<>' operations on values of type 'String'.\nFor example, the where clause \"WHERE COLUMN_NAME <= 'Quentin'\" will cause an error,as '<=' is not a valid operator for that type of comparison.\nUse '=' instead when comparing words and sentences.");
			Datamasker.processErrors("There is a problem with the 'WHERE' clause. You can only do '=' or '<>' operations on values of type 'String'.\nFor example, the where clause \"WHERE COLUMN_NAME <= 'Quentin'\" will cause an error,as '<=' is not a valid operator for that type of comparison.\nUse '=' instead when comparing words and sentences.");
			System.exit(1);
		}
		// Operators are matched ignoring case, so 'like' reaches checkLike. An operator that
		// matches no branch leaves result false.
		if (comparisonoperator.compareToIgnoreCase("<")==0)
		{
			result = checkLessThan(elementobj);	
		}
		else if (comparisonoperator.compareToIgnoreCase("<=")==0)
		{
			result = checkLessThanEqual(elementobj);	
		}
		else if (comparisonoperator.compareToIgnoreCase("=")==0)
		{
			result = checkEqual(elementobj);
		}
		else if (comparisonoperator.compareToIgnoreCase(">=")==0)
		{
			result = checkMoreThanEqual(elementobj);
		}
		else if (comparisonoperator.compareToIgnoreCase(">")==0)
		{
			result = checkMoreThan(elementobj);	
		}
		else if (comparisonoperator.compareToIgnoreCase("<>")==0)
		{
			result = !checkEqual(elementobj);
		}	
		else if (comparisonoperator.compareToIgnoreCase("LIKE")==0)
		{
			result = checkLike(elementobj);
		}
		else if (comparisonoperator.compareToIgnoreCase("NOT LIKE")==0)
		{
			result = !checkLike(elementobj);
		}
		else if (comparisonoperator.compareToIgnoreCase("IN")==0)
		{
			result = checkIn(elementobj);
		}
		else if (comparisonoperator.compareToIgnoreCase("NOT IN")==0)
		{
			result = !checkIn(elementobj);
		}
		return result;
	}

	/**
	 * Compares the element's text with each trimmed list entry, ignoring case. A Double element
	 * compares as text such as '5.0'.
	 */
	private boolean checkIn(Object element)
	{
		String []values= getInValues();
		for(int x=0; x<values.length; x++){
			String val = values[x].trim();
			if (element.toString().equalsIgnoreCase(val)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Splits comparisonvalue on commas, with single quote as the quote character and the null
	 * character as escape, so "A,'B,C'" gives A and B,C. Returns null when there is no value or
	 * when parsing throws IOException.
	 */
	String[] getInValues(){
		if (this.comparisonvalue==null){
			return null;
		}
		 CSVParser parser = new CSVParser(',','\'','\0',false);
	    try {
			String[] values =parser.parseLine(this.comparisonvalue.toString());
			return values;
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return null;
	}
	private boolean checkLike(Object element)
	{
		//like - supports % (any number of chars) at start of string and at end
		//'1234567890'
		//LIKE '%123%'
		//LIKE '%890'
		//like '123%'
		if (element==null){
			return false;
		}
		String elem= element.toString();
		//if element is zero length, like is false
		if (elem.length()<1){
			return false;
		}
		
		
		// if comparison value is %, like is true
		if (this.comparisonvalue.toString().compareTo("%")==0){
			return true;
		}
		
		//does comparison value start with %
		boolean compareOnLastchars=false;
		boolean compareOnFirstchars=false;
		if (this.comparisonvalue.toString().substring(0,1).compareTo("%")==0){
			compareOnLastchars=true;
		}
		//does comparison value end with %
		if (this.comparisonvalue.toString().length()>1){			
			// Checked only when the value is longer than one character.
			if 	(this.comparisonvalue.toString().substring(this.comparisonvalue.toString().length()-1,this.comparisonvalue.toString().length()).compareToIgnoreCase("%")==0){
				compareOnFirstchars=true;
			}
		}
		//for start, compare the first chars of elem with the comparison value without %
		//for end, compare the last chars of elem
		//for start and end - find substring with % trimmed off
		String compareval= randfunctions.replace(this.comparisonvalue.toString(),"%","");
		int comparelen=compareval.length();
		// The suffix, prefix and contains tests are case-sensitive; only the no-wildcard case
		// ignores case. Example: '1234567890' LIKE '%890' tests endsWith('890') and returns true.
		if (compareOnLastchars==true && compareOnFirstchars==false){
			//check if the end of the string is equal
			return elem.endsWith(compareval);
		}else if (compareOnLastchars==false && compareOnFirstchars==true){
			//check if the start of the string is equal
			return elem.startsWith(compareval);
		}else if (compareOnLastchars==true && compareOnFirstchars==true){
			//get index of substring
			return elem.indexOf(compareval)>-1;
		}else if (compareOnLastchars==false && compareOnFirstchars==false){
			//just check for equal
			return elem.compareToIgnoreCase(compareval)==0;
		}
		
		return false;
	}
	
	/**
	 * Only Double is handled; any other outputType returns null. Spaces are removed before
	 * parsing, and a failure prints the message and the cleaned input, then exits.
	 */
	private Object tryParseIntoObject(String input,String errorMessage, Class outputType)
	{
		Object outputvalue=null;
		if (outputType == Double.class)
		{
			try
			{
				input = input.replace(" ","");
				outputvalue = Double.parseDouble(input);
			}
			catch(Exception ex)
			{
				System.out.println(errorMessage);
				System.out.println("value used for comparison " + input);
				System.exit(1);
			}
		}		
		return outputvalue;
	}
	
	/**
	 * comparisonvalue.after(element) means the field is earlier, so this tests element <
	 * comparisonvalue. Mixed or other types return false.
	 */
	private boolean checkLessThan(Object element )
	{
		if (comparisonvalue instanceof Date && element instanceof Date)
		{
			Date comparisonvaluedate = (Date) comparisonvalue;
			Date elementdate = (Date) element;
			if (comparisonvaluedate.after(elementdate))
			{
				return true;
			}				
		}		
		else if (comparisonvalue instanceof java.lang.Double && element instanceof java.lang.Double)
		{
			double dubelement = (Double) element;
			double dubcomparisonvalue = (Double) comparisonvalue;
			if (dubelement < dubcomparisonvalue) return true;
		}
		return false;
	}

	/**
	 * Same as checkLessThan, but also true when the two are equal.
	 */
	private boolean checkLessThanEqual(Object element )
	{
		if (comparisonvalue instanceof Date && element instanceof Date)
		{
			Date comparisonvaluedate = (Date) comparisonvalue;
			Date elementdate = (Date) element;
			if (comparisonvaluedate.after(elementdate)||comparisonvaluedate.equals(elementdate))
			{
				return true;
			}				
		}		
		else if (comparisonvalue instanceof java.lang.Double && element instanceof java.lang.Double)
		{
			double dubelement = (Double) element;
			double dubcomparisonvalue = (Double) comparisonvalue;
			if (dubelement <= dubcomparisonvalue) return true;
		}		
		return false;
	}
	
	/**
	 * Strings compare case-sensitively here, unlike checkIn and checkLike's no-wildcard case.
	 * Double.equals treats -0.0 and 0.0 as different, so a field '-0' is not equal to a value of
	 * 0.
	 */
	private boolean checkEqual(Object element )
	{
		if (comparisonvalue instanceof Date && element instanceof Date)
		{
			Date comparisonvaluedate = (Date) comparisonvalue;
			Date elementdate = (Date) element;
			if (comparisonvaluedate.equals(elementdate))
			{
				return true;
			}				
		}
		else if (comparisonvalue instanceof String && element instanceof String)
		{
			String comparisonvaluestring = (String) comparisonvalue;
			String elementstring = (String) element;
			if (comparisonvaluestring.compareTo(elementstring)==0)
			{
				return true;
			}	
		}
		else if (comparisonvalue instanceof Double && element instanceof Double)
		{
			if (element.equals(comparisonvalue))
			{
				return true;
			}	
		}
		return false;
	}
	
	/**
	 * comparisonvalue.before(element) means the field is later, so this tests element >=
	 * comparisonvalue.
	 */
	private boolean checkMoreThanEqual(Object element)
	{
		if (comparisonvalue instanceof Date && element instanceof Date)
		{
			Date comparisonvaluedate = (Date) comparisonvalue;
			Date elementdate = (Date) element;
			if (comparisonvaluedate.before(elementdate)||comparisonvaluedate.equals(elementdate))
			{
				return true;
			}				
		}		
		else if (comparisonvalue instanceof java.lang.Double && element instanceof java.lang.Double)
		{
			double dubelement = (Double) element;
			double dubcomparisonvalue = (Double) comparisonvalue;
			if (dubelement >= dubcomparisonvalue) return true;
		}
		return false;
	}
	
	/**
	 * True only when the field is strictly later or larger; mixed types return false.
	 */
	private boolean checkMoreThan(Object element)
	{
		if (comparisonvalue instanceof Date && element instanceof Date)
		{
			Date comparisonvaluedate = (Date) comparisonvalue;
			Date elementdate = (Date) element;
			if (comparisonvaluedate.before(elementdate))
			{
				return true;
			}				
		}
		else if (comparisonvalue instanceof java.lang.Double && element instanceof java.lang.Double)
		{

			double dubelement = (Double) element;		
			double dubcomparisonvalue = (Double) comparisonvalue;	
			
			if (dubelement > dubcomparisonvalue) {
				return true;
			}
			
		}
		return false;
	}
		
}
