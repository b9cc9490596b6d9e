/*
 * Masks sensitive field values while keeping their shape. A keyed shift cipher, vignereEncrypt,
 * underlies the VIN, Luhn, ACN, ABN and partial-encrypt formatters. These pull out or keep
 * non-digit characters, encrypt the rest, and for VIN, ACN and ABN recompute check digits over the
 * result. Dates of birth are shifted by a small day offset taken from the day of month, and
 * shifted backward instead when the forward shift lands in the future or changes the computed age.
 * Keys and the case-insensitive flag are read from static Datamasker settings on every call. The
 * static earliestdate bound is only set by the constructor, so until a randfunctions instance
 * exists the HASHDOB overloads skip the earliest-date check. Earliest-date parse failures and
 * case-restoration mismatches end the process with System.exit(1).
 */
package com.torbetix.products.datamasker;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sql.DATE;

/**
 * Every helper is static; the only instance work is the constructor refreshing the static
 * earliestdate that each HASHDOB overload reads.
 */
public class randfunctions {
	static Random generator = new Random();
	static Vector columnsequences = new Vector();

	static HashCodeUtil hashutils = new HashCodeUtil();
	String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	SimpleDateFormat db2df1 = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSSSSS");
	static DateTimeFormatter db2df2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	/**
	 * Lower bound read by every HASHDOB overload: dates before it are returned unchanged. It stays
	 * null, and that check is skipped, until setEarliest runs.
	 */
	static Date earliestdate;
	static fileFunctions filef = new fileFunctions();
	static Integer mastercardStartDigits = 51;
	static Integer visaStartDigits = 4;
	static Integer amexStartDigits = 37;
	static Integer dinersStartDigits = 54;

	static BaseConverterUtil baseConv = new BaseConverterUtil();
	static long lSequence = -1;

	private static Integer TURKISH_ID_SEQ = null;
	static final Integer TURKISH_ID_PART_MIN = 100000000;
	static final Integer TURKISH_ID_PART_MAX = 999999999;

	static Integer FINISH_ID = 1;
	static Date FINISH_DATE = null;

	static Date BELGIAN_START_DATE = null;
	static Date BELGIAN_END_DATE = null;
	static Integer BELGIAN_START_YEAR = null;
	static Integer BELGIAN_END_YEAR = null;
	private static Integer BELGIAN_YEAR = null;
	private static Integer BELGIAN_ID_SEQ = null;
	private static Integer BELGIAN_YYMMDD_SEQ = null;

	private static volatile Long TURKISH_TAX_ID_SEQ = null;
	static final long TURKISH_TAX_ID_PART_MIN = 1111111111L;
	static final long TURKISH_TAX_ID_PART_MAX = 9999999999L;
	static ArrayList invalids = new ArrayList();

	/**
	 * Default in yyyy-MM-dd form, replaced by Datamasker.EARLIESTDATE whenever that setting is
	 * non-empty.
	 */
	String earliest = "1900-01-01"; 
	
	/**
	 * Each construction re-parses the earliest date and overwrites the static earliestdate for all
	 * callers.
	 */
	public randfunctions() { // constructor
		setEarliest();
	}

	synchronized void setEarliest() {
    	
    	if (Datamasker.EARLIESTDATE.length() > 0)  {
    			earliest = Datamasker.EARLIESTDATE;
    	}
    	try {
    		// Taken at start of day in the JVM default zone, so a date at midnight on that day is
    		// not before it and still gets masked.
    		LocalDate localDate = LocalDate.parse(earliest, db2df2);
    		earliestdate = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    	}
    	catch (Exception e) {
			// A bad date is fatal: it is logged through both the error and output channels, then
			// the JVM exits with status 1.
			Datamasker.processErrors("Error parsing hashdob earliest date:"+earliest);
			Datamasker.processOutputs(e.getMessage());
			Datamasker.processOutputs("Error parsing hashdob earliest date:"+earliest);
			Datamasker.processOutputs("If setting HASHDOBEARLIESTDATE, the date should be in YYYY-MM-DD format");
			Datamasker.processOutputs("EARLIESTDATE set to "+Datamasker.EARLIESTDATE);
			System.exit(1);
    	}
	}
    

	// Get the numeric equivalent for the character
	private static int transliterate(char c) {
		// Listed characters map to their table index modulo 10; any character missing from the
		// table, lowercase included, gives indexOf -1, and -1 % 10 stays -1 in Java, so it adds a
		// negative term.
		return "0123456789.ABCDEFGH..JKLMN.P.R..STUVWXYZ".indexOf(c) % 10;
	}

	// Get the check digit for a VIN
	// Get weighed modulo of the VIN against the single character checksum.
	private static char getCheckDigit(String vin) {
		// Each weight is map.indexOf of the weights character, so 'X' counts 10 and the '0' at
		// index 8 counts 0; the check slot at index 8 therefore never affects the sum.
		String map = "0123456789X";
		String weights = "8765432X098765432";
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += transliterate(vin.charAt(i)) * map.indexOf(weights.charAt(i));
		// check that sum is valid
		if (sum < 0) {
			return '~';
		}
		// return the corresponding checksum digit/letter
		return map.charAt(sum % 11);
	}

	// Validate VIN
	private static boolean validate(String vin) {
		// Check that the 9th digit matches the expected value
		return getCheckDigit(vin) == vin.charAt(8);
	}

	/**
	 * Rotates delimited tokens by one: "Y" (the default when blank) moves the first token to the
	 * end, "N" moves the last to the front, so "a b c" gives "b c a" or "c a b". Any other
	 * firsttolast value returns an empty string.
	 */
	static String MOVETOKEN(String line, String firsttolast, String delimitter) {

	        String token = "";
	        String movetoken = "";
	        String newline = "";
	        
	        // Null returns null and blank lines come back unchanged.
	        if (line == null) return null;
	        if (line.trim().length() < 1) return line;
			if (firsttolast.length() < 1) firsttolast = "Y";
			if (delimitter.length() < 1) delimitter = " ";
	        // delimitter is a character set here, so runs of delimiters collapse into one split,
	        // but the whole string is appended when rejoining.
	        StringTokenizer st = new StringTokenizer(line, delimitter);
	        int tokencount = st.countTokens();
	        int index = 0;
			
	        if (firsttolast.compareToIgnoreCase("Y") == 0) {
				while (st.hasMoreTokens()) {
					token = st.nextToken();
					// Every token after the first gets a trailing delimiter, so the held first
					// token goes last with none after it.
					if (index > 0) {
						newline = newline + token + delimitter;
					} else {
						movetoken = token;
					}
					index++;
				}
				newline = newline + movetoken;
			}

			if (firsttolast.compareToIgnoreCase("N") == 0) {
				while (st.hasMoreTokens()) {
					token = st.nextToken();
					// Tokens before the last are joined without a delimiter after the
					// second-to-last; with a single token the result is that token plus a trailing
					// delimiter.
					if (index < (tokencount - 1)) {
						if (index == (tokencount - 2)) {
							newline = newline + token;
						} else {
							newline = newline + token + delimitter;
						}
					} else {
						movetoken = token;
					}
					index++;
				}
				newline = movetoken + delimitter + newline;
			}
		return newline;
	}

	/**
	 * Only values that are 17 characters after trimming are masked; other lengths return the
	 * trimmed value.
	 */
	static String formatVin(String vin) {

		if (vin == null) return vin;
		vin = vin.trim();
		if (vin.length() != 17) return vin;
		String retvalue = vin;

		// Index 8 is the check slot: the first eight characters are kept and the last eight
		// encrypted.
		String left = vin.substring(0,8);
		String right = vin.substring(9,17);
		
		right = vignereEncrypt(right, false);
		// Mapping I, O and Q to A, B and C keeps the encrypted part inside the transliteration
		// table.
		right = replace(right,"I","A");
		right = replace(right,"O","B");
		right = replace(right,"Q","C");

		// '_' fills index 8, whose weight is 0, so the placeholder cannot change the computed
		// digit.
		vin = left+"_"+right;
		char checkdigit = getCheckDigit(vin);
		
		// Characters outside the table pushed the sum negative, so the trimmed input is returned
		// unmasked.
		if (checkdigit == '~') {
			if (Datamasker.diags > 0) Datamasker.processOutputs("Invalid VIN number to mask:"+retvalue+" value NOT masked");
			return retvalue;
		}

		vin = left+checkdigit+right;
		return vin; 

	}


	/**
	 * Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9; null, empty and
	 * whitespace-only strings give false.
	 */
	public static boolean isNumeric(String str) {
		if (str == null)
			return false;

		if (str.trim().length() < 1)
			return false;

		for (char c : str.toCharArray()) {
			if (!Character.isDigit(c))
				return false;
		}
		return true;
	}


	/**
	 * Upper case, lower case and digits each use their own key and their own position counter,
	 * which advances only on a character of that class. Other characters pass through, so length
	 * and the positions of non-alphanumerics are kept. Empty key settings fall back to built-in
	 * defaults.
	 */
	static String vignereEncrypt(String text, boolean isnumeric) {
		String upkey = "";
		String lowkey = "";
		String numkey = "";

		upkey = Datamasker.UPPERCASEKEY.isEmpty() ? "VIGENERECIPHER" : Datamasker.UPPERCASEKEY;
		lowkey = Datamasker.LOWERCASEKEY.isEmpty() ? "placeholderlowkey" : Datamasker.LOWERCASEKEY;
		numkey = Datamasker.NUMERICKEY.isEmpty() ? "789123456" : Datamasker.NUMERICKEY;
		String res = "";
		int u = 0;
		int l = 0;
		int n = 0;
		for (var i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);

			boolean processed = false;
			// see unicode table for details
			if (c > 64 && c < 91) { // upper case
				// c + k - 130 equals (c-'A') + (k-'A'), so an uppercase key letter shifts by its
				// offset mod 26: 'C' with key 'B' gives 'D'.
				res += (char) ((c + upkey.charAt(u) - 130) % 26 + 65);
				u = ++u % upkey.length();
				processed = true;
			}
			if (c > 96 && c < 123) { // lower case
				res += (char) ((c + lowkey.charAt(l) - 194) % 26 + 97);
				l = ++l % lowkey.length();
				processed = true;
			}
			if (c > 47 && c < 58) { // numeric
				// Digits shift by (c-'0') + (k-'0') mod 10: '7' with key '5' gives 12 % 10 = 2, so
				// '2'.
				char chartoadd = (char) ((c + numkey.charAt(n) - 96) % 10 + 48);
				res = res + chartoadd;
				n = ++n % numkey.length();
				processed = true;
			}
			if (!processed) {
				// special characters
				res += c;
			}

		}

		return res;
	}

	// should return the string with the same length as it started
	static String formatLuhn(String val) {
		
		if (val == null) return null;
		// The whole value is encrypted first, so letters change too; digits are then collected and
		// every other character recorded with its index.
		val = vignereEncrypt(val,false);
		nondigits nd;
		String strdigitsOnly = "";
		Vector<nondigits> nons = new Vector();
		for (int v = 0; v < val.length(); v++) {
			char c = val.charAt(v);
			if (c > 47 && c < 58) {  // digits only
				strdigitsOnly += c;
			} else {
				nd = new nondigits(v, c);
				nons.addElement(nd);
			}
		}

		// With fewer than two digits the encrypted value is returned without a makeValidNumber
		// pass.
		if (strdigitsOnly.length() < 2) {
			return val;
		}

		val = makeValidNumber(strdigitsOnly,strdigitsOnly.length());
			
		// Reinserting in ascending index order lets each earlier insertion shift the string so
		// later recorded indexes line up with the original layout.
		for (int n = 0; n < nons.size(); n++) {
			nd = (nondigits) nons.elementAt(n);
			val = addCharatIndex(val, nd.pos, nd.token);
		}

		return val;
	}

	/**
	 * Encrypts part of val in place. first and last characters are kept in clear; when neither is
	 * kept, startchars and endchars encrypt only a leading and/or trailing slice; otherwise
	 * everything between the kept ends is encrypted. Example: "AB1234YZ" with first 2 and last 2
	 * encrypts only "1234".
	 */
	static String formatEncrypt(String val, int first, int last, boolean isnumeric, int startchars, int endchars) {

		String start = "";
		String middle = "";
		String end = "";
		String pattern = "";
		
		if (val == null) return null;
		// Values too short for the requested kept ends come back unchanged: length 4 with first 2
		// and last 3 is returned as is.
		if (first >= val.length()) return val;
		if (last >= val.length()) return val;
		if (first + last > val.length()) return val;
	
		if (first > 0) {
			start = val.substring(0,first);
			val = val.substring(first,val.length());
		} else
		if (isnumeric) {
			first = 1;
			start = val.substring(0,first);
			val = val.substring(first,val.length());
		}

		if (last > 0) {
			end = val.substring(val.length() - last,val.length());
			val = val.substring(0,val.length() - last);
		}

		// startchars and endchars apply only when nothing is kept at either end.
		if (first < 1 && last < 1) {

		boolean processed = false;

		if (startchars > 0) {	
			// clamp to the value length
			if (startchars > val.length()) {
				startchars = val.length();
			}
			start = val.substring(0,startchars);

        // Case-insensitive mode records a U/L/literal pattern, lowercases the slice so every
        // letter goes through the lowercase key, then restores each letter's case from the
        // pattern.
        if (Datamasker.CASEINSENSITIVEFORMATENCRYPT) {
    	    // record the case of each letter in pattern
			pattern = "";
            for (int v=0; v < start.length(); v++) {
				char c = start.charAt(v);
				int asciival = (int)c;
			    if (asciival > 64 && asciival < 91) {
			       pattern = pattern+"U";
			    } else
			    if (asciival > 96 && asciival < 123) {
			       pattern = pattern+"L";
			    } else {
			       pattern = pattern+c;
			    }
		    }
		// need to convert all uppercase to lowercase
   		   start = start.toLowerCase(); 
    	}

		start = vignereEncrypt(start, isnumeric);

        if (Datamasker.CASEINSENSITIVEFORMATENCRYPT) {
   		   String newval = "";
   		   // vignereEncrypt keeps length, so a mismatch is treated as fatal: it is logged and the
   		   // process exits with status 1.
   		   if (start.length() == pattern.length()) {
			   for (int x = 0;x < pattern.length();x++) {
  			    	String token =  pattern.substring(x,x+1);
					String token2 =  start.substring(x,x+1);
    		        if (token.equalsIgnoreCase("U")) {
  			    		token2 = token2.toUpperCase(); 
  				   }
 				   if (token.equalsIgnoreCase("L")) {
      					token2 = token2.toLowerCase(); 
 				   }
						newval += token2;  				
				}				
  		   } else {
			   Datamasker.processOutputs("error processing CASEINSENSITIVEFORMATENCRYPT");
						Datamasker.processOutputs("Pattern:"+pattern);
						Datamasker.processOutputs("Value:"+start);
						Datamasker.processErrors("error processing CASEINSENSITIVEFORMATENCRYPT");
						System.exit(1);
				}
  		   start = newval;
        }

		// The clear remainder after the encrypted head becomes val, so a following endchars step
		// slices only that remainder and never overlaps the head.
		middle = val.substring(startchars,val.length());
		val = middle;
		processed = true;
		}

		if (endchars > 0) {
			// clamp to the value length
			if (endchars > val.length()) {
				endchars = val.length();
			}
			end = val.substring(val.length() - endchars,val.length());
			
        if (Datamasker.CASEINSENSITIVEFORMATENCRYPT) {
    	    // record the case of each letter in pattern
			pattern = "";
            for (int v=0; v < end.length(); v++) {
				char c = end.charAt(v);
				int asciival = (int)c;
			    if (asciival > 64 && asciival < 91) {
			       pattern = pattern+"U";
			    } else
			    if (asciival > 96 && asciival < 123) {
			       pattern = pattern+"L";
			    } else {
			       pattern = pattern+c;
			    }
		    }
		// need to convert all uppercase to lowercase
   		   end = end.toLowerCase(); 
    	}

		end = vignereEncrypt(end, isnumeric);

			
        if (Datamasker.CASEINSENSITIVEFORMATENCRYPT) {
   		   String newval = "";
   		   if (end.length() == pattern.length()) {
			   for (int x = 0;x < pattern.length();x++) {
  			    	String token =  pattern.substring(x,x+1);
					String token2 =  end.substring(x,x+1);
    		        if (token.equalsIgnoreCase("U")) {
  			    		token2 = token2.toUpperCase(); 
  				   }
 				   if (token.equalsIgnoreCase("L")) {
      					token2 = token2.toLowerCase(); 
 				   }
						newval += token2;  				
				}				
  		   } else {
			   Datamasker.processOutputs("error processing CASEINSENSITIVEFORMATENCRYPT");
						Datamasker.processOutputs("Pattern:"+pattern);
						Datamasker.processOutputs("Value:"+end);
						Datamasker.processErrors("error processing CASEINSENSITIVEFORMATENCRYPT");
						System.exit(1);
				}
  		   end = newval;
        }
			
			// middle is the clear part between the encrypted ends; when only endchars is set,
			// start stays empty.
			middle = val.substring(0,val.length() - endchars);
			processed = true;
		}

		// With neither startchars nor endchars positive, control falls through to encrypt the
		// whole value.
		if (processed) {
			return start+middle+end;
		}
		}

		// do whole value
        if (Datamasker.CASEINSENSITIVEFORMATENCRYPT) {
    	    // record the case of each letter in pattern
			pattern = "";
            for (int v=0; v < val.length(); v++) {
				char c = val.charAt(v);
				int asciival = (int)c;
			    if (asciival > 64 && asciival < 91) {
			       pattern = pattern+"U";
			    } else
			    if (asciival > 96 && asciival < 123) {
			       pattern = pattern+"L";
			    } else {
			       pattern = pattern+c;
			    }
		    }
		// need to convert all uppercase to lowercase
   		   val = val.toLowerCase(); 			   
		}

		// Here val excludes any kept first and last characters, which are re-attached unchanged.
		val = vignereEncrypt(val, isnumeric);
			
        if (Datamasker.CASEINSENSITIVEFORMATENCRYPT) {
   		   String newval = "";
   		   if (val.length() == pattern.length()) {
			   for (int x = 0;x < pattern.length();x++) {
  			    	String token =  pattern.substring(x,x+1);
					String token2 =  val.substring(x,x+1);
    		        if (token.equalsIgnoreCase("U")) {
  			    		token2 = token2.toUpperCase(); 
  				   }
 				   if (token.equalsIgnoreCase("L")) {
      					token2 = token2.toLowerCase(); 
 				   }
						newval += token2;  				
				}				
  		   } else {
			   Datamasker.processOutputs("error processing CASEINSENSITIVEFORMATENCRYPT");
						Datamasker.processOutputs("Pattern:"+pattern);
						Datamasker.processOutputs("Value:"+val);
						Datamasker.processErrors("error processing CASEINSENSITIVEFORMATENCRYPT");
						System.exit(1);
				}
  		   val = newval;
        }
		
		return start+val+end;
	}

	
	/**
	 * Masks a nine-digit number: digits are extracted with other characters recorded by index, the
	 * first eight are encrypted, and a fresh check digit is appended. Any other digit count
	 * returns the input untouched, untrimmed.
	 */
	static String hashACN(String num) {
		
		if (num == null) return null;
		
		// 9 digits required
		String acn = "";
		acn = num.trim();
		// take first 8 digits add check digit  

		nondigits nd;
		String strdigitsOnly = "";
		Vector<nondigits> nons = new Vector();
		for (int v = 0; v < acn.length(); v++) {
			char c = acn.charAt(v);
			 // digits only
			if (c > 47 && c < 58) {  
				strdigitsOnly += c;
			} else {
				nd = new nondigits(v, c);
				nons.addElement(nd);
			}
		}

		if (strdigitsOnly.length() != 9) {
			// return original value
			return num;
		}

		acn = vignereEncrypt(strdigitsOnly.substring(0,8),false);
		acn = acn+getACNCheckDigit(acn);
		
		// Recorded indexes refer to the trimmed string.
		for (int n = 0; n < nons.size(); n++) {
			nd = (nondigits) nons.elementAt(n);
			acn = addCharatIndex(acn, nd.pos, nd.token);
		}

		return acn;

	}

	/**
	 * Weights 8 down to 1; the check digit is 10 - sum % 10, with 10 mapped to 0. Example:
	 * 12345678 gives 8+14+18+20+20+18+14+8 = 120, 120 % 10 = 0, so "0". Non-digit characters in
	 * the first eight make parseInt throw NumberFormatException.
	 */
	static String getACNCheckDigit(String acn) {
		int checknum = 0;
		// ACN Weighting factor
		// 8 7 6 5 4 3 2 1 
		int multiplier = 8;
		int temp = 0;
		for(int x=0;x<8;x++) {
			temp = Integer.parseInt(acn.substring(x,x+1));
			temp = temp * multiplier;
			multiplier--;
			checknum = checknum + temp;
		}
		
		checknum = 10 - (checknum % 10);
		if (checknum == 10) {
			checknum = 0;
		}

		String check = Integer.toString(checknum);
		return check;
	}

	/**
	 * Needs exactly eleven digits, otherwise the input is returned; the two leading digits are
	 * discarded and recomputed from the encrypted last nine.
	 */
	static String hashABN(String num) {

		if (num == null) return null;

		String abn = "";
		abn = num.trim();
		// 2 check digits 9 numeric digits
		// take last 9 digits add 2 check digits in front

		nondigits nd;
		String strdigitsOnly = "";
		Vector<nondigits> nons = new Vector();
		for (int v = 0; v < abn.length(); v++) {
			char c = abn.charAt(v);
			 // digits only
			if (c > 47 && c < 58) {  
				strdigitsOnly += c;
			} else {
				nd = new nondigits(v, c);
				nons.addElement(nd);
			}
		}

		if (strdigitsOnly.length() != 11) {
			// return original value
			return num;
		}

		abn = vignereEncrypt(strdigitsOnly.substring(2,11),false);
		abn = getABNCheckDigits(abn)+abn;

		for (int n = 0; n < nons.size(); n++) {
			nd = (nondigits) nons.elementAt(n);
			abn = addCharatIndex(abn, nd.pos, nd.token);
		}

		return abn;

	}

	/**
	 * The "00" prefix puts the nine digits at weights 3, 5 up to 19 and adds nothing. The result
	 * is 89 - total % 89 + 10, always between 11 and 99, so two characters. As prefix digits d1
	 * d2, (d1-1)*10 + d2 = 89 - total % 89, making the weighted total with the first digit less
	 * one a multiple of 89. Example: 000000001 gives total 19, so 80; then 7*10 + 0 + 19 = 89.
	 */
	static String getABNCheckDigits(String abn) {
		int temp = 0;
		int x = 0;
		int total = 0;
		
		// zeros in place of the two check digits
		abn = "00"+abn;
		
		for (x=0;x<11;x++) {
			switch(x) {
			case 0:
				temp = Integer.parseInt(abn.substring(x,x+1));
				temp = temp * 10;
				break;
			case 1:
				temp = Integer.parseInt(abn.substring(x,x+1));
				break;
			case 2:
				temp = Integer.parseInt(abn.substring(x,x+1));
				temp = temp * 3;
				break;
			case 3:
				temp = Integer.parseInt(abn.substring(x,x+1));
				temp = temp * 5;
				break;
			case 4:
				temp = Integer.parseInt(abn.substring(x,x+1));
				temp = temp * 7;
				break;
			case 5:
				temp = Integer.parseInt(abn.substring(x,x+1));
				temp = temp * 9;
				break;
			case 6:
				temp = Integer.parseInt(abn.substring(x,x+1));
				temp = temp * 11;
				break;
			case 7:
				temp = Integer.parseInt(abn.substring(x,x+1));
				temp = temp * 13;
				break;
			case 8:
				temp = Integer.parseInt(abn.substring(x,x+1));
				temp = temp * 15;
				break;
			case 9:
				temp = Integer.parseInt(abn.substring(x,x+1));
				temp = temp * 17;
				break;
			case 10:
				temp = Integer.parseInt(abn.substring(x,x+1));
				temp = temp * 19;
				break;
				
			}
			
			total = total + temp;
			
		}

		temp = total % 89;
		temp = 89 - temp;
		temp = temp + 10;

		String tfn = Integer.toString(temp);
		
		return tfn;
		
	}

	/**
	 * Returns whole years as the year difference, lowered by one when the birthday has not yet
	 * come this year; a date after now throws IllegalArgumentException.
	 */
	public static int getAge(Date dateOfBirth) {

						Calendar today = Calendar.getInstance();
						Calendar birthDate = Calendar.getInstance();

						int age = 0;

						birthDate.setTime(dateOfBirth);
						if (birthDate.after(today)) {
							throw new IllegalArgumentException("Can't be born in the future");
						}

						age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

						// If birth date is greater than todays date (allowing 3 days for leap years) then decrement age one year
						if (birthDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) > 3 || birthDate.get(Calendar.MONTH)
								> today.get(Calendar.MONTH)) {
										// Example: today 10 March and born 12 March gives a
										// day-of-year lead of only 2 and the same month, so the
										// second test lowers the age instead.
										age--;
										// If birth date and todays date are of same month and birth day of month is greater than todays day of month then decrement age
										} else if (birthDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) && birthDate.get(Calendar.DAY_OF_MONTH)
												> today.get(Calendar.DAY_OF_MONTH)) {
														age--;
													}
						return age;
	}


	// shift the date by a number of days derived from the day of month, keeping the age
	static Timestamp HASHDOB(Timestamp olddate) {

	    // Null returns null; dates before earliestdate or after now come back as the same object.
	    if (olddate == null) return null;
		Date date = null; 
		Date changed = null;
		Date currentdate = null;
		date = new Date(olddate.getTime());
		if (earliestdate != null) if (date.before(earliestdate)) return olddate;

	    Calendar calendar = Calendar.getInstance(); 
		currentdate = calendar.getTime();

		// if value after todays date leave value as is
		if (date.after(currentdate)) {
			return olddate;
		}

		int oldage = getAge(date);

	    calendar.setTime(date); 
		// The offset is 1 or a multiple of 3 from 3 to 27: the 15th gives 45 % 30 = 15 days, the
		// 10th gives 0, raised to 1.
		int days = calendar.get(Calendar.DAY_OF_MONTH);		
		days = days * 3;
		days = days % 30;
		if (days == 0) {
			days = days + 1;
		}

		calendar.add(Calendar.DATE,days);
		changed = calendar.getTime();

		// if date after current date return to original date -> subtract the 3 times day of month value
		if (changed.after(currentdate)) {
			// The backward shift starts from the original, already past date, so it never lands in
			// the future.
			calendar.setTime(date); 
			calendar.add(Calendar.DATE,-days);
			changed = calendar.getTime();
		}

		// get new age
		int newage = getAge(changed);
		
		// if age changed return to original date -> subtract the 3 times day of month value
		if (newage != oldage) {
			// The backward result is used without another age check.
			calendar.setTime(date); 
			calendar.add(Calendar.DATE,-days);
			changed = calendar.getTime();
		}

		// Built from milliseconds, so sub-millisecond nanos of the input are not carried over.
		Timestamp val = new Timestamp(changed.getTime());
		return val;
	}

	// shift the date by a number of days derived from the day of month, keeping the age
	static java.sql.Date HASHDOB(DATE olddate) {

	    // Same algorithm on oracle.sql.DATE via dateValue(); unchanged cases return that converted
	    // java.sql.Date, not the DATE object.
	    if (olddate == null) return null;
		Date date = null; 
		Date changed = null;
		Date currentdate = null;
		date = olddate.dateValue();
		if (earliestdate != null) if (date.before(earliestdate)) return olddate.dateValue();

	    Calendar calendar = Calendar.getInstance(); 
		currentdate = calendar.getTime();

		// if value after todays date leave value as is
		if (date.after(currentdate)) {
			return olddate.dateValue();
		}

		int oldage = getAge(date);

	    calendar.setTime(date); 
		int days = calendar.get(Calendar.DAY_OF_MONTH);		
		days = days * 3;
		days = days % 30;
		if (days == 0) {
			days = days + 1;
		}

		calendar.add(Calendar.DATE,days);
		changed = calendar.getTime();

		// if date after current date return to original date -> subtract the 3 times day of month value
		if (changed.after(currentdate)) {
			calendar.setTime(date); 
			calendar.add(Calendar.DATE,-days);
			changed = calendar.getTime();
		}
		
		// get new age
		int newage = getAge(changed);
		
		// if age changed return to original date -> subtract the 3 times day of month value
		if (newage != oldage) {
			calendar.setTime(date); 
			calendar.add(Calendar.DATE,-days);
			changed = calendar.getTime();
		}


		// The result is a new java.sql.Date built from the shifted time.
		java.sql.Date val = new java.sql.Date(changed.getTime());
		return val;
	}
	
	// shift the date by a number of days derived from the day of month, keeping the age
	static java.sql.Date HASHDOB(java.sql.Date olddate) {

	    // Same algorithm as the other overloads; inputs left unchanged return the very object
	    // passed in.
	    if (olddate == null) return null;
		Date date = null; 
		Date changed = null;
		Date currentdate = null;
		date = new Date(olddate.getTime());
	    Calendar calendar = Calendar.getInstance(); 

		if (earliestdate != null) if (date.before(earliestdate)) return olddate;

		currentdate = calendar.getTime();

		// if value after todays date leave value as is
		if (date.after(currentdate)) {
			return olddate;
		}

		int oldage = getAge(date);

	    calendar.setTime(date); 
		int days = calendar.get(Calendar.DAY_OF_MONTH);		
		days = days * 3;
		days = days % 30;
		if (days == 0) {
			days = days + 1;
		}

		calendar.add(Calendar.DATE,days);
		changed = calendar.getTime();

		// if date after current date return to original date -> subtract the 3 times day of month value
		if (changed.after(currentdate)) {
			calendar.setTime(date); 
			calendar.add(Calendar.DATE,-days);
			changed = calendar.getTime();
		}
		
		// get new age
		int newage = getAge(changed);
		
		// if age changed return to original date -> subtract the 3 times day of month value
		if (newage != oldage) {
			calendar.setTime(date); 
			calendar.add(Calendar.DATE,-days);
			changed = calendar.getTime();
		}

		java.sql.Date val = new java.sql.Date(changed.getTime());
		return val;
	}

	}
