/*
 * Static value-masking routines for a data-masking run. They cover date-of-birth day shifting,
 * card numbers rebuilt with a Luhn check digit, mod-9 check-digit hashing, character-class
 * substitution and key-driven format-preserving masking. They also cover generated identifiers,
 * alphabet rotation, numeric offsets, and evaluating a SQL expression against a row's masked or
 * original column values. Most routines return null for null input, and several hand back the
 * input unchanged when it cannot be parsed or fails a length check. formatMask, addNumber and
 * getSqlFunction instead report bad parameters or SQL errors through Datamasker and end the
 * process with System.exit(1). Two static fields carry state across calls: earliestdate bounds the
 * dates HASHDOB alters, and lSequence offsets formatMask's key and advances after every call.
 */
package com.torbetix.products.datamasker;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;

public class randfunctions {
    // Shifts the day of a date of birth while trying to keep the same age.
    static String HASHDOB(String olddate, String dateformat) {
        // Null stays null and an all-blank value becomes an empty string; leading and trailing
        // blanks are dropped before parsing.
        if (olddate == null) {
            return null;
        }
        olddate = olddate.trim();
        if (olddate.length() < 1) {
            return "";
        }
        Date date = null;
        Date currentdate = null;
        String newdate = "";
        Date changed = null;
        // Maps the configured tokens onto SimpleDateFormat letters, and the order matters: once
        // 'm' has become month 'M', a minutes field after a colon is turned back by the ':MM'
        // step. So "YYYY-mm-DD hh:mm:SS" ends as "yyyy-MM-dd HH:mm:ss".
        dateformat = replace(dateformat, "Y", "y");
        dateformat = replace(dateformat, "m", "M");
        dateformat = replace(dateformat, "D", "d");
        dateformat = replace(dateformat, "h", "H");
        dateformat = replace(dateformat, ":MM", ":mm");
        dateformat = replace(dateformat, ":SS", ":ss");
        SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
        // A value the pattern cannot parse is returned trimmed but otherwise unmasked.
        try {
            date = db2df2.parse(olddate.toString());
        } catch (ParseException ex3) {
            return olddate;
        }
        Calendar calendar = Calendar.getInstance();
        // Dates before earliestdate (when it is set) or later than now are returned as they are,
        // so only past dates inside that window are shifted.
        if (earliestdate != null) {
            if (date.before(earliestdate)) {
                return olddate;
            }
        }
        currentdate = calendar.getTime();
        if (date.after(currentdate)) {
            return olddate;
        }
        int oldage = getAge(date);
        date.hashCode();
        calendar.setTime(date);
        // Field 5 is Calendar.DATE, the day of the month. The shift is three times that day mod
        // 30, with 0 raised to 1, so it lies in 1..29 and the same day always gives the same
        // shift. Day 17 gives 51 % 30 = 21 days; day 10 gives 30 % 30 = 0, hence 1.
        int days = calendar.get(5);
        days = days * 3 % 30;
        if (days == 0) {
            ++days;
        }
        calendar.add(5, days);
        changed = calendar.getTime();
        // A forward shift that would land after now is replaced by the same number of days
        // backwards.
        if (changed.after(currentdate)) {
            calendar.setTime(date);
            calendar.add(5, -days);
            changed = calendar.getTime();
        }
        int newage = getAge(changed);
        // When the shifted date gives a different age from the original, the backward shift is
        // taken instead.
        if (newage != oldage) {
            calendar.setTime(date);
            calendar.add(5, -days);
            changed = calendar.getTime();
        }
        // The result is written with the same pattern it was parsed with.
        return db2df2.format(changed);
    }

    // Truncates or pads the number to one digit short of the required length, then appends a Luhn check digit.
    static String makeValidNumber(String card, int totaldigitsrequired) {
        Random generator = new Random();
        int numdigitsnochecksum = totaldigitsrequired - 1;
        // Dashes are stripped before any length check, so "4111-1111" counts as eight digits.
        card = replace(card, "-", "");
        // With too many digits the leading ones are kept; with too few, digits from nextInt(9),
        // each 0..8, are appended until the payload is one short of totaldigitsrequired.
        if (card.length() > numdigitsnochecksum) {
            card = card.substring(0, numdigitsnochecksum);
        }
        if (card.length() < numdigitsnochecksum) {
            int count;
            for (count = card.length(); count < numdigitsnochecksum; ++count) {
                card = String.valueOf(card) + String.valueOf(generator.nextInt(9));
            }
        }
        String t = "";
        int x = 0;
        // Luhn weighting runs from the rightmost payload digit leftwards, and x even doubles every
        // second digit starting with that rightmost one, because the check digit will sit to its
        // right. A non-digit character makes new Integer throw NumberFormatException.
        for (int i = numdigitsnochecksum - 1; i >= 0; --i) {
            Integer temp = new Integer(String.valueOf(card.charAt(i)));
            int c = temp;
            if (x % 2 == 0) {
                c *= 2;
            }
            // Products are appended as text, so a doubled 8 adds "16" and the sum below counts 1 +
            // 6, the same as subtracting 9.
            t = String.valueOf(t) + c;
            ++x;
        }
        int n = 0;
        for (int i = 0; i < t.length(); ++i) {
            Integer temp = new Integer(String.valueOf(t.charAt(i)));
            int c = temp;
            n += c;
        }
        // The check digit is (10 - sum mod 10) mod 10. For payload 7992739871 the digit sum is 67,
        // giving 3 and the result 79927398713.
        if (n % 10 == 0) {
            return String.valueOf(card) + "0";
        }
        int lastdigit = 10 - n % 10;
        return String.valueOf(card) + String.valueOf(lastdigit);
    }

    /**
     * Hashes a digit string piece by piece and appends a mod-9 check digit. Null returns null, and
     * a colsize below 2 or a piece that does not parse as a long returns the trimmed input
     * unchanged.
     */
    public static String hashmod9(String orig, int colsize) {
        if (orig == null) {
            return orig;
        }
        orig = orig.trim();
        String masked = "";
        if (colsize < 2) {
            return orig;
        }
        // An all-digit piece of up to 18 characters always fits in a long, since Long.MAX_VALUE
        // has 19 digits.
        Vector<String> nums = splitEqually(orig, 18);
        for (int x = 0; x < nums.size(); ++x) {
            String num = nums.elementAt(x);
            try {
                new Long(num);
            } catch (NumberFormatException ex1) {
                return orig;
            }
            num = getHash(num, 18);
            masked = String.valueOf(masked) + num;
        }
        // The hashed digits are cut to colsize - 1 characters; at least that many must have been
        // produced, or substring throws.
        masked = masked.substring(0, colsize - 1);
        // The digit d = 9 - (masked mod 9) makes the whole number divisible by 9, because 10 ≡ 1
        // mod 9. For masked 1234, 1234 mod 9 = 1, so d = 8 and 12348 = 9 × 1372. A remainder of 0
        // gives 9, so d is always 1..9.
        int lastdigit = 9 - new BigInteger(masked).remainder(BigInteger.valueOf(9)).intValue();
        return String.valueOf(masked) + Integer.toString(lastdigit);
    }

    /**
     * Keeps the first two characters, hashes the rest with a numeric seed, and rebuilds a
     * Luhn-valid number of the original length. Input shorter than 13 characters after trimming is
     * returned as is.
     */
    public static String hashCard(String orig, String seed) {
        if (orig == null) {
            return orig;
        }
        orig = orig.trim();
        if (orig.length() < 13) {
            return orig;
        }
        // A null or empty seed falls back to "123"; a seed that is not an integer makes new
        // Integer throw NumberFormatException.
        if (seed == null) {
            seed = "123";
        }
        if (seed.length() < 1) {
            seed = "123";
        }
        Integer Seed = null;
        if (seed.length() > 0) {
            Seed = new Integer(seed);
        }
        int len = orig.length();
        String first = orig.substring(0, 2);
        String last = orig.substring(2, orig.length());
        int lastlen = last.length();
        last = getHash(last, lastlen, Seed);
        String card = String.valueOf(first) + last;
        // makeValidNumber cuts or pads to len - 1 characters and then appends a Luhn digit, so the
        // final character is always the check digit.
        card = makeValidNumber(card, len);
        return card;
    }

    /**
     * Replaces only the last four digits of a 13- to 16-digit number and restores Luhn validity.
     * Anything else is returned trimmed and unchanged, and is logged through
     * Datamasker.logInvalidData when Datamasker.diags is above 0.
     */
    public static String hashCard4(String orig, String table, String column) {
        if (orig == null) {
            return orig;
        }
        orig = orig.trim();
        if (orig.length() < 13) {
            if (Datamasker.diags > 0) {
                Datamasker.logInvalidData("Table " + table + " column " + column + " : Invalid data for HASHCARD4,  Data Ignored:" + orig);
            }
            return orig;
        }
        if (orig.length() > 16) {
            if (Datamasker.diags > 0) {
                Datamasker.logInvalidData("Table " + table + " column " + column + " : Invalid data for HASHCARD4,  Data Ignored:" + orig);
            }
            return orig;
        }
        if (!orig.matches("[0-9]+")) {
            if (Datamasker.diags > 0) {
                Datamasker.logInvalidData("Table " + table + " column " + column + ":Invalid data for HASHCARD4,  Data Ignored:" + orig);
            }
            return orig;
        }
        int len = orig.length();
        // For 4111111111111111 the first twelve digits are kept and the final four are hashed.
        // makeValidNumber then fits the result to len - 1 characters and appends a Luhn digit, so
        // the number's last digit is always the check digit.
        String first = orig.substring(0, orig.length() - 4);
        String last = orig.substring(orig.length() - 4, orig.length());
        int lastlen = last.length();
        last = getHash(last, lastlen);
        String card = String.valueOf(first) + last;
        card = makeValidNumber(card, len);
        return card;
    }

    /**
     * Produces a same-length class template of the input, which formatMask reads to choose each
     * position's range. Character.isUpperCase, isLowerCase and isDigit are Unicode-aware, so
     * accented letters and non-ASCII digits are classed too; "Ab-7" yields "Aa-N".
     */
    public static String getPattern(String szInput) {
        // Each character becomes 'A' (65) for upper case, 'a' (97) for lower case, 'N' (78) for a
        // digit, or '-' (45) for anything else.
        char[] bRaw = szInput.toCharArray();
        byte[] bOut = new byte[szInput.length()];
        for (int iChar = 0; iChar < szInput.length(); ++iChar) {
            if (Character.isUpperCase((char)bRaw[iChar])) {
                bOut[iChar] = 65;
                continue;
            }
            if (Character.isLowerCase((char)bRaw[iChar])) {
                bOut[iChar] = 97;
                continue;
            }
            if (Character.isDigit((char)bRaw[iChar])) {
                bOut[iChar] = 78;
                continue;
            }
            bOut[iChar] = 45;
        }
        String szOut = new String(bOut);
        return szOut;
    }

    /**
     * Replaces each ASCII digit, upper-case letter and lower-case letter with the character whose
     * code getINTRANGE returns for that class's bounds (48-57, 65-90, 97-122). Every other
     * character is copied, so the dash in "AB-12" stays in place and the length is unchanged.
     */
    public static String patternMask(String input) {
        if (input == null) {
            return null;
        }
        int asciival = 0;
        int newval = 0;
        String retvalue = "";
        for (int x = 0; x < input.length(); ++x) {
            char token = input.charAt(x);
            asciival = token;
            if (asciival > 47 && asciival < 58) {
                newval = getINTRANGE(48, 57);
                token = (char)newval;
                retvalue = String.valueOf(retvalue) + token;
                continue;
            }
            if (asciival > 64 && asciival < 91) {
                newval = getINTRANGE(65, 90);
                token = (char)newval;
                retvalue = String.valueOf(retvalue) + token;
                continue;
            }
            if (asciival > 96 && asciival < 123) {
                newval = getINTRANGE(97, 122);
                token = (char)newval;
                retvalue = String.valueOf(retvalue) + token;
                continue;
            }
            retvalue = String.valueOf(retvalue) + token;
        }
        return retvalue;
    }

    /**
     * Maps each ASCII letter or digit of the trimmed input through getHash of its code modulo 26
     * (letters) or 10 (digits), then back into that class's code range; other characters pass
     * through. All three tests use the original code, so at most one branch applies per character.
     */
    public static String formatHash(String input) {
        if (input == null) {
            return null;
        }
        input = input.trim();
        String output = "";
        int newval = 0;
        for (int x = 0; x < input.length(); ++x) {
            char part = input.charAt(x);
            char newchar = part;
            int asciival = part;
            if (asciival > 96 && asciival < 123) {
                newval = getHash(asciival % 26);
                newval %= 26;
                newval = 97 + newval;
                // A lower-case result equal to the original is moved down one code, so it never
                // maps to itself.
                if (newval == asciival) {
                    if (newval > 96) {
                        --newval;
                    } else {
                        ++newval;
                    }
                }
                newchar = (char)newval;
            }
            if (asciival > 64 && asciival < 91) {
                newval = getHash(asciival % 26);
                newval %= 26;
                newval = 65 + newval;
                // An upper-case collision moves down one, except 'A', which moves up to 'B'.
                if (newval == asciival) {
                    if (newval > 65) {
                        --newval;
                    } else {
                        ++newval;
                    }
                }
                newchar = (char)newval;
            }
            if (asciival > 47 && asciival < 58) {
                newval = getHash(asciival % 10);
                newval %= 10;
                newval = 48 + newval;
                // A digit collision moves down one, except '0', which moves up to '1'.
                if (newval == asciival) {
                    if (newval > 48) {
                        --newval;
                    } else {
                        ++newval;
                    }
                }
                newchar = (char)newval;
            }
            output = String.valueOf(output) + String.valueOf(newchar);
        }
        return output;
    }

    /**
     * Format-preserving mask in which each letter or digit of the input, or of a chosen slice,
     * becomes a character of the same case or another digit. Each choice is taken from successive
     * base-26 or base-10 digits of a number built from szKey and lSequence, and other characters
     * are copied.
     */
    public static String formatMask(String szInput, String szKey, String subfrom, String subto, String discard) {
        if (szInput == null) {
            return null;
        }
        Integer SUBTO = null;
        Integer SUBFROM = null;
        String left = "";
        String right = "";
        // subfrom and subto are 1-based inclusive positions. An empty subfrom masks the whole
        // input and leaves subto unread. Unparseable values or subfrom greater than subto are
        // reported and end the process.
        if (subfrom.length() > 0) {
            try {
                SUBFROM = new Integer(subfrom.trim());
            }
            catch (NumberFormatException ex1) {
                Datamasker.processErrors(Datamasker.formatMessage("m0400-DbConvError", subfrom, "integer"));
                Datamasker.processOutputs(Datamasker.formatMessage("m0400-DbConvError", subfrom, "integer"));
                System.exit(1);
            }
            try {
                SUBTO = new Integer(subto.trim());
            }
            catch (NumberFormatException ex2) {
                Datamasker.processErrors(Datamasker.formatMessage("m0400-DbConvError", subto, "integer"));
                Datamasker.processOutputs(Datamasker.formatMessage("m0400-DbConvError", subto, "integer"));
                System.exit(1);
            }
            if (SUBFROM > SUBTO) {
                Datamasker.processErrors("Parameter 2 cannot be greater than parameter 3 for FORMATMASK");
                Datamasker.processOutputs("Parameter 2 cannot be greater than parameter 3 for FORMATMASK");
                System.exit(1);
            }
            // Unless discard is "Y", the text outside the slice is kept and reattached. For
            // "ABC12345" with 4 and 6, left is "ABC", the slice is "123" and right is "45". With
            // discard "Y" only the masked slice is returned.
            if (discard.compareToIgnoreCase("Y") != 0) {
                if (SUBFROM > 0) {
                    left = szInput.substring(0, SUBFROM - 1);
                }
                if (SUBTO < szInput.length()) {
                    right = szInput.substring(SUBTO, szInput.length());
                }
            }
            if (SUBTO - SUBFROM + 1 < szInput.length()) {
                szInput = szInput.substring(SUBFROM - 1, SUBTO);
            }
        }
        // A negative lSequence means it is not yet seeded, so it is seeded once from
        // getINTRANGE(1, 100) and grows by 10 after every call. Repeated calls with the same key
        // therefore start from a different number, and results depend on call order across the
        // process.
        if (lSequence < 0L) {
            lSequence = getINTRANGE(1, 100);
        }
        String szInputPattern = getPattern(szInput);
        String szSequenceTemp = new String();
        // The key's bytes are read as one big-endian two's-complement integer by
        // BigInteger(byte[]).
        BigInteger biKeyOriginal = new BigInteger(szKey.getBytes());
        BigInteger biKey = new BigInteger("0");
        biKey = biKey.add(biKeyOriginal);
        BigInteger biLimit = new BigInteger("26");
        byte[] bPattern = szInputPattern.getBytes();
        char[] bInput = szInput.toCharArray();
        char[] bOut = new char[szInput.length()];
        szSequenceTemp = String.valueOf(lSequence);
        BigInteger biSequence = new BigInteger(szSequenceTemp);
        biKey = biKey.add(biSequence);
        for (int iChar = 0; iChar < szInput.length(); ++iChar) {
            if (bPattern[iChar] == 45) {
                bOut[iChar] = bInput[iChar];
            } else {
                int iStart;
                BigInteger biRange;
                switch (bPattern[iChar]) {
                    case 65: {
                        biRange = new BigInteger("26");
                        iStart = 65;
                        break;
                    }
                    case 97: {
                        biRange = new BigInteger("26");
                        iStart = 97;
                        break;
                    }
                    case 78:
                    case 110: {
                        biRange = new BigInteger("10");
                        iStart = 48;
                        break;
                    }
                    default: {
                        biRange = new BigInteger("10");
                        iStart = 48;
                    }
                }
                // Peels off the lowest base-10 or base-26 digit of the key. Key 1000 at a digit
                // position gives offset 0, hence '0', and leaves 100. An upper-case position next
                // gives 100 mod 26 = 22, hence 'W' (65 + 22), and leaves (100 - 22) / 26 = 3.
                BigInteger biOffset = biKey.mod(biRange);
                biKey = biKey.subtract(biOffset);
                biKey = biKey.divide(biRange);
                bOut[iChar] = (char)(biOffset.intValue() + iStart);
            }
            // Replenish the key once it has been consumed below the limit.
            if (biKey.compareTo(biLimit) != -1) continue;
            // The refill adds the original key, the sequence and iChar squared, so refills at
            // different positions add different amounts. Key 3 at iChar 2 becomes 3 + original +
            // sequence + 4.
            biKey = biKey.add(biKeyOriginal);
            biKey = biKey.add(biSequence);
            BigInteger biChar = new BigInteger(String.valueOf(Math.abs(iChar * iChar)));
            biKey = biKey.add(biChar);
        }
        String szOut = new String(bOut);
        lSequence += 10L;
        return String.valueOf(left) + szOut + right;
    }

    /**
     * Builds two letters from getINTRANGE(65, 90), then a number from bounds that both have six
     * digits, then a final letter from codes 65..68, which are 'A'..'D'.
     */
    public static String getNINO(String separator) {
        int last;
        String nino = "";
        int code = getINTRANGE(65, 90);
        char letter = (char)code;
        nino = String.valueOf(nino) + letter;
        code = getINTRANGE(65, 90);
        letter = (char)code;
        nino = String.valueOf(nino) + letter;
        int middle = getINTRANGE(100000, 999999);
        nino = String.valueOf(nino) + Integer.toString(middle);
        code = last = getINTRANGE(65, 68);
        letter = (char)code;
        nino = String.valueOf(nino) + letter;
        // A non-empty separator splits the value 2/2/2/2/1, so "AB123456C" with " " becomes "AB 12
        // 34 56 C".
        if (separator != null && separator.length() > 0) {
            nino = String.valueOf(nino.substring(0, 2)) + separator + nino.substring(2, 4) + separator + nino.substring(4, 6) + separator + nino.substring(6, 8) + separator + nino.substring(8, 9);
        }
        return nino;
    }

    /**
     * Returns a random version-4 UUID in its 36-character hyphenated text form.
     */
    public static String getGUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Rotates characters through a fixed alphabet of A-Z, a-z and 0-9 (62 characters) or, with
     * charsonly "Y", letters only (52). translate receives the alphabet and its rotated copy.
     */
    public static String transpose(String orig, int shift, String charsonly) {
        if (orig == null) {
            return null;
        }
        if (orig.length() < 1) {
            return orig;
        }
        int transposelen = 62;
        String transposeString = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        if (charsonly.compareToIgnoreCase("Y") == 0) {
            transposeString = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            transposelen = 52;
        }
        String translateString = "";
        int index = 0;
        // A shift above the alphabet length is reduced modulo it, so 65 over 62 becomes 3. A shift
        // exactly equal to the length becomes length - 1.
        if (shift > transposelen) {
            shift %= transposelen;
        }
        if (shift == transposelen) {
            shift = transposelen - 1;
        }
        // Entry x of the rotated copy is the character shift places further on, wrapping at the
        // end. With shift 3 and 62 characters, 'A' pairs with 'D', and 'z' (index 51) pairs with
        // index 54, which is '2'.
        for (int x = 0; x < transposelen; ++x) {
            index = x + shift;
            if (index > transposelen - 1) {
                index -= transposelen;
            }
            translateString = String.valueOf(translateString) + transposeString.charAt(index);
        }
        String transposed = orig;
        transposed = translate(transposed, transposeString, translateString);
        return transposed;
    }

    /**
     * Adds toAdd to a numeric text value. Column types containing "int" in any case use long
     * arithmetic; others use double and keep the original's digit layout. Null or empty input
     * returns null, and a value or addend that does not parse is reported and ends the process.
     */
    public static String addNumber(String orig, String coltype, String toAdd) {
        if (orig == null) {
            return null;
        }
        if (orig.length() < 1) {
            return null;
        }
        int pos = 0;
        String left = "";
        String right = "";
        String leftformat = "";
        String rightformat = "";
        orig = orig.trim();
        if (coltype.toLowerCase().indexOf("int") > -1) {
            Long origval = null;
            Long add = null;
            try {
                origval = new Long(orig);
            }
            catch (NumberFormatException ex2) {
                Datamasker.processErrors(Datamasker.formatMessage("m0400-DbConvError", orig, "long"));
                Datamasker.processOutputs(Datamasker.formatMessage("m0400-DbConvError", orig, "long"));
                System.exit(1);
            }
            try {
                add = new Long(toAdd);
            }
            catch (NumberFormatException ex2) {
                Datamasker.processErrors(Datamasker.formatMessage("m0401-ParmConvError", toAdd, "long"));
                Datamasker.processOutputs(Datamasker.formatMessage("m0401-ParmConvError", toAdd, "long"));
                System.exit(1);
            }
            // Long addition wraps around silently past Long.MAX_VALUE.
            Long ret = new Long(origval + add);
            return ret.toString();
        }
        pos = orig.indexOf(".");
        if (pos > -1) {
            left = orig.substring(0, pos);
            right = orig.substring(pos + 1, orig.length());
        } else {
            left = orig;
        }
        // One '#' per character on each side of the point builds the output pattern, so "12.50"
        // gives "##.##". '#' digits are optional and the integer part is uncapped: 12.50 + 1
        // prints "13.5" and 99 + 1 prints "100". The fraction is rounded half-even to the
        // original's places, so 1.5 + 0.25 prints "1.8".
        for (int x = 0; x < left.length(); ++x) {
            leftformat = String.valueOf(leftformat) + "#";
        }
        for (int x = 0; x < right.length(); ++x) {
            rightformat = String.valueOf(rightformat) + "#";
        }
        Double origval = null;
        Double add = null;
        try {
            origval = new Double(orig);
        }
        catch (NumberFormatException ex2) {
            Datamasker.processErrors(Datamasker.formatMessage("m0400-DbConvError", orig, "number"));
            Datamasker.processOutputs(Datamasker.formatMessage("m0400-DbConvError", orig, "number"));
            System.exit(1);
        }
        try {
            add = new Double(toAdd);
        }
        catch (NumberFormatException ex2) {
            Datamasker.processErrors(Datamasker.formatMessage("m0401-ParmConvError", toAdd, "number"));
            Datamasker.processOutputs(Datamasker.formatMessage("m0401-ParmConvError", toAdd, "number"));
            System.exit(1);
        }
        Double ret = new Double(origval + add);
        String format = leftformat;
        if (rightformat.length() > 0) {
            format = String.valueOf(format) + "." + rightformat;
        }
        DecimalFormat df = new DecimalFormat(format);
        return df.format(ret);
    }

    /**
     * Rounds to two decimals by scaling by 100 and using Math.round, which rounds halves up.
     * Binary doubles can tip the result: 1.005 * 100 is 100.49999999999999, so 1.005 gives 1.0.
     */
    public static double round2(double num) {
        double result = num * 100.0;
        result = Math.round(result);
        result /= 100.0;
        return result;
    }

    /**
     * Moves a number by an amount from getNUMERICRANGE(1.0, range), where range is percentage
     * percent of the value. getINTRANGE(1, 6) picks the direction: below 4 subtracts, otherwise
     * adds. A min or max of 0 means that bound is not applied.
     */
    public static String getNumericVarience(String orig, int percentage, double min, double max) {
        if (orig == null) {
            return null;
        }
        if (orig.length() < 1) {
            return null;
        }
        int addorsubtract = 0;
        addorsubtract = getINTRANGE(1, 6);
        Double val = new Double(orig);
        // For "200" at 10 percent, range is 20.0, and subtracting 15 with min 190 gives 185,
        // clamped to 190. Text that is not a number makes new Double throw. Output uses
        // Double.toString, so the result reads like "190.0".
        double range = val * (double)percentage / 100.0;
        double alterval = getNUMERICRANGE(1.0, range);
        if (addorsubtract < 4) {
            if ((val -= alterval) < min && min != 0.0) {
                val = min;
            }
        } else {
            if ((val += alterval) > max && max != 0.0) {
                val = max;
            }
        }
        Double Val = new Double(val);
        return Val.toString();
    }

    /**
     * Long counterpart of getNumericVarience, with the same direction rule and the same
     * zero-means-unbounded limits.
     */
    public static String getLongVarience(String orig, int percentage, long min, long max) {
        if (orig == null) {
            return null;
        }
        if (orig.length() < 1) {
            return null;
        }
        int addorsubtract = 0;
        addorsubtract = getINTRANGE(1, 6);
        Long val = new Long(orig);
        // Integer division truncates, and any range under 1 is raised to 1. A value of 50 at 1
        // percent gives 50 / 100 = 0, hence 1; a negative value also ends at 1.
        long range = val * (long)percentage / 100L;
        if (range < 1L) {
            range = 1L;
        }
        long alterval = getNUMERICRANGE(1L, range);
        if (addorsubtract < 4) {
            if ((val -= alterval) < min && min != 0L) {
                val = min;
            }
        } else {
            if ((val += alterval) > max && max != 0L) {
                val = max;
            }
        }
        Long Val = new Long(val);
        return Val.toString();
    }

    /**
     * Returns the data of the first entry whose name matches the trimmed column ignoring case, or
     * null when none does. getSqlFunction passes space-padded names, which the trim undoes.
     */
    private static Object getMaskedVal(String column, Vector<columnData> maskvals) {
        column = column.trim();
        for (int x = 0; x < maskvals.size(); ++x) {
            columnData cd = maskvals.elementAt(x);
            if (cd.colname.compareToIgnoreCase(column) != 0) continue;
            return cd.data;
        }
        return null;
    }

    /**
     * Same lookup over original values, except that an absent column yields the trimmed name
     * itself rather than null, and getSqlFunction then substitutes that name as the value.
     */
    static Object getOrigVal(String column, Vector<columnData> origvals) {
        column = column.trim();
        for (int x = 0; x < origvals.size(); ++x) {
            columnData cd = origvals.elementAt(x);
            if (cd.colname.compareToIgnoreCase(column) != 0) continue;
            return cd.data;
        }
        return column;
    }

    /**
     * True when some entry names colname, ignoring case, and has use_masked_values "Y". Each
     * element of the raw Vector is cast to columnMap.
     */
    static boolean columnInMap(String colname, Vector maps) {
        String column = "";
        for (int z = 0; z < maps.size(); ++z) {
            columnMap map = (columnMap)maps.get(z);
            column = map.column;
            if (column.compareToIgnoreCase(colname) != 0 || map.use_masked_values.compareToIgnoreCase("Y") != 0) continue;
            return true;
        }
        return false;
    }

    /**
     * Spaces out parentheses, commas and operators, then wraps the whole text in spaces, so
     * getSqlFunction finds each column as a space-delimited word even at the very start or end.
     * "a>=b+1" becomes " a >= b + 1 ".
     */
    static String expandSpecialChars(String sql) {
        sql = replace(sql, "(", "( ");
        sql = replace(sql, ")", " )");
        sql = replace(sql, ",", " , ");
        // ">=", "<=" and "!=" are parked as placeholders so that padding "=", "<" and ">" does not split
        // them.
        sql = replace(sql, ">=", "~1~");
        sql = replace(sql, "<=", "~2~");
        sql = replace(sql, "!=", "~3~");
        sql = replace(sql, "=", " = ");
        sql = replace(sql, "+", " + ");
        sql = replace(sql, "/", " / ");
        sql = replace(sql, "-", " - ");
        sql = replace(sql, "*", " * ");
        sql = replace(sql, "<", " < ");
        sql = replace(sql, ">", " > ");
        // The placeholders are restored, each with spaces of its own, only after all
        // single-character padding is done.
        sql = replace(sql, "~3~", " != ");
        sql = replace(sql, "~1~", " >= ");
        sql = replace(sql, "~2~", " <= ");
        sql = String.valueOf(' ') + sql + " ";
        return sql;
    }

    /**
     * Evaluates an expression in the database. Each column of cols found in it is replaced by the
     * row's masked value or, failing that, its original value, and "select <expr> from <table>" is
     * run. The first column of the first row comes back as a string, or "" when no row is
     * returned; a null or empty expression returns null.
     */
    static String getSqlFunction(String tablename, String parm1, DBUtils db, coldata[] cols, Vector<columnData> maskvals, Vector<columnData> origvals, String dbms) {
        ResultSet results = null;
        String val = "";
        String sql = "select ";
        int pos = 0;
        if (parm1 == null) {
            return null;
        }
        if (parm1.length() < 1) {
            return null;
        }
        parm1 = randfunctions.expandSpecialChars(parm1);
        // The table is qualified with Datamasker.defaultschema, except for Oracle, where the
        // select runs against dual.
        tablename = String.valueOf(Datamasker.defaultschema) + "." + tablename;
        if (dbms.compareToIgnoreCase("oracle") == 0) {
            tablename = "dual";
        }
        for (int c = 0; c < cols.length; ++c) {
            coldata col = cols[c];
            String colname = col.colname;
            String coltype = col.typename;
            colname = String.valueOf(' ') + colname + " ";
            // Names are matched as " name " in the padded, lower-cased expression, so a column
            // "id" is not found inside "paid".
            pos = parm1.toLowerCase().indexOf(colname.toLowerCase());
            if (pos <= -1) continue;
            Object tempval = randfunctions.getMaskedVal(colname, maskvals);
            if (tempval == null) {
                tempval = randfunctions.getOrigVal(colname, origvals);
            }
            if (tempval == null) {
                return null;
            }
            // Single quotes are doubled for SQL literals. Numeric types, per
            // genfunctions.isnumeric, go in bare and others are quoted. The padded name is
            // replaced without spaces, so " salary * 2 " with numeric value 500 becomes "500* 2 ".
            tempval = randfunctions.replace(tempval.toString(), "'", "''");
            if (genfunctions.isnumeric(coltype)) {
                parm1 = randfunctions.replaceIgnoreCase(parm1, colname, tempval.toString());
                continue;
            }
            parm1 = randfunctions.replaceIgnoreCase(parm1, colname, "'" + tempval.toString() + "'");
        }
        sql = String.valueOf(sql) + parm1 + " from " + tablename;
        try {
            // The query runs on Datamasker.db.connection. Any SQLException reports the SQL and the
            // driver message and ends the process.
            Statement stmt = Datamasker.db.connection.createStatement();
            results = stmt.executeQuery(sql);
            if (results.next()) {
                val = results.getString(1);
            }
            stmt.close();
            results.close();
        }
        catch (SQLException e) {
            Datamasker.processErrors("Error executing SQLFUNCTION select SQL:" + sql);
            Datamasker.processOutputs("Error executing SQLFUNCTION select SQL:" + sql);
            Datamasker.processOutputs(e.getMessage());
            System.exit(1);
        }
        return val;
    }

    /**
     * When set, HASHDOB leaves dates earlier than this unchanged; null disables the check.
     */
    static Date earliestdate = null;
    /**
     * -1 marks the sequence as unseeded; the value is shared by every formatMask call in the
     * process.
     */
    static long lSequence = -1L;
}
