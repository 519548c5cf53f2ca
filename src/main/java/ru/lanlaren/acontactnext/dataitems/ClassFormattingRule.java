/*
 * Turns a phone-number mask and a format template into a regular expression and a replacement
 * string, then tests and rewrites numbers with them. Each constructor sets the four stored fields
 * and then calls setMask and setFormat, which derive stringPattern, patternRule and stringFormat.
 * If the mask or rule changes later, both must be called again before checkRule or formatNumber.
 * checkRule tells whether a number fits the mask, and formatNumber applies the template through
 * String.replaceFirst.
 */
package ru.lanlaren.acontactnext.dataitems;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ClassFormattingRule
{
	@Element
	public long _FORMATTINGRULES_COLUMN_ID = -1;
	@Element
	public int _FORMATTINGRULES_COLUMN_PRIORITY = 500;
	@Element(required = false)
	public String _FORMATTINGRULES_COLUMN_MASK = "";
	@Element(required = false)
	public String _FORMATTINGRULES_COLUMN_RULE = "";

	String stringPattern;
	Pattern patternRule;
	String stringFormat;

	/**
	 * Derives from the empty defaults, so patternRule is null. Fields filled in afterwards, for
	 * example from XML, need setMask and setFormat called again.
	 */
	public ClassFormattingRule ()
	{
		setMask();
		setFormat();
	}

	public ClassFormattingRule (ClassFormattingRule copy)
	{
		this._FORMATTINGRULES_COLUMN_ID = copy._FORMATTINGRULES_COLUMN_ID;
		this._FORMATTINGRULES_COLUMN_PRIORITY = copy._FORMATTINGRULES_COLUMN_PRIORITY;
		this._FORMATTINGRULES_COLUMN_MASK = copy._FORMATTINGRULES_COLUMN_MASK;
		this._FORMATTINGRULES_COLUMN_RULE = copy._FORMATTINGRULES_COLUMN_RULE;
		setMask();
		setFormat();
	}

	public ClassFormattingRule (long _id, int _priority, String _mask, String _format)
	{
		this._FORMATTINGRULES_COLUMN_ID = _id;
		this._FORMATTINGRULES_COLUMN_PRIORITY = _priority;
		this._FORMATTINGRULES_COLUMN_MASK = _mask;
		this._FORMATTINGRULES_COLUMN_RULE = _format;
		setMask();
		setFormat();
	}

	/**
	 * Compares only the four stored fields. The mask and rule of this instance must be non-null,
	 * since equals is called on them.
	 */
	public boolean NotEquals (ClassFormattingRule other)
	{
		return (!(this._FORMATTINGRULES_COLUMN_ID == other._FORMATTINGRULES_COLUMN_ID
				&& this._FORMATTINGRULES_COLUMN_PRIORITY == other._FORMATTINGRULES_COLUMN_PRIORITY
				&& this._FORMATTINGRULES_COLUMN_MASK.equals(other._FORMATTINGRULES_COLUMN_MASK)
				&& this._FORMATTINGRULES_COLUMN_RULE.equals(other._FORMATTINGRULES_COLUMN_RULE)
		));
	}

	public void setMask()
	{
		// Each run of # becomes a digit capture group, + a literal plus, * a capture of digits and
		// pluses, and digits stay literal; other characters are dropped. Example: mask "+7###"
		// gives ^\+7(\d{3})$.
		int count = _FORMATTINGRULES_COLUMN_MASK.length();
		if (count == 0)
		{
			stringPattern = "";
			patternRule = null;
		}
		else
		{
			StringBuffer outputMask = new StringBuffer(count);
			outputMask.append('^');

			char ch;
			int nDigitsGroup = 0;

			for (int i = 0; i < count; i++)
			{
				ch = _FORMATTINGRULES_COLUMN_MASK.charAt(i);
				if (ch == '#') nDigitsGroup += 1;
				else
				{
					if (nDigitsGroup > 0)
					{
						outputMask.append("(\\d{");
						outputMask.append(nDigitsGroup);
						outputMask.append("})");
						nDigitsGroup = 0;
					}
					if (ch == '+') outputMask.append("\\+");
					else if (ch == '*') outputMask.append("([\\d\\+]*)");
					else if (ch >= '0' && ch <= '9') outputMask.append(ch);
				}
			}
			// Closes a run of # that ends the mask.
			if (nDigitsGroup > 0)
			{
				outputMask.append("(\\d{");
				outputMask.append(nDigitsGroup);
				outputMask.append("})");
			}
			outputMask.append('$');
			stringPattern = outputMask.toString();

			patternRule = Pattern.compile(stringPattern);
		}
	}

	public void setFormat()
	{
		// Numbers the groups in the order setMask creates them. Each # run or * becomes $n, and
		// every other character is copied as is. Example: "+7 (###) ###-####" gives "+7 ($1)
		// $2-$3". The rule may not use more groups than the mask, or replaceFirst throws
		// IndexOutOfBoundsException.
		int count = _FORMATTINGRULES_COLUMN_RULE.length();
		if (count == 0) stringFormat = "";
		else
		{
			StringBuffer outputFormat = new StringBuffer(count);

			char ch;
			int nDigitsGroup = 0;
			int nGroup = 0;
			for (int i = 0; i < count; i++)
			{
				ch = _FORMATTINGRULES_COLUMN_RULE.charAt(i);
				if (ch == '#') nDigitsGroup += 1;
				else
				{
					if (nDigitsGroup > 0)
					{
						nDigitsGroup = 0;
						nGroup += 1;
						outputFormat.append('$');
						outputFormat.append(nGroup);
					}

					if (ch == '+') outputFormat.append('+');
					else if (ch == '*')
					{
						nGroup += 1;
						outputFormat.append('$');
						outputFormat.append(nGroup);
					}
					else
					{
						outputFormat.append(ch);
					}
				}
			}
			if (nDigitsGroup > 0)
			{
				nGroup += 1;
				outputFormat.append('$');
				outputFormat.append(nGroup);
			}

			stringFormat = outputFormat.toString();
		}
	}

	public boolean checkRule (String _UnformattedPhoneNumberWithPlus)
	{
		boolean Result = false;
		// An empty mask leaves patternRule null, so no number matches.
		if (patternRule != null)
		{
			Matcher matcher = patternRule.matcher(_UnformattedPhoneNumberWithPlus);
			if (matcher.matches()) Result = true;
		}
		return Result;
	}

	public String formatNumber (String _UnformattedPhoneNumberWithPlus)
	{
		// Compiles stringPattern again on each call rather than using patternRule. Example:
		// "+7123" with mask "+7###" and rule "8 ###" becomes "8 123".
		return _UnformattedPhoneNumberWithPlus.replaceFirst(stringPattern, stringFormat);
	}
}
