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
import com.torbetix.products.datamasker.constants.SupportedFunctionEnum;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.sql.CLOB;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.IllegalDataException;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.xml.sax.InputSource;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.util.Collections;
import javax.xml.transform.TransformerFactoryConfigurationError;
import org.jdom2.output.Format;
import org.jdom2.output.support.AbstractXMLOutputProcessor;
import org.jdom2.output.support.FormatStack;
import org.jdom2.output.support.XMLOutputProcessor;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;
import com.ca.catdm.datamasker.pugixml.xml_document;
import com.ca.catdm.datamasker.pugixml.xml_node;
import com.torbetix.products.datamasker.xml.UniversalNamespaceCache;
import com.torbetix.products.datamasker.xml.XmlFilePugiParser;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.internal.JsonFormatter;
import java.util.Stack;
import javax.xml.transform.dom.DOMSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.jayway.jsonpath.InvalidJsonException;
import java.util.Arrays;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import java.util.Iterator;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import com.torbetix.products.datamasker.db.converter.ClobToStringConverter;
import java.io.DataInputStream;
import java.util.Map;
import oracle.sql.BLOB;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class genfunctions {

	static String xmlreport = "";
	static fileFunctions filef = new fileFunctions();
	/**
	 * The XML report file is deleted once, before its first write in the process.
	 */
	static boolean firstxmlreportwrite = true;
	/**
	 * Cache of loaded seed lists, each mapping an integer key to a value. It is kept for the life
	 * of the process and shared by all callers.
	 */
	static HashMap<String,HashMap<Integer,String>> seedFiles = new HashMap<String,HashMap<Integer,String>>();
	/**
	 * This map is static, so all callers share it.
	 */
	static HashMap<String,Integer> relxpaths = new HashMap<String,Integer>();
	static XMLOutputter xmlOutputter = new XMLOutputter();
	static SAXBuilder saxBuilder = createSaxBuilder();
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
	 * True when one coldata in cols has the column's name, ignoring case; false for a null name.
	 */
	static boolean columnSelected(ArrayList cols, String column) {
		for (int x = 0; x < cols.size(); x++) {
			if (((coldata) cols.get(x)).colname.equalsIgnoreCase(column)) return true;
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
	
	
	/**
	 * Writes an HTML report that rates how easily each masking function used in the map can be reversed.
	 * Duplicate table/column/function rows are reported once.
	 */
	static void maskingReport(Vector maprows, String mapcsv)
	{
		@SuppressWarnings("rawtypes")
		Vector	tempmaprows=new Vector();
		// This starts at index 1, so the first element of maprows is never compared or reported.
		// With zero or one element, the table is written with only its header row.
		for (int x=1;x<maprows.size();x++)
		{
	        Vector maprow =(Vector)maprows.elementAt(x);
	        // toString() throws NullPointerException on a null entry, so table, column and
	        // function must be present and non-null in every row after the first. Each row must
	        // also be a Vector, or the cast above throws.
	        String mtable=maprow.elementAt(0).toString();		
	        String mcolumn=maprow.elementAt(1).toString();		
	        String mfunction=maprow.elementAt(2).toString();		
	        boolean include=true;
	        // Only the first row seen for each table, column and function triple is kept, compared
	        // ignoring case. "CUST,Name,RANDOM" and "cust,NAME,random" give one report line. Each
	        // new row is checked against every row kept so far, so the cost grows with the square
	        // of the row count.
	        for (int y=0;y<tempmaprows.size();y++)
	        {
		        Vector maprow2=(Vector)tempmaprows.elementAt(y);
		        String mtable2=maprow2.elementAt(0).toString();		
		        String mcolumn2=maprow2.elementAt(1).toString();		
		        String mfunction2=maprow2.elementAt(2).toString();		
		        if(mtable.compareToIgnoreCase(mtable2)==0&&mcolumn.compareToIgnoreCase(mcolumn2)==0&&mfunction.compareToIgnoreCase(mfunction2)==0)
		        {
		        	include=false;
		        	break;
		        }
	        }
	        // The row is added by reference, so the report reads the same Vector objects that
	        // maprows holds.
	        if (include)
	        	tempmaprows.add(maprow);
		}
		// li1, li2 and li3 are custom tag names, not list items. Each one hides the default marker
		// and draws a large bullet before its text, in red, orange or green, to match the legend.
		// The heading shows mapcsv exactly as passed, followed by genfunctions.getDate().
		String report="<html>\r\n"
				+ "<head>\r\n"
				+ "<style type=\"text/css\">\r\n"
				+ "li1 {\r\n"
				+ "  list-style: none;\r\n"
				+ "}\r\n"
				+ "li1:before {\r\n"
				+ "content:'\\2022';\r\n"
				+ "display: block;\r\n"
				+ "position: relative;\r\n"
				+ "max-width: 0px;\r\n"
				+ "max-height: 0px;\r\n"
				+ "left: -20px;\r\n"
				+ "top: -12px;\r\n"
				+ "color: red;\r\n"
				+ "font-size: 40px;\r\n"
				+ "}\r\n"
				+ "li2 {\r\n"
				+ "  list-style: none;\r\n"
				+ "}\r\n"
				+ "li2:before {\r\n"
				+ "content:'\\2022';\r\n"
				+ "display: block;\r\n"
				+ "position: relative;\r\n"
				+ "max-width: 0px;\r\n"
				+ "max-height: 0px;\r\n"
				+ "left: -20px;\r\n"
				+ "top: -12px;\r\n"
				+ "color: orange;\r\n"
				+ "font-size: 40px;\r\n"
				+ "}\r\n"
				+ "li3 {\r\n"
				+ "  list-style: none;\r\n"
				+ "}\r\n"
				+ "li3:before {\r\n"
				+ "content:'\\2022';\r\n"
				+ "display: block;\r\n"
				+ "position: relative;\r\n"
				+ "max-width: 0px;\r\n"
				+ "max-height: 0px;\r\n"
				+ "left: -20px;\r\n"
				+ "top: -12px;\r\n"
				+ "color: green;\r\n"
				+ "font-size: 40px;\r\n"
				+ "}\r\n"
				+ "</style>\r\n"
				+ "</head>\r\n"
				+ "<body>"
				+ "<br>The following report is meant as a guide only, it is not a definitive report stating the validity of your masking options.<br>"
				+ "Each function you have chosen to use for the mask  may have a potential to be reverse engineered.<br>"
				+ "This report uses a traffic light system to highlight each function's masking strength as follows :-\r\n"
				+ "<ul>\r\n"
				+ "<li1>red - This masking function is easily reversible, you may consider changing to a different function if the data you are masking has sensitive content.</li1>\r\n"
				+ "<li2>orange - This is moderately difficult to reverse, it would require significant effort to get back to the original value but it is possible.</li2>\r\n"
				+ "<li3>green - The masked data is completely random and bears no relation to the existing data.</li3>\r\n"
				+ "</ul>\r\n"
				+ "<br>Note: If using cross reference you should consider securing your cross reference table<br>and  / or encrypting the old values using encryptxref=y in your options file"
				+ "<h3>Masking Report "+mapcsv+" "+genfunctions.getDate()+"</h3>"
				+ "<table border=\"1\">\r\n"
				+ "<tr>\r\n"
				+ "<th>Table</th><th>Column</th><th>Masking Function</th><th>Description</th>\r\n"
				+ "</tr>\r\n";
		
		// Rows are written in the order they were first seen in maprows.
		for (int x=0;x<tempmaprows.size();x++)
		{
			// This is appended before the skip test below, so a skipped row still leaves this
			// opening tag in the output.
			report+="<tr>\r\n";
	        Vector maprow =(Vector)tempmaprows.elementAt(x);
	        String mtable=maprow.elementAt(0).toString();		
	        String mcolumn=maprow.elementAt(1).toString();		
	        String mfunction=maprow.elementAt(2).toString();	
	        // The results are discarded, but each call still requires the row to hold at least ten
	        // elements. A shorter row throws ArrayIndexOutOfBoundsException, and no report file is
	        // written.
	        maprow.elementAt(3).toString();		
	        maprow.elementAt(4).toString();		
	        maprow.elementAt(5).toString();	
	        maprow.elementAt(6).toString();		
	        maprow.elementAt(7).toString();		
	        maprow.elementAt(8).toString();	
	        maprow.elementAt(9).toString();		
	        // Rows with these function names get no cells and no description; the loop moves
	        // straight to the next row.
	        if (mfunction.compareToIgnoreCase("where")==0||
					mfunction.compareToIgnoreCase("ignore")==0||
					mfunction.compareToIgnoreCase("delete")==0||
					mfunction.compareToIgnoreCase("truncate")==0||
					mfunction.compareToIgnoreCase("concat")==0||
					mfunction.compareToIgnoreCase("combinevals")==0||
					mfunction.compareToIgnoreCase("and")==0||
					mfunction.compareToIgnoreCase("or")==0)
				continue;
	        report+="<td>"+mtable+"</td><td>"+mcolumn+"</td><td>"+mfunction+"</td><td>";
	        boolean processed=false;
	        // Every branch compares the whole name ignoring case, so HASHCARD4 never falls into
	        // HASHCARD and SEQLOV1 never falls into SEQLOV. Each branch writes its own closing td
	        // tag. The checks are separate if statements rather than an else-if chain, and
	        // processed records whether any of them fired.
	        if (mfunction.compareToIgnoreCase("ACCT_01")==0)
	        {
		        report+="<li1>easily reversed if replace key in parm1 known</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADD")==0)
	        {
		        report+="<li2>masked value is loosely related to the original value</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDDAYS")==0)
	        {
		        report+="<li2>masked value is loosely related to the original value</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDPERCENT")==0)
	        {
		        report+="<li1>easily reversed</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDRANDOM")==0)
	        {
		        report+="<li2>masked value is loosely related to the original value</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDRANDOMDAYS")==0)
	        {
		        report+="<li2>masked value is loosely related to the original value</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDRANDOMSECONDS")==0)
	        {
		        report+="<li2>more easily reversed if small parm1 and parm2 values</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDRANDOMMINUTES")==0)
	        {
		        report+="<li2>more easily reversed if small parm1 and parm2 values</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDRANDOMHOURS")==0)
	        {
		        report+="<li2>more easily reversed if small parm1 and parm2 values</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDRANDOMYEARS")==0)
	        {
		        report+="<li2>although the year part of the date is randomised, the month and day are retained</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("AMEXCARD")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("AESENCRYPT")==0)
	        {
		        report+="<li3>virtually impossible to crack unless encryption key is known</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("CHARHASH")==0)
	        {
		        report+="<li3>The resulting value is very difficult to reverese engineer</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("CHECKRUT")==0)
	        {
		        report+="<li2>a single check digit, the original number from which the check digit was calculated cannot be ascertained</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("CONCAT")==0)
	        {
		        report+="<li2>This depends on the values being concatanated, no original values should be used.</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("CREDITCARDKEEPTYPE")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("DOB")==0)
	        {
		        report+="<li2>necessity to retain current age means the masked value is loosely related to the original value</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("DOD")==0)
	        {
		        report+="<li2>masked value is loosely related to the original value</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("EMAIL")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ENCRYPT")==0)
	        {
		        report+="<li3>although uses DES encryption which is weaker than AES, takes massive computational power to decrypt</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ENCRYPTUSSSN")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FILL")==0)
	        {
		        report+="<li1>the original data is retained and additional characters are added to it</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FIXED")==0)
	        {
		        report+="<li3>a fixed value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FIXEDDAY")==0)
	        {
		        report+="<li1>only the day part of the date is changed, there is a small chance the day can be fixed to its original value</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FIXEDUNIQUE")==0)
	        {
		        report+="<li3>a fixed value and a sequence that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FORMATENCRYPT")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FORMATHASH")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FORMATLUHN")==0)
	        {
		        report+="<li2>hashed change, but format same as original</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FORMATMASK")==0)
	        {
		        report+="<li2>full randomisation, but format same as original</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FORMATVIN")==0)
	        {
		        report+="<li2>hashed change, but format same as original</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("GENCARD")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("GUID")==0)
	        {
		        report+="<li3>a globally unique identifier value that bears no relation to the original data</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASH")==0)
	        {
		        report+="<li3>The resulting value is very difficult to reverse engineer</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHCARD")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHCARD4")==0)
	        {
		        report+="<li1>Only the last 4 digits are changed</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHDOB")==0)
	        {
		        report+="<li2>a hashed date of birth, but age is kept the same</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHFINNISHID")==0)
	        {
		        report+="<li2>a hashed Finnish ID number, difficult to reverse</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHLOV")==0)
	        {
		        report+="<li3>a hashed seed value that bears no relation to the original value</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHLOV1")==0)
	        {
		        report+="<li2>a hashed seed value that HAS a relation to the original, for example a post code but within a specified area</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHPASSPORT")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHPHONE4")==0)
	        {
		        report+="<li1>Only the last 4 digits are changed</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHRUT")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHUSSSN")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHUSSSN4")==0)
	        {
		        report+="<li1>Only the last 4 digits are changed</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("INTRANGE")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("LUHN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("MASTERCARD")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("NEXTVAL")==0)
	        {
		        report+="<li3>A sequential value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("NUMERICRANGE")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("NINO")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("NUMHASH")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("PARTMASK")==0)
	        {
		        report+="<li2>part of the original data is retained, the rest is replaced by random values</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("POSITIONMASK")==0)
	        {
		        report+="<li2>part of the original data is retained, the rest is replaced by random values</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("PHONE_01")==0)
	        {
		        report+="<li1>easily reversed if replace key in parm1 known</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDEIN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDHIC")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDLOV")==0)
	        {
		        report+="<li3>a fixed value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDLOV1")==0)
	        {
		        report+="<li2>a random value that HAS a relation to the original, for example a random post code but within a specified area</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDOM")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDOMBLOB")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDOMDATE")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDOMDAYS")==0)
	        {
		        report+="<li2>although the day part of the date is randomised, the month and year are retained</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDOMTXT")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDSSN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("REGEXPREPLACE")==0)
	        {
		        report+="<li2>depends on how much of the original is replaced</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("REGEXPSUBSTR")==0)
	        {
		        report+="<li2>depends on how much of the original is returned</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("REPLACE")==0)
	        {
		        report+="<li1>easily reversed especially if reverse key known</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RJUST")==0)
	        {
		        report+="<li1>the original data is retained and additional characters are added to it</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RUT")==0)
	        {
		        report+="<li3>a globally unique identifier value that bears no relation to the original data</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SEQCHAR")==0)
	        {
		        report+="<li3>a sequential value that bears no relation to the original data</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SEQLOV1")==0)
	        {
		        report+="<li2>a sequential seed value that HAS a relation to the original, for example a post code but within a specified area</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SEQLOV")==0)
	        {
		        report+="<li3>a sequential seed value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SEQNUMBER")==0)
	        {
		        report+="<li3>a sequential value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SIN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SWEDISHID")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SHUFFLE")==0)
	        {
		        report+="<li1>retains original values but shuffles with repect to other column values, can be useful for non sensitive data like customer numbers</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SQLFUNCTION")==0)
	        {
		        report+="<li2>depends on reversabilty of the database function you are using</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SUBSTR")==0)
	        {
		        report+="<li1>depends on how much of original is sub stringed</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("TIN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("TRANSLATE")==0)
	        {
		        report+="<li1>easily reversed especially if translate key known</li1></td>\r\n";
		        processed=true;
	        }
	        // This is matched against the enum constant's name rather than a literal, so renaming
	        // the constant changes which map entries get this description.
	        if (mfunction.equalsIgnoreCase(SupportedFunctionEnum.TRANSLATERAND.name()))
	        {
		        report+="<li2>uses random generator and translation key</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("TRANSPOSE")==0)
	        {
		        report+="<li1>easily reversible especially if the transpose key is known</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("TRIM")==0)
	        {
		        report+="<li1>The same as original with balnk spaces removed</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("UNIQUEBSN")==0)
	        {
		        report+="<li3>a sequential value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("UNIQUECPR")==0)
	        {
		        report+="<li3>a sequential value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("UNIQUEFINNISHID")==0)
	        {
		        report+="<li3>a sequential value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("USPHONE")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        // Punctuation is part of the match, so the map must name the function exactly as
	        // USPHONE(10), in any letter case.
	        if (mfunction.compareToIgnoreCase("USPHONE(10)")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("USZIP")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        // As above, the plus sign and digit must appear in the map entry for this branch to
	        // fire.
	        if (mfunction.compareToIgnoreCase("USZIP+4")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("VALIDSIN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("VALIDTIN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("VALIDSSNSUB")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("VALIDSSN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("VARIENCE")==0)
	        {
		        report+="<li1>the generated value is directly related to the original</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("VISACARD")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	       // Only a function that matched no branch reaches this text, and here the text also
	       // closes the cell.
	       if (!processed)report+="Function not known</td>\r\n";
	       report+="</tr>\r\n";
		}
		report+="</table>\r\n</body>\r\n</html>\r\n";

		String filename=mapcsv;
		// A non-empty maskreportfile overrides the derived name and is used as given, with no
		// extension added.
		if (Datamasker.maskreportfile.length()>0)
			filename=Datamasker.maskreportfile;
		else
		{
			// The name is cut at the first dot anywhere in the path, not the last.
			// "maps/cust.v2.csv" becomes "maps/cust.html", and "mapfile" with no dot becomes
			// "mapfile.html".
			int pos=filename.indexOf(".");
			if (pos>=0)
				filename=filename.substring(0, pos);
			filename+=".html";
		}
		// The file is written only after the whole report string is built, so an exception while
		// building rows leaves no file from this call.
		fileFunctions.writeStringToFile(report, filename);
		// The message names the file actually written, including the maskreportfile override.
		Datamasker.processOutputs("Masking report written as "+filename);
	}


	/**
	 * Removes duplicates ignoring case, comparing toString() values and keeping the first
	 * occurrence. Inputs smaller than two are returned as the same instance, while larger ones
	 * always get a new Vector.
	 */
	static Vector removeDuplicates(Vector stringArray){

		if (stringArray==null) return null;

		// No duplicates if empty or single
		if (stringArray.size()<2) return stringArray;
		Vector temp=new Vector();
		for (int x=0;x<stringArray.size();x++){
			boolean add=true;
			for (int y=0;y<temp.size();y++){
				if(stringArray.elementAt(x).toString().compareToIgnoreCase(temp.elementAt(y).toString())==0){
					add=false;
					break;
				}
			}

			if (add)
				temp.addElement(stringArray.elementAt(x));
		}

		return temp;
	}

	/*
	* This function will run the user supplied partial SQL. If the user supplies the complete SQL then that is used.
	*/
	static String getSQLSubselect(String sql,Vector<columnData> vals,String tablename,Vector allcols){

		String val =null;

		ResultSet results=null;
		String colname="";

		int pos=0;
        String token="";
        String firsttoken="";
        String tempsql = sql.toLowerCase();

        tempsql=randfunctions.replace(tempsql,"(","");
        tempsql=randfunctions.replace(tempsql,")","");
        String temptablename=tablename.toLowerCase();
        StringTokenizer st=new StringTokenizer(tempsql);
        //get the first token
        if(st.hasMoreTokens()){
          firsttoken=st.nextToken();
          if (!firsttoken.equalsIgnoreCase("select"))
          	sql="select "+sql+" from "+tablename;
        }

        // The first tokenizer has already used up the leading token, so a new one is needed to
        // scan the whole statement.
        st=new StringTokenizer(tempsql);
        boolean afterwhere=false;
      	while( st.hasMoreTokens() )
      	{
      		token=st.nextToken();
      		// Once "where" is seen, every later token is checked for "tablename." references.
      		if (token.compareToIgnoreCase("where")==0)
      			afterwhere=true;

         	if (afterwhere){
	        	pos=token.indexOf(temptablename+".");
	        	if (pos>-1){
					// The column name is taken from just past the table prefix, so "emp.salary"
					// with table EMP gives "salary".
					colname=token.substring(temptablename.length()+1,token.length());

					//get the value or masked value and replace
					int pos1=getColumnIndex(allcols,colname);
					colname=Datamasker.columnExists(tablename,colname);
		        	Object o=getMaskedVal(colname,vals);
					if (o!=null){
						val=o.toString();
						String coltype=Datamasker.db.getColumnType(null,Datamasker.defaultschema,tablename,colname);
						if (!genfunctions.isnumeric(coltype))
							val="'"+val.replace("'","''")+"'";
						sql=randfunctions.replaceIgnoreCase(sql,token,val);

					}

				}
			}
     	}

		//run the sql and get the val
		try{
			Statement stmt = Datamasker.db.connection.createStatement();
			results = stmt.executeQuery( sql );

			//get the (first) result (column) always regardless of type
			if (results.next()){
				val=results.getString(1);
			}
			 stmt.close();
			 results.close();
		   } catch (SQLException e) {
			Datamasker.processErrors("Error executing SQLFUNCTION select SQL:"+sql);
			Datamasker.processOutputs("Error executing SQLFUNCTION select SQL:"+sql);
			Datamasker.processOutputs(e.getMessage());
			Datamasker.FDMExit(1);
		}

		return val;
	}


	/*
	* This function will obtain the columns referenced by the partial subselect in a vector.
	*/
	static Vector getColumnsFromSQL(String sql,String tablename){

		String colname="";
        int pos=0;
        String token="";
        sql=sql.toLowerCase();

        sql=randfunctions.replace(sql,"(","");
        sql=randfunctions.replace(sql,")","");
        String temptablename=tablename.toLowerCase();
        StringTokenizer st=new StringTokenizer(sql);
        Vector<String> cols=new Vector<>();
        boolean afterwhere=false;
      	while( st.hasMoreTokens() )
      	{
      		token=st.nextToken();
      		if (token.compareToIgnoreCase("where")==0)
      			afterwhere=true;

         	if (afterwhere){
	        	pos=token.indexOf(temptablename+".");
	        	if (pos>-1){
					colname=token.substring(temptablename.length()+1,token.length());

					//save the column name
					colname=Datamasker.columnExists(tablename,colname);
					cols.addElement(colname);
				}
			}
     	}
		return cols;
	}


	static void processxmlReport(String message){

		// The report is written only when a report file name is set.
		if (Datamasker.xfilename==null) return;
		if (Datamasker.xfilename.length()<1) return;

		//add CRLF
		message+="\r\n";
		filef.writeLogFile(Datamasker.xfilename,message);

	}

	/**
	 * Replaces every backslash, so "C:\a\b" becomes "C:/a/b".
	 */
	public static String allForwardSlash(String path){

		int pos=0;
		pos=path.indexOf("\\");
		while (pos>-1){
			path=path.substring(0,pos)+"/"+path.substring(pos+1,path.length());
			pos=path.indexOf("\\");
		}

		return path;
	}

	public static String allBackSlash(String path){

		int pos=0;
		pos=path.indexOf("/");
		while (pos>-1){
			path=path.substring(0,pos)+"\\"+path.substring(pos+1,path.length());
			pos=path.indexOf("/");
		}

		return path;
	}

	static boolean createDirectory(String path){

			boolean success=true;

  			File td=new File(path);
  			if(!td.exists())
  				success=td.mkdir();

			return success;
	}

	static String getlocaldirectory(){
		String cwd="";
		CodeSource codeSource = Datamasker.class.getProtectionDomain().getCodeSource();
		File jarFile = null;
		try {
			// Check if Host was present then prefix the path with the host
			if (null != codeSource.getLocation().toURI().getHost()){
				jarFile = new File("//" + codeSource.getLocation().toURI().getHost() + codeSource.getLocation().toURI().getPath());
			}else{
				jarFile = new File(codeSource.getLocation().toURI().getPath());
			}
		} catch (URISyntaxException e) {

			// Falls back to user.dir only when the location URI cannot be parsed. Otherwise the
			// jar's parent directory is used.
			cwd=System.getProperty("user.dir");
		}

		// Check if the user.dir didn't give a valid value then get path from jar file
		if (cwd.length()<1){
			cwd = jarFile.getParentFile().getPath();
		}
		cwd=allForwardSlash(cwd);
		cwd=addLastSlash(cwd);

		return cwd;
	}

	static void createFile(String filename){

		File f = new File(filename);

		if (!f.exists()) {
			try{
				// An IOException here is ignored, so the caller cannot tell whether the file was
				// created.
				f.createNewFile();
			}catch (IOException e){
			}
		}
	}

	/*
	* If the category (parm1) is found, and there is an XML xpath for it on parm3 then return that parm3 value
	*/
	static String getHashlovParm3(Vector maps,String category){

		for (int p=0;p<maps.size();p++){

			columnMap tempmap=(columnMap) maps.get(p);

			if (tempmap.function.compareToIgnoreCase("HASHLOV")==0)
				if (tempmap.parm1.compareToIgnoreCase(category)==0)
					if (tempmap.parm3.length()>0)
						return tempmap.parm3;
		}

		return "";
	}

	/**
	 * True when any map with parm1 equal to ident refers to a column other than col in parm2.
	 */
	static boolean isMultiPart(Vector maps,String ident,String col){

		for (int p=0;p<maps.size();p++){

			columnMap tempmap=(columnMap) maps.get(p);
			String parm1=tempmap.parm1;
			String parm2=tempmap.parm2;
			if (parm1.compareToIgnoreCase(ident)==0){
				if (parm2.compareToIgnoreCase(col)!=0){
					return true;
				}
			}

		}

		return false;

	}

	/**
	 * Missing files, read-only files and directories are skipped without notice. The result of
	 * delete is ignored.
	 */
	static void deleteFile(String fileName){

	 File f = new File(fileName);
	 if (!f.exists()){return;}
	 if (f.canWrite()==false){ return;}
	 if (f.isDirectory()==true){ return;}
	 f.delete();

	}

	/**
	 * Returns "" when there is no XML header or the attribute is absent. The name is found by
	 * substring search on the header with all whitespace removed. For example, version="1.0"
	 * encoding='UTF-8' becomes version="1.0"encoding='UTF-8'. "encoding" is found at 13, the quote
	 * is at 13+8+1 = 22, and the result is UTF-8.
	 */
	static String getXmlHeaderAttributeValue(String xmlData, String attributeName){
			String attributeValue = "";
			// Only process if there is some data in the passed value
			if(xmlData != null && xmlData.trim().length() > 0 && attributeName != null){
				// Pattern to get all the Content inside the XML Header tag <?xml ?>
				Pattern pattern = Pattern.compile("\\<\\?\\s*xml(.+?)\\?\\>");
				Matcher matcher = pattern.matcher(xmlData);

				if(matcher != null && matcher.find()){
					String xmlHeader = matcher.group(1).trim();
					xmlHeader = xmlHeader.replaceAll("\\s+","");				// Remove all White space to simplify

					// Let's validate the attribute passed in exists
					int attributeIndex = xmlHeader.toLowerCase().indexOf(attributeName.toLowerCase());
					if(attributeIndex >= 0){
						// Skip Attribute name  + 1 for the '='
						int startQuoteIndex = attributeIndex + attributeName.length() + 1;
						String quoteChar = String.valueOf(xmlHeader.charAt(startQuoteIndex));
						int endQuoteIndex = xmlHeader.indexOf(quoteChar,startQuoteIndex + 1);
						if(endQuoteIndex > 0){
							attributeValue = xmlHeader.substring(startQuoteIndex,endQuoteIndex + 1);
							attributeValue = randfunctions.replace(attributeValue,quoteChar,""); 	// Check for single or double Quote
							attributeValue = attributeValue.trim();					// Remove extra white space around data
						}
					}
				}
			}
			return attributeValue;
	}

	/**
	 * True only if there is non-blank content between "<?xml" and "?>".
	 */
	static boolean hasXmlHeader(String xmlData){
			String xmlHeader = "";
			if(xmlData != null && xmlData.trim().length() > 0){
				// Pattern to get all the Content inside the XML Header tag <?xml ?>
				Pattern pattern = Pattern.compile("\\<\\?\\s*xml(.+?)\\?\\>");
				Matcher matcher = pattern.matcher(xmlData);
				if(matcher != null && matcher.find()){
					xmlHeader = matcher.group(1).trim();
				}
			}
			return xmlHeader.length() > 0;
	}

	@SuppressWarnings("unchecked")
	static String getXMLValue(Object maskedxml,String xpath,int pathOccurance){

		InputSource in = null;
		boolean processed=false;
		boolean isclob=false;
		String xmldata="";
		String encoding="";
		String classname=maskedxml.getClass().getName();
		CLOB oc = null;
		Clob c = null;
		boolean hasEncodingHeader = true;
		boolean hasstandalone=false;
		InputStream is=null;

		if (classname.compareToIgnoreCase("oracle.sql.CLOB")==0){
			isclob=true;
			oc=((CLOB) maskedxml);
			try {
				Reader r=oc.getCharacterStream();
				in = new InputSource(r);
			} catch (SQLException e) {
			}
			xmldata=clobToString(oc);
			encoding = getXmlHeaderAttributeValue(xmldata, "encoding");
			processed=true;
		}

		if (!processed && classname.toLowerCase().indexOf("clob")>0) {
			isclob=true;
			c=((Clob) maskedxml);
			try {
				Reader r=c.getCharacterStream();
				in = new InputSource(r);
			} catch (SQLException e) {

			}
			xmldata=clobToString(c);
			encoding = getXmlHeaderAttributeValue(xmldata, "encoding");
			processed=true;
		}

		if (!processed && classname.compareToIgnoreCase("com.ibm.db2.jcc.b.dc")==0){
			isclob=true;
			c=((Clob) maskedxml);
			try {
				Reader r=c.getCharacterStream();
				in = new InputSource(r);
			} catch (SQLException e) {

			}
			xmldata=clobToString(c);
			encoding = getXmlHeaderAttributeValue(xmldata, "encoding");
			processed=true;
		}

		// A string is turned into bytes using its declared encoding so that the parser reads them
		// back in the same encoding. Without a declaration it uses UTF-16 for sqlserver and UTF-8
		// otherwise.
		if (!processed){
			String inputxml = maskedxml.toString();
			xmldata = inputxml;
			encoding = getXmlHeaderAttributeValue(xmldata, "encoding");

			// Check if the XML Header does not contain the encoding attribute, then we need to check the DbmsType for supported Default Encoding
			if(encoding.length() < 1){
				hasEncodingHeader = false;

				// MSSQL Server doesn't set the encoding, the database default encoding is used instead.
				if(Datamasker.db.DBMS.compareToIgnoreCase("sqlserver") == 0){
					encoding = "UTF-16";
				}else{
					// Nothing has setup a default encoding so assume UTF-8
					encoding = "UTF-8";
				}
			}
			try {
				 is = new ByteArrayInputStream(inputxml.getBytes(encoding));
			} catch (UnsupportedEncodingException e) {
				Datamasker.processErrors("Exception occured while  converting xml string to Input Stream of encoding type "+encoding);
			}
			in = new InputSource(is);
		}

		// Creating a xml document from a XML input stream
		Document document;
		List selected;
		boolean isElement = false;
		boolean isAttribute = false;
		try {
			document = saxBuilder.build(in);

	        Element rootElement = document.getRootElement();
	        List<Namespace> namespaceList = new ArrayList<Namespace>();
			if(Datamasker.xmlnamespaceaware && !Datamasker.xpathnamespacemap.trim().isEmpty()) {
				// The map has the form "prefix=uri;prefix2=uri2".
				String[] maps = Datamasker.xpathnamespacemap.split(";");
				for (String map : maps) {
					map = map.trim();
					Namespace namespace = Namespace.getNamespace(map.split("=")[0].trim(), map.split("=")[1].trim());
					namespaceList.add(namespace);
				}
			} else {
				// Default to the root element's namespace
				namespaceList.add(rootElement.getNamespace());
			}
	        // The same xpath is compiled twice, once filtered to elements and once to attributes.
	        // When both match, elements win.
	        XPathExpression<Element> expr = xpathFactory.compile(xpath, Filters.element(),null,namespaceList);
	        List<Element> elements = expr.evaluate(document);
	        XPathExpression<Attribute> exprAttr = xpathFactory.compile(xpath, Filters.attribute(),null,namespaceList);
	        List<Attribute> attributes = exprAttr.evaluate(document);

	        String rootnamespace = rootElement.getNamespaceURI();

	        // Check for errors 
	        if (elements==null && attributes==null) {
	        	if (Datamasker.diags>2){
	        		// The report file is deleted only before the first "no data" entry of the run.
	        		// Later entries are appended.
	        		if (firstxmlreportwrite) {
			        	fileFunctions.deleteFile(Datamasker.xfilename);
			        	firstxmlreportwrite=false;
	        		}
					processxmlReport("No data found for xpath "+xpath);
	        	}
	        	return "";
		    }

	        // Check if element or attribute found and set selected
	        if (elements.isEmpty()) {
	            selected = attributes;
	            isAttribute = true;
	        } else {
	            selected = elements;
	            isElement = true;
	        }

	        // Check if nothing was selected
	        int selectedSize = selected.size();
	        if (selectedSize < 1) {
	        	if (Datamasker.diags>2){
	        		if (firstxmlreportwrite) {
			        	fileFunctions.deleteFile(Datamasker.xfilename);
			        	firstxmlreportwrite=false;
	        		}
					processxmlReport("No data found for xpath "+xpath);
	        	}
	            return "";
	        }

		} 	catch (IOException e) {
			if (Datamasker.diags>1) {
				Datamasker.processOutputs("Error processing xml for table ");

			}
			return "";
		} catch (JDOMException e) {
			if (Datamasker.diags>1) {
				Datamasker.processOutputs("Error processing xml for xpath "+xpath);
			}
        	return "";

		} catch (IllegalDataException e) {
			if (Datamasker.diags>0) {
				Datamasker.processOutputs("Error processing xml for xpath "+xpath);
			}
        	return "";
		}

        String token="";

        // pathOccurance is a zero-based index into the matched nodes. An index past the end throws
        // IndexOutOfBoundsException.
        Object select = selected.get(pathOccurance);

        if (isElement) {
            Element element = (Element) select;
            // JDOM's getValue returns the concatenated text of all descendants, not only the
            // direct text.
            token=  element.getValue();

        } else if (isAttribute) {
            Attribute attribute = (Attribute) select;
            token=  attribute.getValue();
        }

		return token;

	}

	/*
	*
	* This function is used by the file and returns the value found at the xpath
	*/
	static String getFileXMLforConcat(Object xmlval,String parm,int xpathOccurance){

		int colindex=0;
		String xpath="";
		String substring="";
		String val="";

		if (parm==null) return "";

		parm=parm.trim();
		if (parm.length()<1) return "";

		xpath=parm;

		val=getXMLValue(xmlval,xpath, xpathOccurance);

		return val;
	}

	/*
	*
	* This function will return a value for a column, or substring of a xpath.
	*/
	static String getXMLforConcat(ResultSet results,Vector<String> allcols,String parm,int xpathOccurance){

		int colindex=0;
		Object xmlval=null;
		String xpath="";
		String substring="";
		String val="";

		if (parm==null) return "";

		parm=parm.trim();
		if (parm.length()<1) return "";

		int pos=0;
		//first occurrence is the column name
		pos=parm.indexOf("~~");
		if (pos>0){
			String col=parm.substring(0,pos);
			parm=parm.substring(pos+2, parm.length());
			colindex=getColumnIndex(allcols,col);

			//get the column value
			try{
				xmlval=results.getObject(colindex);
			} catch (SQLException e){
				e.printStackTrace();
			}

			pos=parm.indexOf("~~");
			if (pos<0){
				xpath=parm;
				val=getXMLValue(xmlval,xpath, xpathOccurance);

			}else{
				xpath=parm.substring(0,pos);
				val=getXMLValue(xmlval,xpath, xpathOccurance);

				// now get the substrings
				substring=parm.substring(pos+2, parm.length());
				pos=substring.indexOf(",");
				if (pos<0){
					// A substring section without a comma ends the run with exit code 1.
					Datamasker.processOutputs("error processing concat xml:"+parm);
					Datamasker.processErrors("error processing concat xml:"+parm);
					Datamasker.FDMExit(1);

				} else {
					String num1=substring.substring(0, pos);
					String num2=substring.substring(pos+1, substring.length());
					// start is 1-based and end is an exclusive index clamped to the value's
					// length. For "ABCDEFG" with "2,4" this gives substring(1,4) = "BCD".
					// Non-numeric parts throw NumberFormatException.
					int length=Integer.parseInt(num2);
					if (length>val.length())
						length=val.length();

					val=val.substring(Integer.parseInt(num1)-1,length);
				}
			}
		}

		return val;
	}

	/*
	*
	* This function will return a value for a column, or substring of a xpath.
	*/
	static String getMaskedXMLforConcat(String xmlval,String parm,int xpathOccurance){

		int colindex=0;
		String xpath="";
		String substring="";
		String val="";

		if (parm==null) return "";

		parm=parm.trim();
		if (parm.length()<1) return "";

		int pos=0;
		//first occurrence is the column name
		pos=parm.indexOf("~~");
		if (pos>0){
			String col=parm.substring(0,pos);
			parm=parm.substring(pos+2, parm.length());
			pos=parm.indexOf("~~");
			if (pos<0){
				xpath=parm;
				val=getXMLValue(xmlval,xpath, xpathOccurance);

			}else{
				xpath=parm.substring(0,pos);
				val=getXMLValue(xmlval,xpath, xpathOccurance);

				// now get the substrings
				substring=parm.substring(pos+2, parm.length());
				pos=substring.indexOf(",");
				if (pos<0){
					Datamasker.processOutputs("error processing concat xml:"+parm);
					Datamasker.processErrors("error processing concat xml:"+parm);
					Datamasker.FDMExit(1);

				} else {
					String num1=substring.substring(0, pos);
					String num2=substring.substring(pos+1, substring.length());
					int length=Integer.parseInt(num2);
					if (length>val.length())
						length=val.length();

					val=val.substring(Integer.parseInt(num1)-1,length);
				}
			}
		}

		return val;
	}


	/*
	* Checks the column exists in the passed in vector structure and if not found,
	*  will check the db and store if found, so subsequent calls retrieve from passed in vector.
	*/
	static String columnExists2(String table,String column,Vector<tableColumns> tablecols){

		if (column==null) return null;

		String col="";
		boolean found=false;

		// Methodname diags if debug
		if (Datamasker.diags>1) {
			methodNameDiags("start",false);
		}

		// handle partitions
		column=randfunctions.replace(column,"\"","");
		// Only a lowercase "partition(" suffix is cut from the table name.
		int pos=table.indexOf("partition(");
		if (pos>0) {
			table=table.substring(0,pos);
			table=table.trim();
		}
		table=randfunctions.replace(table,"\"","");

		coldata [] cols=null;
		for (int x=0;x<tablecols.size();x++){
			tableColumns tabcols=tablecols.elementAt(x);
			// There is no break here, so if a table is cached twice the last entry is used.
			if (tabcols.tablename.compareToIgnoreCase(table)==0){
				cols=tabcols.cols;
			}
		}

		// If null then not loaded yet, so call function
		if (cols==null){
			cols=Datamasker.db.gettablecols(null,Datamasker.defaultschema,table,null);
			if (cols!=null){
				tableColumns tabcols=new tableColumns(cols,table);
				tablecols.addElement(tabcols);
			}
		}

		if (cols != null){
			for (int x=0;x<cols.length;x++){
				if (cols[x]!=null){
					coldata cola=cols[x];
					if (cola.colname.compareToIgnoreCase(column)==0){
						col=cola.colname;
						found=true;
						break;
					}
				}
			}
		}

		if (found==false)
			return null;

		return col;
}


	/*
	* Returns the data type of the column from the passed in vector structure and if not found,
	*  will check the db and store if found, so subsequent calls retrieve from passed in vector.
	*/
	static String columnDataType(String table,String column,Vector<tableColumns> tablecols){

		if (column==null) return null;

		String coltype="";
		boolean found=false;

		// Methodname diags if debug
		if (Datamasker.diags>1) {
			methodNameDiags("start",false);
		}

		// handle partitions
		column=randfunctions.replace(column,"\"","");
		int pos=table.indexOf("partition(");
		if (pos>0) {
			table=table.substring(0,pos);
			table=table.trim();
		}
		table=randfunctions.replace(table,"\"","");

		coldata [] cols=null;
		for (int x=0;x<tablecols.size();x++){
			tableColumns tabcols=tablecols.elementAt(x);
			if (tabcols.tablename.compareToIgnoreCase(table)==0){
				cols=tabcols.cols;
			}
		}

		// If null then not loaded yet, so call function
		if (cols==null){
			cols=Datamasker.db.gettablecols(null,Datamasker.defaultschema,table,null);
			if (cols!=null){
				tableColumns tabcols=new tableColumns(cols,table);
				tablecols.addElement(tabcols);
			}
		}

		if (cols != null){
			for (int x=0;x<cols.length;x++){
				if (cols[x]!=null){
					coldata cola=cols[x];
					if (cola.colname.compareToIgnoreCase(column)==0){
						coltype=cola.typename;
						found=true;
						break;
					}
				}
			}
		}

		if (found==false)
			return null;

		return coltype;

	}

	/**
	 * With use_masked_values "Y", the value comes from the masked values and may be null.
	 * Otherwise it is read from the result set, with CLOBs turned into strings and SQL null
	 * returned as "". An unknown column logs a message and returns "".
	 */
	static String getColumnValue(String table,String col,Vector<String> allcols,Vector<columnData> origvals,Vector<tableColumns> tablecols, Vector<columnData> maskedvals,String use_masked_values,ResultSet results){

		int colindex=0;
		Object concatval=null;
		String requestedcol=col;

		col=columnExists2(table,col,tablecols);

		if (col != null){

			String dtype=columnDataType(table,col,tablecols);
			concatval=null;

			if (use_masked_values.equalsIgnoreCase("Y")){
				concatval=Datamasker.getMaskedVal(col,maskedvals,origvals,"Y");
			}
			else{
				colindex=getColumnIndex(allcols,col);

				//get the column value
				try{
					concatval=results.getObject(colindex);
				} catch (SQLException e){
					e.printStackTrace();
				}
				if (concatval != null){
					if (dtype.compareToIgnoreCase("CLOB")==0){
						concatval=clobToString((Clob) concatval);
					}
				}
				else
					concatval="";
			}

			if (concatval != null){
				return concatval.toString();
			}
			else
				return null;

		}
		else
			Datamasker.processOutputs("Column:"+requestedcol+" not found for table:"+table);

		return "";
	}


    /**
     * External general and parameter entities are switched off. Any entity the parser still asks
     * for resolves to empty input, so documents with DTD or entity references parse without
     * loading anything outside the text.
     */
    private static SAXBuilder createSaxBuilder() {
    	SAXBuilder builder = new SAXBuilder();
    	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	builder.setEntityResolver(new EntityResolver() {
    		@Override
    		public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
    			return new InputSource(new StringReader(""));
    		}
    	});
    	return builder;
    }
    
	/**
	 * Masks the XML in Origvalue with every column map entry that has an xpath and belongs to this
	 * column. A null Origvalue returns null. Parse errors return Origvalue, and Oracle CLOB input
	 * comes back as a temporary CLOB.
	 */
	public static Object processXML(String function, String parm1,String parm2,
			String parm3, String parm4, String keepnulls, String dateformat,
			HashMap<Integer,String> seedlist, Object Origvalue,
			int colsize, String coltype, String dbms, ArrayList replacelist, 
			int precision, String table, String column, String xpath, int row, 
			String xrefident, Vector columnMaps,int seedListIndex, boolean doAudit,
			String keyvals, Vector<columnData> origvals, Vector<String> allcols, 
			ResultSet results, Vector<tableColumns> tablecols, Vector<columnData> maskedvals){
		
		//if original value is null just return it
		if (Origvalue == null) return null;

		boolean processed = false;
		String xmldata = "";
		boolean isclob=false;
		Object maskedxml = Origvalue;
		String classname = "";
		Integer ROW = new Integer(row);
		CLOB clob = null;
		Clob c = null;
		String fromOccurance = "";
		String toOccurance = "";
		String occurOrig = "";
  		String substrtoken ="";
  		String tempcolumn = "";
        String tempfunction = "";
        String tempparm1 = "";
        String tempparm2 = "";
        String tempparm3 = "";
        String tempparm4 = "";
        String rd_ref_value="";
        String rd_ref_value2 = "";
        String rd_ref_value3 = "";
        String rd_ref_value4 = "";
        String rd_ref_value5 = "";
        String rd_ref_value6 = "";
        String rd_ref_value7 = "";
        String rd_ref_value8 = "";
        String rd_ref_value9 = "";
        int substrstart = 0;
        int substrlength = 0;
        int rd_index = 0;
        int lov1_index = 0;

        HashMap<Integer,String> templist = null;
        String tempkeepnulls = "";
		boolean hasEncodingHeader = true;
		boolean hasstandalone = false;
        String encoding = "";
        String tempdateformat = "";
        String tempxpath = "";
        String crossrefcol = "";
        InputStream is = null;
        int pos = 0;
		int pos2 = 0;
        boolean lineFormatted = false;
        
		// process the callsequence which allows for one or more functions to be called
		// for the column
		for(int p=0;p < columnMaps.size();p++){
			columnMap tempmap = (columnMap)columnMaps.get(p);
			tempcolumn = tempmap.column;
			tempfunction = tempmap.function;
			tempparm1 = tempmap.parm1;
			tempparm2 = tempmap.parm2;
			tempparm3 = tempmap.parm3;
			tempparm4 = tempmap.parm4;
			tempxpath = tempmap.xpath;
			fromOccurance = tempmap.from_occurance;
			toOccurance = tempmap.to_occurance;
			occurOrig = "";
			tempkeepnulls = tempmap.keepnulls;
			tempdateformat = tempmap.dateformat;
			substrstart = tempmap.substrstart;
			substrlength = tempmap.substrlength;
	  		substrtoken ="";
	  		encoding = "";
			xrefident = tempmap.crossrefdent;
	        crossrefcol = "";
	        int colindex = 0;
            boolean hasHeader = false;
	        
			// Each LOV-type entry reloads the seed list from its own parm1 and parm2. The reloaded
			// list replaces seedlist for this entry and stays in place for the entries that
			// follow.
			if ((tempfunction.compareToIgnoreCase("RANDLOV")==0) ||
					(tempfunction.compareToIgnoreCase("SEQLOV")==0) ||
					(tempfunction.compareToIgnoreCase("SHUFFLE")==0) ||
					(tempfunction.compareToIgnoreCase("HASHLOV")==0) ||
					(tempfunction.compareToIgnoreCase("RANDLOV1")==0) ||
					(tempfunction.compareToIgnoreCase("HASHLOV1")==0)){
				boolean forHashlov1 = false;
				if ((tempfunction.compareToIgnoreCase("RANDLOV1")==0) ||
					(tempfunction.compareToIgnoreCase("HASHLOV1")==0)) {
					forHashlov1 = true;
				}
				seedlist = loadSeedData(tempparm1,tempparm2,forHashlov1);
			}
			
			//get the cross reference column name and Value from xrefident, remove the xrefident
			pos = xrefident.indexOf("(");
			if (pos > 0){
				pos2 = xrefident.indexOf(",");
				if (pos2 > 0){
					crossrefcol = xrefident.substring(pos+1,pos2);
				}
				else{
					crossrefcol = xrefident.substring(pos+1,xrefident.length());
					crossrefcol = randfunctions.replace(crossrefcol,")","");
					crossrefcol = crossrefcol.trim();
					xrefident = xrefident.substring(0,pos);
					xrefident = xrefident.trim();
				}
				
				//loop for the original values and get Origvalue from here
				if (origvals != null){
					for(int orig=0;orig < origvals.size();orig++){
							columnData cd = origvals.elementAt(orig);
						if (cd.colname.compareToIgnoreCase(crossrefcol) == 0){
							Origvalue = cd.data;
							break;
						}
					}
				}
			}
			
			String valRandlovID = "";
			templist = seedlist;
			
			//ignore function flag
			boolean ignore = false;
			if (tempfunction.compareToIgnoreCase("IGNORE")==0) ignore = true;

			//only map entries with an xpath for this column are processed
			if ((tempxpath.length() > 0) && (tempcolumn.compareToIgnoreCase(column) == 0)) {
				String inputxml = "";
				InputSource in = null;
				processed = false;
				// After the first matching entry has been serialized, maskedxml holds a String, so
				// every later entry takes the string branch and re-parses the output of the
				// earlier entries rather than the database value.
				classname = maskedxml.getClass().getName();
				clob = null;
				c = null;
								
				//get the clob and convert to string 
				if (classname.compareToIgnoreCase("oracle.sql.CLOB") == 0) {
	        		isclob = true;
		        	clob = (CLOB) maskedxml;
		            try{
		            	Reader r = clob.getCharacterStream();
		            	in = new InputSource(r);
		            }
		            catch(SQLException e){
		            }
		            xmldata = clobToString(clob);
					if (Datamasker.replacecarriagereturns > 0) {
						xmldata = randfunctions.replacecarriage(xmldata,Datamasker.replacecarriagereturns,column,ROW);
					}
					encoding = genfunctions.getXmlHeaderAttributeValue(xmldata, "encoding");
		            processed = true;
				}
				if ((processed == false) && (classname.toLowerCase().indexOf("clob") > 0)) {
	        		isclob = true;
	        		c = (Clob)maskedxml;
		            try{
		            	Reader r = c.getCharacterStream();
		            	in = new InputSource(r);
		            }
		            catch(SQLException e){
		            }
		            xmldata = clobToString(c);
					if (Datamasker.replacecarriagereturns > 0) {
						xmldata = randfunctions.replacecarriage(xmldata,Datamasker.replacecarriagereturns,column,ROW);
					}
					encoding = genfunctions.getXmlHeaderAttributeValue(xmldata, "encoding");
		            processed = true;
				}
				if ((processed == false) && (classname.compareToIgnoreCase("com.ibm.db2.jcc.b.dc")==0)) {
	        		isclob = true;
	        		c = (Clob)maskedxml;
		            try{
		            	Reader r = c.getCharacterStream();
		            	in = new InputSource(r);
		            }
		            catch(SQLException e){
		            }
		            xmldata = clobToString(c);
					if (Datamasker.replacecarriagereturns > 0) {
						xmldata = randfunctions.replacecarriage(xmldata,Datamasker.replacecarriagereturns,column,ROW);
					}
					encoding = genfunctions.getXmlHeaderAttributeValue(xmldata, "encoding");
		            processed = true;
				}
				if (processed == false){
					inputxml = maskedxml.toString();
					if (Datamasker.replacecarriagereturns > 0) {
						inputxml = randfunctions.replacecarriage(inputxml,Datamasker.replacecarriagereturns,column,ROW);
					}
		            xmldata = inputxml;
		            encoding = genfunctions.getXmlHeaderAttributeValue(xmldata, "encoding");
					// Without an encoding in the header, the text is encoded as UTF-16 for the SQL
					// Server drivers and as UTF-8 otherwise. The parser then decodes the same
					// bytes, and the output declaration omits the encoding.
					if (encoding.length() < 1) {
						hasEncodingHeader = false;
			            if ((dbms.compareToIgnoreCase("sqlserver") == 0) || 
			            	(dbms.compareToIgnoreCase("SQLSERVER JTDS") == 0))
							encoding = "UTF-16";
			            else
							encoding = "UTF-8";
					}
					try {
						is = new ByteArrayInputStream(inputxml.getBytes(encoding));
					} catch (UnsupportedEncodingException e) {
						Datamasker.processErrors("Exception occured while  converting xml string to Input Stream of encoding type " + encoding);
					}
		            in = new InputSource(is);
				}
				
				//parse the xml using the jdom library
				if (xmldata.trim().length() < 1){
					Datamasker.processOutputs("No data found at row " + ROW.toString() + " for xml processing with function " + function);
					maskedxml = xmldata;
				}
				else{
					try {
						
						//build the xml document
						Document document = saxBuilder.build(in);
	
						//get the root element
						Element rootElement = document.getRootElement();
			
						//get the namespace 
						List<Namespace> namespaceList = new ArrayList<>() ;
						// xpathnamespacemap has the form "p1=uri1;p2=uri2". Every entry must
						// contain '='. Without a map, only the root element's namespace is bound.
						if (Datamasker.xmlnamespaceaware && !Datamasker.xpathnamespacemap.trim().isEmpty()){
							String[] maps = Datamasker.xpathnamespacemap.split(";");
							for (String map : maps) {
								map = map.trim();
								Namespace namespace = Namespace.getNamespace(map.split("=")[0].trim(), map.split("=")[1].trim());
								namespaceList.add(namespace);
							}
						}else{
							namespaceList.add(rootElement.getNamespace());
						}
						// The same xpath is compiled twice, once filtered to elements and once to
						// attributes, so one expression can target either.
						XPathExpression<Element> expr = xpathFactory.compile(tempxpath, Filters.element(), null, namespaceList);
						List<Element> elements = expr.evaluate(document);
						
						//the same xpath evaluated for attributes
						XPathExpression<Attribute> exprAttr = xpathFactory.compile(tempxpath, Filters.attribute(), null, namespaceList);
						List<Attribute> attributes = exprAttr.evaluate(document);
						
						rootElement.getNamespaceURI();

						//either elements or attributes must have data
						if ((elements == null) && (attributes == null)) {
							if (Datamasker.diags > 2) {
								if (firstxmlreportwrite){
									filef.deleteFile(Datamasker.xfilename);
									firstxmlreportwrite = false;
								}
								processxmlReport(
									"No data found at row " + ROW.toString() + 
									" for xpath " + tempxpath + 
									" for table " + table + 
									" and column " + column
								);
							}
							// An empty result falls back to the original value before the next
							// entry.
							if (maskedxml == null) maskedxml="";
							if (maskedxml.toString().length() < 1) maskedxml = Origvalue;
							continue;
						}
						
						//determine if it was elements or attribute found (it will be one or the other)
						boolean isElement = false;
						boolean isAttribute = false;
						
						List<?> selected;

						if (elements.isEmpty()){
							selected = attributes;
							isAttribute = true;
							}
						else{
						  	selected = elements;
						  	isElement = true;
							}

						int selectedSize = selected.size();

						//something must be selected
						if (selectedSize < 1) {
							if (Datamasker.diags > 2) {
								if (firstxmlreportwrite){
									filef.deleteFile(Datamasker.xfilename);
									firstxmlreportwrite = false;
								}
								processxmlReport(
									"No data found at row " + ROW.toString() + 
									" for xpath " + tempxpath + 
									" for table " + table + 
									" and column " + column
								);
							}
							continue;
						}
						
						//collect the lookup values for RANDLOV1 and SEQLOV1 from the xpath in parm3
						String[] lov1Val = null;
						if ((tempfunction.compareToIgnoreCase("RANDLOV1")==0) || 
								(tempfunction.compareToIgnoreCase("SEQLOV1")==0)) {
							lov1Val = new String[selectedSize];
							lov1Val[0] = "";
							List<?> selectedLookup = null;
							
							//get the xml element under this path
							XPathExpression<Element> xpathexp = xpathFactory.compile(tempparm3, Filters.element(), null, namespaceList);
							List<Element> lookupElements = xpathexp.evaluate(document);
							XPathExpression<Attribute> xpathexpAttr = xpathFactory.compile(tempparm3, Filters.attribute(), null, namespaceList);
							List<Attribute> lookupAttributes = xpathexpAttr.evaluate(document);
							boolean isLookupElement = false;
							boolean isLookupAttribute = false;
							
							// If the parm3 xpath matches both elements and attributes,
							// selectedLookup stays null and every lookup value is left empty.
							if (lookupElements.isEmpty()){
								selectedLookup = lookupAttributes;
								isLookupAttribute = true;
								}
							else if (lookupAttributes.isEmpty()){
							  	selectedLookup = lookupElements;
							  	isLookupElement = true;
								}
							int j = 0;
							if ((selectedLookup != null) && (selectedLookup.size() > 0)) {
								for (int i = 0; i < selectedLookup.size(); i++){
									String token= "";
									Object lookup = selectedLookup.get(i);
									if (isLookupElement){
										Element element = (Element) lookup;
										token= element.getValue();
									}
									else if (isLookupAttribute){
										Attribute attribute = (Attribute) lookup;
										token = attribute.getValue();
									}
									if (j < lov1Val.length){
										lov1Val[j] = token;
										j++;
									}
								}
							}
							for(int i = j; i < lov1Val.length; i++){
								lov1Val[i] = lov1Val[0];
							}
						}

						//mask each selected element or attribute
						for (int i = 0; i < selectedSize; i++){
							String token= "";
							Object select = selected.get(i);
							isElement = select instanceof Element;
							isAttribute = select instanceof Attribute;
							// An element without text takes the value of its "value" attribute as
							// the token.
							if (isElement){
								Element element = (Element) select;
								token = element.getValue();
								if (token.length() < 1){
									//try the value attribute
									Attribute attribute = element.getAttribute("value");
									if (attribute !=null){
										token= attribute.getValue();
										isAttribute = true;
										isElement = false;
										List<Object> swapped = new ArrayList<Object>(selected);
										swapped.set(i, attribute);
										selected = swapped;
									}
								}
							}
							else if (isAttribute){
								Attribute attribute = (Attribute) select;
								token= attribute.getValue();
							}

							//skip blank values that are kept as nulls
							if ((tempkeepnulls.compareToIgnoreCase("Y") == 0) && (Datamasker.blanksAsNulls == true)) {
								if (token.trim().length() < 1) continue;
							}
							
							//without a substring length use the rest of the token
							if ((substrstart > 0) && (substrlength < 1) && (token != null)) {
								substrlength = token.toString().length() - substrstart + 1;
							}

							//take the substring first and pad it with ~
							if (substrstart > 0) {
								substrtoken = "";
								if (token != null) substrtoken = token;
								int j = substrstart - 1;;
						  		String tempval = token;
						  		if (tempval == null) tempval = "";
						  		if (tempval.length() > j){
						  			int k = j + substrlength;
									k = Math.min(k, tempval.length());
									tempval = tempval.substring(j,k);
						  		}
						  		else{
									tempval="~";
						  		}
									
						  		//padd the string
						  		while(tempval.length() < substrlength) tempval += "~";
						  		token = tempval;
							}
							
							//with a cross reference column mask its original value instead
							if (crossrefcol.length() > 0){
								if (Origvalue == null){
								  token="<NULL>";
							  	}
							  	else{
								  	token=Origvalue.toString();
							  	}
							}
							// For xmlreplace, a parm1 or parm2 containing '/' is read as an xpath,
							// from the masked document or from the row. The entry then runs as
							// replace with parm3 "Y" for the rest of its nodes.
							if (tempmap.function.compareToIgnoreCase("xmlreplace")==0){
								if ((tempmap.parm1.contains("/")) && (results != null)) tempparm1 = getXMLforConcat(results,allcols,tempcolumn+"~~"+tempmap.parm1,i);
								if (tempmap.parm2.contains("/")) {
									if (tempmap.use_masked_values.equalsIgnoreCase("Y")) {
										tempparm2 = getMaskedXMLforConcat(maskedxml.toString(),tempcolumn+"~~"+tempmap.parm2,i);
									}
									else if (results != null) {
										tempparm2 = getXMLforConcat(results,allcols,tempcolumn+"~~"+tempmap.parm2,i);
									}
								}
								tempfunction = "replace";
								tempparm3 = "Y";
							}
				
							//resolve concat parameters from xpaths or columns, masked or unmasked
							if (tempfunction.compareToIgnoreCase("concat") == 0) {
								String concatparm1 = tempmap.parm1;
								String concatparm2 = tempmap.parm2;
								String concatparm3 = tempmap.parm3;
								String concatparm4 = tempmap.parm4;
								String parmtoken = "";
								String parmtoken2 = "";
								String substring = "";
								boolean isxml = false;

								//get the first parameter (check of xpath or database column) 
								pos = concatparm1.indexOf("~~");
								if (pos > 0) {
									parmtoken = concatparm1.substring(0,pos);
									parmtoken2 = concatparm1.substring(pos+2,concatparm1.length());
									pos = parmtoken2.indexOf("~~");
									if (pos > 0) {
										substring = parmtoken2.substring(pos+2,parmtoken2.length());
										parmtoken2 = parmtoken2.substring(0,pos);
									}
									isxml = false;
									if (parmtoken2.contains("/")) isxml = true;
									else substring = parmtoken2;
									
									if (isxml){
										//is xml then it must be. If using maskedxml then get that
										if (tempmap.use_masked_values.equalsIgnoreCase("Y")) {
											tempparm1 = getMaskedXMLforConcat(maskedxml.toString(),concatparm1,i);
										}
										else if (results != null) tempparm1 = getXMLforConcat(results,allcols,concatparm1,i);
									}
									else {
										String test = columnExists2(table,parmtoken,tablecols);
										if (test == null) {
											Datamasker.processOutputs("error in parameter value for concat");
											Datamasker.processOutputs("Column:" + token + " not found for table:" + table);
											Datamasker.processErrors("error in parameter value for concat");
											Datamasker.processErrors("Column:" + token + " not found for table:" + table);
											Datamasker.FDMExit(1);
										}
										else {
											tempparm1 = getColumnValue(table,test,allcols,origvals,tablecols,maskedvals,tempmap.use_masked_values,results); 
											if (substring.length() > 0){
													
												//get the substring
												pos = substring.indexOf(",");
												if (pos <0) {
													Datamasker.processOutputs("error processing substring for concat xml:" + substring);
													Datamasker.processErrors("error processing substring for concat xml:" + substring);
													Datamasker.FDMExit(1);
												}
												else{
													// start is 1-based and end is an exclusive end
													// position clamped to the value length: "SMITH" with
													// "2,4" gives "MIT". Both must be integers, and
													// start-1 must not exceed the clamped end.
													String num1 = substring.substring(0,pos);
													String num2 = substring.substring(pos + 1,substring.length());
													// These blocks only validate the numbers; the values
													// are parsed again below.
													try{
														Integer intval = new Integer(num1);
													}
													catch(NumberFormatException nex){
														Datamasker.processOutputs("Invalid number for substring in concat:" + num1);
														Datamasker.processErrors("Invalid number for substring in concat:" + num1);
														Datamasker.FDMExit(1);
													}
													try{
														Integer intval = new Integer(num2);
													}
													catch(NumberFormatException nex){
														Datamasker.processOutputs("Invalid number for substring in concat:" + num2);
														Datamasker.processErrors("Invalid number for substring in concat:" + num2);
														Datamasker.FDMExit(1);
													}
													int length = Integer.parseInt(num2);
													if (length > tempparm1.length()) length = tempparm1.length();
													tempparm1 = tempparm1.substring(Integer.parseInt(num1)-1,length);
												}
											}
										}
									}
								}
								else {
									//check this is a column
									String test = columnExists2(table,concatparm1,tablecols);
									if (test != null) {
										tempparm1 = getColumnValue(table,test,allcols,origvals,tablecols,maskedvals,tempmap.use_masked_values,results);
									}
								}
	
								//get the second parameter
								pos = concatparm2.indexOf("~~");
								if (pos > 0) {
									parmtoken = concatparm2.substring(0,pos);
									parmtoken2 = concatparm2.substring(pos+2,concatparm2.length());
									pos = parmtoken2.indexOf("~~");
									if (pos > 0) {
										substring = parmtoken2.substring(pos+2,parmtoken2.length());
										parmtoken2 = parmtoken2.substring(0,pos);
									}
									isxml = false;
									if (parmtoken2.contains("/")) isxml = true;
									else substring = parmtoken2;
									if (isxml){
										//is xml then it must be. If using maskedxml then get that
										if (tempmap.use_masked_values.equalsIgnoreCase("Y")) {
											tempparm2 = getMaskedXMLforConcat(maskedxml.toString(),concatparm2,i);
										}
										else if (results != null) {
											tempparm2 = getXMLforConcat(results,allcols,concatparm2,i);
										}
									}
									else {
										String test = columnExists2(table,parmtoken,tablecols);
										if (test == null) {
											Datamasker.processOutputs("error in parameter value for concat");
											Datamasker.processOutputs("Column:" + token + " not found for table:" + table);
											Datamasker.processErrors("error in parameter value for concat");
											Datamasker.processErrors("Column:" + token + " not found for table:" + table);
											Datamasker.FDMExit(1);
										}
										else {
											tempparm2 = getColumnValue(table,test,allcols,origvals,tablecols,maskedvals,tempmap.use_masked_values,results);
											if (substring.length() > 0){
												//get the substring
												pos = substring.indexOf(",");
												if (pos <0) {
													Datamasker.processOutputs("error processing substring for concat xml:" + substring);
													Datamasker.processErrors("error processing substring for concat xml:" + substring);
													Datamasker.FDMExit(1);
												}
												else{
													String num1 = substring.substring(0,pos);
													String num2 = substring.substring(pos + 1,substring.length());
													try{
														Integer intval = new Integer(num1);
													}
													catch(NumberFormatException nex){
														Datamasker.processOutputs("Invalid number for substring in concat:" + num1);
														Datamasker.processErrors("Invalid number for substring in concat:" + num1);
														Datamasker.FDMExit(1);
													}
													try{
														Integer intval = new Integer(num2);
													}
													catch(NumberFormatException nex){
														Datamasker.processOutputs("Invalid number for substring in concat:" + num2);
														Datamasker.processErrors("Invalid number for substring in concat:" + num2);
														Datamasker.FDMExit(1);
													}
													int length = Integer.parseInt(num2);
													if (length > tempparm2.length()) length = tempparm2.length();
													tempparm2 = tempparm2.substring(Integer.parseInt(num1)-1,length);
												}
											}
										}
									}
								}
								else {
									//check this is a column
									String test = columnExists2(table,concatparm2,tablecols);
									if (test != null) {
										tempparm2 = getColumnValue(table,test,allcols,origvals,tablecols,maskedvals,tempmap.use_masked_values,results);
									}
								}
	
								//get the third parameter
								pos = concatparm3.indexOf("~~");
								if (pos > 0) {
									parmtoken = concatparm3.substring(0,pos);
									parmtoken2 = concatparm3.substring(pos+2,concatparm3.length());
									pos = parmtoken2.indexOf("~~");
									if (pos > 0) {
										substring = parmtoken2.substring(pos+2,parmtoken2.length());
										parmtoken2 = parmtoken2.substring(0,pos);
									}
									isxml = false;
									if (parmtoken2.contains("/")) isxml = true;
									else substring = parmtoken2;
									if (isxml){
										//is xml then it must be. If using maskedxml then get that
										if (tempmap.use_masked_values.equalsIgnoreCase("Y")) {
											tempparm3 = getMaskedXMLforConcat(maskedxml.toString(),concatparm3,i);
										}
										else if (results != null) {
											tempparm3 = getXMLforConcat(results,allcols,concatparm3,i);
										}
									}
									else {
										String test = columnExists2(table,parmtoken,tablecols);
										if (test == null) {
											Datamasker.processOutputs("error in parameter value for concat");
											Datamasker.processOutputs("Column:" + token + " not found for table:" + table);
											Datamasker.processErrors("error in parameter value for concat");
											Datamasker.processErrors("Column:" + token + " not found for table:" + table);
											Datamasker.FDMExit(1);
										}
										else {
											tempparm3 = getColumnValue(table,test,allcols,origvals,tablecols,maskedvals,tempmap.use_masked_values,results);
											if (substring.length() > 0){
												//get the substring
												pos = substring.indexOf(",");
												if (pos <0) {
													Datamasker.processOutputs("error processing substring for concat xml:" + substring);
													Datamasker.processErrors("error processing substring for concat xml:" + substring);
													Datamasker.FDMExit(1);
												}
												else{
													String num1 = substring.substring(0,pos);
													String num2 = substring.substring(pos + 1,substring.length());
													try{
														Integer intval = new Integer(num1);
													}
													catch(NumberFormatException nex){
														Datamasker.processOutputs("Invalid number for substring in concat:" + num1);
														Datamasker.processErrors("Invalid number for substring in concat:" + num1);
														Datamasker.FDMExit(1);
													}
													try{
														Integer intval = new Integer(num2);
													}
													catch(NumberFormatException nex){
														Datamasker.processOutputs("Invalid number for substring in concat:" + num2);
														Datamasker.processErrors("Invalid number for substring in concat:" + num2);
														Datamasker.FDMExit(1);
													}
													int length = Integer.parseInt(num2);
													if (length > tempparm3.length()) length = tempparm3.length();
													tempparm3 = tempparm3.substring(Integer.parseInt(num1)-1,length);
												}
											}
										}
									}
								}
								else {
									//check this is a column
									String test = columnExists2(table,concatparm3,tablecols);
									if (test != null) {
										tempparm3 = getColumnValue(table,test,allcols,origvals,tablecols,maskedvals,tempmap.use_masked_values,results);
									}
								}
	
								//get the fourth parameter
								pos = concatparm4.indexOf("~~");
								if (pos > 0) {
									parmtoken = concatparm4.substring(0,pos);
									parmtoken2 = concatparm4.substring(pos+2,concatparm4.length());
									pos = parmtoken2.indexOf("~~");
									if (pos > 0) {
										substring = parmtoken2.substring(pos+2,parmtoken2.length());
										parmtoken2 = parmtoken2.substring(0,pos);
									}
									isxml = false;
									if (parmtoken2.contains("/")) isxml = true;
									else substring = parmtoken2;
									if (isxml){
										//is xml then it must be. If using maskedxml then get that
										if (tempmap.use_masked_values.equalsIgnoreCase("Y")) {
											tempparm4 = getMaskedXMLforConcat(maskedxml.toString(),concatparm4,i);
										}
										else if (results != null) {
											tempparm4 = getXMLforConcat(results,allcols,concatparm4,i);
										}
									}
									else {
										String test = columnExists2(table,parmtoken,tablecols);
										if (test == null) {
											Datamasker.processOutputs("error in parameter value for concat");
											Datamasker.processOutputs("Column:" + token + " not found for table:" + table);
											Datamasker.processErrors("error in parameter value for concat");
											Datamasker.processErrors("Column:" + token + " not found for table:" + table);
											Datamasker.FDMExit(1);
										}
										else {
											tempparm4 = getColumnValue(table,test,allcols,origvals,tablecols,maskedvals,tempmap.use_masked_values,results);
											if (substring.length() > 0){
												//get the substring
												pos = substring.indexOf(",");
												if (pos <0) {
													Datamasker.processOutputs("error processing substring for concat xml:" + substring);
													Datamasker.processErrors("error processing substring for concat xml:" + substring);
													Datamasker.FDMExit(1);
												}
												else{
													String num1 = substring.substring(0,pos);
													String num2 = substring.substring(pos + 1,substring.length());
													try{
														Integer intval = new Integer(num1);
													}
													catch(NumberFormatException nex){
														Datamasker.processOutputs("Invalid number for substring in concat:" + num1);
														Datamasker.processErrors("Invalid number for substring in concat:" + num1);
														Datamasker.FDMExit(1);
													}
													try{
														Integer intval = new Integer(num2);
													}
													catch(NumberFormatException nex){
														Datamasker.processOutputs("Invalid number for substring in concat:" + num2);
														Datamasker.processErrors("Invalid number for substring in concat:" + num2);
														Datamasker.FDMExit(1);
													}
													int length = Integer.parseInt(num2);
													if (length > tempparm4.length()) length = tempparm4.length();
													tempparm4 = tempparm4.substring(Integer.parseInt(num1)-1,length);
												}
											}
										}
									}
								}
								else {
									//check this is a column
									String test = columnExists2(table,concatparm4,tablecols);
									if (test != null) {
										tempparm4 = getColumnValue(table,test,allcols,origvals,tablecols,maskedvals,tempmap.use_masked_values,results);
									}
								}
	
							}
							
							//if seqLOV get the sequence for the seed category					
							if (tempfunction.compareToIgnoreCase("SEQLOV")==0) {
								//see if the sequence is on the sequence array
								if (!Datamasker.sequenceexists(Datamasker.sequenceName(table + tempxpath,tempparm1,tempparm4))) {
									//create the sequence for this table and xpath over the category values
									intColumnSequence temp = new intColumnSequence(Datamasker.sequenceName(table + tempxpath,tempparm1,tempparm4),1,templist.size());
									Datamasker.columnsequences.addElement(temp);
								}
								intColumnSequence temp = Datamasker.getSequence(Datamasker.sequenceName(table + tempxpath,tempparm1,tempparm4));
								seedListIndex = temp.seqnumber;
							}	
							
							//a parm1 with more than one dot or a non-empty parm2 means a multipart lookup
							boolean multipart = false;
							if ((tempfunction.compareToIgnoreCase("RANDLOV")==0) || 
								(tempfunction.compareToIgnoreCase("SEQLOV")==0) || 
								(tempfunction.compareToIgnoreCase("SHUFFLE")==0)){
								pos = tempparm1.lastIndexOf(".");
								if (pos> 0){
									String temp = tempparm1.substring(0,pos);
									pos = temp.indexOf(".");
									if (pos> 0) multipart = true;
								}
								// A non-empty parm2 also forces keepnulls to "N" for the remainder
								// of the call, not only for this entry.
								if ((multipart == false) && (tempparm2.length() > 0)) {
									multipart = true;
									keepnulls = "N";
								}
							}
							
							//multipart RANDLOV without an index picks a random one
							if ((multipart == true) && (tempfunction.compareToIgnoreCase("RANDLOV")==0) && (templist != null)){
								if (seedListIndex < 0) seedListIndex = randfunctions.getINTRANGE(0,templist.size()-1);
							}
							
							if ((multipart == false) && (tempfunction.compareToIgnoreCase("RANDLOV")==0) && (templist != null)) {
								int size = templist.size();
								//the seed list must not be empty
								if (size < 1) {
									Datamasker.processOutputs("No data found for seedlist " + parm1);
									Datamasker.processErrors("No data found for seedlist " + parm1);
									Datamasker.FDMExit(1);
								}
								seedListIndex = randfunctions.getINTRANGE(1,size);
							}
							//Apply randlov1 functionality
							if (tempfunction.compareToIgnoreCase("RANDLOV1")==0) {
								multipart = true;
								valRandlovID = "";
								seedValue svalue = new seedValue(parm1,lov1Val[i],null);
								ArrayList<seedValue> temp = Datamasker.getSeedValues(parm1);
								int k = Collections.binarySearch(temp,svalue,Datamasker.comparator);
								if (k >= 0){
									seedValue seedval = (seedValue) temp.get(k);
									if (seedval.values.size()>0){
										// An index outside the found entry's values is redrawn. An
										// entry with no values sets seedListIndex to -1.
										if ((seedListIndex < 0) || (seedListIndex > (seedval.values.size() - 1))) {
											int size = seedval.values.size();
											if (size > 0){
												seedListIndex = randfunctions.getINTRANGE(1,size);
											}
											else
												seedListIndex = -1;
										}
									}
									else
										seedListIndex = -1;
								}
								else if (temp.size() > 0){
									//value not found, load the DEFAULT entry of the category
									seedValue tempval = temp.get(0);
									String category = tempval.category;
									
									//now get the DEFAULT for category
									String sql = "select " + Datamasker.seedColumns.elementAt(1).toString() + "," +
											Datamasker.seedColumns.elementAt(2).toString() + "," +
											Datamasker.seedColumns.elementAt(3).toString();
									if (Datamasker.seedColumns.size() > 4)
										sql = sql + "," + Datamasker.seedColumns.elementAt(4).toString();
									if (Datamasker.seedColumns.size() > 5)
										sql = sql + "," + Datamasker.seedColumns.elementAt(5).toString();
									if (Datamasker.seedColumns.size() > 6)
										sql = sql + "," + Datamasker.seedColumns.elementAt(6).toString();
									if (Datamasker.seedColumns.size() > 7)
										sql = sql + "," + Datamasker.seedColumns.elementAt(7).toString();
									if (Datamasker.seedColumns.size() > 8)
										sql = sql + "," + Datamasker.seedColumns.elementAt(8).toString();
									if (Datamasker.seedColumns.size() > 9)
										sql = sql + "," + Datamasker.seedColumns.elementAt(9).toString();
									sql = sql + " from " + Datamasker.SeedTable + " where " +
									Datamasker.seedColumns.elementAt(0).toString() + " = ?" + " and " +
									Datamasker.seedColumns.elementAt(1).toString() + " = 'DEFAULT'";
									
									//include the index column when it exists
									if (Datamasker.indexcolexists == true) {
										String idxCol = Datamasker.SeedTableIndexColumn;
										if (idxCol.length() < 1) idxCol = "rd_index";
										sql = "select " + Datamasker.seedColumns.elementAt(1).toString() + "," +
											Datamasker.seedColumns.elementAt(2).toString() + "," +
											Datamasker.seedColumns.elementAt(3).toString();
										if (Datamasker.seedColumns.size() > 4)
											sql = sql + "," + Datamasker.seedColumns.elementAt(4).toString();
										if (Datamasker.seedColumns.size() > 5)
											sql = sql + "," + Datamasker.seedColumns.elementAt(5).toString();
										if (Datamasker.seedColumns.size() > 6)
											sql = sql + "," + Datamasker.seedColumns.elementAt(6).toString();
										if (Datamasker.seedColumns.size() > 7)
											sql = sql + "," + Datamasker.seedColumns.elementAt(7).toString();
										if (Datamasker.seedColumns.size() > 8)
											sql = sql + "," + Datamasker.seedColumns.elementAt(8).toString();
										if (Datamasker.seedColumns.size() > 9)
											sql = sql + "," + Datamasker.seedColumns.elementAt(9).toString();
										sql = sql + "," + idxCol + " from " + Datamasker.SeedTable + " where " +
										Datamasker.seedColumns.elementAt(0).toString() + " = ?" + " and " +
										Datamasker.seedColumns.elementAt(1).toString() + " = 'DEFAULT'";
									}
									try {
										PreparedStatement stmt = Datamasker.seeddb.connection.prepareStatement(sql);
										stmt.setString(1, category);
										ResultSet seedResults = stmt.executeQuery();
										if (seedResults.next()) {
											rd_ref_value = seedResults.getString(1);
											rd_ref_value2 = seedResults.getString(2);
											rd_ref_value3 = seedResults.getString(3);
											if (Datamasker.seedColumns.size() > 4)
												rd_ref_value4 = seedResults.getString(4);
											if (Datamasker.seedColumns.size() > 5)
												rd_ref_value5 = seedResults.getString(5);
											if (Datamasker.seedColumns.size() > 6)
												rd_ref_value6 = seedResults.getString(6);
											if (Datamasker.seedColumns.size() > 7)
												rd_ref_value7 = seedResults.getString(7);
											if (Datamasker.seedColumns.size() > 8)
												rd_ref_value8 = seedResults.getString(8);
											if (Datamasker.seedColumns.size() > 9)
												rd_ref_value9 = seedResults.getString(9);
											
											if (Datamasker.indexcolexists)
												rd_index = seedResults.getInt(Datamasker.seedColumns.size()-1);

											
											//create the seed data and add to parameter values
											seed s = new seed(
													rd_ref_value,rd_ref_value2,rd_ref_value3,rd_ref_value4,
													rd_ref_value5,rd_ref_value6,rd_ref_value7,rd_ref_value8,
													rd_ref_value9,"","","","","","","","",
													"","","","","","","","","","","","","",rd_index,lov1_index
													);
											ArrayList<seed> seeds = new ArrayList<seed>();
											seeds.add(s);
											svalue = new seedValue(category,"DEFAULT",seeds);
											
											//now add the seedvalue to the appropriate seedcategoryvalues and to the temp
											if (!temp.contains(svalue)){
												temp.add(svalue);
												for (int ii=0;ii < Datamasker.seedCatVals.size(); ii++){
													seedCategoryValues vals = Datamasker.seedCatVals.get(ii);
													if (vals.category.equalsIgnoreCase(category)){
														vals.values = temp;
														Datamasker.seedCatVals.set(ii, vals);
														break;
													}
												}
											}
											stmt.close();
											seedResults.close();
											seedListIndex = 0;
											valRandlovID = "DEFAULT";
										}
										else {
											stmt.close();
											seedResults.close();
											seedListIndex = -1;
										}
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							}
							
							//if no id was set yet take it from lov1Val
							if ((lov1Val != null) && (lov1Val[i] != null) && (lov1Val[i].length() > 0) && (valRandlovID.length() < 1)) valRandlovID=lov1Val[i];
							
							//if function is hashlov and nothing in parm3 then hashlov on the column value (from xml element or attribute)
							if ((function.compareToIgnoreCase("HASHLOV")==0) && (tempparm3.length()<1)) parm3 = token;

							//restrict masking to the part between the occurrences
							if ((fromOccurance.length() > 0) || (toOccurance.length() > 0)) {
								occurOrig = token;
								int start = getOcurrance(token,fromOccurance);
								int end = getOcurrance(token,toOccurance);
								if (end < 1) end = token.length();
								if (start > end) {
									Datamasker.processErrors("mask to occurrence from number cannot be greater than to number");
									Datamasker.processOutputs("mask to occurrence from number cannot be greater than to number");
									Datamasker.processOutputs("From Occurence:" + fromOccurance);
									Datamasker.processOutputs("To Occurence:" + toOccurance);
									Datamasker.FDMExit(1);
								}
								token = token.substring(start + 1,end);
							}

							//apply masking
							Object masked = Datamasker.resolveFunction(tempfunction,tempparm1,tempparm2,tempparm3,tempparm4,keepnulls,
									tempdateformat,templist,token,colsize,coltype,dbms,
									replacelist,precision,table,column,"",row,xrefident, "",null,
									seedListIndex,multipart,valRandlovID,"",false,tempmap.substrstart,tempmap.substrlength,origvals,allcols,results,tablecols,maskedvals);
							
							//record the original and masked values
							Datamasker.addToOrigvals(origvals,tempxpath,token);
							Datamasker.addtomasked(maskedvals,tempxpath,masked);
							
							if ((Datamasker.diags > 1) && (tempfunction.compareToIgnoreCase("hashlov")==0)) {
								Datamasker.processOutputs("masking XML value:" + token);
								Datamasker.processOutputs("masked value:" + masked);
								Datamasker.processOutputs("Hashlov category:" + tempparm1);
								Datamasker.processOutputs("Category Size:" + templist.size());
								if (templist.size() > 10){
									Datamasker.processOutputs("Category first value:" + templist.get(1));
									Datamasker.processOutputs("Category 10th value:" + templist.get(10));
								}
							}
							
							//if LOVSEQ then now increment the sequence
							if ((tempfunction.compareToIgnoreCase("SEQLOV") == 0) && 
									(selected != null) && (selected.size() > 1)) {
								for (int v=0;v<Datamasker.columnsequences.size();v++) {
									intColumnSequence temp = (intColumnSequence) Datamasker.columnsequences.elementAt(v);
									if (temp.colname.compareToIgnoreCase(Datamasker.sequenceName(table + tempxpath,tempparm1,tempparm4)) == 0) {
										temp.seqnumber++;
										if (temp.seqnumber > temp.seedsize) temp.seqnumber = 1;
										Datamasker.columnsequences.setElementAt(temp, v);
									}
								}
							}
							
							// check if had to use cross reference column,
							// if so must get masked value for the cross reference column
							if (xrefident.length() > 0) { 
								boolean callxref = true;
								if (token.length() < 1) token = null;
								if (token != null) { 
									if(token.length() > Datamasker.rx_old_length){
										Datamasker.processOutputs("Cross reference ignored at row " + ROW.toString() + " for column " + column);
										Datamasker.processOutputs("Unmasked data too wide for cross reference column");
										callxref = false;
									}
								}
								if (callxref) { 
									if (masked != null) {
										masked = Datamasker.getXref(token,masked.toString(), xrefident,table,keepnulls,dbms,ignore,tempparm1,"","",false,"");
									} 
									else{
										// A null masked value is passed as the marker "<NULL>". If
										// the marker comes back unchanged, the result is null
										// again.
										masked = Datamasker.getXref(token,"<NULL>",xrefident,table,keepnulls,dbms,ignore,tempparm1,"","",false,"");
										//special case where original value intentionally not cross referenced when dummy value <NULL> is used
										if ((masked != null) && (masked.toString().compareToIgnoreCase("<NULL>") == 0)) masked = null;
									}
								}
							}

							// The masked part is put back into the full original. If a given from
							// or to occurrence is not found in the original, the node keeps its
							// original value.
							if (((fromOccurance.length() > 0) || (toOccurance.length() > 0)) && (occurOrig.length() > 0)){
								boolean processedOccurance = false;
								//replace back into string
								if (occurOrig.length() > 0){
									int start = getOcurrance(occurOrig,fromOccurance);
									if ((fromOccurance.length() > 0) && (start < 0)) {
										masked = occurOrig;
										processedOccurance = true;
									}
									int end = getOcurrance(occurOrig,toOccurance);
									if (end < 0){
										if (toOccurance.length() > 0) {
											masked = occurOrig;
											processedOccurance = true;
										}
										else
											end = occurOrig.length();
									}
									if (processedOccurance == false) masked = replaceOccurance(occurOrig,start + 1,end,masked.toString());
								}
							}
							
							//add substring back to masked value 
							if (masked != null) {
								if (substrstart > 0) {
									if (!function.equalsIgnoreCase("TRIM")) {
										masked = isrtSubstrFromMaskValue(substrstart,substrlength,substrtoken,masked);
									} else 
										masked = getSubstrFromMaskValueWithTrimSpaces(substrstart,substrlength,substrtoken);
									// token is set back to the whole original so the audit line
									// shows the full value.
									token = substrtoken;
								}
	
								if (isElement){
									((Element) selected.get(i)).setText(masked.toString());
									}
								else if (isAttribute){
									((Attribute) selected.get(i)).setValue(masked.toString());
									}
							}
							else{
								if (substrstart > 0) {
									masked = isrtSubstrFromMaskValue(substrstart,substrlength,substrtoken,"");
									token = substrtoken;
								}
								// A null result empties the node, since the node's text cannot be
								// null.
								if (masked == null){
									if (isElement){
										((Element) selected.get(i)).setText("");
										}
									else if (isAttribute){
										((Attribute) selected.get(i)).setValue("");
										}
								}
								else{
									if (isElement){
										((Element) selected.get(i)).setText(masked.toString());
										}
									else if (isAttribute){
										((Attribute) selected.get(i)).setValue(masked.toString());
										}
								}
								
							}
							
							if (doAudit){
								String oldvalue = "";
								String newvalue = "";
								String functionused = tempfunction;
								if(token != null){
									oldvalue = token;
									if ((fromOccurance.length() > 0) || (toOccurance.length() > 0)) oldvalue = occurOrig;
								}
								if(masked != null){
									newvalue = masked.toString();
								}
								String uniquecolnames = "";
								String uniquevals = "";
								// keyvals has the form "(ID,CODE)5,7", which gives the column list
								// "ID,CODE" and the values "5,7". Without a closing bracket after
								// index 0 both stay empty.
								int x = keyvals.indexOf(")");
								if (x > 0) {
									uniquecolnames = keyvals.substring(1,x);
									uniquevals = keyvals.substring(x+1);
								}
								if (function.compareToIgnoreCase("hashlov")==0) functionused = functionused + "(" + tempparm1 + ")";
								
								// One CSV line per masked node: table, key columns, key values,
								// column plus xpath, function, old value, new value, ended by
								// CRLF.
								Datamasker.filef.appendFile(Datamasker.auditfile, table + "," + "\"" + uniquecolnames + "\",\"" + uniquevals +
										"\"" + ",\"" + column + tempxpath + "\",\"" + functionused +
										"\",\"" + oldvalue + "\",\"" + newvalue + "\"" + "\r\n");
							}

						}
							
						//write out the xml from document
						try{
							// Pretty format reindents the whole document, so whitespace in the
							// output can differ from the input even in nodes that were not masked.
							Format format = Format.getPrettyFormat();
							
							//omit the encoding when the input had none
							if (hasEncodingHeader) {
								format.setEncoding(encoding);
								}
							else {
								format.setOmitEncoding(true);
							}
							// A declaration is written only if the input had one.
							if (!hasXmlHeader(xmldata)) {
								format.setOmitDeclaration(true);
							}
							String standalone =	getXmlHeaderAttributeValue(xmldata, "standalone");
							// Assigned exactly once so that it is effectively final, as Java
							// requires for use inside the anonymous processor below.
							boolean isStandaloneRequired;
							if (standalone.length() > 0) {
								isStandaloneRequired = true;
							}
							else {
								isStandaloneRequired = false;
							}
				            // Only the declaration is written by hand. Version is always 1.0, and
				            // standalone is copied from the input header, for example <?xml
				            // version="1.0" encoding="UTF-8" standalone="yes"?>. When the encoding
				            // is omitted, standalone is left out too.
				            XMLOutputProcessor XMLOUTPUT = new AbstractXMLOutputProcessor() {				       	 
								@Override
								protected void printDeclaration(final Writer out,
										final FormatStack fstack) throws IOException {
									if (fstack.isOmitDeclaration()) {
										return;
									}
									if (fstack.isOmitEncoding()) {
										write(out,"<?xml version=\"1.0\"?>");
									}
									else {
										write(out,"<?xml version=\"1.0\"");
										write(out," encoding=\"");
										write(out,fstack.getEncoding());
										if (isStandaloneRequired) {
											write(out,"\" standalone=\"");
											write(out,standalone);
										}
										write(out,"\"?>");
									}
									write(out,fstack.getLineSeparator());
								}
				            };
							// The shared outputter gets a new format and processor on every call.
							// Calls must not overlap, or one call's settings would be used by
							// another.
							xmlOutputter.setFormat(format);
							xmlOutputter.setXMLOutputProcessor(XMLOUTPUT);
							maskedxml = xmlOutputter.outputString(document);
						} 
						catch (TransformerFactoryConfigurationError ex) {
							Datamasker.processOutputs("Error processing xml for table " + table + " and column " + column);
							Datamasker.processOutputs("#02 " + ex.getMessage());
							Datamasker.processOutputs("key=" + keyvals);
						    Datamasker.FDMExit(1);
						}
						catch (OutOfMemoryError me){
							// The collector is run before exiting so the error messages can still
							// be written.
							System.gc();
							Datamasker.processOutputs("Error processing xml for table " + table + " and column " + column);
							Datamasker.processOutputs("Out of memory error");
							Datamasker.FDMExit(1);
						}
					}
					catch (IOException e) {
						if (Datamasker.diags > 1){
							Datamasker.processOutputs("Error processing xml for table " + table + " and column " + column);
							Datamasker.processOutputs("#05 " + e.getMessage());
							Datamasker.processOutputs("XML giving error:" + Origvalue);
							Datamasker.processOutputs("key=" + keyvals);
						}
						return Origvalue;
					}
					catch (JDOMException e){
						if (Datamasker.diags > 1){
							Datamasker.processOutputs("Error processing xml for table " + table + " and column " + column);
							Datamasker.processOutputs("#05 " + e.getMessage());
							Datamasker.processOutputs("XML giving error:" + Origvalue);
							Datamasker.processOutputs("key=" + keyvals);
						}
						return Origvalue;
					}
					catch (IllegalDataException e){
						if (Datamasker.diags > 0){
							Datamasker.processOutputs("Error processing xml for table " + table + " and column " + column);
							Datamasker.processOutputs("XML giving error:" + Origvalue);
							Datamasker.processOutputs("#05 " + e.getMessage());
							Datamasker.processOutputs("key=" + keyvals);
						}
						return Origvalue;
					}
					catch (OutOfMemoryError me){
						System.gc();
						Datamasker.processOutputs("Error processing xml for table " + table + " and column " + column);
						Datamasker.processOutputs("Out of memory error");
						Datamasker.FDMExit(1);
					}

					if (Datamasker.diags > 2) {
						if (firstxmlreportwrite){
							filef.deleteFile(Datamasker.xfilename);
							firstxmlreportwrite = false;
						}
						processxmlReport(
							"Processed row " + ROW.toString() + " using xpath " + xpath + 
							" for table " + table + 
							" and column " + column
					    );
					}
					System.gc();
				}
			}
		}		
		// For Oracle, CLOB input is returned as a new temporary CLOB holding the masked text.
		// Other databases get the String.
		if ((dbms.compareToIgnoreCase("oracle") == 0) && (isclob == true)){
			CLOB tempclob = null; 
			try {
				tempclob = CLOB.createTemporary(Datamasker.db.connection, false, 10);
			} catch (SQLException e) {
			}
			//write the masked xml into a temporary CLOB
			try {
				tempclob.setString(1,maskedxml.toString());
			} catch (SQLException ex2) {
			    Datamasker.processOutputs( ex2.getMessage());
			    Datamasker.FDMExit(1);
			}
			return tempclob;
		}
		
		// This is the serialized String if any entry was written out, or otherwise the original
		// object.
		return maskedxml;
	}

    public String getXPath(Node node,String xpath)
    {

        if (node == null)
            return "";

        String elementName = "";
        if (node instanceof  org.w3c.dom.Element)
           elementName = ((org.w3c.dom.Element) node).getLocalName();

        Node parent = node.getParentNode();
        if (parent == null)
            return xpath;

        // The path is built upward, one element name per step. The document node has no parent, so
        // the recursion stops there without adding a step. For <a><b/></a>, b gives "/a/b".
        return getXPath(parent,"/" + elementName + xpath);
    }

    public static String getFullXPath(Node n)
    {
        // abort early
        if (null == n) {return null;}

        // declarations
        Node parent = null;
        Stack<Node> hierarchy = new Stack<Node>();
        StringBuffer buffer = new StringBuffer();

        // push element on stack
        hierarchy.push(n);

        switch (n.getNodeType())
        {
            case Node.ATTRIBUTE_NODE:
                // An attribute has no DOM parent, so its owner element is used instead.
                parent = ((Attr) n).getOwnerElement();
                break;
            case Node.ELEMENT_NODE:
                parent = n.getParentNode();
                break;
            case Node.DOCUMENT_NODE:
                parent = n.getParentNode();
                break;
            default:
                // Text, comment and other node types are rejected.
                throw new IllegalStateException("Unexpected Node type" + n.getNodeType());
        }

        // The document node is never pushed, so the path starts with the root element name and has
        // no leading slash.
        while (null != parent && parent.getNodeType() != Node.DOCUMENT_NODE)
        {
            // push on stack
            hierarchy.push(parent);

            // get parent of parent
            parent = parent.getParentNode();
        }

        // construct xpath
        Object obj = null;
        // The stack pops the topmost ancestor first, so the path is built from root to leaf.
        while (!hierarchy.isEmpty() && null != (obj = hierarchy.pop()))
        {
            Node node = (Node)obj;
            boolean handled = false;

            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                org.w3c.dom.Element e = (org.w3c.dom.Element) node;

                // is this the root element?
                if( buffer.length() == 0)
                {
                    // root element
                    buffer.append( node.getNodeName());
                }
                else
                {
                    // child element
                    buffer.append("/");
                    buffer.append(node.getNodeName());
                    if (node.hasAttributes())
                    {
                            // add attribute id
                        if (e.hasAttribute( "id" ))
                        {
                            // An id predicate wins over a name predicate. Either one replaces the
                            // positional index.
                            buffer.append("[@id='" + e.getAttribute("id" ) + "']");
                            handled = true;
                        }
                        else if (e.hasAttribute("name"))
                        {
                            // add attribute name
                            buffer.append("[@name='" + e.getAttribute( "name" ) + "']");
                            handled = true;
                        }
                    }

                    if (!handled)
                    {
                        int prev_siblings = 1;
                        Node prev_sibling = node.getPreviousSibling();
                        while (null != prev_sibling)
                        {
                            if (prev_sibling.getNodeType() == node.getNodeType())
                            {
                                if (prev_sibling.getNodeName().equalsIgnoreCase(node.getNodeName()))
                                {
                                    // The count includes earlier siblings of the same type whose
                                    // names match ignoring case, and it is 1-based. The third
                                    // <item> among its siblings gives "item[3]".
                                    prev_siblings++;
                                }
                            }
                            prev_sibling = prev_sibling.getPreviousSibling();
                        }
                        buffer.append("[" + prev_siblings + "]");
                    }
                }
            }
            else if (node.getNodeType() == Node.ATTRIBUTE_NODE)
            {
                // The attribute step goes last, for example "root/child[2]/@code".
                buffer.append("/@");
                buffer.append(node.getNodeName());
            }
        }
        // A document node passed in adds no step and yields an empty string.
        return buffer.toString();
    }

    static void storeNode(String tagvalue, int index)
    {
        // The map stores index plus one. Only the local copy of index changes.
        index++;
        relxpaths.put(tagvalue,index);
    }

    static String getPugiRelativeXpathValue(String xpath, String tag, String currentValue, xml_document xmlDoc)
    {
        // Null or empty arguments give an empty string without querying the document.
        if(xpath == null)
            return "";

        if (xpath.length() < 1)
            return "";

        if (currentValue == null)
            return "";

        if (currentValue.length() < 1)
            return "";

        if (tag == null)
            return "";

        if (tag.length() < 1)
            return "";

        String relxpath = "";
        // If the path already ends in a predicate, the tag is appended as is. Otherwise the path
        // is filtered on text equal to the current value. For example, "/a/b", "x" and "/../c"
        // give "/a/b[text()='x']/../c".
        if (xpath.trim().substring(xpath.length()-1,xpath.length()).compareToIgnoreCase("]") == 0)
        {
            relxpath = xpath + tag;
        }
        else
        {
            relxpath = xpath + "[text()=" + XmlFilePugiParser.xpathLiteral(currentValue) + "]" + tag;
        }



        List<xml_node> selNodes  = xmlDoc.select_nodes(relxpath);


        if (selNodes.size() < 1)
        {
            Datamasker.processErrors("Error getting element to hash on :" + relxpath);
            Datamasker.processOutputs("Error getting element to hash on :" + relxpath);
            // When nothing matches, the error is reported and FDMExit(1) is called before the
            // first node would be read.
            Datamasker.FDMExit(1);
        }
        xml_node node = selNodes.get(0);
        // Only the first match is used.
        return node.value;
    }

    static String getRelativeXpathValue(String xpath, String tag, String currentValue, org.w3c.dom.Document document)
    {
        if(xpath == null)
            return "";

        if (xpath.length() < 1)
            return "";

        if (currentValue == null)
            return "";

        if (currentValue.length() < 1)
            return "";

        if (tag == null)
            return "";

        if (tag.length() < 1)
            return "";


        XPath XPATH = javax.xml.xpath.XPathFactory.newInstance().newXPath();
        // The namespace cache is built from the document, so prefixed steps in the path resolve.
        XPATH.setNamespaceContext(new UniversalNamespaceCache(document,false));
        DOMSource domSource = new DOMSource(document);
        NodeList nodes = null;

        String relxpath = "";
        if (xpath.trim().substring(xpath.length()-1,xpath.length()).compareToIgnoreCase("]") == 0)
        {
            relxpath = xpath + tag;
        }
        else
        {
            // quote the value so that apostrophes in it cannot end the XPath literal
            String literal = currentValue.indexOf('\'') < 0
                    ? "'" + currentValue + "'"
                    : "concat('" + currentValue.replace("'", "',\"'\",'") + "')";
            // For example, O'Neil becomes concat('O',"'",'Neil').
            relxpath = xpath + "[text()=" + literal + "]" + tag;
        }

        try
        {
            nodes = (NodeList) XPATH.evaluate(relxpath, document,
                    XPathConstants.NODESET);

        }
        catch (XPathExpressionException e)
        {
            Datamasker.processOutputs(e.getMessage());
            Datamasker.processErrors("Error getting element to hash on :" + relxpath);
            Datamasker.processOutputs("Error getting element to hash on :" + relxpath);
            Datamasker.FDMExit(1);
        }

        if (nodes.getLength() < 1)
        {
            Datamasker.processErrors("Error getting element to hash on :" + relxpath);
            Datamasker.processOutputs("Error getting element to hash on :" + relxpath);
            Datamasker.FDMExit(1);
        }

        // This returns the text of the first match only.
        return nodes.item(0).getTextContent();


    }

    public static boolean processXMLfileByPugi(String function, String parm1, String parm2, String parm3,
                                          String parm4, String keepnulls,
                                          String format, HashMap<Integer, String> seedlist,
                                          String xmlFile, int colsize, String coltype,
                                          String dbms, ArrayList replacelist, int precision,
                                          String table,String column,String xpath,
                                          boolean xmlnamespaceaware,String xpathnamespacemap,
                                          int row, String xrefident,Vector columnMaps,
                                          int seedListIndex,int substrstart,int substrlength,boolean doAudit)
    {
        // A new parser is made for each call, and its result is returned unchanged.
        XmlFilePugiParser xmlFilePugiParser = new XmlFilePugiParser();


        boolean ret =  xmlFilePugiParser.processXMLfileByPugi(function,parm1,parm3,parm4,
                keepnulls,xmlFile,colsize,
                coltype,dbms,replacelist,
                precision,table,column,xmlnamespaceaware,
                xpathnamespacemap,row,xrefident,columnMaps,seedListIndex,substrstart,substrlength,doAudit);

        return ret;

    }

    public static String processJSONfile(HashMap<Integer, String> seedlist,String JSONdata, Vector columnMaps,
                                         boolean doAudit, ArrayList replacelist)

    {

        // Null input returns null. Any other input comes back pretty-printed, even when no map has
        // a path.
        if (JSONdata == null)
            return null;

        java.sql.ResultSet results = null;

        String rd_ref_value = "";
        String rd_ref_value2 = "";
        String rd_ref_value3 = "";
        String rd_ref_value4 = "";
        String rd_ref_value5 = "";
        String rd_ref_value6 = "";
        String rd_ref_value7 = "";
        String rd_ref_value8 = "";
        String rd_ref_value9 = "";
        int rd_index = 0;
        String oldtempparm1 = "";
        boolean firstxmlreportwrite = true;
        String dateformat = "";


        int substrstart = 0;
        int substrlength = 0;
        String xrefident = "";
        String keepnulls = "Y";
        int seedListIndex = 0;
        String fromOccurance = "";
        String toOccurance = "";
        String occurOrig = "";


        // Maps are applied in order, and each one sees the JSON as rewritten by the maps before
        // it.
        for (int p = 0; p < columnMaps.size(); p++) {
            columnMap tempmap = (columnMap) columnMaps.get(p);
            String tempcolumn = tempmap.column;
            String tempfunction = tempmap.function;
            // These functions are rejected for JSON, and the run stops.
            if (tempfunction.compareToIgnoreCase("RANDLOV1") == 0 ||
                    tempfunction.compareToIgnoreCase("HASHLOV1") == 0 ||
                    tempfunction.compareToIgnoreCase("SEQLOV1") == 0 ||
                    tempfunction.compareToIgnoreCase("SHUFFLE") == 0 ||
                    tempfunction.compareToIgnoreCase("SQLFUNCTION") == 0 ) {
                Datamasker.processOutputs("Function " + tempfunction + " not supported for JSON masking");
                Datamasker.processErrors("Function " + tempfunction + " not supported for JSON masking");
                Datamasker.FDMExit(1);
            }
            String tempparm1 = tempmap.parm1;
            String tempparm2 = tempmap.parm2;
            String tempparm3 = tempmap.parm3;
            String tempparm4 = tempmap.parm4;
            String tempxpath = tempmap.xpath;

            String tempkeepnulls = tempmap.keepnulls;
            substrstart = tempmap.substrstart;
            substrlength = tempmap.substrlength;
            String substrtoken = "";

            String encoding = "";
            xrefident = tempmap.crossrefdent;
            String valRandlovID = "";
            dateformat = tempmap.dateformat;

            fromOccurance = tempmap.from_occurance;
            toOccurance = tempmap.to_occurance;
            HashMap<Integer, String> templist = tempmap.seedlist;


            boolean ignore = false;
            if (tempfunction.compareToIgnoreCase("IGNORE") == 0)
                ignore = true;

            Configuration conf = Configuration.builder().options(new Option[]{Option.AS_PATH_LIST}).build();
            boolean multipart = false;
            if (tempfunction.compareToIgnoreCase("RANDLOV") == 0 || tempfunction.compareToIgnoreCase("SEQLOV") == 0 || tempfunction.compareToIgnoreCase("SHUFFLE") == 0) {
                // For RANDLOV and SEQLOV, parm1 is multipart when it holds at least two dots.
                // "a.b.c" is multipart; "a.b" is not.
                int pos = tempparm1.lastIndexOf(".");
                if (pos > 0) {
                    String temp = tempparm1.substring(0, pos);
                    pos = temp.indexOf(".");
                    if (pos > 0)
                        multipart = true;


                }
                // A non-empty parm2 also makes the map multipart and sets keepnulls to N.
                // keepnulls is declared outside the loop, so every later map also passes N.
                if (!multipart && tempparm2.length() > 0) {
                    multipart = true;
                    keepnulls = "N";
                }
            }
            // When the seed category in parm1 changes from the previous map that had a path,
            // seedListIndex is reset to -1, unless this map is multipart.
            if (!multipart && (oldtempparm1.length() > 0 && tempparm1.compareToIgnoreCase(oldtempparm1) != 0)) {
                seedListIndex = -1;
            }

            List<String> pathList = null;
            if (tempxpath.length() > 0) {
                try {
                    // AS_PATH_LIST makes the read return one concrete path per match, so each
                    // match is masked on its own. For example, "$.people[*].name" yields
                    // "$['people'][0]['name']", "$['people'][1]['name']" and so on.
                    pathList = JsonPath.using(conf).parse(JSONdata).read(tempxpath);
                } catch (InvalidPathException ex) {

                    Datamasker.processOutputs("Error using  JSON Path:" + tempxpath);
                    Datamasker.processOutputs(ex.getMessage());
                    Datamasker.processErrors("Error using  JSON Path:" + tempxpath);
                    Datamasker.FDMExit(1);
                }
                for (int pa = 0; pa < pathList.size(); pa++) {
                    String path = pathList.get(pa);
                    // The document is reparsed from the latest JSONdata for every path. Values
                    // written for earlier paths and earlier maps are kept because JSONdata is
                    // replaced after each write.
                    DocumentContext dc = JsonPath.parse(JSONdata);
                    boolean numeric = false;
                    boolean isBoolean = false;
                    String token = "";
                    Object tok = dc.read(path);
                    boolean tokenisnull = false;
                    if (tok == null) {
                        if (tempkeepnulls.compareToIgnoreCase("Y") == 0)
                            tokenisnull = true;
                    } else {
                        Class tokenClass = tok.getClass();

                        String classname = tokenClass.getName();
                        token = tok.toString();
                        isBoolean = (classname.compareToIgnoreCase("java.lang.Boolean") == 0);


                        // This is true for types such as Integer, Long, Double and BigDecimal that
                        // extend Number directly.
                        numeric = tok.getClass().getSuperclass().equals(Number.class);
                    }
                    // An entry is skipped only when the map keeps nulls, blanks count as nulls and
                    // the value is blank. A skipped entry is left unchanged in the JSON.
                    if (tempkeepnulls.compareToIgnoreCase("Y") != 0 || (!Datamasker.blanksAsNulls || token == null || token.toString().trim().length() >= 1)) {

                        if (substrstart > 0) {
                            substrtoken = "";
                            if (token != null)
                                substrtoken = token;
                            // The substring start is 1-based and short results are padded with
                            // '~'. "ABCDEFG" with start 3 and length 4 gives "CDEF". "ABC" with
                            // start 2 and length 4 gives "BC~~". Start 10 with length 3 gives
                            // "~~~". substrtoken keeps the full original for reinsertion.
                            int j = substrstart - 1;
                            String tempval = token;
                            if (tempval == null)
                                tempval = "";
                            if (tempval.length() > j) {
                                int k = j + substrlength;
                                k = Math.min(k, tempval.length());
                                tempval = tempval.substring(j, k);
                            } else
                                tempval = "~";
                            while (tempval.length() < substrlength) {
                                tempval = tempval + '~';


                            }
                            token = tempval;
                        }

                        if (tempfunction.compareToIgnoreCase("SEQLOV") == 0) {
                            if (!Datamasker.sequenceexists(Datamasker.sequenceName(tempxpath, tempparm1, tempparm4))) {
                                // The sequence is created on first use under a name built from the
                                // path, parm1 and parm4. It runs from 1 to the seed list size, and
                                // its current number becomes the seed index.
                                intColumnSequence temp = new intColumnSequence(Datamasker.sequenceName(tempxpath, tempparm1, tempparm4), 1, templist.size());
                                Datamasker.columnsequences.addElement(temp);
                            }
                            intColumnSequence temp = Datamasker.getSequence(Datamasker.sequenceName(tempxpath, tempparm1, tempparm4));
                            seedListIndex = temp.seqnumber;
                        }
                        if (multipart && tempfunction.compareToIgnoreCase("RANDLOV") == 0 && templist != null) {
                            int size = templist.size();
                            if (size < 1) {
                                Datamasker.processOutputs("No entries for seed data category " + tempparm1);

                                Datamasker.FDMExit(1);
                            }
                            // The multipart index is 0-based and is drawn only while it is below
                            // 1. Once it is drawn, every later value reuses it.
                            if (seedListIndex < 1)
                                seedListIndex = randfunctions.getINTRANGE(0, templist.size() - 1);
                        }
                        if (!multipart && tempfunction.compareToIgnoreCase("RANDLOV") == 0 && templist != null) {
                            int size = templist.size();
                            if (size < 1) {
                                Datamasker.processOutputs("No entries for seed data category " + tempparm1);

                                Datamasker.FDMExit(1);
                            }
                            // The single-part index is 1-based and is drawn afresh for each value.
                            seedListIndex = randfunctions.getINTRANGE(1, size);

                        }
                        if (fromOccurance.length() > 0 || toOccurance.length() > 0) {
                            occurOrig = token;
                            // Only the text between the from and to occurrences is masked. A to
                            // position below 1 means the mask runs to the end of the value. A from
                            // position greater than the to position stops the run.
                            int start = getOcurrance(token, fromOccurance);
                            int end = getOcurrance(token, toOccurance);
                            if (end < 1)
                                end = token.length();
                            if (start > end) {
                                Datamasker.processErrors("mask to occurrence from number cannot be greater than to number");
                                Datamasker.processOutputs("mask to occurrence from number cannot be greater than to number");
                                Datamasker.processOutputs("From Occurence:" + fromOccurance);
                                Datamasker.processOutputs("To Occurence:" + toOccurance);
                                Datamasker.FDMExit(1);
                            }
                            token = token.substring(start + 1, end);
                        }

                        Object masked = Datamasker.resolveFunction(tempfunction, //function
                                tempparm1, tempparm2, tempparm3, tempparm4,
                                keepnulls,//keepnulls
                                dateformat,//format
                                templist, token, 10,//coltype
                                "varchar", "jsonfile", replacelist, 0, "", "", "",
                                1, xrefident, "", null,
                                seedListIndex,
                                multipart, valRandlovID, "", false, tempmap.substrstart, tempmap.substrlength,null,null,results,
                                null, null);



                        // The sequence advances only when the path matched more than one element,
                        // and it wraps from seedsize back to 1. With 3 seeds the indexes go 1, 2,
                        // 3, 1.
                        if (tempfunction.compareToIgnoreCase("SEQLOV") == 0 && pathList.size() > 1) {
                            for (int v = 0; v < Datamasker.columnsequences.size(); v++) {
                                intColumnSequence temp = (intColumnSequence) Datamasker.columnsequences.elementAt(v);
                                if (temp.colname.compareToIgnoreCase(Datamasker.sequenceName(tempxpath, tempparm1, tempparm4)) == 0) {
                                    temp.seqnumber++;
                                    if (temp.seqnumber > temp.seedsize)
                                        temp.seqnumber = 1;
                                    Datamasker.columnsequences.setElementAt(temp, v);
                                }
                            }
                        }

                        if (xrefident.length() > 0) {
                            boolean callxref = true;
                            // An empty original is passed to the cross reference as null. A value
                            // longer than rx_old_length skips the cross reference and keeps the
                            // masked value.
                            if (token.length() < 1)
                                token = null;
                            if (token != null && token.length() > Datamasker.rx_old_length) {
                                Datamasker.processOutputs("Cross reference ignored at path " + tempxpath);
                                Datamasker.processOutputs("Unmasked data too wide for cross reference column");
                                callxref = false;
                            }
                            if (callxref) {
                                if (masked != null)
                                    masked = Datamasker.getXref(token, masked.toString(), xrefident,
                                            "", keepnulls, "jsonfile", ignore, tempparm1, "",
                                            "", false, "");
                                else {
                                    // A null mask is passed as the "<NULL>" placeholder and mapped
                                    // back to null afterwards.
                                    masked = Datamasker.getXref(token, "<NULL>", xrefident,
                                            "", keepnulls, "jsonfile", ignore, tempparm1, "",
                                            "", false, "");
                                    if (masked != null && masked.toString().compareToIgnoreCase("<NULL>") == 0)
                                        masked = null;
                                }
                            }
                        }



                        if (fromOccurance.length() > 0 || toOccurance.length() > 0) {
                            boolean processedOccurance = false;
                            // The masked part is spliced back into the original value. If a
                            // requested occurrence is not found, the original value is kept
                            // unmasked.
                            if (occurOrig.length() > 0) {
                                int start = getOcurrance(occurOrig, fromOccurance);
                                if (fromOccurance.length() > 0 && start < 0) {
                                    masked = occurOrig;
                                    processedOccurance = true;
                                }
                                int end = getOcurrance(occurOrig, toOccurance);
                                if (end < 0) {
                                    if (toOccurance.length() > 0) {
                                        masked = occurOrig;
                                        processedOccurance = true;
                                    } else
                                        end = occurOrig.length();
                                }

                                if (!processedOccurance)
                                    masked = replaceOccurance(occurOrig, start + 1, end, masked.toString());
                            }
                        }

                        if (masked != null) {
                            if (substrstart > 0) {
                                if(!tempfunction.equalsIgnoreCase("TRIM")) {
                                    // The masked text is put back into the substring window of the
                                    // full original value. TRIM rebuilds the value from the
                                    // original alone. token is reset to the full value so that the
                                    // audit shows it.
                                    masked = isrtSubstrFromMaskValue(substrstart, substrlength, substrtoken, masked);
                                }else{
                                    masked = getSubstrFromMaskValueWithTrimSpaces(substrstart, substrlength, substrtoken);
                                }
                                token = substrtoken;
                            }
                        } else {
                            if (substrstart > 0) {
                                masked = isrtSubstrFromMaskValue(substrstart, substrlength, substrtoken, "");
                                token = substrtoken;
                            }
                            // A null result is written as an empty string, unless the source was
                            // null and nulls are kept.
                            if (masked == null)//If Masked is null it should be empty string
                                masked = "";

                        }
                        if (doAudit) {

                            String oldvalue = "";
                            String newvalue = "";
                            if (token != null)
                                oldvalue = token;
                            if (fromOccurance.length() > 0 || toOccurance.length() > 0)
                                oldvalue = occurOrig;
                            if (masked != null)
                                newvalue = masked.toString();
                            // Each audit line holds the map's path expression rather than the
                            // concrete path, and ends in CRLF. With occurrences, the old value is
                            // the whole original.
                            Datamasker.filef.appendFile(Datamasker.auditfile, (tempxpath + ",\"" + tempfunction + "\",\"" + oldvalue + "\",\"" + newvalue + "\"\r\n"));
                        }
                        DocumentContext context = null;
                        if (tokenisnull) {
                            context = dc.set(path, null);
                        } else {
                            if (isBoolean) {
                                // A boolean field takes the masked value only when it reads true
                                // or false, ignoring case.
                                if (masked.toString().compareToIgnoreCase("true") == 0)
                                    context = dc.set(path, true);
                                if (masked.toString().compareToIgnoreCase("false") == 0)
                                    context = dc.set(path, false);


                            }
                            if (numeric) {
                                boolean converted = true;
                                // A value with a dot after its first character is written as a
                                // Double, otherwise as an Integer. "12.5" gives 12.5 and "007"
                                // gives 7. A value that fails to parse, including whole numbers
                                // outside int range, is written as a string.
                                if (masked.toString().indexOf(".") > 0) {
                                    java.lang.Double d = 0d;
                                    try {
                                        d = new Double(masked.toString());
                                    } catch (java.lang.NumberFormatException ex) {
                                        Datamasker.processOutputs("error coverting numeric value:" + masked.toString());

                                        Datamasker.processErrors("error coverting numeric value:" + masked.toString());

                                        converted = false;
                                    }
                                    if (converted) {
                                        context = dc.set(path, d);

                                    }
                                } else {
                                    java.lang.Integer i = 0;
                                    try {
                                        i = new Integer(masked.toString());
                                    } catch (java.lang.NumberFormatException ex) {
                                        Datamasker.processOutputs("error coverting numeric value:" + masked.toString());

                                        Datamasker.processErrors("error coverting numeric value:" + masked.toString());

                                        converted = false;

                                    }
                                    if (converted) {
                                        context = dc.set(path, i);

                                    }
                                }
                                if (!converted)
                                    context = dc.set(path, masked);
                            }
                            if (!numeric && !isBoolean) {
                                context = dc.set(path, masked);

                            }
                        }
                        JSONdata = context.jsonString();


                    }
                }
                oldtempparm1 = tempparm1;

            } //if (tempxpath.length() > 0)
        }//for columnMaps
        JsonFormatter jf = new JsonFormatter();
        // The output is reformatted once, after all maps have been applied.
        JSONdata = jf.prettyPrint(JSONdata);

        return JSONdata;
    }


/*
 || Masks the values found at each column map's JSON path in the given JSON data
 |+--------------------------------------------------------------------------*/

 public static String processJSON(HashMap<Integer,String> seedlist,
                                  String JSONdata,Vector columnMaps,boolean doAudit
                                  ,String table,String column,String keyvals
                                  ,ArrayList replacelist) {

    // JSON functions we dont yet support
    List<String> unsupportedFunctions= Arrays.asList("RANDLOV1" ,"HASHLOV1" ,"SEQLOV1" ,"SHUFFLE" ,"SQLFUNCTION");

    if (JSONdata==null)
       return null;
    ResultSet results=null;
    String rd_ref_value="";
    String rd_ref_value2="";
    String rd_ref_value3="";
    String rd_ref_value4="";
    String rd_ref_value5="";
    String rd_ref_value6="";
    String rd_ref_value7="";
    String rd_ref_value8="";
    String rd_ref_value9="";
    int rd_index=0;
    String oldtempparm1="";
    boolean firstxmlreportwrite=true;
    String dateformat="";
    int substrstart=0;
    int substrlength=0;

    // cross reference variables
    String xrefident="";

    String keepnulls="Y";
    int seedListIndex=0;
    String fromOccurance="";
    String toOccurance="";
    String occurOrig="";
    // loop through every item in the columnmaps vector
    for(int p=0;p<columnMaps.size();p++) {
      columnMap tempmap=(columnMap)columnMaps.get(p);
      String tempcolumn=tempmap.column;
      String tempfunction=tempmap.function;

      if (unsupportedFunctions.contains(tempfunction.toUpperCase(java.util.Locale.ROOT))) {
         Datamasker.processOutputs("Function "+tempfunction+" not supported for JSON masking");
         Datamasker.processErrors("Function "+tempfunction+" not supported for JSON masking");
         Datamasker.FDMExit(1);
         }
      String tempparm1=tempmap.parm1;
      String tempparm2=tempmap.parm2;
      String tempparm3=tempmap.parm3;
      String tempparm4=tempmap.parm4;
      String tempxpath=tempmap.xpath;
      String tempkeepnulls=tempmap.keepnulls;
      substrstart=tempmap.substrstart;
      substrlength=tempmap.substrlength;
      String substrtoken="";
      String encoding="";
      xrefident=tempmap.crossrefdent;
      String valRandlovID="";
      dateformat=tempmap.dateformat;
      HashMap<Integer,String> templist=tempmap.seedlist;
      boolean multipart=false;
      boolean ignore=false;
      if (tempfunction.equalsIgnoreCase("IGNORE"))
         ignore=true;

      // build a configuration that returns path lists
      Configuration conf2=Configuration.builder().options(Option.AS_PATH_LIST).build();
      fromOccurance=tempmap.from_occurance;
      toOccurance=tempmap.to_occurance;

      if (tempfunction.equalsIgnoreCase("RANDLOV")||tempfunction.equalsIgnoreCase("SEQLOV")) {
         // if parm1 has three or more parts then it is a multipart data set
         // if parm2 has anything then it is multipart as well
         // and keep nulls is set to N
         int pos=tempparm1.lastIndexOf(".");
         if (pos>0) {
            String temp=tempparm1.substring(0,pos);
            pos=temp.indexOf(".");
            if (pos >0)
               multipart=true;
         }
         if (!multipart&&tempparm2.length()>0) {
            multipart=true;
            // Once set here, keepnulls stays "N" for every remaining column map.
            keepnulls="N";
         }
      }
      // reset the seed list index when the seed name changes
      if (!multipart&& oldtempparm1.length()>0 && !tempparm1.equalsIgnoreCase(oldtempparm1))
         seedListIndex=-1;

      List<String> pathList=new ArrayList<String>();
      if (tempxpath.length()>0) {
         // A bad path or bad JSON is only reported when diags is above zero; pathList then stays
         // empty and this column map changes nothing.
         try {
          // AS_PATH_LIST turns the expression into one concrete path per match, so each matched
          // value can be read and replaced on its own.
          pathList=JsonPath.using(conf2).parse(JSONdata).read(tempxpath);
         } catch (InvalidPathException ex) {
            if (Datamasker.diags>0) {
               Datamasker.processOutputs("Error processing JSON data for table "+ table + " and column "+column+" using JSON Path:"+tempxpath);
               Datamasker.processOutputs("#05 "+ex.getMessage());
               Datamasker.processOutputs("key="+keyvals);
               }
         } catch (InvalidJsonException ex) {
            if (Datamasker.diags>0) {
               Datamasker.processOutputs("Error processing JSON data for table "+ table + " and column "+column+" using JSON Path:"+tempxpath);
               Datamasker.processOutputs("#05 "+ex.getMessage());
               Datamasker.processOutputs("key="+keyvals);
               }
         } catch (Exception ex) {
            if (Datamasker.diags>0) {
               Datamasker.processOutputs("Error processing JSON data for table "+ table + " and column "+column+" using JSON Path:"+tempxpath);
               Datamasker.processOutputs("#05 "+ex.getClass().getCanonicalName()+" - "+ex.getMessage());
               Datamasker.processOutputs("key="+keyvals);
               }
         }
         for (int pa=0;pa<pathList.size();pa++) {
            String path=pathList.get(pa);
            boolean numeric=false;
            boolean isBoolean=false;
            String classname;
            String token="";
            DocumentContext dc = null;
            // The document is parsed again from the current JSONdata for every path, so each
            // replacement builds on the ones already made.
            dc = JsonPath.parse(JSONdata);
            Object tok=dc.read(path);
            boolean tokenisnull=false;

            // A JSON null with keepnulls "Y" is written back as null, whatever the masking
            // function returns.
            if (tok==null) {
              if (tempkeepnulls.equalsIgnoreCase("Y")) {
                 tokenisnull=true;
                 }
               } else {
                 Class tokenClass=tok.getClass();
                 classname=tokenClass.getName();
                 token=tok.toString();
                 isBoolean=classname.equalsIgnoreCase("java.lang.Boolean");
                 // Any direct subclass of Number counts as numeric, so the masked text is
                 // converted back to a number below.
                 numeric=tok.getClass().getSuperclass().equals(Number.class);
            }



            // With blanksAsNulls, a blank value is left untouched when nulls are kept.
            if (tempkeepnulls.equalsIgnoreCase("Y")&&
             Datamasker.blanksAsNulls&&
               (token!=null&&token.toString().trim().length()<1)) {
              continue;
            }

         // if substr we only want to manipulate a portion of the value
         if (substrstart>0) {
             substrtoken="";
             if (token!=null)
                substrtoken=token;
             String tempval="";
             int k;

             tempval=token;
             if (tempval==null)
                tempval="";
             // substrstart is 1-based. For "ABCDEFG" with start 3 and length 4 this gives "CDEF".
             // For "ABCD" it gives "CD", padded to "CD~~". A value shorter than the start becomes
             // all "~".
             int j=substrstart-1;
             if (tempval.length()>j) {
                   k=j+substrlength;
                   k=Math.min(k,tempval.length());
                   tempval=tempval.substring(j,k);
                } else {
                   tempval="~";
                }
             while (tempval.length()<substrlength)
                  tempval=tempval+"~";
             token=tempval;
         }

         if (tempfunction.equalsIgnoreCase("SEQLOV")) {
               // The sequence is created once, counting from 1 up to the seed list size, and its
               // current number becomes the seed index.
               if (!Datamasker.sequenceexists(Datamasker.sequenceName(tempxpath,tempparm1,tempparm4))) {
                 intColumnSequence temp=new intColumnSequence(Datamasker.sequenceName(tempxpath,tempparm1,tempparm4),1,templist.size());
                 Datamasker.columnsequences.addElement(temp);
            }
            if (tempfunction.equalsIgnoreCase("SEQLOV")) {
                   intColumnSequence temp=Datamasker.getSequence(Datamasker.sequenceName(tempxpath,tempparm1,tempparm4));
                   seedListIndex=temp.seqnumber;
            }
         }

            if (multipart && tempfunction.equalsIgnoreCase("RANDLOV")&& templist!=null) {
              int size=templist.size();
              if (size<1) {
                 Datamasker.processOutputs("No entries for seed data category " + tempparm1);
                 Datamasker.FDMExit(1);
              }
              // if seedlist index exists don't overwrite it
              if (seedListIndex<1)
                 seedListIndex=randfunctions.getINTRANGE(0,templist.size()-1);
            }
            if (!multipart&& tempfunction.equalsIgnoreCase("RANDLOV")&& templist!=null) {
              int size=templist.size();
              if (size<1) {
                 Datamasker.processOutputs("No entries for seed data category " + tempparm1);
                 Datamasker.FDMExit(1);
              }
              // A non-multipart pick is from 1 to size, unlike the 0-based multipart range.
              seedListIndex=randfunctions.getINTRANGE(1,size);
            }
            if (fromOccurance.length()>0||toOccurance.length()>0) {
               occurOrig=token;
               int start=getOcurrance(token,fromOccurance);
               int end=getOcurrance(token,toOccurance);
               // With no end occurrence, the masked part runs to the end of the value.
               if (end<1)
                   end=token.length();
               if (start>end) {
                   Datamasker.processErrors("mask to occurrence from number cannot be greater than to number");
                   Datamasker.processOutputs("mask to occurrence from number cannot be greater than to number");
                   Datamasker.processOutputs("From Occurence:"+fromOccurance);
                   Datamasker.processOutputs("To Occurence:"+toOccurance);
                   Datamasker.FDMExit(1);
               }
               // Only the text between the two occurrences is masked; occurOrig keeps the full
               // value so it can be rebuilt afterwards.
               token=token.substring(start+1,end);
             }
            Object masked = Datamasker.resolveFunction(tempfunction,tempparm1,tempparm2,tempparm3,tempparm4,keepnulls,
                  dateformat,templist,token,10,
                  "varchar","jsonfile",replacelist,0,"","",
                  "",1,xrefident, "",null,seedListIndex,multipart,
                  valRandlovID,"",false,tempmap.substrstart,tempmap.substrlength,
                  null,null,results,null, null);
            if (tempfunction.equalsIgnoreCase("SEQLOV")) {
               // The sequence only advances when the path matched more than once, and it wraps
               // after the seed size: with 3 seeds it gives 1, 2, 3, 1.
               if (pathList.size()>1) {
                  for(int v=0;v<Datamasker.columnsequences.size();v++) {
                     intColumnSequence temp=(intColumnSequence)Datamasker.columnsequences.elementAt(v);
                     if (temp.colname.equalsIgnoreCase(Datamasker.sequenceName(tempxpath,tempparm1,tempparm4))) {
                         temp.seqnumber+=1;
                         if (temp.seqnumber>temp.seedsize) temp.seqnumber=1;
                         Datamasker.columnsequences.setElementAt(temp,v);
                        }
                     }
               }
            }

         if (xrefident.length()>0) {
            boolean callxref=true;
            // An empty value goes to the cross reference as null.
            if (token.length()<1)
               token=null;
            // A value wider than the cross reference column skips the lookup and keeps its masked
            // value.
            if (token!=null&&token.length()>Datamasker.rx_old_length) {
               Datamasker.processOutputs("Cross reference ignored at path "+tempxpath);
               Datamasker.processOutputs("Unmasked data too wide for cross reference column");
               callxref=false;
            }
            if (callxref) {
              if (masked!=null) {
                 masked=Datamasker.getXref(token,masked.toString(),xrefident,"",
                      keepnulls,"jsonfile",ignore,
                        tempparm1,"","",false,"");
              } else {
                 // A null mask is passed as the "<NULL>" marker and turned back into null below.
                 masked=Datamasker.getXref(token,"<NULL>",xrefident,"",
                       keepnulls,"jsonfile",ignore,
                        tempparm1,"","",false,"");
                 if (masked!=null&&masked.toString().equalsIgnoreCase("<NULL>"))
                  masked=null;
               }
            }
         }
         // From here on masked is never null, so toString() calls cannot fail.
         if (masked==null)
            masked="";
         if (substrstart>0) {
            if (!tempfunction.equalsIgnoreCase("TRIM")) {
              // The masked part is put back into the full original value, so the characters
              // outside the substring stay unchanged.
              masked=isrtSubstrFromMaskValue(substrstart,substrlength,substrtoken,masked);
            } else {
              masked=getSubstrFromMaskValueWithTrimSpaces(substrstart,substrlength,substrtoken);
            }
            // token goes back to the full original value so the audit records it rather than the
            // substring.
            token=substrtoken;
         }
         if (fromOccurance.length()>0||toOccurance.length()>0) {
            boolean processedOccurance=false;
            if (occurOrig.length()>0) {
               int start=getOcurrance(occurOrig,fromOccurance);
               // If an occurrence that was asked for is not found, the original value is kept
               // unmasked.
               if (fromOccurance.length()>0&&start<0) {
                  masked=occurOrig;
                  processedOccurance=true;
               }
               int end=getOcurrance(occurOrig,toOccurance);
               if (end<0) {
                  if (toOccurance.length()>0) {
                     masked=occurOrig;
                     processedOccurance=true;
                  } else {
                     end=occurOrig.length();
                  }
               }
               if (!processedOccurance)
                  masked=replaceOccurance(occurOrig,start+1,end,masked.toString());
            }
         }
         if (doAudit) {
            String oldvalue="";
            String newvalue="";
            if (token!=null) {
              oldvalue=token;
              if (fromOccurance.length()>0||toOccurance.length()>0)
                oldvalue=occurOrig;
            }
            newvalue=masked.toString();
            // Each audit line holds the table, two empty fields, the column, the path, and then
            // the function, old value and new value in quotes, ending in CRLF.
            Datamasker.filef.appendFile(Datamasker.auditfile,table+",,,"+column+","+tempxpath+","+
              "\""+tempfunction+"\",\""+oldvalue+"\",\""+newvalue+"\""+"\r\n");
         }

         DocumentContext context=null;
         if (tokenisnull) {
           context = dc.set(path, null);
          } else {
            // A boolean is written back as a JSON boolean only when the masked text is "true" or
            // "false".
            if (isBoolean) {
               if (masked.toString().equalsIgnoreCase("true"))
               context = dc.set(path, true);
               if (masked.toString().equalsIgnoreCase("false"))
                  context = dc.set(path, false);
            }
            if (numeric) {
              boolean converted=true;
              // A dot after the first character gives a Double, otherwise an Integer: "12.5"
              // becomes 12.5 and "42" becomes 42. If conversion fails, the text is written as a
              // string.
              if (masked.toString().indexOf(".")>0) {
                Double d=0.0;
                try {
                  d=new Double(masked.toString());
                  } catch (NumberFormatException ex) {
                      Datamasker.processOutputs("error coverting numeric value:"+masked.toString());
                      Datamasker.processErrors("error coverting numeric value:"+masked.toString());
                      converted=false;
                  }
                  if (converted)
                     context = dc.set(path, d);
                } else {
                  Integer i=0;
                  try {
                  i= new Integer(masked.toString());
                  } catch (NumberFormatException ex) {
                      Datamasker.processOutputs("error coverting numeric value:"+masked.toString());
                      Datamasker.processErrors("error coverting numeric value:"+masked.toString());
                      converted=false;
                  }
                  if (converted)
                     context = dc.set(path, i);
                }
                if (!converted)
                   context = dc.set(path, masked);
            }
            if (!numeric&&!isBoolean)
               context = dc.set(path, masked);
          }
          // JSONdata takes the updated text, so later paths and later column maps work on the
          // values masked so far.
          JSONdata=context.jsonString();
      }
      // This seed name is remembered so the seed index is reset when the next map uses a different
      // one.
      oldtempparm1=tempparm1;
    }
  }

  // Pretty printing is done once, after all column maps have been applied.
  if (Datamasker.PRETTYPRINT) {
     JsonFormatter fm=new JsonFormatter();
     JSONdata=fm.prettyPrint(JSONdata);
    }
  return JSONdata;
 }


     //*************************************************************************
     public static Object processXMLfile(String function,
                                         String parm1,
                                         String parm2,
                                         String parm3,
                                         String parm4,
                                         String keepnulls,
                                         String format,
                                         HashMap<Integer,String> seedlist,
                                         Object Origvalue,
                                         int colsize,
                                         String coltype,
                                         String dbms,
                                         ArrayList replacelist,
                                         int precision,
                                         String table,
                                         String column,
                                         String xpath,
                                         int row, String xrefident,
                                         Vector columnMaps,
                                         int seedListIndex,
                                         int substrstart,
                                         int substrlength,
                                         boolean doAudit,
                                         String xmlfile) {
          //*************************************************************************
          //*************************************************************************
          //THis routine takes the xml data and finds children, based on the supplied xpath.
          //If the xpath matches nothing then none of the children are replaced.
          //If children are found, they are processed individually against the mask function.
          if (Origvalue==null) return null;

          // Holds the text of the current xml. An empty or blank text makes a column map log a
          // message and move on to the next.
          String xmldata = "";
          boolean standalone=false;
          // Each column map parses the output of the one before, so masks applied by earlier maps
          // are seen by later ones. This stays the Origvalue object until the first transform
          // turns it into a String.
          Object maskedxml = Origvalue;
          Object  masked = null;

          ResultSet results = null;
          String rd_ref_value = "";
          String rd_ref_value2 = "";
          String rd_ref_value3 = "";
          String rd_ref_value4 = "";
          String rd_ref_value5 = "";
          String rd_ref_value6 = "";
          String rd_ref_value7 = "";
          String rd_ref_value8 = "";
          String rd_ref_value9 = "";
          int rd_index = 0;
          String tempfunction;
          String tempparm1;
          String tempparm2;
          String tempparm3;
          String tempparm4;
          String oldtempparm1 = "";
          String tempxpath;
          String overidesql;
          String relxpath;
          String token;
          seedValue svalue;
          seedValue seedval;
          NodeList nodes = null;
          String tempkeepnulls;
          // The xml report file is deleted before the first report line of each call, so the
          // report only holds entries from the latest call.
          boolean firstxmlreportwrite = true;
          String substrtoken;
          String encoding = "";
          String valRandlovID = "";
          String dateformat = "";
          HashMap<Integer,String> templist;
          String hashcol;
          boolean multipart = false;

          //The columnmaps vector contains a list of columns in the table/column/function build
          //which match the torad column/function build.
          for (int p = 0; p < columnMaps.size(); p++) {
               columnMap tempmap = (columnMap) columnMaps.get(p);
               tempfunction = tempmap.function;
               tempparm1 = tempmap.parm1;
               tempparm2 = tempmap.parm2;
               tempparm3 = tempmap.parm3;
               tempparm4 = tempmap.parm4;
               tempxpath = tempmap.xpath;
               relxpath = tempparm3;
               overidesql = tempmap.overidesql;
               tempkeepnulls = tempmap.keepnulls;
               // These parameters are replaced by each column map's own values, so the values
               // passed into the call are not used once the loop starts.
               substrstart = tempmap.substrstart;
               substrlength = tempmap.substrlength;
               substrtoken = "";
               encoding = "";
               xrefident = tempmap.crossrefdent;
               valRandlovID = "";
               dateformat =  tempmap.dateformat;
               templist = tempmap.seedlist;
               boolean ignore = false;
               if (tempfunction.compareToIgnoreCase("IGNORE")==0) ignore = true;

               String fromOccurance = tempmap.from_occurance;
               String toOccurance = tempmap.to_occurance;
               String occurOrig = "";

               // multipart is worked out again for every column map.
               multipart = false;
               if (tempfunction.compareToIgnoreCase("RANDLOV")==0 || tempfunction.compareToIgnoreCase("SEQLOV")==0 || tempfunction.compareToIgnoreCase("SHUFFLE")==0)  {
                    // Worked example: parm1 "a.b.c" has "a.b" before its last dot, and that prefix
                    // holds a dot, so it is multipart. "a.b" leaves "a" and is not. A dot at
                    // position 0 does not count.
                    int pos = tempparm1.lastIndexOf(".");
                    if (pos > 0)  {
                         String temp = tempparm1.substring(0, pos);
                         pos = temp.indexOf(".");
                         if (pos > 0) {
                              multipart = true;
                         }
                    }
                    //If parm2 is populated treat this as a multipart.
                    if (!multipart && tempparm2.length() > 0)  {
                         // keepnulls is the method argument, not a per-map copy, so this "N" stays
                         // in force for every later column map in this call.
                         multipart = true;
                         //But this will most likely be multiple lovs - do not use keepnulls
                         keepnulls = "N";
                    }
               }
               //This piece of code is to mask multiple results where the individual results
               //masked from a particular file are related.
               //So if the categories change for the source file then the seedlist index must also change.
               //NOTE that the seedlist array has already been resolved so the seedlist index will follow
               //the method set up for processing the particular ntm file concerned.
               if (!multipart && oldtempparm1.length() > 0)  {
                    // A change of seed category between consecutive column maps resets the index
                    // to -1, so the next LOV function picks a fresh index rather than reusing one
                    // sized for another category.
                    if (tempparm1.compareToIgnoreCase(oldtempparm1) != 0)  {
                         seedListIndex = -1;
                    }
               }
               boolean hasheader = true;

               if (tempxpath.length() > 0)  {

                    //Build an input source in the encoding named in the xml header, defaulting to UTF-8.
                    InputSource in = null;
                    // Parsed from maskedxml, not Origvalue, so each map sees the earlier maps'
                    // changes.
                    String inputxml = maskedxml.toString();
                    xmldata = maskedxml.toString();
                    if (xmldata.trim().length() > 0)  {
                         //get the encoding
                         int pos = xmldata.indexOf("?xml version");
                         if (pos < 0)  {
                              //header not present - but we will try to take care of the encoding anyway
                              hasheader = false;
                         }
                         if (hasheader)  {

                              // Worked example of the encoding parse: from <?xml version="1.0"
                              // encoding="ISO-8859-1" standalone="yes"?> the text up to the next
                              // '?' is taken. With quotes and the attribute name stripped it reads
                              // ISO-8859-1 standalone=yes, and the cut at "standalone=" leaves
                              // ISO-8859-1.
                              pos = xmldata.indexOf("encoding=");
                              if (pos > 0)  {
                                   int pos2 = xmldata.indexOf("?", pos+10);
                                   if (pos2 > 0)  {
                                        encoding = xmldata.substring(pos, pos2);
                                        encoding = encoding.trim();
                                        encoding = randfunctions.replace(encoding, "encoding=", "");
                                        encoding = randfunctions.replace(encoding, "\"", "");
                                        encoding = randfunctions.replace(encoding, "'", "");
                                        pos = encoding.indexOf("standalone=");
                                        if (pos > 0)  {
                                             encoding = encoding.substring(0, pos);
                                             standalone = true;
                                        }
                                        encoding = encoding.trim();
                                        try
                                        {
                                             // The string is turned into bytes in the declared
                                             // encoding, so the parser, reading the same
                                             // declaration, decodes it back to the same
                                             // characters.
                                             InputStream is = new ByteArrayInputStream(inputxml.getBytes(encoding));
                                             in = new InputSource(is);
                                        }
                                        catch (UnsupportedEncodingException e) {
                                             e.printStackTrace();
                                        }
                                   }
                              }
                         }
                         // With no usable declaration the bytes are UTF-8.
                         if (encoding.length() < 1)  {
                              InputStream is = new ByteArrayInputStream(inputxml.getBytes(StandardCharsets.UTF_8));
                              encoding = "UTF-8";
                              in = new InputSource(is);
                         }
                    }
                    //******************************************************************************
                    if (xmldata.trim().length() < 1)  {
                         //no data to do any work on.
                         Datamasker.processOutputs("No data found at row " + row + " for xml processing with function " + function);
                         // The map is skipped, and maskedxml is left holding the blank text.
                         maskedxml = xmldata;
                         continue;
                    }
                    else {
                         try {
                              //It seems wasteful to have to hammer the string to and from different formats, but it is
                              //easier to get the xpath nodes if we convert to a Document object.
                              DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                              // Namespace awareness is needed so prefixed names in the xpath can
                              // match elements in the document.
                              factory.setNamespaceAware(true);
                              factory.setValidating(false);
                              //External entities and DTDs are not loaded from the data being masked
                              factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                              factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                              factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                              DocumentBuilder builder = factory.newDocumentBuilder();

                              org.w3c.dom.Document document = builder.parse(in);
                              final javax.xml.xpath.XPathFactory xfactory = javax.xml.xpath.XPathFactory.newInstance();
                              final XPath xpathEval = xfactory.newXPath();

                              // The namespace context is built from this document, so it is
                              // rebuilt for every column map.
                              xpathEval.setNamespaceContext(new UniversalNamespaceCache(document,false));
                              nodes = null;
                              try {
                                   // An invalid xpath is logged here and leaves nodes null, which
                                   // skips this column map instead of stopping the run.
                                   nodes = (NodeList) xpathEval.evaluate(tempxpath, document,
                                                                            XPathConstants.NODESET);
                              }
                              catch (XPathExpressionException e) {
                                   Datamasker.processOutputs(e.getMessage());
                              }
                              if (nodes == null)  {
                                   //check here - if diags set to 3 or higher write a report
                                   if (Datamasker.diags > 2) {
                                        if (firstxmlreportwrite) {
                                             fileFunctions.deleteFile(Datamasker.xfilename);
                                             firstxmlreportwrite = false;
                                        }
                                        processxmlReport("No data found at row " + row + " for xpath " + tempxpath + " for table " + table + " and column " + column);
                                   }
                                   //No data found so leave the masked xml as per the original
                                   maskedxml = Origvalue;
                                   continue;
                              }
                              else {
                                   //No nodes match the xpath - leave the masked xml as per the original
                                   int nodesSize = nodes.getLength();
                                   if (nodesSize < 1) {
                                        //check here - if diags set to 3 or higher write a report
                                        if (Datamasker.diags > 2)  {
                                             if (firstxmlreportwrite)  {
                                                  fileFunctions.deleteFile(Datamasker.xfilename);
                                                  firstxmlreportwrite = false;
                                             }
                                             processxmlReport("No data found for xpath " + tempxpath + " for file " + column);
                                        }
                                        // As above, maskedxml goes back to Origvalue and earlier
                                        // maps' changes are dropped.
                                        maskedxml = Origvalue;
                                        continue;
                                   }
                                   else {
                                        String[] lov1Val = null;
                                        if (tempfunction.compareToIgnoreCase("RANDLOV1")==0 || tempfunction.compareToIgnoreCase("SEQLOV1")==0)  {

                                             //uses the values from a parallel tag to identify the key for a lov lookup
                                             //or effectively treats a lov id and the values as an extension of the seedlist
                                             lov1Val = new String[nodes.getLength()];
                                             // Slots never filled from the parallel tag fall back
                                             // to entry 0. With three matched nodes and one
                                             // parallel value "X" the array is X,X,X. With no
                                             // parallel match it is three empty strings. Extra
                                             // parallel values beyond the node count are dropped.
                                             // Entry 0 exists because a node count below one has
                                             // already led to continue.
                                             lov1Val[0] = "";

                                             //lov1val is a parallel tag
                                             //Lookup the parallel tag list - if the same number of entries use these
                                             //If not then use the first entry
                                             final javax.xml.xpath.XPathFactory vfactory = javax.xml.xpath.XPathFactory.newInstance();
                                             final XPath vxpath = vfactory.newXPath();
                                             // parm3 holds the xpath of the parallel tag for
                                             // RANDLOV1 and SEQLOV1.
                                             NodeList vnodes = (NodeList) vxpath.evaluate(tempparm3, document,
                                                                      XPathConstants.NODESET);
                                             int j = 0;
                                             if (vnodes != null)  {
                                                  for (int i = 0; i < vnodes.getLength(); i++) {
                                                       Node node = vnodes.item(i);
                                                       token = node.getTextContent();
                                                       if (j < lov1Val.length)  {
                                                            lov1Val[j] = token;
                                                            j++;
                                                       }
                                                  }
                                             }
                                             for (int i = j; i < lov1Val.length; i++) {
                                                  lov1Val[i] = lov1Val[0];
                                             }
                                        }

                                        for (int i=0;i < nodes.getLength();i++)  {
                                             Node node = nodes.item(i);
                                             token = node.getTextContent();
                                             // A node is left untouched and unaudited only when
                                             // keepnulls is Y, blanks count as nulls and its text
                                             // is blank.
                                             if (tempkeepnulls.compareToIgnoreCase("Y") != 0 || !Datamasker.blanksAsNulls || token.trim().length()>=1) {
                                                  //substr stuff applies here for xml. If the substr occurs we get the substring value
                                                  //here. Below, we get the new masked substring value
                                                  if (substrstart > 0)  {
                                                       substrtoken = "";
                                                       if (token != null) substrtoken = token;
                                                       // Worked example of the substring window:
                                                       // substrstart 3, substrlength 4 and token "ABCDEFG"
                                                       // give j=2, k=6 and "CDEF". A token "ABCD" gives
                                                       // "CD", padded to "CD~~". A token "AB" is too short
                                                       // for the start, so it becomes "~~~~". The full
                                                       // original is kept in substrtoken so the masked
                                                       // slice can be put back into it later.
                                                       int j = substrstart - 1;
                                                       String tempval = token;
                                                       if (tempval == null) tempval = "";
                                                       if (tempval.length() > j)  {
                                                            int k = j + substrlength;
                                                            k = Math.min(k,tempval.length());
                                                            tempval = tempval.substring(j, k);
                                                       }
                                                       else {
                                                            tempval = "~";
                                                       }
                                                       while (tempval.length() < substrlength)  {
                                                            tempval += "~";
                                                       }
                                                       token = tempval;
                                                  }

                                                  //Process the node here
                                                  if (tempmap.function.compareToIgnoreCase("xmlreplace")==0)  {
                                                       // A parm containing "/" is taken as an xpath and
                                                       // resolved against the node at the same index i, so
                                                       // each node gets its own replacement value.
                                                       if (tempmap.parm1.contains("/"))  {
                                                            tempparm1 = getFileXMLforConcat(Origvalue, tempmap.parm1, i);
                                                       }
                                                       if (tempmap.parm2.contains("/"))  {
                                                            if (tempmap.use_masked_values.equalsIgnoreCase("Y"))  {
                                                                 tempparm2 = getFileXMLforConcat(maskedxml.toString(), tempmap.parm2, i);
                                                            }
                                                            else  {
                                                                 tempparm2 = getFileXMLforConcat(Origvalue, tempmap.parm2, i);
                                                            }
                                                       }
                                                       //xmlreplace resolves its xpath parameters into values: parm1 from the
                                                       //original xml, parm2 from the masked or the original xml depending on
                                                       //use_masked_values. The function then runs as a replace.
                                                       tempfunction = "replace";
                                                       // tempfunction stays "replace" for the remaining
                                                       // nodes of this map. The xpath parameters are still
                                                       // resolved per node, because the test above reads
                                                       // tempmap.function.
                                                       tempparm3 = "Y";
                                                  }

                                                  if (tempfunction.compareToIgnoreCase("SEQLOV")==0)  {
                                                       //in this case a unique sequence number needs to be created based on the xpath as well as the seedlist
                                                       if (!Datamasker.sequenceexists(Datamasker.sequenceName(table+tempxpath, tempparm1, tempparm4))) {
                                                            intColumnSequence temp = new intColumnSequence(Datamasker.sequenceName(table+tempxpath, tempparm1, tempparm4), 1, templist.size());
                                                            Datamasker.columnsequences.addElement(temp);
                                                       }
                                                       intColumnSequence temp = Datamasker.getSequence(Datamasker.sequenceName(table+tempxpath, tempparm1, tempparm4));
                                                       seedListIndex = temp.seqnumber;
                                                  }
                                                  //********************************************************************************
                                                  //For a multipart randlov one random index is picked and kept for the following tags.
                                                  if (multipart && tempfunction.compareToIgnoreCase("RANDLOV") == 0 && templist != null)  {
                                                       int size = templist.size();
                                                       // An empty seed category stops the whole run.
                                                       if (size < 1) {
                                                            Datamasker.processOutputs("No entries for seed data category " + tempparm1);
                                                            Datamasker.FDMExit(1);
                                                       }
                                                       // The index is only picked when none is set, so
                                                       // every node and every following multipart map
                                                       // shares one seed row until the category change
                                                       // above resets it. The bounds here are 0 and size-1.
                                                       if (seedListIndex < 0)  {
                                                            seedListIndex = randfunctions.getINTRANGE(0, templist.size() - 1);
                                                       }
                                                  }

                                                  //********************************************************************************
                                                  //In this instance if we are processing multiple tags and the function used is randlov
                                                  //then a new randlov id must be created for each tag.
                                                  if (!multipart && tempfunction.compareToIgnoreCase("RANDLOV")==0 && templist != null)  {
                                                       int size = templist.size();
                                                       if (size < 1) {
                                                            Datamasker.processOutputs("No entries for seed data category " + tempparm1);
                                                            Datamasker.FDMExit(1);
                                                       }
                                                       // Each node gets its own index. The bounds here are
                                                       // 1 and size.
                                                       seedListIndex = randfunctions.getINTRANGE(1, size);
                                                  }

                                                  // This tests the function argument of the call, not
                                                  // the column map's function.
                                                  if (function.compareToIgnoreCase("HASHLOV1")==0) {
                                                       //********************************************************************************
                                                       //For hashlovs the seedlist index is worked out from the hash below.
                                                       seedListIndex = -1;
                                                       //Get the token value for the relative xpath - add that to the category and use that for the categories lookup
                                                       valRandlovID = getRelativeXpathValue(tempxpath, parm3, token, document);
                                                       // parm4 gives how many leading characters of the id
                                                       // to keep.
                                                       if (parm4.length() > 0)  {
                                                            //it has been set up that the val_id is only to be a certain number of characters - take the substring here
                                                            valRandlovID = valRandlovID.substring(0, Integer.parseInt(parm4));
                                                       }
                                                       svalue = new seedValue(parm1,valRandlovID,null);
                                                       ArrayList<seedValue> temp = Datamasker.getSeedValues(parm1);
                                                       //Get an existing  entry - indicated by k
                                                       int k = Collections.binarySearch(temp, svalue, Datamasker.comparator);
                                                       if (k >= 0)  {
                                                            //A category with the correct id value has been found
                                                            //Get the id value
                                                            seedval = temp.get(k);
                                                            //If there is no seed index value or the seed index is not within the size of the
                                                            //array and the array is populated. It should always be populated, but the
                                                            //test is for safety sake as the array could be created but left empty during a session.
                                                            if ((seedListIndex < 0 || seedListIndex > seedval.values.size()-1) && seedval.values.size() > 0)  {
                                                                 // With no overidesql the hash input is the empty
                                                                 // string. When several columns are listed, each one
                                                                 // overwrites parm3value, so the value of the last
                                                                 // column is hashed.
                                                                 String parm3value = "";
                                                                 if (overidesql.length() > 0)  {
                                                                      Vector<String> hashcols = splitCSVline(overidesql);
                                                                      for (int c=0;c<hashcols.size();c++)  {
                                                                           hashcol = hashcols.elementAt(c);
                                                                           hashcol = hashcol.trim();
                                                                           parm3value = getRelativeXpathValue(tempxpath, hashcol, token, document);
                                                                           if (parm3value != null)  {
                                                                                parm3value = randfunctions.replace(parm3value, "\"", "");
                                                                                parm3value = parm3value.trim();
                                                                           }
                                                                      }
                                                                 }
                                                                 // The upper bound passed in is the last valid
                                                                 // position of seedval.values.
                                                                 seedListIndex = randfunctions.getHashval(parm3value, seedval.values.size()-1, parm4, Datamasker.MD5HASHLOV, Datamasker.MD5HASHCHARSET);
                                                            }
                                                       }
                                                  }
                                                  if (tempfunction.compareToIgnoreCase("RANDLOV1")==0)  {
                                                       //used to rotate thru the lov1 sets.
                                                       //So essentially every set of tags using RANDLOV1 is a set of RANDLOVs with one single aggregating ID
                                                       multipart = true;
                                                       valRandlovID = "";
                                                       //A separate id value of a parallel tag gets put into valRandlovID - this is then used to point to a subset of data
                                                       svalue = new seedValue(parm1,lov1Val[i],null);
                                                       ArrayList<seedValue> temp = Datamasker.getSeedValues(parm1);
                                                       //Get an existing  entry - indicated by k
                                                       int k = Collections.binarySearch(temp, svalue, Datamasker.comparator);
                                                       if (k >= 0)  {
                                                            //A category with the correct id value has been found
                                                            //Get the id value
                                                            seedval = temp.get(k);
                                                            //If there is no seed index value or the seed index is not within the size of the
                                                            //array and the array is populated. It should always be populated, but the
                                                            //test is for safety sake as the array could be created but left empty during a session.
                                                            if (seedval.values.size() > 0)  {
                                                                 // An index already within range is kept, so later
                                                                 // nodes of the same group reuse the row chosen for
                                                                 // the first. The bounds for a new pick are 1 and
                                                                 // size.
                                                                 if (seedListIndex < 0 || seedListIndex > seedval.values.size()-1)  {
                                                                      int size = seedval.values.size();
                                                                      if (size > 0) {
                                                                           // The bounds here are 1 and size.
                                                                           seedListIndex = randfunctions.getINTRANGE(1, size);
                                                                      }
                                                                      else {
                                                                           seedListIndex = -1;
                                                                      }
                                                                 }
                                                            }
                                                            else  {
                                                                 //because there is no value
                                                                 seedListIndex = -1;
                                                            }
                                                       }
                                                       //********************************************************************************
                                                       //If the category id was not found read the DEFAULT entry for the category
                                                       //from the seed table. This will have the effect of always returning the same value.
                                                       else  {
                                                            // The category name comes from the first entry of
                                                            // the list. With an empty list nothing is looked up
                                                            // and seedListIndex keeps its previous value.
                                                            if (temp.size() > 0)  {
                                                                 seedValue ttemp = temp.get(0);
                                                                 String category = ttemp.category;
                                                                 // Seed column 0 holds the category and columns 1 to
                                                                 // 9 the values. The category is bound as a
                                                                 // parameter; the table and column names come from
                                                                 // configuration. Only the row whose first value
                                                                 // column is 'DEFAULT' is read.
                                                                 String sql = "select " + Datamasker.seedColumns.elementAt(1).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(2).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(3).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(4).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(5).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(6).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(7).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(8).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(9).toString() +
                                                                                                                   " from " + Datamasker.SeedTable +
                                                                                                                   " where " + Datamasker.seedColumns.elementAt(0).toString() + " = ?" +
                                                                                                                   " and " + Datamasker.seedColumns.elementAt(1).toString() + " = 'DEFAULT'";
                                                                 // The index column is appended as the tenth select
                                                                 // item, read further down with getInt(10).
                                                                 if (Datamasker.indexcolexists)  {
                                                                      String idxCol = Datamasker.SeedTableIndexColumn;
                                                                      // An empty configured index column name falls back
                                                                      // to rd_index.
                                                                      if (idxCol.length() < 1) idxCol = "rd_index";
                                                                      sql = "select " + Datamasker.seedColumns.elementAt(1).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(2).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(3).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(4).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(5).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(6).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(7).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(8).toString() + "," +
                                                                                                                   Datamasker.seedColumns.elementAt(9).toString() + "," +
                                                                                                                   idxCol +
                                                                                                                   " from " + Datamasker.SeedTable +
                                                                                                                   " where " + Datamasker.seedColumns.elementAt(0).toString() + " = ?" +
                                                                                                                   " and " + Datamasker.seedColumns.elementAt(1).toString() + " = 'DEFAULT'";
                                                                 }

                                                                 try {
                                                                      PreparedStatement stmt = Datamasker.seeddb.connection.prepareStatement(sql);
                                                                      stmt.setString(1, category);
                                                                      results = stmt.executeQuery();
                                                                      if (results.next()) {
                                                                           rd_ref_value = results.getString(1);
                                                                           rd_ref_value2 = results.getString(2);
                                                                           rd_ref_value3 = results.getString(3);
                                                                           rd_ref_value4 = results.getString(4);
                                                                           rd_ref_value5 = results.getString(5);
                                                                           rd_ref_value6 = results.getString(6);
                                                                           rd_ref_value7 = results.getString(7);
                                                                           rd_ref_value8 = results.getString(8);
                                                                           rd_ref_value9 = results.getString(9);
                                                                           if (Datamasker.indexcolexists)  {
                                                                                //the index column is selected after the nine value columns
                                                                                rd_index = results.getInt(10);
                                                                           }
                                                                           // Only nine value fields come from the seed table;
                                                                           // the remaining slots are filled with empty strings.
                                                                           seed s = new seed(rd_ref_value,
                                                                                                  rd_ref_value2,
                                                                                                  rd_ref_value3,
                                                                                                  rd_ref_value4,
                                                                                                  rd_ref_value5,
                                                                                                  rd_ref_value6,
                                                                                                  rd_ref_value7,
                                                                                                  rd_ref_value8,
                                                                                                  rd_ref_value9,
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  "",
                                                                                                  rd_index,
                                                                                                  0);
                                                                           //Create a seed value and add to the temp array which had not found the category
                                                                           ArrayList<seed> seeds = new ArrayList<seed>();
                                                                           seeds.add(s);
                                                                           svalue = new seedValue(category,"DEFAULT",seeds);
                                                                           // The DEFAULT entry is added to the category list
                                                                           // and written back into seedCatVals, so later rows
                                                                           // find it without another query.
                                                                           if (!temp.contains(svalue))  {
                                                                                temp.add(svalue);
                                                                                for (int ii = 0; ii < Datamasker.seedCatVals.size(); ii++)  {
                                                                                     seedCategoryValues vals = Datamasker.seedCatVals.get(ii);
                                                                                     if (vals.category.equalsIgnoreCase(category))  {
                                                                                          vals.values = temp;
                                                                                          //If the temp array is not assigned to the seedCatVals array the changes
                                                                                          //are lost when the next row gets processed. So here we subsititute the
                                                                                          //category values array vals into the seedcatvals array
                                                                                          Datamasker.seedCatVals.set(ii, vals);
                                                                                          break;
                                                                                     }
                                                                                }
                                                                           }
                                                                           stmt.close();
                                                                           results.close();
                                                                           //Set the index value - seedListIndex will be >= 0
                                                                           seedListIndex = 0;
                                                                           // Marking the id as DEFAULT also stops the parallel
                                                                           // tag value below from replacing it.
                                                                           valRandlovID = "DEFAULT";
                                                                      }
                                                                      else {
                                                                           //Not found - set the index to ignore any array index set up.
                                                                           //There is no default mask value for this lov id
                                                                           seedListIndex = -1;
                                                                      }
                                                                 }
                                                                 catch (SQLException e) {
                                                                      // On a database error the run goes on with whatever
                                                                      // seedListIndex was already set.
                                                                      e.printStackTrace();
                                                                 }
                                                            }
                                                       }
                                                  }
                                                  if (lov1Val != null)  {
                                                       // The parallel tag value is used only when no id has
                                                       // been set yet, so an id of DEFAULT from the seed
                                                       // table lookup is kept.
                                                       if (lov1Val[i] != null && lov1Val[i].length() > 0 && valRandlovID.length() < 1)  {
                                                            valRandlovID = lov1Val[i];
                                                       }
                                                  }

                                                  // relxpath holds the column map's original parm3.
                                                  // tempparm3 is overwritten with the resolved value
                                                  // on the first node, so each later node must resolve
                                                  // from relxpath to get its own relative value.
                                                  if (tempfunction.compareToIgnoreCase("HASHLOV")==0 && tempparm3.length() > 0)  {
                                                       tempparm3 = getRelativeXpathValue(tempxpath, relxpath, token, document);
                                                  }

                                                  //********************************************************************************
                                                  //Mask only the part of the token between the from and to occurrences
                                                  if (fromOccurance.length() > 0 || toOccurance.length() > 0) {
                                                       occurOrig = token;
                                                       // The masked slice starts one after the position
                                                       // returned for fromOccurance and ends before the
                                                       // position returned for toOccurance. A to position
                                                       // below 1 means the end of the token.
                                                       int start = getOcurrance(token, fromOccurance);
                                                       int end = getOcurrance(token, toOccurance);
                                                       if (end < 1) {
                                                            end = token.length();
                                                       }
                                                       // An inverted range stops the whole run rather than
                                                       // skipping the node.
                                                       if (start > end)  {
                                                            Datamasker.processErrors("mask to occurrence from number cannot be greater than to number");
                                                            Datamasker.processOutputs("mask to occurrence from number cannot be greater than to number");
                                                            Datamasker.processOutputs("From Occurence:" + fromOccurance);
                                                            Datamasker.processOutputs("To Occurence:" + toOccurance);
                                                            Datamasker.FDMExit(1);
                                                       }
                                                       token = token.substring(start + 1, end);
                                                  }
                                                  // The ResultSet from the DEFAULT lookup, or null if
                                                  // none ran, is passed through.
                                                  masked = Datamasker.resolveFunction(tempfunction,
                                                                                                  tempparm1,
                                                                                                  tempparm2,
                                                                                                  tempparm3,
                                                                                                  tempparm4,
                                                                                                  keepnulls,
                                                                                                  dateformat,
                                                                                                  templist,
                                                                                                  token,
                                                                                                  colsize,
                                                                                                  coltype,
                                                                                                  dbms,
                                                                                                  replacelist,
                                                                                                  precision,
                                                                                                  table,
                                                                                                  column,
                                                                                                  "",
                                                                                                  row,
                                                                                                  xrefident,
                                                                                                  "",
                                                                                                  null,
                                                                                                  seedListIndex,
                                                                                                  multipart,
                                                                                                  valRandlovID,
                                                                                                  "",
                                                                                                  false,
                                                                                                  tempmap.substrstart,
                                                                                                  tempmap.substrlength,
                                                                                                  null,
                                                                                                  null,
                                                                                                  results,
                                                                                                  null,null);
                                                  //If a function is SEQLOV then increment the seedList index for the next value.
                                                  if (tempfunction.compareToIgnoreCase("SEQLOV")==0 && nodes.getLength() > 1)  {
                                                       //find it in the array
                                                       for (int v=0;v < Datamasker.columnsequences.size();v++)  {
                                                            intColumnSequence temp = (intColumnSequence) Datamasker.columnsequences.elementAt(v);
                                                            // Only the sequence whose name matches is advanced.
                                                            if (temp.colname.compareToIgnoreCase(Datamasker.sequenceName(table + tempxpath, tempparm1, tempparm4))==0) {
                                                                 // The sequence wraps from seedsize back to 1; with
                                                                 // seedsize 3 the nodes get 1, 2, 3, 1.
                                                                 temp.seqnumber++;
                                                                 if (temp.seqnumber > temp.seedsize)  {
                                                                      temp.seqnumber = 1;
                                                                 }
                                                                 Datamasker.columnsequences.setElementAt(temp, v);
                                                            }
                                                       }
                                                  }
                                                  //********************************************************************************
                                                  //********************************************************************************
                                                  if (xrefident.length() > 0 )  {
                                                       boolean callxref = true;
                                                       // An empty token goes to the cross reference as
                                                       // null.
                                                       if (token.length() < 1)  {
                                                            token = null;
                                                       }

                                                       if (token != null)  {
                                                            // Originals wider than the cross reference column
                                                            // skip the lookup, and the masked value from
                                                            // resolveFunction is kept.
                                                            if (token.length() > Datamasker.rx_old_length)  {
                                                                 //do not do the cross reference call
                                                                 Datamasker.processOutputs("Cross reference ignored at row " + row + " for column " + column);
                                                                 Datamasker.processOutputs("Unmasked data too wide for cross reference column");
                                                                 callxref = false;
                                                            }
                                                       }
                                                       if (callxref)  {
                                                            if (masked != null) {
                                                                 masked = Datamasker.getXref(token, masked.toString(), xrefident, table, keepnulls, dbms, ignore, tempparm1,  "", "", false, "");
                                                            }
                                                            else {
                                                                 // A null mask is sent as the text <NULL> and turned
                                                                 // back into null if it comes back unchanged.
                                                                 masked = Datamasker.getXref(token, "<NULL>", xrefident, table, keepnulls, dbms, ignore, tempparm1,  "", "", false, "");
                                                                 if (masked != null) {
                                                                      if (masked.toString().compareToIgnoreCase("<NULL>") == 0)  {
                                                                           masked = null;
                                                                      }
                                                                 }
                                                            }
                                                       }
                                                  }
                                                  //********************************************************************************
                                                  //Put the masked part back into the original text between the occurrences
                                                  if (fromOccurance.length() > 0 || toOccurance.length() > 0) {
                                                       int start;
                                                       int end;
                                                       boolean processedOccurance = false;

                                                       // The occurrence bookkeeping only runs when the
                                                       // original token was not empty.
                                                       if (occurOrig.length() > 0) {
                                                            start = getOcurrance(occurOrig, fromOccurance);
                                                            // When fromOccurance is given but not present, the
                                                            // node keeps its original text unmasked.
                                                            if (fromOccurance.length() > 0 && start < 0)  {
                                                                 //Cater for the case where the fromOccurance is set but there is no from occurrence
                                                                 //Then make the masked value, the occurOrig
                                                                 masked = occurOrig;
                                                                 processedOccurance = true;
                                                            }
                                                            end = getOcurrance(occurOrig, toOccurance);
                                                            // A missing to occurrence keeps the original text
                                                            // only when toOccurance was actually given;
                                                            // otherwise the slice runs to the end.
                                                            if (end < 0)  {
                                                                 //If no to occurrence set to the end of the string and if the to occurrence is not set
                                                                 if (toOccurance.length() > 0)  {
                                                                      masked = occurOrig;
                                                                      processedOccurance = true;
                                                                 }
                                                                 else  {
                                                                      end = occurOrig.length();
                                                                 }
                                                            }
                                                            if (!processedOccurance) {
                                                                 // The masked text goes back between the same
                                                                 // positions in the original.
                                                                 masked = replaceOccurance(occurOrig, start+1, end, masked.toString());
                                                            }
                                                       }
                                                  }
                                                  //********************************************************************************
                                                  if (masked != null)  {
                                                       //***********************************************
                                                       //Resolve how the previous substring value has been set and use its parameters.
                                                       if (substrstart > 0)  {
                                                            // This tests the function argument of the call, not
                                                            // the column map's function. The TRIM branch
                                                            // rebuilds the value from substrtoken alone.
                                                            if (!function.equalsIgnoreCase("TRIM"))
                                                                 masked = isrtSubstrFromMaskValue(substrstart, substrlength, substrtoken, masked);
                                                            else
                                                                 masked = getSubstrFromMaskValueWithTrimSpaces(substrstart, substrlength, substrtoken);

                                                            // token goes back to the full original so the audit
                                                            // records the whole value, not the window.
                                                            token = substrtoken;
                                                       }
                                                       //***********************************************

                                                       node.setTextContent(masked.toString());
                                                  }
                                                  else {
                                                       //A null masked value replaces the node with an empty element of the same name
                                                       if (substrstart > 0)  {
                                                            masked = isrtSubstrFromMaskValue(substrstart, substrlength, substrtoken, "");
                                                            token = substrtoken;
                                                       }
                                                       // The empty element carries over the node name only;
                                                       // the attributes and children of the replaced node
                                                       // are dropped.
                                                       Node emptyNode = document.createElement(nodes.item(i).getNodeName());
                                                       Node parentNode = nodes.item(i).getParentNode();
                                                       parentNode.replaceChild(emptyNode, nodes.item(i));
                                                  }
                                                  if (doAudit)  {
                                                       String oldvalue = "";
                                                       String newvalue = "";
                                                       if (token != null)  {
                                                            oldvalue = token;
                                                       }
                                                       // With occurrence masking the audit records the
                                                       // whole original, not the slice that was masked.
                                                       if (fromOccurance.length() > 0 || toOccurance.length() > 0) {
                                                            oldvalue = occurOrig;
                                                       }
                                                       if (masked != null)  {
                                                            newvalue = masked.toString();
                                                       }
                                                       // Each audit line holds the xpath, function, old
                                                       // value and new value in that order.
                                                       Datamasker.filef.appendFile(Datamasker.auditfile, tempxpath + ",\"" + tempfunction + "\",\"" + oldvalue + "\",\"" + newvalue + "\"\r\n");
                                                  }
                                             }
                                        }
                                        try {
                                             Transformer xformer = TransformerFactory.newInstance().newTransformer();
                                             // The output always declares UTF-8, whatever encoding
                                             // the input declared. The result is held as a Java
                                             // String, so no bytes are written here.
                                             xformer.setOutputProperty("encoding", "UTF-8");
                                             // standalone is set once by any map whose header has
                                             // it and is never cleared, so it affects every later
                                             // serialisation in this call.
                                             if (standalone)  {
                                                  xformer.setOutputProperty("standalone", "yes");
                                              }
                                             else {
                                                  //output without file header - the xmlwriter needs to put the header on.
                                                  xformer.setOutputProperty("omit-xml-declaration", "yes");
                                             }
                                             try {
                                                  DOMSource sc = new DOMSource(document);
                                                  StreamResult sr = new StreamResult(new StringWriter());
                                                  xformer.transform(sc, sr);
                                                  // From here on maskedxml is a String, and the next
                                                  // column map parses this output.
                                                  maskedxml = sr.getWriter().toString();
                                             } catch (TransformerException ex1) {
                                                  Datamasker.processOutputs("Error processing xml for table " + table + " and column " + column);
                                                  Datamasker.processOutputs("#01 " + ex1.getMessage());
                                                  Datamasker.FDMExit(1);
                                             }
                                        } catch (TransformerFactoryConfigurationError ex) {
                                             Datamasker.processOutputs("Error processing xml for table " + table + " and column " + column);
                                             Datamasker.processOutputs("#02 " + ex.getMessage());
                                             Datamasker.FDMExit(1);
                                        } catch (TransformerConfigurationException ex) {
                                             Datamasker.processOutputs("Error processing xml for table " + table + " and column " + column);
                                             // A transformer configuration error is reported but
                                             // does not stop the run; maskedxml keeps its previous
                                             // value.
                                             Datamasker.processOutputs("#03 " + ex.getMessage());
                                        }
                                   }
                              }
                         } catch (ParserConfigurationException e) {
                              Datamasker.processOutputs("Error processing xml for table " + table + " and column " + column);
                              Datamasker.processOutputs("#04 " + e.getMessage());
                              Datamasker.FDMExit(1);
                         } catch (SAXException e) {
                              // Badly formed xml only logs the row and leaves its data as it was;
                              // the run continues.
                              Datamasker.processOutputs("Error processing xml for table " + table + " and column " + column);
                              Datamasker.processOutputs("Ignoring xml data for row " + row + " using function " + function);
                              Datamasker.processOutputs("XML:" + xmldata);
                         } catch (IOException e) {
                              Datamasker.processOutputs("Error processing xml for table " + table + " and column " + column);
                              Datamasker.processOutputs("#05 " + e.getMessage());
                              Datamasker.FDMExit(1);
                         }
                         catch (XPathExpressionException e) {
                              Datamasker.processOutputs("Error processing xpath for table " + table + " and column " + column);
                              Datamasker.processOutputs("#06 " + e.getMessage());
                              Datamasker.processOutputs("xpath=" + tempxpath);
                              Datamasker.FDMExit(1);
                         }
                         //check here - if diags set to 3 or higher write a report
                         if (Datamasker.diags > 2)  {
                              if (firstxmlreportwrite)  {
                                   fileFunctions.deleteFile(Datamasker.xfilename);
                                   firstxmlreportwrite = false;
                              }
                              // This report line names the xpath argument of the call, not the
                              // column map's xpath.
                              processxmlReport("Processed row " + row + " using xpath " + xpath + " for table " + table + " and column " + column);
                         }
                    } // end of if valid data read in

               } //end of if a valid xpath supplied
               // The previous category is recorded even for maps with no xpath, so those also
               // count in the category change test.
               oldtempparm1 = tempparm1;
          } //end of for loop which goes thru portions of each column

          // If no column map parsed any xml, the original object is returned unchanged, not
          // converted to a String.
          return maskedxml;
     }



  /* performs the process XML function */
  @SuppressWarnings("unused")
  public static Object processXMLbyDOM(String function, String parm1, String parm2, String parm3,
          String parm4, String keepnulls, String dateformat, HashMap<Integer, String> seedlist,
          Object Origvalue, int colsize, String coltype, String dbms, ArrayList replacelist,
          int precision, String table, String column, String xpath, int row, String xrefident,
          Vector columnMaps, int seedListIndex, boolean doAudit, String keyvals,
          Vector<columnData> origvals, Vector<String> allcols, ResultSet results,
          Vector<tableColumns> tablecols, Vector<columnData> maskedvals) {

    // Each map whose column matches and whose xpath is non-empty masks every matching node. A null
    // value returns null before any map is read.
    boolean processed = false;
    int pos = 0;
    if (Origvalue == null)
      return null;

    String xmldata = "";
    boolean isclob = false;
    // Each matching map reparses the previous map's output, so maps apply in order on top of one
    // another. After the first map serializes, maskedxml is a String, and later maps take the
    // string path below.
    Object maskedxml = Origvalue;
    XPath XPATH;
    Integer ROW = new Integer(row);

    ResultSet SEEDresults = null;
    String rd_ref_value = "";
    String rd_ref_value2 = "";
    String rd_ref_value3 = "";
    String rd_ref_value4 = "";
    String rd_ref_value5 = "";
    String rd_ref_value6 = "";
    String rd_ref_value7 = "";
    String rd_ref_value8 = "";
    String rd_ref_value9 = "";
    int rd_index = 0;
    int lov1_index = 0;

    // This is declared outside the loop. It becomes false only when string input has no encoding
    // attribute, and once false it stays false for all later maps. For CLOB input it stays true,
    // so the output gets a UTF-8 or UTF-16 declaration.
    boolean hasEncodingHeader = true;
    boolean hasstandalone = false;
    for (int p = 0; p < columnMaps.size(); p++) {

      // apply each column map that has an xpath for this column
      columnMap tempmap = (columnMap) columnMaps.get(p);
      String tempcolumn = tempmap.column;
      String tempfunction = tempmap.function;
      String tempparm1 = tempmap.parm1;
      String tempparm2 = tempmap.parm2;
      String tempparm3 = tempmap.parm3;
      String tempparm4 = tempmap.parm4;
      String tempxpath = tempmap.xpath;

      String fromOccurance = tempmap.from_occurance;
      String toOccurance = tempmap.to_occurance;
      String occurOrig = "";
      
      // The map's parm3 is saved before xmlreplace or concat overwrite tempparm3. HASHLOV resolves
      // its relative xpath from this saved copy on every node.
      String relxpath = tempparm3;
      
      if (tempfunction.compareToIgnoreCase("concat") == 0) {
        tempparm1 = parm1; // original value
        tempparm2 = parm2; // original value
      }
      String tempkeepnulls = tempmap.keepnulls;
      String tempdateformat = tempmap.dateformat;
      int substrstart = tempmap.substrstart;
      int substrlength = tempmap.substrlength;
      String substrtoken = "";

      String encoding = "";

      // for processing cross reference
      xrefident = tempmap.crossrefdent;
      String crossrefcol = "";

      int colindex = 0;

      // process seedlist
      if (tempfunction.compareToIgnoreCase("RANDLOV") == 0
              || tempfunction.compareToIgnoreCase("SEQLOV") == 0
              || tempfunction.compareToIgnoreCase("SHUFFLE") == 0
              || tempfunction.compareToIgnoreCase("HASHLOV") == 0
              || tempfunction.compareToIgnoreCase("RANDLOV1") == 0
              || tempfunction.compareToIgnoreCase("HASHLOV1") == 0) {
        boolean forHashlov1 = false;
        if (tempfunction.compareToIgnoreCase("RANDLOV1") == 0
                || tempfunction.compareToIgnoreCase("HASHLOV1") == 0)
          forHashlov1 = true;
        // The seed list is reloaded only for LOV functions. A later map without one keeps the list
        // loaded by the previous map. RANDLOV1 and HASHLOV1 pass true.
        seedlist = loadSeedData(tempparm1, tempparm2, forHashlov1);
      }
      // find out if we are going to do cross referencing
      pos = xrefident.indexOf("(");
      if (pos > 0) {
        int pos2 = xrefident.indexOf(",");
        if (pos2 > 0) {
          crossrefcol = xrefident.substring(pos + 1, pos2);
        } else {
          crossrefcol = xrefident.substring(pos + 1, xrefident.length());
          crossrefcol = randfunctions.replace(crossrefcol, ")", "");
          crossrefcol = crossrefcol.trim();
          xrefident = xrefident.substring(0, pos);
          xrefident = xrefident.trim();
        }
        // Origvalue is replaced by the original value of the cross-reference column. Every node in
        // this map is then masked from that value instead of its own text.
        if (origvals != null) {
          for (int orig = 0; orig < origvals.size(); orig++) {
            columnData cd = origvals.elementAt(orig);
            if (cd.colname.compareToIgnoreCase(crossrefcol) == 0) {
              Origvalue = cd.data;
              break;
            }
          } // of looping thru orig column vals
        } // of checking orig col vals not null
      } // of checking cross referencing
      String valRandlovID = "";
      HashMap<Integer, String> templist = seedlist;
      boolean ignore = false;
      if (tempfunction.compareToIgnoreCase("IGNORE") == 0)
        ignore = true;

      if (tempxpath.length() > 0) {
        if (tempcolumn.compareToIgnoreCase(column) == 0) {

          // determine if we need to get an inputstream or string from $column
          InputSource in = null;
          processed = false;
          String classname = maskedxml.getClass().getName();
          CLOB oc2 = null;
          Clob cl = null;

          // The reader feeds the parser. xmldata holds the full text, used for the emptiness check
          // and the diagnostics.
          if (classname.compareToIgnoreCase("oracle.sql.CLOB") == 0) {
            isclob = true;
            oc2 = (CLOB) maskedxml;
            Reader r;
            try {
              r = oc2.getCharacterStream();
              in = new InputSource(r);
            } catch (SQLException ex) {
            }

            xmldata = clobToString(oc2);
            processed = true;
          }

          if (processed == false) {
            // This matches any class name containing "clob" after its first character, in any
            // case, and the object is then cast to java.sql.Clob.
            if (classname.toLowerCase().indexOf("clob") > 0) {
              isclob = true;
              cl = (Clob) maskedxml;
              Reader r;
              try {
                r = cl.getCharacterStream();
                in = new InputSource(r);
              } catch (SQLException ex) {
              }
              xmldata = clobToString(cl);
              processed = true;
            }
          } // of processed flag not yet set to true

          if (processed == false) {
            // This class name does not contain "clob", so the previous test misses it. It is
            // compared exactly and then cast to Clob.
            if (classname.compareToIgnoreCase("com.ibm.db2.jcc.b.dc") == 0) {
              isclob = true;
              cl = (Clob) maskedxml;
              Reader r;
              try {
                r = cl.getCharacterStream();
                in = new InputSource(r);
              } catch (SQLException ex) {
              }
              xmldata = clobToString(cl);
              processed = true;
            }
          } // of processed flag not set yet

          if (processed == false) {
            // For string input, the declared encoding decides which bytes are given to the parser,
            // so the bytes agree with the declaration. For `encoding="UTF-8"` the closing quote is
            // searched from pos+10, past the opening quote. That takes `encoding="UTF-8"` and
            // strips it to "UTF-8". An attribute at index 0 is not recognised.
            String inputxml = maskedxml.toString();
            xmldata = inputxml;
            if (xmldata.trim().length() > 0) {
              pos = xmldata.indexOf("encoding=");
              if (pos > 0) {
                int pos2 = pos + 9 < xmldata.length() ? xmldata.indexOf(xmldata.charAt(pos + 9), pos + 10) : -1;
                if (pos2 > 0) {
                  encoding = xmldata.substring(pos, pos2 + 1);
                  encoding = randfunctions.replace(encoding, "encoding=", "");
                  encoding = randfunctions.replace(encoding, "\"", "");
                  encoding = randfunctions.replace(encoding, "'", "");
                  try {
                    InputStream is = new ByteArrayInputStream(inputxml.getBytes(encoding));
                    in = new InputSource(is);
                  } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                  }
                }
              } else {
                // This variant has spaces around "=" and single quotes. The search from pos+12
                // skips `encoding = '`, so `encoding = 'ISO-8859-1'` gives "ISO-8859-1".
                pos = xmldata.indexOf("encoding =");
                if (pos > 0) {
                  int pos2 = xmldata.indexOf("'", pos + 12);
                  if (pos2 > 0) {
                    encoding = xmldata.substring(pos, pos2 + 1);
                    encoding = randfunctions.replace(encoding, "encoding = ", "");
                    encoding = randfunctions.replace(encoding, "'", "");
                    try {
                      InputStream is = new ByteArrayInputStream(inputxml.getBytes(encoding));
                      in = new InputSource(is);
                    } catch (UnsupportedEncodingException e) {
                      e.printStackTrace();
                    }
                  }
                }
              }
              // This covers a missing encoding attribute, or one whose closing quote was not
              // found. For sqlserver, text containing "UTF-8" after index 0 is encoded as UTF-8
              // and anything else as UTF-16. Every other dbms uses UTF-8. Because
              // hasEncodingHeader is false, the output has no XML declaration whatever is chosen
              // here.
              if (encoding.length() < 1) {
                hasEncodingHeader = false;
                try {
                  InputStream is;
                  if (dbms.compareToIgnoreCase("sqlserver") == 0) {
                    if (xmldata.indexOf("UTF-8") > 0) {
                      is = new ByteArrayInputStream(inputxml.getBytes("UTF-8"));
                      encoding = "UTF-8";
                    } else {
                      is = new ByteArrayInputStream(inputxml.getBytes("UTF-16"));
                      encoding = "UTF-16";
                    }
                  } else {
                    is = new ByteArrayInputStream(inputxml.getBytes("UTF-8"));
                    encoding = "UTF-8";
                  }

                  in = new InputSource(is);
                } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
                }

              }

              // Only the presence of a standalone attribute is recorded. The output then always
              // writes standalone="yes".
              pos = xmldata.indexOf("standalone=");
              if (pos > 0)
                hasstandalone = true;
              else {
                pos = xmldata.indexOf("standalone =");
                if (pos > 0)
                  hasstandalone = true;
              }
            }

          }

          // transformer to output xml into clob
          StreamResult sr = new StreamResult(new StringWriter());

          XMLStreamReader xmlSR = null;

          try {
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            xmlSR = inputFactory.createXMLStreamReader(new StringReader(maskedxml
                    .toString()));
          } catch (XMLStreamException e1) {
            e1.printStackTrace();
          } catch (FactoryConfigurationError e1) {
            e1.printStackTrace();
          }

          // Whitespace-only or empty text is not parsed. It is logged, becomes the result, and the
          // next map is tried.
          if (xmldata.trim().length() < 1) {
            Datamasker.processOutputs("No data found at row " + ROW.toString()
                    + " for xml processing with function " + function);
            maskedxml = xmldata;
          } else {

            try {
              DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
              factory.setValidating(false);
              // Namespace awareness is required for getNamespaceURI on the root to return the URI,
              // and for prefixed xpaths to match.
              factory.setNamespaceAware(true);

              // Each feature is set in its own try, so a parser that rejects one feature still
              // gets the others. Together they stop the parser from loading DTDs or external
              // entities named inside the column data.
              try {
                factory.setFeature(
                        "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
              } catch (javax.xml.parsers.ParserConfigurationException ex) {
              }
              try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
              } catch (javax.xml.parsers.ParserConfigurationException ex) {
              }
              try {
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
              } catch (javax.xml.parsers.ParserConfigurationException ex) {
              }
              factory.setXIncludeAware(false);

              DocumentBuilder builder = factory.newDocumentBuilder();

              // parse the source xml
              org.w3c.dom.Document document = builder.parse(in);

              // tweak for do we look for a namespace on the root element
              org.w3c.dom.Element rootElement = document.getDocumentElement();
              // get the uri or blank
              String uri = rootElement.getNamespaceURI();
              // Every prefix resolves to the root element's namespace URI. An xpath such as
              // "/x:Order/x:Id" therefore matches elements in the document's default namespace. In
              // XPath 1.0 an unprefixed name matches only elements with no namespace, so
              // namespaced documents need some prefix in the map's xpath. Reverse lookups are not
              // supported and return null.
              NamespaceContext ctx = new NamespaceContext() {

                @Override
                public String getNamespaceURI(String prefix) {
                  return uri;
                }

                @Override
                public Iterator getPrefixes(String val) {
                  return null;
                }

                @Override
                public String getPrefix(String uri) {
                  return null;
                }

              };
              XPATH = javax.xml.xpath.XPathFactory.newInstance().newXPath();
              // set the name space context if there is a namespace
              if (uri != null && uri.length() > 0) {
                XPATH.setNamespaceContext(ctx);
              }
              // The source wraps the same document that the node edits change, so serializing it
              // picks up the masked values.
              DOMSource sc = new DOMSource(document);
              NodeList nodes = (NodeList) XPATH.evaluate(tempxpath, document,
                      XPathConstants.NODESET);

              if (nodes == null) {
                if (Datamasker.diags > 2) {
                  // firstxmlreportwrite is static, so the report file is deleted once per run, not
                  // once per call.
                  if (firstxmlreportwrite) {
                    filef.deleteFile(Datamasker.xfilename);
                    firstxmlreportwrite = false;
                  }
                  processxmlReport("No data found at row " + ROW.toString() + " for xpath "
                          + tempxpath + " for table " + table + " and column " + column);
                }
                maskedxml = xmldata;
                continue;
              } else {
                // if there are multiple nodes for xpath or if the column
                // is being processed more than once (multiple options)
                int nodesSize = nodes.getLength();
                if (nodesSize < 1) {
                  if (Datamasker.diags > 2) {
                    if (firstxmlreportwrite) {
                      filef.deleteFile(Datamasker.xfilename);
                      firstxmlreportwrite = false;
                    }
                    processxmlReport("No data found at row " + ROW.toString() + " for xpath "
                            + tempxpath + " for table " + table + " and column " + column);
                  }
                  maskedxml = xmldata;
                  continue;
                } else {
                  // before we start looping for each occurrence
                  // evaluate the value of the RANDLOV1 value if specified
                  String[] lov1Val = null; // Initialization in case of no RANDLOV1/SEQLOV1
                                           // functions at all
                  if (tempfunction.compareToIgnoreCase("RANDLOV1") == 0
                          || tempfunction.compareToIgnoreCase("SEQLOV1") == 0) {
                    // There is one lookup slot per target node. The slots are filled in document
                    // order from the nodes matched by parm3, and extra lookup nodes are ignored.
                    // Slots left empty copy the first value, or "" if nothing matched. With 3
                    // targets and one lookup "GB" the result is GB, GB, GB. No namespace context
                    // is set on this evaluator.
                    lov1Val = new String[nodes.getLength()];
                    lov1Val[0] = "";
                    XPath lookupXpath = javax.xml.xpath.XPathFactory.newInstance().newXPath();
                    NodeList lookupNodes = (NodeList) lookupXpath.evaluate(tempparm3, document,
                            XPathConstants.NODESET);
                    int j = 0;
                    String token;
                    if (lookupNodes != null) {
                      for (int i = 0; i < lookupNodes.getLength(); i++) {
                        org.w3c.dom.Node node = lookupNodes.item(i);
                        token = node.getTextContent();
                        if (j < lov1Val.length) {
                          lov1Val[j] = token;
                          j++;
                        }
                      }
                    }
                    for (int i = j; i < lov1Val.length; i++) {
                      lov1Val[i] = lov1Val[0];
                    }
                    // keepnulls handling is in the next block
                  }

                  for (int i = 0; i < nodes.getLength(); i++) {
                    org.w3c.dom.Node node = nodes.item(i);
                    String token = node.getTextContent();

                    // Blank nodes are left as they are, and not audited, only when the map keeps
                    // nulls and blanks count as nulls.
                    if (tempkeepnulls.compareToIgnoreCase("Y") == 0 && Datamasker.blanksAsNulls
                            && token.trim().length() < 1)
                      // no updates to xml needed
                      continue;
                    // A start with no positive length means "to the end". This is worked out from
                    // the first node's token and then kept for the rest of this map's nodes,
                    // because substrlength is not reset per node. Start 3 on "ABCDEF" gives length
                    // 4.
                    if (substrstart > 0 && substrlength < 1 && token != null) {
                      substrlength = token.toString().length() - substrstart + 1;

                    }
                    // The part to mask is cut out and padded with "~" to the full length. Start 3,
                    // length 4 on "ABCDE" gives "CDE~". A token shorter than the start gives
                    // "~~~~". substrtoken keeps the whole original text so the masked part can be
                    // put back.
                    if (substrstart > 0) {
                      substrtoken = "";
                      if (token != null)
                        substrtoken = token;
                      int j = 0;
                      int k = 0;
                      j = substrstart - 1;

                      String tempval = token;
                      if (tempval == null)
                        tempval = "";
                      if (tempval.length() > j) {
                        k = j + substrlength;
                        k = Math.min(k, tempval.length());
                        tempval = tempval.substring(j, k);
                      } else {
                        tempval = "~";
                      }
                      while (tempval.length() < substrlength)
                        tempval = tempval + "~";

                      token = tempval;
                    }

                    if (crossrefcol.length() > 0) {
                      if (Origvalue == null)
                        token = "<NULL>";
                      else
                        token = Origvalue.toString();
                    }
                    // before we mask the value we need to get any params that need to be replaced
                    // by data
                    // Params can be passed as ColumnName~~/OriginalXpath~~substringstart,substringlength

                    if (tempmap.function.compareToIgnoreCase("xmlreplace") == 0) {

                      // For xmlreplace, parameters containing "/" are xpaths read at the same
                      // occurrence index i. parm2 comes from the already-masked XML when
                      // use_masked_values is "Y". The function then runs as "replace" with parm3
                      // "Y" for this and the later nodes of the map.
                      if (tempmap.parm1.contains("/") && results != null)
                        tempparm1 = getXMLforConcat(results, allcols, tempcolumn + "~~"
                                + tempmap.parm1, i);
                      if (tempmap.parm2.contains("/")) {
                        if (tempmap.use_masked_values.equalsIgnoreCase("Y"))
                          tempparm2 = getMaskedXMLforConcat(maskedxml.toString(), tempcolumn + "~~"
                                  + tempmap.parm2, i);
                        else if (results != null)
                          tempparm2 = getXMLforConcat(results, allcols, tempcolumn + "~~"
                                  + tempmap.parm2, i);
                      }
                      tempfunction = "replace";
                      tempparm3 = "Y";
                    }

                    if (tempfunction.compareToIgnoreCase("concat") == 0) {

                      String concatparm1 = tempmap.parm1;
                      String concatparm2 = tempmap.parm2;
                      String concatparm3 = tempmap.parm3;
                      String concatparm4 = tempmap.parm4;

                      String parmtoken = "";
                      String parmtoken2 = "";
                      String substring = "";

                      boolean isxml = false;
                      pos = concatparm1.indexOf("~~");
                      // A parameter takes one of these forms: "COL~~/xpath",
                      // "COL~~/xpath~~start,end" or "COL~~start,end". With "COL~~/a/b~~2,5" the
                      // second token becomes "/a/b" and the substring part becomes "2,5". Because
                      // "/a/b" holds a "/", the whole parameter is passed to the xpath fetch for
                      // node i, and the substring part is not applied here.
                      if (pos > 0) {
                        parmtoken = concatparm1.substring(0, pos);
                        parmtoken2 = concatparm1.substring(pos + 2, concatparm1.length());

                        // parmtoken2 can be:
                        // an xml column name~~xpath
                        // xpath
                        // columnname
                        // any of the above with substring
                        pos = parmtoken2.indexOf("~~");
                        if (pos > 0) {
                          substring = parmtoken2.substring(pos + 2, parmtoken2.length());
                          parmtoken2 = parmtoken2.substring(0, pos);
                        }
                        isxml = false;
                        if (parmtoken2.contains("/"))
                          isxml = true;
                        else
                          substring = parmtoken2;

                        if (isxml) {
                          // we need to get the column name
                          // if use masked values is set to y use the masked value for the
                          // column/xml being processed
                          if (tempmap.use_masked_values.equalsIgnoreCase("Y"))
                            tempparm1 = getMaskedXMLforConcat(maskedxml.toString(), concatparm1, i);
                          else if (results != null)
                            tempparm1 = getXMLforConcat(results, allcols, concatparm1, i);
                        } else {

                          // we just contain a value in parmtoken
                          String test = columnExists2(table, parmtoken, tablecols);
                          if (test == null) {
                            Datamasker.processOutputs("error in parameter value for concat");
                            Datamasker.processOutputs("Column:" + token + " not found for table:"
                                    + table);
                            Datamasker.processErrors("error in parameter value for concat");
                            Datamasker.processErrors("Column:" + token + " not found for table:"
                                    + table);
                            Datamasker.FDMExit(1);
                          } else {
                            // get the column value
                            tempparm1 = getColumnValue(table, test, allcols, origvals, tablecols,
                                    maskedvals, tempmap.use_masked_values, results);

                            // next we need to parse the string [start,len]
                            if (substring.length() > 0) {
                              pos = substring.indexOf(",");
                              if (pos < 0) {
                                Datamasker.processOutputs("error processing substring for concat xml:"
                                        + substring);
                                Datamasker.processErrors("error processing substring for concat xml:"
                                        + substring);
                                Datamasker.FDMExit(1);
                              } else {
                                String num1 = substring.substring(0, pos);
                                String num2 = substring.substring(pos + 1, substring.length());
                                Integer num; // not used, only checks that the two values parse
                                try {
                                  num = new Integer(num1);
                                } catch (NumberFormatException nex) {
                                  Datamasker
                                          .processOutputs("Invalid number for substring in concat:"
                                                  + num1);
                                  Datamasker
                                          .processErrors("Invalid number for substring in concat:"
                                                  + num1);
                                  Datamasker.FDMExit(1);
                                }
                                try {
                                  num = new Integer(num2);
                                } catch (NumberFormatException nex) {
                                  Datamasker
                                          .processOutputs("Invalid number for substring in concat:"
                                                  + num2);
                                  Datamasker
                                          .processErrors("Invalid number for substring in concat:"
                                                  + num2);
                                  Datamasker.FDMExit(1);
                                }
                                // get substring of token
                                int length = Integer.parseInt(num2);
                                if (length > tempparm1.length())
                                  length = tempparm1.length();
                                // The second number is an end position, not a length. It is capped
                                // at the value's length and used as an exclusive end, so "2,5" on
                                // "ABCDEFG" gives substring(1,5), which is "BCDE".
                                tempparm1 = tempparm1.substring(Integer.parseInt(num1) - 1, length);
                              }
                            }
                          }
                        }

                      } else {
                        // check if we are column or a constant value
                        String test = columnExists2(table, concatparm1, tablecols);
                        if (test != null)
                          tempparm1 = getColumnValue(table, test, allcols, origvals, tablecols,
                                  maskedvals, tempmap.use_masked_values, results);
                      }

                      pos = concatparm2.indexOf("~~");
                      if (pos > 0) {
                        parmtoken = concatparm2.substring(0, pos);
                        parmtoken2 = concatparm2.substring(pos + 2, concatparm2.length());

                        // parmtoken2 can be:
                        // an xml column name~~xpath
                        // xpath
                        // columnname
                        // any of the above with substring
                        pos = parmtoken2.indexOf("~~");
                        if (pos > 0) {
                          substring = parmtoken2.substring(pos + 2, parmtoken2.length());
                          parmtoken2 = parmtoken2.substring(0, pos);
                        }
                        isxml = false;
                        if (parmtoken2.contains("/"))
                          isxml = true;
                        else
                          substring = parmtoken2;

                        if (isxml) {
                          // we need to get the column name
                          // if use masked values is set to y use the masked value for the
                          // column/xml being processed
                          if (tempmap.use_masked_values.equalsIgnoreCase("Y"))
                            tempparm2 = getMaskedXMLforConcat(maskedxml.toString(), concatparm2, i);
                          else if (results != null)
                            tempparm2 = getXMLforConcat(results, allcols, concatparm2, i);
                        } else {

                          // we just contain a value in parmtoken
                          String test = columnExists2(table, parmtoken, tablecols);
                          if (test == null) {
                            Datamasker.processOutputs("error in parameter value for concat");
                            Datamasker.processOutputs("Column:" + token + " not found for table:"
                                    + table);
                            Datamasker.processErrors("error in parameter value for concat");
                            Datamasker.processErrors("Column:" + token + " not found for table:"
                                    + table);
                            Datamasker.FDMExit(1);
                          } else {
                            // get the column value
                            tempparm2 = getColumnValue(table, test, allcols, origvals, tablecols,
                                    maskedvals, tempmap.use_masked_values, results);
                            // next we need to parse the string [start,len]
                            if (substring.length() > 0) {
                              pos = substring.indexOf(",");
                              if (pos < 0) {
                                Datamasker.processOutputs("error processing substring for concat xml:"
                                        + substring);
                                Datamasker.processErrors("error processing substring for concat xml:"
                                        + substring);
                                Datamasker.FDMExit(1);
                              } else {
                                String num1 = substring.substring(0, pos);
                                String num2 = substring.substring(pos + 1, substring.length());
                                Integer num; // not used, only checks that the two values parse
                                try {
                                  num = new Integer(num1);
                                } catch (NumberFormatException nex) {
                                  Datamasker
                                          .processOutputs("Invalid number for substring in concat:"
                                                  + num1);
                                  Datamasker
                                          .processErrors("Invalid number for substring in concat:"
                                                  + num1);
                                  Datamasker.FDMExit(1);
                                }
                                try {
                                  num = new Integer(num2);
                                } catch (NumberFormatException nex) {
                                  Datamasker
                                          .processOutputs("Invalid number for substring in concat:"
                                                  + num2);
                                  Datamasker
                                          .processErrors("Invalid number for substring in concat:"
                                                  + num2);
                                  Datamasker.FDMExit(1);
                                }
                                // get substring of token
                                int length = Integer.parseInt(num2);
                                if (length > tempparm2.length())
                                  length = tempparm2.length();
                                tempparm2 = tempparm2.substring(Integer.parseInt(num1) - 1, length);
                              }
                            }
                          }
                        }

                      } else {
                        // check if we are column or a constant value
                        String test = columnExists2(table, concatparm2, tablecols);
                        if (test != null)
                          tempparm2 = getColumnValue(table, test, allcols, origvals, tablecols,
                                  maskedvals, tempmap.use_masked_values, results);
                      }

                      pos = concatparm3.indexOf("~~");
                      if (pos > 0) {
                        parmtoken = concatparm3.substring(0, pos);
                        parmtoken2 = concatparm3.substring(pos + 2, concatparm3.length());

                        // parmtoken2 can be:
                        // an xml column name~~xpath
                        // xpath
                        // columnname
                        // any of the above with substring
                        pos = parmtoken2.indexOf("~~");
                        if (pos > 0) {
                          substring = parmtoken2.substring(pos + 2, parmtoken2.length());
                          parmtoken2 = parmtoken2.substring(0, pos);
                        }
                        isxml = false;
                        if (parmtoken2.contains("/"))
                          isxml = true;
                        else
                          substring = parmtoken2;

                        if (isxml) {
                          // we need to get the column name
                          // if use masked values is set to y use the masked value for the
                          // column/xml being processed
                          if (tempmap.use_masked_values.equalsIgnoreCase("Y"))
                            tempparm3 = getMaskedXMLforConcat(maskedxml.toString(), concatparm3, i);
                          else if (results != null)
                            tempparm3 = getXMLforConcat(results, allcols, concatparm3, i);
                        } else {

                          // we just contain a value in parmtoken
                          String test = columnExists2(table, parmtoken, tablecols);
                          if (test == null) {
                            Datamasker.processOutputs("error in parameter value for concat");
                            Datamasker.processOutputs("Column:" + token + " not found for table:"
                                    + table);
                            Datamasker.processErrors("error in parameter value for concat");
                            Datamasker.processErrors("Column:" + token + " not found for table:"
                                    + table);
                            Datamasker.FDMExit(1);
                          } else {
                            // get the column value
                            tempparm3 = getColumnValue(table, test, allcols, origvals, tablecols,
                                    maskedvals, tempmap.use_masked_values, results);
                            // next we need to parse the string [start,len]
                            if (substring.length() > 0) {
                              pos = substring.indexOf(",");
                              if (pos < 0) {
                                Datamasker.processOutputs("error processing substring for concat xml:"
                                        + substring);
                                Datamasker.processErrors("error processing substring for concat xml:"
                                        + substring);
                                Datamasker.FDMExit(1);
                              } else {
                                String num1 = substring.substring(0, pos);
                                String num2 = substring.substring(pos + 1, substring.length());
                                Integer num; // not used, only checks that the two values parse
                                try {
                                  num = new Integer(num1);
                                } catch (NumberFormatException nex) {
                                  Datamasker
                                          .processOutputs("Invalid number for substring in concat:"
                                                  + num1);
                                  Datamasker
                                          .processErrors("Invalid number for substring in concat:"
                                                  + num1);
                                  Datamasker.FDMExit(1);
                                }
                                try {
                                  num = new Integer(num2);
                                } catch (NumberFormatException nex) {
                                  Datamasker
                                          .processOutputs("Invalid number for substring in concat:"
                                                  + num2);
                                  Datamasker
                                          .processErrors("Invalid number for substring in concat:"
                                                  + num2);
                                  Datamasker.FDMExit(1);
                                }
                                // get substring of token
                                int length = Integer.parseInt(num2);
                                if (length > tempparm3.length())
                                  length = tempparm3.length();
                                tempparm3 = tempparm3.substring(Integer.parseInt(num1) - 1, length);
                              }
                            }
                          }
                        }

                      } else {
                        // check if we are column or a constant value
                        String test = columnExists2(table, concatparm3, tablecols);
                        if (test != null)
                          tempparm3 = getColumnValue(table, test, allcols, origvals, tablecols,
                                  maskedvals, tempmap.use_masked_values, results);
                      }

                      pos = concatparm4.indexOf("~~");
                      if (pos > 0) {
                        parmtoken = concatparm4.substring(0, pos);
                        parmtoken2 = concatparm4.substring(pos + 2, concatparm4.length());

                        // parmtoken2 can be:
                        // an xml column name~~xpath
                        // xpath
                        // columnname
                        // any of the above with substring
                        pos = parmtoken2.indexOf("~~");
                        if (pos > 0) {
                          substring = parmtoken2.substring(pos + 2, parmtoken2.length());
                          parmtoken2 = parmtoken2.substring(0, pos);
                        }
                        isxml = false;
                        if (parmtoken2.contains("/"))
                          isxml = true;
                        else
                          substring = parmtoken2;

                        if (isxml) {
                          // we need to get the column name
                          // if use masked values is set to y use the masked value for the
                          // column/xml being processed
                          if (tempmap.use_masked_values.equalsIgnoreCase("Y"))
                            tempparm4 = getMaskedXMLforConcat(maskedxml.toString(), concatparm4, i);
                          else if (results != null)
                            tempparm4 = getXMLforConcat(results, allcols, concatparm4, i);
                        } else {

                          // we just contain a value in parmtoken
                          String test = columnExists2(table, parmtoken, tablecols);
                          if (test == null) {
                            Datamasker.processOutputs("error in parameter value for concat");
                            Datamasker.processOutputs("Column:" + token + " not found for table:"
                                    + table);
                            Datamasker.processErrors("error in parameter value for concat");
                            Datamasker.processErrors("Column:" + token + " not found for table:"
                                    + table);
                            Datamasker.FDMExit(1);
                          } else {
                            // get the column value
                            tempparm4 = getColumnValue(table, test, allcols, origvals, tablecols,
                                    maskedvals, tempmap.use_masked_values, results);
                            // next we need to parse the string [start,len]
                            if (substring.length() > 0) {
                              pos = substring.indexOf(",");
                              if (pos < 0) {
                                Datamasker.processOutputs("error processing substring for concat xml:"
                                        + substring);
                                Datamasker.processErrors("error processing substring for concat xml:"
                                        + substring);
                                Datamasker.FDMExit(1);
                              } else {
                                String num1 = substring.substring(0, pos);
                                String num2 = substring.substring(pos + 1, substring.length());
                                Integer num; // not used, only checks that the two values parse
                                try {
                                  num = new Integer(num1);
                                } catch (NumberFormatException nex) {
                                  Datamasker
                                          .processOutputs("Invalid number for substring in concat:"
                                                  + num1);
                                  Datamasker
                                          .processErrors("Invalid number for substring in concat:"
                                                  + num1);
                                  Datamasker.FDMExit(1);
                                }
                                try {
                                  num = new Integer(num2);
                                } catch (NumberFormatException nex) {
                                  Datamasker
                                          .processOutputs("Invalid number for substring in concat:"
                                                  + num2);
                                  Datamasker
                                          .processErrors("Invalid number for substring in concat:"
                                                  + num2);
                                  Datamasker.FDMExit(1);
                                }
                                // get substring of token
                                int length = Integer.parseInt(num2);
                                if (length > tempparm4.length())
                                  length = tempparm4.length();
                                tempparm4 = tempparm4.substring(Integer.parseInt(num1) - 1, length);
                              }
                            }
                          }
                        }

                      } else {
                        // check if we are column or a constant value
                        String test = columnExists2(table, concatparm4, tablecols);
                        if (test != null)
                          tempparm4 = getColumnValue(table, test, allcols, origvals, tablecols,
                                  maskedvals, tempmap.use_masked_values, results);
                      }
                    }

                    // if this is the first value for SEQ LOV define the index
                    if (tempfunction.compareToIgnoreCase("SEQLOV") == 0) {
                      // tempparm1 is category -- determine if sequence exists
                      // if not create
                      if (!Datamasker.sequenceexists(Datamasker.sequenceName(table + tempxpath,
                              tempparm1, tempparm4))) {
                        intColumnSequence temp = new intColumnSequence(Datamasker.sequenceName(
                                table + tempxpath, tempparm1, tempparm4), 1, templist.size());
                        Datamasker.columnsequences.addElement(temp);
                      }
                      intColumnSequence temp = Datamasker.getSequence(Datamasker.sequenceName(table
                              + tempxpath, tempparm1, tempparm4));
                      seedListIndex = temp.seqnumber;
                    }
                    // see if this is a multipart LOV call
                    boolean multipart = false;

                    // A list name with two or more periods is multipart: "a.b.c" is multipart, and
                    // "a.b" is not. A non-empty parm2 also makes it multipart and sets keepnulls
                    // to "N". That setting holds for every later node and map in this call.
                    if (tempfunction.compareToIgnoreCase("RANDLOV") == 0
                            || tempfunction.compareToIgnoreCase("SEQLOV") == 0
                            || tempfunction.compareToIgnoreCase("SHUFFLE") == 0) {
                      // look to see if there is data before the last period.
                      // if so then this is multipart LOV
                      pos = tempparm1.lastIndexOf(".");
                      if (pos > 0) {
                        String temp = tempparm1.substring(0, pos);
                        pos = temp.indexOf(".");
                        if (pos > 0)
                          multipart = true;
                      }
                      if (multipart == false) { // in case the lov name in known and to check named
                                                // range
                        if (tempparm2.length() > 0) {
                          multipart = true;
                          keepnulls = "N"; // force unmasked nulls
                        }
                      }
                    }

                    // set seed list index for randlov
                    if (multipart
                            && tempfunction.compareToIgnoreCase("RANDLOV") == 0
                            && templist != null
                            && seedListIndex < 0) {
                      // need to do random for multi subobjects and this column
                      seedListIndex = randfunctions.getINTRANGE(0, templist.size() - 1);
                    }
                    // The single-part index is 1-based and drawn fresh for each node. An empty
                    // list ends the run.
                    if (multipart == false
                            && tempfunction.compareToIgnoreCase("RANDLOV") == 0
                            && templist != null) {

                      int size = templist.size();
                      if (size < 1) {
                        Datamasker.processOutputs("No data found for seedlist " + parm1);
                        Datamasker.processErrors("No data found for seedlist " + parm1);
                        Datamasker.FDMExit(1);
                      }
                      seedListIndex = randfunctions.getINTRANGE(1, size);
                    }

                    // RANDLOV1 looks up this node's lookup value under the caller's parm1 in the
                    // cached list. Collections.binarySearch needs that list sorted by
                    // Datamasker.comparator. lov1Val is always allocated for RANDLOV1 above. An
                    // index already in 0..size-1 is kept. Otherwise one is drawn from 1..size, and
                    // an entry with no values gets -1.
                    if (tempfunction.compareToIgnoreCase("RANDLOV1") == 0) {
                      multipart = true;
                      valRandlovID = "";
                      seedValue svalue = new seedValue(parm1, lov1Val[i], null);

                      ArrayList<seedValue> temp = Datamasker.getSeedValues(parm1);
                      int k = Collections.binarySearch(temp, svalue, Datamasker.comparator);
                      if (k >= 0) {
                        seedValue seedval = (seedValue) temp.get(k);
                        if (seedval.values.size() > 0) {
                          if (seedListIndex < 0 || seedListIndex > seedval.values.size() - 1) {
                            int size = seedval.values.size();
                            if (size > 0)
                              seedListIndex = randfunctions.getINTRANGE(1, size);
                            else
                              seedListIndex = -1;
                          }
                        } else {
                          seedListIndex = -1;
                        }
                      } // of seed exists in memory
                      else {
                        // if there is a default record for the category then extract this data and
                        // cache it
                        // if not deactivate lookup
                        if (temp.size() > 0) {
                          seedValue tempval = (seedValue) temp.get(0);
                          String category = tempval.category;
                          // the category is bound as a statement parameter
                          String sql = "select " + Datamasker.seedColumns.elementAt(1).toString()
                                  + "," + Datamasker.seedColumns.elementAt(2).toString() + ","
                                  + Datamasker.seedColumns.elementAt(3).toString() + ","
                                  + Datamasker.seedColumns.elementAt(4).toString() + ","
                                  + Datamasker.seedColumns.elementAt(5).toString() + ","
                                  + Datamasker.seedColumns.elementAt(6).toString() + ","
                                  + Datamasker.seedColumns.elementAt(7).toString() + ","
                                  + Datamasker.seedColumns.elementAt(8).toString() + ","
                                  + Datamasker.seedColumns.elementAt(9).toString() + " from "
                                  + Datamasker.SeedTable + " where "
                                  + Datamasker.seedColumns.elementAt(0).toString() + " = ?"
                                  + " and "
                                  + Datamasker.seedColumns.elementAt(1).toString()
                                  + " = 'DEFAULT'";

                          // When the seed table has an index column, it is selected as the tenth
                          // column. Its name defaults to "rd_index" if the configured name is
                          // blank.
                          if (Datamasker.indexcolexists) {
                            String idxCol = Datamasker.SeedTableIndexColumn;
                            if (idxCol.length() < 1)
                              idxCol = "rd_index";
                            sql = "select " + Datamasker.seedColumns.elementAt(1).toString() + ","
                                    + Datamasker.seedColumns.elementAt(2).toString() + ","
                                    + Datamasker.seedColumns.elementAt(3).toString() + ","
                                    + Datamasker.seedColumns.elementAt(4).toString() + ","
                                    + Datamasker.seedColumns.elementAt(5).toString() + ","
                                    + Datamasker.seedColumns.elementAt(6).toString() + ","
                                    + Datamasker.seedColumns.elementAt(7).toString() + ","
                                    + Datamasker.seedColumns.elementAt(8).toString() + ","
                                    + Datamasker.seedColumns.elementAt(9).toString()
                                    + ("," + idxCol) + " from " + Datamasker.SeedTable + " where "
                                    + Datamasker.seedColumns.elementAt(0).toString() + " = ?"
                                    + " and "
                                    + Datamasker.seedColumns.elementAt(1).toString()
                                    + " = 'DEFAULT'";
                          }
                          try {
                            PreparedStatement stmt = Datamasker.seeddb.connection.prepareStatement(sql);
                            stmt.setString(1, category);
                            SEEDresults = stmt.executeQuery();
                            if (SEEDresults.next()) {
                              rd_ref_value = SEEDresults.getString(1);
                              rd_ref_value2 = SEEDresults.getString(2);
                              rd_ref_value3 = SEEDresults.getString(3);
                              rd_ref_value4 = SEEDresults.getString(4);
                              rd_ref_value5 = SEEDresults.getString(5);
                              rd_ref_value6 = SEEDresults.getString(6);
                              rd_ref_value7 = SEEDresults.getString(7);
                              rd_ref_value8 = SEEDresults.getString(8);
                              rd_ref_value9 = SEEDresults.getString(9);
                              if (Datamasker.indexcolexists) {
                                rd_index = SEEDresults.getInt(10);
                              }
                              seed s = new seed(rd_ref_value, rd_ref_value2, rd_ref_value3,
                                      rd_ref_value4, rd_ref_value5, rd_ref_value6, rd_ref_value7,
                                      rd_ref_value8, rd_ref_value9, "", "", "", "", "", "", "", "",
                                      "", "", "", "", "", "", "", "", "", "", "", "", "", rd_index,
                                      0);

                              ArrayList<seed> seeds = new ArrayList<seed>();
                              seeds.add(s);
                              svalue = new seedValue(category, "DEFAULT", seeds);
                              if (!temp.contains(svalue)) {
                                temp.add(svalue);
                                for (int ii = 0; ii < Datamasker.seedCatVals.size(); ii++) {
                                  seedCategoryValues vals = (seedCategoryValues) Datamasker.seedCatVals
                                          .get(ii);
                                  if (vals.category.equalsIgnoreCase(category)) {
                                    vals.values = temp;
                                    Datamasker.seedCatVals.set(ii, vals);
                                    break;
                                  }
                                }
                              }
                              stmt.close();
                              SEEDresults.close();
                              seedListIndex = 0;
                              valRandlovID = "DEFAULT";
                            } else {
                              stmt.close();
                              SEEDresults.close();
                              seedListIndex = -1;
                            }
                          } // of execute sql
                          catch (SQLException e) {
                            e.printStackTrace();
                          }

                        }

                      }
                    } // of randlov 1

                    // An id set by the DEFAULT lookup wins. Otherwise this node's lookup value is
                    // used. RANDLOV1 clears the id for every node.
                    if ((lov1Val != null) && (lov1Val[i] != null) && (lov1Val[i].length() > 0)
                            && (valRandlovID.length() < 1))
                      valRandlovID = lov1Val[i];

                    if (function.compareToIgnoreCase("HASHLOV") == 0 && tempparm3.length() < 1)
                      parm3 = token;
                    // The hash key comes from the value found at the map's relative xpath from
                    // this node, not from the node's own text.
                    if (tempfunction.compareToIgnoreCase("HASHLOV") == 0 && tempparm3.length() > 0)
                      tempparm3 = getRelativeXpathValue(tempxpath, relxpath, token, document);

                    // Only the text between two occurrence positions is masked. If getOcurrance
                    // gave 2 and 6, "ABCDEFGH" would yield substring(3,6), which is "DEF". An end
                    // below 1 means the end of the text, and a start after the end ends the run.
                    if (fromOccurance.length() > 0 || toOccurance.length() > 0) {
                      occurOrig = token;
                      int start = getOcurrance(token, fromOccurance);
                      int end = getOcurrance(token, toOccurance);
                      if (end < 1)
                        end = token.length();
                      // check that start<end
                      if (start > end) {
                        Datamasker
                                .processErrors("mask to occurrence from number cannot be greater than to number");
                        Datamasker
                                .processOutputs("mask to occurrence from number cannot be greater than to number");
                        Datamasker.processOutputs("From Occurence:" + fromOccurance);
                        Datamasker.processOutputs("To Occurence:" + toOccurance);
                        Datamasker.FDMExit(1);
                      }

                      token = token.substring(start + 1, end);
                    }

                    // mask the node value
                    Object masked = Datamasker.resolveFunction(tempfunction, tempparm1, tempparm2,
                            tempparm3, tempparm4, keepnulls, dateformat, templist, token, colsize,
                            coltype, dbms, replacelist, precision, table, column, "", row,
                            xrefident, "", null, seedListIndex, multipart, valRandlovID, "", false,
                            tempmap.substrstart, tempmap.substrlength, null, null, results, null,
                            null);

                    if (Datamasker.diags > 1 && tempfunction.compareToIgnoreCase("hashlov") == 0) {
                      Datamasker.processOutputs("masking XML value:" + token);
                      Datamasker.processOutputs("masked value:" + masked);
                      Datamasker.processOutputs("Hashlov category:" + tempparm1);
                      Datamasker.processOutputs("Category Size:" + templist.size());
                      if (templist.size() > 10) {
                        Datamasker.processOutputs("Category first value:"
                                + templist.get(new Integer(1)));
                        Datamasker.processOutputs("Category 10th value:"
                                + templist.get(new Integer(10)));
                      }
                    }
                    // With several nodes, any sequence named sequenceName(table + tempxpath, parm1,
                    // parm4) is advanced after each node. It wraps past seedsize back to 1.
                    if (tempfunction.compareToIgnoreCase("SEQLOV") == 0) {
                      // with more than one node for SEQLOV increment the index
                      if (nodes.getLength() > 1) {
                        for (int v = 0; v < Datamasker.columnsequences.size(); v++) {
                          intColumnSequence temp = (intColumnSequence) Datamasker.columnsequences
                                  .elementAt(v);
                          if (temp.colname.compareToIgnoreCase(Datamasker.sequenceName(table + tempxpath,
                                  tempparm1, tempparm4)) == 0) {
                            temp.seqnumber++;
                            if (temp.seqnumber > temp.seedsize)
                              temp.seqnumber = 1;
                            Datamasker.columnsequences.setElementAt(temp, v);
                          }
                        }
                      }
                    }

                    // An empty token counts as null. A token wider than rx_old_length skips the
                    // cross reference, and the masked value is kept. A null mask is sent as
                    // "<NULL>", and a "<NULL>" reply becomes null again.
                    if (xrefident.length() > 0) {
                      boolean callxref = true;
                      if (token.length() < 1)
                        token = null;
                      if (token != null && token.length() > Datamasker.rx_old_length) {
                        Datamasker.processOutputs("Cross reference ignored at row "
                                + ROW.toString() + " for column " + column);
                        Datamasker
                                .processOutputs("Unmasked data too wide for cross reference column");
                        callxref = false;
                      }
                      if (callxref) {
                        if (masked != null) {
                          masked = Datamasker.getXref(token, masked.toString(), xrefident, table,
                                  keepnulls, dbms, ignore, tempparm1, "", "", false, "");
                        } // of cross ref col value not returned from lov
                        else {
                          masked = Datamasker.getXref(token, "<NULL>", xrefident, table, keepnulls,
                                  dbms, ignore, tempparm1, "", "", false, "");
                          if (masked != null && masked.toString().compareToIgnoreCase("<NULL>") == 0)
                            masked = null;
                        }
                      } // of not ignore the value because too wide

                    } // of need to do cross ref processing
                    // write the masked value back to the node
                    if (masked != null) {
                      if (substrstart > 0) {
                        masked = isrtSubstrFromMaskValue(substrstart, substrlength,
                                substrtoken, masked);
                        token = substrtoken;
                      }
                      node.setTextContent(masked.toString());
                    } else {
                      if (substrstart > 0) {
                        masked = isrtSubstrFromMaskValue(substrstart, substrlength, substrtoken, "");
                        token = substrtoken;
                      }
                      if (masked == null) {
                        node.setTextContent("");
                      } else
                        node.setTextContent(masked.toString());

                    }
                    if (doAudit) {
                      String oldvalue = "";
                      String newvalue = "";
                      String functionused = tempfunction;
                      if (token != null)
                        oldvalue = token;
                      if (masked != null)
                        newvalue = masked.toString();
                      String uniquecolnames = "";
                      String uniquevals = "";
                      // keyvals holds the key column names in parentheses followed by their values
                      int x = keyvals.indexOf(")");
                      if (x > 0) {
                        uniquecolnames = keyvals.substring(1, x);
                        uniquevals = keyvals.substring(x + 1);
                      }
                      if (function.compareToIgnoreCase("hashlov") == 0)
                        functionused = functionused + "(" + tempparm1 + ")";
                      // Each row is written as table, key names, key values, column plus xpath,
                      // function, old value and new value. Every field except the table is in
                      // double quotes, and the line ends with CRLF. For HASHLOV the function field
                      // includes the category.
                      Datamasker.filef.appendFile(Datamasker.auditfile, table + "," + '"' + uniquecolnames
                              + '"' + "," + '"' + uniquevals + '"' + "," + '"' + column + tempxpath
                              + '"' + "," + '"' + functionused + '"' + "," + '"' + oldvalue + '"'
                              + "," + '"' + newvalue + '"' + "\r\n");
                    }
                  } // end of looping thru nodes

                  try {
                    Transformer xformer = TransformerFactory.newInstance()
                            .newTransformer();

                    // A declared UTF-16 input is written back as UTF-16, and any other declared
                    // encoding as UTF-8. Input with no declaration gets none on output.
                    if (hasEncodingHeader) {
                      if (encoding.compareToIgnoreCase("UTF-16") == 0) {
                        xformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "UTF-16");

                      } else {
                        xformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "UTF-8");
                      }
                    }

                    else {
                      xformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION,
                              "yes");
                    }
                    if (hasstandalone)
                      xformer.setOutputProperty(javax.xml.transform.OutputKeys.STANDALONE, "yes");
                    try {
                      xformer.transform(sc, sr);
                    } catch (TransformerException ex1) {
                      // Unlike parse failures, a failure to serialize the edited document ends the
                      // run.
                      Datamasker.processOutputs("Error processing xml for table " + table
                              + " and column " + column);
                      Datamasker.processOutputs("#01 " + ex1.getMessage());
                      Datamasker.processOutputs("key=" + keyvals);
                      Datamasker.FDMExit(1);
                    }
                  } catch (TransformerFactoryConfigurationError ex) {

                    Datamasker.processOutputs("Error processing xml for table " + table
                            + " and column " + column);
                    Datamasker.processOutputs("#02 " + ex.getMessage());
                    Datamasker.processOutputs("key=" + keyvals);
                    Datamasker.FDMExit(1);

                  } catch (TransformerConfigurationException ex) {
                    Datamasker.processOutputs("Error processing xml for table " + table
                            + " and column " + column);
                    Datamasker.processOutputs("#03 " + ex.getMessage());
                    Datamasker.processOutputs("key=" + keyvals);
                    Datamasker.FDMExit(1);

                  }
                } // end of else nodelistsize > 0

              } // end of else for nodes = null
            } catch (ParserConfigurationException e) {
              // keep going if the processing of xml fails
              if (Datamasker.diags > 1) {
                Datamasker.processOutputs("Error processing xml for table " + table
                        + " and column " + column);
                Datamasker.processOutputs("#04 " + e.getMessage());
                Datamasker.processOutputs("key=" + keyvals);
              }
              // A parse or xpath failure returns the value held in Origvalue at once. Masking done
              // by earlier maps in this call is dropped and the remaining maps are skipped.
              // Messages are printed only when diags > 1.
              return Origvalue;
            } catch (SAXException e) {
              if (Datamasker.diags > 1) {
                Datamasker.processOutputs("Error processing xml for table " + table
                        + " and column " + column);
                Datamasker.processOutputs(e.getMessage());
                Datamasker.processOutputs("Ignoring xml data for row " + ROW.toString()
                        + " using function " + function);
                Datamasker.processOutputs("XML:" + xmldata);
              }
              return Origvalue;
            } catch (IOException e) {
              if (Datamasker.diags > 1) {
                Datamasker.processOutputs("Error processing xml for table " + table
                        + " and column " + column);
                Datamasker.processOutputs("#05 " + e.getMessage());
                Datamasker.processOutputs("key=" + keyvals);
              }
              return Origvalue;
            } catch (XPathExpressionException e) {
              if (Datamasker.diags > 1) {
                Datamasker.processOutputs("Error processing xpath for table " + table
                        + " and column " + column);
                Datamasker.processOutputs(e.getMessage());
                Datamasker.processOutputs(e.getCause().toString());
                Datamasker.processOutputs("xpath=" + tempxpath);
                Datamasker.processOutputs("key=" + keyvals);
              }
              return Origvalue;
            }

            // This text becomes the input of the next matching map.
            maskedxml = sr.getWriter().toString();
            if (Datamasker.diags > 2) {
              if (firstxmlreportwrite) {
                filef.deleteFile(Datamasker.xfilename);
                firstxmlreportwrite = false;
              }
              processxmlReport("Processed row " + ROW.toString() + " using xpath " + xpath
                      + " for table " + table + " and column " + column);
            }

          }
        }// of checking if this column matches the column map
      } // end of if the column has an xpath

    } // of loop thru columns to be processed

    // Oracle CLOB input returns a new session-duration temporary CLOB holding the text. isclob can
    // be set by any map. Every other case returns the text, or the untouched object if no map
    // matched.
    if (dbms.compareToIgnoreCase("oracle") == 0 && isclob) {
      CLOB tempclob = null;
      try {
        tempclob = CLOB.createTemporary(Datamasker.db.connection, false, CLOB.DURATION_SESSION);
      } catch (SQLException e1) {
      }
      try {
        tempclob.setString(1L, maskedxml.toString());
      } catch (SQLException ex2) {
        Datamasker.processOutputs(ex2.getMessage());
        Datamasker.FDMExit(1);

      }

      return tempclob;
    } else
      return maskedxml;

  }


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

	
	

	/**
	 * Loads a seed list from a flat file (name contains a dot) or from the seed table for a
	 * category, and returns a map from key to value. An empty list, a missing file or connection,
	 * or a bad parm2 ends the run through FDMExit.
	 */
	static HashMap loadSeedData (String seedfile,String parm2,boolean forHashlov1) {
		if (Datamasker.diags > 1) {
			methodNameDiags("p1=" + seedfile + " p2=" + parm2, false);
		}
		if (parm2 == null) {parm2 = "";}

		// File seeds (names containing a dot) are looked up by name alone, and categories by name
		// plus parm2, so each column of one category is cached separately. New lists are stored
		// under the trimmed name plus parm2.
		if (seedfile.indexOf(".") > 0) {
			if (seedFiles.containsKey(seedfile)) {
				return seedFiles.get(seedfile);
			}
		} else {
			if (seedFiles.containsKey(seedfile + parm2)) {
				return seedFiles.get(seedfile + parm2);
			}
		}
		if (Datamasker.diags >2) {
			memUsage();
		}
		if (seedfile.indexOf(".") > 0) {
			Datamasker.processOutputs("loading seed data file " + seedfile  + " at " +  Datamasker.getdispTime());
		} else {
			if (parm2.length() > 0) {
				Datamasker.processOutputs("loading seed data category " + seedfile + " and column " + parm2 + " at " + Datamasker.getdispTime());
			} else {
				Datamasker.processOutputs("loading seed data category " + seedfile  + " at " +  Datamasker.getdispTime());
			}
		}

		seedfile = seedfile.trim();
		int pos = 0;

		String sql = "";
		HashMap<Integer, String> seedvalues = new HashMap<Integer, String>();

		String test = "";
		String filepath = seedfile;
		pos = seedfile.indexOf(".");
		// **********************************************
		// Flat File Seed data
		// **********************************************
		if (pos > -1) {
			// A directory in the name together with the seeddatadir option ends the run. A bare
			// name with no option is read from seedtables under the local directory; a name with a
			// slash is used as given.
			if (Datamasker.seedfiledir.length() > 0) {
				if (filepath.indexOf("/") > 0) {
					Datamasker.processOutputs("Seed data directory specified in file name as well as seeddatadir option");
					Datamasker.processErrors("Seed data directory specified in file name as well as seeddatadir option");
					Datamasker.FDMExit(1);
				}
				String dir = Datamasker.seedfiledir;
				filepath = dir + "/" + seedfile;
			} else {
				if (filepath.indexOf("/") < 0) {
					filepath = getlocaldirectory() + "seedtables/" + seedfile ;
				}
			}
			fileFunctions filef = genfunctions.filef;
			if (filef.fileExists(filepath) == false) {
				Datamasker.processErrors("Seed data file '" + filepath + "' not found");
				Datamasker.FDMExit(1);
			}
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filepath);
			} catch (FileNotFoundException ex) {
				Datamasker.processOutputs(ex.getMessage());
				Datamasker.processOutputs("File Path: " + filepath);
				Datamasker.processErrors(ex.getMessage());
				Datamasker.processErrors("File Path: " + filepath);
				Datamasker.FDMExit(1);
			}
			InputStreamReader isr = null;
			try {
				isr = new InputStreamReader(fis, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new BufferedReader(isr);
			BufferedReader reader = null;
			reader = new BufferedReader(isr);
			// Keys are line numbers from 1, so the first line is key 1. Blank lines are kept as
			// empty values.
			int counter = 1;
			if (reader != null) {
				while (test != null) {
					try {
						test = reader.readLine();
					} catch (IOException ex) {
						Datamasker.processOutputs("line not read from seed data file");
						return null;
					}
					if (test == null) {
						;
					} else {
						try {
							seedvalues.put(counter, test);
						} catch (OutOfMemoryError oom) {
							System.gc();
							Datamasker.processOutputs(oom.getMessage());
							Datamasker.processOutputs("out of available memory when loading seed list: " + filepath);
							Datamasker.FDMExit(1);
						}
						counter++;
					}
				}
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			if (seedvalues.isEmpty()) {
				Datamasker.processOutputs("Seed data file " + seedfile + " has no entries");
				Datamasker.processErrors("Seed data file " + seedfile + " has no entries");
				Datamasker.FDMExit(1);
			}
		}
			// **********************************************
			// Database table Seed data
			// **********************************************
		else {
			if (Datamasker.seeddb == null) {
				Datamasker.processOutputs("Seed data category " + seedfile + " requires a valid seed data connection");
				Datamasker.processOutputs("Please ensure a valid seedataconnect parameter in your options file");
				Datamasker.processErrors("Seed data category " + seedfile + " requires a valid seed data connection");
				Datamasker.FDMExit(1);
			}
			if (Datamasker.seeddb.connection == null) {
				Datamasker.processOutputs("Seed data category " + seedfile + " requires a valid seed data connection");
				Datamasker.processOutputs("Please ensure a valid seedataconnect parameter in your options file");
				Datamasker.processErrors("Seed data category " + seedfile + " requires a valid seed data connection");
				Datamasker.FDMExit(1);
			}
			sql = "select ";
			String colname = "";
			Integer colno = null;
			// parm2 is a position in seedColumns from 0 to size-1; with four seed columns, 3 is
			// the highest allowed. Without parm2 the first value column, element 1, is read.
			if (parm2.length() > 0) {
				try {
					colno = new Integer(parm2);
				} catch (NumberFormatException nf) {
					Datamasker.processOutputs("parm 2 must be a numeric value for shuffle function");
					Datamasker.FDMExit(1);
				}
				if (colno > Datamasker.seedColumns.size() - 1) {
					Datamasker.processOutputs("parm 2 value greater than number of seed columns");
					Datamasker.processErrors("parm 2 value greater than number of seed columns");
					Datamasker.FDMExit(1);
				}
				colname = Datamasker.seedColumns.elementAt(colno).toString();
			} else {
				colname = Datamasker.seedColumns.elementAt(1).toString();
			}
			String colList = "";
			for (int i=1; i < Datamasker.seedColumns.size();i++) {
				colList = colList + Datamasker.seedColumns.elementAt(i).toString() + ",";
			}
			if (colList.length() > 0) {
				colList = colList.substring(0,colList.length()-1);
			}
			if (Datamasker.seeddefaultschema.length() > 0) {
				// Element 0 of seedColumns is the category column and is bound to the seed name.
				// The remaining columns are all selected, so the index column comes back in the
				// same row.
				sql = sql + colList + " from " + Datamasker.seeddefaultschema + "." + Datamasker.SeedTable + " where " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
			} else {
				sql = sql + colList + " from " + Datamasker.SeedTable + " where " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
			}
			// Without an index column, keys follow row order, so this order by decides which value
			// gets which key. If orderseedlists is off, that order is whatever the database
			// returns.
			if (Datamasker.indexcolexists) {
				if (Datamasker.SeedTableIndexColumn.length() > 0) {
					sql = sql + " order by " + Datamasker.SeedTableIndexColumn;
				} else {
					sql = sql + " order by rd_index";
				}
			} else if (Datamasker.lovindexcolexists) {
				if (Datamasker.orderseedlists) {
					if (Datamasker.hashLOV1IndexColumn.length() > 0) {
						sql = sql + " order by " + Datamasker.hashLOV1IndexColumn;
					} else {
						sql = sql + " order by rl_rn1";
					}
				}
			} else {
			// if there is no index order by first value column
				if (Datamasker.orderseedlists) {
					sql = sql + " order by " + Datamasker.seedColumns.elementAt(1).toString();
				}
			}
			int index = 1;
			int rd_index = 0;
			// JDBC columns are 1-based and the select list starts at seedColumns element 1, so
			// seedColumns position i is result column i. For seedColumns [rd_ref_id, val,
			// rd_index], val is column 1 and rd_index is column 2.
			for (int i=1; i < Datamasker.seedColumns.size();i++) {
				String tempcol = Datamasker.seedColumns.elementAt(i).toString();
				if (tempcol.compareToIgnoreCase(colname)==0) {
					index = i;
				}
				if (forHashlov1) {
					if (Datamasker.lovindexcolexists) {
						if (tempcol.compareToIgnoreCase("rl_rn1")==0) {
							rd_index = i;
						} else if (tempcol.compareToIgnoreCase(Datamasker.hashLOV1IndexColumn)==0 && Datamasker.hashLOV1IndexColumn.length()>0) {
							rd_index = i;
						}
					} else {
						if (tempcol.compareToIgnoreCase("rd_index")==0) {
							rd_index = i;
						} else if (tempcol.compareToIgnoreCase(Datamasker.SeedTableIndexColumn)==0 && Datamasker.SeedTableIndexColumn.length()>0) {
							rd_index = i;
						}
					}
				} else {
					if (tempcol.compareToIgnoreCase("rd_index")==0) {
						rd_index = i;
					} else if (tempcol.compareToIgnoreCase(Datamasker.SeedTableIndexColumn)==0 && Datamasker.SeedTableIndexColumn.length()>0) {
						rd_index = i;
					}
				}
			}

			// getInt reads a SQL NULL as 0, so null index values would all land on key 0. Any null
			// in the index column for this category therefore stops the run before loading. An SQL
			// error here leaves the count at 0 and loading goes on.
			if (forHashlov1) {
				if (Datamasker.lovindexcolexists) {
					int indexnullcount = 0;
					String testsql = "";
					String idxCol = Datamasker.hashLOV1IndexColumn;
					if (idxCol.length() < 1) {
						idxCol = "rl_rn1";
					}
					if (Datamasker.seeddefaultschema.length() > 0) {
						testsql = "select count(*) from " + Datamasker.seeddefaultschema + "." + Datamasker.SeedTable + " where " + idxCol + " is null and " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
					} else {
						testsql = "select count(*) from " + Datamasker.SeedTable + " where " + idxCol + " is null and " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
					}
					try {
						PreparedStatement stmt = Datamasker.seeddb.connection
								.prepareStatement(testsql);
						stmt.setString(1, seedfile);
						// Teradata connections keep the driver's default fetch size.
						if (Datamasker.fetchsize > 0 && Datamasker.seeddb.DBMS.compareToIgnoreCase("teradata") != 0) {
							stmt.setFetchSize(Datamasker.fetchsize);
						}
						ResultSet results = stmt.executeQuery();
						if (results.next()) {
							indexnullcount = results.getInt(1);
						}
						stmt.close();
						results.close();
					} catch (java.sql.SQLException e) {
						;
					}
					if (indexnullcount > 0) {
						Datamasker.processOutputs("Null values found for HASHLOV1 column " + idxCol + " in seed table for category " + seedfile);
						Datamasker.FDMExit(1);
					}
				} else if (Datamasker.indexcolexists) {
					int indexnullcount = 0;
					String testsql = "";
					String idxCol = Datamasker.SeedTableIndexColumn;
					if (idxCol.length() < 1) {
						idxCol = "rd_index";
					}
					if (Datamasker.seeddefaultschema.length() > 0) {
						testsql = "select count(*) from " + Datamasker.seeddefaultschema + "." + Datamasker.SeedTable + " where " + idxCol + " is null and " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
					} else {
						testsql = "select count(*) from " + Datamasker.SeedTable + " where " + idxCol + " is null and " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
					}
					try {
						PreparedStatement stmt = Datamasker.seeddb.connection
								.prepareStatement(testsql);
						stmt.setString(1, seedfile);
						ResultSet results = stmt.executeQuery();
						if (results.next()) {
							indexnullcount = results.getInt(1);
						}
						stmt.close();
						results.close();
					} catch (java.sql.SQLException e) {
						;
					}
					if (indexnullcount > 0) {
						Datamasker.processOutputs("Null values found for column " + idxCol + " in seed table for category " + seedfile);
						Datamasker.FDMExit(1);
					}
				}
			} else {
				if (Datamasker.indexcolexists) {
					int indexnullcount = 0;
					String testsql = "";
					String idxCol = Datamasker.SeedTableIndexColumn;
					if (idxCol.length() < 1) {
						idxCol = "rd_index";
					}
					if (Datamasker.seeddefaultschema.length() > 0) {
						testsql = "select count(*) from " + Datamasker.seeddefaultschema + "." + Datamasker.SeedTable + " where " + idxCol + " is null and " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
					} else {
						testsql = "select count(*) from " + Datamasker.SeedTable + " where " + idxCol + " is null and " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
					}
					try {
						PreparedStatement stmt = Datamasker.seeddb.connection
								.prepareStatement(testsql);
						stmt.setString(1, seedfile);
						ResultSet results = stmt.executeQuery();
						if (results.next()) {
							indexnullcount = results.getInt(1);
						}
						stmt.close();
						results.close();
					} catch (java.sql.SQLException e) {
						;
					}
					if (indexnullcount > 0) {
						Datamasker.processOutputs("Null values found for column " + idxCol + " in seed table for category " + seedfile);
						Datamasker.FDMExit(1);
					}
				}
			}
			int counter = 1;
			try {
				PreparedStatement stmt = Datamasker.seeddb.connection.prepareStatement(sql);
				stmt.setString(1, seedfile);
				if (Datamasker.diags > 1) {
					Datamasker.processOutputs("executing seed table sql:"+  sql);
				}
				if (Datamasker.fetchsize > 0 && Datamasker.seeddb.DBMS.compareToIgnoreCase("teradata") != 0) {
					stmt.setFetchSize(Datamasker.fetchsize);
				}
				ResultSet results = stmt.executeQuery();
				boolean reportedinset = false;
				while (results.next()) {
					if (Datamasker.diags > 1) {
						if (reportedinset == false) {
							Datamasker.processOutputs("stepping through seed table cursor...");
							reportedinset = true;
						}
					}
					test = results.getString(index);
					// When an index column applies, the map key is its value, and a repeated value
					// replaces the earlier row. Otherwise keys run 1, 2, 3 in the order the rows
					// arrive.
					if (forHashlov1) {
						if (Datamasker.lovindexcolexists || Datamasker.indexcolexists) {
							counter = results.getInt(rd_index);
						}
					} else {
						if (Datamasker.indexcolexists) {
							counter = results.getInt(rd_index);
						}
					}
					try {
						seedvalues.put(counter, test);
					} catch (OutOfMemoryError oom) {
						Datamasker.processOutputs(oom.getMessage());
						Datamasker.processOutputs("out of available memory when loading seed list: " + seedfile);
						Datamasker.FDMExit(1);
					}
					// With only the HASHLOV1 index column present, counter is still incremented,
					// but the next row overwrites it from rd_index.
					if (Datamasker.indexcolexists) {
						;
					} else {
						counter++;
					}
				}
				stmt.close();
				results.close();
				if (Datamasker.diags > 1) {
					Datamasker.processOutputs("seed list loaded - resultset closed");
				}
			} catch (java.sql.SQLException e) {
				Datamasker.processErrors("Seed SQL:" + sql);
				Datamasker.processErrors(e.getMessage());
				Datamasker.processOutputs("Seed SQL:" + sql);
				Datamasker.processOutputs(e.getMessage());
			}
			if (Datamasker.diags > 3) {
				Datamasker.processOutputs("Seed Values for:" + seedfile);
				for (int i=0; i < seedvalues.size();i++) {
					Datamasker.processOutputs(Integer.toString(i)+":"+seedvalues.get(i));
				}
			}
		}
		if (seedvalues.isEmpty()) {
			// warn when the first seed column is not the usual rd_ref_id
			if (Datamasker.seedColumns.elementAt(0).toString().compareToIgnoreCase("rd_ref_id") != 0) {
				Datamasker.processOutputs("First column for SEEDTABLECOLUMNS in options file is " + Datamasker.seedColumns.elementAt(0).toString());
				Datamasker.processOutputs("Normally this would be rd_ref_id, please check this setting if you are getting no data retrieved errors");
			}
			Datamasker.processOutputs("Seed data category " + seedfile + " has no entries");
			Datamasker.processErrors("Seed data category " + seedfile + " has no entries");
			Datamasker.FDMExit(1);
		}
		Datamasker.processOutputs("Finished loading seed data " + seedfile  + " at " +  Datamasker.getdispTime());
		if (Datamasker.diags > 2) {
			memUsage();
		}

		// add the seed data to the list of seed files
		seedFiles.put(seedfile + parm2, seedvalues);
		if (Datamasker.diags > 2) {
			Datamasker.processOutputs("after adding to seedFiles");
			memUsage();
		}
		return seedvalues;
	}

	/**
	 * Builds an ALTER TRIGGER ... DISABLE script for the table's triggers that are not already
	 * DISABLED, one statement per line, with CRLF endings when iswindows is set. An SQL error is
	 * logged and the text built so far is returned.
	 */
	public static String getOracleDisableTriggers(String table, String owner, boolean iswindows) {

		String name = "";
		String text = "";
		String status = "";

		String sql = "select trigger_name, status from all_triggers where table_name = ? and table_owner = ?";
		try {
			java.sql.PreparedStatement stmt = Datamasker.db.connection.prepareStatement(sql);
			stmt.setString(1, table);
			stmt.setString(2, owner);
        	java.sql.ResultSet results = stmt.executeQuery();
        	while (results.next()) {
        		name = results.getString(1);
        		status = results.getString(2);
        		if (status.compareToIgnoreCase("DISABLED") == 0) {
        			;
        		} else {
	        		if (iswindows) {
	        			text = text + "ALTER TRIGGER " + name + " DISABLE" + ";\r\n";
	        		} else {
	        			text = text + "ALTER TRIGGER " + name + " DISABLE" + ";\n";
	        		}
        		}
        	}
            stmt.close();
            results.close();
		} catch (java.sql.SQLException ex) {
			Datamasker.processOutputs(ex.getMessage());
		}
		return text;
	}

	/**
	 * Triggers already DISABLED are skipped here too, so this script re-enables only the triggers
	 * that are enabled when it is built. It must be generated before the disable script runs, or
	 * every trigger reads as disabled and the result is empty.
	 */
	public static String getOracleEnableTriggers(String table, String owner, boolean iswindows) {

		String name = "";
		String text = "";
		String status = "";

		String sql = "select trigger_name, status from all_triggers where table_name = ? and table_owner = ?";
		try {
			java.sql.PreparedStatement stmt = Datamasker.db.connection.prepareStatement(sql);
			stmt.setString(1, table);
			stmt.setString(2, owner);
        	java.sql.ResultSet results = stmt.executeQuery();
        	while (results.next()) {
        		name = results.getString(1);
        		status = results.getString(2);
        		if (status.compareToIgnoreCase("DISABLED") == 0) {
        			;
        		} else {
	        		if (iswindows) {
	        			text = text + "ALTER TRIGGER " + name + " ENABLE" + ";\r\n";
	        		} else {
	        			text = text + "ALTER TRIGGER " + name + " ENABLE" + ";\n";
	        		}
        		}
        	}
            stmt.close();
            results.close();
		} catch (java.sql.SQLException ex) {
			Datamasker.processOutputs(ex.getMessage());
		}
		return text;
	}

	/**
	 * Returns the source text of the table's enabled triggers, each followed by ";" and CRLF.
	 * Errors go to standard output and an empty or partial string is returned.
	 */
	public static String getSqlserverTriggerCode(String table) {

		String sqlText = "";
		String trigtext = "";

		String SQL =
		"SELECT distinct c.text\r\n" +
		" FROM " +
		"sysobjects S1, " +
		"sysobjects S2, " +
		"sys.triggers t, " +
		"syscomments c \r\n" +
		" WHERE  S1.xtype= 'TR'\r\n" +
		" and s1.parent_obj = s2.id\r\n" +
		" and S2.[name] = ?" +
		" and t.is_disabled = 0\r\n" +
		" and c.id = t.object_id\r\n" +
		" and t.parent_id = S2.[id]\r\n";

		try {
		    java.sql.PreparedStatement stmt = Datamasker.db.connection.prepareStatement(SQL);
		    stmt.setString(1, table);
		    java.sql.ResultSet results = stmt.executeQuery();
		    while (results.next()) {
		    	trigtext = results.getString(1);
		    	sqlText = sqlText + trigtext + ";\r\n";
		    }
		    stmt.close();
		    results.close();
		} catch (java.sql.SQLException ex) {
		    System.out.println(ex.getMessage());
		}
		return sqlText;
	}

	/**
	 * Names of the table's enabled triggers. The result is empty when none match or the query
	 * fails.
	 */
	public static Vector getSqlServerTriggers(String table) {

		String trigname = "";
		Vector trigs = new Vector();


		String SQL =
		"SELECT distinct t.NAME\r\n" +
		" FROM " +
		"sysobjects S1, " +
		"sysobjects S2, " +
		"sys.triggers t \r\n" +
		" WHERE " +
		"S1.xtype='TR' \r\n" +
		" and s1.parent_obj = s2.id\r\n" +
		" and S2.[name] =?\r\n" +
		" and t.is_disabled = 0\r\n" +
		" and t.parent_id = S2.[id]\r\n";

		try {
		    java.sql.PreparedStatement stmt = Datamasker.db.connection.prepareStatement(SQL);
		    stmt.setString(1, table);
		    java.sql.ResultSet results = stmt.executeQuery();
		    while (results.next()) {
		    	trigname = results.getString(1);
		    	trigs.addElement(trigname);
		    }
		    stmt.close();
		    results.close();
		} catch (java.sql.SQLException ex) {
		    System.out.println(ex.getMessage());
		}
		return trigs;
	}
	
	/**
	 * Only triggers with is_disabled = 0 are listed, so the ENABLE script has to be built while
	 * the triggers are still enabled. Each line names one trigger on [schema].[table] and ends in
	 * CRLF. An SQL error goes to standard output and the text built so far is returned.
	 */
	public static String getSqlServerEnableDisableTriggers(String table, String schema, boolean disable) {
		final String SQL = "SELECT distinct t.NAME" +
				 " FROM " + 
				"sysobjects S1, " + 
				 "sysobjects S2, " + 
				 "sys.triggers t" + 
				 " WHERE " + 
				 "S1.xtype='TR' " + 
					" and s1.parent_obj = s2.id" + 
					" and S2.[name] =?" + 
					" and t.is_disabled = 0 " +
					" and t.parent_id = S2.[id]" + 
					" and OBJECT_SCHEMA_NAME(s2.id) = ?";
		StringBuffer ret = new StringBuffer();
		java.sql.PreparedStatement stmt;
		java.sql.ResultSet results;
		try {
		    stmt = Datamasker.db.connection.prepareStatement(SQL);
		    stmt.setString(1, table);
		    stmt.setString(2, schema);
		    results = stmt.executeQuery();
		    while (results.next()) {
		    	ret.append(String.format("ALTER TABLE [%s].[%s] %s TRIGGER %s\r\n", schema, table, (disable?"DISABLE":"ENABLE"), results.getString(1)));
		    }
		    stmt.close();
		    results.close();
		} catch (java.sql.SQLException ex) {
		    System.out.println(ex.getMessage());
		}
		return ret.toString();
	}

	/**
	 * Maps each lowercased, quote-stripped heading to its 0-based column position. Blank headings
	 * are never stored, so positions after them keep their original numbers, and several blank
	 * headings never count as duplicates. A repeated heading ends the run.
	 */
	public static HashMap<String,Integer> labelCSVCols(Vector headerRow) {
		HashMap<String,Integer> csvColLabels = new HashMap<String,Integer>();
		for (int j=0;j<headerRow.size();j++) {
			if (csvColLabels.containsKey(headerRow.elementAt(j).toString().toLowerCase())) {
				System.out.println("mapping file contains duplicate column heading - " + headerRow.elementAt(j).toString().toLowerCase());
				Datamasker.processErrors("mapping file contains duplicate column heading - " + headerRow.elementAt(j).toString().toLowerCase());
				Datamasker.FDMExit(1);
			}
			if (headerRow.elementAt(j).toString().trim().compareTo("") == 0) {
				continue;
			}
			String header = headerRow.elementAt(j).toString().toLowerCase();
			header = header.replaceAll("\"", "");
			csvColLabels.put(header,j);
		}
		return csvColLabels;
	}

    
    public static boolean columnContainsTime(String dbms, String coltype)
    {
        if (coltype.compareToIgnoreCase("timestamp")==0)
        {
            if (dbms.compareToIgnoreCase("sql server")==0)
            {
                // timestamp holds no time for SQL Server
                return false;
            }
            else
                return true;
        }
        else if (coltype.compareToIgnoreCase("date")==0)
        {
            if (dbms.compareToIgnoreCase("teradata")==0 || dbms.compareToIgnoreCase("ingres")==0)
                // date holds no time for teradata & ingres
                    return false;
            else
                // date holds time for all other dbmses
                return true;
        }
        else if (coltype.compareToIgnoreCase("datetime")==0 || coltype.compareToIgnoreCase("smalldatetime")==0)
        {
          return true;
        } 
        else
        {
          // Catches compound types that contain "timestamp". The exact "timestamp" type was
          // already handled above, so the SQL Server exception applies only to that exact name.
          if (coltype.toLowerCase().indexOf("timestamp")>-1)
          {
            return true;
          }
                
          if (coltype.compareToIgnoreCase("time")==0)
            return true;
          else
            return false;
        }
    }   
    public static void methodNameDiags(String diagText, boolean reportMemory)
    {
       // Element [1] of the stack trace is the caller of this method, so the caller's name goes
       // into the message.
       Datamasker.processOutputs(new Exception().getStackTrace()[1].getMethodName() + " " + diagText);
       if (reportMemory)
       {
           printMemory();
       }
    }   
    public static void methodNameDiags(String diagText)
    {
       Datamasker.processOutputs(diagText + " - Starting method:" +new Exception().getStackTrace()[1].getMethodName());
    }
    public static void printMemory()
    {
        NumberFormat format = NumberFormat.getInstance();

        Runtime runtime = Runtime.getRuntime();
        long freeMemory = runtime.freeMemory();

        Datamasker.processOutputs("freememory=" + format.format(freeMemory / 1024)+ "k");
    }
    public static void checkMemory()
    {
        Runtime runtime = Runtime.getRuntime();
        long freeMemory = runtime.freeMemory();
        // A negative minfreememory marks "not yet sampled". After that it only ever moves down,
        // keeping the lowest free memory seen.
        if (Datamasker.minfreememory < 0)
        {
            Datamasker.minfreememory = freeMemory;
        }
        else
        {
            if (freeMemory < Datamasker.minfreememory)
            {
                Datamasker.minfreememory = freeMemory;                
            }
        }
    }
    /**
     * startPos is 1-based. A null mask returns null and an empty mask returns "". A startPos or
     * length below 1 returns the value unchanged, with null becoming "".
     */
    public static String isrtSubstrFromMaskValue(int startPos, int substrLength, Object columnValue, Object maskValue)
    {
        String result = null;
        String columnString = "";
        String maskString = "";
        
        if (maskValue==null)
            return null;
        else
            maskString = maskValue.toString();
        
        result = "";
        if (maskString.length()<1)
            return result;
        
        if (columnValue!=null)
            columnString = columnValue.toString();
        else
            columnString = "";
        
        if (startPos<1 || substrLength<1)
        {
            result = columnString;
            return result;
        }
        // A mask shorter than the window is padded with trailing spaces, so "X" with length 2
        // becomes "X ".
        while (maskString.length()<substrLength)
            maskString = maskString + " ";
        int tempStartPos = startPos -1;
        // Pads the value to at least startPos-1+length-1 characters so that substring(0,
        // tempStartPos) below cannot run past the end. For value "AB", startPos 3, length 2, the
        // value becomes "AB " and the result is "ABXY".
        while (columnString.length()<(tempStartPos+substrLength-1))
        {
            columnString = columnString + " ";
        }
        int maskStrLength = Math.min(columnString.length(), tempStartPos+substrLength);
        // Worked example: value "ABCDEFG", startPos 3, length 2, mask "XY" gives "AB" + "XY" +
        // "EFG" = "ABXYEFG". If the value is too short, the result can be longer than the original
        // value.
        result = columnString.substring(0,tempStartPos)+maskString.substring(0,substrLength);
        while (result.length()<maskStrLength)
            result = result+" ";
        if (maskStrLength<=columnString.length())
        {
            result = result + columnString.substring(maskStrLength);
        }
        return result;
        
    }
    public static void countMultiFunctions(Vector maps)
    {
        for (int i = 0; i < maps.size(); i++)
        {
            String firstColumn = "";
            int functioncount = 1;
            boolean firstUsesSubstr = false;
            columnMap firstMap;
            firstMap = (columnMap) maps.get(i);
            firstColumn = firstMap.column;
            if (firstMap.substrstart>0)
            {
                firstUsesSubstr = true;
            }
            if (firstUsesSubstr)
            {
                // Only adjacent entries count: the first entry that uses no substring or names
                // another column (compared ignoring case) ends the group.
                for (int j=i+1;j<maps.size();j++)
                {
                    String otherColumn = "";
                    columnMap otherMap = (columnMap) maps.get(j);
                    otherColumn = otherMap.column;
                    boolean otherUsesSubstr = false;
                    if (otherMap.substrstart>0)
                    {
                        otherUsesSubstr = true;
                    }
                    if (otherUsesSubstr && firstColumn.compareToIgnoreCase(otherColumn)==0)
                        functioncount = functioncount + 1;
                    else
                        break;   
                }
                // Members of a group are numbered 1..n in list order, and each gets n as its
                // multifunctions count. A lone entry is left untouched.
                if (functioncount>1)
                {
                    int seq = 1;
                    columnMap otherMap;
                    firstMap.functionno = seq++;
                    firstMap.multifunctions = functioncount;
                    for (int j=i+1;j<i+functioncount;j++)
                    {
                        otherMap = (columnMap) maps.get(j);
                        otherMap.functionno = seq++;
                        otherMap.multifunctions = functioncount;
                        // Every entry in a group must have the same keepnulls setting as the first
                        // entry, or the run exits with code 1.
                        if (otherMap.keepnulls.compareToIgnoreCase(firstMap.keepnulls)!=0)
                        {
                            Datamasker.processOutputs(Datamasker.formatMessage("m0407-MultiFuncKeepnulls", firstMap.column, firstMap.function));
                            Datamasker.processErrors(Datamasker.formatMessage("m0407-MultiFuncKeepnulls", firstMap.column, firstMap.function));
                            Datamasker.FDMExit(1);
                        }
                    }
                    // Skips past the group so its later members are not treated as new group
                    // starts.
                    i=i+functioncount - 1;
                }
            }
        }
    }
    public static DecimalFormat getDecimalFormat(String num)
    {
        if (num == null)
            return null;
        if (num.length()<1)
            return null;
        int pos;
        String left = "";
        String right = "";
        String leftformat = "";
        String rightformat = "";
        pos = num.indexOf(".");
        if (pos>-1)
        {
            left = num.substring(0,pos);
            right = num.substring(pos+1, num.length());
        }
        else
        {
            left = num;
        }
        // One '#' for each character on either side of the dot, so "123.45" gives "###.##" and
        // trailing zeros are not printed.
        for (int x=0;x<left.length();x++)
            leftformat = leftformat + "#";
        for (int x=0;x<right.length();x++)
            rightformat = rightformat + "#";
        String format = leftformat;
        if (rightformat.length()>0)
            format = format + "." + rightformat;

        DecimalFormat df = new DecimalFormat(format);
        return df;
    }
    public static DecimalFormat getDecimalFormat(String num, int precision)
    {
        if (num == null)
            return null;
        if (num.length()<1)
            return null;
        int pos;
        String left = "";
        String right = "";
        String leftformat = "";
        String rightformat = "";
        pos = num.indexOf(".");
        if (pos>-1)
        {
            left = num.substring(0,pos);
            right = num.substring(pos+1, num.length());
        }
        else
        {
            left = num;
        }
        for (int x=0;x<left.length();x++)
            leftformat = leftformat + "#";
        // Uses '0' on the right, so the decimal places are fixed. The total width is then padded
        // with '#' up to precision, plus one for the dot. Example: "12.34" with precision 6 gives
        // "##.00", padded to "####.00".
        for (int x=0;x<right.length();x++)
            rightformat = rightformat + "0";
        String format = leftformat;
        if (rightformat.length()>0)
        {
            format = format + "." + rightformat;
            while (format.length()<precision+1)
                format = "#" + format;
        }
        else
        {
            while (format.length()<precision)
                format = "#" + format;
        }
        DecimalFormat df = new DecimalFormat(format);
        return df;
    }
    static String getUserDirectory()
    {
              String OS = System.getProperty("os.name");
              String cwd = "";
              // On Windows the directory is AppData plus "/Grid-Tools", which is created first.
              // Without AppData it falls back to user.dir.
              if (OS.toLowerCase().indexOf("windows")>-1)
              {
                  cwd = getEnvValue("AppData");
                  if (cwd==null)
                  {
                      System.out.println("error getting value for AppData");
                      System.out.println("Defaulting to current directory");
                      cwd = System.getProperty("user.dir");
                      System.out.println("current directory is " + cwd);
                  }
                  else
                  {
                        createDirectory(cwd+"/Grid-Tools");
                        cwd = cwd + "/Grid-Tools";
                  }
                  
              }
              else
                  cwd = System.getProperty("user.dir");
              
                if (cwd!=null)
                {
                  if (cwd.length()<1)
                      try{cwd = new File("tempfile").getCanonicalPath();}catch(IOException e){}
                }
                else
                      try{cwd = new File("tempfile").getCanonicalPath();}catch(IOException e){}
              cwd = allForwardSlash(cwd);
              cwd = addLastSlash(cwd);
              return cwd;
          
    }   
   public static void memoryReport() {
       List<MemoryPoolMXBean> pools;
       pools = ManagementFactory.getMemoryPoolMXBeans();
       long totalUsedMemory = 0;
        // Adds up the peak usage of each heap pool. The pools may peak at different times, so the
        // total can be more than was ever in use at once.
        for (MemoryPoolMXBean memoryPoolMXBean : pools) {
            if (memoryPoolMXBean.getType() != MemoryType.HEAP) continue;
            long peakUsed = memoryPoolMXBean.getPeakUsage().getUsed();
            totalUsedMemory += peakUsed;
        }
        Runtime runtime = Runtime.getRuntime();
        long allocated = runtime.maxMemory();
        NumberFormat format = NumberFormat.getInstance();  
       // The percentage is measured against maxMemory, not against the current heap size.
       long percentageUsed = (totalUsedMemory * 100L) / allocated;
       Datamasker.processOutputs("\n" + Datamasker.formatMessage("m0250-MemoryAlloc",
               format.format(allocated / 1024L)));
       Datamasker.processOutputs(Datamasker.formatMessage("m0251-MemoryUsed",
               format.format(totalUsedMemory / 1024L), format.format(percentageUsed)));
   }

    public static String getSubstrFromMaskValueWithTrimSpaces(int startPos, int substrLength, Object originalValue) {
        String result = String.valueOf(originalValue);
        String columnString = "";
        String maskString = "";

        if (originalValue!=null)
            columnString = String.valueOf(originalValue);
        else
            columnString = "";
        // With no start, a missing length or one equal to the full length trims the whole value.
        if (startPos < 1 && (substrLength < 1 || substrLength == columnString.length()))
            return columnString.trim();
        if (startPos < 1 && substrLength < columnString.length() )
            startPos = 1;
        // Clamps the length to the value's length. A startPos below 1 is treated as position 1.
        if (substrLength > columnString.length())
            substrLength = columnString.length();

        int tempStartPos = startPos - 1;
        if (tempStartPos < 1)
            tempStartPos = 0;
        if (columnString.length() > tempStartPos) {
            int maskStrLength = Math.min(columnString.length(), tempStartPos + substrLength);
            // Trims only the window: "AB  CD  EF", startPos 3, length 4 gives "ABCD  EF". A start
            // past the end leaves the result as String.valueOf(originalValue).
            maskString = columnString.substring(tempStartPos, maskStrLength).trim();

            result = columnString.substring(0, tempStartPos) + maskString ;
            if (maskStrLength <= columnString.length()) {
                result = result + columnString.substring(maskStrLength);
            }

        }

        return result;

    }

}
