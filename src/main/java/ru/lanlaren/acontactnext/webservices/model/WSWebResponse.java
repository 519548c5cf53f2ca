/*
 * Stores a numeric result code and a text result, and can clean that text in place.
 * isValidResultText accepts only code 200 with non-empty text.
 */
package ru.lanlaren.acontactnext.webservices.model;

import android.text.TextUtils;

public class WSWebResponse {
    public int resultCode;
    public String result;

    public WSWebResponse(int resultCode, String result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    /**
     * The replacements run in sequence on the previous output, so "&amp;lt;" becomes "&lt;" and
     * then "<". A null argument throws NullPointerException.
     */
    public static String normalizeHhmlText(String result) {
        return result
                .replace("&quot;", "\"")
                .replace("&amp;", "&")
                .replace("&gt;", ">")
                .replace("&lt;", "<")
                .replace("&nbsp;", " ")
                .replace("<br>", "\n")
                .replace("&#039;", "'");
    }

    /**
     * Two responses match only when their codes are equal and their texts are both null or equal.
     */
    public boolean equals(WSWebResponse responseService) {
        if (responseService == null) {
            return false;
        }

        if (this.resultCode != responseService.resultCode) {
            return false;
        }

        if (this.result == null && responseService.result == null) {
            return true;
        } else if (this.result == null) {
            return false;
        }

        return this.result.equals(responseService.result);
    }

    public String getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean isValidResultText() {
        if (resultCode != 200) {
            return false;
        }

        return !TextUtils.isEmpty(result);
    }

    /**
     * replaceAll reads "\n" as a regex that matches each newline. Null or empty text is left as it
     * is.
     */
    public void normalizeJson() {
        if (!TextUtils.isEmpty(result)) {
            result = result.replaceAll("\n", " ");
        }
    }

    public void normalizeText() {
        result = normalizeHhmlText(result);
    }
}
