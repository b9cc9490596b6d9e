package com.torbetix.products.datamasker;

import java.util.Vector;

/**
 * Holds the column maps and where clauses of a submap.
 *
 */
public class processMap
{
	
	 Vector          colmaps;
     Vector          whereclauses;
     
     
 /**
  * Both vectors are kept by reference, so later changes by the caller show up here.
  */
 public processMap(Vector c, Vector w)
 {
	 
	 colmaps = c;
     whereclauses = w;
	 
 }
	   

}
