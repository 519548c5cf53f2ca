/*
 * A distinct widget provider class that inherits all of its behaviour from WidgetContact.
 */
package ru.lanlaren.acontactnext;

public class WidgetContact_2_1 extends WidgetContact {}
