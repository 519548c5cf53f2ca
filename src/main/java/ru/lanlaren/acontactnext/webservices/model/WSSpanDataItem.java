/*
 * Pairs a label with a numeric id; toString returns the label, so list widgets that render items
 * by toString show it.
 */
package ru.lanlaren.acontactnext.webservices.model;

public class WSSpanDataItem {
	public String methodName;
	public int methodId;
	
	public WSSpanDataItem(String methodName, int methodId) {
		this.methodName = methodName;
		this.methodId = methodId;
	}
	
	public int getMethodId() {
		return methodId;
	}
	
	@Override
	public String toString() {
		return methodName;
	}
}
