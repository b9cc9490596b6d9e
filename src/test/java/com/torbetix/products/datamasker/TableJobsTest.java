/*
 * Integration tests for Datamasker: each test runs the masking program in a separate Java process
 * against a local MariaDB, or an HSQLDB file for keyless tables, then reads the database back to
 * check what changed. setUp rebuilds the three-row cust table before every test. run writes the
 * rules CSV and the options file into the per-test temp directory, starts the child process there,
 * captures its output and returns its exit code. Two tests instead set Datamasker's static fields
 * and call its static methods directly in this JVM, then reset those fields so later tests start
 * clean. Tests are skipped, not failed, when the database cannot be reached.
 */
package com.torbetix.products.datamasker;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The table jobs, run from Datamasker.main in a child JVM against the MariaDB that .ci/run starts. */
class TableJobsTest {

	static final String URL = "jdbc:mariadb://127.0.0.1:3306/dmtest?useCatalogTerm=SCHEMA";
	/**
	 * The comma-separated driver class, URL, user and password used for the connect option, and
	 * reused as is for the xrefconnect, controlconnect and seedataconnect options.
	 */
	static final String CONNECT = "org.mariadb.jdbc.Driver," + URL + ",dm,dmpass";

	/**
	 * A fresh directory per test that also serves as the child's working directory, so relative
	 * names in the options (rules.csv, report.html, audit.csv, the *_update.sql files) resolve
	 * inside it.
	 */
	@TempDir
	Path dir;
	/**
	 * The test's own connection, used only by sql and column to prepare data and read results,
	 * separate from whatever connection the child process opens.
	 */
	Connection con;
	/**
	 * Combined stdout and stderr of the latest run, passed as the assertion message so a failure
	 * shows what the child printed.
	 */
	String output;

	@BeforeEach
	void setUp() throws Exception {
		// A failed connection turns into a false assumption, which aborts the test as skipped
		// rather than failed.
		try {
			con = DriverManager.getConnection(URL, "dm", "dmpass");
		} catch (Exception e) {
			assumeTrue(false, "MariaDB at " + URL + " not running");
		}
		// Dropping orders and de_cross_ref as well stops rows left by earlier cross-reference
		// tests from changing later lookups.
		sql("drop table if exists cust", "drop table if exists orders", "drop table if exists de_cross_ref",
				"create table cust (id int primary key, name varchar(40), city varchar(40))",
				"insert into cust values (1,'Alice','Paris'),(2,'Bob','Rome'),(3,'Carol','Oslo')");
	}

	/**
	 * Runs the statements in order on one Statement; the first failing statement throws and the
	 * rest are not run.
	 */
	void sql(String... statements) throws Exception {
		try (Statement st = con.createStatement()) {
			for (String s : statements) st.execute(s);
		}
	}

	/**
	 * Collects column 1 of every row as a string, in the query's own order, which is why callers
	 * add ORDER BY when they compare positions.
	 */
	List<String> column(String query) throws Exception {
		List<String> values = new ArrayList<>();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) values.add(rs.getString(1));
		}
		return values;
	}

	/**
	 * The extra options are appended after the base lines, so a test that passes a key already set
	 * (DBMS, connect, mapcsv, licenceserver) produces a second line for that key.
	 */
	int run(String options, String rules) throws Exception {
		Files.writeString(dir.resolve("rules.csv"), "table,column,function,parm1,parm2,parm3,parm4,keepnulls,dateformat,cross reference\n" + rules);
		Files.writeString(dir.resolve("opts.txt"), "DBMS=MARIADB\nconnect=" + CONNECT + "\ndefaultschema=dmtest\nmapcsv=rules.csv\n"
				+ "licenceserver=http://127.0.0.1:8089/LicenceService?wsdl\n" + options);
		// The child gets this JVM's classpath and the options file name as its only argument.
		// Merging stderr into stdout leaves a single pipe to drain.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), Datamasker.class.getName(), "opts.txt")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a full pipe buffer cannot leave the
		// child blocked while this thread waits.
		output = new String(p.getInputStream().readAllBytes());
		return p.waitFor();
	}

	@Test
	void keyedTableMasksNamedColumnsOnly() throws Exception {
		// The report file is named through maskreportfile and must mention the function that was
		// applied.
		assertEquals(0, run("maskreportfile=report.html\n", "cust,name,CHARHASH,,,,,N,,\n"), output);
		assertTrue(Files.readString(dir.resolve("report.html")).contains("CHARHASH"));
		List<String> names = column("select name from cust order by id");
		assertFalse(names.contains("Alice") || names.contains("Bob") || names.contains("Carol"), names.toString());
		// city has no rule, so its values must come back unchanged and in id order.
		assertEquals(List.of("Paris", "Rome", "Oslo"), column("select city from cust order by id"));
	}

	@Test
	void hashedDecimalKeepsItsDigitsBeforeAndAfterThePoint() throws Exception {
		// The salaries become 52000.25, 57000.25 and 62000.25 for ids 1 to 3.
		sql("alter table cust add salary decimal(10,2)", "update cust set salary = 47000.25 + id * 5000");
		assertEquals(0, run("", "cust,salary,HASH,,,,,N,,\n"), output);
		List<String> salaries = column("select salary from cust order by id");
		assertFalse(salaries.contains("52000.25"), salaries.toString());
		// decimal(10,2) leaves 8 digits before the point, so each hashed value must be an optional
		// minus sign, 1 to 8 digits, a point, then exactly 2 digits.
		for (String salary : salaries) assertTrue(salary.matches("-?\\d{1,8}\\.\\d\\d"), salary);
	}

	@Test
	void fixedTimestampKeepsItsHour() throws Exception {
		sql("alter table cust add seen datetime");
		// seen is null in every row after the alter. A single distinct result of 12:30:00
		// therefore shows that all rows were filled with keepnulls N and that the time survives a
		// date-only format.
		assertEquals(0, run("", "cust,seen,FIXED,2020-01-01 12:30:00,,,,N,yyyy-MM-dd,\n"), output);
		assertEquals(List.of("2020-01-01 12:30:00"), column("select distinct seen from cust"));
	}

	/**
	 * Tables without a key are masked through an updatable cursor; MariaDB's driver updates only
	 * rows it can find by a primary key, so these run on an HSQLDB file database.
	 */
	List<String> noKeyTable(String rules) throws Exception {
		// shutdown=true makes HSQLDB close the database when its last connection closes, so the
		// table is on disk before the child opens the same file.
		String url = "jdbc:hsqldb:file:" + dir.resolve("hdb") + ";shutdown=true";
		try (Connection h = DriverManager.getConnection(url, "SA", ""); Statement st = h.createStatement()) {
			st.execute("create table NOKEY (NAME varchar(40), CITY varchar(40))");
			st.execute("insert into NOKEY values ('Alice','Paris'),('Dan','Rome')");
		}
		// The repeated DBMS, connect and defaultschema lines point the child at the HSQLDB file;
		// SA has an empty password, hence the trailing comma.
		assertEquals(0, run("DBMS=HSQLDB\nconnect=org.hsqldb.jdbc.JDBCDriver," + url + ",SA,\ndefaultschema=PUBLIC\n", rules), output);
		List<String> values = new ArrayList<>();
		// NAME is not masked, so ordering by it keeps Alice first and Dan second after the run.
		try (Connection h = DriverManager.getConnection(url, "SA", ""); Statement st = h.createStatement();
				ResultSet rs = st.executeQuery("select NAME || '/' || CITY from NOKEY order by NAME")) {
			while (rs.next()) values.add(rs.getString(1));
		}
		return values;
	}

	@Test
	void tableWithoutKeyIsMasked() throws Exception {
		List<String> rows = noKeyTable("NOKEY,CITY,CHARHASH,,,,,N,,\n");
		assertTrue(rows.get(0).startsWith("Alice/") && rows.get(1).startsWith("Dan/"), rows.toString());
		assertFalse(rows.contains("Alice/Paris") || rows.contains("Dan/Rome"), rows.toString());
	}

	@Test
	void whereGroupOnTableWithoutKeyMasksOnlySelectedRows() throws Exception {
		// The WHERE rule has no column and puts its condition in parm1; the test expects it to
		// limit the CHARHASH rule that follows to Dan's row.
		List<String> rows = noKeyTable("NOKEY,,WHERE,NAME = 'Dan',,,,,,\nNOKEY,CITY,CHARHASH,,,,,N,,\n");
		assertEquals("Alice/Paris", rows.get(0));
		assertNotEquals("Dan/Rome", rows.get(1));
	}

	@Test
	void whereGroupMasksOnlySelectedRows() throws Exception {
		// With id > 1, only Rome and Oslo are expected to change, while Paris at id 1 stays.
		assertEquals(0, run("", "cust,,WHERE,id > 1,,,,,,\ncust,city,CHARHASH,,,,,N,,\n"), output);
		List<String> cities = column("select city from cust order by id");
		assertEquals("Paris", cities.get(0));
		assertNotEquals("Rome", cities.get(1));
		assertNotEquals("Oslo", cities.get(2));
	}

	@Test
	void whereGroupGivesCheckDigitsFromTheNamedColumn() throws Exception {
		// Every city becomes 12345678, so each selected row must receive the same check digit,
		// "5", taken from city; Alice at id 1 is outside the condition and stays.
		sql("update cust set city = '12345678'");
		assertEquals(0, run("", "cust,,WHERE,id > 1,,,,,,\ncust,name,CHECKRUT,city,,,,N,,\n"), output);
		assertEquals(List.of("Alice", "5", "5"), column("select name from cust order by id"));
	}

	@Test
	void crossReferenceGivesSameNewValueAcrossTables() throws Exception {
		sql("create table orders (id int primary key, customer varchar(40))", "insert into orders values (7,'Alice'),(8,'Bob')");
		// Both rules share the cross reference id names, which makes the value chosen for Alice in
		// cust reappear for Alice in orders.
		assertEquals(0, run("xrefconnect=" + CONNECT + "\n", "cust,name,RANDOMTXT,,,,,N,,names\norders,customer,RANDOMTXT,,,,,N,,names\n"), output);
		String alice = column("select name from cust where id = 1").get(0);
		assertNotEquals("Alice", alice);
		assertEquals(alice, column("select customer from orders where id = 7").get(0));
		// The pair must also be stored in de_cross_ref, keyed by the old value.
		assertEquals(List.of(alice), column("select rx_new_value from de_cross_ref where rx_old_value = 'Alice'"));
	}

	@Test
	void seedFileListGivesValuesFromTheFile() throws Exception {
		Files.writeString(dir.resolve("cities.txt"), "Lima\nKyiv\nBern\n");
		// seeddatadir names the directory holding the list file given in parm1, so every masked
		// city must be one of its three lines.
		assertEquals(0, run("seeddatadir=" + dir + "\n", "cust,city,RANDLOV,cities.txt,,,,N,,\n"), output);
		for (String city : column("select city from cust")) assertTrue(List.of("Lima", "Kyiv", "Bern").contains(city), city);
	}

	@Test
	void auditFileRecordsOldAndNewValues() throws Exception {
		assertEquals(0, run("doAudit=y\nauditfile=audit.csv\n", "cust,name,CHARHASH,,,,,N,,\n"), output);
		String audit = Files.readString(dir.resolve("audit.csv"));
		assertTrue(audit.contains("Alice") && audit.contains(column("select name from cust where id = 1").get(0)), audit);
	}

	@Test
	void dryRunChangesNothing() throws Exception {
		// With DBUpdates=N, the run must still exit 0 while leaving every name unchanged.
		assertEquals(0, run("DBUpdates=N\n", "cust,name,CHARHASH,,,,,N,,\n"), output);
		assertEquals(List.of("Alice", "Bob", "Carol"), column("select name from cust order by id"));
	}

	@Test
	void refusedLicenceStopsATrialRunAtTheRowLimit() throws Exception {
		// MariaDB's seq_1_to_1100 sequence table fills big with 1100 rows whose name is n followed
		// by the id.
		sql("drop table if exists big", "create table big (id int primary key, name varchar(20))",
				"insert into big select seq, concat('n', seq) from seq_1_to_1100");
		assertEquals(0, run("", "big,name,CHARHASH,,,,,N,,\n"), output);
		assertTrue(output.contains("Licence refused"), output);
		int unchanged = column("select name from big where name = concat('n', id)").size();
		// A refused licence must stop masking partway: at least 99 rows stay unchanged, but not
		// all 1100.
		assertTrue(unchanged >= 99 && unchanged < 1100, "unchanged rows: " + unchanged);
		sql("update big set name = concat('n', id)");
		// Port 9 is expected to be unreachable; that run must report it and then leave exactly as
		// many rows unchanged as the refused run did.
		assertEquals(0, run("licenceserver=http://127.0.0.1:9/LicenceService?wsdl\n", "big,name,CHARHASH,,,,,N,,\n"), output);
		assertTrue(output.contains("Licence server not reached"), output);
		assertEquals(unchanged, column("select name from big where name = concat('n', id)").size());
	}

	@Test
	void startStopsOnUnknownFunctionMissingRulesAndWrongPassword() throws Exception {
		// Each of the three faulty starts must exit nonzero, and the final check shows that none
		// of them altered cust.
		assertNotEquals(0, run("", "cust,name,NOSUCHFUNCTION,,,,,N,,\n"), output);
		assertTrue(output.contains("NOSUCHFUNCTION"), output);
		assertNotEquals(0, run("mapcsv=missing.csv\n", ""), output);
		assertNotEquals(0, run("connect=org.mariadb.jdbc.Driver," + URL + ",dm,wrong\n", "cust,name,CHARHASH,,,,,N,,\n"), output);
		assertEquals(List.of("Alice", "Bob", "Carol"), column("select name from cust order by id"));
	}

	@Test
	void crossReferenceIsInsertedThenFoundAndIgnoreInsertsNothing() throws Exception {
		// These calls run inside the test JVM, so the static xrefdb is set by hand with autocommit
		// off and is closed and cleared at the end.
		Datamasker.xrefdb = new DBUtils("org.mariadb.jdbc.Driver", URL, "dm", "dmpass", "");
		Datamasker.xrefdb.DBMS = "MARIADB";
		Datamasker.xrefdb.defaultschema = "";
		Datamasker.xrefdb.connection.setAutoCommit(false);
		Datamasker.createCrossRefTable();
		// The first call stores Alice with Zed; the second call returns the stored Zed instead of
		// its own proposal, Other.
		assertEquals("Zed", Datamasker.getXref("Alice", "Zed", "names", "cust", "N", "MARIADB", false, "", "", "", false, "name"));
		assertEquals("Zed", Datamasker.getXref("Alice", "Other", "names", "cust", "N", "MARIADB", false, "", "", "", false, "name"));
		// With the seventh argument true, Bob must not get the proposed value and, as the next
		// check shows, no row is added for Bob.
		assertNotEquals("New", Datamasker.getXref("Bob", "New", "names", "cust", "N", "MARIADB", true, "", "", "", false, "name"));
		assertEquals(List.of("Alice"), column("select rx_old_value from de_cross_ref where rx_ref_id = 'names'"));
		Datamasker.xrefdb.connection.close();
		Datamasker.xrefdb = null;
	}

	@Test
	void auditKeepsOnlyTheNamedColumnsAndHidesValuesWhenAsked() throws Exception {
		Datamasker.auditfile = dir.resolve("audit.csv").toString();
		// The audit list holds cust.city in lower case, yet the expected lines show that the CITY
		// call is written while the name call is dropped.
		Datamasker.auditColumns.add("cust.city");
		Datamasker.addToAudit("cust", "name", "HASH", "Alice", "x1", 1);
		Datamasker.addToAudit("cust", "CITY", "HASH", "Paris", "x2", 1);
		Datamasker.auditvalues = false;
		// With auditvalues false, the line is still written but must leave out both the old and
		// the new value.
		Datamasker.addToAudit("cust", "city", "HASH", "Rome", "x3", 2);
		Datamasker.auditvalues = true;
		Datamasker.auditColumns.clear();
		List<String> lines = Files.readAllLines(dir.resolve("audit.csv"));
		assertEquals(2, lines.size(), lines.toString());
		assertTrue(lines.get(0).contains("\"Paris\"") && lines.get(0).contains("\"x2\""), lines.get(0));
		assertFalse(lines.get(1).contains("Rome") || lines.get(1).contains("x3"), lines.get(1));
	}

	@Test
	void restartMasksOnlyRowsNotYetFlagged() throws Exception {
		// A de_ident_ind of 'Y' marks id 1 as done, so under restart=y only ids 2 and 3 are
		// expected to change.
		sql("alter table cust add de_ident_ind varchar(1)", "update cust set de_ident_ind = 'Y' where id = 1");
		assertEquals(0, run("restart=y\n", "cust,city,CHARHASH,,,,,N,,\n"), output);
		List<String> cities = column("select city from cust order by id");
		assertEquals("Paris", cities.get(0));
		assertFalse(cities.contains("Rome") || cities.contains("Oslo"), cities.toString());
	}

	@Test
	void scriptModeWritesUpdatesInsteadOfRunningThem() throws Exception {
		sql("drop table if exists coded", "create table coded (code varchar(10) primary key, name varchar(40))", "insert into coded values ('A1','Dan')");
		// DBUpdates=s writes one <table>_update.sql file per table and leaves the data unchanged;
		// progress=y adds the metrics and COMPLETED lines to the output.
		assertEquals(0, run("DBUpdates=s\nprogress=y\n", "cust,name,CHARHASH,,,,,N,,\ncoded,name,CHARHASH,,,,,N,,\n"), output);
		assertEquals(List.of("Alice", "Bob", "Carol"), column("select name from cust order by id"));
		assertTrue(Files.readString(dir.resolve("cust_update.sql")).toLowerCase().contains("update"));
		// coded is keyed by a varchar, so its script must pick the row with a quoted key value.
		assertTrue(Files.readString(dir.resolve("coded_update.sql")).contains("code = 'A1'"), Files.readString(dir.resolve("coded_update.sql")));
		assertTrue(output.contains("#FDM_METRICS") && output.contains("COMPLETED"), output);
	}

	@Test
	void controlTableRecordsEachMaskedTable() throws Exception {
		// The control table starts with one row, rc_id 4; the run is expected to add a row with
		// rc_id 5 for cust, with rc_rows equal to its 3 rows.
		sql("drop table if exists de_control", "create table de_control (rc_id int, rc_ident varchar(200), rc_table varchar(100), rc_start timestamp null,"
				+ " rc_end timestamp null, rc_thread varchar(20), rc_rows bigint, rc_commit_freq bigint)", "insert into de_control (rc_id) values (4)");
		assertEquals(0, run("controlconnect=" + CONNECT + "\nSrcControlTable=de_control\ndoCommitAt=1\n", "cust,name,CHARHASH,,,,,N,,\n"), output);
		assertEquals(List.of("cust"), column("select concat(rc_table, '') from de_control where rc_id = 5 and rc_rows = 3"));
	}

	@Test
	void seedTableCategoryGivesValuesFromTheTable() throws Exception {
		sql("drop table if exists de_seed_data", "create table de_seed_data (rd_ref_id varchar(20), rd_ref_value varchar(40), rd_ref_value2 varchar(40), rd_ref_value3 varchar(40))",
				"insert into de_seed_data values ('CITY','Lima','PE','x'),('CITY','Kyiv','UA','x'),('NAME','Zoe','','')");
		// Only rows whose rd_ref_id is CITY may be used, so Zoe from the NAME list must never
		// appear.
		assertEquals(0, run("seedataconnect=" + CONNECT + "\nseeddefaultschema=dmtest\n", "cust,city,RANDLOV,CITY,,,,N,,\n"), output);
		for (String city : column("select city from cust")) assertTrue(List.of("Lima", "Kyiv").contains(city), city);
		// RANDLOV1: the list is the one whose ID is the row's country
		sql("insert into de_seed_data values ('CITYBY','FR','Lyon','a'),('CITYBY','FR','Nice','b'),('CITYBY','IT','Roma','c')",
				"alter table cust add country varchar(2)", "update cust set country = if(id = 2, 'IT', 'FR')");
		// The data puts the country code in rd_ref_value and the city in rd_ref_value2, so id 2
		// (IT) can only get Roma, and ids 1 and 3 (FR) get Lyon or Nice.
		assertEquals(0, run("seedataconnect=" + CONNECT + "\nseeddefaultschema=dmtest\n", "cust,city,RANDLOV1,CITYBY,2,country,,N,,\n"), output);
		assertEquals("Roma", column("select city from cust where id = 2").get(0));
		for (String city : column("select city from cust where id <> 2")) assertTrue(List.of("Lyon", "Nice").contains(city), city);
	}
}
