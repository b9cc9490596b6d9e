package com.torbetix.products.datamasker;

import com.torbetix.products.datamasker.maskingfunction.Translate;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.commons.validator.routines.checkdigit.CheckDigitException;
import org.apache.commons.validator.routines.checkdigit.IBANCheckDigit;

/**
 * Static helpers for generating and masking identifiers, and for string replacement.
 */
public class randfunctions {	
	
	/**
	 * This holds the named counters, one columnSequence each, shared by every caller in the
	 * process.
	 */
	static Vector columnsequences = new Vector();
	
	
	
	
	
	/**
	 * An unknown name leaves every sequence unchanged.
	 */
	static void updateSeq(String seqname, Long value)
	{
		for (int x = 0; x < columnsequences.size(); x++)
		{
			columnSequence temp = (columnSequence) columnsequences.elementAt(x);
			if (temp.colname.compareToIgnoreCase(seqname) == 0)
			{
				// found.
				temp.seqnumber = value.longValue();
				columnsequences.setElementAt(temp, x);
				return;
			}
		}
	}

	static void  incrementSeq(String seqname)
	{
		for (int x = 0; x < columnsequences.size(); x++)
		{
			columnSequence temp = (columnSequence) columnsequences.elementAt(x);
			if (temp.colname.compareToIgnoreCase(seqname) == 0)
			{
				// found.
				temp.seqnumber++;
				columnsequences.setElementAt(temp, x);
				return;
			}
		}
	}
	
	/**
	 * This returns null when no sequence has that name.
	 */
	static columnSequence getSequence(String seqname)
	{
		for (int x = 0; x < columnsequences.size(); x++)
		{
			columnSequence temp = (columnSequence) columnsequences.elementAt(x);
			if (temp.colname.compareToIgnoreCase(seqname) == 0)
			{
				return temp;
				
			}
		}
		return null;
	}
	
		
	
	static String getBSNDigit(String num)
	{
		int num1 = 0;
		String digit = "";
		if (num == null) return digit;
		num = num.trim();
		// A 7-character number gets a leading zero so the weights line up with an 8-digit one.
		if (num.length() == 7) num = "0" + num;
		if (num.length() < 8) return digit;
		
		   num1 = Integer.parseInt(num.substring(0,1)) * 9;
			    
		   int num2 = Integer.parseInt(num.substring(1,2)) * 8;
			   
		   int num3 = Integer.parseInt(num.substring(2,3)) * 7;
			    
		   int num4 = Integer.parseInt(num.substring(3,4)) * 6;
			    
		   int num5 = Integer.parseInt(num.substring(4,5)) * 5;

		   int num6 = Integer.parseInt(num.substring(5,6)) * 4;
			    
		   int num7 = Integer.parseInt(num.substring(6,7)) * 3;
			
		   int num8 = Integer.parseInt(num.substring(7,8)) * 2;
						
		   int test = num1 + num2 + num3 + num4 + num5 + num6 + num7 + num8;
		
		   // The weights run 9 down to 2, and the result can be "10". Example: "11122233" sums to
		   // 9+8+7+12+10+8+9+6 = 69, and 69 % 11 = 3.
		   int d = test % 11;
		    		   		   
		   if (d == 0) return "0";
		   else 
		   return Integer.toString(d);		
	}
	
	
	static String hashBSN(String num, String padTo, String padDigit)
	{
		 int newval = 0;
	
		 if (num == null) return null;
		 num = num.trim();
		 // padTo and padDigit must not be null. A non-empty padTo must parse as an integer.
		 padTo = padTo.trim();
		 padDigit = padDigit.trim();
		 int numlen = num.length();
		 String firstdigit = ""; 
		 if(padTo.length() > 0)
		 {
			for(int x = 0; x < Integer.parseInt(padTo) - numlen; x++)
			{
				num = padDigit+ num;
			}
		 }
		 
		 // Input longer than 9 characters keeps only its last 9. Only 8 or 9 characters are
		 // masked; any other length is returned as is.
		 if(num.length() > 9)
		 {
			 num = num.substring(num.length()-9, num.length());
		 }
		 
		 
		 if((num.length() < 8) || (num.length() > 9)) return num;		
		 
		 
		 firstdigit = num.substring(0,1);
		 
		 // The first digit and the check digit are kept outside the encrypted part. With 9 digits,
		 // 7 middle digits are encrypted. With 8, 6 are encrypted and getBSNDigit left-pads the
		 // 7-digit input with a zero.
		 if(num.length() == 9)
		 {
			 num = num.substring(1, 8);
		 }
		 else
		 {
		    num = num.substring(1, 7);
		 }
		 
		 // encrypt the BSN digits.
		 num = vignereEncrypt(num, false);
		 
		 // generate check digit.
		 
		 
		 String digit = getBSNDigit(firstdigit + num);
		
		   // A remainder of 10 cannot be a single check digit. Bumping the last encrypted digit
		   // changes the weighted sum so the check digit can be recomputed.
		   if(digit.equalsIgnoreCase("10"))
		   {
			 newval  = Integer.parseInt(num.substring(num.length()-1, num.length()));
			 newval++;
			 num = num.substring(0, num.length() -1) + Integer.toString(newval);
			 digit = getBSNDigit(firstdigit + num);
		   }
		
		return firstdigit + num + digit;
	}
	
	/**
	 * This gives the length of the trailing account part per country code, matched ignoring case.
	 * It returns 0 for null, for codes not of two characters, and for unlisted codes.
	 */
	static int IBAN_Account_length(String country_code)
	{
		if(country_code == null) return 0;
		if(country_code.length() != 2) return 0;
		
		country_code = country_code.toUpperCase();
		int bank = 0;
		
		// country_code is uppercase.
		switch (country_code)
		{
		    case "AL":  bank=16;
		    			break;
		    case "AD":  bank=12;
		    			break;
		    case "AT":  bank=11;
						break;
		    case "AZ":  bank=20;
						break;
		    case "BH":  bank=14;
						break;
		    case "BY":  bank=16;
						break;
		    case "BE":  bank=8;
						break;
		    case "BA":  bank=10;
						break;
		    case "BR":  bank=12;
						break;
		    case "BG":  bank=8;
						break;
		    case "CR":  bank=14;
						break;
		    case "HR":  bank=10;
						break;
		    case "CY":  bank=16;
						break;
		    case "CZ":  bank=10;
						break;
		    case "DK":  bank=10;
						break;
		    case "DO":  bank=20;
						break;
		    case "TL":  bank=16;
						break;
		    case "EE":  bank=12;
						break;
		    case "FO":  bank=10;
						break;
		    case "FI":  bank=10;
						break;
		    case "FR":  bank=13;
						break;
		    case "GE":  bank=16;
						break;
		    case "DE":  bank=10;
						break;
		    case "GI":  bank=15;
						break;
		    case "GR":  bank=16;
						break;
		    case "GL":  bank=10;
			 			break;
		    case "GT":  bank=16;
						break;
		    case "HU":  bank=16;
						break;
		    case "IS":  bank=16;
						break;
		    case "IE":  bank=8;
						break;
		    case "IL":  bank=13;
						break;
		    case "IT":  bank=12;
						break;
		    case "JO":  bank=18;
						break;
		    case "KZ":  bank=12;
						break;
		    case "XK":  bank=13;
						break;
		    case "KW":  bank=22;
						break;
		    case "LV":  bank=13;
						break;
		    case "LB":  bank=20;
						break;
		    case "LI":  bank=12;
						break;
		    case "LT":  bank=11;
						break;
		    case "LU":  bank=13;
						break;
		    case "MK":  bank=12;
						break;
		    case "MT":  bank=18;
						break;
		    case "MR":  bank=13;
						break;
		    case "MU":  bank=18;
						break;
		    case "MC":  bank=13;
						break;
		    case "MD":  bank=18;
						break;
		    case "ME":  bank=15;
						break;
		    case "NL":  bank=10;
						break;
		    case "NO":  bank=7;
						break;
		    case "PK":  bank=16;
						break;
		    case "PS":  bank=12;
						break;
		    case "PL":  bank=16;
						break;
		    case "PT":  bank=13;
						break;
		    case "QA":  bank=21;
						break;
		    case "RO":  bank=16;
						break;
		    case "SM":  bank=12;
						break; 
		    case "SA":  bank=18;
						break;
		    case "RS":  bank=15;
						break;
		    case "SK":  bank=10;
						break;
		    case "SI":  bank=10;
						break;
		    case "ES":  bank=10;
						break;
		    case "SE":  bank=17;
						break;
		    case "CH":  bank=12;
						break;
		    case "TN":  bank=15;
						break;
		    case "TR":  bank=16;
						break;
		    case "AE":  bank=16;
						break;
		    case "GB":  bank=8;
						break;
		    case "VG":  bank=16;
		   				break;
		    default:    bank=0;
		    			break;	
		}
		
		return bank;
	}
	
	
	static String BelgianAccountCheckdigits(String accountnum)
	{
		String checkdigits = "";
		long num = 0;
		long cds = 0;
		
		if (accountnum == null) return "";		
		if (accountnum.trim().length() < 1) return "";
		accountnum = accountnum.trim();
		
		try
		{
			num = Long.parseLong(accountnum);
		}
		catch(NumberFormatException nex)
		{
			return "";
		}
		
		// A remainder is always two digits, zero-padded. Non-numeric input, or input too long for
		// a long, gives "".
		cds = num % 97;
		if (cds < 10) checkdigits = "0" + Long.toString(cds);
		else checkdigits = Long.toString(cds);
		
		return checkdigits;		
	}
	
	
	private static boolean isLetterOrDigit(char c)
	{
		// This accepts ASCII letters and digits only, unlike Character.isLetterOrDigit.
		if((c >= 'a' && c <= 'z' ) || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) return true;
		else return false;
	}
	
	static String hashIBAN(String num, String maskIn)
	{
		// country code = 2 letters
		// 2 digit check number = algorithm.
		// BBAN (Basic Bank Account number, or ACCOUNT NUMBER), variable format and length
		
		if (num == null) return num;
		boolean maskInvalid = false;
		
		if (maskIn != null)
		{
			if (maskIn.trim().equalsIgnoreCase("Y")) maskInvalid = true;
		}
		
		// maskIn "Y", trimmed and in any case, sends unusable input to formatEncrypt instead of
		// returning it unchanged.
		if(num.trim().length() < 12)
		{
			if(maskInvalid) return formatEncrypt(num, 0, 0, false, 0, 0);
			else return num;
		}
		
		String val = num;
		val = val.trim();
		
		Vector<nondigits> nons = new Vector<nondigits>();
		String alphanumsOnly = "";		
		
		// remove non digits from the IBAN and store the original non digits with their positions.
		for (int v = 0; v < num.length(); v++)
		{
			char c = num.charAt(v);
			
			if (isLetterOrDigit(c)) alphanumsOnly += c;
			else
			{
				nondigits nd = new nondigits(v, c);
				nons.addElement(nd);
			}
		}
				
		val = alphanumsOnly;		
						
		if(val.length() < 12)
		{
			if(maskInvalid) return formatEncrypt(num, 0, 0, false, 0, 0);
			else return num;
		}
			
        String first = "";
        String bankcode = "";
        String iban = "";
		
		if(val.length() < 2)
		{
			if(maskInvalid) return formatEncrypt(num, 0, 0, false, 0, 0);
			else return num;
		}
		
		String country_code = val.substring(0,2); 
		
		// look up account length
		int account_len = 0;
		
		
				
		// An unlisted country gives 0, which is treated as unusable input.
		account_len = IBAN_Account_length(country_code);
		
		String accountString = "";
		
		if(account_len == 0)
		{
			if(maskInvalid) return formatEncrypt(num, 0, 0, false, 0, 0);
			else return num;
		}
				
		if(val.length() < account_len +4)
		{
			if(maskInvalid) return formatEncrypt(num, 0, 0, false, 0, 0);
			else return num;
		}
		
		    // The trailing account_len characters are the account part. Whatever lies between the
		    // first four characters and that part is kept as bank code and may be empty.
		    accountString = val.substring(val.length() - account_len, val.length());
			first = val.substring(0,4);
			// The IBAN mod-97 check is computed with "00" in place of the two check digits.
			first = first.substring(0,2) + "00";
			bankcode = val.substring(4,val.length() - account_len);
			
			 // encrypt the account number
 		   accountString = vignereEncrypt(accountString, false);
 		   
 		  // For BE, the last two account digits are a mod-97 check over the bank code and the
 		  // preceding account digits. They must be recomputed once the account digits change.
 		  if (val.substring(0,2).equalsIgnoreCase("BE"))
          {
        	 // strip out 2 digits at end of account string and recompute.
 		     String cdigits = BelgianAccountCheckdigits(bankcode + accountString.substring(0, accountString.length()-2));
 		     if(cdigits.length() < 1)
 		     {
 		    	if(maskInvalid) return formatEncrypt(num, 0, 0, false, 0, 0);
 		    	else return num;
 		     }
 		     accountString = accountString.substring(0,accountString.length() -2) + cdigits;
 		     
          }
 		   
 		  iban = first + bankcode + accountString;
 		    		          
			IBANCheckDigit cd = new IBANCheckDigit();
			
			String checkdigit = "";
			
		    try
		    {	
			  checkdigit = cd.calculate(iban);
		    }
		     catch( CheckDigitException e)
		     {
			     if(maskInvalid) return formatEncrypt(num, 0, 0, false, 0, 0);
			     else return num;
		     }   
		   
			   // The country code is kept and the original check digits are replaced by the newly
			   // calculated ones.
			   iban = first.substring(0,2) + checkdigit + bankcode + accountString;
			   
			   // reintroduce non char and digits.
			   
			   // REINTRODUCE NON DIGITS AT ORIGINAL POSITION.
			   for (int n = 0; n < nons.size(); n++)
			   {
				 nondigits nd =  nons.elementAt(n);
				 // The positions index into the original untrimmed input and are replayed in
				 // ascending order. Each earlier insert has already shifted the string as it was
				 // in the input.
				 iban = addCharatIndex(iban, nd.pos, nd.token);				 
			   }
			   
			return iban;
	}	

	
	 
	
	// BSN
	public static String getUniqueBSN()
	{
		
		String num = getSEQNUMBER("100000000", "BSN");
		// The sequence starts no lower than 100000000. Numbers failing the 11-test are skipped.
		while (!isValidBSN(num))
		{
		   num = getSEQNUMBER("100000000", "BSN");	
		}
				
		return num;
	}
	
	 static boolean isValidBSN(String num)
	{
		if (num == null) return true;
		num = num.trim();
		
		if (num.length() < 9) return true;
		
		   int num1 = Integer.parseInt(num.substring(0,1));
		    		   
		   num1 *= 9;
		   
		   int num2 = Integer.parseInt(num.substring(1,2));
		   
		   num2 *= 8;
		   
		   int num3 = Integer.parseInt(num.substring(2,3));
		   
		   num3 *= 7;
		   
		   int num4 = Integer.parseInt(num.substring(3,4));
		    		      
		   num4 *= 6;
		   
		   int num5 = Integer.parseInt(num.substring(4,5));
		   
		   num5 *= 5;
		   
		   int num6 = Integer.parseInt(num.substring(5,6));
		    		      
		   num6 *= 4;
		   
		   int num7 = Integer.parseInt(num.substring(6,7));
		   
		   num7 *= 3;
		   
		   int num8 = Integer.parseInt(num.substring(7,8));
		    		      
		   num8 *= 2;
		   
		   int num9 = Integer.parseInt(num.substring(8,9));
		   
		   // The ninth digit counts with weight -1. Example: 111222333 gives 69 - 3 = 66, and 66 %
		   // 11 = 0, so it is valid. Null or shorter input counts as valid.
		   num9 *= -1;
		    		   
		   int test = ((num1 + num2 + num3 + num4 + num5 + num6 + num7 + num8 + num9));
		   
		   test %= 11;
		   
		   if (test != 0) return false;
		   else return true;		
	}
	
	 
	 // CPR generator..

	 static int CPRYEAR = 50;
	 /**
	  * This generator state is shared by all callers of getUniqueCPR. The year is appended without
	  * padding.
	  */
	 static int CPRDAY = 1;
	 static int CPRMONTH = 1;
	 
	 static void  incrementCPRDate()
	 {
		 // Every month is treated as 30 days; day 30 rolls to the 1st of the next month.
		 if (CPRDAY < 30) CPRDAY++;
		 else
		 {
			 CPRDAY = 1;
			 if (CPRMONTH < 12)CPRMONTH++;
			 else
			 {
				 CPRMONTH= 1;
				 CPRYEAR++;
			 }
		 }
	 }	 
	
	// CPR
	public static String getUniqueCPR()
	{
		// sequence next for DATE
		// SEQUENCE next for the next 3 digits
		
		int day = CPRDAY;
		int month = CPRMONTH;
		String DAY = "";
		String MONTH = "";
		
		if(day < 10) DAY = "0" + Integer.toString(day);
		else      DAY = Integer.toString(day);
		
		if(month < 10) MONTH = "0" + Integer.toString(month);
		else      MONTH = Integer.toString(month);
		
		String date =  DAY + MONTH + Integer.toString(CPRYEAR);
	
		String num = getSEQNUMBER("1", "CPR");
	
		
		if(Integer.parseInt(num) > 998)
		    {
				// Setting the sequence to 1 and then incrementing it means this call uses serial 1
				// and the next call gets 2. Serials therefore run 1 to 998 per date; 999 rolls
				// over to the next date.
				updateSeq("CPR", new Long(1));
				num = "1";
				incrementCPRDate();
				incrementSeq("CPR");
				
				day = CPRDAY;
				month = CPRMONTH;
				if(day < 10) DAY = "0" + Integer.toString(day);
				else      DAY = Integer.toString(day);
				
				if(month < 10) MONTH = "0" + Integer.toString(month);
				else      MONTH = Integer.toString(month);
				
				date =  DAY + MONTH + Integer.toString(CPRYEAR);
		    }
		
		// pad the number to left pad and make it 3 digits in length.
		
		int len = num.length();
		
		for(int L = 0; L < 3-len; L++)
		{
		  num = "0" + num;
		}
		
		String retnum = getLastCPRnum(date + num);
		
		// getLastCPRnum returns its input unchanged when no valid check digit exists. That input
		// still equals date + num, so this loop moves on to the next serial until a full 10-digit
		// CPR comes back.
		while(retnum.compareToIgnoreCase(date + num) == 0)
		{
		    num = getSEQNUMBER("1", "CPR");
		    
			if(Integer.parseInt(num) > 998)
			    {
					updateSeq("CPR", new Long(1));
					num = "1";
					incrementCPRDate();
					incrementSeq("CPR");
					
					day = CPRDAY;
					month = CPRMONTH;
					if(day < 10) DAY = "0" + Integer.toString(day);
					else      DAY = Integer.toString(day);
					
					if(month < 10) MONTH = "0" + Integer.toString(month);
					else      MONTH = Integer.toString(month);
					
					date =  DAY + MONTH + Integer.toString(CPRYEAR);
			    }
			    
			
			len = num.length();
			
			for(int L = 0; L < 3-len; L++)
			{
			  num = "0" + num;
			}
			
			retnum = getLastCPRnum(date + num);
			
		    
			
		}
		
		return retnum ;
	}
	
	
	
	static String getLastCPRnum(String num)
	{
		   int num1 = 0;
		   int num2 = 0;
		   int num3 = 0;
		   int num4 = 0;
		   int num5 = 0;
		   int num6 = 0;
		   int num7 = 0;
		   int num8 = 0;
		   int num9 = 0;
		    
		   if (num == null) return num;
		    
		   if (num.length() < 9) return num;
		
		        num1 = Integer.parseInt(num.substring(0,1));
			    		   
			    num1 *= 4;
			    		   
			    num2 = Integer.parseInt(num.substring(1,2));
				   
			    num2 *= 3;
				   
			    num3 = Integer.parseInt(num.substring(2,3));
				    
			    num3 *= 2;
				    
			    num4 = Integer.parseInt(num.substring(3,4));
				    		      
			    num4 *= 7;
				   
			    num5 = Integer.parseInt(num.substring(4,5));
				   
			    num5 *= 6;
				   
			    num6 = Integer.parseInt(num.substring(5,6));
				    		      
			    num6 *= 5;
				   
			    num7 = Integer.parseInt(num.substring(6,7));
				   
			    num7 *= 4;
				   
			    num8 = Integer.parseInt(num.substring(7,8));
				    		      
			    num8 *= 3;
				   
			    num9 = Integer.parseInt(num.substring(8,9));
				   
			    num9 *= 2;
				   
			       		       
				int test = ((num1 + num2 + num3 + num4 + num5 + num6 + num7 + num8 + num9));
				Integer n = new Integer(test);
				
				String retnum = "";
				
				if (n.intValue() % 11 == 0)
				{
				   retnum = num + "0";	
				}
				else
				{
					
				   // A remainder of 1 gives 10, and the 11-character result fails isValidCPR, so
				   // the 9-digit input is returned instead. Example: "010150001" weighs to
				   // 3+7+30+2 = 42, 42 % 11 = 9, check digit 11 - 9 = 2, giving "0101500012".
				   int lastdigit = 11 - (n.intValue() % 11);
				   retnum = num + String.valueOf(lastdigit);
				    				   
				}
				if (isValidCPR(retnum))
				{
				   return retnum;
				}
				else
				{
				   return num;	
				}
	}
	
	
	static boolean isValidCPR(String num)
	{
		if (num == null) return true;
		
		// Null or shorter input counts as valid.
		if (num.length() < 10) return true;
		
		   int num1 = Integer.parseInt(num.substring(0,1));
		    		   
		   num1 *= 4;
		   
		   int num2 = Integer.parseInt(num.substring(1,2));
		   
		   num2 *= 3;
		   
		   int num3 = Integer.parseInt(num.substring(2,3));
		   
		   num3 *= 2;
		   
		   int num4 = Integer.parseInt(num.substring(3,4));
		    		      
		   num4 *= 7;
		   
		   int num5 = Integer.parseInt(num.substring(4,5));
		   
		   num5 *= 6;
		   
		   int num6 = Integer.parseInt(num.substring(5,6));
		    		      
		   num6 *= 5;
		   
		   int num7 = Integer.parseInt(num.substring(6,7));
		   
		   num7 *= 4;
		   
		   int num8 = Integer.parseInt(num.substring(7,8));
		    		      
		   num8 *= 3;
		   
		   int num9 = Integer.parseInt(num.substring(8,9));
		   
		   num9 *= 2;
		   
		   int num10 = Integer.parseInt(num.substring(9,10));
		   
		    		   
		   int test = ((num1 + num2 + num3 + num4 + num5 + num6 + num7 + num8 + num9 + num10));
		   
		   test %= 11;
		   
		   if (test != 0) return false;
		   else return true;		
	}
	
	public synchronized static String getSEQNUMBER(String startnumber, String seqname)
	{
		  
		
		// A new sequence starts at 1. Names match ignoring case.
		if (!sequenceexists(seqname))
		{
		  columnSequence temp = new columnSequence(seqname, 1L);
		  columnsequences.addElement(temp);
		}
		
		if (startnumber != null)
		{
			if (startnumber.length()> 0)
			{
				 Long newval = null;
				 try
				 {
				   newval = new Long(startnumber);
				 }
				 catch (NumberFormatException ex)
		    	 {
		    		 Datamasker.processErrors(Datamasker.formatMessage("m0401b-ParmConvError", "parm1", "numeric", "SEQNUMBER"));
		    		 Datamasker.processOutputs(Datamasker.formatMessage("m0401b-ParmConvError", "parm1", "numeric", "SEQNUMBER"));
		    		 Datamasker.FDMExit(1);
		    	 }
				 
				 
				 columnSequence temp = getSequence(seqname);
				 
				 // The start number only ever raises a sequence, never lowers it. The current
				 // value is returned, then incremented. Example: the first call with "100000000"
				 // returns 100000000 and the next returns 100000001.
				 if(newval > temp.seqnumber) 
				 {
					 // seqname exists so simply update it
					 updateSeq(seqname, newval.longValue());				 
				 }
			}
		}
		
		columnSequence temp = getSequence(seqname);
		Long SEQ = new Long(temp.seqnumber);
		incrementSeq(seqname);
		
		return SEQ.toString();	
	}
	
static BaseConverterUtil baseConv = new BaseConverterUtil();
	
	public static String getCHARSEQNUMBER( String startnumber, String seqname)
	{
	  
	  String seq = getSEQNUMBER(startnumber,seqname);
	  // The sequence value must fit in an int or this parse throws.
	  Integer SEQ = new Integer(seq);
	  return BaseConverterUtil.toBase62(SEQ);	    
	    
	}
	
	public static String replacecarriage(String orig, int replaceafter, String col, int row)
	{
		if(orig == null) return null;
		if(orig.length() < 1) return orig;
		int pos = 0;
		pos = orig.indexOf("\n", 0);
		
		int occurance = 0;
		boolean messagelogged = false;
    					
		while(pos > -1)
		{
			// The first replaceafter+1 line feeds are always kept. Line feeds and carriage returns
			// are counted separately, and the message is logged at most once per call.
			if(occurance > replaceafter)
			{
				orig = orig.substring(0, pos) + orig.substring(pos + 1, orig.length());
				if(!messagelogged)
				{Datamasker.processOutputs("Replaced carriage returns at row " + Integer.toString(row));
				messagelogged = true;
				}
			}
			pos = orig.indexOf("\n", pos + 1);
			occurance ++;
			
		}
		
		pos = orig.indexOf("\r", 0);
		occurance = 0;
				
		while(pos > -1)
		{
			if(occurance > replaceafter)
			{
				orig = orig.substring(0, pos) + orig.substring(pos + 1, orig.length());
				
				if(!messagelogged)
				{Datamasker.processOutputs("Replaced carriage returns at row " + Integer.toString(row));
				messagelogged = true;
				}
			}
			pos = orig.indexOf("\r", pos + 1);	
			occurance ++;
				
		}
		
		
		return orig;
	
	}
		
	public static String replace(String orig, String oldtoken, String newtoken)
	{
		
		if(orig == null) return null;
		if(orig.length() < 1) return orig;
		// An empty oldtoken would match everywhere, so the input is returned unchanged.
		if(oldtoken.length() < 1) return orig;
		int pos = 0;
		pos = orig.indexOf(oldtoken, 0);		
				
		while(pos > -1)
		{
			orig = orig.substring(0, pos) + newtoken + orig.substring(pos + oldtoken.length(), orig.length());
			// Searching resumes after the inserted text, so a newtoken that contains oldtoken does
			// not loop. Example: replace("aa", "a", "ba") gives "baba".
			pos = orig.indexOf(oldtoken, pos + newtoken.length());
		}
		
		return orig;
	}
	
	public static String replaceIgnoreCase(String orig, String oldtoken, String newtoken)
	{
		
		if(orig == null) return null;
		if(orig.length() < 1) return orig;
		if(oldtoken.length() < 1) return orig;
		int pos = 0;
		pos = orig.toLowerCase().indexOf(oldtoken.toLowerCase(), 0);		
				
		// Matching ignores case; newtoken is inserted exactly as given.
		while(pos > -1)
		{
			orig = orig.substring(0, pos) + newtoken + orig.substring(pos + oldtoken.length(), orig.length());
			pos = orig.toLowerCase().indexOf(oldtoken.toLowerCase(), pos + newtoken.length());
		}
		
		return orig;
	}
	
	public static String replace(String orig, ArrayList vals)
	{
	
		String line = "";
		String oldval = "";
		String newval = "";
		int pos = 0;
		
		if(orig == null) return null;
		if(orig.length() < 1) return orig;
		
		
		for(int x = 0; x <  vals.size(); x++)
		{
			line = vals.get(x).toString();
			if(line.length() >  0)
			{
				 pos = line.indexOf(",");
				 
				 // Each entry is a CSV pair "old,new". Entries without a comma, or starting with
				 // one, are skipped. Pairs apply in list order, so later pairs see the result of
				 // earlier ones.
				 if (pos > 0)
				 {
					 String[][] replacevals = MyExcelCSVParser.parse(line, ',');
					 oldval = replacevals[0][0];
					 newval = replacevals[0][1];
					 orig = replace(orig,oldval,newval);	
				 }
			}
			
		}
		
		return orig;
			
	}
		
	public static String translate(String orig, String oldtoken, String newtoken)
	{
	
		Translate t = new Translate(oldtoken,newtoken);
		
		return t.translate(orig);
	}
	
	
	
	
	 // Luhn check.
	 private static boolean isValidNumber(String number)
	 {
	    int sum = 0;
	    boolean alternate = false;
	    for (int i = number.length() - 1; i >= 0; i--)
	    {
	        int n = Integer.parseInt(number.substring(i, i + 1));
	        if (alternate)
	        {
	            n *= 2;
	            if (n > 9)
	            {
	                // For doubled values 10..18 this equals subtracting 9. Example: 79927398713
	                // passes. Non-digits throw NumberFormatException.
	                n = (n % 10) + 1;
	            }
	        }
	        sum += n;
	        alternate = !alternate;
	    }
	    return (sum % 10 == 0);
	}
	    
	    public static Vector<String> splitEqually(String text, int size) 
	    {
	    	Vector<String> ret = new Vector<String>();

	        // size must be positive. The last chunk may be shorter; "abcdefg" with size 3 gives
	        // "abc", "def", "g".
	        for (int start = 0; start < text.length(); start += size) 
	        {
	            ret.addElement(text.substring(start, Math.min(text.length(), start + size)));
	        }
	        return ret;
	    }	    
	    
	    
}
