/*
 * Appends three strings to the caller's builder and returns its entire content, earlier text
 * included.
 */
package app.callfilter.web;

public final class StringAppender3 {

  public static String appendThree(StringBuilder stringBuilder,
      String str1, String str2, String str3) {
    stringBuilder.append(str1);
    stringBuilder.append(str2);
    stringBuilder.append(str3);
    return stringBuilder.toString();
  }
}
