/*
 * Opens JDBC connections to a target database when constructed, then answers catalog questions
 * about it: schemas, catalogs, tables, columns and their types, primary keys, unique indexes, and
 * foreign keys in both directions. Most lookup methods first try a hand-written catalog query
 * chosen by the public DBMS string. They fall back to the driver's DatabaseMetaData when no branch
 * applies, or when the branch fails or finds nothing. The constructor picks a connection strategy
 * by driver class name and stores the connection and metadata handle. It also builds a map from
 * java.sql.Types codes to names, which the column lookup reads. The foreign-key lookups share one
 * statement, result set and metadata slot through execQuery and closeQuery, so each query is read
 * and closed before the next starts.
 */
package com.torbetix.products.datamasker;

import com.torbetix.products.datamasker.config.AppLoggers;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Construction connects at once. A failed driver load or connect is reported through Datamasker
 * but not thrown, and leaves connection null, so a caller should check getConnection before using
 * any query method.
 */
public class DBUtils {

  private static final Logger infoLogger = LoggerFactory.getLogger(AppLoggers.INFO.toString());
  /**
   * Not final because JTDSDriverConnectionProcessor and SQLServerDriverConnectionProcessor append
   * integratedSecurity settings to it while connecting.
   */
  private String URL;
  private final String user;
  private final String password;
  private final String JDBCDriver;

  /**
   * Set to true by HandleSQLException and HandleConException and never reset in this class, so it
   * records that at least one such error has occurred since construction.
   */
  public boolean rc = false;

  //	The JDBC connection handle and ResultSetMetaData
  public Connection connection;
  /**
   * Opened only when SQLServerDriverConnectionProcessor is chosen, with
   * sendStringParametersAsUnicode=false on its URL; null for every other driver.
   */
  public Connection connectionNoUnicode;
  /**
   * Taken from connection at logon. Every generic metadata fallback below calls it directly, so
   * those paths need a logon that got this far.
   */
  private DatabaseMetaData dbmd;
  /**
   * Metadata of the last result set opened by ExecImmediate or execQuery; each call overwrites it.
   */
  private ResultSetMetaData rsmd;
  /**
   * Database type string that selects the catalog-query branches. It is not assigned in this
   * class, and the methods call equalsIgnoreCase or compareToIgnoreCase on it directly, so a
   * caller must set it before any lookup. Branches test different spellings, such as "sqlserver"
   * and "sql server", so the exact value decides which branches run; addRestartCol and
   * dropRestartCol also test containment.
   */
  public String DBMS;

  /**
   * After connecting with SQLServerDriverConnectionProcessor or JTDSDriverConnectionProcessor,
   * this includes the integratedSecurity text those strategies appended.
   */
  public String getURL() {
    return URL;
  }

  public String getUser() {
    return user;
  }

  public String getPassword() {
    return password;
  }

  public String getJDBCDriver() {
    return JDBCDriver;
  }

  public Connection getConnection() {
    return connection;
  }

  public Connection getConnectionNoUnicode() {
    return connectionNoUnicode;
  }

  public String defaultschema = "";
  /**
   * getschematables lower-cases this and compares it with lower(db_name()) in its "sybase" branch.
   */
  public String database = "";
  public String Profile;
  /**
   * Maps java.sql.Types codes to constant names. It is filled at the end of a successful logon,
   * and gettablecols reads it when correcting "sqlserver" type names. It stays null when logon
   * fails before that point.
   */
  private Map<Integer, String> colTypes;

  // Statement and ResultSet vairbales for processing queries
  private java.sql.Statement stmt;
  /**
   * Shared with stmt and rsmd: ExecImmediate and execQuery leave their open statement and result
   * set here, and closeQuery closes them. Only one such query can be read at a time.
   */
  private java.sql.ResultSet results;
  /**
   * Holds the driver-loading and DriverManager calls, so the second constructor can receive an
   * instance that opens connections differently.
   */
  private final JDBCDriverUtils jdbcDriverUtils;

  /**
   * Argumented constructor.
   *
   * @param driver - The java.sql driver for the JDBC connection
   * @param url - The URL for the JDBC connection
   * @param user - The username for the JDBC connection
   * @param pass - The pass word for the JDBC connection
   * @param profile - The profile name
   */
  DBUtils(final String driver, final String url, final String user, final String pass, final String profile) {

    // Uses the default JDBCDriverUtils, which calls Class.forName and DriverManager directly.
    this(driver, url, user, pass, profile, new JDBCDriverUtils());

  }

  DBUtils(final String driver, final String url, final String user, final String pass, final String profile, final JDBCDriverUtils jdbcDriverUtils) {

    this.jdbcDriverUtils = jdbcDriverUtils;
    this.JDBCDriver = driver;
    this.URL = url;
    this.user = user;
    this.password = pass;
    this.Profile = profile;
    // Runs last because the local strategy classes in performLogon read URL, user, password,
    // JDBCDriver and jdbcDriverUtils from this instance. Its boolean result is discarded, so a
    // failed logon shows only as a null connection and Datamasker error output.
    this.performLogon();

  }

  /**
   * Sets rc and forwards the title with the driver message to Datamasker.processErrors.
   */
  private void HandleSQLException(final SQLException ex, final String title, final String sql) {

    this.rc = true;
    Datamasker.processErrors(title + ":" + ex.getMessage());

  }

  /**
   * Reports like HandleSQLException and also drops both connection references, so later calls that
   * use connection see null.
   */
  private void HandleConException(final SQLException ex, final String title) {

    this.rc = true;
    Datamasker.processErrors(title + ":" + ex.getMessage());
    this.connection = null;
    this.connectionNoUnicode = null;

  }

  /**
   * Reflects over the public static fields of java.sql.Types and maps each int code to its
   * constant name, for example 12 to "VARCHAR" and 93 to "TIMESTAMP". A reflection failure on one
   * field is reported, and that field is left out. The returned map cannot be modified.
   */
  static Map<Integer, String> getAllJdbcTypeNames() {

    final Map<Integer, String> result = new HashMap<>();

    for (final Field field : Types.class.getFields()) {
      try {
        result.put((Integer)field.get(null), field.getName());
      } catch (IllegalArgumentException | IllegalAccessException e) {
        Datamasker.processErrors(e.getMessage());
      }
    }

    return Collections.unmodifiableMap(result);

  }

  /**
   * Seam over driver registration and DriverManager. One createConnection overload passes user and
   * password; the other passes only the URL.
   */
  static class JDBCDriverUtils {

    public void loadDriver(final String jdbcDriver) throws ClassNotFoundException {

      // A class that cannot be found raises ClassNotFoundException, which performLogon reports as
      // "Driver not found" and turns into a false result.
      Class.forName(jdbcDriver);

    }

    public Connection createConnection(final String url, final String user, final String password) throws SQLException {

      return DriverManager.getConnection(url, user, password);

    }

    public Connection createConnection(final String url) throws SQLException {

      return DriverManager.getConnection(url);

    }

  }

  /**
   * Picks one ConnectionProcessor by JDBCDriver, loads the driver, and opens connection. For
   * SQLServerDriverConnectionProcessor it also opens connectionNoUnicode. It then takes the
   * metadata handle, logs the driver version and builds colTypes. A load or connect failure is
   * reported and returns false before any of the later steps, so dbmd and colTypes stay null. A
   * failure inside getDBMetadata instead escapes as a RuntimeException and leaves the constructor.
   */
  private boolean performLogon() {

    // Strategy base class: each subclass says whether it handles a driver class name and how to
    // open the connection. Only SQLServerDriverConnectionProcessor overrides
    // getNoUnicodeConnection; the base version throws, which is why performLogon calls it only
    // after an instanceof check.
    abstract class ConnectionProcessor {

      abstract Connection getConnection() throws SQLException;

      abstract boolean isDriverClassNameRecognized(String driverName);

      Connection getNoUnicodeConnection() throws SQLException {
        throw new UnsupportedOperationException();
      }
    }

    // Fallback for any driver name that no other strategy recognises. It accepts every name and
    // connects with URL, user and password after a log line.
    final class DefaultDriverConnectionProcessor extends ConnectionProcessor {

      @Override
      Connection getConnection() throws SQLException {

        infoLogger.warn("Connecting with driver: {} using URL: {}", JDBCDriver, URL);

        return DBUtils.this.jdbcDriverUtils.createConnection(URL, user, password);

      }

      @Override
      boolean isDriverClassNameRecognized(final String driverName) {

        return true;

      }
    }

    // Drivers in this set connect with URL, user and password, the same call as the fallback but
    // without its log line.
    final class URLUserPasswordConnectionProcessor extends ConnectionProcessor {

      private final Set<String> drivers = new HashSet<>(Arrays.asList("org.mariadb.jdbc.Driver", "com.sybase.jdbc4.jdbc.SybDriver", "sybase.jdbc.sqlanywhere.IDriver", "ianywhere.ml.jdbcodbc.jdbc3.IDriver", "ca.idms.jdbc.IdmsJdbcDriver",
          "org.netezza.Driver"));

      @Override
      Connection getConnection() throws SQLException {

        return DBUtils.this.jdbcDriverUtils.createConnection(URL, user, password);

      }

      @Override
      public boolean isDriverClassNameRecognized(final String driverName) {

        return this.drivers.contains(driverName);

      }
    }

    // Drivers in this set connect with the URL alone, so user and password are not sent and any
    // credentials must already be inside the URL.
    final class URLOnlyConnectionProcessor extends ConnectionProcessor {

      private final Set<String> drivers = new HashSet<>(Arrays.asList("org.postgresql.Driver", "gridtools.jdbc.sqlserver.SQLServerDriver", "com.attunity.jdbc.NvDriver", "sybase.jdbc4.sqlanywhere.IDriver"));

      @Override
      Connection getConnection() throws SQLException {

        return DBUtils.this.jdbcDriverUtils.createConnection(URL);

      }

      @Override
      boolean isDriverClassNameRecognized(final String driverName) {

        return this.drivers.contains(driverName);

      }
    }

    // With a non-empty user it connects with credentials. With an empty user it appends
    // integratedSecurity=true to the URL field and connects with the URL alone. user must not be
    // null, since isEmpty is called on it.
    final class JTDSDriverConnectionProcessor extends ConnectionProcessor {

      @Override
      Connection getConnection() throws SQLException {

        if (!user.isEmpty()) {
          return jdbcDriverUtils.createConnection(URL, user, password);
        } else {
          // Appending to the field rather than a local copy means getURL, the connection log line
          // in getDBMetadata and any later reader see the amended URL.
          URL += ";integratedSecurity=true;";
          return jdbcDriverUtils.createConnection(URL);
        }

      }

      @Override
      boolean isDriverClassNameRecognized(final String driverName) {

        return "net.sourceforge.jtds.jdbc.Driver".equals(driverName);

      }
    }

    // Uses the same user or empty-user split as the jTDS strategy, but also writes
    // integratedSecurity=false when a user is given, and it can open the second connection. When
    // Datamasker.diags is above 1, DriverManager logging goes to SQLSERVERJDBC.LOG in the working
    // directory. A file that cannot be created is reported, and the connect goes on.
    final class SQLServerDriverConnectionProcessor extends ConnectionProcessor {

      @Override
      Connection getConnection() throws SQLException {

        if (Datamasker.diags > 1) {
          try {
            DriverManager.setLogWriter(new PrintWriter("SQLSERVERJDBC.LOG"));
          } catch (FileNotFoundException e) {
            Datamasker.processErrors(e);
          }
        }

        if (!user.isEmpty()) {
          URL += ";integratedSecurity=false;";
          return jdbcDriverUtils.createConnection(URL, user, password);
        } else {
          URL += ";integratedSecurity=true;";
          return jdbcDriverUtils.createConnection(URL);
        }

      }

      /**
       * Must run after getConnection, because it builds on the URL that getConnection already
       * extended. Continuing the example above, the second connection uses
       * "...;integratedSecurity=false;sendStringParametersAsUnicode=false;". Only tempURL carries
       * the extra setting; the field is not changed.
       */
      Connection getNoUnicodeConnection() throws SQLException {

        if (!user.isEmpty()) {
          String tempURL = URL + "sendStringParametersAsUnicode=false;";
          return jdbcDriverUtils.createConnection(tempURL, user, password);
        } else {
          String tempURL = URL + "sendStringParametersAsUnicode=false;";
          return jdbcDriverUtils.createConnection(tempURL);
        }

      }

      @Override
      boolean isDriverClassNameRecognized(final String driverName) {

        return "com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(driverName);

      }
    }

    // A null or empty password is sent as "", so the driver never receives null here. The
    // connection log line is written only when a password is present.
    final class TCJdbcDriverConnectionProcessor extends ConnectionProcessor {

      @Override
      Connection getConnection() throws SQLException {

        if (Objects.isNull(password) || password.isEmpty()) {
          return jdbcDriverUtils.createConnection(URL, user, "");
        } else {
          infoLogger.info("Connecting with driver: {} using URL: {}", JDBCDriver, URL);
          return jdbcDriverUtils.createConnection(URL, user, password);
        }

      }

      @Override
      boolean isDriverClassNameRecognized(final String driverName) {

        return "com.Connx.jdbc.TCJdbc.TCJdbcDriver".equals(driverName);

      }
    }

    // Strategies are tried in the listed order, and the first that recognises the driver class
    // wins. A name matching none of them gets DefaultDriverConnectionProcessor. The fixed name
    // sets do not overlap, so the order matters only if a name is later added to two of them.
    final ConnectionProcessor connectionProcessor = Stream
        .of(new URLUserPasswordConnectionProcessor(), new URLOnlyConnectionProcessor(), new JTDSDriverConnectionProcessor(), new SQLServerDriverConnectionProcessor(), new TCJdbcDriverConnectionProcessor())
        .filter(p -> p.isDriverClassNameRecognized(JDBCDriver)).findFirst().orElse(new DefaultDriverConnectionProcessor());

    try {

      jdbcDriverUtils.loadDriver(JDBCDriver);
      connection = connectionProcessor.getConnection();
      // Only this strategy supports a second connection. On any other, getNoUnicodeConnection
      // would throw UnsupportedOperationException, which the generic catch would report as a
      // failed logon.
      if (connectionProcessor instanceof SQLServerDriverConnectionProcessor) {
        connectionNoUnicode = connectionProcessor.getNoUnicodeConnection();
      }
    } catch (final ClassNotFoundException e) {
      Datamasker.processErrors("Driver not found", JDBCDriver);
      return false;
    } catch (final SQLException excp) {
      Datamasker.processErrors("Connection error", excp);
      return false;
    } catch (final Exception excp) {
      Datamasker.processErrors(excp);
      return false;
    }

    // Reached only after a successful connect. getDBMetadata throws rather than returning null, so
    // this null check guards only against a driver that hands back null metadata.
    dbmd = getDBMetadata(connection, getUser(), getURL());
    if (dbmd != null) // Log driver version when metadata is available
    {
      infoLogger.info("Driver Major Version:" + dbmd.getDriverMajorVersion());
      infoLogger.info("Driver Minor Version:" + dbmd.getDriverMinorVersion());
    }
    // Built last, so a logon that stops earlier leaves colTypes null, and gettablecols then keeps
    // the driver's type names.
    colTypes = DBUtils.getAllJdbcTypeNames();
    return true; // Return success
  }

  /**
   * Fetches the metadata handle and logs the "m0202-a-Connected" message with the URL, adding the
   * user name when one is set. The parameters hide the fields of the same names. A SQLException is
   * rethrown unchecked. user must be non-null because isEmpty is called on it.
   */
  private DatabaseMetaData getDBMetadata(final Connection connection, final String user, final String URL) {
    try {
      // Creates a metadata handle for the connection to the target database
      final DatabaseMetaData dbmd = connection.getMetaData();

      // Process Results
      if (!user.isEmpty()) {
        infoLogger.info(Datamasker.formatMessage("m0202-a-Connected", URL + " username:" + user));
      } else {
        infoLogger.info(Datamasker.formatMessage("m0202-a-Connected", URL));
      }
      return dbmd;
    } catch (final SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Fast method for testing queries.
   *
   * @param sql - The statement with which to query the target JDBC source
   * @return - The result of executing the statement
   */
  public boolean testQuery(final String sql) {

    // Returns true when sql runs as a query and its result set can be closed. A driver error on
    // creating or running the statement is printed with its SQL state through processOutputs and
    // gives false. The result set is closed at once, so only validity is tested, not rows. Under
    // JDBC rules, executeQuery rejects a statement that yields no result set, so such statements
    // give false. A null connection raises NullPointerException, which is not caught.
    Statement stmt = null;
    try {
      stmt = this.connection.createStatement();
    } catch (final SQLException excp) {
      Datamasker.processOutputs("Error returned from Database:" + excp.getMessage());
      Datamasker.processOutputs("SQL State:" + excp.getSQLState());
      if (stmt != null) {
        try {
          stmt.close();
        } catch (final SQLException e) {
          e.printStackTrace();
        }
      }
      return false;
    }

    try {
      stmt.executeQuery(sql).close();
      return true;
    } catch (final SQLException excp) {
      Datamasker.processOutputs("Error returned from Database:" + excp.getMessage());
      Datamasker.processOutputs("SQL State:" + excp.getSQLState());
      return false;
    } finally {
      try {
        stmt.close();
      } catch (final SQLException e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Builds a pkcols for table from a per-DBMS catalog query. It uses
   * DatabaseMetaData.getPrimaryKeys instead when no branch ran, or when a branch left processed
   * false after an exception. Returns null when no key column is found. The key name defaults to
   * the table name plus "_pk" when no constraint name was found; for example, table ORDERS gives
   * ORDERS_pk.
   */
  public pkcols getPrimaryKey(final String catalog, final String schema, final String table) {

    ResultSet meta3 = null;
    int colcount = 0;
    String sql = "";
    String colname = "";
    String pk_name = "";
    boolean processed = false;
    final Vector<String> cols = new Vector<>();
    pkcols pcols = null;

    // The "db2" branch reads the index name from SYSINDEXES with uniquerule 'P', then the columns
    // from SYSCOLUMNS with a positive KEYSEQ, in key order. Table is bound before schema in both
    // queries to match their placeholders.
    if (this.DBMS.equalsIgnoreCase("db2")) {

      // Look for Primary Key Index First
      sql = "select name from SYSIBM.SYSINDEXES where TABLE = ?" + " AND CREATOR = ? and uniquerule = 'P'";
      try {
        final PreparedStatement stmt = this.prepare(sql, table, schema);
        final java.sql.ResultSet results = stmt.executeQuery();
        // Set before any row is read, so a successful query that finds no primary-key index still
        // suppresses the metadata fallback.
        processed = true;
        if (results.next()) {
          pk_name = results.getString(1);
        }
        results.close();
        stmt.close();
      } catch (final java.sql.SQLException ex1) {
        processed = false;
        Datamasker.processOutputs(ex1.getMessage());
        Datamasker.processErrors(ex1.getMessage());
      }
      sql = "SELECT NAME FROM SYSIBM.SYSCOLUMNS WHERE TBNAME = ? " + "AND TBCREATOR = ? " + "AND KEYSEQ > 0 ORDER BY KEYSEQ ASC";
      try {
        final PreparedStatement stmt = this.prepare(sql, table, schema);
        final java.sql.ResultSet results = stmt.executeQuery();
        while (results.next()) {
          colname = results.getString(1);
          cols.add(colname);
        }
        if (cols.size() > 0) {
          if (pk_name.length() < 1) {
            pk_name = table + "_pk";
          }
          pcols = new pkcols(pk_name, cols, table);
        }
        results.close();
        stmt.close();
      } catch (final java.sql.SQLException ex1) {
        processed = false;
        Datamasker.processOutputs(ex1.getMessage());
        Datamasker.processErrors(ex1.getMessage());
      }
    }

    if (this.DBMS.equalsIgnoreCase("sql server")) {

      // Joins TABLE_CONSTRAINTS with KEY_COLUMN_USAGE to list primary-key columns by ordinal
      // position. The constraint name is read from each row, so pk_name ends with the value from
      // the last row read.
      sql = new StringBuilder().append("select c.COLUMN_NAME,  c.ORDINAL_POSITION, pk.CONSTRAINT_NAME").append("\tfrom ")
          .append("\tINFORMATION_SCHEMA.TABLE_CONSTRAINTS pk ")
          .append(",   INFORMATION_SCHEMA.KEY_COLUMN_USAGE c")
          .append("\twhere ")
          .append("\tpk.TABLE_NAME = ?")
          .append("\tand")
          .append("\tCONSTRAINT_TYPE = 'PRIMARY KEY'")
          .append("\tand")
          .append("\tc.TABLE_NAME = pk.TABLE_NAME")
          .append("\tand")
          .append("\tc.CONSTRAINT_NAME = pk.CONSTRAINT_NAME")
          .append("\tand c.TABLE_SCHEMA = ?")
          .append("\torder by c.ORDINAL_POSITION")
          .toString();
      try {
        final PreparedStatement stmt = this.prepare(sql, table, schema);
        final java.sql.ResultSet results = stmt.executeQuery();
        // Set as soon as the query runs, so an empty result here does not trigger the metadata
        // fallback.
        processed = true;
        while (results.next()) {
          colname = results.getString(1);
          pk_name = results.getString(3);
          cols.add(colname);
          processed = true;
        }

        if (cols.size() > 0) {
          if (pk_name.length() < 1) {
            pk_name = table + "_pk";
          }
          pcols = new pkcols(pk_name, cols, table);
        }
        results.close();
        stmt.close();
      } catch (final java.sql.SQLException ex1) {
        processed = false;
        Datamasker.processOutputs(ex1.getMessage());
        Datamasker.processErrors(ex1.getMessage());
      }
    }

    if (this.DBMS.equalsIgnoreCase("oracle")) {

      // The "oracle" branch first finds the enabled primary-key constraint name, then reads that
      // constraint's columns by position. If no constraint is found, pk_name stays "" and the
      // second query matches no constraint. processed is already true, so null is returned without
      // the fallback.
      sql = "SELECT constraint_name FROM all_constraints WHERE table_name = ? " + "AND owner = ? " + "AND status = 'ENABLED' AND constraint_type = 'P' ";
      try {
        final PreparedStatement stmt = this.prepare(sql, table, schema);
        final java.sql.ResultSet results = stmt.executeQuery();
        processed = true;
        while (results.next()) {
          pk_name = results.getString(1);
        }
        results.close();
        stmt.close();
      } catch (final java.sql.SQLException ex1) {
        processed = false;
        Datamasker.processOutputs(ex1.getMessage());
        Datamasker.processErrors(ex1.getMessage());
      }

      // Look for primary Index columns

      sql = "SELECT column_name, position FROM all_cons_columns " + "WHERE table_name = ? " + "AND owner = ? " + "AND constraint_name = ? "
          + "ORDER BY position";
      try {
        // Binds table, schema and the constraint name found above, in the order of the three
        // placeholders.
        final PreparedStatement stmt = this.prepare(sql, table, schema, pk_name);
        final java.sql.ResultSet results = stmt.executeQuery();
        while (results.next()) {
          colname = results.getString(1);
          cols.addElement(colname);
          processed = true;
        }
        results.close();
        stmt.close();
        if (cols.size() > 0) {
          if (pk_name.length() < 1) {
            pk_name = table + "_pk";
          }
          pcols = new pkcols(pk_name, cols, table);
        }
      } catch (final java.sql.SQLException ex1) {
        processed = false;
        Datamasker.processOutputs(ex1.getMessage());
        Datamasker.processErrors(ex1.getMessage());
      }
    }

    // Fallback for other DBMS values or a failed catalog query. JDBC returns primary-key rows
    // ordered by column name, so cols follows that order rather than key sequence; getprimkeys
    // sorts by KEY_SEQ instead.
    if (!processed) {
      try {
        meta3 = this.dbmd.getPrimaryKeys(catalog, schema, table);
        while (meta3.next()) {
          final ResultSetMetaData metadata = meta3.getMetaData();
          colcount = metadata.getColumnCount();

          // PK_NAME is read only when the result set has more than five columns. A null PK_NAME
          // becomes "" and so later takes the table_pk default.
          if (colcount > 5) {
            pk_name = Objects.toString(meta3.getString("PK_NAME"), "");
          }

          meta3.getShort(5);
          // Column 4 is COLUMN_NAME; a null name is not added.
          final String pkcol = meta3.getString(4);
          if (pkcol != null) {
            cols.add(pkcol);
          }
        }

        if (cols.size() > 0) {
          if (pk_name.length() < 1) {
            pk_name = table + "_pk";
          }
          pcols = new pkcols(pk_name, cols, table);
        }
        meta3.close();
      } catch (final SQLException ex) {
        // A metadata error sets rc through HandleSQLException and returns null.
        this.HandleSQLException(ex, "Return Primary Key", "");
        return null;
      }
    }
    return pcols;
  }

  /**
   * Returns the primary-key column names of table in key order, using DatabaseMetaData only, or
   * null after a metadata error. Each name is prefixed with its KEY_SEQ padded to two digits, so a
   * plain string sort puts the names in sequence; the prefix is then cut off. Example: rows ("ID",
   * 2) and ("REGION", 1) become "02ID" and "01REGION", sort to "01REGION", "02ID", and end as
   * "REGION", "ID".
   */
  ArrayList<String> getprimkeys(final String catalog, final String schema, final String table) {

    ResultSet meta3 = null;
    String pkcol = null;
    int seq = 0;

    final ArrayList<String> prims = new ArrayList<>();
    try {
      meta3 = this.dbmd.getPrimaryKeys(catalog, schema, table);
      while (meta3.next()) {
        pkcol = meta3.getString(4);
        seq = meta3.getShort(5);
        final Integer SEQ = new Integer(seq);
        String seqString = SEQ.toString();
        // The padding assumes KEY_SEQ is below 100, giving exactly two characters, because the
        // loop below removes exactly two characters with substring(2).
        if (seqString.length() < 2) {
          seqString = "0" + seqString;
        }
        if (pkcol != null) {
          boolean add = true;
          // A row whose prefixed name is already in the list is skipped, so a repeated key row
          // from the driver adds no duplicate column.
          for (int x = 0; x < prims.size(); x++) {
            if (prims.get(x).toString().compareTo(seqString + pkcol) == 0) {
              add = false;
              break;
            }
          }
          if (add) {
            prims.add(seqString + pkcol);
          }
        }
      }
      meta3.close();

    } catch (final SQLException ex) {
      this.HandleSQLException(ex, "Return Primary Keys", "");
      return null;
    }

    Collections.sort(prims);
    for (int x = 0; x < prims.size(); x++) {
      pkcol = prims.get(x).toString();
      pkcol = pkcol.substring(2, pkcol.length());
      prims.set(x, pkcol);
    }
    return prims;
  }

  /**
   * Returns the columns of one unique index on table: the first index met in result order. The
   * "oracle"/"oraclerac" and "teradata" branches use catalog queries and return what they
   * collected even when the query fails. Other DBMS values use DatabaseMetaData.getIndexInfo and
   * return null on a metadata error. Collection stops at the first row whose index name differs
   * from the first one, so rows of one index must arrive together.
   */
  ArrayList<String> getuniqueindex(final String catalog, final String schema, final String table, final boolean unique, final boolean approx) {

    ResultSet meta2 = null;
    ArrayList<String> inds = new ArrayList<>();
    String indname = "";
    String oldindname = "";
    boolean isunique = false;
    short oldpos = 0;
    short pos = 0;
    String colname = null;

    if (this.DBMS.compareToIgnoreCase("oracle") == 0 || this.DBMS.compareToIgnoreCase("oraclerac") == 0) {
      // Ordered by index name, so the alphabetically first unique index is chosen. DISTINCT merges
      // repeated column and index pairs.
      final String sql = "SELECT distinct C.COLUMN_NAME, I.INDEX_NAME FROM ALL_indexes I, ALL_IND_COLUMNS C " + "where I.uniqueness = 'UNIQUE' AND I.TABLE_NAME = ? AND "
          + "I.TABLE_OWNER = ? AND " + "C.INDEX_NAME = I.INDEX_NAME AND " + "C.TABLE_OWNER = I.TABLE_OWNER ORDER BY I.INDEX_NAME";
      try {
        final PreparedStatement stmt = this.prepare(sql, table, schema);
        final java.sql.ResultSet results = stmt.executeQuery();
        while (results.next()) {
          colname = results.getString(1);
          indname = results.getString(2);
          // oldindname is "" until the first row is taken. After that, the first row of a
          // different index, compared ignoring case, ends the loop.
          if (oldindname.length() > 0 && oldindname.compareToIgnoreCase(indname) != 0) {
            break;
          }
          inds.add(colname);
          oldindname = indname;
        }
        stmt.close();
        results.close();
        return inds;
      } catch (final java.sql.SQLException ex1) {
        Datamasker.processOutputs(ex1.getMessage());
        Datamasker.processErrors(ex1.getMessage());
      }
      return inds;
    }

    else if (this.DBMS.compareToIgnoreCase("teradata") == 0) {
      final String sql = "select Columnname, indexname  from DBC.Indices where Databasename = ? and Tablename = ?"
          + " and Indextype in ('S', 'U', 'P') and uniqueflag = 'Y'";
      try {
        // Schema is bound before table here, matching the Databasename-then-Tablename placeholder
        // order.
        final PreparedStatement stmt = this.prepare(sql, schema, table);
        final java.sql.ResultSet results = stmt.executeQuery();
        while (results.next()) {
          colname = results.getString(1);
          indname = results.getString(2);
          if (oldindname.length() > 0 && oldindname.compareToIgnoreCase(indname) != 0) {
            break;
          }
          colname = colname.trim(); // Eliminate trailing blanks
          inds.add(colname);
          oldindname = indname;
        }
        stmt.close();
        results.close();
        return inds;
      } catch (final java.sql.SQLException ex1) {
        Datamasker.processOutputs(ex1.getMessage());
        Datamasker.processErrors(ex1.getMessage());
      }
      return inds;
    }
    try {
      // The getIndexInfo columns read below are 4 NON_UNIQUE, 6 INDEX_NAME, 8 ORDINAL_POSITION and
      // 9 COLUMN_NAME. Rows with a null INDEX_NAME, which JDBC uses for table statistics, are
      // skipped.
      meta2 = this.dbmd.getIndexInfo(catalog, schema, table, unique, approx);
      // The first row is handled outside the loop so it can seed oldindname. When there is no
      // first row, the result set is closed and the same call is made again, and the loop below
      // then reads that fresh result set.
      if (!meta2.next()) {

        meta2.close();
        meta2 = this.dbmd.getIndexInfo(catalog, schema, table, unique, approx);

      } else {
        colname = meta2.getString(9);
        indname = meta2.getString(6); // column 6 is index name
        pos = meta2.getShort(8); // column 8 is position
        // NON_UNIQUE is negated, so isunique is true for unique indexes. When the caller passes
        // unique as true, the driver already limits rows to unique indexes.
        isunique = !meta2.getBoolean(4); // column 4 (false = is
        // unique index)
        if (indname != null && isunique) {
          inds.add(colname);
          oldindname = indname;
        }
      }

      while (meta2.next()) {
        colname = meta2.getString(9);
        indname = meta2.getString(6); // column 6 is index name
        pos = meta2.getShort(8); // column 8 is position
        isunique = !meta2.getBoolean(4); // column 4 (false = is
        // unique index)
        if (indname != null && isunique) {
          // Same stop rule as the catalog branches. For example, rows IX_A(c1), IX_A(c2), IX_B(c3)
          // give [c1, c2].
          if (oldindname.length() > 0 && oldindname.compareToIgnoreCase(indname) != 0) {
            break;
          }
          inds.add(colname);
          oldindname = indname;
        }

      }
      meta2.close();

    } catch (final SQLException ex) {
      this.HandleSQLException(ex, "get Table Indexes", "");
      inds = null;
    }
    return inds;
  }

  /**
   * Lists the column names of table in table order. The sybase-type DBMS values and "teradata" use
   * catalog queries and return whatever they found. Other values use DatabaseMetaData.getColumns,
   * with column passed as a name pattern. Every path returns a list, never null, and errors give
   * an empty or partial list.
   */
  public ArrayList<String> getTableColNames(final String catalog, final String schema, final String table, final String column) {

    ResultSet meta = null;
    final ArrayList<String> colnames = new ArrayList<>();
    String colname = "";
    String sql = "";
    if (this.DBMS.compareToIgnoreCase("SYBASE") == 0 || DBMS.compareToIgnoreCase("SYBASE NATIVE") == 0 || this.DBMS.equalsIgnoreCase("SYBASE DATADIRECT")) {
      // Filters on the object name and type 'U' only; schema is not bound here. An exception in
      // this branch is swallowed, leaving colnames empty.
      sql = "SELECT sc.name COLUMN_NAME FROM  sysobjects so  " + "INNER JOIN  syscolumns sc ON sc.id = so.id " + "inner join systypes st on st.usertype = sc.usertype  " + "WHERE so.name = ?"
          + " and so.type = 'U' order by sc.colid";

      try {
        final PreparedStatement stmt = this.prepare(sql, table);
        final java.sql.ResultSet results = stmt.executeQuery();
        while (results.next()) {
          colname = results.getString(1);
          colname = colname.trim(); // Eliminate trailing blanks
          colnames.add(colname);
        }
        stmt.close();
        results.close();

      } catch (final java.sql.SQLException e) {
      }
      return colnames;
    }
    if (this.DBMS.compareToIgnoreCase("teradata") == 0) {
      sql = "select columnname  from dbc.columns where tablename = ? and databasename = ?" + " order by columnid";
      try {
        final PreparedStatement stmt = this.prepare(sql, table, schema);
        final java.sql.ResultSet results = stmt.executeQuery();
        while (results.next()) {
          colname = results.getString(1);
          colname = colname.trim(); // Eliminate trailing blanks
          colnames.add(colname);
        }
        stmt.close();
        results.close();
      } catch (final java.sql.SQLException ex1) {
        Datamasker.processOutputs(ex1.getMessage());
        Datamasker.processErrors(ex1.getMessage());
      }
      return colnames;
    }
    try {
      meta = this.dbmd.getColumns(catalog, schema, table, column);
      if (meta != null) {
        while (meta.next()) {
          // Column 4 is COLUMN_NAME; a null value is skipped.
          final Object colobject = meta.getObject(4);
          if (colobject != null) {
            colnames.add(colobject.toString());
          }
        }
        meta.close();
      }
    } catch (final SQLException e) {
      Datamasker.processOutputs(e.getMessage());
      Datamasker.processErrors(e.getMessage());
    }
    return colnames;
  }

  /**
   * Method combines results of primary keys and uniqueness indexes into one
   * unsorted set of columns.
   *
   * @param catalog - The target catalog passed by calling procedure
   * @param schema - The target schema passed by calling procedure
   * @param table - The target table passed by the calling procedure
   * @param dbms - The database type
   * @return the identifying columns as coldata entries
   */
  public ArrayList getRowIdentifiers(final String catalog, final String schema, final String table, final String dbms) {

    // Collects column names first and converts them at the end. Each name is paired with its type
    // from getTableColType in a coldata whose other numeric fields are 0. An empty list, never
    // null, is returned when nothing identifies rows.
    ArrayList idcols = new ArrayList();
    final ArrayList fullcols = new ArrayList();

    // Branches on the dbms argument, while helpers such as getuniqueindex and gettablecols branch
    // on the DBMS field. For "db2400" the columns are the union of enabled primary-key and
    // unique-constraint columns with unique index keys from QSYS2. UNION removes duplicate names,
    // so a column that appears in both appears once.
    if (dbms.compareToIgnoreCase("db2400") == 0) {

      final String sql = "" + "SELECT B.COLUMN_NAME FROM QSYS2.SYSCST A INNER JOIN  QSYS2.SYSCSTCOL B ON  A.TABLE_SCHEMA = B.TABLE_SCHEMA " + "AND A.TABLE_NAME = B.TABLE_NAME "
          + "AND A.CONSTRAINT_NAME = B.CONSTRAINT_NAME " + "AND A.CONSTRAINT_SCHEMA = B.CONSTRAINT_SCHEMA " + "AND (A.CONSTRAINT_TYPE='PRIMARY KEY' OR A.CONSTRAINT_TYPE='UNIQUE') "
          + " AND A.ENABLED='YES'  " + "WHERE   A.TABLE_SCHEMA = ? " + " AND A.TABLE_NAME = ? " + "   UNION  SELECT B.COLUMN_NAME " + " FROM   QSYS2.SYSINDEXES A  "
          + "INNER JOIN  QSYS2.SYSKEYS B  " + " ON  A.INDEX_NAME = B.INDEX_NAME " + " AND A.INDEX_OWNER = B.INDEX_OWNER " + " AND A.INDEX_SCHEMA = B.INDEX_SCHEMA "
          + " AND A.IS_UNIQUE='U' " + " WHERE A.TABLE_SCHEMA=? " + " AND A.TABLE_NAME = ? ";

      try {
        // The query has four placeholders, schema then table for each half of the UNION, so both
        // values are passed twice.
        final PreparedStatement stmt = this.prepare(sql, schema, table, schema, table);
        final java.sql.ResultSet results = stmt.executeQuery();
        while (results.next()) {
          final String colname = results.getString(1);
          idcols.add(colname);
        }
        stmt.close();
        results.close();
      } catch (final java.sql.SQLException ex1) {
        Datamasker.processOutputs(ex1.getMessage());
        Datamasker.processErrors(ex1.getMessage());
      }

      if (idcols.size() < 0) {
        Datamasker.processErrors("Error getting unique columns for db2400");
        Datamasker.processOutputs("Error getting unique columns for db2400");
        Datamasker.FDMExit(1);
      }
      // convert list to coldatas
      for (int x = 0; x < idcols.size(); x++) {
        final String column = idcols.get(x).toString();

        final String coltype = this.getTableColType(null, schema, table, column);
        final coldata col = new coldata(column, coltype, 0, 0, 0, 0);
        fullcols.add(col);

      }

      return fullcols;

    } else {

      // Other DBMS values prefer the primary key in key order. If there is none, or the metadata
      // lookup failed and returned null, the first unique index from getuniqueindex is used, with
      // a null catalog and unique and approximate set.
      idcols = this.getprimkeys(catalog, schema, table); // Get Primary Key
      // Columns
      if (idcols != null) {
        if (idcols.size() < 1) {// Get Unique Indexes if No Primary Keys
          // Unique Columns
          idcols = this.getuniqueindex(null, schema, table, true, true);
        }
      } else {
        idcols = this.getuniqueindex(null, schema, table, true, true);
      }

      if (idcols != null) {
        if (idcols.size() < 1) {
          return fullcols;
        } else // Convert list to coldatas
        {
          for (int x = 0; x < idcols.size(); x++) {
            final String column = idcols.get(x).toString();
            final String coltype = this.getTableColType(null, schema, table, column);
            final coldata col = new coldata(column, coltype, 0, 0, 0, 0);
            fullcols.add(col);

          }
          return fullcols;
        }
      } else {
        return fullcols;
      }
    }
  }

  /**
   * Takes the column type first from getTableColType. It calls Datamasker.FDMExit(1) when that
   * type contains " identity" after its first character, for example "int identity". Otherwise the
   * type from INFORMATION_SCHEMA.COLUMNS replaces it. That query filters on table and column name
   * only and takes the first row. If it finds no row or fails, the first type is returned.
   */
  String getSQLServerColtype(final String catalog, final String schema, final String table, final String column) {
    String coltype = "";
    coltype = this.getTableColType(null, schema, table, column);
    if (coltype.toLowerCase().indexOf(" identity") > 0) {
      System.out.println("Updating Identity Columns not supported table:" + table + "  Column:" + column);
      Datamasker.processErrors("Updating Identity Columns not supported table:" + table + "  Column:" + column);
      Datamasker.FDMExit(1);
    }

    final String sql = new StringBuilder().append("select data_type from INFORMATION_SCHEMA.COLUMNS where table_name = ?")
        .append(" and column_name = ?").toString();
    try {
      final PreparedStatement stmt = this.prepare(sql, table, column);
      final java.sql.ResultSet results = stmt.executeQuery();
      if (results.next()) {
        coltype = results.getString(1);
      }
      stmt.close();
      results.close();
    } catch (final java.sql.SQLException ex1) {
      Datamasker.processOutputs(ex1.getMessage());
      Datamasker.processErrors(ex1.getMessage());
    }

    return coltype;
  }

  /**
   * Returns the type name of the first entry gettablecols gives for the column filter, or "" when
   * it returns null or nothing. Unlike getTableColType, it does not compare the entry's name with
   * column.
   */
  public String getColumnType(final String catalog, final String schema, final String table, final String column) {

    String type = "";
    coldata[] data = null;
    data = this.gettablecols(catalog, schema, table, column);
    if (data != null && data.length > 0) {
      type = data[0].typename;
    }
    return type;
  }

  /**
   * Scans the gettablecols result for the first name equal to column, ignoring case, and returns
   * its type. Returns "" when the lookup gave null or nothing matched.
   */
  String getTableColType(final String catalog, final String schema, final String table, final String column) {

    String coltype = "";
    int precision = 0;
    final coldata[] cols = this.gettablecols(catalog, schema, table, column);
    if (cols == null) {
      return coltype;
    }
    for (int x = 0; x < cols.length; x++) {
      final coldata col = cols[x];
      if (col.colname.compareToIgnoreCase(column) == 0) {
        return col.typename;

      }
    }
    return coltype;
  }

  /**
   * Same lookup as getTableColType but returns colsize, or 0 when not found. The size follows the
   * chosen gettablecols branch; for example, a NUMBER(10,2) column in the "oracle" branch reports
   * 8.
   */
  int getTableColSize(final String catalog, final String schema, final String table, final String column) {

    int colsize = 0;
    final coldata[] cols = this.gettablecols(catalog, schema, table, column);
    if (cols == null) {
      return colsize;
    }
    for (int x = 0; x < cols.length; x++) {
      final coldata col = cols[x];
      if (col.colname.compareToIgnoreCase(column) == 0) {
        return col.colsize;

      }
    }
    return colsize;
  }

  /**
   * Chooses the branch from the dbms argument, except the SYBASE DATADIRECT test, which reads the
   * DBMS field. Sybase variants list sysusers with uid below 16384. "sqlserver" reads
   * INFORMATION_SCHEMA.SCHEMATA up to three times with different identifier case, retrying only
   * when nothing was found. Other values use DatabaseMetaData.getSchemas and return null after a
   * metadata error. Catalog-query errors give an empty or partial Vector, not null.
   */
  public Vector getschemas(final String dbms) {

    ResultSet meta3 = null;
    String sql = "";
    java.sql.Statement stmt;
    java.sql.ResultSet results = null;
    String schema = null;
    final Vector schemas = new Vector();

    if (dbms.compareToIgnoreCase("sybase") == 0 || dbms.equalsIgnoreCase("SYBASE IQ") || dbms.compareToIgnoreCase("sybase native") == 0 || this.DBMS.equalsIgnoreCase("SYBASE DATADIRECT")) {
      sql = "select name from dbo.sysusers where uid < 16384 order by name";
      try {
        stmt = this.connection.createStatement();
        results = stmt.executeQuery(sql);
        while (results.next()) {
          schema = results.getString(1);
          schemas.addElement(schema);

        }
        stmt.close();
        results.close();
      } catch (final java.sql.SQLException ex1) {
        Datamasker.processOutputs(ex1.getMessage());
      }
    } else if (dbms.compareToIgnoreCase("sqlserver") == 0) {
      sql = "select schema_name from information_schema.schemata";
      try {
        stmt = this.connection.createStatement();
        results = stmt.executeQuery(sql);
        while (results.next()) {
          schema = results.getString(1);
          schemas.addElement(schema);
        }
        stmt.close();
        results.close();
      } catch (final java.sql.SQLException e) {
      }

      if (schemas.size() < 1) {
        sql = "select schema_name from INFORMATION_SCHEMA.SCHEMATA";
        try {
          stmt = this.connection.createStatement();
          results = stmt.executeQuery(sql);
          while (results.next()) {
            schema = results.getString(1);
            schemas.addElement(schema);
          }
          stmt.close();
          results.close();
        } catch (final java.sql.SQLException e) {
        }
      }

      if (schemas.size() < 1) {
        sql = "select SCHEMA_NAME from INFORMATION_SCHEMA.SCHEMATA";
        try {
          stmt = this.connection.createStatement();
          results = stmt.executeQuery(sql);
          while (results.next()) {
            schema = results.getString(1);
            schemas.addElement(schema);
          }
          stmt.close();
          results.close();
        } catch (final java.sql.SQLException e) {
        }
      }
    } else {
      try {

        meta3 = this.dbmd.getSchemas();

        while (meta3.next()) {
          schema = meta3.getString(1);
          // compareTo is case-sensitive, so only the exact upper-case "NULLID" is dropped.
          if (schema.compareTo("NULLID") != 0) {
            schemas.addElement(schema);
          }
        }
        meta3.close();

      } catch (final SQLException ex) {
        this.HandleSQLException(ex, "Get Schema Names", "");
        return null;
      }
    }
    return schemas;
  }

  /**
   * Lists catalog names from metadata, skipping the exact name "NULLID". Returns null after a
   * metadata error, with rc set through HandleSQLException.
   */
  public Vector getcatalogs() {

    String catalog = null;
    Vector catalogs = new Vector();
    try {

      final ResultSet meta = this.dbmd.getCatalogs(); // get catalog names
      while (meta.next()) {
        catalog = meta.getString(1);
        if (catalog.compareTo("NULLID") == 0) {
          continue; // skip NULL IDS
        }
        catalogs.addElement(catalog);
      }
      meta.close();

    } catch (final SQLException ex) {
      this.HandleSQLException(ex, "Get Catalog Names", "");
      catalogs = null;
    }
    return catalogs;
  }

  /**
   * True only when the first entry gettablecols returns for the column has nullable 1. Each branch
   * maps its own flag to 1 or 0; for example, "oracle" maps "Y" to 1, and "SQLSERVER" maps
   * anything but "NO" to 1. An unknown column or a failed lookup gives false.
   */
  public boolean isColNullable(final String catalog, final String schema, final String table, final String column) {

    final coldata[] cols = this.gettablecols(catalog, schema, table, column);
    if (cols != null && cols.length > 0) {
      final coldata temp = cols[0];
      if (temp.nullable == 1) {
        return true;
      }
    }
    return false;
  }

  public coldata getTeradataType(final String schema, final String table, String colname) {

    // Asks the database for the declared type text through a type() expression over the column,
    // then splits it. "DECIMAL(10,2)" gives type "DECIMAL", size 10 and scale 2. "INTEGER", with
    // no parenthesis, gives size 0 and scale 0. A failed query leaves fulltype "" and yields type
    // "" with zeros. The returned coldata has a null name and nullable 0.
    final String sql = "select type(" + colname + ") from " + schema + "." + table + " order by 1";
    String fulltype = "";
    String coltype = "";
    String sizedata = "0";
    String scale = "0";
    colname = colname.trim();

    try {
      final java.sql.Statement tstmt = this.connection.createStatement();
      final java.sql.ResultSet tresults = tstmt.executeQuery(sql);
      if (tresults.next()) {
        fulltype = tresults.getString(1);
      }
      tstmt.close();
      tresults.close();
    } catch (final java.sql.SQLException ex1) {
      Datamasker.processOutputs(ex1.getMessage());
      Datamasker.processErrors(ex1.getMessage());
    }

    // Only a parenthesis after the first character counts. The text after it, with every ")"
    // removed, is the size part, which is then split at its first comma into size and scale.
    int pos = fulltype.indexOf("(");
    if (pos > 0) {
      coltype = fulltype.substring(0, pos);
      sizedata = fulltype.substring(pos + 1, fulltype.length());
      sizedata = randfunctions.replace(sizedata, ")", "");
    } else {
      coltype = fulltype;

    }
    pos = sizedata.indexOf(",");
    if (pos > 0) {
      scale = sizedata.substring(pos + 1, sizedata.length());
      sizedata = sizedata.substring(0, pos);

    }
    // Both parts must be digit strings. new Integer(String) throws NumberFormatException
    // otherwise, and nothing here catches it.
    final Integer Sizedata = new Integer(sizedata);
    final Integer Scale = new Integer(scale);
    final coldata col = new coldata(null, coltype, 0, Sizedata, Scale, Scale);
    return col;
  }

  /**
   * Adds a one-character column de_ident_ind to tablename. If cols already holds a column of that
   * name, ignoring case, it returns true without touching the database. The ALTER text is chosen
   * by DBMS: the tests run in sequence, and a later match overwrites sql. Every form except the
   * "oracle" one prefixes the table with Datamasker.defaultschema. Returns false when Update
   * reports failure.
   */
  public boolean addRestartCol(final String tablename, final coldata[] cols) {

    for (int x = 0; x < cols.length; x++) {
      final coldata col = cols[x];
      if (col.colname.compareToIgnoreCase("de_ident_ind") == 0) {
        return true;
      }
    }

    String sql = "";
    if (this.DBMS.compareToIgnoreCase("oracle") == 0) {
      sql = "alter table " + tablename + " add de_ident_ind varchar2(1) null";
    }
    if (this.DBMS.compareToIgnoreCase("sqlserver") == 0) {
      sql = "alter table " + Datamasker.defaultschema + ".[" + tablename + "] add de_ident_ind varchar(1) null";
    }
    if (this.DBMS.compareToIgnoreCase("db2") == 0 || this.DBMS.compareToIgnoreCase("db2400") == 0) {
      sql = "alter table " + Datamasker.defaultschema + "." + tablename + " add de_ident_ind varchar(1)";
    }
    if (this.DBMS.toLowerCase().indexOf("sql anywhere") > -1) {
      sql = "alter table " + Datamasker.defaultschema + "." + tablename + " add de_ident_ind varchar(1)";
    }

    // indexOf("sybase") also matches "sybase iq" and "sybase native", so those values reach this
    // line too. The SYBASE IQ test below builds the same text.
    if (this.DBMS.toLowerCase().indexOf("sybase") > -1 || this.DBMS.toLowerCase().indexOf("sybase native") > -1 || this.DBMS.equalsIgnoreCase("SYBASE DATADIRECT")) {
      sql = "alter table " + Datamasker.defaultschema + "." + tablename + " add de_ident_ind varchar(1) null";
    }
    if (this.DBMS.equalsIgnoreCase("SYBASE IQ")) {
      sql = "alter table " + Datamasker.defaultschema + "." + tablename + " add de_ident_ind varchar(1) null";
    }
    Datamasker.processOutputs("executing " + sql + "...");
    // issilent is false, so a failure is printed and Update returns -2, which makes this return
    // false. A non-silent error message containing ORA-00955 makes Update return 0, which counts
    // as success here.
    final int test = this.Update(sql, false);
    if (test < 0) {
      return false;
    }
    return true;
  }

  /**
   * Mirrors addRestartCol with a drop, without first checking that the column exists. The
   * sybase-type forms drop the column without the COLUMN keyword. Returns false when Update
   * returns a negative count.
   */
  public boolean dropRestartCol(final String tablename) {

    String sql = "";
    if (this.DBMS.compareToIgnoreCase("oracle") == 0) {
      sql = "alter table " + tablename + " drop column de_ident_ind";
    }
    if (this.DBMS.compareToIgnoreCase("sqlserver") == 0) {
      sql = "alter table " + Datamasker.defaultschema + ".[" + tablename + "] drop column de_ident_ind";
    }
    if (this.DBMS.compareToIgnoreCase("db2") == 0 || this.DBMS.compareToIgnoreCase("db2400") == 0) {
      sql = "alter table " + Datamasker.defaultschema + "." + tablename + " drop column de_ident_ind";
    }
    if (this.DBMS.toLowerCase().indexOf("sql anywhere") > -1) {
      sql = "alter table " + Datamasker.defaultschema + "." + tablename + " drop column de_ident_ind";
    }

    if (this.DBMS.toLowerCase().indexOf("sybase") > -1 || this.DBMS.toLowerCase().indexOf("sybase native") > -1 || this.DBMS.equalsIgnoreCase("SYBASE DATADIRECT")) {
      sql = "alter table " + Datamasker.defaultschema + "." + tablename + " drop  de_ident_ind";
    }
    if (this.DBMS.equalsIgnoreCase("SYBASE IQ")) {
      sql = "alter table " + Datamasker.defaultschema + "." + tablename + " drop de_ident_ind";
    }
    Datamasker.processOutputs("executing " + sql + "...");
    final int test = this.Update(sql, false);
    if (test < 0) {
      return false;
    }
    return true;
  }

  /**
   * Returns column descriptions for table in table order, optionally narrowed to column, or null
   * when nothing is found. Per-DBMS catalog branches run first. Except for "oracle", each branch
   * returns only when it found rows, so an empty or failed catalog query falls through to later
   * branches and finally to DatabaseMetaData.getColumns. The "oracle" branch returns its result
   * even when empty, as a zero-length array; only a SQLException lets it fall through.
   */
  public coldata[] gettablecols(final String catalog, final String schema, String table, final String column) {

    coldata[] data2 = null;
    coldata data;
    String sql = "";
    final Vector cols = new Vector();
    java.sql.PreparedStatement stmt;
    java.sql.ResultSet results;
    String colname = "";
    String coltype = "";
    String nulltype = "";
    int collength = 0;
    int numcollength = 0;
    int prec = 0;
    int scale = 0;
    int nullable = 0;
    String nulls = "";
    String COLUMN_NAME = "";
    String TYPE_NAME = "";
    int NULLABLE = 0;
    int COLUMN_SIZE = 0;
    int DECIMAL_DIGITS = 0;
    int SCALE = 0;

    // A table name carrying a partition clause, such as "SALES partition(P1)", is cut to "SALES"
    // before any lookup. The clause must be lower case and must start after the first character to
    // be found.
    final int pos = table.indexOf("partition(");
    if (pos > 0) {
      table = table.substring(0, pos);
      table = table.trim();
    }
    // Get table columns via java.sql directly
    if (this.DBMS.compareToIgnoreCase("oracle") == 0) {
      // Size rule for these rows: DATA_PRECISION, when positive, replaces DATA_LENGTH; DATA_SCALE
      // is then subtracted; and CHAR_LENGTH replaces the result when CHAR_USED is "C". For
      // example, NUMBER(10,2) has precision 10 and scale 2, so size 8. VARCHAR2(20 CHAR) has
      // CHAR_LENGTH 20 and CHAR_USED "C", so size 20 whatever its byte length.
      sql = "SELECT COLUMN_NAME, DATA_TYPE, NULLABLE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, CHAR_LENGTH, CHAR_USED " + "FROM all_tab_columns where owner = ? " + "AND TABLE_NAME = ?";
      if (column != null && column.length() > 0) {
        sql += " and column_name = ?";
      }

      try {
        // The column is bound as a third parameter only when the extra condition was appended,
        // which keeps the parameters and placeholders in step.
        if (column != null && column.length() > 0) {
          stmt = this.prepare(sql, schema, table, column);
        } else {
          stmt = this.prepare(sql, schema, table);
        }
        results = stmt.executeQuery();
        while (results.next()) {
          COLUMN_NAME = results.getString(1);
          TYPE_NAME = results.getString(2);
          nulls = results.getString(3);
          COLUMN_SIZE = results.getInt(4);
          DECIMAL_DIGITS = results.getInt(5);
          SCALE = results.getInt(6);
          if (nulls.equalsIgnoreCase("Y")) {
            NULLABLE = 1;
          } else {
            NULLABLE = 0;
          }
          if (DECIMAL_DIGITS > 0) {
            COLUMN_SIZE = DECIMAL_DIGITS;
          }
          if (SCALE > 0) {
            COLUMN_SIZE = COLUMN_SIZE - SCALE;
          }
          if (results.getInt(7) > 0 && null != results.getString(8)) {
            if (results.getString(8).equalsIgnoreCase("C")) {
              COLUMN_SIZE = results.getInt(7);
            }
          }
          data = new coldata(COLUMN_NAME, TYPE_NAME, NULLABLE, COLUMN_SIZE, DECIMAL_DIGITS, SCALE);
          cols.addElement(data);
        }
        stmt.close();
        results.close();

        data2 = new coldata[cols.size()];
        cols.copyInto(data2);
        return data2;
      } catch (final java.sql.SQLException ex1) {
        Datamasker.processOutputs(ex1.getMessage());
        Datamasker.processErrors(ex1.getMessage());
      }
    }

    if (this.DBMS.compareToIgnoreCase("teradata") == 0) {
      sql = "select columnname, columntype, nullable, columnlength, decimalfractionaldigits,decimaltotaldigits " + "from dbc.columns where tablename = ? and databasename = ?"
          + " order by columnid";
      try {
        stmt = this.prepare(sql, table, schema);
        results = stmt.executeQuery();
        while (results.next()) {
          colname = results.getString(1);
          coltype = results.getString(2);
          nulltype = results.getString(3);
          collength = results.getInt(4);
          scale = results.getInt(5);
          prec = results.getInt(6);
          if (nulltype == null) {
            nulltype = "";
          }
          // A null columntype falls back to getTeradataType, which runs one more query per such
          // column and parses the declared type text.
          if (coltype == null) {
            final coldata tempcol = this.getTeradataType(schema, table, colname);
            coltype = tempcol.typename;
            collength = tempcol.colsize;
            scale = tempcol.scale;
            prec = tempcol.precision;
          }
          // Only "N" makes a column not nullable. Anything else, including a null flag already
          // turned into "", counts as nullable.
          if (nulltype.compareToIgnoreCase("N") == 0) {
            nullable = 0;
          } else {
            nullable = 1;
          }
          colname = colname.trim();
          coltype = coltype.trim();
          // The short type codes are rewritten to full type names one by one; codes not listed
          // pass through trimmed. Two codes also change the size: "D" takes the total digits, so a
          // column with 12 total digits gets size 12, and "I" fixes the size at 9.
          if (coltype.compareToIgnoreCase("DA") == 0) {
            coltype = "DATE"; // Change data type to "DATE"
          }
          if (coltype.compareToIgnoreCase("D") == 0) {
            coltype = "DECIMAL"; // Change data type to "DECIMAL"
            collength = prec;
          }
          if (coltype.compareToIgnoreCase("CF") == 0) {
            coltype = "CHAR"; // Change data type to "CHAR"
          }
          if (coltype.compareToIgnoreCase("I2") == 0) {
            coltype = "SMALLINT"; // Change data type to "SMALLINT"
          }
          if (coltype.compareToIgnoreCase("I8") == 0) {
            coltype = "BIGINT"; // Change data type to "BIGINT"
          }
          if (coltype.compareToIgnoreCase("TS") == 0) {
            coltype = "TIMESTAMP"; // Change data type to "TIMESTAMP"
          }
          if (coltype.compareToIgnoreCase("AT") == 0) {
            coltype = "TIME"; // Change data type to "TIME"
          }
          if (coltype.compareToIgnoreCase("I") == 0) {
            coltype = "INTEGER"; // Change data type to "INTEGER"
            collength = 9;
          }
          if (coltype.compareToIgnoreCase("BF") == 0) {
            coltype = "BYTE"; // Change data type to "BYTE"
          }
          if (coltype.compareToIgnoreCase("BV") == 0) {
            coltype = "VARBYTE"; // Change data type to "VARBYTE"
          }
          if (coltype.compareToIgnoreCase("CO") == 0) {
            coltype = "CLOB"; // Change data type to "CLOB"
          }
          if (coltype.compareToIgnoreCase("BO") == 0) {
            coltype = "BLOB"; // Change data type to "BLOB"
          }
          if (coltype.compareToIgnoreCase("CV") == 0) {
            coltype = "VARCHAR"; // Change data type to "VARCHAR"
          }
          if (coltype.compareToIgnoreCase("F") == 0) {
            coltype = "FLOAT"; // Change data type to "FLOAT"
          }
          if (coltype.compareToIgnoreCase("GF") == 0) {
            coltype = "GRAPHIC"; // Change data type to "GRAPHIC"
          }
          if (coltype.compareToIgnoreCase("GV") == 0) {
            coltype = "VARGRAPHIC"; // Change data type to "VARGRAPHIC"
          }
          if (coltype.compareToIgnoreCase("I1") == 0) {
            coltype = "BYTEINT"; // Change data type to "BYTEINT"

          }
          data = new coldata(colname, coltype, nullable, collength, prec, scale);
          cols.addElement(data);
        }
        stmt.close();
        results.close();
      } catch (final java.sql.SQLException ex1) {
        Datamasker.processOutputs(ex1.getMessage());
        Datamasker.processErrors(ex1.getMessage());
      }
      if (cols.size() > 0) {
        data2 = new coldata[cols.size()];
        cols.copyInto(data2);
        return data2;
      }
    }

    // First attempt for "db2" and "db2400", reading SYSIBM.SQLCOLUMNS by its COLUMN_NAME-style
    // columns. If it finds no rows or fails, the NAME/COLTYPE query further down runs, and after
    // that the metadata fallback.
    if (this.DBMS.compareToIgnoreCase("db2") == 0 || this.DBMS.compareToIgnoreCase("db2400") == 0) {
      sql = "select COLUMN_NAME, TYPE_NAME, NULLABLE, COLUMN_SIZE,DECIMAL_DIGITS,NUM_PREC_RADIX from SYSIBM.SQLCOLUMNS " + "where table_name =  ?  and TABLE_SCHEM =  ?"
          + " ORDER BY ORDINAL_POSITION";
      try {
        stmt = this.prepare(sql, table, schema);
        results = stmt.executeQuery();
        while (results.next()) {
          colname = results.getString(1);
          coltype = results.getString(2);
          nullable = results.getInt(3);
          collength = results.getInt(4);
          scale = results.getInt(5);
          prec = results.getInt(6);
          colname = colname.trim();
          coltype = coltype.trim();
          // Rows for other columns are skipped using a case-insensitive comparison; a null column
          // keeps every row.
          if (column != null) {
            if (column.compareToIgnoreCase(colname) != 0) {
              continue;
            }
          }
          data = new coldata(colname, coltype, nullable, collength, prec, scale);
          cols.addElement(data);
        }
        stmt.close();
        results.close();
      } catch (final java.sql.SQLException e) {
      }
      if (cols.size() > 0) {
        data2 = new coldata[cols.size()];
        cols.copyInto(data2);
        return data2;
      }
    }

    if (this.DBMS.compareToIgnoreCase("SQLSERVER") == 0) {
      sql = new StringBuilder()
          .append("select COLUMN_NAME,DATA_TYPE,IS_NULLABLE,CHARACTER_MAXIMUM_LENGTH,NUMERIC_PRECISION,NUMERIC_SCALE from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME =  ?")
          .append(" and TABLE_SCHEMA =  ?")
          .append(" ORDER BY ORDINAL_POSITION")
          .toString();
      try {
        stmt = this.prepare(sql, table, schema);
        results = stmt.executeQuery();
        while (results.next()) {
          colname = results.getString(1);
          coltype = results.getString(2);
          nulls = results.getString(3);
          collength = results.getInt(4);
          numcollength = results.getInt(5);
          scale = results.getInt(6);
          colname = colname.trim();
          coltype = coltype.trim();
          // When IS_NULLABLE is null, nullable keeps the value from the previous row, or 0 on the
          // first row.
          if (nulls != null) {
            if (nulls.compareToIgnoreCase("NO") == 0) {
              nullable = 0;
            } else {
              nullable = 1;
            }
          }
          if (column != null) {
            if (column.compareToIgnoreCase(colname) != 0) {
              continue;
            }
          }
          // A column with no character length reads as 0 through getInt, so its numeric precision
          // becomes the size; for example, an int column gets size 10 from NUMERIC_PRECISION.
          if (collength < 1) {
            collength = numcollength;
          }
          data = new coldata(colname, coltype, nullable, collength, scale, scale);
          cols.addElement(data);
        }
        stmt.close();
        results.close();
      } catch (final java.sql.SQLException e) {
      }
      if (cols.size() > 0) {
        data2 = new coldata[cols.size()];
        cols.copyInto(data2);
        return data2;
      }
    }

    if (this.DBMS.compareToIgnoreCase("SYBASE") == 0 || DBMS.compareToIgnoreCase("SYBASE NATIVE") == 0 || this.DBMS.equalsIgnoreCase("SYBASE DATADIRECT")) {
      // Filters on the object name and type 'U' only, and reads st.allownulls as the int null
      // flag. A positive sc.prec replaces sc.length as the size, so numeric columns report
      // precision.
      sql = "SELECT sc.name COLUMN_NAME, st.name DATA_TYPE, st.allownulls, sc.length, sc.prec, sc.scale FROM  sysobjects so  " + "INNER JOIN  syscolumns sc ON sc.id = so.id "
          + "inner join systypes st on st.usertype = sc.usertype  " + "WHERE so.name = ? and so.type = 'U' order by sc.colid";
      try {
        stmt = this.prepare(sql, table);
        results = stmt.executeQuery();
        while (results.next()) {
          colname = results.getString(1);
          coltype = results.getString(2);
          nullable = results.getInt(3);
          collength = results.getInt(4);
          numcollength = results.getInt(5);
          scale = results.getInt(6);
          colname = colname.trim();
          coltype = coltype.trim();
          if (column != null) {
            if (column.compareToIgnoreCase(colname) != 0) {
              continue;
            }
          }
          if (numcollength > 0) {
            collength = numcollength;
          }
          data = new coldata(colname, coltype, nullable, collength, scale, scale);
          cols.addElement(data);
        }
        stmt.close();
        results.close();
      } catch (final java.sql.SQLException e) {
      }
      if (cols.size() > 0) {
        data2 = new coldata[cols.size()];
        cols.copyInto(data2);
        return data2;
      }
    }
    // Second attempt for "db2" and "db2400", reached only when the first found no rows. NULLS "N"
    // gives 0, and any other non-null value gives 1.
    if (this.DBMS.compareToIgnoreCase("db2") == 0 || this.DBMS.compareToIgnoreCase("db2400") == 0) {
      sql = new StringBuilder().append("select NAME,COLTYPE,NULLS,LENGTH,SCALE from SYSIBM.SQLCOLUMNS where TBNAME =  ?")
          .append(" and TBCREATOR =  ?")
          .append(" ORDER BY COLNO")
          .toString();

      try {
        stmt = this.prepare(sql, table, schema);
        results = stmt.executeQuery();
        while (results.next()) {
          colname = results.getString(1);
          coltype = results.getString(2);
          nulls = results.getString(3);
          collength = results.getInt(4);
          scale = results.getInt(5);
          colname = colname.trim();
          coltype = coltype.trim();
          if (nulls != null) {
            if (nulls.compareToIgnoreCase("N") == 0) {
              nullable = 0;
            } else {
              nullable = 1;
            }
          }
          if (column != null) {
            if (column.compareToIgnoreCase(colname) != 0) {
              continue;
            }
          }
          data = new coldata(colname, coltype, nullable, collength, scale, scale);
          cols.addElement(data);
        }
        stmt.close();
        results.close();
      } catch (final java.sql.SQLException e) {
      }
      if (cols.size() > 0) {
        data2 = new coldata[cols.size()];
        cols.copyInto(data2);
        return data2;
      }
    }
    ResultSet meta = null;
    // Get table columns via metadata
    try {

      // The metadata columns read are 4 COLUMN_NAME, 6 TYPE_NAME, 11 NULLABLE, 7 COLUMN_SIZE
      // (passed in both size positions) and 9 DECIMAL_DIGITS; column is passed as a name pattern.
      meta = this.dbmd.getColumns(catalog, schema, table, column);
      while (meta.next()) {
        data = new coldata(meta.getObject(4).toString(), meta.getObject(6).toString(), meta.getInt(11), meta.getInt(7), meta.getInt(7), meta.getInt(9));
        // For "sqlserver", the driver's TYPE_NAME is replaced by the java.sql.Types name of
        // DATA_TYPE (column 5), with TIMESTAMP renamed DATETIME; for example, DATA_TYPE 93 gives
        // "DATETIME". Codes missing from colTypes, or a null colTypes, keep the driver's name.
        if (this.DBMS.compareToIgnoreCase("sqlserver") == 0) {
          final int dtype = meta.getInt(5);
          if (this.colTypes != null) {
            String actualType = this.colTypes.get(dtype);
            if (actualType != null) {
              if (actualType.compareToIgnoreCase("TIMESTAMP") == 0) {
                actualType = "DATETIME";
              }
              data.typename = actualType;
            }
          }
        }
        cols.addElement(data);

      }
      meta.close();
    } catch (final SQLException ex) {
      this.HandleSQLException(ex, "Get Table Columns", "");
    }
    // A failed or empty metadata lookup leaves cols empty, so data2 stays null and null is
    // returned.
    if (cols.size() > 0) {
      data2 = new coldata[cols.size()];
      cols.copyInto(data2);
      return data2;
    }
    return data2;
  }

  /**
   * Method handles insert, delete and update SQL, all that does not return a
   * resultset.
   *
   * @param sql - the SQL statement to call
   * @param issilent - suppresses error output when true
   * @return update count if successful, -2 if error
   */
  public int Update(final String sql, final boolean issilent) {

    // Runs sql as an update on connection and commits when auto-commit is off. A negative update
    // count from the driver is returned as 0. Errors give -2: a SQLException is printed through
    // processOutputs and processErrors unless issilent, and any other exception prints a stack
    // trace unless issilent.
    int rowcount = 0;

    // Process the results
    try (final Statement stmt = this.connection.createStatement()) {
      rowcount = stmt.executeUpdate(sql);
      if (rowcount < 0) {
        rowcount = 0;
      }

      stmt.close();
      // With auto-commit on, the driver has already committed the statement, so an explicit commit
      // is needed only when it is off.
      if (!this.connection.getAutoCommit()) {
        this.connection.commit();
      }

    } catch (final SQLException excp) {
      if (!issilent) {
        // When not silent, an error message containing ORA-00955 returns 0, so callers see
        // success. With issilent true the same error returns -2, because this test is skipped.
        if (excp.getMessage().indexOf("ORA-00955") > -1) {
          return 0;
        }
        Datamasker.processOutputs("Error processing sql " + sql);
        Datamasker.processOutputs("Error Code:" + Integer.toString(excp.getErrorCode()));
        Datamasker.processOutputs(excp.getMessage());
        Datamasker.processErrors("Error processing sql " + sql);
        Datamasker.processErrors(excp.getMessage());
      }
      return -2;
    } catch (final Exception excp) {
      if (!issilent) {
        excp.printStackTrace();
      }
      return -2;
    }
    return rowcount;
  }

  /**
   * Returns the table names of schema. When showtypes is set, each name is followed by a tab and
   * its type, for example ORDERS, a tab, then TABLE. The sybase-type and "oracle" branches use
   * catalog queries and return at once when they found anything. An empty or failed query falls
   * through to DatabaseMetaData.getTables with the given types, which returns null on error.
   */
  public Vector getschematables(final String catalog, String schema, String table, final String types[], final boolean showtypes) {

    ResultSet meta = null;
    String atable = null;
    String tableType = null;
    Object tempobject = null;
    String tableschema = null;
    String elem = null;
    Vector tables = new Vector();
    String sql = "";
    java.sql.ResultSet results;
    java.sql.PreparedStatement stmt;
    final String origschema = schema;
    if (this.DBMS.compareToIgnoreCase("sybase") == 0 || this.DBMS.compareToIgnoreCase("sybase native") == 0 || this.DBMS.equalsIgnoreCase("SYBASE DATADIRECT")) {
      // Matches this.database, lower-cased, against lower(db_name()), so tables are listed only
      // when database names the connected database. The schema argument is not used in this
      // branch.
      final String dbname = this.database.toLowerCase();
      sql = "SELECT name FROM sysobjects where type = 'U'" + " and lower(db_name()) = ?";
      try {
        stmt = this.prepare(sql, dbname);
        results = stmt.executeQuery();
        while (results.next()) {
          atable = results.getString(1);
          // Names containing "BIN$" are skipped here and in the other branches.
          if (atable.indexOf("BIN$") > -1) {
            continue;
          }

          if (showtypes) {
            elem = atable + "\t" + "TABLE";
          } else {
            elem = atable;
          }

          tables.addElement(elem);
        }
        stmt.close();
        results.close();
      } catch (final java.sql.SQLException ex1) {
        Datamasker.processOutputs(ex1.getMessage());
      }
      if (tables.size() > 0) {
        return tables;
      }
    }

    if (this.DBMS.compareToIgnoreCase("informix") == 0) {
      // For "informix" the metadata call asks for every table in every schema ("%"), and the loop
      // below keeps only rows whose schema equals origschema, ignoring case. The table filter is
      // also cleared.
      table = null;
      schema = "%";
    }

    if (this.DBMS.compareToIgnoreCase("oracle") == 0) {
      final String objtypes = "('TABLE')";
      sql = new StringBuilder().append("SELECT object_name, object_type FROM all_objects WHERE owner = ?")
          .append(" and object_type in ")
          .append(objtypes)
          .append(" order by object_name")
          .toString();

      try {
        stmt = this.prepare(sql, schema);
        results = stmt.executeQuery();
        while (results.next()) {
          atable = results.getString(1);
          if (atable.indexOf("BIN$") > -1) {
            continue;
          }

          if (showtypes) {
            tableType = results.getString(2);
            elem = atable + "\t" + tableType;
          } else {
            elem = atable;
          }

          tables.addElement(elem);
        }
        stmt.close();
        results.close();
      } catch (final java.sql.SQLException ex1) {
        Datamasker.processOutputs(ex1.getMessage());
      }
      if (tables.size() > 0) {
        return tables;
      }
    }

    try {

      meta = this.dbmd.getTables(catalog, schema, table, types);

      while (meta.next()) {

        // tableschema changes only when column 2 is not null, so a row with a null schema keeps
        // the previous row's value for the informix filter. A null on the first row skips the
        // filter.
        tempobject = meta.getObject(2);
        if (tempobject != null) {
          tableschema = tempobject.toString();
        }

        // Workaround for informix
        if (this.DBMS.compareToIgnoreCase("informix") == 0) {
          if (tableschema != null) {
            if (tableschema.compareToIgnoreCase(origschema) != 0) {
              continue;
            }
          }
        }

        atable = meta.getObject(3).toString();
        // This fallback drops "SYS_IOT_OVER" names as well as "BIN$" names.
        if (atable.indexOf("BIN$") > -1 || atable.indexOf("SYS_IOT_OVER") > -1) {
          continue;
        }
        tableType = meta.getObject(4).toString();

        if (showtypes) {
          elem = atable + "\t" + tableType;
        } else {
          elem = atable;
        }
        tables.addElement(elem);

      }
      meta.close();
      meta = null;
    } catch (final SQLException ex) {
      Datamasker.processOutputs("Error getting schema tables:" + ex.getMessage());
      tables = null;
    }

    return tables;
  }

  /**
   * Reads is_identity from sys.columns for the named column of the object that OBJECT_ID resolves
   * from table. Returns false when no row matches or the query fails.
   */
  boolean isIdentity(final String table, final String col) {
    String SQL = "";
    boolean isid = false;
    SQL = new StringBuilder().append("select is_identity from sys.columns where object_id = OBJECT_ID(?)")
        .append("and name = ?")
        .toString();
    try {
      final PreparedStatement stmt = this.prepare(SQL, table, col);
      final java.sql.ResultSet results = stmt.executeQuery();
      if (results.next()) {
        isid = results.getBoolean(1);
      }
      stmt.close();
      results.close();
    } catch (final java.sql.SQLException ex1) {
      Datamasker.processOutputs(ex1.getMessage());
      Datamasker.processErrors(ex1.getMessage());
    }
    return isid;
  }

  public int ExecImmediate(final String sql) {

    // Runs sql as a plain query and returns its column count, or -1 when creating or running the
    // statement fails. The statement and result set stay open in the stmt and results fields, and
    // closeQuery closes them.
    int columns = 0;

    // Create SQL Statement handle for execution
    try {
      this.stmt = this.connection.createStatement();
    } catch (final SQLException excp) {
      // A failure to create the statement also sets rc; a failed query is only printed.
      this.HandleSQLException(excp, "Create SQL Satement", sql);
      columns = -1;
      return columns;
    }

    // Execute the SQL Query
    try {
      this.results = this.stmt.executeQuery(sql);
      this.rsmd = this.results.getMetaData();
      columns = this.rsmd.getColumnCount();
    } catch (final SQLException excp) {
      Datamasker.processOutputs(excp.getMessage());
      columns = -1;
    }
    return columns;
  }

  /**
   * Binds each extra argument as a string to placeholders 1, 2 and so on in order, so the
   * arguments must follow the placeholder order in sql. The caller owns the returned statement and
   * must close it.
   */
  private PreparedStatement prepare(final String sql, final String... params) throws SQLException {

    final PreparedStatement pstmt = this.connection.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      pstmt.setString(i + 1, params[i]);
    }
    return pstmt;
  }

  /**
   * Prepared-statement form of ExecImmediate, used by the foreign-key lookups. On success, stmt,
   * results and rsmd point at the new query, and its column count is returned. On failure the
   * message is printed, -1 is returned, and results is not changed.
   */
  private int execQuery(final String sql, final String... params) {

    int columns = 0;

    try {
      final PreparedStatement pstmt = this.prepare(sql, params);
      this.stmt = pstmt;
      this.results = pstmt.executeQuery();
      this.rsmd = this.results.getMetaData();
      columns = this.rsmd.getColumnCount();
    } catch (final SQLException excp) {
      Datamasker.processOutputs(excp.getMessage());
      columns = -1;
    }
    return columns;
  }

  /**
   * Utility method for closing the JDBC statement and results sets.
   */
  private void closeQuery() {

    // Make sure the results and statement handles are closed
    try {
      // The result set is closed before its statement. Every exception is swallowed, including a
      // NullPointerException when no query has been opened yet.
      this.results.close();
      this.stmt.close();
    } catch (final java.sql.SQLException e) {
    } catch (final Exception e) {
    }
  }

  /**
   * Finds the foreign keys that reference table, that is, the keys it exports. Each is an fkdata
   * holding both key names, both tables and schemas, and the matching column lists. Each DBMS
   * branch first collects one entry per constraint, then runs one or two more queries per entry to
   * fill pkcols and fkcols. processed records whether any branch found a row; when none did,
   * DatabaseMetaData.getExportedKeys is used. The result is an array, empty when nothing is found.
   */
  public fkdata[] getForeignKeys(final String catalog, String Schema, final String Table, final String column) {

    ResultSet keydata = null;
    String fkey = "";
    String pkey = "";
    String pcol = "";
    String fcol = "";
    String table = "";
    String pktable = "";
    String oldfkey = "";
    String pkschema = "";
    String fkschema = "";
    final Vector keys = new Vector();
    fkdata data = null;
    String sql = "";
    Vector pcols = null;
    Vector fcols = null;
    String status = "";

    // Strip square brackets for SQL Server

    Schema = randfunctions.replace(Schema, "[", "");
    Schema = randfunctions.replace(Schema, "]", "");

    // For "informix" the schema becomes the pattern "%", which only the metadata fallback uses,
    // since no catalog branch matches that value.
    if (this.DBMS.equalsIgnoreCase("informix")) {
      Schema = "%";
    }

    boolean processed = false;

    if (this.DBMS.compareToIgnoreCase("Sybase Adaptive Server") == 0) {
      // For "Sybase Adaptive Server", only single-column references (keycnt=1) are listed. The
      // constraint name serves as both key names, and the schema argument is used for both tables.
      sql = "select  object_name(sr.tableid) ,object_name(sr.constrid) ,object_name(sr.reftabid) " + " from sysreferences sr, syscolumns sc1, syscolumns sc2 "
          + "where sr.tableid=sc1.id and sr.fokey1=sc1.colid  and sr.reftabid=sc2.id and sr.refkey1=sc2.colid " + "and keycnt=1 and object_name(sr.reftabid) = ?";
      this.execQuery(sql, Table);
      if (this.results != null) {
        try {
          while (this.results.next()) {

            pkey = this.results.getString(2);
            pktable = this.results.getString(3);
            pkschema = Schema;
            fkey = this.results.getString(2);
            table = this.results.getString(1);

            fkschema = Schema;
            // fcols and pcols are still null at this point; the loop below gives each entry its
            // own vectors.
            data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema.trim(), fkschema.trim());
            keys.add(data);
            processed = true;
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          System.out.println(ex2.getMessage());
          this.closeQuery();
        }

        // Second pass: for each constraint, one query returns the foreign column and the
        // referenced column as a pair, so the two lists stay aligned.
        for (int x = 0; x < keys.size(); x++) {

          pcols = new Vector();
          fcols = new Vector();
          data = (fkdata)keys.elementAt(x);

          pkey = data.pkeyname;

          sql = "select sc1.name ,\t sc2.name " + "from sysreferences sr, syscolumns sc1, syscolumns sc2  " + "where sr.tableid=sc1.id and sr.fokey1=sc1.colid  "
              + "and sr.reftabid=sc2.id and sr.refkey1=sc2.colid and keycnt=1 " + "and object_name(sr.constrid) = ?";

          this.execQuery(sql, pkey);

          try {
            while (this.results.next()) {
              fcol = this.results.getString(1);
              pcol = this.results.getString(2);
              pcols.addElement(pcol);
              fcols.addElement(fcol);
            }
            this.closeQuery();
          } catch (final SQLException ex2) {
            this.closeQuery();
          }

          data.pkcols = pcols;
          data.fkcols = fcols;
          keys.setElementAt(data, x);
        }
      }
    }

    // Code for DB2/400

    if (this.DBMS.compareToIgnoreCase("db2400") == 0) {

      // For "db2400", the parent schema and table are compared after upper-casing the arguments in
      // SQL. FK_NAME fills both the key name and the constraint name.
      sql = new StringBuilder().append("SELECT DISTINCT REF.FK_NAME AS parent_key_name, REF.PKTABLE_NAME AS parent_table, REF.PKTABLE_SCHEM AS parent_schema, REF.FK_NAME AS child_constraint_name,")
          .append(" REF.FKTABLE_NAME AS child_table, REF.FKTABLE_SCHEM AS child_schema")
          .append(" FROM  SYSIBM.SQLFOREIGNKEYS REF")
          .append(" WHERE  (REF.PKTABLE_SCHEM =upper(CAST(? AS VARCHAR(128))) ")
          .append("AND REF.PKTABLE_NAME = upper(CAST(? AS VARCHAR(128))))")
          .toString();

      this.execQuery(sql, Schema, Table);
      if (this.results != null) {
        try {
          while (this.results.next()) {
            pkey = this.results.getString(1);
            pktable = this.results.getString(2);
            pkschema = this.results.getString(3);
            fkey = this.results.getString(4);
            table = this.results.getString(5);
            fkschema = this.results.getString(6);
            data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema.trim(), fkschema.trim());
            keys.add(data);
            processed = true;
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          this.closeQuery();
        }

        for (int x = 0; x < keys.size(); x++) {

          pcols = new Vector();
          fcols = new Vector();
          data = (fkdata)keys.elementAt(x);

          pkey = data.pkeyname;
          pkschema = data.pktable_schema;
          pktable = data.pktable;

          sql = "SELECT PKCOLUMN_NAME, FKCOLUMN_NAME FROM SYSIBM.SQLFOREIGNKEYS WHERE FK_NAME=?" + " AND PKTABLE_NAME = ?" + " and PKTABLE_SCHEM = ?";

          // Column pairs come from the same SQLFOREIGNKEYS view, keyed by constraint name and
          // parent table, so each row adds one aligned entry to both lists.
          this.execQuery(sql, pkey, pktable, pkschema);

          try {
            while (this.results.next()) {
              pcol = this.results.getString(1);
              fcol = this.results.getString(2);

              pcols.addElement(pcol);
              fcols.addElement(fcol);
            }
            this.closeQuery();
          } catch (final SQLException ex2) {
            this.closeQuery();
          }

          data.pkcols = pcols;
          data.fkcols = fcols;
          keys.setElementAt(data, x);
        }
      }
    }

    // Code for DB2

    if (this.DBMS.compareToIgnoreCase("db2") == 0) {
      // For "db2", the parent key name (refkeyname) and the child constraint name come from
      // SYSCAT.REFERENCES. KEYCOLUSE is then read twice per entry: once for the parent key on the
      // parent table and once for the constraint on the child table.
      sql = "SELECT REF.refkeyname AS parent_key_name, REF.reftabname AS parent_table,  REF.reftabschema AS parent_schema, REF.constname AS child_constraint_name," + " REF.tabname AS child_table, REF.tabschema AS child_schema"
          + " FROM  SYSCAT.REFERENCES REF WHERE  (REF.reftabschema =upper(CAST(? AS VARCHAR(128)))"
          + "     AND REF.reftabname=upper(CAST(? AS VARCHAR(128))))";
      this.execQuery(sql, Schema, Table);
      if (this.results != null) {
        try {
          while (this.results.next()) {
            pkey = this.results.getString(1);
            pktable = this.results.getString(2);
            pkschema = this.results.getString(3);
            fkey = this.results.getString(4);
            table = this.results.getString(5);
            fkschema = this.results.getString(6);
            data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema.trim(), fkschema.trim());
            keys.add(data);
            processed = true;
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          this.closeQuery();
        }

        for (int x = 0; x < keys.size(); x++) {
          pcols = new Vector();
          fcols = new Vector();
          data = (fkdata)keys.elementAt(x);

          pkey = data.pkeyname;
          fkey = data.keyname;
          pkschema = data.pktable_schema.trim();
          fkschema = data.fktable_schema.trim();
          pktable = data.pktable.trim();
          table = data.table.trim();

          sql = "SELECT colname, colseq FROM SYSCAT.KEYCOLUSE WHERE constname=?" + " AND tabname = ?" + " and tabschema = ?";
          this.execQuery(sql, pkey, pktable, pkschema);

          try {
            while (this.results.next()) {
              pcol = this.results.getString(1);
              pcols.addElement(pcol);
            }
            this.closeQuery();
          } catch (final SQLException ex2) {
            this.closeQuery();
          }

          data.pkcols = pcols;

          // Get Foreign Key Columnd

          sql = "SELECT colname, colseq FROM SYSCAT.KEYCOLUSE WHERE constname=?" + " AND tabname = ?" + " and tabschema = ?";
          this.execQuery(sql, fkey, table, fkschema);

          try {
            while (this.results.next()) {
              fcol = this.results.getString(1);
              fcols.addElement(fcol);
            }
            this.closeQuery();
          } catch (final SQLException ex2) {
            this.closeQuery();
          }

          data.fkcols = fcols;

          keys.setElementAt(data, x);
        }
      }
    }

    // Runs only for "db2" when the SYSCAT query found no row or failed, and reads the SYSIBM
    // tables instead. The parent's primary-key columns come from its 'P' index in COLSEQ order.
    if (!processed && this.DBMS.compareToIgnoreCase("db2") == 0) // sysibm
    {
      sql = "SELECT DISTINCT B.REFTBNAME , B.REFTBCREATOR, B.TBNAME, B.CREATOR, B.RELNAME, A.RELNAME, B.ENFORCED " + "FROM SYSIBM.SYSFOREIGNKEYS A, SYSIBM.SYSRELS B "
          + " WHERE A.RELNAME = B.RELNAME AND B.REFTBNAME = ? " + " AND B.REFTBCREATOR = ?" + " AND B.CREATOR = A.CREATOR ";
      this.execQuery(sql, Table, Schema);

      try {
        while (this.results.next()) {

          table = this.results.getString(3);
          pktable = this.results.getString(1);
          pkschema = this.results.getString(2);
          fkschema = this.results.getString(4);
          fkey = this.results.getString(5);
          pkey = this.results.getString(6);
          status = this.results.getString(7);

          // All six names are trimmed before storing, so the later binds and the returned entries
          // use unpadded values.
          data = new fkdata(fkey.trim(), pkey.trim(), null, null, table.trim(), pktable.trim(), pkschema.trim(), fkschema.trim());
          keys.add(data);
          processed = true;
        }
        this.closeQuery();
      } catch (final SQLException ex2) {
        this.closeQuery();
        processed = false;
      }

      for (int x = 0; x < keys.size(); x++) {
        pcols = new Vector();
        fcols = new Vector();
        data = (fkdata)keys.elementAt(x);

        // Get Primary Key Columnd
        sql = new StringBuilder().append("SELECT K.COLNAME FROM SYSIBM.SYSINDEXES X , SYSIBM.SYSKEYS K ")
            .append(" WHERE X.TBCREATOR = ?")
            .append(" AND X.UNIQUERULE = 'P'")
            .append(" AND X.TBNAME = ?")
            .append(" AND K.IXCREATOR = X.CREATOR")
            .append(" AND K.IXNAME = X.NAME ORDER BY K.COLSEQ")
            .toString();
        this.execQuery(sql, data.pktable_schema, data.pktable);
        try {
          while (this.results.next()) {
            pcol = this.results.getString(1);
            pcols.addElement(pcol.trim());
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          this.closeQuery();
        }

        data.pkcols = pcols;

        // Get Foreign Key Columnds

        sql = "SELECT DISTINCT COLNAME, COLSEQ FROM " + " SYSIBM.SYSFOREIGNKEYS A, SYSIBM.SYSRELS B " + " WHERE A.RELNAME = B.RELNAME AND B.TBNAME = ?" + " AND B.CREATOR = ?"
            + " AND B.CREATOR = A.CREATOR ORDER BY COLSEQ";
        this.execQuery(sql, data.table, data.fktable_schema);
        try {
          while (this.results.next()) {
            fcol = this.results.getString(1);
            fcols.addElement(fcol.trim());
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          this.closeQuery();
        }

        data.fkcols = fcols;
        keys.setElementAt(data, x);

      }
    }

    // For "oracle", k is a unique or primary constraint on the given table, and r is any
    // constraint whose r_constraint_name and r_owner point to it, so each row is one referencing
    // constraint. Only enabled parent constraints count.
    if (this.DBMS.compareToIgnoreCase("oracle") == 0) {
      sql = "SELECT\t        k.constraint_name,            k.table_name,            k.owner,           r.constraint_name,           r.table_name,            r.owner,            r.status FROM\t\tall_constraints r,       all_constraints k WHERE\t\tk.table_name = ?"
          + " AND" + "\t\tk.owner = ?" + " AND" + "\t\tk.constraint_type in ('U', 'P')" + " AND"
          + "\t\tr.r_constraint_name = k.constraint_name" + " AND" + "\t\tr.r_owner = k.owner" + "  AND k.STATUS = 'ENABLED'";

      this.execQuery(sql, Table, Schema);
      try {
        while (this.results.next()) {
          fkey = this.results.getString(4);
          pkey = this.results.getString(1);
          table = this.results.getString(5);
          pkschema = this.results.getString(3);
          status = this.results.getString(7);
          fkschema = this.results.getString(6);
          pktable = this.results.getString(2);
          data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema, fkschema);
          keys.add(data);
          processed = true;
        }
        this.closeQuery();
      } catch (final SQLException ex2) {
        this.closeQuery();
      }

      for (int x = 0; x < keys.size(); x++) {
        pcols = new Vector();
        fcols = new Vector();
        data = (fkdata)keys.elementAt(x);

        pkey = data.pkeyname;
        fkey = data.keyname;
        // Primary Constraint columns
        sql = "SELECT column_name, position FROM all_cons_columns " + " where constraint_name = ?" + " and owner = ?" + " ORDER BY position";
        // Column lists are read per constraint from all_cons_columns in position order, keyed by
        // constraint name and owner.
        this.execQuery(sql, pkey, data.pktable_schema);

        try {
          while (this.results.next()) {
            pcol = this.results.getString(1);
            pcols.addElement(pcol);
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          this.closeQuery();
        }
        data.pkcols = pcols;

        // Foreign Constraint Columns
        sql = "SELECT column_name, position FROM all_cons_columns " + " where constraint_name = ?" + " and owner = ? " + " ORDER BY position";
        this.execQuery(sql, fkey, data.fktable_schema);

        try {
          while (this.results.next()) {
            fcol = this.results.getString(1);
            fcols.addElement(fcol);
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          this.closeQuery();
        }
        data.fkcols = fcols;

        keys.setElementAt(data, x);
      }
    }

    // Metadata fallback. Rows are grouped by FK_NAME (column 12) into one entry per key, adding to
    // the last entry while the name repeats. For example, rows (FK_A, c1), (FK_A, c2), (FK_B, c3)
    // give FK_A with [c1, c2] and FK_B with [c3]. A null schema in column 2 or 6 is replaced by
    // the schema argument.
    if (!processed) {

      // Get the foreign keys and their column names
      try {
        // Retrieve foreign keys

        keydata = this.dbmd.getExportedKeys(catalog, Schema, Table);
        while (keydata.next()) {

          pcols = new Vector(); // Primary key columns
          fcols = new Vector(); // Foreign key columns

          pkschema = keydata.getString(2);
          if (pkschema == null) {
            pkschema = Schema;
          }
          fkschema = keydata.getString(6);
          if (fkschema == null) {
            fkschema = Schema;
          }

          fkey = keydata.getString(12);
          pkey = keydata.getString(13);

          pcol = keydata.getString(4);
          fcol = keydata.getString(8);
          pcols.add(pcol);
          fcols.add(fcol);
          table = keydata.getString(7);
          pktable = keydata.getString(3);

          // A row with a null FK_NAME adds no entry.
          if (fkey != null) {
            if (oldfkey.compareTo(fkey) != 0) {
              data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema, fkschema);
              keys.add(data);
            } else {
              data.pkcols.add(pcol); // add col to existing group
              data.fkcols.add(fcol);
              keys.setElementAt(data, keys.size() - 1);
            }
          }
          oldfkey = fkey;
        }
        keydata.close();
      } catch (final java.sql.SQLException e) {
        Datamasker.processOutputs(e.getMessage());
        Datamasker.processErrors(e.getMessage());
      }
    }

    final fkdata[] datas = new fkdata[keys.size()]; // copy to an array
    keys.copyInto(datas);
    return datas; // return array
  }

  /**
   * Counterpart of getForeignKeys for the keys a table imports. Each branch selects constraints
   * whose referencing (child) table is the given table, rather than its parent, then fills the
   * column lists the same way. The fallback is DatabaseMetaData.getImportedKeys, with the same
   * grouping by FK_NAME.
   */
  public fkdata[] getImpForeignKeys(final String catalog, String Schema, final String Table, final String column) {

    ResultSet keydata = null;
    String fkey = "";
    String pkey = "";
    String pcol = "";
    String fcol = "";
    String table = "";
    String pktable = "";
    String oldfkey = "";
    String pkschema = "";
    String fkschema = "";

    fkdata data = null;
    final Vector keys = new Vector();
    String sql = "";
    Vector pcols = null;
    Vector fcols = null;

    String status = "";

    // Strip square brackets for SQL Server

    Schema = randfunctions.replace(Schema, "[", "");
    Schema = randfunctions.replace(Schema, "]", "");

    if (this.DBMS.equalsIgnoreCase("informix")) {
      Schema = "%";
    }
    boolean processed = false;
    // Same query as the exported version except that it filters on object_name(sr.tableid), the
    // referencing table.
    if (this.DBMS.compareToIgnoreCase("Sybase Adaptive Server") == 0) {
      sql = "select  object_name(sr.tableid) ,object_name(sr.constrid) ,object_name(sr.reftabid) " + " from sysreferences sr, syscolumns sc1, syscolumns sc2 "
          + "where sr.tableid=sc1.id and sr.fokey1=sc1.colid  and sr.reftabid=sc2.id and sr.refkey1=sc2.colid " + "and keycnt=1 and object_name(sr.tableid) = ?";

      this.execQuery(sql, Table);

      if (this.results != null) {
        try {
          while (this.results.next()) {

            pkey = this.results.getString(2);
            pktable = this.results.getString(3);
            pkschema = Schema;
            fkey = this.results.getString(2);
            table = this.results.getString(1);
            fkschema = Schema;
            data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema.trim(), fkschema.trim());
            keys.add(data);
            processed = true;
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          System.out.println(ex2.getMessage());
          this.closeQuery();
        }

        for (int x = 0; x < keys.size(); x++) {

          pcols = new Vector(); // Primary key columns
          fcols = new Vector(); // Foreign key columns
          data = (fkdata)keys.elementAt(x);

          pkey = data.pkeyname;

          sql = "select sc1.name ,\t sc2.name " + "from sysreferences sr, syscolumns sc1, syscolumns sc2  " + "where sr.tableid=sc1.id and sr.fokey1=sc1.colid  "
              + "and sr.reftabid=sc2.id and sr.refkey1=sc2.colid and keycnt=1 " + "and object_name(sr.constrid) = ?";

          this.execQuery(sql, pkey);

          try {
            while (this.results.next()) {
              fcol = this.results.getString(1);
              pcol = this.results.getString(2);
              pcols.addElement(pcol);
              fcols.addElement(fcol);
            }
            this.closeQuery();
          } catch (final SQLException ex2) {
            this.closeQuery();
          }
          data.pkcols = pcols;
          data.fkcols = fcols;
          keys.setElementAt(data, x);
        }
      }
    }

    // Code for DB2/400

    if (this.DBMS.compareToIgnoreCase("db2400") == 0) {

      // Filters on FKTABLE_SCHEM and FKTABLE_NAME, the child side, where the exported version uses
      // the parent columns.
      sql = new StringBuilder().append("SELECT DISTINCT REF.FK_NAME AS parent_key_name, REF.PKTABLE_NAME AS parent_table, REF.PKTABLE_SCHEM AS parent_schema, REF.FK_NAME AS child_constraint_name,")
          .append(" REF.FKTABLE_NAME AS child_table, REF.FKTABLE_SCHEM AS child_schema")
          .append(" FROM  SYSIBM.SQLFOREIGNKEYS REF")
          .append(" WHERE  (REF.FKTABLE_SCHEM =upper(CAST(? AS VARCHAR(128))) ")
          .append("AND REF.FKTABLE_NAME = upper(CAST(? AS VARCHAR(128))))")
          .toString();

      this.execQuery(sql, Schema, Table);
      if (this.results != null) {
        try {
          while (this.results.next()) {
            pkey = this.results.getString(1);
            pktable = this.results.getString(2);
            pkschema = this.results.getString(3);
            fkey = this.results.getString(4);
            table = this.results.getString(5);
            fkschema = this.results.getString(6);
            data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema.trim(), fkschema.trim());
            keys.add(data);
            processed = true;
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          this.closeQuery();
        }

        for (int x = 0; x < keys.size(); x++) {

          pcols = new Vector();
          fcols = new Vector();
          data = (fkdata)keys.elementAt(x);

          pkey = data.pkeyname;
          pkschema = data.pktable_schema;
          pktable = data.pktable;

          sql = "SELECT PKCOLUMN_NAME, FKCOLUMN_NAME FROM SYSIBM.SQLFOREIGNKEYS WHERE FK_NAME=?" + " AND PKTABLE_NAME = ?" + " and PKTABLE_SCHEM = ?";

          this.execQuery(sql, pkey, pktable, pkschema);

          try {
            while (this.results.next()) {
              pcol = this.results.getString(1);
              fcol = this.results.getString(2);

              pcols.addElement(pcol);
              fcols.addElement(fcol);
            }
            this.closeQuery();
          } catch (final SQLException ex2) {
            this.closeQuery();
          }

          data.pkcols = pcols;
          data.fkcols = fcols;
          keys.setElementAt(data, x);
        }
      }
    }

    // Filters SYSCAT.REFERENCES on tabschema and tabname, the child side. A failure here clears
    // processed so the SYSIBM query below can run.
    if (this.DBMS.compareToIgnoreCase("db2") == 0) {
      sql = "SELECT REF.refkeyname AS parent_key_name, REF.reftabname AS parent_table,  REF.reftabschema AS parent_schema," + " REF.constname AS child_constraint_name,"
          + " REF.tabname AS child_table, REF.tabschema AS child_schema FROM  SYSCAT.REFERENCES REF"
          + " WHERE  (REF.tabschema =upper(CAST(? AS VARCHAR(128)))" + "     AND REF.tabname=upper(CAST(? AS VARCHAR(128))))";

      this.execQuery(sql, Schema, Table);
      if (this.results != null) {
        try {
          while (this.results.next()) {
            pkey = this.results.getString(1);
            pktable = this.results.getString(2);
            pkschema = this.results.getString(3);
            fkey = this.results.getString(4);
            table = this.results.getString(5);
            fkschema = this.results.getString(6);
            data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema.trim(), fkschema.trim());
            keys.add(data);
            processed = true;
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          processed = false;
          this.closeQuery();
        }

        for (int x = 0; x < keys.size(); x++) {
          pcols = new Vector();
          fcols = new Vector();
          data = (fkdata)keys.elementAt(x);

          pkey = data.pkeyname;
          fkey = data.keyname;

          sql = "SELECT colname, colseq FROM SYSCAT.KEYCOLUSE WHERE constname=?" + " AND tabname = ?" + " and tabschema = ?";
          this.execQuery(sql, pkey, data.pktable, data.pktable_schema);

          try {
            while (this.results.next()) {
              pcol = this.results.getString(1);
              pcols.addElement(pcol);
            }
            this.closeQuery();
          } catch (final SQLException ex2) {
            this.closeQuery();
          }
          data.pkcols = pcols;

          // get foreign key columns

          sql = "SELECT colname, colseq FROM SYSCAT.KEYCOLUSE WHERE constname=?" + " AND tabname = ?" + " and tabschema = ?";
          this.execQuery(sql, fkey, data.table, data.fktable_schema);
          try {
            while (this.results.next()) {
              fcol = this.results.getString(1);
              fcols.addElement(fcol);
            }
            this.closeQuery();
          } catch (final SQLException ex2) {
            this.closeQuery();
          }
          data.fkcols = fcols;
          keys.setElementAt(data, x);
        }
      }
    }

    // SYSIBM fallback for "db2", filtered on B.TBNAME and B.CREATOR, the child table, instead of
    // the referenced table.
    if (!processed && this.DBMS.compareToIgnoreCase("db2") == 0) // sysibm
    {
      sql = "SELECT DISTINCT B.REFTBNAME , B.REFTBCREATOR, B.TBNAME, B.CREATOR, B.RELNAME, A.RELNAME, B.ENFORCED " + "FROM SYSIBM.SYSFOREIGNKEYS A, SYSIBM.SYSRELS B" + " WHERE "
          + "A.RELNAME = B.RELNAME AND B.TBNAME = ? " + "AND B.CREATOR = ?" + " AND B.CREATOR = A.CREATOR ";

      this.execQuery(sql, Table, Schema);
      try {
        while (this.results.next()) {
          table = this.results.getString(3);
          pktable = this.results.getString(1);
          pkschema = this.results.getString(2);
          fkschema = this.results.getString(4);
          fkey = this.results.getString(5);
          pkey = this.results.getString(6);
          status = this.results.getString(7);

          data = new fkdata(fkey.trim(), pkey.trim(), null, null, table.trim(), pktable.trim(), pkschema.trim(), fkschema.trim());
          keys.add(data);
          processed = true;
        }
        this.closeQuery();
      } catch (final SQLException ex2) {
        this.closeQuery();
        processed = false;
      }

      for (int x = 0; x < keys.size(); x++) {

        pcols = new Vector(); // Primary key columns
        fcols = new Vector(); // Foreign key columns
        data = (fkdata)keys.elementAt(x);

        sql = new StringBuilder().append("SELECT K.COLNAME FROM SYSIBM.SYSINDEXES X , SYSIBM.SYSKEYS K ")
            .append(" WHERE X.TBCREATOR = ?")
            .append(" AND X.UNIQUERULE = 'P'")
            .append(" AND X.TBNAME = ?")
            .append(" AND K.IXCREATOR = X.CREATOR")
            .append(" AND K.IXNAME = X.NAME ORDER BY K.COLSEQ")
            .toString();
        this.execQuery(sql, data.pktable_schema, data.pktable);
        try {
          while (this.results.next()) {
            pcol = this.results.getString(1);
            pcols.addElement(pcol.trim());
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          this.closeQuery();
        }

        data.pkcols = pcols;

        sql = "SELECT DISTINCT COLNAME, COLSEQ FROM " + " SYSIBM.SYSFOREIGNKEYS A, SYSIBM.SYSRELS B " + " WHERE A.RELNAME = B.RELNAME AND B.TBNAME = ? " + "AND B.CREATOR = ?"
            + " AND B.CREATOR = A.CREATOR ORDER BY COLSEQ";

        this.execQuery(sql, data.table, data.fktable_schema);
        try {
          while (this.results.next()) {
            fcol = this.results.getString(1);
            fcols.addElement(fcol.trim());
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          this.closeQuery();
        }
        data.fkcols = fcols;
        keys.setElementAt(data, x);
      } // for x
    }

    // For "oracle", r is the referential ('R') constraint on the given table, and k is the enabled
    // constraint it references through r_constraint_name and r_owner.
    if (this.DBMS.compareToIgnoreCase("oracle") == 0) {
      sql = "SELECT\tk.constraint_name,       k.table_name,      k.owner,       r.constraint_name,       r.table_name,       r.owner,       r.status FROM\t\tall_constraints r,           all_constraints k WHERE\t\tr.table_name = ?"
          + " AND" + "\t\tr.owner = ?" + " AND"
          + "\t\tr.constraint_type = 'R'" + " AND" + "\t\tk.constraint_name = r.r_constraint_name" + " AND" + "\t\tk.owner = r.r_owner" + "  AND k.STATUS = 'ENABLED'";

      this.execQuery(sql, Table, Schema);
      try {
        while (this.results.next()) {
          fkey = this.results.getString(4);
          pkey = this.results.getString(1);
          table = this.results.getString(5);
          pkschema = this.results.getString(3);
          status = this.results.getString(7);
          fkschema = this.results.getString(6);
          pktable = this.results.getString(2);

          data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema, fkschema);
          keys.add(data);
          processed = true;
        }
        this.closeQuery();
      } catch (final SQLException ex2) {
        this.closeQuery();
      }

      for (int x = 0; x < keys.size(); x++) {
        pcols = new Vector();
        fcols = new Vector();
        data = (fkdata)keys.elementAt(x);

        // Get constraint foreign and primary names
        pkey = data.pkeyname;
        fkey = data.keyname;

        // Primary Constraint columns
        sql = "SELECT column_name, position FROM all_cons_columns " + " where constraint_name = ?" + " and owner = ?"
            + "  ORDER BY position";
        this.execQuery(sql, pkey, data.pktable_schema);

        try {
          while (this.results.next()) {
            pcol = this.results.getString(1);
            pcols.addElement(pcol);
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          this.closeQuery();
        }
        data.pkcols = pcols;

        // Foreign Constraint Columns
        sql = "SELECT column_name, position FROM all_cons_columns " + " where constraint_name = ?" + " and owner = ?" + " ORDER BY position";
        this.execQuery(sql, fkey, data.fktable_schema);
        try {
          while (this.results.next()) {
            fcol = this.results.getString(1);
            fcols.addElement(fcol);
          }
          this.closeQuery();
        } catch (final SQLException ex2) {
          this.closeQuery();
        }
        data.fkcols = fcols;
        keys.setElementAt(data, x);
      }
    }

    // Same FK_NAME grouping as in getForeignKeys. Here a SQLException is swallowed, and the
    // entries collected so far are returned.
    if (!processed) {

      // Get the foreign keys and their column names
      try {
        // Retrieve foreign keys

        keydata = this.dbmd.getImportedKeys(catalog, Schema, Table);
        while (keydata.next()) {

          pcols = new Vector(); // Primary key columns
          fcols = new Vector(); // Foreign key columns

          pkschema = keydata.getString(2);
          if (pkschema == null) {
            pkschema = Schema;
          }
          fkschema = keydata.getString(6);
          if (fkschema == null) {
            fkschema = Schema;
          }

          fkey = keydata.getString(12);
          pkey = keydata.getString(13);

          pcol = keydata.getString(4);
          fcol = keydata.getString(8);
          pcols.add(pcol);
          fcols.add(fcol);
          table = keydata.getString(7);
          pktable = keydata.getString(3);

          if (fkey != null) {
            if (oldfkey.compareTo(fkey) != 0) {
              data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema, fkschema);
              keys.add(data);
            } else {
              data.pkcols.add(pcol); // add col to existing group
              data.fkcols.add(fcol);
              keys.setElementAt(data, keys.size() - 1);
            }
          }
          oldfkey = fkey;
        }
        keydata.close();
      } catch (final java.sql.SQLException e) {
      }
    }

    final fkdata[] datas = new fkdata[keys.size()]; // copy to an array
    keys.copyInto(datas);
    return datas; // return array
  }

}
