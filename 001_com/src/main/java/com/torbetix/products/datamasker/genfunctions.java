package com.torbetix.products.datamasker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.jdom2.xpath.XPathFactory;

public class genfunctions {

	static String xmlreport = "";
	static fileFunctions filef = new fileFunctions();
	static boolean firstxmlreportwrite = true;
	static HashMap<String,HashMap<Integer,String>> seedFiles = new HashMap<String,HashMap<Integer,String>>();
	static HashMap<String,Integer> relxpaths = new HashMap<String,Integer>();
	static XMLOutputter xmlOutputter = new XMLOutputter();
	static SAXBuilder saxBuilder = new SAXBuilder();
	static XPathFactory xpathFactory = XPathFactory.instance();
	public static final String ENCODING_STR = "encoding";
	public static final String STANDALONE_STR = "standalone";

	/**
	 * Returns the lines that are not blank, untrimmed and in file order. Exits if the file is
	 * missing or has no such lines, but returns null if it cannot be opened after the existence
	 * check.
	 */
	static ArrayList readfiletoArray(String filename,boolean showlines) {
		if (Datamasker.diags > 0) methodNameDiags("start",false);
	    // read the file's non-blank lines into an array
        
	    File f = new File(filename);
	    if (!f.exists()) {
	    	Datamasker.processErrors("File " + filename + " not found");
	    	Datamasker.processOutputs("File " + filename + " not found");
	    	Datamasker.processOutputs("If running on a non windows environment please ensure the file name is in the correct case");
			Datamasker.FDMExit(1);
	    }
	    FileInputStream in = null;
		try {
			in = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			Datamasker.processOutputs(e.getMessage());
			Datamasker.processErrors(e.getMessage());
			return null;
		}
      
		// No charset is given, so the platform default decodes the file.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line ="";
		ArrayList lines = new ArrayList();
		int linesread = 0;
		try {
			while (( line = br.readLine()) != null) {
				String test = line.trim();
				if (test.length() > 0) {
					lines.add(line);
					linesread++;
					// Progress is reported every 10000 kept lines; blank lines do not count.
					if (showlines) if (linesread % 10000 == 0)  Datamasker.processOutputs(Integer.toString(linesread) +" lines read from " + filename);
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (lines.size() < 1) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0065-FileEmpty",filename));
			Datamasker.processErrors(Datamasker.formatMessage("m0065-FileEmpty",filename));
			Datamasker.FDMExit(1);
		}
		if (showlines) Datamasker.processOutputs(Integer.toString(linesread) +" lines read from " + filename);
		return lines;
	}
	
	/**
	 * The occurrence spec has the form "N(token)", e.g. val "a,b,c" with "2(,)" gives 3. With no
	 * number before "(" the result stays -1, and a null or blank val gives 0.
	 */
	public static int getOcurrance(String val, String occurance) {
		int start = -1;
		int end = -1; 
		int pos = 0;
		Integer Occ = 0;
		String token = "";
		
		if (val == null) return 0;
		if (val.trim().length() < 1) return 0;
		String ret = val;
		
		if (occurance.length() > 0) {
			pos = occurance.indexOf("(");
			if (pos > 0) {
				String S = occurance.substring(0,pos);
				S = S.trim();
				try {
					Occ = new Integer(S);
				} catch (NumberFormatException nex) {
					Datamasker.processErrors("Value for Ocurrance must be a number");
					Datamasker.processOutputs("Value for Ocurrance must be a number");
					Datamasker.processOutputs(occurance);
				}
				token = occurance.substring(pos+1,occurance.length());
				token = randfunctions.replace(token, "(", "");
				token = randfunctions.replace(token, ")", "");
				start = ordinalIndexOf(val, token, Occ);
			}
		}
		return start;
	}

	/**
	 * from is inclusive and to is exclusive, e.g. ("abcdef", 1, 3, "X") gives "aXdef".
	 */
	public static String replaceOccurance(String val, int from, int to, String maskedVal) {
		String ret = "";
		String left  = val.substring(0, from);
		String right = val.substring(to, val.length());
		ret = left + maskedVal + right;
		return ret;
	}	
	
	/**
	 * Both specs use the "N(token)" form. The result starts at the from token and stops before the
	 * to token, e.g. "a,b,c" with "1(,)" and "2(,)" gives ",b".
	 */
	static String getOcurranceVal(String val, String from,String to) {
		String ret = "";
		int start = 0;
		int end = 0; 
		int pos = 0;
		Integer FromOcc = 0;
		Integer ToOcc = 0;
		String token = "";
		if (val == null) return null;
		if (val.trim().length() < 1) return val;
		ret = val;
		
		if (from.length() > 0) {
			pos = from.indexOf("(");
			if (pos > 0) {
				String S = from.substring(0,pos);
				S = S.trim();
				try {
					FromOcc = new Integer(S);
				} catch (NumberFormatException nex) {
					Datamasker.processErrors("Value for first Ocurrance must be a number");
					Datamasker.processOutputs("Value for first Ocurrance must be a number");
					Datamasker.processOutputs(from);
				}
				token = from.substring(pos+1,from.length());
				token = randfunctions.replace(token, "(", "");
				token = randfunctions.replace(token, ")", "");
				start = ordinalIndexOf(val,token,FromOcc);
			}
		}
		if (to.length() > 0) {
			pos = to.indexOf("(");
			if (pos > 0) {
				String S = to.substring(0,pos);
				S = S.trim();
				try {
					ToOcc = new Integer(S);
				} catch (NumberFormatException nex) {
					Datamasker.processErrors("Value for to Ocurrance must be a number");
					Datamasker.processOutputs("Value for to Ocurrance must be a number");
					Datamasker.processOutputs(to);
				}
				if (ToOcc.intValue() < FromOcc.intValue()) {
					Datamasker.processErrors("Value for from Ocurrance must less than to occurance");
					Datamasker.processOutputs("Value for from Ocurrance must less than to occurance");
					Datamasker.processOutputs("from:" + from + " to:" + to);
				}
				token = to.substring(pos+1,to.length());
				token = randfunctions.replace(token, "(", "");
				token = randfunctions.replace(token, ")", "");
				end = ordinalIndexOf(val,token,ToOcc);
			}
		}		
		ret = val.substring(start, end);
		return ret;
	}

	/**
	 * Returns the index of the nth match, or -1 if there are fewer. Any n of 1 or less gives the
	 * first match. Matches may overlap: ("aaa", "aa", 2) gives 1.
	 */
	public static int ordinalIndexOf(String str, String substr, int n) {
	    int pos = str.indexOf(substr);
	    while (--n > 0 && pos != -1)
	        pos = str.indexOf(substr, pos + 1);
	    return pos;
	}
	
	static void memUsage() {
		int  mb = 1024*1024;

		//Getting the runtime reference from system
		Runtime instance = Runtime.getRuntime();

		Datamasker.processOutputs("Total Memory: " + instance.totalMemory() / mb);
		Datamasker.processOutputs("Free Memory: " + instance.freeMemory() / mb);
		// Integer division truncates each figure to whole megabytes.
		Datamasker.processOutputs("Used Memory: "  + (instance.totalMemory() - instance.freeMemory()) / mb);
		Datamasker.processOutputs("Max Memory: " + instance.maxMemory() / mb);
	}
	
	/**
	 * CONCAT and COMBINEVALS maps never count as masking a column. A null name returns false only
	 * once some other map is reached.
	 */
	static boolean ColumnIsMasked(String colname, Vector<columnMap> maps) {
		for (int x = 0; x < maps.size(); x++) {
			columnMap map = maps.get(x);
			if (map.function.compareToIgnoreCase("CONCAT") == 0) continue;
			if (map.function.compareToIgnoreCase("COMBINEVALS") == 0) continue;
			if (colname == null) return false;
			if (map.column.compareToIgnoreCase(colname) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty path stays empty rather than becoming "/".
	 */
	static String addLastSlash(String path) {
		if (path.length() < 1) return "";
		path = allForwardSlash(path);
		String test = path.substring(path.length()-1,path.length());
		if (test.compareTo("/") != 0) path += "/";
		return path;
	}

	private static Object getMaskedVal(String column, Vector<columnData> maskvals) {
		for (int x = 0; x < maskvals.size(); x++) {
			columnData cd = maskvals.elementAt(x);
			// Names compare case-insensitively and the first match wins.
			if (cd.colname.compareToIgnoreCase(column) == 0) {
				return cd.data;
			}
		}
		return null;
	}

	static Vector<combineData> addtocombined(Vector<combineData> combinedvals, String colname, Object val, String Dataname, int Precision, int Colsize, String Coltype, String Xrefident, Object Orig, String Notes,
			String Dateformat, String function,int start, int len) {
		// len is used as the end index, not a length: start 2 and len 4 on "abcdef" give "bcd".
		if (start > 0 && len > 0 && val != null) {
			String valstring = val.toString();
			val = valstring.substring(start-1,len);
		}
		
		
		if (combinedvals.size() < 1) {
			Vector vals = new Vector();
			vals.addElement(val);
			combineData cd = new combineData(colname, vals,Dataname,Precision,Colsize,Coltype,Xrefident,Orig,Notes,Dateformat,function,start,len);
			combinedvals.addElement(cd);
		} else {
			for (int x = 0; x < combinedvals.size(); x++) {
				combineData cd = combinedvals.elementAt(x);
				// Values are grouped by column name, ignoring case. The metadata of the first
				// entry for a column is kept, and later calls only append their value.
				if (cd.colname.compareToIgnoreCase(colname) == 0) {
					cd.datas.addElement(val);
					combinedvals.setElementAt(cd, x);
					return combinedvals;
				}
			}
			Vector vals = new Vector();
			vals.addElement(val);
			combineData cd = new combineData(colname, vals,Dataname,Precision,Colsize,Coltype,Xrefident,Orig,Notes,Dateformat,function,start,len);
			combinedvals.addElement(cd);
		}
		return combinedvals;
	}
	
	static String getDate() {
		String time = "";
		long current = System.currentTimeMillis();
	    Date date = new Date(current);
	    // The date is formatted in the default time zone.
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	    time = df.format(date);
		return time;
	}
	
}
