/*
 * Enumerates the masking function keywords the tool recognises, each constant holding the exact
 * spelling that input is matched against. When the class initialises, a static block fills a map
 * from each spelling to its constant. fromValue upper-cases the requested name and looks it up
 * there, so matching ignores case and gives null for null or unknown names. Most spellings equal
 * the constant name, but USPHONE_10 and USZIP_4 carry text that is not a legal Java identifier.
 */
package com.torbetix.products.datamasker.constants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public enum SupportedFunctionEnum {
    HASHFINNISHID("HASHFINNISHID")
    ,UNIQUEFINNISHID("UNIQUEFINNISHID")
    ,HASHABN("HASHABN")
    ,HASHACN("HASHACN")
    ,REGEXPSUBSTR("REGEXPSUBSTR")
    ,REGEXPREPLACE("REGEXPREPLACE")
    ,REGEXPINCREMENT("REGEXPINCREMENT")
    ,SUBSTR("SUBSTR")
    ,UNIQUECPR("UNIQUECPR")
    ,UNIQUEBSN("UNIQUEBSN")
    ,FRENCHSSN("FRENCHSSN")
    ,TRIM("TRIM")
    ,HASHBSN("HASHBSN")
    ,HASHUSSSN("HASHUSSSN")
    ,HASHTIN("HASHTIN")
    ,HASHIBAN("HASHIBAN")
    ,HASHTURKISHID("HASHTURKISHID")
    ,UNIQUETURKISHID("UNIQUETURKISHID")
    ,HASHDOB("HASHDOB")
    ,HASHDAYS("HASHDAYS")
    ,HASHUSSSN4("HASHUSSSN4")
    ,HASHPASSPORT("HASHPASSPORT")
    ,HASHCARD("HASHCARD")
    ,HASHCARD4("HASHCARD4")
    ,FORMATHASH("FORMATHASH")
    ,UNIQUESWEDISHID("UNIQUESWEDISHID")
    ,SWEDISHID("SWEDISHID")
    ,RANDEIN("RANDEIN")
    ,RANDHIC("RANDHIC")
    ,CREDITCARDKEEPTYPE("CREDITCARDKEEPTYPE")
    ,RANDOMBLOB("RANDOMBLOB")
    // Product Specific Functions
    ,NINO("NINO")
    ,VALIDSIN("VALIDSIN")
    ,SIN("SIN")
    ,HASHSIN("HASHSIN")
    ,LUHN("LUHN")
    ,COMBINEVALS("COMBINEVALS")
    ,CONCAT("CONCAT")
    ,ADDRESS1("ADDRESS1")
    ,VALIDSSNSUB("VALIDSSNSUB")
    ,VALIDTIN("VALIDTIN")
    ,TIN("TIN")
    ,PARTMASK("PARTMASK")
    ,POSITIONMASK("POSITIONMASK")
    ,HASHPHONE4("HASHPHONE4")
    ,IGNORE("IGNORE")
    ,RJUST("RJUST")
    ,VALIDSSN("VALIDSSN")
    ,ADDRANDOMYEARS("ADDRANDOMYEARS")
    ,FILL("FILL")
    ,FIXEDUNIQUE("FIXEDUNIQUE")
    ,GUID("GUID")
    ,RUT("RUT")
    ,NUMHASH("NUMHASH")
    ,HASHRUT("HASHRUT")
    ,CHECKRUT("CHECKRUT")
    ,SEQCHAR("SEQCHAR")
    ,TRANSPOSE("TRANSPOSE")
    ,ENCRYPT("ENCRYPT")
    ,DECRYPT("DECRYPT")
    // Standard Functions
    ,DELETE("DELETE")
    ,TRUNCATE("TRUNCATE")
    ,SHUFFLE("SHUFFLE")
    ,HASH("HASH")
    ,CHARHASH("CHARHASH")
    ,DOB("DOB")
    ,DOD("DOD")
    ,RANDOMTXT("RANDOMTXT")
    ,SQLFUNCTION("SQLFUNCTION")
    ,VARIENCE("VARIENCE")
    ,VARIANCE("VARIANCE")
    // Test Data Functions
    ,GENCARD("GENCARD")
    ,MASTERCARD("MASTERCARD")
    ,VISACARD("VISACARD")
    ,AMEXCARD("AMEXCARD")
    // Utility Functions
    ,WHERE("WHERE")
    ,OR("OR")
    ,AND("AND")
    ,FIXED("FIXED")
    ,RANDLOV("RANDLOV")
    ,RANDLOV1("RANDLOV1")
    ,HASHLOV1("HASHLOV1")
    ,RANDLOV2("RANDLOV2")
    ,SEQLOV1("SEQLOV1")
    ,SEQLOV("SEQLOV")
    ,USPHONE("USPHONE")
    ,USPHONE_10("USPHONE(10)")
    ,EMAIL("EMAIL")
    ,USZIP("USZIP")
    ,USZIP_4("USZIP+4")
    ,NUMERICRANGE("NUMERICRANGE")
    ,INTRANGE("INTRANGE")
    ,RANDOM("RANDOM")
    ,RANDOMDATE("RANDOMDATE")
    ,ADDRANDOM("ADDRANDOM")
    ,ADDRANDOMDAYS("ADDRANDOMDAYS")
    ,RANDOMDAYS("RANDOMDAYS")
    ,FIXEDDAY("FIXEDDAY")
    ,ADDDAYS("ADDDAYS")
    ,ADD("ADD")
    ,ADDPERCENT("ADDPERCENT")
    ,RANDSSN("RANDSSN")
    ,REPLACE("REPLACE")
    ,TRANSLATE("TRANSLATE")
    ,SEQNUMBER("SEQNUMBER")
    ,ADDRANDOMSECONDS("ADDRANDOMSECONDS")
    ,ADDRANDOMMINUTES("ADDRANDOMMINUTES")
    ,ADDRANDOMHOURS("ADDRANDOMHOURS")
    ,FORMATMASK("FORMATMASK")
    ,FORMATENCRYPT("FORMATENCRYPT")
    ,FORMATVIN("FORMATVIN")
    ,FORMATLUHN("FORMATLUHN")
    ,ACCT_01("ACCT_01")
    ,SSN_01("SSN_01")
    ,PHONE_01("PHONE_01")
    ,NEXTVAL("NEXTVAL")
    ,HASHLOV("HASHLOV")
    ,EDI_MASK("EDI_MASK")
    ,RIDCHECKDIGIT("RIDCHECKDIGIT")
    ,UNIQUEBELGIANID("UNIQUEBELGIANID")
    ,MASKBELGIANID("MASKBELGIANID")
    ,UNIQUETURKISHTAXID("UNIQUETURKISHTAXID")
    ,HASHTURKISHTAXID("HASHTURKISHTAXID")
    ,MOVETOKEN("MOVETOKEN")
    ,XMLREPLACE("XMLREPLACE")
    ,NIDECRD("NIDECRD")
    ,UNIQUESPANISHID("UNIQUESPANISHID")
    ,HASHSPANISHID("HASHSPANISHID")
    ,TRANSLATERAND("TRANSLATERAND")
    ,ENCRYPTUSSSN("ENCRYPTUSSSN")
    ;
    /**
     * Spelling used as the lookup key, so callers must pass "USPHONE(10)" or "USZIP+4", not the
     * constant names USPHONE_10 or USZIP_4, to reach those two constants.
     */
    String functionName = null;

    /**
     * Keys are the functionName strings, all already upper case, so upper-casing the argument in
     * fromValue is enough for a case-insensitive match; a repeated spelling would keep only the
     * later constant.
     */
    private static final Map<String, SupportedFunctionEnum> lookup = new HashMap<String, SupportedFunctionEnum>();
    static
    {
        // Enum constants are constructed before this static block runs, so values() is complete
        // and every functionName is set here.
        for (final SupportedFunctionEnum functionEnum : SupportedFunctionEnum.values())
        {
            lookup.put(functionEnum.functionName, functionEnum);
        }
    }
    SupportedFunctionEnum(String name) {
        this.functionName = name;
    }

    /**
     * Example: "usZip+4" becomes "USZIP+4" and returns USZIP_4, while "USZIP_4" returns null;
     * Locale.ENGLISH keeps "hashtin" mapping to "HASHTIN" under a Turkish default locale, where a
     * plain toUpperCase would give a dotted capital I.
     */
    public static SupportedFunctionEnum fromValue(final String function) {
        if (Objects.isNull(function))
            return null;
        return lookup.get(function.toUpperCase(Locale.ENGLISH));
    }
}
