package com.torbetix.products.datamasker;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import javax.xml.transform.dom.DOMSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class genfunctions
{
    /**
     * This map is static, so all callers share it.
     */
    static HashMap<String,Integer> relxpaths = new HashMap<String, Integer>();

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
            relxpath = xpath + "[text()='" + currentValue + "']" + tag;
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
}
