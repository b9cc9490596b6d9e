/*
 * Stores up to thirty string values from one seed line, in line order, plus two integers, all set
 * once by the constructor.
 */
package com.torbetix.products.datamasker;

/**
 * Lines from the seed data file
 * Strategy is to parse the line and store the values
 * Values stored in the same order as the line to facilitate random selection
 *
 * This class lets you store an entire line of values
 */
public class seed
{
	/**
	 * rd_ref_value is the first value, and numbering continues from rd_ref_value2 up to
	 * rd_ref_value30, matching the constructor's argument order. A line with fewer than thirty
	 * values still needs the caller to supply the remaining arguments, which are kept exactly as
	 * passed.
	 */
	String rd_ref_value;
	String rd_ref_value2;
	String rd_ref_value3;
	String rd_ref_value4;
	String rd_ref_value5;
	String rd_ref_value6;
	String rd_ref_value7;
	String rd_ref_value8;
	String rd_ref_value9;
	String rd_ref_value10;
	String rd_ref_value11;
	String rd_ref_value12;
	String rd_ref_value13;
	String rd_ref_value14;
	String rd_ref_value15;
	String rd_ref_value16;
	String rd_ref_value17;
	String rd_ref_value18;
	String rd_ref_value19;
	String rd_ref_value20;
	String rd_ref_value21;
	String rd_ref_value22;
	String rd_ref_value23;
	String rd_ref_value24;
	String rd_ref_value25;
	String rd_ref_value26;
	String rd_ref_value27;
	String rd_ref_value28;
	String rd_ref_value29;
	String rd_ref_value30;


	int     rd_index;       // the line
	int     lov1_index;     // the randomnumber

	/**
	 * Arguments map onto fields by position: the Nth string goes to the Nth value field, the first
	 * int to rd_index and the second to lov1_index. Nothing is checked or copied, so null values
	 * stay null and the same String objects are shared with the caller.
	 */
	public seed(String Rd_ref_value, String Rd_ref_value2, String Rd_ref_value3, String Rd_ref_value4, String Rd_ref_value5,
                String Rd_ref_value6, String Rd_ref_value7, String Rd_ref_value8, String Rd_ref_value9, String Rd_ref_value10,
                String Rd_ref_value11, String Rd_ref_value12, String Rd_ref_value13, String Rd_ref_value14, String Rd_ref_value15,
                String Rd_ref_value16, String Rd_ref_value17, String Rd_ref_value18, String Rd_ref_value19, String Rd_ref_value20,
                String Rd_ref_value21, String Rd_ref_value22, String Rd_ref_value23, String Rd_ref_value24, String Rd_ref_value25,
                String Rd_ref_value26, String Rd_ref_value27, String Rd_ref_value28, String Rd_ref_value29, String Rd_ref_value30,
                int index, int index2)

	{

		rd_ref_value = Rd_ref_value;
		rd_ref_value2 = Rd_ref_value2;
		rd_ref_value3 = Rd_ref_value3;
		rd_ref_value4 = Rd_ref_value4;
		rd_ref_value5 = Rd_ref_value5;

		rd_ref_value6 = Rd_ref_value6;
		rd_ref_value7 = Rd_ref_value7;
		rd_ref_value8 = Rd_ref_value8;
		rd_ref_value9 = Rd_ref_value9;
		rd_ref_value10 = Rd_ref_value10;

		rd_ref_value11 = Rd_ref_value11;
		rd_ref_value12 = Rd_ref_value12;
		rd_ref_value13 = Rd_ref_value13;
		rd_ref_value14 = Rd_ref_value14;
		rd_ref_value15 = Rd_ref_value15;

		rd_ref_value16 = Rd_ref_value16;
		rd_ref_value17 = Rd_ref_value17;
		rd_ref_value18 = Rd_ref_value18;
		rd_ref_value19 = Rd_ref_value19;
		rd_ref_value20 = Rd_ref_value20;

		rd_ref_value21 = Rd_ref_value21;
		rd_ref_value22 = Rd_ref_value22;
		rd_ref_value23 = Rd_ref_value23;
		rd_ref_value24 = Rd_ref_value24;
		rd_ref_value25 = Rd_ref_value25;

		rd_ref_value26 = Rd_ref_value26;
		rd_ref_value27 = Rd_ref_value27;
		rd_ref_value28 = Rd_ref_value28;
		rd_ref_value29 = Rd_ref_value29;
		rd_ref_value30 = Rd_ref_value30;


		rd_index = index;
		lov1_index = index2;

	}

}
