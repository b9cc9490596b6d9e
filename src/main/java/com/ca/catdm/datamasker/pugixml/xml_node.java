/*
 * Holds one node of a parsed XML tree as linked references (parent, first child, previous and next
 * sibling) plus a list of attributes that are looked up by name, ignoring case.
 */
package com.ca.catdm.datamasker.pugixml;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

    public class xml_node {
        xml_document.xml_node_type node_type;
        String name;
        String ns_prefix;
        public String value;
        xml_node parent;
        xml_node first_child;
        xml_node prev_sibling_c;
        xml_node next_sibling;
        List<xml_attribute> attribs;
        /**
         * Every string field starts empty and the attribute list starts empty but not null, so
         * callers can compare or append without null checks.
         */
        xml_node(xml_document.xml_node_type node_type)
        {
            this.node_type = node_type;
            this.name = "";
            this.ns_prefix = "";
            this.value = "";
            parent = null;
            first_child=null;
            prev_sibling_c=null;
            next_sibling=null;
            this.attribs = new LinkedList<>();
        }
         public boolean checkIfAttributeWithGivenNameExistInAttributeList(String key) {
                     return attribs.stream()
                            .anyMatch(attribute -> attribute.getName().equalsIgnoreCase(key));
                }
         /**
          * When several attributes differ only in case, the first one in list order wins; returns
          * an empty Optional when none match.
          */
         public Optional<xml_attribute> getAttributeByKey(String key) {
            return attribs.stream()
                   .filter((xml_attribute attribute) -> (attribute.getName().equalsIgnoreCase(key))).
                    findFirst();
      }
    }
