/*
 * Appends the path from ContactUtils.getAppDataDirPath, then the given text, to the target
 * builder.
 */
package app.settings;

public final class StringBuilderAppender
{
	public static void appendWithDeviceInfo(final StringBuilder target, final String textToAppend)
	{
		target.append(ContactUtils.getAppDataDirPath());
		target.append(textToAppend);
	}
}
