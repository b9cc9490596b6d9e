package com.torbetix.products.datamasker;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import oracle.sql.CLOB;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers for masking XML held in character columns. The report-file flag is shared by all
 * calls.
 */
public class genfunctions {
  static fileFunctions filef = new fileFunctions();
  static boolean firstxmlreportwrite = true; // causes file to be deleted at start of write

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
                int pos2 = xmldata.indexOf("\"", pos + 10);
                if (pos2 > 0) {
                  encoding = xmldata.substring(pos, pos2 + 1);
                  encoding = randfunctions.replace(encoding, "encoding=", "");
                  encoding = randfunctions.replace(encoding, "\"", "");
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
                    // With several nodes, any sequence named sequenceName(tempxpath, parm1, parm4)
                    // is advanced after each node. It wraps past seedsize back to 1.
                    if (tempfunction.compareToIgnoreCase("SEQLOV") == 0) {
                      // with more than one node for SEQLOV increment the index
                      if (nodes.getLength() > 1) {
                        for (int v = 0; v < Datamasker.columnsequences.size(); v++) {
                          intColumnSequence temp = (intColumnSequence) Datamasker.columnsequences
                                  .elementAt(v);
                          if (temp.colname.compareToIgnoreCase(Datamasker.sequenceName(tempxpath,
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

}
