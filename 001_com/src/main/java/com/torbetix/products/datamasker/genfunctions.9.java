package com.torbetix.products.datamasker;

import com.torbetix.products.datamasker.db.converter.ClobToStringConverter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.xml.transform.stream.StreamResult;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import org.xml.sax.InputSource;

/**
 * Static helpers for column-type checks, CLOB text extraction, environment expansion in paths, and
 * loading blob files from the BLOBS directory under the working directory.
 */
public class genfunctions
{ 

	// Some DB2 drivers hold the sql.Clob as class tdc or dc, get around the var types by using the base Object and determining it's type 
	// properly and then casting the correct class type
	public static String clobObjectToString(Object o) {
		StreamResult result = new StreamResult(new StringWriter());
		InputSource in=null;
		boolean processed=false;
		String clobString = "";
		
		// The object must not be null, because getClass throws otherwise.
		String classname = o.getClass().getName();
		// Oracle
		CLOB oc=null;
		Clob c=null;
		
		// See if it's an Oracle CLOB
		if (classname.compareToIgnoreCase("oracle.sql.CLOB") == 0) {
			oc = ((CLOB) o);
			try {
				Reader r = oc.getCharacterStream();
				in= new InputSource(r);
			} catch (SQLException e) {
			}
			clobString = genfunctions.clobToString(oc);
			processed=true;
		}

		// See if it looks anything like a clob
		if (!processed && (classname.toLowerCase()).indexOf("clob") > 0) {
			c = (Clob) o;
			try {
				Reader r = c.getCharacterStream();
				in= new InputSource(r);
			} catch (SQLException e) {
			}
			clobString = genfunctions.clobToString(c);
			processed=true;
		}
	
		// See if it's a sql.Clob the DB2 driver needs this
		if (!processed && classname.compareToIgnoreCase("com.ibm.db2.jcc.b.dc") == 0) {
			c = (Clob) o;
			try {
				Reader r = c.getCharacterStream();
				in= new InputSource(r);
			} catch (SQLException e) {
			}
			clobString = clobToString(c);
			processed=true;
		}
	
		if (!processed) {
			// Used only when none of the CLOB checks matched.
			clobString = o.toString(); // Give it one last shot using toString
		}
	
		return clobString;
	}

	// Convert a Clob to a String
	public static String clobToString(Clob orig) {
		return new ClobToStringConverter().clobToString(orig);
	}

	// Split a comma delimited line into a Vector of strings
	public static Vector<String> splitCSVline(String line) {
		Vector<String> tokens = new Vector<String>();
		// StringTokenizer drops empty fields and ignores quotes. For example, "a,,b" gives [a, b],
		// and an empty line gives an empty Vector.
		StringTokenizer st = new StringTokenizer(line, ",");
		while (st.hasMoreTokens()) {
			tokens.addElement(st.nextToken());
		}
		return tokens;
	}


	// Find out where in the name/value pairs the column is located, return base 1 index
	public static int getColumnIndex(Vector allcols, String colname) {
		for (int x = 0; x < allcols.size(); x++)
		{
			if (allcols.elementAt(x).toString().compareToIgnoreCase(colname) == 0)
			{
				// The result is 1-based and 0 means not found. For example, ["ID","NAME"] with
				// "name" gives 2.
				return x + 1;
			}
		}
		return 0;
	}
	
	
	// is the type numeric
	public static boolean isnumeric(String coltype)
	{
		int pos = 0;
		// If the coltype has a (x,x) in it get rid of it
		pos = coltype.indexOf("(");
		// A "(" at position 0 is not stripped. For example, "DECIMAL(10,2)" becomes "decimal"
		// before the exact matches below.
		if (pos > 0)
		{
			coltype = coltype.substring(0, pos);
		}
		coltype = coltype.toLowerCase();
		
		if (coltype.compareTo("bigint") == 0)
			return true;
		if (coltype.compareTo("decimal") == 0)
			return true;
		if (coltype.compareTo("double") == 0)
			return true;
		if (coltype.compareTo("float") == 0)
			return true;
		if (coltype.compareTo("integer") == 0)
			return true;
		if (coltype.compareTo("int") == 0)
			return true;
		if (coltype.compareTo("numeric") == 0)
			return true;
		if (coltype.compareTo("real") == 0)
			return true;
		if (coltype.compareTo("smallint") == 0)
			return true;
		
		if (coltype.compareTo("tinyint") == 0)
			return true;
		
		if (coltype.compareTo("number") == 0)
			return true;
		
		if (coltype.compareTo("money") == 0)
			return true;
			if (coltype.compareTo("smallmoney") == 0)
			return true;
			if (coltype.compareTo("bit") == 0)
				return true;
		
			if (coltype.compareTo("mediumint") == 0)
				return true;
		if (coltype.compareTo("bit") == 0)
			return true;

		if (coltype.compareTo("varbinary") == 0)
			return true;
		if (coltype.compareTo("byteint") == 0)
			return true;

		if (coltype.compareTo("int1") == 0)
			return true;
		if (coltype.compareTo("int2") == 0)
			return true;
		if (coltype.compareTo("int4") == 0)
			return true;
		if (coltype.compareTo("int8") == 0)
			return true;
	
		return false;
	}
	
	// Map the data types from the input to the java data type
	static String getJavaDatatype(String coltype)
	{
		// Names are matched whole, with no "(x,y)" stripping, so "decimal(10,2)" falls through to
		// the String default.
		if (coltype.compareToIgnoreCase("timestamp") == 0)
			return "java.sql.timestamp";
		if (coltype.compareToIgnoreCase("datetime") == 0)
			return "java.sql.timestamp";
		if (coltype.compareToIgnoreCase("smalldatetime") == 0)
			return "java.sql.timestamp";
		if (coltype.compareToIgnoreCase("date") == 0)
			return "java.sql.Date";
		if (coltype.compareToIgnoreCase("time") == 0)
			return "java.sql.Time";
		if (coltype.compareToIgnoreCase("ingresdate") == 0)
			return "java.sql.Date";
		if (coltype.compareToIgnoreCase("ansidate") == 0)
			return "java.sql.Date";
		if (coltype.compareToIgnoreCase("bigint") == 0)
			return "java.math.BigInteger";
		if (coltype.compareToIgnoreCase("decimal") == 0)
			return "java.math.BigDecimal";
		if (coltype.compareToIgnoreCase("double") == 0)
			return "java.math.BigDecimal";
		if (coltype.compareToIgnoreCase("float") == 0)
			return "java.lang.Float";
		if (coltype.compareToIgnoreCase("integer") == 0)
			return "java.lang.Integer";
		if (coltype.compareToIgnoreCase("int") == 0)
			return "java.lang.Integer";
		if (coltype.compareToIgnoreCase("numeric") == 0)
			return "java.math.BigDecimal";
		if (coltype.compareToIgnoreCase("real") == 0)
			return "java.math.BigDecimal";
		if (coltype.compareToIgnoreCase("smallint") == 0)
			return "java.lang.Integer";
		if (coltype.compareToIgnoreCase("tinyint") == 0)
			return "java.lang.Integer";
		if (coltype.compareToIgnoreCase("number") == 0)
			return "java.math.BigDecimal";
		if (coltype.compareToIgnoreCase("money") == 0)
			return "java.lang.Integer";
		if (coltype.compareToIgnoreCase("smallmoney") == 0)
			return "java.lang.Integer";
		if (coltype.compareToIgnoreCase("bit") == 0)
			return "java.lang.Integer";
		if (coltype.compareToIgnoreCase("varchar") == 0)
			return "java.lang.String";
		if (coltype.compareToIgnoreCase("varchar2") == 0)
			return "java.lang.String";
		if (coltype.compareToIgnoreCase("char") == 0)
			return "java.lang.String";
		if (coltype.compareToIgnoreCase("text") == 0)
			return "java.sql.Clob";
		if (coltype.compareToIgnoreCase("clob") == 0)
			return "java.sql.Clob";
		if (coltype.compareToIgnoreCase("blob") == 0)
			return "java.sql.Blob";
		if (coltype.compareToIgnoreCase("varbinary") == 0)
			return "java.sql.Blob";

		// Any type not listed, including sized forms, maps to String.
		return "java.lang.String"; // Default to java.lang.String, when in doubt, return String

	}

	//is type a date?
	static boolean isdate(String coltype)
	{
		// If the coltype has a (x,x) in it get rid of it
		int pos = 0;
		pos = coltype.indexOf("(");
		if (pos > 0)
		{
			coltype = coltype.substring(0, pos);
		}
		coltype = coltype.toLowerCase();
		
		if (coltype.compareTo("date") == 0)
			return true;
		if (coltype.compareTo("datetime") == 0)
			return true;
		if (coltype.compareTo("datetime2") == 0)
			return true;
		if (coltype.compareTo("timestamp") == 0)
			return true;
		if (coltype.compareTo("time") == 0)
			return true;

		if (coltype.compareTo("ingresdate") == 0)
			return true;
		if (coltype.compareTo("ansidate") == 0)
			return true;

		if (coltype.compareTo("smalldatetime") == 0)
			return true;

		// "year" counts as a date here, but getJavaDatatype maps it to the String default.
		if (coltype.compareTo("year") == 0)
			return true;

		return false;
	}


	/**
	 * Read up any environment value, matching the name case-insensitively.
	 * Exits the program if the variable is not set.
	 * @param key  for the environment
	 * @return value  for the environment
	 */
	static String getEnvValue(String key)
	{
		Map env = System.getenv();
		for (Object o : env.entrySet()) {
	            Map.Entry pairs = (Map.Entry) o;
	            // The first case-insensitive match in map order wins, so variables that differ
	            // only by case give an order-dependent result.
	            if (pairs.getKey().toString().compareToIgnoreCase(key) == 0)
	            {
	            		return pairs.getValue().toString();
	            }
        }
		// If we got to here, we didn't find the variable
		Datamasker.processOutputs("Unable to locate environment variable:"+key);
		Datamasker.processErrors("Unable to locate environment variable:"+key);
		Datamasker.FDMExit(1);
		// Reached only if FDMExit returns.
		return null;
	}	

	/**
	 * If there are any %% or ${} items in the file name convert them to
	 * the actual environment variable value in the string
	 */
	static String getPathWithVariables(String filename)
	{
		if (filename == null)
			return filename;
		int pos1=0;
		int pos2=0;
		String tokentocheck1="%";  // default to windows format
		String tokentocheck2="%";
		String token="";
		String envValue="";

			
		// The format is chosen once for the whole name: if any "${" appears, "%VAR%" parts are
		// left as they are. For example, "${HOME}/x" becomes the value of HOME followed by "/x",
		// and "%TEMP%\a" becomes the value of TEMP followed by "\a".
		if (filename.indexOf("${") > -1)
		{
			tokentocheck1="${"; // switch to linux format
			tokentocheck2="}";
		}
		pos1 = filename.indexOf(tokentocheck1);
		while (pos1 > -1)
		{
			// The search starts one past the opener so that with "%" the opening sign is not found
			// again as the closer.
			pos2=filename.indexOf(tokentocheck2, pos1+1);
			if (pos2 > -1)
			{
				token = filename.substring(pos1,pos2+1); // include the %% or ${} included 
				token = randfunctions.replace(token, tokentocheck1, "");
				token = randfunctions.replace(token, tokentocheck2, "");				
				envValue=getEnvValue(token);
				filename = randfunctions.replace(filename, tokentocheck1+token+tokentocheck2, envValue);
				// The search restarts from the beginning, so a value that itself contains the
				// delimiter is expanded again. An opener with no closer ends the loop and leaves
				// the rest of the name unchanged.
				pos1 = filename.indexOf(tokentocheck1); // loop around and check for multiple vars
			}
			else
			{
				pos1=-1;
			}
		}
		return filename;
	}

	// Returns the files in the blob directory
	static Vector<FileInputStream> loadSqlServerBlobs()
	{
		String userdir = System.getProperty("user.dir");
		File folder = new File(userdir+"/BLOBS");
		if (!folder.exists()) {
			Datamasker.processOutputs("Blob directory " +userdir+"/BLOBS does not exist");
			Datamasker.FDMExit(1);			
		}
		File[] listOfFiles = folder.listFiles();
		// A directory holding only subdirectories passes this check but yields an empty Vector,
		// because only regular files are added.
		if (listOfFiles.length < 1) {
			Datamasker.processOutputs("Blob directory " +userdir+"/BLOBS is empty");
			Datamasker.FDMExit(1);						
		}
		Vector blobs = new Vector();
		// listFiles gives no guaranteed order, so the position of each blob can differ between
		// runs.
		for (int x = 0; x < listOfFiles.length; x++) {
			if (listOfFiles[x].isFile()) {
				File file = listOfFiles[x];
				blobs.addElement(file);
			}
		}
		return blobs;
	}

	
	// Returns an array of binary byte data for the blob directory
	static Vector loadBlobData()
	{
		String userdir = System.getProperty("user.dir");
		File folder = new File(userdir+"/BLOBS");
		if (!folder.exists()) {
			Datamasker.processOutputs("Blob directory " +userdir+"/BLOBS does not exist");
			Datamasker.FDMExit(1);			
		}
		File[] listOfFiles = folder.listFiles();
		if (listOfFiles.length < 1) {
			Datamasker.processOutputs("Blob directory " +userdir+"/BLOBS is empty");
			Datamasker.FDMExit(1);						
		}
		Vector blobs = new Vector();
		for (int x = 0; x < listOfFiles.length; x++) {
			if (listOfFiles[x].isFile()) {
				File file = listOfFiles[x];
			    // The array is sized from the length at listing time and cast to int, so each file
			    // must fit in an int-sized array. readFully then reads exactly that many bytes.
			    byte[] fileData = new byte[(int) file.length()];
			    DataInputStream dis = null;
				// Read all of the bytes from the file into the array
				try {
					dis = new DataInputStream(new FileInputStream(file));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				try {
					dis.readFully(fileData);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				blobs.addElement(fileData);
			}
		}
		return blobs;
	}
	

	// Returns temporary Oracle BLOBs holding the data of each file in the blob directory
	static Vector loadOracleBlobData(DBUtils db)
	{
		String userdir = System.getProperty("user.dir");
		File folder = new File(userdir+"/BLOBS");
		if (!folder.exists()) {
			Datamasker.processOutputs("Blob directory " +userdir+"/BLOBS does not exist");
			Datamasker.FDMExit(1);			
		}
		File[] listOfFiles = folder.listFiles();
		if (listOfFiles.length < 1) {
			Datamasker.processOutputs("Blob directory " +userdir+"/BLOBS is empty");
			Datamasker.FDMExit(1);						
		}
		Vector blobs = new Vector();
		BLOB newBlob = null;
		for (int x = 0; x < listOfFiles.length; x++) {
			if (listOfFiles[x].isFile()) {
				File file = listOfFiles[x];
			    byte[] fileData = new byte[(int) file.length()];
			    DataInputStream dis = null;
				// Read all of the bytes from the file into the array
				try {
					dis = new DataInputStream(new FileInputStream(file));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				try {
					dis.readFully(fileData);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Create a new temporary blob
				try {
					newBlob = BLOB.createTemporary(db.connection, false, 10);
					newBlob.setBytes(1L, fileData);
				} catch (SQLException e) {
					// See if we have it available
					try {
						// If setBytes fails, the same bytes are written with putBytes. If that
						// also fails, the whole load returns null and blobs already created are
						// not returned.
						newBlob.putBytes(1L,fileData);
					} catch (SQLException e1) {
						// We're really hosed here
						return null;
					}
				}
				// One temporary BLOB per regular file, in listing order.
				blobs.addElement(newBlob);
			}
		}
		return blobs;
	}

	
	
}
