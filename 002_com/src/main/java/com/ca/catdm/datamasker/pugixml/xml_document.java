package com.ca.catdm.datamasker.pugixml;

import com.torbetix.products.datamasker.Datamasker;
import com.torbetix.products.datamasker.UnicodeBOMInputStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class xml_document {
	
	public enum xml_encoding
	{
		encoding_auto,    // Auto-detect input encoding using BOM or < / <? detection; use UTF8 for file output
		encoding_utf8,    // UTF8 encoding
		encoding_utf16_le,// Little-endian UTF16
		encoding_utf16_be,// Big-endian UTF16
		encoding_utf16,   // UTF16 with native endianness
		encoding_utf32_le,// Little-endian UTF32
		encoding_utf32_be,// Big-endian UTF32
		encoding_utf32,   // UTF32 with native endianness
		encoding_wchar,   // The same encoding wchar_t has (either UTF16 or UTF32)
		encoding_latin1
	}

	
    public enum xml_node_type
    {
        node_null,          // Empty (null) node handle
        node_root,          // Root of document
        node_document,      // Document node
        node_element,       // Element <name attr1=value1 .../>
        node_pcdata,        // Plain character data
        node_cdata,         // Character data <![CDATA[ ... ]]>
        node_comment,       // Comment <!-- ... -->
        node_pi,            // Processing instruction <? name ?>
        node_declaration,   // Document declaration <?xml version="1.0"?>
        node_doctype        // Document type declaration <!DOCTYPE doc>
    }	

    private StringBuilder xmlContents;
    
    public enum xml_parse_status
    {
        pugi_status_ok,                   // No error
        pugi_status_no_file,              // No file specified
        pugi_status_file_not_found,       // File not found
        pugi_status_io_error,             // Error reading from file/stream
        pugi_status_close_io_error,
        pugi_status_out_of_memory,        // Could not allocate memory
        pugi_status_internal_error,       // Internal error occurred
        pugi_status_unrecognized_tag,     // Parser could not determine tag type
        pugi_status_bad_processing_instruction,     // Parsing error occurred while parsing document declaration/processing instruction
        pugi_status_bad_comment,          // Parsing error occurred while parsing comment
        pugi_status_bad_cdata,            // Parsing error occurred while parsing CDATA section
        pugi_status_bad_doctype,          // Parsing error occurred while parsing document type declaration
        pugi_status_bad_pcdata,           // Parsing error occurred while parsing PCDATA section
        pugi_status_bad_start_element,    // Parsing error occurred while parsing start element tag
        pugi_status_bad_attribute,        // Parsing error occurred while parsing element attribute
        pugi_status_bad_end_element,      // Parsing error occurred while parsing end element tag
        pugi_status_end_element_mismatch, // There was a mismatch of start-end tags (closing tag had incorrect name, some tag was unclosed)
        pugi_status_append_invalid_root,  // Unable to append nodes since root type is not node_element or node_document

        pugi_status_no_document_element,  // Parsing resulted in a document without element nodes
       
        pugi_status_bad_xml,			// Bad JAVA XML processing
		pugi_status_write_xml,			// Error writing XML document to file
   	    pugi_status_error_xpath_query   // Error in xpath query string
    };    
    
    
	public class xml_parse_result
	{
	
	    public xml_parse_status status; // Parsing status (see xml_parse_status)
	    		
		public xml_parse_result(xml_parse_status status) {
			super();
			this.status = status;
		}
	}

    
    private xml_parse_result make_parse_result(xml_parse_status status)
    {
    	xml_parse_result result = new xml_parse_result(status);

        return result;
    }
    
    // Name written for nodes without a name
    private static final String default_name = ":anonymous";    

    
    // Read more into buffer when fewer than this many chars remain to be parsed
    private final int readMoreSize = 100;	    
    
    // Keep reading into the buffer until it holds more than this many chars
    private final int enoughSize = 102400000;
    //
    // Number of chars read into buffer at a time
    //	
    private final int readChunkSize = 1024;
    
    /**
     * Position of the next char to parse in xmlContents; reset to 0 whenever the buffer is
     * shifted.
     */
    private int parseIdx;
    private boolean reachedEOF;
    /**
     * The file's last char, which nextReadXMLfile overwrites with the '\0' sentinel; '\0' until
     * then.
     */
    private char endch;
    
    // File IO
    private FileInputStream fis;
    private UnicodeBOMInputStream ubis;
    private InputStreamReader isr;
    private BufferedReader reader;
    
    // Root of the DOM tree built by parsing the XML document
    private xml_node root;
    private long numNodesCreated;
    private long numCharsRead;
    
    // Use a work buffer
    private StringBuilder workBuffer;
    
    // Namespace support
    boolean supportNameSpace;
    /**
     * A namespace declaration found while parsing. idx is shared by all declarations of the same
     * URN. xmlNode is the element that declared it and decides when it leaves scope.
     */
    private class xml_namespace
    {
    	int idx;	// zero-based index of the namespace
    	String prefix;
    	String urn;	// Uniform Resource Name of the namespace
    	xml_node xmlNode;
    	
		xml_namespace(int idx, String prefix, String urn, xml_node xmlNode) {
			this.idx = idx;
			this.prefix = prefix;
			this.urn = urn;
			this.xmlNode = xmlNode;
		}
    }
    /**
     * Maps a prefix used in XPath queries to the index of a document namespace, so the prefix can
     * be turned into "n_"+idx.
     */
    private class xpath_namespace_map
    {
    	int idx;
    	String prefix;
    	
		xpath_namespace_map(int idx, String prefix) {
			this.idx = idx;
			this.prefix = prefix;
		}    	
    }
    
    List<xml_namespace> namespaces;	// List of all namespaces declared in an XML file
    List<xml_namespace> namespaceStack;	// Namespaces currently in scope while parsing
    /**
     * Filled by setXPathNamespaceMap and searched by getXPathNormPrefix.
     */
    List<xpath_namespace_map> xpathNsMap;
    
    private final String nspref = "n_";    
    
    /**
     * The same URN always gets the same index, even when declared again with another prefix. A new
     * index is the list size, which also counts repeated declarations: declaring urn A, A again,
     * then B gives indexes 0, 0 and 2.
     */
    private int getNamespaceIdx(String urn)
    {
    	int nssSize = namespaces.size();
    	
    	for (int i=0; i<nssSize; i++)
    	{
    		xml_namespace ns = namespaces.get(i);  		
    		if (ns.urn.compareTo(urn) == 0)
    		{
    			pugilog(3, "Found existing namespace "+ns.idx+" with same urn "+ns.urn);
    			return ns.idx;
    		}
    	}    	
    	// Return next free index
    	return nssSize;
    }    

    
    /**
     * Called for every attribute while the start tag is parsed, before the element's own name is
     * normalised at its end tag, so a declaration applies to the element that carries it. Returns
     * false for attributes other than xmlns and xmlns:*.
     */
    private boolean checkAddNamespace(String attrName, String attrVal, xml_node xmlNode)
    {
    	xml_namespace ns = null;
    	
    	int idx = getNamespaceIdx(attrVal);   	
    	
    	if (attrName.compareTo("xmlns") == 0) {
    		//XML namespace default prefix=""
    		ns =  new xml_namespace(idx, "", attrVal, xmlNode);    		
    	}
    	else if (attrName.startsWith("xmlns:")) {
    		// XML namespace prefix "xmlns:"
    		ns =  new xml_namespace(idx, attrName.substring(6), attrVal, xmlNode);
    	}
    	else
    		return false;
    	
    	// Add namespace definition into list of namespaces and stack of currently in-scope namespaces
    	//
    	pugilog(3, "Adding namespace "+ns.idx+" <"+ns.xmlNode.name+"> "+ns.prefix+" = "+ns.urn);
    	    	
    	// Every declaration is kept, duplicates included. The stack entry is removed again when
    	// xmlNode closes.
    	namespaces.add(ns);
    	namespaceStack.add(ns);
    	
    	return true;
    }
    
    /*
     * XML namespace support
     * ---------------------
     * Replace user defined xml namespace prefixes with a normalised namespace prefix "n_X",
     *  where X is the zero-based index of the namespace declared in the document.
     *
     * As part of the xml file reading, the namespaces are extracted from the XML file and stored along with the 
     *   node they were declared against.
     * We also maintain a stack which tracks which namespaces are currently in scope, and this allows us to construct
     *  the normalised prefix for nodes and attributes.
     * The original prefixes are kept in each node so that they can be restored when writing the XML file.
     */
    
    private String getNormalisedPrefix(xml_node xmlNode, String actualPrefix) {
    	int idx, stackLen;
    	xml_namespace ns;
    	
    	// Each call records the original prefix followed by ',' on the node, even when no
    	// namespace matches. Entry 0 is therefore the element name's prefix and entry n the n-th
    	// prefixed attribute's. The restore functions depend on this order.
    	xmlNode.ns_prefix+=actualPrefix;
    	xmlNode.ns_prefix+=',';
    	
    	stackLen = namespaceStack.size();
    	
    	// Searches from the top so the innermost declaration of a prefix wins. An unprefixed name
    	// matches the default namespace (prefix ""). Returns "" when nothing in scope matches, and
    	// the caller then leaves the name unchanged.
    	for (idx=stackLen-1; idx>=0; idx--) {
    		ns = namespaceStack.get(idx);
    		
    		if (ns.prefix.compareTo(actualPrefix) == 0) {
    			StringBuilder builder = new StringBuilder(nspref);
    			builder.append(ns.idx);
    			
    			return builder.toString();
    		}
    	}
    	
    	return "";
    }   	
    
    
    /**
     * E.g. "a:item" with xmlns:a declared as namespace 2 becomes "n_2:item". "item" under default
     * namespace 0 becomes "n_0:item".
     */
    private void normaliseNamespacePrefix(xml_node xmlNode) {
    	
    	String name = xmlNode.name;
    	String actualPrefix = "";
    	
    	int idxOfCol = name.indexOf(':');
    	if (idxOfCol > 0)
    		actualPrefix = name.substring(0, idxOfCol);
     
    	String normPrefix = getNormalisedPrefix(xmlNode, actualPrefix);
    	if (normPrefix.isEmpty())
    		return;
    	
    	// Construct normalised node name
    	if (idxOfCol == -1)
    		// No column, therefore no prefix exists (which is ok)
    		xmlNode.name = normPrefix+':'+name;
    	else
    		xmlNode.name = normPrefix+name.substring(idxOfCol);
    }
   

    
    /**
     * Takes every declaration made on xmlNode out of scope. Walking backwards keeps each removal
     * from shifting entries still to be visited.
     */
    private void popNamespaces(xml_node xmlNode) {  	
    	int idx, stackLen;
    	xml_namespace ns;
    	
    	stackLen = namespaceStack.size();

    	for (idx=stackLen-1; idx>=0; idx--) {
    		ns = namespaceStack.get(idx);
    		
    		if (ns.xmlNode == xmlNode) {
    			// Remove namespace from scope when the XML node ends
    			pugilog(3, "Removing namespace from scope "+ns.idx+" <"+ns.xmlNode.name+"> "+ns.prefix+" = "+ns.urn);   			
    			namespaceStack.remove(idx);		
    		}
    	}
    }
    
    // Normalise (or restore) the namespace prefixes of the XML node attributes
    //
    private String normaliseAttribsNamespace(xml_node xmlNode, int attribStrLen, String attribs, boolean doNormalise)
    {
    	char ch;
    	String[] attribOrigPrefixes = null;
    	boolean inAttrName = true;
     	
    	// workBuffer is shared with the parser and is overwritten here. The result is returned as
    	// a separate String.
    	workBuffer.setLength(0);
    	workBuffer.append(' ');
    	
    	
    	// Each variable that contains a prefix is tracked as we process the attributes string
    	int attribPrefixCount = 0;   	
    	
    	// Track start of possible namespace prefix variable name before normalising it
    	int wkStartNameIdx = 1;
    	
    	// When restoring, entry 0 holds the element name's prefix and entries from 1 on hold the
    	// prefixed attributes, as recorded by getNormalisedPrefix.
    	if (!doNormalise)
    		attribOrigPrefixes = xmlNode.ns_prefix.split(",");
    	
    	// Process the attributes string to normalise ALL namespace prefixes of the attribute names
    	//    
    	for (int attrIdx=1; attrIdx<attribStrLen; attrIdx++) {
    		ch = attribs.charAt(attrIdx);
    		
    		 if (inAttrName) {
    			 // A ':' in the name marks a prefix: the chars since wkStartNameIdx are the
    			 // prefix, e.g. "a" in ' a:id="1"'. This includes "xmlns" in xmlns:a, which never
    			 // matches a namespace and stays as written. Only prefixed names are counted,
    			 // matching how the entries were recorded.
    			 if (ch == ':') {
    				 // When normalising, get the new normalised prefix corresponding to the 
    				 //  prefixed variable name
    				 String normalisedPrefix;
    				 
    				 if (doNormalise)
    					 normalisedPrefix = getNormalisedPrefix(xmlNode, workBuffer.substring(wkStartNameIdx));
    				 else {
    					 // Unnormalise to retrieve original prefixes
    					 attribPrefixCount++;
    					 normalisedPrefix = unnormaliseAttrNamespacePrefix(attribOrigPrefixes, attribPrefixCount, workBuffer.substring(wkStartNameIdx));
    				 }
    				 
    				 String modPrefix = normalisedPrefix;
    				 if (!modPrefix.isEmpty()) {
    					 // Replace original prefix string with modified prefix string
    					 workBuffer.delete(wkStartNameIdx, workBuffer.length());
    					 workBuffer.append(modPrefix);
    				 }
    				 
    				 workBuffer.append(ch);
    				 inAttrName = false;
    			 }
    			 else if (ch == '=') {
    				 workBuffer.append(ch);
    				 inAttrName = false;
    			 }
    			 else
    				 workBuffer.append(ch);
    		 }
    		 else if ( (ch == '"') && (attrIdx<attribStrLen-1) && 
    			      (attribs.charAt(attrIdx+1) == ' ') && (attrIdx>0) && 
    			      (attribs.charAt(attrIdx-1) != '\\') && (attribs.charAt(attrIdx-1) != '=') ) {
    			 // End of attribute variable value
    			 workBuffer.append("\" ");
    			 // In the stored ' name="value"' layout, a '"' followed by ' ' and not preceded by
    			 // '=' or '\' closes a value. The following space is copied here and skipped. The
    			 // last value has no space after it, so its quote is copied as an ordinary char.
    			 attrIdx++;	// move to next and ignore following space
    			 
    			 // Set index for the start of the next attribute name
    			 wkStartNameIdx = workBuffer.length(); 	
    			 inAttrName = true;
    		 }
    		 else
    			 // Normal case, append to work buffer
    			 workBuffer.append(ch); 
    	}
    	
    	return workBuffer.toString();
    }    

    // Normalise node name and attributes, then remove the namespaces declared on this node from scope
    //
    private void tagWithNamespace(xml_node xmlNode)
    {
    	// Order matters: name and attributes are normalised while this element's own declarations
    	// are still in scope, and only then are they popped.
    	normaliseNamespacePrefix(xmlNode);
    	
    	pugilog(3, "Normalised node name as "+xmlNode.name);
    	
    	int attribStrLen = xmlNode.attribs.length();
    	if (attribStrLen > 0)
    		xmlNode.attribs = normaliseAttribsNamespace(xmlNode, attribStrLen, xmlNode.attribs, true);

    	popNamespaces(xmlNode);
    }
    
    /**
     * Restores the name for output. "n_2:item" with ns_prefix "a,..." gives "a:item", and
     * "n_0:item" with ns_prefix ",..." gives "item". Names without "n_" or without a recorded
     * prefix list come back unchanged.
     */
    private String unnormaliseNamespacePrefix(xml_node xmlNode) {
    	String name = xmlNode.name;
    	
    	// If not a normalised node name....
    	if (!name.startsWith(nspref)) return name;
    	   	    	
    	// This is a normalised node name with a prefix of the form "n_#".
    	// So lets unnormalise it
    	int idxOfCol = name.indexOf(':');
    	if (idxOfCol == -1) return name;
    	
    	// Get prefix list and return the original prefix of the node name
    	// 
    	String ns_prefix = xmlNode.ns_prefix;
    	if (ns_prefix.isEmpty()) return name; // No prefixes themselves
    	
    	int idxOfComma = ns_prefix.indexOf(',');
    	if (idxOfComma == -1) return name;  // Error
    	
    	if (idxOfComma == 0)
    		// No original prefix for this node, just remove the normalised prefix
    		return name.substring(idxOfCol+1);
    	
    	return ns_prefix.substring(0, idxOfComma) + name.substring(idxOfCol);
    }
    
    /**
     * attribPrefixCount is 1 for the first prefixed attribute, since entry 0 belongs to the
     * element name. Names that were not normalised keep their written prefix.
     */
    private String unnormaliseAttrNamespacePrefix(String[] attribOrigPrefixes, int attribPrefixCount, String name) {
    	
    	// If not a normalised node name....
    	if (!name.startsWith(nspref)) return name;
    	   	    	
    	// Unnormalise name to restore the original prefixed name in the attribute
    	if (attribPrefixCount > attribOrigPrefixes.length) return name;
    	
    	// attribOrigPrefixes: 0=node name prefix, 1=original prefix of attrib 1, 2=original prefix of attrib 2 etc 
    	return attribOrigPrefixes[attribPrefixCount];
    } 
    


   //
	// There is only one constructor and an explicit choice to enable namespace support or not
	// If XML namespace support is needed, when reading the XML file, a list of all XML namespace 
	//   URNs are recorded along with their user specified prefix and node in the XML DOM tree
	//
    public xml_document(boolean supportNameSpace)
    {    	
    	// Sized for the largest the buffer gets: fewer than 100 retained chars, plus reads that
    	// stop once the length passes enoughSize, each adding at most 1024. That gives 102,400,000
    	// + 100 + 1024 = 102,401,124 chars, about 205 MB of char storage, allocated up front.
    	xmlContents = new StringBuilder( enoughSize+readMoreSize+readChunkSize); 
    	append_new_node(null, xml_node_type.node_root);
    	parseIdx = 0;
    	reachedEOF = false;
    	endch = '\0';
    	numNodesCreated = 0;
    	workBuffer = new StringBuilder(readChunkSize);
    	
    	// Optionally support XML namespaces
    	this.supportNameSpace = supportNameSpace;
    	if (supportNameSpace)
    	{
    		namespaces = new ArrayList<xml_namespace>();  
    		namespaceStack = new ArrayList<xml_namespace>();
    		xpathNsMap = new ArrayList<xpath_namespace_map>();
    	}
    	else {
    		// Without namespace support these lists stay null, so namespace methods must only be
    		// reached when supportNameSpace is set.
    		namespaces = null;
    		namespaceStack = null;
    		xpathNsMap = null;
    	}
    }
	
    // Logging
	//
	private static boolean useDatamaskerLog = true; // Otherwise use System.out.println()
	/**
	 * Static, so the level and destination apply to every document in the process. Messages with a
	 * level above this are dropped.
	 */
	private static int pugiLogLevel = 1;	// messages above this level are not logged
	public static void setLogLevel(boolean useFDM, int level) {
		useDatamaskerLog = useFDM;
		pugiLogLevel = level;
	}
    public static void pugilog(int level, String msg) {
    	if (level > pugiLogLevel)
    		return;
    	
    	if (useDatamaskerLog)
    		Datamasker.processOutputs(msg);
    	else
    		System.out.println(msg);
    }
    /**
     * Sends the message to both the Datamasker output and error streams. An empty msgid means
     * param is already the full text; an empty param formats msgid without an argument.
     */
    public static void pugilogerror(String msgid, String param) {
    	if (useDatamaskerLog) {    		
    		if (msgid.isEmpty()) {
    			Datamasker.processOutputs(param);
    			Datamasker.processErrors(param);
    		}
    		else if (param.isEmpty()) {
        		Datamasker.processOutputs(Datamasker.formatMessage(msgid));
        		Datamasker.processErrors(Datamasker.formatMessage(msgid));    			
    		}
    		else {
        		Datamasker.processOutputs(Datamasker.formatMessage(msgid, param));
        		Datamasker.processErrors(Datamasker.formatMessage(msgid, param));    			
    		}
    	}
    	else
    		System.out.println(msgid+" "+param);
    }
	
    
    public static final int format_indent = 1;           // Output indentation and newlines after every node
    private static final int format_write_bom = 2;       // Output BOM to indicate document encoding
    private static final int format_raw = 4;             // Output raw document without any markup and formatting
    private static final int format_no_declaration = 8;  // Omit the declaration entirely if declaration node exists
    private static final int format_no_escapes = 16;     // Don't perform character escapes on output
    private static final int format_save_file_text = 32; // This flag determines the mode of save_file function
    private static final int format_indent_attributes = 64; // This flag determines indentation for attributes
    private static final int format_default = format_indent; // save_file() default flags
    
    private static final int indent_newline = 1;      // Previous node was in the same line and needs a newline
    private static final int indent_indent = 2;
	
	/**
	 * Allowed first chars of element, attribute and PI target names. Character.isLetter accepts
	 * any Unicode letter.
	 */
	public static boolean elementCharStart(char ch) {
		if ( (Character.isLetter(ch)) ||
		     (ch == '_') )
			return true;
		
		return false;
	}
	
	/**
	 * ':' is included so a prefixed name is read as one token.
	 */
	public static boolean elementChar(char ch) {
		if ( (Character.isLetter(ch)) ||
		     (Character.isDigit(ch)) ||
		     (ch == '_') ||
		     (ch == '-') ||
		     (ch == '.') ||
		     (ch == ':') )
			return true;
		
		return false;
	}
	
	public xml_parse_result load_file(String path)
	{
	    return load_file_impl(path);
	}
	       
	
		/**
		 * Status precedence is missing path, then open failure, then close failure. A close
		 * failure replaces whatever parse() returned. The file is closed even when parse() reports
		 * an error.
		 */
		private xml_parse_result load_file_impl(String path)
		{
			xml_parse_result res;
			
			if ( (path == null) || path.isEmpty() ) {
				pugilogerror(xml_parse_status.pugi_status_no_file.toString(), "");
				return make_parse_result(xml_parse_status.pugi_status_no_file);
			}	
			
			// Open XML file for reading
			try {
				openReadXMLfile(path);
			} catch (FileNotFoundException e1) {
				pugilogerror(xml_parse_status.pugi_status_file_not_found.toString(), path);
				return make_parse_result(xml_parse_status.pugi_status_file_not_found);
			} catch (IOException e2) {
				pugilogerror(xml_parse_status.pugi_status_io_error.toString(), path);
				return make_parse_result(xml_parse_status.pugi_status_io_error);	
			}
			
			// Do the JAVA XML parse
			res = parse();
			
			// Close XML file
			try {
				closeReadXMLfile();
			} catch (IOException e1) {
				pugilogerror(xml_parse_status.pugi_status_close_io_error.toString(), path);
				return make_parse_result(xml_parse_status.pugi_status_close_io_error);				
			}
			
			// Output XML namespaces list
			if (supportNameSpace) {
				// Level 0 messages pass whenever pugiLogLevel is 0 or more, so this list appears
				// at the default level.
				pugilog(0, "Namespaces declared in the XML document:");
				for (int i=0; i<namespaces.size(); i++) {
					xml_namespace ns = namespaces.get(i);
					pugilog(0, "  "+ns.prefix+"="+ns.urn);
				}
			}
			return res;
		}
		
		private xml_parse_result parse() 
		{
			xml_parse_result res = null;
			
			try {
				parse_tree();
				res = make_parse_result(xml_parse_status.pugi_status_ok);
			}
			catch (xmlParseException ex) {
				
				pugilogerror(ex.status.toString(), "");
				if (ex.context.length() > 0) {
					pugilogerror("", ex.context);					
				}
				res = make_parse_result(ex.status);
			}

			return res;
		}
		
	    // DOM methods used by tree walker functions
		private xml_node pugi_popnode(xml_node cursor) {
			// Returns the parent, so the parsers that create a leaf (comment, CDATA, DOCTYPE, PI)
			// hand back the enclosing element as the cursor.
			return cursor.parent;
		}
		
		/**
		 * True when c is e, or when c is the sentinel and the char it replaced was e, as for a
		 * file ending in "<a/>".
		 */
		private boolean pugi_endswith(char c, char e) {
			return (c == e || c==(char)(0) && endch == e);
		}
		
		
		/**
		 * Being an inner class, the exception takes its context from the parse buffer when
		 * created: up to 50 chars before parseIdx, e.g. parseIdx 120 gives chars 70 to 119.
		 * Context is empty when the buffer is empty or parseIdx is at or past its end.
		 */
		private class xmlParseException extends Exception {

			public xml_parse_status status;
			public String context;
			
			public xmlParseException(xml_parse_status status) {
				this.status = status;				
				
				// Get up to 50 chars of context for the error
				context = "";				
				int len = xmlContents.length();
				if (len == 0) return;				
				if (parseIdx >= len) return;
				
				int startIdx = (parseIdx > 50) ? parseIdx-50 : 0;
				context  = xmlContents.substring(startIdx, parseIdx); 
			}
			
			public xml_parse_status getParseStatus(){
				return this.status;
			}
		}
		
		/**
		 * Entered with parseIdx on '!'. The lookahead reads up to six chars past parseIdx. Until
		 * end of file, the refill in parseIdxIncr keeps at least 99 chars ahead.
		 */
		private xml_node parse_exclamation(xml_node ref_cursor) throws xmlParseException
		{
			// We know that starts with <!..., advance lexer for the next check to <!
			parseIdxIncr(1);

			if (xmlContents.charAt(parseIdx) == '-') // '<!-'
			{
				parseIdxIncr(1);

				if (xmlContents.charAt(parseIdx) == '-') // '<!--'
					return parse_comment(ref_cursor);
				else
					throw new xmlParseException(xml_parse_status.pugi_status_bad_comment);

			}
			else if ((xmlContents.charAt(parseIdx)) == '[' &&
					(xmlContents.charAt(parseIdx+1) != '\0' && xmlContents.charAt(parseIdx+1) == 'C') &&
					(xmlContents.charAt(parseIdx+2) != '\0' && xmlContents.charAt(parseIdx+2) == 'D') &&
					(xmlContents.charAt(parseIdx+3) != '\0' && xmlContents.charAt(parseIdx+3) == 'A') &&
					(xmlContents.charAt(parseIdx+4) != '\0' && xmlContents.charAt(parseIdx+4) == 'T') &&
					(xmlContents.charAt(parseIdx+5) != '\0' && xmlContents.charAt(parseIdx+5) == 'A') &&
					(xmlContents.charAt(parseIdx+6) != '\0' && xmlContents.charAt(parseIdx+6) == '[')
					) // '<![CDATA['
			{
				// From '[' a step of 6 lands on the second '['. parse_cdata steps once more before
				// reading, so its value starts right after "<![CDATA[".
				parseIdxIncr(6);    		
				return parse_cdata(ref_cursor);
			}
			else if ((xmlContents.charAt(parseIdx) == 'D' &&
					(xmlContents.charAt(parseIdx+1) != '\0' && xmlContents.charAt(parseIdx+1) == 'O') &&
					(xmlContents.charAt(parseIdx+2) != '\0' && xmlContents.charAt(parseIdx+2) == 'C') &&
					(xmlContents.charAt(parseIdx+3) != '\0' && xmlContents.charAt(parseIdx+3) == 'T') &&
					(xmlContents.charAt(parseIdx+4) != '\0' && xmlContents.charAt(parseIdx+4) == 'Y') &&
					(xmlContents.charAt(parseIdx+5) != '\0' && xmlContents.charAt(parseIdx+5) == 'P') &&
					(xmlContents.charAt(parseIdx+6) != '\0' && xmlContents.charAt(parseIdx+6) == 'E')
					))  // '<!DOCTYPE'
			{
				// From 'D' a step of 6 lands on 'E'. parse_doctype steps once before reading, so
				// the stored value starts with the char after "DOCTYPE", usually the separating
				// space.
				parseIdxIncr(6);
				return parse_doctype(ref_cursor);
			}
			else
			{	throw new xmlParseException(xml_parse_status.pugi_status_unrecognized_tag); }
		}

		private xml_node parse_comment(xml_node ref_cursor) throws xmlParseException
		{
			xml_node cursor = ref_cursor;

			cursor = append_new_node(cursor, xml_node_type.node_comment);  // Create a comment node
			if (cursor == null) {
				throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);
			}
			
			// Copy contents of comment into work buffer until we find the closing tag for the comment '-->'
			workBuffer.setLength(0);
			
			// We're now at start of the value...
			while (true)
			{
				// Entered on the second '-' of "<!--", so stepping first makes the value start
				// after it. The loop stops with parseIdx on the first '-' of "-->", which is not
				// copied.
				parseIdxIncr(1);

				if (xmlContents.charAt(parseIdx) == '\0') {
					throw new xmlParseException(xml_parse_status.pugi_status_bad_comment);
				}
				else if ( (xmlContents.charAt(parseIdx) == '-') &&
						  (xmlContents.charAt(parseIdx+1) != '\0' && xmlContents.charAt(parseIdx+1) == '-') &&
						  pugi_endswith(xmlContents.charAt(parseIdx+2), '>')
						) // '-->'
				{
					break;
				}
				
				workBuffer.append(xmlContents.charAt(parseIdx));
			}
			
			cursor.value = workBuffer.toString();
			pugilog(3, "Comment: "+cursor.value);

			// Skips "--" and then the '>', unless the sentinel stands in its place.
			parseIdxIncr(2);
			if (xmlContents.charAt(parseIdx) == '>')
				parseIdxIncr(1);

			return pugi_popnode(cursor);
		}    
		
		private xml_node parse_cdata(xml_node ref_cursor) throws xmlParseException
		{
			xml_node cursor = ref_cursor;

			cursor = append_new_node(cursor, xml_node_type.node_cdata);  // Create a cdata node
			if (cursor == null) {
				throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);
			}
			
			// Copy contents of cdata into work buffer until we find the closing tag for the cdata ']]>'
			workBuffer.setLength(0);
			
			// We're now at start of the value...
			while (true)
			{
				parseIdxIncr(1);

				if (xmlContents.charAt(parseIdx) == '\0') {
					throw new xmlParseException(xml_parse_status.pugi_status_bad_cdata);
				}
				else if ( (xmlContents.charAt(parseIdx) == ']') &&
						  (xmlContents.charAt(parseIdx+1) != '\0' && xmlContents.charAt(parseIdx+1) == ']') &&
						  (xmlContents.charAt(parseIdx+1) != '\0' && xmlContents.charAt(parseIdx+2) == '>')
						) // ']]>'
				{
					break;
				}
				
				workBuffer.append(xmlContents.charAt(parseIdx));
			}
			
			cursor.value = workBuffer.toString();		
			pugilog(3, "CDATA: "+cursor.value);

			// Skips the three chars of "]]>".
			parseIdxIncr(3);

			return pugi_popnode(cursor);
		}     

		private xml_node parse_doctype(xml_node ref_cursor) throws xmlParseException
		{
			xml_node cursor = ref_cursor;

			cursor = append_new_node(cursor, xml_node_type.node_doctype);  // Create a doctype node
			if (cursor == null) {
				throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);
			}
			
			// Copy contents of doctype into work buffer until we find the closing tag for the doctype '>'
			workBuffer.setLength(0);
			
			// We're now at start of the value...
			while (true)
			{
				parseIdxIncr(1);

				if (xmlContents.charAt(parseIdx) == '\0') {
					throw new xmlParseException(xml_parse_status.pugi_status_bad_doctype);
				}
				else if (xmlContents.charAt(parseIdx) == '>') // '>'
				{
					break;
				}
				
				workBuffer.append(xmlContents.charAt(parseIdx));
			}
			
			cursor.value = workBuffer.toString();		
			pugilog(3, "DOCTYPE: "+cursor.value);

			parseIdxIncr(1);

			return pugi_popnode(cursor);
		}     		
		

		/**
		 * Entered with parseIdx on '?'. Requires "<?target", then whitespace, then content
		 * starting with a letter or '_', ended by "?>". "<?target?>" with no content is rejected,
		 * and so is a '?' inside the content that is not followed by '>'.
		 */
		private xml_node parse_question(xml_node ref_cursor) throws xmlParseException
		{
			xml_node cursor = ref_cursor;

			char ch = (char)(0);
			
			// We know that starts with <?..., advance lexer for the next check to <?
			parseIdxIncr(1);
			
			int elIdxStart = parseIdx; // Track start of target name after '<?'

			// Read Start-tag name eg "element" in <?element elem...elem ?>
			if (!elementCharStart(xmlContents.charAt(parseIdx)))
				throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
			
			workBuffer.setLength(0);
			do {
				workBuffer.append(xmlContents.charAt(parseIdx));
				
				// Advance index to next character
				parseIdxIncr(1);
				
			} while (elementChar(xmlContents.charAt(parseIdx)));
			
			// Target name
			String targetStr = workBuffer.toString();
			
			// Check character following target name, '<?'+name+whitespace
			ch = xmlContents.charAt(parseIdx);
			if (ch == '\0')
				throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
			
			boolean isDeclaration = ( targetStr.equals("xml") );
			
			if (isDeclaration) {
				// Declaration (Only allowed at document level)
				if (cursor != root)
					throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
				
				cursor = append_new_node(cursor, xml_node_type.node_declaration);
				if (cursor == null) {
					throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);
				}				
			}
			else {
				// Processing Instruction (pi)
				cursor = append_new_node(cursor, xml_node_type.node_pi);
				if (cursor == null) {
					throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);	
				}
			}
			
			cursor.name = targetStr;
			
			if (isDeclaration) {
				pugilog(4, "Start of declaration: "+cursor.name);
			}
			else {
				pugilog(4, "Start of processing instruction: "+cursor.name);
			}
			
			// '<?element...whitespace' expected
			if (!Character.isWhitespace(ch))
				throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
			
			do {
				parseIdxIncr(1);
			} while (Character.isWhitespace(xmlContents.charAt(parseIdx))); 
			
			// Content must start with an element start character
			if (elementCharStart(xmlContents.charAt(parseIdx)))
			{
				// Copy contents of processing instruction value or declaration into work buffer until we find the closing tag ('?>')
				workBuffer.setLength(0);
				workBuffer.append(xmlContents.charAt(parseIdx));
				
				// We're now at start of the declaration...
				while (true)
				{
					parseIdxIncr(1);

					if (xmlContents.charAt(parseIdx) == '\0') {
						throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
					}
					
					// until we find '?>'
					ch = xmlContents.charAt(parseIdx);					
					if (ch == '?') {
						parseIdxIncr(1);
						if (xmlContents.charAt(parseIdx) == '>') {
							break;
						}
						else {
							throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
						}
					}
					
					workBuffer.append(ch);
				}
				
				cursor.value = workBuffer.toString();   		
				pugilog(3, "Declaration/pi: "+cursor.value);
								
				// Steps past the '>' of "?>", which is not part of the value.
				parseIdxIncr(1);

				return pugi_popnode(cursor);
			}
			else
				throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
		}    		


		
		/**
		 * Takes the current char unconditionally, then continues while chars are name chars. That
		 * is why an end tag read from '/' comes back as "/name", and why callers test the first
		 * char themselves.
		 */
		private String parseElementChar() throws xmlParseException {
			
			workBuffer.setLength(0);
			do {
				workBuffer.append(xmlContents.charAt(parseIdx));
	                				
				// Advance index to next character
				parseIdxIncr(1);

			} while (elementChar(xmlContents.charAt(parseIdx)));
			
			return workBuffer.toString();
		}    

	/**
	 * Builds the tree under root, with cursor as the currently open element. Every error is thrown
	 * as xmlParseException carrying the status to report. After the loop the cursor must be back
	 * at root; otherwise an element was left open and end_element_mismatch is thrown.
	 */
	private void parse_tree() throws xmlParseException
	{
		xml_node cursor = root;

		char ch = (char)(0);
		int elIdxStart;

		// Initialise parse index for this xml document
		parseIdx = 0;
		
		// Read a chunk of xml content chars if we don't have any in buffer
		nextReadXMLfile();
	
		// An empty file still gets the sentinel appended, so it passes this check and parses as ok
		// with no nodes.
		if (xmlContents.length() == 0)
			throw new xmlParseException(xml_parse_status.pugi_status_no_document_element);	    

		while (xmlContents.charAt(parseIdx) != '\0')
		{
			if (xmlContents.charAt(parseIdx) == '<')
			{
				// '<#' 

				// Advance index to next character
				parseIdxIncr(1);
				elIdxStart = parseIdx;	// Track start of xml element

				if (elementCharStart(xmlContents.charAt(parseIdx)))	// Element name
				{
					cursor = append_new_node(cursor, xml_node_type.node_element);  // Create a new element node
					if (cursor == null) {
						throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);
					}
					
					// Name chars include ':', so a prefixed name such as "a:item" is read as one
					// name.
					cursor.name = parseElementChar();

					// ch is the char right after the name and is consumed here; the branches below
					// test the char that follows it.
					ch = xmlContents.charAt(parseIdx);
					
					// Advance index to next character
					parseIdxIncr(1);

					if (ch == '>')
					{
						// end of tag
						pugilog(3, "Processed XML element start "+cursor.name);
						continue;
					}
					else if (Character.isWhitespace(ch))
					{
						// Consume element attributes and their values
						//   We do this 'cos if there is a '>' in any attribute value, we will have parsed
						//   the element incorrectly!
						while (true)
						{
							while (true)
							{	// Skip whitespace after element name
								if (Character.isWhitespace(xmlContents.charAt(parseIdx)))
									// Advance index to next character												
									parseIdxIncr(1);																	
								else
									break;
							}

							if (elementCharStart(xmlContents.charAt(parseIdx)) ) // <attr name
							{
								String attrName = parseElementChar();
								pugilog(4, "Found attribute "+attrName);		    	 
								
								ch = xmlContents.charAt(parseIdx);						
								parseIdxIncr(1);
								
								// Consume optional whitespace                     
								if (Character.isWhitespace(ch)) 
								{
									while (Character.isWhitespace(xmlContents.charAt(parseIdx)))
										parseIdxIncr(1);
									
									ch = xmlContents.charAt(parseIdx);						
									parseIdxIncr(1);
								}
								
								// expect ... = "attrvalue" where attrvalue is enclosed between either single quotes or double quotes
								if (ch != '=')
									throw new xmlParseException(xml_parse_status.pugi_status_bad_attribute);
								
                                                            
								// Consume optional whitespace                     
								while (Character.isWhitespace(xmlContents.charAt(parseIdx)))
									parseIdxIncr(1);										

								// Expect " or ' 
								if ( (xmlContents.charAt(parseIdx) != '"') && (xmlContents.charAt(parseIdx) != '\''))										
									throw new xmlParseException(xml_parse_status.pugi_status_bad_attribute);										
									    									
								// Extract the attribute value as it could contain whitespaces
								char startQuote = xmlContents.charAt(parseIdx);
									
								// Advance index to next character
								parseIdxIncr(1);
										
								workBuffer.setLength(0);
								
								while (true)
								{
                             	
									char ch1 = xmlContents.charAt(parseIdx);		
									// Check for end of attribute value
									if ( ((startQuote == '"') && (ch1 == '"')) ||
											((startQuote == '\'') && (ch1 == '\'')) )
										break;
									else if (ch1 == '\0')
										throw new xmlParseException(xml_parse_status.pugi_status_bad_attribute);
									
									workBuffer.append(ch1);
									// Advance index to next character
									parseIdxIncr(1);
								}

								String attrVal = workBuffer.toString();
								pugilog(4, "Found attribute value "+attrVal);
									    	 
								// Check for namespace
								if (supportNameSpace)
									checkAddNamespace(attrName, attrVal, cursor);
									    	 
								// Advance index to next character
								parseIdxIncr(1);

								// Save the attrib values in node tag
								// Append variable and then the value inside double-quotes "attrval"
								workBuffer.setLength(0);
								// Attributes are stored as one string of ' name="value"' pairs,
								// always in double quotes whatever quote the source used;
								// normaliseAttribsNamespace relies on this layout. E.g. a='1'
								// b="2" becomes ' a="1" b="2"'.
								workBuffer.append(' ');
								workBuffer.append(attrName);
								workBuffer.append("=\"");
								workBuffer.append(attrVal.replace("\"", "&quot;"));
								workBuffer.append('"');
									    	 
								if (cursor.attribs.isEmpty()) {
									cursor.attribs = workBuffer.toString();
								}
								else {
									cursor.attribs += workBuffer.toString();
								}
									      
								// attribute must only have whitespace before next attribute or '>'|'/>' 
								if (elementCharStart(xmlContents.charAt(parseIdx)))
									throw new xmlParseException(xml_parse_status.pugi_status_bad_attribute);
									    	    
								// continue with next attribute eg whitespace followed by more attribute space
								//
							}		    							    
							else
								// We have skipped att-name and att-value so exit
								break;
						}

						// After the attributes, "/>" closes the element here, while '>' leaves it
						// open for children.
						if (xmlContents.charAt(parseIdx) == '/') // '/XXXX...'
						{
							parseIdxIncr(1);
  						
							if (xmlContents.charAt(parseIdx) == '>')
							{
								if (supportNameSpace)
									tagWithNamespace(cursor);
								
								cursor = pugi_popnode(cursor);
  							
								// Advance index to next character
								parseIdxIncr(1);								
							}
							else if ( (xmlContents.charAt(parseIdx) == '\0') && (endch == '>') )
							{
								// This is when we arrive at the end of buffer and endch was '>' 
	                			//   so pop the cursor to re-start parsing loop and continue parsing
								cursor = pugi_popnode(cursor);
							}
							else
								throw new xmlParseException(xml_parse_status.pugi_status_bad_start_element);
						}  							
						else if (xmlContents.charAt(parseIdx) == '>') // <XXXX...> # stuff
						{
							// Advance index to next character
							parseIdxIncr(1);
						}  							
						else if ( (xmlContents.charAt(parseIdx) == '\0') && (endch == '>') )
						{
							// This is when we arrive at the end of buffer and endch was '>' 
							//   so continue with parsing loop
							// By definition we processed the start of the element name in the element attrib loop above
							pugilog(4, "Found > at end of buffer after skipping whitespace after "+cursor.name);
							continue;
						}
						else
							throw new xmlParseException(xml_parse_status.pugi_status_bad_start_element);
					}  						
					else if (ch == '/') // <element/>
					{
						// Accepts '>' or the sentinel standing for a final '>'.
						if (!pugi_endswith(xmlContents.charAt(parseIdx), '>'))
							throw new xmlParseException(xml_parse_status.pugi_status_bad_start_element);

						if (supportNameSpace)
							tagWithNamespace(cursor);

						cursor = pugi_popnode(cursor);
  						
						// Advance index to next character
						if (xmlContents.charAt(parseIdx) == '>')
							parseIdxIncr(1);		
					}    					
					else if (ch == '\0') // <name\0
					{
						// End of buffer straight after the name, which is only valid if the
						//  replaced last character was '>'
						parseIdx--;
  						
						// The step back leaves parseIdx on the sentinel so the main loop ends.
						// This is valid only when the replaced char was '>'. The element stays
						// open, so the root check after the loop decides the result.
						if (endch != '>')
							throw new xmlParseException(xml_parse_status.pugi_status_bad_start_element);
					}
					else
						throw new xmlParseException(xml_parse_status.pugi_status_bad_start_element);
				} // element name   					
				else if (xmlContents.charAt(parseIdx) == '/') // </name>
				{
					if (cursor==null)
						throw new xmlParseException(xml_parse_status.pugi_status_bad_xml);
					
					String currentElementName = cursor.name;
					if (currentElementName.isEmpty()) // We already popped the previous element off the stack
						throw new xmlParseException(xml_parse_status.pugi_status_end_element_mismatch);
					 
					// Read from the '/', so endTagName is "/name" and is compared with "/"+current
					// name, ignoring case: "</ITEM>" closes "<item>".
					String endTagName = parseElementChar();
					pugilog(4, "Found XML element end "+endTagName);
					if (endTagName.compareToIgnoreCase("/"+currentElementName) != 0)
						throw new xmlParseException(xml_parse_status.pugi_status_end_element_mismatch);

					// Normalise before popping. At this point the namespace stack holds the
					// declarations made on this element and its ancestors, while those of its
					// children were popped when they closed.
					if (supportNameSpace)
						tagWithNamespace(cursor);					

					// Finished processing this Element
					cursor = pugi_popnode(cursor);
					
					// Consume optional whitespaces until we reach a '>' or '\0'
					while ( Character.isWhitespace(xmlContents.charAt(parseIdx)) )
						parseIdxIncr(1);
					
					if (xmlContents.charAt(parseIdx) == '\0')
					{
						if (endch == '>') {
							// This is when we arrive at the end of the buffer and the
							//		replaced last character was '>'
		    				continue;
						}
						else throw new xmlParseException(xml_parse_status.pugi_status_bad_end_element);
					}
					
				    if (xmlContents.charAt(parseIdx) == '>')
						// This is when the end tag name ends in the enforced ">" character
					{
						// Advance index to next character
						parseIdxIncr(1);
						continue;
					}
					else throw new xmlParseException(xml_parse_status.pugi_status_bad_end_element);
				}  					
				else if (xmlContents.charAt(parseIdx) == '?') // <?...
				{
					cursor = parse_question(cursor);
				}  					
				else if (xmlContents.charAt(parseIdx) == '!') // <!...
				{
					cursor = parse_exclamation(cursor);
				}  					
				else if ( (xmlContents.charAt(parseIdx) == '\0') && (endch == '?') )
					throw new xmlParseException(xml_parse_status.pugi_status_bad_processing_instruction);
				else
					// Have unrecognised tag eg '< #'
					throw new xmlParseException(xml_parse_status.pugi_status_unrecognized_tag);
			} //[xmlContents.charAt(parseIdx) == '<']
			else {
				
    			// Parse pcdata value up to the next '<'
				workBuffer.setLength(0);
				// Text runs up to the next '<' or the sentinel. Whitespace-only runs, such as
				// indentation between tags, are skipped.
				boolean allWhiteSpaces = true;
				do {
					char pcdataCh = xmlContents.charAt(parseIdx);
				  	
					if (!Character.isWhitespace(pcdataCh))
	                	allWhiteSpaces=false;  
				
					workBuffer.append(pcdataCh);// Text value
						
					// Advance index to next character
					parseIdxIncr(1);

				} while ( (xmlContents.charAt(parseIdx)  != '<') && (xmlContents.charAt(parseIdx)  != '\0') );

	    	String pcdataValue = workBuffer.toString();

            	// Reaching the sentinel inside text ends the parse loop without storing that text.
            	if (xmlContents.charAt(parseIdx)  == '\0') // End of buffer
                {
	            	// This is when we arrive at the end of the buffer AND
	    			//		we are mid-way through reading a text value of a field
	            	break;
                }
	         
            	if (cursor==null)
  					throw new xmlParseException(xml_parse_status.pugi_status_bad_xml);  
            	
	    	 if (!pcdataValue.isEmpty() && !allWhiteSpaces) {
	    		 
	    		 if (cursor != null){ 
		    		 // The first text of a childless element becomes its value. Text after a child
		    		 // or after an existing value becomes a separate pcdata node, which keeps
		    		 // mixed content in order.
		    		 if ( (cursor.first_child == null) && (cursor.value.isEmpty()) ){
		    			 pugilog(3, "Adding pcdata as value of parent, "+pcdataValue);
		    			 cursor.value=pcdataValue;    		 
		    		 }
		    		 else {
		    			 pugilog(4, "Adding pcdata node "+pcdataValue);
		    			 xml_node pcdataNode = append_new_node(cursor, xml_node_type.node_pcdata);
		    			 if (pcdataNode == null) {
		    					throw new xmlParseException(xml_parse_status.pugi_status_out_of_memory);
		    			 }
		    			 pcdataNode.value = pcdataValue;
		    		 }
	    		 }
	    	 }
	    	 else 
	    		 pugilog(4, "Skipping blank pcdata");
	         					    
			}
		} // while not end of buffer
		
	    // Check that end of buffer has been reached, ie all elements have been closed
		if (cursor != root)
			 throw new xmlParseException(xml_parse_status.pugi_status_end_element_mismatch);  

		// Clear StringBuilder contents to reclaim Java strings
		xmlContents.setLength(0);
		// Trimming after emptying releases the large backing array once parsing has succeeded.
		xmlContents.trimToSize();			
	}
	

    private void checkMemoryUsage()
    {
        if ( (this.numNodesCreated % 100000) == 0)
        {
            long totalMem = Runtime.getRuntime().totalMemory();
            long freeMem = Runtime.getRuntime().freeMemory();
            long usedMem = totalMem - freeMem;

            pugilog(3, "Total memory="+totalMem+ " Free="+freeMem+ " Used="+usedMem+ " Nodes="+this.numNodesCreated + " Read="+this.numCharsRead);
        }
    }
    
    /**
     * Children are linked forward by next_sibling, ending in null. The first child's
     * prev_sibling_c points to the last child, which makes appending constant time. After
     * appending A, B, C: A.prev_sibling_c = C and C.prev_sibling_c = B.
     */
    private void append_node(xml_node child, xml_node node) {
    	
        // A null parent makes the child the document root; the constructor uses this for the
        // node_root node.
        if (node == null) {
        	root = child;
            child.prev_sibling_c = child;
            return;
        }
        
        child.parent = node;

        // Add to end of this node's children (eg leave sibling above unchanged)
        xml_node head = node.first_child;

        if (head != null) {
        	// Put child on the end of current children list
            xml_node tail = head.prev_sibling_c;

            tail.next_sibling = child;
            child.prev_sibling_c = tail;
            head.prev_sibling_c = child;
        }
        else {
        	// Child becomes the first entry of the children list
            node.first_child = child;
            child.prev_sibling_c = child;
        }
     }
        
    private xml_node append_new_node(xml_node node,	xml_node_type node_type) {
    	
        xml_node child = new xml_node(node_type);
        if (child == null) {
        	return null;
        }
        append_node(child, node);
        
        // Counts every node created, root included.
        this.numNodesCreated++;
        
    	return child;
    }	
    
    private int countCharsInFile(String filePath) throws IOException  {

    	int charCount = 0, read = 0;
    	
    	pugilog(3, "Counting chars in file "+filePath);
    	
    	// Create file input stream for reading data from the file
    	FileInputStream fis = new FileInputStream(filePath);
    	// Create a Unicode BOM input stream for reading text with BOM markers
    	UnicodeBOMInputStream ubis = new UnicodeBOMInputStream(fis);
    	InputStreamReader isr = new InputStreamReader(ubis);
    	// Create a buffered reader for reading text from a chained input stream
    	BufferedReader reader = new BufferedReader(isr);
    		
		// Skip any BOM markers ready for actual reading of XML data
		ubis.skipBOM();
		
		// Read a chunk of data from input stream until we hit end of file
   	    char[] cbuf = new char[readChunkSize];
   	    
		while ( (read = reader.read(cbuf)) > -1 ) {
			charCount += read;
        }			

		reader.close();
		
    	pugilog(3, "Number of chars in file "+filePath+" = "+charCount);
		
		return charCount;
    }

    
    private void resetBuffer()
    {
    	// Reset the StringBuilder controlling this XML document
    	xmlContents.setLength(0);
    }
    
    /**
     * Also empties the buffer. skipBOM runs before anything is read through the reader, which
     * buffers ahead.
     */
    private void openReadXMLfile(String filePath) throws FileNotFoundException, IOException 
    {
    	resetBuffer();
    	
    	reachedEOF = false;
    	endch = '\0';
    	append_new_node(null, xml_node_type.node_root);
    	if (supportNameSpace) {
    		namespaces.clear();
    		namespaceStack.clear();
    		xpathNsMap.clear();
    	}
    	
    	// Create file input stream for reading data from the file
    	fis = new FileInputStream(filePath);
    	// Create a Unicode BOM input stream for reading text with BOM markers
    	ubis = new UnicodeBOMInputStream(fis);
    	// Bytes after the BOM are decoded as UTF-8, the charset save_file writes.
    	isr = new InputStreamReader(ubis, StandardCharsets.UTF_8);
    	// Create a buffered reader for reading text from a chained input stream
    	reader = new BufferedReader(isr);
    		
		// Skip any BOM markers ready for actual reading of XML data
		ubis.skipBOM();    	
    }

    private void closeReadXMLfile() throws IOException 
    {   	
		reader.close();	
    }
        
    /**
     * Fills xmlContents from the open reader. It is called at the start of parsing and by
     * parseIdxIncr whenever fewer than readMoreSize chars remain. Once end of file has been seen
     * it does nothing, so the sentinel is placed only once.
     */
    private void nextReadXMLfile() throws xmlParseException
    {
    	String restOfBuffer;
    	int numRead;
    	int length;

    	if (reachedEOF) {
    		pugilog(5, "Already reached end of file previously");
    		return;

    	}

    	// We are going to read more into buffer, eg there's not enough chars to continue processing XML file using current buffer
    	//

    	// Reset buffer by retaining the chars which we have not processed
    	if (parseIdx > 0) {    		
    		// Chars before parseIdx are already parsed, so only the tail is kept and moved to
    		// index 0. parseIdx becomes 0, and any index into xmlContents taken earlier no longer
    		// applies.
    		restOfBuffer = xmlContents.substring(parseIdx);
    		
    		resetBuffer();    		
    		xmlContents.append(restOfBuffer);
    		
    		parseIdx = 0;
    	}

    	// Read another chunk of chars from xml file
    	//

    	// Create a buffer for reading data
   	    char[] buf = new char[readChunkSize];

   	    // Reads 1024-char chunks until the buffer holds more than enoughSize chars or the file
   	    // ends. A file of up to about 102,400,000 chars is therefore held whole after the first
   	    // call.
   	    do {
   	    	// Read data from the input stream into buffer until end of stream reached or buffer is full
   	    	numRead = -1;	    	 
   	    	try {
   	    		numRead = reader.read(buf);
   	    	} catch (IOException e1) {
   	    		throw new xmlParseException(xml_parse_status.pugi_status_io_error);
   	    	}

   	    	// Check if End of file reached
   	    	if (numRead == -1) {
   	    		this.reachedEOF = true;   	    			
   	    		pugilog(3, "Reached end of file");
   	    			
   	    		// Ensure there is a null '\0' char in buffer
   	    		//
                int xmlContentsLen = xmlContents.length();   
                pugilog(3, "Number of chars left to process in buffer = "+xmlContentsLen);
                
                // The parser treats '\0' as end of input, so the last char read is overwritten
                // with it and kept in endch. Checks that meet the sentinel look at endch to see
                // what stood there. For example, a file ending in "</a>" leaves "</a\0" with endch
                // '>'. An empty buffer gets a sentinel appended instead, and endch stays '\0'.
                if (xmlContentsLen > 0) { 
                	// Save last character in buffer before replacing with '\0'
                	endch = xmlContents.charAt(xmlContentsLen-1);
                	xmlContents.setCharAt(xmlContentsLen-1, '\0');                		
                }
                else
                	// Append '\0' if buffer is empty
                	xmlContents.append('\0');

    			return;
   	    	}
   	    	
   	    	// Create new string from read data
   	    	String readData = String.valueOf(buf, 0, numRead);
	    		
   	    	numCharsRead += numRead;	    
	    		
   	    	xmlContents.append(readData);   	    		
   	    	length = xmlContents.length();	    	 
	    	 
   	    } while (length <= (this.enoughSize));
   	    
   	    pugilog(3, "Read enough in buffer for now");

    }
    
    /**
     * The check runs before advancing. Once fewer than readMoreSize (100) chars remain from
     * parseIdx, more is read, which may shift the buffer and reset parseIdx to 0.
     */
    private void parseIdxIncr(int increment) throws xmlParseException
    {
    	// Before index is advanced, check if buffer has enough to continue
        if (this.xmlContents.length() - parseIdx < readMoreSize )
        	nextReadXMLfile();
        
        parseIdx += increment;
    }
    
    private void readXMLfile(String filePath, int count) throws IOException {
    	
    	// Empty the buffer before reading new contents into it
    	xmlContents.setLength(0);
    	
    	xmlContents.ensureCapacity(count+1);	// does nothing if that amount already allocated
    	
    	// Create file input stream for reading data from the file
    	FileInputStream fis = new FileInputStream(filePath);
    	// Create a Unicode BOM input stream for reading text with BOM markers
    	UnicodeBOMInputStream ubis = new UnicodeBOMInputStream(fis);
    	InputStreamReader isr = new InputStreamReader(ubis);
    	// Create a buffered reader for reading text from a chained input stream
    	BufferedReader reader = new BufferedReader(isr);
    		
		// Skip any BOM markers ready for actual reading of XML data
		ubis.skipBOM();
		
		// Read data from the input stream into buffer until end of stream reached
   	    //
   	    char[] buf = new char[readChunkSize];
   	    
   	    int numRead = 0;
   	    while ( (numRead = reader.read(buf)) != -1 )	{ 	    	
               // Create new string from read data
               String readData = String.valueOf(buf, 0, numRead);   
               int capacity = this.xmlContents.capacity();
               pugilog(3, "Buffer capacity = "+capacity);
               pugilog(4, readData);               
               this.xmlContents.append(readData);      
        }
		
		reader.close();		
    }

    
    // Write XML document data
    //---------------------------------
    public void save_file(String path, String indent, int flags, xml_encoding encoding)
    {
    	// FileWriter writes UTF-8, the charset the file is read with. Errors are logged with
    	// pugi_status_write_xml and not returned to the caller.
    	FileWriter fw = null;
    	BufferedWriter bw = null;
    	
    	try {
            File file = new File(path);

            // If file doesnt exists, then create it
            if (!file.exists()) {
            	file.createNewFile();
            }

            fw = new FileWriter(file.getAbsoluteFile(), StandardCharsets.UTF_8);
            bw = new BufferedWriter(fw);

            try {
                node_output(bw, root, indent, flags, 0);
            } finally {
                bw.close();
            }
            
            bw.close();
        } catch (IOException e) {
        	pugilogerror(xml_parse_status.pugi_status_write_xml.toString(), e.getMessage());     
        }
    }
    
	/**
	 * Values are written exactly as stored. The parser copies text and attribute values without
	 * decoding entities, so "&amp;" read in is written back as "&amp;".
	 */
	private void text_output(BufferedWriter bw, String str, int flags) throws IOException
	{
	  	// No special escape processing is currently performed 
	  	 bw.write(str);
	}
	
	private void text_output_cdata(BufferedWriter bw, String str) throws IOException
	{
	  	bw.write("<![CDATA[");
	  	bw.write(str);
	  	bw.write("]]>");
	}	
	
	/**
	 * indent_length is not used; the indent string is written depth times, e.g. "\t" at depth 2
	 * gives two tabs.
	 */
	private void text_output_indent(BufferedWriter bw, String indent, int indent_length, int depth) throws IOException
	{
	      for (int i = 0; i < depth; ++i)
	      {
	         bw.write(indent);
	      }
	}
	
	private void node_output_comment(BufferedWriter bw, String str) throws IOException
	{
			bw.write("<!--");
			bw.write(str);
			bw.write("-->");
	}

	private void node_output_pi_value(BufferedWriter bw, String str) throws IOException
	{
		bw.write(str);
	}

	//
	// Handles both opening and closing tags since the element may not contain any PCDATA/CDATA
	//
	private boolean node_output_start(BufferedWriter bw, xml_node node, String indent, int indent_length, int flags, int depth) throws IOException
	{
		// Writes the start tag. Returns true when the caller must still write children and the end
		// tag. Childless elements are closed here, as "<name>value</name>", or "<name />" when the
		// value is empty.
		bw.write('<');
		
		if (supportNameSpace)
			bw.write(node.name.isEmpty() ? default_name : unnormaliseNamespacePrefix(node));
		else
        bw.write(node.name.isEmpty() ? default_name : node.name);
		 
        // Output attributes
        int attribStrLen = node.attribs.length();
        if (attribStrLen > 0) {
        	if (supportNameSpace)
        		bw.write(normaliseAttribsNamespace(node, attribStrLen, node.attribs, false));  		
        	else
             bw.write(node.attribs);
        }
		
        // Output value if there are no children
        if (node.first_child == null)
        {
     		if (node.value.length() > 0)
     		{
     			bw.write('>');
     			bw.write(node.value);
     			
     			// We handle 'end node output ourselves as we already know this is not a nested condition
     			node_output_end(bw, node);    			
     			return false;
     		}

           // No value
           bw.write(" />");
           return false;
        }

        // An element with children writes its own value straight after '>', before the first
        // child.
        bw.write('>');

        if (node.value.length() > 0) bw.write(node.value);
	      
	    // done
	    return true;
	}

	
	private void node_output_end(BufferedWriter bw, xml_node node) throws IOException
	{
		bw.write("</");
		
		if (supportNameSpace)
			bw.write(node.name.isEmpty() ? default_name : unnormaliseNamespacePrefix(node));
		else
        bw.write(node.name.isEmpty() ? default_name : node.name);
        	bw.write(">");		
	}	
	
	
	private void node_output_simple(BufferedWriter bw, xml_node node, String indent, int flags, int depth) throws IOException
	{
	      switch (node.node_type)
	      {
		      case node_pcdata:
		         bw.write(node.value);
		         break;
		
		      case node_cdata:
		    	  text_output_cdata(bw, node.value);
		         break;
		
		      case node_comment:
		    	  node_output_comment(bw, node.value);
		         break;
		
		      case node_pi:
		      case node_declaration:
		         bw.write("<?");
		         bw.write(node.name.isEmpty() ? default_name : node.name);
		         if (!node.value.isEmpty())
		         {
		        	bw.write(' ');
		        	node_output_pi_value(bw, node.value);
		         }
	        	bw.write("?>");
		         break;
		
		      case node_doctype:
		         bw.write("<!DOCTYPE");
		         if (!node.value.isEmpty())
		         {
		        	bw.write(' ');
		        	bw.write(node.value);
		         }
	        	bw.write('>');
		         break;

		      default:
		         break;
	      }
	}	
	
	/**
	 * Walks the tree depth first without recursion. It descends through first_child, moves on
	 * through next_sibling, and climbs through parent writing end tags until it is back at root.
	 */
	private void node_output(BufferedWriter bw, xml_node startNode, String indent, int flags, int depth) throws IOException
	{
      // Only decides whether indentation is written at all. It is zero with format_raw or when
      // neither indent flag is set.
      int indent_length = (((flags & format_indent) != 0) || ((flags & format_indent_attributes) != 0)) && ((flags & format_raw) == 0) ? indent.length() : 0;
      int indent_flags = indent_indent;
      xml_node node = startNode;
      
      do
      {
         // The root node itself is not written, start with its first child
         if (node.node_type == xml_node_type.node_root)
         {
            if (node.first_child == null) return;
            node = node.first_child;
            continue;
         }

         // begin writing current node
         if (node.node_type == xml_node_type.node_pcdata || node.node_type == xml_node_type.node_cdata) {
        	// Text and CDATA are written inline and clear indent_flags, so the next tag or end tag
        	// follows on the same line and mixed content is not altered.
        	node_output_simple(bw, node, indent, flags, depth);
            indent_flags = 0;
         }
         else
         {
            if ((indent_flags & indent_newline) != 0 && (flags & format_raw) == 0)
            {
            	bw.newLine();
            }

            if ((indent_flags & indent_indent) != 0 && indent_length > 0)
            {
            	text_output_indent(bw, indent, indent_length, depth);
            }

	         if (node.node_type == xml_node_type.node_element)
	         {
	            indent_flags = indent_indent | indent_newline;

	            // True only when the element has children; childless elements have already written
	            // their value and end tag.
	            if (node_output_start(bw, node, indent, indent_length, flags, depth))
	            {
	            	node = node.first_child;
	            	depth++;
            	
	            	continue;
	            }
	         }
	         else if (node.node_type == xml_node_type.node_document)
	         {
	            indent_flags = indent_indent;
	            
	         	if (node.first_child != null) {
 	            	node = node.first_child;
	            	
	            	continue;	            		
	            }
	         }
	         else {
	        	node_output_simple(bw, node, indent, flags, depth);
	            indent_flags = indent_indent | indent_newline;
	         }
         }

         // Continue to next node
         for (;;)
         {
        	// Stops the climb at root, which is never written.
        	if (node == root) break;
            if (node.next_sibling != null) {
               node = node.next_sibling;
               break;
            }

            // No more siblings, so close the parent. depth drops first so the end tag lines up
            // with its start tag.
            node = node.parent;

            if (node.node_type == xml_node_type.node_element)
            {
	            depth--;
	            
	            if ((indent_flags & indent_newline) != 0 && (flags & format_raw) == 0)
	            {
	            	bw.newLine();
	            }
	            
	            if ((indent_flags & indent_indent) != 0 && indent_length > 0)
	            {
	            	text_output_indent(bw, indent, indent_length, depth);
	            }
	            
	            node_output_end(bw, node);
	            
	            indent_flags = indent_indent | indent_newline;
            }
         }
      }
      while (node != root);
     
      if ((indent_flags & indent_newline) != 0 && (flags & format_raw) == 0) {
		bw.newLine();
      }
	}	
	
	
 	/**
 	 * Returns null for an empty query or when parsing or evaluating the query throws, so callers
 	 * must check for null.
 	 */
 	public List<xml_node> select_nodes(String queryStr) {
 		xpath_query xpathQuery;
 		
 		if (queryStr.isEmpty()) {
 			// XPath query is empty
 			return null;
 		}
 		
 		try {
 			
 			xpathQuery = new xpath_query(this, queryStr);
 			xpathQuery.parse();
 			
			return xpathQuery.evaluate_node_set(root); 
		} catch (Exception ex) {
			
    		pugilogerror(xml_parse_status.pugi_status_error_xpath_query.toString(), queryStr);
    		pugilogerror("", ex.getMessage());
    		
			return null;
		}
	}
 	
 	/**
 	 * Must run after load_file, because URNs are matched against the namespaces found in the
 	 * document. The format is "prefix=urn;prefix=urn", and spaces around either side are trimmed.
 	 * A URN not in the document is only logged and still returns true. An entry without '='
 	 * returns false, but entries before it stay mapped.
 	 */
 	public boolean setXPathNamespaceMap(String xPathNamespaceMap)
 	{
 		if (!this.supportNameSpace) {
 			pugilogerror("", "xmlnamespaceaware option is not set");
 			return false;
 		}
 				
 		pugilog(2, "XPath namespace map: "+xPathNamespaceMap);
 		
 		if (xPathNamespaceMap.isEmpty()) {
 			// Nothing to do, XPath namespace map is not required
 			return true;
 		}
 		
 		// Get array of prefix=namespace strings such as :-
 		//   "abc=urn:hr:dept_data;abc2=urn:pub:mgr_data;" which maps the xml document namespaces 
 		//	 with those used in the XPath query 
 		String[] nsArr = xPathNamespaceMap.split(";");

 		// split drops trailing empty strings, so a trailing ';' is allowed, while ";" alone gives
 		// an empty array.
 		if ( (nsArr == null) || (nsArr.length == 0) ) {
 			pugilogerror("", "xpathnamespacemap option is badly formatted");
 			return false;
 		}
 		
		for (int nsIdx = 0; nsIdx < nsArr.length; nsIdx++) {
			String nsStr = nsArr[nsIdx];
			
			// Split into prefix, namespace
			int idxCol = nsStr.indexOf('=');
			if (idxCol == -1) {
 				pugilogerror("", "xpathnamespacemap option is badly formatted");
 				return false;				
			}
			
    		String prefix = nsStr.substring(0,idxCol).trim(); 
    		String url = nsStr.substring(idxCol+1).trim();
    				
    		// Find this URL in the namespaces declared in the XML document and store the prefix mapped to its index
    		boolean foundNs = false;
       		for (int i=0; i<namespaces.size(); i++) {
       			
       			xml_namespace ns = namespaces.get(i);
       			
       			if ( ns.urn.compareTo(url) == 0 ) {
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
	 * Requires namespace support, since xpathNsMap is null otherwise. E.g. "abc" mapped to a URN
	 * with index 1 gives "n_1". Returns null for a prefix not in the map.
	 */
	public String getXPathNormPrefix(String prefix)
 	{		
 		// Find this prefix in the xpathNsMap and return the normalised prefix for the namespace it was
 		//  matched to or null if it was not found 
		for (int i=0; i<xpathNsMap.size(); i++) {
			xpath_namespace_map xpMap = xpathNsMap.get(i);
			
       		if ( prefix.compareTo(xpMap.prefix) == 0 ) {
       			StringBuilder builder = new StringBuilder(nspref);
       			builder.append(xpMap.idx);
       			
       			return builder.toString();
       		}			
		}
		
		return null;
 	}	 	
 	
	private static void PrintTimeMarker(String msg) {
	    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    Date date = new Date();
	    System.out.println(dateFormat.format(date) +" : "+msg);		
	}
	
	

	/**
	 * Command-line entry. Arguments are the XML file, an XPath query, a mask string and an
	 * optional XPath namespace map; giving the map also turns on namespace support. The result is
	 * written to the file name plus ".scramble.xml".
	 */
	public static void main(String[] args) {
		
		// Load german language version of the datamasker support messages
		Locale locale;
		locale = new Locale("de");
		try {
	        Datamasker.messages = ResourceBundle.getBundle("SDMmessages", locale);
		}
		catch (Exception ex) {
			System.out.println("Unable to load resource bundle");
		}

		boolean supportNamespace = false;
		
		if (args.length < 3)
		{
			System.err.println("pugixml xml_file xpath_query mask [xpathnamespacemap]");
	        System.exit(1);
		}	
		
		String xmlFile = args[0];
		String xpath = args[1];
		String mask = args[2];
		String xpathnamespacemap = "";
		
		if (args.length > 3) {
			supportNamespace = true;
			xpathnamespacemap = args[3];
		}
		
		PrintTimeMarker("XML file="+xmlFile+", XPATH="+xpath+", mask="+mask);
		
		xml_document xmlDoc = new xml_document(supportNamespace);
		xml_parse_result res;
    
	    // Set log option to use the Datamasker log and level = 4
	    setLogLevel(true, 4);
	        
	    res = xmlDoc.load_file(xmlFile);
	    
	    PrintTimeMarker("Parsed XML file, rc="+res.status);
	    if (res.status != xml_parse_status.pugi_status_ok) System.exit(1);
	    
	    // Set any supplied xpath namespace prefix to namespace mappings
	    if (supportNamespace && !xmlDoc.setXPathNamespaceMap(xpathnamespacemap))
	    {
	    	PrintTimeMarker("Error in XPath namespace map "+xpathnamespacemap);
	    	System.exit(1);
	    }   

    	List<xml_node> selNodes2 = xmlDoc.select_nodes(xpath);
    	if (selNodes2 == null) System.exit(1);	    
    	
    	PrintTimeMarker("Selected nodes "+selNodes2.size());     	
    	
	    // Update target nodes
    	for (int i=0; i<selNodes2.size(); i++) {
    		// The mask is prepended, e.g. mask "X" and value "123" give "X123".
    		selNodes2.get(i).value=mask+(selNodes2.get(i).value);
    	}
	    
	    PrintTimeMarker("Updated nodes");
	    
	    // Write XML file output   	
	    xmlDoc.save_file(xmlFile+".scramble.xml", "\t", format_default, xml_encoding.encoding_utf8);
	    
	    PrintTimeMarker("Wrote XML output file "+xmlFile+".scramble.xml");
	    
	    // Output namespaces
	    if (supportNamespace) {
	    	System.out.println("Namespaces:");
	    	
	    	for (int i=0; i<xmlDoc.namespaces.size(); i++)
	    	{
	    		xml_namespace ns = xmlDoc.namespaces.get(i);
	    		
	    		System.out.println(ns.idx+" <"+ns.xmlNode.name+"> "+ns.prefix+" = "+ns.urn);
	    	}
	    }
	}


}
