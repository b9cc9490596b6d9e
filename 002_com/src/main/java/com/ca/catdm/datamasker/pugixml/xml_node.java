/*
 * Holds one node of a parsed XML tree: its type, name, namespace prefix, text value and attributes
 * as one string, plus links to its parent, first child and both siblings. A new node starts with
 * empty strings and no links.
 */
package com.ca.catdm.datamasker.pugixml;

public class xml_node {
	xml_document.xml_node_type node_type;
	String name;
	String ns_prefix;
    public String value;

    xml_node parent;       
    xml_node first_child;    
    xml_node prev_sibling_c; 
    xml_node next_sibling;

    String    attribs;
    xml_node(xml_document.xml_node_type node_type) {
    	this.node_type = node_type;
    	name = "";
    	ns_prefix = "";
    	value = "";
    	parent = null;
    	first_child = null;
    	prev_sibling_c = null;
    	next_sibling = null;
    	attribs = ""; 
    }
}
