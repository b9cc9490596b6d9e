/*
 * Helpers that replace US social security numbers with hash-derived or sequential ones, and that
 * shift dates by a fixed or random number of days, years, hours, minutes or seconds. The date
 * helpers come in overloads for Oracle TIMESTAMP, java.sql.Date, Timestamp and formatted strings.
 * String dates are parsed with a SimpleDateFormat built from the caller's layout, such as YYYYMMDD
 * or CYYMMDD, then shifted with a Calendar and formatted back in the same layout. All random
 * values come from the one static generator. A non-integer parameter, or a range that
 * genRandomInteger rejects, is reported through Datamasker's output and error channels and ends
 * the JVM with System.exit(1). Bad date data ends the run, yields Datamasker.badDateString, or is
 * returned unchanged, depending on the method.
 */
package com.torbetix.products.datamasker;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;
import oracle.sql.TIMESTAMP;

/**
 * Every member except getFirstNames is static, so callers use the class without an instance, and
 * the shared generator puts all their random results on one stream.
 */
public class randfunctions {
   /**
    * Shared by every random draw in the class, including the instance method getFirstNames. It is
    * created without a seed, so masked values differ from run to run, and calls from several
    * threads share its state.
    */
   static   Random generator = new Random();
/**
 * Generate SSN in Numeric Format. From the supplied SSN generate a hash value using hashcode()
 * and build a 9 digit value from it. Remap 666 first three digits to 665.
 * First 3 digits above 899 are forced to 899; a leading 0 is set to 1.
 */
   static String getNUMERICHASHUSSSN(String ssn)
   {

  // A null SSN comes back as null. Dashes are dropped and blanks trimmed before hashing, so
  // 123-45-6789 and 123456789 give the same result.
  if ( ssn == null ) { return ssn; }
	    
  ssn = ssn.replace("-","");
  String val = "";
  ssn = ssn.trim();

  // The result of String.hashCode is fixed by the Java specification, so the same input maps to
  // the same masked SSN on every run and machine.
  int hashValue = ssn.hashCode();
  hashValue = Math.abs(hashValue) ;

  
  val = Integer.toString(hashValue);

  
  int len=val.length();
 
  // hashValue has at most 10 digits. A shorter one is left-padded with 1s up to nine digits, so
  // 12345 becomes 111112345.
  if ( len < 9 )  {
     for (int padIndex = len; padIndex < 9; padIndex = padIndex+1)
     {
      val = "1" + val;
     }   
  
   }
    
  // A 10-digit value keeps its last nine digits, so 2147483647 becomes 147483647. len still equals
  // the current length here, because padding only happens when len is under 9.
  if ( val.length() > 9 )
  { 
  
  val = val.substring(len-9,len);
  }
  
  
  // Only a cut-down 10-digit value can start with 0 at this point, since padding adds 1s; that
  // leading 0 becomes 1.
  if (val.substring(0,1).compareToIgnoreCase("0") == 0 )
    { val = "1" + val.substring(1,(val.length()));}

  // firstThree is read before the 666 rewrite. The later test for values above 899 still works on
  // it, because 666 is not above 899.
  String firstThree = val.substring(0,3); 

  if (firstThree.compareToIgnoreCase("666")  == 0 )
    {val = "665" + val.substring(3,(val.length()));}
  
  
  
  // Prefixes from 900 to 999 are clamped to 899, so 912345678 becomes 899345678.
  if ((Integer.valueOf(firstThree)).intValue() > 899)
    { val = "899" + val.substring(3,(val.length()));  }
  
   
   return val;
  }

   /**
    * Returns what getSEQNUMBER gives for the sequence name USSSN, starting from startnumber.
    * startnumber defaults to 100010001 when it is null or empty.
    */
   static String getUniqueSSN (String startnumber,String format)
   {
   
	String num = null;
	
	if ( format == null ) { format = "";    }
	if ( startnumber == null ) { startnumber = "100010001"; }
	if (startnumber.length() < 1) { startnumber = "100010001"; }	

   
      num = getSEQNUMBER(startnumber,"USSSN");
      
    if ( format.length() > 0  ) 
    {}
   
	return num;
	
   }
//////////////////////////////////////////////////////////////////////////
    static String Trim(String origvalue) 
    {
     // Null is passed through instead of throwing.
     if (origvalue == null) { return origvalue; }
     return origvalue.trim();
    }
    
/**
 * Hashes a formatted or plain 9-digit SSN but keeps its separators, so 123-45-6789 comes back as
 * another ddd-dd-dddd string. Values under nine characters come back trimmed but otherwise
 * unchanged, as do values whose digit count is not exactly nine.
 */
static String getUSHASHSSN (String ssn) 
   {
          
  if ( ssn == null ) { return ssn; }
    
  ssn = ssn.trim();
  if ( ssn.length() < 9 ) { return ssn; }	
	
  String val = "";
					
  String strdigitsOnly = "";
  
  // Separators are remembered by position and put back after hashing
  Vector<nondigits> nons = new Vector<nondigits>(); 
  char c;
  for (int v = 0; v < ssn.length(); v++) 
	       {
	       c = ssn.charAt(v);
	       // In ASCII, '/' and ':' sit just outside '0' and '9', so this test accepts exactly the
	       // ten digit characters. Anything else, including a space, is recorded together with its
	       // index.
	       if ( c > '/' && c < ':' )
	               { 
		      strdigitsOnly = strdigitsOnly + c;
             	       }
	       else
	       {
		      nondigits nd = new nondigits(v,c);
		      nons.addElement(nd);
	       }
	 }
  

  
  // Exactly nine digits are required, so a 10-digit value, or a 9-character value that holds a
  // dash, is returned as given.
  if (strdigitsOnly.length() != 9 ) {
				     return ssn;
                                    }
  
  
  
 
  // The nine digits are hashed as one long. The decimal form of the result must have at least nine
  // characters for the substring below, and only its first nine are kept.
  long hashed = getHash(Long.valueOf(strdigitsOnly).longValue());
  
  
  val = Long.toString(hashed); 
  
  val = val.substring(0,9); 
    
  // The hashed digits are split into area (3), group (2) and serial (4), matching the SSN layout,
  // and each part gets its own leading-zero fix.
  String PART1 = val.substring(0,3);
  String PART2 = val.substring(3,5);
  String PART3 = val.substring(5,9);
  
  
  // A leading 0 in any part becomes 1, so a group of 07 becomes 17 and no part starts with zero.
  if (PART1.substring(0,1).compareTo("0") == 0 )
     {PART1 = "1" + PART1.substring(1,3);}

  if (PART2.substring(0,1).compareTo("0") == 0 )
     {PART2 = "1" + PART2.substring(1,2);}

  if (PART3.substring(0,1).compareTo("0") == 0 )
     {PART3 = "1" + PART3.substring(1,4);}
 
  // Unlike getNUMERICHASHUSSSN, an area above 899 is replaced with the fixed value 123 rather than
  // clamped to 899. The 666 check then runs on the final area.
  if ((Integer.valueOf(PART1)).intValue() > 899)
     { PART1 = "123";}
 							 
  if (PART1.compareToIgnoreCase("666")  == 0 )
     {PART1 = "665";}
  
  val = PART1 + PART2 + PART3;

  // Separators go back in ascending index order, so each index refers to the string as rebuilt so
  // far. For 123-45-6789 the dash at index 3 goes in first, then the dash at index 7.
  for (int n = 0; n < nons.size(); n++)
  {
      
      nondigits nd = nons.elementAt(n);
      val = addCharatIndex(val,nd.pos,nd.token);
  }
  
 
  return val;
  }
////////////////////////////////////////////////////////////////////////////////
static String getUSHASHSSN4 (String ssn) 
{
       
 // Replaces only the last four SSN digits with the first four digits of a hash of those digits,
 // keeping the area and group. Null passes through, and a value shorter than nine characters comes
 // back trimmed.
 if ( ssn == null ) { return ssn; }
 
 ssn = ssn.trim();
 if ( ssn.length() < 9 ) { return ssn; }	
	
 String val = "";
 
 // An 11-character value is treated as dashed and rebuilt with dashes from its digits. For
 // 123-45-6789, 6789 is hashed and the result is 123-45- followed by four hash digits.
 if (ssn.length() == 11)
 {
  String strdigitsOnly = ssn.replaceAll("[^\\d]",""); 
  val =  strdigitsOnly.substring(0,9);
  // The serial is the last four of the first nine digits. Integer.valueOf needs those characters
  // to be digits, and the hash's decimal form needs at least four characters for substring(0,4).
  val = val.substring(val.length()-4,val.length());
  int hashed = getHash(Integer.valueOf(val).intValue());

	val = strdigitsOnly.substring(0,3) + "-" + strdigitsOnly.substring(3,5) 
      + "-" + Integer.toString(hashed).substring(0,4) ;
 }
 else
 {      
  // Any other length of nine or more is treated as undashed. Characters 5 to 8 are hashed and the
  // first five characters are kept, and anything past the ninth character is dropped. So 123456789
  // gives 12345 plus four hash digits.
  val =  ssn.substring(0,9);
  val = val.substring(val.length()-4,val.length());
  int hashed = getHash(Integer.valueOf(val).intValue());
  
  val = ssn.substring(0,5)   
       + Integer.toString(hashed).substring(0,4) ;
 }
 return val;
  }

////////////////////////////////////////////////////////////////////////////////////
    String getFirstNames(Vector firstnames,int num)
 {
     // Picks an index from 0 to num-1. num must be positive and no larger than the vector's size,
     // or nextInt or elementAt throws.
     int number = generator.nextInt(num);
     String name = firstnames.elementAt(number).toString();
  return(name);
 }
/////////////////////////////////////////////////////////////////////
    static Timestamp ADDDAYS (TIMESTAMP oldval, String days,TIMESTAMP parm2)
/////////////////////////////////////////////////////////////////////
{
        // Shifts an Oracle TIMESTAMP by a whole number of days given as text and returns a
        // java.sql.Timestamp. A null input gives null.
        if (oldval == null) { return null; }
  
        Date date = null; 
        
        
        
        try{
               date = oldval.dateValue(); 
           }
        catch(SQLException e) { }
       
         
        Integer Days = null;
       
       try{
             // days must be a plain integer, and it may be negative, so -7 moves the value a week
             // earlier. Anything else prints message m0157 to both channels and exits with status
             // 1.
             Days = new Integer(days);
          }
       catch(NumberFormatException n)
       {
		    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADD"));
	     	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADD"));
        	System.exit(1);
       }
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to DAY_OF_MONTH rolls over month and year boundaries, so 30 January plus 5 days
        // is 4 February.
        calendar.add(Calendar.DAY_OF_MONTH,Days.intValue());
        date = calendar.getTime();
        
        Timestamp val = new Timestamp(date.getTime());
        
        return val;
}
///////////////////////////////////////////////////////////////////////////////////////
    static java.sql.Date ADDDAYS (java.sql.Date oldval, String days,java.sql.Date parm2)
////////////////////////////////////////////////////////////////////////////////////////
{
        // java.sql.Date overload of the same day shift; null passes through unchanged.
        if (oldval == null) { return oldval; }
         
        Date date = new Date(oldval.getTime());
        
        Integer Days = null;
       
       try{
             Days = new Integer(days);
          }
       catch(NumberFormatException n)
       {
		 	Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADD"));
	     	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADD"));
        	System.exit(1);
       }
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH,Days.intValue());
        date = calendar.getTime();
        
        // The result is a new java.sql.Date built from the shifted millisecond time, so oldval
        // itself is not modified.
        java.sql.Date val = new java.sql.Date(date.getTime());
        
        return val;
}
//////////////////////////////////////////////////////////////////////
    static Timestamp ADDDAYS (Timestamp oldval, String days,Timestamp parm2)
//////////////////////////////////////////////////////////////////////
{
        // Timestamp overload. The result is rebuilt from milliseconds, so any sub-millisecond
        // nanos of oldval are not carried over.
        if (oldval == null) { return oldval; }
  
        Date date = new Date(oldval.getTime());
        
        Integer Days = null;
       
       try{
             Days = new Integer(days);
          }
       catch(NumberFormatException n)
       {
	        Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADD"));
	     	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADD"));
        	System.exit(1);
       }
    
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH,Days.intValue());
        date = calendar.getTime();
        
        Timestamp val = new Timestamp(date.getTime());
        
        return val;
}
///////////////////////////////////////////////////////////////////
    static String ADDDAYS (String dateformat, 
   		      String oldval, String days,String coltype,String parm2)
///////////////////////////////////////////////////////////////////
{
        // Parses oldval with dateformat, shifts it by days and formats it back in the same layout.
        // Null returns null and an empty string returns unchanged.
        if (oldval == null) { return null; }
        
        if (oldval.length() < 1) { return oldval; }
       
        String val = "";
       
       boolean isCenturyFormat = false; 
       String century = "";
       
        // In CYYMMDD, one century digit comes before a two-digit year. The digits 0, 1 and 2
        // become 18, 19 and 20, and the value is then handled as YYYYMMDD, so 1200115 becomes
        // 19200115. A value that is not exactly seven characters comes back unchanged. Any other C
        // digit leaves a seven-character value, which fails the length check below.
        if (dateformat.compareToIgnoreCase("CYYMMDD") == 0)
        {
            if (oldval.length() != 7 ) { return oldval; }
            century = oldval.substring(0,1);
            isCenturyFormat = true;
            
  
                          if (century.compareTo("0") == 0 )
                          {
                             oldval = oldval.substring(1,(oldval.length()));
                             oldval = "18" + oldval;
                          }

                        if (century.compareTo("1") == 0 )
                        {
                              oldval = oldval.substring(1,(oldval.length()));
                              oldval = "19" + oldval;
                        } 
                      
                        if (century.compareTo("2") == 0 )
                        {
                        
                              oldval = oldval.substring(1,(oldval.length()));
                              oldval = "20" + oldval;
                        } 
           dateformat = "YYYYMMDD"; 
        }
        
        
        
        // Maps the caller's pattern letters onto SimpleDateFormat letters: y for year, d for day
        // and H for the 24-hour clock. Lowercase m first becomes month M, then an M that follows a
        // colon is turned back into minutes. So YYYY-MM-DD hh:MM:SS ends as yyyy-MM-dd HH:mm:ss.
        dateformat = randfunctions.replace(dateformat,"Y","y");
        dateformat = randfunctions.replace(dateformat,"m","M");
        dateformat = randfunctions.replace(dateformat,"D","d");
        dateformat = randfunctions.replace(dateformat,"h","H");
        dateformat = randfunctions.replace(dateformat,":MM",":mm");
        dateformat = randfunctions.replace(dateformat,":SS",":ss");
       
       
       
       // In a SimpleDateFormat pattern, quotes only mark literal text and never appear in the
       // data. They are removed before the pattern length is used as the expected value length, so
       // yyyyMMdd'T'HH gives 11.
       String formatToTest = randfunctions.replace(dateformat,"'","");
       int formatlen = formatToTest.length(); 
       
       // A value shorter than the pattern is bad data. Datamasker.badDateString is returned when
       // it is non-empty; otherwise the value and format are printed and the run ends.
       if ( oldval.length() < formatlen ) 
        {
           if (Datamasker.badDateString.length() > 0 ) {return Datamasker.badDateString; };
	        
	     	Datamasker.processOutputs("Bad Date value for date format");
	    	Datamasker.processOutputs("Value:" + oldval);
	    	Datamasker.processOutputs("Date Format:" + dateformat);
	    	
	    	System.exit(1);
	        
	                                                            }
                
        // A longer value is cut to the pattern length and then trimmed, so trailing time parts or
        // padding beyond the pattern are ignored and do not appear in the result.
        oldval = oldval.substring(0,formatlen);
        
        oldval = oldval.trim();
     
        
        
        // days is parsed after the length check, so when badDateString is set, a short value
        // returns before the parameter is validated.
        Integer Days = null;
       
       try{
             Days = new Integer(days);
          }
       catch(NumberFormatException n)
       {
 		    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADDDAYS"));
	     	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADDDAYS"));
        	System.exit(1);
       }
        
        Date date = null;
        // The same formatter parses and later formats, so the result has exactly the layout of the
        // converted pattern. SimpleDateFormat is lenient by default, so an out-of-range field such
        // as month 13 rolls over instead of failing.
        SimpleDateFormat dateFormatter = new SimpleDateFormat (dateformat);
        int hashValue = 0;
        try{
        date = dateFormatter.parse(oldval);
            }
         catch (ParseException parseEx)
          {
		    
	    	// A parse failure follows the same rule as a short value: badDateString when it is
	    	// set, otherwise message m0154 with the value and format, and then exit.
	    	if (Datamasker.badDateString.length() > 0 ) {return Datamasker.badDateString; };
	        
	    	Datamasker.processOutputs(Datamasker.formatMessage("m0154-DateParseErr","ADD"));
	    	Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",oldval));
	    	Datamasker.processOutputs("Dateformat : " + dateformat);
	    	System.out.println(parseEx.getMessage());
        
	    	Datamasker.processErrors(Datamasker.formatMessage("m0154-DateParseErr","ADDDAYS"));
       
	        
                   
                     
                    System.exit(1);
         }
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH,Days.intValue());
        date = calendar.getTime();
        
        val = dateFormatter.format(date);
        
        // For example, 1991231 plus 1 day is read as 19991231, becomes 20000101, and is returned
        // as 2000101.
        if ( isCenturyFormat )
        {
           // Drops the first two year digits and puts the century digit of the computed year in
           // front, so a result that crosses into another century gets that century's C digit.
           century = Integer.toString(Integer.parseInt(val.substring(0,2)) - 18);
           val = val.substring(2,val.length());
           
           val = century + val;
        }
        
        return val;
}

   static java.sql.Date ADDRANDOMDAYS (java.sql.Date oldval,
             		       String min,String max) 
 {
     // Shifts a java.sql.Date by a random whole number of days drawn by genRandomInteger from min
     // and max; null passes through.
     if (oldval == null) { return oldval; }
     
     // A + in max is removed before parsing, so a range written as -30 and +30 is accepted.
     max = randfunctions.replace(max,"+",""); 
     
     Date date = new Date(oldval.getTime());
    
    
    Integer Min = null;   
    Integer Max = null;
    try{
             Min = new Integer(min);
          }
     catch(NumberFormatException n)
       {
	     	Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADDRANDOMDAYS"));
	     	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADDRANDOMDAYS"));
        	System.exit(1);
       }
    
    try{
             Max = new Integer(max);
          }
     catch(NumberFormatException n)
       {
	     	Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm2","ADDRANDOMDAYS"));
	     	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm2","ADDRANDOMDAYS"));
        	System.exit(1);
       }
    
    int hashValue = 0;
   
    try{
    // The offset is drawn from the shared generator. An IllegalArgumentException from
    // genRandomInteger is reported with message m0270 naming parm1 and parm2, and the run ends.
    hashValue = genRandomInteger(Min.intValue(),Max.intValue(),generator);
        }
        
     catch(IllegalArgumentException il)
      {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY","parm1","parm2","ADDRANDOMDAYS"));       	   
	   	Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY","parm1","parm2","ADDRANDOMDAYS"));   
       	System.exit(1);
      }
     
     Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A negative draw moves the date earlier, and month and year boundaries roll over.
        calendar.add(Calendar.DAY_OF_MONTH,hashValue);
        date = calendar.getTime();
        
        java.sql.Date val = new java.sql.Date(date.getTime());
        
        return val;
 }
 
 static Timestamp ADDRANDOMDAYS(Timestamp oldval,
             		       String min,String max) 
////////////////////////////////////////////////////////////////
 {
     // Timestamp overload of the random day shift. The time of day is carried through, and null
     // returns null.
     if (oldval == null) { return null; }
     
     max = randfunctions.replace(max,"+",""); 
     
     Date date = new Date(oldval.getTime());
    
    
    Integer Min = null;   
    Integer Max = null;
    try{
             Min = new Integer(min);
          }
     catch(NumberFormatException n)
       {
 		    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADDRANDOMDAYS"));
	     	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADDRANDOMDAYS"));
        	System.exit(1);
       }
    
    try{
             Max = new Integer(max);
          }
     catch(NumberFormatException n)
       {
		    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm2","ADDRANDOMDAYS"));
	     	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm2","ADDRANDOMDAYS"));
        	System.exit(1);
       }
    
    int hashValue = 0;
    try{
     hashValue = genRandomInteger(Min.intValue(),Max.intValue(),generator);
        }
 
     catch(IllegalArgumentException il)
      {
	   	Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY","parm1","parm2","ADDRANDOMDAYS"));       	   
	   	Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY","parm1","parm2","ADDRANDOMDAYS"));   
	   	System.exit(1);
      }
 
        
     Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH,hashValue);
        date = calendar.getTime();
        
        Timestamp val = new Timestamp(date.getTime());
        
        return val;
 }
///////////////////////////////////////////////////////////////////////
static Date getDateforAddRandomHHMMSS (Date inputdate,
		                               String min,String max,
		                               String function)
///////////////////////////////////////////////////////////////////////
{

    // Shifts inputdate by a random amount whose unit is chosen by the function name, and that name
    // also appears in every error message. min and max are validated, and the offset drawn, before
    // the unit is chosen.
    Integer Min = null;   
    Integer Max = null;
    try{
        Min = new Integer(min);
        }
     catch(NumberFormatException n)
       {
	     	Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
	     	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
        	System.exit(1);
       }
    
    try{
             Max = new Integer(max);
          }
     catch(NumberFormatException n)
       {
	     	Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
	     	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
        	System.exit(1);
       }
    
    int hashValue = 0;
    try{
     hashValue = genRandomInteger(Min.intValue(),Max.intValue(),generator);
        }
     catch(IllegalArgumentException il)
      {
	   	Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY","parm1","parm2",function));       	   
	   	Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY","parm1","parm2",function));  
	       	System.exit(1);
      }
    
	
     Calendar calendar = Calendar.getInstance();
     calendar.setTime(inputdate);
     
     // Names are matched ignoring case. Any name other than the three listed still draws the
     // random value but returns the date unshifted. Calendar.HOUR used with add shifts by whole
     // hours.
     if ( function.compareToIgnoreCase ("ADDRANDOMSECONDS") == 0 )
        { calendar.add(Calendar.SECOND,hashValue); }
     else if ( function.compareToIgnoreCase ("ADDRANDOMMINUTES") == 0 )
        { calendar.add(Calendar.MINUTE,hashValue); }
     else if ( function.compareToIgnoreCase ("ADDRANDOMHOURS") == 0 )
         { calendar.add(Calendar.HOUR,hashValue); } 
     
     // The Calendar holds its own copy of the time, and getTime returns a new Date.
     inputdate = calendar.getTime();
        
    
	
	return inputdate;
	
	
}

   static String ADDRANDOMYEARS (String dateformat, 
   		      String oldval, String min,
   		               String max,String coltype,String function,
   		               String table,String column
   		      )
///////////////////////////////////////////////////////////////////
{

     // Moves a formatted date by a random number of years. Unlike ADDDAYS, bad date data does not
     // end the run. It is logged when Datamasker.diags is positive, and badDateString is returned
     // when that is non-empty; otherwise the original value is returned.
     if (oldval == null) { return null; }
     
     // invalid keeps the untouched input, because oldval is rewritten for CYYMMDD and cut down
     // before parsing.
     String invalid = oldval;
 
     
     boolean isCenturyFormat = false; 
     String century = "";
       
        // Same CYYMMDD to YYYYMMDD expansion as in the string ADDDAYS.
        if (dateformat.compareToIgnoreCase("CYYMMDD") == 0)
        {
            if (oldval.length() != 7 ) { return oldval; }
            century = oldval.substring(0,1);
            isCenturyFormat = true;
            
  
                          if (century.compareTo("0") == 0 )
                          {
                             oldval = oldval.substring(1,(oldval.length()));
                             oldval = "18" + oldval;
                          }

                        if (century.compareTo("1") == 0 )
                        {
                              oldval = oldval.substring(1,(oldval.length()));
                              oldval = "19" + oldval;
                        } 
                      
                        if (century.compareTo("2") == 0 )
                        {
                        
                              oldval = oldval.substring(1,(oldval.length()));
                              oldval = "20" + oldval;
                        } 
           dateformat = "YYYYMMDD"; 
        }
    
    
    
    dateformat = randfunctions.replace(dateformat,"Y","y");
    dateformat = randfunctions.replace(dateformat,"m","M");
    dateformat = randfunctions.replace(dateformat,"D","d");
    dateformat = randfunctions.replace(dateformat,"h","H");
    dateformat = randfunctions.replace(dateformat,":MM",":mm");
    dateformat = randfunctions.replace(dateformat,":SS",":ss");
          
    String formatToTest = randfunctions.replace(dateformat,"'","");
    int formatlen = formatToTest.length(); 
                
   
   
   
   // Here a value shorter than the pattern is caught by the substring exception instead of a
   // length test.
   try {
         oldval = oldval.substring(0,formatlen);
       } 
  catch (StringIndexOutOfBoundsException ex)
      {
                     
             if (Datamasker.diags > 0 )
                       {
                       Datamasker.logInvalidData("Table " +  
                       table + " column " + column +
                       ":Invalid data for ADDRANDOMYEARS,  Data Ignored:" + 
                       oldval); 
                       }
                     
         if (Datamasker.badDateString.length() > 0 ) {return Datamasker.badDateString; };
       	
       	             return invalid;
                    
      }                
       
        oldval = oldval.trim();
     
        
        
         
	    // Min and Max are parsed only once the value has been cut to length. A value that is too
	    // short returns early without validating the parameters, but bad parameters still end the
	    // run.
	    Integer Min = null;   
	    Integer Max = null;
	    
	    try{
	             Min = new Integer(min);
	        }
	     catch(NumberFormatException n)
	       {
		     	Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
		     	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
	        	System.exit(1);
	       } 
	    
	    try{
	             Max = new Integer(max);
	        }
	     catch(NumberFormatException n)
	       {
		     	Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
		     	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
	        	System.exit(1);
	       } 
	    
	    
	    Date date = null;
        SimpleDateFormat dateFormatter = new SimpleDateFormat (dateformat);
        
        try{
        date = dateFormatter.parse(oldval);
            }
         catch (ParseException parseEx)
         {
                
                if (Datamasker.diags > 0 )
                {
                Datamasker.logInvalidData("Table " +  
                                          table + " column " + column +
                                          ":Invalid data for ADDRANDOMYEARS,  Data Ignored:" + 
                                          oldval); 
                }
                
                if (Datamasker.badDateString.length() > 0 ) {return Datamasker.badDateString; };
                   
                return invalid;
              	
         }
	    
	    Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        
        int hashValue = 0;
        try{
        hashValue = genRandomInteger(Min.intValue(),Max.intValue(),generator);
            }
        catch(IllegalArgumentException il)
        {
	       Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY","parm1","parm2",function));       	   
	       Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY","parm1","parm2",function));  
              System.exit(1);
        }
        	
        // Adding years keeps month and day where possible; with a Gregorian calendar, 29 February
        // plus one year gives 28 February.
        calendar.add(Calendar.YEAR,hashValue);
        
        date = calendar.getTime();
        
        String val = dateFormatter.format(date);
        
       // Re-encodes the century digit as in ADDDAYS, so 1991231 moved by 2 years comes back as
       // 2011231.
       if ( isCenturyFormat )
        {
           century = Integer.toString(Integer.parseInt(val.substring(0,2)) - 18);
           val = val.substring(2,val.length());
           
           val = century + val;
        }
      
    
        return val;
}
//////////////////////////////////////////////////////////////////////
   static java.sql.Date ADDRANDOMYEARS (java.sql.Date oldval,
		                     String min,String max,String function) 
//////////////////////////////////////////////////////////////////////
 {
	
	
	
   // java.sql.Date overload. Parameters are validated and the year offset drawn before the null
   // check, so a bad min or max ends the run even for a null value.
   Integer Min = null;   
   Integer Max = null;
   java.sql.Date retDate = null;
   try{
		        Min = new Integer(min);
		      }
		    catch(NumberFormatException n)
		      {
			    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
			    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
			    System.exit(1);
		      }
 
   try{
		        Max = new Integer(max);
		      }
		    catch(NumberFormatException n)
		      {
			    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
			    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
			    System.exit(1);
		      }
   int hashValue = 0;
   
   try{
      hashValue = genRandomInteger(Min.intValue(),Max.intValue(),generator);
       }
   catch(IllegalArgumentException il)
     {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY","parm1","parm2",function));       	   
	    Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY","parm1","parm2",function));  
	           System.exit(1);
     }
   
        
   // A null oldval is returned as null, after the random value has been drawn.
   if (oldval == null) { return oldval; }
   Calendar calendar = Calendar.getInstance();
        calendar.setTime(oldval);
        // The random year count is added, and a new java.sql.Date is returned, leaving oldval as
        // it was passed.
        calendar.add(Calendar.YEAR,hashValue);
        Date date = calendar.getTime();
        
        java.sql.Date val = new java.sql.Date(date.getTime());
        
        return val;
   
   
  }

}
