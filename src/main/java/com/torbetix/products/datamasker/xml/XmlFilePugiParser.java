/*
 * Masks values inside an XML file according to column-mapping rows. The file is parsed with the
 * pugixml binding. Each mapping row's XPath selects nodes, and each node's text is narrowed by
 * substring or occurrence settings. The text is then masked through Datamasker.resolveFunction and
 * written back into the node, with an optional audit line. Shared settings and seed data come from
 * Datamasker statics. The seed-list index is carried from node to node and from row to row. The
 * modified document is saved as xmlFile + ".scramble.xml", and only when database updates are
 * enabled.
 */
package com.torbetix.products.datamasker.xml;

import com.ca.catdm.datamasker.pugixml.xml_document;
import com.ca.catdm.datamasker.pugixml.xml_node;
import com.torbetix.products.datamasker.DBUtils;
import com.torbetix.products.datamasker.Datamasker;
import com.torbetix.products.datamasker.columnMap;
import com.torbetix.products.datamasker.fileFunctions;
import com.torbetix.products.datamasker.genfunctions;
import com.torbetix.products.datamasker.intColumnSequence;
import com.torbetix.products.datamasker.randfunctions;
import com.torbetix.products.datamasker.seed;
import com.torbetix.products.datamasker.seedCategoryValues;
import com.torbetix.products.datamasker.seedValue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.function.BinaryOperator;
import java.util.function.Function;

public class XmlFilePugiParser {

	/**
	 * These fields are read from Datamasker statics when the instance is created. Primitive and
	 * String values are fixed from then on. Reference fields such as columnsequences and
	 * seedCatVals point at the same objects as Datamasker, so changes made here are visible there.
	 */
	private final int diags = Datamasker.diags;
	private final boolean doDBUpdates = Datamasker.doDBUpdates;

	private final fileFunctions filef = new fileFunctions();

	private final String xfilename = Datamasker.xfilename;

	private final boolean blanksAsNulls = Datamasker.blanksAsNulls;

	private final Comparator<seedValue> comparator = Datamasker.comparator;
	private final String auditfile = Datamasker.auditfile;
	private final int rx_old_length = Datamasker.rx_old_length;
	private final boolean MD5HASHLOV = Datamasker.MD5HASHLOV;
	private final String MD5HASHCHARSET = Datamasker.MD5HASHCHARSET;
	private final boolean indexcolexists = Datamasker.indexcolexists;
	private final Vector columnsequences = Datamasker.columnsequences;
	private final DBUtils seeddb = Datamasker.seeddb;
	private final Vector<String> seedColumns = Datamasker.seedColumns;
	private final String SeedTable = Datamasker.SeedTable;
	private final String SeedTableIndexColumn = Datamasker.SeedTableIndexColumn;

	private final ArrayList<seedCategoryValues> seedCatVals = Datamasker.seedCatVals;


	/**
	 * These function references route random ranges, seed-category lookup and sequence lookup
	 * through one field each, so the masking loop calls them the same way.
	 */
	private final BinaryOperator<Integer> GETINTRANGE = randfunctions::getINTRANGE;
	private final Function<String,ArrayList<seedValue>> GETSEEDVALUES = Datamasker::getSeedValues;
	private final Function<String,intColumnSequence> GETSEQUENCE = Datamasker::getSequence;

	/**
	 * Write log file
	 *
	 */
	private void processxmlReport(String message) {

		// The report is skipped when no report file name is configured, whether it is null or
		// empty.
		if (xfilename == null)
			return;
		if (xfilename.length() < 1)
			return;

		filef.writeLogFile(xfilename, message + "\r\n");
	}

	/**
	 * Returns false only when the file fails to parse, the namespace map is rejected or an XPath
	 * selection returns null; otherwise it returns true. The parameters substrstart, substrlength,
	 * xrefident and seedListIndex are overwritten inside the loop. keepnulls can be forced to "N"
	 * and then stays so for later rows.
	 */
	public boolean processXMLfileByPugi(String function, String parm1, String parm3, String parm4, String keepnulls, String xmlFile, int colsize,
			String coltype, String dbms, ArrayList replacelist, int precision, String table, String column,
			boolean xmlnamespaceaware, String xpathnamespacemap, int row, String xrefident, Vector columnMaps,
			int seedListIndex, int substrstart, int substrlength, boolean doAudit) {

		// results stays null and is passed to resolveFunction as is.
		ResultSet results = null;
		// These hold the DEFAULT seed row fetched in the RANDLOV1 fallback. They are declared
		// outside the loops, so a later seed keeps earlier values unless the query returns a new
		// row.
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
		// Holds the previous mapping row's parm1, so the seed index can be reset when the category
		// changes.
		String oldtempparm1 = "";

		// The report file is deleted once, before the first report line written in this call.
		boolean firstxmlreportwrite = true;

		String dateformat = "";
		boolean isSubstrLengthProvided = true;
		
		
		// load xml
		xml_document xmlDoc = new xml_document(xmlnamespaceaware);
		
		// setLogLevel is called on the class, so the diags level applies at class level rather
		// than to this document alone.
		xml_document.setLogLevel(true, diags);
		

		// load file
		Datamasker.printTimeMarker("Starting to parse XML file=" + xmlFile);
		xml_document.xml_parse_result res = xmlDoc.load_file(xmlFile);
		if (res.status != xml_document.xml_parse_status.pugi_status_ok) {
			Datamasker.printTimeMarker("Error parsing XML file, rc=" + res.status);
			return false;
		}
		Datamasker.printTimeMarker("Successfully parsed XML file");

		// The namespace map only matters for namespace-aware parsing. A bad map aborts before any
		// node is masked.
		if (xmlnamespaceaware == true) { // set up XPath namespace lookup map
			if (xmlDoc.setXPathNamespaceMap(xpathnamespacemap) == false) {
				Datamasker.printTimeMarker("Error in XPath namespace map " + xpathnamespacemap);
				return false;
			}
		}
		
		
		// loop through the mapping rows for this column
		for (int p = 0; p < columnMaps.size(); p++) {
			columnMap tempmap = (columnMap) columnMaps.get(p);

			String tempcolumn = tempmap.getColumn();

			String tempfunction = tempmap.getFunction();
			String tempparm1 = tempmap.getParm1();
			String tempparm2 = tempmap.getParm2();
			String tempparm3 = tempmap.getParm3();
			String tempparm4 = tempmap.getParm4();
			String tempxpath = tempmap.getXpath();
			String overidesql = tempmap.getOveridesql();
			String tempkeepnulls = tempmap.getKeepnulls();
			String fromOccurance = tempmap.getFrom_occurance();
			String toOccurance = tempmap.getTo_occurance();
			String occurOrig = "";
			// Substring settings come from the mapping row, so the caller's values are ignored.
			substrstart = tempmap.getSubstrstart();
			substrlength = tempmap.getSubstrlength();
			String substrtoken = "";

			String encoding = "";
			xrefident = tempmap.getCrossrefdent();
			String valRandlovID = "";

			dateformat = tempmap.getDateformat();
			
			HashMap<Integer, String> templist = tempmap.getSeedlist();

			boolean ignore = false;

			// A zero length means "mask to the end of the value"; the real length is worked out
			// per node further down.
			isSubstrLengthProvided = true;
			if (tempmap.getSubstrlength() == 0) {
				isSubstrLengthProvided = false;
			}

			if (tempfunction.compareToIgnoreCase("IGNORE") == 0)
				ignore = true;

			// For the list-of-values functions, parm1 with at least two dots marks a multipart
			// mapping. For example, "a.b.c" gives temp "a.b", which has a dot, so it is multipart;
			// "a.b" gives temp "a", so it is not. A non-empty parm2 also makes it multipart and
			// forces keepnulls to "N".
			boolean multipart = false;
			if (tempfunction.compareToIgnoreCase("RANDLOV") == 0 || tempfunction.compareToIgnoreCase("SEQLOV") == 0
					|| tempfunction.compareToIgnoreCase("SHUFFLE") == 0 || tempfunction.compareToIgnoreCase("HASHLOV") == 0
					|| tempfunction.compareToIgnoreCase("HASHLOV1") == 0) {

				int pos = tempparm1.lastIndexOf(".");
				if (pos > 0) {
					String temp = tempparm1.substring(0, pos);
					pos = temp.indexOf(".");
					if (pos > 0)
						multipart = true;
				}

				if (multipart == false) {
					if (tempparm2.length() > 0) {
						multipart = true;
						keepnulls = "N";
					}
				}

			}

			// When a single-part row uses a different parm1 from the previous row (compared
			// ignoring case), seedListIndex becomes -1 so a fresh index is chosen.
			if (multipart == false && oldtempparm1.length() > 0) {
				if (tempparm1.compareToIgnoreCase(oldtempparm1) != 0) {
					seedListIndex = -1;
				}
			}

			if (tempxpath.length() > 0) {

				// get node for this column
				Datamasker.printTimeMarker("Selecting nodes with XPath " + tempxpath);
				List<xml_node> selNodes = xmlDoc.select_nodes(tempxpath);
				if (selNodes == null) {
					Datamasker.printTimeMarker("Error selecting nodes with XPath");
					return false;
				}
				int nodesSize = selNodes.size();
				Datamasker.printTimeMarker("Number of nodes selected by XPath = " + nodesSize);
				// With no matching nodes, the row is only reported. The continue skips the
				// oldtempparm1 update at the end of the loop.
				if (nodesSize < 1) {

					if (diags > 2) {
						if (firstxmlreportwrite == true) {
							fileFunctions.deleteFile(xfilename);
							firstxmlreportwrite = false;
						}
						processxmlReport("No data found at row " + row + " for xpath " + tempxpath + " for table "
								+ table + " and column " + column);
					}

					continue;
				}

				// lov1Val gets one lookup value per selected node, taken from the parm3 XPath.
				// Extra lookup nodes are dropped, and missing ones copy the first value. For
				// example, 3 nodes and a single lookup node "X" give ["X","X","X"]; no lookup
				// XPath gives three empty strings.
				String[] lov1Val = null; // get related node value to use to lookup the seed data if RANDLOV1
				if (tempfunction.compareToIgnoreCase("RANDLOV1") == 0
						|| tempfunction.compareToIgnoreCase("SEQLOV1") == 0) {

					lov1Val = new String[nodesSize];
					lov1Val[0] = "";

					int j = 0; // number of lookup values collected

					if (tempparm3.length() > 0) {

						Datamasker.printTimeMarker("Selecting nodes with XPath " + tempparm3);
						List<xml_node> lookupNodes = xmlDoc.select_nodes(tempparm3);
						if (lookupNodes == null) {
							Datamasker.printTimeMarker("Error selecting nodes with XPath");
							return false;
						}
						Datamasker.printTimeMarker("Number of nodes selected by XPath = " + lookupNodes.size());

						for (int i = 0; i < lookupNodes.size(); i++) {

							String token = lookupNodes.get(i).value;

							if (j < lov1Val.length) {
								lov1Val[j] = token;
								j++;
							}
						}
					}

					for (int i = j; i < lov1Val.length; i++) {
						lov1Val[i] = lov1Val[0];
					}
				}

				for (int i = 0; i < nodesSize; i++) {

					xml_node n = selNodes.get(i);

					String token = selNodes.get(i).value;

					// A blank value is left untouched, with no audit line, when keepnulls is Y and
					// blanks count as nulls.
					if (tempkeepnulls.compareToIgnoreCase("Y") == 0 && blanksAsNulls == true
							&& token.trim().length() < 1) {
						// do not process

					} else {

						if (token != null && substrstart > 0) { // if mask to char length not set then set it to rest of
																// record
							if (isSubstrLengthProvided == false) {
								// For "ABCDEFGH" with substrstart 3, the length is 8 - 3 + 1 = 6,
								// covering "CDEFGH". It is stored in the map because
								// resolveFunction reads the map's length below; it is recomputed
								// for every node.
								substrlength = token.length() - substrstart + 1;
								tempmap.setSubstrlength(substrlength);
							}
						}

						/*
						 * set up start and end position and gets substring from token if
						 * substrstart > 0
						 */
						if (substrstart > 0) {
							substrtoken = "";
							if (token != null) { // save the original value before mask
								substrtoken = token;
							}
							String tempval = token;
							// k is the zero-based start. For "ABCDEFGH", start 3 and length 4: k =
							// 2, j = 6, giving "CDEF". For "AB" with start 5 and length 3, the
							// start is past the end, so the value becomes "~", padded below to
							// "~~~".
							int k = substrstart - 1;

							if (tempval == null) {
								tempval = "";
							}
							if (tempval.length() > k) {
								int j = k + substrlength;
								j = Math.min(j, tempval.length());
								tempval = tempval.substring(k, j);
							} else {
								tempval = "~";
							}

							while (tempval.length() < substrlength) { // protects against a length too short for the
																		// specified number of chars to be masked
								tempval = tempval + "~";
							}

							token = tempval;
							// position inside larger String or byte array, will be applied later
						}

						// SEQLOV keeps one sequence per table plus XPath. It is created at 1,
						// sized to the seed list, and its current number becomes the seed index.
						if (tempfunction.compareToIgnoreCase("SEQLOV") == 0) {

							if (Datamasker.sequenceexists(table + tempxpath) == false) {

								intColumnSequence temp = new intColumnSequence(table + tempxpath, 1, templist.size());
								columnsequences.addElement(temp);

							}

							intColumnSequence temp = GETSEQUENCE.apply(table + tempxpath);
							seedListIndex = temp.getSeqnumber();
						}

						// Multipart RANDLOV draws an index only while seedListIndex is below 1, so
						// one draw is reused by later nodes and rows. An empty seed list ends the
						// run through FDMExit(1).
						if (multipart && tempfunction.compareToIgnoreCase("RANDLOV") == 0) { // new random for each
																								// update
							if (templist != null) {

								int size = templist.size();
								if (size < 1) {
									Datamasker.processOutputs("No entries for seed data category " + tempparm1);
									Datamasker.FDMExit(1);
								}

								if (seedListIndex < 1) { // new random for each update
									seedListIndex = GETINTRANGE.apply(0, templist.size() -1);
								}
							}
						}

						// This branch is keyed on the method's function, parm1, parm3 and parm4
						// arguments rather than the row's values. parm3 is a relative XPath to the
						// element whose value identifies the seed entry. A non-empty parm4 must
						// parse as an integer, and it truncates that value to that many
						// characters.
						if (function.compareToIgnoreCase("HASHLOV1") == 0) {

							valRandlovID = getPugiRelativeXpathValue (tempxpath, parm3, token,xmlDoc);

							if (parm4.length() > 0) {
								valRandlovID = valRandlovID.substring(0, Math.min(Integer.parseInt(parm4), valRandlovID.length()));
							}

							seedValue svalue = new seedValue(parm1, valRandlovID, null);

							ArrayList<seedValue> temp = GETSEEDVALUES.apply(parm1);

							// Collections.binarySearch needs the seed list sorted by the same
							// comparator; a negative k means no entry matched.
							int k = Collections.binarySearch(temp, svalue, comparator);
							if (k >= 0) {
								seedValue seedval = temp.get(k);

								// A new index is hashed only when the current one falls outside
								// the matched entry's values.
								if (seedListIndex < 0 || seedListIndex > seedval.getValues().size() - 1) {
									if (seedval.getValues().size() > 0) {

										// hash on the values of the listed elements (double quotes removed)

										String parm3value = "";
										// overidesql here is a CSV list of relative XPaths. Each
										// is trimmed and read, double quotes are stripped, and the
										// value left in parm3value after the loop is the hash
										// input.
										if (overidesql.length() > 0) {

											Vector<String> hashcols = genfunctions.splitCSVline(overidesql);

											for (int c = 0; c < hashcols.size(); c++) {

												String hashcol = (String) hashcols.elementAt(c);

												hashcol = hashcol.trim();

												parm3value = getPugiRelativeXpathValue (tempxpath, hashcol, token,xmlDoc);

												if (parm3value != null) {
													parm3value = randfunctions.replace(parm3value, "\"", ""); // remove
																												// all
																												// double
																												// quotes
													parm3value = parm3value.trim();

												}
											}

										}

										// The hash is mapped into the range of the entry's value
										// list, using parm4 and the MD5 settings.
										seedListIndex = randfunctions.getHashval(parm3value, seedval.getValues().size() - 1,
												parm4, MD5HASHLOV, MD5HASHCHARSET);

									}
								}

							}

						}

						// Single-part RANDLOV draws a new index for every node. Its bounds are 1
						// and size, unlike the 0 and size - 1 used for multipart.
						if (multipart == false && tempfunction.compareToIgnoreCase("RANDLOV") == 0) {
							if (templist != null) {

								int size = templist.size();
								if (size < 1) {
									Datamasker.processOutputs("No entries for seed data category " + tempparm1);
									Datamasker.FDMExit(1);
								}

								seedListIndex = GETINTRANGE.apply(1, size);
							}
						}

						// RANDLOV1 makes multipart true for the rest of this row's nodes. It looks
						// up the entry keyed by this node's lookup value and draws a random index
						// when the current one is out of range.
						if (tempfunction.compareToIgnoreCase("RANDLOV1") == 0) {

							multipart = true;
							valRandlovID = "";
							seedValue svalue = new seedValue(parm1, lov1Val[i], null);

							ArrayList<seedValue> temp = GETSEEDVALUES.apply(parm1);

							int k = Collections.binarySearch(temp, svalue, comparator);
							if (k >= 0) {
								seedValue seedval = temp.get(k);
								if (seedval.getValues().size() > 0) {
									if (seedListIndex < 0 || seedListIndex > seedval.getValues().size() - 1) {
										int size = seedval.getValues().size();
										if (size > 0)
											seedListIndex = GETINTRANGE.apply(0, size - 1);
										else
											seedListIndex = -1; // no entries in the category file
									}
								} else {
									seedListIndex = -1; // no entries in the category file
								}
							} else {
								// When the lookup value has no entry, the category of the list's
								// first entry is used to fetch that category's DEFAULT row from
								// the seed table.
								if (temp.size() > 0) {
									seedValue tempval = temp.get(0);
									String category = tempval.getCategory();

									// Seed columns 1 to 9 are selected where column 0 equals the
									// bound category and column 1 is 'DEFAULT'. Column and table
									// names are joined in from configuration; only the category is
									// a bind parameter.
									String sql = "select " + seedColumns.elementAt(1).toString() + ","
											+ seedColumns.elementAt(2).toString() + ","
											+ seedColumns.elementAt(3).toString() + ","
											+ seedColumns.elementAt(4).toString() + ","
											+ seedColumns.elementAt(5).toString() + ","
											+ seedColumns.elementAt(6).toString() + ","
											+ seedColumns.elementAt(7).toString() + ","
											+ seedColumns.elementAt(8).toString() + ","
											+ seedColumns.elementAt(9).toString() + " from "
											+ SeedTable + " where "
											+ seedColumns.elementAt(0).toString() + " = ?" + " and "
											+ seedColumns.elementAt(1).toString() + " = 'DEFAULT'";
									// When the seed table has an index column, it is selected as a
									// tenth column, named rd_index unless configured otherwise.
									if (indexcolexists == true) {

										String IdxCol = SeedTableIndexColumn;
										if (IdxCol.length() < 1) {
											IdxCol = "rd_index";
										}

										sql = "select " + seedColumns.elementAt(1).toString() + ","
												+ seedColumns.elementAt(2).toString() + ","
												+ seedColumns.elementAt(3).toString() + ","
												+ seedColumns.elementAt(4).toString() + ","
												+ seedColumns.elementAt(5).toString() + ","
												+ seedColumns.elementAt(6).toString() + ","
												+ seedColumns.elementAt(7).toString() + ","
												+ seedColumns.elementAt(8).toString() + ","
												+ seedColumns.elementAt(9).toString() + "," + IdxCol + " from "
												+ SeedTable + " where "
												+ seedColumns.elementAt(0).toString() + " = ?" + " and "
												+ seedColumns.elementAt(1).toString() + " = 'DEFAULT'";

									}
									try (PreparedStatement stmt = seeddb.connection.prepareStatement(sql)) {
										stmt.setString(1, category);

										ResultSet seedResults = stmt.executeQuery();
										if (seedResults.next()) {

											rd_ref_value = seedResults.getString(1);
											rd_ref_value2 = seedResults.getString(2);
											rd_ref_value3 = seedResults.getString(3);
											rd_ref_value4 = seedResults.getString(4);
											rd_ref_value5 = seedResults.getString(5);
											rd_ref_value6 = seedResults.getString(6);
											rd_ref_value7 = seedResults.getString(7);
											rd_ref_value8 = seedResults.getString(8);
											rd_ref_value9 = seedResults.getString(9);
											if (indexcolexists == true) {
												rd_index = seedResults.getInt(10);
											}

											// The seed carries the nine fetched values, empty
											// strings for the remaining slots, and the index
											// column value.
											seed s = new seed(rd_ref_value, rd_ref_value2, rd_ref_value3, rd_ref_value4,
													rd_ref_value5, rd_ref_value6, rd_ref_value7, rd_ref_value8,
													rd_ref_value9, "", "", "", "", "", "", "", "", "", "", "", "", "",
													"", "", "", "", "", "", "", "", rd_index, 0);

											ArrayList<seed> seeds = new ArrayList<seed>();

											seeds.add(s);

											svalue = new seedValue(category, "DEFAULT", seeds);

											// The DEFAULT entry is added to the in-memory list
											// once. The matching seedCatVals category is updated
											// so later lookups find it.
											if (temp.contains(svalue) == false) {
												temp.add(svalue);

												for (int ii = 0; ii < seedCatVals.size(); ii++) { // get seed data for
													// category and
													// values
													seedCategoryValues vals = seedCatVals.get(ii);
													if (vals.getCategory().equalsIgnoreCase(category)) {
														vals.setValues(temp);
														seedCatVals.set(ii, vals);
														break;
													}
												}
											}

											stmt.close();
											seedResults.close();
											// Index 0 and ID "DEFAULT" make resolveFunction use
											// the DEFAULT entry just added.
											seedListIndex = 0;
											valRandlovID = "DEFAULT";

										} else {
											// No DEFAULT row means no usable entry, so the index
											// becomes -1.
											seedListIndex = -1;
										}
									} catch (SQLException e) {
										// A database error is printed and the node is still masked
										// with the current index.
										e.printStackTrace();
									}
								}
							}
						}

						// The node's lookup value becomes the seed ID when no branch above set
						// one.
						if (lov1Val != null) {
							if (lov1Val[i] != null) {
								if (lov1Val[i].length() > 0 && valRandlovID.length() < 1) {
									valRandlovID = lov1Val[i];
								}
							}
						}

						// Masking is limited to text between two occurrence markers, and the full
						// value is kept in occurOrig. The part from start + 1 up to end is masked;
						// an end below 1 means the end of the value. A start past the end stops
						// the run.
						if (fromOccurance.length() > 0 || toOccurance.length() > 0) { // limits masking to text between
																						// occurrences
																						// of char

							occurOrig = token;
							int start = genfunctions.getOcurrance(token, fromOccurance);
							int end = genfunctions.getOcurrance(token, toOccurance);

							if (end < 1) {
								end = token.length();
							}
							if (start > end) {
								Datamasker.processErrors("mask to occurrence from number cannot be greater than to number");
								Datamasker.processOutputs("mask to occurrence from number cannot be greater than to number");
								Datamasker.processOutputs("From Occurence:" + fromOccurance);
								Datamasker.processOutputs("To Occurence:" + toOccurance);
								Datamasker.FDMExit(1);
							}

							token = token.substring(start + 1, end);

						}
						

						// The row's own function and parameters decide the masked value. The
						// substring settings are taken from the map, including any length set
						// above.
						Object masked = Datamasker.resolveFunction(tempfunction, tempparm1, tempparm2, tempparm3,
								tempparm4, keepnulls, dateformat, templist, token, colsize, coltype, dbms, replacelist, precision, table,
								column, "", row, xrefident, "", null, seedListIndex, multipart, valRandlovID, "", false,
								tempmap.getSubstrstart(), tempmap.getSubstrlength(), null, null, results, null, null);

						// With several nodes, the sequence advances once per node and wraps back
						// to 1 after the seed size. For a seed size of 3, the numbers go 1, 2, 3,
						// 1.
						if (tempfunction.compareToIgnoreCase("SEQLOV") == 0) {

							if (nodesSize > 1) { // if more than 1 node update sequence number to ensure a different
													// seedlist index is used

								for (int v = 0; v < columnsequences.size(); v++) {

									intColumnSequence temp = (intColumnSequence) columnsequences.elementAt(v);
									if (temp.getColname().compareToIgnoreCase(table + tempxpath) == 0) {
										temp.incrementSeqNumberByOne();

										if (temp.getSeqnumber() > temp.getSeedsize()) {
											temp.setSeqnumber(1);
										}

										columnsequences.setElementAt(temp, v);
									}

								}
							}
						}
						
						// Before the cross-reference lookup, an empty value counts as null. A
						// value wider than the cross-reference column skips the lookup and prints
						// a message.
						if (xrefident.length() > 0) {

							boolean callxref = true;

							if (token.length() < 1) {
								token = null;
							}

							if (token != null && token.length() > rx_old_length) {
								Datamasker.processOutputs(
										"Cross reference ignored at row " + row + " for column " + column);
								Datamasker.processOutputs("Unmasked data too wide for cross reference column");
								callxref = false;

							}

							if (callxref) {
								if (masked != null) {
									masked = Datamasker.getXref(token, masked.toString(), xrefident, table, keepnulls, dbms,
											ignore, tempparm1, "","",false,"");
								} else {
									// A null mask is passed as the "<NULL>" marker and turned back
									// into null when the lookup returns the marker.
									masked = Datamasker.getXref(token, "<NULL>", xrefident, table, keepnulls, dbms, ignore,
											tempparm1, "","",false,"");
									if (masked != null) {
										if (masked.toString().compareToIgnoreCase("<NULL>") == 0) {
											masked = null;
										}
									}
								}

							}
						}

						// The masked part is put back into the original text. When a configured
						// from or to marker is missing from the original, the original value is
						// kept unchanged.
						if (fromOccurance.length() > 0 || toOccurance.length() > 0) { // limits masking to text between
																						// occurrences
																						// of char

							boolean processedOccurance = false;

							if (occurOrig.length() > 0) {
								int start = genfunctions.getOcurrance(occurOrig, fromOccurance);
								if (fromOccurance.length() > 0 && start < 0) { // start occurrence not found, keep the
																				// original value
									masked = occurOrig;
									processedOccurance = true;
								}

								int end = genfunctions.getOcurrance(occurOrig, toOccurance);
								if (end < 0) {
									if (toOccurance.length() > 0) {
										masked = occurOrig;
										processedOccurance = true;
									} else {
										end = occurOrig.length(); // No more occurances define so set to end
									}
								}

								if (processedOccurance == false) {
									// A null mask is spliced in as an empty string, so the text
									// between the markers is removed.
									masked = genfunctions.replaceOccurance(occurOrig, start + 1, end, masked == null ? "" : masked.toString()); // apply
																															// to
																															// the
																															// mask
																															// of
																															// the
																															// value
																															// between
																															// the
																															// occurances
								}
							}

						} // if ocurrance

						// With a substring start, the masked part is spliced back into the saved
						// original at the start position. The method's TRIM function instead
						// builds the result from the original alone. token returns to the original
						// so the audit shows the full old value.
						if (masked != null) {
							if (substrstart > 0) {
								if (function.equalsIgnoreCase("TRIM") == false) {
									masked = genfunctions.isrtSubstrFromMaskValue(substrstart, substrlength, substrtoken, masked);
								} else {
									masked = genfunctions.getSubstrFromMaskValueWithTrimSpaces(substrstart, substrlength,
											substrtoken);
								}
								token = substrtoken;
							}
							selNodes.get(i).value = masked.toString();

						} else {
							// With a substring start, a null mask splices an empty string into the
							// original. A node whose mask is still null gets empty text.
							if (substrstart > 0) {
								masked = genfunctions.isrtSubstrFromMaskValue(substrstart, substrlength, substrtoken, "");
								token = substrtoken;
							}
							if (masked == null) {
								selNodes.get(i).value = "";
							} else {
								selNodes.get(i).value = masked.toString();
							}

						}

						// Each audit line is xpath,"function","old","new" followed by CRLF.
						if (doAudit) {

							String oldvalue = "";
							String newvalue = "";

							if (token != null) {
								oldvalue = token;
							}

							if (masked != null) {
								newvalue = masked.toString();
							}

							filef.appendFile(auditfile,
									tempxpath + ",\"" + tempfunction + "\",\"" + oldvalue + "\",\"" + newvalue + "\"\r\n");
						}
					}

				} // for nodes

				if (diags > 2) {
					if (firstxmlreportwrite == true) {
						fileFunctions.deleteFile(xfilename);
						firstxmlreportwrite = false;
					}
					processxmlReport("Processed row " + row + " using xpath " + tempxpath + " for table " + table
							+ " and column " + column );
				}
			}

			// This update runs only for rows that reached the end of the loop body.
			oldtempparm1 = tempparm1;

		} // for column map

		// The masked document is written to a new file beside the input. Without database updates,
		// the changes stay in memory and are dropped.
		if (doDBUpdates) {

			// The output is indented with tabs, written with format flags 1 and encoded as UTF-8.
			xmlDoc.save_file(xmlFile + ".scramble.xml", "\t", 1, xml_document.xml_encoding.encoding_utf8);
			Datamasker.printTimeMarker("Wrote XML output file " + xmlFile + ".scramble.xml");

		}

		return true;

	}

	/**
	 * Returns "" when any argument is null or empty. Otherwise it returns the text of the first
	 * node matched by the relative path, and a path with no match ends the run through FDMExit(1).
	 */
	private String getPugiRelativeXpathValue (String xpath, String tag, String currentValue, xml_document xmlDoc) {

		if (xpath == null) {
			return "";
		}
		if (xpath.length() < 1) {
			return "";
		}
		if (currentValue == null) {
			return "";
		}
		if (currentValue.length() < 1) {
			return "";
		}
		if (tag == null) {
			return "";
		}
		if (tag.length() < 1) {
			return "";
		}

		String relxpath = "";

		// A path that already ends with a predicate gets the tag appended as is, so the current
		// value does not narrow the match. Otherwise it filters on the node text; for example,
		// "/a/b", "x" and "/../id" give "/a/b[text()='x']/../id".
		if (xpath.trim().endsWith("]")) {
			relxpath = xpath + tag;
		} else {
			relxpath = xpath + "[text()=" + xpathLiteral(currentValue) + "]" + tag;
		}

		List<xml_node> selNodes = xmlDoc.select_nodes(relxpath);
		
		if (selNodes == null || selNodes.size() < 1) {
			Datamasker.processErrors("Error getting element to hash on :" + relxpath);
			Datamasker.processOutputs("Error getting element to hash on :" + relxpath);
			Datamasker.FDMExit(1);
		}

		xml_node node = selNodes.get(0);
		
		return node.value;
				
	}

	/**
	 * Quote a value as an XPath string literal, using concat() when it holds both quote characters.
	 */
	public static String xpathLiteral(String value) {
		// Values without a single quote go in single quotes, and "O'Brien" goes in double quotes.
		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		StringBuilder sb = new StringBuilder("concat(");
		// With the -1 limit, empty trailing pieces are kept. So a'b"c becomes concat('a', "'",
		// 'b"c'), and a' becomes concat('a', "'", '').
		String[] parts = value.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(", \"'\", ");
			}
			sb.append("'").append(parts[i]).append("'");
		}
		return sb.append(")").toString();
	}
	
}
