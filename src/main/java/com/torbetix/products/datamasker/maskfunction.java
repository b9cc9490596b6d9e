/*
 * Describes one masking function: its name, description, four parameter strings and the data kinds
 * it applies to. Each kind flag is true only when its constructor argument equals "YES" ignoring
 * case, so "yes" counts but "Y" or "true" does not.
 */
package com.torbetix.products.datamasker;

public class maskfunction{
	String functionname;
	String description;
	String parm1;
	String parm2;
	String parm3;
	String parm4;
	boolean forchar;
	boolean fornumber;
	boolean fordate;
	boolean forchardate;
	/**
	 * Only setCustom changes this; the constructor leaves it false, and className is not assigned
	 * in this class.
	 */
	boolean isCustom = false;
	String className;

	public maskfunction(String Functionname, String Description, String Parm1, String Parm2, String Parm3, String Parm4, String Char, String Number, String Date, String chardate){
		functionname = Functionname;
		description = Description;
		parm1 = Parm1;
		parm2 = Parm2;
		parm3 = Parm3;
		parm4 = Parm4;
		if (Char.compareToIgnoreCase("YES") == 0)
			forchar=true;
		else
			forchar=false;
		if (Number.compareToIgnoreCase("YES") == 0)
			fornumber=true;
		else
			fornumber=false;
		if (Date.compareToIgnoreCase("YES") == 0)
			fordate=true;
		else
			fordate=false;
		if (chardate.compareToIgnoreCase("YES") == 0)
			forchardate=true;
		else
			forchardate=false;
	}
	public void setCustom(boolean custom) {
		this.isCustom = custom;
	}
	public String getFunctionname() {
		return functionname;
	}
	public boolean isCustom() {
		return isCustom;
	}
}
