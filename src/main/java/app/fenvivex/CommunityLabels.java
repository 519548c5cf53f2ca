/*
 * Translates call category names into numeric codes, and codes back into display text. A static
 * map, filled once when the class loads, maps fixed "category_" keys and category names in several
 * languages to codes 0 to 18 and 100 to 102. Two arrays list those codes in a fixed order: one
 * short list and one full list. getCategoryLabel turns a code into a string resource through the
 * given Context. Several names share one code, so a name read through the map comes back as the
 * app's own label, not as the original text.
 */
package app.fenvivex;

import android.content.Context;

import java.util.HashMap;

import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Maps category keys and localized category names to numeric category codes
 * and provides localized display labels for those codes.
 */
public class CommunityLabels {

	/** Maps category keys and localized category names to numeric codes */
	public static HashMap<String, Integer> categoryCodesByName = new HashMap<>();
	static {
		// Each key after the "category_" prefix matches the resource name that getCategoryLabel
		// uses for the same code, so "category_scam" and R.string.oci_category_scam both belong to
		// 10. Keep the two in step when adding a code.
		categoryCodesByName.put("category_none", 0);
		categoryCodesByName.put("category_telemarketer", 1);
		categoryCodesByName.put("category_dept_collector", 2);
		categoryCodesByName.put("category_silent", 3);
		categoryCodesByName.put("category_nuisance", 4);
		categoryCodesByName.put("category_unsolicited", 5);
		categoryCodesByName.put("category_call_center", 6);
		categoryCodesByName.put("category_fax", 7);
		categoryCodesByName.put("category_nonprofit", 8);
		categoryCodesByName.put("category_political", 9);
		categoryCodesByName.put("category_scam", 10);
		categoryCodesByName.put("category_prank", 11);
		categoryCodesByName.put("category_sms", 12);
		categoryCodesByName.put("category_survey", 13);
		categoryCodesByName.put("category_other", 14);
		categoryCodesByName.put("category_financial_service", 15);
		categoryCodesByName.put("category_company", 16);
		categoryCodesByName.put("category_service", 17);
		categoryCodesByName.put("category_robocall", 18);
		// The three safe codes sit apart at 100 to 102, after the gap that follows 18. Of the
		// three, only 100 is also in primaryCategoryIds.
		categoryCodesByName.put("category_safe_personal", 100);
		categoryCodesByName.put("category_safe_company", 101);
		categoryCodesByName.put("category_safe_nonprofit", 102);
		// Russian names
		categoryCodesByName.put("Бросили трубку", 3);
		// The localized names map only to codes 1, 2, 3, 10, 13, 14, 15 and 16. Any other code can
		// be reached only through its "category_" key. Several names share a code, so "Реклама"
		// and "Реклама/навязывание услуг" both give 1, and a code cannot be turned back into the
		// name it came from.
		categoryCodesByName.put("Коллекторы", 2);
		categoryCodesByName.put("Мошенники", 10);
		categoryCodesByName.put("Телефонное мошенничество", 10);
		categoryCodesByName.put("Реклама/навязывание услуг", 1);
		categoryCodesByName.put("Реклама", 1);
		categoryCodesByName.put("Опросы", 13);
		categoryCodesByName.put("Финансовые услуги", 15);
		categoryCodesByName.put("Магазин", 16);
		categoryCodesByName.put("Компания", 16);
		categoryCodesByName.put("Другое", 14);
		// Polish, Italian and French names
		categoryCodesByName.put("Oszustwo", 10);
		categoryCodesByName.put("Reklama / telemarketing", 1);
		categoryCodesByName.put("Chiamata truffa", 10);
		categoryCodesByName.put("Pubblicità/telemarketing", 1);
		categoryCodesByName.put("Appel frauduleux", 10);
		categoryCodesByName.put("Publicité/télémarketing", 1);
		// English names
		categoryCodesByName.put("Hung up", 3);
		categoryCodesByName.put("Debt collectors", 2);
		categoryCodesByName.put("Scammers", 10);
		// "Scammers" and "Scam" are separate keys that both give 10.
		categoryCodesByName.put("Scam", 10);
		categoryCodesByName.put("Advertising", 1);
		categoryCodesByName.put("Surveys", 13);
		categoryCodesByName.put("Financial services", 15);
		categoryCodesByName.put("Store", 16);
		categoryCodesByName.put("Company", 16);
		categoryCodesByName.put("Other", 14);
		// Spanish names
		categoryCodesByName.put("Colgar", 3);
		categoryCodesByName.put("Cobradores de deudas", 2);
		categoryCodesByName.put("Estafadores", 10);
		categoryCodesByName.put("Llamada fraudulenta", 10);
		categoryCodesByName.put("Publicidad", 1);
		categoryCodesByName.put("Publicidad/telemarketing", 1);
		categoryCodesByName.put("Encuestas", 13);
		categoryCodesByName.put("Servicios financieros", 15);
		// Store and service names such as "Tienda / Servicio" go to 16, the company code, not to
		// 17.
		categoryCodesByName.put("Tienda / Servicio", 16);
		categoryCodesByName.put("Compañía", 16);
		categoryCodesByName.put("Otro", 14);
		// Portuguese names
		categoryCodesByName.put("Desligar", 3);
		categoryCodesByName.put("Cobradores de dívidas", 2);
		categoryCodesByName.put("Golpistas", 10);
		categoryCodesByName.put("Chamada fraudulenta", 10);
		categoryCodesByName.put("Publicidade", 1);
		categoryCodesByName.put("Publicidade/telemarketing", 1);
		categoryCodesByName.put("Pesquisas", 13);
		categoryCodesByName.put("Serviços financeiros", 15);
		categoryCodesByName.put("Loja/Serviço", 16);
		categoryCodesByName.put("Empresa", 16);
		categoryCodesByName.put("Outro", 14);
		// German names
		categoryCodesByName.put("Einfach aufgelegt", 3);
		categoryCodesByName.put("Inkassobüro", 2);
		categoryCodesByName.put("Betrug", 10);
		categoryCodesByName.put("Telefonbetrug", 10);
		categoryCodesByName.put("Werbung/aggressive Angebote", 1);
		categoryCodesByName.put("Werbung", 1);
		categoryCodesByName.put("Umfragen", 13);
		categoryCodesByName.put("Finanzdienstleistungen", 15);
		categoryCodesByName.put("Shop", 16);
		categoryCodesByName.put("Unternehmen", 16);
		categoryCodesByName.put("Sonstiges", 14);
		// French names
		categoryCodesByName.put("Raccroché", 3);
		categoryCodesByName.put("Agents de recouvrement", 2);
		categoryCodesByName.put("Escrocs", 10);
		categoryCodesByName.put("Publicité", 1);
		categoryCodesByName.put("Enquêtes", 13);
		categoryCodesByName.put("Services financiers", 15);
		categoryCodesByName.put("Boutique / Service", 16);
		categoryCodesByName.put("Compagnie", 16);
		categoryCodesByName.put("Autre", 14);
		// Italian names
		categoryCodesByName.put("Riattaccato", 3);
		categoryCodesByName.put("Agenti di recupero crediti", 2);
		categoryCodesByName.put("Truffatori", 10);
		categoryCodesByName.put("Pubblicità", 1);
		categoryCodesByName.put("Sondaggi", 13);
		categoryCodesByName.put("Servizi finanziari", 15);
		categoryCodesByName.put("Negozio / Servizio", 16);
		categoryCodesByName.put("Compagnia", 16);
		categoryCodesByName.put("Altro", 14);
		// Polish names
		categoryCodesByName.put("Rozłączyć się", 3);
		categoryCodesByName.put("Ściąganie długów", 2);
		categoryCodesByName.put("Oszuści", 10);
		categoryCodesByName.put("Reklama", 1);
		categoryCodesByName.put("Ankiety", 13);
		categoryCodesByName.put("Usługi finansowe", 15);
		categoryCodesByName.put("Sklep / Serwis", 16);
		categoryCodesByName.put("Firma", 16);
		categoryCodesByName.put("Inne", 14);
		// Ukrainian names
		categoryCodesByName.put("Кинули трубку", 3);
		categoryCodesByName.put("Колектори", 2);
		categoryCodesByName.put("Шахраї", 10);
		categoryCodesByName.put("Реклама / нав'язування послуг", 1);
		categoryCodesByName.put("Телефонне шахрайство", 10);
		categoryCodesByName.put("Опитування", 13);
		categoryCodesByName.put("Фінансові послуги", 15);
		categoryCodesByName.put("Компанія", 16);
		categoryCodesByName.put("Інша", 14);
	}

	/** Category codes without none, fax, sms and the safe company/nonprofit codes */
	public static final int[] primaryCategoryIds = {
		100, 16,
		8, 17,
		15, 9,
		6, 13,
		1, 18,
		2, 3,
		5, 11,
		4, 10,
		14
	};

	/** All category codes */
	public static final int[] allCategoryIds = {
		100, 16,
		8, 17,
		15, 9,
		6, 13,
		1, 18,
		2, 3,
		5, 11,
		4, 10,
		14,
		0, 7, 12,
		101, 102,
	};

	/**
	 * Returns localized display label for a numeric category code.
	 * Unknown codes get the label for no category.
	 */
	public static String getCategoryLabel(Context context, int categoryCode) {
		// Every case returns at once, so nothing falls through, and each code in allCategoryIds
		// has its own case. For example, get("Betrug") gives 10, and case 10 returns the
		// oci_category_scam string, resolved through the given Context.
		switch (categoryCode) {
			case 0:
				return context.getString(R.string.oci_category_none);
			case 1:
				return context.getString(R.string.oci_category_telemarketer);
			case 2:
				return context.getString(R.string.oci_category_dept_collector);
			case 3:
				return context.getString(R.string.oci_category_silent);
			case 4:
				return context.getString(R.string.oci_category_nuisance);
			case 5:
				return context.getString(R.string.oci_category_unsolicited);
			case 6:
				return context.getString(R.string.oci_category_call_center);
			case 7:
				return context.getString(R.string.oci_category_fax);
			case 8:
				return context.getString(R.string.oci_category_nonprofit);
			case 9:
				return context.getString(R.string.oci_category_political);
			case 10:
				return context.getString(R.string.oci_category_scam);
			case 11:
				return context.getString(R.string.oci_category_prank);
			case 12:
				return context.getString(R.string.oci_category_sms);
			case 13:
				return context.getString(R.string.oci_category_survey);
			case 14:
				return context.getString(R.string.oci_category_other);
			case 15:
				return context.getString(R.string.oci_category_financial_service);
			case 16:
				return context.getString(R.string.oci_category_company);
			case 17:
				return context.getString(R.string.oci_category_service);
			case 18:
				return context.getString(R.string.oci_category_robocall);
			// The codes 100, 101 and 102 are matched one by one, not as a range.
			case 100:
				return context.getString(R.string.oci_category_safe_personal);
			case 101:
				return context.getString(R.string.oci_category_safe_company);
			case 102:
				return context.getString(R.string.oci_category_safe_nonprofit);
			// Any unlisted code, such as 19, 99 or -1, lands here and gets the same label as 0.
			// Its label alone therefore cannot tell it apart from "none".
			default:
				return context.getString(R.string.oci_category_none);
		}
	}
}
