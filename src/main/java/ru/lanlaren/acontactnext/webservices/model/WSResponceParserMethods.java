/*
 * Keeps, for each of two picker kinds, the list of result fields a web-service response can fill,
 * together with the data types and processing methods offered for choosing. getInstance lazily
 * creates one shared, mutable instance per kind (1 or 0); the constructor builds a different field
 * list for each kind. setResponseDataItemValue strips HTML tags, shortens region and operator text
 * and appends each value to the matching field. Values build up across calls until
 * initProcessResponceDataItems or reinitProcessResponceDataItems clears them.
 * putResponseDataItemsResultsToIntent then copies the filled fields into an Intent as extras.
 */
package ru.lanlaren.acontactnext.webservices.model;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import unnamed.FileNames;
import util.TextJoiner;

public class WSResponceParserMethods {
	public static final int DATA_TYPE_TEXT = 1;
	public static final int DATA_TYPE_REGEX = 2;
	public static final int DATA_TYPE_JSON = 3;

	/**
	 * Set only by the kind-1 constructor and null for kind 0. Kind 0 has no rating-count fields,
	 * so setResponseDataItemValue never reaches this field there.
	 */
	public WSResponceDataItem responceDataItemRating;

	public static final int DATA_ITEM_DISPLAY_NAME = 1;
	public static final int DATA_ITEM_COMPANY = 2;

	public static final int DATA_ITEM_RATING_COUNT_POSITIVE = 3;
	public static final int DATA_ITEM_RATING_COUNT_NEGATIVE = 4;
	public static final int DATA_ITEM_RATING_COUNT_NEUTRAL = 5;

	public static final int DATA_ITEM_PHONE_NUMBER = 6;
	public static final int DATA_ITEM_PHONE_LABEL = 7;
	public static final int DATA_ITEM_NOTES = 8;
	public static final int DATA_ITEM_NICKNAME = 9;
	public static final int DATA_ITEM_GEOINFO = 10;
	public static final int DATA_ITEM_USERDATA1 = 11;
	public static final int DATA_ITEM_USERDATA2 = 12;
	public static final int DATA_ITEM_USERDATA3 = 13;
	public static final int DATA_ITEM_USERDATA4 = 14;
	public static final int DATA_ITEM_USERDATA5 = 15;
	public static final int DATA_ITEM_RATING = 16;

	/**
	 * Kind-0 field ids start at 101, so they stay apart from the 1–16 range used by kind-1 fields.
	 */
	public static final int DATA_ITEM_OPERATOR = 101;
	public static final int DATA_ITEM_REGION = 102;
	public static final int DATA_ITEM_MOVED2OPERATOR = 103;

	public static final int PROCESSING_METHOD_ALL_RESULTS = 1;
	public static final int PROCESSING_METHOD_FIRST_RESULT = 2;
	public static final int PROCESSING_METHOD_TITLE_FROM_REVIEWS = 3;
	public static final int PROCESSING_METHOD_TOP_REVIEWS_10 = 4;
	public static final int PROCESSING_METHOD_BEST_REVIEW_FULL = 5;
	public static final int PROCESSING_METHOD_BEST_REVIEW_SHORT = 6;
	public static final int PROCESSING_METHOD_TOP_REVIEWS_5 = 7;
	public static final int PROCESSING_METHOD_TOP_REVIEWS_3 = 8;

	/**
	 * The reluctant match removes each tag from '<' to the nearest '>', so "<b>A</b>" becomes "A".
	 * '.' does not match line terminators, so a tag that spans lines is left in place.
	 */
	private static final Pattern REMOVE_TAGS = Pattern
			.compile("<.+?>");
	private static WSResponceParserMethods instanceMNP;
	private static WSResponceParserMethods instanceCIS;

	private List<WSSpanDataItem> dataTypes;
	private List<WSResponceDataItem> dataItems = new ArrayList<WSResponceDataItem>();
	private List<WSSpanDataItem> processingMethods = new ArrayList<WSSpanDataItem>();

	/**
	 * Any kind other than 0 or 1 gets null. Both kinds hand the same object to every caller, so
	 * values set through one caller are seen by all of them.
	 */
	public static WSResponceParserMethods getInstance(
			int pickerType) {
		// 1 - CIS picker, 0 - MNP picker
		if (pickerType == 1) {
			if (instanceCIS == null) {
				instanceCIS = new WSResponceParserMethods(
						pickerType);
			}
			return instanceCIS;
		} else if (pickerType == 0) {
			if (instanceMNP == null) {
				instanceMNP = new WSResponceParserMethods(
						pickerType);
			}
			return instanceMNP;
		}
		return null;
	}

	/**
	 * Null and "" come back unchanged rather than being matched.
	 */
	public static String removeTags(String html) {
		if (html == null || html.length() == 0)
			return html;
		return REMOVE_TAGS.matcher(html).replaceAll("");
	}

	/**
	 * The constructor is public, so an instance built here is separate from the cached ones. The
	 * order of the add calls sets the order of the arrays and of the Intent extras.
	 */
	public WSResponceParserMethods(int pickerType) {
		
		if (pickerType == 1) {
			dataItems.add(new WSResponceDataItem(
					"Display name", DATA_ITEM_DISPLAY_NAME,
					"di_displayname", "t_displayname"));
			dataItems.add(new WSResponceDataItem("Nickname",
					DATA_ITEM_NICKNAME, "di_nickname", "t_nickname"));
			dataItems.add(new WSResponceDataItem("Company",
					DATA_ITEM_COMPANY, "di_company", "t_company"));
			dataItems.add(new WSResponceDataItem("Phone number",
					DATA_ITEM_PHONE_NUMBER,
					"di_phonenumber", "t_phonenumber"));
			dataItems.add(new WSResponceDataItem("Phone label",
					DATA_ITEM_PHONE_LABEL,
					"di_phonelabel", "t_phonelabel"));
			dataItems.add(new WSResponceDataItem("Geo info",
					DATA_ITEM_GEOINFO,
					"di_geoinfo", "t_geoinfo"));
			// The rating field is also kept in a field so that rating-count updates can mark it.
			dataItems.add(responceDataItemRating = new WSResponceDataItem(
					"Rating Value", DATA_ITEM_RATING,
					"di_rating", "t_rating"));
			dataItems.add(new WSResponceDataItem(
					"Positive Rating Count",
					DATA_ITEM_RATING_COUNT_POSITIVE,
					"di_positive_count", "t_positive_count"));
			dataItems.add(new WSResponceDataItem(
					"Neutral Rating Count",
					DATA_ITEM_RATING_COUNT_NEUTRAL,
					"di_neutral_count", "t_neutral_count"));
			dataItems.add(new WSResponceDataItem(
					"Negative Rating Count",
					DATA_ITEM_RATING_COUNT_NEGATIVE,
					"di_negative_count", "t_negative_count"));
			dataItems.add(new WSResponceDataItem("Notes",
					DATA_ITEM_NOTES, "di_notes", "t_notes"));
			dataItems.add(new WSResponceDataItem("User Data 1",
					DATA_ITEM_USERDATA1, "di_userdata1", "t_userdata1"));
			dataItems.add(new WSResponceDataItem("User Data 2",
					DATA_ITEM_USERDATA2, "di_userdata2", "t_userdata2"));
			dataItems.add(new WSResponceDataItem("User Data 3",
					DATA_ITEM_USERDATA3, "di_userdata3", "t_userdata3"));
			dataItems.add(new WSResponceDataItem("User Data 4",
					DATA_ITEM_USERDATA4, "di_userdata4", "t_userdata4"));
			dataItems.add(new WSResponceDataItem("User Data 5",
					DATA_ITEM_USERDATA5, "di_userdata5", "t_userdata5"));

			processingMethods.add(new WSSpanDataItem("All results",
					PROCESSING_METHOD_ALL_RESULTS));
			processingMethods.add(new WSSpanDataItem("First result",
					PROCESSING_METHOD_FIRST_RESULT));
			processingMethods.add(new WSSpanDataItem(
					"Title from reviews",
					PROCESSING_METHOD_TITLE_FROM_REVIEWS));
			processingMethods.add(new WSSpanDataItem(
					"Best review (full)",
					PROCESSING_METHOD_BEST_REVIEW_FULL));
			processingMethods.add(new WSSpanDataItem(
					"Best review (short)",
					PROCESSING_METHOD_BEST_REVIEW_SHORT));
			processingMethods.add(new WSSpanDataItem(
					"Top reviews (10)",
					PROCESSING_METHOD_TOP_REVIEWS_10));
			processingMethods.add(new WSSpanDataItem(
					"Top reviews (5)",
					PROCESSING_METHOD_TOP_REVIEWS_5));
			processingMethods.add(new WSSpanDataItem(
					"Top reviews (3)",
					PROCESSING_METHOD_TOP_REVIEWS_3));
		} else if (pickerType == 0) {
			dataItems.add(new WSResponceDataItem(
					"Moved to operator",
					DATA_ITEM_MOVED2OPERATOR,
					"moved2operator", "t_moved2operator"));
			dataItems.add(new WSResponceDataItem("Operator",
					DATA_ITEM_OPERATOR, "operator", "t_operator"));
			dataItems.add(new WSResponceDataItem("Region",
					DATA_ITEM_REGION, "region", "t_region"));

			processingMethods.add(new WSSpanDataItem("First result",
					PROCESSING_METHOD_FIRST_RESULT));
		}

		// All kinds get the same three data types. A kind other than 0 or 1 gets empty field and
		// method lists.
		dataTypes = new ArrayList<WSSpanDataItem>();
		dataTypes.add(new WSSpanDataItem("Text", DATA_TYPE_TEXT));
		dataTypes.add(new WSSpanDataItem("Regex", DATA_TYPE_REGEX));
		dataTypes.add(new WSSpanDataItem("JSON", DATA_TYPE_JSON));
	}

	public List<WSSpanDataItem> getDataTypes() {
		return dataTypes;
	}

	public WSSpanDataItem[] getDataTypesArray() {
		WSSpanDataItem[] result = new WSSpanDataItem[dataTypes.size()];
		return dataTypes.toArray(result);
	}

	/**
	 * Returns the live list, so changes made by a caller alter the shared instance.
	 */
	public List<WSSpanDataItem> getProcessingMethods() {
		return processingMethods;
	}

	public List<WSResponceDataItem> getResponceDataItems() {
		return dataItems;
	}

	public WSResponceDataItem[] getResponceDataItemsArray() {
		WSResponceDataItem[] result = new WSResponceDataItem[dataItems.size()];
		return dataItems.toArray(result);
	}

	public WSSpanDataItem[] getResponceProcessingMethodsArray() {
		WSSpanDataItem[] result = new WSSpanDataItem[processingMethods
				.size()];
		return processingMethods.toArray(result);
	}

	/**
	 * 
	 * @param methodId DATA_ITEM_........
	 * @return true if text dataforItem was actually set
	 */
	public boolean setResponseDataItemValue(int methodId, String delimiter,
			String responceString, String title, boolean isProcessDone) {
		// The value goes only to the first field whose id matches. The method returns false when
		// no field has that id or when the processed value is empty.
		String value = removeTags(responceString);
		for (WSResponceDataItem item : dataItems) {
			if (item.methodId == methodId) {

				switch (methodId) {
				case DATA_ITEM_REGION:
					// The replacements run in order. The full "Московская область" is turned into
					// "МО" before the general "область" rule can shorten it. Example: "г.
					// Москва|Московская область" becomes "г. Москва, Московская область", then
					// "Москва, Московская область", then "Москва, МО".
					value = value
							.replace(" - ", "-")
							.replace("|", ", ")
							.replace("г. ", "")
							.replace(" * ", " и ")
							.replace("город ", "")
							.replace("автономный округ", "АО")
							.replace("Республика ", "")
							.replace("Московская область", "МО")
							.replace("Московская обл.", "МО")
							.replace("Санкт-Петербург", "СПб")
							.replace("Ленинградская область", "Лен.обл.")
							.replace("Ленинградская обл.", "Лен.обл.")
							.replace("область", "обл.");
					break;
				case DATA_ITEM_OPERATOR:
				case DATA_ITEM_MOVED2OPERATOR:
					if (TextUtils.isEmpty(value))
						break;

					// When the value holds a quote, the text between the first two quotes is
					// taken. For example, ООО "A - B" yields "A-B". Without a closing quote,
					// indexOf returns -1, which is not greater than i_first, so the raw value is
					// kept.
					int i_first = value.indexOf('\"');
					if (i_first >= 0) {
						int i_second = value.indexOf('\"', i_first + 1);
						if (i_second <= i_first)
							break;
						// the operator's name is quoted inside its legal name
						value = value.substring(i_first + 1, i_second)
								.replace(" - ", "-");
						// A known quoted name is swapped for a short brand label. An unknown name
						// stays as extracted.
						switch (value) {
						case "Межрегиональный ТранзитТелеком":
							value = "МТТ";
							break;
						case "Компания ТрансТелеКом":
							value = "ТТК";
							break;
						case "Вымпел-Коммуникации":
						case "ВымпелКом":
							value = "Билайн";
							break;
						case "МобильныеТелеСистемы":
						case "Мобильные ТелеСистемы":
							value = "МТС";
							break;
						case "МегаФон":
							value = "МегаФон";
							break;
						case "Теле2-Санкт-Петербург":
						case "Т2 Мобайл":
						case "АКОС":
							value = "Теле2";
							break;
						case "Скартел":
							value = "Yota";
							break;
						case "К-телеком":
							value = "Win mobile";
							break;
						case "КТК ТЕЛЕКОМ":
							value = "Волна мобайл";
							break;
						case "ЕКАТЕРИНБУРГ-2000":
							value = "МОТИВ";
							break;
						default:
							break;
						}
					} else {
						// Unquoted input is compared whole, with its legal-form prefix. " - " is
						// not collapsed here, which is why a spaced spelling is listed as its own
						// case.
						switch (value) {
						case "Межрегиональный ТранзитТелеком":
							value = "МТТ";
							break;
						case "АО Компания ТрансТелеКом":
							value = "ТТК";
							break;
						case "ПАО Вымпел-Коммуникации":
						case "ПАО ВымпелКом":
						case "ПАО Вымпел - Коммуникации":
							value = "Билайн";
							break;
						case "ЗАО АКОС":
						case "АО Теле2-Санкт-Петербург":
						case "ООО Т2 Мобайл":
							value = "Теле2";
							break;
						case "ПАО МобильныеТелеСистемы":
						case "ПАО Мобильные ТелеСистемы":
							value = "МТС";
							break;
						case "ООО КТК ТЕЛЕКОМ":
							value = "Волна мобайл";
							break;
						case "ООО Скартел":
							value = "Yota";
							break;
						case "ПАО МегаФон":
							value = "МегаФон";
							break;
						case "ООО К-телеком":
							value = "Win mobile";
							break;
						case "ООО ЕКАТЕРИНБУРГ-2000":
							value = "МОТИВ";
							break;
						default:
							break;
						}
					}
					break;
				default:
					break;
				}

				// An empty result leaves the field untouched and the search goes on, so the method
				// ends up returning false.
				if (!TextUtils.isEmpty(value)) {
					String original = item.getValue();
					String orig1 = item.getTitle();
					boolean new_item = false;
					// A field with no value takes the new value as it is. Otherwise the new value
					// is joined after the delimiter.
					if (TextUtils.isEmpty(original)) {
						new_item = true;
						original = "";
					}

					// The title is set when the field has none. Otherwise the new title is
					// appended with ", " unless it is already a substring of the old one. For
					// example, "X" plus "Y" gives "X, Y", and adding "X" again changes nothing.
					if (!TextUtils.isEmpty(title)) {
						if (!title.equals(orig1)) {
							if (TextUtils.isEmpty(orig1)) {
								orig1 = title;
								item.setTitle(orig1);
							} else {
								if (!orig1.contains(title)) {
									orig1 = TextJoiner.join(orig1, ", ", title);
									item.setTitle(orig1);
								}
							}
						}
					}

					// append the new value after the delimiter
					original = (new_item) ? value : FileNames.concat(original, delimiter)+value;

					item.setValue(original);
					// Each call overwrites the done flag, so the last call decides it.
					item.setProcessDone(isProcessDone);
					if (methodId == WSResponceParserMethods.DATA_ITEM_RATING_COUNT_POSITIVE
							|| methodId == WSResponceParserMethods.DATA_ITEM_RATING_COUNT_NEGATIVE
							|| methodId == WSResponceParserMethods.DATA_ITEM_RATING_COUNT_NEUTRAL) {
						// The whole accumulated value is parsed. "12" gives 12, but a second
						// appended count makes the text unparsable, and the exception leaves -1.
						// In that case the rating field is not marked.
						int rating_value = -1;
						try {
							rating_value = Integer.valueOf(item.getValue());
						} catch (Exception e) {
						}
						if (rating_value >= 0) {
							// The rating field gets "-1" and counts as done, so
							// hasAllowedResponseDataItems stops treating it as pending. The "-1"
							// is still exported, because it is not empty.
							if (!responceDataItemRating.isProcessDone()) {
								responceDataItemRating.setValue("-1");
								responceDataItemRating.setProcessDone(true);
							}
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null when this kind has no field with that id, for example an operator id on a
	 * kind-1 instance.
	 */
	public String getResponseDataItemValue(int methodId) {
		for (WSResponceDataItem item : dataItems) {
			if (item.methodId == methodId) {
				return item.getValue();
			}
		}
		return null;
	}

	/**
	 * An id that this kind lacks reports true, so it counts as finished.
	 */
	public boolean isProcessDoneResponseDataItemId(int methodId) {
		for (WSResponceDataItem item : dataItems) {
			if (item.methodId == methodId) {
				return item.isProcessDone();
			}
		}
		return true;
	}

	/**
	 * Returns true when every value is null or empty, and also when there are no fields.
	 */
	public boolean isResponseDataItemsResultsEmpty() {
		for (WSResponceDataItem item : dataItems) {
			if (!TextUtils.isEmpty(item.getValue())) {
				return false;
			}
		}
		return true;
	}

	public boolean isReviewsProcessingMethod(int methodId) {
		return (methodId == PROCESSING_METHOD_TITLE_FROM_REVIEWS
				|| methodId == PROCESSING_METHOD_TOP_REVIEWS_10
				|| methodId == PROCESSING_METHOD_TOP_REVIEWS_5
				|| methodId == PROCESSING_METHOD_TOP_REVIEWS_3
				|| methodId == PROCESSING_METHOD_BEST_REVIEW_FULL || methodId == PROCESSING_METHOD_BEST_REVIEW_SHORT);
	}

	/**
	 * Each filled field is stored under its tag, for example "di_displayname", and a non-empty
	 * title is stored under its title tag, for example "t_displayname".
	 */
	public void putResponseDataItemsResultsToIntent(Intent intent) {
		for (WSResponceDataItem item : dataItems) {
			if (TextUtils.isEmpty(item.getValue()))
				continue;
			intent.putExtra(item.getTag(), item.getValue());
			if (!TextUtils.isEmpty(item.getTitle()))
				intent.putExtra(item.getTitleTag(), item.getTitle());
		}
	}

	/**
	 * This must run before a new lookup, because setResponseDataItemValue appends to existing
	 * values instead of replacing them.
	 */
	public void initProcessResponceDataItems() {
		for (WSResponceDataItem item : dataItems) {
			item.setProcessDone(false);
			item.setValue("");
			item.setTitle("");
		}
	}

	public void reinitProcessResponceDataItems(int methodId) {
		for (WSResponceDataItem item : dataItems) {
			if (methodId == item.methodId) {
				item.setProcessDone(false);
				item.setValue("");
				item.setTitle("");
			}
		}
	}

	/**
	 * methodIds must not be null, since contains is called on it for each field.
	 */
	public void reinitProcessResponceDataItems(Set<Integer> methodIds) {
		for (WSResponceDataItem item : dataItems) {
			if (methodIds.contains(item.methodId)) {
				item.setProcessDone(false);
				item.setValue("");
				item.setTitle("");
			}
		}
	}

	/**
	 * Returns true once a field not yet done has a matching parser list entry whose isEmpty() is
	 * false. Returns false when all fields are done, when nothing matches, or when the list is
	 * empty.
	 */
	public boolean hasAllowedResponseDataItems(ArrayList<WSObjectResponseParserListItem> responceParserList) {
		boolean hasAllowedDataItems = false;
		for (WSResponceDataItem item : dataItems) {
			if (item.isProcessDone())
				continue;
			for (WSObjectResponseParserListItem listItem : responceParserList) {
				if (listItem.getDataItemId() == item.methodId
						&& !listItem.isEmpty()) {
					hasAllowedDataItems = true;
					break;
				}
			}
			if (hasAllowedDataItems)
				break;
		}
		return hasAllowedDataItems;
	}

}
