/*
 * Receives completion notices for each lookup into a NumberInfoCacheEntry: OCI, MNP, GEO and CIS
 * services, contact info, image and contact interactions, each passing the queried number and the
 * entry.
 */
package ru.lanlaren.acontactnext.incallui;

public interface NumberInfoCacheEntryCallback {
	void onOCIServiceComplete(String inputNumber, NumberInfoCacheEntry entry);
	void onMNPServiceComplete(String inputNumber, NumberInfoCacheEntry entry);
	void onGEOServiceComplete(String inputNumber, NumberInfoCacheEntry entry);
	void onCISServiceComplete(String inputNumber, NumberInfoCacheEntry entry);
	void onContactInfoComplete(String inputNumber, NumberInfoCacheEntry entry);
	void onImageLoadComplete(String inputNumber, NumberInfoCacheEntry entry);
	void onContactInteractionsInfoComplete(String inputNumber, NumberInfoCacheEntry entry);
}
