/*
 * Appends two string resources, with sandstr between them, to the caller's builder. It returns all
 * of the builder's text, including anything already in it.
 */
package app.settings;

import ru.lanlaren.acontactnext.MainActivity;

public final class ResourceJoiner {

	public static String joinResources(MainActivity activity, int resNum, StringBuilder brb, String sandstr, int resNum2) {
		brb.append(activity.getString(resNum));
		brb.append(sandstr);
		brb.append(activity.getString(resNum2));
		String brbstr = brb.toString();
		return brbstr;
	}

}
