package com.torbetix.products.datamasker;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import javax.xml.transform.TransformerFactoryConfigurationError;
import oracle.sql.CLOB;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.IllegalDataException;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.output.support.AbstractXMLOutputProcessor;
import org.jdom2.output.support.FormatStack;
import org.jdom2.output.support.XMLOutputProcessor;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Shared parser, outputter and XPath factory, reused across all calls.
 */
public class genfunctions {
	static fileFunctions filef = new fileFunctions();
	/**
	 * The XML report file is deleted once, before its first write in the process.
	 */
	static boolean firstxmlreportwrite = true;
    static XMLOutputter xmlOutputter = new XMLOutputter();
    static SAXBuilder saxBuilder = createSaxBuilder();
    static XPathFactory xpathFactory = XPathFactory.instance();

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
										selected = element.getAttributes();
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
										results = stmt.executeQuery();
										if (results.next()) {
											rd_ref_value = results.getString(1);
											rd_ref_value2 = results.getString(2);
											rd_ref_value3 = results.getString(3);
											if (Datamasker.seedColumns.size() > 4)
												rd_ref_value4 = results.getString(4);
											if (Datamasker.seedColumns.size() > 5)
												rd_ref_value5 = results.getString(5);
											if (Datamasker.seedColumns.size() > 6)
												rd_ref_value6 = results.getString(6);
											if (Datamasker.seedColumns.size() > 7)
												rd_ref_value7 = results.getString(7);
											if (Datamasker.seedColumns.size() > 8)
												rd_ref_value8 = results.getString(8);
											if (Datamasker.seedColumns.size() > 9)
												rd_ref_value9 = results.getString(9);
											
											if (Datamasker.indexcolexists)
												rd_index = results.getInt(Datamasker.seedColumns.size()-1);

											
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
											results.close();
											seedListIndex = 0;
											valRandlovID = "DEFAULT";
										}
										else
											seedListIndex = -1;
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
									if (temp.colname.compareToIgnoreCase(Datamasker.sequenceName(tempxpath,tempparm1,tempparm4)) == 0) {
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
}
