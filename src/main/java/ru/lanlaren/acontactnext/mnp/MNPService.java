/*
 * Answers a request for carrier and number-portability data about one phone number, then
 * broadcasts the result only to the package that asked. Numbers that libphonenumber does not
 * classify as mobile get an immediate reply with no data. For mobile numbers a cached reply is
 * sent when one exists in protocol version "3" and no refresh is forced. Otherwise each configured
 * web service that passes a chain of filters, the disabled list and per-day and per-month quotas
 * is queried, and its response is parsed into data items in a shared parser singleton. The merged
 * result is broadcast and, when any service answered, stored in the cache.
 */
package ru.lanlaren.acontactnext.mnp;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import text.TextBuilder;
import util.TextJoiner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.callfilter.web.CommonUtils;
import app.callfilter.web.CommonUtils2;
import app.callfilter.web.PhoneNumberUtils2;
import app.callfilter.web.WebRequestHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mnp.MnpCacheManager;

import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnext.webservices.model.WSWebResponse;

import app.files.PhoneNumbers;

import app.model.NullSafePreferences;
import app.model.NullSafeEditor;

import app.filter.WebResponseHolder;
import app.filter.NetworkUtils;

/**
 * IntentService runs onHandleIntent for one queued intent at a time on a single worker thread, so
 * the shared parser singleton and the preference counters used below are not touched by two
 * requests at once within this service.
 */
public class MNPService extends IntentService {

	/**
	 * Service descriptions for the "mnp" list; built in onCreate and read on every request to pick
	 * which web services to query.
	 */
	public WSInternetServicesList servicesList;
	
	/**
	 * Per-number store of earlier result intents; read before any network work and written only
	 * after at least one service answered.
	 */
	public MnpCacheManager cacheManager;
	
	/**
	 * intentCount is raised on the main thread in onStartCommand and intentProcessed on the worker
	 * thread, so their difference in a reply is the number of intents still queued when it was
	 * sent.
	 */
	public int intentCount, intentProcessed;
	
	public MNPService() {
		// The name passed to IntentService labels its worker thread.
		super("MNPService");
		
		intentCount = 0;
		intentProcessed = 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Created after super.onCreate() because it is given this service as its context.
		servicesList = new WSInternetServicesList(this, "mnp");
		
		cacheManager = MnpCacheManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs once per startService call, before the intent is queued for onHandleIntent.
		intentCount = intentCount + 1;

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		
		// Counted before the null check, so intents that carry nothing still raise the processed
		// count.
		intentProcessed = intentProcessed + 1;
		
		if (intent == null) {
			return;
		}
		
		String number = intent.getStringExtra("number");
		
		// Records whether the raw extra had text; the later checks rely on this flag rather than
		// on the normalized value.
		boolean numberLengthValid = !TextUtils.isEmpty(number);
		
		if (numberLengthValid) {
		
			number = PhoneNumbers.normalizeNumber(this, number);
		}
		
		String sourcingPackage = intent.getStringExtra("package");
		
		// Without a target package there is nowhere to address the reply, so the request is
		// dropped silently.
		if (TextUtils.isEmpty(sourcingPackage)) {
			return;
		}
		
		// Start time of this request; every request_duration extra is measured from here.
		long curTime = System.currentTimeMillis();

		String callId = intent.getStringExtra("callid");
		String tag = intent.getStringExtra("tag");
		
		boolean inetAvailable = intent.getBooleanExtra("inetavailable", false);
		boolean forceRequest = intent.getBooleanExtra("forcerequest", false);		
		// When true, web services are not queried; forcerequest clears it further down.
		boolean onlyMobile = intent.getBooleanExtra("only", false);
		
		boolean isMobileNumber = false;
		
		if (numberLengthValid) {
			
			PhoneNumberUtil libPhoneUtil = PhoneNumberUtil.getInstance();

			Phonenumber.PhoneNumber phoneNumber = null;
			
		    try {
			    // A leading '+' marks international form, which libphonenumber can parse with no
			    // region; other numbers are read against a default region derived from the device
			    // locale.
			    if (number.charAt(0) == '+') {
			        phoneNumber = libPhoneUtil.parse(number, "");
			    } else {
			    	phoneNumber = libPhoneUtil.parse(number, PhoneNumbers.defaultRegion(this, this.getResources().getConfiguration().locale));
			    }
		    } catch (NumberParseException ex) {
		    }

			// A parse failure leaves phoneNumber null, so unparsable or invalid numbers fall
			// through as not mobile.
			if (phoneNumber != null && libPhoneUtil != null && libPhoneUtil.isValidNumber(phoneNumber)) {
				
				PhoneNumberToCarrierMapper currentCarrierMapper = PhoneNumberToCarrierMapper.getInstance();
				
				if (currentCarrierMapper != null) {
					// MOBILE, FIXED_LINE_OR_MOBILE and PAGER all count as mobile; the carrier
					// mapper is only tested for null and is not used to decide the type.
					isMobileNumber = EnumSet.of(PhoneNumberUtil.PhoneNumberType.MOBILE, PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE, PhoneNumberUtil.PhoneNumberType.PAGER).contains(libPhoneUtil.getNumberType(phoneNumber));
				}
			}
		}
		
		// isMobileNumber can only be true for a non-empty number, so empty, invalid and non-mobile
		// numbers all take this early exit.
		if (!isMobileNumber) {
			
			final Intent mnpIntent = new  Intent("ru.lanlaren.mnpservice");
			
			// setPackage limits delivery of the broadcast to the requesting app.
			mnpIntent.setPackage(sourcingPackage);
			
			mnpIntent.putExtra("number", intent.getStringExtra("number"));
			mnpIntent.putExtra("callid", callId);
			mnpIntent.putExtra("tag", tag);
			mnpIntent.putExtra("inetavailable", true);
			
			mnpIntent.putExtra("protocol_version", "3");
			
			// No lookup was made, so this duration covers only the parsing above.
			mnpIntent.putExtra("request_duration", System.currentTimeMillis() - curTime);
			mnpIntent.putExtra("request_time", curTime);
			mnpIntent.putExtra("response_cashed", false);
			
			// The reply is marked valid even though it carries no data items, which tells the
			// receiver the number needs no lookup.
			mnpIntent.putExtra("data_valid", true);
			
			mnpIntent.putExtra("intent_count", intentCount);
			mnpIntent.putExtra("intent_processed", intentProcessed);
			
			try {
				sendBroadcast(mnpIntent);
			}
			catch (Exception ex) {
				Log.e("MNPService", ex.toString());
			}
			
			// Past this point the number is non-empty and classified as mobile.
			return;
		}
		
		// Country code and region name feed the per-service filters in the loop below.
		final String countryCode = PhoneNumbers.countryCodeOf(this, number);
		
		final String countryName = PhoneNumbers.regionOf(this, number);
		
		int numLength = 0;
		
		if (numberLengthValid) {
			numLength = number.length();
		}
		
		// A forced request always goes to the network, even if the caller asked for mobile-only
		// handling.
		if (forceRequest) {
			onlyMobile = false;
		}
		
		Intent cachedIntent = null;
		
		boolean cashedDataValid = false;
		
		if (numberLengthValid) {
			
			cachedIntent = new Intent("ru.lanlaren.mnpservice");
			cachedIntent.setPackage(sourcingPackage);
			
			// Returns whether the cache held a record for this number and copies its extras into
			// cachedIntent.
			cashedDataValid = cacheManager.fillIntentByNumber(number, cachedIntent);
			
			if (cashedDataValid) {
				
				// Only records written in protocol version "3" are replayed; an older record, or
				// any record under forcerequest, is kept as cachedIntent and serves as a fallback
				// if no service answers.
				if ("3".equals(cachedIntent.getStringExtra("protocol_version"))) {
				
					// Caller-specific extras are overwritten so the replayed record carries this
					// request's ids and counters, not the stored ones.
					if (!forceRequest) {
				
						cachedIntent.putExtra("number", intent.getStringExtra("number"));
						cachedIntent.putExtra("callid", callId);
						cachedIntent.putExtra("tag", tag);
						
						cachedIntent.putExtra("protocol_version", "3");
						
						cachedIntent.putExtra("data_valid", true);
						cachedIntent.putExtra("response_cashed", true);
						
						cachedIntent.putExtra("intent_count", intentCount);
						cachedIntent.putExtra("intent_processed", intentProcessed);
						
						cachedIntent.putExtra("inetavailable", inetAvailable);
						
						cachedIntent.putExtra("request_duration", System.currentTimeMillis() - curTime);
						
						try {
							sendBroadcast(cachedIntent);
						}
						catch (Exception ex) {
							Log.e("MNPService", ex.toString());
						}
					
						return;
					}
				}
			} else {
				// With no cache hit the fallback is dropped, so the final reply starts from a
				// fresh intent.
				cachedIntent = null;
			}
		}
		
		// Clears the data items left in the shared parser instance by the previous request;
		// without this, values from the last number would leak into this reply.
		WSResponceParserMethods.getInstance(0).initProcessResponceDataItems();
		
		ArrayList<WSInternetServicesListItem> servicesListItems = servicesList.getServicesListItems();
		
		boolean processedAny = false;
		
		// Web lookups need the caller to report network access, a non-empty number and at least
		// one configured service, and must not be limited to mobile-only handling.
		if (!onlyMobile && inetAvailable && numberLengthValid && servicesListItems != null && servicesListItems.size() > 0) {
			
			String dateString = "";
			long dateCounter = 0;
			String dateKey = "";
			String counterKey = "";
			
			// mnp_limits holds per-service quota counters and the last request time; cis_limits
			// holds the disabled-service list and the date it was fetched.
			NullSafePreferences nullSafePrefs = NullSafePreferences.open(this, "mnp_limits", Context.MODE_PRIVATE);
			NullSafeEditor nullSafeEditor = nullSafePrefs.edit();
			
			NullSafePreferences nullSafePrefsCis = NullSafePreferences.open(this, "cis_limits", Context.MODE_PRIVATE);
			NullSafeEditor nullSafeEditorCis = nullSafePrefsCis.edit();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
			String currentDateString = sdf.format(new Date());
			
			String disabledServicesLastDateString = "";
			
			if (nullSafePrefsCis.prefs != null) {
				disabledServicesLastDateString = nullSafePrefsCis.prefs.getString("disabled_services_last_date", "");
			}
			
			Set<String> disabledServicesSetDefaultValue = new HashSet<String>();
			Set<String> disabledServicesSetStrings = disabledServicesSetDefaultValue;
			
			if (nullSafePrefsCis.prefs != null) {
				disabledServicesSetStrings = nullSafePrefsCis.prefs.getStringSet("disabled_services_set", disabledServicesSetDefaultValue);
			}
			
			Set<Integer> disabledServicesSet = new HashSet<Integer>();
			
			// Disabled services are stored as decimal strings of URL hashes and are turned back
			// into ints here so they can be compared with computeHash results.
			for (String disabledServiceCRC32 : disabledServicesSetStrings) {
				
				int disabledServiceCRC32Int = Integer.parseInt(disabledServiceCRC32);
				
				disabledServicesSet.add(disabledServiceCRC32Int);
			}
			
			Set<Integer> disabledServicesSetTmp = disabledServicesSet;
			
			// refresh the list of disabled services once a day
			if (!disabledServicesLastDateString.equals(currentDateString)) {
				
				ArrayList<Integer> disabledIds = new ArrayList<Integer>();
				
				// Fetched at most once per calendar day, with a 1000 and a 5000 millisecond limit
				// passed for the request.
				WSWebResponse wsWebResponse = NetworkUtils.httpGet(System.getProperty("mnp.disabled.url", "https://service.example/reviews/v2/process/disabled"), 1000, 5000);
				
				if (wsWebResponse.isValidResultText()) {
					
					JSONArray jsonArray = CommonUtils2.parseJsonArray(wsWebResponse.getResult()); 
					
					// A valid body that is not a JSON array yields an empty list, which clears the
					// disabled set; entries that are not ints are skipped one by one.
					if (jsonArray != null) {
					
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								disabledIds.add(jsonArray.getInt(i));
							} catch (Exception ex) {
							}
						}
					}
				} else {
					// On a failed fetch the stored set stays in use and the date is not saved, so
					// the next request tries the fetch again.
					disabledIds = null;
				}
				
				if (disabledIds != null) {
				
					disabledServicesSetTmp = new HashSet<Integer>();
					
					disabledServicesSetTmp.addAll(disabledIds);
					
					disabledServicesSetStrings = new HashSet<String>();
					
					for (Integer disabledServiceCRC32Int : disabledServicesSetTmp) {
						disabledServicesSetStrings.add(Integer.toString(disabledServiceCRC32Int));
					}
					
					if (nullSafeEditorCis.editor != null) {
						nullSafeEditorCis.editor.putString("disabled_services_last_date", currentDateString);
					}
					
					if (nullSafeEditorCis.editor != null) {
						nullSafeEditorCis.editor.putStringSet("disabled_services_set", disabledServicesSetStrings);
					}
					
					// The date and the new set are committed together, so a saved date always
					// matches the set it was fetched with.
					nullSafeEditorCis.commit();
				}
			}
			
			// Limits the one-second spacing check below to the first service that passes every
			// filter in this request.
			boolean firstService = true;
			
			// Each check below drops the service with continue; a service is queried only after
			// passing all of them, in this order.
			for (int i=0; i<servicesListItems.size(); i++) {
									
				WSInternetServicesListItem servicesListItem = servicesListItems.get(i);
							
				if (servicesListItem == null) {
					continue;
				}
				
				if (!servicesListItem.Checked) {
					continue;
				}
				
				// A max length of 0 or less means no upper bound; the minimum is always enforced.
				if (numLength < servicesListItem.getMinNumberLength()) {
					continue;
				}
				
				if (servicesListItem.getMaxNumberLength() > 0 && numLength > servicesListItem.getMaxNumberLength()) {
					continue;
				}

				// The prefix, country and region checks each exclude the service when the helper
				// returns true.
				if (PhoneNumbers.matchesPrefix(servicesListItem.getNumberPrefix(), number)) {
					continue;
				}

				if (PhoneNumbers.countryMatches(servicesListItem.getCountryCode(), countryCode)) {
					continue;
				}
				
				if (PhoneNumbers.regionMatches(servicesListItem.getRegionNames(), countryName)) {
					continue;
				}
								
				if (servicesListItem.getResponseParserList() == null) {
					continue;
				}
				
				if (servicesListItem.getResponseParserList().getResponseParserListItems() == null || servicesListItem.getResponseParserList().getResponseParserListItems().size() == 0) {
					continue;
				}
				
				if (TextUtils.isEmpty(servicesListItem.getUrl())) {
					continue;
				}
				
				// The same URL hash is matched against the disabled set and passed to sendRequest.
				int urlHash = PhoneNumberUtils2.computeHash(servicesListItem.getUrl());
				
				if (disabledServicesSetTmp.contains(urlHash)) {
					continue;
				}
				
				// Asks the shared parser whether any of this service's parser items may still be
				// filled; if none can, the request is skipped.
				if (!WSResponceParserMethods.getInstance(0).hasAllowedResponseDataItems(servicesListItem.getResponseParserList().getResponseParserListItems())) {
					continue;
				}
				
				String requestURL = PhoneNumbers.buildUrl(servicesListItem.getUrl(), number);
								
				// The URL is checked after the number is put in, so a template that yields a
				// malformed URL is skipped rather than sent.
				if (!Patterns.WEB_URL.matcher(requestURL).matches()) {
					continue;
				}
				
				// Method 2 services are queried only when WebRequestHelper finds a number
				// placeholder for them.
				if (servicesListItem.getRequestMethod() == 2 && !WebRequestHelper.hasNumberPlaceholder(servicesListItem)) {
					continue;
				}

				// check service limits
				
				if (servicesListItem.getDayLimit() > 0) {
					
					sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
					currentDateString = sdf.format(new Date());
					
					// Counters are kept per service URL key. Example with a limit of 3: on the
					// first request today the stored date differs, so the counter resets to 1;
					// later requests go to 2 and then 3, and a fourth fails 3 < 3 and the service
					// is skipped.
					dateKey = TextBuilder.of("last_date_value_").append(servicesListItem.getUrlForPrefKey()).toString();
					counterKey = TextBuilder.of("last_date_count_").append(servicesListItem.getUrlForPrefKey()).toString();
					
					dateString = nullSafePrefs.getString(dateKey, "");
					dateCounter = nullSafePrefs.getLong(counterKey, 0);
					
					if (!dateString.equals(currentDateString)) {
						dateString = currentDateString;
						dateCounter = 1;
						nullSafeEditor.putString(dateKey, dateString);
					} else {
						if (dateCounter < servicesListItem.getDayLimit()) {
							dateCounter = dateCounter + 1;
						} else {
							continue;
						}
					}
					
					// The quota is charged before the request is sent, so a request that fails
					// still uses up a slot.
					nullSafeEditor.putLong(counterKey, dateCounter);
				}
				
				if (servicesListItem.getMonthLimit() > 0) {
					
					// Same scheme as the daily limit, with the month string (yyyyMM) as the reset
					// key.
					sdf = new SimpleDateFormat("yyyyMM", Locale.US);
					currentDateString = sdf.format(new Date());
					
					dateKey = TextBuilder.of("last_month_value_").append(servicesListItem.getUrlForPrefKey()).toString();
					counterKey = TextBuilder.of("last_month_count_").append(servicesListItem.getUrlForPrefKey()).toString();
					
					dateString = nullSafePrefs.getString(dateKey, "");
					dateCounter = nullSafePrefs.getLong(counterKey, 0);
					
					if (!dateString.equals(currentDateString)) {
						dateString = currentDateString;
						dateCounter = 1;
						nullSafeEditor.putString(dateKey, dateString);
					} else {
						if (dateCounter < servicesListItem.getMonthLimit()) {
							dateCounter = dateCounter + 1;
						} else {
							continue;
						}
					}
					
					nullSafeEditor.putLong(counterKey, dateCounter);
				}
				
				// Writes the quota counters before the network call, so they stay updated even if
				// the request is slow or throws.
				nullSafeEditor.commit();
				
				// keep at least one second between request bursts
				if (firstService) {
					
					long lastRequestTime = 0;
					
					if (nullSafePrefs.prefs != null) {
						lastRequestTime = nullSafePrefs.prefs.getLong("last_request_time", 0);
					}
					
					// Time since the last recorded request; if it is under one second the thread
					// sleeps a full 1000 ms rather than the remainder, so a gap of 300 ms still
					// waits 1000 ms.
					lastRequestTime = System.currentTimeMillis() - lastRequestTime;
					
					if (lastRequestTime < 1000) {
						try {
							SystemClock.sleep(1000);
						} catch (Exception ex) {
							Log.e("MNPService", ex.toString());
						}						
					}
					
					// Records this request's time for the spacing check made by the next intent.
					long valueForPreference = System.currentTimeMillis();
					
					if (nullSafeEditor.editor != null) {
						nullSafeEditor.editor.putLong("last_request_time", valueForPreference);
					}
					
					nullSafeEditor.commit();
					
					firstService = false;
				}
				
				long serviceRequestTime = System.currentTimeMillis();
				
				// A null holder means no response; the service is skipped and does not count
				// toward processedAny.
				WebResponseHolder webResponseHolder = WebRequestHelper.sendRequest(this, requestURL, urlHash, servicesListItem, number);
				
				if (webResponseHolder == null) {
					continue;
				}
				
				WSWebResponse wsWebResponse = webResponseHolder.response;
				
				// Only responses whose text passes validation are normalized, stored or parsed.
				if (wsWebResponse.isValidResultText()) {
					
					wsWebResponse.normalizeText();
						
					if (WebRequestHelper.shouldStoreToFile(servicesListItem)) {
						
						StringBuilder filesDirectory = new StringBuilder(getExternalFilesDir(null).toString());
		
						if (filesDirectory.charAt(filesDirectory.length()-1) != '/') {
							filesDirectory.append('/');
						}
						
						int maxLength = 27;
						
				        int filePathMaxLength = maxLength;
				        
				        // The name budget is 27 minus the number's length, so a 12-character
				        // number leaves 15 for the sanitized service name.
				        filePathMaxLength -= number.length();
						
						StringBuilder filePath = filesDirectory.append("mnp_services_files/").append(CommonUtils.sanitizeFileName(servicesListItem.getName(), filePathMaxLength));
						filePath.append('_');
						
						// Built with the default locale, unlike the yyyyMMdd formats above, and it
						// reuses the currentDateString variable.
						SimpleDateFormat sdfForFile = new SimpleDateFormat("yyyy-MM-dd--HH-mm");
						currentDateString = sdfForFile.format(new Date());
						
						filePath.append(currentDateString);
						filePath.append('_').append(CommonUtils.sanitizeFileName(number, 45));
						
						CommonUtils.writeToFile(filePath.toString(), wsWebResponse.getResult(), true);
					}
					
					ArrayList<WSObjectResponseParserListItem> parserListItems = servicesListItem.getResponseParserList().getResponseParserListItems();
					
					for (int j=0; j<parserListItems.size(); j++) {
						
						WSObjectResponseParserListItem responseParserListItem = parserListItems.get(j);
						
						if (!responseParserListItem.isEnableParser()) {
							continue;
						}
						
						// The done check reads the shared state reset before the loop, so it
						// applies across every service queried for this number.
						if (WSResponceParserMethods.getInstance(0).isProcessDoneResponseDataItemId(responseParserListItem.getDataItemId())) {
							continue;
						}
						
						int dataItemId = responseParserListItem.getDataItemId();
						int dataType = responseParserListItem.getDataType();

						int processingMethodId = responseParserListItem.getProcessingMethodId();
						
						String regExp = responseParserListItem.getRegex();
						String regExpIfEmpty = responseParserListItem.getEmptyRegex();
						String defaultResult = responseParserListItem.getDefaultValue();
							
						// The regex \\n matches a literal backslash followed by n, so a configured
						// connector written as a\nb becomes a real line break between a and b.
						String requestListConnector = responseParserListItem.getConnector().replaceAll("\\\\n", "\n");
						
						String requestAnswerPrefix = responseParserListItem.getAnswerPrefix().replaceAll("\\\\n", "\n");
						String requestAnswerPartsSeparator = responseParserListItem.getAnswerPartsSeparator().replaceAll("\\\\n", "\n");
						String requestAnswerPostfix = responseParserListItem.getAnswerPostfix().replaceAll("\\\\n", "\n");

						boolean endOnFound = responseParserListItem.isEndParsingIfFound();
							
						// Type 1 stores the whole response wrapped in prefix and postfix; type 2
						// applies a regex; type 3 matches a JSON template; any other type is
						// ignored.
						if (dataType == 1) {
							
							StringBuilder responceDataItemValue = new StringBuilder();
							
							if (requestAnswerPrefix.length() > 0) {
								responceDataItemValue.append(requestAnswerPrefix);
							}
							
							responceDataItemValue.append(wsWebResponse.getResult());
							
							if (requestAnswerPostfix.length() > 0) {
								responceDataItemValue.append(requestAnswerPostfix);
							}
							
							WSResponceParserMethods.getInstance(0).setResponseDataItemValue(dataItemId, requestListConnector, responceDataItemValue.toString(), responseParserListItem.getName(), endOnFound);
						
						} else if (dataType == 2) {
							
							if (regExp.length() > 0) {
							
								try {
									
									StringBuilder responceDataItemValue = new StringBuilder();
									
									// Exceptions from the regex step are logged per parser, so one
									// bad pattern does not stop the other parsers or services.
									WebRequestHelper.parseResponse(this, WSResponceParserMethods.getInstance(0), responceDataItemValue, processingMethodId, regExp, wsWebResponse.getResult(), requestAnswerPartsSeparator, defaultResult, regExpIfEmpty, requestAnswerPrefix, requestAnswerPostfix);
								
									WSResponceParserMethods.getInstance(0).setResponseDataItemValue(dataItemId, requestListConnector, responceDataItemValue.toString(), responseParserListItem.getName(), endOnFound);
								
								} catch (Exception ex) {
									Log.e("MNPService", ex.toString());
								}
							}
						} else if (dataType == 3) {
							
							if (regExp.length() > 0) {
								
								// A response that is a top-level JSON array is wrapped as an
								// object under the key "array" so it can be parsed as a
								// JSONObject.
								JSONObject jsonObject = CommonUtils2.parseJsonObject(wsWebResponse.getResult().charAt(0) == '[' ? TextBuilder.of("{\"array\":").append(wsWebResponse.getResult()).append("}").toString() : wsWebResponse.getResult());
								
								// The template is wrapped the same way, so an array template lines
								// up with the wrapped response under the same key.
								if (regExp.charAt(0) == '[') {
									regExp = TextJoiner.join("{\"array\":", regExp, "}");
								}
								
								JSONObject objectTemplate = CommonUtils2.parseJsonObject(regExp);

								if (jsonObject != null && objectTemplate != null) {
									
									try {
										
										StringBuilder responceDataItemValue = new StringBuilder();
											
										WebRequestHelper.applyObjectTemplate(jsonObject, objectTemplate, responceDataItemValue);
										
										WSResponceParserMethods.getInstance(0).setResponseDataItemValue(dataItemId, requestListConnector, responceDataItemValue.toString(), responseParserListItem.getName(), endOnFound);
									
									} catch (Exception ex) {
										Log.e("MNPService", ex.toString());
									}
								}
							}
						} 
					}
					
					// Set for any service that returned valid text, even if none of its parsers
					// produced a value.
					processedAny = true;
				}
			}
		}
		
		try {
			
			boolean cacheValid = false;
			
			// A cached record kept from the forced or version-mismatch path becomes the base, so
			// its stored data items stay in the reply unless parsing replaces them.
			Intent putToCache = cachedIntent;
			
			if (putToCache == null) {
				cacheValid = false;
				putToCache = new Intent("ru.lanlaren.mnpservice");
				putToCache.setPackage(sourcingPackage);
			} else {
				cacheValid = true;
			}
			
			putToCache.putExtra("number", intent.getStringExtra("number"));
			putToCache.putExtra("callid", callId);
			putToCache.putExtra("tag", tag);
			
			putToCache.putExtra("inetavailable", inetAvailable);
			
			putToCache.putExtra("protocol_version", "3");
			
			putToCache.putExtra("request_duration", System.currentTimeMillis() - curTime);
			
			boolean dataValidToPut = false;
			
			// A fresh answer gets this request's time; a cached fallback keeps the request_time
			// and other extras it was stored with.
			if (processedAny) {
				
				putToCache.putExtra("request_time", curTime);
				putToCache.putExtra("response_cashed", false);
				
				dataValidToPut = true;
			
			} else {
				
				if (cacheValid) {
					
					dataValidToPut = true;
					
					putToCache.putExtra("response_cashed", true);
					
				} else {
					
					// Neither a service answer nor a cached record: the reply is sent with
					// data_valid false so the receiver knows the lookup produced nothing.
					putToCache.putExtra("request_time", curTime);
					putToCache.putExtra("response_cashed", false);
					
					dataValidToPut = false;
				}
			}
			
			putToCache.putExtra("data_valid", dataValidToPut);
			
			// Copies every data item collected by the parsers into the reply before it is sent.
			WSResponceParserMethods.getInstance(0).putResponseDataItemsResultsToIntent(putToCache);
			
			putToCache.putExtra("intent_count", intentCount);
			putToCache.putExtra("intent_processed", intentProcessed);

			try {
				sendBroadcast(putToCache);
			}
			catch (Exception ex) {
				Log.e("MNPService", ex.toString());
			}
						
			// Only fresh network results are cached; replies built from the fallback or with no
			// data are not stored.
			if (processedAny) {
				
				// The broadcast carried the number as the caller sent it, but the cache record is
				// keyed by the normalized number that fillIntentByNumber is queried with.
				putToCache.putExtra("number", number);
				
				cacheManager.insertRecord(putToCache);
			}
			
		} catch (Exception ex) {
		}
	}
}
