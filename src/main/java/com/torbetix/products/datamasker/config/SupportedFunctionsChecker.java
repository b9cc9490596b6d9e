package com.torbetix.products.datamasker.config;

import static com.torbetix.products.datamasker.constants.SupportedFunctionEnum.*;

import com.torbetix.products.datamasker.maskfunction;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Pre process the rules and check the functions that have been supplied.
 */
public class SupportedFunctionsChecker {

    /**
     * The list is kept as given and is scanned on every lookup of a name that is not built in.
     */
    private List<maskfunction> functions;

    /**
     * Constructor to assign the config with all discovered functions.
     * 
     * @param functions
     *            The list of functions, including any custom functions that should be evaluated.
     */
    public SupportedFunctionsChecker(List<maskfunction> functions) {
        this.functions = functions;
    }

    /**
     * Used to check out if the supplied function exists in the permitted list. Any function not supported before but now in or
     * any removed should be adjusted in the underlying enum class SupportedFunctionEnum.
     * 
     * @param function
     *            The function that should be checked.
     * @return True if the function exists for any user. False if the function does not exist in the permitted list or as a custom
     *         function.
     */
    public boolean functionExists(String function) {
        // Upper case the function name and check it against the supported functions enum.
        boolean functionExists = EnumSet.of(ACCT_01, ADD, ADDDAYS, ADDPERCENT, ADDRANDOM, ADDRANDOMDAYS, ADDRANDOMHOURS,
        ADDRANDOMMINUTES, ADDRANDOMSECONDS, ADDRANDOMYEARS, ADDRESS1, AMEXCARD, AND, CHARHASH, CHECKRUT, COMBINEVALS, CONCAT,
        CREDITCARDKEEPTYPE, DECRYPT, DELETE, DOB, DOD, EDI_MASK, EMAIL, ENCRYPT, ENCRYPTUSSSN, FILL, FIXED, FIXEDDAY,
        FIXEDUNIQUE, FORMATENCRYPT, FORMATHASH, FORMATLUHN, FORMATMASK, FORMATVIN, FRENCHSSN, GENCARD, GUID, HASH, HASHABN,
        HASHACN, HASHBSN, HASHCARD, HASHCARD4, HASHDOB, HASHDAYS, HASHIBAN, HASHFINNISHID, HASHLOV, HASHLOV1, HASHPASSPORT,
        HASHPHONE4, HASHRUT, HASHSIN, HASHSPANISHID, HASHTIN, HASHTURKISHID, HASHTURKISHTAXID, HASHUSSSN, HASHUSSSN4, IGNORE,
        INTRANGE, LUHN, MASKBELGIANID, MASTERCARD, MOVETOKEN, NEXTVAL, NIDECRD, NINO, NUMERICRANGE, NUMHASH, OR, PARTMASK,
        PHONE_01, POSITIONMASK, RANDEIN, RANDHIC, RANDLOV, RANDLOV1, RANDLOV2, RANDOM, RANDOMBLOB, RANDOMDATE, RANDOMDAYS,
        RANDOMTXT, RANDSSN, REGEXPINCREMENT, REGEXPREPLACE, REGEXPSUBSTR, REPLACE, RIDCHECKDIGIT, RJUST, RUT, SEQCHAR, SEQLOV,
        SEQLOV1, SEQNUMBER, SHUFFLE, SIN, SQLFUNCTION, SSN_01, SUBSTR, SWEDISHID, TIN, TRANSLATE, TRANSLATERAND, TRANSPOSE,
        TRIM, TRUNCATE, UNIQUEBELGIANID, UNIQUEBSN, UNIQUECPR, UNIQUEFINNISHID, UNIQUESPANISHID, UNIQUESWEDISHID,
        UNIQUETURKISHID, UNIQUETURKISHTAXID, USPHONE, USPHONE_10, USZIP, USZIP_4, VALIDSIN, VALIDSSN, VALIDSSNSUB, VALIDTIN,
        VARIANCE, VARIENCE, VISACARD, WHERE, XMLREPLACE).contains(fromValue(function.toUpperCase(Locale.ENGLISH)));

        // A name counts as built in only if its constant is listed in the set above, so a constant
        // added to SupportedFunctionEnum also has to be added there. The name is upper-cased with
        // Locale.ENGLISH, so the default locale cannot change letters such as "i". A null function
        // throws NullPointerException.
        if (!functionExists) {
            // Check if a custom function is available and exit if so
            for (maskfunction func : functions) {
                // Only entries marked custom count here, and names match without regard to case.
                if (func.isCustom() && func.getFunctionname().equalsIgnoreCase(function)) {
                    return true;
                }
            }
        }
        // False means the name is neither a listed built-in nor a custom function.
        return functionExists;
    }
}
