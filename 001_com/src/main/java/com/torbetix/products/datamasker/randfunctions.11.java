package com.torbetix.products.datamasker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * The Belgian and Turkish sequences are static and shared, and the methods that change them are
 * synchronized.
 */
public class randfunctions {
	static Random generator = new Random();

	static long BELGIAN_ID = 0;
	private static Integer TURKISH_ID_SEQ = null;

	static Date BELGIAN_START_DATE = null;
	static Date BELGIAN_END_DATE = null;
	static Integer BELGIAN_START_YEAR = null;
	static Integer BELGIAN_END_YEAR = null;
	private static Integer BELGIAN_YEAR = null;
	private static Integer BELGIAN_ID_SEQ = null;
	private static Integer BELGIAN_YYMMDD_SEQ = null;

	/**
	 * @param originalValue - original id number
	 * @param dateOfBirth - date of birth
	 * @param dateFormat - date format
	 * @param gender - gender (M or 1 for male, F or 2 for female, RANDOM for random)
	 * @return Belgian national id number
	 */
	public static synchronized String maskBelgianID(String originalValue, String dateOfBirth, String dateFormat, String gender) {

		if(null == gender) gender = "RANDOM";
		if(null == dateOfBirth) dateOfBirth = "RANDOM";
		// Order matters: the m-to-M step also turns minutes into months, so the later ":MM" step
		// turns them back when they follow a colon. For example "DD/mm/YYYY hh:mm:SS" becomes
		// "dd/MM/yyyy HH:mm:ss".
		dateFormat = replace(dateFormat,"Y","y");
		dateFormat = replace(dateFormat,"m","M");
		dateFormat = replace(dateFormat,"D","d");
		dateFormat = replace(dateFormat,"h","H");
		dateFormat = replace(dateFormat,":MM",":mm");
		dateFormat = replace(dateFormat,":SS",":ss");
		SimpleDateFormat sdf = null;
		try {
			sdf = new SimpleDateFormat(dateFormat);
		} catch (IllegalArgumentException e) {
			Datamasker.processOutputs("Pattern provided is invalid - "+e.getMessage());
			Datamasker.processErrors("Pattern provided is invalid - "+e.getMessage());
			// An invalid pattern leaves the value unchanged.
			return originalValue;
		}

		Date dob = null;
		if(dateOfBirth.equals("RANDOM")) {
			// generate random number between 1901 and current year
			Calendar cal = Calendar.getInstance();
			int year = getINTRANGE(1901, cal.get(Calendar.YEAR));
			cal.set(Calendar.YEAR, year);
			// generate random number between 1 and max number of days in a year
			int day = getINTRANGE(1, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
			cal.set(Calendar.DAY_OF_YEAR, day);
			dob = cal.getTime();
		} else {
			try {
				dob = sdf.parse(dateOfBirth);
			}
			catch(ParseException e) {
				if(Datamasker.diags > 0) {
					Datamasker.processOutputs("Error parsing date - "+e.getMessage());
					Datamasker.processErrors("Error parsing date - "+e.getMessage());
				}
				return originalValue;
			}
		}

		if((!gender.equalsIgnoreCase("M") && !gender.equalsIgnoreCase("F")) && 
			!gender.equalsIgnoreCase("RANDOM")&& !gender.equals("1") && !gender.equals("2")) {
			if(Datamasker.diags > 0) {
				Datamasker.processOutputs("Invalid gender value - "+gender+". Defaulting to RANDOM. Valid values - M|F|RANDOM");
				Datamasker.processErrors("Invalid gender value - "+gender+". Defaulting to RANDOM. Valid values - M|F|RANDOM");
			}
			gender = "RANDOM";
		}

		// "1" and "2" are not replaced here, and getNNN treats them like M and F.
		if(gender.equalsIgnoreCase("RANDOM")) {
			// pick 0 or 1 at random
			Random random = new Random();
			int randInt = random.nextInt(2);
			gender = (randInt == 0) ? "M" : "F";
		}
		String yymmddStr = getYYMMDD(dob);
		String nnnStr = getNNN(gender);
		String yymmddnnnStr = yymmddStr + nnnStr;
		String ccStr = getCC(Long.parseLong(yymmddnnnStr));
		yymmddnnnStr += ccStr;
		return yymmddnnnStr;
	}

	private static String getYYMMDD(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Integer yy = calendar.get(Calendar.YEAR);
		String yyStr = "";
		// Years before 2000 give six digits. Later years get a leading "2", so 2005-03-07 gives
		// "2050307", and that prefix feeds the mod 97 check too.
		if(yy < 2000) {
			yyStr = yy.toString().substring(2, 4);
			yyStr = formTwoDigit(Integer.parseInt(yyStr));
		} else {
			yyStr = "2"+yy.toString().substring(2, 4);
		}
		Integer mm = calendar.get(Calendar.MONTH)+1;
		String mmStr = formTwoDigit(mm);
		Integer dd = calendar.get(Calendar.DAY_OF_MONTH);
		String ddStr = formTwoDigit(dd);
		String yymmddStr = yyStr+mmStr+ddStr;
		return yymmddStr;
	}

	/*
	 * male - odd value, 999 is restricted to 997
	 * female - even value
	 */ 
	private static String getNNN(String gender) {
		String nnnStr = "";
		Integer nnn = 0;

		nnn = getINTRANGE(500,999);
		// nnn is drawn in 500..999. Male values are made odd, and 998 or 999 end as 997. Female
		// values are made even by adding one.
		if("M".equalsIgnoreCase(gender) || "1".equals(gender)) {
			nnn = (nnn%2 != 0) ? nnn : nnn+1;
			nnn = (nnn == 999) ? nnn-2 : nnn;

		} else if("F".equalsIgnoreCase(gender) || "2".equals(gender)) {
			nnn = (nnn%2 == 0) ? nnn : nnn+1;
		}
		nnnStr = formThreeDigit(nnn);
		return nnnStr;
	}

	private static String getCC(Long yymmddnnn) {
		// Remainders run 0..96, so cc runs 1..97, and a remainder of 0 gives 97. For example
		// 850101501 is divisible by 97, so cc is "97".
		long cc = 97 - (yymmddnnn%97);
		String ccStr = formTwoDigit((int) cc);
		return ccStr;
	}

	private static String formTwoDigit(Integer nn) {
		String nnStr = "";
		if (nn < 10) {
			nnStr = "0" + nn.toString();
		} else {
			nnStr = nn.toString();
		}
		// Single digits are zero-padded, and longer values keep only their first two characters.
		return nnStr.substring(0, 2);
	}

	private static String formThreeDigit(Integer nnn) {
		String nnnStr = "";
		if (nnn < 10) {
			nnnStr = "00" + nnn.toString();
		} else if (nnn > 9 && nnn < 100) {
			nnnStr = "0" + nnn.toString();
		} else if (nnn > 99) {
			nnnStr = nnn.toString();
		}
		return nnnStr.substring(0, 3);
	}

	/**
	 * The date or year range used is taken from the BELGIAN_START_* and BELGIAN_END_* fields.
	 * @param originalValue - original id number
	 * @param start - start value
	 * @param end - end value
	 * @param gender - gender (M for male, F for female, U for either)
	 * @return id number
	 */
	public static synchronized String getBelgianNationalID(String originalValue, String start, String end, String gender) {
		start.split("-");
		end.split("-");
		String yymmdd = "";
		String yy = "";
		String mm = "";
		String dd = "";
		boolean isValidDate = false;

		// The year pair takes precedence over the date pair when both are set.
		if(null != BELGIAN_START_YEAR && null != BELGIAN_END_YEAR) {
			isValidDate = false;
			if(BELGIAN_END_YEAR < BELGIAN_START_YEAR) {
				Datamasker.processOutputs("Start year is after End year.");
				Datamasker.processErrors("Start year is after End year.");
				return originalValue;
			}
			if(null == BELGIAN_YEAR && null == BELGIAN_YYMMDD_SEQ) {
				BELGIAN_YEAR = BELGIAN_START_YEAR;
				yy = BELGIAN_YEAR.toString().substring(2,4);
				// Year mode starts from month and day "00". Start year 1985 gives 850000, and
				// later values are read back from BELGIAN_YYMMDD_SEQ.
				mm = "00";
				dd = "00";
				if(BELGIAN_YEAR < 2000) {
					yymmdd = yy+mm+dd;
				} else {
					yymmdd = "2"+yy+mm+dd;
				}
				BELGIAN_YYMMDD_SEQ = Integer.parseInt(yymmdd);
			} else {
				yymmdd = BELGIAN_YYMMDD_SEQ.toString();
			}
		} else if(null != BELGIAN_START_DATE && null != BELGIAN_END_DATE) {
			isValidDate = true;
			if(BELGIAN_START_DATE.after(BELGIAN_END_DATE)){
				Datamasker.processOutputs("Start date is after End date.");
				Datamasker.processErrors("Start date is after End date.");
				return originalValue;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(BELGIAN_START_DATE);
			BELGIAN_YEAR = calendar.get(Calendar.YEAR);
			yy = BELGIAN_YEAR.toString().substring(2,4);
			mm = formTwoDigit(calendar.get(Calendar.MONTH)+1);
			dd = formTwoDigit(calendar.get(Calendar.DAY_OF_MONTH));

			if(BELGIAN_YEAR < 2000) {
				yymmdd = yy+mm+dd;
			} else {
				yymmdd = "2"+yy+mm+dd;
			}
		}

		// 001 and 002 are octal literals equal to 1 and 2. The sequence is seeded only once and is
		// shared across calls.
		if(null == BELGIAN_ID_SEQ) {
			if("U".equalsIgnoreCase(gender)) {
				BELGIAN_ID_SEQ = 001;
			} else if("M".equalsIgnoreCase(gender)) {
				BELGIAN_ID_SEQ = 001; 
			} else if("F".equalsIgnoreCase(gender)) {
				BELGIAN_ID_SEQ = 002;
			}

		}

		String nnn = formThreeDigit(BELGIAN_ID_SEQ);
		String yymmddnnnStr = yymmdd + nnn;
		String ccStr = getCC(Long.parseLong(yymmddnnnStr));
		yymmddnnnStr += ccStr;

		if("U".equalsIgnoreCase(gender)) {
			BELGIAN_ID_SEQ += 1;
		} else if("M".equalsIgnoreCase(gender)) {
			BELGIAN_ID_SEQ += 2;
		} else if("F".equalsIgnoreCase(gender)) {
			BELGIAN_ID_SEQ += 2;
		}
		// Male and female sequences step by 2, so male issues 1..997 and female 2..998, and U
		// issues 1..998. Reaching 999 or more resets the sequence and moves on to the next date or
		// the next YYMMDD value.
		if(BELGIAN_ID_SEQ >= 999) {
			BELGIAN_ID_SEQ = null;
			if(isValidDate) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(BELGIAN_START_DATE);
				calendar.add(Calendar.DATE, 1);
				BELGIAN_START_DATE = calendar.getTime();
			} else {
				BELGIAN_YYMMDD_SEQ += 1;
			}
		}
		return "" + yymmddnnnStr;
	}

	/**
	 * @param originalValue - id number
	 * @return hashed id number
	 */
	public static String hashTurkishID(String originalValue) {
		if(null == originalValue) return null;
		// remove spaces before and after
		originalValue = originalValue.trim();
		// Values that are not 11 characters after trimming are returned unchanged.
		if(originalValue.length() != 11) return originalValue;
		String first = "";
		// The prefix "99" is kept and the next seven digits are encrypted. Otherwise the first
		// digit is kept and the next eight are encrypted. The last two original digits are always
		// replaced by recomputed check digits.
		if(originalValue.startsWith("99")) {
			// International ID - keep the leading 99 and hash the next seven digits
			originalValue = originalValue.substring(2, 9);
			originalValue = vignereEncrypt(originalValue, false);
			originalValue = "99" + originalValue;
		} else {
			first = originalValue.substring(0, 1);
			originalValue = originalValue.substring(1, 9);
			originalValue = vignereEncrypt(originalValue, false);
			originalValue = first + originalValue;
		}
		return originalValue + getTurkishIDCheckDigit(originalValue);
	}

	/**
	 * @param start - start value
	 * @param end - end value
	 * @return sequenced Turkish ID number
	 */
	public static synchronized String sequentialTurkishID(int start, int end) {
		String turkishID = "";
		if(null == TURKISH_ID_SEQ) {
			TURKISH_ID_SEQ = start;
		}
		// The first call starts at start. The value then rises by one per call and repeats end
		// once it gets there.
		turkishID = TURKISH_ID_SEQ.toString();
		if(TURKISH_ID_SEQ < end) {
			TURKISH_ID_SEQ++;
		}
		return turkishID + getTurkishIDCheckDigit(turkishID);
	}

	/**
	 * @param start - starting value
	 * @return sequenced Belgian id number with mod 97 check digits
	 */
	public static synchronized String NIDECRD(long start){
		String id = "";
		if(start>0){
			// A positive start seeds the counter only on the first call. Without one it starts at
			// 1111111111.
			if(BELGIAN_ID<1){
				BELGIAN_ID=start;
			}
		}
		else{
			if(BELGIAN_ID<1){
				BELGIAN_ID=1111111111;
			}
		}
		String test = Long.toString(BELGIAN_ID);
		if(test.length()>10){
			BELGIAN_ID=1111111111;
		}
		// Short values are right-padded with zeros, so start 123 becomes 1230000000. Once the
		// counter grows past ten digits it resets to 1111111111.
		if(test.length()<10){
			for(int i = test.length();i<10; i++){
				test = test + "0";
			}
			BELGIAN_ID=Long.parseLong(test);
		}
		long checkDigit = 0;
		// Unlike getCC, the check is the remainder itself, with 0 replaced by 97.
		checkDigit = BELGIAN_ID % 97;
		if(checkDigit==0){
			checkDigit=97;
		}
		if(checkDigit<10){
			id=Long.toString(BELGIAN_ID) + "0" + Long.toString(checkDigit);
		}
		else{
			id=Long.toString(BELGIAN_ID) + Long.toString(checkDigit);
		}
		BELGIAN_ID++;
		return id;
	}

	/**
	 * @param start - start value
	 * @param end - end value
	 * @return randomized Turkish ID number
	 */
	public static synchronized String randomTurkishID(int start, int end) {
		String turkishID = ""+getINTRANGE(start, end);
		return turkishID + getTurkishIDCheckDigit(turkishID);
	}

	private static synchronized String getTurkishIDCheckDigit(String part) {
		int[] digits = new int[part.length()];

		for (int i = 0; i < part.length(); i++){
			if(Character.isDigit(part.charAt(i))) {
				digits[i] = Character.getNumericValue(part.charAt(i));
			}
		}

		int oddSum = 0;
		int evenSum = 0;
		int total = 0;
		int checkDigit1 = 0;
		int checkDigit2 = 0;

		// Only the first nine characters are read, so part needs at least nine, and non-digits
		// count as 0. For "123456789": 3*25 + 20 = 95 gives 5, then 3*(5+20) + 25 = 100 gives 10,
		// stored as 0, so the result is "50".
		oddSum = digits[0] + digits[2] + digits[4] + digits[6] + digits[8];
		evenSum = digits[1] + digits[3] + digits[5] + digits[7];
		total = (oddSum * 3) + evenSum;
		checkDigit1 = 10 - (total % 10);

		oddSum = checkDigit1 + digits[7] + digits[5] + digits[3] + digits[1];
		evenSum = digits[0] + digits[2] + digits[4] + digits[6] + digits[8];
		total = (oddSum * 3) + evenSum;
		checkDigit2 = 10 - (total % 10);
		// Mapping 10 to 0 after the second sum changes nothing, since 3*10 is 0 mod 10.
		checkDigit1 = (checkDigit1 == 10) ? 0 : checkDigit1;
		checkDigit2 = (checkDigit2 == 10) ? 0 : checkDigit2;
		return "" + checkDigit1 + checkDigit2;
	}

	/**
	 * @param originalValue - id number
	 * @return encrypted first ten digits with check digit appended
	 */
	public static synchronized String ridCheckDigit(String originalValue) {
		if(null == originalValue) return null;
		if(originalValue.length()<10) return originalValue;

		originalValue = originalValue.substring(0,10);
		originalValue = formatEncrypt(originalValue, 0, 0, true, 0, originalValue.length());

		int[] digits = new int[originalValue.length()];

		for (int i = 0; i < originalValue.length(); i++){
			if(Character.isDigit(originalValue.charAt(i))){
				digits[i] = Character.getNumericValue(originalValue.charAt(i));
			} else {
				// When the encrypted value holds a non-digit, it is returned without a check
				// digit.
				return originalValue;
			}
		}

		int[] multiplier = {5,4,3,2,7,6,5,4,3,2};
		int checkDigit = 0;
		for(int i = 0;i<10;i++)
		{
			checkDigit += digits[i]*multiplier[i];
		}
		// The float steps yield the weighted sum mod 11, then (11 - remainder) mod 10. Sum 100:
		// 9.0959 gives 909, then 9, then 0.99 + 0.5 truncates to 1, and (110 - 10) / 10 % 10 gives
		// check digit 0.
		double fraction = (checkDigit/11.0) + 0.005;
		checkDigit =(int) (fraction*100);
		checkDigit = checkDigit % 100;
		fraction = checkDigit/100.0;
		fraction =11*fraction+ 0.5;
		//rounding - similar to C++ round
		checkDigit = (int)fraction;
		checkDigit = checkDigit*10; 
		checkDigit = 110 - checkDigit;
		checkDigit =  checkDigit/10;
		checkDigit = checkDigit % 10;

		originalValue += checkDigit;
		return originalValue;
	}

	static String RANDEIN(String seperator) {
		if (seperator==null) {seperator = "";}
		String part1 = "";
		String part2 = "";
		int val1=0;

		val1 = generator.nextInt(99);
		// Draws in 0..98 that are on this list are redrawn. The rest are padded to two digits.
		while(val1 == 7 || val1 == 8 || val1 == 9 || val1 == 17 || val1 == 18 || val1 == 19 || val1 == 28 || val1 == 29 || val1 == 31 || val1 == 47 || val1 == 49 || val1 == 69 || val1 == 78 || val1 == 79 || val1 == 89 || val1 == 97){
			val1 = generator.nextInt(99);
		}

		if (val1 < 10) {
			part1 = "0"+Integer.toString(val1);
		} else {
			part1 = Integer.toString(val1);
		}
		part2 = getINTRANGE("1000000", "9999999").toString();
		return part1 + seperator + part2;
	}

	static String RANDHIC (String seperator) {
		if (seperator==null) {seperator="";}
		String part1 = RANDSSN(seperator);
		String part2 = "";
		int ran1 = getINTRANGE(1, 8);
		if (ran1 ==1) {part2="A";}
		if (ran1 ==2) {part2="B";}
		if (ran1 ==3) {part2="C";}
		if (ran1 ==4) {part2="D";}
		if (ran1 ==5) {part2="E";}
		if (ran1 ==6) {part2="F";}
		if (ran1 ==7) {part2="K";}
		if (ran1 ==8) {part2="W";}
		ran1 = getINTRANGE(1,8);
		part2 = part2 + Integer.toString(ran1);
		return part1 + seperator + part2;

	}

	static String RANDSSN(String seperator){
		String val = "";
		if (seperator == null) {seperator = "";}
		String PART1 = "";
		String PART2 = "";
		String PART3 = "";
		int val1 = 0;
		int val2 = 0;
		int val3 = 0;
		val1=generator.nextInt(899);
		while (val1 > 899)
		{
			val1 = generator.nextInt(899);
		}

		Integer Part1 = new Integer(val1);
		PART1 = Part1.toString();

		while (PART1.compareToIgnoreCase("666")==0)
		{
			val1 = generator.nextInt(999);
			Part1 = new Integer(val1);
			PART1 = Part1.toString();
		}
		val2 = generator.nextInt(99);
		val3 = generator.nextInt(9999);

		Integer Part2 = new Integer(val2);
		Integer Part3 = new Integer(val3);
		PART2 = Part2.toString();
		PART3 = Part3.toString();

		// Prefixing keeps the first group at three digits, so 5 becomes "115" and 42 becomes
		// "142". A redraw after 666 may reach 998.
		if (val1 <10) {PART1 = "11" + PART1;}
		if (val1 > 9 && val1 < 100) {PART1 = "1" + PART1;}

		if (val2 < 10) {
			PART2 = "0" + PART2;
		}

		if (val3 < 10) {PART3 = "000" + PART3;}
		if (val3 > 9 && val3 < 100) {PART3 = "00" + PART3;}
		if (val3 > 99 && val3 < 1000) {PART3 = "0" + PART3;}


		val = PART1 + seperator + PART2 +  seperator + PART3;
		return val;

	}

	static String RandomTXT(int colsize, int min, int max, String ucase) {
		String temp = "";
		String tempchar = "";
		String seedval = "abcdefghijklmnopqrstuvzxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

		// Required characters come from the first 51 of seedval, and the optional extra ones only
		// from the first 45.
		for (int q =0; q < min; q++) {
			int index = generator.nextInt(51);
			tempchar = seedval.substring(index,index+1);
			temp = temp + tempchar;
		}
		int toadd = getINTRANGE(0, (max-min));
		for (int q =0; q < toadd; q++) {
			int index = generator.nextInt(45);
			tempchar = seedval.substring(index,index+1);
			temp = temp + tempchar;
		}

		temp = temp.trim();
		if (ucase != null) {
			if (ucase.compareToIgnoreCase("U")==0) {temp = temp.toUpperCase();}
			if (ucase.compareToIgnoreCase("L")==0) {temp = temp.toLowerCase();}
		}
		return temp;
	}

	static String getRUTnumber(String val, String maxlen) {

		if (val == null) {
			return null;
		}

		// With maxlen set, the value is padded to 8 and the result is cut to maxlen when maxlen is
		// 8 or less. Without it, at least two characters are required, the value is padded to 9,
		// and only the first 8 are hashed.
		if (maxlen.length() > 0) {
			if (val.length() < 8) {
				for (int x = val.length(); x < 8; x++) {
					val = "0" + val;
				}
			}
		} else {
			if (val.length() < 2) {
				Datamasker.processOutputs(Datamasker.formatMessage("m0346-hashruterr", "HASHRUT"));
				Datamasker.processErrors(Datamasker.formatMessage("m0346-hashruterr", "HASHRUT"));

				Datamasker.FDMExit(1);
			}
			if (val.length() < 9) {
				for (int x = val.length(); x < 9; x++) {
					val = "0" + val;
				}
			}
		}
		String NUM = val.substring(0, 8);
		NUM = getHash(NUM, 8);

		// A hash shorter than 8 is filled with '9', and a longer one is cut to 8.
		if (NUM.length() < 8) {
			for (int x = NUM.length(); x < 8; x++) {
				NUM = NUM + "9";
			}
		}

		if (NUM.length() > 8) {
			NUM = NUM.substring(0, 8);
		}

		Integer max = null;
		if (maxlen.length() > 0) {
			try {
				max = new Integer(maxlen);
			} catch (NumberFormatException ex2) {
				Datamasker.processOutputs(Datamasker.formatMessage("m0326-ParmErr", "parm1", "HASHRUT"));
				Datamasker.processErrors(Datamasker.formatMessage("m0326-ParmErr", "parm1", "HASHRUT"));

			}

			if (max.intValue() < NUM.length() + 1) {
				NUM = NUM.substring(0, max.intValue());
			}

			return NUM;

		} else {
			String mult = "";
			int addedvalue = 0;
			Integer temp;

			String Checkdigit="";

			// Weights are 3,2,7,6,5,4,3,2, and the check digit kept is the one from the last pass.
			// For "12345678" the sum is 138 and 138 mod 11 = 6, so the result is "123456785". A
			// remainder of 0 gives 0, and 1 gives "K".
			for (int x = 0; x < NUM.length(); x++) {
				temp = new Integer(NUM.substring(x, x + 1));
				if (x == 0) {
					int tempmult = temp.intValue() * 3;
					addedvalue = addedvalue + tempmult;
				}
				if (x == 1) {
					int tempmult = temp.intValue() * 2;
					addedvalue = addedvalue + tempmult;
				}
				if (x == 2) {
					int tempmult = temp.intValue() * 7;
					addedvalue = addedvalue + tempmult;
				}
				if (x == 3) {
					int tempmult = temp.intValue() * 6;
					addedvalue = addedvalue + tempmult;
				}
				if (x == 4) {
					int tempmult = temp.intValue() * 5;
					addedvalue = addedvalue + tempmult;
				}
				if (x == 5) {
					int tempmult = temp.intValue() * 4;
					addedvalue = addedvalue + tempmult;
				}
				if (x == 6) {
					int tempmult = temp.intValue() * 3;
					addedvalue = addedvalue + tempmult;
				}
				if (x == 7) {
					int tempmult = temp.intValue() * 2;
					addedvalue = addedvalue + tempmult;
				}
				int modvalue = addedvalue % 11;
				int checkdigit = 11 - modvalue;
				if (checkdigit == 11) {
					checkdigit = 0;
				}
				if (checkdigit == 10) {
					Checkdigit = "K";
				} else {
					Integer check = new Integer(checkdigit);
					Checkdigit = check.toString();
				}

			}
			String retvalue = NUM + Checkdigit;
			return retvalue;

		}

	}

}
