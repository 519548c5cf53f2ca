package app.settings;

public final class StringAppender {

	public static String appendAndBuild(StringBuilder brb, String ln, String sep, int bm) {
		brb.append(ln);
		brb.append(sep);
		brb.append(String.valueOf(bm));
		return brb.toString();
	}


	public static String append(StringBuilder brb, String a, String b, String c) {
		brb.append(a);
		brb.append(b);
		brb.append(c);
		return brb.toString();
	}

	public static String appendAll(StringBuilder brb, String a, String b) {
		brb.append(a);
		brb.append(b);
		return brb.toString();
	}

}
