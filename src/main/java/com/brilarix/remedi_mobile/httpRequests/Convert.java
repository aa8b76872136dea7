/*
 * Declares one no-argument void method, getJsonObject, for implementers to supply.
 */
package com.brilarix.remedi_mobile.httpRequests;

public interface Convert {
	public abstract void getJsonObject();
}
