/*
 * Holds which open-URL options are enabled for a service configuration: all four flags start true,
 * and a config name equal to "mnp" turns all of them off.
 */
package ru.lanlaren.acontactnext.webservices.model;

public class WSInternetServicesListItemConfig {
	public boolean openUrlEnabled;
	public boolean openUrlTitleEnabled;
	public boolean openUrlForContactEnabled;
	public boolean openUrlForUnknownNumberEnabled;
	
	public WSInternetServicesListItemConfig(String serviceConfigName) {
		this.openUrlEnabled = true;
		this.openUrlTitleEnabled = true;
		this.openUrlForContactEnabled = true;
		this.openUrlForUnknownNumberEnabled = true;
		
		// Calling equals on the literal means a null name simply falls through and keeps every
		// flag true.
		if("mnp".equals(serviceConfigName)) {
			this.openUrlEnabled = false;
			this.openUrlTitleEnabled = false;
			this.openUrlForContactEnabled = false;
			this.openUrlForUnknownNumberEnabled = false;
		}
	}

	public boolean isOpenUrlEnabled() {
		return openUrlEnabled;
	}

	public boolean isOpenUrlTitleEnabled() {
		return openUrlTitleEnabled;
	}

	public boolean isOpenUrlForContactEnabled() {
		return openUrlForContactEnabled;
	}

	public boolean isOpenUrlForUnknownNumberEnabled() {
		return openUrlForUnknownNumberEnabled;
	}
}
