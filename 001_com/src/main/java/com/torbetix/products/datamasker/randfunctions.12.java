package com.torbetix.products.datamasker;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Random;

/**
 * Static helpers that mask or generate RUT, SSN, account, phone, zip and Turkish tax ID values.
 * All random values come from one shared generator.
 */
public  class randfunctions {
    // Generator for random numbers
     static Random generator = new Random();

    /*
       Returns the RUT check digit for the first 8 digits of value
    */
    static String getRUTChecknumber(String value) { 

        // A null value gives null, and so does a value shorter than two characters.
        if(value==null) {
            return(null); 
        }

        String returnval = "0"; 
        
        // filter
        if(value.length()<2) return null;
     
        // Shorter values are left-padded with zeros to eight characters, so "1234567" is read as
        // "01234567". Characters after the eighth are ignored.
        if(value.length()<8) {
            for(int x = value.length(); x<8;x++) {
                value = "0" + value;
            }
        }


        String NUM = value.substring(0,8); 
        String mult = ""; 
        int addedvalue = 0; 
        String Checkdigit = "";




        for(int x = 0; x < NUM.length(); x++) {
            Integer temp = null; 
            try {
                 temp = new Integer(NUM.substring(x,x+1)); 
            }
            catch (NumberFormatException ex2) {
                    // Any character that is not a digit among the first eight ends the whole run
                    // with exit code 1.
                    Datamasker.processOutputs("Invalid RUT number in data");
                    Datamasker.processOutputs("Data in table:" + value);
                    Datamasker.FDMExit(1);
            }
            if(x==0)
            {int TEMPMULT =  temp *  3; 
                addedvalue = addedvalue + TEMPMULT;}
            if(x==1)
            {int TEMPMULT =  temp *  2; 
                addedvalue = addedvalue + TEMPMULT;}
            if(x==2)
            {int TEMPMULT =  temp *  7; 
                addedvalue = addedvalue + TEMPMULT;}
            if(x==3)
            {int TEMPMULT =  temp *  6; 
                addedvalue = addedvalue + TEMPMULT;}
            if(x==4)
            {int TEMPMULT =  temp *  5; 
                addedvalue = addedvalue + TEMPMULT;}
            if(x==5)
            {int TEMPMULT =  temp *  4; 
                addedvalue = addedvalue + TEMPMULT;}
            if(x==6)
            {int TEMPMULT =  temp *  3; 
                addedvalue = addedvalue + TEMPMULT;}
              if(x==7)
            {int TEMPMULT =  temp *  2; 
                addedvalue = addedvalue + TEMPMULT;}

           // The check digit is recomputed after every digit, but only the value after the eighth
           // digit is returned. Example: "12345678" weighs to 3+4+21+24+25+24+21+16 = 138, 138 %
           // 11 = 6, 11 - 6 = 5, so the result is "5".
           int modvalue = addedvalue %  11; 
           int checkdigit = 11 - modvalue; 
           // A remainder of 0 gives 11, which is written as 0. A remainder of 1 gives 10, which is
           // written as "K".
           if(checkdigit==11) checkdigit = 0; 
           if(checkdigit==10) Checkdigit = "K";
           else
           {
               Integer check = new Integer(checkdigit); 
               Checkdigit = check.toString(); 
           }

        }

        returnval = Checkdigit; 

        return(returnval); 

    }


    /*
       Returns random RUT number. Returns a number of the form xxxxxxxxd
         where x = digit [0-9]
             d = digit [0-9] or 'K'
    */
    static String getRUTnumber() {
        // The range 10000000 to 99999999 already gives eight digits, so the length checks below
        // normally change nothing.
        long num = genRandomLong(10000000, 99999999, generator);
        Long Num = new Long(num); 
        String NUM = Num.toString(); 

        // Range of generated values is 10000000-99999999
        // check length just to make sure
        // (the length of 99999999 is 8)

        if(NUM.length() < 8) {
            for(int x = 0; x < 8 - NUM.length();x++) {
                NUM = NUM + "9"; 
            }
        }

        if(NUM.length() > 8) NUM = NUM.substring(0,8); 

        String mult = ""; 
        int addedvalue = 0; 
        String Checkdigit = "";
        int temp = 0; 
        int modvalue = 0; 
        int checkdigit = 0; 


        // This uses the same weights, 3,2,7,6,5,4,3,2, and the same mod 11 rule as
        // getRUTChecknumber. The check digit is appended to the eight digits.
        for(int x = 0; x < NUM.length(); x++) {
            Integer temp2 = new Integer(NUM.substring(x,x+1)); 
            temp = temp2.intValue(); 
            if(x==0)
            {int TEMPMULT =  temp *  3; 
                addedvalue = addedvalue + TEMPMULT;}
            if(x==1)
            {int TEMPMULT =  temp *  2; 
                addedvalue = addedvalue + TEMPMULT;}
            if(x==2)
            {int TEMPMULT =  temp *  7; 
                addedvalue = addedvalue + TEMPMULT;}
            if(x==3)
            {int TEMPMULT =  temp *  6; 
                addedvalue = addedvalue + TEMPMULT;}
            if(x==4)
            {int TEMPMULT =  temp *  5; 
                addedvalue = addedvalue + TEMPMULT;}
            if(x==5)
            {int TEMPMULT =  temp *  4; 
                addedvalue = addedvalue + TEMPMULT;}
            if(x==6)
            {int TEMPMULT =  temp *  3; 
                addedvalue = addedvalue + TEMPMULT;}
              if(x==7)
            {int TEMPMULT =  temp *  2; 
                addedvalue = addedvalue + TEMPMULT;}

           modvalue = addedvalue %  11; 
           checkdigit = 11 - modvalue; 
           if(checkdigit==11) checkdigit = 0; 
           if(checkdigit==10) Checkdigit = "K";
           else
           {
               Integer check = new Integer(checkdigit); 
               Checkdigit = check.toString(); 
           }

        }

        String returnval = NUM + Checkdigit;

        return(returnval);
    }
    
    /**
     * Masks a nine-digit SSN. The first three digits become 999 and the other six are mapped
     * through replString by digit value. Characters that are not digits stay in place.
     */
    static String SSN_01(String val, boolean isNumeric, String replString)
    {
        if (val == null)
        {
            return(null);
        }

        // don't mess up test data
        String orig = val;

        int digitCount = 0;
        // pad with zeros
        if (isNumeric)
        {
            while (val.length() < 9)
            {
                val = "0" + val;
            }
        }
        
        if (val.length() > 2)
        // don't do test data
        {
            // Values starting with 000 or 999 are returned exactly as given, before the zero
            // padding.
            if (val.substring(0, 3).compareTo("000") == 0)
            {
                return(orig);
            }
            else if (val.substring(0, 3).compareTo("999") == 0)
            {
                return(orig);
            }
        }
        
        String valPattern = getPattern(val);
        
        // The byte arrays are indexed by character position, so each character must encode to a
        // single byte in the default charset.
        byte[] rgbRepl = replString.getBytes();
        byte[] rgbPat = valPattern.getBytes();
        byte[] rgbIn = val.getBytes();
        byte[] rgbNum = new byte[9];
        byte[] rgbOut = new byte[val.length()];
        for (int x = 0;x < val.length();x++)
        {
            switch (rgbPat[x])
            {
                case 'N':
                   digitCount++;
                   if (digitCount < 10)
                        rgbNum[digitCount - 1] = rgbIn[x];
                    break;
                    default:
                 break;
        
            }
                        
        }
        // A value without exactly nine pattern digits comes back with the zero padding applied,
        // not as it was given.
        if (digitCount != 9)
        {
            return(val);
        }
                                                                                                                         
        // test data  , we also may have borked up an already bad SSN here
                
        if ((rgbNum[0] == '9') && (rgbNum[1] == '9') && (rgbNum[2] == '9'))
        {
            return(val);
        }
        
        // With replString "0123456789", "123-45-6789" becomes "999-45-6789".
        rgbNum[0] = '9';
        rgbNum[1] = '9';
        rgbNum[2] = '9';
                
        for (int x = 3;x < rgbNum.length;x++)
        {
            int y = 0;
        
            // Digit '0' and any byte that is not a digit map to replString index 0, so replString
            // needs at least ten bytes.
            switch (rgbNum[x])
            {
                case '1':
                   y = 1;
                    break;
                case '2':
                   y = 2;
                    break;
                case '3':
                   y = 3;
                    break;
                case '4':
                   y = 4;
                    break;
                case '5':
                   y = 5;
                    break;
                case '6':
                   y = 6;
                    break;
                case '7':
                   y = 7;
                    break;
                case '8':
                   y = 8;
                    break;
                case '9':
                   y = 9;
                    break;
                default:
                 break;                                                                                              
            }
            rgbNum[x] = rgbRepl[y];
        }
        
        digitCount = 0;
        
        for (int x = 0;x < val.length();x++)
        {
            switch (rgbPat[x])
            {
                case 'N':
                    digitCount++;
                    rgbOut[x] = rgbNum[digitCount - 1];
                    break;
                default:
                    rgbOut[x] = rgbIn[x];
                    break;
        
            }
                        
        }
        
        String RET = new String(rgbOut);
         
        return(RET);
    }
    
    
/*
    
    ACCT_01: Set the last digit to 9 and replace the other digits from replString
*
*   @param val - string to mask.
*   @param isNumeric - not used
*   @param replString - replacement characters indexed by digit value
*/
     static String ACCT_01(String val, boolean isNumeric, String replString)
    {
        if (val == null)
        {
            return(null);
        }

        Integer test = null;
        
        // A value that is not a plain int counts as 1 and so is masked rather than skipped. This
        // covers letters, separators, empty text and numbers too large for an int.
        try
        {
            test = new Integer(val.trim());
        }
        catch(NumberFormatException ex)
        {
            test = new Integer("1");
        }
        
        // zero or negative account numbers are left alone
        if (test.intValue() < 1)
        {
            return(val);
        }
        
        int digitCount = 0;
        // At most 25 digits are kept for masking.
        int noDigits = 25;
        
        String valPattern = getPattern(val);
        
        byte[] rgbRepl = replString.getBytes();
        byte[] rgbPat = valPattern.getBytes();
        byte[] rgbIn = val.getBytes();
        byte[] rgbNum = new byte[noDigits];
        byte[] rgbOut = new byte[val.length()];

        for (int x = 0;x < val.length();x++)
        {
            switch (rgbPat[x])
            {
                case 'N':
                    digitCount++;
                    // check for overrun
                    if (digitCount <= noDigits)
                    {
                        rgbNum[digitCount - 1] = rgbIn[x];
                    }
                    break;
                default:
                break;
        
            }
                        
        }
        
        if (digitCount == 0)
        {
            return(val);
        }
        
        // last digit becomes 9
       
        int val2 = digitCount - 1;
        // This is written before the mapping, and the loop below stops one digit short, so the
        // last digit stays 9. With replString "0123456789", "1234" becomes "1239".
        rgbNum[val2] = '9';
        
        for (int x = 0;x < digitCount - 1;x++)
        {
            int y = 0;
      
            switch (rgbNum[x])
            {
                case '1':
                    y = 1;
                    break;
                case '2':
                    y = 2;
                    break;
                case '3':
                    y = 3;
                    break;
                case '4':
                    y = 4;
                    break;
                case '5':
                    y = 5;
                    break;
                case '6':
                    y = 6;
                    break;
                case '7':
                    y = 7;
                    break;
                case '8':
                   y = 8;
                    break;
                case '9':
                    y = 9;
                    break;
                default:
                    break;
            }
            rgbNum[x] = rgbRepl[y];
        }
        
        digitCount = 0;
        
        for (int x = 0;x < val.length();x++)
        {
            switch (rgbPat[x])
            {
                case 'N':
                    digitCount++;
                    rgbOut[x] = rgbNum[digitCount - 1];
                    break;
                default:
                    rgbOut[x] = rgbIn[x];
            break;
        
            }
                        
        }
        
        String RET = new String(rgbOut);
          
        return(RET);
    }
    
    
    
   /*
    
    Phone_01: Replace the digits of phone numbers from replString and set digits 4 to 6 to 555
*
*
*/
    
     static String PHONE_01(String val, boolean isNumeric, String replString, int noDigits)
    {
        if (val == null)
        {
            return(val);
        }

        int digitCount = 0;
        
        String valPattern = getPattern(val);
        
        byte[] rgbRepl = replString.getBytes();
        byte[] rgbPat = valPattern.getBytes();
        byte[] rgbIn = val.getBytes();
        byte[] rgbNum = new byte[noDigits];
        byte[] rgbOut = new byte[val.length()];
        
        for (int x = 0;x < val.length();x++) 
        {
            switch (rgbPat[x])
            {
                case 'N':
                    digitCount++;
                    // check for overrun
                    if (digitCount <= noDigits)
                    {
                        rgbNum[digitCount - 1] = rgbIn[x];
                    }
                    break;
                default:
                    break;
            }
        }

                
        // A value is masked only when it holds exactly noDigits digits and at least six, because
        // indexes 3 to 5 are overwritten. Any other count is returned unchanged.
        if ((digitCount < 6) || (digitCount != noDigits))
        {
            return(val);
        }

        // All digits are replaced first. The 555 block is written afterwards so that replString
        // cannot overwrite it. With replString "0123456789", "(212) 867-5309" becomes "(212)
        // 555-5309".
        for (int x = 0;x < digitCount;x++)
        {
            int y = 0;
      
            switch (rgbNum[x])
            {
                case '1':
                    y = 1;
                    break;
                case '2':
                    y = 2;
                    break;
                case '3':
                    y = 3;
                    break;
                case '4':
                    y = 4;
                    break;
                case '5':
                    y = 5;
                    break;
                case '6':
                    y = 6;
                    break;
                case '7':
                    y = 7;
                    break;
                case '8':
                    y = 8;
                    break;
                case '9':
                    y = 9;
                    break;
                default:
                    break;               
            }
            rgbNum[x] = rgbRepl[y];
        }

        // digits 4 to 6 become 555
        rgbNum[3] = '5';
        rgbNum[4] = '5';
        rgbNum[5] = '5';
        
        digitCount = 0;
        for (int x = 0;x < val.length();x++)
        {
            switch (rgbPat[x])
            {
                case 'N':
                    digitCount++;
                    rgbOut[x] = rgbNum[digitCount - 1];
                    break;
                default:
                   rgbOut[x] = rgbIn[x];
                    break; 
            }
        }

        String RET = new String(rgbOut);        
        return(RET);
    }
   
  
// Pads or cuts zip and postal code values to the given format
static String preformat(String value, String format) {

        // A null value returns null. format must not be null.
        if(value==null) {

            return(null);
        }


    // For uszip9, anything from the first '.' is dropped and values of nine or more characters are
    // left as they are. Codes shorter than five are left-padded to five and get 0000 appended, so
    // "1234" becomes "012340000". Codes of six to eight characters are left-padded to nine, so
    // "1234567" becomes "001234567".
    if(format.compareToIgnoreCase("uszip9")==0) {


     int pos = value.indexOf("."); 

     if(pos > -1) {
            value = value.substring(0,pos);
    }

    if(value.length() > 9) {
            return(value); 
    }

    if(value.length()==9) {
            return(value); 

    }

    if(value.length() < 5) {

       
            for(int x = value.length();x<5;x++) {
                value = "0" + value; 
            }

    value = value + "0000";  
          
    
    return(value); 
    }
       

    if(value.length() == 5) {

       value = value + "0000";   

    return(value);
    }
       
    if(value.length() > 5) {
        for(int x = value.length();x<9;x++) {
                value = "0" + value; 
            }
    
    }

    }
    
    
   // POSTALCODE3 keeps the first three characters of any value that is not empty.
   if(format.compareToIgnoreCase("POSTALCODE3")==0 && value.length() > 0) {
	   
	   value =value.substring(0,3);
	   return(value);
   }
    
    if(format.compareToIgnoreCase("uszip5")==0) {


     int pos = value.indexOf("."); 

     if(pos > -1)
     {
            value = value.substring(0,pos);
    }

       
    if(value.length()<1)
    {return(value);}
    
     if(value.length() > 9) {

            return(value); 
    }

    if(value.length()==5) {

            return(value); 

    }

    if(value.length() < 5) {

       
            for(int x = value.length();x<5;x++) {
                value = "0" + value; 
            }

          
    
    return(value); 
    }
       
    
    // A six-character value is returned unchanged.
    if(value.length() == 6) {

       return(value);   

   
    }
       
    
   
    // Seven or eight characters are read as a nine-digit code missing its leading zeros. "1234567"
    // becomes "001234567", and its first five characters, "00123", are kept.
    if(value.length() == 7) {

       value = "00" + value; 
       value = value.substring(0,5); 
    return(value);
    }
       
   
    if(value.length() == 8) {

       value = "0" + value; 
       value = value.substring(0,5); 
    return(value);
    }
       
   
    if(value.length() == 9) {

    value = value.substring(0,5);
   return(value);
     }
       
   
    
    if(value.length() > 9) {
             
    return(value);
    }
       
    
    

    
    }
    
    

    // Unknown formats return the value unchanged. uszip9 values of six to eight characters also
    // end here, after their padding.
    return(value); 

}
    
static String NEXTVAL(String seqName) {

	// get next value from sequence

	Statement stmt = null;
	Object result = null;
	String returnval = "";
	// seqName is placed into the SQL text as it stands, so it must be a sequence name. The query
	// uses Oracle's dual table.
	String sql = "select " + seqName + ".NEXTVAL from dual";
	ResultSet results = null;

	// execute query

	try {
		stmt = Datamasker.xrefdb.connection.createStatement();
	} catch (SQLException excp) {

		// Any SQL error ends the run with exit code 1.
		Datamasker.processErrors(Datamasker.formatMessage("m0301-SQLErr", sql));
		Datamasker.processOutputs(Datamasker.formatMessage("m0301-SQLErr", sql));
		Datamasker.FDMExit(1);
	}

	try {
		results = stmt.executeQuery(sql);

		// When the query returns no row, the empty string is returned.
		if (results.next()) {

			result = results.getObject(1);
			returnval = result.toString();
		}

		results.close();
		stmt.close();
	} catch (SQLException excp) {

		Datamasker.processErrors(Datamasker.formatMessage("m0301-SQLErr", sql));
		Datamasker.processOutputs(Datamasker.formatMessage("m0301-SQLErr", sql));
		Datamasker.FDMExit(1);
	}

	return(returnval);
	
	
}

private static volatile Long TURKISH_TAX_ID_SEQ = null;

/**
 * Returns sequential Turkish tax IDs.
 * @param start The first value of the sequence. Its last digit is dropped to get the starting value of the sequence.
 * @param end The sequence stops increasing once it reaches this value.
 * @return A 10 digit sequential Turkish tax ID
 */
public static synchronized String sequentialTurkishTaxID(long start, long end){

	String turkishTaxID = "";
	

		// The counter is shared by all callers and is set only on the first call. Any start passed
		// on a later call is ignored. Example: start 1234567890 begins the sequence at 123456789.
		if (null == TURKISH_TAX_ID_SEQ){
			
			/**
			 * drop the last digit of start
			 */
			TURKISH_TAX_ID_SEQ = start/10;
			
		}
		
		turkishTaxID = TURKISH_TAX_ID_SEQ.toString();
		
		// Once the counter reaches end it stops, so every later call returns the same ID. end is
		// compared with the counter, which has already dropped start's last digit.
		if(TURKISH_TAX_ID_SEQ < end){
			TURKISH_TAX_ID_SEQ++;
		}
			
		/**
		 * start position of substring is inclusive 
		 * end position of substring is exclusive for end of string
		 */
		turkishTaxID = turkishTaxID.substring(0,9);
		// Only the first nine digits are kept, so the counter must have at least nine digits or
		// substring throws.
		return turkishTaxID + getTurkishTaxIDCheckDigit2( turkishTaxID );
	}


/**
 * Generates a random Turkish Tax ID
 * @param start The lower bound of the random number.
 * @param end The upper bound of the random number.
 * @return A 10 digit random Turkish tax ID
 */
public static synchronized String randomTurkishTaxID(long start, long end){

	String turkishTaxID = String.valueOf( genRandomLong(start, end, generator) );
	// The random number must have at least nine digits. Any digits after the ninth are dropped
	// before the check digit is added.
	turkishTaxID = turkishTaxID.substring( 0 , 9 ); 
	return turkishTaxID + getTurkishTaxIDCheckDigit2( turkishTaxID );
}



/**
 * Only the first nine characters are read, and they must be digits or parseInt throws. Example:
 * "100000000" gives weighted values 5+5+6+7+1+6+8+2 = 40, so its check digit is 0.
 */
static String getTurkishTaxIDCheckDigit2(String generatedNumber) {

    int v1=(Integer.parseInt(generatedNumber.substring(0,1))+9)%10;
    int v2=(Integer.parseInt(generatedNumber.substring(1,2))+8)%10;
    int v3=(Integer.parseInt(generatedNumber.substring(2,3))+7)%10;
    int v4=(Integer.parseInt(generatedNumber.substring(3,4))+6)%10;
    int v5=(Integer.parseInt(generatedNumber.substring(4,5))+5)%10;
    int v6=(Integer.parseInt(generatedNumber.substring(5,6))+4)%10;
    int v7=(Integer.parseInt(generatedNumber.substring(6,7))+3)%10;
    int v8=(Integer.parseInt(generatedNumber.substring(7,8))+2)%10;
    int v9=(Integer.parseInt(generatedNumber.substring(8,9))+1)%10;

    int v11=(v1*512)%9;
    int v22=(v2*256)%9;
    int v33=(v3*128)%9;
    int v44=(v4*64)%9;
    int v55=(v5*32)%9;
    int v66=(v6*16)%9;
    int v77=(v7*8)%9;
    int v88=(v8*4)%9;
    int v99=(v9*2)%9;

    // Handle multiples of 9
    if((v1!=0)&&(v11==0)){
        v11=9;
    }
    if((v2!=0)&&(v22==0)){
        v22=9;
    }
    if((v3!=0)&&(v33==0)){
        v33=9;
    }
    if((v4!=0)&&(v44==0)){
        v44=9;
    }
    if((v5!=0)&&(v55==0)){
        v55=9;
    }
    if((v6!=0)&&(v66==0)){
        v66=9;
    }
    if((v7!=0)&&(v77==0)){
        v77=9;
    }
    if((v8!=0)&&(v88==0)){
        v88=9;
    }
    if((v9!=0)&&(v99==0)){
        v99=9;
    }

    // Calculate Check Digit
    int total=v11+v22+v33+v44+v55+v66+v77+v88+v99;
    // The check digit brings the total up to a multiple of ten, so a total of 37 gives 3 and a
    // total of 40 gives 0.
    if(total%10==0){
        total=0;
    }else{
        total = 10-(total%10);
    }
    return Integer.toString(total);

}



/**
 *  hash a Turkish tax ID, this method is not designed to test for validity just format
 *  allowed input formats are 10 digits long and digits only.
 * 
 * @param originalValue the Turkish tax ID to hash
 * @return a 10 digit number, null for null input, or the trimmed originalValue if invalid format.
 */
public static String hashTurkishTaxID(String originalValue) {

	if ( null == originalValue ){ return null;}
	originalValue = originalValue.trim();
	// A value that is not exactly ten digits after trimming is returned trimmed but not masked.
	if ( originalValue.length() != 10 ){ return originalValue; }
	if ( !originalValue.matches("[0-9]+")){ return originalValue; }
	
	/**
	 * use only first 9 characters for hashed value
	 * remember end of range in exclusive for substring
	 */
	originalValue = originalValue.substring(0,9);
	/**
	 * encrypt for turkish tax id is numeric only
	 */
	originalValue = vignereEncrypt(originalValue, true);
	
	// A result below 100000000 has a leading zero. Adding 100000000 keeps it at nine digits with a
	// nonzero first digit, so "012345678" becomes "112345678". parseLong needs the encrypted text
	// to be all digits.
	if (Long.parseLong( originalValue ) < 100000000L ){
		originalValue = String.valueOf( Long.parseLong( originalValue ) + 100000000L );
	}
	
	return originalValue + getTurkishTaxIDCheckDigit2( originalValue );
}



}
