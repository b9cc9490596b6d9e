package com.torbetix.products.datamasker;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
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
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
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
import org.jdom2.input.SAXBuilder;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;
import org.xml.sax.InputSource;

public class genfunctions {

	static fileFunctions filef = new fileFunctions();
	static boolean firstxmlreportwrite=true;
	static SAXBuilder saxBuilder = new SAXBuilder();
    static XPathFactory xpathFactory = XPathFactory.instance();

	static {
		// External entities and DTDs are resolved to empty content
		saxBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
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

}
