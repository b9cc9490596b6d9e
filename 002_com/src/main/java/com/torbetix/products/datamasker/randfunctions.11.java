/*
 * Generates random identifier-shaped strings and masks existing identifiers for a data-masking
 * program: SSN- and HIC-style strings, random letters, RUT numbers with a mod-11 check character,
 * and Turkish tax IDs with a computed tenth digit. All random draws come from the one static
 * generator. SSN_01, ACCT_01 and PHONE_01 work the same way: getPattern marks positions with 'N',
 * the digits at those positions are pulled out, swapped through replString indexed by digit value,
 * and written back to the same positions so separators survive. Several routines report bad input
 * or SQL errors through Datamasker and then end the process with System.exit(1).
 */
package com.torbetix.products.datamasker;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Random;

public class randfunctions {

	/**
	 * Created with the default seed, so output differs from run to run; every random method here
	 * draws from it.
	 */
	static Random  generator = new Random ();


	   /**
	    * Builds an SSN-shaped body from RANDSSN, then the separator, then one letter from a
	    * getINTRANGE(1,8) draw and one digit from a second draw, e.g. "115-03-0042" + "-" + "B3".
	    */
	   static String RANDHIC(String seperator)
		   {
		   String TEMP="";
			    if(seperator==null)
			      seperator="";
			    TEMP=RANDSSN(seperator);
				String PART1=TEMP;
				String PART2="";
				// Each value from 1 to 8 selects one of the eight letters; any other value leaves
				// PART2 without a letter.
				int ran1=getINTRANGE(1,8);
				if(ran1==1)
				PART2="A";
				if(ran1==2)
				PART2="B";
				if(ran1==3)
				PART2="C";
				if(ran1==4)
				PART2="D";
				if(ran1==5)
				PART2="E";
				if(ran1==6)
				PART2="F";
				if(ran1==7)
				PART2="K";
				if(ran1==8)
				PART2="W";
				ran1=getINTRANGE(1,8);
				PART2=PART2+Integer.toString(ran1);
				TEMP=PART1+seperator+PART2;
				return (TEMP);
			  }
	   /**
	    * Builds three groups joined by the separator: a three-character area, two digits and four
	    * digits. For example, val1=5, val2=3, val3=42 with "-" gives "115-03-0042".
	    */
	   static String RANDSSN(String seperator)
		  {
		  String val="";
		    if(seperator==null)
		      seperator="";
		  String PART1="";
		  String PART2="";
		  String PART3="";
		    // nextInt(899) yields 0 to 898.
		    int val1 = generator.nextInt(899);
		    while (val1 > 899)
		    {
		       val1 = generator.nextInt(899);
		    }
		        Integer Part1 = new Integer(val1);
		  	PART1 = Part1.toString();
		   // An area of "666" is redrawn from 0 to 998 until it differs. val1 is updated inside
		   // the loop, so the padding below uses the final draw.
		   if(PART1.compareToIgnoreCase("666")==0)
			{
			while (PART1.compareToIgnoreCase("666")==0)
			 {
		  	 val1 = generator.nextInt(999);
			 Part1 = new Integer(val1);
			 PART1 = Part1.toString();
				}
			  }
		    val = "";
		    int val2 = generator.nextInt(99);
		    int val3 = generator.nextInt(9999);
		     Integer Part2 = new Integer(val2);
		     Integer Part3 = new Integer(val3);
		    PART2 = Part2.toString();
		    PART3 = Part3.toString();
		   // Short areas are widened with leading "1"s, not zeros: 7 becomes "117" and 42 becomes
		   // "142".
		   if(val1<10)
		    PART1="11"+PART1;
		   if(val1>9 && val1<100)
		    PART1="1"+PART1;
		   // The middle group is 0 to 98 and is zero-padded to two digits, e.g. 3 becomes "03".
		   if(val2<10)
		    PART2="0"+PART2;
		   // The last group is 0 to 9998 and is zero-padded to four digits, e.g. 42 becomes
		   // "0042".
		   if(val3<10)
		    PART3="000"+PART3;
		   if(val3>9 && val3<100)
		    PART3="00"+PART3;
		   if(val3>99 && val3<1000)
		    PART3="0"+PART3;
		   val = PART1 + seperator + PART2 + seperator + PART3;
		   return (val);
		  }
	   /**
	    * Emits min letters drawn from indices 0 to 50 of seedval, then getINTRANGE(0,max-min) more
	    * letters. It can force the case with "U" or "L" (case-insensitive); any other ucase, or
	    * null, keeps mixed case.
	    */
	   static String RandomTXT(int colsize, int min, int max, String ucase)
		   {
		   String temp="";
		   String tempchar="";
		   String seedval="abcdefghijklmnopqrstuvzxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
				    for(int q=0;q<min;q++)
				    {
				    int ran1=generator.nextInt(51);
				    tempchar=seedval.substring(ran1,ran1+1);
				    temp=temp+tempchar;
				     }
				  int toadd=getINTRANGE(0,max-min);
				   for(int q=0;q<toadd;q++)
				    {
				    // This second loop draws only from indices 0 to 44, which are the lowercase
				    // block plus 'A' through 'S'.
				    int ran1 = generator.nextInt(45);
				    tempchar=seedval.substring(ran1,ran1+1);
				    temp=temp+tempchar;
				     }
				    temp=temp.trim();
				    if(ucase!=null)
				    {
				    if(ucase.compareToIgnoreCase("U")==0)
				    {
				     temp=temp.toUpperCase() ;
				    }
				    if(ucase.compareToIgnoreCase("L")==0)
				    {
				     temp=temp.toLowerCase() ;
				    }
				    }
				   return(temp);
				 }
	   /**
	    * Has two modes. With a non-empty maxlen, it hashes the first eight characters and returns
	    * them cut to maxlen, with no check character. With an empty maxlen, it treats the last of
	    * nine characters as the old check character, hashes the first eight and appends a freshly
	    * computed mod-11 check.
	    */
	   static String getRUTnumber(String val, String maxlen) {
	  String NUM="";
	  int x=0;
	  if(val==null)
	      return null;
	  if(maxlen.length()>0)
	  {
	  if(val.length()<8)
	  {
	    // Left-pads to eight characters so that substring(0,8) below cannot fail.
	    for(x=val.length();x<8;x++)
	    {
	     val="0"+val;
	    }
	  }
	  }
	  else
	  {
	  // Lead all other required zeroes
	  if(val.length()<2)
	             {
	              Datamasker.processOutputs(Datamasker.formatMessage("m0346-hashruterr", "HASHRUT"));
	              Datamasker.processErrors(Datamasker.formatMessage("m0346-hashruterr", "HASHRUT"));
	              System.exit(1);
	             }
	   // Left-pads to nine, so "12345678K" keeps its shape and "5" becomes "000000005".
	   if(val.length()<9)
	    {
	    for(x=val.length();x<9;x++)
	    {
	     val="0"+val;
	    }
	   }
	 }

	  // In the empty-maxlen mode this drops the ninth character (the old check), e.g. "12345678K"
	  // becomes "12345678".
	  NUM=val.substring(0,8);
	  // hash first portion
	  NUM=getHash(NUM,8);
	    // Normalizes the getHash result to exactly eight characters, padding on the right with '9'
	    // or truncating.
	    if(NUM.length()<8) {
	      for(x=NUM.length();x<8;x++)
	      {
	       NUM=NUM+"9";
	      }
	      }
	     if(NUM.length()>8)
	      {
	      NUM=NUM.substring(0,8);
	      }
	  Integer max=null;
	  if(maxlen.length()>0)
	  {
	    try {
	      max=new Integer(maxlen);
	    }catch (NumberFormatException ex2) {
	      Datamasker.processOutputs(Datamasker.formatMessage("m0326-ParmErr", "parm1", "HASHRUT"));
	      Datamasker.processErrors(Datamasker.formatMessage("m0326-ParmErr", "parm1", "HASHRUT"));
	      System.exit(1);
	    }
	  // The limit applies only when max is at most 8; a larger maxlen returns all eight
	  // characters, while maxlen "5" returns the first five.
	  if(max.intValue()<NUM.length()+1)
	    {
	    NUM=NUM.substring(0,max.intValue());
	    }
	   return NUM;
	  }
	  String mult = "";
	  int addedvalue = 0;
	  String Checkdigit = "";
	  int modvalue = 0;
	  int checkdigit = 0;
	  // Weights 3,2,7,6,5,4,3,2 by position, then check = 11 - sum%11, with 11 giving 0 and 10
	  // giving "K". The check is recomputed after every digit, and the value left after the eighth
	  // digit is the one kept. For "12345678" the sum is 138, 138%11 is 6, and the check is 5,
	  // giving "123456785".
	  for (x = 0;x<NUM.length();x++ ) {
	     Integer temp = new Integer(NUM.substring(x, x + 1));
	     if (x==0) { int tempmult = temp.intValue()*3; addedvalue=addedvalue+tempmult; }
	     if (x==1) { int tempmult = temp.intValue()*2; addedvalue=addedvalue+tempmult;}
	     if (x==2) { int tempmult = temp.intValue()*7; addedvalue=addedvalue+tempmult; }
	     if (x==3) { int tempmult = temp.intValue()*6; addedvalue=addedvalue+tempmult;}
	     if (x==4) { int tempmult = temp.intValue()*5; addedvalue=addedvalue+tempmult; }
	     if (x==5) { int tempmult = temp.intValue()*4; addedvalue=addedvalue+tempmult; }
	     if (x==6) { int tempmult = temp.intValue()*3; addedvalue=addedvalue+tempmult; }
	     if (x==7) { int tempmult = temp.intValue()*2; addedvalue=addedvalue+tempmult; }
	     modvalue = addedvalue % 11;
	     checkdigit = 11-modvalue;
	     if(checkdigit==11) { checkdigit=0; }
	     if (checkdigit==10) { Checkdigit="K"; }
	     else { Integer check = new Integer(checkdigit); Checkdigit = check.toString(); }
	  }
	  String retvalue = NUM + Checkdigit;
	  return retvalue;
}

	   /**
	    * Returns only the mod-11 check character for value, using the same weights as
	    * getRUTnumber. Null input or input shorter than two characters yields null.
	    */
	   static String getRUTChecknumber(String value) {
			  if(value==null)
			    return null;

			  String returnval ="0";

			  if(value.length()<2)
			  return null;

			  // Pads to eight characters, not nine. For "12345678K" the first eight are digits, so
			  // the result is "5".
			  if(value.length()<8)
			  {
			    for (int x = value.length();x<8;x++)
			    {
			    value="0"+value;
			    }
			  }
			  String NUM=value.substring(0,8);
			  String mult = "";
			  int addedvalue = 0;
			  String Checkdigit = "";
			  int modvalue = 0;
			  int checkdigit = 0;
			  for (int x = 0;x<NUM.length();x++ ) {
			   Integer temp=null;
			    try {
			     // A non-digit among the first eight characters prints the offending value and
			     // exits the process.
			     temp = new Integer(NUM.substring(x, x + 1));
			     }catch (NumberFormatException ex2) {
			     Datamasker.processOutputs("Invalid RUT number in data");
			     Datamasker.processOutputs("Data in table:"+value);
			     System.exit(1);
			      }
			     if (x==0) { int tempmult = temp.intValue()*3; addedvalue=addedvalue+tempmult; }
			     if (x==1) { int tempmult = temp.intValue()*2; addedvalue=addedvalue+tempmult;}
			     if (x==2) { int tempmult = temp.intValue()*7; addedvalue=addedvalue+tempmult; }
			     if (x==3) { int tempmult = temp.intValue()*6; addedvalue=addedvalue+tempmult;}
			     if (x==4) { int tempmult = temp.intValue()*5; addedvalue=addedvalue+tempmult; }
			     if (x==5) { int tempmult = temp.intValue()*4; addedvalue=addedvalue+tempmult; }
			     if (x==6) { int tempmult = temp.intValue()*3; addedvalue=addedvalue+tempmult; }
			     if (x==7) { int tempmult = temp.intValue()*2; addedvalue=addedvalue+tempmult; }
			     modvalue = addedvalue % 11;
			     checkdigit = 11-modvalue;
			     if(checkdigit==11) { checkdigit=0; }
			     if (checkdigit==10) { Checkdigit="K"; }
			     else { Integer check = new Integer(checkdigit); Checkdigit = check.toString(); }
			  }
			  returnval=Checkdigit;
			return returnval;
	}

	/**
	 * Produces a random eight-digit body from 10000000 to 99999999 and appends its mod-11 check
	 * character; see the worked example at getRUTnumber(String,String).
	 */
	static String getRUTnumber() {
		  long num=genRandomLong(10000000,99999999,generator);
		  Long Num=new Long(num);
		  String NUM=Num.toString();
		  int x=0;
		    // Pads or truncates the body to exactly eight digits before weighting.
		    if(NUM.length()<8) {
		      for(x=0;x<8-NUM.length();x++)
		      {
		       NUM=NUM+"9";
		      }
		      }
		      if(NUM.length()>8)
		      {
		      NUM=NUM.substring(0,8);
		      }

		  String mult = "";
		  int addedvalue = 0;
		  String Checkdigit = "";
		  int modvalue = 0;
		  int checkdigit = 0;
		  for (x = 0;x<NUM.length();x++ ) {
		     Integer temp = new Integer(NUM.substring(x, x + 1));
		     if (x==0) { int tempmult = temp.intValue()*3; addedvalue=addedvalue+tempmult; }
		     if (x==1) { int tempmult = temp.intValue()*2; addedvalue=addedvalue+tempmult;}
		     if (x==2) { int tempmult = temp.intValue()*7; addedvalue=addedvalue+tempmult; }
		     if (x==3) { int tempmult = temp.intValue()*6; addedvalue=addedvalue+tempmult;}
		     if (x==4) { int tempmult = temp.intValue()*5; addedvalue=addedvalue+tempmult; }
		     if (x==5) { int tempmult = temp.intValue()*4; addedvalue=addedvalue+tempmult; }
		     if (x==6) { int tempmult = temp.intValue()*3; addedvalue=addedvalue+tempmult; }
		     if (x==7) { int tempmult = temp.intValue()*2; addedvalue=addedvalue+tempmult; }
		     modvalue = addedvalue % 11;
		     checkdigit = 11-modvalue;
		     if(checkdigit==11) { checkdigit=0; }
		     if (checkdigit==10) { Checkdigit="K"; }
		     else { Integer check = new Integer(checkdigit); Checkdigit = check.toString(); }
		  }
		  String returnval=NUM+Checkdigit;
		return returnval;
	}

	static String SSN_01(String val, boolean isNumeric, String replString) {
	/*
	The area (first three digits of the number) is replaced with 999,
	unless it is 000 or 999, in which case the value is left unchanged.
	The remaining digits are mapped to the digit at the same position
	in the replacement string.
	*/

	  // Null input stays null
	  if (val == null) { return null;  }
	  // The unpadded input is kept so the 000/999 exits return exactly what the caller passed.
	  String orig = val;

	  // Initialize internal variable
	  int digitCount = 0;
	  final int noDigits = 9;

	  // If numeric, then pad with zeroes.  Otherwise, do nothing.
	  if (isNumeric) { while(val.length()<noDigits) { val="0"+val; } }

	  // An area of 000 or 999 is left unchanged.
	  if(val.length()>2) {
	  // The area test uses the padded value, so numeric "99912345" is padded to "099912345" and is
	  // not treated as a 999 area.
	  if(val.substring(0,3).compareTo(new String("000"))==0) {return orig; }
	  if(val.substring(0,3).compareTo(new String("999"))==0) {return orig; }
	  }

	  // Compute pattern at processing time (not mapping time)
	  String valPattern = getPattern(val);

	  // Use byte arrays for speed
	  byte replBytes[] = replString.getBytes();
	  byte bPattern[] = valPattern.getBytes();
	  byte bInput[] = val.getBytes();
	  byte bDigits[] = new byte[noDigits];
	  byte bOut[] = new byte[val.length()];

	  // Parse out digits
	  for(int iChar=0;iChar<val.length();iChar++) {
	    switch(bPattern[iChar]) {
	      case 'N':
	        // Stores only the first nine digits. digitCount keeps counting, so input with more
	        // than nine digits fails the check below and is returned unchanged.
	        if(++digitCount<noDigits+1) { bDigits[digitCount-1] = bInput[iChar]; }
	        break;
	      default:
	        break;
	    }
	  }

	  // Look at digits to be sure they look like a SSN
	  if(digitCount != noDigits) {  return val; }
	  if((bDigits[0]=='9') &&
	  (bDigits[1]=='9') &&
	  (bDigits[2]=='9')) {
	  return val;
	  }

	  // Use 999 for first digits
	  bDigits[0]='9';
	  bDigits[1]='9';
	  bDigits[2]='9';

	  // Compute new numbers
	  for(int iChar=3;iChar<bDigits.length;iChar++) {
	    int pos=0;
	    switch(bDigits[iChar]) {
	      case '0': pos=0; break;
	      case '1': pos=1; break;
	      case '2': pos=2; break;
	      case '3': pos=3; break;
	      case '4': pos=4; break;
	      case '5': pos=5; break;
	      case '6': pos=6; break;
	      case '7': pos=7; break;
	      case '8': pos=8; break;
	      case '9': pos=9; break;
	      default: break;
	    }
	    bDigits[iChar] = replBytes[pos];
	  }

	  // Re-assemble SSN
	  digitCount = 0;
	  // Non-digit positions are copied from the input, so dashes and spaces stay where they were.
	  for(int iChar=0;iChar<val.length();iChar++) {
	    switch(bPattern[iChar]) {
	      case 'N':
	          ++digitCount;
	          bOut[iChar] = bDigits[digitCount-1];
	        break;
	      default:
	        bOut[iChar] = bInput[iChar];
	        break;
	    }
	  }
	  String returnval = new String(bOut);
	  return returnval;
	}

	static String ACCT_01(String val, boolean isNumeric, String replString) {
	/*
	Any digit in any character of an account number will be mapped to
	the same digit according to the replacement string.
	*/

	  // Null input stays null
	  if (val == null) { return null;  }

	// A numeric input value below one is returned unchanged;
	// non-numeric values are processed.
	Integer test = null;
		try {
			// Only the sign of a numeric value matters here. Non-numeric text parses as 1 and is
			// masked, while "0" or "-5" is returned unchanged.
			test = new Integer(val.trim());
		}
		catch (NumberFormatException ex) {
			test = new Integer("1");
		}
	if(test.intValue()<1) { return val; }

	  // Initialize internal variable
	  int digitCount = 0;
	  int noDigits = 25;  // not tunable

	  // Compute pattern at processing time (not mapping time)
	  String valPattern = getPattern(val);

	  // Use byte arrays for speed
	  byte replBytes[] = replString.getBytes();
	  byte bPattern[] = valPattern.getBytes();
	  byte bInput[] = val.getBytes();
	  byte bDigits[] = new byte[noDigits];
	  byte bOut[] = new byte[val.length()];

	  // Parse out digits
	  for(int iChar=0;iChar<val.length();iChar++) {
	    switch(bPattern[iChar]) {
	      case 'N':
	        // Only the first 25 digits are stored in bDigits.
	        if(++digitCount<=noDigits) { bDigits[digitCount-1] = bInput[iChar]; }
	        break;
	      default:
	        break;
	    }
	  }

	  // Look at digits to be sure some exist
	  if (digitCount==0) {  return val; }

	  // Use 9 for last digit
	  bDigits[digitCount-1]='9';

	  // Compute new numbers
	  for(int iChar=0;iChar<digitCount-1;iChar++) {
	    int pos=0;
	    switch(bDigits[iChar]) {
	      case '0': pos=0; break;
	      case '1': pos=1; break;
	      case '2': pos=2; break;
	      case '3': pos=3; break;
	      case '4': pos=4; break;
	      case '5': pos=5; break;
	      case '6': pos=6; break;
	      case '7': pos=7; break;
	      case '8': pos=8; break;
	      case '9': pos=9; break;
	      default: break;
	    }
	    bDigits[iChar] = replBytes[pos];
	  }

	  // Repopulate with new digits
	  digitCount = 0;
	  // Rebuilds the output at the original digit positions, keeping every non-digit byte.
	  for(int iChar=0;iChar<val.length();iChar++) {
	    switch(bPattern[iChar]) {
	      case 'N':
	          ++digitCount;
	          bOut[iChar] = bDigits[digitCount-1];
	        break;
	      default:
	        bOut[iChar] = bInput[iChar];
	        break;
	    }
	  }
	  String returnval = new String(bOut);
	  return returnval;
	}

	/**
	 * Masks a phone number only when it holds exactly noDigits digits and at least six of them. It
	 * remaps every digit through replString, then sets digits four to six to '5'.
	 */
	static String PHONE_01(String val, boolean isNumeric, String replString, int noDigits) {
	/*
	Any digit of a phone number will be mapped to the same digit
	according to the replacement string; the exchange becomes 555.
	*/

	  // Null input stays null
	  if (val == null) { return val; }

	  // Initialize internal variable
	  int digitCount = 0;

	  // Compute pattern at processing time (not mapping time)
	  String valPattern = getPattern(val);

	  // Use byte arrays for speed
	  byte replBytes[] = replString.getBytes();
	  byte bPattern[] = valPattern.getBytes();
	  byte bInput[] = val.getBytes();
	  byte bDigits[] = new byte[noDigits];
	  byte bOut[] = new byte[val.length()];

	  // Parse out digits
	  for(int iChar=0;iChar<val.length();iChar++) {
	    switch(bPattern[iChar]) {
	      case 'N':
	        if(++digitCount<=noDigits) { bDigits[digitCount-1] = bInput[iChar]; }
	        break;
	      default:
	        break;
	    }
	  }

	  // Look at digits to be sure it looks like a phone number
	  if((digitCount<6) || (digitCount!=noDigits)) { return val; }

	  // Compute new numbers
	  for(int iChar=0;iChar<digitCount;iChar++) {
	    int pos=0;
	    switch(bDigits[iChar]) {
	      case '0': pos=0; break;
	      case '1': pos=1; break;
	      case '2': pos=2; break;
	      case '3': pos=3; break;
	      case '4': pos=4; break;
	      case '5': pos=5; break;
	      case '6': pos=6; break;
	      case '7': pos=7; break;
	      case '8': pos=8; break;
	      case '9': pos=9; break;
	      default: break;
	    }
	    bDigits[iChar] = replBytes[pos];
	  }

	  // Use 555 for exchange
	    bDigits[3]='5';
	    bDigits[4]='5';
	    bDigits[5]='5';

	  // Re-assemble phone number
	  digitCount = 0;
	  for(int iChar=0;iChar<val.length();iChar++) {
	    switch(bPattern[iChar]) {
	      case 'N':
	          ++digitCount;
	          bOut[iChar] = bDigits[digitCount-1];
	        break;
	      default:
	        bOut[iChar] = bInput[iChar];
	        break;
	    }
	  }
	  String returnval = new String(bOut);
	  return returnval;
	}

	/**
	 * Normalizes postal values before masking. Only "uszip9", "POSTALCODE3" and "uszip5"
	 * (case-insensitive) change anything; other formats return value as given.
	 */
	static String preformat(String value, String format) {
	  if(value==null)
	    return null;
	    if(format.compareToIgnoreCase("uszip9")==0)
	      {
	      // Cuts off a decimal part, so "12345.0" is handled as "12345".
	      int pos = value.indexOf(".");
	         if (pos > -1)
	         {
	          value=value.substring(0,pos);
	         }
	      if(value.length()>9)
	         return value;
	      if(value.length()==9)
	       return value;
	      // Short codes are left-padded to five and then extended with "0000", e.g. "501" becomes
	      // "005010000".
	      if(value.length()<5)
	         {
	          for (int x=value.length();x<5;x++)
	          {
	           value="0"+value;
	          }
	           value=value+"0000";
	           return value;
	         }
	        if(value.length()==5)
	         {
	           value=value+"0000";
	           return value;
	         }
	       if(value.length()>5)
	         {
	          // Six to eight characters are left-padded to nine, e.g. "1234567" becomes
	          // "001234567". The method then falls through to the final return.
	          for (int x=value.length();x<9;x++)
	          {
	           value="0"+value;
	          }

	         }

	      }

	    if(format.compareToIgnoreCase("POSTALCODE3")==0)
	      {
	      // Keeps at most the first three characters. An empty value falls through unchanged.
	      if(value.length()>0)
	       {
	       value=value.substring(0,Math.min(3,value.length()));
	       return value;
	       }
	      }

	    if(format.compareToIgnoreCase("uszip5")==0)
	    {
	      int pos = value.indexOf(".");
	         if (pos > -1)
	         {
	          value=value.substring(0,pos);
	         }
	    if(value.length()<1)
	      {
	       return value;
	      }

	      if(value.length()>9)
	      {
	       return value;
	      }

	      if(value.length()==5)
	         {
	          return value;
	         }

	       if(value.length()<5)
	         {
	          for (int x=value.length();x<5;x++)
	          {
	           value="0"+value;
	          }
	         return value;
	         }
	        
	      // Six characters cannot be split into a five-digit base, so the value is returned
	      // unchanged.
	      if(value.length()==6)
	         {
	          // we have an error...
	          return value;
	         }
	         
	      if(value.length()==7)
	         {
	          // Seven or eight characters are treated as a ZIP+4 whose leading zeros were lost, so
	          // "1234567" becomes "001234567" and then "00123".
	          value="00"+value;
	          value=value.substring(0,5);
	          return value;
	         }
	         
	      if(value.length()==8)
	         {
	          value="0"+value;
	          value=value.substring(0,5);
	          return value;
	         }
	         
	      if(value.length()==9)
	         {
	          value=value.substring(0,5);
	          return value;
	         }
	         
	      if(value.length()>9)
	        {
	         return value;
	        }
	        
	    }
	 return value;
	 }

	  /**
	   * Reads the next value of the named sequence through the shared xrefdb connection, using
	   * Oracle-style NEXTVAL from dual. It returns "" when no row comes back, and exits the
	   * process on any SQL error.
	   */
	  static String NEXTVAL(String seqName)
	     {
	    Statement stmt = null;
	    Object result = null;
	    String returnval ="";
	    String sql="select "+seqName+".NEXTVAL from dual";
	    try {
	    stmt= Datamasker.xrefdb.connection.createStatement();
	    }
	    catch (SQLException excp) {
	     Datamasker.processErrors(Datamasker.formatMessage("m0301-SQLErr", sql));
	     Datamasker.processOutputs(Datamasker.formatMessage("m0301-SQLErr", sql));
	    System.exit(1);
	     }
	    try {
	    ResultSet results = stmt.executeQuery(sql);
	    if (results.next()) {
	       result = results.getObject(1);
	       returnval = result.toString();
	       }
	    results.close();
	    stmt.close();
	    }
	    catch (SQLException excp) {
	    Datamasker.processErrors(Datamasker.formatMessage("m0301-SQLErr", sql));
	   Datamasker.processOutputs(Datamasker.formatMessage("m0301-SQLErr", sql));
	    System.exit(1);
	     }
	     return returnval;
	     }

	    /**
	     * Holds the nine-digit body of the next sequential ID for all callers; it stays null until
	     * the first call.
	     */
	    private static volatile Long TURKISH_TAX_ID_SEQ = null;

	    /**
	     * Synchronized, so concurrent callers never get the same body while the counter is still
	     * advancing.
	     */
	    public synchronized static String sequentialTurkishTaxID(long start, long end) {
	    	String turkishTaxID = "";
        	
        	// Dividing by ten drops the check position, so start 1000000000 begins the counter at
        	// 100000000.
        	if (null == TURKISH_TAX_ID_SEQ) 
        		TURKISH_TAX_ID_SEQ = start / 10L;
        	
        	// The current value is captured before the increment, so the first call returns
        	// start's own body.
        	turkishTaxID = TURKISH_TAX_ID_SEQ.toString();
        	
        	// Once the counter reaches end without its last digit it stops advancing, so every
        	// later call returns the same ID.
        	if (TURKISH_TAX_ID_SEQ < end / 10L) 
        		TURKISH_TAX_ID_SEQ++;
        	
        	// Requires a body of at least nine digits.
        	turkishTaxID = turkishTaxID.substring(0, 9);
        	
        	return (turkishTaxID + getTurkishTaxIDCheckDigit(turkishTaxID));
        }
            
	    public synchronized static String randomTurkishTaxID(long start, long end) {
        	  // Keeps the first nine digits of the random value and replaces whatever follows with
        	  // the computed check digit.
        	  String turkishTaxID = String.valueOf(genRandomLong(start, end, generator));
              turkishTaxID = turkishTaxID.substring(0, 9);

              return (turkishTaxID + getTurkishTaxIDCheckDigit(turkishTaxID));
        }
 	     
 	    /**
    	 *  Computes the check digit for the first nine digits of a Turkish tax ID.
    	 */
    	private static String getTurkishTaxIDCheckDigit(String generatedNumber) {
    	  	generatedNumber = generatedNumber.substring(0, 9);
    		String lastDigit = "0";	
    		
    		int numberLength = generatedNumber.length();
    		
    		if (generatedNumber != null && numberLength == 9) {
    			int resultValue1;
    			double resultValue2;
    			int sumOfResultValue =0;

    			for (int i = 0; i < generatedNumber.length(); i++) {
    				resultValue1 = Character.digit(generatedNumber.charAt(i), 10);
    				// Each digit is shifted by its distance from the end and reduced mod 10, e.g.
    				// a first digit of 1 becomes (1+9)%10 = 0.
    				resultValue1 = (resultValue1 + (numberLength - i)) % 10;
    				
    				// The factor is 2 raised to the digit's distance from the end, modulo 9; a
    				// non-zero t that yields 0 is raised to 9 below. For "100000000"
    				// the terms sum to 40, so the check digit is 0.
    				resultValue2 = resultValue1 * Math.pow(2, numberLength - i) %9;
    				if (resultValue1 != 0 && resultValue2==0) {
    					resultValue2=9;
    				}
    				
    				sumOfResultValue += (int) Math.abs(resultValue2);
    			}
    			
    			// last generated digit
    			lastDigit = String.valueOf((sumOfResultValue % 10==0?0:10-(sumOfResultValue % 10)));
    		}
    		
    		return lastDigit;
    	}
    	
    	/**
    	 * Returns null for null and returns the trimmed value unchanged unless it is exactly ten
    	 * characters long. Otherwise it encrypts the first nine characters with vignereEncrypt and
    	 * appends a new check digit.
    	 */
    	public static String hashTurkishTaxID(String originalValue) {
    		if (null==originalValue) 
    			return null;
    		
    		originalValue = originalValue.trim();
    		
    		if (originalValue.length()!=10) 
    			return originalValue;
    		
    		originalValue = originalValue.substring(0, 9);

    		originalValue = vignereEncrypt(originalValue,true);
    		
    		// A result with a leading zero would be only eight digits long, so 100000000 is added,
    		// e.g. "012345678" becomes "112345678".
    		if (Long.parseLong(originalValue)<100000000)
    			originalValue = String.valueOf(Long.parseLong(originalValue) + 100000000);
    		
    		return (originalValue + getTurkishTaxIDCheckDigit(originalValue));
    	}
    	    
}
