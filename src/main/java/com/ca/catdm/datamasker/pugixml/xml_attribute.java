package com.ca.catdm.datamasker.pugixml;

import java.util.Locale;
import java.util.Objects;

    /**
     * An attribute of an element. The name is kept in the inherited name and the value in the
     * inherited value, so a value written through a selected node is the one saved. Two attributes
     * are equal when their names match ignoring case and their values match exactly.
     */
    public class xml_attribute extends xml_node {
        public xml_attribute(String name, String value)
        {
            super(xml_document.xml_node_type.node_null);
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof xml_attribute)) {
                return false;
            }
            xml_attribute other = (xml_attribute) o;
            return name.equalsIgnoreCase(other.name) && Objects.equals(value, other.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name.toLowerCase(Locale.ROOT), value);
        }
    }
