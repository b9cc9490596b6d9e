/*
 * Checks three genfunctions helpers: splitting a CSV line, recognising date column types and
 * finding a 1-based column index.
 */
package com.torbetix.products.datamasker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class GenfunctionsTest {

	@Test
	void splitCSVlineSplitsOnCommasAndDropsEmptyFields() {
		// The empty field between the first two commas is dropped, so d is the third element, and
		// the space inside "b c" is kept.
		assertEquals(Arrays.asList("a", "b c", "d"), genfunctions.splitCSVline("a,,b c,d"));
	}

	@Test
	void isdateIgnoresCaseAndSize() {
		assertTrue(genfunctions.isdate("TIMESTAMP(6)"));
		assertFalse(genfunctions.isdate("varchar(10)"));
	}

	@Test
	void getColumnIndexIsOneBasedIgnoresCaseAndGivesZeroWhenAbsent() {
		Vector<String> cols = new Vector<String>(Arrays.asList("ID", "NAME"));
		assertEquals(2, genfunctions.getColumnIndex(cols, "name"));
		assertEquals(0, genfunctions.getColumnIndex(cols, "AGE"));
	}
}
