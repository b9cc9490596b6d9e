/*
 * Calls Datamasker's start-up steps directly in the test JVM. readOptions fills static fields from
 * a key=value options file, and formatMessage looks keys up in the static message bundle.
 * readRules reads the CSV named by the static mapcsv into groups of column rules, with a parallel
 * list of table names. These statics are shared across tests, so each test puts back or clears
 * what it changes.
 */
package com.torbetix.products.datamasker;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torbetix.products.datamasker.config.FDMOptionsFileConfig;

/** The start: options, messages and rule grouping, in-process. */
class DatamaskerStartTest {

	@TempDir
	Path dir;

	@Test
	void optionsSetFieldsWithoutRegardToCaseAndKeepDefaults() throws Exception {
		Path opts = dir.resolve("opts.txt");
		// The line starting with "--" is skipped, so diags ends as 2; auditcolumns is split at
		// commas with the spaces trimmed.
		Files.writeString(opts, "-- diags=9\ndiags=2\ndbupdates=N\ntrimmedxref=yes\nauditcolumns=cust.name, cust.city\nseeddatadir=/seeds\n");
		Datamasker.readOptions(new FDMOptionsFileConfig(opts));
		assertEquals(2, Datamasker.diags);
		assertEquals("N", Datamasker.DBUpdates);
		assertFalse(Datamasker.doDBUpdates);
		assertTrue(Datamasker.TRIMMEDXREF);
		assertEquals(new Vector<>(java.util.List.of("cust.name", "cust.city")), Datamasker.auditColumns);
		assertEquals("/seeds", Datamasker.seedfiledir);
		// Keys absent from the file keep their default values.
		assertEquals(1000, Datamasker.doCommitAt);
		assertEquals("de_cross_ref", Datamasker.CrossRefTable);
		Datamasker.readOptions(new FDMOptionsFileConfig(dir.resolve("none.txt")));
		// The shared audit column list is emptied so that no later test in this JVM sees these
		// columns.
		Datamasker.auditColumns.clear();
	}

	@Test
	void messagesFormatFromTheBundleAndFallBackToKeyAndArguments() {
		ResourceBundle saved = Datamasker.messages;
		try {
			Datamasker.messages = ResourceBundle.getBundle("SDMmessages");
			String text = Datamasker.formatMessage("m0001-ReadError", "rules.csv");
			assertTrue(text.contains("rules.csv") && !text.startsWith("m0001"), text);
			// A key missing from the bundle gives the key and the arguments joined by single
			// spaces; an empty key gives the arguments alone.
			assertEquals("m9999-None a b", Datamasker.formatMessage("m9999-None", "a", "b"));
			assertEquals("12:00", Datamasker.formatMessage("", "12:00"));
			Datamasker.messages = null;
			// With no bundle at all, the same fallback is used.
			assertEquals("m0001-ReadError rules.csv", Datamasker.formatMessage("m0001-ReadError", "rules.csv"));
		} finally {
			Datamasker.messages = saved;
		}
	}

	@Test
	void rulesAreGroupedPerTableAndAtEachWhereRow() throws Exception {
		Path rules = dir.resolve("rules.csv");
		Files.writeString(rules, "table,column,function,parm1,parm2,parm3,parm4,keepnulls\n" + "a,x,HASH,,,,,N\n" + "a,y,HASH,,,,,N\n"
				+ "a,,WHERE,id > 1,,,,\n" + "a,z,HASH,,,,,N\n" + "b,x,HASH,,,,,N\n");
		String saved = Datamasker.mapcsv;
		Datamasker.mapcsv = rules.toString();
		Vector<Vector<columnMap>> groups = new Vector<>();
		Vector<String> tables = new Vector<>();
		// A WHERE row closes the current group and opens a new one for the same table. So a's x
		// and y form group 0, the WHERE row and z form group 1, and b forms group 2. tables gets
		// one entry per group, hence "a" twice.
		Datamasker.readRules(groups, tables);
		Datamasker.mapcsv = saved;
		assertEquals(java.util.List.of("a", "a", "b"), tables);
		assertEquals(2, groups.get(0).size());
		assertEquals("WHERE", groups.get(1).get(0).function);
		assertEquals("id > 1", groups.get(1).get(0).parm1);
		assertEquals("z", groups.get(1).get(1).column);
		assertEquals(1, groups.get(2).size());
	}
}
