/*
 * Holds a version, brand, name and enabled flag and converts them to and from one pipe-separated
 * string. fromString fills this object in place and returns it, logging any exception through
 * ErrorLogger instead of throwing.
 */
package app.model;

import android.content.Context;
import android.text.TextUtils;

import app.settings.ErrorLogger;
import ru.lanlaren.acontactnext.myApplication;

public class VersionInfo
{
	public String version = "";
	public String brand = "";
	public String name = "";
	public boolean enabled = false;
	
	public VersionInfo()
	{}
	
	public VersionInfo(Context context) 
	{
		version = "1.2";
		brand = myApplication.languageName;
		name = myApplication.configurationName;
		enabled = false;
	}

	// parses the "version|name|brand|enabled" form written by toString()
	public VersionInfo fromString(String str) 
	{
		final String tag = "CCI";
		try {
			if (!TextUtils.isEmpty(str)) 
			{
				// The pipe is escaped because split takes a regex. Any count other than four
				// leaves every field unchanged; for example, "1.2|n|b" is ignored.
				final String[] values = str.split("\\|");
				if (values.length == 4) {
					version = values[0];
					name = values[1];
					brand = values[2];
					// Only "1" means enabled; any other value gives false.
					enabled = values[3].equals("1");
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logError(ex, new StringBuilder("fromString "), 'e', false, tag);
		}
		return this;
	}

	/**
	 * Writes fields in the order fromString reads them. A value containing '|' changes the field
	 * count and would not parse back.
	 */
	public String toString() 
	{
		final StringBuilder buffer2 = new StringBuilder(version);
		buffer2.append('|');
		buffer2.append(name);
		buffer2.append('|');
		buffer2.append(brand);
		buffer2.append('|');
		buffer2.append(enabled ? "1" : "0");
		return buffer2.toString();
	}
}
