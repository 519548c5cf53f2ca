/*
 * Static helpers that strip formatting from phone-number text and cut strings at a separator. Each
 * phone helper returns an empty string for null input and copies the wanted chars one at a time
 * into a buffer.
 */
package ru.lanlaren.acontactnext;

public class StringUtils {
    
	public static String GetPhoneNumberIdentifyContactKey(String asNumber, int iCallerIDDigitsNumber) {
		if (asNumber == null)
			return "";
		
		// без символов форматирования и '+', затем последние iCallerIDDigitsNumber
		int count = asNumber.length();
		StringBuffer output = new StringBuffer(count);
		for (int i = 0; i < count; i++) {
			char ch = asNumber.charAt(i);
			if (ch == ' ' || ch == '(' || ch == ')' || ch == '-' || ch == '/' || ch == '+')
				continue;
			output.append(ch);
		}
		
    		// Example: "+7 (912) 345-67-89" with 10 digits strips to "79123456789", ipos is 1, and
    		// the result is "9123456789"; a shorter result is returned whole, and a count of 0
    		// gives an empty string for any non-empty input.
    		int ipos = output.length() - iCallerIDDigitsNumber; //последние iCallerIDDigitsNumber
    		if (ipos > 0)
    			return output.substring(ipos);
    		else
    			return output.toString();		
    
	}
	
	/**
	 * Keeps the text before the first letter, such as a number followed by a label.
	 */
	public static String GetNumberFromPhone(String asNumber) {
		if (asNumber == null)
			return "";
		
		int count = asNumber.length();
		int i = 0;
		boolean bSpacePrev = false;
		for (i = 0; i < count; i++) {
			char ch = asNumber.charAt(i);
			if (Character.isLetter(ch)) //похоже появилась буква, кончаем
				break;
			else if (ch == ' ')
				bSpacePrev = true;
			else
				bSpacePrev = false;
		}
		// Runs only when a letter stopped the loop; otherwise the input is returned unchanged.
		// Example: "123 45 mobile" stops at i=7 right after a space, so i becomes 6 and the result
		// is "123 45"; only one space is dropped.
		if (i != count) {
			if (bSpacePrev)
				i--;
			asNumber = asNumber.substring(0, i);
		}
		return asNumber;
	}
	
	public static String GetUnformattedPhoneNumber(String asNumber) {		

		if (asNumber == null)
			return "";
		
	        int count = asNumber.length();
	        StringBuffer output = new StringBuffer(count);
	        for (int i = 0; i < count; i++) {
	            char ch = asNumber.charAt(i);
	            if (ch == ' ' || ch == '(' || ch == ')' || ch == '-' || ch == '/') {
	                continue;
	            } else {
	                // Example: "+1 (555) 010" gives "01555010".
	                if (ch == '+')
	                	ch = '0';
	                output.append(ch);
	            }
	        }
	        return output.toString();
		
	}
	

	/**
	 * Same stripping as GetUnformattedPhoneNumber, but '+' is kept, so "+1 (555) 010" gives
	 * "+1555010".
	 */
	public static String GetUnformattedPhoneNumberWithPlus(String asNumber) {		

		if (asNumber == null) {
			return "";
		} else {
			int count = asNumber.length();
			StringBuffer output = new StringBuffer(count);
			for (int i = 0; i < count; i++) {
				char ch = asNumber.charAt(i);
				if (ch == ' ' || ch == '(' || ch == ')' || ch == '-' || ch == '/') {
					continue;
				} else {
					output.append(ch);
				}
			}
			return output.toString();
		}
	}


	
	public static String RemoveChar(String str, char charremoved) {		

		if (str == null)
			return "";
		else {
		    	int count = str.length();
		    	StringBuffer output = new StringBuffer(count);
		    	for (int i = 0; i < count; i++) {
		    		char ch = str.charAt(i);
	            		if (ch != charremoved) {
	            			output.append(ch);
	            		}
		    	}
		    	return output.toString();
		}
		
	}
	
	public static String ReplaceChar(String str, char chold, char chnew) {	
	    
		if (str == null) {
			return "";
		} else {
			int nLen = str.length();
			// The buffer starts as a copy of str, so only matching positions actually change.
			StringBuffer sRes = new StringBuffer(str);
			for (int i = 0; i < nLen; i++) {
				char alpha = str.charAt(i);
				if (alpha == chold) {
					sRes.setCharAt(i, chnew);
				} else {
					sRes.setCharAt(i, alpha);
				}
			}
			return sRes.toString();
		}
	}
	

	/** The text after the first separator, from the given offset after it. */
	public static String substringAfterChar(String str, int separator, int offset) {
		// Without the separator indexOf gives -1, so offset 1 returns the whole text; the start
		// index must stay within 0..length.
		return str.substring(str.indexOf(separator) + offset);
	}

	/**
	 * Returns exactly what substringAfterChar returns; truncate, trimAtChar and getPart below do
	 * the same.
	 */
	public static String afterSeparator(String str, int separator, int offset) {
		return substringAfterChar(str, separator, offset);
	}

	public static String truncate(String str, int separator, int offset) {
		return substringAfterChar(str, separator, offset);
	}

	public static String trimAtChar(String str, int separator, int offset) {
		return substringAfterChar(str, separator, offset);
	}

	public static String getPart(String str, int separator, int offset) {
		return substringAfterChar(str, separator, offset);
	}

	/** The text after the first separator (skipping offset characters from it), or the whole text when it has none. */
	public static String abbreviate(String str, int separator, int offset) {
		int i = str.indexOf(separator);
		// Math.min clamps the start, so "a:b" with ':' and offset 1 gives "b", and offset 5 gives
		// "".
		return i < 0 ? str : str.substring(Math.min(str.length(), i + offset));
	}

	/**
	 * Text of only whitespace counts as empty.
	 */
	public static boolean hasText(String str) {
		return str != null && str.trim().length() > 0;
	}

}
