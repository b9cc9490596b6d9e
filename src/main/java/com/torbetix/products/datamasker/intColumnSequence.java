package com.torbetix.products.datamasker;

public class intColumnSequence{
	String colname;
	int seqnumber;
	int seedsize;

	
	/**
	 * seqnumber is only stored here. incrementSeqNumberByOne and setSeqnumber change it later.
	 */
	public intColumnSequence(String colname, int seqnumber, int size) {
		this.colname=colname;
		this.seqnumber=seqnumber;
		this.seedsize=size;
		
	}
	

	/**
	 * Returns the seqnumber.
	 * @return int
	 */
	public int getSeqnumber() {
		return seqnumber;
	}

	/**
	 * Returns the colname.
	 * @return String
	 */
	public String getColname() {
		return colname;
	}

	/**
	 * Increments the seqnumber by one.
	 */
	public void incrementSeqNumberByOne() {
		// At Integer.MAX_VALUE this wraps to Integer.MIN_VALUE.
		seqnumber=seqnumber+1;
	}
	
	public int getSeedsize() {
		return seedsize;
	}
	
	public void setSeqnumber(int seqnumber) {
			this.seqnumber = seqnumber;
		}
}
