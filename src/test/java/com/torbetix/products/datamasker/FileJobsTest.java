/*
 * Runs Datamasker.main in a separate JVM whose working directory is the test's temp directory,
 * using an options file and a rules.csv written there. Each run's exit code, masked files, single
 * backup and combined log are then checked. Each test covers one job type chosen by the DBMS
 * option: delimited or fixed-width flat files described by .dm.txt definitions, XML, JSON, EDI
 * with its own definition file, or Excel. Relative names in options and rules resolve against the
 * working directory, and the rules before a WHERE row apply to every row.
 */
package com.torbetix.products.datamasker;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file jobs run from Datamasker.main in a child JVM; FIXED puts parm1 in place of a value. */
class FileJobsTest {

	@TempDir
	Path dir;

	/**
	 * Holds the last child's output so that failing assertions can show it.
	 */
	String log = "";

	/**
	 * Creates parent directories first, so names such as defs/staff.dm.txt or seeds/names.txt
	 * work.
	 */
	private void write(String name, String text) throws Exception {
		Files.createDirectories(dir.resolve(name).getParent());
		Files.write(dir.resolve(name), text.getBytes(UTF_8));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(dir.resolve(name)), UTF_8);
	}

	/** Runs the program on an options file of lines key=value and the rule rows given; its exit code. */
	private int run(String options, String... rules) throws Exception {
		// The fifth column carries the XPath or JSON path for XML and JSON rows, with parm2 after
		// it; each rule argument becomes one CSV row.
		write("rules.csv", "table,column,function,parm1,xpath element,parm2\n" + String.join("\n", rules) + "\n");
		// The given options are appended after mapcsv, so each options string ends in a newline.
		write("options.txt", "mapcsv=rules.csv\n" + options);
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "com.torbetix.products.datamasker.Datamasker", "options.txt")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("run.log").toFile()).start();
		// The log is read only after the child has exited and closed it.
		int rc = p.waitFor();
		log = read("run.log");
		return rc;
	}

	/** The one backup made of a file, by default in FastDataMasker/backups under the working directory. */
	private String backup() throws Exception {
		File[] files = dir.resolve("FastDataMasker/backups").toFile().listFiles();
		// Exactly one backup is expected, so a test calls this only after a single job that writes
		// one.
		assertEquals(1, files.length);
		return new String(Files.readAllBytes(files[0].toPath()), UTF_8);
	}

	@Test
	void csvFileMasksTheNamedColumnWithTheDefinitionsQuoting() throws Exception {
		String data = "ID,NAME,CITY\n1,\"Ann\",\"Leeds\"\n2,\"Bob\",\"York\"\n";
		write("people.csv", data);
		// The definition is found from the data file's base name. Its first line holds the
		// settings: one header row passed through, text fields written quoted and lf line ends.
		// Each later line names a column.
		write("people.dm.txt", "HEADER=1,CHARQUOTED=Y,LINETERM=lf\nID\nNAME\nCITY\n");
		assertEquals(0, run("DBMS=FILE\n", "people.csv,NAME,FIXED,ZZZ"), log);
		// The unquoted ID stays unquoted, and both names become parm1.
		assertEquals("ID,NAME,CITY\n1,\"ZZZ\",\"Leeds\"\n2,\"ZZZ\",\"York\"\n", read("people.csv"));
		assertEquals(data, backup());
	}

	@Test
	void whereAndOrRowsMaskOnlyTheRowsTheySelect() throws Exception {
		write("people.csv", "1,Ann,Leeds\n2,Bob,York\n3,Cy,Hull\n");
		// With no HEADER setting, every line is data.
		write("people.dm.txt", "LINETERM=lf\nID\nNAME\nCITY\n");
		// WHERE and OR rows placed before the mask rule combine, so row 2 (York) and row 3 (ID 3)
		// are masked while row 1 is not.
		assertEquals(0, run("DBMS=FILE\n", "people.csv,,WHERE,CITY = 'York'", "people.csv,,OR,ID = 3", "people.csv,NAME,FIXED,ZZZ"), log);
		assertEquals("1,Ann,Leeds\n2,ZZZ,York\n3,ZZZ,Hull\n", read("people.csv"));

		write("pts.csv", "1,Ann,5\n2,Bob,7\n3,Cy,9\n");
		write("pts.dm.txt", "LINETERM=lf\nID\nNAME\nPOINTS\n");
		// The numeric comparison picks row 2 and the LIKE prefix pattern picks row 3.
		assertEquals(0, run("DBMS=FILE\n", "pts.csv,,WHERE,POINTS = 7", "pts.csv,,OR,NAME LIKE 'C%'", "pts.csv,NAME,FIXED,ZZZ"), log);
		assertEquals("1,Ann,5\n2,ZZZ,7\n3,ZZZ,9\n", read("pts.csv"));

		write("dob.csv", "1,Ann,2001-05-01\n2,Bob,1999-12-31\n3,Cy,\n");
		// A quoted date format after the column name makes DOB compare as a date.
		write("dob.dm.txt", "LINETERM=lf\nID\nNAME\nDOB,\"yyyy-MM-dd\"\n");
		// Only the 2001 date is later than the bound; the empty DOB in row 3 is not selected.
		assertEquals(0, run("DBMS=FILE\n", "dob.csv,,WHERE,DOB > '2000-01-01'", "dob.csv,NAME,FIXED,ZZZ"), log);
		assertEquals("1,ZZZ,2001-05-01\n2,Bob,1999-12-31\n3,Cy,\n", read("dob.csv"));
	}

	@Test
	void delimiterAndNumberQuotingComeFromTheDefinition() throws Exception {
		write("people.txt", "\"1\"|Ann|Leeds\n");
		// flatdefinitiondir and flatdefinition name this definition, whose name differs from the
		// data file's; NUMQUOTED keeps the quotes around the number when the row is written back.
		write("defs/staff.dm.txt", "DELIM=|,NUMQUOTED=Y,LINETERM=lf\nID\nNAME\nCITY\n");
		assertEquals(0, run("DBMS=FILE\nflatdefinitiondir=defs\nflatdefinition=staff\n", "people.txt,NAME,FIXED,ZZZ"), log);
		assertEquals("\"1\"|ZZZ|Leeds\n", read("people.txt"));
	}

	@Test
	void fixedWidthFileKeepsEveryWidth() throws Exception {
		// Each line is 3+6+5 = 14 characters, matching the definition's widths.
		write("people.dat", "001Ann   Leeds\n002Bob   York \n");
		write("people.dm.txt", "DELIM=FIXED,LINETERM=lf\nID,3\nNAME,6\nCITY,5\n");
		assertEquals(0, run("DBMS=FILE\n", "people.dat,NAME,FIXED,ZZZ"), log);
		// The new value is padded with spaces to the field's full width of 6.
		assertEquals("001ZZZ   Leeds\n002ZZZ   York \n", read("people.dat"));
	}

	@Test
	void rowRulesStepSequencesReadOtherColumnsAndKeepDecimalsShape() throws Exception {
		write("seeds/names.txt", "Xa\nXb\n");
		// Each line is 3+6+6+7+8 = 30 characters.
		write("pay.dat", "001Ann   York  1234.56x       \n002Bob   Hull  99.5   x       \n003Cy    York  10.25  x       \n");
		write("pay.dm.txt", "DELIM=FIXED,LINETERM=lf\nID,3\nNAME,6\nCITY,6\nPAY,7\nCODE,8\n");
		// SEQLOV and HASH come before the WHERE row, so they touch every row; the CONCAT after it
		// touches only York rows. SEQLOV takes the seed lines in turn and wraps, giving Xa, Xb,
		// Xa.
		assertEquals(0, run("DBMS=FILE\nseeddatadir=seeds\n", "pay.dat,NAME,SEQLOV,names.txt", "pay.dat,PAY,HASH,", "pay.dat,,WHERE,CITY = 'York'",
				"pay.dat,CODE,CONCAT,ID,,CITY"), log);
		// HASH keeps each PAY value's digit counts before and after the point, e.g. 1234.56
		// becomes 4173.63 and 10.25 becomes 03.49. CODE becomes ID joined with CITY, fitted to 8
		// characters, on the York rows only; row 2 keeps x.
		assertEquals("001Xa    York  4173.63001York \n002Xb    Hull  76.7   x       \n003Xa    York  03.49  003York \n", read("pay.dat"));
	}

	@Test
	void multiRecordFileMasksOnlyTheRecordTypeHoldingTheColumn() throws Exception {
		write("orders.dat", "H20240101\nDAnn  \nDBob  \n");
		// RECTYPE picks this layout for lines whose TYPE field is H; the detail definition does
		// the same for D, and flatdefinition lists both.
		write("HDR.dm.txt", "DELIM=FIXED,LINETERM=lf,RECTYPE=TYPE:\"H\"\nTYPE,1\nNAME,8\n");
		write("DTL.dm.txt", "DELIM=FIXED,RECTYPE=TYPE:\"D\"\nTYPE,1\nCUSTOMER,5\n");
		assertEquals(0, run("DBMS=FILE\nflatdefinition=HDR,DTL\n", "orders.dat,CUSTOMER,FIXED,ZZZ"), log);
		// Only the D layout has CUSTOMER, so the header line is left as it was.
		assertEquals("H20240101\nDZZZ  \nDZZZ  \n", read("orders.dat"));
		write("orders.dat", "H20240101\nXAnn  \n");
		// A line whose type matches neither layout stops the run with exit code 1, and the log
		// names its row.
		assertEquals(1, run("DBMS=FILE\nflatdefinition=HDR,DTL\n", "orders.dat,CUSTOMER,FIXED,ZZZ"));
		assertTrue(log.contains("Row 2 of orders.dat has no record type"), log);
	}

	@Test
	void filesMissingOrNotMatchingTheirDefinitionStop() throws Exception {
		write("people.dm.txt", "DELIM=FIXED\nID,3\nNAME,6\n");
		// The data file does not exist yet; the log names its canonical path.
		assertEquals(1, run("DBMS=FILE\n", "people.dat,NAME,FIXED,ZZZ"));
		assertTrue(log.contains(dir.resolve("people.dat").toFile().getCanonicalPath()), log);
		// A 6-character line is shorter than the 3+6 = 9 characters the definition needs.
		write("people.dat", "001Ann\n");
		assertEquals(1, run("DBMS=FILE\n", "people.dat,NAME,FIXED,ZZZ"));
		assertTrue(log.contains("The data definition is wider than the data row."), log);
		// Two fields against three defined columns fails row 1.
		write("people.csv", "1,Ann\n");
		write("people.dm.txt", "LINETERM=lf\nID\nNAME\nCITY\n");
		assertEquals(1, run("DBMS=FILE\n", "people.csv,NAME,FIXED,ZZZ"));
		assertTrue(log.contains("Row 1 has 2 fields, definition people.dm.txt has 3"), log);
		// A definition named by flatdefinition must exist.
		assertEquals(1, run("DBMS=FILE\nflatdefinition=other\n", "people.csv,NAME,FIXED,ZZZ"));
		assertTrue(log.contains("Definition file other.dm.txt does not exist."), log);
		// None of the failed runs changed the CSV file.
		assertEquals("1,Ann\n", read("people.csv"));
	}

	@Test
	void xmlFileIsWrittenMaskedBesideTheOriginal() throws Exception {
		// The BOM, the declaration and the tab indentation must all come through unchanged.
		String xml = "\uFEFF<?xml version=\"1.0\"?>\n<people>\n\t<person>\n\t\t<name>Ann</name>\n\t\t<city>Leeds</city>\n\t</person>\n</people>\n";
		write("people.xml", xml);
		// The masked copy is written to a new file and the original is left as it was.
		assertEquals(0, run("DBMS=XMLFILE\n", "people.xml,name,FIXED,ZZZ,/people/person/name"), log);
		assertEquals(xml.replace("Ann", "ZZZ"), read("people.xml.scramble.xml"));
		assertEquals(xml, read("people.xml"));
		// A missing input gives exit code 1 and a not-masked message.
		assertEquals(1, run("DBMS=XMLFILE\n", "missing.xml,name,FIXED,ZZZ,/people/person/name"));
		assertTrue(log.contains("XML file missing.xml not masked"), log);
	}

	@Test
	void jsonFileMasksTheValuesAtItsPaths() throws Exception {
		write("people.json", "{\"people\":[{\"name\":\"Ann\",\"age\":30},{\"name\":\"Bob\",\"age\":40}]}");
		// The file is rewritten in place, keeping the ages and the compact layout.
		assertEquals(0, run("DBMS=JSONFILE\n", "people.json,name,FIXED,ZZZ,$.people[*].name"), log);
		assertEquals("{\"people\":[{\"name\":\"ZZZ\",\"age\":30},{\"name\":\"ZZZ\",\"age\":40}]}", read("people.json"));
		// Truncated JSON makes the run fail.
		write("people.json", "{\"people\":");
		assertEquals(1, run("DBMS=JSONFILE\n", "people.json,name,FIXED,ZZZ,$.people[*].name"));
	}

	/** One line of an EDI definition: seq, level, type, requirement, ID and name, then the type's own fields. */
	private static String edi(int seq, String type, String id, String rest) {
		// Fields are fixed-width. For example, edi(5, "ELEM", "NM103", rest) starts with 000005,
		// 001, ELEM, M and NM103, then NM103 again padded to 70 characters, then rest.
		return String.format("%06d%03d%-4sM%-5s%-70s%s", seq, 1, type, id, id, rest);
	}

	private static String segment(int seq, String id, int next) {
		// The next argument is written first among the type fields, so each segment line carries
		// the sequence passed for the line after it. For example, NM1 at 4 passes 6, skipping its
		// element line at 5, and IEA passes 0. The other numbers and NN are the same on every
		// segment line.
		return edi(seq, "SEGM", id, String.format("%06d%06d%06d%02d%06dNN", next, 1, 9, 0, 0));
	}

	/**
	 * The ISA header is fixed-width; * separates elements, : is the component separator and ~ ends
	 * each segment.
	 */
	static final String ISA = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *240101*1200*^*00501*000000001*0*P*:~";
	/**
	 * Two NM1 segments whose third element is the surname, inside the envelope segments.
	 */
	static final String EDI_DATA = ISA + "\nGS*HC*SENDER*RECEIVER*20240101*1200*1*X*005010~\nST*837*0001~\nNM1*IL*1*SMITH*JOHN~\nNM1*IL*1*JONES*MARY~\n"
			+ "SE*4*0001~\nGE*1*1~\nIEA*1*000000001~\n";

	/** Writes claims.def, whose one MASK rule (after the labels) masks element NM103, and claims.edi. */
	private void ediFiles(String mask) throws Exception {
		// The MASK lines follow the segments: sequence 9 carries the rule column labels with 0,
		// and sequence 10 carries the rule text passed in with 5.
		List<String> def = new ArrayList<String>(Arrays.asList(edi(0, "HEAD", "837", String.format("%-13s%-20s", "005010", "20240101")),
				segment(1, "ISA", 2), segment(2, "GS", 3), segment(3, "ST", 4), segment(4, "NM1", 6),
				edi(5, "ELEM", "NM103", String.format("%6d%6d%6d%-2s%-10s%2d%2dN", 3, 35, 1, "AN", "", 0, 0)),
				segment(6, "SE", 7), segment(7, "GE", 8), segment(8, "IEA", 0),
				String.format("%06d%03dMASK %6d%s", 9, 1, 0, "table,column,function,parm1,notes"),
				String.format("%06d%03dMASK %6d%s", 10, 1, 5, mask)));
		write("claims.def", String.join("\n", def) + "\n");
		// ISA must stay at 106 characters; this check catches any change to the padding above.
		assertEquals(106, ISA.length());
		write("claims.edi", EDI_DATA);
	}

	@Test
	void ediFileMasksTheElementsItsDefinitionMasksWhereTheirNotesSelect() throws Exception {
		// The notes column selects only the NM1 segment carrying MARY, so only its NM103 is
		// replaced and the other surname stays.
		ediFiles("x,NM103,FIXED,ZZZ,WHERE 5=MAR[Y]");
		assertEquals(0, run("DBMS=EDIFILE\n", "claims.edi,,EDI_MASK,claims.def"), log);
		assertEquals(EDI_DATA.replace("JONES", "ZZZ"), read("claims.edi"));
		// The backup holds the input as it was before masking.
		assertEquals(EDI_DATA, backup());
	}

	@Test
	void ediSeedListRuleDrawsFromItsSeedFile() throws Exception {
		write("seeds/names.txt", "Alice\nBeth\n");
		// With the notes column empty, every NM103 is masked.
		ediFiles("x,NM103,RANDLOV,names.txt,");
		assertEquals(0, run("DBMS=EDIFILE\nseeddatadir=seeds\n", "claims.edi,,EDI_MASK,claims.def"), log);
		// RANDLOV picks names at random, so both surnames in the expected text and both seed names
		// in the result are replaced by a placeholder before comparing. This still shows that each
		// NM103 became a seed name and that nothing else changed.
		assertEquals(EDI_DATA.replaceAll("\\*(SMITH|JONES)\\*", "*NAME*"), read("claims.edi").replaceAll("\\*(Alice|Beth)\\*", "*NAME*"));
	}

	@Test
	void excelSheetRowsTheWhereRuleSelectsAreMaskedAndWrittenBack() throws Exception {
		try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(dir.resolve("book.xlsx").toFile())) {
			XSSFSheet sheet = book.createSheet("Sheet1");
			String[][] rows = { { "ID", "NAME" }, { "1", "Ann" }, { "2", "Bob" } };
			for (int r = 0; r < rows.length; r++) {
				XSSFRow row = sheet.createRow(r);
				// Data rows get numeric ID cells, since setCellValue with an int stores a double;
				// the header row gets text.
				if (r > 0) row.createCell(0).setCellValue(r);
				else row.createCell(0).setCellValue(rows[r][0]);
				row.createCell(1).setCellValue(rows[r][1]);
			}
			book.write(out);
		}
		// One header row, then the two column names.
		write("book.dm.txt", "HEADER=1\nID\nNAME\n");
		// The WHERE compares against the numeric cell, so only the row with ID 2 is masked.
		assertEquals(0, run("DBMS=EXCEL\n", "book.xlsx,,WHERE,ID = 2", "book.xlsx,NAME,FIXED,ZZZ"), log);
		try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(dir.resolve("book.xlsx").toFile()))) {
			XSSFSheet sheet = book.getSheetAt(0);
			assertEquals("NAME", sheet.getRow(0).getCell(1).getStringCellValue());
			assertEquals("Ann", sheet.getRow(1).getCell(1).getStringCellValue());
			assertEquals("ZZZ", sheet.getRow(2).getCell(1).getStringCellValue());
			// The ID cell stays numeric after the workbook is written back.
			assertEquals(2.0, sheet.getRow(2).getCell(0).getNumericCellValue());
		}
		// The workbook backup is binary, so only that it has some content is checked.
		assertNotEquals(0, backup().length());
	}
}
