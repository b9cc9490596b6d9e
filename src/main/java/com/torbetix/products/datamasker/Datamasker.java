/*
 * Runs one masking job from an options file. main loads the options into the static fields, starts
 * the loggers, checks the licence and opens the cross reference, seed, source and control
 * connections. It then reads the rule CSV into groups of rules per table and either hands each
 * table to a database worker or masks files line by line, sheet by sheet, or through the XML, JSON
 * and EDI routines. For each value, maskRow and the workers call resolveFunction, which picks the
 * masking routine from the function name. Connections, pools, seed caches, sequences and options
 * are all static and shared by the workers, so readOptions must run before any option is read.
 * FDMExit ends every path.
 */
package com.torbetix.products.datamasker;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.ca.fdm.FDMProgressNotifier;
import com.torbetix.products.datamasker.config.AppLoggers;
import com.torbetix.products.datamasker.config.ErrorLoggerConfiguration;
import com.torbetix.products.datamasker.config.FDMOptionsFileConfig;
import com.torbetix.products.datamasker.config.InfoLoggerConfiguration;
import com.torbetix.products.datamasker.config.InvalidDataLoggerConfiguration;
import com.torbetix.products.datamasker.config.LoggingConfiguration;
import com.torbetix.products.datamasker.config.SupportedFunctionsChecker;
import com.torbetix.products.datamasker.service.GTLicenceCandidate;
import com.torbetix.products.datamasker.service.ILicenceServiceLookupTDMoDFaultFaultFaultMessage;
import com.torbetix.products.datamasker.service.LicenceInfoEx;
import com.torbetix.products.datamasker.service.LicenceService;
import com.torbetix.products.datamasker.service.ObjectFactory;

/**
 * Main class of the data masker: reads the options file and the masking rules (mapcsv),
 * connects, and hands each table or file to the worker that masks it.
 * Usage: java -jar datamasker.jar &lt;options file&gt;
 */
public class Datamasker {

	// ---- options (the options file sets each field of the same name) ----
	public static int diags = 0;
	/**
	 * readOptions sets doDBUpdates true only when this is Y, ignoring case. With any other value
	 * backupMasked returns null, so file jobs write nothing back.
	 */
	public static String DBUpdates = "Y";
	public static boolean doDBUpdates = true;
	public static int doCommitAt = 1000;
	public static int batchSize = 100;
	public static int fetchsize = 0;
	public static int processcount = 0;
	/**
	 * This is the rule file that readRules parses. If it is empty or is not a file, the run ends.
	 */
	public static String mapcsv = "";
	public static String maskreportfile = "";
	public static String xfilename = "";
	public static boolean doAudit = false;
	public static String auditfile = "audit.csv";
	/**
	 * Holds table.column names from the comma list in auditColumns. When the list is not empty,
	 * addToAudit writes only those columns, matched ignoring case.
	 */
	public static Vector<String> auditColumns = new Vector<String>();
	/**
	 * Any value other than "all" limits the audit to row numbers up to auditsize, but only when
	 * auditsize is set.
	 */
	public static String auditrows = "all";
	public static boolean auditsample = false;
	/**
	 * Stays null, meaning no row limit, unless the auditsize option is given.
	 */
	public static Integer auditsize = null;
	/**
	 * When false, the audit file gets the m0338-NotReq message in place of the old and new values.
	 */
	public static boolean auditvalues = true;
	/**
	 * When empty, backupMasked creates the default backups directory under the user directory and
	 * passes the file's own path to backupFile.
	 */
	public static String backupdir = "";
	public static String badDateString = "";
	public static String EARLIESTDATE = "";
	/**
	 * With keepnulls other than N, resolveFunction returns a blank original (spaces only)
	 * unchanged when this is set, and emptyAsNull does the same for "".
	 */
	public static boolean blanksAsNulls = false;
	public static boolean emptyAsNull = false;
	/**
	 * When set, maskTables adds the restart column to each table before masking it and drops it
	 * afterwards.
	 */
	public static boolean restart = false;
	public static String restartcol = "de_ident_ind";
	public static boolean getRowcounts = false;
	public static boolean relaxnonindexvalidation = false;
	public static int replacecarriagereturns = 0;
	public static String edidelim = "\n";
	public static boolean xmlnamespaceaware = false;
	public static String xpathnamespacemap = "";
	public static boolean CASEINSENSITIVEFORMATENCRYPT = false;
	public static boolean CASEINSENSITIVEHASHLOV = false;
	public static boolean CASEINSENSITIVEXREF = false;
	public static boolean FASTIGNORE = false;
	public static boolean FASTXREF = false;
	public static boolean LOADALLSEEDDATA = false;
	public static String LOWERCASEKEY = "";
	public static String NUMERICKEY = "";
	public static String UPPERCASEKEY = "";
	public static boolean MD5HASHLOV = false;
	public static String MD5HASHCHARSET = "UTF-8";
	public static boolean ORDERBY = false;
	public static boolean PRETTYPRINT = false;
	public static boolean TRIMMEDHASHLOV = false;
	public static boolean TRIMMEDXREF = false;
	public static boolean maskExcel = false;
	public static boolean maskEDIfile = false;
	public static boolean multiRecordFile = false;

	// ---- connections ----
	public static DBUtils db = null;
	public static DBUtils xrefdb = null;
	public static DBUtils seeddb = null;
	public static DBUtils controldb = null;
	public static String defaultschema = null;
	public static String xrefdefaultschema = "";
	public static String seeddefaultschema = "";
	public static String controldefaultschema = "";

	// ---- cross reference ----
	public static String CrossRefTable = "de_cross_ref";
	public static String rx_ref_id = "rx_ref_id";
	public static String rx_old_value = "rx_old_value";
	public static String rx_new_value = "rx_new_value";
	/**
	 * The varchar width of rx_old_value, used only when the table is created.
	 */
	public static int rx_old_length = 255;
	public static boolean encryptxref = false;
	public static String Xrefsql = "";
	public static String xreflogfile = "xref.log";

	// ---- run control ----
	public static String SrcControlTable = "";
	/**
	 * main replaces this with max(rc_id) + 1 from SrcControlTable when a control connection
	 * exists; otherwise it stays 1.
	 */
	public static int SrcControlID = 1;

	// ---- licence ----
	public static boolean isTrial = true;
	/**
	 * checkLicence overwrites this with the licence's user limit when one is returned.
	 */
	public static int rowlimit = 1000;

	// ---- seeds, sequences and blobs ----
	public static String seedfiledir = "";
	public static String SeedTable = "de_seed_data";
	public static String SeedTableIndexColumn = "";
	public static String hashLOV1IndexColumn = "";
	public static boolean indexcolexists = false;
	public static boolean lovindexcolexists = false;
	public static boolean orderseedlists = false;
	/**
	 * Element 0 is the category column that getSeedValues matches. Elements 1 and up are the value
	 * columns read, at most 10 of them. The SEEDTABLECOLUMNS option replaces the whole list.
	 */
	public static Vector<String> seedColumns = new Vector<String>(Arrays.asList("rd_ref_id", "rd_ref_value", "rd_ref_value2", "rd_ref_value3"));
	/**
	 * The cache of categories already loaded by getSeedValues, so each category is queried once.
	 */
	public static ArrayList<seedCategoryValues> seedCatVals = new ArrayList<seedCategoryValues>();
	/**
	 * maskTables replaces this with the category's lists for each RANDLOV1, HASHLOV1 or SEQLOV1
	 * rule.
	 */
	public static ArrayList<seedValue> seedValues = new ArrayList<seedValue>();
	/**
	 * Orders seedValue lists by ID. lov1List runs a binary search with it, so lists must be sorted
	 * by it, as getSeedValues does.
	 */
	public static Comparator<seedValue> comparator = (a, b) -> a.ID.compareTo(b.ID);
	/**
	 * Named counters that nextInSequence creates and steps. They are matched by name ignoring case
	 * and shared by every file and rule using the same name.
	 */
	public static Vector<intColumnSequence> columnsequences = new Vector<intColumnSequence>();
	public static Vector<intColumnSequence1> columnsequences1 = new Vector<intColumnSequence1>();
	/**
	 * Loaded by maskTables on the first RANDOMBLOB rule; resolveFunction then picks a random
	 * entry.
	 */
	public static Vector bloblist = new Vector();

	// ---- EDI definition line types ----
	public static final int EDI_SEGMENT = 1;
	public static final int EDI_ELEMENT = 2;
	public static final int EDI_COMPOSITE = 3;
	public static final int EDI_LOOP = 4;
	public static final int EDI_RULE = 5;
	public static final int EDI_MASK = 6;
	public static final int EDI_MASKREF = 7;
	public static final int EDI_HEADER = 8;

	// ---- shared services ----
	public static ResourceBundle messages = null;
	public static fileFunctions filef = new fileFunctions();
	public static long minfreememory = -1;
	/**
	 * Null until readOptions runs. Until then every option() call returns its default.
	 */
	static FDMOptionsFileConfig options = null;
	static FDMProgressNotifier progressNotifier = null;
	/**
	 * Connections that workers hand back through addToPools. getsourceConnection and
	 * getxrefConnection reuse them oldest first before opening new ones.
	 */
	static final Vector<DBUtils> sourcePool = new Vector<DBUtils>();
	static final Vector<DBUtils> xrefPool = new Vector<DBUtils>();
	/**
	 * Created on the first getXref call and shared by every later call, which is why getXref is
	 * synchronized.
	 */
	static SQLUpdate xrefWorker = null;
	static final Logger infoLogger = Logger.getLogger(AppLoggers.INFO.toString());
	static final Logger errorLogger = Logger.getLogger(AppLoggers.ERROR.toString());
	static final Logger invalidDataLogger = Logger.getLogger(AppLoggers.INVALID_DATA.toString());
	static boolean loggersSet = false;

	public static void main(String[] args) {
		// Without an options file path the program prints its usage and exits with 1 before any
		// logger or connection exists.
		if (args.length < 1) {
			System.out.println("Usage: java -jar datamasker.jar <options file>");
			System.exit(1);
		}
		// Loggers start with null paths so messages raised before the options are read still have
		// a destination; readOptions sets them up again with the configured files.
		initLoggers(null, null, null, null);
		try {
			// If the bundle is missing, only the error is logged. messages stays null and
			// formatMessage falls back to the key and its arguments.
			messages = ResourceBundle.getBundle("SDMmessages");
		} catch (MissingResourceException e) {
			processErrors("Unable to load resource bundle SDMmessages");
		}
		// A notifier without progress output exists first so that FDMExit can record a failed
		// state if the options file check fails. It is replaced once the progress option is known.
		progressNotifier = new FDMProgressNotifier(false);
		if (!new File(args[0]).isFile()) {
			processOutputs(formatMessage("m0001-ReadError", args[0]));
			processErrors(formatMessage("m0001-ReadError", args[0]));
			FDMExit(1);
		}
		// Must come before any option() call, since options is null until readOptions sets it.
		readOptions(new FDMOptionsFileConfig(Paths.get(args[0])));
		progressNotifier = new FDMProgressNotifier(option("progress", "n").equalsIgnoreCase("y"));
		progressNotifier.startUp();
		printTimeMarker("Datamasker started, options " + args[0]);
		// Runs after readOptions because it reads the licence options.
		checkLicence();
		String dbms = option("DBMS", "");
		// True when DBMS is one of FILEJOBS ignoring case, for example "xmlfile". A file job opens
		// no source or control connection.
		boolean files = Arrays.asList(FILEJOBS).contains(dbms.toUpperCase(Locale.ENGLISH));
		// The assignment inside the call also stores the schema in xrefdefaultschema, which
		// createCrossRefTable reads. The connection must therefore exist before the table check
		// that follows.
		xrefdb = connect("xrefconnect", option("xrefdbms", dbms), xrefdefaultschema = option("xrefdefaultschema", ""));
		createCrossRefTable();
		seeddb = connect("seedataconnect", option("seeddbms", dbms), seeddefaultschema = option("seeddefaultschema", ""));
		if (!files) {
			// The source schema stays null when it is not given, while the other schemas default
			// to "".
			db = connect("connect", dbms, option("defaultschema", (String) null));
			// The control schema falls back to defaultschema, and then to "".
			controldb = connect("controlconnect", option("controldbms", dbms), controldefaultschema = option("controldefaultschema", option("defaultschema", "")));
			// Only a configured control connection gets a fresh ID; otherwise SrcControlID stays
			// 1.
			if (controldb != null) SrcControlID = nextControlId();
			defaultschema = option("defaultschema", (String) null);
		}
		Vector<Vector<columnMap>> groups = new Vector<Vector<columnMap>>();
		Vector<String> tables = new Vector<String>();
		// Fills both vectors in step: groups.elementAt(i) holds the rules for tables.elementAt(i).
		readRules(groups, tables);
		processOutputs("Rules read: " + groups.size() + " table group(s) from " + mapcsv);
		// DBMS is upper-cased because maskFiles compares the kind with exact equals.
		if (files) maskFiles(dbms.toUpperCase(Locale.ENGLISH), groups, tables);
		else maskTables(dbms, groups, tables);
		printTimeMarker("Datamasker finished");
		// FDMExit(0) marks the job COMPLETED, closes the connections and flushes the logs.
		FDMExit(0);
	}

	/** The next free rc_id of the run-control table. */
	static int nextControlId() {
		// The schema prefix is added only when it is not empty.
		try (PreparedStatement stmt = controldb.connection.prepareStatement("select max(rc_id) from " + (controldefaultschema.length() > 0 ? controldefaultschema + "." : "") + SrcControlTable)) {
			ResultSet results = stmt.executeQuery();
			// max over an empty table gives a null row, which getInt reads as 0, so the first ID
			// is 1; a maximum of 41 gives 42.
			return results.next() ? results.getInt(1) + 1 : 1;
		} catch (SQLException e) {
			processOutputs(formatMessage("m0198-SQLErr", e.getMessage()));
			processErrors(formatMessage("m0198-SQLErr", e.getMessage()));
			FDMExit(1);
			// Never reached, since FDMExit ends the JVM; it exists so the method returns a value.
			return 1;
		}
	}

	/** DBMS option values that mask files instead of database tables. */
	static final String[] FILEJOBS = { "FILE", "XMLFILE", "JSONFILE", "EDIFILE", "EXCEL" };

	// ---------------------------------------------------------------------------------------
	// licence
	// ---------------------------------------------------------------------------------------

	/** Looks the licence up; a refusal, no answer or no licence makes the run a trial. */
	static void checkLicence() {
		// Starts as a trial so that any failure below leaves the run a trial.
		isTrial = true;
		ObjectFactory f = new ObjectFactory();
		GTLicenceCandidate candidate = f.createGTLicenceCandidate();
		candidate.setProduct(f.createGTLicenceCandidateProduct("Datamasker"));
		candidate.setVersion(f.createGTLicenceCandidateVersion(option("licenceversion", "1.0")));
		candidate.setKey(f.createGTLicenceCandidateKey(option("licencekey", "")));
		candidate.setCompany(f.createGTLicenceCandidateCompany(option("licencecompany", "")));
		candidate.setEmail(f.createGTLicenceCandidateEmail(option("licenceemail", "")));
		try {
			String url = option("licenceserver", "");
			// The licenceserver option overrides the service endpoint; without it the service
			// class's default is used.
			LicenceService service = url.length() > 0 ? new LicenceService(new URL(url)) : new LicenceService();
			LicenceInfoEx info = service.getBasicHttpBindingILicenceService().lookup(candidate);
			// Only a non-null type string decides the result: "TRIAL" in any case keeps the trial,
			// and any other value clears it.
			if (info != null && info.getType() != null && info.getType().getValue() != null) {
				isTrial = info.getType().getValue().equalsIgnoreCase("TRIAL");
				if (info.getUserLimit() != null) rowlimit = info.getUserLimit().intValue();
			}
		} catch (ILicenceServiceLookupTDMoDFaultFaultFaultMessage e) {
			processOutputs("Licence refused: " + e.getMessage());
			processErrors("Licence refused: " + e.getMessage());
		} catch (Exception e) {
			processOutputs("Licence server not reached: " + e.getMessage());
			processErrors("Licence server not reached: " + e.getMessage());
		}
		if (isTrial) processOutputs("Trial run: masking stops after " + rowlimit + " rows");
	}

	// ---------------------------------------------------------------------------------------
	// table jobs
	// ---------------------------------------------------------------------------------------

	/** Masks each table group with the worker its key and DBMS call for. */
	static void maskTables(String dbms, Vector<Vector<columnMap>> groups, Vector<String> tables) {
		// Collects truncateCol entries from the WHERE and keyless workers. They are reported after
		// every table is done.
		Vector truncates = new Vector();
		for (int i = 0; i < groups.size(); i++) {
			String table = tables.elementAt(i);
			Vector maps = groups.elementAt(i);
			// The 1-based group number, passed to the workers as their thread ID.
			String id = "" + (i + 1);
			coldata[] cols = db.gettablecols(null, defaultschema, table, null);
			// A table with no column metadata is reported with column "*" and ends the run.
			if (cols == null || cols.length == 0) {
				processOutputs(formatMessage("m0179-ColNotInSchema", "*", table, defaultschema == null ? "" : defaultschema));
				processErrors(formatMessage("m0179-ColNotInSchema", "*", table, defaultschema == null ? "" : defaultschema));
				FDMExit(1);
			}
			for (Object o : maps) {
				columnMap map = (columnMap) o;
				// Blob data is loaded once, on the first RANDOMBLOB rule seen.
				if (map.function.equalsIgnoreCase("RANDOMBLOB") && bloblist.size() == 0) bloblist = genfunctions.loadBlobData();
				// getSeedValues caches by category, so a repeated category does not query the seed
				// table again.
				if (Arrays.asList("RANDLOV1", "HASHLOV1", "SEQLOV1").contains(map.function.toUpperCase(Locale.ENGLISH))) seedValues = getSeedValues(map.parm1);
				for (coldata c : cols) {
					if (c != null && c.colname.equalsIgnoreCase(map.column)) {
						// A decimal's rule takes the digits before the point as colsize and those
						// after it as precision; the drivers' metadata gives the total in both.
						boolean total = genfunctions.isnumeric(c.typename) && c.scale > 0 && c.precision == c.colsize;
						map.coltype = c.typename;
						map.colsize = total ? c.colsize - c.scale : c.colsize;
						map.precision = total ? c.scale : c.precision;
					}
				}
			}
			// The restart column is added before masking, and every path below drops it after the
			// table.
			if (restart) db.addRestartCol(table, cols);
			// A group whose first rule is WHERE uses the WHERE-based workers.
			boolean where = ((columnMap) maps.elementAt(0)).function.equalsIgnoreCase("WHERE");
			printTimeMarker("Masking table " + table);
			// DB2400 always uses db2Update, whatever the key or WHERE rules. continue skips the
			// keyed and keyless paths.
			if (dbms.equalsIgnoreCase("DB2400")) {
				runWorker(new db2Update(maps, table, dbms, id));
				if (restart) db.dropRestartCol(table);
				continue;
			}
			// primcols receives the coldata of each key column in the key's order.
			pkcols pk = db.getPrimaryKey(null, defaultschema, table);
			if (pk != null) {
				ArrayList primcols = new ArrayList();
				for (String key : pk.columns) {
					for (coldata c : cols) {
						if (c != null && c.colname.equalsIgnoreCase(key)) primcols.add(c);
					}
				}
				// With a key, WHERE groups run batchWhereMasking on this thread, while other
				// groups run SQLUpdate on a thread of their own.
				if (where) truncates.addAll(SQLWhereUpdate.batchWhereMasking(maps, table, dbms, primcols, true, db, doAudit));
				else runWorker(new SQLUpdate(maps, table, dbms, primcols, true, doAudit, id, false));
			} else if (where) {
				// Tables without a key are masked by the non-unique workers, whose truncations are
				// collected.
				truncates.addAll(SQLWhereNoIndexUpdate.nonUniqueMasking(maps, table, dbms, true, db));
			} else {
				truncates.addAll(new SQLNoIndexUpdate().nonUniqueMasking(maps, table, dbms, true, db));
			}
			if (restart) db.dropRestartCol(table);
		}
		for (Object o : truncates) {
			truncateCol t = (truncateCol) o;
			// Each truncation is reported once, after all tables are masked.
			processOutputs("Truncated to width " + t.width + ": " + t.tablename + "." + t.column + " value " + t.data);
		}
	}

	/** Runs a table worker in its own thread and waits for it; a worker that fails ends the run. */
	static void runWorker(Runnable worker) {
		Thread thread = new Thread(worker);
		// A one-slot array lets the handler lambda store the worker's exception. join makes the
		// handler's write visible to this thread.
		Throwable[] failure = new Throwable[1];
		thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			// An interrupted wait is only logged; the failure check still runs.
			processErrors(e);
		}
		// An exception thrown out of a worker ends the run with return code 1.
		if (failure[0] != null) {
			processOutputs("Worker failed: " + failure[0]);
			processErrors("Worker failed: " + failure[0]);
			FDMExit(1);
		}
	}

	/** Creates the cross reference table on xrefdb when it is missing. */
	static void createCrossRefTable() {
		// Without a cross reference connection there is nothing to create.
		if (xrefdb == null) return;
		String name = (xrefdefaultschema.length() > 0 ? xrefdefaultschema + "." : "") + CrossRefTable;
		// The where 1 = 0 probe returns no rows, so only a missing table or column raises an
		// SQLException. Any SQLException leads to the create.
		try (PreparedStatement stmt = xrefdb.connection.prepareStatement("select " + rx_ref_id + " from " + name + " where 1 = 0")) {
			stmt.executeQuery().close();
		} catch (SQLException e) {
			processOutputs("Creating cross reference table " + name);
			xrefdb.Update("create table " + name + " (" + rx_ref_id + " varchar(100) not null, " + rx_old_value + " varchar(" + rx_old_length + ") not null, "
					+ rx_new_value + " varchar(4000), primary key (" + rx_ref_id + ", " + rx_old_value + "))", false);
			try {
				// Connections from connect run without autocommit, so the new table must be
				// committed.
				xrefdb.connection.commit();
			} catch (SQLException e2) {
				processErrors(e2.getMessage());
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// file jobs
	// ---------------------------------------------------------------------------------------

	/**
	 * Masks the files the groups name: kind is one of FILEJOBS. A group's table cell is the data
	 * file, and all groups of one file are masked in one pass. A failure ends the run.
	 */
	static void maskFiles(String kind, Vector<Vector<columnMap>> groups, Vector<String> tables) {
		// Static flags that other code reads, set for the whole file job.
		maskExcel = kind.equals("EXCEL");
		maskEDIfile = kind.equals("EDIFILE");
		Vector<String> done = new Vector<String>();
		for (String file : tables) {
			// done keeps each file to one pass even when its groups are not next to each other.
			// For tables a.csv, b.csv, a.csv, groups 0 and 2 of a.csv are masked together in the
			// first pass.
			if (done.contains(file)) continue;
			done.add(file);
			Vector<Vector<columnMap>> fileGroups = new Vector<Vector<columnMap>>();
			Vector<columnMap> maps = new Vector<columnMap>();
			for (int g = 0; g < groups.size(); g++) {
				if (tables.elementAt(g).equals(file)) {
					fileGroups.add(groups.elementAt(g));
					maps.addAll(groups.elementAt(g));
				}
			}
			printTimeMarker("Masking " + kind + " " + file);
			try {
				// The file's first rule supplies the XML call's parameters, while maps carries all
				// of the file's rules.
				columnMap m = maps.elementAt(0);
				if (kind.equals("XMLFILE")) {
					// A false result from the XML routine becomes an IOException, which the catch
					// below turns into the end of the run.
					if (!genfunctions.processXMLfileByPugi(m.function, m.parm1, m.parm2, m.parm3, m.parm4, m.keepnulls, m.dateformat, m.seedlist, file, 10,
							"varchar", "file", m.replacelist, m.precision, file, m.column, m.xpath, xmlnamespaceaware, xpathnamespacemap, 0, m.crossrefdent,
							maps, 0, m.substrstart, m.substrlength, doAudit)) throw new IOException("XML file " + file + " not masked");
				} else if (kind.equals("JSONFILE")) {
					String json = genfunctions.processJSONfile(null, fileFunctions.readFileAsString(file), maps, doAudit, new ArrayList());
					// JSON is written back only after a backup. With PRETTYPRINT the returned text
					// is kept; otherwise JsonPath serialises it again.
					if (backupMasked(file) != null) fileFunctions.writeStringToFile(PRETTYPRINT ? json : com.jayway.jsonpath.JsonPath.parse(json).jsonString(), file);
				} else if (kind.equals("EDIFILE")) maskEdiFile(file, maps);
				else maskFlatFile(file, fileGroups);
			} catch (Exception e) {
				processOutputs(file + ": " + e);
				processErrors(file + ": " + e);
				FDMExit(1);
			}
		}
	}

	/**
	 * Masks a delimited, fixed-width or multi-record file, or an Excel workbook, by its .dm.txt
	 * definition in flatdefinitiondir: option flatdefinition names its records (main record
	 * first), by default the file's name up to its first dot. A WHERE, AND or OR row filters the
	 * rows the rest of its group masks; header, trailer and blank lines are kept as they are.
	 */
	private static void maskFlatFile(String file, Vector<Vector<columnMap>> fileGroups) throws Exception {
		// Reset for each file so a previous file's value does not carry over; recordDef reads it.
		multiRecordFile = false;
		// The default definition name is the file name up to its first dot, so "orders.csv.gz"
		// gives "orders".
		fileDef[] defs = fileFunctions.getMultiDefs(option("flatdefinition", new File(file).getName().replaceFirst("\\..*", "")), option("flatdefinitiondir", ""));
		HashMap<columnMap, FileWhereClause> wheres = new HashMap<columnMap, FileWhereClause>();
		for (Vector<columnMap> group : fileGroups) {
			fileDef next = defs[0];
			// Walking from the end, each rule gets the definition that holds its column, and a
			// WHERE, AND or OR row takes the definition of the rule after it. For [WHERE, AND, X],
			// both filter rows get X's definition; a filter row at the very end gets defs[0].
			for (int i = group.size() - 1; i >= 0; i--) {
				next = group.elementAt(i).def = isWhere(group.elementAt(i)) ? next : columnDef(file, defs, group.elementAt(i).column);
			}
			for (columnMap m : group) {
				// One parsed FileWhereClause per filter rule, looked up in maskRow by the rule.
				if (isWhere(m)) wheres.put(m, new FileWhereClause(m.def, file, m.parm1, m.function));
			}
		}
		// Workbooks are masked sheet by sheet instead of line by line.
		if (maskExcel) {
			maskSheets(file, defs, fileGroups, wheres);
			return;
		}
		ArrayList lines = fileFunctions.readfile(new File(file));
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).toString();
			boolean kept = i < lineCount(defs[0].header) || i >= lines.size() - lineCount(defs[0].trailer) || line.trim().length() == 0;
			// Kept lines are never parsed, so they cannot fail the record type or field count
			// checks.
			fileDef def = kept ? null : recordDef(file, line, defs, i + 1);
			String[] vals = kept ? null : fields(line, def, i + 1);
			// A line is rebuilt only when maskRow changed a value. Otherwise its text, with the
			// original quoting and spacing, is written as it was; for kept lines, maskRow is not
			// called at all.
			out.append(!kept && maskRow(file, def, vals, fileGroups, wheres, i + 1) ? joinRow(line, def, vals) : line);
			// Every line, the last included, ends with the definition's line terminator, or the
			// platform separator when that is empty.
			out.append(defs[0].lineterm.length() > 0 ? defs[0].lineterm : System.lineSeparator());
		}
		// The file is overwritten only after backupMasked has made a copy.
		if (backupMasked(file) != null) fileFunctions.writeStringToFile(out.toString(), file);
	}

	private static boolean isWhere(columnMap m) {
		// Filter rows are recognised ignoring case.
		return Arrays.asList("WHERE", "AND", "OR").contains(m.function.toUpperCase(Locale.ENGLISH));
	}

	/** Lines a HEADER= or TRAILER= value stands for: a number, or Y for one. */
	private static int lineCount(String val) {
		// "3" gives 3, "y" gives 1, and "", "N" or anything else gives 0.
		return val.matches("[0-9]+") ? Integer.parseInt(val) : val.equalsIgnoreCase("Y") ? 1 : 0;
	}

	private static String delim(fileDef def) {
		// The <TAB> and <COMMA> tokens map to their characters; any other value is used literally.
		return def.delimitter.equalsIgnoreCase("<TAB>") ? "\t" : def.delimitter.equalsIgnoreCase("<COMMA>") ? "," : def.delimitter;
	}

	private static String[] split(String line, fileDef def) {
		// The line is parsed with quotes handled, splitting on the first character of the
		// delimiter only.
		String[][] vals = MyExcelCSVParser.parse(line, delim(def).charAt(0));
		// A line that yields nothing gives no fields, which fields() then reports as a count
		// mismatch when the definition has columns.
		return vals == null || vals[0] == null ? new String[0] : vals[0];
	}

	private static int colIndex(fileDef def, String column) {
		for (int c = 0; c < def.columns.size(); c++) {
			// Column names match ignoring case; -1 means the definition has no such column.
			if (def.columns.elementAt(c).colname.equalsIgnoreCase(column)) return c;
		}
		return -1;
	}

	/** The first definition holding the column; none ends the run. */
	private static fileDef columnDef(String file, fileDef[] defs, String column) {
		// When several records share a column name, the first definition in defs wins.
		for (fileDef def : defs) {
			if (colIndex(def, column) >= 0) return def;
		}
		processOutputs(formatMessage("m0179-ColNotInSchema", column, file, defs[0].filename));
		processErrors(formatMessage("m0179-ColNotInSchema", column, file, defs[0].filename));
		FDMExit(1);
		return null;
	}

	/** The definition of a row: the only one, or the record whose type field holds its RECTYPE value; none ends the run. */
	private static fileDef recordDef(String file, String line, fileDef[] defs, int row) {
		// With a single record type every row uses the main definition.
		if (!multiRecordFile) return defs[0];
		for (fileDef def : defs) {
			// For a fixed-width file the type is the text between recordTypeFieldStart and
			// recordTypeFieldEnd, clipped to the line length, so a short line gives a shorter or
			// empty value instead of an exception.
			String[] vals = def.delimitter.equalsIgnoreCase("FIXED") ? new String[] { line.substring(Math.min(def.recordTypeFieldStart, line.length()),
					Math.min(def.recordTypeFieldEnd, line.length())) } : split(line, def);
			int type = def.delimitter.equalsIgnoreCase("FIXED") ? 0 : def.recordTypeFieldNo;
			// The trimmed field is compared with recordTypeValue exactly, case included, and the
			// first matching definition wins.
			if (type < vals.length && vals[type].trim().equals(def.recordTypeValue)) return def;
		}
		processOutputs("Row " + row + " of " + file + " has no record type of " + defs[0].filename + ": " + line);
		processErrors("Row " + row + " of " + file + " has no record type of " + defs[0].filename + ": " + line);
		FDMExit(1);
		return null;
	}

	/** A row's values by its definition; a row that does not fit the definition ends the run. */
	private static String[] fields(String line, fileDef def, int row) {
		// Fixed-width rows are cut by getFixedRowElements without a field count check.
		if (def.delimitter.equalsIgnoreCase("FIXED")) return fileFunctions.getFixedRowElements(line, def);
		String[] vals = split(line, def);
		// A delimited row must have exactly the definition's number of fields: three fields
		// against five columns ends the run.
		if (vals.length != def.columns.size()) {
			processOutputs(formatMessage("m0224-b-DataDefnWidth", line));
			processOutputs("Row " + row + " has " + vals.length + " fields, definition " + def.filename + " has " + def.columns.size());
			processErrors("Row " + row + " has " + vals.length + " fields, definition " + def.filename + " has " + def.columns.size());
			FDMExit(1);
		}
		return vals;
	}

	/**
	 * Masks a row's values in place with each group whose WHERE, AND and OR rows (read left to
	 * right) select it; true when any value was masked. A value equal to NULLIND is null. Parms
	 * that name columns, the seed list index and the cross reference are handed on as the table
	 * workers hand them on.
	 */
	private static boolean maskRow(String file, fileDef def, String[] vals, Vector<Vector<columnMap>> fileGroups,
			HashMap<columnMap, FileWhereClause> wheres, int row) {
		boolean masked = false;
		// The copy taken before any masking lets rules whose use_masked_values is not Y read the
		// original values. Strings are immutable, so a shallow clone is enough.
		String[] origs = vals.clone();
		for (Vector<columnMap> group : fileGroups) {
			// Each group filters on its own and starts out selecting the row.
			boolean in = true;
			for (columnMap m : group) {
				FileWhereClause where = wheres.get(m);
				// A rule acts only on rows of its own definition, compared by identity. A filter
				// row then also tests its column's value.
				boolean ok = m.def == def && (where == null || where.includedByWhereClause(field(def, vals, where.columnnumber)));
				// Filters combine left to right with no precedence. WHERE a false, OR b true, AND
				// c false gives (false or true) and false, which is false. A filter of another
				// record type counts as false.
				if (where != null) in = m.function.equalsIgnoreCase("OR") ? in || ok : in && ok;
				else if (in && ok) {
					int c = colIndex(def, m.column);
					fixedCol col = def.columns.elementAt(c);
					// A null field is read as the NULLIND text; fixed-width fields are trimmed.
					String old = vals[c] == null ? def.NULLIND : field(def, vals, c);
					// A value equal to NULLIND becomes a null original, which resolveFunction
					// keeps unless keepnulls is N.
					Object orig = old.equals(def.NULLIND) ? null : old;
					String fn = m.function.toUpperCase(Locale.ENGLISH), p1 = m.parm1, p2 = m.parm2, p3 = m.parm3, p4 = m.parm4, id = "";
					// With use_masked_values Y, parms read the values as earlier rules left them.
					String[] from = m.use_masked_values.equalsIgnoreCase("Y") ? vals : origs;
					// For these functions each parm that names a column is replaced by that
					// column's value, null when the value is null. A parm naming no column stays
					// as it is.
					if (Arrays.asList("CHECKRUT", "CONCAT", "MASKBELGIANID").contains(fn)) {
						p1 = parmValue(def, from, p1);
						p2 = parmValue(def, from, p2);
						p3 = parmValue(def, from, p3);
						p4 = parmValue(def, from, p4);
					}
					// The original values of the columns listed in parm3 are joined into the hash
					// input: FIRST,LAST with John and Smith gives "JohnSmith". Null values add "",
					// and names that are not columns add their own text.
					if (fn.equals("HASHLOV") && p3.length() > 0) {
						StringBuilder hashed = new StringBuilder();
						for (String name : genfunctions.splitCSVline(p3)) {
							String v = parmValue(def, origs, name.trim());
							hashed.append(v == null ? "" : v);
						}
						p3 = hashed.toString();
					}
					// The seed list index: SEQLOV and sequential SHUFFLE step the column's
					// sequence, SEQLOV1 one per ID, HASHLOV1 hashes the overide sql column; -1
					// draws one.
					int index = -1;
					// The file name and column are joined without a separator: a.csv, CITY, parm1
					// cities and an empty parm4 give "a.csvCITY.cities.".
					String seqname = sequenceName(file + m.column, m.parm1, m.parm4);
					// SEQLOV and sequential SHUFFLE step one sequence across rows. With three
					// seeds the rows get 1, 2, 3, 1 and so on.
					if (fn.equals("SEQLOV") || (fn.equals("SHUFFLE") && (p2.length() == 0 || p2.equalsIgnoreCase("seq")))) {
						index = nextInSequence(seqname, m.seedlist == null ? 0 : m.seedlist.size());
					}
					if (Arrays.asList("RANDLOV1", "HASHLOV1", "SEQLOV1").contains(fn)) {
						// The driver ID is the value of the column p3 names. A null value becomes
						// "DEFAULT", and a p3 naming no column is used as the ID itself.
						id = parmValue(def, origs, p3);
						if (id == null) id = "DEFAULT";
						ArrayList<seed> lov1 = lov1List(p1, id);
						// HASHLOV1 hashes the value of the column that overidesql names, over the
						// list size less one, to get a 0-based entry.
						if (lov1 != null && fn.equals("HASHLOV1")) index = randfunctions.getHashval(parmValue(def, origs, m.overidesql), lov1.size() - 1, p4, MD5HASHLOV, MD5HASHCHARSET);
						// SEQLOV1 keeps one sequence per ID, named with ".id" added. Subtracting 1
						// makes it 0-based, so an ID's first row takes entry 0.
						if (lov1 != null && fn.equals("SEQLOV1")) index = nextInSequence(seqname + "." + id, lov1.size()) - 1;
					}
					// A decimal is hashed by its own digits before and after the point.
					boolean decimal = old.matches("-?[0-9]+\\.[0-9]+");
					Object val = resolveFunction(m.function, p1, p2, p3, p4, m.keepnulls, m.dateformat.length() > 0 ? m.dateformat : col.format, m.seedlist, orig,
							decimal ? old.indexOf('.') : col.colwidth > 0 ? col.colwidth : old.length(), "varchar", "file", m.replacelist,
							decimal ? old.length() - old.indexOf('.') - 1 : 0, file, m.column, m.xpath, row, m.crossrefdent, "", group, index, false, id, "",
							false, m.substrstart, m.substrlength, null, null, null, null, null);
					// A null masked value travels to the cross reference as the "<NULL>" marker
					// and is turned back into null afterwards.
					if (m.crossrefdent.length() > 0) {
						val = getXref((String) orig, val == null ? "<NULL>" : val.toString(), m.crossrefdent, file, m.keepnulls, "file", false, p1, "", "", false, m.column);
						if ("<NULL>".equals(val)) val = null;
					}
					// A null value stays null here, and joinRow writes it as NULLIND.
					vals[c] = val == null ? null : val.toString();
					// The audit uses the file name as the table and the 1-based line number as the
					// row.
					if (doAudit) addToAudit(file, m.column, m.function, orig, val, row);
					// The row counts as masked even when the new value equals the old one.
					masked = true;
				}
			}
		}
		return masked;
	}

	/** Field c of a row as the rules read it: a fixed-width field without its padding. */
	private static String field(fileDef def, String[] vals, int c) {
		// Only fixed-width fields are trimmed; delimited values keep their spaces.
		return vals[c] != null && def.delimitter.equalsIgnoreCase("FIXED") ? vals[c].trim() : vals[c];
	}

	/** The row's value of the column a parm names (null when it is null), else the parm as it stands. */
	private static String parmValue(fileDef def, String[] vals, String parm) {
		// The parm is trimmed only for the lookup. "ID" names a column and returns its value,
		// "abc" is not a column and returns "abc", and null returns null.
		int c = parm == null ? -1 : colIndex(def, parm.trim());
		if (c < 0) return parm;
		String v = field(def, vals, c);
		return v == null || v.equals(def.NULLIND) ? null : v;
	}

	/** The sequence name's number for this row, 1 to size, stepping on for the next row. */
	private static int nextInSequence(String name, int size) {
		intColumnSequence seq = getSequence(name);
		// A sequence is created on its first use under that name.
		if (seq == null) columnsequences.add(seq = new intColumnSequence(name, 1, size));
		int number = seq.seqnumber;
		// The current number is returned first and the next row's number is then stored. At size
		// or beyond it wraps to 1, so size 3 gives 1, 2, 3, 1.
		seq.seqnumber = number >= size ? 1 : number + 1;
		return number;
	}

	/** A masked row written by its definition: delimiter and quoting, or fixed widths (text past them kept). */
	private static String joinRow(String line, fileDef def, String[] vals) {
		StringBuilder sb = new StringBuilder();
		int width = 0;
		for (int c = 0; c < vals.length; c++) {
			fixedCol col = def.columns.elementAt(c);
			// A null value is written as NULLIND, and the quote test below leaves it unquoted.
			String val = vals[c] == null ? def.NULLIND : vals[c];
			// Date columns follow datequoted and number-like values such as "-3" or "12.50" follow
			// numquoted. Other values are quoted when charquoted is set or when they hold the
			// delimiter or a double quote; inner quotes are doubled, so a"b becomes "a""b".
			boolean quote = vals[c] != null && (col.coltype.equals("date") ? def.datequoted : val.matches("[-+]?[0-9]+(\\.[0-9]+)?") ? def.numquoted
					: def.charquoted || val.contains(delim(def)) || val.contains("\""));
			// Fixed-width values are padded to the column width by fileFunctions.pad.
			if (def.delimitter.equalsIgnoreCase("FIXED")) sb.append(fileFunctions.pad(val, col.colwidth));
			else sb.append(c > 0 ? delim(def) : "").append(quote ? "\"" + val.replace("\"", "\"\"") + "\"" : val);
			// Adds up the column widths; the fixed-width branch below keeps the line's text from
			// that offset on.
			width += col.colwidth;
		}
		// With widths 5 and 3 on a 10-character line, the last two characters are kept after the
		// rebuilt fields.
		return def.delimitter.equalsIgnoreCase("FIXED") ? sb + line.substring(width) : sb.toString();
	}

	/**
	 * Masks each sheet of a workbook as rows of a definition (the sheet of the record's name, else
	 * the one at its place) and writes the workbook back. Dates use the column's date format.
	 */
	private static void maskSheets(String file, fileDef[] defs, Vector<Vector<columnMap>> fileGroups, HashMap<columnMap, FileWhereClause> wheres)
			throws Exception {
		org.apache.poi.xssf.usermodel.XSSFWorkbook book;
		// The whole workbook is read into memory, and the input stream is closed before masking.
		try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
			book = new org.apache.poi.xssf.usermodel.XSSFWorkbook(in);
		}
		// DataFormatter gives each cell's text as the sheet displays it.
		org.apache.poi.ss.usermodel.DataFormatter formatter = new org.apache.poi.ss.usermodel.DataFormatter();
		for (int j = 0; j < defs.length; j++) {
			// A definition uses the sheet of its record name, else the sheet at its position j.
			excelSheet sheet = new excelSheet(book.getSheet(defs[j].recordname) != null ? book.getSheet(defs[j].recordname) : book.getSheetAt(j),
					new Vector<org.apache.poi.ss.usermodel.Row>());
			// The POI row iterator returns only rows that exist, so an index here counts existing
			// rows rather than sheet row numbers.
			for (org.apache.poi.ss.usermodel.Row r : sheet.sheet) sheet.rows.add(r);
			// Header and trailer rows are skipped by the same counts that flat files use.
			for (int i = lineCount(defs[j].header); i < sheet.rows.size() - lineCount(defs[j].trailer); i++) {
				excelValue[] cells = new excelValue[defs[j].columns.size()];
				String[] vals = new String[cells.length];
				for (int c = 0; c < cells.length; c++) {
					org.apache.poi.ss.usermodel.Cell cell = sheet.rows.elementAt(i).getCell(c);
					boolean number = cell != null && cell.getCellType() == org.apache.poi.ss.usermodel.CellType.NUMERIC;
					// A numeric cell with a date format becomes text in the column's date format
					// only when the column has one; other numeric cells are tagged "number" and
					// the rest "".
					boolean date = number && org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell) && defs[j].columns.elementAt(c).simpleDateFormat != null;
					vals[c] = (cells[c] = new excelValue(date ? defs[j].columns.elementAt(c).simpleDateFormat.format(cell.getDateCellValue())
							: formatter.formatCellValue(cell), date ? "date" : number ? "number" : "")).val;
				}
				// A row that nothing masked is left untouched.
				if (!maskRow(file, defs[j], vals, fileGroups, wheres, i + 1)) continue;
				for (int c = 0; c < cells.length; c++) {
					// Unchanged cells are skipped, so they keep their type and content.
					if (vals[c] != null && vals[c].equals(cells[c].val)) continue;
					// A missing cell is created blank so that it can receive the masked value.
					org.apache.poi.ss.usermodel.Cell cell = sheet.rows.elementAt(i).getCell(c, org.apache.poi.ss.usermodel.Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
					// Null clears the cell. Dates are parsed back with the column format, numbers
					// are stored as doubles, and everything else as text.
					if (vals[c] == null) cell.setBlank();
					else if (cells[c].format.equals("date")) cell.setCellValue(defs[j].columns.elementAt(c).simpleDateFormat.parse(vals[c]));
					else if (cells[c].format.equals("number")) cell.setCellValue(Double.parseDouble(vals[c]));
					else cell.setCellValue(vals[c]);
				}
			}
		}
		// The workbook is written only after a backup, and it is closed either way.
		if (backupMasked(file) != null) {
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
				book.write(out);
			}
		}
		book.close();
	}

	/**
	 * Masks an EDI (X12) file with the definition each EDI_MASK row names in parm1: its MASK lines
	 * hold the rules as rule-file rows, the first MASK line (element 0) their header.
	 */
	private static void maskEdiFile(String file, Vector<columnMap> maps) throws Exception {
		for (columnMap m : maps) {
			// Only EDI_MASK rules act here; the file's other rules are ignored.
			if (!m.function.equalsIgnoreCase("EDI_MASK")) continue;
			ediUtils edi = new ediUtils();
			ediDefinition definition = edi.getEDIdefinition(m.parm1);
			Vector rows = edi.getEDImaprows(definition);
			Vector<columnMap> colmaps = new Vector<columnMap>();
			// Row 0 of the definition's rows is the header and is skipped.
			for (int i = 1; i < rows.size(); i++) {
				Vector row = (Vector) rows.elementAt(i);
				columnMap map = ruleMap(row);
				// Seed lists load just as they do for rule file rows.
				loadSeedList(map);
				colmaps.add(map);
			}
			// The original is copied first. The file is then emptied, and maskEDIfile reads the
			// copy and writes the masked output to the file. Nothing happens when DBUpdates is not
			// Y.
			String backup = backupMasked(file);
			if (backup == null) continue;
			fileFunctions.writeStringToFile("", file);
			edi.maskEDIfile(backup, definition, colmaps, file);
		}
	}

	/**
	 * Copies a file about to be overwritten into backupdir (default <user dir>/FastDataMasker/backups/)
	 * and returns the copy's path; null on a run with DBUpdates other than Y, which writes nothing.
	 */
	private static String backupMasked(String file) throws Exception {
		// Callers treat null as "do not write".
		if (!doDBUpdates) {
			processOutputs("DBUpdates=" + DBUpdates + ": " + file + " not written");
			return null;
		}
		// The default directory is created only when backupdir is empty.
		if (backupdir.length() < 1) new File(genfunctions.getUserDirectory() + "FastDataMasker/backups").mkdirs();
		// The target is backupdir plus the file name, else the file's own path. backupFile returns
		// the path of the copy it made.
		String backup = filef.backupFile(file, backupdir.length() > 0 ? backupdir + "/" + new File(file).getName() : file);
		processOutputs("Masking " + file + ", original kept as " + backup);
		return backup;
	}

	// ---------------------------------------------------------------------------------------
	// options
	// ---------------------------------------------------------------------------------------

	static String option(String key, String def) {
		String val = options == null ? null : options.getProperty(key);
		// Blank values count as unset and others are trimmed, so "  " gives the default.
		return (val == null || val.trim().length() == 0) ? def : val.trim();
	}

	static boolean option(String key, boolean def) {
		String val = option(key, def ? "y" : "n");
		// Only y, yes and true, in any case, are true; "1" is false. The default becomes "y" or
		// "n" so it passes the same test.
		return val.equalsIgnoreCase("y") || val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("true");
	}

	static int option(String key, int def) {
		// A non-integer value, such as batchSize=abc, ends the run.
		String val = option(key, "" + def);
		try {
			return Integer.parseInt(val);
		} catch (NumberFormatException e) {
			processOutputs(formatMessage("m0157-ParmNotInteger", key, val));
			processErrors(formatMessage("m0157-ParmNotInteger", key, val));
			FDMExit(1);
			return def;
		}
	}

	/** Sets every option field from the options file, keeping the field's default where none is given. */
	static void readOptions(FDMOptionsFileConfig config) {
		// options must be set first so every option() call below reads the file.
		options = config;
		// The loggers are set up again with the configured paths; missing options are passed as
		// null.
		initLoggers(option("logfile", (String) null), option("errordir", (String) null), option("errorfile", (String) null), option("invaliddatafile", (String) null));
		diags = option("diags", diags);
		DBUpdates = option("DBUpdates", DBUpdates);
		// Only Y, ignoring case, allows writes.
		doDBUpdates = DBUpdates.equalsIgnoreCase("Y");
		doCommitAt = option("doCommitAt", doCommitAt);
		batchSize = option("batchSize", batchSize);
		fetchsize = option("fetchsize", fetchsize);
		processcount = option("processcount", processcount);
		mapcsv = option("mapcsv", mapcsv);
		maskreportfile = option("maskreportfile", maskreportfile);
		xfilename = option("xfilename", xfilename);
		doAudit = option("doAudit", doAudit);
		auditfile = option("auditfile", auditfile);
		// Columns are appended to the list, not replaced; blank entries are dropped.
		for (String col : option("auditColumns", "").split(",")) {
			if (col.trim().length() > 0) auditColumns.add(col.trim());
		}
		auditrows = option("auditrows", auditrows);
		auditsample = option("auditsample", auditsample);
		// auditsize stays null, meaning no row limit, unless the option is given.
		if (option("auditsize", "").length() > 0) auditsize = option("auditsize", 0);
		auditvalues = option("auditvalues", auditvalues);
		backupdir = option("backupdir", backupdir);
		badDateString = option("badDateString", badDateString);
		// The HASHDOBEARLIESTDATE option feeds EARLIESTDATE.
		EARLIESTDATE = option("HASHDOBEARLIESTDATE", EARLIESTDATE);
		blanksAsNulls = option("blanksAsNulls", blanksAsNulls);
		emptyAsNull = option("emptyAsNull", emptyAsNull);
		restart = option("restart", restart);
		restartcol = option("restartcol", restartcol);
		getRowcounts = option("getRowcounts", getRowcounts);
		relaxnonindexvalidation = option("relaxnonindexvalidation", relaxnonindexvalidation);
		replacecarriagereturns = option("replacecarriagereturns", replacecarriagereturns);
		edidelim = option("edidelim", edidelim);
		xmlnamespaceaware = option("xmlnamespaceaware", xmlnamespaceaware);
		xpathnamespacemap = option("xpathnamespacemap", xpathnamespacemap);
		CASEINSENSITIVEFORMATENCRYPT = option("CASEINSENSITIVEFORMATENCRYPT", CASEINSENSITIVEFORMATENCRYPT);
		CASEINSENSITIVEHASHLOV = option("CASEINSENSITIVEHASHLOV", CASEINSENSITIVEHASHLOV);
		CASEINSENSITIVEXREF = option("CASEINSENSITIVEXREF", CASEINSENSITIVEXREF);
		FASTIGNORE = option("FASTIGNORE", FASTIGNORE);
		FASTXREF = option("FASTXREF", FASTXREF);
		LOADALLSEEDDATA = option("LOADALLSEEDDATA", LOADALLSEEDDATA);
		LOWERCASEKEY = option("LOWERCASEKEY", LOWERCASEKEY);
		NUMERICKEY = option("NUMERICKEY", NUMERICKEY);
		UPPERCASEKEY = option("UPPERCASEKEY", UPPERCASEKEY);
		MD5HASHLOV = option("MD5HASHLOV", MD5HASHLOV);
		MD5HASHCHARSET = option("MD5HASHCHARSET", MD5HASHCHARSET);
		ORDERBY = option("ORDERBY", ORDERBY);
		PRETTYPRINT = option("PRETTYPRINT", PRETTYPRINT);
		TRIMMEDHASHLOV = option("TRIMMEDHASHLOV", TRIMMEDHASHLOV);
		TRIMMEDXREF = option("TRIMMEDXREF", TRIMMEDXREF);
		CrossRefTable = option("CrossRefTable", CrossRefTable);
		rx_old_length = option("rx_old_length", rx_old_length);
		encryptxref = option("encryptxref", encryptxref);
		Xrefsql = option("Xrefsql", Xrefsql);
		xreflogfile = option("xreflogfile", xreflogfile);
		SrcControlTable = option("SrcControlTable", SrcControlTable);
		// The seeddatadir option feeds seedfiledir.
		seedfiledir = option("seeddatadir", seedfiledir);
		SeedTable = option("SEEDTABLE", SeedTable);
		SeedTableIndexColumn = option("SEEDTABLEINDEXCOLUMN", SeedTableIndexColumn);
		hashLOV1IndexColumn = option("hashLOV1IndexColumn", hashLOV1IndexColumn);
		// Each index flag is true exactly when its column name is given.
		indexcolexists = SeedTableIndexColumn.length() > 0;
		lovindexcolexists = hashLOV1IndexColumn.length() > 0;
		orderseedlists = option("orderseedlists", orderseedlists);
		// SEEDTABLECOLUMNS replaces the default list outright; its first name becomes the category
		// column.
		if (option("SEEDTABLECOLUMNS", "").length() > 0) {
			seedColumns = new Vector<String>();
			for (String col : option("SEEDTABLECOLUMNS", "").split(",")) seedColumns.add(col.trim());
		}
		if (diags > 0) processOutputs("Options read, diags level " + diags);
	}

	static void initLoggers(String logfile, String errordir, String errorfile, String invaliddatafile) {
		for (Logger logger : new Logger[] { infoLogger, errorLogger, invalidDataLogger }) {
			// Existing handlers are flushed and removed so that setting up again does not double
			// the output.
			for (Handler h : logger.getHandlers()) {
				logger.removeHandler(h);
				h.flush();
			}
		}
		LoggingConfiguration lc = new LoggingConfiguration();
		new InfoLoggerConfiguration(lc).initInfoLogger(logfile);
		new ErrorLoggerConfiguration(lc).initErrorLogger(errordir, errorfile);
		new InvalidDataLoggerConfiguration(lc).initInvalidDataLogger(invaliddatafile);
	}

	// ---------------------------------------------------------------------------------------
	// connections
	// ---------------------------------------------------------------------------------------

	/**
	 * Opens the connection an option names as driver,url,user,password[,profile]; null when the
	 * option is not given. A connection that fails ends the run.
	 */
	static DBUtils connect(String optionName, String dbms, String schema) {
		String spec = option(optionName, "");
		// An unset option gives null, which callers read as "no such connection".
		if (spec.length() == 0) return null;
		// The limit of 5 lets the fifth part, the profile, contain commas; the password cannot.
		// The password is the one part not trimmed.
		String[] parts = spec.split(",", 5);
		if (parts.length < 4) {
			processOutputs("Option " + optionName + " must be driver,url,user,password");
			processErrors("Option " + optionName + " must be driver,url,user,password");
			FDMExit(1);
		}
		DBUtils con = new DBUtils(parts[0].trim(), parts[1].trim(), parts[2].trim(), parts[3], parts.length > 4 ? parts[4].trim() : "");
		// A connection that could not be opened ends the run.
		if (con.connection == null) {
			processOutputs("Unable to connect with option " + optionName + " to " + parts[1].trim());
			processErrors("Unable to connect with option " + optionName + " to " + parts[1].trim());
			FDMExit(1);
		}
		con.DBMS = dbms;
		con.defaultschema = schema;
		try {
			// Autocommit is off, so whoever updates through this connection must commit.
			con.connection.setAutoCommit(false);
		} catch (SQLException e) {
			processErrors(e.getMessage());
		}
		processOutputs(formatMessage("m0202-a-Connected", parts[1].trim()));
		return con;
	}

	static DBUtils copyConnection(DBUtils from) {
		// The copy has the same driver, URL, user, password, profile, DBMS and schema. If it
		// cannot connect, its connection is null and the run goes on.
		DBUtils con = new DBUtils(from.getJDBCDriver(), from.getURL(), from.getUser(), from.getPassword(), from.Profile);
		con.DBMS = from.DBMS;
		con.defaultschema = from.defaultschema;
		try {
			if (con.connection != null) con.connection.setAutoCommit(false);
		} catch (SQLException e) {
			processErrors(e.getMessage());
		}
		return con;
	}

	/** Takes a source connection from the pool, or opens a new one like db. */
	public static synchronized DBUtils getsourceConnection(String threadId) {
		if (diags > 1) processOutputs("Source connection for thread " + threadId);
		// Pooled connections are reused oldest first.
		if (sourcePool.size() > 0) return sourcePool.remove(0);
		return copyConnection(db);
	}

	/** Takes a cross reference connection from the pool, or opens a new one like xrefdb. */
	public static synchronized DBUtils getxrefConnection(String threadId) {
		// Null when no cross reference connection is configured.
		if (xrefdb == null) return null;
		if (diags > 1) processOutputs("Cross reference connection for thread " + threadId);
		if (xrefPool.size() > 0) return xrefPool.remove(0);
		return copyConnection(xrefdb);
	}

	/** Hands the connections a worker used back to the pools. */
	public static synchronized void addToPools(DBUtils source, DBUtils xref) {
		if (source != null) sourcePool.add(source);
		if (xref != null) xrefPool.add(xref);
	}

	// ---------------------------------------------------------------------------------------
	// rules
	// ---------------------------------------------------------------------------------------

	/**
	 * Reads the rule file into columnMaps, grouped per table in file order; a WHERE row starts a
	 * new group. Unknown functions end the run.
	 */
	static void readRules(Vector<Vector<columnMap>> groups, Vector<String> tables) {
		if (mapcsv.length() == 0 || !new File(mapcsv).isFile()) {
			processOutputs(formatMessage("m0001-ReadError", mapcsv));
			processErrors(formatMessage("m0001-ReadError", mapcsv));
			FDMExit(1);
		}
		// Row 0 of the parsed file is the header, so the loop starts at 1.
		Vector rows = new CSVParser1().csvParse(mapcsv);
		SupportedFunctionsChecker checker = new SupportedFunctionsChecker(customFunctions());
		for (int i = 1; i < rows.size(); i++) {
			Vector row = (Vector) rows.elementAt(i);
			String table = cell(row, 0);
			String function = cell(row, 2);
			// Rows with neither a table nor a function are skipped.
			if (table.length() == 0 && function.length() == 0) continue;
			// The checker knows the built-in functions and those from the customfunctions option.
			if (!checker.functionExists(function)) {
				processOutputs("Unknown masking function '" + function + "' in " + mapcsv + " row " + i);
				processErrors("Unknown masking function '" + function + "' in " + mapcsv + " row " + i);
				FDMExit(1);
			}
			columnMap map = ruleMap(row);
			int last = tables.size() - 1;
			// A new group starts when the table changes (ignoring case) or on a WHERE row. Rows T1
			// A, T1 B, T1 WHERE, T1 C, T2 D give groups [A,B], [WHERE,C] and [D] for tables T1, T1
			// and T2.
			if (last < 0 || !tables.elementAt(last).equalsIgnoreCase(table) || function.equalsIgnoreCase("WHERE")) {
				groups.add(new Vector<columnMap>());
				tables.add(table);
				last++;
			}
			loadSeedList(map);
			groups.elementAt(last).add(map);
			processOutputs("Rule: " + table + "." + map.column + " " + function);
		}
		// The report is written only when maskreportfile is set.
		if (maskreportfile.length() > 0) new genfunctions().maskingReport(rows, mapcsv);
	}

	/** Loads the seed list of a rule whose function draws from one, and UNIQUESWEDISHID's map file. */
	static void loadSeedList(columnMap map) {
		String function = map.function.toUpperCase(Locale.ENGLISH);
		if (Arrays.asList("RANDLOV", "SEQLOV", "SHUFFLE", "HASHLOV", "RANDLOV1", "HASHLOV1", "RANDLOV2", "SEQLOV1", "UNIQUESWEDISHID").contains(function)) {
			// The last argument is true only for RANDLOV1 and HASHLOV1.
			map.seedlist = genfunctions.loadSeedData(map.parm1, map.parm2, function.equals("RANDLOV1") || function.equals("HASHLOV1"));
		}
	}

	/** A columnMap of a rule row as CSVParser1 lays it out (0 table, 1 column, 2 function, 3-6 parm1-4 ...). */
	static columnMap ruleMap(Vector row) {
		// Cells past the row's end give "", and the two integer cells give 0 when empty. Cell 11
		// becomes a list split on commas.
		return new columnMap(cell(row, 1), cell(row, 2), cell(row, 3), cell(row, 4), cell(row, 5), cell(row, 6), cell(row, 7), cell(row, 8), null,
				new ArrayList(Arrays.asList(cell(row, 11).length() > 0 ? cell(row, 11).split(",") : new String[0])), "varchar", 0, new ArrayList(),
				cell(row, 9), cell(row, 12), cell(row, 13), 0, intCell(row, 14), intCell(row, 15), cell(row, 16), cell(row, 10), cell(row, 17),
				cell(row, 18), cell(row, 19), cell(row, 20), cell(row, 21));
	}

	/** Custom masking functions named by the option customfunctions=name:class,... */
	static ArrayList<maskfunction> customFunctions() {
		ArrayList<maskfunction> list = new ArrayList<maskfunction>();
		// Each entry is name:class, such as ZAP:mypkg.Zap. Entries without a colon are skipped;
		// resolveFunction reads the option again on each call.
		for (String def : option("customfunctions", "").split(",")) {
			String[] parts = def.split(":");
			if (parts.length < 2) continue;
			maskfunction f = new maskfunction(parts[0].trim(), "custom", "", "", "", "", "YES", "YES", "YES", "YES");
			f.setCustom(true);
			f.className = parts[1].trim();
			list.add(f);
		}
		return list;
	}

	static String cell(Vector row, int i) {
		// A cell past the row's end, or a null cell, gives "". Values are trimmed.
		return (i < row.size() && row.elementAt(i) != null) ? row.elementAt(i).toString().trim() : "";
	}

	static int intCell(Vector row, int i) {
		try {
			// A non-number is reported without ending the run and counts as 0.
			return cell(row, i).length() == 0 ? 0 : Integer.parseInt(cell(row, i));
		} catch (NumberFormatException e) {
			processOutputs(formatMessage("m0157-ParmNotInteger", cell(row, 1), cell(row, i)));
			return 0;
		}
	}

	// ---------------------------------------------------------------------------------------
	// output, messages, exit
	// ---------------------------------------------------------------------------------------

	public static void processOutputs(String msg) {
		infoLogger.info(msg);
		// Flushed after every message so the log is current even if the run ends abruptly.
		for (Handler h : infoLogger.getHandlers()) h.flush();
	}

	public static void processOutputs(String msg, String threadId) {
		processOutputs("Thread:" + threadId + " - " + msg);
	}

	public static void processErrors(String msg) {
		errorLogger.severe(msg);
		for (Handler h : errorLogger.getHandlers()) h.flush();
	}

	public static void processErrors(String msg, String detail) {
		processErrors(msg + ": " + detail);
	}

	public static void processErrors(Exception e) {
		errorLogger.log(Level.SEVERE, e.toString(), e);
	}

	public static void processErrors(String msg, Exception e) {
		errorLogger.log(Level.SEVERE, msg + ": " + e.getMessage(), e);
	}

	public static void logInvalidData(String msg) {
		invalidDataLogger.info(msg);
	}

	public static String getdispTime() {
		// A new formatter is built on each call, so workers never share one.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	public static void printTimeMarker(String msg) {
		processOutputs(getdispTime() + " : " + msg);
	}

	/** The message of the bundle under key, filled with args; key and args when there is none. */
	public static String formatMessage(String key, Object... args) {
		String pattern = null;
		try {
			// A missing bundle, an empty key or a key absent from the bundle all fall through to
			// the plain form.
			if (messages != null && key.length() > 0) pattern = messages.getString(key);
		} catch (MissingResourceException e) {
			pattern = null;
		}
		if (pattern == null) {
			StringBuilder sb = new StringBuilder(key);
			// With no bundle, "m0001-ReadError" and "opts.txt" give "m0001-ReadError opts.txt"; an
			// empty key gives just the arguments joined by spaces.
			for (Object arg : args) sb.append(sb.length() > 0 ? " " : "").append(arg);
			return sb.toString();
		}
		return MessageFormat.format(pattern, args);
	}

	public static FDMProgressNotifier getProgressNotifier() {
		// Callers that run before main sets a notifier get one without progress output.
		if (progressNotifier == null) progressNotifier = new FDMProgressNotifier(false);
		return progressNotifier;
	}

	/** Ends the run with rc: progress state set and closed, connections closed, logs flushed. */
	public static void FDMExit(int rc) {
		if (progressNotifier != null) {
			// Only return code 0 is recorded as COMPLETED; any other code is FAILED.
			progressNotifier.set(FDMProgressNotifier.JOBSTATE, rc == 0 ? FDMProgressNotifier.COMPLETED : FDMProgressNotifier.FAILED);
			progressNotifier.close();
		}
		// Only the four main connections are closed here, not the pooled copies.
		for (DBUtils con : new DBUtils[] { db, xrefdb, seeddb, controldb }) {
			try {
				if (con != null && con.connection != null) con.connection.close();
			} catch (SQLException e) {
				processErrors(e.getMessage());
			}
		}
		for (Logger logger : new Logger[] { infoLogger, errorLogger, invalidDataLogger }) {
			for (Handler h : logger.getHandlers()) h.flush();
		}
		// Ends the JVM, so statements after FDMExit calls never run.
		System.exit(rc);
	}

	// ---------------------------------------------------------------------------------------
	// values of a row
	// ---------------------------------------------------------------------------------------

	public static Vector<columnData> addToOrigvals(Vector<columnData> origvals, String col, Object val) {
		return addtomasked(origvals, col, val);
	}

	/** Sets val on the entry named col (ignoring case), or appends one. */
	public static Vector<columnData> addtomasked(Vector<columnData> maskedvals, String col, Object val) {
		for (columnData data : maskedvals) {
			// The first entry matching ignoring case is updated, so "Name" and "NAME" share one
			// entry.
			if (data.colname.equalsIgnoreCase(col)) {
				data.data = val;
				return maskedvals;
			}
		}
		maskedvals.add(new columnData(col, val));
		return maskedvals;
	}

	public static Object getOrigVal(String col, Vector<columnData> origvals) {
		if (origvals != null) {
			for (columnData data : origvals) {
				if (data.colname.equalsIgnoreCase(col)) return data.data;
			}
		}
		return null;
	}

	/** The masked value of col when useMaskedValues is Y and one exists, else the original. */
	public static Object getMaskedVal(String col, Vector<columnData> maskedvals, Vector<columnData> origvals, String useMaskedValues) {
		// Falls back to the original value when masked values are not asked for or col has no
		// masked entry.
		if (useMaskedValues != null && useMaskedValues.equalsIgnoreCase("Y") && maskedvals != null) {
			for (columnData data : maskedvals) {
				if (data.colname.equalsIgnoreCase(col)) return data.data;
			}
		}
		return getOrigVal(col, origvals);
	}

	public static boolean isInMap(String col, Vector maps) {
		for (Object o : maps) {
			if (((columnMap) o).column.equalsIgnoreCase(col)) return true;
		}
		return false;
	}

	/** Adds col to the select list unless it is there (ignoring case); true when added. */
	public static boolean addColtoSQL(Vector allcols, String col) {
		for (Object o : allcols) {
			if (o.toString().equalsIgnoreCase(col)) return false;
		}
		allcols.add(col);
		return true;
	}

	/** The column's name as the table spells it; a missing column ends the run. */
	public static String columnExists(String table, String col) {
		String name = columnExists2(table, col);
		if (name == null) {
			processOutputs(formatMessage("m0179-ColNotInSchema", col, table, defaultschema == null ? "" : defaultschema));
			processErrors(formatMessage("m0179-ColNotInSchema", col, table, defaultschema == null ? "" : defaultschema));
			FDMExit(1);
		}
		return name;
	}

	/** The column's name as the table spells it, or null when the table has no such column. */
	public static String columnExists2(String table, String col) {
		if (col == null || db == null) return null;
		// Column metadata is fetched again on every call.
		coldata[] cols = db.gettablecols(null, defaultschema, table, null);
		if (cols != null) {
			for (coldata c : cols) {
				if (c != null && c.colname.equalsIgnoreCase(col.trim())) return c.colname;
			}
		}
		return null;
	}

	public static boolean truncatesExist(Vector<truncateCol> list, String table, String column) {
		for (truncateCol t : list) {
			if (t.tablename.equalsIgnoreCase(table) && t.column.equalsIgnoreCase(column)) return true;
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------
	// sequences and seeds
	// ---------------------------------------------------------------------------------------

	public static String sequenceName(String tableAndXpath, String parm1, String parm4) {
		// Null parms appear as "null": "T.CITY", "cities" and "" give "T.CITY.cities.".
		return tableAndXpath + "." + parm1 + "." + parm4;
	}

	public static synchronized boolean sequenceexists(String name) {
		return getSequence(name) != null;
	}

	public static synchronized intColumnSequence getSequence(String name) {
		for (intColumnSequence seq : columnsequences) {
			if (seq.colname.equalsIgnoreCase(name)) return seq;
		}
		return null;
	}

	public static synchronized boolean sequence1exists(String name, String driverVal) {
		return getSequence1(name, driverVal) != null;
	}

	public static synchronized intColumnSequence1 getSequence1(String name, String driverVal) {
		for (intColumnSequence1 seq : columnsequences1) {
			// Driver values are compared as text, so a null driver value matches a sequence stored
			// for null.
			if (seq.colname.equalsIgnoreCase(name) && String.valueOf(seq.value).equals(String.valueOf(driverVal))) return seq;
		}
		return null;
	}

	/**
	 * The seed values of a category from the seed table, one seedValue per ID, sorted by
	 * comparator; loaded once and kept in seedCatVals.
	 */
	public static synchronized ArrayList<seedValue> getSeedValues(String category) {
		for (seedCategoryValues vals : seedCatVals) {
			// Cached categories match ignoring case.
			if (vals.category.equalsIgnoreCase(category)) return vals.values;
		}
		ArrayList<seedValue> list = new ArrayList<seedValue>();
		if (seeddb == null || seeddb.connection == null) {
			processOutputs("Seed data category " + category + " requires a valid seed data connection");
			processErrors("Seed data category " + category + " requires a valid seed data connection");
			FDMExit(1);
		}
		// The value columns, at most 10, are those after the category column. The default four
		// columns give three values.
		int values = Math.min(seedColumns.size() - 1, 10);
		StringBuilder sql = new StringBuilder("select ");
		for (int i = 1; i <= values; i++) sql.append(i > 1 ? "," : "").append(seedColumns.elementAt(i));
		sql.append(" from ").append(seeddefaultschema.length() > 0 ? seeddefaultschema + "." : "").append(SeedTable);
		// The category is bound as a parameter, not placed in the SQL text.
		sql.append(" where ").append(seedColumns.elementAt(0)).append(" = ?");
		// Sorted by the index column when one is configured, else by the first value column.
		if (orderseedlists) sql.append(" order by ").append(indexcolexists ? SeedTableIndexColumn : seedColumns.elementAt(1));
		try (PreparedStatement stmt = seeddb.connection.prepareStatement(sql.toString())) {
			stmt.setString(1, category);
			ResultSet results = stmt.executeQuery();
			HashMap<String, seedValue> byId = new HashMap<String, seedValue>();
			int index = 0;
			while (results.next()) {
				String[] v = new String[30];
				// The seed constructor takes 30 values, so unused slots are "".
				Arrays.fill(v, "");
				for (int i = 1; i <= values; i++) v[i - 1] = results.getString(i);
				// Rows are grouped by their first value column, which acts as the ID. index counts
				// every row of the category across all IDs.
				String id = results.getString(1);
				seedValue sv = byId.get(id);
				if (sv == null) {
					sv = new seedValue(category, id, new ArrayList<seed>());
					byId.put(id, sv);
					list.add(sv);
				}
				sv.values.add(new seed(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14],
						v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23], v[24], v[25], v[26], v[27], v[28], v[29], index++, 0));
			}
			results.close();
		} catch (SQLException e) {
			processOutputs(formatMessage("m0198-SQLErr", e.getMessage()));
			processErrors(formatMessage("m0198-SQLErr", e.getMessage()));
			FDMExit(1);
		}
		// Sorted by ID for lov1List's binary search. An empty result is cached too, so a category
		// is never queried twice.
		Collections.sort(list, comparator);
		seedCatVals.add(new seedCategoryValues(list, category));
		return list;
	}

	/** The non-blank lines of a text file; a missing or empty file ends the run. */
	public static ArrayList readfile(String path, boolean showLines) {
		return genfunctions.readfiletoArray(path, showLines);
	}

	// ---------------------------------------------------------------------------------------
	// audit and cross reference
	// ---------------------------------------------------------------------------------------

	/** Appends one audit row table,"","row","column","function","old","new" to auditfile. */
	public static synchronized void addToAudit(String table, String column, String function, Object oldVal, Object newVal, int row) {
		// Checks an exact table.column match first, then one ignoring case, for example
		// "orders.csv.NAME".
		if (auditColumns.size() > 0 && !auditColumns.contains(table + "." + column)) {
			boolean found = false;
			for (String col : auditColumns) found = found || col.equalsIgnoreCase(table + "." + column);
			if (!found) return;
		}
		// Rows past auditsize are skipped unless auditrows is "all".
		if (!auditrows.equalsIgnoreCase("all") && auditsize != null && row > auditsize.intValue()) return;
		String oldText = auditvalues ? String.valueOf(oldVal) : formatMessage("m0338-NotReq");
		String newText = auditvalues ? String.valueOf(newVal) : formatMessage("m0338-NotReq");
		// Old and new values are written between double quotes as they are, with no escaping.
		filef.appendFile(auditfile, table + ",\"\",\"" + row + "\",\"" + column + "\",\"" + function + "\",\"" + oldText + "\",\"" + newText + "\"\r\n");
	}

	/**
	 * Cross reference: the new value stored for oldVal under xrefIdent, or newVal stored and
	 * returned when there is none. The steps are SQLUpdate.getXref's, run on xrefdb.
	 */
	public static synchronized String getXref(String oldVal, String newVal, String xrefIdent, String table, String keepnulls, String dbms, boolean ignore,
			String parm1, String randlovId, String keyvals, boolean isAddress1, String column) {
		if (xrefWorker == null) {
			// The worker is built once, with the first caller's table and DBMS; later calls pass
			// their own to getXref.
			xrefWorker = new SQLUpdate(new Vector(), table, dbms, new ArrayList(), true, false, "xref", false);
		}
		// The worker's cross reference connection is set again before every call.
		xrefWorker.xrefdb = xrefdb;
		return xrefWorker.getXref(oldVal, newVal, xrefIdent, table, keepnulls, dbms, ignore, parm1, randlovId, keyvals, isAddress1, "", "", "", parm1, column);
	}

	// ---------------------------------------------------------------------------------------
	// masking
	// ---------------------------------------------------------------------------------------

	public static Object resolveFunction(String function, String parm1, String parm2, String parm3, String parm4, String keepnulls, String dateformat,
			HashMap seedlist, Object orig, int colsize, String coltype, String dbms, ArrayList replacelist, int precision, String table, String column,
			String xpath, int row, String xrefident, String checkuse, Vector maps, int seqOrSeedIndex, boolean multipart, String valRandlovID,
			String uniqueKeyText, boolean auditReqd, int substrstart, int substrlength, Vector<columnData> origvals, Vector allcols, ResultSet results,
			Vector<tableColumns> tablecols, Vector<columnData> maskedvals) {
		// fromValue gives null for names the enum does not know, which are then treated as custom
		// functions.
		com.torbetix.products.datamasker.constants.SupportedFunctionEnum fe = com.torbetix.products.datamasker.constants.SupportedFunctionEnum.fromValue(function);
		// Empty parms and formats stand for unset ones. CONCAT and MASKBELGIANID read parm1 to
		// parm4 as given, where null is a column whose value is null.
		String p1 = parm1 == null ? "" : parm1, p2 = parm2 == null ? "" : parm2, p3 = parm3 == null ? "" : parm3, p4 = parm4 == null ? "" : parm4;
		String fmt = dateformat == null ? "" : dateformat, type = coltype == null ? "" : coltype;
		// seqname, table.column plus any xpath, keys the FIXEDUNIQUE, SEQNUMBER and SEQCHAR
		// sequences.
		String text = orig == null ? null : orig.toString(), seqname = table + "." + column + (xpath == null ? "" : xpath);
		boolean numeric = genfunctions.isnumeric(type);
		// Any keepnulls but N keeps a null original, and a blank one under blanksAsNulls or an
		// empty one under emptyAsNull, as the workers read it.
		boolean keep = keepnulls == null || !keepnulls.trim().equalsIgnoreCase("N");
		// With keepnulls "" a null is kept, while "n" masks it too. Under blanksAsNulls, "   "
		// comes back unchanged.
		if (keep && (orig == null || (blanksAsNulls && text.trim().length() == 0) || (emptyAsNull && text.length() == 0))) return orig;
		// A name the enum does not know is a custom function (option customfunctions=name:class):
		// the class masks the value through IMaskFunction.mask(orig, parm1, parm2, parm3, parm4).
		if (fe == null) {
			// The custom class is instantiated afresh for every value.
			for (maskfunction f : customFunctions()) {
				if (!f.isCustom() || !f.getFunctionname().equalsIgnoreCase(function)) continue;
				try {
					return ((IMaskFunction) Class.forName(f.className).getDeclaredConstructor().newInstance()).mask(orig, parm1, parm2, parm3, parm4);
				} catch (ReflectiveOperationException | ClassCastException e) {
					processOutputs("Custom function " + function + " could not run class " + f.className + ": " + e);
					processErrors("Custom function " + function + " could not run class " + f.className + ": " + e);
					return orig;
				}
			}
			return orig;
		}
		// Cross reference is left to the callers, which pass the result to getXref; only ADDRESS1
		// takes its value from the cross reference. Names the workers handle themselves keep orig.
		switch (fe) {
		case HASH:
			if (!okParms("m0157-ParmNotInteger", function, false, p1, p2)) return orig;
			// Text with a point after its first character is hashed by getPrecHash.
			if (text != null && text.indexOf('.') > 0) return randfunctions.getPrecHash(text, toInt(p1, 123), colsize, precision);
			return randfunctions.getHash(text, toInt(p1, 123), colsize, toInt(p2, 0), dbms, db, colsize);
		case NUMHASH:
			if (!okParms("m0157-ParmNotInteger", function, false, p1, p2, p3)) return orig;
			return randfunctions.getNumHash(text, toInt(p1, 123), toInt(p2, 0), toInt(p3, 0), p4, dbms, db, colsize);
		case CHARHASH:
			try {
				return randfunctions.CHARHASH(text, colsize, p1.length() > 0 ? p1 : "SHA-256");
			} catch (java.security.NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
				processOutputs(formatMessage("m0417-InvalidParm", "parm1", function));
				processErrors(formatMessage("m0417-InvalidParm", "parm1", function));
				return orig;
			}
		case FORMATHASH:
			return randfunctions.formatHash(text);
		case FORMATENCRYPT:
			if (!okParms("m0157-ParmNotInteger", function, false, p1, p2, p3, p4)) return orig;
			return randfunctions.formatEncrypt(text, toInt(p1, 0), toInt(p2, 0), numeric, toInt(p3, 0), toInt(p4, 0));
		case FORMATLUHN:
			return randfunctions.formatLuhn(text);
		case FORMATMASK:
			// parm1 is required, and parm2 and parm3 must be integers only when parm2 is given.
			if (!okParms("m0159-NoParmValue", function, true, p1) || !okParms("m0157-ParmNotInteger", function, p2.length() > 0, null, p2, p3)) return orig;
			return randfunctions.formatMask(text, p1, p2, p3, p4);
		case FORMATVIN:
			return randfunctions.formatVin(text);
		case ENCRYPT:
			if (!okParms("m0159-NoParmValue", function, true, p1)) return orig;
			return randfunctions.encrypt(text, p1, colsize, column);
		case DECRYPT:
			if (!okParms("m0159-NoParmValue", function, true, p1)) return orig;
			return randfunctions.decrypt(text, p1);
		case ENCRYPTUSSSN:
			return randfunctions.getUSENCRYPTSSN(text);
		case SHUFFLE:
		case RANDLOV:
		case RANDLOV2:
		case SEQLOV:
			// SEQLOV, and SHUFFLE with parm2 empty or seq, read the caller's sequence number; the
			// others the caller's row index, drawing one when it is not in the list.
			return randfunctions.getSeedValue(seedlist, lovIndex(seedlist, seqOrSeedIndex, !function.equalsIgnoreCase("SEQLOV")
					&& !(function.equalsIgnoreCase("SHUFFLE") && (p2.length() == 0 || p2.equalsIgnoreCase("seq")))), column, keepnulls);
		case HASHLOV:
			// The hash input is the parm3 column values the worker joined, else the value itself.
			return randfunctions.getSeedValue(seedlist, randfunctions.getHashval(p3.length() > 0 ? p3 : text, seedlist == null ? 0 : seedlist.size(), p4,
					MD5HASHLOV, MD5HASHCHARSET), column, keepnulls);
		case RANDLOV1:
		case HASHLOV1:
		case SEQLOV1:
			// A null list ID is passed on as "".
			return lov1Value(function, p1, p2, valRandlovID == null ? "" : valRandlovID, seqOrSeedIndex, orig);
		case DOB:
		case DOD:
		case HASHDOB:
			// Database date types are handled by class; text is parsed with the date format.
			if (orig instanceof java.sql.Timestamp) return randfunctions.HASHDOB((java.sql.Timestamp) orig);
			if (orig instanceof java.sql.Date) return randfunctions.HASHDOB((java.sql.Date) orig);
			if (orig instanceof oracle.sql.DATE) return randfunctions.HASHDOB((oracle.sql.DATE) orig);
			return randfunctions.HASHDOB(text, fmt);
		case HASHDAYS:
			if (orig instanceof java.sql.Timestamp) return randfunctions.HASHDAYS((java.sql.Timestamp) orig);
			if (orig instanceof java.sql.Date) return randfunctions.HASHDAYS((java.sql.Date) orig);
			if (orig instanceof oracle.sql.DATE) return randfunctions.HASHDAYS((oracle.sql.DATE) orig);
			return randfunctions.HASHDAYS(text, fmt);
		case RANDOMDAYS:
			if (orig instanceof java.sql.Timestamp) return randfunctions.RANDOMDAYS((java.sql.Timestamp) orig);
			if (orig instanceof java.sql.Date) return randfunctions.RANDOMDAYS((java.sql.Date) orig);
			if (orig instanceof oracle.sql.DATE) return randfunctions.RANDOMDAYS((oracle.sql.DATE) orig);
			return randfunctions.RANDOMDAYS(text, fmt);
		case FIXEDDAY:
			if (!okParms("m0157-ParmNotInteger", function, true, p1)) return orig;
			if (orig instanceof java.sql.Timestamp) return randfunctions.FIXEDDAY((java.sql.Timestamp) orig, toInt(p1, 1));
			if (orig instanceof java.sql.Date) return randfunctions.FIXEDDAY((java.sql.Date) orig, toInt(p1, 1));
			if (orig instanceof oracle.sql.DATE) return randfunctions.FIXEDDAY((oracle.sql.DATE) orig, toInt(p1, 1));
			return randfunctions.FIXEDDAY(text, fmt, toInt(p1, 1));
		case ADDDAYS:
			if (!okParms("m0157-ParmNotInteger", function, true, p1)) return orig;
			if (orig instanceof java.sql.Timestamp) return randfunctions.ADDDAYS((java.sql.Timestamp) orig, p1, null);
			if (orig instanceof java.sql.Date) return randfunctions.ADDDAYS((java.sql.Date) orig, p1, null);
			if (orig instanceof oracle.sql.TIMESTAMP) return randfunctions.ADDDAYS((oracle.sql.TIMESTAMP) orig, p1, null);
			return randfunctions.ADDDAYS(fmt, text, p1, type, p2);
		case ADDRANDOMDAYS:
			if (!okParms("m0157-ParmNotInteger", function, true, p1, p2)) return orig;
			if (orig instanceof java.sql.Timestamp) return randfunctions.ADDRANDOMDAYS((java.sql.Timestamp) orig, p1, p2, function);
			if (orig instanceof java.sql.Date) return randfunctions.ADDRANDOMDAYS((java.sql.Date) orig, p1, p2, function);
			if (orig instanceof oracle.sql.TIMESTAMP) return randfunctions.ADDRANDOMDAYS((oracle.sql.TIMESTAMP) orig, p1, p2, function);
			if (orig instanceof oracle.sql.DATE) return randfunctions.ADDRANDOMDAYS((oracle.sql.DATE) orig, p1, p2, function);
			return randfunctions.ADDRANDOMDAYS(fmt, text, p1, p2, type, function, table, column);
		case ADDRANDOMHOURS:
		case ADDRANDOMMINUTES:
		case ADDRANDOMSECONDS:
			if (!okParms("m0157-ParmNotInteger", function, true, p1, p2)) return orig;
			if (orig instanceof java.sql.Time) return randfunctions.ADDRANDOMHHMMSS((java.sql.Time) orig, p1, p2, function);
			if (orig instanceof java.sql.Timestamp) return randfunctions.ADDRANDOMHHMMSS((java.sql.Timestamp) orig, p1, p2, function);
			if (orig instanceof java.sql.Date) return randfunctions.ADDRANDOMHHMMSS((java.sql.Date) orig, p1, p2, function);
			if (orig instanceof oracle.sql.TIMESTAMP) return randfunctions.ADDRANDOMHHMMSS((oracle.sql.TIMESTAMP) orig, p1, p2, function);
			if (orig instanceof oracle.sql.DATE) return randfunctions.ADDRANDOMHHMMSS((oracle.sql.DATE) orig, p1, p2, function);
			return randfunctions.ADDRANDOMHHMMSS(fmt, text, p1, p2, type, function);
		case ADDRANDOMYEARS:
			if (!okParms("m0157-ParmNotInteger", function, true, p1, p2)) return orig;
			if (orig instanceof java.sql.Timestamp) return randfunctions.ADDRANDOMYEARS((java.sql.Timestamp) orig, p1, p2, function);
			if (orig instanceof java.sql.Date) return randfunctions.ADDRANDOMYEARS((java.sql.Date) orig, p1, p2, function);
			return randfunctions.ADDRANDOMYEARS(fmt, text, p1, p2, type, function, table, column);
		case RANDOM:
		case RANDOMDATE:
			// parm1 and parm2 bound the date as yyyyMMdd; RANDOM is the name the formatted form reports.
			if (!okParms("m0159-NoParmValue", function, true, p1, p2)) return orig;
			if (orig instanceof java.sql.Timestamp) return randfunctions.RANDOMDATE((java.sql.Timestamp) orig, p1, p2, dbms, keep);
			if (orig instanceof java.sql.Date) return randfunctions.RANDOMDATE((java.sql.Date) orig, p1, p2, dbms, keep);
			if (fmt.length() > 0) return randfunctions.RANDOMDATEWITHFORMAT(text, p1, p2, fmt, keep);
			return randfunctions.RANDOMDATE(text, p1, p2, dbms, keep);
		case REGEXPINCREMENT:
			if (!okParms("m0157-ParmNotInteger", function, true, null, p2)) return orig;
			return randfunctions.regexpincrement(text, p1, p2, fmt, null);
		case ADD:
			if (!okParms("m0265-NumericReqd", function, true, p1)) return orig;
			return randfunctions.addNumber(text, type, p1);
		case ADDPERCENT:
			if (!okParms("m0265-NumericReqd", function, true, p1)) return orig;
			return randfunctions.getPERCENTAGE(text, p1);
		case ADDRANDOM:
			if (!okParms("m0265-NumericReqd", function, true, p1, p2)) return orig;
			// "12.5", a null value, or precision above 0 take the BigDecimal path. "12" with
			// precision 0 takes the int path, which also needs integer parms.
			if (text == null || precision > 0 || text.indexOf('.') >= 0) return randfunctions.ADDRANDOM(text == null ? null : new java.math.BigDecimal(text.trim()), p1, p2, precision);
			if (!okParms("m0157-ParmNotInteger", function, true, p1, p2)) return orig;
			return randfunctions.ADDRANDOM(Integer.parseInt(text.trim()), p1, p2);
		case NUMERICRANGE:
			if (!okParms("m0265-NumericReqd", function, true, p1, p2)) return orig;
			return randfunctions.getNUMERICRANGE(p1, p2, precision);
		case INTRANGE:
			if (!okParms("m0344-intrange", function, true, p1, p2)) return orig;
			return randfunctions.getINTRANGE(p1, p2);
		case VARIANCE:
		case VARIENCE: {
			// parm1 is the percentage, parm2 and parm3 the lowest and highest result (empty: none).
			if (!okParms("m0157-ParmNotInteger", function, true, p1) || !okParms("m0265-NumericReqd", function, false, null, p2, p3)) return orig;
			// Empty bounds become 0. Column types containing "int" use the long version.
			double min = p2.trim().length() == 0 ? 0 : Double.parseDouble(p2.trim()), max = p3.trim().length() == 0 ? 0 : Double.parseDouble(p3.trim());
			if (type.toLowerCase().indexOf("int") > -1) return randfunctions.getLongVarience(text, toInt(p1, 0), (long) min, (long) max);
			return randfunctions.getNumericVarience(text, toInt(p1, 0), min, max);
		}
		case RANDOMTXT:
			if (!okParms("m0157-ParmNotInteger", function, false, p1, p2)) return orig;
			// parm1 defaults to colsize and parm2 to parm1: colsize 10 with empty parms gives 10
			// and 10.
			return randfunctions.RandomTXT(colsize, toInt(p1, colsize), toInt(p2, toInt(p1, colsize)), p3);
		case TRANSPOSE:
			if (!okParms("m0157-ParmNotInteger", function, true, p1)) return orig;
			return randfunctions.transpose(text, toInt(p1, 0), p2);
		case TRANSLATE:
			return randfunctions.translate(text, p1, p2);
		case TRANSLATERAND:
			return com.torbetix.products.datamasker.maskingfunction.Translaterand.newTranslaterand(p1, p2, p3, p4).transform(text);
		case REPLACE:
			// Without parm1 the pairs "old,new" of the replace list apply; parm3 Y (as XMLREPLACE
			// sets it) ignores case.
			if (p1.length() == 0 && replacelist != null && replacelist.size() > 0) return randfunctions.replace(text, replacelist);
			return p3.equalsIgnoreCase("Y") ? randfunctions.replaceIgnoreCase(text, p1, p2) : randfunctions.replace(text, p1, p2);
		case SUBSTR:
			return randfunctions.substr(text, p1, p2);
		case REGEXPSUBSTR:
			return randfunctions.regexpSubstr(text, p1, p2, p3, p4);
		case REGEXPREPLACE:
			return randfunctions.regexpReplace(text, p1, p2, p3, p4);
		case TRIM:
			return randfunctions.Trim(text);
		case RJUST:
			return randfunctions.RJUST(text, p1, p2, colsize);
		case FILL:
			if (!okParms("m0159-NoParmValue", function, true, p1)) return orig;
			return randfunctions.FILL(p1, colsize);
		case FIXED:
			// The value becomes parm1 itself, or "" when it is null.
			return p1;
		case FIXEDUNIQUE:
			if (!okParms("m0157-ParmNotInteger", function, false, null, p2)) return orig;
			return randfunctions.FIXEDUNIQUE(seqname, colsize, p1, p2);
		case SEQNUMBER:
			if (!okParms("m0157-ParmNotInteger", function, false, p1)) return orig;
			return randfunctions.getSEQNUMBER(p1, seqname);
		case SEQCHAR:
			if (!okParms("m0157-ParmNotInteger", function, false, p1)) return orig;
			return randfunctions.getCHARSEQNUMBER(p1, seqname);
		case NEXTVAL:
			if (!okParms("m0159-NoParmValue", function, true, p1)) return orig;
			return randfunctions.NEXTVAL(p1);
		case GUID:
			return randfunctions.getGUID();
		case MOVETOKEN:
			return randfunctions.MOVETOKEN(text, p1, p2);
		case PARTMASK:
			if (!okParms("m0159-NoParmValue", function, true, p1)) return orig;
			return randfunctions.PARTMASK(text, p1);
		case POSITIONMASK:
			if (!okParms("m0159-NoParmValue", function, true, p1)) return orig;
			return randfunctions.POSITIONMASK(text, p1);
		case CONCAT:
			// Takes the raw parms, where null means a column whose value is null.
			return randfunctions.concat(parm1, parm2, parm3, parm4);
		case EMAIL:
			return randfunctions.getEMAIL();
		case USPHONE:
			return randfunctions.getUSPHONE();
		case USPHONE_10:
			return randfunctions.getUSPHONE10();
		case USZIP:
			return randfunctions.getUSZIP();
		case USZIP_4:
			return randfunctions.getUSZIP4();
		case ADDRESS1:
			return randfunctions.ADDRESS1(text, xrefident, table, dbms, uniqueKeyText, valRandlovID);
		case RANDOMBLOB:
			// Picks a random entry from 0 to size less 1. An empty list keeps the original.
			return bloblist.size() > 0 ? bloblist.elementAt(randfunctions.getINTRANGE(0, bloblist.size() - 1)) : orig;
		case HASHCARD:
			if (!okParms("m0157-ParmNotInteger", function, false, p1)) return orig;
			return randfunctions.hashCard(text, p1);
		case HASHCARD4:
			return randfunctions.hashCard4(text, table, column);
		case GENCARD:
		case LUHN:
			// A Luhn-valid random number of parm1 digits: 16 for a card, 9 otherwise.
			if (!okParms("m0157-ParmNotInteger", function, false, p1)) return orig;
			// An empty parm1 gives 16 digits for GENCARD and 9 for LUHN.
			return randfunctions.genLuhn(p1.trim().length() > 0 ? p1.trim() : function.equalsIgnoreCase("GENCARD") ? "16" : "9");
		case MASTERCARD:
			return randfunctions.mastercard();
		case VISACARD:
			return randfunctions.visaCard();
		case AMEXCARD:
			return randfunctions.amexCard();
		case CREDITCARDKEEPTYPE:
			return randfunctions.creditCardKeepType(text, p1);
		case HASHUSSSN:
			return randfunctions.getUSHASHSSN(text);
		case HASHUSSSN4:
			return randfunctions.getUSHASHSSN4(text);
		case RANDSSN:
			return randfunctions.RANDSSN(p1);
		case SSN_01:
			if (!okParms("m0159-NoParmValue", function, true, p1)) return orig;
			return randfunctions.SSN_01(text, numeric, p1);
		case ACCT_01:
			if (!okParms("m0159-NoParmValue", function, true, p1)) return orig;
			return randfunctions.ACCT_01(text, numeric, p1);
		case PHONE_01:
			if (!okParms("m0159-NoParmValue", function, true, p1) || !okParms("m0157-ParmNotInteger", function, false, null, p2)) return orig;
			return randfunctions.PHONE_01(text, numeric, p1, toInt(p2, 10));
		case VALIDSSN:
			return randfunctions.VALIDSSN(text, p1);
		case VALIDSSNSUB:
			return randfunctions.VALIDSSNSUB(text, p1);
		case VALIDTIN:
			return randfunctions.VALIDTIN(text, p1);
		case TIN:
			return randfunctions.TIN(p1);
		case HASHTIN:
			return randfunctions.HASHTIN(text);
		case SIN:
			return randfunctions.getSIN(p1);
		case VALIDSIN:
			return randfunctions.VALIDSIN(text, p1);
		case HASHSIN:
			return randfunctions.getHASHSIN(text);
		case NINO:
			return randfunctions.getNINO(p1);
		case RANDEIN:
			return randfunctions.RANDEIN(p1);
		case RANDHIC:
			return randfunctions.RANDHIC(p1);
		case FRENCHSSN:
			return randfunctions.getFrenchSSN(p1);
		case HASHBSN:
			if (!okParms("m0157-ParmNotInteger", function, false, p1)) return orig;
			return randfunctions.hashBSN(text, p1, p2);
		case UNIQUEBSN:
			return randfunctions.getUniqueBSN();
		case UNIQUECPR:
			return randfunctions.getUniqueCPR();
		case HASHIBAN:
			return randfunctions.hashIBAN(text, p1);
		case HASHABN:
			return randfunctions.hashABN(text);
		case HASHACN:
			return randfunctions.hashACN(text);
		case HASHPASSPORT:
			return randfunctions.HASHPASSPORT(text);
		case HASHPHONE4:
			return randfunctions.HASHPHONE4(text, table, column);
		case HASHFINNISHID:
			return randfunctions.hashFinnishID(text);
		case UNIQUEFINNISHID:
			return randfunctions.getFinnishID();
		case SWEDISHID:
			return randfunctions.genSwedishID(p1);
		case UNIQUESWEDISHID: {
			// The three digits after the date are mapped by the "old,new" lines of the file parm1
			// names, loaded as a seed file.
			HashMap<String, String> ids = new HashMap<String, String>();
			for (Object line : seedlist == null ? new ArrayList() : seedlist.values()) {
				String[] pair = line.toString().split(",", 2);
				// Lines without a comma are skipped.
				if (pair.length == 2) ids.put(pair[0].trim(), pair[1].trim());
			}
			return randfunctions.genUniqueSwedishID(text, ids);
		}
		case HASHSPANISHID:
			return randfunctions.hashSpanishID(text);
		case UNIQUESPANISHID:
			return randfunctions.uniqueSpanishID(p1);
		case HASHTURKISHID:
			return randfunctions.hashTurkishID(text);
		case UNIQUETURKISHID:
			if (!okParms("m0157-ParmNotInteger", function, false, p1, p2)) return orig;
			// Empty parms take the range constants from randfunctions.
			return randfunctions.sequentialTurkishID(toInt(p1, randfunctions.TURKISH_ID_PART_MIN), toInt(p2, randfunctions.TURKISH_ID_PART_MAX));
		case HASHTURKISHTAXID:
			return randfunctions.hashTurkishTaxID(text);
		case UNIQUETURKISHTAXID:
			if (!okParms("m0157-ParmNotInteger", function, false, p1, p2)) return orig;
			return randfunctions.sequentialTurkishTaxID(p1.trim().length() == 0 ? randfunctions.TURKISH_TAX_ID_PART_MIN : Long.parseLong(p1.trim()),
					p2.trim().length() == 0 ? randfunctions.TURKISH_TAX_ID_PART_MAX : Long.parseLong(p2.trim()));
		case NIDECRD:
			if (!okParms("m0157-ParmNotInteger", function, false, p1)) return orig;
			return randfunctions.NIDECRD(p1.trim().length() == 0 ? 0 : Long.parseLong(p1.trim()));
		case RIDCHECKDIGIT:
			return randfunctions.ridCheckDigit(text);
		case MASKBELGIANID:
			// parm1 is the date of birth (in dateformat) and parm2 the gender; missing ones are random.
			return randfunctions.maskBelgianID(text, parm1 == null || parm1.trim().length() == 0 ? null : parm1.trim(), fmt.length() > 0 ? fmt : "yyyy-mm-dd",
					parm2 == null || parm2.trim().length() == 0 ? null : parm2.trim());
		case UNIQUEBELGIANID:
			// parm1 and parm2 are the first and last year (yyyy) or date (yyyy-MM-dd), parm3 the gender.
			if (!belgianRange(function, p1, p2)) return orig;
			return randfunctions.getBelgianNationalID(text, p1, p2, p3.length() > 0 ? p3 : "U");
		case RUT:
			return randfunctions.getRUTnumber();
		case HASHRUT:
			if (!okParms("m0157-ParmNotInteger", function, false, p1)) return orig;
			return randfunctions.getRUTnumber(text, p1);
		case CHECKRUT:
			// The worker has put the value of the RUT column named by parm1 in parm1.
			return randfunctions.getRUTChecknumber(parm1);
		default:
			// WHERE, AND, OR, DELETE, TRUNCATE, IGNORE, COMBINEVALS, XMLREPLACE, SQLFUNCTION, EDI_MASK
			return orig;
		}
	}

	/**
	 * Checks parms of function (null: not given; position i is parm i+1). With key
	 * m0159-NoParmValue each must be non-empty; with m0265-NumericReqd each must be a number, with
	 * other keys an integer, an empty one passing unless required. A failure is reported with key
	 * and gives false, so the caller keeps the original value and the row goes on.
	 */
	private static boolean okParms(String key, String function, boolean required, String... parms) {
		for (int i = 0; i < parms.length; i++) {
			// A null entry is skipped but still counts as a position, so the next entry is
			// reported as parm2.
			if (parms[i] == null) continue;
			String parm = parms[i].trim();
			// m0159 requires every given parm to be non-empty, whatever the required flag says.
			boolean ok = parm.length() > 0 || !(required || key.startsWith("m0159"));
			try {
				if (parm.length() > 0 && key.startsWith("m0265")) new java.math.BigDecimal(parm);
				else if (parm.length() > 0 && !key.startsWith("m0159")) Long.parseLong(parm);
			} catch (NumberFormatException e) {
				ok = false;
			}
			if (!ok) {
				// The message gets the bad text for m0265 and the function name for other keys.
				processOutputs(formatMessage(key, "parm" + (i + 1), key.startsWith("m0265") ? parm : function));
				processErrors(formatMessage(key, "parm" + (i + 1), key.startsWith("m0265") ? parm : function));
				return false;
			}
		}
		return true;
	}

	/** A parm okParms has passed as an integer, def when it is empty. */
	private static int toInt(String parm, int def) {
		// Relies on okParms having passed the parm, since Integer.parseInt throws on anything
		// else.
		return parm.trim().length() == 0 ? def : Integer.parseInt(parm.trim());
	}

	/** The 1-based seed list index: index when it lies in the list, else a random one when random is set, else 1. */
	private static int lovIndex(HashMap seedlist, int index, boolean random) {
		int size = seedlist == null ? 0 : seedlist.size();
		// With 5 entries, index 7 becomes a random 1 to 5 when random is set, and 1 otherwise.
		if (index >= 1 && index <= size) return index;
		return random && size > 0 ? randfunctions.getINTRANGE(1, size) : 1;
	}

	/**
	 * RANDLOV1, HASHLOV1 and SEQLOV1: entry index (0-based; one out of range is drawn) of the list
	 * with ID id in seed category category. parm2 picks the value as in ediUtils: 1 the ID, 2 to 30
	 * rd_ref_value2 to rd_ref_value30, empty rd_ref_value2. Without such a list orig is kept.
	 */
	private static Object lov1Value(String function, String category, String parm2, String id, int index, Object orig) {
		ArrayList<seed> values = lov1List(category, id);
		if (values == null || values.size() == 0) return orig;
		// An index outside the list is replaced by a random entry.
		seed s = values.get(index >= 0 && index < values.size() ? index : randfunctions.getINTRANGE(0, values.size() - 1));
		// parm2 1 returns the ID itself; the entry chosen above is not used.
		if (parm2.trim().equals("1")) return id;
		try {
			// parm2 "3" reads rd_ref_value3. A name with no such field is reported and keeps the
			// original.
			return seed.class.getDeclaredField("rd_ref_value" + (parm2.trim().length() == 0 ? "2" : parm2.trim())).get(s);
		} catch (ReflectiveOperationException e) {
			processOutputs(formatMessage("m0417-InvalidParm", "parm2", function));
			processErrors(formatMessage("m0417-InvalidParm", "parm2", function));
			return orig;
		}
	}

	/** The values of the list with ID id in seed category category; null when there is none. */
	private static ArrayList<seed> lov1List(String category, String id) {
		ArrayList<seedValue> lists = getSeedValues(category);
		// The binary search relies on getSeedValues having sorted the lists by comparator. A
		// negative result means the ID has no list.
		int found = Collections.binarySearch(lists, new seedValue(category, id, null), comparator);
		return found < 0 ? null : lists.get(found).values;
	}

	/**
	 * Sets once the range UNIQUEBELGIANID numbers from: four-digit start and end are years, others
	 * dates yyyy-MM-dd. Neither is reported and gives false.
	 */
	private static boolean belgianRange(String function, String start, String end) {
		// Once either start is set, later calls succeed without reading their parms, so the first
		// rule's range applies to all.
		if (randfunctions.BELGIAN_START_YEAR != null || randfunctions.BELGIAN_START_DATE != null) return true;
		try {
			// "1950" and "2000" are read as years, while values such as "1950-01-01" are parsed as
			// dates.
			if (start.trim().length() == 4) {
				randfunctions.BELGIAN_START_YEAR = Integer.valueOf(start.trim());
				randfunctions.BELGIAN_END_YEAR = Integer.valueOf(end.trim());
			} else {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				randfunctions.BELGIAN_START_DATE = f.parse(start.trim());
				randfunctions.BELGIAN_END_DATE = f.parse(end.trim());
			}
			return true;
		} catch (java.text.ParseException | NumberFormatException e) {
			// Both starts are cleared on failure so the next call tries again.
			randfunctions.BELGIAN_START_YEAR = null;
			randfunctions.BELGIAN_START_DATE = null;
			processOutputs(formatMessage("m0417-InvalidParm", "parm1", function));
			processErrors(formatMessage("m0417-InvalidParm", "parm1", function));
			return false;
		}
	}
}
