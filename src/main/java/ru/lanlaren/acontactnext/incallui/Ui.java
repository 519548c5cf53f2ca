package ru.lanlaren.acontactnext.incallui;

/**
 * Base class for all presenter ui.
 */
public interface Ui {
}
