/*
 * Contract for an object that reports its result when dumped, registered under dumpName.
 */
package com.nordaria.lib.dump;

public interface DumpAgent {
	void dumpResult();
	
	String dumpName();
}
