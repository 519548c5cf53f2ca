/*
 * Aggregation suggestions of the contact editor: contacts that may be the same person as the one
 * being edited. AggregationSuggestionView keeps the list it shows.
 */
package ru.lanlaren.acontactnext.contacts.editor;

public class EditorSuggestions {

    /** One suggested contact. */
    public static class Suggestion {
    }
}
