/*
 * Appends four strings in order to the caller's builder, which holds the result, and returns
 * nothing.
 */
package app.callfilter.web;

public final class StringAppender4 {

  public static void appendFour(StringBuilder stringBuilder, String str1, String str2, String str3,
      String str4) {
    stringBuilder.append(str1);
    stringBuilder.append(str2);
    stringBuilder.append(str3);
    stringBuilder.append(str4);
  }

}
