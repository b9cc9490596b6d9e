package com.torbetix.products.datamasker;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Random;
import java.util.Vector;

/*
 * Static helpers that produce random values, mask e-mail, ZIP, SSN and numeric data, and shift dates.
 */
public class randfunctions
{

	static Random generator = new Random();
	static DateTimeFormatter db2df2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	// DES-encrypt a value; exits if the result is wider than the column
	static String encrypt(String orig, String key, int colsize, String colname) {
		if (orig == null){
			return(orig);
		}
		String encrypted = "";
		DesEncrypter de = new DesEncrypter(key);
		encrypted = de.encrypt(orig); 
		if (encrypted.length() > colsize) {
			Datamasker.processErrors(Datamasker.formatMessage("m0260-EncryptedWidthErr", colname));
			Datamasker.processOutputs(Datamasker.formatMessage("m0260-EncryptedWidthErr", colname));
			System.out.println("encrypted data:" + encrypted);
			Integer width = new Integer(colsize);
			Datamasker.processOutputs(Datamasker.formatMessage("m0262-ColWidth", width.toString()));
			Datamasker.FDMExit(1);
		}		
		return(encrypted);
	}
	// pad a token with trailing blanks up to the given length
	static String pad(String token, int length) {
		String temp = token;
		for (int count = token.length();count < length; count = count + 1) {
			temp = temp + " ";
		}
		return(temp);
	}
	// DES-decrypt a value; exits if it cannot be decrypted with the key
	static String decrypt(String orig, String key) {
		if (orig == null)
			return(orig);
		String text = "";
		
		DesEncrypter de = new DesEncrypter(key);
		text = de.decrypt(orig);
		if(text == null) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0263-DecryptErr", key));
			Datamasker.processErrors(Datamasker.formatMessage("m0263-DecryptErr", key));
			Datamasker.processOutputs(Datamasker.formatMessage("m0264-DecryptErr"));
			Datamasker.processErrors(Datamasker.formatMessage("m0264-DecryptErr"));
			Datamasker.FDMExit(1);
		}
		return(text);
	}
	// return a random email address
	static String getEMAIL() {
		String val="", name="";
		int num=0;
		String prov="";
		Vector names = new Vector();
		Vector providers = new Vector();
		names.add("BRIAN");
		names.add("BEN");
		names.add("CHRIS");
		names.add("ANGELA");
		names.add("SALLY");
		names.add("DAVID");
		names.add("JOHN");
		names.add("JAMES");
		names.add("MARK");
		names.add("JULIA");
		names.add("RICHARD");
		names.add("FIONA");
		names.add("PAUL");
		names.add("ALLISON");
		names.add("MARGE");
		names.add("VIJAY");
		names.add("IAN");
		names.add("JEN");
		names.add("PETER");
		names.add("JULIE");
		providers.add("aol.com");
		providers.add("msn.com");
		providers.add("yahoo.com");
		providers.add("gmail.com");
		providers.add("lycos.com");
		providers.add("hotmail.com");
		providers.add("hotmail.co.uk");
		providers.add("yahoo.co.uk");
		providers.add("freeserve.com");
		
		num = generator.nextInt(19); // Get a number between 0 and 18 for name
		name = names.elementAt(num).toString();
		num = generator.nextInt(9); // Get a number between 0 and 8 for providers
		prov = providers.elementAt(num).toString();
		num = generator.nextInt(9999);
		Integer Num = new Integer(num);
		val = name + Num.toString() + "@" + prov;
		return(val);
		
	}
	// return a random US zip
	static String getUSZIP() {
		String val="";
		int val1=0;
		String PART1="";
		val1 = generator.nextInt(99999);
		Integer Part1 = new Integer(val1);
		val = Part1.toString();
		while(val.length() < 5) {
			val = val + "9";
		}
		return(val);
	}
	// return a random zip+4
	static String getUSZIP4() {
		String val="";
		int val1=0, val2=0;
		String PART1="", PART2="";
		val1 = generator.nextInt(99999);
		val2 = generator.nextInt(9999);
		Integer Part1 = new Integer(val1);
		Integer Part2 = new Integer(val2);
		PART1 = Part1.toString();
		PART2 = Part2.toString();
		
		val = PART1 + PART2;
		while(val.length() < 9) {
			val = val + "9";
		}
		return(val);
	}
	// create a fixed + sequence number column.  colsize is the size of the column.
	// the start width is the length of the start number, e.g. 01, 001 - to allow for
	// preceding 0's to be inserted to make up the length of the start number.
	static String FIXEDUNIQUE(String seqname, int colsize, String fixed, String startwidth) {
		  fixed = fixed.trim();
		  startwidth = startwidth.trim();
		  String start = "1";
		  if ((startwidth != null) && (startwidth.length() > 0)) {
			 start = startwidth;
		  }
		  String seq = getSEQNUMBER(start, seqname);
		  int x = 0;
		  String fill = "";
		  if(startwidth.length() < 1) {
		  	for (x = fixed.length() + seq.length(); x < colsize;x = x + 1) {
		  		fill = fill + "0";
		  	}
		  }
		  	int total = fixed.length() + seq.length();
		  	for (x = colsize;x < total;x = x + 1) {
			  	  // reduce the fixed length by one if we have too many
		  		if (fixed.length() > 0) {
		  			fixed = fixed.substring(0, fixed.length() - 1);
		  		}
		  	}
		  
		  String newval = fixed + fill + seq;
		  if(newval.length() > colsize) {
		  	newval = newval.substring(0, colsize);	
		  }
		  return(newval);	
	}
	// fill a string with a token.
	static String FILL(String fillchar, int colsize) {
		  int x = 0;
		  String newval = fillchar;
		  for(x = fillchar.length(); x < colsize;x = x + fillchar.length()) {
		  	newval = newval + fillchar;
		  }
		  newval = newval.substring(0, colsize);
		  return(newval);
	}
	// right justify an input value
	static String RJUST(String orig, String fillchar, String stripchar, int colsize) {

		if(fillchar == null) {
			fillchar = " ";
		} else if (fillchar.length() < 1) {
			fillchar = " ";
		}
		if (orig == null) {
			return(FILL(fillchar, colsize));
		}
		if (orig.length() < 1) {
			return(FILL(fillchar, colsize));
		}
		if (stripchar != null) {
			if(stripchar.length() < 1) {
				stripchar = " ";
			}
			int j = orig.length();
			for(j = orig.length();j > 0 && orig.substring(orig.length() - 1, orig.length() - 1 + stripchar.length()).compareTo(stripchar) == 0;j = j - 1) {
				orig = orig.substring(0, j);
			}
			if (orig.equals(stripchar)) {
				return(FILL(fillchar, colsize));
			}
		}
		int charstoadd = colsize - orig.length();
		int x = 0;
		String newval = orig;
		for(x = fillchar.length(); x <= charstoadd ;x = x + fillchar.length()) {
		  	newval =  fillchar + newval;
		 }
		newval = newval.substring(0, colsize);
		return(newval);
	}

	// get a range of values for a random number
	static double getNUMERICRANGE(double min, double max) {
		double range = max - min;
		double fraction = range * generator.nextDouble();
		return (fraction + min);		
	}
	// get a range of values for a random number
	static long getNUMERICRANGE(long min, long max) {
		long range = max - min;
		long fraction = (long)(range * generator.nextDouble());
		return (fraction + min);		
	}
	//  return a percentage of a value, e.g., AMOUNT*120%
  	static String getPERCENTAGE(String value, String percentage) {
		Float PERCENT;
		String val;
		
		if (value == null) {
			return(null);
		}
		try {
			PERCENT = new Float(percentage);
		} catch (NumberFormatException ex) {
		    return("");
		}
		float multiplier;
		Float Val = new Float(value);
		float VAL = 0;
		multiplier = (float)PERCENT / (float)100;
		VAL = (float)Val * (float)multiplier;
		Val = new Float(Val.floatValue() + VAL);
		val = Val.toString();
		return(val);
	}
	// return a random value within a range, e.g., .0245 when the input values are 0.0 and 1.0,
	// truncated to the given precision.
	static String getNUMERICRANGE(String ran1, String ran2, int precision)
	{
		Float range1 = null;
		Float range2 = null;
		String val;
		try {
			range1 = new Float(ran1);
		} catch (NumberFormatException ex) {
		        Datamasker.processOutputs(Datamasker.formatMessage("m0265-NumericReqd","parm1", ran1));
			Datamasker.processErrors(Datamasker.formatMessage("m0265-NumericReqd", "parm1", ran1));
			Datamasker.FDMExit(1);
		}
		try {
			range2 = new Float(ran2);
		} catch (NumberFormatException ex2) {
		    Datamasker.processOutputs(Datamasker.formatMessage("m0265-NumericReqd", "parm2", ran2));
			Datamasker.processErrors(Datamasker.formatMessage("m0265-NumericReqd", "parm2", ran2));
			Datamasker.FDMExit(1);
		}
		if (range1.compareTo(range2) > 0) {
		    Datamasker.processOutputs(Datamasker.formatMessage("m0266-XlessthanY","parm1", "parm2"));
			Datamasker.processErrors(Datamasker.formatMessage("m0266-XlessthanY","parm1", "parm2"));
			Datamasker.FDMExit(1);
		}

		double length = generator.nextDouble() * (range2 - range1);	
		BigDecimal Val;
		BigDecimal decimal;
		
		
		Val = new BigDecimal(length + range1.floatValue());
		decimal = Val;
		Val = Val.setScale(precision, BigDecimal.ROUND_DOWN);
		val = Val.toString();
		return(val);
	}
	static int genRandomInteger(int aStart, int aEnd, Random aRandom){
	    if (aStart > aEnd) {
	      throw new IllegalArgumentException("Start cannot exceed End.");
	    }
	    //get the range, casting to long to avoid overflow problems
	    long range = (long)aEnd - (long)aStart + 1;
	    // compute a fraction of the range, 0 <= frac < range
	    long fraction = (long)(range * aRandom.nextDouble());
	    int randomNumber =  (int)(fraction + aStart);
	    return(randomNumber);
	} 
	static int genRandomInteger(int aStart, int aEnd, long seed){
	    if (aStart > aEnd) {
	      throw new IllegalArgumentException("Start cannot exceed End.");
	    }
	    //get the range, casting to long to avoid overflow problems
	    long range = (long)aEnd - (long)aStart + 1;
	    // compute a fraction of the range, 0 <= frac < range
	    Random tempgenerator = new Random(seed);
	    long fraction = (long)(range * tempgenerator.nextDouble());
	    int randomNumber =  (int)(fraction + aStart);
	    return(randomNumber);
	} 
	static long genRandomLong(long aStart, long aEnd, Random aRandom){
	    if (aStart > aEnd) {
	      throw new IllegalArgumentException("Start cannot exceed End.");
	    }
	    //get the range
	    long range = (long)aEnd - (long)aStart + 1;
	    // compute a fraction of the range, 0 <= frac < range
	    long fraction = (long)(range * aRandom.nextDouble());
	    long randomNumber =  fraction + aStart;
	    return(randomNumber);
	} 
	  
	/** User-defined integer numeric range for random routine.	  
    */
    static String getINTRANGE(String ran1, String ran2) {
    	String val="";
    	int num=0;
		Integer range1 = null;
		Integer range2 = null;
		try {
			range1 = new Integer(ran1);
		} catch (NumberFormatException ex) {
		        Datamasker.processOutputs(Datamasker.formatMessage("m0344-intrange", "parm1"));
			Datamasker.processErrors(Datamasker.formatMessage("m0344-intrange", "parm1"));
			Datamasker.FDMExit(1);
		}
		try {
			range2 = new Integer(ran2);
		} catch (NumberFormatException ex2) {
		        Datamasker.processOutputs(Datamasker.formatMessage("m0344-intrange", "parm2"));
			Datamasker.processErrors(Datamasker.formatMessage("m0344-intrange", "parm2"));
			Datamasker.FDMExit(1);
		}
		num =  genRandomInteger(range1.intValue(), range2.intValue(), generator);
		val = Integer.toString(num);
		return(val);
    }
    /** Get a random day different from the original
	 * @param max is the highest day number to pick.
	 * @param currentday is the day number of the original column. 
    */
    static int getRandomDay(int max, int currentday) {
		int num = genRandomInteger(1, max, generator);				
		while (num == currentday) {
			 num = genRandomInteger(1, max, generator);
		}
		return(num);
    }
    /** User-defined integer numeric range for random routine.	  
    */
    public static int getINTRANGE(int ran1, int ran2) {
    	int num=0;
		num =  genRandomInteger(ran1, ran2, generator);
		return(num);
    }
    /** User-defined integer numeric range for random routine.	  
    */
    static int getINTRANGE(int ran1, int ran2, long seed) {
    	int num=0;
		num =  genRandomInteger(ran1, ran2, seed);
		return(num);
    }
	
	/** add a random number from a range to an original value
    */
    static String ADDRANDOM(int orig, String ran1, String ran2){
    	int num=0;
		Integer Ran1 = new Integer(ran1);
		Integer Ran2 = new Integer(ran2);
    	num =  getINTRANGE(Ran1.intValue(), Ran2.intValue());
    	orig = orig + num;
    	Integer Num = new Integer(orig);
    	return(Num.toString());
    }
	// add a random number (including decimal) from a range to an original value,
	// taking the precision into account.
    static String ADDRANDOM(BigDecimal orig, String ran1, String ran2, int precision){
    	if (orig == null) {
    		return(null);
    	}
    	String numval = getNUMERICRANGE(ran1, ran2, precision);
  		BigDecimal addval = new BigDecimal(numval); 
    	orig = orig.add(addval);
    	return(orig.toString());    	
    }  
	// trim a value, leaving null as null
	static String Trim(String origvalue) {
		if(origvalue == null) {
			return(origvalue);
		}
		return(origvalue.trim());
	}

	/* hash a US SSN
	 * @input ssn is the string to be hashed
	 *  checks done:
	 * 	must be 9 digits
	 *  no part may start with a zero
	 *  exclude the 666 series numbers
	 *  exclude all area numbers above 899.
	*/
    static String getUSHASHSSN(String ssn) {
    	if (ssn == null) {
    		return(ssn);
    	}
    	
    	ssn = ssn.trim();
    	if (ssn.length() < 9) {
    		return(ssn);
    	}
		int x = 0;
		String val = "";
		String strdigitsOnly = "";
		Vector nons = new Vector(); // save where the non digits were so the string can be re-inserted.
		
		// loop through and store just the digits and save what the non-digits were and
		// where they were.
		for (x=0;x < ssn.length(); x = x + 1) {
	    	char c = ssn.charAt(x);
	        
	        if ((c > 47) && (c < 58)) { // keep the digits; store the non digits in the vector with position and value
	    		strdigitsOnly = strdigitsOnly + c;
	        } else {
	        	nondigits nd = new nondigits(x, c);
	        	nons.addElement(nd);
	        }
	    }	
    				
		if(strdigitsOnly.length() != 9 ) { // not able to process.
			return(ssn);
		}
		long hashed = getHash(Long.valueOf(strdigitsOnly).longValue()); 
		val = Long.toString(hashed);
		if (val.length() < 9) { // something wrong
			return(ssn);
		}
		// we just take the first 9 digits and re-insert the non-digits
		val = val.substring(0, 9);
		
	   	String PART1 = val.substring(0,3);
	   	String PART2 = val.substring(3,5);
	   	String PART3 = val.substring(5,9);
	   	
	   	// do not allow leading zeros in any part
	   	
	   	if (PART1.substring(0,1).compareTo("0") == 0) {
	   		PART1 = "1" + PART1.substring(1,3);
	   	}
	       if (PART2.substring(0,1).compareTo("0") == 0) {
	       	PART2 = "1" + PART2.substring(1,2);
	       }
	       if (PART3.substring(0,1).compareTo("0") == 0) {
	       	PART3 = "1" + PART3.substring(1,4);
	   	}
	   	if (Integer.valueOf(PART1).intValue() > 899) {
	   		PART1 = "123"; // this will not contain any 0's
	   	}
	       if (PART1.compareToIgnoreCase("666") == 0) {
	   		PART1 = "665"; // this will not contain any 0's
	   	}

	   	val = PART1 + PART2 + PART3;	
		// put the non-digits back where they were
		for(int n=0;n < nons.size(); n++) {
			nondigits nd = (nondigits)nons.elementAt(n);
			val = addCharatIndex(val, nd.pos, nd.token);
		}		  
	   	return(val);
    }
    // replace only the last 4 digits of the SSN
    static String getUSHASHSSN4(String ssn) {
    	if (ssn == null) {
    		return(ssn);
    	}
   	
     	ssn = ssn.trim();
		if (ssn.length() < 9) {
			return(ssn);
		}
		String val = "";
     	
     	if (ssn.length() == 11) { // has dashes in it - take off the last 4
     		String strdigitsOnly = ssn.replaceAll("[^\\d]", ""); // extract the numbers
     		val = strdigitsOnly.substring(0, 9); // get the first 9
     		val = val.substring(val.length() - 4, val.length()); // get the last four
     		int hashed = getHash(Integer.valueOf(val).intValue()); 
     		val = strdigitsOnly.substring(0,3) + "-" + strdigitsOnly.substring(3, 5) + "-" + Integer.toString(hashed).substring(0,4); 
     	} else {
     		val = ssn.substring(0, 9); // get the first 9, then only the last 4
     		val = val.substring(val.length() - 4, val.length()); // get the last four
     		int hashed = getHash(Integer.valueOf(val).intValue());  // generate the random replacement
     		val = ssn.substring(0, 5); //  get the first five of the original.
     		val = val + Integer.toString(hashed).substring(0,4); // re-generate the number with the last 4 random
     	}
   		return(val);
    }
 
    /* Replace an SSN by encryption, the same SSN always gets the same encrypted value.  The encryption however is only 
     * strong enough to generate a realistic SSN.  the final value must have 9 digits.  If the digits are less than 9, then
     * up to 2 leading zeroes are added.  If the resulting SSN is invalid, then it is encrypted again, keeping the first two digits.
    */
        static String getUSENCRYPTSSN(String ssn) {
        	if (ssn == null) {
        		return(ssn);
        	}
       		String copySsn = ssn;
       		ssn = ssn.trim();
       		String strdigitsOnly = "";
       		Vector nons = new Vector(); // save where the non digits were so the string can be re-inserted.
       		
       		// loop through and store just the digits and save what the non-digits were and
       		// where they were.
       		for (int x=0;x < ssn.length(); x = x + 1) {
       	    	char c = ssn.charAt(x);
       	        if ((c > 47) && (c < 58)) { // keep the digits; store the non digits in the vector with position and value
       	    		strdigitsOnly = strdigitsOnly + c;
       	        } else {
       	        	nondigits nd = new nondigits(x, c);
       	        	nons.addElement(nd);
       	        }
       	    }	 
       		if(strdigitsOnly.length() > 9 || strdigitsOnly.length() < 7) { // not able to process.
    			return(copySsn);
    		}
       		// positional encryption - so all the positions are preserved.
    		// strdigitsOnly contains just the digits of the SSN.  Add up to two zeroes if necessary to make 9 digits (7 or 8 digits given)
       		int leadingZeros = 0;
       		while (strdigitsOnly.length() < 9) {
       			strdigitsOnly = "0" + strdigitsOnly;
       			leadingZeros++;
       		}
       		
    		String encrypted = strdigitsOnly.substring(0,2) + vignereEncrypt(strdigitsOnly.substring(2), false);
    		// re-encrypt until the result is a valid SSN
    		while (true) {
    			if (encrypted.startsWith("000")) {
    				encrypted = strdigitsOnly.substring(0,2) + vignereEncrypt(encrypted.substring(2), false);
    				continue;
    			}
    			if (encrypted.startsWith("666")) {
    				encrypted = strdigitsOnly.substring(0,2) + vignereEncrypt(encrypted.substring(2), false);
    				continue;
    			}
    			if (encrypted.substring(3, 5).equals("00")) {
    				encrypted = strdigitsOnly.substring(0,2) + vignereEncrypt(encrypted.substring(2), false);
    				continue;
    			}
    			if (encrypted.substring(5).equals("0000")) {
    				encrypted = strdigitsOnly.substring(0,2) + vignereEncrypt(encrypted.substring(2), false);
    				continue;
    			}
    			break;
    		}
    		for (int n=0;n < nons.size(); n++) {
    			nondigits nd = (nondigits)nons.elementAt(n);
    			encrypted = randfunctions.addCharatIndex(encrypted, nd.pos + leadingZeros, nd.token);
    		}	
    		// remove the leading zeros that were added
    		if(leadingZeros > 0) {
    			encrypted = encrypted.substring(leadingZeros);
    		}
    	   	return(encrypted);
         
        }
	
	/**Add Days to a date Value
	 *  */ 
	static Timestamp ADDDAYS(oracle.sql.TIMESTAMP oldval, String days, oracle.sql.TIMESTAMP parm2) {
			if (oldval == null) {
				return(null);
			}
			java.util.Date date = null;
			try {
				date = oldval.dateValue();
			} catch (SQLException ex) {
				
			}
			Integer Days = null;
			try {
				Days = new Integer(days);
			} catch (NumberFormatException n) {
				Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADD"));
				Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADD"));
				Datamasker.FDMExit(1);
			}
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(java.util.Calendar.DATE, Days.intValue());
			date = calendar.getTime();
			java.sql.Timestamp val = new java.sql.Timestamp(date.getTime());
			return(val);			 
	}
		/**Add Days to a date Value
		 *  */ 
		static java.sql.Date ADDDAYS(java.sql.Date oldval, String days, java.sql.Date parm2) {
				if (oldval == null) {
					return(oldval);
				}
				java.util.Date date = new java.util.Date(oldval.getTime());
				Integer Days = null;
				try {
					Days = new Integer(days);
				} catch (NumberFormatException n) {
					Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADD"));
					Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADD"));
					Datamasker.FDMExit(1);
				}
				java.util.Calendar calendar = java.util.Calendar.getInstance();
				calendar.setTime(date);
				calendar.add(java.util.Calendar.DATE, Days.intValue());
				date = calendar.getTime();
				java.sql.Date val = new java.sql.Date(date.getTime());
				
				return(val);			 
		}
		// Add Days to a timestamp value
		static Timestamp ADDDAYS(Timestamp oldval, String days, Timestamp parm2) {
			if (oldval == null) {
				return(oldval);
			}
			java.util.Date date = new java.util.Date(oldval.getTime());
			Integer Days = null;
			try {
				Days = new Integer(days);
			} catch (NumberFormatException n) {
				Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADD"));
				Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADD"));
				Datamasker.FDMExit(1);
			}
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(java.util.Calendar.DATE, Days.intValue());
			date = calendar.getTime();
			java.sql.Timestamp val = new java.sql.Timestamp(date.getTime());
			
			return(val);
		}
	
	static boolean verifyDigits(String dateformat, String val) {
		// verify the format once more - just check that the separators are in the same positions -
		// since the date must be valid or the resulting timestamp will be null or casting it with
		// the wrong format it will be wrong.
		int pos = 0;
		int pos2 = 0;

		pos = dateformat.indexOf("/");
		if (pos < 0) {
			pos = dateformat.indexOf("\\");
		}
		if (pos < 0) {
			pos = dateformat.indexOf("-");
		}
		if (pos < 0) {
			pos = dateformat.indexOf(".");
		}
		
		if(pos > 0) {
			pos2 = val.indexOf("/");
			if (pos2 < 0) {
				pos2 = val.indexOf("\\");
			}
			if (pos2 < 0) {
				pos2 = val.indexOf("-");
			}
			if (pos2 < 0) {
				pos2 = val.indexOf(".");
			}
			if (pos != pos2) {
				return(false);
			}
		}
		return(true);
	}
   /**Add Days to a date in String format.
    * Each of the dateformats is tried in turn until one parses the value.
    * CYYMMDD has the century digit prepended (0 = 18, 1 = 19, 2 = 20), e.g. 1110829 = 29AUG2011.
    *@param oldval is the original value.
    */ 
	   static String ADDDAYS(String[] dateformats, String oldval, String days, String coltype, String parm2) {
		   String dateformat = "";
			if (oldval == null) {
				return(null);
			}
			if (oldval.length() < 1) {
				return(oldval);
			}
			String val = oldval;
			boolean isCenturyFormat = false;
			String century = "";
			for (int d=0;d < dateformats.length;d++) {
				dateformat = dateformats[d];
				// if the format is CYYMMDD put a 7 char input in here
				// and get out a 7 char output
				// with the same century as the input.
				if (dateformat.compareToIgnoreCase("CYYMMDD") == 0) {
					if(oldval.length() != 7) {
						return(oldval);
					}
					century = oldval.substring(0, 1);
					isCenturyFormat = true;
					if (century.compareTo("0") == 0) {
						oldval = oldval.substring(1, oldval.length());
						oldval = "18" + oldval;
					}
					if (century.compareTo("1") == 0) {
						oldval = oldval.substring(1, oldval.length());
						oldval = "19" + oldval;
					}
					if (century.compareTo("2") == 0) {
						oldval = oldval.substring(1, oldval.length());
						oldval = "20" + oldval;
					}
					dateformat = "YYYYMMDD"; // set to YYYYMMDD for parsing of oldval
				}
					dateformat = replace(dateformat, "Y", "y"); // year
					dateformat = replace(dateformat, "m", "M"); // month
					dateformat = replace(dateformat, "D", "d"); // date
					dateformat = replace(dateformat, "h", "H"); // hour
					dateformat = replace(dateformat, ":MM", ":mm"); // mins
					dateformat = replace(dateformat, ":SS", ":ss"); // secs
				// the length of the date value must be the same as the length of the dateformat
				String formatToTest = replace(dateformat, "\'", ""); // strip off the single quotes
				int formatlen = formatToTest.length();
				if(oldval.length() == formatlen && verifyDigits(dateformat, oldval) == true) { // format really is what was expected
					oldval = oldval.substring(0, formatlen); // strip off everything except the input.
					oldval = oldval.trim(); // there might be spaces at the start or end
					Integer Days = null;
					try {
						Days = new Integer(days);
					} catch (NumberFormatException n) {
						Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADDDAYS"));
						Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADDDAYS"));
						Datamasker.FDMExit(1);
					}
					java.util.Date date = null;
					java.text.SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
					int hashval1 = 0;
					try {
						date = db2df2.parse(oldval);
					} catch (ParseException n) {
						continue; // go and try the next format
					}
					java.util.Calendar calendar = java.util.Calendar.getInstance();
					calendar.setTime(date);
					calendar.add(java.util.Calendar.DATE, Days.intValue());
					date = calendar.getTime();
					val = db2df2.format(date);	
					if (isCenturyFormat == true) { // if in CYYMMDD, output has the same century prepended, but no century digits of the year.
						val = val.substring(2, val.length());
						val = century + val;
					}
					return(val);
				}
			}
			// failed to get a valid date - return the original 
			return(val);
		}
}
