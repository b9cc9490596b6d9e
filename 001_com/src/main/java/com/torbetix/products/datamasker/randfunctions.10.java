package com.torbetix.products.datamasker;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * Masking, hashing and SSN/TIN generation helpers.
 */
public class randfunctions
{
	static Random generator = new Random(); // shared random generator
	
	///***************************
	// FUNCTIONS
	
	/***************** PARTMASK **********************************************/
	/**
	* Mask numeric or alpha characters<BR>
	* C will mask alphabetic characters only, keeping upper and lower case.<BR>
	* N will mask numeric characters only.<BR>
	* Any other option returns an empty string.<BR>
	* @param val = value, option = C for alphabetic, N for numeric
	* @return masked value
	*/
	static String PARTMASK( String val, String option )
	{
		if( val == null )
			return null; 
		String masked     = "";
		int    ascii      = 0;
		int    maskedtoken= 0;
		// C and N match in any case; any other option leaves masked empty, so "" is returned. A
		// null option throws.
		if( option.compareToIgnoreCase("c") == 0 )
		{
			for(int x=0; x<val.length(); x++)
			{
				char token = val.charAt( x );
				ascii = (int)token;
				// Codes 65-90 are A-Z and 97-122 are a-z; each is replaced from its own range so
				// case is kept, and other characters pass through.
				if(  (ascii >  64) &&  (ascii <  91) )
				{
					maskedtoken = getINTRANGE( 65, 90);
					token = (char) maskedtoken;
				}
				if(  (ascii >  96) &&  (ascii < 123) )
				{
					maskedtoken = getINTRANGE( 97, 122);
					token = (char) maskedtoken;
				}
				masked = masked + token;
			}
		}
		if( option.compareToIgnoreCase("n") == 0 )
		{
			for(int x=0; x<val.length(); x++)
			{
				char token = val.charAt( x );
				ascii = (int)token;
				// Only 0-9 (codes 48-57) are replaced; everything else is copied.
				if(  (ascii >  47) &&  (ascii <  58) )
				{
					maskedtoken = getINTRANGE( 48, 57);
					token = (char) maskedtoken;
				}
				masked = masked + token;
			}
		}
		return masked;
	}
	
	/***************** POSITIONMASK **********************************************/
	/**
	* Replace single characters at given positions, the parameter defines what position.<BR>
	* Several parameters can be given, separated by -.<BR>
	* Each parameter starts with R for a random value; any other first character means a fixed value.<BR>
	* For a random value the second character is D for Digit, A for Alpha, anything else for mixed alpha and digit.<BR>
	* For a fixed value the second character is the value to insert.<BR>
	* Characters 3 to 5 are the position, and the last character is R to count from the right,<BR>
	* anything else to count from the left.<BR>
	* To replace the first and last characters with random letters you would enter<BR>
	* RA001L-RA001R<BR>
	* @param val = value
	* @param parms = parms as defined above and in code.
	* @return POSITIONMASK( val, options )
	*/
	static String POSITIONMASK( String val, String parms )
	{
		if( val == null )
			return null;
		// Blank values are returned as they are, before any parameter is read.
		if( val.trim().length() < 1 )
			return val;
		String masked     = "";
		String alphavals = "abcdefghijklmnopqrstuvzxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String alphanumvals = "0123456789abcdefghijklmnopqrstuvzxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		boolean    random     = false;
		boolean    fixed      = false;
		boolean    left       = false;
		boolean    right      = false;
		boolean    numeric    = false;
		boolean    alpha      = false;
		boolean    alphanumeric = false;
		int        pos          = 0;
		int        isrtpos      = 0;
		// Parameters are applied in order to the already changed value, so a later one can
		// overwrite an earlier one.
		String[]   parm         = parms.split( "-" );
		for( int j=0; j<parm.length; j++ )
		{
			random     = false;
			fixed      = false;
			left       = false;
			right      = false;
			numeric    = false;
			alpha      = false;
			alphanumeric = false;
			pos          = 0;
			isrtpos      = 0;
			String value = "";
			// first - random or fixed value
			if( parm[j].substring( 0, 1 ).compareToIgnoreCase("r") == 0 )
				random = true;
			else
				fixed = true;
			// last - right or left
			if( parm[j].substring( parm[j].length()-1 ).compareToIgnoreCase("r") == 0 )
				right = true;
			else
				left = true;
			// if random determine if num, alpha or alphanumberic.
			if( random )
			{
				if( parm[j].substring( 1, 2 ).compareToIgnoreCase("d") == 0 )
					numeric = true;
				else if( parm[j].substring( 1, 2 ).compareToIgnoreCase("a") == 0 )
					alpha = true;
				else
					alphanumeric = true;
			}
			else
				value = parm[j].substring( 1, 2 );
			// if random determine randomly select based on num, alpha or alphanum.
			if( random )
			{
				if( numeric )
				{
					Integer valnum = getINTRANGE(0, 9);
					value = valnum.toString();
				}
				else if( alpha )
				{
					// Indexes 0-51 and 0-61 cover the 52 and 62 characters of the two lists.
					int randno = getINTRANGE( 0, 51 );
					value = alphavals.substring( randno, randno+1 );
				}
				else // alpha numeric
				{
					int randno = getINTRANGE( 0, 61 );
					value = alphanumvals.substring( randno, randno+1 );
				}
			}
			try {
				// Characters 2 to 4 hold a three-digit position; a parameter shorter than 5
				// characters or with non-digits there ends the run.
				pos = Integer.parseInt( parm[j].substring( 2, 5 ) ); 
			}catch(Exception  ex ){ // catches too short parameters too.
				Datamasker.processErrors( Datamasker.formatMessage( "m0417-InvalidParm", parm[j], "POSITIONMASK" ) );
				Datamasker.processOutputs( Datamasker.formatMessage( "m0417-InvalidParm", parm[j], "POSITIONMASK" ) );
				Datamasker.FDMExit( 1 );
			}
			// Position 1 from the left is index 0; from the right, position 1 is the last
			// character. Example: RD003R on "ABCDE" gives index 2, replacing C.
			if( left )
				isrtpos = pos-1; // start at 0 for substring
			else { // right - get the length and adjust length, minus parm length.
				isrtpos = val.length() - pos;
			}
			// replace character
			if( isrtpos >= 0 && isrtpos < val.length() )
			{
				if( isrtpos > 0 )
					masked = val.substring( 0, isrtpos );  // there is something to the left
				else
					masked = "";
				masked = masked + value;
				if( isrtpos < val.length()-1 ) // not the last character, get rest of string too.
					masked = masked + val.substring( isrtpos+1 );
				val = masked;
			}
		}
		return val;
	}
	
	/***************** HASHPHONE4 **********************************************/
		/**
		* Hash the last 4 digits of a phone number
		* @param num = phone number
		* @return HASHPHONE4( num ) phone number with hashed last 4 digits
		*/
		static String HASHPHONE4( String num, String table, String column )
		{
			if( num == null )
				return null;
			num = num.trim();
			// Values shorter than 4 or with any non-digit are returned trimmed, not masked.
			if( num.length() < 4  ) {
				if( Datamasker.diags > 0 )
					Datamasker.logInvalidData( "Table "+table+" column "+column+" : Invalid data for HASHPHONE4,  Data Ignored:"+num );
				return num; // ignore < 4 digit values.
			}
			if( !num.matches("[0-9]+") ) {
				if( Datamasker.diags > 0 )
					Datamasker.logInvalidData( "Table "+table+" column "+column+" : Invalid data for HASHPHONE4,  Data Ignored:"+num );
				return num; // ignore non-digits
			}
			Integer NUM = null;
			// Only the last four digits change. Example: "5551234" keeps "555" and hashes "1234".
			String left = num.substring( 0, num.length()-4 );
			String right = num.substring( num.length()-4, num.length() );
			try {NUM = new Integer( right );}catch( NumberFormatException ex ) {return num;};
			right = getHash( right, 4 );
			// A hash shorter than four characters is padded on the right with 9s, e.g. "42"
			// becomes "4299".
			while( right.length() < 4 )
				right = right+"9";
			return left+right;
		}

	/***************** getHashval *********************************************/
	/**
	* Get hash index of a value into a lookup list
	* @param ORIGval = original value
	* @param size = number of values in lookup list.	
	* @param salt = salt for hashing
	* @param isMD5 = true if using MD5
	* @param charset = charset for MD5
	* @return resulting index number of hashed value in the lookup list.
	*/
	public static int getHashval( String ORIGval, int size, String salt, boolean isMD5, String charset )
	{
		if( isMD5 )
			return getMD5Hashval( ORIGval, size, salt, charset );
		int index = 0;
		if( ORIGval == null )
			return 0;
		if( size < 1 )
			return 0;
		if( Datamasker.TRIMMEDHASHLOV )
			ORIGval = ORIGval.trim();
		if( Datamasker.CASEINSENSITIVEHASHLOV )
			ORIGval = ORIGval.toUpperCase();
		if ( salt == null )
			salt = "";
		// The salt is appended after trimming and upper-casing, so its own spaces and case still
		// count.
		ORIGval = ORIGval + salt;
		index = ORIGval.hashCode();
		index = Math.abs( index );
		index = (index % size) + 1; // index is "1" origin.
		return index;
	}
	// helpers for MD5 hashing
   public static byte[] xor(byte[] data1, byte[] data2) {
        if (data1.length > data2.length) {
            byte[] tmp = data2;
            data2 = data1;
            data1 = tmp;
        }
        for (int i = 0; i < data1.length; ++i)
            data2[i] ^= data1[i];
        return data2;
    }

    public static int byteToInt(byte[] bytes, int length) {
        int val = 0;
        if (length > 4) {
            throw new RuntimeException("Too big to fit in int");
        }
        for (int i = 0; i < length; i++) {
            val = val << 8;
            // Masking with 0xFF stops negative bytes from sign-extending. Example: bytes 0x01,
            // 0x02 with length 2 give 258.
            val = val | (bytes[i] & 0xFF);
        }
        return val;
    }
    
     /**
      * Needs at least 16 bytes and reads only indexes 0 to 15; the returned array is byte2 after
      * three in-place XORs.
      */
     static byte[] xorbyte(byte[] converted){
        byte byte1[] = new byte[4];
        byte byte2[] = new byte[4];
        byte byte3[] = new byte[4];
        byte byte4[] = new byte[4];
        for(int x=0; x<4; x++)
            byte1[x] = converted[x]; 
        for(int x=4; x<8; x++)
            byte2[x-4] = converted[x];
        for(int x=8; x<12; x++)
            byte3[x-8] = converted[x];
        for(int x=12; x<16; x++)
            byte4[x-12] = converted[x];
        byte res[]=xor(byte1,byte2);
        res = xor(res,byte3);
        res = xor(res,byte4);
        return res;
    }

	static int getMD5Hashval( String ORIGval, int size, String salt, String charset ) {
		if( ORIGval == null )
			return 0;
		if( size < 1 )
			return 0;
		if( Datamasker.TRIMMEDHASHLOV )
			ORIGval = ORIGval.trim();
		if( Datamasker.CASEINSENSITIVEHASHLOV )
			ORIGval = ORIGval.toUpperCase();
		if ( salt == null )
			salt = "";
		// Same order as getHashval, so both paths normalise the value identically before salting.
		ORIGval = ORIGval + salt;
		
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Datamasker.processErrors( "MD5 algorithm not supported" );
			Datamasker.processOutputs( "MD5 algorithm not supported" );
			Datamasker.processOutputs( e.getMessage() );
			Datamasker.FDMExit(1);
		}
		
		byte[] origbytes = null;
		// A charset name of one character or less means the platform default encoding.
		if( charset.length() > 1 )
			origbytes = ORIGval.getBytes(Charset.forName( charset ));
		else
			origbytes = ORIGval.getBytes();
		m.update(origbytes, 0, ORIGval.length());
		byte[] converted = m.digest();
		// Guards xorbyte, which reads 16 bytes; a shorter digest ends the run.
		if( converted.length < 16 ) {
			Datamasker.processErrors( "error getting MD5 hashvalue for '"+ORIGval+"'" );
			Datamasker.processErrors( "resulting byte array is length "+converted.length );
			Datamasker.processOutputs( "error getting MD5 hashvalue for '"+ORIGval+"'" );
			Datamasker.processOutputs( "resulting byte array is length "+converted.length );
			Datamasker.FDMExit(1);
		}
		byte res[]=xorbyte(converted);
		// The 16 digest bytes are folded to 4 by XOR and then read big-endian into an int, so
		// every digest byte affects the index.
		int index = byteToInt(res,4);// creating a integer from 4 bytes
		index = Math.abs( index );
		// Modulo then plus one gives an index from 1 to size. Example: folded value 10 with size 4
		// gives 10 % 4 = 2, index 3.
		index = index % (size);
		index++; // index is "1" origin.
		if( Datamasker.diags > 3 )
			Datamasker.processOutputs( "Value to Hash='"+ORIGval+"'"+" hashcode="+index );
		if( Datamasker.diags > 3 ) {
			// This message reports size+1 as the list size.
			String seedsize = Integer.toString( size+1); // for message
			Datamasker.processOutputs("Seedlist size="+seedsize+" Seedlist index="+ index );
		}
		return index;
	}
	
	
	/***************************** FRENCHSSN *****************************/
	/**
	 * This method generates a valid France SSN.
	 * @param gender - 1 or M for male, 2 or F for female, null defaults to male, empty results in random selection.
	 * @return a random SSN.
	 */
    static String getFrenchSSN(String gender)
    {
    	if( gender == null )
    		gender = "1";
    	// Empty gender draws 1 or 2; "m" and "f" in any case are mapped to 1 and 2, and anything
    	// else is used as given.
    	if( gender.length() < 1 )
    		gender = getINTRANGE("1", "2").toString();
        String ssn = "";
        if( gender.compareToIgnoreCase("m") == 0 )
        	gender = "1";
        if( gender.compareToIgnoreCase("f") == 0 )
        	gender = "2";
        ssn = gender;
        // get 2 char value for year
        int year = getINTRANGE(1, 100);
        if( year < 10 )
            ssn = ssn + "0" + Integer.toString(year);
        else
            ssn = ssn + Integer.toString(year);
        // get month value 
    	int month = getINTRANGE(1, 12);
        if( month < 10 )
            ssn = ssn + "0" + Integer.toString(month);
        else
            ssn = ssn + Integer.toString(month);
        // get department of birth
        int department = getINTRANGE(1, 95);
        if( department < 10 )
            ssn = ssn + "0" + Integer.toString(department);
        else if( department == 20 )
            ssn = ssn + "19";
        else
            ssn = ssn + Integer.toString(department);
        // get city of birth
        int cog = getINTRANGE(1, 230);
        // Commune and order numbers are padded to three digits.
        if( cog < 10 )
            ssn = ssn + "00" + Integer.toString(cog);
        else if( cog < 100 && cog > 9 )
            ssn = ssn + "0" + Integer.toString(cog);
        else
            ssn = ssn + Integer.toString(cog);
        // get order
        int order= getINTRANGE(1, 999);
        if( order < 10 )
            ssn = ssn + "00" + Integer.toString(order);
        else if( order < 100 && order > 9 )
            ssn = ssn + "0" + Integer.toString(order);
        else
            ssn = ssn + Integer.toString(order);
        // now get "checksum" value
        Long num = new Long(ssn);
        long remainder = num % 97;
        if( remainder == 0 )
            remainder = 97;
        if( remainder < 10 )
            ssn = ssn + "0" + Long.toString(remainder);
        else
            ssn = ssn + Long.toString(remainder);
        return ssn;
    }
    
    /***************** getHash **********************************************/
    /**
     * Method to perform a one way trap door hash returning a hashed value based on input.
     * @param val  value to hash 
     * @return 	hashed value 
     */
	static int getHash(int val)
	{
		Integer VAL = null;
		try { VAL = new Integer(val);}
		catch( NumberFormatException ex ){
			Datamasker.processOutputs(Datamasker.formatMessage("m0345-hasherr", "HASH" ));
			Datamasker.processErrors( Datamasker.formatMessage("m0345-hasherr", "HASH" ) );
			Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue", VAL.toString() ));
			Datamasker.FDMExit(1);
		}
		int mykey = VAL.intValue();
	  // Left shifts wrap on overflow and >> keeps the sign, so the result may be negative; equal
	  // inputs always give equal outputs.
	  mykey += mykey << 12;
	  mykey ^= mykey >> 22;
	  mykey += mykey << 4;
	  mykey ^= mykey >> 9;
	  mykey += mykey << 10;
	  mykey ^= mykey >> 2;
	  mykey += mykey << 7;
	  mykey ^= mykey >> 12;
	  return mykey;
	}
    
    /***************** getHash ********************************************/
	/**
	 * one way trap door hash
	 * @param  val value to hash as long
	 * @return hashed value as long.
	 */
	static long getHash(long val)
	{
		Long VAL = null;
		try { VAL = new Long(val);}
		catch( NumberFormatException ex ){
			Datamasker.processOutputs(Datamasker.formatMessage("m0345-hasherr", "HASH" ));
			Datamasker.processErrors( Datamasker.formatMessage("m0345-hasherr", "HASH" ) );
			Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue", VAL.toString() ));
			Datamasker.FDMExit(1);
		}
		long mykey = VAL.longValue();
	  // Same steps as the int version, but intermediates are not cut to 32 bits, so for larger
	  // inputs the two give different results.
	  mykey += mykey << 12;
	  mykey ^= mykey >> 22;
	  mykey += mykey << 4;
	  mykey ^= mykey >> 9;
	  mykey += mykey << 10;
	  mykey ^= mykey >> 2;
	  mykey += mykey << 7;
	  mykey ^= mykey >> 12;
	  return mykey;
	}
	
	/***************** hashChars ********************************************/
	/**
	 * Rebuild string replacing with hashed upper and lower case values.
	 * @param orig
	 * @return hashed value.
	 */
	static String hashChars(String orig)
	{
		String hashed = "";
		for( int x=0; x<orig.length(); x++ )
		{
			char part = orig.charAt( x );
			int val = (int) part;
			int newval = 0;
			boolean islower = false;
			// Codes above 96 are taken as lower case, all others as upper case; the letter becomes
			// 1 to 26 (c is 99, so 3).
			if( val > 96 ) {
				islower = true;
				newval = val-96;
			} else
				newval = val-64;
			String Part = String.valueOf( newval );
			// The position's decimal text is hashed into 1 to 26, so the same letter always maps
			// to the same letter of the same case.
			newval = getHashval(Part, 26, "", false, "" );
			if( islower )
				newval = 96 + newval;
			else
				newval = 64 + newval;
			part = (char) newval;
			String newPart = String.valueOf( part );
			hashed = hashed + newPart;
		}
		return hashed;
	}
	
	/***************** CHARHASH **********************************************/
	/**
	 * Method to perform a one way trap door hash on an arbitrary string returning a hash value.
	 * @param text 	        value to hash
	 * @param colwidth      returned width if greater than.
	 * @param method 	    name of the message digest algorithm
     * @return 	            String.
	 * @throws NoSuchAlgorithmException 
	 * @throws UnsupportedEncodingException 
     */
    public static String CHARHASH(String text, int colwidth, String method ) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
	  if( text == null )
		  return null;
	  if( text.length() < 1 )	  
		  return text;

      String    hashvalue = "";
	  // Encoded with the platform default charset.
	  byte[]    defaultBytes = text.getBytes();
      // An unknown algorithm name raises NoSuchAlgorithmException to the caller.
      MessageDigest algorithm = MessageDigest.getInstance(method);
  	  algorithm.reset();
  	  algorithm.update(defaultBytes);
  	  byte[] messageDigest = algorithm.digest();
	  StringBuffer hexString = new StringBuffer();
  	  for (int i=0;i<messageDigest.length;i++) 
  	  {
  	  	// toHexString drops leading zeros, so each byte adds one or two hex digits and the length
  	  	// before truncation varies.
  	  	hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
  	  }
  	  hashvalue = hexString.toString();
  	  if( colwidth < hashvalue.length() )
  		  hashvalue = hashvalue.substring( 0, colwidth );
  	  return hashvalue;
    }
    
    /***************** isValidSSN **********************************************/
    /**
     * This method determines if the passed value is a valid SSN.
     * @param ssn
     * @param seperator
     * @return true if valid
 	 */
	static boolean isValidSSN( String ssn, String seperator )
	{
		if( ssn == null ) // not a valid SSN if null
			 return false;
		// Separators are removed before trimming and the digit checks.
		ssn = replace( ssn, seperator, "" );
		ssn = ssn.trim();
		// Rejects anything Integer cannot parse; a 9-digit string always fits, as 999999999 is
		// below Integer.MAX_VALUE.
		try { new Integer(ssn); }catch( NumberFormatException ex ) {return false;} 
		if( ssn.length() != 9 ) // not a valid SSN if not 9 long
			return false;
		// Area 000, 666 and 9xx, group 00 and serial 0000 are all rejected.
		if( ssn.substring(0, 3).compareToIgnoreCase("000") == 0 ) // not a valid SSN if this range
			return false;
		String middle = ssn.substring(3, 5); // not a valid SSN if this range
		if( middle.compareToIgnoreCase("00") == 0 )
			return false;
		String last = ssn.substring(5,9);  // not a valid SSN if this range
		if( last.compareToIgnoreCase("0000") == 0 )
			return false;
		if( ssn.substring(0, 3).compareToIgnoreCase("666") == 0 )  // not a valid SSN if this range
			return false;
		if( ssn.substring(0, 1).compareToIgnoreCase("9") == 0 )  // not a valid SSN if this range
			return false;
		return true;
	}
	
	/***************** VALIDSSN **********************************************/
	/**
	 * This method validates the passed value against the SSN creation rules and if the 
	 * passed value is a valid SSN, creates a random valid SSN.
	 * 
	 * @param ssn
	 * @param seperator
	 * @return
	 */
	static String VALIDSSN( String ssn, String seperator )
	{
		if( ssn == null )
			return null;
		// A value that fails the rules comes back unchanged; a valid one is replaced outright and
		// nothing of it is kept.
		if( !isValidSSN( ssn, seperator ) )
			return ssn;
		String ret = "";
		ret = RANDSSN( seperator );
		return ret;
	}
	
	/***************** ADDRESS1 **********************************************/
	/**
	 * This method uses Datamasker.getXref to mask an address value.
	 * 
	 * @param addr
	 * @param refid
	 * @param tablename
	 * @param DBMS
	 * @param keyvals
	 * @param valRandlovID
	 * @return
	 */
	static String ADDRESS1(String addr, String refid, String tablename, String DBMS, String keyvals, String valRandlovID )
	{
	   	String val = "";
	   	val = Datamasker.getXref(addr, "", refid, tablename, "Y", DBMS, true, "", valRandlovID, keyvals, true, "");
	   	return val;
	}
	
	
	/***************** VALIDSSNSUB**********************************************/
	/**
	 * If the first 9 digits pass all the SSN rules assign a random SSN, keep the rest and return.<BR>
	 * If the first 9 digits fail one of the rules return the original value.<BR>
	 * 
	 * @param ssn
	 * @param separator
	 * @return
	 */
	static String VALIDSSNSUB( String ssn, String separator )
	{
		if( ssn == null )
			return null;
		if( ssn.length() < 9 )
			return ssn;
		String right = "";
		String left = "";
		int rightcount = 9;
		if( separator == null )
			separator = "";
		// Without a separator the first 9 characters are taken as they are.
		if( separator.length() < 1 )
			left = ssn.substring( 0, 9 );
		else {
			for( int x=0; x<ssn.length(); x++ )
			{
				// Only the first 9 non-separator characters go into left; each separator seen
				// before then moves the start of right one place. Example: "123-45-6789X" with "-"
				// gives left "123456789", rightcount 11, right "X".
				String test = ssn.substring( x, x+1);
				if( test.compareToIgnoreCase(separator) != 0 )
				{
				  left = left + test;
				  if( left.length() == 9 )
					  break;
				}
				else // counting characters for the right string
					rightcount++;
			}
		}
		if( ssn.length() > rightcount )
		    right = ssn.substring( rightcount, ssn.length() );
		// now validate
		if( !isValidSSN( left, separator ) )  // not a valid SSN
			return ssn;
		// The first nine digits and their separators are replaced by the RANDSSN result; the tail
		// is kept as it was.
		left = RANDSSN( separator );
		return left+right;
	}
	
	/***************** VALIDTIN**********************************************/
	/**
	 * This method validates the passed value against the TIN creation rules (nnnXXnnnn) and
	 * if the passed value is a valid TIN, creates a random valid TIN.
	 * 
	 * @param tin
	 * @param seperator
	 * @return
	 */
	static String VALIDTIN( String tin, String seperator )
	{
		if( tin == null )
			return null;
		// Same contract as VALIDSSN, using the TIN rules.
		if( !isValidTIN( tin, seperator ) )
			return tin;
		String ret = "";
		ret = TIN( seperator );
		return ret;
	}
	
	/***************** isValidTIN **********************************************/
    /**
     * This method determines if the passed value is a valid TIN based on the rules (nnnXXnnnn)
     * @param tin
     * @param seperator
     * @return
 	 */
	static boolean isValidTIN( String tin, String seperator )
	{
		if( tin == null )
			return false;
		tin = replace( tin, seperator, "" );
		tin = tin.trim();
		try { new Integer(tin); }catch( NumberFormatException ex ) {return false;} 
		if( tin.length() != 9 )
			return false;
		// A TIN starts with 9 and its fourth and fifth digits are 70 to 99, except 89 and 93.
		if( tin.substring(0, 1).compareToIgnoreCase("9") != 0 )
			return false;
		String middle = tin.substring(3, 5);
		if( middle.compareToIgnoreCase("89") == 0 )
			return false;
		if( middle.compareToIgnoreCase("93") == 0 )
			return false;
		// middle cannot fail to parse here, since the whole value already parsed as an integer.
		Integer mid = new Integer(middle); 
		if( mid.intValue() < 70 )
			return false;
		return true;
	}
	
	/***************** TIN **********************************************/
	/**
	 * Method to create a random TIN.
	 * @param seperator
	 * @return the TIN
	 */
	static String TIN( String seperator )
	{
		String val = "";
		if( seperator == null )
			seperator = "";
		String PART1="";
		String PART2="";
		String PART3="";
		// Two digits, so PART1 is three digits starting with 9.
		int val1 = getINTRANGE( 10, 99 );
		if( val1 < 10 )
			val1 = 99;
		Integer Part1 = new Integer( val1 );
		PART1="9"+Part1.toString();
		// Mirrors isValidTIN: 70 to 99, with 89 and 93 moved to a neighbour.
		int val2 = getINTRANGE( 70, 99 );
		if( val2 == 89 )
			val2 = 88;
		if( val2 == 93 )
			val2 = 94;
		Integer Part2 = new Integer( val2 );
		PART2=Part2.toString();
		int val3 = generator.nextInt( 9999 );
		Integer Part3 = new Integer( val3 );
		PART3= Part3.toString();
		// Left-pads to four digits. Example: 23, 93 and 7 give "923"+sep+"94"+sep+"0007".
		if( val3< 10 )
			PART3 = "000"+PART3;
		if( val3> 9 && val3 < 100)
			PART3 = "00"+PART3;
		if( val3> 99 && val3 < 1000)
			PART3 = "0"+PART3;
		val = PART1+seperator+PART2+seperator+PART3;
		return val;
	}

	
	/***************** HASHTIN **********************************************/
	/**
	 * This method hashes a TIN and ensures TIN validity. Hash ignores
	 * non numerics and sets them into the resulting value in the same position.
	 * 
	 * @param ORIG
	 * @return
	 */
	static String HASHTIN( String ORIG )
	{
		if( ORIG == null )
			return ORIG;
		if( ORIG.length() < 9 )
			return ORIG;
		ORIG = ORIG.trim();
		String val = ORIG;
		String strdigitsOnly = "";
		Vector<nondigits> nons =  new Vector<>();
		for( int v=0; v<val.length(); v++ )
		{
			char c = val.charAt( v );
			if( (c >  47) && (c < 58) )
				strdigitsOnly = strdigitsOnly + c;
			else {
				// Positions are indexes in the trimmed value, recorded in ascending order and
				// reinserted in that order. Example: "912-78-3456" records '-' at 3 and 6.
				nondigits nd = new nondigits( v, c );
				nons.addElement( nd );
			}
		}
		// With no digits there is nothing to hash, so the trimmed value is returned.
		if( nons.size() == val.length() ) // all non-digit values.
			return val;
		// Only the digits are hashed, so the same digits give the same TIN whatever separators
		// surround them.
		long hashed = getHash(Long.valueOf(strdigitsOnly).longValue());
		val = Long.toString(hashed);
		val = val.substring( 0, 9);
		// The first hash digit is replaced by 9 and the middle pair is forced into the isValidTIN
		// range: below 70 becomes 77, 89 and 93 become 88.
		String PART1="9"+val.substring( 1, 3 );  // part 1 
		String PART2=val.substring( 3, 5 );
		if( Integer.valueOf( PART2 ).intValue() < 70 )
			PART2 = "77";
		if( PART2.compareToIgnoreCase("89") == 0 )
			PART2 = "88";
		if( PART2.compareToIgnoreCase("93") == 0 )
			PART2 = "88";
		val = PART1+PART2+val.substring( 5, 9);
		if( nons.size() > 0 ) // replace non-digits into resulting value.
		{
			for( int n=0; n<nons.size(); n++ )
			{
				nondigits nd = nons.elementAt( n );
				val = addCharatIndex( val, nd.pos, nd.token);
			}
		}
		return val;		
	}

	/**
	 * Builds yymmdd + nnn + cc. Synchronized, so concurrent calls run one at a time.
	 */
	public static synchronized String maskBelgianID(String originalValue, Date dateOfBirth, String dateFormat, String gender) {

		// Handle the optional gender
		if (null == gender) {
			gender = "RANDOM";
		}

		// Handle the optional date of birth
		if (null == dateOfBirth) {
			String dob = "RANDOM";
			return maskBelgianID(originalValue, dob, "yyyymmdd", gender);
		}
		// Default to a random gender if gender is invalid
		if ((!gender.equalsIgnoreCase("M") && !gender.equalsIgnoreCase("F") && !gender
				.equalsIgnoreCase("RANDOM")) && !gender.equals("1") && !gender.equals("2")) {

			if (Datamasker.diags > 0) {
				Datamasker.processOutputs("Invalid gender value - " + gender
						+ ". Defaulting to RANDOM. Valid values - M|F|RANDOM");
				Datamasker.processErrors("Invalid gender value - " + gender
						+ ". Defaulting to RANDOM. Valid values - M|F|RANDOM");
			}

			gender = "RANDOM";
		}
		
		// Randomly select a gender if neither male or female gender getting masked
		if (gender.equalsIgnoreCase("RANDOM")) {
		
			// RANDOM becomes M or F with equal chance; "1" and "2" reach getNNN unchanged.
			Random random = new Random();
			int randInt = random.nextInt(2);
			gender = randInt == 0 ? "M" : "F";
			
		}

		String yymmddStr = getYYMMDD(dateOfBirth);
		String nnnStr = getNNN(gender);

		String yymmddnnnStr = yymmddStr + nnnStr;
		// The nine digits are parsed as a long, so a leading zero in the year does not change the
		// value used for the check part.
		String ccStr = getCC(Long.parseLong(yymmddnnnStr));

		return yymmddnnnStr+ccStr;
	}
}
