/*
 * Parses one fixed-width EDI definition record into the fields shared by every definition line:
 * sequence, level and a type code, plus ID, name and requirement for all but mask types.
 * Subclasses for composites, elements, headers, loops and masks call the String constructor first,
 * then read their own columns and extend toString with them. Each malformed record is reported
 * through processErrors and processOutputs before FDMExit(1) is called.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

public class ediChild {
	/**
	 * Uses empty strings rather than nulls, so toString can trim the name without a null check.
	 */
	public ediChild() {
		level = 0;
		seq = 0;
		type = 0;
		ID = "";
		name = "";
		usrRequirement = "";
	}
	
	public ediChild(String record) {
		// Nineteen characters is the shortest record accepted; mask and mask-reference records end
		// before the ID and name columns, so only other types face the 89-character check below.
		if (record.length() < 19) {
			Datamasker.processErrors("Invalid EDI record - " + record);
			Datamasker.processOutputs("Invalid EDI record - " + record);
			Datamasker.FDMExit(1);			
		}
		 
		String seqString = record.substring(ediUtils.recSequenceS,ediUtils.recSequenceE);
		String levelString = record.substring(ediUtils.recLevelS,ediUtils.recLevelE);
		// Upper-casing lets lower- or mixed-case codes such as segm match below.
		String typeString = record.substring(ediUtils.recTypeS,ediUtils.recTypeE).toUpperCase();
		String reqString = record.substring(ediUtils.recRequiredS,ediUtils.recRequiredE);
		
		try {
			seq=Integer.parseInt(seqString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, seq not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, seq not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		try {
			level=Integer.parseInt(levelString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, level not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, level not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		
		// RULE and VALS share one type; a code matching none of these branches leaves type at the
		// int default of zero.
		if (typeString.compareTo("SEGM")==0) {
			type = Datamasker.EDI_SEGMENT;
		} else if (typeString.compareTo("ELEM")==0) {
			type = Datamasker.EDI_ELEMENT;
		} else if (typeString.compareTo("LOOP")==0) {
			type = Datamasker.EDI_LOOP;
		} else if (typeString.compareTo("COMP")==0) {
			type = Datamasker.EDI_COMPOSITE;
		} else if ((typeString.compareTo("RULE")==0) || (typeString.compareTo("VALS")==0)) {
			type = Datamasker.EDI_RULE;
		} else if (typeString.compareTo("MASK")==0) {
			type = Datamasker.EDI_MASK;
		} else if (typeString.compareTo("MREF")==0) {
			type = Datamasker.EDI_MASKREF;
		} else if (typeString.compareTo("HEAD")==0) {
			type = Datamasker.EDI_HEADER;
		}
		if ((type == Datamasker.EDI_MASK) || (type == Datamasker.EDI_MASKREF)) {
			ID="";
			name="";
			usrRequirement="";
		} else {
			if (record.length() < 89) {
				Datamasker.processErrors("Invalid EDI record - " + record);
				Datamasker.processOutputs("Invalid EDI record - " + record);
				Datamasker.FDMExit(1);			
			}
			
			// ID and name are trimmed, while the requirement column keeps its padding.
			String idString = record.substring(ediUtils.iDS,ediUtils.iDE).trim();
			String nameString = record.substring(ediUtils.nameS,ediUtils.nameE).trim();
			ID = idString;
			name = nameString;
			usrRequirement = reqString;
		}
	}
	
  /*
   *  Method to output children in text form:
   *  seq level type (indent) requirement ID "name"
   */
	public String toString() {
		String result = "";
		// Sequence is zero-padded to five digits and level to three, then two spaces per level
		// indent the entry; seq 12, level 2, a segment with requirement M, ID N1 and name Name
		// gives 00012 002 Segm     M N1 "Name".
		DecimalFormat df = new DecimalFormat("00000");
		
		result += df.format(seq)+" ";
		df = new DecimalFormat("000");
		result += df.format(level)+" ";
		if (type==Datamasker.EDI_SEGMENT) {
			result +="Segm ";
		} else if (type==Datamasker.EDI_ELEMENT) {
			result+="Elem ";
		} else if (type==Datamasker.EDI_COMPOSITE) {
			result+="Comp ";
		} else if (type==Datamasker.EDI_LOOP) {
			result+="Loop ";
		} else if (type==Datamasker.EDI_RULE) {
			result+="Rule ";
		} else if (type==Datamasker.EDI_MASK) {
			result+="Mask ";
		} else if (type==Datamasker.EDI_MASKREF) {
			result+="MRef ";
		} else if (type==Datamasker.EDI_HEADER) {
			result+="Head ";
		} else {
			result+="???? ";
		}
		
		for (int j=0; j < level; j++) {
			result+="  ";
		}
		
		result+=usrRequirement+" "+ID+" \""+name.trim()+"\"";
		
		return result;
	}

	int	level;
	int	seq;
	int	type;
	String	ID;
	String	name;
	String	usrRequirement;
	
	

}
