/*
 * Pairs a date string with a cursor position; toString yields only the date text.
 */
package ru.lanlaren.acontactnextdonateedition;

public class CallogDateSectionsInfo {
    public String DATE;
    public int CURSORPOS;
    public CallogDateSectionsInfo(String sDate, int iCursorPos){
        DATE = sDate;
        CURSORPOS = iCursorPos;
    }
    @Override
    public String toString(){
        return DATE ;
    }
}
