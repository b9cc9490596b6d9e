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

public class randfunctions {

    public randfunctions() {
        setEarliest();
    }

    static Random generator = new Random();

    static Vector columnsequences = new Vector();
    String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    SimpleDateFormat db2df1 = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSSSSS");
    static DateTimeFormatter db2df2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static Date earliestdate;
    static fileFunctions filef = new fileFunctions();
    static Integer mastercardStartDigits = 51;
    static Integer visaStartDigits = 4;
    static Integer amexStartDigits = 37;
    static Integer dinersStartDigits = 54;
    static BaseConverterUtil baseConv = new BaseConverterUtil();
    static long lSequence = -1;
    static final Integer TURKISH_ID_PART_MIN = Integer.valueOf(100000000);
    static long BELGIAN_ID = 0;
    private static Integer TURKISH_ID_SEQ = null;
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

    //SPANISH IDS

    static String uniqueSpanishID(String mixed) {
        String ID = "";
        String checkLetter = randfunctions.getCheckLetter(randfunctions.SPANISH_ID % 23);
        String first = "X";
        String nie = "";

        if (mixed.compareToIgnoreCase("Y") == 0) {
            boolean isnie = true;
            //means we use mixed numbers and NIEs
            //numbers starting with 1 or 2 that are even become NIEs, the rest are regular
            String test = Integer.toString(randfunctions.SPANISH_ID).substring(0, 1);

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
                nie = (Integer.toString(randfunctions.SPANISH_ID)).substring(1, 8);
                ID = first + nie + checkLetter;

            } else {
                ID = Integer.toString(randfunctions.SPANISH_ID) + checkLetter;
            }

        } else {
            ID = Integer.toString(randfunctions.SPANISH_ID) + checkLetter;
        }

        randfunctions.SPANISH_ID++;
        return (ID);
    }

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
    static Integer SPANISH_ID = 10000000;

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
        return "0123456789.ABCDEFGH..JKLMN.P.R..STUVWXYZ".indexOf(c) % 10;
    }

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

    static private boolean validate(String vin) {
        return getCheckDigit(vin) == vin.charAt(8);
    }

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
        right = replace(right, "I", "A");
        right = replace(right, "O", "B");
        right = replace(right, "Q", "C");
        vin = left + "_" + right;
        char checkdigit = getCheckDigit(vin);
        if (checkdigit == '~') {
            if (Datamasker.diags > 0) {
                Datamasker.processOutputs("Invalid VIN number to mask:" + retvalue + " value NOT masked");
            }
            return retvalue;
        } else {
            vin = left + checkdigit + right;
        }
        return vin;
    }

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
                res += (char) ((c + upkey.charAt(u) - 130) % 26 + 65);
                u++;
                u %= upkey.length();//go back if u exceeds length of upkey
                processed = true;
            }
            if (c > 96 && c < 123) // lowercase chars
            {
                res += (char) ((c + lowkey.charAt(l) - 194) % 26 + 97);
                l++;
                l %= lowkey.length();
                processed = true;
            }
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

        val = makeValidNumber(strdigitsOnly, strdigitsOnly.length());

        for (int n = 0; n < nons.size(); n++) {
            nondigits nd = nons.elementAt(n);
            val = addCharatIndex(val, nd.pos, nd.token);
        }

        return val;
    }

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
            end = val.substring(Math.max(0, val.length() - last), val.length());
            val = val.substring(0, Math.max(0, val.length() - last));
        }

        if (first < 1 && last < 1) {
            boolean processed = false;
            if (startchars > 0) {
                if (startchars > val.length()) {
                    startchars = val.length();
                }
                start = val.substring(0, startchars);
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
                middle = val.substring(startchars, val.length());
                val = middle;
                processed = true;
            }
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
                return (startDigit + start + middle + end);
            }
        }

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



}
