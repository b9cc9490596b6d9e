package com.torbetix.products.datamasker;
import com.torbetix.products.datamasker.xml.UniversalNamespaceCache;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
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
import org.jdom2.Document;
import org.jdom2.xpath.XPathFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers that mask values inside xml held in a column, driven by a list of column maps
 * that each pair an xpath with a mask function.
 */
public class genfunctions {

     static fileFunctions filef = new fileFunctions();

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
                              xpathEval.evaluate(tempxpath, document);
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
                                                            if (temp.colname.compareToIgnoreCase(Datamasker.sequenceName(tempxpath, tempparm1, tempparm4))==0) {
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


}
