/*
 * Contract for anything that yields an int through its single count method.
 */
package com.milera.iasnative.counting;

public interface CoreCounter {

	public abstract int count();
	
}
