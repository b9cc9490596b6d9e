/*
 * Declares one masking operation that takes any arguments and returns an Object.
 */
package com.torbetix.products.datamasker;

public interface IMaskFunction {
	
	public Object mask(Object... rest);
}
