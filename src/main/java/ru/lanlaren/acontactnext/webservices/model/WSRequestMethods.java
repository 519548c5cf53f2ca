/*
 * Keeps the three request method choices as WSSpanDataItem entries pairing a display name with a
 * REQUEST_METHOD code, built once and shared through a lazily created instance.
 */
package ru.lanlaren.acontactnext.webservices.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Класс-синглтон для хранения допустимых методов запроса - GET, POST, BROWSER 
 *
 */
public class WSRequestMethods {
	final public static int REQUEST_METHOD_GET = 1;
	final public static int REQUEST_METHOD_POST = 2;
	final public static int REQUEST_METHOD_BROWSER = 3;
	
	private List<WSSpanDataItem> requestMethods;
	
	/**
	 * Entries go in as GET, POST, BROWSER, the order both getters return.
	 */
	public WSRequestMethods() {
		this.requestMethods=new ArrayList<WSSpanDataItem>();
		
		this.requestMethods.add(new WSSpanDataItem("GET", REQUEST_METHOD_GET ));
		this.requestMethods.add(new WSSpanDataItem("POST", REQUEST_METHOD_POST ));
		this.requestMethods.add(new WSSpanDataItem("BROWSER", REQUEST_METHOD_BROWSER));
	}	
	
	private static WSRequestMethods instance=null;
	
	public static WSRequestMethods getInstance() {
		if (instance==null) {
			instance=new WSRequestMethods();		
		}
		return instance;
	}
	
	public WSSpanDataItem[] getRequestMethodsArray() {
		return requestMethods.toArray(new WSSpanDataItem[requestMethods.size()]);
	}	
	
	/**
	 * Returns the internal list itself, so a caller's changes reach all users of the shared
	 * instance; the array getter builds a new array on each call.
	 */
	public List<WSSpanDataItem> getRequestMethods() {
		return requestMethods;
	}
}
