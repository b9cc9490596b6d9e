package com.torbetix.products.datamasker;

import java.util.Vector;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Holds an Excel sheet together with its rows.
 */
public class excelSheet {
    XSSFSheet sheet;
    Vector<Row> rows;

    /**
     * The caller's sheet and row vector are kept as they are, not copied, so later changes to
     * either show up here.
     */
    public excelSheet(XSSFSheet s, Vector<Row> r) {

        sheet = s;
        rows = r;
    }
}
