/*
 * Calls Datamasker.resolveFunction one value at a time through mask. mask fixes the many context
 * arguments a file job passes and leaves the function, parameters, null handling, date format,
 * seed list, original value, width, row index and seed key to each test. Results are checked by
 * shape, by repeatability or by small worked cases, and luhn and vin recompute check digits on
 * their own. Datamasker's static flags, seed categories, options and bundle are shared, so tests
 * that change them put them back in finally blocks.
 */
package com.torbetix.products.datamasker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torbetix.products.datamasker.config.AppLoggers;
import com.torbetix.products.datamasker.config.FDMOptionsFileConfig;

/** Masks single values through Datamasker.resolveFunction as the file callers do. */
class ResolveFunctionTest {

	@BeforeAll
	static void setUp() {
		// Loaded once for the class, since the error paths format their messages from this bundle.
		Datamasker.messages = ResourceBundle.getBundle("SDMmessages");
	}

	/**
	 * index reaches sequence functions such as SEQLOV, and lovId is the key RANDLOV1 looks up; the
	 * remaining arguments are fixed.
	 */
	static Object mask(String function, String parm1, String parm2, String parm3, String keepnulls, String dateformat, HashMap<Integer, String> seedlist,
			Object orig, int colsize, int index, String lovId) {
		return Datamasker.resolveFunction(function, parm1, parm2, parm3, "", keepnulls, dateformat, seedlist, orig, colsize, "java.lang.String", "file",
				new ArrayList(), 0, "", "COL", "", 1, "", "", null, index, false, lovId, "", false, 0, 0, null, null, null, null, null);
	}

	/**
	 * Keeps nulls, uses no date format and no seed list, a width of 64 and row index 0.
	 */
	static Object mask(String function, String parm1, String parm2, Object orig) {
		return mask(function, parm1, parm2, "", "Y", "", null, orig, 64, 0, "");
	}

	/**
	 * Doubles every second digit from the right, subtracting 9 from results over 9. For example,
	 * 4111111111111111 sums eight 1s, seven 2s and 8 from the leading 4, 30 in all, so it passes.
	 */
	static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return sum % 10 == 0;
	}

	static boolean vin(String vin) {
		// A character's index modulo 10 is its value, e.g. A at 11 gives 1 and S at 32 gives 2;
		// dots fill the places of I, O and Q, which VINs exclude.
		String values = "0123456789.ABCDEFGH..JKLMN.P.R..STUVWXYZ";
		int[] weights = { 8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += values.indexOf(vin.charAt(i)) % 10 * weights[i];
		// The ninth character carries weight 0 and must equal the weighted sum modulo 11, with 10
		// written as X.
		return "0123456789X".charAt(sum % 11) == vin.charAt(8);
	}

	@Test
	void hashFunctionsGiveTheSameOutputForTheSameInput() {
		// Function names match without regard to case.
		Object hashed = mask("HASH", "", "", "123456789");
		assertEquals(hashed, mask("hash", "", "", "123456789"));
		assertNotEquals("123456789", hashed);
		// HASH gives a whole number of up to 64 digits, possibly negative.
		assertTrue(hashed.toString().matches("-?\\d{1,64}"));
		Object chars = mask("CHARHASH", "", "", "Smith");
		assertEquals(chars, mask("CHARHASH", "", "", "Smith"));
		assertTrue(chars.toString().matches("[0-9a-f]+"));
		Object format = mask("FORMATHASH", "", "", "Ab12-x");
		assertEquals(format, mask("FORMATHASH", "", "", "Ab12-x"));
		// FORMATHASH keeps the input's pattern, the class of each character as getPattern reports
		// it.
		assertEquals(randfunctions.getPattern("Ab12-x"), randfunctions.getPattern(format.toString()));
	}

	@Test
	void formatEncryptKeepsTheFormat() {
		Object enc = mask("FORMATENCRYPT", "", "", "AB12-cd34");
		assertNotEquals("AB12-cd34", enc);
		assertEquals(enc, mask("FORMATENCRYPT", "", "", "AB12-cd34"));
		// Upper-case letters, lower-case letters and digits keep their class and the dash stays,
		// so AB12-cd34 maps to AANN-aaNN.
		assertEquals("AANN-aaNN", randfunctions.getPattern(enc.toString()));
		// parm1 and parm2 of 2 leave the first two and the last two characters unencrypted.
		Object kept = mask("FORMATENCRYPT", "2", "2", "AB12-cd34");
		assertTrue(kept.toString().startsWith("AB") && kept.toString().endsWith("34"));
	}

	@Test
	void seedListFunctionsPickFromTheList() {
		HashMap<Integer, String> seeds = new HashMap<Integer, String>();
		seeds.put(1, "Anna");
		seeds.put(2, "Ben");
		seeds.put(3, "Carl");
		// Seed keys start at 1, so index 2 picks the second entry.
		assertEquals("Ben", mask("SEQLOV", "names.txt", "", "", "Y", "", seeds, "x", 10, 2, ""));
		assertTrue(seeds.containsValue(mask("RANDLOV", "names.txt", "", "", "Y", "", seeds, "x", 10, 0, "")));
		Object hashed = mask("HASHLOV", "names.txt", "", "", "Y", "", seeds, "Smith", 10, 0, "");
		assertTrue(seeds.containsValue(hashed));
		// HASHLOV depends on the original value, not on the row index, so index 3 gives the same
		// pick as index 0.
		assertEquals(hashed, mask("HASHLOV", "names.txt", "", "", "Y", "", seeds, "Smith", 10, 3, ""));
		HashMap<Integer, String> many = new HashMap<Integer, String>();
		for (int i = 1; i <= 1000; i++) many.put(i, "v" + i);
		Datamasker.MD5HASHLOV = true;
		try {
			// Every character counts in the MD5 index, multi-byte ones included.
			assertNotEquals(mask("HASHLOV", "l.txt", "", "", "Y", "", many, "\u00e91", 10, 0, ""), mask("HASHLOV", "l.txt", "", "", "Y", "", many, "\u00e92", 10, 0, ""));
		} finally {
			Datamasker.MD5HASHLOV = false;
		}
		// The third constructor field is the one that parm2 "3" asks for below.
		ArrayList<seed> ny = new ArrayList<seed>(Arrays.asList(new seed("NY", "Albany", "12207", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", 0, 0)));
		// Registers category CITY with a single value keyed NY, so RANDLOV1 with lovId NY has only
		// one choice.
		Datamasker.seedCatVals.add(new seedCategoryValues(new ArrayList<seedValue>(Arrays.asList(new seedValue("CITY", "NY", ny))), "CITY"));
		// With parm2 empty, the city field comes back; with "3", the third field does. A key with
		// no values, TX, leaves the original.
		assertEquals("Albany", mask("RANDLOV1", "CITY", "", "", "Y", "", null, "Boston", 10, 0, "NY"));
		assertEquals("12207", mask("RANDLOV1", "CITY", "3", "", "Y", "", null, "Boston", 10, 0, "NY"));
		assertEquals("Boston", mask("RANDLOV1", "CITY", "", "", "Y", "", null, "Boston", 10, 0, "TX"));
		HashMap<Integer, String> swedish = new HashMap<Integer, String>();
		swedish.put(1, "987,123");
		// The date part before the dash is kept, and the digits after it follow from the one seed
		// line.
		assertEquals("19800203-1237", mask("UNIQUESWEDISHID", "swe.txt", "", "", "Y", "", swedish, "19800203-9876", 13, 0, ""));
	}

	@Test
	void dateFunctionsKeepTheFormat() {
		String dob = mask("HASHDOB", "", "", "", "Y", "yyyy-MM-dd", null, "1980-05-17", 10, 0, "").toString();
		LocalDate masked = LocalDate.parse(dob);
		assertNotEquals("1980-05-17", dob);
		// HASHDOB moves the date by at most 29 days without changing the whole-year age as of
		// today.
		assertTrue(Math.abs(ChronoUnit.DAYS.between(LocalDate.of(1980, 5, 17), masked)) <= 29);
		assertEquals(Period.between(LocalDate.of(1980, 5, 17), LocalDate.now()).getYears(), Period.between(masked, LocalDate.now()).getYears());
		// 2020-01-01 plus 10 days is 2020-01-11, written in the given format.
		assertEquals("2020-01-11", mask("ADDDAYS", "10", "", "", "Y", "yyyy-MM-dd", null, "2020-01-01", 10, 0, ""));
		// Every match of the parm1 pattern moves by parm2 days, 15 to 20 and 20 to 25, and the
		// text around the matches is kept.
		assertEquals("Admitted 2023-01-20, left 2023-01-25",
				mask("REGEXPINCREMENT", "\\d{4}-\\d\\d-\\d\\d", "5", "", "Y", "yyyy-MM-dd", null, "Admitted 2023-01-15, left 2023-01-20", 64, 0, ""));
		// parm1 and parm2 give the range as yyyyMMdd.
		assertTrue(mask("RANDOMDATE", "20100101", "20101231", "", "Y", "", null, "2000-01-01", 10, 0, "").toString().matches("2010-\\d\\d-\\d\\d"));
		// With keepnulls N, a null original still gets a date, written in the 7-character CYYMMDD
		// layout.
		assertTrue(mask("RANDOMDATE", "19900101", "19901231", "", "N", "CYYMMDD", null, null, 7, 0, "").toString().matches("190\\d{4}"));
	}

	@Test
	void cardFunctionsGiveValidCheckDigits() {
		String visa = mask("VISACARD", "", "", "x").toString();
		// 16 digits led by 4, with a valid Luhn check digit.
		assertTrue(visa.matches("4\\d{15}") && luhn(visa), visa);
		String card = mask("HASHCARD", "", "", "4111111111111111").toString();
		// HASHCARD keeps the first two digits, gives a valid check digit and repeats for the same
		// input.
		assertTrue(card.matches("41\\d{14}") && luhn(card), card);
		assertEquals(card, mask("HASHCARD", "", "", "4111111111111111"));
		String ssn = mask("HASHUSSSN", "", "", "123-45-6789").toString();
		assertTrue(ssn.matches("\\d{3}-\\d{2}-\\d{4}") && !ssn.equals("123-45-6789"), ssn);
		String vin = mask("FORMATVIN", "", "", "1HGCM82633A004352").toString();
		// The first eight characters are kept and the check digit in the ninth place stays valid.
		assertTrue(!vin.equals("1HGCM82633A004352") && vin.startsWith("1HGCM826") && vin(vin), vin);
		// Repeated because the result is random; each one must be 15 digits led by 1 or 2.
		for (int i = 0; i < 300; i++) {
			String french = mask("FRENCHSSN", "", "", "x").toString();
			assertTrue(french.matches("[12]\\d{14}"), french);
		}
		// The only UNIQUETURKISHTAXID caller in the tests, so this seeds the shared counter.
		String[] tax = new String[4];
		for (int i = 0; i < 4; i++) tax[i] = mask("UNIQUETURKISHTAXID", "1234567890", "1234567910", "x").toString();
		// The third call's value is expected to begin with 123456791, and the fourth call's value
		// to equal it.
		assertEquals("123456791", tax[2].substring(0, 9));
		assertEquals(tax[2], tax[3]);
	}

	@Test
	void encryptThenDecryptGivesTheOriginal() {
		// Decrypting with the same key k3y gives back what was encrypted.
		Object encrypted = mask("ENCRYPT", "k3y", "", "Secret 123");
		assertNotEquals("Secret 123", encrypted);
		assertEquals("Secret 123", mask("DECRYPT", "k3y", "", encrypted));
	}

	@Test
	void numericRangesAndTextStayInRange() {
		for (int i = 0; i < 20; i++) {
			// Both bounds are inclusive.
			int value = Integer.parseInt(mask("INTRANGE", "5", "10", "1").toString());
			assertTrue(value >= 5 && value <= 10);
			// Letters only, with a length from parm1 to parm2.
			String text = mask("RANDOMTXT", "3", "6", "x").toString();
			assertTrue(text.matches("[a-zA-Z]{3,6}"), text);
		}
		// ADD gives the sum as text.
		assertEquals("105", mask("ADD", "5", "", "100"));
		// Each character of parm1 maps to the one at the same place in parm2, so a, b and c become
		// A, B and C while DEF is untouched.
		assertEquals("ABCDEF", mask("TRANSLATE", "abc", "ABC", "abcDEF"));
	}

	@Test
	void keepnullsKeepsNullAndBlankOriginals() {
		// With keepnulls Y, a null stays null.
		assertNull(mask("HASH", "", "", null));
		// With keepnulls N, a null original still gets a generated address.
		assertTrue(mask("EMAIL", "", "", "", "N", "", null, null, 10, 0, "").toString().contains("@"));
		Datamasker.blanksAsNulls = true;
		try {
			// With blanksAsNulls set, a blank original counts as null and comes back unchanged,
			// even with keepnulls left empty.
			assertEquals("   ", mask("EMAIL", "", "", "", "", "", null, "   ", 10, 0, ""));
		} finally {
			Datamasker.blanksAsNulls = false;
		}
	}

	@Test
	void aBadParameterIsReportedAndTheValueKept() {
		ArrayList<String> logged = new ArrayList<String>();
		// Captures each message logged to the INFO logger while the two bad calls run.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger.getLogger(AppLoggers.INFO.toString()).addHandler(handler);
		try {
			// parm1 x is not a whole number, so INTRANGE reports it and returns the original 7.
			assertEquals("7", mask("INTRANGE", "x", "10", "7"));
			assertEquals("2020-01-01", mask("ADDDAYS", "ten", "", "", "Y", "yyyy-MM-dd", null, "2020-01-01", 10, 0, ""));
		} finally {
			Logger.getLogger(AppLoggers.INFO.toString()).removeHandler(handler);
		}
		// The expected texts are built with formatMessage, so the test does not depend on the
		// bundle's wording.
		assertTrue(logged.contains(Datamasker.formatMessage("m0344-intrange", "parm1")), logged.toString());
		assertTrue(logged.contains(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADDDAYS")), logged.toString());
	}

	/**
	 * Public and static so the options can name it by class; mask receives the original value
	 * first and parm1 second, so abc with ! gives cba!.
	 */
	public static class Reverse implements IMaskFunction {
		public Object mask(Object... rest) {
			return new StringBuilder(rest[0].toString()).reverse().append(rest[1]).toString();
		}
	}

	@Test
	void customFunctionsRunTheirClass(@TempDir Path dir) throws Exception {
		// An entry is NAME:class; the function is called as reverse, so the name matches without
		// regard to case.
		Path options = Files.write(dir.resolve("opts.txt"), Arrays.asList("customfunctions=REVERSE:" + Reverse.class.getName()));
		// resolveFunction reads custom functions from the static options, which are cleared
		// afterwards.
		Datamasker.options = new FDMOptionsFileConfig(options);
		try {
			assertEquals("cba!", mask("reverse", "!", "", "abc"));
		} finally {
			Datamasker.options = null;
		}
	}
}
