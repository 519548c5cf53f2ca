/*
 * A separate provider class; rendering, taps and cleanup all come from WidgetContact.
 */
package ru.lanlaren.acontactnext;

public class WidgetContact_2_2 extends WidgetContact {}
