package com.torbetix.products.datamasker;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.UUID;
import oracle.sql.DATE;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import com.torbetix.products.datamasker.maskingfunction.Translate;
import org.apache.commons.validator.routines.checkdigit.CheckDigitException;
import org.apache.commons.validator.routines.checkdigit.IBANCheckDigit;
import java.math.BigDecimal;
import java.sql.Time;
import oracle.sql.TIMESTAMP;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.Charset;

public class randfunctions {

    /**
     * Each construction reloads the static earliestdate through setEarliest. The instance field
     * earliest already holds "1900-01-01" here, because Java runs field initialisers before the
     * constructor body, wherever they appear in the class.
     */
    public randfunctions() {
        setEarliest();
    }

    /**
     * One Random shared by most random helpers (getINTRANGE, the date randomisers, the SSN, zip,
     * email and TIN generators). It is not seeded, so results differ between runs. A few methods
     * create their own Random instead.
     */
    static Random generator = new Random();

    /**
     * Named counters (columnSequence objects) kept for the whole run. getSEQNUMBER creates and
     * advances them, and updateSeq, incrementSeq and getSequence find them by case-insensitive
     * name.
     */
    static Vector columnsequences = new Vector();
    String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    SimpleDateFormat db2df1 = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSSSSS");
    /**
     * yyyy-MM-dd pattern, used by setEarliest to parse the earliest date and by getFinnishID to
     * read the year of FINISH_DATE; DateTimeFormatter instances are immutable.
     */
    static DateTimeFormatter db2df2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Lower bound for the HASHDOB methods: birth dates before it are returned unchanged. It is set
     * by setEarliest, so it stays null, and the check is skipped, until a randfunctions instance
     * has been created.
     */
    static Date earliestdate;
    static fileFunctions filef = new fileFunctions();
    /**
     * Leading digits that mastercard, visaCard and amexCard put in front of their random digits
     * before the Luhn digit is added.
     */
    static Integer mastercardStartDigits = 51;
    static Integer visaStartDigits = 4;
    static Integer amexStartDigits = 37;
    static Integer dinersStartDigits = 54;
    static BaseConverterUtil baseConv = new BaseConverterUtil();
    /**
     * Offset added to the key in formatMask. -1 means not chosen yet: the first call then picks
     * 1..100, and every call afterwards adds 10.
     */
    static long lSequence = -1;
    static final Integer TURKISH_ID_PART_MIN = Integer.valueOf(100000000);
    /**
     * Current value for NIDECRD. 0 means not started, and NIDECRD then takes its start argument or
     * a ten-digit default.
     */
    static long BELGIAN_ID = 0;
    /**
     * Next nine-digit body for sequentialTurkishID; null until the first call copies the start
     * argument in.
     */
    private static Integer TURKISH_ID_SEQ = null;
    static final Integer TURKISH_ID_PART_MAX = 999999999;
    /**
     * Three-digit serial used by getFinnishID, 1..999. After 999 it returns to 1 and FINISH_DATE
     * moves on by one day.
     */
    static Integer FINISH_ID = 1;
    /**
     * Birth date encoded by getFinnishID. null means the next call sets it to its default first
     * date.
     */
    static Date FINISH_DATE = null;
    /**
     * Date range for getBelgianNationalID, used when both ends are non-null and no year range is
     * set. BELGIAN_START_DATE itself is moved forward one day each time a day's serials run out.
     */
    static Date BELGIAN_START_DATE = null;
    static Date BELGIAN_END_DATE = null;
    /**
     * Year range for getBelgianNationalID. When both years are set they take priority over the
     * date range.
     */
    static Integer BELGIAN_START_YEAR = null;
    static Integer BELGIAN_END_YEAR = null;
    /**
     * Year currently used by getBelgianNationalID; while it and BELGIAN_YYMMDD_SEQ are null, year
     * mode has not started.
     */
    private static Integer BELGIAN_YEAR = null;
    /**
     * Serial for getBelgianNationalID. null means restart on the next call at 1, or at 2 for
     * gender F.
     */
    private static Integer BELGIAN_ID_SEQ = null;
    /**
     * Numeric date part used in year mode: the start year with month and day 00, raised by one
     * each time the serials of the current value run out.
     */
    private static Integer BELGIAN_YYMMDD_SEQ = null;
    /**
     * Nine-digit counter for sequentialTurkishTaxID, null until the first call. It is volatile,
     * and the only method that changes it is synchronized.
     */
    private static volatile Long TURKISH_TAX_ID_SEQ = null;
    static final long TURKISH_TAX_ID_PART_MIN = 1111111111L;
    static final long TURKISH_TAX_ID_PART_MAX = 9999999999L;
    /**
     * Area codes rejected by isValidAreaCode; empty until the first call of that method fills it.
     */
    static ArrayList invalids = new ArrayList();

    //SPANISH IDS

    static String uniqueSpanishID(String mixed) {
        String ID = "";
        // The letter is computed from the full counter before any prefix swap. validNIE maps Y
        // back to 1 and Z to 2, so the NIE form passes the same check as the plain number.
        String checkLetter = randfunctions.getCheckLetter(randfunctions.SPANISH_ID % 23);
        String first = "X";
        String nie = "";

        if (mixed.compareToIgnoreCase("Y") == 0) {
            boolean isnie = true;
            //means we use mixed numbers and NIEs
            //numbers starting with 1 or 2 that are even become NIEs, the rest are regular
            String test = Integer.toString(randfunctions.SPANISH_ID).substring(0, 1);

            // Only leading digits 1 and 2 get a prefix letter here (Y and Z). Higher first digits
            // always stay plain numbers.
            if (Integer.parseInt(test) > 2) {
                isnie = false;
            }
            if (randfunctions.SPANISH_ID % 2 != 0) {
                isnie = false;
            }

            if (isnie) //means this is a nie
            {
                //note: indicator for X is 0, Y is 1, Z is 2
                if (test.equalsIgnoreCase("1")) {
                    first = "Y";
                } else {
                    first = "Z";
                }
                // The seven digits after the leading one; the leading digit is expressed by the
                // letter instead.
                nie = (Integer.toString(randfunctions.SPANISH_ID)).substring(1, 8);
                ID = first + nie + checkLetter;

            } else {
                ID = Integer.toString(randfunctions.SPANISH_ID) + checkLetter;
            }

        } else {
            ID = Integer.toString(randfunctions.SPANISH_ID) + checkLetter;
        }

        // Advances after use, so each call in a run gets a new number.
        randfunctions.SPANISH_ID++;
        return (ID);
    }

    /**
     * Checks the letter at index 8 against the first run of digits modulo 23. It expects the
     * nine-character uppercase form that ValidateSpanishID builds; for an NIE, validNIE has
     * already replaced the prefix letter with its digit. "12345678Z" passes, since 12345678 % 23 =
     * 14 and 14 maps to Z.
     */
    static boolean validDNI(String dni) {
        String dniDigits = randfunctions.getFirstDigits(dni);
        if (dniDigits.length() < 1) {
            return false;
        }

        Long digits;

        digits = Long.parseLong(dniDigits);
        digits = digits % 23;

        String checkLetter = getCheckLetter(digits.intValue());
        String letterToTest = dni.substring(8, 9);

        return checkLetter.equals(letterToTest);
    }

    /**
     * Normalises the value to uppercase without spaces, classifies it by pattern and checks the
     * letter for DNI and NIE. CIF-shaped values (a letter and eight digits) pass without any
     * check, and an unrecognised shape fails.
     */
    static boolean ValidateSpanishID(String str) {

        str = str.toUpperCase();
        str = randfunctions.replace(str, " ", "");

        boolean valid = false;

        String idtype = spainIdType(str);
        switch (idtype) {
            case "dni":
                valid = validDNI(str);
                break;
            case "nie":
                valid = validNIE(str);
                break;
            case "cif":
                valid = true;
                break;
        }
        return valid;

    }

    /**
     * X, Y and Z map to 0, 1 and 2 so the NIE can use the DNI letter check. "X1234567L" is checked
     * as "01234567L": 1234567 % 23 = 19, which maps to L. Any other first character is rejected.
     */
    static boolean validNIE(String nie) {
        char nie_prefix = nie.charAt(0);
        switch (nie_prefix) {
            case 'X':
                nie_prefix = '0';
                break;
            case 'Y':
                nie_prefix = '1';
                break;
            case 'Z':
                nie_prefix = '2';
                break;
            default:
                return false;
        }

        String toTest = nie_prefix + nie.substring(1, nie.length());
        return validDNI(toTest);
    }

    /**
     * Tests whole-string matches in the order DNI, CIF, NIE and returns "dni", "cif", "nie", or ""
     * when none matches. The patterns accept only A-Z letters, so the caller uppercases first.
     */
    static String spainIdType(String str) {

        String DNI_REGEX = "(\\d{8})([A-Z])";
        String CIF_REGEX = "([A-Z])(\\d{8})";
        String NIE_REGEX = "([A-Z])(\\d{7})([A-Z])";

        if (str.matches(DNI_REGEX)) {
            return "dni";
        } else if (str.matches(CIF_REGEX)) {
            return "cif";
        } else if (str.matches(NIE_REGEX)) {
            return "nie";
        } else {
            return "";
        }
    }

    /**
     * Collects the first run of ASCII digits, skipping any non-digits before it and stopping at
     * the first non-digit after it. "X12A3" gives "12"; null or a value without digits gives "".
     */
    static String getFirstDigits(String dni) {
        if (dni == null) {
            return "";  //handled by calling fx
        }
        String firstDigits = "";
        for (int x = 0; x < dni.length(); x++) {
            char c = dni.charAt(x);
            if (c > 47 && c < 58) {
                firstDigits += c;
            } else if (firstDigits.length() > 0) {
                return firstDigits;
            }
        }

        return firstDigits;

    }

    /**
     * Masks a valid nine-character DNI or NIE by encrypting its digits with vignereEncrypt and
     * computing a new check letter. null stays null, and any other length or an invalid ID is
     * returned unchanged. An NIE keeps its prefix letter and has its seven digits encrypted; the
     * letter's digit is put in front only to compute the check.
     */
    static String hashSpanishID(String orig) {
        boolean nie = false;
        String ID = "";
        String checkLetter = "";
        int check = 0;

        if (orig == null) {
            return null;
        }
        if (orig.length() != 9) {
            return orig;
        }
        if (!randfunctions.ValidateSpanishID(orig)) {
            return orig;
        }

        String first = orig.substring(0, 1);
        String last = orig.substring(1, 8);

        if (first.compareToIgnoreCase("X") == 0 || first.compareToIgnoreCase("Y") == 0 || first.compareToIgnoreCase("Z") == 0) {
            nie = true;
            last = vignereEncrypt(last, false);
            switch (first) {
                case "X":
                    ID = "0" + last;
                    break;
                case "Y":
                    ID = "1" + last;
                    break;
                case "Z":
                    ID = "2" + last;
                    break;
            }
        } else {
            ID = orig.substring(0, 8);
            ID = vignereEncrypt(ID, false);
        }
        try {
            // A value that does not parse as a number returns the original unmasked.
            check = Integer.parseInt(ID) % 23;
        } catch (NumberFormatException n) {
            return orig;
        }
        checkLetter = getCheckLetter(check);
        if (nie) {
            ID = first + last + checkLetter;
        } else {
            ID = ID + checkLetter;
        }

        return ID;

    }

    /**
     * Maps a mod-23 remainder 0..22 to its check letter, e.g. 0 → "T" and 14 → "Z". Any other
     * value gives "".
     */
    static String getCheckLetter(int check) {
        String checkLetter = "";

        switch (check) {
            case 0:
                checkLetter = "T";
                break;
            case 1:
                checkLetter = "R";
                break;
            case 2:
                checkLetter = "W";
                break;
            case 3:
                checkLetter = "A";
                break;
            case 4:
                checkLetter = "G";
                break;
            case 5:
                checkLetter = "M";
                break;
            case 6:
                checkLetter = "Y";
                break;
            case 7:
                checkLetter = "F";
                break;
            case 8:
                checkLetter = "P";
                break;
            case 9:
                checkLetter = "D";
                break;
            case 10:
                checkLetter = "X";
                break;
            case 11:
                checkLetter = "B";
                break;
            case 12:
                checkLetter = "N";
                break;
            case 13:
                checkLetter = "J";
                break;
            case 14:
                checkLetter = "Z";
                break;
            case 15:
                checkLetter = "S";
                break;
            case 16:
                checkLetter = "Q";
                break;
            case 17:
                checkLetter = "V";
                break;
            case 18:
                checkLetter = "H";
                break;
            case 19:
                checkLetter = "L";
                break;
            case 20:
                checkLetter = "C";
                break;
            case 21:
                checkLetter = "K";
                break;
            case 22:
                checkLetter = "E";
                break;
        }

        return checkLetter;
    }
    /**
     * Counter for uniqueSpanishID, starting at the smallest eight-digit number.
     */
    static Integer SPANISH_ID = 10000000;

    /**
     * Uses Datamasker.EARLIESTDATE when it is non-empty, otherwise the default, and parses it as
     * yyyy-MM-dd at local midnight into the static earliestdate. An unparsable date is reported
     * with a hint about the expected format, followed by FDMExit(1). The method is synchronized on
     * the instance, while earliestdate is static.
     */
    synchronized void setEarliest() {
        if (Datamasker.EARLIESTDATE.length() > 0) {
            //then earliest date has been passed in, assign to the instance variable
            earliest = Datamasker.EARLIESTDATE;
        }

        try {
            LocalDate localDate = LocalDate.parse(earliest, db2df2);
            earliestdate = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
        } catch (Exception e) {
            Datamasker.processErrors("Error parsing hashdob earliest date:" + earliest);
            Datamasker.processOutputs(e.getMessage());
            Datamasker.processOutputs("Error parsing hashdob earliest date:" + earliest);
            Datamasker.processOutputs("If setting HASHDOBEARLIESTDATE, the date should be in YYYY-MM-DD format");
            Datamasker.processOutputs("EARLIESTDATE set to " + Datamasker.EARLIESTDATE);

            Datamasker.FDMExit(1);
        }

    }
    //default earliest date used when none is passed in
    String earliest = "1900-01-01";

    //value of a VIN character for the check digit sum
    static private int transliterate(char c) {
        // The value is the character's position in the table modulo 10, so A→1, J→1, S→2 and Z→9.
        // I, O, Q, lowercase letters and other characters are missing from the table, so indexOf
        // gives -1 and they count as -1.
        return "0123456789.ABCDEFGH..JKLMN.P.R..STUVWXYZ".indexOf(c) % 10;
    }

    /**
     * Weighted sum over all 17 characters. The weights are read through map, so 'X' means 10, and
     * the ninth weight is 0, so the character in the check position does not matter. The sum
     * modulo 11 picks 0-9 or X. Only -1 values can make the sum negative, and that case returns
     * '~'.
     */
    static private char getCheckDigit(String vin) {
        String map = "0123456789X";
        String weights = "8765432X098765432";
        int sum = 0;
        for (int i = 0; i < 17; ++i) {
            sum += transliterate(vin.charAt(i)) * map.indexOf(weights.charAt(i));
        }

        if (sum < 0) {
            return '~';
        }

        return map.charAt(sum % 11);
    }

    /**
     * True when the ninth character equals the check digit computed over the whole VIN.
     */
    static private boolean validate(String vin) {
        return getCheckDigit(vin) == vin.charAt(8);
    }

    /**
     * Rotates one token: "Y" (the default) moves the first token to the end and "N" moves the last
     * token to the front, so "a b c" becomes "b c a" or "c a b". Any other flag gives an empty
     * string. null stays null and blank input is returned as it is.
     */
    static String MOVETOKEN(String line, String firsttolast, String delimitter) {
        String token = "";
        String movetoken = "";
        String newline = "";

        if (line == null) {
            return null;
        }
        if (line.trim().length() < 1) {
            return line;
        }

        if (firsttolast.length() < 1) {
            firsttolast = "Y";
        }
        if (delimitter.length() < 1) {
            delimitter = " ";
        }

        //get tokens
        StringTokenizer st = new StringTokenizer(line, delimitter);
        int tokencount = st.countTokens();
        int index = 0;

        //if going from the first token to the last
        if (firsttolast.compareToIgnoreCase("Y") == 0) {
            //get the first token from the original string
            while (st.hasMoreTokens()) {
                token = st.nextToken();
                if (index > 0) {
                    newline = newline + token + delimitter;
                } else {
                    movetoken = token;
                }
                index++;
            }
            newline = newline + movetoken;
        }

        //else last token to first token
        if (firsttolast.compareToIgnoreCase("N") == 0) {
            //get the last token from the original string
            while (st.hasMoreTokens()) {
                token = st.nextToken();
                if (index < tokencount - 1) {
                    if (index == tokencount - 2) {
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
     * Masks a 17-character VIN. The first eight characters are kept, the last eight are encrypted,
     * and the check digit in position nine is recomputed. Values of another length, and null, come
     * back as given (trimmed when non-null).
     */
    static String formatVin(String vin) {
        if (vin == null) {
            return vin;
        }
        vin = vin.trim();
        if (vin.length() != 17) {
            return vin;
        }
        String retvalue = vin;
        String left = vin.substring(0, 8);
        String right = vin.substring(9, 17);
        right = vignereEncrypt(right, false);
        // I, O and Q have no value in transliterate, so encryption results containing them are
        // changed to A, B and C before the check digit is computed.
        right = replace(right, "I", "A");
        right = replace(right, "O", "B");
        right = replace(right, "Q", "C");
        // '_' only fills the check position; its weight in getCheckDigit is zero, so it does not
        // affect the sum.
        vin = left + "_" + right;
        char checkdigit = getCheckDigit(vin);
        if (checkdigit == '~') {
            if (Datamasker.diags > 0) {
                Datamasker.processOutputs("Invalid VIN number to mask:" + retvalue + " value NOT masked");
            }
            // retvalue is the trimmed input, so a VIN whose masked form cannot get a check digit
            // is returned unmasked.
            return retvalue;
        } else {
            vin = left + checkdigit + right;
        }
        return vin;
    }

    /**
     * True only for a non-blank string made entirely of digits. Character.isDigit also accepts
     * non-ASCII digits; a sign, space or decimal point fails.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        if (str.trim().length() < 1) {
            return false;
        }
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shifts each ASCII letter and digit by the matching key character, with separate running
     * positions in the uppercase, lowercase and digit keys. Other characters pass through and use
     * up no key position. The keys come from Datamasker when set, so the same input and keys
     * always give the same output, and the length never changes.
     */
    static String vignereEncrypt(String text, boolean isnumeric) {

        //initialize all of the keys to defaults if no values were specified
        String upkey = Datamasker.UPPERCASEKEY.isEmpty() ? "VIGENERECIPHER" : Datamasker.UPPERCASEKEY;
        String lowkey = Datamasker.LOWERCASEKEY.isEmpty() ? "agridtoolspasskey" : Datamasker.LOWERCASEKEY;
        String numkey = Datamasker.NUMERICKEY.isEmpty() ? "789123456" : Datamasker.NUMERICKEY;

        String res = "";
        int u = 0, l = 0, n = 0;//keep track of the keys
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean processed = false;//flag variable for processes encryption

            if (c > 64 && c < 91) // uppercase chars
            {
                // Subtracting 130 removes two 'A' offsets, so 'A' with key 'V' gives (65 + 86 -
                // 130) % 26 + 65 = 86, which is 'V'. The result stays within A-Z as long as the
                // key characters are uppercase.
                res += (char) ((c + upkey.charAt(u) - 130) % 26 + 65);
                u++;
                u %= upkey.length();//go back if u exceeds length of upkey
                processed = true;
            }
            if (c > 96 && c < 123) // lowercase chars
            {
                // Same shift for lowercase; 194 is twice the code of 'a'.
                res += (char) ((c + lowkey.charAt(l) - 194) % 26 + 97);
                l++;
                l %= lowkey.length();
                processed = true;
            }
            // Digits use (c + key - 96) % 10, where 96 is twice the code of '0'. With the default
            // key, "12" becomes "80": 1 + 7 = 8 and 2 + 8 = 10 → 0.
            if (!processed && c > 47 && c < 58) // numeric chars
            {
                char chartoadd = (char) ((c + numkey.charAt(n) - 96) % 10 + 48);
                res += chartoadd;
                n++;
                n %= numkey.length();
                processed = true;
            }
            if (!processed)//unmatched char is just added
            {
                res += c;
            }
        }
        return res;
    }

    /**
     * Encrypts the whole value, then rebuilds its digits with a Luhn check digit and puts every
     * non-digit back at its old position. With fewer than two digits the encrypted value is
     * returned without a check digit.
     */
    static String formatLuhn(String val) {
        if (val == null) {
            return null;
        }

        val = vignereEncrypt(val, false);

        String strdigitsOnly = "";
        Vector<nondigits> nons = new Vector<>();

        for (int v = 0; v < val.length(); v++) {
            char c = val.charAt(v);
            if (c > 47 && c < 58) {
                strdigitsOnly = strdigitsOnly + c;
            } else {
                nondigits nd = new nondigits(v, c);
                nons.addElement(nd);
            }
        }
        if (strdigitsOnly.length() < 2) {
            return val;
        }

        // The digit count does not change: makeValidNumber keeps all but the last encrypted digit
        // and appends the check digit in its place.
        val = makeValidNumber(strdigitsOnly, strdigitsOnly.length());

        // Positions were recorded left to right against the original layout, so inserting in the
        // same order restores it, e.g. a '-' at index 4 in "1234-5678".
        for (int n = 0; n < nons.size(); n++) {
            nondigits nd = nons.elementAt(n);
            val = addCharatIndex(val, nd.pos, nd.token);
        }

        return val;
    }

    /**
     * Encrypts part of a value with vignereEncrypt. A positive first or last keeps that many
     * leading or trailing characters plain and encrypts the rest. When both are zero, startchars
     * and endchars choose leading and trailing parts to encrypt and leave the middle plain;
     * without those either, the whole value is encrypted. ("ABCDEF", 2, 1, …) keeps "AB" and "F"
     * and encrypts "CDE".
     */
    static String formatEncrypt(String val, int first, int last, boolean isnumeric, int startchars, int endchars) {

        if (val == null) {
            return null;
        }
        val = val.trim();

        String start = "";
        String startDigit = "";
        String middle = "";
        String end = "";
        String pattern = "";

        // A first or last count at or beyond the trimmed length returns the value unchanged.
        if (first >= val.length()) {
            return val;
        }
        if (last >= val.length()) {
            return val;
        }
        if (first > 0) {
            start = val.substring(0, first);
            val = val.substring(first, val.length());
        } else {
            // For numeric values without a first count, the first character is always kept plain
            // and counts toward startchars.
            if (isnumeric) {
                if (val.length() == 1) {
                    return val;
                }

                startDigit = val.substring(0, 1);
                startchars--;

                val = val.substring(1, val.length());
            }
        }

        if (last > 0) {
            // After first characters have been removed, last may exceed what is left; Math.max
            // keeps both indexes at zero or above.
            end = val.substring(Math.max(0, val.length() - last), val.length());
            val = val.substring(0, Math.max(0, val.length() - last));
        }

        // Only reached when no first or last count was given; it returns early if startchars or
        // endchars did any work.
        if (first < 1 && last < 1) {
            boolean processed = false;
            if (startchars > 0) {
                // A startchars larger than the value is cut down to the whole value.
                if (startchars > val.length()) {
                    startchars = val.length();
                }
                start = val.substring(0, startchars);
                // In case-insensitive mode each character's case is recorded as U, L or the
                // character itself, the text is lowercased and encrypted with the lowercase key,
                // and the case is restored afterwards. 'A' and 'a' at the same key position
                // therefore encrypt to the same letter, differing only in case.
                if (Datamasker.CASEINSENSITIVEFORMATENCRYPT) {
                    pattern = "";
                    for (int v = 0; v < start.length(); v++) {
                        char c = start.charAt(v);
                        int asciival = (int) c;
                        if (asciival > 64 && asciival < 91) {
                            pattern = pattern + "U";
                        } else if (asciival > 96 && asciival < 123) {
                            pattern = pattern + "L";
                        } else {
                            pattern = pattern + c;
                        }
                    }
                    start = start.toLowerCase();
                }

                start = vignereEncrypt(start, isnumeric);

                if (Datamasker.CASEINSENSITIVEFORMATENCRYPT) {
                    String newval = "";
                    // vignereEncrypt keeps the length, so the pattern and the encrypted text
                    // match. A mismatch is reported and followed by FDMExit(1).
                    if (start.length() == pattern.length()) {
                        for (int x = 0; x < pattern.length(); x++) {
                            String token = pattern.substring(x, x + 1);
                            String token2 = start.substring(x, x + 1);
                            if (token.equalsIgnoreCase("U")) {
                                //upper
                                token2 = token2.toUpperCase();
                            }
                            if (token.equalsIgnoreCase("L")) {
                                token2 = token2.toLowerCase();
                            }

                            newval = newval + token2;

                        }
                    } else {
                        Datamasker.processOutputs("error processing CASEINSENSITIVEFORMATENCRYPT");
                        Datamasker.processOutputs("Pattern:" + pattern);
                        Datamasker.processOutputs("Value:" + start);
                        Datamasker.processErrors("error processing CASEINSENSITIVEFORMATENCRYPT");
                        Datamasker.FDMExit(1);
                    }
                    start = newval;
                }
                // The characters after the encrypted start become the middle, and they are also
                // the input to the endchars step.
                middle = val.substring(startchars, val.length());
                val = middle;
                processed = true;
            }
            // endchars is applied to what is left after startchars, so the two encrypted parts
            // never overlap.
            if (endchars > 0) {
                if (endchars > val.length()) {
                    endchars = val.length();
                }
                end = val.substring(val.length() - endchars, val.length());

                if (Datamasker.CASEINSENSITIVEFORMATENCRYPT) {

                    pattern = "";
                    for (int v = 0; v < end.length(); v++) {
                        char c = end.charAt(v);
                        int asciival = (int) c;
                        if (asciival > 64 && asciival < 91) {
                            pattern = pattern + "U";
                        } else if (asciival > 96 && asciival < 123) {
                            pattern = pattern + "L";
                        } else {
                            pattern = pattern + c;
                        }
                    }

                    end = end.toLowerCase();

                }

                end = vignereEncrypt(end, isnumeric);

                if (Datamasker.CASEINSENSITIVEFORMATENCRYPT) {
                    String newval = "";
                    if (end.length() == pattern.length()) {
                        for (int x = 0; x < pattern.length(); x++) {
                            String token = pattern.substring(x, x + 1);

                            String token2 = end.substring(x, x + 1);
                            if (token.equalsIgnoreCase("U")) {
                                //upper
                                token2 = token2.toUpperCase();
                            }
                            if (token.equalsIgnoreCase("L")) {
                                token2 = token2.toLowerCase();
                            }

                            newval = newval + token2;

                        }
                    } else {
                        Datamasker.processOutputs("error processing CASEINSENSITIVEFORMATENCRYPT");
                        Datamasker.processOutputs("Pattern:" + pattern);
                        Datamasker.processOutputs("Value:" + end);
                        Datamasker.processErrors("error processing CASEINSENSITIVEFORMATENCRYPT");
                        Datamasker.FDMExit(1);
                    }
                    end = newval;
                }
                middle = val.substring(0, val.length() - endchars);
                processed = true;
            }

            if (processed) {
                // startDigit is non-empty only in the numeric case with no first count.
                return (startDigit + start + middle + end);
            }
        }

        // Whole-value path, reached when first or last was positive, or when neither startchars
        // nor endchars was set.
        if (Datamasker.CASEINSENSITIVEFORMATENCRYPT) {
            pattern = "";
            for (int v = 0; v < val.length(); v++) {
                char c = val.charAt(v);
                int asciival = (int) c;
                if (asciival > 64 && asciival < 91) {
                    pattern = pattern + "U";
                } else if (asciival > 96 && asciival < 123) {
                    pattern = pattern + "L";
                } else {
                    pattern = pattern + c;
                }
            }
            val = val.toLowerCase();

        }

        val = vignereEncrypt(val, isnumeric);

        if (Datamasker.CASEINSENSITIVEFORMATENCRYPT) {
            String newval = "";
            if (val.length() == pattern.length()) {
                for (int x = 0; x < pattern.length(); x++) {
                    String token = pattern.substring(x, x + 1);
                    String token2 = val.substring(x, x + 1);
                    if (token.equalsIgnoreCase("U")) {
                        //upper
                        token2 = token2.toUpperCase();
                    }
                    if (token.equalsIgnoreCase("L")) {
                        token2 = token2.toLowerCase();
                    }

                    newval = newval + token2;

                }
            } else {
                Datamasker.processOutputs("error processing CASEINSENSITIVEFORMATENCRYPT");
                Datamasker.processOutputs("Pattern:" + pattern);
                Datamasker.processOutputs("Value:" + val);
                Datamasker.processErrors("error processing CASEINSENSITIVEFORMATENCRYPT");
                Datamasker.FDMExit(1);
            }

            val = newval;
        }

        return (startDigit + start + val + end);
    }

    /**
     * Masks a value holding exactly nine digits. The first eight digits are encrypted, a new check
     * digit is appended, and separators go back to their places. Other digit counts return the
     * input unchanged, and null stays null.
     */
    static String hashACN(String num) {
        if (num == null) {
            return null;
        }

        String acn = "";
        acn = num.trim();

        String strdigitsOnly = "";
        Vector<nondigits> nons = new Vector<>();

        for (int v = 0; v < acn.length(); v++) {
            char c = acn.charAt(v);
            if (c > 47 && c < 58) {
                strdigitsOnly = strdigitsOnly + c;
            } else {
                nondigits nd = new nondigits(v, c);
                nons.addElement(nd);
            }
        }
        //if input isnt 9 digits then return unmod
        if (strdigitsOnly.length() != 9) {
            return num;
        }

        acn = vignereEncrypt(strdigitsOnly.substring(0, 8), false);

        acn = acn + getACNCheckDigit(acn);

        for (int n = 0; n < nons.size(); n++) {
            nondigits nd = nons.elementAt(n);
            acn = addCharatIndex(acn, nd.pos, nd.token);
        }

        return acn;

    }

    /**
     * Weights the first eight digits 8 down to 1 and returns 10 minus the sum modulo 10, with 10
     * written as 0. For 12345678 the sum is 8 + 14 + 18 + 20 + 20 + 18 + 14 + 8 = 120, so the
     * digit is "0". The input must start with eight digits.
     */
    static String getACNCheckDigit(String acn) {
        int checknum = 0;
        int temp = 0;
        String check = "";
        int multiplier = 8;

        for (int x = 0; x < 8; x++) {
            //for each of these digits
            temp = Integer.parseInt(acn.substring(x, x + 1));
            temp = temp * multiplier;
            multiplier--;
            checknum += temp;
        }

        checknum = 10 - (checknum % 10);
        if (checknum == 10) {
            checknum = 0;
        }
        check = Integer.toString(checknum);

        return check;
    }

    /**
     * Masks a value holding exactly 11 digits. The last nine are encrypted, two new leading check
     * digits are computed from them, and separators return to their places. Other digit counts
     * return the input unchanged.
     */
    static String hashABN(String num) {
        if (num == null) {
            return null;
        }

        String abn = "";
        abn = num.trim();

        String strdigitsOnly = "";
        Vector<nondigits> nons = new Vector<>();

        for (int v = 0; v < abn.length(); v++) {
            char c = abn.charAt(v);
            if (c > 47 && c < 58) {
                strdigitsOnly = strdigitsOnly + c;
            } else {
                nondigits nd = new nondigits(v, c);
                nons.addElement(nd);
            }
        }
        //if input isnt 11 digits then return unmod
        if (strdigitsOnly.length() != 11) {
            return num;
        }

        abn = vignereEncrypt(strdigitsOnly.substring(2, 11), false);

        //get the check digits and add them to the beginning of the string
        abn = getABNCheckDigits(abn) + abn;

        for (int n = 0; n < nons.size(); n++) {
            nondigits nd = nons.elementAt(n);
            abn = addCharatIndex(abn, nd.pos, nd.token);
        }

        return abn;
    }




	//=========================================================================================================================
	static String getABNCheckDigits(String abn)
	{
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
		// A result that equals the original day is moved by one (to 2 when it was 1), so the day
		// always changes.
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
	 * Same day mapping as the java.sql.Date version, starting from the Oracle DATE's dateValue().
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
		dateformat = randfunctions.replace(dateformat, "m", "M");
		dateformat = randfunctions.replace(dateformat, "D", "d");
		dateformat = randfunctions.replace(dateformat, "h", "H");

  		dateformat = randfunctions.replace(dateformat, ":MM", ":mm");
		dateformat = randfunctions.replace(dateformat, ":SS", ":ss");

		// This local formatter shadows the static db2df2 field. SimpleDateFormat is lenient by
		// default, so a day such as 31 in a 30-day month rolls into the next month instead of
		// failing.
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

		java.sql.Timestamp val = new java.sql.Timestamp(changed.getTime());
		return val;

	}

	//=========================================================================================================================
		static Timestamp HASHDOB(Timestamp olddate)
		{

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
			// The day times 3, modulo 30, is 1 or a multiple of 3 up to 27: day 7 shifts by 21,
			// day 15 by 15, and day 10 (30 % 30 = 0) by 1.
			if (days == 0)
				days++;

			calendar.add(Calendar.DAY_OF_MONTH, days);

			// If it is after current date, then subtract
			changed = calendar.getTime();
			if (changed.after(currentdate))
			{
					// The backward move starts again from the original date, so it has the same
					// size as the forward one.
					calendar.setTime(date);
					calendar.add(Calendar.DAY_OF_MONTH, -days);
					changed = calendar.getTime();
			}

			// If age changed, then subtract
			int newage = getAge(changed);
			// When the forward result changes the computed age, the backward shift from the
			// original date is used instead.
			if (newage != oldage)
			{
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

			return db2df2.format(changed);
}

////========================================================================================================================
	static String makeValidNumber(String card, int totaldigitsrequired)
	{
		Random generator = new Random();
		int numdigitsnochecksum = totaldigitsrequired - 1;

		// Make sure we have the right number of digits
	    card = randfunctions.replace(card, "-", "");			// Remove any separators

		if (card.length() > numdigitsnochecksum)
			card = card.substring( 0, numdigitsnochecksum);

		if (card.length() < numdigitsnochecksum)
			for(int count = card.length(); count < numdigitsnochecksum;count++)
				card = card + String.valueOf(generator.nextInt(9));			// Add at the end

		// Luhn checksum: double every second digit starting from the rightmost one
		String t = "";
		int x = 0;

		// Walks from the rightmost kept digit and doubles every other digit, starting with that
		// one, because the check digit will stand to its right. Products are appended as text and
		// then all their digits are summed, so a doubled 9 counts as 1 + 8 = 9.
		for (int i = numdigitsnochecksum-1; i >=0 ; i--)
		{
			Integer temp = new Integer(String.valueOf(card.charAt(i)));
			int c = temp.intValue();
			if(x%2 == 0) c = c * 2;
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

		// A sum ending in 0 needs check digit 0; otherwise the digit is 10 minus the last digit of
		// the sum, e.g. a sum of 67 gives 3.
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
						new Long(num);
					} catch (NumberFormatException ex1)
					{
						return orig;
					}

				num = getHash(num, 18);
				masked = masked + num;
			}

			masked = masked.substring(0,colsize-1);

			// Since 10 ≡ 1 (mod 9), appending 9 - r to a non-negative prefix with remainder r
			// gives remainder 0. For prefix 12, r = 3, the digit is 6, and 126 = 14·9. The digit
			// is 1..9, never 0.
			int lastdigit = 9 - new BigInteger(masked).remainder(BigInteger.valueOf(9)).intValue();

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

		// The seed must be an integer string. It becomes the shift count in getHash; a long shift
		// uses only the low six bits of the count, so the default 123 shifts by 59.
		Integer Seed = null;

		if (seed.length() > 0)
				Seed = new Integer(seed);

		// Make sure we have the right number of digits
		int len = orig.length();

		// The first two characters stay. The rest is hashed to its own length, taking the trailing
		// characters of the hash, and makeValidNumber restores the original length with a new Luhn
		// digit, removing any '-' the hash produced.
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

		// Only 13 to 16 plain digits are processed; diags only decides whether rejects are logged.
		if (!(orig.matches("[0-9]+")))
		{
			if (Datamasker.diags > 0)
				Datamasker.logInvalidData("Table " + table + " column " + column + ":Invalid data for HASHCARD4,  Data Ignored:" + orig);
			return orig;
		}

		// Make sure we have the right number of digits
		int len = orig.length();

		first = orig.substring(0, orig.length()-4);
		last = orig.substring(orig.length()-4, orig.length());

		int lastlen = last.length();
		// getHash(String,int) keeps the leading four characters of its hash. makeValidNumber then
		// drops the last of them to make room for the check digit, so normally three hashed digits
		// remain.
		last = getHash(last, lastlen);

		card = first + last;
		card = makeValidNumber(card, len);

		return card;

	}

        //======================================================================
	public static String getPattern(String szInput) {
            int iChar;
            char[] bRaw;
            byte[] bOut;
            String szOut;

            bRaw = szInput.toCharArray();
            bOut = new byte[szInput.length()];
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

		for (x=0; x < input.length(); x++) {
			part = input.charAt(x);
			newchar = part;
			asciival = part;
			if (asciival > 96 && asciival < 123) {
				newval = getHash(asciival % 26);
		        	newval = newval % 26;
		        	newval = 97 + newval ;
		        	// A result equal to the original character is moved by one position.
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
                byte[] bPattern; char[] bInput, bOut;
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

		// subfrom and subto are 1-based inclusive positions. Unless discard is "Y", the outer
		// parts are kept unmasked: "ABCDEF" with 2 and 4 masks "BCD" and returns "A" + masked +
		// "EF"; with discard "Y" only the masked "BCD" is returned. Non-numeric or reversed
		// positions are reported, followed by FDMExit(1).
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



		// The first call of the run picks a random offset from 1 to 100.
		if (lSequence < 0)
			lSequence =  getINTRANGE(1, 100);
    
		szInputPattern = getPattern(szInput);

		szSequenceTemp = new String();

		// The characters of szInput never feed the key; only their classes and positions affect
		// the output.
		biKeyOriginal = new BigInteger(szKey.getBytes());

            // Create a copy of the original encoded key.  We will need this copy for
            // later.
                biKey = new BigInteger("0");
		biKey = biKey.add(biKeyOriginal);

		biLimit = new BigInteger("26");

		bPattern = szInputPattern.getBytes();
		bInput = szInput.toCharArray();
		bOut = new char[szInput.length()];

		szSequenceTemp = String.valueOf(lSequence);
		biSequence = new BigInteger(szSequenceTemp);

		biKey = biKey.add(biSequence);

		for (iChar = 0; iChar < szInput.length(); iChar++) {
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
                // Takes the lowest digit of the key in the current base. A key of 53 at an
                // uppercase position gives 53 % 26 = 1 → 'B' and leaves (53 - 1) / 26 = 2; at a
                // following lowercase position that gives 'c' and leaves 0.
                biOffset = biKey.mod(biRange);
                biKey = biKey.subtract(biOffset);
                biKey = biKey.divide(biRange);
                bOut[iChar] = (char)(biOffset.intValue() + iStart);
                }

                // Replenish the key once it is used up
                if (biKey.compareTo(biLimit) == -1) {
                    biKey = biKey.add(biKeyOriginal);
    				biKey = biKey.add(biSequence);
                    biChar = new BigInteger(String.valueOf(Math.abs(iChar * iChar)));
                    biKey = biKey.add(biChar);
                }
         }

		szOut = new String(bOut);

		// Moves the shared offset on, so the next call uses a different key.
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

		// A shift above the alphabet length wraps by modulo. A shift exactly equal to the length
		// becomes length-1 rather than a rotation of 0.
		if (shift > transposelen)
		{
			shift = shift % transposelen;
		}
		if (shift == transposelen)				// Special case
		{
			shift = transposelen-1;
		}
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


    /**
     * Adds toAdd to a numeric string. Column types containing "int" use long arithmetic. Other
     * types use double and are formatted with '#' patterns as long as the original integer and
     * fraction parts; '#' drops trailing zeros, so "12.50" + "1" gives "13.5". A value that does
     * not parse is reported, followed by FDMExit(1); null or empty orig returns null.
     */
    public static String addNumber( String orig, String coltype, String toAdd ) {

        if( orig == null ) {
            return null;
        }

        if( orig.length() < 1 ) {
            return null;
        }

        int x;
        int pos = 0;
        String left = "";
        String right = "";
        String leftformat = "";
        String rightformat = "";

        orig = orig.trim();
        toAdd = toAdd.trim();

        if( coltype.toLowerCase().indexOf( "int" ) > -1 ) {
            Long origval = null;
            Long add = null;
            try {
                origval = new Long( orig );
            } catch( NumberFormatException ex2 ) {
                Datamasker.processErrors( Datamasker.formatMessage( "m0400-DbConvError", orig, "long" ) );
                Datamasker.processOutputs( Datamasker.formatMessage( "m0400-DbConvError", orig, "long" ) );
                Datamasker.processOutputs( "value to mask:" + orig );
                Datamasker.FDMExit( 1 );
            }
            try {
                add = new Long( toAdd );
            } catch( NumberFormatException ex2 ) {
                Datamasker.processErrors( Datamasker.formatMessage( "m0401-ParmConvError", toAdd, "long" ) );
                Datamasker.processOutputs( Datamasker.formatMessage( "m0401-ParmConvError", toAdd, "long" ) );
                Datamasker.processOutputs( "value to add:" + toAdd );
                Datamasker.FDMExit( 1 );
            }
            Long ret = new Long( origval.longValue() + add.longValue() );
            return ret.toString();
        } else {
            pos = orig.indexOf( "." );
            if( pos > -1 ) {
                left = orig.substring( 0, pos );
                right = orig.substring( pos + 1, orig.length() );
            } else {
                left = orig;
            }

            for( x = 0; x < left.length(); x++ ) {
                leftformat = leftformat + "#";
            }

            for( x = 0; x < right.length(); x++ ) {
                rightformat = rightformat + "#";
            }

            Double origval = null;
            Double add = null;
            try {
                origval = new Double( orig );
            } catch( NumberFormatException ex2 ) {
                Datamasker.processErrors( Datamasker.formatMessage( "m0400-DbConvError", orig, "number" ) );
                Datamasker.processOutputs( Datamasker.formatMessage( "m0400-DbConvError", orig, "number" ) );
                Datamasker.processOutputs( "value to mask:" + orig );
                Datamasker.FDMExit( 1 );
            }
            try {
                add = new Double( toAdd );
            } catch( NumberFormatException ex2 ) {
                Datamasker.processErrors( Datamasker.formatMessage( "m0401-ParmConvError", toAdd, "number" ) );
                Datamasker.processOutputs( Datamasker.formatMessage( "m0401-ParmConvError", toAdd, "number" ) );
                Datamasker.processOutputs( "value to add:" + toAdd );
                Datamasker.FDMExit( 1 );
            }
            Double ret = new Double( origval.doubleValue() + add.doubleValue() );
            String format = leftformat;
            if( rightformat.length() > 0 ) {
                format = format + "." + rightformat;
            }
            DecimalFormat df = new DecimalFormat( format );
            return df.format( ret );
        }

    }

    /**
     * Moves a number by a random amount of up to percentage percent of itself. A draw of 1..6
     * decides the direction (1 to 3 subtract, 4 to 6 add), so both are equally likely. For 200 and
     * 10 the amount is between 1.0 and 20.0. A non-zero min or max clamps the result, and 0 means
     * no bound on that side.
     */
    public static String getNumericVarience( String orig, int percentage, double min, double max ) {

        if( orig == null ) {
            return null;
        }

        if( orig.length() < 1 ) {
            return null;
        }

        int addorsubtract = 0;
        addorsubtract = getINTRANGE( 1, 6 );
        Double val = new Double( orig );
        double range = ( val * percentage ) / 100;
        double alterval = getNUMERICRANGE( 1.0, range );
        if( addorsubtract < 4 ) {
            val -= alterval;
            if( min != 0 ) {
                if( val < min ) {
                    val = min;
                }
            }
        } else {
            val += alterval;
            if( max != 0 ) {
                if( val > max ) {
                    val = max;
                }
            }
        }
        Double Val = new Double( val.doubleValue() );
        return Val.toString();
    }

    /**
     * Long version. The range is at least 1 and the amount is 1 plus a truncated random fraction
     * of range - 1, so 1000 at 5% moves by 1..49. Clamping works as in getNumericVarience. A
     * non-numeric orig throws NumberFormatException.
     */
    public static String getLongVarience( String orig, int percentage, long min, long max ) {

        if( orig == null ) {
            return null;
        }

        if( orig.length() < 1 ) {
            return null;
        }

        int addorsubtract = 0;
        addorsubtract = getINTRANGE( 1, 6 );
        Long val = new Long( orig );
        long range = ( val * percentage ) / 100;
        if( range < 1 ) {
            range = 1;
        }
        long alterval = getNUMERICRANGE( 1L, range );
        if( addorsubtract < 4 ) {
            val -= alterval;
            if( min != 0 ) {
                if( val < min ) {
                    val = min;
                }
            }
        } else {
            val += alterval;
            if( max != 0 ) {
                if( val > max ) {
                    val = max;
                }
            }
        }
        Long Val = new Long( val.longValue() );
        return Val.toString();
    }

    /**
     * Finds a column's masked value by trimmed, case-insensitive name; null when the column is not
     * in the list.
     */
    private static Object getMaskedVal( String column, Vector<columnData> maskvals ) {
        column = column.trim();
        for( int x = 0; x < maskvals.size(); x++ ) {
            columnData cd = ( columnData ) maskvals.elementAt( x );
            if( cd.colname.compareToIgnoreCase( column ) == 0 ) {
                return cd.data;
            }
        }
        return null;
    }

    /**
     * Same lookup over the original values, but an unknown column returns its own trimmed name
     * instead of null.
     */
    static Object getOrigVal( String column, Vector<columnData> origvals ) {
        column = column.trim();
        for( int x = 0; x < origvals.size(); x++ ) {
            columnData cd = ( columnData ) origvals.elementAt( x );
            if( cd.colname.compareToIgnoreCase( column ) == 0 ) {
                return cd.data;
            }
        }
        return column;
    }

    /**
     * Surrounds brackets, commas and arithmetic or comparison operators with spaces, so every
     * column name in an expression becomes a space-delimited token that getSqlFunction can find.
     * "a>=b" becomes "a >= b".
     */
    static String expandSpecialChars( String sql ) {
        sql = replace( sql, "(", "( " );
        sql = replace( sql, ")", " )" );
        sql = replace( sql, ",", " , " );
        // >=, <= and != are parked as placeholders so the "=", "<" and ">" passes below do not split
        // them. They are restored, padded, at the end.
        sql = replace( sql, ">=", "~1~" );
        sql = replace( sql, "<=", "~2~" );
        sql = replace( sql, "!=", "~3~" );
        sql = replace( sql, "=", " = " );
        sql = replace( sql, "+", " + " );
        sql = replace( sql, "/", " / " );
        sql = replace( sql, "-", " - " );
        sql = replace( sql, "*", " * " );
        sql = replace( sql, "<", " < " );
        sql = replace( sql, ">", " > " );
        sql = replace( sql, "~3~", " != " );
        sql = replace( sql, "~1~", " >= " );
        sql = replace( sql, "~2~", " <= " );
        return sql;
    }

    /**
     * Applies expandSpecialChars only outside single-quoted literals, which are copied as they
     * are, and adds a space at each end so a name at the start or end is delimited too. "x+'a+b'"
     * becomes " x + 'a+b' ".
     */
    static String expandUnquotedSpecialChars( String sql ) {
        String newString = "";
        Pattern p = Pattern.compile( "'([^']*)'" );
        Matcher m = p.matcher( sql );
        int pos = 0;
        while( m.find() ) {
            if( m.start() >= pos ) {
                newString += expandSpecialChars( sql.substring( pos, ( m.start() ) ) ) + m.group();
                pos = m.end();
            }
        }
        newString += expandSpecialChars( sql.substring( pos ) );
        return " " + newString + " ";
    }

    /**
     * Evaluates parm1 as a SELECT expression in the database after replacing column names with the
     * current row's values, and returns the first column of the first row, or "" when no row comes
     * back. Masked values take priority over original ones. The FROM target is
     * defaultschema.tablename, or dual for Oracle. null or empty parm1 returns null.
     */
    static String getSqlFunction( String tablename, String parm1, DBUtils db, coldata[] cols, Vector<columnData> maskvals, Vector<columnData> origvals, String dbms ) {
        ResultSet results = null;
        String val = "";
        String sql = "select ";
        int pos = 0;
        if( parm1 == null ) {
            return null;
        }

        if( parm1.length() < 1 ) {
            return null;
        }
        parm1 = expandUnquotedSpecialChars( parm1 );
        tablename = Datamasker.defaultschema + "." + tablename;
        if( dbms.compareToIgnoreCase( "oracle" ) == 0 ) {
            tablename = "dual";
        }
        for( int c = 0; c < cols.length; c++ ) {
            coldata col = ( coldata ) cols[ c ];
            String colname = col.colname;
            String coltype = col.typename;

            // Names are matched with one space on each side, and the replacement consumes those
            // spaces: " salary * 1.1 " with salary 5000 becomes "5000* 1.1 ".
            colname = " " + colname + " ";
            pos = parm1.toLowerCase().indexOf( colname.toLowerCase() );

            if( pos > -1 ) {
                Object tempval = getMaskedVal( colname, maskvals );

                if( tempval == null ) {
                    tempval = getOrigVal( colname, origvals );
                }

                if( tempval == null ) {
                    return null;
                }

                // Quotes inside values are doubled, and values of non-numeric column types are
                // wrapped in quotes, so text becomes an SQL string literal.
                tempval = replace( tempval.toString(), "'", "''" );
                if( genfunctions.isnumeric( coltype ) ) {
                    parm1 = replaceIgnoreCase( parm1, colname, tempval.toString() );
                } else {
                    parm1 = replaceIgnoreCase( parm1, colname, "'" + tempval.toString() + "'" );
                }
            }
        }
        sql = sql + parm1 + " from " + tablename;
        // An SQLException reports the SQL text and is followed by FDMExit(1).
        try {
            Statement stmt = Datamasker.db.connection.createStatement();
            results = stmt.executeQuery( sql );
            if( results.next() ) {
                val = results.getString( 1 );
            }
            stmt.close();
            results.close();
        } catch( SQLException e ) {
            Datamasker.processErrors( "Error executing SQLFUNCTION select SQL:" + sql );
            Datamasker.processOutputs( "Error executing SQLFUNCTION select SQL:" + sql );
            Datamasker.processOutputs( e.getMessage() );
            Datamasker.FDMExit( 1 );
        }
        return val;
    }

    /**
     * Joins four strings; any null argument gives null.
     */
    public static String concat( final String val1, final String val2, String val3, String val4 ) {
        if( val1 == null ) {
            return null;
        }
        if( val2 == null ) {
            return null;
        }
        if( val3 == null ) {
            return null;
        }
        if( val4 == null ) {
            return null;
        }

        return val1 + val2 + val3 + val4;
    }

    /**
     * Returns the entry at a 1-based index of a seed list; an index beyond the list size wraps to
     * 1. A null or empty list is reported, followed by FDMExit(1).
     */
    public static String getSeedValue( HashMap<Integer, String> values, int index, final String colname, final String keepnulls ) {
        if( values == null ) {
            Datamasker.processErrors( Datamasker.formatMessage( "m0258b-SeedlistEmpty", colname ) );
            Datamasker.processOutputs( Datamasker.formatMessage( "m0258b-SeedlistEmpty", colname ) );
            Datamasker.FDMExit( 1 );
        }

        if( values.size() < 1 ) {
            Datamasker.processErrors( Datamasker.formatMessage( "m0258b-SeedlistEmpty", colname ) );
            Datamasker.processOutputs( Datamasker.formatMessage( "m0258b-SeedlistEmpty", colname ) );
            Datamasker.FDMExit( 1 );
        }

        if( index > values.size() ) {
            index = 1;
        }

        return ( String ) values.get( index );

    }

    /**
     * Parses a trimmed integer. null, empty or bad input gives defValue, and any result below
     * defValue is raised to it: ("0", 1) gives 1 and (" 7 ", 1) gives 7.
     */
    private static int strToInt( String intStr, int defValue ) {
        int intVal = defValue;
        if( intStr == null || intStr.isEmpty() ) {
            return intVal;
        }
        try {
            intVal = Integer.parseInt( intStr.trim() );
        } catch( NumberFormatException e ) {
            intVal = defValue;
        }
        if( intVal < defValue ) {
            intVal = defValue;
        }
        return intVal;
    }

    /**
     * Turns a match-parameter string into java.util.regex flags: i is case-insensitive
     * (Unicode-aware), m multiline, n lets dot match newlines, x allows comments. Other letters
     * are ignored, and "" gives 0.
     */
    private static int getPatternFlags( String matchPatternStr ) {
        int flags = 0;

        final int len = matchPatternStr.length();
        int idx;

        for( idx = 0; idx < len; idx++ ) {

            switch( matchPatternStr.charAt( idx ) ) {

            case 'i':
                flags |= ( Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
                break;

            case 'm':
                flags |= Pattern.MULTILINE;
                break;

            case 'n':
                flags |= Pattern.DOTALL;
                break;

            case 'x':
                flags |= Pattern.COMMENTS;
                break;

            default:
                break;
            }
        }

        return flags;
    }

    /**
     * Splits on a literal delimiter, not a regex, and keeps empty fields, including trailing ones:
     * "a\t\tb\t" gives "a", "", "b", "". The first loop only counts delimiters so the array can be
     * sized.
     */
    static String[] splitString( String line, final String delim ) {
        String s = line;
        int i = 0;

        // count the delimiters first to size the result
        while( s.contains( delim ) ) {
            s = s.substring( s.indexOf( delim ) + delim.length() );
            i++;
        }

        String token = null;
        String remainder = null;
        final String[] tokens = new String[ i + 1 ];

        for( int j = 0; j < i; j++ ) {
            token = line.substring( 0, line.indexOf( delim ) );
            tokens[ j ] = token;

            remainder = line.substring( line.indexOf( delim ) + delim.length() );
            line = remainder;
        }

        tokens[ i ] = line;

        return tokens;
    }

    /**
     * Adds days to every date that patternStr finds in sourceStr, leaving the text around the
     * dates untouched. When dateformat names a .txt file, its tab-separated contents are read as a
     * list of formats to try in turn.
     */
    public static String regexpincrement( String sourceStr, String patternStr, String days, String dateformat, String[] dates ) {
        if( dateformat.toLowerCase().indexOf( ".txt" ) > 0 ) {
            File F = new File( dateformat );
            if( !F.exists() ) {
                Datamasker.processErrors( "File:" + dateformat + " does not exist for REGEXPINCREMENT" );
                Datamasker.processOutputs( "File:" + dateformat + " does not exist for REGEXPINCREMENT" );
                Datamasker.FDMExit( 1 );
            }
            String formatdata = "";
            try {
                formatdata = fileFunctions.readFileAsString( dateformat );
            } catch( IOException e ) {
                Datamasker.processErrors( "Error processing fiile:" + dateformat );
                Datamasker.processOutputs( "Error processing fiile:" + dateformat );
                Datamasker.processOutputs( e.getMessage() );
                Datamasker.FDMExit( 1 );
            }
            formatdata = formatdata.trim();
            String[] formats = splitString( formatdata, "\t" );
            // Recurses with the list; the empty dateformat together with a non-empty dates array
            // sends every match to the list version of ADDDAYS.
            return regexpincrement( sourceStr, patternStr, days, "", formats );
        } else {
            if( dates == null ) {
                dates = new String[ 0 ];
            }
            String token = "";
            String newdate = "";
            StringBuilder newString = new StringBuilder();
            int last = 0;
            Pattern pattern = null;
            Matcher matcher = null;
            if( ( sourceStr == null ) || sourceStr.isEmpty() ) {
                return sourceStr;
            }

            try {
                pattern = Pattern.compile( patternStr );
            } catch( PatternSyntaxException e ) {
                Datamasker.processErrors( e.getMessage() );
                Datamasker.processOutputs( "Error processing regular expression" );
                Datamasker.processOutputs( e.getMessage() );
                Datamasker.FDMExit( 1 );
            }
            matcher = pattern.matcher( sourceStr );

            while( matcher.find() ) {
                newdate = "";
                int matchStartIndex = matcher.start();
                int matchEndIndex = matcher.end();
                if( Datamasker.diags > 3 ) {
                    Datamasker.processOutputs( "Match between indices " + matchStartIndex + " and " + matchEndIndex );
                }

                // The token is taken from sourceStr and its new date put in its own place in
                // newString, so each match is located in the unchanged original.
                token = sourceStr.substring( matchStartIndex, matchEndIndex );
                if( dates.length > 0 ) {
                    // The list version returns the token unchanged when no format fits. The
                    // single-format version returns badDateString on a length mismatch when it is
                    // set, and otherwise calls FDMExit(1).
                    newdate = ADDDAYS( dates, token, days, "", "" );
                } else {
                    newdate = ADDDAYS( dateformat, token, days, "", "" );
                }

                newString.append( sourceStr, last, matchStartIndex ).append( newdate );
                last = matchEndIndex;

            }

            return newString.append( sourceStr.substring( last ) ).toString();
        }

    }

    /**
     * Replaces regex matches found from 1-based position posStr. Occurrence 0 (the default)
     * replaces them all through Matcher.replaceAll, where $n refers to groups. A positive
     * occurrence replaces only that match, and there each literal \1 in replaceStr stands for the
     * whole match. "abcabc" with "b", "X", 3 and 0 gives "abcaXc".
     */
    public static String regexpReplace( String sourceStr, String patternStr, String replaceStr, String posStr, final String occStr ) {

        if( ( sourceStr == null ) || sourceStr.isEmpty() ) {
            return sourceStr;
        }

        // A patternStr naming a .txt file holds one rule per non-blank line: pattern, replacement,
        // and optional position and occurrence, separated by tabs. Rules apply in file order, each
        // to the previous result. A missing file or a line with fewer than two fields ends the
        // process with System.exit.
        if( patternStr.toLowerCase().indexOf( ".txt" ) > 0 ) {
            File F = new File( patternStr );
            if( !F.exists() ) {
                Datamasker.processErrors( "File:" + patternStr + " does not exist for REGEXPREPLACE" );
                Datamasker.processOutputs( "File:" + patternStr + " does not exist for REGEXPREPLACE" );
                System.exit( 1 );
            }
            ArrayList<String> lines = fileFunctions.readfile( F );
            int x = 0;
            for( x = 0; x < lines.size(); x++ ) {
                String line = ( String ) lines.get( x );
                line = line.trim();
                if( line.length() >= 1 ) {
                    String formats[] = splitString( line, "\t" );
                    if( formats.length < 2 ) {
                        Datamasker.processErrors( "Input file for REGEXPREPLACE incorrect" );
                        Datamasker.processErrors( "There should be 2 to 4 values seperated by tabs" );
                        Datamasker.processOutputs( "Input file for REGEXPREPLACE incorrect" );
                        Datamasker.processOutputs( "There should be 2 to 4 values seperated by tabs" );
                        System.exit( 1 );
                    }

                    String posString = "";
                    String occString = "";

                    if( formats.length > 2 ) {
                        posString = formats[ 2 ];
                    }

                    if( formats.length > 3 ) {
                        occString = formats[ 3 ];
                    }
                    sourceStr = regexpReplace( sourceStr, formats[ 0 ], formats[ 1 ], posString, occString );
                }
            }

            return sourceStr;

        }

        if( replaceStr == null ) {
            replaceStr = "";
        }

        int sourceStrLen = sourceStr.length();
        // Positions below 1 and unparsable values become 1; occurrences below 0 become 0.
        int position = strToInt( posStr, 1 );
        int occurrence = strToInt( occStr, 0 );

        if( Datamasker.diags > 3 ) {
            Datamasker.processOutputs( "REGEXP_REPLACE(\"" + sourceStr + "\"," + patternStr + "," + replaceStr + "," + position + "," + occurrence + ")" );
        }

        // A start position past the end leaves the value unchanged.
        if( position > sourceStrLen ) {
            return sourceStr;
        }

        Pattern pattern = Pattern.compile( patternStr );
        Matcher matcher = pattern.matcher( sourceStr.substring( position - 1 ) );
        String maskedStr = sourceStr;

        if( occurrence != 0 ) {
            int occCount = 0;
            while( matcher.find() )
            {
                if( ( ++occCount ) == occurrence ) {
                    int matchStartIndex = matcher.start() + position - 1;
                    int matchEndIndex = matcher.end() + position - 1;
                    if( Datamasker.diags > 3 ) {
                        Datamasker.processOutputs( "Match between indices " + matchStartIndex + " and " + matchEndIndex );
                    }
                    String matchedStr = matcher.group();
                    String actualReplaceStr = replaceStr.replaceAll( "\\\\1", Matcher.quoteReplacement( matchedStr ) );
                    StringBuilder maskedStrb = new StringBuilder();
                    if( matchStartIndex > 0 ) {
                        maskedStrb.append( sourceStr.substring( 0, matchStartIndex ) );
                    }
                    maskedStrb.append( actualReplaceStr );
                    maskedStrb.append( sourceStr.substring( matchEndIndex ) );
                    maskedStr = maskedStrb.toString();
                    if( Datamasker.diags > 3 ) {
                        Datamasker.processOutputs( "Replaced occurrence " + occCount + " : " + maskedStr );
                    }

                    break;
                }
            }
        } else {
            // Text before the start position is kept unchanged in front of the replaced rest.
            maskedStr = sourceStr.substring( 0, position - 1 ) + matcher.replaceAll( replaceStr );
            if( Datamasker.diags > 3 ) {
                Datamasker.processOutputs( "Replaced all occurrences: " + maskedStr );
            }
        }
        return maskedStr;
    }

    /**
     * Returns the occurrence-th match (default 1) found from 1-based position posStr, using the
     * flags in matchParamStr. Without such a match the whole source is returned, not an empty
     * string. "a1b22c333" with "\d+" and occurrence 2 gives "22".
     */
    public static String regexpSubstr( String sourceStr, String patternStr, String posStr, final String occStr, final String matchParamStr ) {

        if( ( sourceStr == null ) || sourceStr.isEmpty() ) {
            return sourceStr;
        }

        // In file mode each line holds pattern, position and optional occurrence and flags. Each
        // rule works on the previous rule's result, so later rules extract from what earlier ones
        // returned.
        if( patternStr.toLowerCase().indexOf( ".txt" ) > 0 ) {
            File F = new File( patternStr );
            if( !F.exists() ) {
                Datamasker.processErrors( "File:" + patternStr + " does not exist for REGEXPSUBSTR" );
                Datamasker.processOutputs( "File:" + patternStr + " does not exist for REGEXPSUBSTR" );
                System.exit( 1 );
            }
            ArrayList<String> lines = fileFunctions.readfile( F );
            int x = 0;
            for( x = 0; x < lines.size(); x++ ) {
                String line = ( String ) lines.get( x );
                line = line.trim();
                if( line.length() >= 1 ) {
                    String formats[] = splitString( line, "\t" );
                    if( formats.length < 2 ) {
                        Datamasker.processErrors( "Input file for REGEXPSUBSTR incorrect" );
                        Datamasker.processErrors( "There should be 2 to 4 values seperated by tabs" );
                        Datamasker.processOutputs( "Input file for REGEXPSUBSTR incorrect" );
                        Datamasker.processOutputs( "There should be 2 to 4 values seperated by tabs" );
                        System.exit( 1 );
                    }

                    String posString = formats[ 1 ];
                    String occString = "";
                    String paramString = "";

                    if( formats.length > 2 ) {
                        occString = formats[ 2 ];
                    }

                    if( formats.length > 3 ) {
                        paramString = formats[ 3 ];
                    }
                    sourceStr = regexpSubstr( sourceStr, formats[ 0 ], posString, occString, paramString );
                }
            }

            return sourceStr;
        }

        int sourceStrLen = sourceStr.length();
        int position = strToInt( posStr, 1 );
        int occurrence = strToInt( occStr, 1 );

        if( Datamasker.diags > 3 ) {
            Datamasker.processOutputs( "REGEXP_SUBSTR(\"" + sourceStr + "\"," + patternStr + "," + position + "," + occurrence + "," + matchParamStr + ")" );
        }

        if( position > sourceStrLen ) {
            return sourceStr;
        }

        int flags = getPatternFlags( matchParamStr );
        Pattern pattern = ( flags == 0 ) ? Pattern.compile( patternStr ) : Pattern.compile( patternStr, flags );
        Matcher matcher = pattern.matcher( sourceStr.substring( position - 1 ) );
        String maskedStr = sourceStr;

        int occCount = 0;
        while( matcher.find() )
        {
            if( ( ++occCount ) == occurrence ) {
                maskedStr = matcher.group();
                if( Datamasker.diags > 3 ) {
                    Datamasker.processOutputs( "Matched occurrence " + occCount + " : " + maskedStr );
                }

                break;
            }
        }

        return maskedStr;
    }

    /**
     * 1-based substring. A positive start counts from the left, a negative one from the right, and
     * 0 or an unparsable start means the beginning. A missing, zero, negative or bad length
     * returns the rest. ("abcdef", "2", "3") gives "bcd" and ("abcdef", "-2", "") gives "ef"; a
     * start beyond either end returns the whole string.
     */
    public static String substr( String sourceStr, String startPosStr, final String lengthStr ) {
        if( ( sourceStr == null ) || sourceStr.isEmpty() ) {
            return sourceStr;
        }

        final int sourceStrLen = sourceStr.length();
        int startPos = 0;
        int substrLen;

        if( startPosStr == null || startPosStr.isEmpty() ) {
            ;
        } else {
            try {
                startPos = Integer.parseInt( startPosStr.trim() );
            } catch( NumberFormatException e ) {
            }
        }

        if( startPos > 0 ) {
            if( startPos > sourceStrLen ) {
                return sourceStr;
            }
            startPos--;
        } else if( startPos < 0 ) {
            startPos = sourceStrLen + startPos;
            if( startPos < 0 ) {
                return sourceStr;
            }
        }

        if( lengthStr == null || lengthStr.isEmpty() ) {
            String maskedStr = sourceStr.substring( startPos );
            if( Datamasker.diags > 3 ) {
                Datamasker.processOutputs( "SUBSTR(\"" + sourceStr + "\", " + startPosStr + ", " + ")" );
                Datamasker.processOutputs( "Matched : " + maskedStr );
            }
            return maskedStr;
        }

        if( ( substrLen = strToInt( lengthStr, 0 ) ) == 0 ) {
            String maskedStr = sourceStr.substring( startPos );
            if( Datamasker.diags > 3 ) {
                Datamasker.processOutputs( "SUBSTR(\"" + sourceStr + "\", " + startPosStr + ", " + ")" );
                Datamasker.processOutputs( "Matched : " + maskedStr );
            }
            return maskedStr;
        }

        final int lastIndex = startPos + substrLen;
        // A length that reaches the end behaves like no length.
        if( lastIndex >= sourceStrLen ) {
            String maskedStr = sourceStr.substring( startPos );
            if( Datamasker.diags > 3 ) {
                Datamasker.processOutputs( "SUBSTR(\"" + sourceStr + "\", " + startPosStr + ", " + ")" );
                Datamasker.processOutputs( "Matched : " + maskedStr );
            }
            return maskedStr;
        }

        String maskedStr = sourceStr.substring( startPos, lastIndex );
        if( Datamasker.diags > 3 ) {
            Datamasker.processOutputs( "SUBSTR(\"" + sourceStr + "\", " + startPosStr + ", " + substrLen + ")" );
            Datamasker.processOutputs( "Matched : " + maskedStr );
        }
        return maskedStr;
    }

    /**
     * Case-insensitive test for a named counter in columnsequences.
     */
    private static boolean sequenceexists( String seqname ) {
        for( int x = 0; x < columnsequences.size(); x++ ) {
            columnSequence temp = ( columnSequence ) columnsequences.elementAt( x );
            if( temp.colname.compareToIgnoreCase( seqname ) == 0 ) {
                return true;
            }
        }
        return false;
    }

	
	
	
	
	
	/**
	 * Sets the named counter's next value; an unknown name is ignored.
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

	/**
	 * Adds one to the named counter; an unknown name is ignored.
	 */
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
	 * Returns the counter object itself, so changes made through it are seen by every later
	 * lookup; null when the name is unknown.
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
	
		
	
	/**
	 * Weights the first eight digits 9 down to 2 and returns the sum modulo 11 as text, which may
	 * be "10". A seven-character value gets a leading 0; null or shorter values give "". For
	 * 12345678 the sum is 156 and the result "2".
	 */
	static String getBSNDigit(String num)
	{
		int num1 = 0;
		String digit = "";
		if (num == null) return digit;
		num = num.trim();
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
		
		   int d = test % 11;
		    		   		   
		   if (d == 0) return "0";
		   else 
		   return Integer.toString(d);		
	}
	
	
	/**
	 * Masks a value of 8 or 9 characters after padding and cutting. It is left-padded to padTo
	 * with padDigit and cut to its last nine characters, and any other length is returned. The
	 * first digit is kept, the middle digits are encrypted and a new last digit comes from
	 * getBSNDigit: nine characters encrypt seven digits, eight encrypt six.
	 */
	static String hashBSN(String num, String padTo, String padDigit)
	{
		 int newval = 0;
	
		 if (num == null) return null;
		 num = num.trim();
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
		 
		 if(num.length() > 9)
		 {
			 num = num.substring(num.length()-9, num.length());
		 }
		 
		 
		 if((num.length() < 8) || (num.length() > 9)) return num;		
		 
		 
		 firstdigit = num.substring(0,1);
		 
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
		
		   // A remainder of 10 does not fit in one digit, so the last encrypted digit is raised by
		   // one and the check digit is computed again.
		   if(digit.equalsIgnoreCase("10"))
		   {
			 newval  = Integer.parseInt(num.substring(num.length()-1, num.length()));
			 newval++;
			 num = num.substring(0, num.length() -1) + Integer.toString(newval);
			 digit = getBSNDigit(firstdigit + num);
		   }
		
		// With first digit 1 and encrypted "2345678" the sum is 156 and 156 % 11 = 2, giving
		// "123456782"; isValidBSN accepts it, since 156 - 2 = 154 = 14·11.
		return firstdigit + num + digit;
	}
	
	/**
	 * Number of trailing characters that hashIBAN treats as the account part for a two-letter
	 * country code, compared case-insensitively. null, a code of the wrong length or an unlisted
	 * code gives 0, and hashIBAN then rejects the value.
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
	
	
	/**
	 * Two-digit mod-97 check of a numeric string: remainder 0 becomes 97 and single digits get a
	 * leading 0, so 123456789 % 97 = 39 gives "39". Blank, non-numeric input, or input too long
	 * for a long gives "".
	 */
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
		
		cds = num % 97;
		if (cds == 0) cds = 97;
		if (cds < 10) checkdigits = "0" + Long.toString(cds);
		else checkdigits = Long.toString(cds);
		
		return checkdigits;		
	}
	
	
	/**
	 * ASCII-only letter or digit test, so accented letters and non-Latin digits are treated as
	 * separators by hashIBAN.
	 */
	private static boolean isLetterOrDigit(char c)
	{
		if((c >= 'a' && c <= 'z' ) || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) return true;
		else return false;
	}
	
	/**
	 * Masks an IBAN. Separators are removed and remembered, the country's account part is
	 * encrypted, Belgian accounts get their two internal check digits recomputed, and the IBAN
	 * check digits are recalculated with IBANCheckDigit. Country code and bank code stay the same.
	 * Rejected values come back as given, or fully encrypted by formatEncrypt when maskIn is "Y".
	 */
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
		
		
				
		account_len = IBAN_Account_length(country_code);
		
		String accountString = "";
		
		if(account_len == 0)
		{
			if(maskInvalid) return formatEncrypt(num, 0, 0, false, 0, 0);
			else return num;
		}
				
		// The value needs four leading characters (country and check digits) plus the account
		// part. For GB's 22 characters that leaves ten for the bank code and eight for the
		// account.
		if(val.length() < account_len +4)
		{
			if(maskInvalid) return formatEncrypt(num, 0, 0, false, 0, 0);
			else return num;
		}
		
		    accountString = val.substring(val.length() - account_len, val.length());
			first = val.substring(0,4);
			// The original check digits are replaced by "00" in the string passed to
			// IBANCheckDigit.calculate.
			first = first.substring(0,2) + "00";
			bankcode = val.substring(4,val.length() - account_len);
			
			 // encrypt the account number
 		   accountString = vignereEncrypt(accountString, false);
 		   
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
			  // A CheckDigitException, for example for characters IBANCheckDigit cannot handle,
			  // falls back to the rejected-value handling.
			  checkdigit = cd.calculate(iban);
		    }
		     catch( CheckDigitException e)
		     {
			     if(maskInvalid) return formatEncrypt(num, 0, 0, false, 0, 0);
			     else return num;
		     }   
		   
			   iban = first.substring(0,2) + checkdigit + bankcode + accountString;
			   
			   // reintroduce non char and digits.
			   
			   // REINTRODUCE NON DIGITS AT ORIGINAL POSITION.
			   for (int n = 0; n < nons.size(); n++)
			   {
				 nondigits nd =  nons.elementAt(n);
				 iban = addCharatIndex(iban, nd.pos, nd.token);				 
			   }
			   
			return iban;
	}	

	
	 
	
	// BSN
	public static String getUniqueBSN()
	{
		
		String num = getSEQNUMBER("100000000", "BSN");
		while (!isValidBSN(num))
		{
		   num = getSEQNUMBER("100000000", "BSN");	
		}
				
		return num;
	}
	
	 /**
	  * Eleven-test: the first eight digits weighted 9 down to 2, plus the ninth times -1, must add
	  * up to a multiple of 11. null or fewer than nine characters counts as valid; a non-digit
	  * throws NumberFormatException.
	  */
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
		   
		   num9 *= -1;
		    		   
		   int test = ((num1 + num2 + num3 + num4 + num5 + num6 + num7 + num8 + num9));
		   
		   test %= 11;
		   
		   if (test != 0) return false;
		   else return true;		
	}
	
	 
	 // CPR generator..

	 static int CPRYEAR = 50;
	 static int CPRDAY = 1;
	 static int CPRMONTH = 1;
	 
	 /**
	  * Advances the CPR date by one day in that 30-day calendar; day 30 of month 12 rolls over to
	  * day 1 of month 1 of the next year.
	  */
	 static void  incrementCPRDate()
	 {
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
	
		
		// The restart sets the sequence to 1 and then bumps it, so this call uses 1 and the next
		// draw returns 2.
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
		
		// pad the number to left pad and make it 3 digits in length.
		
		int len = num.length();
		
		for(int L = 0; L < 3-len; L++)
		{
		  num = "0" + num;
		}
		
		String retnum = getLastCPRnum(date + num);
		
		// getLastCPRnum returns its nine-digit input unchanged when no single check digit fits, so
		// an unchanged result means "try the next serial".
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
	
	
	
	/**
	 * Appends the digit that makes the weighted sum (weights 4,3,2,7,6,5,4,3,2, then 1 for the new
	 * digit) divisible by 11. For 010150001 the sum is 42, 42 % 11 = 9, so the digit is 2. A
	 * remainder of 1 would need 10; the appended "10" then fails isValidCPR and the input is
	 * returned.
	 */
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
	
	
	/**
	 * Checks the first ten digits, weighted 4,3,2,7,6,5,4,3,2,1, for a multiple of 11. null or
	 * fewer than ten characters passes.
	 */
	static boolean isValidCPR(String num)
	{
		if (num == null) return true;
		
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
	
	/**
	 * Returns the named counter's current value and then adds one; a new name starts at 1. A
	 * numeric startnumber raises the counter to it only when larger, so repeating the same start
	 * has no effect after the first call: "10" gives "10", then "11". A non-numeric start is
	 * reported, followed by FDMExit(1). The method is synchronized on the class.
	 */
	public synchronized static String getSEQNUMBER(String startnumber, String seqname)
	{
		  
		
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
	
	
	/**
	 * Same counter, written in base 62 through BaseConverterUtil.toBase62; the value must fit an
	 * Integer.
	 */
	public static String getCHARSEQNUMBER( String startnumber, String seqname)
	{
	  
	  String seq = getSEQNUMBER(startnumber,seqname);
	  Integer SEQ = new Integer(seq);
	  return BaseConverterUtil.toBase62(SEQ);	    
	    
	}
	
	/**
	 * Keeps the first replaceafter+1 line feeds and removes the rest, then does the same for
	 * carriage returns. With replaceafter 0, "a\nb\nc" becomes "a\nbc". At most one message per
	 * call names the row.
	 */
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
			if(occurance > replaceafter)
			{
				orig = orig.substring(0, pos) + orig.substring(pos + 1, orig.length());
				// Stepping back one makes the next search start at the character that moved into
				// the removed position.
				pos--;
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
		if(oldtoken.length() < 1) return orig;
		int pos = 0;
		pos = orig.indexOf(oldtoken, 0);		
				
		while(pos > -1)
		{
			orig = orig.substring(0, pos) + newtoken + orig.substring(pos + oldtoken.length(), orig.length());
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

	        for (int start = 0; start < text.length(); start += size) 
	        {
	            ret.addElement(text.substring(start, Math.min(text.length(), start + size)));
	        }
	        return ret;
	    }	    
	    
	    
	
	/**
	 * Used to check that the SIN number is a correctly formed, valid number in Canada
	 */
  static boolean isValidSIN(String sin,String seperator)
  {
	  if(sin==null){return false;}
	  
	  sin=replace(sin,seperator,"");
	  sin=sin.trim();
	  try{
		 new Integer(sin);}
	  catch(NumberFormatException ex){return false;}
	  
	  if(sin.length()!=9)
	  {return false;}
	  
	  if(sin.substring(0,1).compareToIgnoreCase("0")==0){return false;}
	  if(sin.substring(0,1).compareToIgnoreCase("8")==0){return false;}
	  
	  return isValidNumber(sin);
	  
  }
  
  /**
   * Returns a new SIN number when the given one is valid, otherwise returns the given value.
   */
  static String VALIDSIN(String ssn,String seperator)
  {
	  if(ssn==null){return null;}
	  if(!isValidSIN(ssn,seperator)){return ssn;} 
	  
	  String ret="";
	  ret=getSIN(seperator);
	  
	  
	  return ret;  
  	}
  
  static String getHASHSIN(String orig)
  {
	  //will copy symbols from old sin to same place in new.
	  //returns invalid sins unchanged
	  //uses vignere encryption.
	  
	  if(orig==null){return orig;}
	  
	  String strdigitsOnly="";
	  Vector<nondigits> nons=new Vector<nondigits>();	  
	  
	  for(int v=0;v<orig.length();v++)
	  {
		  char c1=orig.charAt(v);
		  if(c1>'/' && c1<':'){strdigitsOnly=strdigitsOnly+c1;}
		  else
		  {
			  nondigits nd=new nondigits(v,c1);
			  nons.addElement(nd);			  
		  }
	  }
	  
	  //firstly get just digits - then if 9 long encrypt
	  if(strdigitsOnly.length()!=9)
	  {
		  return orig;
	  }
	  String SIN=strdigitsOnly.substring(0,8);
	  SIN=vignereEncrypt(SIN,false);
	  if(SIN.substring(0,1).compareToIgnoreCase("0")==0)
		  {SIN="7"+SIN.substring(1,8);}
	  if(SIN.substring(0,1).compareToIgnoreCase("8")==0)
	  	{SIN="9"+SIN.substring(1,8);}
	  SIN=makeValidCardNumber(SIN,9);
	  
		  nondigits nd;
		  for(int n=0;n<nons.size();n++)
		  {nd=nons.elementAt(n);
		  	SIN=addCharatIndex(SIN,nd.pos,nd.token);
		  }
			  
	  return SIN;
  	}
  
  /**
   * Will create and return an unused SIN number
   */
  static String getSIN(String separator)
  {
	  if(separator==null){separator="";}
	  if(separator.compareToIgnoreCase("space")==0){separator=" ";}
	  String sin="";
	  sin=getSEQNUMBER("10000000","SIN");
	  
	  if(sin.substring(0,1).compareToIgnoreCase("8")==0)
	  {updateSeq("SIN",new Long("90000000"));sin=getSEQNUMBER("10000000","SIN");}
	  
	  if(Long.parseLong(sin)>99999999){
		  sin="10000000";
		  updateSeq("SIN",new Long("10000001"));}
	  
	  sin=makeValidCardNumber(sin,9);
	  sin=sin.substring(0,3)+separator+
	  		sin.substring(3,6)+separator+
	  			sin.substring(6,9);
	  return sin;
  	}
  
	static String genUniqueSwedishID(String orig,HashMap<String,String> swedishids)
	{
		if(orig==null){return orig;}
		if(orig.length()<10){return orig;}
		
		String digitsafterdate=orig.substring(orig.length()-4,orig.length()-1);
		
		digitsafterdate=swedishids.get(digitsafterdate);
		if(digitsafterdate==null){
			Datamasker.processOutputs("No map in SWEDISH id file for value:"+orig.substring(orig.length()-4,orig.length()-1));
			return orig;}

		orig=orig.substring(0,orig.length()-4);
		String check=orig+digitsafterdate;
		check=replace(check,"-","");
		
		int total=0;
			// Characters at even indexes count doubled and odd indexes count once. A two-digit
			// product adds its digits, so 16 counts as 7.
			for (int x=1;x<=check.length();x++)
			{
				int temp=0;
				String num=check.substring(x-1,x);
				if (x%2 == 1)
					{temp=Integer.parseInt(num)*2;}
				else
					{temp=Integer.parseInt(num);}

				if (temp>9){temp=Integer.parseInt(Integer.toString(temp).substring(0,1))+Integer.parseInt(Integer.toString(temp).substring(1,2));}
				total=total+temp;}


			String temp2=Integer.toString(total);
			String temp3=temp2.substring(temp2.length()-1,temp2.length());
			int finaldigit=10-Integer.parseInt(temp3);
			if((finaldigit%10)==0){finaldigit=0;}
			
		return orig+digitsafterdate+finaldigit;	
	  	}

	static String genSwedishID(String parm1) //sweden
		{
			//yymmdd - xxxx
			
			if (parm1.length() <1){parm1="yyyymmdd-xxxx";}

			parm1=replace(parm1,"Y","y");
			parm1=replace(parm1,"M","m");
			parm1=replace(parm1,"D","d");
			parm1=replace(parm1,"X","x");
			
		String start="";

		String date=RANDOMDATE("","19300101","20120101","oracle",false);

		date=replace(date,"-","");
		String number=getINTRANGE("111","999");
		String check=date.substring(2,date.length())+number;

		int total=0;
		for (int x=1;x<=check.length();x++)
		{
			int temp=0;
			String num=check.substring(x-1,x);
			if (x%2 == 1)
				{temp=Integer.parseInt(num)*2;}
			else
				{temp=Integer.parseInt(num);}

			if (temp>9){temp=Integer.parseInt(Integer.toString(temp).substring(0,1))+Integer.parseInt(Integer.toString(temp).substring(1,2));}
			total=total+temp;}


		String temp2=Integer.toString(total);
		String temp3=temp2.substring(temp2.length()-1,temp2.length());
		int finaldigit=10-Integer.parseInt(temp3);
		if((finaldigit%10)==0){finaldigit=0;}
		
		if((parm1.compareToIgnoreCase("yymmddxxxx")==0)||
			("yymmdd-xxxx".compareToIgnoreCase(parm1)==0))
		{
		date=date.substring(2,date.length());
		}

		String id=start+date+number+Integer.toString(finaldigit);

		if (parm1.indexOf("-")>-1)
		{
			id=date+"-"+number+Integer.toString(finaldigit);
		}
		return id;




		}
		
	static String getFinishCheck(String num)
	{
		Integer i=new Integer(num);
		int n=i % 31;
		String choosefrom="0123456789ABCDEFHJKLMNPRSTUVWXY";
		String ret=choosefrom.substring(n,n+1);
		return ret;
	}
	
	/**
	 * Each call takes the next number from 1 to 999 on FINISH_DATE. After 999 it restarts at 1 on
	 * the following day, and the first date used is 1920-01-01. The century sign follows the year
	 * of FINISH_DATE.
	 */
	static String getFinnishID()
	{
		//format: ddmmyy + century sign + 3 digit number + check character

	      if(FINISH_DATE==null)
	      {
	      try{
	        LocalDate localDate = LocalDate.parse("1920-01-01");
	        	     FINISH_DATE=Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());}
	      catch(Exception ex)
	      {Datamasker.processErrors("Error parsing default finish  date:"+ex.getMessage());
		 	 Datamasker.processOutputs("Error parsing default finish  date:"+ex.getMessage());
	      	
	      }
	      }
		
		LocalDate date= FINISH_DATE.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	    String findate=date.format(db2df2);
	    String year=findate.substring(0,4);
	    Integer Year=new Integer(year);
	    String century="-";
	    if (Year>1999){century="A";}
	    if (Year<1900){century="+";}
	    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
	    findate=sdf.format(FINISH_DATE);
		  
		String number="";
		int num=FINISH_ID;
		if(num<10){number="00"+Integer.toString(num);}
		if(num<100 && num>9){number="0"+Integer.toString(num);} 
		if(num>99){number=Integer.toString(num);}
		
		String finishID=findate+number;
		String check=getFinishCheck(finishID);
		
		FINISH_ID=++FINISH_ID;			
		if(FINISH_ID >999)
		{
			FINISH_ID=1;
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(FINISH_DATE);
			calendar.add(Calendar.DATE,1);
			FINISH_DATE=calendar.getTime();
		}
				
		return findate+century+number+check;

	}
	
	static String hashFinnishID(String id)
	{
		if(id==null){return id;}
		if(id.length()<11){return id;}
		
		String date=id.substring(0,6);
		String centottest=id.substring(6,7);
		String num=id.substring(7,10);
		num=vignereEncrypt(num, false);
		String check=getFinishCheck(date+num);	
		return date+centottest+num+check;
		
	}
	
	
	static String genLuhn(String len)
	{
		//creates a random number with a valid Luhn check digit
		//no parm defaults to a length of 9.
		
		if(len==null){len="9";}
		if(len.length()<1){len="9";}
		
		Random generator = new Random();
		Integer Len=new Integer(len);
		String genseed="";
		for(int x=0;x<Len;x++)
		{genseed=genseed+"9";}
		String allnumber="";
		Vector<String> bits=splitEqually(genseed,8);
		int val;
		for(int x=0;x<bits.size();x++)
		{String temp=bits.elementAt(x);
		Integer Temp=new Integer(temp);
		val = generator.nextInt(Temp);
		allnumber=allnumber+Integer.toString(val);		
		}
		
		allnumber=makeValidCardNumber(allnumber,Len);
		
		return allnumber;	
	}
		
	static String creditCardKeepType(String existing,String parm1)
	{		
		String card="";
		if(existing==null)
			{return null;}
		if(existing.length()<7)
			{return existing;}
		
		card=existing.substring(0,7);
		card=card+parm1;
		String second="";
		if((card.substring(0,2).compareToIgnoreCase("37")==0)&&(existing.length()==15))
		{		
			second=getSEQNUMBER("100000","amex");
			card=card+second;
			card=makeValidCardNumber(card,15);
			return card;
		}
		second=getSEQNUMBER("1000000","othercards");		
		card=card+second;
		card=makeValidCardNumber(card,16);
		return card;
	}
		
	static String mastercard()
	{//51 then 16 digits
		int val1=0;
		int val2=0;		
		Random generator = new Random();
		while((val1==0) || (val2==0))
			{val1 = generator.nextInt(999999);
			 val2 = generator.nextInt(9999999);}
			
		Integer card1=new Integer(val1);
		Integer card2=new Integer(val2);
		String card=mastercardStartDigits.toString()+card1.toString()+card2.toString();
		card=makeValidCardNumber(card,16);		
		return card;
	}
		
	static String visaCard()//4
	{//16 digits
		int val1=0;
		int val2=0;
		Random generator = new Random();
		while((val1==0) || (val2==0))
			{val1 = generator.nextInt(9999999);
			 val2 = generator.nextInt(9999999);}
		Integer card1=new Integer(val1);
		Integer card2=new Integer(val2);
		String card=visaStartDigits.toString()+card1.toString()+card2.toString();
		card=makeValidCardNumber(card,16);		
		return card;
	}
		
	static String amexCard()//37
	{//15 digits
		int val1=0;
		int val2=0;
		Random generator = new Random();
		while((val1==0) || (val2==0))
			{val1 = generator.nextInt(999999);
			 val2 = generator.nextInt(999999);}
		Integer card1=new Integer(val1);
		Integer card2=new Integer(val2);
		String card=amexStartDigits.toString()+card1.toString()+card2.toString();
		card=makeValidCardNumber(card,15);		
		return card;
	}
	
	static String makeValidCardNumber(String card,int totaldigitsrequired)
	{ //pads or cuts the number, then appends a Luhn check digit
		Random generator = new Random();
		int count;
		int z,x,n,c;
		String t="";
		Integer temp;
		int last=totaldigitsrequired-1;
		card=replace(card,"-","");
		
		if(card.length()> last){card=card.substring(0,last);}
		if(card.length()<last)
			{count =card.length();
			while(count<last)
			{n = generator.nextInt(9);
			card=card+String.valueOf(n);
			count=count+1;}}
		
		x=0;
		for(int i=last-1;i>=0;i--)
		{try{
		temp=new Integer(String.valueOf(card.charAt(i)));
		c=temp.intValue();}
		catch(NumberFormatException ex){return card;}

		if(x%2==0){c=c*2;}
		t=t+c;
		x=x+1;
		}
		n=0;
		for(int i=0;i<t.length();i++)
		{
		temp=new Integer(String.valueOf(t.charAt(i)));
		c=temp.intValue();
		n=n+c;
		}
		
		if(n%10==0)
			{return card+"0";}
		
		int lastdigit=10-(n%10);
		
		return card+String.valueOf(lastdigit);	
	}
	
	static String getUSPHONE()
	{
		//qqqwwww
	int val2=getINTRANGE(111,999);
	int val3=getINTRANGE(1111,9999);
	return Integer.toString(val2)+Integer.toString(val3);
	}

	static String getUSPHONE10()
	{
		//aaaqqqwwww
	int val1=getINTRANGE(201,990);
	boolean valid=isValidAreaCode(val1);
	while(valid==false){
		val1=getINTRANGE(201,990);
		valid=isValidAreaCode(val1);}
	int val2=getINTRANGE(111,999);
	int val3=getINTRANGE(1111,9999);
	return Integer.toString(val1)+Integer.toString(val2)+Integer.toString(val3);
	}
	
	static boolean isValidAreaCode(int val)
	{
		//rejects ranges and single codes that are not usable US area codes
		
		if((val>289 && val<301)){return false;}
		
		if((val>352 && val<360)){return false;}
		if((val>369 && val<385)){return false;}
		if((val>386 && val<401)){return false;}
		if((val>480 && val<501)){return false;}
		if((val>589 && val<601)){return false;}
		if((val>684 && val<701)){return false;}
		if((val>787 && val<801)){return false;}
		if((val>879 && val<901)){return false;}
		if((val>419 && val<423)){return false;}
		if((val>425 && val<430)){return false;}
		if((val>450 && val<456)){return false;}
		if((val>458 && val<464)){return false;}
		if((val>464 && val<469)){return false;}
		if((val>631 && val<646)){return false;}
		if((val>651 && val<657)){return false;}
		if((val>672 && val<678)){return false;}
		if((val>734 && val<757)){return false;}
		if((val>833 && val<843)){return false;}
		if((val>878 && val<901)){return false;}
		if((val>920 && val<925)){return false;}
		if((val>941 && val<947)){return false;}
		if((val>959 && val<970)){return false;}
		if((val>985)){return false;}
		
		
		if(invalids.size()<1)
		{
			invalids.add(Integer.valueOf(220));
			invalids.add(Integer.valueOf(221));
			invalids.add(Integer.valueOf(222));
			invalids.add(Integer.valueOf(223));
			invalids.add(Integer.valueOf(230));
			invalids.add(Integer.valueOf(232));
			invalids.add(Integer.valueOf(233));
			invalids.add(Integer.valueOf(235));
			invalids.add(Integer.valueOf(237));
			invalids.add(Integer.valueOf(238));
			invalids.add(Integer.valueOf(241));
			invalids.add(Integer.valueOf(243));
			invalids.add(Integer.valueOf(244));
			invalids.add(Integer.valueOf(245));
			invalids.add(Integer.valueOf(247));
			invalids.add(Integer.valueOf(255));
			invalids.add(Integer.valueOf(257));
			invalids.add(Integer.valueOf(258));
			invalids.add(Integer.valueOf(259));
			invalids.add(Integer.valueOf(261));
			invalids.add(Integer.valueOf(263));
			invalids.add(Integer.valueOf(265));
			invalids.add(Integer.valueOf(266));
			invalids.add(Integer.valueOf(271));
			invalids.add(Integer.valueOf(273));
			invalids.add(Integer.valueOf(275));
			invalids.add(Integer.valueOf(277));
			invalids.add(Integer.valueOf(278));
			invalids.add(Integer.valueOf(279));
			invalids.add(Integer.valueOf(280));
			invalids.add(Integer.valueOf(282));
			invalids.add(Integer.valueOf(283));
			invalids.add(Integer.valueOf(285));
			invalids.add(Integer.valueOf(286));
			invalids.add(Integer.valueOf(287));
			invalids.add(Integer.valueOf(288));
			invalids.add(Integer.valueOf(290));
			invalids.add(Integer.valueOf(322));
			invalids.add(Integer.valueOf(324));
			invalids.add(Integer.valueOf(326));
			invalids.add(Integer.valueOf(328));
			invalids.add(Integer.valueOf(329));
			invalids.add(Integer.valueOf(332));
			invalids.add(Integer.valueOf(333));
			invalids.add(Integer.valueOf(335));
			invalids.add(Integer.valueOf(338));
			invalids.add(Integer.valueOf(340));
			invalids.add(Integer.valueOf(342));
			invalids.add(Integer.valueOf(344));
			invalids.add(Integer.valueOf(348));
			invalids.add(Integer.valueOf(349));
			invalids.add(Integer.valueOf(350));
			invalids.add(Integer.valueOf(362));
			invalids.add(Integer.valueOf(363));
			invalids.add(Integer.valueOf(366));
			invalids.add(Integer.valueOf(367));
			invalids.add(Integer.valueOf(368));
			invalids.add(Integer.valueOf(380));
			invalids.add(Integer.valueOf(433));
			invalids.add(Integer.valueOf(436));
			invalids.add(Integer.valueOf(439));
			invalids.add(Integer.valueOf(444));
			invalids.add(Integer.valueOf(446));
			invalids.add(Integer.valueOf(448));
			invalids.add(Integer.valueOf(449));
			invalids.add(Integer.valueOf(457));
			invalids.add(Integer.valueOf(471));
			invalids.add(Integer.valueOf(472));
			invalids.add(Integer.valueOf(474));
			invalids.add(Integer.valueOf(476));
			invalids.add(Integer.valueOf(477));
			invalids.add(Integer.valueOf(481));
			invalids.add(Integer.valueOf(482));
			invalids.add(Integer.valueOf(483));
			invalids.add(Integer.valueOf(535));
			invalids.add(Integer.valueOf(536));
			invalids.add(Integer.valueOf(537));
			invalids.add(Integer.valueOf(546));
			invalids.add(Integer.valueOf(548));
			invalids.add(Integer.valueOf(550));
			invalids.add(Integer.valueOf(555));
			invalids.add(Integer.valueOf(558));
			invalids.add(Integer.valueOf(560));
			invalids.add(Integer.valueOf(565));
			invalids.add(Integer.valueOf(568));
			invalids.add(Integer.valueOf(572));
			invalids.add(Integer.valueOf(576));
			invalids.add(Integer.valueOf(583));
			invalids.add(Integer.valueOf(584));
			invalids.add(Integer.valueOf(621));
			invalids.add(Integer.valueOf(622));
			invalids.add(Integer.valueOf(624));
			invalids.add(Integer.valueOf(625));
			invalids.add(Integer.valueOf(629));
			invalids.add(Integer.valueOf(648));
			invalids.add(Integer.valueOf(658));
			invalids.add(Integer.valueOf(663));
			invalids.add(Integer.valueOf(665));
			invalids.add(Integer.valueOf(666));
			invalids.add(Integer.valueOf(668));
			invalids.add(Integer.valueOf(680));
			invalids.add(Integer.valueOf(683));
			invalids.add(Integer.valueOf(722));
			invalids.add(Integer.valueOf(723));
			invalids.add(Integer.valueOf(726));
			invalids.add(Integer.valueOf(728));
			invalids.add(Integer.valueOf(729));
			invalids.add(Integer.valueOf(733));
			invalids.add(Integer.valueOf(759));
			invalids.add(Integer.valueOf(766));
			invalids.add(Integer.valueOf(768));
			invalids.add(Integer.valueOf(771));
			invalids.add(Integer.valueOf(776));
			invalids.add(Integer.valueOf(777));
			invalids.add(Integer.valueOf(783));
			invalids.add(Integer.valueOf(820));
			invalids.add(Integer.valueOf(821));
			invalids.add(Integer.valueOf(823));
			invalids.add(Integer.valueOf(824));
			invalids.add(Integer.valueOf(826));
			invalids.add(Integer.valueOf(827));
			invalids.add(Integer.valueOf(846));
			invalids.add(Integer.valueOf(851));
			invalids.add(Integer.valueOf(852));
			invalids.add(Integer.valueOf(853));
			invalids.add(Integer.valueOf(854));
			invalids.add(Integer.valueOf(861));
			invalids.add(Integer.valueOf(871));
			invalids.add(Integer.valueOf(874));
			invalids.add(Integer.valueOf(875));
			invalids.add(Integer.valueOf(879));
			invalids.add(Integer.valueOf(926));
			invalids.add(Integer.valueOf(927));
			invalids.add(Integer.valueOf(930));
			invalids.add(Integer.valueOf(932));
			invalids.add(Integer.valueOf(933));
			invalids.add(Integer.valueOf(934));
			invalids.add(Integer.valueOf(950));
			invalids.add(Integer.valueOf(953));
			invalids.add(Integer.valueOf(955));
			invalids.add(Integer.valueOf(957));
			invalids.add(Integer.valueOf(958));
			invalids.add(Integer.valueOf(974));
			invalids.add(Integer.valueOf(976));
			invalids.add(Integer.valueOf(977));
			invalids.add(Integer.valueOf(981));
			invalids.add(Integer.valueOf(982));
			invalids.add(Integer.valueOf(983));
		}
		
		
		if(invalids.contains(val)){return false;}
		
		return true;
		
	}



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
			Datamasker.processOutputs(Datamasker.formatMessage("m0263-DecryptErr", "********"));
			Datamasker.processErrors(Datamasker.formatMessage("m0263-DecryptErr", "********"));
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
		
		num = generator.nextInt(20); // Get a number between 0 and 19 for name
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
			for(j = orig.length();j > 0 && orig.endsWith(stripchar);j = j - stripchar.length()) {
				orig = orig.substring(0, j - stripchar.length());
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
					if (isCenturyFormat == true) { // if in CYYMMDD, output has the century digit of the computed year prepended, but no century digits of the year.
						century = Integer.toString(Integer.parseInt(val.substring(0, 2)) - 18);
						val = val.substring(2, val.length());
						val = century + val;
					}
					return(val);
				}
			}
			// failed to get a valid date - return the original 
			return(val);
		}

  static String ADDDAYS(String dateformat, String oldval, String days, String coltype, String parm2) {
    if (oldval == null)
      return null;
    if(oldval.length() < 1) {
      return oldval;
    }
    String val = ""; 
    boolean isCenturyFormat = false;
    String century = "";
    // CYYMMDD: the leading digit 0/1/2 stands for the centuries 18/19/20
    if(dateformat.compareToIgnoreCase("CYYMMDD") == 0) {
      if(oldval.length() != 7) {
	return oldval;
      }
      century = oldval.substring(0,1);
      isCenturyFormat = true;
      if(century.compareTo("0") == 0) {
	oldval = oldval.substring(1, oldval.length());
	oldval = "18"+oldval;
      }
      if(century.compareTo("1") == 0) {
	oldval = oldval.substring(1, oldval.length());
	oldval = "19"+oldval;
      }
      if(century.compareTo("2") == 0) {
	oldval = oldval.substring(1, oldval.length());
	oldval = "20"+oldval;
      }
      dateformat = "YYYYMMDD";
    }

    dateformat = replace(dateformat, "Y", "y");
    dateformat = replace(dateformat, "m", "M");
    dateformat = replace(dateformat, "D", "d");
    dateformat = replace(dateformat, "h","H");
    dateformat = replace(dateformat, ":MM",":mm");
    dateformat = replace(dateformat, ":SS",":ss");
    String formatToTest = replace (dateformat, "'", "");
    int formatlen = formatToTest.length ();
    if(oldval.length() != formatlen) {
      if(Datamasker.badDateString.length() > 0) {
	return(Datamasker.badDateString);
      }
      Datamasker.processOutputs("Bad Date value for date format");
      Datamasker.processOutputs("Value:"+oldval);
      Datamasker.processOutputs("Date Format:"+ dateformat);
      Datamasker.FDMExit(1);
    }
    oldval = oldval.substring(0, formatlen);
    oldval = oldval.trim ();
    Integer Days = null;
    try{
      Days = new Integer(days);}
      catch (NumberFormatException n){
	Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADDDAYS"));
	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADDDAYS"));
	Datamasker.FDMExit(1);
      }

    Date date = null;
    SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
    int hashval1 = 0;
    try {
      date = db2df2.parse (oldval);
    } catch ( ParseException ex3 ) {
      if(Datamasker.badDateString.length() > 0) {
	return(Datamasker.badDateString);
      } 
      Datamasker.processOutputs(Datamasker.formatMessage("m0154-DateParseErr","ADD"));
      Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",oldval));
      Datamasker.processOutputs("Dateformat : "+dateformat);
      System.out.println(ex3.getMessage());
      Datamasker.processErrors(Datamasker.formatMessage("m0154-DateParseErr","ADDDAYS"));
      Datamasker.FDMExit(1);
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.add(Calendar.DATE,Days.intValue());
    date = calendar.getTime();
    val = db2df2.format (date);
    // Restore the one-digit century form by dropping the first two year digits and putting the
    // computed year's century digit in front. For example, "1230115" plus 30 days is "19230214",
    // which is returned as "1230214".
    if(isCenturyFormat) {
      century = Integer.toString(Integer.parseInt(val.substring(0, 2)) - 18);
      val = val.substring(2, val.length());
      val = century+val;
    }
    return val;
  }

  static java.sql.Date ADDRANDOMDAYS(java.sql.Date oldval, String min, String max) { 

    if (oldval == null)
      return oldval;

    max=replace(max,"+","");
    Date date = new Date(oldval.getTime());
    Integer Min = null;
    Integer Max = null;
    try {
      Min = new Integer(min);
    } catch (NumberFormatException n) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADDRANDOMDAYS"));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADDRANDOMDAYS"));
      Datamasker.FDMExit(1);
    }
    try {
      Max = new Integer(max);
    } catch (NumberFormatException n) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", "ADDRANDOMDAYS"));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", "ADDRANDOMDAYS"));
      Datamasker.FDMExit(1);
    }
    int hashval1 = 0;
    try {
      hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
    } catch (IllegalArgumentException il) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", "ADDRANDOMDAYS"));
      Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", "ADDRANDOMDAYS"));
      Datamasker.FDMExit(1);
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.add(Calendar.DATE,hashval1);
    date  =  calendar.getTime(); 
    java.sql.Date val = new java.sql.Date(date.getTime());
    return val;
  }

static Timestamp ADDRANDOMDAYS(Timestamp oldval, String min, String max) { 

    if (oldval == null)
      return null;

    max=replace(max,"+","");
    Date date = new Date(oldval.getTime());
    Integer Min = null;
    Integer Max = null;
    try {
      Min = new Integer(min);
    } catch (NumberFormatException n) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADDRANDOMDAYS"));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADDRANDOMDAYS"));
      Datamasker.FDMExit(1);
    }
    try {
      Max = new Integer(max);
    } catch (NumberFormatException n) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", "ADDRANDOMDAYS"));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", "ADDRANDOMDAYS"));
      Datamasker.FDMExit(1);
    }
    int hashval1 = 0;
    try {
      hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
    } catch (IllegalArgumentException il) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", "ADDRANDOMDAYS"));
      Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", "ADDRANDOMDAYS"));
      Datamasker.FDMExit(1);
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.add(Calendar.DATE,hashval1);
    date  =  calendar.getTime(); 
    Timestamp val = new Timestamp(date.getTime());

    return val;
  }

    static Date getDateforAddRandomHHMMSS(Date inputdate, String min, String max, String function) {
	Integer Min = null;
	Integer Max = null;
	try {
	    Min = new Integer(min);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.FDMExit(1);
	}
	try {
	    Max = new Integer(max);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.FDMExit(1);
	}
	int hashval1 = 0;
	try {
	  hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
	} catch (IllegalArgumentException il) {
	  Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.FDMExit(1);
	}
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(inputdate);
	if(function.compareToIgnoreCase("ADDRANDOMSECONDS") == 0) {
	    calendar.add(Calendar.SECOND,hashval1);
	} else {
	    if(function.compareToIgnoreCase("ADDRANDOMMINUTES") == 0) {
		calendar.add(Calendar.MINUTE,hashval1);
	    } else {
		if(function.compareToIgnoreCase("ADDRANDOMHOURS") == 0) {
		    calendar.add(Calendar.HOUR,hashval1);
		}
	    }
	}
	inputdate  =  calendar.getTime(); 
	return inputdate;
    }

  static String ADDRANDOMYEARS(String dateformat, String oldval, String min, String max, String coltype, String function, String table, String column) {
    if (oldval == null)
      return null;
    String invalid = oldval;
    boolean isCenturyFormat = false;
    String century = "";
    if(dateformat.compareToIgnoreCase("CYYMMDD") == 0) {
      if(oldval.length() != 7) {
	return oldval;
      }
      century = oldval.substring(0,1);
      isCenturyFormat = true;
      if(century.compareTo("0") == 0) {
	oldval = oldval.substring(1, oldval.length());
	oldval = "18"+oldval;
      }
      if(century.compareTo("1") == 0) {
	oldval = oldval.substring(1, oldval.length());
	oldval = "19"+oldval;
      }
      if(century.compareTo("2") == 0) {
	oldval = oldval.substring(1, oldval.length());
	oldval = "20"+oldval;
      }
      dateformat = "YYYYMMDD";
    }
    dateformat = replace(dateformat, "Y", "y");
    dateformat = replace(dateformat, "m", "M");
    dateformat = replace(dateformat, "D", "d");
    dateformat = replace(dateformat, "h","H");
    dateformat = replace(dateformat, ":MM",":mm");
    dateformat = replace(dateformat, ":SS",":ss");
    String formatToTest = replace (dateformat, "'", "");
    int formatlen = formatToTest.length ();
    try {
      oldval = oldval.substring(0, formatlen);
    } catch (StringIndexOutOfBoundsException ex) {
      if (Datamasker.diags > 0)
        Datamasker.logInvalidData("Table "+table+" column "+column+":Invalid data for ADDRANDOMYEARS,  Data Ignored:"+oldval);
      if (Datamasker.badDateString.length() > 0)
        return(Datamasker.badDateString);
      else
        return(invalid);
    }
    oldval = oldval.trim ();
    Integer Min = null;
    Integer Max = null;
    try {
      Min = new Integer(min);}
    catch (NumberFormatException n) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
      Datamasker.FDMExit(1);
    }
    try {
      Max = new Integer(max);} 
    catch (NumberFormatException n) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
      Datamasker.FDMExit(1);
    }

    Date date = null;
    SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
    try {
      date = db2df2.parse (oldval);
    } catch ( ParseException ex3 ) {
      if (Datamasker.diags > 0)
        Datamasker.logInvalidData("Table "+table+" column "+column+":Invalid data for ADDRANDOMYEARS,  Data Ignored:"+oldval);
      if (Datamasker.badDateString.length() > 0)
       return(Datamasker.badDateString);
      else
       return(invalid);
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    int hashval1 = 0;
    try {
      hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
    } catch (IllegalArgumentException il) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
      Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
      Datamasker.FDMExit(1);
    }
    calendar.add(Calendar.YEAR,hashval1);
    Date date2  =  calendar.getTime();
    String val = db2df2.format (date2);
      if(isCenturyFormat) {
        century = Integer.toString(Integer.parseInt(val.substring(0, 2)) - 18);
        val = val.substring(2, val.length());
        val = century+val;
      }
      return val;
}
 
// Overloaded Function with ADDRANDOMYEARS 
    static java.sql.Date ADDRANDOMYEARS(java.sql.Date oldval, String min, String max, String function) {
	Integer Min = null;
	Integer Max = null;
	java.sql.Date retDate = null;
	try {
	    Min = new Integer(min);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.FDMExit(1);
	}
	try {
	    Max = new Integer(max);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.FDMExit(1);
	}
	int hashval1 = 0;
	try {
	  hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
	} catch (IllegalArgumentException il) {
	  Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.FDMExit(1);
	}
	if (oldval == null)
	    return null;
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(oldval);
	calendar.add(Calendar.YEAR,hashval1);
	Date date  =  calendar.getTime();
	java.sql.Date val = new java.sql.Date(date.getTime());
	return val;
    }

    static java.sql.Date ADDRANDOMYEARS(Timestamp oldval, String min, String max, String function) {
        Integer Min = null;
        Integer Max = null;
        java.sql.Date retDate = null;
	try {
	    Min = new Integer(min);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.FDMExit(1);
	}
	try {
	    Max = new Integer(max);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.FDMExit(1);
	}
	int hashval1 = 0;
	try {
	  hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
	} catch (IllegalArgumentException il) {
	  Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.FDMExit(1);
	}
	if (oldval == null)
	    return null;
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(oldval);
	calendar.add(Calendar.YEAR,hashval1);
	Date date  =  calendar.getTime();
	java.sql.Date val = new java.sql.Date(date.getTime());
	return val;
    }
  
    static Time ADDRANDOMHHMMSS(Time oldval, String min, String max, String function) {
	if (oldval == null)
	    return null;
	Date date = new Date(oldval.getTime());
	date = getDateforAddRandomHHMMSS(date, min, max, function);
	Time val = new Time(date.getTime());
	return val;
    }

    static Timestamp ADDRANDOMHHMMSS(java.sql.Date oldval, String min, String max, String function) {
        if (oldval == null)
            return null;
        Date date = new Date(oldval.getTime());
        date = getDateforAddRandomHHMMSS(date, min, max, function);
        Timestamp val = new Timestamp(date.getTime());
        return val;
    }

    static Timestamp ADDRANDOMHHMMSS(Timestamp oldval, String min, String max, String function) {
	if (oldval == null)
	    return null;
	Date date = new Date(oldval.getTime());
	date = getDateforAddRandomHHMMSS(date, min, max, function);
	Timestamp val = new Timestamp(date.getTime());
	return val;
    }

    static Timestamp ADDRANDOMHHMMSS(TIMESTAMP oldval, String min, String max, String function) {
        if (oldval == null)
            return null;
        Date date = null;
        try {
            date = oldval.dateValue();
        } catch (SQLException e) {
        }
        date = getDateforAddRandomHHMMSS(date, min, max, function);
        Timestamp val = new Timestamp(date.getTime());
        return val;
    }

    static Timestamp ADDRANDOMHHMMSS(DATE oldval, String min, String max, String function) {
        if (oldval == null)
            return null;
        Date date = null;
        date = oldval.dateValue();
	date = getDateforAddRandomHHMMSS(date, min, max, function);
	Timestamp val = new Timestamp(date.getTime());
	return val;
    }
    

   static String ADDRANDOMHHMMSS(String dateformat, String oldval, String min, String max,
				 String coltype, String function) {
    if (oldval == null)
       return null;                                
    dateformat = replace(dateformat, "Y", "y");
    dateformat = replace(dateformat, "m", "M");
    dateformat = replace(dateformat, "D", "d");
    dateformat = replace(dateformat, "h","H");
    dateformat = replace(dateformat, ":MM",":mm");
    dateformat = replace(dateformat, ":SS",":ss");
    String formatToTest = replace (dateformat, "'", "");
    int formatlen = formatToTest.length ();
    oldval= oldval.substring(0, Math.min(formatlen, oldval.length()));
    oldval = oldval.trim ();
    Integer Min = null;
    Integer Max = null;
    try{
      Min = new Integer(min);
    }
    catch (NumberFormatException n){
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
      Datamasker.FDMExit(1);
    }
    try{
      Max = new Integer(max);
    }
    catch (NumberFormatException n){
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
      Datamasker.FDMExit(1);
    }

    String val = ""; 
    Date date = null;
    SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
    int hashval1 = 0;
    try {hashval1 = genRandomInteger(Min.intValue(),Max.intValue(),generator);}
     catch (IllegalArgumentException il) {
       Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
       Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
       Datamasker.FDMExit(1);
     }
    try {
      date = db2df2.parse (oldval);
    } catch ( ParseException ex3 ) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0154-DateParseErr",function));
      Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",oldval)); 
      System.out.println("Dateformat : "+dateformat);
      System.out.println(ex3.getMessage());
      Datamasker.FDMExit(1);
    }

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    if(function.compareToIgnoreCase("ADDRANDOMSECONDS") == 0) {
	calendar.add(Calendar.SECOND,hashval1);
    }
    else {
	if(function.compareToIgnoreCase("ADDRANDOMMINUTES") == 0) {
	    calendar.add(Calendar.MINUTE,hashval1);
	}
	else {
	    if(function.compareToIgnoreCase("ADDRANDOMHOURS") == 0) {
		calendar.add(Calendar.HOUR,hashval1);
	    }
	}
    }
    date  =  calendar.getTime();  
    val = db2df2.format (date);
    return val;
  }

    static Date getDateforAddRandomDays(Date inputdate, String min, String max, String function) {
	Integer Min = null;
	Integer Max = null;
	try {
	    Min = new Integer(min);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.FDMExit(1);
	}
	try {
	    Max = new Integer(max);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.FDMExit(1);
	}
	int hashval1 = 0;
	try {
	  hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
	} catch (IllegalArgumentException il) {
	  Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.FDMExit(1);
	}
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(inputdate);
	calendar.add(Calendar.DATE,hashval1);
	inputdate  =  calendar.getTime(); 
	return inputdate;
    }

// RANDOMDAYS: keeps the month and year and replaces the day of the month with a random day.
// For String columns the format of the input String must match the date format parameter.

    static String RANDOMDAYS(String oldval, String dateformat) {
		if (oldval == null) {
			return null;
		}
		SimpleDateFormat sdf = null;	
		Date date = null;
		String val = "";
		boolean isCenturyFormat = false;
		String century = "";

		if (dateformat.compareToIgnoreCase("CYYMMDD") == 0) {
			// This format spans centuries; values that are not 7 characters long
			// are returned unchanged
			if (oldval.length() != 7)  {
				return oldval;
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
			dateformat = "YYYYMMDD";
		}

		if (dateformat.length() < 1) {
			sdf = new SimpleDateFormat("yyyyMMdd");
		} else {
			dateformat = replace(dateformat, "Y", "y");
			dateformat = replace(dateformat, "m", "M");
			dateformat = replace(dateformat, "D", "d");
			dateformat = replace(dateformat, "h", "H");
			dateformat = replace(dateformat, ":MM", ":mm");
			dateformat = replace(dateformat, ":SS", ":ss");
			sdf = new SimpleDateFormat(dateformat);
		}
		try {
			date = sdf.parse(oldval);
		} catch (ParseException ex3) {
			return oldval;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		int daytoset = 1;
		int maxday = 28;
		switch(month) {
			case 1: maxday = 31;
					break;
			case 2: maxday = 28;
					break;
			case 3: maxday = 31;
					break;
			case 4: maxday = 30;
					break;
			case 5: maxday = 31;
					break;
			case 6: maxday = 30;
					break;
			case 7: maxday = 31;
					break;
			case 8: maxday = 31;
					break;
			case 9: maxday = 30;
					break;
			case 10: maxday = 31;
					break;
			case 11: maxday = 30;
					break;
			case 12: maxday = 31;
					break;
			default: maxday = 28;
					break;
		}
		daytoset = getRandomDay(maxday, day);
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		val = sdf.format(date);
		if (isCenturyFormat) {
			val = val.substring(2, val.length());
			val = century + val;
		}
		return val;
	}

    static Timestamp RANDOMDAYS(Timestamp oldval) {
		if (oldval == null) {
			return null;
		}
		String datestring = "";
		Date date = new Date(oldval.getTime());
		datestring = date.toString();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		//   month + 1 will return the expected number.
		int daytoset = 1;
		int maxday = 28;
		switch(month) {
			case 1: maxday = 31;
					break;
			case 2: maxday = 28;
					break;
			case 3: maxday = 31;
					break;
			case 4: maxday = 30;
					break;
			case 5: maxday = 31;
					break;
			case 6: maxday = 30;
					break;
			case 7: maxday = 31;
					break;
			case 8: maxday = 31;
					break;
			case 9: maxday = 30;
					break;
			case 10: maxday = 31;
					break;
			case 11: maxday = 30;
					break;
			case 12: maxday = 31;
					break;
			default: maxday = 28;
					break;
		}
		daytoset = getRandomDay(maxday, day);
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		datestring = date.toString();
		Timestamp val = new Timestamp(date.getTime());
		return val;
	}

    static java.sql.Date RANDOMDAYS(DATE oldval) {
		if (oldval == null) {
			return null;
		}
		String datestring = "";
		Date date = null;
		date = oldval.dateValue();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;  // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		//   month + 1 will return the expected number.
		int daytoset = 1;
		int maxday = 28;
		switch(month) {
			case 1: maxday = 31;
					break;
			case 2: maxday = 28;
					break;
			case 3: maxday = 31;
					break;
			case 4: maxday = 30;
					break;
			case 5: maxday = 31;
					break;
			case 6: maxday = 30;
					break;
			case 7: maxday = 31;
					break;
			case 8: maxday = 31;
					break;
			case 9: maxday = 30;
					break;
			case 10: maxday = 31;
					break;
			case 11: maxday = 30;
					break;
			case 12: maxday = 31;
					break;
			default: maxday = 28;
					break;
		}
		daytoset = getRandomDay(maxday, day);
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		datestring = date.toString();
		java.sql.Date val = new java.sql.Date(date.getTime());
		return val;
	}
	
    static java.sql.Date RANDOMDAYS(java.sql.Date oldval) {
		if (oldval == null) {
			return null;
		}
		Date date = new Date(oldval.getTime());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		//   month + 1 will return the expected number.
		int daytoset = 1;
		int maxday = 28;
		switch(month) {
			case 1: maxday = 31;
					break;
			case 2: maxday = 28;
					break;
			case 3: maxday = 31;
					break;
			case 4: maxday = 30;
					break;
			case 5: maxday = 31;
					break;
			case 6: maxday = 30;
					break;
			case 7: maxday = 31;
					break;
			case 8: maxday = 31;
					break;
			case 9: maxday = 30;
					break;
			case 10: maxday = 31;
					break;
			case 11: maxday = 30;
					break;
			case 12: maxday = 31;
					break;
			default: maxday = 28;
					break;
		}
		daytoset = getRandomDay(maxday, day);
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		java.sql.Date val = new java.sql.Date(date.getTime());
		return val;
	}


// FIXEDDAY: keeps the month and year and sets the day of the month to fixedDay,
// limited to the last day of the month.
    static String FIXEDDAY(String oldval, String dateformat, int fixedDay) {
		if (oldval == null) {
			return null;
		}
		SimpleDateFormat sdf = null;	
		Date date = null;
		String val = "";
		boolean isCenturyFormat = false;
		String century = "";

		if (dateformat.compareToIgnoreCase("CYYMMDD") == 0) {
			// This format spans centuries; values that are not 7 characters long
			// are returned unchanged
			if (oldval.length() != 7)  {
				return oldval;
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
			dateformat = "YYYYMMDD";
		}

		if (dateformat.length() < 1) {
			sdf = new SimpleDateFormat("yyyyMMdd");
		} else {
			dateformat = replace(dateformat, "Y", "y");
			dateformat = replace(dateformat, "m", "M");
			dateformat = replace(dateformat, "D", "d");
			dateformat = replace(dateformat, "h", "H");
			dateformat = replace(dateformat, ":MM", ":mm");
			dateformat = replace(dateformat, ":SS", ":ss");
			sdf = new SimpleDateFormat(dateformat);
		}
		try {
			date = sdf.parse(oldval);
		} catch (ParseException ex3) {
			return oldval;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		int daytoset = fixedDay;
		int maxday = 31;
		switch(month) {
			case 1: break;
			case 2: maxday = 28;
					break;
			case 3: break;
			case 4: maxday = 30;
					break;
			case 5: break;
			case 6: maxday = 30;
					break;
			case 7: break;
			case 8: break;
			case 9: maxday = 30;
					break;
			case 10: break;
			case 11: maxday = 30;
					break;
			case 12: break;
			default: break;
		}

		if (daytoset > maxday) {
			daytoset = maxday;
		}
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		val = sdf.format(date);
		if (isCenturyFormat) {
			val = val.substring(2, val.length());
			val = century + val;
		}
		return val;
	}

    static Timestamp FIXEDDAY(Timestamp oldval, int fixedDay) {
		if (oldval == null) {
			return null;
		}
		String datestring = "";
		Date date = new Date(oldval.getTime());
		datestring = date.toString();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		//   month + 1 will return the expected number.
		int daytoset = fixedDay;
		int maxday = 31;
		switch(month) {
			case 1: break;
			case 2: maxday = 28;
					break;
			case 3: break;
			case 4: maxday = 30;
					break;
			case 5: break;
			case 6: maxday = 30;
					break;
			case 7: break;
			case 8: break;
			case 9: maxday = 30;
					break;
			case 10: break;
			case 11: maxday = 30;
					break;
			case 12: break;
			default: break;
		}

		if (daytoset > maxday) {
			daytoset = maxday;
		}
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		datestring = date.toString();
		Timestamp val = new Timestamp(date.getTime());
		return val;
	}

    static java.sql.Date FIXEDDAY(DATE oldval, int fixedDay) {
		if (oldval == null) {
			return null;
		}
		String datestring = "";
		Date date = null;
		date = oldval.dateValue();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;  // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		//   month + 1 will return the expected number.
		int daytoset = fixedDay;
		int maxday = 31;
		switch(month) {
			case 1: break;
			case 2: maxday = 28;
					break;
			case 3: break;
			case 4: maxday = 30;
					break;
			case 5: break;
			case 6: maxday = 30;
					break;
			case 7: break;
			case 8: break;
			case 9: maxday = 30;
					break;
			case 10: break;
			case 11: maxday = 30;
					break;
			case 12: break;
			default: break;
		}
		
		if (daytoset > maxday) {
			daytoset = maxday;
		}
		
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		datestring = date.toString();
		java.sql.Date val = new java.sql.Date(date.getTime());
		return val;
	}
	
    static java.sql.Date FIXEDDAY(java.sql.Date oldval, int fixedDay) {
		if (oldval == null) {
			return null;
		}
		Date date = new Date(oldval.getTime());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;  // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		//   month + 1 will return the expected number.
		int daytoset = fixedDay;
		int maxday = 31;
		switch(month) {
			case 1: break;
			case 2: maxday = 28;
					break;
			case 3: break;
			case 4: maxday = 30;
					break;
			case 5: break;
			case 6: maxday = 30;
					break;
			case 7: break;
			case 8: break;
			case 9: maxday = 30;
					break;
			case 10: break;
			case 11: maxday = 30;
					break;
			case 12: break;
			default: break;
		}
		if (daytoset > maxday) {
			daytoset = maxday;
		}
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		java.sql.Date val = new java.sql.Date(date.getTime());
		return val;
	}

// ADDRANDOMDAYS: adjusts the date by a random number of days between min and max.
// Adjustments may be positive or negative.
    static java.sql.Date ADDRANDOMDAYS(java.sql.Date oldval, String min, String max, String function) {
		if (oldval == null) {
			return null;
		}
		Date date = new Date(oldval.getTime());

		date = getDateforAddRandomDays(date, min, max, function);

		java.sql.Date val = new java.sql.Date(date.getTime());
		return val;
	}
	
    static Timestamp ADDRANDOMDAYS(Timestamp oldval, String min, String max, String function) {
		if (oldval == null) {
			return null;
		}
		Date date = new Date(oldval.getTime());

		date = getDateforAddRandomDays(date, min, max, function);
	
		Timestamp val = new Timestamp(date.getTime());
		return val;
	}

    static Timestamp ADDRANDOMDAYS(TIMESTAMP oldval, String min, String max, String function) {
		if (oldval == null) {
			return null;
		}
		Date date = null;
		try {
			date = oldval.dateValue();
		} catch (SQLException e) {
		}

		date = getDateforAddRandomDays(date, min, max, function);
		
		Timestamp val = new Timestamp(date.getTime());
		return val;
	}

    static java.sql.Date ADDRANDOMDAYS(DATE oldval, String min, String max, String function) {
		if (oldval == null) {
			return null;
		}
		Date date = null;
		date = oldval.dateValue();

		date = getDateforAddRandomDays(date, min, max, function);

		java.sql.Date val = new java.sql.Date(date.getTime());
		return val;
	}
	
// ADDRANDOMDAYS(String,): adjusts a String date by a random number of days between min and max;
// the String value must be in the same format as the format parameter.
// Adjustments may be positive or negative.

    static String ADDRANDOMDAYS(String dateformat, String oldval, String min, String max, String coltype, String function, String table, String column) {   // table and column are for error reporting
		if (oldval == null) {
			return null;
		}

		String invalid = oldval;
		boolean isCenturyFormat = false;
		String century = "";

		if (dateformat.compareToIgnoreCase("CYYMMDD") == 0) {
			// This format spans centuries; values that are not 7 characters long
			// are returned unchanged
			if (oldval.length() != 7)  {
				return oldval;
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
			dateformat = "YYYYMMDD";
		}

		dateformat = replace(dateformat, "Y", "y");
		dateformat = replace(dateformat, "m", "M");
		dateformat = replace(dateformat, "D", "d");
		dateformat = replace(dateformat, "h", "H");
		dateformat = replace(dateformat, ":MM", ":mm");
		dateformat = replace(dateformat, ":SS", ":ss");

		//Check oldval length + trim
		String formatToTest = replace(dateformat, "'", "");
		int formatlen = formatToTest.length();
		try {
			oldval = oldval.substring(0, formatlen);
		} catch (StringIndexOutOfBoundsException ex) {
			if (Datamasker.diags > 0) {
				Datamasker.logInvalidData("Table " + table + " column " + column + ":Invalid data for ADDRANDOMDAYS,  Data Ignored:" + oldval);
			}
			if (Datamasker.badDateString.length() > 0) {
				return Datamasker.badDateString;
			} else {
				return invalid;
			}
		}
		oldval = oldval.trim();
		
		// Test min max
		Integer Min = null;
		Integer Max = null;
		try {
			Min = new Integer(min);
		} catch (NumberFormatException n) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1", function));
			Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1", function));
			Datamasker.FDMExit(1);
		}
		try {
			Max = new Integer(max);
		} catch (NumberFormatException n) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm2", function));
			Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm2", function));
			Datamasker.FDMExit(1);
		}

		//Process
		String val = "";
		Date date = null;
		SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		int hashval1 = 0;
		try {
			hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
		} catch (IllegalArgumentException il) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
			Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
			Datamasker.FDMExit(1);
		}
		try {
			date = db2df2.parse(oldval);
		} catch (ParseException ex3) {
			if (Datamasker.diags > 0) {
				Datamasker.logInvalidData("Table " + table + " column " + column + ":Invalid data for ADDRANDOMDAYS,  Data Ignored:" + oldval);
			}
			return oldval;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		calendar.add(Calendar.DATE, hashval1); // using the Calender class for the Date type
		date = calendar.getTime();
		val = db2df2.format(date);
		if (isCenturyFormat) {
			val = val.substring(2, val.length());
			val = century + val;
		}
		return val;
	}




// String RANDOMDATEWITHFORMAT(): This method accepts parameters defining
// a range of dates within which to generate the date value; the result is
// written in the format given by the format parameter.
    static String RANDOMDATEWITHFORMAT(String oldval, String date1, String date2, String dateformat, boolean keepnulls) {
		String val = "";
		Date Date1 = null;
		Date Date2 = null;
		if (keepnulls) {
			if (oldval == null) {
				return null;
			}
		}

		boolean isCenturyFormat = false;
		String century = "";

		if (dateformat.compareToIgnoreCase("CYYMMDD") == 0) {
			// This format spans centuries; values that are not 7 characters long
			// are returned unchanged, but a null one gets a date
			if (oldval != null && oldval.length() != 7)  {
				return oldval;
			}
			century = oldval == null ? "" : oldval.substring(0, 1);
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
			dateformat = "YYYYMMDD";
		}


		dateformat = replace(dateformat, "Y", "y");
		dateformat = replace(dateformat, "m", "M");
		dateformat = replace(dateformat, "D", "d");
		dateformat = replace(dateformat, "h", "H");
		dateformat = replace(dateformat, ":MM", ":mm");
		dateformat = replace(dateformat, ":SS", ":ss");
		SimpleDateFormat db2df3 = new SimpleDateFormat(dateformat);

		// Test null date1
		if (date1 == null) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOM"));
			Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOM"));
			Datamasker.FDMExit(1); 
		}
		if (date1.length() < 1) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOM"));
			Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOM"));
			Datamasker.FDMExit(1); 
		}
		// Test null date2
		if (date2 == null) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOM"));
			Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOM"));
			Datamasker.FDMExit(1); 
		}
		if (date2.length() < 1) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOM"));
			Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOM"));
			Datamasker.FDMExit(1); 
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			Date1 = sdf.parse(date1);
		} catch (ParseException ex3) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", "parm1", "RANDOM"));
			Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", "parm1", "RANDOM"));
			Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr", date1));
			Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
			Datamasker.FDMExit(1); 
		}
		try {
			Date2 = sdf.parse(date2);
		} catch (ParseException ex3) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", "parm2", "RANDOM"));
			Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", "parm2", "RANDOM"));
			Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr", date2));
			Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
			Datamasker.FDMExit(1); 
		}
		//Test end date before start date
		if (Date1.after(Date2)) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0273-RandDateParms"));
			Datamasker.processErrors(Datamasker.formatMessage("m0273-RandDateParms"));
			Datamasker.FDMExit(1);
		}

		//Calculate number of days
		long val1 = Date1.getTime();
		long val2 = Date2.getTime();
		long milliSecsPerHour = 3600000;
		long milliSecsPerDay = milliSecsPerHour * 24;
			// The span is rounded to whole 24-hour days, so an hour lost or gained to daylight
			// saving does not change it. Example: 20230101 to 20230110 gives 9.
			long val3 = (val2 - val1 + milliSecsPerHour * 12) / milliSecsPerDay;

		// Generate a random value between 0 and val3; add that many days to date1; convert to format dateformat set.
			long addval = milliSecsPerDay * genRandomLong(0, val3, generator);
		Date newDate = new Date(val1 + addval + milliSecsPerHour * 12);
		// The half-day offset keeps a daylight-saving hour from moving the result to the previous
		// day; this then resets the hour of day to midnight.
		newDate.setHours(0);
		val = db2df3.format(newDate);
		// This reapplies the century digit to the generated date. It is only correct when the
		// generated year falls in the century that digit stood for. A null value has no digit and
		// takes the one of the generated year.
		if (isCenturyFormat) {
			if (century.length() == 0) century = Integer.toString(Integer.parseInt(val.substring(0, 2)) - 18);
			val = val.substring(2, val.length());
			val = century + val;
		}
		return val;
	}


   /*
   **********************************************************************************************************************************************
   * RANDOMDATE
   **********************************************************************************************************************************************
   */
   static String RANDOMDATE(String oldval,  String date1, String date2, String dbms, boolean keepnulls)
    {
      String val            = "";
      String dateformat     = "yyyy-MM-dd";
      Date Date1            = null;
      Date Date2            = null;
      
      if(keepnulls == true)
      {
         if(oldval == null)
         {
            return(null);
         }
      }
      
      if(dbms.compareToIgnoreCase("sqlserver") == 0)
      {
         dateformat = "yyyyMMdd";        
      }
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
      
      /* perform some validations on the parameters */
      if(date1 == null)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
          Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
          Datamasker.FDMExit(1);
      }
      if(date1.length() < 1)
      {
        Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
        Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
        Datamasker.FDMExit(1);       
      }

      if(date2 == null)
      {    
            Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
            Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
            Datamasker.FDMExit(1);
      }
      if(date2.length() < 1)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
          Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
          Datamasker.FDMExit(1);
      }
      
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      try
      {
         Date1 = sdf.parse(date1);
      }
      catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr","parm1","RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr","parm1","RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr",date1)); 
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         Datamasker.FDMExit(1);         
      }
      
      try
      {
         Date2 = sdf.parse(date2);
      }
      catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr","parm2","RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr","parm2","RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr",date2));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         Datamasker.FDMExit(1);
      }

      if(Date1.after(Date2) == true)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0273-RandDateParms"));
          Datamasker.processErrors(Datamasker.formatMessage("m0273-RandDateParms"));
          Datamasker.FDMExit(1);
      }
      
      long val1 = Date1.getTime();
      long val2 = Date2.getTime();
      
      /* take the difference in milleseconds */
      long milliSecsPerDay = 1000 * 60 * 60 * 24;
      val2 = val2 - val1;
                                                                      
      /* use some smarts to get the result in the range between startDate and endDate */
      long val3 = (long)val2 / (long)milliSecsPerDay;
      long addval = 0;  
      
      addval = genRandomLong(0, val3, generator);
      
      /* add a random number of days to the start date */
      val1 = val1 + (milliSecsPerDay * addval);
      Date newDate = new Date(val1);
      
      /* get rid of the hours */
      newDate.setHours(0);

      val = db2df2.format(newDate);
      return(val);
    }
 
   static Timestamp RANDOMDATE(Timestamp oldval,  String date1, String date2, String dbms, boolean keepnulls)
    {
      String dateformat     = "yyyy-MM-dd";
      Date Date1            = null;
      Date Date2            = null;
      
      if(keepnulls == true)
      {
         if(oldval == null)
         {
            return(null);
         }
      }
      Timestamp val;
      
      if(dbms.compareToIgnoreCase("sqlserver") == 0)
      {
         dateformat = "yyyyMMdd";        
      }
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
      
      /* perform some validations on the parameters */
      if(date1 == null)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
          Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
          Datamasker.FDMExit(1);
      }
      if(date1.length() < 1)
      {
        Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
        Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
        Datamasker.FDMExit(1);       
      }

      if(date2 == null)
      {    
            Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
            Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
            Datamasker.FDMExit(1);
      }
      if(date2.length() < 1)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
          Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
          Datamasker.FDMExit(1);
      }
      
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      try
      {
         Date1 = sdf.parse(date1);
      }
      catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr","parm1","RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr","parm1","RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr",date1)); 
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         Datamasker.FDMExit(1);         
      }
      
      try
      {
         Date2 = sdf.parse(date2);
      }
      catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr","parm2","RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr","parm2","RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr",date2));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         Datamasker.FDMExit(1);
      }

      if(Date1.after(Date2) == true)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0273-RandDateParms"));
         Datamasker.processErrors(Datamasker.formatMessage("m0273-RandDateParms"));
         Datamasker.FDMExit(1);
      }
      
      long val1 = Date1.getTime();
      long val2 = Date2.getTime();
      
      /* take the difference in milleseconds */
      long milliSecsPerDay = 1000 * 60 * 60 * 24;
      val2 = val2 - val1;
                                                                      
      /* use some smarts to get the result in the range between startDate and endDate */
      long val3 = (long)val2 / (long)milliSecsPerDay;
      long addval = 0;  
      
      addval = genRandomLong(0, val3, generator);
      
      /* add a random number of days to the start date */
      val1 = val1 + (milliSecsPerDay * addval);
      Date newDate = new Date(val1);
      
      /* get rid of the hours */
      newDate.setHours(0);

      val = new Timestamp(newDate.getTime());
      return(val);
    }
    
   static java.sql.Date RANDOMDATE(java.sql.Date oldval,  String date1, String date2, String dbms, boolean keepnulls)
    {
      String dateformat     = "yyyy-MM-dd";
      Date Date1            = null;
      Date Date2            = null;
      
      if(keepnulls == true)
      {
         if(oldval == null)
         {
            return(null);
         }
      }
      java.sql.Date val;
      
      if(dbms.compareToIgnoreCase("sqlserver") == 0)
      {
         dateformat = "yyyyMMdd";        
      }
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
      
      /* perform some validations on the parameters */
      if(date1 == null)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
          Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
          Datamasker.FDMExit(1);
      }
      if(date1.length() < 1)
      {
        Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
        Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
        Datamasker.FDMExit(1);       
      }

      if(date2 == null)
      {    
            Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
            Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
            Datamasker.FDMExit(1);
      }
      if(date2.length() < 1)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
          Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
          Datamasker.FDMExit(1);
      }
      
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      try
      {
         Date1 = sdf.parse(date1);
      }
      catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr","parm1","RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr","parm1","RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr",date1)); 
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         Datamasker.FDMExit(1);         
      }
      
      try
      {
         Date2 = sdf.parse(date2);
      }
      catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr","parm2","RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr","parm2","RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr",date2));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         Datamasker.FDMExit(1);
      }

      if(Date1.after(Date2) == true)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0273-RandDateParms"));
         Datamasker.processErrors(Datamasker.formatMessage("m0273-RandDateParms"));
         Datamasker.FDMExit(1);
      }
      
      long val1 = Date1.getTime();
      long val2 = Date2.getTime();
      
      /* take the difference in milleseconds */
      long milliSecsPerDay = 1000 * 60 * 60 * 24;
      val2 = val2 - val1;
                                                                      
      /* use some smarts to get the result in the range between startDate and endDate */
      long val3 = (long)val2 / (long)milliSecsPerDay;
      long addval = 0;  
      
      addval = genRandomLong(0, val3, generator);
      
      /* add a random number of days to the start date */
      val1 = val1 + (milliSecsPerDay * addval);
      Date newDate = new Date(val1);
      
      /* get rid of the hours */
      newDate.setHours(0);

      val = new java.sql.Date(newDate.getTime());
      return(val);
    }
    

   /*
   **********************************************************************************************************************************************
   * TAKERANDOMDAYS
   **********************************************************************************************************************************************
   */
   static String TAKERANDOMDAYS(String dateformat, String oldval, String min, String max, String coltype)
   {
     if(oldval == null)
     {
         return(null);
     }

      dateformat  = replace(dateformat,"Y","y");
      dateformat  = replace(dateformat,"m","M");
      dateformat  = replace(dateformat,"D","d");

      int formatlen = dateformat.length();

      oldval = oldval.substring(0,formatlen);
      oldval = oldval.trim();

      Integer Min = null;
      Integer Max = null;

      try
      {
           Min = new Integer(min);
      }
      catch(NumberFormatException n)
      {
          System.out.println("parm1 for TAKERANDOMDAYS is not a integer value");
          Datamasker.FDMExit(1);
      }

      try
      {
           Max = new Integer(max);
      }
      catch(NumberFormatException n)
      {
          System.out.println("parm2 for TAKERANDOMDAYS is not a integer value");
          Datamasker.FDMExit(1);
      }

      String val = "";
      Date date = null;
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
      int hashval1 = 0;

      hashval1 = genRandomInteger(Min.intValue(),Max.intValue(),generator);

      try
      {
           date = db2df2.parse(oldval);
      }
      catch (ParseException ex3)
      {
           System.out.println("error parsing date value for function TAKERANDOMDAYS");
           System.out.println("Value in database : " +               oldval);
           System.out.println("Dateformat : " + dateformat);
           System.out.println(ex3.getMessage());
           Datamasker.processErrors("error parsing date value for function TAKERANDOMDAYS");
           Datamasker.FDMExit(1);
      }

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      calendar.add(Calendar.DAY_OF_MONTH,-hashval1);  // subtract the random number of days
      date = calendar.getTime();

      val = db2df2.format(date);

      return(val);
  }
  
  static String HASHPASSPORT(String val)
  {
      if(val == null)
      {
          return (null);
      }

      val = val.trim();
      // The output is capped at the trimmed input length. Values with non-digits hash their digits
      // and keep the other characters in place.
      if(!val.matches("[+-]?[0-9]+"))
          return(getNumHash(val, 12, val.length(), val.length(), "", null, null, val.length()));
      String ret = getHash(val,val.length());
      return(ret);
  }

  static String getHash(String val, int colsize)
  {

     if(val == null)
     {
         return(null);
     }

       val = val.trim();
       Long VAL = null;

       try
       {
          VAL = new Long(val);
       }
       catch (NumberFormatException ex)
       {
           Datamasker.processOutputs(Datamasker.formatMessage("m0274-ValToHash"));
           Datamasker.processErrors(Datamasker.formatMessage("m0274-ValToHash"));
           Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",val));
           Datamasker.FDMExit(1);
       }

       long mykey = VAL.longValue();

         mykey += (mykey << 12);
         mykey ^= (mykey >> 22);
         mykey += (mykey << 4);
         mykey ^= (mykey >> 9);
         mykey += (mykey << 10);
         mykey ^= (mykey >> 2);
         mykey += (mykey << 7);
         mykey ^= (mykey >> 12);

       Long RET = new Long(mykey);
       String returnval = RET.toString();

       if(returnval.length() > (colsize))
       {
           returnval = returnval.substring(0,colsize);
       }
       
       return(returnval);

  }


  static String addCharatIndex(String val, int pos, char c)
  {

      String ret = "";
      String left = val.substring(0,pos);
      String right = val.substring(pos,val.length());

      ret = left + c + right;

      return(ret);

  }

  static String getNumHash(String val, long seed, int maxsize, int minsize, String suffix, String dbms, DBUtils db, int colsize)
  {

    if(val == null)
    {
        return(null);
    }

    if(val.length() < 1)
    {
        return(val);
    }

    val = val.trim();
    String left = "";
    String strdigitsOnly = "";
    Vector<nondigits> nons = new Vector<nondigits>();
     
    if(maxsize < 1)
    {
        maxsize = val.length();
    }
     
    for(int v=0; v<val.length(); v++)
    {
        char c = val.charAt(v);
        if((c > 47) && (c < 58))
        {
            strdigitsOnly = strdigitsOnly + c;
        }
        else
        {
            if(v < maxsize)
            {
                nondigits nd = new nondigits(v,c);
                nons.addElement(nd); 
            }
        }
    }

    if(strdigitsOnly.length() == 0)
    {
        return(val);
    }

    if((minsize < 1) && (maxsize < 1))
    {
        minsize = strdigitsOnly.length();
        maxsize = strdigitsOnly.length();
    }

    String masked = "";


    Vector<String> nums =  splitEqually(strdigitsOnly,18);

    for(int x=0; x<nums.size(); x++)
    {
        String hashval = getHash(nums.elementAt(x),seed,18,0,dbms, db, colsize);
        masked = masked + hashval;
    }

    if(masked.length() > (maxsize - nons.size()) && (maxsize - nons.size()) > 0)
    {
        masked = masked.substring(masked.length() - (maxsize - nons.size()),masked.length());
    }

    if(masked.substring(0,1).compareToIgnoreCase("0") == 0)
    {
        masked = "9" + masked.substring(1,masked.length());
    }

    if(nons.size() > 0)
    {
        for(int n=0; n<nons.size(); n++)
        {
            nondigits nd = nons.elementAt(n);
            masked = addCharatIndex(masked,nd.pos,nd.token); 
        }
    }

    if((minsize > 0) && (masked.length() < minsize))
    {
        int toadd = minsize - masked.length();

        for(int x=0; x<toadd; x++)
        {
            masked = masked + "9";
        }
    }

    if(masked.length() > colsize)
    {
       masked = masked.substring(masked.length() - colsize,masked.length());
    }

    if(suffix.length() > 0)
    {
        if((suffix.length() + masked.length()) <= colsize)
        {
            masked = suffix + masked;
        }
    }

    return(left + masked);
 
  }

  static String getHash(String val, long seed, int size, int suffix, String dbms, DBUtils db, int colsize)
  {

     if(val == null)
     {
         return(null);
     }

     String sql = "";
     String hashval = "";
     Long result = null;

     Long Seed = new Long(seed);
     Long bucket = new Long("4294967295");
     
     if(size < 10)
     {
         String Bucket = "";
         for(int x=0; x<size; x++)
         {
            Bucket = Bucket + "9";
         }
         bucket = new Long(Bucket);
     }

     hashval = getHash(val,size, Seed.intValue());

     if(suffix > 0)
     {
         Integer Suffix = new Integer(suffix);
         
         if((Suffix.toString().length() + hashval.length()) <= colsize)
         {
            hashval = Suffix.toString() + hashval;
         }
     }
     
     return(hashval);
         
  }

   public byte[] getHash(String password, byte[] salt) throws NoSuchAlgorithmException 
   {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      
      digest.reset();
      digest.update(salt);
      byte[] retval = null;
      
      try 
      {
         retval = digest.digest(password.getBytes("UTF-8"));
      } 
      catch (UnsupportedEncodingException e) 
      {
         e.printStackTrace();
      }
      
      return(retval);
  }
    
    public static String JSHash(String str, long seed, int length) 
    {
        int lengthtouse =0;
        lengthtouse = length;
        if (lengthtouse > str.length())
        {
         lengthtouse = str.length();
        }
        
        int i = 0;
        for (i = 0; i < lengthtouse; i++) 
        {
           seed ^= ((seed << 5) + (str.charAt(i)) + (seed >> 2));

        }
        Long Seed = new Long(seed);
        String seedval = Seed.toString();
        // The decimal form of the final seed, '-' included, is cut to lengthtouse characters when
        // longer. A final seed of 42 with lengthtouse 5 stays "42".
        if (seedval.length() > lengthtouse) seedval = seedval.substring(0,lengthtouse);
        return seedval;             
    }
     
   static String getHash(String val, int colsize, int seed)
    {

     if(val == null)
     {
         return(val);
     }

     if(val.length() < 1)
     {
         return(val);
     }

       val = val.trim();
       Long VAL = null;

       try
       {
          VAL = new Long(val);
       }
       catch (NumberFormatException ex)
       {
           Datamasker.processOutputs(Datamasker.formatMessage("m0345-hasherr","HASH"));
           Datamasker.processErrors(Datamasker.formatMessage("m0345-hasherr","HASH"));
           Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",val));
           Datamasker.FDMExit(1);
       }

       long mykey = VAL.longValue();

         mykey += (mykey << seed);
         mykey ^= (mykey >> 22);
         mykey += (mykey << 4);
         mykey ^= (mykey >> 9);
         mykey += (mykey << 10);
         mykey ^= (mykey >> 2);
         mykey += (mykey << 7);
         mykey ^= (mykey >> seed);

       String returnval = Long.toString(mykey);

       if(returnval.length() > (colsize))
       {
          returnval = returnval.substring(returnval.length() - colsize,returnval.length());
       }
       
       return(returnval);

  }

   static String getPrecHash(String val, int seed, int colsize, int prec)
    {
       
       long mykey2 = 0;
       if(val == null)
       {
           return(val);
       }

       if(val.length() < 1)
       {
           return(val);
       }
       
       Double VAL = null;
       
       try
       {
          VAL = new Double(val);
          val = new BigDecimal(val.trim()).toPlainString();
       }
       catch (NumberFormatException ex)
       {
           Datamasker.processOutputs(Datamasker.formatMessage("m0345-hasherr","HASH"));
           Datamasker.processErrors(Datamasker.formatMessage("m0345-hasherr","HASH"));
           Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",val));
           Datamasker.FDMExit(1);
       }

       int dot = val.indexOf(".");
       long mykey = 0;
   
       if(dot > 0)
       {
          mykey = new Long(val.substring(0,dot));
          mykey2 = new Long(val.substring(dot+1,val.length()));
       }
       else
       {
          mykey = new Long(val);
       }
       
       mykey += (mykey << seed);
       mykey ^= (mykey >> 22);
       mykey += (mykey << 4);
       mykey ^= (mykey >> 9);
       mykey += (mykey << 10);
       mykey ^= (mykey >> 2);
       mykey += (mykey << 7);
       mykey ^= (mykey >> seed);

       Long RET = new Long(mykey);
       String returnval = RET.toString();

       if(returnval.length() > (colsize))
       {
         returnval = returnval.substring(returnval.length() - colsize,returnval.length());
       }
       
       if(mykey2 > 0)
       {
           mykey2 += (mykey2 << seed);
           mykey2 ^= (mykey2 >> 22);
           mykey2 += (mykey2 << 4);
           mykey2 ^= (mykey2 >> 9);
           mykey2 += (mykey2 << 10);
           mykey2 ^= (mykey2 >> 2);
           mykey2 += (mykey2 << 7);
           mykey2 ^= (mykey2 >> seed);

           Long RET2 = new Long(mykey2);
           String returnval2 = RET2.toString();
           
           if(returnval2.length() > (prec))
           {
              returnval2 = returnval2.substring(returnval2.length() - prec,returnval2.length());
           }
           returnval = returnval + "." + returnval2; 
       }
       
       return(returnval);

  }

	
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
		if( option.compareToIgnoreCase("c") == 0 )
		{
			for(int x=0; x<val.length(); x++)
			{
				char token = val.charAt( x );
				ascii = (int)token;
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
				pos = Integer.parseInt( parm[j].substring( 2, 5 ) ); 
			}catch(Exception  ex ){ // catches too short parameters too.
				Datamasker.processErrors( Datamasker.formatMessage( "m0417-InvalidParm", parm[j], "POSITIONMASK" ) );
				Datamasker.processOutputs( Datamasker.formatMessage( "m0417-InvalidParm", parm[j], "POSITIONMASK" ) );
				Datamasker.FDMExit( 1 );
			}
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
			String left = num.substring( 0, num.length()-4 );
			String right = num.substring( num.length()-4, num.length() );
			try {NUM = new Integer( right );}catch( NumberFormatException ex ) {return num;};
			right = getHash( right, 4 );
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
            val = val | (bytes[i] & 0xFF);
        }
        return val;
    }
    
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
		if( charset.length() > 1 )
			origbytes = ORIGval.getBytes(Charset.forName( charset ));
		else
			origbytes = ORIGval.getBytes();
		m.update(origbytes, 0, origbytes.length);
		byte[] converted = m.digest();
		if( converted.length < 16 ) {
			Datamasker.processErrors( "error getting MD5 hashvalue for '"+ORIGval+"'" );
			Datamasker.processErrors( "resulting byte array is length "+converted.length );
			Datamasker.processOutputs( "error getting MD5 hashvalue for '"+ORIGval+"'" );
			Datamasker.processOutputs( "resulting byte array is length "+converted.length );
			Datamasker.FDMExit(1);
		}
		byte res[]=xorbyte(converted);
		int index = byteToInt(res,4);// creating a integer from 4 bytes
		index = Math.abs( index );
		index = index % (size);
		index++; // index is "1" origin.
		if( Datamasker.diags > 3 )
			Datamasker.processOutputs( "Value to Hash='"+ORIGval+"'"+" hashcode="+index );
		if( Datamasker.diags > 3 ) {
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
    	if( gender.length() < 1 )
    		gender = getINTRANGE("1", "2").toString();
        String ssn = "";
        if( gender.compareToIgnoreCase("m") == 0 )
        	gender = "1";
        if( gender.compareToIgnoreCase("f") == 0 )
        	gender = "2";
        ssn = gender;
        // get 2 char value for year
        int year = getINTRANGE(0, 99);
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
        long remainder = 97 - num % 97;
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
			if( val > 96 ) {
				islower = true;
				newval = val-96;
			} else
				newval = val-64;
			String Part = String.valueOf( newval );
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
	  byte[]    defaultBytes = text.getBytes();
      MessageDigest algorithm = MessageDigest.getInstance(method);
  	  algorithm.reset();
  	  algorithm.update(defaultBytes);
  	  byte[] messageDigest = algorithm.digest();
	  StringBuffer hexString = new StringBuffer();
  	  for (int i=0;i<messageDigest.length;i++) 
  	  {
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
		ssn = replace( ssn, seperator, "" );
		ssn = ssn.trim();
		try { new Integer(ssn); }catch( NumberFormatException ex ) {return false;} 
		if( ssn.length() != 9 ) // not a valid SSN if not 9 long
			return false;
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
		if( separator.length() < 1 )
			left = ssn.substring( 0, 9 );
		else {
			for( int x=0; x<ssn.length(); x++ )
			{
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
		if( tin.substring(0, 1).compareToIgnoreCase("9") != 0 )
			return false;
		String middle = tin.substring(3, 5);
		if( middle.compareToIgnoreCase("89") == 0 )
			return false;
		if( middle.compareToIgnoreCase("93") == 0 )
			return false;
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
		int val1 = getINTRANGE( 10, 99 );
		if( val1 < 10 )
			val1 = 99;
		Integer Part1 = new Integer( val1 );
		PART1="9"+Part1.toString();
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
				nondigits nd = new nondigits( v, c );
				nons.addElement( nd );
			}
		}
		if( nons.size() == val.length() ) // all non-digit values.
			return val;
		long hashed = getHash(Long.valueOf(strdigitsOnly).longValue());
		val = Long.toString(hashed);
		val = val.substring( 0, 9);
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
		
			Random random = new Random();
			int randInt = random.nextInt(2);
			gender = randInt == 0 ? "M" : "F";
			
		}

		String yymmddStr = getYYMMDD(dateOfBirth);
		String nnnStr = getNNN(gender);

		String yymmddnnnStr = yymmddStr + nnnStr;
		String ccStr = getCC(Long.parseLong(yymmddnnnStr));

		return yymmddnnnStr.substring(yymmddnnnStr.length()-9)+ccStr;
	}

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
		yymmddnnnStr = yymmddnnnStr.substring(yymmddnnnStr.length()-9) + ccStr;
		return yymmddnnnStr;
	}

	private static String getYYMMDD(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Integer yy = calendar.get(Calendar.YEAR);
		String yyStr = "";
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
				mm = "00";
				dd = "00";
				if(BELGIAN_YEAR < 2000) {
					yymmdd = yy+mm+dd;
				} else {
					yymmdd = "2"+yy+mm+dd;
				}
				BELGIAN_YYMMDD_SEQ = Integer.parseInt(yymmdd);
			} else {
				yymmdd = String.format("%06d", BELGIAN_YYMMDD_SEQ);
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

		if(null == BELGIAN_ID_SEQ) {
			if("U".equalsIgnoreCase(gender)) {
				BELGIAN_ID_SEQ = 001;
			} else if("M".equalsIgnoreCase(gender)) {
				BELGIAN_ID_SEQ = 001; 
			} else if("F".equalsIgnoreCase(gender)) {
				BELGIAN_ID_SEQ = 002;
			} else {
				BELGIAN_ID_SEQ = 001;
			}

		}

		String nnn = formThreeDigit(BELGIAN_ID_SEQ);
		String yymmddnnnStr = yymmdd + nnn;
		String ccStr = getCC(Long.parseLong(yymmddnnnStr));
		yymmddnnnStr = yymmddnnnStr.substring(yymmddnnnStr.length()-9) + ccStr;

		if("U".equalsIgnoreCase(gender)) {
			BELGIAN_ID_SEQ += 1;
		} else if("M".equalsIgnoreCase(gender)) {
			BELGIAN_ID_SEQ += 2;
		} else if("F".equalsIgnoreCase(gender)) {
			BELGIAN_ID_SEQ += 2;
		} else {
			BELGIAN_ID_SEQ += 1;
		}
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
		if(originalValue.length() != 11) return originalValue;
		String first = "";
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
		if(test.length()<10){
			for(int i = test.length();i<10; i++){
				test = test + "0";
			}
			BELGIAN_ID=Long.parseLong(test);
		}
		long checkDigit = 0;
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

		oddSum = digits[0] + digits[2] + digits[4] + digits[6] + digits[8];
		evenSum = digits[1] + digits[3] + digits[5] + digits[7];
		total = (oddSum * 3) + evenSum;
		checkDigit1 = 10 - (total % 10);

		oddSum = checkDigit1 + digits[7] + digits[5] + digits[3] + digits[1];
		evenSum = digits[0] + digits[2] + digits[4] + digits[6] + digits[8];
		total = (oddSum * 3) + evenSum;
		checkDigit2 = 10 - (total % 10);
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
				return originalValue;
			}
		}

		int[] multiplier = {5,4,3,2,7,6,5,4,3,2};
		int checkDigit = 0;
		for(int i = 0;i<10;i++)
		{
			checkDigit += digits[i]*multiplier[i];
		}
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
				Datamasker.FDMExit(1);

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


    /*
       Returns the RUT check digit for the first 8 digits of value
    */
    static String getRUTChecknumber(String value) { 

        if(value==null) {
            return(null); 
        }

        String returnval = "0"; 
        
        // filter
        if(value.length()<2) return null;
     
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

           int modvalue = addedvalue %  11; 
           int checkdigit = 11 - modvalue; 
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
        if (digitCount != 9)
        {
            return(val);
        }
                                                                                                                         
        // test data  , we also may have borked up an already bad SSN here
                
        if ((rgbNum[0] == '9') && (rgbNum[1] == '9') && (rgbNum[2] == '9'))
        {
            return(val);
        }
        
        rgbNum[0] = '9';
        rgbNum[1] = '9';
        rgbNum[2] = '9';
                
        for (int x = 3;x < rgbNum.length;x++)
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

                
        if ((digitCount < 6) || (digitCount != noDigits))
        {
            return(val);
        }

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

        if(value==null) {

            return(null);
        }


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
    
    
   if(format.compareToIgnoreCase("POSTALCODE3")==0 && value.length() > 0) {
	   
	   value =value.substring(0,Math.min(3, value.length()));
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
       
    
    if(value.length() == 6) {

       return(value);   

   
    }
       
    
   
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
    
    

    return(value); 

}
    
static String NEXTVAL(String seqName) {

	// get next value from sequence

	Statement stmt = null;
	Object result = null;
	String returnval = "";
	String sql = "select " + seqName + ".NEXTVAL from dual";
	ResultSet results = null;

	// execute query

	try {
		stmt = Datamasker.xrefdb.connection.createStatement();
	} catch (SQLException excp) {

		Datamasker.processErrors(Datamasker.formatMessage("m0301-SQLErr", sql));
		Datamasker.processOutputs(Datamasker.formatMessage("m0301-SQLErr", sql));
		Datamasker.FDMExit(1);
	}

	try {
		results = stmt.executeQuery(sql);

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


/**
 * Returns sequential Turkish tax IDs.
 * @param start The first value of the sequence. Its last digit is dropped to get the starting value of the sequence.
 * @param end The sequence stops increasing once it reaches this value without its last digit.
 * @return A 10 digit sequential Turkish tax ID
 */
public static synchronized String sequentialTurkishTaxID(long start, long end){

	String turkishTaxID = "";
	

		if (null == TURKISH_TAX_ID_SEQ){
			
			/**
			 * drop the last digit of start
			 */
			TURKISH_TAX_ID_SEQ = start/10;
			
		}
		
		turkishTaxID = TURKISH_TAX_ID_SEQ.toString();
		
		// Once the counter reaches end without its last digit it stops, so every later call
		// returns the same ID. Example: end 1234567910 stops the sequence at 123456791.
		if(TURKISH_TAX_ID_SEQ < end/10){
			TURKISH_TAX_ID_SEQ++;
		}
			
		/**
		 * start position of substring is inclusive 
		 * end position of substring is exclusive for end of string
		 */
		turkishTaxID = turkishTaxID.substring(0,9);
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
	turkishTaxID = turkishTaxID.substring( 0 , 9 ); 
	return turkishTaxID + getTurkishTaxIDCheckDigit2( turkishTaxID );
}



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
	
	if (Long.parseLong( originalValue ) < 100000000L ){
		originalValue = String.valueOf( Long.parseLong( originalValue ) + 100000000L );
	}
	
	return originalValue + getTurkishTaxIDCheckDigit2( originalValue );
}



}
