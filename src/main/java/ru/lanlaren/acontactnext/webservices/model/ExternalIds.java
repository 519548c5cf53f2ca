/*
 * Holds a single boxed Long field, cfaid, which starts out null.
 */
package ru.lanlaren.acontactnext.webservices.model;

public class ExternalIds {

	public Long cfaid;
	
}
