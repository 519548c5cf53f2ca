/*
 * Another provider subclass with no overrides, behaving exactly as WidgetContact.
 */
package ru.lanlaren.acontactnext;

public class WidgetContact_3_2 extends WidgetContact {}
