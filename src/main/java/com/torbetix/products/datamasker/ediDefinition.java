/*
 * Holds one EDI definition file: its name, title, version and dates as strings, plus an ordered
 * list of parsed records. Each constructor starts with an empty list, and only the second one sets
 * the file name.
 */
package com.torbetix.products.datamasker;

import java.util.ArrayList;

public class ediDefinition
{
  String fileName;
  String title;
  String version;
  String lastModifiedDate;
  String creationDate;
  ArrayList<ediChild> children = null;
  
  public ediDefinition()
  {
    fileName = "";
    title = "";
    version = "";
    lastModifiedDate = "";
    creationDate = "";
    children = new ArrayList<ediChild>();
  }
  
  public ediDefinition(String i_filename)
  {
    fileName = i_filename;
    title = "";
    version = "";
    lastModifiedDate = "";
    creationDate = "";
    children = new ArrayList<ediChild>();
  }
}
