/*
 * A provider subclass adding no members; it works exactly as WidgetContact.
 */
package ru.lanlaren.acontactnext;

public class WidgetContact_3_3 extends WidgetContact {}
