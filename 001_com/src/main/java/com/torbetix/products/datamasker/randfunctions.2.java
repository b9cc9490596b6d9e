package com.torbetix.products.datamasker;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;

import oracle.sql.DATE;

/**
 * earliestdate and lSequence are class-wide and shared by every call.
 */
public class randfunctions {
	/**
	 * A null earliestdate puts no lower bound on the dates HASHDOB masks.
	 */
	static Date earliestdate = null;
	/**
	 * -1 marks the formatMask sequence as not yet seeded.
	 */
	static long lSequence = -1;

	//=========================================================================================================================
	static String getABNCheckDigits(String abn)
	{
		// Only the first nine characters of abn are read. The "00" prefix fills the first two
		// weighted places, which then add nothing. A non-digit throws NumberFormatException, and
		// fewer than nine characters throw StringIndexOutOfBoundsException.
		abn = "00" + abn;
		int temp = 0;
		int total = 0;
		for (int x=0; x<11; x++)
		{
		switch(x) {
			case 0 : temp = 10 * Integer.parseInt(abn.substring(x, x+1)); break;
			case 1 : temp = Integer.parseInt(abn.substring(x, x+1)); break;
			case 2 : temp = 3  * Integer.parseInt(abn.substring(x, x+1)); break;
			case 3 : temp = 5  * Integer.parseInt(abn.substring(x, x+1)); break;
			case 4 : temp = 7  * Integer.parseInt(abn.substring(x, x+1)); break;
			case 5 : temp = 9  * Integer.parseInt(abn.substring(x, x+1)); break;
			case 6 : temp = 11 * Integer.parseInt(abn.substring(x, x+1)); break;
			case 7 : temp = 13 * Integer.parseInt(abn.substring(x, x+1)); break;
			case 8 : temp = 15 * Integer.parseInt(abn.substring(x, x+1)); break;
			case 9 : temp = 17 * Integer.parseInt(abn.substring(x, x+1)); break;
			case 10 : temp = 19 * Integer.parseInt(abn.substring(x, x+1)); break;
			}
		total += temp;
		}
		// total % 89 is 0 to 88, so the result is 11 to 99 and always has two digits. A total of
		// 100 gives 100 % 89 = 11, then 89 - 11 + 10 = 88.
		temp = total % 89;
		temp = 89 - temp +10;
		return Integer.toString(temp);
	}

	//=========================================================================================================================
	public static int getAge(Date dateOfBirth) {

	    Calendar today = Calendar.getInstance();
	    Calendar birthDate = Calendar.getInstance();

	    int age = 0 ;

	    birthDate.setTime(dateOfBirth);
	    // Dates after now throw IllegalArgumentException rather than giving a negative age.
	    if (birthDate.after(today)) {
	        throw new IllegalArgumentException("Can't be born in the future");
	    }

	    /* Get age based on year */
	    age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

	    /* Subtract 1 if this year's birthday has not been reached yet */
	    if (birthDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) > 3 ||
	        birthDate.get(Calendar.MONTH) > today.get(Calendar.MONTH ))  {
	      age--;

	    } else if (birthDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
	               birthDate.get(Calendar.DATE) > today.get(Calendar.DATE)) {
	        age--;
	    }

	    return age;
	}

	//=========================================================================================================================
	static java.sql.Date HASHDAYS(java.sql.Date olddate) {

		// Replaces the day of month with a value derived only from the old day, keeping month,
		// year and time of day. Values 1 to 27 exist in every month, so the set never rolls into
		// the next month.
		if (olddate == null)
			return null;

		Date date = null;
		Date changed = null;

		date = new Date(olddate.getTime());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

		int days = calendar.get(Calendar.DAY_OF_MONTH);

		String DAYS = Integer.toString(days);
		// The string hash of a one- or two-digit day is small and positive. Day 15 hashes to 1572,
		// and 1572 % 27 + 1 gives 7. Day 5 hashes to 53 and gives 27.
		int newdays = (int) DAYS.hashCode();
		newdays = Math.abs(newdays);
		newdays = newdays % 27 + 1;					// Makes sure we get a number between 1 and 27
		// A result equal to the old day is moved by one, so the day always changes.
		if (newdays == days)
		{
				if (newdays == 1)
					newdays++;
				else
					newdays--;
		}

				calendar.set(Calendar.DAY_OF_MONTH, newdays);

				changed = calendar.getTime();

		java.sql.Date val = new java.sql.Date(changed.getTime());
		return val;

	}

	/**
	 * Same mapping as the java.sql.Date overload, applied to an Oracle DATE.
	 */
	static java.sql.Date HASHDAYS(DATE olddate) {

		if (olddate == null)
			return null;

		Date date = null;
		Date changed = null;

		date = olddate.dateValue();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

		int days = calendar.get(Calendar.DAY_OF_MONTH);

		String DAYS = Integer.toString(days);
		int newdays = (int) DAYS.hashCode();
		newdays = Math.abs(newdays);
		newdays = newdays % 27 + 1;					// Makes sure we get a number between 1 and 27
		if (newdays == days)
		{
				if (newdays == 1)
					newdays++;
				else
					newdays--;
		}

				calendar.set(Calendar.DAY_OF_MONTH, newdays);

				changed = calendar.getTime();

		java.sql.Date val = new java.sql.Date(changed.getTime());

		return val;

	}

	//=========================================================================================================================
	static String HASHDAYS(String olddate, String dateformat) {

		// Null returns null, blank returns "", and text that fails to parse with the converted
		// pattern is returned unchanged.
		if (olddate == null)
			return null;

		olddate = olddate.trim();
		if (olddate.length() < 1)		// Ignore blanks
			return "";

		Date date = null;
		Date currentdate = null;
		String newdate = "";
		Date changed = null;

		// Convert the date format to SimpleDateFormat pattern letters
		dateformat = randfunctions.replace(dateformat, "Y", "y");
		// This also turns minute letters into month letters, which is why the ":MM" step must run
		// after it, to restore minutes that follow a colon.
		dateformat = randfunctions.replace(dateformat, "m", "M");
		dateformat = randfunctions.replace(dateformat, "D", "d");
		dateformat = randfunctions.replace(dateformat, "h", "H");

  		dateformat = randfunctions.replace(dateformat, ":MM", ":mm");
		dateformat = randfunctions.replace(dateformat, ":SS", ":ss");

		SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);

        try {
        	date = db2df2.parse(olddate.toString());
	     } catch( ParseException ex3 ) {
	     	 return(olddate);

	     }

        // Obtain a Calendar instance
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);

		int days = calendar.get(Calendar.DAY_OF_MONTH);

		String DAYS = Integer.toString(days);
		int newdays = DAYS.hashCode();
		newdays = Math.abs(newdays);
		newdays = newdays % 27 + 1;
		if (newdays == days)
		{
				if (newdays == 1)
					newdays++;
				else
					newdays--;
		}

				calendar.set(Calendar.DAY_OF_MONTH, newdays);

				changed = calendar.getTime();

		return db2df2.format(changed);
	}


	//=========================================================================================================================
	static Timestamp HASHDAYS(Timestamp olddate) {

		if (olddate == null)
			return null;

		Date date = null;
		Date changed = null;

		date = new Date(olddate.getTime());

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

		int days = calendar.get(Calendar.DAY_OF_MONTH);

		String DAYS = Integer.toString(days);
		int newdays = (int) DAYS.hashCode();
		newdays = Math.abs(newdays);
		newdays = newdays % 27 + 1;					// Makes sure we get a number between 1 and 27
		if (newdays == days)
		{
				if (newdays == 1)
					newdays++;
				else
					newdays--;
		}

				calendar.set(Calendar.DAY_OF_MONTH, newdays);

				changed = calendar.getTime();

		// Built from getTime(), so precision finer than milliseconds is not carried over.
		java.sql.Timestamp val = new java.sql.Timestamp(changed.getTime());
		return val;

	}

	//=========================================================================================================================
		static Timestamp HASHDOB(Timestamp olddate)
		{

			// Shifts a date of birth by 1 to 29 days while keeping the computed age. Dates before
			// earliestdate or after now are returned unchanged.
			if (olddate == null)
				return null;

			Date date = null;
			Date changed = null;
			Date currentdate = null;

			date = new Date(olddate.getTime());
			// DOB is before earliestdate
			if ((earliestdate != null) &&date.before(earliestdate))
			{
					return olddate;
			}

		   Calendar calendar = Calendar.getInstance();

			currentdate = calendar.getTime();

			// This check must come before getAge, which throws for dates after now.
			if (date.after(currentdate))
			{
				return olddate;
			}

			// Add up to 29 days to the original date
			int oldage = getAge(date);

			calendar.setTime(date);

			int days = calendar.get(Calendar.DAY_OF_MONTH);

			// Make sure the modulous is NOT 0
			days = days * 3 % 30;
			// Day of month times 3, mod 30, gives 0 to 29, so the shift is 1 to 29 days and is the
			// same for the same day. Day 7 gives 21, day 10 gives 0 and is bumped to 1, and day 31
			// gives 3.
			if (days == 0)
				days++;

			calendar.add(Calendar.DAY_OF_MONTH, days);

			// If it is after current date, then subtract
			changed = calendar.getTime();
			// Moving backward instead keeps the masked date from landing after now.
			if (changed.after(currentdate))
			{
					calendar.setTime(date);
					calendar.add(Calendar.DAY_OF_MONTH, -days);
					changed = calendar.getTime();
			}

			// If age changed, then subtract
			int newage = getAge(changed);
			if (newage != oldage)
			{
				// This always starts again from the original date, so the fallback is the backward
				// shift even when the forward result was already replaced.
				calendar.setTime(date);
				calendar.add(Calendar.DAY_OF_MONTH, -days);
				changed = calendar.getTime();
			}
			java.sql.Timestamp val = new java.sql.Timestamp(changed.getTime());

			return val;

		}

	//=========================================================================================================================
	static java.sql.Date HASHDOB(DATE olddate)
	{

			if (olddate == null)
				return null;

			Date date = null;
			Date changed = null;
			Date currentdate = null;

			date = olddate.dateValue();
			int oldage = getAge(date);
			// DOB is before earliestdate
			if ((earliestdate != null) &&date.before(earliestdate))
			{
					return olddate.dateValue();
			}

           Calendar calendar = Calendar.getInstance();

			currentdate = calendar.getTime();

			if (date.after(currentdate))
			{
				return olddate.dateValue();
			}

			// Add up to 29 days to the original date

			calendar.setTime(date);

			int days = calendar.get(Calendar.DAY_OF_MONTH);

			// Make sure the modulous is NOT 0
			days = days * 3 % 30;
			if (days == 0)
				days++;

			calendar.add(Calendar.DAY_OF_MONTH, days);

			// If it is after current date, then subtract
			changed = calendar.getTime();
			if (changed.after(currentdate))
			{
					calendar.setTime(date);
					calendar.add(Calendar.DAY_OF_MONTH, -days);
					changed = calendar.getTime();
			}

			// If age changed, then subtract
			int newage = getAge(changed);
			if (newage != oldage)
			{
				calendar.setTime(date);
				calendar.add(Calendar.DAY_OF_MONTH, -days);
				changed = calendar.getTime();
			}
			java.sql.Date val = new java.sql.Date(changed.getTime());
			return val;

		}

    //=========================================================================================================================
	static java.sql.Date HASHDOB(java.sql.Date olddate)
	{

			if (olddate == null)
				return null;

			Date date = null;
			Date changed = null;
			Date currentdate = null;

			date = new Date(olddate.getTime());
           Calendar calendar = Calendar.getInstance();

			// DOB is before earliestdate
			if ((earliestdate != null) &&date.before(earliestdate))
			{
					return olddate;
			}

			currentdate = calendar.getTime();

			if (date.after(currentdate))
			{
				return olddate;
			}

			// Add up to 29 days to the original date
			int oldage = getAge(date);

			calendar.setTime(date);

			int days = calendar.get(Calendar.DAY_OF_MONTH);

			// Make sure the modulous is NOT 0
			days = days * 3 % 30;
			if (days == 0)
				days++;

			calendar.add(Calendar.DAY_OF_MONTH, days);

			// If it is after current date, then subtract
			changed = calendar.getTime();
			if (changed.after(currentdate))
			{
					calendar.setTime(date);
					calendar.add(Calendar.DAY_OF_MONTH, -days);
					changed = calendar.getTime();
			}

			// If age changed, then subtract
			int newage = getAge(changed);
			if (newage != oldage)
			{
				calendar.setTime(date);
				calendar.add(Calendar.DAY_OF_MONTH, -days);
				changed = calendar.getTime();
			}
			java.sql.Date val = new java.sql.Date(changed.getTime());
			return val;

		}


	//=========================================================================================================================
		static String HASHDOB(String olddate, String dateformat)
		{

			if (olddate == null)
				return null;

			olddate = olddate.trim();
			if (olddate.length() < 1)			// Ignore blanks
				return "";

			Date date = null;
			Date currentdate = null;
			String newdate = "";
			Date changed = null;


			// Convert the date format to SimpleDateFormat pattern letters
			dateformat = randfunctions.replace(dateformat, "Y", "y");
			dateformat = randfunctions.replace(dateformat, "m", "M");
			dateformat = randfunctions.replace(dateformat, "D", "d");
			dateformat = randfunctions.replace(dateformat, "h", "H");

			dateformat = randfunctions.replace(dateformat, ":MM", ":mm");
			dateformat = randfunctions.replace(dateformat, ":SS", ":ss");

			SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);

	        try {
	        	date = db2df2.parse(olddate.toString());
		     } catch( ParseException ex3 ) {
		     	 return(olddate);		// Invalid dates are returned unchanged
		     }

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// A date parsed into the future is moved back a century
			int maskedyears = calendar.get(Calendar.YEAR);
			Calendar currentCalendar = Calendar.getInstance();
			int currentyear = Calendar.getInstance().get(Calendar.YEAR);
			// Only the year is compared, so a date later in the current year is not moved here and
			// is returned unchanged by the future check below.
			if (maskedyears > currentyear)
			{
				calendar.set(Calendar.YEAR, maskedyears-100);
				date = calendar.getTime();
			}
			// Now do the mask

			if ((earliestdate != null) && date.before(earliestdate))
			{
					return olddate;
			}

			currentdate = currentCalendar.getTime();

			if (date.after(currentdate))
			{
				return olddate;
			}

			// Add up to 29 days to the original date
			int oldage = getAge(date);

			// calendar still holds the possibly year-adjusted date, so this day matches date.
			int days = calendar.get(Calendar.DAY_OF_MONTH);

			// Make sure the modulous is NOT 0
			days = days * 3 % 30;
			if (days == 0)
				days++;

			calendar.add(Calendar.DAY_OF_MONTH, days);

			// If it is after current date, then subtract
			changed = calendar.getTime();
			if (changed.after(currentdate))
			{
					calendar.setTime(date);
					calendar.add(Calendar.DAY_OF_MONTH, -days);
					changed = calendar.getTime();
			}

			// If age changed, then subtract
			int newage = getAge(changed);
			if (newage != oldage)
			{
				calendar.setTime(date);
				calendar.add(Calendar.DAY_OF_MONTH, -days);
				changed = calendar.getTime();
			}

			// Formatting with the same pattern keeps the output in the input's layout.
			return db2df2.format(changed);
}

////========================================================================================================================
	static String makeValidNumber(String card, int totaldigitsrequired)
	{
		Random generator = new Random();
		int numdigitsnochecksum = totaldigitsrequired - 1;

		// Make sure we have the right number of digits
	    card = randfunctions.replace(card, "-", "");			// Remove any separators

		// Longer input is cut to totaldigitsrequired-1 digits, which drops any existing check
		// digit. Shorter input is padded with random digits 0 to 8, so padded results are not
		// repeatable.
		if (card.length() > numdigitsnochecksum)
			card = card.substring( 0, numdigitsnochecksum);

		if (card.length() < numdigitsnochecksum)
			for(int count = card.length(); count < numdigitsnochecksum;count++)
				card = card + String.valueOf(generator.nextInt(9));			// Add at the end

		// Luhn checksum: double every second digit starting from the rightmost one
		String t = "";
		int x = 0;

		// Starting from the rightmost payload digit, every other digit is doubled. That digit
		// becomes second from the right once the check digit is appended.
		for (int i = numdigitsnochecksum-1; i >=0 ; i--)
		{
			// Only '-' is stripped, so any other non-digit throws NumberFormatException here.
			Integer temp = new Integer(String.valueOf(card.charAt(i)));
			int c = temp.intValue();
			if(x%2 == 0) c = c * 2;
			// Products are appended as text, so a two-digit product adds its digit sum: 7*2 gives
			// "14", which counts as 1+4.
			t = t + c;
			x++;
		}

		int n = 0;
		for (int i = 0; i < t.length(); i++)
		{
			Integer temp = new Integer(String.valueOf(t.charAt(i)));
			int c = temp.intValue();
			n = n + c;
		}

		// Worked example: the payload 7992739871 sums to 67, so the check digit is 3 and the
		// result is 79927398713. A sum that is a multiple of 10 gets 0.
		if (n % 10 == 0)
			return card + "0";
		else
		{
			int lastdigit = 10 - n % 10;
			return card + String.valueOf(lastdigit);
		}
	}

	//========================================================================================================================
	public static String hashmod9(String orig, int colsize)
	{
			String num;
			String masked = "";

			// Null returns null. colsize below 2, or any chunk that is not a valid long, returns
			// the trimmed input unmasked.
			if (orig == null)
			{
				return orig;
			}

			orig = orig.trim();

			if (colsize < 2)
			{
				return orig;
			}

			Vector<String> nums2 = splitEqually(orig, 18);

			for (int x=0; x < nums2.size(); x++)
			{
				num = nums2.elementAt(x);

				try
					{
						// 18 digits is the most that always fits in a long.
						new Long(num);
					} catch (NumberFormatException ex1)
					{
						return orig;
					}

				num = getHash(num, 18);
				masked = masked + num;
			}

			// Keeps colsize-1 hashed digits and appends one check digit, so the result is colsize
			// long.
			masked = masked.substring(0,colsize-1);

			// 9 - value % 9 gives 1 to 9 and never 0. For masked 1234 the remainder is 1, so the
			// result is 12348.
			int lastdigit = 9 - Integer.valueOf(masked).intValue() % 9;

			return (masked + Integer.toString(lastdigit));
	}

	//========================================================================================================================
	public static String hashCard(String orig, String seed)
	{
	/*
		Keeps the first 2 digits as-is, hashes the remaining digits with the seed and
		recomputes the check digit.
	*/
		String card = "";
		String first = "";
		String last = "";

		if (orig == null)
			return orig;

		orig = orig.trim();		// Remove leading and trailing blanks

		if (orig.length() < 13)		// Invalid
			return orig;

		// If no seed, then use a default

		if (seed == null)
			seed = "123";
		if (seed.length() < 1)
			seed = "123";

		Integer Seed = null;

		// A seed that is not an integer throws NumberFormatException.
		if (seed.length() > 0)
				Seed = new Integer(seed);

		// Make sure we have the right number of digits
		int len = orig.length();

		// The first two characters are kept. makeValidNumber then drops the last hashed character
		// and appends a Luhn check digit, so the length stays len.
		first = orig.substring(0, 2);
		last = orig.substring(2, orig.length());


		int lastlen = last.length();
		int tempseed = Seed.intValue();
		last = getHash(last, lastlen, tempseed);				// Use the seed

		card = first + last;
		card = makeValidNumber(card, len);

		return card;

	}

	//========================================================================================================================
	public static String hashCard4(String orig, String table, String column)
	{
	/*
		Keeps all but the last 4 digits as-is, hashes the last 4 digits and recomputes
		the check digit.
	*/
		String card = "";
		String first = "";
		String last = "";

		if (orig == null)
			return orig;

		orig = orig.trim();		// Remove leading and trailing blanks

		// Only 13 to 16 digits are masked. Anything else is returned unchanged, and it is logged
		// only when diags is above 0.
		if (orig.length() < 13)		// Invalid
		{
			if (Datamasker.diags > 0)
				Datamasker.logInvalidData("Table " + table + " column " + column + " : Invalid data for HASHCARD4,  Data Ignored:" + orig);
			return orig;
		}

		if (orig.length() > 16)		// Invalid
		{
			if (Datamasker.diags > 0)
				Datamasker.logInvalidData("Table " + table + " column " + column + " : Invalid data for HASHCARD4,  Data Ignored:" + orig);
			return orig;
		}

		if (!(orig.matches("[0-9]+")))
		{
			if (Datamasker.diags > 0)
				Datamasker.logInvalidData("Table " + table + " column " + column + ":Invalid data for HASHCARD4,  Data Ignored:" + orig);
			return orig;
		}

		// Make sure we have the right number of digits
		int len = orig.length();

		// All leading digits are kept. Only three of the four hashed digits survive, because
		// makeValidNumber replaces the last one with the Luhn check digit.
		first = orig.substring(0, orig.length()-4);
		last = orig.substring(orig.length()-4, orig.length());

		int lastlen = last.length();
		last = getHash(last, lastlen);

		card = first + last;
		card = makeValidNumber(card, len);

		return card;

	}

        //======================================================================
	public static String getPattern(String szInput) {
            int iChar;
            byte[] bRaw;
            byte[] bOut;
            String szOut;

            bRaw = szInput.getBytes();
            bOut = new byte[szInput.length()];
            // One pattern letter per input character: "Ab1-" gives "AaN-".
            for (iChar = 0; iChar < szInput.length(); iChar++) {
                if (Character.isUpperCase((char)bRaw[iChar])) bOut[iChar] = 'A';
                else if (Character.isLowerCase((char)bRaw[iChar])) bOut[iChar] = 'a';
                else if (Character.isDigit((char)bRaw[iChar])) bOut[iChar] = 'N';
                else bOut[iChar] = '-';
            }
            szOut = new String(bOut);
        return(szOut);
	}


        //======================================================================
	public static String formatHash(String input) {
                int x;
		int newval;
		String output;
		char newchar;
		char part;
		int asciival;

		if (input == null)
			return null;

		input = input.trim();

		output = "";

		newval = 0;

		// Letters and digits are replaced within their own class and case, and everything else is
		// copied. The three range tests read the original character, so at most one of them
		// applies.
		for (x=0; x < input.length(); x++) {
			part = input.charAt(x);
			newchar = part;
			asciival = part;
			if (asciival > 96 && asciival < 123) {
				newval = getHash(asciival % 26);
		        	newval = newval % 26;
		        	newval = 97 + newval ;
		        	// A result equal to the input is moved by one, so a letter or digit never maps
		        	// to itself.
		        	if (newval == asciival)
		     			if (newval > 96)
		     				newval-- ;
		     			else
		     				newval++ ;
			        newchar = (char) newval ;
			}

			if (asciival > 64 && asciival < 91) {
				newval = getHash(asciival % 26);
		        	newval = newval % 26;
		        	newval = 65 + newval ;
		        	if (newval == asciival)
		     			if (newval > 65)
		     				newval-- ;
		     			else
		     				newval++ ;
			        newchar = (char) newval ;
			}

			if (asciival > 47 && asciival < 58) {
				newval = getHash(asciival % 10);
		        	newval = newval % 10;
		        	newval = 48 + newval ;
		        	if (newval == asciival)
		     			if (newval > 48)
		     				newval-- ;
		     			else
		     				newval++ ;
			        newchar = (char) newval ;
			}

			output = output + String.valueOf(newchar);
		}

		return output;

	}

        //======================================================================
	public static String formatMask(String szInput, String szKey, String subfrom, String subto, String discard)
	{
                String left, right;
                String szSequenceTemp;

                int iChar;
                byte[] bPattern, bInput, bOut;
		String szInputPattern;
		String szOut;
		BigInteger biKey, biKeyOriginal;
		BigInteger biChar, biSequence;
		BigInteger biLimit;
		BigInteger biRange;
		BigInteger biOffset;
		int iStart;

		if (szInput == null)
			return null;

		Integer SUBTO = null, SUBFROM = null;

		// Start with an empty prefix and suffix
		left = right = "";

		// subfrom and subto are 1-based inclusive positions. For ABCDEFGH with 3 and 5, only CDE
		// is masked, and unless discard is Y the result keeps AB and FGH around it. A non-integer
		// bound, or subfrom above subto, ends the run through FDMExit(1).
		if (subfrom.length() > 0)
		{
			try {
				SUBFROM = new Integer(subfrom.trim());
			     } catch( NumberFormatException ex1 )
			     {
					Datamasker.processErrors(Datamasker.formatMessage("m0400-DbConvError", subfrom, "integer"));
					Datamasker.processOutputs(Datamasker.formatMessage("m0400-DbConvError", subfrom, "integer"));
					Datamasker.FDMExit(1);
			     }

			try {
				SUBTO = new Integer(subto.trim());
			     } catch( NumberFormatException ex2 )
			     {
					Datamasker.processErrors(Datamasker.formatMessage("m0400-DbConvError", subto, "integer"));
					Datamasker.processOutputs(Datamasker.formatMessage("m0400-DbConvError", subto, "integer"));
					Datamasker.FDMExit(1);
			     }

			if (SUBFROM.intValue() > SUBTO.intValue())
			{
				Datamasker.processErrors("Parameter 2 cannot be greater than parameter 3 for FORMATMASK");
				Datamasker.processOutputs("Parameter 2 cannot be greater than parameter 3 for FORMATMASK");
				Datamasker.FDMExit(1);
			}

			// Handle discard

			if (discard.compareToIgnoreCase("Y") != 0)       // Not discarding
			{
				if (SUBFROM.intValue() > 0)	// If not starting from beginning
					left = szInput.substring(0, SUBFROM.intValue()-1);

				if (SUBTO.intValue() < szInput.length()) 	// Have some digits at end
					right = szInput.substring(SUBTO.intValue(), szInput.length());
			}

			if (SUBTO.intValue() - SUBFROM.intValue() + 1 < szInput.length()) 	// Then we have to truncate value
				szInput = szInput.substring((SUBFROM.intValue()-1), SUBTO.intValue());
		}



		// lSequence is seeded only on the first call and is then shared by all later calls.
		if (lSequence < 0)
			lSequence =  getINTRANGE(1, 100);
    
		szInputPattern = getPattern(szInput);

		szSequenceTemp = new String();

		// The key bytes become one large integer that is spent as a mixed-radix number: each
		// letter position takes the remainder mod 26, each digit position the remainder mod 10,
		// and the key is then divided by that radix.
		biKeyOriginal = new BigInteger(szKey.getBytes());

            // Create a copy of the original encoded key.  We will need this copy for
            // later.
                biKey = new BigInteger("0");
		biKey = biKey.add(biKeyOriginal);

		biLimit = new BigInteger("26");

		bPattern = szInputPattern.getBytes();
		bInput = szInput.getBytes();
		bOut = new byte[szInput.length()];

		szSequenceTemp = String.valueOf(lSequence);
		biSequence = new BigInteger(szSequenceTemp);

		// Adding lSequence makes the output depend on call order. It advances by 10 per call, so
		// the same input and key mask differently on each call.
		biKey = biKey.add(biSequence);

		for (iChar = 0; iChar < szInput.length(); iChar++) {
			// Characters marked '-' in the pattern are copied through unchanged and use none of
			// the key.
			if (bPattern[iChar] == '-') {
				bOut[iChar] = bInput[iChar];
			} else {
		switch (bPattern[iChar]) {
                    case 'A':
                            biRange = new BigInteger("26");
                            iStart = 65;
                            break;
                    case 'a':
                            biRange = new BigInteger("26");
                            iStart = 97;
                            break;
                    case 'N':
                    case 'n':
                            biRange = new BigInteger("10");
                            iStart = 48;
                            break;
                    default:
                            biRange = new BigInteger("10");
                            iStart = 48;
                }
                biOffset = biKey.mod(biRange);
                biKey = biKey.subtract(biOffset);
                biKey = biKey.divide(biRange);
                // Worked example: a key of 1234 at a digit position gives offset 4 and output '4',
                // leaving 123 for the next position.
                bOut[iChar] = (byte)(biOffset.intValue() + iStart);
                }

                // Replenish the key once it is used up
                if (biKey.compareTo(biLimit) == -1) {
                    // The refill adds the original key, the sequence and iChar squared, so refills
                    // at different positions give different digits.
                    biKey = biKey.add(biKeyOriginal);
    				biKey = biKey.add(biSequence);
                    biChar = new BigInteger(String.valueOf(Math.abs(iChar * iChar)));
                    biKey = biKey.add(biChar);
                }
         }

		szOut = new String(bOut);

		lSequence += 10 ;
		return(left + szOut + right);
        }


	//========================================================================================================================
	public static String getNINO(String separator) {
		String nino = "";
		int	a = randfunctions.getINTRANGE(65,90);
		char  myChar2 = (char) a;
		nino = nino + myChar2;
		a = randfunctions.getINTRANGE(65,90);
		myChar2 = (char) a;
		nino = nino + myChar2;
		int middle = randfunctions.getINTRANGE(100000,999999);
		nino = nino + Integer.toString(middle);
		int	last = randfunctions.getINTRANGE(65,68);
		myChar2 = (char) last;
		nino = nino + myChar2;
		if ((separator != null) && (separator.length() > 0))
		{
			// With separator " ", AB123456C becomes AB 12 34 56 C.
			nino = nino.substring(0,2) + separator + nino.substring(2,4) + separator + nino.substring(4,6) + separator + nino.substring(6,8) + separator + nino.substring(8,9);
		}

		return nino;
	}

	//========================================================================================================================
	public static String getGUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	//========================================================================================================================
	public static String transpose(String orig, int shift, String charsonly) {
		if (orig == null)
			return null;

		if (orig.length() < 1)
			return (orig);

		String transposeString;
		int transposelen = 62;

		transposeString =			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		if (charsonly.compareToIgnoreCase("Y") == 0)
		{
			transposeString =		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
			transposelen = 52;
		}

		String translateString = "";
		int index = 0;

		if (shift > transposelen)
		{
			shift = shift % transposelen;
		}
		// A shift equal to the set size is used as size-1 instead of mapping every character to
		// itself.
		if (shift == transposelen)				// Special case
		{
			shift = transposelen-1;
		}
		// Each character of transposeString is paired with the one shift places later. With shift
		// 3 on the 62-character set, 'A' pairs with 'D' and 'z' with '2'.
		for (int x=0; x<transposelen; x++)
		{
			index = x + shift;
			if (index > transposelen-1)
				index = index - transposelen;
			translateString = translateString + transposeString.charAt(index);
		}
		String transposed = orig;

		transposed = randfunctions.translate(transposed, transposeString, translateString);

		return transposed;
	}

}
