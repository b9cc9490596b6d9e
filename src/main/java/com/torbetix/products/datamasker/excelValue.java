/*
 * Pairs a value string with its format string.
 */
package com.torbetix.products.datamasker;

public class excelValue {
    String val;
    String format;

    public excelValue(String v, String f) {
        val = v;
        format = f;
    }
}
