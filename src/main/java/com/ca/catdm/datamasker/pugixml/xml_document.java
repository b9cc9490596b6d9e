package com.ca.catdm.datamasker.pugixml;

import com.torbetix.products.datamasker.Datamasker;
import com.torbetix.products.datamasker.UnicodeBOMInputStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

/**
 * Holds one parse: the character buffer and read position, the node tree under root, and, when
 * supportNameSpace is set, the namespace declarations and XPath prefix map that both the parser
 * and the writer consult.
 */
public class xml_document {
    /**
     * Outcome codes for loading, parsing, writing and XPath queries; the constant's name is what
     * gets passed as the message id to pugilogerror.
     */
    public enum xml_parse_status {
        pugi_status_ok,
        pugi_status_no_file,
        pugi_status_file_not_found,
        pugi_status_io_error,
        pugi_status_close_io_error,
        pugi_status_out_of_memory,
        pugi_status_internal_error,

        pugi_status_unrecognized_tag,
        pugi_status_bad_processing_instruction,
        pugi_status_bad_comment,
        pugi_status_bad_cdata,
        pugi_status_bad_doctype,
        pugi_status_bad_pcdata,
        pugi_status_bad_start_element,
        pugi_status_bad_attribute,
        pugi_status_bad_end_element,
        pugi_status_end_element_mismatch,
        pugi_status_append_invalid_root,

        pugi_status_no_document_element,
        pugi_status_bad_xml,
        pugi_status_write_xml,

        pugi_status_error_xpath_query
    };

    /**
     * Inner, not static, so instances are created through a document instance, as
     * make_parse_result does.
     */
    public class xml_parse_result {
        public xml_parse_status status;

        public xml_parse_result(xml_parse_status status) {
            this.status = status;
        }
    }

    private xml_parse_result make_parse_result(xml_parse_status status) {
        xml_parse_result result = new xml_parse_result(status);
        return result;
    }

    public enum xml_encoding {
        encoding_auto,
        encoding_utf8,
        encoding_utf16_le,
        encoding_utf16_be,
        encoding_utf16,
        encoding_utf32_le,
        encoding_utf32_be,
        encoding_utf32,
        encoding_wchar,
        encoding_latin1
    };

    // Node types
    public enum xml_node_type {
        node_null,
        node_root,
        /**
         * The parser never creates node_document; node_output still descends into one if it
         * appears in the tree.
         */
        node_document,
        node_element,
        node_pcdata,
        node_cdata,
        node_comment,
        node_pi,
        node_declaration,
        node_doctype
    };

    // xml exceptions
    private class xmlParseException extends Exception {
        public xml_parse_status status;
        public String context;

        /**
         * Captures up to 50 characters of buffer text ending just before parseIdx for the error
         * log; e.g. parseIdx 120 gives characters 70 to 119. The text comes from the current
         * buffer window, which nextReadXMLfile may have shifted, so it is not a file offset. An
         * empty buffer or an index at or past its end leaves context empty, and parse then logs
         * only the status.
         */
        public xmlParseException(xml_parse_status status) {
            this.status = status;
            this.context = "";
            int len = xmlContents.length();
            if (len == 0) {
                return;
            }
            if (parseIdx >= len) {
                return;
            }
            int startIdx = 0;
            if (parseIdx > 50) {
                startIdx = parseIdx - 50;
            }
            context = xmlContents.substring(startIdx, parseIdx);
        }

        public xml_parse_status getParseStatus() {
            return status;
        }
    }

    // Reading XML file in chunks
    private StringBuilder xmlContents;
    /**
     * Lookahead margin: parseIdxIncr refills whenever fewer than 100 characters remain past
     * parseIdx, so fixed lookahead such as the +6 checks for CDATA and DOCTYPE can read ahead
     * without running off the buffer before end of file.
     */
    private final int readMoreSize = 100;
    /**
     * nextReadXMLfile stops reading once the buffer passes 1024*100000 = 102,400,000 characters;
     * parsing then works through it and later refills load the rest.
     */
    private final int enoughSize = 1024 * 100000;
    /**
     * Characters requested per reader.read call.
     */
    private final int readChunkSize = 1024;
    /**
     * Position of the current character in xmlContents, not in the file; it is reset to 0 each
     * time nextReadXMLfile drops the consumed prefix, so no buffer index stays valid across a
     * parseIdxIncr call.
     */
    private int parseIdx;
    /**
     * Set once read returns -1; after that nextReadXMLfile returns at once and the '\0' sentinel
     * stays at the buffer end.
     */
    private boolean reachedEOF;
    /**
     * The input's real last character, which nextReadXMLfile overwrites with the '\0' sentinel;
     * checks such as pugi_endswith use it to accept a closing '>' that the sentinel replaced.
     * Stays '\0' for an empty file.
     */
    private char endch;
    private FileInputStream fis;
    private UnicodeBOMInputStream ubis;
    private InputStreamReader isr;
    private BufferedReader reader;

    /**
     * Top node of the tree, assigned by append_node when the constructor appends a node with no
     * parent; parse and output walks start and stop here.
     */
    private xml_node root;
    /**
     * Nodes added by append_new_node; the constructor clears it after creating root.
     */
    private long numNodesCreated;
    private long numCharsRead;
    /**
     * Shared scratch buffer for names, values and text; each parse step clears it before use, so
     * no two steps may rely on its contents at once.
     */
    private StringBuilder workBuffer;

    /**
     * When false the three namespace lists below stay null and every namespace step is skipped.
     */
    boolean supportNameSpace;
    
    /**
     * One namespace declaration: idx is shared by all declarations with the same URN, prefix is
     * empty for a default xmlns, and xmlNode is the declaring element, which bounds its scope.
     */
    private class xml_namespace {
        int idx; // starts from 0
        String prefix;
        String urn;
        xml_node xmlNode;

        xml_namespace(int idx, String prefix, String urn, xml_node xmlNode) {
            this.idx = idx;
            this.prefix = prefix;
            this.urn = urn;
            this.xmlNode = xmlNode;
        }
    }

    /**
     * namespaces keeps every declaration met, in document order, and is never trimmed;
     * namespaceStack holds only those whose declaring element is still open, innermost last.
     */
    List<xml_namespace> namespaces;
    List<xml_namespace> namespaceStack;

    /**
     * Pairs a prefix written in an XPath query with the idx of a namespace found in the document.
     */
    private class xpath_namespace_map {
        String prefix;
        int idx; // starts from 0
        
        xpath_namespace_map(int idx, String prefix) {
            this.idx = idx;
            this.prefix = prefix;
        }
    }
    
    List<xpath_namespace_map> xpathNsMap;
    
    /**
     * Normalised prefixes are this text plus a namespace idx, e.g. n_0.
     */
    private final String nspref = "n_";

    /**
     * Returns the idx of the first recorded namespace with this exact URN, or the current list
     * size as the idx for a new one. The list can hold repeats, so new idx values may skip: if urn
     * A is declared twice (two entries with idx 0) a later urn B gets idx 2, not 1.
     */
    private int getNamespaceIdx(String urn) {
        int nssSize = this.namespaces.size();
        for (int i = 0; i < nssSize; i++) {
            xml_namespace ns = this.namespaces.get(i);
            if (ns.urn.compareTo(urn) == 0) {
                pugilog(3, "Found existing namespace " + ns.idx + " with same urn " + ns.urn);
                return ns.idx;
            }
        }
        return nssSize;
    }
    
    /**
     * Records xmlns and xmlns:p attributes as namespaces scoped to xmlNode and returns true; any
     * other attribute returns false. It runs while attributes are read, before the element closes,
     * so an element's own declarations are on the stack when tagWithNamespace later rewrites its
     * name. Example: xmlns:a="urn:x" adds prefix a; xmlns="urn:y" adds the empty prefix.
     */
    private boolean checkAddNamespace(String attrName, String attrVal, xml_node xmlNode) {
        xml_namespace ns = null;
        int idx = getNamespaceIdx(attrVal);
        if (attrName.compareTo("xmlns") == 0) { // default namespace
            ns = new xml_namespace(idx, "", attrVal, xmlNode);
        } else if (attrName.startsWith("xmlns:")) {
            ns = new xml_namespace(idx, attrName.substring(6), attrVal, xmlNode);
        } else {
            return false;
        }
        pugilog(3, "Adding namespace " + ns.idx + " <" + ((xml_node)ns.xmlNode).name + "> " + ns.prefix + " = " + ns.urn);
        namespaces.add(ns);
        namespaceStack.add(ns);
        return true;
    }

    /**
     * Searches the scope stack from innermost outwards and returns n_ plus the idx of the first
     * declaration with this prefix, or an empty string when none is in scope. Every call, found or
     * not, appends the prefix and a comma to the node's ns_prefix; the element name is done first
     * and then each prefixed attribute, so for <a:e b:x="1" c:y="2"> the entries added are a, b,
     * c. The writer relies on that order to restore the originals.
     */
    private String getNormalisedPrefix(xml_node xmlNode, String actualPrefix) {
        // keep a running string of all prefixes so extra ones can be looked up
        xmlNode.ns_prefix = xmlNode.ns_prefix + actualPrefix + ',';
        
        int stackLen = namespaceStack.size();
        for (int idx=(stackLen-1); idx>=0; idx--) {
            xml_namespace ns = namespaceStack.get(idx);
            if (ns.prefix.compareTo(actualPrefix) == 0) {
                return nspref + String.valueOf(ns.idx);
            }
        }
        return "";
    }

    /**
     * Rewrites the element name's prefix to its n_<idx> form. With prefix a bound to idx 3 and a
     * default namespace with idx 0, a:item becomes n_3:item and item becomes n_0:item. A name with
     * an undeclared prefix, or an unprefixed name with no default namespace in scope, is left as
     * written.
     */
    private void normaliseNamespacePrefix(xml_node xmlNode) {
        String name = xmlNode.name; // may contain prefix
        String actualPrefix = "";

        int idxOfCol = name.indexOf(':');
        if (idxOfCol > 0) {
            actualPrefix = name.substring(0, idxOfCol);
        } else {
            // assume empty prefix
        }

        String normPrefix = getNormalisedPrefix(xmlNode, actualPrefix);
        if (normPrefix.isEmpty()) {  
            return;
        }

        if (idxOfCol == -1) { // no ':' in name
            xmlNode.name = normPrefix + ':' + name;
        } else {    // substitute prefix
            xmlNode.name = normPrefix + name.substring(idxOfCol);
        }
    }

    /**
     * Removes every stack entry declared by xmlNode. The scan runs from the top down so that
     * removing an entry never shifts an entry still to be visited.
     */
    private void popNamespaces(xml_node xmlNode) {
        // pop off all namespaces with scope of xmlNode 
        int stackLen = namespaceStack.size();
        for (int idx=(stackLen-1); idx>=0; idx--) {
            xml_namespace ns = namespaceStack.get(idx);
            if (ns.xmlNode == xmlNode) {
                pugilog(3, "Removing namespace from scope " + ns.idx + " <" + ((xml_node)ns.xmlNode).name + "> " + ns.prefix + " = " + ns.urn);
                namespaceStack.remove(idx);
            }
        }
    }

    /**
     * With doNormalise true each prefixed attribute gets its n_<idx> prefix; with false the
     * original prefixes come back from ns_prefix. Either way a prefixed attribute whose new prefix
     * is empty, such as xmlns:p or xml:lang, keeps its name as written. Unprefixed attributes are
     * copied as they are.
     */
    private List<xml_attribute> normaliseAttribsNamespaceNew(xml_node xmlNode, boolean doNormalise) {
        List<xml_attribute> attributeList = new LinkedList<>();  // save xml segs in a list
        String [] attribOrigPrefixes = null;
        
        if (!doNormalise) { // Un-normalise namespace prefix names in attributes
            // String.split keeps a leading empty entry and drops trailing ones: ns_prefix ",b,c,"
            // gives ["", "b", "c"], where entry 0 is the element's own prefix and the attribute
            // entries start at 1.
            attribOrigPrefixes = xmlNode.ns_prefix.split(",");
        }
        // Counts prefixed attributes only; it is raised before each lookup, so the first prefixed
        // attribute reads entry 1.
        int attribPrefixCount = 0;
        
        for (xml_attribute iter : xmlNode.attribs) {
            String name = iter.getName();
            int indexOfNameSpaceSeparator = name.indexOf(':');
            
            if (indexOfNameSpaceSeparator >= 0) {
                String nsPrefix = name.substring(0, indexOfNameSpaceSeparator);
                String normalisedPrefix;
                
                if (doNormalise) { 
                    // Also appends this prefix to ns_prefix, including prefixes such as xmlns or
                    // xml that never resolve, which keeps one ns_prefix entry per prefixed
                    // attribute in attribute order.
                    normalisedPrefix = getNormalisedPrefix(xmlNode, nsPrefix);
                }
                else { // Un-normalise namespace prefix names in attributes
                    attribPrefixCount++;
                    // Example: ns_prefix "a,b," and n_4:x as the first prefixed attribute split to
                    // ["a", "b"], pick entry 1, and the attribute is written as b:x.
                    normalisedPrefix = unnormaliseAttrNamespacePrefix(attribOrigPrefixes, attribPrefixCount, nsPrefix);
                }
                
                String modPrefix = normalisedPrefix;
                if (!modPrefix.isEmpty()) {
                    // keep the local name after the substituted prefix
                    attributeList.add(new xml_attribute(modPrefix + name.substring(indexOfNameSpaceSeparator), iter.getValue()));
                } else {
                    attributeList.add(new xml_attribute(name, iter.getValue()));
                }
            } else {
                attributeList.add(new xml_attribute(iter.getName(), iter.getValue()));
            }
        }
        return attributeList;
    }
    
    /**
     * Runs when an element closes: the name first, so its prefix becomes entry 0 of ns_prefix,
     * then the attributes, then the element's declarations are popped. Popping last keeps
     * declarations made on this element in scope for its own name and attributes.
     */
    private void tagWithNamespace(xml_node xmlNode) {
        normaliseNamespacePrefix(xmlNode);
        pugilog(3, "Normalised node name as " + xmlNode.name);

        int attribStrLen = xmlNode.attribs.size();

        if (attribStrLen > 0) {
            xmlNode.attribs = normaliseAttribsNamespaceNew(xmlNode, true);
        }
       
        // check if any namespaces finished 
        popNamespaces(xmlNode);
    }

    // change names like n_1:tag to x:tag
    private String unnormaliseNamespacePrefix(xml_node xmlNode) {
        // Takes the first ns_prefix entry, the element's original prefix. With name n_3:item,
        // ns_prefix "a,b," yields a:item and ",b," yields item, since an empty first entry means
        // the name had no prefix. Names without n_ or a colon, or with no recorded prefixes, come
        // back unchanged.
        String name = xmlNode.name;
        if (!name.startsWith(nspref)) {
            return name;
        }
        int idxOfCol = name.indexOf(':');
        if (idxOfCol == -1) {   // prefix all null ... do nothing
            return name;
        }

        String ns_prefix = xmlNode.ns_prefix;
        if (ns_prefix.isEmpty()) {
            return name; // default to verbatim
        }

        int idxOfComma = ns_prefix.indexOf(',');
        if (idxOfComma == -1) {
            return name; // default to verbatim
        }
        if (idxOfComma == 0) {  // replace with no prefix and colon
            return name.substring(idxOfCol+1);
        }

        // Replace with first prefix
        return ns_prefix.substring(0, idxOfComma) + name.substring(idxOfCol);
    }

    // Un-normalise namespace prefix names in attributes n_nn -> prefix
    private String unnormaliseAttrNamespacePrefix(String [] attribOrigPrefixes, int attribPrefixCount, String name) {
        // Returns the original prefix recorded for the attribute at position attribPrefixCount, or
        // the given prefix when it is not an n_ form or the position is beyond the recorded
        // entries.
        if (!name.startsWith(nspref)) {
            return name;
        }
        
        if (attribPrefixCount >= attribOrigPrefixes.length) { // default to actual name
            return name;
        }
        
        return attribOrigPrefixes[attribPrefixCount]; // Replace
    }
      
    /**
     * Creates the root node before numNodesCreated is cleared, so the count covers only parsed
     * nodes. The initial capacity covers a leftover of under readMoreSize characters plus reads
     * that stop once enoughSize is passed, each at most readChunkSize.
     */
    public xml_document(boolean supportNameSpace) {
        xmlContents = new StringBuilder(enoughSize + readMoreSize + readChunkSize);
        append_new_node(null, xml_node_type.node_root);
        parseIdx = 0;
        reachedEOF = false;
        endch = '\0';
        numNodesCreated = 0;
        workBuffer = new StringBuilder(readChunkSize);
        this.supportNameSpace = supportNameSpace;
        if (this.supportNameSpace) {
            this.namespaces = new ArrayList<>();
            this.namespaceStack = new ArrayList<>();
            this.xpathNsMap = new ArrayList<>();
        } else {
            this.namespaces = null;
            this.namespaceStack = null;
            this.xpathNsMap = null;
        }
    }
    // Logging
    private static boolean useDatamaskerLog = true;  // use datamasker.log with controllable level
    /**
     * Static, so setLogLevel changes logging for every document in the process.
     */
    private static int pugiLogLevel = 1;
    
    public static void setLogLevel(boolean useFDM, int level) {
        useDatamaskerLog = useFDM;
        pugiLogLevel = level;
    }

    /**
     * Drops messages whose level is above pugiLogLevel; with the default of 1, level 3 and 4 trace
     * messages are dropped, while level 0 messages pass for any setting of 0 or more. Output goes
     * to Datamasker.processOutputs or standard output as chosen by setLogLevel.
     */
    public static void pugilog(int level, String msg) {
        if (level > pugiLogLevel) {
            return; // log level 1-5: 1 is important errors 5 is more verbose
        }
        
        if (useDatamaskerLog) {
            Datamasker.processOutputs(msg);
        } else {
            System.out.println(msg);
        }
    }

    /**
     * Three forms: an empty msgid sends param as raw text, an empty param formats msgid alone,
     * otherwise msgid is formatted with param; each form goes to both Datamasker.processOutputs
     * and processErrors. Without Datamasker logging both parts are printed joined by a space.
     */
    public static void pugilogerror(String msgid, String param) {
        if (useDatamaskerLog) {
            if (msgid.isEmpty()) {
                Datamasker.processOutputs(param); // outbuff
                Datamasker.processErrors(param); // file errors
            } else if (param.isEmpty()) {
                Datamasker.processOutputs(Datamasker.formatMessage(msgid));   // outbuff
                Datamasker.processErrors(Datamasker.formatMessage(msgid)); // file error
            } else {
                Datamasker.processOutputs(Datamasker.formatMessage(msgid, param));    //outbuff
                Datamasker.processErrors(Datamasker.formatMessage(msgid, param));  //file
            }
        } else {
            System.out.println(msgid + " " + param);
        }
    }

    // Checking characters can be first in XML element
    public static boolean elementCharStart(char ch) {
        // No digit, '-', '.' or ':' may start a name; isLetter accepts any Unicode letter.
        return Character.isLetter(ch) || (ch == '_');
    }

    // Checking characters used in XML element
    public static boolean elementChar(char ch) {
        // The '\0' sentinel, '/', '>', '=', quotes and whitespace are outside this set, so name
        // scans stop at them.
        return ((Character.isLetter(ch)) || (Character.isDigit(ch)) || (ch == '_') || (ch == '-') || (ch == '.') || (ch == ':'));
    }

    /**
     * Output option bits combined with |, e.g. format_indent | format_raw is 5; node_output reads
     * the indent, indent_attributes and raw bits.
     */
    public static final int format_indent = 1;
    private static final int format_write_bom = 2;
    private static final int format_raw = 4;
    private static final int format_no_declaration = 8;
    private static final int format_no_escapes = 16;
    private static final int format_save_file_text = 32;
    private static final int format_indent_attributes = 64;

    private static final int format_default = format_indent;
    /**
     * Bits for node_output's indent_flags: a newline before the next tag, and indentation to the
     * current depth.
     */
    private static final int indent_newline = 1;
    private static final int indent_indent = 2;

    /**
     * Written in place of an empty node name by the start, end and PI writers.
     */
    private static final String default_name = ":anonymous";

    /* Loading functions */
    public xml_parse_result load_file(String path) {
        // Status is pugi_status_ok only when the file opened, parsed and closed without error.
        return load_file_impl(path);
    }

    /**
     * Opens, parses and closes in that order. A close failure replaces whatever status parsing
     * produced, and the namespace summary is logged at level 0 even after a failed parse.
     */
    private xml_parse_result load_file_impl(String path) {
        if ((path == null) || (path.isEmpty())) {
            pugilogerror(xml_parse_status.pugi_status_no_file.toString(), "");
            return make_parse_result(xml_parse_status.pugi_status_no_file);
        }

        try {
            openReadXMLfile(path);
        } catch (FileNotFoundException e1) {
            pugilogerror(xml_parse_status.pugi_status_file_not_found.toString(), path);
            return make_parse_result(xml_parse_status.pugi_status_file_not_found);
        } catch (IOException e2) {
            pugilogerror(xml_parse_status.pugi_status_io_error.toString(), path);
            return make_parse_result(xml_parse_status.pugi_status_io_error);
        }

        // Closing runs after parsing whether or not parsing succeeded.
        xml_parse_result res = parse();

        try {
            closeReadXMLfile();
        } catch (IOException e1) {
            pugilogerror(xml_parse_status.pugi_status_close_io_error.toString(), path);
            return make_parse_result(xml_parse_status.pugi_status_close_io_error);
        }

        // log namespaces
        if (supportNameSpace) {
            pugilog(0, "Namespaces declared in the XML document:");
            for (int i = 0; i < namespaces.size(); i++) {
                xml_namespace ns = namespaces.get(i);
                pugilog(0, "  " + ns.prefix + "=" + ns.urn);
            }
        }
        return res;
    }

    /**
     * Turns a thrown xmlParseException into a result, logging its status and, when present, the
     * preceding buffer text.
     */
    private xml_parse_result parse() {
        try {
            parse_tree();
        }
        catch (xmlParseException ex) {
            pugilogerror(ex.status.toString(), "");
            if (ex.context.length() > 0) {
                pugilogerror("", ex.context);
            }
            return make_parse_result(ex.status);
        }
        return make_parse_result(xml_parse_status.pugi_status_ok);
    }

    /**
     * Returns the parent, moving the cursor out of the node just finished.
     */
    private xml_node pugi_popnode(xml_node cursor) {
        return cursor.parent;
    }

    /**
     * True when c is e, or when c is the end sentinel standing in for a final e: input ending
     * "</a>" leaves '\0' where the '>' was and endch '>', so pugi_endswith('\0', '>') holds.
     */
    private boolean pugi_endswith(char c, char e) {
        return ((c == e) || ((c == '\0') && (endch == e)));
    }

    /**
     * Entered with parseIdx on '!'. Dispatches on the following text to a comment, a CDATA section
     * or a DOCTYPE, each of which returns its parent, so the caller's cursor is unchanged. In each
     * long && chain the != '\0' test fails at the sentinel before any character beyond it is read.
     */
    private xml_node parse_exclamation(xml_node ref_cursor) throws xmlParseException {
        parseIdxIncr(1);
        if (xmlContents.charAt(parseIdx) == '-') {
            // Parse comment
            parseIdxIncr(1); // move to 2nd '-'
            if (xmlContents.charAt(parseIdx) == '-') {
                return parse_comment(ref_cursor);
            } else {
                throw new xmlParseException(xml_parse_status.pugi_status_bad_comment);
            }
        } else if ((xmlContents.charAt(parseIdx) == '[') &&
                (xmlContents.charAt(parseIdx+1) != '\0') &&
                (xmlContents.charAt(parseIdx+1) == 'C') &&
                (xmlContents.charAt(parseIdx+2) != '\0') &&
                (xmlContents.charAt(parseIdx+2) == 'D') &&
                (xmlContents.charAt(parseIdx+3) != '\0') &&
                (xmlContents.charAt(parseIdx+3) == 'A') &&
                (xmlContents.charAt(parseIdx+4) != '\0') &&
                (xmlContents.charAt(parseIdx+4) == 'T') &&
                (xmlContents.charAt(parseIdx+5) != '\0') &&
                (xmlContents.charAt(parseIdx+5) == 'A') && 
                (xmlContents.charAt(parseIdx+6) != '\0') &&
                (xmlContents.charAt(parseIdx+6) == '[')) {
          // Parse cdata section 
            parseIdxIncr(6); // started with [ ... now on the [ after CDATA
            // parse_cdata steps forward before reading, so its value starts after the second '[';
            // <![CDATA[x]]> stores x.
            return parse_cdata(ref_cursor);
        } else if ((xmlContents.charAt(parseIdx) == 'D') &&
                (xmlContents.charAt(parseIdx+1) != '\0') &&
                (xmlContents.charAt(parseIdx+1) == 'O') &&
                (xmlContents.charAt(parseIdx+2) != '\0') &&
                (xmlContents.charAt(parseIdx+2) == 'C') &&
                (xmlContents.charAt(parseIdx+3) != '\0') &&
                (xmlContents.charAt(parseIdx+3) == 'T') &&
                (xmlContents.charAt(parseIdx+4) != '\0') &&
                (xmlContents.charAt(parseIdx+4) == 'Y') &&
                (xmlContents.charAt(parseIdx+5) != '\0') &&
                (xmlContents.charAt(parseIdx+5) == 'P') && 
                (xmlContents.charAt(parseIdx+6) != '\0') &&
                (xmlContents.charAt(parseIdx+6) == 'E')) {
          // Parse DOCTYPE
            parseIdxIncr(6); // started with D ... now on the final E of DOCTYPE
            // parse_doctype likewise starts after the E, so the stored value keeps the whitespace
            // that follows DOCTYPE and ends before the first '>'.
            return parse_doctype(ref_cursor);
                
        }
        else {
            throw new xmlParseException(xml_parse_status.pugi_status_unrecognized_tag);
        }
    }

    /**
     * Adds a comment node and collects characters up to "--" followed by '>' or by the sentinel
     * standing for a final '>'. <!--a-b--> stores a-b, since a lone '-' fails the test and is
     * collected. Returns the parent, so the cursor does not move.
     */
    private xml_node parse_comment(xml_node ref_cursor) throws xmlParseException {
        xml_node cursor = ref_cursor;
        cursor = append_new_node(cursor, xml_node_type.node_comment);
        if (cursor == null) {
            throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);
        }

        workBuffer.setLength(0);
        
        while (true)  { // scan to closing pattern --> (allow multi-line)
            parseIdxIncr(1);
            // Reaching the sentinel means the input ended inside the comment.
            if (xmlContents.charAt(parseIdx) == '\0') {
                throw new xmlParseException(xml_parse_status.pugi_status_bad_comment);
            }

            if ((xmlContents.charAt(parseIdx) == '-') &&
                    (xmlContents.charAt(parseIdx+1) != '\0') &&
                    (xmlContents.charAt(parseIdx+1) == '-') &&
                    (xmlContents.charAt(parseIdx+1) != '\0') &&
                    pugi_endswith(xmlContents.charAt(parseIdx+2), '>')) {
                cursor.value = workBuffer.toString();
                pugilog(3, "Comment: "+cursor.value);
                parseIdxIncr(2); // move past closing --, then past the '>' unless the sentinel stands in its place
                if (xmlContents.charAt(parseIdx) == '>') {
                    parseIdxIncr(1);
                }
                return pugi_popnode(cursor);
            } else {
                workBuffer.append(xmlContents.charAt(parseIdx));
            }
        }
    }

    /**
     * Adds a CDATA node whose value is everything up to "]]>", kept verbatim with no entity
     * handling, across any number of lines.
     */
    private xml_node parse_cdata(xml_node ref_cursor) throws xmlParseException  {
        xml_node cursor = ref_cursor;
        cursor = append_new_node(cursor, xml_node_type.node_cdata);

        if (cursor == null) {
            throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);
        }

        workBuffer.setLength(0);

        while (true)  { // scan to closing pattern ]]> (allow multi-line)
            parseIdxIncr(1);
            if (xmlContents.charAt(parseIdx) == '\0') {
                throw new xmlParseException(xml_parse_status.pugi_status_bad_cdata);
            }

            if ((xmlContents.charAt(parseIdx) == ']') &&
                    (xmlContents.charAt(parseIdx+1) != '\0') &&
                    (xmlContents.charAt(parseIdx+1) == ']') &&
                    (xmlContents.charAt(parseIdx+1) != '\0') &&
                    (xmlContents.charAt(parseIdx+2) == '>')) {
                cursor.value = workBuffer.toString();
                pugilog(3, "CDATA: "+cursor.value);
                parseIdxIncr(3); // move past closing ]]>
                return pugi_popnode(cursor);
            } else {
                workBuffer.append(xmlContents.charAt(parseIdx));
            }
        }
    }
    
    /**
     * Adds a doctype node holding the text up to the first '>'; reaching '\0' first means the
     * input ended inside the declaration.
     */
    private xml_node parse_doctype(xml_node ref_cursor) throws xmlParseException  {
        xml_node cursor = ref_cursor;
        cursor = append_new_node(cursor, xml_node_type.node_doctype);

        if (cursor == null) {
            throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);
        }

        workBuffer.setLength(0);

        while (true)  { // scan to closing pattern >
            parseIdxIncr(1);
            if (xmlContents.charAt(parseIdx) == '\0') {
                throw new xmlParseException(xml_parse_status.pugi_status_bad_doctype);
            }

            if (xmlContents.charAt(parseIdx) == '>') {
                cursor.value = workBuffer.toString();
                pugilog(3, "DOCTYPE: "+cursor.value);
                parseIdxIncr(1); // move to char after closing >
                return pugi_popnode(cursor);
            } else {
                workBuffer.append(xmlContents.charAt(parseIdx));
            }
        }
    }

    /**
     * Entered on '?'. Reads the target name, then requires whitespace and data starting with a
     * letter or '_', collected up to "?>". Example: <?xml version="1.0"?> gives a declaration node
     * named xml with value version="1.0". A target with no data, such as <?go?>, and any '?' in
     * the data not followed by '>' raise bad_processing_instruction. An xml declaration is
     * accepted only while the cursor is root, outside all elements.
     */
    private xml_node parse_question(xml_node ref_cursor) throws xmlParseException {
        char ch = '\0';
        xml_node cursor = ref_cursor;

        // parse target name
        parseIdxIncr(1);
        int elIdxStart = parseIdx;

        if (!elementCharStart(xmlContents.charAt(parseIdx))) {
            throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
        }

        workBuffer.setLength(0);

        do {
            workBuffer.append(xmlContents.charAt(parseIdx));
            parseIdxIncr(1);
        }
        while (elementChar(xmlContents.charAt(parseIdx)));

        String targetStr = workBuffer.toString();

        // determine that this is an XML declaration

        ch = xmlContents.charAt(parseIdx);

        // The name scan stopped at the sentinel, so the input ended inside the instruction.
        if (ch == '\0') {
            throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
        }

        boolean isDeclaration = targetStr.equals("xml");

        if (isDeclaration) {
            if (cursor != root) {
                throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
            }

            cursor = append_new_node(cursor, xml_node_type.node_declaration);
            if (cursor == null) {
                throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);
            }
        }
        else {
            cursor = append_new_node(cursor, xml_node_type.node_pi);
            if (cursor == null) {
                throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);
            }
        }

        cursor.name = targetStr;

        if (isDeclaration) {
            pugilog(4, "Start of declaration: " + cursor.name);
        } else {
            pugilog(4, "Start of processing instruction: " + cursor.name);
        }

        if (Character.isWhitespace(ch)) {
            // got PI target name, now on to rest of pi
            do {
                parseIdxIncr(1);
            }
            while (Character.isWhitespace(xmlContents.charAt(parseIdx)));

            if (elementCharStart(xmlContents.charAt(parseIdx))) {
                workBuffer.setLength(0);
                workBuffer.append(xmlContents.charAt(parseIdx));
              // parse until ?>
                while (true) {
                    parseIdxIncr(1);
                    if (xmlContents.charAt(parseIdx) == '\0') {
                        throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
                    }

                    ch = xmlContents.charAt(parseIdx);

                    if (ch == '?') {
                        parseIdxIncr(1);
                        if (pugi_endswith(xmlContents.charAt(parseIdx), '>')) {
                            cursor.value = workBuffer.toString();
                            pugilog(3,"Declaration/pi: "+cursor.value);
                            // The '>' may be the sentinel, in which case parseIdx stays on it and
                            // the main loop ends.
                            if (xmlContents.charAt(parseIdx) == '>') {
                                parseIdxIncr(1);
                            }
                            return pugi_popnode(cursor);
                        } else {
                            throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
                        }
                    } else {
                        workBuffer.append(ch);
                    }
                }
            } else {
                throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
            }
        } else {
            throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
        }
    }
    
    /**
     * Collects a name starting at parseIdx: the first character is taken without a check, since
     * callers have already vetted it or, for end tags, it is the '/'; later characters are taken
     * while elementChar holds. parseIdx is left on the first character after the name.
     */
    private String parseElementChar() throws xmlParseException {
        workBuffer.setLength(0);
        do {
            workBuffer.append(xmlContents.charAt(parseIdx));
            parseIdxIncr(1);
        }
        while (elementChar(xmlContents.charAt(parseIdx)));
        return workBuffer.toString();
}

    /**
     * Single pass over the buffer with cursor as the innermost open node: a start tag appends an
     * element and makes it the cursor, an end or self-closing tag returns to its parent, and other
     * constructs are appended under the cursor. Text and attribute values are stored raw, entity
     * references included. On success every element is closed, root has an element child and the
     * buffer is emptied; on failure an xmlParseException carries the status and the buffer keeps
     * its text.
     */
    private void parse_tree() throws xmlParseException {
        xml_node cursor = root;

        char ch = '\0';
        parseIdx = 0;
        // Initial fill; an empty file leaves only the sentinel, so the loop never runs and the
        // no-document-element check after it fails instead.
        nextReadXMLfile();

        if (xmlContents.length() == 0) {
            throw new xmlParseException(xml_parse_status.pugi_status_no_document_element);
        }

        while (xmlContents.charAt(parseIdx) != '\0') {
            if (xmlContents.charAt(parseIdx) == '<') {
                parseIdxIncr(1);
                if (elementCharStart(xmlContents.charAt(parseIdx))) { // starting character of element
                    cursor = append_new_node(cursor, xml_node_type.node_element);
                    if (cursor == null) {
                        throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);
                    }

                    cursor.name = parseElementChar();
                    // ch is the character after the name, and parseIdx moves past it, so on
                    // whitespace the attribute loop starts one character on.
                    ch = xmlContents.charAt(parseIdx);
                    parseIdxIncr(1); // parseChar(ch, ptr)
                    // here we have element name with / or > or whitespace needing processing
                    if (ch == '>') {
                        pugilog(3, "Processed XML element start " + cursor.name);
                        continue;  //goto LOC_LEAF
                    } else if (Character.isWhitespace(ch)) { // WHITESPACE
                        while (true) {
                            if (Character.isWhitespace(xmlContents.charAt(parseIdx))) {
                                parseIdxIncr(1);  //++parseIdx  is whitespace, get next char
                                continue;
                            }
                            if (!elementCharStart(xmlContents.charAt(parseIdx))) { // end of parse missing value or invalid name char
                                break;
                            }
                            String attrName = parseElementChar();
                            pugilog(4, "Found attribute " + attrName);

                            ch = xmlContents.charAt(parseIdx);
                            parseIdxIncr(1); // parseChar(ch, ptr)

                            // Whitespace between the name and '=' is skipped and the next
                            // non-space character becomes ch.
                            if (Character.isWhitespace(ch)) { // WS
                                while (Character.isWhitespace(xmlContents.charAt(parseIdx))) { // SS_WHITESPACE
                                    parseIdxIncr(1); // parseIdx++ // whitespace, get next char
                                }
                                ch = xmlContents.charAt(parseIdx);
                                parseIdxIncr(1); // get to next char, parseChar(ch, ptr)
                            }
                            if (ch != '=')  { // bad format
                                throw new xmlParseException(xml_parse_status.pugi_status_bad_attribute);
                            }

                            // advance to start quote
                            while (Character.isWhitespace(xmlContents.charAt(parseIdx))) { // SS_WHITESPACE
                                parseIdxIncr(1); // parseIdx++
                            }

                            if ((xmlContents.charAt(parseIdx) != '"') && (xmlContents.charAt(parseIdx) != '\'')) {
                                throw new xmlParseException(xml_parse_status.pugi_status_bad_attribute);
                            }
                            char startQuote = xmlContents.charAt(parseIdx);

                            // accumulate to end quote
                            parseIdxIncr(1); // ++parseIdx so we move past the quote
                            workBuffer.setLength(0);
                            while (true) {
                                char ch1 = xmlContents.charAt(parseIdx);

                                if (((startQuote == '"') && (ch1 == '"')) ||
                                        ((startQuote == '\'') && (ch1 == '\'')))  {
                                    String attrVal = workBuffer.toString();
                                    pugilog(4,"Found attribute value "+attrVal);
                                    // Namespace declarations are recorded as they are read and
                                    // also kept as ordinary attributes.
                                    if (supportNameSpace) {
                                        checkAddNamespace(attrName, attrVal, cursor);
                                    }
                                    parseIdxIncr(1);

                                    workBuffer.setLength(0);
                                    workBuffer.append(' ');
                                    workBuffer.append(attrName);
                                    workBuffer.append("=\"");
                                    workBuffer.append(attrVal);
                                    workBuffer.append('"');

                                    cursor.attribs.add(new xml_attribute(attrName, attrVal));
                                    // A name starting straight after the closing quote, as in
                                    // a="1"b="2", is rejected; attributes need whitespace between
                                    // them.
                                    if (elementCharStart(xmlContents.charAt(parseIdx))) { // bad XML
                                        throw new xmlParseException(xml_parse_status.pugi_status_bad_attribute);
                                    }
                                    break;
                                } else if (ch1 == '\0') {
                                    throw new xmlParseException(xml_parse_status.pugi_status_bad_attribute);
                                } else {
                                    workBuffer.append(ch1);
                                    parseIdxIncr(1);
                                }
                            }
                        }
           
                        if (xmlContents.charAt(parseIdx) == '/') { // bare element like <xxx />
                            parseIdxIncr(1); // get past /
                            if (xmlContents.charAt(parseIdx) == '>') {
                                // The element closes here, so namespace rewriting and scope
                                // popping happen now, before moving back to the parent.
                                if (supportNameSpace) {
                                    tagWithNamespace(cursor);
                                }
                                cursor = pugi_popnode(cursor);
                                parseIdxIncr(1);
                                continue; // goto LOC_LEAF
                            } else if (xmlContents.charAt(parseIdx) == '\0' && endch == '>') {
                                if (supportNameSpace) {
                                    tagWithNamespace(cursor);
                                }
                                cursor = pugi_popnode(cursor);
                            } else  {
                                throw new xmlParseException(xml_parse_status.pugi_status_bad_start_element);
                            }
                        } else if (xmlContents.charAt(parseIdx) == '>') {
                            parseIdxIncr(1);
                            continue; // goto LOC_LEAF
                        } else if (xmlContents.charAt(parseIdx) == '\0' && endch == '>') {
                            pugilog(4, "Found > at end of buffer after skipping whitespace after " + cursor.name);
                            continue; // goto LOC_LEAF
                        } else {
                            throw new xmlParseException(xml_parse_status.pugi_status_bad_start_element);
                        }
                    } else if (ch == '/') { // enclosing XML tag 
                        if (!pugi_endswith(xmlContents.charAt(parseIdx), '>')) {
                            throw new xmlParseException(xml_parse_status.pugi_status_bad_start_element);
                        }

                        if (supportNameSpace) {
                            tagWithNamespace(cursor);
                        }
                        cursor = pugi_popnode(cursor); // close off element
                        if (xmlContents.charAt(parseIdx) == '>') {
                            parseIdxIncr(1);
                        }
                        continue; // goto LOC_LEAF
                    } else if (ch == '\0') {
                        // The input ended right after the name; parseIdx is stepped back onto the
                        // sentinel so the main loop stops, provided the replaced last character
                        // was '>'.
                        parseIdx--;  // put back the character
                        if (endch != '>') {
                            throw new xmlParseException(xml_parse_status.pugi_status_bad_start_element);
                        }
                        continue;   //  goto LOC_LEAF
                    } else {
                        throw new xmlParseException(xml_parse_status.pugi_status_bad_start_element);
                    }
                } else { // possibilities 
                    // End tag: parseElementChar collects "/name", which is compared without regard
                    // to case with "/" plus the open element's name, so <Item>...</item> closes.
                    // The open name is still as written here because namespace rewriting runs only
                    // after the match.
                    if (xmlContents.charAt(parseIdx) == '/') {
                        if (cursor == null) {
                            throw new xmlParseException(xml_parse_status.pugi_status_bad_xml);
                        }               
                        String currentElementName = cursor.name;
 
                        if (currentElementName.isEmpty()) { // no parent => bad xml
                            throw new xmlParseException(xml_parse_status.pugi_status_end_element_mismatch);
                        }

                        String endTagName = parseElementChar();
                        pugilog(4, "Found XML element end " + endTagName);

                        // actually need to pop too as </abb>    (bare closing XML tag)
                        if (endTagName.compareToIgnoreCase("/" + currentElementName) != 0) { // close name != open name
                            throw new xmlParseException(xml_parse_status.pugi_status_end_element_mismatch);
                        } else {
                            if (supportNameSpace) {
                                tagWithNamespace(cursor);
                            }
                            cursor = pugi_popnode(cursor);   //  goto LOC_LEAF
                            // skip past >
                            
                            while (Character.isWhitespace(xmlContents.charAt(parseIdx))) { // SS_WHITESPACE
                                parseIdxIncr(1); // parseIdx++  // skip whitespace
                            }
          
                            // The sentinel here stands for the input's last character, which has
                            // to have been '>'.
                            if (xmlContents.charAt(parseIdx) == '\0') {
                                if (endch != '>') {
                                    throw new xmlParseException(xml_parse_status.pugi_status_bad_end_element);
                                }
                                continue; // goto LOC_LEAF
                            } else if (xmlContents.charAt(parseIdx) == '>') {
                                parseIdxIncr(1);
                                continue; // goto LOC_LEAF
                            } else  {
                                throw new xmlParseException(xml_parse_status.pugi_status_bad_end_element);
                            }
                        }
                    } else if (xmlContents.charAt(parseIdx) == '?') {
                        // Both helpers return the node they were given, so the cursor stays where
                        // it was.
                        cursor = parse_question(cursor); // Parse pi or declaration
                    } else if (xmlContents.charAt(parseIdx) == '!') {
                        cursor = parse_exclamation(cursor); // Parse comment/cdata/etc
                    } else if ((xmlContents.charAt(parseIdx) == '\0') && (endch == '?')) {
                        throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
                    } else {
                        throw new xmlParseException(xml_parse_status.pugi_status_unrecognized_tag);
                    }
                }
            } else { // not an element, so is pcdata
                // Parse PCDATA
                workBuffer.setLength(0); 
                // Text runs up to the next '<' or the sentinel. Text cut off by the sentinel ends
                // parsing without being stored, and whitespace-only text is dropped, so
                // indentation between tags is not kept.
                boolean allWhiteSpaces = true;
                // accumulate till find next marker. Chars may be new line, blanks etc
                do {
                    char pcdataCh = xmlContents.charAt(parseIdx);
                    if (!Character.isWhitespace(pcdataCh)) {
                        allWhiteSpaces = false;
                    }
                    workBuffer.append(pcdataCh);
                    parseIdxIncr(1);
                } while ((xmlContents.charAt(parseIdx) != '<') && (xmlContents.charAt(parseIdx) != 0));
  
                String pcdataValue = workBuffer.toString();
                if (xmlContents.charAt(parseIdx) == '\0') { // end of data
                    break;
                }

                if (cursor == null) {
                    throw new xmlParseException(xml_parse_status.pugi_status_bad_xml);
                }

                // create node only if it's not whitespace
                if (pcdataValue.isEmpty() || allWhiteSpaces) { // will ignore whitespace nodes with new line etc
                    pugilog(4, "Skipping blank pcdata");
                } else {
                    if (cursor != null) {
                        // The first non-blank text of a node that has no children and no value
                        // becomes its value; later text becomes pcdata children. <a>x<b/>y</a>
                        // gives a the value x, then children b and a pcdata node holding y.
                        if (cursor.first_child == null && cursor.value.isEmpty()) {
                            pugilog(3, "Adding pcdata as value of parent, "+pcdataValue);
                            cursor.value = pcdataValue;
                        } else {
                            pugilog(4, "Adding pcdata node "+pcdataValue);
                            xml_node pcdataNode  = append_new_node(cursor, xml_node_type.node_pcdata);
                            if (pcdataNode == null) {
                                throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);
                            }
                            pcdataNode.value = pcdataValue;  // horrible as lots of memory
                        }
                    }
                }
            }
        }
        // An element still open means a missing end tag.
        if (cursor != root) {
            throw new xmlParseException(xml_parse_status.pugi_status_end_element_mismatch);
        }

        // Skips declarations, comments and other leading nodes to find the first element under
        // root.
        xml_node docElement = root.first_child;
        while ((docElement != null) && (docElement.node_type != xml_node_type.node_element)) {
            docElement = docElement.next_sibling;
        }
        if (docElement == null) {
            throw new xmlParseException(xml_parse_status.pugi_status_no_document_element);
        }
        
        // Reached only on success; after a failure the buffer keeps its text.
        xmlContents.setLength(0);
        xmlContents.trimToSize();  // release memory aggressively
    }

    /**
     * Logs memory figures when the node count is a multiple of 100000, including 0.
     */
    private void checkMemoryUsage() {
        if (numNodesCreated % 100000 == 0) {
            long totalMem = Runtime.getRuntime().totalMemory();
            long freeMem = Runtime.getRuntime().freeMemory();
            long usedMem = totalMem - freeMem;
            pugilog(3, "Total memory="+totalMem+" Free="+freeMem+" Used="+usedMem+" Nodes="+numNodesCreated+" Read="+numCharsRead);
        }
    }
    
    /**
     * Appends child as the last child of node in constant time: first_child.prev_sibling_c points
     * at the last child and each later child's prev_sibling_c at its predecessor. Adding C after A
     * and B: tail is B, B.next_sibling becomes C, C.prev_sibling_c becomes B and A.prev_sibling_c
     * becomes C. A null node makes child the root.
     */
    private void append_node(xml_node child, xml_node node) {
        if (node == null) {
            root = child; // root has no parent
            child.prev_sibling_c = child;
            return;
        }

        child.parent = node;
        xml_node head = node.first_child;

        if (head != null) {
            xml_node tail = head.prev_sibling_c;

            tail.next_sibling = child; // insert into linked list
            child.prev_sibling_c = tail;
            head.prev_sibling_c = child;
        } else {
            node.first_child = child; // node has no children
            child.prev_sibling_c = child;
        }
    }

    /**
     * Creates, links and counts a node; the caller makes it the cursor when it opens a scope.
     */
    private xml_node append_new_node(xml_node node, xml_node_type node_type) {
        xml_node child = new xml_node(node_type);
        if (child == null) {
            return null;
        }

        append_node(child, node);
        numNodesCreated++;
        return child;
    }

    /**
     * setLength(0) keeps the allocated capacity for reuse.
     */
    private void resetBuffer() {
        xmlContents.setLength(0);  // java so don't have to release memory 
    }
    
    /**
     * Bytes are decoded as UTF-8, the charset save_file writes.
     * resetBuffer clears leftovers from an earlier load.
     */
    private void openReadXMLfile(String filePath) throws IOException {
        resetBuffer();
        this.fis = new FileInputStream(filePath);
        // The readers are stacked on this stream, but nothing is read through them until skipBOM
        // below has run.
        this.ubis = new UnicodeBOMInputStream(this.fis);
        this.isr = new InputStreamReader(this.ubis, "UTF-8");
        this.reader = new BufferedReader(this.isr);
        // Needed to strip off 3 byte signature 
        this.ubis.skipBOM(); 
    }

    private void closeReadXMLfile() throws IOException {
        // Closing the BufferedReader also closes the InputStreamReader under it.
        reader.close();
    }

    /**
     * Refills the buffer. First it drops the consumed prefix: at parseIdx 5000 in a 5080-character
     * buffer the last 80 characters move to the front and parseIdx becomes 0. It then appends
     * 1024-character reads until the buffer passes enoughSize or the input ends. At end of input
     * the last character is swapped for the '\0' sentinel and saved in endch, or a lone '\0' is
     * appended to an empty buffer, so scans find a terminator. A read error becomes an io_error
     * parse exception.
     */
    private void nextReadXMLfile()  throws xmlParseException {
        if (reachedEOF) {
            pugilog(5, "Already reached end of file previously");
            return;
        }
        
        if (parseIdx > 0) {
            // Advanced parse location, need to discard already used data
            String restOfBuffer = xmlContents.substring(parseIdx);
            resetBuffer();
            xmlContents.append(restOfBuffer);
            parseIdx = 0;
        }
        
        char [] buf = new char[readChunkSize];
        int numRead = -1;
        while (true) {
            try {
                numRead = reader.read(buf);
            }
            catch (IOException e1) {
                throw new xmlParseException(xml_parse_status.pugi_status_io_error);
            }
            
            if (numRead == -1) {
                reachedEOF = true;
                pugilog(3, "Reached end of file");
                int xmlContentsLen = xmlContents.length();
                pugilog(3, "Number of chars left to process in buffer = " + xmlContentsLen);
                // mark end of file - last buffer
                if (xmlContentsLen > 0) {
                    endch = xmlContents.charAt(xmlContentsLen-1); // last char in buffer
                    // override it
                    xmlContents.setCharAt(xmlContentsLen-1, '\0');
                } else {
                    xmlContents.append('\0');
                }
                return;
            }
            // Got some data to append to StringBuilder
            // Will end up with large StringBuilder buffer - quite inefficient
            String readData = String.valueOf(buf, 0, numRead);
            numCharsRead += numRead;
            xmlContents.append(readData);
            
            int length = xmlContents.length();
            if (length > enoughSize) {
                pugilog(3, "Read enough in buffer for now");
                return;   // got enough in buffer. Rest will be read later.
            }
        }
    }

    /**
     * Refills before moving whenever fewer than readMoreSize characters lie past parseIdx; a
     * refill resets parseIdx to 0 first, so the increment lands on the same character. Example:
     * length 1000 and parseIdx 950 leave 50, so the buffer is compacted and parseIdx becomes 0
     * plus increment.
     */
    private void parseIdxIncr(int increment) throws xmlParseException {
        // top up buffer 
        int i = xmlContents.length() - parseIdx;
        if (i < readMoreSize) {
            nextReadXMLfile();  // get more chars
        }
        parseIdx += increment;
    }

    /* Saving */
    public void save_file(String path, String indent, int flags, xml_encoding encoding) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }

            BufferedWriter bw = null;
            OutputStreamWriter osw = null;
            FileOutputStream fos = null;

            try {
                // Opening without append truncates the file, so the length test below sees 0 and
                // the mark is written on every save.
                fos = new FileOutputStream(file, false); // overwrite
            } catch (FileNotFoundException e) {
                Datamasker.processOutputs(e.getMessage());
                return;
            }

            try {
            if (file.length() < 1) {
                // need to write UTF-8 Byte Order Mark: ef bb bf
                byte[] bom = new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
                fos.write(bom);
            }

            osw = new OutputStreamWriter(fos, "UTF-8");
            bw = new BufferedWriter(osw);

            node_output(bw, root, indent, flags, 0);
            } finally {
                // Closing the BufferedWriter flushes it and closes the writer and stream beneath;
                // if it was never created the stream is closed directly.
                if (bw != null) {
                    bw.close();
                } else {
                    fos.close();
                }
            }
        } catch (IOException e) {
            pugilogerror(xml_parse_status.pugi_status_write_xml.toString(), e.getMessage());
        }
    }
    
    private void text_output(BufferedWriter bw, String str, int flags)   throws IOException {
        bw.write(str);
    }
           
    /**
     * The value is written verbatim between the markers.
     */
    private void text_output_cdata(BufferedWriter bw, String str)  throws IOException {
        bw.write("<![CDATA[");
        bw.write(str);
        bw.write("]]>");
    }

    /**
     * Writes indent once per level, e.g. depth 2 with a tab gives two tabs.
     */
    private void text_output_indent(BufferedWriter bw, String indent, int indent_length, int depth)  throws IOException {
        for (int i=0; i<depth; ++i) {
            bw.write(indent);
        }
    }

    private void node_output_comment(BufferedWriter bw, String str)  throws IOException {
        bw.write("<!--");
        bw.write(str);
        bw.write("-->");
    }

    private void node_output_pi_value(BufferedWriter bw, String str)  throws IOException {
        bw.write(str);
    }

    /**
     * Writes an element's start tag and returns true when its children still have to be written.
     * With no children it finishes the element here: a value gives <a>x</a>, an empty value gives
     * <a />. With children, any value is written right after '>', ahead of the children. Values
     * come out as stored, so entity references kept by the parser reappear as written.
     */
    private boolean node_output_start(BufferedWriter bw, xml_node node, String indent, int indent_length, int flags, int depth)  throws IOException {
        bw.write('<');
        if (supportNameSpace) {
            bw.write(node.name.isEmpty() ? default_name : unnormaliseNamespacePrefix(node));
        } else {
            bw.write(node.name.isEmpty() ? default_name : node.name);
        }

        int attribStrLen = node.attribs.size();

        if (attribStrLen > 0) {
            String SPACE = " ";
            bw.write(SPACE);
            // Namespace mode writes attribute names with their original prefixes restored from
            // ns_prefix.
            if (supportNameSpace) {
                bw.write(convertXmlAttributeListToString(normaliseAttribsNamespaceNew(node, false)));
            } else {
                bw.write(convertXmlAttributeListToString(node.attribs));
            }
        }

        if (node.first_child == null) {
            if (node.value.length() > 0) {
                bw.write('>');
                bw.write(node.value);
                node_output_end(bw, node);
            } else {
                bw.write(" />");
            }
            return false;
        }
        else {
            bw.write('>');
            if (node.value.length() > 0) {
                bw.write(node.value);
            }
            return true;
        }
    }

    /**
     * Pairs are joined by single spaces, each value in double quotes with any double quote in it
     * written as &quot;.
     */
    private String convertXmlAttributeListToString(List<xml_attribute> xmlAttributeList) {
        // Example: a with value 1 and b with value x"y give a="1" b="x&quot;y".
        String SPACE = " ";
        return xmlAttributeList.stream()
                .map(attr -> attr.getName() + "=\"" + attr.getValue().replace("\"", "&quot;") + "\"")
                .collect(Collectors.joining(SPACE));
    }

    private void node_output_end(BufferedWriter bw, xml_node node)  throws IOException {
        bw.write("</");
        // Namespace mode restores the name with unnormaliseNamespacePrefix, matching the start
        // tag.
        if (supportNameSpace) {
            bw.write(node.name.isEmpty() ? default_name : unnormaliseNamespacePrefix(node));
        } else {
            bw.write(node.name.isEmpty() ? default_name : node.name);
        }
        bw.write(">");
    }
    
    /**
     * Writes nodes that hold no nested tags; element, document, root and null nodes write nothing
     * here because node_output handles their structure.
     */
    private void node_output_simple(BufferedWriter bw, xml_node node, String indent, int flags, int depth)  throws IOException {
        switch (node.node_type) {
            case node_pcdata:
                bw.write(node.value);
                break;
            case node_cdata:
                text_output_cdata(bw, node.value);
                break;
            case node_comment:
                node_output_comment(bw, node.value);
                break;
            // PI and declaration names are never rewritten, so they go out as read.
            case node_pi:
            case node_declaration:
                bw.write("<?");
                bw.write(node.name.isEmpty() ? default_name : node.name);
                if (!node.value.isEmpty()) {
                    bw.write(' ');
                    node_output_pi_value(bw, node.value);
                }
                bw.write("?>");
                break;
            case node_doctype:
                bw.write("<!DOCTYPE");
                if (!node.value.isEmpty()) {
                    bw.write(' ');
                    bw.write(node.value);
                }
                bw.write('>');
                break;
            case node_document:
                break;
            case node_element:
                break;
            case node_root:
            case node_null:
                break;
        }
    }
            
    /**
     * Depth-first walk without recursion, using first_child to go down and next_sibling or parent
     * to go on; it stops on returning to the root field, so it is called with root. indent_flags
     * carries layout state: after text or CDATA it is 0, so the next tag or end tag follows on the
     * same line. Example, tab indent, a declaration then <a> holding <b> valued x: the
     * declaration, <a>, a tab and <b>x</b>, then </a>, each on its own line.
     */
    private void node_output(BufferedWriter bw, xml_node startNode, String indent, int flags, int depth)  throws IOException {
        // Indentation applies only with format_indent or format_indent_attributes set and
        // format_raw clear.
        int indent_length = ((flags & (format_indent | format_indent_attributes)) != 0 && ((flags & format_raw) == 0)) ? indent.length() : 0;
        // Starts with indent but no newline bit, so no blank line comes before the first output
        // line.
        int indent_flags = indent_indent;
        xml_node node = startNode;
        while (true) {
            if (node.node_type == xml_node_type.node_root) {
                if (node.first_child == null) {
                    break;  // done, return
                }
                node = node.first_child;
            } else {
                // Treat pcdata and cdata side by side
                if ((node.node_type == xml_node_type.node_pcdata) || (node.node_type == xml_node_type.node_cdata)) {
                    node_output_simple(bw, node, indent, flags, depth);
                    indent_flags = 0;
                } else {
                    // For everything but pcdata and cdata put on separate lines
                    // New line when requested
                    if (((indent_flags & indent_newline) != 0) && ((flags & format_raw) == 0)) {
                        bw.newLine();
                    }

                    // Write indented text when requested
                    if (((indent_flags & indent_indent) != 0) && (indent_length > 0)) {
                        text_output_indent(bw, indent, indent_length, depth);
                    }

                    if (node.node_type == xml_node_type.node_element) {
                        indent_flags = indent_indent | indent_newline;

                        boolean repeat = node_output_start(bw, node, indent, indent_length, flags, depth);
                        if (repeat) {
                            // move down element stack 
                            node = node.first_child;
                            depth++;
                            continue;
                        }
                    } else if (node.node_type == xml_node_type.node_document) {
                        indent_flags = indent_indent;
                        if (node.first_child != null) {
                            node = node.first_child;
                            continue;
                        }
                    } else {
                        node_output_simple(bw, node, indent, flags, depth);
                        indent_flags = indent_indent | indent_newline;
                    }
                }

                // After a node is written, climb until a next sibling exists, writing an end tag
                // and lowering depth for each element left; reaching root ends the walk.
                while (node != root) {
                    if (node.next_sibling != null) {
                        node = node.next_sibling;
                        break;  // node loop
                    }
                    else {
                        node = node.parent;  // moving up the stack
                        if (node.node_type == xml_node_type.node_element) {
                            // unwind. Write indent and element end when necessary
                            depth--;
                            if (((indent_flags & indent_newline) != 0) && ((flags & format_raw) == 0)) {
                                bw.newLine();
                            }

                            if (((indent_flags & indent_indent) != 0) && (indent_length > 0)) {
                                text_output_indent(bw, indent, indent_length, depth);
                            }
                            node_output_end(bw, node);
                            indent_flags = indent_indent | indent_newline;
                        }
                    }
                }
               if (node == root) {
                    break; // end of stack
                }
            }
        }
        // Final newline unless the last thing written was text.
        if (((indent_flags & indent_newline) != 0) && ((flags & format_raw) == 0)) {
            bw.newLine();
        }
    }
    
    /**
     * Returns null for an empty query or when parsing or evaluating it throws, logging the status,
     * the query text and the exception message; otherwise the query is evaluated against root.
     */
    public List<xml_node> select_nodes(String queryStr) {
        if (queryStr.isEmpty()) {
            return null;
        }

        try {
            xpath_query xpathQuery = new xpath_query(this, queryStr);
            xpathQuery.parse();
            return xpathQuery.evaluate_node_set(root);
        } catch (Exception ex) {
            pugilogerror(xml_parse_status.pugi_status_error_xpath_query.toString(), queryStr);
            pugilogerror("", ex.getMessage());
        }
        return null;
    }

    /**
     * Parses "prefix=urn" pairs separated by ';', trimming both sides, e.g. "x = urn:a;y=urn:b".
     * Each pair is matched against namespaces seen while loading, so this must run after
     * load_file; a URN not found is only logged and its prefix stays unmapped. A pair without '='
     * fails the call, though earlier pairs stay added. Entries accumulate across calls.
     */
    public boolean setXPathNamespaceMap(String xPathNamespaceMap) {
        if (!supportNameSpace) {
            pugilogerror("", "xmlnamespaceaware option is not set");
            return false;
        }
        pugilog(2, "XPath namespace map: " + xPathNamespaceMap);
        if (xPathNamespaceMap.isEmpty()) {
            return true;
        }
        
        String [] nsArr = xPathNamespaceMap.split(";");
        if ((nsArr == null) ||(nsArr.length == 0)) {
            pugilogerror("", "xpathnamespacemap option is badly formatted");
            return false;
        }

        for (int nsIdx=0; nsIdx<nsArr.length; nsIdx++) {
            String nsStr = nsArr[nsIdx];
            int idxCol = nsStr.indexOf('=');
            if (idxCol == -1) {
                pugilogerror("", "xpathnamespacemap option is badly formatted");
                return false;
            }
            
            String prefix = nsStr.substring(0, idxCol).trim();
            String url = nsStr.substring(idxCol+1).trim();
            // check this URL has been seen
            boolean foundNs = false;  // look for match urn
            for (int i=0; i<namespaces.size(); i++) {
       
                xml_namespace ns = namespaces.get(i);
                if (ns.urn.compareTo(url) == 0) {
                    pugilog(3, "Found matching url " + ns.idx + " " + url + " for prefix " + prefix + " in XPath namespace map");
                    xpath_namespace_map xpMap = new xpath_namespace_map(ns.idx, prefix);
                    xpathNsMap.add(xpMap);
                    foundNs = true;
                    break;
                }
            }

            if (!foundNs) {
                pugilog(3, "Could not find matching url " + url + " for prefix " + prefix + " in XPath namespace map");
            }
        }
        return true;
    }
    
    /**
     * Turns an XPath prefix into the n_<idx> form used in parsed names, from the first matching
     * map entry, or returns null when the prefix is unmapped; x mapped to idx 2 gives n_2. The map
     * exists only with namespace support.
     */
    public String getXPathNormPrefix(String prefix) {
        for (int i=0; i<xpathNsMap.size(); i++) {
            xpath_namespace_map xpMap = xpathNsMap.get(i);
            if (prefix.compareTo(xpMap.prefix) == 0) {
                return nspref + String.valueOf(xpMap.idx);
            }
        }
        return null;
    }

    /**
     * Prints a timestamped progress line to standard output.
     */
    private static void PrintTimeMarker(String msg) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();

        System.out.println(dateFormat.format(date)+" : " + msg);
    }
    
	public static void main(String[] args) {

	    // Load messages
	    Locale locale = new Locale("de");
	    try {
	            // A failure to load the bundle is only printed and the run continues.
	            Datamasker.messages = ResourceBundle.getBundle("SDMmessages", locale);
	    } catch (Exception ex) {
	            System.out.println("Unable to load resource bundle");
	    }

            boolean supportNamespace = false;
            
		if (args.length < 3) {
			System.err.println("pugixml xml_file xpath_query mask [xpathnamespacemap]");
                        Datamasker.FDMExit(1);
		}
		String xmlFile = args[0];
	     	String xpath = args[1];
		String mask = args[2];
                String xpathnamespacemap = "";
                if (args.length > 3) {
                    supportNamespace = true;
                    xpathnamespacemap = args[3];
                }
                
		PrintTimeMarker("XML file=" + xmlFile + ", XPATH="+xpath + ", mask="+mask);
		xml_document xmlDoc = new xml_document(supportNamespace);
		// Parse the XML file
                xml_document.setLogLevel(true, 4);        
		xml_parse_result res = xmlDoc.load_file(xmlFile);
		PrintTimeMarker("Parsed XML file, rc="+res.status);
		if (res.status != xml_parse_status.pugi_status_ok) {
                    Datamasker.FDMExit(1);
                }
                
                if (supportNamespace) { // xml_document.parse has been done
                    // Needs the namespaces gathered by load_file, hence its place after loading.
                    if (!xmlDoc.setXPathNamespaceMap(xpathnamespacemap)) {
                        PrintTimeMarker("Error in XPath namespace map " + xpathnamespacemap);
			Datamasker.FDMExit(1);
                    }
                }

		// run XPATH query
		List<xml_node> selNodes = xmlDoc.select_nodes(xpath);
                if (selNodes == null) {
                    Datamasker.FDMExit(1);
                }
                
                PrintTimeMarker("Selected nodes "+selNodes.size());
		for (int i=0; i<selNodes.size(); i++) {
			// Mask text goes in front of the current value, so value abc with mask X becomes Xabc.
			selNodes.get(i).value = mask+selNodes.get(i).value;
		}
		PrintTimeMarker("Updated nodes");
		xmlDoc.save_file(xmlFile+".scramble.xml", "\t", xml_document.format_indent, xml_encoding.encoding_utf8);
		PrintTimeMarker("Wrote XML output file "+xmlFile+".scramble.xml");
                if (supportNamespace) {
                    System.out.println("Namespaces:");
                    // Lists every declaration, repeats included, with its idx, declaring element
                    // and URN.
                    for (int i = 0; i < xmlDoc.namespaces.size(); i++) {
                        xml_namespace ns = xmlDoc.namespaces.get(i);
                        System.out.println(ns.idx + " <" + ((xml_node)ns.xmlNode).name + "> " + ns.prefix + " = " + ns.urn);
                    }
		}
	}
}
