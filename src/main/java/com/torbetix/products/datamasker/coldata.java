/*
 * Holds one column's name, type name, nullability flag, size, precision and scale.
 */
package com.torbetix.products.datamasker;

class coldata {
	public String colname=null;
	public String typename = null;
	public int nullable=0;
	public int colsize=0;
	public int scale=0;
	public int precision=0;
	
	/**
	 * The fifth argument is precision and the sixth is scale.
	 */
	public coldata(String c, String t, int n, int s, int d, int Scale)
	{
		colname=c;
		typename=t;
		nullable=n;
		colsize=s;
		precision=d;
		scale=Scale;
	}
}
