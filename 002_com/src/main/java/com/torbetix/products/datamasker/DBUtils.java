/*
 * Holds one JDBC connection and answers schema questions about it: tables, columns with types and
 * sizes, primary keys, unique indexes and foreign keys. It also runs updates and DDL, such as
 * adding or dropping the de_ident_ind column. A logon has to run first: PerformLogon, reached
 * through the constructors that take connection details or through the Logon overloads, opens the
 * connection in a driver-specific branch and then sets dbmd and colTypes. Most lookups branch on
 * the DBMS field to send vendor catalog queries as SQL text, and several fall back to
 * java.sql.DatabaseMetaData when no branch applies or a branch finds nothing. ExecImmediate and
 * CloseQuery share the stmt and results fields, so the foreign-key methods run their queries one
 * after another. Errors go to Datamasker.processOutputs and processErrors instead of being thrown,
 * and callers see failure as an empty result, null, false or a negative number.
 */
package com.torbetix.products.datamasker;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * DBUtils provides helper functions for JDBC access to an RDBMS.<br>
 * Each instance of this class has its own connection to a DBMS, and the<br>
 * connection info is stored in objects of this class.<br>
 */
class DBUtils {
    /**
     * Connection URL passed to DriverManager. PerformLogon appends integratedSecurity settings to
     * this field in two of its driver branches, so after logon it can differ from the value given
     * to the constructor or Logon.
     */
    public String URL;
    public String User;
    public String Password;
    /**
     * Fully qualified driver class name. PerformLogon loads it with Class.forName and compares it
     * case-insensitively against fixed names to choose how to connect.
     */
    public String JDBCDriver;
    public boolean ShowWarnings;
    public String Warningmessage = null;
    /**
     * Main connection, set by the logon methods and used by every query and update in the class.
     * HandleConException sets it back to null when connecting throws an SQLException.
     */
    public Connection connection;
    /**
     * Second connection, opened only in the com.microsoft.sqlserver.jdbc.SQLServerDriver branch,
     * with sendStringParametersAsUnicode=false appended to its URL. It stays null for every other
     * driver name.
     */
    public Connection connectionNoUnicode = null;
    /**
     * Metadata of the main connection. Only PerformLogon sets it. The JDBC paths of the metadata
     * methods (getPrimaryKeys, getIndexInfo, getColumns, getTables, getSchemas, getCatalogs and
     * the key lookups) read it, so they depend on an earlier PerformLogon.
     */
    public DatabaseMetaData dbmd;
    /**
     * Metadata of the last result set opened by ExecImmediate, which uses it only to count the
     * result's columns.
     */
    public ResultSetMetaData rsmd;
    /**
     * Error flag that both exception handlers set to true. Nothing in this class sets it back to
     * false, so it records whether any error has happened since the object was created.
     */
    public boolean rc = false;
    /**
     * DBMS name that selects the vendor-specific catalog queries. It is compared
     * case-insensitively with values such as "oracle", "teradata", "db2", "db2400", "sqlserver"
     * and "sybase". In this class only the Logon overloads with a dbms argument assign it. Most
     * metadata methods call methods on it, so it has to be non-null before they run.
     */
    public String DBMS;
    public String defaultschema = "";
    /**
     * Database name. getschematables lower-cases it and compares it with the lower-cased db_name()
     * in its "sybase" table listing.
     */
    public String database = "";
    public String Profile;
    public String TCDIR;
    public static String uniqueName = "";
    /**
     * Maps java.sql.Types codes to their constant names. It is filled at the end of a successful
     * PerformLogon. gettablecols reads it in its JDBC path for "sqlserver" and checks it for null
     * first.
     */
    public Map<Integer, String> colTypes;
    /**
     * Statement shared with the results field below. ExecImmediate overwrites both, the caller
     * reads rows from results, and CloseQuery closes both, so only one such query can be in use at
     * a time.
     */
    public Statement stmt;
    public ResultSet results;

    /**
     * Sets only the bridge driver name and the warning flag and does not connect. URL, User and
     * Password stay null, so the connection details have to come from a Logon overload with
     * arguments or from sLogon before any query.
     */
    DBUtils() {
        JDBCDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
        ShowWarnings = false;
    }

    /**
     * Constructor with parameters
     */
    DBUtils(String url, String user, String pass) {
        // Each argument is trimmed, so none may be null. The instance then connects at once using
        // the default bridge driver name. Logon's boolean result is discarded, so callers can
        // judge success only from the connection field.
        URL = url.trim();
        User = user.trim();
        Password = pass.trim();
        JDBCDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
        ShowWarnings = false;
        Logon();
    }

    /**
     * Same as the three-argument form, but with a caller-chosen driver and a profile. The driver
     * name is stored untrimmed. DBMS is still unset after connecting, so it has to be assigned
     * before any DBMS-dependent lookup.
     */
    DBUtils(String driver, String url, String user, String pass, String profile) {
        URL = url.trim();
        User = user.trim();
        Password = pass.trim();
        Profile = profile.trim();
        JDBCDriver = driver;
        ShowWarnings = false;
        Logon();
    }

    /**
     * Logs an exception raised during DB connection and clears the connections.
     */
    private void HandleConException(SQLException ex, String title) {
        // Flags the error and reports the title and driver message through processOutputs. It then
        // drops both connection references, so a half-failed logon leaves no connection behind.
        rc = true;
        Datamasker.processOutputs(title + ":" + ex.getMessage());
        connection = null;
        connectionNoUnicode = null;
    }

    /**
     * Logs an exception raised while processing SQL.
     */
    private void HandleSQLException(SQLException ex, String title, String sql) {
        // Flags the error and reports it like HandleConException, but leaves the connection in
        // place so later calls can still use it.
        rc = true;
        Datamasker.processOutputs(title + ":" + ex.getMessage());
    }

    /**
     * This method provides a Map to lookup the database types from a JDBC type.
     */
    public Map<Integer, String> getAllJdbcTypeNames() {
        // Builds the code-to-name map by reflection over the public fields of java.sql.Types,
        // which are all static int constants, so field.get(null) returns the boxed code. For
        // example, the VARCHAR field adds an entry from its code to "VARCHAR". A field that cannot
        // be read is printed and skipped.
        Map<Integer, String> result = new HashMap<Integer, String>();

        for (Field field : Types.class.getFields()) {
            try {
                result.put((Integer) field.get(null), field.getName());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * This method is called after the constructor, it performs the logon.
     *
     */
    private boolean PerformLogon() {
        // Set by the branches that handle the connection themselves. While it stays false, the
        // generic block after them connects with URL, User and Password.
        boolean processed = false;
        try {
            // Loading and initialising the driver class registers it with DriverManager. An
            // unknown class name ends in the ClassNotFoundException handler below, which reports
            // the name and returns false.
            Class.forName(JDBCDriver);
            // These tests are separate ifs, not an else chain, so every test runs. Each compares
            // against a different class name, though, so at most one of them can match a given
            // driver.
            if (JDBCDriver.compareToIgnoreCase("org.mariadb.jdbc.Driver") == 0) {
                processed = true;
                try {
                    connection = DriverManager.getConnection(URL, User, Password);
                } catch (java.lang.UnsatisfiedLinkError le) {
                    // A missing native library shows up as UnsatisfiedLinkError. That is an Error,
                    // not an SQLException, so each branch catches it itself. This branch and the
                    // next three return false without reporting anything.
                    return false;
                }
            }
            // postgres
            if (JDBCDriver.compareToIgnoreCase("org.postgresql.Driver") == 0) {
                processed = true;
                try {
                    // Connects from the URL alone, so the User and Password fields play no part
                    // for this driver.
                    connection = DriverManager.getConnection(URL);
                } catch (java.lang.UnsatisfiedLinkError le) {
                    return false;
                }
            }
            if (JDBCDriver.compareToIgnoreCase("gridtools.jdbc.sqlserver.SQLServerDriver") == 0) {
                processed = true;
                try {
                    connection = DriverManager.getConnection(URL);
                } catch (java.lang.UnsatisfiedLinkError le) {
                    return false;
                }
            }
            if (JDBCDriver.compareToIgnoreCase("com.attunity.jdbc.NvDriver") == 0) {
                processed = true;
                try {
                    connection = DriverManager.getConnection(URL);
                } catch (java.lang.UnsatisfiedLinkError le) {
                    return false;
                }
            }

            // AnyDataBase SQLSERVER using open source jTDS
            if (JDBCDriver.compareToIgnoreCase("net.sourceforge.jtds.jdbc.Driver") == 0) {
                processed = true;
                // Update URL when Windows Authentication is being used
                if (User.length() > 0) {
                    // Connect with SQL Authentication
                    try {
                        // A non-empty User means SQL authentication with separate user and
                        // password arguments. An empty User takes the integrated-login path below.
                        connection = DriverManager.getConnection(URL, User, Password);

                    } catch (java.lang.UnsatisfiedLinkError le) {
                        return false;
                    }

                } else {
                    // Connect with Windows Authentication
                    URL += ";integratedSecurity=true;";
                    // The URL field itself now ends in ";integratedSecurity=true;" and the
                    // connection uses the URL alone. The change stays in URL, so the connected
                    // message printed later shows the extended URL.
                    try {
                        connection = DriverManager.getConnection(URL);

                    } catch (java.lang.UnsatisfiedLinkError le) {
                        return false;
                    }
                }
            }

            // AnyDataBase SQLSERVER using microsoft jdbc driver
            if (JDBCDriver.compareToIgnoreCase("com.microsoft.sqlserver.jdbc.SQLServerDriver") == 0) {
                if (User.length() > 0) {
                    URL += ";integratedSecurity=false;";
                    try {
                        connection = DriverManager.getConnection(URL, User, Password);

                        String tempURL = URL + "sendStringParametersAsUnicode=false;";
                        connectionNoUnicode = DriverManager.getConnection(tempURL, User, Password);

                    } catch (java.lang.UnsatisfiedLinkError le) {
                        return false;
                    }
                } else {
                    URL += ";integratedSecurity=true;";
                    try {
                        connection = DriverManager.getConnection(URL);
                        String tempURL = URL + "sendStringParametersAsUnicode=false;";
                        connectionNoUnicode = DriverManager.getConnection(tempURL);

                    } catch (java.lang.UnsatisfiedLinkError le) {
                        return false;
                    }
                }
                // When Datamasker.diags is above 1, DriverManager logging goes to
                // SQLSERVERJDBC.LOG in the working directory. The PrintWriter constructor creates
                // or truncates that file. If the file cannot be opened, the FileNotFoundException
                // reaches the generic Exception handler and logon returns false.
                if (Datamasker.diags > 1) {
                    DriverManager.setLogWriter(new PrintWriter("SQLSERVERJDBC.LOG"));
                }
            }

            // Sybase SQL Anywhere
            if (JDBCDriver.compareToIgnoreCase("sybase.jdbc4.sqlanywhere.IDriver") == 0) {
                processed = true;
                try {
                    connection = DriverManager.getConnection(URL);
                } catch (java.lang.UnsatisfiedLinkError le) {
                    // From this branch on, a link error is also reported through both
                    // processOutputs and processErrors before false is returned.
                    Datamasker.processOutputs(le.getMessage());
                    Datamasker.processErrors(le.getMessage());
                    return false;
                }
            }

            // Netezza
            if (JDBCDriver.compareToIgnoreCase("org.netezza.Driver") == 0) {
                processed = true;
                try {
                    connection = DriverManager.getConnection(URL, User, Password);
                } catch (java.lang.UnsatisfiedLinkError le) {
                    Datamasker.processOutputs(le.getMessage());
                    Datamasker.processErrors(le.getMessage());
                    return false;
                }
            }

            // CA IDMS
            if (JDBCDriver.compareToIgnoreCase("ca.idms.jdbc.IdmsJdbcDriver") == 0) {
                processed = true;
                try {
                    connection = DriverManager.getConnection(URL, User, Password);
                } catch (java.lang.UnsatisfiedLinkError le) {
                    Datamasker.processOutputs(le.getMessage());
                    Datamasker.processErrors(le.getMessage());
                    return false;
                }
            }

            // iAnywhere JDBC-ODBC bridge
            if (JDBCDriver.compareToIgnoreCase("ianywhere.ml.jdbcodbc.jdbc3.IDriver") == 0) {
                processed = true;
                try {
                    connection = DriverManager.getConnection(URL, User, Password);
                } catch (java.lang.UnsatisfiedLinkError le) {
                    Datamasker.processOutputs(le.getMessage());
                    Datamasker.processErrors(le.getMessage());
                    return false;
                }
            }

            // Sybase SQL Anywhere
            if (JDBCDriver.compareToIgnoreCase("sybase.jdbc.sqlanywhere.IDriver") == 0) {
                processed = true;
                try {
                    connection = DriverManager.getConnection(URL, User, Password);
                } catch (java.lang.UnsatisfiedLinkError le) {
                    Datamasker.processOutputs(le.getMessage());
                    Datamasker.processErrors(le.getMessage());
                    return false;
                }
            }

            // Sybase jConnect
            if (JDBCDriver.compareToIgnoreCase("com.sybase.jdbc4.jdbc.SybDriver") == 0) {
                processed = true;
                try {
                    connection = DriverManager.getConnection(URL, User, Password);
                } catch (java.lang.UnsatisfiedLinkError le) {
                    Datamasker.processOutputs(le.getMessage());
                    Datamasker.processErrors(le.getMessage());
                    return false;
                }
            }

            if (!processed) {
                try {

                    // For the TCJdbcDriver class name with a null or empty password, an empty
                    // string is passed as the password. Every other unrecognised driver has its
                    // name and URL echoed before connecting with the stored password.
                    if ((JDBCDriver.compareToIgnoreCase("com.Connx.jdbc.TCJdbc.TCJdbcDriver") == 0)
                            && ((Password == null) || (Password.length() <= 0))) {
                        connection = DriverManager.getConnection(URL, User, "");
                    } else {
                        Datamasker.processOutputs("connecting with driver:" + JDBCDriver);
                        Datamasker.processOutputs("Using URL:" + URL);
                        connection = DriverManager.getConnection(URL, User, Password);
                    }
                } catch (java.lang.UnsatisfiedLinkError le) {
                    Datamasker.processOutputs(le.getMessage());
                    Datamasker.processErrors(le.getMessage());
                    return false;
                }
            }

        } catch (java.lang.ClassNotFoundException e) {

            // Only the driver name is reported. The connection field keeps whatever value it had
            // before this call.
            Datamasker.processOutputs("Driver not found:" + JDBCDriver);
            return false;
        } catch (SQLException excp) {
            // Refused logins, and URLs that no registered driver accepts, arrive here as
            // SQLException. HandleConException flags rc and clears both connections.
            HandleConException(excp, "Connection Error");
            return false;
        } catch (Exception excp) {
            Datamasker.processOutputs(excp.getMessage());
            return false;
        } catch (java.lang.LinkageError l) {
            Datamasker.processOutputs("linkage warning");
            Datamasker.processOutputs(l.getMessage());
            System.out.print(l.getStackTrace());
            return false;
        }
        try {
            // dbmd is fetched only once a connection exists. User has to be non-null here, because
            // its length decides whether the connected message includes the user name.
            dbmd = connection.getMetaData();
            if (User.length() > 0)
                Datamasker.processOutputs(Datamasker.formatMessage("m0202-a-Connected", URL + " username:" + User));
            else
                Datamasker.processOutputs(Datamasker.formatMessage("m0202-a-Connected", URL));
        } catch (SQLException e) {
            return false;
        }
        // A driver that returns null metadata counts as a failed logon. This also stops colTypes
        // from being built.
        if (dbmd == null) {
            Datamasker.processOutputs("Database Metadata is null");
            return false;
        }
        // Built last, so colTypes exists only after a logon that got through every earlier step.
        colTypes = getAllJdbcTypeNames();
        return true;
    }

    /**
     * Silent Logon connect to database
     */
    private boolean silentLogon() {
        // Connects with the plain user/password call for any driver and reports nothing. It does
        // not refresh dbmd or colTypes, so the JDBC metadata paths keep using whatever an earlier
        // PerformLogon left there.
        try {
            Class.forName(JDBCDriver);
            try {
                connection = DriverManager.getConnection(URL, User, Password);
            } catch (java.lang.UnsatisfiedLinkError le) {
                return false;
            }
        } catch (SQLException excp) {
            return false;
        } catch (Exception excp) {
            return false;
        }
        return true;
    }

    /**
     * If connection info stored during construction, use it to call PerformLogon()
     */
    public boolean Logon() {
        // Uses the fields as they are already set, which is why the constructors that take
        // connection details store them first and then call this.
        boolean success = false;
        success = PerformLogon();
        return success;
    }

    /**
     * Overloaded Logon method if connect info not provided during construction.
     */
    public boolean Logon(String Driver, String url, String user, String pass, String dbms, String profile) {
        // Unlike the constructors, these overloads store the values untrimmed. They also set DBMS,
        // which the vendor-specific lookups need.
        URL = url;
        User = user;
        Password = pass;
        JDBCDriver = Driver;
        Profile = profile;
        DBMS = dbms;
        boolean success = false;
        success = PerformLogon();
        return success;
    }

    public boolean Logon(String Driver, String url, String user, String pass, String dbms, String profile,
            String tcdir) {
        // Same as the six-argument overload, plus TCDIR. Nothing in this class reads TCDIR.
        URL = url;
        User = user;
        Password = pass;
        JDBCDriver = Driver;
        Profile = profile;
        DBMS = dbms;
        TCDIR = tcdir;
        boolean success = false;
        success = PerformLogon();
        return success;
    }

    /**
     * Overloaded Logon method if connect info not provided during construction.
     */
    public boolean sLogon(String Driver, String url, String user, String pass) {
        // Stores the connection details and connects through silentLogon. DBMS and Profile keep
        // their previous values.
        URL = url;
        User = user;
        Password = pass;
        JDBCDriver = Driver;
        boolean success = false;
        success = silentLogon();
        return success;
    }

    /**
     * method to disconnect from the database.
     */
    public void Logoff() {
        // Closes the main connection. If connection is null, the NullPointerException is caught by
        // the Exception handler and printed, so calling this after a failed logon does not throw.
        Datamasker.processOutputs("\nLogging Off\n");
        try {
            connection.close();
        } catch (SQLException excp) {
            HandleSQLException(excp, "Logoff", "");
        } catch (Exception excp) {
            excp.printStackTrace();
        }
    }

    /**
     * Executes a query and reports any errors to the output
     */
    public boolean testQuery(String sql) {
        // Runs sql as a query only to check that the database accepts it. No rows are read, and
        // the statement is closed right after execution. Any SQLException is reported with its
        // message and SQL state, and false is returned.
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
        } catch (SQLException excp) {
            Datamasker.processOutputs("Error returned from Database:" + excp.getMessage());
            Datamasker.processOutputs("SQL State:" + excp.getSQLState());
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        try {
            stmt.executeQuery(sql);
            stmt.close();
            return true;
        } catch (SQLException excp) {
            Datamasker.processOutputs("Error returned from Database:" + excp.getMessage());
            Datamasker.processOutputs("SQL State:" + excp.getSQLState());
            try {
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Returns an array of primary keys columns for the passed table name.
     */
    public primdata[] getprimarys(String catalog, String schema, String table) {
        // Collects primdata entries (key name, position, column) and returns them sorted by
        // position. The result is an empty array when the table has no primary key and null only
        // when the metadata call throws. A failed "teradata" query is reported and returns
        // whatever was read before the failure.
        ResultSet meta3 = null;
        String pkname = null;
        int colcount = 0;
        Vector prims = new Vector();
        String sql = "";
        String colname = "";
        if (DBMS.compareToIgnoreCase("teradata") == 0) {
            // Reads the table's primary index rows (Indextype 'P') with their positions. This
            // query selects no index name, so every entry gets table + "_pk" as its name, for
            // example "ORDERS_pk".
            sql = "select Columnname, Columnposition  from DBC.Indices where Databasename = '" + schema
                    + "' and Tablename = '" + table + "' and Indextype = 'P' order by Columnposition";
            try {

                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);
                while (results.next()) {
                    colname = results.getString(1);
                    short pkpos = results.getShort(2);
                    primdata data = new primdata(table + "_pk", pkpos, colname);
                    prims.addElement(data);
                }
                results.close();
                stmt.close();

            } catch (SQLException ex1) {
                Datamasker.processOutputs(ex1.getMessage());
                Datamasker.processErrors(ex1.getMessage());
            }
        } else {
            try {
                // getPrimaryKeys rows carry COLUMN_NAME in column 4, KEY_SEQ in 5 and PK_NAME in
                // 6. PK_NAME is read only when the row has more than five columns, otherwise
                // pkname stays null. Rows with a null column name are skipped.
                meta3 = dbmd.getPrimaryKeys(catalog, schema, table);
                while (meta3.next()) {
                    ResultSetMetaData metadata = meta3.getMetaData();
                    colcount = metadata.getColumnCount();
                    if (colcount > 5) {
                        pkname = meta3.getString("PK_NAME");
                    }
                    short pkpos = meta3.getShort(5);
                    String pkcol = meta3.getString(4);
                    if (pkcol != null) {
                        primdata data = new primdata(pkname, pkpos, pkcol);
                        prims.addElement(data);
                    }
                }
                meta3.close();
            } catch (SQLException ex) {
                return null;
            }
        }
        primdata data1 = null;
        primdata data2 = null;
        primdata temp = null;
        if (prims != null) {
            // sort based on primary key col position
            if (prims.size() > 1) {
                // Bubble sort on pos. Each pass moves the largest remaining position to the end,
                // and equal positions keep their order. For example, positions 3,1,2 become 1,2,3
                // in the first pass, and the second pass finds nothing to swap.
                int n = prims.size();
                for (int pass = 1; pass < n; pass++) {
                    for (int i = 0; i < (n - pass); i++) {
                        data1 = (primdata) prims.get(i);
                        data2 = (primdata) prims.get(i + 1);
                        if (data2.pos < data1.pos) {
                            temp = data1;
                            prims.set(i, data2);
                            prims.set(i + 1, temp);
                        }

                    }
                }
            }
            // copyInto fills a new array sized exactly to the vector, so a table without a primary
            // key gives a zero-length array.
            primdata[] data = new primdata[prims.size()];
            prims.copyInto(data);
            return data;
        } else {
            return null;
        }
    }

    /**
     * Returns a list of primary key columns for the passed table name, ordered by key sequence.
     */
    ArrayList<String> getprimkeys(String catalog, String schema, String table) {
        // Returns column names in KEY_SEQ order by sorting strings that carry a two-digit sequence
        // prefix. A repeated position and column pair is added once. The result is null, with a
        // report, when the metadata call throws.
        ResultSet meta3 = null;
        String pkcol = null;
        int seq = 0;
        ArrayList<String> prims = new ArrayList<String>();
        try {
            meta3 = dbmd.getPrimaryKeys(catalog, schema, table);
            while (meta3.next()) {
                pkcol = meta3.getString(4);
                seq = meta3.getShort(5);
                Integer SEQ = new Integer(seq);
                String seqString = SEQ.toString();
                // Pads single-digit sequences with a leading zero so that string order matches
                // numeric order. Sequence 2 of column ID becomes "02ID" and sorts before "10CODE".
                // The ordering and the later two-character strip are exact only for sequences
                // below 100.
                if (seqString.length() < 2)
                    seqString = "0" + seqString;
                if (pkcol != null) {
                    boolean add = true;
                    // Linear search for the same prefixed string, so repeated rows for one
                    // position and column add it only once.
                    for (int x = 0; x < prims.size(); x++) {
                        if (prims.get(x).toString().compareTo(seqString + pkcol) == 0) {
                            add = false;
                            break;
                        }
                    }
                    if (add)
                        prims.add(seqString + pkcol);
                }

            }
            meta3.close();
        } catch (SQLException ex) {
            HandleSQLException(ex, "Return Primary Keys", "");
            return null;
        }
        // sort on the two digit sequence prefix, then strip it
        Collections.sort(prims);
        // After sorting, the two prefix characters are cut off. For example, ["02ID", "01REGION"]
        // sorts to ["01REGION", "02ID"] and becomes ["REGION", "ID"].
        for (int x = 0; x < prims.size(); x++) {
            pkcol = prims.get(x).toString();
            pkcol = pkcol.substring(2, pkcol.length());
            prims.set(x, pkcol);
        }
        return prims;
    }

    /**
     * returns unique index columns for the passed table name.
     */
    ArrayList<String> getuniqueindex(String catalog, String schema, String table, boolean unique, boolean approx) {
        // Returns the columns of a single unique index: rows are read in order, and reading stops
        // at the first row whose index name differs from the previous one. There are three paths:
        // a DBC.Indices query for "teradata", an ALL_indexes query for "oracle" and "oraclerac",
        // and DatabaseMetaData.getIndexInfo for everything else.
        ResultSet meta2 = null;
        ArrayList<String> inds = new ArrayList<String>();

        String indname = "";
        String oldindname = "";
        boolean isunique = false;
        short oldpos = 0;
        short pos = 0;
        String colname = null;
        if ((DBMS.compareToIgnoreCase("oracle") != 0) && (DBMS.compareToIgnoreCase("oraclerac") != 0)) {

            if (DBMS.compareToIgnoreCase("teradata") == 0) {
                // Selects the table's unique rows with Indextype 'S', 'U' or 'P' and uniqueflag
                // 'Y'. The query has no ORDER BY, so which index comes first is up to the
                // database. Column names are trimmed.
                String sql = "select Columnname, indexname  from DBC.Indices where Databasename = '" + schema
                        + "' and Tablename = '" + table
                        + "' and Indextype in ('S', 'U', 'P') and uniqueflag = 'Y'";
                try {
                    Statement stmt = connection.createStatement();
                    ResultSet results = stmt.executeQuery(sql);
                    while (results.next()) {
                        colname = results.getString(1);
                        indname = results.getString(2);
                        // The first row only records its index name. From the second row on, a
                        // change of name ends the list, so rows (A, IX1), (B, IX1), (C, IX2) give
                        // [A, B].
                        if (oldindname.length() > 0) {
                            if (oldindname.compareToIgnoreCase(indname) != 0)
                                break;
                        }
                        colname = colname.trim();
                        inds.add(colname);
                        oldindname = indname;
                    }
                    stmt.close();
                    results.close();
                    return inds;
                } catch (SQLException ex1) {
                    Datamasker.processOutputs(ex1.getMessage());
                    Datamasker.processErrors(ex1.getMessage());
                }
                return inds;
            } else {
                try {
                    // getIndexInfo rows carry NON_UNIQUE in column 4, INDEX_NAME in 6,
                    // ORDINAL_POSITION in 8 and COLUMN_NAME in 9. Rows with a null index name,
                    // which JDBC uses for table statistics, are ignored, and so are non-unique
                    // rows.
                    meta2 = dbmd.getIndexInfo(catalog, schema, table, unique, approx);

                    // The first row is handled before the loop so that oldindname is seeded from
                    // it. When there is no first row, the result set is closed and requested
                    // again, and the loop below reads the new one.
                    if (!meta2.next()) {
                        meta2.close();
                        meta2 = dbmd.getIndexInfo(catalog, schema, table, unique, approx);
                    } else {
                        colname = meta2.getString(9);
                        indname = meta2.getString(6);
                        pos = meta2.getShort(8);
                        // isunique is the negation of NON_UNIQUE, so a row whose driver reports
                        // false there counts as unique.
                        isunique = !meta2.getBoolean(4);
                        if ((indname != null) && (isunique)) {
                            inds.add(colname);
                            oldindname = indname;
                        }
                    }

                    while (meta2.next()) {
                        colname = meta2.getString(9);
                        indname = meta2.getString(6);
                        pos = meta2.getShort(8);
                        isunique = !meta2.getBoolean(4);
                        if ((indname != null) && (isunique)) {
                            // Only named, unique rows take part in the cut-off. A non-unique or
                            // statistics row between two rows of the same index neither ends the
                            // list nor gets added.
                            if (oldindname.length() > 0) {
                                if (oldindname.compareToIgnoreCase(indname) != 0)
                                    break;
                            }
                            inds.add(colname);
                            oldindname = indname;
                        }
                    }
                    meta2.close();
                    return inds;

                } catch (SQLException ex) {
                    HandleSQLException(ex, "get Table Indexes", "");
                    // A metadata failure is reported and null is returned. The query-based
                    // branches instead return whatever list they had built.
                    inds = null;
                }
                return inds;
            }
        } else {
            // Lists the columns of all UNIQUE indexes on the table owned by schema, ordered by
            // index name, so the alphabetically first unique index is the one returned. DISTINCT
            // removes repeated column and index pairs. The order of columns within one index is
            // not set by the query.
            String sql = "SELECT distinct C.COLUMN_NAME, I.INDEX_NAME FROM ALL_indexes I, ALL_IND_COLUMNS C where I.uniqueness = 'UNIQUE' AND I.TABLE_NAME = '"
                    + table + "' AND " + "I.TABLE_OWNER = '" + schema + "' AND "
                    + "C.INDEX_NAME = I.INDEX_NAME AND " + "C.TABLE_OWNER = I.TABLE_OWNER "
                    + "ORDER BY I.INDEX_NAME";
            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);
                while (results.next()) {
                    colname = results.getString(1);
                    indname = results.getString(2);
                    if (oldindname.length() > 0) {
                        if (oldindname.compareToIgnoreCase(indname) != 0)
                            break;
                    }

                    inds.add(colname);
                    oldindname = indname;
                }
                stmt.close();
                results.close();
                return inds;
            } catch (SQLException ex1) {
                Datamasker.processOutputs(ex1.getMessage());
                Datamasker.processErrors(ex1.getMessage());
            }
            return inds;
        }

    }

    /**
     * returns an int containing the number of columns for the passed table.
     */
    public int getNumTableCols(String catalog, String schema, String table) {
        // Counts the names getTableColNames returns with no column filter. That method returns a
        // list rather than null in every case, so a table with no columns found gives 0 through
        // size().
        ArrayList cols = getTableColNames(catalog, schema, table, null);
        if (cols == null) {
            return 0;
        } else {
            return cols.size();
        }
    }

    /**
     * returns a list containing the column names for the passed table.
     */
    public ArrayList<String> getTableColNames(String catalog, String schema, String table, String column) {
        // Every failure here is either swallowed or reported, and the list built so far is
        // returned. A missing table or a failed query therefore gives an empty list, never null.
        ResultSet meta = null;
        ArrayList<String> colnames = new ArrayList<String>();
        String colname = "";
        String sql = "";

        if ((DBMS.compareToIgnoreCase("SYBASE") == 0) || (DBMS.compareToIgnoreCase("SYBASE NATIVE") == 0)) {
            // Joins sysobjects, syscolumns and systypes for the user table (type 'U') with this
            // name, with no owner filter, ordered by column id. Each name is trimmed. SQL errors
            // in this branch are ignored without a report.
            sql = "SELECT sc.name COLUMN_NAME FROM  sysobjects so  INNER JOIN  syscolumns sc ON sc.id = so.id inner join systypes st on st.usertype = sc.usertype  WHERE so.name = '"
                    + table + "' and so.type = 'U' order by sc.colid";
            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);
                while (results.next()) {
                    colname = results.getString(1);
                    colname = colname.trim();
                    colnames.add(colname);
                }
                stmt.close();
                results.close();
            } catch (SQLException e) {
            }
        }

        // Reads dbc.columns ordered by columnid and returns immediately after, so the metadata
        // call below is never made for "teradata".
        if (DBMS.compareToIgnoreCase("teradata") == 0) { // teradata
            sql = "select columnname  from dbc.columns where tablename = '" + table + "' and databasename = '"
                    + schema + "' order by columnid";
            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);
                while (results.next()) {
                    colname = results.getString(1);
                    colname = colname.trim();
                    colnames.add(colname);
                }
                stmt.close();
                results.close();

            } catch (SQLException ex1) {
                Datamasker.processOutputs(ex1.getMessage());
                Datamasker.processErrors(ex1.getMessage());
            }
            return colnames;
        }
        try {
            // Column 4 of a getColumns row is COLUMN_NAME. A null column argument lists every
            // column, and a row with a null name is skipped.
            meta = dbmd.getColumns(catalog, schema, table, column);
            if (meta != null) {
                while (meta.next()) {
                    Object colobject = meta.getObject(4);
                    if (colobject != null) {
                        colnames.add(colobject.toString());
                    }
                }
                meta.close();
            }
        } catch (SQLException e) {
        }
        return colnames;
    }

    /**
     * Returns columns to identify table records. i.e. indexed or primary key columns. If none are found, an empty list
     * is returned.
     */
    public ArrayList getRowIdentifiers(String catalog, String schema, String table, String dbms) {
        // Produces coldata entries holding only a name and a type, with 0 for every numeric field.
        // For "db2400" it reads the constraint and unique-index catalogs. Otherwise it uses the
        // primary key or, when there is none, the first unique index from getuniqueindex. When
        // neither exists the list is empty.
        ArrayList idcols = new ArrayList(); // hold simple list of columns
        ArrayList fullcols = new ArrayList(); // hold coldata elements for full column defs.
        if (dbms.compareToIgnoreCase("db2400") == 0) {

            // A UNION of columns from enabled PRIMARY KEY or UNIQUE constraints and columns of
            // unique indexes (IS_UNIQUE 'U'). A column found by both halves appears once, and the
            // result has no fixed order.
            String sql = "SELECT B.COLUMN_NAME FROM QSYS2.SYSCST A INNER JOIN  QSYS2.SYSCSTCOL B ON  A.TABLE_SCHEMA = B.TABLE_SCHEMA AND A.TABLE_NAME = B.TABLE_NAME AND A.CONSTRAINT_NAME = B.CONSTRAINT_NAME AND A.CONSTRAINT_SCHEMA = B.CONSTRAINT_SCHEMA AND (A.CONSTRAINT_TYPE='PRIMARY KEY' OR A.CONSTRAINT_TYPE='UNIQUE')  AND A.ENABLED='YES'  WHERE   A.TABLE_SCHEMA = '"
                    + schema + "' " + " AND A.TABLE_NAME = '" + table + "'"
                    + "    UNION  SELECT B.COLUMN_NAME "
                    + " FROM   QSYS2.SYSINDEXES A  INNER JOIN  QSYS2.SYSKEYS B  "
                    + " ON  A.INDEX_NAME = B.INDEX_NAME " + " AND A.INDEX_OWNER = B.INDEX_OWNER "
                    + " AND A.INDEX_SCHEMA = B.INDEX_SCHEMA " + " AND A.IS_UNIQUE='U' " + " WHERE A.TABLE_SCHEMA='"
                    + schema + "' " + " AND A.TABLE_NAME = '" + table + "' ";
            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);
                while (results.next()) {
                    String colname = results.getString(1);
                    idcols.add(colname);
                }
                stmt.close();
                results.close();
            } catch (SQLException ex1) {
                Datamasker.processOutputs(ex1.getMessage());
                Datamasker.processErrors(ex1.getMessage());
            }
            if (idcols.size() < 0) {
                Datamasker.processErrors("Error getting unique columns for db2400");
                Datamasker.processOutputs("Error getting unique columns for db2400");
                System.exit(1);
            }
            // Each column's type comes from its own getTableColType call, which means one catalog
            // lookup per column. A column with no match gets an empty type string.
            for (int x = 0; x < idcols.size(); x++) {
                String column = idcols.get(x).toString();
                String coltype = getTableColType(null, schema, table, column);
                coldata col = new coldata(column, coltype, 0, 0, 0, 0);
                fullcols.add(col);
            }
            return fullcols;

        } else {

            // A null result (metadata error) and an empty result both fall back to the
            // unique-index search. That search is called with a null catalog rather than the
            // caller's.
            idcols = getprimkeys(catalog, schema, table); // get primary keys
            if (idcols != null) {
                if (idcols.size() < 1) {
                    idcols = getuniqueindex(null, schema, table, true, true);
                }
            } else {
                idcols = getuniqueindex(null, schema, table, true, true);
            }
            // When no identifier is found at all, the empty fullcols list is returned, so callers
            // test size() rather than null.
            if (idcols != null) {
                if (idcols.size() < 1) {
                    return fullcols;
                }
            } else {
                return fullcols;
            }
            for (int x = 0; x < idcols.size(); x++) {
                String column = idcols.get(x).toString();
                String coltype = getTableColType(null, schema, table, column);
                coldata col = new coldata(column, coltype, 0, 0, 0, 0);
                fullcols.add(col);
            }
            return fullcols;
        }
    }

    /**
     * returns the column type for the passed table and column name.
     */
    String getSQLServerColtype(String catalog, String schema, String table, String column) {
        // Looks up the type twice. The first lookup goes through getTableColType only to stop the
        // whole process with exit code 1 when the type contains " identity" after its first
        // character, as in "int identity". The second reads data_type from
        // INFORMATION_SCHEMA.COLUMNS.
        String coltype = "";
        coltype = getTableColType(null, schema, table, column); // get datatype from standard getcols method
                                                                // (gettablecols)
        if (coltype.toLowerCase().indexOf(" identity") > 0) {
            System.out.println("Updating Identity Columns not supported table:" + table + "  Column:" + column);
            Datamasker.processErrors(
                    "Updating Identity Columns not supported table:" + table + "  Column:" + column);
            System.exit(1);
        }
        // If this query fails or finds no row, the type from getTableColType is returned
        // unchanged.
        String sql = "select data_type from INFORMATION_SCHEMA.COLUMNS where table_name = '" + table + "'"
                + " and column_name = '" + column + "'";
        try {
            Statement stmt = connection.createStatement();
            ResultSet results = stmt.executeQuery(sql);
            if (results.next()) {
                coltype = results.getString(1);
            }
            stmt.close();
            results.close();
        } catch (SQLException ex1) {
            Datamasker.processOutputs(ex1.getMessage());
            Datamasker.processErrors(ex1.getMessage());
        }
        return coltype;
    }

    /**
     * returns the column type for the passed table and column name.
     */
    public String getColumnType(String catalog, String schema, String table, String column) {
        // Takes the type name of the first entry that gettablecols returns for this column filter.
        // The result is an empty string when gettablecols returns null or an empty array.
        String type = "";
        coldata[] data = gettablecols(catalog, schema, table, column);
        if ((data != null) && (data.length > 0)) {
            type = data[0].typename;
        }
        return type;
    }

    /**
     * returns the column type for the passed table and column name.
     */
    String getTableColType(String catalog, String schema, String table, String column) {
        // Scans for a case-insensitive name match. The match is what picks the right entry when a
        // gettablecols branch ignores the column filter and returns the whole table, as the
        // "teradata" branch does. A null array or no match gives "".
        String coltype = "";
        int precision = 0;
        coldata[] cols = gettablecols(catalog, schema, table, column);
        if (cols == null)
            return coltype;
        for (int x = 0; x < cols.length; x++) {
            coldata col = cols[x];
            if (col.colname.compareToIgnoreCase(column) == 0) {
                return col.typename;
            }
        }
        return coltype;
    }

    /**
     * returns the column size for the passed table and column name.
     */
    int getTableColSize(String catalog, String schema, String table, String column) {
        // Same lookup as getTableColType but returns colsize, with 0 when no name matches. The
        // array's length is read without a null check, so gettablecols must return an array here.
        int colsize = 0;
        coldata[] cols = gettablecols(catalog, schema, table, column);
        for (int x = 0; x < cols.length; x++) {
            coldata col = cols[x];
            if (col.colname.compareToIgnoreCase(column) == 0) {
                return col.colsize;
            }
        }
        return colsize;
    }

    /**
     * returns the column scale for the passed table and column name.
     */
    int getTableColPrecision(String catalog, String schema, String table, String column) {
        // Returns the scale field of the matching entry, with 0 when no name matches. Like
        // getTableColSize, it needs a non-null array from gettablecols.
        int precision = 0;
        coldata[] cols = gettablecols(catalog, schema, table, column);
        for (int x = 0; x < cols.length; x++) {
            coldata col = cols[x];
            if (col.colname.compareToIgnoreCase(column) == 0) {
                return col.scale;
            }
        }
        return precision;
    }

    /**
     * returns all the schemas to which the current user has rights
     */
    public Vector getschemas(String dbms) {
        // Draws on three sources: a sysusers query for the three "sybase" values, up to three
        // SCHEMATA queries for "sqlserver", and DatabaseMetaData.getSchemas for everything else.
        // Only the last returns null on failure; the others report or ignore errors and return
        // what they collected.
        ResultSet meta = null;
        String schema = null;
        Vector schemas = new Vector();
        if ((dbms.compareToIgnoreCase("sybase") == 0) || dbms.equalsIgnoreCase("SYBASE IQ")
                || (dbms.compareToIgnoreCase("sybase native") == 0)) { // Try
            // Sybase
            // Group
            // Specific
            String sql = "select name from dbo.sysusers where uid < 16384 order by name";
            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);
                while (results.next()) {
                    schema = results.getString(1);
                    schemas.addElement(schema);
                }
                stmt.close();
                results.close();

            } catch (SQLException ex1) {
                Datamasker.processOutputs(ex1.getMessage());
            }
            return schemas;

        }

        if (dbms.compareToIgnoreCase("sqlserver") == 0) {

            // try getting schema using query
            String sql = "select schema_name from information_schema.schemata";
            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);
                while (results.next()) {
                    schema = results.getString(1);
                    schemas.addElement(schema);

                }
                stmt.close();
                results.close();

            } catch (SQLException e) {
            }
            // The second and third queries run only while no schema has been found. They differ
            // from the first only in the letter case of the view and column names.
            if (schemas.size() < 1) {
                sql = "select schema_name from INFORMATION_SCHEMA.SCHEMATA";
                try {
                    Statement stmt = connection.createStatement();
                    ResultSet results = stmt.executeQuery(sql);
                    while (results.next()) {
                        schema = results.getString(1);
                        schemas.addElement(schema);

                    }
                    stmt.close();
                    results.close();

                } catch (SQLException e) {
                }
            }
            if (schemas.size() < 1) {
                sql = "select SCHEMA_NAME from INFORMATION_SCHEMA.SCHEMATA";
                try {
                    Statement stmt = connection.createStatement();
                    ResultSet results = stmt.executeQuery(sql);
                    while (results.next()) {
                        schema = results.getString(1);
                        schemas.addElement(schema);

                    }
                    stmt.close();
                    results.close();

                } catch (SQLException e) {
                }
            }
            return schemas;
        }

        try {
            meta = dbmd.getSchemas();

            while (meta.next()) {
                schema = meta.getString(1);
                // Entries named "NULLID" are left out of the returned list.
                if (schema.compareTo("NULLID") == 0) {
                    continue;
                }
                schemas.addElement(schema);
            }

            meta.close();
        } catch (SQLException ex) {
            HandleSQLException(ex, "Get Schema Names", "");
            schemas = null;
        }
        return schemas;
    }

    /**
     * returns all the catalogs to which the current user has rights
     */
    public Vector getcatalogs() {
        // Lists the names from DatabaseMetaData.getCatalogs except "NULLID". The result is null
        // after a reported SQLException and an empty vector when the driver lists no catalogs.
        ResultSet meta = null;
        String catalog = null;
        Vector catalogs = new Vector();

        try {
            meta = dbmd.getCatalogs();

            while (meta.next()) {
                catalog = meta.getString(1);
                if (catalog.compareTo("NULLID") == 0) {
                    continue;
                }
                catalogs.addElement(catalog);
            }

            meta.close();
        } catch (SQLException ex) {
            HandleSQLException(ex, "Get Catalog Names", "");
            catalogs = null;
        }
        return catalogs;
    }

    /**
     * returns true if the column for the passed table is nullable, otherwise returns false.
     */
    public boolean isColNullable(String catalog, String schema, String table, String column) {
        // Reads only the first entry gettablecols returns and treats nullable equal to 1 as
        // nullable. Any other value, including the JDBC columnNullableUnknown code 2, gives false.
        coldata[] cols = gettablecols(catalog, schema, table, column);
        if (cols.length > 0) {
            coldata temp = cols[0];
            if (temp.nullable == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the colsize of the first entry, or 0 for an empty array. Unlike getTableColType, the
     * name is not checked.
     */
    public int getTableColWidth(String catalog, String schema, String table, String column) {
        int width = 0;
        coldata[] cols = gettablecols(catalog, schema, table, column);
        if (cols.length > 0) {
            coldata col = cols[0];
            width = col.colsize;
        }
        return width;
    }

    /**
     * Asks the database for the type by running type(colname) against the table, then parses the
     * text. "DECIMAL(10,2)" gives type DECIMAL, size 10 and scale 2; "INTEGER" gives type INTEGER
     * with size and scale 0. gettablecols uses this when dbc.columns has no columntype.
     */
    public coldata getTeradataType(String schema, String table, String colname) {
        String sql = "select type(" + colname + ") from " + schema + "." + table + " order by 1";
        String fulltype = "";
        String coltype = "";
        String sizedata = "0";
        String scale = "0";
        colname = colname.trim();
        try {
            Statement tstmt = connection.createStatement();
            ResultSet tresults = tstmt.executeQuery(sql);
            if (tresults.next()) {
                fulltype = tresults.getString(1);
            }
            tstmt.close();
            tresults.close();

        } catch (SQLException ex1) {
            Datamasker.processOutputs(ex1.getMessage());
            Datamasker.processErrors(ex1.getMessage());
        }

        // Text before "(" is the type, and the rest with ")" removed is the size part. Without
        // parentheses, or when the query failed and fulltype is "", sizedata stays "0".
        int pos = fulltype.indexOf("(");
        if (pos > 0) {
            coltype = fulltype.substring(0, pos);
            sizedata = fulltype.substring(pos + 1, fulltype.length());
            sizedata = randfunctions.replace(sizedata, ")", "");
        } else
            coltype = fulltype;

        // A comma splits size from scale, so "10,2" gives size "10" and scale "2". The same scale
        // is passed as both of the last two coldata arguments. Size and scale text have to be
        // plain digits, because new Integer throws NumberFormatException otherwise.
        pos = sizedata.indexOf(",");
        if (pos > 0) {
            scale = sizedata.substring(pos + 1, sizedata.length());
            sizedata = sizedata.substring(0, pos);
        }
        Integer Sizedata = new Integer(sizedata);
        Integer Scale = new Integer(scale);
        coldata col = new coldata(null, coltype, 0, Sizedata, Scale, Scale);
        return col;
    }

    /**
     * Makes sure the table has a de_ident_ind column. If cols already contains it
     * (case-insensitive), the method returns true without running any DDL. Otherwise it runs an
     * ALTER TABLE chosen by DBMS and returns false only when Update returns a negative value.
     */
    public boolean addRestartCol(String tablename, coldata[] cols) {
        for (int x = 0; x < cols.length; x++) {
            coldata col = cols[x];
            if (col.colname.compareToIgnoreCase("de_ident_ind") == 0) {
                return true;
            }
        }
        String sql = "";
        // These checks are separate ifs, so a later match replaces sql. "SYBASE IQ" matches both
        // the "sybase" substring test and its own test, and both build the same statement. The
        // "oracle" form leaves the table name unqualified, while the others prefix
        // Datamasker.defaultschema.
        if (DBMS.compareToIgnoreCase("oracle") == 0) {
            sql = "alter table " + tablename + " add de_ident_ind varchar2(1) null";
        }
        // The table name is put in square brackets so that names with spaces or reserved words
        // stay valid in this dialect.
        if (DBMS.compareToIgnoreCase("sqlserver") == 0) {
            sql = "alter table " + Datamasker.defaultschema + ".[" + tablename
                    + "] add de_ident_ind varchar(1) null";
        }

        if ((DBMS.compareToIgnoreCase("db2") == 0) || (DBMS.compareToIgnoreCase("db2400") == 0)) {
            sql = "alter table " + Datamasker.defaultschema + "." + tablename + " add de_ident_ind varchar(1)";
        }
        if (DBMS.toLowerCase().indexOf("sql anywhere") > -1) {
            sql = "alter table " + Datamasker.defaultschema + "." + tablename + " add de_ident_ind varchar(1)";
        }
        if ((DBMS.toLowerCase().indexOf("sybase") > -1) || (DBMS.toLowerCase().indexOf("sybase native") > -1)) {
            sql = "alter table " + Datamasker.defaultschema + "." + tablename + " add de_ident_ind varchar(1) null";
        }

        if (DBMS.equalsIgnoreCase("SYBASE IQ")) {
            sql = "alter table " + Datamasker.defaultschema + "." + tablename
                    + " add de_ident_ind varchar(1) null";
        }

        Datamasker.processOutputs("executing " + sql + "...");
        // Runs non-silently, so a failure is reported to both outputs. A message containing
        // ORA-00955 makes Update return 0, which counts as success here.
        int test = Update(sql, false);
        if (test < 0) {
            return false;
        }
        return true;

    }

    /**
     * Works like addRestartCol but without the existence check, so the drop is always sent and a
     * failure is reported by Update and returns false. The "sybase" forms leave out the COLUMN
     * keyword.
     */
    public boolean dropRestartCol(String tablename) {
        String sql = "";
        if (DBMS.compareToIgnoreCase("oracle") == 0) {
            sql = "alter table " + tablename + " drop column de_ident_ind";
        }
        if (DBMS.compareToIgnoreCase("sqlserver") == 0) {
            sql = "alter table " + Datamasker.defaultschema + ".[" + tablename
                    + "] drop column de_ident_ind";
        }
        if ((DBMS.compareToIgnoreCase("db2") == 0) || (DBMS.compareToIgnoreCase("db2400") == 0)) {
            sql = "alter table " + Datamasker.defaultschema + "." + tablename + " drop column de_ident_ind";
        }
        if (DBMS.toLowerCase().indexOf("sql anywhere") > -1) {
            sql = "alter table " + Datamasker.defaultschema + "." + tablename + " drop column de_ident_ind";
        }
        if ((DBMS.toLowerCase().indexOf("sybase") > -1) || (DBMS.toLowerCase().indexOf("sybase native") > -1)) {
            sql = "alter table " + Datamasker.defaultschema + "." + tablename + " drop  de_ident_ind";
        }
        if (DBMS.equalsIgnoreCase("SYBASE IQ")) {
            sql = "alter table " + Datamasker.defaultschema + "." + tablename + " drop de_ident_ind";
        }

        Datamasker.processOutputs("executing " + sql + "...");
        int test = Update(sql, false);
        if (test < 0) {
            return false;
        }
        return true;

    }

    /**
     * This method returns a coldata[] array that contains column information for each column in the passed table, schema, and
     * catalog
     */
    public coldata[] gettablecols(String catalog, String schema, String table, String column) {
        // Builds one coldata per column from a DBMS-specific catalog query, with
        // DatabaseMetaData.getColumns as the last step. A vendor branch returns only when it found
        // rows. With no rows, or after an exception, control moves on to the next matching branch
        // and finally to the JDBC path. The result is null when every path finds nothing, except
        // that a successful "oracle" query with no rows returns an empty array.
        coldata[] data2 = null;
        String sql = "";
        Vector cols = new Vector();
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
        // A table given as "SALES partition(P1)" is cut to "SALES" before any query, because only
        // the base name is looked up in the catalogs.
        int pos = table.indexOf("partition(");
        if (pos > 0) {
            table = table.substring(0, pos);
            table = table.trim();
        }
        if (DBMS.compareToIgnoreCase("oracle") == 0) {

            // Reads all_tab_columns for this owner and table, narrowed to one column when column
            // is non-empty. Columns 7 and 8 are CHAR_LENGTH and CHAR_USED.
            sql = "SELECT COLUMN_NAME, DATA_TYPE, NULLABLE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, CHAR_LENGTH, CHAR_USED FROM all_tab_columns where owner = '"
                    + schema + "' AND TABLE_NAME = '" + table + "'";

            if (column != null) {
                if (column.length() > 0) {
                    sql += " and column_name = '" + column + "'";
                }
            }
            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);
                while (results.next()) {
                    COLUMN_NAME = results.getString(1);
                    TYPE_NAME = results.getString(2);

                    nulls = results.getString(3);

                    COLUMN_SIZE = results.getInt(4); // size in field
                    DECIMAL_DIGITS = results.getInt(5); // precision
                    SCALE = results.getInt(6);

                    if (nulls.equalsIgnoreCase("Y"))
                        NULLABLE = 1;
                    else
                        NULLABLE = 0;
                    // For numbers, the size becomes precision minus scale, the digits before the
                    // point: DATA_LENGTH 22 with precision 10 and scale 2 gives 10, then 8. A null
                    // precision reads as 0 and leaves DATA_LENGTH in place.
                    if (DECIMAL_DIGITS > 0)
                        COLUMN_SIZE = DECIMAL_DIGITS;
                    if (SCALE > 0)
                        COLUMN_SIZE -= SCALE;

                    // CHECK IF CHAR SIZE at 7 and 8
                    if (results.getInt(7) > 0)
                        if ((null != results.getString(8)) && (results.getString(8).equalsIgnoreCase("C")))
                            COLUMN_SIZE = results.getInt(7);

                    coldata data = new coldata(COLUMN_NAME, TYPE_NAME, NULLABLE, COLUMN_SIZE, DECIMAL_DIGITS,
                            SCALE);
                    cols.addElement(data);
                }
                stmt.close();
                results.close();

                coldata[] data = new coldata[cols.size()];
                cols.copyInto(data);
                return data;
            } catch (SQLException ex1) {
                Datamasker.processOutputs(ex1.getMessage());
                Datamasker.processErrors(ex1.getMessage());
            }
        }
        if (DBMS.compareToIgnoreCase("teradata") == 0) {
            // Reads dbc.columns in column order without any column filter, so every column of the
            // table is returned whatever column was asked for. The short type codes are renamed
            // further down.
            sql = "select columnname, columntype, nullable, columnlength, decimalfractionaldigits,decimaltotaldigits from dbc.columns where tablename = '"
                    + table + "' and databasename = '" + schema + "' order by columnid";
            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);
                while (results.next()) {
                    colname = results.getString(1);
                    coltype = results.getString(2);
                    nulltype = results.getString(3);
                    collength = results.getInt(4);
                    scale = results.getInt(5);
                    prec = results.getInt(6);
                    if (nulltype == null)
                        nulltype = "";
                    // A null columntype is resolved through getTeradataType. Its type, size, scale
                    // and precision replace the values read from this row.
                    if (coltype == null) {
                        coldata tempcol = getTeradataType(schema, table, colname);
                        coltype = tempcol.typename;
                        collength = tempcol.colsize;
                        scale = tempcol.scale;
                        prec = tempcol.precision;

                    }
                    // Only the flag "N" means not nullable. A null, blank or any other flag counts
                    // as nullable.
                    if (nulltype.compareToIgnoreCase("N") == 0) {
                        nullable = 0;
                    } else {
                        nullable = 1;
                    }
                    colname = colname.trim();
                    coltype = coltype.trim();
                    // translate datatypes
                    if (coltype.compareToIgnoreCase("DA") == 0) {
                        coltype = "DATE";
                    }
                    if (coltype.compareToIgnoreCase("D") == 0) {
                        coltype = "DECIMAL";
                        collength = prec;
                    }
                    if (coltype.compareToIgnoreCase("CF") == 0) {
                        coltype = "CHAR";
                    }
                    if (coltype.compareToIgnoreCase("I2") == 0) {
                        coltype = "SMALLINT";
                    }
                    if (coltype.compareToIgnoreCase("I8") == 0) {
                        coltype = "BIGINT";
                    }
                    if (coltype.compareToIgnoreCase("TS") == 0) {
                        coltype = "TIMESTAMP";
                    }
                    if (coltype.compareToIgnoreCase("AT") == 0) {
                        coltype = "TIME";
                    }
                    if (coltype.compareToIgnoreCase("I") == 0) {
                        coltype = "INTEGER";
                        collength = 9;
                    }
                    if (coltype.compareToIgnoreCase("BF") == 0) {
                        coltype = "BYTE";
                    }
                    if (coltype.compareToIgnoreCase("BV") == 0) {
                        coltype = "VARBYTE";
                    }
                    if (coltype.compareToIgnoreCase("CO") == 0) {
                        coltype = "CLOB";
                    }
                    if (coltype.compareToIgnoreCase("BO") == 0) {
                        coltype = "BLOB";
                    }
                    if (coltype.compareToIgnoreCase("CV") == 0) {
                        coltype = "VARCHAR";
                    }
                    if (coltype.compareToIgnoreCase("F") == 0) {
                        coltype = "FLOAT";
                    }
                    if (coltype.compareToIgnoreCase("GF") == 0) {
                        coltype = "GRAPHIC";
                    }
                    if (coltype.compareToIgnoreCase("GV") == 0) {
                        coltype = "VARGRAPHIC";
                    }
                    if (coltype.compareToIgnoreCase("I1") == 0) {
                        coltype = "BYTEINT";
                    }

                    coldata data = new coldata(colname, coltype, nullable, collength, prec, scale);
                    cols.addElement(data);
                }
                stmt.close();
                results.close();

            } catch (SQLException ex1) {
                Datamasker.processOutputs(ex1.getMessage());
                Datamasker.processErrors(ex1.getMessage());
            }

            // A failed or empty read falls through to the later branches, which for "teradata"
            // means the JDBC path.
            if (cols.size() > 0) {
                data2 = new coldata[cols.size()];
                cols.copyInto(data2);
                return data2;
            }
        }

        // ############## DB2
        if ((DBMS.compareToIgnoreCase("db2") == 0) || (DBMS.compareToIgnoreCase("db2400") == 0)) {

            // Reads SYSIBM.SQLCOLUMNS in ordinal order and takes NULLABLE as an integer. The
            // column filter is applied in the loop, case-insensitively. SQL errors are ignored
            // without a report.
            sql = "select COLUMN_NAME, TYPE_NAME, NULLABLE, COLUMN_SIZE,DECIMAL_DIGITS,NUM_PREC_RADIX from SYSIBM.SQLCOLUMNS where table_name =  '"
                    + table + "'  and TABLE_SCHEM =  '" + schema + "' ORDER BY ORDINAL_POSITION";

            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);
                while (results.next()) {
                    colname = results.getString(1);
                    coltype = results.getString(2);
                    nullable = results.getInt(3);

                    collength = results.getInt(4);
                    scale = results.getInt(5);
                    prec = results.getInt(6);
                    colname = colname.trim();
                    coltype = coltype.trim();
                    if (column != null) {
                        if (column.compareToIgnoreCase(colname) != 0) {
                            continue;
                        }
                    }
                    coldata data = new coldata(colname, coltype, nullable, collength, prec, scale);
                    cols.addElement(data);
                }
                stmt.close();
                results.close();
            } catch (SQLException e) {
            }
            if (cols.size() > 0) {
                data2 = new coldata[cols.size()];
                cols.copyInto(data2);
                return data2;
            }
        }

        // ############## SQL SERVER
        if (DBMS.compareToIgnoreCase("SQLSERVER") == 0) {

            // Reads INFORMATION_SCHEMA.COLUMNS for this table and schema in ordinal order.
            // IS_NULLABLE "NO" gives 0 and any other non-null value gives 1. The column filter is
            // applied in the loop.
            sql = "select COLUMN_NAME,DATA_TYPE,IS_NULLABLE,CHARACTER_MAXIMUM_LENGTH,NUMERIC_PRECISION,NUMERIC_SCALE from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME =  '"
                    + table + "'" + " and TABLE_SCHEMA =  '" + schema + "'" + " ORDER BY ORDINAL_POSITION";
            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);

                while (results.next()) {
                    colname = results.getString(1);
                    coltype = results.getString(2);
                    nulls = results.getString(3);
                    collength = results.getInt(4);
                    numcollength = results.getInt(5);
                    scale = results.getInt(6);
                    colname = colname.trim();
                    coltype = coltype.trim();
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

                    // Non-character columns have a null CHARACTER_MAXIMUM_LENGTH, which reads as
                    // 0, so their size becomes NUMERIC_PRECISION: decimal(12,2) gets 12, while
                    // varchar(40) keeps 40. The scale fills both of the last two coldata
                    // arguments.
                    if (collength < 1)
                        collength = numcollength;

                    coldata data = new coldata(colname, coltype, nullable, collength, scale, scale);
                    cols.addElement(data);
                }

                stmt.close();
                results.close();
            } catch (SQLException e) {
            }
            if (cols.size() > 0) {
                data2 = new coldata[cols.size()];
                cols.copyInto(data2);
                return data2;
            }

        } // END MS SQL SERVER

        // ############## SYBASE
        if ((DBMS.compareToIgnoreCase("SYBASE") == 0) || (DBMS.compareToIgnoreCase("SYBASE NATIVE") == 0)) {

            // Uses the same sysobjects/syscolumns/systypes join as getTableColNames, adding
            // allownulls, length, precision and scale. There is no owner filter, and a length
            // below 1 is replaced by the precision.
            sql = "SELECT sc.name COLUMN_NAME, st.name DATA_TYPE, st.allownulls, sc.length, sc.prec, sc.scale FROM  sysobjects so  INNER JOIN  syscolumns sc ON sc.id = so.id inner join systypes st on st.usertype = sc.usertype  WHERE so.name = '"
                    + table + "' and so.type = 'U' order by sc.colid";
            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);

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

                    if (collength < 1)
                        collength = numcollength;

                    coldata data = new coldata(colname, coltype, nullable, collength, scale, scale);
                    cols.addElement(data);
                }

                stmt.close();
                results.close();
            } catch (SQLException e) {
            }
            if (cols.size() > 0) {
                data2 = new coldata[cols.size()];
                cols.copyInto(data2);
                return data2;
            }

        } // END SYBASE

        // ############## DB2 (SYSIBM catalog columns)
        if ((DBMS.compareToIgnoreCase("db2") == 0) || (DBMS.compareToIgnoreCase("db2400") == 0)) {

            // Reached for "db2" and "db2400" only when the first SQLCOLUMNS query produced no
            // rows. It reads NAME, COLTYPE, NULLS, LENGTH and SCALE ordered by COLNO, and NULLS
            // "N" means not nullable.
            sql = "select NAME,COLTYPE,NULLS,LENGTH,SCALE from SYSIBM.SQLCOLUMNS where TBNAME =  '" + table + "'"
                    + " and TBCREATOR =  '" + schema + "'" + " ORDER BY COLNO";
            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);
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
                    coldata data = new coldata(colname, coltype, nullable, collength, scale, scale);
                    cols.addElement(data);
                }
                stmt.close();
                results.close();

            } catch (SQLException e) {
            }

            if (cols.size() > 0) {
                data2 = new coldata[cols.size()];
                cols.copyInto(data2);
                return data2;
            }

        } // END DB2

        // ############# ALL OTHER Jdbc Drivers
        ResultSet meta = null;
        try {
            // getColumns rows carry COLUMN_NAME in column 4, DATA_TYPE in 5, TYPE_NAME in 6,
            // COLUMN_SIZE in 7, DECIMAL_DIGITS in 9 and NULLABLE in 11. COLUMN_SIZE fills both the
            // size and the precision arguments.
            meta = dbmd.getColumns(catalog, schema, table, column);

            while (meta.next()) {
                coldata data = new coldata(meta.getObject(4).toString(), meta.getObject(6).toString(),
                        meta.getInt(11), meta.getInt(7), meta.getInt(7), meta.getInt(9));

                // For "sqlserver", the driver's type name is replaced by the java.sql.Types
                // constant name from colTypes, so a column reported as Types.INTEGER becomes
                // "INTEGER". TIMESTAMP is renamed DATETIME. Codes missing from the map keep the
                // driver's name.
                if (DBMS.compareToIgnoreCase("sqlserver") == 0) {
                    int dtype = meta.getInt(5);
                    if (colTypes != null) {
                        String actualType = colTypes.get(dtype);
                        if (actualType != null) {
                            if (actualType.compareToIgnoreCase("TIMESTAMP") == 0)
                                actualType = "DATETIME";
                            data.typename = actualType;

                        }
                    }

                }

                cols.addElement(data);
            }
            meta.close();

        } catch (SQLException ex) {
            // A metadata failure is reported, and the rows read before it are still returned.
            HandleSQLException(ex, "Get Table Columns", "");
        }

        if (cols.size() > 0) {
            data2 = new coldata[cols.size()];
            cols.copyInto(data2);
            return data2;
        }
        return data2;
    }

    /**
     * runs update query, does not return any results
     * 
     * @return int identifying rows updated
     */
    public int Update(String sql, boolean issilent) {
        // Returns the affected row count, 0 when the driver reports a negative count, and -2 on
        // any failure. With issilent false, a failure is written to both output channels.
        int rowcount = 0;
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            rowcount = stmt.executeUpdate(sql);
            if (rowcount < 0)
                rowcount = 0; // never report a negative row count
            stmt.close();
            // Commits only when auto-commit is off. Each successful call is therefore durable on
            // its own, and any earlier uncommitted work on this connection is committed along with
            // it.
            if (connection.getAutoCommit() == false) {
                connection.commit();
            }
        } catch (SQLException excp) {
            if (issilent == false) {
                // A message containing ORA-00955 counts as success and returns 0 with no report.
                // With issilent true this check is skipped and the call returns -2.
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
        } catch (Exception excp) {
            if (issilent == false) {
                excp.printStackTrace();
            }
            return -2;
        } finally {
            // The statement is closed again on every path. Closing an already closed Statement has
            // no effect under JDBC, and this close is what releases the statement when
            // executeUpdate or commit throws.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            }
        }
        return rowcount;
    }

    /**
     * method that calls getTables() method and returns a Vector of tables for the schema passed
     */
    public Vector getschematables(String catalog, String schema, String table, String[] types, boolean showtypes) {
        // Returns table names, or "name\tTYPE" entries when showtypes is set. They come from the
        // "sybase" or "oracle" catalog query when that finds rows, otherwise from
        // DatabaseMetaData.getTables. Names containing "BIN$" are skipped on every path, and the
        // JDBC path also drops "SYS_IOT_OVER" names. The result is null only when getTables
        // throws.
        ResultSet meta = null;
        String atable = null;
        String tableType = null;
        String tableschema = null;
        String elem = null;
        Vector tables = new Vector();
        String origschema = schema;

        if ((DBMS.compareToIgnoreCase("sybase") == 0) || (DBMS.compareToIgnoreCase("sybase native") == 0)) { // Try
            // Sybase
            // Group
            // Specific
            String dbname = database.toLowerCase();
            // Lists every user object (type 'U'), but only when the lower-cased current database
            // name equals the lower-cased database field. Otherwise the query finds nothing and
            // the JDBC path below runs.
            String sql = "SELECT name FROM sysobjects where type = 'U' and lower(db_name()) = '" + dbname + "'";
            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);
                while (results.next()) {
                    atable = results.getString(1);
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
            } catch (SQLException ex1) {
                Datamasker.processOutputs(ex1.getMessage());
            }

            if (tables.size() > 0) {
                return tables;
            }
        }

        // For "informix", getTables is asked for every schema ("%") and every table. The loop then
        // skips rows whose schema differs, case-insensitively, from the schema the caller passed.
        if (DBMS.compareToIgnoreCase("informix") == 0) {
            table = null;
            schema = "%";
        }

        if (DBMS.compareToIgnoreCase("oracle") == 0) {
            String objtypes = "('TABLE')";
            // Reads all_objects of type TABLE for this owner, ordered by name. The object type is
            // added to the entry only when showtypes is set.
            String sql = "SELECT object_name, object_type FROM all_objects WHERE owner = '" + schema + "'"
                    + " and object_type in " + objtypes + " order by object_name";
            try {
                Statement stmt = connection.createStatement();
                ResultSet results = stmt.executeQuery(sql);
                while (results.next()) {
                    atable = results.getString(1);
                    tableType = results.getString(2);
                    if (atable.indexOf("BIN$") > -1) {
                        continue;
                    }
                    if (showtypes) {
                        elem = atable + "\t" + tableType;
                    } else {
                        elem = atable;
                    }
                    tables.addElement(elem);

                }
                stmt.close();
                results.close();
            } catch (SQLException ex1) {
                Datamasker.processOutputs(ex1.getMessage());
            }

            if (tables.size() > 0) {
                return tables;
            }
        }
        try {
            // getTables rows carry TABLE_SCHEM in column 2, TABLE_NAME in 3 and TABLE_TYPE in 4.
            meta = dbmd.getTables(catalog, schema, table, types);

            while (meta.next()) {

                Object schemaobject = meta.getObject(2);
                if (schemaobject != null) {
                    tableschema = schemaobject.toString();
                }
                if (DBMS.compareToIgnoreCase("informix") == 0) {
                    if ((tableschema != null) && (tableschema.compareToIgnoreCase(origschema) != 0)) {
                        continue;
                    }

                }

                atable = meta.getObject(3).toString();
                if (atable.indexOf("BIN$") > -1) {
                    continue;
                }
                if (atable.indexOf("SYS_IOT_OVER") > -1) {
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
        } catch (SQLException ex) {
            Datamasker.processOutputs("Error getting schema tables:" + ex.getMessage());
            tables = null;
        }
        return tables;
    }

    /**
     * Looks the column up in sys.columns through OBJECT_ID(table). The result is false when no row
     * matches or when the query fails, and a failure is reported.
     */
    boolean isIdentity(String table, String col) {
        String SQL = "";
        boolean isid = false;
        SQL = "select is_identity from sys.columns where object_id = OBJECT_ID('" + table + "')"
                + "and name = '" + col + "'";
        try {
            Statement stmt = connection.createStatement();
            ResultSet results = stmt.executeQuery(SQL);
            if (results.next()) {
                isid = results.getBoolean(1);
            }
            stmt.close();
            results.close();

        } catch (SQLException ex1) {
            Datamasker.processOutputs(ex1.getMessage());
            Datamasker.processErrors(ex1.getMessage());
        }
        return isid;

    }

    /**
     * Same pattern on syscolumns.iscomputed. getBoolean turns a non-zero value into true, and no
     * row or a failed query gives false.
     */
    boolean isComputed(String table, String col) {
        String SQL = "";
        boolean iscomp = false;
        SQL = "select iscomputed from syscolumns where id = OBJECT_ID('" + table + "')" + " and name = '" + col
                + "'";
        try {
            Statement stmt = connection.createStatement();
            ResultSet results = stmt.executeQuery(SQL);
            if (results.next()) {
                iscomp = results.getBoolean(1);
            }
            stmt.close();
            results.close();

        } catch (SQLException ex1) {
            Datamasker.processOutputs(ex1.getMessage());
            Datamasker.processErrors(ex1.getMessage());
        }
        return iscomp;

    }

    /**
     * Returns false only when QSYS2.SYSCST reports ENABLED as "no" in any letter case. A missing
     * constraint, a failed query or any other value gives true.
     */
    public boolean isdb2400enabled(String schema, String constraint) {
        String enabled = "";

        String sql = "SELECT ENABLED FROM QSYS2.SYSCST WHERE TABLE_SCHEMA = '" + schema + "'"
                + "AND  CONSTRAINT_NAME = '" + constraint + "'";
        try {
            Statement stmt = connection.createStatement();
            ResultSet results = stmt.executeQuery(sql);
            if (results.next()) {
                enabled = results.getString(1);
            }
            stmt.close();
            results.close();

        } catch (SQLException ex1) {
            Datamasker.processOutputs(ex1.getMessage());
            Datamasker.processErrors(ex1.getMessage());
        }
        if (enabled.compareToIgnoreCase("no") == 0) {
            return false;
        }
        return true;

    }

    /**
     * Opens a query on the shared stmt and results fields and returns its column count. It returns
     * -1 when the statement cannot be created or the query fails. The caller reads rows from
     * results and then calls CloseQuery, and a new call replaces both fields.
     */
    public int ExecImmediate(String sql) {
        int columns = 0;
        try {
            stmt = connection.createStatement();
        } catch (SQLException excp) {
            HandleSQLException(excp, "Create SQL Satement", sql);
            columns = -1;
            return columns;
        }
        try {
            results = stmt.executeQuery(sql);
            rsmd = results.getMetaData();
            columns = rsmd.getColumnCount();
        } catch (SQLException excp) {
            Datamasker.processOutputs(excp.getMessage());
            columns = -1;
        }
        return columns;
    }

    /**
     * Closes results and then stmt, and swallows any exception, including the NullPointerException
     * thrown when no query has been opened yet.
     */
    public void CloseQuery() {
        try {
            results.close();
            stmt.close();
        } catch (SQLException e) {
        } catch (Exception e) {
        }
    }

    /**
     * This method returns a fkdata[] array that contains foreign key information for each foreign key in the passed table
     */
    public fkdata[] getForeignKeys(String catalog, String Schema, String Table, String column) {
        // Finds keys in other tables that reference Table and returns one fkdata per constraint,
        // with its parent and child column lists. There are vendor branches for "Sybase Adaptive
        // Server", "db2400", "db2" (with a SYSIBM fallback) and "oracle". processed records
        // whether any of them produced a key, and only when none did is
        // DatabaseMetaData.getExportedKeys used. The returned array is empty when nothing is
        // found.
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
        Vector keys = new Vector();
        fkdata data = null;
        String sql = "";
        Vector pcols = null;
        Vector fcols = null;
        String status = "";

        // Square brackets are removed from the schema, so "[dbo]" becomes "dbo". For "informix"
        // the schema becomes the pattern "%".
        Schema = randfunctions.replace(Schema, "[", "");
        Schema = randfunctions.replace(Schema, "]", "");
        if (DBMS.equalsIgnoreCase("informix"))
            Schema = "%";
        boolean processed = false;
        if (DBMS.compareToIgnoreCase("Sybase Adaptive Server") == 0) {
            // Selects only single-column references (keycnt=1) whose referenced table is Table.
            // The constraint name from column 2 serves as both the parent and the child key name,
            // and Schema is used for both schemas because the query returns none.
            sql = "select  object_name(sr.tableid) ,object_name(sr.constrid) ,object_name(sr.reftabid)  from sysreferences sr, syscolumns sc1, syscolumns sc2 where sr.tableid=sc1.id and sr.fokey1=sc1.colid  and sr.reftabid=sc2.id and sr.refkey1=sc2.colid and keycnt=1 and object_name(sr.reftabid) = '"
                    + Table + "'";
            // Key rows are collected first with null column lists. Each key's columns are then
            // fetched by a separate query, because the shared results field can serve only one
            // query at a time.
            ExecImmediate(sql);
            if (results != null) {
                try {
                    while (results.next()) {
                        pkey = results.getString(2);
                        pktable = results.getString(3);
                        pkschema = Schema;
                        fkey = results.getString(2);
                        table = results.getString(1);
                        fkschema = Schema;
                        data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema.trim(),
                                fkschema.trim());
                        keys.add(data);
                        processed = true;
                    }
                    CloseQuery();
                } catch (SQLException ex2) {
                    System.out.println(ex2.getMessage());
                    CloseQuery();
                }
                for (int x = 0; x < keys.size(); x++) {
                    pcols = new Vector();
                    fcols = new Vector();
                    data = (fkdata) keys.elementAt(x);
                    pkey = data.pkeyname;
                    // For each constraint, sc1 gives the child column and sc2 the parent column.
                    // They are added in pairs, so position i in fkcols matches position i in
                    // pkcols.
                    sql = "select sc1.name ,\t sc2.name from sysreferences sr, syscolumns sc1, syscolumns sc2  where sr.tableid=sc1.id and sr.fokey1=sc1.colid  and sr.reftabid=sc2.id and sr.refkey1=sc2.colid and keycnt=1 and object_name(sr.constrid) = '"
                            + pkey + "'";
                    ExecImmediate(sql);
                    try {
                        while (results.next()) {
                            fcol = results.getString(1);
                            pcol = results.getString(2);
                            pcols.addElement(pcol);
                            fcols.addElement(fcol);
                        }
                        CloseQuery();
                    } catch (SQLException ex2) {
                        CloseQuery();
                    }
                    data.pkcols = pcols;
                    data.fkcols = fcols;
                    keys.setElementAt(data, x);
                }
            }
        }

        // Reads SYSIBM.SQLFOREIGNKEYS for the parent table and schema, both upper-cased in SQL.
        // FK_NAME is selected as both the parent and the child key name, and DISTINCT reduces the
        // per-column rows to one per key.
        if (DBMS.compareToIgnoreCase("db2400") == 0) {
            // ALL AS/400 KEYS
            sql = "SELECT DISTINCT REF.FK_NAME AS parent_key_name, REF.PKTABLE_NAME AS parent_table, REF.PKTABLE_SCHEM AS parent_schema, REF.FK_NAME AS child_constraint_name, REF.FKTABLE_NAME AS child_table, REF.FKTABLE_SCHEM AS child_schema FROM  SYSIBM.SQLFOREIGNKEYS REF WHERE  (REF.PKTABLE_SCHEM =upper('"
                    + Schema + "') " + "AND REF.PKTABLE_NAME = upper('" + Table + "'))";
            ExecImmediate(sql);
            if (results != null) {
                try {
                    while (results.next()) {
                        pkey = results.getString(1);
                        pktable = results.getString(2);
                        pkschema = results.getString(3);
                        fkey = results.getString(4);
                        table = results.getString(5);
                        fkschema = results.getString(6);
                        data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema.trim(),
                                fkschema.trim());

                        keys.add(data);
                        processed = true;
                    }
                    CloseQuery();
                } catch (SQLException ex2) {
                    CloseQuery();
                }

                for (int x = 0; x < keys.size(); x++) {
                    pcols = new Vector();
                    fcols = new Vector();
                    data = (fkdata) keys.elementAt(x);
                    pkey = data.pkeyname;
                    pkschema = data.pktable_schema;
                    pktable = data.pktable;
                    // Each key's column pairs come back in a single query, matched on key name,
                    // parent table and parent schema.
                    sql = "SELECT PKCOLUMN_NAME, FKCOLUMN_NAME FROM SYSIBM.SQLFOREIGNKEYS WHERE FK_NAME='" + pkey
                            + "'" + " AND PKTABLE_NAME = '" + pktable + "'" + " and PKTABLE_SCHEM = '" + pkschema
                            + "'";
                    ExecImmediate(sql);
                    try {
                        while (results.next()) {
                            pcol = results.getString(1);
                            fcol = results.getString(2);
                            pcols.addElement(pcol);
                            fcols.addElement(fcol);
                        }
                        CloseQuery();
                    } catch (SQLException ex2) {
                        CloseQuery();
                    }
                    data.pkcols = pcols;
                    data.fkcols = fcols;
                    keys.setElementAt(data, x);
                }
            }
        }

        // ############ DB2 (SYSCAT catalog)
        if (DBMS.compareToIgnoreCase("db2") == 0) {
            // ALL DB2 KEYS
            sql = "SELECT REF.refkeyname AS parent_key_name, REF.reftabname AS parent_table,  REF.reftabschema AS parent_schema, REF.constname AS child_constraint_name, REF.tabname AS child_table, REF.tabschema AS child_schema FROM  SYSCAT.REFERENCES REF WHERE  (REF.reftabschema =upper('"
                    + Schema + "')     AND REF.reftabname=upper('" + Table + "'))";
            // Reads SYSCAT.REFERENCES rows that have Table as the parent. refkeyname names the
            // parent's key and constname the child's constraint, and the loop below resolves both
            // to columns through SYSCAT.KEYCOLUSE.
            ExecImmediate(sql);
            if (results != null) {
                try {
                    while (results.next()) {
                        pkey = results.getString(1);
                        pktable = results.getString(2);
                        pkschema = results.getString(3);
                        fkey = results.getString(4);
                        table = results.getString(5);
                        fkschema = results.getString(6);
                        data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema.trim(),
                                fkschema.trim());

                        keys.add(data);
                        processed = true;
                    }
                    CloseQuery();
                } catch (SQLException ex2) {
                    CloseQuery();
                }

                for (int x = 0; x < keys.size(); x++) {
                    pcols = new Vector();
                    fcols = new Vector();
                    data = (fkdata) keys.elementAt(x);
                    pkey = data.pkeyname;
                    fkey = data.keyname;
                    pkschema = data.pktable_schema.trim();
                    fkschema = data.fktable_schema.trim();
                    pktable = data.pktable.trim();
                    table = data.table.trim();
                    // Parent columns are read by parent key, table and schema. Child columns are
                    // read in a second query by child constraint, table and schema.
                    sql = "SELECT colname, colseq FROM SYSCAT.KEYCOLUSE WHERE constname='" + pkey + "'"
                            + " AND tabname = '" + pktable + "'" + " and tabschema = '" + pkschema + "'";
                    ExecImmediate(sql);
                    try {
                        while (results.next()) {
                            pcol = results.getString(1);
                            pcols.addElement(pcol);
                        }
                        CloseQuery();
                    } catch (SQLException ex2) {
                        CloseQuery();
                    }

                    data.pkcols = pcols;

                    sql = "SELECT colname, colseq FROM SYSCAT.KEYCOLUSE WHERE constname='" + fkey + "'"
                            + " AND tabname = '" + table + "'" + " and tabschema = '" + fkschema + "'";
                    ExecImmediate(sql);
                    try {
                        while (results.next()) {
                            fcol = results.getString(1);
                            fcols.addElement(fcol);
                        }
                        CloseQuery();
                    } catch (SQLException ex2) {
                        CloseQuery();
                    }

                    data.fkcols = fcols;
                    keys.setElementAt(data, x);
                }
            }
        }
        // Runs for "db2" only when the SYSCAT path recorded no key, for example because its query
        // failed or returned no rows. It uses SYSIBM.SYSRELS and SYSFOREIGNKEYS instead and trims
        // every name.
        if (processed == false) { // DB2 fallback using the SYSIBM catalog
            if (DBMS.compareToIgnoreCase("db2") == 0) {
                sql = "SELECT DISTINCT B.REFTBNAME , B.REFTBCREATOR, B.TBNAME, B.CREATOR, B.RELNAME, A.RELNAME, B.ENFORCED FROM SYSIBM.SYSFOREIGNKEYS A, SYSIBM.SYSRELS B  WHERE A.RELNAME = B.RELNAME AND B.REFTBNAME = '"
                        + Table + "' " + " AND B.REFTBCREATOR = '" + Schema + "'"
                        + " AND B.CREATOR = A.CREATOR ";
                ExecImmediate(sql);
                try {
                    while (results.next()) {
                        table = results.getString(3);
                        pktable = results.getString(1);
                        pkschema = results.getString(2);
                        fkschema = results.getString(4);
                        fkey = results.getString(5);
                        pkey = results.getString(6);
                        status = results.getString(7);

                        data = new fkdata(fkey.trim(), pkey.trim(), null, null, table.trim(), pktable.trim(),
                                pkschema.trim(), fkschema.trim());
                        keys.add(data);
                        processed = true;

                    }
                    CloseQuery();
                } catch (SQLException ex2) {
                    CloseQuery();
                    processed = false;
                }

                for (int x = 0; x < keys.size(); x++) {
                    pcols = new Vector();
                    fcols = new Vector();
                    data = (fkdata) keys.elementAt(x);
                    // first get primary key cols
                    sql = "SELECT K.COLNAME FROM SYSIBM.SYSINDEXES X , SYSIBM.SYSKEYS K  WHERE X.TBCREATOR = '"
                            + data.pktable_schema + "'" + " AND X.UNIQUERULE = 'P'" + " AND X.TBNAME = '"
                            + data.pktable + "'" + " AND K.IXCREATOR = X.CREATOR"
                            + " AND K.IXNAME = X.NAME ORDER BY K.COLSEQ";
                    // Parent columns come from the parent table's primary index (UNIQUERULE 'P')
                    // in key order. Child columns come from SYSFOREIGNKEYS for the child table in
                    // COLSEQ order.
                    ExecImmediate(sql);

                    try {
                        while (results.next()) {
                            pcol = results.getString(1);
                            pcols.addElement(pcol.trim());
                        }
                        CloseQuery();
                    } catch (SQLException ex2) {
                        CloseQuery();
                    }

                    data.pkcols = pcols;

                    sql = "SELECT DISTINCT COLNAME, COLSEQ FROM  SYSIBM.SYSFOREIGNKEYS A, SYSIBM.SYSRELS B  WHERE A.RELNAME = B.RELNAME AND B.TBNAME = '"
                            + data.table + "'" + " AND B.CREATOR = '" + data.fktable_schema
                            + "' AND B.CREATOR = A.CREATOR ORDER BY COLSEQ";

                    ExecImmediate(sql);
                    try {
                        while (results.next()) {
                            fcol = results.getString(1);
                            fcols.addElement(fcol.trim());
                        }
                        CloseQuery();
                    } catch (SQLException ex2) {
                        CloseQuery();
                    }

                    data.fkcols = fcols;
                    keys.setElementAt(data, x);

                }
            }
        }
        // ############ ORACLE
        if (DBMS.compareToIgnoreCase("oracle") == 0) {
            // Pairs each enabled unique or primary constraint k on Table with every constraint r
            // whose r_constraint_name points at it. k supplies the parent key, table and owner; r
            // supplies the child constraint, table and owner.
            sql = "SELECT\t        k.constraint_name,            k.table_name,            k.owner,           r.constraint_name,           r.table_name,            r.owner,            r.status FROM\t\tall_constraints r,       all_constraints k WHERE\t\tk.table_name = '"
                    + Table + "'" + " AND\t\tk.owner = '" + Schema + "'"
                    + " AND\t\tk.constraint_type in ('U', 'P')" + " AND\t\tr.r_constraint_name = k.constraint_name"
                    + " AND\t\tr.r_owner = k.owner" + "  AND k.STATUS = 'ENABLED'";
            ExecImmediate(sql);

            try {
                while (results.next()) {
                    fkey = results.getString(4);
                    pkey = results.getString(1);
                    table = results.getString(5);
                    pkschema = results.getString(3);
                    status = results.getString(7);
                    fkschema = results.getString(6);
                    pktable = results.getString(2);

                    data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema, fkschema);
                    keys.add(data);
                    processed = true;

                }
                CloseQuery();
            } catch (SQLException ex2) {
                CloseQuery();
            }

            for (int x = 0; x < keys.size(); x++) {
                pcols = new Vector();
                fcols = new Vector();
                data = (fkdata) keys.elementAt(x);
                pkey = data.pkeyname;
                fkey = data.keyname;
                // Both column lists are read from all_cons_columns ordered by position, so parent
                // and child columns line up by position.
                sql = "SELECT column_name, position FROM all_cons_columns  where constraint_name = '" + pkey
                        + "'" + " and owner = '" + data.pktable_schema + "'" + " ORDER BY position";
                ExecImmediate(sql);
                try {
                    while (results.next()) {
                        pcol = results.getString(1);

                        pcols.addElement(pcol);
                    }
                    CloseQuery();
                } catch (SQLException ex2) {
                    CloseQuery();
                }

                data.pkcols = pcols;

                sql = "SELECT column_name, position FROM all_cons_columns  where constraint_name = '" + fkey
                        + "'" + " and owner = '" + data.fktable_schema + "'" + "  ORDER BY position";
                ExecImmediate(sql);
                try {
                    while (results.next()) {
                        fcol = results.getString(1);
                        fcols.addElement(fcol);
                    }
                    CloseQuery();
                } catch (SQLException ex2) {
                    CloseQuery();
                }

                data.fkcols = fcols;
                keys.setElementAt(data, x);

            }
        }

        if (processed == false) { // not other vendors, using standard jdbc
            try {

                // getExportedKeys rows carry the parent schema, table and column in columns 2, 3
                // and 4, the child schema, table and column in 6, 7 and 8, FK_NAME in 12 and
                // PK_NAME in 13. A null schema falls back to the Schema argument.
                keydata = dbmd.getExportedKeys(catalog, Schema, Table);

                while (keydata.next()) {
                    pcols = new Vector();
                    fcols = new Vector();

                    pkschema = keydata.getString(2);
                    if (pkschema == null)
                        pkschema = Schema;
                    fkschema = keydata.getString(6);
                    if (fkschema == null)
                        fkschema = Schema;
                    fkey = keydata.getString(12);
                    pkey = keydata.getString(13);
                    pcol = keydata.getString(4);
                    fcol = keydata.getString(8);
                    pcols.add(pcol);
                    fcols.add(fcol);
                    table = keydata.getString(7);
                    pktable = keydata.getString(3);

                    // Consecutive rows with the same FK_NAME are merged into the last fkdata. Rows
                    // (FK_A, parent ID, child OID) and then (FK_A, REG, OREG) give one entry with
                    // pkcols [ID, REG] and fkcols [OID, OREG]. A row with a null FK_NAME is not
                    // added.
                    if (fkey != null) {
                        if (oldfkey.compareTo(fkey) != 0) {
                            data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema, fkschema);
                            keys.add(data);
                        } else {
                            data.pkcols.add(pcol);
                            data.fkcols.add(fcol);
                            keys.setElementAt(data, keys.size() - 1);
                        }
                    }
                    oldfkey = fkey;
                }
                keydata.close();
            } catch (SQLException e) {
                HandleSQLException(e, "Get Exported Keys", "");
            }
        }
        // The array is sized to keys.size(), which is exactly what copyInto needs.
        fkdata[] datas = new fkdata[keys.size()];
        keys.copyInto(datas);
        return datas;
    }

    /**
     * This method will return a fkdata array that contains details on imported keys.
     */
    public fkdata[] getImpForeignKeys(String catalog, String Schema, String Table, String column) {
        // Does the same as getForeignKeys, but for the keys Table itself declares toward other
        // tables. Each vendor query filters on the child side instead of the parent side. The
        // fallback is DatabaseMetaData.getImportedKeys, whose SQLException is swallowed without a
        // report.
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
        Vector keys = new Vector();
        String sql = "";
        Vector pcols = null;
        Vector fcols = null;
        String status = "";

        Schema = randfunctions.replace(Schema, "[", "");
        Schema = randfunctions.replace(Schema, "]", "");
        if (DBMS.equalsIgnoreCase("informix"))
            Schema = "%";
        boolean processed = false;

        if (DBMS.compareToIgnoreCase("Sybase Adaptive Server") == 0) {
            // Uses the same single-column sysreferences query as the exported form, but filters on
            // the referencing table (sr.tableid) being Table.
            sql = "select  object_name(sr.tableid) ,object_name(sr.constrid) ,object_name(sr.reftabid)  from sysreferences sr, syscolumns sc1, syscolumns sc2 where sr.tableid=sc1.id and sr.fokey1=sc1.colid  and sr.reftabid=sc2.id and sr.refkey1=sc2.colid and keycnt=1 and object_name(sr.tableid) = '"
                    + Table + "'";
            ExecImmediate(sql);
            if (results != null) {
                try {
                    while (results.next()) {
                        pkey = results.getString(2);
                        pktable = results.getString(3);
                        pkschema = Schema;
                        fkey = results.getString(2);
                        table = results.getString(1);
                        fkschema = Schema;
                        data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema.trim(),
                                fkschema.trim());
                        keys.add(data);
                        processed = true;
                    }
                    CloseQuery();
                } catch (SQLException ex2) {
                    System.out.println(ex2.getMessage());
                    CloseQuery();
                }
                for (int x = 0; x < keys.size(); x++) {
                    pcols = new Vector();
                    fcols = new Vector();
                    data = (fkdata) keys.elementAt(x);
                    pkey = data.pkeyname;
                    sql = "select sc1.name ,\t sc2.name from sysreferences sr, syscolumns sc1, syscolumns sc2  where sr.tableid=sc1.id and sr.fokey1=sc1.colid  and sr.reftabid=sc2.id and sr.refkey1=sc2.colid and keycnt=1 and object_name(sr.constrid) = '"
                            + pkey + "'";
                    ExecImmediate(sql);
                    try {
                        while (results.next()) {
                            fcol = results.getString(1);
                            pcol = results.getString(2);
                            pcols.addElement(pcol);
                            fcols.addElement(fcol);
                        }
                        CloseQuery();
                    } catch (SQLException ex2) {
                        CloseQuery();
                    }
                    data.pkcols = pcols;
                    data.fkcols = fcols;
                    keys.setElementAt(data, x);
                }
            }
        }
        if (DBMS.compareToIgnoreCase("db2400") == 0) {
            // ALL AS/400 KEYS
            sql = "SELECT DISTINCT REF.FK_NAME AS parent_key_name, REF.PKTABLE_NAME AS parent_table, REF.PKTABLE_SCHEM AS parent_schema, REF.FK_NAME AS child_constraint_name, REF.FKTABLE_NAME AS child_table, REF.FKTABLE_SCHEM AS child_schema FROM  SYSIBM.SQLFOREIGNKEYS REF WHERE  (REF.FKTABLE_SCHEM =upper('"
                    + Schema + "') " + "AND REF.FKTABLE_NAME = upper('" + Table + "'))";
            // Filters SYSIBM.SQLFOREIGNKEYS on the child table and schema (the FKTABLE columns),
            // both upper-cased. The loop below then fetches each key's column pairs as in the
            // exported form.
            ExecImmediate(sql);
            if (results != null) {
                try {
                    while (results.next()) {
                        pkey = results.getString(1);
                        pktable = results.getString(2);
                        pkschema = results.getString(3);
                        fkey = results.getString(4);
                        table = results.getString(5);
                        fkschema = results.getString(6);
                        data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema.trim(),
                                fkschema.trim());

                        keys.add(data);
                        processed = true;
                    }
                    CloseQuery();
                } catch (SQLException ex2) {
                    CloseQuery();
                }

                for (int x = 0; x < keys.size(); x++) {
                    pcols = new Vector();
                    fcols = new Vector();
                    data = (fkdata) keys.elementAt(x);
                    pkey = data.pkeyname;
                    pkschema = data.pktable_schema;
                    pktable = data.pktable;
                    sql = "SELECT PKCOLUMN_NAME, FKCOLUMN_NAME FROM SYSIBM.SQLFOREIGNKEYS WHERE FK_NAME='" + pkey
                            + "'" + " AND PKTABLE_NAME = '" + pktable + "'" + " and PKTABLE_SCHEM = '" + pkschema
                            + "'";
                    ExecImmediate(sql);
                    try {
                        while (results.next()) {
                            pcol = results.getString(1);
                            fcol = results.getString(2);
                            pcols.addElement(pcol);
                            fcols.addElement(fcol);
                        }
                        CloseQuery();
                    } catch (SQLException ex2) {
                        CloseQuery();
                    }
                    data.pkcols = pcols;
                    data.fkcols = fcols;
                    keys.setElementAt(data, x);
                }
            }
        }

        // ############ DB2 (SYSCAT catalog)
        if (DBMS.compareToIgnoreCase("db2") == 0) {
            // ALL DB2 KEYS
            sql = "SELECT REF.refkeyname AS parent_key_name, REF.reftabname AS parent_table,  REF.reftabschema AS parent_schema, REF.constname AS child_constraint_name, REF.tabname AS child_table, REF.tabschema AS child_schema FROM  SYSCAT.REFERENCES REF WHERE  (REF.tabschema =upper('"
                    + Schema + "')     AND REF.tabname=upper('" + Table + "'))";
            // Reads SYSCAT.REFERENCES rows where Table is the child (tabschema/tabname). The
            // following loop resolves parent and child columns through SYSCAT.KEYCOLUSE.
            ExecImmediate(sql);
            if (results != null) {
                try {
                    while (results.next()) {
                        pkey = results.getString(1);
                        pktable = results.getString(2);
                        pkschema = results.getString(3);
                        fkey = results.getString(4);
                        table = results.getString(5);
                        fkschema = results.getString(6);
                        data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema.trim(),
                                fkschema.trim());

                        keys.add(data);
                        processed = true;
                    }
                    CloseQuery();
                } catch (SQLException ex2) {
                    // A failed query clears processed, so the SYSIBM fallback below runs for
                    // "db2".
                    processed = false;
                    CloseQuery();
                }

                for (int x = 0; x < keys.size(); x++) {
                    pcols = new Vector();
                    fcols = new Vector();
                    data = (fkdata) keys.elementAt(x);
                    pkey = data.pkeyname;
                    fkey = data.keyname;

                    sql = "SELECT colname, colseq FROM SYSCAT.KEYCOLUSE WHERE constname='" + pkey + "'"
                            + " AND tabname = '" + data.pktable + "'" + " and tabschema = '" + pkschema + "'";
                    ExecImmediate(sql);
                    try {
                        while (results.next()) {
                            pcol = results.getString(1);
                            pcols.addElement(pcol);
                        }
                        CloseQuery();
                    } catch (SQLException ex2) {
                        CloseQuery();
                    }
                    data.pkcols = pcols;

                    sql = "SELECT colname, colseq FROM SYSCAT.KEYCOLUSE WHERE constname='" + fkey + "'"
                            + " AND tabname = '" + data.table + "'" + " and tabschema = '" + fkschema + "'";
                    ExecImmediate(sql);
                    try {
                        while (results.next()) {
                            fcol = results.getString(1);
                            fcols.addElement(fcol);
                        }
                        CloseQuery();
                    } catch (SQLException ex2) {
                        CloseQuery();
                    }

                    data.fkcols = fcols;
                    keys.setElementAt(data, x);
                }
            }

        }
        if (processed == false) {
            if (DBMS.compareToIgnoreCase("db2") == 0) {
                // Selects the relations whose child table (TBNAME) and creator match. The column
                // lookups that follow are the same as in the exported form.
                sql = "SELECT DISTINCT B.REFTBNAME , B.REFTBCREATOR, B.TBNAME, B.CREATOR, B.RELNAME, A.RELNAME, B.ENFORCED FROM SYSIBM.SYSFOREIGNKEYS A, SYSIBM.SYSRELS B WHERE A.RELNAME = B.RELNAME AND B.TBNAME = '"
                        + Table + "' " + "AND B.CREATOR = '" + Schema + "'" + " AND B.CREATOR = A.CREATOR ";
                ExecImmediate(sql);
                try {
                    while (results.next()) {
                        table = results.getString(3);
                        pktable = results.getString(1);
                        pkschema = results.getString(2);
                        fkschema = results.getString(4);
                        fkey = results.getString(5);
                        pkey = results.getString(6);
                        status = results.getString(7);

                        data = new fkdata(fkey.trim(), pkey.trim(), null, null, table.trim(), pktable.trim(),
                                pkschema.trim(), fkschema.trim());
                        keys.add(data);
                        processed = true;

                    }
                    CloseQuery();
                } catch (SQLException ex2) {
                    CloseQuery();
                    processed = false;
                }

                for (int x = 0; x < keys.size(); x++) {
                    pcols = new Vector();
                    fcols = new Vector();
                    data = (fkdata) keys.elementAt(x);
                    // first get primary key cols
                    sql = "SELECT K.COLNAME FROM SYSIBM.SYSINDEXES X , SYSIBM.SYSKEYS K  WHERE X.TBCREATOR = '"
                            + data.pktable_schema + "'" + " AND X.UNIQUERULE = 'P'" + " AND X.TBNAME = '"
                            + data.pktable + "'" + " AND K.IXCREATOR = X.CREATOR"
                            + " AND K.IXNAME = X.NAME ORDER BY K.COLSEQ";
                    ExecImmediate(sql);

                    try {
                        while (results.next()) {
                            pcol = results.getString(1);
                            pcols.addElement(pcol.trim());
                        }
                        CloseQuery();
                    } catch (SQLException ex2) {
                        CloseQuery();
                    }
                    data.pkcols = pcols;

                    sql = "SELECT DISTINCT COLNAME, COLSEQ FROM  SYSIBM.SYSFOREIGNKEYS A, SYSIBM.SYSRELS B  WHERE A.RELNAME = B.RELNAME AND B.TBNAME = '"
                            + data.table + "'" + " AND B.CREATOR = '" + data.fktable_schema
                            + "' AND B.CREATOR = A.CREATOR ORDER BY COLSEQ";

                    ExecImmediate(sql);

                    try {
                        while (results.next()) {
                            fcol = results.getString(1);
                            fcols.addElement(fcol.trim());
                        }
                        CloseQuery();
                    } catch (SQLException ex2) {
                        CloseQuery();
                    }

                    data.fkcols = fcols;
                    keys.setElementAt(data, x);
                }
            }
        }
        // ############ ORACLE
        if (DBMS.compareToIgnoreCase("oracle") == 0) {
            // Starts from Table's referential constraints r (type 'R') and joins the enabled
            // constraint k that each one references. k supplies the parent key, table and owner.
            sql = "SELECT\tk.constraint_name,       k.table_name,      k.owner,       r.constraint_name,       r.table_name,       r.owner,       r.status FROM\t\tall_constraints r,           all_constraints k WHERE\t\tr.table_name = '"
                    + Table + "'" + " AND\t\tr.owner = '" + Schema + "'" + " AND\t\tr.constraint_type = 'R'"
                    + " AND\t\tk.constraint_name = r.r_constraint_name" + " AND\t\tk.owner = r.r_owner"
                    + "  AND k.STATUS = 'ENABLED'";
            ExecImmediate(sql);
            try {
                while (results.next()) {
                    fkey = results.getString(4);
                    pkey = results.getString(1);
                    table = results.getString(5);
                    pkschema = results.getString(3);
                    status = results.getString(7);
                    fkschema = results.getString(6);
                    pktable = results.getString(2);

                    data = new fkdata(fkey, pkey, fcols, pcols, table, pktable, pkschema, fkschema);

                    keys.add(data);
                    processed = true;

                }
                CloseQuery();
            } catch (SQLException ex2) {
                CloseQuery();
            }

            for (int x = 0; x < keys.size(); x++) {
                pcols = new Vector();
                fcols = new Vector();
                data = (fkdata) keys.elementAt(x);
                pkey = data.pkeyname;
                fkey = data.keyname;
                sql = "SELECT column_name, position FROM all_cons_columns  where constraint_name = '" + pkey
                        + "'" + " and owner = '" + data.pktable_schema + "'" + "  ORDER BY position";
                ExecImmediate(sql);
                try {
                    while (results.next()) {
                        pcol = results.getString(1);

                        pcols.addElement(pcol);
                    }
                    CloseQuery();
                } catch (SQLException ex2) {
                    CloseQuery();
                }

                data.pkcols = pcols;

                sql = "SELECT column_name, position FROM all_cons_columns  where constraint_name = '" + fkey
                        + "'" + " and owner = '" + data.fktable_schema + "'" + " ORDER BY position";
                ExecImmediate(sql);
                try {
                    while (results.next()) {
                        fcol = results.getString(1);
                        fcols.addElement(fcol);
                    }
                    CloseQuery();
                } catch (SQLException ex2) {
                    CloseQuery();
                }

                data.fkcols = fcols;
                keys.setElementAt(data, x);

            }
        }
        if (processed == false) {

            try {
                // Uses getImportedKeys with the same column layout and the same merge of
                // consecutive rows as the exported form. An SQLException leaves the keys gathered
                // up to that point.
                keydata = dbmd.getImportedKeys(catalog, Schema, Table);
                while (keydata.next()) {
                    pcols = new Vector();
                    fcols = new Vector();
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
                            data.pkcols.add(pcol);
                            data.fkcols.add(fcol);
                            keys.setElementAt(data, keys.size() - 1);
                        }
                    }

                    oldfkey = fkey;

                }
                keydata.close();

            } catch (SQLException e) {
            }
        }

        fkdata[] datas = new fkdata[keys.size()];
        keys.copyInto(datas);
        return datas;
    }
}
