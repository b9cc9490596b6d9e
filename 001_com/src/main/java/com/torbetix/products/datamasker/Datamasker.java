package com.torbetix.products.datamasker;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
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
	public static String DBUpdates = "Y";
	public static boolean doDBUpdates = true;
	public static int doCommitAt = 1000;
	public static int batchSize = 100;
	public static int fetchsize = 0;
	public static int processcount = 0;
	public static String mapcsv = "";
	public static String maskreportfile = "";
	public static String xfilename = null;
	public static boolean doAudit = false;
	public static String auditfile = "audit.csv";
	public static Vector<String> auditColumns = new Vector<String>();
	public static String auditrows = "all";
	public static boolean auditsample = false;
	public static Integer auditsize = null;
	public static boolean auditvalues = true;
	public static String backupdir = "";
	public static String badDateString = "";
	public static String EARLIESTDATE = "";
	public static boolean blanksAsNulls = false;
	public static boolean emptyAsNull = false;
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
	public static int rx_old_length = 255;
	public static boolean encryptxref = false;
	public static String Xrefsql = "";
	public static String xreflogfile = "xref.log";

	// ---- run control ----
	public static String SrcControlTable = "";
	public static int SrcControlID = 1;

	// ---- licence ----
	public static boolean isTrial = true;
	public static int rowlimit = 1000;

	// ---- seeds, sequences and blobs ----
	public static String seedfiledir = "";
	public static String SeedTable = "de_seed_data";
	public static String SeedTableIndexColumn = "";
	public static String hashLOV1IndexColumn = "";
	public static boolean indexcolexists = false;
	public static boolean lovindexcolexists = false;
	public static boolean orderseedlists = false;
	public static Vector<String> seedColumns = new Vector<String>(Arrays.asList("rd_ref_id", "rd_ref_value", "rd_ref_value2", "rd_ref_value3"));
	public static ArrayList<seedCategoryValues> seedCatVals = new ArrayList<seedCategoryValues>();
	public static ArrayList<seedValue> seedValues = new ArrayList<seedValue>();
	public static Comparator<seedValue> comparator = (a, b) -> a.ID.compareTo(b.ID);
	public static Vector<intColumnSequence> columnsequences = new Vector<intColumnSequence>();
	public static Vector<intColumnSequence1> columnsequences1 = new Vector<intColumnSequence1>();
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
	static FDMOptionsFileConfig options = null;
	static FDMProgressNotifier progressNotifier = null;
	static final Vector<DBUtils> sourcePool = new Vector<DBUtils>();
	static final Vector<DBUtils> xrefPool = new Vector<DBUtils>();
	static SQLUpdate xrefWorker = null;
	static final Logger infoLogger = Logger.getLogger(AppLoggers.INFO.toString());
	static final Logger errorLogger = Logger.getLogger(AppLoggers.ERROR.toString());
	static final Logger invalidDataLogger = Logger.getLogger(AppLoggers.INVALID_DATA.toString());
	static boolean loggersSet = false;

	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("Usage: java -jar datamasker.jar <options file>");
			System.exit(1);
		}
		initLoggers(null, null, null, null);
		try {
			messages = ResourceBundle.getBundle("SDMmessages");
		} catch (MissingResourceException e) {
			processErrors("Unable to load resource bundle SDMmessages");
		}
		progressNotifier = new FDMProgressNotifier(false);
		if (!new File(args[0]).isFile()) {
			processOutputs(formatMessage("m0001-ReadError", args[0]));
			processErrors(formatMessage("m0001-ReadError", args[0]));
			FDMExit(1);
		}
		readOptions(new FDMOptionsFileConfig(Paths.get(args[0])));
		progressNotifier = new FDMProgressNotifier(option("progress", "n").equalsIgnoreCase("y"));
		progressNotifier.startUp();
		printTimeMarker("Datamasker started, options " + args[0]);
		checkLicence();
		String dbms = option("DBMS", "");
		boolean files = Arrays.asList(FILEJOBS).contains(dbms.toUpperCase(Locale.ENGLISH));
		if (!files) {
			db = connect("connect", dbms, option("defaultschema", (String) null));
			xrefdb = connect("xrefconnect", option("xrefdbms", dbms), xrefdefaultschema = option("xrefdefaultschema", ""));
			seeddb = connect("seedataconnect", option("seeddbms", dbms), seeddefaultschema = option("seeddefaultschema", ""));
			controldb = connect("controlconnect", option("controldbms", dbms), controldefaultschema = option("controldefaultschema", ""));
			defaultschema = option("defaultschema", (String) null);
		}
		Vector<Vector<columnMap>> groups = new Vector<Vector<columnMap>>();
		Vector<String> tables = new Vector<String>();
		readRules(groups, tables);
		processOutputs("Rules read: " + groups.size() + " table group(s) from " + mapcsv);
		if (files) maskFiles(dbms.toUpperCase(Locale.ENGLISH), groups, tables);
		else maskTables(dbms, groups, tables);
		printTimeMarker("Datamasker finished");
		FDMExit(0);
	}

	/** DBMS option values that mask files instead of database tables. */
	static final String[] FILEJOBS = { "FILE", "XMLFILE", "JSONFILE", "EDIFILE", "EXCEL" };

	// ---------------------------------------------------------------------------------------
	// licence
	// ---------------------------------------------------------------------------------------

	/** Looks the licence up; a refusal, no answer or no licence makes the run a trial. */
	static void checkLicence() {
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
			LicenceService service = url.length() > 0 ? new LicenceService(new URL(url)) : new LicenceService();
			LicenceInfoEx info = service.getBasicHttpBindingILicenceService().lookup(candidate);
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
		createCrossRefTable();
		Vector truncates = new Vector();
		for (int i = 0; i < groups.size(); i++) {
			String table = tables.elementAt(i);
			Vector maps = groups.elementAt(i);
			String id = "" + (i + 1);
			coldata[] cols = db.gettablecols(null, defaultschema, table, null);
			if (cols == null || cols.length == 0) {
				processOutputs(formatMessage("m0179-ColNotInSchema", "*", table, defaultschema == null ? "" : defaultschema));
				processErrors(formatMessage("m0179-ColNotInSchema", "*", table, defaultschema == null ? "" : defaultschema));
				FDMExit(1);
			}
			for (Object o : maps) {
				columnMap map = (columnMap) o;
				if (map.function.equalsIgnoreCase("RANDOMBLOB") && bloblist.size() == 0) bloblist = genfunctions.loadBlobData();
				for (coldata c : cols) {
					if (c != null && c.colname.equalsIgnoreCase(map.column)) {
						map.coltype = c.typename;
						map.colsize = c.colsize;
						map.precision = c.precision;
					}
				}
			}
			if (restart) db.addRestartCol(table, cols);
			boolean where = ((columnMap) maps.elementAt(0)).function.equalsIgnoreCase("WHERE");
			processOutputs(formatMessage("m0075-ColumnHeader", table));
			if (dbms.equalsIgnoreCase("DB2400")) {
				runWorker(new db2Update(maps, table, dbms, id));
				continue;
			}
			pkcols pk = db.getPrimaryKey(null, defaultschema, table);
			if (pk != null) {
				ArrayList primcols = new ArrayList();
				for (String key : pk.columns) {
					for (coldata c : cols) {
						if (c != null && c.colname.equalsIgnoreCase(key)) primcols.add(c);
					}
				}
				if (where) truncates.addAll(SQLWhereUpdate.batchWhereMasking(maps, table, dbms, primcols, true, db, doAudit));
				else runWorker(new SQLUpdate(maps, table, dbms, primcols, true, doAudit, id, false));
			} else if (where) {
				truncates.addAll(SQLWhereNoIndexUpdate.nonUniqueMasking(maps, table, dbms, true, db));
			} else {
				truncates.addAll(new SQLNoIndexUpdate().nonUniqueMasking(maps, table, dbms, true, db));
			}
			if (restart) db.dropRestartCol(table);
		}
		for (Object o : truncates) {
			truncateCol t = (truncateCol) o;
			processOutputs("Truncated to width " + t.width + ": " + t.tablename + "." + t.column + " value " + t.data);
		}
	}

	/** Runs a table worker in its own thread and waits for it. */
	static void runWorker(Runnable worker) {
		Thread thread = new Thread(worker);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			processErrors(e);
		}
	}

	/** Creates the cross reference table on xrefdb when it is missing. */
	static void createCrossRefTable() {
		if (xrefdb == null) return;
		String name = (xrefdefaultschema.length() > 0 ? xrefdefaultschema + "." : "") + CrossRefTable;
		try (PreparedStatement stmt = xrefdb.connection.prepareStatement("select " + rx_ref_id + " from " + name + " where 1 = 0")) {
			stmt.executeQuery().close();
		} catch (SQLException e) {
			processOutputs("Creating cross reference table " + name);
			xrefdb.Update("create table " + name + " (" + rx_ref_id + " varchar(100) not null, " + rx_old_value + " varchar(" + rx_old_length + ") not null, "
					+ rx_new_value + " varchar(4000), primary key (" + rx_ref_id + ", " + rx_old_value + "))", false);
			try {
				xrefdb.connection.commit();
			} catch (SQLException e2) {
				processErrors(e2.getMessage());
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// file jobs
	// ---------------------------------------------------------------------------------------

	/** Masks the files the groups name: kind is one of FILEJOBS. */
	static void maskFiles(String kind, Vector<Vector<columnMap>> groups, Vector<String> tables) {
		processOutputs("No file workers joined yet");
	}

	// ---------------------------------------------------------------------------------------
	// options
	// ---------------------------------------------------------------------------------------

	static String option(String key, String def) {
		String val = options == null ? null : options.getProperty(key);
		return (val == null || val.trim().length() == 0) ? def : val.trim();
	}

	static boolean option(String key, boolean def) {
		String val = option(key, def ? "y" : "n");
		return val.equalsIgnoreCase("y") || val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("true");
	}

	static int option(String key, int def) {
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
		options = config;
		initLoggers(option("logfile", (String) null), option("errordir", (String) null), option("errorfile", (String) null), option("invaliddatafile", (String) null));
		diags = option("diags", diags);
		DBUpdates = option("DBUpdates", DBUpdates);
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
		for (String col : option("auditColumns", "").split(",")) {
			if (col.trim().length() > 0) auditColumns.add(col.trim());
		}
		auditrows = option("auditrows", auditrows);
		auditsample = option("auditsample", auditsample);
		if (option("auditsize", "").length() > 0) auditsize = option("auditsize", 0);
		auditvalues = option("auditvalues", auditvalues);
		backupdir = option("backupdir", backupdir);
		badDateString = option("badDateString", badDateString);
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
		seedfiledir = option("seeddatadir", seedfiledir);
		SeedTable = option("SEEDTABLE", SeedTable);
		SeedTableIndexColumn = option("SEEDTABLEINDEXCOLUMN", SeedTableIndexColumn);
		hashLOV1IndexColumn = option("hashLOV1IndexColumn", hashLOV1IndexColumn);
		indexcolexists = SeedTableIndexColumn.length() > 0;
		lovindexcolexists = hashLOV1IndexColumn.length() > 0;
		orderseedlists = option("orderseedlists", orderseedlists);
		if (option("SEEDTABLECOLUMNS", "").length() > 0) {
			seedColumns = new Vector<String>();
			for (String col : option("SEEDTABLECOLUMNS", "").split(",")) seedColumns.add(col.trim());
		}
		if (diags > 0) processOutputs("Options read, diags level " + diags);
	}

	static void initLoggers(String logfile, String errordir, String errorfile, String invaliddatafile) {
		for (Logger logger : new Logger[] { infoLogger, errorLogger, invalidDataLogger }) {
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
		if (spec.length() == 0) return null;
		String[] parts = spec.split(",", 5);
		if (parts.length < 4) {
			processOutputs("Option " + optionName + " must be driver,url,user,password");
			processErrors("Option " + optionName + " must be driver,url,user,password");
			FDMExit(1);
		}
		DBUtils con = new DBUtils(parts[0].trim(), parts[1].trim(), parts[2].trim(), parts[3], parts.length > 4 ? parts[4].trim() : "");
		if (con.connection == null) {
			processOutputs("Unable to connect with option " + optionName + " to " + parts[1].trim());
			processErrors("Unable to connect with option " + optionName + " to " + parts[1].trim());
			FDMExit(1);
		}
		con.DBMS = dbms;
		con.defaultschema = schema;
		try {
			con.connection.setAutoCommit(false);
		} catch (SQLException e) {
			processErrors(e.getMessage());
		}
		processOutputs(formatMessage("m0202-a-Connected", parts[1].trim()));
		return con;
	}

	static DBUtils copyConnection(DBUtils from) {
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
		if (sourcePool.size() > 0) return sourcePool.remove(0);
		return copyConnection(db);
	}

	/** Takes a cross reference connection from the pool, or opens a new one like xrefdb. */
	public static synchronized DBUtils getxrefConnection(String threadId) {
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
		Vector rows = new CSVParser1().csvParse(mapcsv);
		SupportedFunctionsChecker checker = new SupportedFunctionsChecker(customFunctions());
		for (int i = 1; i < rows.size(); i++) {
			Vector row = (Vector) rows.elementAt(i);
			String table = cell(row, 0);
			String function = cell(row, 2);
			if (table.length() == 0 && function.length() == 0) continue;
			if (!checker.functionExists(function)) {
				processOutputs("Unknown masking function '" + function + "' in " + mapcsv + " row " + i);
				processErrors("Unknown masking function '" + function + "' in " + mapcsv + " row " + i);
				FDMExit(1);
			}
			columnMap map = new columnMap(cell(row, 1), function, cell(row, 3), cell(row, 4), cell(row, 5), cell(row, 6),
					cell(row, 7), cell(row, 8), null, new ArrayList(Arrays.asList(cell(row, 11).length() > 0 ? cell(row, 11).split(",") : new String[0])),
					"varchar", 0, new ArrayList(), cell(row, 9), cell(row, 12), cell(row, 13), 0,
					intCell(row, 14), intCell(row, 15), cell(row, 16), cell(row, 10), cell(row, 17), cell(row, 18), "", cell(row, 19), cell(row, 20));
			int last = tables.size() - 1;
			if (last < 0 || !tables.elementAt(last).equalsIgnoreCase(table) || function.equalsIgnoreCase("WHERE")) {
				groups.add(new Vector<columnMap>());
				tables.add(table);
				last++;
			}
			if (Arrays.asList("RANDLOV", "SEQLOV", "SHUFFLE", "HASHLOV", "RANDLOV1", "HASHLOV1", "RANDLOV2", "SEQLOV1").contains(function.toUpperCase(Locale.ENGLISH))) {
				map.seedlist = genfunctions.loadSeedData(map.parm1, map.parm2, function.equalsIgnoreCase("RANDLOV1") || function.equalsIgnoreCase("HASHLOV1"));
			}
			groups.elementAt(last).add(map);
			if (diags > 0) processOutputs("Rule: " + table + "." + map.column + " " + function);
		}
		if (maskreportfile.length() > 0) new genfunctions().maskingReport(rows, mapcsv);
	}

	/** Custom masking functions named by the option customfunctions=name:class,... */
	static ArrayList<maskfunction> customFunctions() {
		ArrayList<maskfunction> list = new ArrayList<maskfunction>();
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
		return (i < row.size() && row.elementAt(i) != null) ? row.elementAt(i).toString().trim() : "";
	}

	static int intCell(Vector row, int i) {
		try {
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
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	public static void printTimeMarker(String msg) {
		processOutputs(getdispTime() + " : " + msg);
	}

	/** The message of the bundle under key, filled with args; key and args when there is none. */
	public static String formatMessage(String key, Object... args) {
		String pattern = null;
		try {
			if (messages != null && key.length() > 0) pattern = messages.getString(key);
		} catch (MissingResourceException e) {
			pattern = null;
		}
		if (pattern == null) {
			StringBuilder sb = new StringBuilder(key);
			for (Object arg : args) sb.append(sb.length() > 0 ? " " : "").append(arg);
			return sb.toString();
		}
		return MessageFormat.format(pattern, args);
	}

	public static FDMProgressNotifier getProgressNotifier() {
		if (progressNotifier == null) progressNotifier = new FDMProgressNotifier(false);
		return progressNotifier;
	}

	/** Ends the run with rc: progress state set and closed, connections closed, logs flushed. */
	public static void FDMExit(int rc) {
		if (progressNotifier != null) {
			progressNotifier.set(FDMProgressNotifier.JOBSTATE, rc == 0 ? FDMProgressNotifier.COMPLETED : FDMProgressNotifier.FAILED);
			progressNotifier.close();
		}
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
			if (vals.category.equalsIgnoreCase(category)) return vals.values;
		}
		ArrayList<seedValue> list = new ArrayList<seedValue>();
		if (seeddb == null || seeddb.connection == null) {
			processOutputs("Seed data category " + category + " requires a valid seed data connection");
			processErrors("Seed data category " + category + " requires a valid seed data connection");
			FDMExit(1);
		}
		int values = Math.min(seedColumns.size() - 1, 10);
		StringBuilder sql = new StringBuilder("select ");
		for (int i = 1; i <= values; i++) sql.append(i > 1 ? "," : "").append(seedColumns.elementAt(i));
		sql.append(" from ").append(seeddefaultschema.length() > 0 ? seeddefaultschema + "." : "").append(SeedTable);
		sql.append(" where ").append(seedColumns.elementAt(0)).append(" = ?");
		if (orderseedlists) sql.append(" order by ").append(indexcolexists ? SeedTableIndexColumn : seedColumns.elementAt(1));
		try (PreparedStatement stmt = seeddb.connection.prepareStatement(sql.toString())) {
			stmt.setString(1, category);
			ResultSet results = stmt.executeQuery();
			HashMap<String, seedValue> byId = new HashMap<String, seedValue>();
			int index = 0;
			while (results.next()) {
				String[] v = new String[30];
				Arrays.fill(v, "");
				for (int i = 2; i <= values; i++) v[i - 2] = results.getString(i);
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
		Collections.sort(list, comparator);
		seedCatVals.add(new seedCategoryValues(list, category));
		return list;
	}

	/** The lines of a text file. */
	public static ArrayList<String> readfile(String path, boolean showLines) {
		try {
			ArrayList<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get(path)));
			if (showLines) {
				for (String line : lines) processOutputs(line);
			}
			return lines;
		} catch (IOException e) {
			processOutputs(formatMessage("m0001-ReadError", path));
			processErrors(formatMessage("m0001-ReadError", path));
			FDMExit(1);
			return null;
		}
	}

	// ---------------------------------------------------------------------------------------
	// audit and cross reference
	// ---------------------------------------------------------------------------------------

	/** Appends one audit row table,"","row","column","function","old","new" to auditfile. */
	public static synchronized void addToAudit(String table, String column, String function, Object oldVal, Object newVal, int row) {
		if (auditColumns.size() > 0 && !auditColumns.contains(table + "." + column)) {
			boolean found = false;
			for (String col : auditColumns) found = found || col.equalsIgnoreCase(table + "." + column);
			if (!found) return;
		}
		if (!auditrows.equalsIgnoreCase("all") && auditsize != null && row > auditsize.intValue()) return;
		String oldText = auditvalues ? String.valueOf(oldVal) : formatMessage("m0338-NotReq");
		String newText = auditvalues ? String.valueOf(newVal) : formatMessage("m0338-NotReq");
		filef.appendFile(auditfile, table + ",\"\",\"" + row + "\",\"" + column + "\",\"" + function + "\",\"" + oldText + "\",\"" + newText + "\"\r\n");
	}

	/**
	 * Cross reference: the new value stored for oldVal under xrefIdent, or newVal stored and
	 * returned when there is none. The steps are SQLUpdate.getXref's, run on xrefdb.
	 */
	public static synchronized String getXref(String oldVal, String newVal, String xrefIdent, String table, String keepnulls, String dbms, boolean ignore,
			String parm1, String randlovId, String keyvals, boolean isAddress1, String column) {
		if (xrefWorker == null) {
			xrefWorker = new SQLUpdate(new Vector(), table, dbms, new ArrayList(), true, false, "xref", false);
		}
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
		throw new UnsupportedOperationException("resolveFunction: " + function);
	}
}
