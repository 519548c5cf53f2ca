/*
 * Orders CIService.Comment entries by their date, earliest first, for sorting raw-typed lists; the
 * constructor ignores the service it receives.
 */
package ru.lanlaren.acontactnext.cis;

import java.util.Comparator;

public class CisEntryDateComparator implements Comparator
{
	@Override
	public int compare(Object object1, Object object2)
	{
		CIService.Comment cisEntry1 = (CIService.Comment)object1;
		CIService.Comment cisEntry2 = (CIService.Comment)object2;
        return cisEntry1.date.after(cisEntry2.date)? 1 : cisEntry1.date.before(cisEntry2.date)? -1 : 0;
	}

	public CisEntryDateComparator(CIService service)
	{
	}
}
